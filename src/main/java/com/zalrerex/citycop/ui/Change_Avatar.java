/*
 * Lets the user pick an avatar by swiping a ViewPager of six images, and sends the chosen one
 * through the shared UserAPICalls object. The pager's adapter also serves as its page-change
 * listener. The selected position lives in the static avatarId, which onCreate resets to the first
 * page and saveChangesClick turns into the id it sends.
 */
package com.zalrerex.citycop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.UserAPICalls;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.HelperOperation;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;

public class Change_Avatar extends FragmentActivity {

    public static int FIRST_PAGE = 0;
    public static final float BIG_SCALE = 1.5f;
    public static final float SMALL_SCALE = 0.6f;
    /**
     * The spread between the large and small scale factors, 1.5 - 0.6 = 0.9.
     */
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
    public static Activity change_avatar;
    public MyPagerAdapter adapter;
    public ViewPager pager;
    ConnectionDetector conDec;
    HelperOperation ho;
    SharedPreferences pref;
    ArrayList<Integer> imgList;
    /**
     * Static and package-visible, so it outlives this activity and can be set from outside the
     * class. It holds a zero-based pager position, not the id that is sent.
     */
    static int avatarId;

    private UserAPICalls userAPICalls;
    String id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_avatar);
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
        change_avatar = this;
        conDec=ConnectionDetector.getInstance(this.getApplicationContext());
        pref = this.getSharedPreferences("CityCop", Context.MODE_PRIVATE);
        // action bar
        ho = HelperOperation.getHelperOperation();
        ho.setUpActionBar(this, 1);
        ho.setBlueBar(this, R.string.avatar, R.drawable.t_edit_profile_icon, (ViewGroup) findViewById(R.id.container));

        userAPICalls =  UserAPICalls.getUserAPICalls();
        userAPICalls.setPref(pref);
        userAPICalls.setParentActivity(this);
        // Order matters because the pager position indexes this list: position 0 shows avatar6,
        // and saving there sends "1".
        imgList = new ArrayList<Integer>();
        imgList.add(R.drawable.avatar6);
        imgList.add(R.drawable.avatar5);
        imgList.add(R.drawable.avatar4);
        imgList.add(R.drawable.avatar1);
        imgList.add(R.drawable.avatar2);
        imgList.add(R.drawable.avatar3);

        pager = (ViewPager) findViewById(R.id.myviewpager);
        adapter = new MyPagerAdapter(this, getSupportFragmentManager(), imgList);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(adapter);
        pager.setCurrentItem(FIRST_PAGE);
        // The page shown first is the one chosen until the user swipes.
        avatarId = FIRST_PAGE;

        // Keeps up to three pages on each side of the current one built. The negative margin makes
        // neighbouring pages overlap into view at the edges.
        pager.setOffscreenPageLimit(3);
        pager.setPageMargin(-300);

        if(getIntent().hasExtra("avatarId"))
            id = getIntent().getStringExtra("avatarId");

    }
    // Handles Cancel(X) click of Change_Avatar page
    public void cancelClick(View v){
        this.finish();
    }

    public void clickActionBar(View v) {
        ho.clickActionBar(this.getSharedPreferences("CityCop",
                Context.MODE_PRIVATE), this, v.getId(), "change_avatar");
    }


    public void saveChangesClick(View v){

        // The id sent is avatarId plus one, e.g. 2 sends "3". It replaces any id taken from the
        // intent.
        id = String.valueOf(avatarId+1);
        // The id is computed before the connection check, so it changes even when nothing is sent.
        if(!conDec.isConnectingToInternet()){
            ho.showAlert(this, getResources().getString(R.string.no_connection));
        }else{
            userAPICalls.editAvatar(id);
        }
    }
}
