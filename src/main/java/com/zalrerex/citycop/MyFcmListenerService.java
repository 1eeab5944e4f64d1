/*
 * Receives Firebase Cloud Messaging events: a new registration token is stored and registered with
 * the backend, and each data message is either passed to the Intercom push client or turned into
 * an in-app refresh, a local broadcast or a system notification. onMessageReceived reads the
 * payload's type key and branches on it case-insensitively, using Application.isActivityVisible()
 * to choose between refreshing Home and posting a notification. sendNotification and
 * sendNotificationWithActions post on a shared high-importance channel with a random id, and
 * attach PendingIntents that reopen Home carrying the payload's ids as extras.
 */
package com.zalrerex.citycop;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalrerex.citycop.application.Application;
import com.zalrerex.citycop.backEndCommunication.UserAPICalls;
import com.zalrerex.citycop.home.Home;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFcmListenerService";

    public static int cantidad;
    public static String zoneId = "";

    /**
     * One client per service instance; it decides which payloads belong to Intercom and renders
     * those itself.
     */
    private final IntercomPushClient intercomPushClient = new IntercomPushClient();

    @Override
    public void onNewToken(String refreshedToken) {

        Log.d(TAG, "Refreshed token received");

        // Called whenever Firebase issues or rotates the token, so the backend device record is
        // refreshed each time.
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {

        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("CityCop", Context.MODE_PRIVATE);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the new reg_id is already readable in this process when the call below runs.
        prefs.edit().putString("reg_id", token).apply();

        Log.e(TAG, " (regId saved)");
        Log.e(TAG, " (DEVICE ANDROID ID = " + prefs.getString("device_android_id", "") + ")");

        UserAPICalls userAPICalls = UserAPICalls.getUserAPICalls();
        // The singleton is given the preferences before createUserDeviceOnStart is called on it.
        userAPICalls.setPref(prefs);
        userAPICalls.createUserDeviceOnStart();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        SharedPreferences prefs = getBaseContext().getSharedPreferences("CityCop", Context.MODE_PRIVATE);

        // Raw map of the message payload; the values below are read by casting to String.
        Map data = message.getData();
        Log.d(TAG, "data:" + data.toString());

        // Intercom payloads are handled entirely by its client and skip all of the type-based
        // handling below.
        if (intercomPushClient.isIntercomPush(data)) {
            intercomPushClient.handlePush(getApplication(), data);
        } else {

            // A missing title stays empty, which the notification builders treat as having no bold
            // heading.
            String title = "";

            if (data.containsKey("title")) {
                title = (String)data.get("title");
            }

            // body, notification_id, id_zona and id_denuncia are not checked and are null when
            // absent.
            String body = (String)data.get("body");

            // A missing type defaults to empty, so the equalsIgnoreCase calls below never run on
            // null; an empty type only logs and shows nothing.
            String typeNotif = "";
            if (data.containsKey("type")) {
                typeNotif = (String) data.get("type");
            }

            String idNotification = (String)data.get("notification_id");

            // Shadows the static zoneId field, which this method leaves unchanged.
            String zoneId = (String)data.get("id_zona");
            String reportId = (String)data.get("id_denuncia");

            if (typeNotif.equalsIgnoreCase("")) {
                Log.e(TAG, "Send Notification type vacio");
            }
            else if (typeNotif.equalsIgnoreCase("NOTIFICATION_FEEDBACK")) {
                // While the app is on screen, the list is refreshed instead of posting a
                // notification; otherwise the notification carries the feedback flag, the id and
                // the message for Home.
                if (Application.isActivityVisible()) {
                    //se actualiza lista y contador de las notificaciones
                    Home.updateNot();

                } else {
                    Intent intent = new Intent(getBaseContext(), Home.class);
                    intent.putExtra("feedback_notif", true);
                    intent.putExtra("notification_id", idNotification);
                    intent.putExtra("msg", body);
                    sendNotification(intent, body, "");
                }

            }

            else if (typeNotif.equalsIgnoreCase("NOTIFICATION_CUSTOM_DIRECT")) {
                if (Application.isActivityVisible()) {
                    // A visible app gets a local broadcast with the id, delivered only to
                    // receivers in this process registered for custom_direct_notif.
                    Intent intentSend = new Intent("custom_direct_notif");
                    intentSend.putExtra("notification_id", idNotification);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intentSend);
                }
                else {
                    Intent intent = new Intent(getBaseContext(), Home.class);
                    intent.putExtra("direct_custom_notif", true);
                    intent.putExtra("notification_id", idNotification);
                    sendNotification(intent, body, title);
                }
            }

            else if (typeNotif.equalsIgnoreCase("NOTIFICATIONS_NOT_READ")) {
                // Shown only while the app is in the background; when the app is visible, this
                // type has no effect.
                if (!Application.isActivityVisible()) {
                    Intent intent = new Intent(getBaseContext(), Home.class);
                    intent.putExtra("notRead_notif", true);
                    intent.putExtra("notification_id", idNotification);
                    intent.putExtra("msg", body);
                    sendNotification(intent, body, "");
                }

            }
            //se actualiza lista y contador si llega una notificacion mientras la app esta en uso
            else {
                // For every remaining type a visible app is refreshed, and the type is still
                // handled below, so a notification may be posted as well.
                if (Application.isActivityVisible()) {
                    Home.updateNot();
                }

                if (typeNotif.equalsIgnoreCase("NOTIFICATION_ZONE_STATS")) {

                    // FLAG_ACTIVITY_SINGLE_TOP lets a Home already at the top of the stack receive
                    // the intent instead of a second copy being started.
                    Intent intent = new Intent(getBaseContext(), Home.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // notification_data holds a JSON string with date_start, date_end and
                    // zone_name.
                    String jsonService = (String)data.get("notification_data");

                    JSONObject json;
                    try {
                        json = new JSONObject(jsonService);
                        String dateStart = json.getString("date_start");
                        String dateEnd = json.getString("date_end");
                        String zoneName = json.getString("zone_name");

                        intent.putExtra("date_start", dateStart);
                        intent.putExtra("date_end", dateEnd);
                        intent.putExtra("zone_name", zoneName);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    intent.putExtra("zoneId", zoneId);
                    intent.putExtra("notification_id", idNotification);
                    intent.putExtra("zoneNotif", true);

                    sendNotification(intent, body, "");

                }
                else if (typeNotif.equalsIgnoreCase("NOTIFICATION_CUSTOM")) {

                    Intent intent = new Intent(getBaseContext(), Home.class);

                    intent.putExtra("custom_notif", true);
                    intent.putExtra("notification_id", idNotification);

                    // Custom notifications show the payload title as a bold heading above the
                    // body.
                    sendNotification(intent, body, title);

                }
                else if (!typeNotif.equalsIgnoreCase("CHAT_ZONE")) {

                    Intent intent = new Intent(getBaseContext(), Home.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("is_push_notification", true);
                    intent.putExtra("notification_id", idNotification);
                    intent.putExtra("report_id", reportId);
                    intent.putExtra("type_notif", typeNotif);
                    // The action matters because PendingIntent matching ignores extras but
                    // compares actions. In sendNotificationWithActions this content intent shares
                    // its request code with the comment and share intents and stays distinct only
                    // through its action.
                    intent.setAction("default");

                    // Stored under report_id, overwriting any id saved by an earlier notification.
                    prefs.edit().putString("report_id", reportId).apply();

                    // Alert notifications get comment and share buttons; every other type gets a
                    // plain notification with the title as a bold heading.
                    if (typeNotif.equalsIgnoreCase("NOTIFICACION_ALERTA")) {
                        sendNotificationWithActions(intent, body, title, reportId, idNotification);

                    }
                    //generico
                    else {
                        sendNotification(intent, body, title);

                    }

                }

            }
        }

    }

    private void sendNotification(Intent intent, String bodyNotif, String userName) {
        Log.e(TAG, "Send Notification");


        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 8.0 a notification needs a channel. Creating a channel whose id already
        // exists keeps its importance and vibration, so repeating this on each call does not reset
        // the user's changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_id_01", "My Notifications", importance);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }


        // A random non-negative int, also used as the pending-intent request code. Drawing a value
        // already in use would replace that notification.
        int notificationId = (int) (Math.random() * Integer.MAX_VALUE);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent with this
        // intent's, so a reused request code carries the newest payload.
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        CharSequence notifMsg;
        // A non-empty title becomes a bold line, then a line break, then the body; for example,
        // title Alert and body Road closed show as a bold Alert above Road closed.
        if (!userName.equalsIgnoreCase("")) {
            notifMsg = Html.fromHtml("<b>" + userName + "</b><br>" + bodyNotif);
        }
        else {
            notifMsg = bodyNotif;
        }

        // Lollipop and later use the transparent small icon and older versions use the full icon;
        // every other setting is the same in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // setChannelId is ignored below Android 8.0, so the same builder chain works on every
            // version.
            Notification n = new NotificationCompat.Builder(getBaseContext())
                    .setSmallIcon(com.zalrerex.citycop.R.drawable.icon_transparent)
                    .setContentTitle(getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notifMsg))
                    .setColor(getResources().getColor(com.zalrerex.citycop.R.color.app_blue))
                    .setContentText(notifMsg).setAutoCancel(true)
                    .setChannelId("my_channel_id_01")
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(pendingIntent)
                    .build();


            notificationManager.notify(notificationId, n);
        }
        else {
            Notification not = new NotificationCompat.Builder(getBaseContext())
                    .setSmallIcon(com.zalrerex.citycop.R.drawable.icon)
                    .setColor(getResources().getColor(com.zalrerex.citycop.R.color.app_blue))
                    .setContentTitle(getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notifMsg))
                    .setContentText(notifMsg).setAutoCancel(true)
                    .setChannelId("my_channel_id_01")
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(pendingIntent).build();

            notificationManager.notify(notificationId, not);
        }
    }

    private void sendNotificationWithActions(Intent intent, String bodyNotif, String userName, String reportId, String idNotification) {

        Log.e("CITYCOP", "Send Notification with Actions");
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Same channel setup as sendNotification, so both kinds of notification share the channel
        // id and its settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_id_01", "My Notifications", importance);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // One random value serves as the notification id and as the request code of all three
        // PendingIntents.
        int notificationId = (int) (Math.random() * Integer.MAX_VALUE);
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        CharSequence notifMsg;
        if (!userName.equalsIgnoreCase("")) {
            notifMsg = Html.fromHtml("<b>" + userName + "</b><br>" + bodyNotif);
        }
        else {
            notifMsg = bodyNotif;
        }


        //acciones de comentar y compartir
        Intent intentOpenCommentsScreen = new Intent(this, Home.class);
        // The comment and share intents carry the same extras as the content intent, with type
        // fixed to NOTIFICACION_ALERTA; only their actions differ.
        intentOpenCommentsScreen.putExtra("is_push_notification", true);
        intentOpenCommentsScreen.putExtra("notification_id", idNotification);
        intentOpenCommentsScreen.putExtra("report_id", reportId);
        intentOpenCommentsScreen.putExtra("type_notif", "NOTIFICACION_ALERTA");
        intentOpenCommentsScreen.setAction("commentAction");
        PendingIntent commentPendingIntent = PendingIntent.getActivity(this, notificationId, intentOpenCommentsScreen, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentShareDenunciation = new Intent(this, Home.class);
        intentShareDenunciation.putExtra("is_push_notification", true);
        intentShareDenunciation.putExtra("notification_id", idNotification);
        intentShareDenunciation.putExtra("report_id", reportId);
        intentShareDenunciation.putExtra("type_notif", "NOTIFICACION_ALERTA");
        intentShareDenunciation.setAction("shareAction");
        // commentAction and shareAction keep the two buttons' PendingIntents separate from each
        // other and from the content intent, despite the shared request code.
        PendingIntent sharePendingIntent = PendingIntent.getActivity(this, notificationId, intentShareDenunciation, PendingIntent.FLAG_UPDATE_CURRENT);

        // As in sendNotification, only the small icon differs between the branches; both add the
        // comment and share buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Notification n = new NotificationCompat.Builder(getBaseContext())
                    .setSmallIcon(com.zalrerex.citycop.R.drawable.icon_transparent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notifMsg))
                    .setContentTitle(getString(R.string.app_name))
                    .setColor(getResources().getColor(com.zalrerex.citycop.R.color.app_blue))
                    .setContentText(notifMsg)
                    .setChannelId("my_channel_id_01")
                    .setAutoCancel(true)
                    .addAction(R.drawable.ic_comment, getResources().getString(R.string.comment_push), commentPendingIntent)
                    .addAction(R.drawable.ic_share, getResources().getString(R.string.share_push), sharePendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(pendingIntent)
                    .build();

           notificationManager.notify(notificationId, n);
        }
        else {
            Notification not = new NotificationCompat.Builder(getBaseContext())
                    .setSmallIcon(com.zalrerex.citycop.R.drawable.icon)
                    .setColor(getResources().getColor(com.zalrerex.citycop.R.color.app_blue))
                    .setContentTitle(getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notifMsg))
                    .setContentText(notifMsg).setAutoCancel(true)
                    .setChannelId("my_channel_id_01")
                    .addAction(R.drawable.ic_comment, getResources().getString(R.string.comment_push), commentPendingIntent)
                    .addAction(R.drawable.ic_share, getResources().getString(R.string.share_push), sharePendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(pendingIntent).build();

            notificationManager.notify(notificationId, not);
        }
    }
}
