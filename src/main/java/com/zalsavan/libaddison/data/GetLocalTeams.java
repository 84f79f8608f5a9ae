/*
 * Loads teams near a location from the "local_teams" endpoint, located either by postal code or by
 * latitude and longitude depending on which constructor was used. The "teams" value is parsed into
 * a list of Team and sorted before delivery, which relies on Team being Comparable.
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

public class GetLocalTeams extends BaseData<List<Team>> {

    /**
     * Only one mode is filled: the zip constructor leaves the coordinates null, and the coordinate
     * constructor leaves zipCode null.
     */
    private String zipCode, latitude, longitude;

    public GetLocalTeams(String zip, GetDataResponse<List<Team>> response) {
        super(response);
        this.zipCode = zip;
    }

    public GetLocalTeams(String lat, String lng, GetDataResponse<List<Team>> response) {
        super(response);
        // Note the argument order is lat then lng, matching the latitude and longitude parameters
        // sent later.
        this.longitude = lng;
        this.latitude = lat;
    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<>();

        // A postal code takes precedence over coordinates
        if (zipCode != null) {
            params.put("postal_code", zipCode);
        }
        else {
            params.put("longitude", longitude);
            params.put("latitude", latitude);
        }
        ZalsavanAPIManager.getInstance().callAPI("local_teams", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // optString yields an empty string when "teams" is missing, which skips parsing.
                String teamKey = response.optString("teams");
                List<Team> team = null;
                if (!TextUtils.isEmpty(teamKey)) {
                    Type type = new TypeToken<List<Team>>() {}.getType();
                    team = new Gson().fromJson(teamKey, type);
                    // Sorting uses Team's natural ordering; an empty list is passed on unsorted.
                    if (!LibHelper.isEmpty(team))
                        Collections.sort(team);
                }
                // The listener can receive null here when the response had no teams value.
                listener.onSuccess(team);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        });
    }
}
