/*
 * Describes one league group, parsed from a JSONObject through the JSONWrapper getters and also
 * mapped by Gson through SerializedName keys. It points to its parent league by leagueId and to a
 * sport by sportId; each is resolved through the AddisonLibApp lookups on first use and cached in
 * a transient field. Groups sort by displayOrder, then by name, and displayOrder -1 hides a group.
 */
package com.zalsavan.libaddison.model;

import com.google.gson.annotations.SerializedName;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.network.JSONWrapper;

import org.json.JSONObject;

public class LeagueGroup extends JSONWrapper implements Comparable<LeagueGroup> {
    public static final String CACHE_KEY = "league_group_cache";

    @SerializedName("id")
    public int id;
    @SerializedName("sport_id")
    public int sportId;
    @SerializedName("slug")
    public String slug;
    @SerializedName("short_name")
    public String shortName;
    @SerializedName("super_short_name")
    public String superShortName;
    @SerializedName("other_names")
    public String otherNames;
    @SerializedName("has_team_logos")
    public boolean hasTeamLogos;
    @SerializedName("team_name_prefix")
    public String teamNamePrefix;
    @SerializedName("pref_order")
    public int prefOrder;
    @SerializedName("display_order")
    public int displayOrder;
    @SerializedName("has_standings")
    public boolean hasStandings;
    @SerializedName("has_roster")
    public boolean hasRoster;
    @SerializedName("has_country_flags")
    public boolean hasCountryFlags;
    @SerializedName("rule_auto_select")
    public boolean ruleAutoSelect;
    @SerializedName("rule_global_auto_select")
    public boolean ruleGlobalAutoSelect;
    @SerializedName("kind")
    public String kind;
    @SerializedName("league_id")
    public int leagueId;
    @SerializedName("name")
    public String name;

    @SerializedName("logo_url")
    public Object logoUrl;

    /**
     * Filled lazily by the getters; a null lookup result is not kept, so the lookup is retried on
     * the next call.
     */
    private transient League league;
    private transient Sport sport;

    public LeagueGroup(JSONObject json) {
        super(json);
        id = getInt("id");
        sportId = getInt("sport_id");
        slug = getString("slug");
        shortName = getString("short_name");
        superShortName = getString("super_short_name");
        otherNames = getString("other_names");
        hasTeamLogos = getBoolean("has_team_logos");
        teamNamePrefix = getString("team_name_prefix");
        prefOrder = getInt("pref_order");
        displayOrder = getInt("display_order");
        hasStandings = getBoolean("has_standings");
        hasRoster = getBoolean("has_roster");
        hasCountryFlags = getBoolean("has_country_flags");
        ruleAutoSelect = getBoolean("rule_auto_select");
        ruleGlobalAutoSelect = getBoolean("rule_global_auto_select");
        kind = getString("kind");
        leagueId = getInt("league_id");
        name = getString("name");
        // logoUrl holds whatever AddisonLibApp.parseUrl returns for the raw logo_url value, read
        // straight from json rather than through a getter.
        logoUrl = AddisonLibApp.parseUrl(json.opt("logo_url"));
    }

    public static LeagueGroup getLeagueGroupById(int id) {
        return AddisonLibApp.getApp().getLeagueGroupById(id);
    }

    public League getLeague() {
        if (league == null) {
            league = League.getLeagueById(leagueId);
        }
        return league;
    }

    public Sport getSport() {
        if (sport == null) {
            sport = Sport.getSportById(sportId);
        }
        return sport;
    }

    public boolean isVisible() {
        // -1 hides the group, and League.getLeagueGroups drops hidden groups before sorting.
        return displayOrder != -1;
    }

    @Override
    public int compareTo(LeagueGroup another) {
        // Sorts by displayOrder ascending, then by name in String order, so two groups with
        // displayOrder 1 compare by name. name must be non-null when display orders tie.
        int result = Integer.valueOf(this.displayOrder).compareTo(another.displayOrder);
        if (result == 0) {
            result = this.name.compareTo(another.name);
        }
        return result;
    }

}
