/*
 * Callback for fetchers: a result, a network error, or a server error code with message.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;

public interface GetDataResponse <T>{
    void onSuccess(T object);
    void onError(VolleyError error);
    void onError(int errorCode, String msg);
}
