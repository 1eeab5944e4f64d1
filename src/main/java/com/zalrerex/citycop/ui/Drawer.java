/*
 * Side menu that slides in over Home, showing the stored username and avatar from the "CityCop"
 * preferences and routing each menu entry by its view tag. notiClick first closes any report
 * detail or zone-adding screen that Home's static fields mark as open, passes this activity to the
 * helper's cerrarActivity, then opens a screen, shares, or logs out. When preferences hold
 * "isGoogle", onCreate builds a Google API client that onStart connects and onStop disconnects,
 * and logout signs out of Google before the backend logout. Back and cancel both close through
 * finishActivity, which also updates Home.
 */
package com.zalrerex.citycop.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.UserAPICalls;
import com.zalrerex.citycop.common_classes.Activity;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.zonas.Add_Zone;
import com.zalrerex.citycop.zonas.Add_Zone_II;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Drawer extends Activity implements View.OnClickListener {

    ImageView ivThumb;
    TextView tvName,tvVersion;
    SharedPreferences pref;
    ConnectionDetector conDec;
    HelperOperation ho;
    private GoogleApiClient mGoogleApiClient;
    UserAPICalls userAPICalls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        // The slide-in enter animation pairs with the slide_right_out exit in finishActivity.
        overridePendingTransition(R.anim.slide_right_in, 0);
        setContentView(R.layout.drawer);
        // Portrait is forced only below Android O (API 26); on O and later the orientation
        // declared elsewhere applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //get values
        ivThumb = (ImageView) findViewById(R.id.ivThumb);
        tvName = (TextView) findViewById(R.id.tvName);
        tvVersion = (TextView) findViewById(R.id.version);

        // The version label is the resource text followed by a fixed suffix.
        String version = getResources().getString(R.string.version);
        version += " 2.7.2";
        tvVersion.setText(version);

        // initialize shared preferences
        pref = getSharedPreferences("CityCop", MODE_PRIVATE);

        // The connection detector is only consulted by the logout entry in notiClick.
        conDec = ConnectionDetector.getInstance(getApplicationContext());

        // get name in name field
        tvName.setText(pref.getString("username", ""));

        // get Avatar type in ivThumb
        if (pref.getString("avatar_id", "").equals("6")) {
            ivThumb.setImageResource(R.drawable.avatar3_s);
        }else if (pref.getString("avatar_id", "").equals("1")) {
            ivThumb.setImageResource(R.drawable.avatar6_s);
        } else if (pref.getString("avatar_id", "").equals("2")) {
            ivThumb.setImageResource(R.drawable.avatar5_s);
        } else if (pref.getString("avatar_id", "").equals("3")) {
            ivThumb.setImageResource(R.drawable.avatar4_s);
        } else if (pref.getString("avatar_id", "").equals("4")) {
            ivThumb.setImageResource(R.drawable.avatar1_s);
        } else {
            // Values "6", "1", "2", "3" and "4" each map to one small avatar; any other value, or
            // a missing key, gets avatar2_s.
            ivThumb.setImageResource(R.drawable.avatar2_s);
        }

        ho = HelperOperation.getHelperOperation();
        // initialize Google sign-in
        if (pref.contains("isGoogle")) {
            // The Google client exists only when "isGoogle" was present here, and onStart and
            // signOut are reached only under that same key check.
            initizalizeGoogle();
        }

        // The shared UserAPICalls singleton is pointed at these preferences and at this activity
        // as parent, which the logout call in notiClick then uses.
        userAPICalls = UserAPICalls.getUserAPICalls();
        userAPICalls.setPref(pref);
        userAPICalls.setParentActivity(this);

    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    public void cancelClick(View v) {
        finishActivity();
    }

    /**
     * Shared close path for back and cancel: it finishes, clears Home.drawerOpen, shows Home's
     * view again and plays the slide-out animation.
     */
    private void finishActivity() {
        finish();
        Home.drawerOpen = false;
        Home.showView();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Menu entries share this handler and are told apart by their view tag, so a new entry needs a
     * tag and a branch below.
     */
    public void notiClick(View v) {
        Home.chatActivityOpen = false;
        // An open marker detail takes priority; the zone screens are only checked when no marker
        // is open.
        if (Home.markerOpen) {
            ReportDetail.finishFragment();
        } else if(Home.fragment != null){
            if (Home.fragment instanceof Add_Zone) {
                Add_Zone.finishZone();
            } else if (Home.fragment instanceof Add_Zone_II) {
                // From the second zone step both zone screens are finished, the first step before
                // the second.
                Add_Zone.finishZone();
                Add_Zone_II.finishZone();
            }
        }

        ho.cerrarActivity(this);
        // Tags "1", "3", "4" and "6" open a screen and finish the drawer; "5" (help page) and "7"
        // (share chooser) launch an outside intent and keep the drawer; "8" logs out. Other tags
        // only run the closing steps above.
        if (v.getTag().toString().equals("1")) {
            startActivity(new Intent(this, Notifications.class));
            finish();
        } else if (v.getTag().toString().equals("3")) {
            startActivity(new Intent(this, Profile.class));
            finish();
        } else if (v.getTag().toString().equals("4")) {
            startActivity(new Intent(this, Contactos.class));
            finish();
        } else if (v.getTag().toString().equals("5")) {
            // Help, about, share and logout each log an analytics event named by a string
            // resource, with no parameters.
            FirebaseAnalytics.getInstance(this).logEvent(getResources().getString(R.string.ga_menu_help), null);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.app.example")));
        } else if (v.getTag().toString().equals("6")) {
            FirebaseAnalytics.getInstance(this).logEvent(getResources().getString(R.string.ga_menu_about), null);
            startActivity(new Intent(this, About_City_Cop.class));
            finish();
        } else if (v.getTag().toString().equals("7")) {
            FirebaseAnalytics.getInstance(this).logEvent(getResources().getString(R.string.ga_menu_share), null);
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_download));
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } else if (v.getTag().toString().equals("8")) {
            if (!conDec.isConnectingToInternet()) {
                // Offline, a cancelable alert is shown with activityClose false, so the drawer
                // stays open and no logout happens.
                showMessageAlert("",
                        getResources().getString(R.string.no_connection), true, false);
            } else {
                FirebaseAnalytics.getInstance(this).logEvent(getResources().getString(R.string.ga_logout), null);
                // Google sign-out runs before the backend logout and removes "isGoogle", so
                // onStart no longer connects the Google client.
                if (pref.contains("isGoogle")) {
                    signOut();
                }
                userAPICalls.logout();
            }
        }
        // The flag is cleared for every tag, but unlike finishActivity this path does not call
        // Home.showView.
        Home.drawerOpen = false;
    }

    /**
     * The client is only built here, requesting the email scope; connecting is left to onStart.
     */
    private void initizalizeGoogle() {
        Log.d("Google", "initizalizeGoogle");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
    }

    /**
     * The sign-out result is not awaited, and the key is removed with apply, which writes
     * asynchronously.
     */
    private void signOut() {
        Log.d("Google", "signOut");
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        pref.edit().remove("isGoogle").apply();
    }

    @Override
    public void onClick(View v) {
        // Only tvCancel is handled, and it uses a plain finish without finishActivity's Home
        // updates or exit animation.
        switch (v.getId()) {
        case R.id.tvCancel:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * activityClose decides whether pressing the positive button also finishes this activity;
     * cancelable controls dismissal by back or outside touch.
     */
    public void showMessageAlert(String title, String message,
            boolean cancelable, final boolean activityClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(cancelable);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.okay),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if(activityClose)
                            finish();
                    }
                });
        builder.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects on every start while the key is present, relying on the client that onCreate
        // built under the same check.
        if (pref.contains("isGoogle"))
            mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers sessions where no Google client was built.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

}
