/*
 * Click handler that switches the dashboard to sorting by time, updates its views, saves the
 * choice and uploads preferences.
 */
package com.zalsavan.addison.activity.settings;

import android.view.View;

import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;

class SortByTimeListener implements View.OnClickListener {
    final DashboardActivity activity;

    SortByTimeListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Clicking while already sorted by time does nothing, so no redundant save or upload
        // happens.
        if(this.activity.isSortByExcitement) {
            this.activity.isSortByExcitement = false;
            this.activity.enableSortByTime();
            UserSettingsPref.getInstance().setSortByExcitement(false);
            Helper.uploadPreferenceData();
        }

    }
}
