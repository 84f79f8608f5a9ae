package com.zalsavan.addison.activity.guide.details;

import android.support.v4.widget.SwipeRefreshLayout;

class GameDetailsFragment$1 implements SwipeRefreshLayout.OnRefreshListener {
    final GameDetailsFragment outer;

    GameDetailsFragment$1(final GameDetailsFragment fragment) {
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
