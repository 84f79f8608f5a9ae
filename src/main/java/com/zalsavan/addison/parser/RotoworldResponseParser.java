package com.zalsavan.addison.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalsavan.addison.model.MultiMediaItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads a page of a news column feed: {"items":[...]} with the same items the multimedia API gives.
 */
public class RotoworldResponseParser {

    public List<MultiMediaItem> parse(String response) throws JSONException {
        String items = new JSONObject(response).optString("items");
        return new Gson().fromJson(items, new TypeToken<List<MultiMediaItem>>() {}.getType());
    }
}
