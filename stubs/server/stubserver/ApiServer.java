// Stand-in for the app's API server: answers the calls of the app's repositories (and of the users
// SDK, com.user.sdk, which the app points at the same base URL) over HTTP on the loopback interface
// (JDK HttpServer + Gson), checks the headers the app sends and keeps its state in memory (Store).
// Start: java -cp <classes>:<gson.jar> stubserver.ApiServer [port]
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store.ApiException;
import stubserver.Store.User;
import stubserver.Store.UserQuest;

import static stubserver.Store.obj;

public final class ApiServer {

    /** Which headers a call must carry: none (anonymous), a bearer token, a token plus device id, or the users SDK's API key. */
    private enum Auth { NONE, TOKEN, DEVICE, SDK }

    private interface Handler {
        Object handle(Call call);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Auth auth;
        final Handler handler;

        Route(String method, String path, Auth auth, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static final class Call {
        JsonObject body;
        Matcher match;
        User user;
        String deviceId;
        String userKey;

        /** The bodies that carry a "checksum" stamp (getTimestamp()) must have it. */
        Call stamped() {
            JsonElement stamp = body.get("checksum");
            if (stamp == null || !stamp.isJsonPrimitive() || !stamp.getAsJsonPrimitive().isNumber()) throw new ApiException(400, "Missing checksum");
            return this;
        }

        String s(String name) {
            return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
        }
    }

    private static final String CHECKSUM_HEADER = "X-Checksum";
    private static final String CHECKSUM_SECRET = "CHECKSUM_SECRET_PLACEHOLDER"; // App.kt sets the same secret

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> replyHeaders = new java.util.concurrent.ConcurrentHashMap<>();
    private HttpServer http;

    private ApiServer() {
        // LoginRepository and ResetPassRepository (anonymous client)
        route("POST", "/login", Auth.NONE, c -> obj("token", store.login(c.s("email"), c.s("password"))));
        route("POST", "/v5/anonymous/users/register", Auth.NONE, c -> obj("token", store.register(c.s("email"), c.s("password"))));
        route("POST", "/v5/anonymous/connect/app/(\\w+)", Auth.NONE, c -> obj("token", store.socialLogin(c.match.group(1), c.s("access_token"))));
        route("POST", "/v5/anonymous/password-reset", Auth.NONE, c -> {
            store.startPasswordReset(c.s("email"));
            return obj();
        });
        route("POST", "/v5/anonymous/password-reset/set", Auth.NONE, c -> {
            store.setNewPassword(c.s("email"), c.s("password"), c.s("code"));
            return obj();
        });
        // ExchangeRepository (token client, no device id): gems become the same number of points
        route("POST", "/v5/gem/swap", Auth.TOKEN, c -> {
            int amount = c.body.get("points").getAsInt();
            String failure = amount <= 0 ? "exchange_error_invalid_amount" : amount > c.user.gems ? "exchange_error_not_enough_gems" : null;
            if (failure == null) {
                c.user.gems -= amount;
                c.user.pkt += amount;
            }
            return obj("success", failure == null, "points_balance", c.user.pkt, "gems_balance", c.user.gems,
                    "message", failure == null ? "exchange_success" : failure);
        });
        // UserRepository, RegisterRepository, TokenRepository (hunter client)
        route("GET", "/hunter/v5/user", Auth.DEVICE, c -> obj("id", c.user.id, "email", c.user.email, "name", c.user.name,
                "image", c.user.image, "pkt", c.user.pkt, "gems_balance", c.user.gems, "experience", c.user.experience,
                "level", store.level(c.user), "ab_test_group", c.user.abTestGroup, "survey_enabled", c.user.surveyEnabled,
                "lang", obj("short", c.user.lang)));
        route("POST", "/hunter/v5/device/register", Auth.DEVICE, c -> {
            if (!c.deviceId.equals(c.stamped().s("device_id")) || c.s("android_id") == null) throw new ApiException(400, "Invalid device data");
            return obj("accepted", store.registerDevice(c.user, c.deviceId));
        });
        route("POST", "/hunter/v5/device/register/token", Auth.DEVICE, c -> {
            if (c.stamped().s("token") == null) throw new ApiException(400, "Missing push token");
            store.pushTokens.put(c.deviceId, c.s("token"));
            return obj();
        });
        // HunterRepository
        route("POST", "/hunter/v5/user/attributes/gaid", Auth.DEVICE, c -> {
            c.user.gaid = c.s("gaid");
            return obj();
        });
        route("GET", "/hunter/v5/quest/list", Auth.DEVICE, c -> {
            List<Object> list = new ArrayList<>();
            for (JsonObject q : store.quests.values()) {
                UserQuest uq = c.user.quests.get(q.get("quest_id").getAsInt());
                if (uq != null && !uq.status.equals("deleted")) continue;
                JsonObject copy = q.deepCopy();
                copy.remove("levels");
                copy.remove("goal_pay");
                list.add(copy);
            }
            return list;
        });
        route("POST", "/hunter/v5/quest/start/(\\d+)", Auth.DEVICE, c -> {
            JsonObject q = store.quest(Integer.parseInt(c.stamped().match.group(1)));
            Integer id = q.get("quest_id").getAsInt();
            if (!c.user.startedQuests.contains(id)) c.user.startedQuests.add(id);
            return obj("link", Store.str(q, "url"));
        });
        route("POST", "/hunter/v5/quest/user/installed", Auth.DEVICE, c -> obj("started", store.appInstalled(c.user, c.stamped().s("package_id"))));
        route("POST", "/hunter/v5/quest/user/uninstalled", Auth.DEVICE, c -> {
            store.appUninstalled(c.user, c.stamped().s("package_id"));
            return obj();
        });
        route("GET", "/hunter/v5/quest/user/show/(\\d+)", Auth.DEVICE, c -> {
            UserQuest uq = c.user.quests.get(Integer.parseInt(c.match.group(1)));
            if (uq == null) throw new ApiException(404, "Quest not found");
            return store.userQuestJson(uq);
        });
        route("GET", "/hunter/v5/quest/user/list", Auth.DEVICE, c -> {
            List<Object> list = new ArrayList<>();
            for (UserQuest uq : c.user.quests.values()) list.add(store.userQuestJson(uq));
            return list;
        });
        route("GET", "/hunter/v5/quest/user/point/history", Auth.DEVICE, c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (UserQuest uq : c.user.quests.values()) {
                for (int i = 0; i < uq.finishedAt.size(); i++) list.add(store.levelFinished(uq, i));
            }
            // ISO dates in one zone sort as text; newest first
            list.sort((a, b) -> ((String) b.get("completed_at")).compareTo((String) a.get("completed_at")));
            return list;
        });
        route("POST", "/hunter/v5/quest/user/app/log", Auth.DEVICE, c -> store.logUsage(c.user, c.stamped().body.getAsJsonArray("log")));
        route("POST", "/hunter/v5/settings", Auth.DEVICE, c -> obj("sync_interval", store.setting("settings").get("sync_interval").getAsInt()));
        route("GET", "/v5/shop", Auth.DEVICE, c -> {
            JsonObject shop = store.setting("shop");
            List<Object> products = new ArrayList<>();
            for (JsonElement e : shop.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                boolean points = c.user.pkt >= p.get("points").getAsInt();
                boolean level = store.level(c.user) >= p.get("required_level").getAsInt();
                boolean inStock = !p.has("in_stock") || p.remove("in_stock").getAsBoolean(); // out of stock: for no one
                p.addProperty("user_has_enough_points", points);
                p.addProperty("user_has_required_level", level);
                p.addProperty("available_for_user", points && level && inStock);
                products.add(p);
            }
            return obj("categories", shop.get("categories"), "products", products);
        });
        route("GET", "/v5/surveys/settings", Auth.DEVICE, c -> {
            JsonObject s = store.setting("survey");
            long left = surveySecondsLeft(c.user);
            return obj("can_start", c.user.surveyEnabled && left == 0, "cooldown_time", s.get("cooldown_minutes").getAsInt(),
                    "exp_max", s.get("exp_max").getAsInt(), "exp_min", s.get("exp_min").getAsInt(),
                    "pts_max", s.get("pts_max").getAsInt(), "pts_min", s.get("pts_min").getAsInt(), "seconds_till_start", left);
        });
        route("POST", "/v5/surveys/start", Auth.DEVICE, c -> {
            long left = surveySecondsLeft(c.user);
            if (!c.user.surveyEnabled) throw new ApiException(403, "Surveys disabled");
            if (left > 0) throw new ApiException(429, "Survey available in {sec} s", Collections.singletonMap("{sec}", String.valueOf(left)));
            c.user.lastSurveyStart = System.currentTimeMillis();
            return obj("url", Store.str(store.setting("survey"), "url") + "?user=" + c.user.id);
        });
        // Users SDK (UserCom.register, its event tracker): an empty user key asks for a new customer
        route("POST", "/api/sdk/v1/customer/", Auth.SDK, c -> {
            if (c.s("language") == null) throw new ApiException(400, "Missing language");
            return obj("user_key", c.userKey == null || c.userKey.isEmpty() ? java.util.UUID.randomUUID().toString() : c.userKey);
        });
        route("POST", "/api/sdk/v1/(event|screen_event|push-notification/[^/]+/\\w+|in-app-message/[^/]+/\\w+)/", Auth.SDK, c -> obj());
    }

    private long surveySecondsLeft(User u) {
        long cooldownMs = store.setting("survey").get("cooldown_minutes").getAsLong() * 60_000L;
        long left = u.lastSurveyStart + cooldownMs - System.currentTimeMillis();
        return u.lastSurveyStart == 0 || left <= 0 ? 0 : (left + 999) / 1000;
    }

    private void route(String method, String path, Auth auth, Handler handler) {
        routes.add(new Route(method, path, auth, handler));
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            synchronized (store) {
                reply = dispatch(ex);
            }
        } catch (ApiException e) {
            status = e.status;
            reply = obj("error", obj("message", e.getMessage(), "placeholders", e.placeholders));
        } catch (RuntimeException e) { // unreadable body or missing field
            status = 400;
            reply = obj("error", obj("message", "Bad request", "placeholders", null));
        }
        // data.json names its pictures under {base_url}: the base URL the app called (see serveImage)
        byte[] bytes = GSON.toJson(reply).replace("{base_url}", "http://" + ex.getRequestHeaders().getFirst("Host") + "/").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        replyHeaders.forEach((name, value) -> ex.getResponseHeaders().set(name, value));
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** GET images/<name>.png: the placeholder pictures in stubserver/images. */
    private static void serveImage(HttpExchange ex) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream(ex.getRequestURI().getPath().substring(1));
        byte[] bytes = in == null ? new byte[0] : readAll(in);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(in == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        for (Route r : routes) {
            Matcher m = r.path.matcher(path);
            if (!m.matches() || !r.method.equals(ex.getRequestMethod())) continue;
            Call c = new Call();
            c.match = m;
            String raw = readBody(ex.getRequestBody());
            if (r.auth == Auth.SDK) {
                if (!String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).startsWith("Token ")) throw new ApiException(401, "Unauthorized");
                c.userKey = ex.getRequestHeaders().getFirst("X-User-Key");
            } else if (ex.getRequestHeaders().getFirst("X-User-Agent") == null) throw new ApiException(400, "Missing user agent");
            if (r.auth == Auth.TOKEN || r.auth == Auth.DEVICE) {
                String authorization = ex.getRequestHeaders().getFirst("Authorization");
                c.user = authorization != null && authorization.startsWith("Bearer ") ? store.tokens.get(authorization.substring(7)) : null;
                if (c.user == null) throw new ApiException(401, "Unauthorized");
                checkChecksum(ex.getRequestHeaders().getFirst(CHECKSUM_HEADER), raw);
            }
            c.body = raw.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(raw).getAsJsonObject();
            if (r.auth == Auth.DEVICE) {
                c.deviceId = ex.getRequestHeaders().getFirst("Albedor-Hunter-Id");
                if (c.deviceId == null || c.deviceId.isEmpty()) throw new ApiException(400, "Missing device id");
            }
            return r.handler.handle(c);
        }
        throw new ApiException(404, "Not found");
    }

    /** The app's authenticated clients sign each body: sha1(secret + body + secret), in hex. */
    private static void checkChecksum(String sent, String body) {
        if (sent == null) throw new ApiException(400, "Missing checksum");
        if (!sent.equalsIgnoreCase(sha1(CHECKSUM_SECRET + body + CHECKSUM_SECRET))) throw new ApiException(400, "Invalid checksum");
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(readAll(in), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- in-process API for tests

    /** Starts a server on the loopback interface; port 0 picks a free port. */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::serve);
        server.http.createContext("/images/", ApiServer::serveImage);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Sends this header with every later reply: Albedor-Update-Required (true asks for an update), Albedor-Package-Id (the app's package id). */
    public void replyHeader(String name, String value) {
        replyHeaders.put(name, value);
    }

    /** The last password-reset code sent to this email, or null. */
    public String resetCodeFor(String email) {
        synchronized (store) {
            return store.resetCodes.get(email.toLowerCase(java.util.Locale.ROOT));
        }
    }

    /** Turns surveys on or off for the user with this email (survey_enabled of GET /hunter/v5/user). */
    public void setSurveyEnabled(String email, boolean enabled) {
        synchronized (store) {
            store.usersByEmail.get(email.toLowerCase(java.util.Locale.ROOT)).surveyEnabled = enabled;
        }
    }

    /** Makes the survey cooldown of the user with this email end in the given number of seconds. */
    public void endSurveyCooldownIn(String email, long seconds) {
        synchronized (store) {
            long cooldownMs = store.setting("survey").get("cooldown_minutes").getAsLong() * 60_000L;
            store.usersByEmail.get(email.toLowerCase(java.util.Locale.ROOT)).lastSurveyStart = System.currentTimeMillis() + seconds * 1000L - cooldownMs;
        }
    }

    /** The push token last sent from this device id, or null. */
    public String pushTokenFor(String deviceId) {
        synchronized (store) {
            return store.pushTokens.get(deviceId);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in listening on " + server.baseUrl());
    }
}
