/*
 * On click, starts the feedback email through Helper.sendFeedbackEmail and then takes the same
 * path as a no-thanks click, in that order.
 */
package com.zalsavan.addison.activity.ratings;

import android.view.View;

import com.zalsavan.addison.util.Helper;

class SendFeedbackListener implements View.OnClickListener {

    final RateOurAppActivity activity;

    SendFeedbackListener(RateOurAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Helper.sendFeedbackEmail(activity);
        activity.userClickedNoThanks();
    }

}
