/*
 * Fetches standings for a league from the "standings" endpoint and deserializes the reply's
 * "standings" object into Standings. The caller's map is read, not sent. getData copies
 * standings_type into type and copies league_id as is, and it copies league_group_id and
 * competition_id only when they are present. Gson is built with GsonDeserializer registered for
 * Map, so Map-typed fields of Standings are read through that adapter. A standings object that
 * LibHelper.isEmpty treats as empty is reported as onError(null).
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.zalsavan.libaddison.model.leagues.Standings;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.GsonDeserializer;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetStandingsData extends BaseData<Standings> {

    private HashMap<String, String> params;

    public GetStandingsData(HashMap<String, String> params, GetDataResponse<Standings> listener) {
        super(listener);

        this.params = params;
    }

    @Override
    public void getData() {
        HashMap<String,String> requestParams = new HashMap<>();
        // type and league_id are put even when the caller's map lacks them, and the value is then
        // null; {standings_type=conference, league_id=3} gives {type=conference, league_id=3}.
        requestParams.put("type", params.get("standings_type"));
        requestParams.put("league_id", params.get("league_id"));
        if (params.containsKey("league_group_id")) {
            requestParams.put("league_group_id", params.get("league_group_id"));
        }
        if (params.containsKey("competition_id")) {
            requestParams.put("competition_id", params.get("competition_id"));
        }


        ZalsavanAPIManager.getInstance().callAPI("standings", requestParams, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener != null) {
                    try {
                        JSONObject standingsJson = response.optJSONObject("standings");
                        if (LibHelper.isEmpty(standingsJson)) {
                            listener.onError(null);
                            return;
                        }
                        GsonBuilder builder = new GsonBuilder();
                        builder.registerTypeAdapter(Map.class, new GsonDeserializer());
                        listener.onSuccess(builder.create().fromJson(standingsJson.toString(), Standings.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse failures are wrapped in a VolleyError so the listener sees one
                        // error type; an exception thrown from inside the listener's onSuccess is
                        // caught here too and followed by onError.
                        listener.onError(new VolleyError(e));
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
