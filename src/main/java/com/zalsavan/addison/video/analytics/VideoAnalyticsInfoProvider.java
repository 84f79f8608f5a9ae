package com.zalsavan.addison.video.analytics;

/**
 * What the player screen tells the trackers: ad breaks seen so far and "Normal" or "Full Screen".
 */
public interface VideoAnalyticsInfoProvider {
    int getAdCount();

    String getScreenState();
}
