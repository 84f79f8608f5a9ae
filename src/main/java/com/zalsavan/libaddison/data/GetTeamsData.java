/*
 * Fetches a list of teams from the "teams" endpoint, with filters chosen by constructor: league
 * and league group ids, a list of team ids, a featured flag, or a complete parameter map. getData
 * builds a map from every filter field that is set, but a non-null caller map replaces that map
 * entirely. The reply's "teams" value is read as text and deserialized by Gson into a List of Team
 * through a TypeToken. Lists are sorted by Team's natural order only when the built map was used,
 * so results for a caller map keep the order of the reply.
 */
package com.zalsavan.libaddison.data;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GetTeamsData extends BaseData<List<Team>> {

    private String leagueId;
    private String leagueGrpId;

    private List<Integer> teamIds;

    private boolean isFeatured;
    private HashMap<String,String> parameters;

    public GetTeamsData(String leagueId, String leagueGrpId, GetDataResponse<List<Team>> listener) {
        super(listener);

        this.leagueId = leagueId;
        this.leagueGrpId = leagueGrpId;
    }

    public GetTeamsData(List<Integer> teamIds, GetDataResponse<List<Team>> listener) {
        super(listener);

        this.teamIds = teamIds;
    }

    public GetTeamsData(boolean isFeatured, GetDataResponse<List<Team>> listener) {
        super(listener);

        this.isFeatured = isFeatured;
    }

    public GetTeamsData(HashMap<String,String> params, GetDataResponse<List<Team>> listener) {
        super(listener);

        parameters = params;
    }

    @Override
    public void getData() {
        HashMap<String,String> teamsParams = new HashMap<>();

        // Each filter is added on its own; with none set, the request goes out with an empty map.
        if (!LibHelper.isEmpty(leagueId)) {
            teamsParams.put("league_ids", leagueId);
        }
        if (!LibHelper.isEmpty(leagueGrpId)) {
            teamsParams.put("league_group_ids", leagueGrpId);
        }
        if (!LibHelper.isEmpty(teamIds)) {
            // Team ids are joined into one comma list, so [4, 9, 12] becomes "4,9,12".
            teamsParams.put("team_ids", TextUtils.join(",", teamIds));
        }
        if (isFeatured) {
            teamsParams.put("featured", "true");
        }
        // When parameters is set, every field checked above is ignored and that map is sent as it
        // is.
        final HashMap<String, String> requestMap = parameters == null ? teamsParams : parameters;
        ZalsavanAPIManager.getInstance().callAPI("teams", requestMap, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String teamsJson = response.optString("teams");
                // Stays null when LibHelper.isEmpty judges the teams text empty, and optString
                // gives an empty string for a missing key. In that case onSuccess receives null
                // rather than an empty list.
                List<Team> teams = null;

                if (!LibHelper.isEmpty(teamsJson)) {
                    Type type = new TypeToken<List<Team>>(){}.getType();
                    teams = new Gson().fromJson(teamsJson, type);
                    if(parameters == null && !LibHelper.isEmpty(teams)) {
                        // Collections.sort needs Team to be Comparable and reorders the list in
                        // place before it reaches the listener.
                        Collections.sort(teams);
                    }
                }
                listener.onSuccess(teams);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        });
    }
}
