/*
 * Checks the drawer, the drop-down menus and the messenger button against the local back end, each
 * test beginning with a newly signed-in user. Drawer entries are reached by their view tags
 * through tapTag, and a tap's effect is read from the next intent the screen starts, or from the
 * shared preferences, sign-in stores and Intercom client that logout has to clear. The menu test
 * keeps an ActivityController for Home so it can pause and resume Home between picks, since the
 * test expects Home to open most chosen screens on resuming.
 */
package com.zalrerex.citycop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.login.Login;
import com.zalrerex.citycop.ui.About_City_Cop;
import com.zalrerex.citycop.ui.Contactos;
import com.zalrerex.citycop.ui.Drawer;
import com.zalrerex.citycop.ui.DrawerZone;
import com.zalrerex.citycop.ui.Follow_Up;
import com.zalrerex.citycop.ui.Dropdown;
import com.zalrerex.citycop.ui.Home_Recent_Activity;
import com.zalrerex.citycop.ui.Notifications;
import com.zalrerex.citycop.ui.ReportFragment;
import com.zalrerex.citycop.ui.TermsAndConditions;
import com.zalrerex.citycop.zonas.Home_zones;

import io.intercom.android.sdk.Intercom;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The drawer, the menus, the messenger button. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTestSupport {

    /**
     * Waits through the shared timeout, so a tap that starts nothing fails the test instead of
     * returning null.
     */
    static String started(Activity from) {
        return nextStarted(from).getComponent().getClassName();
    }

    static void tapTag(Activity screen, String tag) {
        // Searches from the content view, so only the screen's own layout counts; a tag no view
        // carries ends in a NullPointerException.
        screen.findViewById(android.R.id.content).findViewWithTag(tag).performClick();
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        signIn();
        Drawer drawer = ProfileTest.openDrawer();
        tapTag(drawer, "5");
        // Tag 5 opens help as a view intent on a web address rather than as an in-app screen.
        Intent help = nextStarted(drawer);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://help.app.example", help.getDataString());
        tapTag(drawer, "7");
        // Tag 7 starts a chooser; the share intent itself is the chooser's EXTRA_INTENT, with
        // share_download as its text.
        Intent share = nextStarted(drawer).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(context().getString(R.string.share_download), share.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing leaves the drawer open, while About, behind tag 6, closes it.
        assertFalse(drawer.isFinishing());
        tapTag(drawer, "1");
        assertEquals(Notifications.class.getName(), started(drawer));
        tapTag(drawer, "4");
        assertEquals(Contactos.class.getName(), started(drawer));
        tapTag(drawer, "6");
        Intent about = nextStarted(drawer);
        assertEquals(About_City_Cop.class.getName(), about.getComponent().getClassName());
        assertTrue(drawer.isFinishing());

        About_City_Cop screen = start(About_City_Cop.class, about);
        EditProfileTest.view(screen, "Terms").performClick();
        Intent terms = nextStarted(screen);
        assertEquals(TermsAndConditions.class.getName(), terms.getComponent().getClassName());
        // Collects every visible text in the whole window, so the terms text is found wherever the
        // layout puts it.
        assertTrue(texts(start(TermsAndConditions.class, terms).getWindow().getDecorView())
                .contains(context().getString(R.string.terms_text)));
    }

    @Test
    public void logoutClearsTheSessionButTheDevice() throws Exception {
        signIn();
        String token = pref().getString("token", "");
        // Values logout must keep: the push token and the device id belong to the device, not to
        // the session.
        pref().edit().putString("reg_id", "push-token").putString("device_android_id", "a1b2c3d4e5f60718")
                .putBoolean("isGoogle", true).apply();
        // A Google account and a Facebook token are stored so the test can see logout clear both.
        Storage.getInstance(context()).saveDefaultGoogleSignInAccount(GoogleSignInAccount.createDefault(),
                GoogleSignInOptions.DEFAULT_SIGN_IN);
        FacebookSdk.sdkInitialize(context());
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", FacebookSdk.getApplicationId(), "10001",
                Collections.singleton("email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));

        Drawer drawer = ProfileTest.openDrawer();
        // The signed-in user has given Intercom attributes by the time the drawer is open, and
        // logout must empty them.
        assertTrue(Intercom.client().attributes.size() > 0);
        // Offline, tag 8, the logout entry, only shows the no-connection alert and leaves the
        // token in place.
        EditProfileTest.offline(true);
        tapTag(drawer, "8");
        EditProfileTest.alertShows(context().getString(R.string.no_connection));
        assertEquals(token, pref().getString("token", ""));
        EditProfileTest.offline(false);
        // the Google client connects as the drawer starts; sign-out needs it connected
        GoogleApiClient google = ReflectionHelpers.getField(drawer, "mGoogleApiClient");
        waitUntil(google::isConnected);
        tapTag(drawer, "8");
        Intent next = nextStarted(drawer);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // Session keys must be removed, not set to empty values, hence the contains checks.
        assertFalse(pref().contains("token"));
        assertFalse(pref().contains("username"));
        assertEquals("push-token", pref().getString("reg_id", ""));
        assertEquals("a1b2c3d4e5f60718", pref().getString("device_android_id", ""));
        assertNull(GoogleSignIn.getLastSignedInAccount(context()));
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(Intercom.client().attributes.isEmpty());
        // The old token is sent straight to the back end's logout, and the reply must carry
        // err-code 1.
        assertEquals("1", call("{\"method\":\"logout\",\"login_token\":\"" + token + "\"}").get("err-code").getAsString());
    }

    @Test
    public void messengerButtonOpensTheConversations() throws Exception {
        signIn();
        Home home = start(Home.class);
        // The client counts how often the conversation list was shown; the button must add exactly
        // one.
        int shown = Intercom.client().conversationsListShown;
        home.findViewById(R.id.ibIntercomMessenger).performClick();
        assertEquals(shown + 1, Intercom.client().conversationsListShown);
    }

    @Test
    public void menusDoWhatTheirEntriesSay() throws Exception {
        signIn();
        // The controller is kept, unlike with start, so Home can be paused and resumed below.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();

        // each entry of Home's drop-down menu
        String[][] entries = {{"Recent", Home_Recent_Activity.class.getName()},
                {context().getString(R.string.home_report), ReportFragment.class.getName()},
                {"My zones", Home_zones.class.getName()}};
        for (String[] entry : entries) {
            // The menu button sits in the action bar's custom view, not in the content layout.
            home.getActionBar().getCustomView().findViewById(R.id.menuCentro).performClick();
            Dropdown menu = start(Dropdown.class, nextStarted(home));
            EditProfileTest.view(menu, entry[0]).performClick();
            assertTrue(entry[0], menu.isFinishing());
            // Pausing and resuming Home stands in for coming back from the menu, which is when
            // Home opens the chosen screen.
            controller.pause().resume();
            // Recent is started by the menu itself; the other entries are started by Home after it
            // resumes.
            Intent next = entry[0].equals("Recent") ? nextStarted(menu) : nextStarted(home);
            assertEquals(entry[0], entry[1], next.getComponent().getClassName());
        }
        // back to the map from the recent tab
        Home.map_View.setVisibility(View.GONE);
        // With the map hidden and the recent list shown, Home is in its recent tab when the menu
        // opens.
        Home.recentAct_View.setVisibility(View.VISIBLE);
        home.getActionBar().getCustomView().findViewById(R.id.menuCentro).performClick();
        Dropdown menu = start(Dropdown.class, nextStarted(home));
        EditProfileTest.view(menu, "Map").performClick();
        assertTrue(menu.isFinishing());
        assertEquals(View.VISIBLE, Home.map_View.getVisibility());
        assertEquals(View.GONE, Home.recentAct_View.getVisibility());

        // the map entry of a menu opened from a screen that does not name itself, as the recent entry
        Follow_Up followUp = start(Follow_Up.class);
        EditProfileTest.view(followUp, "Menu").performClick();
        menu = start(Dropdown.class, nextStarted(followUp));
        EditProfileTest.view(menu, "Map").performClick();
        // Opened from Follow_Up, the Map entry keeps the menu open, unlike the same entry opened
        // from Home.
        assertFalse(menu.isFinishing());

        // the zone menu only says what was tapped
        DrawerZone zoneMenu = start(DrawerZone.class);
        // Tag 2 finishes the zone menu as well as showing its toast.
        tapTag(zoneMenu, "2");
        assertEquals("click en dejar zona", ShadowToast.getTextOfLatestToast());
        assertTrue(zoneMenu.isFinishing());
    }
}
