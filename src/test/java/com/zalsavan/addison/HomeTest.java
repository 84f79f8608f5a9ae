/*
 * Drives the main screen in Robolectric through a Driver to check the Home rows, the Favorites tab
 * feed, the local-team picker and the three reorder lists. Static helpers seed favorites into
 * UserFavoritePref and start the app. Others move a shared Driver: row scrolls the Home list,
 * selectTab picks a bar tab by type through the App's two position maps, pull and swipe replay
 * gestures, and tapInCarousel and settingsRow reach controls inside nested lists. State the start
 * reads, such as favorites, onboarding and favoritesTabInBar, is set before Driver.start. Server
 * results are read back through StandIn answers and call counts.
 */
package com.zalsavan.addison;

import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.favorites.DataReorderFragment;
import com.zalsavan.addison.activity.settings.DashboardActivity;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.video.VideoActivity;
import com.zalsavan.libaddison.data.DownloadPreferenceData;
import com.zalsavan.libaddison.data.GetTeamsData;
import com.zalsavan.libaddison.model.Provider;
import com.zalsavan.libaddison.model.ServerFavoriteReqRespModel;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.UserSettingsPreferencesModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home tab and Favorites feed, local teams and the reorder lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class HomeTest {

    /** A user who finished onboarding with two teams, a league and a player as favorites, on the main screen. */
    static Driver withFavorites() throws Exception {
        // The teams are fetched from the server first because addFavoriteTeam takes the full Team
        // as well as the FavoriteItem; teams.await() gives the list GetTeamsData handed to the
        // answer.
        StandIn.pointAppAtServer();
        StandIn.Answer<List<Team>> teams = new StandIn.Answer<>();
        // Ids 1001 and 2002 are the teams the Favorites test later expects as team_1001 and
        // team_2002 in the stored order.
        new GetTeamsData(Arrays.asList(1001, 2002), teams).getData();
        for (Team team : teams.await()) {
            // Team favorites carry both the item and the fetched Team, unlike the league and
            // player favorites below, which go through favorite with an id only.
            FavoriteItem item = new FavoriteItem(FavoriteItem.TYPE_TEAM);
            item.id = team.teamId;
            UserFavoritePref.getInstance().addFavoriteTeam(item, team);
        }
        favorite(FavoriteItem.TYPE_LEAGUE, 30);
        favorite(FavoriteItem.TYPE_PLAYER, 10011);
        // Set before start so the Driver opens on the main screen, as the method comment says.
        App.getApp().setInvisibleSettings("on_boarded", true);
        return new Driver().start();
    }

    /**
     * Stores a league or player favorite by id alone; a test may also call it after the start, as
     * with league 20, whose chip shows only after a pull to refresh.
     */
    static void favorite(int type, int id) {
        FavoriteItem item = new FavoriteItem(type);
        item.id = id;
        UserFavoritePref.getInstance().addFavorite(item);
    }

    /**
     * Waits for the Featured Content title, which is the first Home section in the default order
     * the reorder test reads.
     */
    static Driver home() throws Exception {
        Driver driver = withFavorites();
        return driver.until(() -> driver.shows("Featured Content"));
    }

    /** Shows the Home row at this position at the top of the list; the heroes stay only over the first. */
    static Driver row(Driver driver, int position) {
        // Collapsing the app bar for any row but the first leaves the list the whole height, so
        // scrollToPositionWithOffset can put that row at the top; position 0 expands the bar again
        // so the heroes show.
        RecyclerView rows = (RecyclerView) driver.find("home_tab__data_recycler");
        ((AppBarLayout) ((View) rows.getParent()).findViewById(R.id.appBar)).setExpanded(position == 0, false);
        ((LinearLayoutManager) rows.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // The settle lets the scroll and the binding of the newly shown rows finish before the
        // caller reads the screen.
        return driver.settle(1500);
    }

    /**
     * The Favorites tab (type 3), which the bottom bar leaves out: put in the Listen tab's place before the start, in
     * the order the start keeps (the one with the Olympics tab that the config enables).
     */
    static void favoritesTabInBar() {
        // Type 6 must be in this list, since the steps below hand its bar position to the
        // Favorites type.
        List<DataReorderFragment.ReoderNavImpl> tabs = new ArrayList<>();
        for (int type : new int[] {11, 2, 1, 9, 4, 5, 6, 10}) {
            tabs.add(DataReorderFragment.ReoderNavImpl.from(type));
        }
        App.getApp().addOrderTabsList(tabs);
        // Worked example: if type 6 sits at position 6, position 6 now maps to type 3, type 3 maps
        // to position 6, and type 6 has no position left.
        int position = App.getApp().tabPositionsByType.get(6);
        App.getApp().tabTypeByPositions.put(position, 3);
        // Both maps are kept in step, position to type above and type to position here, so
        // selectTab(driver, 3) finds the slot the tab bar shows.
        App.getApp().tabPositionsByType.delete(6);
        App.getApp().tabPositionsByType.put(3, position);
    }

    /**
     * Looks the position up by type rather than using a fixed index, because reordering and
     * favoritesTabInBar change where each tab sits.
     */
    static Driver selectTab(Driver driver, int tabType) {
        ((TabLayout) driver.find("tabs")).getTabAt(App.getApp().tabPositionsByType.get(tabType)).select();
        return driver.settle(1500);
    }

    /**
     * Pulls the list in this refresh layout down, as a finger does. The layout hands the refresh on when its spinner
     * animation ends in a drawn frame, which Robolectric does not draw: that hand-over is done here.
     */
    static void pull(Driver driver, String id) throws Exception {
        // The finger starts at the layout's horizontal middle, 20 px from the top.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) driver.find(id);
        float x = layout.getWidth() / 2f, y = 20;
        // All events share the down time and come 20 ms apart, so the layout sees one gesture that
        // ends at 300 ms.
        long down = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px take the finger from y 20 to y 420, far enough that the assertTrue
        // below finds the layout refreshing.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y + 40 * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, y + 400, 0));
        assertTrue(layout.isRefreshing());
        // mListener is a private field of SwipeRefreshLayout, reached by reflection; a change of
        // that field's name in the support library would make getDeclaredField throw
        // NoSuchFieldException.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        driver.settle(1500);
    }

    /** Swipes the details pager to its next page. */
    static void swipe(Driver driver) {
        // setCurrentItem with smooth scrolling off jumps straight to the next page, so no scroll
        // frames are needed; ViewPager keeps the last page when asked past the end.
        ViewPager pager = (ViewPager) driver.find("details_pager");
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        driver.settle(1500);
    }

    /** In the Home row headed by this title, scrolls its carousel to the item showing this text and taps it (or its view with this id). */
    static void tapInCarousel(Driver driver, String rowTitle, String text, int id) {
        // Of the rows attached now, the last whose title equals rowTitle wins; the caller must
        // scroll that row into view with row first, or carousel stays null and the loop below
        // throws NullPointerException.
        RecyclerView rows = (RecyclerView) driver.find("home_tab__data_recycler"), carousel = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(rowTitle)) {
                carousel = rows.getChildAt(i).findViewById(R.id.sports_item_posts_recycler);
            }
        }
        // Each item is scrolled to and settled before reading, because
        // findViewHolderForAdapterPosition finds only holders that are laid out.
        for (int position = 0; position < carousel.getAdapter().getItemCount(); position++) {
            carousel.scrollToPosition(position);
            driver.settle(200);
            View item = carousel.findViewHolderForAdapterPosition(position).itemView;
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches text that contains the given text, ignoring case, so a
            // part such as "practiced fully on Wednesday" finds a whole headline.
            item.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // With View.NO_ID the whole cell is clicked; otherwise its child with that id, such as
            // the post image of a news cell.
            if (!found.isEmpty()) {
                (id == View.NO_ID ? item : item.findViewById(id)).performClick();
                driver.settle(1500);
                return;
            }
        }
        // Reached only when no item in the carousel contains the text.
        throw new AssertionError("no " + text + " in " + rowTitle);
    }

    /** Taps a control of the reorder row near the end of the settings list, scrolled to the top. */
    static void settingsRow(Driver driver, String id) {
        // Scrolling to the last item first attaches the rows near the end, where the reorder row
        // sits, so the loop below can find it.
        RecyclerView settings = (RecyclerView) driver.find("user_settings");
        settings.scrollToPosition(settings.getAdapter().getItemCount() - 1);
        driver.settle(500);
        // Each attached row whose reorder_fav_container is shown is scrolled to offset 0, so its
        // controls sit at the top when the tap runs.
        for (int i = 0; i < settings.getChildCount(); i++) {
            View reorder = settings.getChildAt(i).findViewById(R.id.reorder_fav_container);
            if (reorder != null && reorder.isShown()) {
                ((LinearLayoutManager) settings.getLayoutManager())
                        .scrollToPositionWithOffset(settings.getChildAdapterPosition(settings.getChildAt(i)), 0);
            }
        }
        driver.settle(500).tap(id);
    }

    /**
     * Reads the titles of the rows attached now, in their on-screen order, so only laid-out rows
     * are listed.
     */
    private static List<String> reorderTitles(Driver driver) {
        RecyclerView list = (RecyclerView) driver.find("page_recycler");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    // ---------------------------------------------------------------- Home

    @Test
    public void homeShowsTheFeedAndARowPerFavoriteWithItsGamesAndNews() throws Exception {
        // The three headlines are stories of the feed at the top of Home.
        Driver driver = home();
        assertTrue(driver.shows("Harbor City Hawks rally late to stun rivals"));
        assertTrue(driver.shows("Pine Valley Classic: leaders after round two"));
        assertTrue(driver.shows("Why Summit Peaks are the league's surprise team"));
        // The hero plays full screen in place of the tabs (while its minute lasts); back brings them back. Tapped once
        // the first-run tip is up: the tip's timer reads the main screen's views, which full screen takes away.
        driver.until(() -> driver.shows("NEW Scores Homepage")).tap("video_view_layout");
        // During full screen the fragment list is empty while the hero's headline still shows;
        // describe() reports the screen if this fails.
        assertTrue(driver.describe(), driver.fragments().isEmpty() && driver.shows("Harbor City Hawks rally late to stun rivals"));
        driver.back();
        assertTrue(driver.fragments().contains("HomePageTabFragment2"));

        // Row 2 holds the chips: My Players, the two favorite teams' abbreviations and the
        // league's.
        row(driver, 2);
        for (String chip : new String[]{"My Players", "HCH", "RBO", "PBL"}) {
            assertTrue(chip, driver.shows(chip));
        }
        assertTrue(driver.shows("Bram Hadley: practiced fully on Wednesday"));
        // Row 4 is the first favorite team's row, which leads with its game cell.
        row(driver, 4);
        // A team whose games today are over shows today's final; one with a game on shows that live game.
        assertTrue(driver.shows("Harbor City Hawks") && driver.shows("Final"));
        row(driver, 5);
        assertTrue(driver.shows("Riverbend Otters") && driver.shows("Q3 5:02"));
        // League favorites have a chip but no row on Home.
        assertFalse(driver.shows("Pro Baseball League"));

        // Today's games are polled on the config's rates while the tab shows: those of the rows bound when it is selected.
        driver.tap("Watch").tap("Home");
        // Taken after Home is selected again; the assertTrue after until fails if no further games
        // call was counted during the wait.
        int games = StandIn.server().calls("games");
        driver.until(() -> StandIn.server().calls("games") > games);
        assertTrue(StandIn.server().calls("games") > games);
    }

    @Test
    public void anArticleOpensAndSwipesToTheNextAVideoPlaysAndAGameOpens() throws Exception {
        Driver driver = home();
        // A featured story opens the details pager at item 1 of 8, and swipe moves it to item 2.
        driver.tap("Why Summit Peaks are the league's surprise team");
        assertTrue(driver.fragments().contains("MultimediaDetailsContainerFragment") && driver.shows("1 / 8"));
        swipe(driver);
        assertTrue(driver.shows("Copper Canyon Comets coach talks playoff push") && driver.shows("2 / 8"));

        // The second story is a video, so tapping it in the feed opens VideoActivity instead of
        // the pager.
        driver.back().tap("Copper Canyon Comets coach talks playoff push");
        assertTrue(driver.top() instanceof VideoActivity);

        // In a row the details page through its news only: the game cell in front is not counted.
        driver.back();
        // R.id.post_image taps the news cell's image rather than the whole cell.
        tapInCarousel(row(driver, 4), "Harbor City Hawks", "Inside the film room with Harbor City Hawks", R.id.post_image);
        assertTrue(driver.describe(), driver.shows("2 / 3") && driver.shows("Inside the film room with Harbor City Hawks"));
        swipe(driver);
        assertTrue(driver.shows("3 / 3") && driver.shows("Harbor City Hawks practice report"));

        driver.back();
        // View.NO_ID taps the whole player-news cell, which opens the player news at 1 of 3.
        tapInCarousel(row(driver, 3), "My Players", "practiced fully on Wednesday", View.NO_ID);
        assertTrue(driver.shows("1 / 3"));
        swipe(driver);
        assertTrue(driver.shows("Bram Hadley: threw for 310 yards in the win"));

        driver.back();
        // The game cell is found by its "Final" text and opens game details.
        tapInCarousel(row(driver, 4), "Harbor City Hawks", "Final", View.NO_ID);
        assertTrue(driver.fragments().contains("GameDetailsContainerFragment"));
        // The game opens in the main screen itself, with the active tab at 2.
        assertEquals(2, ((MainActivity) driver.top()).getActiveTab());
    }

    @Test
    public void eachChipOpensItsScreenAndTheSectionsCanBeReordered() throws Exception {
        Driver driver = home();
        // Each chip in row 2 opens its own screen: the team chip a team page, My Players the
        // player news, the league chip the standings.
        row(driver, 2).tap("HCH");
        assertTrue(driver.fragments().contains("TeamDetailsFragment") && driver.shows("Harbor City Hawks"));
        // Two backs are needed to return to Home from the team page.
        driver.back().back();
        row(driver, 2).tap("My Players");
        assertTrue(driver.fragments().contains("AllNewsFragment") && driver.shows("Bram Hadley: practiced fully on Wednesday"));
        driver.back();
        row(driver, 2).tap("PBL");
        assertTrue(driver.fragments().contains("StandingsFragment2") && driver.shows("Pro Baseball League"));
        driver.back();

        // On tab type 11, stack_icon opens the Home sections list in their stored order.
        selectTab(driver, 11);
        driver.tap("stack_icon");
        assertEquals(Arrays.asList("Featured Content", "Top Headline", "Favorites"), reorderTitles(driver));
        // Featured Content is dragged by its handle onto the Favorites place.
        driver.drag("page_recycler", "stack_icon_frame", "Featured Content", "Favorites");
        driver.tap("Done");
        // The stored Home order is a list of strings, checked here right after Done.
        assertEquals(Arrays.asList("2", "1", "0"), App.getApp().getOrderHometabList());
        // Home rebuilds in the new order, so Featured Content is no longer at the top in view.
        driver.until(() -> driver.shows("Top Headlines"));
        assertFalse(driver.shows("Featured Content"));
    }

    @Test
    public void addedFavoritesAndPullToRefreshRebuildTheRows() throws Exception {
        Driver driver = home();
        // The add flow goes through Add Favorites, a league, then one of its teams.
        row(driver, 2).tap("+ Add");
        driver.tap("Add Favorites").tap("Pro Hockey League").tap("Frostport Walruses");
        // Backs out of however many screens the add flow opened until the main screen is on top
        // again.
        while (!(driver.top() instanceof MainActivity)) {
            driver.back();
        }
        row(driver, 2);
        // FPW is the added team's chip in row 2.
        assertTrue(driver.describe(), driver.shows("FPW"));

        // League 20 goes straight into the prefs, so only a refresh shows its chip; row 0 first
        // puts the list at its top so the pull starts the refresh.
        favorite(FavoriteItem.TYPE_LEAGUE, 20);
        pull(row(driver, 0), "swipeContainer");
        row(driver, 2);
        assertTrue(driver.describe(), driver.shows("PBA"));
    }

    // ---------------------------------------------------------------- Favorites

    @Test
    public void theFavoritesTabShowsTheFeedsAndTheirOrderIsStoredAndUploaded() throws Exception {
        // Must run before withFavorites starts the app, so the bar already has the Favorites tab
        // of type 3.
        favoritesTabInBar();
        Driver driver = selectTab(withFavorites(), 3);
        // Q3 5:02 is the live game of Riverbend Otters, also seen on Home.
        driver.until(() -> driver.shows("Q3 5:02"));
        assertTrue(driver.fragments().contains("FavoritesMultimediaFragment2"));
        for (String text : new String[]{"HCH", "PBL", "Bram Hadley: practiced fully on Wednesday", "Harbor City Hawks rally late to stun rivals"}) {
            assertTrue(text, driver.shows(text));
        }

        // action_forward opens the Favorites reorder list: the player favorites as My Players,
        // then the league, then the teams.
        driver.tap("action_forward");
        assertEquals(Arrays.asList("My Players", "Pro Baseball League", "Riverbend Otters", "Harbor City Hawks"), reorderTitles(driver));
        // Worked example: My Players, Pro Baseball League, Riverbend Otters, Harbor City Hawks
        // becomes Pro Baseball League, Riverbend Otters, Harbor City Hawks, My Players, which is
        // the stored league_30, team_2002, team_1001, then the player key.
        driver.drag("page_recycler", "stack_icon_frame", "My Players", "Harbor City Hawks");
        driver.tap("Done");
        assertEquals(Arrays.asList("league_30", "team_2002", "team_1001", "player_0001"), App.getApp().getOrderFavoritesList());
        // League rows show in this feed, and the rows follow the new order.
        driver.until(() -> driver.shows("Pro Baseball League"));
        // League rows are placed in the feed by that order, before Riverbend Otters.
        assertTrue(driver.texts().indexOf("Pro Baseball League") < driver.texts().indexOf("Riverbend Otters"));

        // After the alarm, the preferences are downloaded with the same cookie the app uses.
        driver.pass(3); // the upload alarm goes off 3 s on
        StandIn.Answer<ServerFavoriteReqRespModel> stored = new StandIn.Answer<>();
        new DownloadPreferenceData(UserSettingsPref.getInstance().getCookie(), stored).getData();
        List<Integer> order = new ArrayList<>();
        // user_settings comes back as a JSON string, so Gson parses it to read favorites_order in
        // order.
        for (UserSettingsPreferencesModel.Model model : new Gson().fromJson(stored.await().user_settings,
                UserSettingsPreferencesModel.class).favorites_order) {
            order.add(model.id);
        }
        // The same order as stored locally, as plain ids: league 30, teams 2002 and 1001, then the
        // player.
        assertEquals(Arrays.asList(30, 2002, 1001, 1), order);
    }

    @Test
    public void withoutFavoritesTheProvidersLocalTeamsArePickedThenTheirFeedShows() throws Exception {
        // No favorites are seeded, only a provider and its zip, so the Favorites tab opens the
        // FavoriteLocalTeams picker.
        StandIn.pointAppAtServer();
        Provider provider = new Provider();
        provider.id = "p-harbor";
        UserSettingsPref.getInstance().addProvider(provider);
        UserSettingsPref.getInstance().setProviderZip("10301");
        App.getApp().setInvisibleSettings("on_boarded", true);
        favoritesTabInBar();
        Driver driver = selectTab(new Driver().start(), 3);
        driver.until(() -> driver.shows("Iron Bay Anchors"));
        assertTrue(driver.describe(), driver.fragments().contains("FavoriteLocalTeams"));
        // Copper Canyon Comets is not among the teams offered for this provider.
        assertFalse(driver.shows("Copper Canyon Comets"));

        // Done stays until a team is picked.
        driver.tap("Done");
        assertTrue(driver.fragments().contains("FavoriteLocalTeams"));
        driver.tap("Iron Bay Anchors").tap("Done");
        // The picked team is stored under the key team_1003.
        assertTrue(UserFavoritePref.getInstance().getTeamFavorites().containsKey("team_1003"));
        driver.until(() -> driver.shows("Iron Bay Anchors coach talks playoff push"));
        assertTrue(driver.fragments().contains("FavoritesMultimediaFragment2") && driver.shows("IBA"));
    }

    @Test
    public void theReorderListsOpenFromEditAndSettingsAndStoreTheirOrder() throws Exception {
        App.getApp().setInvisibleSettings("on_boarded", true);
        // Tab type 7 shows the navigation reorder list.
        Driver driver = selectTab(new Driver().start(), 7);
        assertTrue(driver.shows("Drag to organize your navigation"));
        // Watch is dragged above Scores; the assertions read the new order from tabTypeByPositions
        // and from the on-screen order of the tab texts.
        driver.drag("page_recycler", "stack_icon_frame", "Watch", "Scores");
        driver.tap("Done");
        assertTrue(driver.top() instanceof MainActivity);
        assertEquals(1, App.getApp().tabTypeByPositions.get(1));
        assertTrue(driver.texts().indexOf("Watch") < driver.texts().indexOf("Scores"));

        // Tab type 8 leads to Settings, whose user_settings list holds the reorder rows.
        selectTab(driver, 8).tap("Settings");
        settingsRow(driver, "reorder_homepage_container");
        driver.drag("page_recycler", "stack_icon_frame", "Featured Content", "Favorites");
        driver.tap("Done");
        assertEquals(Arrays.asList("2", "1", "0"), App.getApp().getOrderHometabList());

        // Each reorder row opens its own list, and Done returns to settings for the next row.
        settingsRow(driver, "reorder_rotoworld_columns_container");
        driver.drag("page_recycler", "stack_icon_frame", "Pro Football League Columns", "Pro Basketball Association Columns");
        driver.tap("Done");
        assertEquals("PBA", App.getApp().getOrderRotoworldColumnsList().get(0));

        // With no favorites there is nothing to reorder: the settings list closes instead.
        settingsRow(driver, "reorder_fav_container");
        assertTrue(driver.top() instanceof DashboardActivity);
    }
}
