/*
 * Uploads the user's favorites and settings to the "prefs" API as a Gson-serialized
 * ServerFavoriteReqRespModel, together with the session cookie. The model is either passed in or,
 * when absent, built by ServerFavoriteReqRespModel.buildFromPrefs using the Olympics flag. The
 * listener gets a Boolean that is true only when the server's result is 0.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.libaddison.model.ServerFavoriteReqRespModel;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;

import org.json.JSONObject;

@Instrumented
public class UploadPreferenceData extends BaseData<Boolean> {

    private String cookie;
    private boolean isOlympicsEnabled;
    private ServerFavoriteReqRespModel model;


    /**
     * Leaves model null so that getData builds it. isOlympicsEnabled is used only on this path.
     */
    public UploadPreferenceData(String cookie, boolean isOlympicsEnabled, GetDataResponse<Boolean> listener) {
        super(listener);
        this.cookie = cookie;
        this.isOlympicsEnabled = isOlympicsEnabled;
    }

    public UploadPreferenceData(String cookie, ServerFavoriteReqRespModel model, GetDataResponse<Boolean> listener) {
        super(listener);
        this.model = model;
        this.cookie = cookie;
    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<>();

        // The built model is stored back in the field, so a later getData call on the same
        // instance sends that model instead of building it again.
        if(model == null){
            model = ServerFavoriteReqRespModel.buildFromPrefs(isOlympicsEnabled);
        }

        Gson serverFavoriteGson = new Gson();
        params.put("prefs", GsonInstrumentation.toJson(serverFavoriteGson, model));

        params.put("user_cookie", cookie);

        ZalsavanAPIManager.getInstance().callAPI("prefs", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {

                // A server-side rejection and a missing result (which defaults to -100) both
                // arrive as onSuccess(false). onError is used only for transport failures.
                int result = jsonResponse.optInt("result", -100);

                if(listener != null){
                    listener.onSuccess(result == 0);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                 LibHelper.log("UserPreferenceData", " onError " + volleyError);
                if(listener != null){
                    listener.onError(volleyError);
                }
            }
        }, true);

    }
}
