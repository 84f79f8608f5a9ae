/*
 * Shows one list of stored favorites for one tab type, where the option argument picks teams,
 * leagues or games, and reports clicks and analytics. onCreateView sets up the RecyclerView with
 * an adapter whose add action opens AddFavoriteActivity. onResume reloads the list from
 * UserFavoritePref each time, keeps only items whose isOlympics flag matches the tab type, and
 * sorts them. The parent tab fragment calls tabSelectionChanged when this page becomes current,
 * and item clicks go to the hosting activity through IFavListListener.
 */
package com.zalsavan.addison.activity.settings.favorites;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.activity.settings.favorites.add.AddFavoriteActivity;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDate;

public class UserFavoriteTeams extends BaseSettingsFragment implements UserFavoriteTeamsAdapter.ItemClickListener {
    private UserFavoriteTeamsAdapter adapter;
    /**
     * Cleared and refilled on every onResume, then handed to the adapter's update.
     */
    private ArrayList<FavoriteItem> list = new ArrayList<>();
    private int option;
    private int tab_type = UserFavoriteTabsFragment.TAB_NBC;
    /**
     * Set by casting the host context in onAttach, so a host that doesn't implement
     * IFavListListener fails there with a ClassCastException.
     */
    private IFavListListener noDataListener;
    private boolean startedEmptyList;

    /**
     * Leaves tab_type out of the arguments, so onCreate reads it as tab type 0.
     */
    public static UserFavoriteTeams newInstance(int option) {
        UserFavoriteTeams fragment = new UserFavoriteTeams();
        Bundle args = new Bundle();
        args.putInt("option", option);
        fragment.setArguments(args);
        return fragment;
    }

    public static UserFavoriteTeams newInstance(int option, int tab_type) {
        UserFavoriteTeams fragment = new UserFavoriteTeams();
        Bundle args = new Bundle();
        args.putInt("option", option);
        args.putInt("tab_type", tab_type);
        fragment.setArguments(args);
        return fragment;
    }


    public UserFavoriteTeams() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        noDataListener = (IFavListListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by a newInstance factory. A missing option reads as 0, which
        // matches no branch in onResume, showEmptyMessage or tabSelectionChanged.
        option = getArguments().getInt("option");
        tab_type = getArguments().getInt("tab_type", UserFavoriteTabsFragment.TAB_NBC);

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_favorite_teams, container, false);
        // This local RecyclerView named list hides the list field for the rest of this method.
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.rv_favorite_teams);
        // Created with no data; onResume supplies the list and passes the option and tab type on
        // to AddFavoriteActivity.
        adapter = new UserFavoriteTeamsAdapter(null, option, getContext()) {
            @Override
            protected void onAddFavorites() {
                Intent addIntent = new Intent(UserFavoriteTeams.this.getActivity(), AddFavoriteActivity.class);
                addIntent.putExtra("option", UserFavoriteTeams.this.option);
                addIntent.putExtra("tab_type", UserFavoriteTeams.this.tab_type);
                UserFavoriteTeams.this.startActivity(addIntent);
            }
        };
        adapter.setClickListener(this);
        list.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Map<String, FavoriteItem> favoritesMap = null;
        // Option 1 loads team favorites, 2 league favorites and 3 game favorites. Any other value
        // leaves the map null, so the list ends up empty.
        if (option == 1){
            updateScreenTitle("Favorite Teams");
            favoritesMap = UserFavoritePref.getInstance().getTeamFavorites();
        } else if (option == 2){
            favoritesMap = UserFavoritePref.getInstance().getLeaguesFavorites();
            updateScreenTitle("Favorite Leagues");
        } else if (option == 3){
            updateScreenTitle("Favorite Games");
            favoritesMap = UserFavoritePref.getInstance().getGameFavorites();
        }
        // The list is rebuilt from scratch, so favorites added or removed in AddFavoriteActivity
        // show up when this page resumes.
        list.clear();
        if(!Helper.isEmpty(favoritesMap))
        {
            // Items are keyed by storage key, so items sharing a key collapse to the last one
            // seen.
            Map<String, FavoriteItem> filterFavorites = new HashMap<>();
            for (FavoriteItem item : favoritesMap.values()) {
                // Olympic tab keeps only Olympics items
                if (tab_type == UserFavoriteTabsFragment.TAB_OLYMPIC) {
                    if (item.isOlympics) {
                        filterFavorites.put(Helper.getStorageKey(item), item);
                    }
                } else {

                    // Other tabs keep only non-Olympics items
                    if (!item.isOlympics) {
                        filterFavorites.put(Helper.getStorageKey(item), item);
                    }
                }
            }

            if(option == 3) {
                // LocalDate.now uses the default time zone. With today the 10th, a game dated the
                // 9th is dropped and a game dated the 10th is kept.
                LocalDate today = LocalDate.now();

                for (FavoriteItem item : filterFavorites.values()) {
                    // Favorites whose game the app cannot find are left out of the list.
                    GameDataModel gameItem = App.getApp().getGameById(item.id);

                    if (gameItem != null) {
                        LocalDate itemsDate = Game.convertDatetimeStringToLocalDate(gameItem.date);

                        // Add if the game happened today or is in the future
                        if (itemsDate.isEqual(today) || itemsDate.isAfter(today))
                            list.add(item);
                    }
                }

                // Sort games by their start time
                Comparator<FavoriteItem> dateComparator = new Comparator<FavoriteItem>() {
                    @Override
                    public int compare(FavoriteItem o1, FavoriteItem o2) {
                        GameDataModel game1 = App.getApp().getGameById(o1.id);
                        GameDataModel game2 = App.getApp().getGameById(o2.id);

                        // Games the app cannot find sort before known games, and two unknown games
                        // compare as equal.
                        if (game1 == null && game2 == null)
                            return 0;

                        if (game1 == null)
                            return -1;

                        if (game2 == null)
                            return 1;

                        // Known games are ordered by start time in epoch milliseconds, earliest
                        // first.
                        return Long.valueOf(Game.convertToDateTime(game1.date).getMillis()).compareTo(Long.valueOf(Game.convertToDateTime(game2.date).getMillis()));
                    }
                };

                Collections.sort(list, dateComparator);

            } else {
                // Teams and leagues keep every item that matches the tab filter, sorted by
                // favorite name in natural string order.
                list.addAll(filterFavorites.values());
                Collections.sort(list, new Comparator<FavoriteItem>() {
                    @Override
                    public int compare(FavoriteItem o1, FavoriteItem o2) {
                        // handle nulls
                        if (o1 == null && o2 == null)
                            return 0;

                        if (o1 == null)
                            return -1;

                        if (o2 == null)
                            return 1;

                        return o1.getFavoriteName().compareTo(o2.getFavoriteName());
                    }
                });
            }
        }

        // The adapter receives the list even when it is empty, so stale rows are cleared.
        adapter.update(list);
        adapter.notifyDataSetChanged();

        // Whether the list is empty is decided after the filtering, so a stored game dated before
        // today can still leave the page empty.
        if(Helper.isEmpty(list))
        {
            showEmptyMessage();
        } else {
            hideNoData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideNoData();
    }

    private void showEmptyMessage() {

        // Each option has its own message; any option outside 1 to 3 shows none.
        if(option == 1){
            showNoData("No Favorite Teams");
        } else if(option == 2) {
            showNoData("No Favorite Leagues");
        } else if(option == 3) {
            showNoData("No Favorite Games");
        }
    }

    @Override
    protected void showNoData(String msg) {

    }

    @Override
    protected void hideNoData() {

    }

    @Override
    protected void updateScreenTitle(String title) {

    }

    @Override
    public void onItemClick(FavoriteItem item) {
        // Passes the option along so the host knows which kind of favorite was tapped.
        noDataListener.onFavItemSelected(item, option);
    }

    public void tabSelectionChanged(boolean isActive) {

        if (isActive) {

            // Passes true for teams and leagues and false for games (option 3).
            changeAddImageState(option != 3);

            // The analytics action depends on three things: whether this is the Olympics app, the
            // tab type, and the option. Options outside 1 to 3 send no event.
            if(App.getApp().isOlympicsApp()) {
                if(tab_type == UserFavoriteTabsFragment.TAB_OLYMPIC) {


                    if(option == 1) {
                        AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder().addAction("Setting:Favorites:Olympics:Athletes").addSection(TrackerTags.Section.SETTINGS).build());
                    } else if(option == 2) {
                        AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder().addAction("Setting:Favorites:Olympics:Events").addSection(TrackerTags.Section.SETTINGS).build());
                    } else if(option == 3) {
                        AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder().addAction("Setting:Favorites:Olympics:Games").addSection(TrackerTags.Section.SETTINGS).build());
                    }
                }
                else {
                    if(option == 1) {
                        AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder().addAction("Setting:Favorites:NBC Sports:Teams").addSection(TrackerTags.Section.SETTINGS).build());
                    }
                    else if(option == 2) {
                        AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder().addAction("Setting:Favorites:NBC Sports:Leagues").addSection(TrackerTags.Section.SETTINGS).build());
                    }
                    else if(option == 3) {
                        AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder().addAction("Setting:Favorites:NBC Sports:Games").addSection(TrackerTags.Section.SETTINGS).build());
                    }
                }
            }
            else {
                if(option == 1) {
                    AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder().addAction("Setting:Favorites:Teams").addSection(TrackerTags.Section.SETTINGS).build());
                }
                else if(option == 2) {
                    AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder().addAction("Setting:Favorites:Leagues").addSection(TrackerTags.Section.SETTINGS).build());
                }
                else if(option == 3) {
                    AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder().addAction("Setting:Favorites:Games").addSection(TrackerTags.Section.SETTINGS).build());
                }

            }
        }
    }

    /**
     * Callbacks the hosting activity must implement; onAttach casts the host to this interface.
     */
    public interface IFavListListener {
        void noDataToShow(int option, boolean noDataMsg, int tab_type);
        void onFavItemSelected(FavoriteItem item, int option);
    }

}
