/*
 * Opens a report's detail by tapping its pin on Home and drives the actions it offers. The actions
 * are thanks, favourite, abuse and the two share targets, each checked on screen and at the back
 * end. The author's edit path is also covered, including photo picking through a fake content
 * provider and lifecycle replays that stand for the camera or gallery covering Home. The map's
 * controller is held in a static field so that openDetail, pick and the tests all pause and resume
 * the same Home. Signed-out taps on thanks or favourite lead to the Tour. The md5 and popupItem
 * helpers are package-visible.
 */
package com.zalrerex.citycop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrerex.citycop.R;
import com.zalrerex.citycop.Tour;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.home.MapTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** A report's detail. */
@RunWith(RobolectricTestRunner.class)
public class ReportDetailTest extends MapTestSupport {

    /**
     * The phone is always placed here; reports sit at this point or at small offsets north of it,
     * each found by its own pin.
     */
    private static final double PLACE_LAT = -38.7359, PLACE_LON = -72.5904;

    @Test
    public void thanksFavouriteAbuseAndShareFromTheDetail() throws Exception {
        signIn();
        String id = addReport("2", "1", PLACE_LAT, PLACE_LON, "Robo en la plaza", "");
        // A second signIn makes the viewer a user other than the report's author.
        String me = signIn();
        Home home = openDetail();

        TextView thanks = home.findViewById(R.id.btLike);
        thanks.performClick();
        // The label counts thanks, and a second tap takes the thanks back, returning it to "0
        // Thanks".
        waitUntil(() -> thanks.getText().toString().equals("1 Thanks"));
        // Index 0 of the compound drawables is the left icon; the highlighted resource marks a
        // thanked report.
        assertEquals(R.drawable.like_icon_h, shadowOf(thanks.getCompoundDrawables()[0]).getCreatedFromResId());
        thanks.performClick();
        waitUntil(() -> thanks.getText().toString().equals("0 Thanks"));
        assertEquals(R.drawable.like_icon, shadowOf(thanks.getCompoundDrawables()[0]).getCreatedFromResId());

        View fav = home.findViewById(R.id.ivFav);
        fav.performClick();
        // The favourite state shows only in which background resource the view was given, so the
        // test waits on that.
        waitUntil(() -> shadowOf(fav.getBackground()).getCreatedFromResId() == R.drawable.post_like_icon_h);
        assertEquals("1", report(id).get("is_fav").getAsString());
        fav.performClick();
        waitUntil(() -> shadowOf(fav.getBackground()).getCreatedFromResId() == R.drawable.post_like_icon);
        assertEquals("0", report(id).get("is_fav").getAsString());

        home.findViewById(R.id.arrowImg).performClick();
        popupItem(context().getString(R.string.report_abuse)).performClick();
        waitUntil(() -> context().getString(R.string.home_map_abuse_success).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // From the detail's popup the abuse is stored with type "2".
        assertEquals("2", backend.abuseType(Integer.parseInt(id), me));

        // installed apps hold the permissions they ask for
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        home.findViewById(R.id.btShare).performClick();
        // The share button opens a dialog whose rows start one share intent each.
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.checkFacebook).performClick();
        Intent facebook = shadowOf(home).getNextStartedActivity();
        String link = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("link");
        // The shared link ends with the lowercase hex MD5 of "cityCopMd5_Report_" plus the report
        // id, then "/share/fb".
        assertTrue(link.endsWith(md5("cityCopMd5_Report_" + id) + "/share/fb"));
        share.findViewById(R.id.checkTwitter).performClick();
        // The second share target's intent is started only after the main looper has run for a
        // second.
        idleFor(1000);
        Intent tweet = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).endsWith(md5("cityCopMd5_Report_" + id) + "/share/tw"));
    }

    @Test
    public void authorEditsTheReport() throws Exception {
        signIn();
        // The extra JSON fragment is appended to the add_report request and marks the report
        // anonymous.
        String id = addReport("2", "1", PLACE_LAT + 0.01, PLACE_LON, "Robo", ",\"is_anonymous\":\"1\"");
        // A second report, 0.001 degrees north of the first, is edited later to check that nothing
        // from this edit carries over.
        String next = addReport("2", "1", PLACE_LAT + 0.011, PLACE_LON, "Hurto", "");
        Home home = openDetail(PLACE_LAT + 0.01, PLACE_LON);
        home.findViewById(R.id.editLay).performClick();
        idleFor(1000);
        // The edit link replaces the detail with the edit form in the map container.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.mapHome) instanceof Report_Submit_Edit);

        // a gallery image that a photos app gives only as a link, with no file path, is refused in
        // words; a camera photo is attached
        ShadowContentResolver.registerProviderInternal("photos.test", new Photos());
        pick(home, R.id.galleryTv, new Intent().setData(Uri.parse("content://photos.test/1")));
        // The refused gallery pick shows the generic error alert.
        assertEquals(context().getString(R.string.error_generico),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The camera result carries its image as a 40x30 bitmap in the "data" extra.
        pick(home, R.id.cameraTv, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));

        EditText description = home.findViewById(R.id.edDesc);
        // An emptied description is refused with the empty_fields alert before anything is sent.
        description.setText("");
        home.findViewById(R.id.tvSaveRep).performClick();
        assertEquals(context().getString(R.string.empty_fields),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        description.setText("Robo de celular");
        home.findViewById(R.id.tvSaveRep).performClick();
        waitUntil(() -> texts(home.findViewById(R.id.mapHome)).contains(context().getString(R.string.edit_report_ok)));
        // The saved description is checked at the back end and not only on screen.
        assertEquals("Robo de celular", report(id).get("report_description").getAsString());
        // the pin was not moved, so neither was the report
        assertEquals(PLACE_LAT + 0.01, report(id).get("latitude").getAsDouble(), 1e-5);
        assertEquals(PLACE_LON, report(id).get("longitude").getAsDouble(), 1e-5);
        // the switch showed it anonymous and was not touched
        assertEquals("1", report(id).get("report_is_anonymous").getAsString());
        // is_image reads "1" because of the camera photo attached above.
        assertEquals("1", report(id).get("is_image").getAsString());
        // back on the map later, the old detail does not come back
        map.pause().resume();
        // Time for the resumed Home to settle before the map container is checked.
        idleFor(1000);
        assertFalse(home.getSupportFragmentManager().findFragmentById(R.id.mapHome) instanceof ReportDetail);

        // the next edit, of another report, sends no photo
        home.findViewById(R.id.tvClose).performClick();
        idleFor(1000);
        Home.mMap.clickMarker(pinAt(PLACE_LAT + 0.011, PLACE_LON));
        idleFor(1000);
        home.findViewById(R.id.editLay).performClick();
        idleFor(1000);
        home.findViewById(R.id.tvSaveRep).performClick();
        waitUntil(() -> texts(home.findViewById(R.id.mapHome)).contains(context().getString(R.string.edit_report_ok)));
        // is_image stays "0", so the photo attached for the previous edit was not sent with this
        // one.
        assertEquals("0", report(next).get("is_image").getAsString());

        // an edit closed with Cancel leaves the map, and a later resume does not bring its detail back
        home.findViewById(R.id.tvClose).performClick();
        idleFor(1000);
        // The pin is found from the coordinates the back end holds after the second edit, not the
        // ones the report was made with.
        com.google.gson.JsonObject saved = report(next);
        Home.mMap.clickMarker(pinAt(saved.get("latitude").getAsDouble(), saved.get("longitude").getAsDouble()));
        idleFor(1000);
        home.findViewById(R.id.editLay).performClick();
        idleFor(1000);
        home.findViewById(R.id.tvCancelRep).performClick();
        idleFor(1000);
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.mapHome);
        map.pause().resume();
        idleFor(1000);
        // Resuming keeps the very same fragment instance shown, so the cancelled edit's detail did
        // not come back.
        assertSame(shown, home.getSupportFragmentManager().findFragmentById(R.id.mapHome));
    }

    /** Taps the photo button, then the dialog's camera or gallery item, and hands the result back as the host does. */
    private static void pick(Home home, int item, Intent result) {
        // The photo button opens a dialog with camera and gallery rows; item picks which row is
        // tapped.
        home.findViewById(R.id.imgBtnCamera).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        // the camera or gallery covers Home until it hands the result back
        Intent asked = shadowOf(home).getNextStartedActivity();
        // Home is paused and stopped before the result arrives and restarted after it, the order a
        // host runs while another activity covers it.
        map.pause().stop();
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, result);
        map.restart().start().resume();
        idleFor(1000);
    }

    /** A photos app's provider: a picked image has a name but no file path column. */
    private static class Photos extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only DISPLAY_NAME is offered, whatever the projection asks for, so a lookup of a
            // file path column finds none.
            MatrixCursor image = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            image.addRow(new Object[] {"IMG_0001.jpg"});
            return image;
        }
        /**
         * Reports a JPEG type so the link reads as an image.
         */
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void anonymousUsersAreSentToTheTour() throws Exception {
        signIn();
        addReport("2", "1", PLACE_LAT + 0.02, PLACE_LON, "Robo", "");
        // Removing the stored token leaves the app signed out for the taps below.
        pref().edit().remove("token").apply();
        Home home = openDetail(PLACE_LAT + 0.02, PLACE_LON);
        home.findViewById(R.id.btLike).performClick();
        // A signed-out thanks starts the Tour instead of calling the back end; favourite does the
        // same.
        assertEquals(Tour.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ivFav).performClick();
        assertEquals(Tour.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static Home openDetail() {
        return openDetail(PLACE_LAT, PLACE_LON);
    }

    /**
     * Controller of the Home that openDetail last started; pick and the edit test pause and resume
     * Home through it.
     */
    private static ActivityController<Home> map;

    /** Home at the place, with the report there tapped open. */
    private static Home openDetail(double lat, double lon) {
        // The phone stays at PLACE_LAT, PLACE_LON whatever pin is asked for, so pins up to 0.02
        // degrees away must still be on the map.
        phoneAt(PLACE_LAT, PLACE_LON);
        map = startHome();
        Home home = map.get();
        Home.mMap.clickMarker(pinAt(lat, lon));
        idleFor(1000);
        // Tapping a pin puts ReportDetail into the map container; the callers depend on it being
        // there.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.mapHome) instanceof ReportDetail);
        return home;
    }

    /**
     * Reads the report as the user of the stored token and returns the reply's data object.
     */
    private static com.google.gson.JsonObject report(String id) throws Exception {
        return call("{\"method\":\"get_report\",\"report_id\":\"" + id + "\",\"login_token\":\""
                + pref().getString("token", "") + "\"}").getAsJsonObject("data");
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes, two digits per byte so leading zeros stay; a byte of
     * 10 gives "0a" and 32 digits in all.
     */
    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The item with this text in the popup on screen. */
    static View popupItem(String text) {
        // A popup menu is drawn in its own window, so every root view known to WindowManagerGlobal
        // is searched, not just the activity's.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View item = byText(windows.getRootView(name), text);
            if (item != null) {
                return item;
            }
        }
        // No window shows the text, so the test fails here rather than tapping nothing.
        throw new AssertionError("no popup item " + text);
    }

}
