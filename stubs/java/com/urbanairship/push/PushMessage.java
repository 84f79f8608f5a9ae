/* Stand-in for Urban Airship's push message: the pushed extras, with the alert text under its own key. */
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }

    public String getExtra(String key) {
        return pushBundle.getString(key);
    }

    public String getExtra(String key, String defaultValue) {
        return pushBundle.getString(key, defaultValue);
    }
}
