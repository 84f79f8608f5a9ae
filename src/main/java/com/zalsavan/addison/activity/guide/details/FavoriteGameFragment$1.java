package com.zalsavan.addison.activity.guide.details;

import android.view.View;

class FavoriteGameFragment$1 implements View.OnClickListener {
    final FavoriteGameFragment outer;

    FavoriteGameFragment$1(final FavoriteGameFragment fragment) {
        super();
        this.outer = fragment;
    }

    /**
     * This button acts exactly like a system back press.
     */
    public void onClick(final View view) {
        this.outer.getActivity().onBackPressed();
    }
}
