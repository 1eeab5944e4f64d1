/*
 * Offers two ways to invite people: phone contacts and Facebook app invites. contactPhone opens
 * Contact_List only once READ_CONTACTS is granted; when it is missing, it requests the permission
 * with code 1. onRequestPermissionsResult then opens the same list if the first result is a grant.
 * The activity stores itself in the static contactos field and in Home.act_chat, and it reports
 * resume and pause to the Facebook AppEventsLogger.
 */
package com.zalrerex.citycop.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Contactos extends Activity {

    /**
     * Static handle set in onCreate, so that other code can reach the current instance.
     */
    public static Activity contactos;

    HelperOperation ho;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactos = this;
        setContentView(R.layout.contactos);

        Home.act_chat = this;

        ho = new HelperOperation();

        ho.setUpActionBar(this, 1);

        ho.setBlueBar(this, R.string.my_contacts , R.drawable.d_my_contacts,
                (ViewGroup) findViewById(R.id.container));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result array, which the platform delivers when a request is
                // interrupted, is handled the same way as a denial: nothing opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, Contact_List.class);
                    startActivity(intent);
                    }
                return;
            }
        }
    }

    public void cancelClick(View v) {
        finish();
    }

    /**
     * Forwards the tapped view's id, the tag "contactos" and the app's private preferences to
     * HelperOperation.clickActionBar, which does the navigation.
     */
    public void clickActionBar(View v){

        SharedPreferences settings = getSharedPreferences("CityCop", MODE_PRIVATE);

        ho.clickActionBar(settings, this, v.getId(), "contactos");
    }

    public void contactPhone(View v){

        // The analytics event is logged only when the permission is already granted; the path
        // through the permission dialog opens the list without logging it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        } else {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.logEvent(getResources().getString(R.string.ga_send_invitation_phone_contact), null);

            Intent intent = new Intent(this, Contact_List.class);
            startActivity(intent);
        }
    }

    public void contactFacebook(View v){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent(getResources().getString(R.string.ga_send_invitation_fb_contact), null);

        String appLinkUrl = null;
        String previewImageUrl = null;
        appLinkUrl =    getResources().getString(R.string.fb_invitation_url);
        previewImageUrl = getResources().getString(R.string.fb_invitation_image_url);

        // When the invite dialog cannot be shown, nothing else happens, although the analytics
        // event above has already been logged.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(appLinkUrl).setPreviewImageUrl(previewImageUrl).build();
            AppInviteDialog.show(this, content);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with deactivateApp in onPause, so the SDK sees each foreground period of this
        // screen.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppEventsLogger.deactivateApp(this);
    }

}
