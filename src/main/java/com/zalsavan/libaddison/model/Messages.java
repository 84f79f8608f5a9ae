/*
 * Gson-shaped list of messages, each with a time window given as strings, targeted league and
 * league-group ids, content, an optional button and flags.
 */
package com.zalsavan.libaddison.model;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Messages {
    public List<Message> messages;

    public static class Message {
        public int id;
        public String start_datetime;
        public String end_datetime;
        public ArrayList<Integer> league_ids;
        public ArrayList<Integer> league_group_ids;
        public String content;
        public String play_video;
        public boolean force_upgrade;
        public int weight;

        public String button_text;
        public String button_link;

        private transient DateTime startDateTime;
        private transient DateTime endDateTime;

        /**
         * Parsed from the raw string by Game.convertToDateTime on the first call and cached; a
         * null result is parsed again on the next call.
         */
        public DateTime getStartDateTime() {
            if (startDateTime == null) {
                startDateTime = Game.convertToDateTime(start_datetime);
            }
            return startDateTime;
        }

        public DateTime getEndDateTime() {
            if (endDateTime == null) {
                endDateTime = Game.convertToDateTime(end_datetime);
            }
            return endDateTime;
        }

        /**
         * Returns the numeric id as a String, so id 42 gives "42".
         */
        public String toKey() {
            return String.valueOf(id);
        }
    }
}
