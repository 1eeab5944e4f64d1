/*
 * Profile edit screen that is prefilled from intent extras when a "userName" extra is present, and
 * that stores itself in the static edit_profile field so Dropdown can finish it. Saving checks the
 * connection, then non-empty username and email, then the format of each, and sends the trimmed
 * fields through the shared UserAPICalls editProfile together with the avatar id received. Other
 * buttons open avatar change, password change or code verification.
 */
package com.zalrerex.citycop.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.UserAPICalls;
import com.zalrerex.citycop.common_classes.Activity;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.Constants;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.login.SignUpCode;

import io.intercom.android.sdk.Intercom;

public class Edit_Profile extends Activity {

    EditText etUserName, etFstName, etLastName, etEmail;
    /**
     * Static handle read by Dropdown to finish this screen; it keeps the latest instance.
     */
    public static Activity edit_profile;
    /**
     * Fields stay empty strings when the screen opens without extras, and those empty values are
     * what chooseAvatarClick forwards and save sends as avatarId.
     */
    String first_name = "", last_name = "", avatarId = "", emailId = "",
            userName = "";
    SharedPreferences pref;
    ConnectionDetector conDec;
    HelperOperation ho;
    TextView ver_mail;
    /**
     * Defaults to "0" and is replaced from preferences only when extras are present; the
     * verify-mail view is hidden only for "1", so a missing preference (read as "") keeps it
     * visible.
     */
    String is_validated = "0";
    private UserAPICalls userAPICalls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile);
        // Intercom in-app messages are hidden while this screen is created.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);

        edit_profile = this;
        // initialize shared preferences
        pref = getSharedPreferences("CityCop", MODE_PRIVATE);

        // initialize helper class
        ho = HelperOperation.getHelperOperation();

        // set navigation_bar
        ho.setUpActionBar(this, 1);

        // set bar
        ho.setBlueBar(this, R.string.profile_edit,
                R.drawable.t_edit_profile_icon,
                (ViewGroup) findViewById(R.id.container));

        userAPICalls = UserAPICalls.getUserAPICalls();
        userAPICalls.setPref(pref);
        userAPICalls.setParentActivity(this);

        etUserName = (EditText) findViewById(R.id.etUserName);
        conDec = ConnectionDetector.getInstance(getApplicationContext());
        etFstName = (EditText) findViewById(R.id.etFstName);
        etLastName = (EditText) findViewById(R.id.etLastName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        ver_mail = (TextView) findViewById(R.id.ver_mail);

        if (getIntent().hasExtra("userName")) {
            first_name = getIntent().getStringExtra("first_name");
            last_name = getIntent().getStringExtra("last_name");
            emailId = getIntent().getStringExtra("emailId");
            userName = getIntent().getStringExtra("userName");
            etFstName.setText(first_name);
            etLastName.setText(last_name);
            etEmail.setText(emailId);

            etUserName.setText(getIntent().getStringExtra("userName"));

            avatarId = getIntent().getStringExtra("avatarId");
            is_validated = pref.getString("is_validated", "");

        }

        if (is_validated.equals("1"))
            ver_mail.setVisibility(View.INVISIBLE);

    }

    /**
     * The "profile" extra tells the code screen it was opened from the profile.
     */
    public void goSignUpCode(View v) {

        Intent i = new Intent(this, SignUpCode.class);
        i.putExtra("profile", true);
        startActivity(i);
    }

    public void clickActionBar(View v) {
        ho.clickActionBar(
                getSharedPreferences("CityCop", MODE_PRIVATE), this, v.getId(),
                "edit_profile");
    }

    /**
     * Forwards the values received in the intent, not what is currently typed in the text fields.
     */
    public void chooseAvatarClick(View v) {
        Intent i = new Intent(this, Change_Avatar.class);
        i.putExtra("userName", userName);
        i.putExtra("first_name", first_name);
        i.putExtra("last_name", last_name);
        i.putExtra("emailId", emailId);
        i.putExtra("avatarId", avatarId);

        startActivity(i);
    }

    public void changePasswordClick(View v) {

        startActivity((new Intent(this, ChangePassword.class)));
    }

    public void cancelClick(View v) {
        finish();
    }

    public void reportClick(View v) {
        // Only tag "6" acts: it finishes, starts Home and calls Home.add_zone statically.
        if (v.getTag().toString().equals("6")) {
            finish();
            startActivity((new Intent(this, Home.class)));
            Home.add_zone();
        }
    }

    /**
     * Checks run in order: connection, then non-empty trimmed username and email, then username
     * format, then email format. For example, a username of "  " trims to empty and shows
     * empty_fields before any format check. First and last names may be empty.
     */
    public void saveChangesClick(View v) {
        if (!conDec.isConnectingToInternet()) {
            ho.showAlert(this, getResources().getString(R.string.no_connection));
        } else if (!etUserName.getText().toString().trim().equals("") && !etEmail.getText()
                .toString().trim().equals("")){
            if(!Constants.isUsernameValid(etUserName.getText().toString().trim())){
                ho.showAlert(this,getResources().getString(R.string.username_no_valid));
            } else if (!Constants.isEmailValid(etEmail.getText()
                    .toString().trim()))
                ho.showAlert(this, getResources()
                        .getString(R.string.invalid_email));
            else {
                // avatarId is sent back unchanged as it was received. ChangePassword may have
                // taken the shared calls' parent since onCreate.
                userAPICalls.setParentActivity(this);
                userAPICalls.editProfile(
                        etFstName.getText().toString().trim(),
                        etLastName.getText().toString().trim(),
                        etEmail.getText().toString().trim(),
                        etUserName.getText().toString().trim(), avatarId);
            }
        } else
            ho.showAlert(this, getResources().getString(R.string.empty_fields));
    }
}
