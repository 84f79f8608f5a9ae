/*
 * Shows the teams local to the user's provider zip code as a tappable list and keeps the stored
 * favorite teams in step with each tap. onCreateView first reads the default alert settings and
 * the stored team favorites, then starts the local-teams request. On success each team is wrapped
 * in a holder whose flag says whether it is already a favorite, and the list gets an adapter over
 * those holders. Tapping a row flips that flag, redraws the star and adds or removes the team in
 * the favorites preferences. The done button swaps in the multimedia favorites fragment, but only
 * when there are favorites to show.
 */
package com.zalsavan.addison.activity.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.settings.favorites.UserFavoritesActivity;
import com.zalsavan.addison.network.ServerSettings;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetLocalTeams;
import com.zalsavan.libaddison.model.AlertSetting;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueGroup;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.NetworkImageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteLocalTeams extends BaseAddisonFragment implements MainActivity.ITabFragmentSelectionChanged {

    private RecyclerView recyclerView;
    /**
     * Read once in onCreateView and used only to preselect rows; taps write to the preferences,
     * not to this map.
     */
    Map<String, FavoriteItem> teamsFavoritesMap;
    /**
     * Default alert settings, read once in onCreateView, from which the alert model of a newly
     * added favorite is built.
     */
    private AlertsSettingsMap alertsMap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AlertsSettingsMap currentDefaultAlerts = UserFavoritePref.getInstance().getAlertSetting();
        alertsMap = currentDefaultAlerts;
        // Both maps must be loaded before getData below, because its success callback reads the
        // favorites map and the tap handlers read the alerts map.
        teamsFavoritesMap = UserFavoritePref.getInstance().getTeamFavorites();
        View root = inflater.inflate(R.layout.fragment_favorite_local_teams, container, false);

        root.findViewById(R.id.add_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addTeamsIntent = new Intent(getContext(), UserFavoritesActivity.class);
                // Started from the parent fragment, so the result comes back to the parent's
                // onActivityResult with this request code, not to this tab.
                getParentFragment().startActivityForResult(addTeamsIntent, FavoritesContainerFragment.REQUEST_CODE_USER_FAVORITES);
            }
        });

        root.findViewById(R.id.done_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFavoritesIfOk();
            }
        });

        // Must be set before getData, since the success callback sets the adapter on it.
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_favorite_teams);
        getData();
        return root;
    }

    private void loadFavoritesIfOk() {
            // When there is nothing to show, tapping done has no effect and this screen stays.
            if (FavoritesContainerFragment.hasFavoritesToShow()) {
            // Uses the manager that holds this fragment, so the multimedia fragment takes this
            // fragment's place in the fragment_content container.
            getFragmentManager().beginTransaction().replace(R.id.fragment_content, new FavoritesMultimediaFragment2())
                    .commit();
        }
    }

    private void getData() {
        // The request is keyed by the provider zip and only starts with the trailing getData()
        // call.
        new GetLocalTeams(UserSettingsPref.getInstance().getProviderZip(), new GetDataResponse<List<Team>>() {
            @Override
            public void onSuccess(List<Team> teams) {
                List<TeamHolder> holders = new ArrayList<>();
                // A null or empty team list still installs an adapter, just with no rows.
                if (!Helper.isEmpty(teams)) {
                    for (Team team : teams) {
                        TeamHolder teamHolder = new TeamHolder(team);
                        // The key uses type 0, the same type as the FavoriteItem(0) created on
                        // selection and the key removed on deselection; a team with id 42 is
                        // looked up as getStorageKey(42, 0) in both places.
                        boolean isTeamFavFromPref = teamsFavoritesMap != null
                                && teamsFavoritesMap.containsKey(Helper.getStorageKey(team.teamId, 0));
                        teamHolder.isSelected = isTeamFavFromPref;
                        holders.add(teamHolder);
                    }
                }
                recyclerView.setAdapter(new AddTeamsAdapter(holders));
            }

            @Override
            public void onError(int responseCode, String message) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        }).getData();
    }

    @Override
    public void onTabFragmentSelected() {

    }

    @Override
    public void onTabFragmentUnSelected() {

    }

    @Override
    protected void onInternetChanged(boolean connected) {

    }

    @Override
    public void onTabFragmentReSelected() {

    }

    /**
     * Implements FavGetter so each view holder can fetch the holder at its current position
     * without holding the list itself.
     */
    class AddTeamsAdapter extends RecyclerView.Adapter<FavoriteTeamVH> implements FavGetter {

        /**
         * Holders are shared with the click handlers, which change isSelected in place, so a
         * rebound row shows the latest state.
         */
        private List<TeamHolder> favoriteTeams = new ArrayList<>();

        void updateTeams(List<TeamHolder> teams){

        }

        AddTeamsAdapter(List<TeamHolder> holders) {

            favoriteTeams.addAll(holders);

        }

        @Override
        public int getItemViewType(int position) {
            // Only one row type exists; the 0 is passed on to the view holder constructor.
            return 0;
        }

        @Override
        public FavoriteTeamVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FavoriteTeamVH(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_onboarding_select_favorite_team, parent, false), this, viewType);
        }

        @Override
        public void onBindViewHolder(final FavoriteTeamVH viewHolder, int position) {
            final TeamHolder teamHolder = favoriteTeams.get(position);
            viewHolder.teamName.setText(teamHolder.team.teamName);
            final String url = ServerSettings.getAbsoluteUrl(App.getApp().getLogoUrl(teamHolder.team.logoUrl));
            // The star is redrawn on every bind, because recycled rows would otherwise keep the
            // previous team's star.
            viewHolder.updateSelectedUI(teamHolder);

            // The tag lets the async callback detect that the view was rebound to another team
            viewHolder.teamLogo.setTag(R.layout.fragment_sports_talk_post_item, url);

            // Without a URL the logo is hidden but keeps its space, so the rows stay aligned.
            if (Helper.isEmpty(url)) {
                viewHolder.teamLogo.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.teamLogo.setVisibility(View.VISIBLE);

                NetworkImageManager.getInstance().fetchImageAsync(url,
                        new NetworkImageManager.ImageLoaderListener(url) {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                String tempUrl = (String) viewHolder.teamLogo.getTag(R.layout.fragment_sports_talk_post_item);

                                // If the row was bound to team A, then scrolled and rebound to
                                // team B before A's logo arrived, the tag now holds B's URL, so
                                // A's bitmap is dropped.
                                if (tempUrl.equals(requestUrl)) {
                                    viewHolder.teamLogo.setImageBitmap(response.getBitmap());
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                String tempUrl = (String) viewHolder.teamLogo.getTag(R.layout.fragment_sports_talk_post_item);
                                if (tempUrl.equals(requestUrl)) {
                                }
                            }
                        }, position);
            }
        }

        @Override
        public int getItemCount() {
            return favoriteTeams == null ? 0 : favoriteTeams.size();
        }

        @Override
        public TeamHolder getTeam(int position) {
            return favoriteTeams.get(position);
        }
    }

    /**
     * Pairs a team with its selected flag; the flag starts from the stored favorites and is
     * flipped by taps.
     */
    static class TeamHolder{

        public TeamHolder(Team team){
            this.team = team;
        }

        Team team;
        public boolean isSelected;
    }

    /**
     * Lets a view holder look up a row's data by position without a direct reference to the
     * adapter's list.
     */
    private interface FavGetter{
        TeamHolder getTeam(int position);
    }

    class FavoriteTeamVH extends RecyclerView.ViewHolder{

        ImageView teamLogo;
        TextView teamName;
        ImageView starImage;

        public FavoriteTeamVH(View itemView, final FavGetter getter, final int viewType) {
            super(itemView);
            // The row layout is shared with a header variant, so the team section is shown and the
            // header hidden.
            itemView.findViewById(R.id.teams_layout).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.list_header_view).setVisibility(View.GONE);
            teamName = (TextView) itemView.findViewById(R.id.favorite_team_name);
            starImage = (ImageView) itemView.findViewById(R.id.favorite_star_image);
            teamLogo =  (ImageView) itemView.findViewById(R.id.favorite_team_logo);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time, so the holder matches the row's
                    // current position rather than the one it had when the listener was made.
                    TeamHolder teamHolder = getter.getTeam(getAdapterPosition());
                    teamHolder.isSelected = !teamHolder.isSelected;

                    // The flag is flipped first because both the star and the stored favorites
                    // follow its new value.
                    updateSelectedUI(teamHolder);
                    handleSelection(teamHolder);
                }
            });
        }

        void updateSelectedUI(TeamHolder holder){
            starImage.setImageResource(holder.isSelected ? R.drawable.star_filled : R.drawable.star_open);
        }

        /**
         * On select it builds a type-0 favorite whose alert model comes from the league and sport
         * setting in alertsMap, then stores it with the team; on deselect it drops the team from
         * the app-level list and then removes its type-0 key from the preferences.
         */
        void handleSelection(TeamHolder holder){
            if (holder.isSelected){
                AlertSetting setting = alertsMap.getSetting(holder.team.leagueId,holder.team.sportId);
                FavoriteItem item = new FavoriteItem(0);
                item.id = holder.team.teamId;
                item.alert = FavAlertStorageModel.from(setting,alertsMap,item.type);
                UserFavoritePref.getInstance().addFavoriteTeam(item,holder.team);
            }else {
                App.getApp().removeFavoriteTeam(holder.team.teamId);
                UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(holder.team.teamId, 0));
            }
        }
    }

    /**
     * Saves or removes the team the same way as the view holder's handleSelection, but on deselect
     * removes the preference key before the app-level entry.
     */
    void handleSelection(TeamHolder holder){

        int leagueId = holder.team.leagueId;
        int leagueGroupId = holder.team.leagueGroupId;
        String leagueName;
        String leagueGroupName;

        League league = App.getApp().getLeagueById(leagueId);
        boolean mayCollapseLeaguesIfNoLeagueGroup = false;

        if(league != null) {
            leagueName = league.name;
            // The collapse flag is true only when the league exists and its sport allows
            // collapsing, and the group name is taken only when that flag is false.
            if(league.getSport().canCollapseList())
                mayCollapseLeaguesIfNoLeagueGroup = true;
            else
                mayCollapseLeaguesIfNoLeagueGroup = false;
        }

        LeagueGroup leagueGroup = App.getApp().getLeagueGroupById(leagueGroupId);
        if (leagueGroup != null  &&  mayCollapseLeaguesIfNoLeagueGroup == false) {
            leagueGroupName = leagueGroup.name;
        }


        if (holder.isSelected){
            // The alert setting is looked up by the team's league and sport, so favorites from
            // different leagues can start with different alerts.
            AlertSetting setting = alertsMap.getSetting(leagueId,holder.team.sportId);
            FavoriteItem item = new FavoriteItem(0);
            item.id = holder.team.teamId;
            item.alert = FavAlertStorageModel.from(setting,alertsMap,item.type);
            UserFavoritePref.getInstance().addFavoriteTeam(item,holder.team);

        }else {
            UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(holder.team.teamId, 0));
            App.getApp().removeFavoriteTeam(holder.team.teamId);
        }
    }

}
