/*
 * Sends Firebase pushes of each type through MyFcmListenerService, takes the notification it
 * posts, fires that notification's PendingIntent and follows the resulting intent into Home. The
 * checks look at which fragment ends up in Home's map container or which activity is started next.
 * receive cancels every notification first so the one posted is first in the list. tap turns a
 * PendingIntent into the activity intent Robolectric records, and open delivers it to a live Home.
 * Notifications are first created at the back end, through its API or operatorNotification, so the
 * pushes carry real ids. The last two tests cover opening while offline and a refreshed token.
 */
package com.zalrerex.citycop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zalrerex.citycop.NotificationsTest.addReport;
import static com.zalrerex.citycop.NotificationsTest.custom;
import static com.zalrerex.citycop.NotificationsTest.nextStartedName;
import static com.zalrerex.citycop.NotificationsTest.stats;
import static com.zalrerex.citycop.NotificationsTest.unread;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.zalrerex.citycop.charts.ReportChart;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.ui.Comments;
import com.zalrerex.citycop.ui.CustomPush;
import com.zalrerex.citycop.ui.Feedback;
import com.zalrerex.citycop.ui.ReportDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push notifications and what opening them shows. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    @Test
    public void zoneAlertOpensCommentsThenTheReportInTheOpenHome() throws Exception {
        signIn();
        // The first user's token is kept so that user can file the report that concerns the second
        // user.
        String other = pref().getString("token", "");
        signIn();
        String token = pref().getString("token", "");
        // The zone belongs to the second, current user; latest then reads the notification the
        // back end made for that user after the report.
        call("{\"method\":\"add_zone\",\"login_token\":\"" + token + "\",\"zone_name\":\"Block\",\"lat\":\"-33.44\","
                + "\"lang\":\"-70.65\",\"zoom\":\"14\",\"radius\":\"500\",\"zone_type\":\"1\",\"is_public\":\"0\"}");
        String reportId = addReport(other);
        JsonObject alert = latest(token);

        // The push carries the alert's real text and id, and id_denuncia names the report to open.
        Notification posted = receive(push("NOTIFICACION_ALERTA", alert.get("notification_text").getAsString(),
                "notification_id", alert.get("notification_id").getAsString(), "id_denuncia", reportId));
        assertEquals("Comment", posted.actions[0].title.toString());
        assertEquals("Share", posted.actions[1].title.toString());

        // The Comment action's intent starts a fresh Home, which goes on to start Comments; the
        // test then waits for the back end's unread count for this user to reach zero.
        ActivityController<Home> home = Robolectric.buildActivity(Home.class, tap(posted.actions[0].actionIntent)).setup();
        waitUntil(() -> Comments.class.getName().equals(nextStartedName(home.get())));
        waitUntil(() -> unread(token).equals("0"));

        // The same notification's body tap, delivered to the open Home, must put ReportDetail in
        // the map container.
        open(home, posted.contentIntent);
        shown(home.get(), ReportDetail.class);
        // The detail comes back before the report asked for anew: let that reply land here, not in the next test.
        waitUntil(() -> !Home.reportNotif);
    }

    @Test
    public void eachKindOfPushOpensItsScreenInTheOpenHome() throws Exception {
        signIn();
        String other = pref().getString("token", "");
        // signIn returns the user's name, which operatorNotification uses to address this user.
        String me = signIn();
        String token = pref().getString("token", "");
        String reportId = addReport(token);
        // The other user comments on this user's report, so latest finds the comment notification
        // for this user.
        call("{\"method\":\"add_comment\",\"login_token\":\"" + other + "\",\"report_id\":\"" + reportId + "\",\"comment\":\"seen it\"}");
        JsonObject comment = latest(token);
        // Each operator notification is created at the back end first, and its returned id goes
        // into the matching push.
        String custom = backend.operatorNotification(me, "NOTIFICATION_CUSTOM", "Stay safe", custom());
        String direct = backend.operatorNotification(me, "NOTIFICATION_CUSTOM_DIRECT", "Just for you", custom());
        String stats = backend.operatorNotification(me, "NOTIFICATION_ZONE_STATS", "Your zone this month", stats());
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();

        // A zone-stats push also carries id_zona and the notification_data that stats() provides;
        // it must open ReportChart.
        open(home, receive(push("NOTIFICATION_ZONE_STATS", "Your zone this month", "notification_id", stats, "id_zona", "1",
                "notification_data", stats().get("notification_data").getAsString())).contentIntent);
        shown(home.get(), ReportChart.class);

        open(home, receive(push("NOTIFICATION_CUSTOM", "Stay safe", "notification_id", custom)).contentIntent);
        CustomPush shownPush = shown(home.get(), CustomPush.class);
        assertTrue(texts(shownPush.getView()).contains("Stay safe"));
        // a push that offers no action: a tap on its image does nothing
        View image = shownPush.getView().findViewById(R.id.image);
        // A down and an up at the same point make a tap on the image; the container must still
        // hold a CustomPush afterwards.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idleFor(500);
        // Home asks for the push on the new intent and again on resume: the later reply may put
        // a second CustomPush in place of the first
        assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.mapHome) instanceof CustomPush);

        // No tap here: the direct push is only received, and the test waits for the open Home's
        // map container to show its text.
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(push("NOTIFICATION_CUSTOM_DIRECT", "Just for you", "notification_id", direct));
        // Each poll idles for 500 ms first so Home's request and its reply can complete.
        waitUntil(() -> { idleFor(500); return texts(home.get().findViewById(R.id.mapHome)).contains("Just for you"); });

        open(home, receive(push("NOTIFICATION_COMMENT", comment.get("notification_text").getAsString(),
                "notification_id", comment.get("notification_id").getAsString(), "id_denuncia", reportId)).contentIntent);
        // A comment push opens the Comments activity rather than a fragment.
        waitUntil(() -> Comments.class.getName().equals(nextStartedName(home.get())));
    }

    @Test
    public void feedbackAndUnreadPushesOpenInTheHomeLeftInTheBackground() throws Exception {
        String me = signIn();
        String token = pref().getString("token", "");
        String feedback = backend.operatorNotification(me, "NOTIFICATION_FEEDBACK", "We fixed it", new JsonObject());
        // Pausing right after setup leaves Home as it is when the app is in the background.
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup().pause();

        // The feedback notification's intent reaches the paused Home, which shows Feedback and
        // marks it read at the back end.
        home.newIntent(tap(receive(push("NOTIFICATION_FEEDBACK", "We fixed it", "notification_id", feedback)).contentIntent)).resume();
        shown(home.get(), Feedback.class);
        waitUntil(() -> unread(token).equals("0"));

        // The unread-notifications push carries no id; opening it must bring up the fragment
        // tagged "notifications".
        home.pause().newIntent(tap(receive(push("NOTIFICATIONS_NOT_READ", "You have news")).contentIntent)).resume();
        waitUntil(() -> home.get().getSupportFragmentManager().findFragmentByTag("notifications") != null);
    }

    @Test
    public void offlineOpeningSaysSo() throws Exception {
        signIn();
        // Ids of "1" suffice since the tap never gets past the connection check.
        Notification posted = receive(push("NOTIFICATION_LIKE", "Someone thanked your report", "notification_id", "1", "id_denuncia", "1"));
        // Clearing the active network after the notification is posted but before the tap makes
        // Home start offline.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Home.class, tap(posted.contentIntent)).setup();
        // Home must answer the tap with the no-connection alert.
        assertEquals(context().getString(R.string.no_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void newTokenRegistersTheDeviceAgain() {
        // The stored device id is what the service registers the new token under.
        pref().edit().putString("device_android_id", "device-1").apply();
        Robolectric.setupService(MyFcmListenerService.class).onNewToken("token-2");
        // The back end's token for that device must become the new one, and reg_id must store it
        // locally.
        waitUntil(() -> "token-2".equals(backend.deviceToken("device-1")));
        assertEquals("token-2", pref().getString("reg_id", ""));
    }

    /**
     * title is always empty and body and type always set; the varargs are read as key and value
     * pairs, so push("X", "b", "notification_id", "7") adds notification_id=7, and an odd count
     * makes data[i + 1] throw.
     */
    private static RemoteMessage push(String type, String body, String... data) {
        RemoteMessage.Builder push = new RemoteMessage.Builder("citycop").addData("title", "").addData("body", body).addData("type", type);
        for (int i = 0; i < data.length; i += 2) {
            push.addData(data[i], data[i + 1]);
        }
        return push.build();
    }

    /** The service takes the push; gives the notification it posts. */
    private static Notification receive(RemoteMessage push) {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // With the tray cleared, the notification at index 0 is the one this push posted; if the
        // service posts nothing, get(0) throws.
        manager.cancelAll();
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(push);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static Intent tap(PendingIntent pending) throws Exception {
        pending.send();
        // Sending the PendingIntent records an activity start on the application, and reading it
        // takes it off the queue.
        return shadowOf((Application) context()).getNextStartedActivity();
    }

    /** A tap while Home is open: Android pauses it around onNewIntent (Home is singleTask). */
    private static void open(ActivityController<Home> home, PendingIntent pending) throws Exception {
        home.pause().newIntent(tap(pending)).resume();
    }

    private static <T extends Fragment> T shown(Home home, Class<T> type) {
        // Polls with 500 ms of idle each round until the map container holds a fragment of the
        // wanted type, then returns it cast.
        waitUntil(() -> { idleFor(500); return type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.mapHome)); });
        return type.cast(home.getSupportFragmentManager().findFragmentById(R.id.mapHome));
    }

    private static JsonObject latest(String token) throws Exception {
        // Returns the first entry of the reply's notifications array.
        return call("{\"method\":\"get_notifications\",\"login_token\":\"" + token + "\"}")
                .getAsJsonArray("notifications").get(0).getAsJsonObject();
    }
}
