/*
 * Requests draft data from the "draft" API call with the caller's parameters, and turns the
 * "draft" JSON text into a LeagueDraftDataItem with Gson.
 */
package com.zalsavan.addison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.addison.model.LeagueDraftDataItem;
import com.zalsavan.libaddison.data.BaseData;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONObject;

public class GetDraftData extends BaseData<LeagueDraftDataItem>{
	private HashMap<String, String> params;
	
	public GetDraftData(HashMap<String, String> params, GetDataResponse<LeagueDraftDataItem> listener) {
		super(listener);
		this.params = params;
	}

	@Override
	public void getData() {
		
		ZalsavanAPIManager.getInstance().callAPI("draft", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				if (listener != null) {
					// A missing "result" reads as -100, so a reply without it counts as an error;
					// only 0 counts as success.
					int result = data.optInt("result", -100);
					if (result == 0) {
						String draftJson = data.optString("draft");
						Gson gson = new Gson();
						LeagueDraftDataItem draftData = gson.fromJson(draftJson, LeagueDraftDataItem.class);
						listener.onSuccess(draftData);
					} else {
						// The server's result code and its "msg" text go to the code-and-message
						// error callback, while transport failures use the VolleyError callback.
						listener.onError(result, data.optString("msg"));						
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
