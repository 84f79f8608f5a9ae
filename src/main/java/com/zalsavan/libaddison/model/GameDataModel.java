/*
 * Holds one game as mapped by Gson from JSON, with nested static classes for the nested objects
 * and lists. Nearly all of these are plain field holders. The instance methods read the parallel
 * lists in teams to find names, aliases, ids and logos, either by position or by first finding a
 * team id's position. Away and home order, prepositions and display names depend on the Sport that
 * AddisonLibApp returns for sport_id, and the spoiler checks combine the app's spoiler map with
 * the stored spoiler setting. Lookups that miss return "", -1 or null and log a warning instead of
 * throwing.
 */
package com.zalsavan.libaddison.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.util.GsonDeserializer;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.json.JSONObject;

@Instrumented
@SuppressWarnings("WeakerAccess")
public class GameDataModel {

    public static final String CACHE_KEY = "games_cache";

    /**
     * Team data as parallel lists, where position 0 and 1 are the two sides; the lookup methods
     * below use that shared position to move between ids, names, short_names, aliases and
     * logo_urls.
     */
    public TeamInfo teams;
    public ScoresInfo scores;
    public String scoreline;
    public String scores_description;
    public String title;
    /**
     * A status of 0 lets the instance and int overloads of okToShowSpoiler return true without
     * checking settings; it is also passed into GameList for date text.
     */
    public int status;
    public String game_clock;
    public OddsData odds_data;
    public PitcherMatchUp pitcher_matchup_data;
    public int id;
    public int sport_id;
    public int league_id;
    public boolean has_tv_schedule;
    public boolean has_watch_online;
    @SerializedName("schedule")
    public Schedule schedule;
    public List<Integer> winning_team_ids;
    public int tournament_id;
    public String state;
    public int date_type;
    public String date;
    public String subtitle;
    public String sport;
    public String watch_from;
    public String competition_id;
    public String venue;
    public Integer venue_id;
    public String video_url;
    public String short_title;
    public ShortGameClock short_game_clock;
    public String series_info;
    public boolean has_bracket;
    public List<GameInfo> game_info;
    public GexValue gex;
    public GexValue gex_predict;
    public GexTeaser gex_teasers;
    public GexTeaser gex_predict_teasers;
    public List<Online> online;
    public int[] league_group_ids;
    /**
     * Kept as a raw JsonObject so it is only turned into a GameModule when getGameModule is first
     * called.
     */
    private JsonObject game_modules;
    /**
     * Cache for the parsed game_modules; transient, so Gson neither fills nor writes it.
     */
    private transient GameModule _module;
    public GameFavorites game_favorites;
    /**
     * Drives isLeaderBoardGame, isOlympics and isDraftCell, and through them whether getGameName
     * uses the title or the team names.
     */
    public String client_cell_type;
    public List<Map<String, String>> horse_payoffs_data;
    public String league;
    public boolean featured;
    public int rating;
    public LeagueDraftDataItem draft;

    /**
     * The transient fields below are skipped by Gson, so they stay null unless code assigns them
     * directly.
     */
    public transient JSONObject response;
    public transient List<String> stringScores;
    public transient List<List<String>> tennisScores;

    /**
     * Parses game_modules once and then reuses the result. If game_modules fails the isEmpty
     * check, nothing is cached and every call returns null. The parse uses its own Gson with a
     * GsonDeserializer registered for Map.class.
     */
    public GameModule getGameModule() {
        if (_module == null && !LibHelper.isEmpty(game_modules)) {
            Gson gson = new GsonBuilder().registerTypeAdapter(Map.class, new GsonDeserializer()).create();
            _module = gson.fromJson(game_modules, GameModule.class);
        }
        return _module;
    }

    public static class GameFavorites {
        public List<Integer> team_ids;
        public List<Integer> game_ids;
        public List<Integer> league_ids;
        public List<Integer> league_group_ids;
    }

    public static class GameModule {
        public boolean disable_subtitle;
        public String title;
        public List<String> module_order;
        public HashMap<String, List<Map<String, Object>>> stat_leaders;
        public HashMap<String, List<MustacheColumn>> columns;
        public BoxScores box_score;

        /**
         * True when at least one key in module_order has non-empty lists in both stat_leaders and
         * columns. For example, with module_order ["passing","rushing"], where only stat_leaders
         * and columns hold "passing", the result is true. If any of the three containers is empty,
         * the result is false before the loop runs.
         */
        public boolean hasStatsToShow() {
            if (LibHelper.isEmpty(module_order) ||
                    LibHelper.isEmpty(stat_leaders) ||
                    LibHelper.isEmpty(columns)
                    ) {
                return false;
            }
            boolean bool = false;
            for (int i = 0; i < module_order.size(); i++) {
                String key = module_order.get(i);
                List<Map<String, Object>> stats = stat_leaders.get(key);
                List<MustacheColumn> columns_ = columns.get(key);
                if (!LibHelper.isEmpty(stats) && !LibHelper.isEmpty(columns_)) bool = true;
            }
            return bool;
        }
    }

    public static class BoxScores {
        public List<String> periods;

        public List<BoxScore> scores;
    }

    public static class BoxScore {
        public int team_id;
        public Object total;
        public List<String> box;
    }

    public static class ShortGameClock {
        public String l1;
        public String l2;
    }

    public static class PitcherMatchUp {
        public PitcherInfo away_pitching_info;
        public PitcherInfo home_pitching_info;
    }

    public static class Stat {
        public int wins;
        public float era;
        public int losses;
    }

    public static class PitcherInfo {
        public Stat stats;
        public String name;
    }

    /**
     * The JSON key "default" is a Java keyword, so SerializedName maps it onto defaultValue;
     * GexValue does the same.
     */
    public static class GexTeaser {
        @SerializedName("default")
        public String defaultValue;
        public String[] team_fan;
    }

    public static class GexValue {
        @SerializedName("default")
        public int defaultValue;
        public Integer[] team_fan_adjust;

    }


    public static class GameInfo {
        public String title;
        public String type;
        public String value;
    }

    public static class ScoresInfo {
        public List<List<Object>> jersey_urls;
        public List<List<Integer>> tiebreaker;
        /**
         * Cached result of getScore; Gson leaves it alone because it is transient.
         */
        transient List<List<String>> scoreList;

        public List<String> thru;
        public List<Integer> position;
        public List<String> tee_time;
        public List<String> odds;
        public List<String> qualification_mark;
        private List<String> aggregate_score;
        /**
         * Declared as Object because the JSON may hold either plain strings or nested lists;
         * getScore turns both into one shape.
         */
        private List<Object> score;
        private List<Object> medal;
        private List<String> team_state;
        private List<String> aggregate_team;

        /**
         * Turns score into a list of lists on first call and caches it. The first element decides
         * the shape, so score must be non-null and non-empty. Strings become one-item lists, for
         * example ["3","1"] becomes [["3"],["1"]]. List elements are treated as lists of lists and
         * flattened one level, for example [[["6","4"],["7","5"]],[["3","6"]]] becomes
         * [["6","4"],["7","5"],["3","6"]]. Any other first element leaves the cache null, so the
         * check runs again on the next call.
         */
        public List<List<String>> getScore() {
            if (scoreList == null) {
                if (score.get(0) instanceof String) {
                    scoreList = new ArrayList<>();
                    for (Object s : score) {
                        scoreList.add(Arrays.asList((String) s));
                    }
                } else if (score.get(0) instanceof List) {
                    scoreList = new ArrayList<>();
                    for (Object list : score) {
                        scoreList.addAll((List<List<String>>) list);
                    }
                }
            }
            return scoreList;
        }

        public List<String> car_manufacturer;
        public List<String> pilot_name;
        public List<String> car_team;
        public List<String> car_number;

        //horse racing
        public List<String> riders_count;
        public List<String> jockey_name;
        public List<String> trainer_name;

    }

    public static class TeamInfo {
        /**
         * All lists here are read by the same index. An index found in ids is used to read names,
         * short_names, aliases and logo_urls.
         */
        public List<Integer> ids;
        public List<String> names;
        public List<String> rankings;
        public List<String> short_names;
        public List<String> aliases;
        /**
         * Each entry is passed unchanged to AddisonLibApp.getLogoUrl, so it can be whatever JSON
         * value Gson produced.
         */
        public List<Object> logo_urls;
        public List<Object> equipment;
        public List<String> team_names;
        public List<Boolean> has_details;
        public List<String> player_ids;
        /**
         * Each participant has its own parallel ids, names and short_names lists. These are
         * searched only when a team id is not found in ids.
         */
        public List<Participant> participants;
        public List<String> countries;
        public List<HashMap<String, Integer>> records_data;
    }

    public static class Participant {
        public List<String> names;
        public List<String> short_names;
        public List<Integer> ids;
        public List<String> aliases;
        public List<String> rankings;
    }

    public static class OddsData {
        public Integer favored_team_id;
        public List<String> moneylines;
        public String ou_total;
        public String spread;
    }

    public static class Schedule {
        public List<List<BroadCast>> broadcasts;
    }

    public static class BroadCast {
        public String callsign;
        public String channels;
        public String start;
        public int duration_min;
    }

    public static class Online {
        public int status;
        public String app_id;
        public String url;
        public String name;
        public int category;
        public String type;
        public String image_url;
        public String description;
        public String label;
        public String station_name;
    }

    /**
     * A teamOrder of 1 on the sport puts away at index 1 and home at 0. Otherwise, or when no
     * Sport is found, away is 0 and home is 1. Both methods apply the same test, so their results
     * are always opposite.
     */
    public int getAwayTeamIndex() {
        final Sport sport = AddisonLibApp.getApp().getSportById(this.sport_id);
        boolean flip = sport != null && sport.teamOrder == 1;
        return !flip ? 0 : 1;
    }

    public int getHomeTeamIndex() {
        final Sport sport = AddisonLibApp.getApp().getSportById(this.sport_id);
        boolean flip = sport != null && sport.teamOrder == 1;
        return flip ? 0 : 1;
    }

    /**
     * Returns "" when teams or names is null, or when teamIndex is out of range, including a
     * negative index, because the IndexOutOfBoundsException is caught and logged.
     */
    public String getTeamName(int teamIndex) {
        String shortTeamName = "";
        if (this.teams != null && this.teams.names != null) {
            try {
                shortTeamName= this.teams.names.get(teamIndex);
            } catch (IndexOutOfBoundsException e) {
                Log.w("::AddisonLib::", "Cannot find short name: " + e);
            }
        }
        return shortTeamName;
    }


    /**
     * Finds the first position of teamId in teams.ids and reads names at that position. Only when
     * the id is not found, or ids is empty, does it fall back to the participants. An id that is
     * found but has no matching name gives "" with no fallback.
     */
    public String getTeamNameFromId(int teamId) {
        int teamIndex = -1;
        if (this.teams != null && !LibHelper.isEmpty(this.teams.ids)) {
            for (int i = 0; i < this.teams.ids.size(); i++) {
                if (this.teams.ids.get(i) == teamId) {
                    teamIndex = i;
                    break;
                }
            }
        }
        String shortTeamName = "";
        if (this.teams != null && this.teams.names != null && teamIndex != -1) {
            try {
                shortTeamName= this.teams.names.get(teamIndex);
            } catch (IndexOutOfBoundsException e) {
                Log.w("::AddisonLib::", "Cannot find short name: " + e);
            }
        }

        if(teamIndex == -1){
            shortTeamName = getParticipantTeamNameFromId(teamId);
        }

        return shortTeamName;
    }

    /**
     * Scans the participants in order and stops at the first whose ids contain teamId; that
     * position indexes the same participant's names. For example, with participants [{ids [7,9],
     * names ["A","B"]}] and teamId 9, the index is 1 and the result is "B". It returns "" when no
     * participant matches.
     */
    public String getParticipantTeamNameFromId(int teamId) {
        int teamIndex = -1;
        Participant participant = null;
        if (this.teams != null && !LibHelper.isEmpty(this.teams.participants)) {
            for (Participant participant1 : this.teams.participants) {
                boolean found = false;
                for (int i = 0; i < participant1.ids.size(); i++) {
                    if (participant1.ids.get(i) == teamId) {
                        teamIndex = i;
                        found = true;
                        break;
                    }
                }
                if(found){
                    participant = participant1;
                    break;
                }
            }
        }

        String shortTeamName = "";
        if (participant != null && teamIndex != -1) {
            try {
                shortTeamName = participant.names.get(teamIndex);
            } catch (IndexOutOfBoundsException e) {
                Log.w("::AddisonLib::", "Cannot find short name: " + e);
            }
        }
        return shortTeamName;
    }

    /**
     * Same as getTeamName, but reads short_names.
     */
    public String getShortTeamName(int teamIndex) {
        String shortTeamName = "";
        if (this.teams != null && this.teams.short_names != null) {
            try {
                shortTeamName = this.teams.short_names.get(teamIndex);
            } catch (IndexOutOfBoundsException e) {
                Log.w("::AddisonLib::", "Cannot find short name: " + e);
            }
        }
        return shortTeamName;
    }

    /**
     * Reads short_names at the first position of teamId in teams.ids. When the id is not found, it
     * falls back to getParticipantShortTeamNameFromId.
     */
    public String getShortTeamNameFromId(int teamId) {
        int teamIndex = -1;
        if (this.teams != null && !LibHelper.isEmpty(this.teams.ids)) {
            for (int i = 0; i < this.teams.ids.size(); i++) {
                if (this.teams.ids.get(i) == teamId) {
                    teamIndex = i;
                    break;
                }
            }
        }
        String shortTeamName = "";
        if (this.teams != null && !LibHelper.isEmpty(this.teams.short_names) && teamIndex != -1) {
            try {
                shortTeamName = this.teams.short_names.get(teamIndex);
            } catch (IndexOutOfBoundsException e) {
                Log.w("::AddisonLib::", "Cannot find short name: " + e);
            }
        }

        if(teamIndex == -1){
            shortTeamName = getParticipantShortTeamNameFromId(teamId);
        }

        return shortTeamName;
    }

    /**
     * Same search as getParticipantTeamNameFromId, but reads the matching participant's
     * short_names.
     */
    public String getParticipantShortTeamNameFromId(int teamId) {
        int teamIndex = -1;
        Participant participant = null;
        if (this.teams != null && !LibHelper.isEmpty(this.teams.participants)) {
            for (Participant participant1 : this.teams.participants) {
                boolean found = false;
                for (int i = 0; i < participant1.ids.size(); i++) {
                    if (participant1.ids.get(i) == teamId) {
                        teamIndex = i;
                        found = true;
                        break;
                    }
                }
                if(found){
                    participant = participant1;
                    break;
                }
            }
        }

        String shortTeamName = "";
        if (participant != null && teamIndex != -1) {
            try {
                shortTeamName = participant.short_names.get(teamIndex);
            } catch (IndexOutOfBoundsException e) {
                Log.w("::AddisonLib::", "Cannot find short name: " + e);
            }
        }
        return shortTeamName;
    }


    public String getTeamAlias(int teamIndex) {
        String alias = "";
        if (this.teams != null && this.teams.aliases != null) {
            try {
                alias = this.teams.aliases.get(teamIndex);
            } catch (IndexOutOfBoundsException e) {
                Log.w("::AddisonLib::", "Cannot find short name: " + e);
            }
        }
        return alias;
    }

    /**
     * Reads aliases at the position of teamId in teams.ids. When the id is not found, the result
     * comes from getParticipantShortTeamNameFromId, because participants carry no alias lookup
     * here.
     */
    public String getTeamAliasFromId(int teamId) {
        int teamIndex = -1;
        if (this.teams != null && !LibHelper.isEmpty(this.teams.ids)) {
            for (int i = 0; i < this.teams.ids.size(); i++) {
                if (this.teams.ids.get(i) == teamId) {
                    teamIndex = i;
                    break;
                }
            }
        }
        String alias = "";
        if (this.teams != null && !LibHelper.isEmpty(this.teams.aliases) && teamIndex != -1) {
            try {
                alias = this.teams.aliases.get(teamIndex);
            } catch (IndexOutOfBoundsException e) {
                Log.w("::AddisonLib::", "Cannot find short name: " + e);
            }
        }

        if(teamIndex == -1){
            alias= getParticipantShortTeamNameFromId(teamId);
        }

        return alias;
    }

    /**
     * Returns the id at a position, or -1 when teams or ids is null or the position is out of
     * range.
     */
    public int getId(int teamIndex) {
        int id = -1;
        if (this.teams != null && this.teams.ids != null) {
            try {
                id = this.teams.ids.get(teamIndex);
            } catch (IndexOutOfBoundsException e) {
                Log.w("::AddisonLib::", "Cannot find short name: " + e);
            }
        }
        return id;
    }

    /** @return | team 0 shortTeamName | team 1 shortTeamName | preposition | date | */
    public String[] getGameTextDetails() {
        // Slot i gets the short name of team i whether or not the sport flips the order. For
        // example, with a flip, away is 1 and home is 0, so slot 1 still holds short_names[1].
        String[] gameTextDetails = new String[4];
        final Sport sport = AddisonLibApp.getApp().getSportById(this.sport_id);
        int awayTeamIndex = getAwayTeamIndex();
        int homeTeamIndex = getHomeTeamIndex();

        gameTextDetails[awayTeamIndex] = getShortTeamName(awayTeamIndex);
        gameTextDetails[homeTeamIndex] = getShortTeamName(homeTeamIndex);
        gameTextDetails[2] = getSportPreposition();
        gameTextDetails[3] = getFormattedDate();

        return gameTextDetails;
    }

    /**
     * Same as the four-argument form with isAlias false, so short names are used.
     */
    public String getGameName(String gameNameCss, String prepositionCss, boolean shorten) {
        return getGameName(gameNameCss, prepositionCss,shorten,false);
    }
    /**
     * The team-versus-team form is built when title is empty, or when isAlias is false and the
     * game is not a leaderboard. Otherwise it returns short_title, or title when short_title is
     * empty.
     */
    public String getGameName(String gameNameCss, String prepositionCss, boolean shorten, boolean isAlias) {
        String gameName;
        Sport sport = AddisonLibApp.getApp().getSportById(sport_id);
        boolean isLBGame = isLeaderBoardGame();
        if (LibHelper.isEmpty(title) || (!isAlias && !isLBGame)) {
            String tp = " "+ getSportPreposition()+" ";
            // In alias mode, a side with an empty alias falls back to its short name, so an alias
            // gap never leaves a side blank.
            String t0 = isAlias ? getTeamAlias(0) : getShortTeamName(0);
            String t1 = isAlias ? getTeamAlias(1) : getShortTeamName(1);

            if(isAlias) {
                if (LibHelper.isEmpty(t0)) {
                    t0 = getShortTeamName(0);
                }
                if (LibHelper.isEmpty(t1)) {
                    t1 = getShortTeamName(1);
                }
            }

            // Swaps the sides so the one the sport lists first is shown first.
            if (sport != null && sport.teamOrder == 1) {
                String temp = t1;
                t1 = t0;
                t0 = temp;
            }
            String shortName = t0 + tp + t1;

        if(shorten) {

            // length is the combined length of the two team names. Past 28 total characters, a
            // name longer than half of that is cut to half minus 3 characters plus "...". Only one
            // name can exceed half of the sum. For example, "Minnesota Timberwolves" at " at "
            // against "Lakers" is 32 characters, so length is 28 and half is 14; the first name
            // becomes "Minnesota T..." and "Lakers" stays as it is.
            int length = shortName.length() - tp.length();
            if (shortName.length() > 28) {
                if (t0.length() > length / 2) {
                    t0 = t0.substring(0, (length / 2) - 3) + "...";
                }
                if (t1.length() > length / 2) {
                    t1 = t1.substring(0, (length / 2) - 3) + "...";
                }
            }
        }

        // Each team name and the preposition go through LibHelper.getHtml with their own CSS
        // argument, and the preposition is wrapped in a small tag.
        gameName  = LibHelper.getHtml(t0, gameNameCss) + "<small>" + LibHelper.getHtml(tp, prepositionCss) +
                "</small>" + LibHelper.getHtml(t1, gameNameCss);
        } else {
            gameName = !LibHelper.isEmpty(short_title) ? short_title : title;
        }
        return gameName;
    }

    /**
     * A sport string of "soccer" returns "vs" before any Sport lookup. Otherwise the Sport's
     * gamePreposition is used, or "at" when no Sport is found. The local named sport shadows the
     * String field for the rest of the method.
     */
    public String getSportPreposition() {
        if ("soccer".equals(sport)) {
            return "vs";
        }
        Sport sport = AddisonLibApp.getApp().getSportById(sport_id);
        String preposition = "at";
        if (sport != null) {
            preposition = sport.gamePreposition;
        }
        return preposition;
    }

    /**
     * Builds a GameList from the parsed date and status and uses its date text, replaced by
     * "Today" when GameList reports zero days from today.
     */
    public String getFormattedDate() {
        GameList list = new GameList(Game.convertDatetimeStringToLocalDate(this.date), status);
        String date = list.getDate();
        if(list.getDifferenceFromTodayInDays() == 0){
            date = "Today";
        }
        return date;
    }

    /**
     * Needs the spoiler setting to be enabled, and also needs the app's spoiler map to be empty,
     * the game to be null, or the game's id to be missing from the map. Unlike the other two
     * overloads, it has no status 0 shortcut.
     */
    public static boolean okToShowSpoiler(Game game) {
        final Map<String,String> spoilers = AddisonLibApp.getApp().getGameSpoilers();
        return AddisonLib.getSettingStorage().isSpoilersEnabled()
                && (LibHelper.isEmpty(spoilers) || game == null
                || !spoilers.containsKey(String.valueOf(game.id)));
    }

    /**
     * A gameStatus of 0 returns true before the settings or the spoiler map are read.
     */
    public static boolean okToShowSpoiler(int gameId, int gameStatus) {
        if (gameStatus == 0) {
            return true;
        }
        final Map<String,String> spoilers = AddisonLibApp.getApp().getGameSpoilers();
        return AddisonLib.getSettingStorage().isSpoilersEnabled()
                && (LibHelper.isEmpty(spoilers) || !spoilers.containsKey(String.valueOf(gameId)));
    }

    /**
     * Same rule as the int overload, using this game's own status and id.
     */
    public boolean okToShowSpoiler() {
        if (status == 0) {
            return true;
        }

        final Map<String,String> spoilers = AddisonLibApp.getApp().getGameSpoilers();
        return AddisonLib.getSettingStorage().isSpoilersEnabled()
                && (LibHelper.isEmpty(spoilers) || !spoilers.containsKey(String.valueOf(id)));
    }


    /**
     * True when client_cell_type starts with "leaderboard" or equals "test" ignoring case. An
     * empty type never counts.
     */
    public boolean isLeaderBoardGame(){
        return !LibHelper.isEmpty(client_cell_type) && (client_cell_type.startsWith("leaderboard") || "test".equalsIgnoreCase(client_cell_type));
    }

    /**
     * Defined purely as not a leaderboard game, so every game is exactly one of the two.
     */
    public boolean isH2HGame(){
        return !isLeaderBoardGame();
    }

    /**
     * Each call parses date again and asks a new GameList for its qualifier.
     */
    public String getTodayQualifier() {
        LocalDate date = Game.convertDatetimeStringToLocalDate(this.date);
        GameList list = new GameList(date, status);
        return list.getTodayQualifier();
    }

    public int getDifferenceInDays() {
        LocalDate date = Game.convertDatetimeStringToLocalDate(this.date);
        GameList list = new GameList(date, status);
        return list.getDifferenceFromTodayInDays();
    }

    /**
     * Finds teamId's position in teams.ids and resolves the logo entry there through
     * AddisonLibApp.getLogoUrl. It returns "" when the id or the entry is missing.
     */
    public String getTeamLogo(int teamId)
    {
        int matchIndex = -1;
        if (this.teams != null && !LibHelper.isEmpty(this.teams.ids)) {
            for (int i = 0; i < this.teams.ids.size(); i++) {
                if (this.teams.ids.get(i) == teamId) {
                    matchIndex = i;
                    break;
                }
            }
        }

        String logoUrl = "";
        if (this.teams != null && !LibHelper.isEmpty(this.teams.logo_urls) && matchIndex != -1) {
            try {
                Object logoRes = this.teams.logo_urls.get(matchIndex);
                logoUrl = AddisonLibApp.getApp().getLogoUrl(logoRes);
            } catch (IndexOutOfBoundsException e) {
                Log.w("::AddisonLib::", "Cannot find short name: " + e);
            }
        }
        return  logoUrl;

    }

    /**
     * Like getTeamAliasFromId but with no participant fallback, so an unknown id gives "".
     */
    public String getTeamAliasByTeamId(int teamId)
    {
        int teamIndex = -1;
        if (this.teams != null && !LibHelper.isEmpty(this.teams.ids)) {
            for (int i = 0; i < this.teams.ids.size(); i++) {
                if (this.teams.ids.get(i) == teamId) {
                    teamIndex = i;
                    break;
                }
            }
        }
        String alias = "";
        if (this.teams != null && !LibHelper.isEmpty(this.teams.aliases) && teamIndex != -1) {
            try {
                alias = this.teams.aliases.get(teamIndex);
            } catch (IndexOutOfBoundsException e) {
                Log.w("::AddisonLib::", "Cannot find short name: " + e);
            }
        }

        return alias;


    }

    /**
     * client_cell_type must be non-null here. Any type that contains "oly" anywhere matches.
     */
    public boolean isOlympics(){
        return  this.client_cell_type.contains("oly");
    }

    /**
     * Resolves the logo at a position, returning null rather than "" when it is missing. The
     * explicit -1 check lets a failed position lookup be passed in directly.
     */
    public String getLogoUrl(int position){
        String logoUrl = null;
        if (this.teams != null && !LibHelper.isEmpty(this.teams.logo_urls) && position != -1) {
            try {
                Object logoRes = this.teams.logo_urls.get(position);
                logoUrl = AddisonLibApp.getApp().getLogoUrl(logoRes);
            } catch (IndexOutOfBoundsException e) {
                Log.w("::AddisonLib::", "Cannot find Logo url: " + e);
            }
        }
        return logoUrl;
    }

    /**
     * client_cell_type must be non-null. It matches only the whole word "draft", ignoring case.
     */
    public boolean isDraftCell(){
        return this.client_cell_type.equalsIgnoreCase("draft");
    }
}
