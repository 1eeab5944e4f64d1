/*
 * Checks the notification settings screen in both directions. Values written straight to the
 * backend must show on screen, and taps, time picks and spinner choices must come back from the
 * backend after Save. on reads a toggle's state from its background drawable. tap finds controls
 * by tag. pickTime answers the time dialog that the previous tap opened. settings reads the stored
 * values back.
 */
package com.zalrerex.citycop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalrerex.citycop.ui.Notifications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Notification settings. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest extends AppTestSupport {

    static boolean on(Notifications screen, int toggle) {
        // A toggle is on when its background was created from the on_btn drawable.
        return shadowOf(screen.findViewById(toggle).getBackground()).getCreatedFromResId() == R.drawable.on_btn;
    }

    static JsonObject settings() throws Exception {
        // Reads the stored settings with the signed-in user's token and returns the reply's
        // "message" object.
        return call("{\"method\":\"notification_users\",\"login_token\":\"" + pref().getString("token", "") + "\"}")
                .getAsJsonObject("message");
    }

    static void tap(Notifications screen, String tag) {
        // Controls are found by tag anywhere under the content view.
        screen.findViewById(android.R.id.content).findViewWithTag(tag).performClick();
    }

    /** Picks a time in the dialog the box opened. */
    static void pickTime(int hour, int minute) {
        // The latest dialog must be the TimePickerDialog that the preceding tap opened; any other
        // dialog makes this cast fail.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void settingsLoadAndSave() throws Exception {
        signIn();
        // Stores known values first, so the screen has something other than defaults to load.
        call("{\"method\":\"edit_notification\",\"login_token\":\"" + pref().getString("token", "") + "\","
                + "\"alert_for_zones\":\"0\",\"vibrate\":\"0\",\"stats_for_zones\":\"2\",\"in_silence\":\"1\","
                + "\"silent_start\":\"22:30:00\",\"silent_end\":\"07:00:00\"}");
        Notifications screen = start(Notifications.class);
        Spinner spin = screen.findViewById(R.id.spin_sta);
        // Loading is asynchronous, so the spinner showing position 2 (the stored "2") marks the
        // point where the values have arrived.
        waitUntil(() -> spin.getSelectedItemPosition() == 2);
        assertFalse(on(screen, R.id.toggle_one));
        assertTrue(on(screen, R.id.toggle_three));
        assertFalse(on(screen, R.id.toggle_six));
        assertTrue(on(screen, R.id.toggle_seven));
        // Stored times like 22:30:00 are shown as hours and minutes only.
        assertEquals("22:30", ((TextView) screen.findViewById(R.id.box_1)).getText().toString());
        assertEquals("07:00", ((TextView) screen.findViewById(R.id.box_2)).getText().toString());

        tap(screen, "1");
        tap(screen, "3");
        tap(screen, "9");
        // 7:05 is picked, but it is saved unpadded as "7:5", while the untouched start keeps
        // "22:30".
        pickTime(7, 5);
        // Position 4 is saved as "7", while the stored "2" showed as position 2, so spinner
        // positions and stored values are not the same numbers.
        spin.setSelection(4);
        EditProfileTest.view(screen, "Save").performClick();
        waitUntil(screen::isFinishing);
        JsonObject saved = settings();
        assertEquals("1", saved.get("alert_for_zones").getAsString());
        assertEquals("0", saved.get("alerts_from_thanks").getAsString());
        assertEquals("1", saved.get("in_silence").getAsString());
        assertEquals("22:30", saved.get("silent_start").getAsString());
        assertEquals("7:5", saved.get("silent_end").getAsString());
        assertEquals("7", saved.get("stats_for_zones").getAsString());
    }

    @Test
    public void silentModeNeedsBothTimes() throws Exception {
        signIn();
        Notifications screen = start(Notifications.class);
        // The first toggle being on shows that the defaults have loaded.
        waitUntil(() -> on(screen, R.id.toggle_one));
        tap(screen, "7");
        tap(screen, "8");
        // Only one time is picked; the other box stays empty.
        pickTime(23, 0);
        EditProfileTest.view(screen, "Save").performClick();
        EditProfileTest.alertShows(context().getString(R.string.not_entre_empty));
        assertFalse(screen.isFinishing());
        // The refused save keeps silent mode off on the backend.
        assertEquals("0", settings().get("in_silence").getAsString());
    }
}
