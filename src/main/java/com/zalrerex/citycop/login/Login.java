/*
 * Sign-in screen offering email and password, Facebook and Google login, with the account checks
 * handed to the shared UserAPICalls instance. onCreate builds the views and, only when online,
 * sets up the Facebook button callback and the Google client. Both social paths save the profile
 * through UserBroker to the "CityCop" preferences, then ask UserAPICalls to check for an existing
 * account. Activity results go to the Facebook callback manager first and, for request code
 * RC_SIGN_IN, are then handled as a Google result. The Google client connects in onStart and
 * disconnects in onStop, and Back restarts the Tour screen in a fresh task.
 */
package com.zalrerex.citycop.login;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zalrerex.citycop.GPSTracker;
import com.zalrerex.citycop.R;
import com.zalrerex.citycop.Tour;
import com.zalrerex.citycop.backEndCommunication.UserAPICalls;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Login extends Activity implements GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "Login";

    private CallbackManager callbackManager;
    /**
     * Read permissions requested from Facebook; the email permission is what lets the profile
     * response include the email address used below.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("email", "public_profile");


    ArrayList<HashMap<String, String>> user_info = new ArrayList<HashMap<String, String>>();
    GPSTracker gpsTracker = null;
    EditText emailEt, pwdEt;
    private HelperOperation ho;
    ConnectionDetector conDec;
    private UserAPICalls userAPICalls;
    private SharedPreferences sharedPreferences;

    /**
     * Request code that identifies the Google sign-in result in onActivityResult.
     */
    private static final int RC_SIGN_IN = 7;
    private GoogleApiClient mGoogleApiClient;
    SignInButton googleBtn;
    LoginButton loginBtnFb;
    Button fb_btn;
    TextView tv_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //callbackManager to Facebook login
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Created after the SDK is initialized; the Facebook button callback and onActivityResult
        // both depend on this one instance.
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.sign_in);
        setUpActionBar();

        // The same "CityCop" preference file is handed to UserAPICalls below and holds the ids the
        // login paths check for.
        sharedPreferences = getSharedPreferences("CityCop", Context.MODE_PRIVATE);

        gpsTracker = new GPSTracker(this);

        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);

        conDec = ConnectionDetector.getInstance(getApplicationContext());

        emailEt = (EditText)findViewById(R.id.email_Et);
        pwdEt = (EditText)findViewById(R.id.pwd_Et);

        googleBtn=(SignInButton)findViewById(R.id.google_login_btn);
        loginBtnFb = (LoginButton)findViewById(R.id.fb_login_btn);
        fb_btn = (Button) findViewById(R.id.fb_btn);
        fb_btn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/mueso_bold.otf"));

        tv_login = (TextView) findViewById(R.id.tvLogin);
        tv_login.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/mueso_bold.otf"));

		/*FACEBOOK INITIALIZATION*/
		/*GOOGLE INITIALIZATION*/
        if (conDec.isConnectingToInternet()) {
            initializeFacebookLoginButton();
            initizalizeGoogleLoginButton();

            googleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signInGoogle();
                }
            });
        }

        ho = HelperOperation.getHelperOperation();
        // UserAPICalls is a shared instance, so its preferences and parent activity are set here
        // to point at this screen.
        userAPICalls = UserAPICalls.getUserAPICalls();
        userAPICalls.setPref(sharedPreferences);
        userAPICalls.setParentActivity(this);

    }



    private void setUpActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View customView = inflator.inflate(R.layout.action_bar_login, null);
        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);

    }

    private void initizalizeGoogleLoginButton() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        googleBtn = (SignInButton) findViewById(R.id.google_login_btn);
        googleBtn.setSize(SignInButton.SIZE_STANDARD);
        googleBtn.setColorScheme(SignInButton.COLOR_DARK);

        // Relies on the first child of SignInButton being a TextView; its label, gravity, size and
        // font are replaced to match the rest of the screen.
        TextView tv = (TextView) googleBtn.getChildAt(0);
        tv.setText(R.string.connect_google);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/mueso_bold.otf"));

    }


    private void initializeFacebookLoginButton() {
        loginBtnFb.setReadPermissions(PERMISSIONS);
        loginBtnFb.registerCallback(callbackManager,new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Logged on every successful Facebook login, before the profile has been fetched.
                FirebaseAnalytics.getInstance(Login.this).logEvent(getResources().getString(R.string.ga_login_fb), null);

                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        Log.d(TAG, "Respuesta a datos de facebook: " + response.getRawResponse());
                        try {
                            // Email goes to Intercom only when the Graph response contains it,
                            // since a user can decline that permission.
                            if (response.getJSONObject().has("email")) {
                                UserAttributes userAttributes = new UserAttributes.Builder().withCustomAttribute("email", response.getJSONObject().getString("email")).build();
                                Intercom.client().updateUser(userAttributes);
                            }

                            // The profile is saved to preferences first; the facebook_id key then
                            // decides whether the response gave enough data to check the account
                            // with the backend.
                            UserBroker.createUserFromFace(response);
                            UserBroker.saveCurrentUserToSharedPreferences(sharedPreferences);

                            if (sharedPreferences.contains("facebook_id")) {
                                userAPICalls.checkAlreadyFacebookUser();
                            } else {
                                ho.showAlert(Login.this, getString(R.string.error_apifacebook_connect));
                            }

                        } catch (Exception e) {
                            // Any failure while reading the response, including a missing JSON
                            // body, is only logged and leaves the user on this screen.
                            Log.e("FacebookLogin", e.getMessage());
                        }
                    }
                });

                Bundle parameters = new Bundle();
                // Limits the Graph request to the profile fields the response handler needs.
                parameters.putString("fields", "id,email,birthday,first_name,last_name,name");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                Log.e("SignupActivity",e.toString());
            }
        });
    }


    public void onClick(View view) {

        // The styled button only triggers the SDK LoginButton, so both share one Facebook flow and
        // its registered callback.
        if (view == fb_btn) {
            loginBtnFb.performClick();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first, which completes a Facebook
        // login; it is then checked for the Google request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            String statusCodeString = GoogleSignInStatusCodes.getStatusCodeString(result.getStatus().getStatusCode());
            Log.d(TAG, statusCodeString);
            handleSignInResult(result);
        }

    }

    public void backClick(View v) {
        onBackPressed();
    }



    @Override
    protected void onStart() {
        super.onStart();
        // The client only exists when there was a connection in onCreate
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects only a client that is connected, matching the connect in onStart.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }


    public void LoginClick(View v){
        // Both fields must be non-blank after trimming; otherwise an empty-fields alert is shown
        // and nothing is sent.
        if (!emailEt.getText().toString().trim().equals("") && !pwdEt.getText().toString().trim().equals("")) {
            if (!conDec.isConnectingToInternet()) {
                ho.showAlert(this, getResources().getString(R.string.no_connection));
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pwdEt.getWindowToken(), 0);

                // The device id is stored only when missing, so a value saved earlier is kept.
                if (!sharedPreferences.contains("device_android_id")) {
                    HelperOperation.setAndroidDeviceID(sharedPreferences, this);
                }

                // Without a stored reg_id the login call waits until Firebase returns the token,
                // so the token is saved before the first login; with one stored, login runs at
                // once.
                if (!sharedPreferences.contains("reg_id")) {
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();
                            sharedPreferences.edit().putString("reg_id", newToken).apply();
                            userAPICalls.loginWithEmail(emailEt.getText().toString().trim(),pwdEt.getText().toString().trim());
                        }
                    });
                } else {
                    userAPICalls.loginWithEmail(emailEt.getText().toString().trim(), pwdEt.getText().toString().trim());
                }
                // Runs as soon as the request is issued, before the login result is known and
                // possibly before the deferred login above has started.
                UserAttributes userAttributes = new UserAttributes.Builder().withCustomAttribute("email", emailEt.getText().toString().trim()).build();
                Intercom.client().updateUser(userAttributes);
            }
        } else ho.showAlert(this, getResources().getString(R.string.empty_fields));
    }


    public void SignUpViaEmailClick(View c) {
        Intent intent = new Intent(Login.this, SignUp.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }


    public void forgotClick(View c) {
        // A blank email shows an invalid-email toast rather than an alert; the address is not
        // otherwise validated here.
        if (emailEt.getText().toString().trim().length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.invalid_email),
                    Toast.LENGTH_LONG).show();

        } else if (!conDec.isConnectingToInternet()) {
            ho.showAlert(this, getResources().getString(R.string.no_connection));
        } else {
            userAPICalls.forgotPassword(emailEt.getText().toString().trim());
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    private void signInGoogle() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);

    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        // A failed or cancelled Google sign-in only logs the result and leaves the screen as it
        // is.
        if (result.isSuccess()) {

            UserBroker.createUserFromGoogle(result.getSignInAccount());
            UserBroker.saveCurrentUserToSharedPreferences(sharedPreferences);

            // As on the Facebook path, the backend check runs only if saving the Google account
            // wrote a google_id.
            if (sharedPreferences.contains("google_id")) {
                userAPICalls.checkAlreadyGoogleUser();
            }
        }

    }



    @Override
    public void onBackPressed() {
        Intent in = new Intent(this, Tour.class);
        // These flags clear the whole task, so Back leaves this screen for a new Tour instance
        // instead of returning to any earlier activity.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
    }
}
