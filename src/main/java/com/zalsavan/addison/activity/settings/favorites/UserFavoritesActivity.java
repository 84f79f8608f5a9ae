/*
 * Hosts the favorites settings screens inside the settings_frame container. onCreate chooses the
 * first fragment depending on whether the app is the Olympics app; choosing an option or an item
 * replaces the frame and adds to the back stack so back returns to the previous screen. Add
 * requests read the selected option and tab type from the tab fragment currently in the frame and
 * pass them as extras to AddFavoriteActivity. Back presses go to registered listeners first.
 */
package com.zalsavan.addison.activity.settings.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingActivity;
import com.zalsavan.addison.activity.settings.favorites.add.AddFavoriteActivity;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.model.settings.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

public class UserFavoritesActivity extends BaseSettingActivity implements SettingFavoriteOptionsFragment.IFavoriteOptionSelected,
        UserFavoriteTeams.IFavListListener, UserFavoriteDetailsFragment.IRemoveFavoriteListener {

    public static final int OPTION_TEAM = 1;
    public static final int OPTION_LEAGUE = 2;
    public static final int OPTION_GAME = 3;
    public static final int OPTION_PLAYER = 4;
    public static final boolean FAV_OPTIONS_AS_TABS = true;
    /**
     * Stays -1 until an option is chosen or read from a tab fragment.
     */
    private int selectedOption = -1;
    /**
     * Any listener that returns true from onBackPressed stops the activity's own back handling.
     */
    public List<IBackPressedListener> backPressedListeners = new ArrayList<IBackPressedListener>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateBackText("Settings");
        updateTitleText("Favorites");
        // The Olympics app shows section tabs; other apps start on the TAB_NBC tab.
        if (App.getApp().isOlympicsApp()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_frame, new FavoritesSectionTabFragment())
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_frame, UserFavoriteTabsFragment.newInstance(UserFavoriteTabsFragment.TAB_NBC))
                    .commit();
        }
    }

    @Override
    public void onAddOptionSelected() {
        // If the frame holds neither tab fragment, the tab type stays TAB_NBC and selectedOption
        // keeps its previous value.
        int tabType = UserFavoriteTabsFragment.TAB_NBC;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_frame);
        if (fragment instanceof UserFavoriteTabsFragment) {
            UserFavoriteTabsFragment tabFragment = (UserFavoriteTabsFragment) fragment;
            selectedOption = tabFragment.getSelectedTabType();
            tabType = tabFragment.getTabType();
        } else if (fragment instanceof FavoritesSectionTabFragment) {
            FavoritesSectionTabFragment tabFragment = (FavoritesSectionTabFragment) fragment;
            selectedOption = tabFragment.getSelectedTabType();
            tabType = tabFragment.getTabType();
        }
        // Passing false for isOlympics means this path always opens AddFavoriteActivity.
        noDataToShow(selectedOption, false, tabType);
    }

    @Override
    public void onOptionSelected(int selectedOption) {
        // Team, league and game share one list fragment and player has its own; any other value
        // replaces nothing but is still stored below.
        if (selectedOption == OPTION_TEAM || selectedOption == OPTION_LEAGUE || selectedOption == OPTION_GAME) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_frame, UserFavoriteTeams.newInstance(selectedOption))
                    .addToBackStack(null)
                    .commit();
        } else if (selectedOption == OPTION_PLAYER) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_frame, UserFavoritePlayersFragment.newInstance(0))
                    .addToBackStack(null)
                    .commit();

        }
        this.selectedOption = selectedOption;
    }

    @Override
    public void noDataToShow(int selectedOption, boolean isOlympics, int tabType) {
        // An Olympics caller goes back instead of opening the add screen.
        if (isOlympics) {
            onBackPressed();
        } else {
            Intent i = new Intent(this, AddFavoriteActivity.class);
            i.putExtra("option", selectedOption);
            i.putExtra("tab_type", tabType);
            startActivity(i);
        }
    }

    @Override
    public void onFavItemSelected(FavoriteItem item, int position) {
        // Added to the back stack so back returns to the list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_frame, UserFavoriteDetailsFragment.newInstance(item, position, 0))
                .addToBackStack(null)
                .commit();
    }


    @Override
    public void onFavoriteRemoved() {
        // Going back after a removal leaves the details screen.
        onBackPressed();
    }


    public interface IBackPressedListener {
        boolean onBackPressed();
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        for (IBackPressedListener listener : backPressedListeners) {
            // The |= operator calls every listener even after one has handled the press.
            handled |= listener.onBackPressed();
        }
        if (!handled)
            super.onBackPressed();
    }

    public void onAddFavorites(CollapsibleItemDecor itemDecor) {
        int tabType = UserFavoriteTabsFragment.TAB_NBC;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_frame);
        if (fragment instanceof UserFavoriteTabsFragment) {
            UserFavoriteTabsFragment tabFragment = (UserFavoriteTabsFragment) fragment;
            selectedOption = tabFragment.getSelectedTabType();
            tabType = tabFragment.getTabType();
        } else if (fragment instanceof FavoritesSectionTabFragment) {
            FavoritesSectionTabFragment tabFragment = (FavoritesSectionTabFragment) fragment;
            selectedOption = tabFragment.getSelectedTabType();
            tabType = tabFragment.getTabType();
        }

        // A null args map gives null league ids.
        String leagueIds = itemDecor.getCollapsibleItem().args == null? null: itemDecor.getCollapsibleItem().args.get("league_ids");

        Intent i = new Intent(this, AddFavoriteActivity.class);
        // Both branches use the "add_players" action; without league ids the single id goes under
        // "league_id", otherwise the ids string goes under "league_ids".
        if (Helper.isEmpty(leagueIds)) {
            i.setAction("add_players");
            i.putExtra("league_id", itemDecor.getId());
        } else {
            i.setAction("add_players");
            i.putExtra("league_ids", leagueIds);
        }
        // Name, option and tab type are sent in either case.
        i.putExtra("league_name", itemDecor.getGroupTitle());
        i.putExtra("option", selectedOption);
        i.putExtra("tab_type", tabType);
        startActivity(i);
    }
}
