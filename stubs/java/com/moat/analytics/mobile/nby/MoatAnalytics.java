/* Stand-in for the Moat SDK: ad viewability measuring is not rebuilt, so start only keeps the options. */
package com.moat.analytics.mobile.nby;

import android.app.Application;

public class MoatAnalytics {
    private static final MoatAnalytics INSTANCE = new MoatAnalytics();

    private MoatOptions options;

    public static MoatAnalytics getInstance() {
        return INSTANCE;
    }

    public void start(MoatOptions options, Application application) {
        this.options = options;
    }
}
