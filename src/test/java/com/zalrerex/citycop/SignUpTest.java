/*
 * Walks the e-mail sign-up flow screen by screen: the SignUp form starts SelectAvatar, which
 * starts SignUpCode, which starts Home, and each recorded intent is used to start the next
 * activity. The back end's user record, read by backendUser, confirms the chosen avatar, the
 * validation and the user type. The first test continues into Home's first-run type question and
 * the first-zone screen. The others check that bad codes, empty boxes, going offline and bad or
 * taken form fields keep the user on the same screen with the matching dialog.
 */
package com.zalrerex.citycop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.login.Prev_tutorial;
import com.zalrerex.citycop.login.SelectAvatar;
import com.zalrerex.citycop.login.SignUp;
import com.zalrerex.citycop.login.SignUpCode;
import com.zalrerex.citycop.ui.TermsAndConditions;
import com.zalrerex.citycop.zonas.Add_Zone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Sign-up by e-mail, avatar and code; the user type on the first run. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends SignInTestSupport {

    /**
     * The SignUp screen that next fills in; it must be set before next is called.
     */
    private SignUp signUp;

    /**
     * Fills the three fields and presses tvLogin, which submits the form.
     */
    private void next(String email, String username, String password) {
        ((EditText) signUp.findViewById(R.id.email_Et)).setText(email);
        ((EditText) signUp.findViewById(R.id.username_Et)).setText(username);
        ((EditText) signUp.findViewById(R.id.pwd_Et)).setText(password);
        signUp.findViewById(R.id.tvLogin).performClick();
    }

    private static void typeCode(SignUpCode screen, String code) {
        // Each box takes one character, so code needs at least four characters or substring
        // throws.
        int[] boxes = {R.id.edCode1, R.id.edCode2, R.id.edCode3, R.id.edCode4};
        for (int i = 0; i < 4; i++) {
            ((EditText) screen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /** One finger drags the carousel across a few pages and lets go. */
    static void drag(View pager) {
        // The drag starts one pixel inside the right edge at mid-height; with a 480-px-wide pager
        // x is 479, the ten moves step left by 47.9 each 10 ms apart, reaching 0 at the last one,
        // and the up comes at 0.
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() - 1, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
        // A second of idle lets the fling and page settling finish.
        idleFor(1000);
    }

    /** Signs up a new user as far as the code screen, with the third avatar or the one shown first. */
    private SignUpCode upToTheCode(String name, boolean third) {
        signUp = start(SignUp.class);
        next(name + "@mail.test", name, "secret1");
        Intent avatar = nextStarted(signUp);
        assertEquals(SelectAvatar.class.getName(), avatar.getComponent().getClassName());
        SelectAvatar select = start(SelectAvatar.class, avatar);
        if (third) {
            // The drag exercises the carousel's touch handling; the item is then set to index 2
            // directly, so the third avatar is chosen wherever the fling stopped.
            drag(select.findViewById(R.id.myviewpager));
            ((ViewPager) select.findViewById(R.id.myviewpager)).setCurrentItem(2);
        }
        // register_tv submits the chosen avatar and moves on to the code screen.
        select.findViewById(R.id.register_tv).performClick();
        Intent code = nextStarted(select);
        assertEquals(SignUpCode.class.getName(), code.getComponent().getClassName());
        return start(SignUpCode.class, code);
    }

    @Test
    public void signUpWithAvatarAndCodeReachesTheMapAndTheUserType() {
        String name = newName();
        SignUpCode code = upToTheCode(name, true);
        // Index 2 in the carousel is stored at the back end as avatar 3.
        assertEquals("3", backendUser(name, "avatarId"));
        // The code the back end issued for this user is typed in, so validation must succeed.
        typeCode(code, backend.verificationCode(name));
        code.findViewById(R.id.tvLogin).performClick();
        Intent home = nextStarted(code);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // Home is told to run the first-run tutorial.
        assertTrue(home.getBooleanExtra("previo_tutorial", false));
        assertEquals("1", backendUser(name, "validated"));

        // The map asks the new user's type first; back on the map, the first zone is offered.
        ActivityController<Home> map = Robolectric.buildActivity(Home.class, home).setup();
        // Home starts the user-type question as soon as it is set up.
        Intent tutorial = nextStarted(map.get());
        assertEquals(Prev_tutorial.class.getName(), tutorial.getComponent().getClassName());
        Prev_tutorial type = start(Prev_tutorial.class, tutorial);
        // Choosing "Profile 2" closes the question and stores type 2 at the back end.
        byText(type.getWindow().getDecorView(), "Profile 2").performClick();
        assertTrue(type.isFinishing());
        waitUntil(() -> "2".equals(backendUser(name, "typeUser")));
        // Pausing and resuming brings the user back to the map, where the first-zone screen must
        // appear.
        map.pause().resume();
        idleFor(500);
        assertTrue(map.get().getSupportFragmentManager().findFragmentById(R.id.mapHome) instanceof Add_Zone);
    }

    @Test
    public void wrongEmptyOrOfflineCodeStaysResendSendsAnotherAndSkipGoesOn() {
        String name = newName();
        SelectAvatar.avatarId = 5; // as an earlier sign-up in this process left it
        SignUpCode code = upToTheCode(name, false);
        // The stale value of 5 must not leak: the avatar shown first is stored as 1.
        assertEquals("1", backendUser(name, "avatarId"));
        String issued = backend.verificationCode(name);
        // Picks a code that cannot match: 0000, or 1111 when the issued code is 0000.
        typeCode(code, issued.equals("0000") ? "1111" : "0000");
        code.findViewById(R.id.tvLogin).performClick();
        waitForDialog(string(R.string.VERIFICATION_CODE_INVALID));
        ((EditText) code.findViewById(R.id.edCode4)).setText("");
        // With the last box blank, the form is refused as having empty fields.
        code.findViewById(R.id.tvLogin).performClick();
        waitForDialog(string(R.string.empty_fields));

        // Resending issues another code, so the code read from the back end afterwards is the new
        // one.
        byText(code.getWindow().getDecorView(), "Send again").performClick();
        waitForDialog(string(R.string.sign_up_send_code));
        offline();
        // The right code typed while offline still fails with the no-connection dialog, leaving
        // the user unvalidated and no screen started.
        typeCode(code, backend.verificationCode(name));
        code.findViewById(R.id.tvLogin).performClick();
        waitForDialog(string(R.string.no_connection));
        assertEquals("0", backendUser(name, "validated"));
        assertNull(shadowOf(code).getNextStartedActivity());

        // Skip goes to Home without validation and still asks for the tutorial.
        byText(code.getWindow().getDecorView(), "Skip").performClick();
        Intent home = nextStarted(code);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("previo_tutorial", false));
    }

    @Test
    public void badFieldsAndTakenNamesAreRefused() throws Exception {
        String taken = register("secret1");
        signUp = start(SignUp.class);
        next("", "someone", "secret1");
        waitForDialog(string(R.string.empty_fields));
        // A space makes the user name invalid.
        next("a@mail.test", "some one", "secret1");
        waitForDialog(string(R.string.username_no_valid));
        next("not-an-email", "someone", "secret1");
        waitForDialog(string(R.string.invalid_email));
        next("other@mail.test", taken, "secret1");
        waitForDialog(string(R.string.USERNAME_ALREADY_EXISTS));
        // A new name with the taken user's e-mail is refused for the e-mail.
        next(taken + "@mail.test", newName(), "secret1");
        waitForDialog(string(R.string.EMAIL_REP));
        offline();
        next("new@mail.test", newName(), "secret1");
        waitForDialog(string(R.string.no_connection));
        // None of the refused submits may start another screen.
        assertNull(shadowOf(signUp).getNextStartedActivity());

        // The terms link opens TermsAndConditions.
        byText(signUp.getWindow().getDecorView(), "Terms and conditions").performClick();
        assertEquals(TermsAndConditions.class.getName(), nextStarted(signUp).getComponent().getClassName());
    }
}
