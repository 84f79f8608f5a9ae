/*
 * Finishes the stream picker when its close button is tapped.
 */
package com.zalsavan.addison.activity.watch;

import android.view.View;

class CloseListener implements View.OnClickListener {
    final SelectWatchStreamActivity activity;

    CloseListener(SelectWatchStreamActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.finish();
    }
}
