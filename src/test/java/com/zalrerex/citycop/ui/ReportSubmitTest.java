/*
 * Submits reports through the same path a user takes. The FAB on Home starts ReportFragment, a
 * type is picked there, and Home resumes with the Report_Submit form in its map container. The
 * tests fill the description, anonymity, date, time and a camera photo and check what the back end
 * stores. That includes the date converted to GMT and another user's report made while the form is
 * open. They also check the refusals: empty description, a future date, no connection, and a
 * lost-and-found report with no choice. A tip sent after a cancelled report takes neither the
 * earlier type nor its photo. The back end is read through myOnlyReport, which needs the user to
 * have exactly one report.
 */
package com.zalrerex.citycop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalrerex.citycop.R;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.home.MapTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Submitting a report. */
@RunWith(RobolectricTestRunner.class)
public class ReportSubmitTest extends MapTestSupport {

    /**
     * Both the phone and the other user's report are placed here.
     */
    private static final double PLACE_LAT = -20.2307, PLACE_LON = -70.1357;

    @Test
    public void reportWithPhotoIsSubmittedAndCongratulated() throws Exception {
        signIn();
        // The first user's token is kept so a report can be made in that user's name while the
        // second user's form is open.
        String other = pref().getString("token", "");
        signIn();
        ActivityController<Home> controller = submitScreen("3");
        Home home = controller.get();

        ((EditText) home.findViewById(R.id.edDesc)).setText("Entraron a la casa");
        // Turns anonymity on; the stored report_is_anonymous "1" checked below comes from this
        // tap.
        home.findViewById(R.id.tvAnonymous).performClick();

        // yesterday at 21:30
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(home, when, 21, 30);

        // The camera flow is driven only with storage read permission granted.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.imgBtnCamera).performClick();
        Dialog photo = ShadowDialog.getLatestDialog();
        photo.findViewById(R.id.cameraTv).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // The image counter becomes visible once the camera result has been taken in.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvImageCount).getVisibility());

        // another user's report, made while the form is open, shows on the map after Congrats
        String mine = pref().getString("token", "");
        // The stored token is swapped to the other user just for this add_report call, then
        // restored before saving.
        pref().edit().putString("token", other).apply();
        addReport("5", "1", PLACE_LAT, PLACE_LON, "Robo", "");
        pref().edit().putString("token", mine).apply();
        home.findViewById(R.id.tvSaveRep).performClick();
        // the reply comes in before the form's slide-out has ended: the clock stands still
        long end = System.currentTimeMillis() + 15000;
        while (!(home.getSupportFragmentManager().findFragmentById(R.id.mapHome) instanceof Congrats)) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The report is read before Congrats is closed; exactly one report must belong to this
        // user.
        JsonObject report = myOnlyReport();
        home.findViewById(R.id.tvClose).performClick();
        // The other user's report must have a pin at the place once Congrats is closed.
        pinAt(PLACE_LAT, PLACE_LON);
        assertEquals("Entraron a la casa", report.get("report_description").getAsString());
        assertEquals("3", report.get("report_type_id").getAsString());
        when.set(Calendar.HOUR_OF_DAY, 21);
        when.set(Calendar.MINUTE, 30);
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The form's local time is stored in GMT with seconds of ":00"; at UTC-3, for example,
        // 21:30 local is stored as 00:30 of the next day.
        assertEquals(gmt.format(when.getTime()) + ":00", report.get("report_date").getAsString());
        assertEquals("1", report.get("report_is_anonymous").getAsString());
        assertEquals("1", report.get("is_image").getAsString());
    }

    @Test
    public void submitRefusesEmptyDescriptionFutureDateAndOffline() throws Exception {
        signIn();
        Home home = submitScreen("3").get();
        TextView date = home.findViewById(R.id.tvDate);
        // The label's text before any pick, used below to show a refused date leaves it unchanged.
        String today = date.getText().toString();

        home.findViewById(R.id.tvSaveRep).performClick();
        // With no description the form refuses to send and says so in an alert.
        assertEquals(context().getString(R.string.empty_report_fields), latestAlert());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(home, tomorrow, 10, 0);
        // A date after today is refused with a toast and the label keeps today's date.
        assertEquals(context().getString(R.string.wrong_date), ShadowToast.getTextOfLatestToast());
        assertEquals(today, date.getText().toString());

        ((EditText) home.findViewById(R.id.edDesc)).setText("Entraron a la casa");
        offline();
        home.findViewById(R.id.tvSaveRep).performClick();
        // With no connection the form shows the no_connection alert and stays open.
        assertEquals(context().getString(R.string.no_connection), latestAlert());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.mapHome) instanceof Report_Submit);
    }

    @Test
    public void lostAndFoundNeedsAChoiceAndADescription() throws Exception {
        signIn();
        // The type tag is above 9, so submitScreen first opens the second heading of the picker.
        Home home = submitScreen("13").get();
        home.findViewById(R.id.tvSaveRep).performClick();
        // Until the lost or found choice is made, that is the first thing the form asks for.
        assertEquals(context().getString(R.string.empty_lostFound), latestAlert());
        home.findViewById(R.id.tvLost).performClick();
        home.findViewById(R.id.tvSaveRep).performClick();
        // With the choice made, the empty description is refused next, with its own message.
        assertEquals(context().getString(R.string.empty_report_lost_found_fields), latestAlert());
    }

    @Test
    public void aTipIsSentAsATipWhateverTypeWasPickedBefore() throws Exception {
        signIn();
        Home home = submitScreen("7").get();
        // a photo taken for the cancelled report does not go with the tip
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.imgBtnCamera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraTv).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // Cancelling the form drops the report, together with its photo.
        home.findViewById(R.id.tvCancelRep).performClick();
        idleFor(1000);
        // The tip entry opens a new form without going back through the type picker.
        home.findViewById(R.id.reportTip).performClick();
        idleFor(1000);
        ((EditText) home.findViewById(R.id.edDesc)).setText("Venden en la esquina");
        home.findViewById(R.id.tvSaveRep).performClick();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.mapHome) instanceof Congrats);
        JsonObject tip = myOnlyReport();
        // The tip is stored with type "12", not the "7" picked for the cancelled report.
        assertEquals("12", tip.get("report_type_id").getAsString());
        // is_image "0" shows the cancelled report's photo was not sent with the tip.
        assertEquals("0", tip.get("is_image").getAsString());
    }

    private static JsonObject myOnlyReport() throws Exception {
        // Lists every report of the user of the stored token.
        JsonArray mine = call("{\"method\":\"user_report_list\",\"login_token\":\"" + pref().getString("token", "")
                + "\"}").getAsJsonObject("data").getAsJsonArray("result");
        // Fails when the user has any number of reports other than one.
        assertEquals(1, mine.size());
        return mine.get(0).getAsJsonObject();
    }

    private static String latestAlert() {
        // Message of the latest alert dialog; throws if none has been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Picks the day, then the time, in the report's date dialogs. */
    private static void pickDate(Home home, Calendar day, int hour, int minute) {
        // The date label opens a DatePickerDialog; confirming it opens a TimePickerDialog.
        home.findViewById(R.id.tvDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper run so the time dialog is shown before it is read as the latest
        // dialog.
        idleFor(100);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
    }

    /** Home with the report screen of the type picked from the FAB. */
    private static ActivityController<Home> submitScreen(String typeTag) {
        // The phone is placed at the report's spot before Home starts.
        phoneAt(PLACE_LAT, PLACE_LON);
        ActivityController<Home> controller = startHome();
        Home home = controller.get();
        idleFor(100);
        home.findViewById(R.id.fabReport).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ReportFragment.class.getName(), next.getComponent().getClassName());
        // Home is paused while the picker is in front, as it would be under another activity.
        controller.pause();
        ReportFragment picker = Robolectric.buildActivity(ReportFragment.class, next).setup().get();
        // Tags above 9 sit under a second heading, which must be opened before they can be found.
        if (Integer.parseInt(typeTag) > 9) {
            picker.findViewById(R.id.noticeLayHeading).performClick();
        }
        picker.findViewById(R.id.vPager).findViewWithTag(typeTag).performClick();
        // Picking a type finishes the picker at once.
        assertTrue(picker.isFinishing());
        controller.resume();
        idleFor(1000);
        // On resume, Home shows the Report_Submit form for the picked type.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.mapHome) instanceof Report_Submit);
        return controller;
    }
}
