/*
 * A static follow-up screen: onCreate shows its layout and applies the saved interface language.
 * The click handlers either close the screen or open the alert-mode or Dropdown screens.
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

public class Follow_Up extends Activity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_up);
		CheckLanguageMethod();
	}
	public void alertModeClick(View v) {
		Intent i = new Intent(Follow_Up.this, Follow_Up_Alert_Mode.class);
		startActivity(i);
	}
	public void cancelClick(View v) {
		finish();
	}
	public void dropdownClick(View v) {
		Intent i = new Intent(Follow_Up.this, Dropdown.class);
		startActivity(i);
	}
	/**
	 * Maps the "language_check" preference to a locale: 1 gives Spanish, 2 or a missing key gives
	 * English, and 3 gives Portuguese. It sets that locale as the JVM default and pushes a fresh
	 * Configuration into the base context's resources, so later resource lookups use it.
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
