/*
 * Prints the screens a new install reaches: it starts Splash, then builds each activity that the
 * current screen starts, from that screen's own intent. It prints each screen's class name and
 * visible texts, and stops when a screen starts nothing further.
 */
package com.zalrerex.citycop;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the local back end, launches Splash under Robolectric as a
 * new install would, and prints each screen it reaches with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

    @Test
    public void run() throws Exception {
        System.out.println("back end listening on port " + backend.port());
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity screen = start(Splash.class);
        show(screen);
        // The device is registered before the splash moves on, so the token printed on the next
        // line is already present.
        waitUntil(() -> pref().contains("reg_id"));
        System.out.println("device registered with push token " + pref().getString("reg_id", ""));
        idleFor(4500);
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            // The activity is built from the started intent itself, so its extras reach the next
            // screen as they would on a device.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Gives the new screen's start-up work half a second to run before its texts are read.
            idleFor(500);
            show(screen);
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.println(texts(screen.getWindow().getDecorView()).trim());
    }
}
