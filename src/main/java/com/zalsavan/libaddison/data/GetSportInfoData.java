/*
 * Requests the "sportinfo" catalogue and passes the whole JSON reply through untouched. The
 * request names every object kind to return in one comma-separated list and excludes hidden
 * entries. A result code of 0 is success, and any other value, including -100 when the field is
 * missing, goes to the code-and-message onError.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONObject;

public class GetSportInfoData extends BaseData<JSONObject> {

    private boolean mForceUpdate;

    public GetSportInfoData(GetDataResponse<JSONObject> listener) {
        this(listener, false);
    }

    /**
     * This constructor is private, so callers outside the class always get forceUpdate false,
     * which is handed to callAPI as its last argument.
     */
    private GetSportInfoData(GetDataResponse<JSONObject> listener, boolean forceUpdate) {
        super(listener);
        mForceUpdate = forceUpdate;
    }

    @Override
    public void getData() {
        HashMap<String,String> sportinfoParams = new HashMap<>();

        sportinfoParams.put("exclude_hidden", "true");
        sportinfoParams.put("objects", "sport,league,league_group,competition,alert_settings,menu_config,sponsored_leagues,draft,client_themes,watch_tab");

        ZalsavanAPIManager.getInstance().callAPI("sportinfo", sportinfoParams, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener == null) return;
                int resultCode = response.optInt("result", -100);
                if (resultCode == 0) {
                    listener.onSuccess(response);
                } else {
                    listener.onError(resultCode, response.optString("msg"));
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        }, mForceUpdate);
    }
}
