package com.zalrerex.citycop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.ui.Comments;
import com.zalrerex.citycop.ui.ReportDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 15: push notifications and what opening them shows. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    @Test
    public void zoneAlertOpensCommentsThenTheReportInTheOpenHome() throws Exception {
        signIn();
        String other = pref().getString("token", "");
        signIn();
        String token = pref().getString("token", "");
        call("{\"method\":\"add_zone\",\"login_token\":\"" + token + "\",\"zone_name\":\"Block\",\"lat\":\"-33.44\","
                + "\"lang\":\"-70.65\",\"zoom\":\"14\",\"radius\":\"500\",\"zone_type\":\"1\",\"is_public\":\"0\"}");
        String reportId = addReport(other);
        JsonObject alert = call("{\"method\":\"get_notifications\",\"login_token\":\"" + token + "\"}")
                .getAsJsonArray("notifications").get(0).getAsJsonObject();

        MyFcmListenerService fcm = Robolectric.setupService(MyFcmListenerService.class);
        fcm.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "").addData("body", alert.get("notification_text").getAsString())
                .addData("type", "NOTIFICACION_ALERTA").addData("notification_id", alert.get("notification_id").getAsString())
                .addData("id_denuncia", reportId).build());

        Notification posted = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Comment", posted.actions[0].title.toString());
        assertEquals("Share", posted.actions[1].title.toString());

        ActivityController<Home> home = Robolectric.buildActivity(Home.class, tap(posted.actions[0].actionIntent)).setup();
        waitUntil(() -> Comments.class.getName().equals(nextStartedName(home.get())));
        waitUntil(() -> unread(token).equals("0"));

        // Android pauses a resumed activity around onNewIntent.
        home.pause().newIntent(tap(posted.contentIntent)).resume();
        waitUntil(() -> { idleFor(1000); return home.get().getSupportFragmentManager().findFragmentById(R.id.mapHome) instanceof ReportDetail; });
    }

    private static Intent tap(PendingIntent pending) throws Exception {
        pending.send();
        return shadowOf((Application) context()).getNextStartedActivity();
    }

    private static String unread(String token) throws Exception {
        return call("{\"method\":\"get_count_active_notifications\",\"login_token\":\"" + token + "\"}")
                .get("number_active_notifications").getAsString();
    }

    private static String addReport(String token) throws Exception {
        JsonObject reply = call("{\"method\":\"add_report\",\"login_token\":\"" + token + "\",\"type_id\":\"3\","
                + "\"descr\":\"bike stolen\",\"latitude\":\"-33.44\",\"longitude\":\"-70.65\",\"lost_found\":\"0\","
                + "\"is_anonymous\":\"0\",\"report_pic\":\"\"}");
        return reply.getAsJsonObject("data").get("report_id").getAsString();
    }

    private static String nextStartedName(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
