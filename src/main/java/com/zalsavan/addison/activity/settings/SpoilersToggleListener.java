/*
 * Click handler for the dashboard spoilers toggle: turning spoilers off while a settings conflict
 * exists first shows a warning, and the change goes through only on the popup's positive choice;
 * otherwise it applies at once.
 */
package com.zalsavan.addison.activity.settings;

import android.view.View;

import com.zalsavan.addison.R;

class SpoilersToggleListener implements View.OnClickListener {
    final DashboardActivity activity;

    SpoilersToggleListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if(this.activity.spoilersEnabled && UserSettingsActivity.hasConflict()) {
            this.activity.customPopupHandler.show("Note:", this.activity.getString(R.string.message_warning_spoiler), "turn spoilers off", "keep spoilers on", new SpoilerWarningListener(this));
        } else {
            this.activity.handleAppSpoilersChanges();
        }

    }
}
