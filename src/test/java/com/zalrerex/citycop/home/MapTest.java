/*
 * Checks the crime map in Home against the local back end. A report's pin opens its detail and
 * photo, a fixed-point pin opens its station, and the GPS button recentres on the fix. Without a
 * location, a self-closing countdown dialog appears. Camera moves reload reports only past a
 * distance or a whole zoom level, and a reply to a superseded request is dropped. After a trip to
 * the report list and back, each move still shows its own station. holds, moveTo and settle serve
 * these tests.
 */
package com.zalrerex.citycop.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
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
import com.zalrerex.citycop.ui.Home_Recent_Activity;
import com.zalrerex.citycop.ui.ReportDetail;
import com.zalrerex.citycop.ui.ReportDetailPuntoFijo;
import com.zalrerex.citycop.ui.ShowPhoto;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
        // Clicking a report pin puts ReportDetail in the map fragment's place.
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
        // A one-slot array lets the lambda below store the marker it finds, because the lambda can
        // only capture effectively final locals.
        Marker[] station = new Marker[1];
        waitUntil(() -> {
            for (Marker m : Home.mMap.getMarkers()) {
                // The station sought is the fixed point at latitude -33.4372, matched within 1e-6.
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
        // The GPS button restores both the fix's position and zoom 14.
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
        // After one second the dialog's progress reads 4. After four more seconds the dialog has
        // closed itself.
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
        // The distance table from init_parameter is set on Home directly, so the thresholds match
        // what the back end serves.
        Home.table = new JSONObject(call("{\"method\":\"init_parameter\"}").get("data").toString())
                .getJSONArray("dic_distance");
        addReport("1", "1", lat, lon, "first", "");
        phoneAt(lat, lon);
        startHome();
        pinAt(lat, lon);

        // 12 is the zoom; its distance is some 4.9 km
        addReport("1", "1", lat + 0.01, lon, "second", "");
        // 0.01° of latitude is about 1.1 km, under zoom 12's distance, so there is no reload and
        // the new report has no pin yet.
        moveTo(lat + 0.01, lon, 12);
        assertFalse(hasPinAt(lat + 0.01, lon));
        // lat − 0.05 is at least 5.6 km from both earlier centres, past that distance, so the map
        // reloads and the second report's pin appears.
        moveTo(lat - 0.05, lon, 12);
        pinAt(lat + 0.01, lon);

        addReport("1", "1", lat - 0.04, lon, "third", "");
        // At the same place, 12.5 is only half a level from 12, so there is no reload. The move to
        // 13.5 is more than a whole level away, so it reloads.
        moveTo(lat - 0.05, lon, 12.5f);
        assertFalse(hasPinAt(lat - 0.04, lon));
        moveTo(lat - 0.05, lon, 13.5f);
        pinAt(lat - 0.04, lon);

        // a reply to a request older than the last one counted is dropped: the next request, far
        // away where nothing is, goes out before the first reply is read
        addReport("1", "1", lat - 0.045, lon, "fourth", "");
        Home.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat - 0.05, lon), 12.5f));
        // Real sleeps let both requests go out before the main looper handles either reply.
        Thread.sleep(500);
        Home.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat + 1, lon), 12.5f));
        Thread.sleep(500);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Tasks are run one at a time so that the fourth report is checked after every step, not
        // only once all replies have been read.
        while (!main.isIdle()) {
            main.runOneTask();
            for (HashMap<String, Object> r : Home.reportList) {
                assertNotEquals("fourth", r.get("descr"));
            }
        }
        // The far place has no reports, so the list ends empty because the later reply replaced
        // it.
        assertTrue(Home.reportList.isEmpty());
        moveTo(lat - 0.05, lon, 13.5f);
        // Moving back loads the fourth report, which shows its earlier absence came from the
        // dropped reply.
        pinAt(lat - 0.045, lon);

        // too far out nothing is loaded and the map says why
        settle();
        moveTo(lat, lon, 5);
        assertTrue(Home.mMap.getMarkers().isEmpty());
        assertEquals(context().getString(R.string.close_for_report), ShadowToast.getTextOfLatestToast());
    }

    /** Back from the statistics' report list, the map still draws the station of each place it is moved to. */
    @Test
    public void stationsShowAfterTheReportListIsLeft() throws Exception {
        double[][] stations = {{-33.4228, -70.6110}, {-33.4372, -70.6540}};
        signIn();
        // a report beside each station tells when a move's report list is in
        for (int i = 0; i < 2; i++) {
            addReport("1", "1", stations[i][0] + 0.001, stations[i][1], "cerca " + i, "");
        }
        phoneAt(stations[1][0], stations[1][1]);
        ActivityController<Home> map = startHome();
        Home home = map.get();
        pinAt(stations[1][0] + 0.001, stations[1][1]);

        home.findViewById(R.id.stats_btn).performClick();
        idleFor(1000);
        home.findViewById(R.id.ver_reportes).performClick();
        Intent next = nextStarted(home);
        // These calls replay the order of lifecycle events Android uses when the list opens over
        // Home and back returns to it.
        map.pause();
        ActivityController<Home_Recent_Activity> recent = Robolectric.buildActivity(Home_Recent_Activity.class, next).setup();
        map.stop();
        recent.get().onBackPressed();
        recent.pause();
        map.restart().start().resume();
        recent.stop().destroy();

        // the two replies of a move come back in either order: each move must show its station
        for (int move = 0; move < 6; move++) {
            // Moves alternate between the two stations, so every move has to replace the other
            // station's data.
            double[] station = stations[move % 2], other = stations[1 - move % 2];
            Home.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(station[0], station[1]), 15));
            // Fixed points and reports come back as separate replies. The wait lasts until both
            // lists hold only the current station's data, in whichever order they arrived.
            waitUntil(() -> holds(Home.puntosFijosList, station[0]) && !holds(Home.puntosFijosList, other[0])
                    && holds(Home.reportList, station[0] + 0.001) && !holds(Home.reportList, other[0] + 0.001));
            idleFor(100);
            assertNotNull("move " + move, pinOf("PF", station[0], station[1]));
        }
    }

    /** Whether a list of reports or fixed points has one at the latitude. */
    private static boolean holds(List<HashMap<String, Object>> list, double lat) {
        for (HashMap<String, Object> p : list) {
            // The stored latitude is read as a string and parsed, then matched within 1e-6.
            if (Math.abs(Double.parseDouble(p.get("latitude").toString()) - lat) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    private static void moveTo(double lat, double lon, float zoom) {
        Home.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));
        settle();
    }

    /** Gives a reload, if one was asked for, time to come back. */
    private static void settle() {
        // The condition looks only at the clock, so this waits 500 ms of wall-clock time through
        // waitUntil.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }
}
