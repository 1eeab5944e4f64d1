package com.zalrerex.citycop.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.zalrerex.citycop.R;
import com.zalrerex.citycop.ui.ReportDetail;
import com.zalrerex.citycop.ui.ReportDetailPuntoFijo;
import com.zalrerex.citycop.ui.ShowPhoto;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The crime map. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends MapTestSupport {

    @Test
    public void mapShowsReportsAndFixedPointsAndOpensThem() throws Exception {
        signIn();
        addReport("3", "1", LAT + 0.002, LON, "Robo de bicicleta", ",\"report_pic\":\"/9j/4AAQSkZJRg==\"");
        phoneAt(LAT, LON);
        Home home = startHome().get();
        Marker pin = pinAt(LAT + 0.002, LON);
        Home.mMap.clickMarker(pin);
        idleFor(1000);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.mapHome) instanceof ReportDetail);
        assertTrue(texts(home.findViewById(R.id.mapHome)).contains("Robo de bicicleta"));

        // the report's photo opens from its pin's window
        Home.mMap.clickInfoWindow(Home.mMap.getMarkers().get(0));
        Intent photo = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowPhoto.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getStringExtra("is_image").contains("img/report/"));

        home.findViewById(R.id.ibCross).performClick();
        idleFor(1000);
        Marker[] station = new Marker[1];
        waitUntil(() -> {
            for (Marker m : Home.mMap.getMarkers()) {
                if ("PF".equals(m.getSnippet()) && Math.abs(m.getPosition().latitude + 33.4372) < 1e-6) {
                    station[0] = m;
                }
            }
            return station[0] != null;
        });
        Home.mMap.clickMarker(station[0]);
        idleFor(1000);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.mapHome) instanceof ReportDetailPuntoFijo);
        assertTrue(texts(home.findViewById(R.id.mapHome)).contains("Comisaria Centro"));

        // my location brings the camera back to the fix
        Home.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT + 1, LON + 1), 9));
        home.findViewById(R.id.ibGPS).performClick();
        idleFor(100);
        CameraPosition camera = Home.mMap.getCameraPosition();
        assertEquals(new LatLng(LAT, LON), camera.target);
        assertEquals(14, camera.zoom, 0);
    }

    @Test
    public void withoutLocationACountdownDialogShowsAndClosesItself() throws Exception {
        signIn();
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startHome();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        idleFor(1000);
        assertEquals("4", ((TextView) dialog.findViewById(R.id.tvProgress)).getText().toString());
        idleFor(4000);
        assertFalse(dialog.isShowing());
    }

    /** Reloads come on a move past the zoom's distance or a whole zoom level; stale replies are dropped. */
    @Test
    public void cameraReloadsPastTheThresholdsAndDropsStaleReplies() throws Exception {
        double lat = -36.8270, lon = -73.0503;
        signIn();
        Home.table = new JSONObject(call("{\"method\":\"init_parameter\"}").get("data").toString())
                .getJSONArray("dic_distance");
        addReport("1", "1", lat, lon, "first", "");
        phoneAt(lat, lon);
        startHome();
        pinAt(lat, lon);

        // 12 is the zoom; its distance is some 4.9 km
        addReport("1", "1", lat + 0.01, lon, "second", "");
        moveTo(lat + 0.01, lon, 12);
        assertFalse(hasPinAt(lat + 0.01, lon));
        moveTo(lat - 0.05, lon, 12);
        pinAt(lat + 0.01, lon);

        addReport("1", "1", lat - 0.04, lon, "third", "");
        moveTo(lat - 0.05, lon, 12.5f);
        assertFalse(hasPinAt(lat - 0.04, lon));
        moveTo(lat - 0.05, lon, 13.5f);
        pinAt(lat - 0.04, lon);

        // a reply to a request older than the last one counted is dropped: the next request, far
        // away where nothing is, goes out before the first reply is read
        addReport("1", "1", lat - 0.045, lon, "fourth", "");
        Home.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat - 0.05, lon), 12.5f));
        Thread.sleep(500);
        Home.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat + 1, lon), 12.5f));
        Thread.sleep(500);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!main.isIdle()) {
            main.runOneTask();
            for (HashMap<String, Object> r : Home.reportList) {
                assertNotEquals("fourth", r.get("descr"));
            }
        }
        assertTrue(Home.reportList.isEmpty());
        moveTo(lat - 0.05, lon, 13.5f);
        pinAt(lat - 0.045, lon);

        // too far out nothing is loaded and the map says why
        settle();
        moveTo(lat, lon, 5);
        assertTrue(Home.mMap.getMarkers().isEmpty());
        assertEquals(context().getString(R.string.close_for_report), ShadowToast.getTextOfLatestToast());
    }

    private static void moveTo(double lat, double lon, float zoom) {
        Home.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));
        settle();
    }

    /** Gives a reload, if one was asked for, time to come back. */
    private static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }
}
