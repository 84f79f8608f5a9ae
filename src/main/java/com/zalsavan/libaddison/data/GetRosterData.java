/*
 * Fetches a team's roster or depth chart from the "roster" endpoint and maps the reply's "roster"
 * object onto RosterDataModel. One constructor derives the query from a team id and a flag, and
 * the other takes a ready-made parameter map. getData uses that map whenever it is non-null. The
 * reply's "result" code is checked before parsing: a non-zero code goes to the listener's
 * code-and-message onError, and a transport failure goes to the VolleyError one.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.libaddison.model.leagues.RosterDataModel;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONObject;

public class GetRosterData extends BaseData<RosterDataModel> {

    private int teamId;
    private boolean isRoster;
    private HashMap<String, String> parameters;

    public GetRosterData(int teamId, boolean isRoster, GetDataResponse<RosterDataModel> listener) {
        super(listener);

        this.teamId = teamId;
        this.isRoster = isRoster;
    }

    public GetRosterData(HashMap<String, String> parameters, GetDataResponse<RosterDataModel> listener) {
        super(listener);

        this.parameters = parameters;
    }

    @Override
    public void getData() {
        HashMap<String,String> params = new HashMap<>();
        // With a supplied map, teamId and isRoster are ignored, and that same map object is passed
        // on.
        if(parameters == null) {
            params.put("team_id", String.valueOf(teamId));

            // isRoster false adds type=depth_chart, so team 5 gives {team_id=5, type=depth_chart};
            // true sends only team_id.
            if(!isRoster) {
                params.put("type", "depth_chart");
            }
        } else {
            params = parameters;
        }

        ZalsavanAPIManager.getInstance().callAPI("roster", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener == null) return;
                // A reply without a result field reads as -100, so it is reported as an error
                // instead of being parsed.
                int resultCode = response.optInt("result", -100);
                if (resultCode == 0) {
                    listener.onSuccess(new Gson().fromJson(response.optJSONObject("roster").toString(), RosterDataModel.class));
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
        });
    }
}
