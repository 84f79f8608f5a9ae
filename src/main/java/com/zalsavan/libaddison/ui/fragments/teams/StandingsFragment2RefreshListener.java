/*
 * On a swipe-to-refresh gesture, logs the event and asks the fragment to fetch the standings data
 * again. This listener does not stop the refresh indicator itself.
 */
package com.zalsavan.libaddison.ui.fragments.teams;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

class StandingsFragment2RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final StandingsFragment2 fragment;

    StandingsFragment2RefreshListener(StandingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // Refresh items
        Log.d("::AddisonLib::", "onRefresh called from SwipeRefreshLayout");
        fragment.getStandingsData();
    }
}
