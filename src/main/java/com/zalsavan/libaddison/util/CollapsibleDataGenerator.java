/*
 * Builds the decorated, possibly nested list a collapsible menu shows from a list of
 * CollapsibleItem entries. Chained setters turn on filters, and generate() walks the list and each
 * item's children recursively, keeping an item when any enabled filter matches it. Each kept item
 * is marked favorite against a favorites map read once in the constructor, and with
 * sortByActiveness each level is reordered so active items come first.
 */
package com.zalsavan.libaddison.util;

import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Converts CollapsibleItem lists to CollapsibleItemDecor lists.
 *
 * <p>Use the setters to choose which items are added, then call {@link #generate()}.
 *
 * <p>Example: {@code new CollapsibleDataGenerator().setIsForFavoriteTeams().setIsForFavoriteLagues().generate(); }
 *
 * <p>{@link #CollapsibleDataGenerator()} uses the app's collapsible data,
 * {@link #CollapsibleDataGenerator(List)} uses the given list.
 */

public class CollapsibleDataGenerator {
    private boolean IsForFavoriteTeams;
    private boolean IsForFavoriteLeagues;
    private boolean IsForLeagueTabsMenu;
    private boolean IsForGuideTabsMenu;
    private boolean IsForScheduleMenu;
    private boolean specialCase;
    private boolean sortByActiveness;
    public boolean allIsWell;

    private List<CollapsibleItem> collapsibleItems;
    private Map<String, FavoriteItem> favoriteItemMap;

    /**
     * Uses the app-wide collapsible data as the source list.
     */
    public CollapsibleDataGenerator() {
        this(AddisonLibApp.getApp().getCollapsibleData());
    }

    public CollapsibleDataGenerator(List<CollapsibleItem> collapsibleItems) {
        this.collapsibleItems = collapsibleItems;
        // The league favorites map is fetched here once and consulted by every mergeData call
        // during generate().
        this.favoriteItemMap = AddisonLib.getFavoriteStorage().getLeaguesFavorites();

    }

    public CollapsibleDataGenerator setIsForLeagueTabsMenu() {
        this.IsForLeagueTabsMenu = true;
        return this;
    }

    public CollapsibleDataGenerator setIsForFavoriteTeams() {
        this.IsForFavoriteTeams = true;
        return this;
    }

    public CollapsibleDataGenerator setIsForFavoriteLagues() {
        this.IsForFavoriteLeagues = true;
        return this;
    }

    public CollapsibleDataGenerator setIsForGuideTabsMenu() {
        this.IsForGuideTabsMenu = true;
        return this;
    }

    public CollapsibleDataGenerator setIsForScheduleMenu() {
        this.IsForScheduleMenu = true;
        return this;
    }

    public CollapsibleDataGenerator setSortByActiveness() {
        this.sortByActiveness = true;
        return this;
    }

    public CollapsibleDataGenerator setSpecialCase() {
        this.specialCase = true;
        return this;
    }

    public List<CollapsibleItemDecor> generate() {
        return generateList(collapsibleItems);
    }

    private List<CollapsibleItemDecor> generateList(List<CollapsibleItem> itemList) {

        return generateList(itemList, false, false);
    }

    /**
     * The filters are ORed together, so setting two widens the result. With specialCase, a
     * top-level item counts when it has league favorites but no team favorites; its children are
     * then checked with the same rule, while children of other parents are not.
     */
    private List<CollapsibleItemDecor> generateList(List<CollapsibleItem> itemList, boolean isChildList, boolean inSpecialParent) {

        boolean addToList;
        boolean childSpecialCase;
        List<CollapsibleItemDecor> list = new ArrayList<>();

        for (int x = 0, l = itemList.size(); x < l; x++) {
            CollapsibleItem item = itemList.get(x);

            addToList = false;
            childSpecialCase = false;

            if (!specialCase || (isChildList && !inSpecialParent)) {
                addToList = false;
            } else {
                addToList |= (item.has_favorites_league && !item.has_favorites_team);
                childSpecialCase = addToList;
            }
            if (IsForFavoriteTeams) {
                addToList |= item.has_favorites_team;
            }
            if (IsForFavoriteLeagues) {
                addToList |= item.has_favorites_league;
            }
            if (IsForLeagueTabsMenu) {
                addToList |= item.has_leagueinfo;
            }
            if (IsForGuideTabsMenu) {
                addToList |= !item.hide_from_league_menu;
            }
            // The schedule filter is tried only for items nothing else matched, so with the guide
            // filter also on, every item passes: items not hidden pass one, hidden items pass the
            // other.
            if (!addToList && IsForScheduleMenu) {
                addToList |= item.hide_from_league_menu;
            }
            if (addToList) {
                CollapsibleItemDecor decor = new CollapsibleItemDecor(item);
                // Position is the item's index among the siblings kept so far; the activeness sort
                // uses it to restore that order.
                decor.setPosition(list.size());

                if (!LibHelper.isEmpty(item.children)) {
                    // Children are filtered with the same flags; childSpecialCase passes on
                    // whether this parent matched the special rule.
                    List<CollapsibleItemDecor> children = generateList(item.children, true, childSpecialCase);
                    // Parents without any matching children are skipped for these filters
                    if ((IsForFavoriteTeams || IsForFavoriteLeagues || IsForLeagueTabsMenu) && LibHelper.isEmpty(children)) {
                        // The parent is dropped only when it had children and none survived; an
                        // item with no children at all is still kept.
                        continue;
                    }
                    decor.setChildren(children);
                }
                // Marking runs after children are set, since the genre check reads them.
                decor = mergeData(decor);
                list.add(decor);
            }
        }
        if (sortByActiveness) {
            // Each recursive call sorts its own list, so child lists are sorted too.
            sortItemListByActiveness(list);
        }
        return list;
    }

    /*
     * Active items first, keeping their original order; nulls last.
     */
    private void sortItemListByActiveness(List<CollapsibleItemDecor> items) {
        if (!LibHelper.isEmpty(items)) {
            // Collections.sort is stable and two inactive items compare equal, so inactive items
            // also keep their order. Example: positions 0 inactive, 1 active, 2 active, 3 inactive
            // become 1, 2, 0, 3.
            Collections.sort(items, new Comparator<CollapsibleItemDecor>() {
                @Override
                public int compare(CollapsibleItemDecor o1, CollapsibleItemDecor o2) {
                    if (o1 == null && o2 == null) {
                        return 0;
                    } else if (o2 == null) {
                        return -1;
                    } else if (o1 == null) {
                        return 1;
                    } else if (o2.isActive() && o1.isActive()) {
                        return o1.getPosition() - o2.getPosition();
                    } else if (o2.isActive()) {
                        return 1;
                    } else if (o1.isActive()) {
                        return -1;
                    }
                    return 0;
                }
            });
        }
    }

    // Marks the item as favorite if it, one of its league ids or one of its genre children is a favorite
    private CollapsibleItemDecor mergeData(CollapsibleItemDecor decor) {
        String uniqueKey = decor.getStorageKey();
        decor.isFavorite = !LibHelper.isEmpty(favoriteItemMap) && favoriteItemMap.containsKey(uniqueKey);
        // A non-empty args map selects the league_ids branch even when it has no league_ids entry,
        // and then the genre branch is not tried.
        if (!LibHelper.isEmpty(decor.getCollapsibleItem().args) && !LibHelper.isEmpty(favoriteItemMap)) {
            String ids = decor.getCollapsibleItem().args.get("league_ids");
            if (!LibHelper.isEmpty(ids)) {
                String[] keys = ids.split(",");
                // Splitting a string of only commas, such as ",", yields an empty array, so the
                // item keeps the flag set from its own key.
                if (LibHelper.isEmpty(keys)) {
                    return decor;
                }
                for (String leagueKey : keys) {
                    // Each piece is converted to a storage key before the lookup; a single hit is
                    // enough.
                    decor.isFavorite |= favoriteItemMap.containsKey(LibHelper.getStorageKey(leagueKey, 1));
                }
            }
        } else if (decor.getCollapsibleItem().type.equalsIgnoreCase("genre")
                && decor.getChildrenCount() > 0
                && !LibHelper.isEmpty(favoriteItemMap)) {
            for (CollapsibleItemDecor child : decor.getChildren()) {
                // A genre item with no args counts as favorite when any of its kept children is
                // one.
                decor.isFavorite |= favoriteItemMap.containsKey(child.getStorageKey());
            }
        }
        return decor;
    }
}
