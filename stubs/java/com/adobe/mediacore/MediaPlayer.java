/* Stand-in for Adobe's mediacore player: renders nothing (getView is a plain View) but runs the player's status and
 * event cycle on the main thread, so the app's listeners see a 60 s stream load, play, pause, seek and complete. */
package com.adobe.mediacore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.adobe.mediacore.utils.TimeRange;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

/**
 * Decodes nothing, unlike Adobe's player, whose view shows the video. The position is the stored
 * position plus the uptime since the last play or seek, capped at 60 000 ms, and every listener
 * call is posted to the main looper.
 */
public class MediaPlayer {
    public enum Visibility {
        VISIBLE, INVISIBLE
    }

    /** Every stream is taken to last this long (ms). */
    private static final long DURATION = 60000;
    private static final long TICK = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<MediaPlayerEvent, List<EventListener>> listeners = new EnumMap<>(MediaPlayerEvent.class);
    private final View view;
    private MediaPlayerStatus status = MediaPlayerStatus.IDLE;
    private MediaResource resource;
    private long position;
    private long playingSince;
    private float volume = 100;
    private Visibility ccVisibility = Visibility.INVISIBLE;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (getCurrentTime() >= DURATION) {
                position = DURATION;
                setStatus(MediaPlayerStatus.COMPLETE);
            } else {
                handler.postDelayed(this, TICK);
            }
        }
    };

    public MediaPlayer(Context context) {
        view = new View(context);
    }

    public View getView() {
        return view;
    }

    public void addEventListener(MediaPlayerEvent event, EventListener listener) {
        List<EventListener> list = listeners.get(event);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(event, list);
        }
        list.add(listener);
    }

    public void removeEventListener(MediaPlayerEvent event, EventListener listener) {
        List<EventListener> list = listeners.get(event);
        if (list != null) {
            list.remove(listener);
        }
    }

    public MediaPlayerStatus getStatus() {
        return status;
    }

    /** Loads a new stream: INITIALIZING, then INITIALIZED. */
    public void replaceCurrentResource(MediaResource resource) throws MediaPlayerException {
        if (status == MediaPlayerStatus.RELEASED) {
            throw new MediaPlayerException("player was released");
        }
        stopClock();
        this.resource = resource;
        position = 0;
        setStatus(MediaPlayerStatus.INITIALIZING);
        // Nothing is fetched: INITIALIZED follows at once for any URL, whereas the real player
        // loads the resource first.
        setStatus(MediaPlayerStatus.INITIALIZED);
    }

    public void prepareToPlay() {
        if (status == MediaPlayerStatus.INITIALIZED) {
            setStatus(MediaPlayerStatus.PREPARED);
        }
    }

    /** Starts or resumes: a short buffering, then PLAYING with the clock running. */
    public void play() {
        if (status != MediaPlayerStatus.PREPARED && status != MediaPlayerStatus.PAUSED) {
            return;
        }
        send(MediaPlayerEvent.BUFFERING_BEGIN, new BufferEvent());
        send(MediaPlayerEvent.BUFFERING_END, new BufferEvent());
        playingSince = SystemClock.uptimeMillis();
        setStatus(MediaPlayerStatus.PLAYING);
        handler.postDelayed(tick, TICK);
    }

    public void pause() {
        if (status == MediaPlayerStatus.PLAYING) {
            stopClock();
            setStatus(MediaPlayerStatus.PAUSED);
        }
    }

    /** Moves to a position (ms); a finished stream is paused there so it can be played again. */
    public void seek(long to) {
        if (status != MediaPlayerStatus.PREPARED && status != MediaPlayerStatus.PLAYING
                && status != MediaPlayerStatus.PAUSED && status != MediaPlayerStatus.COMPLETE) {
            return;
        }
        send(MediaPlayerEvent.SEEK_BEGIN, new SeekEvent(to));
        position = Math.max(0, Math.min(to, DURATION));
        playingSince = SystemClock.uptimeMillis();
        if (status == MediaPlayerStatus.COMPLETE) {
            setStatus(MediaPlayerStatus.PAUSED);
        }
        send(MediaPlayerEvent.SEEK_END, new SeekEvent(position));
    }

    public void reset() {
        stopClock();
        handler.removeCallbacksAndMessages(null);
        resource = null;
        position = 0;
        setStatus(MediaPlayerStatus.IDLE);
    }

    /** Ends the player: nothing more is sent to its listeners. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        resource = null;
        status = MediaPlayerStatus.RELEASED;
    }

    public long getCurrentTime() {
        if (status == MediaPlayerStatus.PLAYING) {
            return Math.min(DURATION, position + SystemClock.uptimeMillis() - playingSince);
        }
        return position;
    }

    public TimeRange getPlaybackRange() {
        return new TimeRange(0, resource != null ? DURATION : 0);
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        // The volume is only stored; nothing plays, so no sound level changes as it would in the
        // real player.
        this.volume = volume;
    }

    public void setCCVisibility(Visibility visibility) {
        // The setting is only stored; no captions are ever drawn.
        ccVisibility = visibility;
    }

    private void stopClock() {
        if (status == MediaPlayerStatus.PLAYING) {
            position = getCurrentTime();
        }
        handler.removeCallbacks(tick);
    }

    private void setStatus(MediaPlayerStatus status) {
        this.status = status;
        send(MediaPlayerEvent.STATUS_CHANGED, new MediaPlayerStatusChangeEvent(status));
    }

    /** Events reach the listeners on the main thread after the call that caused them returns, in order. */
    private void send(final MediaPlayerEvent type, final Object event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<EventListener> list = listeners.get(type);
                if (list == null) {
                    return;
                }
                for (EventListener listener : new ArrayList<>(list)) {
                    deliver(type, listener, event);
                }
            }
        });
    }

    /** No ads play here, so the ad events are never sent. */
    private static void deliver(MediaPlayerEvent type, EventListener listener, Object event) {
        switch (type) {
            case STATUS_CHANGED:
                ((StatusChangeEventListener) listener).onStatusChanged((MediaPlayerStatusChangeEvent) event);
                break;
            case BUFFERING_BEGIN:
                ((BufferingBeginEventListener) listener).onBufferingBegin((BufferEvent) event);
                break;
            case BUFFERING_END:
                ((BufferingEndEventListener) listener).onBufferingEnd((BufferEvent) event);
                break;
            case SEEK_BEGIN:
                ((SeekBeginEventListener) listener).onSeekBegin((SeekEvent) event);
                break;
            case SEEK_END:
                ((SeekEndEventListener) listener).onSeekEnd((SeekEvent) event);
                break;
        }
    }
}
