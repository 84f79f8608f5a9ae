package com.zalsavan.addison.video.analytics;

import com.adobe.mediacore.MediaPlayer;
import com.zalsavan.addison.model.MultiMediaItem;

/**
 * A video tracker: follows one player at a time and reports the item it plays.
 */
public interface VideoAnalytics {
    void attachMediaPlayer(MediaPlayer mediaPlayer);

    void playingItem(MultiMediaItem item);

    void cleanUp();
}
