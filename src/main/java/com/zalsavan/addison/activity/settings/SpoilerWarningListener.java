/*
 * Answers for the spoiler warning popup: the positive choice, labeled turn spoilers off, goes
 * ahead with the change, and the negative one leaves everything as it was.
 */
package com.zalsavan.addison.activity.settings;

import com.zalsavan.addison.view.CustomPopupHandler;

class SpoilerWarningListener implements CustomPopupHandler.IOptionListener {
    final SpoilersToggleListener clickListener;

    SpoilerWarningListener(SpoilersToggleListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPositiveSelected() {
        this.clickListener.activity.handleAppSpoilersChanges();
    }

    @Override
    public void onNegativeSelected() {
    }
}
