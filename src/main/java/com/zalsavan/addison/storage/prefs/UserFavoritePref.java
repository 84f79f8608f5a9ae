/*
 * Stores league-menu choices in a private "user_favorites" preferences file through one shared
 * instance, and relies on the base storage class for reading, writing and the favorites map. The
 * guide menu keeps a value and a display name under two keys that are always written together, and
 * it falls back to all leagues. When the favorites menu is selected but the favorites map is
 * empty, the choice reverts to all leagues and a local broadcast tells listeners.
 */
package com.zalsavan.addison.storage.prefs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.zalsavan.addison.App;
import com.zalsavan.addison.listener.OnFavoriteChangedObserverContainer;
import com.zalsavan.addison.view.LeagueMenuPopup;
import com.zalsavan.libaddison.storage.UserFavoriteStorage;
import com.zalsavan.libaddison.util.log.LibHelper;

public class UserFavoritePref extends UserFavoriteStorage {

    /**
     * Created eagerly when the class loads, which also runs the preferences field initializer
     * below, so the application context must already be available the first time this class is
     * used.
     */
    private static UserFavoritePref pref = new UserFavoritePref();

    private UserFavoritePref() {}

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences sp = App.getAppContext().getSharedPreferences("user_favorites", 0);

    @Override
    protected SharedPreferences getPreference() {
        return sp;
    }

    public static UserFavoritePref getInstance() {
        return pref;
    }

    @Override
    public void setGuideLeagueMenu(String guideMenu, String guideMenuName) {
        writeString("guide_league_menu", guideMenu);
        writeString("guide_league_menu_name", guideMenuName);
    }

    @Override
    public String getGuideLeagueMenu() {
        return getString("guide_league_menu", LeagueMenuPopup.LOCAL_ALL_LEAGUES.name);
    }

    @Override
    public String getGuideLeagueMenuName() {
        return getString("guide_league_menu_name", LeagueMenuPopup.LOCAL_ALL_LEAGUES.name);
    }

    /**
     * Unlike the guide menu, these keys have no all-leagues fallback when they are unset.
     */
    public String getRotoworldLeagueMenu() {
        return getString("rotoworld_league_menu", "");
    }

    public String getRotoworldLeagueMenuName() {
        return getString("rotoworld_league_menu_name", "");
    }

    public void setRotoworldLeagueMenu(String rotoworldMenu, String rotoworldMenuName) {
        writeString("rotoworld_league_menu", rotoworldMenu);
        writeString("rotoworld_league_menu_name", rotoworldMenuName);
    }

    public void setDefaultLeagueMenu() {
        // Chooses favorites as the starting menu when the favorites map selected by isOlympicsApp
        // has entries, and all leagues otherwise.
        java.util.Map favString = getLeaguesMenuFavorites(App.getApp().isOlympicsApp());
        if (!LibHelper.isEmpty(favString)) {
            setGuideLeagueMenu(LeagueMenuPopup.LOCAL_FAVORITES.name, LeagueMenuPopup.LOCAL_FAVORITES.name);
        } else {
            setGuideLeagueMenu(LeagueMenuPopup.LOCAL_ALL_LEAGUES.name, LeagueMenuPopup.LOCAL_ALL_LEAGUES.name);
        }
    }

    // Falls back to all leagues when favorites is selected but no favorite leagues remain
    @Override
    public void revertLeagueMenuIfNecessary() {
        String menuName = getGuideLeagueMenuName();
        if (LeagueMenuPopup.LOCAL_FAVORITES.name.equalsIgnoreCase(menuName)) {
            java.util.Map favString = getLeaguesMenuFavorites(App.getApp().isOlympicsApp());
            if (LibHelper.isEmpty(favString)) {
                setGuideLeagueMenu(LeagueMenuPopup.LOCAL_ALL_LEAGUES.name, LeagueMenuPopup.LOCAL_ALL_LEAGUES.name);
                // The from_favorite_revert extra sets this forced switch apart from other
                // selection-change broadcasts.
                Intent intent = new Intent(LeagueMenuPopup.LEAGUE_MENU_SELECTION_CHANGED);
                intent.putExtra("from_favorite_revert", true);
                LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcast(intent);
            }
        }
    }

    @Override
    protected void notifyFavoriteChangedObservers() {
        OnFavoriteChangedObserverContainer.getInstance().notifyFavoriteChangedObservers();
    }
}
