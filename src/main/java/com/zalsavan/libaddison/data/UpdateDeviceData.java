/*
 * Registers this device with the "device" API. It sends the session cookie plus a device_prefs
 * JSON string that carries the channel id as registration_id and the Joda default time zone ID as
 * timezone. The raw JSON response goes to the BaseData listener unchanged. A null listener is
 * tolerated, and the call still runs.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;

import org.joda.time.DateTimeZone;
import org.json.JSONObject;

@Instrumented
public class UpdateDeviceData extends BaseData<JSONObject> {

    private static final String DEVICE_PREFS = "device_prefs";
    private static final String REGISTRATION_ID = "registration_id";
    private static final String TIMEZONE = "timezone";
    private String channelId;
    private String cookie;

    public UpdateDeviceData(String channelId, String cookie, GetDataResponse<JSONObject> listener) {
        super(listener);
        this.channelId = channelId;
        this.cookie = cookie;
    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_cookie", cookie);
        // If building device_prefs throws anything, the failure is logged and the request is still
        // sent, carrying only user_cookie.
        try
        {
            JSONObject child = new JSONObject();
            child.put(REGISTRATION_ID, channelId);
            child.put(TIMEZONE, DateTimeZone.getDefault().getID());

            // The nested object is sent as a single string parameter, serialized through New
            // Relic's JSONObjectInstrumentation wrapper around JSONObject.toString.
            params.put(DEVICE_PREFS, JSONObjectInstrumentation.toString(child));
        }
        catch (Throwable e){
            LibHelper.log("UpdateDeviceData", "Throwable " + e.getMessage());
            e.printStackTrace();
        }

        ZalsavanAPIManager.getInstance().callAPI("device", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The null checks let the request be sent with no listener at all.
                if (listener != null){
                    listener.onSuccess(jsonObject);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                LibHelper.log("UpdateDeviceData", "onError " + volleyError);
                if (listener != null){
                    listener.onError(volleyError);
                }
            }
        });

    }
}
