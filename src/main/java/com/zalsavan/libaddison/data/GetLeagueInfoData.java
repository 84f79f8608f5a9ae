/*
 * Requests details for one league from the "leagueinfo" endpoint and parses the "league" object
 * into a LeagueInfo. The group id is optional in the request; a response lacking the league object
 * is turned into a VolleyError carrying a message, so callers always get a non-null error in that
 * case.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.libaddison.model.leagues.LeagueInfo;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class GetLeagueInfoData extends BaseData<LeagueInfo> {

    private int leagueGroupId;
    /**
     * Always sent as "league_id".
     */
    private int leagueId;

    public GetLeagueInfoData(GetDataResponse<LeagueInfo> response, int leagueId, int leagueGroupId) {
        super(response);
        this.leagueId = leagueId;
        this.leagueGroupId = leagueGroupId;
    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("league_id", String.valueOf(leagueId));
        // Zero or negative means no group: for example leagueId 12 with leagueGroupId 0 sends only
        // league_id=12, while leagueGroupId 4 adds league_group_id=4.
        if (leagueGroupId > 0) {
            params.put("league_group_id", String.valueOf(leagueGroupId));
        }
        ZalsavanAPIManager.getInstance().callAPI("leagueinfo", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener != null) {
                    JSONObject jsonObject = response.optJSONObject("league");
                    if (!LibHelper.isEmpty(jsonObject)) {
                        LeagueInfo gamesList = new Gson().fromJson(jsonObject.toString(), LeagueInfo.class);
                        listener.onSuccess(gamesList);
                    } else {
                        // A synthetic VolleyError is built here so the listener sees the same
                        // error type as for network failures.
                        listener.onError(new VolleyError("Missing league in response"));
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
