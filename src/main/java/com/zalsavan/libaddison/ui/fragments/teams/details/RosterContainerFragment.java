/*
 * Owns the roster data for one team and shares it with the RosterFragment child it places in its
 * container. The child registers itself as an observer. loadData tells every observer that a fetch
 * is starting, requests the roster or the depth chart, stores the result in rosterData and then
 * tells the observers it has changed. After any error, rosterData is set to null. Observers read
 * rosterData directly, and a tapped player comes back to onItemClicked, which toggles that player
 * in favorite storage.
 */
package com.zalsavan.libaddison.ui.fragments.teams.details;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetRosterData;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.leagues.RosterDataModel;
import com.zalsavan.libaddison.model.player.PlayerDataModel;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one team's roster (or depth chart when isRoster is false) for the RosterFragment it shows.
 * The roster is fetched here and handed to the child through its refresh observer. A tapped player
 * is added to or removed from the favorite players.
 */
public class RosterContainerFragment extends Fragment {

    /** Told when the tab holding this roster is selected again. */
    public interface TabSelection {
        void onTabSelected();
    }

    /**
     * teamId and isRoster select the request. teamId and leagueId are also stored on a player when
     * it is made a favorite.
     */
    protected int teamId;
    protected int leagueId;
    protected boolean isRoster;
    /**
     * Optional. It is decoded from the "team" JSON argument and used here only for its logo URL.
     */
    protected Team team;
    /** Selection callbacks of the pages shown inside, keyed by page. */
    public SparseArray<TabSelection> sparseArray = new SparseArray<>();
    /**
     * The last fetched roster. It is null before the first response and after an error, and the
     * child reads it when told the data changed.
     */
    RosterDataModel rosterData;
    private final List<RosterFragment.IRefreshObserver> observers = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        teamId = args.getInt("teamId");
        leagueId = args.getInt("leagueId");
        isRoster = args.getBoolean("isRoster");
        String teamJson = args.getString("team");
        if (!LibHelper.isEmpty(teamJson)) {
            team = new Gson().fromJson(teamJson, Team.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_roster_container, container, false);
        // After recreation the fragment manager already holds the restored child, so a new one is
        // added only when the container is empty.
        if (getChildFragmentManager().findFragmentById(R.id.roster_container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.roster_container, new RosterFragment()).commit();
        }
        return view;
    }

    void addObserver(RosterFragment.IRefreshObserver observer) {
        observers.add(observer);
    }

    void removeObserver(RosterFragment.IRefreshObserver observer) {
        observers.remove(observer);
    }

    /** Fetches the roster again; the observers hear of the start and of the result. */
    void loadData() {
        // Iterates over a copy, so an observer can add or remove observers from inside its
        // callback.
        for (RosterFragment.IRefreshObserver observer : new ArrayList<>(observers)) {
            observer.onStartDataFetch();
        }
        new GetRosterData(teamId, isRoster, new GetDataResponse<RosterDataModel>() {
            @Override
            public void onSuccess(RosterDataModel data) {
                rosterData = data;
                notifyDataChanged();
            }

            @Override
            public void onError(VolleyError error) {
                // An error clears the earlier roster, so observers show the empty state instead of
                // stale rows.
                rosterData = null;
                notifyDataChanged();
            }

            @Override
            public void onError(int errorCode, String msg) {
                rosterData = null;
                notifyDataChanged();
            }
        }).getData();
    }

    private void notifyDataChanged() {
        for (RosterFragment.IRefreshObserver observer : new ArrayList<>(observers)) {
            observer.onDataChanged();
        }
    }

    /** Toggles the player as a favorite. */
    public void onItemClicked(RosterFragment.RosterRecyclerData item) {
        PlayerDataModel player = new PlayerDataModel(item.original);
        // If the player is already a favorite, it is removed by its storage key. Otherwise the
        // player is stored with this team's and this league's ids, plus the team logo when one is
        // known.
        if (AddisonLibApp.getApp().getFavoritePlayerById(player.id) != null) {
            AddisonLib.getFavoriteStorage().removeFavorite(LibHelper.getStorageKey(player.id, FavoriteItem.TYPE_PLAYER));
        } else {
            player.teamId = String.valueOf(teamId);
            player.leagueId = String.valueOf(leagueId);
            if (team != null) {
                player.teamLogoUrl = team.logoUrl;
            }
            FavoriteItem favoriteItem = new FavoriteItem(FavoriteItem.TYPE_PLAYER);
            favoriteItem.id = Integer.valueOf(player.id);
            favoriteItem.alert = FavAlertStorageModel.from(null, null, FavoriteItem.TYPE_PLAYER);
            AddisonLib.getFavoriteStorage().addFavoritePlayer(favoriteItem, player);
        }
    }
}
