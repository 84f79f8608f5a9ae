/* Stand-in for Urban Airship's push manager: keeps the push settings the app sets, a channel id made once and kept
 * in SharedPreferences, and hands pushes to the app's manifest receiver as broadcasts. */
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class PushManager {
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";

    private static final String PREFS = "com.urbanairship.push";
    private static final String KEY_CHANNEL_ID = "channel_id";

    private Context context;
    private String channelId;
    private boolean pushEnabled;
    private boolean pushTokenRegistrationEnabled;
    private boolean userNotificationsEnabled;

    /** Called by UAirship.takeOff: reads or makes the channel id and tells the app's receiver. */
    public void takeOff(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        channelId = prefs.getString(KEY_CHANNEL_ID, null);
        if (channelId == null) {
            channelId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_CHANNEL_ID, channelId).apply();
        }
        send(new Intent(ACTION_CHANNEL_UPDATED).putExtra(EXTRA_CHANNEL_ID, channelId));
    }

    /** Null until take-off. */
    public String getChannelId() {
        return channelId;
    }

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public void setPushTokenRegistrationEnabled(boolean enabled) {
        pushTokenRegistrationEnabled = enabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    /** Delivers a push with these extras to the app's receiver (after take-off). */
    public void deliverPush(Bundle extras) {
        send(new Intent(ACTION_PUSH_RECEIVED).putExtras(extras));
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
