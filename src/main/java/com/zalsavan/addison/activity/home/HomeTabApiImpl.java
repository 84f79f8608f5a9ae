/*
 * Supplies the home tab's data sources: multimedia lookups handed to GetMultimediaData, a JSON
 * feed downloaded from a fixed URL and parsed with Gson, the saved section order from the App
 * singleton, and two favorites lists filtered before display. The feed download wraps the caller's
 * callback in a string adapter. A parse failure or a null parse becomes an empty DrupalFeed on the
 * success path, while both error overloads pass through unchanged.
 */
package com.zalsavan.addison.activity.home;

import android.util.Pair;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalsavan.addison.App;
import com.zalsavan.addison.activity.favorites.FavoritesContainerFragment;
import com.zalsavan.addison.activity.favorites.FavoritesMultimediaFragment;
import com.zalsavan.addison.data.GetMultimediaData;
import com.zalsavan.addison.model.DrupalFeed;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.libaddison.data.GetDataFromUrl;
import com.zalsavan.libaddison.data.GetDataResponse;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class HomeTabApiImpl implements HomeTabContract.HomeTabApi {

    private static final String DRUPAL_ENDPOINT = "https://www.media-feed.example/feed_app/content.json";

    @Override
    public void getMultimedia(HashMap<String, String> args, GetDataResponse<List<MultiMediaItem>> response) {
        new GetMultimediaData(args, response).getData();
    }

    @Override
    public void getDrupalFeed(final GetDataResponse<DrupalFeed> callback) {

        // GetDataFromUrl delivers the raw body as a String, and this adapter converts it before
        // calling the caller's callback.
        new GetDataFromUrl(DRUPAL_ENDPOINT, new GetDataResponse<String>() {
            @Override
            public void onSuccess(String response) {
                DrupalFeed feed = null;
                try {
                    feed = new Gson().fromJson(response, DrupalFeed.class);
                    // A null parse result is replaced by an empty DrupalFeed, so this path never
                    // hands null to onSuccess.
                    callback.onSuccess(feed != null ? feed : new DrupalFeed());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // force just an empty feed return, it will display no head line
                    callback.onSuccess(new DrupalFeed());
                }
            }

            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        }).getData();
    }

    @Override
    public List<String> getOrderHomeTabList() {
        return App.getApp().getOrderHometabList();
    }

    @Override
    public Pair<List<FavoritesMultimediaFragment.SportsTalkFeed>, List<FavoritesMultimediaFragment.SportsTalkFeed>> getFavoritesFeed() {
        // The pair or either of its lists may be null, so each filter checks before iterating; the
        // lists are edited in place and the same pair is returned.
        Pair<List<FavoritesMultimediaFragment.SportsTalkFeed>, List<FavoritesMultimediaFragment.SportsTalkFeed>> pair = FavoritesContainerFragment.generateData();

        // make sure no league favorites stay in the second list
        if (pair != null && pair.second != null) {
            ListIterator<FavoritesMultimediaFragment.SportsTalkFeed> it = pair.second.listIterator();
            while (it.hasNext()) {
                // Only entries whose league id is -1 survive; for league ids 5, -1, 7 the list
                // ends up with just the -1 entry. Removing through the iterator avoids a
                // ConcurrentModificationException.
                if (it.next().getLeagueId() != -1) {
                    it.remove();
                }
            }
        }

        // remove feeds of type 2 from the first list
        if (pair != null && pair.first != null) {
            ListIterator<FavoritesMultimediaFragment.SportsTalkFeed> it = pair.first.listIterator();
            while (it.hasNext()) {
                if (it.next().getType() == 2) {
                    it.remove();
                }
            }
        }

        return pair;
    }

}
