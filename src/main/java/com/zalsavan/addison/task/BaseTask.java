package com.zalsavan.addison.task;

import android.os.AsyncTask;

import com.android.volley.VolleyError;

/**
 * A background task whose result goes to its OnTaskCompleted listener on the main thread.
 */
public abstract class BaseTask extends AsyncTask<Object, Void, Object> {

    protected OnTaskCompleted listener;

    public BaseTask(OnTaskCompleted listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }

    public interface OnTaskCompleted {
        void onTaskCompleted(Object result);

        void onError(int errorCode, String msg);

        void onError(VolleyError error);
    }
}
