/*
 * A replacement of the school's API server, for the tests and the start (the real one can't be
 * had): HTTP on a free port of 127.0.0.1 with the routes under /api/1403t/ that the app calls,
 * the KS-Sig check as the app signs, data in memory from seed.json, the chat push WebSocket
 * beside it, and uploaded files served back. Each area adds its routes in its own *Routes class.
 */
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SchoolServer {
    static final String API = "/api/1403t/";
    /** The key the app signs with while nobody is logged in. */
    static final String APP_KEY = "YOUR_AUTH_TOKEN";

    public final Store store = new Store();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private HttpServer http;
    private PushServer ws;

    private SchoolServer() {
        addRoutes();
    }

    /** Back to the start state: the seed's data, and the route list's routes (a test may replace one). */
    public void reset() {
        store.reset();
        routes.clear();
        addRoutes();
    }

    private void addRoutes() {
        // the route list: one line per area
        CoreRoutes.add(this);
        AccountRoutes.add(this);
        KidRoutes.add(this);
        NoticeRoutes.add(this);
        AlbumRoutes.add(this);
        ParentingRoutes.add(this);
        SettingRoutes.add(this);
        MeasureRoutes.add(this);
        ChatRoutes.add(this);
        CameraRoutes.add(this);
    }

    public static SchoolServer start() {
        SchoolServer s = new SchoolServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.http.createContext("/", s::serve);
        CameraBox.attach(s.http, s.store);
        s.http.setExecutor(s.pool);
        s.http.start();
        s.ws = new PushServer(s);
        s.ws.begin();
        System.setProperty("lannerio.host", "127.0.0.1:" + s.port());
        System.setProperty("lannerio.ws", "127.0.0.1:" + s.ws.getPort());
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            ws.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void get(String path, Handler h) {
        routes.put("GET " + path, h);
    }

    public void post(String path, Handler h) {
        routes.put("POST " + path, h);
    }

    public void push(long userId, String json) {
        ws.push(userId, json);
    }

    public String fileUrl(String name, byte[] bytes) {
        files.put(name, bytes);
        return baseUrl() + "/files/" + name;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String p = ex.getRequestURI().getPath();
            // a picture asked at a size ("<url>_360.jpg", as the album wall asks) is the picture
            if (p.startsWith("/files/") && !files.containsKey(p.substring(7))) {
                p = p.replaceFirst("_\\d+\\.jpg$", "");
            }
            if (p.startsWith("/files/") && files.containsKey(p.substring(7))) {
                String type = URLConnection.guessContentTypeFromName(p);
                send(ex, 200, type == null ? "application/octet-stream" : type, files.get(p.substring(7)));
                return;
            }
            Handler h = p.startsWith(API) ? routes.get(ex.getRequestMethod() + " " + p.substring(API.length())) : null;
            if (h == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request r = new Request();
            r.path = p.substring(API.length());
            r.method = ex.getRequestMethod();
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            if ("POST".equals(r.method)) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), r);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), r.params);
                }
            }
            String cls = ex.getRequestHeaders().getFirst("KS-Class");
            r.classId = cls == null ? 0 : Integer.parseInt(cls.trim());
            JsonObject reply = new JsonObject();
            if (!verify(ex.getRequestHeaders().getFirst("KS-Sig"), "/api/1403t/" + r.path + signedQuery(r.params), r)) {
                reply.addProperty("code", "e1000");
            } else {
                try {
                    Object data = h.handle(r);
                    reply.addProperty("code", "e0000");
                    if (data != null) {
                        reply.add("data", gson.toJsonTree(data));
                    }
                } catch (ApiError e) {
                    reply.addProperty("code", e.code);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** "?k=v&..." over the keys in sorted order and the values encoded as the app encodes, or "". */
    static String signedQuery(Map<String, String> params) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            b.append(b.length() == 0 ? "?" : "&").append(e.getKey()).append('=').append(encode(e.getValue()));
        }
        return b.toString();
    }

    /** The app's value encoding: letters, digits and ".~-" stay, every other UTF-8 byte is %XX. */
    static String encode(String s) {
        StringBuilder b = new StringBuilder();
        for (byte c : s.getBytes(StandardCharsets.UTF_8)) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || ".~-".indexOf(c) >= 0) {
                b.append((char) c);
            } else {
                b.append('%').append(String.format("%02X", c & 0xff));
            }
        }
        return b.toString();
    }

    static String hmacSha1(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks a KS-Sig header "d=..,c=..,[t=<user id>,]sig=<encoded hmac>" against the signed
     * string: keyed by the token of user t, or by the app's key when t is absent. Sets r.user.
     */
    boolean verify(String header, String signed, Request r) {
        if (header == null) {
            return false;
        }
        Map<String, String> parts = new TreeMap<>();
        for (String part : header.split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                parts.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        String key = APP_KEY;
        JsonObject user = null;
        if (parts.containsKey("t")) {
            user = store.find("users", "id", parts.get("t"));
            if (user == null || !user.has("token")) {
                return false;
            }
            key = user.get("token").getAsString();
        }
        String sig = parts.get("sig");
        if (sig == null || !URLDecoder.decode(sig, StandardCharsets.UTF_8).equals(hmacSha1(signed, key))) {
            return false;
        }
        r.user = user;
        return true;
    }
}
