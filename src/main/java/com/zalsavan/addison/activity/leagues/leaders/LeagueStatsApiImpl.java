/*
 * Adapts the league stats API to GetLeagueLeadersData: the params go straight to that loader, and
 * its success, Volley error and status-code error results each pass unchanged to the caller's
 * callback.
 */
package com.zalsavan.addison.activity.leagues.leaders;

import com.android.volley.VolleyError;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetLeagueLeadersData;
import com.zalsavan.libaddison.model.leagues.LeagueLeadersData;

import java.util.HashMap;

public class LeagueStatsApiImpl implements LeagueStatsContract.LeagueStatsApi {
    @Override
    public void getStatsData(HashMap<String, String> params, GetDataResponse<LeagueLeadersData> callback) {
         // Nothing is fetched until getData() runs on this new loader, and the wrapper keeps no
         // state, so each call makes its own request.
         new GetLeagueLeadersData(new GetDataResponse<LeagueLeadersData>() {
             @Override
             public void onSuccess(LeagueLeadersData data) {
                 callback.onSuccess(data);
             }

             @Override
             public void onError(VolleyError e) {
                 callback.onError(e);
             }

             @Override
             public void onError(int statusCode, String s) {
                callback.onError(statusCode, s);
             }
        }, params).getData();
    }
}
