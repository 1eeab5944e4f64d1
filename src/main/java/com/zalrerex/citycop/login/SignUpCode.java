/*
 * Collects a four-digit sign-up verification code in four one-character fields and sends it to the
 * server. Text watchers move focus from each field to the next as soon as it holds one character,
 * and hide the keyboard after the fourth. submitClick joins the digits and calls verifySignUpCode
 * on the UserAPICalls object set up in onCreate, while sendAgain clears the fields and asks for a
 * new code. Skip logs the choice to analytics and opens Home in a fresh task.
 */
package com.zalrerex.citycop.login;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.UserAPICalls;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.home.Home;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.intercom.android.sdk.Intercom;

public class SignUpCode extends Activity

{

	ConnectionDetector conDec;
	EditText edCode1, edCode2, edCode3, edCode4;
	SharedPreferences pref;
	/**
	 * Holds the last joined code submitted; it stays null until submitClick passes its checks.
	 */
	String code = null;
	UserAPICalls userAPICalls;
	@Override

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.sign_up_code);
		setUpActionBar();

		conDec=ConnectionDetector.getInstance(getApplicationContext());


		pref = getSharedPreferences("CityCop",
				Context.MODE_PRIVATE);

		Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);

		edCode1 = (EditText)findViewById(R.id.edCode1);
		// Only the keyboard type is set and the field's key listener stays as it is, so this asks
		// for a number pad rather than filtering input.
		edCode1.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		edCode2 = (EditText)findViewById(R.id.edCode2);
		edCode2.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		edCode3 = (EditText)findViewById(R.id.edCode3);
		edCode3.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		edCode4 = (EditText)findViewById(R.id.edCode4);
		edCode4.setRawInputType(InputType.TYPE_CLASS_NUMBER);

		edCode1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reacts only when the field reaches exactly one character: typing "5" moves focus
				// to edCode2, while deleting back to empty leaves focus where it is.
				if (edCode1.getText().length() == 1 ) {
					edCode2.requestFocus();

				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

		});

		edCode2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (edCode2.getText().length() == 1 ) {
					edCode3.requestFocus();

				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

		});

		edCode3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (edCode3.getText().length() == 1 ) {
					edCode4.requestFocus();

				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

		});

		edCode4.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (edCode4.getText().length() == 1 ) {
					// The last field is full, so the keyboard is closed through this field's
					// window token instead of focus moving on.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edCode4.getWindowToken(),0);

				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

		});

		TextView tvSkip = (TextView)findViewById(R.id.tvSkip);
		TextView tvLogin = (TextView)findViewById(R.id.tvLogin);
		Typeface btnFont = Typeface.createFromAsset(getAssets(), "fonts/mueso_bold.otf");
		tvSkip.setTypeface(btnFont);
		tvLogin.setTypeface(btnFont);


		// Must be set before sendAgain or submitClick, which both call into this object.
		userAPICalls=UserAPICalls.getUserAPICalls();
		userAPICalls.setPref(pref);
		userAPICalls.setParentActivity(this);

	}

	private void setUpActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = LayoutInflater.from(this);
		View customView;
		customView = inflater.inflate(R.layout.action_bar_no_back,null);
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);
	}


	/**
	 * Left empty, so a click routed here does nothing.
	 */
	public void backClick(View v) {
	}

	/**
	 * Clears all four fields before asking for a new code, so digits from the old code are not
	 * left in place; the cleared fields have length 0, so no watcher moves focus.
	 */
	public void sendAgain(View v) {

		edCode1.setText("");
		edCode2.setText("");
		edCode3.setText("");
		edCode4.setText("");
		userAPICalls.resendCodeVerification();



	}

	public void showMessageAlert(String title,String message, boolean cancel, final boolean finishActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(cancel);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				if (finishActivity) {
					SignUpCode.this.finish();
				}
			}
		});
		builder.show();
	}

	/**
	 * Checks run in order, empty field first, then connection. With "1", "2", "3" and "4" in the
	 * fields, the code sent is "1234". Because of trimming, a field holding only spaces counts as
	 * empty.
	 */
	public void submitClick(View v) {


		if(edCode1.getText().toString().trim().equals("")
				||edCode2.getText().toString().trim().equals("")
				||edCode3.getText().toString().trim().equals("")
				||edCode4.getText().toString().trim().equals(""))
		{

			showMessageAlert("", getResources().getString(R.string.empty_fields), true, false);
		}
		else
		{
			if(!conDec.isConnectingToInternet())
			{
				showMessageAlert("", getResources().getString(R.string.no_connection),true ,false );
			}
			else{
				code = edCode1.getText().toString().trim() + edCode2.getText().toString().trim()
						+ edCode3.getText().toString().trim() + edCode4.getText().toString().trim();
				userAPICalls.verifySignUpCode(code);

			}
		}


	}

	/**
	 * Logs the skip to Facebook, Mixpanel and Firebase, then starts Home as the root of a new
	 * task, clearing this screen and those below it.
	 */
	public void Skip(View v) {
		Intent i;
		AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
		logger.logEvent(getResources().getString(R.string.skipVerificationCode));

		MixpanelAPI mixpanel = MixpanelAPI.getInstance(getApplicationContext(), getResources().getString(R.string.mixpanel_token));
		mixpanel.track(getResources().getString(R.string.skipVerificationCode));

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
		firebaseAnalytics.logEvent(getResources().getString(R.string.skipVerificationCode), null);

		// The first skip finds "coachmark_class" unset (default false), stores true and adds
		// "previo_tutorial"; later skips open Home without that extra.
		if(!pref.getBoolean("coachmark_class", false)) {
			pref.edit().putBoolean("coachmark_class", true).apply();
			 i = new Intent(this, Home.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
					Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.putExtra("previo_tutorial",true);

		}else{
			 i = new Intent(this, Home.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
					Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);

		}
		startActivity(i);
		// finish() is called as well, so this activity does not remain behind.
		finish();



	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with deactivateApp in onPause for Facebook app-event tracking of foreground time.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

}
