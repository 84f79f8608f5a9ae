/*
 * Confirms the theme change from ThemeRestartModalActivity by saving the opposite theme, then
 * restarts the app at SplashActivity in a fresh task.
 */
package com.zalsavan.addison.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalsavan.addison.App;
import com.zalsavan.addison.activity.SplashActivity;

class RestartClickListener implements View.OnClickListener {
  final ThemeRestartModalActivity activity;

  RestartClickListener(ThemeRestartModalActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View v) {
    // Set the new theme, launch the app
    if (activity.isDarkTheme) {
      App.getApp().setSelectedTheme("light");
    } else {
      App.getApp().setSelectedTheme("dark");
    }

    Intent intent = new Intent(activity, SplashActivity.class);
    intent.setAction("launch_game");
    // These flags clear the existing task so the relaunch rebuilds every screen with the new
    // theme. RESULT_OK tells the caller not to revert its toggle.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

    activity.setResult(Activity.RESULT_OK);
    activity.startActivity(intent);
    activity.finish();
  };
}
