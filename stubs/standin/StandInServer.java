/*
 * Stand-in for the app's three backends: the local-services API (annuaire, cinema, sortir),
 * the news server and the ad server. It is NOT the real servers: it was written from what the
 * app's clients send and what its mappers read back, and every reply is computed from the
 * request and the sample data in stubs/standin-data.json (dates are stored there as day offsets
 * and hours, and turned into absolute times when a request is served).
 *
 * It listens on 127.0.0.1 only. Tests call start(0) then pointEnvironmentAtMe(); by hand:
 * `java standin.StandInServer [port]`. Posted reviews (and their pictures) go into the live data,
 * contributions, news read counts, push registrations and uploads into getState(); nothing is
 * written to disk. Errors answer a plain-text body.
 */
package standin;

import com.selvara.environment.Environment;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {

    private static final String API = "/api/1.0/";
    private static final Object NULL = JSONObject.NULL;

    private final HttpServer http;
    private final ExecutorService pool;
    private final JSONObject data;
    private final JSONObject state = new JSONObject();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<String, byte[]> pngs = new HashMap<String, byte[]>();
    private int counter;

    private StandInServer(HttpServer http, ExecutorService pool, JSONObject data) throws JSONException {
        this.http = http;
        this.pool = pool;
        this.data = data;
        state.put("contributions", new JSONArray());
        state.put("reads", new JSONObject());
        state.put("registrations", new JSONObject());
        state.put("uploads", new JSONArray());
    }

    // ---------------------------------------------------------------- public API

    /** Starts on 127.0.0.1:port (0: a free port), loading stubs/standin-data.json or the file named by -Dstandin.data. */
    public static StandInServer start(int port) throws IOException {
        String file = System.getProperty("standin.data", "stubs/standin-data.json");
        JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("cannot parse " + file + ": " + e.getMessage(), e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        final StandInServer server;
        try {
            server = new StandInServer(http, pool, data);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Points localservices.host, localservices.proxyhost and newskit.hostname at this server, in every mode. */
    public void pointEnvironmentAtMe() {
        Map<Environment.EnvironmentMode, Map<String, String>> all = new HashMap<Environment.EnvironmentMode, Map<String, String>>();
        for (Environment.EnvironmentMode mode : Environment.EnvironmentMode.values()) {
            Map<String, String> props = new HashMap<String, String>();
            props.put("localservices.host", getUrl());
            props.put("localservices.proxyhost", getUrl());
            props.put("newskit.hostname", getUrl());
            all.put(mode, props);
        }
        Environment.getInstance().registerProperties(all);
    }

    /** The live sample data (e.g. remove "ads" to get no ad); requests are served synchronized on this server. */
    public JSONObject getData() {
        return data;
    }

    /** Server-side records: contributions [..], reads {uuid: {read, first_read}}, registrations {token: {..}}, uploads [..]. */
    public JSONObject getState() {
        return state;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getUrl());
        while (true) {
            Thread.sleep(Long.MAX_VALUE);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, String body) {
            this(code, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply text(int code, String msg) {
        return new Reply(code, "text/plain; charset=utf-8", msg);
    }

    private static Reply json(List<JSONObject> items) {
        return new Reply(200, "application/json; charset=utf-8", new JSONArray(items).toString());
    }

    private static Reply one(JSONObject item) {
        return json(Collections.singletonList(item));
    }

    private interface Maker {
        JSONObject make(JSONObject record) throws JSONException;
    }

    private static List<JSONObject> each(List<JSONObject> records, Maker maker) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject r : records) {
            out.add(maker.make(r));
        }
        return out;
    }

    private static final class Req {
        final String method, path;
        final Map<String, String> q = new HashMap<String, String>(), form = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        boolean wrongMethod;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            urlEncoded(ex.getRequestURI().getRawQuery(), q);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                multipart(body, type);
            } else if (body.length > 0) {
                urlEncoded(new String(body, StandardCharsets.UTF_8), form);
            }
        }

        /** A query parameter, trimmed; null when absent or blank. */
        String q(String key) {
            String v = q.get(key);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        String f(String key) {
            String v = form.get(key);
            return v == null || v.trim().isEmpty() ? null : v;
        }

        /** The captured "*" segments when the path matches and the method is right; notes a right path with a wrong method. */
        String[] on(String method, String pattern) {
            String[] caught = match(path, pattern);
            if (caught != null && !method.equals(this.method)) {
                wrongMethod = true;
                return null;
            }
            return caught;
        }

        private static void urlEncoded(String s, Map<String, String> into) throws UnsupportedEncodingException {
            for (String pair : s == null ? new String[0] : s.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        /** Minimal multipart/form-data: parts with a filename go to files, the others to form. */
        private void multipart(byte[] body, String type) {
            int b = type.indexOf("boundary=");
            if (b < 0) return;
            String delim = "--" + type.substring(b + 9).split(";")[0].trim().replace("\"", "");
            String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes are byte offsets
            for (int at = s.indexOf(delim); at >= 0; ) {
                int start = at + delim.length();
                int headEnd = s.indexOf("\r\n\r\n", start);
                int next = headEnd < 0 ? -1 : s.indexOf("\r\n" + delim, headEnd + 4);
                if (s.startsWith("--", start) || next < 0) break;
                String head = s.substring(start, headEnd), name = headerParam(head, "name");
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
                if (name != null && headerParam(head, "filename") != null) files.put(name, content);
                else if (name != null) form.put(name, new String(content, StandardCharsets.UTF_8));
                at = next + 2;
            }
        }

        private static String headerParam(String head, String key) {
            // Only a quoted value whose lower-case key follows a space or semicolon is read.
            // multipart/form-data also allows unquoted values and keys in any case; those give
            // null here, so a part whose name is missed is dropped and one whose filename is
            // missed lands in form.
            int i = head.indexOf(" " + key + "=\"");
            if (i < 0) i = head.indexOf(";" + key + "=\"");
            int to = i < 0 ? -1 : head.indexOf('"', i + key.length() + 3);
            return to < 0 ? null : head.substring(i + key.length() + 3, to);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            synchronized (this) {
                reply = route(req);
            }
        } catch (Exception e) {
            reply = text(500, "stand-in server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Matches a path against a pattern where "*" stands for one non-empty segment; returns the captured segments or null. */
    private static String[] match(String path, String pattern) {
        String[] p = path.split("/", -1), t = pattern.split("/", -1);
        if (p.length != t.length) return null;
        List<String> caught = new ArrayList<String>();
        for (int i = 0; i < t.length; i++) {
            if (t[i].equals("*") && !p[i].isEmpty()) caught.add(p[i]);
            else if (!t[i].equals(p[i])) return null;
        }
        return caught.toArray(new String[0]);
    }

    // ---------------------------------------------------------------- routing

    private Reply route(Req r) throws Exception {
        String[] m;
        Reply reply = r.path.startsWith(API) ? api(r) : r.path.startsWith("/news/") ? news(r) : null;
        if (reply != null) return reply;
        if ((m = r.on("GET", "/files/*")) != null) return file(m[0]);
        if ((m = r.on("GET", "/page/*/*")) != null) return page(m[0], m[1], r);
        if ((m = r.on("GET", "/uploads/*")) != null) {
            byte[] bytes = uploads.get(m[0]);
            return bytes == null ? text(404, "no such upload: " + m[0]) : new Reply(200, sniff(bytes), bytes);
        }
        // This 405 carries no Allow header, which HTTP requires of a 405 reply.
        if (r.wrongMethod) return text(405, "method " + r.method + " not allowed on " + r.path);
        return text(404, "no such resource: " + r.method + " " + r.path);
    }

    /** Returns null when nothing matches. */
    private Reply api(Req r) throws Exception {
        String[] m;
        // annuaire
        if (r.on("GET", API + "contact/search/search/") != null) return searchContact(r);
        // ads
        if (r.on("GET", API + "ads/provisioning/") != null) return ads(r, "sortir", "local.ad");
        if (r.on("GET", API + "movieads/provisioning/") != null) return ads(r, "cinema", "local.moviead");
        if (r.on("GET", API + "contactad/provisioning/") != null) return ads(r, "annuaire", "local.annuaireinvad");
        // cinema
        if (r.on("GET", API + "theater/near/") != null) return json(each(near(list("theaters"), r, "zipcode"), this::theaterItem));
        if ((m = r.on("GET", API + "theater/*/")) != null) return byId("theaters", m[0], this::theaterItem);
        if ((m = r.on("GET", API + "theater/*/today/")) != null) return theaterShowtimes(m[0], true);
        if ((m = r.on("GET", API + "theater/*/nextdays/")) != null) return theaterShowtimes(m[0], false);
        if ((m = r.on("GET", API + "theater/*/pictures/")) != null) return pictures("theaters", "theater", m[0]);
        if (r.on("GET", API + "movie/intheater/") != null) return moviesInTheater(r);
        if (r.on("GET", API + "movie/comingsoon/") != null) return moviesComingSoon();
        if ((m = r.on("GET", API + "movie/*/")) != null) return byId("movies", m[0], this::movieItem);
        if ((m = r.on("GET", API + "movie/*/trailers/")) != null) return trailers(m[0]);
        if ((m = r.on("GET", API + "movie/*/pictures/")) != null) return pictures("movies", "movie", m[0]);
        if ((m = r.on("GET", API + "movie/*/reviews/")) != null) return reviews("movie", m[0]);
        if (r.on("GET", API + "showtime/soon/") != null) return showtimesSoon(r);
        if ((m = r.on("GET", API + "showtime/*/")) != null) {
            for (JSONObject s : showtimes()) {
                if (s.getString("id").equals(m[0])) return one(showtimeItem(s));
            }
            return text(404, "no such showtime: " + m[0]);
        }
        if (r.on("POST", API + "moviereview/create/") != null) return createReview(r, "movie");
        if ((m = r.on("GET", API + "moviereview/*/")) != null) return byId("movie_reviews", m[0], this::movieReviewItem);
        // sortir
        if (r.on("GET", API + "near/") != null) return json(each(near(list("places"), r, "cp"), this::placeItem));
        if ((m = r.on("GET", API + "place/*/")) != null) return byId("places", m[0], this::placeItem);
        if ((m = r.on("GET", API + "place/*/events/")) != null) return placeEvents(m[0]);
        if ((m = r.on("GET", API + "place/*/pictures/")) != null) return pictures("places", "place", m[0]);
        if ((m = r.on("GET", API + "place/*/reviews/")) != null) return reviews("place", m[0]);
        if (r.on("GET", API + "search/") != null) return searchEvents(r);
        if ((m = r.on("GET", API + "event/*/")) != null) {
            JSONObject e = event(m[0]);
            return e == null ? text(404, "no such event: " + m[0]) : one(eventItem(e, 1));
        }
        if ((m = r.on("GET", API + "event/*/related/")) != null) return relatedEvents(m[0]);
        if ((m = r.on("GET", API + "event/*/pictures/")) != null) return pictures("events", "event", m[0]);
        if ((m = r.on("GET", API + "event/*/reviews/")) != null) return reviews("event", m[0]);
        if (r.on("GET", API + "definition/type/") != null) return json(each(list("event_types"), this::typeItem));
        if (r.on("POST", API + "review/create/") != null) return createReview(r, r.f("place") != null ? "place" : "event");
        if ((m = r.on("GET", API + "review/*/")) != null) return byId("reviews", m[0], this::sortirReviewItem);
        if (r.on("POST", API + "contribution/") != null) return contribution(r);
        return null;
    }

    // ---------------------------------------------------------------- data helpers

    private List<JSONObject> list(String key) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray a = data.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    private JSONObject find(String key, String id) throws JSONException {
        for (JSONObject o : list(key)) {
            if (id.equals(o.optString(key.equals("news") ? "uuid" : "id"))) return o;
        }
        return null;
    }

    private Reply byId(String key, String id, Maker maker) throws JSONException {
        JSONObject o = find(key, id);
        return o == null ? text(404, "no such " + key.replaceAll("s$", "") + ": " + id) : one(maker.make(o));
    }

    private JSONArray array(String key) throws JSONException {
        if (data.optJSONArray(key) == null) data.put(key, new JSONArray());
        return data.getJSONArray(key);
    }

    /** The record's value, JSON null when the record or the key is missing. */
    private static Object v(JSONObject o, String key) {
        Object x = o == null ? null : o.opt(key);
        return x == null ? NULL : x;
    }

    private static JSONObject copy(JSONObject into, JSONObject from, String... keys) throws JSONException {
        for (String k : keys) {
            into.put(k, v(from, k));
        }
        return into;
    }

    private static JSONObject item(String model, String pk, JSONObject fields) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("model", model);
        o.put("pk", pk);
        o.put("fields", fields);
        return o;
    }

    /** Paths stored as "/..." are served here: prefix them with this server's base URL. */
    private Object url(Object path) {
        if (!(path instanceof String)) return NULL;
        return ((String) path).startsWith("/") ? getUrl() + path : path;
    }

    private static int intParam(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static <T> List<T> page(List<T> l, Req r) {
        int offset = Math.max(0, intParam(r.q("offset"), 0)), limit = intParam(r.q("limit"), -1);
        int end = limit < 0 ? l.size() : Math.min(l.size(), offset + limit);
        return offset >= end ? new ArrayList<T>() : new ArrayList<T>(l.subList(offset, end));
    }

    private static Set<String> csv(String s) {
        Set<String> out = new HashSet<String>();
        for (String x : s.split(",")) {
            if (!x.trim().isEmpty()) out.add(x.trim());
        }
        return out;
    }

    private static boolean contains(Object hay, String needle) {
        return hay instanceof String && ((String) hay).toLowerCase(Locale.FRENCH).contains(needle.toLowerCase(Locale.FRENCH));
    }

    private JSONObject config() {
        JSONObject c = data.optJSONObject("config");
        return c == null ? new JSONObject() : c;
    }

    // ---------------------------------------------------------------- location

    private static double[] ll(Req r) {
        String[] parts = r.q("ll") == null ? new String[0] : r.q("ll").split(",");
        try {
            return parts.length == 2 ? new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double km(double[] ll, JSONObject o) {
        double la1 = Math.toRadians(ll[0]), la2 = Math.toRadians(o.optDouble("latitude"));
        double dla = la2 - la1, dlo = Math.toRadians(o.optDouble("longitude") - ll[1]);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /**
     * Items near the request's location. With zipcode (preferred when ll comes too): the items
     * of the same department (first two digits), exact zip code first, then nearest to ll if
     * given. With ll only: the items within config.near_radius_km, nearest first. With
     * neither: all items, in data order.
     */
    private List<JSONObject> near(List<JSONObject> items, Req r, String zipKey) {
        String zip = r.q("zipcode");
        double[] ll = ll(r);
        double radius = config().optDouble("near_radius_km", 60);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : items) {
            String z = o.optString(zipKey);
            if (zip != null ? z.length() >= 2 && zip.length() >= 2 && z.startsWith(zip.substring(0, 2))
                    : ll == null || km(ll, o) <= radius) out.add(o);
        }
        out.sort(Comparator.<JSONObject>comparingInt(o -> zip != null && !zip.equals(o.optString(zipKey)) ? 1 : 0)
                .thenComparingDouble(o -> ll == null ? 0 : km(ll, o)));
        return out;
    }

    /** id -> position in the list. */
    private static Map<String, Integer> rank(List<JSONObject> items) {
        Map<String, Integer> rank = new HashMap<String, Integer>();
        for (int i = 0; i < items.size(); i++) {
            rank.put(items.get(i).optString("id"), i);
        }
        return rank;
    }

    // ---------------------------------------------------------------- time

    /**
     * Local midnight, offset days from today, in ms. Every time here derives from
     * System.currentTimeMillis() (not from Calendar's own clock), so that under Robolectric, whose
     * sandbox redirects that call to its SystemClock, the server's "now" is the app's.
     */
    private static long day(int offset) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c.getTimeInMillis();
    }

    /** Minutes after midnight of "14:00", "20h30" or "20h"; 0 when unreadable. */
    private static int minutes(Object hhmm) {
        if (!(hhmm instanceof String)) return 0;
        String[] p = ((String) hhmm).split("[:h]", -1);
        return intParam(p[0], 0) * 60 + (p.length > 1 ? intParam(p[1], 0) : 0);
    }

    private static String sectionTitle(int offset) {
        if (offset == 0) return "Aujourd'hui";
        if (offset == 1) return "Demain";
        String s = new SimpleDateFormat("EEEE d MMMM", Locale.FRENCH).format(new Date(day(offset)));
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /** A review's creation time in s: creation_time if posted, else midnight days_ago days back. */
    private static long created(JSONObject o) {
        return o.has("creation_time") ? o.optLong("creation_time") : day(-o.optInt("days_ago", 0)) / 1000L;
    }

    // ---------------------------------------------------------------- annuaire

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[\\s.\\-]", "");
    }

    /** The contacts owning the number (spaces ignored), without their hidden numbers; 403 if the number is hidden, 404 if unknown. */
    private Reply searchContact(Req r) throws JSONException {
        String phone = digits(r.q.get("phone"));
        if (phone.isEmpty()) return text(400, "missing phone parameter");
        List<JSONObject> found = new ArrayList<JSONObject>();
        boolean hidden = false;
        for (JSONObject c : list("contacts")) {
            JSONArray numbers = c.optJSONArray("numbers"), shown = new JSONArray();
            boolean hit = false;
            for (int i = 0; numbers != null && i < numbers.length(); i++) {
                JSONObject n = numbers.getJSONObject(i);
                boolean mine = digits(n.optString("phone")).equals(phone);
                hit |= mine;
                hidden |= mine && n.optBoolean("hidden");
                if (!n.optBoolean("hidden")) {
                    shown.put(copy(new JSONObject(), n, "phone_type", "phone_order").put("phone", digits(n.optString("phone"))));
                }
            }
            if (hit) {
                JSONObject f = copy(new JSONObject(), c, "name", "address", "zip_code", "city", "job", "type", "prospect_list");
                found.add(item("local.contact", c.getString("id"), f.put("numbers", shown)));
            }
        }
        if (hidden) return text(403, "hidden number: " + phone);
        return found.isEmpty() ? text(404, "unknown number: " + phone) : json(found);
    }

    // ---------------------------------------------------------------- ads

    /** The mode's ads of the asked type; page_url is this server's page for the ad, sized by width and height. */
    private Reply ads(Req r, String mode, String model) throws JSONException {
        String type = r.q("type");
        if (type == null) return text(400, "missing type parameter (bandeau or intersticiel)");
        String size = "?width=" + intParam(r.q("width"), 320) + "&height=" + intParam(r.q("height"), 50);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject a : list("ads")) {
            if (mode.equals(a.optString("mode")) && type.equals(a.optString("type"))) {
                JSONObject f = copy(new JSONObject(), a, "type", "display_duration", "reuse_count", "ttl");
                f.put("page_url", getUrl() + "/page/ad/" + a.getString("id") + size);
                f.put("open_url", url(a.opt("open_url")));
                out.add(item(model, a.getString("id"), f));
            }
        }
        return json(out);
    }

    // ---------------------------------------------------------------- cinema

    private JSONObject theaterItem(JSONObject t) throws JSONException {
        JSONObject f = copy(new JSONObject(), t, "name", "latitude", "longitude", "phone", "address", "zipcode", "city", "pricing", "accessibility");
        return item("local.theater", t.getString("id"), f.put("thumbnail_url", url(t.opt("thumbnail"))));
    }

    private JSONObject movieItem(JSONObject m) throws JSONException {
        JSONObject f = copy(new JSONObject(), m, "genre", "title", "rating", "language_version", "length", "country",
                "parental_advisory", "synopsis", "casting");
        f.put("release_time", m.has("release_day") ? (Object) (day(m.getInt("release_day")) / 1000L) : NULL);
        f.put("thumbnail_url", url(m.opt("thumbnail")));
        f.put("trailer_url", url(m.opt("trailer")));
        f.put("sharing_url", getUrl() + "/page/movie/" + m.getString("id"));
        return item("local.movie", m.getString("id"), f);
    }

    /** Every showtime of the schedule, one per day and hour (id "s1-d2-2030"), ordered by start time. */
    private List<JSONObject> showtimes() throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject s : list("showtimes")) {
            JSONArray days = s.getJSONArray("days"), hours = s.getJSONArray("hours");
            for (int d = 0; d < days.length(); d++) {
                for (int h = 0; h < hours.length(); h++) {
                    JSONObject x = copy(new JSONObject(), s, "movie", "theater");
                    x.put("id", s.getString("id") + "-d" + days.getInt(d) + "-" + hours.getString(h).replace(":", ""));
                    x.put("day", days.getInt(d));
                    x.put("start", day(days.getInt(d)) + minutes(hours.getString(h)) * 60000L);
                    out.add(x);
                }
            }
        }
        out.sort(Comparator.<JSONObject>comparingLong(x -> x.optLong("start")).thenComparing(x -> x.optString("id")));
        return out;
    }

    private JSONObject showtimeItem(JSONObject s) throws JSONException {
        JSONObject m = find("movies", s.getString("movie")), t = find("theaters", s.getString("theater"));
        JSONObject f = copy(new JSONObject(), s, "movie", "theater");
        f.put("movie_title", v(m, "title"));
        f.put("movie_genre", v(m, "genre"));
        f.put("movie_language_version", v(m, "language_version"));
        f.put("movie_rating", v(m, "rating"));
        f.put("movie_thumbnail_url", url(v(m, "thumbnail")));
        f.put("movie_trailer_url", url(v(m, "trailer")));
        f.put("length", v(m, "length"));
        f.put("theater_name", v(t, "name"));
        f.put("theater_city", v(t, "city"));
        f.put("theater_latitude", v(t, "latitude"));
        f.put("theater_longitude", v(t, "longitude"));
        f.put("section_title", sectionTitle(s.getInt("day")));
        f.put("section_date", day(s.getInt("day")) / 1000L);
        f.put("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(s.getLong("start"))));
        return item("local.showtime", s.getString("id"), f);
    }

    /** today: every showtime of the current day; nextdays: every showtime from today on; both by start time. */
    private Reply theaterShowtimes(String theater, boolean todayOnly) throws JSONException {
        if (find("theaters", theater) == null) return text(404, "no such theater: " + theater);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject s : showtimes()) {
            int d = s.getInt("day");
            if (theater.equals(s.getString("theater")) && (todayOnly ? d == 0 : d >= 0)) out.add(s);
        }
        return json(each(out, this::showtimeItem));
    }

    /**
     * Showtimes starting from now on, of the movie if given, in the theaters if given ("" = none)
     * or else in the theaters near the location, matching query (movie title or theater name);
     * by start time then distance; cut by offset and limit. Sections are the days.
     */
    private Reply showtimesSoon(Req r) throws JSONException {
        String movie = r.q("movie"), query = r.q("query");
        Map<String, Integer> rank = rank(near(list("theaters"), r, "zipcode"));
        Set<String> theaters = r.q.get("theaters") == null ? null : csv(r.q.get("theaters"));
        long now = System.currentTimeMillis();
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject s : showtimes()) {
            String t = s.getString("theater");
            if (s.getLong("start") < now || (movie != null && !movie.equals(s.getString("movie")))) continue;
            if (theaters != null ? !theaters.contains(t) : !rank.containsKey(t)) continue;
            if (query == null || contains(v(find("movies", s.getString("movie")), "title"), query)
                    || contains(v(find("theaters", t), "name"), query)) out.add(s);
        }
        out.sort(Comparator.<JSONObject>comparingLong(x -> x.optLong("start"))
                .thenComparingInt(x -> rank.getOrDefault(x.optString("theater"), 0)));
        return json(each(page(out, r), this::showtimeItem));
    }

    /** Released movies with showtimes from today on in the given theater, or else in the theaters near the location; nearest first. */
    private Reply moviesInTheater(Req r) throws JSONException {
        String theater = r.q("theater");
        if (theater != null && find("theaters", theater) == null) return text(404, "no such theater: " + theater);
        Map<String, Integer> rank = rank(theater != null ? Collections.singletonList(find("theaters", theater))
                : near(list("theaters"), r, "zipcode"));
        Map<String, Integer> best = new HashMap<String, Integer>();
        for (JSONObject s : showtimes()) {
            Integer tr = rank.get(s.getString("theater"));
            if (tr != null && s.getInt("day") >= 0) best.merge(s.getString("movie"), tr, Math::min);
        }
        List<JSONObject> movies = new ArrayList<JSONObject>();
        for (JSONObject m : list("movies")) {
            if (best.containsKey(m.getString("id")) && m.optInt("release_day", 0) <= 0) movies.add(m);
        }
        movies.sort(Comparator.comparingInt(m -> best.get(m.optString("id"))));
        return json(each(movies, this::movieItem));
    }

    /** Movies released after today, soonest first (not tied to a location). */
    private Reply moviesComingSoon() throws JSONException {
        List<JSONObject> movies = new ArrayList<JSONObject>();
        for (JSONObject m : list("movies")) {
            if (m.optInt("release_day", 0) > 0) movies.add(m);
        }
        movies.sort(Comparator.comparingInt(m -> m.optInt("release_day")));
        return json(each(movies, this::movieItem));
    }

    private Reply trailers(String movie) throws JSONException {
        if (find("movies", movie) == null) return text(404, "no such movie: " + movie);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject t : list("trailers")) {
            if (movie.equals(t.optString("movie"))) {
                JSONObject f = copy(new JSONObject(), t, "title", "movie");
                f.put("url", url(t.opt("url")));
                f.put("thumbnail_url", url(t.opt("thumbnail")));
                out.add(item("local.trailer", t.getString("id"), f));
            }
        }
        return json(out);
    }

    /** Pictures of a movie, theater, place or event (an event occurrence also gets those of its recurring event). */
    private Reply pictures(String ownersKey, String kind, String id) throws JSONException {
        Set<String> ids = new HashSet<String>(Collections.singletonList(id));
        JSONObject owner = kind.equals("event") ? event(id) : find(ownersKey, id);
        if (owner == null) return text(404, "no such " + kind + ": " + id);
        if (kind.equals("event")) ids.add(owner.getString("base"));
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject p : list(kind + "_pictures")) {
            if (ids.contains(p.optString(kind))) {
                JSONObject f = copy(new JSONObject(), p, "title").put(kind, id);
                f.put("url", url(p.opt("url")));
                f.put("thumbnail_url", url(p.opt("thumbnail")));
                out.add(item("local." + kind + "picture", p.getString("id"), f));
            }
        }
        return json(out);
    }

    // ---------------------------------------------------------------- reviews

    private JSONObject movieReviewItem(JSONObject rv) throws JSONException {
        JSONObject f = copy(new JSONObject(), rv, "rating", "review", "username", "movie");
        return item("local.moviereview", rv.getString("id"), f.put("creation_time", created(rv)));
    }

    private JSONObject sortirReviewItem(JSONObject rv) throws JSONException {
        JSONObject f = copy(new JSONObject(), rv, "rating", "review", "username", "event", "place");
        return item("local.review", rv.getString("id"), f.put("creation_time", created(rv)));
    }

    /** Reviews of a movie, place or event (an event occurrence also gets those of its recurring event), newest first. */
    private Reply reviews(String kind, String id) throws JSONException {
        Set<String> ids = new HashSet<String>(Collections.singletonList(id));
        JSONObject owner = kind.equals("event") ? event(id) : find(kind + "s", id);
        if (owner == null) return text(404, "no such " + kind + ": " + id);
        if (kind.equals("event")) ids.add(owner.getString("base"));
        List<JSONObject> rvs = new ArrayList<JSONObject>();
        for (JSONObject rv : list(kind.equals("movie") ? "movie_reviews" : "reviews")) {
            if (ids.contains(rv.optString(kind))) rvs.add(rv);
        }
        rvs.sort(Comparator.comparingLong(StandInServer::created).reversed());
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject rv : rvs) {
            out.add(kind.equals("movie") ? movieReviewItem(rv) : sortirReviewItem(rv));
            out.get(out.size() - 1).getJSONObject("fields").put(kind, id);
        }
        return json(out);
    }

    /**
     * moviereview/create/ (kind movie) and review/create/ (kind event or place): stores the
     * review for its object, and an attached picture as one more picture of that object.
     * Answers the stored review as the lists give it.
     */
    private Reply createReview(Req r, String kind) throws JSONException {
        String id = r.f(kind);
        if (id == null) return text(400, kind.equals("movie") ? "missing movie" : "missing event or place");
        if ((kind.equals("event") ? event(id) : find(kind + "s", id)) == null) return text(404, "no such " + kind + ": " + id);
        if (r.f("username") == null) return text(400, "missing username");
        JSONObject rv = new JSONObject();
        rv.put("id", (kind.equals("movie") ? "mr-" : "r-") + (++counter));
        if (kind.equals("movie")) {
            rv.put("movie", id);
        } else {
            rv.put("event", kind.equals("event") ? id : NULL).put("place", kind.equals("place") ? id : NULL);
        }
        rv.put("username", r.f("username"));
        rv.put("email", r.f("email") == null ? NULL : r.f("email"));
        rv.put("review", r.f("review") == null ? NULL : r.f("review"));
        try {
            rv.put("rating", r.f("rating") == null ? NULL : (Object) (int) Float.parseFloat(r.f("rating")));
            rv.put("creation_time", r.f("creation_time") == null ? nowSeconds() : Long.parseLong(r.f("creation_time").trim()));
        } catch (NumberFormatException e) {
            return text(400, "bad rating or creation_time: " + e.getMessage());
        }
        byte[] picture = r.files.get("picture");
        if (picture != null && picture.length > 0) {
            String path = upload(picture, rv.getString("id"));
            JSONObject p = new JSONObject().put("id", "pic-" + rv.getString("id")).put(kind, id);
            p.put("title", "Photo de " + r.f("username")).put("url", path).put("thumbnail", path);
            array(kind + "_pictures").put(p);
            rv.put("picture", path);
        }
        array(kind.equals("movie") ? "movie_reviews" : "reviews").put(rv);
        return one(kind.equals("movie") ? movieReviewItem(rv) : sortirReviewItem(rv));
    }

    /** Keeps an uploaded file in memory, served at the returned path "/uploads/uN". */
    private String upload(byte[] bytes, String owner) throws JSONException {
        String id = "u" + (++counter);
        uploads.put(id, bytes);
        state.getJSONArray("uploads").put(new JSONObject().put("id", id).put("for", owner).put("size", bytes.length)
                .put("url", "/uploads/" + id));
        return "/uploads/" + id;
    }

    /** Stores the proposed event (every form field, the picture as an upload) in state.contributions; answers it with its id. */
    private Reply contribution(Req r) throws JSONException {
        if (r.f("name") == null) return text(400, "missing name");
        String id = "contrib-" + (++counter);
        JSONObject c = new JSONObject(r.form);
        byte[] picture = r.files.get("picture");
        c.put("picture", picture != null && picture.length > 0 ? upload(picture, id) : NULL);
        c.put("received_time", nowSeconds());
        state.getJSONArray("contributions").put(new JSONObject(c.toString()).put("id", id));
        return one(item("local.contribution", id, c));
    }

    // ---------------------------------------------------------------- sortir

    /** Every event occurrence: one per "days" entry of a recurring event (id "e4-d3"), else the event itself; by day then hour. */
    private List<JSONObject> events() throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject e : list("events")) {
            JSONArray days = e.optJSONArray("days");
            for (int i = 0; i < (days == null ? 1 : days.length()); i++) {
                JSONObject x = new JSONObject(e.toString()).put("base", e.getString("id"));
                if (days != null) {
                    x.put("id", e.getString("id") + "-d" + days.getInt(i)).put("start_day", days.getInt(i)).put("end_day", days.getInt(i));
                }
                out.add(x);
            }
        }
        out.sort(Comparator.<JSONObject>comparingInt(StandInServer::sectionDay)
                .thenComparingInt(x -> minutes(x.opt("start_time"))).thenComparing(x -> x.optString("id")));
        return out;
    }

    /** An event's section: the day it starts, or today when it started before. */
    private static int sectionDay(JSONObject e) {
        return Math.max(0, e.optInt("start_day"));
    }

    /** Occurrences not over (end_day today or later). */
    private List<JSONObject> upcomingEvents() throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject e : events()) {
            if (e.optInt("end_day") >= 0) out.add(e);
        }
        return out;
    }

    private JSONObject event(String id) throws JSONException {
        for (JSONObject e : events()) {
            if (e.getString("id").equals(id)) return e;
        }
        return null;
    }

    private JSONObject eventItem(JSONObject e, int rank) throws JSONException {
        String id = e.getString("id");
        JSONObject place = find("places", e.optString("place"));
        // Dates are days (midnight); the app reads the hours from start_time and end_time.
        int endDay = e.optInt("end_day");
        if (endDay == e.optInt("start_day") && minutes(e.opt("end_time")) < minutes(e.opt("start_time"))) {
            endDay++; // an end hour before the start hour is the next day
        }
        JSONObject f = copy(new JSONObject(), e, "title", "type", "place", "start_time", "end_time", "date_label", "phone",
                "email", "description", "rating", "suggested_by", "price_min", "price_max");
        f.put("city", v(place, "city"));
        f.put("place_name", v(place, "name"));
        f.put("latitude", v(place, "latitude"));
        f.put("longitude", v(place, "longitude"));
        f.put("start_date", day(e.optInt("start_day")) / 1000L);
        f.put("end_date", day(endDay) / 1000L);
        f.put("section_title", sectionTitle(sectionDay(e)));
        f.put("section_date", day(sectionDay(e)) / 1000L);
        f.put("rank", rank);
        f.put("website", url(e.opt("website")));
        f.put("picture_url", url(e.opt("picture")));
        f.put("picture_thumnail_url", url(e.opt("thumbnail"))); // sic: the key the mapper reads
        f.put("sharing_url", getUrl() + "/page/event/" + id);
        f.put("booking_url", e.optBoolean("booking") ? getUrl() + "/page/booking/" + id : NULL);
        return item("local.event", id, f);
    }

    /** Events in their order, rank = position within their day's section. */
    private List<JSONObject> eventItems(List<JSONObject> evs) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        int rank = 0, lastDay = -1;
        for (JSONObject e : evs) {
            rank = sectionDay(e) == lastDay ? rank + 1 : 1;
            lastDay = sectionDay(e);
            out.add(eventItem(e, rank));
        }
        return out;
    }

    private JSONObject placeItem(JSONObject p) throws JSONException {
        JSONObject f = copy(new JSONObject(), p, "name", "latitude", "longitude", "phone", "email", "adresse", "cp", "city",
                "rating", "description");
        f.put("picture_url", url(p.opt("picture")));
        f.put("picture_thumbnail_url", url(p.opt("thumbnail")));
        f.put("sharing_url", getUrl() + "/page/place/" + p.getString("id"));
        int count = 0;
        for (JSONObject e : upcomingEvents()) {
            if (p.getString("id").equals(e.optString("place"))) count++;
        }
        return item("local.place", p.getString("id"), f.put("nbr_events", count));
    }

    private Reply placeEvents(String place) throws JSONException {
        if (find("places", place) == null) return text(404, "no such place: " + place);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject e : upcomingEvents()) {
            if (place.equals(e.optString("place"))) out.add(e);
        }
        return json(eventItems(out));
    }

    /** Up to 10 coming occurrences of other events at the same place or of the same type. */
    private Reply relatedEvents(String id) throws JSONException {
        JSONObject ev = event(id);
        if (ev == null) return text(404, "no such event: " + id);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject e : upcomingEvents()) {
            if (out.size() < 10 && !e.getString("base").equals(ev.getString("base"))
                    && (e.optString("place").equals(ev.optString("place")) || e.optString("type").equals(ev.optString("type")))) out.add(e);
        }
        return json(eventItems(out));
    }

    /**
     * Coming occurrences at the places near the location, of the given types, matching query
     * (title, description or place name); by day, hour, then distance; ranks are counted over
     * the whole result, then offset and limit cut it.
     */
    private Reply searchEvents(Req r) throws JSONException {
        Map<String, Integer> rank = rank(near(list("places"), r, "cp"));
        String query = r.q("query");
        Set<String> types = r.q("types") == null ? null : csv(r.q("types"));
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject e : upcomingEvents()) {
            if (!rank.containsKey(e.optString("place")) || (types != null && !types.contains(e.optString("type")))) continue;
            if (query == null || contains(e.opt("title"), query) || contains(e.opt("description"), query)
                    || contains(v(find("places", e.optString("place")), "name"), query)) out.add(e);
        }
        out.sort(Comparator.<JSONObject>comparingInt(StandInServer::sectionDay).thenComparingInt(x -> minutes(x.opt("start_time")))
                .thenComparingInt(x -> rank.get(x.optString("place"))).thenComparing(x -> x.optString("id")));
        return json(page(eventItems(out), r));
    }

    private JSONObject typeItem(JSONObject t) throws JSONException {
        return item("local.type", t.getString("id"), copy(new JSONObject(), t, "id", "name"));
    }

    // ---------------------------------------------------------------- news

    private Reply news(Req r) throws JSONException {
        String[] m;
        if ((m = r.on("GET", "/news/bundle/*/*/rss")) != null) return feed(m[0], m[1]);
        if ((m = r.on("POST", "/news/entry/*/read/")) != null) return read(m[0], "read");
        if ((m = r.on("POST", "/news/entry/*/first-read/")) != null) return read(m[0], "first_read");
        if ((m = r.on("POST", "/news/android/register/apns/*/")) != null) return register(r, m[0], "apns");
        if ((m = r.on("POST", "/news/register/gcm/*/")) != null) return register(r, m[0], "gcm");
        return null;
    }

    private static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The format NewsEntryMapperWorker parses: offset without a colon, e.g. 2013-05-14T10:00:00+0200. */
    private static String atomDate(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(ms));
    }

    /** Entries in that language; an entry without "lang" is in every language. */
    private static List<JSONObject> inLang(List<JSONObject> entries, String lang) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject e : entries) {
            if (lang.equals(e.optString("lang", lang))) out.add(e);
        }
        return out;
    }

    /** Atom feed of the bundle's entries in the asked language (else in config.news_default_lang), newest first; 404 for an unknown bundle. */
    private Reply feed(String bundle, String lang) throws JSONException {
        JSONObject info = null;
        for (JSONObject f : list("news_feeds")) {
            if (bundle.equals(f.optString("bundle"))) info = f;
        }
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject e : list("news")) {
            if (bundle.equals(e.optString("bundle"))) mine.add(e);
        }
        if (info == null && mine.isEmpty()) return text(404, "unknown bundle: " + bundle);
        List<JSONObject> entries = inLang(mine, lang);
        if (entries.isEmpty()) entries = inLang(mine, config().optString("news_default_lang", "fr"));
        entries.sort(Comparator.comparingLong(e -> e.optLong("hours_ago")));
        long now = System.currentTimeMillis();
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\">");
        x.append("<title>").append(esc(info == null ? bundle : info.optString("title", bundle))).append("</title>");
        if (info != null && info.has("subtitle")) x.append("<subtitle>").append(esc(info.optString("subtitle"))).append("</subtitle>");
        x.append("<id>").append(esc(bundle)).append("</id><updated>")
                .append(atomDate(now - (entries.isEmpty() ? 0 : entries.get(0).optLong("hours_ago") * 3600000L))).append("</updated>");
        if (info != null && info.has("rights")) x.append("<rights>").append(esc(info.optString("rights"))).append("</rights>");
        if (info != null && info.has("author")) x.append("<author><name>").append(esc(info.optString("author"))).append("</name></author>");
        x.append("<link rel=\"self\" href=\"").append(esc(getUrl() + "/news/bundle/" + bundle + "/" + lang + "/rss")).append("\"/>\n");
        for (JSONObject e : entries) {
            x.append("<entry><title>").append(esc(e.optString("title"))).append("</title><id>").append(esc(e.getString("uuid")))
                    .append("</id><updated>").append(atomDate(now - e.optLong("hours_ago") * 3600000L)).append("</updated>")
                    .append("<summary type=\"html\">").append(esc(e.optString("summary"))).append("</summary>");
            if (url(e.opt("link")) != NULL) x.append("<link rel=\"alternate\" href=\"").append(esc(url(e.opt("link")))).append("\"/>");
            if (url(e.opt("icon")) != NULL) x.append("<link rel=\"enclosure\" type=\"image/png\" href=\"").append(esc(url(e.opt("icon")))).append("\"/>");
            x.append("</entry>\n");
        }
        return new Reply(200, "application/atom+xml; charset=utf-8", x.append("</feed>\n").toString());
    }

    /** Counts a read (or first read) of a known entry in state.reads. */
    private Reply read(String uuid, String counterKey) throws JSONException {
        if (find("news", uuid) == null) return text(404, "no such entry: " + uuid);
        JSONObject reads = state.getJSONObject("reads");
        if (!reads.has(uuid)) reads.put(uuid, new JSONObject().put("read", 0).put("first_read", 0));
        JSONObject c = reads.getJSONObject(uuid);
        c.put(counterKey, c.getInt(counterKey) + 1);
        return text(200, "OK " + counterKey + " " + c.getInt(counterKey));
    }

    /** Records the token's bundle, service and enabled flag ("True"/"False") in state.registrations. */
    private Reply register(Req r, String bundle, String service) throws JSONException {
        String token = r.f("token");
        if (token == null) return text(400, "missing token");
        boolean enabled = "true".equalsIgnoreCase(r.f("enabled"));
        state.getJSONObject("registrations").put(token, new JSONObject().put("bundle", bundle).put("service", service)
                .put("enabled", enabled).put("time", nowSeconds()));
        return text(200, "OK registered, enabled=" + enabled);
    }

    // ---------------------------------------------------------------- files and pages

    private static final byte[] MP4 = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
        'i', 's', 'o', 'm', 'm', 'p', '4', '1', 0, 0, 0, 8, 'f', 'r', 'e', 'e'};

    /** /files/NAME.png: a solid-colour PNG (100x70 when the name says "thumb", else 320x240); NAME.mp4: a few bytes of video/mp4. */
    private Reply file(String name) throws IOException {
        if (name.endsWith(".mp4")) return new Reply(200, "video/mp4", MP4);
        if (!name.endsWith(".png")) return text(404, "no such file: " + name);
        if (!pngs.containsKey(name)) {
            int w = name.contains("thumb") ? 100 : 320, h = name.contains("thumb") ? 70 : 240;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            pngs.put(name, out.toByteArray());
        }
        return new Reply(200, "image/png", pngs.get(name));
    }

    private static String sniff(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        return "application/octet-stream";
    }

    /** /page/{ad|event|booking|place|movie|news}/{id}: a tiny HTML page naming the object (ad pages sized by width and height). */
    private Reply page(String kind, String id, Req r) throws JSONException {
        JSONObject o = kind.equals("event") || kind.equals("booking") ? event(id) : kind.equals("news") ? find("news", id)
                : kind.equals("ad") || kind.equals("place") || kind.equals("movie") ? find(kind + "s", id) : null;
        String title = o == null ? null : o.optString("name", o.optString("title", null));
        if (title == null) return text(404, "no such page: " + kind + "/" + id);
        String style = kind.equals("ad") ? "width:" + intParam(r.q("width"), 320) + "px;height:" + intParam(r.q("height"), 50) + "px;" : "";
        return new Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body style=\"margin:0\"><div style=\"" + style + "background:#fc6;font-family:sans-serif\">"
                + (kind.equals("booking") ? "Réservation : " : "") + esc(title) + "</div></body></html>");
    }
}
