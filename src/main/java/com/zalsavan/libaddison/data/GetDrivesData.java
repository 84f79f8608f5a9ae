/*
 * Requests the plays of one game at the drives depth from the "plays" endpoint and deserializes
 * the entire response into a DriveDataModel. No "result" code is checked, so any successful HTTP
 * response goes to onSuccess. Network failures go to onError, and both callbacks are skipped when
 * the listener is null.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.libaddison.model.DriveDataModel;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONObject;

public class GetDrivesData extends BaseData<DriveDataModel> {
    private final static String TEST = "{ \"depths\": [ \"drives\", \"foo\", \"doo\", \"plays\" ], \"plays\": [{ \"description\": \"Drive 1\", \"plays\": [{ \"description\": \"Foo 1\", \"plays\": [{ \"description\": \"Doo 1\", \"plays\": [{ \"description\": \" Play1\" }, { \"description\": \" Play2\" }, { \"description\": \" Play3\" }] }, { \"description\": \"Doo 2\", \"plays\": [{ \"description\": \" Play4\" }, { \"description\": \" Play5\" }, { \"description\": \" Play6\" }] }, { \"description\": \"Doo 3\", \"plays\": [{ \"description\": \" Play7\" }, { \"description\": \" Play8\" }, { \"description\": \" Play9\" }] } ] }, { \"description\": \"Foo 2\", \"plays\": [{ \"description\": \"Doo 4\", \"plays\": [{ \"description\": \" Play10\" }, { \"description\": \" Play11\" }, { \"description\": \" Play12\" }] }, { \"description\": \"Doo 5\", \"plays\": [{ \"description\": \" Play13\" }, { \"description\": \" Play14\" }, { \"description\": \" Play15\" }] }, { \"description\": \"Doo 6\", \"plays\": [{ \"description\": \" Play16\" }, { \"description\": \" Play17\" }, { \"description\": \" Play18\" }] } ] } ] }, { \"description\": \"Drive 2\", \"plays\": [{ \"description\": \"Foo 3\", \"plays\": [{ \"description\": \"Doo 7\", \"plays\": [{ \"description\": \" Play19\" }, { \"description\": \" Play20\" }, { \"description\": \" Play21\" }] }, { \"description\": \"Doo 8\", \"plays\": [{ \"description\": \" Play22\" }, { \"description\": \" Play23\" }, { \"description\": \" Play24\" }] }, { \"description\": \"Doo 9\", \"plays\": [{ \"description\": \" Play25\" }, { \"description\": \" Play26\" }, { \"description\": \" Play27\" }] } ] }, { \"description\": \"Foo 4\", \"plays\": [{ \"description\": \"Doo 10\", \"plays\": [{ \"description\": \" Play28\" }, { \"description\": \" Play29\" }, { \"description\": \" Play30\" }] }, { \"description\": \"Doo 11\", \"plays\": [{ \"description\": \" Play31\" }, { \"description\": \" Play32\" }, { \"description\": \" Play33\" }] }, { \"description\": \"Doo 12\", \"plays\": [{ \"description\": \" Play34\" }, { \"description\": \" Play35\" }, { \"description\": \" Play36\" }] } ] } ] } ] }";

    /**
     * Sent as the decimal string of the id; for example, 123 becomes "123".
     */
    private int gameId;


    public GetDrivesData(GetDataResponse<DriveDataModel> listener, int gameId) {
        super(listener);
        this.gameId = gameId;
    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", String.valueOf(gameId));
        // Selects the drives level of the plays hierarchy.
        params.put("depth", "drives");

        // Called without the trailing boolean that GameData and GetBracketsData pass to callAPI.
        ZalsavanAPIManager.getInstance().callAPI("plays", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener != null) {
                    // The top-level response object is mapped as a whole, not a nested field, so
                    // its keys must match DriveDataModel's fields; Gson ignores keys that have no
                    // matching field.
                    listener.onSuccess(new Gson().fromJson(response.toString(), DriveDataModel.class));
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
