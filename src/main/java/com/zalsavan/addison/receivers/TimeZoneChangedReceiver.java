/*
 * Brings Joda-Time's default zone in line with the system zone when the time-zone-changed
 * broadcast arrives, since Joda keeps its own default apart from java.util.TimeZone.
 */
package com.zalsavan.addison.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalsavan.addison.App;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;

public class TimeZoneChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive( Context context, Intent intent ) {

        Log.d( App.LOG_TAG, "received time zone changed broadcast" );
        try {
            DateTimeZone.setDefault( DateTimeZone.forTimeZone( TimeZone.getDefault() ) );
        } catch ( Exception e ) {
            Log.e( App.LOG_TAG, "Could not set new timezone: " + e );
        }
    }
}
