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

    /** Opens the app's own debug_server deep link for the stand-in. */
    public static void pointAppAtServer() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zalsavan://debug_server?config_name=dynamic&ip_address=127.0.0.1:"
                + server().port()));
        Robolectric.buildActivity(DeepLinkActivity.class, link).create();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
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
