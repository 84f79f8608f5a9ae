/*
 * Gives the same cancelled result as CancelClickListener, so dismissing the restart prompt also
 * reverts the theme toggle.
 */
package com.zalsavan.addison.activity.settings;

import android.app.Activity;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
  final ThemeRestartModalActivity activity;

  DismissClickListener(ThemeRestartModalActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View v) {
    activity.setResult(Activity.RESULT_CANCELED);
    activity.finish();
  }
}
