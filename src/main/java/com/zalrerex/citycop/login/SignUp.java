/*
 * Registers a new account by one of three routes and hands each to UserAPICalls, which is given
 * this activity and the "CityCop" preferences at the end of onCreate. The email form is checked in
 * nextClick, and then registerClick logs the step to several analytics services and calls
 * registerWithEmail. The Facebook and Google buttons are wired only if a connection exists at
 * onCreate. Both flows come back through onActivityResult, build a user with UserBroker and save
 * it to preferences; once the expected id key is stored, they ask the server whether that account
 * already exists. The Google client is connected in onStart and disconnected in onStop.
 */
package com.zalrerex.citycop.login;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.UserAPICalls;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.Constants;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.ui.TermsAndConditions;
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
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SignUp extends Activity {

    private EditText email, userName,passWord;
    private SharedPreferences pref;
    private TextView tv_login;
    private ConnectionDetector conDec;
    /**
     * Stays "" unless the "count" extra pre-fills the form; it is passed as the last argument of
     * registerWithEmail.
     */
    private String id="";
    private static final String TAG = "SignUp";
    SignInButton googleBtn;
    LoginButton loginBtnFb;

    Button fb_btn;


    UserAPICalls userAPICalls;
    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it to pick
     * that result out from Facebook's.
     */
    private static final int RC_SIGN_IN = 7;
    private GoogleApiClient mGoogleApiClient;
    private CallbackManager callbackManager;

    /**
     * Read permissions requested from Facebook, so the Graph request below can return the email
     * address.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("email", "public_profile");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds a Facebook LoginButton, so the SDK and callback manager are set up
        // before setContentView inflates it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.sign_up);
        setUpActionBar();

        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
        conDec=ConnectionDetector.getInstance(getApplicationContext());
        assignFieldsToUi();
        tv_login = (TextView) findViewById(R.id.tvLogin);
        Typeface btnFont = Typeface.createFromAsset(getAssets(), "fonts/mueso_bold.otf");
        tv_login.setTypeface(btnFont);

        pref = getSharedPreferences("CityCop",
                Context.MODE_PRIVATE);


        googleBtn = (SignInButton) findViewById(R.id.google_login_btn);


        loginBtnFb = (LoginButton) findViewById(R.id.fb_login_btn);
        fb_btn = (Button)findViewById(R.id.fb_btn);
        Typeface btnFontFb = Typeface.createFromAsset(getAssets(), "fonts/mueso_bold.otf");
        fb_btn.setTypeface(btnFontFb);

        // If offline at this point, neither social button is wired and mGoogleApiClient stays
        // null, which onStart and onStop check for.
        if(conDec.isConnectingToInternet()){
            //Facebook button
            initializeFacebookLogin();

            //Google button
            googleBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    signInGoogle();
                }
            });
            initizalizeGoogleLoginButton();
        }

        userAPICalls=UserAPICalls.getUserAPICalls();
        userAPICalls.setPref(pref);
        userAPICalls.setParentActivity(this);


    }
    /**
     * Opens the Google account picker, and the answer arrives in onActivityResult under
     * RC_SIGN_IN. It needs mGoogleApiClient, which is built only in initizalizeGoogleLoginButton.
     */
    private void signInGoogle() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    /**
     * A failed sign-in is only logged. On success the account becomes the current user and is
     * saved; the server check runs only if that save left a "google_id" key in preferences.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.

            UserBroker.createUserFromGoogle(result.getSignInAccount());
            UserBroker.saveCurrentUserToSharedPreferences(pref);


            if (pref.contains("google_id")) {
                userAPICalls.checkAlreadyGoogleUser();
            }

        }
    }

    private void setUpActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView;
        customView = inflater.inflate(R.layout.action_bar_login,null);
        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);
    }
    /**
     * Builds the client with the default sign-in plus the email scope. It then restyles the button
     * by casting its first child to a TextView and setting the text, centring and font;
     * setTextSize(16) is in scaled pixels.
     */
    private void initizalizeGoogleLoginButton() {

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        googleBtn=(SignInButton)findViewById(R.id.google_login_btn);
        googleBtn.setSize(SignInButton.SIZE_STANDARD);
        googleBtn.setColorScheme(SignInButton.COLOR_DARK);
        TextView tv = (TextView) googleBtn.getChildAt(0);
        tv.setText(R.string.register_google);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        Typeface btnFont = Typeface.createFromAsset(getAssets(), "fonts/mueso_bold.otf");
        tv.setTypeface(btnFont);

    }
    private void initializeFacebookLogin() {
        loginBtnFb.setReadPermissions(PERMISSIONS);

        loginBtnFb.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After Facebook login succeeds, a second, asynchronous Graph "me" request fetches
                // the fields named below, and the rest of the flow runs in its callback.
                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.d(TAG, "Respuesta a datos de facebook: " + response.getRawResponse());
                                try {
                                    // The email is sent to Intercom only when the Graph response
                                    // includes one.
                                    if (response.getJSONObject().has("email")) {
                                        UserAttributes userAttributes = new UserAttributes.Builder()
                                                .withCustomAttribute("email",response.getJSONObject().getString("email"))
                                                .build();
                                        Intercom.client().updateUser(userAttributes);
                                    }

                                    UserBroker.createUserFromFace(response);
                                    UserBroker.saveCurrentUserToSharedPreferences(pref);


                                    // Without a saved "facebook_id" the server check is skipped
                                    // and an alert is shown instead; the alert can be dismissed
                                    // and does not close the screen.
                                    if (!pref.contains("facebook_id")) {
                                        showMessageAlert("", getString(R.string.error_apifacebook_connect),true ,false );
                                    } else {
                                        userAPICalls.checkAlreadyFacebookUser();
                                    }
                                } catch (Exception e) {
                                    // Any exception in this callback, such as a failed JSON read,
                                    // is logged and the sign-up stops there.
                                    Log.e("FacebookLogin", e.getMessage());
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,email,birthday,first_name,last_name,name");
                request.setParameters(parameters);
                request.executeAsync();
            }
            // A cancelled Facebook login is ignored and shows no message.
            @Override
            public void onCancel() {
            }
            @Override
            public void onError(FacebookException exception) {
                Log.e("SignupActivity", exception.toString());
            }
        });
    }

    /**
     * fb_btn is a styled button; tapping it triggers the Facebook LoginButton, so the callback
     * registered in initializeFacebookLogin still handles the result.
     */
    public void onClick(View v) {

        if(v == fb_btn){
            loginBtnFb.performClick();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //FB
        callbackManager.onActivityResult(requestCode, resultCode, data);

        //Google
        if (requestCode == RC_SIGN_IN) {
            // Runs only for the Google request code. Every result is first offered to the Facebook
            // callback manager above, which acts only on its own requests.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d(TAG, GoogleSignInStatusCodes.getStatusCodeString(result.getStatus().getStatusCode()));
            handleSignInResult(result);
        }
    }

    /**
     * When the intent carries a "count" extra, pre-fills email and username and keeps the id;
     * otherwise the fields start empty.
     */
    private void assignFieldsToUi() {
        email = (EditText)findViewById(R.id.email_Et);
        userName = (EditText)findViewById(R.id.username_Et);
        passWord = (EditText)findViewById(R.id.pwd_Et);

        if(getIntent().hasExtra("count")) {
            email.setText(getIntent().getStringExtra("email_id"));
            userName.setText(getIntent().getStringExtra("name"));
            id = getIntent().getStringExtra("id");

        }

    }

    public void backClick(View v) {
        this.finish();
    }

    public void onClickTOS(View view) {
        Intent i = new Intent(this, TermsAndConditions.class);
        startActivity(i);
    }
    /**
     * Checks run in a fixed order and show only the first failure: any trimmed field empty, then
     * username characters, then connection, then email format. registerClick runs only when all of
     * them pass. For example, "john doe" with a valid email is stopped at the username check,
     * before the connection test.
     */
    public void nextClick(View v) {

        HelperOperation help = new HelperOperation();
        if (email.getText().toString().trim().equals("") || userName.getText().toString().trim().equals("") || passWord.getText().toString().trim().equals("")) {
            help.showAlert(this, getResources().getString(R.string.empty_fields));

        } else {
            if(!isUsernameValid(userName.getText().toString().trim())){
                help.showAlert(this, getResources().getString(R.string.username_no_valid));
            }else if(!conDec.isConnectingToInternet()){
                help.showAlert(this, getResources().getString(R.string.no_connection));

            }else{
                if (!Constants.isEmailValid(email.getText().toString().trim())) {
                    help.showAlert(this, getResources().getString(R.string.invalid_email));

                } else {
                    registerClick();
                }
            }

        }
    }
    /**
     * Without Unicode flags, Java's \w covers a–z, A–Z, digits and underscore, and matches()
     * requires the whole string to fit. So "ana_92" passes, while "ana.92" and "josé" fail. The *
     * also accepts an empty string, which nextClick rejects earlier.
     */
    public static boolean isUsernameValid(String username) {

        String regex = "[\\w]*";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(username);
        return matcher.matches();
    }
    /**
     * Does nothing offline, even when called directly. It logs the same registration_next event to
     * Facebook, Firebase and Mixpanel, pushes the name and email to Intercom, then registers. All
     * three values are trimmed, so leading and trailing spaces in the password are dropped.
     */
    public void registerClick() {

        if(conDec.isConnectingToInternet()){
            AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
            logger.logEvent(getResources().getString(R.string.registration_next));

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            firebaseAnalytics.logEvent(getResources().getString(R.string.registration_next), null);

            MixpanelAPI mixpanel = MixpanelAPI.getInstance(getApplicationContext(), getResources().getString(R.string.mixpanel_token));
            mixpanel.track(getResources().getString(R.string.registration_next));

            UserAttributes userAttributes = new UserAttributes.Builder()
                    .withCustomAttribute("name", userName.getText().toString().trim())
                    .withCustomAttribute("email", email.getText().toString().trim())
                    .build();
            Intercom.client().updateUser(userAttributes);

            userAPICalls.registerWithEmail(userName.getText().toString().trim(),passWord.getText().toString().trim(),email.getText().toString().trim(),id);

        }



    }



    /**
     * cancel decides whether the dialog can be dismissed without pressing OK; finishActivity
     * closes this screen after OK.
     */
    public void showMessageAlert(String title,String message, boolean cancel, final boolean finishActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(cancel);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (finishActivity) {
                    SignUp.this.finish();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deactivateApp in onPause, so the Facebook logger sees this screen enter and
        // leave the foreground.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // the client is only built when there was a connection in onCreate
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects only a client that was built and is connected, matching the conditional
        // connect in onStart.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
}
