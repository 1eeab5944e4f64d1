package com.zalrerex.citycop.zonas;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.common_classes.HelperOperation;
import com.zalrerex.citycop.home.Home;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

/**
 * First step of creating or editing a zone: the zone is the circle at the centre of Home's map.
 * Moving the map places it and the seek bar sets its radius; centre, zoom and radius go into
 * Home.zona, and Next opens Add_Zone_II. Edit mode is taken from Edit_My_Zones.isEditCheck.
 */
public class Add_Zone extends Fragment implements View.OnClickListener {

    /**
     * Radius in metres of a zone that has none yet. The seek bar moves it in steps of 100 m, from
     * 100 m to 5 km.
     */
    static final float RADIO_INICIAL = 500;

    /**
     * Static so finishZone can reach the manager and fragment from the most recent onCreateView.
     */
    static FragmentManager fm;
    static Add_Zone zoneFrag;
    View view;
    Circle circle;
    SeekBar seekBar;
    TextView tvRadio;
    private HelperOperation ho;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.add_zone, container, false);
        ho = HelperOperation.getHelperOperation();
        ho.setFm(getActivity().getSupportFragmentManager());
        Home.fragment = this;
        Home.estoyFragment = true;
        ho.setBlueBar(getActivity(), R.string.add_zone, R.drawable.t_add_zone_icon, (ViewGroup) view.findViewById(R.id.container));

        zoneFrag = this;
        fm = getFragmentManager();

        ((TextView) view.findViewById(R.id.tvCancelZone)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tvNextZone)).setOnClickListener(this);
        tvRadio = (TextView) view.findViewById(R.id.tvRadio);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);

        Home.hideAnim();

        if (Edit_My_Zones.isEditCheck) {
            // The zone being edited starts on its own centre and zoom.
            Home.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(Home.zona.getLatitude(), Home.zona.getLongitude()), Home.zona.getZoom()));
        } else {
            // A new zone starts on the centre and zoom the map shows.
            CameraPosition camara = Home.mMap.getCameraPosition();
            Home.zona = new Zona();
            Home.zona.setLatitude(camara.target.latitude);
            Home.zona.setLongitude(camara.target.longitude);
            Home.zona.setZoom(camara.zoom);
        }
        // A new zone, or a zone read without a radius, starts at the initial radius.
        if (Home.zona.getRadius() == null) {
            Home.zona.setRadius(RADIO_INICIAL);
        }

        circle = Home.mMap.addCircle(new CircleOptions()
                .center(new LatLng(Home.zona.getLatitude(), Home.zona.getLongitude()))
                .radius(Home.zona.getRadius())
                .strokeWidth(2)
                .strokeColor(getResources().getColor(R.color.action_bar))
                .fillColor(0x3300A0E0));

        seekBar.setProgress((int) (Home.zona.getRadius() / 100) - 1);
        tvRadio.setText((int) Home.zona.getRadius().floatValue() + " m");

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float radio = (progress + 1) * 100;
                Home.zona.setRadius(radio);
                circle.setRadius(radio);
                tvRadio.setText((int) radio + " m");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The centre of the map is the centre of the zone.
        Home.mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                circle.setCenter(position.target);
                Home.zona.setLatitude(position.target.latitude);
                Home.zona.setLongitude(position.target.longitude);
                Home.zona.setZoom(position.zoom);
            }
        });

        return view;
    }

    /**
     * The circle and the camera listener last as long as this step's view, also when Next
     * replaces it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        circle.remove();
        Home.mMap.setOnCameraChangeListener(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvCancelZone) {

            finishZone();

        } else if (v.getId() == R.id.tvNextZone) {

            FragmentTransaction fTran;
            fTran = getFragmentManager().beginTransaction();
            fTran.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
            fTran.replace(R.id.mapHome, new Add_Zone_II());
            fTran.addToBackStack(null);
            fTran.commitAllowingStateLoss();
        }
    }

    /**
     * Removes the last-created instance and returns Home to its normal state, as
     * Add_Zone_II.finishZone does. Edit mode ends with it, so the next zone opens in add mode.
     */
    public static void finishZone() {
        Log.d("Add_Zone", "finish zone");
        fm.beginTransaction().remove(zoneFrag).commitAllowingStateLoss();

        Home.fragment = null;
        Home.estoyFragment = false;
        Edit_My_Zones.isEditCheck = false;
        // A summarized tutorial reopens this step on every resume until it is closed here.
        if (Home.tut_resumido) {
            Home.previo_tutorial = false;
            Home.tut_resumido = false;
            Home.load_reports();
        } else {
            Home.showView();
        }
    }
}
