/*
 * Links Robolectric's media controllers to the media sessions they were built for, replacing the
 * shadows for MediaSession, MediaController and its TransportControls. Each session and controller
 * built is kept in a static list, and lookups match on the session token. Controller commands and
 * transport calls go through RoutedSession.deliver into the session's own callback stub by
 * reflection. The session's state, metadata and queue setters push to each controller holding its
 * token and run that controller's callbacks. A controller built after its session starts with the
 * session's current state and metadata.
 */
package com.zalsavan.addison;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Process;
import android.os.ResultReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for media (a stand-in on the test side), named in robolectric.properties for the launcher and every
 * test: Android's media session service, in this process.
 */
public final class MediaSessionHost {

    private MediaSessionHost() {
    }

    /**
     * Robolectric's media controller does not reach a media session: Android's system service joins them. These
     * shadows stand for that service in this process: a controller's commands reach its session's callback as the
     * service delivers them, and what the session publishes (state, metadata, queue, flags) reaches its controllers.
     */
    @Implements(MediaSession.class)
    public static class RoutedSession extends ShadowMediaSession {
        /**
         * Holds each session from construction until release(). of(token) scans the list in
         * insertion order and returns the first session with an equal token.
         */
        static final List<RoutedSession> SESSIONS = new ArrayList<>();
        @RealObject
        MediaSession session;
        /**
         * The last values this session set. Controllers read flags and queue through them on each
         * call, and a new controller copies state and metadata from them.
         */
        int flags;
        PlaybackState state;
        MediaMetadata metadata;
        List<MediaSession.QueueItem> queue;

        @Implementation
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            SESSIONS.add(this);
        }

        /**
         * Returns null when no listed session has an equal token, which includes a session that
         * has been released.
         */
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
            // The caller's package, pid and uid go first, then the command's own arguments. For
            // example, deliver("onSeekTo", 5000L) invokes a four-parameter onSeekTo(package, pid,
            // uid, 5000). The first public method whose name and parameter count match is used, so
            // overloads are told apart only by count. Reflection failures are rethrown unchecked,
            // and no match throws IllegalArgumentException carrying the name.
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

        /**
         * Scans every registered controller and matches on this session's token, so it still finds
         * them after this session has left SESSIONS.
         */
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

        /**
         * Each controller's shadow is updated before its callbacks run, so a callback that reads
         * the controller's state sees the new value.
         */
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

        /**
         * Copies each controller's callback list before the loop, so a callback that registers or
         * unregisters during onQueueChanged does not disturb the iteration.
         */
        @Implementation
        protected void setQueue(List<MediaSession.QueueItem> queue) {
            this.queue = queue;
            for (RoutedController c : controllers()) {
                for (MediaController.Callback callback : new ArrayList<>(c.getCallbacks())) {
                    callback.onQueueChanged(queue);
                }
            }
        }

        /**
         * Removes the session first, then notifies its controllers through controllers(), which
         * matches by token and not through SESSIONS.
         */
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

        /**
         * If the session is already listed, the new controller starts with its state and metadata.
         * A controller made first starts without them until the session sets them again.
         */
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

        /**
         * Reads the flags from the session on each call, so later setFlags calls show through.
         */
        @Implementation
        protected long getFlags() {
            return session().flags;
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            return session().queue;
        }

        /**
         * The command, bundle and receiver become onCommand's three arguments after the caller's
         * package, pid and uid.
         */
        @Implementation
        protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
            session().deliver("onCommand", command, args, cb);
        }

        /** A session that plays locally has the music stream's volume, as Android gives it. */
        @Implementation
        protected MediaController.PlaybackInfo getPlaybackInfo() {
            // Reads the music stream's maximum and current volume on each call, so a setVolumeTo
            // below shows in the next PlaybackInfo.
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

        /**
         * Writes to the same music stream that getPlaybackInfo reads.
         */
        @Implementation
        protected void setVolumeTo(int value, int flags) {
            ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                    .setStreamVolume(AudioManager.STREAM_MUSIC, value, flags);
        }
    }

    /**
     * Not a subclass of any shadow. Each call finds its session again through the controller that
     * owns these controls.
     */
    @Implements(MediaController.TransportControls.class)
    public static class RoutedControls {
        @RealObject
        MediaController.TransportControls controls;

        private RoutedSession session() {
            // Reads the owning MediaController from the outer-instance field of this inner class.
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
            // skipToQueueItem reaches the stub's method named onSkipToTrack.
            session().deliver("onSkipToTrack", id);
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            session().deliver("onCustomAction", action, args);
        }
    }
}
