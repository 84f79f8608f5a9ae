/*
 * Click handler for the light theme option: when the dark theme is active, it opens the restart
 * modal; choosing the current theme does nothing.
 */
package com.zalsavan.addison.activity.settings;

import android.content.Intent;
import android.view.View;

class LightThemeListener implements View.OnClickListener {
    final DashboardActivity activity;

    LightThemeListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if(this.activity.isDarkTheme) {
            Intent intent = new Intent(this.activity, ThemeRestartModalActivity.class);
            this.activity.startActivity(intent);
        }

    }
}
