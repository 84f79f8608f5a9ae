/*
 * Describes one league, built either from a JSONObject through the JSONWrapper getters or by
 * copying another League, and also readable by Gson through the SerializedName keys. Lookups by id
 * or slug, sport resolution, league groups and competitions are all delegated to the AddisonLibApp
 * singleton. The Sport is resolved lazily and cached in a transient field; compareTo and
 * getSportLeagueSlug build on it, while ordering and visibility also use displayOrder, where -1
 * means hidden.
 */
package com.zalsavan.libaddison.model;

import com.google.gson.annotations.SerializedName;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.network.JSONWrapper;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class League extends JSONWrapper implements Comparable<League> {
    public static final String CACHE_KEY = "league_cache";

    @SerializedName("id")
    public int id;
    @SerializedName("sport_id")
    public int sportId;
    @SerializedName("name")
    public String name;
    @SerializedName("short_name")
    public String shortName;
    @SerializedName("super_short_name")
    public String superShortName;
    @SerializedName("has_team_logos")
    public boolean hasTeamLogos;
    @SerializedName("has_standings")
    public boolean hasStandings;
    @SerializedName("team_name_prefix")
    public String teamNamePrefix;
    @SerializedName("has_roster")
    public boolean hasRoster;
    @SerializedName("has_country_flags")
    public boolean hasCountryFlags;

    /**
     * Has no SerializedName, so Gson uses the field name as its key; the JSON constructor fills it
     * from the super_short_name key.
     */
    public String otherNames;
    @SerializedName("rule_auto_select")
    public boolean ruleAutoSelect;
    @SerializedName("image_templates")
    public JSONObject imageTemplates;
    @SerializedName("slug")
    public String slug;
    @SerializedName("pref_order")
    public int prefOrder;
    @SerializedName("display_order")
    public int displayOrder;
    @SerializedName("display_records_format")
    public String displayRecordsFormat;
    /**
     * Holds whatever AddisonLibApp.parseUrl returns for the raw logo_url value.
     */
    @SerializedName("logo_url")
    public Object logoUrl;

    /**
     * Set on first use by getSport; transient, so Gson neither writes nor reads it.
     */
    private transient Sport sport;
    public transient boolean hasLeagueGroupList;

    public League(JSONObject json) {
        super(json);
        id = getInt("id");
        sportId = getInt("sport_id");
        name = getString("name");
        shortName = getString("short_name");
        superShortName = getString("super_short_name");
        hasTeamLogos = getBoolean("has_team_logos");
        hasStandings = getBoolean("has_standings");
        teamNamePrefix = getString("team_name_prefix");
        hasRoster = getBoolean("has_roster");
        hasCountryFlags = getBoolean("has_country_flags");
        otherNames = getString("super_short_name");
        ruleAutoSelect = getBoolean("rule_auto_select");
        imageTemplates = getJsonObject("image_templates");
        slug = getString("slug");
        prefOrder = getInt("pref_order");
        displayOrder = getInt("display_order");
        displayRecordsFormat = getString("display_records_format");
        logoUrl = AddisonLibApp.parseUrl(json.opt("logo_url"));

        // Once every field is read, the inherited mJson is replaced with an empty JSONObject.
        mJson = new JSONObject();
    }

    /**
     * Starts from an empty JSONObject and copies the scalar and name fields. imageTemplates,
     * displayRecordsFormat, logoUrl, sport and hasLeagueGroupList are not copied, so they keep
     * their defaults, and sport resolves again on the first getSport call.
     */
    public League(League league) {
        super(new JSONObject());
        id = league.id;
        sportId = league.sportId;
        name = league.name;
        shortName = league.shortName;
        superShortName = league.superShortName;
        hasTeamLogos = league.hasTeamLogos;
        hasStandings = league.hasStandings;
        teamNamePrefix = league.teamNamePrefix;
        hasRoster = league.hasRoster;
        hasCountryFlags = league.hasCountryFlags;
        otherNames = league.otherNames;
        ruleAutoSelect = league.ruleAutoSelect;
        slug = league.slug;
        prefOrder = league.prefOrder;
        displayOrder = league.displayOrder;
    }

    public static League getLeagueById(int id) {
        return AddisonLibApp.getApp().getLeagueById(id);
    }

    public static League getLeagueBySportLeagueSlug(String sportLeagueSlug) {
        return AddisonLibApp.getApp().getLeagueBySportLeagueSlug(sportLeagueSlug);
    }

    /**
     * A null other makes this return 1, and a league whose Sport is null returns -1. Otherwise
     * leagues order by sport, then displayOrder ascending, then superShortName; for the same
     * sport, displayOrder 2 against 5 gives -1.
     */
    @Override
    public int compareTo(League another) {
        if (another == null) {
            return 1;
        }
        Sport sport = getSport();
        if (sport == null) {
            return -1;
        }
        Sport anotherSport = another.getSport();
        if (anotherSport == null) {
            return 1;
        }
        int result = sport.compareTo(anotherSport);
        if (result == 0) {
            result = Integer.valueOf(displayOrder).compareTo(another.displayOrder);
        }
        // The tie-break is skipped when this superShortName is null, which leaves 0.
        if (result == 0 && superShortName != null) {
            result = this.superShortName.compareTo(another.superShortName);
        }
        return result;
    }

    public Sport getSport() {
        // A null lookup result is not kept, so the lookup repeats on the next call.
        if (sport == null) {
            sport = Sport.getSportById(sportId);
        }
        return sport;
    }

    public static String generateSportLeagueSlug(String sportSlug, String leagueSlug) {
        return sportSlug + "." + leagueSlug;
    }

    public String getSportLeagueSlug() {
        if (sport == null) {
            sport = getSport(); // cache the Sport
        }
        // Yields 'sportSlug.leagueSlug', or an empty string when no Sport resolves.
        return sport != null ? generateSportLeagueSlug(sport.slug, slug) : "";
    }
    public boolean isVisible() {
        // displayOrder -1 marks a hidden league; any other value, including 0, is visible.
        return displayOrder != -1;
    }

    public List<LeagueGroup> getLeagueGroups() {
        final List<LeagueGroup> leagueGroups = new ArrayList<>();
        try {
            // Keeps the visible groups of this league, then sorts them by displayOrder and name.
            // Any Throwable is swallowed, and the list built so far is returned.
            for (LeagueGroup nextLeagueGroup : AddisonLibApp.getApp().getLeagueGroups().values()) {
                if (!nextLeagueGroup.isVisible()) {
                    continue;
                }
                if (nextLeagueGroup.leagueId == this.id) {
                    leagueGroups.add(nextLeagueGroup);
                }
            }
            Collections.sort(leagueGroups);
        } catch (Throwable ignored) {
        }
        return leagueGroups;
    }

    public boolean isActive() {
        // Returns true as soon as any competition of this league reports active; an empty list
        // gives false.
        List<Competition> competitions = AddisonLibApp.getApp().getCompetitionListByLeagueId(id);
        if (!LibHelper.isEmpty(competitions)) {
            for (Competition nextCompetition : competitions) {
                if (nextCompetition.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static class DisplayOrderComparator implements Comparator<League> {
        @Override
        public int compare(League left, League right) {
            // Sorts by displayOrder ascending: 3 against 7 gives -4, so left comes first.
            return left.displayOrder - right.displayOrder;
        }
    }

}
