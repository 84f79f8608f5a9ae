/*
 * Fetches the leaderboard for one game from the "leaderboard" endpoint and hands it to the
 * listener as a Leaderboard. getData builds the request from the stored game id, and the callback
 * unwraps the "leaderboard" object before parsing it. A missing or empty object, or any parsing
 * exception, is reported as an error with a null VolleyError rather than as a success.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.zalsavan.libaddison.model.Leaderboard;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.GsonDeserializer;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetLeaderboardData extends BaseData<Leaderboard>{

    /**
     * Sent as the "game_id" string parameter on every call to getData.
     */
    private int gameId;

    public GetLeaderboardData(int gameId, GetDataResponse<Leaderboard> response) {
        super(response);
        this.gameId = gameId;

    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", String.valueOf(gameId));
        ZalsavanAPIManager.getInstance().callAPI("leaderboard", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A null listener means the response is dropped without being parsed.
                if (listener != null) {
                    try {
                        // optJSONObject yields null rather than throwing when the key is absent or
                        // not an object, so the isEmpty check below decides the outcome.
                        JSONObject jsonObject = response.optJSONObject("leaderboard");
                        if (!LibHelper.isEmpty(jsonObject)) {
                            GsonBuilder builder = new GsonBuilder();
                            // Map-typed fields are deserialized through GsonDeserializer instead
                            // of Gson's default map handling.
                            builder.registerTypeAdapter(Map.class, new GsonDeserializer());
                            listener.onSuccess(builder.create().fromJson(jsonObject.toString(), Leaderboard.class));
                        }
                        else {
                            listener.onError(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse failures reach the listener as onError(null), the same signal as
                        // an empty leaderboard, so callers cannot tell the two apart.
                        listener.onError(null);
                    }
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
