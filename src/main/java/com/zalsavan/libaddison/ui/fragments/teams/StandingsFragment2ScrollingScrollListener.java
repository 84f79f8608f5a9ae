/*
 * Counterpart of the fixed table's listener, for the scrolling table. While the scrolling table is
 * the touched one, its scroll deltas are replayed on the fixed table and its scroll state is
 * stored in the shared static scrollState.
 */
package com.zalsavan.libaddison.ui.fragments.teams;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

class StandingsFragment2ScrollingScrollListener extends RecyclerView.OnScrollListener {
    final StandingsFragment2 fragment;

    StandingsFragment2ScrollingScrollListener(StandingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // The selection check stops the fixed table's listener from echoing the replayed scroll
        // back to this table.
        if (fragment.mSelectedTable == fragment.mStandingsTableScrolling)
            fragment.mStandingsTableFixed.scrollBy(dx, dy);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (fragment.mSelectedTable == fragment.mStandingsTableScrolling)
            StandingsFragment2.scrollState = newState;
    }
}
