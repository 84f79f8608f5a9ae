/*
 * Handles the server's answer to a device update sent with a push channel id. A result of 0 caches
 * the id in App. Any other result, including a missing one read as -100, goes to the error-code
 * onError. Both error paths only log.
 */
package com.zalsavan.addison.dataListeners;

import com.android.volley.VolleyError;
import com.zalsavan.addison.App;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.GetDataResponse;

import org.json.JSONObject;

/**
 * Caches the push channel id once the server has taken it, so the device is not sent again.
 */
public class UpdateDeviceDataResponse implements GetDataResponse<JSONObject> {

    private static final String TAG = "UpdateDeviceDataResponse";
    private final String channelId;

    public UpdateDeviceDataResponse(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // -100 is the fallback when "result" is absent, so a reply without it counts as an error.
        if (response.optInt("result", -100) == 0) {
            App.getApp().cacheChanelId(channelId);
        } else {
            // Passes the server's code and message to the same logging path as other errors.
            onError(response.optInt("result", -100), response.optString("msg"));
        }
    }

    @Override
    public void onError(VolleyError error) {
        Helper.log(TAG, "onError " + error);
    }

    @Override
    public void onError(int errorCode, String msg) {
        Helper.log(TAG, "onError " + errorCode + " " + msg);
    }
}
