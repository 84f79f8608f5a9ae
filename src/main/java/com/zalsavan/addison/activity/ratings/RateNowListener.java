/*
 * Handles the rate-now click: it records the app version code, resets the start counter, tries to
 * launch another app, then always finishes the activity.
 */
package com.zalsavan.addison.activity.ratings;

import android.view.View;

import com.zalsavan.addison.App;

class RateNowListener implements View.OnClickListener {

    final RateOurAppActivity activity;

    RateNowListener(RateOurAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        App.getApp().setInvisibleSettings("rate_last_version", App.getApp().getAppVersionCode());
        App.getApp().setInvisibleSettings("rate_start_count", 0);

        // The rated version is stored only when tryLaunchingApp returns true.
        if (activity.tryLaunchingApp("com.nbcsports.news")) {
            App.getApp().setInvisibleSettings("rate_last_rated_version", App.getApp().getAppVersionCode());
        }

        activity.finish();
    }

}
