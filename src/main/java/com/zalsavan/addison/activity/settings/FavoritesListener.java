/*
 * Click handler that opens the user favorites screen; the intent is built with the application
 * context and launched through the dashboard activity.
 */
package com.zalsavan.addison.activity.settings;

import android.content.Intent;
import android.view.View;

import com.zalsavan.addison.App;
import com.zalsavan.addison.activity.settings.favorites.UserFavoritesActivity;

class FavoritesListener implements View.OnClickListener {
    final DashboardActivity activity;

    FavoritesListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(App.getAppContext(), UserFavoritesActivity.class);
        this.activity.startActivity(intent);
    }
}
