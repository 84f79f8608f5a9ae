/*
 * Checks two things the system delivers rather than the UI. In the first test, adding a team
 * favorite and asking for an upload schedules an ELAPSED_REALTIME alarm; three seconds later, the
 * favorite can be read back from the server with the same cookie. In the second test, a time zone
 * change reaches Joda-Time's default, and both defaults are put back afterwards.
 */
package com.zalsavan.addison;

import android.app.AlarmManager;
import android.content.Context;

import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.DownloadPreferenceData;
import com.zalsavan.libaddison.model.ServerFavoriteReqRespModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preference upload alarm and the time-zone receiver, as Android delivers them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void theUploadAlarmUploadsTheFavorites() throws Exception {
        Driver driver = new Driver().start();
        FavoriteItem team = new FavoriteItem(FavoriteItem.TYPE_TEAM);
        team.id = 2001;
        UserFavoritePref.getInstance().addFavorite(team);
        // The upload runs through the alarm, so the team reaches the server only after the clock
        // passes it.
        Helper.uploadPreferenceData();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.ELAPSED_REALTIME, shadowOf(alarms).peekNextScheduledAlarm().getType());
        driver.pass(3); // the alarm goes off 3 s on

        StandIn.Answer<ServerFavoriteReqRespModel> stored = new StandIn.Answer<>();
        // Reads back with the cookie the app holds, so it sees what the alarm uploaded for this
        // user.
        new DownloadPreferenceData(UserSettingsPref.getInstance().getCookie(), stored).getData();
        assertTrue(stored.await().teams.containsKey("2001"));
    }

    @Test
    public void aTimeZoneChangeReachesJodaTime() {
        // Saved first because the zone step changes JVM-wide defaults for both libraries.
        TimeZone before = TimeZone.getDefault();
        DateTimeZone jodaBefore = DateTimeZone.getDefault();
        try {
            new Driver().start().zone("Asia/Tokyo");
            assertEquals("Asia/Tokyo", DateTimeZone.getDefault().getID());
        } finally { // the zone outlives the test in this sandbox: later tests read dates in it
            TimeZone.setDefault(before);
            DateTimeZone.setDefault(jodaBefore);
        }
    }
}
