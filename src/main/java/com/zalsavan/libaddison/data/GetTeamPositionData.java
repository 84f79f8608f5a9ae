/*
 * Sends a caller-supplied parameter map to the "teams" endpoint and maps the whole reply onto
 * TeamPositionDataModel with Gson. Nothing is added to the map, no result code is checked, and a
 * VolleyError goes straight to the listener.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.zalsavan.libaddison.model.TeamPositionDataModel;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONObject;

public class GetTeamPositionData extends BaseData<TeamPositionDataModel> {

    private HashMap<String,String> parameters;

    /**
     * The map is kept by reference, so any change made to it before getData runs is what gets
     * sent.
     */
    public GetTeamPositionData(HashMap<String, String> parameters, GetDataResponse<TeamPositionDataModel> listener) {
        super(listener);
        this.parameters = parameters;
    }

    @Override
    public void getData() {
        ZalsavanAPIManager.getInstance().callAPI("teams", parameters, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String responseString;
                if(!(response instanceof JSONObject)){
                    responseString = response.toString();
                }else {
                    responseString = JSONObjectInstrumentation.toString((JSONObject) response);
                }
                // The reply is turned into JSON text first because Gson parses text here, not an
                // org.json object.
                listener.onSuccess(new Gson().fromJson(responseString, TeamPositionDataModel.class));
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        });
    }
}
