/*
 * Keeps the user's favorites as one JSON map from storage key to FavoriteItem, stored under a
 * single preference key, and offers filtered views of that map. Every change reads the whole map
 * with getAllFavorites, edits it, and writes it back through updateFavorite, which also notifies
 * the subclass's observers. The filters check key prefixes or item types against what the app
 * currently resolves (favorite teams, leagues, league groups), so stored entries the app cannot
 * resolve are left out. Two further key pairs hold the chosen teams and guide league menus.
 */
package com.zalsavan.libaddison.storage;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.player.PlayerDataModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

@Instrumented
public abstract class UserFavoriteStorage extends LibStorage {

    protected UserFavoriteStorage() {
    }

    protected abstract void notifyFavoriteChangedObservers();

    public void removeUser() {
    }

    public void updateAlertSettings(String alertSettings ) {
        AddisonLibApp.getApp().updateAlertSettings(alertSettings);
    }

    public AlertsSettingsMap getAlertSetting() {
        return AddisonLibApp.getApp().getAlertSetting();
    }

    /**
     * An existing entry under the same key is replaced, so adding the same item twice leaves one
     * entry.
     */
    public void addFavorite(FavoriteItem item, String key) {
        Map<String, FavoriteItem> map = getAllFavorites();
        // Guards against a null map before the put.
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(key, item);
        updateFavorite(map);
    }

    public void addFavorite(FavoriteItem item) {
        // The key comes from id and type through LibHelper.getStorageKey, the same way
        // removeFavorite(FavoriteItem) builds it, so adding and removing find the same entry.
        addFavorite(item, LibHelper.getStorageKey(item.id, item.type));
    }

    /**
     * Stores the favorite, then also registers the team with the app.
     */
    public void addFavoriteTeam(FavoriteItem item, Team team) {
        addFavorite(item, LibHelper.getStorageKey(item.id, item.type));
        AddisonLibApp.getApp().addFavoriteTeam(team);
    }

    public void updateAllFavorite(Map<String, FavoriteItem> map) {
        LibHelper.log("UFP", "updateAllFavorite " + map.size());
        updateFavorite(map);
    }

    public void removeFavorite(FavoriteItem item) {
        removeFavorite(LibHelper.getStorageKey(item.id, item.type));
    }

    public void removeFavorite(FavoriteItem item, boolean callHandleLeftNavbar) {
        String key = LibHelper.getStorageKey(item.id, item.type);
        removeFavorite(key, callHandleLeftNavbar);
    }

    public void removeFavorite(String key) {
        removeFavorite(key, true);
    }

    /**
     * Does nothing when no favorites are stored. Otherwise the map is rewritten and observers are
     * notified even when the key is absent. The app-side team or player list is updated only when
     * callHandleLeftNavbar is true and an item was found. revertLeagueMenuIfNecessary runs after
     * every removal attempt on a non-empty map.
     */
    public void removeFavorite(String key, boolean callHandleLeftNavbar) {
        Map<String, FavoriteItem> map = getAllFavorites();
        if (!LibHelper.isEmpty(map)) {
            // Read before removal, so the item's type and id are still there for the app-side
            // cleanup below.
            FavoriteItem item = map.get(key);
            map.remove(key);
            updateFavorite(map);

            // type 0 is a team, type 8 a player
            if (callHandleLeftNavbar && item != null && item.type == 0) {
                AddisonLibApp.getApp().removeFavoriteTeam(item.id);
            } else if (callHandleLeftNavbar && item != null && item.type == 8) {
                // Player ids are passed to the app as strings, while team ids are passed
                // unchanged.
                AddisonLibApp.getApp().removeFavoritePlayer(String.valueOf(item.id));
            }
            revertLeagueMenuIfNecessary();
        }
    }

    /**
     * Called after a favorite has been removed, so the stored league menus can be reverted if needed.
     */
    protected abstract void revertLeagueMenuIfNecessary();

    /**
     * A non-empty map is serialized with an explicit TypeToken, so the generic key and value types
     * survive. A null or empty map writes an empty string, which getAllFavorites reads back as an
     * empty map. Observers are notified after every write, including a clear.
     */
    private void updateFavorite(Map<String, FavoriteItem> map) {
        String json = "";
        if (!LibHelper.isEmpty(map)) {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, FavoriteItem>>() {
            }.getType();
            json = GsonInstrumentation.toJson(gson, map, type);
        }
        writeString("favorite_items_map", json);
        notifyFavoriteChangedObservers();
    }

    public void removeAllFavorite() {
        // A null map takes the empty-string path, which clears all favorites.
        updateFavorite(null);
    }

    /**
     * Parses with the same TypeToken used for writing. A missing or empty value yields a new empty
     * HashMap, so callers always receive a map they can change.
     */
    public Map<String, FavoriteItem> getAllFavorites() {
        String json = getString("favorite_items_map");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, FavoriteItem>>() {
            }.getType();
            return GsonInstrumentation.fromJson(gson, json, type);
        } else
            return new HashMap<>();
    }

    public String getAllFavoritesString() {
        return getString("favorite_items_map");
    }

    /**
     * Keeps entries whose key starts with "team_" and whose item id the app resolves to a favorite
     * team; for example, an entry under "team_12" whose id the app does not know is dropped.
     */
    public Map<String, FavoriteItem> getTeamFavorites() {
        Map<String, FavoriteItem> allFavorites = getAllFavorites();
        if (!LibHelper.isEmpty(allFavorites)) {
            Map<String, FavoriteItem> favorites = new HashMap<>();
            for (String key : allFavorites.keySet()) {
                if (key.startsWith("team_")) {
                    if (AddisonLibApp.getApp().getFavoriteTeamByTeamId(allFavorites.get(key).id) != null)
                        favorites.put(key, allFavorites.get(key));
                }
            }
            return favorites;
        } else {
            // When nothing is stored, this is the new empty map from getAllFavorites.
            return allFavorites;
        }
    }

    /**
     * Keeps league-group and league entries that the app can still resolve by id, and drops any
     * other key.
     */
    public Map<String, FavoriteItem> getLeaguesFavorites() {
        Map<String, FavoriteItem> allFavorites = getAllFavorites();
        if (!LibHelper.isEmpty(allFavorites)) {
            Map<String, FavoriteItem> favorites = new HashMap<>();
            for (String key : allFavorites.keySet()) {
                // && binds tighter than ||. A "league_g" key also matches the "league" prefix, so
                // the league test excludes group keys, which are kept only by the group lookup.
                if (key.startsWith("league_g") && AddisonLibApp.getApp().getLeagueGroupById(allFavorites.get(key).id) != null
                        || (key.startsWith("league") && !key.startsWith("league_g") && AddisonLibApp.getApp().getLeagueById(allFavorites.get(key).id) != null)) {
                    favorites.put(key, allFavorites.get(key));
                }
            }
            return favorites;
        } else {
            return allFavorites;
        }
    }

    /**
     * Filters on each item's isOlympics flag rather than on its key.
     */
    public Map<String, FavoriteItem> getAllOlympicFavorites() {
        Map<String, FavoriteItem> allFavorites = getAllFavorites();
        if (!LibHelper.isEmpty(allFavorites)) {
            Map<String, FavoriteItem> favorites = new HashMap<>();
            for (String key : allFavorites.keySet()) {
                if (allFavorites.get(key).isOlympics) {
                    favorites.put(key, allFavorites.get(key));
                }
            }
            return favorites;
        } else {
            return allFavorites;
        }
    }

    /**
     * Filters on item.type rather than on the key, and also drops leagues whose slug starts with
     * "fantasy". The result is keyed again with getStorageKey(item), so its keys are rebuilt from
     * the items rather than copied from the stored map.
     */
    public Map<String, FavoriteItem> getLeaguesMenuFavorites(boolean includeOlympicFavorites) {
        Map<String, FavoriteItem> allFavorites = getAllFavorites();
        if (!LibHelper.isEmpty(allFavorites)) {
            Map<String, FavoriteItem> favorites = new HashMap<>();
            for (FavoriteItem item : allFavorites.values()) {
                if (!includeOlympicFavorites && item.isOlympics)
                    continue; // skip olympic favorites unless they are included

                // type 2 is a league group, type 1 a league, type 0 a team
                if ((item.type == 2 && AddisonLibApp.getApp().getLeagueGroupById(item.id) != null)
                        || (item.type == 1 && AddisonLibApp.getApp().getLeagueById(item.id) != null && !AddisonLibApp.getApp().getLeagueById(item.id).slug.startsWith("fantasy"))
                        || (item.type == 0 && AddisonLibApp.getApp().getFavoriteTeamByTeamId(item.id) != null)) {
                    favorites.put(LibHelper.getStorageKey(item), item);
                }
            }
            return favorites;
        } else {
            return allFavorites;
        }
    }

    /**
     * Same team check as getTeamFavorites, but it matches the shorter "team" prefix and can skip
     * Olympic items.
     */
    public Map<String, FavoriteItem> getLeaguesMenuTeamFavorites(boolean includeOlympicFavorites) {
        Map<String, FavoriteItem> allFavorites = getAllFavorites();
        if (!LibHelper.isEmpty(allFavorites)) {
            Map<String, FavoriteItem> favorites = new HashMap<>();
            for (String key : allFavorites.keySet()) {
                if (!includeOlympicFavorites && allFavorites.get(key).isOlympics)
                    continue; // skip olympic favorites unless they are included
                if (key.startsWith("team") && AddisonLibApp.getApp().getFavoriteTeamByTeamId(allFavorites.get(key).id) != null)
                    favorites.put(key, allFavorites.get(key));
            }
            return favorites;
        } else {
            return allFavorites;
        }
    }

    /**
     * Keeps only keys starting with "game"; getAllFavoritesExceptGames keeps the rest, so the two
     * together cover every entry exactly once.
     */
    public Map<String, FavoriteItem> getGameFavorites() {
        Map<String, FavoriteItem> allFavorites = getAllFavorites();
        if (!LibHelper.isEmpty(allFavorites)) {
            Map<String, FavoriteItem> favorites = new HashMap<>();
            for (String key : allFavorites.keySet()) {
                if (key.startsWith("game"))
                    favorites.put(key, allFavorites.get(key));
            }
            return favorites;
        } else {
            return allFavorites;
        }
    }

    public Map<String, FavoriteItem> getAllFavoritesExceptGames() {
        Map<String, FavoriteItem> allFavorites = getAllFavorites();
        if (!LibHelper.isEmpty(allFavorites)) {
            Map<String, FavoriteItem> favorites = new HashMap<>();
            for (String key : allFavorites.keySet()) {
                if (!key.startsWith("game"))
                    favorites.put(key, allFavorites.get(key));
            }
            return favorites;
        } else {
            return allFavorites;
        }
    }

    /**
     * Id and name go to separate keys through two apply calls.
     */
    public void setTeamsLeagueMenu(String menuId, String menuName) {
        writeString("teams_league_menu", menuId);
        writeString("teams_league_menu_name", menuName);
    }

    public String getTeamsLeagueMenu() {
        return getString("teams_league_menu", "");
    }

    public String getTeamsLeagueMenuName() {
        // "Select One" is the display text when no teams menu was chosen, while the guide menu
        // name defaults to an empty string.
        return getString("teams_league_menu_name", "Select One");
    }

    public void setGuideLeagueMenu(String menuId, String menuName) {
        writeString("guide_league_menu", menuId);
        writeString("guide_league_menu_name", menuName);
    }

    public String getGuideLeagueMenu() {
        return getString("guide_league_menu", "");
    }

    /**
     * Clears every key in this storage's preferences, including the league-menu choices, not just
     * the favorites.
     */
    public void clearPreferences() {
        clearData();
    }

    public String getGuideLeagueMenuName() {
        return getString("guide_league_menu_name", "");
    }

    /**
     * Like addFavoriteTeam, but registers a player with the app.
     */
    public void addFavoritePlayer(FavoriteItem item, PlayerDataModel player) {
        addFavorite(item, LibHelper.getStorageKey(item.id, item.type));
        AddisonLibApp.getApp().addFavoritePlayers(player);
    }
}
