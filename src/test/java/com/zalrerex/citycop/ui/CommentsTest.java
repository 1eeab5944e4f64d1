/*
 * Exercises a report's comment screen from the map. A first user makes a report with one comment,
 * and a second signed-in user thanks the report. Then Home is opened at the place, the report's
 * pin is tapped, and the comment button's intent builds Comments. The test checks the listed
 * comment and the name of the user who thanked, and that a blank comment is dropped while a real
 * one is posted. It also checks that a comment is thanked only once, that thanking one's own
 * comment is refused, and that abuse and favourite reach the back end, all read back through
 * get_report and the backend helper.
 */
package com.zalrerex.citycop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalrerex.citycop.R;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.home.MapTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A report's comments. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends MapTestSupport {

    /**
     * One spot used for the phone's location, the report and the pin lookup.
     */
    private static final double PLACE_LAT = -29.9027, PLACE_LON = -71.2520;

    @Test
    public void commentsListAddThanksAbuseAndFavourite() throws Exception {
        signIn();
        String id = addReport("2", "1", PLACE_LAT, PLACE_LON, "Robo en la feria", "");
        call("{\"method\":\"add_comment\",\"login_token\":\"" + pref().getString("token", "")
                + "\",\"report_id\":\"" + id + "\",\"comment\":\"Vi al ladron\"}");
        // A second report, 0.001 degrees further north and still by the first user.
        addReport("5", "1", PLACE_LAT + 0.001, PLACE_LON, "Otro", "");
        // A second signIn replaces the stored token, so the like below and every tap on screen
        // come from a user who did not write the seeded comment.
        String me = signIn();
        call("{\"method\":\"report_likes\",\"login_token\":\"" + pref().getString("token", "")
                + "\",\"report_id\":\"" + id + "\"}");
        phoneAt(PLACE_LAT, PLACE_LON);
        Home home = startHome().get();
        Home.mMap.clickMarker(pinAt(PLACE_LAT, PLACE_LON));
        idleFor(1000);
        home.findViewById(R.id.btComment).performClick();
        idleFor(1000);
        Comments comments = Robolectric.buildActivity(Comments.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = comments.findViewById(R.id.lView);
        // The comments arrive asynchronously; the list is ready once it holds the one seeded
        // comment.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        idleFor(100);
        assertTrue(texts(list).contains("Vi al ladron"));
        // The name shown under the report's thanks is the second user, who thanked it through
        // report_likes.
        assertEquals(me, ((TextView) comments.findViewById(R.id.tvLikeName)).getText().toString());

        EditText text = comments.findViewById(R.id.etComment);
        // The send button is taken by position, as the second child of the comment field's parent.
        View send = ((ViewGroup) text.getParent()).getChildAt(1);
        // A comment of spaces only is sent first; the list still reaching exactly two rows below
        // shows it was not added.
        text.setText("   ");
        send.performClick();
        text.setText("Yo tambien lo vi");
        send.performClick();
        // the list holds both; the second is a scroll away
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Yo tambien lo vi", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.userText)).getText().toString());
        // The back end counts two comments on the report: the seeded one and the one just sent.
        assertEquals("2", report(id).get("comments").getAsString());

        // Row 0 is the seeded comment by the first user, so this user may thank it.
        TextView thanks = list.getChildAt(0).findViewById(R.id.tvthanks);
        thanks.performClick();
        waitUntil(() -> ((TextView) list.getChildAt(0).findViewById(R.id.tvthanksCount)).getText().toString().equals("1"));
        // a second thanks is not sent
        list.getChildAt(0).findViewById(R.id.tvthanks).performClick();
        // Waits one real second so a reply to the second thanks would have come in, then checks
        // that no alert came from it.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // thanking one's own comment is refused in words
        list.getAdapter().getView(1, null, list).findViewById(R.id.tvthanks).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("You cannot thank your own comment.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        comments.findViewById(R.id.arrowImg).performClick();
        ReportDetailTest.popupItem(context().getString(R.string.report_abuse)).performClick();
        waitUntil(() -> context().getString(R.string.home_map_abuse_success).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // abuseType gives the type stored for this report and user; from the comments screen it is
        // "1".
        assertEquals("1", backend.abuseType(Integer.parseInt(id), me));

        comments.findViewById(R.id.favouriteIcon).performClick();
        waitUntil(() -> report(id).get("is_fav").getAsString().equals("1"));
    }

    /**
     * Reads the report as the user of the stored token, so is_fav gives that user's favourite
     * state; returns the reply's data object.
     */
    private static JsonObject report(String id) throws Exception {
        return call("{\"method\":\"get_report\",\"report_id\":\"" + id + "\",\"login_token\":\""
                + pref().getString("token", "") + "\"}").getAsJsonObject("data");
    }
}
