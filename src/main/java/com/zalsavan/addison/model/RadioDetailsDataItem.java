/*
 * Groups radio listings into featured and regular podcasts, scheduled radio shows, channels and
 * episodes, each a field-only record. The lists hold no references to one another. Links between
 * entries exist only as numeric ids such as podcast_id, channel_id and episode_id, and as counts
 * such as podcast_count and episode_count.
 */
package com.zalsavan.addison.model;

import java.util.List;

public class RadioDetailsDataItem {
    public List<Podcast> featured;
    public List<Podcast> podcasts;
    public List<RadioShow> radio_shows;
    public List<Channel> channels;
    public List<Episode> episodes;

    public static class Episode{
        public int episode_id;
        public String episode_url;
        public String description;
        public int episode_count;
        public String episode_title;
        /**
         * The date-time is kept as raw text and is not parsed here.
         */
        public String publication_datetime;
        public int duration;
    }

    public static class Channel{
        public int channel_id;
        /**
         * This is a separate ordering value; the channels list itself is not sorted by this class.
         */
        public int channel_order;
        public String channel_name;
        public int podcast_count;
    }

    public static class Podcast{
        public int podcast_id;
        public String description;
        public String podcast_title;
        public String podcast_logo_url;
        public int episode_count;
    }

    public static class RadioShow{
        public String end_datetime;
        public String show_title;
        public String description;
        public String show_logo_url;
        public String start_datetime;
    }
}
