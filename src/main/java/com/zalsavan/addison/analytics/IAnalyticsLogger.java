package com.zalsavan.addison.analytics;

/**
 * Implemented by anything that can send its own analytics event.
 */
public interface IAnalyticsLogger {

    /**
     * Called to log an analytics event.
     */
    void logAnalytics();
}
