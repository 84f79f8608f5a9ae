/* Stand-in for Urban Airship: take-off gives the app one push channel (see PushManager) and calls it back when ready. */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {
    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static final UAirship shared = new UAirship();

    private final PushManager pushManager = new PushManager();
    private boolean flying;

    /** The first take-off opens the channel; the callback runs at once, on the caller's thread. */
    public static void takeOff(Application application, OnReadyCallback callback) {
        if (!shared.flying) {
            shared.flying = true;
            shared.pushManager.takeOff(application);
        }
        callback.onAirshipReady(shared);
    }

    /** The one instance; before take-off its push manager has no channel id yet. */
    public static UAirship shared() {
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
