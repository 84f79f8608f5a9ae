package com.zalsavan.addison.activity.watch;

import com.google.gson.reflect.TypeToken;
import com.zalsavan.addison.model.WatchDetailsItem;

import java.util.List;

class SelectWatchStreamActivity$1 extends TypeToken<List<? extends WatchDetailsItem.Show>> {
    final SelectWatchStreamActivity activity;

    SelectWatchStreamActivity$1(SelectWatchStreamActivity activity) {
        this.activity = activity;
    }
}
