/*
 * Adapts API responses for tasks. A result of 0 hands the subclass's parseData output to the
 * listener. Any other code, or -100 when the field is absent, goes to onError together with the
 * msg text.
 */
package com.zalsavan.addison.task;

import android.util.Log;

import com.android.volley.VolleyError;
import com.zalsavan.addison.App;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import org.json.JSONObject;

public abstract class BaseZalsavanAPIRequestCallbackImpl implements ZalsavanAPIManager.ZalsavanAPIRequestCallback {

    private BaseTask.OnTaskCompleted listener;

    public BaseZalsavanAPIRequestCallbackImpl(BaseTask.OnTaskCompleted onTaskCompleted) {
        listener = onTaskCompleted;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // With no listener, the response is neither parsed nor reported.
        if (listener == null) return;

        int result = response.optInt("result", -100);
        if (result == 0) {
            Object responseObject = parseData(response);

            listener.onTaskCompleted(responseObject);
        } else {
            listener.onError(result, response.optString("msg"));
        }
    }

    @Override
    public void onError(VolleyError volleyError) {
        // Logged before the null check, so transport errors are logged even when there is no
        // listener.
        Log.e(App.LOG_TAG, "Volley error: " + volleyError);
        if (listener == null) return;

        listener.onError(volleyError);
    }

    public abstract Object parseData(JSONObject response);
}
