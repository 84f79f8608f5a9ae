/*
 * Handles pull-to-refresh for TeamNewsFragment by fetching from its team news URL at offset 0,
 * passing true as the third argument.
 */
package com.zalsavan.addison.activity.leagues;

import android.support.v4.widget.SwipeRefreshLayout;

class TeamNewsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final TeamNewsFragment fragment;
    TeamNewsRefreshListener(TeamNewsFragment f) { fragment = f; }

    @Override
    public void onRefresh() {
        fragment.fetchFreshData(fragment.teamsNewsSourceUrl, 0, true);
    }

}
