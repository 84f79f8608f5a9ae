/*
 * Relays a RosterFragment's refresh events: a starting fetch hides its fast scroller, and a data
 * change reloads from the server, stops any pull-to-refresh spinner and shows the scroller again.
 */
package com.zalsavan.libaddison.ui.fragments.teams.details;

import android.view.View;

class RosterFragmentRefreshObserver implements RosterFragment.IRefreshObserver {
    final RosterFragment rosterFragment;

    RosterFragmentRefreshObserver(RosterFragment rosterFragment) {
        this.rosterFragment = rosterFragment;
    }

    @Override
    public void onDataChanged() {
        rosterFragment.loadDataFromServer();
        // The swipe layout can be null here, so it is checked before its spinner is stopped.
        if (null != rosterFragment.swipeRefreshLayout && rosterFragment.swipeRefreshLayout.isRefreshing()) {
            rosterFragment.swipeRefreshLayout.setRefreshing(false);
        }
        rosterFragment.fastScroller.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStartDataFetch() {
        rosterFragment.fastScroller.setVisibility(View.GONE);
    }
}
