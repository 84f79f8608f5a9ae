/*
 * Plays the tapped show through WatchFragment.handleShowClick, then finishes the picker.
 */
package com.zalsavan.addison.activity.watch;

import android.view.View;

import com.zalsavan.addison.model.WatchDetailsItem;

class ShowClickListener implements View.OnClickListener {
    final SelectWatchStreamActivity activity;
    final WatchDetailsItem.Show show;

    ShowClickListener(SelectWatchStreamActivity activity, WatchDetailsItem.Show show) {
        this.activity = activity;
        this.show = show;
    }

    public void onClick(View view) {
        WatchFragment.handleShowClick(this.activity, this.show);
        // Finishing after the hand-off takes the picker out of the back stack.
        this.activity.finish();
    }
}
