/*
 * Links the swipe-to-refresh gesture to the owning teams fragment. Each pull logs the event and
 * then reloads the standings by calling refreshStandings with false.
 */
package com.zalsavan.addison.activity.leagues;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

import com.zalsavan.addison.App;

class TeamsFragmentRefreshListener
  implements SwipeRefreshLayout.OnRefreshListener {

  final TeamsFragment fragment;

  TeamsFragmentRefreshListener(TeamsFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Called when a swipe gesture triggers a refresh.
   */
  @Override
  public void onRefresh() {
    Log.d(App.LOG_TAG, "onRefresh called from SwipeRefreshLayout");
    fragment.refreshStandings(false);
  }
}
