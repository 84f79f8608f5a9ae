/*
 * Drives the Settings tab of an onboarded app and checks that choices reach UserSettingsPref,
 * UserFavoritePref, App and the preferences stored on the local server. settingsTab finds the
 * BottomTabLayout by walking the view tree and selects the position stored for type 8. Server
 * preferences are fetched over HTTP by the app's cookie and read as JSON; upload checks wait with
 * until for the expected value. switchOf climbs from a row's text up to the ancestor holding its
 * slider.
 */
package com.zalsavan.addison;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.settings.ReorderActivitySetting;
import com.zalsavan.addison.activity.settings.UserSettingsActivity;
import com.zalsavan.addison.activity.settings.accounts.UserAccountActivity;
import com.zalsavan.addison.activity.settings.favorites.UserFavoritesActivity;
import com.zalsavan.addison.activity.settings.provider.SettingTvProviderActivity;
import com.zalsavan.addison.activity.watch.SuggestChannelToUserActivity;
import com.zalsavan.addison.activity.web.WebviewActivity;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.view.BottomTabLayout;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.util.log.LibHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quick settings and the settings list, favorites management, TV provider by zip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class SettingsTest {

    /**
     * Replaced before each test by startOnboarded().
     */
    private Driver d;
    /**
     * JUnit makes a new test instance for each test, so this is read again per test.
     */
    private final UserSettingsPref settings = UserSettingsPref.getInstance();

    @Before
    public void startOnboarded() {
        d = new Driver().startOnboarded();
    }

    /** Selects the bottom Settings tab, which opens the quick settings. */
    static void settingsTab(Driver driver) {
        // The index comes from tabPositionsByType for type 8, so the tab is found wherever that
        // type sits.
        bottomTabs(driver.top().getWindow().getDecorView()).getTabAt(App.getApp().tabPositionsByType.get(8)).select();
        driver.settle(1500);
    }

    private static BottomTabLayout bottomTabs(View view) {
        // Depth-first through the view tree, returning the first BottomTabLayout or null. Null
        // would make getTabAt throw in settingsTab.
        if (view instanceof BottomTabLayout) return (BottomTabLayout) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BottomTabLayout found = bottomTabs(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets scrolling views (a pager on its way to a page) get where drawn frames take them on a device. */
    private void frames() {
        d.settle(100);
    }

    private Driver tab(String title) {
        // Settling before and after the tap lets a pager reach its page, so the tap lands on the
        // current page and the next step sees the new one.
        d.settle(300);
        frames();
        d.tap(title);
        frames();
        return d;
    }

    /** The switch in the row showing this text. */
    private Switch switchOf(String text) {
        // Starts at the view showing the text and climbs parents until one contains R.id.slider.
        // If no View ancestor has one, the cast of the top parent throws.
        View row = d.find(text);
        while (row.findViewById(R.id.slider) == null) row = (View) row.getParent();
        return row.findViewById(R.id.slider);
    }

    private Driver flip(String text) {
        // Clicks the switch itself, then settle(1500) gives any prompt or store time to follow.
        switchOf(text).performClick();
        return d.settle(1500);
    }

    private static boolean favorite(int id, int type) {
        // Looks up the favorite by the key LibHelper.getStorageKey builds from id and type.
        return UserFavoritePref.getInstance().getAllFavorites().containsKey(LibHelper.getStorageKey(id, type));
    }

    /** The preferences the stand-in holds for the app's cookie. */
    private static JsonObject uploaded() {
        // Uses the local server's port and the app's current cookie, so it returns what was
        // uploaded for this user.
        String url = "http://127.0.0.1:" + StandIn.server().port() + "/prefs?user_cookie=" + UserSettingsPref.getInstance().getCookie();
        try (Reader in = new InputStreamReader(new URL(url).openStream())) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("prefs");
        } catch (java.io.IOException e) {
            // The IOException is wrapped so callers, including until lambdas, need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    private static boolean uploaded(String kind, String id) {
        // If the kind object is missing, getAsJsonObject returns null and has throws instead of
        // answering false.
        return uploaded().getAsJsonObject(kind).has(id);
    }

    private String loadedUrl() {
        // The web view's last loaded URL as recorded by Robolectric's shadow.
        return shadowOf((WebView) d.top().findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void quickSettingsAreStoredUploadedAndTheThemeAppliedOnRestart() {
        settingsTab(d);
        d.tap("Alerts On").tap("Time").tap("Spoilers On");
        // Spoilers On asks for confirmation, which turn spoilers off gives.
        assertTrue(d.shows("turn spoilers off"));
        d.tap("turn spoilers off");
        assertTrue(d.shows("Alerts Off") && d.shows("Spoilers Off"));
        assertFalse(settings.isAlertsEnabled() || settings.isSpoilersEnabled() || settings.isSortByExcitement());
        // The server may lag behind the local store, so the test waits for both flags to be false
        // there.
        d.until(() -> !uploaded().get("push_alerts").getAsBoolean() && !uploaded().get("show_scores").getAsBoolean());
        assertFalse(uploaded().get("push_alerts").getAsBoolean() || uploaded().get("show_scores").getAsBoolean());

        d.tap("Light");
        // Tapping Light must not open ThemeRestartModalActivity.
        assertFalse(d.top() instanceof com.zalsavan.addison.activity.settings.ThemeRestartModalActivity);
        d.tap("Dark").tap("Cancel");
        assertFalse(App.getApp().isDarkTheme());
        // Cancel and theme_dismiss both leave the theme unchanged; only Restart applies dark and
        // brings MainActivity back on top.
        d.tap("Dark").tap("theme_dismiss");
        assertFalse(App.getApp().isDarkTheme());
        d.tap("Dark").tap("Restart").until(() -> d.top() instanceof MainActivity);
        assertTrue(App.getApp().isDarkTheme());
    }

    @Test
    public void settingsListRowsOpenTheirScreensAndPages() {
        settingsTab(d);
        d.tap("Settings");
        // Each row must open a WebviewActivity showing the row's text with a URL containing the
        // path; Settings then returns to the list.
        String[][] pages = {{"About", "/apps/broadcaster/about/?server=dynamic"}, {"Terms of Use", "/terms-use"},
                {"Privacy Policy", "/privacy?"}, {"Do Not Sell My Personal Information", "/privacy/notrtoo?"},
                {"Licenses", "/apps/broadcaster/licenses-android/?build="}};
        for (String[] page : pages) {
            d.tap(page[0]);
            assertTrue(page[0], d.top() instanceof WebviewActivity && d.shows(page[0]) && loadedUrl().contains(page[1]));
            d.tap("Settings");
        }
        Class<?>[] screens = {UserAccountActivity.class, UserFavoritesActivity.class, SettingTvProviderActivity.class};
        String[] rows = {"Account", "Favorites", "TV Info"};
        for (int i = 0; i < rows.length; i++) {
            d.tap(rows[i]);
            assertTrue(rows[i], screens[i].isInstance(d.top()));
            d.tap("Settings");
            assertTrue(d.top() instanceof UserSettingsActivity);
        }
        String[] reorders = {"Reorder Sports Talk", "Reorder Navigation", "Reorder News Columns", "Reorder Homepage"};
        // Expected values of the reodered extra, paired by index with the rows above.
        int[] types = {201, 199, 202, 203};
        for (int i = 0; i < reorders.length; i++) {
            d.tap(reorders[i]);
            assertTrue(reorders[i], d.top() instanceof ReorderActivitySetting && d.top().getIntent().getIntExtra("reodered", 0) == types[i]);
            d.back();
        }
        d.tap("Scores");
        // The Scores row must set the selected home tab to 10.
        assertEquals(10, App.getApp().getSelectedHomeTab());
        d.tap("Feedback");
        // The feedback intent carries the email intent in EXTRA_INTENT, as a chooser intent does;
        // only its first recipient is checked.
        Intent email = d.outside.get(d.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@app-mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // nothing to reorder among the favorites: the list closes back to the quick settings
        d.tap("Reorder Favorites");
        assertTrue(d.top() instanceof com.zalsavan.addison.activity.settings.DashboardActivity);
    }

    @Test
    public void settingsListSwitchesFollowTheirRules() {
        settingsTab(d);
        d.tap("Settings").tap("Breaking News Off").tap("Player News Off").tap("Sort By Time").tap("On");
        assertFalse(settings.isEditorialAlertsEnabled() || settings.isPlayerAlertsEnabled() || settings.isSortByExcitement());
        // The last tap in the chain, On, must turn grouping by league on.
        assertTrue(settings.isGuideGroupByLeagues());
        // Only player_alerts is awaited on the server; the other choices are checked locally.
        d.until(() -> !uploaded().get("player_alerts").getAsBoolean());

        // alerts off turns breaking news off for the upload and disables its switch
        d.tap("Alerts Off");
        // The row is still found by its label Breaking News Off, which switchOf climbs from.
        assertFalse(switchOf("Breaking News Off").isEnabled());
        d.until(() -> !uploaded().get("push_alerts").getAsBoolean());

        // spoilers stay on unless the warning is confirmed, and the switch shows what is stored
        d.tap("Spoilers Off").tap("keep spoilers on");
        assertTrue(settings.isSpoilersEnabled() && switchOf("Spoilers Off").isChecked());
        d.tap("Spoilers Off").tap("turn spoilers off");
        assertFalse(settings.isSpoilersEnabled() || switchOf("Spoilers Off").isChecked());

        // a cancelled theme change leaves the theme and its switch as they were
        d.tap("Dark Theme").tap("Cancel");
        assertFalse(App.getApp().isDarkTheme());
        assertTrue(switchOf("Dark Theme").isChecked());
    }

    @Test
    public void aFavoriteTeamIsAddedWithItsSuggestionsThenRemoved() {
        settingsTab(d);
        d.tap("Favorites").tap("Add Favorites").tap("Pro Football League").tap("North").until(() -> d.shows("Harbor City Hawks"));
        d.tap("Harbor City Hawks");
        assertTrue(d.top() instanceof SuggestChannelToUserActivity && d.shows("Sports Net One"));
        d.tap("Yes");
        // Yes on the suggestion screen must add favorite 101 of type 2 and 901 of type 6 along
        // with team 1001.
        assertTrue(favorite(1001, 0) && favorite(101, 2) && favorite(901, 6));
        d.back().back();
        assertTrue(d.top() instanceof UserFavoritesActivity && d.shows("Harbor City Hawks"));
        // The team and its league group must both reach the server before removal is tested.
        d.until(() -> uploaded("teams", "1001") && uploaded("league_groups", "101"));

        tab("Leagues");
        assertTrue(d.shows("North"));
        tab("Teams").tap("Harbor City Hawks").tap("Delete").tap("Yes");
        assertFalse(favorite(1001, 0));
        assertTrue(d.shows("No Favorite Teams"));
        // Removing the team must drop it from the server while the league group added with it
        // stays.
        d.until(() -> !uploaded("teams", "1001"));
        assertTrue(uploaded("league_groups", "101"));
    }

    @Test
    public void localTeamsSuggestTheirLeagueOnceAndPlayersAreAddedFromRosterAndSearch() {
        settingsTab(d);
        // Local Teams takes a zip in et_change_provider, and 20301 must list the Comets.
        d.tap("Favorites").tap("Add Favorites").tap("Local Teams").type("et_change_provider", "20301")
                .until(() -> d.shows("Copper Canyon Comets"));
        d.tap("Copper Canyon Comets");
        assertTrue(d.fragments().contains("SuggestLeagueFragment") && d.shows("East"));
        d.tap("No thanks").tap("Riverbend Otters");
        // No thanks declines East, so Riverbend Otters opens no suggestion; Bayside Gulls then
        // offers West.
        assertFalse(d.fragments().contains("SuggestLeagueFragment"));
        d.tap("Bayside Gulls");
        assertTrue(d.shows("West"));
        d.tap("Yes");
        // Yes adds league group 202, but 201, which was declined, must stay out.
        assertTrue(favorite(2001, 0) && favorite(2002, 0) && favorite(2004, 0) && favorite(202, 2) && !favorite(201, 2));
        d.back().back();

        tab("Leagues");
        tab("Players").tap("Add Players").until(() -> d.shows("Bram Hadley"));
        d.tap("Bram Hadley").back();
        frames();
        // Players starred from the roster and from search are stored with type 8.
        assertTrue(favorite(10011, 8) && d.shows("Bram Hadley"));
        d.tap("search_button").type("search_src_text", "Orwin").until(() -> d.shows("Cole Orwin"));
        d.tap("star_image_frame").back();
        frames();
        assertTrue(favorite(10012, 8) && d.shows("Cole Orwin"));
        // The test waits on the last additions, then asserts the earlier ones directly.
        d.until(() -> uploaded("players", "10012") && uploaded("teams", "2004"));
        assertTrue(uploaded("players", "10011") && uploaded("league_groups", "202"));
    }

    @Test
    public void alertsPerFavoriteAskToTurnOnGlobalAlertsAndSpoilers() {
        settingsTab(d);
        // Alerts and spoilers are both turned off first, so the favorite's alert screen has to ask
        // about both.
        d.tap("Alerts On").tap("Spoilers On").tap("turn spoilers off");
        d.tap("Favorites").tap("Add Favorites").tap("Pro Football League").tap("North").until(() -> d.shows("Iron Bay Anchors"));
        d.tap("Iron Bay Anchors").tap("No thanks").back().back();
        d.tap("Iron Bay Anchors");
        assertTrue(d.shows("Your global alert preference is set to OFF."));
        d.tap("Turn it on");
        assertTrue(settings.isAlertsEnabled());
        // Turning global alerts on leaves the team's own switches off.
        assertFalse(switchOf("Game Reminders").isChecked() || switchOf("Scoring Plays").isChecked());
        flip("Game Reminders");
        // scoring plays while spoilers are off: only confirming the prompt turns both on
        flip("Scoring Plays");
        // The switch stays off until the spoiler prompt is confirmed.
        assertFalse(switchOf("Scoring Plays").isChecked());
        d.tap("custom_pop_button_positive");
        assertTrue(settings.isSpoilersEnabled() && switchOf("Scoring Plays").isChecked() && switchOf("Game Reminders").isChecked());
        FavAlertStorageModel alert = UserFavoritePref.getInstance().getAllFavorites().get(LibHelper.getStorageKey(1003, 0)).alert;
        assertTrue(alert.game_reminder && alert.scoring_plays);
        // The wait is on gsp of team 1003 being true; grm and the global push_alerts and
        // show_scores flags are checked after it.
        d.until(() -> uploaded("teams", "1003") && uploaded().getAsJsonObject("teams").getAsJsonObject("1003").get("gsp").getAsBoolean());
        JsonObject anchors = uploaded().getAsJsonObject("teams").getAsJsonObject("1003");
        assertTrue(anchors.get("grm").getAsBoolean() && uploaded().get("push_alerts").getAsBoolean() && uploaded().get("show_scores").getAsBoolean());
    }

    @Test
    public void aTvProviderIsPickedByZipAndClearedByPickingItAgain() {
        settingsTab(d);
        // answerPermissions(false) declines the permission request before the zip is typed.
        d.tap("Settings").tap("TV Info").answerPermissions(false).type("et_change_provider", "10001").until(() -> d.shows("Harbor Fiber TV"));
        // Zip 10001 must list Metro Cable but not Copper Canyon Cable.
        assertTrue(d.shows("Metro Cable") && !d.shows("Copper Canyon Cable"));
        d.tap("Harbor Fiber TV");
        // Picking a provider returns to the settings list, whose row shows the zip, the provider
        // and its city.
        assertTrue(d.top() instanceof UserSettingsActivity && d.shows("10001 Harbor Fiber TV Harbor City"));
        assertEquals("p-harbor", settings.getProvider().id);
        assertEquals("10001", settings.getProviderZip());

        d.tap("TV Info").until(() -> d.shows("Harbor Fiber TV"));
        // Tapping the selected provider again clears it: the provider becomes null and the zip
        // empty.
        d.tap("Harbor Fiber TV");
        assertNull(settings.getProvider());
        assertEquals("", settings.getProviderZip());
        d.tap("Settings");
        assertFalse(d.shows("Harbor Fiber TV"));
    }
}
