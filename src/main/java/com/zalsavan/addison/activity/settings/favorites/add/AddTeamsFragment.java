/*
 * Shows the teams of one league or league group in a RecyclerView and lets the user mark or unmark
 * each as a favorite. The newInstance overloads pack ids and names into arguments, and onCreate
 * unpacks them into fields. onCreateView sets the title, loads the saved alert and team-favorite
 * maps, then calls getData. getData fetches teams through GetTeamsData, wraps each Team in a
 * FavoriteTeam whose selection comes from the saved map, and installs an AddTeamsAdapter. Each
 * view holder's click handlers flip the selection, redraw the star and save or remove the favorite
 * through UserFavoritePref. When option is 4, a row tap instead asks AddFavoriteActivity to load
 * the team's players, and the star frame does the toggling.
 */
package com.zalsavan.addison.activity.settings.favorites.add;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.activity.settings.favorites.UserFavoriteTabsFragment;
import com.zalsavan.addison.activity.watch.SuggestChannelToUserActivity;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.data.GetDataResponse;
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

public class AddTeamsFragment extends BaseSettingsFragment {

    private static final String LOG_TAG = AddTeamsFragment.class.getSimpleName();
    /**
     * Set to true each time a team becomes selected, right after its league is passed to
     * SuggestLeagueFragment.addLeague.
     */
    boolean calledToFavLeague;
    /**
     * Id string from the "leagueID" argument, empty by default; when not empty, getData sends it
     * in place of the single leagueId.
     */
    String leagueIDs;
    boolean isThisLeagueAFav;
    /**
     * Stays TAB_NBC unless the arguments carry a "tab_type". TAB_OLYMPIC turns on the US-first
     * sort, the note row, the subtitle line and the isOlympics flag on saved favorites.
     */
    int tab_type = UserFavoriteTabsFragment.TAB_NBC;
    /**
     * On the Olympic tab, true puts a placeholder row with a null team at the top of the list.
     */
    boolean has_missing_teams;
    /**
     * -1 when the arguments carry no "option"; the value 4 changes what row and star taps do.
     */
    private int option;

    /**
     * Pairs a Team with the row's selection state and the fragment's league name. A null team
     * marks the note row.
     */
    public static class FavoriteTeam {

        Team team;
        boolean isSelected;
        String leagueName;

        public FavoriteTeam(Team team) {
            this.team = team;
        }

        /**
         * Equality rests on the wrapped teams alone; isSelected and leagueName are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof FavoriteTeam)
                return team.equals(((FavoriteTeam) o).team);
            else
                return false;
        }

        /**
         * A non-empty team subtitle always wins. Otherwise the label comes from the app's sport,
         * league and league-group lookups, and falls back to an empty string when none of them
         * match. With isOlympic true, only the sport matters: its Olympic name, or "" when the
         * sport is unknown.
         */
        public String getFavoriteSubTitle(boolean isOlympic) {

            if (!Helper.isEmpty(team.subtitle)) {
                return team.subtitle;
            }

            int sportId = team.sportId;
            int leagueId = team.leagueId;
            int leagueGrpId = team.leagueGroupId;
            Sport sport = AddisonLibApp.getApp().getSportById(sportId);
            League league = AddisonLibApp.getApp().getLeagueById(leagueId);
            LeagueGroup leagueGroup = AddisonLibApp.getApp().getLeagueGroupById(leagueGrpId);

            String subtitle = "";

            if (isOlympic)
                return sport != null ? LibHelper.getOlySportName(sport.name) : subtitle;

            // Both branches label a known league with its short name, falling back to its full
            // name. The league-group fallback is only reached when the sport is unknown or cannot
            // collapse its list.
            if (sport != null && sport.canCollapseList()) {
                if (league != null)
                    subtitle = (!LibHelper.isEmpty(league.shortName) ? league.shortName : league.name);
            } else {
                if (league != null)
                    subtitle = !LibHelper.isEmpty(league.shortName) ? league.shortName : league.name;
                else if (leagueGroup != null) {
                    subtitle = !LibHelper.isEmpty(leagueGroup.shortName) ? leagueGroup.shortName : leagueGroup.name;
                }
            }

            return subtitle;
        }
    }

    /**
     * Assigned in onAttach by casting the host context. A host that does not implement this
     * interface makes that cast throw.
     */
    private SportsAndLeaguesFragment.ITeamsAndLeaguesFragmentsLoader fragmentsLoader;
    private int leagueId;
    private String leagueName;
    private int leagueGrpId;
    private String leagueGpName;

    /**
     * Keyed by Helper.getStorageKey(teamId, 0). It is filled in onCreateView and read by mergeData
     * to preselect rows.
     */
    protected Map<String, FavoriteItem> teamsFavoritesMap;
    /**
     * Supplies the per-league and per-sport alert setting that handleSelection copies into each
     * new favorite.
     */
    private AlertsSettingsMap alertsMap;

    /**
     * Sets no "tab_type" or "option", so onCreate falls back to TAB_NBC and -1.
     */
    public static AddTeamsFragment newInstance(String leagueName, int leagueId, String leagueGroupName, int leagueGroupId, int itemType) {
        AddTeamsFragment f = new AddTeamsFragment();

        Bundle b = new Bundle();
        b.putInt("l", leagueId);
        b.putInt("lg", leagueGroupId);
        b.putString("ln", leagueName);
        b.putString("lgn", leagueGroupName);
        b.putInt("itemType", itemType);
        f.setArguments(b);

        return f;
    }
    /**
     * Same as the shorter overload, but it also stores the tab type and the option value that
     * decides row tap behaviour.
     */
    public static AddTeamsFragment newInstance(String leagueName, int leagueId, String leagueGroupName, int leagueGroupId, int itemType,int tabType,int option) {
        AddTeamsFragment f = new AddTeamsFragment();

        Bundle b = new Bundle();
        b.putInt("l", leagueId);
        b.putInt("lg", leagueGroupId);
        b.putString("ln", leagueName);
        b.putString("lgn", leagueGroupName);
        b.putInt("itemType", itemType);
        b.putInt("tab_type", tabType);
        b.putInt("option", option);
        f.setArguments(b);
        return f;
    }
    /**
     * Passes ids as strings and sets neither "l" nor "lg", so onCreate reads -1 for both. getData
     * then takes its team ids from leagueID.
     */
    public static AddTeamsFragment newInstance(String leagueName, String leagueID, String leagueGroupName, String leagueGrpIDs, int itemType, int tabType,boolean has_missing_teams) {
        AddTeamsFragment f = new AddTeamsFragment();

        Bundle b = new Bundle();
        b.putString("leagueID", leagueID);
        b.putString("leagueGrpIDs", leagueGrpIDs);
        b.putString("ln", leagueName);
        b.putString("lgn", leagueGroupName);
        b.putInt("itemType", itemType);
        b.putInt("tab_type", tabType); // to check if this is for add olympic team or team
        b.putBoolean("has_missing_teams", has_missing_teams);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ITeamsAndLeaguesFragmentsLoader, or this cast throws
        // ClassCastException.
        this.fragmentsLoader = (SportsAndLeaguesFragment.ITeamsAndLeaguesFragmentsLoader) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing int arguments default to -1. The rest of the fragment treats any id of 0 or
        // below as absent.
        leagueName = getArguments().getString("ln");
        leagueId = getArguments().getInt("l", -1);
        leagueGrpId = getArguments().getInt("lg", -1);
        leagueGpName = getArguments().getString("lgn");
        getArguments().getInt("itemType", -1);
        Helper.isEmpty(UserFavoritePref.getInstance().getAllFavorites());
        tab_type = getArguments().getInt("tab_type", UserFavoriteTabsFragment.TAB_NBC); // to check if this is for add olympic team or team
        leagueIDs = getArguments().getString("leagueID", "");
        has_missing_teams = getArguments().getBoolean("has_missing_teams", false);
        option = getArguments().getInt("option", -1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_settings_favorite_teams, container, false);
        RecyclerView rv = v.findViewById(R.id.rv_favorite_teams);

        // A positive group id titles the screen with the group's short name. Otherwise the
        // league's superShortName is used. Either way, the name passed in is used when the app has
        // no matching object.
        if (leagueGrpId > 0) {
            final LeagueGroup leagueGrp = App.getApp().getLeagueGroupById(leagueGrpId);
            if (leagueGrp == null) {
                updateScreenTitle(leagueGpName);
            } else {
                updateScreenTitle(leagueGrp.shortName);
            }
        } else {
            final League league = App.getApp().getLeagueById(leagueId);
            if (league == null) {
                updateScreenTitle(leagueName);
            } else {
                updateScreenTitle(league.superShortName);
            }
        }

        // Both maps must be loaded before getData, because mergeData and handleSelection read
        // them.
        alertsMap = UserFavoritePref.getInstance().getAlertSetting();
        teamsFavoritesMap = UserFavoritePref.getInstance().getTeamFavorites();

        getData(rv);

        return v;
    }

    /**
     * Copies the fragment's league name onto the row and preselects it when the team's storage key
     * is already saved. A null map leaves every row unselected.
     */
    private void mergeData(FavoriteTeam favoriteTeam) {

        favoriteTeam.leagueName = leagueName;
        if (teamsFavoritesMap == null)
            favoriteTeam.isSelected = false;
        else
            favoriteTeam.isSelected = teamsFavoritesMap.containsKey(Helper.getStorageKey(favoriteTeam.team.teamId, 0));
    }

    /**
     * Starts the progress indicator and picks the request ids. Example: leagueGrpId 12 sends group
     * ids "12" and null team ids; leagueGrpId -1 with leagueId 5 sends team ids "5" and null group
     * ids. A non-empty leagueIDs then replaces the team ids.
     */
    void getData(final RecyclerView rv) {
        startShowingProgress();
        String teamsIds = null;
        String leagueGrpIDs = null;
        if (leagueGrpId > 0)
            leagueGrpIDs = String.valueOf(leagueGrpId);
        else
            teamsIds = String.valueOf(leagueId);
        if (!Helper.isEmpty(leagueIDs)){
            teamsIds = leagueIDs;
        }
        GetDataResponse<List<Team>> onResponse = new GetDataResponse<List<Team>>() {

            @Override
            public void onSuccess(List<Team> data) {
                // For leagueId -10 the raw list is also stored on the App before any wrapping.
                if (leagueId == -10) App.getApp().setFeaturedTeamsList(data);
                List<FavoriteTeam> finalList = null;
                // Null or empty data leaves finalList null, and the adapter then reports zero
                // items.
                if (!Helper.isEmpty(data)) {
                    finalList = new ArrayList<>(data.size());
                    if(tab_type == UserFavoriteTabsFragment.TAB_OLYMPIC){
                        // hockey and curling lists are sorted with US teams first
                        if (leagueName != null &&(leagueName.toLowerCase().contains("hockey") || leagueName.toLowerCase().contains("curling"))){
                            // Sorts the fetched list in place before wrapping, so the US-first
                            // order carries into the rows.
                            Collections.sort(data, new Comparator<Team>() {
                                @Override
                                public int compare(Team o1, Team o2) {
                                    return Helper.compareUSTeamForSort(o1,o2);
                                }
                            });
                        }
                        // a null team marks the row holding the missing-teams note
                        if(has_missing_teams){
                            // Added before any team, so the note sits at position 0 and
                            // getItemViewType gives it type 0.
                            FavoriteTeam null_team = new FavoriteTeam(null);
                            finalList.add(null_team);
                        }
                    }
                    for (Team team : data) {
                        FavoriteTeam favoriteTeam = new FavoriteTeam(team);
                        mergeData(favoriteTeam);
                        finalList.add(favoriteTeam);
                    }
                }

                // Each successful response installs a fresh adapter, replacing whatever list was
                // shown before.
                AddTeamsAdapter addTeamsAdapter = new AddTeamsAdapter(finalList);
                rv.setAdapter(addTeamsAdapter);

                stopShowingProgress();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            // Volley failures only hide the progress indicator; the list stays as it was.
            @Override
            public void onError(VolleyError error) {

                stopShowingProgress();
            }
        };

        GetTeamsData getTeamsData;
        // leagueId -10 uses the boolean constructor and ignores the computed ids. Both requests
        // report to the same onResponse.
        if (leagueId == -10) {
            getTeamsData = new GetTeamsData(true, onResponse);
        } else {
            getTeamsData = new GetTeamsData(teamsIds, leagueGrpIDs, onResponse);
        }
        getTeamsData.getData();
    }

    /**
     * Implements FavGetter so each view holder can fetch its current row by adapter position.
     */
    class AddTeamsAdapter extends RecyclerView.Adapter<FavoriteTeamVH> implements FavGetter {

        private List<FavoriteTeam> favoriteTeams;


        public AddTeamsAdapter(List<FavoriteTeam> data) {
            this.favoriteTeams = data;
        }

        @Override
        public FavoriteTeamVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FavoriteTeamVH(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_team_league, parent, false), this, viewType);
        }

        @Override
        public void onBindViewHolder(FavoriteTeamVH holder, int position) {

            final FavoriteTeam favoriteTeam = favoriteTeams.get(position);
            // The note row only needs its text; its holder was built as type 0, which already hid
            // the star and the name.
            if (favoriteTeam.team == null) {
                holder.note_under_title.setText("Note: Athletes & Teams may not be listed below until officially registered for an event.");
                return;
            }
            holder.teamName.setText(favoriteTeam.team.teamName);
            // Visibility is set both ways because recycled holders may still carry a previous
            // row's logo state.
            if (!Helper.isEmpty(favoriteTeam.team.logoUrl)) {
                holder.logoImage.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance().setImage(holder.logoImage, App.getApp().getLogoUrl(favoriteTeam.team.logoUrl));
            } else {
                holder.logoImage.setVisibility(View.GONE);
            }
            holder.updateSelectedUI(favoriteTeam);
            // The subtitle line appears only on the Olympic tab, and it uses the Olympic sport
            // name only when leagueId is -10.
            if (tab_type == UserFavoriteTabsFragment.TAB_OLYMPIC) {
                holder.teamLeague.setVisibility(View.VISIBLE);
                holder.teamLeague.setText(favoriteTeam.getFavoriteSubTitle(leagueId == -10));
            } else {
                holder.teamLeague.setVisibility(View.GONE);
            }

            // option is fixed for the whole fragment, so every team row gets the same disclosure
            // state.
            if (option == 4)
                holder.disclosureImage.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is a normal team row and type 0 is the null-team note row. onCreateViewHolder
            // passes this type on to the holder.
            return (favoriteTeams != null && favoriteTeams.get(position).team != null) ? 1 : 0; // null team first row of items
        }

        @Override
        public int getItemCount() {
            return favoriteTeams == null ? 0 : favoriteTeams.size();
        }

        @Override
        public FavoriteTeam getTeam(int index) {
            // Returns the adapter's own wrapper, so flipping isSelected on it changes the list the
            // adapter binds from.
            return favoriteTeams.get(index);
        }

    }

    /**
     * Holds one row's views. The constructor decides from the view type whether the row is a note
     * or a clickable team.
     */
    class FavoriteTeamVH extends RecyclerView.ViewHolder {

        TextView teamName;
        ImageView selectedImage;
        NetworkImageView logoImage;
        TextView teamLeague;
        ImageView startImage;
        TextView note_under_title;
        ImageView disclosureImage;

        public FavoriteTeamVH(View root, FavGetter favGetter, int viewType) {
            super(root);

            teamName = itemView.findViewById(R.id.favorite_team_name);
            selectedImage = itemView.findViewById(R.id.selector_image);
            logoImage = root.findViewById(R.id.team_logo);
            teamLeague = root.findViewById(R.id.favorite_team_league);
            startImage = itemView.findViewById(R.id.star_image);
            note_under_title = itemView.findViewById(R.id.note_under_title);
            disclosureImage = root.findViewById(R.id.disclosure_image);


            // The note row hides the star and the name container and gets no click handling.
            if (viewType == 0) {
                note_under_title.setVisibility(View.VISIBLE);
                root.findViewById(R.id.star_image_frame).setVisibility(View.GONE);
                root.findViewById(R.id.favorite_team_name_container).setVisibility(View.GONE);
            } else {
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With option 4 the tap opens the team's players instead, so the host
                        // activity must be an AddFavoriteActivity. The favorite state is left
                        // untouched.
                        if (option == 4) {
                            ((AddFavoriteActivity) getActivity()).loadTeamPlayers(favGetter.getTeam(getAdapterPosition()).team, leagueId);
                            return;
                        }
                        // Flips the selection, then redraws the star, then saves the change. A
                        // newly selected team also opens SuggestChannelToUserActivity and suggests
                        // its league.
                        final FavoriteTeam favoriteTeam = favGetter.getTeam(getAdapterPosition());
                        favoriteTeam.isSelected = !favoriteTeam.isSelected;
                        updateSelectedUI(favoriteTeam);
                        handleSelection(favoriteTeam);
                        if (favoriteTeam.isSelected) {
                            SuggestChannelToUserActivity.startNewActivity(getContext(), favoriteTeam.team.teamId);
                            SuggestLeagueFragment.addLeague(null, leagueId, leagueGrpId, false);
                            calledToFavLeague = true;
                        }
                    }
                });

                View starFrame = root.findViewById(R.id.star_image_frame);
                // Row taps open players when option is 4, so the star frame takes over toggling
                // with the same steps as a normal row tap.
                if (option == 4) {
                    starFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final FavoriteTeam favoriteTeam = favGetter.getTeam(getAdapterPosition());
                            favoriteTeam.isSelected = !favoriteTeam.isSelected;
                            updateSelectedUI(favoriteTeam);
                            handleSelection(favoriteTeam);
                            if (favoriteTeam.isSelected) {
                                SuggestChannelToUserActivity.startNewActivity(getContext(), favoriteTeam.team.teamId);
                                SuggestLeagueFragment.addLeague(null, leagueId, leagueGrpId, false);
                                calledToFavLeague = true;
                            }
                        }
                    });

                }
            }

        }

        /**
         * Selecting saves a FavoriteItem of type 0 with the team id, the alert copied from
         * alertsMap for the team's league and sport, and the Olympic flag. Unselecting removes the
         * team from the App and deletes the same storage key that mergeData checks. In both cases
         * the preferences are uploaded afterwards.
         */
        void handleSelection(FavoriteTeam favoriteTeam) {

            if (favoriteTeam.isSelected == true) {
                AlertSetting alertSetting = alertsMap.getSetting(favoriteTeam.team.leagueId, favoriteTeam.team.sportId);
                FavoriteItem favoriteItem = new FavoriteItem(0);
                favoriteItem.id = favoriteTeam.team.teamId;
                favoriteItem.alert = FavAlertStorageModel.from(alertSetting, alertsMap, favoriteItem.type);
                favoriteItem.isOlympics = tab_type == UserFavoriteTabsFragment.TAB_OLYMPIC;
                UserFavoritePref.getInstance().addFavoriteTeam(favoriteItem, favoriteTeam.team);
            } else {
                App.getApp().removeFavoriteTeam(favoriteTeam.team.teamId);
                UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(favoriteTeam.team.teamId, 0));
            }
            Helper.uploadPreferenceData();
        }

        /**
         * Shows a filled star when the team is selected and an open star otherwise.
         */
        void updateSelectedUI(FavoriteTeam favoriteTeam) {

            if (favoriteTeam.isSelected == true) {
                startImage.setImageResource(R.drawable.star_filled);

            } else {
                startImage.setImageResource(R.drawable.star_open);


            }
        }

    }

    /**
     * Lets view holders look up a row by position without holding the adapter's list.
     */
    interface FavGetter {
        FavoriteTeam getTeam(int position);
    }
}
