/*
 * Lets the user pick an avatar by swiping a ViewPager of six images and sends the pick to the
 * server. onCreate builds the image list and hands it to MyPagerAdapter, which also listens for
 * page changes. It also reads any sign-up details passed in the intent. The static avatarId holds
 * the current page index, and registerClick adds one to it and passes the result to
 * UserAPICalls.editAvatar, but only while ConnectionDetector reports a connection.
 */
package com.zalrerex.citycop.login;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.UserAPICalls;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.ui.MyPagerAdapter;
import com.facebook.appevents.AppEventsLogger;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;

public class SelectAvatar extends FragmentActivity  {

    public MyPagerAdapter adapter;
    ConnectionDetector conDec;
    public ViewPager pager;
    TextView reg_tv;
    ArrayList<Integer> imgList;
    public static int FIRST_PAGE = 0;
    String first_name ="", last_name="", email="",usrName= "", pwd="",
            city="",country="",dob="",gender="",id="";
    private UserAPICalls userAPICalls;

    SharedPreferences pref;
    /**
     * Static reference set to the newest instance in onCreate, so it stays set after that activity
     * is gone until another instance replaces it.
     */
    public static Activity selectActivity;

    public static final float SMALL_SCALE = 0.6f;
    public static final float BIG_SCALE = 1.5f;
    /**
     * Works out to 1.5 - 0.6 = 0.9, the spread between the smallest and largest scale.
     */
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
    /**
     * Static, so the chosen index is shared by every instance; onCreate resets it to the first page
     * and MyPagerAdapter writes the page selected.
     */
    public static int avatarId = 0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_avatar);
        setUpActionBar();
        conDec=ConnectionDetector.getInstance(getApplicationContext());
        selectActivity = SelectAvatar.this;
        pref = getSharedPreferences("CityCop", Context.MODE_PRIVATE);
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);




        imgList = new ArrayList<>();
        imgList.add(R.drawable.avatar6);
        imgList.add(R.drawable.avatar5);
        imgList.add(R.drawable.avatar4);
        imgList.add(R.drawable.avatar1);
        imgList.add(R.drawable.avatar2);
        imgList.add(R.drawable.avatar3);

        reg_tv = (TextView) findViewById(R.id.register_tv);
        Typeface btnFont = Typeface.createFromAsset(getAssets(), "fonts/mueso_bold.otf");
        reg_tv.setTypeface(btnFont);

        pager = (ViewPager) findViewById(R.id.myviewpager);
        // The adapter gets the fragment manager to build its pages and, as set on the next line,
        // also receives the pager's scroll callbacks.
        adapter = new MyPagerAdapter(this,getSupportFragmentManager(),imgList);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(adapter);//scaling the pages on scrolling to make pager show parallax effect
        //Necessary or the pager will only have one extra page to show
        // make this at least however many pages you can see
        pager.setCurrentItem(FIRST_PAGE);
        // The page shown first is the one chosen until the user swipes.
        avatarId = FIRST_PAGE;
        // Keeps three pages on each side of the current one alive, so the overlapping neighbours
        // are already laid out when the user swipes.
        pager.setOffscreenPageLimit(3);
        // A negative margin of 300 pixels pulls adjacent pages in over the current one, so parts
        // of the neighbours show at both sides.
        pager.setPageMargin(-300);

        // When only "id" is passed, it is the sole extra read, and the other fields keep their
        // empty defaults.
        if(getIntent().hasExtra("id"))
            id = getIntent().getStringExtra("id");


        // With "first_name" present every field is read, including id again; getStringExtra
        // returns null for any key that is absent, which replaces the empty-string default.
        if(getIntent().hasExtra("first_name"))
        {
            first_name = getIntent().getStringExtra("first_name");
            last_name = getIntent().getStringExtra("last_name");
            email = getIntent().getStringExtra("email_id");
            usrName =getIntent().getStringExtra("userName");
            pwd = getIntent().getStringExtra("passWord");
            city = getIntent().getStringExtra("city");
            country = getIntent().getStringExtra("country");
            dob = getIntent().getStringExtra("dob");
            gender = getIntent().getStringExtra("gender");
            id = getIntent().getStringExtra("id");
        }

        // The API helper is given this screen's preferences and activity here, before
        // registerClick can call editAvatar on it.
        userAPICalls=UserAPICalls.getUserAPICalls();
        userAPICalls.setPref(pref);
        userAPICalls.setParentActivity(this);


    }

    /**
     * Swaps the default action bar for the action_bar_no_back layout, hiding the home icon and
     * title so only the custom view shows.
     */
    private void setUpActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView;
        customView = inflater.inflate(R.layout.action_bar_no_back,null);
        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    public void registerClick(View v)
    {
        // With no connection the tap does nothing and shows no message.
        if(conDec.isConnectingToInternet()){
            // avatar ids on the server are 1-based
            int aid = avatarId + 1;

            // Example: the first page leaves avatarId at 0, so "1" is sent.
            userAPICalls.editAvatar(String.valueOf(aid));


        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deactivateApp in onPause, so the Facebook app-event logger sees this screen
        // come to and leave the foreground.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Not calling super is what keeps the back key from closing this screen.
     */
    @Override
    public void onBackPressed() {
        // Disable Back button
    }

}
