/*
 * Gson-shaped play-by-play data: the last drive plus a list of plays, each carrying period, clock,
 * scores, inning fields, event tags and a situation.
 */
package com.zalsavan.libaddison.model;

import java.util.List;

public class PlaysData {
    public DriveDataModel.Drive last_drive;
    public List<PlaysData.Plays> plays;
    public static class Plays {
        public String period_name;
        public String description;
        public String brief_game_sit;
        public String gameclock;
        public DriveDataModel.Data drive_data;
        public Situation situation;
        public int inning;
        public int inning_half;
        public int away_score;
        public int home_score;
        public int event_team_id;
        public List<String> event_tags;
    }

    /**
     * Down, yards to go and current yard line for a play.
     */
    public static class Situation {
        public int down;
        public int yards_to_go;
        public String current_yardline;
    }


}
