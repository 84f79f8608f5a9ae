/*
 * Builds the league menu view for one of three menu types (2, 5 or 9) and stores the user's choice
 * for that type in UserFavoritePref. The constructor loads favorites, the saved selection and the
 * collapse threshold before buildPopup, because generateData reads all three while the adapter is
 * created. For type 2, generateData turns game tags into per-league sets of live game ids, moves
 * favorite items into a top section and sets live counts; getLatestCount later fetches fresh tags
 * and rebuilds the whole list. Clicks go through handleItemClick, which stores the key, moves the
 * isSelected flag, redraws the list and calls the listener.
 */
package com.zalsavan.addison.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.VolleyError;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetGameTagsData;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.model.GameTags;
import com.zalsavan.libaddison.model.Sport;
import com.zalsavan.libaddison.model.config.AppConfigModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.util.CollapsibleDataGenerator;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class LeagueMenuPopup {
    public static final String LEAGUE_MENU_SELECTION_CHANGED = LeagueMenuPopup.class.getPackage() + ".LEAGUE_MENU_SELECTION_CHANGED";
    public static final Sport LOCAL_ALL_LEAGUES = new Sport("local", -10, "All Leagues", 0, "at", 0);
    public static final Sport LOCAL_ALL_OLYMPICS = new Sport("local", -10, "All Olympics", 0, "at", 0);
    public static final Sport LOCAL_FAVORITES = new Sport("local", -10, "Favorites", 0, "at", 0);
    public static final Sport LOCAL_OTHER_LEAGUES = new Sport("local", -10, "Other Leagues", 0, "at", 0);
    private static final boolean REMOVE_FAVORITES = true;
    private CollapsibleListAdapter adapter;
    /**
     * Minimum number of favorite children of one parent that keeps them grouped under that parent
     * in the favorites section; at the Integer.MAX_VALUE default, used when the config gives no
     * value, favorite children are listed flat.
     */
    private int collapsibleSize = Integer.MAX_VALUE;
    /**
     * Item currently flagged isSelected, kept so a new click can clear the old flag; mergeData
     * replaces it whenever the list is regenerated.
     */
    private CollapsibleItemDecor selectedItem;
    /**
     * Null until the first successful fetch in getLatestCount, so the first build shows no live
     * counts; generateLiveGamesData also writes the id maps back into this object.
     */
    private GameTags gameTags;
    /**
     * 2 is the guide menu, the only one with a favorites section, live counts and a fetch; 5 and 9
     * use the teams and Rotoworld preferences; any other value gets a plain generator and stores
     * nothing on click.
     */
    private int leagueMenuType = 2;
    private Context context;
    private View view;
    /**
     * Storage key saved for this menu type, compared case-insensitively in mergeData; it stays
     * null for types other than 2, 5 and 9, so no item starts selected.
     */
    private String currentSelection;
    private boolean showSelected;
    private LeagueMenuPopup.OnItemSelected selectedListener;
    /**
     * Favorite leagues and league groups keyed by Helper.getStorageKey(id, type), read once at
     * construction; the lookups below use type 1 for a league id and type 2 for a league group id.
     */
    private Map<String, FavoriteItem> favoriteItemMap;

    public LeagueMenuPopup(Context context, int leagueMenuType, boolean showSelected, LeagueMenuPopup.OnItemSelected listener) {
        this.context = context;
        this.leagueMenuType = leagueMenuType;
        this.selectedListener = listener;
        this.showSelected = showSelected;
        this.favoriteItemMap = UserFavoritePref.getInstance().getLeaguesFavorites();
        // Each menu type keeps its own saved selection.
        if (leagueMenuType == 2) {
            this.currentSelection = UserFavoritePref.getInstance().getGuideLeagueMenu();
        } else if (leagueMenuType == 5) {
            this.currentSelection = UserFavoritePref.getInstance().getTeamsLeagueMenu();
        } else if (leagueMenuType == 9) {
            this.currentSelection = UserFavoritePref.getInstance().getRotoworldLeagueMenu();
        }
        AppConfigModel appConfigData = App.getApp().getAppConfigData();
        if (appConfigData != null && appConfigData.features != null &&
                appConfigData.features.menu != null) {
            // The config value replaces the Integer.MAX_VALUE default only when the whole
            // features.menu chain is present.
            collapsibleSize = appConfigData.features.menu.minimum_collapse;
        }

        // Must come after the fields above are set, because generateData reads favorites, the
        // saved selection and collapsibleSize while the adapter is created.
        view = buildPopup();
        if (leagueMenuType == 2) {
            // Started after buildPopup because the success callback swaps the adapter's data; only
            // the guide menu shows live counts.
            getLatestCount();
        }
    }

    public View getView() {
        return view;
    }

    /**
     * Fetches game tags asynchronously and, on success with at least one game, regenerates the
     * whole list so the live counts fill in. Both error callbacks are empty, so after a failed
     * fetch the list stays as first built, without counts.
     */
    private void getLatestCount() {
        new GetGameTagsData(new GetDataResponse<GameTags>() {
            @Override
            public void onSuccess(GameTags data) {
                gameTags = data;
                if (gameTags != null && !Helper.isEmpty(gameTags.games)) {
                    adapter.updateData(generateData());
                }
            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onError(int statusCode, String errorMessage) {

            }
        }).getData();
    }

    /**
     * Inflates the menu layout without a parent, fills the ExpandableListView from generateData
     * and sends both group and child clicks to handleItemClick.
     */
    private View buildPopup() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.view_league_menu, null);
        ExpandableListView listView = (ExpandableListView) popupView.findViewById(R.id.league_menu);
        // Removes the default expand arrow from group rows.
        listView.setGroupIndicator(null);
        // The adapter's favorites flag is on only for the guide menu when the user has at least
        // one favorite league or group; showInActive returns false only for the Rotoworld menu
        // (type 9).
        adapter = new CollapsibleListAdapter(context, generateData(), !Helper.isEmpty(favoriteItemMap) && leagueMenuType == 2) {
            @Override
            public boolean showInActive() {
                return leagueMenuType != 9;
            }
        }.setShowSelected(showSelected);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning false lets ExpandableListView expand or collapse a group that has
                // children; a childless group is itself a choice, so its click is handled and
                // consumed.
                if (adapter.getChildrenCount(i) > 0) {
                    return false;
                }

                CollapsibleItemDecor item = adapter.getGroup(i);
                handleItemClick(item);
                return true;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                CollapsibleItemDecor item = adapter.getChild(i, i1);
                handleItemClick(item);
                return true;
            }
        });
        return popupView;
    }

    /**
     * Moves favorites out of allLeagues into favorites, which already holds the All Leagues items,
     * looking one level into children. A top-level favorite moves as it is. Favorite children are
     * copied without their own children; the copies are listed flat when there are fewer than
     * collapsibleSize, otherwise under a copy of the parent, or under the parent itself once it
     * has no children left. Example with collapsibleSize 3: a parent with five children, two of
     * them favorites, gives two flat entries and keeps three children in the main list.
     */
    private void populateFavoritesData(List<CollapsibleItemDecor> favorites, List<CollapsibleItemDecor> allLeagues) {
        ListIterator<CollapsibleItemDecor> listIterator = allLeagues.listIterator();
        // Makes sure the section, line and favorites header trio is added once, before the first
        // favorite, whether that favorite is found at top level or among children.
        boolean addedFav = false;
        while (listIterator.hasNext()) {
            CollapsibleItemDecor item = listIterator.next();
            if (item.isFavorite) {
                if (!addedFav) {
                    // need to add headers
                    favorites.add(CollapsibleItemDecor.newFavoritesSectionItem());
                    favorites.add(CollapsibleItemDecor.newLineItem());
                    favorites.add(CollapsibleItemDecor.newFavoritesItem());
                    addedFav = true;
                }
                favorites.add(item);
                // Removing through the iterator keeps the walk valid while the list shrinks.
                listIterator.remove();
                continue;
            }
            if (item.getChildrenCount() > 0) {
                List<CollapsibleItemDecor> favChildren = new ArrayList<>();
                ListIterator<CollapsibleItemDecor> favIt = item.getChildren().listIterator();
                while (favIt.hasNext()) {
                    CollapsibleItemDecor favChild = favIt.next();
                    if (favChild.isFavorite) {
                        if (!addedFav) {
                            // need to add headers
                            favorites.add(CollapsibleItemDecor.newFavoritesSectionItem());
                            favorites.add(CollapsibleItemDecor.newLineItem());
                            favorites.add(CollapsibleItemDecor.newFavoritesItem());
                            addedFav = true;
                        }


                        // The copy goes to the favorites section; the original child is taken out
                        // of its parent below, except for Olympic sports.
                        CollapsibleItemDecor parentToFavoritesCopy = new CollapsibleItemDecor(favChild, true);
                        parentToFavoritesCopy.isInLeagueMenuFavSection = true;
                        favChildren.add(parentToFavoritesCopy);
                        int numLeagues = 0;
                        int favLeagues = 0;

                        // Counts grandchildren that can be favorite leagues and how many of those
                        // are favorites: three such leagues with two favorites gives
                        // allChildrenFavs false, three of three gives true, and none gives false.
                        if (parentToFavoritesCopy.getChildrenCount() > 0) {
                            for (CollapsibleItemDecor child : parentToFavoritesCopy.getChildren()) {
                                if (child.getCollapsibleItem().has_favorites_league) {
                                    numLeagues++;
                                    String leagueFavKey = Helper.getStorageKey(child.getId(), child.getFavoriteType());
                                    if (favoriteItemMap.containsKey(leagueFavKey)) {
                                        favLeagues++;
                                    }
                                }
                            }
                        }

                        parentToFavoritesCopy.setChildren(null); // don't need these kids anymore
                        parentToFavoritesCopy.allChildrenFavs = numLeagues > 0 && numLeagues == favLeagues;

                        // olympic sports stay in the main list unless all of their leagues are favorites
                        if (item.isLocalOlySport() && (numLeagues <= 0 || numLeagues != favLeagues)) {
                            // The copy is already in favChildren, so such a sport shows both in
                            // the favorites section and in the main list.
                            continue;
                        }

                        // Removing the favorite from the parent in the main list is what can leave
                        // that parent with no children.
                        favIt.remove();
                    }
                }

                // Reached when every child was moved out: with enough favorites, the parent itself
                // moves to the favorites section, now holding the copies.
                if (item.getChildrenCount() == 0 && favChildren.size() >= collapsibleSize) {
                    item.setChildren(favChildren);
                    favorites.add(item);
                    listIterator.remove();
                    continue;
                }

                if (!Helper.isEmpty(favChildren)) {
                    // Too few favorites to group, so the copies are listed flat.
                    if (favChildren.size() < collapsibleSize) {
                        favorites.addAll(favChildren);

                        // can only remove actual parents but we need to search through all hierarchy and pull out favorites
                        if (item.getChildrenCount() == 0) {
                            listIterator.remove();
                        }
                        continue;
                    }
                    // Enough favorites to group while the parent keeps other children: a copy of
                    // the parent carries the favorites and the original stays in the main list.
                    CollapsibleItemDecor parentToFavoritesCopy = new CollapsibleItemDecor(item);
                    parentToFavoritesCopy.setChildren(favChildren);
                    favorites.add(parentToFavoritesCopy);
                }
            }
        }

        // With no favorite leagues but some favorite teams, the favorites headers are still added.
        if (!addedFav && !Helper.isEmpty(UserFavoritePref.getInstance().getLeaguesMenuTeamFavorites(App.getApp().isOlympicsApp()))) {
            favorites.add(CollapsibleItemDecor.newFavoritesSectionItem());
            favorites.add(CollapsibleItemDecor.newLineItem());
            favorites.add(CollapsibleItemDecor.newFavoritesItem());
        }

        // Closes the favorites part with an others header and a line; everything generateData
        // appends after it is the remaining main list.
        favorites.add(CollapsibleItemDecor.newOthersItem());
        favorites.add(CollapsibleItemDecor.newLineItem());
    }

    /**
     * True only when the map holds the league's type-1 storage key; an empty map gives false.
     */
    private boolean isFavoriteLeagueId(int leagueId, Map<String, FavoriteItem> userFavoriteItemMap) {
        if (!Helper.isEmpty(userFavoriteItemMap)) {
            return userFavoriteItemMap.containsKey(LibHelper.getStorageKey(leagueId, 1));
        }
        return false;
    }

    /**
     * Sets a live game count on each top-level item and its children, then the totals. Counts are
     * sizes of game id sets, so a game listed under two leagues counts once in a parent or a
     * total. Items before the isOtherLeagueHeader item form the favorites section (favLeaguesOnly
     * true): there, items that list league ids count only favorite leagues, and after it only the
     * others. Example: a child lists league 10 (favorite) and league 11; its favorites-section
     * copy counts 10's games and its main-list entry counts 11's.
     */
    private void setLiveGamesCount(List<CollapsibleItemDecor> allLeagues) {
        Set<Integer> all = new HashSet<>();
        // keep track of favorites here as well
        Set<Integer> favorites = new HashSet<>();
        Set<Integer> olympicLiveGameIds = new HashSet<>();
        Map<String, FavoriteItem> userFavoriteItemMap = UserFavoritePref.getInstance().getLeaguesFavorites();
        // Turns false at the others header and stays false for the rest of the list.
        Boolean favLeaguesOnly = true;
        CollapsibleItemDecor localFavorite = null;
        for (CollapsibleItemDecor item : allLeagues) {
            if (item.isOtherLeagueHeader()) {
                favLeaguesOnly = false;
                continue;
            }
            Boolean isOlympicItem = item.isLocalOlySport() || item.isLocalOlyGenericItem();
            if (item.getChildrenCount() > 0) {
                Set<Integer> subOneTotal = new HashSet<>();
                for (CollapsibleItemDecor subOneItem : item.getChildren()) {
                    // need to check item type and check the relevant set
                    // in some instances the favorite is stored different from the type
                    int favoriteType = subOneItem.getFavoriteType();
                    // Starts empty for the branches that gather ids; the type 1 and 2 lookups
                    // replace it with the map entry, which is null when that id has no live games.
                    Set<Integer> liveGameIds = new HashSet<>();
                    if (favoriteType == 1) {
                        if (gameTags != null && !Helper.isEmpty(gameTags.leagueIdLiveGameIds)) {
                            liveGameIds = gameTags.leagueIdLiveGameIds.get(subOneItem.getId());
                        }
                    } else if (favoriteType == 2) {
                        if (gameTags != null && !Helper.isEmpty(gameTags.leagueGroupIdLiveGameIds)) {
                            liveGameIds = gameTags.leagueGroupIdLiveGameIds.get(subOneItem.getId());
                        }
                    } else if (App.getApp().isOlympicsApp() && favoriteType == 5) {
                        if (subOneItem.getCollapsibleItem() != null && subOneItem.getCollapsibleItem().children != null && subOneItem.getCollapsibleItem().children.size() > 0) {
                            List<Integer> olympicLeagues = new ArrayList<>();
                            // need to grab all the leagues below, also inside genres
                            for (CollapsibleItem child : subOneItem.getCollapsibleItem().children) {
                                if ("genre".equalsIgnoreCase(child.type)) {
                                    if (child.children != null && child.children.size() > 0) {
                                        for (CollapsibleItem grandChild : child.children) {
                                            if ("league".equalsIgnoreCase(grandChild.type)) {
                                                int id = grandChild.object_id;
                                                if (favLeaguesOnly.booleanValue() == isFavoriteLeagueId(id, userFavoriteItemMap)) {
                                                    olympicLeagues.add(id);
                                                }
                                            }
                                        }
                                    }
                                } else if ("league".equalsIgnoreCase(child.type)) {
                                    int id = child.object_id;
                                    if (favLeaguesOnly.booleanValue() == isFavoriteLeagueId(id, userFavoriteItemMap)) {
                                        olympicLeagues.add(id);
                                    }
                                }
                            }
                            if (gameTags != null && !Helper.isEmpty(gameTags.leagueIdLiveGameIds)) {
                                for (Integer leagueId : olympicLeagues) {
                                    Set<Integer> vals = gameTags.leagueIdLiveGameIds.get(leagueId);
                                    if (!Helper.isEmpty(vals)) {
                                        liveGameIds.addAll(vals);
                                    }
                                }
                            }
                        }
                    } else if (favoriteType == 5 && !Helper.isEmpty(subOneItem.getCollapsibleItem().args)
                            && subOneItem.getCollapsibleItem().args.containsKey("league_ids")) {
                        // Outside the Olympics app a type 5 child names its leagues in the
                        // league_ids argument as comma-separated integers; Integer.parseInt throws
                        // on any entry that is not a number after trimming.
                        String[] leagueIdStrings = subOneItem.getCollapsibleItem().args.get("league_ids").split(",");
                        List<Integer> argLeagues = new ArrayList<>();
                        for (String leagueIdString : leagueIdStrings) {
                            int id = Integer.parseInt(leagueIdString.trim());
                            if (favLeaguesOnly.booleanValue() == isFavoriteLeagueId(id, userFavoriteItemMap)) {
                                argLeagues.add(id);
                            }
                        }
                        if (gameTags != null && !Helper.isEmpty(gameTags.leagueIdLiveGameIds)) {
                            for (Integer leagueId : argLeagues) {
                                Set<Integer> vals = gameTags.leagueIdLiveGameIds.get(leagueId);
                                if (!Helper.isEmpty(vals)) {
                                    liveGameIds.addAll(vals);
                                }
                            }
                        }
                    }
                    // Null only after a type 1 or 2 lookup with no entry; the child's count is
                    // then left unchanged.
                    if (liveGameIds != null) {
                        subOneItem.setLiveGameCount(liveGameIds.size());
                        subOneTotal.addAll(liveGameIds);
                        // The favorites total takes favorite children or any Olympic child, but
                        // only while still in the favorites section.
                        if ((subOneItem.isFavorite || isOlympicItem) && favLeaguesOnly) {
                            favorites.addAll(liveGameIds);
                        }
                        if (App.getApp().isOlympicsApp() && isOlympicItem) {
                            olympicLiveGameIds.addAll(liveGameIds);
                        }
                    }
                }


                // A parent's count is the number of distinct games across its children: children
                // with {1,2} and {2,3} give 3.
                item.setLiveGameCount(subOneTotal.size());
                all.addAll(subOneTotal);
            } else {
                // Leaf items use the same lookups, but a type 5 item in the Olympics app counts
                // only its favorite leagues, whatever the section, and adds to the Olympic total.
                int favoriteType = item.getFavoriteType();
                Set<Integer> liveGameIds = new HashSet<>();
                if (favoriteType == 1) {
                    if (gameTags != null && !Helper.isEmpty(gameTags.leagueIdLiveGameIds)) {
                        liveGameIds = gameTags.leagueIdLiveGameIds.get(item.getId());
                    }
                } else if (favoriteType == 2) {
                    if (gameTags != null && !Helper.isEmpty(gameTags.leagueGroupIdLiveGameIds)) {
                        liveGameIds = gameTags.leagueGroupIdLiveGameIds.get(item.getId());
                    }
                } else if (App.getApp().isOlympicsApp() && favoriteType == 5) {
                    List<Integer> olympicLeagues = new ArrayList<>();
                    if (item.getCollapsibleItem() != null && item.getCollapsibleItem().children != null && item.getCollapsibleItem().children.size() > 0) {
                        // need to grab all the leagues below
                        for (CollapsibleItem child : item.getCollapsibleItem().children) {
                            // Only direct league children are read here; genre nodes are not
                            // searched in this branch.
                            if (child.type.equals("league")) {
                                Integer id = child.object_id;
                                if (isFavoriteLeagueId(id, userFavoriteItemMap)) {
                                    olympicLeagues.add(id);
                                }
                            }
                        }
                    }
                    if (gameTags != null && !Helper.isEmpty(gameTags.leagueIdLiveGameIds)) {
                        for (Integer leagueId : olympicLeagues) {
                            Set<Integer> vals = gameTags.leagueIdLiveGameIds.get(leagueId);
                            if (!Helper.isEmpty(vals)) {
                                liveGameIds.addAll(vals);
                            }
                        }
                    }
                    olympicLiveGameIds.addAll(liveGameIds);
                }
                if (liveGameIds != null) {
                    item.setLiveGameCount(liveGameIds.size());
                    all.addAll(liveGameIds);
                    if (item.isFavorite) {
                        favorites.addAll(liveGameIds);
                    }
                }
            }
            // The first local favorites item gets the favorites total after the loop.
            if (localFavorite == null && item.isLocalFavorite()) {
                localFavorite = item;
            }
        }

        // Index 0 is the All Leagues item that generateData adds first, so the list must not be
        // empty; it gets every distinct live game.
        allLeagues.get(0).setLiveGameCount(all.size());

        if (App.getApp().isOlympicsApp()) {
            // In the Olympics app index 1 is the All Olympics item.
            allLeagues.get(1).setLiveGameCount(olympicLiveGameIds.size());
        }

        if (localFavorite != null) {
            localFavorite.setLiveGameCount(favorites.size());
        }
    }

    /**
     * Builds the full item list for the current menu type; it runs at build time and again after
     * each successful fetch, so it derives everything from fields and preferences.
     */
    private List<CollapsibleItemDecor> generateData() {
        CollapsibleDataGenerator generator;
        if (leagueMenuType == 2) {
            generator = new CollapsibleDataGenerator().setSortByActiveness().setIsForGuideTabsMenu();
        } else if (leagueMenuType == 5) {
            generator = new CollapsibleDataGenerator().setSortByActiveness().setIsForLeagueTabsMenu();
        } else if (leagueMenuType == 9) {
            // The Rotoworld menu uses its own source data and keeps the generator's order.
            generator = new CollapsibleDataGenerator(App.getApp().getRotoworldCollapsibleData()).setIsForGuideTabsMenu();
        } else {
            generator = new CollapsibleDataGenerator().setSortByActiveness();
        }
        List<CollapsibleItemDecor> normalItems = generator.generate();

        List<CollapsibleItemDecor> allData = new ArrayList<>();
        if (leagueMenuType == 2) {
            // Fills the id maps in gameTags first, since setLiveGamesCount reads them; while
            // gameTags is null this does nothing.
            generateLiveGamesData();

            if (gameTags != null && !Helper.isEmpty(gameTags.games)) {
                int size = gameTags.games.size();
            }
            List<CollapsibleItemDecor> favoriteItems = new ArrayList<>();
            // add all guide
            favoriteItems.add(CollapsibleItemDecor.newAllLeaguesItem());
            if (App.getApp().isOlympicsApp()) {
                favoriteItems.add(CollapsibleItemDecor.newAllOlyLeaguesItem());
                CollapsibleDataGenerator oly = new CollapsibleDataGenerator(App.getApp().getOlyCollapsibleData());
                oly.setIsForGuideTabsMenu();

                // The Olympics app puts a local teams item, whose children come from the Olympic
                // data, ahead of the normal items.
                CollapsibleItemDecor teamsOly = CollapsibleItemDecor.newLocalOlyTeamsItem();
                teamsOly.setChildren(oly.generate());

                List<CollapsibleItemDecor> olyStuff = new ArrayList<>();
                olyStuff.add(teamsOly);
                olyStuff.addAll(normalItems);
                normalItems = olyStuff;
            }
            // Favorites are pulled out after the Olympic item is in place, so its favorite
            // children can move too.
            populateFavoritesData(favoriteItems, normalItems);

            allData.addAll(favoriteItems);
            allData.addAll(normalItems);
            // Counts need the final order: All Leagues first and, in the Olympics app, All
            // Olympics second.
            setLiveGamesCount(allData);
        } else {
            allData.addAll(normalItems);
        }

        // Only top-level items and their direct children are checked against the saved selection.
        for (CollapsibleItemDecor item : allData) {
            mergeData(item);
            if (!Helper.isEmpty(item.getChildren())) {
                for (CollapsibleItemDecor sub : item.getChildren()) {
                    mergeData(sub);
                }
            }
        }
        return allData;
    }

    /**
     * Flags the item when its storage key equals the saved selection, ignoring case; when several
     * items share the key, each is flagged and selectedItem ends on the last one.
     */
    private CollapsibleItemDecor mergeData(CollapsibleItemDecor item) {
        String key = item.getStorageKey();
        // if the user has selected this one earlier use it
        if (!Helper.isEmpty(key) && key.equalsIgnoreCase(currentSelection)) {
            selectedItem = item;
            selectedItem.isSelected = true;
        }
        return item;
    }


    /**
     * Reads each game as a list of [type, value] string pairs and adds the game id to the live set
     * of every league and league group it names. Pairs whose size is not two, and unknown types,
     * are skipped; a null value becomes -1, and a game with no game pair uses id 0. Adding to sets
     * makes a repeated run on the same tags harmless. Any exception, such as a value that is not a
     * number, resets both maps to empty and drops all counts.
     */
    private void generateLiveGamesData() {
        if (gameTags != null && !Helper.isEmpty(gameTags.games)) {
            // Counted only for the debug log at the end.
            int favoriteGames = 0;
            try {
                for (List<List<String>> game : gameTags.games) {
                    List<Integer> leagueIds = null;
                    List<Integer> leagueGroupIds = null;
                    List<Integer> teamIds = null;
                    int gameId = 0;
                    if (!Helper.isEmpty(game)) {
                        for (List<String> sport : game) {
                            if (!Helper.isEmpty(sport) && sport.size() == 2) {
                                String type = sport.get(0) == null ? "" : sport.get(0);
                                int val = sport.get(1) == null ? -1 : Integer.parseInt(sport.get(1));
                                switch (type) {
                                    case "sport":
                                        // do nothing for now
                                        break;
                                    case "league":
                                        if (leagueIds == null) {
                                            leagueIds = new ArrayList<>();
                                        }
                                        leagueIds.add(val);
                                        break;
                                    case "league_group":
                                        if (leagueGroupIds == null) {
                                            leagueGroupIds = new ArrayList<>();
                                        }
                                        leagueGroupIds.add(val);
                                        break;
                                    case "team":
                                        if (teamIds == null) {
                                            teamIds = new ArrayList<>();
                                        }
                                        teamIds.add(val);
                                        break;
                                    case "game":
                                        gameId = val;
                                        break;
                                }
                            }
                        }
                    }

                    // Records whether this game has already counted toward favoriteGames;
                    // league-group and team matches add only while it is false.
                    boolean isFavorite = false;

                    // check league first
                    if (!Helper.isEmpty(leagueIds)) {
                        for (int leagueId : leagueIds) {
                            Set<Integer> liveGameIds = new HashSet<>();
                            // Reuses the league's existing set or starts a new one; put stores it
                            // either way.
                            if (gameTags.leagueIdLiveGameIds.containsKey(leagueId)) {
                                liveGameIds = gameTags.leagueIdLiveGameIds.get(leagueId);
                            }
                            liveGameIds.add(gameId);
                            gameTags.leagueIdLiveGameIds.put(leagueId, liveGameIds);

                            boolean isSubOneFavorite = !Helper.isEmpty(favoriteItemMap) && favoriteItemMap.containsKey(Helper.getStorageKey(leagueId, 1));
                            if (isSubOneFavorite) {
                                isFavorite = true;
                                favoriteGames++;
                            }
                        }
                    }

                    if (!Helper.isEmpty(leagueGroupIds)) {
                        for (int leagueGroupId : leagueGroupIds) {
                            Set<Integer> liveGameIds = new HashSet<>();
                            if (gameTags.leagueGroupIdLiveGameIds.containsKey(leagueGroupId)) {
                                liveGameIds = gameTags.leagueGroupIdLiveGameIds.get(leagueGroupId);
                            }
                            liveGameIds.add(gameId);
                            gameTags.leagueGroupIdLiveGameIds.put(leagueGroupId, liveGameIds);

                            FavoriteItem sub2Item = new FavoriteItem(2);
                            sub2Item.id = leagueGroupId;

                            boolean isSubTwoFavorite = !Helper.isEmpty(favoriteItemMap) && favoriteItemMap.containsKey(Helper.getStorageKey(leagueGroupId, 2));
                            // still want to add the game but don't count it as a favorite if the league is already a favorite
                            if (!isFavorite && isSubTwoFavorite) {
                                isFavorite = true;
                                favoriteGames++;
                            }
                        }
                    }

                    if (!Helper.isEmpty(teamIds)) {
                        for (int teamId : teamIds) {
                            // A team counts as a favorite when the app holds a favorite entry for
                            // its id.
                            boolean isSubThreeFavorite = App.getApp().getFavoriteTeamByTeamId(teamId) != null;
                            if (!isFavorite && isSubThreeFavorite) {
                                isFavorite = true;
                                favoriteGames++;
                            }
                        }
                    }

                    boolean hasGame = App.getApp().getGameById(gameId) != null;
                    if (!isFavorite && hasGame) {
                        favoriteGames++;
                    }
                }

            } catch (Exception e) {
                Log.e(App.LOG_TAG, "Error with reading gamecounts: " + e);
                gameTags.leagueIdLiveGameIds = new HashMap<>();
                gameTags.leagueGroupIdLiveGameIds = new HashMap<>();
                favoriteGames = 0;
            }
            Log.d(App.LOG_TAG, "in favorites:" + Integer.toString(favoriteGames));
        }
    }


    /**
     * Only items with a storage key are choices; items without one do nothing. The key is saved in
     * the preference for this menu type, the isSelected flag moves to the item, the adapter
     * redraws and the listener is called, so selectedListener must not be null.
     */
    private void handleItemClick(CollapsibleItemDecor item) {
        String key = item.getStorageKey();
        if (!Helper.isEmpty(key)) {
            if (leagueMenuType == 2) {
                UserFavoritePref.getInstance().setGuideLeagueMenu(key, item.getStorageName());
            } else if (leagueMenuType == 5) {
                UserFavoritePref.getInstance().setTeamsLeagueMenu(key, item.getStorageName());
            } else if (leagueMenuType == 9) {
                UserFavoritePref.getInstance().setRotoworldLeagueMenu(key, item.getStorageName());
            }
            item.isSelected = true;
            if (selectedItem != null) {
                selectedItem.isSelected = false;
            }
            selectedItem = item;

            adapter.notifyDataSetChanged();
            selectedListener.onSelected();
        }
    }

    /**
     * Callback with no arguments, fired after a choice has been stored.
     */
    public interface OnItemSelected {
        void onSelected();
    }
}
