/*
 * Loads remote images with Volley from a process-wide singleton that lazily creates one
 * RequestQueue and, on top of it, one ImageLoader with an LRU bitmap cache. getImage queues raw
 * ImageRequests and hands Bitmaps to an ImageRequestCallback. fetchImageAsync and setImage go
 * through the ImageLoader after getAbsoluteUrl turns server-relative paths into full URLs. Both
 * paths share one queue and its disk cache. The class also carries request-parameter key names and
 * numeric error codes as public constants.
 */
package com.zalsavan.libaddison.network;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.zalsavan.libaddison.AddisonLib;

import org.json.JSONObject;

public class NetworkImageManager {

    public static final int ERR_DISCONN_FB_NOT_ALREADY_CONNECTED = -23;
    public static final int FANTASY_ACCOUNT_CAPTCHA_REQ = -86;
    public static final int FANTASY_ACCOUNT_CREDENTIALS_EXPIRED = -85;
    public static final int ACCOUNT_CREDENTIALS_INVALID = -84;
    public static final int ACCOUNT_CREATION_ERROR = -83;
    public static final int ERROR_EMAIL_IN_USE = -40;
    public static final String ANDROID_OS_VERS = "aos";
    public static final String PLATFORM_PARAM_KEY = "platform";
    public static final String APP_VERSION_PARAM_KEY = "app_version";
    public static final String DEVICE_SIZE_PARAM_KEY = "device_size";
    public static final String DEVICE_ID_PARAM_KEY = "device_id";
    public static final String DEVICE_TYPE_PARAM_KEY = "device_type";

    public static final String AUTH_CODE_PARAM_KEY = "auth_code";
    public static final String AUTH_CODE = "AUTH_CODE_PLACEHOLDER";
    public static final String AUTH_FAIL = "auth_fail";
    public static final String MESSAGE_HTML = "message_html";
    private static final int[] COOKIE_ERRS = new int[]{-10, -21, -22};
    private static final long CONN_WAIT_CHECK_INTERVAL_MS = 10L;
    private static final int MAX_URL_LEN = 2000;
    private static final int PROBLEM_NOTIFICATION_ID = 5;
    private static NetworkImageManager mInstance;
    private int IMAGE_LOADER_CACHE_SIZE = 5 * 1024 * 1024;
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    /**
     * Defaults are 60000 ms here and 30000 ms for mSoftTtlDuration. The getImage overload with ttl
     * arguments overwrites both.
     */
    private int mTtlDuration = 60 * (int) DateUtils.SECOND_IN_MILLIS;
    private boolean hasRetried = false;
    private JSONObject json = null;
    private boolean isCookieRequired;
    private int result = -1;
    private String cookie = null;
    private String call = null;
    private final StringBuilder url = new StringBuilder();
    private boolean shouldAllowLogin = true;
    private int mSoftTtlDuration = (int) DateUtils.SECOND_IN_MILLIS * 30;

    private static final int NETWORK_CONN_MAX_WAIT_MS = 3 * (int) DateUtils.SECOND_IN_MILLIS;

    /**
     * synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized NetworkImageManager getInstance() {
        if (NetworkImageManager.mInstance == null) {
            NetworkImageManager.mInstance = new NetworkImageManager();
        }

        return NetworkImageManager.mInstance;
    }

    public void getImage(String url, ImageRequestCallback callback) {}

    public void getImage(String url, NetworkImageManager.ImageRequestCallback callback, int ttl, int softTtl) {
        getImage(url, callback, ttl, softTtl, false);
    }

    public void getImage(String url,
                         NetworkImageManager.ImageRequestCallback callback,
                         int ttl,
                         int softTtl,
                         boolean forceRefresh)
    {
        // Stored on the singleton, so these values persist for every later caller, not just this
        // request.
        mTtlDuration = ttl;
        mSoftTtlDuration = softTtl;

        getImage(url, callback, forceRefresh);
    }

    /**
     * Posts to the main looper after delayMillis, so any thread may call this; the view and URL
     * are held until the Runnable runs.
     */
    public void setImage(final NetworkImageView v, final String url, int delayMillis)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setImage(v, url);
            }
        }, delayMillis);
    }

    public void setImage(NetworkImageView v, String url) {
        // NetworkImageView loads through the shared ImageLoader, which Volley requires on the main
        // thread.
        v.setImageUrl(getAbsoluteUrl(url), getImageLoader());
    }

    public void fetchImageAsync(final String url, final ImageLoaderListener imageListener, int ttl) {
        System.currentTimeMillis();

        final String absUrl = getAbsoluteUrl(url);
        final ImageLoader il = getImageLoader();
        if (imageListener != null) {
            // Recorded before get() so the listener can tell a cache hit from a network load. The
            // 0, 0 matches the unbounded size that get(url, listener) uses, because the
            // ImageLoader cache key includes the size.
            imageListener.wasAlreadyCached = il.isCached(absUrl, 0, 0);
        }
        // Must run on the main thread. Volley may call onResponse at once with isImmediate true
        // and a null bitmap while the load is pending. The request still goes out when
        // imageListener is null.
        il.get(absUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.currentTimeMillis();
                if (null != imageListener) {
                    imageListener.onErrorResponse(error);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                System.currentTimeMillis();
                if (null != imageListener) {
                    imageListener.onResponse(response, isImmediate);
                }
            }
        });
    }

    public void fetchImageAsync(final String url, final ImageLoaderListener imageListener, int ttl, int maxWidth, int maxHeight) {
        System.currentTimeMillis();

        final String absUrl = getAbsoluteUrl(url);
        final ImageLoader il = getImageLoader();
        if (imageListener != null) {
            // The bounds must match those passed to get(). For example, a 200 by 100 check misses
            // an entry cached at 0 by 0.
            imageListener.wasAlreadyCached = il.isCached(absUrl, maxWidth, maxHeight);
        }
        il.get(absUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.currentTimeMillis();
                if (null != imageListener) {
                    imageListener.onErrorResponse(error);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                System.currentTimeMillis();
                if (null != imageListener) {
                    imageListener.onResponse(response, isImmediate);
                }
            }
        }, maxWidth, maxHeight);
    }

    /**
     * Skips the ImageLoader memory cache and getAbsoluteUrl: each call queues a new ImageRequest
     * for url exactly as given.
     */
    public void getImage(String url, ImageRequestCallback callback, boolean forceRefresh) {
        try {
            Log.d("::AddisonLib::", "Downloading image from URL:" + url);

            if (forceRefresh) {
                // Marks the cached entry for this url fully expired so the request below goes to
                // the network.
                getRequestQueue().getCache().invalidate(url, true);
            }

            // A width and height of 0 decode the Bitmap at full size. Volley delivers both
            // callbacks on the main thread.
            ImageRequest tmp = new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    callback.onSuccess(response);
                }
            }, 0, 0, null, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onError(error);
                }
            });

            getRequestQueue().add(tmp);
        } catch (Throwable t) {
            // If building or queueing throws, only this log line results and the callback is never
            // called.
            Log.e("::AddisonLib::", "error: " + t);
        }
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Volley.newRequestQueue also starts the queue, so requests run as soon as they are
            // added.
            mRequestQueue = Volley.newRequestQueue(AddisonLib.getAppContext());
        }

        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // The memory cache size comes from LruBitmapCache.getCacheSize for the application
            // context.
            mImageLoader = new ImageLoader(this.getRequestQueue(), new LruBitmapCache(LruBitmapCache.getCacheSize(AddisonLib.getAppContext())));
        }

        return this.mImageLoader;
    }

    // Prefixes server-relative paths with the configured static server.
    public static String getAbsoluteUrl(String path) {
        // null yields "", and any path not starting with "/" is returned unchanged.
        String result = path == null ? "" : path;
        if (path != null && path.startsWith("/")) {
            ServerDataModel tmp = AddisonLib.getConfiguration().getServer();
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(tmp.getProtocol());
            // encodedAuthority takes the static server string as given, without percent-encoding.
            builder.encodedAuthority(tmp.getStaticServer());
            // The built Uri has a scheme and authority but no path, so the result is the scheme,
            // "://", the static server, then the path with its leading slash.
            result = builder.build().toString() + path;
        }

        return result;
    }

    public static abstract class ImageLoaderListener implements ImageLoader.ImageListener {
        protected String requestUrl;
        /**
         * Set by fetchImageAsync before each load starts, so subclasses can read it inside their
         * callbacks.
         */
        protected boolean wasAlreadyCached;

        public ImageLoaderListener(String requestUrl) {
            this.requestUrl = requestUrl;
        }
    }

    /**
     * onSuccess receives the decoded Bitmap and onError the VolleyError from a failed load.
     */
    public interface ImageRequestCallback {
        void onSuccess(Bitmap successImageBitmap);

        void onError(VolleyError error);
    }
}
