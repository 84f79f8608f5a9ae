/*
 * Sends requests to the configured API host through the Volley queue held by NetworkImageManager.
 * callAPI lays the caller's parameters over a fixed set of app and device parameters taken from
 * AddisonLib's configuration. It builds the URL from the current ServerDataModel and switches to a
 * form POST when the query makes the URL too long. Replies are parsed as JSON before the callback
 * sees them, so a body that is not a JSON object reaches onError as a ParseError. callUrl bypasses
 * all of this and returns the raw body.
 */
package com.zalsavan.libaddison.network;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.LibConfiguration;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the API of the chosen server: {protocol}://{api host}/{endpoint}?{params}, with the common
 * parameters the library configuration holds. Replies are JSON objects, handed back on the main
 * thread; Volley's errors are passed on as they are.
 */
public class ZalsavanAPIManager {

    private static final String TAG = "ZalsavanAPIManager";
    private static final int MAX_URL_LEN = 2000;
    private static final String DEBUG_CONFIG_PARAM_KEY = "config";
    private static ZalsavanAPIManager mInstance;

    /**
     * The single instance is created lazily on first use. The method is synchronized so that two
     * threads calling it at the same moment still share one manager.
     */
    public static synchronized ZalsavanAPIManager getInstance() {
        if (mInstance == null) {
            mInstance = new ZalsavanAPIManager();
        }
        return mInstance;
    }

    public void callAPI(String endpoint, HashMap<String, String> params, ZalsavanAPIRequestCallback callback) {
        callAPI(endpoint, params, callback, false);
    }

    /**
     * forceUpdate skips any cached reply. A URL longer than MAX_URL_LEN is sent as a form POST.
     */
    public void callAPI(String endpoint, HashMap<String, String> params, final ZalsavanAPIRequestCallback callback,
                        boolean forceUpdate) {
        // Merged once, so the same map feeds both the query string and, on the POST path, the
        // request body.
        final Map<String, String> allParams = withCommonParams(params);
        // The server is read on every call, so a change of server in the configuration applies to
        // the next request.
        ServerDataModel server = AddisonLib.getConfiguration().getServer();
        // encodedAuthority takes the host as given, so a host:port value keeps its colon
        // unescaped. appendPath encodes the endpoint as a single path segment.
        Uri.Builder builder = new Uri.Builder().scheme(server.getProtocol())
                .encodedAuthority(server.getApiServer()).appendPath(endpoint);
        // The URL without a query, taken before any parameter is added. It is the POST target and
        // the only thing logged on that path.
        String baseUrl = builder.build().toString();
        for (Map.Entry<String, String> param : allParams.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        String url = builder.build().toString();
        // The length is measured on the encoded URL, where escaped characters count as three. A
        // 2,001-character URL becomes a POST, while one of exactly 2,000 stays a GET.
        final boolean post = url.length() > MAX_URL_LEN;
        LibHelper.log(TAG, "callAPI " + (post ? baseUrl : url));

        // Method and target both follow post: a GET goes to the full URL, and a POST goes to the
        // bare URL with its parameters in the body.
        StringRequest request = new StringRequest(post ? Request.Method.POST : Request.Method.GET, post ? baseUrl : url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String body) {
                        JSONObject json;
                        try {
                            json = new JSONObject(body);
                        } catch (JSONException e) {
                            // A body that is not a JSON object is wrapped as a ParseError, so
                            // callers handle it through the same onError path as network failures.
                            callback.onError(new ParseError(e));
                            return;
                        }
                        callback.onSuccess(json);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // For a GET the parameters are already in the URL, so no body map is supplied.
                return post ? allParams : null;
            }
        };
        // With caching off, Volley neither answers this request from its cache nor stores the
        // reply in it.
        request.setShouldCache(!forceUpdate);
        NetworkImageManager.getInstance().getRequestQueue().add(request);
    }

    /** Hands back the raw body (JSON or XML) of an absolute URL. */
    public void callUrl(String url, final ApiRequestCallback<String> callback) {
        // Adds no common parameters and does no JSON parsing, and Volley's default caching
        // applies. The body string reaches the callback unchanged.
        NetworkImageManager.getInstance().getRequestQueue().add(new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String body) {
                        callback.onSuccess(body);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                }));
    }

    /**
     * Order matters here. The common values go in first, the caller's map then overwrites any with
     * the same key, and finally every entry whose value is null is dropped.
     */
    private static Map<String, String> withCommonParams(HashMap<String, String> params) {
        LibConfiguration configuration = AddisonLib.getConfiguration();
        Map<String, String> all = new HashMap<>();
        all.put(NetworkImageManager.PLATFORM_PARAM_KEY, configuration.getPlatform());
        all.put(NetworkImageManager.APP_VERSION_PARAM_KEY, configuration.getAppVersionCode());
        all.put(NetworkImageManager.DEVICE_SIZE_PARAM_KEY, configuration.getDeviceSize());
        all.put(NetworkImageManager.DEVICE_ID_PARAM_KEY, configuration.getUUID());
        all.put(NetworkImageManager.DEVICE_TYPE_PARAM_KEY, configuration.getDeviceType());
        all.put(NetworkImageManager.AUTH_CODE_PARAM_KEY, configuration.getAuthCode());
        all.put(NetworkImageManager.ANDROID_OS_VERS, String.valueOf(Build.VERSION.SDK_INT));
        // The debug config is the only common key that is checked for emptiness. The others are
        // added even when empty and are dropped only if null.
        if (!TextUtils.isEmpty(configuration.getDebugConfig())) {
            all.put(DEBUG_CONFIG_PARAM_KEY, configuration.getDebugConfig());
        }
        // params must not be null, or putAll throws a NullPointerException.
        all.putAll(params);
        // Removing through the values view deletes whole entries. For example, a caller passing
        // {"team": null} removes team from the request entirely, even if a common value existed
        // for it.
        all.values().removeAll(Collections.singleton((String) null));
        return all;
    }

    /**
     * onSuccess gets the parsed object. onError gets either Volley's error or a ParseError built
     * from a malformed body.
     */
    public interface ZalsavanAPIRequestCallback {
        void onSuccess(JSONObject response);

        void onError(VolleyError error);
    }

    public interface ApiRequestCallback<T> {
        void onSuccess(T response);

        void onError(VolleyError error);
    }
}
