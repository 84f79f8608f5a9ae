/*
 * Wraps a MediaBrowserCompat so a screen can reach the media session of a
 * MediaBrowserServiceCompat between onStart and onStop. onStart builds the browser and connects
 * it. On connection, a MediaControllerCompat is made from the session token, the current state is
 * replayed to the listeners, and the browse root is subscribed. From then on the controller's
 * events are fanned out to every registered callback. onStop unregisters the controller,
 * disconnects and reports the disconnection. Subclasses override onConnected, onChildrenLoaded and
 * onDisconnected, and the two custom-action senders talk to RadioPlayerService.
 */
package com.zalsavan.addison.activity.radio.player.client;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.zalsavan.addison.activity.radio.player.service.RadioPlayerService;
import com.zalsavan.addison.util.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects a MediaBrowserCompat to a media browser service between onStart and onStop. Once
 * connected it holds the session's MediaControllerCompat, subscribes to the browse root and
 * passes the controller's metadata and playback changes to every registered callback.
 */
public class MediaBrowserHelper {
    private static final String TAG = "MediaBrowserHelper";

    private final Context context;
    private final Class<? extends MediaBrowserServiceCompat> serviceClass;
    /**
     * Listeners added by registerCallback; a duplicate is kept and gets each event twice.
     */
    private final List<MediaControllerCompat.Callback> callbacks = new ArrayList<>();
    private MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat mediaController;
    /**
     * True from a successful onConnected until suspension or onStop; onDisconnected fires only
     * when this drops from true.
     */
    protected boolean isConnected;

    /**
     * The single listener on the controller; it forwards each event to every entry of callbacks,
     * in the order they were added.
     */
    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            for (MediaControllerCompat.Callback callback : callbacks) {
                callback.onMetadataChanged(metadata);
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            for (MediaControllerCompat.Callback callback : callbacks) {
                callback.onPlaybackStateChanged(state);
            }
        }

        @Override
        public void onSessionDestroyed() {
            for (MediaControllerCompat.Callback callback : callbacks) {
                // A destroyed session is reported as a null playback state, so listeners must
                // accept null.
                callback.onPlaybackStateChanged(null);
            }
        }
    };

    private final MediaBrowserCompat.SubscriptionCallback subscriptionCallback = new MediaBrowserCompat.SubscriptionCallback() {
        @Override
        public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
        }
    };

    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            try {
                // Nothing else works without a controller, so a failure here leaves the helper
                // unconnected: no replay, no hook and no subscription.
                mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
            } catch (RemoteException e) {
                Helper.log(TAG, "onConnected " + e);
                return;
            }
            mediaController.registerCallback(controllerCallback);
            isConnected = true;
            // Brings callbacks registered before the connection up to date.
            controllerCallback.onMetadataChanged(mediaController.getMetadata());
            controllerCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
            // The hook runs after the listeners hold the current state and before the
            // subscription, so onChildrenLoaded comes only after onConnected.
            MediaBrowserHelper.this.onConnected(mediaController);
            mediaBrowser.subscribe(mediaBrowser.getRoot(), subscriptionCallback);
        }

        @Override
        public void onConnectionSuspended() {
            // The controller is kept here and only onStop drops it, so the getters can still
            // return it after a suspension.
            isConnected = false;
            onDisconnected();
        }
    };

    public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        // The application context keeps the helper from holding an Activity alive.
        this.context = context.getApplicationContext();
        this.serviceClass = serviceClass;
    }

    public void onStart() {
        // A second onStart without an onStop in between keeps the existing browser instead of
        // connecting again.
        if (mediaBrowser == null) {
            mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, serviceClass), connectionCallback, null);
            mediaBrowser.connect();
        }
    }

    public void onStop() {
        // The controller is dropped first so that no event reaches listeners after onStop.
        if (mediaController != null) {
            mediaController.unregisterCallback(controllerCallback);
            mediaController = null;
        }
        if (mediaBrowser != null) { // also a connection still on its way, whose callback would find no browser
            mediaBrowser.disconnect();
        }
        mediaBrowser = null;
        if (isConnected) {
            isConnected = false;
            onDisconnected();
        }
    }

    /**
     * A listener added while a controller exists gets the current metadata and playback state at
     * once, as if they had just changed.
     */
    public void registerCallback(MediaControllerCompat.Callback callback) {
        callbacks.add(callback);
        if (mediaController != null) {
            callback.onMetadataChanged(mediaController.getMetadata());
            callback.onPlaybackStateChanged(mediaController.getPlaybackState());
        }
    }

    /** Only valid while connected. */
    public MediaControllerCompat.TransportControls getTransportControls() {
        return mediaController.getTransportControls();
    }

    /**
     * Null before the first connection and after onStop.
     */
    public MediaControllerCompat getMediaController() {
        return mediaController;
    }

    public MediaMetadataCompat getMediaMetadataCompat() {
        return mediaController != null ? mediaController.getMetadata() : null;
    }

    public PlaybackStateCompat getPlaybackStateCompat() {
        return mediaController != null ? mediaController.getPlaybackState() : null;
    }

    /** Asks the service to rebuild its queue from RadioUtility; the callback gets the answer. */
    public void nofityDataHasChanged(MediaBrowserCompat.CustomActionCallback callback) {
        // Needs a browser, so call this only between onStart and onStop.
        mediaBrowser.sendCustomAction(RadioPlayerService.ACTION_DATA_CHANGED, null, callback);
    }

    /** Tells the service the playing item's title changed. */
    public void nofityMediaDataChanged(String title) {
        // The title travels under EXTRA_TITLE; no answer is awaited because the callback is null.
        Bundle extras = new Bundle();
        extras.putString(RadioPlayerService.EXTRA_TITLE, title);
        mediaBrowser.sendCustomAction(RadioPlayerService.ACTION_MEDIA_DATA_CHANGED, extras, null);
    }

    /**
     * Hooks for subclasses; the base versions do nothing.
     */
    protected void onConnected(@NonNull MediaControllerCompat mediaController) {
    }

    protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
    }

    protected void onDisconnected() {
    }
}
