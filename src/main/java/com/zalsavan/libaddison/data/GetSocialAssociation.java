/*
 * Sends a user cookie and a social parameter string to the "social_associate" endpoint, optionally
 * asking for deletion, and returns the raw reply as a JSON string. No result code is inspected, so
 * every reply the network layer delivers as a success reaches onSuccess unchanged.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONObject;

public class GetSocialAssociation extends BaseData<String> {

    private String cookie;
    private String social_params;
    boolean delete;
    public GetSocialAssociation(String cookie, String socialParams, boolean delete, GetDataResponse<String> listener) {
        super(listener);
        this.social_params = socialParams;
        this.delete = delete;
        this.cookie = cookie;
    }

    @Override
    public void getData() {
        HashMap<String,String> params = new HashMap<>();
        params.put("user_cookie", cookie);
        params.put("social_params", social_params);

        // Without the flag no delete key is sent at all, rather than a false value.
        if(delete) {
            params.put("delete", "True");
        }

        ZalsavanAPIManager.getInstance().callAPI("social_associate", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess(response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        });
    }
}
