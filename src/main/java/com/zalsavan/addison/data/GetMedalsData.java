/*
 * Requests medal data from the "medals" API call and converts the "medals" JSON text into a
 * MedalsDataItem with Gson.
 */
package com.zalsavan.addison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.addison.model.MedalsDataItem;
import com.zalsavan.libaddison.data.BaseData;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONObject;

public class GetMedalsData extends BaseData<MedalsDataItem>{
	HashMap<String, String> params;
	public GetMedalsData(HashMap<String, String> params, GetDataResponse<MedalsDataItem> listener) {		
		super(listener);
		this.params = params;		
	}

	@Override
	public void getData() {
		ZalsavanAPIManager.getInstance().callAPI("medals", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				if (listener != null) {
					// Unlike GetDraftData, this does not check a "result" code; any successful
					// reply is parsed and passed to onSuccess.
					String medals = data.optString("medals");
					Gson gson = new Gson();
					MedalsDataItem medalData = gson.fromJson(medals, MedalsDataItem.class);
					listener.onSuccess(medalData);
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (listener != null) {
					// Transport errors pass through unchanged; the code-and-message error callback
					// is not used.
					listener.onError(error);
				}
			}
		});
	}

}
