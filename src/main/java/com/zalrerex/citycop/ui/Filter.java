/*
 * A filter screen for the report list with three single-choice rows: a time window, a category and
 * a type, plus a fixed-points checkbox. onCreate reads the saved choices from the "CityCop"
 * preferences, and FetchData highlights the matching segments. Taps reach onFilterClick, which
 * reads a numeric view tag, updates the matching field and restyles that row. Nothing reaches
 * preferences until onSaveClick writes all three ints and reloads either the recent-activity list
 * or the Home reports. Cancel and Back discard the choices, but the checkbox writes its own
 * preference on each tap.
 */
package com.zalrerex.citycop.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrerex.citycop.GPSTracker;
import com.zalrerex.citycop.R;
import com.zalrerex.citycop.common_classes.Activity;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;

public class Filter extends Activity implements View.OnClickListener {

    /**
     * Current choices, persisted only by onSaveClick. days is 2, 7, 15, 30 or -1 (the widest
     * window, the moreDays segment); category and type are 0, 1 or 2, where 0 is the "all" segment
     * of their row. These initial values never reach the screen, because FetchData overwrites them
     * from preferences in onCreate with fallbacks 0, 0 and -1.
     */
    int days =7,category=0,type=1,boxCheck=0;
    HelperOperation ho;
    /**
     * Set to the newest instance in onCreate so other classes can reach this screen statically;
     * nothing in this class resets it.
     */
    public static Activity filter;
    /**
     * Bold marks the selected segment of a row and normal the others; both are loaded in onCreate
     * before FetchData applies them.
     */
    Typeface bold,normal;
    /**
     * Segment views for the time row (hour48, day7, day15, day30, moreDays), the category row
     * (crime, notice, all) and the type row (community, official, allbotom); tvPF is the
     * fixed-points checkbox.
     */
    TextView moreDays,day15,day30,hour48,day7,
            crime,notice,all,community,
            official,allbotom,tvPF;
    GPSTracker gpsTracker = null;
    SharedPreferences pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides this screen in from the left; every close path uses slide_left_out to match.
        overridePendingTransition(R.anim.slide_left_in, 0);
        setContentView(R.layout.filter);
        // Portrait is locked only below API 26 (Android O); on newer versions the requested
        // orientation is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ho = new HelperOperation();
        ho.setUpActionBar(this, 2);
        ho.setBlueBar(this, R.string.home_filter, R.drawable.filter_icon, (ViewGroup) findViewById(R.id.container));
        filter=this;
        gpsTracker = new GPSTracker(this);
        // Must be opened before FetchData, which reads it, and before any checkbox tap, whose
        // listener writes to it.
        pref = getSharedPreferences("CityCop", MODE_PRIVATE);
        // Init binds the views and must run before FetchData, which styles every one of them.
        Init();
        bold = Typeface.createFromAsset(getAssets(),"fonts/mueso_bold.otf");
        normal = Typeface.createFromAsset(getAssets(),"fonts/mueso_small.otf");

        // Restores the saved choices into the fields and highlights one segment per row.
        FetchData();
    }

    /**
     * Binds all segment views and wires the fixed-points checkbox. That checkbox does not wait for
     * Save. Each tap flips the static Home.verPuntosFijos flag, persists it under
     * "ver_puntos_fijos" and swaps the icon, so Cancel or Back do not undo it.
     */
    private void Init() {
        moreDays = findViewById(R.id.days_more);
        day15 = findViewById(R.id.days_15);
        day30 = findViewById(R.id.days_30);
        hour48 = findViewById(R.id.hour_48);
        day7 = findViewById(R.id.days_7);
        crime = findViewById(R.id.crimeText);
        notice = findViewById(R.id.noticesText);
        all = findViewById(R.id.allText);
        community = findViewById(R.id.communityText);
        official = findViewById(R.id.officialText);
        allbotom = findViewById(R.id.allBotomText);
        tvPF = findViewById(R.id.tvPF);
        // The initial icon follows the in-memory Home flag, not the stored preference.
        if (Home.verPuntosFijos) {
            tvPF.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
        } else {
            tvPF.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox, 0, 0, 0);
        }
        tvPF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Home.verPuntosFijos) {
                    Home.verPuntosFijos = false;
                    pref.edit().putBoolean("ver_puntos_fijos", false).apply();
                    tvPF.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox, 0, 0, 0);
                } else {
                    Home.verPuntosFijos = true;
                    pref.edit().putBoolean("ver_puntos_fijos", true).apply();
                    tvPF.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
                }
            }
        });
    }

    /**
     * Opens Dropdown with "activity" set to "filter" and passes on this screen's own
     * "recent_activity" extra, which defaults to false when absent. CLEAR_TOP reuses an existing
     * Dropdown in the task instead of stacking another copy.
     */
    public void dropdownClick(View v) {
        Intent i = new Intent(this, Dropdown.class).putExtra("activity","filter").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("recent_activity", getIntent().getBooleanExtra("recent_activity",false));
        startActivity(i);
    }
    /**
     * Closes without writing days, category or type, so unsaved segment taps are lost.
     */
    public void cancelClick(View v) {
        finish();
        Home.showView();
        overridePendingTransition(0, R.anim.slide_left_out);
    }

    /**
     * Commits the three current choices and refreshes the list that is showing before closing.
     */
    public void onSaveClick(View v) {
        Home.showView();
        // apply() updates the in-memory preferences at once and writes to disk later, so reads of
        // these keys in this process already see the new values when the refresh below runs.
        pref.edit().putInt("days",days).putInt("category",category).putInt("type", type).apply();
        // Home.estoyRecent picks the target: the recent-activity singleton's refresh, otherwise
        // Home.load_reports.
        if (Home.estoyRecent) {
            Home_Recent_Activity.getInstance().refresh();
        } else {
            Home.load_reports();
        }

        finish();
    }

    /**
     * Loads category, type and days from preferences, with fallbacks 0, 0 and -1, so a first run
     * shows "all" for category and type and the widest time window. It then styles each row to
     * match. Example: saved days 15, type 2 and no category give day15, official and all
     * highlighted.
     */
    void FetchData() {
        category = pref.getInt("category", 0);
        type = pref.getInt("type", 0);
        days = pref.getInt("days", -1);

        // Each branch highlights one segment: its "_h" background, white text and bold font, while
        // the others get the plain background, app_blue text and normal font. A days value other
        // than 2, 7, 15, 30 or -1 matches no branch and keeps the layout's own styling.
        if (days==2) {
            hour48.setBackgroundResource(R.drawable.seg_blue_left_h);
            day7.setBackgroundResource(R.drawable.seg_blue_mid);
            day15.setBackgroundResource(R.drawable.seg_blue_mid);
            day30.setBackgroundResource(R.drawable.seg_blue_mid);
            moreDays.setBackgroundResource(R.drawable.seg_blue_right);

            hour48.setTextColor(Color.WHITE);
            day7.setTextColor(getResources().getColor(R.color.app_blue));
            day15.setTextColor(getResources().getColor(R.color.app_blue));
            day30.setTextColor(getResources().getColor(R.color.app_blue));
            moreDays.setTextColor(getResources().getColor(R.color.app_blue));

            hour48.setTypeface(bold);
            day7.setTypeface(normal);
            day15.setTypeface(normal);
            day30.setTypeface(normal);
            moreDays.setTypeface(normal);

        } else if (days==7) {
            hour48.setBackgroundResource(R.drawable.seg_blue_left);
            day7.setBackgroundResource(R.drawable.seg_blue_mid_h);
            day15.setBackgroundResource(R.drawable.seg_blue_mid);
            day30.setBackgroundResource(R.drawable.seg_blue_mid);
            moreDays.setBackgroundResource(R.drawable.seg_blue_right);

            hour48.setTextColor(getResources().getColor(R.color.app_blue));
            day7.setTextColor(Color.WHITE);
            day15.setTextColor(getResources().getColor(R.color.app_blue));
            day30.setTextColor(getResources().getColor(R.color.app_blue));
            moreDays.setTextColor(getResources().getColor(R.color.app_blue));

            hour48.setTypeface(normal);
            day7.setTypeface(bold);
            day15.setTypeface(normal);
            day30.setTypeface(normal);
            moreDays.setTypeface(normal);

        } else if (days==15) {


            hour48.setBackgroundResource(R.drawable.seg_blue_left);
            day7.setBackgroundResource(R.drawable.seg_blue_mid);
            day15.setBackgroundResource(R.drawable.seg_blue_mid_h);
            day30.setBackgroundResource(R.drawable.seg_blue_mid);
            moreDays.setBackgroundResource(R.drawable.seg_blue_right);

            hour48.setTextColor(getResources().getColor(R.color.app_blue));
            day7.setTextColor(getResources().getColor(R.color.app_blue));
            day15.setTextColor(Color.WHITE);
            day30.setTextColor(getResources().getColor(R.color.app_blue));
            moreDays.setTextColor(getResources().getColor(R.color.app_blue));

            hour48.setTypeface(normal);
            day7.setTypeface(normal);
            day15.setTypeface(bold);
            day30.setTypeface(normal);
            moreDays.setTypeface(normal);

        } else if (days==30) {


            hour48.setBackgroundResource(R.drawable.seg_blue_left);
            day7.setBackgroundResource(R.drawable.seg_blue_mid);
            day15.setBackgroundResource(R.drawable.seg_blue_mid);
            day30.setBackgroundResource(R.drawable.seg_blue_mid_h);
            moreDays.setBackgroundResource(R.drawable.seg_blue_right);

            hour48.setTextColor(getResources().getColor(R.color.app_blue));
            day7.setTextColor(getResources().getColor(R.color.app_blue));
            day15.setTextColor(getResources().getColor(R.color.app_blue));
            day30.setTextColor(Color.WHITE);
            moreDays.setTextColor(getResources().getColor(R.color.app_blue));

            hour48.setTypeface(normal);
            day7.setTypeface(normal);
            day15.setTypeface(normal);
            day30.setTypeface(bold);
            moreDays.setTypeface(normal);

        } else if (days==-1) {

            hour48.setBackgroundResource(R.drawable.seg_blue_left);
            day7.setBackgroundResource(R.drawable.seg_blue_mid);
            day15.setBackgroundResource(R.drawable.seg_blue_mid);
            day30.setBackgroundResource(R.drawable.seg_blue_mid);
            moreDays.setBackgroundResource(R.drawable.seg_blue_right_h);

            hour48.setTextColor(getResources().getColor(R.color.app_blue));
            day7.setTextColor(getResources().getColor(R.color.app_blue));
            day15.setTextColor(getResources().getColor(R.color.app_blue));
            day30.setTextColor(getResources().getColor(R.color.app_blue));
            moreDays.setTextColor(Color.WHITE);

            hour48.setTypeface(normal);
            day7.setTypeface(normal);
            day15.setTypeface(normal);
            day30.setTypeface(normal);
            moreDays.setTypeface(bold);
        }
        // Any type other than 1 or 2, including the fallback 0, falls to the last branch and
        // highlights allbotom.
        if (type==1) {

            community.setBackgroundResource(R.drawable.seg_blue_left_h);
            official.setBackgroundResource(R.drawable.seg_blue_mid);
            allbotom.setBackgroundResource(R.drawable.seg_blue_right);

            community.setTextColor(Color.WHITE);
            official.setTextColor(getResources().getColor(R.color.app_blue));
            allbotom.setTextColor(getResources().getColor(R.color.app_blue));

            community.setTypeface(bold);
            official.setTypeface(normal);
            allbotom.setTypeface(normal);
        } else if (type==2)
        {

            community.setBackgroundResource(R.drawable.seg_blue_left);
            official.setBackgroundResource(R.drawable.seg_blue_mid_h);
            allbotom.setBackgroundResource(R.drawable.seg_blue_right);

            official.setTextColor(Color.WHITE);
            community.setTextColor(getResources().getColor(R.color.app_blue));
            allbotom.setTextColor(getResources().getColor(R.color.app_blue));

            community.setTypeface(normal);
            official.setTypeface(bold);
            allbotom.setTypeface(normal);
        }else {

            community.setBackgroundResource(R.drawable.seg_blue_left);
            official.setBackgroundResource(R.drawable.seg_blue_mid);
            allbotom.setBackgroundResource(R.drawable.seg_blue_right_h);

            allbotom.setTextColor(Color.WHITE);
            official.setTextColor(getResources().getColor(R.color.app_blue));
            community.setTextColor(getResources().getColor(R.color.app_blue));

            community.setTypeface(normal);
            official.setTypeface(normal);
            allbotom.setTypeface(bold);
        }
        // Same rule as type: any category except 1 or 2 highlights the "all" segment.
        if (category==1) {

            crime.setBackgroundResource(R.drawable.seg_blue_left_h);
            notice.setBackgroundResource(R.drawable.seg_blue_mid);
            all.setBackgroundResource(R.drawable.seg_blue_right);

            crime.setTextColor(Color.WHITE);
            notice.setTextColor(getResources().getColor(R.color.app_blue));
            all.setTextColor(getResources().getColor(R.color.app_blue));

            crime.setTypeface(bold);
            notice.setTypeface(normal);
            all.setTypeface(normal);
        } else if (category==2)
        {

            crime.setBackgroundResource(R.drawable.seg_blue_left);
            notice.setBackgroundResource(R.drawable.seg_blue_mid_h);
            all.setBackgroundResource(R.drawable.seg_blue_right);

            notice.setTextColor(Color.WHITE);
            crime.setTextColor(getResources().getColor(R.color.app_blue));
            all.setTextColor(getResources().getColor(R.color.app_blue));

            crime.setTypeface(normal);
            notice.setTypeface(bold);
            all.setTypeface(normal);
        }else {

            crime.setBackgroundResource(R.drawable.seg_blue_left);
            notice.setBackgroundResource(R.drawable.seg_blue_mid);
            all.setBackgroundResource(R.drawable.seg_blue_right_h);

            all.setTextColor(Color.WHITE);
            notice.setTextColor(getResources().getColor(R.color.app_blue));
            crime.setTextColor(getResources().getColor(R.color.app_blue));

            crime.setTypeface(normal);
            notice.setTypeface(normal);
            all.setTypeface(bold);
        }

    }

    /**
     * Only the tvCancel id is handled; clicks from any other view routed here do nothing. It
     * closes without saving, like cancelClick.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvCancel) {
            Home.showView();
            finish();
            // After finish(), as cancelClick does, so the slide-out applies to this close.
            overridePendingTransition(0, R.anim.slide_left_out);

        }
    }

    /**
     * Shared handler for every segment; the view's tag selects both the field and the row to
     * restyle, using the same styling as FetchData.
     */
    public void onFilterClick(View v) {
        // The tag must be a numeric String: a non-String tag throws ClassCastException and a
        // non-numeric one throws NumberFormatException.
        int tag = Integer.parseInt((String) v.getTag());
        // Time tags map as 12→2, 17→7, 115→15, 130→30 and 1000→-1; for example, tapping the
        // segment tagged "115" sets days to 15.
        if (tag==12) {
            days=2;
            hour48.setBackgroundResource(R.drawable.seg_blue_left_h);
            day7.setBackgroundResource(R.drawable.seg_blue_mid);
            day15.setBackgroundResource(R.drawable.seg_blue_mid);
            day30.setBackgroundResource(R.drawable.seg_blue_mid);
            moreDays.setBackgroundResource(R.drawable.seg_blue_right);

            hour48.setTextColor(Color.WHITE);
            day7.setTextColor(getResources().getColor(R.color.app_blue));
            day15.setTextColor(getResources().getColor(R.color.app_blue));
            day30.setTextColor(getResources().getColor(R.color.app_blue));
            moreDays.setTextColor(getResources().getColor(R.color.app_blue));

            hour48.setTypeface(bold);
            day7.setTypeface(normal);
            day15.setTypeface(normal);
            day30.setTypeface(normal);
            moreDays.setTypeface(normal);

        } else if (tag==17) {
            days=7;
            hour48.setBackgroundResource(R.drawable.seg_blue_left);
            day7.setBackgroundResource(R.drawable.seg_blue_mid_h);
            day15.setBackgroundResource(R.drawable.seg_blue_mid);
            day30.setBackgroundResource(R.drawable.seg_blue_mid);
            moreDays.setBackgroundResource(R.drawable.seg_blue_right);

            hour48.setTextColor(getResources().getColor(R.color.app_blue));
            day7.setTextColor(Color.WHITE);
            day15.setTextColor(getResources().getColor(R.color.app_blue));
            day30.setTextColor(getResources().getColor(R.color.app_blue));
            moreDays.setTextColor(getResources().getColor(R.color.app_blue));

            hour48.setTypeface(normal);
            day7.setTypeface(bold);
            day15.setTypeface(normal);
            day30.setTypeface(normal);
            moreDays.setTypeface(normal);

        } else if (tag==115) {
            days=15;
            hour48.setBackgroundResource(R.drawable.seg_blue_left);
            day7.setBackgroundResource(R.drawable.seg_blue_mid);
            day15.setBackgroundResource(R.drawable.seg_blue_mid_h);
            day30.setBackgroundResource(R.drawable.seg_blue_mid);
            moreDays.setBackgroundResource(R.drawable.seg_blue_right);

            hour48.setTextColor(getResources().getColor(R.color.app_blue));
            day7.setTextColor(getResources().getColor(R.color.app_blue));
            day15.setTextColor(Color.WHITE);
            day30.setTextColor(getResources().getColor(R.color.app_blue));
            moreDays.setTextColor(getResources().getColor(R.color.app_blue));

            hour48.setTypeface(normal);
            day7.setTypeface(normal);
            day15.setTypeface(bold);
            day30.setTypeface(normal);
            moreDays.setTypeface(normal);



        } else if (tag==130) {
            days=30;
            hour48.setBackgroundResource(R.drawable.seg_blue_left);
            day7.setBackgroundResource(R.drawable.seg_blue_mid);
            day15.setBackgroundResource(R.drawable.seg_blue_mid);
            day30.setBackgroundResource(R.drawable.seg_blue_mid_h);
            moreDays.setBackgroundResource(R.drawable.seg_blue_right);

            hour48.setTextColor(getResources().getColor(R.color.app_blue));
            day7.setTextColor(getResources().getColor(R.color.app_blue));
            day15.setTextColor(getResources().getColor(R.color.app_blue));
            day30.setTextColor(Color.WHITE);
            moreDays.setTextColor(getResources().getColor(R.color.app_blue));

            hour48.setTypeface(normal);
            day7.setTypeface(normal);
            day15.setTypeface(normal);
            day30.setTypeface(bold);
            moreDays.setTypeface(normal);


        } else if (tag==1000) {
            days=-1;
            hour48.setBackgroundResource(R.drawable.seg_blue_left);
            day7.setBackgroundResource(R.drawable.seg_blue_mid);
            day15.setBackgroundResource(R.drawable.seg_blue_mid);
            day30.setBackgroundResource(R.drawable.seg_blue_mid);
            moreDays.setBackgroundResource(R.drawable.seg_blue_right_h);

            hour48.setTextColor(getResources().getColor(R.color.app_blue));
            day7.setTextColor(getResources().getColor(R.color.app_blue));
            day15.setTextColor(getResources().getColor(R.color.app_blue));
            day30.setTextColor(getResources().getColor(R.color.app_blue));
            moreDays.setTextColor(Color.WHITE);

            hour48.setTypeface(normal);
            day7.setTypeface(normal);
            day15.setTypeface(normal);
            day30.setTypeface(normal);
            moreDays.setTypeface(bold);
        } else if (tag==4) {
            category=1;
            crime.setBackgroundResource(R.drawable.seg_blue_left_h);
            notice.setBackgroundResource(R.drawable.seg_blue_mid);
            all.setBackgroundResource(R.drawable.seg_blue_right);

            crime.setTextColor(Color.WHITE);
            notice.setTextColor(getResources().getColor(R.color.app_blue));
            all.setTextColor(getResources().getColor(R.color.app_blue));

            crime.setTypeface(bold);
            notice.setTypeface(normal);
            all.setTypeface(normal);
        } else if (tag==5) {
            category=2;
            crime.setBackgroundResource(R.drawable.seg_blue_left);
            notice.setBackgroundResource(R.drawable.seg_blue_mid_h);
            all.setBackgroundResource(R.drawable.seg_blue_right);

            notice.setTextColor(Color.WHITE);
            crime.setTextColor(getResources().getColor(R.color.app_blue));
            all.setTextColor(getResources().getColor(R.color.app_blue));

            crime.setTypeface(normal);
            notice.setTypeface(bold);
            all.setTypeface(normal);
        } else if (tag==6) {
            category=0;
            crime.setBackgroundResource(R.drawable.seg_blue_left);
            notice.setBackgroundResource(R.drawable.seg_blue_mid);
            all.setBackgroundResource(R.drawable.seg_blue_right_h);

            all.setTextColor(Color.WHITE);
            notice.setTextColor(getResources().getColor(R.color.app_blue));
            crime.setTextColor(getResources().getColor(R.color.app_blue));

            crime.setTypeface(normal);
            notice.setTypeface(normal);
            all.setTypeface(bold);
        } else if (tag==7) {
            type=1;
            community.setBackgroundResource(R.drawable.seg_blue_left_h);
            official.setBackgroundResource(R.drawable.seg_blue_mid);
            allbotom.setBackgroundResource(R.drawable.seg_blue_right);

            community.setTextColor(Color.WHITE);
            official.setTextColor(getResources().getColor(R.color.app_blue));
            allbotom.setTextColor(getResources().getColor(R.color.app_blue));

            community.setTypeface(bold);
            official.setTypeface(normal);
            allbotom.setTypeface(normal);
        } else if (tag==8) {
            type=2;
            community.setBackgroundResource(R.drawable.seg_blue_left);
            official.setBackgroundResource(R.drawable.seg_blue_mid_h);
            allbotom.setBackgroundResource(R.drawable.seg_blue_right);

            official.setTextColor(Color.WHITE);
            community.setTextColor(getResources().getColor(R.color.app_blue));
            allbotom.setTextColor(getResources().getColor(R.color.app_blue));

            community.setTypeface(normal);
            official.setTypeface(bold);
            allbotom.setTypeface(normal);
        } else if (tag==9) {
            type=0;
            community.setBackgroundResource(R.drawable.seg_blue_left);
            official.setBackgroundResource(R.drawable.seg_blue_mid);
            allbotom.setBackgroundResource(R.drawable.seg_blue_right_h);

            allbotom.setTextColor(Color.WHITE);
            official.setTextColor(getResources().getColor(R.color.app_blue));
            community.setTextColor(getResources().getColor(R.color.app_blue));

            community.setTypeface(normal);
            official.setTypeface(normal);
            allbotom.setTypeface(bold);
        }

    }
    /**
     * Back also closes without saving the segment choices, with the same slide-out as the other
     * close paths.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_left_out);
        Home.showView();
        finish();
    }



}
