package com.zalrerex.citycop.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.zalrerex.citycop.AppTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** What the map's job tests share: a phone at a place, reports at the back end, Home started. */
public abstract class MapTestSupport extends AppTestSupport {
    // the back end's fixed points and heat-map areas are in Santiago
    protected static final double LAT = -33.4378, LON = -70.6505;

    /** The phone has a GPS fix at the place and the app may read it. */
    protected static void phoneAt(double lat, double lon) {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** A report made at the back end by the signed-in user; returns its id. */
    protected static String addReport(String type, String category, double lat, double lon, String descr,
            String more) throws Exception {
        JsonObject reply = call(String.format(Locale.US, "{\"method\":\"add_report\",\"login_token\":\"%s\","
                + "\"type_id\":\"%s\",\"report_category\":\"%s\",\"descr\":\"%s\",\"latitude\":%f,\"longitude\":%f,"
                + "\"lost_found\":\"0\",\"is_anonymous\":\"0\"%s}",
                pref().getString("token", ""), type, category, descr, lat, lon, more));
        return reply.getAsJsonObject("data").get("report_id").getAsString();
    }

    protected static ActivityController<Home> startHome() {
        return Robolectric.buildActivity(Home.class).setup();
    }

    /** The map's pin of a report, once the pins are drawn. */
    protected static Marker pinAt(double lat, double lon) {
        waitUntil(() -> hasPinAt(lat, lon));
        return pinOf("R", lat, lon);
    }

    protected static boolean hasPinAt(double lat, double lon) {
        return pinOf("R", lat, lon) != null;
    }

    /** A pin of a report ("R") or of a fixed point ("PF") at the place, or null. */
    protected static Marker pinOf(String snippet, double lat, double lon) {
        for (Marker m : Home.mMap.getMarkers()) {
            if (snippet.equals(m.getSnippet()) && Math.abs(m.getPosition().latitude - lat) < 1e-6
                    && Math.abs(m.getPosition().longitude - lon) < 1e-6) {
                return m;
            }
        }
        return null;
    }
}
