/*
 * Asks the "gamecounts" endpoint for the number of live games, always sending type=live, and maps
 * the entire response object onto GamesCount before passing it to the listener.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.libaddison.model.GamesCount;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONObject;

public class GetLiveGamesCountData extends BaseData<GamesCount> {

    public GetLiveGamesCountData(GetDataResponse<GamesCount> response) {
        super(response);
    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "live");
        ZalsavanAPIManager.getInstance().callAPI("gamecounts", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The whole response is parsed, not a nested key, so GamesCount fields must match
                // top-level response keys.
                GamesCount gamesCount = new Gson().fromJson(response.toString(), GamesCount.class);
                listener.onSuccess(gamesCount);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        });

    }
}
