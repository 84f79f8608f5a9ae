/*
 * Delayed task from the spoiler observer that makes the game details list show spoilers; if the
 * adapter is not yet set, nothing happens.
 */
package com.zalsavan.addison.activity.guide.details;

class ShowSpoilersRunnable implements Runnable {
    final SpoilerChangedObserver observer;

    ShowSpoilersRunnable(final SpoilerChangedObserver observer) {
        super();
        this.observer = observer;
    }

    @Override
    public void run() {
        if (this.observer.fragment.adapter != null) {
            this.observer.fragment.adapter.setShowSpoilers();
        }
    }
}
