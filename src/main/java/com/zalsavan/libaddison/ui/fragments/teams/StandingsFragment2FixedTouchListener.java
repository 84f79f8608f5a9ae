/*
 * Touch listener that makes the fixed table the scroll leader. While the other table leads and
 * scrollState is not 0 (idle), it consumes the touch so the gesture is ignored.
 */
package com.zalsavan.libaddison.ui.fragments.teams;

import android.view.MotionEvent;
import android.view.View;

class StandingsFragment2FixedTouchListener implements View.OnTouchListener {
    final StandingsFragment2 fragment;
    StandingsFragment2FixedTouchListener(StandingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (fragment.mSelectedTable != fragment.mStandingsTableFixed && StandingsFragment2.scrollState != 0) {
            return true;
        } else {
            // Returning false lets the view still handle the event after leadership is claimed.
            fragment.mSelectedTable = fragment.mStandingsTableFixed;
            return false;
        }
    }
}
