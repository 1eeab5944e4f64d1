/*
 * Sends zone requests to the backend through asynchronous Retrofit calls and applies each reply to
 * static lists, adapters and the zone held by the app's screens. Each request method builds a JSON
 * body with a "method" name, the login token, device id and session id from pref, the user's
 * position from Home.lat and Home.lang, and the app version and build, then enqueues it. Each
 * callback checks HTTP success, wraps the reply in APIResponse, and on success fills lists through
 * map_zone or map_zone_public; most methods show an alert text from ho.mapError when the reply
 * reports an error. setPref and setParentActivity must be called on the shared instance before any
 * request, because the body reads pref and the callbacks read parentActivity when the reply
 * arrives, not when the request was made.
 */
package com.zalrerex.citycop.backEndCommunication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.chat.ChatActivity;
import com.zalrerex.citycop.common_classes.Constants;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.home.ParticipantesFragment;
import com.zalrerex.citycop.home.ZonasActivity;
import com.zalrerex.citycop.zonas.Add_Zone_II;
import com.zalrerex.citycop.zonas.Home_zones;
import com.zalrerex.citycop.zonas.Info_Zone;
import com.zalrerex.citycop.zonas.Zona;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZonesAPICalls {

    /**
     * Shared instance handed out by getZonesAPICalls; created on the first call and reused
     * afterwards.
     */
    private static ZonesAPICalls apiCalls = null;
    /**
     * Dialog shown by addZone and leaveZone while their request runs. Only the newest one is
     * referenced, so dismissProgressDialog can close only that one.
     */
    ProgressDialog mProgressDialog;
    private HelperOperation ho;
    /**
     * Context for dialogs, analytics and error mapping, and the value whose type decides which
     * screen a reply updates. Because it is read inside callbacks, a later setParentActivity call
     * changes where a still-pending reply goes.
     */
    private Activity parentActivity;
    /**
     * Source of the "token", "device_android_id", "session_id" and "reg_id" values sent with
     * requests. It is dereferenced with no null check, so it must be set before the first request.
     */
    private SharedPreferences pref;
    private APIService mAPIService;

    /**
     * Returns the shared instance, creating it the first time. The instance carries no pref or
     * activity until the setters are called on it.
     */
    public static ZonesAPICalls getZonesAPICalls() {
        if (apiCalls == null) {
            apiCalls = new ZonesAPICalls();
        }
        return apiCalls;
    }

    /**
     * Public, so separate instances can also be made; these start with their own null pref and
     * parentActivity. The API service and helper are fetched once here and reused by every
     * request.
     */
    public ZonesAPICalls() {
        mAPIService = APIUtils.getAPIService();
        this.ho = HelperOperation.getHelperOperation();
    }

    public void setPref(SharedPreferences pref) {
        this.pref = pref;
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    /**
     * Requests the zones the user belongs to and rebuilds Home.myZoneList from them. The list is
     * cleared only once an error-free reply arrives, so on any failure its previous contents stay.
     */
    public void getGlobalListUserZones() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "global_user_zone_list");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObject.addProperty("user_latitude", Home.lat);
        jsonObject.addProperty("user_longitude", Home.lang);
        jsonObject.addProperty("users_devices_uuid", pref.getString("device_android_id", ""));
        // is_tracking is always "1". tag is empty in every request of this class except
        // getAreaFromMd5, which sends "Map".
        jsonObject.addProperty("is_tracking", "1");
        jsonObject.addProperty("tag", "");
        jsonObject.addProperty("user_dateTime", Constants.getCurrentDatetime());
        jsonObject.addProperty("session_id", pref.getString("session_id", ""));
        jsonObject.addProperty("version", Constants.getVersion());
        jsonObject.addProperty("build_android", Constants.getBuild());
        mAPIService.globalUserZoneList(jsonObject).enqueue(new Callback<JsonObject>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Replies with a non-success HTTP status are ignored: no list change and no
                // message.
                if (response.isSuccessful()) {
                    APIResponse apiResp = new APIResponse(response);
                    // An error reply is dropped without an alert here, unlike most other requests
                    // in this class.
                    if (!apiResp.hasError()) {
                        JSONArray zoneList = apiResp.getArrayData();
                        Log.e("globalUserZoneList => ", zoneList.toString());
                        Home.myZoneList.clear();
                        // Iterate through the array and map each zone
                        for (int cont = 0; cont < zoneList.length(); cont++) {
                            try {
                                // An element that is not a JSON object is skipped. map_zone
                                // catches its own errors, so a zone with missing keys is still
                                // added as a partial map.
                                JSONObject object = zoneList.getJSONObject(cont);
                                HashMap<String, String> zone = map_zone(object);
                                Home.myZoneList.add(zone);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Only a Home_zones parent gets its adapter notified and its refresh
                        // spinner stopped. Under any other parent the list changes with no
                        // notification.
                        if (parentActivity instanceof Home_zones) {
                            Home_zones.adapter.notifyDataSetChanged();
                            Home_zones.swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            }

            // Transport failures, where no reply came back, are only logged. The user sees nothing
            // and no list is touched.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag", "error" + t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the members of the zone in Home.zona and adds one map per member (role_zone_id,
     * username, avatar_id) to the list of the current screen. Entries are appended, not replaced,
     * so anything already in the target list stays. Unlike the other requests, this body has no
     * user_dateTime.
     */
    public void getUsersZoneList() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "users_list_zone");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObject.addProperty("zoneNid", Home.zona.zone_id);
        jsonObject.addProperty("user_latitude", Home.lat);
        jsonObject.addProperty("user_longitude", Home.lang);
        jsonObject.addProperty("users_devices_uuid", pref.getString("device_android_id", ""));
        jsonObject.addProperty("is_tracking", "1");
        jsonObject.addProperty("tag", "");
        jsonObject.addProperty("session_id", pref.getString("session_id", ""));
        jsonObject.addProperty("version", Constants.getVersion());
        jsonObject.addProperty("build_android", Constants.getBuild());
        mAPIService.usersZoneList(jsonObject).enqueue(new Callback<JsonObject>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse apiResp = new APIResponse(response);
                    if (!apiResp.hasError()) {
                        JSONArray userList = apiResp.getArrayData();
                        Log.e(" users_list_zone => ", userList.toString());

                        // Iterate through the array and store role, username and avatar values
                        for (int cont = 0; cont < userList.length(); cont++) {
                            // A fresh map per member. The add comes after all three getString
                            // calls, so a member missing any of these keys is skipped entirely.
                            HashMap<String, String> userZoneList = new HashMap<>();
                            try {
                                JSONObject object = userList.getJSONObject(cont);
                                userZoneList.put("role_zone_id", object.getString("role_zone_id"));
                                userZoneList.put("username", object.getString("username"));
                                userZoneList.put("avatar_id", object.getString("avatar_id"));

                                // The target list depends on the parent's type: Info_Zone's static
                                // list, or ParticipantesFragment's list under Home, skipped while
                                // that list is null. With any other parent, members are parsed but
                                // stored nowhere.
                                if (parentActivity instanceof Info_Zone) {
                                    Info_Zone.participantesList.add(userZoneList);
                                } else if (parentActivity instanceof Home) {
                                    if (ParticipantesFragment.participantesList != null) {
                                        ParticipantesFragment.participantesList.add(userZoneList);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Adapters are notified once after the loop rather than once per member.
                        if (parentActivity instanceof Info_Zone) {
                            Info_Zone.adapter.notifyDataSetChanged();
                        } else if (parentActivity instanceof Home) {
                            ParticipantesFragment.adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag", "error" + t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * radio, the search radius in km, is sent around the map centre (lat_mapa/lang_mapa), while
     * the user's own position goes separately.
     */
    public void globalPublicZoneList(int radio) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "global_public_zone_list");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObject.addProperty("latitude", Home.lat_mapa);
        jsonObject.addProperty("longitude", Home.lang_mapa);
        jsonObject.addProperty("radio", radio);
        jsonObject.addProperty("user_latitude", Home.lat);
        jsonObject.addProperty("user_longitude", Home.lang);
        jsonObject.addProperty("users_devices_uuid", pref.getString("device_android_id", ""));
        jsonObject.addProperty("is_tracking", "1");
        jsonObject.addProperty("tag", "");
        jsonObject.addProperty("user_dateTime", Constants.getCurrentDatetime());
        jsonObject.addProperty("session_id", pref.getString("session_id", ""));
        jsonObject.addProperty("version", Constants.getVersion());
        jsonObject.addProperty("build_android", Constants.getBuild());
        mAPIService.globalPublicZoneList(jsonObject).enqueue(new Callback<JsonObject>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse apiResp = new APIResponse(response);
                    if (!apiResp.hasError()) {
                        JSONArray zoneList = apiResp.getArrayData();
                        Log.e("globalPublicZList => ", zoneList.toString());
                        // Cleared only after an error-free reply, so a failed request leaves the
                        // previous results on screen.
                        ZonasActivity.zonasList.clear();
                        // Iterate through the array and map each public zone
                        for (int cont = 0; cont < zoneList.length(); cont++) {
                            try {
                                JSONObject object = zoneList.getJSONObject(cont);
                                HashMap<String, String> zone = map_zone_public(object);
                                ZonasActivity.zonasList.add(zone);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Sorted after all entries are in, so the adapter shows zones in
                        // ho.zoneNameComparator order.
                        Collections.sort(ZonasActivity.zonasList, ho.zoneNameComparator);
                        ZonasActivity.adapter.notifyDataSetChanged();
                    } else {
                        // The server message is turned into display text by ho.mapError, with
                        // parentActivity as context. All alerts in this class pass an empty title.
                        String error = ho.mapError(apiResp.getMessage(), parentActivity);
                        showAlertDialog("", error);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag", "error" + t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates a zone from the geometry held in Home.zona (lat, lang, zoom, radius) plus the given
     * name, type and public flag. The name is written into Home.zona before the request, so it
     * stays there even if creation fails. On success, a createZone event is logged to Facebook,
     * Mixpanel and Firebase, the confirmation goes through ho.mostrarMensaje, and
     * Add_Zone_II.finishZone runs.
     */
    public void addZone(final String name, String type, final String isPublic) {
        // Shown before the body is built; both callbacks dismiss it first, so it closes whether or
        // not a reply arrives.
        showProgressDialog();
        Home.zona.setZone_name(name);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "add_zone");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObject.addProperty("zone_name", name);
        jsonObject.addProperty("lat", Home.zona.getLatitude());
        jsonObject.addProperty("lang", Home.zona.getLongitude());
        jsonObject.addProperty("zoom", Home.zona.getZoom());
        jsonObject.addProperty("radius", Home.zona.getRadius());
        jsonObject.addProperty("zone_type", type);
        jsonObject.addProperty("is_public", isPublic);
        // Sent as device_token from the "reg_id" preference. Only addZone and editZone send this
        // field.
        jsonObject.addProperty("device_token", pref.getString("reg_id", ""));
        jsonObject.addProperty("user_latitude", Home.lat);
        jsonObject.addProperty("user_longitude", Home.lang);
        jsonObject.addProperty("users_devices_uuid", pref.getString("device_android_id", ""));
        jsonObject.addProperty("is_tracking", "1");
        jsonObject.addProperty("tag", "");
        jsonObject.addProperty("user_dateTime", Constants.getCurrentDatetime());
        jsonObject.addProperty("session_id", pref.getString("session_id", ""));
        jsonObject.addProperty("version", Constants.getVersion());
        jsonObject.addProperty("build_android", Constants.getBuild());
        mAPIService.addZone(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    APIResponse apiResp = new APIResponse(response);
                    if (!apiResp.hasError()) {
                        Log.e("addZone => ", apiResp.getMessage());
                        // Invitation code from the reply, passed on to the confirmation as "code".
                        String code = apiResp.getValue("invitation_code");

                        AppEventsLogger logger = AppEventsLogger.newLogger(parentActivity);
                        logger.logEvent(parentActivity.getString(R.string.createZone));
                        MixpanelAPI mixpanel = MixpanelAPI.getInstance(parentActivity, parentActivity.getString(R.string.mixpanel_token));
                        mixpanel.track(parentActivity.getString(R.string.createZone));
                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(parentActivity);
                        analytics.logEvent(parentActivity.getString(R.string.createZone), null);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("zone", "1");
                        map.put("name", name);
                        // The string concatenation turns a null isPublic into the text "null"
                        // instead of a null entry.
                        map.put("isPublic", "" + isPublic);
                        map.put("code", code);
                        ho.mostrarMensaje(map);
                        // Runs on both an error-free reply and an error reply, but not on a
                        // non-success HTTP status or a transport failure.
                        Add_Zone_II.finishZone();
                    } else {
                        Add_Zone_II.finishZone();
                        String error = ho.mapError(apiResp.getMessage(), parentActivity);
                        showAlertDialog("", error);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dismissProgressDialog();
                try {
                    Log.e("Tag", "error" + t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the same geometry fields as addZone plus the zone's zoneNid, without a progress
     * dialog. The name is copied into Home.zona before sending, whatever the outcome.
     */
    public void editZone(String zoneNid, String name, String type, final String isPublic) {
        Home.zona.setZone_name(name);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "edit_zone");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObject.addProperty("zone_name", name);
        jsonObject.addProperty("lat", Home.zona.getLatitude());
        jsonObject.addProperty("lang", Home.zona.getLongitude());
        jsonObject.addProperty("zoom", Home.zona.getZoom());
        jsonObject.addProperty("radius", Home.zona.getRadius());
        jsonObject.addProperty("zone_type", type);
        jsonObject.addProperty("zoneNid", zoneNid);
        jsonObject.addProperty("is_public", isPublic);
        jsonObject.addProperty("device_token", pref.getString("reg_id", ""));
        jsonObject.addProperty("user_latitude", Home.lat);
        jsonObject.addProperty("user_longitude", Home.lang);
        jsonObject.addProperty("users_devices_uuid", pref.getString("device_android_id", ""));
        jsonObject.addProperty("is_tracking", "1");
        jsonObject.addProperty("tag", "");
        jsonObject.addProperty("user_dateTime", Constants.getCurrentDatetime());
        jsonObject.addProperty("session_id", pref.getString("session_id", ""));
        jsonObject.addProperty("version", Constants.getVersion());
        jsonObject.addProperty("build_android", Constants.getBuild());
        mAPIService.editZone(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse apiResp = new APIResponse(response);
                    if (!apiResp.hasError()) {
                        Log.e("editZone => ", apiResp.getMessage());
                        // The success message also goes through ho.mapError, so the edit screen
                        // receives display text, not the raw server message.
                        Add_Zone_II.postExecutionEditZone(ho.mapError(apiResp.getMessage(), parentActivity));
                    } else {
                        String error = ho.mapError(apiResp.getMessage(), parentActivity);
                        showAlertDialog("", error);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag", "error" + t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Joins a zone with an invitation code. The zone in the reply becomes Home.zona, and the
     * zone-list screens are closed.
     */
    public void addZoneWithCode(String zone_code) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "add_zone_with_code");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObject.addProperty("zone_code", zone_code);
        jsonObject.addProperty("user_latitude", Home.lat);
        jsonObject.addProperty("user_longitude", Home.lang);
        jsonObject.addProperty("users_devices_uuid", pref.getString("device_android_id", ""));
        jsonObject.addProperty("is_tracking", "1");
        jsonObject.addProperty("tag", "");
        jsonObject.addProperty("user_dateTime", Constants.getCurrentDatetime());
        jsonObject.addProperty("session_id", pref.getString("session_id", ""));
        jsonObject.addProperty("version", Constants.getVersion());
        jsonObject.addProperty("build_android", Constants.getBuild());
        mAPIService.addZoneWithCode(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse apiResp = new APIResponse(response);
                    if (!apiResp.hasError()) {
                        JSONObject object = apiResp.getData();
                        Log.e("addZoneWithCode => ", object.toString());
                        // Mapped before the screens are finished, because the map feeds the new
                        // Zona below.
                        HashMap<String, String> zone = map_zone(object);

                        // The zone-list and public-zone screens are closed only when their static
                        // references are non-null.
                        if (ZonasActivity.zonasActivity != null) {
                            ZonasActivity.zonasActivity.finish();
                        }
                        if (Home_zones.zones != null) {
                            Home_zones.zones.finish();
                        }

                        // Set so the zone list reloads the next time it is used, now that
                        // membership has changed.
                        Home_zones.refrescar = true;
                        Home.zona = new Zona(zone);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("zone", "1");
                        ho.mostrarMensaje(map);
                    } else {
                        String error = ho.mapError(apiResp.getMessage(), parentActivity);
                        showAlertDialog("", error);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag", "error" + t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Joins a public zone. A non-empty zone_id is sent as is, while an empty one makes the request
     * use the zone selected on the map in Home.mapZone. zone_id must not be null, because equals
     * is called on it here and again in the callback.
     */
    public void joinPublicZone(final String zone_id, final String zone_name) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "join_public_zone");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        if (!zone_id.equals("")) {
            jsonObject.addProperty("zoneNid", zone_id);
        } else {
            jsonObject.addProperty("zoneNid", Home.mapZone.get("zoneNid"));
        }
        jsonObject.addProperty("user_latitude", Home.lat);
        jsonObject.addProperty("user_longitude", Home.lang);
        jsonObject.addProperty("users_devices_uuid", pref.getString("device_android_id", ""));
        jsonObject.addProperty("is_tracking", "1");
        jsonObject.addProperty("tag", "");
        jsonObject.addProperty("user_dateTime", Constants.getCurrentDatetime());
        jsonObject.addProperty("session_id", pref.getString("session_id", ""));
        jsonObject.addProperty("version", Constants.getVersion());
        jsonObject.addProperty("build_android", Constants.getBuild());
        mAPIService.joinPublicZone(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse apiResp = new APIResponse(response);
                    if (!apiResp.hasError()) {
                        Log.e("joinPublicZone => ", apiResp.getMessage());
                        // Same test as when building the body, so the reply is handled for the
                        // zone the request was actually made for.
                        if (!zone_id.equals("")) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("zone", "1");
                            map.put("name", zone_name);
                            map.put("isPublic", "1");
                            ho.mostrarMensaje(map);
                            // Home.zona takes the joined zone's name and id only when they were
                            // passed in.
                            Home.zona.setZone_name(zone_name);
                            Home.zona.setZone_id(zone_id);
                        } else {
                            // For a zone joined from the map, Home.mapZone has its role_zone_id
                            // set to "2" instead, and its stored zoneName fills the confirmation.
                            Home.mapZone.put("role_zone_id", "2");
                            HashMap<String, String> map = new HashMap<>();
                            map.put("zone", "1");
                            map.put("name", Home.mapZone.get("zoneName"));
                            map.put("isPublic", "1");
                            ho.mostrarMensaje(map);
                        }
                        Home_zones.refrescar = true;
                    } else {
                        String error = ho.mapError(apiResp.getMessage(), parentActivity);
                        showAlertDialog("", error);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag", "error" + t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Leaves the zone with the given id behind a progress dialog. On success the follow-up depends
     * on which screen is the parent.
     */
    public void leaveZone(String zone_id) {
        showProgressDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "leave_zone");
        jsonObject.addProperty("zoneNid", zone_id);
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObject.addProperty("user_latitude", Home.lat);
        jsonObject.addProperty("user_longitude", Home.lang);
        jsonObject.addProperty("users_devices_uuid", pref.getString("device_android_id", ""));
        jsonObject.addProperty("is_tracking", "1");
        jsonObject.addProperty("tag", "");
        jsonObject.addProperty("user_dateTime", Constants.getCurrentDatetime());
        jsonObject.addProperty("session_id", pref.getString("session_id", ""));
        jsonObject.addProperty("version", Constants.getVersion());
        jsonObject.addProperty("build_android", Constants.getBuild());
        mAPIService.leaveZone(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    APIResponse apiResp = new APIResponse(response);
                    if (!apiResp.hasError()) {
                        Log.e("leaveZone => ", apiResp.getMessage());
                        // Under Home: the zone-selected flag is cleared, the zone list is marked
                        // for reload, the tab icon is reset and the main view is shown again.
                        if (parentActivity instanceof Home) {
                            Home.clic_zone = false;
                            Home_zones.refrescar = true;
                            Home.icon_tab_z.setImageResource(R.drawable.icon_myzones);
                            Home.showView();
                        } else if (parentActivity instanceof Info_Zone) {
                            Info_Zone.Info_zone.finish();
                            Home.cerrarMenuZona();
                            if (ChatActivity.chat != null)
                                ChatActivity.chat.finish();
                            Home_zones.refrescar = true;
                        }
                    } else {
                        // On an error reply, a Home parent still gets its main view shown again
                        // before the alert appears.
                        if (parentActivity instanceof Home) {
                            Home.showView();
                        }
                        String error = ho.mapError(apiResp.getMessage(), parentActivity);
                        showAlertDialog("", error);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dismissProgressDialog();
                try {
                    Log.e("Tag", "error" + t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up a zone by the given zone_id_md5 and hands its data object and url_img_zone value to
     * Home.showAreaAfterGetFromDeepLink.
     */
    public void getAreaFromMd5(String zone_id_md5) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", "get_zone_from_md5");
        jsonObject.addProperty("login_token", pref.getString("token", ""));
        jsonObject.addProperty("zone_id_md5", zone_id_md5);
        jsonObject.addProperty("user_latitude", Home.lat);
        jsonObject.addProperty("user_longitude", Home.lang);
        jsonObject.addProperty("users_devices_uuid", pref.getString("device_android_id", ""));
        jsonObject.addProperty("is_tracking", "1");
        jsonObject.addProperty("tag", "Map");
        jsonObject.addProperty("user_dateTime", Constants.getCurrentDatetime());
        jsonObject.addProperty("session_id", pref.getString("session_id", ""));
        jsonObject.addProperty("version", Constants.getVersion());
        jsonObject.addProperty("build_android", Constants.getBuild());
        mAPIService.getZoneFromMD5(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    APIResponse apiResp = new APIResponse(response);
                    if (!apiResp.hasError()) {
                        JSONObject object = apiResp.getData();
                        Log.e("zoneFromMD5 => ", object.toString());
                        String urlImagen = apiResp.getValue("url_img_zone");
                        Home.showAreaAfterGetFromDeepLink(object, urlImagen);
                    } else {
                        String error = ho.mapError(apiResp.getMessage(), parentActivity);
                        showAlertDialog("", error);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                try {
                    Log.e("Tag", "error" + t.toString());
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a cancelable alert whose single button cancels it. It is not shown while the activity
     * is finishing, which keeps it from attaching to a closing window.
     */
    private void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(parentActivity);

        builder1.setCancelable(true);
        builder1.setTitle(title);
        builder1.setMessage(message);
        builder1.setPositiveButton(parentActivity.getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        if (!parentActivity.isFinishing()) {
            builder1.show();
        }

    }

    /**
     * Converts a zone object from a reply into a string map, renaming keys for the screens:
     * zone_name becomes zoneName, zone_radius becomes radius, and zone_id is stored under both
     * zoneNid and zone_id. zone_name, lang, lat, zone_type_id, zoom, role_zone_id and chat_state
     * are read unconditionally, while the rest are added only if present. On the first missing
     * required key, the remaining keys are skipped and the partial map is returned, never null.
     * For example, an object without role_zone_id yields zoneName, lang, lat, the radius and id
     * entries if present, zone_type_id and zoom, but not chat_state or any later optional key.
     */
    public HashMap<String, String> map_zone(JSONObject object) {
        HashMap<String, String> zone = new HashMap<>();
        try {
            zone.put("zoneName", object.getString("zone_name"));
            zone.put("lang", object.getString("lang"));
            zone.put("lat", object.getString("lat"));
            if (object.has("zone_radius"))
                zone.put("radius", object.getString("zone_radius"));
            if (object.has("zone_id")) {
                zone.put("zoneNid", object.getString("zone_id"));
                zone.put("zone_id", object.getString("zone_id"));
            }
            zone.put("zone_type_id", object.getString("zone_type_id"));
            zone.put("zoom", object.getString("zoom"));
            zone.put("role_zone_id", object.getString("role_zone_id"));
            zone.put("chat_state", object.getString("chat_state"));
            if (object.has("is_public"))
                zone.put("is_public", object.getString("is_public"));
            if (object.has("user_count"))
                zone.put("user_count", object.getString("user_count"));
            if (object.has("silence_chat"))
                zone.put("silence_chat", object.getString("silence_chat"));
            if (object.has("invitation_code"))
                zone.put("invitation_code", object.getString("invitation_code"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return zone;
    }

    /**
     * Converts a public zone object into a map with its first letter capitalised, so "parque" is
     * stored as "Parque". Every key here is required, and there is no role_zone_id or duplicate
     * zone_id entry. An empty zone_name makes substring throw before anything is stored; the catch
     * then returns an empty map, which the caller still adds to the list.
     */
    public HashMap<String, String> map_zone_public(JSONObject object) {
        HashMap<String, String> zone = new HashMap<>();
        try {
            String nombre = object.getString("zone_name");
            zone.put("zoneName", nombre.substring(0, 1).toUpperCase() + nombre.substring(1));

            zone.put("lang", object.getString("lang"));
            zone.put("lat", object.getString("lat"));
            zone.put("radius", object.getString("zone_radius"));
            zone.put("zoneNid", object.getString("zone_id"));
            zone.put("zone_type_id", object.getString("zone_type_id"));
            zone.put("zoom", object.getString("zoom"));
            zone.put("chat_state", object.getString("chat_state"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zone;
    }

    /**
     * A dialog still showing from an earlier request is dismissed first, as only the newest one
     * is kept to be dismissed. The dialog is created but not shown when the activity is finishing.
     */
    private void showProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(parentActivity);
        mProgressDialog.setMessage(parentActivity.getString(R.string.please_wait));
        if (!parentActivity.isFinishing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Assumes showProgressDialog ran first, because mProgressDialog is dereferenced without a null
     * check. addZone and leaveZone meet this by showing the dialog before they enqueue.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
