/*
 * Wraps a CollapsibleItem with menu state and derives what a league menu row needs from the item's
 * type string: whether it is active, its storage key, its favorite type, an id triple, its logo,
 * and whether favorites exist for collective entries. Server types such as league, league_group,
 * sport, genre and menu are resolved through AddisonLibApp lookups. The static factories build
 * synthetic entries whose types start with __local and whose object_id is -10. The lookups in
 * isActive, leagueIds and getLogoUrl store their results in the public sport, league and
 * leagueGroup fields, so later calls see what earlier ones found. Every type check dereferences
 * collapsibleItem.type, which must not be null.
 */
package com.zalsavan.libaddison.model;

import android.text.TextUtils;

import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollapsibleItemDecor {

    /**
     * Each type constant is compared with equalsIgnoreCase against the whole string, so
     * __local__fav_ and __local__fav_sec stay distinct, as do __local__al_ and __local__al_oly.
     */
    public static final String TYPE_LOCAL_ALL_OLY_LEAGUES = "__local__al_oly";
    private static final String TYPE_LINE = "__local__line_";
    private static final String TYPE_SELECT_A_LEAGUE = "__local__sal_";
    private static final String TYPE_OTHER_LEAGUES = "__local__ot_";
    private static final String TYPE_LOCAL_FAVORITES = "__local__fav_";
    private static final String TYPE_LOCAL_SPORT = "__local__sport_";
    private static final String TYPE_LOCAL_ALL_LEAGUES = "__local__al_";
    private static final String TYPE_LOCAL_FAVORITES_SEC = "__local__fav_sec";
    private static final String TYPE_LOCAL_OLY_SPORT = "__local__sport_oly";
    private static final String TYPE_LOCAL_TEAM_FEATURED = "__local__oly_teams";

    /**
     * Both copy constructors share this node rather than copying it.
     */
    private CollapsibleItem collapsibleItem;
    private List<CollapsibleItemDecor> children;
    private int position;

    private int liveGamesCount;
    /**
     * getStorageKey reads this to add the fav#_ prefix to genre keys built from child ids.
     */
    public boolean isInLeagueMenuFavSection;
    /**
     * Filled as a side effect of getLogoUrl, and with league and leagueGroup also of isActive and
     * leagueIds. A non-null sport makes isActive return false whenever league is null.
     */
    public Sport sport;
    public League league;
    public LeagueGroup leagueGroup;
    public boolean isSelected;
    public boolean isFavorite;
    public boolean allChildrenFavs;

    /**
     * Shares only the wrapped item. children stays null, so getChildrenCount returns 0, and every
     * flag starts false.
     */
    public CollapsibleItemDecor(CollapsibleItemDecor base) {
        this.collapsibleItem = base.collapsibleItem;
    }

    /**
     * The boolean is never read; it only selects this overload. The children list reference is
     * shared with base, while position, the live count and the resolved sport, league and group
     * are not carried over.
     */
    public CollapsibleItemDecor(CollapsibleItemDecor base, boolean children) {
        this.collapsibleItem = base.collapsibleItem;
        this.children = base.children;
        this.isSelected = base.isSelected;
        this.isFavorite = base.isFavorite;
    }

    public CollapsibleItemDecor(CollapsibleItem collapsibleItem) {
        this.collapsibleItem = collapsibleItem;
    }

    /**
     * Each setter returns this, so calls can be chained after a factory call.
     */
    public CollapsibleItemDecor setChildren(List<CollapsibleItemDecor> children) {
        this.children = children;
        return this;
    }

    public CollapsibleItemDecor setPosition(int position) {
        this.position = position;
        return this;
    }

    public CollapsibleItemDecor setLiveGameCount(int count) {
        liveGamesCount = count;
        return this;
    }

    public int getLiveGamesCount() {
        return liveGamesCount;
    }

    public CollapsibleItem getCollapsibleItem() {
        return collapsibleItem;
    }

    public int getPosition() {
        return position;
    }

    public List<CollapsibleItemDecor> getChildren() {
        return children;
    }

    public CollapsibleItemDecor getChild(int childPos) {
        // Throws if children was never set or if childPos is out of range, whereas
        // getChildrenCount reports 0 for a null list.
        return children.get(childPos);
    }

    public int getChildrenCount() {
        return children == null ? 0 : children.size();
    }

    public String getGroupTitle() {
        return collapsibleItem.name;
    }

    public String getChildTitle() {
        return collapsibleItem.short_name;
    }

    public String getStorageName() {
        return collapsibleItem.super_short_name;
    }

    public boolean isActive() {
        String type = collapsibleItem.type;

        // A menu header with children is active when any child is. The |= operator evaluates every
        // child, so each child's lookups and field updates still run after one returns true.
        if (type.equalsIgnoreCase("menu") && !LibHelper.isEmpty(children)) { //header
            boolean result = false;
            for (CollapsibleItemDecor item : children) {
                result |= item.isActive();
            }
            return result;

        } else if (type.equalsIgnoreCase(TYPE_LOCAL_ALL_LEAGUES)
                || type.equalsIgnoreCase(TYPE_LOCAL_FAVORITES)
                || type.equalsIgnoreCase(TYPE_LOCAL_ALL_OLY_LEAGUES)
                || type.equalsIgnoreCase(TYPE_LOCAL_OLY_SPORT)
                || type.equalsIgnoreCase("genre")
        ) {
            // Synthetic all-leagues, favorites and oly entries, and genre entries, always count as
            // active.
            return true;

        } else {
            // Only league and league_group items look up their object here. For other types,
            // including a menu with no children, the result rests on fields set earlier and is
            // false when none are set.
            if (type.equalsIgnoreCase("league")) {
                league = AddisonLibApp.getApp().getLeagueById(collapsibleItem.object_id);
            } else if (type.equalsIgnoreCase("league_group")) {
                leagueGroup = AddisonLibApp.getApp().getLeagueGroupById(collapsibleItem.object_id);
            }

            // Checked in this order: a resolved league decides first, a known sport alone means
            // inactive, and a group is active only when its parent league exists and is active.
            if (league != null) {
                return league.isActive();
            } else if (sport != null) {
                return false;
            } else if (leagueGroup != null) {
                League groupLeague = AddisonLibApp.getApp().getLeagueById(leagueGroup.leagueId);
                return groupLeague != null && groupLeague.isActive();
            }
        }

        return false;
    }

    public String getStorageKey() {
        // League and group keys differ only in the second argument, 1 or 2, which matches what
        // getFavoriteType returns for those types.
        if (collapsibleItem.type.equalsIgnoreCase("league")) {
            return LibHelper.getStorageKey(collapsibleItem.object_id, 1);
        } else if (collapsibleItem.type.equalsIgnoreCase("league_group")) {
            return LibHelper.getStorageKey(collapsibleItem.object_id, 2);
        } else if (collapsibleItem.type.startsWith("__local")) {
            return collapsibleItem.super_short_name;
        } else if (collapsibleItem.type.equalsIgnoreCase("genre")) {
            // When children exist, genre keys are built from their ids, dropping any id that is
            // not positive. For example, children with ids 3, 0 and 7 pass "3,7" to getStorageKey,
            // or "fav#_3,7" in the favorites section. If no positive id remains, the args branch
            // is skipped and super_short_name is returned.
            if (!LibHelper.isEmpty(collapsibleItem.children)) {
                List<Integer> leagueIds = new ArrayList<>();
                for (CollapsibleItem item : collapsibleItem.children) {
                    if (item.object_id > 0) {
                        leagueIds.add(item.object_id);
                    }
                }
                if (!LibHelper.isEmpty(leagueIds))
                    return isInLeagueMenuFavSection
                            ? LibHelper.getStorageKey("fav#_" + TextUtils.join(",", leagueIds), 1)
                            : LibHelper.getStorageKey(TextUtils.join(",", leagueIds), 1);
            } else if (!LibHelper.isEmpty(collapsibleItem.args)) {
                // Without children, the comma list in args league_ids is passed through unchanged
                // and never gets the fav#_ prefix.
                String leagueIds = collapsibleItem.args.get("league_ids");
                if (!LibHelper.isEmpty(leagueIds)) {
                    return LibHelper.getStorageKey(leagueIds, 1);
                }
            }
            return collapsibleItem.super_short_name;
        }

        // Types such as sport and menu have no storage key and get the empty string.
        return "";
    }

    public int getFavoriteType() {
        // Genre items report 5 here, although their storage keys are built with 1.
        if (collapsibleItem.type.equalsIgnoreCase("league")) {
            return 1;
        } else if (collapsibleItem.type.equalsIgnoreCase("league_group")) {
            return 2;
        } else if (collapsibleItem.type.equalsIgnoreCase("genre")) {
            return 5;
        }

        return -1;
    }

    public int getId() {
        return collapsibleItem.object_id;
    }

    public int[] leagueIds() {
        // The slots hold sport id, league id and league group id. -1 means unknown, and -10 in
        // slot 0 marks the local teams and featured athletes entries.
        int[] ids = {-1, -1, -1};

        if (collapsibleItem.type.equalsIgnoreCase("league")) {
            league = AddisonLibApp.getApp().getLeagueById(collapsibleItem.object_id);
        } else if (collapsibleItem.type.equalsIgnoreCase("league_group")) {
            leagueGroup = AddisonLibApp.getApp().getLeagueGroupById(collapsibleItem.object_id);
        } else if (collapsibleItem.type.equalsIgnoreCase(TYPE_LOCAL_SPORT)) {
            ids[0] = -10;
        } else if (collapsibleItem.type.equalsIgnoreCase(TYPE_LOCAL_TEAM_FEATURED)) {
            ids[0] = -10;
        }

        // These blocks read the cached fields whatever the item's type, so values left by an
        // earlier lookup still fill the slots. When both fields are set, the group block runs last
        // and its values win. For example, a group with sportId 4, leagueId 12 and id 30 gives {4,
        // 12, 30}.
        if (league != null) {
            ids[0] = league.sportId;
            ids[1] = league.id;
        }

        if (leagueGroup != null) {
            ids[0] = leagueGroup.sportId;
            ids[1] = leagueGroup.leagueId;
            ids[2] = leagueGroup.id;
        }

        return ids;
    }

    public boolean isLocalSport() {
        return (collapsibleItem.type.equalsIgnoreCase(TYPE_LOCAL_SPORT));
    }

    public boolean isLocalObject() {
        return (collapsibleItem.type.startsWith("__local"));
    }

    public boolean isLocalLine() {
        return (collapsibleItem.type.equalsIgnoreCase(TYPE_LINE));
    }

    public boolean isLocalFavorite() {
        return (collapsibleItem.type.equalsIgnoreCase(TYPE_LOCAL_FAVORITES));
    }

    public boolean isOtherLeagueHeader() {
        return (collapsibleItem.type.equalsIgnoreCase(TYPE_OTHER_LEAGUES));
    }

    public boolean isClickable() {
        // Only the other-leagues header, the select-a-league row and the favorites section row are
        // clickable; ordinary league items are not.
        return (collapsibleItem.type.equalsIgnoreCase(TYPE_OTHER_LEAGUES)
                || collapsibleItem.type.equalsIgnoreCase(TYPE_SELECT_A_LEAGUE)
                || collapsibleItem.type.equalsIgnoreCase(TYPE_LOCAL_FAVORITES_SEC));
    }

    public String getLogoUrl() {
        // Each resolved object is stored in its field, which changes what isActive and leagueIds
        // return later. When a lookup finds nothing, control falls through to the item's own
        // logo_url.
        String type = collapsibleItem.type;
        if (type.equalsIgnoreCase("league")) {
            league = AddisonLibApp.getApp().getLeagueById(collapsibleItem.object_id);
            if (league != null) {
                return AddisonLibApp.getApp().getLogoUrl(league.logoUrl);
            }
        } else if (type.equalsIgnoreCase("league_group")) {
            leagueGroup = AddisonLibApp.getApp().getLeagueGroupById(collapsibleItem.object_id);
            if (leagueGroup != null) {
                return AddisonLibApp.getApp().getLogoUrl(leagueGroup.logoUrl);
            }
        } else if (type.equalsIgnoreCase("sport")) {
            sport = AddisonLibApp.getApp().getSportById(collapsibleItem.object_id);
            if (sport != null) {
                return AddisonLibApp.getApp().getLogoUrl(sport.logoUrl);
            }
        } else if (type.equalsIgnoreCase("genre")) {
            // A genre without its own logo borrows the generic_headshot entry from the medal URL
            // map. If that map is empty, the item's own logo_url is passed on at the end.
            if (LibHelper.isEmpty(collapsibleItem.logo_url)) {
                HashMap<String, String> pics = AddisonLibApp.getApp().getMedalUrls();
                if (!LibHelper.isEmpty(pics)) {
                    return pics.get("generic_headshot");
                }
            }
        }

        return AddisonLibApp.getApp().getLogoUrl(collapsibleItem.logo_url);
    }

    public static CollapsibleItemDecor newLocalTeamsItem() {
        // Each factory builds a synthetic item whose type starts with __local and whose object_id
        // is -10, so isLocalObject is true for all of them and getStorageKey returns their
        // super_short_name.
        CollapsibleItem item = new CollapsibleItem();
        item.type = TYPE_LOCAL_SPORT;
        item.super_short_name = "Local Teams";
        item.short_name = "Local Teams";
        item.name = "Local Teams";
        item.object_id = -10;
        item.has_favorites_team = true;

        // The logo comes from the sports_icon entry of the icon map. When that map is empty,
        // logo_url stays null.
        HashMap<String, Object> pics = AddisonLibApp.getApp().getIconUrls();
        if (!LibHelper.isEmpty(pics)) {
            item.logo_url = pics.get("sports_icon");
        }
        return new CollapsibleItemDecor(item);
    }

    public boolean isLocalOlySport() {
        return (collapsibleItem.type.equalsIgnoreCase(TYPE_LOCAL_OLY_SPORT));
    }

    public static CollapsibleItemDecor newLocalOlyTeamsItem() {
        CollapsibleItem item = new CollapsibleItem();
        item.type = TYPE_LOCAL_OLY_SPORT;
        item.super_short_name = "Olympics";
        item.short_name = "Olympics";
        item.name = "Olympics";
        item.object_id = -10;
        // Like the local teams and featured athletes entries, this one sets has_favorites_team.
        item.has_favorites_team = true;

        HashMap<String, String> pics = AddisonLibApp.getApp().getMedalUrls();
        if (!LibHelper.isEmpty(pics)) {
            item.logo_url = pics.get("olympic_logo");
        }

        return new CollapsibleItemDecor(item);
    }

    public static CollapsibleItemDecor newAllLeaguesItem() {
        CollapsibleItem item = new CollapsibleItem();
        item.type = TYPE_LOCAL_ALL_LEAGUES;
        item.super_short_name = "All Leagues";
        item.short_name = "All Leagues";
        item.name = "All Leagues";
        item.object_id = -10;

        return new CollapsibleItemDecor(item);
    }

    public static CollapsibleItemDecor newFavoritesItem() {
        CollapsibleItem item = new CollapsibleItem();
        item.type = TYPE_LOCAL_FAVORITES;
        item.name = "My Favorites";
        item.super_short_name = "Favorites";
        item.short_name = "Favorites";
        item.object_id = -10;

        return new CollapsibleItemDecor(item);
    }

    public static CollapsibleItemDecor newFavoritesSectionItem() {
        CollapsibleItem item = new CollapsibleItem();
        item.type = TYPE_LOCAL_FAVORITES_SEC;
        // The section row uses the upper-cased label as its name but keeps mixed-case short names.
        item.name = "Favorites".toUpperCase();
        item.super_short_name = "Fav Section";
        item.short_name = "Fav Section";
        item.object_id = -10;

        return new CollapsibleItemDecor(item);
    }

    public static CollapsibleItemDecor newOthersItem() {
        CollapsibleItem item = new CollapsibleItem();
        item.type = TYPE_OTHER_LEAGUES;
        item.super_short_name = "Other Leagues".toUpperCase();
        item.short_name = item.super_short_name;
        item.name = item.super_short_name;
        item.object_id = -10;

        return new CollapsibleItemDecor(item);
    }

    public static CollapsibleItemDecor newLineItem() {
        CollapsibleItem item = new CollapsibleItem();
        item.type = TYPE_LINE;
        item.super_short_name = "Line";
        item.short_name = "Line";
        item.name = "Line";
        item.object_id = -10;

        return new CollapsibleItemDecor(item);
    }

    public static CollapsibleItemDecor newSelectALeague() {
        CollapsibleItem item = new CollapsibleItem();
        item.type = TYPE_SELECT_A_LEAGUE;
        item.super_short_name = "Select a League";
        item.short_name = "Select a League";
        item.name = "Select a League";
        item.object_id = -10;

        return new CollapsibleItemDecor(item);
    }

    public static CollapsibleItemDecor newAllOlyLeaguesItem() {
        CollapsibleItem item = new CollapsibleItem();
        item.type = TYPE_LOCAL_ALL_OLY_LEAGUES;
        item.super_short_name = "All Olympics";
        item.short_name = "All Olympics";
        item.name = "All Olympics";
        item.object_id = -10;

        return new CollapsibleItemDecor(item);
    }

    public static CollapsibleItemDecor newOlyFeaturedTeamsItem() {
        CollapsibleItem item = new CollapsibleItem();
        item.type = TYPE_LOCAL_TEAM_FEATURED;
        item.super_short_name = "Featured Athletes";
        item.short_name = item.super_short_name;
        item.name = item.super_short_name;
        item.object_id = -10;
        item.has_favorites_team = true;

        HashMap<String, String> pics = AddisonLibApp.getApp().getMedalUrls();
        if (!LibHelper.isEmpty(pics)) {
            item.logo_url = pics.get("generic_headshot");
        }

        return new CollapsibleItemDecor(item);
    }

    public boolean isLocalOlyFeaturedTeams() {
        return collapsibleItem.type.equalsIgnoreCase(TYPE_LOCAL_TEAM_FEATURED);
    }

    /**
     * @return Featured Athletes item
     */
    public static CollapsibleItemDecor newGenericItem() {
        // Shares the Featured Athletes label with newOlyFeaturedTeamsItem but has its own type, no
        // logo and no has_favorites_team flag; isLocalOlyGenericItem tells the two apart.
        CollapsibleItem item = new CollapsibleItem();
        item.type = "__local__generic__";
        item.super_short_name = "Featured Athletes";
        item.short_name = item.super_short_name;
        item.name = item.super_short_name;
        item.object_id = -10;

        return new CollapsibleItemDecor(item);
    }

    public boolean isLocalOlyGenericItem() {
        return collapsibleItem.type.equalsIgnoreCase("__local__generic__");
    }

    /**
     * Scans all stored favorites for the collective entry types. Each branch returns true on the
     * first match, and any other type, or an empty list or store, gives false. Ids are compared as
     * strings, so each list entry must equal String.valueOf of the stored id exactly.
     */
    public boolean hasCollectiveFavorites() {
        if (isLocalOlySport()) {
            Map<String, FavoriteItem> favoriteItemMap = AddisonLib.getFavoriteStorage().getAllFavorites();
            if (!LibHelper.isEmpty(favoriteItemMap)) {
                for (FavoriteItem item : favoriteItemMap.values()) {
                    // For the oly sport entry, any Olympic favorite of any type counts.
                    if (item.isOlympics)
                        return true;
                }
            }

        } else if (isLocalOlyFeaturedTeams()) {
            String[] teamIds = AddisonLibApp.getApp().getFeaturedTeamsList();
            if (!LibHelper.isEmpty(teamIds)) {
                List<String> teamIdList = Arrays.asList(teamIds);
                Map<String, FavoriteItem> favoriteItemMap = AddisonLib.getFavoriteStorage().getAllFavorites();
                if (!LibHelper.isEmpty(favoriteItemMap)) {
                    for (FavoriteItem item : favoriteItemMap.values()) {
                        // Featured athletes need an Olympic favorite of type 0 whose id is in the
                        // featured list.
                        if (item.isOlympics && item.type == 0 && teamIdList.contains(String.valueOf(item.id)))
                            return true;
                    }
                }
            }
        } else if (isLocalSport()) {
            String[] teamIds = AddisonLibApp.getApp().getLocalTeamsList();
            if (!LibHelper.isEmpty(teamIds)) {
                List<String> teamIdList = Arrays.asList(teamIds);
                Map<String, FavoriteItem> favoriteItemMap = AddisonLib.getFavoriteStorage().getAllFavorites();
                if (!LibHelper.isEmpty(favoriteItemMap)) {
                    for (FavoriteItem item : favoriteItemMap.values()) {
                        // Local teams drop the Olympic check: any type 0 favorite listed among the
                        // local teams counts.
                        if (item.type == 0 && teamIdList.contains(String.valueOf(item.id)))
                            return true;
                    }
                }
            }
        } else if (collapsibleItem.type.equalsIgnoreCase("genre")) {
            // Genre entries read only args league_ids here, even when the item has children, and
            // match each favorite's league id rather than its own id.
            if (!LibHelper.isEmpty(collapsibleItem.args) && collapsibleItem.args.containsKey("league_ids")) {
                // The list must hold bare comma-separated ids. "3,7" splits into "3" and "7", and
                // any spaces around an id stay in its piece.
                String[] leagueIds = collapsibleItem.args.get("league_ids").split(",");
                if (!LibHelper.isEmpty(leagueIds)) {
                    List<String> teamIdList = Arrays.asList(leagueIds);
                    Map<String, FavoriteItem> favoriteItemMap = AddisonLib.getFavoriteStorage().getAllFavorites();
                    if (!LibHelper.isEmpty(favoriteItemMap)) {
                        for (FavoriteItem item : favoriteItemMap.values()) {
                            if (item.isOlympics && item.type == 0 && teamIdList.contains(String.valueOf(item.getLeagueId())))
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
