/*
 * Lists one league as selectable rows: an "All <name>" row built from a copy of the league,
 * followed by its sorted league groups. Each row starts selected when the stored league favorites
 * contain its storage key. Tapping a row toggles it. On selection the "All" row and the group rows
 * are kept mutually exclusive, by clearing the other kind and removing their favorites from
 * UserFavoritePref. The tapped row is then stored with alert settings, or removed, and the
 * preferences are uploaded. onCreateView loads the favorites and alert maps before building rows;
 * mergeData and the click handler both rely on them being set.
 */
package com.zalsavan.addison.activity.settings.favorites.add;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.AlertSetting;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.FavoritesUIDataModel;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueGroup;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Deprecated
public class AddLeagueGroupsFragment extends BaseSettingsFragment {

    /**
     * Read from argument "l", -1 if missing. It names the league, and the "All" row is recognised
     * by its getId() equalling this value.
     */
    private int leagueId;
    private AddLeagueGroupsAdapter adapter;
    /**
     * Keyed by storage key and read once in onCreateView. It only seeds initial selection; clicks
     * update the store, not this map.
     */
    private Map<String, FavoriteItem> leagueFavoritesMap;
    private AlertsSettingsMap alertsMap;

    /**
     * Stores arguments under "l", "ln" and "itemType". Of these, only "l" is read in this class.
     */
    public static AddLeagueGroupsFragment newInstance(String leagueName, int leagueId,int itemType){

        AddLeagueGroupsFragment addLeagueGroupsFragment=new AddLeagueGroupsFragment() ;
        Bundle bundle=new Bundle() ;
        bundle.putInt("l",leagueId) ;
        bundle.putString("ln",leagueName) ;
        bundle.putInt("itemType",itemType) ;
        addLeagueGroupsFragment.setArguments(bundle) ;
        return addLeagueGroupsFragment ;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        leagueId = getArguments().getInt("l",-1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings_favorite_teams, container, false);
        RecyclerView rvFavorites = rootView.findViewById(R.id.rv_favorite_teams);

        // Must run before getData, because mergeData reads leagueFavoritesMap while building rows,
        // and clicks later read alertsMap.
        alertsMap = UserFavoritePref.getInstance().getAlertSetting();
        leagueFavoritesMap = UserFavoritePref.getInstance().getLeaguesFavorites();

        League league = App.getApp().getLeagueById(leagueId);
        if (league != null)
            updateScreenTitle(league.superShortName);

        getData(rvFavorites);

        return rootView;
    }

    /**
     * An unknown league yields no "All" row. A league with no groups yields only the "All" row.
     */
    private List<FavoritesUIDataModel> getLeaguesGrps4League(int leagueId) {

        List<FavoritesUIDataModel> lgs = new ArrayList<>();

        League league = App.getApp().getLeagueById(leagueId);
        if (league != null) {

            // Construct the all leagues group.
            League allLeague = new League(league);
            // Renaming the copy leaves the app's League object untouched, e.g. "Premier" shows as
            // "All Premier".
            allLeague.name = "All " + allLeague.name;

            FavoritesUIDataModel allLeaguesModel = new FavoritesUIDataModel(allLeague);
            mergeData(allLeaguesModel);
            lgs.add(allLeaguesModel);
        }

        List<LeagueGroup> leagueGrps = App.getApp().getSortedLeagueGroups(leagueId);
        if (Helper.isEmpty(leagueGrps))
            return lgs;

        for (LeagueGroup lg: leagueGrps) {

            FavoritesUIDataModel model = new FavoritesUIDataModel(lg);
            mergeData(model);
            lgs.add(model);
        }

        return lgs;
    }

    /**
     * Type 1 is keyed by league id and type 2 by group id. Any other type yields no key and leaves
     * isSelected unchanged. A null or empty favorites map skips the merge entirely.
     */
    private void mergeData(FavoritesUIDataModel model) {

        if (!Helper.isEmpty(leagueFavoritesMap) && null != model) {

            String key = null;

            if (model.type == 1)
                key = Helper.getStorageKey(model.league.id, model.type);
            else if (model.type == 2)
                key = Helper.getStorageKey(model.leagueGroup.id, model.type);

            if (!Helper.isEmpty(key)) {
                model.isSelected = leagueFavoritesMap.containsKey(key);
            }
        }
    }

    void getData(RecyclerView rvFavorites) {

        // The row list is built synchronously between these two progress calls.
        startShowingProgress();

        List<FavoritesUIDataModel> lgs = getLeaguesGrps4League(leagueId);
        adapter = new AddLeagueGroupsAdapter(lgs);
        rvFavorites.setAdapter(adapter);

        stopShowingProgress();
    }

    class AddLeagueGroupsAdapter extends RecyclerView.Adapter<FavoriteTeamVH> {

        private List<FavoritesUIDataModel> favoriteTeams;

        public AddLeagueGroupsAdapter(List<FavoritesUIDataModel> favoriteTeams) {
            this.favoriteTeams = favoriteTeams;
        }

        @Override
        public FavoriteTeamVH onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_team_league, parent, false);
            return new FavoriteTeamVH(view);
        }

        @Override
        public void onBindViewHolder(FavoriteTeamVH holder, int position) {

            FavoritesUIDataModel team = favoriteTeams.get(position);
            holder.teamName.setText(team.getName());
            holder.updateSelectedUI(team);
        }

        @Override
        public int getItemViewType(int position) {
            // Every row shares one view type.
            return -1;
        }

        @Override
        public int getItemCount() {
            return (favoriteTeams == null) ? 0 : favoriteTeams.size();
        }

        public FavoritesUIDataModel getTeam(int position) {
            return favoriteTeams.get(position);
        }

        public List<FavoritesUIDataModel> getTeams() {
            return favoriteTeams;
        }
    }

    class FavoriteTeamVH extends RecyclerView.ViewHolder {

        TextView teamName;
        ImageView selectedImage;

        public FavoriteTeamVH(View itemView) {
            super(itemView);

            teamName = itemView.findViewById(R.id.favorite_team_name);
            selectedImage = itemView.findViewById(R.id.selector_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FavoritesUIDataModel model = adapter.getTeam(getAdapterPosition());
                    // The row is toggled first; clearing other rows happens only when it becomes
                    // selected. A deselect goes straight to handleSelection.
                    model.isSelected = !model.isSelected;

                    if (model.isSelected) {

                        // Tapping "All" clears every group row. For example, with league 5 and
                        // groups 11 and 12, the stored keys for 11 and 12 are removed.
                        if (model.getId() == leagueId) {

                            // Remove all the other group/teams.
                            for (FavoritesUIDataModel m: adapter.getTeams()) {

                                if (m.getId() == leagueId)
                                    continue;

                                m.isSelected = false;

                                if (null != m.leagueGroup)
                                    UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(m.leagueGroup.id, 2));
                                else
                                    UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(m.league.id, 1));
                            }
                        } else {

                            // Remove the 'All' option.
                            for (FavoritesUIDataModel m: adapter.getTeams()) {

                                // Tapping a group clears only the "All" row and its stored league
                                // key.
                                if (m.getId() != leagueId)
                                    continue;

                                m.isSelected = false;

                                if (null != m.leagueGroup)
                                    UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(m.leagueGroup.id, 2));
                                else
                                    UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(m.league.id, 1));
                            }
                        }
                    }

                    // Refreshes every row, since rows other than the tapped one may have changed.
                    adapter.notifyDataSetChanged();

                    handleSelection(model);
                }
            });
        }

        void updateSelectedUI(FavoritesUIDataModel fav) {

            if (fav.isSelected) {
                teamName.setTextColor(teamName.getResources().getColor(R.color.settings_primary_color));
                selectedImage.setVisibility(View.VISIBLE);
            } else {
                teamName.setTextColor(teamName.getResources().getColor(R.color.settings_tertiary_color));
                selectedImage.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Persists the tapped row's new state, then uploads preferences after every tap, whether
         * it added or removed.
         */
        void handleSelection(FavoritesUIDataModel model) {

            if (model.isSelected) {

                // Takes the sport from the group or the league. The alert setting is looked up
                // with the fragment's leagueId and that sport.
                int sportId = (null != model.leagueGroup) ? model.leagueGroup.sportId : model.league.sportId;
                AlertSetting settings = alertsMap.getSetting(leagueId, sportId);
                // Type 2 with the group id, or type 1 with leagueId. These match the keys that
                // mergeData and the removals build.
                FavoriteItem item = new FavoriteItem((null != model.leagueGroup) ? 2 : 1);
                item.id = (null != model.leagueGroup) ? model.leagueGroup.id : leagueId;
                item.alert = FavAlertStorageModel.from(settings, alertsMap, item.type);

                UserFavoritePref.getInstance().addFavorite(item);
            } else {

                if (null != model.leagueGroup)
                    UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(model.leagueGroup.id, 2));
                else
                    UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(model.league.id, 1));
            }

            Helper.uploadPreferenceData();
        }
    }
}
