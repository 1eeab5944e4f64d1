/*
 * Declares the backend calls as a Retrofit interface: each method sends the given JsonObject as
 * the body of a JSON POST to the one relative path endPoint and returns a Call whose reply body
 * arrives as a JsonObject. Retrofit builds the implementation from these annotations, so the
 * methods keep no state and need no call order. Path and headers are the same on every method, and
 * the method name is never sent, so the body alone must tell the backend which operation is
 * wanted. The Response got by running any of these calls is what APIResponse's constructor takes:
 * it keeps that reply's body and reads its err-code.
 */
package com.zalrerex.citycop.backEndCommunication;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Every method has the same parameter list, so Java allows no overloading here: a new endpoint
 * needs a new method name, copied from any declaration below.
 */
public interface APIService {

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root. Changing it moves every call below at once.
     */
    public final static String endPoint = "V270/index.php";

    /**
     * A returned Call can be run only once, by execute or enqueue. To send the same body again,
     * clone the Call or call this method again.
     */
    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> init(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> loginGoogle(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> loginEmail(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> loginFacebook(@Body JsonObject body);

    /**
     * The registration and login methods differ only in their Java names. On the wire each is the
     * same POST, so the body must carry whatever the backend uses to tell them apart.
     */
    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> registrationEmail(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> registrationFacebook(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> registrationGoogle(@Body JsonObject body);


    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> forgotPassword(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> setUserType(@Body JsonObject body);

    /**
     * Whatever shape the reply has, it comes back as one JsonObject. An array inside it is read
     * through APIResponse's getArrayData, which looks under the data key, or getCustomJsonArray
     * for any other key.
     */
    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> globalPublicZoneList(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> getReport(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> listComments(@Body JsonObject body);


    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> addComment(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> editProfile(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> usersZoneList(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> globalUserZoneList(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> joinPublicZone(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> leaveZone(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> editZone(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> addZone(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> verifySignUpCode(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> addZoneWithCode(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> reportLike(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> reportFav(@Body JsonObject body);

    /**
     * A Call that has not yet finished can be stopped with cancel. Its callback then gets
     * onFailure, not onResponse.
     */
    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> logout(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> userParameters(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> setUserSession(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> checkAlreadyGoogleUser(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> checkAlreadyFacebookUser(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> getCountNotifications(@Body JsonObject body);


    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> getNotifications(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> markNotificationsAsRead(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> markNotificationUserRead(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> editAvatar(@Body JsonObject body);


    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> getNotification(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> getReportList(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> getUserReportList(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> getHeatmapList(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> getFixedPointList(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> reportAbuse(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> getNotificationDirect(@Body JsonObject body);

    /**
     * Names such as MD5 here are only method names. Whatever the body carries is sent as given in
     * the JsonObject.
     */
    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> getReportFromMD5(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> getReportListZoneStats(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> getReportListStats(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> getUserSavedReportList(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> addReport(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> editReport(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> changePassword(@Body JsonObject body);



    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> getZoneFromMD5(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> initParameters(@Body JsonObject body);

    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> getZoneStats(@Body JsonObject body);

    /**
     * For an HTTP error status, Retrofit still hands back a Response, not an exception, but its
     * body is null. When APIResponse serializes that Response, Gson leaves out the null body, so
     * the body key is missing and APIResponse counts the reply as an error.
     */
    @Headers({"Content-Type: application/json"})
    @POST(endPoint)
    Call<JsonObject> createUserDeviceOnStart(@Body JsonObject body);
}
