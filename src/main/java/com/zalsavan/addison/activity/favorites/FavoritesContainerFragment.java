/*
 * Chooses which screen the favorites tab shows and builds the feed lists it displays from the
 * user's stored favorites. When the view is created it puts either a local-teams picker or the
 * multimedia favorites fragment into the container with id fragment_content. Tab selection events
 * and multimedia details screens go through its own child frame. The static generators read the
 * favorites store, the menu tree and the saved user order, and return a pair of lists: carousel
 * feeds first, news feeds second. The data path is used only when no order is saved; otherwise the
 * user-order path is used.
 */
package com.zalsavan.addison.activity.favorites;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.sports_talk.MultimediaDetailsContainerFragment;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueGroup;
import com.zalsavan.libaddison.model.Provider;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Favorites container fragment that shows content based on the user's favorites
 */

public class FavoritesContainerFragment extends BaseAddisonFragment implements MainActivity.ITabFragmentSelectionChanged, MultimediaDetailsContainerFragment.DetailsFetcher {
    public static final int REQUEST_CODE_USER_FAVORITES = 1003;

    /**
     * Target of the DetailsFetcher delegation; it stays null until setDetailsFetcher is called.
     */
    private MultimediaDetailsContainerFragment.DetailsFetcher fetcher;

    /**
     * Builds the view in code as a single FrameLayout and discards the view returned by super. The
     * FrameLayout's id, leagues_sub_fragment_content, is the container that the tab callbacks and
     * showMultimediaDetails look up through the child fragment manager.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        frameLayout.setId(R.id.leagues_sub_fragment_content);
        return frameLayout;
    }

    /**
     * Picks the first screen once the view exists, using the parent fragment manager and the
     * fragment_content container rather than this fragment's own frame.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Provider provider = UserSettingsPref.getInstance().getProvider();
        // The local-teams picker is shown only when both generated lists are empty and a provider
        // with a non-empty id is stored; in every other case, including no provider, the
        // multimedia fragment is shown.
        if (!hasFavoritesToShow() && provider != null && !Helper.isEmpty(provider.id)) {
            getFragmentManager().beginTransaction().replace(R.id.fragment_content, new FavoriteLocalTeams()).commit();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.fragment_content, new FavoritesMultimediaFragment2()).commit();
        }
    }

    @Override
    protected void onInternetChanged(boolean upDownState) {
    }

    /**
     * Passes the selection event on to whatever fragment currently sits in the child frame, and
     * only if that fragment also implements the tab callback interface. The two methods below
     * follow the same pattern for unselect and reselect.
     */
    @Override
    public void onTabFragmentSelected() {
        Fragment f = getChildFragmentManager().findFragmentById(R.id.leagues_sub_fragment_content);
        if (f instanceof MainActivity.ITabFragmentSelectionChanged)
            ((MainActivity.ITabFragmentSelectionChanged) f).onTabFragmentSelected();
    }

    @Override
    public void onTabFragmentUnSelected() {
        Fragment f = getChildFragmentManager().findFragmentById(R.id.leagues_sub_fragment_content);
        if (f instanceof MainActivity.ITabFragmentSelectionChanged)
            ((MainActivity.ITabFragmentSelectionChanged) f).onTabFragmentUnSelected();
    }

    @Override
    public void onTabFragmentReSelected() {
        Fragment f = getChildFragmentManager().findFragmentById(R.id.leagues_sub_fragment_content);
        if (f instanceof MainActivity.ITabFragmentSelectionChanged)
            ((MainActivity.ITabFragmentSelectionChanged) f).onTabFragmentReSelected();
    }

    /**
     * Swaps the child frame's content for a details screen tagged with the favorites caller
     * constant. Because the transaction is added to the back stack, Back restores the previous
     * child fragment.
     */
    public void showMultimediaDetails(int index, String sectionUrl) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.leagues_sub_fragment_content,
                        MultimediaDetailsContainerFragment.newInstance(index, sectionUrl, MultimediaDetailsContainerFragment.CALLER_FAVORITES_SECTION, false))
                .addToBackStack(null)
                .commit();
    }

    //Delegate the DetailsFetcher methods to the registered fetcher
    @Override
    public MultimediaDetailsContainerFragment.MediaUnion getMediaUnionItem(int index) {
        // Both delegate methods assume setDetailsFetcher has already run; until then fetcher is
        // null and the call fails.
        return fetcher.getMediaUnionItem(index);
    }

    @Override
    public int getMediaUnionItemCount() {
        return fetcher.getMediaUnionItemCount();
    }

    public void setDetailsFetcher(MultimediaDetailsContainerFragment.DetailsFetcher fetcher) {
        this.fetcher = fetcher;
    }

    /**
     * Rebuilds the full data just to test it, so any side effects of generateData also happen
     * here, such as dropping a stale player key from the saved order. It returns true when either
     * the carousel list or the news list has at least one entry.
     */
    public static boolean hasFavoritesToShow() {
        Pair<List<FavoritesMultimediaFragment.SportsTalkFeed>, List<FavoritesMultimediaFragment.SportsTalkFeed>> data = generateData();
        return (!Helper.isEmpty((Collection) data.first) || !Helper.isEmpty((Collection) data.second));
    }

    public static Pair<List<FavoritesMultimediaFragment.SportsTalkFeed>, List<FavoritesMultimediaFragment.SportsTalkFeed>> generateData() {
        // An empty or absent saved order means the user never reordered anything, so the order
        // comes from the menu tree instead.
        if (Helper.isEmpty(App.getApp().getOrderFavoritesList())) {
            return generateDataWithOrderFromMenuItems();
        } else {
            return generateDataWithOrderFromUserSelection(false);
        }
    }

    /**
     * Reorder mode collapses every favorite into one entry in the second list, and that list is
     * returned here. For example, a league with only carousel enabled still appears once.
     */
    public static List<FavoritesMultimediaFragment.SportsTalkFeed> getFavoriteReorderList() {
        return generateDataWithOrderFromUserSelection(true).second;
    }

    /**
     * Builds the result in the menu's display order. Favorited teams are grouped by league id and
     * their league's menu entry decides where they go. All favorited players become a single feed
     * that leads both lists. Returns two empty lists when there are no favorites.
     */
    public static Pair<List<FavoritesMultimediaFragment.SportsTalkFeed>, List<FavoritesMultimediaFragment.SportsTalkFeed>> generateDataWithOrderFromMenuItems() {
        List<FavoritesMultimediaFragment.SportsTalkFeed> carouselLeagueTeams = new ArrayList<>();
        List<FavoritesMultimediaFragment.SportsTalkFeed> newsLeagueTeams = new ArrayList<>();
        List<FavoritesMultimediaFragment.SportsTalkFeed> carouselLeagues = new ArrayList<>();
        List<FavoritesMultimediaFragment.SportsTalkFeed> newsLeagues = new ArrayList<>();

        //Get favorites
        Map<String, FavoriteItem> allFavorites = UserFavoritePref.getInstance().getAllFavorites();

        // Maps league id to its favorited team feeds. addItem later pulls each group when it
        // reaches that league's menu entry.
        SparseArray<List<FavoritesMultimediaFragment.SportsTalkFeed>> teamsByLeagueList = new SparseArray<>();
        List<String> playerIds = new ArrayList<>();
        if (!LibHelper.isEmpty(allFavorites)) {
            for (String storageKey : allFavorites.keySet()) {
                // Storage keys are prefix-typed. Keys that start with neither team_ nor player_
                // are handled only through the menu walk below, by addItem.
                if (storageKey.startsWith("team_")) {
                    FavoriteItem favoriteItem = allFavorites.get(storageKey);
                    Team team = AddisonLibApp.getApp().getFavoriteTeamByTeamId(favoriteItem.id);
                    if (team != null) {
                        List<FavoritesMultimediaFragment.SportsTalkFeed> teams = teamsByLeagueList.get(team.leagueId);
                        if (teams == null)
                            teams = new ArrayList<>();
                        teams.add(new FavoritesMultimediaFragment.SportsTalkFeed(team));
                        teamsByLeagueList.put(team.leagueId, teams);
                    }
                } else if (storageKey.startsWith("player_")) {
                    FavoriteItem favoriteItem = allFavorites.get(storageKey);
                    playerIds.add(String.valueOf(favoriteItem.id));
                }
            }

            // Walks top-level menu entries and one level of children, so entries nested deeper are
            // never visited.
            List<CollapsibleItem> menuData = AddisonLibApp.getApp().getCollapsibleData();
            for (CollapsibleItem menuItem : menuData) {
                addItem(menuItem, allFavorites, teamsByLeagueList, carouselLeagueTeams, newsLeagueTeams, carouselLeagues, newsLeagues);
                if (!Helper.isEmpty(menuItem.children)) {
                    for (CollapsibleItem childItemMenu : menuItem.children) {
                        addItem(childItemMenu, allFavorites, teamsByLeagueList, carouselLeagueTeams, newsLeagueTeams, carouselLeagues, newsLeagues);
                    }
                }
            }
        }

        // Carousel layout: players feed, then teams, then a separator, then leagues. For example,
        // players {5}, one carousel team and one carousel league give [players, team, separator,
        // league]. With leagues only, no separator is added.
        List<FavoritesMultimediaFragment.SportsTalkFeed> favoritesMultimediaCarouselItems = new ArrayList<>();
        if (!Helper.isEmpty(playerIds)) {
            favoritesMultimediaCarouselItems.add(new FavoritesMultimediaFragment.SportsTalkFeed(playerIds));
        }
        favoritesMultimediaCarouselItems.addAll(carouselLeagueTeams);

        if (!Helper.isEmpty(favoritesMultimediaCarouselItems) && !Helper.isEmpty(carouselLeagues)) {
            //Add separator object
            favoritesMultimediaCarouselItems.add(new FavoritesMultimediaFragment.SportsTalkFeed(2));
        }
        favoritesMultimediaCarouselItems.addAll(carouselLeagues);

        // The news list has the same leading players feed but no separator: players, then teams,
        // then leagues.
        List<FavoritesMultimediaFragment.SportsTalkFeed> favoritesMultimediaNewsItems = new ArrayList<>();
        if (!Helper.isEmpty(playerIds)) {
            favoritesMultimediaNewsItems.add(new FavoritesMultimediaFragment.SportsTalkFeed(playerIds));
        }
        favoritesMultimediaNewsItems.addAll(newsLeagueTeams);
        favoritesMultimediaNewsItems.addAll(newsLeagues);
        return new Pair<>(favoritesMultimediaCarouselItems, favoritesMultimediaNewsItems);
    }

    /**
     * Builds the lists from the user's saved order. Keys in the saved order keep that order and go
     * at the end. Favorites missing from the order are put in front of them, sorted by their
     * stored createdTime. The returned pair is (carousel, news), like the menu-order variant. The
     * local list names do not match their use, because the string addItem receives them in swapped
     * positions.
     */
    private static Pair<List<FavoritesMultimediaFragment.SportsTalkFeed>, List<FavoritesMultimediaFragment.SportsTalkFeed>> generateDataWithOrderFromUserSelection(boolean generateReorderList) {
        List<FavoritesMultimediaFragment.SportsTalkFeed> carouselLeagueTeams = new ArrayList<>();
        List<FavoritesMultimediaFragment.SportsTalkFeed> newsLeagueTeams = new ArrayList<>();
        List<FavoritesMultimediaFragment.SportsTalkFeed> carouselLeagues = new ArrayList<>();
        List<FavoritesMultimediaFragment.SportsTalkFeed> newsLeagues = new ArrayList<>();

        // Indexes menu entries by object id, one level deep, so the string addItem can find a
        // favorite's flags from its key alone.
        SparseArray<CollapsibleItem> allLeagueIdsData = new SparseArray<>();
        SparseArray<CollapsibleItem> allLeagueGroupIdsData = new SparseArray<>();
        for (CollapsibleItem menuItem : AddisonLibApp.getApp().getCollapsibleData()) {
            if ("league".equalsIgnoreCase(menuItem.type)) {
                allLeagueIdsData.put(menuItem.object_id, menuItem);
            } else if ("league_group".equalsIgnoreCase(menuItem.type)) {
                allLeagueGroupIdsData.put(menuItem.object_id, menuItem);
            }
            if (!Helper.isEmpty(menuItem.children)) {
                for (CollapsibleItem childItemMenu : menuItem.children) {
                    if ("league".equalsIgnoreCase(childItemMenu.type)) {
                        allLeagueIdsData.put(childItemMenu.object_id, childItemMenu);
                    } else if ("league_group".equalsIgnoreCase(childItemMenu.type)) {
                        allLeagueGroupIdsData.put(childItemMenu.object_id, childItemMenu);
                    }
                }
            }
        }


        List<String> favoritesOrderList = App.getApp().getOrderFavoritesList();
        List<String> aditionalOrderList = new ArrayList<>();
        Map<String, FavoriteItem> allFavorites = UserFavoritePref.getInstance().getAllFavorites();

        List<String> playerIds = new ArrayList<>();
        // All favorited players are merged into a single feed, whatever their individual keys.
        if (!LibHelper.isEmpty(allFavorites)) {
            for (String storageKey : allFavorites.keySet()) {
                if (storageKey.startsWith("player_")) {
                    FavoriteItem favoriteItem = allFavorites.get(storageKey);
                    playerIds.add(String.valueOf(favoriteItem.id));
                }
            }
        }
        boolean playerItemShown = false;
        // Saved-order pass. Each key that is still a favorite goes through addItem: its news feeds
        // land in carouselLeagueTeams, which becomes the tail of the news list, and its carousel
        // feeds land in carouselLeagues, which becomes the tail of the carousel list.
        if (!Helper.isEmpty(favoritesOrderList)) {
            for (String orderKey : favoritesOrderList) {
                // A single player_ entry in the saved order places the merged players feed in both
                // lists at that position.
                if (orderKey.startsWith("player_")) {
                    if (!Helper.isEmpty(playerIds)) {
                        carouselLeagueTeams.add(new FavoritesMultimediaFragment.SportsTalkFeed(playerIds));
                        carouselLeagues.add(new FavoritesMultimediaFragment.SportsTalkFeed(playerIds));
                        playerItemShown = true;
                    } else {
                        // With no favorited players left, the player key is removed from the
                        // stored order so it is not kept there.
                        List<String> finalOrder = App.getApp().getOrderFavoritesList();
                        finalOrder.remove(orderKey);
                        App.getApp().addOrderFavoritesList(finalOrder);
                    }
                } else if (!Helper.isEmpty(allFavorites) && allFavorites.containsKey(orderKey)) {
                    addItem(orderKey, generateReorderList, allLeagueIdsData, allLeagueGroupIdsData, carouselLeagueTeams, carouselLeagues);
                } else {
                    aditionalOrderList.add(orderKey);
                }
            }
        }

        // Second pass: favorites that are not in the saved order are added ahead of the ordered
        // ones.
        if (!Helper.isEmpty(allFavorites)) {
            // Players that have no slot in the saved order get the current time as createdTime, so
            // the descending sort below normally puts them first among the unordered feeds.
            if (!playerItemShown && !Helper.isEmpty(playerIds)) {
                FavoritesMultimediaFragment.SportsTalkFeed feed = new FavoritesMultimediaFragment.SportsTalkFeed(playerIds);
                feed.createdTime = System.currentTimeMillis();
                newsLeagues.add(feed);
                newsLeagueTeams.add(feed);
            }

            // Player keys reach addItem here too, but it creates nothing for them and returns
            // null, so the merged players feed above is their only entry.
            for (String key : allFavorites.keySet()) {
                if (!favoritesOrderList.contains(key)) {
                    // Records the list sizes before addItem so that exactly the feeds created for
                    // this key can be stamped with the favorite's createdTime.
                    int newsStart = newsLeagueTeams.size();
                    int carouselStart = newsLeagues.size();
                    FavoritesMultimediaFragment.SportsTalkFeed feed = addItem(key, generateReorderList, allLeagueIdsData, allLeagueGroupIdsData, newsLeagueTeams, newsLeagues);
                    // Every feed created for this key gets the stored createdTime.
                    if (feed != null) {
                        FavoriteItem favoriteItem = allFavorites.get(key);
                        for (int i = newsStart; i < newsLeagueTeams.size(); i++)
                            newsLeagueTeams.get(i).createdTime = favoriteItem.createdTime;
                        for (int i = carouselStart; i < newsLeagues.size(); i++)
                            newsLeagues.get(i).createdTime = favoriteItem.createdTime;
                    }
                }
            }
        }

        // Sorts by createdTime using Helper.compare and then reverses the list. Assuming
        // Helper.compare orders ascending, the newest favorite comes first. The reverse also flips
        // the order of equal-time feeds.
        if (!Helper.isEmpty(newsLeagues)) {
            Collections.sort(newsLeagues, new Comparator<FavoritesMultimediaFragment.SportsTalkFeed>() {
                @Override
                public int compare(FavoritesMultimediaFragment.SportsTalkFeed o1, FavoritesMultimediaFragment.SportsTalkFeed o2) {
                    return Helper.compare(o1.createdTime, o2.createdTime);
                }
            });
            Collections.reverse(newsLeagues);
        }
        if (!Helper.isEmpty(newsLeagueTeams)) {
            Collections.sort(newsLeagueTeams, new Comparator<FavoritesMultimediaFragment.SportsTalkFeed>() {
                @Override
                public int compare(FavoritesMultimediaFragment.SportsTalkFeed o1, FavoritesMultimediaFragment.SportsTalkFeed o2) {
                    return Helper.compare(o1.createdTime, o2.createdTime);
                }
            });
            Collections.reverse(newsLeagueTeams);
        }
        // Appends the saved-order tails after the sorted unordered feeds. newsLeagues holds
        // carousel feeds and newsLeagueTeams holds news feeds.
        newsLeagues.addAll(carouselLeagues);
        newsLeagueTeams.addAll(carouselLeagueTeams);
        return new Pair<>(newsLeagues, newsLeagueTeams);
    }

    /**
     * Handles one menu entry, and only entries of type league or league_group. The type must be
     * non-null, since a null string switch throws. Teams grouped under the league's id are added
     * even when the league itself is not a favorite.
     */
    static void addItem(CollapsibleItem itemMenu, Map<String, FavoriteItem> allFavorites,
                        SparseArray<List<FavoritesMultimediaFragment.SportsTalkFeed>> teamsByLeagueList,
                        List<FavoritesMultimediaFragment.SportsTalkFeed> carouselLeagueTeams, List<FavoritesMultimediaFragment.SportsTalkFeed> newsLeagueTeams,
                        List<FavoritesMultimediaFragment.SportsTalkFeed> carouselLeagues, List<FavoritesMultimediaFragment.SportsTalkFeed> newsLeagues) {
        // Favorite storage type: 1 = league, 2 = league group
        int type;
        // The numeric type is passed to Helper.getStorageKey to rebuild the favorites storage key
        // for this menu object.
        switch (itemMenu.type) {
            case "league":
                type = 1;
                break;

            case "league_group":
                type = 2;
                break;

            default:
                return;
        }

        FavoriteItem favoriteItem = allFavorites.get(Helper.getStorageKey(itemMenu.object_id, type));
        if (favoriteItem != null) {
            if (type == 1) {
                League leagueItem = AddisonLibApp.getApp().getLeagueById(favoriteItem.id);
                // Team feeds are sorted by teamName, directly inside the shared SparseArray list,
                // before being copied out. The menu entry's teams_in_favorites_carousel and
                // has_team_news flags then choose the carousel list, the news list or both.
                List<FavoritesMultimediaFragment.SportsTalkFeed> teams = teamsByLeagueList.get(favoriteItem.id);
                if (!Helper.isEmpty(teams)) {
                    Collections.sort(teams, new Comparator<FavoritesMultimediaFragment.SportsTalkFeed>() {
                        @Override
                        public int compare(FavoritesMultimediaFragment.SportsTalkFeed o1, FavoritesMultimediaFragment.SportsTalkFeed o2) {
                            return o1.team.teamName.compareTo(o2.team.teamName);
                        }
                    });
                    if (itemMenu.teams_in_favorites_carousel)
                        carouselLeagueTeams.addAll(teams);
                    if (itemMenu.has_team_news)
                        newsLeagueTeams.addAll(teams);
                }

                if (leagueItem != null && itemMenu.league_in_favorites_carousel) {
                    carouselLeagues.add(new FavoritesMultimediaFragment.SportsTalkFeed(leagueItem));
                }
                if (leagueItem != null && itemMenu.has_league_news) {
                    newsLeagues.add(new FavoritesMultimediaFragment.SportsTalkFeed(leagueItem));
                }
            } else {
                LeagueGroup leagueGroupItem = AddisonLibApp.getApp().getLeagueGroupById(favoriteItem.id);
                if (leagueGroupItem != null && itemMenu.league_in_favorites_carousel) {
                    carouselLeagues.add(new FavoritesMultimediaFragment.SportsTalkFeed(leagueGroupItem));
                }
                if (leagueGroupItem != null && itemMenu.has_league_news) {
                    newsLeagues.add(new FavoritesMultimediaFragment.SportsTalkFeed(leagueGroupItem));
                }
            }
        } else {
            // A league that is not a favorite still passes on any favorited teams it contains. A
            // non-favorite league group adds nothing.
            if (type == 1) {
                List<FavoritesMultimediaFragment.SportsTalkFeed> teams = teamsByLeagueList.get(itemMenu.object_id);
                if (!Helper.isEmpty(teams)) {
                    Collections.sort(teams, new Comparator<FavoritesMultimediaFragment.SportsTalkFeed>() {
                        @Override
                        public int compare(FavoritesMultimediaFragment.SportsTalkFeed o1, FavoritesMultimediaFragment.SportsTalkFeed o2) {
                            return o1.team.teamName.compareTo(o2.team.teamName);
                        }
                    });

                    if (itemMenu.teams_in_favorites_carousel)
                        carouselLeagueTeams.addAll(teams);
                    if (itemMenu.has_team_news)
                        newsLeagueTeams.addAll(teams);
                }
            }
        }
    }

    /**
     * Turns one storage key into feeds, using the flags of its menu entry. The first list receives
     * news feeds; the second receives carousel feeds. In reorder mode there is one feed in the
     * first list if either flag is set. Returns the last feed created, or null when nothing was
     * added.
     */
    private static FavoritesMultimediaFragment.SportsTalkFeed addItem(String key, boolean generateReorderList, SparseArray<CollapsibleItem> allLeagueIdsData, SparseArray<CollapsibleItem> allLeagueGroupIdsData,
                                                                      List<FavoritesMultimediaFragment.SportsTalkFeed> newsLeagues, List<FavoritesMultimediaFragment.SportsTalkFeed> newsLeagueTeams) {
        FavoritesMultimediaFragment.SportsTalkFeed feed = null;
        // Key shapes: league_12 gives parts [league, 12], a league; league_group_7 gives [league,
        // group, 7], a league group. The id is always the last part.
        String[] keys = key.split("_");
        // A key whose last part is not an integer throws NumberFormatException here.
        int objectId = Integer.valueOf(keys[keys.length - 1]);
        if ("league".equalsIgnoreCase(keys[0])) {
            // Two parts mean a plain league; any other count with a league prefix is treated as a
            // league group.
            if (keys.length == 2) {
                CollapsibleItem league = allLeagueIdsData.get(objectId);
                if (league != null) {
                    if (generateReorderList) {
                        if (league.has_league_news || league.league_in_favorites_carousel) {
                            feed = new FavoritesMultimediaFragment.SportsTalkFeed(App.getApp().getLeagueById(objectId));
                            newsLeagues.add(feed);
                        }
                    } else {
                        // Outside reorder mode, a league with both flags gets two separate feed
                        // objects, one per list, and the carousel one is returned.
                        if (league.has_league_news) {
                            feed = new FavoritesMultimediaFragment.SportsTalkFeed(App.getApp().getLeagueById(objectId));
                            newsLeagues.add(feed);
                        }
                        if (league.league_in_favorites_carousel) {
                            feed = new FavoritesMultimediaFragment.SportsTalkFeed(App.getApp().getLeagueById(objectId));
                            newsLeagueTeams.add(feed);
                        }
                    }
                }
            } else {
                CollapsibleItem leagueGroup = allLeagueGroupIdsData.get(objectId);
                if (leagueGroup != null) {
                    if (generateReorderList) {
                        if (leagueGroup.has_league_news || leagueGroup.league_in_favorites_carousel) {
                            feed = new FavoritesMultimediaFragment.SportsTalkFeed(App.getApp().getLeagueGroupById(objectId));
                            newsLeagues.add(feed);
                        }
                    } else {
                        if (leagueGroup.has_league_news) {
                            feed = new FavoritesMultimediaFragment.SportsTalkFeed(App.getApp().getLeagueGroupById(objectId));
                            newsLeagues.add(feed);
                        }
                        if (leagueGroup.league_in_favorites_carousel) {
                            feed = new FavoritesMultimediaFragment.SportsTalkFeed(App.getApp().getLeagueGroupById(objectId));
                            newsLeagueTeams.add(feed);
                        }
                    }
                }
            }
        } else if ("team".equalsIgnoreCase(keys[0])) {
            // A team feed is created only when the team resolves and its league has a menu entry,
            // because that league's flags decide placement.
            Team team = AddisonLibApp.getApp().getFavoriteTeamByTeamId(objectId);
            if (team != null) {
                CollapsibleItem league = allLeagueIdsData.get(team.leagueId);
                if (league != null) {
                    if (generateReorderList) {
                        if (league.has_team_news || league.teams_in_favorites_carousel) {
                            feed = new FavoritesMultimediaFragment.SportsTalkFeed(team);
                            newsLeagues.add(feed);
                        }
                    } else {
                        if (league.has_team_news) {
                            feed = new FavoritesMultimediaFragment.SportsTalkFeed(team);
                            newsLeagues.add(feed);
                        }
                        if (league.teams_in_favorites_carousel) {
                            feed = new FavoritesMultimediaFragment.SportsTalkFeed(team);
                            newsLeagueTeams.add(feed);
                        }
                    }
                }
            }
        }
        // Keys with other prefixes, such as player_, return null with both lists untouched.
        return feed;
    }
}
