/*
 * Models one game built from a server JSON object. The constructor reads the scalar fields first,
 * then fixes which slot is away and which is home, then parses team data, sport-specific scores
 * and odds, and finally the extra blocks that Gson turns into model objects. Team-level data lives
 * in parallel three-slot arrays: the first two server entries are remapped through AWAY_TEAM_INDEX
 * and HOME_TEAM_INDEX, and the third entry stays in slot 2. Later helpers read this shared state
 * to build clock text, tennis score spans, odds, records, favorite checks and ratings. The nested
 * comparators sort lists of games by favorites, time or rating.
 */
package com.zalsavan.libaddison.model;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.JSONWrapper;
import com.zalsavan.libaddison.network.ServerDataModel;
import com.zalsavan.libaddison.util.ZalsavanTemplateInterpolator;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.lang.reflect.Type;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed getters such as getInt, getString and getJsonObject come from JSONWrapper and read the
 * object passed to super, so the constructor can call them only after super(jo).
 */
@Instrumented
public class Game extends JSONWrapper {


    public static final int GAME_CELL_MAX_AGGREGATE_TEAMS = 2;
    /**
     * Sets the length of teamLogoUrls and equipment, and caps how many rank entries
     * setDefaultRanks reads.
     */
    public static final int GAME_CELL_MAX_TEAMS = 3;
    /**
     * setTeamInfo reads exactly this many entries from a participants array. If the array has
     * fewer, getJSONObject throws, the exception is logged, and the participants already parsed
     * stay.
     */
    public static final int MAX_PARTICIPANTS_PER_TEAM = 2;

    /**
     * The cell-type constants are matched against client_cell_type. The switch in setScores
     * matches them case-sensitively, while isGolfLeaderBoard and similar checks use
     * equalsIgnoreCase.
     */
    public static final String H2H_TENNIS_CELL_TYPE = "h2h_tennis";
    public static final String H2H_CRICKET_CELL_TYPE = "h2h_cricket";
    public static final String H2H_GOLF_CELL_TYPE = "h2h_golf";
    /**
     * isLeaderboardGame and the default branch of setScores test this prefix with a case-sensitive
     * startsWith, so "leaderboard_golf" and "leaderboard_race" both count as leaderboards.
     */
    public static final String LEADERBOARD_CELL_TYPE_PREFIX = "leaderboard";
    public static final String LEADERBOARD_GOLF_CELL_TYPE = "leaderboard_golf";
    public static final String LEADERBOARD_RACE_CELL_TYPE = "leaderboard_race";
    public static final String LEADERBOARD_RACE_NASCAR_CELL_TYPE = "leaderboard_race_nascar";
    public static final String LEADERBOARD_HORSE_RACE_CELL_TYPE = "leaderboard_horse";
    /**
     * isLeaderboardGame counts an exact "test" cell type as a leaderboard, and isOlympics matches
     * any cell type that contains "test".
     */
    public static final String OLY_TEST_CELL_TYPE = "test";
    /**
     * Used as the file name in getLineGraphUrl, as the input to the game-favorite storage key, and
     * in ClassCastException log lines.
     */
    public int id;
    public int competitionId;
    public int sportId;
    public int leagueId;
    /**
     * Always non-null after the JSON constructor. It is left empty, or partly filled, when
     * league_group_ids is missing or has a bad entry.
     */
    public ArrayList<Integer> leagueGroupIds;
    public String sportSlug;
    public String leagueSlug;
    public String title;
    public String subtitle;
    /**
     * Holds the l1 and l2 parts of short_game_clock joined by a space. It is "" when the object is
     * absent.
     */
    public String shortGameClock;
    public String gameClock;
    /**
     * Holds one of the STATUS_ values. getFormattedGameClock handles any other value in its
     * default branch, which falls through to the upcoming branch.
     */
    public int status;
    public static final int STATUS_UPCOMING = 0;
    public static final int STATUS_IN_PROGRESS = 1;
    public static final int STATUS_COMPLETED = 2;
    /**
     * Parsed as UTC and then shifted to the device time zone, so toString and date math give local
     * wall time.
     */
    public DateTime gameDatetime;
    public String statusDescription;
    /**
     * One of the DATE_TYPE_ values. UNKNOWN shows "TBD", and ESTIMATED adds an "Est. " prefix on
     * upcoming games.
     */
    public int dateType;

    /**
     * Caches that getSport, getLeague and getCompetition fill on first lookup. A null lookup is
     * tried again on the next call.
     */
    public Sport sport;
    public League league;
    public Competition competition;

    public static final int DATE_TYPE_EXACT = 0;
    public static final int DATE_TYPE_ESTIMATED = 1;
    public static final int DATE_TYPE_UNKNOWN = 2;

    /**
     * The rating code caps values with the literal 100, which equals this constant.
     */
    public static final int MAX_RATING = 100;
    /**
     * The four categories returned by getRatingForGec, from lowest to highest.
     */
    public static final int RATING_DULL = 0;
    public static final int RATING_OK = 1;
    public static final int RATING_GOOD = 2;
    public static final int RATING_GREAT = 3;
    static final List<Integer> testEvents = Arrays.asList(
            158429,
            158445,
            158449,
            169559,
            169564,
            169566,

            167262,
            167264,
            167265,

            167247,
            167253,
            167255,

            170928,
            170927,
            170926,

            158305,
            158316,
            158344,
            158348,
            158362,

            170956,
            170960
    );
    /**
     * Short names by slot. Slots 0 and 1 come from the first two short_names through the away/home
     * mapping, and slot 2 from the third. Unset slots stay "".
     */
    public String[] teams = new String[]{"", "", ""};
    public String[] teamCountries = new String[]{"", "", ""};
    /**
     * Rebuilt on each setTeamInfo call that sees player_ids. JSON nulls are kept as null entries
     * in their position.
     */
    public List<String> player_ids;
    /**
     * One map per slot, null until logo_urls supplies that slot. A plain string logo is stored
     * under both "0" and "1"; an object logo is copied key by key.
     */
    public Map<String, String>[] teamLogoUrls = new HashMap[GAME_CELL_MAX_TEAMS];
    public Map<String, String>[] equipment = new HashMap[GAME_CELL_MAX_TEAMS];

    /**
     * Slot team ids, where -1 means no team. These drive the favorite lookups, finding the favored
     * team in odds, and winner highlighting through winningTeamId.
     */
    public Integer[] teamIds = new Integer[]{-1, -1, -1};
    public String[] teamRanks = new String[]{null, null, null};
    /**
     * The all* lists keep every server entry in server order, without the away/home remapping or
     * the three-slot cap of the arrays.
     */
    public List<String> allTeamName;
    public List<Boolean> allTeamHasDetails;
    public List<String> allTeamRanks;
    public List<String> allScores;
    public List<String> allQualificationMark;
    public List<String> allMedals;
    /**
     * Per-slot flags from has_details. Slots not supplied keep false.
     */
    public Boolean[] hasTeamDetails = new Boolean[]{false, false, false};
    public List<Integer> allTeamIds;
    public List<String> allTeamCountries;
    public List<Map<String, String>> allTeamLogos;

    /**
     * Two dimensional array, outer dimension representing the team number and inner dimension its participants
     */
    public String[][] participants = new String[][]{{"", ""}, {"", ""}};
    /**
     * Participant ids for two teams of two, where -1 means unset. isH2HDoubles needs all four to
     * be set.
     */
    public Integer[][] participantIds = new Integer[][]{{-1, -1}, {-1, -1}};
    public String[][] participantRanks = new String[][]{{null, null}, {null, null}};

    /**
     * Set once in the JSON constructor to 0 and 1 in an order that depends on the sport's
     * teamOrder. The no-argument constructor leaves both at 0.
     */
    protected int HOME_TEAM_INDEX;
    protected int AWAY_TEAM_INDEX;
    public List<Integer> hiddenFavoriteIds = new ArrayList<>();
    /**
     * Position per slot, where -1 means none. hasLeaderboardInfo checks only slots 0 and 1.
     */
    public Integer[] leaderboardPositions = new Integer[]{-1, -1, -1};
    /**
     * Display score per slot. Null until setScores first fills every slot with "" and then lets
     * the sport-specific setter overwrite some of them.
     */
    public String[] scoreStrings = new String[3];
    /**
     * Per-team cache for getTennisScore. setScores resets both entries to empty so that the next
     * call rebuilds them.
     */
    private SpannedString[] tennisScoreStrings = new SpannedString[2];
    /**
     * scoresTable, tiebreakerTable and isBold share one shape: rows are teams in server order and
     * columns are sets. -1 marks a missing value.
     */
    Integer[][] scoresTable;
    /**
     * Tiebreaker points for each set, or -1 when that set had no tiebreak.
     */
    Integer[][] tiebreakerTable;
    /**
     * Marks which team won each set column, and is filled in by setTennisScores. When a set and
     * its tiebreaker are both level, both teams are marked.
     */
    Boolean[][] isBold;
    /**
     * Summary line taken from the scoreline field, or built from the golf aggregate_team and
     * aggregate_score arrays. The scoreline, when present, is applied after setScores and replaces
     * any golf aggregate text.
     */
    public SpannedString aggregateScoreText;
    /**
     * Starts all true. The score setters replace entries with whether that slot's team id appears
     * in winningTeamId, and upcoming leaderboards can clear slot 1.
     */
    public Boolean[] teamsHighlighted = new Boolean[]{true, true, true};
    public String[] carNumbers = new String[]{"", "", ""};
    /**
     * Despite its name, holds different secondary text per sport: cycling team names or rider
     * counts in parentheses, jockey names, or raw golf scores.
     */
    public String[] carManufacturers = new String[]{"", "", ""};
    public List<String> team_state;
    public String[] carTeams = new String[]{"", "", ""};
    /**
     * setOdds only ever appends to this field, so each call adds to what earlier calls wrote.
     */
    public String oddsInfo = "";
    public String[] jockeys = new String[]{"", "", ""};
    /**
     * Jersey image URLs keyed by slot 0 to 2, and only set when jersey_urls is present.
     */
    public SparseArray<List<String>> jersey_display;
    /**
     * Keeps -1 unless the JSON has a season key.
     */
    public int season = -1;
    public int venueId;
    public String[] aliases = new String[]{"", "", ""};
    public List<String> allPilots;
    /**
     * Null when game_info is missing or empty. Otherwise it holds one entry per array element.
     */
    private List<GameDataModel.GameInfo> game_info;
    public DateTime endDateTime;
    public int format;
    public List<Map<String, Object>> records_data;
    public GameDataModel.PitcherMatchUp pitcher_matchup_data;
    public Boolean isPinnedEvent;
    public GameDataModel.Schedule schedule;
    public String venue = "";
    /**
     * Per-slot tee times in the device zone, filled by setTeeTimes. Any non-null entry makes
     * hasTeeTimes true.
     */
    public DateTime[] tee_times = new DateTime[]{null, null, null};
    public List<Map<String, String>> horse_payoffs_data;
    public LeagueDraftDataItem draft;
    public GameDataModel.OddsData odds_data;
    /**
     * Set to true as soon as any horse-racing score or odds entry is copied.
     */
    public boolean hasHorseRacingOdds;
    public boolean featured;
    /**
     * Null when winning_team_ids is absent or empty. The highlighting code checks it with
     * LibHelper.isEmpty before use.
     */
    public List<Integer> winningTeamId;
    /**
     * Chooses the score parser in setScores and many display rules. Several methods call
     * startsWith, contains or equalsIgnoreCase on it directly.
     */
    public String cellType;
    /**
     * When non-empty, getFormattedGameClock returns it unchanged and skips all clock formatting.
     */
    private String state;
    /**
     * Parsed from tv_network as a flat string-to-string map.
     */
    public Map<String, String> tvNetworks;

    /**
     * Wraps no JSON. Every field keeps its declared default, and status 0 reads as upcoming.
     */
    public Game() {
        super(null);
    }

    /**
     * The order of the steps matters. Status is read before the rating and headline maps, the
     * away/home indices are fixed before team info, and team ids and winners are known before
     * scores and odds read them.
     */
    public Game(JSONObject jo) {
        super(jo);
        id = getInt("id");
        competitionId = getInt("competition_id");
        sportId = getInt("sport_id");
        leagueId = getInt("league_id");
        // Reads league_group_ids straight from the wrapped object. Failures are logged inside, so
        // construction goes on.
        setLeagueGroupIds();
        sportSlug = getString("sport");
        leagueSlug = getString("league");
        title = getString("title");
        subtitle = getString("subtitle");
        state = getString("state");
        // A missing short_game_clock object gives "" rather than null, and getFormattedGameClock
        // relies on that when it calls isEmpty.
        setShortGameClock(getJsonObject("short_game_clock"));
        gameClock = getString("game_clock");
        dateType = getInt("date_type");
        venue = getString("venue");
        venueId = getInt("venue_id");
        // convertToDateTime expects "yyyy-MM-dd HH:mm:ss" in UTC. Text in any other shape makes
        // the Joda parser throw out of the constructor.
        gameDatetime = convertToDateTime(getString("date"));
        status = getInt("status");

        // Parsed before team info and scores because every score setter checks winningTeamId to
        // decide highlighting.
        setWinningTeamIds(getJsonArray("winning_team_ids"));
        seriesInfo = getString("series_info");

        cellType = getString("client_cell_type");

        // Both maps read either the predicted or the final blocks depending on status, so status
        // must already be set.
        setRatingMap(status);
        setHeadlineMap(status);
        statusDescription = jo.optString("scores_description", "");


        //--TEAM INFO---------------------------------------------------------------------------------
        if (getSport() != null && getSport().teamOrder == 1) {
            HOME_TEAM_INDEX = 0;
            AWAY_TEAM_INDEX = 1;
        } else {
            HOME_TEAM_INDEX = 1;
            AWAY_TEAM_INDEX = 0;
        }

        // Team info must come before scores and odds, which look up teamIds and teams by slot.
        JSONObject teamInfo = getJsonObject("teams");
        if (teamInfo != null) {
            setTeamInfo(teamInfo, false, 0);
        }

        JSONObject scores = getJsonObject("scores");
        if (scores != null) {
            setScores(scores);
        }

        // setOdds reads teamIds and teams to name the favored team, so it runs after setTeamInfo.
        JSONObject odds_data = getJsonObject("odds_data");
        if (odds_data != null) {
            setOdds(odds_data);
        }

        // Upcoming leaderboard games, other than horse races, show slot 1 dimmed. Golf
        // leaderboards are the one exception, and only when they have team names. For example, an
        // upcoming leaderboard_race sets teamsHighlighted[1] to false, while an upcoming
        // leaderboard_golf with names keeps it true.
        if (status == STATUS_UPCOMING && !"leaderboard_horse".equalsIgnoreCase(cellType)) {
            if (isLeaderboardGame()) {
                if (!isGolfLeaderBoard() || LibHelper.isEmpty(allTeamName)) {
                    teamsHighlighted[1] = false;
                }
            }
        }
        if (isGolfLeaderBoard()) {
            if (!LibHelper.isEmpty(allTeamName)) {

            }
        }

        // Requires the key to exist, to be non-null and to be non-empty. Because it runs after
        // setScores, it replaces any golf aggregate text.
        if (jo.has("scoreline") && !jo.isNull("scoreline") && !LibHelper.isEmpty(jo.optString("scoreline"))) {
            aggregateScoreText = SpannedString.valueOf(jo.optString("scoreline", ""));
        }
        // A missing game_info array leaves game_info null.
        setAdditionalInfo(getJsonArray("game_info"));


        // optString returns the nested object's JSON text, and Gson then maps that text onto the
        // model class. The same pattern is used for schedule, draft and tv_network.
        if (jo.has("pitcher_matchup_data")) {
            Gson gson = new Gson();
            String json = jo.optString("pitcher_matchup_data", "");
            pitcher_matchup_data = gson.fromJson(json, GameDataModel.PitcherMatchUp.class);
        }

        if (jo.has("schedule")) {
            Gson gson = new Gson();
            String json = jo.optString("schedule", "");
            schedule = gson.fromJson(json, GameDataModel.Schedule.class);
        }

        // A TypeToken keeps the generic List<Map<String, String>> type, which Gson needs to build
        // typed maps instead of raw ones.
        if (jo.has("horse_payoffs_data")) {

            Type type = new TypeToken<List<Map<String, String>>>() {
            }.getType();
            Gson gson = new Gson();
            String json = jo.optString("horse_payoffs_data", "");
            horse_payoffs_data = gson.fromJson(json, type);
        }
        // Only overwritten when the key exists, so -1 stays as the marker for no season.
        if (jo.has("season")) {
            season = jo.optInt("season");
        }
        // Parsed with the same UTC format as date. A malformed value throws out of the
        // constructor.
        if (jo.has("end_date")) {
            endDateTime = convertToDateTime(getString("end_date"));

        }

        // isPinnedEvent returns this flag.
        featured = getBoolean("featured");

        if (jo.has("draft")) {
            Gson gson = new Gson();
            String json = jo.optString("draft", "");
            draft = gson.fromJson(json, LeagueDraftDataItem.class);
        }
        // Falls back to "{}" so that Gson yields an empty map if the value cannot be read as text.
        if (jo.has("tv_network")) {
            Gson gson = new Gson();
            String json = jo.optString("tv_network", "{}");

            Type typeOfHashMap = new TypeToken<Map<String, String>>() {
            }.getType();
            tvNetworks = gson.fromJson(json, typeOfHashMap);
        }

        // Defaults to 0 when format is absent.
        format = jo.optInt("format", 0);

    }

    /**
     * Leaves winningTeamId null for a missing or empty array. Entries that are not integers become
     * -1.
     */
    private void setWinningTeamIds(JSONArray winning_team_ids) {
        if (winning_team_ids != null && winning_team_ids.length() > 0) {
            winningTeamId = new ArrayList<>(winning_team_ids.length());

            for (int i = 0; i < winning_team_ids.length(); i++) {
                // optInt with -1 keeps the list the same length as the JSON array.
                winningTeamId.add(winning_team_ids.optInt(i, -1));
            }
        }
    }

    /**
     * Copies title, type and value from each object into a GameInfo, keeping the server order.
     */
    private void setAdditionalInfo(JSONArray array) {
        if (array != null && array.length() > 0) {
            game_info = new ArrayList<>(array.length());


            for (int i = 0; i < array.length(); i++) {
                JSONObject t = array.optJSONObject(i);
                GameDataModel.GameInfo info = new GameDataModel.GameInfo();
                info.title = t.optString("title");
                info.type = t.optString("type");
                info.value = t.optString("value");
                game_info.add(info);
            }
        }
    }

    /**
     * Returns null when the JSON had no game_info entries.
     */
    public List<GameDataModel.GameInfo> getGameInfo() {
        return game_info;
    }

    /**
     * Parses one teams object. When isH2HParticipant is true, names, ids and ranks go into row
     * index of the participant arrays; otherwise they go into the team slot arrays. Each key has
     * its own try block, so one bad array does not stop the others from parsing.
     */
    public void setTeamInfo(JSONObject teamInfo, boolean isH2HParticipant, int index) {

        // Each participant object is parsed by calling this method again with isH2HParticipant set
        // to true and its position as index. Keys other than names, ids and ranks in those objects
        // still write the team-level fields.
        if (teamInfo.has("participants")) {
            try {
                JSONArray participants = teamInfo.getJSONArray("participants");

                for (int i = 0; i < MAX_PARTICIPANTS_PER_TEAM; i++) {
                    // Participant 0 goes into row 0 and participant 1 into row 1. Each row holds
                    // two short names and two ids.
                    setTeamInfo(participants.getJSONObject(i), true, i);
                }
            } catch (JSONException e) {
                Log.w("::AddisonLib::", "Participants array not found in teamInfo: " + e);
            }
        }

        // Rankings
        if (teamInfo.has("rankings")) {
            try {
                JSONArray ranks = teamInfo.getJSONArray("rankings");
                // setRankings passes the array on to setDefaultRanks, which applies the same
                // away/home mapping.
                setRankings(ranks, isH2HParticipant, index);
            } catch (JSONException e) {
                Log.w("::AddisonLib::", "Rankings array not found in teamInfo: " + e);
            }
        }

        // short_names
        if (teamInfo.has("short_names")) {
            try {
                JSONArray shortNames = teamInfo.getJSONArray("short_names");
                // For a participant, exactly two names must exist; a shorter array throws, and the
                // exception is logged.
                if (isH2HParticipant) {
                    participants[index][0] = shortNames.getString(0);
                    participants[index][1] = shortNames.getString(1);
                } else {
                    // Slot mapping example: with short_names ["A","B"] and teamOrder 1, away is
                    // slot 1, so teams[1]="A" and teams[0]="B". In every other case teams[0]="A"
                    // and teams[1]="B".
                    if (shortNames.length() > 0)
                        teams[AWAY_TEAM_INDEX] = shortNames.getString(0);
                    if (shortNames.length() > 1)
                        teams[HOME_TEAM_INDEX] = shortNames.getString(1);
                    if (shortNames.length() > 2)
                        teams[2] = shortNames.getString(2);
                }

                // Rebuilt on every call that has short_names, including participant calls, so the
                // last object parsed decides the list.
                this.allTeamName = new ArrayList<>(shortNames.length());
                for (int i = 0; i < shortNames.length(); i++) {
                    this.allTeamName.add(shortNames.optString(i));
                }

            } catch (JSONException e) {
                Log.w("::AddisonLib::", "Short_names array not found in teamInfo: " + e);
            }
        }

        // ids
        if (teamInfo.has("ids")) {
            try {
                JSONArray ids = teamInfo.getJSONArray("ids");
                // Participant ids must have two entries. Team-level ids use the same away/home
                // mapping as the names.
                if (isH2HParticipant) {
                    participantIds[index][0] = ids.getInt(0);
                    participantIds[index][1] = ids.getInt(1);
                } else {
                    if (ids.length() > 0)
                        teamIds[AWAY_TEAM_INDEX] = ids.getInt(0);
                    if (ids.length() > 1)
                        teamIds[HOME_TEAM_INDEX] = ids.getInt(1);
                    if (ids.length() > 2)
                        teamIds[2] = ids.getInt(2);

                    // Only team-level calls rebuild allTeamIds, so participant ids never appear in
                    // it.
                    this.allTeamIds = new ArrayList<>(ids.length());
                    for (int i = 0; i < ids.length(); i++) {
                        this.allTeamIds.add(ids.optInt(i));
                    }
                }

            } catch (JSONException e) {
                Log.w("::AddisonLib::", "Ids array not found in teamInfo: " + e);
            }
        }

        // Countries follow the same slot mapping as the names. allTeamCountries keeps them all in
        // server order.
        if (teamInfo.has("countries")) {
            try {
                JSONArray countries = teamInfo.getJSONArray("countries");
                if (countries.length() > 0)
                    teamCountries[AWAY_TEAM_INDEX] = countries.getString(0);
                if (countries.length() > 1)
                    teamCountries[HOME_TEAM_INDEX] = countries.getString(1);
                if (countries.length() > 2)
                    teamCountries[2] = countries.getString(2);
                if (!LibHelper.isEmpty(countries)) {
                    allTeamCountries = new ArrayList<>();
                    for (int i = 0; i < countries.length(); i++) {
                        allTeamCountries.add(countries.getString(i));
                    }
                }

            } catch (JSONException e) {
                Log.w("::AddisonLib::", "Countries array not found in teamInfo: " + e);
            }
        }

        // records_data is a per-team list of key/value maps that getFormattedRecordsData later
        // turns into text using the league's template.
        if (teamInfo.has("records_data")) {
            try {
                JSONArray rd = teamInfo.getJSONArray("records_data");
                if (rd != null) {
                    setRecordsData(rd);
                }
            } catch (JSONException e) {
                Log.w("::AddisonLib::", "Records data not found in teamInfo: " + e);
            }
        }

        // Values found go into the matching slots, and slots not supplied keep their default
        // false.
        if (teamInfo.has("has_details")) {
            try {
                JSONArray hd = teamInfo.getJSONArray("has_details");
                if (hd.length() > 0)
                    hasTeamDetails[AWAY_TEAM_INDEX] = hd.getBoolean(0);
                if (hd.length() > 1)
                    hasTeamDetails[HOME_TEAM_INDEX] = hd.getBoolean(1);
                if (hd.length() > 2)
                    hasTeamDetails[2] = hd.getBoolean(2);
                allTeamHasDetails = new ArrayList<>();
                for (int i = 0; i < hd.length(); i++) {
                    // A JSON null counts as false, so allTeamHasDetails has the same length as the
                    // array.
                    if (hd.isNull(i)) {
                        allTeamHasDetails.add(Boolean.FALSE);
                    } else {
                        allTeamHasDetails.add(hd.getBoolean(i));
                    }
                }

            } catch (JSONException e) {
                Log.w("::AddisonLib::", "Team details array not found in teamInfo: " + e);
            }
        }

        // logo_urls
        if (teamInfo.has("logo_urls")) {
            // Each of the first three entries may be a string URL or an object of variant URLs. A
            // null entry leaves that slot's map null.
            try {
                JSONArray ids = teamInfo.getJSONArray("logo_urls");
                // Both null checks are needed: isNull catches JSON null, and get guards the value
                // itself before it is used.
                if (
                        ids.length() > 0
                                && !ids.isNull(0)
                                && ids.get(0) != null
                ) {
                    teamLogoUrls[AWAY_TEAM_INDEX] = new HashMap<>();
                    Object og = ids.get(0);
                    // A single string is stored under both "0" and "1" so that callers reading
                    // either key get the same logo.
                    if (og instanceof String) {
                        teamLogoUrls[AWAY_TEAM_INDEX].put("0", (String) og);
                        teamLogoUrls[AWAY_TEAM_INDEX].put("1", (String) og);
                    } else {
                        // Any entry that is neither a string nor an object makes this cast throw
                        // ClassCastException, which is logged below.
                        JSONObject on = (JSONObject) og;
                        if (!LibHelper.isEmpty(on)) {
                            Iterator<String> keys = on.keys();
                            while (keys.hasNext()) {
                                String k = keys.next();
                                teamLogoUrls[AWAY_TEAM_INDEX].put(k, on.getString(k));
                            }
                        }
                    }
                }

                if (
                        ids.length() > 1
                                && !ids.isNull(1)
                                && ids.get(1) != null
                ) {
                    teamLogoUrls[HOME_TEAM_INDEX] = new HashMap<>();
                    Object og = ids.get(1);
                    if (og instanceof String) {
                        teamLogoUrls[HOME_TEAM_INDEX].put("0", (String) og);
                        teamLogoUrls[HOME_TEAM_INDEX].put("1", (String) og);
                    } else {
                        JSONObject on = (JSONObject) og;
                        if (!LibHelper.isEmpty(on)) {
                            Iterator<String> keys = on.keys();
                            while (keys.hasNext()) {
                                String k = keys.next();
                                teamLogoUrls[HOME_TEAM_INDEX].put(k, on.getString(k));
                            }
                        }
                    }
                }
                if (
                        ids.length() > 2
                                && !ids.isNull(2)
                                && ids.get(2) != null
                ) {
                    teamLogoUrls[2] = new HashMap<>();
                    Object og = ids.get(2);
                    if (og instanceof String) {
                        teamLogoUrls[2].put("0", (String) og);
                        teamLogoUrls[2].put("1", (String) og);
                    } else {
                        JSONObject on = (JSONObject) og;
                        if (!LibHelper.isEmpty(on)) {
                            Iterator<String> keys = on.keys();
                            while (keys.hasNext()) {
                                String k = keys.next();
                                teamLogoUrls[2].put(k, on.getString(k));
                            }
                        }
                    }
                }

                // getJSONObject throws when an entry is a string. The list then keeps only the
                // entries added before it, while the slot maps above are already filled.
                this.allTeamLogos = new ArrayList<>(ids.length());
                for (int i = 0; i < ids.length(); i++) {
                    Map<String, String> t = new HashMap<>();
                    // An object entry becomes a map of its keys. If LibHelper.isEmpty treats the
                    // object as empty, an empty map is added instead.
                    JSONObject jsonObject = ids.getJSONObject(i);

                    if (!LibHelper.isEmpty(jsonObject)) {
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String k = keys.next();
                            t.put(k, jsonObject.getString(k));
                        }
                    }

                    allTeamLogos.add(t);

                }

            } catch (JSONException e) {
                Log.w("::AddisonLib::", "Countries array not found in teamInfo: " + e);
            } catch (ClassCastException e) {
                // Logs the game id so the payload with the unexpected logo type can be found.
                Log.w("::AddisonLib::", "ClassCastException " + id);
                e.printStackTrace();
            }
        }


        // Car manufacturers
        try {
            // cellType is read before setTeamInfo in the constructor, so this check sees the
            // game's cell type. A team name "X" is stored as " (X)".
            if (teamInfo.has("team_names") && "leaderboard_bike_road_time".equalsIgnoreCase(cellType)) {
                JSONArray team_names = teamInfo.getJSONArray("team_names");
                for (int i = 0; i < Math.min(team_names.length(), 3); i++) {
                    if (!LibHelper.isEmpty(team_names.getString(i))) {
                        carManufacturers[i] = " (" + team_names.getString(i) + ")";
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("::AddisonLib::", "Cannot handle: ", e);
        }


        // aliases
        if (teamInfo.has("aliases")) {
            // Aliases use the same slot mapping as the short names.
            try {
                JSONArray aliases = teamInfo.getJSONArray("aliases");
                if (aliases.length() > 0)
                    this.aliases[AWAY_TEAM_INDEX] = aliases.getString(0);
                if (aliases.length() > 1)
                    this.aliases[HOME_TEAM_INDEX] = aliases.getString(1);
                if (aliases.length() > 2)
                    this.aliases[2] = aliases.getString(2);
            } catch (JSONException e) {
                Log.w("::AddisonLib::", "aliases array not found in teamInfo: " + e);
            }
        }

        // player_ids
        if (teamInfo.has("player_ids")) {
            // Reset before parsing, so a failure part-way leaves the list with only the entries
            // read so far.
            player_ids = new ArrayList<>();
            try {
                JSONArray ids = teamInfo.getJSONArray("player_ids");
                for (int i = 0; i < ids.length(); i++) {
                    if (ids.isNull(i)) {
                        player_ids.add(null);
                    } else {
                        player_ids.add(ids.getString(i));
                    }
                }

            } catch (JSONException e) {
                Log.w("::AddisonLib::", "player_ids array not found in teamInfo: " + e);
            }
        }

        // equipment
        if (teamInfo.has("equipment")) {
            // Parsed the same way as logo_urls: a string is stored under "0" and "1", and an
            // object is copied key by key.
            try {
                JSONArray eq = teamInfo.getJSONArray("equipment");
                if (
                        eq.length() > 0
                                && !eq.isNull(0)
                                && eq.get(0) != null
                ) {
                    equipment[AWAY_TEAM_INDEX] = new HashMap<>();
                    Object og = eq.get(0);
                    if (og instanceof String) {
                        equipment[AWAY_TEAM_INDEX].put("0", (String) og);
                        equipment[AWAY_TEAM_INDEX].put("1", (String) og);
                    } else {
                        JSONObject on = (JSONObject) og;
                        if (!LibHelper.isEmpty(on)) {
                            Iterator<String> keys = on.keys();
                            while (keys.hasNext()) {
                                String k = keys.next();
                                equipment[AWAY_TEAM_INDEX].put(k, on.getString(k));
                            }
                        }
                    }
                }

                if (
                        eq.length() > 1
                                && !eq.isNull(1)
                                && eq.get(1) != null
                ) {
                    equipment[HOME_TEAM_INDEX] = new HashMap<>();
                    Object og = eq.get(1);
                    if (og instanceof String) {
                        equipment[HOME_TEAM_INDEX].put("0", (String) og);
                        equipment[HOME_TEAM_INDEX].put("1", (String) og);
                    } else {
                        JSONObject on = (JSONObject) og;
                        if (!LibHelper.isEmpty(on)) {
                            Iterator<String> keys = on.keys();
                            while (keys.hasNext()) {
                                String k = keys.next();
                                equipment[HOME_TEAM_INDEX].put(k, on.getString(k));
                            }
                        }
                    }
                }
                if (
                        eq.length() > 2
                                && !eq.isNull(2)
                                && eq.get(2) != null
                ) {
                    equipment[2] = new HashMap<>();
                    Object og = eq.get(2);
                    if (og instanceof String) {
                        equipment[2].put("0", (String) og);
                        equipment[2].put("1", (String) og);
                    } else {
                        JSONObject on = (JSONObject) og;
                        if (!LibHelper.isEmpty(on)) {
                            Iterator<String> keys = on.keys();
                            while (keys.hasNext()) {
                                String k = keys.next();
                                equipment[2].put(k, on.getString(k));
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                Log.w("::AddisonLib::", "Countries array not found in teamInfo: " + e);
            } catch (ClassCastException e) {
                Log.w("::AddisonLib::", "ClassCastException " + id);
                e.printStackTrace();
            }
        }


    }

    /**
     * Joins the l1 and l2 values with a space; for example, l1 "Q3" and l2 "5:12" give "Q3 5:12".
     * A missing key is skipped, so only one part may appear.
     */
    public void setShortGameClock(JSONObject gc) {

        ArrayList<String> gcs = new ArrayList<>();
        // A null object means no short clock. The field is set to "" and not left null because
        // getFormattedGameClock calls isEmpty on it.
        if (gc == null) {
            shortGameClock = "";
            return;
        }
        try {
            gcs.add((String) gc.get("l1"));
        } catch (JSONException e) {
        }
        try {
            gcs.add((String) gc.get("l2"));
        } catch (JSONException e) {
        }
        // If both parts are missing, joining an empty list gives "".
        shortGameClock = TextUtils.join(" ", gcs);
    }

    /**
     * Only STATUS_IN_PROGRESS counts as live. Upcoming and completed games both return false.
     */
    public boolean isLive() {
        return (status == STATUS_IN_PROGRESS);
    }


    /**
     * Detects a completed game that has no score to show. For tennis, the rendered set-score text
     * is tested instead of scoreStrings, which tennis does not fill.
     */
    public boolean isUnplayed(Context context) {
        if (status == STATUS_COMPLETED) {
            String away = scoreStrings[AWAY_TEAM_INDEX];
            String home = scoreStrings[HOME_TEAM_INDEX];
            // The tennis branch falls back to scoreStrings when either side's span is null.
            if (sportSlug.equals("tennis")) {
                SpannedString awayT = getTennisScore(context, AWAY_TEAM_INDEX);
                SpannedString homeT = getTennisScore(context, HOME_TEAM_INDEX);
                if (awayT != null && homeT != null) {
                    away = awayT.toString();
                    home = homeT.toString();
                }
            }
            // The game counts as unplayed only if both sides are empty. A completed game with one
            // score is still played.
            return LibHelper.isEmpty(away) && LibHelper.isEmpty(home);
        }
        return false;
    }


    /**
     * Matches any cell type that starts with "leaderboard", plus "test" in any case.
     */
    public boolean isLeaderboardGame() {
        return cellType.startsWith(LEADERBOARD_CELL_TYPE_PREFIX) || OLY_TEST_CELL_TYPE.equalsIgnoreCase(cellType);
    }

    /**
     * Rebuilds the list. Any failure, such as a missing array or a non-numeric entry, is logged
     * and leaves the entries parsed so far.
     */
    public void setLeagueGroupIds() {
        leagueGroupIds = new ArrayList<>();

        try {
            JSONArray lgIds = getJsonArray("league_group_ids");
            for (int i = 0; i < lgIds.length(); i++) {

                // Parses through toString, so ids given either as JSON numbers or as numeric
                // strings are accepted.
                leagueGroupIds.add(Integer.parseInt(lgIds.get(i).toString()));
            }
        } catch (Throwable t) {
            Log.e("::AddisonLib::", "Cannot handle: ", t);
        }
    }


    /**
     * Reads the wrapped JSON on each call instead of a cached field.
     */
    public boolean hasTV() {
        return getBoolean("has_tv_schedule");
    }

    public boolean hasOnline() {
        return getBoolean("has_watch_online");
    }

    /**
     * Indexes outside the three slots return false. An unboxing NullPointerException from a null
     * entry is caught and also gives false.
     */
    public boolean isRowHighlighted(int team) {
        if ((team >= 0) && (team < teamsHighlighted.length)) {
            try {
                return teamsHighlighted[team];
            } catch (NullPointerException e) {
                Log.w("::AddisonLib::", "Null pointer:" + e);
            }
        }
        return false;
    }

    /**
     * Builds the per-set tables that getTennisScore renders. Rows are the teams in the score array
     * and columns are sets, counted from the first row. Any failure is swallowed by the outer
     * catch, which can leave the tables partly filled.
     */
    private void setTennisScores(JSONObject teamInfo) {

        try {
            // With no score key the tables are two rows by zero columns, so getTennisScore finds
            // no sets to render.
            int rows = 2;
            int cols = 0;
            if (teamInfo.has("score")) {
                try {
                    JSONArray s = teamInfo.getJSONArray("score");
                    rows = s.length();
                    cols = s.getJSONArray(0).length();
                } catch (JSONException e) {
                    Log.w("::AddisonLib::", "Could not parse set scores: " + e);
                }
            }
            // All three tables are recreated on each call, which replaces state from any earlier
            // setScores.
            scoresTable = new Integer[rows][cols];
            tiebreakerTable = new Integer[rows][cols];
            isBold = new Boolean[rows][cols];

            // Filling with -1 and false lets later code tell a missing set from a zero score.
            for (int row = 0; row < rows; row++) {
                Arrays.fill(scoresTable[row], -1);
                Arrays.fill(tiebreakerTable[row], -1);
                Arrays.fill(isBold[row], false);
            }

            // JSON nulls inside a row keep the -1 placeholder.
            if (teamInfo.has("score")) {
                JSONArray jsscores = teamInfo.getJSONArray("score");
                for (int row = 0; row < jsscores.length(); row++) {
                    JSONArray s = jsscores.getJSONArray(row);
                    for (int col = 0; col < s.length(); col++) {
                        if (!s.isNull(col)) {
                            scoresTable[row][col] = s.getInt(col);
                        }
                    }
                }
            }

            // The tiebreaker array has the same row and column layout as score.
            if (teamInfo.has("tiebreaker")) {
                JSONArray s = teamInfo.getJSONArray("tiebreaker");
                for (int row = 0; row < s.length(); row++) {
                    JSONArray f = s.getJSONArray(row);
                    for (int col = 0; col < f.length(); col++) {
                        if (!f.isNull(col)) {
                            tiebreakerTable[row][col] = f.getInt(col);
                        }
                    }
                }
            }



            // Compares the two rows set by set, so it needs at least two score rows.
            for (int i = 0; i < cols; i++) {
                //compare
                int tableRow0 = scoresTable[0][i];
                int tableRow1 = scoresTable[1][i];
                if (tableRow0 > tableRow1) {
                    isBold[0][i] = true;
                } else if (tableRow0 < tableRow1) {
                    isBold[1][i] = true;
                } else {
                    // Only reached when the set's game counts are level. The tiebreaker decides
                    // which row gets bold.
                    int tiebreakerRow0 = tiebreakerTable[0][i];
                    int tiebreakerRow1 = tiebreakerTable[1][i];
                    // Using >= on both sides bolds both rows when the tiebreakers are equal,
                    // including when both are -1. For example, 6-6 with tiebreakers 7 and 5 bolds
                    // row 0 only, while 6-6 with no tiebreakers bolds both.
                    if (tiebreakerRow0 >= tiebreakerRow1)
                        isBold[0][i] = true;
                    if (tiebreakerRow1 >= tiebreakerRow0)
                        isBold[1][i] = true;
                }

            }

            int[] setnum = new int[rows];
            for (int j = 0; j < isBold.length; j++) {
                for (Boolean k : isBold[j]) {
                    if (k) {
                        setnum[j] += 1;
                    }
                }
            }

            // Highlights only the away and home slots, and only once the match is no longer
            // upcoming.
            if (status != STATUS_UPCOMING) {
                if (!LibHelper.isEmpty(winningTeamId)) {
                    teamsHighlighted[AWAY_TEAM_INDEX] = winningTeamId.contains(teamIds[AWAY_TEAM_INDEX]);
                    teamsHighlighted[HOME_TEAM_INDEX] = winningTeamId.contains(teamIds[HOME_TEAM_INDEX]);
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Renders one team's set scores as styled text and caches the result per team. team is a row
     * of the tables, so it indexes the server's order and not the away/home slot. When the tables
     * have never been built (isBold is null), the cached value is returned unchanged.
     */
    public SpannedString getTennisScore(Context context, int team) {

        // The cache is rebuilt only while empty. setScores sets it to empty, so the first call
        // after a score update builds it.
        if (LibHelper.isEmpty(tennisScoreStrings[team]) && this.isBold != null) {
            SpannedString tennisScoreString = null;

            // Loops over set columns. The loop variable is named row but selects the set.
            for (int row = 0; row < isBold[team].length; row++) {
                SpannableStringBuilder row_builder = new SpannableStringBuilder();
                String scoreString;
                // A set with no score (-1) is skipped entirely, so later sets move left in the
                // text.
                int score = scoresTable[team][row];
                if (score >= 0) {
                    scoreString = Integer.toString(score);
                    // Single-digit game counts get two leading spaces so they line up with
                    // two-digit columns. Example: 6 becomes "  6".
                    if (score < 10) {
                        scoreString = "  " + scoreString;
                    }
                } else {
                    continue;
                }
                row_builder.append(scoreString);

                String tiebreakerString;
                int tiebreakerSize;
                int tiebreakerValue = tiebreakerTable[team][row];
                // A missing tiebreaker becomes three spaces so the next set still starts at the
                // same offset.
                if (tiebreakerValue >= 0) {
                    tiebreakerString = Integer.toString(tiebreakerValue);
                } else {
                    tiebreakerString = "   ";
                }

                // pad missing or single-digit tiebreakers so the set columns line up
                if (tiebreakerValue < 10) {
                    tiebreakerString += "   ";
                }
                // The superscript and size spans cover the whole tiebreaker string, padding
                // included, so the padding takes on the smaller size too.
                SpannableString tiebreakerText = new SpannableString(tiebreakerString);
                tiebreakerText.setSpan(new SuperscriptSpan(), 0, tiebreakerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The pixel size comes from the host app through the library interface.
                tiebreakerSize = AddisonLib.getLibInterface().tiebreakerSizeInPixels();
                tiebreakerText.setSpan(new AbsoluteSizeSpan(tiebreakerSize), 0, tiebreakerText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                row_builder.append(tiebreakerText);
                // The loser color is the default, and isBold for this set switches it to the
                // winner color. The color span covers the whole set text.
                int tennisLooserNameColor = AddisonLib.getLibInterface().geLooserColor(context);
                if (isBold[team][row]) {
                    tennisLooserNameColor = AddisonLib.getLibInterface().getWinnerColor(context);
                }
                row_builder.setSpan(
                        new ForegroundColorSpan(tennisLooserNameColor),
                        0,
                        row_builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                // The first set starts the string, and each later set is appended with an empty
                // spacer between them.
                if (tennisScoreString == null) {
                    tennisScoreString = SpannedString.valueOf(SpannableString.valueOf(row_builder));
                } else {
                    // TextUtils.concat keeps the spans of each part, so every set keeps its own
                    // color.
                    tennisScoreString = SpannedString.valueOf(
                            TextUtils.concat(
                                    tennisScoreString,
                                    new SpannableString(""),
                                    SpannableString.valueOf(row_builder)
                            )
                    );
                }
            }

            // Removes the padding spaces at the start and the end. The trailing count is worked
            // out as the length difference after trim, once the leading spaces are gone. Example:
            // "  6³ ... 4   " loses its two leading spaces and then its trailing pad.
            if (tennisScoreString != null) {
                String withoutSpace = tennisScoreString.toString().trim();
                int spaceLen = tennisScoreString.length() - withoutSpace.length();
                if (spaceLen > 0) {
                    while (tennisScoreString.charAt(0) == ' ' && tennisScoreString.length() > 0) {
                        tennisScoreString = SpannedString.valueOf(tennisScoreString.subSequence(1, tennisScoreString.length()));
                    }
                    withoutSpace = tennisScoreString.toString().trim();
                    spaceLen = tennisScoreString.length() - withoutSpace.length();
                    if (spaceLen > 0) {
                        tennisScoreString = SpannedString.valueOf(tennisScoreString.subSequence(0, tennisScoreString.length() - spaceLen));

                    }
                }
            }

            // The cache is stored even when no set had a score.
            tennisScoreStrings[team] = tennisScoreString;
        }
        return tennisScoreStrings[team];
    }

    /**
     * Builds each side's cricket score text from parallel score, wickets and overs arrays.
     * Example: score 245, wickets 7, overs "50.0" gives "245/7 (50.0)". When overs is "0.0" or
     * missing, it gives "245" only.
     */
    public void setCricketScores(JSONObject teamInfo) {
        // Room for two innings totals, one per server entry.
        int[] scores = new int[]{0, 0};
        String overs;
        String wickets;
        String text;
        try {
            if (teamInfo.has("score")) {
                JSONArray s = teamInfo.getJSONArray("score");
                for (int i = 0; i < s.length(); i++) {
                    // Results are written to scoreStrings in server order without the away/home
                    // remapping.
                    scores[i] = s.getInt(i);
                    overs = "0.0";
                    // Overs and wickets are read per index. A shorter array throws JSONException,
                    // which is logged and stops the loop.
                    if (teamInfo.has("overs")) {
                        JSONArray j_o = teamInfo.getJSONArray("overs");
                        if (j_o.length() > 0) {
                            overs = j_o.get(i).toString();
                        }
                    }
                    wickets = "0";
                    if (teamInfo.has("wickets")) {
                        JSONArray j_o = teamInfo.getJSONArray("wickets");
                        if (j_o.length() > 0) {
                            wickets = j_o.get(i).toString();
                        }
                    }

                    text = "";
                    text += Integer.toString(scores[i]);
                    // Wickets and overs are shown only once some overs have been bowled. The
                    // default "0.0" hides them.
                    if (!overs.isEmpty() && !overs.equals("0.0")) {
                        text += "/" + wickets + " (" + overs + ")";
                    }
                    // Overwrites the "" that setScores placed in this slot.
                    scoreStrings[i] = text;
                }

                // Highlighting runs only after the match has started and only when winners are
                // known.
                if (status != STATUS_UPCOMING) {
                    if (!LibHelper.isEmpty(winningTeamId)) {
                        teamsHighlighted[AWAY_TEAM_INDEX] = winningTeamId.contains(teamIds[AWAY_TEAM_INDEX]);
                        teamsHighlighted[HOME_TEAM_INDEX] = winningTeamId.contains(teamIds[HOME_TEAM_INDEX]);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("::AddisonLib::", "Cannot handle: ", e);
        }
    }

    /**
     * Copies up to three cycling results into scoreStrings, then adds rider counts, jersey URLs
     * and winner highlighting. Each part has its own try block.
     */
    public void setCyclingScores(JSONObject teamInfo) {
        try {
            if (teamInfo.has("score")) {
                JSONArray s = teamInfo.getJSONArray("score");
                // JSON nulls keep the "" that setScores set.
                for (int i = 0; i < Math.min(s.length(), 3); i++) {
                    if (!s.isNull(i)) {
                        scoreStrings[i] = s.getString(i);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("::AddisonLib::", "Cannot handle: ", e);
        }


        // Car manufacturers
        try {
            // Rider counts are shown only for the plain leaderboard_bike_road type. A count "8" is
            // stored as " (8)".
            if (teamInfo.has("riders_count") && "leaderboard_bike_road".equalsIgnoreCase(cellType)) {
                JSONArray riders_count = teamInfo.getJSONArray("riders_count");
                for (int i = 0; i < Math.min(riders_count.length(), 3); i++) {
                    if (!LibHelper.isEmpty(riders_count.getString(i))) {
                        carManufacturers[i] = " (" + riders_count.getString(i) + ")";
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("::AddisonLib::", "Cannot handle: ", e);
        }

        try {
            // Each of up to three slots maps to a list of jersey URLs, which the app resolves from
            // each raw entry through getLogoUrl.
            if (teamInfo.has("jersey_urls")) {
                jersey_display = new SparseArray<>();
                JSONArray jerseyUrls = teamInfo.getJSONArray("jersey_urls");
                for (int i = 0; i < Math.min(jerseyUrls.length(), 3); i++) {
                    JSONArray team = jerseyUrls.getJSONArray(i);
                    List<String> display = new ArrayList<>();
                    // A null team array gives an empty list for that slot instead of skipping the
                    // slot.
                    int len = (team==null)?0:team.length();
                    for (int j = 0; j < len; j++) {
                        if (
                                !team.isNull(j)
                                        && team.get(j) != null
                                ) {
                            Object og = team.get(j);
                            // getLogoUrl receives the raw JSON value, which may be a string or an
                            // object.
                            display.add(AddisonLibApp.getApp().getLogoUrl(og));
                        }
                    }
                    jersey_display.put(i, display);
                }
            }
        } catch (JSONException e) {
            Log.e("::AddisonLib::", "Cannot handle: ", e);
        }

        // Compares all three slots by raw index against the winners, for races with three shown
        // riders.
        if (status != STATUS_UPCOMING) {
            if (!LibHelper.isEmpty(winningTeamId)) {
                teamsHighlighted[0] = winningTeamId.contains(teamIds[0]);
                teamsHighlighted[1] = winningTeamId.contains(teamIds[1]);
                teamsHighlighted[2] = winningTeamId.contains(teamIds[2]);
            }
        }
    }

    /**
     * Copies up to three race results as strings into scoreStrings, then highlights winners after
     * the start.
     */
    public void setAutoRacingScores(JSONObject teamInfo) {
        try {
            if (teamInfo.has("score")) {
                JSONArray s = teamInfo.getJSONArray("score");
                for (int i = 0; i < Math.min(s.length(), 3); i++) {
                    String score = s.getString(i);
                    scoreStrings[i] = score;
                }
            }
        } catch (JSONException e) {
            Log.e("::AddisonLib::", "Cannot handle: ", e);
        }
        if (status != STATUS_UPCOMING) {
            if (!LibHelper.isEmpty(winningTeamId)) {
                teamsHighlighted[0] = winningTeamId.contains(teamIds[0]);
                teamsHighlighted[1] = winningTeamId.contains(teamIds[1]);
                teamsHighlighted[2] = winningTeamId.contains(teamIds[2]);
            }
        }
    }

    /**
     * Formats head-to-head golf: each score is followed by holes played. Example: score -3 and
     * thru 12 give "-3 thru 12", and thru 18 gives "-3 (F)  ". It then builds the aggregate line
     * and highlights winners or picks a centered score.
     */
    public void setGolfScoresH2H(JSONObject teamInfo) {
        try {
            if (teamInfo.has("score")) {
                JSONArray s = teamInfo.getJSONArray("score");
                // An empty default makes the thru check below skip progress text when the key is
                // absent.
                JSONArray thru = new JSONArray();
                if (teamInfo.has("thru")) {
                    thru = teamInfo.getJSONArray("thru");
                }
                for (int i = 0; i < Math.min(s.length(), 3); i++) {
                    Object oo = s.opt(i);
                    // Fractional scores are rounded; for example, -2.6 becomes -3. The log line
                    // after this calls getClass, so it needs a non-null value.
                    if (oo instanceof Double) {
                        oo = Math.round((Double) oo);
                    }
                    Log.d("::AddisonLib::", "score: " + oo + oo.getClass());
                    String score = "";
                    if (oo != null && !oo.toString().equals("null")) {
                        score += oo.toString();
                    }
                    // When thru is present it must have an entry for each score, because getInt
                    // throws otherwise and the outer catch stops the loop.
                    if (thru.length() > 0) {
                        int thruint = thru.getInt(i);
                        if (thruint < 18) {
                            score += " thru " + Integer.toString((thruint));
                        } else {
                            score += " (F)  ";
                        }
                    }
                    scoreStrings[i] = score;
                }
            }
            // Builds "team1 score1 - team2 score2" from up to two entries. Example: teams
            // ["USA","EUR"] and scores ["10","8"] give "USA 10 - EUR 8". Nothing is built unless
            // aggregate_score is present too.
            if (teamInfo.has("aggregate_team")) {

                String[] aggregate_score = new String[]{"", ""};
                String[] aggregate_team = new String[]{"", ""};
                JSONArray s = teamInfo.getJSONArray("aggregate_team");
                for (int i = 0; i < Math.min(s.length(), 2); i++) {
                    String score = s.getString(i);
                    aggregate_team[i] = score;
                }
                if (teamInfo.has("aggregate_score")) {
                    JSONArray t = teamInfo.getJSONArray("aggregate_score");
                    for (int i = 0; i < Math.min(t.length(), 2); i++) {
                        String score = t.getString(i);
                        aggregate_score[i] = score;
                    }
                    // The " - " separator is added only when a second team exists, so a single
                    // team gives just "team1 score1".
                    String team1 = aggregate_team[0];
                    String team2 = aggregate_team[1];
                    if (!LibHelper.isEmpty(team2)) {
                        team2 = " - " + team2;
                    }
                    String score1 = aggregate_score[0];
                    String score2 = aggregate_score[1];
                    if (!LibHelper.isEmpty(score1)) {
                        team1 += " " + score1;
                    }
                    if (!LibHelper.isEmpty(score2)) {
                        team2 += " " + score2;
                    }
                    aggregateScoreText = new SpannedString(team1 + team2);
                }
            }
        } catch (JSONException e) {
            Log.e("::AddisonLib::", "Cannot handle: ", e);
        }
        // Head-to-head golf highlights the first two slots whether or not play has started. With
        // no winners it shows slot 0's score as the centered score.
        if (!isLeaderboardGame()) {
            if (!LibHelper.isEmpty(winningTeamId)) {
                teamsHighlighted[0] = winningTeamId.contains(teamIds[0]);
                teamsHighlighted[1] = winningTeamId.contains(teamIds[1]);
            } else {
                // centeredScore holds the single shared score line shown when no winner is known.
                centeredScore = scoreStrings[0];
            }
        } else {
            if (status != STATUS_UPCOMING) {
                if (!LibHelper.isEmpty(winningTeamId)) {
                    teamsHighlighted[0] = winningTeamId.contains(teamIds[0]);
                    teamsHighlighted[1] = winningTeamId.contains(teamIds[1]);
                    teamsHighlighted[2] = winningTeamId.contains(teamIds[2]);
                }
            }
        }
    }

    /**
     * Fills leaderboard golf slots. Once play has started, the raw score goes to carManufacturers
     * and scoreStrings shows progress or a tee time. Before play, they show tee times if any are
     * known. The aggregate line and highlighting then follow.
     */
    public void setGolfScores(JSONObject teamInfo) {
        try {
            if (teamInfo.has("score")) {
                JSONArray s = teamInfo.getJSONArray("score");
                JSONArray thru = new JSONArray();
                if (teamInfo.has("thru")) {
                    thru = teamInfo.getJSONArray("thru");
                }
                // Becomes 1 if any slot has a tee time. Only the upcoming branch uses it.
                int tee_time = 0;
                for (DateTime dt : tee_times) {
                    tee_time |= (dt != null) ? 1 : 0;
                }
                for (int i = 0; i < Math.min(s.length(), 3); i++) {
                    Object oo = s.opt(i);
                    if (oo instanceof Double) {
                        oo = Math.round((Double) oo);
                    }
                    String score = "";
                    if (oo != null && !oo.toString().equals("null")) {
                        score += oo.toString();
                    }

                    // For a started round the raw score moves into carManufacturers, and
                    // scoreStrings is replaced by status text.
                    if (status != STATUS_UPCOMING) {
                        carManufacturers[i] = score;
                        if (thru.length() > 0) {
                            int thruint = thru.getInt(i);
                            // A player who has started, or has no tee time, shows progress.
                            // Example: thru 7 gives " Thru 7", and 18 or more gives " F  ". A
                            // player at 0 holes with a tee time shows that time instead.
                            if (thruint > 0 || this.tee_times[i] == null) {
                                if (thruint < 18) {
                                    score = " Thru " + Integer.toString((thruint));
                                } else {
                                    score = " F  ";
                                }
                            } else {
                                SimpleDateFormat timeFormat;

                                // Follows the device's 24-hour setting through the app context.
                                // The am/pm symbols are forced to lowercase. Example: 13:05 gives
                                // "1:05 pm " or "13:05 ".
                                if (android.text.format.DateFormat.is24HourFormat(AddisonLibApp.getApp().getContext())) {
                                    timeFormat = new SimpleDateFormat("H:mm", Locale.US);
                                } else {
                                    timeFormat = new SimpleDateFormat("h:mm aaa", Locale.US);
                                }
                                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                                symbols.setAmPmStrings(new String[]{"am", "pm"});
                                timeFormat.setDateFormatSymbols(symbols);
                                score = timeFormat.format(this.tee_times[i].toDate()) + " ";
                            }
                        } else {
                            score = "";
                        }
                        scoreStrings[i] = score;
                    } else {
                        // Before play, slots only change when some player has a tee time. Players
                        // without one get "" in that case.
                        if (tee_time != 0) {
                            carManufacturers[i] = score;
                            if (this.tee_times[i] != null) {
                                SimpleDateFormat timeFormat;

                                if (android.text.format.DateFormat.is24HourFormat(AddisonLibApp.getApp().getContext())) {
                                    timeFormat = new SimpleDateFormat("H:mm", Locale.US);
                                } else {
                                    timeFormat = new SimpleDateFormat("h:mm aaa", Locale.US);
                                }
                                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                                symbols.setAmPmStrings(new String[]{"am", "pm"});
                                timeFormat.setDateFormatSymbols(symbols);
                                score = timeFormat.format(this.tee_times[i].toDate()) + " ";
                            } else {
                                score = "";
                            }
                        }
                        scoreStrings[i] = score;
                    }
                }
            } else {
                // Without a score array, any known tee times still fill scoreStrings, and slots
                // without one keep "".
                for (int i = 0; i < Math.min(tee_times.length, 3); i++) {
                    if (tee_times[i] != null) {
                        SimpleDateFormat timeFormat;

                        if (android.text.format.DateFormat.is24HourFormat(AddisonLibApp.getApp().getContext())) {
                            timeFormat = new SimpleDateFormat("H:mm", Locale.US);
                        } else {
                            timeFormat = new SimpleDateFormat("h:mm aaa", Locale.US);
                        }
                        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                        symbols.setAmPmStrings(new String[]{"am", "pm"});
                        timeFormat.setDateFormatSymbols(symbols);
                        scoreStrings[i] = timeFormat.format(tee_times[i].toDate()) + " ";
                    }
                }
            }
            // Builds the same aggregate line as the head-to-head golf setter.
            if (teamInfo.has("aggregate_team")) {

                String[] aggregate_score = new String[]{"", ""};
                String[] aggregate_team = new String[]{"", ""};
                JSONArray s = teamInfo.getJSONArray("aggregate_team");
                for (int i = 0; i < Math.min(s.length(), 2); i++) {
                    String score = s.getString(i);
                    aggregate_team[i] = score;
                }
                if (teamInfo.has("aggregate_score")) {
                    JSONArray t = teamInfo.getJSONArray("aggregate_score");
                    for (int i = 0; i < Math.min(t.length(), 2); i++) {
                        String score = t.getString(i);
                        aggregate_score[i] = score;
                    }
                    String team1 = aggregate_team[0];
                    String team2 = aggregate_team[1];
                    if (!LibHelper.isEmpty(team2)) {
                        team2 = " - " + team2;
                    }
                    String score1 = aggregate_score[0];
                    String score2 = aggregate_score[1];
                    if (!LibHelper.isEmpty(score1)) {
                        team1 += " " + score1;
                    }
                    if (!LibHelper.isEmpty(score2)) {
                        team2 += " " + score2;
                    }
                    aggregateScoreText = new SpannedString(team1 + team2);
                }
            }
        } catch (JSONException e) {
            Log.e("::AddisonLib::", "Cannot handle: ", e);
        }
        // Head-to-head golf highlights or centers a score without checking status. Leaderboards
        // highlight only after play starts.
        if (!isLeaderboardGame()) {
            if (!LibHelper.isEmpty(winningTeamId)) {
                teamsHighlighted[0] = winningTeamId.contains(teamIds[0]);
                teamsHighlighted[1] = winningTeamId.contains(teamIds[1]);
            } else {
                centeredScore = scoreStrings[0];
            }
        } else {
            if (status != STATUS_UPCOMING) {
                if (!LibHelper.isEmpty(winningTeamId)) {
                    teamsHighlighted[0] = winningTeamId.contains(teamIds[0]);
                    teamsHighlighted[1] = winningTeamId.contains(teamIds[1]);
                    teamsHighlighted[2] = winningTeamId.contains(teamIds[2]);
                }
            }
        }
    }

    /**
     * Handles every cell type without its own parser. Two-sided scores go into the away/home
     * slots, allScores keeps every entry as text, and allMedals keeps medal labels. Each half has
     * its own catch.
     */
    public void setDefaultScores(JSONObject scores) {
        try {
            if (scores.length() > 0) {
                JSONArray s = scores.optJSONArray("score");
                // Needs at least two entries, both non-null. Since the two indices are always 0
                // and 1 in some order, the checks cover the first two entries.
                if (
                        s != null
                                && s.length() >= 2
                                && !s.isNull(AWAY_TEAM_INDEX)
                                && !s.isNull(HOME_TEAM_INDEX)
                ) {
                    // The first entry's type decides whether both entries are read as strings or
                    // as integers. Example: with teamOrder 1, [3,5] gives away slot 1 the value
                    // "3" and home slot 0 the value "5".
                    if (s.get(0) instanceof String) {
                        this.scoreStrings[AWAY_TEAM_INDEX] = s.getString(0);
                        this.scoreStrings[HOME_TEAM_INDEX] = s.getString(1);
                    } else {
                        this.scoreStrings[AWAY_TEAM_INDEX] = Integer.toString(s.getInt(0));
                        this.scoreStrings[HOME_TEAM_INDEX] = Integer.toString(s.getInt(1));
                    }

                    // Highlights winners without a status check, so only the winner list decides.
                    if (!LibHelper.isEmpty(winningTeamId)) {
                        teamsHighlighted[AWAY_TEAM_INDEX] = winningTeamId.contains(teamIds[AWAY_TEAM_INDEX]);
                        teamsHighlighted[HOME_TEAM_INDEX] = winningTeamId.contains(teamIds[HOME_TEAM_INDEX]);
                    }
                }

                // Nulls become "" and numbers go through getInt, which drops any fraction.
                // allScores stays in server order.
                if (!LibHelper.isEmpty(s)) {
                    this.allScores = new ArrayList<>(s.length());
                    for (int i = 0; i < s.length(); i++) {

                        if (s.isNull(i)) {
                            this.allScores.add("");

                        } else if (s.get(i) instanceof String) {
                            this.allScores.add(s.getString(i));
                        } else {
                            this.allScores.add(Integer.toString(s.getInt(i)));
                        }
                    }
                }
            }
        } catch (Throwable t) {
            Log.e("::AddisonLib::", "Cannot handle: ", t);
        }

        try {
            if (scores.length() > 0) {
                // Medal labels keep server order, with "" for nulls.
                JSONArray s = scores.optJSONArray("medal");
                if (!LibHelper.isEmpty(s)) {
                    this.allMedals = new ArrayList<>(s.length());
                    for (int i = 0; i < s.length(); i++) {

                        if (s.isNull(i)) {
                            this.allMedals.add("");
                        } else {
                            this.allMedals.add(s.getString(i));
                        }
                    }
                }
            }
        } catch (Throwable t) {
            Log.e("::AddisonLib::", "Cannot handle: ", t);
        }
    }

    /**
     * Reads up to three tee times written as "yyyy-MM-dd'T'HH:mm:ss" in UTC and stores them in the
     * device zone. Null or empty entries leave their slot null, and a parse failure keeps the
     * slots already filled.
     */
    private void setTeeTimes(JSONObject teeTimes) {
        DateTime tee_time;
        try {
            if (teeTimes.has("tee_time")) {
                JSONArray tees = teeTimes.getJSONArray("tee_time");
                for (int i = 0; i < Math.min(tees.length(), tee_times.length); i++) {
                    if (!tees.isNull(i) && !tees.getString(i).isEmpty()) {
                        // This pattern needs the 'T' separator, unlike the game date format that
                        // convertToDateTime uses.
                        tee_time = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").withZoneUTC()
                                .parseDateTime(tees.getString(i));
                        tee_times[i] = tee_time.toDateTime(DateTimeZone.getDefault());
                    }
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Fills leaderboard positions and rank text, then car number, manufacturer and team arrays,
     * all in one try block. A failure early on skips the remaining car arrays. Pilot names and
     * qualification marks are parsed after that block.
     */
    public void setLeaderboardPositions(JSONObject teamInfo) {
        try {
            if (teamInfo.has("position")) {
                JSONArray s = teamInfo.getJSONArray("position");
                for (int i = 0; i < Math.min(s.length(), 3); i++) {
                    // A null position keeps -1, so hasLeaderboardInfo treats it as absent.
                    if (s.isNull(i)) {
                        leaderboardPositions[i] = -1;
                    } else {
                        leaderboardPositions[i] = s.getInt(i);
                    }
                }
                //all team ranks
                this.allTeamRanks = new ArrayList<>();
                for (int i = 0; i < s.length(); i++) {
                    if (s.isNull(i)) {
                        this.allTeamRanks.add("");
                    } else {
                        this.allTeamRanks.add(s.optString(i));
                    }
                }
            }
            // Car numbers, manufacturers and teams are copied by raw index, for up to three slots.
            if (teamInfo.has("car_number")) {
                JSONArray s = teamInfo.getJSONArray("car_number");
                for (int i = 0; i < Math.min(s.length(), 3); i++) {
                    carNumbers[i] = s.getString(i);
                }
            }
            if (teamInfo.has("car_manufacturer")) {
                JSONArray s = teamInfo.getJSONArray("car_manufacturer");
                for (int i = 0; i < Math.min(s.length(), 3); i++) {
                    carManufacturers[i] = s.getString(i);
                }
            }
            if (teamInfo.has("car_team")) {
                JSONArray s = teamInfo.getJSONArray("car_team");
                for (int i = 0; i < Math.min(s.length(), 3); i++) {
                    carTeams[i] = s.getString(i);
                }
            }
        } catch (Throwable t) {
            Log.e("::AddisonLib::", "Cannot handle: ", t);
        }

        //all pilots
        if (teamInfo.has("pilot_name")) {
            // Rebuilt whenever pilot_name exists. Nulls become "" so the indices match the other
            // all* lists.
            this.allPilots = new ArrayList<>();
            JSONArray t = teamInfo.optJSONArray("pilot_name");
            for (int i = 0; i < t.length(); i++) {
                if (t.isNull(i)) {
                    this.allPilots.add("");
                } else {
                    this.allPilots.add(t.optString(i));
                }
            }
        }

        // Qualification marks follow the same null-to-empty rule as pilots.
        if (teamInfo.has("qualification_mark")) {
            this.allQualificationMark = new ArrayList<>();
            JSONArray t = teamInfo.optJSONArray("qualification_mark");
            for (int i = 0; i < t.length(); i++) {
                if (t.isNull(i)) {
                    this.allQualificationMark.add("");
                } else {
                    this.allQualificationMark.add(t.optString(i));
                }
            }
        }
    }


    /**
     * Maps ranks to slots: entry 0 to away, entry 1 to home, entry 2 to slot 2. Only the first
     * GAME_CELL_MAX_TEAMS entries are read, and an entry that cannot be read is logged and
     * skipped.
     */
    public void setDefaultRanks(JSONArray ranks, boolean isH2HParticipant, int index) {
        for (int i = 0; i < Math.min(ranks.length(), GAME_CELL_MAX_TEAMS); i++) {
            try {
                String rank = ranks.getString(i);
                int teamIndex;
                // The switch gives the same mapping as the names and ids in setTeamInfo.
                switch (i) {
                    case 0:
                        teamIndex = AWAY_TEAM_INDEX;
                        break;
                    case 1:
                        teamIndex = HOME_TEAM_INDEX;
                        break;
                    default:
                        teamIndex = i;
                }

                // For participants, the slot picks the column inside the row for that participant
                // index.
                if (isH2HParticipant) {
                    participantRanks[index][teamIndex] = rank;
                } else {
                    teamRanks[teamIndex] = rank;
                }
            } catch (JSONException e) {
                Log.w("::AddisonLib::", "Cannot get rank:" + e);
            }
        }
    }

    /**
     * Clears every score slot and the tennis caches, then sends the scores object to the parser
     * chosen by cellType. Team state is then read for every type.
     */
    public void setScores(JSONObject scores) {
        // Resetting first keeps stale values from a previous call out of slots the new parser does
        // not write.
        Arrays.fill(this.scoreStrings, "");
        Arrays.fill(this.tennisScoreStrings, new SpannedString(""));
        // Matching is exact and case-sensitive against the cell type strings.
        switch (cellType) {
            case Game.H2H_TENNIS_CELL_TYPE:
                setTennisScores(scores);
                break;
            case Game.H2H_CRICKET_CELL_TYPE:
                setCricketScores(scores);
                break;
            case Game.H2H_GOLF_CELL_TYPE:
                setTeeTimes(scores);
                setGolfScoresH2H(scores);
                break;
            case Game.LEADERBOARD_GOLF_CELL_TYPE:
                setTeeTimes(scores);
                setGolfScores(scores);
                setLeaderboardPositions(scores);
                break;
            case LEADERBOARD_RACE_CELL_TYPE:
                setAutoRacingScores(scores);
                setLeaderboardPositions(scores);
            case LEADERBOARD_RACE_NASCAR_CELL_TYPE:
                setAutoRacingScores(scores);
                setLeaderboardPositions(scores);
                break;
            case LEADERBOARD_HORSE_RACE_CELL_TYPE:
                setLeaderboardPositions(scores);
                setHorseRacingScores(scores);
                break;
            // All three road-cycling variants share one parser. The variants differ only inside
            // setTeamInfo and setCyclingScores, which check cellType.
            case "leaderboard_bike_road":
            case "leaderboard_bike_road_time":
            case "leaderboard_bike_road_time_team":
                setLeaderboardPositions(scores);
                setCyclingScores(scores);
                break;
            // Any other cell type gets the default two-sided parse. Types starting with
            // "leaderboard" also get positions.
            default: {
                setDefaultScores(scores);
                if (cellType.startsWith(LEADERBOARD_CELL_TYPE_PREFIX)) {
                    setLeaderboardPositions(scores);
                }
            }
        }


        // Read for every cell type. A missing or empty array clears team_state to null.
        JSONArray t =  scores.optJSONArray("team_state");
        setTeamsState(t);


    }

    /**
     * Puts up to three jockey names in parentheses into jockeys and carManufacturers, then fills
     * scoreStrings from score or, if score is absent, from odds. It highlights winners without
     * checking status.
     */
    private void setHorseRacingScores(JSONObject teamInfo) {

        try {
            // A jockey "Name" is stored as " (Name) ".
            if (teamInfo.has("jockey_name")) {
                JSONArray s = teamInfo.getJSONArray("jockey_name");
                for (int i = 0; i < Math.min(s.length(), 3); i++) {
                    String jockey = s.getString(i);
                    jockeys[i] = " (" + jockey + ") ";
                    carManufacturers[i] = jockeys[i];
                }
            }

            // A score array takes priority, and odds are used only when score is absent.
            if (teamInfo.has("score")) {
                JSONArray s = teamInfo.getJSONArray("score");
                for (int i = 0; i < Math.min(s.length(), 3); i++) {
                    String score = s.getString(i);
                    hasHorseRacingOdds = true;
                    scoreStrings[i] = score;
                }
            } else if (teamInfo.has("odds")) {
                JSONArray s = teamInfo.getJSONArray("odds");
                for (int i = 0; i < Math.min(s.length(), 3); i++) {
                    String score = s.getString(i);
                    hasHorseRacingOdds = true;
                    scoreStrings[i] = score;
                }
            }
        } catch (JSONException e) {
            Log.e("::AddisonLib::", "Cannot handle: ", e);
        }
        // Highlights the away, home and third slots by team id.
        if (!LibHelper.isEmpty(winningTeamId)) {
            teamsHighlighted[AWAY_TEAM_INDEX] = winningTeamId.contains(teamIds[AWAY_TEAM_INDEX]);
            teamsHighlighted[HOME_TEAM_INDEX] = winningTeamId.contains(teamIds[HOME_TEAM_INDEX]);
            teamsHighlighted[2] = winningTeamId.contains(teamIds[2]);
        }
    }

    /**
     * Keeps one entry per array element, and JSON nulls stay null.
     */
    public void setTeamsState(JSONArray state) {

        if (!LibHelper.isEmpty(state)) {
            this.team_state = new ArrayList<>();
            for (int i = 0; i < state.length(); i++) {

                if (state.isNull(i)) {
                    this.team_state.add(null);

                } else {

                    this.team_state.add(state.optString(i,null));
                }
            }

        } else {
            // Cleared when the array is missing or empty, so callers see null rather than an empty
            // list.
            this.team_state = null;
        }
    }

    /**
     * For baseball, basketball, football and hockey, builds oddsInfo from the favored team's name,
     * a moneyline or spread, and the over/under total. For any sport it then parses the whole
     * object into odds_data.
     */
    public void setOdds(JSONObject odds) {

        String[] spread_sports = {"baseball", "basketball", "football", "hockey"};
        String[] moneylines_sports = {"soccer"};

        List<String> spread_sports_list = Arrays.asList(spread_sports);
        List<String> moneylines_sports_list = Arrays.asList(moneylines_sports);

        // Other sports skip the text entirely but still fill odds_data below.
        if (!LibHelper.isEmpty(odds) && spread_sports_list.contains(sportSlug)) {
            // oddsInfo is built from favored_team_id, spread or moneylines (by favored index) and ou_total
            String spread = "?";
            String moneyline = "?";
            String favoredTeam = "Even";
            // add favored team by favored_team_id
            int favoredIndex = -1;
            // Finds the favored team's slot by its id. If there is no match, the text stays
            // "Even".
            if (odds.has("favored_team_id")) {
                try {
                    int fti = odds.getInt("favored_team_id");
                    // indexOf compares boxed Integers with equals, so a favored id matches the
                    // slot holding the same team id.
                    List<Integer> asList = Arrays.asList(teamIds);
                    favoredIndex = asList.indexOf(fti);
                    if (favoredIndex > -1) {
                        try {
                            favoredTeam = teams[favoredIndex];
                        } catch (IndexOutOfBoundsException iobe) {
                            Log.e("::AddisonLib::", "Error could not find favored team: " + iobe);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("::AddisonLib::", "Error could not find favored team: " + e);
                }
            }
            oddsInfo += favoredTeam;


            // Baseball and the NHL league use a moneyline. Every other listed sport uses the
            // spread.
            if (
                    sportSlug.equals("baseball")
                            || leagueSlug.equalsIgnoreCase("nhl")
            ) {
                if (odds.has("moneylines")) {

                    try {
                        // Without a known favorite, the moneyline at index 0 is used.
                        int index = ((favoredIndex > -1)) ? favoredIndex : 0;
                        JSONArray spreadJA = odds.getJSONArray("moneylines");
                        moneyline = spreadJA.getString(index);
                    } catch (JSONException e) {
                        Log.w("::AddisonLib::", "Warning could not find moneyline: " + e);
                    }
                }

            } else {
                if (odds.has("spread")) {
                    try {
                        spread = odds.getString("spread");
                    } catch (JSONException e) {
                        Log.w("::AddisonLib::", "Warning could not find spread: " + e);
                    }
                }
            }

            // The value is added only when a favorite was found. Example: favorite "BOS", spread
            // "-3.5" and ou_total "210.5" give "BOS: -3.5  O/U: 210.5", and with no favorite the
            // result is "Even  O/U: 210.5".
            String subscore = (sportSlug.equals("baseball") || leagueSlug.equalsIgnoreCase("nhl")) ? moneyline : spread;
            if (!"Even".equalsIgnoreCase(oddsInfo)) {
                SpannableStringBuilder sb = new SpannableStringBuilder(subscore);
                StyleSpan bss = new StyleSpan(Typeface.BOLD);
                sb.setSpan(bss, 0, subscore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                oddsInfo += ": " + SpannableString.valueOf(sb);
            }


            // Two spaces separate the over/under from any text before it.
            if (odds.has("ou_total")) {
                String ou_total = "?";
                try {
                    ou_total = odds.getString("ou_total");
                } catch (JSONException e) {
                    Log.w("::AddisonLib::", "Warning could not find ou_total: " + e);
                }
                SpannableStringBuilder sb = new SpannableStringBuilder(ou_total);
                StyleSpan bss = new StyleSpan(Typeface.BOLD);
                sb.setSpan(bss, 0, ou_total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!LibHelper.isEmpty(oddsInfo)) {
                    oddsInfo += "  ";
                }
                oddsInfo += "O/U: " + SpannableString.valueOf(sb);
            }
        }

        // Runs for every sport. getFormattedOddsData reads the parsed result.
        Gson gson = new Gson();
        String json = odds.toString();
        this.odds_data = gson.fromJson(json, GameDataModel.OddsData.class);

    }

    /**
     * Passes the ranks through unchanged.
     */
    public void setRankings(JSONArray ranks, boolean isH2HParticipant, int index) {
        setDefaultRanks(ranks, isH2HParticipant, index);
    }

    /**
     * Set by the golf setters when a head-to-head round has no winners yet.
     */
    public String centeredScore;


    /**
     * Reads "yyyy-MM-dd HH:mm:ss" as UTC and returns the same instant in the device zone. Any
     * other shape throws from the Joda parser.
     */
    public static DateTime convertToDateTime(String timeInUtc) {
        DateTime time = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZoneUTC()
                .parseDateTime(timeInUtc);
        return time.toDateTime(DateTimeZone.getDefault());
    }

    /**
     * The date is taken in the device zone, so a game near UTC midnight can fall on a different
     * calendar day than its UTC text.
     */
    public static LocalDate convertDatetimeStringToLocalDate(String timeInUtc) {
        DateTime dt = convertToDateTime(timeInUtc);
        return dt.toLocalDate();
    }

    /**
     * Expects an ISO date without a time, such as year-month-day.
     */
    public static LocalDate convertDateStringToLocalDate(String date) {
        return LocalDate.parse(date);
    }

    /**
     * Selects between shortGameClock and gameClock for in-progress games.
     */
    public enum GAMECLOCK_TYPE {
        SHORT,
        LONG
    }

    public String seriesStandings;
    /**
     * Only one of each predicted/final pair is set, chosen by status in the constructor. getRating
     * and getHeadline choose by the same status test.
     */
    private GameDataModel.GexTeaser gex_predict_teasers;
    private GameDataModel.GexTeaser gex_teasers;
    private GameDataModel.GexValue gex_predict;
    private GameDataModel.GexValue gex;
    public String seriesInfo;

    /**
     * Creates the teaser object for the current status even when the JSON block is missing, so
     * getHeadline always has an object to read. team_fan holds one headline per team, with "" for
     * missing entries.
     */
    public void setHeadlineMap(int status) {
        GameDataModel.GexTeaser teaser;
        JSONObject teaserJson;
        if (status == STATUS_UPCOMING) {
            teaserJson = getJsonObject("gex_predict_teasers");
            gex_predict_teasers = new GameDataModel.GexTeaser();
            teaser = gex_predict_teasers;
        } else {
            teaserJson = getJsonObject("gex_teasers");
            gex_teasers = new GameDataModel.GexTeaser();
            teaser = gex_teasers;
        }

        // Without a JSON block, defaultValue and team_fan keep the GexTeaser defaults.
        if (teaserJson != null) {
            teaser.defaultValue = teaserJson.optString("default", "");
            JSONArray t = teaserJson.optJSONArray("team_fan");
            if (!LibHelper.isEmpty(t)) {
                teaser.team_fan = new String[t.length()];

                for (int i = 0; i < teaser.team_fan.length; i++) {
                    teaser.team_fan[i] = t.optString(i, "");
                }
            }
        }

    }

    /**
     * Creates the rating object for the current status. Its default is capped at 100 and is 0 when
     * absent. team_fan_adjust holds per-team offsets.
     */
    public void setRatingMap(int status) {
        GameDataModel.GexValue rating;
        JSONObject ratingJson;
        if (status == STATUS_UPCOMING) {
            ratingJson = getJsonObject("gex_predict");
            gex_predict = new GameDataModel.GexValue();
            rating = gex_predict;
        } else {
            ratingJson = getJsonObject("gex");
            gex = new GameDataModel.GexValue();
            rating = gex;
        }

        if (ratingJson != null) {
            // Capping at parse time means getFanAdjustedGex's fallback already returns at most
            // 100.
            rating.defaultValue = Math.min(ratingJson.optInt("default"), 100);

            JSONArray t = ratingJson.optJSONArray("team_fan_adjust");
            if (!LibHelper.isEmpty(t)) {
                rating.team_fan_adjust = new Integer[t.length()];

                for (int i = 0; i < rating.team_fan_adjust.length; i++) {
                    // Null or non-numeric adjustments become 0, so they leave the default
                    // unchanged.
                    rating.team_fan_adjust[i] = t.isNull(i) ? 0 : t.optInt(i, 0);
                }
            }
        }
    }

    /**
     * Always prefixes the subtitle when one exists.
     */
    public String getFormattedGameClock(Game.GAMECLOCK_TYPE type, boolean fullDates) {
        return getFormattedGameClock(type, fullDates, true);
    }

    /**
     * Builds the clock line from the subtitle and the status. Example: a completed game with
     * subtitle "Week 3" and gameClock "Final" gives "Week 3 - Final". An in-progress SHORT request
     * with short clock "Q3 5:12" gives "Week 3 - Q3 5:12".
     */
    public String getFormattedGameClock(Game.GAMECLOCK_TYPE type, boolean fullDates, boolean append) {
        // A server-provided state string overrides everything else.
        if (!LibHelper.isEmpty(state)) {
            return state;
        }
        String gameDateTime = "";

        // prefix with the subtitle, unless a completed game's subtitle already starts with "Final"
        if (append && !LibHelper.isEmpty(this.subtitle)) {
            // Completed games drop a subtitle that starts with "Final", which leaves just the
            // clock text.
            if (!(this.status == STATUS_COMPLETED && this.subtitle.startsWith("Final")))
                gameDateTime = this.subtitle;
        }


        // Each branch adds " - " only when text is already present, so there is no leading
        // separator.
        switch (this.status) {
            case (STATUS_COMPLETED):

                gameDateTime += (!LibHelper.isEmpty(gameDateTime)) ? " - " : "";
                gameDateTime += this.gameClock;
                break;
            case (STATUS_IN_PROGRESS):
                // Falls back to gameClock when the short clock is empty. In that case the
                // separator also needs gameClock to be non-empty.
                if (type == GAMECLOCK_TYPE.SHORT && !this.shortGameClock.isEmpty()) {
                    gameDateTime += (!LibHelper.isEmpty(gameDateTime)) ? " - " : "";
                    gameDateTime += this.shortGameClock;
                } else {
                    // Avoids a dangling " - " when gameClock is empty.
                    gameDateTime += (!LibHelper.isEmpty(gameDateTime) && !LibHelper.isEmpty(gameClock)) ? " - " : "";
                    gameDateTime += this.gameClock;
                }

                break;
            // Unknown status values reach the upcoming branch and are formatted as scheduled
            // games.
            default:
                //unplayed
            case (STATUS_UPCOMING):
                if (dateType == Game.DATE_TYPE_UNKNOWN) {
                    gameDateTime += (!LibHelper.isEmpty(gameDateTime)) ? " - " : "";
                    gameDateTime += "TBD";
                } else {
                    // Counts whole days from local midnight today to the game time. A game later
                    // today gives 0, and a game tomorrow gives 1.
                    int days = org.joda.time.Days.daysBetween(DateTime.now(DateTimeZone.getDefault()).withTime(0, 0, 0, 0), gameDatetime).getDays();
                    // Future days show "M/d" only when full dates are requested. Otherwise,
                    // estimated dates get "Est. " and then the time.
                    if (fullDates && days > 0) {
                        gameDateTime += (!LibHelper.isEmpty(gameDateTime)) ? " - " : "";
                        gameDateTime += gameDatetime.toString("M/d");
                    } else {
                        gameDateTime += (!LibHelper.isEmpty(gameDateTime)) ? " - " : "";
                        if (dateType == Game.DATE_TYPE_ESTIMATED) {
                            gameDateTime += "Est. ";
                        }
                        gameDateTime += getFormattedTime();
                    }
                }

                // Olympic and test cells also append the game clock to upcoming text.
                if (isOlympics()) {
                    if (!LibHelper.isEmpty(gameClock)) {

                        if (!LibHelper.isEmpty(gameDateTime)) {
                            gameDateTime += " - ";
                        }
                        gameDateTime += gameClock;
                    }
                }
                break;
        }

        return gameDateTime;
    }

    /**
     * Formats the game's local time. It uses the device's 24-hour setting only when the library
     * interface asks for the user's preference, and 12-hour otherwise. AM/PM is uppercase, so
     * 13:05 gives "1:05 PM" or "13:05".
     */
    public String getFormattedTime() {

        SimpleDateFormat timeFormat;

        // The library interface decides whether the device setting applies.
        if (AddisonLib.getLibInterface().useUserPreferredDateTimeFormat()) {
            if (android.text.format.DateFormat.is24HourFormat(AddisonLib.getAppContext())) {
                timeFormat = new SimpleDateFormat("H:mm", Locale.US);
            } else {
                timeFormat = new SimpleDateFormat("h:mm aaa", Locale.US);
            }
        } else {
            timeFormat = new SimpleDateFormat("h:mm aaa", Locale.US);
        }

        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        // Uses uppercase symbols here, while the golf tee times use lowercase.
        symbols.setAmPmStrings(new String[]{"AM", "PM"});
        timeFormat.setDateFormatSymbols(symbols);
        return timeFormat.format(this.gameDatetime.toDate());
    }

    /**
     * Looks up the competition by id on first use and caches any non-null result.
     */
    public Competition getCompetition() {
        if (this.competition == null) {
            this.competition = Competition.getCompetitionById(this.competitionId);

        }

        return this.competition;
    }

    /**
     * Resolves the league by id, then through the competition's league, then through a slug built
     * from the sport and league slugs. Only the last step's result is cached if the others fail.
     */
    public League getLeague() {
        if (this.league == null) {
            this.league = League.getLeagueById(this.leagueId);
            if (this.league == null) {
                Competition competition = getCompetition();
                if (competition != null) {
                    this.league = competition.getLeague();
                    if (this.league == null) {
                        String sportSlug = this.sportSlug;
                        String leagueSlug = this.leagueSlug;
                        String sportLeagueSlug = League.generateSportLeagueSlug(sportSlug, leagueSlug);
                        this.league = League.getLeagueBySportLeagueSlug(sportLeagueSlug);
                    }
                }
            }
        }
        return this.league;
    }

    /**
     * Falls back to the league's sportId when sportId itself does not resolve.
     */
    public Sport getSport() {
        if (this.sport == null) {
            this.sport = Sport.getSportById(this.sportId);
        }

        if (this.sport == null) {
            League league = getLeague();
            if (league != null) {
                this.sport = Sport.getSportById(league.sportId);
            }
        }
        return this.sport;
    }

    /**
     * Prefers the league's short name. If that is empty it falls back to the sport's name, or to
     * the raw sport slug when no sport resolves.
     */
    public String getLeagueDisplayName() {
        String name = this.leagueSlug;

        // Try to get the league name first
        League l = getLeague();
        if (l != null) {
            name = l.shortName;
        }

        // Fall back onto sport name
        if (LibHelper.isEmpty(name)) {
            name = this.sportSlug;
            Sport s = getSport();
            if (s != null) {
                name = s.name;
            }
        }

        return name;
    }

    /**
     * Builds the plot image URL. The file name prefix depends on which teams are favorites.
     * Example: game 123 with only the home team favorited gives "<protocol>://<dynamic
     * server>/1dplot/<sport>/<league>/home-123.png".
     */
    public String getLineGraphUrl() {
        ServerDataModel sm = AddisonLib.getConfiguration().getServer();
        String prefix = "";

        // Both favorites give "both-", one gives "away-" or "home-", and none gives no prefix.
        if (hasAwayTeamFavorite()) {
            if (hasHomeTeamFavorite()) {
                prefix += "both-";
            } else {
                prefix += "away-";
            }
        } else {
            if (hasHomeTeamFavorite()) {
                prefix += "home-";
            }
        }
        String filename = prefix;
        filename += Integer.toString(this.id);

        filename += ".png";
        Uri.Builder uri = new Uri.Builder();
        uri
                .scheme(sm.getProtocol())
                .encodedAuthority(sm.getDynamicServer())
                .appendPath("1dplot")
                .appendPath(this.sportSlug)
                .appendPath(this.leagueSlug)
                .appendPath(filename);

        // Live games add live=1 and the current time in milliseconds, so each request URL is
        // different.
        if (isLive()) {
            uri.appendQueryParameter("live", "1");
            uri.appendQueryParameter("requestTime", Long.toString(System.currentTimeMillis()));
        }
        Log.d("::AddisonLib::", "Graph URL:" + uri.build().toString());
        return uri.build().toString();
    }

    /**
     * Looks up the away slot's id in the app's favorites. A NullPointerException is caught and
     * treated as no favorite.
     */
    public boolean hasAwayTeamFavorite() {
        boolean hasTeam = false;
        try {
            int id = this.teamIds[AWAY_TEAM_INDEX];
            hasTeam = AddisonLibApp.getApp().getFavoriteTeamByTeamId(id) != null;
        } catch (NullPointerException e) {
        }

        return hasTeam;
    }

    public boolean hasHomeTeamFavorite() {
        boolean hasTeam = false;
        try {
            int id = this.teamIds[HOME_TEAM_INDEX];
            hasTeam = AddisonLibApp.getApp().getFavoriteTeamByTeamId(id) != null;
        } catch (NullPointerException e) {
        }

        return hasTeam;
    }

    /**
     * Collects the ids to test into a set, so duplicates such as repeated -1 are looked up only
     * once.
     */
    public boolean hasAnyTeamOrParticipantFavorite() {
        Set<Integer> checkIds = new HashSet<>();

        // Doubles matches check all four participant ids. Every other game checks the three slot
        // ids.
        if (this.isH2HDoubles()) {
            for (Integer[] participantIds : this.participantIds) {
                checkIds.addAll(Arrays.asList(participantIds));
            }
        } else {
            checkIds.addAll(Arrays.asList(this.teamIds));
        }

        // Returns on the first id the app reports as a favorite.
        for (Integer id : checkIds) {
            if (AddisonLibApp.getApp().getFavoriteTeamByTeamId(id) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * team is a slot index. A NullPointerException, such as from an unboxed null id, counts as no
     * favorite.
     */
    public boolean hasTeamFavorite(int team) {
        boolean hasTeam = false;
        try {
            int id = this.teamIds[team];
            hasTeam = AddisonLibApp.getApp().getFavoriteTeamByTeamId(id) != null;
        } catch (NullPointerException e) {
        }

        return hasTeam;
    }

    /**
     * Indexes the participant grid by team row and participant column, treating a
     * NullPointerException as no favorite.
     */
    public boolean hasParticipantFavorite(int team, int participant) {
        boolean hasTeam = false;
        try {
            int id = this.participantIds[team][participant];
            hasTeam = AddisonLibApp.getApp().getFavoriteTeamByTeamId(id) != null;
        } catch (NullPointerException e) {
        }

        return hasTeam;
    }

    /**
     * Uses the predicted gex for upcoming games and the gex otherwise, adjusted for favorite teams.
     *
     * @return the rating, at most 100
     */
    public int getRating() {
        // Example: default 70 with team_fan_adjust [20, -10]. An away-only favorite gives 90, a
        // home-only favorite gives 60, both give max(90, 60) = 90, and neither gives 70.
        GameDataModel.GexValue go;
        if (status == STATUS_UPCOMING) {
            go = gex_predict;
        } else {
            go = gex;
        }

        // Adjustment index 0 goes with the away favorite and index 1 with the home favorite.
        if (hasAwayTeamFavorite()) {
            if (hasHomeTeamFavorite()) {
                return Math.max(getFanAdjustedGex(go, 0), getFanAdjustedGex(go, 1));
            } else {
                return getFanAdjustedGex(go, 0);
            }
        } else if (hasHomeTeamFavorite()) {
            return getFanAdjustedGex(go, 1);
        }
        // Caps again here, even though the parser already capped the default.
        return Math.min(go.defaultValue, 100);
    }

    /**
     * @param go        gex data from server
     * @param teamIndex 0 for the away team, 1 for the home team
     * @return the gex value adjusted by the user's fan preference
     */
    private int getFanAdjustedGex(GameDataModel.GexValue go, int teamIndex) {
        // Without an adjustment for this team, the default is returned as-is.
        if (LibHelper.isEmpty(go.team_fan_adjust) || go.team_fan_adjust.length <= teamIndex)
            return go.defaultValue;

        // Only the upper bound is capped, so a negative adjustment can push the rating below 0.
        int adjusted = go.defaultValue + go.team_fan_adjust[teamIndex];
        adjusted = Math.min(adjusted, 100);

        return adjusted;
    }

    /**
     * @return show any headline associated with this game
     */
    public String getHeadline() {
        // Chooses teasers by the same status rule as getRating.
        GameDataModel.GexTeaser go;
        if (status == STATUS_UPCOMING) {
            go = gex_predict_teasers;
        } else {
            go = gex_teasers;
        }
        // XOR means exactly one team is a favorite. Both or neither fall through to the default
        // headline.
        if (hasAwayTeamFavorite() ^ hasHomeTeamFavorite()) {
            if (hasAwayTeamFavorite()) {
                if (!LibHelper.isEmpty(go.team_fan) && go.team_fan.length >= 0) {
                    return go.team_fan[0];
                } else {
                    return "";
                }
            } else {
                if (!LibHelper.isEmpty(go.team_fan) && go.team_fan.length > 1) {
                    return go.team_fan[1];
                } else {
                    return "";
                }
            }
        }
        // May be null if the teaser JSON block had no default value.
        return go.defaultValue;
    }

    /**
     * Returns a 0-3 value generated from the gex
     */
    public int getRatingCategory() {
        // Sorts the fan-adjusted rating into one of four categories.
        return Game.getRatingForGec(getRating());
    }

    /**
     * If this game includes a team favorite
     */
    public boolean isFavorite() {
        // Checks away and home favorites and passes no favorites map to hasGameFavorite.
        return hasAwayTeamFavorite() || hasHomeTeamFavorite() || hasGameFavorite(null);
    }

    /**
     * If this game includes a team or participant favorite, or is itself a favorite
     */
    public boolean isFavorite(Map<String, FavoriteItem> gameFavoritesMap) {
        // Uses the participant-aware check, so doubles partners and the third slot count, and it
        // consults the supplied game favorites.
        return hasAnyTeamOrParticipantFavorite() || hasGameFavorite(gameFavoritesMap);
    }

    /**
     * Game favorites are keyed by the storage key LibHelper builds from the game id and the value
     * 4.
     */
    public boolean hasGameFavorite(Map<String, FavoriteItem> gameFavoritesMap) {
        return !LibHelper.isEmpty(gameFavoritesMap) && gameFavoritesMap.containsKey(LibHelper.getStorageKey(id, 4));
    }

    /**
     * Soccer always gives "vs". Other sports use their registered preposition, and "at" is the
     * default when no sport matches the slug.
     */
    public String getSportPreposition() {
        String prep = "at";
        String sportSlug = this.sportSlug;
        if ("soccer".equals(sportSlug)) {
            return "vs";
        }

        // Scans the app's whole sports map, comparing slugs.
        Map<Integer, Sport> sports = AddisonLibApp.getApp().getSports();
        for (Sport s : sports.values()) {
            if (s.slug.equals(sportSlug)) {
                return s.gamePreposition;
            }
        }
        return prep;
    }

    /**
     * Both short-name getters read through the slot mapping fixed in the constructor.
     */
    public String getHomeTeamShortName() {
        return this.teams[HOME_TEAM_INDEX];
    }

    public String getAwayTeamShortName() {
        return this.teams[AWAY_TEAM_INDEX];
    }

    /**
     * Serializes the Gson models back to JSON and runs them through the normal parsers. setScores
     * resets every score slot, so scoresInfo must carry all entries, not just the third team's.
     */
    public void addThirdTeam(GameDataModel.TeamInfo teamInfo, GameDataModel.ScoresInfo scoresInfo) {
        Gson gson = new Gson();
        JSONObject joa = null;
        try {
            joa = JSONObjectInstrumentation.init(gson.toJson(teamInfo));
            setTeamInfo(joa, false, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jos = null;
        try {
            jos = JSONObjectInstrumentation.init(gson.toJson(scoresInfo));
            // Runs even if team info failed to parse, as long as scoresInfo serializes.
            setScores(jos);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("::AddisonLib::", "testing");
    }

    /**
     * Reports whether any position was parsed for the first two slots. Golf also counts team names
     * as leaderboard info.
     */
    public boolean hasLeaderboardInfo() {
        if (isGolfLeaderBoard()) {
            return !(
                    leaderboardPositions[0] == -1
                            && leaderboardPositions[1] == -1
                            && LibHelper.isEmpty(allTeamName)
            );
        } else {
            return !(
                    leaderboardPositions[0] == -1
                            && leaderboardPositions[1] == -1
            );
        }
    }

    /**
     * Only true when both participant objects supplied two ids each.
     */
    public boolean isH2HDoubles() {
        return participantIds[0][0] != -1
                && participantIds[0][1] != -1
                && participantIds[1][0] != -1
                && participantIds[1][1] != -1;
    }

    /**
     * Returns a string array of 2 holding the spread or money line at the favored team's index
     */
    public String[] getFormattedOddsData() {
        // Results are indexed by slot. With no favored id the home slot is used, and an id that
        // matches no slot leaves both entries "".
        String[] spread = new String[]{"", ""};
        if (odds_data != null) {
            // Finds the slot holding the favored team id. A null favored id is replaced on the
            // next line.
            int favored = Arrays.asList(teamIds).indexOf(odds_data.favored_team_id);
            if (odds_data.favored_team_id == null) {
                favored = HOME_TEAM_INDEX;
            }
            if (favored > -1 && favored < spread.length) {

                // Spread leagues are NFL, NCAA and NBA. A spread that parses to zero is shown as
                // "EVEN"; for example, favored slot 0 with "-3.5" gives ["-3.5", ""].
                if (!LibHelper.isEmpty(odds_data.spread) && (leagueSlug.equalsIgnoreCase("nfl") || leagueSlug.equalsIgnoreCase("ncaa") || leagueSlug.equalsIgnoreCase("nba"))) {
                    spread[favored] = odds_data.spread;
                    if (Float.parseFloat(spread[favored]) == 0) {
                        spread[favored] = "EVEN";
                    }
                } else {
                    // MLB, NHL and soccer use the moneyline at the favored index. A value of +100
                    // or -100 is shown as "EVEN".
                    if (!LibHelper.isEmpty(odds_data.moneylines) && (leagueSlug.equalsIgnoreCase("mlb") || "soccer".equalsIgnoreCase(sportSlug) || leagueSlug.equalsIgnoreCase("nhl"))) {
                        spread[favored] = odds_data.moneylines.get(favored);
                        if (Math.abs(Float.parseFloat(spread[favored])) == 100) {
                            spread[favored] = "EVEN";
                        }
                    }
                }
            }
        }

        return spread;
    }


    /**
     * Copies each record object into a map, leaving out keys whose value is JSON null. A parse
     * failure keeps the records already added.
     */
    protected void setRecordsData(JSONArray records) {

        if (!LibHelper.isEmpty(records)) {

            this.records_data = new ArrayList<>(records.length());
            try {


                for (int i = 0; i < records.length(); i++) {
                    JSONObject o = records.getJSONObject(i);
                    Iterator<String> keys = o.keys();
                    Map<String, Object> map = new HashMap<>();
                    while (keys.hasNext()) {
                        String k = keys.next();
                        // Skipping nulls means a template key with a null value is absent from the
                        // map.
                        if (!o.isNull(k)) {
                            Object og = o.get(k);

                            map.put(k, og);
                        }
                    }

                    records_data.add(map);
                }
            } catch (JSONException e) {
                Log.w("::AddisonLib::", "Records data not found in teamInfo: " + e);
            }
        }
    }

    /**
     * Reads the league field directly, so the caller must load it first. Without a records
     * template this returns "".
     */
    private String getFormattedRecordsDataForTeam(int teamIndex) {

        if (records_data != null) {
            Map<String, Object> map = records_data.get(teamIndex);
            ZalsavanTemplateInterpolator tti = new ZalsavanTemplateInterpolator();

            // The league's format string is filled from the record map by the template
            // interpolator.
            if (league != null && !LibHelper.isEmpty(league.displayRecordsFormat)) {
                return tti.interpolateRecordTemplate(league.displayRecordsFormat, map);
            }
        }

        return "";
    }

    /**
     * Formats the first two records into slots. Server record 0 goes to away and record 1 to home,
     * and non-empty results are wrapped in parentheses, as "10-5" becomes "(10-5)".
     */
    public String[] getFormattedRecordsData() {
        String[] recordsData = new String[]{"", ""};

        if (records_data != null) {

            // Loads the league here because the per-team formatter reads the field without doing a
            // lookup.
            if (league == null) {
                league = getLeague();
            }

            if (league != null) {
                recordsData[AWAY_TEAM_INDEX] = getFormattedRecordsDataForTeam(0);
                recordsData[HOME_TEAM_INDEX] = getFormattedRecordsDataForTeam(1);
                // Empty results stay "", so no bare "()" appears.
                if (!LibHelper.isEmpty(recordsData[HOME_TEAM_INDEX])) {
                    recordsData[HOME_TEAM_INDEX] = "(" + recordsData[HOME_TEAM_INDEX] + ")";
                }
                if (!LibHelper.isEmpty(recordsData[AWAY_TEAM_INDEX])) {
                    recordsData[AWAY_TEAM_INDEX] = "(" + recordsData[AWAY_TEAM_INDEX] + ")";
                }
            }
        }
        return recordsData;
    }

    /**
     * Places the away and home pitcher names into their slots, and leaves "" when a name is
     * missing.
     */
    public String[] getPitchersMatchupsNames() {
        String names[] = new String[]{"", ""};
        if (pitcher_matchup_data != null) {
            if (pitcher_matchup_data.away_pitching_info != null && !LibHelper.isEmpty(pitcher_matchup_data.away_pitching_info.name)) {
                names[AWAY_TEAM_INDEX] = pitcher_matchup_data.away_pitching_info.name;
            }
            if (pitcher_matchup_data.home_pitching_info != null && !LibHelper.isEmpty(pitcher_matchup_data.home_pitching_info.name)) {
                names[HOME_TEAM_INDEX] = pitcher_matchup_data.home_pitching_info.name;
            }
        }

        return names;
    }

    /**
     * Returns the featured flag from the JSON.
     */
    public boolean isPinnedEvent() {
        return featured;
    }

    /**
     * Exposes the slot chosen for the home team, which is 0 or 1.
     */
    public int getHomeTeamIndex() {
        return HOME_TEAM_INDEX;
    }

    /**
     * Substring match, so any cell type containing "oly" or "test" counts.
     */
    public boolean isOlympics() {
        return cellType.contains("oly") || cellType.contains("test");
    }

    public boolean isGolfLeaderBoard() {
        return LEADERBOARD_GOLF_CELL_TYPE.equalsIgnoreCase(cellType);
    }

    /**
     * A golf leaderboard shows a centered score only when at least one tee time was parsed.
     */
    public boolean isGolfLeaderBoardCenterScore() {
        return LEADERBOARD_GOLF_CELL_TYPE.equalsIgnoreCase(cellType) && hasTeeTimes();
    }

    public boolean hasTeeTimes() {
        boolean hasTeeTime = false;
        for (DateTime dt : tee_times) {
            hasTeeTime |= (dt != null);
        }
        return hasTeeTime;
    }

    /**
     * All three equipment slots must have been supplied.
     */
    public boolean hasEquipmentForAll() {
        return (this.equipment[0] != null && this.equipment[1] != null && this.equipment[2] != null);
    }

    /**
     * Thresholds are 85, 65 and 40. For example, 90 is GREAT, 70 is GOOD, 50 is OK and 39 is DULL.
     */
    public static int getRatingForGec(int gec) {
        if (gec >= 85) {
            return RATING_GREAT;
        } else if (gec >= 65) {
            return RATING_GOOD;
        } else if (gec >= 40) {
            return RATING_OK;
        }
        return RATING_DULL;
    }

    /**
     * True only when all three slots have secondary text.
     */
    public boolean hasCarManufacturerForAll() {
        return (!LibHelper.isEmpty(carManufacturers[0]) && !LibHelper.isEmpty(carManufacturers[1]) && !LibHelper.isEmpty(carManufacturers[2]));
    }

    /**
     * Any league slug containing "indy" matches. A null league gives false.
     */
    public boolean isIndyCarRace() {
        return (getLeague() != null && getLeague().slug.contains("indy"));
    }

    /**
     * Returns true if cell type is draft
     *
     * @return true if cell type is draft
     */
    public boolean isDraftCell() {
        // Case-insensitive match on "draft".
        return cellType.equalsIgnoreCase("draft");
    }


    /**
     * Returns the first broadcast of the first broadcast group, or null when there is no schedule
     * or it has no broadcasts.
     */
    public GameDataModel.BroadCast getDefaultBroadCast() {
        if (this.schedule != null) {
            if (!LibHelper.isEmpty(this.schedule.broadcasts) && !LibHelper.isEmpty(this.schedule.broadcasts.get(0))) {
                return this.schedule.broadcasts.get(0).get(0);
            }
        }

        return null;
    }

    /**
     * Puts game-level favorites first and leaves all other pairs equal. A stable sort therefore
     * keeps the existing order within each group.
     */
    public static class GamesFavoriteGamesComparator implements Comparator<Game> {
        Map<String, FavoriteItem> favGamesMap;

        public GamesFavoriteGamesComparator() {
            // do nothing
        }

        public GamesFavoriteGamesComparator(Map<String, FavoriteItem> favGamesMap) {
            this.favGamesMap = favGamesMap;
        }

        @Override
        public int compare(Game lhs, Game rhs) {
            boolean aHasGameFavorite = lhs.hasGameFavorite(this.favGamesMap);
            boolean bHasGameFavorite = rhs.hasGameFavorite(this.favGamesMap);

            // games that are favorites themselves come first
            if (aHasGameFavorite ^ bHasGameFavorite) {
                // first object has game favorite but second doesn't
                if (lhs.hasGameFavorite(this.favGamesMap)) {
                    return -1;
                }
                return 1;
            }
            // Pairs that are both favorites or both not favorites compare equal.
            return 0;
        }
    }

    /**
     * Puts any game with a team, participant or game favorite before the rest, and the order
     * inside each group stays as a stable sort leaves it.
     */
    public static class GamesFavoriteComparator implements Comparator<Game> {
        Map<String, FavoriteItem> favGamesMap;

        public GamesFavoriteComparator(Map<String, FavoriteItem> favGamesMap) {
            this.favGamesMap = favGamesMap;
        }


        @Override
        public int compare(Game lhs, Game rhs) {
            boolean aIsFavorite = lhs.hasGameFavorite(this.favGamesMap) || lhs.isFavorite(this.favGamesMap);
            boolean bIsFavorite = rhs.hasGameFavorite(this.favGamesMap) || rhs.isFavorite(this.favGamesMap);

            // put favorites at the top of the list
            if (aIsFavorite && bIsFavorite) {
                return 0;
            } else if (aIsFavorite) {
                return -1;
            } else if (bIsFavorite) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Sorts by game time, earliest first.
     */
    public static class GamesTimeComparator implements Comparator<Game> {

        public GamesTimeComparator() {
            // do nothing
        }


        @Override
        public int compare(Game lhs, Game rhs) {
            // Compares epoch milliseconds, so games in different zones still order by the real
            // instant.
            return LibHelper.compare(lhs.gameDatetime.getMillis(), rhs.gameDatetime.getMillis());
        }
    }

    /**
     * Sorts by fan-adjusted rating, highest first. Equal ratings compare as 0.
     */
    public static class GamesRatingComparator implements Comparator<Game> {

        public GamesRatingComparator() {
            // do nothing
        }

        @Override
        public int compare(Game lhs, Game rhs) {
            // highest rating first
            return (rhs.getRating() - lhs.getRating());
        }
    }
}
