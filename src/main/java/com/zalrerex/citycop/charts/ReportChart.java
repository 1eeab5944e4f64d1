/*
 * Shows crime report statistics as two charts in a fragment: a pie of report counts per report
 * type and a bar chart of counts for each of the 24 hours of the day. onCreateView either reads a
 * zone, a date range and a zone name from the fragment arguments (when Home.zoneNotif is set) or
 * reads the saved day filter. It then configures both charts and, if online, enqueues one Retrofit
 * request. The request's callback fills the shared lists entriesPie, crimes, colors and
 * values_hour and passes them to setDataPie and setDataBar. setUpCrimes must run for a type before
 * its pie entry is built, because the entry's label is read from crimes at the same index.
 */
package com.zalrerex.citycop.charts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.APIResponse;
import com.zalrerex.citycop.backEndCommunication.APIService;
import com.zalrerex.citycop.backEndCommunication.APIUtils;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.Constants;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.ui.Home_Recent_Activity;
import com.facebook.appevents.AppEventsLogger;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.intercom.android.sdk.Intercom;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment shown over Home that also acts as its own click listener for the close button and the
 * "see reports" button; it reads and writes several static fields of Home to switch screens and to
 * read the map position.
 */
public class ReportChart extends Fragment implements View.OnClickListener {

    /**
     * Pie slices, one per element of reports_per_type; index i matches crimes and colors at index
     * i.
     */
    ArrayList<PieEntry> entriesPie;
    /**
     * Bar entries whose x is the hour index 0 to 23 and whose y is that hour's report count.
     */
    ArrayList<BarEntry> values_hour;
    /**
     * Slice labels appended by setUpCrimes in response order, so crimes.get(i) labels pie entry i.
     */
    ArrayList<String> crimes;
    /**
     * Slice colors appended alongside crimes; setDataPie hands the whole list to the data set, so
     * slice i is drawn with colors.get(i).
     */
    ArrayList<Integer> colors;
    /**
     * Filled from the fragment arguments only in zone mode; in map mode they stay null and are
     * never sent.
     */
    String date_start, date_end, zone_id;

    View rootView;
    Typeface tf;

    SharedPreferences pref;
    private APIService mAPIService;
    /**
     * Static, so it is shared by every instance of this fragment and is replaced on each
     * onCreateView.
     */
    private static ConnectionDetector conDec;

    private PieChart mChartPie;
    private BarChart mChartBar;
    private HelperOperation ho;


    /**
     * Gets the API service and helper at construction time, before any view or context exists;
     * fragments need a public no-argument constructor so the system can recreate them.
     */
    public ReportChart() {
        mAPIService = APIUtils.getAPIService();
        ho = HelperOperation.getHelperOperation();
    }

    /**
     * Builds the view, picks zone mode or map mode from Home.zoneNotif, sets the header texts,
     * configures both charts and starts the matching stats request.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.report_chart, container, false);
        rootView.findViewById(R.id.bar);

        // This preferences file holds the login token, the day filter, the device id and the
        // session id that the requests send.
        pref = getActivity().getSharedPreferences("CityCop", Context.MODE_PRIVATE);
        conDec = ConnectionDetector.getInstance(getContext());

        TextView tittle = (TextView) rootView.findViewById(R.id.tittle);
        TextView textp1 = (TextView) rootView.findViewById(R.id.texto1);
        TextView textp2 = (TextView) rootView.findViewById(R.id.texto2);
        TextView textp3 = (TextView) rootView.findViewById(R.id.texto3);
        TextView textp4 = (TextView) rootView.findViewById(R.id.texto4);

        // Zone mode expects arguments carrying date_start, date_end, zone_id and zone_name.
        if (Home.zoneNotif) {
            Bundle bundle = this.getArguments();
            date_start = bundle.getString("date_start");
            date_end = bundle.getString("date_end");
            zone_id = bundle.getString("zone_id");

            String zone_name = bundle.getString("zone_name");
            // Header reads the zone label resource, a space and the zone name; the second line
            // appends the date range as "start - end".
            String label1 = getResources().getString(R.string.chart_label_zone_p1) + " " +zone_name;
            String label2 = getResources().getString(R.string.chart_label_zone_p2) + date_start + " - " + date_end;
            textp1.setText(label1);
            textp2.setText(label2);

        }else {
            // Defaults to -1 when no filter was saved. Only 2, 7, 15 and 30 have their own label;
            // any other value, such as -1 or 10, falls to the generic chart_label_days text.
            int days = pref.getInt("days", -1);

            if(days == 2){
                String label3 = getResources().getString(R.string.chart_label_days2);
                textp3.setText(label3);
            }else if(days == 7){
                String label3 = getResources().getString(R.string.chart_label_days7);
                textp3.setText(label3);
            }else if(days == 15){
                String label3 = getResources().getString(R.string.chart_label_days15);
                textp3.setText(label3);
            }else if(days == 30){
                String label3 = getResources().getString(R.string.chart_label_days30);
                textp3.setText(label3);
            }else{
                String label3 = getResources().getString(R.string.chart_label_days);
                textp3.setText(label3);
            }

        }


        ImageButton ibCross = (ImageButton) rootView.findViewById(R.id.ibCross);
        ibCross.setOnClickListener(this);

        Button verReportes = (Button) rootView.findViewById(R.id.ver_reportes);
        verReportes.setOnClickListener(this);

        // The font is loaded before setUpPieChart and setUpBarChart because both, and later
        // setDataPie and setDataBar, apply tf to axes, legend and values.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/mueso_small.otf");

        // New empty lists for each view creation; the request callbacks append to them.
        crimes = new ArrayList<>();
        colors = new ArrayList<>();
        entriesPie = new ArrayList<>();
        values_hour = new ArrayList<>();

        // Charts are configured before the request so their no-data text shows until a response
        // arrives.
        setUpPieChart();
        setUpBarChart();

        // When offline, only a toast is shown and no request is made, so both charts keep their
        // no-data text.
        if (!conDec.isConnectingToInternet()) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_connection),
                    Toast.LENGTH_SHORT).show();

        } else {
            if(Home.zoneNotif){
                //get_zone_stats
                textp1.setVisibility(View.VISIBLE);
                textp2.setVisibility(View.VISIBLE);
                textp3.setVisibility(View.GONE);
                // The zone request is sent only for a non-empty zone id; otherwise the header is
                // shown over empty charts.
                if (zone_id!=null && !zone_id.equals(""))
                    getZoneStats();
            }else{
                textp1.setVisibility(View.GONE);
                textp2.setVisibility(View.GONE);
                textp3.setVisibility(View.VISIBLE);
                getReportListStats();
            }
        }

        return rootView;
    }

    /**
     * Handles the close button and the "see reports" button; any other view id does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibCross) {
            finishFragment();
        }else if (v.getId() == R.id.ver_reportes) {
            // The same event name is sent to Intercom, the Facebook app events logger, Mixpanel
            // and Firebase Analytics.
            Intercom.client().logEvent(getResources().getString(R.string.chartSeeReports));
            AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
            logger.logEvent(getResources().getString(R.string.chartSeeReports));

            MixpanelAPI mixpanel = MixpanelAPI.getInstance(getContext(), getResources().getString(R.string.mixpanel_token));
            mixpanel.track(getResources().getString(R.string.chartSeeReports));

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            mFirebaseAnalytics.logEvent(getResources().getString(R.string.chartSeeReports), null);


            // In zone mode the chart stays open and is drawn again from the zone's report list
            // stats. In map mode the chart closes and the recent activity screen opens.
            if(Home.zoneNotif){
                getReportListZoneStats();
            }else{
                finishFragment();
                openRecentActivity();
            }
        }
    }

    /**
     * Removes this fragment, clears Home's fragment flag and lets Home restore its own views.
     */
    private void finishFragment() {
        getFragmentManager().beginTransaction().remove(this).commit();
        Home.estoyFragment = false;

        Home.showView();
    }

    /**
     * Switches Home's static views to the recent activity tab, hiding the map and zones views,
     * then starts Home_Recent_Activity; FLAG_ACTIVITY_CLEAR_TOP removes any activities above an
     * existing instance of it in the task.
     */
    private void openRecentActivity() {
        Home.recentAct_View.setVisibility(View.VISIBLE);
        Home.map_View.setVisibility(View.GONE);
        Home.zones_View.setVisibility(View.GONE);
        Home.icon_tab_z.setImageResource(R.drawable.icon_myzones);

        Intent intent = new Intent(getActivity(), Home_Recent_Activity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    // get_zone_stats
    public void getZoneStats() {

        // Zone stats request body: zone, date range and login token, plus the tracking fields that
        // all three requests send.
        JsonObject params = new JsonObject();
        params.addProperty("method", "get_zone_stats");
        params.addProperty("zone_id", zone_id);
        params.addProperty("date_start", date_start);
        params.addProperty("date_end", date_end);
        // An empty string is sent when no token has been saved.
        params.addProperty("login_token", pref.getString("token", ""));
        params.addProperty("user_latitude", Home.lat);
        params.addProperty("user_longitude", Home.lang);
        params.addProperty("users_devices_uuid", pref.getString("device_android_id", ""));
        params.addProperty("is_tracking", "1");
        params.addProperty("tag", "Map");
        params.addProperty("user_dateTime", Constants.getCurrentDatetime());
        params.addProperty("session_id", pref.getString("session_id", ""));
        params.addProperty("version", Constants.getVersion());
        params.addProperty("build_android", Constants.getBuild());


        // Nothing is drawn unless the HTTP call succeeds, the fragment is still shown and the body
        // reports no error; otherwise the charts keep their no-data text.
        mAPIService.getZoneStats(params).enqueue(new Callback<JsonObject>() {
            // Runs on the main thread; isAdded guards the calls below that need getResources,
            // which fails once the fragment is detached.
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && isAdded()) {
                    APIResponse r = new APIResponse(response);
                    if (!r.hasError()) {

                        // reports_per_type holds report_type_id and cant per type;
                        // reports_per_hour holds a cant per hour.
                        JSONArray reports_per_type = r.getCustomJsonArray("reports_per_type");
                        JSONArray reports_per_hour = r.getCustomJsonArray("reports_per_hour");


                        // Each element first appends a label and color through setUpCrimes, then a
                        // slice labelled with crimes.get(i). Example: [{report_type_id 2, cant 5},
                        // {report_type_id 9, cant 1}] gives slices (5, auto theft) and (1, other),
                        // shown as about 83.3% and 16.7% because the pie uses percent values.
                        for (int i = 0; i < reports_per_type.length(); i++) {
                            JSONObject rep = null;
                            try {
                                rep = reports_per_type.getJSONObject(i);
                                int report_type_id = rep.getInt("report_type_id");
                                setUpCrimes(report_type_id);

                                int reports = (rep.getInt("cant"));
                                entriesPie.add(new PieEntry(reports, crimes.get(i)));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        setDataPie();

                        // Always reads 24 positions; an index the array lacks throws a
                        // JSONException that is caught, so that hour gets no bar while later hours
                        // are still read. Example: element 13 with cant 4 becomes BarEntry(13, 4),
                        // labelled "1" on the axis.
                        for (int j= 0; j<24; j++) {
                            JSONObject rep = null;
                            try {
                                rep = reports_per_hour.getJSONObject(j);
                                int reports_h = (rep.getInt("cant"));
                                values_hour.add(new BarEntry(j, reports_h));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        setDataBar();

                    }
                }
            }

            // A failed call is only logged; the charts keep whatever they already show.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag", "error" + t.toString());
                } catch (Resources.NotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    // get_report_list_stats
    public void getReportListStats() {

        JsonObject params = new JsonObject();
        params.addProperty("method", "get_report_list_stats");
        params.addProperty("latitude", Home.lat_mapa);
        params.addProperty("longitude", Home.lang_mapa);
        // The same preference value that chose the header label; -1 is sent when none was saved.
        params.addProperty("day_filter", pref.getInt("days", -1));
        params.addProperty("zoom", Home.current_zoom);
        params.addProperty("user_latitude", Home.lat);
        params.addProperty("user_longitude", Home.lang);
        params.addProperty("users_devices_uuid", pref.getString("device_android_id", ""));
        params.addProperty("is_tracking", "1");
        params.addProperty("tag", "Map");
        params.addProperty("user_dateTime", Constants.getCurrentDatetime());
        params.addProperty("session_id", pref.getString("session_id", ""));
        params.addProperty("version", Constants.getVersion());
        params.addProperty("build_android", Constants.getBuild());


        mAPIService.getReportListStats(params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && isAdded()) {
                    APIResponse r = new APIResponse(response);
                    if (!r.hasError()) {

                        JSONArray reports_per_type = r.getCustomJsonArray("reports_per_type");
                        JSONArray reports_per_hour = r.getCustomJsonArray("reports_per_hour");

                        // First pass appends one label and color per type, so crimes and colors
                        // are complete before any slice is built.
                        for (int i = 0; i < reports_per_type.length(); i++) {
                            JSONObject rep = null;
                            try {
                                rep = reports_per_type.getJSONObject(i);
                                int report_type_id = rep.getInt("report_type_id");
                                setUpCrimes(report_type_id);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Second pass builds the slices; crimes.get(i) relies on the first pass
                        // having appended one label per element.
                        for (int i = 0; i < reports_per_type.length(); i++) {
                            JSONObject rep = null;
                            try {
                                rep = reports_per_type.getJSONObject(i);
                                int reports = (rep.getInt("cant"));
                                entriesPie.add(new PieEntry(reports, crimes.get(i)));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        setDataPie();

                        for (int j= 0; j<24; j++) {
                            JSONObject rep = null;
                            try {
                                rep = reports_per_hour.getJSONObject(j);
                                int reports_h = (rep.getInt("cant"));
                                values_hour.add(new BarEntry(j, reports_h));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        setDataBar();

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag", "error" + t.toString());
                } catch (Resources.NotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    // get_report_list_zone_stats
    public void getReportListZoneStats() {

        JsonObject params = new JsonObject();
        params.addProperty("method", "get_report_list_zone_stats");
        params.addProperty("zone_id", zone_id);
        params.addProperty("date_start", date_start);
        params.addProperty("date_end", date_end);
        params.addProperty("login_token", pref.getString("token", ""));
        params.addProperty("user_latitude", Home.lat);
        params.addProperty("user_longitude", Home.lang);
        params.addProperty("users_devices_uuid", pref.getString("device_android_id", ""));
        params.addProperty("is_tracking", "1");
        params.addProperty("tag", "Map");
        params.addProperty("user_dateTime", Constants.getCurrentDatetime());
        params.addProperty("session_id", pref.getString("session_id", ""));
        params.addProperty("version", Constants.getVersion());
        params.addProperty("build_android", Constants.getBuild());

        mAPIService.getReportListZoneStats(params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful() && isAdded()) {

                    APIResponse r = new APIResponse(response);

                    if (!r.hasError()) {


                        JSONArray reports_per_type = r.getCustomJsonArray("reports_per_type");
                        JSONArray reports_per_hour = r.getCustomJsonArray("reports_per_hour");

                        // This endpoint's arrays are checked for null, so the pie and the bar
                        // chart are each drawn only when their own array is present. Each chart's
                        // lists are emptied first, as they still hold the first load's entries.
                        if (reports_per_type != null){
                            crimes.clear();
                            colors.clear();
                            entriesPie.clear();

                            // Labels and colors are rebuilt in response order from the now empty
                            // lists, so index i again matches pie entry i.
                            for (int i = 0; i < reports_per_type.length(); i++) {
                                JSONObject rep = null;
                                try {
                                    rep = reports_per_type.getJSONObject(i);
                                    int report_type_id = rep.getInt("report_type_id");
                                    setUpCrimes(report_type_id);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            for (int i = 0; i < reports_per_type.length(); i++) {
                                JSONObject rep = null;
                                try {
                                    rep = reports_per_type.getJSONObject(i);
                                    int reports = (rep.getInt("cant"));
                                    entriesPie.add(new PieEntry(reports, crimes.get(i)));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // setDataPie builds a new data set from the refilled lists and
                            // replaces the pie's previous data.
                            setDataPie();
                        }

                        if (reports_per_hour != null){
                            values_hour.clear();

                            // Same fixed 24-hour read as the first load; the bar chart is animated
                            // again by setDataBar.
                            for (int j= 0; j<24; j++) {
                                JSONObject rep = null;
                                try {
                                    rep = reports_per_hour.getJSONObject(j);
                                    int reports_h = (rep.getInt("cant"));
                                    values_hour.add(new BarEntry(j, reports_h));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            setDataBar();
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag", "error" + t.toString());
                } catch (Resources.NotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * One-time pie styling. Percent values are turned on, so each slice shows its share of the
     * total instead of its count. The later setDrawEntryLabels(false) call leaves slice labels
     * off, so type names appear only in the legend.
     */
    private void setUpPieChart() {
        mChartPie = rootView.findViewById(R.id.chartPie);

        mChartPie.setUsePercentValues(true);
        mChartPie.getDescription().setEnabled(false);
        // The 90-unit right offset leaves room for the vertical legend that setDataPie draws
        // inside the chart at the right.
        mChartPie.setExtraOffsets(20.f,10.f,90.f,5.f);

        mChartPie.setDrawCenterText(false);

        mChartPie.setDrawHoleEnabled(true);
        mChartPie.setHoleColor(Color.WHITE);

        mChartPie.setTransparentCircleColor(Color.WHITE);
        mChartPie.setTransparentCircleAlpha(110);

        // Hole and transparent circle radii are percentages of the pie radius; 30 and 31 give a
        // one-percent translucent ring around the hole.
        mChartPie.setHoleRadius(30f);
        mChartPie.setTransparentCircleRadius(31f);

        mChartPie.setRotationAngle(0);
        mChartPie.setRotationEnabled(true);
        mChartPie.setHighlightPerTapEnabled(true);
        mChartPie.setDrawEntryLabels(true);
        // Shown until setDataPie gives the chart data.
        mChartPie.setNoDataText(getResources().getString(R.string.no_data_chart));
        mChartPie.setDrawEntryLabels(false);

        mChartPie.getLegend().setEnabled(true);

    }

    /**
     * Builds a new pie data set from entriesPie and colors each time it runs and replaces the
     * chart's data. The empty label keeps the data set from adding its own name to the legend.
     */
    private void setDataPie() {
        PieDataSet dataSet = new PieDataSet(entriesPie, "");

        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(2f);
        dataSet.setValueLinePart1Length(0.7f);
        dataSet.setValueLinePart2Length(0.5f);

        dataSet.setValueLinePart1OffsetPercentage(0.8f);
        // Values are drawn outside the slices, joined by value lines whose two parts are 0.7 and
        // 0.5 in length.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        dataSet.setSelectionShift(5f);
        // The data set takes the whole colors list, which setUpCrimes keeps the same length and
        // order as the entries.
        dataSet.setColors(colors);

        Legend legend=mChartPie.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        // Legend entries are stacked vertically inside the chart, centered on the right edge,
        // within the right offset set in setUpPieChart.
        legend.setDrawInside(true);
        legend.setXEntrySpace(0f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);
        legend.setXOffset(0f);

        legend.setTextColor(Color.BLACK);
        legend.setTextSize(10f);
        legend.setTypeface(tf);

        PieData data = new PieData(dataSet);
        // PercentFormatter appends "%" to the percent values produced by setUsePercentValues.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(tf);
        mChartPie.setData(data);
        // undo all highlights
        mChartPie.highlightValues(null);

    }

    /**
     * One-time bar chart styling: hour labels on the bottom x axis, one left y axis starting at
     * zero and no legend.
     */
    private void setUpBarChart() {
        mChartBar = rootView.findViewById(R.id.chartBar);
        mChartBar.setNoDataText(getResources().getString(R.string.no_data_chart));
        mChartBar.setDrawBarShadow(false);
        mChartBar.setDrawValueAboveBar(true);

        mChartBar.getDescription().setEnabled(false);
        mChartBar.getLegend().setEnabled(false);
        mChartBar.setDrawGridBackground(false);

        XAxis xAxis = mChartBar.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(tf);
        xAxis.setDrawGridLines(false);
        // Granularity 1 with 24 labels gives each hour index its own label instead of letting the
        // library thin them out.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(24);
        // Labels for indexes 0 to 23 on a 12-hour clock; index 0 and index 12 both read "12". The
        // "|" characters sit on each side of the boundary between index 11 and index 12.
        String[] values = new String[] {
                "12", "1", "2", "3",
                "4", "5", "6", "7",
                "8", "9", "10", " 11 |",
                "| 12", "1", "2", "3",
                "4", "5", "6", "7",
                "8", "9", "10", "11"
        };

        xAxis.setValueFormatter(new IndexAxisValueFormatter(values));

        YAxis leftAxis = mChartBar.getAxisLeft();
        leftAxis.setTypeface(tf);
        // Zero decimal places, so the report counts show as whole numbers.
        leftAxis.setValueFormatter(new DefaultAxisValueFormatter(0));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // 15 percent extra space above the tallest bar; the minimum of 0 keeps the bars rising
        // from the bottom edge.
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);

        mChartBar.getAxisRight().setEnabled(false);
        // Value text is drawn only while no more than 60 values are visible; setDataBar turns
        // values off anyway.
        mChartBar.setMaxVisibleValueCount(60);
        mChartBar.setPinchZoom(false);

    }

    /**
     * Wraps values_hour in one data set colored with R.color.blue and replaces the chart's data.
     * Value drawing is turned off, so the text size, formatter, color and typeface apply only if
     * it is turned on again. A bar width of 0.9 leaves a 0.1 gap between hours, and the bars grow
     * in over 1400 ms.
     */
    private void setDataBar() {
        BarDataSet set1;

        set1 = new BarDataSet(values_hour, "");
        set1.setColors(new int[] { getResources().getColor(R.color.blue) });
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        data.setValueFormatter(new DefaultValueFormatter(0));
        data.setDrawValues(false);

        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(tf);
        data.setBarWidth(0.90f);
        mChartBar.setData(data);
        mChartBar.animateY(1400);
    }

    /**
     * Maps a report type id to a label and a color. Ids 1 to 9 each have their own pair; any other
     * id, such as 0 or 12, gets the suspicious activity pair, the same as id 5. Each call appends
     * exactly one label and one color, which keeps the two lists in step.
     */
    private void setUpCrimes(int crime) {
        if (crime == 1) {
            crimes.add(getResources().getString(R.string.reports_assault));
            colors.add(getResources().getColor(R.color.report_1));

        } else if (crime == 2) {
            crimes.add(getResources().getString(R.string.reports_auto_theft));
            colors.add(getResources().getColor(R.color.report_2));

        } else if (crime == 3) {
            crimes.add(getResources().getString(R.string.reports_burglary));
            colors.add(getResources().getColor(R.color.report_3));

        } else if (crime == 4) {
            crimes.add(getResources().getString(R.string.reports_shop_lifting));
            colors.add(getResources().getColor(R.color.report_4));

        } else if (crime == 5) {
            crimes.add(getResources().getString(R.string.reports_suspicious_activity));
            colors.add(getResources().getColor(R.color.report_5));

        } else if (crime == 6) {
            crimes.add(getResources().getString(R.string.reports_homicide));
            colors.add(getResources().getColor(R.color.report_6));

        } else if (crime == 7) {
            crimes.add(getResources().getString(R.string.reports_vandalism));
            colors.add(getResources().getColor(R.color.report_7));

        } else if (crime == 8) {
            crimes.add(getResources().getString(R.string.reports_drugs));
            colors.add(getResources().getColor(R.color.report_8));

        } else if (crime == 9) {
            crimes.add(getResources().getString(R.string.other));
            colors.add(getResources().getColor(R.color.report_9));

        } else {
            crimes.add(getResources().getString(R.string.reports_suspicious_activity));
            colors.add(getResources().getColor(R.color.report_5));

        }
    }

    /**
     * Clears Home.reportList and adds one map per element of the array, keyed by the names the
     * list screens read, such as report_id, descr, distance, time and reportName.
     */
    private void loadReports(JSONArray array) {
        JSONObject obj;
        Home.reportList.clear();

        // Output format for the report date, with US English day and month names.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Server dates are read as GMT and then reformatted in the device's default time zone.
        serverDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        for (int i = 0; i < array.length(); i++) {
            HashMap<String, Object> rep = new HashMap<>();
            obj = null;

            try {
                obj = array.getJSONObject(i);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException or ParseException stops filling this map early; the map is still
            // added to Home.reportList below with the keys set so far.
            try {
                //Parsing Server Date
                String dateString = obj.get("report_date").toString();
                serverDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                // The server sends report_date as "yyyy-MM-dd HH:mm:ss" in GMT; parsing turns it
                // into an absolute instant.
                Date startDate = serverDateFormat.parse(dateString);

                // Getting local Date
                sdf.setTimeZone(TimeZone.getDefault());
                String finalDate = sdf.format(startDate);

                rep.put("report_id", obj.getString("report_id"));
                rep.put("descr", obj.getString("report_description"));
                rep.put("latitude", obj.getString("latitude"));
                rep.put("longitude", obj.getString("longitude"));
                rep.put("is_anonymous", obj.getString("report_is_anonymous"));
                rep.put("reportdate", finalDate);

                // Report creation date
                String date_of_creation = obj.getString("created");
                rep.put("date_of_creation", date_of_creation);

                String reportType = obj.getString("report_type_id");
                rep.put("type_ids", reportType);
                // newId holds the same value as report_id.
                rep.put("newId", obj.getString("report_id"));
                rep.put("image", obj.getString("is_image"));
                rep.put("crime_name", obj.getString("crime_name"));
                rep.put("image_name", obj.getString("image_name"));
                rep.put("image_url", obj.getString("image_url"));
                rep.put("likes", obj.getString("likes"));
                rep.put("ulikes", obj.getString("ulikes"));
                rep.put("comments", obj.getString("comments"));
                rep.put("username", obj.getString("username"));
                rep.put("is_fav", obj.getString("is_fav"));
                rep.put("is_editable", obj.getString("is_editable"));
                rep.put("lost_found", obj.getString("lost_found"));

                // At most two decimals and no trailing zeros, in the default locale: "3.14159"
                // becomes "3.14" plus the km label, and "2.50" becomes "2.5".
                DecimalFormat df2 = new DecimalFormat("#.##");
                String distance = obj.getString("distance");
                distance = df2.format(Double.parseDouble(distance)) + " " + getResources().getString(R.string.km);
                rep.put("distance", distance);
                rep.put("account_validated", obj.getString("account_validated"));
                rep.put("org_avatar_id", obj.getString("avatar_id"));
                // The raw avatar id is kept under org_avatar_id; avatar_id holds the result of
                // HelperOperation.getAvatar as a string.
                rep.put("avatar_id", HelperOperation.getAvatar(obj.getString("avatar_id"))+"");

                // The coarsest unit whose count is still small is chosen. Example: min "45" gives
                // "45" plus the minutes-ago text; min "90" and hour "1" give "1" plus the
                // hours-ago text; hour "30" falls to the day count.
                if (Integer.parseInt(obj.getString("min")) < 60)
                    rep.put("time", obj.getString("min") + " " + getResources().getString(R.string.minAgo));
                else if (Integer.parseInt(obj.getString("hour")) < 24)
                    rep.put("time", obj.getString("hour") + " " + getResources().getString(R.string.hoursAgo));
                else
                    rep.put("time", obj.getString("days") + " " + getResources().getString(R.string.dayAgo));


                // Report type name and thumbnail, separated by '#'
                String sourceString = HelperOperation.getValReport(getResources(), reportType);
                String[] separated = sourceString.split("#");
                rep.put("reportName", separated[0]);
                rep.put("reportThumb", separated[1]);

            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }

            // Added even when parsing stopped early, so the list keeps one map per array element.
            Home.reportList.add(rep);
        }

    }
}
