package com.zalrerex.citycop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

/** The location the app saves in the background. */
@RunWith(RobolectricTestRunner.class)
public class LocationUpdateServiceTest extends AppTestSupport {

    @Test
    public void firstTwoFixesAreSavedThenOnlyAfterMovingHalfAKilometre() throws Exception {
        String me = signIn();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<LocationUpdateService> service = Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1);
        // once Play services are connected it asks for fixes
        waitUntil(() -> !locationManager().getLocationUpdateListeners().isEmpty());
        // the next app start starts it again: it still asks only once
        service.startCommand(0, 2);
        idleFor(100);
        assertEquals(1, locationManager().getLocationUpdateListeners().size());

        fix(-33.4000, -70.6000);
        waitUntil(() -> backend.savedLocation(me)[0] == -33.4000);
        fix(-33.4010, -70.6000);
        waitUntil(() -> backend.savedLocation(me)[0] == -33.4010);
        // some 330 m on: not sent
        fix(-33.4040, -70.6000);
        idleFor(100);
        Thread.sleep(300);
        assertArrayEquals(new double[] {-33.4010, -70.6000}, backend.savedLocation(me), 0);
        // some 660 m from the second fix
        fix(-33.4070, -70.6000);
        waitUntil(() -> backend.savedLocation(me)[0] == -33.4070);
    }

    private static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
    }

    /** A GPS fix five minutes after the last, as the service asks for them. */
    private static void fix(double lat, double lon) {
        idleFor(300000);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager().simulateLocation(l);
        idleFor(100);
    }
}
