/*
 * Handles endless scrolling for TeamNewsFragment: when the base listener asks for more, it fetches
 * from the team news URL starting at the current total item count, passing false as the third
 * argument.
 */
package com.zalsavan.addison.activity.leagues;

import android.support.v7.widget.LinearLayoutManager;

class TeamNewsScrollListener extends TeamNewsFragment.EndlessRecyclerViewScrollListener {
    final TeamNewsFragment fragment;

    TeamNewsScrollListener(TeamNewsFragment f, LinearLayoutManager l) {
        super(l);
        fragment = f;
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        fragment.fetchFreshData(fragment.teamsNewsSourceUrl, totalItemsCount, false);
    }
}
