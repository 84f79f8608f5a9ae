/*
 * A field-only model of a game's drives: a list of depth strings plus Drive entries. Each Drive
 * carries scores, clock, tags, a list of Plays and a Data summary of the outcome. Plays nest
 * recursively, and each can carry a Situation describing down and distance.
 */
package com.zalsavan.libaddison.model;

import java.util.List;

/**
 * Model a list of drives for a game.
 */

public class DriveDataModel {
    public List<String> depths;
    /**
     * Despite its name, this list holds Drive objects, not Plays.
     */
    public List<Drive> plays;

    public static class Drive {

        public int id;
        public String away_score;
        public String description;
        public List<String> event_tags;
        public String gameclock;
        public String home_score;
        public List<Plays> plays;
        public String period_name;
        /**
         * The quarter is a String here but an int in Plays, so the two need conversion before they
         * can be compared.
         */
        public String quarter;
        public int team_id;
        public int event_team_id;

        public Data data;
    }

    public static class Plays {

        public int event_id;
        public String away_score;
        public String description;
        public List<String> event_tags;
        public String gameclock;
        public String home_score;
        /**
         * This list is self-referencing, so plays can nest to any depth and any walk over them has
         * to recurse.
         */
        public List<Plays> plays;
        public String period_name;
        public String period_short_name;
        public int quarter;
        public int event_team_id;

        public Situation situation;
    }

    public static class Situation {
        public String current_yardline;
        public int down;
        public String yards_to_go;
    }

    public static class Data {
        public String drive_outcome;
        public String drive_outcome_short;
        public String elapsed_time;
        public String net_yards;
        public String number_of_plays;

    }

}
