/*
 * Fetches a fixed remote JSON configuration as raw text, takes the string under NewsMode.Feeds and
 * uses Gson to turn it into a list of SportsTalkFeed for the listener. Malformed JSON or a missing
 * NewsMode object becomes a VolleyError. When there is no listener, both outcomes are dropped.
 */
package com.zalsavan.addison.task;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalsavan.libaddison.data.BaseData;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.sportstalk.SportsTalkFeed;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSportCategoryFeeds extends BaseData<List<SportsTalkFeed>> {

    public GetSportCategoryFeeds(GetDataResponse<List<SportsTalkFeed>> item) {
        super(item);
    }

    @Override
    public void getData() {

        ZalsavanAPIManager.getInstance()
                .callUrl("https://stream.sportsfeed.example/data/mobile/config.ios.handset.v1.9.json", new ZalsavanAPIManager.ApiRequestCallback<String>() {
                    @Override
                    public void onSuccess(String response) {

                        if (listener != null) {
                            List<SportsTalkFeed> feeds = null;
                            try {
                                JSONObject jObj = new JSONObject(response);

                                // getJSONObject throws when NewsMode is missing, which sends
                                // control to the catch block, while optString does not throw when
                                // Feeds is missing.
                                String json = jObj.getJSONObject("NewsMode").optString("Feeds");

                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass keeps the generic element type,
                                // which a plain List.class would lose to erasure.
                                Type t = new TypeToken<List<SportsTalkFeed>>() {}.getType();

                                feeds = gson.fromJson(json, t);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onError(new VolleyError(e));
                                // Returning here keeps onSuccess from also firing after an error.
                                return;
                            }

                            listener.onSuccess(feeds);
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        if (listener != null) {
                            listener.onError(volleyError);
                        }
                    }
                });
    }
}
