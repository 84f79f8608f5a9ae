/*
 * Opens the app's deep links with Driver and checks which activity and fragments end up on top,
 * mostly from an onboarded start. Most links and the article intent load data from the StandIn
 * server, so those checks wait with until or settle first. The article test also stops the server
 * and opens the article again, to check its empty state. The web page test builds WebviewActivity
 * directly for each load option and compares the URL its WebView loaded.
 */
package com.zalsavan.addison;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.zalsavan.addison.activity.DestroyThisAfterUseActivity;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.SplashActivity;
import com.zalsavan.addison.activity.deeplink.MultimediaDataActivity;
import com.zalsavan.addison.activity.onboarding.OnboardingStep1Activity;
import com.zalsavan.addison.activity.web.WebviewActivity;
import com.zalsavan.addison.network.ServerSettings;
import com.zalsavan.libaddison.AddisonLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's deep links, the standalone article and video screen, and the web pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class DeepLinkTest {

    private Driver onboarded() {
        return new Driver().startOnboarded();
    }

    @Test
    public void aGameLinkOpensTheGame() {
        Driver driver = onboarded();
        // Confirms the API host is the local StandIn server before the link, so the game data must
        // come from it.
        assertEquals("127.0.0.1:" + StandIn.server().port(), ServerSettings.CHOSEN_SERVER_TYPE.getApiServer());
        driver.link("zalsavan://game/100013");
        driver.until(() -> driver.fragments().contains("GameDetailsContainerFragment"));
        assertTrue(driver.fragments().contains("GameDetailsContainerFragment"));
    }

    @Test
    public void onlyTheServerLinkWorksBeforeOnboarding() {
        // Not onboarded: start rather than startOnboarded.
        Driver driver = new Driver().start();
        driver.link("zalsavan://debug_api?config=staging");
        // Before onboarding the debug_api link leaves the config unchanged and the onboarding
        // screen stays on top.
        assertNotEquals("staging", AddisonLib.getConfiguration().getDebugConfig());
        assertTrue(driver.top() instanceof OnboardingStep1Activity);

        // Marks onboarding done directly, without going through its screens, so the same link then
        // switches the config to staging.
        App.getApp().setInvisibleSettings(OnboardingStep1Activity.PREF_ONBOARDING_DONE, true);
        driver.link("zalsavan://debug_api?config=staging");
        assertEquals("staging", AddisonLib.getConfiguration().getDebugConfig());
    }

    @Test
    public void aBracketLinkOpensTheTournament() {
        Driver driver = onboarded();
        driver.link("zalsavan://bracket?tournament_id=1");
        // The link first lands in DestroyThisAfterUseActivity; the bracket fragment appears after
        // loading.
        assertTrue(driver.top() instanceof DestroyThisAfterUseActivity);
        driver.until(() -> driver.fragments().contains("BracketsContainerFragment"));
        assertTrue(driver.fragments().contains("BracketsContainerFragment"));
    }

    @Test
    public void aGameOrBracketLinkWithoutItsIdOpensTheApp() {
        Driver driver = onboarded();
        // Without an id, both link kinds end in MainActivity.
        driver.link("zalsavan://game");
        driver.until(() -> driver.top() instanceof MainActivity);
        driver.link("zalsavan://bracket");
        driver.until(() -> driver.top() instanceof MainActivity);
        assertTrue(driver.top() instanceof MainActivity);
    }

    @Test
    public void aStandaloneArticleShowsAndShares() {
        Driver driver = onboarded();
        Intent article = new Intent(RuntimeEnvironment.getApplication(), MultimediaDataActivity.class)
                .putExtra("alert_type", "launch_standalone_article").putExtra("external_id", "luid-5002")
                .putExtra("object_type", "article");
        // Empties Robolectric's record of started activities before the article is opened.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RuntimeEnvironment.getApplication().startActivity(article.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        driver.settle(1500);
        assertTrue(driver.top() instanceof MultimediaDataActivity);
        assertTrue(driver.fragments().contains("DetailsWebViewFragment"));
        driver.tap("action_forward");
        // Sharing leaves the app as a chooser intent, which is the last one recorded in
        // driver.outside.
        assertEquals(Intent.ACTION_CHOOSER, driver.outside.get(driver.outside.size() - 1).getAction());

        // With no answer from the server, the screen stops loading and says there is nothing to show.
        android.app.Activity shown = driver.top();
        // With the server stopped, a copy of the same intent must bring up a new activity, not the
        // one already shown.
        StandIn.server().stop();
        RuntimeEnvironment.getApplication().startActivity(new Intent(article));
        driver.until(() -> driver.top() != shown && driver.shows("No data available"));
        assertTrue(driver.top() != shown && driver.shows("No data available"));
        assertEquals(View.GONE, driver.top().findViewById(R.id.loading_icon).getVisibility());
    }

    @Test
    public void eachWebPageOptionLoadsItsPage() {
        // Each row pairs a load option with part of the URL it must load: an outside address for
        // the terms, server paths for the others.
        String[][] pages = {
                {WebviewActivity.LOAD_OPTION_TERMS_OF_USE, "https://www.broadcaster.example/terms-use"},
                {WebviewActivity.LOAD_OPTION_ABOUT, "/apps/broadcaster/about/"},
                {WebviewActivity.LOAD_OPTION_LICENSES, "/apps/broadcaster/licenses-android/"},
        };
        // Server-relative pages are built on the StandIn server's address, so the app points there
        // first.
        StandIn.pointAppAtServer();
        for (String[] page : pages) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                    .putExtra(WebviewActivity.LOAD_OPTION, page[0]);
            // Built directly through Robolectric, each page in its own activity, without the
            // Driver.
            WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
            WebView web = activity.findViewById(R.id.web_view);
            // The loaded URL doubles as the failure message, so a mismatch shows what was loaded.
            assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains(page[1]));
        }
    }
}
