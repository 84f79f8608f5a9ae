/*
 * Drives onboarding through a Driver that taps, types and answers prompts on whatever screen is on
 * top, then checks the settings and favorites stores and what the StandIn server received. The
 * helpers welcome, toLeagues and pick supply the shared openings of the flow. newUser clears both
 * stores around every test so no login, zip, provider or pick carries over. The tests cover the
 * full flow with its upload, signing in, a typed zip with its providers and local teams, a zip
 * found from the device's location, zip validation with a skipped provider, and the path where
 * nothing is picked.
 */
package com.zalsavan.addison;

import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.onboarding.OnboardingStep1Activity;
import com.zalsavan.addison.activity.watch.SuggestChannelToUserActivity;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.google.gson.JsonParser;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.util.log.LibHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Onboarding (welcome, leagues, teams, confirmation, home page, players, ready; sign in) and the zip and TV provider steps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class OnboardingTest {

    /** The stores are singletons that outlive a test's application: each test starts and ends as a new user. */
    @Before
    @After
    public void newUser() {
        // Both stores are cleared because the tests read the cookie, login state, provider and zip
        // from the settings store and the picks from the favorites store.
        UserSettingsPref.getInstance().clearPreferences();
        UserFavoritePref.getInstance().clearPreferences();
    }

    /** Starts the app on the welcome screen; with no zip stored it asks for the device's location, which the user denies. */
    private static Driver welcome() {
        return new Driver().start().answerPermissions(false);
    }

    /** Welcome, past the excitement question, the location step (denied again) and the zip step, to the leagues. */
    private static Driver toLeagues() {
        // Answering No skips the ratings step that Yes leads to, so the location prompt comes
        // straight after; Skip then leaves the zip step with no zip stored.
        Driver d = welcome().tap("Get Started").tap("No").answerPermissions(false).tap("Skip");
        // Checking the screen here makes a tap that landed elsewhere fail at this step rather than
        // later.
        assertTrue(d.fragments().contains("SelectLeagueForFavoriteTeams"));
        return d;
    }

    /** Picks a team; the offer to favorite its TV channel too, where one carries it, is declined. */
    private static Driver pick(Driver d, String team) {
        d.tap(team);
        // The top activity is checked only after the tap; when no channel offer opened, the same
        // driver comes back, so callers can chain either way.
        return d.top() instanceof SuggestChannelToUserActivity ? d.tap("No thanks") : d;
    }

    private static boolean onBoarded() {
        // Defaults to false, so a user who never finished onboarding reads as not onboarded.
        return App.getApp().getInvisibleSetting(OnboardingStep1Activity.PREF_ONBOARDING_DONE, false);
    }

    @Test
    public void aNewUsersFavoritesAreStoredAndUploaded() {
        Driver d = toLeagues().tap("Pro Football League").tap("North");
        // The wait lets the division's teams load before the pick; back leaves the team list, and
        // NEXT opens the confirmation, which shows the team with its division.
        pick(d.until(() -> d.shows("Harbor City Hawks")), "Harbor City Hawks").back().tap("NEXT");
        assertTrue(d.shows("Harbor City Hawks") && d.shows("North Division"));

        // edit sets the team's alert mode to Casual, checked below as fan_mode "casual"; Next
        // leads to the home page step, where News is chosen, and NEXT to the players step.
        d.tap("edit").tap("Casual").back().tap("Next").tap("News").tap("NEXT");
        d.tap("search_button").type("search_src_text", "Hadley").until(() -> d.shows("Bram Hadley"));
        // The star favorites the found player; back closes the search and returns to the list of
        // favorite players.
        d.tap("star_image_frame").back();
        assertTrue(d.fragments().contains("UserFavoritePlayersFragment") && d.shows("Bram Hadley"));
        d.tap("NEXT").tap("Let's Go").until(() -> d.fragments().contains("RotoworldContainerFragment"));

        assertTrue(d.top() instanceof MainActivity);
        assertTrue(onBoarded());
        Map<String, FavoriteItem> favorites = UserFavoritePref.getInstance().getAllFavorites();
        // Keys come from LibHelper.getStorageKey with an id and a second number; the team's entry
        // must carry the alert mode picked above.
        assertEquals("casual", favorites.get(LibHelper.getStorageKey(1001, 0)).alert.fan_mode);
        assertTrue(favorites.containsKey(LibHelper.getStorageKey(101, 2)));
        assertTrue(favorites.containsKey(LibHelper.getStorageKey(10011, 8)));

        // The upload runs in the background, so the test polls the server until all three ids are
        // present.
        d.until(() -> uploaded("teams", "1001") && uploaded("league_groups", "101") && uploaded("players", "10011"));
        assertTrue(uploaded("teams", "1001") && uploaded("league_groups", "101") && uploaded("players", "10011"));
    }

    /** Whether the stand-in holds this favorite in the prefs uploaded for the app's cookie. */
    private static boolean uploaded(String kind, String id) {
        // The query uses the cookie the app stored, so it reads only what this user's app
        // uploaded.
        String url = "http://127.0.0.1:" + StandIn.server().port() + "/prefs?user_cookie=" + UserSettingsPref.getInstance().getCookie();
        try (java.io.Reader in = new java.io.InputStreamReader(new java.net.URL(url).openStream())) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("prefs").getAsJsonObject(kind).has(id);
        } catch (java.io.IOException e) {
            // The I/O error becomes unchecked so this method can serve as a plain boolean check
            // inside until.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void signingInFromWelcomeOpensMainWithTheAccountsFavorites() {
        Driver d = welcome().tap("Sign In");
        // With a wrong password the user stays on the welcome activity with an error, and neither
        // the onboarding flag nor the login is set.
        d.type("email", "fan@example.com").type("password_et", "wrong-one").tap("tv_register");
        assertTrue(d.top() instanceof OnboardingStep1Activity && d.shows("email or password you entered is incorrect"));
        assertFalse(onBoarded() || UserSettingsPref.getInstance().isUserLoggedIn());

        d.back().type("password_et", "scores123").tap("tv_register").until(() -> d.top() instanceof MainActivity);
        assertTrue(onBoarded() && UserSettingsPref.getInstance().isUserLoggedIn());
        // The account's favorites arrive from the server after main opens, hence the wait.
        d.until(() -> UserFavoritePref.getInstance().getAllFavorites().containsKey(LibHelper.getStorageKey(2002, 0)));
        assertTrue(UserFavoritePref.getInstance().getAllFavorites().containsKey(LibHelper.getStorageKey(10011, 8)));
    }

    @Test
    public void aTypedZipGivesItsProvidersChannelAndLocalTeams() {
        // Yes passes through the ratings step before the location prompt, which comes at Next.
        Driver d = welcome().tap("Get Started").tap("Yes");
        assertTrue(d.fragments().contains("RatingsSystemFragment"));
        d.tap("Next").answerPermissions(false);
        assertTrue(d.fragments().contains("ZipCodeFragment"));

        // The zip's providers load from the server; a provider of another zip must not appear.
        d.type("et_zip_code", "10301").tap("Continue").until(() -> d.shows("Harbor Fiber TV"));
        assertFalse(d.shows("Copper Canyon Cable"));
        // Picking the provider stores it and the zip, and the selected RSN changes in the
        // background, hence the wait for "901".
        d.tap("Harbor Fiber TV").until(() -> "901".equals(App.getApp().getSelectedRsn()));
        assertEquals("p-harbor", UserSettingsPref.getInstance().getProvider().id);
        assertEquals("10301", UserSettingsPref.getInstance().getProviderZip());

        d.tap("Local Teams").until(() -> d.shows("Iron Bay Anchors"));
        assertFalse(d.shows("Copper Canyon Comets"));
        pick(d, "Iron Bay Anchors").back();
        // The Local Teams label takes the name of the picked team.
        assertTrue(d.shows("Local Teams (Anchors)"));
        assertTrue(UserFavoritePref.getInstance().getAllFavorites().containsKey(LibHelper.getStorageKey(1003, 0)));
    }

    @Test
    public void theDevicesLocationAllowedAtTheWelcomeGivesTheZipAndItsProviders() {
        // The fix is set before the prompt is allowed; PlayServicesHost's geocoder maps it to its
        // nearest place, so the zip is 20301.
        Driver d = new Driver().start().location(38.87, -77.05).answerPermissions(true);
        assertEquals("20301", UserSettingsPref.getInstance().getProviderZip());
        assertFalse(d.shows("Google Play services"));
        // With the zip already known, the location step lists that zip's providers only.
        d.tap("Get Started").tap("No").until(() -> d.shows("Copper Canyon Cable"));
        assertTrue(d.fragments().contains("AccessLocationFragment") && !d.shows("Harbor Fiber TV"));
    }

    @Test
    public void zipRulesAndSkippingTheProvider() {
        Driver d = welcome().tap("Get Started").tap("No").answerPermissions(false);
        // A three-digit zip is refused: the zip step stays and no zip is stored.
        d.type("et_zip_code", "203").tap("Continue");
        assertTrue(d.fragments().contains("ZipCodeFragment"));
        assertTrue(UserSettingsPref.getInstance().getProviderZip().isEmpty());

        d.type("et_zip_code", "20301").tap("Continue").until(() -> d.shows("Copper Canyon Cable"));
        assertFalse(d.shows("Harbor Fiber TV"));
        d.tap("Skip");
        // Skipping the provider still leaves the zip known, so Local Teams appears among the
        // leagues, unlike the path with no zip.
        assertTrue(d.fragments().contains("SelectLeagueForFavoriteTeams") && d.shows("Local Teams"));
        assertNull(UserSettingsPref.getInstance().getProvider());
        assertNull(App.getApp().getSelectedRsn());
    }

    @Test
    public void withNothingPickedConfirmationAndPlayersAreSkipped() {
        Driver d = toLeagues();
        assertFalse(d.shows("Local Teams"));
        // With no picks, NEXT skips the confirmation and goes to the home page step.
        d.tap("NEXT");
        assertTrue(d.fragments().contains("HomePageSelectorFragment"));
        d.tap("NEXT");
        assertTrue(d.fragments().contains("ReadyToGoFragment"));
        d.tap("Let's Go").until(() -> d.top() instanceof MainActivity);
        assertTrue(onBoarded());
        assertEquals(11, App.getApp().getSelectedHomeTab());
    }
}
