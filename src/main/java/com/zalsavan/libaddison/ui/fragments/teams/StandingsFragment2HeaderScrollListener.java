/*
 * Keeps a header scroller horizontally aligned with another scroll view. Every scroll change on
 * the observed view copies its X offset to the header, and vertical movement is ignored. The
 * fragment reference is only stored.
 */
package com.zalsavan.libaddison.ui.fragments.teams;

import android.view.View;

import com.zalsavan.libaddison.views.CustomHorizontalScrollView;

class StandingsFragment2HeaderScrollListener implements CustomHorizontalScrollView.OnScrollChangeListener {
    final StandingsFragment2 fragment;
    final CustomHorizontalScrollView headerScroller;

    StandingsFragment2HeaderScrollListener(StandingsFragment2 standingsFragment2, CustomHorizontalScrollView headerScroll) {
        this.fragment = standingsFragment2;
        this.headerScroller = headerScroll;
    }

    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        headerScroller.setScrollX(scrollX);
    }
}
