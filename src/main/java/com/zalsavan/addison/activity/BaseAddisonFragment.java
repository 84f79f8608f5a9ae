/*
 * Keeps flags for the resumed and destroyed state and, while the fragment is started, passes real
 * connectivity changes to the abstract onInternetChanged through a receiver registered on the host
 * activity. The state read in onStart is the baseline, so only a different state is reported.
 * thisScreenIsInvalidNow combines the destroyed flag with the detached, activity and view state,
 * for callbacks that arrive after the screen has gone.
 */
package com.zalsavan.addison.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;

import com.zalsavan.addison.util.Helper;

/**
 * Base of every screen fragment: keeps its resumed and destroyed state as fields and tells it
 * when the connection comes or goes.
 */
public abstract class BaseAddisonFragment extends Fragment {

    /**
     * True only between onResume and onPause.
     */
    protected boolean isResumed;
    /**
     * Cleared in onStart so a fragment that starts again counts as live; set in onDestroy.
     */
    protected boolean isDestroyed;
    /**
     * Null means no state recorded; otherwise the last state reported or read in onStart.
     */
    private Boolean lastConnected;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = Helper.isInternetConnected();
            // Only a change is reported; two equal broadcasts in a row reach onInternetChanged at
            // most once.
            if (lastConnected == null || lastConnected != connected) {
                lastConnected = connected;
                onInternetChanged(connected);
            }
        }
    };

    protected abstract void onInternetChanged(boolean connected);

    @Override
    public void onStart() {
        super.onStart();
        isDestroyed = false;
        lastConnected = Helper.isInternetConnected();
        // Registered on the activity, so getActivity() must be non-null here and in onStop, where
        // the same receiver is removed.
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(connectivityReceiver);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }

    /** True when a late callback must not touch this screen any more. */
    public boolean thisScreenIsInvalidNow() {
        // Any one condition is enough; for example, a fragment whose view is gone after
        // onDestroyView returns true even though isDestroyed is still false.
        return isDestroyed || isDetached() || getActivity() == null || getView() == null;
    }
}
