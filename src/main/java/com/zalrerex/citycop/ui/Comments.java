/*
 * Shows one report's details and its comment thread, and lets a signed-in user thank the report or
 * a comment, flag abuse and post a new comment. onCreate fills the header from the launching
 * intent's extras, builds the list adapter over the static commentList, and hands the comment
 * fetch to the shared ReportsAPICalls helper with this activity as parent. Thanking a comment and
 * flagging abuse run as AsyncTasks that post a JSON body to Constants.URL and then act on the
 * reply's "err-code" field on the UI thread, where "0" means success. Posting a comment and
 * thanking the report go through ReportsAPICalls instead. Every network action first checks
 * ConnectionDetector and shows an alert when offline.
 */
package com.zalrerex.citycop.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.Tour;
import com.zalrerex.citycop.backEndCommunication.APIService;
import com.zalrerex.citycop.backEndCommunication.APIUtils;
import com.zalrerex.citycop.backEndCommunication.ReportsAPICalls;
import com.zalrerex.citycop.common_classes.ActionItem;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.Constants;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.common_classes.QuickAction;
import com.zalrerex.citycop.home.Home;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Comments extends Activity {

	/**
	 * Opened in onCreate as "CityCop"; it supplies the login token, device id and session id sent
	 * with each request.
	 */
	SharedPreferences pref;

	/**
	 * Static so other classes can reach them; onCreate replaces both with new empty lists, so each
	 * new Comments instance starts with no comments or likes.
	 */
	public static ArrayList<HashMap<String, String>> commentList;
	public static ArrayList<HashMap<String, String>> reportLikeList;

	TextView actDist;
	TextView reportUserName;
	TextView reportDesc;
	TextView actTime;
	TextView reportTypeName;
	ImageView ivThumb;
	TextView levelName;

	public static ImageView ivfavourite;
	ImageView imgStar;

	ListView listView;
	/**
	 * Bound to commentList in onCreate; anything that fills commentList later must call
	 * notifyDataSetChanged on it before the rows show.
	 */
	public static CommentAdapter adapter;

	ConnectionDetector conDec;

	EditText etComment;

	int clickPos = 0;

	public static View shadowView;
	QuickAction quick;
	ImageView ibArrow;
	/**
	 * Read from the "reportId" extra; identifies the report for the comment fetch, new comments
	 * and abuse reports.
	 */
	String reportId = "";

	ImageView ivUserAvatarImage;
	TextView tvLikeName;

	/**
	 * Set to the current instance in onCreate and passed to ReportsAPICalls as its parent
	 * activity.
	 */
	public static Activity commentAct;

	JSONObject achObj = null;
	ImageView imgValidate;

	private static ReportsAPICalls reportsAPICalls;

	private APIService mAPIService = APIUtils.getAPIService();
	private HelperOperation ho = HelperOperation.getHelperOperation();

	InputMethodManager imm;

	/**
	 * onCreate adds only one action item, so position 0 is report abuse. It sends the report id,
	 * abuse type "1" and an empty user id, in the order CommentAbuseTask reads its arguments.
	 */
	private QuickAction.OnActionItemClickListener quick_Clicked = new QuickAction.OnActionItemClickListener() {
		public void onItemClick(QuickAction source, int pos, int actionId) {

			if (pos == 0) {

				if (!conDec.isConnectingToInternet()) {
					showMessageAlert(
							"",
							getResources().getString(R.string.no_connection),
							true);
				} else {

					new CommentAbuseTask().execute(reportId, "1", "");

				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

		commentAct = this;

		setContentView(R.layout.comments);

		conDec = ConnectionDetector.getInstance(getApplicationContext());

		pref = getSharedPreferences("CityCop", MODE_PRIVATE);

		ivThumb = (ImageView) findViewById(R.id.ivThumb);
		shadowView = findViewById(R.id.shadowView);

		ivfavourite = (ImageView) findViewById(R.id.favouriteIcon);
		reportTypeName = (TextView) findViewById(R.id.actName);
		actTime = (TextView) findViewById(R.id.actTime);
		reportUserName = (TextView) findViewById(R.id.actUserName);
		actDist = (TextView) findViewById(R.id.actDist);
		reportDesc = (TextView) findViewById(R.id.actDesc);
		listView = (ListView) findViewById(R.id.lView);

		etComment = (EditText) findViewById(R.id.etComment);
		ivUserAvatarImage = (ImageView) findViewById(R.id.userAvtrImage);
		tvLikeName = (TextView) findViewById(R.id.tvLikeName);

		imgValidate = (ImageView) findViewById(R.id.validateIcon);

		ibArrow = (ImageView) findViewById(R.id.arrowImg);
		ibArrow.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The header arrow tags itself with 1, while row arrows tag their own position.
				v.setTag(R.string.pos, 1);
				// A popup that is still showing is dismissed before it is shown again at the
				// tapped view.
				if (!quick.isDismissed)
					quick.dismiss();
				quick.show(v);
				shadowView.setVisibility(View.VISIBLE);
			}
		});

		// The shared helper gets this activity's prefs and parent before listComments below and
		// addComment in sendCommentClick use it.
		reportsAPICalls = ReportsAPICalls.getReportsAPICalls();
		reportsAPICalls.setPref(pref);
		reportsAPICalls.setParentActivity(commentAct);

		commentList = new ArrayList<HashMap<String, String>>();
		reportLikeList = new ArrayList<HashMap<String, String>>();

		ActionItem nextItem = new ActionItem(1, getResources().getString(
				R.string.report_abuse), null);

		quick = new QuickAction(this, LinearLayout.HORIZONTAL);
		quick.addActionItem(nextItem);

		quick.setOnActionItemClickListener(quick_Clicked);

		// getting intent data
		if (getIntent().hasExtra("pos")) {
			// _pos indexes Home.reportList in onFavClick and is passed along with new comments; it
			// stays 0 when the extra is absent.
			_pos = getIntent().getIntExtra("pos", 0);
		}

		reportId = getIntent().getStringExtra("reportId");

		reportDesc.setText(getIntent().getStringExtra("descr"));
		reportTypeName.setText(getIntent().getStringExtra("reportName"));
		// Falls back to resource 0 when imageThumb is absent.
		ivThumb.setImageResource(getIntent().getIntExtra("imageThumb", 0));

		// The launching intent must carry account_validated, is_anonymous, is_fav and avatar_id as
		// strings, because equals and parseInt are called on them directly; avatar_id must parse
		// as an int resource id.
		if (getIntent().getStringExtra("account_validated").equals("0")) {
			imgValidate.setVisibility(View.GONE);
		} else {
			imgValidate.setVisibility(View.VISIBLE);
		}

		// An anonymous report shows the anonymous label and hides the validated badge, even when
		// the account is validated.
		if (getIntent().getStringExtra("is_anonymous").equals("0")) {
			reportUserName.setText(getIntent().getStringExtra("name"));
		} else {
			reportUserName.setText(getResources().getString(R.string.anonymous));
			imgValidate.setVisibility(View.GONE);
		}

		actTime.setText(" " + getIntent().getStringExtra("time"));
		actDist.setText(" " + getIntent().getStringExtra("distance"));

		if (getIntent().hasExtra("is_fav"))
			;
		favValue = getIntent().getStringExtra("is_fav");

		// "0" shows the plain like icon; any other value shows the highlighted one.
		if (favValue.equals("0")) {
			ivfavourite.setImageResource(R.drawable.post_like_icon);
		} else {
			ivfavourite.setImageResource(R.drawable.post_like_icon_h);
		}

		ivUserAvatarImage.setImageResource(Integer.parseInt(getIntent()
				.getStringExtra("avatar_id")));
		adapter = new CommentAdapter(commentList);
		listView.setAdapter(adapter);

		// When offline, the alert is shown and the comment list stays empty; the fetch is not
		// retried here.
		if (!conDec.isConnectingToInternet()) {
			showMessageAlert("",
					getResources().getString(R.string.no_connection), true);
		} else {
			reportsAPICalls.listComments(reportId);

		}

		// Grows to 1.3 times its size around the view's centre over 150 ms; it is attached to the
		// thanks count when a comment is thanked.
		animGrow = new ScaleAnimation(1, 1.3f, 1, 1.3f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animGrow.setDuration(150);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with deactivateApp in onPause so app events cover only the time this screen is in
		// the foreground.
		AppEventsLogger.activateApp(this);

	}

	private String favValue;

	@Override
	public void onStart() {
		super.onStart();
		// Hides the keyboard each time the screen becomes visible, even if etComment had focus.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
	}

	public void dropdownClick(View v) {


		// Passes on the recent_activity and profile flags this screen was opened with, each false
		// when absent.
		Intent intent = new Intent(Comments.this, Dropdown.class)
				.putExtra("activity", "comment")
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("recent_activity",
				getIntent().getBooleanExtra("recent_activity", false));
		intent.putExtra("profile", getIntent().getBooleanExtra("profile", false));
		startActivity(intent);

	}

	int _pos;
	private Animation animGrow;

	public void onFavClick(View v) {

		// Without a stored token, the user is sent to Tour and no request is made.
		if (pref.getString("token", "").equals("")) {

			startActivity(new Intent(this, Tour.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else {

			if (!conDec.isConnectingToInternet()) {

				showMessageAlert("",
						getResources().getString(R.string.no_connection), true);
			} else {

				// The helper is given this activity again before reportFav, which receives the
				// report map at _pos from Home.reportList.
				ReportsAPICalls reportsAPICalls = ReportsAPICalls
						.getReportsAPICalls();
				reportsAPICalls.setPref(pref);
				reportsAPICalls.setParentActivity(this);

				reportsAPICalls.reportFav(Home.reportList.get(_pos));

				// The pop plays right after the request is handed off, without waiting for its
				// outcome.
				setAnimGrow(v);
			}
		}
	}

	public void setAnimGrow(final View v) {
		// Scales from 1 to 1.5 times around the view's centre over 200 ms; the listener's
		// callbacks do nothing.
		ScaleAnimation animation = new ScaleAnimation(1, 1.5f, 1, 1.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

		animation.setDuration(200);

		animation.setAnimationListener(new AnimationListener() {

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
		v.startAnimation(animation);
	}

	public void showMessageAlert(String title, String message,
			boolean cancelable) {

		// Built on this activity's context. The single OK button cancels the dialog, and
		// cancelable decides whether back can also close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(Comments.this);

		builder.setCancelable(cancelable);

		builder.setTitle(title);

		builder.setMessage(message);

		builder.setPositiveButton(getResources().getString(R.string.okay),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}

				});

		builder.show();
	}

	public void onBackPressed() {
		finishActivity();
	}

	/**
	 * The transition is set after finish so that it applies to this exit. While
	 * ReportDetail.reportDetailOpen is true, only the exit slide plays; otherwise the previous
	 * screen also slides in from the left.
	 */
	private void finishActivity() {
		finish();
		if (ReportDetail.reportDetailOpen) {
			overridePendingTransition(0, R.anim.slide_right_out);
		} else {
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		}
	}

	public void backClick(View v) {
		onBackPressed();
	}

	/**
	 * Shows who thanked the report, from reportLikeList as ReportsAPICalls filled it.
	 */
	public void showReportLikes() {
		// For example, entries {name "Ana", lname "Ruiz"} and {name "Li", lname ""} give "Ana
		// Ruiz, Li": trim drops the trailing space, and a comma goes only between names.
		String names = "";
		for (HashMap<String, String> like : reportLikeList) {
			names += (names.length() > 0 ? ", " : "") + (like.get("name") + " " + like.get("lname")).trim();
		}
		tvLikeName.setText(names);
	}

	/**
	 * Renders commentList rows. Each row's two thanks controls start CommentLikes, and its arrow
	 * opens the shared abuse popup.
	 */
	public class CommentAdapter extends BaseAdapter {

		ArrayList<HashMap<String, String>> list;
		LayoutInflater inflater;

		public CommentAdapter(ArrayList<HashMap<String, String>> arrylist) {
			list = arrylist;
			inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// The count comes straight from the shared list, so it reflects whatever has been
			// added to commentList.
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View row, ViewGroup parent) {

			// A new row is inflated on every call, so the listeners bound below capture this
			// call's position.
			row = inflater.inflate(R.layout.comments_lay, parent, false);

			TextView userName = (TextView) row.findViewById(R.id.actUserName);
			TextView userText = (TextView) row.findViewById(R.id.userText);
			TextView tvTime = (TextView) row.findViewById(R.id.tvTime);
			TextView tvthanks = (TextView) row.findViewById(R.id.tvthanks);
			TextView tvthanksCount = (TextView) row
					.findViewById(R.id.tvthanksCount);
			ImageView ivThumb = (ImageView) row.findViewById(R.id.ivThumb);

			ImageView arrowImg = (ImageView) row.findViewById(R.id.arrowImg);

			userText.setText(list.get(position).get("comment"));
			userName.setText(list.get(position).get("username"));
			tvthanksCount.setText(list.get(position).get("likes"));
			// Any ulikes other than "0" means this user has already thanked the comment: the icon
			// is highlighted, and both thanks taps return early.
			if (!list.get(position).get("ulikes").equals("0")) {
				tvthanksCount.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.like_icon_h, 0, 0, 0);
			}
			tvTime.setText(list.get(position).get("time"));

			// Maps avatar_id "1"–"4" and "6" to fixed small avatars; any other value, "5"
			// included, falls to avatar2_s.
			if (list.get(position).get("avatar_id").equals("6")) {
				ivThumb.setImageResource(R.drawable.avatar3_s);
			} else if (list.get(position).get("avatar_id").equals("1")) {
				ivThumb.setImageResource(R.drawable.avatar6_s);
			} else if (list.get(position).get("avatar_id").equals("2")) {
				ivThumb.setImageResource(R.drawable.avatar5_s);
			} else if (list.get(position).get("avatar_id").equals("3")) {
				ivThumb.setImageResource(R.drawable.avatar4_s);
			} else if (list.get(position).get("avatar_id").equals("4")) {
				ivThumb.setImageResource(R.drawable.avatar1_s);
			} else {
				ivThumb.setImageResource(R.drawable.avatar2_s);
			}

			tvthanks.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (!list.get(position).get("ulikes").equals("0")) {
						return;
					}

					if (!conDec.isConnectingToInternet()) {
						showMessageAlert(
								"",
								getResources().getString(
										R.string.no_connection), true);
					} else {
						// Position is passed so the task updates this row; commentNid is sent as
						// comment_id.
						new CommentLikes(position).execute(list.get(position)
								.get("commentNid"));
					}

				}
			});

			arrowImg.setTag(R.string.pos, position);
			arrowImg.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Records which row's arrow was tapped before the popup is shown at that
					// arrow.
					clickPos = position;

					if (!quick.isDismissed)
						quick.dismiss();
					quick.show(v);
					shadowView.setVisibility(View.VISIBLE);
				}
			});
			tvthanksCount.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (!list.get(position).get("ulikes").equals("0")) {
						return;
					}
					if (!conDec.isConnectingToInternet()) {
						showMessageAlert(
								"",
								getResources().getString(
										R.string.no_connection), true);
					} else {
						// Same request as the thanks label, but this path also attaches the grow
						// animation to the count view.
						new CommentLikes(position).execute(list.get(position)
								.get("commentNid"));

						v.setAnimation(animGrow);

					}

				}
			});

			return row;
		}

		/**
		 * Posts a comment_likes request off the UI thread. On err-code "0", it raises that row's
		 * count and marks the row thanked; otherwise it shows the server's message. No progress
		 * dialog is shown.
		 */
		public class CommentLikes extends AsyncTask<String, String, String> {

			ProgressDialog dialog = null;
			String Result = null;

			String errcode = "";
			String messg = "";
			int position;

			public CommentLikes(int position) {
				this.position = position;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected String doInBackground(String... args) {

				try {

					HttpClient hClient = new DefaultHttpClient();
					HttpPost hPost = new HttpPost(Constants.URL);

					JSONObject jMain = new JSONObject();

					// The same envelope as the abuse request, except that tag is empty here and
					// "Comments" there.
					jMain.put("method", "comment_likes");
					jMain.put("login_token", pref.getString("token", ""));
					jMain.put("comment_id", args[0]);
					jMain.put("user_latitude", Home.lat);
					jMain.put("user_longitude", Home.lang);
					jMain.put("users_devices_uuid",
							pref.getString("device_android_id", ""));
					jMain.put("is_tracking", "1");
					jMain.put("tag", "");
					jMain.put("user_dateTime", Constants.getCurrentDatetime());
					jMain.put("session_id", pref.getString("session_id", ""));
					jMain.put("version", Constants.getVersion());
					jMain.put("build_android", Constants.getBuild());

					hPost.setEntity(new StringEntity(jMain.toString()));

					HttpResponse hResp = hClient.execute(hPost);
					// If any step throws, errcode keeps its initial value, which is not "0", so
					// onPostExecute takes the failure branch.
					if (hResp != null) {
						Result = EntityUtils.toString(hResp.getEntity());
						Result = Result.replace("ï»¿{", "{");
						JSONObject jobj = new JSONObject(Result);
						messg = jobj.getString("message");

						errcode = jobj.getString("err-code");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				try {

					if (errcode.equals("0")) {

						// For example, likes "4" becomes "5". A non-numeric count throws and is
						// caught, so the row is left unchanged.
						int i = Integer.parseInt(list.get(position).get(
								"likes")) + 1;

						list.get(position).put("likes", i + "");
						// Thanked by this user now, as the taps' own check reads it.
						list.get(position).put("ulikes", "1");

						// Redraws the rows so the new count and highlighted icon show, and further
						// taps on this row return early.
						notifyDataSetChanged();

					} else {

						// messg holds the reply's "message" field, or its initial value if no
						// reply was parsed.
						showMessageAlert("", messg, true);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Posts a report_abuse request behind a blocking progress dialog, then shows a success or
	 * generic error alert depending on err-code.
	 */
	public class CommentAbuseTask extends AsyncTask<String, String, String> {

		ProgressDialog dialog = null;
		String Result = null;
		String errcode = "";
		String messg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Neither back nor outside taps close this dialog; only onPostExecute dismisses it.
			dialog = new ProgressDialog(Comments.this);
			dialog.setMessage(getResources().getString(R.string.loading));
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... arg) {

			try {

				HttpClient hClient = new DefaultHttpClient();
				HttpPost hPost = new HttpPost(Constants.URL);

				JSONObject jMain = new JSONObject();

				jMain.put("method", "report_abuse");
				jMain.put("login_token", pref.getString("token", ""));
				// Arguments must come in the order report id, abuse type, reported user id, as
				// quick_Clicked passes them.
				jMain.put("report_id", arg[0]);
				jMain.put("abuse_type", arg[1]);
				jMain.put("report_user_id", arg[2]);
				jMain.put("user_latitude", Home.lat);
				jMain.put("user_longitude", Home.lang);
				jMain.put("users_devices_uuid",
						pref.getString("device_android_id", ""));
				jMain.put("is_tracking", "1");
				jMain.put("tag", "Comments");
				jMain.put("user_dateTime", Constants.getCurrentDatetime());
				jMain.put("session_id", pref.getString("session_id", ""));
				jMain.put("version", Constants.getVersion());
				jMain.put("build_android", Constants.getBuild());

				hPost.setEntity(new StringEntity(jMain.toString()));

				HttpResponse hResp = hClient.execute(hPost);

				if (hResp != null) {
					Result = EntityUtils.toString(hResp.getEntity());

					Result = Result.replace("ï»¿{", "{");

					JSONObject jobj = new JSONObject(Result);

					errcode = jobj.getString("err-code");

				}
				// Releases the client's connections once the reply has been read.
				hClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			try {
				// Any code other than "0", including the case where no reply was parsed, shows the
				// generic error.
				if (errcode.equals("0")) {
					showMessageAlert(
							"",
							getResources().getString(
									R.string.home_map_abuse_success), true);

				} else {
					showMessageAlert("",
							getResources().getString(R.string.error_generico), true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Blank input after trimming is ignored. Otherwise the keyboard is hidden, and the trimmed
	 * text, for example "  hi  " sent as "hi", goes to addComment with reportId and _pos.
	 */
	public void sendCommentClick(View v) {

		if (!conDec.isConnectingToInternet()) {

			showMessageAlert("",
					getResources().getString(R.string.no_connection), true);
		} else {

			if (etComment.getText().toString().trim().length() == 0) {

			} else {
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);

				reportsAPICalls.addComment(reportId, etComment.getText()
						.toString().trim(), _pos);
				// The field is cleared right after the hand-off, before any reply arrives.
				etComment.setText("");

			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the app-events session started in onResume.
		AppEventsLogger.deactivateApp(this);
	}

}
