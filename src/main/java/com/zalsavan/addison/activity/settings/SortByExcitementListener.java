/*
 * Click handler that switches the dashboard to sorting by excitement, updates its views, saves the
 * choice and uploads preferences.
 */
package com.zalsavan.addison.activity.settings;

import android.view.View;

import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;

class SortByExcitementListener implements View.OnClickListener {
    final DashboardActivity activity;

    SortByExcitementListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Clicking while already sorted by excitement does nothing, so no redundant save or upload
        // happens.
        if(!this.activity.isSortByExcitement) {
            this.activity.isSortByExcitement = true;
            this.activity.enableSortByExcitement();
            UserSettingsPref.getInstance().setSortByExcitement(true);
            Helper.uploadPreferenceData();
        }

    }
}
