/*
 * Fetches messages from the "messages" endpoint, either from tracking values (last message id,
 * previous and current app version) or from a caller-supplied parameter map. The OS SDK level is
 * attached in both modes. A response whose "result" is not 0 is routed to the code-and-message
 * error callback instead of being parsed.
 */
package com.zalsavan.libaddison.data;

import android.os.Build;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.libaddison.model.Messages;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.HashMap;

import org.json.JSONObject;

public class GetMessageData extends BaseData<Messages> {
    private int lastMsgId;
    private int lastVersion;
    /**
     * When non-null, this map replaces every tracking-based parameter built in getData.
     */
    private HashMap<String, String> _params;
    private int currVersion;

    public GetMessageData(int lastMsgId, int lastVersion, int currVersion, GetDataResponse<Messages> response) {
        super(response);
        this.lastMsgId = lastMsgId;
        this.lastVersion = lastVersion;
        this.currVersion = currVersion;
    }

    public GetMessageData(HashMap<String, String> params, GetDataResponse<Messages> response) {
        super(response);
        this._params = params;
    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        // -1 acts as "none": for example lastMsgId -1 omits last_msg_id, while 57 sends
        // last_msg_id=57.
        if (lastMsgId != -1)
            params.put("last_msg_id", String.valueOf(lastMsgId));
        // prev_version is sent only on a version change: lastVersion 5 with currVersion 7 sends
        // prev_version=5, while 7 and 7 omit it.
        if (lastVersion != -1 && lastVersion != currVersion)
            params.put("prev_version", String.valueOf(lastVersion));

        // Caller-supplied params replace the defaults built above
        if (_params != null) {
            // os_version is written into the caller's own map, so that map keeps the entry after
            // this call.
            _params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
            params = _params;
        }

        ZalsavanAPIManager.getInstance().callAPI("messages", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing "result" key falls back to -100, which is treated as an error below.
                int errorCode = response.optInt("result", -100);
                if (listener != null) {
                    if (errorCode == 0) {
                        // The full response, including the result field, is mapped onto Messages.
                        Messages messages = new Gson().fromJson(response.toString(), Messages.class);
                        listener.onSuccess(messages);
                    }
                    else
                        listener.onError(errorCode, response.optString("msg"));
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
