package com.zalsavan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.zalsavan.stubserver.Store.flag;
import static com.zalsavan.stubserver.Store.fmt;
import static com.zalsavan.stubserver.Store.ids;
import static com.zalsavan.stubserver.Store.num;
import static com.zalsavan.stubserver.Store.str;

/**
 * Games as the app reads them (the "ratings" entries, the game detail, dates, tags, plays, standings, brackets,
 * team schedules, leaderboards, medals and the watch listings), all computed from the stored games.
 */
class Games {
    private static final String[] PERIODS_FOOTBALL = {"1st", "2nd", "3rd", "4th"};
    private final Store store;

    Games(Store store) {
        this.store = store;
    }

    // ------------------------------------------------------------------ game JSON

    private int periods(int sportId) {
        switch (sportId) {
            case 3: return 9;
            case 4: return 3;
            case 5: case 8: return 2;
            default: return 4;
        }
    }

    private int periodsPlayed(JsonObject g) {
        int sportId = store.league(g.get("league_id").getAsInt()).get("sport_id").getAsInt();
        int status = g.get("status").getAsInt();
        if (status == 0) return 0;
        if (status == 2) return periods(sportId);
        String clock = g.has("clock") ? g.getAsJsonArray("clock").get(0).getAsString() : "";
        String digits = clock.replaceAll("[^0-9]", "");
        int n = digits.isEmpty() ? 1 : Integer.parseInt(digits);
        if (sportId == 5) return n > 45 ? 2 : 1;
        return Math.max(1, Math.min(n, periods(sportId)));
    }

    /** Splits a score over the periods played, the same way on every call. */
    List<Integer> box(int total, int played, int seed) {
        List<Integer> out = new ArrayList<>();
        int left = total;
        for (int i = 0; i < played; i++) {
            int part = i == played - 1 ? left : Math.min(left, (total / played) + ((seed + i * 7) % 3) - 1);
            part = Math.max(0, part);
            out.add(part);
            left -= part;
        }
        return out;
    }

    private List<Integer> scores(JsonObject g) {
        List<Integer> s = new ArrayList<>();
        if (g.has("score")) for (JsonElement e : g.getAsJsonArray("score")) s.add(e.getAsInt());
        return s;
    }

    private String clockText(JsonObject g) {
        if (g.get("status").getAsInt() == 2) return "Final";
        if (!g.has("clock")) return "";
        JsonArray c = g.getAsJsonArray("clock");
        return (c.get(0).getAsString() + " " + c.get(1).getAsString()).trim();
    }

    /** One game in the shape both Game(JSONObject) and GameDataModel read. */
    JsonObject gameJson(JsonObject g, boolean detail, String provider) {
        int id = g.get("id").getAsInt(), leagueId = g.get("league_id").getAsInt(), status = g.get("status").getAsInt();
        JsonObject league = store.league(leagueId), sport = store.sportOfLeague(leagueId);
        int sportId = sport.get("id").getAsInt();
        Instant date = store.gameDate(g);
        List<Integer> teamIds = store.gameTeams(g);
        boolean leaderboard = g.has("field");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("competition_id", store.competitionOf(leagueId));
        o.addProperty("sport_id", sportId);
        o.addProperty("league_id", leagueId);
        JsonArray groupIds = new JsonArray();
        Set<Integer> groupSet = new LinkedHashSet<>();
        for (int t : teamIds) {
            int gid = num(store.teams.get(t), "league_group_id", -1);
            if (gid > 0) groupSet.add(gid);
        }
        groupSet.forEach(groupIds::add);
        o.add("league_group_ids", groupIds);
        o.addProperty("sport", str(sport, "slug"));
        o.addProperty("league", str(league, "slug"));
        String cell = g.has("cell") ? g.get("cell").getAsString() : "";
        o.addProperty("client_cell_type", cell);
        JsonObject away = leaderboard ? null : store.teams.get(teamIds.get(0)), home = leaderboard ? null : store.teams.get(teamIds.get(1));
        String title = leaderboard ? g.get("title").getAsString()
                : str(away, "short_name") + " " + str(sport, "game_preposition") + " " + str(home, "short_name");
        o.addProperty("title", title);
        o.addProperty("short_title", leaderboard ? title : str(away, "alias") + " " + str(sport, "game_preposition") + " " + str(home, "alias"));
        o.addProperty("subtitle", g.has("series_cell") ? "Playoffs" : str(g, "subtitle"));
        o.addProperty("state", "");
        o.addProperty("status", status);
        o.addProperty("date", fmt(date));
        o.addProperty("date_type", 0);
        if (g.has("end_day")) o.addProperty("end_date", fmt(Store.dayStart(g.get("end_day").getAsInt()).plus(Duration.ofHours(23))));
        String clock = clockText(g);
        if (leaderboard && status == 1 && g.has("lap")) {
            clock = "Lap " + g.getAsJsonArray("lap").get(0).getAsInt() + "/" + g.getAsJsonArray("lap").get(1).getAsInt();
        } else if (leaderboard && status == 1) {
            clock = "draft".equals(cell) ? "Live" : "Round 3";
        }
        o.addProperty("game_clock", clock);
        JsonObject sgc = new JsonObject();
        if (status == 1) {
            String[] parts = clock.split(" ", 2);
            sgc.addProperty("l1", parts[0]);
            sgc.addProperty("l2", parts.length > 1 ? parts[1] : "");
        } else if (status == 2) {
            sgc.addProperty("l1", "Final");
        }
        o.add("short_game_clock", sgc);
        String venue = leaderboard ? str(g, "venue") : str(home, "venue");
        o.addProperty("venue", venue);
        o.addProperty("venue_id", 300 + (leaderboard ? leagueId : teamIds.get(1) % 1000));
        o.addProperty("series_info", seriesInfo(g));
        o.addProperty("season", 2);
        o.addProperty("format", 0);
        o.addProperty("featured", flag(g, "featured"));
        o.addProperty("has_tv_schedule", flag(g, "watch"));
        o.addProperty("has_watch_online", flag(g, "watch"));
        o.addProperty("tournament_id", num(g, "tournament_id", 0));
        o.addProperty("has_bracket", g.has("tournament_id"));

        List<Integer> sc = scores(g);
        JsonArray winners = new JsonArray();
        if (status == 2 && !leaderboard && sc.size() == 2 && !sc.get(0).equals(sc.get(1))) {
            winners.add(sc.get(0) > sc.get(1) ? teamIds.get(0) : teamIds.get(1));
        } else if (status == 2 && leaderboard) {
            winners.add(teamIds.get(0));
        }
        o.add("winning_team_ids", winners);
        o.add("teams", teamsBlock(g, teamIds, leaderboard));
        o.add("scores", leaderboard ? leaderboardScores(g, teamIds) : h2hScores(g, sc));
        o.addProperty("scores_description", status == 2 ? "Final" : status == 1 ? "Live" : "");
        int rating = 40 + (id * 37) % 60;
        JsonObject gex = new JsonObject();
        gex.addProperty("default", rating);
        JsonArray adj = new JsonArray();
        adj.add((id % 5) - 2);
        adj.add((id % 3) + 1);
        gex.add("team_fan_adjust", adj);
        JsonObject teaser = new JsonObject();
        teaser.addProperty("default", rating > 75 ? "Must watch" : rating > 55 ? "Worth a look" : "Catch the highlights");
        JsonArray fan = new JsonArray();
        fan.add("Big game for your team");
        fan.add("Big game for your team");
        teaser.add("team_fan", fan);
        o.add(status == 0 ? "gex_predict" : "gex", gex);
        o.add(status == 0 ? "gex_predict_teasers" : "gex_teasers", teaser);
        o.addProperty("rating", rating);
        JsonArray info = new JsonArray();
        info.add(info("Venue", "venue", venue));
        if (flag(g, "watch")) info.add(info("TV", "tv", "SN" + (1 + id % 2)));
        o.add("game_info", info);
        if ("draft".equals(cell)) o.add("draft", draftCell(leagueId));
        if (flag(g, "watch")) {
            o.add("schedule", schedule(g, date, provider));
            JsonObject tv = Store.themed("/logos/channels/" + (901 + id % 2) + ".png");
            o.add("tv_network", tv);
        }
        if (!leaderboard && status == 0 && sportId <= 5) o.add("odds_data", odds(g, sportId, teamIds));
        if (!leaderboard && status == 0 && sportId == 3) o.add("pitcher_matchup_data", pitchers(teamIds));
        if (detail) addDetail(o, g, teamIds, sc, leaderboard);
        return o;
    }

    /** The draft as its game cell shows it: the last picks made and the one on the clock. */
    private JsonObject draftCell(int leagueId) {
        Map<String, String> q = new LinkedHashMap<>();
        q.put("league_id", String.valueOf(leagueId));
        JsonObject d = new Api(store).handle("draft", q, "").getAsJsonObject("draft");
        JsonArray picks = d.getAsJsonArray("draft"), latest = new JsonArray();
        int clock = 0;
        while (clock < picks.size() - 1 && !picks.get(clock).getAsJsonObject().get("on_the_clock").getAsBoolean()) clock++;
        for (int i = Math.max(0, clock - 2); i <= clock; i++) latest.add(picks.get(i));
        d.add("draft", latest);
        return d;
    }

    private static JsonObject info(String title, String type, String value) {
        JsonObject i = new JsonObject();
        i.addProperty("title", title);
        i.addProperty("type", type);
        i.addProperty("value", value);
        return i;
    }

    private String seriesInfo(JsonObject g) {
        if (!g.has("series_cell")) return "";
        int[] wins = seriesWins(g.get("series_cell").getAsInt(), store.gameDate(g).plusSeconds(1));
        JsonObject a = store.teams.get(g.get("away").getAsInt()), h = store.teams.get(g.get("home").getAsInt());
        if (wins[0] == wins[1]) return "Series tied " + wins[0] + "-" + wins[1];
        return (wins[0] > wins[1] ? str(a, "alias") : str(h, "alias")) + " leads series " + Math.max(wins[0], wins[1]) + "-" + Math.min(wins[0], wins[1]);
    }

    /** Wins of the away and home side of a bracket cell in the series games finished before the given time. */
    int[] seriesWins(int cell, Instant before) {
        int[] wins = new int[2];
        Integer first = null;
        for (JsonObject g : store.games.values()) {
            if (num(g, "series_cell", -1) != cell) continue;
            if (first == null) first = g.get("away").getAsInt();
            if (g.get("status").getAsInt() != 2 || !store.gameDate(g).isBefore(before)) continue;
            List<Integer> s = scores(g);
            int winner = s.get(0) > s.get(1) ? g.get("away").getAsInt() : g.get("home").getAsInt();
            wins[winner == first ? 0 : 1]++;
        }
        return wins;
    }

    private JsonObject teamsBlock(JsonObject g, List<Integer> teamIds, boolean leaderboard) {
        JsonObject t = new JsonObject();
        JsonArray ids = new JsonArray(), names = new JsonArray(), shorts = new JsonArray(), aliases = new JsonArray(), logos = new JsonArray(),
                ranks = new JsonArray(), details = new JsonArray(), records = new JsonArray(), countries = new JsonArray(), playerIds = new JsonArray();
        Map<Integer, int[]> recs = records(g.get("league_id").getAsInt(), store.gameDate(g));
        boolean oly = store.league(g.get("league_id").getAsInt()).get("slug").getAsString().startsWith("oly-");
        for (int id : teamIds) {
            JsonObject team = store.teams.get(id);
            ids.add(id);
            names.add(str(team, "name"));
            shorts.add(str(team, "short_name"));
            aliases.add(str(team, "alias"));
            logos.add(Store.themed(str(team, "logo_url")));
            ranks.add("");
            details.add(true);
            int[] r = recs.getOrDefault(id, new int[3]);
            JsonObject rec = new JsonObject();
            rec.addProperty("wins", r[0]);
            rec.addProperty("losses", r[1]);
            rec.addProperty("ties", r[2]);
            records.add(rec);
            if (oly) countries.add(str(team, "alias"));
            if (num(team, "type", 0) == 1) {
                List<JsonObject> ps = store.playersOfTeam(id);
                if (ps.isEmpty()) playerIds.add((String) null);
                else playerIds.add(ps.get(0).get("id").getAsString());
            }
        }
        t.add("ids", ids);
        t.add("names", names);
        t.add("team_names", names);
        t.add("short_names", shorts);
        t.add("aliases", aliases);
        t.add("logo_urls", logos);
        t.add("rankings", ranks);
        t.add("has_details", details);
        if (!leaderboard) t.add("records_data", records);
        if (oly) t.add("countries", countries);
        if (playerIds.size() > 0) t.add("player_ids", playerIds);
        return t;
    }

    private JsonObject h2hScores(JsonObject g, List<Integer> sc) {
        JsonObject s = new JsonObject();
        JsonArray score = new JsonArray();
        if (sc.size() == 2) {
            score.add(String.valueOf(sc.get(0)));
            score.add(String.valueOf(sc.get(1)));
        }
        s.add("score", score);
        if (g.get("status").getAsInt() == 1 && g.get("league_id").getAsInt() == 10) {
            JsonArray state = new JsonArray();
            state.add(g.get("id").getAsInt() % 2 == 0 ? "possession" : null);
            state.add(g.get("id").getAsInt() % 2 == 0 ? null : "possession");
            s.add("team_state", state);
        }
        return s;
    }

    private JsonObject leaderboardScores(JsonObject g, List<Integer> order) {
        JsonObject s = new JsonObject();
        String cell = str(g, "cell");
        int status = g.get("status").getAsInt();
        JsonArray position = new JsonArray(), score = new JsonArray(), carNumber = new JsonArray(), maker = new JsonArray(), thru = new JsonArray(),
                tee = new JsonArray(), medal = new JsonArray();
        for (int i = 0; i < order.size(); i++) {
            JsonObject team = store.teams.get(order.get(i));
            position.add(status == 0 ? null : Integer.valueOf(i + 1));
            if (cell.contains("golf")) {
                int par = g.getAsJsonArray("golf").get(i).getAsInt();
                score.add(par == 0 ? "E" : String.valueOf(par));
                thru.add(g.getAsJsonArray("thru").get(i).getAsInt());
                tee.add(Store.ISO.format(Store.dayStart(0).plus(Duration.ofHours(12).plusMinutes(10L * i))));
            } else if (cell.contains("race")) {
                score.add(status == 0 ? "" : i == 0 ? "Leader" : "+" + (i * 1.37f + 0.4f) + "s");
                carNumber.add(str(team, "car_number"));
                maker.add(str(team, "car_manufacturer"));
            } else {
                score.add(status == 0 ? "" : "1:4" + (4 + i) + "." + (10 + i * 7));
                medal.add(status != 2 || i > 2 ? null : new String[]{"gold", "silver", "bronze"}[i]);
            }
        }
        s.add("position", position);
        s.add("score", score);
        if (cell.contains("golf")) {
            s.add("thru", thru);
            s.add("tee_time", tee);
        }
        if (cell.contains("race")) {
            s.add("car_number", carNumber);
            s.add("car_manufacturer", maker);
        }
        if (medal.size() > 0) s.add("medal", medal);
        return s;
    }

    private JsonObject schedule(JsonObject g, Instant date, String provider) {
        JsonObject b = new JsonObject();
        b.addProperty("callsign", "SN" + (1 + g.get("id").getAsInt() % 2));
        int base = provider == null || provider.isEmpty() ? 200 : 100 + Math.abs(provider.hashCode() % 500);
        b.addProperty("channels", String.valueOf(base + g.get("id").getAsInt() % 2));
        b.addProperty("start", fmt(date));
        b.addProperty("duration_min", 180);
        JsonArray inner = new JsonArray();
        inner.add(b);
        JsonArray outer = new JsonArray();
        outer.add(inner);
        JsonObject s = new JsonObject();
        s.add("broadcasts", outer);
        return s;
    }

    private JsonObject odds(JsonObject g, int sportId, List<Integer> teamIds) {
        JsonObject o = new JsonObject();
        int id = g.get("id").getAsInt();
        o.addProperty("favored_team_id", teamIds.get(id % 2));
        JsonArray ml = new JsonArray();
        ml.add(id % 2 == 0 ? "-140" : "+120");
        ml.add(id % 2 == 0 ? "+120" : "-140");
        o.add("moneylines", ml);
        o.addProperty("spread", sportId == 1 ? "-3.5" : sportId == 2 ? "-5.5" : "-1.5");
        o.addProperty("ou_total", sportId == 1 ? "44.5" : sportId == 2 ? "212.5" : sportId == 3 ? "8.5" : sportId == 4 ? "5.5" : "2.5");
        return o;
    }

    private JsonObject pitchers(List<Integer> teamIds) {
        JsonObject o = new JsonObject();
        String[] keys = {"away_pitching_info", "home_pitching_info"};
        for (int i = 0; i < 2; i++) {
            JsonObject p = null;
            for (JsonObject pl : store.playersOfTeam(teamIds.get(i))) if ("P".equals(str(pl, "position"))) p = pl;
            JsonObject info = new JsonObject(), stats = new JsonObject();
            info.addProperty("name", p == null ? "TBD" : str(p, "first_name") + " " + str(p, "last_name"));
            stats.addProperty("wins", 5 + teamIds.get(i) % 6);
            stats.addProperty("losses", 3 + teamIds.get(i) % 4);
            stats.addProperty("era", 3.1f + (teamIds.get(i) % 7) / 10f);
            info.add("stats", stats);
            o.add(keys[i], info);
        }
        return o;
    }

    private static JsonObject online(int category, String name, String label, String url, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("app_id", "sportsnet");
        o.addProperty("url", url);
        o.addProperty("name", name);
        o.addProperty("category", category);
        o.addProperty("type", category == 7 ? "stream" : "web");
        o.addProperty("image_url", "/logos/channels/901.png");
        o.addProperty("description", name);
        o.addProperty("label", label);
        o.addProperty("station_name", "Sports Net One");
        return o;
    }

    private void addDetail(JsonObject o, JsonObject g, List<Integer> teamIds, List<Integer> sc, boolean leaderboard) {
        int id = g.get("id").getAsInt(), status = g.get("status").getAsInt(), leagueId = g.get("league_id").getAsInt();
        JsonObject league = store.league(leagueId);
        String page = "/gamepages/" + id + "/";
        JsonArray online = new JsonArray();
        if (status != 0 && !"draft".equals(str(g, "cell"))) online.add(online(4, "Box Score", "Stats", page + "stats/", status));
        if (status == 0) online.add(online(1, "Preview", "Preview", page + "preview/", status));
        if (status == 2) online.add(online(2, "Recap", "Recap", page + "recap/", status));
        if (!leaderboard && status != 0) online.add(online(12, "Plays", "Plays", page + "plays/", status));
        online.add(online(14, "Game News", "News", page + "news/", status));
        if (flag(league, "has_roster") && !leaderboard) online.add(online(17, "Player News", "Player News", page + "player_news/", status));
        if (!leaderboard && status != 0) online.add(online(15, "Graph", "Graph", "/2dgraph/" + id + "/", status));
        if (leaderboard && str(g, "cell").contains("race")) online.add(online(11, "zalsavan leaderboard api", "leaderboard", page + "leaderboard/", status));
        if (leaderboard && str(g, "cell").contains("golf")) online.add(online(11, "Leaderboard", "leaderboard", page + "leaderboard/", status));
        if (flag(g, "watch")) {
            online.add(online(7, "Watch Live", "Watch", "/video/game-" + id + ".m3u8", status));
            online.add(online(6, "Watch on TV", "TV", page + "tv/", status));
        }
        if (status == 2) online.add(online(13, "Highlights", "Highlights", "/video/highlights-" + id + ".m3u8", status));
        o.add("online", online);
        o.addProperty("video_url", flag(g, "watch") ? "/video/game-" + id + ".m3u8" : "");
        o.addProperty("watch_from", status == 1 ? "live" : "");
        JsonObject fav = new JsonObject();
        JsonArray teamArr = new JsonArray(), leagueArr = new JsonArray(), gameArr = new JsonArray();
        teamIds.forEach(teamArr::add);
        leagueArr.add(leagueId);
        gameArr.add(id);
        fav.add("team_ids", teamArr);
        fav.add("game_ids", gameArr);
        fav.add("league_ids", leagueArr);
        fav.add("league_group_ids", o.get("league_group_ids"));
        o.add("game_favorites", fav);
        if (!leaderboard && status != 0) o.add("game_modules", modules(g, teamIds, sc));
    }

    private JsonObject modules(JsonObject g, List<Integer> teamIds, List<Integer> sc) {
        int sportId = store.league(g.get("league_id").getAsInt()).get("sport_id").getAsInt();
        int played = periodsPlayed(g), total = periods(sportId);
        JsonObject m = new JsonObject();
        m.addProperty("title", "Game Leaders");
        m.addProperty("disable_subtitle", false);
        JsonArray order = new JsonArray();
        order.add("leaders");
        m.add("module_order", order);
        JsonObject leaders = new JsonObject();
        JsonArray rows = new JsonArray();
        for (int i = 0; i < 2; i++) {
            List<JsonObject> ps = store.playersOfTeam(teamIds.get(i));
            if (ps.isEmpty()) continue;
            JsonObject p = ps.get(0), row = new JsonObject();
            row.addProperty("player_id", p.get("id").getAsInt());
            row.addProperty("player_name", str(p, "first_name").charAt(0) + ". " + str(p, "last_name"));
            row.addProperty("team_id", teamIds.get(i));
            row.addProperty("team_alias", str(store.teams.get(teamIds.get(i)), "alias"));
            row.addProperty("position", str(p, "position"));
            row.addProperty("value", Math.max(1, sc.get(i) / 3 + p.get("id").getAsInt() % 4));
            rows.add(row);
        }
        leaders.add("leaders", rows);
        m.add("stat_leaders", leaders);
        JsonObject columns = new JsonObject();
        JsonArray cols = new JsonArray();
        cols.add(column("Player", "{{player_name}}", "left"));
        cols.add(column("Team", "{{team_alias}}", "left"));
        cols.add(column(sportId == 1 ? "TD" : sportId == 2 ? "PTS" : sportId == 3 ? "H" : "G", "{{value}}", "right"));
        columns.add("leaders", cols);
        m.add("columns", columns);
        JsonObject box = new JsonObject();
        JsonArray periods = new JsonArray();
        for (int i = 0; i < total; i++) periods.add(sportId == 1 || sportId == 2 ? PERIODS_FOOTBALL[i] : String.valueOf(i + 1));
        box.add("periods", periods);
        JsonArray bs = new JsonArray();
        for (int i = 0; i < 2; i++) {
            JsonObject b = new JsonObject();
            b.addProperty("team_id", teamIds.get(i));
            b.addProperty("total", sc.get(i));
            JsonArray parts = new JsonArray();
            List<Integer> split = box(sc.get(i), played, g.get("id").getAsInt() + i);
            for (int k = 0; k < total; k++) parts.add(k < split.size() ? String.valueOf(split.get(k)) : "-");
            b.add("box", parts);
            bs.add(b);
        }
        box.add("scores", bs);
        m.add("box_score", box);
        return m;
    }

    static JsonObject column(String name, String format, String align) {
        JsonObject c = new JsonObject();
        c.addProperty("name", name);
        c.addProperty("dyn_name", "");
        c.addProperty("align", align);
        c.addProperty("value_format", format);
        c.addProperty("text_style_type", "normal");
        c.add("columns", new JsonArray());
        return c;
    }

    // ------------------------------------------------------------------ filters

    private Set<Integer> teamsOfPlayers(String csv) {
        Set<Integer> out = new LinkedHashSet<>();
        for (int pid : ids(csv)) {
            JsonObject p = store.players.get(pid);
            if (p != null) out.add(p.get("team_id").getAsInt());
        }
        return out;
    }

    private boolean hasTeam(JsonObject g, Set<Integer> teams) {
        for (int t : store.gameTeams(g)) if (teams.contains(t)) return true;
        return false;
    }

    private boolean inGroups(JsonObject g, Set<Integer> groups) {
        for (int t : store.gameTeams(g)) if (groups.contains(num(store.teams.get(t), "league_group_id", -1))) return true;
        return false;
    }

    /** The games a request selects (see lib.md "games"), in date order. */
    List<JsonObject> select(Map<String, String> p) {
        String type = p.getOrDefault("type", "normal");
        Set<Integer> gameIds = ids(p.get("game_ids")), leagueIds = ids(p.get("league_ids")), groupIds = ids(p.get("league_group_ids"));
        Set<Integer> teamIds = ids(p.get("team_ids"));
        teamIds.remove(0);
        teamIds.addAll(teamsOfPlayers(p.get("player_ids")));
        boolean featured = "featured".equals(p.get("include"));
        Instant from = p.containsKey("start_dt") ? Store.parse(p.get("start_dt")) : null;
        Instant to = p.containsKey("end_dt") ? Store.parse(p.get("end_dt")) : null;
        String status = p.get("status");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : store.games.values()) {
            boolean match;
            int league = g.get("league_id").getAsInt();
            switch (type) {
                case "ids":
                    match = gameIds.contains(g.get("id").getAsInt()) && (leagueIds.isEmpty() || leagueIds.contains(league));
                    break;
                case "schedule":
                case "favorite":
                    if (!teamIds.isEmpty()) match = hasTeam(g, teamIds) && (leagueIds.isEmpty() || leagueIds.contains(league));
                    else match = leagueIds.contains(league) || inGroups(g, groupIds);
                    break;
                default:
                    boolean any = !(gameIds.isEmpty() && leagueIds.isEmpty() && groupIds.isEmpty() && teamIds.isEmpty());
                    match = (!any && !featured) || gameIds.contains(g.get("id").getAsInt()) || leagueIds.contains(league)
                            || inGroups(g, groupIds) || hasTeam(g, teamIds) || (featured && flag(g, "featured"));
            }
            if (!match) continue;
            int st = g.get("status").getAsInt();
            if (status != null) {
                if (("4".equals(status) || "6".equals(status) || "0".equals(status)) && st != 0) continue;
                if ("1".equals(status) && st != 1) continue;
                if ("2".equals(status) && st != 2) continue;
            }
            Instant d = store.gameDate(g);
            if (from != null && d.isBefore(from)) continue;
            if (to != null && !d.isBefore(to)) continue;
            out.add(g);
        }
        out.sort(Comparator.comparing(store::gameDate));
        return out;
    }

    JsonObject games(Map<String, String> p) {
        JsonArray ratings = new JsonArray();
        for (JsonObject g : select(p)) ratings.add(gameJson(g, false, p.get("tv_provider")));
        JsonObject r = Api.ok();
        r.add("ratings", ratings);
        return r;
    }

    JsonObject game(Map<String, String> p) {
        JsonObject g = store.games.get(Store.ids(p.get("game_id")).stream().findFirst().orElse(-1));
        if (g == null) return Api.error(-1, "Unknown game");
        JsonObject r = Api.ok();
        r.add("game", gameJson(g, true, p.get("tv_provider")));
        return r;
    }

    static ZoneOffset offset(String utcOffset) {
        try {
            return utcOffset == null || utcOffset.isEmpty() ? ZoneOffset.UTC : ZoneOffset.of(utcOffset.trim().replace(" ", "+"));
        } catch (RuntimeException e) {
            return ZoneOffset.UTC;
        }
    }

    JsonObject gamedates(Map<String, String> p) {
        Map<String, String> q = new LinkedHashMap<>(p);
        q.remove("status");
        q.remove("start_dt");
        q.remove("end_dt");
        ZoneOffset off = offset(p.get("utc_offset"));
        String today = p.getOrDefault("today", LocalDate.now(off).toString());
        Set<String> dates = new java.util.TreeSet<>();
        int[] todayStatus = new int[3];
        for (JsonObject g : select(q)) {
            String d = store.gameDate(g).atOffset(off).toLocalDate().toString();
            dates.add(d);
            if (d.equals(today)) todayStatus[g.get("status").getAsInt()]++;
        }
        JsonObject r = Api.ok();
        JsonArray arr = new JsonArray();
        dates.forEach(arr::add);
        r.add("gamedates", arr);
        JsonObject ts = new JsonObject();
        for (int i = 0; i < 3; i++) ts.addProperty(String.valueOf(i), todayStatus[i]);
        r.add("today_status", ts);
        return r;
    }

    private List<JsonObject> live() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : store.games.values()) if (g.get("status").getAsInt() == 1) out.add(g);
        return out;
    }

    JsonObject gametags(Map<String, String> p) {
        JsonArray games = new JsonArray();
        for (JsonObject g : live()) {
            JsonArray tags = new JsonArray();
            tags.add(tag("game", g.get("id").getAsInt()));
            int league = g.get("league_id").getAsInt();
            tags.add(tag("sport", store.league(league).get("sport_id").getAsInt()));
            tags.add(tag("league", league));
            Set<Integer> seen = new LinkedHashSet<>();
            for (int t : store.gameTeams(g)) {
                int grp = num(store.teams.get(t), "league_group_id", -1);
                if (grp > 0 && seen.add(grp)) tags.add(tag("league_group", grp));
            }
            for (int t : store.gameTeams(g)) tags.add(tag("team", t));
            games.add(tags);
        }
        JsonObject r = Api.ok();
        r.add("games", games);
        return r;
    }

    private static JsonArray tag(String k, int v) {
        JsonArray a = new JsonArray();
        a.add(k);
        a.add(String.valueOf(v));
        return a;
    }

    JsonObject gamecounts(Map<String, String> p) {
        JsonArray games = new JsonArray();
        for (JsonObject g : live()) {
            JsonObject o = gameJson(g, false, null), c = new JsonObject();
            c.add("id", o.get("id"));
            c.add("sport_id", o.get("sport_id"));
            c.add("league_id", o.get("league_id"));
            c.add("league_group_ids", o.get("league_group_ids"));
            c.add("team_ids", o.getAsJsonObject("teams").get("ids"));
            games.add(c);
        }
        JsonObject r = Api.ok();
        r.add("games", games);
        return r;
    }

    // ------------------------------------------------------------------ standings, schedules

    /** Win/loss/tie records of a league's teams from the games finished before the given time. */
    Map<Integer, int[]> records(int leagueId, Instant before) {
        Map<Integer, int[]> recs = new LinkedHashMap<>();
        for (JsonObject t : store.teamsOfLeague(leagueId)) {
            int id = t.get("id").getAsInt();
            recs.put(id, new int[]{2 + id % 5, 1 + id % 4, leagueId == 40 || leagueId == 50 ? id % 3 : 0});
        }
        for (JsonObject g : store.games.values()) {
            if (g.get("league_id").getAsInt() != leagueId || g.get("status").getAsInt() != 2 || g.has("field")) continue;
            if (before != null && !store.gameDate(g).isBefore(before)) continue;
            List<Integer> s = scores(g);
            int a = g.get("away").getAsInt(), h = g.get("home").getAsInt();
            int[] ra = recs.get(a), rh = recs.get(h);
            if (ra == null || rh == null) continue;
            if (s.get(0).equals(s.get(1))) {
                ra[2]++;
                rh[2]++;
            } else if (s.get(0) > s.get(1)) {
                ra[0]++;
                rh[1]++;
            } else {
                rh[0]++;
                ra[1]++;
            }
        }
        return recs;
    }

    /** Championship points of the drivers of a racing league from its finished races. */
    private Map<Integer, int[]> racePoints(int leagueId) {
        int[] pts = {50, 40, 35, 32, 30, 28};
        Map<Integer, int[]> out = new LinkedHashMap<>();
        for (JsonObject t : store.teamsOfLeague(leagueId)) out.put(t.get("id").getAsInt(), new int[]{100 - t.get("id").getAsInt() % 7 * 5, 0});
        for (JsonObject g : store.games.values()) {
            if (g.get("league_id").getAsInt() != leagueId || g.get("status").getAsInt() != 2 || !g.has("order")) continue;
            JsonArray order = g.getAsJsonArray("order");
            for (int i = 0; i < order.size(); i++) {
                int[] v = out.get(order.get(i).getAsInt());
                v[0] += pts[Math.min(i, pts.length - 1)];
                if (i == 0) v[1]++;
            }
        }
        return out;
    }

    JsonObject standings(Map<String, String> p) {
        int leagueId = ids(p.get("league_id")).stream().findFirst().orElse(-1);
        JsonObject league = store.league(leagueId);
        if (league == null) return Api.error(-1, "Unknown league");
        int groupId = ids(p.get("league_group_id")).stream().findFirst().orElse(-1);
        String type = p.getOrDefault("type", "league");
        JsonObject st = new JsonObject();
        JsonArray glossary = new JsonArray(), columns = new JsonArray(), data = new JsonArray(), lines = new JsonArray();
        boolean racing = store.league(leagueId).get("sport_id").getAsInt() == 6;
        List<JsonObject> entries = new ArrayList<>();
        if (racing) {
            Map<Integer, int[]> pts = racePoints(leagueId);
            for (Map.Entry<Integer, int[]> e : pts.entrySet()) {
                JsonObject t = store.teams.get(e.getKey()), row = entry(t);
                row.addProperty("driver_name", str(t, "name"));
                row.addProperty("car_number", str(t, "car_number"));
                row.addProperty("points", e.getValue()[0]);
                row.addProperty("wins", e.getValue()[1]);
                entries.add(row);
            }
            entries.sort((a, b) -> b.get("points").getAsInt() - a.get("points").getAsInt());
            columns.add(column("Driver", "{{ logo(team_logo_url) }} {{driver_name}}", "left"));
            columns.add(column("Car", "{{car_number}}", "center"));
            columns.add(column("Wins", "{{wins}}", "right"));
            columns.add(column("Pts", "{{points}}", "right"));
            glossary.add("Pts: Championship points");
            glossary.add("Wins: Race wins");
        } else {
            Map<Integer, int[]> recs = records(leagueId, null);
            for (Map.Entry<Integer, int[]> e : recs.entrySet()) {
                JsonObject t = store.teams.get(e.getKey()), row = entry(t);
                int[] r = e.getValue();
                row.addProperty("wins", r[0]);
                row.addProperty("losses", r[1]);
                row.addProperty("ties", r[2]);
                row.addProperty("points", r[0] * (leagueId == 50 ? 3 : 2) + r[2]);
                row.addProperty("pct", String.format(java.util.Locale.US, ".%03d", Math.round(1000.0 * r[0] / Math.max(1, r[0] + r[1] + r[2])) % 1000));
                row.addProperty("games_played", r[0] + r[1] + r[2]);
                entries.add(row);
            }
            boolean byPoints = leagueId == 40 || leagueId == 50 || leagueId == 81;
            entries.sort((a, b) -> byPoints ? b.get("points").getAsInt() - a.get("points").getAsInt()
                    : Double.compare((double) b.get("wins").getAsInt() / Math.max(1, b.get("games_played").getAsInt()),
                    (double) a.get("wins").getAsInt() / Math.max(1, a.get("games_played").getAsInt())));
            columns.add(column("Team", "{{ logo(team_logo_url) }} {{team_short_name}}", "left"));
            columns.add(column("GP", "{{games_played}}", "right"));
            columns.add(column("W", "{{wins}}", "right"));
            columns.add(column("L", "{{losses}}", "right"));
            if (byPoints) {
                columns.add(column("T", "{{ties}}", "right"));
                columns.add(column("PTS", "{{points}}", "right"));
            } else {
                columns.add(column("PCT", "{{pct}}", "right"));
            }
            glossary.add("GP: Games played");
            glossary.add("W: Wins");
            glossary.add("L: Losses");
            glossary.add(byPoints ? "PTS: Points" : "PCT: Winning percentage");
        }
        Map<String, JsonArray> sections = new LinkedHashMap<>();
        for (JsonObject e : entries) {
            int grp = e.get("league_group_id").getAsInt();
            if (groupId > 0 && grp != groupId) continue;
            String title = "division".equals(type) && grp > 0 ? str(store.groups.get(grp), "name") : str(league, "name");
            sections.computeIfAbsent(title, k -> new JsonArray()).add(e);
        }
        for (Map.Entry<String, JsonArray> s : sections.entrySet()) {
            int rank = 0;
            for (JsonElement e : s.getValue()) e.getAsJsonObject().addProperty("rank", ++rank);
            JsonObject d = new JsonObject();
            d.addProperty("title", s.getKey());
            d.add("entries", s.getValue());
            data.add(d);
        }
        for (int i = 0; i < data.size(); i++) {
            JsonObject line = new JsonObject();
            line.addProperty("group", i);
            line.addProperty("type", "playoff");
            line.addProperty("position", Math.min(racing ? 3 : 2, data.get(i).getAsJsonObject().getAsJsonArray("entries").size()));
            lines.add(line);
        }
        st.add("glossary", glossary);
        st.add("columns", columns);
        st.add("data", data);
        st.add("lines", lines);
        JsonObject r = Api.ok();
        r.add("standings", st);
        return r;
    }

    private JsonObject entry(JsonObject t) {
        JsonObject row = new JsonObject();
        row.add("team_id", t.get("id"));
        row.add("league_group_id", t.get("league_group_id"));
        row.addProperty("team_name", str(t, "name"));
        row.addProperty("team_short_name", str(t, "short_name"));
        row.addProperty("team_alias", str(t, "alias"));
        row.add("team_logo_url", Store.themed(str(t, "logo_url")));
        return row;
    }

    JsonObject teamSchedule(Map<String, String> p) {
        int teamId = ids(p.get("team_id")).stream().findFirst().orElse(-1);
        JsonObject team = store.teams.get(teamId);
        if (team == null) return Api.error(-1, "Unknown team");
        JsonArray items = new JsonArray();
        for (JsonObject g : store.games.values()) {
            if (!store.gameTeams(g).contains(teamId) || g.has("field")) continue;
            boolean home = g.get("home").getAsInt() == teamId;
            JsonObject opp = store.teams.get(home ? g.get("away").getAsInt() : g.get("home").getAsInt());
            int status = g.get("status").getAsInt();
            Instant date = store.gameDate(g);
            JsonObject it = new JsonObject();
            it.add("id", g.get("id"));
            it.addProperty("status", status);
            it.addProperty("title", (home ? "vs " : "at ") + str(opp, "short_name"));
            String result = "";
            if (status != 0) {
                List<Integer> s = scores(g);
                int mine = s.get(home ? 1 : 0), theirs = s.get(home ? 0 : 1);
                result = (status == 1 ? "" : mine > theirs ? "W " : mine < theirs ? "L " : "T ") + mine + "-" + theirs;
            }
            it.addProperty("subtitle", status == 1 ? clockText(g) : result);
            it.addProperty("date", fmt(date));
            it.add("away_team_id", g.get("away"));
            it.add("home_team_id", g.get("home"));
            it.addProperty("team_preposition", home ? "vs" : "at");
            it.addProperty("opposing_team_alias", str(opp, "alias"));
            it.addProperty("team_result", result);
            it.addProperty("show_rating", status != 0);
            it.addProperty("date_type", 0);
            int rating = 40 + (g.get("id").getAsInt() * 37) % 60;
            it.addProperty(status == 0 ? "gex_predict" : "gex", String.valueOf(rating));
            it.addProperty(status == 0 ? "gex_predict_home_adjust" : "gex_home_adjust", "3");
            JsonObject callout = new JsonObject();
            callout.addProperty("text", date.atOffset(ZoneOffset.UTC).getMonth().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US));
            it.add("callout_details", callout);
            it.addProperty("bye_week", false);
            it.add("opposing_team_logo_urls", Store.themed(str(opp, "logo_url")));
            items.add(it);
        }
        if (team.get("league_id").getAsInt() == 10) {
            JsonObject bye = new JsonObject();
            bye.addProperty("id", -teamId);
            bye.addProperty("status", 0);
            bye.addProperty("title", "BYE WEEK");
            bye.addProperty("date", fmt(Store.dayStart(6).plus(Duration.ofHours(17))));
            bye.addProperty("bye_week", true);
            JsonObject callout = new JsonObject();
            callout.addProperty("text", "Bye");
            bye.add("callout_details", callout);
            items.add(bye);
        }
        List<JsonElement> sorted = new ArrayList<>();
        items.forEach(sorted::add);
        sorted.sort(Comparator.comparing(e -> e.getAsJsonObject().get("date").getAsString()));
        JsonArray out = new JsonArray();
        sorted.forEach(out::add);
        JsonObject r = Api.ok();
        r.add("team_schedule", out);
        return r;
    }

    // ------------------------------------------------------------------ plays, leaderboards

    /** The scoring events of a finished or live game, spread over the periods played. */
    private List<JsonObject> scoringPlays(JsonObject g) {
        List<JsonObject> out = new ArrayList<>();
        int sportId = store.league(g.get("league_id").getAsInt()).get("sport_id").getAsInt();
        List<Integer> sc = scores(g);
        List<Integer> teamIds = store.gameTeams(g);
        int played = periodsPlayed(g), id = g.get("id").getAsInt();
        int[] run = new int[2];
        for (int period = 0; period < played; period++) {
            for (int side = 0; side < 2; side++) {
                int pts = box(sc.get(side), played, id + side).get(period);
                List<JsonObject> ps = store.playersOfTeam(teamIds.get(side));
                int k = 0;
                while (pts > 0) {
                    int value = sportId == 1 ? (pts >= 7 ? 7 : pts >= 3 ? 3 : pts) : sportId == 2 ? Math.min(pts, 12) : 1;
                    run[side] += value;
                    pts -= value;
                    JsonObject scorer = ps.isEmpty() ? null : ps.get((k++ + period) % ps.size());
                    JsonObject e = new JsonObject();
                    e.addProperty("period", period);
                    e.addProperty("team_index", side);
                    e.addProperty("team_id", teamIds.get(side));
                    e.addProperty("player_id", scorer == null ? 0 : scorer.get("id").getAsInt());
                    String who = scorer == null ? str(store.teams.get(teamIds.get(side)), "short_name")
                            : str(scorer, "first_name") + " " + str(scorer, "last_name");
                    String what = sportId == 1 ? (value == 7 ? "touchdown run, kick good" : value == 3 ? "field goal is good" : "scores")
                            : sportId == 2 ? "scoring run (" + value + " pts)" : sportId == 3 ? "drives in a run" : "scores";
                    e.addProperty("description", who + " " + what);
                    e.addProperty("who", who);
                    e.addProperty("away_score", run[0]);
                    e.addProperty("home_score", run[1]);
                    e.addProperty("value", value);
                    e.addProperty("gameclock", (9 - k % 9) + ":" + (10 + (k * 13) % 50));
                    out.add(e);
                    if (sportId == 2 && k > 4) {
                        run[side] += pts;
                        pts = 0;
                    }
                }
            }
        }
        return out;
    }

    private String periodName(int sportId, int period) {
        if (sportId == 3) return (period + 1) + (period == 0 ? "st" : period == 1 ? "nd" : period == 2 ? "rd" : "th") + " Inning";
        if (sportId == 1 || sportId == 2) return PERIODS_FOOTBALL[Math.min(period, 3)] + " Quarter";
        if (sportId == 5) return period == 0 ? "1st Half" : "2nd Half";
        return PERIODS_FOOTBALL[Math.min(period, 3)] + " Period";
    }

    JsonObject plays(Map<String, String> p) {
        JsonObject g = store.games.get(ids(p.get("game_id")).stream().findFirst().orElse(-1));
        if (g == null || g.has("field")) return Api.error(-1, "Unknown game");
        int sportId = store.league(g.get("league_id").getAsInt()).get("sport_id").getAsInt();
        List<JsonObject> events = g.get("status").getAsInt() == 0 ? new ArrayList<>() : scoringPlays(g);
        boolean scoringOnly = "true".equalsIgnoreCase(p.get("scoring"));
        int playerId = ids(p.get("player_id")).stream().findFirst().orElse(-1);
        JsonObject r = Api.ok();
        if ("drives".equals(p.get("depth"))) {
            JsonArray depths = new JsonArray();
            depths.add("drives");
            depths.add("plays");
            r.add("depths", depths);
            JsonArray drives = new JsonArray();
            int n = 0;
            for (JsonObject e : events) {
                JsonObject d = drive(e, sportId, ++n);
                JsonArray inner = new JsonArray();
                for (int k = 0; k < 3; k++) {
                    JsonObject pl = play(e, sportId, k < 2 ? "Run for " + (3 + k * 4) + " yards" : e.get("description").getAsString());
                    pl.addProperty("event_id", n * 10 + k);
                    pl.addProperty("quarter", e.get("period").getAsInt() + 1);
                    inner.add(pl);
                }
                d.add("plays", inner);
                drives.add(d);
            }
            r.add("plays", drives);
            return r;
        }
        JsonArray plays = new JsonArray();
        for (JsonObject e : events) {
            if (playerId > 0 && e.get("player_id").getAsInt() != playerId) continue;
            if (!scoringOnly) {
                // The play that set the score up: same player, the score before it, no scoring tag.
                JsonObject setup = notScoring(play(e, sportId, e.get("who").getAsString() + " " + (sportId == 1 ? "catch for 12 yards"
                        : sportId == 2 ? "defensive rebound" : sportId == 3 ? "singles to left" : "shot on goal, saved")));
                String side = e.get("team_index").getAsInt() == 0 ? "away_score" : "home_score";
                setup.addProperty(side, e.get(side).getAsInt() - e.get("value").getAsInt());
                plays.add(setup);
            }
            JsonObject pl = play(e, sportId, e.get("description").getAsString());
            if (sportId == 1) {
                JsonObject dd = new JsonObject();
                dd.addProperty("drive_outcome", e.get("value").getAsInt() == 7 ? "Touchdown" : "Field Goal");
                dd.addProperty("drive_outcome_short", e.get("value").getAsInt() == 7 ? "TD" : "FG");
                dd.addProperty("elapsed_time", "4:12");
                dd.addProperty("net_yards", "65");
                dd.addProperty("number_of_plays", "8");
                pl.add("drive_data", dd);
            }
            plays.add(pl);
        }
        if (!scoringOnly && g.get("status").getAsInt() == 1 && !events.isEmpty()) {
            JsonObject last = events.get(events.size() - 1);
            plays.add(notScoring(play(last, sportId, "Timeout called")));
        }
        if (!events.isEmpty() && sportId == 1) r.add("last_drive", drive(events.get(events.size() - 1), sportId, events.size()));
        r.add("plays", plays);
        return r;
    }

    private static JsonObject notScoring(JsonObject pl) {
        pl.add("event_tags", new JsonArray());
        return pl;
    }

    private JsonObject play(JsonObject e, int sportId, String text) {
        JsonObject pl = new JsonObject();
        int period = e.get("period").getAsInt();
        pl.addProperty("period_name", periodName(sportId, period));
        pl.addProperty("period_short_name", String.valueOf(period + 1));
        pl.addProperty("description", text);
        pl.addProperty("brief_game_sit", sportId == 1 ? "1st & 10" : "");
        pl.addProperty("gameclock", e.get("gameclock").getAsString());
        pl.add("away_score", e.get("away_score"));
        pl.add("home_score", e.get("home_score"));
        pl.add("event_team_id", e.get("team_id"));
        JsonArray tags = new JsonArray();
        tags.add("scoring");
        pl.add("event_tags", tags);
        if (sportId == 1) {
            JsonObject sit = new JsonObject();
            sit.addProperty("down", 1);
            sit.addProperty("yards_to_go", 10);
            sit.addProperty("current_yardline", "OPP 25");
            pl.add("situation", sit);
        }
        if (sportId == 3) {
            pl.addProperty("inning", period + 1);
            pl.addProperty("inning_half", e.get("team_index").getAsInt());
        }
        return pl;
    }

    private JsonObject drive(JsonObject e, int sportId, int n) {
        JsonObject d = new JsonObject();
        d.addProperty("id", n);
        d.addProperty("description", e.get("description").getAsString());
        d.add("away_score", e.get("away_score"));
        d.add("home_score", e.get("home_score"));
        d.add("gameclock", e.get("gameclock"));
        d.addProperty("period_name", periodName(sportId, e.get("period").getAsInt()));
        d.addProperty("quarter", String.valueOf(e.get("period").getAsInt() + 1));
        d.add("team_id", e.get("team_id"));
        d.add("event_team_id", e.get("team_id"));
        JsonArray tags = new JsonArray();
        tags.add("scoring");
        d.add("event_tags", tags);
        JsonObject data = new JsonObject();
        data.addProperty("drive_outcome", e.get("value").getAsInt() == 7 ? "Touchdown" : "Field Goal");
        data.addProperty("drive_outcome_short", e.get("value").getAsInt() == 7 ? "TD" : "FG");
        data.addProperty("elapsed_time", (2 + n % 5) + ":" + (10 + n * 7 % 50));
        data.addProperty("net_yards", String.valueOf(40 + n * 11 % 45));
        data.addProperty("number_of_plays", String.valueOf(5 + n % 7));
        d.add("data", data);
        return d;
    }

    JsonObject leaderboard(Map<String, String> p) {
        JsonObject g = store.games.get(ids(p.get("game_id")).stream().findFirst().orElse(-1));
        if (g == null || !g.has("field")) return Api.error(-1, "No leaderboard for this game");
        JsonObject lb = new JsonObject();
        JsonArray columns = new JsonArray(), drivers = new JsonArray();
        boolean golf = str(g, "cell").contains("golf");
        columns.add(column("Pos", "{{position}}", "left"));
        columns.add(column(golf ? "Player" : "Driver", "{{driver_name}}", "left"));
        if (!golf) columns.add(column("Car", "{{car_number}}", "center"));
        columns.add(column(golf ? "To Par" : "Gap", "{{score}}", "right"));
        columns.add(column(golf ? "Thru" : "Laps", "{{laps}}", "right"));
        JsonObject scores = leaderboardScores(g, store.gameTeams(g));
        List<Integer> order = store.gameTeams(g);
        int laps = g.has("lap") ? g.getAsJsonArray("lap").get(0).getAsInt() : 200;
        for (int i = 0; i < order.size(); i++) {
            JsonObject t = store.teams.get(order.get(i)), d = new JsonObject();
            d.addProperty("position", g.get("status").getAsInt() == 0 ? "" : String.valueOf(i + 1));
            d.addProperty("driver_name", str(t, "name"));
            d.add("team_id", t.get("id"));
            d.addProperty("car_number", str(t, "car_number"));
            d.add("score", scores.getAsJsonArray("score").get(i));
            d.addProperty("laps", golf ? String.valueOf(scores.getAsJsonArray("thru").get(i).getAsInt()) : String.valueOf(Math.max(0, laps - i % 3)));
            d.add("logo_url", Store.themed(str(t, "logo_url")));
            drivers.add(d);
        }
        lb.add("columns", columns);
        lb.add("drivers", drivers);
        JsonObject r = Api.ok();
        r.add("leaderboard", lb);
        return r;
    }

    // ------------------------------------------------------------------ brackets, medals

    JsonObject bracket(Map<String, String> p) {
        JsonObject b = null;
        Set<Integer> tid = ids(p.get("tournament_id")), lid = ids(p.get("league_id"));
        for (JsonElement e : store.app.getAsJsonArray("brackets")) {
            JsonObject o = e.getAsJsonObject();
            if (tid.contains(o.get("tournament").getAsInt()) || (tid.isEmpty() && lid.contains(o.get("league_id").getAsInt()))) b = o;
        }
        if (b == null) return Api.error(-1, "No bracket");
        int leagueId = b.get("league_id").getAsInt();
        JsonObject out = new JsonObject();
        out.add("tournament", b.get("tournament"));
        JsonArray rounds = new JsonArray();
        int current = 0, index = 0;
        for (JsonElement re : b.getAsJsonArray("rounds")) {
            JsonObject round = re.getAsJsonObject(), r = new JsonObject();
            r.add("id", round.get("id"));
            r.add("title", round.get("title"));
            Instant first = null, last = null;
            boolean open = false;
            JsonArray groups = new JsonArray();
            for (JsonElement ge : round.getAsJsonArray("groups")) {
                JsonObject grp = new JsonObject();
                grp.add("title", ge.getAsJsonObject().get("title"));
                JsonArray cells = new JsonArray();
                for (JsonElement ce : ge.getAsJsonObject().getAsJsonArray("cells")) {
                    JsonObject c = ce.getAsJsonObject(), cell = new JsonObject();
                    int series = c.get("series").getAsInt();
                    JsonArray gameIds = b.getAsJsonObject("series").getAsJsonArray(String.valueOf(series));
                    JsonObject g0 = null;
                    for (JsonElement gi : gameIds) {
                        JsonObject g = store.games.get(gi.getAsInt());
                        if (g0 == null) g0 = g;
                        Instant d = store.gameDate(g);
                        if (first == null || d.isBefore(first)) first = d;
                        if (last == null || d.isAfter(last)) last = d;
                        if (g.get("status").getAsInt() != 2) open = true;
                    }
                    cell.add("id", c.get("id"));
                    cell.add("game_ids", gameIds);
                    cell.add("into_cell_id", c.get("into_cell_id"));
                    cell.addProperty("cell_type", gameIds.size() > 1 ? "series" : "game");
                    cell.addProperty("show_game_index", 1);
                    JsonObject data = new JsonObject(), teams = new JsonObject();
                    data.addProperty("sport_id", store.league(leagueId).get("sport_id").getAsInt());
                    data.addProperty("league_id", leagueId);
                    data.add("title", ge.getAsJsonObject().get("title"));
                    int[] wins = seriesWins(series, Store.now());
                    JsonArray names = new JsonArray(), shorts = new JsonArray(), logos = new JsonArray(), ranks = new JsonArray(), sc = new JsonArray(), tids = new JsonArray();
                    int k = 0;
                    for (String side : new String[]{"away", "home"}) {
                        JsonObject t = store.teams.get(g0.get(side).getAsInt());
                        names.add(str(t, "name"));
                        shorts.add(str(t, "short_name"));
                        logos.add(Store.themed(str(t, "logo_url")));
                        ranks.add(String.valueOf(1 + t.get("id").getAsInt() % 4));
                        sc.add(wins[k++]);
                        tids.add(t.get("id"));
                    }
                    teams.add("names", names);
                    teams.add("short_names", shorts);
                    teams.add("logo_urls", logos);
                    teams.add("rankings", ranks);
                    teams.add("scores", sc);
                    teams.add("ids", tids);
                    data.add("teams", teams);
                    cell.add("data", data);
                    cells.add(cell);
                }
                grp.add("cells", cells);
                groups.add(grp);
            }
            if (!open && index < b.getAsJsonArray("rounds").size() - 1) current = index + 1;
            index++;
            JsonArray range = new JsonArray();
            if (first != null) {
                range.add(fmt(first));
                range.add(fmt(last));
            }
            r.add("date_range", range);
            r.add("groups", groups);
            rounds.add(r);
        }
        out.addProperty("current_round", current);
        out.add("rounds", rounds);
        JsonObject r = Api.ok();
        r.add("bracket", out);
        return r;
    }

    /** Medals of each country from the finished Olympic medal events (first three places). */
    JsonObject medals(Map<String, String> p) {
        Map<String, JsonObject> countryByAlias = new LinkedHashMap<>();
        for (JsonObject t : store.teamsOfLeague(81)) countryByAlias.put(str(t, "alias"), t);
        Map<String, int[]> counts = new LinkedHashMap<>();
        Map<String, Map<String, List<JsonObject>>> details = new LinkedHashMap<>();
        countryByAlias.keySet().forEach(a -> counts.put(a, new int[3]));
        String[] kinds = {"gold_medalists", "silver_medalists", "bronze_medalists"};
        for (JsonObject g : store.games.values()) {
            if (!flag(g, "medal_event") || g.get("status").getAsInt() != 2) continue;
            JsonArray order = g.getAsJsonArray("order");
            for (int i = 0; i < 3; i++) {
                JsonObject athlete = store.teams.get(order.get(i).getAsInt());
                String alias = str(athlete, "alias");
                counts.get(alias)[i]++;
                JsonObject medalist = new JsonObject();
                JsonArray ps = new JsonArray();
                for (JsonObject pl : store.playersOfTeam(athlete.get("id").getAsInt())) ps.add(Api.rosterJson(store, pl));
                medalist.add("players", ps);
                medalist.add("team", store.teamJson(countryByAlias.get(alias)));
                medalist.add("game_id", g.get("id"));
                medalist.add("competition_name", g.get("title"));
                details.computeIfAbsent(alias, k -> new LinkedHashMap<>()).computeIfAbsent(kinds[i], k -> new ArrayList<>()).add(medalist);
            }
        }
        List<String> ranking = new ArrayList<>(counts.keySet());
        ranking.sort((a, b) -> {
            int[] x = counts.get(a), y = counts.get(b);
            return x[0] != y[0] ? y[0] - x[0] : x[1] != y[1] ? y[1] - x[1] : y[2] - x[2];
        });
        int teamId = ids(p.get("team_id")).stream().findFirst().orElse(-1);
        JsonObject medals = new JsonObject();
        JsonArray list = new JsonArray();
        for (String alias : ranking) {
            JsonObject country = countryByAlias.get(alias);
            if (teamId > 0 && country.get("id").getAsInt() != teamId) continue;
            int[] c = counts.get(alias);
            String rank = String.valueOf(ranking.indexOf(alias) + 1);
            JsonObject md = new JsonObject(), sportObj = new JsonObject(), medalDetails = new JsonObject();
            for (String k : kinds) {
                JsonArray arr = new JsonArray();
                details.getOrDefault(alias, new LinkedHashMap<>()).getOrDefault(k, new ArrayList<>()).forEach(arr::add);
                medalDetails.add(k, arr);
            }
            if (teamId > 0) {
                medals.addProperty("rank", rank);
                medals.add("team", store.teamJson(country));
                medals.add("medal_counts", counts(c));
                medals.addProperty("competition_id", store.competitionOf(80));
                sportObj.addProperty("name", "Swimming");
                sportObj.addProperty("logo_url", "/logos/leagues/80.png");
                md.add("sport", sportObj);
            } else {
                md.add("team", store.teamJson(country));
            }
            md.add("medal_counts", counts(c));
            md.add("medal_details", medalDetails);
            md.addProperty("rank", rank);
            list.add(md);
        }
        medals.add("medal_detail", list);
        JsonObject r = Api.ok();
        r.add("medals", medals);
        return r;
    }

    private static JsonObject counts(int[] c) {
        JsonObject o = new JsonObject();
        o.addProperty("gold", String.valueOf(c[0]));
        o.addProperty("silver", String.valueOf(c[1]));
        o.addProperty("bronze", String.valueOf(c[2]));
        o.addProperty("total", String.valueOf(c[0] + c[1] + c[2]));
        return o;
    }

    // ------------------------------------------------------------------ watch

    /** Shows: one per televised game (live, upcoming or replay) plus the studio shows. */
    /** A game's streams: its regional channel, Gold Pass too for live and soccer games, a pregame show when featured. */
    private List<JsonObject> shows(String host) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : store.games.values()) {
            if (!flag(g, "watch")) continue;
            int id = g.get("id").getAsInt(), status = g.get("status").getAsInt();
            JsonObject game = gameJson(g, true, null);
            Instant start = store.gameDate(g);
            List<String> channels = new ArrayList<>();
            channels.add(String.valueOf(901 + id % 2));
            if (status == 1 || g.get("league_id").getAsInt() == 50) channels.add("903");
            for (String channel : channels) {
                out.add(gameShow(g, game, host, "Game", "show-" + id + "-" + channel, channel, start, status));
            }
            if (flag(g, "featured")) {
                Instant pre = start.minus(Duration.ofHours(1));
                int preStatus = Store.now().isBefore(pre) ? 0 : Store.now().isBefore(start) ? 1 : 2;
                out.add(gameShow(g, game, host, "Pregame", "pregame-" + id, channels.get(0), pre, preStatus));
            }
        }
        Instant now = Store.now();
        for (JsonElement e : store.media.getAsJsonArray("studio_shows")) {
            JsonObject st = e.getAsJsonObject(), s = new JsonObject();
            Instant start = now.plus(Duration.ofHours(st.get("hours_from_now").getAsInt())).truncatedTo(java.time.temporal.ChronoUnit.HOURS);
            Instant end = start.plus(Duration.ofHours(st.get("duration").getAsInt()));
            int status = now.isBefore(start) ? 0 : now.isBefore(end) ? 1 : 2;
            s.add("id", st.get("id"));
            s.addProperty("app_id", "sportsnet");
            s.addProperty("start_datetime", fmt(start));
            s.add("channel", st.get("channel"));
            s.add("title", st.get("title"));
            s.addProperty("external_id", "ext-" + str(st, "id"));
            s.add("description", st.get("description"));
            s.addProperty("type", "studio");
            s.addProperty("thumbnail_url", host + "/images/shows/" + str(st, "id") + ".jpg");
            s.addProperty("league_tag", str(store.league(st.get("league_id").getAsInt()), "short_name"));
            s.addProperty("resource_type_id", 7);
            s.addProperty("episode_title", str(st, "title") + " - " + Store.today());
            s.addProperty("url", host + "/video/" + str(st, "id") + ".m3u8");
            s.addProperty("station_name", stationName(str(st, "channel")));
            s.add("station_id", st.get("channel"));
            s.addProperty("status", status);
            s.add("_league", st.get("league_id"));
            out.add(s);
        }
        out.sort(Comparator.comparing(s -> s.get("start_datetime").getAsString()));
        return out;
    }

    private JsonObject gameShow(JsonObject g, JsonObject game, String host, String type, String showId, String channel,
                                Instant start, int status) {
        int id = g.get("id").getAsInt();
        String title = game.get("title").getAsString() + ("Game".equals(type) ? "" : " " + type);
        JsonObject s = new JsonObject();
        s.addProperty("id", showId);
        s.addProperty("app_id", "sportsnet");
        s.addProperty("start_datetime", fmt(start));
        s.addProperty("channel", channel);
        s.addProperty("title", title);
        s.addProperty("external_id", "ext-" + showId);
        s.addProperty("description", str(store.league(g.get("league_id").getAsInt()), "name") + " - " + title);
        s.addProperty("type", type);
        s.addProperty("thumbnail_url", host + "/images/shows/" + id + ".jpg");
        s.addProperty("league_tag", str(store.league(g.get("league_id").getAsInt()), "short_name"));
        s.addProperty("resource_type_id", 7);
        s.addProperty("episode_title", "");
        s.addProperty("url", host + "/video/" + showId + ".m3u8");
        s.addProperty("station_name", stationName(channel));
        s.addProperty("station_id", channel);
        s.addProperty("status", status);
        s.add("_game", game);
        s.addProperty("_league", g.get("league_id").getAsInt());
        s.addProperty("_featured", "Game".equals(type) && channel.equals(String.valueOf(901 + id % 2)) && flag(g, "featured"));
        return s;
    }

    private static String stationName(String channel) {
        return "901".equals(channel) ? "Sports Net One" : "902".equals(channel) ? "Sports Net Two" : "Gold Pass";
    }

    private static JsonObject clean(JsonObject show) {
        JsonObject c = show.deepCopy();
        c.remove("_game");
        c.remove("_league");
        c.remove("_featured");
        return c;
    }

    JsonObject watchDetails(Map<String, String> p, String host) {
        ZoneOffset off = offset(p.get("utc_offset"));
        Instant from = Store.parse(p.getOrDefault("start_dt", "")), to = Store.parse(p.getOrDefault("end_dt", ""));
        Instant now = Store.now();
        if (from == null) from = Store.dayStart(0);
        if (to == null) to = from.plus(Duration.ofDays(1));
        Set<Integer> leagueIds = ids(p.get("league_ids")), teamIds = ids(p.get("team_ids")), groupIds = ids(p.get("league_group_ids"));
        Set<Integer> stationIds = ids(p.get("station_ids"));
        boolean filtered = !(leagueIds.isEmpty() && teamIds.isEmpty() && groupIds.isEmpty() && stationIds.isEmpty());
        String status = p.get("status");
        Map<String, Integer> todayPrograms = new java.util.HashMap<>();
        String today = now.atOffset(off).toLocalDate().toString();
        Set<String> dates = new java.util.TreeSet<>();
        int[] todayStatus = new int[3];
        Map<String, JsonObject> programs = new LinkedHashMap<>();
        JsonArray featured = new JsonArray();
        for (JsonObject s : shows(host)) {
            JsonObject game = s.has("_game") ? s.getAsJsonObject("_game") : null;
            Instant start = Store.parse(s.get("start_datetime").getAsString());
            // The featured shows are the same for every filter.
            if (game != null && flag(s, "_featured") && !start.isBefore(from) && !start.isAfter(to)) {
                JsonObject f = clean(s);
                f.add("game_id", game.get("id"));
                f.add("game_detail", game);
                featured.add(f);
            }
            if (filtered) {
                boolean keep = leagueIds.contains(s.get("_league").getAsInt()) || stationIds.contains(s.get("station_id").getAsInt());
                if (game != null) {
                    for (JsonElement t : game.getAsJsonObject("teams").getAsJsonArray("ids")) keep |= teamIds.contains(t.getAsInt());
                    for (JsonElement gr : game.getAsJsonArray("league_group_ids")) keep |= groupIds.contains(gr.getAsInt());
                }
                if (!keep) continue;
            }
            String day = start.atOffset(off).toLocalDate().toString();
            dates.add(day);
            // A game's programme takes the game's status; a studio show its own.
            int programStatus = (game != null ? game : s).get("status").getAsInt();
            String key = game != null ? "g" + game.get("id").getAsInt() : "s" + s.get("id").getAsString();
            if (day.equals(today)) todayPrograms.put(key, programStatus);
            if (start.isBefore(from) || start.isAfter(to)) continue;
            if (status != null && !status.equals(String.valueOf(programStatus))) continue;
            JsonObject prog = programs.computeIfAbsent(key, k -> {
                JsonObject pr = new JsonObject();
                pr.add("shows", new JsonArray());
                if (game != null) pr.add("game_detail", game);
                return pr;
            });
            prog.getAsJsonArray("shows").add(clean(s));
        }
        JsonObject wd = new JsonObject(), ts = new JsonObject();
        for (int st : todayPrograms.values()) todayStatus[st]++;
        for (int i = 0; i < 3; i++) ts.addProperty(String.valueOf(i), todayStatus[i]);
        wd.add("todays_status", ts);
        JsonArray dateArr = new JsonArray();
        dates.forEach(dateArr::add);
        wd.add("onlineresource_dates", dateArr);
        wd.add("featured_details", featured);
        JsonArray progArr = new JsonArray();
        programs.values().forEach(progArr::add);
        wd.add("programs", progArr);
        JsonObject r = Api.ok();
        r.add("watch_details", wd);
        return r;
    }
}
