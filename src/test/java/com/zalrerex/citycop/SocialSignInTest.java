/*
 * Covers Google and Facebook sign-in: SignIn's googleAccount and facebookAccount calls set up the
 * account before a button is pressed, and SignIn.finish completes the provider step for the
 * screen. A new account is sent to the user-name screen, then SelectAvatar, then Home with the
 * tutorial flag; once stored preferences are cleared, the same account signing in again goes
 * straight to Home. The back end's user record and the tracked registration event are checked for
 * the provider's e-mail and name. User-name refusals show either a field error or a dialog.
 */
package com.zalrerex.citycop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.login.Login;
import com.zalrerex.citycop.login.SelectAvatar;
import com.zalrerex.citycop.login.SignUp;
import com.zalrerex.citycop.login.SignUpSelectUserName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.SignIn;

/** Google and Facebook sign-in, for a known account and for a new one. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest extends SignInTestSupport {

    /** Presses the button and signs in on the provider's screen; returns the screen the app opens. */
    private static Intent signInWith(Activity screen, int button) throws Exception {
        View pressed = screen.findViewById(button);
        // Google's button is a frame around the button the user presses.
        (pressed instanceof ViewGroup ? ((ViewGroup) pressed).getChildAt(0) : pressed).performClick();
        // Discards the intent for the provider's own screen so that nextStarted returns the app's
        // next screen.
        shadowOf(screen).getNextStartedActivity();  // the provider's screen
        // Completes the provider step, after which the screen starts the app's next activity.
        SignIn.finish(screen);
        return nextStarted(screen);
    }

    private static SignUpSelectUserName userNameScreen(Intent intent) {
        assertEquals(SignUpSelectUserName.class.getName(), intent.getComponent().getClassName());
        return start(SignUpSelectUserName.class, intent);
    }

    private static void nextWith(SignUpSelectUserName screen, String name) {
        ((EditText) screen.findViewById(R.id.username_Et)).setText(name);
        // tvLogin submits the chosen user name.
        screen.findViewById(R.id.tvLogin).performClick();
    }

    /** A new account picks a name and an avatar and reaches the map. */
    private static void registerAndReachTheMap(Intent intent, String name) {
        SignUpSelectUserName select = userNameScreen(intent);
        nextWith(select, name);
        Intent avatar = nextStarted(select);
        assertEquals(SelectAvatar.class.getName(), avatar.getComponent().getClassName());
        SelectAvatar screen = start(SelectAvatar.class, avatar);
        // The avatar shown first is kept; register_tv submits it.
        screen.findViewById(R.id.register_tv).performClick();
        Intent home = nextStarted(screen);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("previo_tutorial", false));
        // The new user's name must be stored locally after sign-up.
        assertEquals(name, pref().getString("username", null));
    }

    @Test
    public void googleSignsUpANewAccountThenLogsItIn() throws Exception {
        String name = newName();
        SignIn.googleAccount("g" + name, name + "@gmail.test", "Ana", "Diaz");
        // The account is new, so the Google button on SignUp leads to the user-name screen.
        registerAndReachTheMap(signInWith(start(SignUp.class), R.id.google_login_btn), name);
        assertEquals(name + "@gmail.test", backendUser(name, "email"));
        // The registration event recorded for Google carries the provider's e-mail.
        assertEquals(name + "@gmail.test", tracked("registration_google").getString("email"));

        // Clearing preferences signs the user out, so the next sign-in starts from nothing and
        // must find the existing account.
        pref().edit().clear().apply();
        Intent home = signInWith(start(Login.class), R.id.google_login_btn);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals(name, pref().getString("username", null));
    }

    @Test
    public void facebookSignsUpANewAccountThenLogsItIn() throws Exception {
        String name = newName();
        SignIn.facebookAccount("f" + name, name + "@fb.test", "Juan", "Soto");
        // Here the account is new and the Facebook button is pressed on Login, showing either
        // screen leads to registration.
        registerAndReachTheMap(signInWith(start(Login.class), R.id.fb_btn), name);
        assertEquals("Juan", backendUser(name, "firstName"));
        assertEquals(name + "@fb.test", tracked("registration_facebook").getString("email"));

        pref().edit().clear().apply();
        // The account is set again before the second sign-in, this time from SignUp, which must go
        // straight to Home.
        SignIn.facebookAccount("f" + name, name + "@fb.test", "Juan", "Soto");
        Intent home = signInWith(start(SignUp.class), R.id.fb_btn);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals(name, pref().getString("username", null));
    }

    @Test
    public void emptyInvalidOrTakenUserNamesAreRefused() throws Exception {
        String taken = register("secret1");
        String name = newName();
        SignIn.googleAccount("g" + name, name + "@gmail.test", "Ana", "Diaz");
        SignUpSelectUserName select = userNameScreen(signInWith(start(Login.class), R.id.google_login_btn));
        // A blank name is refused with an error on the field, not a dialog.
        nextWith(select, " ");
        assertEquals(string(R.string.empty_fields),
                String.valueOf(((EditText) select.findViewById(R.id.username_Et)).getError()));
        // A name with a space inside is refused with the invalid-name dialog.
        nextWith(select, "ana diaz");
        waitForDialog(string(R.string.username_no_valid));
        // A name already registered is refused with the name-taken dialog.
        nextWith(select, taken);
        waitForDialog(string(R.string.USERNAME_ALREADY_EXISTS));
    }
}
