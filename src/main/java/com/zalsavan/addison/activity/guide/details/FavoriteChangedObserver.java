/*
 * Rebuilds the favorite game screen's list when any favorite changes: the fragment regenerates its
 * rows and the adapter takes the new data.
 */
package com.zalsavan.addison.activity.guide.details;

import com.zalsavan.addison.listener.OnFavoriteChangedObserverContainer;

class FavoriteChangedObserver implements OnFavoriteChangedObserverContainer.OnFavoriteChangedObserver {
    final FavoriteGameFragment fragment;

    FavoriteChangedObserver(final FavoriteGameFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onFavoriteChanged() {
        this.fragment.adapter.updateData(this.fragment.generateData());
    }
}
