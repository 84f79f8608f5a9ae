/*
 * Turns league leader data into two views for display: a flat summary list holding up to the first
 * three ranked entries of each stat, and a per-stat map holding that stat's ranking, capped at
 * twenty for players. The type given to the constructor fixes whether digest reads player stats or
 * team stats. digest fills both views, and getStats and getFilteredStats read them. The summary
 * list is refilled in place, so a caller holding it sees each new digest. loadTestData fills only
 * the summary list with fixed sample rows.
 */
package com.zalsavan.addison.activity.leagues.leaders;

import com.zalsavan.addison.activity.leagues.leaders.LeagueStatsContract.LeadersStat;
import com.zalsavan.libaddison.model.leagues.LeagueLeadersData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeagueStatsViewModel {

    /**
     * Upper bound on ranked entries kept per player stat; the team branch of digest has no such
     * cap and keeps every ranking it receives.
     */
    private static final int MAX_PLAYERS = 20;

    /**
     * Summary list: for each stat in input order, its first min(3, ranking count) entries. The
     * same list object is kept for the life of the view model and is cleared and refilled, never
     * replaced.
     */
    private List<LeadersStat> playerStats;
    /**
     * Entries per stat, keyed by stat name; a repeated stat name within one input replaces the
     * earlier list.
     */
    private Map<String, List<LeadersStat>> statsPerHeader;
    /**
     * 0 selects player leaders and any other value selects team leaders; read by both digest and
     * loadTestData.
     */
    private int statType;

    /**
     * Both collections start empty, so getStats returns an empty list and getFilteredStats returns
     * null until digest fills them.
     */
    public LeagueStatsViewModel(int type) {
        playerStats = new ArrayList<>();
        statsPerHeader = new HashMap<>();
        statType = type;
    }

    /**
     * Each stat gets a fresh list registered in statsPerHeader before it is filled, so entries
     * added later in the loop are visible through the map. Integer.parseInt throws
     * NumberFormatException if an id is missing or not numeric, which ends the digest part way
     * with the summary holding only the stats already processed.
     */
    void digest(LeagueLeadersData data) {
        // Cleared first, so a null response or null league_leaders leaves the summary empty rather
        // than showing the previous results.
        playerStats.clear();

        if (data == null || data.league_leaders == null)
            return;

        // statType 0 lists player leaders, anything else lists team leaders
        if (statType == 0) {
            for (LeagueLeadersData.Stat stat : data.league_leaders.player_stats) {
                List<LeadersStat> headerExpandedStrings = new ArrayList<>();
                statsPerHeader.put(stat.stat_name, headerExpandedStrings);
                // Entries this stat gives the summary: 3, or fewer if the ranking is shorter. An
                // empty ranking gives 0, the loop never runs, and the stat gets an empty list in
                // the map but nothing in the summary.
                int minCount = Math.min(3, stat.stat_rankings.size());
                // Example: 25 rankings give max 20, while 12 rankings give 12.
                int max = Math.min(MAX_PLAYERS, stat.stat_rankings.size());

                for (int i = 0; i < max; ++i) {
                    HashMap<String,String> rank = stat.stat_rankings.get(i);
                    // Arguments in order: id, a constant 8, the player's last name from
                    // player_info or "Not Found", the team image from team_info or a fixed path
                    // when the team id is absent, then rank, value and stat name.
                    LeadersStat leadersStat = new LeadersStat(
                            Integer.parseInt(rank.get("player_id")),
                            8,
                            data.league_leaders.player_info.containsKey(rank.get("player_id")) ? data.league_leaders.player_info.get(rank.get("player_id")).get("player_last_name") : "Not Found",
                            data.team_info.containsKey(rank.get("team_id")) ? data.team_info.get(rank.get("team_id")).get("team_image_url") : "/static/img/teams/100/hockey/nhl/465_theme_1.png",
                            rank.get("rank"),
                            rank.get("value"),
                            stat.stat_name
                    );

                    // The check below fires once per stat, when the list first reaches minCount,
                    // copying those entries as a block. With 5 rankings minCount is 3: sizes 1 and
                    // 2 skip, size 3 copies entries 1 to 3, and sizes 4 and 5 never equal 3 again.
                    headerExpandedStrings.add(leadersStat);
                    // only the top entries of each stat go into the summary list
                    if (minCount == headerExpandedStrings.size())
                        playerStats.addAll(headerExpandedStrings);
                }
            }
        } else {
            // Mirrors the player branch but walks every ranking with no MAX_PLAYERS cap, parses
            // the id from team_id, passes 0 instead of 8, and takes the display name from
            // team_info.
            for (LeagueLeadersData.Stat stat : data.league_leaders.team_stats) {
                List<LeadersStat> headerExpandedStrings = new ArrayList<>();
                statsPerHeader.put(stat.stat_name, headerExpandedStrings);
                int minCount = Math.min(3, stat.stat_rankings.size());

                for (HashMap<String, String> rank : stat.stat_rankings) {
                    LeadersStat leadersStat = new LeadersStat(
                            Integer.parseInt(rank.get("team_id")),
                            0,
                            data.team_info.containsKey(rank.get("team_id")) ? data.team_info.get(rank.get("team_id")).get("team_name") : "Not Found",
                            data.team_info.containsKey(rank.get("team_id")) ? data.team_info.get(rank.get("team_id")).get("team_image_url") : "/static/img/teams/100/hockey/nhl/465_theme_1.png",
                            rank.get("rank"),
                            rank.get("value"),
                            stat.stat_name
                    );
                    headerExpandedStrings.add(leadersStat);

                    // Same once-per-stat copy as the player branch: with 2 rankings minCount is 2
                    // and both are copied after the second add.
                    if (minCount == headerExpandedStrings.size())
                        playerStats.addAll(headerExpandedStrings);
                }
            }
        }
    }

    /**
     * Returns the internal list itself, so later digest or loadTestData calls change what the
     * caller holds, and caller edits change the summary.
     */
    public List<LeadersStat> getStats() {
        return playerStats;
    }

    /**
     * Looks up the stored list for the name in the entry's statGroup; HashMap.get returns null
     * when no stat with that name was digested, and a null argument throws NullPointerException.
     */
    public List<LeadersStat> getFilteredStats(LeadersStat stat) {
        return statsPerHeader.get(stat.statGroup);
    }

    /**
     * Fills the summary with fixed sample rows, three per stat group, chosen by statType as in
     * digest. statsPerHeader is left as it is, so getFilteredStats only finds these groups if
     * digest already stored a matching stat name.
     */
    private void loadTestData() {
        List<LeadersStat> stats = new ArrayList<>();

        // Player samples pass 8 and team samples pass 0 as the second argument, the same constants
        // digest uses for each branch.
        if (statType == 0) {
            stats.add(new LeadersStat(2414,
                    8,
                    "Logan Couture",
                    "/static/img/teams/100/hockey/nhl/465_theme_1.png",
                    "1",
                    "12",
                    "Points"));
            stats.add(new LeadersStat(38148,
                    8,
                    "Mark Stone",
                    "/static/img/teams/100/hockey/nhl/9687_theme_1.png",
                    "2",
                    "12",
                    "Points"));
            stats.add(new LeadersStat(87497,
                    8,
                    "Nathan MacKinnon",
                    "/static/img/teams/100/hockey/nhl/463_theme_1.png",
                    "3",
                    "12",
                    "Points"));

            stats.add(new LeadersStat(2414,
                    8,
                    "Logan Couture",
                    "/static/img/teams/100/hockey/nhl/465_theme_1.png",
                    "1",
                    "9",
                    "Goals"));
            stats.add(new LeadersStat(38148,
                    8,
                    "Mark Stone",
                    "/static/img/teams/100/hockey/nhl/9687_theme_1.png",
                    "2",
                    "6",
                    "Goals"));
            stats.add(new LeadersStat(87497,
                    8,
                    "Nathan MacKinnon",
                    "/static/img/teams/100/hockey/nhl/463_theme_1.png",
                    "3",
                    "6",
                    "Goals"));
            stats.add(new LeadersStat(2414,
                    8,
                    "Logan Couture",
                    "/static/img/teams/100/hockey/nhl/465_theme_1.png",
                    "1",
                    "8",
                    "Plus / Minus"));
            stats.add(new LeadersStat(38148,
                    8,
                    "Mark Stone",
                    "/static/img/teams/100/hockey/nhl/9687_theme_1.png",
                    "2",
                    "8",
                    "Plus / Minus"));
            stats.add(new LeadersStat(87497,
                    8,
                    "Nathan MacKinnon",
                    "/static/img/teams/100/hockey/nhl/463_theme_1.png",
                    "3",
                    "7",
                    "Plus / Minus"));
            stats.add(new LeadersStat(2414,
                    8,
                    "Logan Couture",
                    "/static/img/teams/100/hockey/nhl/465_theme_1.png",
                    "1",
                    "1.66",
                    "Goals Against Average"));
            stats.add(new LeadersStat(38148,
                    8,
                    "Mark Stone",
                    "/static/img/teams/100/hockey/nhl/9687_theme_1.png",
                    "2",
                    "1.88",
                    "Goals Against Average"));
            stats.add(new LeadersStat(87497,
                    8,
                    "Nathan MacKinnon",
                    "/static/img/teams/100/hockey/nhl/463_theme_1.png",
                    "3",
                    "2.22",
                    "Goals Against Average"));
        } else {
            stats.add(new LeadersStat(465,
                    0,
                    "Sanjose Sharks",
                    "/static/img/teams/100/hockey/nhl/465_theme_1.png",
                    "1",
                    "9",
                    "Goals Per Game"));
            stats.add(new LeadersStat(9687,
                    0,
                    "Vegas Golden Knights",
                    "/static/img/teams/100/hockey/nhl/9687_theme_1.png",
                    "2",
                    "6",
                    "Goals Per Game"));
            stats.add(new LeadersStat(463,
                    0,
                    "Colorado Avalanche",
                    "/static/img/teams/100/hockey/nhl/463_theme_1.png",
                    "3",
                    "6",
                    "Goals Per Game"));

            stats.add(new LeadersStat(465,
                    0,
                    "Sanjose Sharks",
                    "/static/img/teams/100/hockey/nhl/465_theme_1.png",
                    "1",
                    "9",
                    "Goals Against Per Game"));
            stats.add(new LeadersStat(9687,
                    0,
                    "Vegas Golden Knights",
                    "/static/img/teams/100/hockey/nhl/9687_theme_1.png",
                    "2",
                    "6",
                    "Goals Against Per Game"));
            stats.add(new LeadersStat(463,
                    0,
                    "Colorado Avalanche",
                    "/static/img/teams/100/hockey/nhl/463_theme_1.png",
                    "3",
                    "6",
                    "Goals Against Per Game"));

            stats.add(new LeadersStat(465,
                    0,
                    "Sanjose Sharks",
                    "/static/img/teams/100/hockey/nhl/465_theme_1.png",
                    "1",
                    "8",
                    "Shots Per Game"));
            stats.add(new LeadersStat(9687,
                    0,
                    "Vegas Golden Knights",
                    "/static/img/teams/100/hockey/nhl/9687_theme_1.png",
                    "2",
                    "8",
                    "Shots Per Game"));
            stats.add(new LeadersStat(463,
                    0,
                    "Colorado Avalanche",
                    "/static/img/teams/100/hockey/nhl/463_theme_1.png",
                    "3",
                    "7",
                    "Shots Per Game"));

            // This block reuses the group name of an earlier block, so the team sample summary
            // holds six rows under that name.
            stats.add(new LeadersStat(465,
                    0,
                    "Sanjose Sharks",
                    "/static/img/teams/100/hockey/nhl/465_theme_1.png",
                    "1",
                    "1.66",
                    "Goals Against Per Game"));
            stats.add(new LeadersStat(9687,
                    0,
                    "Vegas Golden Knights",
                    "/static/img/teams/100/hockey/nhl/9687_theme_1.png",
                    "2",
                    "1.88",
                    "Goals Against Per Game"));
            stats.add(new LeadersStat(463,
                    0,
                    "Colorado Avalanche",
                    "/static/img/teams/100/hockey/nhl/463_theme_1.png",
                    "3",
                    "2.22",
                    "Goals Against Per Game"));

            stats.add(new LeadersStat(465,
                    0,
                    "Sanjose Sharks",
                    "/static/img/teams/100/hockey/nhl/465_theme_1.png",
                    "1",
                    "12",
                    "Points"));
            stats.add(new LeadersStat(9687,
                    0,
                    "Vegas Golden Knights",
                    "/static/img/teams/100/hockey/nhl/9687_theme_1.png",
                    "2",
                    "12",
                    "Points"));
            stats.add(new LeadersStat(463,
                    0,
                    "Colorado Avalanche",
                    "/static/img/teams/100/hockey/nhl/463_theme_1.png",
                    "3",
                    "12",
                    "Points"));
        }

        // Refilled in place rather than reassigned, so a list obtained earlier from getStats shows
        // the sample rows.
        playerStats.clear();
        playerStats.addAll(stats);
    }
}
