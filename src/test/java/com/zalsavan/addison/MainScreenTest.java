/*
 * Drives the main screen through a Driver that starts either onboarded or signed in, then checks
 * tab titles, the active tab, the fragment names the Driver reports, and stored preferences. Both
 * start helpers store the prompt setting before the Driver starts, so each flow begins past this
 * season's prompts. tabs() and tab(int) read the bottom tab bar and a tab's fragment from whatever
 * activity the Driver has on top. The rate-prompt tests move the main looper's clock forward to
 * pass the prompt's minimum time. ratePromptRules calls RateOurAppActivity's static methods on a
 * bare host activity instead of going through the Driver.
 */
package com.zalsavan.addison;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.ratings.RateOurAppActivity;
import com.zalsavan.addison.activity.settings.DashboardActivity;
import com.zalsavan.addison.activity.settings.ReorderActivitySetting;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.config.AppConfigModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen, league menu, tooltips and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class MainScreenTest {

    /**
     * Set by startOnboarded or startSignedIn; every helper below reads driver.top(), so a test
     * must start one of them before calling tabs() or tab(int).
     */
    private Driver driver;

    /** A user who finished onboarding and this season's prompts. */
    private MainActivity startOnboarded() {
        // Stored before the Driver starts, so the value is already in place when the launch reads
        // its settings.
        App.getApp().setInvisibleSettings("prompt_message_ids", "3,4");
        driver = new Driver().startOnboarded();
        return (MainActivity) driver.top();
    }

    /**
     * A new install signing in to the stored account (league 10, teams 1001 and 2002, a player), past this season's
     * prompts (which the Scores tab could otherwise show before the account's teams are cached).
     */
    private MainActivity startSignedIn() {
        App.getApp().setInvisibleSettings("prompt_message_ids", "3,4");
        driver = new Driver().startSignedIn();
        return (MainActivity) driver.top();
    }

    /**
     * Casts each tab's custom view to a TextView, in tab order, so the list can be compared as a
     * whole against the expected order of titles.
     */
    private List<String> tabs() {
        TabLayout tabs = ((MainActivity) driver.top()).getBottomTabLayout().findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        return titles;
    }

    /**
     * Returns the first attached MainActivityFragment whose "tab_type" argument equals tabType, or
     * null if there is none. Tab types are not positions: the fragment looked up as 11 is not at
     * index 11 of the ten-tab bar.
     */
    private MainActivityFragment tab(int tabType) {
        for (Fragment f : ((MainActivity) driver.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof MainActivityFragment && f.getArguments().getInt("tab_type") == tabType) {
                return (MainActivityFragment) f;
            }
        }
        return null;
    }

    @Test
    public void eachTabKeepsItsOwnBackStack() {
        startOnboarded();
        // The ten tabs in their default order, with Settings and Edit last.
        assertEquals(Arrays.asList("Home", "Scores", "Watch", "News", "Sports Talk", "Leagues", "Listen", "Olympics", "Settings",
                "Edit"), tabs());
        assertTrue(driver.fragments().contains("HomePageTabFragment2"));
        // Opening a game pushes game details onto the Scores tab's own stack. Switching to Watch
        // hides it, and coming back to Scores shows it again.
        driver.tap("Scores").tap("Foxes at Herons");
        assertTrue(driver.fragments().contains("GameDetailsContainerFragment"));
        driver.tap("Watch");
        assertTrue(driver.fragments().contains("WatchContainerFragment"));
        assertFalse(driver.fragments().contains("GameDetailsContainerFragment"));
        driver.tap("Scores");
        assertTrue(driver.fragments().contains("GameDetailsContainerFragment"));
        // The first back pops the details to the guide. The second back comes on the tab's first
        // screen, so it closes the activity and top() becomes null.
        driver.back();
        assertTrue(driver.fragments().contains("GuideFragment"));
        assertFalse(driver.fragments().contains("GameDetailsContainerFragment"));
        driver.back();
        assertNull("back on a tab's first screen leaves the app", driver.top());
    }

    @Test
    public void settingsAndEditTabsOpenTheirScreensAndEditRebuildsTheTabs() {
        MainActivity main = startOnboarded();
        // Listen is made the active tab first. Settings opens an activity over main rather than
        // switching tabs, so after back the active tab is still Listen's 6.
        driver.scroll("Listen").tap("Listen").scroll("Settings").tap("Settings");
        assertTrue(driver.top() instanceof DashboardActivity);
        driver.back();
        assertEquals(6, main.getActiveTab());
        assertTrue(driver.fragments().contains("RadioContainerFragment"));

        driver.tap("Edit");
        assertTrue(driver.top() instanceof ReorderActivitySetting);
        // Drags News by its drag handle onto Watch's place. Done returns to the same MainActivity
        // instance with the tabs rebuilt and the active tab unchanged.
        driver.drag("page_recycler", "stack_icon_frame", "News", "Watch").tap("Done");
        assertTrue(driver.top() == main);
        assertEquals(Arrays.asList("Home", "Scores", "News", "Watch", "Sports Talk", "Leagues", "Listen", "Olympics", "Settings",
                "Edit"), tabs());
        assertEquals(6, main.getActiveTab());
        driver.tap("Watch");
        // getActiveTab reports a tab type, not a position: Watch now sits at index 3, yet tapping
        // it gives 1.
        assertEquals(1, main.getActiveTab());
        assertTrue(driver.fragments().contains("WatchContainerFragment"));
    }

    /**
     * The moves made as the tabs' screens make them (Home's team and player chips, Olympics' guide link, a league
     * schedule row): the owning tab opens the screen, and back returns to the tab the move came from.
     */
    @Test
    public void crossTabMovesOpenTheOwningTabAndBackReturns() {
        MainActivity main = startOnboarded();
        // Team 1001, league 10 and group 101 are passed as they stand. The Leagues tab (5) takes
        // the move and stores "league_grp_101", built from the group id, as its menu choice.
        tab(11).onTeamDetailsSelected(1001, 10, 101, false);
        driver.until(() -> driver.fragments().contains("TeamDetailsFragment"));
        assertEquals(5, main.getActiveTab());
        assertEquals("the team's group is stored for the Leagues menu", "league_grp_101", UserFavoritePref.getInstance().getTeamsLeagueMenu());
        assertTrue(driver.fragments().contains("TeamDetailsFragment"));
        // The first back pops team details to the Leagues root; the second returns to tab 11,
        // where the move started.
        driver.back();
        assertTrue(driver.fragments().contains("LeaguesFragment"));
        driver.back();
        assertEquals(11, main.getActiveTab());

        tab(11).onPlayerDetailsSelected(10011, 1001, 10, 101, false);
        driver.until(() -> driver.fragments().contains("PlayerContainerFragment"));
        assertEquals(9, main.getActiveTab());
        assertTrue(driver.fragments().contains("PlayerContainerFragment"));

        // The guide link is handled by Scores (2). Back returns to 9 because the move came from
        // there; two more backs unwind tab 9's player screen and return to 11, which opened it.
        tab(9).onGuideSelectedFromOtherTab("league_10");
        driver.until(() -> driver.fragments().contains("GuideFragment"));
        assertEquals(2, main.getActiveTab());
        assertTrue(driver.fragments().contains("GuideFragment"));
        driver.back();
        assertEquals("back goes to the tab the move came from", 9, main.getActiveTab());
        driver.back().back();
        assertEquals("and then to the one before", 11, main.getActiveTab());

        driver.tap("Leagues");
        // A Game with only id and status set is enough for the Leagues list callback to open game
        // details in Scores (2). Two backs then return to Leagues.
        Game game = new Game();
        game.id = 100014;
        game.status = 1;
        tab(5).onListFragmentInteraction(game, true);
        driver.until(() -> driver.fragments().contains("GameDetailsContainerFragment"));
        assertEquals(2, main.getActiveTab());
        assertTrue(driver.fragments().contains("GameDetailsContainerFragment"));
        driver.back().back();
        assertEquals(5, main.getActiveTab());
    }

    @Test
    public void leagueMenuListsFavoritesFirstAndReloadsTheTabForTheChoice() {
        // Signed in, so the account's favorites exist and the league menu has a FAVORITES section.
        startSignedIn();
        driver.tap("Scores");
        assertTrue(driver.shows("Favorites"));
        driver.tap("league_menu_choice");
        List<String> menu = driver.texts();
        // Indexes into the flat list of texts in the open menu. FAVORITES comes before the
        // favorite league, which comes before OTHER LEAGUES, which comes before the rest. The text
        // just after a league's name is its live count.
        int favorites = menu.indexOf("FAVORITES"), others = menu.indexOf("OTHER LEAGUES");
        assertTrue(favorites >= 0 && favorites < menu.indexOf("Pro Football League") && menu.indexOf("Pro Football League") < others);
        assertTrue(others < menu.indexOf("Pro Baseball League"));
        assertEquals("live count from gametags", "1", menu.get(menu.indexOf("Pro Baseball League") + 1));

        // Picking a league closes the menu, stores "league_30" as the guide's choice and shows the
        // league's short name on the menu button. The guide then reloads with that league's games
        // only.
        driver.tap("Pro Baseball League");
        assertFalse(driver.fragments().contains("LeagueMenuFragment"));
        assertEquals("league_30", UserFavoritePref.getInstance().getGuideLeagueMenu());
        assertEquals("PBL", ((TextView) driver.find("league_menu_choice")).getText().toString());
        driver.until(() -> driver.shows("Millers"));
        assertTrue("the guide reloads for PBL only", driver.shows("Millers") && !driver.shows("Foxes at Herons"));

        // Opening the menu and tapping its container closes it; tapping the choice button twice
        // opens and then closes it.
        driver.tap("league_menu_choice").tap("league_menu_container");
        assertFalse("a tap outside closes it", driver.fragments().contains("LeagueMenuFragment"));
        driver.tap("league_menu_choice").tap("league_menu_choice");
        assertFalse("a second tap closes it", driver.fragments().contains("LeagueMenuFragment"));

        // The Leagues tab has its own stored choice, so picking PHL there leaves the guide's
        // "league_30" untouched.
        driver.tap("Leagues").tap("league_menu_choice").tap("Pro Hockey League");
        assertEquals("league_40", UserFavoritePref.getInstance().getTeamsLeagueMenu());
        assertEquals("each tab keeps its own choice", "league_30", UserFavoritePref.getInstance().getGuideLeagueMenu());
        assertTrue(driver.shows("PHL"));
    }

    @Test
    public void firstRunTooltipsFollowTheirCounter() {
        MainActivity main = startOnboarded();
        // Waits 2.5 seconds for the first tip. The seen counter reads 8 after the first dismissal
        // and 9 after the second. The second tip shows only while Home is the active tab.
        driver.settle(2500);
        assertTrue(driver.shows("NEW Scores Homepage"));
        driver.tap("view_tips_container");
        assertEquals(8, App.getApp().getUserSeenToolTips());
        driver.until(() -> driver.shows("customize the order"));
        assertTrue(driver.shows("customize the order"));
        driver.tap("Scores");
        assertFalse("the second tip belongs to the Home tab", driver.shows("customize the order"));
        driver.tap("Home");
        assertTrue(driver.shows("customize the order"));
        driver.tap("view_tips_container");
        assertEquals(9, App.getApp().getUserSeenToolTips());
        assertFalse(driver.shows("customize the order"));
        assertTrue(main == driver.top());
    }

    @Test
    public void ratePromptShowsOnScoresOnceTheRulesAreMetAndRateOpensTheStore() {
        // Marks this version as the last one run and sets the start count to 4 before launch, so
        // the minimum time is what holds the prompt back on Scores.
        App.getApp().setLastVersion(App.getApp().getAppVersionCode());
        App.getApp().setInvisibleSettings("rate_start_count", 4);
        startSignedIn();
        driver.tap("Scores");
        assertFalse("not before the minimum time", driver.top() instanceof RateOurAppActivity);
        // Moves the main looper's clock forward 60 seconds, running what was posted for that span,
        // so the prompt's time rule can pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        driver.until(() -> driver.top() instanceof RateOurAppActivity);
        assertTrue(driver.top() instanceof RateOurAppActivity);
        driver.tap("Rate Now");
        // The last outside intent is the store link. Rate Now also stores the current version in
        // rate_last_version and finishes back to MainActivity.
        Intent store = driver.outside.get(driver.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("/store/apps/details", store.getData().getPath());
        assertEquals(App.getApp().getAppVersionCode(), (int) App.getApp().getInvisibleSetting("rate_last_version", 0));
        assertTrue(driver.top() instanceof MainActivity);
    }

    /** The prompt's rules: uses, favorites, minimum time, once a launch, answered versions; no thanks and feedback. */
    @Test
    public void ratePromptRules() {
        StandIn.freshProcess();
        // Gson parses these rules: prompt on upgrade, at least 60 seconds, 2 uses and 1 favorite.
        AppConfigModel config = new Gson().fromJson("{features:{rating_prompt:{enabled:true,on_upgrade:true,"
                + "minimum_time:60,minimum_uses:2,minimum_favorites:1}}}", AppConfigModel.class);
        RateOurAppActivity.updateAppConfig(config);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        int version = App.getApp().getAppVersionCode();
        // The upgrade is recorded before any use. Each setUp counts as one use and restarts the
        // time measured for the launch.
        RateOurAppActivity.onAppUpgraded();

        RateOurAppActivity.setUp(host);
        idle(61);
        // Trace of the checks. After one setUp and 61 s, one use is below the minimum of two. The
        // second setUp makes two uses, but there is no favorite yet. After adding league 10 and a
        // third setUp, 30 s is too soon, and 30 + 31 = 61 s passes.
        assertFalse("one use", asks(host));
        RateOurAppActivity.setUp(host);
        idle(61);
        assertFalse("no favorites", asks(host));
        FavoriteItem league = new FavoriteItem(1);
        league.id = 10;
        UserFavoritePref.getInstance().addFavorite(league);
        RateOurAppActivity.setUp(host);
        idle(30);
        assertFalse("too soon", asks(host));
        idle(31);
        assertTrue(asks(host));
        // A second call in the same launch does not ask again.
        assertFalse("once a launch", asks(host));

        // While rate_last_version equals the current version, two more setUps and 61 s still do
        // not ask. Lowering it to version - 1 makes the next call ask without another setUp.
        App.getApp().setInvisibleSettings("rate_last_version", version);
        RateOurAppActivity.setUp(host);
        RateOurAppActivity.setUp(host);
        idle(61);
        assertFalse("answered for this version", asks(host));
        App.getApp().setInvisibleSettings("rate_last_version", version - 1);
        assertTrue("asked again after an upgrade", asks(host));

        // Opens the prompt directly. rate_last_version is cleared to 0 first, so the check below
        // shows that no thanks writes the version back and resets rate_start_count to 0.
        ActivityController<RateOurAppActivity> prompt = Robolectric.buildActivity(RateOurAppActivity.class).setup();
        App.getApp().setInvisibleSettings("rate_last_version", 0);
        prompt.get().findViewById(R.id.no_thanks).performClick();
        assertTrue(prompt.get().isFinishing());
        assertEquals(version, (int) App.getApp().getInvisibleSetting("rate_last_version", 0));
        assertEquals(0, (int) App.getApp().getInvisibleSetting("rate_start_count", -1));

        prompt = Robolectric.buildActivity(RateOurAppActivity.class).setup();
        prompt.get().findViewById(R.id.send_feedback).performClick();
        // The started intent carries the ACTION_SEND email as its EXTRA_INTENT, with the system
        // info as the text.
        Intent email = shadowOf(prompt.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(App.getApp().getSystemInfo(), email.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(prompt.get().isFinishing());
    }

    /**
     * Runs what the main looper has posted within the given seconds, moving its clock forward that
     * far.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Clears earlier starts so a start left over from a previous call is not counted. Returns true
     * only if startIfItsOk started RateOurAppActivity from host this time.
     */
    private static boolean asks(Activity host) {
        shadowOf(host).clearNextStartedActivities();
        RateOurAppActivity.startIfItsOk(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        return started != null && started.getComponent().getClassName().equals(RateOurAppActivity.class.getName());
    }
}
