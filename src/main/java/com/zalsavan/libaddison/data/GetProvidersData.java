/*
 * Looks up TV providers for a postal code through the "tv_providers" endpoint and returns them as
 * a list of Provider objects. Only the reply's "providers" array is deserialized, and a TypeToken
 * gives Gson the generic element type of the list.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalsavan.libaddison.model.Provider;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetProvidersData extends BaseData<List<Provider>> {

    private String zipCode;

    public GetProvidersData(String zipCode, GetDataResponse<List<Provider>> listener) {
        super(listener);

        this.zipCode = zipCode;
    }

    @Override
    public void getData() {
        HashMap<String,String> params = new HashMap<>();
        // The zip code is sent unchanged under the key postal_code.
        params.put("postal_code", this.zipCode);
        ZalsavanAPIManager.getInstance().callAPI("tv_providers", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray providers = response.optJSONArray("providers");
                    // A missing or empty array ends here with no listener call, and so does any
                    // exception from parsing or from the listener's onSuccess, since both run
                    // inside the try. In those cases the caller receives neither onSuccess nor
                    // onError.
                    if (providers != null && providers.length() > 0) {
                        List<Provider> result = new Gson().fromJson(providers.toString(), new TypeToken<List<Provider>>(){}.getType());

                        listener.onSuccess(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        });
    }
}
