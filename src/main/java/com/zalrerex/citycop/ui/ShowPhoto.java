/*
 * Shows a photo full-width: first the one picked in Report_Submit, then the one picked in
 * Report_Submit_Edit, else an image loaded by Glide from the "is_image" extra. Only the two picked
 * photos show the bottom bar, and removePhotoClick clears whichever of the two the check order
 * would show.
 */
package com.zalrerex.citycop.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zalrerex.citycop.R;

import java.util.Locale;

public class ShowPhoto extends Activity {
	ImageView ivPhoto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

		setContentView(R.layout.show_photo_lay);
		
		RelativeLayout btmLay = (RelativeLayout) findViewById(R.id.btmLay);
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		
		Display display = getWindowManager().getDefaultDisplay();
		ViewGroup.LayoutParams params = ivPhoto.getLayoutParams();
		// The image view takes the display's full width in pixels; its height stays as the layout
		// sets it.
		params.width =  display.getWidth();
		ivPhoto.setLayoutParams(params);
		
		if(Report_Submit.bitmap != null) {
			ivPhoto.setImageBitmap(Report_Submit.bitmap);
			btmLay.setVisibility(View.VISIBLE);
		} else if(Report_Submit_Edit.bitmap != null) {
			ivPhoto.setImageBitmap(Report_Submit_Edit.bitmap);
			btmLay.setVisibility(View.VISIBLE);
		} else if(getIntent().hasExtra("is_image")) {
			Glide.with(getApplicationContext())
				.load(getIntent().getStringExtra("is_image"))
				.centerCrop()
				.fitCenter()
				.into(ivPhoto);
			// A remote image can't be removed here, so the bar is hidden.
			btmLay.setVisibility(View.INVISIBLE);
		}
	}

	public void cancelClick(View v) {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	public void removePhotoClick(View v) {
		// The same order as onCreate: Report_Submit's photo is cleared first, and the matching
		// indicator is hidden.
		if(Report_Submit.bitmap != null){
			Report_Submit.bitmap = null;
			Report_Submit.tvImageCount.setVisibility(View.GONE);
		}
		else if(Report_Submit_Edit.bitmap != null) {
			Report_Submit_Edit.bitmap = null;
			Report_Submit_Edit.tvImageCount.setVisibility(View.GONE);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	public void CheckLanguageMethod(){
		SharedPreferences prefs = getSharedPreferences("CityCop", MODE_PRIVATE);
		// Values 1, 2 and 3 select Spanish, English and Portuguese; with no stored value, 2
		// (English) is used.
		int language = prefs.getInt("language_check", 2);
		Locale locale = null;
		 if(language == 1){
				 locale = new Locale("es");
		}
		 else if(language == 2){
				 locale = new Locale("en");
		 }
		 else if(language == 3){
				 locale = new Locale("pt");
		 }
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, null);
	}
}
