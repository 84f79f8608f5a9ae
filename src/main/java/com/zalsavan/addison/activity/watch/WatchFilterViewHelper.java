/*
 * Builds a watch screen's filter UI from the app's watch tabs and the user's saved favorites. It
 * has two parts: a horizontal carousel of filter chips, and a vertical panel, opened and closed by
 * the add-more cell, where the user marks tabs as favorites. The chosen chip is held in
 * selectedFilerPosition. generateWatchTabFilterMap turns that chip, or every favorited or required
 * tab when no chip is chosen, into a map of tv_provider, league_ids, team_ids and station_ids
 * values. Toggling a favorite in the panel writes to UserFavoritePref, sets the changes flag,
 * rebuilds the carousel and redraws the channel and sports rows. Closing the panel after changes,
 * with no chip chosen, calls ChangesListener.onMenuSelectionChanged.
 */
package com.zalsavan.addison.activity.watch;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.favorites.add.SuggestLeagueFragment;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.Provider;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.WatchTab;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns both RecyclerViews and the add-more cell handed in by the caller's view. The inner adapters
 * and holders are inner classes, so they read and write this object's selection, colors and
 * changes flag directly.
 */
public class WatchFilterViewHelper {
    private RecyclerView verticalWatchFilter;
    private RecyclerView horizontalRecycler;
    private SelectableVH addMoreView;
    /**
     * Tab whose chip is chosen in the carousel; null means no single chip is chosen. It is reset
     * to null when the tab is no longer found while rebuilding the carousel, when its chip is
     * tapped a second time, and when the tab is unfavorited.
     */
    private WatchTab selectedFilerPosition;
    private FilterRecycler recycler;

    /**
     * Set by any favorite toggle and cleared each time the panel opens, so hideAddFilter only
     * reacts to edits made during the current opening.
     */
    private boolean changes = false;
    /**
     * The five background colors are fixed once in the constructor from the theme;
     * FavorableVH.setSelected and FilterRV read them later.
     */
    private int favorableItemSelectedBg;
    private int favorableItemNotSelectedBg;
    private int selectableItemsListBg;
    private int favorableItemContainerBg;
    private int selectableItemsListSelectedBg;
    private ChangesListener changesListener;
    /**
     * Lets a panel row's inner list report which item was opened. FilterRV implements it for its
     * own list, and AddFilterRecycler supplies a second one that refreshes the channel and sports
     * rows.
     */
    interface RowDetailsListener{
        void onItemClicked(SelectableDataItem item);

        void autoUpdateIfNecessary();

        void onItemClickedAuto(SelectableDataItem item);
    }

    /**
     * Caller hooks: one reports that the filter selection or favorites changed, the other supplies
     * the fragment used to start the team suggestion screen.
     */
    interface ChangesListener{
        void onMenuSelectionChanged();
        Fragment getFragment();
    }

    /**
     * The given view must contain both filter lists and the add-more cell. The theme is read only
     * here, so colors do not follow a theme switch made after construction.
     */
    WatchFilterViewHelper(View view, ChangesListener changesListener){
        this.changesListener = changesListener;
        verticalWatchFilter = (RecyclerView) view.findViewById(R.id.watch_filter_vertical_rv);
        horizontalRecycler = (RecyclerView) view.findViewById(R.id.watch_filter_horizontal_rv);

        boolean darkTheme = App.getApp().isDarkTheme();
        favorableItemSelectedBg = darkTheme ? Color.parseColor("#161d2a") : Color.WHITE;
        favorableItemNotSelectedBg = darkTheme ? Color.BLACK : Color.WHITE;
        selectableItemsListBg = darkTheme ? Color.parseColor("#0c1019") : Color.parseColor("#f4f4f4");
        favorableItemContainerBg = darkTheme ? Color.BLACK : Color.WHITE;
        selectableItemsListSelectedBg = darkTheme ? Color.BLACK : Color.WHITE;

        // The add-more cell reuses SelectableVH; binding it with null gives the add-more look,
        // showing the icon and hiding the logo.
        addMoreView = new SelectableVH(view.findViewById(R.id.item_view_watch_tab_add_more));
        addMoreView.itemView.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.new_tab_color));
        addMoreView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Visibility of the vertical panel is the only open/closed state, so the same cell
                // both opens and closes it.
                if(verticalWatchFilter.getVisibility() == View.VISIBLE)
                    hideAddFilter();
                else
                    showAddFilter();
            }
        });
        addMoreView.bindData(null);
    }

    /**
     * Always creates a new adapter from fresh tab and favorite data, which also re-validates the
     * current selection.
     */
    void showFilterCarousel(){
        recycler = new FilterRecycler(generateWatchTabFilterData());
        horizontalRecycler.setAdapter(recycler);
    }

    /**
     * Reuses the existing adapter when there is one: it swaps in a freshly generated list and
     * redraws every chip, because each chip's color depends on the selection.
     */
    void updateFilterCarousel(){
        if(recycler == null){
            showFilterCarousel();
        }else{
            recycler.filterList = generateWatchTabFilterData();
            recycler.notifyDataSetChanged();
        }
    }

    /**
     * Rotates the add-more icon to 45 degrees and relabels the cell. It then resets the changes
     * flag and gives the panel a new adapter built from the current favorites.
     */
    private void showAddFilter(){
        // do animation here
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat( addMoreView.adMore,"rotation",45f);
        objectAnimator.setDuration(400);
        objectAnimator.start();
        addMoreView.title.setText("Close");

        changes = false;
        verticalWatchFilter.setAdapter(new AddFilterRecycler(generateWatchTabData()));
        verticalWatchFilter.setVisibility(View.VISIBLE);
    }

    /**
     * Only the channel and sports rows are asked to redraw their detail grids, which re-read
     * favorites for the item each row has open. The cast holds because the vertical list is only
     * ever given an AddFilterRecycler or null here.
     */
    void updateAddFilter(){
        AddFilterRecycler adapter = (AddFilterRecycler) verticalWatchFilter.getAdapter();
        if(adapter != null){
            if(adapter.listener.get(DataItem.CHANNEL) != null){
                adapter.listener.get(DataItem.CHANNEL).autoUpdateIfNecessary();
            }
            if(adapter.listener.get(DataItem.SPORTS) != null){
                adapter.listener.get(DataItem.SPORTS).autoUpdateIfNecessary();
            }
        }
    }

    /**
     * Rotates the icon back to 0 and drops the panel adapter, so the next opening rebuilds it from
     * current data.
     */
    void hideAddFilter(){
        // do animation here
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat( addMoreView.adMore,"rotation",0);
        objectAnimator.setDuration(400);
        objectAnimator.start();
        addMoreView.title.setText("Add More");

        verticalWatchFilter.setAdapter(null);
        verticalWatchFilter.setVisibility(View.GONE);

        // With a chip chosen, the filter map depends only on that chip, so favorite edits need no
        // reload. Unfavoriting the chosen tab clears the selection, which makes this notification
        // fire.
        if(changes && selectedFilerPosition == null)
            changesListener.onMenuSelectionChanged();
    }

    /**
     * Sorts one tab into one of five buckets: index 0 gold, 1 team, 2 league, 3 sport, 4 channel.
     * A channel tab with required_filter always enters. Every other case needs the filter flag and
     * the tab's storage key in favorites. The String switch is case-sensitive, so any focus not
     * spelled exactly as a case adds nothing.
     */
    private void addWatchTabFilterData(WatchTab childItem, Map<String, FavoriteItem> favorites, List<List<SelectableDataItem>> list){
        boolean add = false;
        List<SelectableDataItem> goldDataItems = list.get(0);
        List<SelectableDataItem> teamDataItems = list.get(1);
        List<SelectableDataItem> leagueDataItems = list.get(2);
        List<SelectableDataItem> sportsDataItems = list.get(3);
        List<SelectableDataItem> channelDataItems = list.get(4);

        switch (childItem.focus){
            case "channel":
                if(childItem.required_filter){
                    add = channelDataItems.add(new SelectableDataItem(childItem));
                }else if(childItem.filter && favorites.containsKey(Helper.getStorageKey(childItem))){
                    add = channelDataItems.add(new SelectableDataItem(childItem));
                }
                break;
            case "goldpass":
                if(childItem.filter && favorites.containsKey(Helper.getStorageKey(childItem))){
                    add = goldDataItems.add(new SelectableDataItem(childItem));
                }
                break;
            case "team":
                if(childItem.filter && favorites.containsKey(Helper.getStorageKey(childItem))){
                    add = teamDataItems.add(new SelectableDataItem(childItem));
                }
                break;
            case "league":
                if(childItem.filter && favorites.containsKey(Helper.getStorageKey(childItem))){
                    add = leagueDataItems.add(new SelectableDataItem(childItem));
                }
                break;
            case "Sport":
                if(childItem.filter && favorites.containsKey(Helper.getStorageKey(childItem))){
                    add = sportsDataItems.add(new SelectableDataItem(childItem));
                }
                break;
        }
        // add holds the result of List.add and is set only when a branch added the tab. Removing
        // the key from the passed map means a later tab with the same storage key fails the
        // favorite check and is not added twice.
        if(add){
            favorites.remove(Helper.getStorageKey(childItem));
        }
    }

    /**
     * Walks the top-level tabs and one level of children and returns the carousel list. The order
     * is gold chips, a divider when any gold exists, then team, league, sport and channel chips.
     * It also checks that the chosen tab still exists.
     */
    private List<SelectableDataItem> generateWatchTabFilterData(){
        List<WatchTab> watchTabLists = App.getApp().getWatchTabLists();
        Map<String, FavoriteItem> favorites = UserFavoritePref.getInstance().getAllFavorites();
        // A null favorites map is treated as empty, so only required channel tabs can appear.
        if(favorites == null){
            favorites = new HashMap<>(1);
        }
        // Five buckets whose indices addWatchTabFilterData depends on; their order here is the
        // chip order in the carousel.
        List<List<SelectableDataItem>> list = new ArrayList<>();
        list.add(new ArrayList<SelectableDataItem>());
        list.add(new ArrayList<SelectableDataItem>());
        list.add(new ArrayList<SelectableDataItem>());
        list.add(new ArrayList<SelectableDataItem>());
        list.add(new ArrayList<SelectableDataItem>());
        boolean selectedPosFound =false;

        if(!Helper.isEmpty(watchTabLists)){
            for (WatchTab watchTab : watchTabLists) {
                addWatchTabFilterData(watchTab, favorites, list);
                // The null check stops areSame from being called on a null selection. |= keeps the
                // flag once any tab matches.
                selectedPosFound |= selectedFilerPosition != null && areSame(selectedFilerPosition, watchTab);

                if(!Helper.isEmpty(watchTab.children)){
                    for(WatchTab childItem: watchTab.children){
                        addWatchTabFilterData(childItem, favorites, list);
                        selectedPosFound |= selectedFilerPosition != null && areSame(selectedFilerPosition, childItem);
                    }
                }
            }
        }

        // not found
        if(!selectedPosFound){
            // A chosen tab that disappeared from the tab data no longer drives the highlight or
            // the filter map.
            selectedFilerPosition = null;
        }

        List<SelectableDataItem> goldDataItems = list.get(0);
        List<SelectableDataItem> teamDataItems = list.get(1);
        List<SelectableDataItem> leagueDataItems = list.get(2);
        List<SelectableDataItem> sportsDataItems = list.get(3);
        List<SelectableDataItem> channelDataItems = list.get(4);
        List<SelectableDataItem> newFilterList = new ArrayList<>(goldDataItems);
        if(!Helper.isEmpty(goldDataItems)){
            // A divider item has no tab; FilterRecycler gives it its own view type and skips
            // binding it.
            SelectableDataItem divider = new SelectableDataItem(null);
            divider.divider = true;
            newFilterList.add(divider);
        }
        newFilterList.addAll(teamDataItems);
        newFilterList.addAll(leagueDataItems);
        newFilterList.addAll(sportsDataItems);
        newFilterList.addAll(channelDataItems);

        // The same objects are already in newFilterList, so these flags show in the carousel.
        // goldPos 0 gets the section title and the rest get the gold line.
        if(!Helper.isEmpty(goldDataItems)){
            for(int i =0; i < goldDataItems.size(); i++){
                goldDataItems.get(i).isGold = true;
                goldDataItems.get(i).goldPos = i;
                goldDataItems.get(i).goldPosTotal = goldDataItems.size();
            }
        }

        // first item after the gold items and their divider
        int goldItemSize =  goldDataItems.size();
        // Example: 2 gold and 3 channel chips give [g0, g1, divider, c0, c1, c2], so slitPos is 3
        // and c0 carries the FAV label. With no gold, slitPos is 0. With only 2 gold, the list has
        // 3 entries and no chip gets the label.
        int slitPos = goldItemSize != 0 ? goldItemSize + 1 : 0;
        if(slitPos < newFilterList.size())
            newFilterList.get(slitPos).showSlit = true;

        return newFilterList;
    }

    /**
     * Builds the panel sections from top-level tabs only; each item's children become its nested
     * children for the detail grid. Gold tabs need the filter flag, and channel tabs need the
     * filter flag and at least one child. Every other focus, team and league included, goes into
     * the sports section unconditionally.
     */
    private List<AddFilterModel> generateWatchTabData(){
        String fillKey = "";
        Map<String, FavoriteItem> favorites = UserFavoritePref.getInstance().getAllFavorites();
        if(favorites == null){
            favorites = new HashMap<>(1);
        }
        List<WatchTab> watchTabLists = App.getApp().getWatchTabLists();

        List<AddFilterModel> goodList = new ArrayList<>();
        List<SelectableDataItem> goldList = new ArrayList<>();
        List<SelectableDataItem> channelList = new ArrayList<>();
        List<SelectableDataItem> sportsList = new ArrayList<>();

        // Records each category the first time it is seen, so sections follow the order of their
        // first tab. Example: tabs channel, Sport, goldpass, channel give the section order TV,
        // Sports, Gold. fillKey only skips the contains check for consecutive tabs of the same
        // category.
        List<String> headers = new ArrayList<>();
        for(WatchTab children : watchTabLists){
            SelectableDataItem dataItem = null;
            if("goldpass".equalsIgnoreCase(children.focus)){
                if(children.filter){
                    dataItem = new SelectableDataItem(children);
                    goldList.add(dataItem);
                    if(!children.focus.equalsIgnoreCase(fillKey)){
                        fillKey = children.focus;
                        if(!headers.contains(fillKey)){
                            headers.add(fillKey);
                        }
                    }
                }
            }else if("channel".equalsIgnoreCase(children.focus)){
                if(children.filter && !Helper.isEmpty(children.children)){
                    dataItem = new SelectableDataItem(children);
                    channelList.add(dataItem);
                    if(!children.focus.equalsIgnoreCase(fillKey)){
                        fillKey = children.focus;
                        if(!headers.contains(fillKey)){
                            headers.add(fillKey);
                        }
                    }
                }
            }else{
                if(!"other".equalsIgnoreCase(fillKey)){
                    if(!headers.contains("other")){
                        headers.add("other");
                    }
                    fillKey = "other";
                }
                dataItem = new SelectableDataItem(children);
                sportsList.add(dataItem);
            }
            // dataItem is null only for gold or channel tabs that failed their checks. isFavorite
            // is a snapshot taken now; bindGridData refreshes it before drawing.
            if(dataItem != null){
                dataItem.isFavorite = favorites.containsKey(Helper.getStorageKey(children));
                if(!Helper.isEmpty(children.children)){
                    dataItem.children = new ArrayList<>();
                    for(WatchTab item : children.children){
                        SelectableDataItem dataItem1 = new SelectableDataItem(item);
                        dataItem1.isFavorite = favorites.containsKey(Helper.getStorageKey(item));
                        dataItem.children.add(dataItem1);
                    }
                }
            }
        }

        // A header is added only together with an item in its section, so no section here has an
        // empty item list. The type constant later keys AddFilterRecycler.listener and selects the
        // row's behavior.
        for(String key : headers){
            if("goldpass".equalsIgnoreCase(key)){
                    AddFilterModel filterModel = new AddFilterModel();
                    filterModel.header = "NBC Sports GOLD";
                    filterModel.items = goldList;
                    filterModel.type = DataItem.GOLD;
                    goodList.add(filterModel);
            }else if("channel".equalsIgnoreCase(key)){
                    AddFilterModel filterModel = new AddFilterModel();
                    filterModel.header = "TV Networks";
                    filterModel.items = channelList;
                    filterModel.type = DataItem.CHANNEL;
                    goodList.add(filterModel);
            }else{
                    AddFilterModel filterModel = new AddFilterModel();
                    filterModel.header = "Sports";
                    filterModel.items = sportsList;
                    filterModel.type = DataItem.SPORTS;
                    goodList.add(filterModel);
            }
        }

        return goodList;
    }

    /**
     * Returns a new map each call. A chosen chip contributes one id for its focus; a chosen
     * "Sport" tab or any unmatched focus contributes nothing beyond tv_provider. With no chip, ids
     * come from every favorited or required tab and are comma-joined, for example station ids 12
     * and 40 give "12,40". A key is left out when its list is empty.
     */
    HashMap<String, String> generateWatchTabFilterMap(){
        HashMap<String, String> variables = new HashMap<>();

        Provider provider = UserSettingsPref.getInstance().getProvider();
        if(provider != null){
            variables.put("tv_provider", provider.id);
        }

        if(selectedFilerPosition != null){
            switch (selectedFilerPosition.focus) {
                case "league":
                    variables.put("league_ids", selectedFilerPosition.league_id);
                    break;
                case "team":
                    variables.put("team_ids", selectedFilerPosition.team_id);
                    break;
                case "channel":
                    variables.put("station_ids", selectedFilerPosition.channel_id);
                    break;
                case "goldpass":
                    variables.put("station_ids", selectedFilerPosition.channel_id);
                    break;
            }
        }else{
            // Unlike generateWatchTabFilterData, this pass leaves the favorites map untouched, so
            // a parent and a child with the same key both add their id.
            List<WatchTab> watchTabLists = App.getApp().getWatchTabLists();
            Map<String, FavoriteItem> favorites = UserFavoritePref.getInstance().getAllFavorites();

            if (favorites == null) {
                favorites = new HashMap<>(1);
            }
            List<String> stationIds = new ArrayList<>();
            List<String> leagueIds = new ArrayList<>();
            List<String> teamIds = new ArrayList<>();
            if (!Helper.isEmpty(watchTabLists)) {
                for (WatchTab watchTab : watchTabLists) {
                    addWatchTabFilter(favorites, watchTab, stationIds, leagueIds, teamIds);

                    if (!Helper.isEmpty(watchTab.children)) {
                        for (WatchTab childItem : watchTab.children) {
                            addWatchTabFilter(favorites, childItem, stationIds, leagueIds, teamIds);
                        }
                    }
                }
            }

            if(!Helper.isEmpty(stationIds))
                variables.put("station_ids", TextUtils.join(",", stationIds));
            if(!Helper.isEmpty(leagueIds))
                variables.put("league_ids", TextUtils.join(",", leagueIds));
            if(!Helper.isEmpty(teamIds))
                variables.put("team_ids", TextUtils.join(",", teamIds));
        }

        return variables;
    }

    /**
     * Channel and goldpass tabs both feed station ids, and either is included when required_filter
     * is set even if it is not a favorite. Team and league tabs need the filter flag and a
     * favorite. Other focuses, "Sport" included, never contribute.
     */
    private void addWatchTabFilter(Map<String, FavoriteItem> favorites, WatchTab childItem, List<String> stationIds, List<String> leagueIds, List<String> teamIds){
        switch (childItem.focus) {
            case "channel":
            case "goldpass":
                if(childItem.required_filter || (childItem.filter && favorites.containsKey(Helper.getStorageKey(childItem)))){
                    stationIds.add(childItem.channel_id);
                }
                break;
            case "team":
                if(childItem.filter && favorites.containsKey(Helper.getStorageKey(childItem))){
                    teamIds.add(childItem.team_id);
                }
                break;
            case "league":
                if(childItem.filter && favorites.containsKey(Helper.getStorageKey(childItem))){
                    leagueIds.add(childItem.league_id);
                }
                break;
        }
    }

    /**
     * Tabs match on focus, ignoring case, plus getId, so tabs of different focus with equal ids
     * stay distinct.
     */
    private boolean areSame(WatchTab watchTab, WatchTab childItem) {
        return watchTab.focus.equalsIgnoreCase(childItem.focus) && watchTab.getId() == childItem.getId();
    }

    WatchTab getSelectedFilerPosition() {
        return selectedFilerPosition;
    }

    /**
     * Holder for carousel chips, for divider views and for the add-more cell. A divider is a bare
     * View without these ids, so its fields come back null, but bindData is never called for it.
     */
    class SelectableVH extends RecyclerView.ViewHolder{
        NetworkImageView logo;
        CustomTextView title;
        ImageView adMore;
        CustomTextView favSectionTitle;
        View goldLine;

        SelectableVH(View itemView) {
            super(itemView);
            logo = (NetworkImageView) itemView.findViewById(R.id.logo);
            title = (CustomTextView) itemView.findViewById(R.id.title);
            adMore = (ImageView) itemView.findViewById(R.id.add_more);
            favSectionTitle = (CustomTextView) itemView.findViewById(R.id.title_hola);
            goldLine = itemView.findViewById(R.id.mac_cheese_line);
        }

        /**
         * Recycled chips keep earlier state, so every branch sets visibility and text again.
         * Clearing the compound drawable on the first gold chip removes a star left over from a
         * view previously bound as the FAV chip. INVISIBLE, not GONE, keeps the title's space so
         * chips line up.
         */
        void bindData(SelectableDataItem watchTab) {
            if(watchTab != null){
                logo.setVisibility(View.VISIBLE);
                adMore.setVisibility(View.GONE);
                goldLine.setVisibility(View.GONE);
                if(watchTab.isGold)
                {
                    favSectionTitle.setVisibility(watchTab.goldPos == 0 ? View.VISIBLE : View.INVISIBLE);
                    goldLine.setVisibility(watchTab.goldPos != 0 ? View.VISIBLE : View.GONE);
                    if(watchTab.goldPos == 0){
                        favSectionTitle.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);
                        favSectionTitle.setText("GOLD");
                        favSectionTitle.setTextColor(Color.parseColor("#F0B428"));
                    }

                }else{
                    favSectionTitle.setVisibility(watchTab.showSlit ? View.VISIBLE : View.INVISIBLE);
                    if(watchTab.showSlit) {
                        favSectionTitle.setText("FAV");
                        favSectionTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_favorite, 0, 0, 0);
                        favSectionTitle.setTextColor(Color.DKGRAY);
                    }
                }


                // With no chip chosen, all chips are white. Once a chip is chosen, it alone gets
                // the highlight color and the alternate logo request, and all other chips turn
                // light gray.
                if(selectedFilerPosition == null){
                    NetworkImageManager.getInstance().setImage(logo, App.getApp().getLogoUrl(watchTab.watchTab.logo_url, "2"));
                    title.setText(watchTab.watchTab.getTitle());
                    title.setTextColor(Color.WHITE);
                }else if(areSame(selectedFilerPosition, watchTab.watchTab)){
                    NetworkImageManager.getInstance().setImage(logo, App.getApp().getLogoUrl(watchTab.watchTab.logo_url, true));
                    title.setText(watchTab.watchTab.getTitle());
                    title.setTextColor(Color.parseColor("#F0B428"));
                }else{
                    NetworkImageManager.getInstance().setImage(logo, App.getApp().getLogoUrl(watchTab.watchTab.logo_url, "2"));
                    title.setText(watchTab.watchTab.getTitle());
                    title.setTextColor(Color.LTGRAY);
                }
            }else{
                adMore.setVisibility(View.VISIBLE);
                logo.setVisibility(View.GONE);
                title.setText("Add More");
                title.setTextColor(Color.DKGRAY);

                favSectionTitle.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Shared model for carousel chips, panel cells and grid cells. Flags are set by the generators
     * and by favorite toggles; a divider item has a null watchTab.
     */
    class SelectableDataItem{
        WatchTab watchTab;
        boolean showSlit;
        boolean isGold ;
        int goldPos;
        int goldPosTotal;
        boolean isFavorite;
        List<SelectableDataItem> children;
        boolean divider;
        SelectableDataItem(WatchTab childItem){
            this.watchTab = childItem;
        }

        // FavoriteItem type matching the tab's focus
        int getFavoriteType(){
            // channel and goldpass both map to 6. An unmatched focus falls back to 0, the same
            // value as team, which changeFavorites handles through its team path.
            switch (watchTab.focus){
                case "team":
                    return 0;
                case "league":
                    return 1;
                case "Sport":
                    return 3;
                case "channel":
                    return 6;
                case "goldpass":
                    return 6;
            }
            return 0;
        }

        int getId(){
            return watchTab.getId();
        }
    }

    /**
     * View type 1 is a divider and 0 is a chip. filterList is replaced in place by
     * updateFilterCarousel.
     */
    class FilterRecycler extends RecyclerView.Adapter<SelectableVH>{

        List<SelectableDataItem> filterList;
        FilterRecycler(List<SelectableDataItem> filterList){
            this.filterList = filterList;
        }

        @Override
        public int getItemViewType(int position) {
            if(filterList.get(position).divider)
                return 1;
            return 0;
        }

        @Override
        public SelectableVH onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == 0){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_watch_tab_filter_selectable, parent, false);
                return  new SelectableVH(view);
            }

            // A divider is built in code as a gray bar 1dp wide and 50dp tall with 5dp margins, so
            // no layout file is needed.
            View view = new View(parent.getContext());
            view.setBackgroundColor(Color.DKGRAY);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(LibHelper.pxFromDp(1), LibHelper.pxFromDp(50));
            layoutParams.setMargins(LibHelper.pxFromDp(5), LibHelper.pxFromDp(5), LibHelper.pxFromDp(5), LibHelper.pxFromDp(5));
            view.setLayoutParams(layoutParams);
            return  new SelectableVH(view);
        }

        @Override
        public void onBindViewHolder(final SelectableVH holder, int position) {
            if(filterList.get(position).divider)
                return;
            holder.bindData(filterList.get(position));
            // The position is read at click time through getAdapterPosition, so it stays right
            // after the list is swapped. Tapping the chosen chip again clears the selection. The
            // caller is told, the panel is closed, and every chip is redrawn because each chip's
            // color depends on the selection.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WatchTab prev = selectedFilerPosition;
                    selectedFilerPosition = filterList.get(holder.getAdapterPosition()).watchTab;
                    if(prev != null && areSame(selectedFilerPosition, prev))
                        selectedFilerPosition = null;
                    changesListener.onMenuSelectionChanged();
                    hideAddFilter();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return filterList == null ? 0 : filterList.size();
        }
    }

    /**
     * Horizontal list inside one panel row. selectedItem is the highlighted index, chosen by
     * FilterRV.bindData. Gold rows get no row click here, because their cells toggle favorites
     * themselves in FavorableVH.bindData.
     */
    class ItemsRecycler extends RecyclerView.Adapter<FavorableVH>{
        public List<SelectableDataItem> items;
        RowDetailsListener rowDetailsListener;
        int selectedItem;
        int type;

        ItemsRecycler(List<SelectableDataItem> items, int type, int selectedItem, RowDetailsListener listener){
            this.items = items;
            this.type = type;
            this.rowDetailsListener = listener;
            this.selectedItem = selectedItem;
        }

        @Override
        public FavorableVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.item_viewwatch_tab_filter_favorable, parent, false);
            return new FavorableVH(view, type);
        }

        @Override
        public void onBindViewHolder(final FavorableVH holder, final int position) {
            // A null listener means a gold cell's toggle triggers no extra callback from this
            // list.
            holder.bindData(items.get(position), position == selectedItem, null);

            if(type != DataItem.GOLD){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is redrawn only when the highlight moves, but the click is
                        // always reported, so tapping the same item still rebuilds the detail
                        // grid.
                        final int lastSelectedPos = selectedItem;
                        selectedItem = holder.getAdapterPosition();
                        if(lastSelectedPos != selectedItem){
                            notifyDataSetChanged();
                        }

                        rowDetailsListener.onItemClicked(items.get(selectedItem));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * One panel section: a header, a horizontal ItemsRecycler, and a details grid showing the
     * opened item and its children as favorite cells. It implements RowDetailsListener so its own
     * list calls back into it.
     */
    class FilterRV extends RecyclerView.ViewHolder implements RowDetailsListener{
        CustomTextView header;
        RecyclerView recyclerView;
        View details;
        GridLayout gridLayout;
        CustomTextView message;
        CustomTextView message_2;

        private RowDetailsListener detailsListener;

        SelectableDataItem openedSelectedItem;

        FilterRV(final View itemView) {
            super(itemView);
            this.header = (CustomTextView) itemView.findViewById(R.id.section_title);
            this.recyclerView = (RecyclerView) itemView.findViewById(R.id.watch_filter_horizontal_rv);
            this.details = itemView.findViewById(R.id.watch_filter_more_container);
            gridLayout = (GridLayout) itemView.findViewById(R.id.watch_filter_more_container_grid);
            details.setBackgroundColor(favorableItemContainerBg);
            message = (CustomTextView) itemView.findViewById(R.id.message);
            message_2 = (CustomTextView) itemView.findViewById(R.id.message_2);
        }

        /**
         * Opens the item, redraws the grid and forwards to the adapter's listener, which then
         * refreshes the channel and sports rows, this row included.
         */
        @Override
        public void onItemClicked(SelectableDataItem item) {
            openedSelectedItem = item;
            bindGridData(item);
            if(detailsListener != null){
                detailsListener.onItemClicked(item);
            }
        }

        /**
         * Redraws only when an item is open, so rows that never opened anything stay untouched.
         */
        @Override
        public void autoUpdateIfNecessary() {
            if(openedSelectedItem != null)
                bindGridData(openedSelectedItem);
        }

        /**
         * Same as onItemClicked but without forwarding, so automatic opening does not ripple
         * refreshes into other rows.
         */
        @Override
        public void onItemClickedAuto(SelectableDataItem item) {
            openedSelectedItem = item;
            bindGridData(item);
        }

        /**
         * Channel rows with nothing open pre-select the item whose channel_id equals App's
         * selected rsn, compared ignoring case; otherwise index 0 is highlighted. Gold rows hide
         * the details and show a message. message_2 shows only in the first section.
         */
        void bindData(final AddFilterModel filterModel, int position, RowDetailsListener detailsListener){
            this.detailsListener = detailsListener;
            header.setText(filterModel.header);

            int position1 = 0;
            if(openedSelectedItem == null && filterModel.type == DataItem.CHANNEL){
                // find the channel id
                String channel_id = App.getApp().getSelectedRsn();
                if (!Helper.isEmpty(channel_id) && !Helper.isEmpty(filterModel.items)) {
                    for(int index = 0; index < filterModel.items.size(); index++){
                        SelectableDataItem item = filterModel.items.get(index);
                        String rsn = item.watchTab.channel_id;
                        if(channel_id.equalsIgnoreCase(rsn)){
                            position1 = index;
                            openedSelectedItem = item;
                            break;
                        }
                    }
                }
            }
            recyclerView.setAdapter(new ItemsRecycler(filterModel.items, filterModel.type, position1, this));

            details.setVisibility(filterModel.type == DataItem.GOLD ? View.GONE : View.VISIBLE);
            message.setVisibility(filterModel.type == DataItem.GOLD ? View.VISIBLE : View.GONE);
            message_2.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            if(filterModel.type == DataItem.GOLD){
                itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(), LibHelper.pxFromDp(15));
                itemView.setBackgroundColor(favorableItemContainerBg);
            }else{
                itemView.setBackgroundColor(selectableItemsListBg);
                // bindGridData sizes columns from itemView.getWidth(), which is only known after
                // layout, so the first grid is built in a 300 ms post. items.get(0) has an element
                // because every section is created with at least one item.
                itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onItemClickedAuto(openedSelectedItem != null ? openedSelectedItem : filterModel.items.get(0));
                    }
                },300);
                // Scrolls so the pre-selected channel is on screen.
                recyclerView.getLayoutManager().scrollToPosition(position1);
            }
        }

        /**
         * Refreshes isFavorite on the item and its children from stored favorites, then lays out
         * the item and children that have the filter flag. Example: a width worth 5 cells of 80dp
         * and 7 items give 5 columns and 2 rows; the loop returns once all 7 cells are added.
         * Cells are created with type 0, which equals DataItem.GOLD, so they get the
         * tap-to-favorite behavior and star styling.
         */
        void bindGridData(SelectableDataItem item){
            Map<String, FavoriteItem> favorites = UserFavoritePref.getInstance().getAllFavorites();
            if(favorites == null)
                favorites = new HashMap<>(1);

            item.isFavorite = favorites.containsKey(Helper.getStorageKey(item.watchTab));
            List<SelectableDataItem> dataItems = item.children;
            if(!Helper.isEmpty(dataItems)){
                for (SelectableDataItem dataItem : dataItems) {
                    dataItem.isFavorite = favorites.containsKey(Helper.getStorageKey(dataItem.watchTab));
                }
            }

            List<SelectableDataItem> list = new ArrayList<>();
            if(item.watchTab.filter)
                list.add(item);

            if(!Helper.isEmpty(dataItems)){
                for (SelectableDataItem dataItem : dataItems) {
                    if(dataItem.watchTab.filter)
                        list.add(dataItem);
                }
            }
            int total = list.size();
            int colCount = Math.min(itemView.getWidth() / LibHelper.pxFromDp(80), total);
            int rowCount = (int) Math.ceil(total * 1.0d / colCount);
            Helper.log("WatchViewFilter", String.format("Tot [%s], col[%s], rows[%s]", total, colCount, rowCount));

            // Earlier cells are removed first so redraws do not stack cells.
            gridLayout.removeAllViewsInLayout();
            gridLayout.setColumnCount(colCount);
            gridLayout.setRowCount(colCount);

            List<FavorableVH> favorableVHList = new ArrayList<>();


            for(int row = 0, count = 0; row < rowCount; row++){
                for(int col = 0; col < colCount; col++){
                    if(count >= total)
                        return;
                    View view =LayoutInflater.from(details.getContext()).inflate(R.layout.item_viewwatch_tab_filter_favorable, gridLayout, false);
                    FavorableVH vh = new FavorableVH(view, 0);
                    vh.bindData(list.get(count), list.get(count).isFavorite, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    favorableVHList.add(vh);
                    gridLayout.addView(view);
                    count++;
                }
            }
        }
    }


    /**
     * Card cell. Type 0 gets raised gold styling and toggles favorites on tap. Other types lie
     * flat with no elevation or margin and show row selection through their background.
     */
    class FavorableVH extends RecyclerView.ViewHolder{
        NetworkImageView logo;
        CustomTextView title;
        boolean isSelected;
        View favorite_icon;
        int type;
        CardView cardView;

        FavorableVH(View itemView, int type) {
            super(itemView);
            logo = (NetworkImageView) itemView.findViewById(R.id.logo);
            title = (CustomTextView) itemView.findViewById(R.id.title);
            favorite_icon = itemView.findViewById(R.id.favorite_icon);
            cardView = (CardView) itemView;
            this.type = type;
            if(this.type != 0){
                cardView.setCardElevation(0);
                ((ViewGroup.MarginLayoutParams)cardView.getLayoutParams()).setMargins(0, 0, 0,0);
            }
        }

        /**
         * Toggles the item's favorite and returns true only when SuggestLeagueFragment.addLeague
         * reports a league suggestion for a new team favorite. A non-empty league_id or sport_id
         * must be numeric, since Integer.parseInt throws otherwise; an empty one becomes -1 before
         * the alert setting is looked up.
         */
        boolean changeFavorites(SelectableDataItem item) {
            AlertsSettingsMap alerts = UserFavoritePref.getInstance().getAlertSetting();
            boolean suggestLeague = false;
            WatchTab watchTab = item.watchTab;
            if(item.isFavorite){
                UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(watchTab));
                item.isFavorite = false;
            }else{
                FavoriteItem favItem = new FavoriteItem(item.getFavoriteType());
                favItem.id = item.getId();
                int leagueId = !Helper.isEmpty(watchTab.league_id) ? Integer.parseInt(watchTab.league_id) : -1;
                int sportId = !Helper.isEmpty(watchTab.sport_id) ? Integer.parseInt(watchTab.sport_id) : -1;
                favItem.alert = FavAlertStorageModel.from(alerts.getSetting(leagueId, sportId), alerts, favItem.type);

                // Team favorites also store a Team built from the tab, start the channel
                // suggestion screen and try to add the team's league. Preferences are uploaded
                // right away only when no league suggestion was made.
                if(favItem.type == 0){
                    Team team = new Team();
                    team.teamId = favItem.id;
                    team.leagueId = leagueId;
                    team.sportId = sportId;
                    team.teamName = watchTab.team;
                    team.teamShortName = watchTab.team;
                    team.logoUrl = watchTab.logo_url;
                    team.teamAlias = watchTab.team;
                    UserFavoritePref.getInstance().addFavoriteTeam(favItem, team);

                    SuggestChannelToUserActivity.startNewActivity(changesListener.getFragment(), favItem.id);

                    suggestLeague = SuggestLeagueFragment.addLeague(leagueId, -1, false);
                    if(!suggestLeague){
                        Helper.uploadPreferenceData(true);
                    }
                }else{
                    UserFavoritePref.getInstance().addFavorite(favItem);
                }
                item.isFavorite = true;
            }

            // Set for both adding and removing, so closing the panel later can notify the caller.
            changes = true;

            // An unfavorited chosen tab drops out of the carousel, so the selection is cleared and
            // the filter map falls back to all favorites.
            if(!item.isFavorite && selectedFilerPosition != null && areSame(selectedFilerPosition, watchTab))
                selectedFilerPosition = null;
            return suggestLeague;
        }

        /**
         * Non-gold cells show the defaultSelected state. Gold-type cells take their look from
         * isFavorite and, on tap, flip it. They then rebuild the carousel and refresh the channel
         * and sports grids, calling listener only when changeFavorites returned true.
         */
        void bindData(final SelectableDataItem watchTab, boolean defaultSelected, final View.OnClickListener listener){
            isSelected = defaultSelected;
            NetworkImageManager.getInstance().setImage(logo, App.getApp().getLogoUrl(watchTab.watchTab.logo_url));
            title.setText(watchTab.watchTab.getTitle());

            if(type != DataItem.GOLD){
                setSelected(isSelected);
            }else{
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isSelected is computed from the pre-toggle isFavorite, so the look flips
                        // before changeFavorites updates the flag.
                        isSelected = !watchTab.isFavorite;
                        setSelected(isSelected);
                        boolean changeFav = changeFavorites(watchTab);

                        updateFilterCarousel();
                        updateAddFilter();
                        if(listener != null && changeFav){
                            listener.onClick(view);
                        }
                    }
                });
                setSelected(watchTab.isFavorite);
            }

        }

        /**
         * The star icon is hidden first, so only a selected gold-type cell shows it. Other types
         * change only the plain background, while gold types change elevation to 5dp and the card
         * background.
         */
        void setSelected(boolean newIsSelected){
            favorite_icon.setVisibility(View.GONE);
            if(newIsSelected){
                if(type != DataItem.GOLD){
                    cardView.setBackgroundColor(selectableItemsListSelectedBg);

                }else{
                    favorite_icon.setVisibility(View.VISIBLE);
                    cardView.setCardElevation(LibHelper.pxFromDp(5));
                    cardView.setCardBackgroundColor(favorableItemSelectedBg);
                }
            }else{
                if(type != DataItem.GOLD){
                    cardView.setBackgroundColor(selectableItemsListBg);
                }else{
                    cardView.setCardElevation(0);
                    cardView.setCardBackgroundColor(favorableItemNotSelectedBg);
                }
            }
        }
    }

    /**
     * Section type constants. GOLD equals 0, so it also matches the type FavorableVH uses for grid
     * cells.
     */
    class DataItem{
        public static final int GOLD = 0;
        public static final int CHANNEL = 1;
        public static final int SPORTS = 2;
    }

    /**
     * listener maps each section type to the row holder last bound for it, letting a click in one
     * row refresh the others. An entry is overwritten each time a row of that type is bound.
     */
    class AddFilterRecycler extends RecyclerView.Adapter<FilterRV>{
        List<AddFilterModel> filterList;
        SparseArray<RowDetailsListener> listener = new SparseArray<>();
        AddFilterRecycler(List<AddFilterModel> filterList){
            this.filterList = filterList;
        }

        @Override
        public FilterRV onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_watch_tabfilter_row, parent, false);
            return new FilterRV(view);
        }

        @Override
        public void onBindViewHolder(final FilterRV holder, int position) {
            // Any item click in any row refreshes the channel and sports grids, so favorites
            // toggled in one place show everywhere. The other two callbacks do nothing.
            holder.bindData(filterList.get(position), position, new RowDetailsListener() {
                @Override
                public void onItemClicked(SelectableDataItem item) {
                    if(listener.get(DataItem.CHANNEL) != null)
                        listener.get(DataItem.CHANNEL).autoUpdateIfNecessary();
                    if(listener.get(DataItem.SPORTS) != null)
                        listener.get(DataItem.SPORTS).autoUpdateIfNecessary();
                }

                @Override
                public void autoUpdateIfNecessary() {

                }

                @Override
                public void onItemClickedAuto(SelectableDataItem item) {

                }
            });
            // Registered after bindData, so the bindData call itself cannot reach this holder
            // through the map.
            listener.put(filterList.get(position).type, holder);
        }

        @Override
        public int getItemCount() {
            return filterList == null ? 0 : filterList.size();
        }
    }

    /**
     * One panel section: its header text, its items and a DataItem type that selects row behavior.
     */
    class AddFilterModel{
        public String header;
        public List<SelectableDataItem> items;
        public int type;

    }
}
