/*
 * Logs each ad break start of the attached player, together with the provider's ad count and
 * screen state and the current item's id. attachMediaPlayer adds the listener and cleanUp removes
 * it and forgets the player. playingItem only changes the id used in the log line.
 */
package com.zalsavan.addison.video.analytics;

import com.adobe.mediacore.AdBreakStartedEventListener;
import com.adobe.mediacore.AdBreakPlaybackEvent;
import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerEvent;
import com.moat.analytics.mobile.nby.MoatAnalytics;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.util.Helper;

/**
 * Ad viewability for the video player: each ad break is reported with the screen state it plays
 * in. The Moat SDK started by App does the measuring; here it is only logged.
 */
public class MoatVideoAnalytics implements VideoAnalytics {
    private static final String TAG = "MoatVideoAnalytics";
    private final VideoAnalyticsInfoProvider infoProvider;
    private MediaPlayer mediaPlayer;
    private MultiMediaItem item;

    private final AdBreakStartedEventListener adListener = new AdBreakStartedEventListener() {
        @Override
        public void onAdBreakStarted(AdBreakPlaybackEvent event) {
            // With no item set yet, the id is logged as null rather than failing; the
            // MoatAnalytics instance appears through its string form.
            Helper.log(TAG, MoatAnalytics.getInstance() + " ad break " + infoProvider.getAdCount() + " in "
                    + infoProvider.getScreenState() + " for " + (item != null ? item.id : null));
        }
    };

    public MoatVideoAnalytics(VideoAnalyticsInfoProvider infoProvider) {
        this.infoProvider = infoProvider;
    }

    @Override
    public void attachMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        mediaPlayer.addEventListener(MediaPlayerEvent.AD_BREAK_START, adListener);
    }

    @Override
    public void playingItem(MultiMediaItem item) {
        // Only the id for the log depends on this; nothing else is reset per item.
        this.item = item;
    }

    @Override
    public void cleanUp() {
        if (mediaPlayer != null) {
            mediaPlayer.removeEventListener(MediaPlayerEvent.AD_BREAK_START, adListener);
        }
        mediaPlayer = null;
    }
}
