/*
 * Shows the zone held in Home.zona, moves the map camera to it, and offers a back action and an
 * edit or join action. The static zone, zone_Id and isEditCheck fields pass edit data to
 * Add_Zone_II, which reads them in onCreateView. Back removes this fragment, resets the Home
 * flags, and may open ZonasActivity or Home_zones. In public-zone mode the action button joins the
 * zone; otherwise, for roles other than 2, it stores the edit data and opens Add_Zone.
 */
package com.zalrerex.citycop.zonas;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.backEndCommunication.ZonesAPICalls;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.home.ZonasActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Edit_My_Zones extends Fragment implements View.OnClickListener {

    View view = null;
    TextView tvEdit, tvBack;
    TextView tvZoneName;
    /**
     * Shared with Add_Zone_II. isEditCheck is cleared by the back action here and by
     * Add_Zone_II.postExecutionEditZone after an edit succeeds.
     */
    static String zone = "";
    static String zone_Id = "";
    static boolean isEditCheck = false;
    HelperOperation ho;
    /**
     * Static reference to the ZonesAPICalls singleton, set up again on each onCreateView.
     */
    private static ZonesAPICalls zonesAPICalls;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.edit_my_zones, container, false);

        FirebaseAnalytics firebaseanalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseanalytics.logEvent(getResources().getString(R.string.ga_menu_myzones), null);

        tvEdit = (TextView)view.findViewById(R.id.tvEdit);
        tvEdit.setOnClickListener(this);
        // In public-zone mode the same button is relabelled to the join text, and onClick routes
        // it to joinPublicZone.
        if (Home.addZonePublic) {
            tvEdit.setText(getResources().getString(R.string.zoneCoJ_btn_j));
        }
        tvBack = (TextView)view.findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);

        tvZoneName = (TextView) view.findViewById(R.id.tvZoneName);
        tvZoneName.setText(Home.zona.getZone_name());

        Home.estoyFragment = true;

        // Zooms to the zone's stored coordinates, using its stored zoom level converted to float.
        Home.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Home.zona.getLatitude(), Home.zona.getLongitude()), Home.zona.getZoom().floatValue()));

        ho = HelperOperation.getHelperOperation();

        zonesAPICalls = ZonesAPICalls.getZonesAPICalls();
        zonesAPICalls.setPref(Home.pref);
        zonesAPICalls.setParentActivity(getActivity());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                FragmentManager mFragmentManager = getFragmentManager();
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                // Removes only this fragment with no back-stack entry, then clears the edit and
                // open flags so the next Add_Zone_II opens in add mode.
                ft.remove(Edit_My_Zones.this).commit();
                Home.isEditMyZoneOpen = false;
                Edit_My_Zones.isEditCheck = false;
                Home.estoyFragment = false;
                Home.showView();
                // At most one follow-up activity starts, and addZonePublic is checked first. Each
                // flag is cleared before its activity starts.
                if (Home.addZonePublic) {
                    Home.addZonePublic = false;
                    android.content.Intent intent = new Intent(getActivity(), ZonasActivity.class);
                    startActivity(intent);
                } else if (Home.isEditFromInfoZone) {
                    Home.isEditFromInfoZone = false;
                    android.content.Intent intent = new android.content.Intent(getActivity(), Home_zones.class);
                    startActivity(intent);
                }
                break;

            case R.id.tvEdit:
                if (Home.addZonePublic) {
                    //Aquí se hace el join al grupo público.
                    Home.estoyFragment = false;
                    // Gives the helper this fragment manager before the join call, and clears
                    // estoyFragment first.
                    ho.setFm(getFragmentManager());
                    zonesAPICalls.joinPublicZone("", "");
                } else {
                    if (Home.zona.role == 2) {
                        //Members with role 2 can't edit the zone.
                        ho.showAlertFragment(getActivity(), getResources().getString(R.string.zone_need_perm));
                    } else {
                        Home.isEditMyZoneOpen = false;
                        zone = Home.zona.getZone_name();
                        zone_Id = Home.zona.zone_id;
                        // Set before the replace so that Add_Zone_II sees edit mode when its view
                        // is created later in the flow.
                        isEditCheck = true;
                        FragmentTransaction fTran;
                        fTran = getFragmentManager().beginTransaction();
                        fTran.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
                        // Replaces this screen with Add_Zone without adding it to the back stack.
                        fTran.replace(R.id.mapHome, new Add_Zone());
                        fTran.commit();
                    }
                }
                break;

            default:
                break;
        }
    }




}
