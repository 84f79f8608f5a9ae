/*
 * Acts as the Android Application object, keeps a static handle to itself, and serves as the
 * app-wide store for sports reference data and user selections. Sport, league, league-group and
 * competition maps are filled lazily by parsing JSON strings from a private SharedPreferences
 * file. When such a string is absent, a GetSportInfoData task is started instead. Favorite teams,
 * games and players sit in maps that are loaded from that file on first use and rewritten whole
 * after each change. Menu, watch-tab, config, spoiler, theme and other settings are stored as
 * strings and parsed when read, with a few derived lookups cached in fields until reset. getApp
 * returns null until onCreate has run.
 */
package com.zalsavan.libaddison;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.libaddison.data.GetSportInfoData;
import com.zalsavan.libaddison.dataListeners.GetSportInfoDataResponse;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.model.Competition;
import com.zalsavan.libaddison.model.DraftScheduleData;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueGroup;
import com.zalsavan.libaddison.model.Messages;
import com.zalsavan.libaddison.model.SponsoredLeagues;
import com.zalsavan.libaddison.model.Sport;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.UserSettingsPreferencesModel;
import com.zalsavan.libaddison.model.WatchTab;
import com.zalsavan.libaddison.model.config.AppConfigModel;
import com.zalsavan.libaddison.model.player.PlayerDataModel;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Core element that should be extended by applications.  It handles storage of much of the core sports data.
 */
@Instrumented
public class AddisonLibApp extends Application {


  /**
   * Tag used for log output.
   */
  public static final String LOG_TAG = "::AddisonLib::";

  private static final String FAVORITE_TEAM_IDS_KEY = "FAVORITE_TEAM_IDS";

  /**
   * The name of the {@link SharedPreferences} file code uses for the storage of many values.
   */
  private static final String SHARED_INVISIBLE_PREFS_KEY = "SHARED_INVISIBLE_PREFS";

  /**
   * The name used for the GUID.
   */
  private static final String GUID_PROP_NAME = "guid";

  /**
   * Set in onCreate, so any static access through getApp before the application is created sees
   * null.
   */
  private static AddisonLibApp app;

  /**
   * Filled only by storeSportInfoInApp with the "sport_cache" key and keyed by each Sport's id.
   */
  private Map<Integer, Sport> sportsById = new HashMap<>();

  private Map<Integer, League> leaguesById = new HashMap<>();

  /**
   * Holds the same League objects as leaguesById, keyed by getSportLeagueSlug(), and is filled in
   * the same pass, so loading either league map loads both.
   */
  private Map<String, League> leaguesBySportLeagueSlug = new HashMap<>();

  private Map<Integer, LeagueGroup> leagueGroupsById = new HashMap<>();

  private Map<Integer, Competition> competitionsById = new HashMap<>();

  /**
   * Groups parsed competitions by their leagueId; each parsed competition is appended to its
   * league's list while competitionsById is filled.
   */
  private Map<Integer, List<Competition>> competitionsByLeagueId = new HashMap<>();

  private Gson mGson = new Gson();

  private Map<Integer, Team> teamsById = new HashMap<>();

  /**
   * Null means the favorites have not been read from "teams_cache" yet; it can stay null after a
   * read when nothing is stored.
   */
  private Map<Integer, Team> favTeamsById;

  private Map<Integer, GameDataModel> favGamesById;

  private Map<String, PlayerDataModel> favPlayerById;

  /**
   * Maps league object ids to their position in the league menu; built on demand by
   * getPositionMapInLeagueMenu and emptied by updateCollapsibleData so the next call rebuilds it.
   */
  private SparseIntArray leaguePositionInLeagueMenu = new SparseIntArray();

  /**
   * Same as leaguePositionInLeagueMenu, but for league groups, sharing the same position counter.
   */
  private SparseIntArray leagueGroupPositionInLeagueMenu = new SparseIntArray();

  /**
   * Lookup of league-type menu items by object id, built from the collapsible data the first time
   * it is found empty.
   */
  private Map<Integer, CollapsibleItem> leagueCollapsibeById = new HashMap<>();

  private AppConfigModel configModel;

  /**
   * Null means the channel map must be rebuilt from the stored watch-tab list; addWatchTabLists
   * resets it.
   */
  private Map<String, WatchTab> channelsList = null;

  /**
   * Read once from a boolean resource when the application is created.
   */
  private boolean isTablet;

  @Override public void onCreate() {
    super.onCreate();
    // Published first so that code reached from later startup steps can already use getApp.
    app = this;
    isTablet = getResources().getBoolean(R.bool.isTablet);
  }

  /**
   * Retrieves the application instance.
   *
   * @return The application if it is defined.
   */
  public static AddisonLibApp getApp() {
    return app;
  }


  /**
   * Replaces any team cached under the same teamId; this cache is memory-only and is not
   * persisted.
   */
  public void cacheTeam(Team team) {
    teamsById.put(team.teamId, team);
  }

  public Team getTeamFromCache(int teamId) {
    return teamsById.get(teamId);
  }

  public Map<Integer, Sport> getSports() {
    return sportsById;
  }

  public Map<Integer, League> getLeagues() {
    return leaguesById;
  }

  public Map<Integer, LeagueGroup> getLeagueGroups() {
    return leagueGroupsById;
  }

  public Map<Integer, Competition> getCompetitions() {
    return competitionsById;
  }

  public Map<Integer, List<Competition>> getCompetitionsByLeagueId() {
    return competitionsByLeagueId;
  }

  /**
   * If the map is empty, the sport cache is parsed or, when no cache string exists, the fetch task
   * is started; the map is read right after, so the result is whatever that step left in it.
   */
  public Sport getSportById(int sportId) {
    if (LibHelper.isEmpty(sportsById)) {
      storeSportInfoInApp("sport_cache");
    }
    return (sportsById != null) ? sportsById.get(sportId) : null;
  }

  public League getLeagueById(int leagueId) {
    if (LibHelper.isEmpty(leaguesById)) {
      storeSportInfoInApp("league_cache");
    }
    return leaguesById != null ? leaguesById.get(leagueId) : null;
  }

  /**
   * Uses the league cache key, the same as getLeagueById, because both league maps are filled in
   * one pass.
   */
  public League getLeagueBySportLeagueSlug(String leagueSlug) {
    if (LibHelper.isEmpty(leaguesBySportLeagueSlug)) {
      storeSportInfoInApp("league_cache");
    }
    return leaguesBySportLeagueSlug != null ? leaguesBySportLeagueSlug.get(leagueSlug) : null;
  }

  public LeagueGroup getLeagueGroupById(int leagueGroupId) {
    if (LibHelper.isEmpty(leagueGroupsById)) {
      storeSportInfoInApp("league_group_cache");
    }
    return leagueGroupsById != null ? leagueGroupsById.get(leagueGroupId) : null;
  }

  /**
   * Parsing the competition cache fills both competitionsById and competitionsByLeagueId, so
   * either lookup can trigger it.
   */
  public Competition getCompetitionById(int competitionId) {
    if (LibHelper.isEmpty(competitionsById)) {
      storeSportInfoInApp("competition_cache");
    }

    return competitionsById != null ? competitionsById.get(competitionId) : null;
  }

  public List<Competition> getCompetitionListByLeagueId(int leagueId) {
    if (LibHelper.isEmpty(competitionsByLeagueId)) {
      storeSportInfoInApp("competition_cache");
    }
    return competitionsByLeagueId != null ? competitionsByLeagueId.get(leagueId) : null;
  }

  /**
   * This will look into the file and manually parse the data and store the parsed objects.
   *
   * @param key -- preference key/for the order of object to store data
   */
  public void storeSportInfoInApp(String key) {
    // Null when the key has never been stored or was removed by storing a null value.
    String cacheStr = getInvisibleSetting(key, null);
    if (cacheStr != null) {
      try {
        // The cache is one JSON object whose values each hold a single serialized model, and its
        // keys are not used. getString turns each value, whether a nested object or a string of
        // JSON, into a JSON string for Gson.
        JSONObject beanJSON = new JSONObject(cacheStr);
        for (int i = 0; i < beanJSON.names().length(); i++) {
          String objStr = beanJSON.getString(beanJSON.names().getString(i));
          // The key chooses both the model class and the target maps; an unmatched key parses the
          // entries but stores nothing.
          switch (key) {
            case "sport_cache":
              Sport sport = mGson.fromJson(objStr, Sport.class);
              sportsById.put(sport.id, sport);
              break;

            case "league_cache":
              League league = mGson.fromJson(objStr, League.class);
              leaguesById.put(league.id, league);
              leaguesBySportLeagueSlug.put(league.getSportLeagueSlug(), league);
              break;

            case "league_group_cache":
              LeagueGroup leagueGroup = mGson.fromJson(objStr, LeagueGroup.class);
              leagueGroupsById.put(leagueGroup.id, leagueGroup);
              break;

            case "competition_cache":
              Competition competition = mGson.fromJson(objStr, Competition.class);
              competitionsById.put(competition.id, competition);
              // The list is fetched, created if absent, and put back, so competitions of one
              // league collect in cache order.
              List<Competition> competitionList = competitionsByLeagueId.get(competition.leagueId);
              if (competitionList == null) {
                competitionList = new ArrayList<>();
              }
              competitionList.add(competition);
              competitionsByLeagueId.put(competition.leagueId, competitionList);
              break;
          }
        }
      } catch (JSONException e) {
        // A JSONException ends parsing at the failing point; entries already put into the maps
        // stay there.
        e.printStackTrace();
      }
    } else {
      // Without a cached string, a GetSportInfoData task with a GetSportInfoDataResponse listener
      // is created and its getData is called.
      GetSportInfoDataResponse listener = new GetSportInfoDataResponse();
      GetSportInfoData task = new GetSportInfoData(listener);
      task.getData();
    }
  }

  /**
   * Retrieves the default standard Android settings.
   *
   * @return Default application settings.
   */
  public SharedPreferences getSettings() {
    return PreferenceManager.getDefaultSharedPreferences(this);
  }

  /**
   * Retrieves the "invisible" preferences.
   *
   * @return The invisible preferences.
   */
  public SharedPreferences getInvisibleSettings() {
    // A MODE_PRIVATE preferences file separate from the default settings in getSettings; every
    // invisible getter and setter goes through it.
    return getSharedPreferences(SHARED_INVISIBLE_PREFS_KEY, MODE_PRIVATE);
  }

  /**
   * Retrieves an setting from the "invisible" preferences that is used for internal functionality.
   *
   * @param name    The name of the preference to retrieve.
   * @param missVal The value to use if the preference does not exist.
   * @return The preference value, or {@code missVal} if the preference isn't found.
   */
  public Integer getInvisibleSetting(String name, int missVal) {
    // Like the other typed getters, this reads with the matching SharedPreferences accessor; a
    // value stored under the same name with a different type makes SharedPreferences throw
    // ClassCastException.
    return getInvisibleSettings().getInt(name, missVal);
  }

  public long getInvisibleSettingLong(String name, long missVal) {
    return getInvisibleSettings().getLong(name, missVal);
  }

  /**
   * Retrieves an setting from the "invisible" preferences that is used for internal functionality.
   *
   * @param name    The name of the preference to retrieve.
   * @param missVal The value to use if the preference does not exist.
   * @return The preference value, or {@code missVal} if the preference isn't found.
   */
  public String getInvisibleSetting(String name, String missVal) {
    return getInvisibleSettings().getString(name, missVal);
  }

  /**
   * Retrieves an setting from the "invisible" preferences that is used for internal functionality.
   *
   * @param name    The name of the preference to retrieve.
   * @param missVal The value to use if the preference does not exist.
   * @return The preference value, or {@code missVal} if the preference isn't found.
   */
  public boolean getInvisibleSetting(String name, boolean missVal) {
    return getInvisibleSettings().getBoolean(name, missVal);
  }

  /**
   * Stores a String preference to the "invisible" preferences file.
   *
   * @param name The preference name. If {@code null}, then this method ignores the call.
   * @param val  The value to store.
   */
  public void setInvisibleSettings(String name, String val) {
    try {
      // A null name is logged and ignored, since SharedPreferences needs a key.
      if (name == null) {
        Log.e(LOG_TAG, "null name!  ignoring...");
        return;
      }
      SharedPreferences.Editor editor = getInvisibleSettings().edit();
      // A null value removes the entry, so later reads return the caller's default value;
      // addAppConfigData(null) depends on this.
      if (val == null) {
        editor.remove(name);
      } else {
        editor.putString(name, val);
      }
      // apply updates the in-memory preferences at once and writes to disk in the background, so a
      // read right after this sees the new value.
      editor.apply();
    } catch (OutOfMemoryError ooo) {
      // On OutOfMemoryError the value is not stored; a garbage collection is requested and the
      // call returns normally.
      handleOoM();
    } catch (Throwable e) {
      Log.e(LOG_TAG, "Cannot handle: ", e);
    }
  }

  /**
   * Unlike the setters, this has no try/catch, so any failure from the editor reaches the caller.
   */
  public void clearInvisibleSetting(String name) {
    if (name == null) {
      Log.e(LOG_TAG, "null name!  ignoring...");
      return;
    }
    SharedPreferences.Editor editor = getInvisibleSettings().edit();
    editor.remove(name);
    editor.apply();
  }

  /**
   * Stores a long preference to the "invisible" preferences file.
   *
   * @param name The preference name. If {@code null}, then this method ignores the call.
   * @param val  The value to store.
   */
  public void setInvisibleSettings(String name, long val) {
    // Used for epoch-millisecond timestamps such as season_prompt_msg_req and players_cache_time.
    try {
      if (name == null) {
        Log.e(LOG_TAG, "null name!  ignoring...");
        return;
      }
      SharedPreferences.Editor editor = getInvisibleSettings().edit();
      editor.putLong(name, val);
      editor.apply();
    } catch (OutOfMemoryError ooo) {
      handleOoM();
    } catch (Throwable e) {
      Log.e(LOG_TAG, "Cannot handle: ", e);
    }
  }

  /**
   * Stores a int preference to the "invisible" preferences file.
   *
   * @param name The preference name. If {@code null}, then this method ignores the call.
   * @param val  The value to store.
   */
  public void setInvisibleSettings(String name, int val) {
    try {
      if (name == null) {
        Log.e(LOG_TAG, "null name!  ignoring...");
        return;
      }
      SharedPreferences.Editor editor = getInvisibleSettings().edit();
      editor.putInt(name, val);
      editor.apply();
    } catch (OutOfMemoryError ooo) {
      handleOoM();
    } catch (Throwable e) {
      Log.e(LOG_TAG, "Cannot handle: ", e);
    }
  }

  /**
   * Stores a boolean preference to the "invisible" preferences file.
   *
   * @param name The preference name. If {@code null}, then this method ignores the call.
   * @param val  The value to store.
   */
  public void setInvisibleSettings(String name, boolean val) {
    try {
      if (name == null) {
        Log.e(LOG_TAG, "null name!  ignoring...");
        return;
      }
      SharedPreferences.Editor editor = getInvisibleSettings().edit();
      editor.putBoolean(name, val);
      editor.apply();
    } catch (OutOfMemoryError ooo) {
      handleOoM();
    } catch (Throwable e) {
      Log.e(LOG_TAG, "Cannot handle: ", e);
    }
  }

  /**
   * Attempt to handle an OutOfMemory error by forcing garbage collection.
   */
  public void handleOoM() {
    try {
      // Runtime.gc only requests a collection, so neither call guarantees memory is freed.
      Runtime.getRuntime().gc();
      Runtime.getRuntime().gc();
    } catch (Throwable t) {
      Log.e(LOG_TAG, "cannot handle OoM problem: ", t);
    }
  }

  /**
   * Generates a GUID for the current device.
   *
   * @return A GUID generated to be unique for the current device.
   */
  public String getUUID() {
    // The id is created once and then read back from the invisible preferences on every later
    // call.
    String ret = getInvisibleSettings().getString(GUID_PROP_NAME, null);

    if (ret == null) {
      Log.i(LOG_TAG, "creating and storing random uuid");
      UUID guid = UUID.randomUUID();
      ret = guid.toString();

      // UUID.toString always yields 36 characters, so with a limit of 40 the substring step does
      // not change the value.
      int displayGuidLimit = 40;
      if (ret.length() > displayGuidLimit)
        ret = ret.substring(0, displayGuidLimit);

      // If storing fails, the next call finds no stored id and creates a new one.
      setInvisibleSettings(GUID_PROP_NAME, ret);
    }
    return ret;
  }

  /**
   * Determines the size category for the current device.
   *
   * @return "undefined", "small", "normal", "large", or "xlarge"
   */
  public String getDeviceSize() {
    String ret = "undefined";

    int screenLayoutFlags = getApplicationContext().getResources().getConfiguration().screenLayout;

    // The mask keeps only the size bits of screenLayout; the value 4 is Android's xlarge size, and
    // any other value, such as the undefined size 0, keeps "undefined".
    switch (screenLayoutFlags & Configuration.SCREENLAYOUT_SIZE_MASK) {
      case Configuration.SCREENLAYOUT_SIZE_SMALL:
        ret = "small";
        break;
      case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        ret = "normal";
        break;
      case Configuration.SCREENLAYOUT_SIZE_LARGE:
        ret = "large";
        break;
      case 4: // xlarge
        ret = "xlarge";
        break;
    }
    return ret;
  }

  /**
   * Returns the application version code.
   *
   * @return Version code used for the app in the Google Store.
   */
  public int getAppVersionCode() {
    // Stays -1 when the package manager is null or the lookup throws.
    int versionNumber = -1;
    try {
      String packageName = getPackageName();
      PackageManager packageManager = getPackageManager();
      if (packageManager != null)
        versionNumber = packageManager.getPackageInfo(packageName, 0).versionCode;
    } catch (Throwable t) {
      Log.e(LOG_TAG, "problem: ", t);
    }
    return versionNumber;
  }

  /**
   * Returns the application version name.
   *
   * @return Version name used for the app in the Google Store.
   */
  public String getAppVersionName() {
    // Stays "?" when the lookup fails; the exception is swallowed without logging.
    String versionName = "?";
    try {
      String packageName = getPackageName();
      PackageManager packageManager = getPackageManager();
      if (packageManager != null) {
        versionName = packageManager.getPackageInfo(packageName, 0).versionName;
      }
    } catch (Throwable ignored) {
    }
    return versionName;
  }

  /**
   * Retrieves the version number of the application as well as the version code.
   *
   * @return The version code and number for the application.
   */
  public String getAppVersion() {
    String ret = "?";
    try {
      String packageName = getPackageName();
      PackageManager packageManager = getPackageManager();
      if (packageManager != null) {
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
        // For example, versionName "2.1" and versionCode 45 give "2.1 (45)".
        ret = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
      }
    } catch (Throwable t) {
      LibHelper.log("App", "problem: " + t.getMessage());
    }
    return ret;
  }


  /**
   * Favorites follow one pattern: load from the cache if not loaded, create an empty map if still
   * null, put by teamId (replacing a team with the same id), then save the whole map as JSON.
   */
  public void addFavoriteTeam(Team team) {
    if (favTeamsById == null) {
      favTeamsById = loadTeamsFromCache();
    }

    if (favTeamsById == null) {
      favTeamsById = new HashMap<>();
    }

    favTeamsById.put(team.teamId, team);
    saveTeamsToCache(favTeamsById);
  }

  public void addFavoriteTeams(List<Team> teams) {
    if (favTeamsById == null) {
      favTeamsById = loadTeamsFromCache();
    }

    if (favTeamsById == null) {
      favTeamsById = new HashMap<>();
    }

    for (Team team : teams) {
      favTeamsById.put(team.teamId, team);
    }
    saveTeamsToCache(favTeamsById);
  }


  /**
   * Replaces the entire favorite set with the given list; an empty list clears it and saves an
   * empty string.
   */
  public void updateFavoriteTeams(List<Team> teams) {
    if (favTeamsById == null) {
      favTeamsById = loadTeamsFromCache();
    }

    if (favTeamsById == null) {
      favTeamsById = new HashMap<>();
    }

    favTeamsById.clear();

    for (Team team : teams) {
      favTeamsById.put(team.teamId, team);
    }
    saveTeamsToCache(favTeamsById);
  }

  /**
   * When no favorites are cached, the map stays null or empty and nothing is saved.
   */
  public void removeFavoriteTeam(int teamId) {
    if (favTeamsById == null) {
      favTeamsById = loadTeamsFromCache();

    }
    if (!LibHelper.isEmpty(favTeamsById)) {
      if (favTeamsById.containsKey(teamId)) {
        favTeamsById.remove(teamId);
        saveTeamsToCache(favTeamsById);
      }
    }
  }


  /**
   * Returns null both when there are no favorites and when the id is not among them.
   */
  public Team getFavoriteTeamByTeamId(int teamId) {
    if (favTeamsById == null) {
      favTeamsById = loadTeamsFromCache();
    }
    if (LibHelper.isEmpty(favTeamsById)) {
      return null;
    }
    return favTeamsById.get(teamId);
  }


  @SuppressWarnings("unchecked")
  private Map<Integer, Team> loadTeamsFromCache() {
    Map<Integer, Team> teamsById = null;
    String json = getInvisibleSetting("teams_cache", null);

    // Empty and missing strings both mean "no favorites" and give null; the TypeToken lets Gson
    // turn the JSON object's string keys back into Integer keys.
    if (!TextUtils.isEmpty(json)) {
      teamsById = new Gson().fromJson(json, new TypeToken<Map<Integer, Team>>() {
      }.getType());
    }
    return teamsById;
  }

  /**
   * An empty or null map is saved as "", which loadTeamsFromCache reads back as null.
   */
  private void saveTeamsToCache(Map<Integer, Team> teamsById) {
    String json = "";

    if (!LibHelper.isEmpty(teamsById)) {
      json = new Gson().toJson(teamsById, new TypeToken<Map<Integer, Team>>() {
      }.getType());
    }
    setInvisibleSettings("teams_cache", json);
  }

  /**
   * Favorite games are loaded from "games_cache" on first use and keyed by game.id.
   */
  public GameDataModel getGameById(int gameId) {
    if (favGamesById == null) {
      favGamesById = loadGamesFromCache();
    }
    if (LibHelper.isEmpty(favGamesById)) {
      return null;
    }
    return favGamesById.get(gameId);

  }


  /**
   * Adds or replaces the game under game.id and then rewrites the whole games cache.
   */
  public void addGame(GameDataModel game) {
    if (favGamesById == null) {
      favGamesById = loadGamesFromCache();
    }

    if (favGamesById == null) {
      favGamesById = new HashMap<>();
    }

    favGamesById.put(game.id, game);
    saveGameToCache(favGamesById);

  }

  /**
   * Saves only when the id was actually present, so removing an absent game leaves the stored
   * cache untouched.
   */
  public void removeGame(GameDataModel game) {
    if (favGamesById == null) {
      favGamesById = loadGamesFromCache();
    }

    if (!LibHelper.isEmpty(favGamesById)) {
      if (favGamesById.containsKey(game.id)) {
        favGamesById.remove(game.id);
        saveGameToCache(favGamesById);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private Map<Integer, GameDataModel> loadGamesFromCache() {
    Map<Integer, GameDataModel> gamesById = null;
    String json = getInvisibleSetting("games_cache", null);

    if (!TextUtils.isEmpty(json)) {
      gamesById = new Gson().fromJson(json, new TypeToken<Map<Integer, GameDataModel>>() {
      }.getType());
    }
    return gamesById;
  }

  /**
   * As with teams, an empty map is saved as "" and reads back as null.
   */
  private void saveGameToCache(Map<Integer, GameDataModel> gamesById) {
    String json = "";

    if (!LibHelper.isEmpty(gamesById)) {
      json = new Gson().toJson(gamesById, new TypeToken<Map<Integer, GameDataModel>>() {
      }.getType());
    }

    setInvisibleSettings("games_cache", json);
  }

  /**
   * @return Returns list of sports with a slug and display_order >= 0
   */
  public List<Sport> getSortedSports() {
    // The TreeSet orders sports by Sport's own compareTo; sports that compare as equal are kept
    // only once.
    TreeSet<Sport> sortedSportsDisplayOrder = new TreeSet<>();
    Map<Integer, Sport> sportMap = getSports();
    Iterator<Integer> sportIt = sportMap.keySet().iterator();
    while (sportIt.hasNext()) {
      int sportId = sportIt.next();
      Sport sport = sportMap.get(sportId);
      // Null entries, sports without a slug and sports with a negative displayOrder are left out.
      if (sport != null && !LibHelper.isEmpty(sport.slug) && sport.displayOrder >= 0) {
        sortedSportsDisplayOrder.add(sport);
      }
    }
    return new ArrayList<>(sortedSportsDisplayOrder);
  }


  /**
   * @param sportId - sport id for which league to be retrieved
   * @return returns list of leagues sorted by display order for specific sport id
   */
  public List<League> getSortedLeaguesForSport(int sportId) {
    // Reads leaguesById as it is, without the lazy load, so if leagues are not loaded yet the
    // result is empty.
    List<League> leagues = new ArrayList<>();
    Map<Integer, League> map = getLeagues();
    Iterator<Integer> it = map.keySet().iterator();
    while (it.hasNext()) {
      int leagueId = it.next();
      League league = map.get(leagueId);
      // getSportById can load the sport cache as a side effect; a league is kept only if it is
      // visible, its sport resolves and the sport matches.
      if (league.isVisible() && getSportById(league.sportId) != null && league.sportId == sportId) {
        leagues.add(league);
      }
    }
    // Sorted by League's own natural ordering.
    Collections.sort(leagues);
    return leagues;
  }

  /**
   * Same filtering as the league list, but a group must be visible, its league must resolve
   * through getLeagueById, and it must belong to the given leagueId.
   */
  public List<LeagueGroup> getSortedLeagueGroups(int leagueId) {
    List<LeagueGroup> leagueGroups = new ArrayList<>();
    Map<Integer, LeagueGroup> map = getLeagueGroups();
    Iterator<Integer> it = map.keySet().iterator();
    while (it.hasNext()) {
      int leagueGroupId = it.next();
      LeagueGroup leagueGroup = map.get(leagueGroupId);
      if (leagueGroup.isVisible() && getLeagueById(leagueGroup.leagueId) != null && leagueGroup.leagueId == leagueId) {
        leagueGroups.add(leagueGroup);
      }
    }
    Collections.sort(leagueGroups);
    return leagueGroups;
  }


  /**
   * Spoiler settings are kept as a JSON map from game id to a string: "lg_" plus the league id for
   * leaderboard games, otherwise the comma-joined team ids. For example, game 12 with teams 3 and
   * 7 stores "12" → "3,7", while a leaderboard game in league 5 stores "lg_5".
   */
  public void setGameSpoilers(GameDataModel game, boolean onVal) {
    Map<String, String> spoilers = getGameSpoilers();

    String json = "";

    if (spoilers == null) {
      spoilers = new HashMap<>();
    }
    if (onVal) {
      if (game.isLeaderBoardGame()) {
        spoilers.put(String.valueOf(game.id), String.valueOf("lg_" + game.league_id));
      } else {
        spoilers.put(String.valueOf(game.id), String.valueOf(TextUtils.join(",", game.teams.ids)));
      }

    } else {
      spoilers.remove(String.valueOf(game.id));
    }

    // Removing the last entry saves an empty string, which getGameSpoilers reads back as null.
    if (!LibHelper.isEmpty(spoilers)) {
      json = new Gson().toJson(spoilers, new TypeToken<Map<String, String>>() {
      }.getType());
    }
    setInvisibleSettings("game_spoilers", json);

  }

  /**
   * Parsed fresh on each call; returns null when nothing is stored.
   */
  public Map<String, String> getGameSpoilers() {
    String json = getInvisibleSetting("game_spoilers", "");

    if (!TextUtils.isEmpty(json)) {
      return new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
      }.getType());

    }
    return null;
  }


  /**
   * A null config removes the stored JSON through the null-value rule of setInvisibleSettings and
   * clears the in-memory copy.
   */
  public void addAppConfigData(AppConfigModel configModel) {
    String json = null;
    if (configModel != null) {
      Gson gson = new Gson();
      json = gson.toJson(configModel);
    }
    setInvisibleSettings("app_config", json);
    this.configModel = configModel;
  }

  /**
   * The stored JSON is parsed only while the field is null; later calls return the same object
   * until addAppConfigData replaces it.
   */
  public AppConfigModel getAppConfigData() {
    if (configModel == null) {
      String json = getInvisibleSetting("app_config", null);
      if (!LibHelper.isEmpty(json)) {
        Gson gson = new Gson();
        configModel = gson.fromJson(json, AppConfigModel.class);
      }
    }
    return configModel;
  }

  public void updateAlertSettings(String jsonResponse) {
    setInvisibleSettings("alerts", jsonResponse);
  }

  /**
   * Parsed on every call; when nothing is stored, a new empty AlertsSettingsMap is returned
   * instead of null.
   */
  public AlertsSettingsMap getAlertSetting() {

    String json = getInvisibleSetting("alerts", null);

    if (!TextUtils.isEmpty(json)) {
      return new Gson().fromJson(json, new TypeToken<AlertsSettingsMap>() {
      }.getType());
    }
    return new AlertsSettingsMap();
  }

  public Context getContext() {
    return getApplicationContext();
  }

  /**
   * Clearing both position maps makes getPositionMapInLeagueMenu rebuild them from the new data on
   * its next call.
   */
  public void updateCollapsibleData(String jsonResponse) {
    setInvisibleSettings("collapsibe", jsonResponse);
    leagueGroupPositionInLeagueMenu.clear();
    leaguePositionInLeagueMenu.clear();
  }

  /**
   * The "[]" default makes a missing key parse as an empty list.
   */
  public List<CollapsibleItem> getCollapsibleData() {
    String json = getInvisibleSetting("collapsibe", "[]");
    Gson gson = new Gson();
    return gson.fromJson(json, new TypeToken<List<CollapsibleItem>>() {
    }.getType());
  }

  public ArrayList<Integer> generateGuideAllLeaguesIds() {
    ArrayList<Integer> allLeagueIds = new ArrayList<Integer>();
    List<CollapsibleItem> collObj = getCollapsibleData();
    addLeaguesForGuide(collObj, allLeagueIds);
    return allLeagueIds;
  }

  /**
   * Walks the whole item tree at any depth, item before children, adding the object_id of each
   * league item not hidden from the league menu; repeats are kept. For example, [league 1, group
   * with children [league 2 hidden, league 3]] yields [1, 3].
   */
  private void addLeaguesForGuide(List<CollapsibleItem> collapsibleItems, List<Integer> allLeagueIds) {
    if (!LibHelper.isEmpty(collapsibleItems)) {
      for (CollapsibleItem item : collapsibleItems) {
        if ("league".equalsIgnoreCase(item.type) && !item.hide_from_league_menu) {
          allLeagueIds.add(item.object_id);
        }
        if (!LibHelper.isEmpty(item.children)) {
          addLeaguesForGuide(item.children, allLeagueIds);
        }
      }
    }

  }

    public void addSponsoredLeagues ( String sponsoredLeagues){
      setInvisibleSettings("sponsored_leagues", sponsoredLeagues);
    }

    /**
     * Returns null when nothing is stored; otherwise the raw JSON is parsed on each call into a
     * map of sponsored-league lists.
     */
    public HashMap<String, List<SponsoredLeagues>> getSponsoredLeagues () {
      String sponsoredLeagues = getInvisibleSetting("sponsored_leagues", null);
      if (!LibHelper.isEmpty(sponsoredLeagues)) {
        Type type = new TypeToken<HashMap<String, List<SponsoredLeagues>>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(sponsoredLeagues, type);
      }
      return null;
    }

    /**
     * Loads favorites if needed and returns the live map, or null when none are stored.
     */
    public Map<Integer, Team> getTeamsById () {
      if (favTeamsById == null) {
        favTeamsById = loadTeamsFromCache();
      }
      return favTeamsById;
    }

    public void updateOlyCollapsibleData (String jsonResponse){
      setInvisibleSettings("oly_collapsibe", jsonResponse);
    }

    /**
     * Same parsing as getCollapsibleData, but for the separate "oly_collapsibe" key.
     */
    public List<CollapsibleItem> getOlyCollapsibleData () {
      String json = getInvisibleSetting("oly_collapsibe", "[]");
      Gson gson = new Gson();
      return gson.fromJson(json, new TypeToken<List<CollapsibleItem>>() {
      }.getType());
    }

    /**
     * Collects league ids from the separately stored "oly_collapsibe" menu using the same
     * recursive walk.
     */
    public ArrayList<Integer> generateGuideAllOlyLeaguesIds () {
      ArrayList<Integer> allLeagueIds = new ArrayList<>();
      List<CollapsibleItem> collObj = getOlyCollapsibleData();
      addLeaguesForGuide(collObj, allLeagueIds);
      return allLeagueIds;
    }

    public void updateRotoworldCollapsibleData (String jsonResponse){
      setInvisibleSettings("rotoworld_collapsibe", jsonResponse);
    }

    public List<CollapsibleItem> getRotoworldCollapsibleData () {
      String json = getInvisibleSetting("rotoworld_collapsibe", "[]");
      Gson gson = new Gson();
      return gson.fromJson(json, new TypeToken<List<CollapsibleItem>>() {
      }.getType());
    }

    public boolean isTablet () {
      return isTablet;
    }


    public UserSettingsPreferencesModel buildUserSettingsPreferencesModel () {
      return null;
    }

    public void updateUserSettingsPreferencesModel (UserSettingsPreferencesModel
    preferenceModel){
    }
    public HashMap<String, String> getMedalUrls () {
      AppConfigModel configModel = getAppConfigData();
      // Null when there is no config or it has no features section.
      return (configModel != null && configModel.features != null) ? configModel.features.olympic_icon_urls : null;
    }

    public HashMap<String, Object> getIconUrls () {
      AppConfigModel configModel = getAppConfigData();
      return (configModel != null && configModel.features != null) ? configModel.features.icon_urls : null;
    }

    public String getDeviceType () {
      return "androphone";
    }

    /**
     * Stores only team ids, joined with commas; for example, teams 4 and 9 give "4,9", and an
     * empty or null list stores "".
     */
    public void setFeaturedTeamsList (List < Team > featuredTeams) {
      String teams = "";

      if (!LibHelper.isEmpty(featuredTeams)) {
        List<Integer> teamIds = new ArrayList<>();
        for (int i = 0; i < featuredTeams.size(); i++) {
          teamIds.add(featuredTeams.get(i).teamId);
        }
        teams = TextUtils.join(",", teamIds);
      }

      setInvisibleSettings("all_featured_teams", teams);
    }

    public String[] getFeaturedTeamsList () {
      String featuredTeams = getInvisibleSetting("all_featured_teams", null);
      // Splits the stored string back into id strings, such as "4,9" into ["4", "9"], and returns
      // null when nothing is stored.
      return !LibHelper.isEmpty(featuredTeams) ? featuredTeams.split(",") : null;
    }

    public void setLocalTeamsList (List < Team > localTeams) {
      String teams = "";

      if (!LibHelper.isEmpty(localTeams)) {
        List<Integer> teamIds = new ArrayList<>();
        for (int i = 0; i < localTeams.size(); i++) {
          teamIds.add(localTeams.get(i).teamId);
        }
        teams = TextUtils.join(",", teamIds);
      }

      setInvisibleSettings("all_local_teams", teams);
    }

    public String[] getLocalTeamsList () {
      String localTeams = getInvisibleSetting("all_local_teams", null);
      return !LibHelper.isEmpty(localTeams) ? localTeams.split(",") : null;
    }

    public void addDraftScheduleData (String data){
      setInvisibleSettings("draft_schedule_data", data);
    }

  /**
   * The raw JSON saved by addDraftScheduleData is parsed on each call into lists keyed by string.
   */
  public Map<String, List<DraftScheduleData>> getDraftScheduleData() {
    String scheduleData = getInvisibleSetting("draft_schedule_data", "[]");
    Gson gson = new Gson();
    return gson.fromJson(scheduleData, new TypeToken<Map<String, List<DraftScheduleData>>>() {
    }.getType());
  }

  public void setDraftBannerIds(List<String> gameIds) {
    // An empty or null list stores "", which getDraftBannerIds reads back as null.
    if (LibHelper.isEmpty(gameIds)) {
      setInvisibleSettings("draft_banner_ids", "");
    } else {
      String ids = TextUtils.join(",", gameIds);
      setInvisibleSettings("draft_banner_ids", ids);
    }
  }

  public List<String> getDraftBannerIds() {
    String gameIds = getInvisibleSetting("draft_banner_ids", "");
    if (LibHelper.isEmpty(gameIds)) {
      return null;
    }
    List<String> ids = new ArrayList<>();
    Collections.addAll(ids, gameIds.split(","));
    return ids;
  }

    public void updateSeasonPromptMessages (Messages messages){
      // Stores the messages as JSON plus the time of this update as epoch milliseconds under a
      // separate key.
      setInvisibleSettings("season_prompt_msg", new Gson().toJson(messages));
      setInvisibleSettings("season_prompt_msg_req", DateTime.now().getMillis());
    }

    public Messages getSeasonPromptMessages () {
      // The "{}" default makes a missing key parse as an empty Messages object.
      String messages = getInvisibleSetting("season_prompt_msg", "{}");
      Gson gson = new Gson();
      return gson.fromJson(messages, new TypeToken<Messages>() {
      }.getType());
    }

    /**
     * Appends the message's key to the comma-separated list without checking for repeats; keys
     * must not contain commas, or they are split apart when read.
     */
    public void addPromptMessageShown (Messages.Message msg){
      List<String> promptMessages = getShownPromptMessages();
      if (promptMessages == null) {
        promptMessages = new ArrayList<>();
      }
      promptMessages.add(msg.toKey());
      setInvisibleSettings("prompt_message_ids", TextUtils.join(",", promptMessages));
    }

    public List<String> getShownPromptMessages () {
      String messageIds = getInvisibleSetting("prompt_message_ids", "");
      if (LibHelper.isEmpty(messageIds)) {
        return null;
      }
      List<String> ids = new ArrayList<>();
      Collections.addAll(ids, messageIds.split(","));
      return ids;
    }

    /**
     * Stores the selected theme to the local storage
     *
     * @param selectedTheme Selected theme
     */
    public void setSelectedTheme (String selectedTheme){
      setInvisibleSettings("selected_theme", selectedTheme);
    }

    /**
     * @return Returns selected theme
     */
    public String getSelectedTheme () {
      // Defaults to "light"; isDarkTheme treats only "dark", ignoring case, as dark.
      return getInvisibleSetting("selected_theme", "light");
    }

  public Pair<SparseIntArray, SparseIntArray> getPositionMapInLeagueMenu() {

    // The maps are built only while the league map is empty, in one pass over the top-level items
    // and their direct children; deeper levels are not visited.
    if (leaguePositionInLeagueMenu.size() == 0) {
      List<CollapsibleItem> collapsibleItems = getCollapsibleData();
      if (!LibHelper.isEmpty(collapsibleItems)) {
        // One counter is shared by leagues, league groups and genre league ids, in
        // item-then-children order. For example, [league 10, group 20 with child league 11, genre
        // with league_ids "12, 13"] gives 10→0, group 20→1, 11→2, 12→3, 13→4.
        int position = 0;
        for (CollapsibleItem collapsibleItem : collapsibleItems) {
          if ("league".equalsIgnoreCase(collapsibleItem.type)) {
            leaguePositionInLeagueMenu.put(collapsibleItem.object_id, position++);
          } else if ("league_group".equalsIgnoreCase(collapsibleItem.type)) {
            leagueGroupPositionInLeagueMenu.put(collapsibleItem.object_id, position++);
          } else  if ("genre".equalsIgnoreCase(collapsibleItem.type) && !LibHelper.isEmpty(collapsibleItem.args) && collapsibleItem.args.containsKey("league_ids")) {
                // Each id in league_ids is trimmed and parsed as an integer, and each one takes
                // its own position.
                String[] leagueIds = collapsibleItem.args.get("league_ids").split(",");
                for (String gnrLgId : leagueIds) {
                  leaguePositionInLeagueMenu.put(Integer.valueOf(gnrLgId.trim()), position++);
            }
          }


          if (!LibHelper.isEmpty(collapsibleItem.children)) {
            for (CollapsibleItem cItem : collapsibleItem.children) {
              if ("league".equalsIgnoreCase(cItem.type)) {
                leaguePositionInLeagueMenu.put(cItem.object_id, position++);
              } else if ("league_group".equalsIgnoreCase(cItem.type)) {
                leagueGroupPositionInLeagueMenu.put(cItem.object_id, position++);
              }  else  if ("genre".equalsIgnoreCase(cItem.type) && !LibHelper.isEmpty(cItem.args) && cItem.args.containsKey("league_ids")) {
                String[] leagueIds = cItem.args.get("league_ids").split(",");
                for (String gnrLgId: leagueIds)
                 leaguePositionInLeagueMenu.put(Integer.valueOf(gnrLgId.trim()), position++);
                }
              }

            }
          }

        }

    }
        // Returns the live field maps, so callers see them cleared by updateCollapsibleData.
        return new Pair<>(leaguePositionInLeagueMenu,leagueGroupPositionInLeagueMenu);
      }

      public boolean isOlympicsApp () {
        return false;
      }

    /**
     * Returns the logo url for the selected theme
     *
     * @param url Map containing urls for both theme
     * @return Logo url
     */
    public String getLogoUrl(Map<String, String> url) {
      // Theme maps use the key "0" for the dark-theme URL and "1" for the light one; for example,
      // {"0": a, "1": b} gives a when the dark theme is selected.
      return !LibHelper.isEmpty(url) ? url.get(isDarkTheme() ? "0" : "1") : null;
    }

    public String getLogoUrl(Map<String, String> url, boolean darkTheme) {
      return !LibHelper.isEmpty(url) ? url.get(darkTheme ? "0" : "1") : null;
    }

    public String getLogoUrl(Map<String, String> url, String theme) {
      // Uses the theme string itself as the map key.
      return !LibHelper.isEmpty(url) ? url.get(theme) : null;
    }

    /**
     * Parses the JSONObject and converts the to Map<Object,Object>
     *
     * @param objUrl The object of url
     * @return Map with urls or as-it-is
     */
    public static Object parseUrl(Object objUrl) {
      // A JSONObject becomes a HashMap of its keys to string values read with optString; any other
      // value, including null, is returned unchanged.
      if (objUrl != null && objUrl instanceof JSONObject) {
        JSONObject jsonObject = (JSONObject) objUrl;
        Map<Object, Object> url = new HashMap<>();
        if (!LibHelper.isEmpty(jsonObject)) {
          for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            url.put(key, jsonObject.optString(key));
          }
        }
        return url;
      }
      return objUrl;
    }

    /**
     * Copies the JSONObject's entries into a string map and resolves it with the currently
     * selected theme.
     */
    public String getLogoUrl(JSONObject objUrl) {
      Map<String, String> url = new HashMap<>();
      if (!LibHelper.isEmpty(objUrl)) {
        for (Iterator iterator = objUrl.keys(); iterator.hasNext(); ) {
          String key = (String) iterator.next();
          url.put(key, objUrl.optString(key));
        }
      }
      return getLogoUrl(url);
    }

    public String getLogoUrl(Object objUrl) {
      // Callers must pass null, a Map or a String: a Map is resolved with the current theme, a
      // String is returned as it is, and any other type fails the String cast. A JSONObject should
      // be converted with parseUrl first.
      return objUrl == null ? null : objUrl instanceof Map ? getLogoUrl((Map) objUrl) : getLogoUrl((String) objUrl);
    }

    /**
     * Returns true if dark theme is selected by user,else returns false
     *
     * @return true or false
     */
    public boolean isDarkTheme() {
      return "dark".equalsIgnoreCase(getSelectedTheme());
    }

    public String getLogoUrl(Object objUrl, boolean darkTheme) {
      // Null is not a Map, so it goes through the String overload and comes back as null.
      return objUrl instanceof Map ? getLogoUrl((Map) objUrl, darkTheme) : getLogoUrl((String) objUrl);
    }

    public String getLogoUrl(String url) {
      return url;
    }

    public void addWatchTabLists(String jsonResponse) {
      // Resetting channelsList makes the next getWatchChannelsList rebuild from the new list.
      setInvisibleSettings("watch_tab_list", jsonResponse);
      channelsList = null;
    }

    /**
     * Parsed on each call; returns null when nothing is stored.
     */
    public List<WatchTab> getWatchTabLists() {
      String watchTabCache = getInvisibleSetting("watch_tab_list", null);
      List<WatchTab> watchTabs = null;
      if (!LibHelper.isEmpty(watchTabCache)) {
        Type type = new TypeToken<List<WatchTab>>() {
        }.getType();
        Gson gson = new Gson();
        watchTabs = gson.fromJson(watchTabCache, type);
      }
      return watchTabs;
    }

    public Map<String, WatchTab> getWatchChannelsList() {

      // Built once per stored list from top-level tabs and their direct children whose focus is
      // "channel" or "goldpass", ignoring case; a later tab with the same channel_id replaces an
      // earlier one.
      if (channelsList == null) {
        channelsList = new HashMap<>();
        List<WatchTab> watchTabs = getWatchTabLists();
        if (!LibHelper.isEmpty(watchTabs)) {
          for (WatchTab watchTab : watchTabs) {
            if ("channel".equalsIgnoreCase(watchTab.focus) || "goldpass".equalsIgnoreCase(watchTab.focus)) {
              channelsList.put(watchTab.channel_id, watchTab);
            }

            if (!LibHelper.isEmpty(watchTab.children)) {
              for (WatchTab childTab : watchTab.children) {
                if ("channel".equalsIgnoreCase(childTab.focus) || "goldpass".equalsIgnoreCase(childTab.focus)) {
                  channelsList.put(childTab.channel_id, childTab);
                }
              }
            }
          }
        }
      }
      // Never null after this point, though it may be empty.
      return channelsList;
    }

    public WatchTab getWatchChannelsById(String channelId) {
      Map<String, WatchTab> channeList = getWatchChannelsList();
      return channeList.get(channelId);
    }


    public void addFavoritePlayers(PlayerDataModel player) {
      if (favPlayerById == null) {
        favPlayerById = loadPlayerFromCache();
      }
      if (favPlayerById == null) {
        favPlayerById = new HashMap<>();
      }
      // Players are keyed by their String id; an existing entry with the same id is replaced
      // before the whole map is saved.
      favPlayerById.put(player.id, player);
      savePlayerToCache(favPlayerById);
    }

    public void reloadFavoritePlayers(List<PlayerDataModel> list) {
      // Does not read the stored cache first, because the map is cleared and refilled from the
      // list anyway.
      if (favPlayerById == null) {
        favPlayerById = new HashMap<>();
      }
      favPlayerById.clear();
      for (PlayerDataModel player : list) {
        favPlayerById.put(player.id, player);
      }
      savePlayerToCache(favPlayerById);
      // Records when the full player list was last replaced, as UTC epoch milliseconds.
      setInvisibleSettings("players_cache_time", DateTime.now(DateTimeZone.UTC).getMillis());
    }


    public void updateFavoritePlayers(List<PlayerDataModel> list, boolean isAdd) {
      if (favPlayerById == null) {
        favPlayerById = loadPlayerFromCache();
      }

      if (favPlayerById == null) {
        favPlayerById = new HashMap<>();
      }

      for (PlayerDataModel player : list) {
        // The flag applies to every player in the list: all are put when true, or all removed by
        // id when false.
        if (isAdd) {
          favPlayerById.put(player.id, player);
        } else {
          favPlayerById.remove(player.id);
        }
      }
      savePlayerToCache(favPlayerById);
    }

    public void removeFavoritePlayer(String playerId) {
      if (favPlayerById == null) {
        favPlayerById = loadPlayerFromCache();

      }
      // Saves only when the id was present, so an unknown id leaves the stored cache untouched.
      if (!LibHelper.isEmpty(favPlayerById)) {
        if (favPlayerById.containsKey(playerId)) {
          favPlayerById.remove(playerId);
          savePlayerToCache(favPlayerById);
        }
      }
    }

    /**
     * Returns the live values view of the favorites map, so later changes show through it; returns
     * null when there are no favorites.
     */
    public Collection<PlayerDataModel> getAllPlayers() {
      if (favPlayerById == null) {
        favPlayerById = loadPlayerFromCache();
      }
      if (LibHelper.isEmpty(favPlayerById)) {
        return null;
      }
      return favPlayerById.values();
    }

    public PlayerDataModel getFavoritePlayerById(String playerId) {
      if (favPlayerById == null) {
        favPlayerById = loadPlayerFromCache();
      }
      if (LibHelper.isEmpty(favPlayerById)) {
        return null;
      }
      return favPlayerById.get(playerId);
    }


    @SuppressWarnings("unchecked")
    private Map<String, PlayerDataModel> loadPlayerFromCache() {
      Map<String, PlayerDataModel> playersById = null;
      String json = getInvisibleSetting("players_cache", null);

      // An empty or missing string gives null, the same convention as the team and game caches.
      if (!TextUtils.isEmpty(json)) {
        playersById = new Gson().fromJson(json, new TypeToken<Map<String, PlayerDataModel>>() {
        }.getType());
      }
      return playersById;
    }

    private void savePlayerToCache(Map<String, PlayerDataModel> playersById) {
      String json = "";

      if (!LibHelper.isEmpty(playersById)) {
        json = new Gson().toJson(playersById, new TypeToken<Map<String, PlayerDataModel>>() {
        }.getType());
      }
      setInvisibleSettings("players_cache", json);
    }

    public CollapsibleItem getLeagueMenuLeagueItemsByLeagueId(int leagueId) {
      // Built on the first call that finds the map empty, from top-level items and their direct
      // children of type league; it shares this cache with
      // getMapOfLeagueMenuLeagueItemsByLeagueId.
      if (LibHelper.isEmpty(leagueCollapsibeById)) {
        List<CollapsibleItem> lsit = getCollapsibleData();
        if (!LibHelper.isEmpty(lsit)) {
          for (CollapsibleItem item : lsit) {
            if ("league".equalsIgnoreCase(item.type)) {
              leagueCollapsibeById.put(item.object_id, item);
            }
            if (!LibHelper.isEmpty(item.children)) {
              for (CollapsibleItem childItem : item.children) {
                if ("league".equalsIgnoreCase(childItem.type)) {
                  leagueCollapsibeById.put(childItem.object_id, childItem);
                }
              }
            }
          }
        }
      }
      return leagueCollapsibeById != null ? leagueCollapsibeById.get(leagueId) : null;
    }

    public Map<Integer, CollapsibleItem> getMapOfLeagueMenuLeagueItemsByLeagueId() {
      // Same build as getLeagueMenuLeagueItemsByLeagueId; returns the shared cache map itself.
      if (LibHelper.isEmpty(leagueCollapsibeById)) {
        List<CollapsibleItem> lsit = getCollapsibleData();
        if (!LibHelper.isEmpty(lsit)) {
          for (CollapsibleItem item : lsit) {
            if ("league".equalsIgnoreCase(item.type)) {
              leagueCollapsibeById.put(item.object_id, item);
            }
            if (!LibHelper.isEmpty(item.children)) {
              for (CollapsibleItem childItem : item.children) {
                if ("league".equalsIgnoreCase(childItem.type)) {
                  leagueCollapsibeById.put(childItem.object_id, childItem);
                }
              }
            }
          }
        }
      }
      return leagueCollapsibeById;
    }
  }
