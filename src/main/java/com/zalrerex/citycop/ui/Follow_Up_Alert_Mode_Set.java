/*
 * The last step of the follow-up flow: onCreate shows the alert-mode-set layout and applies the
 * saved language. Its handlers only close the screen or open Dropdown.
 */
package com.zalrerex.citycop.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.zalrerex.citycop.R;

import java.util.Locale;

public class Follow_Up_Alert_Mode_Set extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_up_alert_mode_set);
		CheckLanguageMethod();
	}
	
	public void backClick(View v) {
		finish();
	}
	
	public void dropdownClick(View v) {
		Intent i = new Intent(Follow_Up_Alert_Mode_Set.this, Dropdown.class);
		startActivity(i);
	}
	
	/**
	 * Reads "language_check" with a fallback of 2 (English), maps 1, 2 and 3 to es, en and pt, and
	 * applies the result as both the JVM default locale and the base context's resource locale.
	 */
	public void CheckLanguageMethod() {
		
		SharedPreferences pref = getSharedPreferences("CityCop", MODE_PRIVATE);
		Locale myLocale = null;
		int language = pref.getInt("language_check", 2);
		if(language==1)
		{
			String languageToLoad  = "es";
			myLocale = new Locale(languageToLoad);
		}
		else if(language==2)
		{
			String languageToLoad  = "en";
			myLocale = new Locale(languageToLoad);
		}
		else if(language==3)
		{
			String languageToLoad  = "pt";
			myLocale = new Locale(languageToLoad);
		}
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, null);
		
	}

}
