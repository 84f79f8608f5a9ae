package com.zalsavan.addison;

import com.zalsavan.addison.activity.onboarding.OnboardingStep1Activity;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.libaddison.AddisonLibApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A first start fetches config, messages and sport info, signs in, and shows the onboarding welcome. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class StartupTest {

    @Test
    public void firstStartShowsOnboarding() {
        Driver driver = new Driver().start();
        // On a first start the last activity left on top is the onboarding one, with the welcome
        // fragment inside it.
        assertTrue(driver.top() instanceof OnboardingStep1Activity);
        assertTrue(driver.fragments().contains("WelcomeFragment"));
        assertNotNull(AddisonLibApp.getApp().getLeagueById(10));
        // A non-empty cookie shows that the sign-in step ran and its answer was stored.
        assertFalse(UserSettingsPref.getInstance().getCookie().isEmpty());
    }

    @Test
    public void anUpgradeShowsWhatIsNewUntilContinued() {
        // Setting the stored version one below the running version code makes this start look like
        // an upgrade from the previous build.
        App.getApp().setLastVersion(App.getApp().getAppVersionCode() - 1);
        Driver driver = new Driver().start();
        assertTrue(driver.shows("Continue"));
        driver.tap("Continue");
        assertTrue(driver.top() instanceof OnboardingStep1Activity);
    }

    @Test
    public void twoNewMessagesShowOneAfterTheOther() throws Exception {
        Driver driver = new Driver().start();
        // The server keeps its content in private fields, so the test reaches its app JSON, and
        // the messages array in it, by reflection.
        java.lang.reflect.Field storeField = StandIn.server().getClass().getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(StandIn.server());
        java.lang.reflect.Field appField = store.getClass().getDeclaredField("app");
        appField.setAccessible(true);
        com.google.gson.JsonArray messages = ((com.google.gson.JsonObject) appField.get(store)).getAsJsonArray("messages");
        for (String button : new String[]{"Next", "Done"}) {
            // Each new message copies the first one; with one stored message the copies get ids 11
            // and 12, since the size grows after each add.
            com.google.gson.JsonObject message = messages.get(0).getAsJsonObject().deepCopy();
            message.addProperty("id", 10 + messages.size());
            message.addProperty("button_text", button);
            // The copies drop the first message's upgrade_only property.
            message.remove("upgrade_only");
            messages.add(message);
        }
        // The edits come after the first start, so a restart is needed for the app to request the
        // messages again.
        driver.restart();
        driver.tap("Next");
        driver.tap("Done");
        assertTrue(driver.top() instanceof OnboardingStep1Activity);
    }
}
