/*
 * Builds the app's API answers as Gson trees from a request's parameter map, the shared Store and,
 * for the game endpoints, a Games helper over the same store. handle picks a builder by endpoint
 * name, and each builder starts from ok() or returns error(code, msg) early. Dates and times are
 * worked out from Store's current day and instant, so the data looks current on any day. The
 * account endpoints change the user objects the store holds (prefs, devices, social), so later
 * requests with the same cookie see those changes. The request's host is passed into the media and
 * radio answers so their links lead back to this server.
 */
package com.zalsavan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.zalsavan.stubserver.Store.flag;
import static com.zalsavan.stubserver.Store.fmt;
import static com.zalsavan.stubserver.Store.ids;
import static com.zalsavan.stubserver.Store.num;
import static com.zalsavan.stubserver.Store.str;

/**
 * The JSON endpoints of the app's API: answers computed from the request parameters and the store. Each answer
 * carries "result" (0 = ok) and, on an error, "msg".
 */
class Api {
    /**
     * Read by every builder; Games is built over this same store, so both helpers see one set of
     * data.
     */
    private final Store store;
    private final Games games;

    Api(Store store) {
        this.store = store;
        this.games = new Games(store);
    }

    /**
     * A new object on each call, so a builder can add its own fields to it without touching any
     * other answer.
     */
    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        return o;
    }

    /**
     * Each caller uses a fixed code for its case, e.g. -21 for an unknown cookie and -84 for a
     * failed login.
     */
    static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** The answer of an endpoint, or null when the name is not an endpoint. host is "scheme://host:port" of the request. */
    JsonObject handle(String endpoint, Map<String, String> p, String host) {
        // Names are matched exactly and are case-sensitive. Twelve of them go to Games, and any
        // other name gives null rather than an error answer.
        switch (endpoint) {
            case "app": return appConfig();
            case "sportinfo": return sportinfo(p);
            case "messages": return messages(p);
            case "login": return login(p);
            case "register_user": return register(p);
            case "device": return device(p);
            case "profile": return profile(p);
            case "social_associate": return social(p);
            case "prefs": return prefs(p);
            case "games": return games.games(p);
            case "game": return games.game(p);
            case "gamedates": return games.gamedates(p);
            case "gametags": return games.gametags(p);
            case "gamecounts": return games.gamecounts(p);
            case "teams": return teams(p);
            case "local_teams": return localTeams(p);
            case "tv_providers": return providers(p);
            case "zipcode_to_rsn": return rsn(p);
            case "leagueinfo": return leagueinfo(p);
            case "standings": return games.standings(p);
            case "bracket": return games.bracket(p);
            case "team_schedule": return games.teamSchedule(p);
            case "teaminfo": return teaminfo(p);
            case "roster": return roster(p);
            case "players_info": return playersInfo(p);
            case "player": return player(p);
            case "player_stats": return playerStats(p);
            case "plays": return games.plays(p);
            case "leaderboard": return games.leaderboard(p);
            case "league_leaders": return leagueLeaders(p);
            case "multimedia": return multimedia(p, host);
            case "search": return search(p);
            case "draft": return draft(p);
            case "medals": return games.medals(p);
            case "radio": return radio(p, host);
            case "watch_details": return games.watchDetails(p, host);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ config

    private JsonObject appConfig() {
        // Gson's add keeps the stored element itself rather than a copy.
        JsonObject r = ok();
        r.add("app_config", store.app.get("app_config"));
        return r;
    }

    private JsonObject sportinfo(Map<String, String> p) {
        // "objects" is a comma list. The answer's keys follow its order, and the default asks for
        // all ten known objects.
        List<String> objects = Store.list(p.getOrDefault("objects",
                "sport,league,league_group,competition,alert_settings,menu_config,sponsored_leagues,draft,client_themes,watch_tab"));
        // Only "true", in any case, hides entries. An entry is hidden when its display_order is
        // negative, and one without display_order counts as 0 and is kept.
        boolean excludeHidden = "true".equalsIgnoreCase(p.get("exclude_hidden"));
        JsonObject r = ok();
        for (String obj : objects) {
            switch (obj) {
                case "sport":
                case "league":
                case "league_group": {
                    JsonArray arr = new JsonArray();
                    for (JsonElement e : store.sportinfo.getAsJsonArray(obj)) {
                        // For example, a league with display_order -1 is dropped only under
                        // exclude_hidden=true, while display_order 0 or 3 always passes.
                        if (!excludeHidden || num(e.getAsJsonObject(), "display_order", 0) >= 0) arr.add(e);
                    }
                    r.add(obj, arr);
                    break;
                }
                case "competition": {
                    JsonArray arr = new JsonArray();
                    for (JsonElement e : store.sportinfo.getAsJsonArray("competition")) {
                        // The copy keeps the store's day offsets intact across requests. With
                        // start_offset -3 and end_offset 10, start_date is three days before today
                        // and end_date ten days after, and the actual dates repeat the planned
                        // ones.
                        JsonObject c = e.getAsJsonObject().deepCopy();
                        String start = Store.today().plusDays(c.remove("start_offset").getAsInt()).toString();
                        String end = Store.today().plusDays(c.remove("end_offset").getAsInt()).toString();
                        c.addProperty("start_date", start);
                        c.addProperty("end_date", end);
                        c.addProperty("actual_start_date", start);
                        c.addProperty("actual_end_date", end);
                        arr.add(c);
                    }
                    r.add(obj, arr);
                    break;
                }
                case "draft": {
                    JsonObject d = new JsonObject();
                    for (Map.Entry<String, JsonElement> e : store.sportinfo.getAsJsonObject("draft").entrySet()) {
                        JsonArray arr = new JsonArray();
                        for (JsonElement w : e.getValue().getAsJsonArray()) {
                            JsonObject win = new JsonObject(), src = w.getAsJsonObject();
                            // Each window is given as hours from the start of today, so
                            // start_offset_hours 20 gives 20 hours after today's start. The
                            // draft's keys are passed through as they are.
                            win.addProperty("start_datetime", fmt(Store.dayStart(0).plus(Duration.ofHours(src.get("start_offset_hours").getAsInt()))));
                            win.addProperty("end_datetime", fmt(Store.dayStart(0).plus(Duration.ofHours(src.get("end_offset_hours").getAsInt()))));
                            win.add("type", src.get("type"));
                            arr.add(win);
                        }
                        d.add(e.getKey(), arr);
                    }
                    r.add("draft", d);
                    break;
                }
                // This list is fixed here and is never read from the store.
                case "client_themes": {
                    JsonArray themes = new JsonArray();
                    themes.add("light");
                    themes.add("dark");
                    r.add(obj, themes);
                    break;
                }
                default:
                    // Any other name is answered from the store as stored. A name the store lacks
                    // is skipped without an error.
                    if (store.sportinfo.has(obj)) r.add(obj, store.sportinfo.get(obj));
            }
        }
        return r;
    }

    private JsonObject messages(Map<String, String> p) {
        // Without last_msg_id the bound is -1, so no message is dropped for its id.
        int lastId = ids(p.get("last_msg_id")).stream().findFirst().orElse(-1);
        Set<Integer> leagues = ids(p.get("league_id"));
        // league_id and league_ids are merged into one set.
        leagues.addAll(ids(p.get("league_ids")));
        // Boolean.parseBoolean is true only for "true" in any case, and false when the parameter
        // is absent.
        boolean prompts = Boolean.parseBoolean(p.get("season_prompt"));
        Instant now = Store.now();
        JsonArray out = new JsonArray();
        for (JsonElement e : store.app.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            // Both window ends are hours from the start of today. A message is kept from its start
            // to its end inclusive, because only strictly-before or strictly-after times are
            // skipped, and only when its id is above last_msg_id.
            Instant start = Store.dayStart(0).plus(Duration.ofHours(m.get("start_offset_hours").getAsInt()));
            Instant end = Store.dayStart(0).plus(Duration.ofHours(m.get("end_offset_hours").getAsInt()));
            if (now.isBefore(start) || now.isAfter(end) || m.get("id").getAsInt() <= lastId) continue;
            // Upgrade notes go only to an app that says which version it had before.
            if (m.has("upgrade_only") && p.get("prev_version") == null) continue;
            // Without a league the app-wide messages (no league ids) answer; with one, that league's messages.
            // A season-prompt request gets the season prompts, whatever their leagues.
            boolean match = prompts ? Store.flag(m, "season_prompt") : leagues.isEmpty() && m.getAsJsonArray("league_ids").size() == 0;
            // Example: league_ids=5 and a message for leagues [5, 7] gives a match. In a
            // season-prompt request this loop adds nothing, since !prompts is false.
            for (JsonElement l : m.getAsJsonArray("league_ids")) match |= !prompts && leagues.contains(l.getAsInt());
            if (!match) continue;
            // The answer gets a copy with the internal offset and upgrade keys removed and
            // absolute datetimes in their place.
            JsonObject msg = m.deepCopy();
            msg.remove("start_offset_hours");
            msg.remove("end_offset_hours");
            msg.remove("upgrade_only");
            msg.addProperty("start_datetime", fmt(start));
            msg.addProperty("end_datetime", fmt(end));
            out.add(msg);
        }
        JsonObject r = ok();
        r.add("messages", out);
        return r;
    }

    // ------------------------------------------------------------------ accounts

    /** Decodes login_params: "B" + URL-safe Base64 of {"u":email,"p":password} (line breaks allowed). */
    static JsonObject decodeToken(String token) {
        // The leading character is skipped without being checked, so a token needs at least one
        // character after it.
        if (token == null || token.length() < 2) return null;
        try {
            // The whitespace is removed before decoding, because the URL-safe decoder rejects line
            // breaks and spaces.
            String b64 = token.substring(1).replaceAll("\\s", "");
            return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(b64), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            // Bad Base64 (IllegalArgumentException), invalid JSON (JsonSyntaxException) and JSON
            // that is not an object (IllegalStateException) all end here as null.
            return null;
        }
    }

    /**
     * The answer holds only the cookie. device, profile, prefs and social find the user again by
     * this cookie through usersByCookie.
     */
    private JsonObject cookieAnswer(JsonObject user) {
        JsonObject r = ok();
        r.add("user_cookie", user.get("cookie"));
        return r;
    }

    private JsonObject login(Map<String, String> p) {
        // Three paths are tried in order: a credentials token, then a known cookie, then a new
        // anonymous user. An empty login_params counts as absent.
        String token = p.get("login_params"), cookie = p.get("user_cookie");
        if (token != null && !token.isEmpty()) {
            JsonObject cred = decodeToken(token);
            if (cred == null) return error(-84, "Invalid login request");
            // The email is matched lowercased with Locale.US, so its case does not matter, while
            // the password must match exactly. An unknown email and a wrong password get the same
            // code and message.
            JsonObject user = store.usersByEmail.get(str(cred, "u").toLowerCase(Locale.US));
            if (user == null || !str(user, "password").equals(str(cred, "p"))) return error(-84, "The email or password you entered is incorrect.");
            return cookieAnswer(user);
        }
        if (cookie != null && store.usersByCookie.containsKey(cookie)) return cookieAnswer(store.usersByCookie.get(cookie));
        // Without credentials or a known cookie, every login makes a new user with no email,
        // password or names.
        return cookieAnswer(store.newUser(null, null, null, null));
    }

    private JsonObject register(Map<String, String> p) {
        JsonObject cred = decodeToken(p.get("login_params"));
        String email = str(cred, "u"), password = str(cred, "p");
        // Social sign-up applies only when social_params is present and login_params is missing or
        // does not decode. The user it makes has no email or password.
        if (p.containsKey("social_params") && cred == null) {
            JsonObject social = decodeToken(p.get("social_params"));
            if (social == null) return error(-83, "Could not create the account.");
            JsonObject user = store.newUser(null, null, p.get("first_name"), p.get("last_name"));
            user.add("social", social);
            return cookieAnswer(user);
        }
        // For example, "a@b" with "abcd" passes, but "abc" as the password, or an email without
        // "@", gets -83.
        if (!email.contains("@") || password.length() < 4) return error(-83, "Please enter a valid email and a password of at least 4 characters.");
        // Emails are compared lowercased, so an address that differs only in case gets -40.
        if (store.usersByEmail.containsKey(email.toLowerCase(Locale.US))) return error(-40, "That email is already in use.");
        JsonObject user = store.newUser(email, password, p.get("first_name"), p.get("last_name"));
        // Prefs carry over only from a cookie user that has prefs and no email, i.e. an anonymous
        // one. Gson's add shares that same prefs object with the new user and does not copy it.
        JsonObject previous = p.get("user_cookie") == null ? null : store.usersByCookie.get(p.get("user_cookie"));
        if (previous != null && previous.has("prefs") && !previous.has("email")) user.add("prefs", previous.get("prefs"));
        return cookieAnswer(user);
    }

    private JsonObject user(Map<String, String> p) {
        String cookie = p.get("user_cookie");
        // Gives null both when no cookie is sent and when the cookie is unknown; the callers
        // answer either case with -21.
        return cookie == null ? null : store.usersByCookie.get(cookie);
    }

    private JsonObject device(Map<String, String> p) {
        JsonObject user = user(p);
        if (user == null) return error(-21, "Unknown user cookie");
        // device_prefs must be a JSON object. device_id and updated are always written over
        // whatever the app sent.
        JsonObject prefs = p.containsKey("device_prefs") ? JsonParser.parseString(p.get("device_prefs")).getAsJsonObject() : new JsonObject();
        prefs.addProperty("device_id", p.getOrDefault("device_id", ""));
        prefs.addProperty("updated", fmt(Store.now()));
        // The devices map is keyed by device_id, so sending the same id again replaces that
        // device's entry. The key falls back to "unknown" while the stored device_id field falls
        // back to "".
        JsonObject devices = user.has("devices") ? user.getAsJsonObject("devices") : new JsonObject();
        devices.add(p.getOrDefault("device_id", "unknown"), prefs);
        user.add("devices", devices);
        JsonObject r = ok();
        r.add("device_prefs", prefs);
        return r;
    }

    private JsonObject profile(Map<String, String> p) {
        JsonObject user = user(p);
        if (user == null) return error(-21, "Unknown user cookie");
        JsonObject prof = new JsonObject();
        prof.addProperty("email", str(user, "email"));
        prof.addProperty("fname", str(user, "first_name"));
        prof.addProperty("lname", str(user, "last_name"));
        JsonObject r = ok();
        r.add("profile_prefs", prof);
        return r;
    }

    private JsonObject social(Map<String, String> p) {
        JsonObject user = user(p);
        if (user == null) return error(-21, "Unknown user cookie");
        // Only "true", in any case, disconnects. Otherwise social_params must decode, and it
        // replaces any earlier social data.
        boolean delete = "true".equalsIgnoreCase(p.get("delete"));
        if (delete) {
            if (!user.has("social")) return error(-23, "Facebook is not connected to this account.");
            user.remove("social");
        } else {
            JsonObject social = decodeToken(p.get("social_params"));
            if (social == null) return error(-1, "Invalid social parameters");
            user.add("social", social);
        }
        JsonObject r = ok();
        // The answer reports whether social data is connected after this change.
        r.addProperty("facebook", user.has("social"));
        return r;
    }

    private JsonObject prefs(Map<String, String> p) {
        JsonObject user = user(p);
        if (user == null) return error(-21, "Unknown user cookie");
        // Saving replaces the whole prefs object; nothing is merged. The reply is a bare ok() with
        // no prefs echoed back.
        if (p.containsKey("prefs")) {
            JsonElement prefs;
            try {
                prefs = JsonParser.parseString(p.get("prefs"));
            } catch (RuntimeException e) {
                return error(-1, "Invalid prefs");
            }
            // Valid JSON that is not an object, such as [] or 5, is refused as well.
            if (!prefs.isJsonObject()) return error(-1, "Invalid prefs");
            user.add("prefs", prefs);
            return ok();
        }
        JsonObject r = ok();
        if (user.has("prefs")) {
            r.add("prefs", user.get("prefs"));
        } else {
            JsonObject empty = new JsonObject();
            for (String k : new String[]{"leagues", "league_groups", "teams", "games", "players"}) empty.add(k, new JsonObject());
            empty.addProperty("user_settings", "{}");
            r.add("prefs", empty);
        }
        return r;
    }

    // ------------------------------------------------------------------ teams and players

    private JsonObject positions(Set<Integer> sportIds) {
        // Only the sports present in the list are kept, looked up by lowercased sport name: a
        // sport named "Football" selects the "football" entry.
        JsonObject all = store.sportinfo.getAsJsonObject("positions").getAsJsonObject("rotoworld"), sel = new JsonObject();
        for (int s : sportIds) {
            String name = str(store.sports.get(s), "name").toLowerCase(Locale.US);
            if (all.has(name)) sel.add(name, all.get(name));
        }
        JsonObject out = new JsonObject();
        out.add("rotoworld", sel);
        return out;
    }

    private JsonObject teamList(List<JsonObject> list) {
        JsonArray arr = new JsonArray();
        // Insertion order is kept, so the positions follow the order of the first team seen for
        // each sport, and repeats are dropped.
        Set<Integer> sportIds = new java.util.LinkedHashSet<>();
        for (JsonObject t : list) {
            arr.add(store.teamJson(t));
            sportIds.add(t.get("sport_id").getAsInt());
        }
        JsonObject r = ok();
        r.add("teams", arr);
        r.add("positions", positions(sportIds));
        return r;
    }

    private JsonObject teams(Map<String, String> p) {
        // team_ids wins over league_group_ids, which wins over league_ids. With none of them, only
        // featured teams can match, and without "featured" the list is empty.
        Set<Integer> leagueIds = ids(p.get("league_ids")), groupIds = ids(p.get("league_group_ids")), teamIds = ids(p.get("team_ids"));
        String type = p.getOrDefault("type", "");
        boolean featured = "true".equalsIgnoreCase(p.get("featured")) || "featured".equals(type);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : store.teams.values()) {
            int league = t.get("league_id").getAsInt();
            boolean match;
            if (!teamIds.isEmpty()) match = teamIds.contains(t.get("id").getAsInt());
            else if (!groupIds.isEmpty()) match = groupIds.contains(t.get("league_group_id").getAsInt());
            else if (!leagueIds.isEmpty()) match = leagueIds.contains(league);
            else match = featured;
            // featured=true or type=featured narrows any selection to teams flagged featured.
            if (match && featured) match = flag(t, "featured");
            // For type=athletes a team must have type 1 or belong to a league whose slug starts
            // with "oly-".
            if (match && "athletes".equals(type)) match = num(t, "type", 0) == 1 || str(store.league(league), "slug").startsWith("oly-");
            if (match) out.add(t);
        }
        return teamList(out);
    }

    private JsonObject localTeams(Map<String, String> p) {
        List<JsonObject> out = new ArrayList<>();
        String zip = p.get("postal_code");
        if (zip != null) {
            Map<JsonObject, Integer> score = new LinkedHashMap<>();
            for (JsonObject t : store.teams.values()) {
                String prefix = str(t, "postal_prefix");
                int n = 0;
                while (n < prefix.length() && n < zip.length() && prefix.charAt(n) == zip.charAt(n)) n++;
                if (n >= 2) score.put(t, n);
            }
            out.addAll(score.keySet());
            // Sorted by score, highest first. List.sort is stable, so equal scores keep the
            // store's order.
            out.sort((a, b) -> score.get(b) - score.get(a));
        } else {
            // Without a postal code, teams are ranked by straight-line distance in degrees. Only
            // teams with a latitude take part, and a missing or bad coordinate counts as 0.
            double lat = parseDouble(p.get("latitude")), lon = parseDouble(p.get("longitude"));
            for (JsonObject t : store.teams.values()) if (t.has("latitude")) out.add(t);
            out.sort(Comparator.comparingDouble(t -> Math.hypot(t.get("latitude").getAsDouble() - lat, t.get("longitude").getAsDouble() - lon)));
        }
        // At most six teams are answered, nearest or best-scoring first.
        return teamList(out.subList(0, Math.min(6, out.size())));
    }

    private static double parseDouble(String s) {
        try {
            // Double.parseDouble throws NullPointerException for null, so a missing value also
            // ends as 0.
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private JsonObject providers(Map<String, String> p) {
        String zip = p.getOrDefault("postal_code", "");
        JsonArray arr = new JsonArray();
        // Only exactly five digits find providers; any other zip gives an empty list. Each
        // provider whose postal_prefix starts the zip is listed, with the prefix removed from the
        // copy.
        if (zip.matches("\\d{5}")) {
            for (JsonElement e : store.app.getAsJsonArray("providers")) {
                JsonObject pr = e.getAsJsonObject();
                if (zip.startsWith(str(pr, "postal_prefix"))) {
                    JsonObject o = pr.deepCopy();
                    o.remove("postal_prefix");
                    arr.add(o);
                }
            }
        }
        JsonObject r = ok();
        r.add("providers", arr);
        return r;
    }

    private JsonObject rsn(Map<String, String> p) {
        String zip = p.getOrDefault("zipcode", "");
        JsonObject best = null;
        for (JsonElement e : store.app.getAsJsonArray("rsn")) {
            JsonObject o = e.getAsJsonObject();
            // The longest matching prefix wins: for zip "10012", prefix "100" beats "1". On equal
            // lengths the first entry stays, because the test is strictly greater.
            if (zip.startsWith(str(o, "postal_prefix")) && (best == null || str(o, "postal_prefix").length() > str(best, "postal_prefix").length())) best = o;
        }
        JsonObject out = new JsonObject();
        out.addProperty("zipcode", zip);
        out.add("online_resource_channel_id", best.get("online_resource_channel_id"));
        out.add("callsign", best.get("callsign"));
        JsonObject r = ok();
        r.add("rsn", out);
        return r;
    }

    private JsonObject leagueinfo(Map<String, String> p) {
        // The league is required. The group is optional and, when found, gives the name and slug,
        // while id stays the league's.
        int id = ids(p.get("league_id")).stream().findFirst().orElse(-1);
        JsonObject league = store.league(id);
        if (league == null) return error(-1, "Unknown league");
        int groupId = ids(p.get("league_group_id")).stream().findFirst().orElse(-1);
        JsonObject group = store.groups.get(groupId);
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        info.addProperty("name", group != null ? str(group, "name") : str(league, "name"));
        info.addProperty("slug", group != null ? str(group, "slug") : str(league, "slug"));
        // The tabs are looked up under the league id as a string and copied, because leafTabs
        // changes the array it is given.
        info.add("tabs", leafTabs(store.sportinfo.getAsJsonObject("league_tabs").getAsJsonArray(String.valueOf(id)).deepCopy()));
        JsonObject r = ok();
        r.add("league", info);
        return r;
    }

    /** A tab without nested tabs carries no "tabs" key: the app opens a sub pager for any tabs list. */
    private static JsonArray leafTabs(JsonArray tabs) {
        for (JsonElement e : tabs) {
            JsonObject t = e.getAsJsonObject();
            // Works in place and recurses, so empty "tabs" arrays are removed at every depth.
            if (t.has("tabs") && t.getAsJsonArray("tabs").size() == 0) t.remove("tabs");
            else if (t.has("tabs")) leafTabs(t.getAsJsonArray("tabs"));
        }
        return tabs;
    }

    private JsonObject teaminfo(Map<String, String> p) {
        JsonObject t = store.teams.get(ids(p.get("team_id")).stream().findFirst().orElse(-1));
        if (t == null) return error(-1, "Unknown team");
        JsonObject league = store.league(t.get("league_id").getAsInt());
        // Roster tabs need both the league's has_roster flag and at least one player on this team.
        boolean roster = flag(league, "has_roster") && !store.playersOfTeam(t.get("id").getAsInt()).isEmpty();
        // A depth chart also needs the league's sport_id to be 1; the draft tab needs the team's
        // league_id to be 10.
        boolean football = league.get("sport_id").getAsInt() == 1, draft = t.get("league_id").getAsInt() == 10;
        JsonObject team = new JsonObject();
        team.addProperty("has_draft", draft);
        team.addProperty("has_news", true);
        team.addProperty("has_roster_page", roster);
        team.addProperty("has_depth_chart", roster && football);
        // Teams whose type is 0, or missing, have a schedule.
        team.addProperty("has_schedule", num(t, "type", 0) == 0);
        // The two %s placeholders are left unfilled in the answer.
        team.addProperty("sportstalk_feed_url", "https://stream.sportsfeed.example/feeds/team/" + t.get("id").getAsInt() + "/atom?start=%s&end=%s");
        JsonArray tabs = new JsonArray();
        // Reading back the flag just set keeps the tab list in step with the flags; the tabs
        // follow this fixed order.
        if (flag(team, "has_schedule")) tabs.add(tab("schedule", "Schedule"));
        tabs.add(tab("news", "News"));
        if (roster) tabs.add(tab("player_news", "Player News"));
        if (roster) tabs.add(tab("roster_page", "Roster"));
        if (roster && football) tabs.add(tab("depth_chart", "Depth Chart"));
        if (draft) tabs.add(tab("draft", "Draft"));
        JsonObject r = ok();
        r.add("team", team);
        r.add("tabs", tabs);
        return r;
    }

    private static JsonObject tab(String type, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("name", name);
        return o;
    }

    /**
     * Shared by roster, players_info and player. The headshot URL is a path without the host,
     * unlike the links mediaJson builds.
     */
    static JsonObject rosterJson(Store store, JsonObject pl) {
        JsonObject o = new JsonObject();
        JsonObject team = store.teams.get(pl.get("team_id").getAsInt());
        o.addProperty("id", pl.get("id").getAsString());
        o.add("first_name", pl.get("first_name"));
        o.add("last_name", pl.get("last_name"));
        o.addProperty("display_name", str(pl, "first_name") + " " + str(pl, "last_name"));
        o.add("height", pl.get("height"));
        o.add("weight", pl.get("weight"));
        o.add("country", pl.get("country"));
        o.addProperty("name_sort", str(pl, "last_name") + ", " + str(pl, "first_name"));
        o.add("birth_date", pl.get("birth_date"));
        o.addProperty("headshot_url", "/headshots/" + pl.get("id").getAsInt() + ".png");
        o.addProperty("sport_name", str(store.sports.get(team.get("sport_id").getAsInt()), "name"));
        o.add("number", pl.get("number"));
        o.add("position", pl.get("position"));
        o.addProperty("active", true);
        JsonObject status = new JsonObject();
        // Any non-empty injury_status turns the code to "Q" and is used as the description;
        // otherwise the player is "A" and "Active".
        boolean injured = !str(pl, "injury_status").isEmpty();
        status.addProperty("code", injured ? "Q" : "A");
        status.addProperty("description", injured ? str(pl, "injury_status") : "Active");
        o.add("status", status);
        o.add("depth_position", pl.get("depth_position"));
        return o;
    }

    private JsonObject roster(Map<String, String> p) {
        List<JsonObject> pls = new ArrayList<>();
        Set<Integer> teamIds = ids(p.get("team_id")), leagueIds = ids(p.get("league_ids"));
        boolean featured = "featured".equals(p.get("type"));
        for (JsonObject pl : store.players.values()) {
            JsonObject team = store.teams.get(pl.get("team_id").getAsInt());
            // team_id wins over league_ids. With neither, only type=featured selects anything, and
            // then only players of leagues whose slug starts with "oly-".
            boolean match = !teamIds.isEmpty() ? teamIds.contains(pl.get("team_id").getAsInt())
                    : leagueIds.isEmpty() ? featured && str(store.league(pl.get("league_id").getAsInt()), "slug").startsWith("oly-")
                    : leagueIds.contains(pl.get("league_id").getAsInt());
            // Under featured, a player's team must also be flagged featured.
            if (match && featured) match = flag(team, "featured");
            if (match) pls.add(pl);
        }
        boolean depth = "depth_chart".equals(p.get("type"));
        // The depth chart sorts by position, then depth_position, both as strings, so "10" comes
        // before "2". Every other list sorts by last name.
        if (depth) pls.sort(Comparator.comparing((JsonObject x) -> str(x, "position")).thenComparing(x -> str(x, "depth_position")));
        else pls.sort(Comparator.comparing((JsonObject x) -> str(x, "last_name")));
        JsonObject roster = new JsonObject();
        JsonArray groupBy = new JsonArray(), positions = new JsonArray(), list = new JsonArray();
        groupBy.add("position");
        Set<String> seen = new java.util.LinkedHashSet<>();
        for (JsonObject pl : pls) {
            list.add(rosterJson(store, pl));
            // Positions are listed once each, in the order they first appear after sorting.
            if (seen.add(str(pl, "position"))) {
                JsonObject pos = new JsonObject();
                pos.addProperty("name", str(pl, "position"));
                pos.addProperty("alias", str(pl, "position"));
                positions.add(pos);
            }
        }
        roster.add("group_by", groupBy);
        // Athlete lists go by name, not by position.
        roster.add("positions", featured || "athletes".equals(p.get("type")) ? new JsonArray() : positions);
        roster.add("roster", list);
        JsonObject r = ok();
        r.add("roster", roster);
        return r;
    }

    private JsonObject playersInfo(Map<String, String> p) {
        JsonArray arr = new JsonArray();
        // Unknown ids are skipped, and the answer follows the id set's order.
        for (int id : ids(p.get("player_ids"))) {
            JsonObject pl = store.players.get(id);
            if (pl == null) continue;
            JsonObject o = rosterJson(store, pl);
            o.addProperty("league_id", pl.get("league_id").getAsString());
            o.add("team", store.teamJson(store.teams.get(pl.get("team_id").getAsInt())));
            arr.add(o);
        }
        JsonObject r = ok();
        r.add("players", arr);
        return r;
    }

    private JsonObject player(Map<String, String> p) {
        JsonObject pl = store.players.get(ids(p.get("player_id")).stream().findFirst().orElse(-1));
        if (pl == null) return error(-1, "Unknown player");
        JsonObject team = store.teams.get(pl.get("team_id").getAsInt());
        JsonObject player = rosterJson(store, pl);
        player.addProperty("country_code", str(pl, "country"));
        player.addProperty("flag_url", "/logos/flags/" + str(pl, "country") + ".png");
        JsonObject medals = new JsonObject();
        // Medal results for all events come from games.medals with no parameters and are searched
        // for this player's id.
        JsonObject med = games.medals(new java.util.HashMap<>()).getAsJsonObject("medals");
        for (JsonElement e : med.getAsJsonArray("medal_detail")) {
            JsonObject md = e.getAsJsonObject().getAsJsonObject("medal_details");
            for (String kind : new String[]{"gold_medalists", "silver_medalists", "bronze_medalists"}) {
                for (JsonElement m : md.getAsJsonArray(kind)) {
                    for (JsonElement ps : m.getAsJsonObject().getAsJsonArray("players")) {
                        if (ps.getAsJsonObject().get("id").getAsInt() == pl.get("id").getAsInt()) {
                            JsonObject one = new JsonObject();
                            // The medal kind is the text before the first underscore:
                            // "gold_medalists" gives "gold".
                            one.addProperty("medal", kind.substring(0, kind.indexOf('_')));
                            one.add("event", m.getAsJsonObject().get("competition_name"));
                            // Keyed by game id, so a second medal in the same game replaces the
                            // first.
                            medals.add(m.getAsJsonObject().get("game_id").getAsString(), one);
                        }
                    }
                }
            }
        }
        player.add("medals", medals);
        JsonArray data = new JsonArray();
        data.add(nameValue("Team", str(team, "name")));
        data.add(nameValue("Position", str(pl, "position")));
        data.add(nameValue("Number", str(pl, "number")));
        data.add(nameValue("Height", str(pl, "height")));
        data.add(nameValue("Weight", str(pl, "weight")));
        data.add(nameValue("Born", str(pl, "birth_date")));
        player.add("player_data", data);
        JsonObject model = new JsonObject();
        model.add("player", player);
        JsonArray teams = new JsonArray();
        JsonObject t = new JsonObject();
        t.add("id", team.get("id"));
        t.add("alias", team.get("alias"));
        t.add("short_name", team.get("short_name"));
        t.add("name", team.get("name"));
        t.add("logo_url", team.get("logo_url"));
        teams.add(t);
        model.add("teams", teams);
        JsonArray tabs = new JsonArray();
        // Only the Stats tab has a URL, a path without the host; the News and Games tabs have
        // empty ones.
        tabs.add(cardTab("Stats", "/playerpages/" + pl.get("id").getAsInt() + "/stats/", 1));
        tabs.add(cardTab("News", "", 2));
        tabs.add(cardTab("Games", "", 3));
        JsonObject r = ok();
        r.add("player", model);
        r.add("tabs", tabs);
        return r;
    }

    private static JsonObject nameValue(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", value);
        o.addProperty("flag_url", "");
        return o;
    }

    private static JsonObject cardTab(String name, String url, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("url", url);
        o.addProperty("type", type);
        return o;
    }

    /** Per-game stat lines of a player from the games of his team (seeded by player and game), and their totals. */
    private JsonObject playerStats(Map<String, String> p) {
        JsonObject pl = store.players.get(ids(p.get("player_id")).stream().findFirst().orElse(-1));
        if (pl == null) return error(-1, "Unknown player");
        int sportId = store.teams.get(pl.get("team_id").getAsInt()).get("sport_id").getAsInt();
        // Three stat columns are chosen by sport_id: 1, 2 and 3 have their own, and any other id
        // gets goals, assists and shots.
        String[][] cols = sportId == 1 ? new String[][]{{"YDS", "yards"}, {"TD", "touchdowns"}, {"ATT", "attempts"}}
                : sportId == 2 ? new String[][]{{"PTS", "points"}, {"REB", "rebounds"}, {"AST", "assists"}}
                : sportId == 3 ? new String[][]{{"H", "hits"}, {"HR", "home_runs"}, {"RBI", "rbi"}}
                : new String[][]{{"G", "goals"}, {"A", "assists"}, {"SOG", "shots"}};
        // By default the query is the team's schedule; game_ids replaces it with those games.
        Map<String, String> q = new LinkedHashMap<>();
        q.put("type", "schedule");
        q.put("team_ids", pl.get("team_id").getAsString());
        if (p.containsKey("game_ids")) {
            q.put("type", "ids");
            q.put("game_ids", p.get("game_ids"));
        }
        JsonArray rows = new JsonArray();
        int[] totals = new int[cols.length];
        int played = 0;
        JsonObject next = new JsonObject();
        for (JsonObject g : games.select(q)) {
            int status = g.get("status").getAsInt();
            // Games with status 0 are not counted. The first of them, in select's order, fills
            // next_upcoming_game_info, and later ones are skipped once it is filled.
            if (status == 0) {
                if (next.size() == 0) {
                    boolean home = g.get("home").getAsInt() == pl.get("team_id").getAsInt();
                    JsonObject opp = store.teams.get(g.get(home ? "away" : "home").getAsInt());
                    next.addProperty("game_id", g.get("id").getAsString());
                    next.addProperty("date", fmt(store.gameDate(g)));
                    next.addProperty("opponent", (home ? "vs " : "at ") + str(opp, "short_name"));
                    next.addProperty("opponent_logo_url", str(opp, "logo_url"));
                }
                continue;
            }
            // Every game whose status is not 0 counts as played and gets a row.
            played++;
            JsonObject row = new JsonObject();
            row.addProperty("game_id", g.get("id").getAsInt());
            row.addProperty("date", fmt(store.gameDate(g)));
            // A field event (a race, a medal final) has no opponent: its row shows the event.
            JsonObject opp = store.teams.get(num(g, num(g, "home", -1) == pl.get("team_id").getAsInt() ? "away" : "home", -1));
            row.addProperty("opponent", opp == null ? str(g, "title") : str(opp, "alias"));
            row.addProperty("has_details", true);
            for (int i = 0; i < cols.length; i++) {
                // A fixed formula makes the numbers the same on every request. Player 5 in game 11
                // with sport 1: column 0 is (5*3 + 11) % 120 = 26, column 1 is (20 + 22) % 5 = 2,
                // and column 2 is (25 + 33) % 5 = 3.
                int v = (pl.get("id").getAsInt() * (i + 3) + g.get("id").getAsInt() * (i + 1)) % (i == 0 ? (sportId == 1 ? 120 : 30) : 5);
                totals[i] += v;
                row.addProperty(cols[i][1], v);
            }
            rows.add(row);
        }
        JsonArray columns = new JsonArray();
        // stat_type defaults to "game", which answers the per-game rows. Any other value gives one
        // "This season" row with the game count and the column totals.
        boolean season = !"game".equals(p.getOrDefault("stat_type", "game"));
        columns.add(Games.column(season ? "Season" : "Game", season ? "{{label}}" : "{{opponent}}", "left"));
        for (String[] c : cols) columns.add(Games.column(c[0], "{{" + c[1] + "}}", "right"));
        JsonArray statTotals = new JsonArray();
        if (season) {
            JsonObject tot = new JsonObject();
            tot.addProperty("label", "This season");
            tot.addProperty("games_played", played);
            for (int i = 0; i < cols.length; i++) tot.addProperty(cols[i][1], totals[i]);
            statTotals.add(tot);
        } else {
            statTotals = rows;
        }
        JsonObject stats = new JsonObject();
        stats.add("columns", columns);
        stats.add("stat_totals", statTotals);
        stats.add("next_upcoming_game_info", next);
        JsonObject r = ok();
        r.add("statistics", stats);
        return r;
    }

    private JsonObject leagueLeaders(Map<String, String> p) {
        // Without league_id the league is 10. Index 0 of each record taken from games.records is
        // ranked as the wins.
        int leagueId = ids(p.get("league_id")).stream().findFirst().orElse(10);
        Map<Integer, int[]> recs = games.records(leagueId, null);
        JsonObject teamInfo = new JsonObject(), playerInfo = new JsonObject();
        JsonArray teamStats = new JsonArray(), playerStats = new JsonArray();
        List<Integer> byWins = new ArrayList<>(recs.keySet());
        // Highest wins first. The rank is the place in this order, so teams with equal wins get
        // different ranks.
        byWins.sort((a, b) -> recs.get(b)[0] - recs.get(a)[0]);
        JsonArray ranks = new JsonArray();
        for (int i = 0; i < byWins.size(); i++) {
            JsonObject t = store.teams.get(byWins.get(i)), ti = new JsonObject();
            ti.addProperty("team_alias", str(t, "alias"));
            ti.addProperty("team_id", str(t, "id"));
            ti.addProperty("team_name", str(t, "name"));
            ti.addProperty("short_name", str(t, "short_name"));
            ti.addProperty("team_image_url", str(t, "logo_url"));
            teamInfo.add(str(t, "id"), ti);
            JsonObject rk = new JsonObject();
            rk.addProperty("team_id", str(t, "id"));
            rk.addProperty("value", String.valueOf(recs.get(byWins.get(i))[0]));
            rk.addProperty("rank", String.valueOf(i + 1));
            ranks.add(rk);
        }
        JsonObject wins = new JsonObject();
        wins.addProperty("stat_name", "Wins");
        wins.add("stat_rankings", ranks);
        teamStats.add(wins);
        List<JsonObject> pls = new ArrayList<>();
        for (JsonObject pl : store.players.values()) if (pl.get("league_id").getAsInt() == leagueId) pls.add(pl);
        String[] statNames = {"Points", "Assists"};
        for (int s = 0; s < statNames.length; s++) {
            final int k = s;
            // The value is (id * (k + 7)) % 97, negated so the highest comes first. Player 12 gets
            // 84 points (k = 0) and 96 assists (k = 1), since 12*8 = 96.
            pls.sort(Comparator.comparingInt(pl -> -((pl.get("id").getAsInt() * (k + 7)) % 97)));
            JsonArray pr = new JsonArray();
            // At most 20 players per stat. player_info collects every player ranked in either
            // list, once each by id.
            for (int i = 0; i < Math.min(20, pls.size()); i++) {
                JsonObject pl = pls.get(i), rk = new JsonObject();
                rk.addProperty("team_id", str(pl, "team_id"));
                rk.addProperty("player_id", str(pl, "id"));
                rk.addProperty("value", String.valueOf((pl.get("id").getAsInt() * (k + 7)) % 97));
                rk.addProperty("rank", String.valueOf(i + 1));
                pr.add(rk);
                JsonObject pi = new JsonObject();
                pi.addProperty("player_id", str(pl, "id"));
                pi.addProperty("player_first_name", str(pl, "first_name"));
                pi.addProperty("player_last_name", str(pl, "last_name"));
                pi.addProperty("position", str(pl, "position"));
                pi.addProperty("headshot_url", "/headshots/" + str(pl, "id") + ".png");
                pi.addProperty("team_id", str(pl, "team_id"));
                playerInfo.add(str(pl, "id"), pi);
            }
            JsonObject st = new JsonObject();
            st.addProperty("stat_name", statNames[s]);
            st.add("stat_rankings", pr);
            playerStats.add(st);
        }
        JsonObject leaders = new JsonObject(), list = new JsonObject();
        leaders.add("team_stats", teamStats);
        leaders.add("player_stats", playerStats);
        leaders.add("player_info", playerInfo);
        list.add("league_leaders", leaders);
        list.add("team_info", teamInfo);
        JsonObject r = ok();
        r.add("league_leader_list", list);
        return r;
    }

    private JsonObject search(Map<String, String> p) {
        // Only players are searched, by a lowercase substring of "first last", so "ith j" finds
        // "Keith Jones". A blank query gives no results.
        String q = p.getOrDefault("query", "").trim().toLowerCase(Locale.US);
        JsonArray out = new JsonArray();
        if (!q.isEmpty()) {
            for (JsonObject pl : store.players.values()) {
                String name = (str(pl, "first_name") + " " + str(pl, "last_name")).toLowerCase(Locale.US);
                if (!name.contains(q)) continue;
                JsonObject team = store.teams.get(pl.get("team_id").getAsInt()), res = new JsonObject(), d = new JsonObject();
                res.addProperty("name", str(pl, "first_name") + " " + str(pl, "last_name"));
                res.addProperty("object_id", str(pl, "id"));
                d.addProperty("team_id", str(team, "id"));
                d.addProperty("team_name", str(team, "name"));
                d.addProperty("team_logo_url", str(team, "logo_url"));
                d.addProperty("position", str(pl, "position"));
                d.addProperty("league_id", str(pl, "league_id"));
                d.addProperty("first_name", str(pl, "first_name"));
                d.addProperty("last_name", str(pl, "last_name"));
                d.addProperty("headshot_url", "/headshots/" + str(pl, "id") + ".png");
                res.add("details", d);
                out.add(res);
            }
        }
        JsonObject r = ok();
        r.add("search_results", out);
        return r;
    }

    // ------------------------------------------------------------------ media

    /** An article, video or player-news item in the MultiMediaItem shape; its links point at this server. */
    JsonObject mediaJson(JsonObject a, String host) {
        JsonObject o = new JsonObject();
        String id = a.get("id").getAsString(), type = a.get("type").getAsString();
        Instant date = Store.now().minus(Duration.ofHours(a.get("hours_ago").getAsInt()));
        o.addProperty("id", id);
        o.add("title", a.get("title"));
        o.add("headline", a.get("title"));
        o.add("author", a.get("author"));
        o.addProperty("blog_id", "blog-" + a.get("league_id").getAsInt());
        o.addProperty("url", "video".equals(type) ? host + "/video/" + id + ".m3u8" : host + "/articles/" + id + "/");
        o.addProperty("duration", num(a, "duration", 0));
        String body = "<p>" + a.get("title").getAsString() + ".</p><p>Reported by " + a.get("author").getAsString() + ".</p>";
        o.addProperty("detailed_description", body);
        o.addProperty("thumbnail_url", host + "/images/articles/" + id + ".jpg");
        o.addProperty("ad_tag", "");
        o.addProperty("type", type);
        o.addProperty("content", body);
        o.addProperty("body", body);
        o.addProperty("start_datetime", fmt(date));
        o.addProperty("end_datetime", fmt(date.plus(Duration.ofDays(30))));
        o.add("tags", a.get("tags"));
        o.addProperty("feed_title", str(store.league(a.get("league_id").getAsInt()), "short_name") + " News");
        o.add("team_ids", a.get("team_ids"));
        o.addProperty("game_id", "");
        o.add("external_id", a.get("external_id"));
        o.addProperty("external_advertiser_id", "");
        o.addProperty("sport_tag", str(store.sportOfLeague(a.get("league_id").getAsInt()), "slug"));
        o.addProperty("league_tag", str(store.league(a.get("league_id").getAsInt()), "slug"));
        o.addProperty("api_url", host + "/comments/api/");
        o.addProperty("comment_url", host + "/comments/" + id + "/");
        // Items tied to a player also get player_info and fantasy_info. injury_type is "Knee"
        // whenever any injury_status is set.
        if (a.has("player_id")) {
            JsonObject pl = store.players.get(a.get("player_id").getAsInt()), info = new JsonObject(), fantasy = new JsonObject();
            info.add("first_name", pl.get("first_name"));
            info.add("last_name", pl.get("last_name"));
            info.addProperty("headshot_url", host + "/headshots/" + pl.get("id").getAsInt() + ".png");
            info.add("position", pl.get("position"));
            info.addProperty("team_id", pl.get("team_id").getAsString());
            info.addProperty("player_id", pl.get("id").getAsString());
            info.addProperty("injury_status", str(pl, "injury_status"));
            info.addProperty("injury_type", str(pl, "injury_status").isEmpty() ? "" : "Knee");
            o.add("player_info", info);
            fantasy.addProperty("league_id", pl.get("league_id").getAsString());
            fantasy.addProperty("player_id", pl.get("id").getAsString());
            // The fantasy league of the player's sport (slug "fantasy-..."), which the news row's popup offers too.
            int sport = store.league(pl.get("league_id").getAsInt()).get("sport_id").getAsInt();
            fantasy.addProperty("sport_id", String.valueOf(sport));
            // Each fantasy league of the sport writes over the one before, so the last match in
            // store.leagues' order is kept.
            for (JsonObject l : store.leagues.values()) {
                if (l.get("sport_id").getAsInt() == sport && str(l, "slug").startsWith("fantasy-")) fantasy.addProperty("fantasy_league_id", l.get("id").getAsString());
            }
            o.add("fantasy_info", fantasy);
        }
        return o;
    }

    /** Articles newest first. */
    List<JsonObject> sortedArticles() {
        // The copy is sorted by hours_ago, smallest first, i.e. newest first; the store's list is
        // not reordered.
        List<JsonObject> all = new ArrayList<>(store.articles);
        all.sort(Comparator.comparingInt(a -> a.get("hours_ago").getAsInt()));
        return all;
    }

    private JsonObject multimedia(Map<String, String> p, String host) {
        List<String> types = Store.list(p.get("types")), wanted = Store.list(p.get("ids"));
        wanted.addAll(Store.list(p.get("external_ids")));
        Set<Integer> teamIds = ids(p.get("team_ids")), leagueIds = ids(p.get("league_ids")), playerIds = ids(p.get("player_ids"));
        playerIds.addAll(ids(p.get("player_id")));
        // A game_id adds that game's teams to the team filter.
        JsonObject game = p.containsKey("game_id") ? store.games.get(ids(p.get("game_id")).stream().findFirst().orElse(-1)) : null;
        if (game != null) teamIds.addAll(store.gameTeams(game));
        // A game without teams (a draft) has its league's media.
        if (game != null && store.gameTeams(game).isEmpty()) leagueIds.add(game.get("league_id").getAsInt());
        String position = p.get("position");
        boolean top = "true".equalsIgnoreCase(p.get("top_news_only")), olympics = "true".equalsIgnoreCase(p.get("olympics"));
        List<JsonObject> matched = new ArrayList<>();
        // A finished game's own videos (highlights, the postgame show, the condensed game) come first.
        if (game != null && game.get("status").getAsInt() == 2 && (types.isEmpty() || types.contains("video"))) {
            for (String kind : new String[]{"highlights", "postgame", "condensed game"}) {
                JsonObject v = new JsonObject();
                v.addProperty("id", kind.replace(' ', '-') + "-" + game.get("id").getAsInt());
                v.addProperty("type", "video");
                v.addProperty("title", games.gameJson(game, false, null).get("title").getAsString() + ": " + kind);
                v.addProperty("author", "Scores Video");
                JsonArray gameTeams = new JsonArray();
                store.gameTeams(game).forEach(gameTeams::add);
                v.add("team_ids", gameTeams);
                v.add("league_id", game.get("league_id"));
                v.addProperty("hours_ago", 0);
                v.addProperty("external_id", "luid-" + kind.replace(' ', '-') + "-" + game.get("id").getAsInt());
                v.add("tags", new JsonArray());
                v.addProperty("duration", 120);
                matched.add(v);
            }
        }
        for (JsonObject a : sortedArticles()) {
            if (!types.isEmpty() && !types.contains(str(a, "type"))) continue;
            if (!wanted.isEmpty() && !wanted.contains(str(a, "id")) && !wanted.contains(str(a, "external_id"))) continue;
            if (!playerIds.isEmpty() && !playerIds.contains(num(a, "player_id", -1))) continue;
            // With a team or league filter, an article passes when its league matches or any of
            // its teams does.
            if (!teamIds.isEmpty() || !leagueIds.isEmpty()) {
                boolean hit = leagueIds.contains(a.get("league_id").getAsInt());
                for (JsonElement t : a.getAsJsonArray("team_ids")) hit |= teamIds.contains(t.getAsInt());
                if (!hit) continue;
            }
            // A position filter keeps only player news whose player plays that position.
            if (position != null && (!a.has("player_id") || !position.equals(str(store.players.get(a.get("player_id").getAsInt()), "position")))) continue;
            if (top && !flag(a, "top")) continue;
            if (olympics && !flag(a, "olympics")) continue;
            matched.add(a);
        }
        // The paging window runs from start_index, inclusive, to end_index, exclusive, clamped to
        // the list: start 10 and end 20 over 15 matches answer items 10 to 14.
        int start = ids(p.get("start_index")).stream().findFirst().orElse(0);
        int end = p.containsKey("end_index") ? ids(p.get("end_index")).stream().findFirst().orElse(matched.size()) : matched.size();
        JsonArray items = new JsonArray();
        for (int i = start; i < Math.min(end, matched.size()); i++) {
            JsonObject m = mediaJson(matched.get(i), host);
            // Every item answered for a game carries that game's id, generated or not.
            if (game != null) m.addProperty("game_id", game.get("id").getAsString());
            items.add(m);
        }
        JsonObject r = ok();
        r.add("items", items);
        return r;
    }

    private JsonObject draft(Map<String, String> p) {
        // Only the first draft in the store is ever answered.
        JsonObject d = store.app.getAsJsonArray("drafts").get(0).getAsJsonObject();
        int leagueId = d.get("league_id").getAsInt();
        Set<Integer> asked = ids(p.get("league_id"));
        int teamId = ids(p.get("team_id")).stream().findFirst().orElse(-1);
        // A league_id other than the draft's league, or a team from another league, gets an error.
        if (!asked.isEmpty() && !asked.contains(leagueId)) return error(-1, "No draft for this league");
        if (teamId > 0 && num(store.teams.get(teamId), "league_id", -1) != leagueId) return error(-1, "No draft for this team");
        List<JsonObject> teams = store.teamsOfLeague(leagueId);
        int rounds = d.get("round_count").getAsInt(), total = rounds * teams.size();
        // The number of picks made grows by one every two hours after the start of yesterday,
        // capped at the total. Example: picks_made 5 at 10:00 today gives 34 hours, so 5 + 17 = 22
        // picks.
        long hours = Duration.between(Store.dayStart(0).minus(Duration.ofHours(24)), Store.now()).toHours();
        int made = (int) Math.min(total, d.get("picks_made").getAsInt() + hours / 2);
        JsonArray positions = d.getAsJsonArray("positions"), colleges = d.getAsJsonArray("colleges");
        JsonObject out = new JsonObject();
        out.addProperty("league_id", leagueId);
        out.add("competition_id", d.get("competition_id"));
        out.addProperty("round_count", rounds);
        // With 22 picks made and 10 teams, the display round is 22/10 + 1 = 3, capped at
        // round_count.
        out.addProperty("display_round", Math.min(rounds, made / teams.size() + 1));
        JsonArray teamArr = new JsonArray(), picks = new JsonArray();
        for (JsonObject t : teams) {
            JsonObject o = new JsonObject();
            o.add("id", t.get("id"));
            o.add("name", t.get("name"));
            o.add("logo_url", t.get("logo_url"));
            teamArr.add(o);
        }
        for (int i = 0; i < total; i++) {
            int round = i / teams.size() + 1, number = i % teams.size() + 1;
            // Snake order: odd rounds follow the team list and even rounds reverse it. With 4
            // teams, overall pick 6 (i = 5) is round 2, number 2, and goes to teams.get(2).
            JsonObject t = teams.get(round % 2 == 1 ? number - 1 : teams.size() - number);
            // Filtering by team drops the other teams' picks, but overall and number keep their
            // league-wide values.
            if (teamId > 0 && t.get("id").getAsInt() != teamId) continue;
            JsonObject pick = new JsonObject();
            pick.add("team_id", t.get("id"));
            pick.addProperty("round", round);
            pick.addProperty("overall", i + 1);
            pick.addProperty("number", number);
            // The pick at index made is on the clock; once every pick is made, none is.
            pick.addProperty("on_the_clock", i == made);
            // Made picks get made-up player details drawn from fixed lists by pick index, and
            // player_id is 90000 + i.
            if (i < made) {
                pick.add("position", positions.get(i % positions.size()));
                pick.addProperty("player_id", 90000 + i);
                pick.addProperty("first_name", new String[]{"Brady", "Colt", "Dane", "Emmett", "Ford", "Grant", "Hayes"}[i % 7]);
                pick.addProperty("last_name", new String[]{"Alder", "Birch", "Cedar", "Dunn", "Elm", "Frost", "Glen", "Holm"}[(i * 3) % 8]);
                pick.add("college_name", colleges.get(i % colleges.size()));
                pick.addProperty("college_id", 700 + i % colleges.size());
                pick.addProperty("amateur_name", colleges.get(i % colleges.size()).getAsString());
                pick.addProperty("height", 70 + i % 8);
                pick.addProperty("weight", 190 + (i * 7) % 120);
                if (i == made - 1) pick.addProperty("callout_text", "Latest pick");
            } else {
                if (i == made) pick.addProperty("callout_text", "On the clock");
            }
            picks.add(pick);
        }
        out.add("teams", teamArr);
        out.add("draft", picks);
        out.add("positions", positions);
        JsonObject r = ok();
        r.add("draft", out);
        return r;
    }

    private JsonObject radio(Map<String, String> p, String host) {
        JsonObject radio = store.media.getAsJsonObject("radio"), details = new JsonObject();
        int channelId = ids(p.get("channel_id")).stream().findFirst().orElse(-1), podcastId = ids(p.get("podcast_id")).stream().findFirst().orElse(-1);
        JsonArray podcasts = new JsonArray(), featured = new JsonArray(), episodes = new JsonArray(), channels = new JsonArray(), shows = new JsonArray();
        for (JsonElement e : radio.getAsJsonArray("podcasts")) {
            JsonObject pc = e.getAsJsonObject(), o = new JsonObject();
            int id = pc.get("podcast_id").getAsInt();
            o.add("podcast_id", pc.get("podcast_id"));
            o.add("description", pc.get("description"));
            o.add("podcast_title", pc.get("podcast_title"));
            o.addProperty("podcast_logo_url", host + "/images/podcasts/" + id + ".png");
            o.addProperty("episode_count", 4);
            // The podcasts list is filtered by channel_id, or holds all of them when none is sent.
            // featured holds every odd podcast id, whatever the channel.
            if (channelId < 0 || pc.get("channel_id").getAsInt() == channelId) podcasts.add(o);
            if (id % 2 == 1) featured.add(o);
            // Only the asked podcast gets episodes: four of them, k = 0 newest as "Episode 4",
            // with the publication day stepping 2k days back from today and episode_id id*100 + k.
            if (id == podcastId) {
                for (int k = 0; k < 4; k++) {
                    JsonObject ep = new JsonObject();
                    ep.addProperty("episode_id", id * 100 + k);
                    ep.addProperty("episode_url", host + "/audio/podcast-" + id + "-" + k + ".mp3");
                    ep.addProperty("description", pc.get("podcast_title").getAsString() + ", episode " + (4 - k));
                    ep.addProperty("episode_count", 4);
                    ep.addProperty("episode_title", "Episode " + (4 - k) + ": " + new String[]{"Week in review", "Trade talk", "Rookie watch", "Mailbag"}[k]);
                    ep.addProperty("publication_datetime", fmt(Store.dayStart(-k * 2).plus(Duration.ofHours(10))));
                    ep.addProperty("duration", 1800 + k * 300);
                    episodes.add(ep);
                }
            }
        }
        for (JsonElement e : radio.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            int count = 0;
            // podcast_count counts all podcasts of the channel, unaffected by the channel_id
            // filter.
            for (JsonElement pc : radio.getAsJsonArray("podcasts")) if (pc.getAsJsonObject().get("channel_id").getAsInt() == c.get("channel_id").getAsInt()) count++;
            c.addProperty("podcast_count", count);
            channels.add(c);
        }
        for (JsonElement e : radio.getAsJsonArray("shows")) {
            JsonObject s = e.getAsJsonObject(), o = new JsonObject();
            // Shows run relative to the hour now, so one is on air.
            Instant start = Store.now().truncatedTo(java.time.temporal.ChronoUnit.HOURS).plus(Duration.ofHours(s.get("hours_from_now").getAsInt()));
            o.add("show_title", s.get("show_title"));
            o.add("description", s.get("description"));
            o.addProperty("show_logo_url", host + "/images/radio/" + s.get("show_title").getAsString().replace(' ', '-') + ".png");
            o.addProperty("start_datetime", fmt(start));
            o.addProperty("end_datetime", fmt(start.plus(Duration.ofHours(s.get("hours").getAsInt()))));
            shows.add(o);
        }
        details.add("featured", featured);
        details.add("podcasts", podcasts);
        details.add("radio_shows", shows);
        details.add("channels", channels);
        details.add("episodes", episodes);
        JsonObject r = ok();
        r.add("radio_details", details);
        return r;
    }
}
