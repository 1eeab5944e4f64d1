package com.zalrerex.citycop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.provider.Settings;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrerex.citycop.application.Application;
import com.zalrerex.citycop.chat.ChatActivity;
import com.zalrerex.citycop.common_classes.ConnectionDetector;
import com.zalrerex.citycop.common_classes.Constants;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.login.UserBroker;
import com.zalrerex.citycop.ui.ReportDetail;
import com.zalrerex.citycop.ui.ReportDetailPuntoFijo;
import com.zalrerex.citycop.zonas.Edit_My_Zones;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import localbackend.LocalBackend;

/** Starts the local back end once and offers the waits and sign-in the job tests share. */
public abstract class AppTestSupport {
    protected static LocalBackend backend;
    private static int users;

    @Before
    public void startBackend() {
        if (backend == null) {
            backend = LocalBackend.start(Integer.getInteger("citycop.backend.port", 8580));
        }
        newProcess();
        // A device always has an id; Robolectric's settings start empty.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * The screens keep their state in static fields, which outlive a test here: each test starts
     * from them as a new app process has them. The connection detector keeps the application it
     * was first given; a new one reads this test's network.
     */
    private static void newProcess() {
        Home.estoyFragment = Home.markerOpen = Home.isReportOpen = Home.isReportSubmit = Home.isReportTip = false;
        Home.termometroIsActive = Home.forecastIsActive = Home.zoneNotif = Home.is_get_report = false;
        Home.primerVez = Home.vuelvoAfuera = Home.tut_resumido = Home.previo_tutorial = false;
        Home.custom_notif = Home.direct_custom_notif = Home.reportNotif = Home.notRead_notif = Home.notiShow = false;
        Home.estoyRecent = Home.clic_zone = Home.isAddZoneOpen = Home.isMyZoneShow = false;
        Home.openReportLayout = Home.openAlertsLayout = Home.ultimaUbicacion = false;
        Home.addZonePublic = Home.isEditFromInfoZone = false;
        Home.table = Home.dic_distance_heatmap = null;
        Home.timeLast = null;
        Home.fragment = null;
        Home.zoomPF = 0;
        ReportDetail.reportDetailOpen = ReportDetail.likeAction = ReportDetail.shareAction = false;
        ReportDetailPuntoFijo.fixedPointDetailOpen = false;
        ReflectionHelpers.setStaticField(Edit_My_Zones.class, "isEditCheck", false);
        ChatActivity.InfoZonePressEditBtn = false;
        ReflectionHelpers.setStaticField(ConnectionDetector.class, "detector", null);
        ReflectionHelpers.setStaticField(Application.class, "activitiesResumed", 0);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences pref() {
        return context().getSharedPreferences("CityCop", Context.MODE_PRIVATE);
    }

    /**
     * Runs the main looper until the condition holds; replies arrive from other threads. Its clock
     * moves on with real time, so that frames and short delays run as on a device.
     */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Waits for the next activity the given one starts. */
    protected static Intent nextStarted(Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Every text on screen, for asserting what a user sees. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.isShown()) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The device loses its network. */
    protected static void offline() {
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** The visible view showing this text, or null. */
    protected static View byText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The properties of the event as Mixpanel stored it for sending. */
    protected static JSONObject tracked(String event) {
        JSONObject[] found = new JSONObject[1];
        waitUntil(() -> {
            File store = context().getDatabasePath("mixpanel");
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(store.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                    Cursor c = db.rawQuery("SELECT data FROM events WHERE data LIKE ?",
                            new String[] {"{\"event\":\"" + event + "\"%"})) {
                if (c.moveToFirst()) {
                    found[0] = new JSONObject(c.getString(0)).getJSONObject("properties");
                }
            } catch (SQLiteException notYet) {
                // the store is made on the first event
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** One call to the back end, as the app's clients send it. */
    protected static JsonObject call(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.URL).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** Registers a new user at the back end and stores it as the app does after a sign-in. */
    protected static String signIn() throws Exception {
        String name = "user" + (++users) + "x" + System.nanoTime() % 100000;
        JsonObject reply = call("{\"method\":\"registration_email\",\"username\":\"" + name
                + "\",\"password\":\"secret1\",\"email_id\":\"" + name + "@mail.test\",\"avatar_id\":\"1\","
                + "\"is_facebook\":\"0\",\"language_id\":\"2\",\"device_token\":\"t\",\"facebook_id\":\"\"}");
        UserBroker.createUserFromJson(new JSONObject(reply.get("data").toString()));
        UserBroker.saveCurrentUserToSharedPreferences(pref());
        pref().edit().putBoolean("coachmark_class", true).apply();
        return name;
    }
}
