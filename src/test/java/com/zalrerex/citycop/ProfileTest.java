/*
 * Drives the profile screen end to end under Robolectric: reports are created and saved through
 * the back end's JSON calls, then Profile is reached through Home's drawer and its two-tab pager
 * is checked. The helpers find the pager page whose left edge matches the current scroll, read
 * that page's texts, find list rows by text and call the pull-to-refresh listener directly.
 * waitShown polls with short idle periods and a draw of the whole view tree, because the pager's
 * scroll only advances when frames are drawn. The second test holds the back end's lock so that a
 * reply can only arrive after the user has moved to the own tab.
 */
package com.zalrerex.citycop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.ui.Comments;
import com.zalrerex.citycop.ui.Drawer;
import com.zalrerex.citycop.ui.Profile;
import com.zalrerex.citycop.ui.ReportDetail;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The profile's saved reports and own reports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ProfileTest extends AppTestSupport {

    /** Home's menu button opens the drawer as a user does. */
    static Drawer openDrawer() {
        Home home = start(Home.class);
        // The menu button lives in Home's custom action bar view; its click only records an
        // intent, which nextStarted hands to start so the Drawer runs as its own activity.
        home.getActionBar().getCustomView().findViewById(R.id.ibMenu).performClick();
        return start(Drawer.class, nextStarted(home));
    }

    /**
     * Posts an add_report call with a fixed type, category, place and date, and returns the
     * report_id from the reply's data object; report_pic is the empty string unless photo is true.
     */
    static String addReport(String token, String descr, boolean photo) throws Exception {
        String pic = "";
        if (photo) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // The pixels do not matter: any non-empty JPEG, Base64-encoded, gives the report a
            // picture, and the own-reports check later expects that row's image area to be
            // visible.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            pic = Base64.getEncoder().encodeToString(jpeg.toByteArray());
        }
        return call("{\"method\":\"add_report\",\"login_token\":\"" + token + "\",\"type_id\":\"3\",\"report_category\":\"1\","
                + "\"descr\":\"" + descr + "\",\"latitude\":\"40.4\",\"longitude\":\"-3.7\",\"lost_found\":\"0\","
                + "\"reportdate\":\"01-01-2024 10:00\",\"is_anonymous\":\"0\",\"report_pic\":\"" + pic + "\"}")
                .getAsJsonObject("data").get("report_id").getAsString();
    }

    /** The page of the pager that is on screen, null while it scrolls. */
    static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page is on screen when its left edge equals the pager's scroll offset; for
            // example, with a 480-px-wide pager settled on the second tab, scrollX is 480 and the
            // child laid out at left 480 matches. While a scroll is under way no child matches.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    static String shown(ViewPager pager) {
        // The empty string lets callers' contains checks simply fail and be polled again while the
        // pager is between pages, instead of throwing.
        return page(pager) == null ? "" : texts(page(pager));
    }

    /** The row of the page on screen that shows the text. */
    static View row(ViewPager pager, String text) {
        // page must not be null here, so callers wait for a settled page first. Only laid-out
        // children of the list are searched; the tall screen set in the class's config gives room
        // for the few rows these tests create.
        ListView list = ((PullToRefreshListView) page(pager).findViewById(R.id.lView)).getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** The user pulls the list down: the library then calls the screen's refresh listener. */
    @SuppressWarnings("unchecked")
    static void pull(View list) {
        // Reads the library's private listener field by reflection and calls onRefresh itself,
        // which skips the touch gesture; the generic cast cannot be checked, hence the
        // suppression.
        PullToRefreshListView ptr = (PullToRefreshListView) list;
        ((PullToRefreshBase.OnRefreshListener<ListView>) ReflectionHelpers.getField(ptr, "mOnRefreshListener")).onRefresh(ptr);
    }

    /** Waits for a reply and for the frames it asks for; drawing runs the pager's scroll. */
    static void waitShown(View screen, Callable<Boolean> condition) {
        // The bitmap is tiny because only the draw pass is needed, not its pixels; the one canvas
        // is reused on every poll.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        waitUntil(() -> {
            // Idling first lets queued replies and posted work run, so the draw that follows shows
            // their results.
            idleFor(20);
            screen.getRootView().draw(canvas);
            return condition.call();
        });
    }

    @Test
    public void profileShowsSavedAndOwnReports() throws Exception {
        // The first user files the report that will be saved; the second sign-in switches to
        // another user, whose token is used from here on.
        signIn();
        String saved = addReport(pref().getString("token", ""), "Bike stolen near the park", false);
        signIn();
        String token = pref().getString("token", "");
        addReport(token, "Broken window on main street", true);
        // Saving at the back end before the screen opens means the saved tab should load with
        // exactly this one report.
        call("{\"method\":\"fav_report\",\"login_token\":\"" + token + "\",\"report_id\":\"" + saved + "\"}");

        Drawer drawer = openDrawer();
        // The drawer item tagged "3" is the profile entry, as the assertion on the started intent
        // confirms.
        drawer.findViewById(android.R.id.content).findViewWithTag("3").performClick();
        Intent next = nextStarted(drawer);
        assertEquals(Profile.class.getName(), next.getComponent().getClassName());
        // The controller is kept so the profile can be paused and resumed around the Comments
        // screen.
        ActivityController<Profile> controller = Robolectric.buildActivity(Profile.class, next).setup();
        Profile profile = controller.get();
        ViewPager pager = profile.findViewById(R.id.vPager);

        // the saved tab comes first
        waitShown(pager, () -> shown(pager).contains("Bike stolen"));
        // The user's own report must not leak onto the saved tab.
        assertFalse(shown(pager).contains("Broken window"));

        // a row's comments, opened and closed with Back
        row(pager, "Bike stolen").findViewById(R.id.btComment).performClick();
        // Pausing here and resuming after Comments is closed repeats what Android does when
        // another activity covers this one and then goes away.
        controller.pause();
        Robolectric.buildActivity(Comments.class, nextStarted(profile)).setup().get().onBackPressed();
        controller.resume();

        // thanks on a saved report
        row(pager, "Bike stolen").findViewById(R.id.btLike).performClick();
        // Gives the like request time to go out before the tab is polled for the new count.
        idleFor(300);
        waitShown(pager, () -> shown(pager).contains("1 Thanks"));

        // my reports, with the photo
        profile.findViewById(R.id.post_sag).performClick();
        // post_sag switches the pager to the own-reports tab.
        waitShown(pager, () -> shown(pager).contains("Broken window"));
        assertFalse(shown(pager).contains("Bike stolen"));
        View mine = row(pager, "Broken window");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.imageLay).getVisibility());

        // saving my own report puts it on the saved tab
        mine.findViewById(R.id.ivStar).performClick();
        // The static list counts the bike report plus the starred own report; waiting for 2
        // ensures the save reply arrived before switching tabs.
        waitShown(pager, () -> Profile.userSavedReports.size() == 2);
        // fav_sagment switches back to the saved tab.
        profile.findViewById(R.id.fav_sagment).performClick();
        waitShown(pager, () -> shown(pager).contains("Broken window") && shown(pager).contains("Bike stolen"));

        // pulling the saved tab reloads it from the back end
        String other = addReport(token, "Car alarm at night", false);
        call("{\"method\":\"fav_report\",\"login_token\":\"" + token + "\",\"report_id\":\"" + other + "\"}");
        pull(page(pager).findViewById(R.id.lView));
        waitShown(pager, () -> shown(pager).contains("Car alarm"));

        // unsaving a row takes that row off the saved tab
        row(pager, "Broken window").findViewById(R.id.ivStar).performClick();
        // Unstarring removes the row without a pull; the other two saved rows stay.
        waitShown(pager, () -> !shown(pager).contains("Broken window"));
        assertTrue(shown(pager).contains("Car alarm") && shown(pager).contains("Bike stolen"));

        // share opens the share card
        row(pager, "Bike stolen").findViewById(R.id.btShare).performClick();
        // The share card is the latest dialog and holds the Facebook checkbox.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.checkFacebook));
        ShadowDialog.getLatestDialog().dismiss();

        // opening a report shows it on the map screen
        row(pager, "Bike stolen").findViewById(R.id.topLay).performClick();
        // Opening a report closes the profile; ReportDetail's static data then carries the saved
        // report's id under "newId".
        assertTrue(profile.isFinishing());
        waitUntil(() -> ReportDetail.reportData != null && saved.equals(ReportDetail.reportData.get("newId").toString()));
    }

    @Test
    public void ownTabStillSaysItIsEmptyWhenTheSavedReportsCome() throws Exception {
        signIn();
        String saved = addReport(pref().getString("token", ""), "Bike stolen near the park", false);
        signIn();
        call("{\"method\":\"fav_report\",\"login_token\":\"" + pref().getString("token", "") + "\",\"report_id\":\"" + saved + "\"}");
        Profile profile;
        ViewPager pager;
        synchronized (backend) { // the back end answers once the user is on the own tab
            // Built, switched to the own tab and settled while the lock is held, so the
            // saved-reports reply is still pending at the end of the block.
            profile = Robolectric.buildActivity(Profile.class).setup().get();
            pager = profile.findViewById(R.id.vPager);
            profile.findViewById(R.id.post_sag).performClick();
            // A positive scroll offset with a page at it means the move to the second tab has
            // finished.
            waitShown(pager, () -> pager.getScrollX() > 0 && page(pager) != null);
        }
        // Once the saved-reports reply has filled the static list with its single report, the own
        // tab, which is on screen, must still show the empty message.
        waitShown(pager, () -> Profile.userSavedReports.size() == 1);
        assertTrue(shown(pager).contains(context().getString(R.string.profile_empty)));
    }
}
