package com.zalrerex.citycop.application;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import io.intercom.android.sdk.Intercom;

/**
 * Starts the SDKs the screens use before any of them opens, and counts the resumed activities so
 * that MyFcmListenerService can tell whether the app is on screen.
 */
public class Application extends android.app.Application {
    private static final String INTERCOM_API_KEY = "android_sdk-citycop";
    private static final String INTERCOM_APP_ID = "citycop";

    private static int activitiesResumed = 0;

    public static boolean isActivityVisible() {
        return activitiesResumed > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Splash logs app events before any screen calls sdkInitialize.
        FacebookSdk.sdkInitialize(getApplicationContext());
        Intercom.initialize(this, INTERCOM_API_KEY, INTERCOM_APP_ID);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                activitiesResumed++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activitiesResumed--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
