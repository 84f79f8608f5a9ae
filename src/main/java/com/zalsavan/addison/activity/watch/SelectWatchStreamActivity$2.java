package com.zalsavan.addison.activity.watch;

import android.view.View;

import com.zalsavan.addison.model.WatchDetailsItem;

class SelectWatchStreamActivity$2 implements View.OnClickListener {
    final SelectWatchStreamActivity activity;
    final WatchDetailsItem.Show show;

    SelectWatchStreamActivity$2(SelectWatchStreamActivity activity, WatchDetailsItem.Show show) {
        this.activity = activity;
        this.show = show;
    }

    public void onClick(View view) {
        WatchFragment.handleShowClick(this.activity, this.show);
        this.activity.finish();
    }
}
