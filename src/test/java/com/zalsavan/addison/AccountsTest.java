/*
 * Robolectric tests that drive the account screens through Driver against the StandIn server.
 * Every test starts from an onboarded app, reaches the Account screen through the Settings list,
 * and checks three things: what the screen shows, what UserSettingsPref and UserFavoritePref hold,
 * and the account JSON the server keeps for the current cookie. Server work runs asynchronously,
 * so each check that depends on it first waits with until.
 */
package com.zalsavan.addison;

import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.zalsavan.addison.activity.settings.favorites.add.SuggestLeagueFragment;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.util.log.LibHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts from the Settings list: sign up, sign out, sign in, user details, Facebook link, forgot password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class AccountsTest {

    /**
     * Made anew before each test; the helpers and the until lambdas all use it.
     */
    private Driver d;

    @Before
    public void startOnboarded() {
        d = new Driver().startOnboarded();
    }

    /** From the main screen to the Account screen of the Settings list. */
    private Driver account() {
        SettingsTest.settingsTab(d);
        return d.tap("Settings").tap("Account");
    }

    /**
     * Starts from the signed-out Account screen and returns once Sign Out appears.
     */
    private Driver signIn(String email, String password) {
        return d.tap("Already have an account? Sign In").type("email", email).type("password_et", password).tap("tv_register")
                .until(() -> d.shows("Sign Out"));
    }

    /**
     * The session cookie; it changes at sign-out, which the tests use to tell sessions apart.
     */
    private static String cookie() {
        return UserSettingsPref.getInstance().getCookie();
    }

    /** The account the stand-in holds for a cookie, as JSON text. */
    private static String account(String cookie) {
        // String.valueOf turns a missing account into the text "null", so the contains checks just
        // fail instead of throwing.
        return String.valueOf(StandIn.server().user(cookie));
    }

    /**
     * A favorite counts when its key from LibHelper.getStorageKey(id, type) is in the stored
     * favorites.
     */
    private static boolean favorite(int id, int type) {
        return UserFavoritePref.getInstance().getAllFavorites().containsKey(LibHelper.getStorageKey(id, type));
    }

    @Test
    public void signUpSignOutAndSignInAgainBringsTheAccountsFavoritesBack() {
        // League 40 is made a favorite before sign-up, so sign-up has to carry it to the new
        // account.
        SuggestLeagueFragment.addLeague(40, -1, true);
        account().tap("Sign up with Email").type("first_name", "Ann").type("last_name", "Lee").type("email", "ann@example.com")
                .tap("Next").type("password_et", "Secret#99").tap("Next").until(() -> d.shows("Sign Out"));
        assertTrue(d.shows("Ann Lee") && d.shows("ann@example.com") && UserSettingsPref.getInstance().isUserLoggedIn());
        String ann = cookie();
        d.until(() -> account(ann).contains("\"leagues\":{\"40\"") && account(ann).contains("\"devices\""));
        assertTrue(account(ann).contains("\"leagues\":{\"40\"") && account(ann).contains("\"registration_id\""));

        // Sign-out is done once a new, non-empty cookie replaces the old one; that anonymous
        // session keeps league 40 but has no email.
        d.tap("Sign Out").until(() -> !cookie().isEmpty() && !cookie().equals(ann));
        assertTrue(d.shows("Sign up with Email"));
        assertFalse(UserSettingsPref.getInstance().isUserLoggedIn());
        assertNull(UserSettingsPref.getInstance().getUser());
        String anonymous = cookie();
        d.until(() -> account(anonymous).contains("\"40\"") && account(anonymous).contains("\"devices\""));
        assertFalse(account(anonymous).contains("\"email\""));

        // Signing into the other account replaces the local favorites with its team 2002 and
        // player 10011, and drops league 40.
        signIn("fan@example.com", "scores123").until(() -> favorite(2002, 0) && AddisonLibApp.getApp().getFavoritePlayerById("10011") != null);
        assertTrue(d.shows("Casey Fan") && favorite(10011, 8) && !favorite(40, 1));

        d.tap("Sign Out").until(() -> d.shows("Sign up with Email"));
        signIn("ann@example.com", "Secret#99").until(() -> favorite(40, 1));
        // Signing back in returns the first account's original cookie, and with it league 40 but
        // not the other account's team.
        assertEquals(ann, cookie());
        assertFalse(favorite(2002, 0));
    }

    @Test
    public void passwordRulesAndAnEmailInUse() {
        account().tap("Sign up with Email").type("first_name", "Al").type("last_name", "Fan").type("email", "fan@example.com").tap("Next");
        // too short, one kind of character only, part of the email
        for (String weak : new String[]{"Sc#1", "scores123", "Fan@Example.com"}) {
            d.type("password_et", weak).tap("Next");
            assertTrue(weak, d.shows("Invalid password"));
            d.back();
        }
        // Counted after the weak tries, so the strong password must make exactly one register_user
        // call; its email-in-use answer leaves the user signed out on the password step.
        int registrations = StandIn.server().calls("register_user");
        d.type("password_et", "Scores#123").tap("Next").until(() -> d.shows("already in use"));
        assertEquals(registrations + 1, StandIn.server().calls("register_user"));
        assertTrue(d.fragments().contains("AccountSignUpPasswordFragment"));
        assertFalse(UserSettingsPref.getInstance().isUserLoggedIn());
    }

    @Test
    public void detailsFacebookLinkUnlinkAndForgotPassword() throws Exception {
        // Forgot password opens a WebView whose reset URL carries the typed email, URL-encoded.
        account().tap("Already have an account? Sign In").type("email", "fan@example.com").tap("Forgot password?");
        assertTrue(shadowOf((WebView) d.top().findViewById(R.id.web_view)).getLastLoadedUrl()
                .endsWith("/account/acmemedia/reset/?email=fan%40example.com"));
        d.back().type("password_et", "scores123").tap("tv_register").until(() -> d.shows("Casey Fan"));
        assertTrue(d.shows("fan@example.com") && d.shows("Connect to Facebook"));

        // Backing out of the Facebook screen must leave no social link and no access token.
        d.tap("Connect to Facebook");
        assertTrue(d.top() instanceof FacebookActivity);
        d.back();
        assertTrue(d.shows("Connect to Facebook") && !account(cookie()).contains("\"social\""));
        assertNull(AccessToken.getCurrentAccessToken());

        d.tap("Connect to Facebook").facebook("fb-4242");
        d.until(() -> account(cookie()).contains("\"sid\":\"fb-4242\""));
        assertTrue(d.shows("Disconnect from Facebook") && account(cookie())
                .contains("\"tok\":\"" + AccessToken.getCurrentAccessToken().getToken() + "\""));

        // Unlinking removes the social entry and the token but keeps the user signed in.
        d.tap("Disconnect from Facebook").until(() -> !account(cookie()).contains("\"social\""));
        assertTrue(d.shows("Connect to Facebook"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNotNull(UserSettingsPref.getInstance().getUser());
    }
}
