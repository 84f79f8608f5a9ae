/*
 * Represents a team parsed from server JSON. Its identity is its team, league and sport ids, and
 * its natural order is by name. It also builds image URLs from a league's templates, and asks the
 * app-wide sport registry whether the team belongs to a leaderboard sport.
 */
package com.zalsavan.libaddison.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.network.JSONWrapper;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Team extends JSONWrapper implements Comparable<Team> {
    public static final Team NULL = null;
    /**
     * Team type codes; neither constructor here sets the type field.
     */
    public static final int TYPE_COLLECTIVE = 0;
    public static final int TYPE_INDIVIDUAL = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_AGGREGATE = 3;
    public static final int TYPE_DYNAMIC = 4;
    public static final int TYPE_TBD = 5; //Used for TBD Games
    public static final String TEAM_LOGO_TEMPLATE_KEY = "team_logo";
    public static final String CAR_MANUFACTURER_TEMPLATE_KEY = "car_manufacturer";
    public static final String CAR_NUMBER_TEMPLATE_KEY = "car_number";
    public static final String CACHE_KEY = "teams_cache";

    @SerializedName("alias")
    public String teamAlias;

    @SerializedName("name")
    public String teamName;

    @SerializedName("short_name")
    public String teamShortName;

    @SerializedName("logo_url")
    public Object logoUrl;

    @SerializedName("id")
    public int teamId;

    @SerializedName("league_id")
    public int leagueId;

    @SerializedName("league_group_id")
    public int leagueGroupId;

    @SerializedName("sport_id")
    public int sportId;

    public String subtitle;

    public int type;

    public Team() {
        super(new JSONObject());
    }

    /**
     * Reads fields through the JSONWrapper getters, storing logo_url as a string. It then swaps
     * mJson for an empty object, so the source JSON is dropped.
     */
    public Team(JSONObject json) {
        super(json);
        teamId = getInt("id");
        sportId = getInt("sport_id");
        leagueId = getInt("league_id");
        leagueGroupId = getInt("league_group_id");
        teamAlias = getString("alias");
        teamName = getString("name");
        teamShortName = getString("short_name");
        logoUrl = getString("logo_url");
        subtitle = getString("subtitle");
        mJson = new JSONObject();
    }

    /**
     * Fetches the template under key from the league's imageTemplates and replaces each "{name}"
     * placeholder with its value, e.g. "logos/{team_id}.png" with team_id=12 gives "logos/12.png",
     * then makes the result absolute. A missing key is logged and leaves url empty before
     * getAbsoluteUrl. A null league returns an empty string directly. replacements must be
     * non-null whenever templates exist.
     */
    public static String getImageTemplateUrl(League league, String key, Map<String, String> replacements) {
        AddisonLib.getConfiguration().getServer();
        String url;
        if (league != null) {
            JSONObject templates = league.imageTemplates;
            url = "";
            if (!LibHelper.isEmpty(templates)) {
                try {
                    url = templates.getString(key);
                    for (Map.Entry<String, String> replacement : replacements.entrySet()) {
                        String searchString = replacement.getKey();
                        String replacementString = replacement.getValue();
                        url = url.replace("{" + searchString + "}", replacementString);
                    }
                } catch (JSONException exception) {
                    Log.e("::AddisonLib::", "Error: could not get image template " + exception);
                }
            }
            url = LibHelper.getAbsoluteUrl(url);
        } else {
            url = "";
        }
        Log.d("::AddisonLib::", "imageTemplateUrl: " + url);
        return url;
    }

    /**
     * Teams are equal when team, league and sport ids all match; names and other fields are
     * ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Team) {
            if (this == obj) return true;
            Team that = (Team) obj;
            return (teamId == that.teamId && leagueId == that.leagueId && sportId == that.sportId);
        }
        return false;
    }

    /**
     * Orders by teamName; if either name is null the teams compare as equal. another must be
     * non-null.
     */
    @Override
    public int compareTo(Team another) {
        if (teamName != null && another.teamName != null) {
            return teamName.compareTo(another.teamName);
        }
        return 0;
    }

    /**
     * True only when the team's sport resolves and its slug is golf or race.
     */
    public boolean isLeaderBoardTeam() {
        Sport sport = AddisonLibApp.getApp().getSportById(sportId);
        return sport != null && Sport.LEADERBOARD_SPORT_SLUGS.contains(sport.slug);
    }

    @Override
    public String toString() {
        return teamShortName;
    }
}
