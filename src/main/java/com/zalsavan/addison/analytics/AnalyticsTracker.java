/*
 * Sends app lifecycle and screen-state events to the com.adobe.mobile analytics library through
 * one eagerly created shared instance, so callers go through getInstance rather than constructing
 * it.
 */
package com.zalsavan.addison.analytics;

import android.app.Activity;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.zalsavan.addison.App;
import com.zalsavan.addison.util.Helper;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {

    private static AnalyticsTracker instance = new AnalyticsTracker();

    private AnalyticsTracker() {}

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void startTrackingLifeCycle(Activity activity) {
        Map<String, Object> contextDat = new HashMap<>();
        contextDat.put("nbcs.did",App.ADVERTISING_ID);
        // Each lifecycle start attaches the advertising id from App under the "nbcs.did" context
        // key.
        Config.collectLifecycleData(activity, contextDat);
    }

    public void stopTrackingLifeCycle(Activity activity) {
        Config.pauseCollectingLifecycleData();
    }

    public void trackEvent(TrackerEvent trackerEvent ) {
        // The event's action becomes the tracked state name, and its eventsMap becomes the context
        // data.
        Analytics.trackState(trackerEvent.action,trackerEvent.eventsMap);
        Helper.log("AnalyticsTracker","trackEvent  | "+trackerEvent.action+" | "+trackerEvent.eventsMap);
    }
}
