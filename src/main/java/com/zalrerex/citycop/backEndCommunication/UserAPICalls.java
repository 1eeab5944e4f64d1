package com.zalrerex.citycop.backEndCommunication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.common_classes.Constants;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.home.notifications.Notification;
import com.zalrerex.citycop.home.notifications.NotificationPaneFragment;
import com.zalrerex.citycop.login.Login;
import com.zalrerex.citycop.login.SelectAvatar;
import com.zalrerex.citycop.login.SignUpCode;
import com.zalrerex.citycop.login.SignUpSelectUserName;
import com.zalrerex.citycop.login.UserBroker;
import com.zalrerex.citycop.ui.Change_Avatar;
import com.zalrerex.citycop.ui.Edit_Profile;
import com.zalrerex.citycop.ui.Profile;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.intercom.android.sdk.Intercom;

import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserAPICalls {

    /**
     * Shared instance created lazily by getUserAPICalls; it stays null until the first call, and
     * every later caller gets the same object with whatever pref and parentActivity were last set
     * on it.
     */
    private static UserAPICalls apiCalls;
    /**
     * Retrofit service taken once from APIUtils in the constructor; each request method enqueues
     * its JsonObject on one of its endpoints.
     */
    private APIService mAPIService;
    /**
     * Most recent progress dialog built by showProgressDialog. Only one reference is kept, so it
     * can dismiss only the newest dialog. Each dismissProgressDialog call in this class sits in a
     * callback of a method that called showProgressDialog first, so the field is set by then.
     */
    ProgressDialog mProgressDialog;
    /**
     * Preferences store used both to build request bodies synchronously and to save results in
     * callbacks. Nearly every request method reads it as soon as it is called, so setPref must
     * come first.
     */
    private SharedPreferences pref;
    /**
     * Context for dialogs, analytics loggers, string resources and navigation. Callbacks read this
     * field when the response arrives, not when the request was made. If another screen calls
     * setParentActivity in between, that screen gets the dialog or the activity change.
     */
    private Activity parentActivity;
    private HelperOperation ho;

    /**
     * Takes the API service and helper once; pref and parentActivity stay null until their setters
     * run, so a freshly built instance cannot send requests yet.
     */
    public UserAPICalls(){
        this.mAPIService = APIUtils.getAPIService();
        this.ho = HelperOperation.getHelperOperation();
    }

    /**
     * Lazy accessor for the shared instance. The first call constructs it, and later calls return
     * the same object, so preferences and the activity set by one screen carry over to the next
     * caller until that caller replaces them.
     */
    public static UserAPICalls getUserAPICalls(){
        if(apiCalls==null){
            apiCalls = new UserAPICalls();
        }
        return apiCalls;
    }


    /**
     * Must be called before any request method. The store given here is written by callbacks that
     * may arrive after the calling screen has gone.
     */
    public void setPref(SharedPreferences pref) {
        this.pref = pref;
    }

    /**
     * Replaces the activity used by every pending and future callback, so each screen should set
     * itself before starting a request whose result it must display.
     */
    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    /**
     * Fetches start-up settings without the common attributes or a login token. The request body
     * holds only the method name and an is_tracking flag, and the results go only to preferences.
     */
    public void consult_init(){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "init");
        jsonObject.addProperty("is_tracking", "0");
        // enqueue returns at once and the request runs in the background; Retrofit on Android runs
        // these callbacks on the main thread, so they may touch preferences and views directly.
        // This method returns before any value is stored.
        mAPIService.init(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // isSuccessful is true only for HTTP 2xx codes. Other codes fall through with no
                // log or dialog, here and in every other method of this class. A 2xx body can
                // still carry a server-side error, which APIResponse reports through hasError.
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){
                        try {
                            // getInt throws JSONException when the key is missing or not numeric.
                            // The two reads are in one try block, so if the build key is present
                            // but "mantenimiento" is missing, requiredBuild is written and
                            // mantenimiento keeps its previous value.
                            int build = respuesta.getData().getInt("min_compatible_version_android");
                            pref.edit().putInt("requiredBuild", build).apply();
                            int mantenimiento = respuesta.getData().getInt("mantenimiento");
                            pref.edit().putInt("mantenimiento", mantenimiento).apply();
                            // apply updates the in-memory preferences at once and writes to disk
                            // later, so reading the value straight back already shows the new
                            // number.
                            Log.e("Consult Init","Mantenimiento = "+pref.getInt("mantenimiento",0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // A transport failure, such as no connection or an unparsable body, is only logged.
            // The request is not retried and the user sees nothing; the other methods follow the
            // same pattern unless a progress dialog must also be closed.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Registers this device with the backend at start-up. It builds its own field set instead of
     * using jsonObjectAddCommonAttributes, so it sends users_device_type and language_id but no
     * location, date/time or session id. A successful reply is only logged.
     */
    public void createUserDeviceOnStart(){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "create_user_device_on_start");
        // The push registration id defaults to an empty string when none is stored yet, so the
        // request is still sent with an empty token.
        jsonObject.addProperty("users_device_token", pref.getString("reg_id", ""));
        jsonObject.addProperty("users_device_type", "2");
        jsonObject.addProperty("version", Constants.getVersion());
        jsonObject.addProperty("build_android", Constants.getBuild());
        jsonObject.addProperty("users_devices_uuid", pref.getString("device_android_id", ""));
        jsonObject.addProperty("language_id", Constants.getLanguage());
        jsonObject.addProperty("is_tracking", "0");
        mAPIService.createUserDeviceOnStart(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){
                        Log.e("CreateUserDevice",respuesta.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the device's location, time and session to fetch per-user flags. The fields are
     * written out here instead of using the common helper, so device_type is not included and
     * login_token is. The returned values are stored for other screens to read.
     */
    public void userParameters(){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "user_parameter");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        // Home.lat and Home.lang are static fields read at call time, so the request carries
        // whatever location Home last recorded.
        jsonObject.addProperty("user_latitude", Home.lat);
        jsonObject.addProperty("user_longitude", Home.lang);
        jsonObject.addProperty("user_dateTime", Constants.getCurrentDatetime());
        jsonObject.addProperty("users_devices_uuid", pref.getString("device_android_id", ""));
        jsonObject.addProperty("session_id", pref.getString("session_id", ""));
        jsonObject.addProperty("is_tracking", "1");
        jsonObject.addProperty("tag", "");
        jsonObject.addProperty("version", Constants.getVersion());
        jsonObject.addProperty("build_android", Constants.getBuild());
        mAPIService.userParameters(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){
                        try {

                            Log.e("userParameters",respuesta.getData().toString());
                            // get throws JSONException when a key is missing, which skips the
                            // second store as well. toString turns any JSON value into text, so a
                            // numeric 1 is stored as "1" and a boolean as "true"; readers must
                            // compare strings.
                            pref.edit().putString("show_shareAlert",respuesta.getData().get("show_shareAlert").toString()).apply();
                            pref.edit().putString("show_reviewAlert",respuesta.getData().get("show_reviewAlert").toString()).apply();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts a server session and stores its id. jsonObjectAddCommonAttributes sends session_id
     * from preferences, so requests made before this response arrives carry the old id, or an
     * empty one on first use.
     */
    public void setUserSession(){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "set_users_sessions");
        // A stored token is sent when present, otherwise an empty string, so a session can be
        // opened before the user logs in.
        if(pref.contains("token")){
            jsonObject.addProperty("login_token", pref.getString("token", ""));
        }else{
            jsonObject.addProperty("login_token", "");
        }
        jsonObject.addProperty("language_id", Constants.getLanguage());

        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.setUserSession(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){
                        // The stored session_id is picked up by every later request built with
                        // jsonObjectAddCommonAttributes.
                        String session_id = respuesta.getValue("session_id");
                        pref.edit().putString("session_id",session_id).apply();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Registers an account with email and password. It shows a progress dialog while waiting, and
     * on success saves the user as unverified and opens SelectAvatar. A server error is mapped to
     * text and shown in a dialog.
     */
    public void registerWithEmail(String username, String password, String email, String facebook_id){

        // The dialog is shown before the request is built, and both callbacks dismiss it, so it
        // closes whether the call succeeds, fails at the server or fails in transport.
        showProgressDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "registration_email");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("email_id", email);
        jsonObject.addProperty("facebook_id", facebook_id);
        // Gson addProperty with a Number or Boolean writes JSON types, so this body carries
        // avatar_id 1 and is_facebook false unquoted. The Facebook and Google registrations send
        // avatar_id as the quoted string "1".
        jsonObject.addProperty("avatar_id", 1);
        jsonObject.addProperty("is_facebook", false);
        jsonObject.addProperty("language_id", Constants.getLanguage());
        jsonObject.addProperty("device_token", pref.getString("reg_id", ""));

        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.registrationEmail(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Dismissed before the success check so the dialog also closes on non-2xx
                // responses, which otherwise leave this callback with no further action.
                dismissProgressDialog();

                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){

                        // The user is built from the response data and marked not validated before
                        // it is saved. The preferences copy therefore records the account as
                        // unverified until verifySignUpCode sets is_validated to "1".
                        UserBroker.createUserFromJson(respuesta.getData());
                        UserBroker.setIsValidated("0");
                        UserBroker.saveCurrentUserToSharedPreferences(pref);
                        // editAvatar reads this flag after the avatar is chosen. True sends the
                        // user on to SignUpCode to enter the emailed code instead of going
                        // straight to Home.
                        pref.edit().putBoolean("isRegisterEmail", true).apply();

                        // The same event name from string resources goes to the Facebook and
                        // Firebase loggers, and Mixpanel below tracks it too, so all three count
                        // one registration.
                        AppEventsLogger logger = AppEventsLogger.newLogger(parentActivity);
                        logger.logEvent(parentActivity.getResources().getString(R.string.registrationEmail));
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(parentActivity);
                        mFirebaseAnalytics.logEvent(parentActivity.getResources().getString(R.string.registrationEmail), null);

                        // email_id and username are read from preferences after the user was saved
                        // above, so they carry whatever that save stored.
                        JSONObject properties = new JSONObject();
                        try {
                            properties.put("email", pref.getString("email_id", ""));
                            properties.put("username", pref.getString("username", ""));
                            MixpanelAPI mixpanel =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanel.track(parentActivity.getResources().getString(R.string.registrationEmail), properties);
                        } catch (JSONException e) {
                            MixpanelAPI mixpanel =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanel.track(parentActivity.getResources().getString(R.string.registrationEmail));
                            e.printStackTrace();
                        }


                        // The registration screen is not finished here, so pressing back on
                        // SelectAvatar returns to it.
                        Intent intent = new Intent(parentActivity, SelectAvatar.class);
                        parentActivity.startActivity(intent);

                    }else{
                        // mapError turns the server's message code into display text using the
                        // activity's resources; the dialog has an empty title.
                        String mensaje = ho.mapError(respuesta.getMessage(), parentActivity);
                        showAlertDialog("", mensaje);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                dismissProgressDialog();
            }
        });
    }


    /**
     * Registers an account from a Facebook profile with the chosen username. Name, email and
     * Facebook id come from preferences, which earlier steps must have filled; missing keys are
     * sent as empty strings. There is no progress dialog, and a transport failure leaves the
     * screen unchanged.
     */
    public void registerWithFacebook(String username){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "registration_facebook");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("language_id", Constants.getLanguage());
        jsonObject.addProperty("email_id", pref.getString("email_id", ""));
        jsonObject.addProperty("first_name", pref.getString("first_name", ""));
        jsonObject.addProperty("last_name", pref.getString("last_name", ""));
        jsonObject.addProperty("facebook_id", pref.getString("facebook_id", ""));
        jsonObject.addProperty("avatar_id", String.valueOf(1));
        jsonObject.addProperty("device_token", pref.getString("reg_id", ""));
        jsonObject.addProperty("login_token", "");

        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.registrationFacebook(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){

                        UserBroker.createUserFromJson(respuesta.getData());
                        UserBroker.saveCurrentUserToSharedPreferences(pref);

                        AppEventsLogger logger = AppEventsLogger.newLogger(parentActivity);
                        logger.logEvent(parentActivity.getResources().getString(R.string.registrationFacebook));
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(parentActivity);
                        mFirebaseAnalytics.logEvent(parentActivity.getResources().getString(R.string.registrationFacebook), null);

                        JSONObject properties = new JSONObject();
                        try {
                            properties.put("email", pref.getString("email_id", ""));
                            properties.put("username", pref.getString("username", ""));
                            MixpanelAPI mixpanel =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanel.track(parentActivity.getResources().getString(R.string.registrationFacebook), properties);
                        } catch (JSONException e) {
                            MixpanelAPI mixpanel =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanel.track(parentActivity.getResources().getString(R.string.registrationFacebook));
                            e.printStackTrace();
                        }

                        // False here makes editAvatar send the user to Home after the avatar
                        // instead of to the code-entry screen. The "id" extra tells SelectAvatar
                        // which social path led there.
                        pref.edit().putBoolean("isRegisterEmail", false).apply();
                        Intent intent = new Intent(parentActivity, SelectAvatar.class);
                        intent.putExtra("id", "facebook");
                        parentActivity.startActivity(intent);

                    }else{
                        String mensaje = ho.mapError(respuesta.getMessage(), parentActivity);
                        showAlertDialog("", mensaje);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Same flow as the Facebook registration but keyed by google_id. It also sets isGoogle, which
     * loginWithGoogle sets too, so later code can tell the account came from Google.
     */
    public void registerWithGoogle(String username){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "registration_google");
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("language_id", Constants.getLanguage());
        jsonObject.addProperty("email_id", pref.getString("email_id", ""));
        jsonObject.addProperty("first_name", pref.getString("first_name", ""));
        jsonObject.addProperty("last_name", pref.getString("last_name", ""));
        jsonObject.addProperty("google_id", pref.getString("google_id", ""));
        jsonObject.addProperty("avatar_id", String.valueOf(1));
        jsonObject.addProperty("device_token", pref.getString("reg_id", ""));
        jsonObject.addProperty("login_token", "");
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.registrationGoogle(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){

                        UserBroker.createUserFromJson(respuesta.getData());
                        UserBroker.saveCurrentUserToSharedPreferences(pref);


                        AppEventsLogger logger = AppEventsLogger.newLogger(parentActivity);
                        logger.logEvent(parentActivity.getResources().getString(R.string.registrationGoogle));
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(parentActivity);
                        mFirebaseAnalytics.logEvent(parentActivity.getResources().getString(R.string.registrationGoogle), null);

                        JSONObject properties = new JSONObject();
                        try {
                            properties.put("email", pref.getString("email_id", ""));
                            properties.put("username", pref.getString("username", ""));
                            MixpanelAPI mixpanel =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanel.track(parentActivity.getResources().getString(R.string.registrationGoogle), properties);
                        } catch (JSONException e) {
                            MixpanelAPI mixpanel =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanel.track(parentActivity.getResources().getString(R.string.registrationGoogle));
                            e.printStackTrace();
                        }


                        // Both flags are written in separate apply calls; each updates memory at
                        // once, so SelectAvatar sees them as soon as it starts.
                        pref.edit().putBoolean("isRegisterEmail", false).apply();
                        pref.edit().putBoolean("isGoogle", true).apply();
                        Intent intent = new Intent(parentActivity, SelectAvatar.class);
                        intent.putExtra("id", "google");
                        parentActivity.startActivity(intent);

                    }else{
                        String mensaje = ho.mapError(respuesta.getMessage(), parentActivity);
                        showAlertDialog("", mensaje);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs in with username and password. On success it stores the user, records both an
     * email-login event and a general login event, and restarts the task at Home. Server errors
     * are shown as mapped messages; no progress dialog is used.
     */
    public void loginWithEmail(String user_name, String password){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "login_email");
        jsonObject.addProperty("user_name", user_name);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("language_id", Constants.getLanguage());
        jsonObject.addProperty("login_token", "");
        jsonObject.addProperty("device_token", pref.getString("reg_id", ""));
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.loginEmail(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){
                        // Setting coachmark_class here means a returning user later passing
                        // through verifySignUpCode is not sent into the first-time tutorial.
                        pref.edit().putBoolean("coachmark_class", true).apply();
                        UserBroker.createUserFromJson(respuesta.getData());
                        UserBroker.saveCurrentUserToSharedPreferences(pref);

                        AppEventsLogger logger = AppEventsLogger.newLogger(parentActivity);
                        logger.logEvent(parentActivity.getResources().getString(R.string.loginEmail));
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(parentActivity);
                        mFirebaseAnalytics.logEvent(parentActivity.getResources().getString(R.string.loginEmail), null);

                        // A second event under the generic login name, alongside the
                        // email-specific one, lets every login method be counted together.
                        AppEventsLogger loggerINT = AppEventsLogger.newLogger(parentActivity);
                        loggerINT.logEvent(parentActivity.getResources().getString(R.string.login));
                        FirebaseAnalytics mFirebaseAnalyticsINT = FirebaseAnalytics.getInstance(parentActivity);
                        mFirebaseAnalyticsINT.logEvent(parentActivity.getResources().getString(R.string.login), null);

                        JSONObject properties = new JSONObject();
                        try {
                            properties.put("email", pref.getString("email_id", ""));
                            properties.put("username", pref.getString("username", ""));
                            MixpanelAPI mixpanel =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanel.track(parentActivity.getResources().getString(R.string.loginEmail), properties);

                            MixpanelAPI mixpanelINT =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanelINT.track(parentActivity.getResources().getString(R.string.loginGral), properties);
                        } catch (JSONException e) {

                            MixpanelAPI mixpanel =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanel.track(parentActivity.getResources().getString(R.string.loginEmail));
                            MixpanelAPI mixpanelINT =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanelINT.track(parentActivity.getResources().getString(R.string.loginGral));
                            e.printStackTrace();
                        }


                        // CLEAR_TASK with NEW_TASK empties the back stack before Home starts, so
                        // pressing back from Home does not return to the login screens.
                        parentActivity.startActivity(new Intent(parentActivity, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }else{
                        String mensaje = ho.mapError(respuesta.getMessage(), parentActivity);
                        showAlertDialog("", mensaje);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Asks the server to email a password reset. The address is sent under the key "email", unlike
     * the "email_id" used elsewhere. Success shows a fixed resource text and an error shows the
     * mapped message; both use the same dialog.
     */
    public void forgotPassword(String email){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "forgot_password");
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("login_token", "");
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.forgotPassword(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){
                        showAlertDialog("",parentActivity.getResources().getString(R.string.password_send_email));
                    }else{
                        String mensaje = ho.mapError(respuesta.getMessage(), parentActivity);
                        showAlertDialog("", mensaje);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends old and new password with the stored token. The reply is not checked with hasError:
     * its message code goes through mapError and is shown whether the server accepted or refused
     * the change.
     */
    public void changePassword(String newPass, String oldPass){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "changes_password");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObject.addProperty("old_password", oldPass);
        jsonObject.addProperty("new_password", newPass);
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.changePassword(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    String mensaje = ho.mapError(respuesta.getMessage(), parentActivity);
                    showAlertDialog("", mensaje);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Logs in with the Facebook profile already stored in preferences; checkAlreadyFacebookUser
     * calls it when the server knows the id. Only the success branch acts, so a server-side error
     * ends with no dialog and the current screen stays.
     */
    public void loginWithFacebook(){
        Log.e("method ==>","loginWithFacebook");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "login_facebook");
        jsonObject.addProperty("language_id", Constants.getLanguage());
        jsonObject.addProperty("email_id", pref.getString("email_id", ""));
        jsonObject.addProperty("first_name", pref.getString("first_name", ""));
        jsonObject.addProperty("last_name", pref.getString("last_name", ""));
        jsonObject.addProperty("facebook_id", pref.getString("facebook_id", ""));
        jsonObject.addProperty("device_token", pref.getString("reg_id", ""));
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.loginFacebook(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){

                        UserBroker.createUserFromJson(respuesta.getData());
                        UserBroker.saveCurrentUserToSharedPreferences(pref);
                        // Written after the user is saved; verifySignUpCode reads this flag to
                        // decide whether to add the tutorial extra.
                        pref.edit().putBoolean("coachmark_class", true).apply();

                        AppEventsLogger loggerSocial = AppEventsLogger.newLogger(parentActivity);
                        loggerSocial.logEvent(parentActivity.getResources().getString(R.string.loginFacebook));
                        FirebaseAnalytics mFirebaseAnalyticsSocial = FirebaseAnalytics.getInstance(parentActivity);
                        mFirebaseAnalyticsSocial.logEvent(parentActivity.getResources().getString(R.string.loginFacebook), null);

                        AppEventsLogger loggerINT = AppEventsLogger.newLogger(parentActivity);
                        loggerINT.logEvent(parentActivity.getResources().getString(R.string.login));
                        FirebaseAnalytics mFirebaseAnalyticsINT = FirebaseAnalytics.getInstance(parentActivity);
                        mFirebaseAnalyticsINT.logEvent(parentActivity.getResources().getString(R.string.login), null);


                        JSONObject properties = new JSONObject();
                        try {
                            properties.put("email", pref.getString("email_id", ""));
                            properties.put("username", pref.getString("username", ""));
                            MixpanelAPI mixpanel =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanel.track(parentActivity.getResources().getString(R.string.loginFacebook), properties);

                            MixpanelAPI mixpanelINT =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanelINT.track(parentActivity.getResources().getString(R.string.loginGral), properties);
                        } catch (JSONException e) {

                            MixpanelAPI mixpanel =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanel.track(parentActivity.getResources().getString(R.string.loginFacebook));
                            MixpanelAPI mixpanelINT =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanelINT.track(parentActivity.getResources().getString(R.string.loginGral));
                            e.printStackTrace();
                        }


                        // Same clear-task start of Home as the email login, so the login screens
                        // are dropped from the back stack.
                        parentActivity.startActivity(new Intent(parentActivity, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Google version of loginWithFacebook, reading google_id from preferences. It shows a progress
     * dialog on the activity current at call time, which matters when checkAlreadyGoogleUser calls
     * it from inside a callback.
     */
    public void loginWithGoogle(){
        Log.e("method ==>","loginWithGoogle");
        showProgressDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "login_google");
        jsonObject.addProperty("language_id", Constants.getLanguage());
        jsonObject.addProperty("email_id", pref.getString("email_id", ""));
        jsonObject.addProperty("first_name", pref.getString("first_name", ""));
        jsonObject.addProperty("last_name", pref.getString("last_name", ""));
        jsonObject.addProperty("google_id", pref.getString("google_id", ""));
        jsonObject.addProperty("device_token", pref.getString("reg_id", ""));
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.loginGoogle(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Closed before any other check, so the dialog also goes away for non-2xx
                // responses and server errors, which show nothing else.
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){

                        UserBroker.createUserFromJson(respuesta.getData());
                        UserBroker.saveCurrentUserToSharedPreferences(pref);
                        pref.edit().putBoolean("coachmark_class", true).apply();

                        AppEventsLogger loggerSocial = AppEventsLogger.newLogger(parentActivity);
                        loggerSocial.logEvent(parentActivity.getResources().getString(R.string.loginGoogle));
                        FirebaseAnalytics mFirebaseAnalyticsSocial = FirebaseAnalytics.getInstance(parentActivity);
                        mFirebaseAnalyticsSocial.logEvent(parentActivity.getResources().getString(R.string.loginGoogle), null);

                        AppEventsLogger loggerInt = AppEventsLogger.newLogger(parentActivity);
                        loggerInt.logEvent(parentActivity.getResources().getString(R.string.login));
                        FirebaseAnalytics mFirebaseAnalyticsInt = FirebaseAnalytics.getInstance(parentActivity);
                        mFirebaseAnalyticsInt.logEvent(parentActivity.getResources().getString(R.string.login), null);

                        JSONObject properties = new JSONObject();
                        try {
                            properties.put("email", pref.getString("email_id", ""));
                            properties.put("username", pref.getString("username", ""));
                            MixpanelAPI mixpanel =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanel.track(parentActivity.getResources().getString(R.string.loginGoogle), properties);
                            MixpanelAPI mixpanelInt =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanelInt.track(parentActivity.getResources().getString(R.string.loginGral), properties);
                        } catch (JSONException e) {
                            MixpanelAPI mixpanel =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanel.track(parentActivity.getResources().getString(R.string.loginGoogle));
                            MixpanelAPI mixpanelInt =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanelInt.track(parentActivity.getResources().getString(R.string.loginGral));
                            e.printStackTrace();
                        }

                        // Marks the session as a Google login, the same flag registerWithGoogle
                        // sets.
                        pref.edit().putBoolean("isGoogle", true).apply();
                        parentActivity.startActivity(new Intent(parentActivity, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Asks whether the stored Facebook id already has an account. A success message of
     * ALREADY_USER_FACEBOOK chains straight into loginWithFacebook. Any other success message logs
     * a username-selection event and opens SignUpSelectUserName with social "Facebook", finishing
     * the current activity. A server error does nothing.
     */
    public void checkAlreadyFacebookUser(){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "isFacebookUser");
        jsonObject.addProperty("facebook_id", pref.getString("facebook_id", ""));
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.checkAlreadyFacebookUser(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){
                        // equals is case-sensitive, so only the exact code triggers the login;
                        // every other success message is treated as a new user.
                        if(respuesta.getMessage().equals("ALREADY_USER_FACEBOOK")) {
                            loginWithFacebook();
                        }else{
                            AppEventsLogger logger = AppEventsLogger.newLogger(parentActivity);
                            logger.logEvent(parentActivity.getResources().getString(R.string.selectUsernameFacebook));
                            MixpanelAPI mixpanel =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanel.track(parentActivity.getResources().getString(R.string.selectUsernameFacebook));
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(parentActivity);
                            mFirebaseAnalytics.logEvent(parentActivity.getResources().getString(R.string.selectUsernameFacebook), null);


                            Intent intent = new Intent(parentActivity, SignUpSelectUserName.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("social", "Facebook");
                            intent.putExtras(bundle);
                            parentActivity.startActivity(intent);
                            // Finishing the calling activity removes it from the back stack, so
                            // back from the username screen does not return to it.
                            parentActivity.finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Google counterpart of checkAlreadyFacebookUser. It also sends the stored email and logs the
     * request body. ALREADY_USER_GOOGLE leads to loginWithGoogle, and any other success message
     * opens SignUpSelectUserName with social "Google".
     */
    public void checkAlreadyGoogleUser(){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "isGoogleUser");
        jsonObject.addProperty("google_id", pref.getString("google_id", ""));
        jsonObject.addProperty("email_id", pref.getString("email_id", ""));
        jsonObjectAddCommonAttributes(jsonObject);
        Log.e("json --",jsonObject.toString());
        mAPIService.checkAlreadyGoogleUser(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){
                        if(respuesta.getMessage().equals("ALREADY_USER_GOOGLE")) {
                            loginWithGoogle();
                        }else{
                            AppEventsLogger logger = AppEventsLogger.newLogger(parentActivity);
                            logger.logEvent(parentActivity.getResources().getString(R.string.selectUsernameGoogle));
                            MixpanelAPI mixpanel =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanel.track(parentActivity.getResources().getString(R.string.selectUsernameGoogle));
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(parentActivity);
                            mFirebaseAnalytics.logEvent(parentActivity.getResources().getString(R.string.selectUsernameGoogle), null);

                            Intent intent = new Intent(parentActivity, SignUpSelectUserName.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("social", "Google");
                            intent.putExtras(bundle);
                            parentActivity.startActivity(intent);
                            parentActivity.finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Submits the code the user received and, on success, marks the account validated and opens
     * Home. It uses the verifySignUpCode endpoint, which resendCodeVerification shares; the
     * "method" field tells the two requests apart.
     */
    public void verifySignUpCode(String code){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "verification");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObject.addProperty("code", code);
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.verifySignUpCode(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){
                        // Only the stored flag changes here; the user object saved at registration
                        // still holds "0" until it is saved again.
                        pref.edit().putString("is_validated","1").apply();

                        AppEventsLogger logger = AppEventsLogger.newLogger(parentActivity);
                        logger.logEvent(parentActivity.getResources().getString(R.string.submitVerificationCode));
                        MixpanelAPI mixpanel =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                        mixpanel.track(parentActivity.getResources().getString(R.string.submitVerificationCode));
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(parentActivity);
                        mFirebaseAnalytics.logEvent(parentActivity.getResources().getString(R.string.submitVerificationCode), null);

                        Intent intent;
                        // First-time users get the tutorial. If coachmark_class is unset or false,
                        // it is set to true and Home receives previo_tutorial=true; on a later
                        // verification the flag is already true and Home starts without the extra.
                        if(!pref.getBoolean("coachmark_class", false)) {
                            pref.edit().putBoolean("coachmark_class", true).apply();
                            intent = new Intent(parentActivity, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("previo_tutorial",true);
                        }else {
                            intent = new Intent(parentActivity, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                        parentActivity.startActivity(intent);
                        parentActivity.finish();
                    }else{
                        String mensaje = ho.mapError(respuesta.getMessage(), parentActivity);
                        showAlertDialog("", mensaje);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server to send the code again, with a progress dialog while waiting. Success shows
     * the code-sent text and a server error shows a fixed "cannot send again" text, not the mapped
     * server message.
     */
    public void resendCodeVerification(){
        showProgressDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "resend_code_verification");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.verifySignUpCode(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){

                        showAlertDialog("",parentActivity.getString(R.string.sign_up_send_code));
                    }else{

                        showAlertDialog("",parentActivity.getString(R.string.No_send_again));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                dismissProgressDialog();
            }
        });
    }



    /**
     * Sends the user type as a JSON number with the stored token. The response is parsed but
     * nothing is done with it, so the caller gets no confirmation either way.
     */
    public void setUserType(int type){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "set_user_type");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObject.addProperty("type_user", type);
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.setUserType(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves name, email, username and avatar to the server. Only the PROFILE_UPD_OK code, matched
     * ignoring case, rebuilds and saves the local user. Every 2xx reply, error or not, then shows
     * its mapped message in a dialog.
     */
    public void editProfile(String firstName, String lastName,String email, String username, String avatarId){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "edit_profile");
        jsonObject.addProperty("first_name", firstName);
        jsonObject.addProperty("last_name", lastName);
        jsonObject.addProperty("email_id", email);
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("avatar_id", avatarId);
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.editProfile(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){

                        if(respuesta.getMessage().equalsIgnoreCase("PROFILE_UPD_OK")){
                            UserBroker.createUserFromJson(respuesta.getData());
                            UserBroker.saveCurrentUserToSharedPreferences(pref);

                        }
                    }

                    // Outside the hasError check, so this dialog appears for success and server
                    // errors alike.
                    String mensaje = ho.mapError(respuesta.getMessage(), parentActivity);
                    showAlertDialog("", mensaje);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Saves the chosen avatar. On PROFILE_UPD_OK it logs the selection, saves the returned user
     * and moves on in one of three ways depending on where the avatar screen was opened. A success
     * with any other message does nothing, and a server error shows the mapped message.
     */
    public void editAvatar(String avatarId){

        Log.e("method ==>","editAvatar");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "edit_avatar");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObject.addProperty("avatar_id", avatarId);
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.editAvatar(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){

                        if(respuesta.getMessage().equalsIgnoreCase("PROFILE_UPD_OK")){

                            AppEventsLogger logger = AppEventsLogger.newLogger(parentActivity);
                            logger.logEvent(parentActivity.getResources().getString(R.string.selectAvatar));
                            MixpanelAPI mixpanel =   MixpanelAPI.getInstance(parentActivity, parentActivity.getResources().getString(R.string.mixpanel_token));
                            mixpanel.track(parentActivity.getResources().getString(R.string.selectAvatar));
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(parentActivity);
                            mFirebaseAnalytics.logEvent(parentActivity.getResources().getString(R.string.selectAvatar), null);

                            UserBroker.createUserFromJson(respuesta.getData());
                            UserBroker.saveCurrentUserToSharedPreferences(pref);

                            // The checks run in this order, so a user who registered by email but
                            // changes the avatar from the profile still returns to the profile
                            // instead of the code screen.
                            if (parentActivity instanceof Change_Avatar) {
                                // From the profile: back to it, which shows the new avatar.
                                Edit_Profile.edit_profile.finish();
                                parentActivity.finish();
                            } else if (pref.getBoolean("isRegisterEmail",false)) {

                                // Email sign-ups still need their code, so the avatar step hands
                                // over to SignUpCode; isRegisterEmail was set true by
                                // registerWithEmail.
                                Intent intent = new Intent(parentActivity, SignUpCode.class);
                                parentActivity.startActivity(intent);
                                parentActivity.finish();
                            } else {
                                // Social sign-ups go to Home with a cleared task, marking
                                // coachmark_class and passing previo_tutorial so Home can start
                                // the tutorial.
                                Intent intent = new Intent(parentActivity, Home.class) .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                pref.edit().putBoolean("coachmark_class", true).apply();
                                intent.putExtra("previo_tutorial",true);
                                parentActivity.startActivity(intent);
                                parentActivity.finish();
                            }
                        }
                    }else{
                        String mensaje = ho.mapError(respuesta.getMessage(), parentActivity);
                        showAlertDialog("", mensaje);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Fetches the user's own reports into the static Profile.userReports list. Nothing tells the
     * screen when the list changes; compare getUserSavedReportList, which calls
     * Profile.postExecutionCall.
     */
    public void getUserReportList(){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "user_report_list");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.getUserReportList(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){

                        JSONObject data = respuesta.getData();

                        try {

                            // getJSONArray throws before the clear if "result" is missing, so the
                            // old list stays intact. A failure inside the loop leaves the list
                            // holding only the entries added before it.
                            JSONArray result = data.getJSONArray("result");
                            Log.e("user report list => ",result.toString());
                            Profile.userReports.clear();
                            for(int i=0;i<result.length();i++){
                                JSONObject obj = result.getJSONObject(i);
                                // map_report turns each report object into a map, using
                                // Profile.context and preferences; it is shared with the
                                // saved-reports list.
                                HashMap<String, Object> hashMapReport = ho.map_report(Profile.context,pref,obj);
                                Profile.userReports.add(hashMapReport);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the user's saved (favourite) reports into Profile.userSavedReports and then
     * refreshes the profile screen.
     */
    public void getUserSavedReportList(){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "fav_report_list");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.getUserSavedReportList(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){

                        JSONObject data = respuesta.getData();

                        try {

                            JSONArray result = data.getJSONArray("result");
                            Log.e("user report list => ",result.toString());
                            Profile.userSavedReports.clear();
                            for(int i=0;i<result.length();i++){
                                JSONObject obj = result.getJSONObject(i);
                                HashMap<String, Object> hashMapReport = ho.map_report(Profile.context,pref,obj);
                                Profile.userSavedReports.add(hashMapReport);
                            }

                            // Reached only when every item converted; a JSONException in the loop
                            // skips the refresh, leaving a partly filled list on screen until the
                            // next refresh.
                            Profile.postExecutionCall();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the unread count and shows it on the given badge view and, where the launcher
     * supports it, on the app icon. The view is final so the callback can update it after this
     * method has returned.
     */
    public void getCountNotifications(final TextView numberNotif){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "get_count_active_notifications");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.getCountNotifications(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){
                        String value = respuesta.getValue("number_active_notifications");
                        numberNotif.setText(value);
                        // The count arrives as text and is shown as is. For "0" the view is
                        // hidden; for "3" it shows 3 and the launcher badge is set to 3.
                        numberNotif.setVisibility(value.equals("0")?View.GONE:View.VISIBLE);
                        int count = Integer.parseInt(value);
                        // ShortcutBadger is queried first because launcher badge support varies by
                        // device; the application context is used so the badge does not depend on
                        // the activity.
                        if (ShortcutBadger.isBadgeCounterSupported(parentActivity.getApplicationContext())) {
                            ShortcutBadger.applyCount(parentActivity.getApplicationContext(), count);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Rebuilds NotificationPaneFragment's static list from the server and then tells the pane to
     * show it. Each item is parsed in its own try block, so one bad item is skipped while the rest
     * are added and shown.
     */
    public void getNotifications(){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "get_notifications");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.getNotifications(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){
                        JSONArray notificationsData = respuesta.getCustomJsonArray("notifications");
                        // Cleared before the loop, so the pane ends up with only this response's
                        // notifications.
                        NotificationPaneFragment.notifications.clear();
                        for(int i=0;i<notificationsData.length();i++){

                            try {
                                JSONObject jsonObj = notificationsData.getJSONObject(i);
                                // These five fields are read for every type; if any is missing the
                                // item is dropped before the type-specific fields are read.
                                Notification notification = new Notification(jsonObj.getString("notification_text"),jsonObj.getString("created"), jsonObj.getString("notification_id"),jsonObj.getString("notification_read"), jsonObj.getString("notification_type"));
                                String notificationType = (String)jsonObj.get("notification_type");
                                // Type names are compared ignoring case. Zone-stats items carry a
                                // zone and a date range, custom and custom-direct items carry text
                                // and images, and any other type is treated as a report
                                // notification with report ids.
                                if(notificationType.equalsIgnoreCase("NOTIFICATION_ZONE_STATS")){
                                    notification.setZoneId(jsonObj.getString("zone_id"));
                                    String notificationData = jsonObj.getString("notification_data");
                                    // notification_data arrives as a string that holds JSON, so it
                                    // is parsed a second time to reach its fields.
                                    JSONObject jsonData = new JSONObject(notificationData);
                                    notification.setDate_start(jsonData.getString("date_start"));
                                    notification.setDate_end(jsonData.getString("date_end"));
                                    notification.setZone_name(jsonData.getString("zone_name"));
                                }else if(notificationType.equalsIgnoreCase("NOTIFICATION_CUSTOM") || notificationType.equalsIgnoreCase("NOTIFICATION_CUSTOM_DIRECT")){
                                    // The notification image is optional; an empty string marks it
                                    // absent so the item still shows.
                                    if(jsonObj.has("notification_image_url")){
                                        notification.setImageUrl(jsonObj.getString("notification_image_url"));
                                    }else{
                                        notification.setImageUrl("");
                                    }
                                    notification.setDsc(jsonObj.getString("description"));

                                    String notificationData = jsonObj.getString("notification_data");
                                    JSONObject jsonData = new JSONObject(notificationData);
                                    notification.setUserText(jsonData.getString("user_title"));
                                    notification.setUserImageUrl(jsonData.getString("user_image_url"));
                                }else{
                                    notification.setReportId(jsonObj.getString("report_id"));
                                    notification.setReportTypeId(jsonObj.getString("report_type_id"));
                                }
                                NotificationPaneFragment.notifications.add(notification);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Called after the loop even if some items were skipped, so the pane
                        // refreshes with whatever was parsed.
                        NotificationPaneFragment.showNotifications();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Fetches one custom notification and shows it as a message over Home. All five fields are
     * required at the top level of the data; if any is missing, JSONException skips the display
     * entirely.
     */
    public void getNotification(String notif_id){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "get_notification");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObject.addProperty("notif_id", notif_id);

        jsonObjectAddCommonAttributes(jsonObject);

        mAPIService.getNotification(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){

                        JSONObject data = respuesta.getData();

                        Log.e("notification ==>",data.toString());

                        try {

                            Bundle extras = new Bundle();
                            extras.putString("notification_text", data.getString("notification_text"));
                            extras.putString("description",data.getString("description"));
                            extras.putString("user_title", data.getString("user_title"));
                            extras.putString("user_image_url",data.getString("user_image_url"));
                            extras.putString("notification_image_url", data.getString("notification_image_url"));
                            // Home.hideAnim runs before the message is shown, and the helper is
                            // pointed at Home's static fragment manager so the message is attached
                            // to Home.
                            Home.hideAnim();
                            ho.setFm(Home.fragmentManager);
                            ho.mostrarMensajePushCustom(extras);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Direct-notification counterpart of getNotification. The description comes from
     * notification_description, and the user fields and action flags come from the nested
     * notification_data string, which is parsed as JSON.
     */
    public void getNotificationDirect(String notif_id){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "get_direct_notification");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObject.addProperty("notif_id", notif_id);

        jsonObjectAddCommonAttributes(jsonObject);

        mAPIService.getNotificationDirect(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){

                        JSONObject data = respuesta.getData();

                        try {

                            Bundle extras = new Bundle();
                            extras.putString("notification_text", data.getString("notification_text"));
                            extras.putString("description",data.getString("notification_description"));

                            String notificationData = data.getString("notification_data");
                            JSONObject jsonData = new JSONObject(notificationData);
                            extras.putString("user_title", jsonData.getString("user_title"));
                            extras.putString("user_image_url",jsonData.getString("user_image_url"));
                            extras.putString("notification_image_url", data.getString("notification_image_url"));
                            // has_action is copied as is; only when it equals "1", ignoring case,
                            // are the four action fields added, so for any other value the Bundle
                            // has no action keys.
                            extras.putString("has_action",jsonData.getString("has_action"));

                            if(jsonData.getString("has_action").equalsIgnoreCase("1")){
                                extras.putString("action_type", jsonData.getString("action_type"));
                                extras.putString("action_button_text",jsonData.getString("action_button_text"));
                                extras.putString("action", jsonData.getString("action"));
                                extras.putString("action_element_id",jsonData.getString("action_element_id"));
                            }

                            // Unlike getNotification, Home.hideAnim is not called before showing
                            // this message.
                            ho.setFm(Home.fragmentManager);
                            ho.mostrarMensajePushCustom(extras);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Marks all notifications read on the server and, after a successful reply, clears the
     * launcher badge where supported. The in-app counter view is left for getCountNotifications to
     * update.
     */
    public void markNotificationsAsRead(){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "mark_notifications_as_read");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.markNotificationsAsRead(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){

                        if (ShortcutBadger.isBadgeCounterSupported(parentActivity.getApplicationContext())) {
                            ShortcutBadger.removeCount(parentActivity.getApplicationContext());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Marks one notification read by id; a successful reply is only logged and no local list or
     * badge changes.
     */
    public void markNotificationUserRead(String id){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "mark_notification_user_read");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObject.addProperty("notification_id",id);
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.markNotificationUserRead(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){
                        Log.e("markNotifUserRead","success");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Ends the session on the server, wipes local state and restarts at Login with a cleared task.
     * A server error or transport failure only closes the progress dialog, leaving the user logged
     * in.
     */
    public void logout(){
        showProgressDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "logout");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObjectAddCommonAttributes(jsonObject);
        mAPIService.logout(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                dismissProgressDialog();
                if (response.isSuccessful()) {
                    APIResponse respuesta = new APIResponse(response);
                    if(!respuesta.hasError()){

                        // The push registration id and device id are read before the clear so they
                        // survive logout, while the token, session_id and user data are erased.
                        String reg_id = pref.getString("reg_id", "");
                        String device_android_id = pref.getString("device_android_id", "");

                        // clear and the two puts are separate apply calls. Each updates memory at
                        // once in the order written, so the restored ids end up in the otherwise
                        // empty store.
                        pref.edit().clear().apply();
                        // Static flag on Home reset so the next session starts with it false.
                        Home.clic_zone = false;

                        pref.edit().putString("reg_id", reg_id).apply();
                        pref.edit().putString("device_android_id", device_android_id).apply();
                        Intercom.client().reset();
                        // The Facebook SDK is initialised with the application context before
                        // LoginManager is used to drop the Facebook login.
                        FacebookSdk.sdkInitialize(parentActivity.getApplicationContext());
                        LoginManager.getInstance().logOut();
                        // CLEAR_TASK with NEW_TASK removes every screen of the logged-in session,
                        // so back from Login cannot reach Home.
                        parentActivity.startActivity(new Intent(parentActivity, Login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        parentActivity.finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dismissProgressDialog();
                try {
                    Log.e("Tag","error"+t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Shows a cancelable message with a single OK button on the current parent activity. Callers
     * in this class always pass an empty title.
     */
    private void showAlertDialog(String title, String mensaje){
        AlertDialog.Builder alert = new AlertDialog.Builder(parentActivity);
        alert.setCancelable(true);
        alert.setTitle(title);
        alert.setMessage(mensaje);
        alert.setPositiveButton(parentActivity.getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // cancel closes the dialog the same way as touching outside it.
                dialog.cancel();
            }
        });
        // showing a dialog on a finishing activity would crash
        if(!parentActivity.isFinishing()){
            alert.show();
        }
    }

    /**
     * Adds the fields most requests share: location, device id, tracking flag, time, app version
     * and session id. Gson addProperty replaces a member with the same name, so these values win
     * over any same-named field set earlier; callers here set none of these keys.
     */
    private void jsonObjectAddCommonAttributes(JsonObject jsonObject){
        jsonObject.addProperty("user_latitude", Home.lat);
        jsonObject.addProperty("user_longitude", Home.lang);
        jsonObject.addProperty("users_devices_uuid", pref.getString("device_android_id", ""));
        jsonObject.addProperty("device_type","2");
        jsonObject.addProperty("is_tracking","1");
        jsonObject.addProperty("tag", "");
        jsonObject.addProperty("user_dateTime", Constants.getCurrentDatetime());
        jsonObject.addProperty("version", Constants.getVersion());
        jsonObject.addProperty("build_android", Constants.getBuild());

        // Sends the session id stored by setUserSession, or an empty string before any session
        // exists.
        if(pref.contains("session_id")) {
            jsonObject.addProperty("session_id", pref.getString("session_id", ""));
        }else {
            jsonObject.addProperty("session_id", "");
        }
    }

    /**
     * Each call builds a new dialog on the current parent activity, so a request started from one
     * screen shows its dialog there.
     */
    private void showProgressDialog(){
        // Only the newest dialog is kept to be dismissed, so one still showing goes first.
        if(mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        mProgressDialog = new ProgressDialog(parentActivity);
        mProgressDialog.setMessage(parentActivity.getString(R.string.please_wait));
        // Not shown on a finishing activity; the dialog object is still stored, and
        // dismissProgressDialog then finds it not showing and leaves it alone.
        if(!parentActivity.isFinishing()){
            mProgressDialog.show();
        }
    }

    /**
     * Relies on showProgressDialog having run first in the same flow, which every caller in this
     * class does; a dialog that was never shown is left as is.
     */
    private void dismissProgressDialog() {
        if(mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }


}
