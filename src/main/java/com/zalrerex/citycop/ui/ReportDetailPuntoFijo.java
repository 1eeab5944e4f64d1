/*
 * Shows the detail card for one fixed point whose values are placed in the static puntoFijoData
 * map before the fragment is created. onCreateView fills the text views from that map, turns the
 * address into a directions link, sends phone and mail taps to other apps and loads the logo from
 * a base path in preferences plus the logo name. It also takes over the shared map in Home: it
 * clears it, adds one marker for the point, locks scrolling and zooming, and pans the camera.
 * Closing goes through the static finishFragment, which slides the card out, removes it, clears
 * the open flags and restores the home view.
 */
package com.zalrerex.citycop.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.zalrerex.citycop.R;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.home.Home;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

public class ReportDetailPuntoFijo extends Fragment implements View.OnClickListener 
{
	/**
	 * Must be filled before the view is created. Each key read below (descr, name, reportName,
	 * email, phone, address, latitude, longitude, logo_name, pos, pin_name, type_ids) needs a
	 * non-null value, because each one is read through toString().
	 */
	static public HashMap<String , Object > puntoFijoData;
	static View cView;
	static FragmentManager fm;
	static ReportDetailPuntoFijo repCon;
	TextView actDist;
	TextView actDesc;
	TextView userName;
	TextView tvMail;
	TextView tvTel;
	SharedPreferences pref;
	ConnectionDetector conDec;
	/**
	 * mapWindowTap is cleared when the card is closed by its cross or by an alert.
	 * fixedPointDetailOpen is cleared only when the slide-out animation ends.
	 */
	public static boolean mapWindowTap,fixedPointDetailOpen;

	ImageView ivLogo,ivIcono;
	/**
	 * This is public and static so other screens can read the position of the point shown most
	 * recently. It is replaced on every onCreateView.
	 */
	public static LatLng latLngMarker;
	Marker marker;

	RelativeLayout FPTypeLay;
	TextView tittleNameFP,tvIcon;
	Animation animGrow;

	public static View shadowView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		cView=inflater.inflate(R.layout.report_detail_punto_fijo,container,false);

		FirebaseAnalytics  firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
		firebaseAnalytics.logEvent(getContext().getResources().getString(R.string.ga_show_fix_point),null);

		// Scales from 1x to 1.5x on both axes around the view's own centre (pivot 0.5, 0.5
		// relative to self) over 100 ms.
		animGrow = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animGrow.setDuration(100);
		
		// Kept in static fields because finishFragment is static and has no instance of its own to
		// reach the manager or this fragment.
		fm = getFragmentManager();
		repCon=this;
		pref = getActivity().getSharedPreferences("CityCop", Context.MODE_PRIVATE);
		conDec = ConnectionDetector.getInstance(getContext());
		FPTypeLay =  (RelativeLayout) cView.findViewById(R.id.FPTypeLay);
		tvIcon = (TextView) cView.findViewById(R.id.tvIcon);
		actDist= (TextView) cView.findViewById(R.id.actDist);
		actDesc= (TextView) cView.findViewById(R.id.actDesc);
		tittleNameFP = (TextView) cView.findViewById(R.id.tittleNameFP);
		userName = (TextView) cView.findViewById(R.id.tvUserName);
		tvMail = (TextView) cView.findViewById(R.id.tvMail);
		tvTel = (TextView) cView.findViewById(R.id.tvTelefono);
		ivLogo = (ImageView) cView.findViewById(R.id.ivLogo);
		ivIcono = (ImageView) cView.findViewById(R.id.ivIcono);

		// A key that is missing from puntoFijoData throws a NullPointerException here and stops
		// the view from being built.
		actDesc.setText(puntoFijoData.get("descr").toString());
		tittleNameFP.setText(puntoFijoData.get("name").toString());

		String reportName = puntoFijoData.get("reportName").toString();
		// The leading spaces keep the label clear of the left drawable that SetFPType may add.
		tvIcon.setText("   "+reportName);
		tvMail.setText(puntoFijoData.get("email").toString());
		tvTel.setText(puntoFijoData.get("phone").toString());

		actDist.setText(" "+puntoFijoData.get("address").toString());


			////CREAMOS URL PARA DIJERIRNOS AL MAPA AL DAR CLICK////
			String mapsUrl = "http://maps.google.com/maps?" + "daddr=" + puntoFijoData.get("latitude").toString() + ","+ puntoFijoData.get("longitude").toString() +"&amp;14=";
				// The link text is the address and its target is a directions URL built from the
				// point's latitude and longitude.
				String mapsLink = "<a href=\""+mapsUrl+"\">"+puntoFijoData.get("address").toString()+"</a>";

			////HACEMOS EL TEXTVIEW CLICKEABLE Y AGRAGAMOS URL AL TEXTO/////
				actDist.setText(Html.fromHtml(mapsLink));
				// Without LinkMovementMethod the link from Html.fromHtml is drawn but does not
				// respond to taps.
				actDist.setMovementMethod(LinkMovementMethod.getInstance());


		tvTel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Home.vuelvoAfuera = true;
				////LLAMANDO////
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
				{
					// No explanation needed, we can request the permission.
					ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
				}
				else
				{
					// ACTION_CALL dials at once, which is why CALL_PHONE is checked first. When
					// the permission is missing, the tap only asks for it, and the user has to tap
					// again once it is granted.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// The displayed number is trimmed and prefixed with "+", so " 56912345678 "
					// becomes tel:+56912345678.
					callIntent.setData(Uri.parse("tel:+" + tvTel.getText().toString().trim()));
					startActivity(callIntent);
				}
			}
		});

		tvMail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Home.vuelvoAfuera = true;
				////SE ACCEDE A APP DE CORREO////

				Intent emailIntent = new Intent(Intent.ACTION_SEND);

				// The message/rfc822 type limits the chooser to apps that handle email messages.
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { puntoFijoData.get("email").toString() });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "");

				// If no app can take the intent, startActivity throws ActivityNotFoundException,
				// and a toast is shown instead of crashing.
				try
				{
					startActivity(Intent.createChooser(emailIntent,getResources().getString(R.string.send_mail)));
				}
				catch (ActivityNotFoundException ex)
				{
					Toast.makeText(getActivity(),getResources().getString(R.string.error_mail), Toast.LENGTH_SHORT).show();
				}
			}
		});

		ImageButton ibCross = (ImageButton) cView.findViewById(R.id.ibCross);
		ibCross.setOnClickListener(this);

		// The logo URL is the base path stored under "path_url_fixedPoint_logos" followed by
		// logo_name. If that preference was never saved, only logo_name is used.
		String URLLogos = pref.getString("path_url_fixedPoint_logos","")+puntoFijoData.get("logo_name").toString();
		Glide.with(getContext()).load(Uri.parse(URLLogos)).into(ivLogo);

		// Double.parseDouble throws NumberFormatException when a coordinate is not numeric.
		latLngMarker = new LatLng(Double.parseDouble((puntoFijoData.get("latitude").toString())), Double.parseDouble((puntoFijoData.get("longitude").toString())));

		// Clearing the map first removes every other marker, so only this point stays on the map.
		Home.mMap.clear();

		marker = Home.mMap.addMarker(new MarkerOptions()
				.title((puntoFijoData.get("pos").toString()))
				.position(latLngMarker));

		// A case-insensitive match on "pin_pdi.png" picks the PDI pin. Any other pin_name gets the
		// police station marker.
		if(puntoFijoData.get("pin_name").toString().equalsIgnoreCase("pin_pdi.png"))
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_pdi));
		else
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_police_station));

		
		SetFPType();

		Home.mMap.getUiSettings().setScrollGesturesEnabled(false);
		Home.mMap.getUiSettings().setZoomGesturesEnabled(false);
		Home.markerOpen=true;
		// The camera targets a spot 0.007 degrees north of the marker at zoom 15, so the marker
		// sits below the centre of the screen. For example, a latitude of -33.450 gives a target
		// of -33.443.
		Home.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLngMarker.latitude+0.007,latLngMarker.longitude), 15));

		return cView;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch(requestCode)
		{
			case 1:
			{
				if(grantResults.length > 0)
				{
					int p1 = grantResults[0];
				}
			}
		}
	}

	/**
	 * Only a type_ids value of exactly "1" restyles the header: it sets the police icon and a blue
	 * bar and hides ivIcono. Any other value keeps the layout's defaults.
	 */
	void SetFPType()
	{
		if (puntoFijoData.get("type_ids").toString().equals("1"))
		{
			tvIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.police_station_icon_ , 0, 0, 0);
			FPTypeLay.setBackgroundColor(Color.parseColor("#012298"));
			ivIcono.setVisibility(View.GONE);
		}
	}

	/**
	 * This method is static so other screens can close the detail. It uses cView, fm and repCon
	 * from the most recent onCreateView, so it must not run before one.
	 */
	public static void finishFragment()
	{
		Animation transitionTopDown = AnimationUtils.loadAnimation(Home.getContext(), R.anim.slide_out_to_top);
		transitionTopDown.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{}

			@Override
			public void onAnimationRepeat(Animation animation)
			{}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				try
				{
					fixedPointDetailOpen=false;
					Home.markerOpen=false;
					// Removal waits for the end of the slide-out so the animation plays on a view
					// that is still attached. It may end after the state was saved, so the removal
					// allows state loss rather than leave the detail shown with the flags cleared.
					fm.beginTransaction().remove(repCon).commitAllowingStateLoss();
					Home.showView();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		cView.startAnimation(transitionTopDown);
	}
	
	/**
	 * Builds a one-button alert. When activityClose is true, pressing OK also clears mapWindowTap
	 * and closes the detail through finishFragment.
	 */
	public void showMessageAlert(final String title, final String message,boolean setCancelable, final boolean activityClose)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(setCancelable);

		// Set Dialog Title
		builder.setTitle(title);
		// Set Dialog Message
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
					if(activityClose)
					{
						mapWindowTap=false;
						finishFragment();
					}
				}
			});

		AlertDialog alertDialog = builder.create();

		// Showing Alert Message
		alertDialog.show();
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			// The cross clears mapWindowTap and Home.esPF before the slide-out starts.
			case R.id.ibCross:
				mapWindowTap=false;
				Home.esPF=false;
				finishFragment();
			break;
		}
	}

}
