/*
 * Shows the user's stored favorites for confirmation during onboarding, grouped into sections that
 * each start with a header row, and lets the user unstar, edit or add favorites. onCreateView
 * reads all favorites once, and generateData splits them into Olympic, team and league lists. It
 * hands the adapter a list of (header, items) pairs. The adapter flattens those pairs into row
 * positions and shows at most four items per section until that section's showAll flag is set from
 * the see-all control. Star toggles write straight to UserFavoritePref, while add and edit
 * requests go to the host activity through IFavoritesConformation.
 */
package com.zalsavan.addison.activity.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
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
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SelectedFavoritesConformation extends BaseSettingsFragment {
    private RecyclerView recyclerView;
    private Map<String, FavoriteItem> favoritesMap;
    private SelectAdapterDataItemsAdapter selectAdapterDataItemsAdapter;
    private IFavoritesConformation favoritesConformation;
    /**
     * One expand flag per section, in list order: Olympics, teams, leagues in the Olympics app;
     * teams and leagues otherwise, which leaves the third slot unused. The adapter's position math
     * and the see-all click handler share it, and nothing in this class sets a flag back to false.
     */
    private boolean[] showAll = new boolean[]{false, false, false};

    public static SelectedFavoritesConformation newInstance() {
        return new SelectedFavoritesConformation();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement IFavoritesConformation; any other host makes this cast
        // throw ClassCastException when the fragment attaches.
        favoritesConformation = (IFavoritesConformation) context;
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        updateCancelTitle("Next");
        View view = inflater.inflate(R.layout.fragment_onboarding_favorites_conformation, container, false);
        recyclerView = view.findViewById(R.id.rv_favorites);

        // Favorites are read only once, here. Toggling a star later writes to UserFavoritePref but
        // does not reload this map, so unstarred items stay on screen with an open star.
        favoritesMap = UserFavoritePref.getInstance().getAllFavorites();
        // Must run after recyclerView is found, because generateData ends by setting the adapter
        // on it.
        generateData();


        return view;
    }

    private void generateData() {
        List<FavoriteItem> oly = new ArrayList<>();
        List<FavoriteItem> teams = new ArrayList<>();
        List<FavoriteItem> leagues = new ArrayList<>();

        // In the Olympics app the split goes by each item's own fields: Olympic items go to oly,
        // non-Olympic type 0 items to teams, and everything else to leagues.
        if (App.getApp().isOlympicsApp()) {
            if (!LibHelper.isEmpty(favoritesMap)) {
                for (FavoriteItem favoriteItem : favoritesMap.values()) {
                    if (favoriteItem.isOlympics)
                        oly.add(favoriteItem);
                    else if (favoriteItem.type == 0)
                        teams.add(favoriteItem);
                    else
                        leagues.add(favoriteItem);
                }
            }

        } else {
            if (!LibHelper.isEmpty(favoritesMap)) {
                // Outside the Olympics app the split goes by map key prefix. Entries whose key
                // starts with neither team_ nor league_ are left out of every section.
                for (String key : favoritesMap.keySet()) {
                    if (key.startsWith("team_"))
                        teams.add(favoritesMap.get(key));
                    else if (key.startsWith("league_"))
                        leagues.add(favoritesMap.get(key));
                }
            }

        }

        List<Pair<AdapterDataItem, List<AdapterDataItem>>> adapterDataItems = new ArrayList<>();
        List<AdapterDataItem> items = null;

        if (App.getApp().isOlympicsApp()) {
            items = new ArrayList<>();
            if (!LibHelper.isEmpty(oly)) {

                //sort so team items are at top
                Collections.sort(oly, Collections.reverseOrder(new Comparator<FavoriteItem>() {
                    // The comparator ranks a type 0 item above any other and treats all other
                    // pairs as equal, so reverseOrder puts type 0 entries first. Types [2, 0, 3]
                    // become [0, 2, 3]; because Collections.sort is stable, the non-zero items
                    // keep their relative order.
                    @Override
                    public int compare(FavoriteItem lhs, FavoriteItem rhs) {
                        if (lhs.type == 0 && rhs.type == 0)
                            return 0;
                        if (lhs.type == 0)
                            return 1;
                        if (rhs.type == 0)
                            return -1;
                        return 0;
                    }
                }));

                for (FavoriteItem item : oly) {
                    items.add(new AdapterDataItem(item, item.type));
                }
            }
            // In the Olympics app the Olympic section is added even when it is empty, so it stays
            // at index 0 in line with showAll. A fresh list is then started for teams.
            adapterDataItems.add(new Pair<AdapterDataItem, List<AdapterDataItem>>(new AdapterDataItem(null, AdapterDataItem.TYPE_HEADER_OLY), items));
            items = new ArrayList<>();
        } else {
            items = new ArrayList<>();
        }
        if (!LibHelper.isEmpty(teams)) {

            for (FavoriteItem item : teams) {
                items.add(new AdapterDataItem(item, item.type));
            }

        }
        // Team and league sections are added even when empty, so their headers always appear and
        // can be tapped to add items.
        adapterDataItems.add(new Pair<AdapterDataItem, List<AdapterDataItem>>(new AdapterDataItem(null, AdapterDataItem.TYPE_HEADER_TEAMS), items));

        items = new ArrayList<>();
        if (!LibHelper.isEmpty(leagues)) {

            for (FavoriteItem item : leagues) {
                items.add(new AdapterDataItem(item, item.type));
            }

        }
        adapterDataItems.add(new Pair<AdapterDataItem, List<AdapterDataItem>>(new AdapterDataItem(null, AdapterDataItem.TYPE_HEADER_LEAGUES), items));
        selectAdapterDataItemsAdapter = new SelectAdapterDataItemsAdapter(adapterDataItems);
        recyclerView.setAdapter(selectAdapterDataItemsAdapter);


    }

    class SelectAdapterDataItemsAdapter extends RecyclerView.Adapter<FavoritesVH> {
        /**
         * Rows shown per section while that section is collapsed.
         */
        int MAX_SHOW = 4;
        private List<Pair<AdapterDataItem, List<AdapterDataItem>>> adapterDataItems;

        public SelectAdapterDataItemsAdapter(List<Pair<AdapterDataItem, List<AdapterDataItem>>> adapterDataItems) {
            this.adapterDataItems = adapterDataItems;
        }

        @Override
        public FavoritesVH onCreateViewHolder(ViewGroup parent, int viewType) {

            // One layout serves both headers and favorites; onBindViewHolder toggles which half is
            // visible.
            return new FavoritesVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_onboarding_favorites_conformation,
                    parent, false));

        }

        /**
         * Returns {title, subtitle} for a header type. Any other type falls through the switch and
         * gets two empty strings.
         */
        String[] getTitlePair(int headerType) {
            String[] strings = new String[]{"", ""};
            String headerTitle;
            String headerSubTitle;
            switch (headerType) {
                case AdapterDataItem.TYPE_HEADER_TEAMS:
                    headerTitle =

                            "Your favorite teams";
                    headerSubTitle = "We will send you alerts for your favorite teams/athletes. Click “Edit” to customize.";
                    strings[0] = headerTitle;
                    strings[1] = headerSubTitle;
                    break;
                case AdapterDataItem.TYPE_HEADER_LEAGUES:
                    headerTitle =
                            "Your favorite leagues";
                    headerSubTitle = "We will send you alerts for any exciting games in your favorite leagues. Click “Edit” to customize.";
                    strings[0] = headerTitle;
                    strings[1] = headerSubTitle;
                    break;
                case AdapterDataItem.TYPE_HEADER_OLY:
                    headerTitle = "Your Olympic favorites";
                    headerSubTitle = "We will send you alerts for your favorite teams/athletes. Click “Edit” to customize.";
                    strings[0] = headerTitle;
                    strings[1] = headerSubTitle;
                    break;
            }
            return strings;
        }

        @Override
        public void onBindViewHolder(final FavoritesVH holder, final int position) {
            AdapterDataItem adapterDataItem = getAdapterDataItem(position);
            if (isHeaderItem(adapterDataItem)) {

                holder.headerView.setVisibility(View.VISIBLE);
                holder.favoriteView.setVisibility(View.GONE);

                String[] titlePair = getTitlePair(adapterDataItem.itemType);

                String headerTitle = titlePair[0];
                String headerSubTitle = titlePair[1];

                holder.headerTitle.setText(headerTitle);
                holder.headerSubTitle.setText(headerSubTitle);
                holder.showAllView.setVisibility(View.GONE);

                // The divider is hidden only on the header at position 0, so every later section
                // is separated from the one above by a line.
                holder.dividerLine.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
                holder.teamLogo.setVisibility(View.GONE);
            } else {
                holder.headerView.setVisibility(View.GONE);
                holder.favoriteView.setVisibility(View.VISIBLE);
                holder.favoriteStar.setImageResource(adapterDataItem.isSelected ? R.drawable.star_filled :
                        R.drawable.star_open);
                holder.favoriteTitle.setText(adapterDataItem.favoriteItem.getFavoriteName());
                // Only the last visible row of a collapsed section that has more than MAX_SHOW
                // items shows the see-all control; see showAllView.
                holder.showAllView.setVisibility(showAllView(position) ? View.VISIBLE : View.GONE);
                holder.favoriteEdit.setVisibility(adapterDataItem.isSelected ? View.VISIBLE : View.GONE);

                String url = adapterDataItem.favoriteItem.getLogoUrl();
                if (Helper.isEmpty(url)) {
                    holder.teamLogo.setVisibility(View.GONE);
                } else {
                    holder.teamLogo.setVisibility(View.VISIBLE);
                    // The URL is stored as a tag so the async callbacks below can tell whether
                    // this holder has since been rebound to another row. The layout id serves only
                    // as a unique tag key.
                    holder.teamLogo.setTag(R.layout.fragment_sports_talk_post_item, url);
                    if (LibHelper.isEmpty(url)) {
                        setDefaultImage();
                    } else {
                        NetworkImageManager.getInstance().fetchImageAsync(url, new NetworkImageManager.ImageLoaderListener(url) {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // Applies the bitmap only if the holder's tag still equals the
                                // listener's requestUrl. A holder recycled for another favorite
                                // keeps that favorite's logo.
                                if (holder.teamLogo.getTag(R.layout.fragment_sports_talk_post_item).equals(requestUrl))
                                    holder.teamLogo.setImageBitmap(response.getBitmap());
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (holder.teamLogo.getTag(R.layout.fragment_sports_talk_post_item).equals(requestUrl))
                                    setDefaultImage();
                            }
                        }, position);
                    }
                }
                holder.favoriteSubTitle.setVisibility(adapterDataItem.getSubTitleVisibility());
                holder.favoriteSubTitle.setText(adapterDataItem.getFavoriteSubTitle());


            }

        }

        void setDefaultImage() {
        }

        @Override
        public int getItemViewType(int position) {
            // Every row reports the same view type, so any holder can be reused for either a
            // header or a favorite.
            return -1;
        }

        @Override
        public int getItemCount() {
            // Each section counts one header plus either all of its items or at most MAX_SHOW.
            // With section sizes 6, 2 and 0 and no section expanded, the count is (1+4) + (1+2) +
            // (1+0) = 9.
            int size = 0;
            if (!LibHelper.isEmpty(adapterDataItems)) {
                for (int i = 0; i < adapterDataItems.size(); i++) {
                    size += (showAll[i]) ? adapterDataItems.get(i).second.size() : Math.min(MAX_SHOW, adapterDataItems.get(i).second.size());
                    size += 1;//+1 for the header,
                }
            }
            return size;
        }

        int getSectionSize(int section) {
            return adapterDataItems.get(section).second.size();
        }

        AdapterDataItem getAdapterDataItem(int position) {

            // Walks the sections, keeping count at each section's header position. With sizes 6, 2
            // and 0 collapsed, headers sit at 0, 5 and 8. Position 3 falls in the first section (0
            // < 3 < 5) and returns item index 3 - 0 - 1 = 2. Position 7 returns the second
            // section's item index 1. Positions past the last row return null.
            if (!LibHelper.isEmpty(adapterDataItems)) {
                int count = 0;
                for (int i = 0; i < adapterDataItems.size(); i++) {
                    int extra = (showAll[i] ? adapterDataItems.get(i).second.size() : Math.min(MAX_SHOW, adapterDataItems.get(i).second.size()));
                    extra += 1;
                    int nextCount = extra + count;
                    if (position == count) {
                        return adapterDataItems.get(i).first;
                    } else if (position > count && position < nextCount) {
                        return adapterDataItems.get(i).second.get(position - count - 1);
                    }
                    count = nextCount;
                }
            }
            return null;
        }

        /**
         * Uses the same row arithmetic as getAdapterDataItem but returns the index of the section
         * whose header or visible items cover the position. It returns -1 past the end and for
         * NO_POSITION, since -1 never passes position >= count.
         */
        int getSectionForPos(int position) {
            if (!LibHelper.isEmpty(adapterDataItems)) {
                int count = 0;
                for (int i = 0; i < adapterDataItems.size(); i++) {
                    int extra = (showAll[i] ? adapterDataItems.get(i).second.size() : Math.min(MAX_SHOW, adapterDataItems.get(i).second.size()));
                    extra += 1;
                    int nextCount = extra + count;

                    if (position >= count && position < nextCount) {
                        return i;
                    }
                    count = nextCount;
                }
            }
            return -1;
        }

        /**
         * Checks the row at nextCount - 1, which is the last visible row of each section. With a
         * first section of 6 items collapsed, that is position 4, the fourth item, so it returns
         * true. Once showAll is set, or when a section has MAX_SHOW items or fewer, it returns
         * false.
         */
        boolean showAllView(int position) {
            if (!LibHelper.isEmpty(adapterDataItems)) {
                int count = 0;
                for (int i = 0; i < adapterDataItems.size(); i++) {
                    int extra = (showAll[i] ? adapterDataItems.get(i).second.size() : Math.min(MAX_SHOW, adapterDataItems.get(i).second.size()));
                    extra += 1;
                    int nextCount = extra + count;

                    if (position == nextCount - 1) {
                        return !showAll[i] && adapterDataItems.get(i).second.size() > MAX_SHOW;
                    }
                    count = nextCount;
                }
            }
            return false;
        }

    }

    class FavoritesVH extends RecyclerView.ViewHolder {
        private View headerView;
        private TextView headerTitle;
        private TextView headerSubTitle;
        private View favoriteView;
        private TextView favoriteTitle;
        private ImageView favoriteStar;
        private TextView favoriteEdit;
        private View showAllView;
        private View dividerLine;
        private ImageView teamLogo;
        private TextView favoriteSubTitle;

        FavoritesVH(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.header_layout);
            headerTitle = itemView.findViewById(R.id.header_title);
            headerSubTitle = itemView.findViewById(R.id.header_sub_title);

            favoriteView = itemView.findViewById(R.id.favorite_item_layout);
            favoriteTitle = itemView.findViewById(R.id.favorite_name);
            favoriteStar = itemView.findViewById(R.id.favorite_star_image);
            favoriteEdit = itemView.findViewById(R.id.favorite_edit);
            // Whole-row click: headers ask the host to add to their section, and favorite rows
            // toggle their star.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives NO_POSITION while the list is pending a refresh or
                    // the row is being removed; such clicks are ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    AdapterDataItem adapterDataItem = selectAdapterDataItemsAdapter.getAdapterDataItem(position);
                    if (isHeaderItem(adapterDataItem)) {
                        // Passes the header type (5, 6 or 7) so the host knows which section the
                        // add request is for.
                        favoritesConformation.onAddItemSelected(adapterDataItem.itemType);
                    } else {

                        // The flag is flipped on the shared AdapterDataItem, so later rebinds show
                        // the same star. The star and the Edit link are updated in place here
                        // instead of through a notify call.
                        adapterDataItem.isSelected = !adapterDataItem.isSelected;
                        updateStar(adapterDataItem);
                        handleSelection(adapterDataItem);
                        favoriteEdit.setVisibility(adapterDataItem.isSelected ? View.VISIBLE : View.GONE);
                    }
                }
            });

            favoriteEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    AdapterDataItem adapterDataItem = selectAdapterDataItemsAdapter.getAdapterDataItem(position);
                    // Edit is forwarded only for a starred item, matching the link being hidden
                    // while the item is unselected.
                    if (adapterDataItem.isSelected)
                        favoritesConformation.onEditItemSelected(adapterDataItem.favoriteItem);

                }
            });


            showAllView = itemView.findViewById(R.id.favorite_see_all);
            showAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No NO_POSITION check here: getSectionForPos returns -1 for it, and the test
                    // below catches that.
                    int position = getAdapterPosition();
                    int sectionForPos = selectAdapterDataItemsAdapter.getSectionForPos(position);
                    if (sectionForPos < 0)
                        return;

                    // Expanding a section changes getItemCount and shifts every later position, so
                    // the whole list is refreshed rather than notified of an inserted range.
                    showAll[sectionForPos] = true;
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            });
            dividerLine = itemView.findViewById(R.id.divider_line);
            teamLogo = itemView.findViewById(R.id.favorite_team_logo);
            favoriteSubTitle = itemView.findViewById(R.id.favorite_sub_name);

        }

        void updateStar(AdapterDataItem adapterDataItem) {
            favoriteStar.setImageResource(adapterDataItem.isSelected ? R.drawable.star_filled :
                    R.drawable.star_open);
        }

        /**
         * Persists the current star state at once: starred items are added back to the stored
         * favorites and unstarred ones removed.
         */
        void handleSelection(AdapterDataItem adapterDataItem) {
            if (adapterDataItem.isSelected) {
                UserFavoritePref.getInstance().addFavorite(adapterDataItem.favoriteItem);
            } else {
                UserFavoritePref.getInstance().removeFavorite(adapterDataItem.favoriteItem, false);
            }

        }

    }

    /**
     * Headers are told apart only by itemType, because favorite rows carry their FavoriteItem type
     * in the same field.
     */
    static boolean isHeaderItem(AdapterDataItem item) {
        return item.itemType == AdapterDataItem.TYPE_HEADER_TEAMS ||
                item.itemType == AdapterDataItem.TYPE_HEADER_LEAGUES || item.itemType == AdapterDataItem.TYPE_HEADER_OLY;
    }

    /**
     * One row of the list: a section header (favoriteItem null, itemType 5, 6 or 7) or a favorite
     * with its selection state.
     */
    static class AdapterDataItem {
        static final int TYPE_HEADER_TEAMS = 5;
        static final int TYPE_HEADER_LEAGUES = 6;
        static final int TYPE_HEADER_OLY = 7;
        int itemType;
        FavoriteItem favoriteItem;
        boolean isSelected;

        public AdapterDataItem(FavoriteItem favoriteItem, int itemType) {
            this.favoriteItem = favoriteItem;
            this.itemType = itemType;
            // Every item starts starred because each one comes from the stored favorites. Headers
            // get the flag too but never read it.
            isSelected = true;
        }

        int getSubTitleVisibility() {
            // Must only be called on favorite rows, since headers have no FavoriteItem. The
            // subtitle shows for Olympic favorites and for type 0 items, and is hidden for the
            // rest.
            return favoriteItem.isOlympics || favoriteItem.type == 0 ? View.VISIBLE : View.GONE;
        }

        String getFavoriteSubTitle() {
            return favoriteItem.getFavoriteSubTitle();
        }


    }

    /**
     * Implemented by the host activity: onAddItemSelected receives a header type, and
     * onEditItemSelected receives the FavoriteItem of a starred row.
     */
    public interface IFavoritesConformation {
        void onAddItemSelected(int type);

        void onEditItemSelected(FavoriteItem favoriteItem);
    }

}
