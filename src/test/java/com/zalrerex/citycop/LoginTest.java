/*
 * Logs in through the Login screen with a fresh account per test, created by register with
 * password "secret1". The tests cover e-mail and user-name login, refusals, and the
 * forgot-password link. Each outcome is shown either as Home being started with the user stored in
 * preferences, or as a dialog with the expected message.
 */
package com.zalrerex.citycop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.login.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in by e-mail or username and password; forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SignInTestSupport {

    /**
     * Set by each test before type or a click is used.
     */
    private Login login;

    /**
     * The same field takes either an e-mail or a user name.
     */
    private void type(String user, String password) {
        ((EditText) login.findViewById(R.id.email_Et)).setText(user);
        ((EditText) login.findViewById(R.id.pwd_Et)).setText(password);
    }

    @Test
    public void emailAndPasswordReachTheMap() throws Exception {
        String name = register("secret1");
        login = start(Login.class);
        type(name + "@mail.test", "secret1");
        login.findViewById(R.id.tvLogin).performClick();
        assertEquals(Home.class.getName(), nextStarted(login).getComponent().getClassName());
        // Both the user name and the e-mail are stored, even though the login used the e-mail.
        assertEquals(name, pref().getString("username", null));
        assertEquals(name + "@mail.test", pref().getString("email_id", null));
    }

    @Test
    public void wrongPasswordEmptyFieldsAndOfflineAreRefused() throws Exception {
        String name = register("secret1");
        login = start(Login.class);
        type(name, "wrong");
        login.findViewById(R.id.tvLogin).performClick();
        waitForDialog(string(R.string.login_fail));

        // A single space counts as an empty field.
        type(" ", "");
        login.findViewById(R.id.tvLogin).performClick();
        waitForDialog(string(R.string.empty_fields));

        // Offline, the correct password is still refused, and no token is ever stored.
        offline();
        type(name, "secret1");
        login.findViewById(R.id.tvLogin).performClick();
        waitForDialog(string(R.string.no_connection));
        assertFalse(pref().contains("token"));
    }

    @Test
    public void forgotPasswordSendsTheMail() throws Exception {
        String name = register("secret1");
        login = start(Login.class);
        byText(login.getWindow().getDecorView(), "Forgot password?").performClick();
        // With the field empty the link gives an invalid_email toast, and no dialog is shown.
        assertEquals(string(R.string.invalid_email), ShadowToast.getTextOfLatestToast());

        type(name + "@mail.test", "");
        byText(login.getWindow().getDecorView(), "Forgot password?").performClick();
        waitForDialog(string(R.string.password_send_email));
        type("nobody@mail.test", "");
        byText(login.getWindow().getDecorView(), "Forgot password?").performClick();
        // An unknown address is refused by the backend with its own message.
        waitForDialog(string(R.string.USERNAME_EMAIL_INCORRECT));
    }
}
