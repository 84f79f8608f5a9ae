/*
 * Click handler that flips the dashboard's alerts setting, applies it, stores it and uploads
 * preferences.
 */
package com.zalsavan.addison.activity.settings;

import android.view.View;

import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;

class AlertsToggleListener implements View.OnClickListener {
    final DashboardActivity activity;

    AlertsToggleListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The flag is flipped first, so the activity's handler and the saved value both see the
        // new state.
        this.activity.alertsEnabled = !this.activity.alertsEnabled;
        this.activity.handleAppAlerts();
        UserSettingsPref.getInstance().setAlertsEnabled(this.activity.alertsEnabled);
        Helper.uploadPreferenceData();
    }
}
