/*
 * Runs the second step of adding or editing a zone: the user names the zone, picks one of seven
 * zone types and a public or private option, then saves. When Edit_My_Zones.isEditCheck is set,
 * onCreateView fills the name, type and visibility from Home.zona and the values Edit_My_Zones
 * stored. Saving checks the fields and the connection, then calls ZonesAPICalls.editZone or
 * addZone. The static finishZone and postExecutionEditZone close the flow through the
 * FragmentManager and instance that the latest onCreateView stored in static fields, so they only
 * work after a view has been created.
 */
package com.zalrerex.citycop.zonas;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.ZonesAPICalls;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.ui.Congrats;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Add_Zone_II extends Fragment implements View.OnClickListener {

    /**
     * Lower-cased label of the chosen type. Only the type spinner listener sets it, so in edit
     * mode it stays empty until the user picks a type.
     */
    String zoneType = "";
    Spinner spinner;
    TextView tvSpinnerValue, tvSpinnerPubPri, tvFinish;
    List<String> zoneTypeList;
    /**
     * Static so that finishZone and postExecutionEditZone can run transactions without an
     * instance; onCreateView overwrites it each time.
     */
    static FragmentManager fm;
    static Add_Zone_II zoneIIfrag;
    ArrayList<HashMap<String, String>> aListZones;
    View view;
    String code = null;
    ConnectionDetector conDec;
    SharedPreferences pref;
    private HelperOperation ho;
    Spinner spinnerPubPri;
    /**
     * A value of 0 makes the visibility listener ignore one selection event and then reset to 1.
     * It starts at 1, so in add mode every event is handled.
     */
    int firstTimeSpinnerPubPri = 1;
    /**
     * Holds the string id "1" to "7" from agregarItem. Its list position is the id minus 1.
     */
    String zone_type_id;
    String[] pubPri;
    /**
     * -1 means nothing chosen (the placeholder pubPri[0]), 0 matches pubPri[1] and 1 matches
     * pubPri[2]. Save refuses -1.
     */
    int isPublic = -1;
    String chat_state;
    String zoneId;
    ZonesAPICalls zonesAPICalls;
    /**
     * Same one-shot skip flag as firstTimeSpinnerPubPri, but for the zone type spinner.
     */
    int firstTimeSpinner = 1;
    EditText edZone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.add_zone_2, container, false);
        ho = HelperOperation.getHelperOperation();
        ho.setFm(getActivity().getSupportFragmentManager());
        Home.fragment = this;
        Home.estoyFragment = true;
        // Assigns the layout's own container view to the container parameter and passes it to
        // setBlueBar for the title bar.
        ho.setBlueBar(getActivity(),  R.string.add_zone, R.drawable.t_add_zone_icon, container = (ViewGroup) view.findViewById(R.id.container));

        zoneIIfrag = this;
        fm = getFragmentManager();

        ((TextView) view.findViewById(R.id.tvCancelZone)).setOnClickListener(this);
        ((ImageButton) view.findViewById(R.id.ibCross)).setOnClickListener(this);

        pref = getActivity().getSharedPreferences("CityCop", Context.MODE_PRIVATE);

        conDec = ConnectionDetector.getInstance(getContext());
        spinner = (Spinner) view.findViewById(R.id.spinner);
        spinnerPubPri = (Spinner) view.findViewById(R.id.spinner2);
        edZone = (EditText) view.findViewById(R.id.edZone);
        tvFinish = (TextView) view.findViewById(R.id.tvSaveZone);
        tvSpinnerValue = (TextView) view.findViewById(R.id.tvSpinnerValue);
        tvSpinnerPubPri = (TextView) view.findViewById(R.id.tvSpinnerValue2);


        tvFinish.setOnClickListener(this);

        // Index 0 is the placeholder shown at start. Indexes 1 and 2 are the two real choices the
        // listener maps to isPublic.
        pubPri = getResources().getStringArray(R.array.zon_array_pub_pri);
        tvSpinnerPubPri.setText(pubPri[0]);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                Home.getContext(), R.array.zon_array_pub_pri,
                R.layout.spinner_style);

        spinnerPubPri.setAdapter(adapter);

        spinnerPubPri
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // In edit mode the spinner stays at position 0, so the callback fired when
                        // it first lays out is skipped. Otherwise it would reset isPublic from the
                        // zone's value to -1.
                        if (firstTimeSpinnerPubPri == 0) {
                            firstTimeSpinnerPubPri = 1;
                        } else {
                            String selectedPubPri = spinnerPubPri.getSelectedItem().toString();
                            tvSpinnerPubPri.setText(selectedPubPri);
                            // Example: picking the label equal to pubPri[2] sets isPublic to 1,
                            // which is later sent as "1".
                            if (selectedPubPri.equalsIgnoreCase(pubPri[1])) {
                                Add_Zone_II.this.isPublic = 0;
                            } else if (selectedPubPri.equalsIgnoreCase(pubPri[2])) {
                                Add_Zone_II.this.isPublic = 1;
                            } else if (selectedPubPri.equalsIgnoreCase(pubPri[0])) {
                                Add_Zone_II.this.isPublic = -1;
                            }
                        }
                    }


                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // Must run before the edit-mode block, which indexes zoneTypeList.
        addListItem();
        // Stops the map from reacting to camera moves while this form is open.
        Home.mMap.setOnCameraChangeListener(null);

        if (Edit_My_Zones.isEditCheck) {
            firstTimeSpinner = 0; //Esto es para que cuando se cargan los valores del spinner no lea el primero como lo seleccionado por defecto.
            firstTimeSpinnerPubPri = 0;
            edZone.setText(Edit_My_Zones.zone);
            zone_type_id = Home.zona.getZone_type();
            isPublic = Home.zona.is_public;
            // Example: zone_type_id "3" gives index 2, the school label. A non-numeric id makes
            // parseInt throw NumberFormatException.
            tvSpinnerValue.setText(zoneTypeList.get(Integer.parseInt(zone_type_id) - 1));
            // The spinner starts at the zone's own type, so picking any other type, the first one
            // included, is a change that reaches the selection listener.
            spinner.setSelection(Integer.parseInt(zone_type_id) - 1);
            // Any value other than 0 or 1 leaves the placeholder text from pubPri[0] in place.
            if (isPublic == 0) {
                tvSpinnerPubPri.setText(pubPri[1]);
            } else if (isPublic ==1 ) {
                tvSpinnerPubPri.setText(pubPri[2]);
            }
        }

        Home.ibGPS.setVisibility(View.GONE);

        // The shared ZonesAPICalls instance gets the preferences and the activity here, before any
        // save click can use it.
        zonesAPICalls = ZonesAPICalls.getZonesAPICalls();
        zonesAPICalls.setPref(pref);
        zonesAPICalls.setParentActivity(getActivity());

        return view;
    }

    /**
     * Appends the types in id order, each label to both parallel lists. Position i in zoneTypeList
     * therefore matches aListZones entry i, whose id is i + 1.
     */
    public void cargarTipoZona() {

        zoneTypeList.add(getActivity().getString(
                R.string.my_zone_home));
        agregarItem(getActivity().getString(R.string.my_zone_home),
                "1", "zone_type_image/home_icon.png");

        zoneTypeList.add(getActivity().getString(
                R.string.my_zone_family));
        agregarItem(getActivity().getString(R.string.my_zone_family),
                "2", "zone_type_image/family_icon.png");

        zoneTypeList.add(getActivity().getString(
                R.string.my_zone_school));
        agregarItem(getActivity().getString(R.string.my_zone_school),
                "3", "zone_type_image/school_icon.png");

        zoneTypeList.add(getActivity().getString(
                R.string.my_zone_club));
        agregarItem(getActivity().getString(R.string.my_zone_club),
                "4", "zone_type_image/club_icon.png");

        zoneTypeList.add(getActivity().getString(
                R.string.my_zone_frequent_places));
        agregarItem(getActivity()
                        .getString(R.string.my_zone_frequent_places), "5",
                "zone_type_image/frequent_places_icon.png");

        zoneTypeList.add(getActivity().getString(
                R.string.my_zone_other));
        agregarItem(getActivity().getString(R.string.my_zone_other),
                "6", "zone_type_image/other_icon.png");

        zoneTypeList.add(getActivity().getString(
                R.string.my_zone_job));
        agregarItem(getActivity().getString(R.string.my_zone_job),
                "7", "zone_type_image/job_icon.png");

    }


    /**
     * Stores the keys name, id and _icon. The adapter reads only name, and the type listener reads
     * only id.
     */
    public void agregarItem(String nombre, String codigo, String icono) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("name", nombre);
        item.put("id", codigo);
        item.put("_icon", icono);
        aListZones.add(item);

    }

    /**
     * Builds both lists fresh before filling them, so calling this again does not duplicate
     * entries.
     */
    public void addListItem() {

        zoneTypeList = new ArrayList<>();
        aListZones = new ArrayList<HashMap<String, String>>();

        cargarTipoZona();

        ZoneTypeAdapter adapter = new ZoneTypeAdapter(getActivity(), aListZones);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first event after edit mode set the flag to 0 is dropped, so the type taken
                // from Home.zona is kept.
                if (firstTimeSpinner == 0) {
                    firstTimeSpinner = 1; //Esto es para que cuando se cargan los valores del spinner no lea el primero como lo seleccionado por defecto.
                } else {
                    // One position indexes both parallel lists. Example: position 6 gives the job
                    // label and id "7".
                    zoneType = zoneTypeList.get(position).toLowerCase();
                    zone_type_id = aListZones.get(position).get("id");
                    tvSpinnerValue.setText(zoneType);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Cancel and the cross both go back to Add_Zone with a slide animation and add the change
        // to the back stack.
        if (v.getId() == R.id.tvCancelZone || v.getId() == R.id.ibCross) {

            FragmentTransaction fTran;
            fTran = getFragmentManager().beginTransaction();
            fTran.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
            fTran.replace(R.id.mapHome, new Add_Zone());
            fTran.addToBackStack(null);
            fTran.commitAllowingStateLoss();

        } else if (v.getId() == R.id.tvSaveZone) {

            // Saving needs a name that is not blank after trimming, zoneType not equal to
            // "select", and a chosen visibility.
            if (!edZone.getText().toString().trim().equals("") && !zoneType.equals("select") && (isPublic != -1)) {
                if (!conDec.isConnectingToInternet()) {
                    ho.showAlertFragment(getActivity(), getResources().getString(R.string.no_connection));
                } else {
                    // Edit mode sends the zone_Id stored by Edit_My_Zones. isPublic is sent as the
                    // string "0" or "1".
                    if (Edit_My_Zones.isEditCheck) {
                        zonesAPICalls.editZone(Edit_My_Zones.zone_Id, edZone.getText().toString().trim(), zone_type_id, isPublic + "");
                    } else {
                        FirebaseAnalytics firebaseanalytics = FirebaseAnalytics.getInstance(getContext());
                        firebaseanalytics.logEvent(getResources().getString(R.string.ga_new_zone), null);

                        // Event attributes for Intercom. The coordinates come from Home.zona,
                        // which the earlier step is expected to have set.
                        Map<String, Object> attributesMap = new HashMap<String, Object>();
                        attributesMap.put("zone_name", edZone.getText().toString().trim());
                        attributesMap.put("latitude", Home.zona.getLatitude());
                        attributesMap.put("longitude", Home.zona.getLongitude());
                        attributesMap.put("zone_type", zone_type_id);
                        attributesMap.put("is_public", isPublic);
                        Intercom.client().logEvent("create_zone", attributesMap);

                        String zoneText = edZone.getText().toString().trim();
                        // Upper-cases only the first character, for example "park" becomes "Park".
                        // The check above makes sure the trimmed text is not empty, so
                        // substring(0, 1) is in range.
                        zoneText = zoneText.substring(0, 1).toUpperCase() + zoneText.substring(1);
                        zonesAPICalls.addZone(zoneText, zone_type_id, isPublic + "");
                    }

                }
            } else {
                ho.showAlertFragment(getActivity(), getResources().getString(R.string.empty_fields));
            }
        }
    }

    /**
     * Removes the stored fragment, clears Home.estoyFragment and asks Home_zones to refresh. If
     * the short tutorial was active, it ends the tutorial and reloads reports; otherwise it only
     * shows Home's views again.
     */
    public static void finishZone() {
        Log.d("Add_Zone_II", "finish zone");
        FragmentTransaction fTran;
        fTran = fm.beginTransaction();
        fTran.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        fTran.remove(zoneIIfrag).commitAllowingStateLoss();

        Home.estoyFragment = false;
        Home_zones.refrescar = true;
        if (Home.tut_resumido) {
            Home.previo_tutorial = false;
            Home.tut_resumido = false;
            Home.load_reports();
        } else {
            Home.showView();
        }

    }

    /**
     * Called after an edit succeeds. It clears edit mode so the next Add_Zone_II opens in add
     * mode, and passes message to Congrats under "editzone".
     */
    public static void postExecutionEditZone (String message){
        Log.d("Add_Zone_II", "finish edit zone");
        Edit_My_Zones.isEditCheck = false;

        FragmentTransaction fTran;

        Bundle args = new Bundle();
        args.putString("editzone", message);

        Congrats congFrag = new Congrats();
        congFrag.setArguments(args);
        // Uses the static fm, so it depends on an earlier onCreateView. The Congrats screen goes
        // on the back stack.
        fTran = fm.beginTransaction();
        fTran.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        fTran.replace(R.id.mapHome, congFrag);
        fTran.addToBackStack(null);
        fTran.commitAllowingStateLoss();
        Home.showView();
    }

    /**
     * Adapter for the type spinner over aListZones. getItem returns the position, not the map, so
     * the listeners read the parallel lists by position.
     */
    public class ZoneTypeAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        public ZoneTypeAdapter(Context context, ArrayList<HashMap<String, String>> data) {

            this.context = context;
            this.list = data;
            inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            return list.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new row on every call without reusing convertView, and shows the entry's
            // name left-aligned.
            View vi = inflater.inflate(R.layout.country_list_textview, null);
            TextView name = (TextView) vi.findViewById(R.id.tvCountryName);
            name.setGravity(Gravity.LEFT);
            name.setText(list.get(position).get("name"));


            return vi;
        }

    }
}
