/*
 * Stores the channel id from a successful rsn lookup as the app's selected rsn, and ignores both
 * kinds of error.
 */
package com.zalsavan.addison.data;

import com.android.volley.VolleyError;
import com.zalsavan.addison.App;
import com.zalsavan.addison.model.RsnDataItem;
import com.zalsavan.libaddison.data.GetDataResponse;

public class RsnDataListener implements GetDataResponse<RsnDataItem>{

    @Override
    public void onSuccess(RsnDataItem data) {
        App.getApp().setSelectedRsn(data.online_resource_channel_id);
    }

    @Override
    public void onError(int errorCode, String msg) {
    }

    @Override
    public void onError(VolleyError error) {
    }
}
