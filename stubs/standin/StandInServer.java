/*
 * Stand-in for the app's servers, for tests and the start class: one small HTTP server on
 * 127.0.0.1:80 and 127.0.0.1:8080 that answers the app's routes from stubs/data.json and from what
 * it was sent. The app's host names reach it through stubs/hosts (-Djdk.net.hosts.file).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's servers (speed, traffic, location, Wi-Fi, promotion and RPC services).
 * Robolectric may load this class in several sandboxes of one JVM: the public methods then run in
 * the copy held by the JVM's own class loader, so there is one server and one state.
 * A test makes it report another app version with the system property {@code standin.version}.
 */
public final class StandInServer {

    private static final Class<?> HOME = home();
    private static final Object STATE = new Object();

    private static HttpServer[] servers;
    private static JSONObject data;
    private static int serial = 1000;
    /** Registered uid -> the parameters it was registered with. */
    private static final Map<String, Map<String, String>> uids = new HashMap<>();
    /** Cell -> {sum of latitudes, sum of longitudes, count} of the positions posted for it. */
    private static final Map<String, double[]> cells = new HashMap<>();
    /** Traffic reports: {1 for police else 0, latitude, longitude, expiry in ms}. */
    private static final List<double[]> reports = new ArrayList<>();
    private static final Map<String, List<String>> wifi = new HashMap<>();
    /** User name -> {password, first name, last name, phone}. */
    private static final Map<String, String[]> users = new HashMap<>();

    private StandInServer() {
    }

    /** Starts the server unless it runs already (here or, holding the port, in another JVM). */
    public static synchronized void start() {
        if (HOME != StandInServer.class) {
            atHome("start");
            return;
        }
        if (servers != null) {
            return;
        }
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
            HttpServer web;
            try {
                web = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (BindException e) {
                return; // the address is in use: a stand-in already runs
            }
            HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
            for (String api : new String[] {"/SpeedAPI/", "/TrafficAPI/", "/LocAPI/", "/WifiAPI/"}) {
                web.createContext(api, StandInServer::handle);
            }
            service.createContext("/PriririaService/", StandInServer::handle);
            web.start();
            service.start();
            servers = new HttpServer[] {web, service};
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the server: the app then gets no answer until start() runs again. */
    public static synchronized void stop() {
        if (HOME != StandInServer.class) {
            atHome("stop");
            return;
        }
        if (servers != null) {
            for (HttpServer s : servers) {
                s.stop(0);
            }
            servers = null;
        }
    }

    /** The Wi-Fi scan entries posted under the id so far. */
    @SuppressWarnings("unchecked")
    public static List<String> wifiScans(String id) {
        if (HOME != StandInServer.class) {
            return (List<String>) atHome("wifiScans", id);
        }
        synchronized (STATE) {
            return new ArrayList<>(wifi.getOrDefault(id, new ArrayList<String>()));
        }
    }

    /** The copy of this class held by the JVM's own class loader. */
    private static Class<?> home() {
        try {
            return Class.forName(StandInServer.class.getName(), false, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return StandInServer.class;
        }
    }

    /** Runs the named public method (all take strings) in the home copy. */
    private static Object atHome(String method, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            return HOME.getMethod(method, types).invoke(null, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Object reply;
        try {
            synchronized (STATE) {
                reply = answer(ex);
            }
        } catch (Exception e) {
            reply = 500;
        }
        // an Integer is a status without body, bytes and text are a 200 answer
        int code = reply instanceof Integer ? (Integer) reply : 200;
        byte[] body = reply instanceof Integer ? new byte[0]
                : reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Object answer(HttpExchange ex) throws IOException, JSONException {
        URI uri = ex.getRequestURI();
        String[] p = uri.getRawPath().split("/"); // "", api, manager, route, arguments...
        Map<String, String> q = params(uri.getRawQuery());
        String route = p[1] + "/" + p[2] + (p.length > 3 ? "/" + p[3] : "");
        switch (route) {
        case "SpeedAPI/vcheck/speeddetector":
            return new JSONObject().put("version", System.getProperty("standin.version", data.getString("version")));
        case "SpeedAPI/speed/register": {
            for (String k : new String[] {"imei", "sex", "car_year", "car_cc", "mcc"}) {
                String v = String.valueOf(q.get(k));
                if (v.isEmpty() || v.equals("null")) {
                    return new JSONObject().put("err", 1);
                }
            }
            String uid = String.valueOf(++serial);
            uids.put(uid, q);
            return new JSONObject().put("uid", uid);
        }
        case "SpeedAPI/speed/login":
            return new JSONObject().put("login", uids.containsKey(p[4]));
        case "SpeedAPI/speed/radars":
        case "SpeedAPI/speed/oilstns": { // /{uid}/{lat},{lon}/{range}
            String[] at = p[5].split(",");
            double lat = Double.parseDouble(at[0]), lon = Double.parseDouble(at[1]);
            JSONArray found = new JSONArray();
            for (JSONObject o : near(p[3], lat, lon, Double.parseDouble(p[6]))) {
                found.put(p[3].equals("radars") ? new JSONObject(o.toString()).put("distance", dist(o, lat, lon)) : o);
            }
            return new JSONObject().put(p[3], found);
        }
        case "SpeedAPI/speed/msgs":
            return new JSONObject().put("err", 0).put("news", data.getJSONArray("news"));
        case "TrafficAPI/trmgr/sd_noauth_get":        // /{key}/{lat}/{lon}/{range}
        case "TrafficAPI/trmgr/sd_noauth_add":        // /{key}/{lat}/{lon}/
        case "TrafficAPI/trmgr/sd_noauth_get_police": // /{lat}/{lon}/{range}
        case "TrafficAPI/trmgr/sd_noauth_add_police": // /{lat}/{lon}/
            return traffic(p, route.endsWith("_police"));
        case "LocAPI/locmgr/improve": { // cellInfo: <cell>;<latE6>;<lonE6>;<rssi>,...
            for (String entry : form(ex).get("cellInfo").split(",")) {
                String[] f = entry.split(";");
                learn(f[0], Integer.parseInt(f[1]) / 1e6, Integer.parseInt(f[2]) / 1e6);
            }
            return new JSONObject().put("status", "OK");
        }
        case "LocAPI/locmgr/ToPosition": {
            double[] c = cells.get(form(ex).get("cellInfo"));
            if (c == null) {
                // not 404: HttpRequest.httpPost never releases a non-200 answer, and httpclient 4.5's
                // connection manager then refuses every later post of its shared client
                return new JSONObject().put("status", "NOT_FOUND");
            }
            // 255/255 RSSI bounds mark a cell location
            return new JSONObject().put("latitude", c[0] / c[2]).put("longitude", c[1] / c[2])
                    .put("HAccuracy", data.getDouble("cell_accuracy_m"))
                    .put("LRssiBound", 255).put("HRssiBound", 255).put("status", "OK");
        }
        case "WifiAPI/wifimanager/add": {
            Map<String, String> f = form(ex);
            JSONArray scans = new JSONObject(f.get("wifi")).getJSONArray("wifi");
            List<String> list = wifi.computeIfAbsent(f.get("id"), k -> new ArrayList<String>());
            for (int i = 0; i < scans.length(); i++) {
                list.add(scans.getString(i));
            }
            return new JSONObject().put("ret", "1");
        }
        case "PriririaService/CCPromotions": {
            double lat = Integer.parseInt(q.get("lat")) / 1e6, lon = Integer.parseInt(q.get("lon")) / 1e6;
            JSONArray found = new JSONArray();
            for (JSONObject o : promotions(Integer.parseInt(q.get("bank")), Integer.parseInt(q.get("category")), "", lat, lon)) {
                found.put(new JSONObject(o, new String[] {"poiName", "categoryID", "promotion", "frDate", "toDate", "bankName", "bankID"})
                        .put("address", new JSONObject(o, new String[] {"street", "city", "phone"}))
                        .put("location", new JSONObject(o, new String[] {"latitude", "longitude"}))
                        .put("distance", dist(o, lat, lon)));
            }
            return new JSONObject().put("promotionInfo", found);
        }
        case "PriririaService/rpc":
            return rpc(new DataInputStream(ex.getRequestBody()));
        default:
            return 404;
        }
    }

    /** Adds or gets jam or police reports; jam calls carry the key TrafficRequest.getKey makes. */
    private static JSONObject traffic(String[] p, boolean police) throws JSONException {
        int i = police ? 4 : 5;
        if (!police) {
            CRC32 crc = new CRC32();
            crc.update((p[5] + "crc" + p[6]).getBytes(StandardCharsets.UTF_8));
            if (!p[4].equals(String.valueOf(crc.getValue()))) {
                return new JSONObject().put("ret", "0");
            }
        }
        double lat = Double.parseDouble(p[i]), lon = Double.parseDouble(p[i + 1]);
        long now = System.currentTimeMillis();
        if (p[3].contains("_add")) {
            reports.add(new double[] {police ? 1 : 0, lat, lon, now + data.getLong("report_lifetime_secs") * 1000});
            return new JSONObject().put("ret", "1");
        }
        JSONArray found = new JSONArray();
        for (double[] r : reports) {
            if (r[0] == (police ? 1 : 0) && r[3] > now && haversine(lat, lon, r[1], r[2]) <= Double.parseDouble(p[i + 2])) {
                found.put(new JSONObject().put("lat", r[1]).put("lon", r[2]).put("exp_secs", String.valueOf((long) (r[3] - now) / 1000)));
            }
        }
        return new JSONObject().put("ret", found);
    }

    /** An RPC call: object name, action and body in; the matching response's body out, or 403. */
    private static Object rpc(DataInputStream in) throws IOException, JSONException {
        String object = in.readUTF();
        int action = in.readInt();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (object.equals("LocationRequest")) {
            location(in, out);
        } else if (object.equals("DeviceRequest") && !device(action, in, out)) {
            return 403;
        } else if (object.equals("POIRequest")) {
            poi(action, in, out);
        }
        return bytes.toByteArray();
    }

    /** Cell position (0) or cell save (1); status 0 only when a cell is known. */
    private static void location(DataInputStream in, DataOutputStream out) throws IOException, JSONException {
        out.writeInt(in.readInt());
        byte action = in.readByte();
        out.writeByte(action);
        if (action == 1) {
            for (int n = in.readInt(); n > 0; n--) {
                learn(in.readUTF(), in.readInt() / 1e6, in.readInt() / 1e6);
                in.readInt(); // type
            }
            out.writeInt(0);
            return;
        }
        List<double[]> known = new ArrayList<>();
        for (int n = action == 0 ? in.readInt() : 0; n > 0; n--) {
            double[] c = cells.get(in.readUTF());
            if (c != null) {
                known.add(new double[] {c[0] / c[2], c[1] / c[2]});
            }
        }
        if (known.isEmpty()) {
            out.writeInt(-1);
            return;
        }
        double lat = 0, lon = 0;
        for (double[] c : known) {
            lat += c[0] / known.size();
            lon += c[1] / known.size();
        }
        float accuracy = (float) data.getDouble("cell_accuracy_m");
        out.writeInt(0);
        out.writeBoolean(true); // the estimate
        writeE6(out, lat, lon);
        out.writeFloat(accuracy);
        out.writeBoolean(true); // the first known cell
        writeE6(out, known.get(0)[0], known.get(0)[1]);
        out.writeFloat(accuracy);
        out.writeByte(0); // no RSSI bounds
        out.writeUTF("cellid");
    }

    /** Device actions; false refuses the call. */
    private static boolean device(int action, DataInputStream in, DataOutputStream out) throws IOException, JSONException {
        switch (action) {
        case 1: { // REGISTER
            in.readInt();
            String name = in.readUTF();
            String[] u = users.get(name);
            boolean match = u != null && u[0].equals(in.readUTF());
            out.writeUTF(UUID.randomUUID().toString());
            out.writeUTF(UUID.randomUUID().toString());
            writeUser(out, match ? name : "", match ? u : new String[] {"", "", "", ""});
            break;
        }
        case 2: { // LINK_USER
            String name = in.readUTF();
            String[] u = users.get(name);
            if (u == null || !u[0].equals(in.readUTF())) {
                return false;
            }
            writeUser(out, name, u);
            break;
        }
        case 4: { // REGISTER_USER
            String name = in.readUTF();
            String[] u = {in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF()};
            if (users.containsKey(name)) {
                return false;
            }
            users.put(name, u);
            writeUser(out, name, u);
            break;
        }
        case 5: { // LOAD
            String asked = in.readUTF();
            JSONArray types = data.getJSONArray("audio_types");
            String served = types.getString(0);
            for (int i = 0; i < types.length(); i++) {
                if (types.getString(i).equals(asked)) {
                    served = asked;
                }
            }
            out.writeUTF(served);
            break;
        }
        }
        return true;
    }

    /** Credit-card promotions (11) and nearby shopping malls (12). */
    private static void poi(int action, DataInputStream in, DataOutputStream out) throws IOException, JSONException {
        if (action != 11 && action != 12) {
            return;
        }
        String keywords = in.readUTF();
        int category = in.readInt();
        double lat = in.readInt() / 1e6, lon = in.readInt() / 1e6;
        if (action == 11) {
            int bank = in.readInt(), offset = in.readInt();
            List<JSONObject> found = promotions(bank, category, keywords, lat, lon);
            found = found.subList(Math.min(offset, found.size()), found.size());
            out.writeInt(found.size());
            for (JSONObject o : found) {
                out.writeInt(o.getInt("categoryID"));
                writeStrings(out, o, "poiName", "subName", "street", "city", "state", "zipcode", "phone");
                writeE6(out, o.getDouble("latitude"), o.getDouble("longitude"));
                out.writeInt((int) dist(o, lat, lon));
                writeStrings(out, o, "promotion", "frDate", "toDate", "bankName");
                out.writeInt(o.getInt("bankID"));
            }
            return;
        }
        List<JSONObject> malls = near("malls", lat, lon, in.readInt());
        out.writeInt(malls.size());
        for (JSONObject m : malls) {
            out.writeInt(m.getInt("categoryID"));
            writeStrings(out, m, "name", "street", "city", "state", "zipcode", "phone");
            writeE6(out, m.getDouble("latitude"), m.getDouble("longitude"));
            out.writeInt((int) dist(m, lat, lon));
            writeStrings(out, m, "description");
            JSONArray events = m.getJSONArray("events");
            out.writeInt(events.length());
            for (int i = 0; i < events.length(); i++) {
                JSONObject e = events.getJSONObject(i);
                out.writeInt(e.getInt("eid"));
                out.writeInt(e.getInt("poiID"));
                writeStrings(out, e, "name", "title", "type", "description");
            }
            JSONArray stores = m.getJSONArray("stores");
            out.writeInt(stores.length());
            for (int i = 0; i < stores.length(); i++) {
                JSONObject s = stores.getJSONObject(i);
                out.writeInt(s.getInt("id"));
                writeStrings(out, s, "name", "brand", "phone", "locInMall");
                JSONArray styles = s.getJSONArray("styles");
                out.writeInt(styles.length());
                for (int k = 0; k < styles.length(); k++) {
                    out.writeUTF(styles.getString(k));
                }
            }
            JSONArray reviews = m.getJSONArray("reviews");
            out.writeInt(reviews.length());
            for (int i = 0; i < reviews.length(); i++) {
                JSONObject r = reviews.getJSONObject(i);
                writeStrings(out, r, "review", "author");
                out.writeInt(r.getInt("rating"));
            }
        }
    }

    /** The data's promotions of the bank (and category when not 0, name holding the keywords) within the data's radius. */
    private static List<JSONObject> promotions(int bank, int category, String keywords, double lat, double lon) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : near("promotions", lat, lon, data.getDouble("promotion_radius_m"))) {
            if (o.getInt("bankID") == bank && (category == 0 || o.getInt("categoryID") == category)
                    && o.getString("poiName").contains(keywords)) {
                found.add(o);
            }
        }
        return found;
    }

    /** The entries of the data's named list within range metres of the point. */
    private static List<JSONObject> near(String list, double lat, double lon, double range) throws JSONException {
        JSONArray all = data.getJSONArray(list);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (dist(all.getJSONObject(i), lat, lon) <= range) {
                found.add(all.getJSONObject(i));
            }
        }
        return found;
    }

    private static void learn(String cell, double lat, double lon) {
        double[] c = cells.computeIfAbsent(cell, k -> new double[3]);
        c[0] += lat;
        c[1] += lon;
        c[2]++;
    }

    private static double dist(JSONObject o, double lat, double lon) throws JSONException {
        return haversine(o.getDouble("latitude"), o.getDouble("longitude"), lat, lon);
    }

    /** Great-circle distance in metres. */
    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static void writeE6(DataOutputStream out, double lat, double lon) throws IOException {
        out.writeInt((int) Math.round(lat * 1e6));
        out.writeInt((int) Math.round(lon * 1e6));
    }

    private static void writeStrings(DataOutputStream out, JSONObject o, String... keys) throws IOException, JSONException {
        for (String k : keys) {
            out.writeUTF(o.getString(k));
        }
    }

    private static void writeUser(DataOutputStream out, String name, String[] u) throws IOException {
        out.writeUTF(name);
        out.writeUTF(u[1]);
        out.writeUTF(u[2]);
        out.writeUTF(u[3]);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }
}
