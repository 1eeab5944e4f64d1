/*
 * Drives the app from Splash into Home for a signed-in user and checks the prompt Home then shows
 * in its map area inside a Congrats fragment. After one report it shows the share prompt, and
 * after five recorded sessions the review prompt. Both tests first seed the back end through
 * call() using the token kept in the app's preferences. They then go through homeFromSplash, which
 * reads the intent Splash started and builds Home from it only once the prompt's preference flag
 * reads "1". Each test ends by tapping the prompt's button and checking the activity it starts.
 */
package com.zalrerex.citycop.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.Splash;
import com.zalrerex.citycop.ui.Congrats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share and review prompts. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest extends MapTestSupport {

    @Test
    public void afterAFirstReportTheAppAsksToBeShared() throws Exception {
        signIn();
        // One report by the signed-in user is what should make the app ask to be shared.
        addReport("1", "1", LAT, LON, "Asalto", "");
        Home home = homeFromSplash("show_shareAlert");
        assertTrue(texts(home.findViewById(R.id.mapHome)).contains(context().getString(R.string.ShareApp_Title)));

        home.findViewById(R.id.tvShare).performClick();
        // The share button wraps its send intent in a chooser, so the shared text is read from the
        // chooser's EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(context().getString(R.string.share_download),
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void afterFiveSessionsTheAppAsksForAReview() throws Exception {
        signIn();
        for (int i = 0; i < 5; i++) {
            // Each call records one session for the user whose token is stored in the preferences;
            // the loop makes five of them.
            call("{\"method\":\"set_users_sessions\",\"login_token\":\"" + pref().getString("token", "") + "\"}");
        }
        Home home = homeFromSplash("show_reviewAlert");
        assertTrue(texts(home.findViewById(R.id.mapHome)).contains(context().getString(R.string.ReviewApp_Title)));

        home.findViewById(R.id.tvShare).performClick();
        // The review button starts a view intent whose data string is the store page of this app's
        // package.
        assertEquals("market://details?id=com.zalrerex.citycop",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    /** Starts the app as a signed-in user does; Home opens once user_parameter set the prompt's flag. */
    private static Home homeFromSplash(String flag) {
        phoneAt(LAT, LON);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Lets 4500 ms pass on the main looper so that Splash has started its next activity before
        // it is read.
        idleFor(4500);
        Intent next = nextStarted(splash);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        // Polls until the flag the test names reads "1"; building Home before that would race the
        // reply that sets it.
        waitUntil(() -> pref().getString(flag, "").equals("1"));
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        idleFor(1000);
        // The prompt is a Congrats fragment placed in the map container, which the callers then
        // search for the prompt's title.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.mapHome) instanceof Congrats);
        return home;
    }
}
