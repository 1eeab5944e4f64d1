/*
 * Screen for the user's notification settings. onCreate starts getUserNotifications, which loads
 * the server's values into six 0/1 toggle fields, their on/off drawables, the zone spinner and the
 * silent-hours boxes. onToggleClicks flips those fields locally. saveClick checks the silent hours
 * and then runs setUserNotifications, which posts every field and closes the screen when the
 * server returns err-code "0". The toggle fields are shared between the click handlers and both
 * tasks. The vibrate flag is also mirrored into the "CityCop" shared preferences.
 */
package com.zalrerex.citycop.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.common_classes.Activity;
import com.zalrerex.citycop.common_classes.Alert_Dialog_Manager;
import com.zalrerex.citycop.common_classes.Constants;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;

import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Notifications extends Activity implements View.OnClickListener {
	/**
	 * Trimmed silent start and end times, copied in saveClick before the save task starts, because
	 * the background thread reads these fields and not the text views.
	 */
	String getBox1, getBox2;
	Spinner spin;
	HelperOperation ho;
	/**
	 * Each toggle field holds 0 for off and 1 for on; its drawable is kept in step with it on
	 * every change.
	 */
	int toggle_one_value = 0;
	int toggle_three_value = 0;
	int toggle_four_value = 0;
	int toggle_five_value = 0;
	int toggle_six_value = 0;
	int toggle_seven_value = 0;

	ImageButton toggle_one, toggle_three, toggle_four, toggle_five,
			toggle_six, toggle_seven;
	TextView box1, box2;
	/**
	 * Spinner labels; label i stands for the server stats_for_zones codes 0, 1, 2, 3 and 7 in that
	 * order.
	 */
	String[] array;

	public static Activity notification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications);
		notification = this;

		Init();
		spin = (Spinner) findViewById(R.id.spin_sta);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(
						this, 
						R.array.noti_spin,
						R.layout.spinner_style);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);
		// Read from the same resource the adapter uses, so spinner labels can be mapped back to
		// codes when saving.
		array = getResources().getStringArray(R.array.noti_spin);
		new getUserNotifications().execute();
		Home.act_chat = this;
		ho = new HelperOperation();
		ho.setUpActionBar(this,1);

	}

	void Init() {
		toggle_one = (ImageButton) findViewById(R.id.toggle_one);
		toggle_three = (ImageButton) findViewById(R.id.toggle_three);
		toggle_four = (ImageButton) findViewById(R.id.toggle_four);
		toggle_five = (ImageButton) findViewById(R.id.toggle_five);
		toggle_six = (ImageButton) findViewById(R.id.toggle_six);
		toggle_seven = (ImageButton) findViewById(R.id.toggle_seven);
		box1 = (TextView) findViewById(R.id.box_1);
		box2 = (TextView) findViewById(R.id.box_2);

	}

	/**
	 * The clicked view's tag picks the action: "1" and "3"–"7" flip a toggle, while "8" and "9"
	 * open the start or end time picker. No tag "2" is handled.
	 */
	public void onToggleClicks(View view) {
		String tags = view.getTag().toString();

		switch (tags) {
		case "1":
			if (toggle_one_value == 0) {
				toggle_one.setBackgroundResource(R.drawable.on_btn);
				toggle_one_value = 1;

			} else {
				toggle_one.setBackgroundResource(R.drawable.off_btn);
				toggle_one_value = 0;

			}
			break;

		case "3":
			if (toggle_three_value == 0) {
				toggle_three.setBackgroundResource(R.drawable.on_btn);
				toggle_three_value = 1;

			} else {
				toggle_three.setBackgroundResource(R.drawable.off_btn);
				toggle_three_value = 0;

			}
			break;
		case "4":
			if (toggle_four_value == 0) {
				toggle_four.setBackgroundResource(R.drawable.on_btn);
				toggle_four_value = 1;

			} else {
				toggle_four.setBackgroundResource(R.drawable.off_btn);
				toggle_four_value = 0;

			}
			break;
		case "5":
			if (toggle_five_value == 0) {
				toggle_five.setBackgroundResource(R.drawable.on_btn);
				toggle_five_value = 1;

			} else {
				toggle_five.setBackgroundResource(R.drawable.off_btn);
				toggle_five_value = 0;

			}
			break;
		case "6":
			if (toggle_six_value == 0) {
				toggle_six.setBackgroundResource(R.drawable.on_btn);
				toggle_six_value = 1;
			} else {
				toggle_six.setBackgroundResource(R.drawable.off_btn);
				toggle_six_value = 0;

			}
			// Vibrate is written to preferences right away on each flip, not only on save.
			SharedPreferences preferences = getSharedPreferences("CityCop", MODE_PRIVATE);
			preferences.edit().putInt("vibrate", toggle_six_value).apply();
			break;
		case "7":
			if (toggle_seven_value == 0) {
				toggle_seven.setBackgroundResource(R.drawable.on_btn);
				toggle_seven_value = 1;

			} else {
				toggle_seven.setBackgroundResource(R.drawable.off_btn);
				toggle_seven_value = 0;
				// Turning silence off clears both times, so saveClick's empty check passes and
				// empty strings are sent.
				box1.setText("");
				box2.setText("");

			}
			break;
		case "8":
			// Times can only be picked while silence is on.
			if (toggle_seven_value == 1)
				TimePicker(tags);
			break;
		case "9":
			if (toggle_seven_value == 1) {
				TimePicker(tags);
			}
			 break;

		default:
		}
	}

	/**
	 * Opens a 24-hour dialog preset to the current time; tag "8" writes the start box and any
	 * other tag writes the end box. Minutes are not zero-padded, so 9:05 is written as "9:5".
	 */
	void TimePicker(final String tags) {
		Calendar now = Calendar.getInstance();
	    int hour = now.get(Calendar.HOUR_OF_DAY);
	    int minute = now.get(Calendar.MINUTE);
	    TimePickerDialog tpd = new TimePickerDialog(this , new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if(tags.equals("8"))
					box1.setText(hourOfDay+":"+minute);
				else box2.setText(hourOfDay+":"+minute);
			}
		}, hour, minute, true);
	    tpd.setTitle("Select Time");
	    tpd.show();

	}

	public void cancelClick(View view) {
		finish();
	}

	public void saveClick(View view) {

		// Saving is refused with an alert only when silence is on and either time box is empty.
		if (toggle_seven_value == 1 && (box1.getText().toString().isEmpty() || box2.getText().toString().isEmpty())
				) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle("");
			builder.setMessage(getResources().getString(R.string.not_entre_empty));
			builder.setPositiveButton(getResources().getString(R.string.okay),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.show();
		} else {
			getBox1 = box1.getText().toString().trim();
			getBox2 = box2.getText().toString().trim();
			new setUserNotifications().execute();
		}

	}

	/**
	 * Loads the current settings. Its result and fields are read in onPostExecute on the UI
	 * thread.
	 */
	public class getUserNotifications extends AsyncTask<String, String, String> {
		String loginToken;
		ProgressDialog dialog = null;
		String Result = null;
		String errcode = "";
		String messg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			dialog = new ProgressDialog(Notifications.this);
			dialog.setMessage(getResources().getString(R.string.login_msg));
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				HttpClient client = new DefaultHttpClient();
				SharedPreferences preferences = getSharedPreferences("CityCop",
						MODE_PRIVATE);

				HttpPost post = new HttpPost(Constants.URL);
				JSONObject jData = new JSONObject();
				jData.put("method", "notification_users");
				jData.put("login_token", preferences.getString("token", ""));
				jData.put("user_latitude", Home.lat);
				jData.put("user_longitude", Home.lang);
				jData.put("users_devices_uuid",
						preferences.getString("device_android_id", ""));
				jData.put("is_tracking", "1");
				jData.put("tag", "Map");
				jData.put("user_dateTime", Constants.getCurrentDatetime());
				jData.put("session_id", preferences.getString("session_id", ""));
				jData.put("version", Constants.getVersion());
				jData.put("build_android", Constants.getBuild());

				StringEntity send = new StringEntity(jData.toString());
				post.setEntity(send);
				HttpResponse response = client.execute(post);
				if (response != null) {

					// Drops the three-character prefix in front of a leading "{" so that the body
					// parses as JSON.
					Result = EntityUtils.toString(response.getEntity()).replace(
							"\u00ef\u00bb\u00bf{", "{");
					System.out.println("Data :  " + Result);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Stays null on any network failure; onPostExecute then fails to parse it and shows
			// the error alert.
			return Result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			try {
				// Any parse error is caught below and printed, and the screen then closes.
				JSONObject mainObject = new JSONObject(Result);
				errcode = mainObject.getString("err-code");
				if (errcode.equals("0")) {
					JSONObject messg = mainObject.getJSONObject("message");
					String alert_for_zones = messg.getString("alert_for_zones");
					String alerts_from_thanks = messg
							.getString("alerts_from_thanks");
					String alerts_from_comments_myreports = messg
							.getString("alerts_from_comments_myreports");
					String alerts_from_comments_mycomments = messg
							.getString("alerts_from_comments_mycomments");
					String vibrate = messg.getString("vibrate");
					String silent_start = messg.getString("silent_start");
					String silent_end = messg.getString("silent_end");
					String in_silence = messg.getString("in_silence");
					String stats_for_zones = messg.getString("stats_for_zones");

					// Non-numeric values make parseInt throw, which lands in the catch and then
					// the error alert.
					toggle_one_value = Integer.parseInt(alert_for_zones);
					toggle_three_value = Integer.parseInt(alerts_from_thanks);
					toggle_four_value = Integer
							.parseInt(alerts_from_comments_myreports);
					toggle_five_value = Integer
							.parseInt(alerts_from_comments_mycomments);
					toggle_six_value = Integer.parseInt(vibrate);

					// Codes map to spinner positions, with "7" going to position 4; any other code
					// leaves the current selection unchanged.
					if (stats_for_zones.equalsIgnoreCase("0"))
						spin.setSelection(0);
					else if (stats_for_zones.equalsIgnoreCase("1"))
						spin.setSelection(1);
					else if (stats_for_zones.equalsIgnoreCase("2"))
						spin.setSelection(2);
					else if (stats_for_zones.equalsIgnoreCase("3"))
						spin.setSelection(3);
					else if (stats_for_zones.equalsIgnoreCase("7"))
						spin.setSelection(4);

					// Only the first two colon-separated parts are kept, so "22:30:00" shows as
					// "22:30". A value without a colon throws and ends in the error alert.
					if (!silent_start.equals("") && !silent_end.equals("")) {
						String[] startingSlot = silent_start.split("\\:");
						String[] endingSlot = silent_end.split("\\:");

						box1.setText(startingSlot[0] + ":" + startingSlot[1]);
						box2.setText(endingSlot[0] + ":" + endingSlot[1]);
						toggle_seven_value = 1;
					} else {
						toggle_seven_value = 0;
					}
					// in_silence overrides the value set just above, so it alone decides the
					// silence toggle; when it is 0 the times just shown are cleared.
					toggle_seven_value = Integer.parseInt(in_silence);
					if (toggle_seven_value == 0) {
						box1.setText("");
						box2.setText("");
					}

					if (toggle_one_value == 0)
						toggle_one.setBackgroundResource(R.drawable.off_btn);
					else
						toggle_one.setBackgroundResource(R.drawable.on_btn);

					if (toggle_three_value == 0)
						toggle_three.setBackgroundResource(R.drawable.off_btn);
					else
						toggle_three.setBackgroundResource(R.drawable.on_btn);

					if (toggle_four_value == 0)
						toggle_four.setBackgroundResource(R.drawable.off_btn);
					else
						toggle_four.setBackgroundResource(R.drawable.on_btn);

					if (toggle_five_value == 0)
						toggle_five.setBackgroundResource(R.drawable.off_btn);
					else
						toggle_five.setBackgroundResource(R.drawable.on_btn);

					if (toggle_six_value == 0)
						toggle_six.setBackgroundResource(R.drawable.off_btn);
					else
						toggle_six.setBackgroundResource(R.drawable.on_btn);

					if (toggle_seven_value == 0)
						toggle_seven.setBackgroundResource(R.drawable.off_btn);
					else
						toggle_seven.setBackgroundResource(R.drawable.on_btn);
					SharedPreferences preferences = getSharedPreferences(
							"CityCop", MODE_PRIVATE);
					preferences.edit()
							.putInt("vibrate", toggle_six_value).apply();
					// Returning here skips the error alert; a non-"0" err-code or any exception
					// falls through to it.
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Unread settings would show as all off and a save would send them, so the screen
			// closes once the message is read.
			new Alert_Dialog_Manager(Notifications.this).showMessageAlert("",
					getResources().getString(R.string.error_generico), false, true);
		}
	}

	/**
	 * Saves every setting and closes the screen when the server replies with err-code "0".
	 */
	public class setUserNotifications extends AsyncTask<String, String, String> {
		String loginToken;
		ProgressDialog dialog = null;
		String Result = null;
		String errcode = "";
		String messg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Notifications.this);
			dialog.setMessage(getResources().getString(R.string.noti_saving));
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(Constants.URL);

				// Maps the selected label back to its server code through array; a label that
				// matches none leaves the code at 1.
				String selected_item = spin.getSelectedItem().toString();
				int set_for_zones = 1;
				if (selected_item.equalsIgnoreCase(array[0]))
					set_for_zones = 0;
				else if (selected_item.equalsIgnoreCase(array[1]))
					set_for_zones = 1;
				else if (selected_item.equalsIgnoreCase(array[2]))
					set_for_zones = 2;
				else if (selected_item.equalsIgnoreCase(array[3]))
					set_for_zones = 3;
				else if (selected_item.equalsIgnoreCase(array[4]))
					set_for_zones = 7;

				SharedPreferences preferences = getSharedPreferences("CityCop",
						MODE_PRIVATE);
				JSONObject jData = new JSONObject();
				jData.put("method", "edit_notification");
				jData.put("login_token", preferences.getString("token", ""));
				jData.put("alert_for_zones", toggle_one_value);
				jData.put("alerts_from_thanks", toggle_three_value);
				jData.put("alerts_from_comments_myreports", toggle_four_value);
				jData.put("alerts_from_comments_mycomments", toggle_five_value);
				// These are the values copied in saveClick, which are empty strings when silence
				// is off.
				jData.put("silent_start", getBox1);
				jData.put("silent_end", getBox2);
				jData.put("vibrate", toggle_six_value);
				jData.put("in_silence", toggle_seven_value);
				jData.put("stats_for_zones", set_for_zones);
				jData.put("user_latitude", Home.lat);
				jData.put("user_longitude", Home.lang);
				jData.put("users_devices_uuid",
						preferences.getString("device_android_id", ""));
				jData.put("is_tracking", "1");
				jData.put("tag", "Map");
				jData.put("user_dateTime", Constants.getCurrentDatetime());
				jData.put("session_id", preferences.getString("session_id", ""));
				jData.put("version", Constants.getVersion());
				jData.put("build_android", Constants.getBuild());
				StringEntity send = new StringEntity(jData.toString());
				post.setEntity(send);
				HttpResponse response = client.execute(post);
				if (response != null) {

					Result = EntityUtils.toString(response.getEntity()).replace(
							"\u00ef\u00bb\u00bf{", "{");
					System.out.println("Data :  " + Result);

					// A parse failure here leaves errcode at "", so onPostExecute keeps the screen
					// open without showing any message.
					JSONObject object = new JSONObject(Result);
					errcode = object.getString("err-code");

					if (errcode.equals("0")) {
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return Result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			try {
				// errcode was set on the background thread; only "0" closes the screen.
				if (errcode.equals("0")) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passes action-bar clicks to the helper along with the shared preferences and the
	 * "notification" tag.
	 */
	public void clickActionBar(View view) {
		ho.clickActionBar(getSharedPreferences("CityCop", MODE_PRIVATE),this,view.getId(),"notification");		
	}

	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.tvCancel)
			finish();
		
	}
}
