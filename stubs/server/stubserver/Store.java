// Stand-in for the app's API server: the in-memory state (users, tokens, devices, user quests,
// survey cooldowns, reset codes) and the rules that change it, loaded from stubserver/data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class Store {

    /** An answer the app reads as an error: status code plus {"error": {"message", "placeholders"}}. */
    static final class ApiException extends RuntimeException {
        final int status;
        final Map<String, String> placeholders;

        ApiException(int status, String message, Map<String, String> placeholders) {
            super(message);
            this.status = status;
            this.placeholders = placeholders;
        }

        ApiException(int status, String message) {
            this(status, message, null);
        }
    }

    static final class User {
        int id;
        String email, password, name, image, lang, socialKey, gaid;
        int pkt, gems, experience;
        Integer abTestGroup;
        boolean surveyEnabled;
        long lastSurveyStart;
        final List<Integer> startedQuests = new ArrayList<>();
        final Map<Integer, UserQuest> quests = new LinkedHashMap<>();
        final Map<String, Long> usageSeen = new HashMap<>(); // "pkg|day" -> last use_time (ms)
    }

    static final class UserQuest {
        JsonObject quest;
        String status = "active";
        int levelIndex;
        long usedMs; // usage counted towards the current level
        long lastUsed = System.currentTimeMillis();
        final List<Long> finishedAt = new ArrayList<>(); // one completion time per finished level
    }

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    final Map<Integer, JsonObject> quests = new LinkedHashMap<>();
    final Map<String, User> usersByEmail = new HashMap<>();
    final Map<String, User> usersBySocial = new HashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, User> devices = new HashMap<>();
    final Map<String, String> pushTokens = new HashMap<>();
    final Map<String, String> resetCodes = new HashMap<>();
    private int nextUserId = 1;

    Store() {
        Reader in = new InputStreamReader(Store.class.getResourceAsStream("/stubserver/data.json"), StandardCharsets.UTF_8);
        data = JsonParser.parseReader(in).getAsJsonObject();
        for (JsonElement q : data.getAsJsonArray("quests")) {
            quests.put(q.getAsJsonObject().get("quest_id").getAsInt(), q.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = newUser(u.get("email").getAsString(), u.get("password").getAsString(), u);
            user.name = u.get("name").getAsString();
            user.experience = u.get("experience").getAsInt();
            user.abTestGroup = u.get("ab_test_group").getAsInt();
            for (JsonElement qe : u.getAsJsonArray("user_quests")) {
                JsonObject q = qe.getAsJsonObject();
                UserQuest uq = addUserQuest(user, quests.get(q.get("quest_id").getAsInt()));
                uq.status = q.get("status").getAsString();
                uq.usedMs = q.get("used_minutes").getAsLong() * 60_000L;
                uq.lastUsed = parseDate(q.get("last_used").getAsString());
                for (JsonElement h : q.getAsJsonArray("history")) uq.finishedAt.add(parseDate(h.getAsString()));
                uq.levelIndex = uq.finishedAt.size();
            }
        }
    }

    JsonObject setting(String name) {
        return data.getAsJsonObject(name);
    }

    // ---- accounts

    User newUser(String email, String password, JsonObject from) {
        JsonObject d = from != null ? from : data.getAsJsonObject("new_user");
        User u = new User();
        u.id = nextUserId++;
        u.email = email;
        u.password = password;
        u.name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        u.image = d.get("image").getAsString();
        u.pkt = d.get("pkt").getAsInt();
        u.gems = d.get("gems_balance").getAsInt();
        u.lang = d.get("lang").getAsString();
        u.surveyEnabled = d.get("survey_enabled").getAsBoolean();
        u.abTestGroup = u.id % 2;
        usersByEmail.put(email.toLowerCase(Locale.ROOT), u);
        return u;
    }

    String register(String email, String password) {
        checkCredentialsForm(email, password);
        if (usersByEmail.containsKey(email.toLowerCase(Locale.ROOT))) throw new ApiException(409, "Email taken");
        return tokenFor(newUser(email, password, null));
    }

    String login(String email, String password) {
        User u = email == null ? null : usersByEmail.get(email.toLowerCase(Locale.ROOT));
        if (u == null || u.password == null || !u.password.equals(password)) throw new ApiException(400, "Invalid credentials");
        return tokenFor(u);
    }

    /** The same provider token always gives the same user; a new one creates a user. */
    String socialLogin(String provider, String accessToken) {
        if (!provider.equals("facebook") && !provider.equals("google")) throw new ApiException(404, "Unknown provider");
        if (accessToken == null || accessToken.isEmpty()) throw new ApiException(400, "Invalid social token");
        String key = provider + ":" + accessToken;
        User u = usersBySocial.get(key);
        if (u == null) {
            u = newUser(provider + "-" + nextUserId + "@social.example", null, null);
            u.name = provider.substring(0, 1).toUpperCase(Locale.ROOT) + provider.substring(1) + " user";
            u.socialKey = key;
            usersBySocial.put(key, u);
        }
        return tokenFor(u);
    }

    String startPasswordReset(String email) {
        if (email == null || !usersByEmail.containsKey(email.toLowerCase(Locale.ROOT))) throw new ApiException(404, "User not found");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        resetCodes.put(email.toLowerCase(Locale.ROOT), code);
        return code;
    }

    void setNewPassword(String email, String password, String code) {
        String key = email == null ? "" : email.toLowerCase(Locale.ROOT);
        String expected = resetCodes.get(key);
        if (expected == null || !expected.equals(code)) throw new ApiException(400, "Invalid reset code");
        checkCredentialsForm(email, password);
        usersByEmail.get(key).password = password;
        resetCodes.remove(key);
    }

    private static void checkCredentialsForm(String email, String password) {
        if (email == null || !email.contains("@") || email.contains(" ")) throw new ApiException(400, "Invalid email");
        if (password == null || password.length() <= 4) throw new ApiException(400, "Password too short");
    }

    private String tokenFor(User u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        return token;
    }

    /** A device belongs to the first user who registers it; any other user is refused. */
    boolean registerDevice(User u, String deviceId) {
        User owner = devices.get(deviceId);
        if (owner != null && owner != u) return false;
        devices.put(deviceId, u);
        return true;
    }

    int level(User u) {
        return 1 + u.experience / setting("settings").get("exp_per_level").getAsInt();
    }

    // ---- quests

    UserQuest addUserQuest(User u, JsonObject quest) {
        UserQuest uq = new UserQuest();
        uq.quest = quest;
        u.quests.put(quest.get("quest_id").getAsInt(), uq);
        return uq;
    }

    JsonObject quest(int id) {
        JsonObject q = quests.get(id);
        if (q == null) throw new ApiException(404, "Quest not found");
        return q;
    }

    UserQuest userQuestFor(User u, String pkg, String status) {
        for (UserQuest uq : u.quests.values()) {
            if (uq.quest.get("package_id").getAsString().equals(pkg) && (status == null || uq.status.equals(status))) return uq;
        }
        return null;
    }

    /** An installed package turns a started quest (or a deleted one) into an active user quest. */
    boolean appInstalled(User u, String pkg) {
        UserQuest existing = userQuestFor(u, pkg, null);
        if (existing != null) {
            if (existing.status.equals("deleted")) existing.status = "active";
            return existing.status.equals("active");
        }
        for (Integer id : u.startedQuests) {
            JsonObject q = quests.get(id);
            if (q.get("package_id").getAsString().equals(pkg)) {
                u.startedQuests.remove(id);
                addUserQuest(u, q);
                return true;
            }
        }
        return false;
    }

    void appUninstalled(User u, String pkg) {
        UserQuest uq = userQuestFor(u, pkg, "active");
        if (uq != null) uq.status = "deleted";
    }

    /**
     * use_time is the day's total in milliseconds, so only its growth since the last report of the
     * same package and day counts. Enough minutes finish the current level: its points and exp go
     * to the user and the finished levels are returned.
     */
    List<Map<String, Object>> logUsage(User u, JsonArray log) {
        List<Map<String, Object>> finished = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonElement e : log) {
            JsonObject r = e.getAsJsonObject();
            String pkg = r.get("package_id").getAsString();
            String key = pkg + "|" + r.get("day").getAsLong();
            long total = r.get("use_time").getAsLong();
            long seen = u.usageSeen.containsKey(key) ? u.usageSeen.get(key) : 0L;
            if (total <= seen) continue;
            u.usageSeen.put(key, total);
            UserQuest uq = userQuestFor(u, pkg, "active");
            if (uq == null) continue;
            uq.usedMs += total - seen;
            uq.lastUsed = now;
            JsonArray levels = uq.quest.getAsJsonArray("levels");
            while (uq.levelIndex < levels.size()) {
                JsonObject level = levels.get(uq.levelIndex).getAsJsonObject();
                long required = level.get("minutes").getAsLong() * 60_000L;
                if (uq.usedMs < required) break;
                uq.usedMs -= required;
                uq.levelIndex++;
                uq.finishedAt.add(now);
                u.pkt += level.get("points").getAsInt();
                u.experience += level.get("exp").getAsInt();
                finished.add(levelFinished(uq, uq.levelIndex - 1));
            }
            if (uq.levelIndex >= levels.size()) uq.status = "completed";
        }
        return finished;
    }

    // ---- JSON shapes the app reads

    Map<String, Object> levelFinished(UserQuest uq, int index) {
        JsonObject level = uq.quest.getAsJsonArray("levels").get(index).getAsJsonObject();
        return obj("image_icon", str(uq.quest, "image_icon"), "name", level.get("name").getAsString(),
                "points", level.get("points").getAsInt(), "exp", level.get("exp").getAsInt(),
                "completed_at", formatDate(uq.finishedAt.get(index)), "quest_id", uq.quest.get("quest_id").getAsInt());
    }

    Map<String, Object> userQuestJson(UserQuest uq) {
        JsonObject q = uq.quest;
        JsonArray levels = q.getAsJsonArray("levels");
        Map<String, Object> current = null;
        if (!uq.status.equals("completed") && uq.levelIndex < levels.size()) {
            JsonObject l = levels.get(uq.levelIndex).getAsJsonObject();
            long required = l.get("minutes").getAsLong() * 60L;
            current = obj("type", l.get("type").getAsString(), "exp", l.get("exp").getAsInt(), "points", l.get("points").getAsInt(),
                    "time_to_end", Math.max(0L, required - uq.usedMs / 1000L), "required_time", required,
                    "name", l.get("name").getAsString(), "description", str(l, "description"), "expired_at", null);
        }
        int sumPoints = 0, sumExp = 0;
        List<Object> history = new ArrayList<>();
        for (int i = 0; i < uq.finishedAt.size(); i++) {
            JsonObject l = levels.get(i).getAsJsonObject();
            sumPoints += l.get("points").getAsInt();
            sumExp += l.get("exp").getAsInt();
            history.add(obj("points", l.get("points").getAsInt(), "exp", l.get("exp").getAsInt(), "completed_at", formatDate(uq.finishedAt.get(i))));
        }
        return obj("quest_id", q.get("quest_id").getAsInt(), "package_id", str(q, "package_id"), "name", str(q, "name"),
                "status", uq.status, "description", str(q, "description"), "image", str(q, "image"),
                "image_icon", str(q, "image_icon"), "video", str(q, "video"), "points_to_gain", str(q, "points_to_gain"),
                "exp_to_gain", str(q, "exp_to_gain"), "current_level", current, "last_used", formatDate(uq.lastUsed),
                "sum_points", sumPoints, "sum_exp", sumExp, "level_history", history,
                "current_level_goal_pay", current != null && q.has("goal_pay") ? q.get("goal_pay") : null);
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static String formatDate(long millis) {
        return dateFormat().format(millis);
    }

    static long parseDate(String s) {
        try {
            return dateFormat().parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(s, e);
        }
    }
}
