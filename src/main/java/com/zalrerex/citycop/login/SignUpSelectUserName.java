/*
 * Collects a username on the sign-up screen and hands it to the shared UserAPICalls object to
 * finish a Google or Facebook registration. onCreate must run first. It reads which provider
 * started the flow from the "social" extra. It also points the shared API object at this activity
 * and the "CityCop" preferences. nextClick checks the trimmed text and then dispatches on that
 * provider. showMessageAlert is a public dialog helper that can also close this screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.UserAPICalls;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.ui.TermsAndConditions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpSelectUserName extends Activity {
    /**
     * Set to the running instance in onCreate, which gives static access to this screen; it always
     * holds the most recently created instance.
     */
    public static Activity signUp;

    private EditText name;

    ConnectionDetector conDec;
    UserAPICalls userAPICalls;
    /**
     * Stays empty when the intent has no extras, and then nextClick matches neither provider and
     * sends nothing.
     */
    String social_value="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_username);
        setUpActionBar();
        signUp = this;
        conDec=ConnectionDetector.getInstance(this.getApplicationContext());
        name = (EditText)findViewById(R.id.username_Et);
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            social_value=bundle.getString("social");
        }

        SharedPreferences pref =
                this.getSharedPreferences("CityCop", Context.MODE_PRIVATE);
        // The API object is a shared instance, so it is pointed at these preferences and at this
        // activity each time the screen is created.
        userAPICalls = UserAPICalls.getUserAPICalls();
        userAPICalls.setPref(pref);
        userAPICalls.setParentActivity(this);

        TextView tvLogin = (TextView) findViewById(R.id.tvLogin);
        tvLogin.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/mueso_bold.otf" ));
    }

    private void setUpActionBar(){
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View customView = inflater.inflate(R.layout.action_bar_login, null);
        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    public void nextClick(View v){

        // Checks run in order: empty text, then the character rule, then the provider. Each check
        // uses the trimmed text, so "  bob " is sent as "bob".
        if(name.getText().toString().trim().equals("")){
            name.setError(getResources().getString(R.string.empty_fields));
        }
        else{
            if (!isUsernameValid(name.getText().toString().trim())) {
                new HelperOperation().showAlert(this, getResources().getString(R.string.username_no_valid));
            }
            else if(social_value.equalsIgnoreCase("Google")){
                userAPICalls.registerWithGoogle(name.getText().toString().trim());
            }
            else if(social_value.equalsIgnoreCase("Facebook")){
                //added for analytics
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                firebaseAnalytics.logEvent(getResources().getString(R.string.ga_register_fb), null);
                userAPICalls.registerWithFacebook(name.getText().toString().trim());
            }
        }
    }

    public void onClickTOS(View view) {
        Intent i = new Intent(this, TermsAndConditions.class);
        startActivity(i);
    }

    public void backClick(View v){

    }

    /**
     * cancelable decides whether back or an outside tap can dismiss the dialog. finishActivity also
     * closes this activity when OK is pressed.
     */
    public void showMessageAlert(String title, String msg, boolean cancelable, final boolean finishActivity) {
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
        helpBuilder.setCancelable(cancelable);
        helpBuilder.setTitle(title);
        helpBuilder.setMessage(msg);
        helpBuilder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (finishActivity) {
                    finish();
                }
            }

        });

        helpBuilder.show();
    }

    /**
     * Accepts only ASCII letters, digits and underscores across the whole string, because
     * matches() needs the entire input to fit and \w has no Unicode flag here. For example,
     * "john_42" passes, while "john doe" and "josé" fail. The empty string also passes, which is
     * why nextClick tests for emptiness first.
     */
    public static boolean isUsernameValid(String username) {
        Pattern p = Pattern.compile("[\\w]*", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(username);
        return m.matches();
    }


}
