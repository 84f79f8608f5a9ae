/*
 * Builds the query for the "plays" endpoint of one game and hands the parsed reply to the listener
 * held by BaseData. Each constructor fills a different subset of fields, and getData turns only
 * the set ones into parameters. A positive player id narrows the plays to one player, and the
 * scoring flag adds the scoring and exclude_pats pair. Gson maps the whole JSON reply onto
 * PlaysData, and a transport failure is forwarded as a VolleyError. Both callbacks return without
 * action when no listener is set.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.libaddison.model.PlaysData;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONObject;

public class GetPlaysData extends BaseData<PlaysData> {

    private int gameId;
    /**
     * Stays 0 unless the three-argument constructor sets it; 0 or less means no player filter is
     * sent.
     */
    private int player_id;
    private boolean isScoring;
    private boolean excludePats;

    public GetPlaysData(GetDataResponse<PlaysData> listener, int gameId) {
        super(listener);

        this.gameId = gameId;
    }

    public GetPlaysData(GetDataResponse<PlaysData> listener, int gameId, boolean isScoring, boolean excludePats) {
        super(listener);

        this.gameId = gameId;
        this.isScoring = isScoring;
        this.excludePats = excludePats;
    }

    public GetPlaysData(GetDataResponse<PlaysData> listener, int gameId, int player_id) {
        super(listener);

        this.gameId = gameId;
        this.player_id = player_id;
    }

    @Override
    public void getData() {
        // Example: gameId 12 and player_id 7 give {game_id=12, depth=plays, player_id=7}.
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", String.valueOf(gameId));
        params.put("depth", "plays");
        if (player_id > 0) {
            params.put("player_id", String.valueOf(player_id));
        }
        if(isScoring) {
            params.put("scoring", "True");
            // exclude_pats is sent only together with scoring, so with isScoring false the
            // excludePats value is ignored.
            params.put("exclude_pats", String.valueOf(excludePats));
        }

        ZalsavanAPIManager.getInstance().callAPI("plays", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener != null) {
                    listener.onSuccess(new Gson().fromJson(response.toString(), PlaysData.class));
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
