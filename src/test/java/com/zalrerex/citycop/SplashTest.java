/*
 * Drives the Splash activity against the shared local back end and checks where start-up leads. On
 * a first run it registers the device's push token and stores the server's required build before
 * opening Tour. On a signed-in start it registers the already stored token and opens Home. A
 * required build of 2800 brings up the update dialog, and the maintenance flag brings up the
 * service-down dialog. Pressing back, or having no connection, stops start-up where it is. Every
 * test starts the activity through startSplash, so fine location is granted first.
 */
package com.zalrerex.citycop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import java.util.Map;

import com.google.gson.JsonObject;
import com.zalrerex.citycop.home.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Start-up, device registration, the update and maintenance gate, and where it goes next. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends SignInTestSupport {

    /**
     * Grants fine location before the activity is built, so start-up never stops to ask for it.
     */
    private Splash startSplash() {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return start(Splash.class);
    }

    @Test
    public void firstRunRegistersTheDeviceAndOpensTheTour() {
        Splash splash = startSplash();
        // 2700 is the back end's required build at rest; the finally block in the update test puts
        // it back to that value.
        waitUntil(() -> pref().contains("reg_id") && pref().getInt("requiredBuild", 0) == 2700);
        // The saved reg_id must also be the token that the back end filed under this device's id,
        // not just some value.
        waitUntil(() -> pref().getString("reg_id", "").equals(registeredToken()));
        // Lets 4.5 s of scheduled main-thread work run so that the delayed hand-off to the next
        // screen fires.
        idleFor(4500);
        Intent next = nextStarted(splash);
        assertEquals(Tour.class.getName(), next.getComponent().getClassName());
        // min_zoom is written after the tour is started, so the test waits for it rather than
        // asserting it at once.
        waitUntil(() -> pref().contains("min_zoom"));
        assertTrue(splash.isFinishing());
        assertEquals(LocationUpdateService.class.getName(),
                shadowOf((Application) context()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void laterStartRegistersTheStoredTokenAndOpensTheMapForTheUser() throws Exception {
        signIn();
        // A token is already stored, so the test can tell whether start-up sends this stored value
        // to the back end.
        pref().edit().putString("reg_id", "stored-token").apply();
        Splash splash = startSplash();
        waitUntil(() -> "stored-token".equals(registeredToken()));
        idleFor(4500);
        assertEquals(Home.class.getName(), nextStarted(splash).getComponent().getClassName());
        waitUntil(() -> pref().contains("show_shareAlert"));
    }

    /** The push token the back end holds for this device. */
    private static String registeredToken() {
        // Reads the back end's private devices map by reflection, keyed by the device_android_id
        // preference; returns null while that id has no entry.
        return ReflectionHelpers.<Map<String, String>>getField(backend, "devices").get(pref().getString("device_android_id", ""));
    }

    @Test
    public void serverBuildAboveTheAppsAsksForTheUpdateAndMaintenanceStopsStartUp() {
        // This is the live config object the back end serves, so edits take effect on the next
        // start. backend is shared across tests, so the finally block must undo them.
        JsonObject config = ReflectionHelpers.getField(backend, "config");
        try {
            config.addProperty("min_compatible_version_android", 2800);
            Splash splash = startSplash();
            waitUntil(() -> pref().getInt("requiredBuild", 0) == 2800);
            idleFor(4500);
            assertEquals(string(R.string.updateAvailable), dialogText());
            // The positive button opens the store page of the app's package.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("market://details?id=com.zalrerex.citycop", nextStarted(splash).getDataString());

            // The build is set back so the update gate passes, leaving maintenance as the only
            // thing that stops the second start.
            config.addProperty("min_compatible_version_android", 2700);
            config.addProperty("mantenimiento", 1);
            splash = startSplash();
            waitUntil(() -> pref().getInt("mantenimiento", 0) == 1);
            idleFor(4500);
            assertEquals(string(R.string.SERVICE_DOWN), dialogText());
            assertNull(shadowOf(splash).getNextStartedActivity());
            // min_zoom is missing, which shows start-up halted before the step that writes it.
            assertFalse(pref().contains("min_zoom"));
        } finally {
            config.addProperty("min_compatible_version_android", 2700);
            config.addProperty("mantenimiento", 0);
        }
    }

    @Test
    public void leavingTheSplashStopsStartUp() {
        Splash splash = startSplash();
        // Back is pressed before the 4.5 s delay runs out, so the delayed hand-off must find the
        // splash already left.
        splash.onBackPressed();
        idleFor(4500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineShowsTheToastAndStays() {
        offline();
        Splash splash = startSplash();
        idleFor(4500);
        assertEquals(string(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // No reg_id shows that registration never ran while offline.
        assertFalse(pref().contains("reg_id"));
    }
}
