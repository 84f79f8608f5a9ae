/*
 * Holds one medal-table row for a team: its rank, overall medal counts, and a per-sport breakdown
 * in which each sport lists its gold, silver and bronze medalist entries. Each medalist entry
 * pairs a team and its roster players with a game id and a competition name. The classes are
 * fields only. Sport maps the JSON key logo_url onto logoUrl through SerializedName.
 */
package com.zalsavan.addison.model;

import com.google.gson.annotations.SerializedName;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.leagues.RosterDataModel;

import java.util.List;

public class MedalsDataItem {
    public String rank;
    public Team team;
    public MedalCounts medal_counts;
    public int competition_id;
    public List<MedalDetail> medal_detail;

    public static class MedalDetail {
        public Sport sport;
        public MedalCounts medal_counts;
        public MedalDetails medal_details;
        public String rank;
        public Team team;
    }

    public static class Medalist{
        public List<RosterDataModel.Roster> players;
        public Team team;
        public int game_id;
        public String competition_name;
    }

    public static class MedalDetails{
        public List<Medalist> gold_medalists;
        public List<Medalist> silver_medalists;
        public List<Medalist> bronze_medalists;
    }

    public static class Sport {
        public String name;
        @SerializedName("logo_url") public String logoUrl;
    }

    public static class MedalCounts {
        /**
         * Counts and rank are held as strings, so callers must parse them before doing arithmetic.
         */
        public String gold;
        public String silver;
        public String bronze;
        public String total;
    }

}
