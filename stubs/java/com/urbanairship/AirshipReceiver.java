/* Stand-in for Urban Airship's receiver base: turns the push manager's broadcasts into onPushReceived and
 * onChannelCreated for the app's subclass, registered in the manifest for both actions. */
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

public class AirshipReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushManager.ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // User notifications are off, so this never posts one itself.
            onPushReceived(context, new PushMessage(extras != null ? extras : new Bundle()), false);
        } else if (PushManager.ACTION_CHANNEL_UPDATED.equals(intent.getAction())) {
            onChannelCreated(context, intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID));
        }
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected void onChannelCreated(Context context, String channelId) {
    }
}
