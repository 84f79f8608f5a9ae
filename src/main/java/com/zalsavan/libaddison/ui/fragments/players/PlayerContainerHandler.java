/*
 * Runs on the Looper it is given and turns each message whose what code is 10 into a call to the
 * fragment's autoRefreshData. Messages with any other code are ignored.
 */
package com.zalsavan.libaddison.ui.fragments.players;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PlayerContainerHandler extends Handler {
    final PlayerContainerFragment fragment;

    PlayerContainerHandler(PlayerContainerFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 10: auto-refresh request
        if (msg.what == 10) {
            fragment.autoRefreshData();
        }
    }
}
