/*
 * Schedules a one-shot broadcast three seconds ahead and, when it fires, calls getData on an
 * UploadPreferenceData built from the stored cookie and app.isOlympicsApp().
 */
package com.zalsavan.addison.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalsavan.addison.App;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.UploadPreferenceData;

public class UploadAlarmReceiver extends BroadcastReceiver {

    //3 seconds
    public static final int WAIT_TIME = 3000;

    @Override
    public void onReceive( Context context, Intent intent ) {

        Helper.log( "UploadAlarmReceiver", "onReceive called " + System.currentTimeMillis() );

        UserSettingsPref userSettingsPref = UserSettingsPref.getInstance();
        App app = App.getApp();

        new UploadPreferenceData( userSettingsPref.getCookie(), app.isOlympicsApp(), null ).getData();
    }


    /**
     * With the same target Intent, this fixed code makes getBroadcast return the same
     * PendingIntent each time, so rescheduling replaces the pending alarm instead of adding
     * another.
     */
    public static final int REQUEST_CODE = 12345;


    public static void scheduleUploadAlarm() {

        Helper.log( "UploadAlarmReceiver", "scheduleUploadAlarm called " + System.currentTimeMillis() );

        Context appContext = App.getAppContext();

        // Without an application context nothing is scheduled.
        if ( appContext != null ) {
            PendingIntent pi = PendingIntent.getBroadcast( appContext, REQUEST_CODE, new Intent( App.getAppContext(), UploadAlarmReceiver.class ), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME counts from boot and does not wake the device, so on a sleeping
            // device the broadcast waits until it wakes.
            am.set( AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + WAIT_TIME, pi );
        }
    }
}
