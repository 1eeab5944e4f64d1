/*
 * Runs the report form that slides over the home map, where the user sets a description, a date
 * and time, anonymity, an optional photo and, for some types, a lost or found choice. On send,
 * onClick turns the screen point under the pin view into a map coordinate and checks the fields,
 * then slides the form out and has addReport pass everything to ReportsAPICalls. The report type
 * is read from ReportFragment.reportType when the view is created. The static fields ctx, pref, ft
 * and bitmap keep the values from the latest onCreateView for the static
 * postExecutionReportSubmit. That callback logs analytics, resets the shared Home and
 * ReportFragment flags and replaces the form with a Congrats fragment.
 */
package com.zalrerex.citycop.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.ReportsAPICalls;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click on the cancel, camera, anonymity, date and send views goes through the one onClick
 * switch below; the lost and found boxes get their own listeners.
 */
public class Report_Submit extends Fragment implements View.OnClickListener {
	/**
	 * Reused on each send as the output buffer of getLocationOnScreen: index 0 is x and index 1 is
	 * y.
	 */
	int[] xy;
	View view;
	/**
	 * Begun in onCreateView but committed only in postExecutionReportSubmit, so one form can show
	 * at most one Congrats through it.
	 */
	static FragmentTransaction ft;

	ImageButton ibCross, imgBtnCamera;
	RelativeLayout reportTypeLay;
	EditText edDesc;
	/**
	 * Hidden until onActivityResult gets a camera or gallery result.
	 */
	public static TextView tvImageCount;
	TextView tvDate;
	TextView tvIcon, tvCancel, tvAnonymous, tvSend;
	ImageView  ivPin;

	int pinImage;
	ConnectionDetector conDec;

	/**
	 * Static, with ctx, so the static postExecutionReportSubmit can use the values stored by the
	 * latest onCreateView.
	 */
	static SharedPreferences pref;
	static Context ctx;

	int _year;
	int _month;
	int _day;
	int hour;
	int min;

	TimePickerDialog.OnTimeSetListener time;
	Calendar calendar = Calendar.getInstance();

	boolean isAnonymous = false;
	static Bitmap bitmap;
	Dialog dialog;

	String base64String = "";
	InputMethodManager imm;

	/**
	 * Sent as the anonymity flag: "0" or "1", kept in step with isAnonymous by the tvAnonymous
	 * click.
	 */
	String anonymousStr = "0";

	ReportsAPICalls reportsAPICalls;

	/**
	 * True only after setLostFound runs; send then requires lostFoundValue to be isLost (1) or
	 * isFound (2), with 0 meaning nothing chosen yet.
	 */
	boolean checkLostFound = false;
	int isLost = 1, isFound =2, lostFoundValue = 0;

	/**
	 * Set on each send from the map point under the pin; a value of exactly 0 counts as missing in
	 * validation.
	 */
	double locLat, locLong;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.report_submit, container, false);
		pref = getActivity().getSharedPreferences("CityCop", Context.MODE_PRIVATE);
		conDec = ConnectionDetector.getInstance(getContext());
		xy = new int[2];
		ctx = getContext();
		// A new form starts without a photo: the static bitmap still holds one picked for a
		// cancelled or failed report.
		bitmap = null;
		Home.isReportOpen = true;
		// Clears all map markers so the centred pin view alone marks the spot being reported.
		Home.mMap.clear();
		Home.estoyFragment = true;

		ivPin = (ImageView) view.findViewById(R.id.ivPin);
		tvImageCount = (TextView) view.findViewById(R.id.tvImageCount);
		tvDate = (TextView) view.findViewById(R.id.tvDate);
		tvSend = (TextView) view.findViewById(R.id.tvSaveRep);
		tvCancel = (TextView) view.findViewById(R.id.tvCancelRep);
		ibCross = (ImageButton) view.findViewById(R.id.ibCross);
		imgBtnCamera = (ImageButton) view.findViewById(R.id.imgBtnCamera);
		reportTypeLay = (RelativeLayout) view.findViewById(R.id.menuLay);
		tvIcon = (TextView) view.findViewById(R.id.tvIcon);
		tvAnonymous = (TextView) view.findViewById(R.id.tvAnonymous);
		edDesc = (EditText) view.findViewById(R.id.edDesc);
		// Tips and type 12 share the tip hint; every other type uses the general hint.
		if (Home.isReportTip) {
			edDesc.setHint(getResources().getString(R.string.desc_hint_report_tip));
		} else {
			if (ReportFragment.reportType == 12) {
				edDesc.setHint(getResources().getString(R.string.desc_hint_report_tip));
			} else {
				edDesc.setHint(getResources().getString(R.string.desc_hint));
			}
		}

		ibCross.setOnClickListener(this);

		tvCancel.setOnClickListener(this);
		imgBtnCamera.setOnClickListener(this);
		tvAnonymous.setOnClickListener(this);
		tvDate.setOnClickListener(this);
		tvSend.setOnClickListener(this);

		// The label starts at the current time in the same "dd-MM-yyyy HH:mm" pattern that
		// addReport parses back.
		SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm", Locale.US);
		tvDate.setText(sf.format(calendar.getTime()) + " "
				+ sf1.format(calendar.getTime()));

		// Must run before setImageResource below, because it is what sets pinImage.
		SetReportType();
		addMarkerMap();

		ivPin.setImageResource(pinImage);

		reportsAPICalls = ReportsAPICalls.getReportsAPICalls();
		reportsAPICalls.setPref(pref);
		reportsAPICalls.setParentActivity(getActivity());
		// The transaction is created here, while the fragment is attached, and committed later
		// from the static callback.
		ft = getFragmentManager().beginTransaction();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides any keyboard that is still up each time the form becomes visible.
		imm.hideSoftInputFromWindow(edDesc.getWindowToken(), 0);
	}

	void addMarkerMap() {
		Home.mMap.clear();
		// Removing the click listener stops map taps from running whatever handler Home had set
		// while the form is open.
		Home.mMap.setOnMapClickListener(null);
	}

	void SetReportType() {
			if (Home.isReportTip) {
				// A tip always uses type "12": ReportFragment.reportType, which the send reads,
				// may still hold the last type picked or viewed.
				ReportFragment.reportType = 12;
				String getReportData = HelperOperation.getValReport(getResources(), "12");
				// The resource string is split on "#" into title, icon resource, background colour
				// and pin resource, read in that order by the lines below.
				String[] s = getReportData.split("#");
				setReport(s[0], Integer.valueOf(s[1]), Integer.valueOf(s[2]));
				pinImage = Integer.valueOf(s[3]);
			} else {
				String getReportData = HelperOperation.getValReport(getResources(), String
						.valueOf(ReportFragment.reportType));
				String[] s = getReportData.split("#");
				setReport(s[0], Integer.valueOf(s[1]), Integer.valueOf(s[2]));
				pinImage = Integer.valueOf(s[3]);

				// Types 13 to 18 are the lost-and-found group, which also need a lost or found
				// choice.
				if (ReportFragment.reportType > 12 && ReportFragment.reportType < 19) {
					setLostFound();
				}
			}
	}

	/**
	 * Shows the two boxes as a pair that works like radio buttons and hides the anonymity toggle,
	 * so anonymousStr stays at its default unless addReport overrides it.
	 */
	private void setLostFound() {
		checkLostFound = true;
		final TextView tvLost = (TextView) view.findViewById(R.id.tvLost);
		final TextView tvFound = (TextView) view.findViewById(R.id.tvFound);
		tvLost.setVisibility(View.VISIBLE);
		tvFound.setVisibility(View.VISIBLE);
		tvAnonymous.setVisibility(View.GONE);

		tvLost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lostFoundValue = isLost;
				tvLost.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
				tvFound.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox, 0, 0, 0);
			}
		});

		tvFound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lostFoundValue = isFound;
				tvLost.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox, 0, 0, 0);
				tvFound.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
			}
		});
	}

	public void setReport(String title, int icon, int color) {
		tvIcon.setText(title);
		tvIcon.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		reportTypeLay.setBackgroundColor(color);
	}

	/**
	 * Starts the exit animation on the fragment's root view; the fragment is removed and Home's
	 * view restored only when the animation ends.
	 */
	private void finishFragment(Animation a) {
		// remove this fragment once the exit animation ends
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					// commitAllowingStateLoss lets the removal go through even if the activity has
					// already saved its state, where commit would throw.
					getFragmentManager().beginTransaction().remove(Report_Submit.this)
							.commitAllowingStateLoss();
					Home.estoyFragment = false;
					Home.showView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		getView().startAnimation(a);
	}

	@Override
	public void onClick(View v) {
		Animation a;
		switch (v.getId()) {
			case R.id.ibCross:
			case R.id.tvCancel:
			case R.id.tvCancelRep:
				Log.e("Report Submit", "cancel click");
				Home.isReportOpen = true;

				imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edDesc.getWindowToken(), 0);

				a = AnimationUtils.loadAnimation(getActivity(),
						R.anim.slide_out_to_top);
				finishFragment(a);
				Home.isReportTip = false;
				Home.estoyFragment = false;
				break;

			case R.id.imgBtnCamera:
				// Request code 1 here must match case 1 in onRequestPermissionsResult, which opens
				// the image dialog once the permission is granted. Asked by the fragment, so the
				// result comes back to it.
				if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED) {
					GetImageDialog();
				} else {
					requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
				}
				break;

			case R.id.tvAnonymous:
				if (isAnonymous) {
					isAnonymous = false;
					anonymousStr = "0";
					tvAnonymous.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.off_btn, 0);
				} else {
					isAnonymous = true;
					anonymousStr = "1";
					tvAnonymous.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.on_btn, 0);
				}
				break;

			case R.id.tvDate:
				getDateTime();
				break;

			case R.id.tvSaveRep:
				// The offset below always comes from this one pin drawable's size, whatever pin
				// the current type shows.
				Drawable myDrawable = getResources().getDrawable(R.drawable.pin_assult);

				int halfHeightDrawable = (myDrawable.getIntrinsicHeight() / 2);
				int halfWidthDrawable = (myDrawable.getIntrinsicWidth() / 2);

				ivPin.getLocationOnScreen(xy);

				// Screen point half a pin width right of and half a pin height above the pin view's corner
				int x = xy[0] + halfWidthDrawable;
				int y = (xy[1] - halfHeightDrawable);

				Point desiredPoint = new Point(x, y);

				// For example, with the pin view at screen (100, 500) and a 60 by 80 drawable, the
				// point asked for is (130, 460), and the map projection turns it into the latitude
				// and longitude sent.
				LatLng loc = Home.mMap.getProjection().fromScreenLocation(desiredPoint);

				locLat = loc.latitude;
				locLong = loc.longitude;

				// Checks run in order and stop at the first failure: a missing lost or found
				// choice, then empty fields with the message for lost-and-found or regular
				// reports, then the network check.
				if (checkLostFound && lostFoundValue == 0) {
					showMessageAlert("", getResources().getString(R.string.empty_lostFound), true);
					break;
				} else if ((edDesc.length() == 0 || tvDate.length() == 0 || locLat == 0 || locLong == 0) && checkLostFound) {
					showMessageAlert("", getResources().getString(R.string.empty_report_lost_found_fields), true);
					break;
				} else if ((edDesc.length() == 0 || tvDate.length() == 0 || locLat == 0 || locLong == 0) && !checkLostFound) {
					showMessageAlert("", getResources().getString(R.string.empty_report_fields), true);
					break;
				} else if (!conDec.isConnectingToInternet()) {
					showMessageAlert("", getResources().getString(R.string.no_connection), true);
					break;
				}

				// The views stay attached while the slide-out runs, so addReport can still read
				// edDesc and tvDate after the animation has started.
				a = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_top);
				finishFragment(a);
				addReport();
				break;

			default:
				break;
		}
	}

	/**
	 * isCancel decides whether back or an outside tap closes the dialog; the OK button always
	 * closes it.
	 */
	public void showMessageAlert(String title, String desc, boolean isCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setCancelable(isCancel);
		builder.setTitle(title);
		builder.setMessage(desc);
		builder.setPositiveButton(getResources().getString(R.string.okay),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		builder.show();
	}

	/**
	 * Starts from a fresh calendar set to now, so the date picker opens on today and the time
	 * picker on the current hour and minute in 12-hour style.
	 */
	void getDateTime() {
		calendar = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
			int noOfTimesCalled = 0;

			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				// Both listeners act only on the first, third and later odd-numbered calls of
				// their own counter and ignore the calls in between.
				if (noOfTimesCalled % 2 == 0) {
					_year = year;
					_month = monthOfYear;
					_day = dayOfMonth;
					new TimePickerDialog(getActivity(), time, calendar
							.get(Calendar.HOUR_OF_DAY), calendar
							.get(Calendar.MINUTE), false).show();
				}
				noOfTimesCalled++;
			}

		};

		time = new TimePickerDialog.OnTimeSetListener() {
			int noOfTimesCalled = 0;

			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (noOfTimesCalled % 2 == 0) {
					hour = hourOfDay;
					min = minute;
					view.setIs24HourView(true);
					SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy",
							Locale.US);
					SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm",
							Locale.US);
					sf1.format(calendar.getTime());
					// The chosen date and time are written into the shared calendar, whose
					// millisecond value is then compared with the current time.
					calendar.set(_year, _month, _day, hour, min);
					long time = calendar.getTimeInMillis();
					System.out.println("time is >>>> + " + time);
					// A future time only brings up a toast and leaves the label unchanged, so the
					// label never shows a time later than when it was picked.
					if (System.currentTimeMillis() < time) {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.wrong_date),
								Toast.LENGTH_SHORT).show();
					} else {
						tvDate.setText(sf.format(calendar.getTime()) + " "
								+ sf1.format(calendar.getTime()));
					}
				}
				noOfTimesCalled++;
			}

		};
		DatePickerDialog dpDialog = new DatePickerDialog(getActivity(), date,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		dpDialog.show();
	}

	/**
	 * Shows a full-width dialog centred on screen that offers camera, gallery, viewing the held
	 * photo, or cancel.
	 */
	void GetImageDialog() {
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.gallery_dialog_lay,
				null);

		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(popupView);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;

		dialog.getWindow().setAttributes(layoutParams);
		dialog.show();

		TextView galleryTv = (TextView) popupView.findViewById(R.id.galleryTv);
		TextView cameraTv = (TextView) popupView.findViewById(R.id.cameraTv);
		TextView cancelTv = (TextView) popupView.findViewById(R.id.cancelTv);
		TextView showPhotoTv = (TextView) popupView.findViewById(R.id.tvShowPhoto);
        // "Show photo" appears only when a bitmap is held for this form.
        if(bitmap!=null)
        {
			showPhotoTv.setVisibility(View.VISIBLE);
        }
		else
		{
			showPhotoTv.setVisibility(View.GONE);
		}

		cameraTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// Request code 1 is handled in onActivityResult as a camera result, which carries
				// its image as a Bitmap in the "data" extra.
				startActivityForResult(intent, 1);
				dialog.dismiss();
			}
		});

		galleryTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				// Request code 2 is handled in onActivityResult as a gallery pick, which returns a
				// content Uri.
				startActivityForResult(intent, 2);
				dialog.dismiss();
			}
		});

		showPhotoTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShowPhoto.class);
				getActivity().startActivity(intent);
				dialog.dismiss();
			}
		});

		cancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Stores the chosen image in the static bitmap; addReport later compresses it if it is still
	 * set.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == 1) {
				if (resultCode == Activity.RESULT_OK) {

					if (data != null)
						if (data.hasExtra("data"))
							bitmap = (Bitmap) data.getExtras().get("data");
                    // Shown for any OK camera result, even when no "data" extra arrived and bitmap
                    // is left as it was.
                    tvImageCount.setVisibility(View.VISIBLE);
				}
			} else if (requestCode == 2) {
				if (resultCode == Activity.RESULT_OK) {
					Uri image = data.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					// Looks up the file path in the media DATA column and decodes the file into a
					// full-size bitmap.
					Cursor cursor = getActivity().getContentResolver().query(image, filePathColumn, null, null, null);
					try {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						String picPath = cursor.getString(columnIndex);
						bitmap = BitmapFactory.decodeFile(picPath);
						tvImageCount.setVisibility(View.VISIBLE);
					} finally {
						cursor.close();
					}
				}
			}
		}catch (Exception e){
			showMessageAlert("", getResources().getString(R.string.error_generico), true);
		}
	}

	/**
	 * Compresses to JPEG at quality 50 and Base64-encodes the bytes; DEFAULT mode inserts line
	 * breaks into the output. The result is also kept in base64String.
	 */
	private String base64frombitmap(Bitmap mediaData) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		mediaData.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		byte[] mediaArray = baos.toByteArray();
		base64String = Base64.encodeToString(mediaArray, Base64.DEFAULT);
		return base64String;
	}

	/**
	 * Sends the report with two times: dd shifted by the current zone and DST offsets, and the
	 * label text as the user sees it.
	 */
	private void addReport() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));

		String dd = tvDate.getText().toString().trim();
		Long mid = (long) 0;
		try {
			// If parsing fails, mid stays 0 and the shifted time is built from the epoch.
			mid = sdf.parse(dd).getTime();
		} catch (ParseException e) {
			if (dd.length() > 0) {
				e.printStackTrace();
			} else {
				System.err.println(e.getMessage());
			}
		}

		Calendar cal = Calendar.getInstance();
		// For example, on a device at UTC+2 with no DST, a label ending in 14:30 parses to 12:30
		// UTC; subtracting two hours gives 10:30 UTC, which the local-zone formatter below prints
		// as 12:30. The offsets come from the current moment, not from the chosen date.
		mid = mid - (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));

		dateFormatGmt.setTimeZone(TimeZone.getDefault());

		// Convert Local Time to UTC
		dd = dateFormatGmt.format(mid);

		// Type 8 is always sent as anonymous, whatever the toggle says.
		if(ReportFragment.reportType == 8)
			anonymousStr = "1";

		String reportTypeStr;

		// Type 0 is sent as "12", the same type used for tips.
		if(ReportFragment.reportType != 0) {
			reportTypeStr = "" + ReportFragment.reportType;
		} else {
			reportTypeStr = "12";
		}

		// With no photo, an empty string takes the place of the Base64 image.
		if (bitmap != null) {
			reportsAPICalls.addReport(locLat, locLong, reportTypeStr, ""
					+ ReportFragment.reportType_count, edDesc.getText().toString().trim(), anonymousStr, ""+ lostFoundValue,
					base64frombitmap(bitmap), dd, tvDate.getText().toString().trim());
		} else {
			reportsAPICalls.addReport(locLat, locLong, reportTypeStr, ""
					+ ReportFragment.reportType_count, edDesc.getText().toString().trim(),anonymousStr, ""+ lostFoundValue,
					"", dd, tvDate.getText().toString().trim());
		}
	}

	/**
	 * Runs after a successful submit using the static ctx, pref and ft left by the latest
	 * onCreateView. It logs the create-report event to the Facebook, Mixpanel and Firebase
	 * loggers, then opens Congrats with share data built from the response.
	 */
	public static void postExecutionReportSubmit(JSONObject reportObject) {
		AppEventsLogger logger = AppEventsLogger.newLogger(ctx);
		logger.logEvent(ctx.getResources().getString(R.string.createReport));
		MixpanelAPI instance = MixpanelAPI.getInstance(ctx, ctx.getResources().getString(R.string.mixpanel_token));
		instance.track(ctx.getResources().getString(R.string.createReport));
		FirebaseAnalytics.getInstance(ctx).logEvent(ctx.getResources().getString(R.string.createReport),null);
		FirebaseAnalytics.getInstance(ctx).logEvent(ctx.getResources().getString(R.string.ga_new_report),null);

		// The report type count goes back to 1 after every non-tip report; after a tip it is left
		// as it was.
		if(!Home.isReportTip)
			ReportFragment.reportType_count = 1;

		try {
			// If the response has no "report_id", Home.reportID keeps its earlier value and the
			// flow goes on.
			Home.reportID = reportObject.getString("report_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// bitmap is static, so a chosen photo outlives the fragment; it is cleared here, when the
		// next form opens, and when ShowPhoto removes it.
		bitmap = null;
		Home.isReportTip = false;
		// Congrats replaces the form, so the slide-out's end may never run to clear this.
		Home.estoyFragment = false;
		Home.load_reports();

		Congrats congrats = new Congrats();
		congrats.reportDataSelect = HelperOperation.getHelperOperation().map_report_share(ctx, pref, reportObject);
		// Uses the transaction begun in onCreateView, so Congrats takes the place of whatever is
		// in mapHome and can be left with back.
		ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		ft.replace(R.id.mapHome, congrats);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
			case 1:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					GetImageDialog();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
