/*
 * A screen for starring a game and, when the game is head-to-head, each of its teams, plus a
 * switch that shows or hides the game's scores. The game model arrives as Gson JSON in the
 * arguments. generateData reads the stored favorites to build one Row per item, and sets
 * isAlertsEnabled as it goes. Tapping a row runs toggleFavorite, which changes the stored
 * favorites and uploads them; FavoriteChangedObserver then rebuilds the rows through
 * adapter.updateData. The observer is registered in onCreateView and removed in onDestroyView,
 * where the popup handler is also destroyed.
 */
package com.zalsavan.addison.activity.guide.details;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.listener.OnFavoriteChangedObserverContainer;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.view.CustomPopupHandler;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Opened from the star of game details: favorite the game or its teams, and show or hide the
 * game's scores.
 */
public class FavoriteGameFragment extends BaseAddisonFragment {

    /**
     * Decoded once in onCreate from the arguments. The title, the rows and the favorite records
     * all come from it.
     */
    GameDataModel gameDataModel;
    /**
     * True while the game is a favorite with score alerts on.
     */
    boolean isAlertsEnabled;
    /**
     * Wraps the spoilers warning view; onDestroyView destroys it with the view.
     */
    CustomPopupHandler customPopupHandler;
    /**
     * Package-private because FavoriteChangedObserver swaps its rows.
     */
    FavoritesAdapter adapter;
    /**
     * One instance held for the fragment's life, so the same observer that is registered is the
     * one unregistered.
     */
    private final OnFavoriteChangedObserverContainer.OnFavoriteChangedObserver favoriteObserver = new FavoriteChangedObserver(this);

    /**
     * A Bundle cannot hold the model directly, so it travels as Gson JSON. Only the fields Gson
     * serializes survive the round trip back in onCreate.
     */
    public static FavoriteGameFragment newInstance(GameDataModel gameDataModel) {
        Bundle args = new Bundle();
        args.putString("gameDataModel", new Gson().toJson(gameDataModel));
        FavoriteGameFragment fragment = new FavoriteGameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameDataModel = new Gson().fromJson(getArguments().getString("gameDataModel"), GameDataModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_game, container, false);
        // The back arrow is wired to a system back press.
        view.findViewById(R.id.btn_back).setOnClickListener(new BackButtonListener(this));
        ((TextView) view.findViewById(R.id.tv_title)).setText(Html.fromHtml(gameDataModel.getGameName(
                getString(R.string.settings_tertiary_color), getString(R.string.settings_secondary_color), true)));
        customPopupHandler = new CustomPopupHandler(view.findViewById(R.id.global_spoilers_warning));

        RecyclerView list = view.findViewById(R.id.rv_favorite_game);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // generateData runs here before any view is shown, so isAlertsEnabled is set as soon as
        // the list exists.
        list.setAdapter(adapter = new FavoritesAdapter(generateData()));

        // Checked shows the game's scores; the game is then not in the stored spoiler list.
        Switch spoilers = view.findViewById(R.id.spoiler_switch);
        // Keys are the game id as a decimal string, e.g. id 42 is looked up as "42". A null map
        // means no game is hidden, so the switch starts checked.
        Map<String, String> hiddenGames = App.getApp().getGameSpoilers();
        spoilers.setChecked(hiddenGames == null || !hiddenGames.containsKey(String.valueOf(gameDataModel.id)));
        // The listener is attached only after setChecked, so setting the starting state does not
        // fire a change.
        spoilers.setOnCheckedChangeListener(new SpoilersSwitchListener(this));

        // Registered after the adapter exists, because the observer calls adapter.updateData.
        OnFavoriteChangedObserverContainer.getInstance().registerObserver(favoriteObserver);
        return view;
    }

    @Override
    public void onDestroyView() {
        OnFavoriteChangedObserverContainer.getInstance().unregisterObserver(favoriteObserver);
        customPopupHandler.destroy();
        super.onDestroyView();
    }

    @Override
    protected void onInternetChanged(boolean hasInternet) {
        // Favorites are stored on the device and uploaded with the next upload.
    }

    /**
     * Reads the global setting on every call rather than caching it.
     */
    boolean isSpoilersEnabled() {
        return UserSettingsPref.getInstance().isSpoilersEnabled();
    }

    /**
     * The game, then each team of a head-to-head game, with whether it is a favorite now.
     */
    List<Row> generateData() {
        // A null map leaves every row unstarred and turns alerts off.
        Map<String, FavoriteItem> favorites = UserFavoritePref.getInstance().getAllFavorites();
        List<Row> rows = new ArrayList<>();
        // The game's record is found by its id and TYPE_GAME; team rows use the same key helper
        // with TYPE_TEAM.
        FavoriteItem game = favorites == null ? null : favorites.get(Helper.getStorageKey(gameDataModel.id, FavoriteItem.TYPE_GAME));
        // All four conditions must hold: the game is a favorite, it has an alert record, alerts
        // are on globally, and at least one of game_updates or scoring_plays is set. Example: a
        // favorite with scoring_plays on but global alerts off gives false.
        isAlertsEnabled = game != null && game.alert != null && UserSettingsPref.getInstance().isAlertsEnabled()
                && (game.alert.game_updates || game.alert.scoring_plays);
        rows.add(new Row(Html.fromHtml(gameDataModel.getGameName(getString(R.string.settings_tertiary_color),
                getString(R.string.settings_secondary_color), true)), FavoriteItem.TYPE_GAME, gameDataModel.id, game != null));
        // A game that is not head-to-head gets only its own row.
        if (gameDataModel.isH2HGame()) {
            // One team row per entry in teams.ids, in that order. getId and getTeamName are read
            // at the same index i.
            for (int i = 0; i < gameDataModel.teams.ids.size(); i++) {
                int teamId = gameDataModel.getId(i);
                rows.add(new Row(gameDataModel.getTeamName(i), FavoriteItem.TYPE_TEAM, teamId,
                        favorites != null && favorites.containsKey(Helper.getStorageKey(teamId, FavoriteItem.TYPE_TEAM))));
            }
        }
        return rows;
    }

    /**
     * Adds or removes the row's favorite with the default alerts of its league; the stored change
     * makes the favorite observers rebuild the list.
     */
    private void toggleFavorite(Row row) {
        // A fresh item carrying only the row's type and id; the add branch fills in its alert
        // settings.
        FavoriteItem item = new FavoriteItem(row.type);
        item.id = row.id;
        // row.isFavorite is the state captured by the last generateData, and the tap flips that
        // state.
        if (row.isFavorite) {
            UserFavoritePref.getInstance().removeFavorite(item);
            if (row.type == FavoriteItem.TYPE_GAME) {
                // Removing the game's favorite also removes the game from the app's game set,
                // mirroring addGame in the add branch.
                App.getApp().removeGame(gameDataModel);
            }
        } else {
            AlertsSettingsMap alertsMap = UserFavoritePref.getInstance().getAlertSetting();
            // New favorites, game or team, get the default alerts stored for this game's league
            // and sport.
            item.alert = FavAlertStorageModel.from(alertsMap.getSetting(gameDataModel.league_id, gameDataModel.sport_id), alertsMap, row.type);
            if (row.type == FavoriteItem.TYPE_GAME) {
                App.getApp().addGame(gameDataModel);
                UserFavoritePref.getInstance().addFavorite(item);
            } else {
                Team team = new Team();
                team.teamId = row.id;
                // The title is a CharSequence; toString keeps only the text of the team name.
                team.teamName = row.title.toString();
                team.leagueId = gameDataModel.league_id;
                team.sportId = gameDataModel.sport_id;
                // The logo is looked up by the team's position in teams.ids, found from the row's
                // id.
                team.logoUrl = gameDataModel.getLogoUrl(gameDataModel.teams.ids.indexOf(row.id));
                UserFavoritePref.getInstance().addFavoriteTeam(item, team);
            }
        }
        // Runs after every add and every remove.
        Helper.uploadPreferenceData();
    }

    /**
     * A snapshot of one item at build time; taps read isFavorite from it, not from storage.
     */
    static class Row {
        CharSequence title;
        int type;
        int id;
        boolean isFavorite;

        Row(CharSequence title, int type, int id, boolean isFavorite) {
            this.title = title;
            this.type = type;
            this.id = id;
            this.isFavorite = isFavorite;
        }
    }

    static class RowVH extends RecyclerView.ViewHolder {
        TextView name;
        ImageView star;

        RowVH(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.favorite_name);
            star = itemView.findViewById(R.id.favorite_star);
        }
    }

    /**
     * An inner class, so that a row tap can call the fragment's toggleFavorite.
     */
    class FavoritesAdapter extends RecyclerView.Adapter<RowVH> {
        private List<Row> rows;

        FavoritesAdapter(List<Row> rows) {
            this.rows = rows;
        }

        /**
         * Replaces the whole list and rebinds every row; no per-row change is computed.
         */
        void updateData(List<Row> rows) {
            this.rows = rows;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RowVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RowVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_favorite_game, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RowVH holder, int position) {
            final Row row = rows.get(position);
            holder.name.setText(row.title);
            holder.star.setImageResource(row.isFavorite ? R.drawable.star_filled : R.drawable.star_open);
            // A new listener is set on every bind and captures that position's Row, so a recycled
            // holder always acts for the row it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFavorite(row);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
