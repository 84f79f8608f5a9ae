/*
 * Click handler that closes the settings dashboard by finishing its activity.
 */
package com.zalsavan.addison.activity.settings;

import android.view.View;

class CloseListener implements View.OnClickListener {
    final DashboardActivity activity;

    CloseListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
