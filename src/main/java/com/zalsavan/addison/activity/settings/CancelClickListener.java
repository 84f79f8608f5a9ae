/*
 * Ends ThemeRestartModalActivity with RESULT_CANCELED on click, so UserSettingsActivity's
 * onActivityResult flips its theme toggle back.
 */
package com.zalsavan.addison.activity.settings;

import android.app.Activity;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
  final ThemeRestartModalActivity activity;

  CancelClickListener(ThemeRestartModalActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View v) {
    activity.setResult(Activity.RESULT_CANCELED);
    activity.finish();
  }
}
