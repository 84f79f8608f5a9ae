/*
 * Loads the data files from the given directory once, when the object is built, and indexes
 * sports, leagues, groups, teams, players and games by their numeric "id". Users from app.json are
 * deep-copied into two concurrent maps, one by cookie and one by lower-cased email, and newUser
 * adds to both maps; when the email is null the user goes only into the cookie map. Game start
 * times come from the UTC clock at each call. A nonzero "day" gives that day's start plus the hour
 * (18 by default) plus 0, 15, 30 or 45 minutes taken from the id mod 4. A day-0 game is placed
 * around now according to its status and clamped to today.
 */
package com.zalsavan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The data files under the data directory, indexed by id, plus the state the server keeps while it runs: users
 * (registered or anonymous, keyed by cookie), their uploaded prefs, devices and social links. Times are computed
 * against the clock at each call, so games and messages always sit around "today" (UTC).
 */
public class Store {
    static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

    final JsonObject sportinfo, app, media;
    final Map<Integer, JsonObject> sports = new LinkedHashMap<>(), leagues = new LinkedHashMap<>(), groups = new LinkedHashMap<>(),
            teams = new LinkedHashMap<>(), players = new LinkedHashMap<>(), games = new LinkedHashMap<>();
    final List<JsonObject> articles = new ArrayList<>();

    final Map<String, JsonObject> usersByCookie = new ConcurrentHashMap<>();
    final Map<String, JsonObject> usersByEmail = new ConcurrentHashMap<>();
    private final AtomicInteger cookieCounter = new AtomicInteger(1000);

    Store(Path dir) throws IOException {
        sportinfo = read(dir, "sportinfo.json");
        app = read(dir, "app.json");
        media = read(dir, "media.json");
        JsonObject teamDoc = read(dir, "teams.json"), gameDoc = read(dir, "games.json");
        index(sportinfo.getAsJsonArray("sport"), sports);
        index(sportinfo.getAsJsonArray("league"), leagues);
        index(sportinfo.getAsJsonArray("league_group"), groups);
        index(teamDoc.getAsJsonArray("teams"), teams);
        index(teamDoc.getAsJsonArray("players"), players);
        index(gameDoc.getAsJsonArray("games"), games);
        for (JsonElement e : media.getAsJsonArray("articles")) articles.add(e.getAsJsonObject());
        for (JsonElement e : app.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject().deepCopy();
            usersByCookie.put(user.get("cookie").getAsString(), user);
            usersByEmail.put(user.get("email").getAsString().toLowerCase(), user);
        }
    }

    private static JsonObject read(Path dir, String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void index(JsonArray arr, Map<Integer, JsonObject> into) {
        for (JsonElement e : arr) into.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
    }

    // ---- users

    JsonObject newUser(String email, String password, String first, String last) {
        JsonObject user = new JsonObject();
        user.addProperty("cookie", "uc-" + cookieCounter.incrementAndGet() + "-" + Long.toHexString(System.nanoTime() & 0xffffff));
        if (email != null) {
            user.addProperty("email", email);
            user.addProperty("password", password);
            usersByEmail.put(email.toLowerCase(), user);
        }
        user.addProperty("first_name", first == null ? "" : first);
        user.addProperty("last_name", last == null ? "" : last);
        usersByCookie.put(user.get("cookie").getAsString(), user);
        return user;
    }

    // ---- time

    static Instant now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS);
    }

    static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    static Instant dayStart(int offset) {
        return today().plusDays(offset).atStartOfDay().toInstant(ZoneOffset.UTC);
    }

    static String fmt(Instant t) {
        return DATETIME.format(t);
    }

    static Instant parse(String s) {
        try {
            return java.time.LocalDateTime.parse(s.trim(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Instant clamp(Instant t, Instant lo, Instant hi) {
        return t.isBefore(lo) ? lo : t.isAfter(hi) ? hi : t;
    }

    /** Start time of a stored game: its day offset and hour, or around the current time for today's games. */
    Instant gameDate(JsonObject g) {
        int day = g.get("day").getAsInt();
        int hour = g.has("hour") ? g.get("hour").getAsInt() : 18;
        int jitter = (g.get("id").getAsInt() % 4) * 15;
        if (day != 0) return dayStart(day).plus(Duration.ofHours(hour).plusMinutes(jitter));
        Instant lo = dayStart(0), hi = dayStart(1).minusSeconds(60), now = now();
        switch (g.get("status").getAsInt()) {
            case 2: return clamp(now.minus(Duration.ofHours(3).plusMinutes(jitter)), lo, hi);
            case 1: return clamp(now.minus(Duration.ofMinutes(70 + jitter)), lo, hi);
            default: return clamp(now.plus(Duration.ofHours(2).plusMinutes(jitter)), lo, hi);
        }
    }

    // ---- lookups

    JsonObject league(int id) {
        return leagues.get(id);
    }

    JsonObject sportOfLeague(int leagueId) {
        JsonObject l = leagues.get(leagueId);
        return l == null ? null : sports.get(l.get("sport_id").getAsInt());
    }

    int competitionOf(int leagueId) {
        for (JsonElement e : sportinfo.getAsJsonArray("competition")) {
            if (e.getAsJsonObject().get("league_id").getAsInt() == leagueId) return e.getAsJsonObject().get("id").getAsInt();
        }
        return -1;
    }

    List<JsonObject> teamsOfLeague(int leagueId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : teams.values()) if (t.get("league_id").getAsInt() == leagueId) out.add(t);
        return out;
    }

    List<JsonObject> playersOfTeam(int teamId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : players.values()) if (p.get("team_id").getAsInt() == teamId) out.add(p);
        return out;
    }

    /** Team ids of a game: the two sides of a head-to-head game, or the whole field of a leaderboard event. */
    List<Integer> gameTeams(JsonObject g) {
        List<Integer> ids = new ArrayList<>();
        if (g.has("field")) {
            for (JsonElement e : g.getAsJsonArray(g.has("order") ? "order" : "field")) ids.add(e.getAsInt());
        } else {
            ids.add(g.get("away").getAsInt());
            ids.add(g.get("home").getAsInt());
        }
        return ids;
    }

    /** A team as the app's Team model reads it. */
    JsonObject teamJson(JsonObject t) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "short_name", "alias", "logo_url", "league_id", "league_group_id", "sport_id", "subtitle", "type"}) {
            o.add(k, t.get(k));
        }
        return o;
    }

    static JsonObject themed(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("0", url.replace(".png", "-dark.png"));
        o.addProperty("1", url);
        return o;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int num(JsonObject o, String key, int dflt) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : dflt;
    }

    static boolean flag(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    /** Parses a comma-separated id list ("1,2, 3"); empty or missing gives an empty set. */
    static Set<Integer> ids(String csv) {
        Set<Integer> out = new HashSet<>();
        if (csv == null) return out;
        for (String s : csv.split(",")) {
            s = s.trim();
            if (s.startsWith("league_")) s = s.substring(7);
            try {
                if (!s.isEmpty()) out.add(Integer.parseInt(s));
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    static List<String> list(String csv) {
        return csv == null || csv.trim().isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(csv.trim().split("\\s*,\\s*")));
    }
}
