/*
 * Runs the app's start screen: it resets and seeds settings in the "CityCop" preferences, checks
 * the network and the location permission, then calls continuar. continuar registers the device
 * with the back end and schedules navigation for 4.5 seconds later. onRequestPermissionsResult
 * re-enters the flow by calling continuar after the location prompt. The delayed step reads
 * requiredBuild, mantenimiento, token and coachmark_class from the same preferences. It then
 * either shows a blocking alert or opens Tour or Home. Without a connection only a toast is shown
 * and no navigation is scheduled.
 */
package com.zalrerex.citycop;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalrerex.citycop.backEndCommunication.ReportsAPICalls;
import com.zalrerex.citycop.backEndCommunication.UserAPICalls;
import com.zalrerex.citycop.common_classes.Activity;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.Constants;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

/**
 * Pantalla de inicio: inicializa preferencias y servicios, y abre el tour o el mapa.
 */
public class Splash extends Activity {
	/**
	 * Request code handed to the Play services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String TAG ="SPLASH";
    /**
     * Opened in onCreate and handed to the API helpers through setPref, so they work on the same
     * store that the delayed navigation reads.
     */
    SharedPreferences pref;
    ConnectionDetector connectionDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash);

        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent(this.getResources().getString(R.string.ga_splash), null);


        pref = getSharedPreferences("CityCop", Context.MODE_PRIVATE);

        // request_number is reset to 0 on every launch, unlike the defaults below.
        pref.edit().putInt("request_number", 0).apply();

        // The has_init_default marker makes this block run only on the first launch, or after the
        // preferences are cleared, so values of days and category changed later are not
        // overwritten; days starts at -1 and category at 0.
        if (!pref.contains("has_init_default")) {
            pref.edit().putInt("has_init_default", 0).apply();
            pref.edit().putInt("days", -1).putInt("category", 0).apply();
        }

        connectionDetector = ConnectionDetector.getInstance(getApplicationContext());
        boolean isConnected = connectionDetector.isConnectingToInternet();
        // With no connection the splash only shows a toast and stays open: neither the permission
        // request nor continuar runs, so nothing navigates away.
        if (!isConnected) {
            Toast.makeText(this, this.getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }

        else {
            // Request code 2 ties this prompt to the matching case in onRequestPermissionsResult,
            // which calls continuar; when the permission is already held, continuar runs at once
            // instead.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        2);
            } else {
                continuar();
            }
        }

        Log.d("Activity", "Se llamo a la activity Splash");
        // Crash reporting is set up only after continuar's synchronous work, if it ran, has
        // already finished.
        CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
        Fabric.with(this, new Crashlytics.Builder().core(core).build());
    }

    private void continuar() {
        // Hides Intercom's launcher and in-app messages while the splash is visible.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);

        // Runs before the steps below that read device_android_id from pref.
        HelperOperation.setAndroidDeviceID(pref, this);

        // The 4.5 s navigation below is scheduled even when this returns false, so unless the
        // check closed the splash, startup continues without consult_init or device registration.
        if (checkPlayServices()) {
            UserAPICalls userAPICalls = UserAPICalls.getUserAPICalls();
            userAPICalls.setPref(pref);
            userAPICalls.consult_init();

            // A stored reg_id skips the asynchronous Firebase token fetch; otherwise the token is
            // saved first and the device is created only inside the success callback, so in both
            // branches createUserDeviceOnStart runs after reg_id exists.
            if (!pref.contains("reg_id")) {
                // The listener is bound to this activity, so it is dropped if the splash stops
                // before the token arrives.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                String newToken = instanceIdResult.getToken();
                                pref.edit().putString("reg_id", newToken).apply();
                                Log.e(TAG, " (regId set = " + pref.contains("reg_id") + ")");
                                Log.e(TAG, " (DEVICE ANDROID ID = " + pref.getString("device_android_id", "") + ")");

                                UserAPICalls userAPICalls = UserAPICalls.getUserAPICalls();
                                userAPICalls.setPref(pref);
                                userAPICalls.createUserDeviceOnStart();
                            }
                        });
            }

            else {
                Log.e(TAG, " (regId set = " + pref.contains("reg_id") + ")");
                Log.e(TAG, " (DEVICE ANDROID ID = " + pref.getString("device_android_id", "") + ")");

                userAPICalls.createUserDeviceOnStart();
            }
        }

        // new Handler() binds to the calling thread's looper, here the UI thread, so the runnable
        // runs on the UI thread 4.5 s after continuar.
        new Handler().postDelayed(new Runnable() {

            // Using handler with postDelayed called runnable run method

            @Override
            public void run() {
                // Once the user has left the splash, or it closed or was recreated, start-up stops here.
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                // With requiredBuild 12 and Constants.getBuild() returning 10, 12 > 10 shows the
                // update alert and the splash never moves on; a missing key reads as 0.
                if (pref.getInt("requiredBuild", 0) > Constants.getBuild()) {
                    showAlertUpdate();
                }

                else {
                    // Maintenance is checked only when no update is required: mantenimiento equal
                    // to 1 shows the blocking alert, and any other value continues start-up.
                    if (pref.getInt("mantenimiento", 0) == 1) {
                        showAlertMantenimiento();
                    }

                    else {
                        // Gets the shared reports helper and gives it the preferences and this
                        // activity before initialising its parameters.
                        ReportsAPICalls reportsAPICalls = ReportsAPICalls.getReportsAPICalls();
                        reportsAPICalls.setPref(pref);
                        reportsAPICalls.setParentActivity(Splash.this);
                        reportsAPICalls.initParameters();

                        // Intercom and Mixpanel both identify the user by the stored device ID,
                        // with an empty string when the key is missing.
                        Registration registration = Registration.create()
                                .withUserId(pref.getString("device_android_id", ""));
                        Intercom.client().registerIdentifiedUser(registration);

                        MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(getApplicationContext(),
                                getResources().getString(R.string.mixpanel_token));
                        mixpanelAPI.identify(pref.getString("device_android_id", ""));

                        // A stored token means an earlier sign-in, so Home may show the share
                        // and review prompts that user_parameter asks for.
                        if (pref.contains("token")) {
                            Home.primerVez = true;

                            UserAPICalls userAPICalls = UserAPICalls.getUserAPICalls();
                            userAPICalls.setPref(pref);
                            userAPICalls.setParentActivity(Splash.this);
                            userAPICalls.userParameters();
                        }

                        // Started on every start-up that gets this far, whichever screen opens
                        // next.
                        Intent LocationService = new Intent(getApplicationContext(), LocationUpdateService.class);
                        startService(LocationService);

                        // coachmark_class picks the destination: false or missing opens the tour,
                        // and true opens Home with CLEAR_TOP. kml_base is removed from pref in
                        // both cases before leaving.
                        boolean alreadySignIn = pref.getBoolean("coachmark_class", false);
                        pref.edit().remove("kml_base").apply();
                        if (!alreadySignIn) {
                            startActivity(new Intent(Splash.this, Tour.class));
                            finish();
                        }

                        else {
                            FirebaseAnalytics mFirebaseAnalytics;
                            mFirebaseAnalytics = FirebaseAnalytics.getInstance(Splash.this);
                            mFirebaseAnalytics.logEvent(Splash.this.getResources().getString(R.string.ga_login_data), null);

                            startActivity(new Intent(Splash.this, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }

                        // These events are still logged after finish(), because finish only
                        // schedules the activity's teardown and this method keeps running.
                        AppEventsLogger logger = AppEventsLogger.newLogger(Splash.this);
                        logger.logEvent(Splash.this.getResources().getString(R.string.initCityCop));

                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getBaseContext());
                        firebaseAnalytics.logEvent(Splash.this.getResources().getString(R.string.initCityCop), null);

                        MixpanelAPI mixpanel = MixpanelAPI.getInstance(Splash.this, Splash.this.getResources().getString(R.string.mixpanel_token));
                        mixpanel.track(Splash.this.getResources().getString(R.string.initCityCop));
                    }
                }
            }
        }, 4500);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // On a grant this case opens Home, and on a denial it backs out of the screen.
            case 1:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    FirebaseAnalytics mFirebaseAnalytics;
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent(this.getResources().getString(R.string.ga_login_data), null);

                    startActivity(new Intent(this, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }

                else {
                    onBackPressed();
                }

                return;
            }

            // Code 2 is the location request made in onCreate; start-up continues whether location
            // was granted or denied, since both branches call continuar.
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    continuar();
                }

                else {
                    continuar();
                }

                break;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Returns true only when Play services report SUCCESS. A problem the user can fix shows
     * Google's error dialog, and any other failure closes the splash; both cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

    /**
     * Builds a dialog with only an OK button; activityClose is final so the click listener can
     * read it, and when it is true OK also closes the splash.
     */
    public void showMessageAlert(String title, String mensaje, boolean cancelable, final boolean activityClose){

        AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);

        builder.setCancelable(cancelable);
        builder.setTitle(title);
        builder.setMessage(mensaje);
        builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
                if(activityClose)
                    finish();
            }
        });

        builder.show();

    }

    /**
     * Muestra el alerta de actualizacion requerida
     */
    private void showAlertUpdate(){
        // Not cancelable, so back presses and outside taps cannot dismiss it; only the update
        // button acts.
        AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);

        builder.setCancelable(false);
        builder.setTitle("CityCop");
        builder.setMessage(getApplicationContext().getResources().getString(R.string.updateAvailable));
        builder.setPositiveButton(getApplicationContext().getResources().getString(R.string.update_Btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Intent intent = null;
                try {
                    // Tries the store app's page first; if launching it throws, the same intent is
                    // pointed at the store's web page instead.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalrerex.citycop"));
                    startActivity(intent);
                } catch (Exception e) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zalrerex.citycop"));
                    startActivity(intent);
                }
            }
        });

        builder.show();
    }

    /**
     * Muestra el alerta de mantenimiento
     */
    private void showAlertMantenimiento(){
        // Not cancelable; OK only closes the dialog, leaving the user on the splash with no
        // further navigation.
        AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);

        builder.setCancelable(false);
        builder.setTitle("CityCop");
        builder.setMessage(getApplicationContext().getResources().getString(R.string.SERVICE_DOWN));
        builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with deactivateApp in onPause so the Facebook SDK sees when this screen enters
        // and leaves the foreground.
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

    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
