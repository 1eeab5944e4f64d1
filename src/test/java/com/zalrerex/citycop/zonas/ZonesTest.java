/*
 * Runs the zone features end to end against the back end. Users are registered and given zones
 * through call(), and use() puts one of them in the app's preferences as the signed-in user. Tests
 * then start Home, the zones tab, the chat, the zone info, the create and edit forms, the join
 * screen, sharing and deep links. Controllers of the last Home, chat and zones list are kept in
 * fields, so tests can pause and resume them in the order the screens cover one another. Chat
 * messages are checked both on screen and through chatRows, and connection loss is played through
 * online(), which restores the network it first saw.
 */
package com.zalrerex.citycop.zonas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrerex.citycop.AppTestSupport;
import com.zalrerex.citycop.R;
import com.zalrerex.citycop.Tour;
import com.zalrerex.citycop.chat.ChatActivity;
import com.zalrerex.citycop.common_classes.Constants;
import com.zalrerex.citycop.home.Home;
import com.zalrerex.citycop.home.ZonasActivity;
import com.zalrerex.citycop.login.Login;
import com.zalrerex.citycop.login.UserBroker;
import com.zalrerex.citycop.ui.Congrats;
import com.zalrerex.citycop.ui.Drawer;
import com.zalrerex.citycop.ui.Edit_Profile;
import com.zalrerex.citycop.ui.ReportDetail;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Scanner;

/** My zones, zone chat, zone info, create/edit, join, invite and deep links. */
@RunWith(RobolectricTestRunner.class)
public class ZonesTest extends AppTestSupport {

    /**
     * Counts registrations in the run; with the nanoTime suffix it keeps each username and email
     * apart from those of earlier runs.
     */
    private static int others;
    /**
     * The active network first seen by online(), kept so online(true) can put it back after
     * online(false) removed it.
     */
    private static NetworkInfo network;
    /**
     * Controller of the Home last started by startHome; shown() reads its map container.
     */
    private ActivityController<Home> home;
    private ActivityController<ChatActivity> chat;
    private ActivityController<Home_zones> zonesList;

    @Before
    public void grantLocation() {
        // Location permission is granted before every test, since Home is started in almost all of
        // them.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    // ---------------------------------------------------------------- helpers

    /** Registers a user at the back end; gives its user object. */
    private static JsonObject register() throws Exception {
        // With others at 3 and nanoTime ending in 41234 the name is "member3x41234", also used for
        // the email.
        String name = "member" + (++others) + "x" + System.nanoTime() % 100000;
        return call("{\"method\":\"registration_email\",\"username\":\"" + name
                + "\",\"password\":\"secret1\",\"email_id\":\"" + name + "@mail.test\",\"avatar_id\":\"2\","
                + "\"is_facebook\":\"0\",\"language_id\":\"2\",\"device_token\":\"t\",\"facebook_id\":\"\"}")
                .getAsJsonObject("data");
    }

    /** Signs the user in on this phone, as the app stores it. */
    private static void use(JsonObject user) throws Exception {
        // Builds the user from the registration reply, stores it as the app does and sets
        // coachmark_class to true as well.
        UserBroker.createUserFromJson(new JSONObject(user.toString()));
        UserBroker.saveCurrentUserToSharedPreferences(pref());
        pref().edit().putBoolean("coachmark_class", true).apply();
    }

    private static String token(JsonObject user) {
        return user.get("login_token").getAsString();
    }

    private static JsonObject addZone(JsonObject user, String name, String isPublic, double lat) throws Exception {
        // Only the name, latitude and public flag vary; the longitude -56.16, zoom 14 and radius
        // 800 are what later checks on the map and the radius label expect.
        return call("{\"method\":\"add_zone\",\"login_token\":\"" + token(user) + "\",\"zone_name\":\"" + name + "\",\"lat\":" + lat
                + ",\"lang\":-56.16,\"zoom\":14,\"radius\":800,\"zone_type\":\"3\",\"is_public\":\"" + isPublic + "\"}")
                .getAsJsonObject("data");
    }

    private static void join(JsonObject user, JsonObject zone) throws Exception {
        // Joins with the zone's invitation code, the same way a typed code does.
        call("{\"method\":\"add_zone_with_code\",\"login_token\":\"" + token(user) + "\",\"zone_code\":\""
                + zone.get("invitation_code").getAsString() + "\"}");
    }

    private static JsonArray zonesOf(JsonObject user) throws Exception {
        // The user's zones as the back end lists them; tests read silence_chat, name and count
        // from it.
        return call("{\"method\":\"global_user_zone_list\",\"login_token\":\"" + token(user) + "\"}").getAsJsonArray("data");
    }

    private static JsonArray chatRows(String zoneId) throws Exception {
        // Reads the chat table rows for one zone straight from the chat service, bypassing the
        // app; the \A delimiter reads the whole reply as one token.
        try (Scanner s = new Scanner(new URL(Constants.chatURL + "tables/ToDoItem?zone_id=" + zoneId).openStream(), "UTF-8")) {
            return new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonArray();
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the digest positive, and %032x pads to 32 hex digits so leading zeros are
        // not lost.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private Home startHome(Intent intent) {
        // The controller is kept in the home field, and the wait holds until Home has set its
        // static map.
        home = Robolectric.buildActivity(Home.class, intent).setup();
        waitUntil(() -> Home.mMap != null);
        return home.get();
    }

    /** Home and its zones tab, once the user's zones are in. */
    private Home_zones openZones(int zones) {
        Home h = startHome(new Intent(context(), Home.class));
        // Home asks for the list more than once: the replies all come in before the tab opens
        long end = System.currentTimeMillis() + 500;
        // Passes only after at least half a second and with the static zone list at the expected
        // size, so a late reply cannot change it after the tab opens.
        waitUntil(() -> System.currentTimeMillis() > end && Home.myZoneList.size() == zones);
        h.findViewById(R.id.zonesRey_lay).performClick();
        // The zones tab starts Home_zones as its own activity; its controller is kept so tests can
        // pause and resume it.
        zonesList = Robolectric.buildActivity(Home_zones.class, nextStarted(h)).setup();
        return zonesList.get();
    }

    /** A tap on the first of the user's zones: the chat that opens. */
    private ChatActivity openChat() {
        // Expects exactly one zone, whose row is the one tapped.
        Home_zones zones = openZones(1);
        zones.findViewById(R.id.zone_item).performClick();
        chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(zones)).setup();
        return chat.get();
    }


    /** Taps the shown view with this text where a finger would land on it. */
    private static void tap(View root, String text) {
        View v = byText(root, text);
        assertNotNull(text, v);
        // Climbs from the view with the text to the first clickable ancestor, which is where a tap
        // would be handled.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idleFor(100);
    }

    private static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert exists or the latest one is no longer showing, so a dismissed alert
        // never matches.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    private static void waitForAlert(String message) {
        waitUntil(() -> message.equals(alert()));
        // Dismissed so the next waitForAlert cannot match this same dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    private Fragment shown() {
        return home.get().getSupportFragmentManager().findFragmentById(R.id.mapHome);
    }

    private static void online(boolean connected) {
        ConnectivityManager manager = context().getSystemService(ConnectivityManager.class);
        // Cached once per run; a null from the manager after online(false) must not replace it.
        if (network == null) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(connected ? network : null);
    }

    /**
     * What a pull on the list ends in: the spinner turning and the listener called. The pull itself
     * cannot be played here: the layout calls its listener from View.onAnimationEnd of its spinner,
     * which Robolectric's animations never call.
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        // The listener is read from the private mListener field by reflection and called directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    // ---------------------------------------------------------------- my zones list

    @Test
    public void zonesTabListsMyZonesAndATapCentresTheMapAndOpensTheChat() throws Exception {
        JsonObject me = register();
        use(me);
        JsonObject park = addZone(me, "Park", "0", -34.9);
        Home_zones zones = openZones(1);
        String shown = texts(zones.getWindow().getDecorView());
        // A private zone's row shows its name, the member count and its invitation code.
        assertTrue(shown, shown.contains("Park\n1 members Code: " + park.get("invitation_code").getAsString()));

        addZone(me, "Harbour", "1", -34.8);
        SwipeRefreshLayout pull = zones.findViewById(R.id.refreshlayout);
        pullToRefresh(pull);
        // A public zone's row ends after the member count, with no code shown.
        waitUntil(() -> texts(zones.getWindow().getDecorView()).contains("Harbour\n1 members\n"));
        // The refresh stops the spinner once the list is reloaded.
        assertFalse(pull.isRefreshing());

        tap(zones, "Park");
        Intent chat = nextStarted(zones);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is started with state 2, and the zones list finishes.
        assertEquals(2, chat.getIntExtra("state", 0));
        assertTrue(zones.isFinishing());
        idleFor(100);
        // The map is centred on the zone and set to its saved zoom.
        assertEquals(new LatLng(-34.9, -56.16), Home.mMap.getCameraPosition().target);
        assertEquals(14, Home.mMap.getCameraPosition().zoom, 0);
        assertEquals("Park", ((TextView) home.get().findViewById(R.id.tvZoneName)).getText().toString());
    }

    @Test
    public void aNewSignInAfterLogoutOpensItsOwnZoneList() throws Exception {
        JsonObject a = register();
        use(a);
        addZone(a, "Park", "0", -34.9);
        openChat();
        home.get().getActionBar().getCustomView().findViewById(R.id.ibMenu).performClick();
        Drawer drawer = start(Drawer.class, nextStarted(home.get()));
        // The drawer entry tagged "8" signs out and starts Login.
        drawer.findViewById(android.R.id.content).findViewWithTag("8").performClick();
        assertEquals(Login.class.getName(), nextStarted(drawer).getComponent().getClassName());

        use(register());
        Home h = startHome(new Intent(context(), Home.class));
        h.findViewById(R.id.zonesRey_lay).performClick();
        // After another user signs in, the zones tab opens that user's zone list.
        assertEquals(Home_zones.class.getName(), nextStarted(h).getComponent().getClassName());
    }

    @Test
    public void anonymousZonesTabOpensTheTour() {
        Home h = startHome(new Intent(context(), Home.class));
        h.findViewById(R.id.zonesRey_lay).performClick();
        // Signed out, the zones tab starts the Tour.
        assertEquals(Tour.class.getName(), nextStarted(h).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- zone chat

    @Test
    public void chatSendsAMessageThatAnotherMemberSeesAfterRefresh() throws Exception {
        JsonObject a = register(), b = register();
        JsonObject zone = addZone(a, "Block", "0", -34.9);
        join(b, zone);
        String zoneId = zone.get("zone_id").getAsString();
        use(a);
        ChatActivity chat = openChat();
        ListView list = chat.findViewById(R.id.list_msg);

        // An empty message is not sent.
        tap(chat, "Send");
        idleFor(500);
        assertEquals(0, list.getCount());
        assertEquals(0, chatRows(zoneId).size());

        ((EditText) chat.findViewById(R.id.msg_type)).setText("Hello neighbours");
        tap(chat, "Send");
        // The message must reach both the chat table and the list before the field is checked as
        // cleared.
        waitUntil(() -> chatRows(zoneId).size() == 1 && list.getCount() == 1);
        assertEquals("Hello neighbours", chatRows(zoneId).get(0).getAsJsonObject().get("text").getAsString());
        assertEquals("", ((EditText) chat.findViewById(R.id.msg_type)).getText().toString());

        // The other member, on another phone (no local store yet), opens the zone's chat.
        use(b);
        context().deleteDatabase("OfflineStore");
        ChatActivity other = openChat();
        ListView otherList = other.findViewById(R.id.list_msg);
        waitUntil(() -> otherList.getCount() == 1);
        idleFor(100);
        String seen = texts(otherList);
        // Each row shows the sender's username on one line and the text below it.
        assertTrue(seen, seen.contains(a.get("username").getAsString() + "\nHello neighbours"));
    }

    @Test
    public void chatStatesOtherThanOneCoverTheChatWithTheirText() throws Exception {
        JsonObject me = register();
        use(me);
        addZone(me, "Alone", "0", -34.9);
        ChatActivity chat = openChat();
        // A zone with one member opens the chat in a disabled state with an invite button.
        assertTrue(chat.findViewById(R.id.relv_chat_disable).isShown());
        assertEquals("You are the only member of this zone. Invite people to start chatting.",
                ((TextView) chat.findViewById(R.id.tv_chat_disable)).getText().toString());
        assertTrue(chat.findViewById(R.id.btn_invite).isShown());
        assertFalse(chat.findViewById(R.id.btn_chat_send).isEnabled());
        assertFalse(chat.findViewById(R.id.msg_type).isEnabled());
        // a message pushed for this zone leaves the disabled chat as it is
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("chat").putExtra("zone_id", Home.zona.getZone_id()));
        // Waits one real second so a reaction to the broadcast would have come in.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(alert());

        String[] texts = { "Chat is not available in public zones.", "You have been blocked from this chat." };
        // States 3 and 4 map to texts[0] and texts[1]; neither shows the invite button and both
        // keep sending disabled.
        for (int state = 3; state <= 4; state++) {
            ChatActivity other = start(ChatActivity.class, new Intent(context(), ChatActivity.class).putExtra("state", state));
            assertEquals(texts[state - 3], ((TextView) other.findViewById(R.id.tv_chat_disable)).getText().toString());
            assertFalse(other.findViewById(R.id.btn_invite).isShown());
            assertFalse(other.findViewById(R.id.btn_chat_send).isEnabled());
        }
    }

    // ---------------------------------------------------------------- zone info, mute, leave, members

    @Test
    public void zoneInfoListsMembersMutesUnmutesAndLeavesAfterConfirmation() throws Exception {
        JsonObject a = register(), b = register();
        JsonObject zone = addZone(a, "Street", "0", -34.9);
        join(b, zone);
        use(a);
        ChatActivity chat = openChat();
        tap(chat, "Info");
        Info_Zone info = start(Info_Zone.class, nextStarted(chat));
        ListView members = info.findViewById(R.id.list_participantes);
        waitUntil(() -> members.getCount() == 2);
        idleFor(100);
        String shown = texts(members);
        // The creator is listed first and marked Admin; the joined member is not.
        assertTrue(shown, shown.contains(a.get("username").getAsString() + "\nAdmin\n" + b.get("username").getAsString() + "\n"));
        assertFalse(shown, shown.contains(b.get("username").getAsString() + "\nAdmin"));

        tap(info, "Mute");
        // Mute opens a menu of durations; picking one week stores silence_chat "1" and shows the
        // confirmation.
        tap(info, "1 week");
        waitForAlert("Zone muted for 1 week");
        assertEquals("1", zonesOf(a).get(0).getAsJsonObject().get("silence_chat").getAsString());
        assertEquals("Yes", ((TextView) info.findViewById(R.id.tvSilenciarEstado)).getText().toString());

        // On a muted zone, Mute unmutes at once with no duration menu.
        tap(info, "Mute");
        waitForAlert("Zone unmuted");
        assertEquals("0", zonesOf(a).get(0).getAsJsonObject().get("silence_chat").getAsString());

        tap(info, "Leave");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to leave this zone?", shadowOf(confirm).getMessage().toString());
        // Confirming leaving finishes both the info screen and the chat behind it, and the user
        // has no zones left.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> info.isFinishing());
        assertEquals(0, zonesOf(a).size());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void leavingFromTheZoneListsInfoTakesTheZoneOffTheList() throws Exception {
        JsonObject me = register();
        use(me);
        addZone(me, "Garden", "0", -34.9);
        Home_zones zones = openZones(1);
        // A long press selects the zone and shows its actions in the bar.
        zones.findViewById(R.id.zone_item).performLongClick();
        tap(zones, "Info");
        // The list is paused while info is in front; on resume it reloads without the zone that
        // was left.
        zonesList.pause();
        Info_Zone info = start(Info_Zone.class, nextStarted(zones));
        tap(info, "Leave");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(info::isFinishing);
        zonesList.resume();
        waitUntil(() -> !texts(zones.getWindow().getDecorView()).contains("Garden"));
    }

    @Test
    public void memberSeesMembersFromTheZoneMenuCanCancelLeavingAndCannotEdit() throws Exception {
        JsonObject a = register(), b = register();
        JsonObject zone = addZone(a, "Square", "0", -34.9);
        join(b, zone);
        use(b);
        ChatActivity chat = openChat();

        // Home's zone menu lists the members.
        tap(home.get(), "Square");
        tap(home.get(), "Members");
        ListView members = shown().getView().findViewById(R.id.listView);
        waitUntil(() -> texts(members).contains(a.get("username").getAsString() + "\nAdmin\n"));

        tap(chat, "Info");
        Info_Zone info = start(Info_Zone.class, nextStarted(chat));
        tap(info, "Leave");
        // Cancelling the leave dialog keeps the membership.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(500);
        assertEquals(1, zonesOf(b).size());

        tap(info, "Edit");
        assertTrue(info.isFinishing());
        // Home picks up the zone to edit only when resumed, and then shows Edit_My_Zones.
        home.pause().resume();
        idleFor(500);
        assertTrue(shown() instanceof Edit_My_Zones);
        tap(shown().getView(), "Edit");
        // A member who is not the admin is refused the edit.
        assertEquals("Only the zone admin can edit this zone.", alert());
    }

    @Test
    public void muteOfflineOnlyTellsThereIsNoConnection() throws Exception {
        JsonObject me = register();
        use(me);
        addZone(me, "Quiet", "0", -34.9);
        ChatActivity chat = openChat();
        tap(chat, "Info");
        Info_Zone info = start(Info_Zone.class, nextStarted(chat));
        online(false);
        tap(info, "Mute");
        tap(info, "1 day");
        // Offline, muting only shows the connection toast and the back end keeps silence_chat at
        // "0".
        assertEquals("No internet connection. Please check your connection and try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", zonesOf(me).get(0).getAsJsonObject().get("silence_chat").getAsString());

        // Back online the zone is still unmuted: Mute closes the open menu, opens it, and mutes.
        online(true);
        tap(info, "Mute");
        tap(info, "Mute");
        tap(info, "1 day");
        waitForAlert("Zone muted for 1 day");
        assertEquals("1", zonesOf(me).get(0).getAsJsonObject().get("silence_chat").getAsString());
    }

    // ---------------------------------------------------------------- create or edit a zone

    /** Zones tab -> Add zone -> the map's centre and the radius -> Next. */
    private void startNewZone(int myZones, double lat, int radiusStep) {
        // Opens the zones tab, which needs myZones zones to be listed.
        Home_zones zones = openZones(myZones);
        tap(zones, "Add zone");
        assertTrue(zones.isFinishing());
        assertTrue(shown() instanceof Add_Zone);
        // The new zone's centre is the map's centre at the moment Next is tapped.
        Home.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, -56.2), 15));
        ((SeekBar) home.get().findViewById(R.id.seekBar)).setProgress(radiusStep);
        tap(home.get(), "Next");
        assertTrue(shown() instanceof Add_Zone_II);
    }

    private void fillZone(String name, int type, int publicOrPrivate) {
        ((EditText) shown().getView().findViewById(R.id.edZone)).setText(name);
        ((Spinner) shown().getView().findViewById(R.id.spinner)).setSelection(type);
        ((Spinner) shown().getView().findViewById(R.id.spinner2)).setSelection(publicOrPrivate);
        idleFor(100);
    }

    @Test
    public void newZoneIsMadeFromTheMapAndTheFormAndGivesItsInvitationCode() throws Exception {
        JsonObject me = register();
        use(me);
        startNewZone(0, -34.91, 9);
        fillZone("school run", 2, 1);
        tap(home.get(), "Save");
        // Saving a valid zone replaces the form with Congrats.
        waitUntil(() -> shown() instanceof Congrats);

        JsonObject zone = zonesOf(me).get(0).getAsJsonObject();
        // The name is stored with its first letter in capitals, "school run" becoming "School
        // run".
        assertEquals("School run", zone.get("zone_name").getAsString());
        assertEquals("-34.91", zone.get("lat").getAsString());
        assertEquals("-56.2", zone.get("lang").getAsString());
        assertEquals("1000", zone.get("zone_radius").getAsString());
        assertEquals("3", zone.get("zone_type_id").getAsString());
        assertEquals("0", zone.get("is_public").getAsString());
        // Congrats is given the new zone's invitation code in its arguments.
        assertEquals(zone.get("invitation_code").getAsString(), shown().getArguments().getString("code"));
        assertTrue(texts(shown().getView()).contains("Your zone is ready. Invite people to join it."));
    }

    @Test
    public void adminEditsTheZoneFromItsInfo() throws Exception {
        JsonObject me = register();
        use(me);
        addZone(me, "Office", "0", -34.9);
        ChatActivity chatView = openChat();
        tap(chatView, "Info");
        Info_Zone info = start(Info_Zone.class, nextStarted(chatView));
        // Info_Zone's static list of members is filled before Edit is tapped.
        waitUntil(() -> !Info_Zone.participantesList.isEmpty());
        tap(info, "Edit");
        chat.pause().resume();
        // Edit finishes the chat too.
        assertTrue(chatView.isFinishing());
        home.pause().resume();
        idleFor(500);
        assertTrue(shown() instanceof Edit_My_Zones);
        tap(shown().getView(), "Edit");
        assertTrue(shown() instanceof Add_Zone);
        assertEquals(new LatLng(-34.9, -56.16), Home.mMap.getCameraPosition().target);
        // The edit map opens on the zone's centre with its 800 m radius.
        assertEquals("800 m", ((TextView) home.get().findViewById(R.id.tvRadio)).getText().toString());
        tap(home.get(), "Next");
        EditText name = shown().getView().findViewById(R.id.edZone);
        assertEquals("Office", name.getText().toString());
        name.setText("Head office");
        tap(home.get(), "Save");
        waitUntil(() -> shown() instanceof Congrats);
        assertTrue(texts(shown().getView()).contains("The zone has been updated."));
        JsonObject zone = zonesOf(me).get(0).getAsJsonObject();
        assertEquals("Head office", zone.get("zone_name").getAsString());
        assertEquals("3", zone.get("zone_type_id").getAsString());
        // Fields left alone keep their values: type "3" and radius "800".
        assertEquals("800", zone.get("zone_radius").getAsString());
    }

    @Test
    public void zoneFormRefusesMissingFieldsAUsedNameAndNoConnection() throws Exception {
        JsonObject me = register();
        use(me);
        addZone(me, "Market", "0", -34.9);
        startNewZone(1, -34.91, 4);
        tap(home.get(), "Save");
        // No name, a name of spaces and the second spinner at position 0 each bring the same
        // alert.
        waitForAlert("Please fill in all the fields.");
        fillZone("  ", 1, 1);
        tap(home.get(), "Save");
        waitForAlert("Please fill in all the fields.");
        fillZone("Park", 1, 0);
        tap(home.get(), "Save");
        waitForAlert("Please fill in all the fields.");

        fillZone("Park", 1, 1);
        online(false);
        tap(home.get(), "Save");
        // Offline, the save is refused with the connection alert and no zone is made.
        waitForAlert("No internet connection. Please check your connection and try again.");
        online(true);

        fillZone("market", 1, 2);
        tap(home.get(), "Save");
        // A name matching an existing zone in another case is refused, and the user keeps one
        // zone.
        waitForAlert("You already have a zone with this name.");
        assertEquals(1, zonesOf(me).size());
    }

    @Test
    public void addZoneFromEditProfileOpensTheZoneMap() throws Exception {
        JsonObject me = register();
        use(me);
        startHome(new Intent(context(), Home.class));
        Edit_Profile edit = start(Edit_Profile.class);
        tap(edit, "Add zone");
        // Edit_Profile finishes and starts Home, which shows Add_Zone.
        assertTrue(edit.isFinishing());
        assertEquals(Home.class.getName(), nextStarted(edit).getComponent().getClassName());
        assertTrue(shown() instanceof Add_Zone);
    }

    // ---------------------------------------------------------------- join a zone

    @Test
    public void publicZoneWithinTheSliderRadiusIsPreviewedAndJoined() throws Exception {
        JsonObject a = register(), me = register();
        addZone(a, "Beach", "1", -34.9);
        addZone(a, "Hills", "1", -35.9);
        addZone(a, "Secret", "0", -34.9);
        use(me);
        Home_zones zones = openZones(0);
        // The search is centred on the map's camera, moved here onto the first zone.
        Home.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-34.9, -56.16), 12));
        tap(zones, "Join zone");
        ZonasActivity join = start(ZonasActivity.class, nextStarted(zones));
        ListView list = join.findViewById(R.id.listView);
        waitUntil(() -> texts(list).contains("Beach"));
        // Hills, a degree further south, is out of the starting radius.
        assertFalse(texts(list).contains("Hills"));

        SeekBar radius = join.findViewById(R.id.seekBar);
        long t = SystemClock.uptimeMillis();
        // A drag from a quarter to three quarters of the slider's width widens the radius enough
        // to list Hills.
        radius.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, radius.getWidth() / 4f, 5, 0));
        radius.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, radius.getWidth() * 3 / 4f, 5, 0));
        radius.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, radius.getWidth() * 3 / 4f, 5, 0));
        waitUntil(() -> texts(list).contains("Hills"));
        // The private zone is never listed, whatever the radius.
        assertFalse(texts(list).contains("Secret"));

        tap(join, "Hills");
        idleFor(100);
        assertTrue(join.isFinishing());
        // Tapping a found zone closes the search and shows it on Home in Edit_My_Zones.
        assertTrue(shown() instanceof Edit_My_Zones);
        assertTrue(texts(shown().getView()).contains("Hills"));
        tap(shown().getView(), "Join zone");
        waitUntil(() -> shown() instanceof Congrats);
        assertEquals("Hills", zonesOf(me).get(0).getAsJsonObject().get("zone_name").getAsString());
        // Joining from the preview gives the user exactly that one zone.
        assertEquals(1, zonesOf(me).size());
    }

    @Test
    public void joinByCodeRefusesABadCodeAndAZoneAlreadyMine() throws Exception {
        JsonObject a = register(), me = register();
        JsonObject secret = addZone(a, "Secret", "0", -34.9);
        JsonObject mine = addZone(me, "Mine", "0", -34.9);
        use(me);
        Home_zones zones = openZones(1);
        tap(zones, "Join zone");
        ZonasActivity join = start(ZonasActivity.class, nextStarted(zones));
        EditText code = join.findViewById(R.id.etCodeZone);

        code.setText("NOSUCH");
        join.findViewById(R.id.btn_send_code).performClick();
        // An unknown code brings the not-valid alert.
        waitForAlert("The zone code is not valid.");
        code.setText(mine.get("invitation_code").getAsString());
        join.findViewById(R.id.btn_send_code).performClick();
        // The code of a zone the user already has brings the already-member alert.
        waitForAlert("You are already a member of this zone.");

        code.setText(secret.get("invitation_code").getAsString());
        join.findViewById(R.id.btn_send_code).performClick();
        waitUntil(() -> shown() instanceof Congrats);
        assertTrue(join.isFinishing());
        // A private zone's code joins it, closes the search and leaves the user with two zones.
        assertEquals(2, zonesOf(me).size());
    }

    // ---------------------------------------------------------------- invite to a zone

    @Test
    public void inviteSharesTheZoneLink() throws Exception {
        JsonObject me = register();
        use(me);
        JsonObject zone = addZone(me, "Garden", "0", -34.9);
        // A long press selects the zone and puts its actions in the bar.
        Home_zones zones = openZones(1);
        zones.findViewById(R.id.zone_item).performLongClick();
        // Invite starts a chooser whose wrapped intent is a send intent carrying the text.
        tap(zones, "Invite");
        Intent chooser = nextStarted(zones);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String url = "http://localhost:8580/app/area/" + md5("cityCopMd5_User_" + me.get("user_id").getAsString()) + "/"
                + md5("cityCopMd5_Zone_" + zone.get("zone_id").getAsString());
        assertEquals("Join my zone Garden on City Cop: " + url, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---------------------------------------------------------------- deep links

    private static Intent link(String url) {
        // A view intent for the URL, aimed straight at Home.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(context(), Home.class);
    }

    @Test
    public void reportLinkOpensTheReport() throws Exception {
        JsonObject author = register();
        JsonObject report = call("{\"method\":\"add_report\",\"login_token\":\"" + token(author) + "\",\"type_id\":\"3\",\"descr\":\"Bike stolen at the corner\","
                + "\"latitude\":\"-34.9\",\"longitude\":\"-56.16\",\"lost_found\":\"0\",\"is_anonymous\":\"0\",\"report_pic\":\"\"}").getAsJsonObject("data");
        String reportMd5 = md5("cityCopMd5_Report_" + report.get("report_id").getAsString());
        String shared = "http://localhost:8580/app/report/" + md5("cityCopMd5_User_" + author.get("user_id").getAsString()) + "/"
                + reportMd5 + "/share/";
        // a link opened while Home runs is handed to it (Home is singleTask)
        startHome(new Intent(context(), Home.class));
        home.pause().newIntent(link(shared + "fb")).resume();
        // Idles the main looper on each poll until the report's detail is shown.
        waitUntil(() -> {
            idleFor(100);
            return shown() instanceof ReportDetail;
        });
        // ReportDetail's static data holds the id found from the link's hash.
        assertEquals(report.get("report_id").getAsString(), ReportDetail.reportData.get("newId").toString());
        assertTrue(texts(shown().getView()).contains("Bike stolen at the corner"));
        // The open is tracked under an event named after the share target, carrying the report's
        // hash.
        assertEquals(reportMd5, tracked("share_report_open_from_fb").getString("report_id_md5"));

        // A cold start from a link of the second share target is tracked under its own event.
        startHome(link(shared + "tw"));
        assertEquals(reportMd5, tracked("share_report_open_from_tw").getString("report_id_md5"));
    }

    private static String zoneLink(JsonObject zone) throws Exception {
        // The user part hashes a fixed id of 1; only the zone part depends on the zone passed in.
        return "http://localhost:8580/app/area/" + md5("cityCopMd5_User_1") + "/" + md5("cityCopMd5_Zone_" + zone.get("zone_id").getAsString());
    }

    private static Dialog waitForJoinDialog(String text) {
        // Waits until the latest dialog is showing and its window holds the given text.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void zoneLinkShowsTheJoinDialogWithTheZoneImageAndJoins() throws Exception {
        JsonObject a = register(), me = register();
        JsonObject zone = addZone(a, "Riverside", "0", -34.9);
        use(me);
        startHome(new Intent(context(), Home.class));
        home.pause().newIntent(link(zoneLink(zone))).resume();
        Dialog dialog = waitForJoinDialog("You have been invited to the private zone Riverside. Do you want to join?");
        BitmapDrawable image = (BitmapDrawable) ((ImageView) dialog.findViewById(R.id.dialog_image)).getDrawable();
        // The join dialog shows the zone's image at 200 pixels wide.
        assertEquals(200, image.getBitmap().getWidth());
        tap(dialog.getWindow().getDecorView(), "Join");
        waitUntil(() -> shown() instanceof Congrats);
        // Joining from the link gives the user the zone and shows Congrats.
        assertEquals("Riverside", zonesOf(me).get(0).getAsJsonObject().get("zone_name").getAsString());
    }

    @Test
    public void anonymousZoneLinkAsksToSignInAndIsReplayedAfter() throws Exception {
        JsonObject a = register(), me = register();
        JsonObject zone = addZone(a, "Lakeside", "1", -34.9);
        startHome(link(zoneLink(zone)));
        // Signed out, a zone link first asks the user to sign in.
        assertEquals("You need to sign in to do this. Sign in now?", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        // Agreeing stores the link in the preferences under uri_weblink.
        assertTrue(pref().contains("uri_weblink"));

        use(me);
        startHome(new Intent(context(), Home.class));
        waitForJoinDialog("Do you want to join the public zone Lakeside?");
        // After sign-in the stored link is replayed as a join dialog and then removed.
        assertFalse(pref().contains("uri_weblink"));
    }
}
