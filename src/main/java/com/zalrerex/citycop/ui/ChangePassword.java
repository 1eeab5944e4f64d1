/*
 * Lets a signed-in user change their password. It reads the old, new and confirmation fields and,
 * after local checks, passes the new and old values to the shared UserAPICalls object. onCreate
 * points that shared object at this activity and the "CityCop" preferences, hides Intercom in-app
 * messages and builds the bars. saveChangesClick relies on all of that being set.
 */
package com.zalrerex.citycop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.UserAPICalls;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.HelperOperation;

import io.intercom.android.sdk.Intercom;

public class ChangePassword extends Activity {
    EditText etOldPwd,etNewPwd,etCnfPwd;
    public static Activity change_pwd;

    HelperOperation ho;
    ConnectionDetector conDec;
    SharedPreferences pref;
    UserAPICalls userAPICalls;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        // The same preferences file other screens open as "CityCop".
        pref = this
                .getSharedPreferences("CityCop", Context.MODE_PRIVATE);
        // In-app messages are turned off for this screen; nothing in this class turns them back
        // on.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
        change_pwd= this;
        ho = HelperOperation.getHelperOperation();
        ho.setUpActionBar(this, 1);
        ho.setBlueBar(this, R.string.pwd, R.drawable.t_edit_profile_icon, (ViewGroup) findViewById(R.id.container));
        conDec=ConnectionDetector.getInstance(this.getApplicationContext());
        etOldPwd= (EditText) findViewById(R.id.etOldPwd);
        etNewPwd= (EditText) findViewById(R.id.etNewPwd);
        etCnfPwd= (EditText) findViewById(R.id.etCnfPwd);
        userAPICalls =  UserAPICalls.getUserAPICalls();
        userAPICalls.setPref(pref);
        userAPICalls.setParentActivity(this);
    }

    public void clickActionBar(View v) {
        ho.clickActionBar(this.getSharedPreferences("CityCop",
                Context.MODE_PRIVATE), this, v.getId(), "change_pwd");
    }

    /**
     * Stops at the first failed check, each with its own alert: no connection, then any field
     * blank after trimming, then new and confirmation differing. Values are trimmed before
     * comparing and sending, so "abc " and "abc" count as matching and "abc" is sent.
     */
    public void saveChangesClick(View v){

        if(!conDec.isConnectingToInternet()){
            ho.showAlert(this, getResources().getString(R.string.no_connection));
        }else{
            if(etOldPwd.getText().toString().trim().equals("")|| etNewPwd.getText().toString().trim().equals("") ||etCnfPwd.getText().toString().trim().equals("")) {
                ho.showAlert(this, getResources().getString(R.string.empty_fields));
            }else{
                if(!etNewPwd.getText().toString().trim().equals(etCnfPwd.getText().toString().trim())){
                    ho.showAlert(this,getResources().getString(R.string.chng_pwd_mismatch));
                }else{
                    // The new password is the first argument and the old one the second.
                    userAPICalls.changePassword(etNewPwd.getText().toString().trim(),etOldPwd.getText().toString().trim());
                }
            }
        }
    }

    // Handles Cancel(X) click of Change_Password page
    public void cancelClick(View v){
        this.finish();
    }


}
