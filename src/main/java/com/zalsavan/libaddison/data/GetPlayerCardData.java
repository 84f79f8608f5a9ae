/*
 * Requests a player card from the "player" endpoint using a player, team and league id, and maps
 * the whole response onto PlayerCardData for the listener.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.libaddison.model.player.PlayerCardData;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONObject;

public class GetPlayerCardData extends BaseData<PlayerCardData> {

    private int playerId;
    private int teamId, leagueId;

    public GetPlayerCardData(int playerId, int teamId, int leagueId, GetDataResponse<PlayerCardData> response) {
        super(response);
        this.playerId = playerId;
        this.teamId = teamId;
        this.leagueId = leagueId;
    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<>();
        // All three ids are always sent, including zero or negative values, unlike the conditional
        // parameters in the other requests here.
        params.put("player_id",String.valueOf(playerId));
        params.put("team_id",String.valueOf(teamId));
        params.put("league_id",String.valueOf(leagueId));

        ZalsavanAPIManager.getInstance().callAPI("player", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener != null) {
                    // No result-code check is made; any successful HTTP response is parsed and
                    // delivered as success.
                    listener.onSuccess(new Gson().fromJson(response.toString(), PlayerCardData.class));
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
