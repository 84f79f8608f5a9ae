/*
 * Drives an onboarded app through pushes. Each test builds the push extras with push(), hands them
 * to the Driver and opens the notification that follows. It then checks which fragment, activity
 * or outgoing intent the app ends on. The Driver is made inside each test by startOnboarded(), so
 * the Olympics test changes App's tab maps before calling it.
 */
package com.zalsavan.addison;

import android.os.Bundle;

import com.zalsavan.addison.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A push reaches the app's receiver, which posts a notification that opens the matching screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class PushTest {

    /**
     * Set by startOnboarded() at the start of each test and null until then.
     */
    private Driver driver;

    private void startOnboarded() {
        driver = new Driver().startOnboarded();
    }

    /**
     * Builds the push extras: an alert text, the alert_type, then keyValues read in pairs as key
     * and value. For example, push("launch_game", "game_id", "100014") also sets game_id to
     * "100014". An odd number of keyValues throws ArrayIndexOutOfBoundsException when reading the
     * last key's value.
     */
    private Bundle push(String type, String... keyValues) {
        Bundle extras = new Bundle();
        extras.putString("com.urbanairship.push.ALERT", "alert " + type);
        extras.putString("alert_type", type);
        for (int i = 0; i < keyValues.length; i += 2) {
            extras.putString(keyValues[i], keyValues[i + 1]);
        }
        return extras;
    }

    @Test
    public void aGameAlertOpensTheGame() throws Exception {
        startOnboarded();
        driver.push(push("launch_game", "game_id", "100014", "game_status", "2")).openNotification();
        // The test asserts the condition again after until, so it does not rely on the wait alone
        // to fail.
        driver.until(() -> driver.fragments().contains("GameDetailsContainerFragment"));
        assertTrue(driver.fragments().contains("GameDetailsContainerFragment"));
    }

    @Test
    public void anOlympicAlertOpensTheMedalsOfTheOlympicsTab() throws Exception {
        // The user put the Olympics tab in Sports Talk's place.
        int position = App.getApp().tabPositionsByType.get(4);
        // Moves the position held by type 4 over to type 10 in both maps, so each map stays the
        // inverse of the other. These lines run before startOnboarded(), so the app starts with
        // the changed layout.
        App.getApp().tabTypeByPositions.put(position, 10);
        App.getApp().tabPositionsByType.delete(4);
        App.getApp().tabPositionsByType.put(10, position);
        startOnboarded();
        driver.push(push("editorial_olympic_alerts")).openNotification();
        driver.until(() -> driver.fragments().contains("OlympicsContainerFragment"));
        // 10 is the tab type placed at the moved position, so the push must select the tab by its
        // type.
        assertEquals(10, ((MainActivity) driver.top()).getActiveTab());
    }

    @Test
    public void eachAlertTypeLandsOnItsScreen() throws Exception {
        startOnboarded();
        String[][] cases = { // alert type, the screen it opens, a text that screen shows, the push's extras
                {"launch_bracket", "BracketsContainerFragment", "PBA", "league_id", "20"},
                {"launch_news", "TeamDetailsFragment", "Harbor City Hawks", "team_id", "1001", "league_id", "10"},
                {"launch_team_draft", "TeamDetailsFragment", "Pine Valley Foxes", "team_id", "1002", "league_id", "10"},
                {"editorial_player_details", "PlayerContainerFragment", "Bram Hadley", "player_id", "10011", "team_id", "1001", "league_id", "10"},
                {"launch_radio", "RadioContainerFragment", "Featured Podcasts"},
        };
        for (String[] c : cases) {
            // copyOfRange from index 3 passes only the extras columns. For launch_radio that range
            // is empty, so the push carries just the alert and its type.
            driver.push(push(c[0], java.util.Arrays.copyOfRange(c, 3, c.length))).openNotification();
            // Each loop round declares its own c, so the lambda captures the current case.
            driver.until(() -> driver.fragments().contains(c[1]) && driver.shows(c[2]));
            assertTrue(c[0] + " -> " + driver.describe(), driver.fragments().contains(c[1]) && driver.shows(c[2]));
        }
        // Each row holds the alert type, the external_id and the object_type. These pushes open an
        // activity, not a fragment, so the test checks driver.top() and goes back before the next
        // one.
        String[][] standalone = {{"launch_standalone_video", "luid-5001", "video"}, {"launch_standalone_article", "luid-5002", "article"}};
        for (String[] c : standalone) {
            driver.push(push(c[0], "external_id", c[1], "object_type", c[2])).openNotification();
            assertTrue(c[0], driver.top() instanceof com.zalsavan.addison.activity.deeplink.MultimediaDataActivity);
            driver.back();
        }
        driver.push(push("launch_stream_external", "link", "https://stream.example/live")).openNotification();
        // The last intent in driver.outside must carry the link as its data.
        assertEquals("https://stream.example/live", driver.outside.get(driver.outside.size() - 1).getDataString());
    }
}
