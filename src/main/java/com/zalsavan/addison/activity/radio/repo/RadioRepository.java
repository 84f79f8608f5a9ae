/*
 * Keeps server radio data in static caches shared by every caller in the process: one radio
 * details object, podcasts keyed by station id and episodes keyed by podcast id. Each getter
 * issues a GetRadioDetailsDataItem request, with the constructor overload choosing the request,
 * then returns what the matching cache holds. The Response wrapper stores the server's answer in
 * that cache before handing it to the caller's callback. The podcast lookups search only the
 * loaded caches and never send a request. The image helpers load bitmaps by URL through Glide,
 * either blocking or with a listener.
 */
package com.zalsavan.addison.activity.radio.repo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zalsavan.addison.App;
import com.zalsavan.addison.model.RadioDetailsDataItem;
import com.zalsavan.addison.task.GetRadioDetailsDataItem;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.GetDataResponse;

import java.util.Arrays;
import java.util.List;

/**
 * Cached access to the "radio" endpoint: channels and featured podcasts, the podcasts of a channel
 * and the episodes of a podcast. Each getter returns what is cached (or null) at once and asks the
 * server again; the answer is cached and handed to the callback. Also loads podcast logos.
 */
public class RadioRepository {
    private static final String TAG = "RadioRepository";

    /**
     * Replaced whole by each successful getRadioDetails answer; null until the first one.
     */
    private static RadioDetailsDataItem radioDetails;
    /**
     * Keyed by station id; a newer answer for a station replaces the older one.
     */
    private static final SparseArray<RadioDetailsDataItem> podcastsByStation = new SparseArray<>();
    private static final SparseArray<RadioDetailsDataItem> episodesByPodcast = new SparseArray<>();

    /**
     * onSuccess receives the fresh answer after it has been cached.
     */
    public interface RepoResponseCallback {
        void onSuccess(RadioDetailsDataItem response);

        /** The request failed; nothing was cached. */
        default void onError() {
        }
    }

    public enum LoadedFrom {
        MEMORY, DISK, NETWORK
    }

    public static abstract class ImageLoaderListener {
        /**
         * Kept for the listener's users; nothing in this class reads it.
         */
        public final String requestUrl;

        public ImageLoaderListener(String requestUrl) {
            this.requestUrl = requestUrl;
        }

        public abstract void onSuccess(Bitmap bitmap, LoadedFrom loadedFrom);

        public abstract void onError(Exception error);
    }

    /**
     * The request is made first; the return value is whatever the cache holds when getData
     * returns, or null if nothing has arrived yet.
     */
    public static RadioDetailsDataItem getRadioDetails(final RepoResponseCallback callback) {
        new GetRadioDetailsDataItem(new Response(callback) {
            @Override
            void cache(RadioDetailsDataItem response) {
                radioDetails = response;
            }
        }, true).getData();
        return radioDetails;
    }

    /**
     * Same pattern as getRadioDetails, with the answer stored under stationId.
     */
    public static RadioDetailsDataItem getPodcastsByStationId(final RepoResponseCallback callback, final int stationId) {
        new GetRadioDetailsDataItem(new Response(callback) {
            @Override
            void cache(RadioDetailsDataItem response) {
                podcastsByStation.put(stationId, response);
            }
        }, stationId).getData();
        return podcastsByStation.get(stationId);
    }

    /**
     * Same pattern again, with the answer stored under podcastId.
     */
    public static RadioDetailsDataItem getEpisodesByPodcastId(final RepoResponseCallback callback, final int podcastId) {
        new GetRadioDetailsDataItem(new Response(callback) {
            @Override
            void cache(RadioDetailsDataItem response) {
                episodesByPodcast.put(podcastId, response);
            }
        }, podcastId, null).getData();
        return episodesByPodcast.get(podcastId);
    }

    /**
     * Looks through the cached featured podcasts and channel podcast lists; null when the podcast
     * has not been loaded.
     */
    public static RadioDetailsDataItem.Podcast getPodcastById(int podcastId) {
        return find(podcastId, null);
    }

    /**
     * Voice search ("play from search"): the first loaded podcast whose title contains the query,
     * ignoring case, or null.
     */
    public static RadioDetailsDataItem.Podcast findPodcast(String query) {
        // query must be non-null. It is lowercased once here and each title is lowercased in find,
        // so "sports" and "SPORTS" both match a title "Sports Talk". The id passed is -1, so the
        // title test decides unless a podcast has id -1.
        return find(-1, query.toLowerCase());
    }

    private static RadioDetailsDataItem.Podcast find(int podcastId, String query) {
        // The radio details are searched first, then each station's podcasts in ascending station
        // id, the order SparseArray.valueAt follows; the first hit wins.
        RadioDetailsDataItem.Podcast podcast = radioDetails != null ? find(radioDetails, podcastId, query) : null;
        for (int i = 0; podcast == null && i < podcastsByStation.size(); i++) {
            podcast = find(podcastsByStation.valueAt(i), podcastId, query);
        }
        return podcast;
    }

    private static RadioDetailsDataItem.Podcast find(RadioDetailsDataItem data, int podcastId, String query) {
        // Featured podcasts are checked before the plain list, and a null list is skipped; with a
        // null query, only the id can match.
        for (List<RadioDetailsDataItem.Podcast> list : Arrays.asList(data.featured, data.podcasts)) {
            if (list != null) {
                for (RadioDetailsDataItem.Podcast podcast : list) {
                    if (podcast.podcast_id == podcastId || (query != null && podcast.podcast_title != null
                            && podcast.podcast_title.toLowerCase().contains(query))) {
                        return podcast;
                    }
                }
            }
        }
        return null;
    }

    /** Blocks until the image is loaded; must not run on the main thread. Null on failure. */
    public static Bitmap fetchImageSync(String url) {
        try {
            // submit().get() blocks the calling thread; any failure, including an interruption, is
            // logged and gives null.
            return Glide.with(App.getAppContext()).asBitmap().load(url).submit().get();
        } catch (Exception e) {
            Helper.log(TAG, "fetchImageSync " + url + " " + e);
            return null;
        }
    }

    /**
     * Loads the image on the main thread (it may be called from any thread); the listener, if any,
     * gets it there.
     */
    public static void fetchImageAsync(final String url, @Nullable final ImageLoaderListener listener) {
        // Glide's into must be called on the main thread, hence the post.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The empty SimpleTarget below only starts the load; the bitmap reaches callers
                // solely through this listener.
                Glide.with(App.getAppContext()).asBitmap().load(url).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                        // Returning false lets Glide go on to notify the target as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            // MEMORY_CACHE maps to MEMORY and REMOTE to NETWORK; every other
                            // source, such as a disk cache or a local file, is reported as DISK.
                            listener.onSuccess(resource, dataSource == DataSource.MEMORY_CACHE ? LoadedFrom.MEMORY
                                    : dataSource == DataSource.REMOTE ? LoadedFrom.NETWORK : LoadedFrom.DISK);
                        }
                        return false;
                    }
                }).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    }
                });
            }
        });
    }

    /** Caches a successful answer and passes it on; errors are logged and reported. */
    private static abstract class Response implements GetDataResponse<RadioDetailsDataItem> {
        /**
         * May be null; every use checks it.
         */
        private final RepoResponseCallback callback;

        Response(RepoResponseCallback callback) {
            this.callback = callback;
        }

        abstract void cache(RadioDetailsDataItem response);

        @Override
        public void onSuccess(RadioDetailsDataItem response) {
            // Caching first means a getter or a find called from the callback already sees this
            // answer.
            cache(response);
            if (callback != null) {
                callback.onSuccess(response);
            }
        }

        @Override
        public void onError(VolleyError error) {
            // Network errors and server error codes both leave the caches unchanged and reach the
            // callback as onError.
            Helper.log(TAG, "radio onError " + error);
            if (callback != null) {
                callback.onError();
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            Helper.log(TAG, "radio onError " + errorCode + " " + msg);
            if (callback != null) {
                callback.onError();
            }
        }
    }
}
