/*
 * Scroll listener for the fixed standings table. While that table is the one the user touched, it
 * replays each scroll on the scrolling table and records the scroll state in the shared static
 * scrollState. It also shows the glossary once the list is near its end.
 */
package com.zalsavan.libaddison.ui.fragments.teams;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalsavan.libaddison.util.log.LibHelper;

class StandingsFragment2FixedScrollListener extends RecyclerView.OnScrollListener {
    final StandingsFragment2 fragment;

    StandingsFragment2FixedScrollListener(StandingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Only the touched table drives the other. The scrolling table's listener fails its own
        // selection check, so the replayed scrollBy is not echoed back here.
        if (fragment.mSelectedTable == fragment.mStandingsTableFixed)
            fragment.mStandingsTableScrolling.scrollBy(dx, dy);

        LinearLayoutManager temp = (LinearLayoutManager) recyclerView.getLayoutManager();
        int tic = temp.getItemCount();
        int lv = temp.findLastCompletelyVisibleItemPosition();
        // Reach is true when the last fully visible item is within five positions of the end. With
        // 20 items, position 15 gives 15 + 5 >= 20, which is true.
        boolean Reach = lv + 5 >= tic;
        LibHelper.log("Nonce", " onScrolled  lv "+ lv +" tic "+ tic +" Reach "+ Reach);

        // The tic check keeps the glossary hidden for an empty list. Without it Reach would be
        // true there, since lv is -1 and -1 + 5 >= 0.
        if(tic > 0 && Reach)
            fragment.glossary.setAlpha(1);
        else
            fragment.glossary.setAlpha(0);

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (fragment.mSelectedTable == fragment.mStandingsTableFixed)
            StandingsFragment2.scrollState = newState;
    }
}
