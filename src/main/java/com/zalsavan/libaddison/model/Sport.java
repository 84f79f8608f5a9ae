/*
 * Describes a sport, built either from a server JSON object or from explicit values, and orders
 * sports by display order, then by name. It resolves its visible leagues from the app-wide league
 * registry. It also exposes slug-based checks: LEADERBOARD_SPORT_SLUGS (golf and race) and
 * canCollapseList.
 */
package com.zalsavan.libaddison.model;

import com.google.gson.annotations.SerializedName;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.network.JSONWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Sport extends JSONWrapper implements Comparable<Sport> {

    public static final String CACHE_KEY = "sport_cache";
    public static final String GOLF_SLUG = "golf";
    public static final String CRICKET_SLUG = "cricket";
    public static final String TENNIS_SLUG = "tennis";
    public static final String AUTO_RACING_SLUG = "race";
    public static final List<String> LEADERBOARD_SPORT_SLUGS = Arrays.asList(GOLF_SLUG, AUTO_RACING_SLUG);
    public static final int TEAM_ORDER_AWAY_FIRST = 0;

    public static final int TEAM_ORDER_HOME_FIRST = 1;

    @SerializedName("name")
    public String name;

    @SerializedName("slug")
    public String slug;

    @SerializedName("id")
    public int id;

    @SerializedName("logo_url")
    public Object logoUrl;

    @SerializedName("minimum_version")
    public String minimumAPIVersion;

    @SerializedName("pref_order")
    public int prefOrder;

    @SerializedName("display_order")
    public int displayOrder;

    @SerializedName("game_preposition")
    public String gamePreposition;

    @SerializedName("team_order")
    public int teamOrder;

    @SerializedName("team_entity_type")
    public int teamEntityType;

    @SerializedName("game_title_type")
    public int gameTitleType;

    public static Sport getSportById(int sport_id) {
        return AddisonLibApp.getApp().getSportById(sport_id);
    }

    /**
     * Copies each field out of the wrapped JSON through the JSONWrapper getters. It then replaces
     * mJson with an empty object, so the source JSON is not kept after construction.
     */
    public Sport(JSONObject json) {
        super(json);
        id = getInt("id");
        name = getString("name");
        slug = getString("slug");
        minimumAPIVersion = getString("minimum_version");
        prefOrder = getInt("pref_order");
        displayOrder = getInt("display_order");
        gamePreposition = getString("game_preposition");
        teamOrder = getInt("team_order");
        teamEntityType = getInt("team_entity_type");
        gameTitleType = getInt("game_title_type");
        logoUrl = AddisonLibApp.parseUrl(json.opt("logo_url"));
        mJson = new JSONObject();
    }

    /**
     * Builds a sport without JSON. teamOrder is always away-first. gamePreposition defaults to
     * "at" when null and is otherwise stored trimmed, e.g. " vs " becomes "vs".
     */
    public Sport(String aSlug, int aId, String aName, int aDisplayOrder, String gamePreposition, int teamEntityType) {
        super(null);
        name = aName;
        slug = aSlug;
        id = aId;
        displayOrder = aDisplayOrder;
        teamOrder = TEAM_ORDER_AWAY_FIRST;
        this.teamEntityType = teamEntityType;
        this.gamePreposition = gamePreposition;
        if (gamePreposition == null) {
            this.gamePreposition = "at";
        } else {
            this.gamePreposition = gamePreposition.trim();
        }
    }

    /**
     * Returns visible leagues whose sportId equals this id, sorted by League's own ordering. Any
     * error during the scan or the sort is dropped and whatever was gathered is returned, so the
     * result is never null.
     */
    public List<League> getLeagues() {
        List<League> leagues = new ArrayList<League>();
        try {
            for (League league : AddisonLibApp.getApp().getLeagues().values()) {
                if (league.isVisible() && league.sportId == id) {
                    leagues.add(league);
                }
            }
            Collections.sort(leagues);
        } catch (Throwable t) {
        }
        return leagues;
    }

    /**
     * A null argument compares as smaller. A lower displayOrder sorts first (2 before 5), and
     * equal orders fall back to name. Any exception, such as from a null name, yields 0.
     */
    @Override
    public int compareTo(Sport another) {
        if (another == null) {
            return 1;
        }
        try {
            if (displayOrder != another.displayOrder) {
                return Integer.valueOf(displayOrder).compareTo(another.displayOrder);
            } else {
                return name.compareTo(another.name);
            }
        } catch (Throwable t) {
        }
        return 0;
    }

    /**
     * Case-insensitive match against six slugs; slug must be non-null.
     */
    public boolean canCollapseList() {
        return slug.equalsIgnoreCase("soccer") ||
                slug.equalsIgnoreCase("cricket") ||
                slug.equalsIgnoreCase("rugby") ||
                slug.equalsIgnoreCase("tennis") ||
                slug.equalsIgnoreCase("golf") ||
                slug.equalsIgnoreCase("race");

    }
}
