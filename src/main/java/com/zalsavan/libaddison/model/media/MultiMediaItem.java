/*
 * Holds one media entry (article, video or similar) read from JSON, with each public field filled
 * from the key of the same name; sport_tag and league_tag are read into nbcSport and nbcLeague.
 * The start and end timestamps arrive as strings. The getters parse them into Joda DateTime values
 * on first call and cache the results in transient fields, which Gson skips. The nested PlayerInfo
 * carries player details when the entry concerns a player.
 */
package com.zalsavan.libaddison.model.media;

import com.google.gson.annotations.SerializedName;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class MultiMediaItem {
    public String title;
    public String headline;
    public String author;
    public String blog_id;
    public String url;
    public double duration;
    public String id;
    public String detailed_description;
    public String thumbnail_url;
    public String ad_tag;
    public String type;
    public String content;
    public String start_datetime;
    /**
     * Cache filled only by getStartDateTime. Being transient, it is never serialized and starts
     * null after deserialization.
     */
    private transient DateTime startDateTime;
    public String end_datetime;
    private transient DateTime endDateTime;
    public List<String> tags;
    public String feed_title;
    public List<Integer> team_ids;
    public String game_id;
    public String external_id;
    public HashMap<String, String> fantasy_info;
    public String external_advertiser_id;
    /**
     * The JSON key sport_tag, not the field name, is what fills this field.
     */
    @SerializedName("sport_tag")
    public String nbcSport;
    @SerializedName("league_tag")
    public String nbcLeague;
    public String body;
    public String api_url;
    public String comment_url;
    public PlayerInfo player_info;

    public static class PlayerInfo {
        public String first_name;
        public String last_name;
        public String headshot_url;
        public String position;
        public String team_id;
        public String player_id;
        public String injury_status;
        public String injury_type;

        public String getFullName() {
            // Joins whichever name parts exist. Both null gives "", one null gives the other
            // alone, and both present give first and last separated by one space.
            return first_name == null ? (last_name == null ? "" : last_name) :
                    (last_name == null ? first_name : first_name + " " + last_name);
        }

    }

    public DateTime getStartDateTime() {
        // Parses at most once per non-null result. When start_datetime is empty, as
        // LibHelper.isEmpty judges it, no parsing happens and null is returned.
        if(startDateTime == null && !LibHelper.isEmpty(start_datetime)) {
            try {
                startDateTime = Game.convertToDateTime(start_datetime);
            } catch(Exception e) {
                e.printStackTrace();
                // The fallback reads the text as UTC in the yyyy-MM-dd'T'HH:mm:ss pattern, then
                // shifts it to the JVM default zone. If this parse also fails, Joda's
                // IllegalArgumentException reaches the caller.
                startDateTime = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").withZoneUTC().parseDateTime(start_datetime).toDateTime(DateTimeZone.getDefault());
            }
        }
        return startDateTime;
    }

    public DateTime getEndDateTime() {
        if(endDateTime == null && !LibHelper.isEmpty(end_datetime)) {
            // No fallback here. Any exception from convertToDateTime reaches the caller, and the
            // cache stays null.
            endDateTime = Game.convertToDateTime(end_datetime);
        }
        return endDateTime;
    }

    public boolean isTopStory() {
        // Uses the tags list's contains, so the match is exact and case-sensitive. An empty or
        // null list, as LibHelper.isEmpty judges it, gives false.
        return !LibHelper.isEmpty(tags) && (tags.contains("Top Stories") || tags.contains("Top Posts"));
    }
}
