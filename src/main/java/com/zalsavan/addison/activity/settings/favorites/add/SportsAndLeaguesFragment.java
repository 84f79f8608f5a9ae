/*
 * Shows an expandable list of sports and leagues where the user stars leagues as favorites or
 * opens team pickers. When the view is created, alert settings are read from UserFavoritePref and
 * CollapsibleDataGenerator builds the rows, sometimes after a local-teams or featured-teams row
 * placed first. SportExpandableListAdapter is then installed together with group and child click
 * listeners. Star taps add or remove favorites through UserFavoritePref, and taps on team-bearing
 * rows go to the host activity through ITeamsAndLeaguesFragmentsLoader. The option, caller module
 * and tab type given to newInstance choose the data set, header, titles and whether changes are
 * uploaded.
 */
package com.zalsavan.addison.activity.settings.favorites.add;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.activity.settings.favorites.UserFavoriteTabsFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.model.AlertSetting;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.CollapsibleDataGenerator;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host Context must implement ITeamsAndLeaguesFragmentsLoader, because onAttach casts it
 * without a check.
 */
public class SportsAndLeaguesFragment extends BaseSettingsFragment {

    private static final String LOG_TAG = SportsAndLeaguesFragment.class.getSimpleName();
    private ExpandableListView expandableListView;

    /**
     * Filled from the stored league favorites only when option is 2, and null for every other
     * option.
     */
    private Map<String, FavoriteItem> favoritesMap;
    /**
     * Loaded in fetchSportsAndLeagues before the adapter is built; every favorite made by a star
     * tap takes its alert settings from this map, so it must be set before any click.
     */
    private AlertsSettingsMap alertsMap;

    /**
     * True only when tab_type is TAB_OLYMPIC; the adapter copies it onto each FavoriteItem it
     * creates.
     */
    private boolean isOlympics;
    /**
     * In generateData, 4 switches to a separate collapsible data set, drops the local-teams row
     * and sends team taps to AddFavoriteActivity, and 1 in the Olympics app adds a featured or
     * local-teams row first.
     */
    private int option;
    /**
     * Value 1 turns on the header, the analytics event, the "Next" title and no uploads after star
     * taps; it is -1 when the argument is missing.
     */
    private int callerModule;
    private int tab_type = UserFavoriteTabsFragment.TAB_NBC;
    /**
     * The attached activity, which handles every navigation this screen starts.
     */
    private ITeamsAndLeaguesFragmentsLoader fragmentsLoader;

    /**
     * The int overloads carry one sport and one league group; the String overloads carry id lists
     * taken from an item's args map.
     */
    public interface ITeamsAndLeaguesFragmentsLoader {
        void loadLeagueGroupsFragment(String sport_name, int sport_id, int tab_type);
        void loadLeagueTeamsFragment(String sportName, int sport_id, String league_shortname, int leaguegroup_id, int favoriteType, int tab_type);
        void loadLeagueTeamsFragment(String sportName, String sportIds, String league_shortname, String leaguegroup_ids, int favoriteType, int tab_type, boolean hasMissingTeams);

        void loadLocalTeamsFragment();

        void loadSuggestLeagueFragment(String sport_name, int sport_ids, String league_shortname, int leaguegroup_id);
        void loadSuggestLeagueFragment(String sport_name, String sport_ids, String league_shortname, String leaguegroup_ids);
    }

    /**
     * The keys written here are the ones onCreate reads back, so a rename must change both places.
     */
    public static SportsAndLeaguesFragment newInstance(int option, int callerModule, int tab_type) {
        SportsAndLeaguesFragment sportsAndLeaguesFragment = new SportsAndLeaguesFragment();
        Bundle args = new Bundle();
        args.putInt("option", option);
        args.putInt("caller_module", callerModule);
        args.putInt("tab_type", tab_type);
        sportsAndLeaguesFragment.setArguments(args);
        return sportsAndLeaguesFragment;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement the loader interface.
        this.fragmentsLoader = (ITeamsAndLeaguesFragmentsLoader) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // option has no default and reads 0 when the key is absent; getArguments is non-null only
        // if the fragment was made by newInstance.
        option = getArguments().getInt("option");
        callerModule = getArguments().getInt("caller_module", -1);
        tab_type = getArguments().getInt("tab_type", UserFavoriteTabsFragment.TAB_NBC);
        // Computed once here, so isOlympics never changes after a tab_type update.
        this.isOlympics = tab_type == UserFavoriteTabsFragment.TAB_OLYMPIC;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_settings_favorites_add_sports_and_leagues, container, false);
        expandableListView = result.findViewById(R.id.lv_teams_expandable);
        // Removes the platform group indicator; the adapter draws its own arrow bitmaps.
        expandableListView.setGroupIndicator(null);

        if(callerModule == 1){
            View localTeams = inflater.inflate(R.layout.add_local_team_header_layout, null);
            localTeams.findViewById(R.id.onboard_local_team).setVisibility(View.VISIBLE);
            ((TextView)localTeams.findViewById(R.id.main_header)).setText("Select any of the leagues you would like to follow");
            ((TextView)localTeams.findViewById(R.id.sub_header)).setText("You can always follow more leagues later");
            ((TextView)localTeams.findViewById(R.id.message)).setText("All leagues:");

            // Added before generateData calls setAdapter, which older ListView versions require.
            expandableListView.addHeaderView(localTeams);
        }

        // Must be set after expandableListView, because fetchSportsAndLeagues builds and attaches
        // the adapter synchronously.
        this.favoritesMap = (option == 2) ? UserFavoritePref.getInstance().getLeaguesFavorites() : null;

        this.fetchSportsAndLeagues();

        if(callerModule == 1) {
            AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder().addAction("Get Started:Leagues").addSection(TrackerTags.Section.GET_STARTED).build());
        }

        return result;
    }
    @Override
    public void onResume() {
        super.onResume();

        // Only the caller-module-1 flow recolors the end title and shows "Next"; onDestroyView
        // reverses both.
        if(callerModule != 1) {
            updateScreenTitle("Add Favorites");
        } else {
            ((TextView) getActivity().findViewById(R.id.tv_end_title)).setTextColor(ContextCompat.getColor(getContext(), R.color.settings_primary_color));
            updateCancelTitle("Next");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores the tertiary color and clears the end title, so the host toolbar looks as it
        // did before onResume changed it.
        if(callerModule == 1){
            ((TextView) getActivity().findViewById(R.id.tv_end_title)).setTextColor(ContextCompat.getColor(getContext(), R.color.settings_tertiary_color));
            updateCancelTitle("");
        }
    }

    /**
     * Runs on the calling thread, so the progress indicator shows only while generateData is
     * running.
     */
    private void fetchSportsAndLeagues() {
        this.startShowingProgress();
        alertsMap = UserFavoritePref.getInstance().getAlertSetting();
        generateData();
        this.stopShowingProgress();
    }

    private void launchLocalTeams() {
        fragmentsLoader.loadLocalTeamsFragment();
    }


    /**
     * Picks a data source, sets generator flags, puts a prefix row first when needed, then
     * attaches the adapter and both click listeners.
     */
    private void generateData(){
        List<CollapsibleItemDecor> finalList = new ArrayList<>();
        CollapsibleDataGenerator generator;
        // option 4 wins over the Olympics check, so it uses the separate data set in either kind
        // of app.
        if(option == 4) {
            generator = new CollapsibleDataGenerator(App.getApp().getRotoworldCollapsibleData()).setIsForGuideTabsMenu();
        }else if(App.getApp().isOlympicsApp()){
            if(tab_type == UserFavoriteTabsFragment.TAB_NBC)
                generator = new CollapsibleDataGenerator();
            else
                generator = new CollapsibleDataGenerator(App.getApp().getOlyCollapsibleData());
        }else{
            generator = new CollapsibleDataGenerator();
        }

        if(App.getApp().isOlympicsApp()){
            // Olympics app with option 1: the Olympic tab gets a featured-teams row and favorite
            // leagues; the other tab gets a local-teams row whose label lists the user's local
            // teams.
            if(option == 1){
                if(tab_type == UserFavoriteTabsFragment.TAB_OLYMPIC) {
                    finalList.add(CollapsibleItemDecor.newOlyFeaturedTeamsItem());
                    generator.setIsForFavoriteLagues();
                }else {
                    CollapsibleItemDecor item = CollapsibleItemDecor.newLocalTeamsItem();
                    CollapsibleItem collapsibleItem = item.getCollapsibleItem();

                    // Collects short names of stored favorites of type 0 whose id is in the local
                    // team id list. For example, ids {"12","40"} with a stored type-0 favorite of
                    // id 12 give one name.
                    List<String> names = new ArrayList<>();
                    String[] userTeamIds = AddisonLibApp.getApp().getLocalTeamsList();
                    if (!LibHelper.isEmpty(userTeamIds)) {
                        List<String> userTeamIdsList = Arrays.asList(userTeamIds);
                        Map<String, FavoriteItem> teams = AddisonLib.getFavoriteStorage().getAllFavorites();
                        if (!LibHelper.isEmpty(teams)) {
                            for (FavoriteItem favTemp : teams.values()) {
                                if(favTemp.type == 0 &&
                                        userTeamIdsList.contains(String.valueOf(favTemp.id)))
                                    names.add(favTemp.getFavoriteSSName());
                            }
                        }
                    }
                    // With no matches, the label falls back to a tap-to-edit prompt in all three
                    // name fields.
                    if(Helper.isEmpty(names)) {
                        collapsibleItem.super_short_name = "Local Teams (Tap to edit)";
                        collapsibleItem.short_name = "Local Teams (Tap to edit)";
                        collapsibleItem.name = "Local Teams (Tap to edit)";
                    }else{
                        // For example, names ["A","B"] give "Local Teams (A, B)".
                        String names_ = "Local Teams (" + TextUtils.join(", ", names) + ")";
                        collapsibleItem.super_short_name = names_;
                        collapsibleItem.short_name = names_;
                        collapsibleItem.name = names_;
                    }
                    finalList.add(item);
                }
                generator.setIsForFavoriteTeams();
            }else{
                generator.setIsForFavoriteLagues();
            }
        }else {
            // Outside the Olympics app every option except 4 gets a plain local-teams row, and the
            // generator is asked for both teams and leagues.
            if(option != 4)
                finalList.add(CollapsibleItemDecor.newLocalTeamsItem());
            generator.setIsForFavoriteTeams();
            generator.setIsForFavoriteLagues();
        }
        // Generated rows follow any prefix row, so a prefix row sits at group position 0.
        finalList.addAll(generator.generate());

        final SportExpandableListAdapter adapter = new SportExpandableListAdapter(getContext(), finalList);

        expandableListView.setAdapter(adapter);
        // Returning true consumes the tap so the group neither expands nor collapses; false lets
        // the list expand the group itself.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                CollapsibleItemDecor parentItem = adapter.getGroup(groupPosition);
                // The local-teams row opens the local-teams picker and not a league.
                if (parentItem.isLocalSport()) {
                    launchLocalTeams();
                    return true;
                }
                if(parentItem.isLocalOlyFeaturedTeams()){
                    // The featured-teams row passes sport id -10, an empty short name and group id
                    // -1.
                    fragmentsLoader.loadLeagueTeamsFragment(parentItem.getStorageName(), -10, ""
                            , -1, parentItem.getFavoriteType(), tab_type);
                    return true;
                }else{
                    //has children ... will expand by itself
                    if (adapter.getChildrenCount(groupPosition) > 0)
                        return false;
                    //directly select a team
                    if(parentItem.getCollapsibleItem().has_favorites_team)
                        handleItemClick(adapter, parentItem, null);
                    else if(parentItem.getCollapsibleItem().has_favorites_league){
                        if(parentItem.getChildrenCount() <= 0)
                            adapter.handleFavoriteClick(parentItem);
                        else
                            adapter.handleFavoriteGroupClick(parentItem);
                    }
                    // Childless rows always consume the tap, because there is nothing to expand.
                    return true;
                }
            }
        });

        // Team-bearing children open a team picker with their group as parent; league-bearing
        // children toggle their own favorite state.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                CollapsibleItemDecor childItem = adapter.getChild(groupPosition, childPosition);
                if(childItem.getCollapsibleItem().has_favorites_team)
                    handleItemClick(adapter, childItem, adapter.getGroup(groupPosition));
                else if(childItem.getCollapsibleItem().has_favorites_league)
                    adapter.handleFavoriteClick(childItem);
                return true;
            }
        });
    }

    /**
     * Toggles the favorite flag and adds or removes the stored favorite, with no list refresh or
     * upload afterwards.
     */
    private void handleItemClick(CollapsibleItemDecor item) {
        item.isSelected = !item.isFavorite;
        item.isFavorite = item.isSelected;
        if(item.isSelected) {
            // The setting lookup takes the second element of leagueIds first, the same order the
            // adapter uses.
            int[] arr = item.leagueIds();
            AlertSetting setting = this.alertsMap.getSetting(arr[1], arr[0]);
            FavoriteItem fav = new FavoriteItem(item.getFavoriteType());
            fav.id = item.getId();
            fav.alert = FavAlertStorageModel.from(setting, this.alertsMap,fav.type);
            fav.isOlympics = tab_type == UserFavoriteTabsFragment.TAB_OLYMPIC;
            UserFavoritePref.getInstance().addFavorite(fav);
        }else{
            UserFavoritePref.getInstance().removeFavorite(item.getStorageKey());
        }
    }

    /**
     * Chooses a team-picker target from the item's league group, then from its league, and
     * otherwise from its args map; parent is null when the tap came from a group row.
     */
    private void handleItemClick(SportExpandableListAdapter adapter, CollapsibleItemDecor item, CollapsibleItemDecor parent) {
        // Items without a storage key do nothing.
        if(Helper.isEmpty(item.getStorageKey()))
            return;
        String league_shortname = null;
        int sport_id = -1, leaguegroup_group=-1;
        String sportName = null;
        item.isActive();
        // Needs App to know the group's parent league, since the league name and id are read
        // straight from the lookup.
        if(item.leagueGroup != null){
            league_shortname = item.leagueGroup.shortName;
            leaguegroup_group = item.leagueGroup.id;
            League league = App.getApp().getLeagueById(item.leagueGroup.leagueId);
            sportName = league.name;
            sport_id = league.id;
        } else if(item.league != null){
            sportName = item.league.name;
            sport_id = item.league.id;
        }else {
            // Items with no league data and an empty args map do nothing.
            if(Helper.isEmpty(item.getCollapsibleItem().args)) return;
            // option 4 skips the loader and needs the host to be AddFavoriteActivity.
            if (option == 4) {
                ((AddFavoriteActivity)getActivity()).loadTeamPlayers(item.getCollapsibleItem().args.get("league_ids"));
                return;
            }

            // A child item uses its group's title as the sport name; a group item uses its own
            // title.
            fragmentsLoader.loadLeagueTeamsFragment(parent == null ? item.getGroupTitle() : parent.getGroupTitle(),
                    item.getCollapsibleItem().args.get("league_ids"),
                    "",
                    item.getCollapsibleItem().args.get("league_group_ids"),
                    item.getFavoriteType(), tab_type, item.getCollapsibleItem().has_missing_teams);
            return;
        }

        fragmentsLoader.loadLeagueTeamsFragment(sportName, sport_id, league_shortname, leaguegroup_group,
            item.getFavoriteType(), tab_type);


    }

    /**
     * Works on the list built in generateData without copying it, and changes the items'
     * isFavorite and isSelected flags in place.
     */
    @Instrumented
    class SportExpandableListAdapter extends BaseExpandableListAdapter{

        private LayoutInflater mInflater;
        private List<CollapsibleItemDecor> finalList;
        /**
         * One arrow drawable is decoded once and rotated into two more: +90 degrees for collapsed
         * and -90 for expanded.
         */
        private Bitmap original, expandedBM, collapsedBM;

        private @ColorInt int childBgColor;

        SportExpandableListAdapter(Context context, List<CollapsibleItemDecor> list){
            this.mInflater = LayoutInflater.from(context);
            this.finalList = list;
            original = BitmapFactoryInstrumentation.decodeResource(App.getAppContext().getResources(), R.drawable.league_menu_drop_down_arrow);
            collapsedBM = Helper.rotateImage(original, 90f);
            expandedBM  = Helper.rotateImage(original, -90f);

            TypedValue typedValue = new TypedValue();
            // Reads the attribute without resolving references and uses its raw data as the child
            // row color.
            context.getTheme().resolveAttribute(R.attr.leagueMenuChildBg, typedValue, false);
            childBgColor = typedValue.data;
        }

        @Override
        public int getGroupCount() {
            return finalList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return finalList.get(groupPosition).getChildrenCount();
        }

        @Override
        public CollapsibleItemDecor getGroup(int groupPosition) {
            return  finalList.get(groupPosition);
        }

        @Override
        public CollapsibleItemDecor getChild(int groupPosition, int childPosition) {
            return finalList.get(groupPosition).getChild(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, so a child id is unique only within its group.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The holder is stored under the layout id as tag key, so it is created only when a
            // row is first inflated.
            VHolder holder;
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.list_item_onboarding_select_league_for_favorite_teams, parent, false);
                holder = new VHolder(convertView);
                convertView.setTag(R.layout.list_item_onboarding_select_league_for_favorite_teams, holder);
            }else{
                holder = (VHolder) convertView.getTag(R.layout.list_item_onboarding_select_league_for_favorite_teams);
            }
            //hide the local team names
            holder.localTeamsNames.setVisibility(View.GONE);

            final CollapsibleItemDecor item = getGroup(groupPosition);
            // A null item returns the recycled view as it is, without rebinding.
            if(item == null)
                return  convertView;
            String name = item.getGroupTitle();
            holder.name.setText(name);
            if (!Helper.isEmpty(item.getLogoUrl())) {
                holder.logoIV.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance().setImage((NetworkImageView) holder.logoIV, item.getLogoUrl());
            }
            else {
                holder.logoIV.setVisibility(View.GONE);
            }
            // League rows get a clickable star. Local or featured rows get a non-clickable dark
            // star, generic Olympic rows get none, and other rows get an invisible star that still
            // takes up space.
            if(item.getCollapsibleItem().has_favorites_league){
                holder.startImageFrame.setVisibility(View.VISIBLE);
                setGroupStar(holder.startImage, item);
                holder.startImageFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Groups with children toggle every league child together; childless
                        // groups toggle only themselves.
                        if(item.getChildrenCount() > 0)
                            handleFavoriteGroupClick(item);
                        else
                            handleFavoriteClick(item);
                    }
                });
            }else if(item.isLocalOlySport() || item.isLocalOlyFeaturedTeams() || item.isLocalSport()){
                holder.startImageFrame.setVisibility(View.VISIBLE);
                //dark stars
                holder.startImage.setImageResource(item.hasCollectiveFavorites() ? R.drawable.dark_star_stripe : R.drawable.dark_star_open);
                holder.startImageFrame.setOnClickListener(null);
                holder.startImageFrame.setClickable(false);
            }else if(item.isLocalOlyGenericItem()){
                holder.startImageFrame.setVisibility(View.GONE);
                holder.startImageFrame.setClickable(false);
            }else{
                //to preserve the design
                holder.startImageFrame.setVisibility(View.INVISIBLE);
                holder.startImageFrame.setClickable(false);
            }

            // Expanded shows the expanded bitmap; a collapsed group with children shows the
            // collapsed one; a team-only group with no children shows the unrotated arrow.
            if(item.getCollapsibleItem().has_favorites_team || item.getChildrenCount() > 0) {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.arrow.setImageBitmap(isExpanded ? expandedBM : (item.getChildrenCount() > 0 ? collapsedBM : original));
            }else{
                holder.arrow.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            VHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_onboarding_select_league_for_favorite_teams, parent, false);
                // Background and star padding are set only at inflation; the list recycles child
                // rows apart from group rows, so these settings stay on child views.
                convertView.setBackgroundColor(childBgColor);
                holder = new VHolder(convertView);
                holder.localTeamsNames.setVisibility(View.GONE);
                // A 50 pixel left padding indents child stars under their group.
                holder.startImage.setPadding(50,0,0,0);
                convertView.setTag(R.layout.list_item_onboarding_select_league_for_favorite_teams, holder);
            }else{
                holder = (VHolder) convertView.getTag(R.layout.list_item_onboarding_select_league_for_favorite_teams);
            }
            final CollapsibleItemDecor item = getChild(groupPosition,childPosition);
            String childTitle = item.getChildTitle();
            holder.name.setText(childTitle);
            if (!Helper.isEmpty(item.getLogoUrl())) {
                holder.logoIV.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance().setImage((NetworkImageView) holder.logoIV, item.getLogoUrl());
            }
            else {
                holder.logoIV.setVisibility(View.GONE);
            }
            if(item.getCollapsibleItem().has_favorites_league){
                holder.startImage.setVisibility(View.VISIBLE);
                // Filled or open directly from the child's own isFavorite flag.
                holder.startImage.setImageResource(item.isFavorite ? R.drawable.star_filled : R.drawable.star_open);
                holder.startImageFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleFavoriteClick(item);
                    }
                });
            }else{
                // Non-league children show a grey star that ignores taps.
                holder.startImageFrame.setVisibility(View.VISIBLE);
                holder.startImageFrame.setClickable(false);
                //use grey stars
                holder.startImage.setImageResource(item.hasCollectiveFavorites() ? R.drawable.dark_star_stripe : R.drawable.dark_star_open);
            }
            if(item.getCollapsibleItem().has_favorites_team){
                holder.arrow.setVisibility(View.VISIBLE);
            }else{
                holder.arrow.setVisibility(View.GONE);
            }
            return convertView;
        }


        /**
         * Childless groups show their own state. Otherwise league children are counted: with 3
         * league children and 2 favorites the star is half, all 3 give filled and 0 give open.
         * Children with no league flag are skipped, so if none count the star is open.
         */
        private void setGroupStar(ImageView startImage, CollapsibleItemDecor parent) {
            //has no children
            if(parent.getChildrenCount() <= 0){
                startImage.setImageResource(parent.isFavorite ? R.drawable.star_filled : R.drawable.star_open);
                return;
            }
            //has children.... get the status by count
            CollapsibleItemDecor item;
            int favSize = 0, itemSize = 0;
            for(int i=0; i < parent.getChildrenCount(); i++){
                item = parent.getChild(i);
                if(!item.getCollapsibleItem().has_favorites_league)
                    continue;
                if(item.isFavorite) favSize++;
                itemSize++;
            }
            if(itemSize > 0 && favSize >= itemSize)
                startImage.setImageResource(R.drawable.star_filled);
            else if(favSize == 0)
                startImage.setImageResource(R.drawable.star_open);
            else
                startImage.setImageResource(R.drawable.star_half);

            // Writes the derived state back onto the group while drawing, so after a bind any
            // favorite child makes the next group tap clear all children.
            parent.isFavorite = favSize != 0;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Flips the favorite flag, then either builds a FavoriteItem with alert settings or
         * records the league as suggested and removes the stored entry.
         */
        private void handleFavoriteClick(CollapsibleItemDecor item){
            item.isSelected = !item.isFavorite;
            item.isFavorite = item.isSelected;
            if(item.isSelected){
                int[] arr = item.leagueIds();
                int favoriteType = item.getFavoriteType();
                AlertSetting setting = alertsMap.getSetting(arr[1], arr[0]);
                FavoriteItem fav = new FavoriteItem(favoriteType);
                fav.id = item.getId();
                fav.alert = FavAlertStorageModel.from(setting, alertsMap, fav.type);
                fav.isOlympics = isOlympics;
                UserFavoritePref.getInstance().addFavorite(fav);
            }else{
                App.getApp().setSuggestedLeagues(item.getId());
                UserFavoritePref.getInstance().removeFavorite(item.getStorageKey());
            }
            // Redraws every row so both the child star and its group's half or full star reflect
            // the change.
            notifyDataSetChanged();
            // Skipped in the caller-module-1 flow.
            if(callerModule != 1)
                Helper.uploadPreferenceData();
        }

        /**
         * Applies the group's new state to every league child, collects the changes in one map and
         * writes it with a single updateAllFavorite call, not one call per child.
         */
        private void handleFavoriteGroupClick(CollapsibleItemDecor item){
            // For example, a group drawn with one favorite child has isFavorite true, so this tap
            // sets false and every league child is removed.
            item.isSelected = !item.isFavorite;
            item.isFavorite = item.isSelected;
            Map<String, FavoriteItem> itemsMap = UserFavoritePref.getInstance().getAllFavorites();
            // Starting from an empty map when none is stored keeps the loop from failing on put or
            // remove.
            if(itemsMap == null)
                itemsMap = new HashMap<>();
            FavoriteItem fav;
            CollapsibleItemDecor leagueItem;
            int size = item.getChildrenCount(), favoriteType;
            for(int i=0; i < size; i++){
                leagueItem = item.getChild(i);
                if(!leagueItem.getCollapsibleItem().has_favorites_league)
                    continue;
                // After the two lines above isSelected and isFavorite are equal, so each child
                // gets the group's new state in both flags.
                leagueItem.isSelected = item.isFavorite;
                leagueItem.isFavorite = item.isSelected;
                if(leagueItem.isSelected){
                    int[] arr = leagueItem.leagueIds();
                    favoriteType = leagueItem.getFavoriteType();
                    AlertSetting setting = alertsMap.getSetting(arr[1], arr[0]);
                    fav = new FavoriteItem(favoriteType);
                    fav.id = leagueItem.getId();
                    fav.alert = FavAlertStorageModel.from(setting, alertsMap, fav.type);
                    fav.isOlympics = isOlympics;
                    // Entries are keyed by storage key, so re-adding an already stored league
                    // replaces its entry.
                    itemsMap.put(leagueItem.getStorageKey(), fav);
                }else{
                    itemsMap.remove(leagueItem.getStorageKey());
                }
            }
            UserFavoritePref.getInstance().updateAllFavorite(itemsMap);
            notifyDataSetChanged();
            if(callerModule != 1)
                Helper.uploadPreferenceData();
        }
    }

    /**
     * Caches the row's child views so binding does not repeat findViewById.
     */
    static class VHolder{
        CustomTextView name, localTeamsNames;
        /**
         * Declared as NetworkImageView to match the cast the adapter makes when loading logos.
         */
        NetworkImageView logoIV;
        ImageView arrow;
        ImageView startImage;
        View startImageFrame;

        VHolder(View v){
            name = v.findViewById(R.id.favorite_team_name);
            localTeamsNames = v.findViewById(R.id.favorite_local_team_names);
            logoIV = v.findViewById(R.id.favorite_team_logo);
            startImage = v.findViewById(R.id.star_image);
            startImageFrame = v.findViewById(R.id.star_image_frame);
            arrow = v.findViewById(R.id.disclosure_image);
        }
    }
}
