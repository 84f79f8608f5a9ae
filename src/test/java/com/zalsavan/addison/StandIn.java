package com.zalsavan.addison;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.zalsavan.addison.activity.debug.DeepLinkActivity;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.stubserver.ContentServer;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the stand-in content server, and the app pointed at it the way a developer does. */
public final class StandIn {

    private static ContentServer server;

    public static synchronized ContentServer server() {
        if (server == null) {
            server = ContentServer.start(0);
        }
        return server;
    }

    /** A new stand-in in place of the last, for each start of the app: what one test uploads does not reach the next. */
    public static synchronized ContentServer restartServer() {
        ContentServer last = server;
        server = ContentServer.start(0);
        if (last != null) {
            last.stop();
        }
        return server;
    }

    /**
     * Robolectric keeps static fields from one test to the next, while each test has a new app: the app's singletons
     * that hold the last app's preferences or context are pointed at this app's, as in a new process.
     */
    public static void freshProcess() {
        // Facebook's manifest FacebookInitProvider does this at a device's app start; Robolectric creates no providers.
        com.facebook.FacebookSdk.sdkInitialize(App.getAppContext());
        try {
            reopen(com.zalsavan.addison.storage.prefs.UserSettingsPref.getInstance(), "user_settings");
            reopen(com.zalsavan.addison.storage.prefs.UserFavoritePref.getInstance(), "user_favorites");
            // The last app's requests went with its process: none of them answers into this one.
            java.lang.reflect.Field images = com.zalsavan.libaddison.network.NetworkImageManager.class.getDeclaredField("mInstance");
            images.setAccessible(true);
            com.zalsavan.libaddison.network.NetworkImageManager last = (com.zalsavan.libaddison.network.NetworkImageManager) images.get(null);
            if (last != null) {
                last.getRequestQueue().stop();
                last.getRequestQueue().cancelAll(request -> true);
            }
            reset(com.zalsavan.libaddison.network.NetworkImageManager.class, "mInstance");
            for (Object observers : new Object[]{com.zalsavan.addison.listener.OnFavoriteChangedObserverContainer.getInstance(),
                    com.zalsavan.addison.listener.OnSpoilerChangedObserverContainer.getInstance()}) {
                java.lang.reflect.Field f = observers.getClass().getDeclaredField("observers");
                f.setAccessible(true);
                ((java.util.List<?>) f.get(observers)).clear();
            }
            reset(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void reopen(Object store, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = store.getClass().getDeclaredField("sp");
        f.setAccessible(true);
        f.set(store, App.getAppContext().getSharedPreferences(name, 0));
    }

    private static void reset(Class<?> type, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Opens the app's own debug_server deep link for the stand-in. */
    public static void pointAppAtServer() {
        freshProcess();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zalsavan://debug_server?config_name=dynamic&ip_address=127.0.0.1:"
                + server().port()));
        Robolectric.buildActivity(DeepLinkActivity.class, link).create();
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds (as Driver.until). */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Keeps what a data class hands back. */
    public static class Answer<T> implements GetDataResponse<T> {
        public T value;
        public Integer errorCode;
        public String errorMessage;
        public VolleyError error;
        public boolean done;

        @Override
        public void onSuccess(T object) {
            value = object;
            done = true;
        }

        @Override
        public void onError(VolleyError e) {
            error = e;
            done = true;
        }

        @Override
        public void onError(int code, String msg) {
            errorCode = code;
            errorMessage = msg;
            done = true;
        }

        public T await() throws Exception {
            StandIn.await(() -> done);
            return value;
        }
    }
}
