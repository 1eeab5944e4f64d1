package com.zalrerex.citycop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: start-up, device registration and the tour on a first run. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestSupport {

    @Test
    public void firstRunRegistersTheDeviceAndOpensTheTour() {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Splash splash = start(Splash.class);
        waitUntil(() -> pref().contains("reg_id"));
        idleFor(4500);
        Intent next = nextStarted(splash);
        assertEquals(Tour.class.getName(), next.getComponent().getClassName());
        waitUntil(() -> pref().contains("min_zoom"));
        assertTrue(splash.isFinishing());
    }
}
