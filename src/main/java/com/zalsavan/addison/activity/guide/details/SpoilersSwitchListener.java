/*
 * Handles the spoilers switch on a favorite game: it stores the game's spoiler setting as the
 * inverse of the switch, tells every spoiler observer, uploads preferences, then may show a note.
 */
package com.zalsavan.addison.activity.guide.details;

import android.widget.CompoundButton;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.listener.OnSpoilerChangedObserverContainer;
import com.zalsavan.addison.util.Helper;

class SpoilersSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final FavoriteGameFragment fragment;

    SpoilersSwitchListener(final FavoriteGameFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        App.getApp().setGameSpoilers(this.fragment.gameDataModel, !b);
        OnSpoilerChangedObserverContainer.getInstance().notifySpoilerChangedObservers();
        Helper.uploadPreferenceData();
        Helper.log("FGF", " isAlertsEnabled " + this.fragment.isAlertsEnabled);
        // The note appears only when the switch turns off and either alerts are on or the fragment
        // reports spoilers as not enabled.
        if ((this.fragment.isAlertsEnabled || !this.fragment.isSpoilersEnabled()) && !b) {
            this.fragment.customPopupHandler.show("Note:", this.fragment.getString(R.string.message_receive_alerts), "Ok");
        }
    }
}
