// Stands in for the app's remote back end: the web service at V270/index.php (every operation is
// a POST whose "method" field names it), the image and KML files its replies name, the AGPS
// location look-up and the Azure chat table ToDoItem. It listens on localhost only, keeps users,
// reports, comments, zones, notifications and chat rows in memory and computes each reply from
// the request and that state. It starts from /localbackend/data.json: settings, fixed points and
// heat-map areas; no users, reports or zones.
package localbackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Each request is handled under the instance lock (see handle), and the public query methods are
 * synchronized on the same object, so every map, list and counter below is read and changed by
 * only one thread at a time.
 */
public class LocalBackend {

    /**
     * Formats an instant as UTC "yyyy-MM-dd HH:mm:ss". It is used for report_date, created and
     * notification timestamps in replies.
     */
    private static final DateTimeFormatter GMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    /**
     * Gives the chat table's createdAt in UTC with milliseconds and a literal Z.
     */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /**
     * Carries no zone, so fill parses into a LocalDateTime and pins it to UTC itself.
     */
    private static final DateTimeFormatter REPORT_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
    /**
     * Both are milliseconds. Because DAY is a long, products such as days * DAY are computed in
     * long arithmetic even when days is an int.
     */
    private static final long MINUTE = 60000, DAY = 86400000;
    // distinct users reporting abuse on someone's reports before that user is blocked
    private static final int ABUSE_LIMIT = 3;

    /**
     * Guarded by the LocalBackend.class lock: start is static synchronized, and stop takes the
     * same lock before clearing it.
     */
    private static LocalBackend running;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Shared by newCode and addZone. It is only called under the instance lock.
     */
    private final Random random = new Random();
    private final HttpServer server;
    /**
     * An absolute URL with the port actually bound. It prefixes every image and KML link in
     * replies, so those links reach this same server.
     */
    private final String base;
    /**
     * These five fields are read once from data.json and never changed. Operations copy values out
     * of them and do not modify them.
     */
    private final JsonObject config;
    private final JsonArray fixedPoints;
    private final JsonArray ranges;
    private final JsonArray areas;
    /**
     * From config time_zone. It decides the hour a report falls in (KML hour ranges, per-hour
     * statistics) and where days start in zone statistics.
     */
    private final ZoneId timeZone;

    /**
     * Kept in id order. byName, byEmail and bySocial scan in this order, so the earliest-created
     * match wins.
     */
    private final Map<Integer, User> users = new LinkedHashMap<>();
    /**
     * Maps a login token to a user id. Each login adds a token and only logout removes one, so a
     * user can hold several valid tokens at once.
     */
    private final Map<String, Integer> tokens = new HashMap<>();
    /**
     * Maps a device uuid to its push token. A later registration for the same uuid replaces the
     * token.
     */
    private final Map<String, String> devices = new HashMap<>();
    /**
     * Insertion order is id order, which is also the order kml and image scan reports in.
     */
    private final Map<Integer, Report> reports = new LinkedHashMap<>();
    /**
     * Kept in creation order, which is the order commentList returns them in.
     */
    private final List<Comment> comments = new ArrayList<>();
    private final Map<Integer, Zone> zones = new LinkedHashMap<>();
    /**
     * Kept in creation order. notifications() walks it backwards to give newest first.
     */
    private final List<Notif> notifs = new ArrayList<>();
    /**
     * The chat table's rows, stored as the JSON objects POST built and PATCH changes in place.
     */
    private final List<JsonObject> chatRows = new ArrayList<>();
    /**
     * Each new id is the pre-incremented counter, so ids start at 1 and are never reused, even
     * after a zone is removed. An id of 0 therefore finds nothing (for example reports.get(0) is
     * null).
     */
    private int lastUser, lastReport, lastComment, lastZone, lastNotif;

    /**
     * password stays "" for accounts made by social registration. hash always returns 32 hex
     * characters, so such an account can never pass loginEmail. code is "" until the first newCode
     * call. validated is "0" or "1". social maps facebook_id or google_id to the provider's id.
     * blocked is set only by reportAbuse.
     */
    static class User {
        int id;
        String username, email, password = "", firstName, lastName, avatarId, typeUser = "", code = "", validated = "0";
        Map<String, String> social = new HashMap<>();
        JsonObject settings = new JsonObject();
        int sessions;
        boolean shareShown, reviewShown, blocked;
        double lat, lon;
    }

    /**
     * date is the incident time and created is when the report was added, both in epoch
     * milliseconds. likes is a LinkedHashSet so commentList lists thankers in thank order. abuses
     * holds at most one abuse type per reporting user.
     */
    static class Report {
        int id, userId, typeId;
        String category, descr, lostFound, anonymous, imageName = "";
        double lat, lon;
        long date, created;
        byte[] image;
        Set<Integer> likes = new LinkedHashSet<>(), favs = new HashSet<>();
        Map<Integer, String> abuses = new HashMap<>();
    }

    static class Comment {
        int id, reportId, userId;
        String text;
        long created;
        Set<Integer> likes = new HashSet<>();
    }

    /**
     * In roles, the creator gets "1" and users who join get "2". Only "1" may edit the zone, and
     * leaveZone promotes someone when no "1" is left. radius is in metres. silence maps a user id
     * to the epoch millisecond their mute ends.
     */
    static class Zone {
        int id;
        String name, typeId, zoom, isPublic, code;
        double lat, lon, radius;
        Map<Integer, String> roles = new LinkedHashMap<>();
        Map<Integer, Long> silence = new HashMap<>();
    }

    /**
     * fromId and reportId stay 0 for notifications made by operatorNotification. notification()
     * uses fromId 0 to pick its plain reply.
     */
    static class Notif {
        int id, userId, fromId, reportId;
        String type, text;
        long created;
        boolean read;
        // the keys its type adds to the entry, for those the operators send
        JsonObject fields = new JsonObject();
    }

    /**
     * handle turns an empty body into a response with no body at all.
     */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Starts the back end on the port (0 picks a free one), or returns the one already running. */
    public static synchronized LocalBackend start(int port) {
        // Only the first call creates the server. Later calls ignore their port and return the
        // running instance until stop clears it.
        if (running == null) {
            running = new LocalBackend(port);
        }
        return running;
    }

    public static void main(String[] args) {
        // The port comes from the first argument if there is one, else from the system property
        // named here, else 8580.
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("citycop.backend.port", 8580));
    }

    private LocalBackend(int port) {
        // The whole seed file is parsed into one JsonObject before any field is set. The sections
        // below must be present for construction to succeed.
        JsonObject data = gson.fromJson(new InputStreamReader(
                LocalBackend.class.getResourceAsStream("/localbackend/data.json"), StandardCharsets.UTF_8), JsonObject.class);
        config = data.getAsJsonObject("config");
        fixedPoints = data.getAsJsonArray("fixed_points");
        ranges = data.getAsJsonObject("heatmap").getAsJsonArray("ranges");
        areas = data.getAsJsonObject("heatmap").getAsJsonArray("areas");
        timeZone = ZoneId.of(config.get("time_zone").getAsString());
        try {
            // Binds to localhost only; backlog 0 asks for the system default.
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A single context catches every path. route does the dispatching.
        server.createContext("/", this::handle);
        // The cached pool lets several requests be read at once. The state is still changed by one
        // request at a time, through the lock taken in handle.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localbackend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        // port() asks the bound socket, so when 0 was requested base holds the port the system
        // picked.
        base = "http://localhost:" + port() + "/";
        log("listening on " + base);
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for exchanges in progress. running is cleared
        // only if it is this instance, so a later start builds a new server.
        server.stop(0);
        synchronized (LocalBackend.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The last verification code issued to the user with this username or e-mail, or null. */
    public synchronized String verificationCode(String emailOrUsername) {
        // Matches a username first, then an e-mail, case-insensitively. It gives "" for a user who
        // was never issued a code.
        User u = byNameOrEmail(emailOrUsername);
        return u == null ? null : u.code;
    }

    /** The push token last registered for the device with this id, or null. */
    public synchronized String deviceToken(String uuid) {
        return devices.get(uuid);
    }

    /**
     * Holds a notification that no app event makes (feedback, zone stats, custom): the operators
     * send these. fields are the keys its type adds; gives the id its push carries.
     */
    public synchronized String operatorNotification(String username, String type, String text, JsonObject fields) {
        // The id comes from the same counter as app-made notifications, so ids stay unique across
        // both kinds.
        Notif n = new Notif();
        n.id = ++lastNotif;
        // The user must exist: an unknown name makes byNameOrEmail return null, and reading .id
        // then throws NullPointerException.
        n.userId = byNameOrEmail(username).id;
        n.type = type;
        n.text = text;
        n.created = now();
        // Kept by reference. notifJson copies these keys into each entry it builds, after the
        // standard keys.
        n.fields = fields;
        notifs.add(n);
        return String.valueOf(n.id);
    }

    /** The abuse type the user with this username reported on the report, or null. */
    public synchronized String abuseType(int reportId, String username) {
        Report r = reports.get(reportId);
        User u = byName(username);
        // null if the report or user is unknown, or if that user never reported abuse on it.
        return r == null || u == null ? null : r.abuses.get(u.id);
    }

    /** The last location saved for the user with this username, as {latitude, longitude}, or null. */
    public synchronized double[] savedLocation(String username) {
        User u = byName(username);
        // A user who never saved a location gives {0, 0}, the defaults of the fields.
        return u == null ? null : new double[] {u.lat, u.lon};
    }

    private static void log(String line) {
        System.out.println("[localbackend] " + line);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        // Any RuntimeException from decoding or from an operation becomes a 500 reply carrying the
        // exception's text. An IOException while reading the body is not caught and leaves handle.
        Reply reply;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read returns -1 at the end of the body. The loop also stops on 0.
            for (int n; (n = ex.getRequestBody().read(buffer)) > 0; ) {
                raw.write(buffer, 0, n);
            }
            // Bytes are decoded with the charset named in the request's Content-Type. An unknown
            // charset name throws inside the try and gives a 500.
            String body = new String(raw.toByteArray(), charset(ex.getRequestHeaders().getFirst("Content-Type")));
            // This is the single point where the state is entered, so each operation sees and
            // leaves it whole.
            synchronized (this) {
                reply = route(ex.getRequestMethod(), ex.getRequestURI(), body);
            }
        } catch (RuntimeException e) {
            log("error: " + e);
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // Under the HttpExchange contract, -1 means no body while 0 would mean a chunked body of
        // any length. So an empty reply must send -1.
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            ex.getResponseBody().write(reply.body);
        }
        // Closing ends the exchange; a reply without a body is complete at this point.
        ex.close();
    }

    // Retrofit sends UTF-8; the old clients' StringEntity says ISO-8859-1 in its content type.
    private static Charset charset(String contentType) {
        // For example "text/plain; charset=ISO-8859-1" gives ISO-8859-1, while a missing header or
        // one without charset= gives UTF-8.
        Matcher m = Pattern.compile("charset=([\\w-]+)").matcher(contentType == null ? "" : contentType);
        return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
    }

    /**
     * The order of tests matters. The chat table is matched first, because its POSTs would
     * otherwise go to api. Every other POST goes to api whatever its path.
     */
    private Reply route(String verb, URI uri, String body) {
        String path = uri.getPath();
        if (path.startsWith("/tables/ToDoItem")) {
            return chat(verb, path.substring("/tables/ToDoItem".length()), uri.getRawQuery(), body);
        }
        if (verb.equals("POST")) {
            // Operation results are always HTTP 200. Success or refusal is carried in err-code
            // inside the JSON.
            return json(200, api(parse(body)));
        }
        if (path.equals("/agps")) {
            // The location look-up always answers the configured city's centre, whatever the
            // caller.
            JsonObject city = config.getAsJsonObject("city");
            JsonObject o = new JsonObject();
            o.add("lat", city.get("lat"));
            o.add("lon", city.get("lon"));
            return json(200, o);
        }
        if (path.startsWith("/img/")) {
            // substring(5) drops "/img/", leaving the kind and file name, for example
            // "pins/a.png".
            return image(path.substring(5));
        }
        if (path.startsWith("/kml/")) {
            return kml(path.substring(5));
        }
        // Only the exact root answers with a plain text line. Any other GET path not matched above
        // gets 404.
        if (path.equals("/")) {
            return new Reply(200, "text/plain; charset=utf-8", "CityCop local back end\n".getBytes(StandardCharsets.UTF_8));
        }
        return notFound();
    }

    private Reply json(int status, JsonElement e) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An empty body (which Gson reads as null), malformed JSON or JSON that is not an object all
     * give an empty object. api then reads method "", which ends in INVALID_LOGIN_TOKEN without a
     * token.
     */
    private JsonObject parse(String body) {
        try {
            JsonObject o = gson.fromJson(body, JsonObject.class);
            return o == null ? new JsonObject() : o;
        } catch (JsonParseException | ClassCastException e) {
            return new JsonObject();
        }
    }

    // ---------------------------------------------------------------- request and reply helpers

    private static String s(JsonObject b, String key) {
        // A missing key or JSON null gives "". A primitive gives its text, so the number 3 gives
        // "3". An object or array gives its JSON text. Callers therefore never see null.
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * Empty or unparsable text gives 0. A request without coordinates therefore searches around
     * latitude 0, longitude 0.
     */
    private static double d(JsonObject b, String key) {
        try {
            return Double.parseDouble(s(b, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int i(JsonObject b, String key, int otherwise) {
        return toInt(s(b, key), otherwise);
    }

    /**
     * Parses as a double and truncates. "2.9" gives 2, "-1" gives -1, and values beyond int range
     * clamp to its limits through the cast. Text that is not a number gives otherwise.
     */
    private static int toInt(String text, int otherwise) {
        try {
            return (int) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        // err-code "0" marks success. fail uses "1", and the message carries the outcome code.
        o.addProperty("err-code", "0");
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("err-code", "1");
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok(String message, String key, JsonElement value) {
        JsonObject o = ok(message);
        o.add(key, value);
        return o;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String gmt(long millis) {
        return GMT.format(Instant.ofEpochMilli(millis));
    }

    private int hour(long millis) {
        // Gives 0 to 23 in the configured zone, not in UTC.
        return Instant.ofEpochMilli(millis).atZone(timeZone).getHour();
    }

    /** Great-circle distance in km (haversine). */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        // Haversine with an Earth radius of 6371 km. Points one degree of latitude apart give
        // about 111.2 km.
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Search radius in km for a map zoom: about the half width of a phone screen. */
    static double radiusKm(double zoom) {
        // Each zoom step halves the radius. Zoom 14 gives 40000 / 16384, about 2.44 km. A missing
        // zoom reads as 0 and gives 40000 km, which takes in the whole Earth.
        return 40000 / Math.pow(2, zoom);
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // With a Byte argument, %02x adds 256 to a negative value, so each byte becomes
                // exactly two lowercase hex digits and the result is always 32 characters.
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hash(String password) {
        // The fixed prefix makes these hashes differ from a plain MD5 of the password. Equal
        // passwords still give equal hashes, which loginEmail and changePassword rely on.
        return md5("localbackend:" + password);
    }

    // ---------------------------------------------------------------- operations

    private JsonObject api(JsonObject b) {
        // The "method" field chooses the operation. A missing field reads as "".
        String method = s(b, "method");
        log(method);
        // The token is resolved before dispatch. Public operations below receive u as it is, and
        // may be given null.
        User u = user(b);
        // open to anyone: u is null without a valid login_token
        switch (method) {
            case "init": return init();
            case "init_parameter": return initParameter();
            case "create_user_device_on_start": return createDevice(b);
            case "set_users_sessions": return setSession(u);
            case "save_user_location": return saveLocation(b, u);
            case "registration_email": return registrationEmail(b);
            case "registration_facebook": return registrationSocial(b, "facebook_id");
            case "registration_google": return registrationSocial(b, "google_id");
            case "login_email": return loginEmail(b);
            case "login_facebook": return loginSocial(b, "facebook_id");
            case "login_google": return loginSocial(b, "google_id");
            case "isFacebookUser": return isSocialUser(b, "facebook_id", "ALREADY_USER_FACEBOOK");
            case "isGoogleUser": return isSocialUser(b, "google_id", "ALREADY_USER_GOOGLE");
            case "forgot_password": return forgotPassword(b);
            case "report_list": return reportList(b, u);
            case "fixed_point_list": return fixedPointList(b);
            // A missing report_id reads as 0, which finds no report, so the reply is
            // NO_REPORT_FOUND.
            case "get_report": return getReport(b, u, reports.get(i(b, "report_id", 0)));
            case "get_report_from_md5": return getReport(b, u, reportByMd5(s(b, "report_id_md5")));
            case "heatmap_list": return heatmapList(b);
            case "report_comment_list": return commentList(b, u);
            case "get_zone_from_md5": return zoneFromMd5(b);
            // Both method names are answered by zoneStats.
            case "get_zone_stats":
            case "get_report_list_zone_stats": return zoneStats(b);
            case "get_report_list_stats": return areaStats(b);
            // Falling out of the first switch means the method needs a login, or it is unknown.
            default:
        }
        // Without a valid token, an unknown method also gets INVALID_LOGIN_TOKEN. Only a logged-in
        // caller sees EXCEPTION_FOUND for an unknown name.
        if (u == null) {
            return fail("INVALID_LOGIN_TOKEN");
        }
        switch (method) {
            case "user_parameter": return userParameter(u);
            case "changes_password": return changePassword(b, u);
            case "verification": return verification(b, u);
            case "resend_code_verification": return resendCode(u);
            case "set_user_type": return setUserType(b, u);
            case "edit_profile": return editProfile(b, u);
            case "edit_avatar": return editAvatar(b, u);
            case "logout": return logout(b);
            case "notification_users": return notificationSettings(u);
            case "edit_notification": return editNotificationSettings(b, u);
            // Thanking reads report_id, while unthanking and unfavouriting read reportNid. The two
            // keys are not interchangeable.
            case "report_likes": return like(u, i(b, "report_id", 0), true);
            case "Unthanku": return like(u, i(b, "reportNid", 0), false);
            case "fav_report": return fav(u, i(b, "report_id", 0), true);
            case "Unfavourite": return fav(u, i(b, "reportNid", 0), false);
            case "user_report_list": return userReports(b, u, false);
            case "fav_report_list": return userReports(b, u, true);
            case "add_report": return addReport(b, u);
            case "edit_report": return editReport(b, u);
            case "report_abuse": return reportAbuse(b, u);
            case "add_comment": return addComment(b, u);
            case "comment_likes": return commentLike(b, u);
            case "global_user_zone_list": return myZones(u);
            case "users_list_zone": return zoneMembers(b, u);
            case "global_public_zone_list": return publicZones(b, u);
            case "add_zone": return addZone(b, u);
            case "edit_zone": return editZone(b, u);
            case "add_zone_with_code": return joinWithCode(b, u);
            case "join_public_zone": return joinPublic(b, u);
            case "leave_zone": return leaveZone(b, u);
            case "set_chat_zone_user_silence": return silence(b, u);
            case "get_count_active_notifications": return countNotifications(u);
            case "get_notifications": return notifications(u);
            case "get_notification":
            case "get_direct_notification": return notification(b, u);
            // An id of 0 means every notification of the user.
            case "mark_notifications_as_read": return markRead(u, 0);
            // A missing notification_id reads as -1. No notification has that id, so nothing is
            // marked.
            case "mark_notification_user_read": return markRead(u, i(b, "notification_id", -1));
            default: return fail("EXCEPTION_FOUND");
        }
    }

    // ---------------------------------------------------------------- start-up and devices

    private JsonObject init() {
        JsonObject data = new JsonObject();
        // A key absent from config is stored as JSON null, because JsonObject.add turns a null
        // value into JsonNull.
        data.add("min_compatible_version_android", config.get("min_compatible_version_android"));
        data.add("mantenimiento", config.get("mantenimiento"));
        return ok("", "data", data);
    }

    private JsonObject initParameter() {
        JsonObject data = new JsonObject();
        // Copied from config as they are, with the same rule for absent keys.
        for (String key : new String[] {"Intercom_messenger", "time_search_again", "min_zoom", "min_zoom_fixed_point",
                "normal_zoom", "max_zoom", "min_count_report", "filter_reports_time"}) {
            data.add(key, config.get(key));
        }
        // The full table has one entry per zoom from 0 to 21, 22 entries. The heat-map table
        // starts at zoom 8 and has 14 entries.
        data.add("dic_distance", distances(0));
        data.add("dic_distance_heatmap", distances(8));
        // These prefixes point at image(), which serves each kind under /img/<kind>/.
        data.addProperty("path_url_fixedPoint_pins", base + "img/pins/");
        data.addProperty("path_url_fixedPoint_logos", base + "img/logos/");
        data.addProperty("path_url_fixedPoint_images", base + "img/images/");
        data.addProperty("path_url_report_images", base + "img/report/");
        return ok("", "data", data);
    }

    // one entry per zoom from fromZoom to 21: how far (metres) the map centre may move before a reload
    private static JsonArray distances(int fromZoom) {
        JsonArray a = new JsonArray();
        for (int zoom = fromZoom; zoom <= 21; zoom++) {
            JsonObject o = new JsonObject();
            // radiusKm * 500 is half the radius in metres. Zoom 0 gives 20000000, zoom 14 gives
            // 1221, and zoom 21 gives 10 (9.54 rounded).
            o.addProperty("delta_distance", String.valueOf(Math.round(radiusKm(zoom) * 500)));
            a.add(o);
        }
        return a;
    }

    private JsonObject createDevice(JsonObject b) {
        String type = s(b, "users_device_type");
        // The token must be non-empty and the device type "1" or "2". Any other type is refused
        // before anything is stored.
        if (s(b, "users_device_token").isEmpty() || !(type.equals("1") || type.equals("2"))) {
            return fail("FAIL_DEVICE_TYPE_OR_TOKEN");
        }
        // put returns the token held before. Its presence tells an update from a first
        // registration. A missing uuid is stored under "".
        String before = devices.put(s(b, "users_devices_uuid"), s(b, "users_device_token"));
        return ok(before == null ? "DEVICE_CREATED" : "DEVICE_UPDATED");
    }

    private JsonObject userParameter(User u) {
        // each prompt once: sharing after the first report, review after five sessions
        boolean share = !u.shareShown && reports.values().stream().anyMatch(r -> r.userId == u.id);
        boolean review = !u.reviewShown && u.sessions >= 5;
        // Setting the flags here means each alert is reported "1" in only one reply; every later
        // call gives "0".
        u.shareShown |= share;
        u.reviewShown |= review;
        JsonObject data = new JsonObject();
        data.addProperty("show_shareAlert", share ? "1" : "0");
        data.addProperty("show_reviewAlert", review ? "1" : "0");
        return ok("", "data", data);
    }

    private JsonObject setSession(User u) {
        // Without a valid token the call still succeeds and gets a session id, but no session is
        // counted. The session id is not stored anywhere.
        if (u != null) {
            u.sessions++;
        }
        JsonObject o = ok("");
        o.addProperty("session_id", UUID.randomUUID().toString());
        return o;
    }

    private JsonObject saveLocation(JsonObject b, User u) {
        // Without a valid token the location is dropped, yet the reply still reports success.
        if (u != null) {
            u.lat = d(b, "latitude");
            u.lon = d(b, "longitude");
        }
        return ok("LOCATION_SAVED");
    }

    // ---------------------------------------------------------------- users

    private User user(JsonObject b) {
        // A missing token reads as "". No token is ever "", because each one is a UUID, so the
        // result is null.
        Integer id = tokens.get(s(b, "login_token"));
        return id == null ? null : users.get(id);
    }

    private User byName(String name) {
        // Case-insensitive, and the earliest-created match wins.
        return users.values().stream().filter(u -> u.username.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private User byEmail(String email) {
        // An empty address matches no one. Several accounts may therefore have no e-mail without
        // counting as duplicates.
        return email.isEmpty() ? null
                : users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private User byNameOrEmail(String name) {
        // The username is tried first. A name that is one user's username and another's e-mail
        // finds the first user.
        return byName(name) != null ? byName(name) : byEmail(name);
    }

    private User bySocial(String key, String id) {
        // An empty provider id matches no one. An account stored with an empty id can therefore
        // never log in socially.
        return id.isEmpty() ? null
                : users.values().stream().filter(u -> id.equals(u.social.get(key))).findFirst().orElse(null);
    }

    private User newUser(JsonObject b) {
        User u = new User();
        u.id = ++lastUser;
        u.username = s(b, "username");
        u.email = s(b, "email_id");
        u.firstName = s(b, "first_name");
        u.lastName = s(b, "last_name");
        // The avatar defaults to "1" when none is sent.
        u.avatarId = s(b, "avatar_id").isEmpty() ? "1" : s(b, "avatar_id");
        // These settings keys are the only ones editNotificationSettings will change later, so a
        // key left out here can never be set.
        for (String key : new String[] {"alert_for_zones", "alerts_from_thanks", "alerts_from_comments_myreports",
                "alerts_from_comments_mycomments", "vibrate"}) {
            u.settings.addProperty(key, "1");
        }
        u.settings.addProperty("in_silence", "0");
        u.settings.addProperty("silent_start", "");
        u.settings.addProperty("silent_end", "");
        // Stats for zones defaults to "7".
        u.settings.addProperty("stats_for_zones", "7");
        users.put(u.id, u);
        return u;
    }

    private void newCode(User u) {
        // Four digits, zero-padded, so 42 becomes "0042". Each call replaces the previous code.
        // The log line is how a code reaches its user here, and verificationCode reads the same
        // field.
        u.code = String.format("%04d", random.nextInt(10000));
        log("verification code for " + u.username + " <" + u.email + ">: " + u.code);
    }

    /** Opens a session: a new token for the user, returned with the user object. */
    private JsonObject loggedIn(User u) {
        // Every login adds a fresh token. Tokens given out earlier stay valid until logout removes
        // them.
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.id);
        return ok("", "data", userJson(u, token));
    }

    private JsonObject userJson(User u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("login_token", token);
        o.addProperty("username", u.username);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("email", u.email);
        o.addProperty("avatar_id", u.avatarId);
        // is_validated and account_validated carry the same flag.
        o.addProperty("is_validated", u.validated);
        o.addProperty("account_validated", u.validated);
        o.addProperty("user_id", String.valueOf(u.id));
        return o;
    }

    private JsonObject registrationEmail(JsonObject b) {
        // Checks run in this order: empty username, empty e-mail, then case-insensitive duplicates
        // of either. So an empty username is reported before a taken e-mail.
        if (s(b, "username").isEmpty()) {
            return fail("USERNAME_EMPTY");
        }
        if (s(b, "email_id").isEmpty()) {
            return fail("EMAIL_EMPTY");
        }
        if (byName(s(b, "username")) != null) {
            return fail("USERNAME_ALREADY_EXISTS");
        }
        if (byEmail(s(b, "email_id")) != null) {
            return fail("EMAIL_REPLICATED");
        }
        User u = newUser(b);
        // An empty password is accepted and hashed like any other.
        u.password = hash(s(b, "password"));
        // The account starts unvalidated with a code issued. Registration also logs the user in
        // straight away.
        newCode(u);
        return loggedIn(u);
    }

    private JsonObject registrationSocial(JsonObject b, String key) {
        if (s(b, "username").isEmpty()) {
            return fail("USERNAME_EMPTY");
        }
        // The provider id is checked first. An empty id never finds a match here.
        if (bySocial(key, s(b, key)) != null) {
            return fail("USER_ALREADY_REGISTERED");
        }
        if (byName(s(b, "username")) != null) {
            return fail("USERNAME_ALREADY_EXISTS");
        }
        // An empty e-mail passes, because byEmail ignores empty addresses.
        if (byEmail(s(b, "email_id")) != null) {
            return fail("EMAIL_REPLICATED");
        }
        User u = newUser(b);
        u.social.put(key, s(b, key));
        // the provider has checked the address
        u.validated = "1";
        return loggedIn(u);
    }

    private JsonObject loginEmail(JsonObject b) {
        // user_name may be a username or an e-mail.
        User u = byNameOrEmail(s(b, "user_name"));
        // The password is checked before the block. A blocked user with a wrong password therefore
        // gets LOGIN_FAILED, not USER_BLOCKED.
        if (u == null || !u.password.equals(hash(s(b, "password")))) {
            return fail("LOGIN_FAILED");
        }
        return u.blocked ? fail("USER_BLOCKED") : loggedIn(u);
    }

    private JsonObject loginSocial(JsonObject b, String key) {
        User u = bySocial(key, s(b, key));
        if (u == null) {
            return fail("LOGIN_FAILED");
        }
        return u.blocked ? fail("USER_BLOCKED") : loggedIn(u);
    }

    private JsonObject isSocialUser(JsonObject b, String key, String known) {
        // Always succeeds. The message alone tells a known account from a new one.
        return ok(bySocial(key, s(b, key)) != null ? known : "NEW_USER");
    }

    private JsonObject forgotPassword(JsonObject b) {
        // The e-mail field may hold an address or a username. No mail is sent and the password is
        // left unchanged; the only effect is the log line.
        User u = byNameOrEmail(s(b, "email"));
        if (u == null) {
            return fail("USERNAME_EMAIL_INCORRECT");
        }
        log("forgot_password: reset mail sent to " + u.email);
        return ok("EMAIL_SENT");
    }

    private JsonObject changePassword(JsonObject b, User u) {
        // The old password must match before the new one is hashed and stored. The caller's tokens
        // stay valid.
        if (!u.password.equals(hash(s(b, "old_password")))) {
            return fail("PWDS_DIDNT_MATCH");
        }
        u.password = hash(s(b, "new_password"));
        return ok("PWD_UPD_OK");
    }

    private JsonObject verification(JsonObject b, User u) {
        // An empty stored code is refused even if the request also sends "". The code is kept
        // after success, so sending it again succeeds again.
        if (u.code.isEmpty() || !u.code.equals(s(b, "code"))) {
            return fail("VERIFICATION_CODE_INVALID");
        }
        u.validated = "1";
        return ok("USER_VALIDATED");
    }

    private JsonObject resendCode(User u) {
        // Refused once validated. Otherwise a new code replaces the old one.
        if (u.validated.equals("1")) {
            return fail("USER_ALREADY_VALIDATED");
        }
        newCode(u);
        return ok("CODE_SENT");
    }

    private JsonObject setUserType(JsonObject b, User u) {
        u.typeUser = s(b, "type_user");
        return ok("");
    }

    private JsonObject editProfile(JsonObject b, User u) {
        // Both fields are required before anything changes. A refusal changes no field.
        String username = s(b, "username"), email = s(b, "email_id");
        if (username.isEmpty()) {
            return fail("USERNAME_EMPTY");
        }
        if (email.isEmpty()) {
            return fail("EMAIL_EMPTY");
        }
        User other = byName(username);
        // A name or address held by the caller is not a clash, so changing only the case of one's
        // own username passes.
        if (other != null && other != u) {
            return fail("USERNAME_ALREADY_EXISTS");
        }
        other = byEmail(email);
        if (other != null && other != u) {
            return fail("EMAIL_EXISTS");
        }
        u.username = username;
        u.firstName = s(b, "first_name");
        u.lastName = s(b, "last_name");
        if (!s(b, "avatar_id").isEmpty()) {
            u.avatarId = s(b, "avatar_id");
        }
        // a new address has to be verified again
        if (!email.equalsIgnoreCase(u.email)) {
            u.email = email;
            u.validated = "0";
            newCode(u);
        }
        // The reply echoes the caller's own token as login_token.
        return ok("PROFILE_UPD_OK", "data", userJson(u, s(b, "login_token")));
    }

    private JsonObject editAvatar(JsonObject b, User u) {
        // Any value is stored, even "", unlike editProfile, which keeps the avatar when none is
        // sent.
        u.avatarId = s(b, "avatar_id");
        return ok("PROFILE_UPD_OK", "data", userJson(u, s(b, "login_token")));
    }

    private JsonObject logout(JsonObject b) {
        // Only this token is removed. Other sessions of the same user stay logged in.
        return tokens.remove(s(b, "login_token")) == null ? fail("INVALID_LOGIN_TOKEN") : ok("");
    }

    private JsonObject notificationSettings(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("err-code", "0");
        // The settings go out as an object in "message" instead of a text message. The deep copy
        // keeps the reply from sharing the stored object.
        o.add("message", u.settings.deepCopy());
        return o;
    }

    private JsonObject editNotificationSettings(JsonObject b, User u) {
        // Only keys the user already has are updated, with their values stored as text. Unknown
        // keys in the request are ignored. Iterating over a copy keeps the key set stable while
        // values are replaced.
        for (String key : new ArrayList<>(u.settings.keySet())) {
            if (b.has(key)) {
                u.settings.addProperty(key, s(b, key));
            }
        }
        return ok("NOTIFICATION_UPD_OK");
    }

    // ---------------------------------------------------------------- reports

    private JsonObject reportJson(Report r, User viewer, JsonObject b) {
        User owner = users.get(r.userId);
        boolean anonymous = r.anonymous.equals("1");
        boolean image = r.image != null;
        // Clamped at 0, so an incident dated in the future shows as 0 minutes old.
        long minutes = Math.max(0, (now() - r.date) / MINUTE);
        // The viewer's own position comes from the request, not from the saved location.
        double lat = d(b, "user_latitude"), lon = d(b, "user_longitude");
        JsonObject o = new JsonObject();
        o.addProperty("report_id", String.valueOf(r.id));
        o.addProperty("report_type_id", String.valueOf(r.typeId));
        o.addProperty("report_date", gmt(r.date));
        o.addProperty("created", gmt(r.created));
        // Without the viewer's coordinates, the distance is "0.00". Locale.US fixes the decimal
        // point, for example "2.35".
        o.addProperty("distance", String.format(Locale.US, "%.2f", lat == 0 && lon == 0 ? 0 : km(lat, lon, r.lat, r.lon)));
        o.addProperty("report_description", r.descr);
        o.addProperty("likes", String.valueOf(r.likes.size()));
        o.addProperty("comments", String.valueOf(comments.stream().filter(c -> c.reportId == r.id).count()));
        o.addProperty("lost_found", r.lostFound);
        o.addProperty("report_is_anonymous", r.anonymous);
        // Anonymous reports hide the name and give avatar "0". account_validated still shows the
        // owner's state.
        o.addProperty("username", anonymous ? "" : owner.username);
        o.addProperty("avatar_id", anonymous ? "0" : owner.avatarId);
        o.addProperty("latitude", String.valueOf(r.lat));
        o.addProperty("longitude", String.valueOf(r.lon));
        o.addProperty("image_name", r.imageName);
        o.addProperty("image_url", image ? base + "img/report/" + r.imageName : "");
        o.addProperty("is_image", image ? "1" : "0");
        // The three per-viewer flags are "0" for a caller without a valid token.
        o.addProperty("is_fav", viewer != null && r.favs.contains(viewer.id) ? "1" : "0");
        o.addProperty("ulikes", viewer != null && r.likes.contains(viewer.id) ? "1" : "0");
        o.addProperty("is_editable", viewer != null && viewer.id == r.userId ? "1" : "0");
        o.addProperty("account_validated", owner.validated);
        o.addProperty("min", String.valueOf(minutes));
        // Each field is the whole age in its own unit, not a remainder. 1500 minutes gives min
        // 1500, hour 25 and days 1.
        o.addProperty("hour", String.valueOf(minutes / 60));
        o.addProperty("days", String.valueOf(minutes / 1440));
        return o;
    }

    private JsonArray reportArray(List<Report> list, User viewer, JsonObject b) {
        JsonArray a = new JsonArray();
        list.forEach(r -> a.add(reportJson(r, viewer, b)));
        return a;
    }

    /** Reports within radius km of a point and, unless days is -1, of the last days days; newest first. */
    private List<Report> near(double lat, double lon, double radius, int days) {
        // Any negative days means no date limit. For example, days 7 keeps incidents since now
        // minus 7 * 86400000 ms. The filter uses the incident date, not the creation time.
        long since = days < 0 ? Long.MIN_VALUE : now() - days * DAY;
        return reports.values().stream()
                .filter(r -> r.date >= since && km(lat, lon, r.lat, r.lon) <= radius)
                .sorted(Comparator.comparingLong((Report r) -> r.date).reversed())
                .collect(Collectors.toList());
    }

    private Report reportByMd5(String md5) {
        // Recomputes the digest of "cityCopMd5_Report_" plus the id for each report until one
        // equals the request's value.
        return reports.values().stream().filter(r -> md5("cityCopMd5_Report_" + r.id).equals(md5)).findFirst().orElse(null);
    }

    private JsonObject reportList(JsonObject b, User u) {
        // The search radius comes from the zoom, so a missing zoom searches everywhere (see
        // radiusKm).
        double lat = d(b, "latitude"), lon = d(b, "longitude"), radius = radiusKm(d(b, "zoom"));
        // Category 0 keeps every category. A category is compared as the text of the parsed
        // number, so a report stored with category "01" never matches 1.
        int category = i(b, "category", 0), type = i(b, "type", 0);
        // type 1 is the community's reports, 2 the official ones; every report here is a user's
        List<Report> list = near(lat, lon, radius, i(b, "days", -1)).stream()
                .filter(r -> category == 0 || r.category.equals(String.valueOf(category)))
                .filter(r -> type != 2)
                .collect(Collectors.toList());
        JsonObject o = ok("", "data", reportArray(list, u, b));
        // "1" when at least one heat-map area lies within reach of the searched circle.
        o.addProperty("has_kml_stats", areasNear(lat, lon, radius).size() > 0 ? "1" : "0");
        // no forecast files exist here
        o.addProperty("has_kml_forecast", "0");
        // Echoed as integer text, so a reply can be matched to the request that asked for it.
        o.addProperty("request_number", String.valueOf(i(b, "request_number", 0)));
        return o;
    }

    private JsonObject fixedPointList(JsonObject b) {
        double lat = d(b, "latitude"), lon = d(b, "longitude"), radius = radiusKm(d(b, "zoom"));
        JsonArray a = new JsonArray();
        for (JsonElement e : fixedPoints) {
            JsonObject p = e.getAsJsonObject();
            // Only distance filters fixed points. Each match is deep-copied so the reply never
            // shares the seed objects.
            if (km(lat, lon, d(p, "latitude"), d(p, "longitude")) <= radius) {
                a.add(p.deepCopy());
            }
        }
        return ok("", "data", a);
    }

    private JsonObject getReport(JsonObject b, User u, Report r) {
        // The report is looked up by the caller (by id or by digest). null means none matched.
        return r == null ? fail("NO_REPORT_FOUND") : ok("", "data", reportJson(r, u, b));
    }

    private JsonObject like(User u, int reportId, boolean thanks) {
        Report r = reports.get(reportId);
        if (r == null) {
            return fail("NO_REPORT_FOUND");
        }
        if (!thanks) {
            // Unthanking needs no earlier thank, is allowed to the owner and sends no
            // notification.
            r.likes.remove(u.id);
        } else if (r.userId == u.id) {
            return fail("LIKE_FAIL_USER_IS_OWNER_OF_THE_REPORT");
        } else if (r.likes.add(u.id)) {
            notify(r.userId, u, "alerts_from_thanks", "NOTIFICATION_LIKE", u.username + " thanked your report", r);
        }
        return ok("");
    }

    private JsonObject fav(User u, int reportId, boolean add) {
        Report r = reports.get(reportId);
        if (r == null) {
            return fail("NO_REPORT_FOUND");
        }
        if (add) {
            // Adding or removing is idempotent. The owner may save their own report.
            r.favs.add(u.id);
        } else {
            r.favs.remove(u.id);
        }
        return ok("");
    }

    private JsonObject userReports(JsonObject b, User u, boolean saved) {
        // Saved reports are those the user marked as favourite; otherwise, the user's own reports.
        // Both are sorted newest incident first.
        List<Report> list = reports.values().stream()
                .filter(r -> saved ? r.favs.contains(u.id) : r.userId == u.id)
                .sorted(Comparator.comparingLong((Report r) -> r.date).reversed())
                .collect(Collectors.toList());
        JsonObject data = new JsonObject();
        data.add("result", reportArray(list, u, b));
        return ok("", "data", data);
    }

    // fields add_report and edit_report share
    private void fill(Report r, JsonObject b) {
        // A missing type becomes 0. Each edit resends and overwrites every field set here.
        r.typeId = i(b, "type_id", 0);
        r.descr = s(b, "descr");
        r.lat = d(b, "latitude");
        r.lon = d(b, "longitude");
        // Only "1" or "2" is kept; anything else becomes "0".
        r.lostFound = s(b, "lost_found").matches("[12]") ? s(b, "lost_found") : "0";
        r.anonymous = s(b, "is_anonymous").equals("1") ? "1" : "0";
        // reportdate is the incident time in GMT, "dd-MM-yyyy HH:mm"
        try {
            // An absent or malformed date falls back to the current time, so an edit without
            // reportdate moves the incident to now.
            r.date = LocalDateTime.parse(s(b, "reportdate"), REPORT_DATE).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            r.date = now();
        }
        // Without a picture the previous image and name stay. A picture is read by the MIME
        // decoder, which skips line breaks. Invalid base64 throws, giving a 500.
        if (!s(b, "report_pic").isEmpty()) {
            r.image = Base64.getMimeDecoder().decode(s(b, "report_pic"));
            // The name holds the id and the current millisecond, so each new picture gets a new
            // name and the old URL stops being served.
            r.imageName = "report_" + r.id + "_" + now() + ".jpg";
        }
    }

    private JsonObject addReport(JsonObject b, User u) {
        Report r = new Report();
        r.id = ++lastReport;
        r.userId = u.id;
        // A missing category defaults to "1". Edits never change it.
        r.category = s(b, "report_category").isEmpty() ? "1" : s(b, "report_category");
        r.created = now();
        fill(r, b);
        reports.put(r.id, r);
        // members of the zones the report falls in are alerted
        for (Zone z : zones.values()) {
            // The zone radius is in metres, so the distance in km is scaled by 1000. A member of
            // two matching zones gets one alert per zone. The reporter is skipped by notify.
            if (km(z.lat, z.lon, r.lat, r.lon) * 1000 <= z.radius) {
                for (int member : z.roles.keySet()) {
                    notify(member, u, "alert_for_zones", "NOTIFICACION_ALERTA", "New report in your zone " + z.name, r);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("report_id", String.valueOf(r.id));
        data.addProperty("report_type_id", String.valueOf(r.typeId));
        data.addProperty("report_description", r.descr);
        return ok("REPORT_ADDED", "data", data);
    }

    private JsonObject editReport(JsonObject b, User u) {
        Report r = reports.get(i(b, "reportNid", 0));
        // A report owned by someone else is refused with the same message as a missing one.
        if (r == null || r.userId != u.id) {
            return fail("NO_REPORT_FOUND");
        }
        fill(r, b);
        return ok("REPORT_UPD_OK");
    }

    private JsonObject reportAbuse(JsonObject b, User u) {
        Report r = reports.get(i(b, "report_id", 0));
        if (r == null) {
            return fail("NO_REPORT_FOUND");
        }
        // putIfAbsent keeps the first abuse type. A second report by the same user on the same
        // report is refused and changes nothing.
        if (r.abuses.putIfAbsent(u.id, s(b, "abuse_type")) != null) {
            return fail("ABUSE_ALREADY_REPORTED");
        }
        Set<Integer> accusers = new HashSet<>();
        // Counts distinct accusers across all of the owner's reports. For example, three different
        // users each flagging a different report of the owner reach ABUSE_LIMIT on the third. One
        // user flagging several reports counts once.
        reports.values().stream().filter(x -> x.userId == r.userId).forEach(x -> accusers.addAll(x.abuses.keySet()));
        if (accusers.size() >= ABUSE_LIMIT) {
            // Blocking refuses later logins and sets chat_state 4. It leaves existing tokens
            // valid.
            users.get(r.userId).blocked = true;
            log("user " + users.get(r.userId).username + " blocked");
        }
        return ok("ABUSE_REPORTED");
    }

    // ---------------------------------------------------------------- heat map

    private List<JsonObject> areasNear(double lat, double lon, double radius) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : areas) {
            JsonObject a = e.getAsJsonObject();
            // size_km is added as a margin, so an area counts when its centre lies within the
            // search radius plus its size.
            if (km(lat, lon, d(a, "lat"), d(a, "lon")) <= radius + d(a, "size_km")) {
                list.add(a);
            }
        }
        return list;
    }

    private JsonObject heatmapList(JsonObject b) {
        List<JsonObject> near = areasNear(d(b, "latitude"), d(b, "longitude"), radiusKm(d(b, "zoom")));
        JsonObject stats = new JsonObject();
        // has_kml_stats is a JSON number here, while reportList sends it as text.
        stats.addProperty("has_kml_stats", near.isEmpty() ? 0 : 1);
        JsonObject names = new JsonObject();
        for (int n = 0; n < ranges.size(); n++) {
            // One name per range, keyed range1_stats_name, range2_stats_name and so on, in the
            // order of the seed file.
            names.add("range" + (n + 1) + "_stats_name", ranges.get(n).getAsJsonObject().get("name"));
        }
        stats.add("ranges", names);
        JsonArray urls = new JsonArray();
        // One prefix per nearby area, for example base + "kml/3/". kml() serves files under it
        // named <range>_<type>.kml.
        near.forEach(a -> urls.add(base + "kml/" + s(a, "id") + "/"));
        stats.add("url_base", urls);
        JsonObject forecast = new JsonObject();
        forecast.addProperty("has_kml_forecast", 0);
        JsonObject o = ok("", "kml_stats", stats);
        o.add("kml_forecast", forecast);
        return o;
    }

    /**
     * KML of one heat-map area for one range of hours and one report type (0: all): a square
     * grid over the area, one polygon per cell holding seed points or reports, styled by count.
     */
    private Reply kml(String name) {
        // For example, "3/2_0.kml" asks for area 3, range 2 and type 0 (all types).
        Matcher m = Pattern.compile("(\\d+)/(\\d+)_(\\d+)\\.kml").matcher(name);
        if (!m.matches()) {
            return notFound();
        }
        JsonObject area = null;
        for (JsonElement e : areas) {
            // Area ids are compared as text. If several areas share an id, the last one wins.
            if (s(e.getAsJsonObject(), "id").equals(m.group(1))) {
                area = e.getAsJsonObject();
            }
        }
        int range = Integer.parseInt(m.group(2)), type = Integer.parseInt(m.group(3));
        // Ranges are numbered from 1. An unknown area or a range outside 1..size gives 404.
        if (area == null || range < 1 || range > ranges.size()) {
            return notFound();
        }
        JsonObject hours = ranges.get(range - 1).getAsJsonObject();
        // from is inclusive and to exclusive; missing bounds give the full day, 0 to 24.
        int from = i(hours, "from", 0), to = i(hours, "to", 24);
        List<double[]> points = new ArrayList<>();
        for (JsonElement e : area.getAsJsonArray("seed")) {
            JsonArray p = e.getAsJsonArray();
            // Each seed entry is [latitude, longitude, type, hour].
            points.add(new double[] {p.get(0).getAsDouble(), p.get(1).getAsDouble(), p.get(2).getAsInt(), p.get(3).getAsInt()});
        }
        // Every report counts, whatever its age. Its hour is taken in the configured zone.
        for (Report r : reports.values()) {
            points.add(new double[] {r.lat, r.lon, r.typeId, hour(r.date)});
        }
        int cells = i(area, "cells", 1);
        // size_km is the side of the square, and 111.32 km per degree of latitude turns a cell
        // side into degrees. For example, size 2 km with 10 cells gives about 0.0018 degrees.
        double latStep = d(area, "size_km") / cells / 111.32;
        // A degree of longitude shrinks with latitude, so the step is widened by 1 / cos(lat). At
        // 40 degrees that is about 1.31 times the latitude step.
        double lonStep = latStep / Math.cos(Math.toRadians(d(area, "lat")));
        // The south-west corner, chosen so the area's centre is the centre of the grid.
        double lat0 = d(area, "lat") - latStep * cells / 2, lon0 = d(area, "lon") - lonStep * cells / 2;
        int[][] count = new int[cells][cells];
        for (double[] p : points) {
            // floor, not a cast, so points just south or west of the grid get -1 and are dropped
            // instead of landing in row or column 0.
            int row = (int) Math.floor((p[0] - lat0) / latStep), col = (int) Math.floor((p[1] - lon0) / lonStep);
            // A point counts only if it matches the type (unless type is 0), falls within the hour
            // range and lies inside the grid.
            if ((type == 0 || p[2] == type) && p[3] >= from && p[3] < to
                    && row >= 0 && row < cells && col >= 0 && col < cells) {
                count[row][col]++;
            }
        }
        StringBuilder k = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>\n");
        // Three shared styles, level1 to level3, referenced by each placemark.
        String[] colours = {"6000ffff", "6000a5ff", "600000ff"};
        for (int n = 0; n < colours.length; n++) {
            k.append("<Style id=\"level").append(n + 1).append("\"><LineStyle><width>0</width></LineStyle>")
                    .append("<PolyStyle><color>").append(colours[n]).append("</color></PolyStyle></Style>\n");
        }
        for (int row = 0; row < cells; row++) {
            for (int col = 0; col < cells; col++) {
                // Cells without points produce no placemark.
                if (count[row][col] == 0) {
                    continue;
                }
                double s = lat0 + row * latStep, w = lon0 + col * lonStep, n = s + latStep, e = w + lonStep;
                // The style is capped at level3, so counts of 1, 2 and 3 or more get distinct
                // styles. Coordinates follow KML's longitude,latitude,altitude order, and the ring
                // closes by repeating its first corner.
                k.append("<Placemark><name>").append(count[row][col]).append("</name><styleUrl>#level")
                        .append(Math.min(count[row][col], 3)).append("</styleUrl><Polygon><outerBoundaryIs><LinearRing><coordinates>")
                        .append(String.format(Locale.US, "%.6f,%.6f,0 %.6f,%.6f,0 %.6f,%.6f,0 %.6f,%.6f,0 %.6f,%.6f,0",
                                w, s, e, s, e, n, w, n, w, s))
                        .append("</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>\n");
            }
        }
        k.append("</Document></kml>\n");
        return new Reply(200, "application/vnd.google-earth.kml+xml", k.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- comments

    private static String name(User u) {
        // The first name, or the username when no first name was given.
        return u.firstName.isEmpty() ? u.username : u.firstName;
    }

    private JsonObject commentList(JsonObject b, User u) {
        // A missing report refuses the whole list, including the thankers.
        Report r = reports.get(i(b, "report_id", 0));
        if (r == null) {
            return fail("NO_REPORT_FOUND");
        }
        JsonArray list = new JsonArray();
        for (Comment c : comments) {
            if (c.reportId != r.id) {
                continue;
            }
            User author = users.get(c.userId);
            // Age in minutes. hour and days below are the whole age in those units, as in
            // reportJson.
            long minutes = (now() - c.created) / MINUTE;
            JsonObject o = new JsonObject();
            o.addProperty("comment_text", c.text);
            o.addProperty("username", author.username);
            o.addProperty("comment_id", String.valueOf(c.id));
            o.addProperty("likes", String.valueOf(c.likes.size()));
            o.addProperty("ulikes", u != null && c.likes.contains(u.id) ? "1" : "0");
            o.addProperty("name", name(author));
            o.addProperty("lname", author.lastName);
            o.addProperty("avatar_id", author.avatarId);
            o.addProperty("min", String.valueOf(minutes));
            o.addProperty("hour", String.valueOf(minutes / 60));
            o.addProperty("days", String.valueOf(minutes / 1440));
            list.add(o);
        }
        JsonArray thankers = new JsonArray();
        // Thankers in the order they thanked, because likes is a LinkedHashSet.
        for (int id : r.likes) {
            JsonObject o = new JsonObject();
            o.addProperty("name", name(users.get(id)));
            o.addProperty("lname", users.get(id).lastName);
            thankers.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("comments", list);
        data.add("report_like", thankers);
        return ok("", "data", data);
    }

    private JsonObject addComment(JsonObject b, User u) {
        Report r = reports.get(i(b, "report_id", 0));
        if (r == null) {
            return fail("NO_REPORT_FOUND");
        }
        Set<Integer> earlier = new LinkedHashSet<>();
        // Collected before the new comment is added, so it holds everyone who had already
        // commented, the commenter included.
        comments.stream().filter(c -> c.reportId == r.id).forEach(c -> earlier.add(c.userId));
        Comment c = new Comment();
        c.id = ++lastComment;
        c.reportId = r.id;
        c.userId = u.id;
        c.text = s(b, "comment");
        c.created = now();
        comments.add(c);
        // notify skips the commenter, so commenting on one's own report alerts no one here.
        notify(r.userId, u, "alerts_from_comments_myreports", "NOTIFICATION_COMMENT", u.username + " commented on your report", r);
        // The owner already got the report alert and is removed so they are not alerted twice. For
        // example: A owns, B and C commented, and C comments again. A gets NOTIFICATION_COMMENT, B
        // gets NOTIFICATION_COMMENT_COMMENT, and C is skipped as the actor.
        earlier.remove(r.userId);
        for (int other : earlier) {
            notify(other, u, "alerts_from_comments_mycomments", "NOTIFICATION_COMMENT_COMMENT",
                    u.username + " also commented on a report you commented on", r);
        }
        return ok("COMMENT_ADDED");
    }

    /** Comments shows a refusal's message as it comes, so it is worded for the user. */
    private JsonObject commentLike(JsonObject b, User u) {
        // There is no unthanking of comments; a thank here is permanent.
        int id = i(b, "comment_id", 0);
        Comment c = comments.stream().filter(x -> x.id == id).findFirst().orElse(null);
        if (c == null) {
            return fail("This comment no longer exists.");
        }
        if (c.userId == u.id) {
            return fail("You cannot thank your own comment.");
        }
        // add returns false for a repeated thank, which is refused.
        return c.likes.add(u.id) ? ok("COMMENT_LIKED") : fail("You already thanked this comment.");
    }

    // ---------------------------------------------------------------- zones

    private String chatState(Zone z, User u) {
        // Precedence: a blocked viewer gives "4" whatever the zone, then a public zone "3", then a
        // private zone with fewer than two members "2", otherwise "1".
        if (u != null && u.blocked) {
            return "4";
        }
        if (z.isPublic.equals("1")) {
            return "3";
        }
        return z.roles.size() < 2 ? "2" : "1";
    }

    private JsonObject zoneJson(Zone z, User u) {
        // The viewer must not be null, since u.id is read here and below.
        Long muted = z.silence.get(u.id);
        JsonObject o = new JsonObject();
        o.addProperty("zone_name", z.name);
        // The longitude goes out under the key "lang", the same key fill reads it from.
        o.addProperty("lang", String.valueOf(z.lon));
        o.addProperty("lat", String.valueOf(z.lat));
        o.addProperty("zone_id", String.valueOf(z.id));
        o.addProperty("zone_type_id", z.typeId);
        o.addProperty("zoom", z.zoom);
        o.addProperty("role_zone_id", z.roles.getOrDefault(u.id, ""));
        o.addProperty("chat_state", chatState(z, u));
        o.addProperty("is_public", z.isPublic);
        o.addProperty("user_count", String.valueOf(z.roles.size()));
        o.addProperty("invitation_code", z.code);
        // "1" only while the mute's end lies in the future. An expired mute reads as "0" without
        // being removed.
        o.addProperty("silence_chat", muted != null && muted > now() ? "1" : "0");
        o.addProperty("zone_radius", String.valueOf(Math.round(z.radius)));
        return o;
    }

    private boolean nameUsed(User u, String name, Zone except) {
        // Names must be unique only among the zones this user belongs to, ignoring case. Other
        // users may reuse a name. except leaves out the zone being edited, so it can keep its own
        // name.
        return zones.values().stream().anyMatch(z -> z != except && z.roles.containsKey(u.id) && z.name.equalsIgnoreCase(name));
    }

    // fields add_zone and edit_zone share
    private void fill(Zone z, JsonObject b) {
        z.name = s(b, "zone_name");
        z.lat = d(b, "lat");
        z.lon = d(b, "lang");
        // The zoom is kept as text, defaulting to "14".
        z.zoom = s(b, "zoom").isEmpty() ? "14" : s(b, "zoom");
        // radius in metres; without one, the half width of the map at the zone's zoom
        z.radius = d(b, "radius") > 0 ? d(b, "radius") : radiusKm(Double.parseDouble(z.zoom)) * 500;
        z.typeId = s(b, "zone_type");
        // Only "1" makes a zone public. Editing rewrites this with the rest of the fields.
        z.isPublic = s(b, "is_public").equals("1") ? "1" : "0";
    }

    private JsonObject addZone(JsonObject b, User u) {
        if (nameUsed(u, s(b, "zone_name"), null)) {
            return fail("ZONE_NAME_ALREADY_USED");
        }
        Zone z = new Zone();
        z.id = ++lastZone;
        fill(z, b);
        // The sum runs from 60466176 to 2060466175, which stays within int and always has six
        // base-36 digits. The loop redraws until no zone holds the code, ignoring case.
        do {
            z.code = Integer.toString(60466176 + random.nextInt(2000000000), 36).toUpperCase(Locale.ROOT);
        } while (zoneByCode(z.code) != null);
        // The creator takes role "1" and is the first member in insertion order.
        z.roles.put(u.id, "1");
        zones.put(z.id, z);
        JsonObject o = ok("ZONE_ADDED", "data", zoneJson(z, u));
        // The code goes out both inside data and at the top level of the reply.
        o.addProperty("invitation_code", z.code);
        return o;
    }

    private Zone zoneByCode(String code) {
        return zones.values().stream().filter(z -> z.code.equalsIgnoreCase(code)).findFirst().orElse(null);
    }

    private JsonObject editZone(JsonObject b, User u) {
        Zone z = zones.get(i(b, "zoneNid", 0));
        // Only a member with role "1" may edit. Others get the same refusal as for a missing zone.
        if (z == null || !"1".equals(z.roles.get(u.id))) {
            return fail("NO_ZONE_FOUND");
        }
        if (nameUsed(u, s(b, "zone_name"), z)) {
            return fail("ZONE_NAME_ALREADY_USED");
        }
        fill(z, b);
        return ok("ZONE_UPD_OK");
    }

    private JsonObject myZones(User u) {
        JsonArray a = new JsonArray();
        // Zones the user belongs to, in creation order.
        zones.values().stream().filter(z -> z.roles.containsKey(u.id)).forEach(z -> a.add(zoneJson(z, u)));
        return ok("", "data", a);
    }

    private JsonObject zoneMembers(JsonObject b, User u) {
        Zone z = zones.get(i(b, "zoneNid", 0));
        if (z == null || !z.roles.containsKey(u.id)) {
            return fail("NO_ZONE_FOUND");
        }
        JsonArray a = new JsonArray();
        // Members in the order they joined.
        z.roles.forEach((id, role) -> {
            JsonObject o = new JsonObject();
            o.addProperty("role_zone_id", role);
            o.addProperty("username", users.get(id).username);
            o.addProperty("avatar_id", users.get(id).avatarId);
            a.add(o);
        });
        return ok("", "data", a);
    }

    private JsonObject publicZones(JsonObject b, User u) {
        // radio is in km. A missing value reads as 0 and keeps only zones at the exact point.
        // Zones the caller already belongs to are listed too.
        double lat = d(b, "latitude"), lon = d(b, "longitude"), radius = d(b, "radio");
        JsonArray a = new JsonArray();
        for (Zone z : zones.values()) {
            if (z.isPublic.equals("1") && km(lat, lon, z.lat, z.lon) <= radius) {
                a.add(zoneJson(z, u));
            }
        }
        return ok("", "data", a);
    }

    private JsonObject join(User u, Zone z) {
        // Rejoining is refused. A new member takes role "2".
        if (z.roles.containsKey(u.id)) {
            return fail("USER_ALREADY_IN_ZONE");
        }
        z.roles.put(u.id, "2");
        return ok("USER_ADDED_TO_ZONE", "data", zoneJson(z, u));
    }

    private JsonObject joinWithCode(JsonObject b, User u) {
        // Surrounding spaces are trimmed and case is ignored. The code also admits members to
        // public zones.
        Zone z = zoneByCode(s(b, "zone_code").trim());
        return z == null ? fail("INVALID_CODE_ZONE") : join(u, z);
    }

    private JsonObject joinPublic(JsonObject b, User u) {
        Zone z = zones.get(i(b, "zoneNid", 0));
        // Without a code, only public zones can be joined.
        return z == null || !z.isPublic.equals("1") ? fail("NO_ZONE_FOUND") : join(u, z);
    }

    private JsonObject leaveZone(JsonObject b, User u) {
        Zone z = zones.get(i(b, "zoneNid", 0));
        if (z == null || !z.roles.containsKey(u.id)) {
            return fail("NO_ZONE_FOUND");
        }
        z.roles.remove(u.id);
        // The user's mute goes too, so rejoining starts unmuted.
        z.silence.remove(u.id);
        if (z.roles.isEmpty()) {
            // The last member leaving removes the zone. Its id is not reused, and chat rows naming
            // it stay.
            zones.remove(z.id);
        } else if (!z.roles.containsValue("1")) {
            // the longest-standing member takes over
            z.roles.put(z.roles.keySet().iterator().next(), "1");
        }
        return ok("USER_LEFT_ZONE");
    }

    private JsonObject zoneFromMd5(JsonObject b) {
        // Matches the digest of "cityCopMd5_Zone_" plus the id, like reportByMd5. No login is
        // needed.
        Zone z = zones.values().stream().filter(x -> md5("cityCopMd5_Zone_" + x.id).equals(s(b, "zone_id_md5")))
                .findFirst().orElse(null);
        if (z == null) {
            return fail("NO_ZONE_FOUND");
        }
        JsonObject data = new JsonObject();
        data.addProperty("zone_id", String.valueOf(z.id));
        data.addProperty("zone_name", z.name);
        data.addProperty("invitation_code", z.code);
        // is_public goes out as a number here, while zoneJson sends it as text.
        data.addProperty("is_public", Integer.parseInt(z.isPublic));
        JsonObject o = ok("", "data", data);
        // image() serves this PNG while the zone exists.
        o.addProperty("url_img_zone", base + "img/zone/" + z.id + ".png");
        return o;
    }

    private JsonObject silence(JsonObject b, User u) {
        // This operation reads "zoneid", not the "zoneNid" or "zone_id" used elsewhere.
        Zone z = zones.get(i(b, "zoneid", 0));
        if (z == null || !z.roles.containsKey(u.id)) {
            return fail("NO_ZONE_FOUND");
        }
        if (i(b, "silence", 0) == 1) {
            // days defaults to 1 and is multiplied in long arithmetic. silence other than 1
            // removes the mute.
            z.silence.put(u.id, now() + i(b, "days", 1) * DAY);
        } else {
            z.silence.remove(u.id);
        }
        return ok("");
    }

    // ---------------------------------------------------------------- notifications

    /** A notification for the user, unless it is the actor or the user's setting is off. */
    private void notify(int userId, User from, String setting, String type, String text, Report r) {
        User to = users.get(userId);
        // No notification is made for a missing user or for the actor. It is also skipped when the
        // setting is "0"; a missing setting reads as "" and still notifies.
        if (to == null || to.id == from.id || s(to.settings, setting).equals("0")) {
            return;
        }
        Notif n = new Notif();
        n.id = ++lastNotif;
        n.userId = userId;
        n.fromId = from.id;
        n.reportId = r.id;
        n.type = type;
        n.text = text;
        n.created = now();
        notifs.add(n);
    }

    private JsonObject notifJson(Notif n) {
        JsonObject o = new JsonObject();
        o.addProperty("notification_text", n.text);
        o.addProperty("created", gmt(n.created));
        o.addProperty("notification_id", String.valueOf(n.id));
        o.addProperty("notification_read", n.read ? "1" : "0");
        o.addProperty("notification_type", n.type);
        o.addProperty("report_id", String.valueOf(n.reportId));
        Report r = reports.get(n.reportId);
        // "0" when the report is gone or the notification has none.
        o.addProperty("report_type_id", r == null ? "0" : String.valueOf(r.typeId));
        // The extra keys are added last, so they can replace any standard key set above.
        n.fields.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    private List<Notif> notifsOf(User u) {
        // The user's notifications in creation order.
        return notifs.stream().filter(n -> n.userId == u.id).collect(Collectors.toList());
    }

    private JsonObject countNotifications(User u) {
        JsonObject o = ok("");
        // The unread count, sent as text.
        o.addProperty("number_active_notifications", String.valueOf(notifsOf(u).stream().filter(n -> !n.read).count()));
        return o;
    }

    private JsonObject notifications(User u) {
        JsonArray a = new JsonArray();
        List<Notif> list = notifsOf(u);
        // Walked backwards to give newest first.
        for (int n = list.size() - 1; n >= 0; n--) {
            a.add(notifJson(list.get(n)));
        }
        return ok("", "notifications", a);
    }

    private JsonObject notification(JsonObject b, User u) {
        int id = i(b, "notif_id", 0);
        // Looked up only among the caller's own notifications, so another user's id gives
        // NO_NOTIFICATION_FOUND.
        Notif n = notifsOf(u).stream().filter(x -> x.id == id).findFirst().orElse(null);
        if (n == null) {
            return fail("NO_NOTIFICATION_FOUND");
        }
        // Operator notifications have no sender and get only the standard keys plus their own.
        if (n.fromId == 0) {
            return ok("", "data", notifJson(n));
        }
        Report r = reports.get(n.reportId);
        JsonObject o = notifJson(n);
        // The sender's image URL points at the user PNG image() serves while that user exists.
        String from = users.get(n.fromId).username, fromImage = base + "img/user/" + n.fromId + ".png";
        o.addProperty("description", n.text);
        o.addProperty("notification_description", n.text);
        o.addProperty("user_title", from);
        o.addProperty("user_image_url", fromImage);
        o.addProperty("notification_image_url", r != null && r.image != null ? base + "img/report/" + r.imageName : "");
        JsonObject extra = new JsonObject();
        extra.addProperty("user_title", from);
        extra.addProperty("user_image_url", fromImage);
        extra.addProperty("has_action", "0");
        // notification_data is a JSON object serialized into a string inside the reply.
        o.addProperty("notification_data", gson.toJson(extra));
        return ok("", "data", o);
    }

    private JsonObject markRead(User u, int id) {
        // An id of 0 marks all of the user's notifications. Unknown ids mark none and still
        // succeed.
        notifsOf(u).stream().filter(n -> id == 0 || n.id == id).forEach(n -> n.read = true);
        return ok("");
    }

    // ---------------------------------------------------------------- statistics

    private JsonObject stats(List<Report> list) {
        // A TreeMap, so types come out in ascending order.
        Map<Integer, Integer> perType = new TreeMap<>();
        int[] perHour = new int[24];
        for (Report r : list) {
            perType.merge(r.typeId, 1, Integer::sum);
            // Hours are taken in the configured zone. All 24 hour entries are sent, including
            // those at zero. Counts are JSON numbers, not text.
            perHour[hour(r.date)]++;
        }
        JsonArray types = new JsonArray();
        perType.forEach((type, count) -> {
            JsonObject o = new JsonObject();
            o.addProperty("report_type_id", type);
            o.addProperty("cant", count);
            types.add(o);
        });
        JsonArray hours = new JsonArray();
        for (int h = 0; h < 24; h++) {
            JsonObject o = new JsonObject();
            o.addProperty("hour", h);
            o.addProperty("cant", perHour[h]);
            hours.add(o);
        }
        JsonObject o = ok("", "reports_per_type", types);
        o.add("reports_per_hour", hours);
        return o;
    }

    // reports in the zone between date_start and date_end ("yyyy-MM-dd", both days included)
    private JsonObject zoneStats(JsonObject b) {
        // No login is needed; any zone id is accepted.
        Zone z = zones.get(i(b, "zone_id", 0));
        if (z == null) {
            return fail("NO_ZONE_FOUND");
        }
        long start, end;
        try {
            // Days start at midnight in the configured zone. end is midnight after date_end, so
            // both named days are included and end is exclusive.
            start = LocalDate.parse(s(b, "date_start")).atStartOfDay(timeZone).toInstant().toEpochMilli();
            end = LocalDate.parse(s(b, "date_end")).plusDays(1).atStartOfDay(timeZone).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return fail("EXCEPTION_FOUND");
        }
        // The zone radius in metres becomes km, with no age limit. Then the date window is
        // applied.
        return stats(near(z.lat, z.lon, z.radius / 1000, -1).stream()
                .filter(r -> r.date >= start && r.date < end).collect(Collectors.toList()));
    }

    private JsonObject areaStats(JsonObject b) {
        // day_filter is a number of days back. Missing means no limit. The radius comes from the
        // zoom, as in reportList.
        return stats(near(d(b, "latitude"), d(b, "longitude"), radiusKm(d(b, "zoom")), i(b, "day_filter", -1)));
    }

    // ---------------------------------------------------------------- images

    /** Report photos as uploaded; the other images it names are generated one-colour PNGs. */
    private Reply image(String path) {
        // The kind is the text before the first slash, for example "pins/a.png" gives pins and
        // a.png. A path without a slash gives kind "" and loses its first character. An empty path
        // makes substring throw, giving a 500.
        String kind = path.contains("/") ? path.substring(0, path.indexOf('/')) : "";
        String name = path.substring(kind.length() + 1);
        if (kind.equals("report")) {
            for (Report r : reports.values()) {
                if (r.image != null && r.imageName.equals(name)) {
                    // The uploaded bytes go back unchanged and are labelled JPEG, whatever format
                    // they are.
                    return new Reply(200, "image/jpeg", r.image);
                }
            }
            return notFound();
        }
        boolean known = false;
        if (kind.equals("pins") || kind.equals("logos") || kind.equals("images")) {
            // pins, logos and images are checked against the matching name field of the fixed
            // points.
            String key = kind.equals("pins") ? "pin_name" : kind.equals("logos") ? "logo_name" : "image_name";
            for (JsonElement e : fixedPoints) {
                known |= s(e.getAsJsonObject(), key).equals(name);
            }
        } else if (kind.equals("zone")) {
            // Zone and user images are named "<id>.png". An unreadable id becomes 0, which no zone
            // or user has, so the reply is 404.
            known = zones.containsKey(toInt(name.replace(".png", ""), 0));
        } else if (kind.equals("user")) {
            known = users.containsKey(toInt(name.replace(".png", ""), 0));
        }
        return known ? new Reply(200, "image/png", png(name)) : notFound();
    }

    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // The colour is the low 24 bits of the name's hash, so a name always gets the same colour.
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- chat table

    /**
     * The Azure table ToDoItem in the plain JSON form of the client stand-in (MobileServiceSyncTable):
     * GET lists the rows (each query parameter is a filter on a field, compared as text), POST
     * inserts a row sent by a member of its zone (identified by authentication_token, which is not
     * kept) and PATCH /id updates fields of a row. Dates are "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" UTC.
     */
    private Reply chat(String verb, String rest, String query, String body) {
        // The row id is whatever follows the slash. The bare table path gives "".
        String id = rest.startsWith("/") ? rest.substring(1) : "";
        if (verb.equals("GET") && id.isEmpty()) {
            Map<String, String> filters = new HashMap<>();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                // Keys and values are URL-decoded, so "+" becomes a space.
                filters.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
            JsonArray a = new JsonArray();
            for (JsonObject row : chatRows) {
                // A row matches when every filter equals its field's text. A missing field reads
                // as "", so "x=" selects rows without x. Numbers compare as text, for example
                // user_id 5 matches "5".
                if (filters.entrySet().stream().allMatch(f -> s(row, f.getKey()).equals(f.getValue()))) {
                    a.add(row);
                }
            }
            return json(200, a);
        }
        JsonObject row = parse(body);
        if (verb.equals("POST") && id.isEmpty()) {
            // The sender must hold a current login token and belong to the row's zone_id.
            Integer userId = tokens.get(s(row, "authentication_token"));
            Zone z = zones.get(i(row, "zone_id", 0));
            if (userId == null || z == null || !z.roles.containsKey(userId)) {
                return json(403, fail("NOT_A_ZONE_MEMBER"));
            }
            User u = users.get(userId);
            // The token is removed before storing, so listings never show it.
            row.remove("authentication_token");
            // The server makes an id when none is sent. A client id already in use is refused with
            // 409.
            if (s(row, "id").isEmpty()) {
                row.addProperty("id", UUID.randomUUID().toString());
            } else if (chatRows.stream().anyMatch(x -> s(x, "id").equals(s(row, "id")))) {
                return json(409, fail("ROW_EXISTS"));
            }
            // Author fields come from the server's user record and replace whatever the client
            // sent. The avatar becomes a number, defaulting to 1.
            row.addProperty("user_id", u.id);
            row.addProperty("username", u.username);
            row.addProperty("avatar_id", toInt(u.avatarId, 1));
            row.addProperty("createdAt", ISO.format(Instant.ofEpochMilli(now())));
            chatRows.add(row);
            // 201 with the row as stored.
            return json(201, row);
        }
        if (verb.equals("PATCH") && !id.isEmpty()) {
            for (JsonObject stored : chatRows) {
                if (s(stored, "id").equals(id)) {
                    row.entrySet().stream()
                            .filter(e -> !Arrays.asList("id", "createdAt", "authentication_token", "user_id", "username").contains(e.getKey()))
                            .forEach(e -> stored.add(e.getKey(), e.getValue()));
                    return json(200, stored);
                }
            }
            // An unknown row id gives 404.
            return notFound();
        }
        // Any other combination, such as GET with an id or DELETE, gives 405.
        return new Reply(405, "text/plain; charset=utf-8", "method not allowed\n".getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String text) {
        try {
            // Form decoding in UTF-8.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
