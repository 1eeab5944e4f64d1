package com.zalrerex.citycop.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalrerex.citycop.GPSTracker;
import com.zalrerex.citycop.R;
import com.zalrerex.citycop.Tour;
import com.zalrerex.citycop.backEndCommunication.ReportsAPICalls;
import com.zalrerex.citycop.backEndCommunication.UserAPICalls;
import com.zalrerex.citycop.backEndCommunication.ZonesAPICalls;
import com.zalrerex.citycop.charts.ReportChart;
import com.zalrerex.citycop.chat.ChatActivity;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.asynkTasks.DownloadKMLFile;
import com.zalrerex.citycop.home.notifications.IShowNotification;
import com.zalrerex.citycop.home.notifications.Notification;
import com.zalrerex.citycop.home.notifications.NotificationPaneFragment;
import com.zalrerex.citycop.login.Prev_tutorial;
import com.zalrerex.citycop.ui.Comments;
import com.zalrerex.citycop.ui.Drawer;
import com.zalrerex.citycop.ui.Dropdown;
import com.zalrerex.citycop.ui.Filter;
import com.zalrerex.citycop.ui.Home_Recent_Activity;
import com.zalrerex.citycop.ui.ReportDetail;
import com.zalrerex.citycop.ui.ReportDetailPuntoFijo;
import com.zalrerex.citycop.ui.ReportFragment;
import com.zalrerex.citycop.ui.Report_Submit;
import com.zalrerex.citycop.ui.ShowPhoto;
import com.zalrerex.citycop.zonas.Add_Zone;
import com.zalrerex.citycop.zonas.Add_Zone_II;
import com.zalrerex.citycop.zonas.Edit_My_Zones;
import com.zalrerex.citycop.zonas.Home_zones;
import com.zalrerex.citycop.zonas.Zona;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveListener;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.kml.KmlLayer;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class Home extends FragmentActivity implements IShowNotification, OnMapReadyCallback {

	/**
	 * Passed with TWITTER_SECRET to TwitterAuthConfig in onCreate, which then initialises Fabric
	 * with the Twitter core and tweet composer.
	 */
	private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
	private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

	/**
	 * Set only in onMapReady, after getMapAsync returns the map. Static methods such as
	 * load_markers, load_cluster and hideAnim's callers use it without a null check, so they
	 * depend on the map being ready; showAnim is the only method here that checks it for null.
	 */
	public static GoogleMap mMap;

	private RelativeLayout zonesRel_lay, recentRel_lay, map_rel_lay;

	public static RelativeLayout menuLay;
	/**
	 * Sent as the "state" extra each time the zone chat is opened from zonesClick or from the
	 * alerts branch of onResume.
	 */
	public static int state = 1;

	// local constants
	private static final String REPORT_STATS_FRAGMENT = "REPORT_STATS";

	/**
	 * Set when the location dialog is cancelled without opening settings. While it is true,
	 * onResume asks the GPS tracker again and recentres at zoom 14, clearing the flag only once a
	 * fix is available.
	 */
	public static boolean ultimaUbicacion = false;
	/**
	 * Device position. A value of 0 means no fix yet: irUbicacionActual and obtenerUbicacionGPS
	 * test for it, and onCreate resets both to 0.
	 */
	public static double lat, lang;
	/**
	 * Map centre used for recentring. The camera idle listener copies the camera target into
	 * these, and the GPS and AGPS paths overwrite them with the device position.
	 */
	public static double lat_mapa, lang_mapa;
	/**
	 * Most recent marker added by the draw loops or tapped by the user. showView hides its info
	 * window and sets it back to null.
	 */
	public static Marker marker;

	public static View map_View;
	public static View recentAct_View;
	public static View zones_View;

	public static String url;
	public static String type_notif = "";

	private static final String TAG = "Home";
	/**
	 * Index of the tapped marker in reportList or in puntosFijosList, taken from the marker title,
	 * which the draw loops set to the list index. It starts at -1.
	 */
	public static int pos = -1;
	/**
	 * True when pos refers to puntosFijosList, which the marker click handler decides from the
	 * "PF" snippet. Back and close paths reset it after finishing the fixed-point detail.
	 */
	public static boolean esPF;
	public static GPSTracker gpsTracker;
	public static HelperOperation ho;
	protected FragmentTransaction fragmentTransaction;
	/**
	 * Both tables are created empty in onCreate; removePuntosFijos clears markersPoint each time
	 * the fixed-point markers are redrawn.
	 */
	public static Hashtable<String, String> markers;
	public static Hashtable<String, String> markersPoint;
	public static HashMap<String, String> mapZone;

	public static ImageButton forecastButton, termometroButton, statsButton, fabReport, reportTipButton,
			ibFilter, ibGPS, ibIntercomMessenger;

	public Boolean dropDownCheck = false;
	public Boolean reportClick = false;
	public boolean isLocationbtnTap = false;

	/**
	 * Fixed points as maps with string-convertible "latitude", "longitude" and "pin_name" values.
	 * A marker title is the index into this list.
	 */
	public static ArrayList<HashMap<String, Object>> puntosFijosList;
	private static Context mContext;
	public static Activity home_activity, act_chat;
	public static Fragment fragment;
	public static FragmentManager fragmentManager;
	public static SharedPreferences pref;
	/**
	 * Starts empty in onCreate, just before cargarMiZonas asks the server for the user's zones.
	 */
	public static ArrayList<HashMap<String, String>> myZoneList;

	public static Zona zona;

	/**
	 * Indexed by the integer part of zoom_normal; each entry's "delta_distance" is the distance in
	 * metres the camera must move before updateReports reloads. While it is null, updateReports
	 * reloads on every idle that reaches its last branch.
	 */
	public static JSONArray table;
	/**
	 * URL prefixes of per-zone KML files. set_urls skips entries equal to the text "null", and
	 * drawPoligon appends range, type and ".kml" to each one.
	 */
	public static JSONArray urls_stats;
	/**
	 * Distance thresholds for the heatmap, indexed by zoom_heatmap minus 8 in
	 * evaluo_distancia_heatmap.
	 */
	public static JSONArray dic_distance_heatmap;

	public static ImageView tvZoneIcon, icon_tab_z;
	public static TextView tvZoneName;
	public static TextView notCont;

	/**
	 * zoom_noTraer (6) is the zoom below which markers are not fetched; zoom_normal is the zoom at
	 * the last zoom-triggered reload; zoom_heatmap is the zoom at the last heatmap reload;
	 * zoom_ant stays at the 12 set in onCreate and is only compared against.
	 */
	public static float zoom, zoomPF, zoomAntPF, zoom_ant, zoom_noTraer, current_zoom, zoom_normal, zoom_heatmap;
	/**
	 * When timeLast is set, updateReports reloads only after timeAgain whole minutes have passed,
	 * and a timeAgain of 0 turns that reload off.
	 */
	public static Date timeLast;
	public static int timeAgain, topReport;
	public static Location locLast = null;
	public static Location lastLocHeatmap = null;
	public static int has_kml_forecast; // 1 cuando hay kml de pronostico disponible

	public static int has_kml_stats; // 1 cuando hay kml de estadisticas disponible

	static ViewGroup menuZona;
	public static ViewGroup viewFlotanteZona;
	public static boolean filterClick, verPuntosFijos;
	private static ConnectionDetector conDec;

	/**
	 * Screen-state flags shared with other classes. estoyFragment means a fragment covers the map
	 * and blocks camera reloads and back; markerOpen means a detail is open; termometroIsActive
	 * and forecastIsActive select the heatmap and forecast modes; the *_notif and *ActionNotif
	 * flags carry a notification from the intent to onResume or showView.
	 */
	public static boolean notiShow, notiOpen, reportNotif, zoneNotif, custom_notif, direct_custom_notif, feedback_notif,
			zonasMenu, clic_zone, isAddZoneOpen, isEditMyZoneOpen, openReportLayout, primerVez, vuelvoAfuera,
			zonesActivityOpen, recentActivityOpen, isReportSubmit, isReportOpen, isReportTip, openAlertsLayout,
			addZonePublic, isReportChart, tut_resumido, drawerOpen, isEditFromInfoZone, menu_zona_abierto, chatNotif,
			isMyZoneShow, estoyFragment, chatActivityOpen, estoyRecent, notRead_notif, markerOpen,
			likeActionNotif, commentActionNotif, shareActionNotif, previo_tutorial, is_get_report,
			PFcargados, forecastIsActive, termometroIsActive, cargarXzoomLejano;
	/**
	 * Set again by drawerClick each time the drawer activity is started.
	 */
	public static boolean drawerClass = true;

	public static String reportID;

	public static HashMap<String, Object> remote_report_data;
	public static int screenSize, type_user;
	private static UserAPICalls userAPICalls;

	private static ReportsAPICalls reportsAPICalls;

	private static ZonesAPICalls zonesAPICalls;

	/**
	 * Markers drawn directly on the map, kept so they can be removed one by one; mMap.clear() also
	 * removes them from the map without emptying these lists.
	 */
	private static List<Marker> listMarkerReport, listMarkerPF;

	/**
	 * The heatmap player's timer first fires DELAY_MS after play is pressed and then every
	 * PERIOD_MS, advancing one time range each tick.
	 */
	final long DELAY_MS = 10000; // 10 segs
	final long PERIOD_MS = 10000; // 10 sec delay

	/**
	 * These animations also act as triggers: the listeners attached in setUpAnimation hide or show
	 * menuLay, open Dropdown, or open the report detail when they start or end.
	 */
	public static Animation fadeInMenu, fadeOutMenu, slideOutRight, animMarker, slideInRight;

	AlertDialog alertDialogSeek;
	TextView tvSeek;

	/**
	 * Reports as maps whose "latitude", "longitude" and "type_ids" values are parsed from their
	 * string form; a pin or marker title is the index into this list.
	 */
	public static ArrayList<HashMap<String, Object>> reportList;

	// para el cluster.
	public static ClusterManager<Pin> mClusterManager;
	public static SupportMapFragment mapFragment;
	/**
	 * kml_range_selected runs 1 to 4, one per time-range label, and kml_type_selected runs 0 to 9,
	 * one per typecrime label; both become part of each KML file name.
	 */
	public static int kml_range_selected=1, kml_type_selected=0;
	TextView typecrime0,typecrime1,typecrime2,typecrime3,typecrime4,typecrime5,typecrime6,typecrime7,typecrime8,typecrime9;
	static TextView range1, range2, range3, range4;
	Timer timer;
	public static boolean lastkml = false;
	static Set<String> poliAnt; // Poligonos anteriores para no volver a pedir los mismos.

	/**
	 * Downloads the image at urls[0] and decodes it into a Bitmap. showAreaAfterGetFromDeepLink
	 * waits for it with get(), so the result is used synchronously.
	 */
	public static class ImageLoadingTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Opens an HTTP connection, decodes the stream with default options and closes it. Any
		 * IOException is printed and the task returns null.
		 */
		protected Bitmap doInBackground(String... urls) {
			URL url;
			Bitmap bmp = null;
			try {
				url = new URL(urls[0]);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();

				InputStream input = connection.getInputStream();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				bmp = BitmapFactory.decodeStream(input, null, opts);
				input.close();
				connection.disconnect();
			} catch (IOException e) {

				e.printStackTrace();
			}
			// Null when the download or the decoding failed; callers check for null before using
			// the bitmap.
			return bmp;
		}

		/**
		 * Logs the same message for every result, including a null bitmap.
		 */
		protected void onPostExecute(Bitmap result) {
			Log.e("Home", "Exito: Se descargo mapa estatico de la zona");
			super.onPostExecute(result);
		}
	}

	/**
	 * Removes every fixed-point marker from the map and empties the list, so a redraw never leaves
	 * a duplicate pin. Both collections may still be null before the first draw.
	 */
	private static void removePuntosFijos() {
		if (markersPoint != null) {
			markersPoint.clear();
		}
		if (listMarkerPF != null) {
			for (int i = 0; i < listMarkerPF.size(); i++) {
				listMarkerPF.get(i).remove();
			}
			listMarkerPF.clear();
		}
	}

	/**
	 * Removes this class's directly drawn report markers from the map before a redraw; it does
	 * nothing before the first draw, when the list is null.
	 */
	private static void removeReportMarkers() {
		if (listMarkerReport != null) {
			for (int i = 0; i < listMarkerReport.size(); ++i) {
				listMarkerReport.get(i).remove();
			}
			listMarkerReport.clear();
		}
	}

	/**
	 * Draws one marker per report without clustering. Each marker's title is its list index as
	 * text and its snippet is "R", which the marker click handler uses to set pos and esPF.
	 */
	public static void cargarReportesEnMapa() {
		removeReportMarkers();
		listMarkerReport = new ArrayList<Marker>();
		for (int i = 0; i < reportList.size(); i++) {
			LatLng latLngMarker = new LatLng(Double.parseDouble(reportList.get(i).get("latitude").toString()), Double.parseDouble(reportList.get(i).get("longitude").toString()));
			// getPinImage turns the report's type_ids text into a drawable resource id for the
			// pin.
			int image = HelperOperation.getPinImage(reportList.get(i).get("type_ids").toString());
			marker = mMap.addMarker(new MarkerOptions().title("" + i).snippet("R")
					.icon(BitmapDescriptorFactory.fromResource(image)).position(latLngMarker));
			listMarkerReport.add(marker);
		}
	}

	/**
	 * Redraws fixed points only when the list exists, fixed points are enabled, the zoom is at
	 * least zoomPF and neither heatmap nor forecast is on. When any of these fails, markers
	 * already on the map are left as they are.
	 */
	public static void cargarPuntosFijosEnMapa() {
		Log.e("Home", "Cargar puntos fijos en el mapa");
		if (puntosFijosList != null && verPuntosFijos && current_zoom >= zoomPF && !termometroIsActive
				&& !forecastIsActive) {
			// Copies the entries into a local list and draws from that copy, after the old markers
			// are removed.
			ArrayList<HashMap<String, Object>> puntos = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < puntosFijosList.size(); i++) {
				puntos.add(puntosFijosList.get(i));
			}
			removePuntosFijos();
			listMarkerPF = new ArrayList<Marker>();
			for (int i = 0; i < puntos.size(); i++) {
				LatLng latLngMarker = new LatLng(Double.parseDouble(puntos.get(i).get("latitude").toString()),
						Double.parseDouble(puntos.get(i).get("longitude").toString()));
				marker = mMap.addMarker(new MarkerOptions().title("" + i).snippet("PF").position(latLngMarker));
				// A pin_name of "pin_pdi.png", compared ignoring case, gets the pin_pdi icon; any
				// other name gets the police station marker.
				if (puntos.get(i).get("pin_name").toString().equalsIgnoreCase("pin_pdi.png")) {
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_pdi));
				} else {
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_police_station));
				}
				listMarkerPF.add(marker);
			}
		}
	}

	/**
	 * Waits for a GPS fix after the user returns from location settings, showing a dialog that
	 * cannot be cancelled, then centres the map on the position found.
	 */
	public class obtenerUbicacionGPS extends
			AsyncTask<String, String, String> {

		ProgressDialog dialog = null;

		/**
		 * Counts the one-second polling rounds, up to 10.
		 */
		int i = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Home.this);
			dialog.setMessage(getResources().getString(R.string.waitgps));
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// When a latitude is already known, no polling happens and onPostExecute simply
			// recentres.
			if (lat == 0) {
				// Polls once per second until the tracker reports a non-zero map position or 10
				// rounds have passed; with no fix at all the loop takes about 10 seconds.
				while ((lat_mapa == 0 && lang_mapa == 0) && i != 10) {

					i++;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					gpsTracker.getLocation();
					lat = gpsTracker.getLatitude();
					lang = gpsTracker.getLongitude();
					lat_mapa = gpsTracker.getLatitude();
					lang_mapa = gpsTracker.getLongitude();
					ultimaUbicacion = false;

					// After the tenth round with no fix, the saved preference position and the
					// AGPS web lookup are used instead.
					if (i == 10) {
						if (lat == 0 && lang == 0) {
							doGetAGPSLocation();
						}
					}
				} // End while.
			}

			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Centres on whatever lat_mapa and lang_mapa hold now, at the "normal_zoom" preference
			// (default 12); when AGPS was started, its own task moves the camera again once it
			// finishes.
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(lat_mapa, lang_mapa),
					pref.getFloat("normal_zoom", 12)));

			// Cleared so that the next onResume does not start this wait again.
			isLocationbtnTap = false;
		}

	}

	/**
	 * Shows the no-connection alert when offline; when online it asks for the user's zone list
	 * only if a non-empty login token is stored.
	 */
	public static void cargarMiZonas() {
		if (!conDec.isConnectingToInternet()) {
			ho.showAlert(home_activity, mContext.getResources().getString(R.string.no_connection));
		} else {
			if (!pref.getString("token", "").equals("")) {
				zonesAPICalls.getGlobalListUserZones();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("Home", "onCreate");

		// Must call this before setContentView()
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.home);

		fragmentManager = getSupportFragmentManager();

		// The dimension resource is read in pixels and truncated to an int.
		screenSize = (int) getResources().getDimension(R.dimen.screen_size);

		// Static references used by the static helpers and by the receivers; each new Home
		// instance replaces them.
		mContext = this;
		home_activity = this;
		ho = HelperOperation.getHelperOperation();
		ho.setUpActionBar(this, 1);
		// The "CityCop" private preferences hold the login token, user fields and zoom settings,
		// and are passed to all three API helpers.
		pref = getSharedPreferences("CityCop", Context.MODE_PRIVATE);

		conDec = ConnectionDetector.getInstance(getApplicationContext());
		gpsTracker = new GPSTracker(this);

		reportList = new ArrayList<HashMap<String, Object>>();

		puntosFijosList = new ArrayList<HashMap<String, Object>>();

		markers = new Hashtable<String, String>();

		markersPoint = new Hashtable<String, String>();

		zona = new Zona();

		// The API helpers are singletons; setPref and setParentActivity point them at this
		// activity's preferences and screen. onResume sets the reports helper's parent again
		// because other screens change it.
		reportsAPICalls = ReportsAPICalls.getReportsAPICalls();
		reportsAPICalls.setPref(pref);
		reportsAPICalls.setParentActivity(this);

		zonesAPICalls = ZonesAPICalls.getZonesAPICalls();
		zonesAPICalls.setPref(pref);
		zonesAPICalls.setParentActivity(this);

		userAPICalls = UserAPICalls.getUserAPICalls();
		userAPICalls.setPref(pref);
		userAPICalls.setParentActivity(this);

		// Zoom 6 is the cut-off: the camera idle listener clears the map and hides the stats
		// button below it, and showAnim and showView hide the stats and heatmap buttons below it.
		zoom_noTraer = 6;

		Home.locLast = null;
		Home.lastLocHeatmap = null;

		// Zero marks an unknown position; GPS, AGPS and camera idle fill these later.
		lang = 0;
		lat = 0;
		lat_mapa = 0;
		lang_mapa = 0;
		zoom_ant = 12;
		current_zoom = 12;
		zoom_normal = 12;
		zoomAntPF = 12;

		// Finds the views and loads the animations that later steps and the map callbacks use.
		setComponentsView();

		// The map arrives asynchronously in onMapReady, so mMap is still unset for the rest of
		// onCreate.
		setUpMapIfNeeded();

		filterClick = false;
		dropDownCheck = false;
		reportClick = false;
		isLocationbtnTap = false;

		// A "hide_icon" extra of "yes" hides the floating buttons and sets isAddZoneOpen, so
		// onResume opens the add-zone message.
		if (getIntent().hasExtra("hide_icon")) {
			if (getIntent().getStringExtra("hide_icon").equals("yes")) {
				hideAnim();
				isAddZoneOpen = true;
			}
		}

		// Starts the user session request through the user API helper.
		userAPICalls.setUserSession();

		setUpIntercom();

		myZoneList = new ArrayList<HashMap<String, String>>();

		// Needs conDec, pref and zonesAPICalls, which are all set above.
		cargarMiZonas();

		viewFlotanteZona = (ViewGroup) findViewById(R.id.container);
		viewFlotanteZona.setVisibility(View.GONE);
		tvZoneName = (TextView) findViewById(R.id.tvZoneName);
		tvZoneIcon = (ImageView) findViewById(R.id.zoneIcon);

		loadingHeatmap = (LinearLayout)findViewById(R.id.label_loadingHeatmap);

		// A tapped chat push: the zones tab icon becomes the chat icon, the stored notification
		// zone and count are cleared, the zone is rebuilt from the extras and the chat opens with
		// openFromNotification set.
		if (getIntent().hasExtra("chat_notif")) {
			chatNotif = getIntent().getBooleanExtra("chat_notif", false);
			icon_tab_z.setImageResource(R.drawable.icon_chat);
			pref.edit().remove("zoneId_notif").apply();
			pref.edit().putInt("cant_notif", 0).apply();

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				zona = new Zona(extras);
			}

			Intent intent = ho.createIntentChat(this);
			intent.putExtra("openFromNotification", true);
			startActivity(intent);
			overridePendingTransition(0, 0);

		} else if (getIntent().hasExtra("feedback_notif")) {
			openFeedbackNotif();
		}

		// "chat" broadcasts go to mNotificationReceiver and "custom_direct_notif" broadcasts to
		// myNotifReceiver; onDestroy unregisters both.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mNotificationReceiver, new IntentFilter("chat"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				myNotifReceiver, new IntentFilter("custom_direct_notif"));

		// TWITTER INIT //
		TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
		Fabric.with(this, new TwitterCore(authConfig), new TweetComposer());

		fabReport = (ImageButton) findViewById(R.id.fabReport);
		// Without a login token the Tour screen opens instead. With one, the zone card and menu
		// close, the buttons hide, the map is cleared and the report screen starts.
		fabReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pref.getString("token", "").equals("")) {
					startActivity(new Intent(Home.this, Tour.class));
				} else {
					cerrarMenuFlotante();
					viewFlotanteZona.setVisibility(View.GONE);
					hideAnim();
					mMap.clear();
					startActivity(new Intent(Home.this, ReportFragment.class));
				}
			}
		});

		reportTipButton = (ImageButton) findViewById(R.id.reportTip);
		reportTipButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				report_tip_clic();
			}
		});

		statsButton = (ImageButton) findViewById(R.id.stats_btn);
		statsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				stats_clic();
			}
		});

		// Toggles heatmap mode. Turning it off clears the map, removes the heatmap panels and
		// reloads reports and fixed points, with gestures off during the reload.
		termometroButton = (ImageButton) findViewById(R.id.termometro_btn);
		termometroButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(termometroIsActive) {
					mMap.getUiSettings().setScrollGesturesEnabled(false);
					mMap.getUiSettings().setZoomGesturesEnabled(false);
					Log.d("Home", "termometro was active");

					mMap.clear();
					cancelHeatMapView();
					showAnim();
					load_reports();
					load_fixedpoints();
					mMap.getUiSettings().setScrollGesturesEnabled(true);
					mMap.getUiSettings().setZoomGesturesEnabled(true);
				} else {
					Log.d("Home", "termometro wasnt active");
					AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
					logger.logEvent(getResources().getString(R.string.mapReportHeatMap));

					MixpanelAPI mixpanel = MixpanelAPI.getInstance(
							getApplicationContext(),
							getResources().getString(R.string.mixpanel_token));
					mixpanel.track(getResources().getString(R.string.mapReportHeatMap));

					FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
					mFirebaseAnalytics.logEvent(getResources().getString(R.string.mapReportHeatMap), null);

					// Turning it on logs the event to three analytics services, resets type 0 and
					// range 1, zooms to 14 at the map centre, sets the four range labels, shows
					// the heatmap panels and requests the heatmap list.
					termometroIsActive = true;
					kml_type_selected = 0;
					kml_range_selected = 1;
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat_mapa, lang_mapa), 14));
					mMap.clear();
					// Makes the next drawPoligon call treat every zone as new and fill poliAnt
					// from scratch.
					firstTimeHeatMap = true;
					rangeLabel1 = "3am-9am";
					rangeLabel2 = "9am-3pm";
					rangeLabel3 = "3pm-9pm";
					rangeLabel4 = "9pm-3am";
					showHeatMapView();

					// Baseline zoom for updateHeatMapList; in evaluo_distancia_heatmap it selects
					// index 13 - 8 = 5 of the distance table.
					zoom_heatmap = 13;

					// Baseline position for the heatmap distance check, read from the camera
					// target.
					lastLocHeatmap = new Location("antes_heatmap");
					lastLocHeatmap.setLatitude(mMap.getCameraPosition().target.latitude);
					lastLocHeatmap.setLongitude(mMap.getCameraPosition().target.longitude);

					load_heatmap();
				}
			}
		});

		// Toggles the forecast panel, which shares viewTermometro with the heatmap. Opening slides
		// it up from its own height over 500 ms, hides the buttons and clears the map; closing
		// slides it down and reloads reports and fixed points.
		forecastButton = (ImageButton) findViewById(R.id.forecast_btn);
		forecastButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(forecastIsActive) {
					Log.d("Home", "forecast is active");

					TranslateAnimation anim = new TranslateAnimation(0, 0, 0, viewTermometro.getHeight());
					anim.setDuration(500);
					anim.setFillAfter(true);
					viewTermometro.startAnimation(anim);
					viewTermometro.setVisibility(View.GONE);
					forecastIsActive = false;
					forecastButton.setBackgroundResource(R.drawable.forecast_icon_btn);
					mMap.clear();
					showAnim();
					load_reports();
					load_fixedpoints();
				} else {
					Log.d("Home", "forecast is not active");

					TranslateAnimation anim = new TranslateAnimation(0, 0, viewTermometro.getHeight(), 0);
					anim.setDuration(500);
					anim.setFillAfter(true);
					viewTermometro.startAnimation(anim);
					viewTermometro.setVisibility(View.VISIBLE);
					forecastIsActive = true;
					forecastButton.setBackgroundResource(R.drawable.button_map);

					range1.setText(rangeLabel1);
					range2.setText(rangeLabel2);
					range3.setText(rangeLabel3);
					range4.setText(rangeLabel4);

					hideAnim();
					mMap.clear();
				}
			}
		});

		viewTermometro = findViewById(R.id.termometro_view);
		viewTermometro.setVisibility(View.GONE);

		heatmapTopView = findViewById(R.id.heatmapTopView);
		heatmapTopView.setVisibility(View.GONE);

		// Play starts a timer that cycles the time range and locks map gestures; pause cancels the
		// timer and unlocks them.
		heatmapPlay = (Button)findViewById(R.id.playBtn);
		heatmapPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(heatmapIsPlaying) {
					heatmapPlay.setBackgroundResource(R.drawable.ic_play);
					timer.cancel();
					heatmapIsPlaying = false;

					heatmapPlayingLabel.setVisibility(View.GONE);

					mMap.getUiSettings().setScrollGesturesEnabled(true);
					mMap.getUiSettings().setZoomGesturesEnabled(true);
				} else {
					// The Handler is made on the UI thread, so Update, which changes views, runs
					// there although the TimerTask runs on the timer's thread.
					final Handler handler = new Handler();
					final Runnable Update = new Runnable() {
						public void run() {
							// aca se cambia el rango
							if (kml_range_selected == 4) {
								kml_range_selected = 1;
							} else {
								kml_range_selected++;
							}
							valueRangeChangeAnimation(kml_range_selected, kml_type_selected);
						}
					};

					// A new Timer is made on each play because a cancelled Timer cannot schedule
					// again; pause, cancelHeatMapView and onDestroy cancel it.
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.post(Update);
						}
					}, DELAY_MS, PERIOD_MS);

					heatmapPlay.setBackgroundResource(R.drawable.ic_pause);
					heatmapIsPlaying = true;

					heatmapPlayingLabel.setVisibility(View.VISIBLE);

					mMap.getUiSettings().setScrollGesturesEnabled(false);
					mMap.getUiSettings().setZoomGesturesEnabled(false);
				}
			}
		});

		range1 = (TextView) findViewById(R.id.range1);
		range2 = (TextView) findViewById(R.id.range2);
		range3 = (TextView) findViewById(R.id.range3);
		range4 = (TextView) findViewById(R.id.range4);

		typecrime0 = (TextView) findViewById(R.id.typeCrime0);
		typecrime1 = (TextView) findViewById(R.id.typeCrime1);
		typecrime2 = (TextView) findViewById(R.id.typeCrime2);
		typecrime3 = (TextView) findViewById(R.id.typeCrime3);
		typecrime4 = (TextView) findViewById(R.id.typeCrime4);
		typecrime5 = (TextView) findViewById(R.id.typeCrime5);
		typecrime6 = (TextView) findViewById(R.id.typeCrime6);
		typecrime7 = (TextView) findViewById(R.id.typeCrime7);
		typecrime8 = (TextView) findViewById(R.id.typeCrime8);
		typecrime9 = (TextView) findViewById(R.id.typeCrime9);

		heatmapPlayingLabel = (RelativeLayout)findViewById(R.id.heatmapPlayingLabel);

		// Fixed points are shown unless the "ver_puntos_fijos" preference is false.
		verPuntosFijos = pref.getBoolean("ver_puntos_fijos", true);

		// These flags are only stored here; onResume and showView act on them and clear them.
		if (getIntent().hasExtra("custom_notif")) {
			custom_notif = getIntent().getBooleanExtra("custom_notif", false);
		}

        if (getIntent().hasExtra("direct_custom_notif")) {
            direct_custom_notif = getIntent().getBooleanExtra("direct_custom_notif", false);
        }

		if (getIntent().hasExtra("zoneNotif")) {
			zoneNotif = getIntent().getBooleanExtra("zoneNotif", false);
		}

		if (getIntent().hasExtra("notRead_notif")) {
			notRead_notif = getIntent().getBooleanExtra("notRead_notif", false);
		}

		// A tapped report push. When online, it is marked read (only with a token), reportNotif is
		// set for onResume, and the intent action sets the like, comment or share flag and logs
		// the matching analytics event.
		if (getIntent().hasExtra("is_push_notification")) {
			if (!conDec.isConnectingToInternet()) {
				ho.showAlert(this,
						getResources().getString(R.string.no_connection));
			} else {
				Log.d("Home", "is_push_notification");
				if (!pref.getString("token", "").equals("")) {
					userAPICalls.markNotificationUserRead(getIntent().getStringExtra("notification_id"));
				}

				reportNotif = getIntent().getBooleanExtra("is_push_notification", false);

				if (getIntent().getAction().equals("likeAction")) {
					likeActionNotif = true;
					Log.d("Home", "likeAction");
					AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
					logger.logEvent(getResources().getString(R.string.thanks_from_push));

					FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
					mFirebaseAnalytics.logEvent(getResources().getString(R.string.thanks_from_push), null);

					MixpanelAPI mixpanel = MixpanelAPI
							.getInstance(
									getApplicationContext(),
									getResources().getString(
											R.string.mixpanel_token));
					mixpanel.track(getResources().getString(
							R.string.thanks_from_push));
				} else if (getIntent().getAction().equals("commentAction")) {
					commentActionNotif = true;

					Log.d("Home", "commentAction");
					AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
					logger.logEvent(getResources().getString(R.string.comment_from_push));

					FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
					mFirebaseAnalytics.logEvent(getResources().getString(R.string.comment_from_push), null);

					MixpanelAPI mixpanel = MixpanelAPI
							.getInstance(
									getApplicationContext(),
									getResources().getString(
											R.string.mixpanel_token));
					mixpanel.track(getResources().getString(
							R.string.comment_from_push));
				} else if (getIntent().getAction().equals("shareAction")) {
					shareActionNotif = true;
					Log.d("Home", "shareAction");
					AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
					logger.logEvent(getResources().getString(R.string.share_from_push));

					FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
					mFirebaseAnalytics.logEvent(getResources().getString(R.string.share_from_push), null);

					MixpanelAPI mixpanel = MixpanelAPI
							.getInstance(
									getApplicationContext(),
									getResources().getString(
											R.string.mixpanel_token));
					mixpanel.track(getResources().getString(
							R.string.share_from_push));
				}
			}
		}

		// onResume starts the previous-tutorial screen while this flag is set.
		if (getIntent().hasExtra("previo_tutorial")) {
			previo_tutorial = getIntent()
					.getBooleanExtra("previo_tutorial", false);
		}

		// Handles a link that started the activity.
		onNewIntentDeepLink(getIntent());

		// A zone link opened before sign-in is saved under "uri_weblink"; the next onCreate
		// handles it once and removes it.
		if (pref.contains("uri_weblink")) {
			mapWebLink(pref.getString("uri_weblink", ""));
			pref.edit().remove("uri_weblink").apply();
		}
	}

	/**
	 * Context of the most recently created Home, set in onCreate.
	 */
	public static Context getContext() {
		return mContext;
	}


	/**
	 * Only VIEW intents that carry a URI are handled; the URI path goes to mapWebLink.
	 */
	protected void onNewIntentDeepLink(Intent intent) {

		String action = intent.getAction();

		Uri data = intent.getData();

		if (Intent.ACTION_VIEW.equals(action) && data != null) {
			Log.e("Home", "Deeplink: data " + data.toString());
			Log.e("Home", "Deeplink: action " + action);

			String fullpath = data.getPath();

			Log.e("Home", "Deeplink: path " + fullpath);

			mapWebLink(fullpath);
		}

	}

	/**
	 * Path layout is /<ignored>/<type>/<id>/... For example, "/s/report/u1/r1/x/fb" gives type
	 * report, userMd5 u1, reportMd5 r1 and network fb. Paths with fewer than three segments are
	 * ignored.
	 */
	private void mapWebLink(String fullpath) {
		if (fullpath == null) {
			return;
		}
		StringTokenizer strTokPath = new StringTokenizer(fullpath, "/");
		// A path needs at least the ignored segment, a type and a user id; "/x/area" has two
		// tokens and is ignored.
		if (strTokPath.countTokens() < 3) {
			return;
		}

		// el primer token se ignora
		strTokPath.nextToken();
		String type = strTokPath.nextToken();
		String userMd5 = strTokPath.nextToken();

		// Both link types log their open to Mixpanel with the user and item ids as properties.
		MixpanelAPI mixpanel = MixpanelAPI.getInstance(Home.this, getResources().getString(R.string.mixpanel_token));

		switch (type) {
			case "report": {
				// A report link needs three more segments: the report id, one skipped segment and
				// the network code.
				if (strTokPath.countTokens() < 3) {
					break;
				}
				String reportMd5 = strTokPath.nextToken();
				strTokPath.nextToken();
				String socialNetwork = strTokPath.nextToken();

				Log.e("Home", "Deeplink: report " + reportMd5);

				// "fb" and "tw" log different Mixpanel events; any other network logs nothing but
				// still loads the report.
				if ("fb".equals(socialNetwork)) {
					try {
						JSONObject props = new JSONObject();
						props.put("user_id_md5", userMd5);
						props.put("report_id_md5", reportMd5);

						mixpanel.track(getResources().getString(R.string.shareReportOpenFromFB), props);
					} catch (JSONException e) {
						Log.e("CityCop", "Mixpanel Unable to add properties to JSONObject", e);
					}
				} else if ("tw".equals(socialNetwork)) {
					try {
						JSONObject props = new JSONObject();
						props.put("user_id_md5", userMd5);
						props.put("report_id_md5", reportMd5);

						mixpanel.track(getResources().getString(R.string.shareReportOpenFromTW), props);
					} catch (JSONException e) {
						Log.e("CityCop", "Mixpanel Unable to add properties to JSONObject", e);
					}
				}

				// Tells the animMarker end handler to open remote_report_data instead of a pin
				// from reportList.
				is_get_report = true;
				reportsAPICalls.getReportFromMd5(reportMd5);
				break;
			}
			// Cuando se quiere compartir la zona.
			case "area": {
				// An area link needs one more segment, the zone id.
				if (!strTokPath.hasMoreTokens()) {
					break;
				}
				String zoneMd5 = strTokPath.nextToken();

				Log.e("Home", "Deeplink: area " + zoneMd5);

				try {
					JSONObject props = new JSONObject();
					props.put("user_id_md5", userMd5);
					props.put("zone_id_md5", zoneMd5);

					mixpanel.track(getResources().getString(R.string.openInvitationZoneApp), props);
				} catch (JSONException e) {
					Log.e("CityCop", "Mixpanel Unable to add properties to JSONObject", e);
				}

				// Without a login token a dialog asks the user to sign in; OK stores the path so
				// the next onCreate replays it, while cancel drops it.
				if (pref.getString("token", "").equals("")) {

					AlertDialog.Builder alertbox = new AlertDialog.Builder(Home.this);

					alertbox.setTitle("");
					alertbox.setCancelable(true);
					alertbox.setMessage(getResources().getString(R.string.sign_in_request));

					alertbox.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
							pref.edit().putString("uri_weblink", fullpath).apply();
						}
					});

					alertbox.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
						}
					});

					alertbox.show();

				}
				else {
					zonesAPICalls.getAreaFromMd5(zoneMd5);
				}
				break;
			}
			default:
				break;
		}

	}

	/**
	 * Finds the map fragment in the layout, creates and adds one when missing, and asks for the
	 * map asynchronously so onMapReady runs later.
	 */
	public void setUpMapIfNeeded() {
		Log.e(TAG, "HOME SET MAP");

		mapFragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map));

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fragmentManager
					.beginTransaction()
					.replace(R.id.map, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);
    }

	/**
	 * Configures the map, stores it in mMap and sets the first reload baseline. Markers and
	 * listeners are only set up when online and outside the short tutorial.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {

		Log.d("Home", "onMapReady");

		// The my-location layer is turned on only when fine location permission is granted.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			googleMap.setMyLocationEnabled(false);
		} else {
			googleMap.setMyLocationEnabled(true);
		}
		googleMap.setIndoorEnabled(false);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		googleMap.getUiSettings().setMapToolbarEnabled(false);
		googleMap.getUiSettings().setCompassEnabled(false);
		googleMap.setInfoWindowAdapter(new Home.CustomInfoWindowAdapter());

		Home.mMap = googleMap;

		// Starts the distance baseline for updateReports at the first camera target.
		Home.locLast = new Location("antes");
		Home.locLast.setLatitude(mMap.getCameraPosition().target.latitude);
		Home.locLast.setLongitude(mMap.getCameraPosition().target.longitude);

		current_zoom = mMap.getCameraPosition().zoom;

		Log.e(TAG, "Home - on map ready" + mMap.getCameraPosition().toString());

		// Offline, only the alert appears; load_markers is skipped, so the camera and click
		// listeners stay unset.
		if (!conDec.isConnectingToInternet()) {
			ho.showAlert(this,
					getResources().getString(R.string.no_connection));
		} else {
			// Si apagaron el GPS
			checkLocation();
			if (!tut_resumido) {
				Log.e(TAG, "Home - on map ready - load markers");
				load_markers();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("Home", "onPause");
	}

	/** A tapped feedback push is marked read and opens Feedback, from onCreate or onNewIntent. */
	private void openFeedbackNotif() {
		if (!conDec.isConnectingToInternet()) {
			ho.showAlert(this,
					getResources().getString(R.string.no_connection));
		} else {
			userAPICalls.markNotificationUserRead(getIntent().getStringExtra("notification_id"));
			ho.setFm(getSupportFragmentManager());
			ho.mostrarMensajePushFeedback((String) getIntent().getExtras().get("msg"), "");
			feedback_notif = getIntent().getBooleanExtra("feedback_notif",
					false);
		}
	}

	/**
	 * Handles a push or link that arrives while Home is already running, before onResume runs.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("Home", "onNewIntent");

		// Makes getIntent return the new intent here and in onResume, which reads the notification
		// id, type and zone extras from it.
		setIntent(intent);

		if (getIntent().hasExtra("feedback_notif")) {
			openFeedbackNotif();
		}

		if (getIntent().hasExtra("notRead_notif")) {
			notRead_notif = getIntent().getBooleanExtra("notRead_notif", false);
		}

		// Like the onCreate path, but it also logs ga_show_push_report and marks the notification
		// read without checking for a token.
		if (getIntent().hasExtra("is_push_notification")) {
			if (!conDec.isConnectingToInternet()) {
				ho.showAlert(this,
						getResources().getString(R.string.no_connection));
			} else {
				Log.e("Home", "is_push_notification");
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
				mFirebaseAnalytics.logEvent(getResources().getString(R.string.ga_show_push_report), null);

				userAPICalls.markNotificationUserRead(getIntent().getStringExtra("notification_id"));
				reportNotif = intent.getBooleanExtra("is_push_notification",
						false);
				if (getIntent().getAction().equals("likeAction")) {
					likeActionNotif = true;
				} else if (getIntent().getAction().equals("commentAction")) {
					commentActionNotif = true;

					AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
					logger.logEvent(getResources().getString(R.string.comment_from_push));

					FirebaseAnalytics mFirebaseAnalytics1 = FirebaseAnalytics
							.getInstance(getApplicationContext());
					mFirebaseAnalytics1.logEvent(getResources().getString(
							R.string.comment_from_push), null);
				} else if (getIntent().getAction().equals("shareAction")) {
					shareActionNotif = true;

					AppEventsLogger logger = AppEventsLogger
							.newLogger(getApplicationContext());
					logger.logEvent(getResources().getString(
							R.string.share_from_push));

					FirebaseAnalytics mFirebaseAnalytics1 = FirebaseAnalytics
							.getInstance(getApplicationContext());
					mFirebaseAnalytics1.logEvent(getResources().getString(
							R.string.share_from_push), null);
				}
			}

		}

		if (getIntent().hasExtra("zoneNotif")) {
			if (!conDec.isConnectingToInternet()) {
				ho.showAlert(this,
						getResources().getString(R.string.no_connection));
			} else {
				userAPICalls.markNotificationUserRead(getIntent().getStringExtra("notification_id"));
				zoneNotif = getIntent().getBooleanExtra("zoneNotif", false);
			}

		}

		// Hides the buttons, then marks the custom notification read and fetches it by id.
		if (getIntent().hasExtra("custom_notif")) {
			if (!conDec.isConnectingToInternet()) {
				ho.showAlert(this,
						getResources().getString(R.string.no_connection));
			} else {
				hideAnim();

				userAPICalls.markNotificationUserRead(getIntent().getStringExtra("notification_id"));
				userAPICalls.getNotification(getIntent().getStringExtra("notification_id"));
				custom_notif = getIntent().getBooleanExtra("custom_notif", false);
			}
		}

        if (getIntent().hasExtra("direct_custom_notif")) {
            if (!conDec.isConnectingToInternet()) {
                ho.showAlert(this,
                        getResources().getString(R.string.no_connection));
            } else {
                hideAnim();

                userAPICalls.getNotificationDirect(getIntent().getStringExtra("notification_id"));
				direct_custom_notif = getIntent().getBooleanExtra("direct_custom_notif", false);
			}
		}

		// A link opened while Home runs arrives here, as Home is singleTask.
		onNewIntentDeepLink(intent);
	}

	/**
	 * Asks for the unread count only after onCreate has set conDec, when online, when a "token"
	 * key exists (even an empty one) and when the counter view has been found.
	 */
	public static void updateNot() {
		if (conDec != null) {
			if (conDec.isConnectingToInternet() && pref.contains("token")) {
				Log.e("Home", "getCountNotifications");

				if (notCont != null) {
					userAPICalls.getCountNotifications(notCont);
				}
			}
		}
	}

	/**
	 * Re-applies Intercom visibility, refreshes the notification counter and rebinds shared
	 * helpers, then acts on pending flags. The chain of screen checks opens at most one screen per
	 * resume, and branches that return skip the location and tutorial steps below.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Home", "onResume");

		// Intercom in-app messages are visible only when the "Intercom_messenger" preference is
		// "1".
		if (pref.getString("Intercom_messenger", "").equals("1")) {
			Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
		} else {
			Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
		}

		estoyRecent = false;
		chatActivityOpen = false;
		// The chat broadcast dialog is built on act_chat, so it appears over whichever screen set
		// it last.
		act_chat = this;
		notCont = (TextView) findViewById(R.id.tvNotificationsCount);
		updateNot();

		ho = HelperOperation.getHelperOperation();
		ho.setFm(getSupportFragmentManager());
		// The shared API helper answers to the screen set last: the report list, Comments and
		// Profile set themselves.
		reportsAPICalls.setParentActivity(this);

		if (custom_notif) {
			Log.e("Home", "custom notification on resume");
			if (!conDec.isConnectingToInternet()) {
				ho.showAlert(this,
						getResources().getString(R.string.no_connection));
			} else {
				hideAnim();
				userAPICalls.markNotificationUserRead(getIntent().getStringExtra("notification_id"));
				userAPICalls.getNotification(getIntent().getStringExtra("notification_id"));
			}
		}

        if (direct_custom_notif) {
            Log.e("Home", "custom notification on resume");
            if (!conDec.isConnectingToInternet()) {
                ho.showAlert(this,
                        getResources().getString(R.string.no_connection));
            } else {
                hideAnim();
                userAPICalls.getNotificationDirect(getIntent().getStringExtra("notification_id"));
            }
        }

		// notRead_notif is cleared before the panel opens, so the panel opens once per
		// notification.
		if (notRead_notif) {
			if (!conDec.isConnectingToInternet()) {
				ho.showAlert(this,
						getResources().getString(R.string.no_connection));
			} else {
				Log.e("Home", "not read notification on resume");
				notRead_notif = false;
				panelNotificaciones();
			}
		}

		// Leaves heatmap mode first, then fetches the report; type_notif later picks how
		// show_report_from_get opens it.
		if (reportNotif) {
			Log.d("Home", "report notification");
			if (termometroIsActive) {
				mMap.clear();
				cancelHeatMapView();
				showAnim();
			}
			type_notif = getIntent().getStringExtra("type_notif");
			reportsAPICalls.getReport(getIntent().getStringExtra("report_id"));

		}

		// Opens the zone stats chart for the zone, name and date range in the intent extras, after
		// logging the event to four analytics services. commitAllowingStateLoss lets the commit go
		// through even after state has been saved.
		if (zoneNotif) {
			Log.d("Home", "estadisticas notification");
			if (termometroIsActive) {
				mMap.clear();
				cancelHeatMapView();
				showAnim();
			}

			Intercom.client().logEvent(getResources().getString(R.string.notificationReportChart));

			AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
			logger.logEvent(getResources().getString(R.string.notificationReportChart));

			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
			mFirebaseAnalytics.logEvent(getResources().getString(R.string.notificationReportChart), null);

			JSONObject props = null;
			MixpanelAPI mixpanel = MixpanelAPI.getInstance(getApplicationContext(),
					getResources().getString(R.string.mixpanel_token));
			try {
				props = new JSONObject();
				props.put("zone_id", getIntent().getStringExtra("zoneId"));
				props.put("zone_name", getIntent().getStringExtra("zone_name"));

				mixpanel.track(getResources().getString(R.string.notificationReportChart), props);
			} catch (JSONException e) {
				MixpanelAPI mixpanel1 = MixpanelAPI.getInstance(getApplicationContext(),
						getResources().getString(R.string.mixpanel_token));
				mixpanel1.track(getResources().getString(R.string.notificationReportChart));
				e.printStackTrace();
			}

			Bundle bundle = new Bundle();
			bundle.putString("zone_id", getIntent().getStringExtra("zoneId"));
			bundle.putString("zone_name", getIntent().getStringExtra("zone_name"));
			bundle.putString("date_start", getIntent().getStringExtra("date_start"));
			bundle.putString("date_end", getIntent().getStringExtra("date_end"));

			menuLay.setVisibility(View.GONE);

			hideAnim();

			estoyFragment = true;

			fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.slide_left_in,
					0);

			ReportChart reportChart = new ReportChart();
			reportChart.setArguments(bundle);
			fragmentTransaction.replace(R.id.mapHome, reportChart,
					REPORT_STATS_FRAGMENT);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();
		}

		// A report detail that was open when Home was left is opened again; its flag is cleared
		// first and the map gestures are locked behind it.
		if (ReportDetail.reportDetailOpen) {
			Log.e("Home", "MAP - ON RESUME - REPORT DETAIL OPEN");

			menuLay.setVisibility(View.GONE);
			hideAnim();

			mMap.getUiSettings().setScrollGesturesEnabled(false);
			mMap.getUiSettings().setZoomGesturesEnabled(false);

			ReportDetail.reportDetailOpen = false;

			fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.slide_left_in,
					0);
			fragmentTransaction.replace(R.id.mapHome, new ReportDetail());
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();
			return;

		} else if (ReportDetailPuntoFijo.fixedPointDetailOpen) {
			Log.e("Home", "MAP - ON RESUME - FIXED POINT DETAIL OPEN");

			menuLay.setVisibility(View.GONE);
			hideAnim();

			mMap.getUiSettings().setScrollGesturesEnabled(false);
			mMap.getUiSettings().setZoomGesturesEnabled(false);

			ReportDetailPuntoFijo.fixedPointDetailOpen = false;

			fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction
					.setCustomAnimations(R.anim.slide_left_in,
							0);

			fragmentTransaction.replace(R.id.mapHome,
					new ReportDetailPuntoFijo());
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();
			return;
		} else if (isReportSubmit) {
			Log.e("Home",
					"MAP - ON RESUME - REPORT submit");

			isReportSubmit = false;
			menuLay.startAnimation(fadeInMenu);

			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction
					.setCustomAnimations(R.anim.slide_in_from_top,
							0);
			fragmentTransaction.replace(R.id.mapHome, new Report_Submit(),
					"add_report");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();
		} else if (isMyZoneShow) {
			Log.e("Home", "MAP - ON RESUME - my zone show");

			isMyZoneShow = false;
			isEditMyZoneOpen = true;
			hideAnim();
			menuLay.startAnimation(fadeInMenu);
			menuLay.setVisibility(View.GONE);

			mMap.clear();

			if (clic_zone) {
				viewFlotanteZona.setVisibility(View.GONE);
			}

			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.slide_right_in,
					0);
			fragmentTransaction.replace(R.id.mapHome, new Edit_My_Zones());
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();
			zonasMenu = true;
			return;
		} else if (isAddZoneOpen) {
			Log.e("Home", "MAP - ON RESUME - add zone OPEN from menu");
			isAddZoneOpen = false;
			menuLay.startAnimation(fadeInMenu);
			hideAnim();
			zonasMenu = true;

			estoyFragment = true;

			HashMap<String, String> zoneJson = new HashMap<String, String>();
			zoneJson.put("zoneCoJ", "1");
			ho.mostrarMensaje(zoneJson);

		} else if (openReportLayout) {
			Log.e("Home",
					"MAP - ON RESUME - open report layout ");
			openReportLayout = false;
			hideAnim();
			mMap.clear();

			if (clic_zone) {
				cerrarMenuFlotante();
				viewFlotanteZona.setVisibility(View.GONE);
			}

			startActivity(new Intent(this, ReportFragment.class));
		} else if (openAlertsLayout) {
			Log.e("Home",
					"MAP - ON RESUME - open alerts layout ");
			openAlertsLayout = false;
			if (clic_zone) {
				icon_tab_z.setImageResource(R.drawable.icon_chat);
				Intent inte = new Intent(Home.this, ChatActivity.class);
				inte.putExtra("state", state);
				inte.putExtra("openFromNotification", false);
				inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(inte);
				overridePendingTransition(0, 0);
			} else {
				icon_tab_z.setImageResource(R.drawable.icon_myzones);
				startActivity(new Intent(this, Home_zones.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				overridePendingTransition(0, 0);
			}
		} else if (isReportOpen) {
			return;
		} else if (notiShow) {
			notiShow = false;
			panelNotificaciones();
		}

		// Set when the user went to location settings from the location dialog, so the GPS wait
		// starts on return.
		if (isLocationbtnTap) {
			new obtenerUbicacionGPS().execute();
		} else if (ultimaUbicacion) {
			gpsTracker.getLocation();
			if (gpsTracker.canGetLocation()) {
				ultimaUbicacion = false;
				lat = gpsTracker.getLatitude();
				lang = gpsTracker.getLongitude();
				lat_mapa = gpsTracker.getLatitude();
				lang_mapa = gpsTracker.getLongitude();
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(lat_mapa, lang_mapa), 14));
			}
		}

		// Prompts after the first session, unless the user returned from outside. When both prompt
		// flags are "1", the share prompt shows and the review flag is reset while primerVez stays
		// true; a single flag shows its prompt and clears primerVez.
		if (primerVez) {
			if (!vuelvoAfuera) {
				HashMap<String, String> zoneJson = new HashMap<>();
				if (pref.getString("show_shareAlert", "0").equals("1")
						&& pref.getString("show_reviewAlert", "0").equals("1")) {
					zoneJson.put("recCompartir", "true");
					ho.mostrarMensaje(zoneJson);
					pref.edit().putString("show_reviewAlert", "0")
							.apply();
				} else if (pref.getString("show_shareAlert", "0").equals("1")) {
					zoneJson.put("recCompartir", "true");
					ho.mostrarMensaje(zoneJson);
					primerVez = false;
				} else if (pref.getString("show_reviewAlert", "0").equals("1")) {
					zoneJson.put("recCalificar", "true");
					ho.mostrarMensaje(zoneJson);
					primerVez = false;
				}
			}
		}

		// The short tutorial checks the location and opens Add_Zone on every resume while
		// tut_resumido is set.
		if (tut_resumido) {
			Log.e("Home",
					"caso tutorial de crear zona");

			checkLocation();

			fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.slide_left_in,
					0);

			fragmentTransaction.replace(R.id.mapHome, new Add_Zone());
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();

		} else if (previo_tutorial) {
			// Starts the tutorial screen; previo_tutorial is not cleared here.
			startActivity(new Intent(this, Prev_tutorial.class));
		}

		Intercom.client().handlePushMessage();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Leaves heatmap mode, then opens recent activity with CLEAR_TOP and no transition animation.
	 */
	public void activityClick(View view) {
		if (termometroIsActive) {
			mMap.clear();
			cancelHeatMapView();
			showAnim();
		}

		startActivity(new Intent(this, Home_Recent_Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		overridePendingTransition(0, 0);
	}

	/**
	 * Without a token this opens Tour. With a selected zone it opens that zone's chat; otherwise
	 * it opens the zone list.
	 */
	public void zonesClick(View view) {
		if (termometroIsActive) {
			mMap.clear();
			cancelHeatMapView();
			showAnim();
		}

		if (pref.getString("token", "").equals("")) {
			startActivity(new Intent(this, Tour.class));
		} else {
			if (clic_zone) {
				icon_tab_z.setImageResource(R.drawable.icon_chat);
				Intent inte = new Intent(Home.this, ChatActivity.class);
				inte.putExtra("state", state);
				inte.putExtra("openFromNotification", false);
				inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(inte);
				overridePendingTransition(0, 0);
			} else {
				icon_tab_z.setImageResource(R.drawable.icon_myzones);
				startActivity(new Intent(this, Home_zones.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				overridePendingTransition(0, 0);
			}
		}
	}

	/**
	 * Set by range or type changes so the next drawPoligon clears the map and downloads every zone
	 * again.
	 */
	static boolean changeTypeOrRange;

	/**
	 * The centre title and the menu button first pop the notification pane when it is open; the
	 * bell toggles the pane.
	 */
	public void clickActionBar(View view) {
		if (view.getId() == R.id.menuCentro) {
			if (notiOpen) {
				notiOpen = false;
				getSupportFragmentManager().popBackStack();
			}
			dropdownClick();
		} else if (view.getId() == R.id.ibNoti)
			notificationsClick();
		else if (view.getId() == R.id.ibMenu) {
			if (notiOpen) {
				notiOpen = false;
				getSupportFragmentManager().popBackStack();
			}
			drawerClick();
		}
	}

	/**
	 * Ignored in the short tutorial. Over Add_Zone it opens Dropdown directly; otherwise it leaves
	 * heatmap mode, closes an open detail or a zone-creation fragment and then opens Dropdown.
	 */
	public void dropdownClick() {
		if (!tut_resumido) {
			if (fragment instanceof Add_Zone) {
				startActivity(new Intent(Home.this, Dropdown.class).putExtra(
						"activity", "home"));
			} else {
				if (termometroIsActive) {
					mMap.clear();
					cancelHeatMapView();
					showAnim();
				}

				hideAnim();
				if (markerOpen)
					if (esPF) {
						ReportDetailPuntoFijo.finishFragment();
						esPF = false;
					} else
						ReportDetail.finishFragment();
				else if (fragment != null) {
					if (fragment instanceof Add_Zone) {
						Add_Zone.finishZone();
					} else if (fragment instanceof Add_Zone_II) {
						Add_Zone_II.finishZone();
					}
				}
				startActivity(new Intent(Home.this, Dropdown.class).putExtra(
						"activity", "home"));
			}
		}
	}

	/**
	 * Leaves heatmap mode and reloads markers, hides the unread badge and toggles the notification
	 * pane.
	 */
	public void notificationsClick() {
		if (!tut_resumido) {
			if (termometroIsActive) {
				mMap.clear();
				cancelHeatMapView();
				showAnim();

				load_reports();
				load_fixedpoints();
			}

			notCont.setVisibility(View.GONE);

			panelNotificaciones();
		}
	}

	/**
	 * drawerOpen blocks a second drawer until showView resets it. A covering fragment is popped
	 * first, except the two zone-creation fragments, so their progress is kept.
	 */
	public void drawerClick() {
		if (!tut_resumido) {
			if (termometroIsActive) {
				mMap.clear();
				cancelHeatMapView();
				showAnim();
			}

			if (pref.getString("token", "").equals("")) {
				startActivity(new Intent(this, Tour.class));
			} else {
				if (drawerOpen) {
					return;
				}

				cerrarMenuFlotante();

				if (estoyFragment && !(fragment instanceof Add_Zone_II) && !(fragment instanceof Add_Zone)) {
					getSupportFragmentManager().popBackStack();
					showView();
				}

				drawerOpen = true;
				drawerClass = true;
				startActivity(new Intent(this, Drawer.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		}
	}

	/**
	 * Toggles the notification pane. Closing pops it and restores the buttons unless another
	 * fragment covers the map; opening needs a token, closes any open detail and adds the pane
	 * only when no "notifications" fragment exists.
	 */
	@Override
	public void panelNotificaciones() {
		if (notiOpen) {
			Log.e("Home", " MAP - OCULTA CENTRO NOTIF \n");
			notiOpen = false;

			getSupportFragmentManager().popBackStack();

			if (!estoyFragment) {
				showAnim();
			}
		} else {
			if (pref.getString("token", "").equals("")) {
				startActivity(new Intent(this, Tour.class));
			} else {
				Log.e("Home", " MAP - ABRE CENTRO NOTIF ");
				if (markerOpen) {
					if (esPF) {
						ReportDetailPuntoFijo.finishFragment();
						esPF = false;
					} else
						ReportDetail.finishFragment();
				}

				if (clic_zone) {
					viewFlotanteZona.setVisibility(View.GONE);
				}

				hideAnim();

				if (getSupportFragmentManager().findFragmentByTag("notifications") == null) {
					notifications_clic();
				}
			}
		}
	}

	// INTERCOM
	private void setUpIntercom() {
		// The device language is always sent to Intercom; with a token, email, name and profile
		// fields follow, and Mixpanel links the email to its current distinct id.
		UserAttributes attributes = new UserAttributes.Builder()
				.withCustomAttribute("language_override", Locale.getDefault().getLanguage())
				.build();

		Intercom.client().updateUser(attributes);

		if (!pref.getString("token", "").equals("")) {

			UserAttributes.Builder builder = new UserAttributes.Builder()
					.withEmail(pref.getString("email_id", ""))
					.withName(pref.getString("username", ""));

			Intercom.client().updateUser(builder.build());

			UserAttributes.Builder builder1 = new UserAttributes.Builder()
					.withCustomAttribute("facebook_id", pref.getString("facebook_id", ""))
					.withCustomAttribute("first_name", pref.getString("first_name", ""))
					.withCustomAttribute("last_name", pref.getString("last_name", ""));
			Intercom.client().updateUser(builder1.build());

			MixpanelAPI mixpanel = MixpanelAPI.getInstance(mContext, mContext.getResources().getString(R.string.mixpanel_token));
			mixpanel.alias(pref.getString("email_id", ""), mixpanel.getDistinctId());
		}

		// The Intercom button opens the conversation list.
		ibIntercomMessenger = (ImageButton) findViewById(R.id.ibIntercomMessenger);

		ibIntercomMessenger.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intercom.client().displayConversationsList();
			}
		});

		if (pref.getString("Intercom_messenger", "").equals("1")) {
			Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
		} else {
			Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
		}
	}

	/**
	 * Finds the tab bar, filter and GPS buttons and loads the animations, then attaches their
	 * listeners in setUpAnimation.
	 */
	private void setComponentsView() {
		menuLay = (RelativeLayout) findViewById(R.id.menuLay);

		map_View = findViewById(R.id.map_View);
		recentAct_View = findViewById(R.id.recent_View);
		zones_View = findViewById(R.id.zones_View);

		recentRel_lay = (RelativeLayout) findViewById(R.id.recentRel_lay);
		map_rel_lay = (RelativeLayout) findViewById(R.id.mapRel_lay);
		zonesRel_lay = (RelativeLayout) findViewById(R.id.zonesRey_lay);

		icon_tab_z = (ImageView) findViewById(R.id.icon_tab_z);

		ibFilter = (ImageButton) findViewById(R.id.ibHome);
		ibFilter.setVisibility(View.VISIBLE);
		ibFilter.setBackground(getResources().getDrawable(R.drawable.filter_icon));
		ibGPS = (ImageButton) findViewById(R.id.ibGPS);

		ibFilter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				filter_clic();
			}
		});
		ibGPS.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				irUbicacionActual();
			}
		});

		fadeInMenu = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOutMenu = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		slideOutRight = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);
		// Loaded from the same resource as slideOutRight but as its own Animation, so each can
		// carry a different end listener.
		animMarker = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		slideInRight = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_in);
		// Must follow the loads above, since it attaches listeners to those animation objects.
		setUpAnimation();
	}

	/**
	 * filterClick is set before the Filter screen opens, and the floating buttons are hidden.
	 */
	public static void filter_clic() {
		filterClick = true;
		mContext.startActivity(new Intent(mContext, Filter.class));
		hideAnim();
	}

	/**
	 * With a known position the camera zooms to 14 there. Otherwise the tracker is asked once;
	 * when it still has no fix, the camera does not move.
	 */
	public static void irUbicacionActual() {
		Log.e(TAG, "Home - ir a ubicacion actual");

		if (lat != 0 && lang != 0) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					lat, lang), 14));
		} else {
			gpsTracker.getLocation();

			if (gpsTracker.canGetLocation()) {
				ultimaUbicacion = false;
				lat = gpsTracker.getLatitude();
				lang = gpsTracker.getLongitude();
				lat_mapa = gpsTracker.getLatitude();
				lang_mapa = gpsTracker.getLongitude();

				mMap.animateCamera(CameraUpdateFactory
						.newLatLngZoom(
								new LatLng(lat_mapa, lang_mapa),
								14));
			}
		}
	}

	/**
	 * Shows marker info windows using one layout inflated once and reused. When url is set, Glide
	 * loads it into the badge at 80 by 80.
	 */
	public class CustomInfoWindowAdapter implements InfoWindowAdapter {

		private View view = LayoutInflater.from(mContext).inflate(R.layout.custom_info_window, null);

		@Override
		public View getInfoWindow(final Marker marker) {

			final ImageView badge = ((ImageView) view.findViewById(R.id.badge));
			// A url that is null, empty or the text "null", ignoring case, leaves the badge as it
			// was.
			if (url != null && !url.equalsIgnoreCase("null")
					&& !url.equalsIgnoreCase("")) {
				Glide.with(mContext).load(url).asBitmap().override(80, 80)
						.listener(new RequestListener<String, Bitmap>() {
							@Override
							public boolean onException(Exception e,
									String model, Target<Bitmap> target,
									boolean isFirstResource) {
								e.printStackTrace();
								return false;
							}

							@Override
							public boolean onResourceReady(
									Bitmap resource, String model,
									Target<Bitmap> target,
									boolean isFromMemoryCache,
									boolean isFirstResource) {
								// The info window is drawn as a snapshot, so a network load
								// re-shows it to include the picture; that second pass hits the
								// memory cache and stops the repeat.
								if (!isFromMemoryCache)
									marker.showInfoWindow();

								return false;
							}
						}).into(badge);

			}

			return view;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}

	/**
	 * A Picasso callback for a marker's thumbnail: on success, an info window that is showing is
	 * hidden and shown again to redraw it.
	 */
	private class MarkerCallback implements com.squareup.picasso.Callback {
		Marker marker = null;

		MarkerCallback(Marker marker) {
			this.marker = marker;
		}

		@Override
		public void onError() {
			Log.e(getClass().getSimpleName(), "Error loading thumbnail!");
		}

		@Override
		public void onSuccess() {
			Log.e(getClass().getSimpleName(), "Success loading thumbnail!");
			if (marker != null && marker.isInfoWindowShown()) {
				marker.hideInfoWindow();
				marker.showInfoWindow();
			}
		}
	}

	/**
	 * Without a fix, and outside the previous tutorial, a dialog counts down 5 seconds and offers
	 * location settings. Cancelling it in any way except the settings button sets ultimaUbicacion
	 * and starts the AGPS fallback. With a fix, the map centres at zoom_normal.
	 */
	private void checkLocation() {
		if (!(gpsTracker.canGetLocation()) && !previo_tutorial) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.custom_alert, null);
			tvSeek = (TextView) dialogView.findViewById(R.id.tvProgress);

			Button btSettings = (Button) dialogView
					.findViewById(R.id.btSettings);
			Button btOK = (Button) dialogView.findViewById(R.id.btOK);

			// Settings dismisses the dialog instead of cancelling it, so the cancel listener and
			// AGPS do not run; onResume then starts the GPS wait.
			btSettings.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					isLocationbtnTap = true;
					Intent myIntent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(myIntent);
					alertDialogSeek.dismiss();
				}
			});
			// Pending countdown messages are removed so none reaches the dialog after it closes;
			// cancel then runs the cancel listener.
			btOK.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (handlerSeek.hasMessages(4)) {
						handlerSeek.removeMessages(4);
					}

					if (handlerSeek.hasMessages(3)) {
						handlerSeek.removeMessages(3);
					}

					if (handlerSeek.hasMessages(2)) {
						handlerSeek.removeMessages(2);
					}

					if (handlerSeek.hasMessages(1)) {
						handlerSeek.removeMessages(1);
					}

					if (handlerSeek.hasMessages(0)) {
						handlerSeek.removeMessages(0);
					}
					alertDialogSeek.cancel();
				}
			});

			dialogBuilder.setView(dialogView);
			alertDialogSeek = dialogBuilder.create();
			alertDialogSeek.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					if (!isLocationbtnTap) {
						ultimaUbicacion = true;
						doGetAGPSLocation();
					}

					alertDialogSeek.dismiss();

				}
			});
			alertDialogSeek.show();
			// Shows 4, 3, 2 and 1 at one-second steps; message 0 at 5 seconds cancels the dialog.
			handlerSeek.sendEmptyMessageDelayed(4, 1000);
			handlerSeek.sendEmptyMessageDelayed(3, 2000);
			handlerSeek.sendEmptyMessageDelayed(2, 3000);
			handlerSeek.sendEmptyMessageDelayed(1, 4000);
			handlerSeek.sendEmptyMessageDelayed(0, 5000);
		} else {
			// The device and map positions both take the fix.
			lat = gpsTracker.getLatitude();
			lang = gpsTracker.getLongitude();
			lang_mapa = gpsTracker.getLongitude();
			lat_mapa = gpsTracker.getLatitude();

			if (isAddZoneOpen) {
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(lat, lang), zoom_normal));
			} else {
				mMap.animateCamera(CameraUpdateFactory
						.newLatLngZoom(
								new LatLng(lat_mapa, lang_mapa),
								zoom_normal));
			}
		}
	}

	// cuenta regresiva del dialogo de ubicacion; en 0 se cierra
	Handler handlerSeek = new Handler() {
		// Message 0 cancels the dialog; other codes are the seconds left, shown as text.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				alertDialogSeek.cancel();
			} else {
				tvSeek.setText("" + msg.what);
			}

		}
	};

	/**
	 * Blocking HTTP GET, so it is called from a background task. It returns the body lines joined
	 * without line breaks, and an empty string on a non-200 status or any exception.
	 */
	public String readJSONFeed(String URL) {

		StringBuilder stringBuilder = new StringBuilder();

		HttpClient httpClient = new DefaultHttpClient();

		HttpGet httpGet = new HttpGet(URL);

		try {
			HttpResponse response = httpClient.execute(httpGet);

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();

			if (statusCode == 200) {

				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));

				String line;

				while ((line = reader.readLine()) != null) {

					stringBuilder.append(line);
				}

				inputStream.close();

			} else {

				Log.d("JSON", "Failed to download file");

			}

		} catch (Exception e) {

			Log.d("readJSONFeed", e.getLocalizedMessage());

		}

		return stringBuilder.toString();

	}

	private void doGetAGPSLocation() {
		Log.e("Home", "do get AGPS Location");
		// Seeds both positions from the last saved "latitude" and "longitude" preferences (default
		// "0") before the web lookup replaces them.
		lat_mapa = Double.parseDouble(pref.getString("latitude", "0"));
		lang_mapa = Double.parseDouble(pref.getString("longitude", "0"));
		lat = Double.parseDouble(pref.getString("latitude", "0"));
		lang = Double.parseDouble(pref.getString("longitude", "0"));
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The response must be JSON with numeric "lat" and "lon"; when parsing fails,
					// the seeded values stay.
					String httpInput = readJSONFeed(getString(R.string.agps_webservice_url));
					try {
						JSONObject jsonObj = new JSONObject(httpInput);
						lat_mapa = jsonObj.getDouble("lat");
						lang_mapa = jsonObj.getDouble("lon");
						lat = jsonObj.getDouble("lat");
						lang = jsonObj.getDouble("lon");
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					Toast.makeText(mContext, mContext
									.getResources().getString(R.string.no_connection),
							Toast.LENGTH_SHORT).show();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Add-zone uses the "normal_zoom" preference (default 14). Otherwise the camera
				// moves only when no detail is open: a 0,0 result zooms out to "min_zoom" (default
				// 4), and any other position uses zoom_normal.
				if (isAddZoneOpen) {
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(lat_mapa, lang_mapa),
							pref.getFloat("normal_zoom", 14)));
				} else if (!markerOpen) {
					if (lat_mapa == 0 && lang_mapa == 0) {
						mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
								new LatLng(lat_mapa, lang_mapa),
								pref.getFloat("min_zoom", 4)));
					} else {
						mMap.animateCamera(CameraUpdateFactory
								.newLatLngZoom(
										new LatLng(lat_mapa, lang_mapa),
										zoom_normal));
					}
				}
			}

		};
		task.execute(new Void[] {});
	}

	/**
	 * Attaches all map listeners; it needs mMap and runs from onMapReady. Camera idle drives
	 * reloading, and marker taps start the detail animation.
	 */
	public static void load_markers() {
		// A map tap closes an open report detail only while a fragment covers the map.
		mMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				if (markerOpen && estoyFragment) {
					ReportDetail.finishFragment();
				}
			}
		});

		mMap.setOnCameraMoveStartedListener(new OnCameraMoveStartedListener() {

					@Override
					public void onCameraMoveStarted(int reason) {
					}
				});

		// Each idle stores the camera centre and zoom, then reloads markers in normal mode or
		// heatmap polygons in heatmap mode.
		mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
				lat_mapa = mMap.getCameraPosition().target.latitude;
				lang_mapa = mMap.getCameraPosition().target.longitude;

				current_zoom = mMap.getCameraPosition().zoom;

				// Normal mode needs no detail, fragment, heatmap or forecast on screen.
				if (!markerOpen && !estoyFragment && !termometroIsActive && !forecastIsActive) {
					if (current_zoom >= zoom_noTraer) {
						Log.e(TAG, "Home - ON CAMERA IDLE update reports");
						updateReports();

						// zoom_ant stays at 12, so for example a zoom of 13.5 differs by 1.5 and
						// shows the stats button.
						if (Math.abs(mMap.getCameraPosition().zoom - zoom_ant) >= 1) {
							statsButton.setVisibility(View.VISIBLE);
						}
					} else {
						// Below the cut-off, pins are cleared and a toast asks the user to zoom
						// in.
						mMap.clear();
						Toast.makeText(
								mContext,
								mContext.getResources().getString(R.string.close_for_report),
								Toast.LENGTH_SHORT).show();

						statsButton.setVisibility(View.GONE);
						termometroButton.setVisibility(View.GONE);
					}
				} else if (termometroIsActive) {
					if (!firstTimeHeatMap)
					updateHeatMapList();
				}
			}
		});

		mMap.setOnCameraMoveListener(new OnCameraMoveListener() {
			@Override
			public void onCameraMove() {
			}
		});

		// Opens the current info window's picture, held in url, in ShowPhoto.
		mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker clickedMarker) {
						Intent inte = new Intent(mContext, ShowPhoto.class)
								.putExtra("is_image", url);
						mContext.startActivity(inte);
					}
				});

		// Returning true blocks the map's default behaviour of centring on the marker and opening
		// its info window.
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(final Marker marker) {
						// Cluster markers carry no title, so tapping one zooms in by two levels at
						// its position.
						if (marker.getTitle() == null) {
							// marcador agrupado: se acerca la camara
							Log.e("Home", "MAP - CLIC ON MARKER agrupado");
							mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mMap.getCameraPosition().zoom + 2));
						} else if (marker.getTitle().equals("")) {

						} else {
							// A "PF" snippet means a fixed point; the title is parsed as the list
							// index, and the animMarker end handler opens the detail.
							esPF = marker.getSnippet() != null
									&& marker.getSnippet().equals("PF");
							pos = Integer.parseInt(marker.getTitle());

							Home.marker = marker;
							menuLay.startAnimation(animMarker);
						}

						return true;
					}
				});
	}

	/**
	 * Reload triggers are checked in order: time, zoom, distance, then a first load. Once timeLast
	 * is set, only the time check runs.
	 */
	public static void updateReports() {
		if (timeLast != null) {
			Date ahora = new Date();
			// Dividing each timestamp by 60000 before subtracting counts minute boundaries
			// crossed: 10:00:50 to 10:05:10 gives 5, so a timeAgain of 5 reloads.
			int timeDif = (int) (ahora.getTime() / 60000 - timeLast.getTime() / 60000);

			if (timeAgain != 0 && timeDif >= timeAgain) {
				Log.e("Home", "Home - update by time");
				timeLast = ahora;
				load_reports();
				load_fixedpoints();
			}
		} else if (Math.abs(current_zoom - zoom_normal) >= 1) {
			Log.e("Home", "Home - update by zoom");
			zoom_normal = current_zoom;
			load_reports();
			load_fixedpoints();
		} else if (table != null) {
			try {
				// The table entry is chosen by the integer part of zoom_normal, so 13.2 reads
				// entry 13.
				String delta_dis = table
						.getJSONObject((int) zoom_normal).getString(
								"delta_distance");

				Location actualUbic = new Location("actual");
				actualUbic.setLatitude(lat_mapa);
				actualUbic.setLongitude(lang_mapa);

				// distanceTo gives metres; the baseline moves only when a reload happens, so small
				// pans add up until they pass delta_distance.
				if (actualUbic.distanceTo(Home.locLast) > Float
						.parseFloat(delta_dis)) {
					Log.e("Home", "Home - update by distance");
					Home.locLast.setLatitude(mMap.getCameraPosition().target.latitude);
					Home.locLast.setLongitude(mMap.getCameraPosition().target.longitude);
					load_reports();
					load_fixedpoints();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		} else if (Home.locLast != null) {
			// Before the distance table exists, every idle that reaches here reloads and resets
			// the baseline.
			Home.locLast.setLatitude(mMap.getCameraPosition().target.latitude);
			Home.locLast.setLongitude(mMap.getCameraPosition().target.longitude);
			Log.e("Home", "Home - init table null");
			load_reports();
			load_fixedpoints();
		}
	}

	/**
	 * Offline shows the alert; otherwise the reports helper requests the list.
	 */
	public static void load_reports() {
		if (!conDec.isConnectingToInternet()) {
			ho.showAlert(home_activity, mContext.getResources().getString(R.string.no_connection));
		} else {
			reportsAPICalls.getReportList();
		}
	}

	/**
	 * Redraws reportList through a new cluster manager, only when no detail, heatmap, forecast or
	 * covering fragment is on screen. It also sets the heatmap and forecast buttons from the
	 * server flags.
	 */
	public static void load_cluster() {
		if (!markerOpen && reportList != null && !termometroIsActive && !forecastIsActive && !estoyFragment) {
			mMap.clear();
			// The previous manager may still be drawing its pins: emptied, it removes them itself.
			if (mClusterManager != null) {
				mClusterManager.clearItems();
				mClusterManager.cluster();
			}
			// Must be assigned before PinRenderer is built, because the renderer's constructor
			// reads this static field.
			mClusterManager = new ClusterManager<>(mContext, mMap);

			PinRenderer pinRenderer = new PinRenderer();
			mClusterManager.setRenderer(pinRenderer);

			// Stores the pin's list index in pos before starting the detail animation.
			mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<Pin>() {
				@Override
				public boolean onClusterItemClick(Pin pin) {
					Log.e("Home", "map - OnClusterItemClickListener");
					pos = pin.getmPos();

					menuLay.startAnimation(animMarker);
					return true;

				}
			});

			Log.e("Home", "Home - load cluster / report list size " + reportList.size());

			// While a custom notification is shown, the button visibility is left unchanged.
			if (!direct_custom_notif && !custom_notif) {
				if(has_kml_stats == 1) {
					termometroButton.setVisibility(View.VISIBLE);
				} else {
					termometroButton.setVisibility(View.GONE);
				}

				if(has_kml_forecast == 1) {
					forecastButton.setVisibility(View.VISIBLE);
				} else {
					forecastButton.setVisibility(View.GONE);
				}
			}

			// Each pin keeps its list index as title and "R" as snippet, as cargarReportesEnMapa
			// does.
			for (int i = 0; i < reportList.size(); i++) {
				int image;

				image = HelperOperation.getPinImage(reportList.get(i).get("type_ids").toString());

				LatLng latLngMarker = new LatLng(Double.parseDouble(reportList.get(i).get("latitude").toString()), Double.parseDouble(reportList.get(i).get("longitude").toString()));

				Pin pin = new Pin(latLngMarker, i, BitmapDescriptorFactory.fromResource(image));
				pin.setTitle("" + i);
				pin.setSnippet("R");
				mClusterManager.addItem(pin);
			}

			// Clusters and renders all the pins added above.
			mClusterManager.cluster();

		}
	}

	/**
	 * Copies each pin's icon, snippet and title into its marker, so the map's click handler can
	 * read the list index and type.
	 */
	private static class PinRenderer extends DefaultClusterRenderer<Pin> {

		public PinRenderer() {
			super(mContext, mMap, mClusterManager);
		}

		/**
		 * Runs before each single pin is drawn; clusters drawn as groups do not get these fields.
		 */
		@Override
		protected void onBeforeClusterItemRendered(Pin pin, MarkerOptions markerOptions) {
			markerOptions.icon(pin.getIcon());
			markerOptions.snippet(pin.getSnippet());
			markerOptions.title(pin.getTitle());
			super.onBeforeClusterItemRendered(pin, markerOptions);
		}

		@Override
		protected boolean shouldRenderAsCluster(Cluster cluster) {
			// Solo se agrupan los grupos de mas de 9 pines.
			return cluster.getSize() > 9;
		}
	}

	/**
	 * PFcargados is set when the request is sent, not when the data arrives; with fixed points
	 * off, nothing is requested.
	 */
	public static void load_fixedpoints() {
		if (verPuntosFijos) {
			Log.e("Home", "Home - Fixed Point List");
			reportsAPICalls.getFixedPointList();
			PFcargados = true;
		}
	}

	private void setUpAnimation() {
		// menuLay is hidden at the end of fadeInMenu and shown at the start of fadeOutMenu.
		fadeInMenu.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				menuLay.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		fadeOutMenu.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				menuLay.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// When a dropdown was requested, the end of this slide closes an open detail or
		// zone-creation fragment and opens Dropdown.
		slideOutRight.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (dropDownCheck) {
					Log.e("Home",
							"entro slideOutRight - DROPDOWN");

					dropDownCheck = false;

					if (markerOpen)
						ReportDetail.finishFragment();
					else if (fragment != null) {
						if (fragment instanceof Add_Zone) {
							Add_Zone.finishZone();
						} else if (fragment instanceof Add_Zone_II) {
							Add_Zone_II.finishZone();
						}
					}

					startActivity(new Intent(Home.this, Dropdown.class)
							.putExtra("activity", "home"));
				}
			}
		});
		slideInRight.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		// When the marker animation ends, the report detail opens, the zone card and buttons hide,
		// and map gestures lock until back or showView.
		animMarker.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A report fetched by link or notification opens from remote_report_data.
				if (is_get_report) {

					Log.e("Home",
							"MAP - is get report");

					fragmentTransaction = getSupportFragmentManager()
							.beginTransaction();
					fragmentTransaction
							.setCustomAnimations(R.anim.slide_in_from_top,
									R.anim.slide_out_to_top);
					fragmentTransaction.replace(R.id.mapHome,
							new ReportDetail());
					ReportDetail.reportData = remote_report_data;
					ReportDetail.reportDetailOpen = true;

					// The like or share action passes to the detail once and is then cleared; the
					// comment action is handled in show_report_from_get.
					if (likeActionNotif) {
						likeActionNotif = false;
						ReportDetail.likeAction = true;
					} else if (shareActionNotif) {
						shareActionNotif = false;
						ReportDetail.shareAction = true;
					}

					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commitAllowingStateLoss();

				} else {
					openMarker();
				}

				if (clic_zone) {
					viewFlotanteZona.setVisibility(View.GONE);
				}

				menuLay.setVisibility(View.GONE);
				hideAnim();

				mMap.getUiSettings().setScrollGesturesEnabled(false);
				mMap.getUiSettings().setZoomGesturesEnabled(false);
			}
		});
	}

	/**
	 * Opens the detail for pos in the list esPF selects; the pos must be below the list size. The
	 * detail data is set in static fields before commit.
	 */
	public void openMarker() {
		if (esPF) {
			if (puntosFijosList != null && puntosFijosList.size() > 0
					&& pos < puntosFijosList.size()) {
				Log.e("Home", "MAP - OPEN Fixed Point MARKER ");

				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				fragmentTransaction.setCustomAnimations(
						R.anim.slide_in_from_top,
						R.anim.slide_out_to_top);
				fragmentTransaction.replace(R.id.mapHome,
						new ReportDetailPuntoFijo());
				ReportDetailPuntoFijo.puntoFijoData = puntosFijosList.get(pos);
				// Stores the position as text in the shared list entry itself, which the detail
				// reads through its data map.
				ReportDetailPuntoFijo.puntoFijoData.put("pos", "" + pos);
				ReportDetailPuntoFijo.fixedPointDetailOpen = true;

				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commitAllowingStateLoss();
			}
		} else {
			if (reportList != null && reportList.size() > 0
					&& pos < reportList.size()) {
				Log.e("Home",
						"MAP - OPEN REPORT MARKER ");

				fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				fragmentTransaction.setCustomAnimations(
						R.anim.slide_in_from_top,
						R.anim.slide_out_to_top);
				fragmentTransaction.replace(R.id.mapHome,
						new ReportDetail());
				ReportDetail.reportData = reportList.get(pos);
				ReportDetail.reportData.put("pos", "" + pos);
				ReportDetail.reportDetailOpen = true;

				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Only visibility changes here; menuLay and the zone card are untouched.
	 */
	public static void hideAnim() {
		Log.e(TAG, "Home hideAnim");
		fabReport.setVisibility(View.GONE);
		ibFilter.setVisibility(View.GONE);
		ibGPS.setVisibility(View.GONE);
		ibIntercomMessenger.setVisibility(View.GONE);
		statsButton.setVisibility(View.GONE);
		reportTipButton.setVisibility(View.GONE);
		termometroButton.setVisibility(View.GONE);
		forecastButton.setVisibility(View.GONE);
	}

	/**
	 * Restores the bottom bar and floating buttons and unlocks map gestures. The stats, heatmap
	 * and forecast buttons appear only at or above zoom_noTraer, and the last two only when their
	 * KML flag is 1.
	 */
	public static void showAnim() {
		Log.e(TAG, "Home showAnim");
		if (menuLay.getVisibility() == View.GONE) {
			menuLay.setVisibility(View.VISIBLE);
		}

		fabReport.setVisibility(View.VISIBLE);
		ibIntercomMessenger.setVisibility(View.VISIBLE);
		ibFilter.setVisibility(View.VISIBLE);
		ibGPS.setVisibility(View.VISIBLE);
		reportTipButton.setVisibility(View.VISIBLE);

		if (current_zoom >= zoom_noTraer) {
			statsButton.setVisibility(View.VISIBLE);

			if(has_kml_stats == 1) {
				termometroButton.setVisibility(View.VISIBLE);
			} else {
				termometroButton.setVisibility(View.GONE);
			}

			if(has_kml_forecast == 1) {
				forecastButton.setVisibility(View.VISIBLE);
			} else {
				forecastButton.setVisibility(View.GONE);
			}

		} else {
			statsButton.setVisibility(View.GONE);
			termometroButton.setVisibility(View.GONE);
			forecastButton.setVisibility(View.GONE);
		}

		menuLay.setVisibility(View.VISIBLE);

		// The null check lets this run before onMapReady.
		if (Home.mMap != null) {
			mMap.getUiSettings().setScrollGesturesEnabled(true);
			mMap.getUiSettings().setZoomGesturesEnabled(true);
		}

		if (clic_zone) {
			viewFlotanteZona.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Brings the map back after a fragment closes. After a link or notification, its flags clear
	 * and data reloads from the server; otherwise cached pins are redrawn without a request.
	 */
	public static void showView() {
		Log.e(TAG, "Home - SHOW VIEW");

		if (menuLay.getVisibility() == View.GONE) {
			menuLay.startAnimation(fadeOutMenu);
		}

		// Hides an open info window and forgets its picture url and marker.
		if (markerOpen) {
			if (marker != null && marker.isInfoWindowShown()) {
				marker.hideInfoWindow();
				url = null;
				marker = null;
			}
		}

		if (is_get_report || zoneNotif || custom_notif || direct_custom_notif) {
			Log.e(TAG,
					"Home - SHOW VIEW - is get report or zoneNotif or customNotif");
			is_get_report = false;
			zoneNotif = false;
			custom_notif = false;
            direct_custom_notif = false;

			load_reports();
			load_fixedpoints();
		} else {
			// The redraw uses the lists already held, so zooming out past the cut-off while a
			// fragment was open shows no pins.
			if (current_zoom >= zoom_noTraer) {
				Log.e(TAG, "Home - SHOW VIEW - recargo reportes");
				load_cluster();
				cargarPuntosFijosEnMapa();

				statsButton.setVisibility(View.VISIBLE);
				if(has_kml_stats == 1) {
					termometroButton.setVisibility(View.VISIBLE);
				} else {
					termometroButton.setVisibility(View.GONE);
				}
			} else {
				statsButton.setVisibility(View.GONE);
				termometroButton.setVisibility(View.GONE);
			}
		}

		showAnim();
		// Lets drawerClick open the drawer again.
		drawerOpen = false;
	}

	/**
	 * NOTIFICATION_FEEDBACK, NOTIFICATION_ZONE_STATS and NOTIFICATION_CUSTOM(_DIRECT) are matched
	 * ignoring case. Any other type is treated as a report notification and loads its report.
	 */
	@Override
	public void showNotification(Notification notification) {
		Log.e("Home", "map - show notification");

		notiOpen = false;

		// When a fragment covers the map, the framework fragment manager's back stack is popped
		// too; then the support back stack is popped to close the pane.
		if (estoyFragment) {
			getFragmentManager().beginTransaction();
			getFragmentManager().popBackStack();
		}
		getSupportFragmentManager().popBackStack();

		// Every type is marked read before it is shown.
		userAPICalls.markNotificationUserRead(notification.getId());

		if (notification.getType().equalsIgnoreCase("NOTIFICATION_FEEDBACK")) {
			ho.mostrarMensajePushFeedback(notification.getText(), "");
		} else if (notification.getType().equalsIgnoreCase("NOTIFICATION_ZONE_STATS")) {
			zoneNotif = true;

			Bundle bundle = new Bundle();
			bundle.putString("zone_id", notification.getZoneId());
			bundle.putString("zone_name", notification.getZone_name());
			bundle.putString("date_start", notification.getDate_start());
			bundle.putString("date_end", notification.getDate_end());

			menuLay.setVisibility(View.GONE);

			hideAnim();

			estoyFragment = true;

			fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.slide_left_in,
					0);

			ReportChart reportChart = new ReportChart();
			reportChart.setArguments(bundle);
			fragmentTransaction.replace(R.id.mapHome, reportChart,
					REPORT_STATS_FRAGMENT);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();
		} else if (notification.getType().equalsIgnoreCase("NOTIFICATION_CUSTOM") || notification.getType().equalsIgnoreCase("NOTIFICATION_CUSTOM_DIRECT")) {
			custom_notif = true;
			hideAnim();

			Bundle bundle = new Bundle();
			bundle.putString("notification_text", notification.getText());
			bundle.putString("description", notification.getDsc());
			bundle.putString("notification_image_url", notification.getImageUrl());
			bundle.putString("user_title", notification.getUserText());
			bundle.putString("user_image_url", notification.getUserImageUrl());
			ho.setFm(getSupportFragmentManager());
			ho.mostrarMensajePushCustom(bundle);
		} else {
			// type_notif later picks whether show_report_from_get opens comments or the detail.
			type_notif = notification.getType();

			reportsAPICalls.getReport(notification.getReportId());
		}

	}

	/**
	 * Back does nothing while a fragment covers the map or in the short tutorial. With a detail
	 * open it unlocks gestures and closes the detail; otherwise default back runs and showView
	 * restores the map.
	 */
	@Override
	public void onBackPressed() {
		Log.e("Home", " MAP - ON BACK PRESSED");
		if (estoyFragment || tut_resumido)
			return;
		if (markerOpen) {
				Log.e("Home", " MAP - ON BACK PRESSED - marker open");
				mMap.getUiSettings().setScrollGesturesEnabled(true);
				mMap.getUiSettings().setZoomGesturesEnabled(true);

				vuelvoAfuera = false;

			if (esPF) {
				ReportDetailPuntoFijo.finishFragment();
				esPF = false;
			} else {
				ReportDetail.finishFragment();
			}
		} else {
			// The default back pops the top back-stack entry, or finishes the activity when the
			// stack is empty.
			super.onBackPressed();
			Log.e("Home", " MAP - ON BACK PRESSED");
			showView();
		}
	}

	/**
	 * Toggles the zone menu inside the zone card. While open, the arrow points down, map gestures
	 * lock and the floating buttons hide.
	 */
	public void openMenuZona(View v) {
		if (!menu_zona_abierto) {
			Log.e("Home", "MAP ZONA - open menu zona");

			menu_zona_abierto = true;

			LayoutInflater inflater = LayoutInflater.from(this);
			menuZona = (ViewGroup) inflater.inflate(R.layout.menu_zona,
					viewFlotanteZona, false);
			ImageView flecha = (ImageView) findViewById(R.id.flecha);
			flecha.setImageResource(R.drawable.time_down_arrow);

			// Index 0 puts the menu first in the card, above its other children.
			viewFlotanteZona.addView(menuZona, 0);

			mMap.getUiSettings().setScrollGesturesEnabled(false);
			mMap.getUiSettings().setZoomGesturesEnabled(false);
			fabReport.setVisibility(View.GONE);
			ibGPS.setVisibility(View.GONE);
			ibIntercomMessenger.setVisibility(View.GONE);
			statsButton.setVisibility(View.GONE);
			reportTipButton.setVisibility(View.GONE);
		} else {
			Log.e("Home", "MAP ZONA - close menu zona");

			menu_zona_abierto = false;

			viewFlotanteZona.removeView(menuZona);
			ImageView flecha = (ImageView) findViewById(R.id.flecha);
			flecha.setImageResource(R.drawable.time_up_arrow);
			mMap.getUiSettings().setScrollGesturesEnabled(true);
			mMap.getUiSettings().setZoomGesturesEnabled(true);
			fabReport.setVisibility(View.VISIBLE);
			ibIntercomMessenger.setVisibility(View.VISIBLE);
			ibGPS.setVisibility(View.VISIBLE);
			statsButton.setVisibility(View.VISIBLE);
			reportTipButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes the zone card, deselects the zone, recentres on the user and restores the zones tab
	 * icon.
	 */
	public static void cerrarMenuZona() {
		Log.e("Home", "MAP ZONA - close menu zona flotante");
		mMap.getUiSettings().setScrollGesturesEnabled(true);
		mMap.getUiSettings().setZoomGesturesEnabled(true);
		fabReport.setVisibility(View.VISIBLE);
		ibIntercomMessenger.setVisibility(View.VISIBLE);
		ibGPS.setVisibility(View.VISIBLE);
		viewFlotanteZona.setVisibility(View.GONE);
		statsButton.setVisibility(View.VISIBLE);
		reportTipButton.setVisibility(View.GONE);

		clic_zone = false;
		irUbicacionActual();
		icon_tab_z.setImageResource(R.drawable.icon_myzones);
	}

	/**
	 * Removes the inner menu first when it is open, then closes the card.
	 */
	public void cerrarZona(View v) {
		if (menu_zona_abierto) {
			cerrarMenuFlotante();
		}
		cerrarMenuZona();
	}

	/**
	 * Removes the zone menu from the card and points the arrow up; the card itself stays visible.
	 */
	public void cerrarMenuFlotante() {
		Log.e("Home", "MAP ZONA - ocultar menu flotante");
		viewFlotanteZona.removeView(menuZona);
		menu_zona_abierto = false;
		ImageView flecha = (ImageView) findViewById(R.id.flecha);
		flecha.setImageResource(R.drawable.time_up_arrow);
	}

	/**
	 * Shows the zone's participant list over the map.
	 */
	public void mostrarParticipantes(View v) {
		cerrarMenuFlotante();
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_right_in,
				0);
		fragmentTransaction.replace(R.id.mapHome, new ParticipantesFragment());
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}

	public void invitarParticipante(View v) {
		ho.invitar(this, pref);
	}

	/**
	 * Asks for confirmation; when online, the zone API leaves zona.zone_id with this activity as
	 * parent.
	 */
	public void abandonarZona(View v) {
		cerrarMenuFlotante();
		viewFlotanteZona.setVisibility(View.GONE);
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		alertbox.setCancelable(true);
		alertbox.setTitle(getResources().getString(R.string.app_name));
		alertbox.setMessage(getResources().getString(R.string.zone_delete_alert));

		alertbox.setPositiveButton(getResources().getString(R.string.my_zone_remove), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (!conDec.isConnectingToInternet()) {
					Toast.makeText(Home.this,
							getResources().getString(
									R.string.no_connection),
							Toast.LENGTH_SHORT).show();
				} else {
					zonesAPICalls.setParentActivity(home_activity);
					zonesAPICalls.leaveZone(zona.zone_id);
				}

				dialog.cancel();
			}
		});

		alertbox.setNegativeButton(getResources().getString(R.string.common_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});

		alertbox.show();
	}

	/**
	 * Handles chat messages from the "chat" broadcast.
	 */
	protected BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("HOME", "BROADCAST RECEIVER CHAT");
			// When the chat for the same zone is open, a "mensaje_recibido" broadcast tells it to
			// refresh.
			if (chatActivityOpen
					&& zona.getZone_id().equalsIgnoreCase(intent.getStringExtra("zone_id"))) {

				Intent retornoIntent = new Intent("mensaje_recibido");
				LocalBroadcastManager.getInstance(context).sendBroadcast(
						retornoIntent);
			} else {
				// Otherwise a dialog that cannot be dismissed by tapping outside shows the sender
				// and message on act_chat; "go to chat" is offered only when no zone editor or
				// fragment is open.
				AlertDialog.Builder alertbox = new AlertDialog.Builder(
						act_chat);

				alertbox.setTitle(getContext().getResources().getString(R.string.new_msg_tittle)
						+ " " + intent.getStringExtra("username"));

				alertbox.setCancelable(false);
				alertbox.setMessage(intent.getStringExtra("msg"));

				if (!isEditMyZoneOpen && !estoyFragment) {
					alertbox.setPositiveButton(getContext().getResources().getString(R.string.go_to_chat),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {

									// A screen other than Home is finished first, then the zone is
									// rebuilt from the broadcast extras and its chat opens.
									if (act_chat != Home.this) {
										act_chat.finish();
									}

									zona = new Zona(intent.getExtras());

									ho = HelperOperation.getHelperOperation();

									Intent chatIntent = ho.createIntentChat(Home.this);
									chatIntent.putExtra("openFromNotification", true);
                    				startActivity(chatIntent);
									overridePendingTransition(0, 0);
								}
							});
				}

				alertbox.setNegativeButton(getContext().getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								dialog.cancel();
							}
						});

				alertbox.show();
			}
		}
	};

	/**
	 * A direct custom notification broadcast hides the buttons and fetches the notification by id.
	 */
	protected BroadcastReceiver myNotifReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("HOME", "BROADCAST RECEIVER NOTIFICATION");
			hideAnim();
			userAPICalls.getNotificationDirect(intent.getStringExtra("notification_id"));
		}
	};

	/**
	 * Stops heatmap playback and unregisters both local receivers before destruction.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			heatmapIsPlaying = false;
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mNotificationReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myNotifReceiver);
		super.onDestroy();

	}


	/**
	 * Public zones (is_public 1) are joined by id and name; others are joined with
	 * invitation_code. Any missing key throws JSONException and no dialog appears. get() waits for
	 * the image download before the dialog is built, and the picture is scaled to 200 by 200 px.
	 * When the download or decoding fails, the dialog shows without the picture.
	 */
	public static void showAreaAfterGetFromDeepLink(JSONObject from_WebLink, String myUrl) {
		try {
			final String zoneID = from_WebLink.getString("zone_id");
			final String zoneName = from_WebLink.getString("zone_name");
			final String invitation_code = from_WebLink.getString("invitation_code");
			// is_public is true only for the integer 1.
			boolean is_public = (from_WebLink.getInt("is_public") == 1);
			String openMessage;

			if (is_public) {
				openMessage = String.format(getContext().getResources().getString(R.string.publicZones_joinMessage), zoneName);

				final Dialog dialog = new Dialog(mContext);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.image_dialog);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				TextView txt_dsc = (TextView) dialog.findViewById(R.id.txt_dsc);
				txt_dsc.setText(openMessage);

				ImageView image = (ImageView) dialog.findViewById(R.id.dialog_image);
				Bitmap result = null;

				ImageLoadingTask onLoadImg = new ImageLoadingTask();
				try {
					result = onLoadImg.execute(myUrl).get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				if (result != null) {
					image.setImageBitmap(Bitmap.createScaledBitmap(result, 200, 200, false));
				}

				Button dialogButton1 = (Button) dialog.findViewById(R.id.btn_negative);
				dialogButton1.setText(getContext().getResources().getString(R.string.join_Btn_no));
				dialogButton1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				Button dialogButton2 = (Button) dialog.findViewById(R.id.btn_positive);
				dialogButton2.setText(getContext().getResources().getString(R.string.join_Btn_ok));
				dialogButton2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Joins a public zone by id and name.
						zonesAPICalls.joinPublicZone(zoneID, zoneName);
					}
				});
				dialog.show();

			} else {
				openMessage = String.format(getContext().getResources().getString(R.string.privateZones_joinMessage), zoneName);

				final Dialog dialog = new Dialog(mContext);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.image_dialog);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				TextView txt_dsc = (TextView) dialog.findViewById(R.id.txt_dsc);
				txt_dsc.setText(openMessage);

				ImageView image = (ImageView) dialog.findViewById(R.id.dialog_image);
				Bitmap result = null;

				ImageLoadingTask onLoadImg = new ImageLoadingTask();
				try {
					result = onLoadImg.execute(myUrl).get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				if (result != null) {
					image.setImageBitmap(Bitmap.createScaledBitmap(result, 200, 200, false));
				}

				Button dialogButton1 = (Button) dialog.findViewById(R.id.btn_negative);
				dialogButton1.setText(getContext().getResources().getString(R.string.join_Btn_no));
				dialogButton1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				Button dialogButton2 = (Button) dialog.findViewById(R.id.btn_positive);
				dialogButton2.setText(getContext().getResources().getString(R.string.join_Btn_ok));
				dialogButton2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Joins a private zone with the invitation code from the link.
						zonesAPICalls.addZoneWithCode(invitation_code);
					}
				});
				dialog.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens a report fetched from a notification or link, from remote_report_data. Comment
	 * notifications, or the comment action, open the comments screen; other types play animMarker,
	 * whose end handler opens the detail.
	 */
	public static void show_report_from_get() {
		Log.d("Home", "show_report_from_get");
		reportNotif = false;
		menuLay.startAnimation(fadeInMenu);

		// type_notif is compared ignoring case with the two comment notification strings.
		if (type_notif
				.equalsIgnoreCase(mContext.getResources().getString(R.string.not_com))
				|| type_notif.equalsIgnoreCase(mContext.getResources()
						.getString(R.string.not_com_com))
				|| commentActionNotif) {
			commentActionNotif = false;
			Intent inte = new Intent(mContext, Comments.class);
			String name_report = remote_report_data.get("reportName")
					.toString();
			// lost_found "1" adds the lost label before the name and "2" the found label; other
			// values keep the name as it is.
			if (remote_report_data.get("lost_found").toString()
					.equals("1")) {
				name_report = mContext.getResources().getString(
						R.string.lost)
						+ ": " + name_report;
			} else if (remote_report_data.get("lost_found").toString()
					.equals("2")) {
				name_report = mContext.getResources().getString(
						R.string.found)
						+ ": " + name_report;
			}

			inte.putExtra("reportId", remote_report_data.get("newId")
					.toString());
			inte.putExtra("descr", remote_report_data.get("descr")
					.toString());
			inte.putExtra("reportName", name_report);
			inte.putExtra("time", remote_report_data.get("time")
					.toString());
			inte.putExtra("distance", remote_report_data
					.get("distance").toString());
			// reportThumb is parsed to an int, so its value must be numeric text.
			inte.putExtra("imageThumb",
					Integer.parseInt(remote_report_data
							.get("reportThumb").toString()));
			inte.putExtra("is_fav", remote_report_data.get("is_fav")
					.toString());
			inte.putExtra("name", remote_report_data.get("username")
					.toString());
			inte.putExtra("account_validated",
					remote_report_data.get("account_validated")
							.toString());
			inte.putExtra("avatar_id", remote_report_data
					.get("avatar_id").toString());
			inte.putExtra("is_anonymous",
					remote_report_data.get("is_anonymous")
							.toString());

			// The detail data is also set so that the report opens again when the user returns
			// from comments.
			ReportDetail.reportData = remote_report_data;
			ReportDetail.reportDetailOpen = true;

			mContext.startActivity(inte);

		} else if (type_notif.equalsIgnoreCase(mContext
				.getResources().getString(R.string.not_alert))
				|| type_notif.equalsIgnoreCase(mContext.getResources()
						.getString(R.string.not_like))) {

			menuLay.startAnimation(animMarker);
		} else {
			menuLay.startAnimation(animMarker);
		}
	}

	/**
	 * Below the zoom of the last heatmap load nothing reloads; at or above it both branches check
	 * distance. With zoom_heatmap 13, zoom 12.5 skips and 13.4 checks.
	 */
	public static void updateHeatMapList(){
		Log.e("Home", "Home - UPDATE HEATMAP");
		if(current_zoom  < zoom_heatmap) {
			Log.e("Home", "No refresh heatmap");
		} else if (current_zoom + 1 > zoom_heatmap) {
			Log.e("Home", "refresh heatmap by zoom current " + current_zoom + " anterior " + zoom_heatmap);
			evaluo_distancia_heatmap();
		} else {
			Log.e("Home", "refresh heatmap by distance");
			evaluo_distancia_heatmap();
		}
	}

	/**
	 * Reloads the heatmap when the camera has moved farther than the distance for the current
	 * heatmap zoom. A missing table does nothing, and an index out of range throws a JSONException
	 * that is printed, so nothing reloads.
	 */
	public static void evaluo_distancia_heatmap(){
		if (dic_distance_heatmap!= null) {
			try {
				Log.e("Home", "evaluo distance");
				// Zoom 13 reads index 13 - 8 = 5.
				String delta_dis = dic_distance_heatmap.getJSONObject((int) zoom_heatmap - 8).getString("delta_distance");
				Log.e("Home", "DELTA distancia " + delta_dis);
				Location actualUbic = new Location("actual_heatmap");
				actualUbic.setLatitude(mMap.getCameraPosition().target.latitude);
				actualUbic.setLongitude(mMap.getCameraPosition().target.longitude);
				// Distance is measured from lastLocHeatmap, which this method moves to the camera
				// target after each reload.
				float distancia = actualUbic.distanceTo(Home.lastLocHeatmap);
				Log.e("Home", "distancia " + distancia);
				// si la distancia que tengo al punto anterior es mayor
				// a la permitida (delta_dis) actualizo el kml
				if (distancia > Float.parseFloat(delta_dis)) {
					Log.e("Home", "Home - update by distance");
					// The current zoom and the camera target become the new baseline for the next
					// check.
					zoom_heatmap = current_zoom;
					Home.lastLocHeatmap.setLatitude(mMap.getCameraPosition().target.latitude);
					Home.lastLocHeatmap.setLongitude(mMap.getCameraPosition().target.longitude);
					load_heatmap();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Offline shows the alert; otherwise the reports helper requests the heatmap list.
	 */
	public static void load_heatmap(){
		if (!conDec.isConnectingToInternet()) {
			ho.showAlert(home_activity, mContext.getResources().getString(R.string.no_connection));
		} else {
			Log.e("Home", "heatmap list");
			reportsAPICalls.getHeatmapList();
		}
	}

	RelativeLayout heatmapPlayingLabel;
	static LinearLayout loadingHeatmap;
	public static View viewTermometro;
	public static View heatmapTopView;
	public static String rangeLabel1, rangeLabel2, rangeLabel3, rangeLabel4;
	static Button heatmapPlay;
	/**
	 * Decides in showHeatMapView whether the play button is offered.
	 */
	public static boolean heatmapPlayerEnable;
	public static boolean heatmapIsPlaying;
	/**
	 * Hides the floating buttons, turns the termometro button into the map button, slides the
	 * bottom panel up and the top bar in from the right over 500 ms, sets the range labels and
	 * shows loading until the last KML arrives.
	 */
	public static void showHeatMapView(){
		Log.d("HOME", "showHeatMapView");

		hideAnim();

		termometroButton.setBackgroundResource(R.drawable.button_map);
		termometroButton.setVisibility(View.VISIBLE);
		
		// Starting offset equals the panel's height, so it slides up from just below its final
		// place.
		TranslateAnimation anim = new TranslateAnimation(0, 0, viewTermometro.getHeight(), 0);
		anim.setDuration(500);
		anim.setFillAfter(true);
		viewTermometro.startAnimation(anim);
		viewTermometro.setVisibility(View.VISIBLE);

		TranslateAnimation anim1 = new TranslateAnimation(heatmapTopView.getWidth(), 0, 0, 0);
		anim1.setDuration(500);
		anim1.setFillAfter(true);
		heatmapTopView.startAnimation(anim1);
		heatmapTopView.setVisibility(View.VISIBLE);

		range1.setText(rangeLabel1);
		range2.setText(rangeLabel2);
		range3.setText(rangeLabel3);
		range4.setText(rangeLabel4);

		if(heatmapPlayerEnable) {
			heatmapPlay.setVisibility(View.VISIBLE);
		} else {
			heatmapPlay.setVisibility(View.GONE);
		}

		loadingHeatmap.setVisibility(View.VISIBLE);
	}

	/**
	 * Copies the four stored range labels to their views; drawPoligon calls it on the first draw.
	 */
	public static void refreshRangesHeatmap(){
		range1.setText(rangeLabel1);
		range2.setText(rangeLabel2);
		range3.setText(rangeLabel3);
		range4.setText(rangeLabel4);
	}

	/**
	 * Stops playback when a timer was ever made, clears heatmap mode and slides both panels out;
	 * callers clear the map and restore the buttons.
	 */
	private void cancelHeatMapView(){
		Log.d("HOME", "cancelHeatMapView");

		if(timer != null) {
			timer.cancel();
			heatmapIsPlaying = false;
			heatmapPlay.setBackgroundResource(R.drawable.ic_play);
			heatmapPlayingLabel.setVisibility(View.GONE);
			mMap.getUiSettings().setScrollGesturesEnabled(true);
			mMap.getUiSettings().setZoomGesturesEnabled(true);
		}

		// From here on camera idle uses the normal report reload path again.
		termometroIsActive = false;

		termometroButton.setBackgroundResource(R.drawable.termometro_icon_btn);

		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, viewTermometro.getHeight());
		anim.setDuration(500);
		anim.setFillAfter(true);
		viewTermometro.startAnimation(anim);
		viewTermometro.setVisibility(View.GONE);

		TranslateAnimation anim1 = new TranslateAnimation(0, heatmapTopView.getWidth(), 0, 0);
		anim1.setDuration(500);
		anim1.setFillAfter(true);
		heatmapTopView.startAnimation(anim1);
		heatmapTopView.setVisibility(View.GONE);
	}

	/**
	 * Starts one KML download per zone to draw. The first draw and each type or range change cover
	 * every zone; otherwise only zones new since the last draw are downloaded.
	 */
	public static void drawPoligon(Integer kml_range_selected, Integer kml_type_selected){
		// Filled with the current zone prefixes from urls_stats.
		Set<String> zonas_actuales = new HashSet<String>();
		set_urls(zonas_actuales);

		if (firstTimeHeatMap) {
			Log.e("Home", "first time heatmap ");
			poliAnt = new HashSet<>();
			set_urls(poliAnt);
			refreshRangesHeatmap();
			firstTimeHeatMap = false;
		} else if (changeTypeOrRange) {
			// A type or range change clears the old polygons and makes every current zone the
			// drawn set.
			mMap.clear();
			poliAnt.clear();
			set_urls(poliAnt);
			changeTypeOrRange = false;
		} else {
			// Keeps only unseen zones: drawn {a, b} and current {b, c} download only c, and the
			// drawn set becomes {a, b, c}.
			zonas_actuales.removeAll(poliAnt);
			Log.e("Home", "poli anterior cant " + poliAnt.size());
			Log.e("Home", "poli actual cant " + zonas_actuales.size());
			poliAnt.addAll(zonas_actuales);
		}

		// Gestures stay locked until cancelLoadingHeatmap runs for the last file; when no zone is
		// new, nothing changes.
		if (zonas_actuales.size() > 0) {
			mMap.getUiSettings().setScrollGesturesEnabled(false);
			mMap.getUiSettings().setZoomGesturesEnabled(false);

			loadingHeatmap.setVisibility(View.VISIBLE);

			int cnt = 0;
			for (String z_actual : zonas_actuales) {
				// Range 2 and type 0 turn prefix P into "P2_0.kml".
				String completo = z_actual + kml_range_selected.toString() + "_" + kml_type_selected.toString() + ".kml";
				cnt++;
				// el ultimo kml marca el fin de la carga
				if (cnt == zonas_actuales.size()) {
					new DownloadKMLFile(completo, true).execute();
				} else {
					new DownloadKMLFile(completo, false).execute();
				}


			}
		}
	}

	/**
	 * Adds each urls_stats entry except the text "null"; a JSON error stops the loop, keeping what
	 * was added so far.
	 */
	private static void set_urls(Set <String> zonactual) {
		try {
			if (urls_stats != null) {
				for (int m = 0; m < urls_stats.length(); m++) {
					String urlzon = urls_stats.getString(m);
					if (!urlzon.equals("null")) {
						zonactual.add(urlzon);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null bytes skip drawing but still reach cancelLoadingHeatmap, so a failed last download
	 * still ends the loading state, as does a last file that fails to parse.
	 */
	public static void drawKmlLayer(byte[] kml) {

		try {
			if (kml != null) {
			Log.e("Home", "draw kml");
			new KmlLayer(mMap, new ByteArrayInputStream(kml), mContext).addLayerToMap();
			}
			cancelLoadingHeatmap();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			cancelLoadingHeatmap();
		} catch (IOException e) {
			e.printStackTrace();
			cancelLoadingHeatmap();
		}
	}

	/**
	 * Acts only when lastkml is true: hides the loading label and unlocks map gestures.
	 */
	public static void cancelLoadingHeatmap() {
		if (lastkml) {
			loadingHeatmap.setVisibility(View.GONE);
			mMap.getUiSettings().setScrollGesturesEnabled(true);
			mMap.getUiSettings().setZoomGesturesEnabled(true);
		}
	}


	/**
	 * Set by the termometro button and cleared by the first drawPoligon.
	 */
	public static boolean firstTimeHeatMap;

	/**
	 * Called from the player's timer on the UI thread: highlights the new range label, then forces
	 * a full redraw.
	 */
	private void valueRangeChangeAnimation(int kml_range_selected, int kml_type_selected){
		Log.e("Home", "valueRangeChangeAnimation " + kml_range_selected);

		if(kml_range_selected == 1) {
			range1.setBackgroundResource(R.drawable.rounded_corner_fill);
			range2.setBackgroundResource(R.drawable.rounded_corner);
			range3.setBackgroundResource(R.drawable.rounded_corner);
			range4.setBackgroundResource(R.drawable.rounded_corner);
			range1.setTextColor(Color.WHITE);
			range2.setTextColor(getResources().getColor(R.color.app_blue));
			range3.setTextColor(getResources().getColor(R.color.app_blue));
			range4.setTextColor(getResources().getColor(R.color.app_blue));
		} else if(kml_range_selected == 2) {
			range1.setBackgroundResource(R.drawable.rounded_corner);
			range2.setBackgroundResource(R.drawable.rounded_corner_fill);
			range3.setBackgroundResource(R.drawable.rounded_corner);
			range4.setBackgroundResource(R.drawable.rounded_corner);
			range1.setTextColor(getResources().getColor(R.color.app_blue));
			range2.setTextColor(Color.WHITE);
			range3.setTextColor(getResources().getColor(R.color.app_blue));
			range4.setTextColor(getResources().getColor(R.color.app_blue));
		}	else if(kml_range_selected == 3) {
			range1.setBackgroundResource(R.drawable.rounded_corner);
			range2.setBackgroundResource(R.drawable.rounded_corner);
			range3.setBackgroundResource(R.drawable.rounded_corner_fill);
			range4.setBackgroundResource(R.drawable.rounded_corner);
			range1.setTextColor(getResources().getColor(R.color.app_blue));
			range2.setTextColor(getResources().getColor(R.color.app_blue));
			range3.setTextColor(Color.WHITE);
			range4.setTextColor(getResources().getColor(R.color.app_blue));
		} 	else if(kml_range_selected == 4) {
			range1.setBackgroundResource(R.drawable.rounded_corner);
			range2.setBackgroundResource(R.drawable.rounded_corner);
			range3.setBackgroundResource(R.drawable.rounded_corner);
			range4.setBackgroundResource(R.drawable.rounded_corner_fill);
			range1.setTextColor(getResources().getColor(R.color.app_blue));
			range2.setTextColor(getResources().getColor(R.color.app_blue));
			range3.setTextColor(getResources().getColor(R.color.app_blue));
			range4.setTextColor(Color.WHITE);
		}

		changeTypeOrRange = true;
		drawPoligon(kml_range_selected, kml_type_selected);
	}

	// estos metodos los llamo cuando clickeo los rangos o los tipos de crimenes dentro del heatmap
	public void onHeatMapRangeClick(View v){

		// timer stays non-null after cancel, so this also runs when nothing is playing and simply
		// unlocks gestures.
		if(timer != null) {
			timer.cancel();
			heatmapIsPlaying = false;
			heatmapPlay.setBackgroundResource(R.drawable.ic_play);
			heatmapPlayingLabel.setVisibility(View.GONE);
			mMap.getUiSettings().setScrollGesturesEnabled(true);
			mMap.getUiSettings().setZoomGesturesEnabled(true);
		}

		// Tags "r1" to "r4" set the range; "type0" to "type9" set the type. Any other tag changes
		// no value but still forces a redraw.
		if (Objects.equals("r1", v.getTag().toString())){
			// estos los uso para las pelotitas que me indican es el rango 1, 2,
			kml_range_selected = 1;
			range1.setBackgroundResource(R.drawable.rounded_corner_fill);
			range2.setBackgroundResource(R.drawable.rounded_corner);
			range3.setBackgroundResource(R.drawable.rounded_corner);
			range4.setBackgroundResource(R.drawable.rounded_corner);
			range1.setTextColor(Color.WHITE);
			range2.setTextColor(getResources().getColor(R.color.app_blue));
			range3.setTextColor(getResources().getColor(R.color.app_blue));
			range4.setTextColor(getResources().getColor(R.color.app_blue));
		} else if (Objects.equals(v.getTag().toString(), "r2")) {
			kml_range_selected = 2;
			range1.setBackgroundResource(R.drawable.rounded_corner);
			range2.setBackgroundResource(R.drawable.rounded_corner_fill);
			range3.setBackgroundResource(R.drawable.rounded_corner);
			range4.setBackgroundResource(R.drawable.rounded_corner);
			range1.setTextColor(getResources().getColor(R.color.app_blue));
			range2.setTextColor(Color.WHITE);
			range3.setTextColor(getResources().getColor(R.color.app_blue));
			range4.setTextColor(getResources().getColor(R.color.app_blue));
		} else if (v.getTag().toString().equals("r3")) {
			kml_range_selected = 3;
			range1.setBackgroundResource(R.drawable.rounded_corner);
			range2.setBackgroundResource(R.drawable.rounded_corner);
			range3.setBackgroundResource(R.drawable.rounded_corner_fill);
			range4.setBackgroundResource(R.drawable.rounded_corner);
			range1.setTextColor(getResources().getColor(R.color.app_blue));
			range2.setTextColor(getResources().getColor(R.color.app_blue));
			range3.setTextColor(Color.WHITE);
			range4.setTextColor(getResources().getColor(R.color.app_blue));
		} else if (v.getTag().toString().equals("r4")) {
			kml_range_selected = 4;
			range1.setBackgroundResource(R.drawable.rounded_corner);
			range2.setBackgroundResource(R.drawable.rounded_corner);
			range3.setBackgroundResource(R.drawable.rounded_corner);
			range4.setBackgroundResource(R.drawable.rounded_corner_fill);
			range1.setTextColor(getResources().getColor(R.color.app_blue));
			range2.setTextColor(getResources().getColor(R.color.app_blue));
			range3.setTextColor(getResources().getColor(R.color.app_blue));
			range4.setTextColor(Color.WHITE);
		} else if (Objects.equals(v.getTag().toString(), "type0")) {
			// estos los uso para las pelotitas que me indican el tipo de crimen seleccionado
			kml_type_selected = 0;
			typecrime0.setBackgroundResource(R.drawable.rounded_corner_fill);
			typecrime1.setBackgroundResource(R.drawable.rounded_corner);
			typecrime2.setBackgroundResource(R.drawable.rounded_corner);
			typecrime3.setBackgroundResource(R.drawable.rounded_corner);
			typecrime4.setBackgroundResource(R.drawable.rounded_corner);
			typecrime5.setBackgroundResource(R.drawable.rounded_corner);
			typecrime6.setBackgroundResource(R.drawable.rounded_corner);
			typecrime7.setBackgroundResource(R.drawable.rounded_corner);
			typecrime8.setBackgroundResource(R.drawable.rounded_corner);
			typecrime9.setBackgroundResource(R.drawable.rounded_corner);
			typecrime0.setTextColor(Color.WHITE);
			typecrime1.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime2.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime3.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime4.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime5.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime6.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime7.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime8.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime9.setTextColor(getResources().getColor(R.color.app_blue));

		} else if (Objects.equals(v.getTag().toString(), "type1")) {
			kml_type_selected = 1;
			typecrime0.setBackgroundResource(R.drawable.rounded_corner);
			typecrime1.setBackgroundResource(R.drawable.rounded_corner_fill);
			typecrime2.setBackgroundResource(R.drawable.rounded_corner);
			typecrime3.setBackgroundResource(R.drawable.rounded_corner);
			typecrime4.setBackgroundResource(R.drawable.rounded_corner);
			typecrime5.setBackgroundResource(R.drawable.rounded_corner);
			typecrime6.setBackgroundResource(R.drawable.rounded_corner);
			typecrime7.setBackgroundResource(R.drawable.rounded_corner);
			typecrime8.setBackgroundResource(R.drawable.rounded_corner);
			typecrime9.setBackgroundResource(R.drawable.rounded_corner);
			typecrime0.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime1.setTextColor(Color.WHITE);
			typecrime2.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime3.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime4.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime5.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime6.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime7.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime8.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime9.setTextColor(getResources().getColor(R.color.app_blue));

		} else if (v.getTag().toString().equals("type2")) {
			kml_type_selected= 2;
			typecrime0.setBackgroundResource(R.drawable.rounded_corner);
			typecrime2.setBackgroundResource(R.drawable.rounded_corner_fill);
			typecrime1.setBackgroundResource(R.drawable.rounded_corner);
			typecrime3.setBackgroundResource(R.drawable.rounded_corner);
			typecrime4.setBackgroundResource(R.drawable.rounded_corner);
			typecrime5.setBackgroundResource(R.drawable.rounded_corner);
			typecrime6.setBackgroundResource(R.drawable.rounded_corner);
			typecrime7.setBackgroundResource(R.drawable.rounded_corner);
			typecrime8.setBackgroundResource(R.drawable.rounded_corner);
			typecrime9.setBackgroundResource(R.drawable.rounded_corner);
			typecrime0.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime2.setTextColor(Color.WHITE);
			typecrime1.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime3.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime4.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime5.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime6.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime7.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime8.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime9.setTextColor(getResources().getColor(R.color.app_blue));
		} else if (v.getTag().toString().equals("type3")) {
			kml_type_selected= 3;
			typecrime0.setBackgroundResource(R.drawable.rounded_corner);
			typecrime3.setBackgroundResource(R.drawable.rounded_corner_fill);
			typecrime1.setBackgroundResource(R.drawable.rounded_corner);
			typecrime2.setBackgroundResource(R.drawable.rounded_corner);
			typecrime4.setBackgroundResource(R.drawable.rounded_corner);
			typecrime5.setBackgroundResource(R.drawable.rounded_corner);
			typecrime6.setBackgroundResource(R.drawable.rounded_corner);
			typecrime7.setBackgroundResource(R.drawable.rounded_corner);
			typecrime8.setBackgroundResource(R.drawable.rounded_corner);
			typecrime9.setBackgroundResource(R.drawable.rounded_corner);
			typecrime0.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime3.setTextColor(Color.WHITE);
			typecrime1.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime2.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime4.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime5.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime6.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime7.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime8.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime9.setTextColor(getResources().getColor(R.color.app_blue));
		} else if (v.getTag().toString().equals("type4")) {
			kml_type_selected= 4;
			typecrime0.setBackgroundResource(R.drawable.rounded_corner);
			typecrime4.setBackgroundResource(R.drawable.rounded_corner_fill);
			typecrime1.setBackgroundResource(R.drawable.rounded_corner);
			typecrime2.setBackgroundResource(R.drawable.rounded_corner);
			typecrime3.setBackgroundResource(R.drawable.rounded_corner);
			typecrime5.setBackgroundResource(R.drawable.rounded_corner);
			typecrime6.setBackgroundResource(R.drawable.rounded_corner);
			typecrime7.setBackgroundResource(R.drawable.rounded_corner);
			typecrime8.setBackgroundResource(R.drawable.rounded_corner);
			typecrime9.setBackgroundResource(R.drawable.rounded_corner);
			typecrime0.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime4.setTextColor(Color.WHITE);
			typecrime1.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime2.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime3.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime5.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime6.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime7.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime8.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime9.setTextColor(getResources().getColor(R.color.app_blue));
		} else if (v.getTag().toString().equals("type5")) {
			kml_type_selected= 5;
			typecrime0.setBackgroundResource(R.drawable.rounded_corner);
			typecrime5.setBackgroundResource(R.drawable.rounded_corner_fill);
			typecrime1.setBackgroundResource(R.drawable.rounded_corner);
			typecrime2.setBackgroundResource(R.drawable.rounded_corner);
			typecrime3.setBackgroundResource(R.drawable.rounded_corner);
			typecrime4.setBackgroundResource(R.drawable.rounded_corner);
			typecrime6.setBackgroundResource(R.drawable.rounded_corner);
			typecrime7.setBackgroundResource(R.drawable.rounded_corner);
			typecrime8.setBackgroundResource(R.drawable.rounded_corner);
			typecrime9.setBackgroundResource(R.drawable.rounded_corner);
			typecrime0.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime5.setTextColor(Color.WHITE);
			typecrime1.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime2.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime3.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime4.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime6.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime7.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime8.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime9.setTextColor(getResources().getColor(R.color.app_blue));
		} else if (v.getTag().toString().equals("type6")) {
			kml_type_selected= 6;
			typecrime0.setBackgroundResource(R.drawable.rounded_corner);
			typecrime6.setBackgroundResource(R.drawable.rounded_corner_fill);
			typecrime1.setBackgroundResource(R.drawable.rounded_corner);
			typecrime2.setBackgroundResource(R.drawable.rounded_corner);
			typecrime3.setBackgroundResource(R.drawable.rounded_corner);
			typecrime4.setBackgroundResource(R.drawable.rounded_corner);
			typecrime5.setBackgroundResource(R.drawable.rounded_corner);
			typecrime7.setBackgroundResource(R.drawable.rounded_corner);
			typecrime8.setBackgroundResource(R.drawable.rounded_corner);
			typecrime9.setBackgroundResource(R.drawable.rounded_corner);
			typecrime0.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime6.setTextColor(Color.WHITE);
			typecrime1.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime2.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime3.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime4.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime5.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime7.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime8.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime9.setTextColor(getResources().getColor(R.color.app_blue));
		} else if (v.getTag().toString().equals("type7")) {
			kml_type_selected= 7;
			typecrime0.setBackgroundResource(R.drawable.rounded_corner);
			typecrime7.setBackgroundResource(R.drawable.rounded_corner_fill);
			typecrime1.setBackgroundResource(R.drawable.rounded_corner);
			typecrime2.setBackgroundResource(R.drawable.rounded_corner);
			typecrime3.setBackgroundResource(R.drawable.rounded_corner);
			typecrime4.setBackgroundResource(R.drawable.rounded_corner);
			typecrime5.setBackgroundResource(R.drawable.rounded_corner);
			typecrime6.setBackgroundResource(R.drawable.rounded_corner);
			typecrime8.setBackgroundResource(R.drawable.rounded_corner);
			typecrime9.setBackgroundResource(R.drawable.rounded_corner);
			typecrime0.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime7.setTextColor(Color.WHITE);
			typecrime1.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime2.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime3.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime4.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime5.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime6.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime8.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime9.setTextColor(getResources().getColor(R.color.app_blue));
		} else if (v.getTag().toString().equals("type8")) {
			kml_type_selected= 8;
			typecrime0.setBackgroundResource(R.drawable.rounded_corner);
			typecrime8.setBackgroundResource(R.drawable.rounded_corner_fill);
			typecrime1.setBackgroundResource(R.drawable.rounded_corner);
			typecrime2.setBackgroundResource(R.drawable.rounded_corner);
			typecrime3.setBackgroundResource(R.drawable.rounded_corner);
			typecrime4.setBackgroundResource(R.drawable.rounded_corner);
			typecrime5.setBackgroundResource(R.drawable.rounded_corner);
			typecrime6.setBackgroundResource(R.drawable.rounded_corner);
			typecrime7.setBackgroundResource(R.drawable.rounded_corner);
			typecrime9.setBackgroundResource(R.drawable.rounded_corner);
			typecrime0.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime8.setTextColor(Color.WHITE);
			typecrime1.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime2.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime3.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime4.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime5.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime6.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime7.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime9.setTextColor(getResources().getColor(R.color.app_blue));
		} else if (v.getTag().toString().equals("type9")) {
			kml_type_selected= 9;
			typecrime0.setBackgroundResource(R.drawable.rounded_corner);
			typecrime9.setBackgroundResource(R.drawable.rounded_corner_fill);
			typecrime1.setBackgroundResource(R.drawable.rounded_corner);
			typecrime2.setBackgroundResource(R.drawable.rounded_corner);
			typecrime3.setBackgroundResource(R.drawable.rounded_corner);
			typecrime4.setBackgroundResource(R.drawable.rounded_corner);
			typecrime5.setBackgroundResource(R.drawable.rounded_corner);
			typecrime6.setBackgroundResource(R.drawable.rounded_corner);
			typecrime7.setBackgroundResource(R.drawable.rounded_corner);
			typecrime8.setBackgroundResource(R.drawable.rounded_corner);
			typecrime0.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime9.setTextColor(Color.WHITE);
			typecrime1.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime2.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime3.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime4.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime5.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime6.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime7.setTextColor(getResources().getColor(R.color.app_blue));
			typecrime8.setTextColor(getResources().getColor(R.color.app_blue));
		}
		// Any tap here clears the map and downloads every zone again.
		changeTypeOrRange = true;
		drawPoligon(kml_range_selected, kml_type_selected);
	}


	/**
	 * Without a token Tour opens. Otherwise the zone menu and card close, the map clears and
	 * Report_Submit opens from the top with isReportTip set.
	 */
	public static void report_tip_clic() {
		if (pref.getString("token", "").equals("")) {
			mContext.startActivity(new Intent(mContext, Tour.class));
		} else {
			viewFlotanteZona.removeView(menuZona);
			menu_zona_abierto = false;
			viewFlotanteZona.setVisibility(View.GONE);
			hideAnim();
			mMap.clear();

			isReportSubmit = false;
			menuLay.startAnimation(fadeInMenu);
			isReportTip = true;

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_from_top,
					0);
			transaction.replace(R.id.mapHome, new Report_Submit(),
					"add_report");
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Same checks and clean-up as report_tip_clic, but it opens the report screen as an activity.
	 */
	public static void report_clic() {
		if (pref.getString("token", "").equals("")) {
			mContext.startActivity(new Intent(mContext, Tour.class));
		} else {
			viewFlotanteZona.removeView(menuZona);
			menu_zona_abierto = false;
			viewFlotanteZona.setVisibility(View.GONE);
			hideAnim();
			mMap.clear();

			mContext.startActivity(new Intent(mContext, ReportFragment.class));
		}
	}

	/**
	 * Logs the chart event to four analytics services, hides the map controls and opens
	 * ReportChart with no zone arguments.
	 */
	public static void stats_clic() {
		Intercom.client().logEvent(mContext.getResources().getString(R.string.mapReportChart));

		AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
		logger.logEvent(mContext.getResources().getString(R.string.mapReportChart));

		MixpanelAPI mixpanel = MixpanelAPI.getInstance(mContext, mContext.getResources().getString(R.string.mixpanel_token));
		mixpanel.track(mContext.getResources().getString(R.string.mapReportChart));

		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
		mFirebaseAnalytics.logEvent(mContext.getResources().getString(R.string.mapReportChart), null);

		menuLay.setVisibility(View.GONE);

		hideAnim();

		// Marks a covering fragment so camera idles skip reloads and back is ignored.
		estoyFragment = true;

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		transaction.setCustomAnimations(R.anim.slide_left_in, 0);

		transaction.replace(R.id.mapHome, new ReportChart(), REPORT_STATS_FRAGMENT);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Fetches a report by id through the reports helper.
	 */
	public static void show_report(String s_id) {
		reportsAPICalls.getReport(s_id);
	}

	/**
	 * Opens Add_Zone over the map with a slide from the left, added to the back stack.
	 */
	public static void add_zone() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		transaction.setCustomAnimations(R.anim.slide_left_in, 0);

		transaction.replace(R.id.mapHome, new Add_Zone());
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Sets notiOpen, then adds the notification pane to its container.
	 */
	public static void notifications_clic() {
		notiOpen = true;

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		NotificationPaneFragment fragment = new NotificationPaneFragment();

		// The back stack name and the tag are both "notifications"; panelNotificaciones checks the
		// tag to avoid adding a second pane.
		transaction.addToBackStack("notifications");
		transaction.replace(R.id.containerForNotifications, fragment, "notifications").commitAllowingStateLoss();
	}
}
