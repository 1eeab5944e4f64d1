/*
 * Lets the user pick a report category from tabbed pages. A ViewPager shows up to three inflated
 * layouts (crime, notices, improve map), and the header highlight, icons and colours follow the
 * selected page. The stored power level decides in Init whether the third page exists, before the
 * adapter reads pagerCount. reportClick turns a tapped view's tag into the static reportType, sets
 * Home.isReportSubmit and finishes. Leaving by back, cancel or the drawer goes through
 * finishActivity, which also restores the Home view.
 */
package com.zalrerex.citycop.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;

public class ReportFragment extends FragmentActivity
{

	/**
	 * Package-visible and static so other screens can read the chosen category after this activity
	 * has finished.
	 */
	static int reportType;
	/**
	 * Holds the selected page index plus one: 1 is crime, 2 is notices and 3 is improve map. It
	 * starts at 1 to match the first page.
	 */
	public static int reportType_count=1;
	RelativeLayout topLay,animLay,crimeLayHeading,noticeLayHeading;
	LinearLayout menuLay1;
	ViewPager viewPager;
	LayoutInflater lInflater;
	HelperOperation ho;
	TextView crimeTv,noticesTv,improveMapTv;
	View highLighter1,highLighter2,highLighter3;
	Animation anim;
	/**
	 * Defaults to 3. Init may lower it to 2 before the adapter is set, so the page count is fixed
	 * for the life of this activity.
	 */
	int pagerCount=3;
	/**
	 * Static reference to the running instance, set in onCreate.
	 */
	public static Activity reportFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Slides in on entry. finishActivity pairs this with a slide-out on exit.
		overridePendingTransition(R.anim.slide_right_in, 0);
		reportFragment=this;

		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);

		setContentView(R.layout.report);

		// Init must run before the adapter is set, because it may change pagerCount, which
		// getCount returns.
		Init();

		lInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		////INICIALIZAMOS ELEMENTOS DEL VIEPAGER/////
		viewPager = (ViewPager) findViewById(R.id.vPager);

		// The adapter inflates pages with lInflater, so lInflater must be assigned above this
		// line.
		viewPager.setAdapter(new ChangeLayout());

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
				{

					@Override
					public void onPageSelected(int position)
					{
						// These branches repeat the highlight part of headingClick and also set
						// the text colours. When headingClick calls setCurrentItem and the page
						// changes, the colours are applied here.
						if (position == 0)
						{
							highLighter1.setVisibility(View.VISIBLE);
							highLighter2.setVisibility(View.GONE);
							highLighter3.setVisibility(View.GONE);
							crimeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.crime_icon_h , 0, 0, 0);
							noticesTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.notice_icon,0, 0, 0);
							improveMapTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.improve_map_icon , 0, 0, 0);
							noticesTv.setTextColor(Color.BLACK);
							crimeTv.setTextColor(getResources().getColor(R.color.app_blue));
							improveMapTv.setTextColor(Color.BLACK);
							reportType_count=1;
						}
						else if (position == 1)
						{
							highLighter1.setVisibility(View.GONE);
							highLighter2.setVisibility(View.VISIBLE);
							highLighter3.setVisibility(View.GONE);
							crimeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.crime_icon , 0, 0, 0);
							noticesTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.notice_icon_h,0, 0, 0);
							improveMapTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.improve_map_icon , 0, 0, 0);
							crimeTv.setTextColor(Color.BLACK);
							noticesTv.setTextColor(getResources().getColor(R.color.app_blue));
							improveMapTv.setTextColor(Color.BLACK);
							reportType_count=2;
						}
						else if (position == 2)
						{
							highLighter1.setVisibility(View.GONE);
							highLighter2.setVisibility(View.GONE);
							highLighter3.setVisibility(View.VISIBLE);
							crimeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.crime_icon , 0, 0, 0);
							noticesTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.notice_icon,0, 0, 0);
							improveMapTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.improve_map_icon_h , 0, 0, 0);
							crimeTv.setTextColor(Color.BLACK);
							improveMapTv.setTextColor(getResources().getColor(R.color.app_blue));
							noticesTv.setTextColor(Color.BLACK);
							reportType_count=3;
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
					{}

					@Override
					public void onPageScrollStateChanged(int state)
					{}
				});

		////ESTABLECEMOS ACTION BAR////
		ho = HelperOperation.getHelperOperation();
		ho.setUpActionBar(this,2);

		////ESTABLECEMOS ACTION BAR////
		ho.setBlueBar(this,R.string.home_report,R.drawable.t_my_zone_icon,(ViewGroup)findViewById(R.id.container));

	}

	/**
	 * Closes this screen and sets both Home drawer flags before opening Drawer.
	 */
	public void drawerClick(View v)
	{
		finishActivity();
		Home.drawerOpen = true;
		Home.drawerClass = true;

		startActivity(new Intent(ReportFragment.this,Drawer.class));
	}

	private void Init()
	{

		menuLay1 = (LinearLayout) findViewById(R.id.menuLay1);

		crimeLayHeading = (RelativeLayout) findViewById(R.id.crimeLayHeading);
		noticeLayHeading = (RelativeLayout) findViewById(R.id.noticeLayHeading);

		highLighter1 = findViewById(R.id.crimeHighlighter);
		highLighter2 = findViewById(R.id.noticeHighlighter);
		highLighter3 = findViewById(R.id.mapHighlighter);

		crimeTv = (TextView) findViewById(R.id.crimeTv);
		noticesTv = (TextView) findViewById(R.id.noticeTv);
		improveMapTv = (TextView) findViewById(R.id.mapTv);

		animLay=(RelativeLayout) findViewById(R.id.animLay);

		anim = AnimationUtils.loadAnimation(ReportFragment.this, R.anim.slide_right_in);

		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				animLay.setVisibility(View.VISIBLE);
				animLay.startAnimation(anim);
			}
		};

		SharedPreferences pref = getSharedPreferences("CityCop", MODE_PRIVATE);

		// Any power_level_id other than "2", including a missing one (read as ""), leaves two
		// tabs. The weight sum becomes 2, both headings get weight 1 and pagerCount becomes 2.
		// With "2", the layout's own weights and three pages are kept.
		if(!pref.getString("power_level_id","").equals("2"))
		{
			menuLay1.setWeightSum(2);

			// The two headings share one LayoutParams with weight 1, so each gets half of the
			// weight sum of 2.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);

			crimeLayHeading.setLayoutParams(lp);

			noticeLayHeading.setLayoutParams(lp);

			pagerCount=2;
		}

	}

	@Override
	public void onBackPressed()
	{
		finishActivity();
	}

	public void cancelClick(View v)
	{
		finishActivity();
	}

	/**
	 * overridePendingTransition is called right after finish so the slide-out applies to this
	 * exit.
	 */
	private void finishActivity()
	{
		finish();
		overridePendingTransition(0, R.anim.slide_right_out);
		Home.showView();
	}

	public void reportClick(View v)
	{

		// Each category view must carry a string tag, or getTag().toString() throws. Tags "1" to
		// "18" set reportType to the same number. Every matched tag also sets Home.isReportSubmit.
		// A tag that matches none of these branches leaves both values unchanged, but the screen
		// still closes.
		if(v.getTag().toString().equals("1"))
		{
			reportType=1;
			Home.isReportSubmit=true;

		}else if(v.getTag().toString().equals("2"))
		{
			reportType=2;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("3"))
		{
			reportType=3;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("4"))
		{
			reportType=4;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("5"))
		{
			reportType=5;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("6"))
		{
			reportType=6;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("7"))
		{
			reportType=7;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("8"))
		{
			reportType=8;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("9"))
		{
			reportType=9;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("10"))
		{
			reportType=10;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("11"))
		{
			reportType=11;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("12"))
		{
			reportType=12;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("13"))
		{
			reportType=13;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("14"))
		{
			reportType=14;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("15"))
		{
			reportType=15;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("16"))
		{
			reportType=16;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("17"))
		{
			reportType=17;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("18"))
		{
			reportType=18;
			Home.isReportSubmit=true;

		}else if(v.getTag().toString().equals("19"))
		{
			reportType=16;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("20"))
		{
			reportType=17;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("21"))
		{
			reportType=18;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("22"))
		{
			reportType=19;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("23"))
		{
			reportType=20;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("24"))
		{
			reportType=21;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("25"))
		{
			reportType=22;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("26"))
		{
			reportType=23;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("27"))
		{
			reportType=24;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("28"))
		{
			reportType=25;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("29"))
		{
			reportType=26;
			Home.isReportSubmit=true;

		}
		else if(v.getTag().toString().equals("30"))
		{
			reportType=27;
			Home.isReportSubmit=true;
		}
		// Unlike finishActivity, this exit fades and does not call Home.showView.
		finish();
		overridePendingTransition(0, R.anim.fade_in);

	}


	public void dropdownClick(View v)
	{
		// Opens Dropdown with FLAG_ACTIVITY_CLEAR_TOP and the extra "activity" set to
		// "open_report".
		startActivity(new Intent(ReportFragment.this,Dropdown.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("activity","open_report"));
	}

	/**
	 * Tag "1" selects page 0 and tag "2" selects page 1. Any other tag selects page 2 and
	 * highlights the third heading.
	 */
	public void headingClick(View v)
	{
		if(v.getTag().toString().equals("1"))
		{
			viewPager.setCurrentItem(0);

			highLighter1.setVisibility(View.VISIBLE);
			highLighter2.setVisibility(View.GONE);
			highLighter3.setVisibility(View.GONE);
			crimeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.crime_icon_h , 0, 0, 0);
			noticesTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.notice_icon,0, 0, 0);
			improveMapTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.improve_map_icon , 0, 0, 0);
			reportType_count=1;
         }
		else if(v.getTag().toString().equals("2"))
		{
			viewPager.setCurrentItem(1);
			
			highLighter1.setVisibility(View.GONE);
			highLighter2.setVisibility(View.VISIBLE);
			highLighter3.setVisibility(View.GONE);
			crimeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.crime_icon , 0, 0, 0);
			noticesTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.notice_icon_h,0, 0, 0);
			improveMapTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.improve_map_icon , 0, 0, 0);
			reportType_count=2;
		}
		else
		{
			viewPager.setCurrentItem(2);
			
			highLighter1.setVisibility(View.GONE);
			highLighter2.setVisibility(View.GONE);
			highLighter3.setVisibility(View.VISIBLE);
			crimeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.crime_icon , 0, 0, 0);
			noticesTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.notice_icon,0, 0, 0);
			improveMapTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.improve_map_icon_h , 0, 0, 0);
			reportType_count=3;
		}
	}

	/**
	 * Serves the pager's pages, each inflated when requested and removed when it leaves the
	 * pager's range.
	 */
	public class ChangeLayout extends PagerAdapter
	{
		/**
		 * Holds the page inflated most recently.
		 */
		View view=null;

		@Override
		public int getCount()
		{
			return pagerCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Each page is keyed by its own View, since instantiateItem returns the view it added.
			return view == ((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			if (position == 0)
			{
				// Pages are inflated with no parent and then added to the pager, which places each
				// child by its page position rather than its index in the container.
				view = lInflater.inflate(R.layout.report_crime, null);
			}
			else if (position == 1)
			{
				view = lInflater.inflate(R.layout.report_notices, null);
			}
			else if (position == 2)
			{
				view = lInflater.inflate(R.layout.improve_map, null);
			}

			((ViewPager) container).addView(view, 0);

			// getCount never exceeds 3, so the positions asked for stay within the three branches
			// above.
			return view;

		}
		
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object)
		{
	       ((ViewPager) container).removeView((View) object);
	    }
	}
	 
}
