/*
 * Roster payload: a list of players with string profile fields and a status, the positions in use,
 * and group_by keys as strings.
 */
package com.zalsavan.libaddison.model.leagues;

import java.util.List;

public class RosterDataModel {
    public String[] group_by;
    public List<Positions> positions;
    public List<Roster> roster;

    public static class Roster {
        public String last_name;
        public String display_name;
        public String height;
        public String first_name;
        public String country;
        public String weight;
        public String name_sort;
        public String birth_date;
        public String headshot_url;
        public String sport_name;
        public String number;
        public String position;
        public boolean active;
        public Status status;
        public String depth_position;
        public String id;

        /**
         * Joins height and weight with one space; a null field shows as the text null, since
         * string concatenation renders it that way, e.g. "6-2 null".
         */
        public String getFormattedStats() {
            return height + " " + weight;
        }
    }

    public static class Status {
        public String code;
        public String description;
    }

    public static class Positions {
        public String name;
        public String alias;
    }
}
