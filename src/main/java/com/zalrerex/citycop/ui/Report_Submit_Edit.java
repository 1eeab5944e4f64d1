/*
 * Lets the user edit an existing report over the map, filling the form from
 * ReportDetail.reportData and the report type from ReportFragment.reportType. onCreateView places
 * a pin at the report's marker and starts a fragment transaction. On save, onClick reads the map
 * point under the pin's tip, checks the fields and calls editReport, which sends the report
 * through ReportsAPICalls. postExecutionReportSubmit is static and uses the ctx and ft stored by
 * onCreateView, so a form must have been created before it runs. The chosen photo is kept in a
 * static bitmap that ShowPhoto reads and can clear.
 */
package com.zalrerex.citycop.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.ReportsAPICalls;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Report_Submit_Edit extends Fragment implements View.OnClickListener{

	ImageButton imgBtnCamera, ibCross;
	
	TextView tvIcon, tvAnonymous, tvCancel, tvSend, tvFound, tvLost;
	RelativeLayout reportTypeLay;
	
	EditText edDesc;
	
	/**
	 * Static so that ShowPhoto can hide the photo indicator when it removes the photo from this
	 * form.
	 */
	public static TextView tvImageCount; 
	
	// google map get latlng of marker pin center point
	ImageView ivPin;
	View view;
	TextView tvDate;
	int xy[];
	Dialog dialog;
	/**
	 * Photo picked in this form, shared with ShowPhoto; null means no new photo, and editReport
	 * then sends an empty image string.
	 */
	static Bitmap  bitmap;
	int _year, _month, _day, hour, min;
	/**
	 * Kept static so the static postExecutionReportSubmit can read string resources after the
	 * fragment is gone.
	 */
	static Context ctx;
	
	Calendar calendar = Calendar.getInstance();
	SharedPreferences pref;
	
	boolean isAnonymous = false;
	String base64String = "";
	double locLat, locLong;
	
	/**
	 * Begun in onCreateView and committed by postExecutionReportSubmit to show the Congrats
	 * screen.
	 */
	static FragmentTransaction ft;
	int pinImage;
	
	ReportsAPICalls reportsAPICalls;

	ConnectionDetector conDec;
	String anonymousStr = "0";
	static InputMethodManager imm;
	boolean checkLostFound = false;
	
	/**
	 * Codes sent as lost_found; lostFoundValue stays 0 for report types without the lost/found
	 * choice.
	 */
	int isLost = 1, isFound = 2;
	int lostFoundValue = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.report_submit, container, false);
		// The same preferences are handed to reportsAPICalls further down, before any edit call is
		// made.
		pref = getActivity().getSharedPreferences("CityCop", Context.MODE_PRIVATE);
		conDec = ConnectionDetector.getInstance(getContext());
		xy = new int[2];
		Home.isReportOpen = true;
		// The form has replaced the detail: a resume must not reopen it.
		ReportDetail.reportDetailOpen = false;
		Home.estoyFragment = true;
		// The map is cleared and made movable: the user drags the map under the fixed pin, and the
		// pin's tip marks the new location.
		Home.mMap.getUiSettings().setScrollGesturesEnabled(true);
		Home.mMap.getUiSettings().setZoomGesturesEnabled(true);
		Home.mMap.clear();
		Home.mMap.setOnMapClickListener(null);
		ctx = getContext();
		// A new form starts without a photo: neither one picked in an earlier edit nor one left by
		// a new report, which ShowPhoto would show and remove first.
		bitmap = null;
		Report_Submit.bitmap = null;
		ivPin = (ImageView) view.findViewById(R.id.ivPin);
		tvImageCount = (TextView) view.findViewById(R.id.tvImageCount);
		
		tvDate = (TextView) view.findViewById(R.id.tvDate);
		tvSend = (TextView) view.findViewById(R.id.tvSaveRep);
		reportTypeLay = (RelativeLayout) view.findViewById(R.id.menuLay);
		tvIcon = (TextView) view.findViewById(R.id.tvIcon);
		
		tvAnonymous = (TextView) view.findViewById(R.id.tvAnonymous);
		tvLost = (TextView) view.findViewById(R.id.tvLost);
		tvFound = (TextView) view.findViewById(R.id.tvFound);
		ibCross = (ImageButton) view.findViewById(R.id.ibCross);
		imgBtnCamera = (ImageButton) view.findViewById(R.id.imgBtnCamera);
		tvCancel = (TextView) view.findViewById(R.id.tvCancelRep);
		
		// The anonymous switch and anonymousStr start from the stored value, so saving without
		// tapping the switch keeps it.
		if(ReportDetail.reportData.get("is_anonymous").toString().equals("0")){
			isAnonymous = false;
			tvAnonymous.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.off_btn, 0, 0);
		} else {
			isAnonymous = true;
			anonymousStr = "1";
			tvAnonymous.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.on_btn, 0, 0);
		}
		
		// An existing server image only shows the counter; bitmap stays null, so the image string
		// sent is empty unless a new photo is picked.
		if(!ReportDetail.reportData.get("image_name").equals("")){
			tvImageCount.setVisibility(View.VISIBLE);
		}
		
		edDesc = (EditText) view.findViewById(R.id.edDesc);
		edDesc.setText(ReportDetail.reportData.get("descr").toString());
		
		ibCross.setOnClickListener(this);
		imgBtnCamera.setOnClickListener(this);
		
		tvCancel.setOnClickListener(this);
		tvAnonymous.setOnClickListener(this);
		
		tvDate.setOnClickListener(this);
		tvSend.setOnClickListener(this);
		
		// The stored date is parsed with this pattern, and the zone written in the string decides
		// the instant; it is shown as dd-MM-yyyy HH:mm in the device's zone, and a parse failure
		// leaves tvDate empty, which blocks saving.
		SimpleDateFormat sdfSource = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",Locale.US);
		sdfSource.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date date;
			try {
				date = sdfSource.parse(ReportDetail.reportData.get("reportdate").toString());
				sdfSource.setTimeZone(TimeZone.getDefault());
				SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
				SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.US);
				tvDate.setText(sdfDate.format(date.getTime()) + " " + sdfTime.format(date.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		SetReportType();
			
		// The pin's left margin is the marker's x minus half the drawable width, and its top
		// margin is the marker's y minus the full height, so the tip sits on the marker; pinWidth
		// already holds half the width.
		Point point = Home.mMap.getProjection().toScreenLocation(ReportDetail.latLngMarker);
		Drawable drawable = getResources().getDrawable(R.drawable.pin_assult);
		int pinHeight = drawable.getIntrinsicHeight();
		int pinWidth = drawable.getIntrinsicWidth() / 2;
		
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ivPin.getLayoutParams();
		rlp.setMargins(point.x - pinWidth, point.y - pinHeight, 0, 0);
		ivPin.setLayoutParams(rlp);
		ivPin.setImageResource(pinImage);
		
		// The shared API object gets the preferences and the activity before editReport can call
		// it.
		reportsAPICalls = ReportsAPICalls.getReportsAPICalls();
		reportsAPICalls.setPref(pref);
		reportsAPICalls.setParentActivity(getActivity());
		
		ft = getFragmentManager().beginTransaction();
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		imm = (InputMethodManager) getActivity()
		.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		imm.hideSoftInputFromWindow(edDesc.getWindowToken(),
				0);
	}
	
	void SetReportType() {
		// The resource string for the type is split on '#' into the label, the icon id, the
		// background colour and the pin drawable id, in that order.
		String[] data = HelperOperation.getValReport(getResources(), Integer.toString(ReportFragment.reportType)).split("#");
		setReport(data[0], Integer.valueOf(data[1]), Integer.valueOf(data[2]));
		pinImage = Integer.valueOf(data[3]);
		// Only types 13 to 18 show the lost/found choice.
		if(ReportFragment.reportType > 12 && ReportFragment.reportType < 19)
			setLostFound();
	}
	
	private void setLostFound() {
		checkLostFound = true;
		tvLost.setVisibility(View.VISIBLE);
		tvFound.setVisibility(View.VISIBLE);
		tvAnonymous.setVisibility(View.GONE);
		// Instead of the anonymous switch, the stored lost_found value is shown as checked: 1
		// checks Lost, 2 checks Found, and any other value leaves both boxes unchecked until the
		// user taps one.
		lostFoundValue = Integer.parseInt(ReportDetail.reportData.get("lost_found").toString());
		if (lostFoundValue == isLost) {
			this.checkLost();
		} else if (lostFoundValue == isFound) {
			this.checkFound();
		}
		
		tvLost.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				lostFoundValue = isLost;
				checkLost();
			}
			
		});
		
		tvFound.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				lostFoundValue = isFound;
				checkFound();
			}
			
		});
	}

	private void checkFound() {
		tvLost.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox, 0, 0, 0);
		tvFound.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
	}

	private void checkLost() {
		tvLost.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
		tvFound.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox, 0, 0, 0);
	}

	/**
	 * Set report type icon and background color
	 * @param text
	 * @param icon
	 * @param clr
	 */
	public void setReport(String text, int icon, int clr){
		tvIcon.setText(text);
		tvIcon.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		reportTypeLay.setBackgroundColor(clr);
	}
	
	/**
	 * The fragment is removed and the home views are shown only when the slide-out ends;
	 * commitAllowingStateLoss lets the removal go through even if the activity state was already
	 * saved.
	 */
	private void finishFragment(Animation anim) {
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					getFragmentManager().beginTransaction()
							.remove(Report_Submit_Edit.this).commitAllowingStateLoss();
					Home.showView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		getView().startAnimation(anim);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancelling clears the open-report and open-marker flags and hides the keyboard before
		// the form slides away; nothing is sent.
		case R.id.ibCross:
		case R.id.tvCancelRep:
			Home.isReportOpen = false;
			Home.markerOpen = false;
			imm = (InputMethodManager) getActivity()
			.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(edDesc.getWindowToken(),
					0);

			finishFragment(AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_out_to_top));
			break;
		case R.id.imgBtnCamera:
			GetImageDialog();
			break;
		// Each tap flips both the flag and the string that editReport sends.
		case R.id.tvAnonymous:
			if(isAnonymous){
				isAnonymous = false;
				anonymousStr="0";
				tvAnonymous.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.off_btn, 0, 0);
			} else {
				isAnonymous = true;
				anonymousStr="1";
				tvAnonymous.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.on_btn, 0, 0);
			}
			break;
		case R.id.tvDate:
			getDateTime();
			break;
		case R.id.tvSaveRep:
			
			// The map point is read where the pin's tip stands, as onCreateView placed it in the
			// pin's parent over the map. With the view at (460, 800) and an 80x100 drawable, it
			// reads (500, 900).
			Drawable drawable = getResources().getDrawable(R.drawable.pin_assult);
			int pinHeight = drawable.getIntrinsicHeight();
			int pinWidth = drawable.getIntrinsicWidth() / 2;
			int centerPx = ivPin.getLeft() + pinWidth;
			int centerPy = ivPin.getTop() + pinHeight;

			Point p1 = new Point(centerPx, centerPy);
			LatLng latLng = Home.mMap.getProjection().fromScreenLocation(p1);
			
			locLat = latLng.latitude;
			locLong = latLng.longitude;
			
			// Saving needs a description, a date and a map point where neither coordinate is
			// exactly 0.0; otherwise the empty-fields alert appears and the form stays open.
			if (edDesc.length() != 0 && tvDate.length() != 0 && (locLat != 0.0) && (locLong != 0.0)) {
				if (!conDec.isConnectingToInternet()) {
					showMessageAlert("", getResources().getString(R.string.no_connection), true, false);
				} else {
					imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
					
					imm.hideSoftInputFromWindow(edDesc.getWindowToken(),
							0);
					
					finishFragment(AnimationUtils.loadAnimation(ctx,
							R.anim.slide_out_to_top));
					
					// The request is started right after the animation begins; the views it reads
					// still exist, because removal waits for the animation to end.
					editReport();
				}
			} else {
				showMessageAlert("", getResources().getString(R.string.empty_fields), true, false);
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Builds a dialog whose OK button only closes it; the pos argument is not read.
	 */
	public void showMessageAlert(String title, String message, boolean cancelable, boolean pos){
		AlertDialog.Builder alertdailog = new AlertDialog.Builder(getActivity());
		
		alertdailog.setCancelable(cancelable);
		alertdailog.setTitle(title);
		alertdailog.setMessage(message);
		alertdailog.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		alertdailog.show();
	}
	
	TimePickerDialog.OnTimeSetListener time;
	/**
	 * Each call makes new listeners, so their counters start at zero; a date pick opens the time
	 * picker, and the time pick writes the combined value to tvDate.
	 */
	void getDateTime() {
		calendar = Calendar.getInstance();
		
		DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
			int noOfTimesCalled = 0;
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				// Only the first, third and later odd-numbered calls act, so a second callback for
				// the same pick does not open another time picker.
				if(noOfTimesCalled % 2 == 0) {
					_year = year;
					_month = monthOfYear;
					_day = dayOfMonth;

					TimePickerDialog timePickerDialog = new TimePickerDialog(
							getActivity(), time, calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE), false);
					timePickerDialog.show();
				}
				noOfTimesCalled++;
			}
		};

		time = new TimePickerDialog.OnTimeSetListener() {
			int noOfTimesCalled = 0;
			@Override
			public void onTimeSet(TimePicker view, int _hour, int _minute) {

				if(noOfTimesCalled % 2 == 0) {
					hour = _hour;
					min = _minute;

					view.setIs24HourView(true);

					SimpleDateFormat d = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
					SimpleDateFormat t = new SimpleDateFormat("HH:mm", Locale.US);
					t.format(calendar.getTime());
					// The stored date and the picked time are combined in the local calendar;
					// seconds keep their value from when the picker was opened.
					calendar.set(_year, _month, _day, hour, min);

					long millis = calendar.getTimeInMillis();

					// A time later than now shows a toast and leaves tvDate as it was.
					if (System.currentTimeMillis() < millis) {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.wrong_date),
								Toast.LENGTH_SHORT).show();
					} else
						tvDate.setText(d.format(calendar
								.getTime())
								+ " "
								+ t.format(calendar.getTime()));
				}
				noOfTimesCalled++;
			}
		};

		DatePickerDialog datePickerDialog = new DatePickerDialog(
				getActivity(), date, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		datePickerDialog.show();
	}
	
	/**
	 * Offers camera (request code 1), gallery (request code 2) and, only when a photo is already
	 * picked here, a link to ShowPhoto, which can view or remove it.
	 */
	void GetImageDialog() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(
				R.layout.gallery_dialog_lay, null);

		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);

		dialog.show();

		TextView galleryTv = (TextView) layout
				.findViewById(R.id.galleryTv);
		TextView cameraTv = (TextView) layout
				.findViewById(R.id.cameraTv);
		TextView cancelTv = (TextView) layout
				.findViewById(R.id.cancelTv);
		TextView showPhotoTv = (TextView) layout.findViewById(R.id.tvShowPhoto);
		
		if(bitmap != null) 
			showPhotoTv.setVisibility(View.VISIBLE);
		else 
			showPhotoTv.setVisibility(View.GONE);
		
		cameraTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, 1);
				dialog.dismiss();
			}
		});

		galleryTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent galleryIntent = new Intent(Intent.ACTION_PICK);

				galleryIntent.setType("image/*");

				startActivityForResult(galleryIntent, 2);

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
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	    if (requestCode == 1) {
	        if(resultCode == Activity.RESULT_OK){
	           // An ACTION_IMAGE_CAPTURE intent without an output URI returns only a small
	           // thumbnail in the "data" extra, and that thumbnail is what gets uploaded.
	           bitmap = (Bitmap) data.getExtras().get("data");
	           tvImageCount.setVisibility(View.VISIBLE);
	        }
	    } else if (requestCode == 2) {
	    	if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                String[] filePath = { MediaStore.Images.Media.DATA };
                Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                        filePath, null, null, null);
                // With no row or no DATA column (an image a photos app gives only as a link) the
                // user is told, as Report_Submit does, and the cursor is closed either way.
                try {
                    cursor.moveToFirst();
                    String picturePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                    bitmap = BitmapFactory.decodeFile(picturePath);
                    tvImageCount.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    showMessageAlert("", getResources().getString(R.string.error_generico), true, false);
                } finally {
                    cursor.close();
                }
	    	}
	    }
	}
	
	/**
	 * The bitmap is compressed to JPEG at quality 100 and Base64-encoded with Android's default
	 * flags; the result is also kept in base64String.
	 */
	private String base64frombitmap(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);        
	    byte[] byteArrayImage = baos.toByteArray();
	    base64String = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
	    
	    return base64String;
	}
	
	/**
	 * Runs after the edit succeeds: it reloads the reports, resets the home flags, and replaces
	 * the map container with Congrats carrying the edit-ok message, using the transaction begun in
	 * onCreateView.
	 */
	public static void postExecutionReportSubmit() {
		
		Home.load_reports();
		Home.isReportOpen = false;
		// The detail shown before the edit is stale: the next resume must not reopen it.
		ReportDetail.reportDetailOpen = false;
		Home.markerOpen = false;
		Home.estoyFragment = false;
		Home.mMap.getUiSettings().setScrollGesturesEnabled(true);
		Home.mMap.getUiSettings().setZoomGesturesEnabled(true);
		
		Bundle bundle = new Bundle();
    	bundle.putString("editreport", ctx.getResources().getString(R.string.edit_report_ok));
		Congrats congrats = new Congrats();
		congrats.setArguments(bundle);
		
		ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		ft.replace(R.id.mapHome, congrats);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	
	private void editReport() {
		// tvDate is read as local time; if it cannot be parsed, timeInMilli stays 0.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		
		SimpleDateFormat sdf_ = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		sdf_.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		String date = tvDate.getText().toString().trim();
		Date d;
		long timeInMilli = 0;
		try {
			d = sdf.parse(date);
			timeInMilli = d.getTime();
		} catch (ParseException e) {
			if(date.length() > 0) {
				e.printStackTrace();
			}else{
				System.err.println(e.getMessage());
			}
		}
		
		// The current zone and DST offset are subtracted before formatting in the local zone, so
		// dt holds the UTC wall time: at UTC+2, 14:00 becomes 12:00, while date keeps the local
		// text as typed.
		Calendar mCalendar = Calendar.getInstance();
		long offset = mCalendar.get(Calendar.ZONE_OFFSET) + mCalendar.get(Calendar.DST_OFFSET);
		sdf_.setTimeZone(TimeZone.getDefault());
		String dt = sdf_.format(timeInMilli - offset);
		
		// Reports of type 8 are always sent as anonymous, whatever the switch shows.
		if(ReportDetail.reportData.get("type_ids").toString().equalsIgnoreCase("8")) {
			anonymousStr = "1";
		}
		
		// The new photo is encoded only when one was picked here; otherwise an empty string is
		// passed in its place.
		if(bitmap != null) {
			reportsAPICalls.editReport(ReportDetail.reportData.get("newId").toString(), locLat, locLong,
					ReportDetail.reportData.get("type_ids").toString(), edDesc.getText().toString().trim(), anonymousStr, lostFoundValue+"",
							base64frombitmap(bitmap), dt, date);
		} else
			reportsAPICalls.editReport(ReportDetail.reportData.get("newId").toString(), locLat, locLong,
					ReportDetail.reportData.get("type_ids").toString(), edDesc.getText().toString().trim(), anonymousStr, lostFoundValue+"",
							"", dt, date);
	}
}
