/*
 * Retrieves news items for a player and/or team from the "multimedia" endpoint, restricted to the
 * player_news type. The "items" array is parsed into a list of PlayerNews, and the round-trip time
 * is logged under a profiling tag on each successful response.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalsavan.libaddison.model.player.PlayerNews;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GetPlayerNews extends BaseData<List<PlayerNews>> {

    private int playerId, teamId ;

    public GetPlayerNews(int playerId, int teamId, GetDataResponse<List<PlayerNews>> response) {
        super(response);
        this.playerId = playerId;
        this.teamId = teamId;
    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<>();

        // Ids of 0 or below are left out, so for example playerId 0 with teamId 8 requests news
        // filtered only by team_ids=8.
        if (playerId > 0)
            params.put("player_id", String.valueOf(playerId));
        if (teamId > 0) {
            params.put("team_ids", String.valueOf(teamId));
        }
        params.put("types", "player_news");
        // Captured before the request so the success callback can log the elapsed milliseconds.
        final long time = System.currentTimeMillis();
        ZalsavanAPIManager.getInstance().callAPI("multimedia", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Logged before the listener check, so timing is recorded even when no listener is
                // set.
                LibHelper.logAlways("PROFILING", " Get player news time " + (System.currentTimeMillis() - time));
                if (listener != null) {
                    Type type = new TypeToken<List<PlayerNews>>(){}.getType();
                    // If "items" is missing, optString gives an empty string and Gson yields null,
                    // which is passed on as the success value.
                    List<PlayerNews> newsObj = new Gson().fromJson(response.optString("items"), type);
                    listener.onSuccess(newsObj);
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
