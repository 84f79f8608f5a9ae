/*
 * Merges the JSON feed's ordered entries with multimedia items looked up by id and splits the
 * result into hero items, a featured list of up to 6 and a headlines list of up to 8. digest
 * stores the two inputs, and generateListData rebuilds the three output lists from them and can be
 * rerun, for example on rotation. getAdapterData combines those lists with the saved section order
 * and favorites into rows. The getters return the live lists, which each rebuild clears and
 * refills, so rows holding them see later rebuilds.
 */
package com.zalsavan.addison.activity.home;

import android.util.Pair;

import com.zalsavan.addison.activity.favorites.FavoritesMultimediaFragment;
import com.zalsavan.addison.model.DrupalFeed;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.Game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class HomeViewModel {

    private static final int FEATURED_SIZE = 6;
    private static final int HEADLINES_SIZE = 8;

    private HomeTabContract.HomeTabApi apiClient;
    private List<MultimediaFeedDataModel> featuredList = new ArrayList<>();
    private List<MultimediaFeedDataModel> headlinesList = new ArrayList<>();
    private List<DrupalFeed.ListItem> listToTakeCare = new ArrayList<>();   // Initial data set
    /**
     * Keyed by each item's external_id, which is matched against a feed entry's channel luid.
     */
    private Map<String, MultiMediaItem> multiMediaItemMap = new HashMap<>(); // Combined data set
    private List<MultiMediaItem> heroItems = new ArrayList<>(); // hero content
    private boolean show2WayData = false;

    public HomeViewModel(HomeTabContract.HomeTabApi apiClient) {
        this.apiClient = apiClient;
    }

    public List<MultimediaFeedDataModel> getFeaturedList() {
        return featuredList;
    }

    public List<MultimediaFeedDataModel> getHeadlinesList() {
        return headlinesList;
    }

    public List<MultiMediaItem> getHeroItems() {
        return heroItems;
    }

    public void digest(List<DrupalFeed.ListItem> list, List<MultiMediaItem> response) {
        // Both stores are cleared so a later digest replaces the previous data rather than adding
        // to it.
        multiMediaItemMap.clear();
        listToTakeCare.clear();

        if (!Helper.isEmpty(list)) {
            listToTakeCare.addAll(list);
        }

        if (!Helper.isEmpty(response)) {
            for (MultiMediaItem item : response) {
                // If two items share an external_id, the later one wins.
                multiMediaItemMap.put(item.external_id, item); // keyed by luid
            }
        }
    }

    public void generateListData(boolean show2WayData) {

        this.show2WayData = show2WayData;
        featuredList.clear();
        headlinesList.clear();
        heroItems.clear();

        if (!Helper.isEmpty(listToTakeCare)) {

            List<MultiMediaItem> tmpList = new ArrayList<>();
            ListIterator<DrupalFeed.ListItem> it = listToTakeCare.listIterator();

            // Fill 1 hero item
            while (heroItems.size() != 1 && it.hasNext()) {
                DrupalFeed.ListItem item = it.next();
                if (item.channel.type.contains("video")) {
                    heroItems.add(item.channel.toHeroMultiMediaItem());
                } else {
                    if (multiMediaItemMap.get(item.channel.luid) != null) {
                        multiMediaItemMap.get(item.channel.luid).thumbnail_url = item.channel.getHeroThumbnailUrl();
                        heroItems.add(multiMediaItemMap.get(item.channel.luid));
                    }
                }
            }

            // Fill 2 hero items for landscape mode
            if (show2WayData) {
                // Continues from where the first hero search stopped, so the second hero is a
                // later entry.
                while (heroItems.size() != 2 && it.hasNext()) {
                    DrupalFeed.ListItem item = it.next();
                    if (item.channel.type.contains("video")) {
                        heroItems.add(item.channel.toHeroMultiMediaItem());
                    } else {
                        if (multiMediaItemMap.get(item.channel.luid) != null) {
                            multiMediaItemMap.get(item.channel.luid).thumbnail_url = item.channel.getHeroThumbnailUrl();
                            heroItems.add(multiMediaItemMap.get(item.channel.luid));
                        }
                    }
                }
            }

            // Collect the remaining items for the featured and headline lists
            while (tmpList.size() != FEATURED_SIZE + HEADLINES_SIZE + 1 && it.hasNext()) {
                DrupalFeed.ListItem item = it.next();
                if (item.channel.type.contains("video")) {
                    tmpList.add(item.channel.toHeroMultiMediaItem());
                } else {
                    if (multiMediaItemMap.containsKey(item.channel.luid)) {
                        tmpList.add(multiMediaItemMap.get(item.channel.luid));
                    }
                }
            }

            // part1 takes indices 0 to 5 and part2 indices 6 to 13, both as subList views of
            // tmpList. With 10 items part2 holds indices 6 to 9, with 4 items part2 is null, and a
            // 15th item is never used.
            List<MultiMediaItem> part1 = tmpList.size() > 0 ? tmpList.subList(0, Math.min(tmpList.size(), FEATURED_SIZE)) : null;
            List<MultiMediaItem> part2 = tmpList.size() > FEATURED_SIZE ? tmpList.subList(FEATURED_SIZE, Math.min(tmpList.size(), FEATURED_SIZE + HEADLINES_SIZE)) : null;

            // featured list
            if (!Helper.isEmpty(part1)) {
                for (MultiMediaItem item : part1) {
                    featuredList.add(new MultimediaFeedDataModel(item));
                }
            }

            // headline list
            headlinesList.clear();
            if (!Helper.isEmpty(part2)) {
                for (MultiMediaItem item : part2) {
                    headlinesList.add(new MultimediaFeedDataModel(item));
                }
            }
        }
    }

    /**
     * Builds the adapter rows in the saved section order, reading the order and the favorites pair
     * fresh from apiClient on each call.
     */
    public List<HomeTabContract.Row> getAdapterData() {
        List<HomeTabContract.Row> result = new ArrayList<>();

        List<String> orderHomeTabList = apiClient == null ? null : apiClient.getOrderHomeTabList();
        Pair<List<FavoritesMultimediaFragment.SportsTalkFeed>,
                List<FavoritesMultimediaFragment.SportsTalkFeed>> pair = apiClient == null ? null : apiClient.getFavoritesFeed();

        List<HomeTabContract.Order> list = new ArrayList<>();

        // With no saved order the sections run featured, headlines, favorites.
        if (Helper.isEmpty(orderHomeTabList)) {
            list.add(new HomeTabContract.Order(HomeTabContract.Order.FEATURED));
            list.add(new HomeTabContract.Order(HomeTabContract.Order.HEADLINES));
            list.add(new HomeTabContract.Order(HomeTabContract.Order.FAV));
        } else {
            for (String item : orderHomeTabList) {
                // Each saved entry must be a numeric string, since Integer.valueOf throws
                // NumberFormatException otherwise; values outside 0 to 2 add no rows.
                list.add(new HomeTabContract.Order(Integer.valueOf(item)));
            }
        }

        for (HomeTabContract.Order item : list) {
            // Featured and headlines sections are dropped when their list is empty. The favorites
            // section always adds an ADD_MORE row, then one row per second-list feed, or a single
            // ADD_FAV row when there are none.
            if (item.type == HomeTabContract.Order.FEATURED && !Helper.isEmpty(getFeaturedList())) {
                HomeTabContract.Row row = new HomeTabContract.Row(HomeTabContract.Row.FEATURED);
                row.featuredList = getFeaturedList();
                result.add(row);
            }

            if (item.type == HomeTabContract.Order.FAV) {
                HomeTabContract.Row listA = new HomeTabContract.Row(HomeTabContract.Row.ADD_MORE);
                listA.sportsFeed = pair == null ? null : pair.first;
                result.add(listA);

                if (pair != null && !Helper.isEmpty(pair.second)) {
                    for (FavoritesMultimediaFragment.SportsTalkFeed feed : pair.second) {
                        // Feed type 3 maps to ROTOWORLD, and every other type to FAV.
                        HomeTabContract.Row listB = new HomeTabContract.Row(feed.type == 3 ? HomeTabContract.Row.ROTOWORLD : HomeTabContract.Row.FAV);
                        listB.sportsTalkFeed = feed;
                        result.add(listB);
                    }
                } else {
                    result.add(new HomeTabContract.Row(HomeTabContract.Row.ADD_FAV));
                }

            }

            if (item.type == HomeTabContract.Order.HEADLINES && !Helper.isEmpty(getHeadlinesList())) {
                HomeTabContract.Row row = new HomeTabContract.Row(HomeTabContract.Row.HEADLINES);
                row.headlinesList = getHeadlinesList();
                result.add(row);
            }
        }

        return result;
    }

    /**
     * Holds either a multimedia item or a Game, whichever constructor set; this class only uses
     * the item form.
     */
    public static class MultimediaFeedDataModel {
        MultiMediaItem multiMediaItem;
        Game game;

        MultimediaFeedDataModel(MultiMediaItem multiMediaItem) {
            this.multiMediaItem = multiMediaItem;
        }

        MultimediaFeedDataModel(Game game) {
            this.game = game;
        }
    }



}
