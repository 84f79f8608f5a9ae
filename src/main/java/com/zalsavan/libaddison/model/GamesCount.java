/*
 * Gson-shaped list of live games with their sport, league, league-group and team ids; Gson skips
 * the two transient maps, and they start as empty HashMaps.
 */
package com.zalsavan.libaddison.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GamesCount {
    public List<LiveGame> games;

    public transient Map<Integer, Set<Integer>> leagueIdLiveGameIds = new HashMap<>();
    public transient Map<Integer, Set<Integer>> leagueGroupIdLiveGameIds = new HashMap<>();

    public static class LiveGame {
        public int id;
        public int sport_id;
        public int league_id;
        public int[] league_group_ids;
        public int[] team_ids;

    }

    @Override
    public String toString() {
        return "GamesCount{" +
                "games=" + games +
                '}';
    }

}
