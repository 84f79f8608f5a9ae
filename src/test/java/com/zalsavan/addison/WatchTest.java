package com.zalsavan.addison;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.deeplink.MultimediaDataActivity;
import com.zalsavan.addison.activity.watch.SelectWatchStreamActivity;
import com.zalsavan.addison.activity.watch.SuggestChannelToUserActivity;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.video.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Watch tab and video playback, from the app's start on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class WatchTest {

    private Driver driver;

    @Before
    public void startOnWatch() {
        driver = new Driver().startOnboarded();
        driver.tap("Watch");
        // The Watch content loads after the tab tap, so the test waits for a LIVE label before any
        // check.
        driver.until(() -> driver.shows("LIVE"));
    }

    @Test
    public void aFavoriteFromAddMoreWidensTheListAndALiveGameOffersItsStreams() throws Exception {
        // A new user sees the featured shows, several days and today's live games on the required channel.
        assertTrue(driver.shows("Hawks at Badgers"));
        // The first child of the tabs view holds one child per tab; at least seven means several
        // days are offered.
        assertTrue(((ViewGroup) ((ViewGroup) driver.find("tabs")).getChildAt(0)).getChildCount() >= 7);
        // Before any favorite, this row offers one stream, so its LIVE button plays at once.
        assertEquals(1, streamsOf("Foxes at Herons"));

        driver.tap("Add More");
        tapIn("watch_filter_vertical_rv", "Hawks");
        // Picking the team from the panel opens the channel suggestion, which must name the team's
        // channel.
        assertTrue(driver.top() instanceof SuggestChannelToUserActivity);
        assertTrue(driver.shows("Sports Net One"));
        driver.tap("Yes");
        // Accepting the suggestion stores the team, its league and the channel together.
        assertTrue(UserFavoritePref.getInstance().getAllFavorites().keySet().containsAll(
                java.util.Arrays.asList("team_1001", "league_10", "channel_901")));
        // The favorites go up when the upload alarm goes off.
        driver.until(() -> serverPrefs().contains("\"1001\""));
        assertTrue(serverPrefs().contains("\"1001\""));

        driver.tap("Close");
        driver.until(() -> driver.shows("Sports Net Tonight"));
        // With the channel now a favorite, the same row offers more than one stream and opens the
        // picker.
        assertEquals(2, streamsOf("Foxes at Herons"));
        tapInRow("Foxes at Herons", R.id.watch_play);
        assertTrue(driver.top() instanceof SelectWatchStreamActivity);
        // Choosing a stream in the picker plays that game, shown by the player's title.
        driver.tap("Gold Pass");
        assertTrue(driver.top() instanceof VideoActivity);
        assertEquals("Foxes at Herons", ((TextView) driver.top().findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void aChipShowsOneLeaguesGamesUntilTappedAgainAndAGameRowOpensTheGame() {
        driver.tap("Add More");
        // The find helper skips views that are not shown, so the panel is scrolled until the PBA
        // entry is on screen.
        scrollPanelTo(2);
        tapIn("watch_filter_vertical_rv", "PBA");
        tapIn("watch_filter_vertical_rv", "PBA");
        driver.tap("Close");
        driver.until(() -> driver.shows("Otters at Moose"));
        assertTrue(driver.shows("Foxes at Herons"));

        // A tap on the PBA chip narrows the list to that league's games, so a game of another
        // league leaves it.
        tapIn("watch_filter_horizontal_rv", "PBA");
        driver.until(() -> !driver.shows("Foxes at Herons"));
        assertTrue(driver.shows("Otters at Moose"));
        // Tapping the same chip again restores the full list.
        tapIn("watch_filter_horizontal_rv", "PBA");
        driver.until(() -> driver.shows("Foxes at Herons"));

        // Opening a game row leads to the game details fragment.
        driver.tap("Otters at Moose");
        driver.until(() -> driver.fragments().contains("GameDetailsContainerFragment"));
        assertTrue(driver.fragments().contains("GameDetailsContainerFragment"));
    }

    @Test
    public void highlightsPlayAsAQueueWithControlsAndCountDownToTheNextVideo() {
        // Frames come with the clock, as on a device, so the five-second countdown lasts five seconds.
        ShadowChoreographer.setPaused(true);
        driver.tap("TODAY");
        // The pager scroll after picking TODAY is run by frames, which the paused choreographer
        // only gives with the clock.
        frames();
        driver.until(() -> driver.shows("Final"));
        // The highlights button is found in the row of the first game showing Final.
        tapInRow("Final", R.id.watch_highlights);
        assertTrue(driver.describe(), driver.top() instanceof VideoActivity);
        String first = ((TextView) driver.top().findViewById(R.id.title_text)).getText().toString();
        assertTrue(first, first.endsWith(": highlights"));

        // The bars hide by themselves and come back on a tap.
        View controls = driver.top().findViewById(R.id.video_control);
        // The controls hide on their own after playback starts; a tap on the video layout brings
        // them and the title bar back.
        driver.until(() -> controls.getVisibility() == View.GONE);
        driver.top().findViewById(R.id.video_view_layout).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.VISIBLE, driver.top().findViewById(R.id.video_title_control).getVisibility());

        // Pause holds the clock; a seek moves it and plays on.
        TextView elapsed = (TextView) controls.findViewById(R.id.time_text);
        // After pausing, the elapsed text is read once the pause has taken effect and must not
        // change over a further second.
        controls.findViewById(R.id.play_pause).performClick();
        driver.settle(300);
        String held = elapsed.getText().toString();
        driver.settle(1000);
        assertEquals(held, elapsed.getText().toString());
        SeekBar seekBar = (SeekBar) controls.findViewById(R.id.video_seek_bar);
        // The seek is driven through the bar's listener, start and stop, as a user drag would.
        SeekBar.OnSeekBarChangeListener scrub = shadowOf(seekBar).getOnSeekBarChangeListener();
        scrub.onStartTrackingTouch(seekBar);
        // Read as milliseconds, 50000 is 0:50; the check on the prefix 0:5 leaves room for the
        // seconds that play on after the seek.
        seekBar.setProgress(50000);
        scrub.onStopTrackingTouch(seekBar);
        driver.settle(100);
        assertTrue(elapsed.getText().toString(), elapsed.getText().toString().startsWith("0:5"));

        // Mute shows its icon; captions are kept as the app's setting.
        View mute = controls.findViewById(R.id.mute_button);
        mute.performClick();
        // The icon is checked by the resource it was created from.
        assertEquals(R.drawable.ic_volume_mute, shadowOf(((android.widget.ImageButton) mute).getDrawable()).getCreatedFromResId());
        controls.findViewById(R.id.cc_button).performClick();
        assertTrue(App.getApp().isCCEnabled());

        // At the end the next video counts down, with more to choose from; the one chosen plays.
        View overlay = driver.top().findViewById(R.id.eov_overlay_container);
        // The overlay appears only when the highlight ends, which the clock reaches in the settles
        // of until.
        driver.until(() -> overlay.getVisibility() == View.VISIBLE);
        String next = ((TextView) overlay.findViewById(R.id.next_video_text)).getText().toString();
        assertTrue(next, next.endsWith(": postgame"));
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.eov_header_more_video_text).getVisibility());
        RecyclerView more = (RecyclerView) overlay.findViewById(R.id.more_videos_container);
        // Child 1 is the second entry in the more-videos list; its title is noted before its image
        // is tapped.
        String chosen = ((TextView) more.getChildAt(1).findViewById(R.id.eov_more_video_title)).getText().toString();
        more.getChildAt(1).findViewById(R.id.eov_more_video_image).performClick();
        driver.settle(500);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(chosen, ((TextView) driver.top().findViewById(R.id.title_text)).getText().toString());
        // The captions button is still selected on the chosen video, because captions are kept as
        // the app's setting.
        assertTrue(driver.top().findViewById(R.id.cc_button).isSelected());
    }

    @Test
    public void aVideoAlertPlaysTheVideoOnItsOwnScreen() throws Exception {
        // The bundle carries the alert text and the alert type, external id and object type of a
        // standalone video push.
        android.os.Bundle push = new android.os.Bundle();
        push.putString("com.urbanairship.push.ALERT", "Watch: Hawks rally");
        push.putString("alert_type", "launch_standalone_video");
        push.putString("external_id", "luid-5001");
        push.putString("object_type", "video");
        driver.push(push).openNotification();
        driver.until(() -> driver.top() instanceof MultimediaDataActivity && driver.top().findViewById(R.id.title_text) != null);
        assertEquals("Harbor City Hawks rally late to stun rivals",
                ((TextView) driver.top().findViewById(R.id.title_text)).getText().toString());
        // A hidden loading icon shows the video's data arrived, not only that the screen opened.
        assertEquals(View.GONE, driver.top().findViewById(R.id.loading_icon).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** The streams a programme row's LIVE button offers: one plays at once, several open the picker. */
    private int streamsOf(String row) {
        // A picker on top means several streams and is counted as 2; any other result as 1, so the
        // value tells one from many, not the exact count.
        tapInRow(row, R.id.watch_play);
        int streams = driver.top() instanceof SelectWatchStreamActivity ? 2 : 1;
        driver.back();
        // Going back returns to the main activity before the next step runs.
        driver.until(() -> driver.top() instanceof MainActivity);
        return streams;
    }

    private String serverPrefs() {
        try (InputStream in = new URL("http://127.0.0.1:" + StandIn.server().port() + "/prefs?user_cookie="
                + UserSettingsPref.getInstance().getCookie()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure gives an empty string, so polling through until goes on instead of
            // throwing.
            return "";
        }
    }

    private void scrollPanelTo(int position) {
        ((RecyclerView) driver.find("watch_filter_vertical_rv")).scrollToPosition(position);
        driver.settle(500);
    }

    /** Taps the view showing this text inside the view with this id (the panel, the chips, the grid). */
    private void tapIn(String rootId, String text) {
        // The match is the last shown view with exactly this text inside the root with this id.
        View view = find(driver.find(rootId), text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + rootId + ": " + driver.describe());
        }
        // Texts in rows or chips may not take clicks themselves, so the walk goes up to the
        // nearest clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        driver.settle(1500);
    }

    /** Taps the view with this id in the list row showing this text. */
    private void tapInRow(String text, int id) {
        View view = driver.find(text);
        // The ancestor whose parent is the list is the row itself, so the id is looked up within
        // that row only.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.findViewById(id).performClick();
        driver.settle(1500);
    }

    /** The last visible view showing this text. */
    private static View find(View view, String text) {
        // A hidden view hides its whole subtree, so the search stops there.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Children are searched last first and depth first, so the view drawn latest wins over
            // an earlier one with the same text.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Only a TextView whose full text equals the target matches; a partial text does not.
        return view instanceof TextView && ((TextView) view).getText().toString().equals(text) ? view : null;
    }

    /** Runs the scroll step of the frames Android draws, which takes a pager on to the page chosen. */
    private void frames() {
        // 900 ms of settling gives the frames the pager needs to scroll to the chosen page.
        driver.settle(900);
    }
}
