/*
 * Requests radio details from the "radio" API endpoint with a single query parameter chosen by the
 * constructor, then uses Gson to map the radio_details JSON string into a RadioDetailsDataItem and
 * passes it to the listener. A result of 0 means success. Any other code, or -100 when the field
 * is absent, is reported as an error with its msg.
 */
package com.zalsavan.addison.task;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.addison.model.RadioDetailsDataItem;
import com.zalsavan.libaddison.data.BaseData;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class GetRadioDetailsDataItem extends BaseData<RadioDetailsDataItem> {

    private HashMap<String, String> params = new HashMap<>();

    public GetRadioDetailsDataItem(GetDataResponse<RadioDetailsDataItem> item, int channelId) {

        super(item);

        params.put("channel_id", String.valueOf(channelId));

    }

    /**
     * The Void parameter only gives this constructor a different signature from the channel one,
     * since both take an int; the only value it can receive is null.
     */
    public GetRadioDetailsDataItem(GetDataResponse<RadioDetailsDataItem> item, int podcastId, Void c) {

        super(item);

        params.put("podcast_id", String.valueOf(podcastId));

    }

    /**
     * Sends channel set to true and no id.
     */
    public GetRadioDetailsDataItem(GetDataResponse<RadioDetailsDataItem> item, boolean isRadioChannel) {

        super(item);

        params.put("channel", "true");
    }

    @Override
    public void getData() {
        // params is an instance field, so each call to getData sends the same single parameter.
        ZalsavanAPIManager.getInstance().callAPI("radio", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                int result = response.optInt("result", -100);
                if (result == 0) {
                    Gson gson = new Gson();

                    RadioDetailsDataItem details = gson.fromJson(response.optString("radio_details"), RadioDetailsDataItem.class);

                    listener.onSuccess(details);
                } else {
                    listener.onError(result, response.optString("msg"));
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                LibHelper.log("DownloadPreferenceData", " onError " + volleyError);
                listener.onError(volleyError);
            }
        });

    }
}
