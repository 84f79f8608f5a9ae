/*
 * Models a feed whose items each wrap one Channel record, and turns a Channel into a
 * MultiMediaItem. Both conversions copy title, author, description and luid the same way, mark the
 * type "video" when the source type contains "video" and "article" otherwise, and use link_url
 * when video_url is empty. They differ only in which image map supplies the thumbnail. The regular
 * conversion tries video_full, medium, large, then full image, while the hero conversion tries
 * video_full, full, large, then medium.
 */
package com.zalsavan.addison.model;

import com.zalsavan.addison.util.Helper;

import java.util.List;
import java.util.Map;

public class DrupalFeed {
    public List<ListItem> item;

    public static class ListItem {
        public Channel channel;
    }

    public static class Channel {
        public Map<String, String> video_full_image_url;
        /**
         * Typed as Object so any JSON shape can bind here; only a Map value is read for its "src"
         * entry, and any other value gives no thumbnail from this field.
         */
        public Object full_image_url;
        public String title;
        public String type;
        public String author;
        public String link_url;
        public String description;
        public String pub_date;
        public String video_url;
        public Map<String, String> large_image_url;
        public Map<String, String> medium_image_url;
        public String luid;


        public MultiMediaItem toMultiMediaItem() {
            MultiMediaItem multiItem = new MultiMediaItem();
            multiItem.title = title;
            // type must be non-null or this throws NullPointerException; any value containing
            // "video", such as "live_video", maps to "video".
            multiItem.type = type.contains("video") ? "video" : "article";
            multiItem.url = video_url;
            multiItem.author = author;

            if (Helper.isEmpty(multiItem.url)){
                multiItem.url = link_url;
            }

            multiItem.body = description;
            // The same description fills both body and detailed_description.
            multiItem.detailed_description =  description;

            // Smallest image wins after the video image: medium is tried before large. If no map
            // matches, thumbnail_url is left unassigned rather than set to "".
            if (!Helper.isEmpty(video_full_image_url)){
                multiItem.thumbnail_url = video_full_image_url.get("src");
            } else if (!Helper.isEmpty(medium_image_url)){
                multiItem.thumbnail_url = medium_image_url.get("src");
            } else if (!Helper.isEmpty(large_image_url)){
                multiItem.thumbnail_url = large_image_url.get("src");
            } else if (full_image_url instanceof Map) {
                multiItem.thumbnail_url = (String) ((Map) full_image_url).get("src");
            }

            multiItem.external_id = luid;

            return multiItem;
        }

        public MultiMediaItem toHeroMultiMediaItem() {
            MultiMediaItem multiItem = new MultiMediaItem();
            multiItem.title = title;
            multiItem.type = type.contains("video") ? "video" : "article";
            multiItem.url = video_url;
            multiItem.author = author;

            if (Helper.isEmpty(multiItem.url)){
                multiItem.url = link_url;
            }

            multiItem.body = description;
            multiItem.detailed_description =  description;
            multiItem.thumbnail_url = getHeroThumbnailUrl();

            multiItem.external_id = luid;

            return multiItem;
        }

        /**
         * Unlike toMultiMediaItem, this prefers the full image over large and medium, and returns
         * "" instead of leaving the thumbnail unset.
         */
        public String getHeroThumbnailUrl(){
            if (!Helper.isEmpty(video_full_image_url)){
                return video_full_image_url.get("src");
            } else if (full_image_url instanceof Map) {
                return (String) ((Map) full_image_url).get("src");
            } else if (!Helper.isEmpty(large_image_url)){
                return large_image_url.get("src");
            } else if (!Helper.isEmpty(medium_image_url)){
                return medium_image_url.get("src");
            }
            return "";
        }

    }
}
