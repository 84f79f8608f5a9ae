/*
 * Tells a SwipeRefreshLayout whether its content can still scroll up, which blocks the
 * pull-to-refresh gesture. It returns false only when some shown, non-null view in the fragment's
 * swipeableChildren is already at its top. With a null or empty array, or with every child hidden,
 * it returns true.
 */
package com.zalsavan.libaddison.ui.fragments.teams;

import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

class StandingsFragment2ChildScrollUpCallback implements SwipeRefreshLayout.OnChildScrollUpCallback {
    final StandingsFragment2 fragment;

    StandingsFragment2ChildScrollUpCallback(StandingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
        if (fragment.swipeableChildren != null && fragment.swipeableChildren.length > 0) {
            for (View view : fragment.swipeableChildren) {
                if (view != null && view.isShown() && !canViewScrollUp(view)) return false;
            }
        }

        return true;
    }

    private boolean canViewScrollUp(View view) {
        // A direction of -1 asks about upward scrolling.
        return view.canScrollVertically(-1);
    }
}
