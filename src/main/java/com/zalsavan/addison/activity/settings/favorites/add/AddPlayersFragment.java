/*
 * Fetches an athlete roster for the comma-separated league ids in the arguments and shows it as a
 * list where the user stars or unstars players as favorites. onCreateView reads the stored
 * favorites map and then calls getData, which sends a GetRosterData request. On success, each
 * roster entry is wrapped as a FavoriteTeam, given the first league id, and marked selected when
 * the favorites map holds its storage key for type 8. Tapping a player row flips that flag,
 * recolors the star, writes the change to UserFavoritePref and uploads preference data. The
 * favorites map is a snapshot taken when the view is created, so later changes show only through
 * the local isSelected flags.
 */
package com.zalsavan.addison.activity.settings.favorites.add;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.activity.settings.favorites.UserFavoriteTabsFragment;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetRosterData;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.leagues.RosterDataModel;
import com.zalsavan.libaddison.model.player.PlayerDataModel;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Instrumented
public class AddPlayersFragment extends BaseSettingsFragment
{
    private static final String LOG_TAG = "AddTeamsFragment";
    /**
     * Snapshot of stored favorites keyed by storage key, refreshed in onCreateView and read by
     * mergeData; a null map leaves every player unselected.
     */
    Map<String, FavoriteItem> teamsFavoritesMap;
    boolean isThisLeagueAFav;
    private SportsAndLeaguesFragment.ITeamsAndLeaguesFragmentsLoader fragmentsLoader;
    private int leagueGrpId;
    private String leagueName;
    private String leagueGpName;
    private int leagueId;
    private AlertsSettingsMap alertsMap;
    boolean has_missing_teams;
    boolean calledToFavLeague;
    /**
     * Only TAB_OLYMPIC changes the rows: it shows the subtitle line under the name.
     */
    int tab_type = UserFavoriteTabsFragment.TAB_NBC;
    /**
     * Read once from the arguments; a value of 4 makes every player row show the disclosure arrow.
     */
    private int option;
    /**
     * Comma-separated league ids: the whole string goes to the roster request, and the first
     * trimmed entry becomes each player's league id.
     */
    private String leagueIds;
    private Team team;

    /**
     * Only "leagueIds" is set here, so the other argument reads in onCreate fall back to their
     * defaults: null names, -1 ints, TAB_NBC, and "{}" for the player.
     */
    public static AddPlayersFragment newInstance(String leagueIds) {
        AddPlayersFragment fragment = new AddPlayersFragment();
        Bundle args = new Bundle();
        args.putString("leagueIds", leagueIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host context must implement the loader interface, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        fragmentsLoader = (SportsAndLeaguesFragment.ITeamsAndLeaguesFragmentsLoader) context;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        leagueName = getArguments().getString("ln");
        leagueGrpId = getArguments().getInt("lg", -1);
        leagueGpName = getArguments().getString("lgn");
        getArguments().getInt("itemType", -1);
        Helper.isEmpty(UserFavoritePref.getInstance().getAllFavorites());
        tab_type = getArguments().getInt("tab_type", UserFavoriteTabsFragment.TAB_NBC);
        has_missing_teams = getArguments().getBoolean("has_missing_teams", false);
        option = getArguments().getInt("option", -1);
        leagueId = getArguments().getInt("leagueId", -1);
        // The "player" argument is JSON for a Team; the "{}" default gives a Team with default
        // field values.
        team = new Gson().fromJson(getArguments().getString("player", "{}"), Team.class);
        leagueIds = getArguments().getString("leagueIds", "");
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_settings_favorite_teams, container, false);
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv_favorite_teams);

        updateScreenTitle("Players");

        // Both stores are read on every view creation, so rebuilding the view picks up favorites
        // changed elsewhere.
        alertsMap = UserFavoritePref.getInstance().getAlertSetting();

        teamsFavoritesMap = UserFavoritePref.getInstance().getAllFavorites();

        getData(rv);

        return rootView;

    }


    /**
     * Uses the same key shape, player id with type 8, that handleSelection removes, so a starred
     * player shows as selected on the next load.
     */
    private void mergeData(@NonNull FavoriteTeam team)
    {
        boolean isFavorite = teamsFavoritesMap != null && teamsFavoritesMap.containsKey(Helper.getStorageKey(team.player.id, 8));
        team.isSelected = isFavorite;
    }

    void getData(RecyclerView rv)
    {
        // Every callback below, success and both error paths, stops the progress indicator that is
        // started here.
        startShowingProgress();

        HashMap<String, String> params = new HashMap<>();
        params.put("league_ids", leagueIds);
        params.put("type", "athletes");
        new GetRosterData(params, new GetDataResponse<RosterDataModel>()
        {
            @Override
            public void onSuccess(RosterDataModel data)
            {
                List<RosterDataModel.Roster> rosters = data.roster;
                // For example, "12, 34" gives "12"; an empty leagueIds gives "".
                String id = leagueIds.split(",")[0].trim();
                List<FavoriteTeam> objects;
                if (!Helper.isEmpty(rosters)) {
                    objects = new ArrayList<>(rosters.size());
                    for (RosterDataModel.Roster roster : rosters) {
                        FavoriteTeam t = new FavoriteTeam(new PlayerDataModel(roster));
                        t.player.leagueId = id;
                        mergeData(t);
                        objects.add(t);
                    }
                } else {
                    // A null list is allowed: the adapter reports zero items for it.
                    objects = null;
                }

                AddPlayersAdapter adapter = new AddPlayersAdapter(objects);
                rv.setAdapter(adapter);
                stopShowingProgress();
            }

            @Override
            public void onError(int i, String s)
            {
                stopShowingProgress();
            }

            @Override
            public void onError(VolleyError volleyError)
            {
                stopShowingProgress();
            }
        }).getData();
    }

    /**
     * Pairs a player with its on-screen selection flag; equals compares only the player, so two
     * wrappers of one player match whatever their flags are.
     */
    public static class FavoriteTeam
    {
        boolean isSelected;
        PlayerDataModel player;

        FavoriteTeam(PlayerDataModel t)
        {
            player = t;
        }

        @Override
        public boolean equals(Object o)
        {
            if (!(o instanceof FavoriteTeam)) {
                return false;
            }
            FavoriteTeam other = (FavoriteTeam) o;
            return player.equals(other.player);
        }

        String getFavoriteSubTitle()
        {
            return player.display_name;
        }
    }

    /**
     * Lets a view holder look up its row item by adapter position without holding the list itself.
     */
    interface FavGetter {
        FavoriteTeam getTeam(int pos);
    }

    class FavoriteTeamVH extends RecyclerView.ViewHolder
    {
        TextView teamName;
        ImageView selectedImage;
        NetworkImageView logoImage;
        TextView teamLeague;
        ImageView startImage;
        TextView note_under_title;
        ImageView disclosureImage;


        /**
         * The type comes from getItemViewType: 0 builds the note-only row, any other value builds
         * a clickable player row.
         */
        public FavoriteTeamVH(View itemView, FavGetter getter, int type)
        {
            super(itemView);

            teamName = (TextView) itemView.findViewById(R.id.favorite_team_name);
            selectedImage = (ImageView) itemView.findViewById(R.id.selector_image);
            logoImage = (NetworkImageView) itemView.findViewById(R.id.team_logo);
            ViewGroup.LayoutParams layoutParams = logoImage.getLayoutParams();
            // The logo is forced to a 40dp square whatever the layout declares.
            layoutParams.width = layoutParams.height = LibHelper.pxFromDp(40f);

            teamLeague = (TextView) itemView.findViewById(R.id.favorite_team_league);
            startImage = (ImageView) itemView.findViewById(R.id.star_image);
            note_under_title = (TextView) itemView.findViewById(R.id.note_under_title);
            disclosureImage = (ImageView) itemView.findViewById(R.id.disclosure_image);

            // View type 0 is the note row, which shows only the note text
            if (type == 0) {
                note_under_title.setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.star_image_frame).setVisibility(View.GONE);
                itemView.findViewById(R.id.favorite_team_name_container).setVisibility(View.GONE);
            } else {
                // Shrinks the star to 15dp inside a 42dp frame with no right margin.
                ViewGroup.LayoutParams layout = startImage.getLayoutParams();
                layout.width = layout.height = LibHelper.pxFromDp(15f);
                layout = itemView.findViewById(R.id.star_image_frame).getLayoutParams();
                layout.width = layout.height = LibHelper.pxFromDp(42f);
                ((ViewGroup.MarginLayoutParams)layout).rightMargin = 0;

                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        FavoriteTeam team = getter.getTeam(getAdapterPosition());
                        // The flag is flipped first so that updateSelectedUI and handleSelection
                        // both act on the new state.
                        team.isSelected = !team.isSelected;
                        updateSelectedUI(team);
                        handleSelection(team);
                    }
                });
            }
        }

        /**
         * Persists the row's current flag: selected adds a type-8 FavoriteItem with empty alert
         * settings, unselected removes the player from App and from the prefs under the storage
         * key; either way preference data is uploaded afterwards.
         */
        void handleSelection(FavoriteTeam team)
        {
            if (team.isSelected) {
                FavoriteItem item = new FavoriteItem(8);
                // The player id must be a decimal integer string, or Integer.valueOf throws.
                item.id = Integer.valueOf(team.player.id);
                item.alert = FavAlertStorageModel.from(null, null, 8);
                // Rows built in getData already carry a league id; this fills it from the first
                // leagueIds entry when it is missing.
                if (Helper.isEmpty(team.player.leagueId)) {
                    team.player.leagueId = leagueIds.split(",")[0].trim();
                }
                UserFavoritePref.getInstance().addFavoritePlayer(item, team.player);
            } else {
                App.getApp().removeFavoritePlayer(team.player.id);
                UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(team.player.id, 8));
            }
            Helper.uploadPreferenceData();
        }

        /**
         * A selected player shows the star in full color; an unselected one shows it with a gray
         * filter.
         */
        void updateSelectedUI(FavoriteTeam team)
        {
            if (team.isSelected) {
                startImage.clearColorFilter();
            } else {
                startImage.setColorFilter(Color.GRAY);
            }
        }
    }

    /**
     * Wraps the list built in getData, which may be null; a null list shows no rows.
     */
    class AddPlayersAdapter extends RecyclerView.Adapter<FavoriteTeamVH> implements FavGetter {
        private List<FavoriteTeam> favoriteTeams;

        public AddPlayersAdapter(List<FavoriteTeam> data)
        {
            super();
            favoriteTeams = data;
        }

        @NonNull
        @Override
        public FavoriteTeamVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return new FavoriteTeamVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_team_league, parent, false), this, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull FavoriteTeamVH holder, int position)
        {
            FavoriteTeam team = favoriteTeams.get(position);
            // An entry with no player is the note row; getItemViewType returns 0 for it, so its
            // holder was built with only the note text visible.
            if (team.player == null) {
                holder.note_under_title.setText("Note: Athletes & Teams may not be listed below until officially registered for an event.");
                return;
            }

            holder.teamName.setText(team.player.display_name);

            if (!Helper.isEmpty(team.player.headshot_url)) {
                holder.logoImage.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance().setImage(holder.logoImage, App.getApp().getLogoUrl(team.player.headshot_url));
            } else {
                holder.logoImage.setVisibility(View.GONE);
            }

            holder.updateSelectedUI(team);

            // On the Olympic tab the subtitle, which is the player's display name, is shown under
            // the name.
            if (tab_type == UserFavoriteTabsFragment.TAB_OLYMPIC) {
                holder.teamLeague.setVisibility(View.VISIBLE);
                holder.teamLeague.setText(team.getFavoriteSubTitle());
            } else {
                holder.teamLeague.setVisibility(View.GONE);
            }
            // option is fixed for the fragment, so every player row makes the same choice here.
            if (option == 4) {
                holder.disclosureImage.setVisibility(View.VISIBLE);
            }


        }

        @Override
        public int getItemViewType(int position)
        {
            // View type 0 marks the note row (no player), and 1 marks a player row.
            if (favoriteTeams == null || favoriteTeams.get(position).player == null) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount()
        {
            return favoriteTeams == null ? 0 : favoriteTeams.size();
        }

        @Override
        public FavoriteTeam getTeam(int pos)
        {
            return favoriteTeams.get(pos);
        }

    }
}
