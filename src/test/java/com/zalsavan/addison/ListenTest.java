/*
 * Checks the Listen tab's podcast browser and live radio, reading playback from
 * RadioContainerFragment's player helper rather than from the screen. Every test starts onboarded,
 * with the bar scrolled to Listen and that tab tapped. radio() finds the RadioContainerFragment by
 * searching the top activity's fragments and their children depth first. state(), playback() and
 * title() read the playback state and metadata from its helper. Voice searches go through
 * Driver.search, both with the app open and after closeApp.
 */
package com.zalsavan.addison;

import android.content.Context;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsavan.addison.activity.radio.RadioContainerFragment;
import com.zalsavan.addison.activity.radio.player.service.RadioUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Listen tab: podcasts, live radio, playback through the radio's media browser service, voice search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class ListenTest {

    private Driver driver;

    @Before
    public void startOnListen() {
        driver = new Driver().startOnboarded();
        // The bar is scrolled first so the Listen tab is on screen to tap.
        driver.scroll("Listen").tap("Listen");
    }

    @Test
    public void aPodcastEpisodePlaysThroughTheRadioServiceInTheFullPlayer() {
        driver.until(() -> driver.shows("Game Day Podcasts"));
        assertTrue(driver.shows("Featured Podcasts") && driver.shows("3 Podcasts"));
        driver.tap("Game Day Podcasts");
        assertTrue(driver.shows("Full Court") && driver.shows("Pit Lane"));
        driver.tap("The Huddle");
        driver.until(() -> driver.shows("Episode 3: Trade talk"));
        driver.tap("Episode 4: Week in review");
        // Waits on the playback state rather than the screen, since playing starts after the tap
        // returns.
        driver.until(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        View player = radio().getView().findViewById(R.id.outer_layout);
        assertEquals("Episode 4: Week in review", text(player, R.id.radio_play_title));
        assertEquals("Episode 4: Week in review", title());
        assertEquals(4, RadioUtility.getMediaItems().size());

        // Pause, then a seek on the scrub bar moves the episode on.
        player.findViewById(R.id.radio_play_control).performClick();
        driver.until(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        SeekBar scrub = (SeekBar) player.findViewById(R.id.seek_bar);
        // The shadow gives the listener the player registered, so start and stop tracking bracket
        // setProgress as a drag on the bar would.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(scrub).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(scrub);
        scrub.setProgress(600000);
        listener.onStopTrackingTouch(scrub);
        // 600000 ms is ten minutes; the state stays paused after the seek.
        driver.until(() -> playback().getPosition() == 600000);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());

        // Back shrinks the full player first, then leaves the episodes.
        driver.back();
        assertTrue(radio().getPlayerViewHelper().isMiniPlayerMode());
        assertTrue(driver.shows("Episode 3: Trade talk"));
        driver.back();
        assertTrue(driver.shows("Full Court"));
        // Dismiss stops playback and hides the player.
        player.findViewById(R.id.radio_play_control_dismiss).performClick();
        driver.until(() -> state() == PlaybackStateCompat.STATE_STOPPED);
        assertEquals(View.GONE, radio().getPlayerViewHelper().getPlayerVisibility());
    }

    @Test
    public void theLiveRadioPlaysTheShowOnAirAtItsVolumeUntilAHeroVideoPlays() {
        driver.tap("Radio");
        frames();
        assertTrue(driver.shows("Midday Huddle") && driver.shows("Evening Scoreboard"));
        View ticker = driver.find("radio_play_view_ticker");
        // The ticker's small play button starts the live stream.
        ticker.findViewById(R.id.radio_play_control_small).performClick();
        driver.until(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        assertTrue(RadioUtility.isLiveRadio(radio().getPlayerViewHelper().getPlayingMedia()));
        assertEquals("Morning Drive", title());

        SeekBar volume = (SeekBar) ticker.findViewById(R.id.volume_control);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(volume).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(volume);
        // The volume bar sets STREAM_MUSIC itself, so the AudioManager reads back 3.
        volume.setProgress(3);
        listener.onStopTrackingTouch(volume);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The bottom bar is scrolled to the Listen tab: back along it to Home, where the hero video plays.
        driver.tap("News");
        frames();
        driver.tap("Home");
        // The hero video on Home pauses the radio rather than stopping it.
        driver.until(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
    }

    @Test
    public void aVoiceSearchPlaysTheMatchingPodcastElseTheLiveRadio() {
        driver.until(() -> driver.shows("Game Day Podcasts"));
        // Listen is left for Leagues first, so the search has to bring RadioContainerFragment
        // back.
        driver.tap("Leagues");
        driver.search("huddle");
        driver.until(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("Episode 4: Week in review", title());
        assertTrue(driver.fragments().contains("RadioContainerFragment"));

        // "curling" matches no podcast, so the live radio plays instead.
        driver.search("curling");
        driver.until(() -> RadioUtility.isLiveRadio(radio().getPlayerViewHelper().getPlayingMedia()));
        driver.until(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }

    @Test
    public void aVoiceSearchStartsTheClosedAppOnTheMatchingPodcast() {
        driver.closeApp().search("huddle");
        // The activity and radio() are checked before state(), since the closed app may not have
        // RadioContainerFragment yet.
        driver.until(() -> driver.top() instanceof FragmentActivity && radio() != null && state() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("Episode 4: Week in review", title());
    }

    private PlaybackStateCompat playback() {
        return radio().getPlayerViewHelper().getMediaPlaybackState();
    }

    private int state() {
        // -1 stands for no playback state yet, so a waiting condition stays false instead of
        // throwing.
        return playback() == null ? -1 : playback().getState();
    }

    private String title() {
        MediaMetadataCompat metadata = radio().getPlayerViewHelper().getPlayingMedia();
        return metadata == null ? null : metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Null when the top activity holds no RadioContainerFragment at any depth.
     */
    private RadioContainerFragment radio() {
        return find(((FragmentActivity) driver.top()).getSupportFragmentManager());
    }

    private static RadioContainerFragment find(FragmentManager fragments) {
        // Depth first: each fragment is checked, then its child fragments, and the first match is
        // returned.
        for (Fragment fragment : fragments.getFragments()) {
            RadioContainerFragment found = fragment instanceof RadioContainerFragment ? (RadioContainerFragment) fragment
                    : find(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the scroll step of the frames Android draws, which takes a pager on to the page chosen. */
    private void frames() {
        // 900 ms lets the pager reach the chosen page.
        driver.settle(900);
    }
}
