/*
 * Replaces Google Play services location and Android's geocoder with Robolectric shadows over
 * shared static state. setFix stores the fix and posts a copy to every registered listener;
 * requestLocationUpdates registers a listener under its client and, when a fix exists, posts it at
 * once. Client.disconnect drops its client's listeners, and the resetter clears the fix and all
 * listeners between tests. Connections and deliveries are posts to the main looper, so a test must
 * let that looper run before callbacks fire.
 */
package com.zalsavan.addison;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The device's part for location (a plain stand-in on the test side), named in robolectric.properties for the launcher
 * and every test: Google Play services on the device, which the play-services libraries talk to, and Android's geocoder.
 * A GoogleApiClient connects on the main thread's next turn; the fused location provider answers the device's fix (none
 * until one is set) and delivers it to the listeners of connected clients; location settings are on; the geocoder
 * answers the address of the nearest of a few places.
 */
public final class PlayServicesHost {

    /** Places the geocoder knows: postal code, town, latitude, longitude. */
    private static final Object[][] PLACES = {
            {"10001", "New York", 40.7506, -73.9972},
            {"10301", "Staten Island", 40.6316, -74.0927},
            {"20301", "Washington", 38.8719, -77.0563},
    };

    /**
     * Null until setFix is first called; read by setFix, deliver and getLastLocation, and cleared
     * by the resetter.
     */
    private static Location fix;
    /**
     * Maps each listener to the client that registered it, so a disconnect can drop that client's
     * listeners; the linked map keeps registration order, and a listener registered twice keeps
     * one entry with the later client.
     */
    private static final Map<LocationListener, Client> UPDATES = new LinkedHashMap<>();

    private PlayServicesHost() {
    }

    /** Sets the device's fix, as its location hardware finds one, and delivers it to the listeners asking for updates. */
    public static void setFix(double latitude, double longitude) {
        fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        for (LocationListener listener : new ArrayList<>(UPDATES.keySet())) {
            deliver(listener);
        }
    }

    private static void deliver(LocationListener listener) {
        // The copy is taken now, so a later setFix cannot change a delivery still waiting, and the
        // listener never shares the stored object.
        Location now = new Location(fix);
        new Handler(Looper.getMainLooper()).post(() -> {
            // Checked when the post runs, so a listener dropped by disconnect or the resetter
            // before then gets nothing.
            if (UPDATES.containsKey(listener)) {
                listener.onLocationChanged(now);
            }
        });
    }

    /** Builders of the app's clients hand them the callbacks; the client they build is this device's. */
    @Implements(GoogleApiClient.Builder.class)
    public static class ClientBuilder {
        @RealObject
        GoogleApiClient.Builder builder;
        /**
         * One client per builder: the callbacks given to the builder are registered on it, and
         * build returns it.
         */
        private final Client client = new Client();

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callbacks) {
            client.registerConnectionCallbacks(callbacks);
            // Returning the real builder keeps chained builder calls working.
            return builder;
        }

        @Implementation
        protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
            client.registerConnectionFailedListener(listener);
            return builder;
        }

        @Implementation
        protected GoogleApiClient build() {
            return client;
        }
    }

    /** A connection to Google Play services on this device: it always succeeds. */
    static class Client extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final Handler main = new Handler(Looper.getMainLooper());
        private boolean connecting;
        private boolean connected;
        private final Runnable onConnected = () -> {
            connecting = false;
            connected = true;
            // Iterates a copy so a callback may unregister itself during the loop; the connection
            // hint passed is null.
            for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                c.onConnected(null);
            }
        };

        @Override
        public void connect() {
            // A second connect while connecting or connected posts nothing, so the callbacks run
            // once per connection.
            if (!connected && !connecting) {
                connecting = true;
                main.post(onConnected);
            }
        }

        @Override
        public ConnectionResult blockingConnect() {
            // The pending post is removed first so the callbacks do not run a second time on the
            // looper's next turn.
            main.removeCallbacks(onConnected);
            onConnected.run();
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public ConnectionResult blockingConnect(long time, TimeUnit unit) {
            return blockingConnect();
        }

        @Override
        public void disconnect() {
            main.removeCallbacks(onConnected);
            connecting = false;
            connected = false;
            // Removing through the values view deletes whole entries, so future fixes and any
            // posted delivery skip this client's listeners.
            UPDATES.values().removeIf(client -> client == this);
        }

        @Override
        public void reconnect() {
            // The fresh connection is posted, so the callbacks run on the looper's next turn, not
            // within this call.
            disconnect();
            connect();
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            return connected;
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            reconnect();
            // Reports success at once even though the reconnection completes only when the main
            // looper runs.
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks c) {
            return callbacks.contains(c);
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.remove(c);
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            return failedListeners.contains(listener);
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.remove(listener);
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }

    /** LocationServices.FusedLocationApi: the device's fix, and its updates to the listeners of connected clients. */
    @Implements(className = "com.google.android.gms.internal.location.zzq")
    public static class FusedLocation {

        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            // Returns a copy so callers cannot change the shared fix; null before the first
            // setFix.
            return fix == null ? null : new Location(fix);
        }

        @Implementation
        protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                               LocationListener listener) {
            // The cast holds for clients built through ClientBuilder; the listener is recorded
            // whether or not the client has connected yet.
            UPDATES.put(listener, (Client) client);
            if (fix != null) {
                // A listener that registers after the fix was set still receives it, on the
                // looper's next turn.
                deliver(listener);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Resetter
        public static void reset() {
            fix = null;
            UPDATES.clear();
        }
    }

    /** LocationServices.SettingsApi: location is on. */
    @Implements(className = "com.google.android.gms.internal.location.zzbk")
    public static class LocationSettings {

        @Implementation
        protected PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                              LocationSettingsRequest request) {
            return PendingResults.immediatePendingResult(new LocationSettingsResult(Status.RESULT_SUCCESS));
        }
    }

    /** Android's geocoder: the address of the nearest place in the table. */
    @Implements(Geocoder.class)
    public static class Places {

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Starts at the first place and switches only to a strictly closer one, so ties keep
            // the earlier place; for 38.87, -77.05 the nearest is 20301, Washington, about a
            // kilometer away.
            Object[] nearest = PLACES[0];
            for (Object[] place : PLACES) {
                if (distance(place, latitude, longitude) < distance(nearest, latitude, longitude)) {
                    nearest = place;
                }
            }
            Address address = new Address(Locale.US);
            address.setPostalCode((String) nearest[0]);
            address.setLocality((String) nearest[1]);
            address.setCountryCode("US");
            address.setLatitude((Double) nearest[2]);
            address.setLongitude((Double) nearest[3]);
            // A maxResults of zero or less gives an empty list; otherwise exactly one address,
            // however many were asked for.
            return maxResults > 0 ? Collections.singletonList(address) : Collections.emptyList();
        }

        private static double distance(Object[] place, double latitude, double longitude) {
            // distanceBetween writes the distance in meters to the first element, so an array of
            // one suffices.
            float[] meters = new float[1];
            Location.distanceBetween(latitude, longitude, (Double) place[2], (Double) place[3], meters);
            return meters[0];
        }
    }
}
