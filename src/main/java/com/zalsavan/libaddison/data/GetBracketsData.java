/*
 * Fetches bracket data from the "bracket" endpoint with parameters the caller supplies. A zero
 * result becomes a BracketDataModel, and any other result becomes an error callback with the
 * server message. A null listener silences every outcome.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.libaddison.model.leagues.BracketDataModel;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONObject;

public class GetBracketsData extends BaseData<BracketDataModel> {

    /**
     * Held by reference, so any edits the caller makes to the map before getData runs are sent
     * with the request.
     */
    private HashMap<String, String> params;


    public GetBracketsData(HashMap<String, String> params, GetDataResponse<BracketDataModel> listener) {
        super(listener);
        this.params = params;
    }


    @Override
    public void getData() {
        ZalsavanAPIManager.getInstance().callAPI("bracket", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing "result" reads as -100 and is reported as an error.
                int result = response.optInt("result", -100);


                if (listener != null) {
                    if (result == 0) {
                        Gson gson = new Gson();
                        // optString gives an empty string when "bracket" is absent, and Gson maps
                        // that to null.
                        BracketDataModel data = gson.fromJson(response.optString("bracket"), BracketDataModel.class);
                        listener.onSuccess(data);
                    } else {
                        listener.onError(result, response.optString("msg"));
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        }, true);
    }
}
