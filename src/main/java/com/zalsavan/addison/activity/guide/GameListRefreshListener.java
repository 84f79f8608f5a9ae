/*
 * Pull-to-refresh handler for the game list that passes the swipe to the parent GuideFragment's
 * forceRefresh with false; the parent must be a GuideFragment, or the cast throws.
 */
package com.zalsavan.addison.activity.guide;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

import com.zalsavan.addison.App;

class GameListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final GameListFragment fragment;

    GameListRefreshListener(final GameListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        Log.d(App.LOG_TAG, "onRefresh called from SwipeRefreshLayout");
        ((GuideFragment)this.fragment.getParentFragment()).forceRefresh(false);
    }
}
