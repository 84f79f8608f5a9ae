/*
 * Fetches league leaders from the "league_leaders" endpoint, passing the caller's parameter map
 * through unchanged, and parses the "league_leader_list" value into LeagueLeadersData.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.libaddison.model.leagues.LeagueLeadersData;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Requests the league leaders list for the given params (league_id).
 */
public class GetLeagueLeadersData extends BaseData<LeagueLeadersData> {
    /**
     * Starts as an empty map, so the one-argument constructor sends the request with no
     * parameters.
     */
    private HashMap<String, String> params = new HashMap<>();

    public GetLeagueLeadersData(GetDataResponse<LeagueLeadersData> response){
        super(response);
    }

    public GetLeagueLeadersData(GetDataResponse<LeagueLeadersData> response, HashMap<String, String> params){
        super(response);
        // The caller's map is stored by reference and used as the request parameters each time
        // getData runs.
        this.params = params;
    }

    @Override
    public void getData() {
        ZalsavanAPIManager.getInstance().callAPI("league_leaders", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // optString returns an empty string when the key is absent, and Gson returns null
                // for empty input, so the listener then receives onSuccess(null).
                LeagueLeadersData obj = new Gson().fromJson(response.optString("league_leader_list"),
                        LeagueLeadersData.class);
                listener.onSuccess(obj);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        });
    }
}
