/*
 * Turns the attached player's status changes into analytics events for the item last passed to
 * playingItem. The first PLAYING after playingItem sends a start, a PLAYING after a PAUSED sends a
 * resume, and each PAUSED and COMPLETE sends its own event. The started and paused flags carry
 * this state between events and are reset by playingItem. cleanUp removes the listener and forgets
 * the player.
 */
package com.zalsavan.addison.video.analytics;

import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerEvent;
import com.adobe.mediacore.MediaPlayerStatusChangeEvent;
import com.adobe.mediacore.StatusChangeEventListener;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.model.MultiMediaItem;

/**
 * Sends the video start, pause, resume and complete events of the playing item to Adobe analytics
 * through AnalyticsTracker, with the ad count and screen state.
 */
public class AdobeHearBeatVideoAnalytics implements VideoAnalytics {
    private final VideoAnalyticsInfoProvider infoProvider;
    private MediaPlayer mediaPlayer;
    private MultiMediaItem item;
    private boolean started;
    private boolean paused;

    private final StatusChangeEventListener statusListener = new StatusChangeEventListener() {
        @Override
        public void onStatusChanged(MediaPlayerStatusChangeEvent event) {
            switch (event.getStatus()) {
                case PLAYING:
                    // A PLAYING that follows another PLAYING with no PAUSED between them sends
                    // nothing.
                    if (!started) {
                        started = true;
                        track("Video:Start");
                    } else if (paused) {
                        track("Video:Resume");
                    }
                    paused = false;
                    break;
                case PAUSED:
                    paused = true;
                    track("Video:Pause");
                    break;
                // COMPLETE leaves started true, so playing the same item again sends no new start
                // until playingItem is called again.
                case COMPLETE:
                    track("Video:Complete");
                    break;
                default:
                    break;
            }
        }
    };

    public AdobeHearBeatVideoAnalytics(VideoAnalyticsInfoProvider infoProvider) {
        this.infoProvider = infoProvider;
    }

    @Override
    public void attachMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        // The listener is a single field, so one tracker follows one player, and cleanUp removes
        // it by this same reference.
        mediaPlayer.addEventListener(MediaPlayerEvent.STATUS_CHANGED, statusListener);
    }

    @Override
    public void playingItem(MultiMediaItem item) {
        this.item = item;
        started = false;
        paused = false;
    }

    @Override
    public void cleanUp() {
        if (mediaPlayer != null) {
            mediaPlayer.removeEventListener(MediaPlayerEvent.STATUS_CHANGED, statusListener);
        }
        mediaPlayer = null;
    }

    private void track(String action) {
        // Events that arrive before playingItem, or after playingItem(null), are dropped.
        if (item == null) {
            return;
        }
        TrackerEvent event = new TrackerEvent.TrackerEventBuilder()
                .addSection(TrackerTags.Section.WATCH)
                .addAction(action)
                .addActionName(item.title)
                .build();
        // The ad count and screen state are read when the event is sent, so they describe the
        // moment of that event.
        event.eventsMap.put("nbcs.videoid", item.id);
        event.eventsMap.put("nbcs.adcount", infoProvider.getAdCount());
        event.eventsMap.put("nbcs.screenstate", infoProvider.getScreenState());
        AnalyticsTracker.getInstance().trackEvent(event);
    }
}
