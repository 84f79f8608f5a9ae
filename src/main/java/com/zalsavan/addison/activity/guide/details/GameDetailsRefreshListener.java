/*
 * Bridges a SwipeRefreshLayout pull to a GameDetailsFragment, reading the fragment's
 * onRefreshListener field on each refresh, so a listener set after construction still gets the
 * call.
 */
package com.zalsavan.addison.activity.guide.details;

import android.support.v4.widget.SwipeRefreshLayout;

class GameDetailsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final GameDetailsFragment fragment;

    GameDetailsRefreshListener(final GameDetailsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public void onRefresh() {
        if (this.fragment.onRefreshListener != null) {
            this.fragment.onRefreshListener.onRefresh();
        }
        // cleanUp always runs, after the external listener if one is set.
        this.fragment.cleanUp();
    }
}
