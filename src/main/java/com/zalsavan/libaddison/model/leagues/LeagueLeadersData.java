/*
 * Leader data holding team and player stat lists, each Stat naming a statistic and its rankings as
 * string maps, plus string-keyed team and player info maps.
 */
package com.zalsavan.libaddison.model.leagues;

import java.util.HashMap;
import java.util.List;

public class LeagueLeadersData {
    public LeagueLeaders league_leaders;
    public HashMap<String, HashMap<String, String>> team_info;

    public static class Stat {
        public String stat_name;
        public List<HashMap<String, String>> stat_rankings;
    }

    public static class LeagueLeaders {
        public List<Stat> team_stats;
        public List<Stat> player_stats;
        public HashMap<String, HashMap<String, String>> player_info;
    }
}
