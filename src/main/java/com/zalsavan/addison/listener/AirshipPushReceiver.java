package com.zalsavan.addison.listener;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.dataListeners.UpdateDeviceDataResponse;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.UpdateDeviceData;

import java.util.Locale;

/**
 * Receives the pushes. User notifications are off in Urban Airship, so this builds each
 * notification itself. A push names the MainActivity action in its "alert_type" extra (launch_game,
 * launch_bracket, launch_news, launch_team_draft, editorial_player_details, editorial_olympic_alerts,
 * launch_radio, launch_standalone_article/video, launch_stream_external) and carries the ids that
 * action reads (game_id, game_status, league_id, league_grp_id, team_id, player_id, link, ...) as
 * strings; tapping the notification hands all of them to MainActivity.
 */
public class AirshipPushReceiver extends AirshipReceiver {

    private static final String CHANNEL_ID = "alerts";

    @Override
    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
        Helper.log("AirshipPushReceiver", "onPushReceived " + message.getPushBundle());
        handlePushMessage(context, message);
    }

    @Override
    protected void onChannelCreated(Context context, String channelId) {
        String cookie = UserSettingsPref.getInstance().getCookie();
        if (!Helper.isEmpty(channelId) && !Helper.isEmpty(cookie)) {
            new UpdateDeviceData(channelId, cookie, new UpdateDeviceDataResponse(channelId)).getData();
        }
    }

    /**
     * The intent a push of this type opens, for example type "Game" gives launch_game with game_id
     * and game_status.
     */
    public static Intent getLaunchIntent(Context context, String type, Integer id, int status) {
        String name = type.toLowerCase(Locale.US);
        Bundle extras = new Bundle();
        extras.putString("alert_type", "launch_" + name);
        extras.putString(name + "_id", String.valueOf(id));
        extras.putString(name + "_status", String.valueOf(status));
        return getLaunchIntent(context, extras);
    }

    private static Intent getLaunchIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(extras.getString("alert_type"));
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static void handlePushMessage(Context context, PushMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int notificationId = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
                getLaunchIntent(context, message.getPushBundle()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(notificationId, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.scores_icon_active)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message.getAlert())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getAlert()))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build());
    }

    /**
     * A test push (Settings debug item "push") that opens a stream link in the browser.
     */
    public static PushMessage getTwitchTestAlert() {
        Bundle extras = new Bundle();
        extras.putString(PushMessage.EXTRA_ALERT, "Test alert: the game is live on Twitch");
        extras.putString("alert_type", "launch_stream_external");
        extras.putString("link", "https://www.twitch.tv/");
        return new PushMessage(extras);
    }
}
