/*
 * On every favorite change, asks the owning fragment to refresh its team schedule, skipping the
 * call while the fragment's pager adapter is still null.
 */
package com.zalsavan.addison.activity.leagues;

import com.zalsavan.addison.listener.OnFavoriteChangedObserverContainer;

class TeamScheduleFragmentFavoriteObserver
  implements OnFavoriteChangedObserverContainer.OnFavoriteChangedObserver {

  final TeamScheduleFragment fragment;

  TeamScheduleFragmentFavoriteObserver(TeamScheduleFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onFavoriteChanged() {
    if (fragment.mSectionsPagerAdapter != null) {
      fragment.refreshTeamSchedule(false, true);
    }
  }
}
