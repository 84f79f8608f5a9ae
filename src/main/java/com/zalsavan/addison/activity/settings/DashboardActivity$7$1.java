package com.zalsavan.addison.activity.settings;

import com.zalsavan.addison.view.CustomPopupHandler;

class DashboardActivity$7$1 implements CustomPopupHandler.IOptionListener {
    final DashboardActivity$7 clickListener;

    DashboardActivity$7$1(DashboardActivity$7 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPositiveSelected() {
        // Confirming the warning applies the spoiler change; the negative choice leaves the
        // setting unchanged.
        this.clickListener.activity.handleAppSpoilersChanges();
    }

    @Override
    public void onNegativeSelected() {
    }
}
