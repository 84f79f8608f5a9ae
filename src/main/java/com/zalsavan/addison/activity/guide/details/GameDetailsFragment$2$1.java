package com.zalsavan.addison.activity.guide.details;

class GameDetailsFragment$2$1 implements Runnable {
    final GameDetailsFragment$2 outer;

    GameDetailsFragment$2$1(final GameDetailsFragment$2 observer) {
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
