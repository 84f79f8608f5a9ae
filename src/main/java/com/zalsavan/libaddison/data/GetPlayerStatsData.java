/*
 * Fetches player statistics from the "player_stats" endpoint, filtered by optional game ids,
 * league group or league, player and team, plus a required stat type. The "statistics" value is
 * parsed into PlayerStats with a custom map deserializer only when "result" is 0; other codes go
 * to the code-and-message error callback. The request's elapsed time is logged on each successful
 * response.
 */
package com.zalsavan.libaddison.data;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.zalsavan.libaddison.model.player.PlayerStats;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.GsonDeserializer;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GetPlayerStatsData extends BaseData<PlayerStats> {

    private int playerId;
    private int teamId, leagueId, leagueGrpId;
    /**
     * Both constructors assign this from their argument, so the value sent as stat_type is always
     * the one the caller passed.
     */
    private String type = "game";
    private List<Integer> gameId;

    public GetPlayerStatsData(GetDataResponse<PlayerStats> response, String type, int teamId, int playerId,
                              int leagueId, int leagueGrpId){
        super(response);
        this.playerId = playerId;
        this.teamId = teamId;
        this.leagueId = leagueId;
        this.leagueGrpId = leagueGrpId;
        this.type = type;
    }

    /**
     * Chains to the main constructor, then adds the game ids that narrow the query.
     */
    public GetPlayerStatsData(GetDataResponse<PlayerStats> response, String type, int teamId, int playerId,
                              int leagueId, int leagueGrpId, List<Integer> gameIds){
        this(response, type, teamId, playerId, leagueId, leagueGrpId);
        this.gameId = gameIds;
    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<>();
        if (!LibHelper.isEmpty(gameId))
            params.put("game_ids", TextUtils.join(",", gameId));
        // A league group takes precedence over a single league
        if (leagueGrpId > 0) {
            // With leagueGrpId 3 and leagueId 9, only league_group_id=3 is sent and the league id
            // is ignored; league_id=9 is sent only when the group id is 0 or below.
            params.put("league_group_id", String.valueOf(leagueGrpId));
        }
        else if (leagueId > 0) {
            params.put("league_id", String.valueOf(leagueId));
        }
        if (playerId > 0) {
            params.put("player_id", String.valueOf(playerId));
        }
        if (teamId > 0) {
            params.put("team_id", String.valueOf(teamId));
        }
        // Sent as is, including when type is null.
        params.put("stat_type", type);
        final long time = System.currentTimeMillis();
        ZalsavanAPIManager.getInstance().callAPI("player_stats", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                LibHelper.logAlways("PROFILING", "Get player_stats type " + type + " time " +(System.currentTimeMillis() - time));
                // Defaults to -100 when "result" is absent, which falls to the error branch.
                int errorCode = response.optInt("result", -100);
                if (listener != null) {
                    if (errorCode == 0) {
                        GsonBuilder builder = new GsonBuilder();
                        // Map-typed fields inside PlayerStats go through GsonDeserializer.
                        builder.registerTypeAdapter(Map.class, new GsonDeserializer());

                        listener.onSuccess(builder.create().fromJson(response.optString("statistics"),
                                PlayerStats.class));
                    }
                    else
                        listener.onError(errorCode, response.optString("msg"));
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        });
    }
}
