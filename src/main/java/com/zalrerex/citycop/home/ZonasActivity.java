/*
 * Lists public zones within a radius chosen on a seek bar and lets the user join a zone by code or
 * open one from the list. onCreate gives the shared HelperOperation and ZonesAPICalls singletons
 * this activity and Home's fragment manager, sets a 50 km starting radius and requests zones once.
 * Each release of the seek bar requests them again with the new radius. Tapping a row hands the
 * zone to Home, opens Edit_My_Zones in Home's map container and finishes both this activity and
 * Home_zones. The commit of that transaction depends on the static isSafeToCommitFragment flag,
 * which the lifecycle callbacks set true only in onPostResume.
 */
package com.zalrerex.citycop.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.ZonesAPICalls;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.zonas.Edit_My_Zones;
import com.zalrerex.citycop.zonas.Home_zones;
import com.zalrerex.citycop.zonas.Zona;

import java.util.ArrayList;
import java.util.HashMap;

public class ZonasActivity extends FragmentActivity {
	 /**
	  * Static and set in onCreate; the adapter's getView uses it, so rows need onCreate to have
	  * run.
	  */
	 private static HelperOperation ho;
     public static ArrayList<HashMap<String,String>> zonasList;
	 private ProgressBar progressBar;
	 public static ListView listViewZonasPub;
	 private SeekBar seekBar; 
	 private int radio;// distance radius;
	 private TextView textRadio;
	 private String texto_radio;
	 private ZonesAPICalls zonesAPICalls;
	 public static ZonasAdapter adapter;
	 private static FragmentActivity act;
	 static FragmentManager fm;
	 static View view;
	 public static Context context;
	 /**
	  * Static, so every instance of this activity shares it.
	  */
	 public static boolean isSafeToCommitFragment;
	 EditText zoneCode;
	 Button send;
	 public static ZonasActivity zonasActivity;
	 
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.zones_public);
	        ho = HelperOperation.getHelperOperation();
	        // The helper works with Home's fragment manager, not with this activity's.
	        ho.setFm(Home.fragmentManager);
	    	ho.setUpActionBar(this,1);
	        ho.setBlueBar(this, R.string.zoneCoJ_btn_j, R.drawable.t_add_zone_icon, (ViewGroup) findViewById(R.id.container));
	        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	        // Starting radius in km; the seek bar below runs from 0 to 200 and starts at this
	        // value.
	        radio = 50;
			zonesAPICalls = ZonesAPICalls.getZonesAPICalls();
	        SharedPreferences pref = this.getSharedPreferences("CityCop", Context.MODE_PRIVATE);
	        zonesAPICalls.setPref(pref);
	        zonesAPICalls.setParentActivity(this);
	        listViewZonasPub = (ListView) findViewById(R.id.listView);
			progressBar = (ProgressBar) findViewById(R.id.progressbarLoading);
			textRadio = (TextView) findViewById(R.id.textRadio);
			texto_radio = getResources().getString(R.string.zones_public_radio);
			// The label is the localised prefix, two spaces, the radius and " km".
			textRadio.setText(texto_radio+"  "+radio+" km");
	        seekBar = (SeekBar) findViewById(R.id.seekBar);
	        seekBar.setMax(200);
	        seekBar.setProgress(radio);
	        zoneCode = (EditText) findViewById(R.id.etCodeZone);
	        send = (Button) findViewById(R.id.btn_send_code);
	        zonasList = new ArrayList<HashMap<String,String>>();
	        // Kept static so the row click handler can finish this activity.
	        zonasActivity = this;
			adapter = new ZonasAdapter(this, zonasList);
			listViewZonasPub.setAdapter(adapter);
			
			// Sends the field's current text to addZoneWithCode with no check on its content.
			send.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Send code to API
				    zonesAPICalls.addZoneWithCode(zoneCode.getText().toString());	
					
				}
			});
			
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){  

		          // Only the label changes while dragging; moving to 120 shows the prefix followed
		          // by "120 km".
		          public void onProgressChanged(SeekBar seekBar, int incomingRadio, boolean fromUser){  
		              radio = incomingRadio;
		              textRadio.setText(texto_radio+"  "+radio+" km");
		          }

		          public void onStartTrackingTouch(SeekBar seekBar) {
		          }

		          // Zones are fetched once on release rather than on every progress step, so
		          // dragging to 120 and letting go makes a single globalPublicZoneList(120) call.
		          public void onStopTrackingTouch(SeekBar seekBar) {
		        	  traerZonas();  
		          }  
		    });
			// The first fetch uses the 50 km default and runs before act is assigned.
			traerZonas();
			act = this;
			// Cerrar
			ImageView buttonCross= (ImageView) findViewById(R.id.ibCross);
			buttonCross.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					onBackPressed();
				}
			});
			fm = Home.fragmentManager;
			
	 }
	 
	 /**
	  * Passes the CityCop preferences, the clicked view's id and the tag "zonasActivity" to the
	  * helper.
	  */
	 public void clickActionBar(View v){
		 ho.clickActionBar(this.getSharedPreferences("CityCop", Context.MODE_PRIVATE),this, v.getId(),"zonasActivity");
	 }
	 
	 public void traerZonas(){
		 zonesAPICalls.globalPublicZoneList(radio);
	 }
		
	 /**
	  * Back closes this activity directly with finish().
	  */
	 @Override
	 public void onBackPressed() {
			finish();
	 }
		
	 public static class ZonasAdapter  extends BaseAdapter{
			 Context context;
			 ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
			 LayoutInflater inflater;
			 
			 public ZonasAdapter (Context c, ArrayList<HashMap<String,String>> l){
				this.context = c;
				this.list = l;
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 }
							
			@Override
			public int getCount() {
					// An empty list still reports one row so a placeholder is drawn; its name
					// layout is hidden, which also keeps its click listener out of reach.
					if(list.size() != 0)
					return list.size();
					else
					return 1;		
			 }
	
			@Override
			public Object getItem(int position) {
					return position;
			}
	
			@Override
			public long getItemId(int position) {
					return 0;
			}
	
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View vi = inflater.inflate(R.layout.my_zones_adapter_lay, null);
	            TextView tv = (TextView) vi.findViewById(R.id.tvZoneName);
	            ImageView ib = (ImageView) vi.findViewById(R.id.ibDelete);
	            ib.setVisibility(View.GONE);
	            RelativeLayout r = (RelativeLayout) vi.findViewById(R.id.nameLayout);
			    if(!(list.size()==0)){
					tv.setText(list.get(position).get("zoneName"));
					
					int icon = ho.setZoneCategoryIcon(list.get(position).get("zone_type_id"));
					tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
					
				}else{
					r.setVisibility(View.GONE);
				}	
				// Reads the row's zoneName, lat, lang, radius and zoom keys into a Zona. Stores
				// it, together with the raw row map, in Home's static fields, with addZonePublic
				// set true.
				r.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Home.zona = new Zona (list.get(position).get("zoneName"),list.get(position).get("lat"),list.get(position).get("lang"),list.get(position).get("radius"),list.get(position).get("zoom")); 
				        Home.addZonePublic = true;
				        Home.mapZone = list.get(position);
				        // Uses Home's fragment manager, so Edit_My_Zones replaces mapHome in
				        // Home's layout, slides in from the right and is added to the back stack.
				        FragmentTransaction ft = Home.fragmentManager.beginTransaction(); 
						ft.setCustomAnimations(
			            R.anim.slide_right_in, 0);
		                ft.replace(R.id.mapHome, new Edit_My_Zones());
				        ft.addToBackStack(null);
				        
				        // The transaction is committed only while the flag is true; otherwise it
				        // is dropped, yet both activities below are still finished.
				        if (isSafeToCommitFragment) { ft.commitAllowingStateLoss();}
					    ZonasActivity.zonasActivity.finish();
				        Home_zones.zones.finish();
				        Home.hideAnim();
					}
				});
				return vi;		
			}
			 
	 }
	 /**
	  * Every callback except onPostResume clears the flag, so it is true only from onPostResume
	  * until the next onPause, onStop or onDestroy. onResume runs before onPostResume, so clearing
	  * it there does not leave it false.
	  */
	 @Override 
	 protected void onStart(){
		 super.onStart();
		 isSafeToCommitFragment = false;
	 }
	 @Override 
	 protected void onPause(){
		 super.onPause();
		 isSafeToCommitFragment = false;
	 }
	 @Override 
	 protected void onDestroy(){
		 super.onDestroy();
		 isSafeToCommitFragment = false;
	 }
	 @Override 
	 protected void onStop(){
		 super.onStop();
		 isSafeToCommitFragment = false;
	 }
	 @Override 
	 protected void onPostResume(){
		 super.onPostResume();
		 isSafeToCommitFragment = true;
	 }
	 @Override 
	 protected void onResume(){
		 super.onResume();
		 isSafeToCommitFragment = false;
	 }
	 
}
