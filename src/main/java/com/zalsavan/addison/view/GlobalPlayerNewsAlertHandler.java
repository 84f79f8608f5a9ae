/*
 * Reuses the global alerts prompt for player alerts. Its message text is replaced, and its
 * turn_it_up button now enables player alerts, because the new click listener takes the place of
 * the one the superclass set.
 */
package com.zalsavan.addison.view;

import android.view.View;

import com.zalsavan.addison.R;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.CustomTextView;

public class GlobalPlayerNewsAlertHandler extends GlobalAlertsViewHandler {
  public GlobalPlayerNewsAlertHandler(View view) {
    super(view);
    ((CustomTextView) view.findViewById(R.id.message)).setText(
        "Your global player alert preference is set to OFF.");
    view.findViewById(R.id.turn_it_up).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        UserSettingsPref.getInstance().setPlayerAlertsEnabled(true);
        onChangeClicked();
        hideView();
        cleanup();
      }
    });
  }
}
