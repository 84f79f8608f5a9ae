package com.zalsavan.addison;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Process;
import android.os.ResultReceiver;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24 the Listen tab: podcasts, live radio, playback through the radio's media browser service, voice search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp", shadows = {ListenTest.RoutedSession.class, ListenTest.RoutedController.class,
        ListenTest.RoutedControls.class})
public class ListenTest {

    private Driver driver;

    @Before
    public void startOnListen() {
        // Android's media player plays any stream it is given (here: half an hour long).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1800000, 100));
        driver = new Driver();
        driver.radioService = true;
        driver.startOnboarded();
        driver.tap("Leagues").tap("Listen");
        // From here frames come with the clock, as on a device, so a half-hour episode lasts half an hour.
        ShadowChoreographer.setPaused(true);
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
        driver.until(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        View player = radio().getView().findViewById(R.id.outer_layout);
        assertEquals("Episode 4: Week in review", text(player, R.id.radio_play_title));
        assertEquals("Episode 4: Week in review", title());
        assertEquals(4, RadioUtility.getMediaItems().size());

        // Pause, then a seek on the scrub bar moves the episode on.
        player.findViewById(R.id.radio_play_control).performClick();
        driver.until(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        SeekBar scrub = (SeekBar) player.findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(scrub).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(scrub);
        scrub.setProgress(600000);
        listener.onStopTrackingTouch(scrub);
        driver.until(() -> playback().getPosition() == 600000);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());

        // Back shrinks the full player first, then leaves the episodes.
        driver.back();
        assertTrue(radio().getPlayerViewHelper().isMiniPlayerMode());
        assertTrue(driver.shows("Episode 3: Trade talk"));
        driver.back();
        assertTrue(driver.shows("Full Court"));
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
        ticker.findViewById(R.id.radio_play_control_small).performClick();
        driver.until(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        assertTrue(RadioUtility.isLiveRadio(radio().getPlayerViewHelper().getPlayingMedia()));
        assertEquals("Morning Drive", title());

        SeekBar volume = (SeekBar) ticker.findViewById(R.id.volume_control);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(volume).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(volume);
        volume.setProgress(3);
        listener.onStopTrackingTouch(volume);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The bottom bar is scrolled to the Listen tab: back along it to Home, where the hero video plays.
        driver.tap("News");
        frames();
        driver.tap("Home");
        driver.until(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
    }

    @Test
    public void aVoiceSearchPlaysTheMatchingPodcastElseTheLiveRadio() {
        driver.until(() -> driver.shows("Game Day Podcasts"));
        driver.tap("Leagues");
        search("huddle");
        driver.until(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("Episode 4: Week in review", title());
        assertTrue(driver.fragments().contains("RadioContainerFragment"));

        search("curling");
        driver.until(() -> RadioUtility.isLiveRadio(radio().getPlayerViewHelper().getPlayingMedia()));
        driver.until(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }

    /** What the assistant sends for "play ... on Scores". */
    private void search(String query) {
        RuntimeEnvironment.getApplication().startActivity(new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH")
                .putExtra("query", query).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        driver.settle(1500);
    }

    private PlaybackStateCompat playback() {
        return radio().getPlayerViewHelper().getMediaPlaybackState();
    }

    private int state() {
        return playback() == null ? -1 : playback().getState();
    }

    private String title() {
        MediaMetadataCompat metadata = radio().getPlayerViewHelper().getPlayingMedia();
        return metadata == null ? null : metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private RadioContainerFragment radio() {
        return find(((FragmentActivity) driver.top()).getSupportFragmentManager());
    }

    private static RadioContainerFragment find(FragmentManager fragments) {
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
        driver.settle(900);
    }

    // ------------------------------------------------------------------ Android's media session service, in process

    /**
     * Robolectric's media controller does not reach a media session: Android's system service joins them. These
     * shadows stand for that service in this process: a controller's commands reach its session's callback as the
     * service delivers them, and what the session publishes (state, metadata, queue, flags) reaches its controllers.
     */
    @Implements(MediaSession.class)
    public static class RoutedSession extends ShadowMediaSession {
        static final List<RoutedSession> SESSIONS = new ArrayList<>();
        @RealObject
        MediaSession session;
        int flags;
        PlaybackState state;
        MediaMetadata metadata;
        List<MediaSession.QueueItem> queue;

        @Implementation
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            SESSIONS.add(this);
        }

        static RoutedSession of(MediaSession.Token token) {
            for (RoutedSession s : SESSIONS) {
                if (s.session.getSessionToken().equals(token)) {
                    return s;
                }
            }
            return null;
        }

        /** Hands a command to the session the way the system service does, through the session's own binder stub. */
        void deliver(String name, Object... args) {
            Object stub = ReflectionHelpers.getField(session, "mCbStub");
            Object[] all = new Object[args.length + 3];
            all[0] = RuntimeEnvironment.getApplication().getPackageName();
            all[1] = Process.myPid();
            all[2] = Process.myUid();
            System.arraycopy(args, 0, all, 3, args.length);
            for (Method m : stub.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == all.length) {
                    try {
                        m.invoke(stub, all);
                        return;
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            throw new IllegalArgumentException(name);
        }

        private List<RoutedController> controllers() {
            List<RoutedController> list = new ArrayList<>();
            for (RoutedController c : RoutedController.CONTROLLERS) {
                if (c.controller.getSessionToken().equals(session.getSessionToken())) {
                    list.add(c);
                }
            }
            return list;
        }

        @Implementation
        protected void setFlags(int flags) {
            this.flags = flags;
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            this.state = state;
            for (RoutedController c : controllers()) {
                c.setPlaybackState(state);
                c.executeOnPlaybackStateChanged(state);
            }
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            for (RoutedController c : controllers()) {
                c.setMetadata(metadata);
                c.executeOnMetadataChanged(metadata);
            }
        }

        @Implementation
        protected void setQueue(List<MediaSession.QueueItem> queue) {
            this.queue = queue;
            for (RoutedController c : controllers()) {
                for (MediaController.Callback callback : new ArrayList<>(c.getCallbacks())) {
                    callback.onQueueChanged(queue);
                }
            }
        }

        @Implementation
        protected void release() {
            SESSIONS.remove(this);
            for (RoutedController c : controllers()) {
                c.executeOnSessionDestroyed();
            }
        }
    }

    @Implements(MediaController.class)
    public static class RoutedController extends ShadowMediaController {
        static final List<RoutedController> CONTROLLERS = new ArrayList<>();
        @RealObject
        MediaController controller;

        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            CONTROLLERS.add(this);
            RoutedSession session = RoutedSession.of(token);
            if (session != null) {
                setPlaybackState(session.state);
                setMetadata(session.metadata);
            }
        }

        private RoutedSession session() {
            return RoutedSession.of(controller.getSessionToken());
        }

        @Implementation
        protected long getFlags() {
            return session().flags;
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            return session().queue;
        }

        @Implementation
        protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
            session().deliver("onCommand", command, args, cb);
        }

        /** A session that plays locally has the music stream's volume, as Android gives it. */
        @Implementation
        protected MediaController.PlaybackInfo getPlaybackInfo() {
            AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
            return ReflectionHelpers.callConstructor(MediaController.PlaybackInfo.class,
                    ReflectionHelpers.ClassParameter.from(int.class, MediaController.PlaybackInfo.PLAYBACK_TYPE_LOCAL),
                    ReflectionHelpers.ClassParameter.from(int.class, 2),
                    ReflectionHelpers.ClassParameter.from(int.class, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)),
                    ReflectionHelpers.ClassParameter.from(int.class, audio.getStreamVolume(AudioManager.STREAM_MUSIC)),
                    ReflectionHelpers.ClassParameter.from(android.media.AudioAttributes.class, new android.media.AudioAttributes.Builder()
                            .setLegacyStreamType(AudioManager.STREAM_MUSIC).build()),
                    ReflectionHelpers.ClassParameter.from(String.class, null));
        }

        @Implementation
        protected void setVolumeTo(int value, int flags) {
            ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                    .setStreamVolume(AudioManager.STREAM_MUSIC, value, flags);
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class RoutedControls {
        @RealObject
        MediaController.TransportControls controls;

        private RoutedSession session() {
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            return RoutedSession.of(controller.getSessionToken());
        }

        @Implementation
        protected void play() {
            session().deliver("onPlay");
        }

        @Implementation
        protected void pause() {
            session().deliver("onPause");
        }

        @Implementation
        protected void stop() {
            session().deliver("onStop");
        }

        @Implementation
        protected void seekTo(long position) {
            session().deliver("onSeekTo", position);
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            session().deliver("onPlayFromMediaId", mediaId, extras);
        }

        @Implementation
        protected void playFromSearch(String query, Bundle extras) {
            session().deliver("onPlayFromSearch", query, extras);
        }

        @Implementation
        protected void skipToQueueItem(long id) {
            session().deliver("onSkipToTrack", id);
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            session().deliver("onCustomAction", action, args);
        }
    }
}
