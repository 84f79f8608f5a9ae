/*
 * Describes a watch tab, which may have child tabs; its focus picks which name and id it reports.
 */
package com.zalsavan.libaddison.model;

import java.util.List;
import java.util.Map;

public class WatchTab {
    public String sport_id;
    public String sport;
    public String league;
    public String league_id;
    public String team;
    public String team_id;
    public String channel;
    public String channel_id;
    public String callsign;
    public String focus;

    public boolean filter;

    public boolean required_filter;

    public Map<String, String> logo_url;

    public List<WatchTab> children;

    /**
     * focus is lowercased before matching, so "Team" returns team. Unknown focuses give an empty
     * string, and a null focus throws NullPointerException.
     */
    public String getTitle() {
        switch (focus.toLowerCase()) {
            case "sport":
                return sport;
            case "league":
                return league;
            case "team":
                return team;
            case "channel":
            case "goldpass":
                return channel;
            default:
                return "";
        }
    }

    /**
     * focus is matched exactly as given, case-sensitively. The chosen id string is parsed as an
     * int, so a non-numeric id throws NumberFormatException. Unmatched focuses return -1.
     */
    public int getId() {
        switch (focus) {
            case "Sport":
                return Integer.parseInt(sport_id);
            case "league":
                return Integer.parseInt(league_id);
            case "team":
                return Integer.parseInt(team_id);
            case "channel":
            case "goldpass":
                return Integer.parseInt(channel_id);
            default:
                return -1;
        }
    }
}
