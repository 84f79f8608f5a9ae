package com.zalsavan.addison.activity.guide.details;

import android.support.v4.widget.SwipeRefreshLayout;

class GameDetailsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final GameDetailsFragment outer;

    GameDetailsRefreshListener(final GameDetailsFragment fragment) {
        super();
        this.outer = fragment;
    }

    public void onRefresh() {
        if (this.outer.onRefreshListener != null) {
            this.outer.onRefreshListener.onRefresh();
        }
        // cleanUp always runs, after the external listener if one is set.
        this.outer.cleanUp();
    }
}
