/*
 * Requests one game from the "game" endpoint, optionally scoped to a TV provider, and hands the
 * parsed model to the listener with the full JSON response attached. No "result" code is
 * inspected, so any successful HTTP response goes to onSuccess, and nothing is reported when the
 * listener is null.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.Provider;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class GameData extends BaseData<GameDataModel> {
    private int gameId;
    private Provider provider;

    public GameData(Provider provider, int gameId, GetDataResponse<GameDataModel> listener) {
        super(listener);
        this.gameId = gameId;
        this.provider = provider;
    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", String.valueOf(gameId));
        // The provider is sent only when it is present and its id is non-empty.
        if (provider != null && !LibHelper.isEmpty(provider.id)) {
            params.put("tv_provider", provider.id);
        }

        // Asks for the online and schedule objects along with the game itself.
        params.put("objects", "online,schedule");

        ZalsavanAPIManager.getInstance().callAPI("game", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener != null) {
                    Gson gson = new Gson();
                    // If "game" is missing, Gson receives an empty string and returns null, which
                    // is passed to onSuccess unchanged.
                    GameDataModel data = gson.fromJson(response.optString("game"), GameDataModel.class);
                    if (data != null) {
                        // Keeps the whole response on the model so callers can read the extra
                        // objects that Gson does not map.
                        data.response = response;
                    }
                    listener.onSuccess(data);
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
