/*
 * Fetches a user's preference data from the "prefs" endpoint using a cookie, parses it with Gson
 * and reports one of three outcomes to the listener: the model, the server's result code with its
 * message, or a network error.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.libaddison.model.ServerFavoriteReqRespModel;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class DownloadPreferenceData extends BaseData<ServerFavoriteReqRespModel> {
    private String cookie;

    public DownloadPreferenceData(String cookie, GetDataResponse<ServerFavoriteReqRespModel> listener) {
        super(listener);
        this.cookie = cookie;
    }

    @Override
    public void getData() {
        final HashMap<String, String> params = new HashMap<>();
        // The cookie is the only request parameter.
        params.put("user_cookie", cookie);
        ZalsavanAPIManager.getInstance().callAPI("prefs", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A response without a "result" field reads as -100 and goes to the error branch;
                // only 0 counts as success.
                int result = response.optInt("result", -100);
                ServerFavoriteReqRespModel data;
                if (result == 0) {
                    Gson gson = new Gson();
                    // "prefs" holds JSON text; if it is absent, optString gives an empty string
                    // and Gson returns null, so onSuccess can receive null.
                    data = gson.fromJson(response.optString("prefs"), ServerFavoriteReqRespModel.class);
                    listener.onSuccess(data);
                } else {
                    listener.onError(result, response.optString("msg"));
                }


            }

            @Override
            public void onError(VolleyError error) {
                // Network failures are logged before being forwarded.
                LibHelper.log("DownloadPreferenceData", " onError " + error);
                listener.onError(error);
            }
        });
    }
}
