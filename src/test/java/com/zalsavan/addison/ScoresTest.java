/*
 * Exercises the Scores guide and the screens it opens. Most tests start as a returning user on
 * Scores via startOnScores(); the season prompt test starts onboarded with no prompts marked
 * shown, so it gets the season prompts. Helpers find the visible fragment of a type through nested
 * child managers, read a details pager's tab titles, rebuild the guide's section headers and read
 * back the uploaded favorites. Preferences are cleared before every test, and App settings must be
 * written before the Driver starts.
 */
package com.zalsavan.addison;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalsavan.addison.activity.guide.GuideFragment;
import com.zalsavan.addison.activity.guide.details.GameDetailsContainerFragment;
import com.zalsavan.addison.activity.guide.details.GameDetailsWebViewFragment;
import com.zalsavan.addison.activity.guide.prompt.SeasonPromptContainerFragment;
import com.zalsavan.addison.activity.leagues.LeaguesFragment;
import com.zalsavan.addison.activity.settings.favorites.UserFavoritesActivity;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.libaddison.adapters.recycler.guide.games.GameListAdapter;
import com.zalsavan.libaddison.data.DownloadPreferenceData;
import com.zalsavan.libaddison.model.Messages;
import com.zalsavan.libaddison.model.ServerFavoriteReqRespModel;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.config.AppConfigModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.views.holders.game.GuideSectionStickyHeader;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scores guide, game details with the favorite-game options, season prompts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class ScoresTest {

    /** The preference singletons outlive a test; each test starts as a new user. */
    @Before
    public void newUser() {
        // Both run before any Driver starts, so choices stored by an earlier test cannot change
        // which screens appear.
        UserSettingsPref.getInstance().clearPreferences();
        UserFavoritePref.getInstance().clearPreferences();
    }

    /** A returning user, past this season's prompts, whose home tab is Scores, started from the launcher. */
    private static Driver startOnScores() {
        // Written before start(). prompt_message_ids marks prompts 3 and 4 as shown, matching what
        // the prompt test later expects getShownPromptMessages to hold.
        App.getApp().setInvisibleSettings("on_boarded", true);
        App.getApp().setInvisibleSettings("prompt_message_ids", "3,4");
        App.getApp().setSelectedHomeTab(2);
        Driver driver = new Driver().start();
        // Returns only once LIVE is on screen, so callers begin with the guide's day tabs loaded.
        return driver.until(() -> driver.shows("LIVE"));
    }

    /**
     * Searches the top activity's fragments; if the top activity is not a FragmentActivity, the
     * cast throws.
     */
    private static <T> T visible(Driver driver, Class<T> type) {
        return visible(((FragmentActivity) driver.top()).getSupportFragmentManager(), type);
    }

    /**
     * Depth-first search. A visible fragment of the wanted type is returned, otherwise its
     * children are searched. Null or hidden fragments are skipped along with their children, the
     * first match in manager order wins, and null means no match.
     */
    private static <T> T visible(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                T found = type.isInstance(fragment) ? type.cast(fragment) : visible(fragment.getChildFragmentManager(), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tab pager of the game details on screen, once the game's tabs are in. */
    private static ViewPager detailsPager(Driver driver) {
        // A visible container is not enough: the pager's adapter must be set too, or titles()
        // would hit a null adapter.
        driver.until(() -> visible(driver, GameDetailsContainerFragment.class) != null
                && ((ViewPager) visible(driver, GameDetailsContainerFragment.class).getView().findViewById(R.id.container)).getAdapter() != null);
        return visible(driver, GameDetailsContainerFragment.class).getView().findViewById(R.id.container);
    }

    /** Robolectric draws no frames: a pager's smooth scroll runs on here as drawing would run it. */
    private static void scrolled(Driver driver, ViewPager pager) {
        // Twenty rounds of computeScroll, each followed by settle(50). The loop count limits how
        // far a smooth scroll can get.
        for (int i = 0; i < 20; i++) {
            pager.computeScroll();
            driver.settle(50);
        }
    }

    private static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        // If getPageTitle returns null, String.valueOf turns it into the text "null".
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    private static ServerFavoriteReqRespModel uploadedPrefs(Driver driver) throws Exception {
        driver.pass(3);
        StandIn.Answer<ServerFavoriteReqRespModel> stored = new StandIn.Answer<>();
        // Reads the stored preferences back through the app's own DownloadPreferenceData with the
        // user's cookie. stored receives the answer, and await returns it.
        new DownloadPreferenceData(UserSettingsPref.getInstance().getCookie(), stored).getData();
        return stored.await();
    }

    /** The section titles of the day page on screen, as its sticky headers draw them. */
    private static List<String> sections(Driver driver) {
        // Finds the list by its id name; the casts fail unless it is a RecyclerView with a
        // GameListAdapter.
        RecyclerView list = (RecyclerView) driver.find("game_list");
        GameListAdapter adapter = (GameListAdapter) list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A title is taken only where the header id differs from the previous row's, so each
            // section is listed once. For example, header ids 1, 1, 2, 2, 3 give three titles.
            if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                // A fresh holder is bound for each section, so the title is read exactly as
                // onBindHeaderViewHolder sets it.
                GuideSectionStickyHeader header = adapter.onCreateHeaderViewHolder(list);
                adapter.onBindHeaderViewHolder(header, i);
                titles.add(((TextView) header.itemView.findViewById(R.id.section_name)).getText().toString());
            }
        }
        return titles;
    }

    private static boolean inOrder(Driver driver, String first, String second) {
        List<String> texts = driver.texts();
        // True only when first is present and its first index is below second's first index. A
        // missing second gives -1 and fails the check.
        return texts.indexOf(first) >= 0 && texts.indexOf(first) < texts.indexOf(second);
    }

    /** The app's start, which stores the stand-in's season prompts (PBA, PFL). */
    private static Driver startStoringPrompts() {
        Driver driver = new Driver().start();
        // Returns once getSeasonPromptMessages().messages is non-null. No on_boarded or prompt
        // settings are written first.
        return driver.until(() -> App.getApp().getSeasonPromptMessages().messages != null);
    }

    @Test
    public void scoresListEachDaysGamesSortedAndFilteredAndOpenOne() {
        Driver driver = startOnScores();
        // Today's tabs come from today's status counts; the live page opens first, the draft cell on top.
        assertTrue(driver.describe(), driver.shows("EARLIER") && driver.shows("LATER"));
        assertTrue(driver.describe(), driver.shows("PFL Draft") && driver.shows("Foxes at Herons"));
        // Only the first three sections are compared, so sections after them are not checked.
        assertEquals(Arrays.asList("Featured", "All PFL", "All PBA"), sections(driver).subList(0, 3));

        // The date tabs are labelled M/d from today's date, so the test follows the real clock.
        // For example, on 5 March it taps 3/6 and then 3/7.
        driver.tap("LATER").tap(new LocalDate().plusDays(1).toString("M/d")).tap(new LocalDate().plusDays(2).toString("M/d"));
        // The guide's day pager is advanced by hand before the page's games are checked.
        scrolled(driver, (ViewPager) visible(driver, GuideFragment.class).getView().findViewById(R.id.container));
        driver.until(() -> driver.shows("Hawks at Anchors"));
        // In the default order Hawks at Anchors comes before Peaks at Foxes; after Excitement,
        // Herons at Badgers must come before Hawks at Anchors.
        assertTrue(driver.describe(), inOrder(driver, "Hawks at Anchors", "Peaks at Foxes"));
        driver.tap("guide_sort_icon").tap("Excitement");
        // Choosing Excitement must be stored in UserSettingsPref as well as reorder the list on
        // screen.
        assertTrue(UserSettingsPref.getInstance().isSortByExcitement());
        assertTrue(driver.describe(), inOrder(driver, "Herons at Badgers", "Hawks at Anchors"));

        driver.tap("All Leagues").tap("Pro Hockey League");
        driver.until(() -> driver.shows("Narwhals at Elk"));
        // The league filter must bring in that league's game and drop Foxes at Herons.
        assertFalse(driver.shows("Foxes at Herons"));

        driver.tap("Narwhals at Elk");
        assertEquals("Game", titles(detailsPager(driver)).get(0));
        assertTrue(driver.describe(), driver.shows("GBN"));
    }

    @Test
    public void gameDetailsShowTheGameTabsAndTheFavoriteGameOptions() throws Exception {
        Driver driver = startOnScores();
        driver.tap("Foxes at Herons");
        ViewPager pager = detailsPager(driver);
        // The order matters: index 2 is Plays, the tab that All Plays must scroll to below.
        assertEquals(Arrays.asList("Game", "Stats", "Plays", "Rotoworld", "News", "Graph"), titles(pager));
        GameDetailsContainerFragment details = visible(driver, GameDetailsContainerFragment.class);
        String stats = null;
        // Each child fragment is a tab; the stats tab is the web view fragment whose url argument
        // contains /stats/.
        for (Fragment tab : details.getChildFragmentManager().getFragments()) {
            if (tab instanceof GameDetailsWebViewFragment && tab.getArguments().getString("url").contains("/stats/")) {
                stats = shadowOf((WebView) tab.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
            }
        }
        // Accepts any local port and any device_type, but requires game 100014 and theme_id=1. If
        // no stats tab was found, stats stays null and matches throws.
        assertTrue(stats, stats.matches("http://127.0.0.1:\\d+/gamepages/100014/stats/\\?device_type=.*&theme_id=1"));

        driver.tap("All Plays");
        scrolled(driver, pager);
        assertEquals(2, pager.getCurrentItem());
        driver.until(() -> driver.shows("touchdown run"));
        // Back first returns the pager to tab 0 instead of leaving the details.
        driver.back();
        assertEquals(0, pager.getCurrentItem());

        driver.tap("action_star_container").tap("favorite_name");
        // The favorite is stored under the key game_100014, and App must also know the game by its
        // id.
        assertTrue(UserFavoritePref.getInstance().getAllFavorites().containsKey("game_100014"));
        assertNotNull(App.getApp().getGameById(100014));
        // A Switch answers performClick with false, which Driver.tap takes as "tap again".
        driver.find("spoiler_switch").performClick();
        // The switch is clicked directly, and settle gives the change time to be stored and
        // uploaded.
        driver.settle(500);
        assertTrue(App.getApp().getGameSpoilers().containsKey("100014"));
        assertTrue(driver.shows("Note:"));
        // Putting the game into getGameSpoilers must upload game_spoilers_enabled as false for
        // 100014.
        assertFalse(uploadedPrefs(driver).games.get("100014").game_spoilers_enabled);

        driver.back();
        // Back on the guide, the game's row must show PVF at LKH and Herons but no text 26.
        assertTrue(driver.describe(), driver.shows("PVF at LKH") && driver.shows("Herons") && !driver.shows("26"));
    }

    @Test
    public void aDraftAndARaceCarryTheirBoardsAsTabs() {
        Driver driver = startOnScores();
        driver.tap("PFL Draft");
        ViewPager pager = detailsPager(driver);
        assertEquals(Arrays.asList("Draft", "Draft Board", "News"), titles(pager));
        // setCurrentItem with smoothScroll false lands at once, so no scrolled() call is needed.
        pager.setCurrentItem(1, false);
        driver.until(() -> driver.shows("Latest pick"));

        // Back returns to the guide, where the league filter leads through Motorsports to Stock
        // Car.
        driver.back().tap("All Leagues").tap("Motorsports").tap("Stock Car").until(() -> driver.shows("Granite 500"));
        driver.tap("Granite 500");
        pager = detailsPager(driver);
        assertEquals(Arrays.asList("Race", "Stats", "News", "Leaders"), titles(pager));
        pager.setCurrentItem(3, false);
        driver.until(() -> driver.shows("Theo Quillan"));
        // Either text passes, so the lap can be shown as the full line or as the bare number.
        assertTrue(driver.shows("Lap 212/500") || driver.shows("212"));
    }

    @Test
    public void aSeasonPromptAddsThePickedTeamsAndIsNotShownAgain() {
        // Unlike startOnScores, no prompt ids are marked shown, so the PBA prompt appears first.
        App.getApp().setSelectedHomeTab(2);
        Driver driver = new Driver().startOnboarded();
        driver.until(() -> driver.shows("PBA playoffs: the bracket is set."));
        driver.tap("East").until(() -> driver.shows("Copper Canyon Comets"));
        driver.tap("Copper Canyon Comets").tap("Done");
        // Done must both store favorite key team_2001 and make App know team 2001 as a favorite.
        assertTrue(UserFavoritePref.getInstance().getAllFavorites().containsKey("team_2001"));
        assertNotNull(App.getApp().getFavoriteTeamByTeamId(2001));

        // The PFL prompt comes next, its only league opened on its teams; cancel marks it shown too.
        assertTrue(driver.shows("The PFL season kicks off this week") && driver.shows("Harbor City Hawks"));
        driver.tap("Cancel").until(() -> driver.shows("LIVE"));
        // Done and Cancel both record their prompt, as string ids in the order shown.
        assertEquals(Arrays.asList("3", "4"), App.getApp().getShownPromptMessages());
        // With both ids recorded, getShowSeasonPromptMessagesList has nothing left to show.
        assertTrue(SeasonPromptContainerFragment.getShowSeasonPromptMessagesList(App.getApp().getSeasonPromptMessages()).isEmpty());
    }

    @Test
    public void theLiveDraftBannerLeadsToTheDraftingLeague() {
        Driver driver = startOnScores();
        driver.tap("The PFL draft is live: follow every pick");
        assertNotNull(visible(driver, LeaguesFragment.class));
        // The banner must open the Leagues screen with league_10 stored as the open league menu.
        assertEquals("league_10", UserFavoritePref.getInstance().getTeamsLeagueMenu());
    }

    @Test
    public void aDismissedDraftBannerGivesWayToTheFavoritesBanner() {
        Driver driver = startOnScores();
        driver.tap("pick_favorites_banner_close_button");
        assertFalse(driver.shows("The PFL draft is live"));
        // Closing the banner stores exactly one id in getDraftBannerIds.
        assertEquals(1, App.getApp().getDraftBannerIds().size());
        // Leaving Scores and coming back rebuilds the guide, which now shows the favorites banner
        // instead.
        driver.tap("Home").tap("Scores").until(() -> driver.shows("Pick your favorites to see them first"));
        driver.tap("Pick your favorites to see them first");
        assertTrue(driver.top() instanceof UserFavoritesActivity);
    }

    @Test
    public void withoutAConnectionTheGuideSaysSoAndReloadsWhenItComesBack() {
        Driver driver = startOnScores();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original NetworkInfo is kept so the same network can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The CONNECTIVITY_ACTION broadcast notifies registered receivers; changing the shadow
        // alone sends no notice.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.settle(1000);
        assertTrue(driver.shows("Unable to load the scores. Check your connection."));
        assertFalse(driver.shows("Foxes at Herons"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Restoring the network and broadcasting again must reload the guide without any tap.
        driver.until(() -> driver.shows("Foxes at Herons"));
        assertFalse(driver.shows("Unable to load the scores. Check your connection."));
    }

    @Test
    public void liveGamesAndTheLivePageRefreshOnTheirTimersAndFinishedGamesDoNot() {
        Driver driver = startOnScores();
        AppConfigModel config = App.getApp().getAppConfigData();
        config.refresh_rates.guide.today_live = 1;
        config.refresh_rates.game_detail.today_live = 1;
        // Setting both today_live rates to 1 and storing the config makes refreshes repeat often
        // enough to count within a wait.
        App.getApp().addAppConfigData(config);

        driver.tap("Foxes at Herons");
        detailsPager(driver);
        // Calls to the game endpoint are counted from here, so only refreshes after opening count.
        // Three more show a repeating timer rather than a single reload.
        int games = StandIn.server().calls("game");
        driver.until(() -> StandIn.server().calls("game") >= games + 3);
        assertTrue(StandIn.server().calls("game") >= games + 3);

        driver.back();
        // The same check runs for the games list once back on the guide.
        int lists = StandIn.server().calls("games");
        driver.until(() -> StandIn.server().calls("games") >= lists + 3);
        assertTrue(StandIn.server().calls("games") >= lists + 3);

        driver.tap("EARLIER");
        scrolled(driver, (ViewPager) visible(driver, GuideFragment.class).getView().findViewById(R.id.container));
        driver.tap("Hawks at Badgers");
        detailsPager(driver);
        // The first settle lets the finished game's details load. The count taken after it must
        // not grow over the next settle(3000).
        driver.settle(1000);
        int finals = StandIn.server().calls("game");
        driver.settle(3000);
        assertEquals(finals, StandIn.server().calls("game"));
    }

    @Test
    public void promptsSkipLeaguesTheUserFollowsAndPromptsAlreadyShown() {
        // The returned Driver is not kept; only the stored prompts matter here.
        startStoringPrompts();

        Team hawks = new Team();
        hawks.teamId = 1001;
        hawks.leagueId = 10;
        FavoriteItem item = new FavoriteItem(FavoriteItem.TYPE_TEAM);
        item.id = 1001;
        // Following team 1001 of league 10 must drop that league's prompt, leaving only the prompt
        // with id 3.
        UserFavoritePref.getInstance().addFavoriteTeam(item, hawks);
        List<Messages.Message> left = SeasonPromptContainerFragment.getShowSeasonPromptMessagesList(App.getApp().getSeasonPromptMessages());
        assertEquals(1, left.size());
        assertEquals(3, left.get(0).id);

        // Marking the last prompt as shown must empty the list.
        App.getApp().addPromptMessageShown(left.get(0));
        assertTrue(SeasonPromptContainerFragment.getShowSeasonPromptMessagesList(App.getApp().getSeasonPromptMessages()).isEmpty());
    }
}
