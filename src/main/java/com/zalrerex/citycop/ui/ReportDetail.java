/*
 * Shows the details of one report, read from the static map reportData, as a panel over the Home
 * map, and handles the actions taken on it: thanks (like), favourite, comment, share, edit and
 * abuse reporting. onCreateView fills the views from reportData, centres the shared Home.mMap near
 * the report, replaces all map markers with a single pin, and records that pin in Home's static
 * fields. reportData must be set before the fragment is created, and the static likeAction or
 * shareAction flag, when set, makes onCreateView run that action at once. The static
 * finishFragment closes the panel using the fm, repCon and cView saved by the most recent
 * onCreateView and resets the same Home fields. Abuse reports are posted in the background by
 * ReportAbuseTask, and the like, favourite and share actions go through ReportsAPICalls and
 * HelperOperation.
 */
package com.zalrerex.citycop.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.Tour;
import com.zalrerex.citycop.backEndCommunication.ReportsAPICalls;
import com.zalrerex.citycop.common_classes.ActionItem;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.Constants;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.common_classes.QuickAction;
import com.zalrerex.citycop.home.Home;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.intercom.android.sdk.Intercom;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ReportDetail extends Fragment implements View.OnClickListener {
    RelativeLayout reportTypeLay;
    private static final String TAG = ReportDetail.class.getSimpleName();
    /**
     * Saved by onCreateView and used by the static finishFragment, so only the most recently
     * created instance can be closed through it.
     */
    static FragmentManager fm;
    static ReportDetail repCon;
    public static TextView btLike, btComment, tvFav;
    /**
     * Set before this fragment's view is created to request a deferred action; onCreateView then
     * calls performAction, which clears the flag it uses.
     */
    public static boolean likeAction = false, shareAction = false;
    /**
     * reportDetailOpen is set true just before Comments opens and false in finishFragment;
     * mapWindowTap is only cleared here, when the panel is closed from the cross or an alert.
     */
    public static boolean reportDetailOpen = false, mapWindowTap = false;
    static View cView;
    SharedPreferences pref;
    ConnectionDetector conDec;
    /**
     * Pin drawable for the map marker, taken from the fourth field read in SetReportType, which
     * must run before the marker is added.
     */
    int pinImage;
    TextView actDesc, tvIcon, actTime, actDist, userName, tvPor, tvEditReport;
    public static LatLng latLngMarker;
    TextView btShare;
    Animation animGrow;
    public static View shadowView;
    ImageView validate;
    Marker marker;
    QuickAction quick;

    /**
     * Must be set before onCreateView runs. Most keys are read with get(...).toString() and no
     * containsKey check, so a missing key such as descr, likes or latitude throws a
     * NullPointerException while the view is built.
     */
    public static HashMap<String, Object> reportData;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Kept in a static field so finishFragment can animate this view out.
        cView = inflater.inflate(R.layout.report_detail, container, false);
        /******************* GA Hit ***********************************/
        FirebaseAnalytics.getInstance(getContext()).logEvent(getContext().getResources().getString(R.string.ga_show_report), null);

        // The popup behind the arrow button holds a single report-abuse entry, handled by
        // quick_Clicked.
        ActionItem addItem = new ActionItem(1, getResources().getString(R.string.report_abuse), null);

        quick = new QuickAction(getActivity(), LinearLayout.HORIZONTAL);

        quick.addActionItem(addItem);

        quick.setOnActionItemClickListener(quick_Clicked);

        animGrow = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animGrow.setDuration(100);

        // fm and repCon are stored statically here because finishFragment is static and has no
        // instance of its own.
        fm = getFragmentManager();
        repCon = this;
        // The "CityCop" preferences supply the login token, device id and session id read by the
        // actions and by ReportAbuseTask.
        pref = getActivity().getSharedPreferences("CityCop", Context.MODE_PRIVATE);
        conDec = ConnectionDetector.getInstance(getContext());

        reportTypeLay = cView.findViewById(R.id.reportTypeLay);

        shadowView = cView.findViewById(R.id.shadowView);

        tvIcon = cView.findViewById(R.id.tvIcon);

        tvFav = cView.findViewById(R.id.ivFav);
        tvEditReport = cView.findViewById(R.id.tvEditReport);

        actTime = cView.findViewById(R.id.actTime);
        actDesc = cView.findViewById(R.id.actDesc);
        userName = cView.findViewById(R.id.tvUserName);
        tvPor = cView.findViewById(R.id.tvpor);
        actDist = cView.findViewById(R.id.actDist);
        btLike = cView.findViewById(R.id.btLike);
        btLike.setOnClickListener(this);

        validate = cView.findViewById(R.id.validationIcon);

        // The plain like icon is used only when ulikes is present and exactly "0"; a missing key
        // or any other value gives the highlighted icon.
        if (reportData.containsKey("ulikes") && reportData.get("ulikes").toString().equals("0")) {
            btLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
        } else {
            btLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon_h, 0, 0, 0);
        }

        // The validation badge shows only for account_validated "1"; a missing key or any other
        // value hides it.
        if (reportData.containsKey("account_validated") && reportData.get("account_validated").toString().equals("1")) {
            validate.setVisibility(View.VISIBLE);

        } else validate.setVisibility(View.GONE);

        btComment = cView.findViewById(R.id.btComment);
        btComment.setOnClickListener(this);


        // An is_fav of "1" gives the highlighted favourite background and any other value gives
        // the plain one.
        if (reportData.get("is_fav").toString().equals("1")) {
            tvFav.setBackgroundResource(R.drawable.post_like_icon_h);
        } else {
            tvFav.setBackgroundResource(R.drawable.post_like_icon);
        }

        tvFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no stored token the user is sent to the Tour activity with CLEAR_TOP
                // instead of the action running; the like, comment and deferred actions use the
                // same check.
                if (pref.getString("token", "").equals("")) {
                    Intent logout = new Intent(Home.home_activity, Tour.class);
                    startActivity(logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {

                    if (!conDec.isConnectingToInternet()) {
                        showMessageAlert("", getResources().getString(R.string.no_connection), true, false);
                    } else {

                        ReportsAPICalls mReportsAPICalls = ReportsAPICalls.getReportsAPICalls();
                        mReportsAPICalls.setPref(pref);
                        mReportsAPICalls.setParentActivity(Home.home_activity);
                        // The whole report map is handed to reportFav, and the pulse animation
                        // follows at once without waiting for any result.
                        mReportsAPICalls.reportFav(reportData);
                        zoomAnimation(v, 2);

                    }
                }
            }
        });

        // Distance, time and user name are shown with a leading space so they sit apart from the
        // icons next to them.
        actDist.setText(" " + reportData.get("distance").toString());
        actDesc.setText(reportData.get("descr").toString());
        btLike.setText(reportData.get("likes").toString() + " " + getResources().getString(R.string.thanks));
        btComment.setText(reportData.get("comments").toString() + " " + getResources().getString(R.string.comment));
        tvIcon.setText(HelperOperation.getReportName(reportData, getContext()));
        // SetReportType reads this static type, so it has to be set here before that call; a
        // non-integer type_ids throws NumberFormatException.
        ReportFragment.reportType = Integer.parseInt(reportData.get("type_ids").toString());
        actTime.setText(" " + reportData.get("time").toString());
        // Anonymous reports show the anonymous label and clear tvPor's text, though setAvatarType
        // still sets its icon.
        if (reportData.get("is_anonymous").toString().equals("1")) {
            userName.setText(getResources().getText(R.string.anonymous));
            tvPor.setText("");
        } else {
            userName.setText(" " + reportData.get("username").toString());
        }

        ImageButton ibCross = cView.findViewById(R.id.ibCross);
        ibCross.setOnClickListener(this);

        ImageButton ibArrow = cView.findViewById(R.id.arrowImg);
        ibArrow.setOnClickListener(this);
        // setAvatarType and SetReportType run before the marker is built because the marker needs
        // the pinImage that SetReportType sets.
        setAvatarType();
        SetReportType();
        latLngMarker = new LatLng(Double.parseDouble(reportData.get("latitude").toString()), Double.parseDouble(reportData.get("longitude").toString()));

        // The camera aims 0.007 degrees north of the report at zoom 15, so the pin sits below the
        // screen centre; a report at latitude 40.0000 gives a target of 40.0070.
        Home.mMap.animateCamera(CameraUpdateFactory
                .newLatLngZoom(new LatLng(latLngMarker.latitude + 0.007, latLngMarker.longitude), 15));

        HashMap<String, Object> event = new HashMap<String, Object>();
        event.put("report_id", reportData.get("report_id").toString());
        Intercom.client().logEvent("show_report", event);

        // Editing is offered only when is_editable is "1"; the edit screen replaces the mapHome
        // container, goes on the back stack so Back returns here, and is committed allowing state
        // loss.
        if (reportData.get("is_editable").toString().equals("1")) {
            RelativeLayout editLay = cView.findViewById(R.id.editLay);
            editLay.setVisibility(View.VISIBLE);
            editLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
                    ft.replace(R.id.mapHome, new Report_Submit_Edit());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }
            });


        }

        btShare = cView.findViewById(R.id.btShare);
        btShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new HelperOperation().ShareClick(Home.getContext(), getActivity(), getActivity(), reportData, pref);

                /*******************
                 * GA Hit from share
                 ***********************************/
                FirebaseAnalytics.getInstance(getContext()).logEvent(getResources().getString(R.string.share_from_report), null);

                MixpanelAPI mixpanel = MixpanelAPI.getInstance(getContext(), getResources().getString(R.string.mixpanel_token));
                mixpanel.track(getResources().getString(R.string.share_from_report));

            }
        });
        // Clearing the map first leaves the report's pin as the only marker.
        Home.mMap.clear();
        // The marker title is the report's pos value when present, otherwise empty.
        if (reportData.containsKey("pos")) {
            marker = Home.mMap.addMarker(new MarkerOptions()
                    .title(reportData.get("pos").toString()).position(latLngMarker)
                    .icon(BitmapDescriptorFactory.fromResource(pinImage)));

        } else {
            marker = Home.mMap.addMarker(new MarkerOptions().title("").position(latLngMarker)
                    .icon(BitmapDescriptorFactory.fromResource(pinImage)));
        }
        // This compares the stored object itself rather than its toString, so only a String "1"
        // matches; when it does, Home.url is set before the info window is opened.
        if (reportData.get("image").equals("1")) {
            Home.url = reportData.get("image_url").toString();
            marker.showInfoWindow();
        }
        // These Home fields record the open marker and panel; finishFragment sets them back to
        // null and false.
        Home.marker = marker;
        Home.markerOpen = true;
        Home.estoyFragment = true;
        if (likeAction || shareAction) {
            performAction(cView);
        }
        return cView;
    }

    /**
     * Maps the chosen action id to an abuse type: 0 sends "1", 1 sends "2", and any other id sends
     * "3". The report id is newId and the reported user id is empty.
     */
    private QuickAction.OnActionItemClickListener quick_Clicked = new QuickAction.OnActionItemClickListener() {


        public void onItemClick(QuickAction source, int pos, int actionId) {

            if (!conDec.isConnectingToInternet()) {
                showMessageAlert("", getResources().getString(R.string.no_connection), true, false);
            } else {

                if (actionId == 0) {
                    new ReportAbuseTask().execute(reportData.get("newId").toString(), "1", "");
                } else if (actionId == 1) {
                    new ReportAbuseTask().execute(reportData.get("newId").toString(), "2", "");

                } else {
                    new ReportAbuseTask().execute(reportData.get("newId").toString(), "3", "");

                }
            }

        }
    };

    /**
     * Plays sound id at the music stream's relative volume, then scales the view to 1.3x about its
     * centre over 150 ms. A volume of 5 out of 15 gives 0.33 on both channels.
     */
    private void zoomAnimation(final View v, int id) {

        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = actualVolume / maxVolume;

        SoundPool mAudioPool;
        mAudioPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

        mAudioPool.play(id, volume, volume, 1, 0, 1f);

        ScaleAnimation animGrow1 = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animGrow1.setDuration(150);

        v.startAnimation(animGrow1);
    }

    /**
     * Runs at most one deferred action, with like taking precedence over share. Each flag is
     * cleared before the login and connection checks, so a failed attempt is not retried on the
     * next onCreateView.
     */
    private void performAction(View v) {
        if (likeAction) {

            likeAction = false;

            if (pref.getString("token", "").equals("")) {
                Intent logout = new Intent(getActivity(), Tour.class);
                startActivity(logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {

                if (!conDec.isConnectingToInternet()) {
                    showMessageAlert("", getResources().getString(R.string.no_connection), true, false);
                } else {

                    ReportsAPICalls mReportsAPICalls = ReportsAPICalls.getReportsAPICalls();
                    mReportsAPICalls.setPref(pref);
                    mReportsAPICalls.setParentActivity(Home.home_activity);
                    mReportsAPICalls.reportLike(reportData);
                    zoomAnimation(v, 2);
                }
            }
        } else if (shareAction) {

            shareAction = false;

            new HelperOperation().ShareClick(Home.getContext(), getActivity(), getActivity(), reportData, pref);

        }
    }

    /****
     * This method sets the drawable icon of the report name and the
     * background color of the report type layout
     *
     * @param reportName    - name of the report type (not shown)
     * @param drawableIndex - drawable to show as icon
     * @param color         - background color of the view
     */
    public void setReport(String reportName, int drawableIndex,
                          int color) {
        tvIcon.setCompoundDrawablesWithIntrinsicBounds(drawableIndex, 0, 0, 0);
        reportTypeLay.setBackgroundColor(color);
    }

    /***
     * This method set report icon, color and pin according to the report type
     */
    void SetReportType() {

        // getValReport returns a '#'-separated string read as name#icon#color#pin; the last three
        // are parsed as ints, and fewer than four fields throws ArrayIndexOutOfBoundsException.
        String[] reportDetails = HelperOperation.getValReport(getResources(),
                ReportFragment.reportType + "").split("#");
        setReport(reportDetails[0], Integer.valueOf(reportDetails[1]), Integer.valueOf(reportDetails[2]));
        pinImage = Integer.valueOf(reportDetails[3]);
    }

    /**
     * Maps org_avatar_id "1" to "6" onto the small avatar drawables; "6", a missing match and any
     * other value all give avatar3_s, while a missing key throws on toString.
     */
    void setAvatarType() {
        if (reportData.get("org_avatar_id").toString().equals("6"))
            tvPor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.avatar3_s, 0, 0, 0);
        else if (reportData.get("org_avatar_id").toString().equals("1"))
            tvPor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.avatar6_s, 0, 0, 0);
        else if (reportData.get("org_avatar_id").toString().equals("2"))
            tvPor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.avatar5_s, 0, 0, 0);
        else if (reportData.get("org_avatar_id").toString().equals("3"))
            tvPor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.avatar4_s, 0, 0, 0);
        else if (reportData.get("org_avatar_id").toString().equals("4"))
            tvPor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.avatar1_s, 0, 0, 0);
        else if (reportData.get("org_avatar_id").toString().equals("5"))
            tvPor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.avatar2_s, 0, 0, 0);
        else
            tvPor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.avatar3_s, 0, 0, 0);

    }

    /**
     * This is static, so it acts on fm, repCon and cView from the most recent onCreateView. The
     * Home flags are reset at once. The fragment is removed only when the slide-out animation
     * ends, and only if cView is non-null.
     */
    public static void finishFragment() {
        reportDetailOpen = false;

        Home.estoyFragment = false;
        Home.markerOpen = false;
        Home.marker = null;
        // The Home context is used because this method is static and has no fragment context.
        Animation mAnimation = AnimationUtils.loadAnimation(Home.getContext(), R.anim.slide_out_to_top);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation may end after the state was saved, so the removal allows state loss
                // rather than leave the detail shown with the flags cleared. Any other failure is
                // printed and ignored, and Home.showView is skipped.
                try {
                    fm.beginTransaction().remove(repCon).commitAllowingStateLoss();
                    Home.showView();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (cView != null)
            cView.startAnimation(mAnimation);


    }

    /**
     * cancel controls whether Back or a tap outside dismisses the dialog; finish makes the OK
     * button also clear mapWindowTap and close the panel.
     */
    public void showMessageAlert(String title, String messg, boolean cancel, final boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(cancel);
        builder.setTitle(title);
        builder.setMessage(messg);
        builder.setPositiveButton(getResources().getString(R.string.okay),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();

                        if (finish) {
                            mapWindowTap = false;
                            finishFragment();
                        }
                    }
                });

        builder.show();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ibCross) {
            mapWindowTap = false;
            finishFragment();
        } else if (v.getId() == R.id.arrowImg) {
            // The anchor is tagged before show, and an open popup is dismissed first so it is
            // shown again from the arrow; the shadow view is shown along with it.
            v.setTag(R.string.pos, 1);

            if (!quick.isDismissed) {
                quick.dismiss();
            }

            quick.show(v);
            shadowView.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.btComment) {
            // Without a login token the comment button goes to Tour and skips the analytics events
            // below.
            if (pref.getString("token", "").equals("")) {
                Intent logout = new Intent(getActivity(), Tour.class);
                startActivity(logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return;
            }
            ScaleAnimation animGrow = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animGrow.setDuration(150);

            // Opening Comments waits until the 150 ms pulse has ended, then this fragment is
            // removed with a plain commit.
            animGrow.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    reportDetailOpen = true;
                    Intent comment = new Intent(getActivity(), Comments.class);
                    comment.putExtra("reportId", reportData.get("newId").toString());
                    comment.putExtra("descr", reportData.get("descr").toString());
                    comment.putExtra("reportName", tvIcon.getText().toString().trim());
                    comment.putExtra("distance", reportData.get("distance").toString());
                    comment.putExtra("time", reportData.get("time").toString());
                    // reportThumb must hold an integer string, as it is parsed and passed as an
                    // int extra.
                    comment.putExtra("imageThumb", Integer.parseInt(reportData.get("reportThumb").toString()));
                    comment.putExtra("is_fav", reportData.get("is_fav").toString());
                    comment.putExtra("account_validated", reportData.get("account_validated").toString());
                    comment.putExtra("name", reportData.get("username").toString());
                    comment.putExtra("avatar_id", reportData.get("avatar_id").toString());
                    comment.putExtra("is_anonymous", reportData.get("is_anonymous").toString());
                    // Comments favourites and counts the report at this index of Home.reportList.
                    if (reportData.containsKey("pos"))
                        comment.putExtra("pos", Integer.parseInt(reportData.get("pos").toString()));

                    getActivity().startActivity(comment);
                    fm.beginTransaction().remove(repCon).commit();
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });

        /*******************
         * GA Hit from Comment
         ***********************************/
            FirebaseAnalytics.getInstance(getContext()).logEvent(getResources().getString(R.string.comment_from_report), null);

            // These events are logged before the pulse starts, so they are sent even if the
            // Comments screen never opens.
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(getContext(), getResources().getString(R.string.mixpanel_token));
            mixpanel.track(getResources().getString(R.string.comment_from_report));
            v.startAnimation(animGrow);

        }

        // A separate if, not part of the chain above; ga_report_thanks is logged for every tap,
        // while thanks_from_report is logged only after the like has been sent.
        if (v.getId() == R.id.btLike) {

        /*******************
         * GA Hit from Like
         ***********************************/
            FirebaseAnalytics.getInstance(getContext()).logEvent(getContext().getResources().getString(R.string.ga_report_thanks), null);

            if (pref.getString("token", "").equals("")) {
                Intent logout = new Intent(getActivity(), Tour.class);
                startActivity(logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {

                if (!conDec.isConnectingToInternet()) {
                    showMessageAlert("", getResources().getString(R.string.no_connection), true, false);
                } else {

                    ReportsAPICalls mReportsAPICalls = ReportsAPICalls.getReportsAPICalls();
                    mReportsAPICalls.setPref(pref);
                    mReportsAPICalls.setParentActivity(Home.home_activity);
                    mReportsAPICalls.reportLike(reportData);
                    zoomAnimation(v, 2);

					/*******************
                     * GA Hit from Like
					 ***********************************/
                    FirebaseAnalytics.getInstance(getContext()).logEvent(getResources().getString(R.string.thanks_from_report), null);

                    MixpanelAPI mixpanel = MixpanelAPI.getInstance(getContext(), getResources().getString(R.string.mixpanel_token));
                    mixpanel.track(getResources().getString(R.string.thanks_from_report));
                }
            }
        }
    }

    /**
     * Posts one abuse report, with params in the order report id, abuse type and reported user id,
     * while a non-cancelable progress dialog blocks the screen. Results pass to onPostExecute
     * through the errcode and messg fields, not through the return value.
     */
    public class ReportAbuseTask extends AsyncTask<String, String, String> {

        ProgressDialog dialog = null;
        String Result = null;

        String errcode = "", messg = "";

        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(ReportDetail.this.getActivity());
            dialog.setMessage(getResources().getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }

        protected String doInBackground(String... para) {
            try {

                DefaultHttpClient httpclient = new DefaultHttpClient();
                // The body is one JSON object naming the method with the login token, the user's
                // Home position, device, session and build details.
                HttpPost httppost = new HttpPost(Constants.URL);

                JSONObject json = new JSONObject();
                json.put("method", "report_abuse");
                json.put("login_token", pref.getString("token", ""));
                json.put("report_id", para[0]);
                json.put("abuse_type", para[1]);
                json.put("report_user_id", para[2]);
                json.put("user_latitude", Home.lat);
                json.put("user_longitude", Home.lang);
                json.put("users_devices_uuid", pref.getString("device_android_id", ""));
                json.put("is_tracking", "1");
                json.put("tag", "Map");
                json.put("user_dateTime", Constants.getCurrentDatetime());
                json.put("session_id", pref.getString("session_id", ""));
                json.put("version", Constants.getVersion());
                json.put("build_android", Constants.getBuild());
                httppost.setEntity(new StringEntity(json.toString()));

                // The message is read before err-code, so a reply carrying a message but no
                // err-code leaves errcode empty, and onPostExecute shows that message.
                HttpResponse response = httpclient.execute(httppost);
                if (response != null) {
                    // drop a leading UTF-8 byte order mark before parsing
                    Result = EntityUtils.toString(response.getEntity()).replace("\u00EF\u00BB\u00BF{", "{");
                    JSONObject jObject = new JSONObject(Result);
                    messg = jObject.getString("message");
                    errcode = jObject.getString("err-code");
                }
                httpclient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always returns null; onPostExecute reads the fields set above instead.
            return null;
        }

        /**
         * errcode and messg start empty and are set only when the response parses. A failed
         * request or unparsable reply therefore shows the generic error.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The progress dialog is dismissed before any alert is shown.
            dialog.dismiss();

            try {
                // Only an err-code of "0" counts as success; otherwise the server's message is
                // shown, or the generic error when it is empty.
                if (errcode.equals("0")) {
                    showMessageAlert("", getResources().getString(R.string.home_map_abuse_success), true, false);
                } else
                    showMessageAlert("", messg.equals("") ? getResources().getString(R.string.error_generico) : messg, true, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
