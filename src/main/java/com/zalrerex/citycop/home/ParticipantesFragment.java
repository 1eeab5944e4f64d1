/*
 * Shows a list of users, each with username, avatar and zone role, and lets the user close the
 * screen. onCreateView inflates the layout, resets the shared list, binds it to a
 * ParticipantesAdapter, hands the CityCop preferences and the host activity to the ZonesAPICalls
 * singleton and then asks it for the users. The list, the ListView and the adapter are public
 * static fields. The adapter reads the static act for its resources, so a row can only be drawn
 * after onCreateView has run.
 */
package com.zalrerex.citycop.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.ZonesAPICalls;
import com.zalrerex.citycop.common_classes.HelperOperation;

import java.util.ArrayList;
import java.util.HashMap;

public class ParticipantesFragment extends Fragment {
	 private static HelperOperation ho = HelperOperation.getHelperOperation ();
     public static ArrayList<HashMap<String,String>> participantesList;
	 private ProgressBar progressBar;
	 public static ListView listViewParticipantes;
	 private ZonesAPICalls zonesAPICalls;
	 public static ParticipantesAdapter adapter;
	 private static FragmentActivity act;
	 private TextView cancel;
	 
	 
	 @Override
     public View onCreateView(
             LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.participantes, container, false); 
		act = getActivity();
		listViewParticipantes = (ListView) v.findViewById(R.id.listView);
		progressBar = (ProgressBar) v.findViewById(R.id.progressbarLoading);
		// A new empty list is made on each view creation, so rows from an earlier visit are
		// dropped; the adapter below holds this same list object.
		participantesList = new ArrayList<HashMap<String,String>>();
		SharedPreferences pref = act.getSharedPreferences("CityCop", Context.MODE_PRIVATE);
		zonesAPICalls = ZonesAPICalls.getZonesAPICalls();
		zonesAPICalls.setPref(pref);
		zonesAPICalls.setParentActivity(act);
		adapter = new ParticipantesAdapter(act, participantesList);
		listViewParticipantes.setAdapter(adapter);
	    // Called only after the adapter is attached to the ListView.
	    zonesAPICalls.getUsersZoneList();  
	    // Cerrar
	    ImageView ivCerrar = (ImageView) v.findViewById(R.id.ivCerrar);
	    ivCerrar.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	// Runs Home's show animation before popping this fragment off the back stack.
	    	Home.showAnim();  
	        getActivity().getSupportFragmentManager().popBackStack();
	      }
	    });
        return v;
     }
	 
	 public static class ParticipantesAdapter  extends BaseAdapter{
		 Context context;
		 ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		 LayoutInflater inflater;
		 
		 public ParticipantesAdapter (Context c, ArrayList<HashMap<String,String>> l){
			 this.context = c;
			 this.list = l;
			 inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 }
		 
		@Override
		public int getCount() {
			// An empty list still reports one row, so getView draws a single placeholder whose
			// name layout is hidden instead of leaving the ListView blank.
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
			// Inflates a fresh row on each call and ignores convertView.
			View vi = inflater.inflate(R.layout.my_zones_adapter_lay, null);
            TextView tv = (TextView) vi.findViewById(R.id.tvZoneName);
            ImageView ib = (ImageView) vi.findViewById(R.id.ibDelete);
            ib.setVisibility(View.GONE);
            RelativeLayout r = (RelativeLayout) vi.findViewById(R.id.nameLayout);
            TextView role = (TextView) vi.findViewById(R.id.tvRole);
			if(!(list.size()==0)){
				tv.setText(list.get(position).get("username"));
				
				// The helper turns the avatar id into a drawable resource drawn left of the
				// username; a row without avatar_id throws here.
				int icon = ho.getAvatar(list.get(position).get("avatar_id").toString());
				tv.setCompoundDrawablesWithIntrinsicBounds(icon,0,0,0);
				
				// Only a role_zone_id of "1" (case ignored) gets the admin label and background;
				// any other value or a missing key leaves the role view as the layout defines it.
				if(list.get(position).containsKey("role_zone_id") && 
						list.get(position).get("role_zone_id").equalsIgnoreCase("1")){
					role.setText(act.getResources().getString(R.string.zone_role_admin));
					role.setBackgroundResource(R.drawable.welcome_white_btn);
				}
				
			}else{
				r.setVisibility(View.GONE);
			}	
			return vi;		
		}
	 }
}
