/*
 * Captures the generic type List<? extends WatchDetailsItem.Show> so Gson can rebuild the list
 * with its element type.
 */
package com.zalsavan.addison.activity.watch;

import com.google.gson.reflect.TypeToken;
import com.zalsavan.addison.model.WatchDetailsItem;

import java.util.List;

class ShowListTypeToken extends TypeToken<List<? extends WatchDetailsItem.Show>> {
    final SelectWatchStreamActivity activity;

    ShowListTypeToken(SelectWatchStreamActivity activity) {
        this.activity = activity;
    }
}
