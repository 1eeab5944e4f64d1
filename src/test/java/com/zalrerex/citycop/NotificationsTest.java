/*
 * Tests the notification pane that Home's bell opens. Another user's actions or operator-sent
 * items create the entries; the tests check the unread count and launcher badges, and which screen
 * each kind of item opens. They also check the empty text and the redirect to Tour without a
 * token. Badges are seen as broadcasts after launcherTakesBadges makes a launcher seem to support
 * them. pane finds the open pane by tag, and opens reopens it for each tap and returns the
 * fragment Home shows afterwards.
 */
package com.zalrerex.citycop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.zalrerex.citycop.charts.ReportChart;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.home.notifications.NotificationPaneFragment;
import com.zalrerex.citycop.ui.Comments;
import com.zalrerex.citycop.ui.CustomPush;
import com.zalrerex.citycop.ui.Feedback;
import com.zalrerex.citycop.ui.ReportDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

import me.leolin.shortcutbadger.ShortcutBadger;

/** The notification centre behind Home's bell. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTestSupport {
    /**
     * The broadcast action that ShortcutBadger sends and that the fake launcher receiver listens
     * for.
     */
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    @Test
    public void bellListsWhatOthersDidAndOpensTheComments() throws Exception {
        signIn();
        // Keeps the first account's token before the second sign-in replaces it; this "other" user
        // acts on the second user's report.
        String other = pref().getString("token", "");
        signIn();
        String token = pref().getString("token", "");
        String reportId = addReport(token);
        call("{\"method\":\"report_likes\",\"login_token\":\"" + other + "\",\"report_id\":\"" + reportId + "\"}");
        // A like and a comment from another user make two notifications.
        call("{\"method\":\"add_comment\",\"login_token\":\"" + other + "\",\"report_id\":\"" + reportId + "\",\"comment\":\"seen it\"}");

        launcherTakesBadges();
        Home home = start(Home.class);
        TextView count = home.findViewById(R.id.tvNotificationsCount);
        waitUntil(() -> count.isShown() && count.getText().toString().equals("2"));
        // The count of 2 also reached the launcher as a badge broadcast.
        assertTrue(badges().contains(2));

        home.findViewById(R.id.ibNoti).performClick();
        // Opening the pane marks everything read: the backend count drops to "0" and the last
        // badge sent is 0.
        waitUntil(() -> unread(token).equals("0") && badges().get(badges().size() - 1) == 0);
        ListView list = pane(home).listViewNotifications;
        assertEquals(2, list.getCount());
        assertTrue(texts(list).contains("commented on your report"));

        // Position 0 is the comment, the newest, and it opens the comments screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitUntil(() -> Comments.class.getName().equals(nextStartedName(home)));
    }

    @Test
    public void eachKindOfItemOpensItsScreen() throws Exception {
        signIn();
        String other = pref().getString("token", "");
        String me = signIn();
        String token = pref().getString("token", "");
        // The like comes first, so after the four operator items it sits at position 4: the list
        // runs newest first.
        call("{\"method\":\"report_likes\",\"login_token\":\"" + other + "\",\"report_id\":\"" + addReport(token) + "\"}");
        backend.operatorNotification(me, "NOTIFICATION_FEEDBACK", "We fixed it", new JsonObject());
        backend.operatorNotification(me, "NOTIFICATION_ZONE_STATS", "Your zone this month", stats());
        backend.operatorNotification(me, "NOTIFICATION_CUSTOM", "Stay safe", custom());
        backend.operatorNotification(me, "NOTIFICATION_CUSTOM_DIRECT", "Just for you", custom());

        Home home = start(Home.class);
        assertTrue(opens(home, 4) instanceof ReportDetail);
        assertTrue(opens(home, 3) instanceof Feedback);
        assertTrue(opens(home, 2) instanceof ReportChart);
        // The custom items replace the map with a fragment showing their text; the direct one
        // shows the title and description on two lines.
        assertTrue(texts(opens(home, 1).getView()).contains("Stay safe"));
        assertTrue(texts(opens(home, 0).getView()).contains("Just for you\nDetails inside"));
    }

    @Test
    public void customItemClosedBeforeItsSenderPictureComes() throws Exception {
        String me = signIn();
        JsonObject custom = custom();
        // Points the sender picture at an image the backend serves, so it arrives only after a
        // network load.
        custom.addProperty("notification_data", "{\"user_title\":\"City Cop\",\"has_action\":\"0\",\"user_image_url\":"
                + "\"http://localhost:" + backend.port() + "/img/user/" + pref().getString("userId", "") + ".png\"}");
        backend.operatorNotification(me, "NOTIFICATION_CUSTOM", "Stay safe", custom);
        Home home = start(Home.class);
        home.findViewById(R.id.ibNoti).performClick();
        waitUntil(() -> pane(home) != null && pane(home).listViewNotifications.getCount() == 1);
        ListView list = pane(home).listViewNotifications;
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Runs the transaction now so the CustomPush fragment can be looked up at once.
        home.getSupportFragmentManager().executePendingTransactions();
        CustomPush push = (CustomPush) home.getSupportFragmentManager().findFragmentById(R.id.mapHome);
        ImageView picture = push.getView().findViewById(R.id.userImage);
        // closed with Back before the sender's picture comes
        home.onBackPressed();
        assertFalse(push.isAdded());
        // The picture is still expected to arrive in the view that was kept from the removed
        // fragment.
        waitUntil(() -> { idleFor(100); return picture.getDrawable() != null; });
    }

    @Test
    public void emptyListShowsItsTextAndAnonymousGoesToTour() throws Exception {
        signIn();
        Home home = start(Home.class);
        home.findViewById(R.id.ibNoti).performClick();
        waitUntil(() -> pane(home) != null && NotificationPaneFragment.empty.isShown());
        // NotificationPaneFragment.empty is a static view, read directly.
        assertEquals("No notifications", NotificationPaneFragment.empty.getText().toString());

        // The second click closes the pane, so the third click is handled while signed out.
        home.findViewById(R.id.ibNoti).performClick();
        pref().edit().remove("token").apply();
        home.findViewById(R.id.ibNoti).performClick();
        // Without a token, the bell sends the user to Tour instead of opening the pane.
        assertEquals(Tour.class.getName(), nextStartedName(home));
    }

    /** Opens the pane and taps the item at the position; gives what Home shows then. */
    private static Fragment opens(Home home, int position) {
        // Remembers what Home shows now, so a change can be detected after the tap.
        Fragment before = home.getSupportFragmentManager().findFragmentById(R.id.mapHome);
        home.findViewById(R.id.ibNoti).performClick();
        // Each call reopens the pane, so this waits until all five items are listed again.
        waitUntil(() -> pane(home) != null && pane(home).listViewNotifications.getCount() == 5);
        ListView list = pane(home).listViewNotifications;
        list.performItemClick(list.getChildAt(position), position, 0);
        // Each poll idles 500 ms, then looks for a fragment other than the one seen before the
        // tap.
        waitUntil(() -> { idleFor(500); Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.mapHome); return f != null && f != before; });
        return home.getSupportFragmentManager().findFragmentById(R.id.mapHome);
    }

    /** What a zone-stats notification carries in the list. */
    static JsonObject stats() {
        JsonObject o = new JsonObject();
        o.addProperty("zone_id", "1");
        // notification_data is itself a JSON string nested inside the object, hence the escaping.
        o.addProperty("notification_data", "{\"date_start\":\"2024-01-01\",\"date_end\":\"2024-01-31\",\"zone_name\":\"Block\"}");
        return o;
    }

    /** What a custom notification carries in the list and in its own reply. */
    static JsonObject custom() {
        JsonObject o = new JsonObject();
        o.addProperty("description", "Details inside");
        o.addProperty("notification_description", "Details inside");
        o.addProperty("notification_image_url", "");
        o.addProperty("user_title", "City Cop");
        o.addProperty("user_image_url", "");
        // Here too the nested data is a JSON string; has_action "0" and an empty image URL mean
        // nothing further is loaded.
        o.addProperty("notification_data", "{\"user_title\":\"City Cop\",\"user_image_url\":\"\",\"has_action\":\"0\"}");
        return o;
    }

    /** This device's launcher takes badges; ShortcutBadger keeps its first answer for the process. */
    private static void launcherTakesBadges() {
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Badges");
        // Registers a receiver for the badge action, so ShortcutBadger finds a launcher that takes
        // badges.
        shadowOf(context().getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(context().getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(BADGE));
        // Clears ShortcutBadger's cached answer, so an earlier test's result is not kept.
        ReflectionHelpers.setStaticField(ShortcutBadger.class, "sIsBadgeCounterSupported", null);
    }

    private static List<Integer> badges() {
        // Collects the badge_count of every badge broadcast in the order sent, with -1 where the
        // extra is missing.
        return shadowOf((Application) context()).getBroadcastIntents().stream().filter(i -> BADGE.equals(i.getAction()))
                .map(i -> i.getIntExtra("badge_count", -1)).collect(Collectors.toList());
    }

    private static NotificationPaneFragment pane(Home home) {
        // Null until the pane has been added under the "notifications" tag.
        return (NotificationPaneFragment) home.getSupportFragmentManager().findFragmentByTag("notifications");
    }

    static String unread(String token) throws Exception {
        // Asks the backend directly, so it does not depend on what the screen shows.
        return call("{\"method\":\"get_count_active_notifications\",\"login_token\":\"" + token + "\"}")
                .get("number_active_notifications").getAsString();
    }

    static String addReport(String token) throws Exception {
        JsonObject reply = call("{\"method\":\"add_report\",\"login_token\":\"" + token + "\",\"type_id\":\"3\","
                + "\"descr\":\"bike stolen\",\"latitude\":\"-33.44\",\"longitude\":\"-70.65\",\"lost_found\":\"0\","
                + "\"is_anonymous\":\"0\",\"report_pic\":\"\"}");
        // The new report's id, read from the reply's "data" object.
        return reply.getAsJsonObject("data").get("report_id").getAsString();
    }

    static String nextStartedName(Activity from) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each started
        // activity is seen only once; the result is null when nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
