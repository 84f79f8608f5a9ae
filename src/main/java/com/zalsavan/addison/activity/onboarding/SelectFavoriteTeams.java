/*
 * Shows a list of teams or athletes the user can star as favorites, with the source chosen by the
 * fragment's arguments. One of three newInstance factories fills a Bundle. onCreate copies it into
 * fields. onCreateView reads the stored team favorites and alert settings, then calls fetchData,
 * which picks a loader and, on success, builds one header row plus one row per team, marking teams
 * already stored as favorites. The adapter and view holder read the fragment's fields directly.
 * Tapping a row flips its star and calls handleSelection, which writes or removes favorite entries
 * in UserFavoritePref and adjusts favoriteCount.
 */
package com.zalsavan.addison.activity.onboarding;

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
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.activity.settings.favorites.UserFavoriteTabsFragment;
import com.zalsavan.addison.activity.watch.SuggestChannelToUserActivity;
import com.zalsavan.addison.network.ServerSettings;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.data.BaseData;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetLocalTeams;
import com.zalsavan.libaddison.data.GetTeamsData;
import com.zalsavan.libaddison.model.AlertSetting;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueGroup;
import com.zalsavan.libaddison.model.Sport;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Reports the confirmation-page flag through the overridden isFromConfirmationsPage.
 */
public class SelectFavoriteTeams extends BaseSettingsFragment {

    /**
     * Set from arguments and -1 when absent; a leagueGroup above 0 switches both the team query
     * and the suggested favorite to the group.
     */
    private int league;
    private int leagueGroup;
    /**
     * Passed to GetTeamsData as given, never parsed here; empty string when absent.
     */
    private String leagueIds;
    private String leagueGroupIds;
    private String title;
    private boolean loadLocalTeams;
    /**
     * Reset to 0 on each successful load, raised once for each preselected team, then moved up or
     * down by each tap.
     */
    int favoriteCount;
    private RecyclerView recyclerView;
    /**
     * Keyed by Helper.getStorageKey(id, type); null-checked at each use before containsKey.
     */
    private Map<String, FavoriteItem> teamsFavoritesMap;
    /**
     * Source of the alert settings copied into every favorite item created in handleSelection.
     */
    private AlertsSettingsMap alertsMap;
    private boolean isFromConformationPage;
    private boolean has_missing_teams;
    private int tab_type = UserFavoriteTabsFragment.TAB_NBC;

    /**
     * Arguments for a single league or league group list; loadLocalTeams stays false.
     */
    public static SelectFavoriteTeams newInstance(int league, int leagueGroup, boolean isFromConformationPage, int tab_type) {
        SelectFavoriteTeams spt = new SelectFavoriteTeams();

        Bundle args = new Bundle();
        args.putInt("league", league);
        args.putInt("leagueGroup", leagueGroup);
        args.putBoolean("isFromConformationPage", isFromConformationPage);
        args.putInt("tab_type", tab_type);

        spt.setArguments(args);
        return spt;
    }

    /**
     * Arguments for the local or featured list; league and leagueGroup are not put, so onCreate
     * reads them as -1.
     */
    public static SelectFavoriteTeams newInstance(boolean isFromConformationPage, int tab_type) {
        SelectFavoriteTeams spt = new SelectFavoriteTeams();

        Bundle args = new Bundle();
        args.putBoolean("isFromConformationPage", isFromConformationPage);
        args.putBoolean("loadLocalTeams", true);
        args.putInt("tab_type", tab_type);

        spt.setArguments(args);
        return spt;
    }

    /**
     * Arguments for lists given as id strings; title becomes the header text and has_missing_teams
     * shows the note under the header.
     */
    public static SelectFavoriteTeams newInstance(String league_ids, String league_group_ids, boolean isFromConformationPage,
                                                  int tab_type, String title, boolean has_missing_teams) {
        SelectFavoriteTeams spt = new SelectFavoriteTeams();

        Bundle args = new Bundle();

        args.putString("leagueIds", league_ids);
        args.putString("title", title);
        args.putString("leagueGroupIds", league_group_ids);
        args.putBoolean("isFromConformationPage", isFromConformationPage);
        args.putBoolean("has_missing_teams", has_missing_teams);
        args.putInt("tab_type", tab_type);

        spt.setArguments(args);
        return spt;
    }

    @Override
    public boolean isFromConfirmationsPage() {
        return isFromConformationPage;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing keys fall back to -1 ints, false flags and empty strings, so later code tests
        // strings with Helper.isEmpty. With no arguments at all, loadLocalTeams becomes true while
        // tab_type stays TAB_NBC, so the local teams load by provider zip.
        if(getArguments() != null) {
            league = getArguments().getInt("league", -1);
            leagueGroup = getArguments().getInt("leagueGroup", -1);
            isFromConformationPage = getArguments().getBoolean("isFromConformationPage", false);
            loadLocalTeams = getArguments().getBoolean("loadLocalTeams", false);
            has_missing_teams = getArguments().getBoolean("has_missing_teams", false);
            tab_type = getArguments().getInt("tab_type", UserFavoriteTabsFragment.TAB_NBC);
            leagueIds = getArguments().getString("leagueIds", "");
            leagueGroupIds = getArguments().getString("leagueGroupIds", "");
            title = getArguments().getString("title", "");
        } else {
            loadLocalTeams = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        updateCancelTitle("");
        View view = inflater.inflate(R.layout.fragment_onboarding_favorite_teams, container, false);

        recyclerView = view.findViewById(R.id.rv_favorite_teams);
        // Must be read before fetchData, because mergeData and handleSelection use both maps once
        // the callback runs.
        teamsFavoritesMap = UserFavoritePref.getInstance().getTeamFavorites();
        alertsMap = UserFavoritePref.getInstance().getAlertSetting();
        fetchData();

        return view;
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    private void fetchData() {
        // Progress stays visible until onSuccess or either onError stops it; on error no adapter
        // is set.
        startShowingProgress();

        GetDataResponse<List<Team>> callback = new GetDataResponse<List<Team>>() {
            @Override
            public void onSuccess(List<Team> response) {
                String league_name = null;
                List<FavoriteTeam> teams = new ArrayList<>();
                // The header row has a null team and carries only leagueName, which
                // onBindViewHolder shows.
                FavoriteTeam head = new FavoriteTeam(null);
                head.type = FavoriteTeam.TYPE_HEADER;

                // Local NBC lists are labelled Local Teams and other local lists Featured
                // Athletes, and each stores the response on App. Otherwise the title wins, then
                // the league group name, then the league name, leaving null if no lookup succeeds.
                if(loadLocalTeams && tab_type == UserFavoriteTabsFragment.TAB_NBC) {
                    head.leagueName = "Local Teams";
                    App.getApp().setLocalTeamsList(response);
                } else if(loadLocalTeams) {
                    head.leagueName = "Featured Athletes";
                    App.getApp().setFeaturedTeamsList(response);
                } else {
                    if(!Helper.isEmpty(title)) {
                        league_name = title;
                    } else {
                        LeagueGroup lg = App.getApp().getLeagueGroupById(leagueGroup);
                        if(lg != null) {
                            league_name = lg.name;
                        } else {
                            League l = App.getApp().getLeagueById(league);
                            if(l != null) {
                                league_name = l.name;
                            }
                        }
                    }
                    head.leagueName = league_name;
                }
                teams.add(head);

                // Reset so a second load does not add to the count from the first.
                favoriteCount = 0;

                if(!Helper.isEmpty(response)) {
                    // Only Olympic hockey or curling lists get the compareUSTeamForSort order;
                    // Collections.sort reorders the response list in place.
                    if(tab_type == UserFavoriteTabsFragment.TAB_OLYMPIC
                            && title != null
                            && (title.toLowerCase().contains("hockey") || title.toLowerCase().contains("curling"))) {
                        Collections.sort(response, new Comparator<Team>() {
                            @Override
                            public int compare(Team o1, Team o2) {
                                return Helper.compareUSTeamForSort(o1, o2);
                            }
                        });
                    }

                    // Rows follow the response order; mergeData must run before isSelected is read
                    // for the count.
                    for(Team team : response) {
                        FavoriteTeam fav = new FavoriteTeam(team);
                        mergeData(fav);
                        teams.add(fav);
                        if(fav.isSelected) {
                            updateFavoriteCount(true);
                        }
                    }
                }

                updateBackText();
                // A new adapter replaces any earlier one on each load.
                recyclerView.setAdapter(new SelectFavoriteTeamsAdapter(teams));

                stopShowingProgress();
            }

            @Override
            public void onError(VolleyError error) {
                stopShowingProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                stopShowingProgress();
            }
        };
        BaseData dataLoader = null;
        // Local NBC teams load by provider zip. Any other local request uses GetTeamsData(true,
        // ...) and ignores the filters computed below.
        if(loadLocalTeams && tab_type == UserFavoriteTabsFragment.TAB_NBC) {
            dataLoader = new GetLocalTeams(UserSettingsPref.getInstance().getProviderZip(), callback);
        } else {
            String lidsToLoad = null;
            String lgidsToLoad = null;

            // A league group id above 0 is sent as the group filter. Otherwise the league id is
            // sent, which may be "-1" when none was given. Non-empty leagueGroupIds are sent as the
            // group filter in place of either. A non-empty leagueIds replaces only the
            // league filter, so a group id can travel with it.
            if(leagueGroup > 0) {
                lgidsToLoad = String.valueOf(leagueGroup);
            } else {
                lidsToLoad = String.valueOf(league);
            }
            // Example: the third factory leaves leagueGroup at -1, so lidsToLoad starts as "-1". A
            // non-empty leagueGroupIds then clears it, and a non-empty leagueIds sets it again.
            if(!Helper.isEmpty(leagueGroupIds)) {
                lgidsToLoad = leagueGroupIds;
                lidsToLoad = null;
            }
            if(!Helper.isEmpty(leagueIds)) {
                lidsToLoad = leagueIds;
            }

            if(loadLocalTeams) {
                dataLoader = new GetTeamsData(true, callback);
            } else {
                dataLoader = new GetTeamsData(lidsToLoad, lgidsToLoad, callback);
            }
        }
        // Both branches above assign dataLoader before this call.
        dataLoader.getData();
    }

    private void updateFavoriteCount(boolean isAdd) {
        if(isAdd) {
            favoriteCount++;
        } else {
            favoriteCount--;
        }
    }

    /**
     * Type 0 in the storage key means a team. Only team rows reach this method, since the header's
     * team is null.
     */
    private void mergeData(FavoriteTeam fav) {
        fav.isSelected = teamsFavoritesMap != null && teamsFavoritesMap.containsKey(Helper.getStorageKey(fav.team.teamId, 0));
    }

    private void updateBackText() {
    }

    /**
     * Lets a view holder fetch its row's model by position without holding the list.
     */
    interface FavGetter {
        public FavoriteTeam getTeam(final int position);
    }

    /**
     * Position 0 is the header row and the rest are teams, in the order fetchData built them.
     */
    class SelectFavoriteTeamsAdapter extends RecyclerView.Adapter<FavoriteTeamVH> implements FavGetter {

        private List<FavoriteTeam> favoriteTeams;

        public SelectFavoriteTeamsAdapter(List<FavoriteTeam> favoriteTeams) {
            this.favoriteTeams = favoriteTeams;
        }

        @Override
        public FavoriteTeamVH onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_onboarding_select_favorite_team, parent, false);
            // viewType is passed so the holder picks its header or team views once, when it is
            // created.
            return new FavoriteTeamVH(view, this, viewType);
        }

        @Override
        public void onBindViewHolder(final FavoriteTeamVH holder, final int position) {
            final FavoriteTeam fav = favoriteTeams.get(position);
            // For headers, teamName points at the sub_title view, so this shows the league name
            // under the header title.
            if(fav.type == FavoriteTeam.TYPE_HEADER) {
                holder.teamName.setText(fav.leagueName);
                return;
            }
            holder.teamName.setText(fav.team.teamName);
            String logo = App.getApp().getLogoUrl(fav.team.logoUrl);
            String absUrl = ServerSettings.getAbsoluteUrl(logo);
            holder.updateSelectedUI(fav);
            // The URL is tagged under a layout id used as the key. Both callbacks compare the tag
            // with requestUrl so that a recycled holder drops the image for an earlier row.
            holder.teamLogo.setTag(R.layout.fragment_sports_talk_post_item, absUrl);
            // An empty URL hides the logo view instead of starting a fetch.
            if(Helper.isEmpty(absUrl)) {
                holder.teamLogo.setVisibility(View.GONE);
            } else {
                holder.teamLogo.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance().fetchImageAsync(absUrl, new NetworkImageManager.ImageLoaderListener(absUrl) {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        String tagUrl = (String)holder.teamLogo.getTag(R.layout.fragment_sports_talk_post_item);
                        if (tagUrl.equals(requestUrl)) {
                            holder.teamLogo.setImageBitmap(response.getBitmap());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String tagUrl = (String)holder.teamLogo.getTag(R.layout.fragment_sports_talk_post_item);
                        if (tagUrl.equals(requestUrl)) {
                            setDefaultImage();
                        }
                    }
                }, position);
            }
            // Olympic rows show a subtitle; loadLocalTeams is passed as getFavoriteSubTitle's
            // flag.
            if (tab_type == UserFavoriteTabsFragment.TAB_OLYMPIC) {
                holder.league_name.setVisibility(View.VISIBLE);
                holder.league_name.setText(fav.getFavoriteSubTitle(loadLocalTeams));
            } else {
                holder.league_name.setVisibility(View.GONE);
            }
        }

        private void setDefaultImage() {
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the row's TYPE_HEADER or TYPE_ITEM value, which reaches onCreateViewHolder
            // as viewType.
            return favoriteTeams == null ? -1 : favoriteTeams.get(position).type;
        }

        @Override
        public int getItemCount() {
            return favoriteTeams == null ? 0 : favoriteTeams.size();
        }

        @Override
        public FavoriteTeam getTeam(final int position) {
            return favoriteTeams.get(position);
        }
    }

    /**
     * Which fields are set depends on type: header holders bind only teamName, so starImage,
     * teamLogo and league_name stay null for them.
     */
    class FavoriteTeamVH extends RecyclerView.ViewHolder {

        TextView teamName;
        TextView league_name;
        ImageView starImage;
        ImageView teamLogo;

        public FavoriteTeamVH(View itemView, final FavGetter getter, int type) {
            super(itemView);

            // Header title choice: a local non-NBC list says athletes. Any other non-NBC list says
            // athletes / teams unless its title names hockey or curling. Everything else says
            // teams. Example: Olympic tab, not local, title "Ice Hockey" gives "Pick your favorite
            // teams".
            if(type == FavoriteTeam.TYPE_HEADER) {
                itemView.findViewById(R.id.teams_layout).setVisibility(View.GONE);
                itemView.findViewById(R.id.list_header_view).setVisibility(View.VISIBLE);
                ((TextView) itemView.findViewById(R.id.title)).setText(loadLocalTeams && tab_type != UserFavoriteTabsFragment.TAB_NBC ? (isFromConformationPage ? "Pick more athletes" : "Pick your favorite athletes")
                        : (tab_type != UserFavoriteTabsFragment.TAB_NBC
                            && (title == null || !title.toLowerCase().contains("hockey") && !title.toLowerCase().contains("curling"))) ? (isFromConformationPage ? "Pick more athletes / teams" : "Pick your favorite athletes / teams")
                        : (isFromConformationPage ? "Pick more teams" : "Pick your favorite teams"));
                teamName = itemView.findViewById(R.id.sub_title);
                if(has_missing_teams) {
                    TextView note = itemView.findViewById(R.id.note_under_title);
                    note.setVisibility(View.VISIBLE);
                    note.setText("Note: Athletes & Teams may not be listed below until officially registered for an event.");
                }
            } else {
                itemView.findViewById(R.id.teams_layout).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.list_header_view).setVisibility(View.GONE);
                teamName = itemView.findViewById(R.id.favorite_team_name);
                starImage = itemView.findViewById(R.id.favorite_star_image);
                teamLogo = itemView.findViewById(R.id.favorite_team_logo);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is flipped and the star redrawn before handleSelection, which
                        // reads the new value to decide between adding and removing.
                        FavoriteTeam fav = getter.getTeam(getAdapterPosition());
                        fav.isSelected = !fav.isSelected;
                        updateSelectedUI(fav);
                        handleSelection(fav);
                    }
                });
                league_name = itemView.findViewById(R.id.favorite_team_league);
            }
        }

        /**
         * Selecting stores the team as a type 0 favorite and may also store its league or group.
         * Example: not local, leagueIds empty, leagueGroup 4 gives type 2 and id 4. leagueGroup -1
         * with league 9 gives type 1 and id 9. A non-empty leagueIds keeps type 1 with the team's
         * own leagueId.
         */
        void handleSelection(final FavoriteTeam fav) {
            if(fav.isSelected) {
                // The alert setting is looked up by the team's league and sport, and the same
                // setting feeds both the team item and any suggested item.
                AlertSetting setting = alertsMap.getSetting(fav.team.leagueId, fav.team.sportId);
                // favorite item types: 0 team, 1 league, 2 league group
                FavoriteItem teamFav = new FavoriteItem(0);
                teamFav.type = 0;
                teamFav.id = fav.team.teamId;
                teamFav.alert = FavAlertStorageModel.from(setting, alertsMap, teamFav.type);
                teamFav.isOlympics = tab_type == UserFavoriteTabsFragment.TAB_OLYMPIC;
                UserFavoritePref.getInstance().addFavoriteTeam(teamFav, fav.team);
                int suggestedId = fav.team.leagueId;
                // Local lists check the team's own league and group. Other lists check the
                // fragment's league and leagueGroup, which may be -1.
                int teamLeagueId = loadLocalTeams ? fav.team.leagueId : league;
                int teamLeagueGroupId = loadLocalTeams ? fav.team.leagueGroupId : leagueGroup;
                int type = 1;
                if(!loadLocalTeams && Helper.isEmpty(leagueIds)) {
                    if(leagueGroup > 0) {
                        type = 2;
                    }
                    if(leagueGroup > 0) {
                        suggestedId = leagueGroup;
                    } else {
                        suggestedId = league;
                    }
                }
                // Suggestions are never made on the Olympic tab, and a key already present in the
                // favorites map is not added again.
                if(tab_type != UserFavoriteTabsFragment.TAB_OLYMPIC
                        && Helper.isOkToSuggestFavorite(teamLeagueId, teamLeagueGroupId)) {
                    String storageKey = Helper.getStorageKey(suggestedId, type);
                    if (teamsFavoritesMap == null || !teamsFavoritesMap.containsKey(storageKey)) {
                        FavoriteItem fi = new FavoriteItem(type);
                        fi.id = suggestedId;
                        fi.alert = FavAlertStorageModel.from(setting, alertsMap, fi.type);
                        UserFavoritePref.getInstance().addFavorite(fi, storageKey);
                    }
                }
                // Starts for every newly selected team, whether or not a league or group favorite
                // was added.
                SuggestChannelToUserActivity.startNewActivity(getActivity(), fav.team.teamId);
            } else {
                // Deselecting removes the team both from App and from the pref entry with its type
                // 0 key.
                App.getApp().removeFavoriteTeam(fav.team.teamId);
                UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(fav.team.teamId, 0));
            }
            // Called after the change, so the count follows the new isSelected value.
            updateFavoriteCount(fav.isSelected);
            updateBackText();
        }

        /**
         * Only team holders call this, because onBindViewHolder returns early for headers, whose
         * starImage is null.
         */
        void updateSelectedUI(final FavoriteTeam fav) {
            starImage.setImageResource(fav.isSelected ? R.drawable.star_filled : R.drawable.star_open);
        }
    }

    /**
     * Row model for the list: either a header with leagueName or a team row with a selection flag.
     */
    static class FavoriteTeam {
        static int TYPE_HEADER = 0;
        static int TYPE_ITEM = 1;

        Team team;
        int type = FavoriteTeam.TYPE_ITEM;
        boolean isSelected;

        String leagueName;

        public FavoriteTeam(Team team) {
            this.team = team;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof FavoriteTeam) {
                return team.equals(((FavoriteTeam) obj).team);
            } else {
                return false;
            }
        }

        /**
         * Uses team.subtitle when present. Otherwise, with the flag true, it gives the Olympic
         * sport name. A sport that can collapse its list gives only the league's short name or
         * name. Any other sport gives the league, then the league group, short name first. The
         * result is "" when no lookup succeeds.
         */
        public String getFavoriteSubTitle(boolean isSelectFavoriteDefault) {
            if (!Helper.isEmpty(team.subtitle)) {
                return team.subtitle;
            } else {
                int sportId = team.sportId;
                int leagueId = team.leagueId;
                int leagueGroupId = team.leagueGroupId;

                Sport sport = AddisonLibApp.getApp().getSportById(sportId);
                League league = AddisonLibApp.getApp().getLeagueById(leagueId);
                LeagueGroup leagueGroup = AddisonLibApp.getApp().getLeagueGroupById(leagueGroupId);
                String name = "";
                if(isSelectFavoriteDefault) {
                    if(sport != null) {
                        name = LibHelper.getOlySportName(sport.name);
                    }
                } else if(sport != null && sport.canCollapseList()) {
                    if(league != null) {
                        if (!LibHelper.isEmpty(league.shortName)) {
                            name = league.shortName;
                        } else {
                            name = league.name;
                        }
                    }
                } else {
                    if (league != null) {
                        if (!LibHelper.isEmpty(league.shortName)) {
                            name = league.shortName;
                        } else {
                            name = league.name;
                        }
                    } else if (leagueGroup != null) {
                        if (!LibHelper.isEmpty(leagueGroup.shortName)) {
                            name = leagueGroup.shortName;
                        } else {
                            name = leagueGroup.name;
                        }
                    }
                }
                return name;
            }
        }
    }
}
