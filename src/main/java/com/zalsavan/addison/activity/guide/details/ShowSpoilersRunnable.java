package com.zalsavan.addison.activity.guide.details;

class ShowSpoilersRunnable implements Runnable {
    final SpoilerChangedObserver outer;

    ShowSpoilersRunnable(final SpoilerChangedObserver observer) {
        super();
        this.outer = observer;
    }

    @Override
    public void run() {
        // The adapter may have become null before this delayed run, so it is checked here.
        if (this.outer.outer.adapter != null) {
            this.outer.outer.adapter.setShowSpoilers();
        }
    }
}
