/*
 * Keeps the static state behind a media browser service: the current playlist, which is either the
 * single live stream episode or a podcast's episodes, and a metadata entry for each item, keyed by
 * its episode URL. setRadio and setEpisodes replace the playlist and rebuild the insertion-ordered
 * musicEpisodes map. getMetadata and getMetadataList then read from that map to build the queue.
 * getMediaItems serves the browse tree: the root lists the live item and channels, "ch_" ids list
 * podcasts, and "pc_" ids list episodes, using data from RadioRepository. podcastToPlay is shared
 * by every path and decides which logo the items and the album art use. The static initializer
 * fills in the live episode and then calls setRadio, so the map starts out holding only the live
 * item.
 */
package com.zalsavan.addison.activity.radio.player.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Pair;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.radio.repo.RadioRepository;
import com.zalsavan.addison.model.RadioDetailsDataItem;
import com.zalsavan.addison.model.RadioDetailsDataItem.Channel;
import com.zalsavan.addison.model.RadioDetailsDataItem.Episode;
import com.zalsavan.addison.model.RadioDetailsDataItem.Podcast;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

@Instrumented
public class RadioUtility {
    /**
     * Log tag for every Helper.log call in this class.
     */
    final static String TAG_EX = "RadioUtility::RadioPlayerService";

    public static final String RADIO_TITLE = "NBC Sports Radio";
    /**
     * Maps a media id to its playable URL; both come from episode_url, so each key maps to itself.
     * Entries are only added, and clearing musicEpisodes leaves this map untouched.
     */
    private static final HashMap<String, String> musicFileName = new HashMap<>();
    /**
     * Insertion order is the queue order reported by getMetadataList. Putting an existing URL
     * again replaces its value but keeps its original position.
     */
    private static final LinkedHashMap<String, MediaMetadataCompat> musicEpisodes = new LinkedHashMap<>();
    /**
     * The single live stream item; its episode_url is the media id that every isLiveRadio check
     * compares against.
     */
    private static final Episode radio = new Episode();
    /**
     * Null while the live stream is selected; otherwise its logo URL feeds the art URIs of new
     * episode entries and getAlbumBitmap.
     */
    private static Podcast podcastToPlay;
    /**
     * The list that setRadio or setEpisodes last installed; the no-argument getEpisodesMediaItems
     * rebuilds metadata from it.
     */
    private static List<Episode> episodesToPlayFrom;

    static {
        radio.episode_title = RADIO_TITLE;
        radio.episode_url = "https://live.wostreaming.net/direct/westwoodone-nbcsportsmp3-ibc1";
        radio.duration = Integer.MAX_VALUE;
        // Must run after the fields above are set, because it builds the live entry from radio's
        // URL and title.
        setRadio();
    }

    public static String getRoot() {
        return "root";
    }

    public static RadioDetailsDataItem.Episode getRadioEpisode() {
        return radio;
    }

    /**
     * Returns null for an id that was never registered.
     */
    public static String getMusicFilename(String mediaId) {
        return musicFileName.containsKey(mediaId) ? musicFileName.get(mediaId) : null;
    }

    public static Podcast getPodcastToPlay() {
        return podcastToPlay;
    }

    /**
     * mediaId is used only in the log line, and the artwork comes from podcastToPlay's logo. On
     * the main thread, or with no podcast selected, the bundled drawable is decoded instead.
     */
    public static Bitmap getAlbumBitmap(Context context, String mediaId) {
        Helper.log(TAG_EX, "getAlbumBitmap mediaId " + mediaId + " isLiveRadio " + isLiveRadio(mediaId));
        String url = podcastToPlay != null ? podcastToPlay.podcast_logo_url : null;
        // The logo is only fetched synchronously off the main thread
        if (url != null && Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Bitmap bitmap = RadioRepository.fetchImageSync(url);
            if (bitmap != null) {
                return bitmap;
            }
            // A failed synchronous fetch starts a background fetch with no callback, and this call
            // still returns the bundled drawable.
            RadioRepository.fetchImageAsync(url, null);
        }
        return BitmapFactoryInstrumentation.decodeResource(context.getResources(), getAlbumRes(url));
    }

    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
        return getEpisodesMediaItems();
    }

    private static MediaMetadataCompat getMetadataWithoutBitmap(String mediaId) {
        return getMetadata(mediaId, null);
    }

    /**
     * Copies five string keys and the duration from the stored entry, so the art URI keys are
     * dropped. mediaId must already be in musicEpisodes because value is dereferenced.
     */
    private static MediaMetadataCompat getMetadata(String mediaId, Bitmap bitmap) {
        MediaMetadataCompat value = musicEpisodes.get(mediaId);
        // Selecting the live stream clears the podcast so later art lookups fall back to the
        // bundled drawable.
        if (radio.episode_url.equalsIgnoreCase(mediaId)) {
            podcastToPlay = null;
        }

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        for (String key : new String[]{MediaMetadataCompat.METADATA_KEY_MEDIA_ID, MediaMetadataCompat.METADATA_KEY_ALBUM,
                MediaMetadataCompat.METADATA_KEY_ARTIST, MediaMetadataCompat.METADATA_KEY_GENRE, MediaMetadataCompat.METADATA_KEY_TITLE}) {
            builder.putString(key, value.getString(key));
        }
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, value.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        if (bitmap != null) {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
        }
        return builder.build();
    }

    /**
     * podcastToPlay is cleared for the live id before getAlbumBitmap runs, so the live item always
     * gets the default artwork; artUrl only reaches the log.
     */
    public static MediaMetadataCompat getMetadata(Context context, String mediaId) {
        Helper.log(TAG_EX, "getMetadata " + mediaId);
        MediaMetadataCompat value = musicEpisodes.get(mediaId);
        if (radio.episode_url.equalsIgnoreCase(mediaId)) {
            podcastToPlay = null;
        }
        String artUrl = value.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
        Bitmap bitmap = getAlbumBitmap(context, artUrl);
        return getMetadata(mediaId, bitmap);
    }

    /**
     * Only the requested item is given a bitmap, while the others are built without one. For
     * example, with entries A, B and C and mediaId "b", the result is (1, [A, B with art, C]). If
     * no key matches, the index stays 0, and the live id yields a single-item list at index 0.
     */
    public static Pair<Integer, List<MediaMetadataCompat>> getMetadataList(Context context, String mediaId) {
        Helper.log(TAG_EX, "getMetadataList " + mediaId);
        List<MediaMetadataCompat> metadataList = new ArrayList<>();
        int index = 0;
        if (radio.episode_url.equalsIgnoreCase(mediaId)) {
            metadataList.add(getMetadata(context, mediaId));
        } else {
            int i = 0;
            for (String media : musicEpisodes.keySet()) {
                // The match ignores case; if several keys match, the last one sets the index and
                // each of them gets a bitmap.
                if (media.equalsIgnoreCase(mediaId)) {
                    index = i;
                    MediaMetadataCompat metadata = getMetadata(context, media);
                    metadataList.add(metadata);
                } else {
                    MediaMetadataCompat metadata = getMetadataWithoutBitmap(media);
                    metadataList.add(metadata);
                }
                i++;
            }
        }
        return new Pair(index, metadataList);
    }

    /**
     * episodes must be non-null for addAll. podcastToPlay is assigned before the rebuild because
     * createMediaMetadataCompat reads its logo URL.
     */
    public static void setEpisodes(Podcast podcast, List<Episode> episodes) {
        episodesToPlayFrom = new ArrayList<>();
        episodesToPlayFrom.addAll(episodes);
        podcastToPlay = podcast;
        musicEpisodes.clear();

        // The return value is discarded; the call exists to refill musicEpisodes and
        // musicFileName.
        getEpisodesMediaItems();
    }

    public static void setRadio() {
        // Cleared first so the live entry is built with null art URIs.
        podcastToPlay = null;
        episodesToPlayFrom = new ArrayList<>();
        episodesToPlayFrom.add(radio);
        musicEpisodes.clear();
        getEpisodesMediaItems();
    }

    public static List<MediaBrowserCompat.MediaItem> getEpisodesMediaItems() {
        return getEpisodesMediaItems(episodesToPlayFrom);
    }

    /**
     * Builds the live entry without art URIs and registers it in both maps; the root browse uses
     * it so the entry exists before playback is requested.
     */
    private static MediaMetadataCompat createMediaMetadataCompatRadio(Episode episode) {
        String mediaId = episode.episode_url;
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, episode.episode_url)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, episode.episode_title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, episode.duration * 1000)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "radio")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, episode.episode_title)
                .build();
        musicFileName.put(mediaId, episode.episode_url);
        musicEpisodes.put(mediaId, metadata);
        return metadata;
    }

    /**
     * Unlike the live variant, this variant stores the current podcast's logo as both the album
     * art URI and the display icon URI.
     */
    private static MediaMetadataCompat createMediaMetadataCompat(Episode episode) {
        String mediaId = episode.episode_url;
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, episode.episode_url)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, episode.duration * 1000)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "radio")
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, podcastToPlay != null ? podcastToPlay.podcast_logo_url : null)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, podcastToPlay != null ? podcastToPlay.podcast_logo_url : null)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, episode.episode_title)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, episode.episode_title)
                .build();
        musicFileName.put(mediaId, episode.episode_url);
        musicEpisodes.put(mediaId, metadata);
        return metadata;
    }

    /**
     * Channel entries go only into the browse result, not into musicEpisodes. For example,
     * channel_id 7 gives id "ch_7", which getMediaItems later parses back to 7.
     */
    private static MediaMetadataCompat createMediaMetadataCompat(Channel channel) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf("ch_" + channel.channel_id))
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, channel.channel_name)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "radio")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, channel.channel_name)
                .build();
    }

    /**
     * Podcast ids take the form "pc_<id>"; a later browse of that id loads the podcast's episodes.
     */
    private static MediaMetadataCompat createMediaMetadataCompat(Podcast item) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf("pc_" + item.podcast_id))
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, item.podcast_title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "radio")
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, item.podcast_logo_url)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.podcast_title)
                .build();
    }

    /**
     * A null argument counts as not live; the media id is compared without regard to case.
     */
    public static boolean isLiveRadio(MediaMetadataCompat mediaMetadata) {
        return mediaMetadata != null && radio.episode_url.equalsIgnoreCase(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
    }

    public static boolean isLiveRadio(MediaDescriptionCompat description) {
        return description != null && radio.episode_url.equalsIgnoreCase(description.getMediaId());
    }

    /**
     * A null mediaId returns false, because equalsIgnoreCase does so.
     */
    public static boolean isLiveRadio(String mediaId) {
        return radio.episode_url.equalsIgnoreCase(mediaId);
    }

    public static String getLiveRadioMediaId() {
        return radio.episode_url;
    }

    private static int getAlbumRes(String url) {
        // Every url maps to the same artwork
        return R.drawable.nbc_sports_radio;
    }

    /**
     * Appends to musicEpisodes without clearing it, so callers clear first when they want only
     * these episodes. An input that Helper.isEmpty rejects yields an empty list.
     */
    private static List<MediaBrowserCompat.MediaItem> getEpisodesMediaItems(List<Episode> episodes) {
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();
        if (!Helper.isEmpty(episodes)) {
            for (Episode episode : episodes) {
                MediaMetadataCompat metadata = createMediaMetadataCompat(episode);
                result.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                Helper.log(TAG_EX, "getEpisodesMediaItems added " + episode.episode_url + " || " + metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
            }
        }
        return result;
    }

    /**
     * Each repository call gets a wrapper that forwards to callback only when callback is
     * non-null. A null synchronous result makes the method return null, so fresh data can only
     * reach the caller through callback.
     */
    public static List<MediaBrowserCompat.MediaItem> getMediaItems(String parentId, RadioRepository.RepoResponseCallback callback) {
        if (getRoot().equalsIgnoreCase(parentId)) {
            RadioDetailsDataItem response = RadioRepository.getRadioDetails(new RadioRepository.RepoResponseCallback() {
                @Override
                public void onSuccess(RadioDetailsDataItem response) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }

                @Override
                public void onError() {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
            if (response != null) {
                List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();
                // The live item always comes first in the root listing and is playable, while the
                // channels after it are browsable.
                MediaMetadataCompat metadata = createMediaMetadataCompatRadio(radio);
                result.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));

                // Sorts the repository's own channel list in place by channel_order, using
                // LibHelper.compare.
                Collections.sort(response.channels, new Comparator<Channel>() {
                    @Override
                    public int compare(Channel o1, Channel o2) {
                        return LibHelper.compare(o1.channel_order, o2.channel_order);
                    }
                });

                for (Channel ch : response.channels) {
                    MediaMetadataCompat chMetadata = createMediaMetadataCompat(ch);
                    result.add(new MediaBrowserCompat.MediaItem(chMetadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }

                return result;
            }
        }
        // When a prefix matches, the three characters after it are stripped: "pc_12" gives
        // podcastId "12". A non-numeric remainder makes Integer.parseInt throw
        // NumberFormatException. An id with none of these prefixes leaves all three strings empty
        // and ends in null.
        String episodeId = "";
        String podcastId = "";
        String channelId = "";
        if (parentId.startsWith("ep_")) {
            episodeId = parentId.substring(3);
        } else if (parentId.startsWith("pc_")) {
            podcastId = parentId.substring(3);
        } else if (parentId.startsWith("ch_")) {
            channelId = parentId.substring(3);
        }

        if (!Helper.isEmpty(podcastId)) {
            // Set before the episodes are built so their art URIs carry this podcast's logo.
            podcastToPlay = RadioRepository.getPodcastById(Integer.parseInt(podcastId));
            RadioDetailsDataItem data = RadioRepository.getEpisodesByPodcastId(new RadioRepository.RepoResponseCallback() {
                @Override
                public void onSuccess(RadioDetailsDataItem response) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }

                @Override
                public void onError() {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }, Integer.parseInt(podcastId));
            if (data != null) {
                // Clears the map so it holds only this podcast's episodes; episodesToPlayFrom is
                // not replaced here.
                musicEpisodes.clear();
                return getEpisodesMediaItems(data.episodes);
            }
        } else if (!Helper.isEmpty(channelId)) {
            RadioDetailsDataItem data = RadioRepository.getPodcastsByStationId(
                    new RadioRepository.RepoResponseCallback() {
                        @Override
                        public void onSuccess(RadioDetailsDataItem response) {
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        }

                        @Override
                        public void onError() {
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }, Integer.parseInt(channelId));

            if (data != null) {
                List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();
                // Podcasts are browsable, so selecting one comes back through this method with its
                // "pc_" id.
                for (Podcast item : data.podcasts) {
                    MediaMetadataCompat metadata = createMediaMetadataCompat(item);
                    result.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }
                return result;
            }
        }
        // Reached when a repository call returns nothing synchronously, or when the id has no
        // recognised prefix.
        return null;
    }

    /**
     * The wrapper overrides only onSuccess, so an error never reaches callback through this path.
     */
    public static RadioDetailsDataItem getRadioDetailsDataItem(RadioRepository.RepoResponseCallback callback) {
        return RadioRepository.getRadioDetails(new RadioRepository.RepoResponseCallback() {
            @Override
            public void onSuccess(RadioDetailsDataItem response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    /**
     * Rebuilds the live entry's title and album from radio.episode_title while keeping its other
     * fields. It does nothing when the live item is not in the map, such as after podcast episodes
     * replace the map's contents.
     */
    public static void updateRadioItem() {
        MediaMetadataCompat current = musicEpisodes.get(radio.episode_url);
        if (current != null) {
            MediaMetadataCompat metadata = new MediaMetadataCompat.Builder(current)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, radio.episode_title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, radio.episode_title)
                    .build();

            // Replacing an existing key keeps its position, so the queue order is unchanged.
            musicEpisodes.put(radio.episode_url, metadata);
        }
    }
}
