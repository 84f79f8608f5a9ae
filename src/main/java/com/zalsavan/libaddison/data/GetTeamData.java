/*
 * Fetches a single team by id from the "teams" endpoint and returns the first element of the
 * reply's "teams" array as a raw JSONObject. forceUpdate is false unless the three-argument
 * constructor sets it, and it is passed through as the last argument of callAPI. A result code
 * other than 0, or a missing code read as -100, goes to the code-and-message onError.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTeamData extends BaseData<JSONObject> {
    private int teamId;
    private boolean mForceUpdate;

    public GetTeamData(int teamId, GetDataResponse<JSONObject> listener) {
        this(teamId, false, listener);
    }

    public GetTeamData(int teamId, boolean forceUpdate, GetDataResponse<JSONObject> listener) {
        super(listener);
        mForceUpdate = forceUpdate;
        this.teamId = teamId;
    }

    @Override
    public void getData() {
        HashMap<String,String> teamParams = new HashMap<>();
        // The key takes a list, but only one id is sent here, so only the first array entry is
        // used.
        teamParams.put("team_ids", Integer.toString(teamId));

        ZalsavanAPIManager.getInstance().callAPI("teams", teamParams, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray teamsJsonArray = response.optJSONArray("teams");
                if (listener == null) return;
                int resultCode = response.optInt("result", -100);
                if (resultCode == 0) {
                    // When LibHelper.isEmpty treats the array as empty, onSuccess receives null
                    // rather than an error; optJSONObject(0) also yields null if the first entry
                    // is not an object.
                    listener.onSuccess(LibHelper.isEmpty(teamsJsonArray) ? null : teamsJsonArray.optJSONObject(0));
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
