/*
 * Gson-shaped draft data for one league and competition: round counts, the teams, the pick list
 * and the position names.
 */
package com.zalsavan.libaddison.model;

import java.util.List;

public class LeagueDraftDataItem {
    public Integer league_id;
    public Integer competition_id;

    public Integer round_count;
    public Integer display_round;

    public List<Team> teams;
    public List<Draft> draft;
    public List<String> positions;

    public static class Team {
        public Integer id;
        public String name;
        public Object logo_url;
    }

    public static class Draft {
        public Integer team_id;
        public Integer round;
        public Integer overall;
        public Integer number;
        public Boolean on_the_clock;
        public String position;
        public Integer player_id;
        public String first_name;
        public String last_name;
        public String college_name;
        public Integer college_id;
        public String amateur_name;
        public Integer height;
        public Integer weight;
        public String callout_text;

        /**
         * Joins first and last name with a space, otherwise uses whichever of the two is present,
         * and returns an empty string rather than null when both are null.
         */
        public String getFullName() {
            String name;
            if (first_name == null) {
                name = last_name;
                if (name == null) {
                    name = "";
                }
            } else {
                name = last_name == null ? first_name : first_name + " " + last_name;
            }
            return name;
        }
    }
}
