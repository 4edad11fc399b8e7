// Stand-in server for the app's backend, which can't be had here: HTTP plumbing (JDK HttpServer),
// routing on the path only, cookie sessions, media (uploads and generated seed PNGs), web pages
// (payment, legal, one-time login, password reset), the Realtime Database stand-in and the
// stub-only endpoints that only tests call.
package com.fenvora.stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.fenvora.stubserver.Store.obj;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String COOKIE = "sessionid";

    final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();

    interface Handler { Res handle(Req r) throws Exception; }

    record Route(String method, Pattern pattern, Handler handler) {}

    /** A response: status, body bytes, content type and extra headers. */
    static final class Res {
        final int status; final byte[] body; final String type;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, byte[] body, String type) { this.status = status; this.body = body; this.type = type; }

        Res header(String k, String v) { headers.put(k, v); return this; }
    }

    /** Thrown by handlers to answer at once (e.g. 450 without a session). */
    static final class Halt extends RuntimeException {
        final Res res;

        Halt(Res res) { super(null, null, false, false); this.res = res; }
    }

    static Res json(int status, Object v) { return new Res(status, GSON.toJson(Store.json(v)).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8"); }

    /** A JSON string literal, e.g. "Wrong password" (the app strips the quotes). */
    static Res quoted(int status, String s) { return json(status, new JsonPrimitive(s)); }

    static Res text(int status, String s) { return new Res(status, s.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8"); }

    /** One-element JSON array of string: the error shape the app's list callbacks read. */
    static Res err(int status, String s) { return json(status, List.of(s)); }

    static Res html(int status, String title, String body) {
        String page = "<!doctype html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Res(status, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static boolean blank(String s) { return s == null || s.isBlank(); }

    /** One request: method, decoded path parameters, body, and helpers for sessions and JSON. */
    final class Req {
        final HttpExchange ex; final String method; final String[] p; final byte[] body; final String base; final Store store = StubServer.this.store;

        Req(HttpExchange ex, String[] p, byte[] body) {
            this.ex = ex; this.method = ex.getRequestMethod(); this.p = p; this.body = body;
            String host = ex.getRequestHeaders().getFirst("Host");
            // The app's *.example hosts are rewritten to this server; absolute URLs we hand out must point here.
            this.base = host == null || host.split(":")[0].endsWith(".example") ? url() : "http://" + host;
        }

        String header(String n) { return ex.getRequestHeaders().getFirst(n); }

        String lang() {
            String al = header("Accept-Language");
            return al == null || al.length() < 2 ? "en" : al.substring(0, 2).toLowerCase(Locale.ROOT);
        }

        String cookie(String name) {
            for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
                for (String c : h.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    // Ion's cookie jar sends Max-Age cookies in the RFC 2965 form, value quoted.
                    if (kv.length == 2 && kv[0].equals(name)) return kv[1].replace("\"", "");
                }
            return null;
        }

        JsonElement json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (!e.isJsonNull()) return e;
            } catch (JsonParseException ignored) { }
            throw new Halt(err(400, "Invalid JSON body."));
        }

        JsonObject obj() {
            JsonElement e = json();
            if (!e.isJsonObject()) throw new Halt(err(400, "A JSON object is expected."));
            return e.getAsJsonObject();
        }

        /** The user of the session cookie, blocked or not; null without a valid session. */
        Store.User user() {
            String t = cookie(COOKIE);
            String uuid = t == null ? null : store.sessions.get(t);
            return uuid == null ? null : store.users.get(uuid);
        }

        /** The session user; answers 450 without a valid session or for a blocked user. */
        Store.User need() {
            Store.User u = user();
            if (u == null) throw new Halt(err(450, "Authentication credentials were not provided."));
            if (u.blocked) throw new Halt(err(450, "Your account has been blocked."));
            return u;
        }

        /** Starts a session for u and sets the session cookie (Path=/, valid for every rewritten host). */
        Res login(Store.User u, Res res) {
            String old = cookie(COOKIE);
            if (old != null) store.sessions.remove(old);
            String t = Store.token();
            store.sessions.put(t, u.uuid);
            return res.header("Set-Cookie", COOKIE + "=" + t + "; Path=/; HttpOnly; Max-Age=1209600");
        }

        Res logout(Res res) {
            String t = cookie(COOKIE);
            if (t != null) store.sessions.remove(t);
            return res.header("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
        }
    }

    // ------------------------------------------------------------------ life cycle

    private StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        store = Store.fromSeed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, task -> {   // daemon threads: a test that forgets stop() still ends
            Thread t = new Thread(task, "stand-in-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        Api.routes(this);
        pages();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    /** Base URL, e.g. http://127.0.0.1:8080 (no trailing slash). */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The in-memory data (fields are public); synchronize on it while reading. */
    public Store store() { return store; }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in backend listening on " + s.url());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ routing

    /** Registers a route. In the template "{}" matches one path segment; a template starting with ^ is a raw regex. */
    void route(String method, String template, Handler h) {
        String rx = template.startsWith("^") ? template
                : Arrays.stream(template.split("\\{}", -1)).map(Pattern::quote).reduce((a, b) -> a + "([^/]+)" + b).orElse("");
        routes.add(new Route(method, Pattern.compile(rx), h));
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String path = ex.getRequestURI().getRawPath();
            res = null;
            boolean pathKnown = false;
            for (Route rt : routes) {
                Matcher m = rt.pattern.matcher(path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!rt.method.equals(ex.getRequestMethod())) continue;
                String[] p = new String[m.groupCount()];
                for (int i = 0; i < p.length; i++) p[i] = URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8);
                try {
                    synchronized (store) { res = rt.handler.handle(new Req(ex, p, body)); }
                } catch (Halt h) {
                    res = h.res;
                }
                break;
            }
            if (res == null) res = err(pathKnown ? 405 : 404, pathKnown ? "Method not allowed." : "Not found.");
        } catch (Exception e) {
            e.printStackTrace();
            res = err(500, "Internal error: " + e);
        }
        res.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().set("Content-Type", res.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(res.status, head || res.body.length == 0 ? -1 : res.body.length);
        if (!head && res.body.length > 0) ex.getResponseBody().write(res.body);
        ex.close();
    }

    // ------------------------------------------------------------------ media

    /** Reads the file part named {@code field} of a multipart/form-data body and stores it; null when there is none. */
    static String saveUpload(Req r, String field) {
        String ct = r.header("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct == null ? "" : ct);
        if (ct == null || !ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !bm.find()) return null;
        byte[] b = r.body, delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"" + Pattern.quote(field) + "\"", Pattern.CASE_INSENSITIVE);
        for (int pos = indexOf(b, delim, 0); pos >= 0; ) {
            int start = pos + delim.length, headEnd = indexOf(b, crlf2, start);
            if (headEnd < 0) return null;
            int next = indexOf(b, delim, headEnd + 4);
            if (next < 0) return null;
            String head = new String(b, start, headEnd - start, StandardCharsets.ISO_8859_1);
            if (name.matcher(head).find()) {
                byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
                if (data.length == 0) return null;
                Store.Image img = new Store.Image();
                img.data = data;
                img.type = sniff(data);
                String path = "/media/u/" + Store.token() + (img.type.equals("image/png") ? ".png" : ".jpg");
                r.store.images.put(path, img);
                return path;
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String sniff(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (d.length > 11 && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') return "image/webp";
        return "image/jpeg";   // UCrop output; also the default for unknown bytes
    }

    /** A solid-colour PNG whose colour comes from the name (no real artwork). */
    static byte[] solidPng(String name) throws IOException {
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ pages, RTDB, one-time login, stub-only

    private void pages() {
        route("GET", "/", r -> text(200, "Stand-in server for the app's backend. API under /api/."));
        route("GET", "/media/seed/{}", r -> {
            String path = "/media/seed/" + r.p[0];
            Store.Image img = store.images.get(path);
            if (img == null) {
                img = new Store.Image();
                img.data = solidPng(r.p[0]);
                img.type = "image/png";
                store.images.put(path, img);
            }
            return new Res(200, img.data, img.type);
        });
        route("GET", "/media/u/{}", r -> {
            Store.Image img = store.images.get("/media/u/" + r.p[0]);
            return img == null ? err(404, "Not found.") : new Res(200, img.data, img.type);
        });
        for (String legal : List.of("impressum", "datenschutz", "agb"))
            route("GET", "/" + legal + "/", r -> html(200, legal.substring(0, 1).toUpperCase() + legal.substring(1),
                    "<p>Placeholder page of the stand-in server. The real legal text is not available here.</p>"));
        route("GET", "/share/{}/{}", r -> {
            String title = switch (r.p[0]) {
                case "event" -> store.events.containsKey(r.p[1]) ? store.events.get(r.p[1]).name : null;
                case "place" -> store.places.containsKey(r.p[1]) ? store.places.get(r.p[1]).name : null;
                default -> "Link " + r.p[1];
            };
            return title == null ? html(404, "Not found", "") : html(200, title, "<p>Shared " + esc(r.p[0]) + " (stand-in page).</p>");
        });
        // Payment pages: payment is not available here, so nothing becomes premium or paid through them.
        for (String pay : List.of("/pay_event", "/pay_superfoody_6", "/pay_superfoody_12"))
            for (String path : List.of(pay, pay + "/"))
                route("GET", path, r -> {
                    Store.User u = r.user();
                    return html(200, "Payment not available", "<p>Payment is not available on this stand-in server.</p>"
                            + (u == null ? "<p>Not signed in.</p>" : "<p>Signed in as " + esc(u.firstName) + ".</p>"));
                });
        // One-time login: logs the browser (WebView) in, then redirects to the stored target.
        route("GET", "/otl/{}", r -> {
            Store.Otl o = store.otls.remove(r.p[0]);
            Store.User u = o == null ? null : store.users.get(o.userUuid);
            if (u == null) return html(404, "Link expired", "<p>This one-time link is not valid (any more).</p>");
            String target = localise(r, o.redirect);
            if (o.eventId != null) target += (target.contains("?") ? "&" : "?") + "event_id=" + o.eventId;
            return r.login(u, html(302, "Redirect", "<a href=\"" + esc(target) + "\">continue</a>")).header("Location", target);
        });
        // Password reset link (see POST /api/user/reset_password/).
        route("GET", "/reset/{}", r -> store.resetTokens.containsKey(r.p[0])
                ? html(200, "Choose a new password", "<form method=\"post\"><input type=\"password\" name=\"password\"><button>Save</button></form>")
                : html(404, "Link expired", ""));
        route("POST", "/reset/{}", r -> {
            String uuid = store.resetTokens.get(r.p[0]);
            if (uuid == null || !store.users.containsKey(uuid)) return html(404, "Link expired", "");
            String pw = "";
            for (String kv : new String(r.body, StandardCharsets.UTF_8).split("&"))
                if (kv.startsWith("password=")) pw = URLDecoder.decode(kv.substring(9), StandardCharsets.UTF_8);
            String problem = Api.passwordProblem(pw);
            if (problem != null) return html(400, "Choose a new password", "<p>" + esc(problem) + "</p>");
            store.users.get(uuid).password = pw;
            store.resetTokens.remove(r.p[0]);
            return html(200, "Password changed", "<p>You can sign in with your new password now.</p>");
        });
        // Realtime Database stand-in: GET /rtdb/<path>.json answers that sub-tree of seed.json's "rtdb", or null.
        route("GET", "^/rtdb/(.*)\\.json$", r -> {
            JsonElement node = store.rtdb;
            for (String key : r.p[0].split("/")) {
                if (key.isEmpty()) continue;
                node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
            }
            return json(200, node == null ? JsonNull.INSTANCE : node);
        });

        // ---- STUB-ONLY endpoints: never called by the app; only tests call them to set paid state etc.

        // STUB-ONLY: {"email", "premium": bool, "until": "yyyy-MM-dd"?, "months": int?} sets or clears premium.
        route("POST", "/stub/premium", r -> {
            JsonObject b = r.obj();
            Store.User u = stubUser(b);
            u.premium = !b.has("premium") || b.get("premium").getAsBoolean();
            u.premiumCancelled = false;
            int months = b.has("months") ? b.get("months").getAsInt() : 6;
            u.premiumUntil = !u.premium ? null : b.has("until") ? LocalDate.parse(b.get("until").getAsString()).toString()
                    : LocalDate.now().plusMonths(months).toString();
            return json(200, store.userJson(u, u, r.base));
        });
        // STUB-ONLY: {"email", "event_id"} joins that user to the event as a paid participant (the payment page's job).
        route("POST", "/stub/pay_event", r -> {
            JsonObject b = r.obj();
            Store.User u = stubUser(b);
            Store.Event e = store.events.get(Store.str(b, "event_id"));
            if (e == null) return err(404, "Event not found.");
            String problem = Api.joinProblem(e, u);
            if (problem != null) return err(400, problem);
            e.joined.add(u.uuid);
            e.paid.add(u.uuid);
            return json(200, store.eventJson(e, u, r.base));
        });
        // STUB-ONLY: {"email", "blocked": bool (default true), "reason"?} blocks a user (450 everywhere).
        route("POST", "/stub/block", r -> {
            JsonObject b = r.obj();
            Store.User u = stubUser(b);
            u.blocked = !b.has("blocked") || b.get("blocked").getAsBoolean();
            u.blockedReason = u.blocked ? Store.str(b, "reason") : null;
            return json(200, store.userJson(u, u, r.base));
        });
        // STUB-ONLY: {"email", "action", "user"?, "target_uuid"} adds a news item (e.g. review-place, partner-news).
        route("POST", "/stub/news", r -> {
            JsonObject b = r.obj();
            Store.User u = stubUser(b);
            if (blank(Store.str(b, "action"))) return err(400, "action is missing.");
            store.addNews(u.uuid, Store.str(b, "action"), Store.str(b, "user"), Store.str(b, "target_uuid"));
            return json(200, new JsonObject());
        });
        // STUB-ONLY: the places-autocomplete stand-in's offers and their details (shape of model2.PlaceResponseModel).
        route("GET", "/stub/autocomplete", r -> json(200, store.autocomplete));
        route("GET", "/stub/placedetails/{}", r -> {
            for (JsonElement el : store.autocomplete) {
                JsonObject a = el.getAsJsonObject();
                if (!r.p[0].equals(Store.str(a, "id"))) continue;
                JsonObject result = obj("place", obj("id", a.get("id")), "place_id", a.get("id"), "name", a.get("name"),
                        "formatted_phone_number", a.get("phone"), "price_level", a.get("price_level"),
                        "formatted_address", a.get("address"), "types", a.get("types"),
                        "geometry", obj("location", obj("lat", a.get("lat"), "lng", a.get("lng"))),
                        "opening_hours", obj("weekday_text", a.get("opening_hours")));
                return json(200, obj("result", result, "status", "OK"));
            }
            return json(404, obj("result", null, "status", "NOT_FOUND"));
        });
    }

    private Store.User stubUser(JsonObject b) {
        Store.User u = store.userByEmail(Store.str(b, "email"));
        if (u == null) throw new Halt(err(404, "No user with this email."));
        return u;
    }

    /** Redirect targets on the app's *.example hosts are served here, so they are rewritten to this server. */
    private static String localise(Req r, String target) {
        try {
            URI u = URI.create(target);
            if (u.getHost() == null || !u.getHost().endsWith(".example")) return target;
            return r.base + (u.getRawPath() == null || u.getRawPath().isEmpty() ? "/" : u.getRawPath()) + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
        } catch (IllegalArgumentException e) {
            return target;
        }
    }
}
