/*
 * Welcome screen where each of three buttons stores a user type of 1, 2 or 3 in Home.type_user and
 * then calls irCrearZona. That method logs the same continue event to Facebook, Firebase and
 * Mixpanel, sends the type through the shared UserAPICalls, sets Home.tut_resumido and closes the
 * screen. Home.pref must already be set, since onCreate passes it to UserAPICalls.
 */
package com.zalrerex.citycop.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.UserAPICalls;
import com.zalrerex.citycop.home.Home;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class Prev_tutorial  extends Activity{
    UserAPICalls userAPICalls;

    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.welcome);

        userAPICalls = UserAPICalls.getUserAPICalls();
        userAPICalls.setPref(Home.pref);
        userAPICalls.setParentActivity(this);


    }

    public void irUno(View view){
        Home.type_user=1;
        irCrearZona();
    }
    public void irDos(View view){

        Home.type_user=2;

        irCrearZona();

    }

    public void irTres(View view){
        Home.type_user=3;

        irCrearZona();
    }

    public void irCrearZona(){

        //Registro de eventos de analítica
        AppEventsLogger.newLogger(this).logEvent(getResources().getString(R.string.registrationWelcomeContinue));
        FirebaseAnalytics.getInstance(this.getBaseContext()).logEvent(getResources().getString(R.string.registrationWelcomeContinue), null);
        MixpanelAPI.getInstance(this, getResources().getString(R.string.mixpanel_token)).track(getResources().getString(R.string.registrationWelcomeContinue));

        // Reads the value the button handler just stored, so irCrearZona must only run after
        // Home.type_user is set.
        userAPICalls.setUserType(Home.type_user);
        Home.tut_resumido=true;
        // Closes this screen and returns to the activity that started it; nothing new is launched
        // here.
        finish();
    }

}
