/*
 * Fetches live game tags from the "gametags" endpoint and deserializes the whole response into
 * GameTags, with no result-code check. Network errors go straight to the listener.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.libaddison.model.GameTags;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONObject;

public class GetGameTagsData extends BaseData<GameTags> {

    public GetGameTagsData(GetDataResponse<GameTags> listener) {
        super(listener);
    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<>();
        // Restricts the request to live tags.
        params.put("type", "live");
        ZalsavanAPIManager.getInstance().callAPI("gametags", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Gson gson = new Gson();
                // The top-level response object is mapped directly, so its keys must line up with
                // the fields of GameTags.
                GameTags data = gson.fromJson(response.toString(), GameTags.class);


                listener.onSuccess(data);

            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        });
    }
}
