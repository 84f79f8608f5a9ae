/*
 * Fetches a team's schedule from the "team_schedule" endpoint and returns the array stored under
 * the same key in the reply. League and league group ids are optional, and a value of -1 or lower
 * leaves that key out. forceUpdate defaults to false in the shorter constructor and is passed as
 * the last argument of callAPI. A result code of 0 means success, and any other code, or -100 when
 * the field is absent, goes to the code-and-message onError.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTeamScheduleData extends BaseData<JSONArray> {

    /**
     * Used both as the endpoint name and as the key of the schedule array in the reply.
     */
    public static final String TEAM_SCHEDULE_KEY = "team_schedule";
    private boolean mForceUpdate;
    private int teamId;
    private int leagueId;
    private int leagueGroupId;

    public GetTeamScheduleData(int teamId, int leagueId, int leagueGroupId, GetDataResponse<JSONArray> listener) {
        this(teamId, leagueId, leagueGroupId, false, listener);
    }

    public GetTeamScheduleData(int teamId, int leagueId, int leagueGroupId, boolean forceUpdate, GetDataResponse<JSONArray> listener) {
        super(listener);
        this.mForceUpdate = forceUpdate;
        this.teamId = teamId;
        this.leagueId = leagueId;
        this.leagueGroupId = leagueGroupId;
    }

    @Override
    public void getData() {
        HashMap<String,String> teamScheduleParams = new HashMap<>();
        teamScheduleParams.put("team_id", Integer.toString(teamId));
        // Example: team 10, league -1 and group 4 give {team_id=10, league_group_id=4}; 0 counts
        // as a real id and is sent.
        if(leagueId > -1) teamScheduleParams.put("league_id", Integer.toString(leagueId));
        if(leagueGroupId > -1) teamScheduleParams.put("league_group_id", Integer.toString(leagueGroupId));

        ZalsavanAPIManager.getInstance().callAPI(TEAM_SCHEDULE_KEY, teamScheduleParams, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener == null) return;
                int resultCode = response.optInt("result", -100);
                if (resultCode == 0) {
                    JSONArray scheduleJsonArray = response.optJSONArray(TEAM_SCHEDULE_KEY);
                    // optJSONArray returns null when the key is absent or holds no array, so
                    // onSuccess can receive null.
                    listener.onSuccess(scheduleJsonArray);
                } else {
                    listener.onError(resultCode, response.optString("msg"));
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        }, mForceUpdate);
    }
}
