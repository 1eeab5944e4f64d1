/*
 * Dropdown navigation menu shown over another screen, which names itself through the "activity"
 * intent extra. The stored avatar picks the icon on the report entry. The recent, report, zones
 * and map entries call cerrarActivity, which finishes this menu and the screens for that caller
 * through their static instance fields, usually after setting a Home flag such as openReportLayout
 * or openAlertsLayout. The report and zones entries open Tour instead when no token is stored.
 * While Home.tut_resumido is set, every handler except myZoneClick ignores input.
 */
package com.zalrerex.citycop.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.Tour;
import com.zalrerex.citycop.chat.ChatActivity;
import com.zalrerex.citycop.common_classes.Activity;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.home.ZonasActivity;
import com.zalrerex.citycop.zonas.Add_Zone;
import com.zalrerex.citycop.zonas.Home_zones;
import com.zalrerex.citycop.zonas.Info_Zone;

public class Dropdown extends Activity implements View.OnClickListener {

    LinearLayout boxLayout;
    SharedPreferences pref;
    TextView tvReport;
    Animation zoom_in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_out, 0);
        setContentView(R.layout.dropdown);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        boxLayout = (LinearLayout) findViewById(R.id.boxLayout);

        zoom_in = AnimationUtils.loadAnimation(this,R.anim.zoom_in);
        // The menu box zooms in as the activity opens.
        boxLayout.setAnimation(zoom_in);

        pref = getSharedPreferences("CityCop", MODE_PRIVATE);
        tvReport = (TextView) findViewById(R.id.tvReport);
         // get Avatar type in tvReport
        if (pref.getString("avatar_id", "").equals("6")) {
            tvReport.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.avatar3_dropdown, 0, 0);
        }else if (pref.getString("avatar_id", "").equals("1")) {
            tvReport.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.avatar6_dropdown, 0, 0);
        } else if (pref.getString("avatar_id", "").equals("2")) {
            tvReport.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.avatar5_dropdown, 0, 0);
        } else if (pref.getString("avatar_id", "").equals("3")) {
            tvReport.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.avatar4_dropdown, 0, 0);
        } else if (pref.getString("avatar_id", "").equals("4")) {
            tvReport.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.avatar1_dropdown, 0, 0);
        } else {
            // Avatar ids map to dropdown icons the same way Drawer maps them to thumbnails, and
            // anything else gets avatar2_dropdown.
            tvReport.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.avatar2_dropdown, 0, 0);
        }

        // When Home.clic_zone is set, Home's floating zone view is hidden while the menu is shown.
        if (Home.clic_zone) {
            Home.viewFlotanteZona.setVisibility(View.GONE);
        }

    }

    /**
     * Closing here calls Home.showAnim, whereas the other close paths call Home.showView.
     */
    public void cancelClick(View v) {
        if(!Home.tut_resumido) {
            finish();
            Home.showAnim();
            overridePendingTransition(0, R.anim.fade_in);
        }
    }

    /**
     * Matches the "activity" extra against fixed names and finishes the screens recorded for that
     * caller, then this menu. When Home.drawerClass is false the recent-activity screen is
     * finished first whatever the caller. An unlisted name finishes nothing, so the menu stays
     * open.
     */
    private void cerrarActivity() {
        String activity = getIntent()
                .getStringExtra("activity");
        if (Home.drawerClass == false)
            Home_Recent_Activity.recent.finish();

        if(activity.equals("home")) {
            // From home, only an open first zone step is finished.
            if(Home.fragment instanceof Add_Zone)
                Add_Zone.finishZone();
            finish();
        }else if(activity.equals("home_recent")) {
            Home_Recent_Activity.recent.finish();
            finish();
        }else if(activity.equals("home_zones")) {
            Home_zones.zones.finish();
            finish();
        }else if(activity.equals("chat")){
            ChatActivity.chat.finish();
            finish();
        }else if(activity.equals("info_zone")){
            // The chat screen is finished only if one exists; the zone info and zones screens are
            // finished in any case.
            if(ChatActivity.chat!=null)
                ChatActivity.chat.finish();
            Info_Zone.Info_zone.finish();
            Home_zones.zones.finish();
            finish();
        }else if(activity.equals("notification")){
            Notifications.notification.finish();
            finish();
        }else if(activity.equals("profile")){
            Profile.profile.finish();
            finish();
        }else if(activity.equals("about")){
            About_City_Cop.about.finish();
            finish();
        }else if(activity.equals("contactos")){
            Contactos.contactos.finish();
            finish();
        }else if(activity.equals("edit_profile")){
            Profile.profile.finish();
            Edit_Profile.edit_profile.finish();
            finish();
        }else if(activity.equals("change_avatar")){
            // Deeper profile screens finish the whole chain back to Profile: edit_profile finishes
            // two screens, change_avatar and change_pwd three.
            Profile.profile.finish();
            Edit_Profile.edit_profile.finish();
            Change_Avatar.change_avatar.finish();
            finish();
        }else if(activity.equals("change_pwd")){
            Profile.profile.finish();
            Edit_Profile.edit_profile.finish();
            ChangePassword.change_pwd.finish();
            finish();
        }else if(activity.equals("open_report")){
            ReportFragment.reportFragment.finish();
            finish();
        }else if(activity.equals("zonasActivity")){
            ZonasActivity.zonasActivity.finish();
            Home_zones.zones.finish();
            finish();
        }else if(activity.equals("comment")){
            Comments.commentAct.finish();
            // From comments, the recent_activity extra finishes the recent list; otherwise, unless
            // Home.openReportLayout is set, the report detail and marker flags are cleared. The
            // profile extra also finishes Profile.
            if(getIntent().getBooleanExtra("recent_activity", false))
                Home_Recent_Activity.recent.finish();
            else if(!Home.openReportLayout){
                ReportDetail.reportDetailOpen =false;
                Home.markerOpen = false;
            }

            if(getIntent().getBooleanExtra("profile", false))
                Profile.profile.finish();
            finish();
        }else if(activity.equals("filter")){
            Filter.filter.finish();
            finish();
            // For filter, the recent list is finished after this menu's finish call.
            if(getIntent().getBooleanExtra("recent_activity", false))
                Home_Recent_Activity.recent.finish();
        }
    }

    public void myZoneClick(View v){
        // An empty stored token means no session, so the tour opens instead of the zones.
        if (pref.getString("token", "").equals("") ) {
            startActivity((new Intent(this, Tour.class)));
        }else{
            if(getIntent().hasExtra("activity")) {
                // The alerts flag is set before the screens are finished.
                Home.openAlertsLayout = true;
                cerrarActivity();
            }
        }
    }

    public void onRecentClick(View v) {
    	if(getIntent().hasExtra("activity") && !Home.tut_resumido) {
            cerrarActivity();
            // CLEAR_TOP reuses an existing recent-activity instance in the task rather than
            // stacking another.
            startActivity(new Intent(this, Home_Recent_Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }
    
    public void onReportClick(View v) {
    	if(!Home.tut_resumido){
            if (pref.getString("token", "").equals("") ) {
                startActivity((new Intent(this, Tour.class)));
            }else{
                if(getIntent().hasExtra("activity")){
                    // Same token check as myZoneClick, but this path is also blocked while
                    // tut_resumido is set.
                    Home.openReportLayout = true;
                    cerrarActivity();
                }
            }
    	}
    }

    public void onMapClick(View v) {
        // Without the "activity" extra nothing happens, as for the recent entry.
        if(getIntent().hasExtra("activity") && !Home.tut_resumido) {
            cerrarActivity();
            // Home is switched to its map tab: map shown, recent and zone views hidden, and the
            // zone tab icon set to chat or my-zones according to Home.clic_zone.
            Home.map_View.setVisibility(View.VISIBLE);
            Home.recentAct_View.setVisibility(View.GONE);
            Home.zones_View.setVisibility(View.GONE);
            if (Home.clic_zone) {
                Home.icon_tab_z.setImageResource(R.drawable.icon_chat);
            }else{
                Home.icon_tab_z.setImageResource(R.drawable.icon_myzones);
            }
            Home.showView();
        }
    }

    @Override
    public void onClick(View v) {
        if(Home.tut_resumido)
            return;
        switch (v.getId()) {
            case R.id.tvCancel:
                // Cancel fades out and shows Home's view, like onBackPressed.
                finish();
                overridePendingTransition(0, R.anim.fade_in);
                Home.showView();
                break;

            default:
                break;
        }
    }

    /**
     * Tapping outside the box always finishes. When the caller is open_report, the fade and
     * Home.showView are skipped; a missing extra makes the comparison throw, which is caught and
     * printed after finish has already run.
     */
    public void onParentClick(View v){
        if(Home.tut_resumido)
            return;
        finish();
        try {
            if (!getIntent().getStringExtra("activity").equals("open_report")) {
                overridePendingTransition(0, R.anim.fade_in);
                Home.showView();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if(Home.tut_resumido)
            return;
        // super.onBackPressed already finishes the activity; the explicit finish, fade and
        // showView follow it.
        super.onBackPressed();
        finish();
        overridePendingTransition(0, R.anim.fade_in);
        Home.showView();
    }
}
