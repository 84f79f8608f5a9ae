/*
 * Applies the chosen orientation and theme before the activity is created. Between onStart and
 * onStop it listens for connectivity broadcasts and passes only real changes of the connection
 * state to onInternetChanged. The state read in onStart is the baseline, so a broadcast that only
 * repeats that state is not reported. The default onInternetChanged keeps at most one
 * no-connection dialog showing and dismisses it when the connection returns.
 */
package com.zalsavan.addison.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.zalsavan.addison.util.Helper;

/**
 * Base of every activity: applies the selected theme and orientation, and tells the activity
 * when the connection comes or goes.
 */
public abstract class BaseAddisonActivity extends AppCompatActivity {

    /** Subclasses that set their own (translucent) theme clear this before super.onCreate. */
    protected boolean setDefaultConfiguration = true;
    /**
     * Set true in onStart's counterpart onStop before the receiver is removed, and false again in
     * onStart, so callers can tell whether the activity is currently stopped.
     */
    private boolean isStopped;
    /**
     * Boxed so that null means no state is recorded yet; in that case the receiver always reports.
     */
    private Boolean lastConnected;
    /**
     * The dialog from the last offline report, or null once it has been dismissed on reconnect.
     */
    private AlertDialog noInternetDialog;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = Helper.isInternetConnected();
            // Only a change from the last seen state is reported; for example, two offline
            // broadcasts in a row show the dialog once.
            if (lastConnected == null || lastConnected != connected) {
                lastConnected = connected;
                onInternetChanged(connected);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation and theme must be set before super.onCreate so that the views created
        // afterwards use them.
        if (setDefaultConfiguration) {
            Helper.setAppropriateActivityOrientation(this);
            Helper.setAppropriateActivityTheme(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
        // Baseline read before registering, so the receiver compares against the state at start.
        lastConnected = Helper.isInternetConnected();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        isStopped = true;
        // Matches the single registration in onStart, so the receiver is active only while the
        // activity is started.
        unregisterReceiver(connectivityReceiver);
        super.onStop();
    }

    public boolean isStopped() {
        return isStopped;
    }

    /** Called when the connection state changes; offline shows the no-connection dialog. */
    protected void onInternetChanged(boolean connected) {
        if (connected) {
            if (noInternetDialog != null) {
                noInternetDialog.dismiss();
                noInternetDialog = null;
            }
        } else if (noInternetDialog == null || !noInternetDialog.isShowing()) {
            // A dialog that is still showing is kept, so repeated offline reports do not stack
            // dialogs.
            noInternetDialog = Helper.showNoInternetError(this);
        }
    }
}
