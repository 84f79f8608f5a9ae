/*
 * Click handler that opens user settings for a result, so the outcome returns to the dashboard's
 * onActivityResult under request code 2300.
 */
package com.zalsavan.addison.activity.settings;

import android.content.Intent;
import android.view.View;

import com.zalsavan.addison.App;

class SettingsListener implements View.OnClickListener {
    final DashboardActivity activity;

    SettingsListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(App.getAppContext(), UserSettingsActivity.class);
        this.activity.startActivityForResult(intent, 2300);
    }
}
