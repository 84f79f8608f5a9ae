/*
 * Schedules a one-shot broadcast to this receiver a few seconds ahead and, when it fires, starts
 * an upload of preference data built from the stored cookie and whether the app is the Olympics
 * app. Calling scheduleUploadAlarm registers the alarm, and the system later calls onReceive.
 */
package com.zalsavan.libaddison.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.data.UploadPreferenceData;
import com.zalsavan.libaddison.util.log.LibHelper;

public class PreferenceUploadAlarm extends BroadcastReceiver {

    /**
     * Fixed request code, so repeated scheduling resolves to the same PendingIntent, and
     * FLAG_UPDATE_CURRENT updates it in place instead of adding a second one.
     */
    public static final int REQUEST_CODE = 12345;
    /**
     * Delay in milliseconds added to the elapsed-realtime clock.
     */
    public static final int WAIT_TIME = 3000;

    @Override
    public void onReceive(Context context, Intent intent) {
        LibHelper.log("PreferenceUploadAlarm", "onReceive called " + System.currentTimeMillis());
        // The cookie is read when the alarm fires, not when it was scheduled, so a cookie written
        // in between is the one sent.
        new UploadPreferenceData(AddisonLib.getSettingStorage().getCookie(), AddisonLibApp.getApp().isOlympicsApp(), null).getData();
    }

    public static void scheduleUploadAlarm() {
        LibHelper.log("UploadAlarmReceiver", "scheduleUploadAlarm called " + System.currentTimeMillis());
        Context context = AddisonLibApp.getApp().getContext();
        // Without a context no alarm can be registered, so the call quietly does nothing.
        if (context == null) return;
        Intent i = new Intent(AddisonLibApp.getApp().getContext(), PreferenceUploadAlarm.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device; for example, at elapsed
        // 100000 ms the broadcast is due at 103000 ms, or at the next wake after that.
        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + WAIT_TIME, alarmIntent);
    }
}
