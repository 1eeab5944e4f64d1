/*
 * Shows an onboarding screen with a looping background video, a four-page slider that turns itself
 * every five seconds, and buttons to log in, sign up or go straight to the map. A Timer thread
 * posts to a main-thread Handler so that page changes happen on the UI thread. onPause saves the
 * video position, and onResume restores it. The login and sign-up buttons log the same event to
 * three analytics services before opening their screens, while the map button opens Home and
 * closes the tour.
 */
package com.zalrerex.citycop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.login.Login;
import com.zalrerex.citycop.login.SignUp;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.viewpagerindicator.CirclePageIndicator;

import io.intercom.android.sdk.Intercom;

import java.util.Timer;
import java.util.TimerTask;

public class Tour extends FragmentActivity implements View.OnClickListener{

	ViewPager myPager;
	CirclePageIndicator myIndicator;
	Timer timer;
	/**
	 * Index of the next page the timer shows; only the timer's runnable changes it, so a manual
	 * swipe does not.
	 */
	int currentPage = 0;
	/**
	 * The first automatic slide comes after 0.5 s, and the next ones follow every 5 s.
	 */
	final long DELAY_MS = 500;
	final long PERIOD_MS = 5000;
	VideoView videoview;
	/**
	 * Video position in ms saved in onPause; it starts at 0, so the first onResume seeks to the
	 * start.
	 */
	int stopPosition;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		//Ajuste de configuraciones por defecto.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Slides this screen in; 0 means no exit animation for the screen being left.
		overridePendingTransition(R.anim.slide_right_in, 0);
		setContentView(R.layout.tour);
		
		//RECYCLING 4 pages
		MyPagerAdapter adapter = new MyPagerAdapter(this.getApplicationContext());
		myPager = (ViewPager) findViewById(R.id.view_pager);
		myPager.setAdapter(adapter);
        myPager.setCurrentItem(0);
		
		myIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		myIndicator.setViewPager(myPager);
		myIndicator.setPageColor(getResources().getColor(android.R.color.darker_gray));
		myPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the circle indicator in step with the pager on every page change,
				// including the ones made by the timer.
				myIndicator.onPageScrolled(myPager.getCurrentItem(), 0, 0);
			}
		});
	
	    // Created on the UI thread, so Update runs there even though the Timer fires on its own
	    // thread; views may only be touched from the UI thread.
	    final Handler handler = new Handler();
	
	    final Runnable Update = new Runnable() {
	        public void run() {
	            // Wraps after the adapter's four pages: the pages go 0, 1, 2, 3, then currentPage
	            // 4 is reset and page 0 is shown again.
	            if (currentPage == 4) {
	                currentPage= 0;
	            }
	            myPager.setCurrentItem(currentPage++, true);
	        }
	    };
	    timer = new Timer();
	    timer.schedule(new TimerTask() {           
	        @Override
	        public void run() {
	            handler.post(Update);
	        }
	    }, DELAY_MS, PERIOD_MS);
	
		Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
		
		//Obtener y establecer tipografías
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/mueso_bold.otf");
		
		Button login =(Button) findViewById(R.id.login);
		login.setTypeface(tf);
		login.setOnClickListener(this);
		
		Button signUp=(Button) findViewById(R.id.signUp);
		signUp.setTypeface(tf);
		signUp.setOnClickListener(this);
		
		Button goToMap=(Button) findViewById(R.id.goToMap);
		goToMap.setTypeface(tf);
		goToMap.setOnClickListener(this);

		//Asignar video a VideoView;
		videoview = (VideoView)findViewById(R.id.videoView);		
		// Builds an android.resource URI that points at the bundled raw video.
		Uri uri=Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.ciudadeshd);
		videoview.setVideoURI(uri);	       
		videoview.requestFocus();		
		videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Turns on looping once the player is ready, so the video restarts endlessly
                // behind the tour.
                mp.setLooping(true);
            }
        });
		videoview.start();
	}	
	
	public void backClick(View v){
		finish();		
	}

	/**
	 * A non-static inner class, so instantiateItem can call the activity's getAssets; it builds
	 * each page view when the pager asks for it.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		private Context mContext;

		public MyPagerAdapter(Context context){
			mContext = context;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This works because instantiateItem returns the inflated view itself as the page key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// attachToRoot is false because the view is added to the container by hand below.
			ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.tour_slider, container, false);

			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/mueso_bold.otf");
			Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/mueso_medium.otf");

			TextView lbl1 = (TextView) layout.findViewById(R.id.txt1);
			lbl1.setTypeface(tf);
			TextView lbl2 = (TextView) layout.findViewById(R.id.txt2);
			lbl2.setTypeface(tf2);
			// Positions 0 to 3 each get their own title and text; getCount returns 4, so the pager
			// asks for no other position.
			switch(position){
			case 0:                
				lbl1.setText(R.string.lbl1_page1);
				lbl2.setText(R.string.lbl2_page1);
				break;
			case 1:
				lbl1.setText(R.string.lbl1_page2);
				lbl2.setText(R.string.lbl2_page2);				
				break;
			case 2:
				lbl1.setText(R.string.lbl1_page3);
				lbl2.setText(R.string.lbl2_page3);
				
				break;
			case 3:
				lbl1.setText(R.string.lbl1_page4);
				lbl2.setText(R.string.lbl2_page4);
				
				break;	            
			}
			container.addView(layout,0);
			
			return layout;
		}
		
		/**
		 * Removes the view that instantiateItem added for this page.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// Must agree with the wrap at 4 in the timer runnable in onCreate.
			return 4;
		}

	}

	@Override
	protected void onResume(){
		super.onResume();
		Log.d("Tour", "OnResume");
		videoview.seekTo(stopPosition);
		videoview.start();		
	}
	@Override
	protected void onPause(){
		super.onPause();
		Log.d("Tour", "OnPause");
		// Saved before pausing so onResume can go on from the same point.
		stopPosition = videoview.getCurrentPosition(); 
		videoview.pause();
	}

	@Override
	protected void onDestroy(){
		// Ends the slider's timer thread, which would otherwise keep turning the pages of this
		// closed screen and hold it in memory.
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		
		switch(view.getId()){
		case R.id.login:
			AppEventsLogger logger = AppEventsLogger.newLogger(this.getApplicationContext());
			logger.logEvent(getResources().getString(R.string.tutorialSignIn));

			MixpanelAPI mixpanel = MixpanelAPI.getInstance(getApplicationContext(), getResources().getString(R.string.mixpanel_token));
			mixpanel.track(getResources().getString(R.string.tutorialSignIn));

			FirebaseAnalytics mFirebaseAnalytics;
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
			mFirebaseAnalytics.logEvent(getResources().getString(R.string.tutorialSignIn), null);

			// CLEAR_TOP only clears screens if Login is already in the task; the tour is not
			// finished, so back returns here.
			startActivity(new Intent(this, Login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));			
		break;
		
		case R.id.signUp:
			AppEventsLogger logger2 = AppEventsLogger.newLogger(this.getApplicationContext());
			logger2.logEvent(getResources().getString(R.string.tutorialSignUp));

			MixpanelAPI mixpanel2 = MixpanelAPI.getInstance(getApplicationContext(), getResources().getString(R.string.mixpanel_token));
			mixpanel2.track(getResources().getString(R.string.tutorialSignUp));

			FirebaseAnalytics mFirebaseAnalytics2;
			mFirebaseAnalytics2 = FirebaseAnalytics.getInstance(getApplicationContext());
			mFirebaseAnalytics2.logEvent(getResources().getString(R.string.tutorialSignUp), null);

			// Passes has_data as the string "no" to SignUp.
			startActivity(new Intent(this, SignUp.class).putExtra("has_data", "no").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));			
		break;
		
		case R.id.goToMap:
			startActivity(new Intent(this, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			// Skips the transition animation, and the tour is closed so back from Home does not
			// return to it.
			overridePendingTransition(0,0);
			finish();			
		break;
		}	
	}	
}
