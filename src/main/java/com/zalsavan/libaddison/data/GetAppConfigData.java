/*
 * Loads the application configuration from the "app" endpoint without parameters and parses its
 * "app_config" field with Gson. It reports either the model, the server's result code with its
 * message, or a network error.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.libaddison.model.config.AppConfigModel;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class GetAppConfigData extends BaseData<AppConfigModel> {

    public GetAppConfigData(GetDataResponse<AppConfigModel> listener) {
        super(listener);
    }

    @Override
    public void getData() {
        // The map stays empty because the endpoint takes no arguments from this side.
        HashMap<String, String> params = new HashMap<>();
        ZalsavanAPIManager.getInstance().callAPI("app", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A response without "result" reads as -100 and is reported through onError with
                // the "msg" text.
                int result = response.optInt("result", -100);
                if (result == 0) {
                    Gson gson = new Gson();
                    AppConfigModel data = gson.fromJson(response.optString("app_config"), AppConfigModel.class);
                    listener.onSuccess(data);
                } else {
                    listener.onError(result, response.optString("msg"));
                }


            }

            @Override
            public void onError(VolleyError error) {
                // Network failures are logged before being forwarded.
                LibHelper.log("GetAppConfigData", " onError " + error);
                listener.onError(error);
            }
        });
    }


}
