/*
 * Shows the signed-in user's profile screen: a header filled from the "CityCop" preferences and a
 * two-page ViewPager whose page 0 lists saved reports and page 1 the user's own reports. onCreate
 * wires the shared UserAPICalls and ReportsAPICalls singletons to this activity and requests both
 * lists. The public static methods redraw the list from outside the instance through static fields
 * (listAdapter, homeListView, noReport, btLike, the two lists and pagerCheck), which the pager
 * adapter and the tab clicks keep pointed at the page on screen. Row taps open other screens or
 * send like and favourite requests through ReportsAPICalls.
 */
package com.zalrerex.citycop.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zalrerex.citycop.GPSTracker;
import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.ReportsAPICalls;
import com.zalrerex.citycop.backEndCommunication.UserAPICalls;
import com.zalrerex.citycop.common_classes.Activity;
import com.zalrerex.citycop.common_classes.Alert_Dialog_Manager;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Besides onClick, the tab, cancel, edit and action-bar handlers each take a single View, the form
 * Android uses for click handlers named in a layout.
 */
public class Profile extends Activity implements View.OnClickListener {

    TextView tvUserName, tvName, favReport, userReport;
    ImageView avatarIv, imgvalidate;
    SharedPreferences pref;
    Alert_Dialog_Manager alertMng;
    /**
     * Holds the list view of the page last built by instantiateItem or last made primary by
     * setPrimaryItem; the tab clicks and the refresh listener set their adapter on it.
     */
    public static PullToRefreshListView homeListView;
    ViewPager viewPager;
    /**
     * Overwritten by every getView call, so it holds the like button of the row built most
     * recently, not necessarily the row that was tapped.
     */
    public static TextView btLike;
    ShareDialog shareDialog;
    /**
     * Set in onCreate; postExecutionCall needs it to read string resources from a static context.
     */
    public static Context context;
    String first_name = "", last_name = "", userName = "",email="",avatarId="", is_validate = "";
    /**
     * Replaced by instantiateItem, setPrimaryItem, the tab clicks and pull-to-refresh;
     * postExecutionCall compares its list by reference with userReports and userSavedReports to
     * decide which empty message applies.
     */
    public static recentList listAdapter;
    public static int reportPos;
    /**
     * The user's own reports, shown on page 1; this class only reads it and changes the is_fav
     * value of its maps.
     */
    public static ArrayList<HashMap<String, Object>> userReports = new ArrayList<>();
    /**
     * Saved reports, shown on page 0; postExecutionFavTask adds to it and removes from it.
     */
    public static ArrayList<HashMap<String, Object>> userSavedReports = new ArrayList<>();

    RelativeLayout favLayout, postlayout;
    View favView, postView;
    LayoutInflater inflater = null;
    static public TextView noReport;
    /**
     * 0 while the saved tab is shown, 1 for the posts tab; set by onPageScrolled and the tab
     * clicks, and read by setupListView and postExecutionFavTask.
     */
    public static int pagerCheck = 0;
    Animation animGrow;
    /**
     * Alias of the list of the recentList constructed last; postExecutionFavTask removes rows from
     * it.
     */
    public static ArrayList<HashMap<String, Object>> list = new ArrayList<>();
    /**
     * Static reference to the running instance, set in onCreate.
     */
    public static Activity profile;
    GPSTracker gpsTracker = null;
    private static UserAPICalls userAPICalls;
    private static ReportsAPICalls reportsAPICalls;
    ConnectionDetector conDec;
    HelperOperation ho;
    boolean refreshClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        context = this;
        // The Facebook SDK is initialized before a ShareDialog is built for this activity.
        FacebookSdk.sdkInitialize(getApplicationContext());
        shareDialog = new ShareDialog(this);
        profile = this;
        gpsTracker = new GPSTracker(this);
        // The same preferences are handed to both API helpers below and read again for the header
        // in onResume.
        pref = getSharedPreferences("CityCop", MODE_PRIVATE);
        conDec = ConnectionDetector.getInstance(getApplicationContext());
        alertMng = new Alert_Dialog_Manager(this);
        // Grows a view to 130% about its own center over 150 ms; when it ends, the list is redrawn
        // through the listener set below.
        animGrow = new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animGrow.setDuration(150);
        ho = HelperOperation.getHelperOperation();
        // Action bar and the blue title bar with the profile string and icon are added inside the
        // container view.
        ho.setUpActionBar(this, 1);
        ho.setBlueBar(this, R.string.profile, R.drawable.t_profile_icon, (ViewGroup) findViewById(R.id.container));

        // Fresh lists for this instance, created before the list requests below. The pager opens
        // on the saved tab, whatever tab the last profile screen was left on.
        userReports = new ArrayList<>();
        userSavedReports = new ArrayList<>();
        pagerCheck = 0;
        // Both helpers are shared singletons, so the prefs and the parent activity are set on them
        // before this screen sends any request.
        userAPICalls = UserAPICalls.getUserAPICalls();
        userAPICalls.setPref(pref);
        userAPICalls.setParentActivity(this);
        reportsAPICalls = ReportsAPICalls.getReportsAPICalls();
        reportsAPICalls.setPref(pref);
        reportsAPICalls.setParentActivity(this);
        // The own-reports request is sent whether or not there is a connection, unlike the
        // saved-reports request below.
        userAPICalls.getUserReportList();

        animGrow.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Redraws whatever adapter is current when the animation finishes.
                listAdapter.notifyDataSetChanged();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.vPager);
        // Pages are built on a later layout pass, after the tab views below are found; each page
        // is set up through instantiateItem.
        viewPager.setAdapter(new PagerAdapters());

        favLayout = (RelativeLayout) findViewById(R.id.fav_sagment);
        postlayout = (RelativeLayout) findViewById(R.id.post_sag);
        favView = findViewById(R.id.fav_view);
        postView = findViewById(R.id.post_view);
        inflater = LayoutInflater.from(this);

        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvName = (TextView) findViewById(R.id.tvName);
        avatarIv = (ImageView) findViewById(R.id.avatarIv);
        imgvalidate = (ImageView) findViewById(R.id.validate);
        favReport = (TextView) findViewById(R.id.recentTv);
        userReport = (TextView) findViewById(R.id.mapTv);

        // The same asset font is loaded for each of the two tab labels.
        favReport.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/mueso_medium.otf"));
        userReport.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/mueso_medium.otf"));

        // Saved reports are not reloaded when the screen is reopened with "reload_comment"
        if(!conDec.isConnectingToInternet()) {
            alertMng.showMessageAlert("",
                getResources().getString(R.string.no_connection), true, false);
        } else if(!getIntent().hasExtra("reload_comment")){
            userAPICalls.getUserSavedReportList();
        }

        // onPageSelected and onPageScrollStateChanged do nothing; all tab state follows
        // onPageScrolled.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // position is the leftmost visible page, so the tab indicator and pagerCheck follow
                // the page while it is dragged, not only once it settles.
                if (position == 0) {
                    favView.setVisibility(View.VISIBLE);
                    postView.setVisibility(View.GONE);
                    pagerCheck = 0;
                } else if (position == 1) {
                    favView.setVisibility(View.GONE);
                    postView.setVisibility(View.VISIBLE);
                    pagerCheck = 1;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * A page must have been instantiated.
     */
    public static void refreshList() {
        // Only redraws the rows; unlike postExecutionCall it leaves the empty message as it is.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores this screen in a static field of Home.
        Home.act_chat = this;
        // The shared API helper answers to the screen set last: Comments sets itself.
        reportsAPICalls.setParentActivity(this);
        // The header is read on every resume, not once, so values changed in the preferences while
        // another screen was on top appear when this one returns.
        userName = pref.getString("username", "");
        first_name = pref.getString("first_name", "");
        last_name = pref.getString("last_name", "");
        email = pref.getString("email_id", "");
        avatarId = pref.getString("avatar_id", "");
        // An avatar_id longer than two characters is replaced by org_avatar_id; for example "12"
        // is kept, while a three-character value is swapped.
        if(avatarId.length()>2) {
            avatarId = pref.getString("org_avatar_id", "");
        }
        is_validate = pref.getString("account_validated", "");

        tvUserName.setText(userName + "");

        // The validation icon is only ever made visible here, never hidden, so its hidden state
        // comes from the layout.
        if (is_validate.equals("1")) {
            imgvalidate.setVisibility(View.VISIBLE);
        }
        tvName.setText("" + first_name + " " + last_name);

        // Only the ids "1" to "6" pick a drawable; any other value, including an empty one, leaves
        // the image the layout or a previous resume set.
        if (avatarId.equals("6")) {
            avatarIv.setImageResource(R.drawable.avatar3_m);
        } else if (avatarId.equals("1")) {
            avatarIv.setImageResource(R.drawable.avatar6_m);
        } else if (avatarId.equals("2")) {
            avatarIv.setImageResource(R.drawable.avatar5_m);
        } else if (avatarId.equals("3")) {
            avatarIv.setImageResource(R.drawable.avatar4_m);
        } else if (avatarId.equals("4")) {
            avatarIv.setImageResource(R.drawable.avatar1_m);
        } else if (avatarId.equals("5")) {
            avatarIv.setImageResource(R.drawable.avatar2_m);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /*************************pager adapter*******************************/

    public class PagerAdapters extends PagerAdapter {

        /**
         * The page last instantiated or last made primary; setPrimaryItem compares against it so
         * it rebuilds the adapter only when the primary page changes.
         */
        View view = null;

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object returned by instantiateItem is the inflated view itself, so
            // identity is enough.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Log.e("Profile", "pager adapter");
            // Inflated without a parent; the view is attached to the pager by the addView call
            // below.
            view = inflater.inflate(R.layout.inflate_prolie_list_layout, null);
            homeListView = (PullToRefreshListView) view.findViewById(R.id.lView);

            homeListView.setVisibility(View.VISIBLE);
            noReport = (TextView) view.findViewById(R.id.tvNoReport);
            // The empty message stays hidden until postExecutionCall or a tab click decides it.
            noReport.setVisibility(View.GONE);

            // Page 0 shows saved reports and page 1 the user's own. listAdapter, homeListView and
            // noReport are static and overwritten here; setPrimaryItem then points them at the
            // page on screen.
            if (position == 0) {
                listAdapter = new recentList(Profile.this, userSavedReports);
            } else if (position == 1) {
                listAdapter = new recentList(Profile.this, userReports);
            }
            homeListView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
            // Whether this page gets a pull-to-refresh listener depends on pagerCheck at the
            // moment it is built, not on its position.
            setupListView(homeListView);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The statics are pointed at the page on screen, so the tab clicks and the replies
            // redraw the list the user sees.
            if (view != object) {
                view = (View) object;
                homeListView = (PullToRefreshListView) view.findViewById(R.id.lView);
                noReport = (TextView) view.findViewById(R.id.tvNoReport);
                // A new adapter is made each time the primary page changes; its constructor also
                // repoints the static list alias.
                listAdapter = new recentList(Profile.this, position == 0 ? userSavedReports : userReports);
                homeListView.setAdapter(listAdapter);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // Fixed at two pages: saved reports and own reports.
            return 2;
        }
    }

    /*****************************pull to refresh list******************************/

    private void setupListView(PullToRefreshListView listView) {

        // At first layout pagerCheck is still 0 from onCreate, so every page built then gets the
        // listener.
        if (pagerCheck == 0) {

            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                    // Date and time in abbreviated form, shown as the last-updated label of the
                    // pull-to-refresh header.
                    String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    if (conDec.isConnectingToInternet()) {

                        // A new PagerAdapters rebuilds both pages, the static adapter is pointed
                        // at the saved list, and the saved list is requested again.
                        refreshClick = true;
                        viewPager.setAdapter(new PagerAdapters());
                        listAdapter = new recentList(Profile.this, userSavedReports);
                        homeListView.setAdapter(listAdapter);
                        userAPICalls.getUserSavedReportList();

                    } else {
                        // Without a connection only the alert is shown; the lists are kept.
                        showMessageAlert("", getResources().getString(R.string.no_connection), true);
                    }

                }
            });
        }
    }

    /****************************post execution*****************************/

    public static void postExecutionCall() {
        // Decides the empty message for the page on screen and redraws its list.
        Log.e("Profile", "postExecutionCall");
        // A reply that comes before the first layout finds no page yet; the pages are then built
        // from the lists it filled.
        if (noReport == null) {
            return;
        }

        // noReport is the page on screen's, so only that page's list decides it.
        if (listAdapter.list == userReports && userReports.isEmpty()) {
            // Example: on the posts tab with no own reports, profile_empty is shown; the
            // saved-list checks below then fail their reference test and leave it alone.
            noReport.setText(context.getResources().getString(R.string.profile_empty));
            noReport.setVisibility(View.VISIBLE);
        } else if (listAdapter.list == userReports) {
            noReport.setVisibility(View.GONE);
        }

        if (listAdapter.list == userSavedReports && userSavedReports.isEmpty()) {
            noReport.setText(context.getResources().getString(R.string.profile_empty_fav));
            noReport.setVisibility(View.VISIBLE);
        } else if (listAdapter.list == userSavedReports) {
            noReport.setVisibility(View.GONE);
        }
        // Redraws after the message is set, so the rows and the message agree.
        listAdapter.notifyDataSetChanged();
    }


    /*************************************onClick****************************************/

    public void onPostClick(View view) {
        // Moves the tab indicator and pager to page 1, then points the current list view at a new
        // adapter over the user's own reports.
        favView.setVisibility(View.GONE);
        postView.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(1);
        listAdapter = new recentList(this, userReports);
        homeListView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        // The empty message is decided from userReports directly, with the same string
        // postExecutionCall uses for this tab.
        if (userReports.size() == 0) {
            noReport.setText(getResources().getString(R.string.profile_empty));
            noReport.setVisibility(View.VISIBLE);
        } else {
            noReport.setVisibility(View.GONE);
        }
        // pagerCheck is set last, after the adapter swap, so postExecutionFavTask treats the
        // screen as the posts tab from here on.
        pagerCheck = 1;

    }

    /**
     * Counterpart of onPostClick for page 0 and the saved reports, with the profile_empty_fav
     * message.
     */
    public void onFavouriteClick(View view) {
        favView.setVisibility(View.VISIBLE);
        postView.setVisibility(View.GONE);
        viewPager.setCurrentItem(0);
        listAdapter = new recentList(this, userSavedReports);
        homeListView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        if (userSavedReports.size() == 0) {
            noReport.setText(getResources().getString(R.string.profile_empty_fav));
            noReport.setVisibility(View.VISIBLE);
        } else {
            noReport.setVisibility(View.GONE);
        }
        pagerCheck = 0;

    }

    public void cancelClick(View view) {
        // Closes the screen, as onClick does for tvCancel.
        finish();
    }

    public void editClick(View view) {
        // Passes the header values as loaded by the last onResume; avatarId may be the
        // org_avatar_id value chosen there.
        Intent intent = new Intent(this, Edit_Profile.class);
        intent.putExtra("userName", userName);
        intent.putExtra("first_name", first_name);
        intent.putExtra("last_name", last_name);
        intent.putExtra("emailId", email);
        intent.putExtra("avatarId", avatarId);
        startActivity(intent);
    }

    public void clickActionBar(View v) {
        // A fresh read of the preferences, held in a local that shadows the field.
        SharedPreferences pref = getSharedPreferences("CityCop", MODE_PRIVATE);
        // The helper handles the clicked action-bar button, told that the call comes from the
        // "profile" screen.
        ho.clickActionBar(pref, this, v.getId(), "profile");
    }


    @Override
    public void onClick(View v) {
        // Only the cancel button is handled here; every other view is ignored.
        if (v.getId() == R.id.tvCancel) {
            finish();
        }
    }



    /************************************alerts****************************************/

    public void showMessageAlert(String title, String message, boolean cancelable) {
        // cancelable only controls whether back or outside taps dismiss the dialog; the OK button is
        // always shown.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setCancelable(cancelable);
        // An empty title string is passed by every caller in this class.
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder.setMessage(message).setPositiveButton(getResources().getString(R.string.okay),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The OK button only closes the dialog; no other action follows.
                        dialog.cancel();
                    }
                });

        // Builds and shows the dialog in one step.
        alertDialogBuilder.show();
    }

    /**
     * Adapter over a list of report maps; each row reads its text, icons and ids from fixed keys
     * of its map, so every key read in getView must be present or building the row throws.
     */
    public class recentList extends BaseAdapter {
        /**
         * Taken from the system service when the adapter is constructed, and used for every row.
         */
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        Context context;
        ArrayList<HashMap<String, Object>> list;

        public recentList(Context context, ArrayList<HashMap<String, Object>> list1) {
            // Each recentList reads its own rows; the static list, which postExecutionFavTask
            // edits, is the one of the adapter built last.
            list = list1;
            Profile.list = list1;
            this.context = context;
        }

        @Override
        public int getCount() {
            // One row per map; an empty list shows no rows.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are not used for row data; rows read list directly by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Holds the position of the row built most recently.
            reportPos = position;
            // The recycled view is ignored, so every call inflates a new row and looks up all of
            // its children again.
            convertView = inflater.inflate(R.layout.home_recent_act_lay, parent, false);

            final TextView reportTypeName = (TextView) convertView.findViewById(R.id.actName);

            final TextView commentBtn = (TextView) convertView.findViewById(R.id.btComment);
            final TextView shareBtn = (TextView) convertView.findViewById(R.id.btShare);
            // The row position is stored on the share button as a string tag.
            shareBtn.setTag("" + position);

            ImageView validationIcon = (ImageView) convertView.findViewById(R.id.validationIcon);
            ImageView arrowImg = (ImageView) convertView.findViewById(R.id.arrowImg);
            // True only when the value is the String "1"; a number 1 stored in the map would not
            // match.
            if (list.get(position).get("account_validated").equals("1")) {
                validationIcon.setVisibility(View.VISIBLE);
            }

            // The static btLike is repointed to this row's button, which postExecutionLikeTask
            // later changes.
            btLike = (TextView) convertView.findViewById(R.id.btLike);
            // Any ulikes value other than "0" shows the highlighted like icon.
            if (!list.get(position).get("ulikes").toString().equals("0")) {
                btLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon_h, 0, 0, 0);
            } else {
                btLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
            }

            final TextView otliLike = (TextView) convertView.findViewById(R.id.actLike);
            final TextView otliComment = (TextView) convertView.findViewById(R.id.actComment);
            final LinearLayout imageLay = (LinearLayout) convertView.findViewById(R.id.imageLay);
            ImageView isImage = (ImageView) convertView.findViewById(R.id.ivThumb);
            TextView otliDesc = (TextView) convertView.findViewById(R.id.actDesc);
            TextView otliName = (TextView) convertView.findViewById(R.id.actUserName);
            TextView otliDist = (TextView) convertView.findViewById(R.id.actDist);
            TextView otliTime = (TextView) convertView.findViewById(R.id.actTime);
            ImageView starImg = (ImageView) convertView.findViewById(R.id.imgStar);
            ImageView actImg = (ImageView) convertView.findViewById(R.id.actImg);
            RelativeLayout topLay = (RelativeLayout) convertView.findViewById(R.id.topLay);

            // avatar_id holds a drawable resource id, parsed to an int; the star only appears when
            // the key exists.
            if (list.get(position).containsKey("avatar_id")) {
                starImg.setImageResource(Integer.parseInt(list.get(position).get("avatar_id").toString()));
                starImg.setVisibility(View.VISIBLE);
            }

            // The arrow is always hidden on this screen.
            arrowImg.setVisibility(View.INVISIBLE);
            otliDesc.setText(list.get(position).get("descr").toString());

            // Non-anonymous rows show "by" and the username; anonymous rows hide the star again
            // even if avatar_id set it above.
            if (list.get(position).get("is_anonymous").toString().equals("0")) {
                otliName.setText(getResources().getString(R.string.by)+" "+list.get(position).get("username").toString());
            } else {
                otliName.setText(getResources().getString(R.string.anonymous));
                starImg.setVisibility(View.GONE);
            }
            otliDist.setText(list.get(position).get("distance").toString());
            otliLike.setText(list.get(position).get("likes").toString()+" "+getResources().getString(R.string.thanks));
            otliComment.setText(list.get(position).get("comments").toString()+" "+getResources().getString(R.string.comment));
            otliTime.setText(" " + list.get(position).get("time").toString());

            // Only rows whose image value is "1" load image_url with Glide; others hide the whole
            // image area.
            if (list.get(position).get("image").equals("1")) {
                imageLay.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext()).load(list.get(position).get("image_url").toString()).
                        centerCrop().fitCenter().into(actImg);

            } else {
                imageLay.setVisibility(View.GONE);

            }

            actImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The photo screen gets the image URL under the "is_image" key.
                    Intent in = new Intent(Profile.this, ShowPhoto.class)
                            .putExtra("is_image", list.get(position).get("image_url").toString());
                    startActivity(in);
                }
            });

            topLay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The screen is closed first, then the report is requested by its newId
                    // through the shared helper.
                    finish();
                    reportsAPICalls.getReport(list.get(position).get("newId").toString());
                }
            });

            shareBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    HelperOperation ho = new HelperOperation();
                    // A new HelperOperation handles sharing, given both activity arguments as this
                    // screen, the row map and the preferences.
                    ho.ShareClick(Profile.this, Profile.this, null, list.get(position), pref);
                }
            });

            reportTypeName.setText(list.get(position).get("reportName").toString());
            // reportThumb, like avatar_id, holds a drawable resource id parsed to an int.
            isImage.setImageResource(Integer.parseInt(list.get(position).get("reportThumb").toString()));

            commentBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The comment button grows to 150% over 100 ms, and the comments screen opens
                    // only when that animation ends.
                    ScaleAnimation animGrow = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animGrow.setDuration(100);
                    animGrow.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {


                            Intent in = new Intent(context, Comments.class);
                            in.putExtra("reportId", list.get(position).get("newId").toString());
                            in.putExtra("descr", list.get(position).get("descr").toString());
                            in.putExtra("reportName", reportTypeName.getText().toString().trim());
                            in.putExtra("name", list.get(position).get("username").toString());
                            in.putExtra("distance", list.get(position).get("distance").toString());
                            in.putExtra("time", list.get(position).get("time").toString());
                            in.putExtra("account_validated", list.get(position).get("account_validated").toString());
                            in.putExtra("is_fav", list.get(position).get("is_fav").toString());
                            // Read here without the containsKey check used for the star, so this
                            // key must be present once the comment button is tapped.
                            in.putExtra("avatar_id", list.get(position).get("avatar_id").toString());
                            in.putExtra("is_anonymous", list.get(position).get("is_anonymous").toString());
                            in.putExtra("imageThumb", Integer.parseInt(list.get(position).get("reportThumb").toString()));

                            // Linear scan for the first Home.reportList entry with the same newId;
                            // "pos" is put only if one is found, so the comments screen may get no
                            // position.
                            for (int i = 0; i < Home.reportList.size(); i++) {

                                if (Home.reportList.get(i).get("newId").toString()
                                        .equals(list.get(position).get("newId").toString())) {

                                    in.putExtra("pos", i);
                                    break;

                                }
                            }
                            // Tells the comments screen it was opened from this one.
                            in.putExtra("profile", true);
                            context.startActivity(in);
                        }
                    });
                    v.startAnimation(animGrow);

                }
            });


            btLike.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The like button grows to 130% over 300 ms; the like request for this row's
                    // map is sent when the animation ends.
                    ScaleAnimation animGrow = new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animGrow.setDuration(300);
                    animGrow.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            reportsAPICalls.reportLike(list.get(position));
                        }
                    });

                    v.startAnimation(animGrow);

                }
            });


            final TextView btnFav = (TextView) convertView.findViewById(R.id.ivStar);

            // Any is_fav value other than "0" shows the filled favourite background.
            if (!list.get(position).get("is_fav").toString().equals("0")) {
                btnFav.setBackgroundResource(R.drawable.post_like_icon_h);

            } else {
                btnFav.setBackgroundResource(R.drawable.post_like_icon);

            }

            btnFav.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The favourite request checks the connection first; the like request above
                    // does not.
                    if (!conDec.isConnectingToInternet()) {
                        showMessageAlert("", getResources().getString(R.string.no_connection), true);
                    } else {
                        reportsAPICalls.reportFav(list.get(position));

                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Changes the icon of btLike, the row built last, then redraws; the redraw rebuilds every row
     * from its own ulikes value, so the final icons come from the maps.
     */
    public static void postExecutionLikeTask(HashMap<String, Object> response) {

        if (!response.get("ulikes").toString().equals("0")) {
            btLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon_h, 0, 0, 0);
        } else {
            btLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Called with is_fav already toggled by the request. "0" means it is no longer a favourite:
     * the copy in Home.reportList with the same newId is updated, and the row leaves the shown
     * tab's list. Otherwise, only on the posts tab, the map is appended to the saved reports.
     */
    public static void postExecutionFavTask(HashMap<String, Object> response) {

        Log.e("Profile", "postExecutionFavTask");

        // The request has already toggled is_fav, so "0" here means the report was just unsaved.
        if (response.get("is_fav").toString().equals("0")) {

            // no longer a favourite
            response.put("is_fav", "0");
            // Only the first Home.reportList entry with the same newId is marked, then the loop
            // stops.
            for (int i = 0; i < Home.reportList.size(); i++) {
                if (Home.reportList.get(i).get("newId").toString()
                        .equals(response.get("newId").toString())) {
                    Home.reportList.get(i).put("is_fav", "0");
                    break;
                }
            }
            // pagerCheck 0 is the saved tab, whose list holds the tapped row.
            if (pagerCheck == 0) {
                // favourites tab: the report may also be one of the user's own posts
                if (response.get("is_editable").toString().equalsIgnoreCase("1")) {
                    for (int i = 0; i < userReports.size(); i++) {
                        if (userReports.get(i).get("newId").toString().equals(response.get("newId").toString())) {
                            userReports.get(i).put("is_fav", "0");
                            break;
                        }
                    }
                }
                // Remove item from list
                list.remove(response);
            } else {
                // On the posts tab the row stays, but the first saved entry with the same newId is
                // dropped from userSavedReports.
                for (int i = 0; i < userSavedReports.size(); i++) {
                    if (userSavedReports.get(i).get("newId").toString().equals(response.get("newId").toString())) {
                        userSavedReports.remove(i);
                        break;
                    }
                }
            }

        } else {

            // mark as favourite
            response.put("is_fav", "1");
            // On the saved tab nothing is added, since that list already holds the row.
            if (pagerCheck == 1) {
                // The response map itself is added, so userReports and userSavedReports then share
                // one object and later edits to it show in both lists.
                userSavedReports.add(response);
            }

        }
        // Redraws the current adapter only; the empty message is not rechecked here.
        listAdapter.notifyDataSetChanged();
    }

}
