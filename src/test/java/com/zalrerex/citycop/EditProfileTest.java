/*
 * Drives the profile screens under Robolectric as a user would, and checks the results in shared
 * preferences or through direct backend calls. The screens are Profile, then Edit_Profile, then
 * the password, avatar and e-mail code screens it opens. The helpers find views by their visible
 * text, and wait for an alert with a given message and close it so the next alert can be awaited.
 * They also switch the network state that the app's connection check reads. Each test signs in
 * first and reaches the edit form through openEditProfile.
 */
package com.zalrerex.citycop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.login.SignUpCode;
import com.zalrerex.citycop.ui.ChangePassword;
import com.zalrerex.citycop.ui.Change_Avatar;
import com.zalrerex.citycop.ui.Edit_Profile;
import com.zalrerex.citycop.ui.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Edit profile, avatar, password and verify the e-mail. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends AppTestSupport {

    /** The view showing the text, as the user finds a button. */
    static View view(Activity screen, String text) {
        // The search starts at the decor view, so any view in the window whose text matches can be
        // found. Failing here gives a readable message instead of a NullPointerException at the
        // click.
        View found = byText(screen.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no view " + text);
        }
        return found;
    }

    /** Waits for an alert with the text, then closes it. */
    static void alertShows(String text) {
        // A click's work can finish later, so this polls until the newest alert is showing with
        // exactly this message. An alert with another message never satisfies it.
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && text.contentEquals(shadowOf(d).getMessage());
        });
        // After the dismiss this dialog no longer shows, so the next call to this helper cannot
        // match it again, since the check requires isShowing.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /**
     * Checks compare against the app's own string resources rather than copies of the wording.
     */
    static String text(int id) {
        return context().getString(id);
    }

    /**
     * The captured intent is checked for its target, then started as is, so anything Profile puts
     * in it reaches the edit screen.
     */
    static Edit_Profile openEditProfile() {
        Profile profile = start(Profile.class);
        view(profile, "Edit").performClick();
        Intent next = nextStarted(profile);
        assertEquals(Edit_Profile.class.getName(), next.getComponent().getClassName());
        return start(Edit_Profile.class, next);
    }

    /** The device loses or gets back its network, as the app's connection check sees it. */
    static void offline(boolean off) {
        // Takes the context held inside ConnectionDetector's singleton by reflection, so the
        // shadowed ConnectivityManager is the one that detector queries.
        Context app = ReflectionHelpers.getField(ConnectionDetector.getInstance(context()), "_context");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; otherwise a connected Wi-Fi network is
        // installed.
        shadowOf(cm).setActiveNetworkInfo(off ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void set(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    @Test
    public void editProfileSavesTheNewDetails() throws Exception {
        // signIn returns the signed-in user name, which the form must show prefilled.
        String name = signIn();
        Edit_Profile edit = openEditProfile();
        assertEquals(name, ((EditText) edit.findViewById(R.id.etUserName)).getText().toString());
        // a look at the password screen first, then back
        view(edit, text(R.string.pwd)).performClick();
        // Opening and cancelling the password screen must leave the edit form usable for the save
        // below.
        view(start(ChangePassword.class, nextStarted(edit)), text(R.string.cancel)).performClick();
        set(edit, R.id.etUserName, name + "_b");
        set(edit, R.id.etFstName, "Ana");
        set(edit, R.id.etLastName, "Ruiz");
        view(edit, "Save").performClick();
        alertShows(text(R.string.PROFILE_UPD_OK));
        // The last name is set but only the user name and first name are checked in preferences.
        assertEquals(name + "_b", pref().getString("username", ""));
        assertEquals("Ana", pref().getString("first_name", ""));
    }

    @Test
    public void editProfileRefusesBadInput() throws Exception {
        // The first account only supplies an e-mail address that is already taken; the second is
        // the one being edited.
        String taken = signIn();
        String name = signIn();
        Edit_Profile edit = openEditProfile();
        set(edit, R.id.etUserName, "");
        view(edit, "Save").performClick();
        alertShows(text(R.string.empty_fields));
        set(edit, R.id.etUserName, name);
        set(edit, R.id.etEmail, " ");
        view(edit, "Save").performClick();
        // An e-mail of a single space is refused as empty, like the empty user name before it.
        alertShows(text(R.string.empty_fields));
        set(edit, R.id.etEmail, name + "@mail.test");
        set(edit, R.id.etUserName, "no spaces");
        view(edit, "Save").performClick();
        // With the fields filled, a space inside the user name gives username_no_valid.
        alertShows(text(R.string.username_no_valid));
        set(edit, R.id.etUserName, name);
        set(edit, R.id.etEmail, "mail.test");
        view(edit, "Save").performClick();
        // An address without an @ gives invalid_email.
        alertShows(text(R.string.invalid_email));
        set(edit, R.id.etEmail, taken + "@mail.test");
        view(edit, "Save").performClick();
        alertShows(text(R.string.EMAIL_EXISTS));
        // The refused change leaves the stored e-mail at the account's own address.
        assertEquals(name + "@mail.test", pref().getString("email_id", ""));
    }

    @Test
    public void changeAvatarSendsTheChosenAvatarEachTime() throws Exception {
        signIn();
        Edit_Profile edit = openEditProfile();
        view(edit, text(R.string.avatar)).performClick();
        Change_Avatar avatar = start(Change_Avatar.class, nextStarted(edit));
        // Swipes the pager as a user would, then jumps to page 2. The stored id is the page index
        // plus one, so page 2 gives "3".
        SignUpTest.drag(avatar.findViewById(R.id.myviewpager));
        ((ViewPager) avatar.findViewById(R.id.myviewpager)).setCurrentItem(2);
        // a first try offline, then again online
        offline(true);
        view(avatar, "Save").performClick();
        // Offline, the save stops at the connection check and nothing is stored.
        alertShows(text(R.string.no_connection));
        offline(false);
        view(avatar, "Save").performClick();
        waitUntil(() -> pref().getString("avatar_id", "").equals("3"));
        // back to the profile, which shows the new avatar on resume
        assertTrue(avatar.isFinishing() && edit.isFinishing());
        // Saving returns by finishing both screens rather than starting a new one.
        assertNull(shadowOf(avatar).getNextStartedActivity());

        // the second time the first avatar, as shown, is kept
        view(edit, text(R.string.avatar)).performClick();
        avatar = start(Change_Avatar.class, nextStarted(edit));
        // No swipe this time, so page 0 is saved, and by the index-plus-one rule that is "1".
        view(avatar, "Save").performClick();
        waitUntil(() -> pref().getString("avatar_id", "").equals("1"));
    }

    @Test
    public void changePasswordChecksTheFieldsAndSaves() throws Exception {
        String name = signIn();
        Edit_Profile edit = openEditProfile();
        view(edit, text(R.string.pwd)).performClick();
        ChangePassword change = start(ChangePassword.class, nextStarted(edit));
        view(change, "Save").performClick();
        alertShows(text(R.string.empty_fields));
        set(change, R.id.etOldPwd, "secret1");
        set(change, R.id.etNewPwd, "better2");
        set(change, R.id.etCnfPwd, "better3");
        view(change, "Save").performClick();
        // New and confirm differ, so this is refused before the old password matters.
        alertShows(text(R.string.chng_pwd_mismatch));
        set(change, R.id.etOldPwd, "wrong");
        set(change, R.id.etCnfPwd, "better2");
        view(change, "Save").performClick();
        // New and confirm now agree, so the wrong old password is what gets refused.
        alertShows(text(R.string.PWDS_DIDNT_MATCH));
        set(change, R.id.etOldPwd, "secret1");
        view(change, "Save").performClick();
        alertShows(text(R.string.PWD_UPD_OK));
        // The change is proven by logging in directly with the new password; an err-code of "0"
        // means success.
        assertEquals("0", call("{\"method\":\"login_email\",\"user_name\":\"" + name + "\",\"password\":\"better2\"}")
                .get("err-code").getAsString());
    }

    @Test
    public void verifyEmailWithTheCode() throws Exception {
        String name = signIn();
        Edit_Profile edit = openEditProfile();
        // The verify link is visible because the new account is not yet validated.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ver_mail).getVisibility());
        edit.findViewById(R.id.ver_mail).performClick();
        SignUpCode code = start(SignUpCode.class, nextStarted(edit));
        view(code, "Send again").performClick();
        alertShows(text(R.string.sign_up_send_code));
        // The four-digit code goes one digit per box, and the last box takes the rest of the
        // string.
        String digits = backend.verificationCode(name);
        set(code, R.id.edCode1, digits.substring(0, 1));
        set(code, R.id.edCode2, digits.substring(1, 2));
        set(code, R.id.edCode3, digits.substring(2, 3));
        set(code, R.id.edCode4, digits.substring(3));
        view(code, "Submit").performClick();
        // A valid code stores is_validated as "1", starts Home and finishes the code screen.
        waitUntil(() -> pref().getString("is_validated", "").equals("1"));
        assertEquals(Home.class.getName(), nextStarted(code).getComponent().getClassName());
        assertTrue(code.isFinishing());
    }
}
