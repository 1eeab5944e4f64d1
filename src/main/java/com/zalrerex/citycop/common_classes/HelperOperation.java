/*
 * Gathers shared helpers behind one lazily created instance: a share card and a zone invite that
 * log to Intercom, Facebook app events, Firebase and Mixpanel; alert dialogs; message fragments
 * swapped into R.id.mapHome; JSON-to-HashMap mappers for reports, fixed points and comments; and
 * lookups from type ids and server codes to drawables and strings. The mappers split the
 * '#'-joined strings of getValReport and getValFixedPoint, and their report maps feed ShareClick
 * and getReportName. The fragment methods need setFm called first. Navigation helpers close other
 * screens through those screens' static fields and read or set flags on Home.
 */
package com.zalrerex.citycop.common_classes;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.Tour;
import com.zalrerex.citycop.chat.ChatActivity;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.home.ZonasActivity;
import com.zalrerex.citycop.ui.About_City_Cop;
import com.zalrerex.citycop.ui.ChangePassword;
import com.zalrerex.citycop.ui.Change_Avatar;
import com.zalrerex.citycop.ui.Comments;
import com.zalrerex.citycop.ui.Congrats;
import com.zalrerex.citycop.ui.Contactos;
import com.zalrerex.citycop.ui.CustomPush;
import com.zalrerex.citycop.ui.Drawer;
import com.zalrerex.citycop.ui.Dropdown;
import com.zalrerex.citycop.ui.Edit_Profile;
import com.zalrerex.citycop.ui.Feedback;
import com.zalrerex.citycop.ui.Filter;
import com.zalrerex.citycop.ui.Home_Recent_Activity;
import com.zalrerex.citycop.ui.Notifications;
import com.zalrerex.citycop.ui.Profile;
import com.zalrerex.citycop.ui.ReportDetail;
import com.zalrerex.citycop.ui.ReportFragment;
import com.zalrerex.citycop.zonas.Add_Zone;
import com.zalrerex.citycop.zonas.Home_zones;
import com.zalrerex.citycop.zonas.Info_Zone;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.intercom.android.sdk.Intercom;

import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the SimpleDateFormat built without a locale in map_report.
 */
@SuppressLint("SimpleDateFormat")
public class HelperOperation {

	private SharedPreferences pref;

	private static HelperOperation helper;

	/**
	 * Returns one shared instance, creating it on the first call; because the constructor is
	 * public, objects made with new hold their own fm and pref instead of this instance's.
	 */
	public static HelperOperation getHelperOperation() {
	
		if (helper == null) {
			helper = new HelperOperation();
		}
		return helper;
	}

	public void setPref(SharedPreferences pref) {
		this.pref = pref;
	}

	/**
	 * Reassigned by each fragment-pushing method to the transaction it is building; nothing reads
	 * it after the commit.
	 */
	protected FragmentTransaction fragmentTransaction;

	/**
	 * Must be set through setFm before mostrarMensaje, mostrarMensajePushFeedback or
	 * mostrarMensajePushCustom runs, since each of them begins a transaction on it.
	 */
	public FragmentManager fm;

	/**
	 * Written by every ShareClick call and read only when the Facebook option is tapped, so that
	 * listener uses whichever ShareDialog the most recent call created.
	 */
	ShareDialog shareDialog;

	public HelperOperation() {

	}

	/**
	 * Builds and shows a share card offering Facebook and Twitter for one report. map must hold
	 * report_id, and the Twitter path also reads reportName and descr, which map_report and
	 * map_report_share both provide. The user and report ids are hashed with MD5 and formatted
	 * into one URL per network, and each option logs the share to Intercom, Facebook app events,
	 * Firebase and Mixpanel before opening that network's composer.
	 */
	public void ShareClick(final Context context, final Activity activity,
			final FragmentActivity fragAct,
			final HashMap<String, Object> map, SharedPreferences pref) {	

		View thecard = null;
		Display display = null;
		final Dialog dialog;		
		
		// A null activity selects the fragAct path for inflation, display size, ShareDialog and
		// Dialog. context is used on both paths for resources, analytics and the tweet composer,
		// so it must never be null.
		if (activity == null) {
			
			// The SDK is initialised here, before the ShareDialog below is constructed on the same
			// host.
			FacebookSdk.sdkInitialize(fragAct.getApplicationContext());
			
			thecard = fragAct.getLayoutInflater().inflate(R.layout.inflate_sharelayout, null);
			display = fragAct.getWindowManager().getDefaultDisplay();
			
			shareDialog = new ShareDialog(fragAct);
			
			dialog = new Dialog(fragAct);
		
		} else {
			
			FacebookSdk.sdkInitialize(context.getApplicationContext());
			
			thecard = activity.getLayoutInflater().inflate(R.layout.inflate_sharelayout, null);
			display = activity.getWindowManager().getDefaultDisplay();
			
			shareDialog = new ShareDialog(activity);
			
			dialog = new Dialog(activity);				
				
		}				

		// With no title and a transparent window background, the inflated card supplies the
		// dialog's whole look.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		// Call line card must extends of screen width //		
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		// The width is the screen width minus 30 pixels, so a 1080-pixel-wide display gives a
		// 1050-pixel card, and the height follows the card's content.
		dialog.getWindow().setLayout(width - 30, LayoutParams.WRAP_CONTENT);

		dialog.setContentView(thecard);

		// Get Id LineCard //
		LinearLayout checkFacebook = (LinearLayout) thecard
				.findViewById(R.id.checkFacebook);
		LinearLayout checkTwitter = (LinearLayout) thecard
				.findViewById(R.id.checkTwitter);
		TextView cancelBtn = (TextView) thecard.findViewById(R.id.cancelBtn);		
		
		// Cancel Btn //
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});

		// Get Md5 user //
		String token = pref.getString("token", "");
		final String md5_user;
		// An empty token marks an anonymous user, and every anonymous share hashes the same fixed
		// text; a signed-in user hashes the prefix plus the stored userId, so the same user always
		// yields the same digest.
		if (token.equals("")) {
			md5_user = MD5("cityCopMd5_User_Anonymous");
		} else {
			md5_user = MD5("cityCopMd5_User_" + pref.getString("userId", ""));
		}

		// Get md5 report //
		final String md5_report = MD5("cityCopMd5_Report_" + map.get("report_id").toString());

		// Each template is formatted with the user digest first and the report digest second;
		// String.format ignores surplus arguments, but a template with a third placeholder would
		// throw here.
		final String url_fb = String.format(context.getResources().getString(
				R.string.Share_Facebook_Url), md5_user, md5_report);

		final String url_tw = String.format(context.getResources().getString(
				R.string.Share_Twitter_Url), md5_user, md5_report);

		// Get Click Facebook Button //
		checkFacebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Intercom share facebook //
				Map<String, Object> metadata = new HashMap<String, Object>();
				// Unlike the Twitter handler, this one has no outer try, and it leaves the card
				// open after the share dialog is shown.
				metadata.put("report_id", map.get("report_id").toString());
				
				// Intercom log event			
				Intercom.client().logEvent("share_facebook", metadata);

				// Facebook share Facebook //
				AppEventsLogger logger = AppEventsLogger.newLogger(context);
				logger.logEvent(context.getResources().getString(R.string.shareReportFB));

				// Google FireBase //
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
				mFirebaseAnalytics.logEvent(context.getResources().getString(R.string.shareReportFB), null);

				// Mixpanel share Facebook //
				MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(context, context.getResources().getString(R.string.mixpanel_token));
				// A JSONException while building the Mixpanel properties is only logged, and the
				// Facebook share below still runs.
				try {
					JSONObject reportFB = new JSONObject();
					reportFB.put("user_id_md5", md5_user);
					reportFB.put("report_id_md5", md5_report);
					mixpanelAPI.track(context.getResources().getString(R.string.shareReportFB), reportFB);

				} catch (JSONException e) {

					Log.e("CityCop","Mixpanel Unable to add properties to JSONObject", e);
				}

				// Share Facebook //
				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(url_fb)).build();
				// Uses the shareDialog field as it stands at tap time rather than a local copy
				// taken when the card was built.
				shareDialog.show(content);

			}
		});

		// Get Click Twitter Button //
		checkTwitter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The outer try covers the logging and the tweet text alike; any exception here,
				// such as a missing reportName or descr in map, skips the composer and shows the
				// no_twitter alert on whichever host ShareClick was called with.
				try {

					// Intercom share twitter //
					Map<String, Object> metadata = new HashMap<String, Object>();
					metadata.put("report_id", map.get("report_id").toString());

					// Intercom log event					
					Intercom.client().logEvent("share_twitter", metadata);

					// Facebook share twitter //
					AppEventsLogger logger = AppEventsLogger.newLogger(context);
					logger.logEvent(context.getResources().getString(R.string.shareReportTW));

					// Google FireBase //
					FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
					mFirebaseAnalytics.logEvent(context.getResources().getString(R.string.shareReportTW), null);

					// Mixpanel share Twitter //
					MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(context,context.getResources().getString(R.string.mixpanel_token));
					try {
						JSONObject reportTW = new JSONObject();
						reportTW.put("user_id_md5", md5_user);
						reportTW.put("report_id_md5", md5_report);
						mixpanelAPI.track(context.getResources().getString(R.string.shareReportTW), reportTW);

					} catch (JSONException e) {

						Log.e("CityCop","Mixpanel Unable to add properties to JSONObject", e);
					}					

					// Share Twitter //
					String name = map.get("reportName").toString();
					
					// The tag is the report name, a space, the tag_tw resource string and a
					// trailing space, and it counts in full against the limit.
					String tag = name + " "+ context.getResources().getString(R.string.tag_tw)+ " ";

					String description = map.get("descr").toString();
					// Twitter limit have 140 characters			
					
					int quotaLimit = 30;									// Reserved margin
					int	tweetLimit = 140;									// Tweet limit is 140 chars
					int descriptionLength = description.length();			// Catch description length
					int tagLength = tag.length();							// Catch tag total length
					int descriptionLimit = tweetLimit - tagLength - quotaLimit;	// Avilable space for description			

					// Check if twitter limit is broken    
					if((descriptionLength + tagLength + quotaLimit) > tweetLimit){

						// Worked example: a 20-character tag leaves 140 - 20 - 30 = 90 characters,
						// so a 120-character description fails the check (120 + 20 + 30 = 170) and
						// becomes its first 90 characters plus '...'; a 50-character description
						// passes unchanged. If the tag alone exceeds 110 characters, the limit
						// turns negative, substring throws, and the outer catch shows the
						// no_twitter alert.
						description = description.substring( 0, Math.min(descriptionLimit,descriptionLength)) + "...";
					}
					
					// Construct twitter message
					final String textFinal = tag + "\"" + description + "\"";
					
					// The two quotes and the three dots added after trimming fit inside the
					// 30-character margin. The Handler binds to the looper of the thread running
					// the click, which is the main thread, and the composer opens one second
					// later. Errors inside run are only printed, so they never reach the alert
					// below.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
					    public void run() {
					    	try {
		    					
			    					TweetComposer.Builder builder = new TweetComposer.Builder(context)
			    				                                .url(new URL(Uri.parse(url_tw).toString()))
			    				                                .text(textFinal);
			    				                                
			    				        builder.show();
			    				        
							} catch (Exception e) {
								e.printStackTrace();
							}
					    }
					}, 1000);
					
				} catch (Exception e) {

					// Picks the alert variant that matches the host passed into ShareClick,
					// following the same null-activity test as the setup at the top.
					if(activity == null){
						
						showAlertFragment(fragAct,
								context.getResources().getString(R.string.no_twitter));
						
					} else {
						
						showAlert(activity,
								context.getResources().getString(R.string.no_twitter));
					}
															
				}	

				// Runs on both the success and the failure path, so the card is already gone when
				// the delayed composer opens.
				dialog.dismiss();
			}

		});

		dialog.show();
	}

	// This method display alert when an exception occurs
	public void showAlert(final Activity activity, String message) {

		AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
		alertbox.setCancelable(true);

		// A null message falls back to the generic error string, so a caller can pass a missing
		// server message straight through.
		if (message == null) {
			
			alertbox.setMessage(activity.getResources().getString(R.string.error_generico));
		
		} else {
			
			alertbox.setMessage(message);
		}

		alertbox.setPositiveButton(activity.getResources().getString(R.string.okay),
				
				new DialogInterface.OnClickListener() {

					@SuppressWarnings("static-access")
					public void onClick(DialogInterface dialog, int which) {

						// Cancelling only closes the alert; the activity underneath is left as it
						// is.
						dialog.cancel();
					}
				});
		alertbox.show();
	}

	// This method display alert when an exception occurs - (FRAGMENT)
	public void showAlertFragment(final FragmentActivity activity,String message) {

		// Behaves like showAlert but takes a FragmentActivity, which lets ShareClick alert from
		// its fragment path.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
		alertbox.setCancelable(true);

		if (message == null) {
			
			alertbox.setMessage(activity.getResources().getString(R.string.error_generico));
		
		} else {
			
			alertbox.setMessage(message);
		}

		alertbox.setPositiveButton(activity.getResources().getString(R.string.okay),
				
				new DialogInterface.OnClickListener() {

					@SuppressWarnings("static-access")
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});
		alertbox.show();
	}

	// This method display custom message when specfic event occurs
	@SuppressWarnings("static-access")
	public void showMessageAlert(final Context context, final Fragment fragment, String title, String message, boolean closeFragment,boolean popUp) {

		// The dialog is hosted by the fragment's activity while the button text comes from
		// context, so the fragment must be attached when this runs.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(fragment.getActivity());
		
		// closeFragment decides whether Back or an outside tap may dismiss the alert; a dismissal
		// of that kind skips the OK handler and its ReportDetail cleanup.
		alertbox.setCancelable(closeFragment);
		alertbox.setTitle(title);		
		alertbox.setMessage(message);

		alertbox.setPositiveButton(context.getResources().getString(R.string.okay),
				
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.cancel();
						
						// With popUp set, OK also clears ReportDetail.mapWindowTap and calls
						// ReportDetail.finishFragment, closing the report detail behind the alert.
						if (fragment != null && popUp) {
							ReportDetail.mapWindowTap = false;
							ReportDetail.finishFragment();
						}
					}
				});
		alertbox.show();
	}
	
	/**
	 * Copies every entry of valoresMensaje into a Bundle of strings for a new Congrats fragment,
	 * then slides it into R.id.mapHome. The replacement is added to the back stack, so Back
	 * returns to the previous fragment. A null key or value throws at toString before anything is
	 * committed.
	 */
	public void mostrarMensaje(HashMap<String, String> valoresMensaje) {

		Bundle extras = new Bundle();
		Congrats congrats = new Congrats();
		
		for (Map.Entry<String,String> entry : valoresMensaje.entrySet())
		{
		    extras.putString(entry.getKey().toString(), entry.getValue().toString());
		}
				
		congrats.setArguments(extras);

		fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_right_in,
				R.anim.slide_left_out);
		fragmentTransaction.replace(R.id.mapHome, congrats);
		fragmentTransaction.addToBackStack(null);
		// commitAllowingStateLoss lets this run even after the host has saved its state, at the
		// cost that the change may be lost if the activity is recreated from that saved state.
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Maps the category codes '1' to '7' to zone icons; null, any unlisted code and '6' all yield
	 * other_icon.
	 */
	public static int setZoneCategoryIcon(String category) {

		int icon = R.drawable.other_icon;

		if (category != null) {
			
			if (category.equalsIgnoreCase("1")) {
				
				icon = R.drawable.home_icon;
			
			} else if (category.equalsIgnoreCase("4")) {
				
				icon = R.drawable.club_icon;
			
			} else if (category.equalsIgnoreCase("7")) {
				
				icon = R.drawable.office_icon;
			
			} else if (category.equalsIgnoreCase("2")) {
				
				icon = R.drawable.famiy_icon;
			
			} else if (category.equalsIgnoreCase("5")) {
				
				icon = R.drawable.frequent_places_icon;
			
			} else if (category.equalsIgnoreCase("6")) {
				
				icon = R.drawable.other_icon;
			
			} else if (category.equalsIgnoreCase("3")) {
				
				icon = R.drawable.school_icon;
			}
			
		}
		return icon;
	}

	/**
	 * Maps avatar ids '1' to '6' to the report-sized avatar drawables; any other id gives
	 * avatar3_report, the same as '6', and a null id throws.
	 */
	public static int getAvatar(String id) {
		
		int avatar = R.drawable.avatar3_report;

		if (id.equalsIgnoreCase("1")) {
			
			avatar = R.drawable.avatar6_report;
		
		} else if (id.equalsIgnoreCase("2")) {
			
			avatar = R.drawable.avatar5_report;
		
		} else if (id.equalsIgnoreCase("3")) {
			
			avatar = R.drawable.avatar4_report;
		
		} else if (id.equalsIgnoreCase("4")) {
			
			avatar = R.drawable.avatar1_report;
		
		} else if (id.equalsIgnoreCase("5")) {
			
			avatar = R.drawable.avatar2_report;
		
		} else if (id.equalsIgnoreCase("6")) {
			
			avatar = R.drawable.avatar3_report;
		}
		
		return avatar;
	}

	// Returns "name#thumb#color#pin" for a report type //
	public static String getValReport(Resources res, String id) {
		
		// The parts are joined with '#': the localized name, the thumbnail drawable id, the color
		// as a signed decimal ARGB int, and the pin drawable id. An opaque color such as #ff2021
		// becomes a negative number because its alpha byte is ff. Callers split on '#', so a name
		// containing '#' would shift every later index.
		String report = "";

		// Ids are compared as exact strings, so values such as '01' or ' 1' reach the fallback,
		// and a null id throws.
		if (id.equals("1")) { // assault

			report = res.getString(R.string.reports_assault)
					+ "#" + R.drawable.r_assult_icon + "#" + Color.parseColor("#ff2021") // Red
					+ "#" + R.drawable.pin_assult;

		} else if (id.equals("2")) { // autoTheft

			report = res.getString(R.string.reports_auto_theft)
					+ "#" + R.drawable.r_auto_theft_icon + "#" + Color.parseColor("#008fd0") // Blue 1
					+ "#" + R.drawable.pin_auto_theft;

		} else if (id.equals("3")) { // burglary

			report = res.getString(R.string.reports_burglary)
					+ "#" + R.drawable.r_burglary_icon + "#" + Color.parseColor("#5dce00") // Green
					+ "#" + R.drawable.pin_burglary;

		} else if (id.equals("4")) { // shopLift

			report = res.getString(R.string.reports_shop_lifting)
					+ "#" + R.drawable.r_shop_lifting_icon + "#" + Color.parseColor("#008600") // Dark Green
					+ "#" + R.drawable.pin_shop_lifting;

		} else if (id.equals("5")) { // suspActivity

			report = res.getString(R.string.reports_suspicious_activity)
					+ "#" + R.drawable.r_suspicious_activity_icon + "#" + Color.parseColor("#f09b00") // Orange
					+ "#" + R.drawable.pin_suspicious_activity;

		} else if (id.equals("6")) { // murder

			report = res.getString(R.string.reports_homicide)
					+ "#" + R.drawable.r_homicide_icon + "#" + Color.parseColor("#7b28cf") // Purple
					+ "#" + R.drawable.pin_homicide;

		} else if (id.equals("7")) { // vandalism

			report = res.getString(R.string.reports_vandalism)
					+ "#" + R.drawable.r_vandalism_icon + "#" + Color.parseColor("#000e7f") // Blue 2
					+ "#" + R.drawable.pin_vandalism;

		} else if (id.equals("8")) { // drugs

			report = res.getString(R.string.reports_drugs)
					+ "#" + R.drawable.r_drugs_icon + "#" + Color.parseColor("#ff7300") // name orange
					+ "#" + R.drawable.pin_drugs;

		} else if (id.equals("9")) { // sexualOff

			report = res.getString(R.string.other)
					+ "#" + R.drawable.r_sex_crime_icon + "#" + Color.parseColor("#ffc800") // Yellow
					+ "#" + R.drawable.pin_sex_crime;

		}

		else if (id.equals("10")) { // Well done

			report = res.getString(R.string.reports_well_done)
					+ "#" + R.drawable.r_well_done_icon + "#" + Color.parseColor("#012298") // Blue
					+ "#" + R.drawable.pin_well_done;

		}

		else if (id.equals("11")) { // Police

			report = res.getString(R.string.reports_police)
					+ "#" + R.drawable.r_police_icon + "#" + Color.parseColor("#012298") // Blue 3
					+ "#" + R.drawable.pin_police;

		}

		else if (id.equals("12")) { // Security tip

			report = res.getString(R.string.reports_security_tip)
					+ "#" + R.drawable.r_security_icon + "#" + Color.parseColor("#012298") // Blue
					+ "#" + R.drawable.pin_security;

		}

		else if (id.equals("13")) { // Lost person

			report = res.getString(R.string.reports_person)
					+ "#" + R.drawable.r_person_icon + "#" + Color.parseColor("#d92fcf") // Pink
					+ "#" + R.drawable.pin_person;

		}
		else if (id.equals("14")) { // Lost Pet

			report = res.getString(R.string.reports_pet)
					+ "#" + R.drawable.r_pet_icon + "#" + Color.parseColor("#d92fcf") // Pink
					+ "#" + R.drawable.pin_pet;

		}
		else if (id.equals("15")) { // Lost Phone

			report = res.getString(R.string.reports_phone)
					+ "#" + R.drawable.r_phone_icon + "#" + Color.parseColor("#d92fcf") // Pink
					+ "#" + R.drawable.pin_phone;

		}

		else if (id.equals("16")) { // Lost Object

			report = res.getString(R.string.reports_object)
					+ "#" + R.drawable.r_object_icon + "#" + Color.parseColor("#d92fcf") // Pink
					+ "#" + R.drawable.pin_object;

		}
		else if (id.equals("17")) { // Lost ID

			report = res.getString(R.string.reports_id)
					+ "#" + R.drawable.r_id_icon + "#" + Color.parseColor("#d92fcf") // Pink
					+ "#" + R.drawable.pin_id;

		}
		else if (id.equals("18")) { // Lost Other

			report = res.getString(R.string.other)
					+ "#" + R.drawable.r_other_icon + "#" + Color.parseColor("#d92fcf") // Pink
					+ "#" + R.drawable.pin_other;

		}
		else {

			// Any id not matched above, including '0' and anything past '18', reuses the assault
			// entry.
			report = res.getString(R.string.reports_assault)
					+ "#" + R.drawable.r_assult_icon + "#" + Color.parseColor("#ff2021") // Red
					+ "#" + R.drawable.pin_assult;
		}

		return report;
	}

	/**
	 * Both branches build the same police-station entry, so every fixed-point type id yields the
	 * same name, thumbnail, color and marker. The format matches getValReport, which lets
	 * map_fixedPoint split it the same way.
	 */
	public static String getValFixedPoint(Resources res, String id) {

		String valuesFixedPoint = "";

		if (id.equals("1")) { // Police Station

			valuesFixedPoint = res.getString(R.string.police_station)
					+ "#" + R.drawable.police_station_icon_ + "#" + Color.parseColor("#012298") // Blue 3
					+ "#" + R.drawable.marker_police_station;

		}

		else { // Police Station

			valuesFixedPoint = res.getString(R.string.police_station)
					+ "#" + R.drawable.police_station_icon_ + "#" + Color.parseColor("#012298") // Blue 3
					+ "#" + R.drawable.marker_police_station;
		}

		return valuesFixedPoint;
	}

	// Get Set and get of FragmentManager //
	public FragmentManager getFm() {
		return fm;
	}

	public void setFm(FragmentManager fm) {
		this.fm = fm;
	}

	// This method display custom message when user receive a specfic push message //
	public void mostrarMensajePushFeedback(String msg, String title) {

		// Passes msg and title to a new Feedback fragment under the keys 'msg' and 'title', then
		// replaces R.id.mapHome as mostrarMensaje does, with the same need for fm to be set.
		Bundle extras = new Bundle();
		Feedback feedback = new Feedback();

		extras.putString("msg", msg);
		extras.putString("title", title);

		feedback.setArguments(extras);

		fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_right_in,
				R.anim.slide_left_out);
		fragmentTransaction.replace(R.id.mapHome, feedback);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}

	// This method displays a custom push message //
	public void mostrarMensajePushCustom(Bundle extras) {

		// Unlike the other two message methods, here the caller builds the whole Bundle, so this
		// method adds no keys of its own.
		CustomPush customPush = new CustomPush();

		customPush.setArguments(extras);

		fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_right_in,
				R.anim.slide_left_out);
		fragmentTransaction.replace(R.id.mapHome, customPush);
		fragmentTransaction.addToBackStack(null);

		fragmentTransaction.commitAllowingStateLoss();
	}

	// Set avatar image by avatar id //
	public static void setAvatarToImage(ImageView pic_view,int org_avatar_id) {

		// Pairs ids with pictures the same way getAvatar does, using the larger _m drawables;
		// unknown ids show avatar1_m, the same as id 4, whereas getAvatar falls back to
		// avatar3_report.
		if (org_avatar_id == 6) {
			pic_view.setImageResource(R.drawable.avatar3_m);

		} else if (org_avatar_id == 1) {
			pic_view.setImageResource(R.drawable.avatar6_m);

		} else if (org_avatar_id == 2) {
			pic_view.setImageResource(R.drawable.avatar5_m);

		} else if (org_avatar_id == 3) {
			pic_view.setImageResource(R.drawable.avatar4_m);

		} else if (org_avatar_id == 4) {
			pic_view.setImageResource(R.drawable.avatar1_m);

		} else if (org_avatar_id == 5) {
			pic_view.setImageResource(R.drawable.avatar2_m);

		} else {
			
			pic_view.setImageResource(R.drawable.avatar1_m);
		}
	}

	public static int getPinImage(String report_id) {
		
		// Starts at 0 and keeps that value for ids outside '1' to '18', so callers get no drawable
		// rather than the assault fallback used by getValReport and reportNameDrawable; a null id
		// throws.
		int pinImage = 0;

		if (report_id.equals("1")) { // assault

			pinImage = R.drawable.pin_assult;

		}

		else if (report_id.equals("2")) { // autoTheft

			pinImage = R.drawable.pin_auto_theft;

		}

		else if (report_id.equals("3")) { // burglary

			pinImage = R.drawable.pin_burglary;

		}

		else if (report_id.equals("4")) { // shopLift

			pinImage = R.drawable.pin_shop_lifting;

		}

		else if (report_id.equals("5")) { // suspActivity

			pinImage = R.drawable.pin_suspicious_activity;

		}

		else if (report_id.equals("6")) { // murder

			pinImage = R.drawable.pin_homicide;

		}

		else if (report_id.equals("7")) { // vandalism

			pinImage = R.drawable.pin_vandalism;

		}

		else if (report_id.equals("8")) { // drugs

			pinImage = R.drawable.pin_drugs;

		}

		else if (report_id.equals("9")) { // sexualOff

			pinImage = R.drawable.pin_sex_crime;

		}

		else if (report_id.equals("10")) { // Well done

			pinImage = R.drawable.pin_well_done;

		}

		else if (report_id.equals("11")) { // Police

			pinImage = R.drawable.pin_police;

		}

		else if (report_id.equals("12")) { // Security tip

			pinImage = R.drawable.pin_security;

		}

		else if (report_id.equals("13")) { // Lost person

			pinImage = R.drawable.pin_person;

		}

		else if (report_id.equals("14")) { // Lost Pet

			pinImage = R.drawable.pin_pet;

		}

		else if (report_id.equals("15")) { // Lost Phone

			pinImage = R.drawable.pin_phone;

		}

		else if (report_id.equals("16")) { // Lost Object

			pinImage = R.drawable.pin_object;

		}

		else if (report_id.equals("17")) { // Lost ID

			pinImage = R.drawable.pin_id;

		}

		else if (report_id.equals("18")) { // Lost Other

			pinImage = R.drawable.pin_other;

		}

		return pinImage;
	}

	public Intent createIntentChat(Activity activity) {

		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing ChatActivity in the
		// task instead of stacking another one on top.
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Logs a zone invitation to Facebook app events, Firebase, Intercom and Mixpanel, then opens
	 * the system share chooser with a text message. The zone comes from the static Home.zona,
	 * which must already be set. Its id is hashed alongside the user id, both digests fill the
	 * Share_Area_Url template, and the resulting URL is formatted with the zone name into
	 * msg_invite_area.
	 */
	public void invitar(final Activity activity,final SharedPreferences pref) {

		AppEventsLogger logger = AppEventsLogger.newLogger(activity
				.getApplicationContext());
		logger.logEvent(activity.getApplicationContext().getResources()
				.getString(R.string.sendInvitationZone));

		// Google FireBase //
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics
				.getInstance(activity.getApplicationContext());
		mFirebaseAnalytics.logEvent(
				activity.getApplicationContext().getResources()
						.getString(R.string.sendInvitationZone), null);

		// Intercom Send Invitation Zone //
		Map<String, Object> metadata = new HashMap<String, Object>();
		metadata.put("zone_id", Home.zona.getZone_id());

		// Intercom log event

		Intercom.client().logEvent("invite_zone", metadata);

		// Mixpanel send invitation zone //
		String md5_user = MD5("cityCopMd5_User_" + pref.getString("userId", ""));
		// When no userId is stored, the default '' makes the user digest the hash of the bare
		// prefix, not the anonymous constant that ShareClick uses.
		String md5_zone = MD5("cityCopMd5_Zone_" + Home.zona.getZone_id());
		MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(activity.getApplicationContext(), activity.getApplicationContext().getResources().getString(R.string.mixpanel_token));
		// A JSON failure is only logged, and the chooser below still opens.
		try {
			JSONObject mixpanelShare = new JSONObject();
			mixpanelShare.put("user_id_md5", md5_user);
			mixpanelShare.put("zone_id_md5", md5_zone);
			mixpanelAPI.track(activity.getResources().getString(R.string.sendInvitationZone), mixpanelShare);
		} catch (JSONException e) {

			Log.e("CityCop", "Mixpanel Unable to add properties to JSONObject",e);
		}		
		
		String url = String.format(activity.getResources().getString(
				R.string.Share_Area_Url), md5_user, md5_zone);

		String msg = String.format(
				activity.getResources().getString(R.string.msg_invite_area),
				Home.zona.getZone_name(), url);

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);

		// createChooser shows the app picker every time instead of reusing a default app; its
		// title is the literal 'Share'.
		activity.startActivity(Intent.createChooser(sharingIntent, "Share"));
	}

	/**
	 * activityNum 1, 2 and 3 choose the three action_bar_ layouts. Any other value leaves v null,
	 * so the custom view is set to null while custom display is still enabled. The activity needs
	 * a framework action bar, because getActionBar is used right away.
	 */
	public void setUpActionBar(final Activity activity, int activityNum) {
		
		ActionBar action = activity.getActionBar();
		
		// Add color to the actionBar //
		action.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.action_bar)));
		
		// Remove title from the actionBar //
		action.setDisplayShowHomeEnabled(false);
		action.setDisplayShowTitleEnabled(false);
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = null;
	
		if (activityNum == 1) {	
			
			// Get layout actionBar-CityCop //
			v = inflater.inflate(R.layout.action_bar_citycop, null);
			
		} else if (activityNum == 2) {	
			
			// Get Layout actionBar-Gral //
			v = inflater.inflate(R.layout.action_bar_gral, null);	
			
		} else if (activityNum == 3){	
			
			// Get Layout actionBar-Zone //
			v = inflater.inflate(R.layout.action_bar_zone, null);
		
		}
		
		action.setCustomView(v);
		action.setDisplayShowCustomEnabled(true);
	}

	// Sets a custom layout in the ViewGroup to indicate the user on which activity is at the moment //
	public void setBlueBar(Activity activity, int title, int icon, ViewGroup group) {
		
		// title is a string resource id and icon is a drawable id drawn to the left of the text,
		// with 0 meaning no icon. Each call appends another bar to group, so repeated calls stack
		// bars.
		View blueBar = activity.getLayoutInflater().inflate(R.layout.bar_blue, null);

		TextView txtTitle = (TextView) blueBar.findViewById(R.id.tit_bar_blue);
		txtTitle.setText(activity.getResources().getString(title));
		txtTitle.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

		group.addView(blueBar);
	}

	/**
	 * Routes an action-bar tap by view id: the center menu opens Dropdown, the notifications
	 * button closes screens and returns to Home, and the menu button opens the drawer or the tour.
	 * Any other id does nothing.
	 */
	public void clickActionBar(SharedPreferences pref, Activity activity, int id, String activityName) {

		if (id == R.id.menuCentro) {
			
			dropdownClick(activity,activityName);		
		
		} else if (id == R.id.ibNoti) {
			
			// The name has to be stored in this activity's intent before cerrarActivity runs,
			// because cerrarActivity reads the same 'activity' extra to decide what to close.
			activity.getIntent().putExtra("activity", activityName);
			cerrarActivity(activity);
			notificationsClick(activity);
		
		} else if (id == R.id.ibMenu) {
			
			drawerClick(pref,activity,activityName);
		}

	}

	public void notificationsClick(Activity activity) {
		
		// Shows the map view, hides the recent-activity and zones views on the static Home, sets
		// Home.notiShow and then finishes the caller, so Home's views must already exist.
		Home.map_View.setVisibility(View.VISIBLE);		
		Home.recentAct_View.setVisibility(View.GONE);
		Home.zones_View.setVisibility(View.GONE);
		Home.notiShow = true;
		activity.finish();

	}

	public void dropdownClick(Activity activity, String activityName) {
		
		// A null name leaves the extra out entirely; otherwise Dropdown receives it under
		// 'activity', the key cerrarActivity reads from an intent.
		if (activityName == null){
			
			activity.startActivity(new Intent(activity, Dropdown.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		
		} else {
			
			activity.startActivity(new Intent(activity, Dropdown.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("activity",activityName));
		}
	}
	
	public void drawerClick(SharedPreferences pref, Activity activity, String activityName) {
		
		// An empty token is treated as an anonymous user, who is sent to the Tour screen instead
		// of the drawer.
		String token = pref.getString("token", "");
		if(token.equals("")){			
		
			// Launch Tour if user is Anonymous //
			activity.startActivity(new Intent(activity, Tour.class));
			
		} else {
			
			// Both Home flags are set before Drawer starts; cerrarActivity checks drawerClass to
			// decide whether to finish Home_Recent_Activity.
			Home.drawerOpen = true;
			Home.drawerClass = true;
			
			if (activityName == null) {
				
				activity.startActivity(new Intent(activity, Drawer.class));
				
			} else {
				
				activity.startActivity(new Intent(activity, Drawer.class).putExtra("activity", activityName));
			}		
		}
	}

	/**
	 * Closes the screens that led to act, chosen by the 'activity' string extra in act's intent.
	 * Each branch finishes activities through static references kept by those classes, so every
	 * reference the chosen branch uses must point to a live instance. A null or unknown name
	 * closes nothing beyond the first step.
	 */
	public void cerrarActivity(Activity act) {

		// Finishing Open Activity from Drawer, RecentActivity is using public when user is returning from map to recentActivity //
		if (Home.drawerClass == false) {
		
			// Runs before the name is read, whenever the drawer flag is clear, and relies on
			// Home_Recent_Activity.recent being set.
			Home_Recent_Activity.recent.finish();
		}

		// Obtengo actividad de la cual se ejecuto Drawer para poder cerrarla //
		String activity = act.getIntent().getStringExtra("activity");

		if (activity != null) {
		
			// 'home' also tears down an open Add_Zone fragment and finishes act itself, whereas
			// the other names finish other screens and leave act running.
			if (activity.equals("home")) {
				
				if(Home.fragment instanceof Add_Zone){
					
					Add_Zone.finishZone();
				}
				
				act.finish();
							
				
			} else if (activity.equals("home_recent")) {
				
				Home_Recent_Activity.recent.finish();
				
			}  else if (activity.equals("home_zones")) {
				
				Home_zones.zones.finish();

			} else if (activity.equals("chat")) {
				
				ChatActivity.chat.finish();

			} else if (activity.equals("info_zone")) {
				
				// Verifico si en la activity de infoZone fue abierta una conversacion //
				if (ChatActivity.chat != null) {
					// Only this branch checks its reference for null; the other branches call
					// finish on their references directly.
					ChatActivity.chat.finish();
				}

				Info_Zone.Info_zone.finish();
				Home_zones.zones.finish();

			} else if (activity.equals("notification")) {

				Notifications.notification.finish();

			} else if (activity.equals("profile")) {
				
				Profile.profile.finish();

			} else if (activity.equals("about")) {

				About_City_Cop.about.finish();

			}else if (activity.equals("contactos")) {

				Contactos.contactos.finish();

			} else if (activity.equals("edit_profile")) {
				
				// Screens in the profile chain close together: edit_profile closes Profile and
				// Edit_Profile, and change_avatar and change_pwd also close their own screen.
				Profile.profile.finish();
				Edit_Profile.edit_profile.finish();

			} else if (activity.equals("change_avatar")) {
				
				Profile.profile.finish();
				Edit_Profile.edit_profile.finish();
				Change_Avatar.change_avatar.finish();

			}else if (activity.equals("change_pwd")) {
				
				Profile.profile.finish();
				Edit_Profile.edit_profile.finish();
				ChangePassword.change_pwd.finish();

			} else if (activity.equals("open_report")) {
		
				ReportFragment.reportFragment.finish();

			} else if (activity.equals("zonasActivity")) {
		
				ZonasActivity.zonasActivity.finish();
				Home_zones.zones.finish();

			} else if (activity.equals("comment")) {
				
				// For 'comment' and 'filter', the boolean extra recent_activity says whether the
				// screen was reached from recent activity, in which case that screen is finished
				// too; for 'comment' the other case clears ReportDetail.reportDetailOpen.
				Comments.commentAct.finish();
				boolean recent = act.getIntent().getBooleanExtra("recent_activity", false);
				if (recent) {
					Home_Recent_Activity.recent.finish();
				} else {
					ReportDetail.reportDetailOpen = false;
				}

			} else if (activity.equals("filter")) {

				Filter.filter.finish();
				boolean recent = act.getIntent().getBooleanExtra("recent_activity", false);
				if (recent) {
					Home_Recent_Activity.recent.finish();
					
				}
			}
		}
	}

	/**
	 * Types 1 to 12 use the reportName already in the map. Types 13 to 18 choose a Lost_ or Found_
	 * string depending on whether lost_found is exactly '1', so type 15 with lost_found '0'
	 * returns Found_15. Any other type id returns the empty string, and a non-numeric type_ids
	 * throws NumberFormatException.
	 */
	public static String getReportName(HashMap<String, Object> valuesReport,Context context) {

		String reportName = "";
		int typeId = Integer.parseInt(valuesReport.get("type_ids").toString());				
		
		if(typeId >= 1 && typeId <= 12){
			
			reportName = valuesReport.get("reportName").toString();
		
		} else {
			
			String lostFound = valuesReport.get("lost_found").toString();		
					
				if(lostFound.equals("1")){
				
					switch (typeId) {
						case  13: reportName = context.getResources().getString(R.string.Lost_13); break;
						case  14: reportName = context.getResources().getString(R.string.Lost_14); break;
						case  15: reportName = context.getResources().getString(R.string.Lost_15); break;
						case  16: reportName = context.getResources().getString(R.string.Lost_16); break;
						case  17: reportName = context.getResources().getString(R.string.Lost_17); break;
						case  18: reportName = context.getResources().getString(R.string.Lost_18); break;
					}										
				
				} else {
					
					switch (typeId) {
						case  13: reportName = context.getResources().getString(R.string.Found_13); break;
						case  14: reportName = context.getResources().getString(R.string.Found_14); break;
						case  15: reportName = context.getResources().getString(R.string.Found_15); break;
						case  16: reportName = context.getResources().getString(R.string.Found_16); break;
						case  17: reportName = context.getResources().getString(R.string.Found_17); break;
						case  18: reportName = context.getResources().getString(R.string.Found_18); break;							
					}								
				}	
				
		}
		return reportName;
	}

	/**
	 * Stores a UUID derived from the ANDROID_ID setting under device_android_id. The string's
	 * hashCode, sign-extended from int, fills the high 64 bits and the low bits are zero, so a
	 * hashCode of 1 gives 00000000-0000-0001-0000-000000000000 and a negative one starts with
	 * ffffffff. Ids with equal hashCodes map to the same UUID, and apply writes in the background
	 * without reporting failure.
	 */
	public static void setAndroidDeviceID(SharedPreferences pref,
			Activity activity) {

		final String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(), 0L);				
		pref.edit().putString("device_android_id",deviceUuid.toString()).apply();
	}

	// Method to hash with MD5 //
	public String MD5(String text) {

		// Hashes the text's bytes in the platform default charset and returns 32 lowercase hex
		// digits; if the MD5 algorithm is unavailable, it returns null instead.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(text.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing with 0x100 forces a three-digit hex string, so substring(1,3) keeps a
				// zero-padded pair: byte 0x0a becomes 0x10a, then '10a', then '0a'. The & 0xFF
				// first turns a negative byte such as -1 into 255, giving '1ff' and then 'ff'.
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));

			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return null;
	}	

	/**
	 * Common method to convert a report JSON object to HashMap
	 */

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> map_report(Context context,SharedPreferences pref, JSONObject json_data) {

		// Everything after the formatter setup sits in one try, so a missing or malformed field
		// stops the mapping at that point and the partly filled map is returned; callers may find
		// later keys absent.
		String time = "";
		String reportdate = null;

		HashMap<String, Object> valuesReport = new HashMap<String, Object>();

		try {

			// Server dates arrive as 'yyyy-MM-dd HH:mm:ss' in GMT and are rewritten in the
			// device's zone with its zone name, so 15:00:00 GMT on a device three hours behind
			// becomes 12:00:00 with that zone's abbreviation.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format2.setTimeZone(TimeZone.getTimeZone("GMT"));

			// Convert Server time to TimeZoneDevice
			String dateServer = json_data.get("report_date").toString();

			try {
				format2.setTimeZone(TimeZone.getTimeZone("GMT"));

				Date parsed = format2.parse(dateServer);

				sdf.setTimeZone(TimeZone.getDefault());
				reportdate = sdf.format(parsed);

			} catch (ParseException e) {
				// A parse failure is only printed and mapping carries on, so reportdate can be
				// stored as null.
				e.printStackTrace();
			}

			String reportId = json_data.getString("report_type_id");

			// Splitting getValReport's result gives the name, thumbnail id, color and pin id; only
			// the first two are stored.
			String val_report[] = getValReport(context.getResources(), reportId)
					.split("#");

			valuesReport.put("newId", json_data.get("report_id").toString());
			valuesReport.put("report_id", json_data.get("report_id").toString());
			valuesReport.put("reportdate", reportdate);			
			// The '#.##' pattern keeps at most two decimals, drops trailing zeros and rounds
			// half-even, so 3.14159 becomes '3.14', 2.50 becomes '2.5' and 4.0 becomes '4', each
			// followed by a space and the km unit.
			valuesReport.put("distance", new DecimalFormat("#.##").format(Double.parseDouble(json_data.getString("distance"))) + " " + context.getResources().getString(R.string.km));
			valuesReport.put("descr",json_data.get("report_description").toString());
			valuesReport.put("likes", json_data.get("likes").toString());
			valuesReport.put("comments",json_data.get("comments").toString());
			valuesReport.put("reportName", val_report[0]);
			valuesReport.put("lost_found", json_data.get("lost_found").toString());
			valuesReport.put("type_ids", (json_data.get("report_type_id").toString()));
			valuesReport.put("is_anonymous", json_data.get("report_is_anonymous").toString());
			valuesReport.put("username", json_data.get("username").toString());
			valuesReport.put("org_avatar_id", json_data.get("avatar_id").toString());
			valuesReport.put("latitude", json_data.get("latitude").toString());
			valuesReport.put("longitude", json_data.get("longitude").toString());
			valuesReport.put("image_name", json_data.get("image_name").toString());
			valuesReport.put("is_fav", json_data.get("is_fav").toString());
			valuesReport.put("ulikes", json_data.get("ulikes").toString());
			valuesReport.put("is_editable",json_data.get("is_editable").toString());
			valuesReport.put("account_validated",json_data.get("account_validated").toString());
			valuesReport.put("image_url", json_data.getString("image_url"));
			// avatar_id holds the drawable id from getAvatar as an Integer, while org_avatar_id
			// keeps the server's raw id string.
			valuesReport.put("avatar_id", getAvatar(json_data.get("avatar_id").toString()));
			valuesReport.put("image", json_data.get("is_image").toString());

			// Elapsed time uses the smallest fitting unit: min under 60 shows minutes, otherwise
			// hour under 24 shows hours, otherwise days. For example, min 90 and hour 1 give '1'
			// plus the hoursAgo string. Each field is parsed as an int, so a non-numeric value
			// ends the mapping here.
			if (Integer.parseInt(json_data.get("min").toString()) < 60) {
				time = json_data.get("min").toString() + " "+ context.getResources().getString(R.string.minAgo);
			} else if (Integer.parseInt(json_data.get("hour").toString()) < 24) {
				time = json_data.get("hour").toString() + " "+ context.getResources().getString(R.string.hoursAgo);
			} else {
				time = json_data.get("days").toString() + " "+ context.getResources().getString(R.string.dayAgo);
			}
			valuesReport.put("time", time);

			valuesReport.put("reportName", val_report[0]);
			valuesReport.put("reportThumb", val_report[1]);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return valuesReport;
	}
	
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> map_fixedPoint(Context context, JSONObject json_data) {

		// Copies the fixed-point fields with getString, which throws on a missing key and leaves
		// the rest of the map unfilled. report_id and newId both carry fixed_points_id, so these
		// maps share keys with report maps. reportName and reportThumb come from getValFixedPoint
		// and are the same for every type.
		HashMap<String, Object> valueFixedPoint = new HashMap<String, Object>();

		try {

			valueFixedPoint.put("is_official", json_data.getString("is_official"));
			valueFixedPoint.put("logo_name", json_data.getString("logo_name"));
			valueFixedPoint.put("pin_name", json_data.getString("pin_name"));
			valueFixedPoint.put("address", json_data.getString("address"));
			valueFixedPoint.put("name", json_data.getString("name"));
			valueFixedPoint.put("email", json_data.getString("email"));
			valueFixedPoint.put("phone", json_data.getString("phone"));		
			valueFixedPoint.put("report_id", json_data.getString("fixed_points_id"));
			valueFixedPoint.put("descr", json_data.getString("description"));
			valueFixedPoint.put("latitude", json_data.getString("latitude"));
			valueFixedPoint.put("longitude", json_data.getString("longitude"));
			valueFixedPoint.put("newId", json_data.getString("fixed_points_id"));				
			valueFixedPoint.put("image_name", json_data.getString("image_name"));	
			valueFixedPoint.put("type_ids", json_data.getString("fixed_points_types_id"));				

			String reportId = json_data.getString("fixed_points_types_id");

			String val_report[] = getValFixedPoint(context.getResources(), reportId).split("#");

			valueFixedPoint.put("reportName", val_report[0]);
			valueFixedPoint.put("reportThumb", val_report[1]);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return valueFixedPoint;
	}

	public HashMap<String, String> comment(Context context, JSONObject json_data) {

		// Fills the display fields for one comment; a missing key stops filling at that point and
		// the partial map is returned.
		HashMap<String, String> comenta = new HashMap<String, String>();

		try {
		
			comenta.put("comment", json_data.getString("comment_text"));
			comenta.put("username", json_data.getString("username"));
			comenta.put("commentNid", json_data.getString("comment_id"));
			comenta.put("likes", json_data.getString("likes"));
			comenta.put("ulikes", json_data.getString("ulikes"));
			comenta.put("name", json_data.getString("name"));
			comenta.put("lname", json_data.getString("lname"));
			comenta.put("avatar_id", json_data.getString("avatar_id"));		
			comenta.put("min", json_data.getString("min"));
			comenta.put("hour", json_data.getString("hour"));
			comenta.put("days", json_data.getString("days"));
			
			// Set Time based on the parsed data
			if(json_data.getString("days").equals("0")){
				
				// The unit is chosen by comparing the raw strings with '0': days '0' with hour '0'
				// shows minutes, days '0' with any other hour shows hours, and any other days
				// value shows days. For example, days '0' and hour '3' give '3' plus hoursAgo. A
				// value such as '00' does not count as zero.
				if(json_data.getString("hour").equals("0")){
							
					comenta.put("time", json_data.getString("min") + " " + context.getResources().getString(R.string.minAgo));
					
				} else {
					
					comenta.put("time", json_data.getString("hour") + " " + context.getResources().getString(R.string.hoursAgo));
				}
				
			} else {				
					
				comenta.put("time", json_data.getString("days") + " " + context.getResources().getString(R.string.dayAgo));
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return comenta;
	}

	/**
	 * Builds the minimal report map that ShareClick reads: report_id, descr and reportName from
	 * getValReport. On failure the map stays partial, and it is logged at debug level before being
	 * returned in either case.
	 */
	public HashMap<String, Object> map_report_share(Context context,SharedPreferences pref, JSONObject json_data) {
		// /getting values of report//
		HashMap<String, Object> valuesReport = new HashMap<String, Object>();

		try {

			String reportId = json_data.getString("report_type_id");
			String val_report[] = getValReport(context.getResources(), reportId).split("#");

			valuesReport.put("report_id", json_data.get("report_id").toString());
			valuesReport.put("descr", json_data.get("report_description").toString());
			valuesReport.put("reportName", val_report[0]);
			
		} catch (Exception e) {
			e.printStackTrace();

		}
		
		Log.d("map_report_share", valuesReport.toString());

		return valuesReport;
	}

	/**
	 * Translates a server result code into a localized message, success codes such as
	 * PROFILE_UPD_OK included. The first eleven codes match ignoring case and the rest only in
	 * exact case. Several codes share a string; for example, FAIL_DEVICE_TYPE_OR_TOKEN and
	 * INVALID_LOGIN_TOKEN both give EXCEPTION_FOUND. Unmatched codes give error_generico, and a
	 * null code throws.
	 */
	public String mapError(String error, Activity act) {

		if (error.equalsIgnoreCase("LOGIN_FAILED")) {
			
			return act.getString(R.string.login_fail);
		
		} else if (error.equalsIgnoreCase("USER_ALREADY_REGISTERED")) {
			
			return act.getString(R.string.user_alr_reg);
		
		} else if (error.equalsIgnoreCase("EMAIL_REPLICATED")) {
			
			return act.getString(R.string.EMAIL_REP);
		
		} else if (error.equalsIgnoreCase("VERIFICATION_CODE_INVALID")) {
			
			return act.getString(R.string.VERIFICATION_CODE_INVALID);

		} else if (error.equalsIgnoreCase("USERNAME_ALREADY_EXISTS")) {
		
			return act.getString(R.string.USERNAME_ALREADY_EXISTS);		
		
		} else if (error.equalsIgnoreCase("USERNAME_REPLICATED")) {
		
			return act.getString(R.string.USERNAME_ALREADY_EXISTS);		
		
		} else if (error.equalsIgnoreCase("USER_BLOCKED")) {
		
			return act.getString(R.string.USER_BLOCKED);		
			
		} else if (error.equalsIgnoreCase("EXCEPTION_FOUND")) {
			
			return act.getString(R.string.EXCEPTION_FOUND);
			
		} else if (error.equalsIgnoreCase("FAIL_DEVICE_TYPE_OR_TOKEN")) {
			
			return act.getString(R.string.EXCEPTION_FOUND);
			
		} else if (error.equalsIgnoreCase("INVALID_LOGIN_TOKEN")) {
			
			return act.getString(R.string.EXCEPTION_FOUND);
			
		} else if (error.equalsIgnoreCase("NO_REPORT_FOUND")) {
			
			return act.getResources().getString(R.string.NO_REPORT_FOUND);
		
		} else if (error.equals("LIKE_FAIL_USER_IS_OWNER_OF_THE_REPORT")) {
			
			return act.getResources().getString(R.string.OWNER_REPORT);
			
		} else if (error.equals("USER_ALREADY_IN_ZONE")) {

			return act.getResources().getString(R.string.USER_ALREADY_IN_ZONE);

		} else if (error.equals("INVALID_CODE_ZONE")) {

			return act.getResources().getString(R.string.INVALID_CODE_ZONE);

		} else if (error.equals("NO_ZONE_FOUND")) {

			return act.getResources().getString(R.string.NO_ZONE_FOUND);

		} else if (error.equals("PROFILE_UPD_OK")) {

			return act.getResources().getString(R.string.PROFILE_UPD_OK);

		} else if (error.equals("USERNAME_EMPTY")) {

			return act.getResources().getString(R.string.USERNAME_EMPTY);

		} else if (error.equals("EMAIL_EMPTY")) {

			return act.getResources().getString(R.string.EMAIL_EMPTY);

		} else if (error.equals("USERNAME_ALREADY_EXISTS")) {

			return act.getResources().getString(R.string.USERNAME_ALREADY_EXISTS);

		} else if (error.equals("EMAIL_EXISTS")) {

			return act.getResources().getString(R.string.EMAIL_EXISTS);

		} else if (error.equals("USERNAME_EMAIL_INCORRECT")) {

			return act.getResources().getString(R.string.USERNAME_EMAIL_INCORRECT);

		} else if (error.equals("ZONE_UPD_OK")) {

			return act.getResources().getString(R.string.ZONE_UPD_OK);

		} else if (error.equals("PWD_UPD_OK")) {

			return act.getResources().getString(R.string.PWD_UPD_OK);

		} else if (error.equals("PWDS_DIDNT_MATCH")) {

			return act.getResources().getString(R.string.PWDS_DIDNT_MATCH);

		} else if (error.equals("ZONE_NAME_ALREADY_USED")) {

			return act.getResources().getString(R.string.ZONE_NAME_ALREADY_USED);

		} else {
			
			return act.getResources().getString(R.string.error_generico);
		}
	}

	/**
	 * Plays soundZoom and briefly enlarges the view. The volume is the music stream's current
	 * level divided by its maximum, so a level of 7 out of 15 gives about 0.47 on both channels.
	 */
	public void zoomAnimation(View recentReport, int soundZoom, Activity act) {

		AudioManager mgrAudioManager;
		SoundPool soundPool;

		mgrAudioManager = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);

		float currentVolume = (float) mgrAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = (float) mgrAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float actualVolume = currentVolume / maxVolume;

		// A new SoundPool with up to 4 streams is created on every call, and soundZoom is played
		// through it.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPool.play(soundZoom, actualVolume, actualVolume, 1, 0, 1f);

		// Scales from 1.0 to 1.3 on both axes about the view's center over 150 ms; without
		// fillAfter, the view returns to its normal size when the animation ends.
		ScaleAnimation vMapLayoutZoomIn = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		vMapLayoutZoomIn.setDuration(150);
		recentReport.startAnimation(vMapLayoutZoomIn);
	}

	/**
	 * Uses the same type ids as getValReport but returns only the thumbnail. Unknown numbers fall
	 * back to the assault icon, and a non-numeric or null string throws from parseInt.
	 */
	public static int reportNameDrawable(String reportTypeId) {

		int drawableId = 0;

		switch (Integer.parseInt(reportTypeId)) {	
		
			case  1: drawableId = R.drawable.r_assult_icon; break;
			case  2: drawableId = R.drawable.r_auto_theft_icon; break;
			case  3: drawableId = R.drawable.r_burglary_icon; break;
			case  4: drawableId = R.drawable.r_shop_lifting_icon; break;
			case  5: drawableId = R.drawable.r_suspicious_activity_icon; break;
			case  6: drawableId = R.drawable.r_homicide_icon; break;
			case  7: drawableId = R.drawable.r_vandalism_icon; break;
			case  8: drawableId = R.drawable.r_drugs_icon; break;
			case  9: drawableId = R.drawable.r_sex_crime_icon; break;
			case  10: drawableId = R.drawable.r_well_done_icon; break;
			case  11: drawableId = R.drawable.r_police_icon; break;
			case  12: drawableId = R.drawable.r_security_icon; break;
			case  13: drawableId = R.drawable.r_person_icon; break;
			case  14: drawableId = R.drawable.r_pet_icon; break;
			case  15: drawableId = R.drawable.r_phone_icon; break;
			case  16: drawableId = R.drawable.r_object_icon; break;
			case  17: drawableId = R.drawable.r_id_icon; break;
			case  18: drawableId = R.drawable.r_other_icon; break;
			default : drawableId = R.drawable.r_assult_icon; break;
	      }
		
		return drawableId;
	}
	
	// Ascending order by zone name
	public Comparator<HashMap<String,String>> zoneNameComparator = new Comparator<HashMap<String,String>>() {

		  @Override
		  public int compare(HashMap<String, String> map,HashMap<String, String> map2) {
			  
		    // String.compareTo orders by UTF-16 code units, so uppercase names sort before
		    // lowercase ones ('Zeta' before 'alpha'), and a map without zoneName throws.
		    return map.get("zoneName").compareTo(map2.get("zoneName"));
		
		  }
	};
}
