/*
 * Shows the user's zones as a list in its own screen and passes the chosen zone back to the shared
 * static state of Home. Rows come from Home.myZoneList through MyZonesAdapter, and a swipe to
 * refresh or a pending refrescar flag asks ZonesAPICalls to reload them. A tap stores the zone in
 * Home.zona, moves Home's map to it and opens the chat, then finishes this screen. A long press
 * enters a one-zone selection mode that swaps the action bar and stops scrolling through
 * CustomLinearLayoutManager, which reads the scroll field. The tab buttons reset Home's views and
 * close this screen, and addZone pushes a fragment into Home only after onPostResume has run.
 */
package com.zalrerex.citycop.zonas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.UserAPICalls;
import com.zalrerex.citycop.backEndCommunication.ZonesAPICalls;
import com.zalrerex.citycop.chat.ChatActivity;
import com.zalrerex.citycop.common_classes.Activity;
import com.zalrerex.citycop.common_classes.Alert_Dialog_Manager;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.home.ZonasActivity;
import com.zalrerex.citycop.ui.DrawerZone;
import com.zalrerex.citycop.ui.Home_Recent_Activity;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.HashMap;

public class Home_zones extends Activity {

	/**
	 * True only between onPostResume and the next lifecycle callback; every other callback below
	 * resets it, so addZone commits only while the screen is resumed.
	 */
	private boolean isSafeToCommitFragment = false;
	SharedPreferences pref;
	View recentAct_View;
	View map_View;
	View zones_View;
	public static View shadowView;
	RelativeLayout recentRel_lay;
	RelativeLayout map_View_lay;
	RelativeLayout zones_lay;
	public static ImageView icon_tab_z;
	/**
	 * Static flag set from outside; onResume reloads once when it is true and clears it.
	 */
	public static boolean refrescar = false;
	/**
	 * Read by CustomLinearLayoutManager: false while a zone is held, so the list cannot scroll.
	 */
	boolean scroll;
	/**
	 * Selection mode: set by a long press, cleared by tapping the held row or by onResume.
	 */
	public boolean zoneSelect = false;

	ConnectionDetector conDec;
	Alert_Dialog_Manager mDialogManager;
	public static Activity zones;
	HelperOperation ho;

	RelativeLayout zone_item;
	RecyclerView.LayoutManager layoutManager;
	RecyclerView recyclerView;
	public static SwipeRefreshLayout swipeRefreshLayout;
	public static RecyclerView.Adapter adapter;

	private ZonesAPICalls zonesAPICalls;
	private UserAPICalls userAPICalls;
	public TextView notCount;

	/**
	 * Held rows keyed by zone_id; since a long press is ignored while zoneSelect is set, it holds
	 * at most one entry.
	 */
	HashMap<String, RelativeLayout> items = new HashMap<>();


	public class MyZonesAdapter extends RecyclerView.Adapter<MyZonesAdapter.myViewHolder> {
		ArrayList<HashMap<String, String>> list;

		public MyZonesAdapter(ArrayList<HashMap<String, String>> map) {
			this.list = map;
		}

		@SuppressLint("InflateParams")
		@Override
		public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_zones_adapter_in_tab, null);
			myViewHolder mh = new myViewHolder(v);
			// Overwritten by each newly created row, so it refers to whichever row was inflated
			// last.
			zone_item = (RelativeLayout) v.findViewById(R.id.zone_item);
			return mh;
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so an id does not follow a zone when the list changes order.
			return position;
		}

		@Override
		public void onBindViewHolder(final myViewHolder holder, int position) {
			// The position is captured here so the click listeners below read the row they were
			// bound for.
			final int pos = holder.getAdapterPosition();
			holder.zoneIcon.setImageResource(HelperOperation.setZoneCategoryIcon(list.get(pos).get("zone_type_id")));
			holder.tvZoneName.setText(list.get(position).get("zoneName"));

			// A zone with is_public "0" is private: besides the shield it shows its invitation
			// code, e.g. user_count "5" gives "5", the participants word, the code word and the
			// code.
			if (list.get(pos).get("is_public").equals("0")) {
				holder.privateIcon.setVisibility(View.VISIBLE);	//set peoples with shield
				holder.tvInfo.setText((list.get(pos).get("user_count") + " " + getResources().getString(R.string.mfz_participantes) + " " +
						getResources().getString(R.string.codigo) + " " + list.get(position).get("invitation_code")));
			} else {
				holder.privateIcon.setVisibility(View.GONE);
				holder.tvInfo.setText((list.get(pos).get("user_count") + " " + getResources().getString(R.string.mfz_participantes)));
			}

			holder.itemView.setTag(list.get(pos));
			final String zone_id = list.get(pos).get("zone_id");
			holder.rel.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// Only the first long press counts; with a zone already held, further long
					// presses just consume the event.
					if (!zoneSelect) {
						scroll = false;
						zoneSelect = true;
						ho.setUpActionBar(Home_zones.this, 3);
						holder.rel.setBackground(getResources().getDrawable(R.drawable.list_select_selected));
						holder.arrow.setImageDrawable(getResources().getDrawable(R.drawable.validation_icon));
						items.put(zone_id, holder.rel);
						Home.zona = new Zona(list.get(pos));
					}
					return true;
				}
			});

			holder.rel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In selection mode a tap only releases the held row; taps on other rows do
					// nothing.
					if (zoneSelect) {
						if (items.containsKey(zone_id)) {
							zoneSelect = false;
							holder.arrow.setImageDrawable(getResources().getDrawable(R.drawable.disclosure_indicator));
							holder.rel.setBackground(getResources().getDrawable(R.drawable.list_select));
							items.remove(zone_id);
							ho.setUpActionBar(Home_zones.this, 1);
							scroll = true;
						}
					} else {
						// chat_state must be integer text; parseInt throws NumberFormatException
						// before any Home state is changed.
						int chatState = Integer.parseInt(list.get(pos).get("chat_state"));
						Home.zona = new Zona(list
								.get(pos));
						Log.d("HOME ZONES", "clic en la zona " + String.valueOf(list.get(pos)));
						Home.clic_zone = true;
						Home.state = chatState;

						// Home.mMap is used directly, so Home must already have its map set up
						// when a row is tapped.
						Home.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
								new LatLng(Home.zona.getLatitude(), Home.zona.getLongitude()),
								Home.zona.getZoom()));
						Home.viewFlotanteZona.setVisibility(View.VISIBLE);
						Home.tvZoneName.setText(list.get(pos).get("zoneName"));
						Home.tvZoneIcon.setImageResource(HelperOperation.setZoneCategoryIcon(list.get(pos).get("zone_type_id")));
						// finish() does not end this method: the chat activity below still starts,
						// and leaving it returns past this screen.
						finish();
						Intent intent = new Intent(Home_zones.this, ChatActivity.class);
						intent.putExtra("openFromNotification", false);
						intent.putExtra("state", chatState);
						startActivity(intent);
					}
				}
			});
			   // Holders are never reused, so one row's selected background and arrow cannot show
			   // up on another zone's row.
			   holder.setIsRecyclable(false);
		}

		@Override
		public int getItemCount() {
			// A null list shows an empty screen rather than failing.
			if (list != null)
				return list.size();
			return 0;
		}

		public class myViewHolder extends RecyclerView.ViewHolder {

			RelativeLayout rel;
			TextView tvZoneName, tvInfo;
			ImageView zoneIcon, privateIcon, tick, arrow;

			public myViewHolder(View view) {
				super(view);
				rel = (RelativeLayout) view.findViewById(R.id.zone_item);
				tvZoneName = (TextView) view.findViewById(R.id.tvZoneName);
				tvInfo = (TextView) view.findViewById(R.id.tvInfo);
				zoneIcon = (ImageView) view.findViewById(R.id.zoneIcon);
				privateIcon = (ImageView) view.findViewById(R.id.private_icon);
				arrow = (ImageView) view.findViewById(R.id.disclosure_arrow);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Datos de la UI (Activity)
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_zones);
		// Static reference to this screen, so other code can reach it while it exists.
		zones = this;
		ho = HelperOperation.getHelperOperation();
		ho.setUpActionBar(this, 1);
		pref = getSharedPreferences(
				"CityCop", Context.MODE_PRIVATE);

		notCount = (TextView) findViewById(R.id.tvNotificationsCount);
		zonesAPICalls = ZonesAPICalls.getZonesAPICalls();	//backend communication
		zonesAPICalls.setPref(pref);
		zonesAPICalls.setParentActivity(this);

		userAPICalls = UserAPICalls.getUserAPICalls();
		userAPICalls.setPref(pref);
		userAPICalls.setParentActivity(this);
		Home.zonesActivityOpen = true;

		conDec = ConnectionDetector.getInstance(getApplicationContext());

		mDialogManager = new Alert_Dialog_Manager(Home_zones.this);

		recyclerView = (RecyclerView) findViewById(R.id.recycleView);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshlayout);

		// use a linear layout manager
		layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter keeps the Home.myZoneList object itself; changes made to that list appear
		// after a notify on the static adapter.
		adapter = new MyZonesAdapter(Home.myZoneList);
		recyclerView.setAdapter(adapter);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull to refresh and refresh() call the same reload; whatever handles its result
				// decides when the spinner stops.
				zonesAPICalls.getGlobalListUserZones();
			}
		});

		map_View = findViewById(R.id.map_View);
		recentAct_View = findViewById(R.id.recent_View);
		zones_View = findViewById(R.id.zones_View);
		shadowView = findViewById(R.id.shadowView);

		recentRel_lay = (RelativeLayout) findViewById(R.id.recentRel_lay);
		map_View_lay = (RelativeLayout) findViewById(R.id.mapRel_lay);
		zones_lay = (RelativeLayout) findViewById(R.id.zones_lay);

		icon_tab_z = (ImageView) findViewById(R.id.icon_tab_z);

	}

	@Override
	protected void onStart() {
		super.onStart();
		isSafeToCommitFragment = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isSafeToCommitFragment = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isSafeToCommitFragment = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isSafeToCommitFragment = false;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		isSafeToCommitFragment = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("Home_zones", "On Resume");
		isSafeToCommitFragment = false;
		// Each resume leaves selection mode and re-enables scrolling: a held zone is released, its
		// row drawn again unselected and the bar shows its usual actions.
		scroll = true;
		if (zoneSelect) {
			items.clear();
			// Rebinding every row redraws the held row in its unselected look, since the selection
			// lives only in the views.
			adapter.notifyDataSetChanged();
			ho.setUpActionBar(this, 1);
		}
		zoneSelect = false;
		// Notification count is fetched only when a non-empty token is stored.
		if(!pref.getString("token", "").equals("")) userAPICalls.getCountNotifications(notCount);
		Home.act_chat = this;
		// The shared API helper answers to the screen set last: the list's reloads are this one's.
		zonesAPICalls.setParentActivity(this);

		if (refrescar) {
			refresh();
			refrescar = false;
		}
	}

	public void refresh() {
		zonesAPICalls.getGlobalListUserZones();
	}

	public void menu_zone(View v) {
		startActivity(new Intent(Home_zones.this, DrawerZone.class));
	}

	public void inviteZone(View v) {
		ho.invitar(Home_zones.this, pref);
	}

	public void infoZone(View v) {

		startActivity(new Intent(Home_zones.this, Info_Zone.class));
	}

	public void clickActionBar(View v) {
		ho.clickActionBar(pref, Home_zones.this, v.getId(), "home_zones");
	}

	/**
	 * Shows Home's map view, hides its other two views, puts back the zones tab icon, then closes
	 * with no transition.
	 */
	public void mapClick(View v) {
		Home.map_View.setVisibility(View.VISIBLE);
		Home.recentAct_View.setVisibility(View.GONE);
		Home.zones_View.setVisibility(View.GONE);
		Home.icon_tab_z.setImageResource(R.drawable.icon_myzones);

		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Same reset of Home's views as mapClick, so going back always lands on the map.
		super.onBackPressed();
		Home.map_View.setVisibility(View.VISIBLE);
		Home.recentAct_View.setVisibility(View.GONE);
		Home.zones_View.setVisibility(View.GONE);
		Home.icon_tab_z.setImageResource(R.drawable.icon_myzones);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Shows Home's recent activity view and opens its screen; CLEAR_TOP drops activities above an
	 * existing instance of it.
	 */
	public void onRecentClick(View v) {
		Home.recentAct_View.setVisibility(View.VISIBLE);
		Home.map_View.setVisibility(View.GONE);
		Home.zones_View.setVisibility(View.GONE);
		Home.icon_tab_z.setImageResource(R.drawable.icon_myzones);

		startActivity(new Intent(Home_zones.this,		//new act
				Home_Recent_Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Logs the join event to Facebook, Firebase and Mixpanel, plus a second Firebase event, before
	 * opening the join screen.
	 */
	public void joinZone(View v){
		AppEventsLogger.newLogger(getApplicationContext()).logEvent(getApplicationContext().getResources().getString(R.string.zoneJoin));
		FirebaseAnalytics.getInstance(getApplicationContext()).logEvent(getApplicationContext().getResources().getString(R.string.zoneJoin), null);
		MixpanelAPI.getInstance(getApplicationContext(),
				getApplicationContext().getResources().getString(R.string.mixpanel_token)).track(getApplicationContext().getResources().getString(R.string.zoneJoin));
		FirebaseAnalytics.getInstance(getApplicationContext()).logEvent(getResources().getString(R.string.ga_zone_code), null);
		startActivity(new Intent(Home_zones.this, ZonasActivity.class));
	}

	public void addZone(View v) {

		Log.e("HOMES ZONES", "add zone");
		AppEventsLogger.newLogger(getApplicationContext()).logEvent(getApplicationContext().getResources().getString(R.string.zoneCreate));
		FirebaseAnalytics.getInstance(getApplicationContext()).logEvent(getApplicationContext().getResources().getString(R.string.zoneCreate), null);
		MixpanelAPI.getInstance(getApplicationContext(),
				getApplicationContext().getResources().getString(R.string.mixpanel_token)).track(getApplicationContext().getResources().getString(R.string.zoneCreate));
		// The transaction is built on Home's fragment manager and replaces Home's mapHome
		// container, not a view of this screen.
		FragmentTransaction transaction = Home.fragmentManager
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_right_in, 0);
		transaction.replace(R.id.mapHome, new Add_Zone());
		transaction.addToBackStack(null);
		// Without a commit the Add_Zone fragment never shows, but the screen still finishes and
		// Home still hides its animation.
		if (isSafeToCommitFragment) {
			transaction.commitAllowingStateLoss();
		}
		finish();
		Home.hideAnim();
	}

	/**
	 * A vertical list manager whose scrolling follows the outer scroll field, so selection mode
	 * can freeze the list.
	 */
	public class CustomLinearLayoutManager extends LinearLayoutManager {

		public CustomLinearLayoutManager(Context context, int orientation, boolean reverse) {
			super(context, orientation, reverse);
		}

		@Override
		public boolean canScrollVertically() {
			if (scroll)
				return true;
			else
				return false;
		}
	}
}
