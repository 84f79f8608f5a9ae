/*
 * Back button click handler that runs the hosting activity's back handling, as if the system back
 * key were pressed.
 */
package com.zalsavan.addison.activity.guide.details;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
    final FavoriteGameFragment fragment;

    BackButtonListener(final FavoriteGameFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public void onClick(final View view) {
        this.fragment.getActivity().onBackPressed();
    }
}
