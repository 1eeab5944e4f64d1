package com.zalrerex.citycop.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zalrerex.citycop.R;

/**
 * Shows the terms and conditions text, opened from About_City_Cop and the sign-up screens.
 */
public class TermsAndConditions extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions);
    }

    // Handles Cancel(X) click of TermsAndConditions page
    public void cancelClick(View v) {
        this.finish();
    }
}
