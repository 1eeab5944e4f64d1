// Stands in for the sign-in screens of Google and Facebook: the screen that the app started signs
// in the account the run gives it and returns it, as the provider's screen does.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Collection;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class SignIn {

    private static JSONObject google;
    static JSONObject facebook;

    public static void googleAccount(String id, String email, String givenName, String familyName) throws JSONException {
        google = new JSONObject().put("id", id).put("email", email).put("givenName", givenName)
                .put("familyName", familyName).put("displayName", givenName + " " + familyName);
    }

    /** Also what Facebook's Graph server answers to `me`. The run starts with no Facebook session. */
    public static void facebookAccount(String id, String email, String firstName, String lastName) throws JSONException {
        AccessToken.setCurrentAccessToken(null);
        facebook = new JSONObject().put("id", id).put("email", email).put("first_name", firstName)
                .put("last_name", lastName).put("name", firstName + " " + lastName);
    }

    /** The user signs in on the provider's screen that the activity started last. */
    public static void finish(Activity activity) throws JSONException {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = new Intent();
        Bundle facebookRequest = started.intent.getBundleExtra("com.facebook.LoginFragment:Request");
        if (facebookRequest == null) {
            // The form in which the Google library stores an account; the expiry is in seconds.
            JSONObject account = new JSONObject(google.toString())
                    .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                    .put("obfuscatedIdentifier", google.getString("id"))
                    .put("grantedScopes", new JSONArray().put("email").put("profile"));
            result.putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()));
        } else {
            Parcelable request = facebookRequest.getParcelable("request");
            Collection<String> permissions = ReflectionHelpers.callInstanceMethod(request, "getPermissions");
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), FacebookSdk.getApplicationId(),
                    facebook.getString("id"), permissions, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                    null, null, null);
            Class<?> resultType = ReflectionHelpers.loadClass(request.getClass().getClassLoader(),
                    "com.facebook.login.LoginClient$Result");
            result.putExtra("com.facebook.LoginFragment:Result", (Parcelable) ReflectionHelpers.callStaticMethod(
                    resultType, "createTokenResult", ClassParameter.from(request.getClass(), request),
                    ClassParameter.from(AccessToken.class, token)));
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
    }
}
