/*
 * Lists the map's reports as cards, each built at draw time from one HashMap in Home.reportList,
 * so the screen keeps no copy and shows changes after notifyDataSetChanged. Network actions go
 * through the single shared ReportsAPICalls instance, which this screen registers itself with on
 * resume and again before each refresh. Like, favourite and comment first pass through sinSesion.
 * The network actions also check connectivity and show an alert when offline. Back, the map button
 * and a tap on a row header all leave through mapClick.
 */
package com.zalrerex.citycop.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zalrerex.citycop.R;
import com.zalrerex.citycop.Tour;
import com.zalrerex.citycop.backEndCommunication.ReportsAPICalls;
import com.zalrerex.citycop.common_classes.Activity;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;

import java.util.HashMap;

/**
 * Recent-activity tab: the reports of Home.reportList as a list, with pull to refresh. The replies
 * of ReportsAPICalls update it through the static fields below.
 */
public class Home_Recent_Activity extends Activity {

	/**
	 * These statics point at the last instance created and its widgets. Nothing in this class
	 * clears them when the screen finishes.
	 */
	public static Home_Recent_Activity recent;
	public static BaseAdapter adapter;
	public static TextView noListText;
	public static SwipeRefreshLayout swipeRefreshLayout;

	SharedPreferences pref;
	ListView listView;
	ConnectionDetector conDec;
	HelperOperation ho;
	private ReportsAPICalls reportsAPICalls;

	/**
	 * Returns null until the first onCreate has run.
	 */
	public static Home_Recent_Activity getInstance() {
		return recent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_recent_activity);
		recent = this;
		ho = HelperOperation.getHelperOperation();
		ho.setUpActionBar(this, 1);
		pref = getSharedPreferences("CityCop", MODE_PRIVATE);
		conDec = ConnectionDetector.getInstance(getApplicationContext());
		reportsAPICalls = ReportsAPICalls.getReportsAPICalls();

		// noListText and swipeRefreshLayout are replaced each time a new instance is created, so
		// the statics always refer to the newest screen's widgets.
		listView = (ListView) findViewById(R.id.lView);
		noListText = (TextView) findViewById(R.id.tvNoReport);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshlayout);

		// The adapter reads Home.reportList itself: the reports of the map, or those ReportChart
		// put there. Nothing is requested on opening.
		adapter = new RecentAdapter();
		listView.setAdapter(adapter);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While set, Filter refreshes this list instead of the map. Home.onResume clears it.
		Home.estoyRecent = true;
		Home.act_chat = this;
		// The shared API helper answers to the screen set last.
		reportsAPICalls.setPref(pref);
		reportsAPICalls.setParentActivity(this);

		// Rechecked on every resume because Home.reportList may have changed while this screen was
		// hidden. size() is never negative, so this is the empty case.
		if (Home.reportList.size() <= 0)
			noListText.setVisibility(View.VISIBLE);
		else
			noListText.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reloads Home.reportList for the map's area with the stored filter. The reply updates this
	 * list and stops the refresh circle.
	 */
	public void refresh() {
		// Offline, no reply will arrive to stop the spinner, so it is stopped here.
		if (!conDec.isConnectingToInternet()) {
			swipeRefreshLayout.setRefreshing(false);
			ho.showAlert(this, getResources().getString(R.string.no_connection));
		} else {
			// Registered again in case another screen claimed the shared helper since onResume.
			reportsAPICalls.setPref(pref);
			reportsAPICalls.setParentActivity(this);
			reportsAPICalls.getReportList();
		}
	}

	public void clickActionBar(View v) {
		ho.clickActionBar(pref, Home_Recent_Activity.this, v.getId(), "home_recent");
	}

	public void filterClick(View v) {
		Home.filter_clic();
	}

	/**
	 * v is never read, which lets onBackPressed pass null.
	 */
	public void mapClick(View v) {
		// Shows the map tab on Home again before closing, with no transition animation.
		Home.map_View.setVisibility(View.VISIBLE);
		Home.recentAct_View.setVisibility(View.GONE);
		Home.zones_View.setVisibility(View.GONE);

		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back takes the same path as the map button instead of a plain finish, so Home's tabs are
		// left showing the map.
		mapClick(null);
	}

	/**
	 * Like, favourite and comment need a session: without one the Tour opens instead.
	 */
	private boolean sinSesion() {
		// The default is "", so a missing token counts the same as an empty one, meaning no
		// session.
		if (pref.getString("token", "").equals("")) {
			startActivity(new Intent(this, Tour.class));
			return true;
		}
		return false;
	}

	/**
	 * Row adapter over Home.reportList, on the same row layout as Profile's lists.
	 */
	public class RecentAdapter extends BaseAdapter {
		/**
		 * Created once per adapter and bound to this activity.
		 */
		LayoutInflater inflater = LayoutInflater.from(Home_Recent_Activity.this);

		@Override
		public int getCount() {
			return Home.reportList.size();
		}

		@Override
		public Object getItem(int position) {
			return Home.reportList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids shift whenever Home.reportList changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call, so icons shown for one report never carry
			// over to another.
			convertView = inflater.inflate(R.layout.home_recent_act_lay, parent, false);
			// Values below are read with toString() and no null check, so every key used must be
			// present in each report map.
			final HashMap<String, Object> report = Home.reportList.get(position);

			final TextView reportTypeName = (TextView) convertView.findViewById(R.id.actName);
			TextView otliDesc = (TextView) convertView.findViewById(R.id.actDesc);
			TextView otliName = (TextView) convertView.findViewById(R.id.actUserName);
			TextView otliDist = (TextView) convertView.findViewById(R.id.actDist);
			TextView otliTime = (TextView) convertView.findViewById(R.id.actTime);
			TextView otliLike = (TextView) convertView.findViewById(R.id.actLike);
			TextView otliComment = (TextView) convertView.findViewById(R.id.actComment);
			ImageView isImage = (ImageView) convertView.findViewById(R.id.ivThumb);
			ImageView starImg = (ImageView) convertView.findViewById(R.id.imgStar);
			ImageView validationIcon = (ImageView) convertView.findViewById(R.id.validationIcon);
			ImageView arrowImg = (ImageView) convertView.findViewById(R.id.arrowImg);
			LinearLayout imageLay = (LinearLayout) convertView.findViewById(R.id.imageLay);
			ImageView actImg = (ImageView) convertView.findViewById(R.id.actImg);
			RelativeLayout topLay = (RelativeLayout) convertView.findViewById(R.id.topLay);
			TextView btLike = (TextView) convertView.findViewById(R.id.btLike);
			TextView btnFav = (TextView) convertView.findViewById(R.id.ivStar);
			TextView commentBtn = (TextView) convertView.findViewById(R.id.btComment);
			TextView shareBtn = (TextView) convertView.findViewById(R.id.btShare);

			reportTypeName.setText(report.get("reportName").toString());
			// reportThumb and avatar_id hold drawable ids as decimal text.
			isImage.setImageResource(Integer.parseInt(report.get("reportThumb").toString()));
			otliDesc.setText(report.get("descr").toString());

			// Only "0" shows the author's name and avatar. Any other value, such as "1", shows the
			// anonymous label and hides the avatar.
			if (report.get("is_anonymous").toString().equals("0")) {
				otliName.setText(getResources().getString(R.string.by) + " " + report.get("username").toString());
				starImg.setImageResource(Integer.parseInt(report.get("avatar_id").toString()));
				starImg.setVisibility(View.VISIBLE);
			} else {
				otliName.setText(getResources().getString(R.string.anonymous));
				starImg.setVisibility(View.GONE);
			}

			// The icon is only ever made visible here. Rows with any other value rely on the
			// freshly inflated layout's default.
			if (report.get("account_validated").toString().equals("1")) {
				validationIcon.setVisibility(View.VISIBLE);
			}
			// The arrow is hidden on every row of this list.
			arrowImg.setVisibility(View.INVISIBLE);

			otliDist.setText(report.get("distance").toString());
			otliTime.setText(" " + report.get("time").toString());
			otliLike.setText(report.get("likes").toString() + " " + getResources().getString(R.string.thanks));
			otliComment.setText(report.get("comments").toString() + " " + getResources().getString(R.string.comment));

			// Any value other than "0" counts as liked. For example, "2" still shows the
			// highlighted icon, and the favourite check below works the same way.
			if (!report.get("ulikes").toString().equals("0")) {
				btLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon_h, 0, 0, 0);
			} else {
				btLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
			}

			if (!report.get("is_fav").toString().equals("0")) {
				btnFav.setBackgroundResource(R.drawable.post_like_icon_h);
			} else {
				btnFav.setBackgroundResource(R.drawable.post_like_icon);
			}

			// Loading through the application context ties the image request to the app's
			// lifecycle rather than this activity's.
			if (report.get("image").toString().equals("1")) {
				imageLay.setVisibility(View.VISIBLE);
				Glide.with(getApplicationContext()).load(report.get("image_url").toString())
						.centerCrop().fitCenter().into(actImg);
			} else {
				imageLay.setVisibility(View.GONE);
			}

			// Set even when there is no image. The hidden layout then makes the photo untappable.
			actImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Home_Recent_Activity.this, ShowPhoto.class)
							.putExtra("is_image", report.get("image_url").toString()));
				}
			});

			topLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// As a marker tap does: Home.onResume opens ReportDetail for reportData once
					// this screen has closed.
					ReportDetail.reportData = report;
					// reportData is the same map object as the list entry, so this "pos" key is
					// also added to the entry in Home.reportList.
					ReportDetail.reportData.put("pos", "" + position);
					ReportDetail.reportDetailOpen = true;
					mapClick(v);
				}
			});

			btLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// sinSesion has already opened the Tour when it returns true, so the click
					// stops there.
					if (sinSesion()) {
						return;
					}
					if (!conDec.isConnectingToInternet()) {
						ho.showAlert(Home_Recent_Activity.this, getResources().getString(R.string.no_connection));
					} else {
						// The reply toggles ulikes and likes in the map and redraws this list.
						reportsAPICalls.reportLike(report);
					}
				}
			});

			btnFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sinSesion()) {
						return;
					}
					if (!conDec.isConnectingToInternet()) {
						ho.showAlert(Home_Recent_Activity.this, getResources().getString(R.string.no_connection));
					} else {
						reportsAPICalls.reportFav(report);
					}
				}
			});

			commentBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sinSesion()) {
						return;
					}
					// "pos" lets Comments update this entry of Home.reportList; "recent_activity"
					// tells the menus opened from Comments to close this screen too.
					Intent in = new Intent(Home_Recent_Activity.this, Comments.class);
					// The report is identified to Comments by its newId value.
					in.putExtra("reportId", report.get("newId").toString());
					in.putExtra("descr", report.get("descr").toString());
					// Taken from the shown text, trimmed, rather than from the map. It is the same
					// reportName set above.
					in.putExtra("reportName", reportTypeName.getText().toString().trim());
					in.putExtra("name", report.get("username").toString());
					in.putExtra("distance", report.get("distance").toString());
					in.putExtra("time", report.get("time").toString());
					in.putExtra("account_validated", report.get("account_validated").toString());
					in.putExtra("is_fav", report.get("is_fav").toString());
					in.putExtra("avatar_id", report.get("avatar_id").toString());
					in.putExtra("is_anonymous", report.get("is_anonymous").toString());
					// Sent as an int drawable id, unlike the other extras, which are all strings.
					in.putExtra("imageThumb", Integer.parseInt(report.get("reportThumb").toString()));
					in.putExtra("pos", position);
					in.putExtra("recent_activity", true);
					startActivity(in);
				}
			});

			shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new HelperOperation().ShareClick(Home_Recent_Activity.this, Home_Recent_Activity.this, null, report, pref);
				}
			});

			// This is the fresh row, never the recycled view passed in.
			return convertView;
		}
	}
}
