package com.zalsavan.addison.activity.leagues;

import android.view.View;

/**
 * Listener bound to one TeamScheduleFragment, kept for the listener's whole lifetime.
 */
class TeamScheduleFragmentClickListener
  implements View.OnClickListener{

  final TeamScheduleFragment fragment;

  TeamScheduleFragmentClickListener(TeamScheduleFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Called when a view has been clicked.
   *
   * @param v The view that was clicked.
   */
  @Override
  public void onClick(View v) {

  }

}
