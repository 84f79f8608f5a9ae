/*
 * Looks up details for several players in one "players_info" request, sending their ids as one
 * comma-separated parameter, and parses the "players" array into a list of PlayerInfo when the
 * response's "result" is 0. Any other result code, or -100 when the key is missing, goes to the
 * code-and-message error callback.
 */
package com.zalsavan.libaddison.data;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalsavan.libaddison.model.PlayerInfo;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GetPlayersInfo extends BaseData<List<PlayerInfo>> {

    private List<String> playerIds;

    public GetPlayersInfo(GetDataResponse<List<PlayerInfo>> response, List<String> playerIds) {
        super(response);
        this.playerIds = playerIds;
    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<>();
        // Ids are joined in list order, so the ids 12 and 34 are sent as player_ids=12,34.
        params.put("player_ids", TextUtils.join(",", playerIds));

        ZalsavanAPIManager.getInstance().callAPI("players_info", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener != null) {
                    int errorCode = response.optInt("result", -100);
                    if (errorCode == 0) {

                        Type type = new TypeToken<List<PlayerInfo>>() {}.getType();
                        // The array is re-serialized to a string so Gson can parse it with the
                        // generic list type built above.
                        List<PlayerInfo> playerInfos = new Gson().fromJson(response.optJSONArray("players").toString(), type);
                        listener.onSuccess(playerInfos);
                    }
                    else
                        listener.onError(errorCode, response.optString("msg"));
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }
}
