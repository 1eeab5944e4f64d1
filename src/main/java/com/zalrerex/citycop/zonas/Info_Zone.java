/*
 * Shows the details of the zone held in Home.zona (name, public or private type with its
 * invitation code, category icon, chat-silence state and participant list) and lets the user edit,
 * invite to, leave or silence that zone. onCreate must run first. It stores this activity in the
 * static Info_zone, wires the shared ZonesAPICalls singleton to it, and sets the static helper and
 * connection detector that the adapter, dialogs and silenciar task use. Silencing goes through
 * openMenuMute and onRadioButtonClicked. These change Home.zona.silence_chat, days and
 * silence_text, then start silenciar, which posts the change to Constants.URL and updates the
 * label when the server accepts it.
 */
package com.zalrerex.citycop.zonas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.ZonesAPICalls;
import com.zalrerex.citycop.chat.ChatActivity;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.Constants;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Info_Zone extends Activity {
	
	/**
	 * Static handle to the running screen; the leave dialog, toasts and the silenciar task reach
	 * the UI through it, so onCreate must have set it before any of them run.
	 */
	public static Activity Info_zone;
	private Button edit, salir;
	private TextView zone_name, zone_type, estado_silenciar;
	/**
	 * Participant rows keyed by "username", "avatar_id" and optionally "role_zone_id". The adapter
	 * holds this same list object, so the rows it draws are whatever this list contains.
	 */
	public static ArrayList<HashMap<String, String>> participantesList;
	private ListView participantes;
	private ImageView zone_icon;
	public static ParticipantesAdapter adapter;
	ViewGroup viewFlotanteMute;
	ViewGroup menuMute;
	/**
	 * True while the menu_mute view is attached to viewFlotanteMute; openMenuMute opens or closes
	 * the menu depending on it.
	 */
	boolean menuMuteOpen = false;
	RadioButton rb1,rb2,rb3;
	private static String name;
	private int zoneId;
	/**
	 * Silence length sent to the server: 1, 7 or 365 as set by onRadioButtonClicked, and 0 until
	 * one is chosen.
	 */
	int days;
	static ConnectionDetector conDec;
	private static HelperOperation ho;
	private static int is_public;
	/**
	 * Message shown in the alert once the server accepts a silence change.
	 */
	String silence_text;
	private ZonesAPICalls zonesAPICalls;	
	
	static SharedPreferences pref;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.info_zone);
		Info_zone = this;
		pref = getSharedPreferences("CityCop", Context.MODE_PRIVATE);
		// inicia el api call y le pasa la actividad a la que debe regresarse
		zonesAPICalls = ZonesAPICalls.getZonesAPICalls();
		zonesAPICalls.setPref(pref);
		zonesAPICalls.setParentActivity(this);
		 participantes = (ListView) findViewById(R.id.list_participantes);
		 edit = (Button) findViewById(R.id.btn_edit);
		 salir = (Button)findViewById(R.id.btn_salir);
		 zone_name = (TextView)findViewById(R.id.zone_name_txtView);
		 zone_type = (TextView)findViewById(R.id.zone_type_txtView);
		 zone_icon = (ImageView)findViewById(R.id.zone_icon);
		 estado_silenciar = (TextView)findViewById(R.id.tvSilenciarEstado);
		 conDec = ConnectionDetector.getInstance(getApplicationContext());
		 ho = HelperOperation.getHelperOperation();
		 ho.setUpActionBar(this, 1);
		 // Throws NumberFormatException if the current zone id is not numeric; the parsed id is
		 // used by both the leave and silence requests.
		 zoneId = Integer.parseInt(Home.zona.getZone_id());
		 name = Home.zona.getZone_name(); 
		 zone_name.setText(name);
		 
		// Se cambia el texto de Si y No según corresponda
		if(Home.zona.getSilence_chat() == 1){
			estado_silenciar.setText(R.string.yes);
		}else{
			estado_silenciar.setText(R.string.no);
		}
		
		is_public = Home.zona.getIs_public();
		// Any value other than 1 is shown as private, with the invitation code appended to the
		// label.
		if(is_public == 1){
			zone_type.setText(getResources().getString(R.string.zonePublic));
		}else{
			zone_type.setText(getResources().getString(R.string.zonePrivate)+" "+getResources().getString(R.string.codigo)+" "+ Home.zona.getInvitation_code());
		}
		zone_icon.setImageResource(ho.setZoneCategoryIcon(Home.zona.getZone_type()));
		 
		// A fresh empty list is made on each create and passed to the adapter by reference rather
		// than copied.
		participantesList = new ArrayList<HashMap<String, String>>();
		zonesAPICalls.getUsersZoneList();
		adapter = new ParticipantesAdapter(getApplicationContext(), participantesList);
		participantes.setAdapter(adapter);
		// Container that the mute menu is inflated into and removed from.
		viewFlotanteMute = (ViewGroup)findViewById(R.id.silenciar);
	}
	
	public void editZone(View view){
		
		// Sets the shared Home and ChatActivity flags first, then closes Home_zones.zones and this
		// screen with no transition animation.
		Home.addZonePublic = false;
		Home.isMyZoneShow = true;
		Home.isEditFromInfoZone = true;
		ChatActivity.InfoZonePressEditBtn = true;
		overridePendingTransition(0, 0);
		Home_zones.zones.finish();
		finish();
	}
	
	public void clickActionBar(View view){
		ho.clickActionBar(pref,this,view.getId(), "info_zone");
	}
	
	public void back(View view){
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	public void invitar(View view){
		
		ho.invitar(this, pref);
	}

    public void openMenuMute(View view){
    	// Three outcomes. If the zone is silenced, one tap unsilences it at once by setting
    	// silence_chat to 0 and posting, with days left at its last value. Otherwise the tap opens
    	// the duration menu, or closes it if it is already open.
    	if(Home.zona.silence_chat == 1){
			Home.zona.silence_chat = 0;
			silence_text = getResources().getString(R.string.mute_no_zone);
			new silenciar().execute();
		}
    	else if(menuMuteOpen){
			menuMuteOpen = false;
			viewFlotanteMute.removeView(menuMute);
    	}else {
			menuMuteOpen = true;
			
			LayoutInflater linflater = LayoutInflater.from(this);
		    // Inflated without attaching, then added at index 0 so it sits first in the container.
		    // rb1 to rb3 are bound only here, so onRadioButtonClicked relies on this menu having
		    // been opened.
		    menuMute = (ViewGroup)linflater.inflate(R.layout.menu_mute, viewFlotanteMute, false);
		    viewFlotanteMute.addView(menuMute, 0);
		    
		    rb1=(RadioButton)menuMute.findViewById(R.id.rb_mute_1);
		    rb2=(RadioButton)menuMute.findViewById(R.id.rb_mute_2);
		    rb3=(RadioButton)menuMute.findViewById(R.id.rb_mute_3);
    	}
	}
    
    /**
     * The other buttons are unchecked by hand, so the three need not share a group. Example: tag
     * "2" unchecks rb1 and rb3 and sets days to 7; when online, silence_text becomes the mute_zone
     * string, a space, then the mute_week string. A tag other than 1 to 3 leaves days and
     * silence_text as they were.
     */
    public void onRadioButtonClicked(View view) {
    	 switch(view.getTag().toString()) {
         case "1":
                 rb2.setChecked(false);
                 rb3.setChecked(false);
                 days = 1;
                 silence_text = getResources().getString(R.string.mute_day);
                 break;
         case "2":
                  rb1.setChecked(false);
                  rb3.setChecked(false);
                  days = 7;
                  silence_text = getResources().getString(R.string.mute_week);
                  break;
         case "3":
                rb1.setChecked(false);
                rb2.setChecked(false);
                days = 365;
                silence_text = getResources().getString(R.string.mute_year);
                 break;
    	 }
    	 
    	 // Offline, only a toast is shown: the menu stays open and the zone state is unchanged.
    	 if(!conDec.isConnectingToInternet()){
   		  Toast.makeText(Info_zone, Info_zone.getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    	 }else{
    		silence_text = getResources().getString(R.string.mute_zone) + " " + silence_text;
    		// Must be set before execute, because the task reads Home.zona.silence_chat for the
    		// request's "silence" value.
    		Home.zona.silence_chat  = 1;
    	    new silenciar().execute();
    	    estado_silenciar.setText(R.string.yes);
    		menuMuteOpen = false;
    		viewFlotanteMute.removeView(menuMute);
    		
      }
}
    
    public void abandonar_zona(View view){
		// Asks for confirmation. leaveZone is called with the id as a string only when OK is
		// pressed and a connection exists; every other path just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(Info_zone);
		
			builder.setCancelable(true);
			builder.setTitle(Info_zone.getResources().getString(R.string.app_name));
			builder.setMessage(Info_zone.getResources().getString(R.string.zone_delete_alert));
		
			
			builder.setPositiveButton("OK",
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	if(!conDec.isConnectingToInternet()){
							  Toast.makeText(Info_zone, Info_zone.getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
							}else {
								zonesAPICalls.leaveZone(zoneId+"");
							}	
			                dialog.cancel();
			            }
			        });
		
		
			builder.setNegativeButton(Info_zone.getResources().getString(R.string.common_cancel),
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.cancel();
			            }
			        });
			builder.show();
	
	}
    
    /**
     * Static so it needs no Info_Zone instance, but getView uses the outer static ho, which
     * onCreate must set first.
     */
    public static class ParticipantesAdapter extends BaseAdapter {
    	
    	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
    	Context context;
    	LayoutInflater inflater;
    
    	public ParticipantesAdapter(Context context, ArrayList<HashMap<String, String>> list){
    		
    		this.context = context;
    		this.list = list;
    		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map, and every item id is 0.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			convertView = inflater.inflate(R.layout.info_zone_item_participante, null);
			
			TextView tvName, tvInfo;
			ImageView icon;
			
			tvName = (TextView)convertView.findViewById(R.id.tvName);
			tvInfo = (TextView)convertView.findViewById(R.id.tvInfo);
			icon = (ImageView)convertView.findViewById(R.id.icon);
			
			if(list.size() != 0){
				 tvName.setText(list.get(position).get("username"));
				 // avatar_id must be present and numeric, or Integer.parseInt throws.
				 ho.setAvatarToImage(icon, Integer.parseInt(list.get(position).get("avatar_id")));
				 // tvInfo gets the admin label only when role_zone_id exists and equals "1"
				 // ignoring case; other rows keep the layout's own text.
				 if(list.get(position).containsKey("role_zone_id"))
				 if(list.get(position).get("role_zone_id").equalsIgnoreCase("1")){
					 tvInfo.setText(context.getResources().getString(R.string.zone_role_admin));
				 }
			 }
			
			return convertView;
		}
    	
    }
    
    /**
     * Posts the current silence state to the server off the UI thread. When the reply's err-code
     * is "0", it updates the label and shows silence_text on the UI thread. It reads zoneId, days
     * and Home.zona.silence_chat as it runs, so callers set them before execute.
     */
    public class silenciar extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... p) {
    		DefaultHttpClient httpClient = new DefaultHttpClient();
    		try {
    	        HttpPost httpPost = new HttpPost(Constants.URL);
    	        String response = null;
    	        JSONObject jData = new JSONObject();
    	        // The request is one JSON object whose "method" names the server action. The
    	        // token, device id and session id come from the CityCop preferences, with empty
    	        // strings when absent.
    	        jData.put("method", "set_chat_zone_user_silence");
          		jData.put("login_token", pref.getString("token", ""));
          		jData.put("zoneid",  zoneId);
          		jData.put("silence",  Home.zona.silence_chat);
          		jData.put("days",  days);
          		jData.put("user_latitude", Home.lat);
          		jData.put("user_longitude", Home.lang);
          		jData.put("users_devices_uuid",  pref.getString("device_android_id", ""));
          		jData.put("is_tracking", "1");
          		jData.put("tag", "Map");
          		jData.put("user_dateTime", Constants.getCurrentDatetime());
          		jData.put("session_id", pref.getString("session_id", ""));
          		jData.put("version", Constants.getVersion());
          		jData.put("build_android", Constants.getBuild());

          		StringEntity se = new StringEntity(jData.toString());
					httpPost.setEntity(se);

    	        HttpResponse httpResponse = httpClient.execute(httpPost);
    	        if (httpResponse != null){
    	        	
    				HttpEntity entity = httpResponse.getEntity();
    				response = EntityUtils.toString(entity);
    				// quita el BOM UTF-8 leido como Latin-1
    				response = response.replace("\u00ef\u00bb\u00bf{", "{");
    				
    				JSONObject jObj = new JSONObject(response);
    				// Only err-code "0" counts as success; other codes, a null response or any
    				// exception leave the UI as it was.
    				if(jObj.getString("err-code").equals("0")){
    					// Replaces the shared static helper, which the adapter also uses, with a
    					// new instance before showing the alert.
    					ho = new HelperOperation();
						Info_zone.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// After silencing, the label is set and the menu is closed again;
								// after unsilencing, only the label changes.
								if(Home.zona.silence_chat == 1){
									estado_silenciar.setText(R.string.yes);
									menuMuteOpen = false;
									viewFlotanteMute.removeView(menuMute);
								}else{
									estado_silenciar.setText(R.string.no);
								}
									ho.showAlert(Info_zone, silence_text);
								}
						});
    					
    				}
    			}
    		
    		} catch (Exception e) {
    			// The exception is only printed, and Home.zona.silence_chat keeps the value set
    			// before the task started.
    			e.printStackTrace();
    		} finally {
    			// Each request has its own client: its connections are released once it is done.
    			httpClient.getConnectionManager().shutdown();
    		}
    		
			// The result is unused; all UI work goes through runOnUiThread.
			return null;
		}
	}
}
