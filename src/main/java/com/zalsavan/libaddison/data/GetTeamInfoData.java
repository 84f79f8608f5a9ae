/*
 * Fetches information on one team within a league from the "teaminfo" endpoint and maps the entire
 * JSON reply onto TeamsInfo with Gson. Unlike the roster, team and schedule requests, no result
 * code is checked before parsing.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.libaddison.model.leagues.TeamsInfo;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONObject;

public class GetTeamInfoData extends BaseData<TeamsInfo> {

    String teamId;
    String leagueId;

    public GetTeamInfoData(GetDataResponse<TeamsInfo> listener, String teamId, String leagueId) {
        super(listener);

        this.teamId = teamId;
        this.leagueId = leagueId;
    }

    @Override
    public void getData() {
        HashMap<String,String> params = new HashMap<>();
        // Both ids are sent as the given strings, and a null id is stored in the map as a null
        // value.
        params.put("team_id", teamId);
        params.put("league_id", leagueId);

        // The final argument of this call is fixed to true for every request; no constructor
        // option changes it.
        ZalsavanAPIManager.getInstance().callAPI("teaminfo", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener != null) {
                    listener.onSuccess(new Gson().fromJson(response.toString(), TeamsInfo.class));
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
