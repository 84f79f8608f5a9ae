/*
 * Fetches a fixed video feed, converts its "entries" array into VideoItem objects with Gson and
 * passes them to the listener.
 */
package com.zalsavan.addison.data;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalsavan.addison.model.VideoItem;
import com.zalsavan.libaddison.data.BaseData;
import com.zalsavan.libaddison.data.GetDataFromUrl;
import com.zalsavan.libaddison.data.GetDataResponse;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class GetVideoItemsData extends BaseData<List<VideoItem>> {
    public GetVideoItemsData(GetDataResponse<List<VideoItem>> listener) {
        super(listener);
    }

    @Override
    public void getData() {
        // The request goes through GetDataFromUrl rather than ZalsavanAPIManager, so the raw body
        // arrives as a string.
        new GetDataFromUrl("http://feed.theplatform.com/f/BxmELC/_pQbzo8jDncA", new GetDataResponse<String>() {
            // Receives the raw response body; any JSON or Gson failure is wrapped, with its cause,
            // in a VolleyError.
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    // getString throws if "entries" is missing. That exception is caught below,
                    // and then it is passed to the listener's onError.
                    String items = json.getString("entries");
                    // The anonymous TypeToken subclass records List<VideoItem> as the target type,
                    // so Gson builds VideoItem elements.
                    final Type listType = new TypeToken<List<VideoItem>>() {
                    }.getType();
                    Gson gson = new Gson();

                    List<VideoItem> itemsData = gson.fromJson(items, listType);

                    listener.onSuccess(itemsData);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike GetCommentsForSportsArticle, this keeps the exception as the cause of
                    // the VolleyError passed on.
                    listener.onError(new VolleyError(e));
                }
            }

            // Both error callbacks from the fetch are forwarded unchanged, keeping the
            // code-and-message and VolleyError paths separate.
            @Override
            public void onError(int errorCode, String msg) {
                listener.onError(errorCode, msg);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        }).getData();
    }
}
