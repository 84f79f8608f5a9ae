/*
 * Reacts to a spoiler setting change by scheduling the adapter update 300 ms later on the current
 * thread's looper, rather than at once.
 */
package com.zalsavan.addison.activity.guide.details;

import android.os.Handler;

import com.zalsavan.addison.listener.OnSpoilerChangedObserverContainer;

class SpoilerChangedObserver implements OnSpoilerChangedObserverContainer.OnSpoilerChangedObserver {
    final GameDetailsFragment fragment;

    SpoilerChangedObserver(final GameDetailsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onSpoilerChanged() {
        new Handler().postDelayed(new ShowSpoilersRunnable(this), 300L);
    }
}
