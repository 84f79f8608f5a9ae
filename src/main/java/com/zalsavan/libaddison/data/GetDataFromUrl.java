/*
 * Fetches the raw body of a given URL as a string through the API manager and forwards it
 * unparsed, or forwards the network error. Nothing is reported when the listener is null.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

public class GetDataFromUrl extends BaseData<String> {
    private String url;

    public GetDataFromUrl(String url, GetDataResponse<String> listener) {
        super(listener);
        this.url = url;
    }

    @Override
    public void getData() {
        // Uses callUrl rather than callAPI, so no endpoint name or parameter map is involved.
        ZalsavanAPIManager.getInstance().callUrl(url, new ZalsavanAPIManager.ApiRequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if(listener != null){
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if(listener != null){
                    listener.onError(error);
                }
            }
        });
    }
}
