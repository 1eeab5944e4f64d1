/*
 * Sends report-related requests to the backend and copies each reply into static state on the
 * screens that show it (Home, Home_Recent_Activity, Comments, ReportDetail, Profile and the report
 * submit screens). Callers get the one shared instance from getReportsAPICalls. They must call
 * setPref before any request method, because every method reads preferences while building its
 * body. They must also set the parent activity before replies arrive, because the callbacks use it
 * for context, resources, dialogs and to choose which screen to refresh. Every request is enqueued
 * asynchronously through the APIService and wrapped in APIResponse on reply. A reply with an
 * unsuccessful HTTP status is ignored, and a transport failure is only logged.
 */
package com.zalrerex.citycop.backEndCommunication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.common_classes.Constants;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.ui.Comments;
import com.zalrerex.citycop.ui.Home_Recent_Activity;
import com.zalrerex.citycop.ui.Profile;
import com.zalrerex.citycop.ui.ReportDetail;
import com.zalrerex.citycop.ui.Report_Submit;
import com.zalrerex.citycop.ui.Report_Submit_Edit;
import com.zalrerex.citycop.ui.Utils;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles all the calls to the reports section in the API
 * */
public class ReportsAPICalls {
    /**
     * Activity given to the last setParentActivity call. Callbacks test it with instanceof to pick
     * which screen's static views to update, and use it for resources and as the owner of alert
     * dialogs. The instance is shared, so a reply is handled against whichever activity was set
     * most recently, not the one active when the request was sent.
     */
    private Activity parentActivity;
    /**
     * Lazily created shared instance returned by getReportsAPICalls.
     */
    private static ReportsAPICalls apiCalls;

    /**
     * Service whose calls are enqueued, so each request method returns before its reply is
     * handled.
     */
    private APIService mAPIService;
    private HelperOperation ho;
    /**
     * Preferences holding the login token, device id, session id, filters and the request counter.
     * It stays null until setPref is called; initParameters and getReportList also write to it.
     */
    private SharedPreferences pref;

    /**
     * Public, so a separate instance can be built, but such an instance has no pref or parent
     * activity until both setters are called on it.
     */
    public ReportsAPICalls (){
        mAPIService = APIUtils.getAPIService();
        ho = HelperOperation.getHelperOperation();
    }

    /**
     * The first call creates the instance and every later call returns that same object, so
     * setters applied once stay in effect for all callers.
     */
    public static ReportsAPICalls getReportsAPICalls(){
        if (apiCalls == null){
            apiCalls = new ReportsAPICalls();
        }
        return apiCalls;
    }

    /**
     * Must run before any request method, since each one reads this field while building its body.
     */
    public void setPref(SharedPreferences pref) {
        this.pref = pref;
    }

    /**
     * Replaced on each call; see the field comment for how replies use it.
     */
    public void setParentActivity(Activity mActivity) {
        this.parentActivity = mActivity;
    }

    /**
     * Asks the server for map and filter settings, then stores them in Home's static fields and in
     * preferences so later requests and map drawing can use them.
     */
    public void initParameters(){
        JsonObject postParametersObj = new JsonObject();
        postParametersObj.addProperty("method", "init_parameter");
        // The device token comes from preferences under reg_id and is sent as an empty string when
        // none is stored. Unlike the other requests, this one reports is_tracking as 0.
        postParametersObj.addProperty("users_device_token", pref.getString("reg_id", ""));
        postParametersObj.addProperty("users_device_type", "2");
        postParametersObj.addProperty("is_tracking","0");

        // The body above is complete at this point. The reply is handled later in onResponse,
        // after this method has returned.
        mAPIService.initParameters(postParametersObj).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A reply with an unsuccessful HTTP status leaves every Home field and preference
                // unchanged.
                if (response.isSuccessful()){
                    APIResponse myResponse = new APIResponse(response);

                    if (!myResponse.hasError()){
                        JSONObject data = myResponse.getData();

                        // One try covers every field. If a key is missing, getString or
                        // getJSONArray throws at that key, so values read before it are already
                        // stored and values after it keep their previous contents. For example, if
                        // min_zoom is missing, table, dic_distance_heatmap and timeAgain are
                        // updated, but zoom_noTraer and the preference writes are not.
                        try{
                            // This key is only refreshed when it already exists in preferences. It
                            // is never created here.
                            if (pref.contains("Intercom_messenger")) {
                                pref.edit().putString("Intercom_messenger",data.getString("Intercom_messenger")).apply();
                            }

                            // These statics drive map loading. getReportList compares current_zoom
                            // with zoom_noTraer before redrawing, and current_zoom is reset here
                            // to the server's normal zoom.
                            Home.table = data.getJSONArray("dic_distance");
                            Home.dic_distance_heatmap = data.getJSONArray("dic_distance_heatmap");
                            Home.timeAgain = data.getInt("time_search_again");
                            // The zoom values arrive as strings and are parsed to floats. They are
                            // also stored in preferences below, so they are available without this
                            // reply.
                            Home.zoom_noTraer = Float.parseFloat(data.getString("min_zoom"));
                            Home.zoomPF = Float.parseFloat(data.getString("min_zoom_fixed_point"));
                            Home.topReport = data.getInt("min_count_report");
                            Home.current_zoom = Float.parseFloat(data.getString("normal_zoom"));

                            // Each line opens its own editor and applies one value. Every write is
                            // therefore independent, and a later exception does not undo earlier
                            // writes.
                            pref.edit().putFloat("min_zoom", Float.parseFloat(data.getString("min_zoom"))).apply();
                            pref.edit().putFloat("normal_zoom", Float.parseFloat(data.getString("normal_zoom"))).apply();
                            pref.edit().putFloat("max_zoom", Float.parseFloat(data.getString("max_zoom"))).apply();

                            //store base paths for fixed point and report images
                            pref.edit().putString("path_url_fixedPoint_pins", data.getString("path_url_fixedPoint_pins")).apply();
                            pref.edit().putString("path_url_fixedPoint_logos", data.getString("path_url_fixedPoint_logos")).apply();
                            pref.edit().putString("path_url_fixedPoint_images", data.getString("path_url_fixedPoint_images")).apply();
                            pref.edit().putString("path_url_report_images", data.getString("path_url_report_images")).apply();

                            // has_init_default acts as a first-run flag: 0 means the defaults were
                            // never written. Setting it to 1 afterwards stops later init replies
                            // from overwriting the days filter and the fixed-point visibility that
                            // the user may have changed.
                            if (pref.getInt("has_init_default", 0) == 0){
                                // The days filter arrives as a string and is stored as an int.
                                // getReportList and getHeatmapList send it, with -1 when it is
                                // absent.
                                pref.edit().putInt("days", Integer.parseInt(data.getString("filter_reports_time"))).apply();
                                pref.edit().putBoolean("ver_puntos_fijos", true).apply();
                                pref.edit().putInt("has_init_default", 1).apply();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }
            }

            // On a network failure only a log line is written. Home keeps its previous settings
            // and no dialog is shown.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try{
                    Log.e("Tag", "error" + t.toString());

                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Requests the reports around the current map centre and zoom, using the stored filters. The
     * reply replaces Home.reportList and, depending on zoom and the calling screen, redraws the
     * map or refreshes the recent-activity list.
     */
    public void getReportList() {
        JsonObject postParametersObj = new JsonObject();
        postParametersObj.addProperty("method", "report_list");
        // The map centre (lat_mapa, lang_mapa) and the user's own position (lat, lang) are sent as
        // separate pairs.
        postParametersObj.addProperty("user_dateTime", Constants.getCurrentDatetime());

        postParametersObj.addProperty("login_token", pref.getString("token", ""));
        postParametersObj.addProperty("latitude", Home.lat_mapa);
        postParametersObj.addProperty("longitude", Home.lang_mapa);
        postParametersObj.addProperty("zoom", Home.current_zoom);
        // The reply carries its own request_number, which is compared with the stored value when
        // the reply arrives. Each request counts one more.
        pref.edit().putInt("request_number", pref.getInt("request_number", 0) + 1).apply();
        postParametersObj.addProperty("request_number", pref.getInt("request_number", 0));
        postParametersObj.addProperty("user_latitude", Home.lat);
        postParametersObj.addProperty("user_longitude", Home.lang);
        // Filter defaults when nothing is stored: days -1, category 0 and type 0.
        postParametersObj.addProperty("days", pref.getInt("days", -1));
        postParametersObj.addProperty("category", pref.getInt("category", 0));
        postParametersObj.addProperty("type", pref.getInt("type", 0));
        postParametersObj.addProperty("users_devices_uuid", pref.getString("device_android_id",""));
        postParametersObj.addProperty("is_tracking", "1");
        postParametersObj.addProperty("tag", "");
        postParametersObj.addProperty("version", Constants.getVersion());
        postParametersObj.addProperty("build_android",  Constants.getBuild());

        // Both branches send a string, so a missing session id goes out as an empty string rather
        // than as an absent key.
        if (pref.contains("session_id"))
            postParametersObj.addProperty("session_id", pref.getString("session_id", ""));
        else
            postParametersObj.addProperty("session_id", "");

        mAPIService.getReportList(postParametersObj).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()){
                    APIResponse myResponse = new APIResponse(response);

                    if (!myResponse.hasError()){
                        // The server returns these flags as strings and they are parsed to ints.
                        // They are set before the staleness check below, so even a dropped reply
                        // updates them.
                        Home.has_kml_stats = Integer.parseInt(myResponse.getValue("has_kml_stats"));
                        Home.has_kml_forecast = Integer.parseInt(myResponse.getValue("has_kml_forecast"));

                        int request_number = Integer.parseInt(myResponse.getValue("request_number"));

                        // The reply is applied only if its request_number is not below the one
                        // stored in preferences when it arrives. An older reply that lands after a
                        // newer request has been counted is dropped. Example: with 7 stored, a
                        // reply carrying 6 is ignored, and one carrying 7 or 8 replaces the list.
                        if (pref.getInt("request_number", 0) <= request_number) {
                            // Once the reply passes the staleness check, it fully replaces the
                            // list.
                            JSONArray arrayDataReports = myResponse.getArrayData();
                            Log.e(" arrayDataReports => ", arrayDataReports.toString());

                            // The list is cleared before filling. An entry that fails to parse is
                            // skipped, while the others are still added in server order.
                            Home.reportList.clear();

                            for (int n = 0; n < arrayDataReports.length(); n++) {

                                JSONObject object = null;
                                try {
                                    object = arrayDataReports.getJSONObject(n);
                                    // Each raw JSON report is turned into the key/value map used
                                    // by the map, list and detail screens. It is built with the
                                    // parent activity's application context, so the parent
                                    // activity must be set.
                                    HashMap<String, Object> map = ho.map_report(parentActivity.getApplicationContext(), pref, object);

                                    Home.reportList.add(map);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            // Markers and fixed points are reloaded only when the current zoom is
                            // at or above zoom_noTraer, which is the min_zoom from initParameters.
                            // For example, with min_zoom 12 and current_zoom 11, the list is still
                            // replaced but the map is not redrawn.
                            if (Home.current_zoom >= Home.zoom_noTraer) {
                                Home.load_cluster();
                                Home.cargarPuntosFijosEnMapa();
                            }

                            //we were called from Home_Recent_Activity
                            if (parentActivity instanceof Home_Recent_Activity){
                                if (Home.reportList.size() <= 0)
                                    Home_Recent_Activity.noListText.setVisibility(View.VISIBLE);
                                else {
                                    Home_Recent_Activity.noListText.setVisibility(View.GONE);
                                }
                                Home_Recent_Activity.adapter.notifyDataSetChanged();

                                Home_Recent_Activity.swipeRefreshLayout.setRefreshing(false);
                            }


                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try{
                    Log.e("Tag", "error" + t.toString());

                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the fixed points around the map centre and replaces Home.puntosFijosList. Unlike the
     * report list, there is no request counter here, so every successful reply is applied in
     * whatever order replies arrive.
     */
    public void getFixedPointList(){
        JsonObject postParametersObj = new JsonObject();
        postParametersObj.addProperty("method", "fixed_point_list");

        postParametersObj.addProperty("login_token", pref.getString("token", ""));
        postParametersObj.addProperty("latitude", Home.lat_mapa);
        postParametersObj.addProperty("longitude", Home.lang_mapa);

        postParametersObj.addProperty("user_latitude", Home.lat);
        postParametersObj.addProperty("user_longitude", Home.lang);
        postParametersObj.addProperty("zoom", Home.current_zoom);
        postParametersObj.addProperty("user_dateTime", Constants.getCurrentDatetime());
        postParametersObj.addProperty("users_devices_uuid", pref.getString("device_android_id", ""));
        postParametersObj.addProperty("session_id", pref.getString("session_id", ""));
        postParametersObj.addProperty("is_tracking", "1");
        postParametersObj.addProperty("version", Constants.getVersion());
        postParametersObj.addProperty("build_android", Constants.getBuild());
        postParametersObj.addProperty("tag", "");

        mAPIService.getFixedPointList(postParametersObj).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()){
                    APIResponse myResponse = new APIResponse(response);

                    if (!myResponse.hasError()){
                        // The list is cleared before the loop. An entry that throws JSONException
                        // is skipped, so the list can end up shorter than the server's array.
                        Home.puntosFijosList.clear();
                        JSONArray fixedPointData = myResponse.getArrayData();
                        Log.e(" arrayFixedPoints => ", fixedPointData.toString());

                        for (int n = 0; n < fixedPointData.length(); n++) {

                            JSONObject object = null;
                            try {
                                object = fixedPointData.getJSONObject(n);
                                HashMap<String, Object> map = ho.map_fixedPoint(parentActivity.getApplicationContext(), object);

                                Home.puntosFijosList.add(map);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // The map is redrawn only when the parent is Home. For other screens, the
                        // list is updated but nothing is drawn.
                        if (parentActivity instanceof Home){
                            Home.cargarPuntosFijosEnMapa();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try{
                    Log.e("Tag", "error" + t.toString());

                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one report by id and opens it on the Home map through show_report_from_get.
     */
    public void getReport(String reportId){
        JsonObject postParametersObj = new JsonObject();
        postParametersObj.addProperty("method", "get_report");
        postParametersObj.addProperty("login_token", pref.getString("token", ""));
        postParametersObj.addProperty("report_id", reportId);
        postParametersObj.addProperty("user_latitude", Home.lat);
        postParametersObj.addProperty("user_longitude", Home.lang);
        postParametersObj.addProperty("users_devices_uuid", pref.getString("device_android_id",""));
        postParametersObj.addProperty("is_tracking", "1");
        postParametersObj.addProperty("tag"       , "");
        postParametersObj.addProperty("user_dateTime", Constants.getCurrentDatetime());
        postParametersObj.addProperty("session_id", pref.getString("session_id", ""));
        postParametersObj.addProperty("version", Constants.getVersion());
        postParametersObj.addProperty("build_android", Constants.getBuild());

        mAPIService.getReport(postParametersObj).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()){
                    APIResponse myResponse = new APIResponse(response);

                    if (!myResponse.hasError()){
                        JSONObject objectReportData = myResponse.getData();
                        // The mapped report is stored in Home.remote_report_data, which
                        // show_report_from_get then presents.
                        Home.remote_report_data = ho.map_report(parentActivity.getApplicationContext(), pref, objectReportData);
                        // This flag tells addComment that the shown report came from this call, so
                        // addComment does not change the comment count in Home.reportList.
                        Home.is_get_report = true;
                        Home.show_report_from_get();
                    }
                    else {
                        // The server message is passed through ho.mapError with the parent
                        // activity, and the resulting text is shown in a dialog.
                        String errorMessage = ho.mapError(myResponse.getMessage(), parentActivity);
                        showAlertDialog("", errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try{
                    Log.e("Tag", "error" + t.toString());

                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Flags a report with the given abuse type. On success a localised confirmation is shown; on a
     * server error the server's message is shown as is.
     */
    public void reportAbuse(String report_id, String abuse_type){
        JsonObject postParametersObj = new JsonObject();
        postParametersObj.addProperty("method", "report_abuse");
        postParametersObj.addProperty("login_token", pref.getString("token", ""));
        postParametersObj.addProperty("report_id", report_id);
        postParametersObj.addProperty("abuse_type", abuse_type);
        postParametersObj.addProperty("user_latitude", Home.lat);
        postParametersObj.addProperty("user_longitude", Home.lang);
        postParametersObj.addProperty("users_devices_uuid", pref.getString("device_android_id",""));
        postParametersObj.addProperty("is_tracking", "1");
        // This request is tagged RecentActivity, while most others send an empty tag.
        postParametersObj.addProperty("tag"       , "RecentActivity");
        postParametersObj.addProperty("user_dateTime", Constants.getCurrentDatetime());
        postParametersObj.addProperty("session_id", pref.getString("session_id", ""));
        postParametersObj.addProperty("version", Constants.getVersion());
        postParametersObj.addProperty("build_android", Constants.getBuild());

        mAPIService.reportAbuse(postParametersObj).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()){
                    APIResponse myResponse = new APIResponse(response);

                    if (!myResponse.hasError()){
                        String response_message = parentActivity.getResources().getString(R.string.home_map_abuse_success);
                        showAlertDialog("", response_message);
                    }
                    else{
                        // Unlike most other methods, the error text is not passed through
                        // ho.mapError.
                        String msg = myResponse.getMessage();
                        showAlertDialog("", msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try{
                    Log.e("Tag", "error" + t.toString());

                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Toggles the current user's thanks on a report. The map's ulikes value picks the request: "0"
     * sends report_likes with report_id, and anything else sends Unthanku with reportNid.
     */
    public void reportLike(HashMap<String, Object> map){
        JsonObject postParametersObj = new JsonObject();

        // The map must contain ulikes, likes and report_id, since each is read with toString.
        if (!map.get("ulikes").toString().equals("0")){
            postParametersObj.addProperty("method", "Unthanku");
            postParametersObj.addProperty("reportNid", map.get("report_id").toString());
        }
        else{
            postParametersObj.addProperty("method", "report_likes");
            postParametersObj.addProperty("report_id", map.get("report_id").toString());
        }

        postParametersObj.addProperty("login_token", pref.getString("token", ""));
        postParametersObj.addProperty("user_latitude", Home.lat);
        postParametersObj.addProperty("user_longitude", Home.lang);
        postParametersObj.addProperty("users_devices_uuid", pref.getString("device_android_id",""));
        postParametersObj.addProperty("is_tracking", "1");
        postParametersObj.addProperty("tag", "");
        postParametersObj.addProperty("user_dateTime", Constants.getCurrentDatetime());
        postParametersObj.addProperty("session_id", pref.getString("session_id", ""));
        postParametersObj.addProperty("version", Constants.getVersion());
        postParametersObj.addProperty("build_android", Constants.getBuild());

        mAPIService.reportLike(postParametersObj).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()){
                    APIResponse myResponse = new APIResponse(response);

                    if (!myResponse.hasError()){
                        // The local map changes only after the server accepts the toggle. For
                        // example, with likes "4" and ulikes "0", success sets ulikes to "1" and
                        // likes to the Integer 5. Toggling back gives "0" and 4. Later reads use
                        // toString, so both String and Integer values work.
                        int like = Integer.parseInt(map.get("likes").toString());
                        if (map.get("ulikes").toString().equals("0")) {
                            map.put("ulikes", "1");
                            like++;
                            map.put("likes", like);
                        }
                        else{
                            map.put("ulikes", "0");
                            like--;
                            map.put("likes", like);
                        }

                        // The calling screen decides what is refreshed: the recent list adapter,
                        // Profile's own handler, or, when the parent is Home, the like button in
                        // ReportDetail.
                        if (parentActivity instanceof Home_Recent_Activity){
                            Home_Recent_Activity.adapter.notifyDataSetChanged();
                        }
                        else if (parentActivity instanceof Profile){
                            Log.e("Profile","notifyDataSetChanged");

                            Profile.postExecutionLikeTask(map);
                        }
                        else if (parentActivity instanceof Home){
                            // Both branches write the same count text and differ only in the icon,
                            // which is highlighted when ulikes is not "0".
                            if (!map.get("ulikes").toString().equals("0")) {
                                ReportDetail.btLike.setText(map.get("likes").toString() + " " +
                                        parentActivity.getResources().getString(R.string.thanks));
                                ReportDetail.btLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon_h, 0, 0, 0);
                            } else {
                                ReportDetail.btLike.setText(map.get("likes").toString() + " " +
                                        parentActivity.getResources().getString(R.string.thanks));
                                ReportDetail.btLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
                            }
                        }
                    }

                    else {
                        String errorMessage = ho.mapError(myResponse.getMessage(), parentActivity);
                        showAlertDialog("", errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try{
                    Log.e("Tag", "error" + t.toString());

                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Toggles the report as a favourite. is_fav "0" sends fav_report with report_id, and anything
     * else sends Unfavourite with reportNid. Both read the id from the map's newId key, not from
     * report_id.
     */
    public void reportFav(HashMap<String, Object> map){
        JsonObject postParametersObj = new JsonObject();

        if (map.get("is_fav").toString().equals("0")){
            postParametersObj.addProperty("method", "fav_report");
            postParametersObj.addProperty("report_id", map.get("newId").toString());
        }
        else{
            postParametersObj.addProperty("method", "Unfavourite");
            postParametersObj.addProperty("reportNid", map.get("newId").toString());
        }

        postParametersObj.addProperty("user_latitude", Home.lat);
        postParametersObj.addProperty("user_longitude", Home.lang);
        postParametersObj.addProperty("login_token", pref.getString("token", ""));
        postParametersObj.addProperty("user_dateTime", Constants.getCurrentDatetime());
        postParametersObj.addProperty("version", Constants.getVersion());
        postParametersObj.addProperty("build_android", Constants.getBuild());
        postParametersObj.addProperty("users_devices_uuid", pref.getString("device_android_id",""));
        postParametersObj.addProperty("is_tracking", "1");
        postParametersObj.addProperty("tag", "");
        postParametersObj.addProperty("session_id", pref.getString("session_id", ""));

        mAPIService.reportFav(postParametersObj).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()){
                    APIResponse myResponse = new APIResponse(response);

                    if (!myResponse.hasError()){
                        // The map's is_fav is flipped only after the server confirms. The value
                        // shown on screen therefore matches the server even if the reply is slow
                        // or the request is rejected.
                        if (map.get("is_fav").toString().equals("0"))
                            map.put("is_fav", "1");
                        else
                            map.put("is_fav", "0");

                        // Only one screen is refreshed, chosen by the parent's type. Home and
                        // Comments only swap the favourite icon, while Profile receives the
                        // updated map.
                        if (parentActivity instanceof Home_Recent_Activity) {
                            Home_Recent_Activity.adapter.notifyDataSetChanged();
                        }
                        else if (parentActivity instanceof Home) {
                            if (!map.get("is_fav").toString().equals("0"))
                                ReportDetail.tvFav.setBackgroundResource(R.drawable.post_like_icon_h);
                            else
                                ReportDetail.tvFav.setBackgroundResource(R.drawable.post_like_icon);
                        }
                        else if (parentActivity instanceof Comments) {
                            if (!map.get("is_fav").toString().equals("0"))
                                Comments.ivfavourite.setBackgroundResource(R.drawable.post_like_icon_h);
                            else
                                Comments.ivfavourite.setBackgroundResource(R.drawable.post_like_icon);
                        }
                        else if (parentActivity instanceof Profile)
                            Profile.postExecutionFavTask(map);
                    }
                    else {
                        String errorMessage = ho.mapError(myResponse.getMessage(), parentActivity);
                        showAlertDialog("", errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try{
                    Log.e("Tag", "error" + t.toString());

                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a comment. On success it reloads the comment list and increments the cached comment
     * count of the report at pos in Home.reportList.
     */
    public void addComment(String report_id, String comment_text, int pos){
        JsonObject postParametersObj = new JsonObject();
        postParametersObj.addProperty("method", "add_comment");
        postParametersObj.addProperty("login_token", pref.getString("token", ""));
        postParametersObj.addProperty("report_id", report_id);
        postParametersObj.addProperty("comment", comment_text);
        postParametersObj.addProperty("user_latitude", Home.lat);
        postParametersObj.addProperty("user_longitude", Home.lang);
        postParametersObj.addProperty("users_devices_uuid", pref.getString("device_android_id",""));
        postParametersObj.addProperty("is_tracking", "1");
        postParametersObj.addProperty("tag"       , "");
        postParametersObj.addProperty("user_dateTime", Constants.getCurrentDatetime());
        postParametersObj.addProperty("session_id", pref.getString("session_id", ""));
        postParametersObj.addProperty("version", Constants.getVersion());
        postParametersObj.addProperty("build_android", Constants.getBuild());

        mAPIService.addComment(postParametersObj).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()){
                    APIResponse myResponse = new APIResponse(response);

                    if (!myResponse.hasError()){
                        // The comment list is reloaded with a separate request, so the new comment
                        // appears when that reply arrives, after the count below has already
                        // changed.
                        listComments(report_id);

                        // pos must be a valid index into Home.reportList whenever the list is
                        // non-empty, because the current count is read from that entry.
                        if (Home.reportList != null && Home.reportList.size() > 0) {
                            // For example, a stored count of "3" becomes 4. It is written back to
                            // the list as the string "4" and to ReportDetail.reportData as the int
                            // 4.
                            int comments = Integer.parseInt(Home.reportList.get(pos).get("comments").toString());
                            comments++;

                            // The list entry is left unchanged when the open report came from
                            // getReport, which set is_get_report. Only the detail data is then
                            // updated.
                            if (Home.is_get_report == false) {
                                Home.reportList.get(pos).put("comments", comments + "");
                                if (Home_Recent_Activity.adapter != null)
                                    Home_Recent_Activity.adapter.notifyDataSetChanged();
                            }

                            // The detail view's copy is updated only while ReportDetail is open.
                            if (ReportDetail.reportDetailOpen) {
                                ReportDetail.reportData.put("comments", comments);
                            }
                        }
                    }
                    else {
                        String errorMessage = ho.mapError(myResponse.getMessage(), parentActivity);
                        showAlertDialog("", errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try{
                    Log.e("Tag", "error" + t.toString());

                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads a report's comments and the names of users who thanked it, replacing
     * Comments.commentList and Comments.reportLikeList before notifying the comments adapter.
     */
    public void listComments(String report_id){
        JsonObject postParametersObj = new JsonObject();
        postParametersObj.addProperty("method", "report_comment_list");
        postParametersObj.addProperty("login_token", pref.getString("token", ""));
        postParametersObj.addProperty("report_id", report_id);
        postParametersObj.addProperty("user_latitude", Home.lat);
        postParametersObj.addProperty("user_longitude", Home.lang);
        postParametersObj.addProperty("users_devices_uuid", pref.getString("device_android_id",""));
        postParametersObj.addProperty("is_tracking", "1");
        postParametersObj.addProperty("tag"       , "");
        postParametersObj.addProperty("user_dateTime", Constants.getCurrentDatetime());
        postParametersObj.addProperty("session_id", pref.getString("session_id", ""));
        postParametersObj.addProperty("version", Constants.getVersion());
        postParametersObj.addProperty("build_android", Constants.getBuild());

        mAPIService.listComments(postParametersObj).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()){
                    APIResponse myResponse = new APIResponse(response);

                    if (!myResponse.hasError()){
                        JSONObject data = myResponse.getData();
                        Log.e(" data => ", data.toString());

                        // Comments and likes are parsed in separate try blocks, so a missing or
                        // bad comments array does not stop the likes list from being rebuilt, and
                        // the reverse also holds.
                        try {
                            JSONArray JAComments = data.getJSONArray("comments");

                            // The list is cleared before the loop. A JSON error partway through
                            // leaves only the entries read before it.
                            Comments.commentList.clear();
                            for (int i = 0; i < JAComments.length(); i++) {
                                JSONObject object = JAComments.getJSONObject(i);
                                HashMap<String, String> map = ho.comment(parentActivity.getApplicationContext(), object);
                                Comments.commentList.add(map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONArray JAreport_like = data.getJSONArray("report_like");
                            Comments.reportLikeList.clear();
                            for (int i = 0; i < JAreport_like.length(); i++) {
                                // Only the name and lname fields of each liker are kept.
                                HashMap<String, String> map_report_like = new HashMap<String, String>();
                                JSONObject o_report_like = JAreport_like.getJSONObject(i);

                                map_report_like.put("name", o_report_like.getString("name"));
                                map_report_like.put("lname", o_report_like.getString("lname"));
                                Comments.reportLikeList.add(map_report_like);
                            }
                            // showReportLikes is called only when the parent is the Comments
                            // screen itself. For any other parent, only the shared list is
                            // updated.
                            if (parentActivity instanceof Comments)
                                ((Comments) parentActivity).showReportLikes();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The adapter is notified after both lists are rebuilt, even if one of
                        // them failed to parse.
                        Comments.adapter.notifyDataSetChanged();
                    }
                    else {
                        String errorMessage = ho.mapError(myResponse.getMessage(), parentActivity);
                        showAlertDialog("", errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try{
                    Log.e("Tag", "error" + t.toString());

                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up a report by its md5 identifier and stores the mapped result in
     * Home.remote_report_data. Unlike getReport, it does not set is_get_report.
     */
    public void getReportFromMd5(String report_id_md5){
        JsonObject postParametersObj = new JsonObject();

        postParametersObj.addProperty("method", "get_report_from_md5");
        // The georef pair repeats the user's position, which is also sent below as user_latitude
        // and user_longitude.
        postParametersObj.addProperty("lat_georef", Home.lat);
        postParametersObj.addProperty("long_georef", Home.lang);
        postParametersObj.addProperty("report_id_md5", report_id_md5);
        postParametersObj.addProperty("user_latitude", Home.lat);
        postParametersObj.addProperty("user_longitude", Home.lang);
        postParametersObj.addProperty("users_devices_uuid", pref.getString("device_android_id",""));
        postParametersObj.addProperty("is_tracking", "1");
        postParametersObj.addProperty("tag"       , "Map");
        postParametersObj.addProperty("user_dateTime", Constants.getCurrentDatetime());
        postParametersObj.addProperty("session_id", pref.getString("session_id", ""));
        postParametersObj.addProperty("version", Constants.getVersion());
        postParametersObj.addProperty("build_android", Constants.getBuild());
        // The login token key is added only when one is stored, so an anonymous request omits it
        // rather than sending an empty string.
        if (pref.contains("token"))
            postParametersObj.addProperty("login_token", pref.getString("token",""));

        mAPIService.getReportFromMD5(postParametersObj).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()){
                    APIResponse myResponse = new APIResponse(response);

                    if (!myResponse.hasError()){
                        JSONObject dataReport= myResponse.getData();
                        Log.e("reportFromMD5 => ", dataReport.toString());

                        Home.remote_report_data = ho.map_report(parentActivity.getApplicationContext(), pref, dataReport);

                        // Two animations are started on the Home menu layout once the report data
                        // has been stored.
                        Home.menuLay.startAnimation(Home.fadeInMenu);
                        Home.menuLay.startAnimation(Home.animMarker);
                    }
                    else {
                        String errorMessage = ho.mapError(myResponse.getMessage(), parentActivity);
                        showAlertDialog("", errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try{
                    Log.e("Tag", "error" + t.toString());

                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests heatmap layers for the map centre, using the heatmap zoom and the stored filters.
     * The reply may update Home's range labels and polygon URLs and redraw the polygons.
     */
    public void getHeatmapList(){
        JsonObject postParametersObj = new JsonObject();

        postParametersObj.addProperty("method", "heatmap_list");
        postParametersObj.addProperty("user_dateTime", Constants.getCurrentDatetime());

        // Unlike getReportFromMd5, a missing token is sent as an empty string, so the key is
        // always present.
        if (pref.contains("token"))
            postParametersObj.addProperty("login_token", pref.getString("token", ""));
        else
            postParametersObj.addProperty("login_token", "");

        postParametersObj.addProperty("latitude", Home.lat_mapa);
        postParametersObj.addProperty("longitude", Home.lang_mapa);
        // This uses zoom_heatmap, which is kept separately from current_zoom used by
        // getReportList.
        postParametersObj.addProperty("zoom", Home.zoom_heatmap);
        postParametersObj.addProperty("user_latitude", Home.lat);
        postParametersObj.addProperty("user_longitude", Home.lang);
        postParametersObj.addProperty("days", pref.getInt("days", -1));
        postParametersObj.addProperty("category", pref.getInt("category", 0));
        postParametersObj.addProperty("users_devices_uuid", pref.getString("device_android_id", ""));
        postParametersObj.addProperty("is_tracking", "1");
        postParametersObj.addProperty("tag", "Map");
        postParametersObj.addProperty("version", Constants.getVersion());
        postParametersObj.addProperty("build_android", Constants.getBuild());
        if (pref.contains("session_id"))
            postParametersObj.addProperty("session_id", pref.getString("session_id", ""));
        else
            postParametersObj.addProperty("session_id", "");

        mAPIService.getHeatmapList(postParametersObj).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()){
                    APIResponse myResponse = new APIResponse(response);

                    if (!myResponse.hasError()){
                        // Stats and forecast come back as separate named objects inside the reply.
                        JSONObject object_kml_stats = myResponse.getCustomJsonObject("kml_stats");
                        JSONObject object_kml_forecast = myResponse.getCustomJsonObject("kml_forecast");
                        try {
                            Home.has_kml_stats = object_kml_stats.getInt("has_kml_stats");
                            // When stats are available (flag 1), the heatmap player is turned off,
                            // the four range labels and URL bases are replaced, and the polygons
                            // are redrawn for the currently selected range and type. The forecast
                            // flag is read only inside this branch, so it keeps its previous value
                            // when stats are absent.
                            if (Home.has_kml_stats == 1) {
                                Home.heatmapPlayerEnable = false;

                                JSONObject object_ranges = object_kml_stats.getJSONObject("ranges");
                                Home.rangeLabel1 = object_ranges.getString("range1_stats_name");
                                Home.rangeLabel2 = object_ranges.getString("range2_stats_name");
                                Home.rangeLabel3 = object_ranges.getString("range3_stats_name");
                                Home.rangeLabel4 = object_ranges.getString("range4_stats_name");
                                Home.urls_stats = object_kml_stats.getJSONArray("url_base");
                                // This redraw reuses Home's current kml range and type selection,
                                // so the new URLs take effect without any change in the user's
                                // choices.
                                Home.drawPoligon(Home.kml_range_selected, Home.kml_type_selected);

                                Home.has_kml_forecast = object_kml_forecast.getInt("has_kml_forecast");
                                if (Home.has_kml_forecast == 1) {
                                }
                            }
                        } catch (JSONException e) {e.printStackTrace();}
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try{
                    Log.e("Tag", "error" + t.toString());

                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Submits a new report with its position, type, category, description, picture name and both
     * local and GMT timestamps. On success the server's data is handed to Report_Submit.
     */
    public void addReport(Double latitude, Double longitude, String selected_type, String report_category ,String description
            ,String is_anonymous, String lostFound , String imageName , String current_datetime_for_report,
                          String current_gmt_datetime_for_report){

        JsonObject postParametersObj = new JsonObject();

        postParametersObj.addProperty("method", "add_report");

        postParametersObj.addProperty("login_token", pref.getString("token",""));
        postParametersObj.addProperty("type_id", selected_type);
        postParametersObj.addProperty("report_category", report_category);
        postParametersObj.addProperty("descr", description);
        postParametersObj.addProperty("latitude", latitude);
        postParametersObj.addProperty("longitude", longitude);
        // Concatenating with an empty string turns a null lostFound into the text "null" instead
        // of leaving the value out.
        postParametersObj.addProperty("lost_found", ""+lostFound);
        postParametersObj.addProperty("reportdate", current_datetime_for_report);
        postParametersObj.addProperty("report_location_date", current_gmt_datetime_for_report);
        postParametersObj.addProperty("is_anonymous", is_anonymous);
        // The device's IP address is looked up when the request is built, and sent with it.
        postParametersObj.addProperty("ip_address", Utils.getIPAddress(true));
        postParametersObj.addProperty("report_pic", imageName);
        // Adds the shared tracking fields, including device_type "2", which the methods that build
        // their bodies inline do not send. The same object comes back, so the reassignment keeps
        // the same reference.
        postParametersObj = jsonObjectAddCommonAttributes(postParametersObj);

        mAPIService.addReport(postParametersObj).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()){
                    APIResponse myResponse = new APIResponse(response);

                    if (!myResponse.hasError()){
                        JSONObject responseData = myResponse.getData();

                        // The whole data object from the reply is passed to the submit screen's
                        // static handler.
                        Report_Submit.postExecutionReportSubmit(responseData);
                    }
                    else {
                        String errorMessage = ho.mapError(myResponse.getMessage(), parentActivity);
                        showAlertDialog("", errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try{
                    Log.e("Tag", "error" + t.toString());

                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends changes to an existing report, identified by reportNid. The fields match addReport
     * except that there is no report_category.
     */
    public void editReport(String reportId, Double latitude, Double longitude, String selected_type ,String description
            ,String is_anonymous, String lostFound , String imageName , String current_datetime_for_report,
                          String current_gmt_datetime_for_report){

        JsonObject postParametersObj = new JsonObject();

        postParametersObj.addProperty("method", "edit_report");

        postParametersObj.addProperty("login_token", pref.getString("token",""));
        postParametersObj.addProperty("reportNid", reportId);
        postParametersObj.addProperty("type_id", selected_type);

        postParametersObj.addProperty("descr", description);

        postParametersObj.addProperty("latitude", latitude);
        postParametersObj.addProperty("longitude", longitude);
        postParametersObj.addProperty("lost_found", ""+lostFound);

        postParametersObj.addProperty("reportdate", current_datetime_for_report);

        postParametersObj.addProperty("report_location_date", current_gmt_datetime_for_report);

        postParametersObj.addProperty("is_anonymous", is_anonymous);

        postParametersObj.addProperty("ip_address", Utils.getIPAddress(true));

        postParametersObj.addProperty("report_pic",  imageName);

        // Same shared fields as in addReport, added after the report-specific ones.
        postParametersObj = jsonObjectAddCommonAttributes(postParametersObj);

        mAPIService.editReport(postParametersObj).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()){
                    APIResponse myResponse = new APIResponse(response);

                    if (!myResponse.hasError()){
                        // On success the edit screen's handler is called without any data from the
                        // reply.
                        Report_Submit_Edit.postExecutionReportSubmit();
                    } else {
                        String errorMessage = ho.mapError(myResponse.getMessage(), parentActivity);
                        showAlertDialog("", errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try{
                    Log.e("Tag", "error" + t.toString());

                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a cancelable message dialog, owned by the parent activity, with a single OK button
     * that dismisses it. Every caller here passes an empty title.
     */
    private void showAlertDialog(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parentActivity);

        alertDialogBuilder.setCancelable(true);

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton(parentActivity.getResources().getString(R.string.okay),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // The dialog is skipped when the parent activity is already finishing, so a reply that
        // arrives while a screen is closing does not try to show a window on it.
        if (!parentActivity.isFinishing())
            alertDialogBuilder.show();
    }

    //Add basic attributes to jsonObject just like user_latitude, user_longitude, device_type...
    private JsonObject jsonObjectAddCommonAttributes(JsonObject jsonObject){
        // Builds the tracking fields that addReport and editReport share. It writes into the
        // caller's object and returns that same object. Session id falls back to an empty string,
        // as in getReportList.
        jsonObject.addProperty("user_latitude", Home.lat);
        jsonObject.addProperty("user_longitude", Home.lang);
        jsonObject.addProperty("users_devices_uuid", pref.getString("device_android_id",""));
        jsonObject.addProperty("device_type", "2");
        jsonObject.addProperty("is_tracking", "1");
        jsonObject.addProperty("tag", "");
        jsonObject.addProperty("user_dateTime", Constants.getCurrentDatetime());
        jsonObject.addProperty("version", Constants.getVersion());
        jsonObject.addProperty("build_android", Constants.getBuild());

        if (pref.contains("session_id"))
            jsonObject.addProperty("session_id", pref.getString("session_id", ""));
        else
            jsonObject.addProperty("session_id", "");

        return jsonObject;
    }
}
