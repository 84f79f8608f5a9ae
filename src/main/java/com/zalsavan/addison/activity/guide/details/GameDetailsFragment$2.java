package com.zalsavan.addison.activity.guide.details;

import android.os.Handler;

import com.zalsavan.addison.listener.OnSpoilerChangedObserverContainer;

class GameDetailsFragment$2 implements OnSpoilerChangedObserverContainer.OnSpoilerChangedObserver {
    final GameDetailsFragment outer;

    GameDetailsFragment$2(final GameDetailsFragment fragment) {
        super();
        this.outer = fragment;
    }

    @Override
    public void onSpoilerChanged() {
        // Applies the spoiler change 300 ms later, on the looper of the thread that created this
        // Handler.
        new Handler().postDelayed(new GameDetailsFragment$2$1(this), 300L);
    }
}
