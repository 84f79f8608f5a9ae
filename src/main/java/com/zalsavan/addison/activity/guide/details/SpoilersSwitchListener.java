package com.zalsavan.addison.activity.guide.details;

import android.widget.CompoundButton;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.listener.OnSpoilerChangedObserverContainer;
import com.zalsavan.addison.util.Helper;

class SpoilersSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final FavoriteGameFragment outer;

    SpoilersSwitchListener(final FavoriteGameFragment fragment) {
        super();
        this.outer = fragment;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        // Stores the inverse of the checked state, then notifies spoiler observers and uploads
        // preferences.
        App.getApp().setGameSpoilers(this.outer.gameDataModel, !b);
        OnSpoilerChangedObserverContainer.getInstance().notifySpoilerChangedObservers();
        Helper.uploadPreferenceData();
        Helper.log("FGF", " isAlertsEnabled " + this.outer.isAlertsEnabled);
        // The note shows only when the switch is unchecked, and then only if alerts are on or
        // isSpoilersEnabled() returns false.
        if ((this.outer.isAlertsEnabled || !this.outer.isSpoilersEnabled()) && !b) {
            this.outer.customPopupHandler.show("Note:", this.outer.getString(R.string.message_receive_alerts), "Ok");
        }
    }
}
