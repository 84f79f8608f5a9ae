/*
 * Touch listener that claims scroll leadership for the scrolling table. It swallows touches while
 * the fixed table leads and scrollState is not 0 (idle).
 */
package com.zalsavan.libaddison.ui.fragments.teams;

import android.view.MotionEvent;
import android.view.View;

class StandingsFragment2ScrollingTouchListener implements View.OnTouchListener {
    final StandingsFragment2 fragment;
    StandingsFragment2ScrollingTouchListener(StandingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (fragment.mSelectedTable != fragment.mStandingsTableScrolling && StandingsFragment2.scrollState != 0) {
            return true;
        } else {
            // Which table holds leadership decides which scroll listener replays its movement onto
            // the other table.
            fragment.mSelectedTable = fragment.mStandingsTableScrolling;
            return false;
        }
    }
}
