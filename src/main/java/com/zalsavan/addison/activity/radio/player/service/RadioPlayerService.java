/*
 * Runs a MediaBrowserServiceCompat holding one MediaSessionCompat and at most one MediaPlayer.
 * Session commands arrive in SessionCallback and most of them lead to play. play releases the old
 * player, rebuilds the queue and metadata from RadioUtility, starts the service and prepares a new
 * player asynchronously. setState publishes each step as the session's playback state. The
 * prepared and pausePending flags carry player state between these callbacks, and releasePlayer
 * clears both with the player. Browse requests and the two custom actions are answered from
 * RadioUtility and RadioRepository.
 */
package com.zalsavan.addison.activity.radio.player.service;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Pair;

import com.zalsavan.addison.activity.radio.repo.RadioRepository;
import com.zalsavan.addison.model.RadioDetailsDataItem;
import com.zalsavan.addison.util.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the live radio stream and podcast episodes. The browse tree and the play queue come from
 * RadioUtility (media ids are stream URLs); playback is an android.media.MediaPlayer of the
 * stream URL, controlled through the media session (play, pause, seek, stop, play from media id
 * or from a voice search). Volume is the local music stream's.
 */
public class RadioPlayerService extends MediaBrowserServiceCompat {
    private static final String TAG = "RadioPlayerService";
    /** Custom action: RadioUtility's queue changed; rebuild the session queue. */
    public static final String ACTION_DATA_CHANGED = "radio_data_changed";
    /** Custom action: the playing item's title changed (EXTRA_TITLE). */
    public static final String ACTION_MEDIA_DATA_CHANGED = "radio_media_data_changed";
    public static final String EXTRA_TITLE = "title";

    /**
     * Created in onCreate and released in onDestroy; its token is what browsers connect to.
     */
    private MediaSessionCompat session;
    private MediaPlayer player;
    /**
     * Set only by the current player's onPrepared and cleared together with the player, so true
     * implies that player is non-null and can be started, paused or sought.
     */
    private boolean prepared;
    /**
     * A pause that came while the player was still preparing; onPrepared then stays paused instead
     * of starting.
     */
    private boolean pausePending;
    /**
     * The id last passed to play; it is kept after a stop, so a later onPlay plays the same item
     * again.
     */
    private String currentMediaId;
    /**
     * Mirrors the session queue, with queue ids equal to list positions 0, 1, 2 and so on.
     * setQueue always receives a new list, so later edits here do not alter what was handed over.
     */
    private final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, TAG);
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        session.setCallback(new SessionCallback());
        // Clients that connect before any playback see STATE_NONE rather than no state at all.
        setState(PlaybackStateCompat.STATE_NONE);
        setSessionToken(session.getSessionToken());
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        session.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root, with no extras.
        return new BrowserRoot(RadioUtility.getRoot(), null);
    }

    /**
     * Cached children are sent at once. Otherwise the answer waits for the radio data to load.
     */
    @Override
    public void onLoadChildren(@NonNull final String parentId, @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // A flag shared by the callback and the code below. The callback answers only after
        // result.detach() has run, and only once, since a Result accepts a single answer. When
        // getMediaItems answers from the cache, the callback later finds the flag false and sends
        // nothing.
        final boolean[] waiting = new boolean[1];
        List<MediaBrowserCompat.MediaItem> items = RadioUtility.getMediaItems(parentId, new RadioRepository.RepoResponseCallback() {
            @Override
            public void onSuccess(RadioDetailsDataItem response) {
                if (waiting[0]) {
                    waiting[0] = false;
                    // The lookup is repeated now that data has arrived, this time with a null
                    // callback.
                    result.sendResult(RadioUtility.getMediaItems(parentId, null));
                }
            }

            @Override
            public void onError() {
                if (waiting[0]) {
                    waiting[0] = false;
                    // A null result tells the browser the children could not be loaded.
                    result.sendResult(null);
                }
            }
        });
        if (items != null) {
            result.sendResult(items);
        } else {
            waiting[0] = true;
            // detach lets the answer be sent after onLoadChildren has returned.
            result.detach();
        }
    }

    @Override
    public void onCustomAction(@NonNull String action, Bundle extras, @NonNull Result<Bundle> result) {
        if (ACTION_DATA_CHANGED.equals(action)) {
            // The queue is rebuilt from RadioUtility's items with ids 0..n-1, replacing whatever
            // play built.
            queue.clear();
            for (MediaBrowserCompat.MediaItem item : RadioUtility.getMediaItems()) {
                queue.add(new MediaSessionCompat.QueueItem(item.getDescription(), queue.size()));
            }
            session.setQueue(new ArrayList<>(queue));
            result.sendResult(null);
        } else if (ACTION_MEDIA_DATA_CHANGED.equals(action)) {
            // Metadata is read again from RadioUtility for the current item; with nothing played
            // yet, only the reply is sent.
            if (currentMediaId != null) {
                session.setMetadata(RadioUtility.getMetadata(this, currentMediaId));
            }
            result.sendResult(null);
        } else {
            super.onCustomAction(action, extras, result);
        }
    }

    /**
     * Each call starts from a fresh player, so a new item never shares player state with the last
     * one.
     */
    private void play(String mediaId) {
        releasePlayer();
        currentMediaId = mediaId;
        // first indexes the entry in second that becomes the session's metadata. With three
        // entries and first = 1, the queue holds all three and the session shows the middle one.
        Pair<Integer, List<MediaMetadataCompat>> metadataList = RadioUtility.getMetadataList(this, mediaId);
        queue.clear();
        for (MediaMetadataCompat metadata : metadataList.second) {
            queue.add(new MediaSessionCompat.QueueItem(metadata.getDescription(), queue.size()));
        }
        session.setQueue(new ArrayList<>(queue));
        session.setMetadata(metadataList.second.get(metadataList.first));
        session.setActive(true);
        // Started as well as bound, so playback goes on while no screen is connected.
        startService(new Intent(this, RadioPlayerService.class));

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Preparation is asynchronous; playback starts here, or stays paused if a pause came in
        // the meantime.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pausePending) {
                    setState(PlaybackStateCompat.STATE_PAUSED);
                    return;
                }
                mp.start();
                setState(PlaybackStateCompat.STATE_PLAYING);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A finished item reports stopped, but the player stays prepared, so a later
                // onPlay calls start on it again.
                setState(PlaybackStateCompat.STATE_STOPPED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Helper.log(TAG, "player error " + what + " " + extra);
                releasePlayer();
                setState(PlaybackStateCompat.STATE_ERROR);
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            // RadioUtility.getMusicFilename turns the media id into the data source; setDataSource
            // can throw for a bad source, which lands in the catch below.
            player.setDataSource(RadioUtility.getMusicFilename(mediaId));
            player.prepareAsync();
            // Buffering is reported until onPrepared or the error listener moves the state on.
            setState(PlaybackStateCompat.STATE_BUFFERING);
        } catch (Exception e) {
            Helper.log(TAG, "cannot play " + mediaId + " " + e);
            releasePlayer();
            setState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Both flags go with the player, so a new player never inherits a pending pause.
        prepared = false;
        pausePending = false;
    }

    private void setState(int state) {
        // The position is read only when prepared, otherwise 0 is reported. The speed is 1 while
        // playing and 0 in every other state, so clients advance the position only during
        // playback.
        long position = prepared ? player.getCurrentPosition() : 0;
        // The same actions are advertised in every state, whatever the player is doing.
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH)
                .setState(state, position, state == PlaybackStateCompat.STATE_PLAYING ? 1f : 0f)
                .build());
    }

    private class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            play(mediaId);
        }

        @Override
        public void onPlay() {
            // A prepared player, paused or finished, is started again. Otherwise the current item
            // is played from scratch, or the live radio if nothing has played yet. A call while
            // still buffering also takes the else branch and restarts preparation.
            if (prepared) {
                player.start();
                setState(PlaybackStateCompat.STATE_PLAYING);
            } else {
                play(currentMediaId != null ? currentMediaId : RadioUtility.getLiveRadioMediaId());
            }
        }

        @Override
        public void onPause() {
            // There are three cases. If the player is playing, it pauses now. If it is still
            // preparing, the pause is marked for onPrepared. With no player, or a prepared player
            // that is not playing, nothing changes.
            if (prepared && player.isPlaying()) {
                player.pause();
                setState(PlaybackStateCompat.STATE_PAUSED);
            } else if (!prepared && player != null) {
                pausePending = true;
                setState(PlaybackStateCompat.STATE_PAUSED);
            }
        }

        @Override
        public void onStop() {
            // stopSelf ends the started state that play began; the session goes inactive after
            // STATE_STOPPED is published.
            releasePlayer();
            setState(PlaybackStateCompat.STATE_STOPPED);
            session.setActive(false);
            stopSelf();
        }

        @Override
        public void onSeekTo(long pos) {
            // Ignored until prepared; MediaPlayer takes the position as int milliseconds, and the
            // state afterwards follows whether the player is running.
            if (prepared) {
                player.seekTo((int) pos);
                setState(player.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED);
            }
        }

        /**
         * A podcast whose title holds the query plays its first episode; anything else, or an
         * empty query, plays the live radio.
         */
        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            final RadioDetailsDataItem.Podcast podcast = TextUtils.isEmpty(query) ? null : RadioRepository.findPodcast(query);
            if (podcast == null) {
                // setRadio runs before getLiveRadioMediaId, so the live id is read after
                // RadioUtility has switched to the radio.
                RadioUtility.setRadio();
                play(RadioUtility.getLiveRadioMediaId());
                return;
            }
            // Playback happens once. A cached episode list plays at once and sets the flag, so a
            // later server answer is dropped; without a cache, the first answer plays.
            final boolean[] played = new boolean[1];
            RadioDetailsDataItem cached = RadioRepository.getEpisodesByPodcastId(new RadioRepository.RepoResponseCallback() {
                @Override
                public void onSuccess(RadioDetailsDataItem response) {
                    if (!played[0]) {
                        played[0] = true;
                        playFirstEpisode(podcast, response);
                    }
                }
            }, podcast.podcast_id);
            if (cached != null) {
                played[0] = true;
                playFirstEpisode(podcast, cached);
            }
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // A new item takes the next position as its id, continuing the 0..n-1 numbering.
            queue.add(new MediaSessionCompat.QueueItem(description, queue.size()));
            session.setQueue(new ArrayList<>(queue));
        }
    }

    private void playFirstEpisode(RadioDetailsDataItem.Podcast podcast, RadioDetailsDataItem data) {
        // When the episode list is empty, nothing plays and RadioUtility is left as it was.
        if (!Helper.isEmpty(data.episodes)) {
            RadioUtility.setEpisodes(podcast, data.episodes);
            // The episode URL serves as the media id, so it becomes currentMediaId.
            play(data.episodes.get(0).episode_url);
        }
    }
}
