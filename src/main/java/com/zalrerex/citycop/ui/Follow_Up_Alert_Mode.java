/*
 * The alert-mode step of the follow-up flow: onCreate shows its layout and applies the saved
 * language. Its buttons close the screen or open Follow_Up_Alert_Mode_Set or Dropdown.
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

public class Follow_Up_Alert_Mode extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_up_alert_mode);
		CheckLanguageMethod();
	}
	public void cancelClick(View v)
	{
		finish();
	}
	public void alertModeSetClick(View v) {
		Intent i = new Intent(Follow_Up_Alert_Mode.this, Follow_Up_Alert_Mode_Set.class);
		startActivity(i);
	}
	public void dropdownClick(View v) {
		Intent i = new Intent(Follow_Up_Alert_Mode.this, Dropdown.class);
		startActivity(i);
	}
	/**
	 * Same language mapping as in Follow_Up: the "language_check" value 1 gives "es", 2 or absent
	 * gives "en", and 3 gives "pt". The locale becomes the JVM default and is applied to the base
	 * context's resource configuration.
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
