/*
 * Gson-shaped node of a collapsible menu tree: a typed entry with names of three lengths, an
 * object id, an optional logo, string args, nested children and feature flags.
 */
package com.zalsavan.libaddison.model;

import java.util.HashMap;
import java.util.List;

public class CollapsibleItem {

    //structure
    public String name;
    public String short_name;
    public String super_short_name;
    public String type;
    public int object_id;
    /**
     * Declared as Object, so the logo value is not limited to a string.
     */
    public Object logo_url;
    public List<CollapsibleItem> children;
    public HashMap<String, String> args;

    public boolean has_team_news
            , has_league_news
            , hide_depth_chart
            , hide_from_league_menu
            , has_leagueinfo
            , has_favorites_team
            , has_favorites_league
            , teams_in_favorites_carousel
            , league_in_favorites_carousel
            , has_collective_teams
            , has_missing_teams
            , has_player_favorites_teams;
}
