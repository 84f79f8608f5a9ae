/*
 * Forwards a click on its view to the rating activity's userClickedNoThanks, keeping that activity
 * for the listener's lifetime.
 */
package com.zalsavan.addison.activity.ratings;

import android.view.View;

class NoThanksListener implements View.OnClickListener {

    final RateOurAppActivity activity;

    NoThanksListener(RateOurAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.userClickedNoThanks();
    }

}
