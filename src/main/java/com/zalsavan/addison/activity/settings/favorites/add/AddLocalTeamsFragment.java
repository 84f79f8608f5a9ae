/*
 * Shows a list of teams fetched for a zip code or a latitude/longitude pair and lets the user star
 * or unstar each one as a stored favorite team. newInstance packs the caller module, optional
 * coordinates and tab type into arguments, which onCreate reads back. When the header row is
 * bound, it starts the fetch, either at once or through its zip-code field. Fetched teams are
 * marked against saved favorites and handed to the adapter. Row clicks flip the selection, then
 * handleSelection saves or removes the favorite and may ask the host to show a suggested league
 * screen. The fragment and its inner classes share zipCode, callerModule and intArray.
 */
package com.zalsavan.addison.activity.settings.favorites.add;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.activity.settings.favorites.UserFavoriteTabsFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.CustomTextView;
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

public class AddLocalTeamsFragment extends BaseSettingsFragment {
    private RecyclerView recyclerView;
    private AddTeamsAdapter adapter;
    private Map<String, FavoriteItem> teamsFavoritesMap;
    private AlertsSettingsMap alertsMap;
    private String zipCode;
    /**
     * League or league-group ids already passed to loadSuggestLeagueFragment, so each id is
     * suggested once per fragment instance.
     */
    private List<Integer> intArray = new ArrayList<>();
    /**
     * Read from arguments with -1 as default. Value 1 clears favorites, uses the onboarding header
     * and skips uploads; value 0 enables league suggestions.
     */
    private int callerModule;
    private CustomTextView loadingErrorTV;
    private int tab_type = UserFavoriteTabsFragment.TAB_NBC;
    /**
     * Both stay null when newInstance got no Location, which makes the header fall back to the
     * zip-code fetch.
     */
    private String longitude, latitude;

    private SportsAndLeaguesFragment.ITeamsAndLeaguesFragmentsLoader fragmentsLoader;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ITeamsAndLeaguesFragmentsLoader, or this cast throws
        // ClassCastException.
        fragmentsLoader = (SportsAndLeaguesFragment.ITeamsAndLeaguesFragmentsLoader) context;
    }

    public static AddLocalTeamsFragment newInstance(int callerModule, Location location, int tabType) {
        AddLocalTeamsFragment fragment = new AddLocalTeamsFragment();
        Bundle args = new Bundle();
        args.putInt("caller_module", callerModule);
        // Coordinates are stored only for a non-null location, as strings, so onCreate reads null
        // for both when none was given.
        if (location != null) {
            args.putString("lat", String.valueOf(location.getLatitude()));
            args.putString("ln", String.valueOf(location.getLongitude()));
        }
        args.putInt("tab_type", tabType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment is expected to come from
        // newInstance.
        callerModule = getArguments().getInt("caller_module", -1);
        longitude = getArguments().getString("ln", null);
        latitude = getArguments().getString("lat", null);
        // The zip saved in settings is the first query and the initial text of the header's zip
        // field.
        zipCode = UserSettingsPref.getInstance().getProviderZip();
        // With caller module 1 every stored favorite is wiped first, so all fetched rows start
        // unselected.
        if (callerModule == 1) {
            UserFavoritePref.getInstance().removeAllFavorite();
        }

        if (callerModule == 1)
            AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
                    .addAction("Get Started:Team")
                    .addSection(TrackerTags.Section.GET_STARTED).build());

        tab_type = getArguments().getInt("tab_type", UserFavoriteTabsFragment.TAB_NBC);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_favorite_teams, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_favorite_teams);
        // Loaded once per view creation; mergeData checks fetched teams against this map.
        teamsFavoritesMap = UserFavoritePref.getInstance().getTeamFavorites();
        alertsMap = UserFavoritePref.getInstance().getAlertSetting();
        AddTeamsFragment.FavoriteTeam headerTeam = null;
        // Only the TAB_NBC tab gets a header: a placeholder team whose name "i_am_header" is what
        // getItemViewType matches to give it view type 0.
        if (tab_type == UserFavoriteTabsFragment.TAB_NBC) {
            headerTeam = new AddTeamsFragment.FavoriteTeam(new Team());
            headerTeam.team.teamName = "i_am_header";
        }
        adapter = new AddTeamsAdapter(headerTeam);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(5);
        loadingErrorTV = (CustomTextView) view.findViewById(R.id.tv_load_data_error);
        return view;
    }

    /**
     * Runs after the click has already flipped isSelected. subGroup becomes 1 for a sport whose
     * list can collapse, -1 otherwise, and stays 0 when the league is unknown. The group is kept
     * only when subGroup is not 1. Example: league 7 in a collapsible sport gives leagueGroupId -1
     * and suggestion id 7; a non-collapsible sport with group 12 gives id 12.
     */
    void handleSelection(AddTeamsFragment.FavoriteTeam team) {
        int leagueId = team.team.leagueId;
        int leagueGroupId = team.team.leagueGroupId;
        int subGroup = 0;

        String leagueName = null, leagueSubGroupName = null;
        League league = App.getApp().getLeagueById(leagueId);
        if (league != null) {
            leagueName = league.name;
            subGroup = league.getSport().canCollapseList() ? 1 : -1;
        }

        LeagueGroup group = App.getApp().getLeagueGroupById(leagueGroupId);
        if (group != null && subGroup != 1) {
            leagueSubGroupName = group.name;
            leagueGroupId = group.id;
        } else {
            leagueGroupId = -1;
        }

        // Selected: the favorite is stored with type 0 and alert settings looked up by league and
        // sport.
        if (team.isSelected) {
            AlertSetting settings = alertsMap.getSetting(leagueId, team.team.sportId);
            FavoriteItem fav = new FavoriteItem(0);
            fav.id = team.team.teamId;
            fav.alert = FavAlertStorageModel.from(settings, alertsMap, fav.type);
            UserFavoritePref.getInstance().addFavoriteTeam(fav, team.team);
            int id = leagueGroupId == -1 ? leagueId : leagueGroupId;
            // Suggestions are offered only for caller module 0, and at most once per league or
            // group id.
            if (!intArray.contains(id) && callerModule == 0) {
                fragmentsLoader.loadSuggestLeagueFragment(leagueName, leagueId, leagueSubGroupName, leagueGroupId);
                intArray.add(id);
            }
        } else {
            // Storage key (teamId, 0) matches the key mergeData checks, so the row shows
            // unselected on the next fetch.
            UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(team.team.teamId, 0));
            App.getApp().removeFavoriteTeam(team.team.teamId);
        }

        // Caller module 1 keeps changes local and does not call Helper.uploadPreferenceData.
        if (callerModule != 1)
            Helper.uploadPreferenceData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recolors the activity's tv_end_title and sets the cancel title to "Next"; onDestroyView
        // reverses both, so the host layout must contain that view.
        if (callerModule == 1) {
            ((TextView) getActivity().findViewById(R.id.tv_end_title)).setTextColor(ContextCompat.getColor(getContext(), R.color.settings_primary_color));
            updateCancelTitle("Next");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (callerModule == 1) {
            ((TextView) getActivity().findViewById(R.id.tv_end_title)).setTextColor(ContextCompat.getColor(getContext(), R.color.settings_tertiary_color));
            updateCancelTitle("");
        }
    }

    /**
     * A team counts as selected when the saved map holds its (teamId, 0) key; a null map leaves
     * every team unselected.
     */
    private void mergeData(AddTeamsFragment.FavoriteTeam team) {
        team.isSelected = teamsFavoritesMap != null && teamsFavoritesMap.containsKey(Helper.getStorageKey(team.team.teamId, 0));
    }


    /**
     * Zip-code fetch. view may be null on the first load from onBindViewHolder. On success the
     * list is stored on App, each team is wrapped and marked, then pushed to the adapter. Empty or
     * null data passes null, which updateTeams ignores, so old rows stay. Only NoConnectionError
     * swaps the list for the error text.
     */
    private void getData(final String providerZip, View view) {
        startShowingProgress();
        Helper.hideKeyBoard(view);
        new GetLocalTeams(providerZip, new GetDataResponse<List<Team>>() {
            @Override
            public void onSuccess(List<Team> data) {
                showListOrError(true);
                App.getApp().setLocalTeamsList(data);
                List<AddTeamsFragment.FavoriteTeam> favoriteTeams = null;
                if (!Helper.isEmpty(data)) {
                    favoriteTeams = new ArrayList<>(data.size());
                    for (Team t : data) {
                        AddTeamsFragment.FavoriteTeam item = new AddTeamsFragment.FavoriteTeam(t);
                        mergeData(item);
                        favoriteTeams.add(item);
                    }
                }
                adapter.updateTeams(favoriteTeams);
                stopShowingProgress();
            }

            @Override
            public void onError(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    showListOrError(false);
                }
                stopShowingProgress();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        }).getData();
    }

    /**
     * Same flow as the zip-code fetch, keyed by the coordinates from the arguments.
     */
    private void getData(String latitude, String longitude, View view) {
        startShowingProgress();
        Helper.hideKeyBoard(view);
        new GetLocalTeams(latitude, longitude, new GetDataResponse<List<Team>>() {
            @Override
            public void onSuccess(List<Team> data) {
                showListOrError(true);
                App.getApp().setLocalTeamsList(data);
                List<AddTeamsFragment.FavoriteTeam> favoriteTeams = null;
                if (!Helper.isEmpty(data)) {
                    favoriteTeams = new ArrayList<>(data.size());
                    for (Team t : data) {
                        AddTeamsFragment.FavoriteTeam item = new AddTeamsFragment.FavoriteTeam(t);
                        mergeData(item);
                        favoriteTeams.add(item);
                    }
                }
                adapter.updateTeams(favoriteTeams);
                stopShowingProgress();
            }

            @Override
            public void onError(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    showListOrError(false);
                }
                stopShowingProgress();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        }).getData();
    }

    /**
     * The error text and the list are shown opposite each other, never both.
     */
    private void showListOrError(boolean showList) {
        loadingErrorTV.setVisibility(showList ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(showList ? View.VISIBLE : View.GONE);
    }

    /**
     * Position 0 holds the header when one was passed in; team rows follow. As a FavGetter it lets
     * view holders look up the item at a click position.
     */
    class AddTeamsAdapter extends RecyclerView.Adapter<FavoriteTeamVH> implements FavGetter {
        private List<AddTeamsFragment.FavoriteTeam> favoriteTeams = new ArrayList<>();

        AddTeamsAdapter(AddTeamsFragment.FavoriteTeam headerTeam) {
            if (headerTeam != null) {
                favoriteTeams.add(headerTeam);
            }
        }

        @Override
        public FavoriteTeamVH onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId;
            if (viewType == 0) //its header to change zip code
                layoutId = R.layout.add_local_team_header_layout;
            else
                layoutId = R.layout.list_item_team_league;

            // The holder receives viewType so it knows which views to find in the layout it was
            // given.
            return new FavoriteTeamVH(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), this, viewType);
        }

        @Override
        public void onBindViewHolder(FavoriteTeamVH holder, int position) {
            if (holder.isHeader) {
                // Onboarding: fetch only while the list holds just the header, so rebinding after
                // data arrives does not fetch again. Coordinates win over the zip code when both
                // exist.
                if (callerModule == 1) {
                    if (favoriteTeams.size() == 1) {//initial data, else we are getting data on header text change callback
                        if (latitude != null && longitude != null)
                            getData(latitude, longitude, null);
                        else
                            getData(zipCode, null);
                    }
                } else {
                    // The watcher is removed before a refill so writing zipCode back into a list
                    // that already has teams does not start another fetch.
                    holder.changeProvider.removeTextChangedListener(holder);
                    if (favoriteTeams.size() > 1)
                        holder.changeProvider.setText(zipCode);//we have teams in list with new provider

                    holder.changeProvider.addTextChangedListener(holder);
                    // With only the header present the watcher is attached first, so this setText
                    // reaches afterTextChanged, which fetches when the zip is 5 characters.
                    if (favoriteTeams.size() == 1)
                        holder.changeProvider.setText(zipCode);
                }

            } else {
                // No offset is needed because the header is itself element 0 of favoriteTeams.
                AddTeamsFragment.FavoriteTeam fav = favoriteTeams.get(position);
                holder.teamName.setText(fav.team.teamName);
                holder.updateSelectedUI(fav);
                // Rows with an empty logo URL hide the image view instead of loading it.
                if (!Helper.isEmpty(fav.team.logoUrl)) {
                    holder.logoImage.setVisibility(View.VISIBLE);
                    NetworkImageManager.getInstance().setImage(holder.logoImage, App.getApp().getLogoUrl(fav.team.logoUrl));
                } else
                    holder.logoImage.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Case-insensitive match on the placeholder name decides the type, so a real team with
            // that name would render as a header.
            return "i_am_header".equalsIgnoreCase(favoriteTeams.get(position).team.teamName) ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return favoriteTeams == null ? 0 : favoriteTeams.size();
        }

        @Override
        public AddTeamsFragment.FavoriteTeam getTeam(int position) {
            return favoriteTeams.get(position);
        }


        /**
         * Keeps the header at index 0, replaces every team row, then notifies by size difference.
         * Example: 3 old and 5 new give changed 1..3 and 2 inserted at 4. With 5 old and 2 new,
         * 1..2 change and 3 are removed starting at position 3. Null input changes nothing.
         */
        void updateTeams(List<AddTeamsFragment.FavoriteTeam> newTeams) {
            if (newTeams == null) return;
            AddTeamsFragment.FavoriteTeam header = favoriteTeams.get(0);
            int oldSize = favoriteTeams.size() - 1;
            int newSize = newTeams.size();

            int updateRange = oldSize >= newSize ? newSize : oldSize;
            int insertCount = newSize - oldSize;
            int removeCount = oldSize - newSize;

            favoriteTeams.clear();
            favoriteTeams.add(header);
            favoriteTeams.addAll(newTeams);
            if (updateRange > 0)
                notifyItemRangeChanged(1, updateRange);
            if (insertCount > 0)
                notifyItemRangeInserted(updateRange + 1, insertCount);

            if (removeCount > 0)
                notifyItemRangeRemoved(favoriteTeams.size(), removeCount);
        }
    }

    class FavoriteTeamVH extends RecyclerView.ViewHolder implements TextWatcher {

        TextView teamName;
        NetworkImageView logoImage;
        ImageView selectedImage, startImage;
        EditText changeProvider;
        boolean isHeader;

        /**
         * Header holders for caller module 1 show the onboarding block and leave changeProvider
         * null; others show the zip field and hide the provider name when settings already hold a
         * zip.
         */
        FavoriteTeamVH(View itemView, final FavGetter getter, int ViewType) {
            super(itemView);
            isHeader = (ViewType == 0);

            if (isHeader) {
                if (callerModule == 1)
                    itemView.findViewById(R.id.onboard_local_team).setVisibility(View.VISIBLE);
                else {
                    itemView.findViewById(R.id.local_team).setVisibility(View.VISIBLE);
                    changeProvider = (EditText) itemView.findViewById(R.id.et_change_provider);
                    if (!TextUtils.isEmpty(UserSettingsPref.getInstance().getProviderZip()))//zip is set from settings
                        itemView.findViewById(R.id.provider_name).setVisibility(View.GONE);
                }
            } else {
                teamName = (TextView) itemView.findViewById(R.id.favorite_team_name);
                selectedImage = (ImageView) itemView.findViewById(R.id.selector_image);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click toggles the item in the adapter's list, redraws its star, then
                        // saves or removes it through handleSelection.
                        int pos = getAdapterPosition();
                        AddTeamsFragment.FavoriteTeam item = getter.getTeam(pos);
                        item.isSelected = !item.isSelected;
                        updateSelectedUI(item);
                        handleSelection(item);
                    }
                });
                if (callerModule == 1) {
                    teamName.setGravity(Gravity.CENTER);
                }

                logoImage = (NetworkImageView) itemView.findViewById(R.id.team_logo);
                startImage = (ImageView) itemView.findViewById(R.id.star_image);
            }
        }

        /**
         * The selector image is hidden in both states; only the filled or open star shows
         * selection.
         */
        void updateSelectedUI(AddTeamsFragment.FavoriteTeam item) {
            if (item.isSelected) {
                selectedImage.setVisibility(View.INVISIBLE);
                startImage.setImageResource(R.drawable.star_filled);

            } else {
                selectedImage.setVisibility(View.INVISIBLE);
                startImage.setImageResource(R.drawable.star_open);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Fetches only when the trimmed text is exactly 5 characters. It updates the shared
         * zipCode, which later header binds write back into the field, and passes the field so the
         * keyboard is hidden.
         */
        @Override
        public void afterTextChanged(Editable s) {
            String newZipCode = s.toString().trim();
            if (newZipCode.length() == 5) {
                zipCode = newZipCode;
                getData(zipCode, changeProvider);
            }
        }
    }

    /**
     * Lets a view holder fetch the item at its adapter position without holding the adapter
     * itself.
     */
    private interface FavGetter {
        AddTeamsFragment.FavoriteTeam getTeam(int pos);
    }
}
