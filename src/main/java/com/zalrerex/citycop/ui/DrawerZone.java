/*
 * Zone options menu that slides in from the right. Its two entries, told apart by view tag, each
 * show a short toast and then close the menu; back and cancel close it as well.
 */
package com.zalrerex.citycop.ui;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.common_classes.Activity;

public class DrawerZone extends Activity implements View.OnClickListener {

    /**
     * The preferences are loaded in onCreate but not read anywhere else in this class.
     */
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_right_in, 0);
        setContentView(R.layout.menu_zones_tap);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // initialize shared preferences
        pref = getSharedPreferences("CityCop", MODE_PRIVATE);
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    public void cancelClick(View v) {
        finishActivity();
    }

    /**
     * Unlike Drawer's version, this only finishes, with no Home updates or exit animation.
     */
    private void finishActivity() {
        finish();

    }
    public void zoneTap(View v) {
        // Tag "1" and tag "2" each toast and finish; any other tag does nothing.
        if (v.getTag().toString().equals("1")) {
            Toast.makeText(DrawerZone.this, "click en mute", Toast.LENGTH_SHORT).show();
            finish();
        } else if (v.getTag().toString().equals("2")) {
            Toast.makeText(DrawerZone.this, "click en dejar zona", Toast.LENGTH_SHORT).show();
            finish();

        }
    }

    @Override
    public void onClick(View v) {
        // Only tvCancel is handled; other ids are ignored.
        switch (v.getId()) {
            case R.id.tvCancel:
                finish();
                break;

            default:
                break;
        }
    }

}
