package com.zalsavan.addison;

import android.os.Bundle;

import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.onboarding.OnboardingStep1Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** J26: a push reaches the app's receiver, which posts a notification that opens the matching screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class PushTest {

    private Driver driver;

    @Before
    public void startOnboarded() {
        App.getApp().setInvisibleSettings(OnboardingStep1Activity.PREF_ONBOARDING_DONE, true);
        driver = new Driver().start();
        driver.until(() -> driver.top() instanceof MainActivity);
    }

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
        driver.push(push("launch_game", "game_id", "100014", "game_status", "2")).openNotification();
        driver.until(() -> driver.fragments().contains("GameDetailsContainerFragment"));
        System.out.println(driver.describe());
        assertTrue(driver.fragments().contains("GameDetailsContainerFragment"));
    }
}
