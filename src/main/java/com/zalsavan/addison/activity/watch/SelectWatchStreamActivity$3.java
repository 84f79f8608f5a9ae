package com.zalsavan.addison.activity.watch;

import android.view.View;

class SelectWatchStreamActivity$3 implements View.OnClickListener {
    final SelectWatchStreamActivity activity;

    SelectWatchStreamActivity$3(SelectWatchStreamActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.finish();
    }
}
