/*
 * Looks up the rsn for a zip code through the "zipcode_to_rsn" API call, and converts the reply's
 * "rsn" JSON text into an RsnDataItem with Gson.
 */
package com.zalsavan.addison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.addison.model.RsnDataItem;
import com.zalsavan.libaddison.data.BaseData;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONObject;

public class GetRsnData extends BaseData<RsnDataItem>{
	HashMap<String, String> params;
	
	public GetRsnData(String zipcode,GetDataResponse<RsnDataItem> listener) {
		super(listener);
		params = new HashMap<String, String>();
		// The zip code is the only parameter and is built once here, so each getData call on this
		// object repeats the same lookup.
		params.put("zipcode", zipcode);
	}

	@Override
	public void getData() {
		ZalsavanAPIManager.getInstance().callAPI("zipcode_to_rsn", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				if (listener != null) {
					Gson gson = new Gson();
					String rsn = data.optString("rsn");
					RsnDataItem rsndata = gson.fromJson(rsn, RsnDataItem.class);
					listener.onSuccess(rsndata);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (listener != null) {
					// Transport errors pass through unchanged, and no result code in the reply is
					// checked.
					listener.onError(error);
				}				
			}
		});
	}

}
