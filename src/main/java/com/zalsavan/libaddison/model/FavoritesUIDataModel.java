/*
 * Wraps one League, LeagueGroup or Sport chosen by the constructor, which also sets a matching
 * type code. Every accessor checks the references in a fixed order and answers from the first
 * non-null one, otherwise it returns "unknown", -1 or an empty string. League-group activity is
 * resolved by looking up the owning league through AddisonLibApp. A special local-sports item
 * wraps a shared placeholder Sport and is marked by a private flag.
 */
package com.zalsavan.libaddison.model;

import com.zalsavan.libaddison.AddisonLibApp;

public class FavoritesUIDataModel {
    public League league;
    public LeagueGroup leagueGroup;
    public Sport sport;
    public boolean isTennis;
    /**
     * Each constructor overwrites this: 1 for a league, 2 for a league group, 3 for a sport.
     */
    public int type = -1;
    public boolean isSelected;

    /**
     * This is a fake instance of a sport to be used when we create a local sport item for the item
     */
    public static final Sport LOCAL_SPORTS_FAKE_SPORT = new Sport("local", -10, "Local Teams", 0, "at", 0);
    public static final int LOCAL_SPORT_ID = -10;

    /**
     * Only getLocalSportItem sets this flag, so wrapping LOCAL_SPORTS_FAKE_SPORT through the
     * public constructor still reports false.
     */
    private boolean isLocalSport;



    public FavoritesUIDataModel(League league) {
        this.league = league;
        this.type = 1;
    }

    public FavoritesUIDataModel(LeagueGroup leagueGroup) {
        this.leagueGroup = leagueGroup;
        this.type = 2;
    }

    public FavoritesUIDataModel(Sport sport) {
        this.sport = sport;
        this.type = 3;
    }

    /**
     * Provide a local sport item to be used.
     * Add this to the list wherever you want this to show up
     * @return the local sport item
     */
    public static FavoritesUIDataModel getLocalSportItem() {
        FavoritesUIDataModel item = new FavoritesUIDataModel(LOCAL_SPORTS_FAKE_SPORT);
        item.isLocalSport = true;
        return item;
    }

    public String getName() {
        return toString();
    }

    /**
     * Precedence is league, then sport, then league group. Sports have no short name, so their
     * full name is used.
     */
    public String getShortName() {
        if (league != null) {
            return league.shortName;
        } else if (sport != null) {
            return sport.name;
        } else if (leagueGroup != null) {
            return leagueGroup.shortName;
        } else {
            return "unknown";
        }
    }

    public String getSuperShortName() {
        if (league != null) {
            return league.superShortName;
        } else if (sport != null) {
            return sport.name;
        } else if (leagueGroup != null) {
            return leagueGroup.superShortName;
        } else {
            return "unknown";
        }
    }

    public String toString() {
        if (league != null) {
            return league.name;
        } else if (sport != null) {
            return sport.name;
        } else if (leagueGroup != null) {
            return leagueGroup.name;
        } else {
            return "unknown";
        }
    }

    public int getId() {
        if (league != null) {
            return league.id;
        } else if (sport != null ) {
            return sport.id;
        } else if (leagueGroup != null) {
            return leagueGroup.id;
        } else {
            return -1;
        }
    }

    /**
     * A league collapses if it has a league group list or its sport collapses. A league group
     * always yields false.
     */
    public boolean canCollapseList() {
        if (league != null) {
            return league.hasLeagueGroupList || league.getSport().canCollapseList();
        } else if (sport != null ) {
            return sport.canCollapseList();
        }
        return false;
    }

    /**
     * A sport is never active. A league group counts as active only if the app finds its league by
     * leagueId and that league is active.
     */
    public boolean isActive() {
        if (league != null) {
            return league.isActive();
        } else if (sport != null ) {
            return false;
        } else if (leagueGroup != null) {
            League league = AddisonLibApp.getApp().getLeagueById(leagueGroup.leagueId);
            return league != null && league.isActive();
        }
        return false;
    }

    /** helper method for retrieving the sport id of the uidatamodel */
    public int getSportId() {
        if (league != null) {
            return league.sportId;
        } else if (sport != null ) {
            return sport.id;
        } else if (leagueGroup != null) {
            return leagueGroup.sportId;
        }
        return -1;
    }

    /** helper method for retrieving the league id of the uidatamodel */
    public int getLeagueId() {
        // A sport-only item has no league, so it falls through to -1.
        if (league != null) {
            return league.id;
        } else if (leagueGroup != null) {
            return leagueGroup.leagueId;
        }
        return  -1;
    }

    /** helper method for retrieving the league group id of the uidatamodel */
    public int getLeagueGroupId() {
        if (leagueGroup != null) {
            return leagueGroup.id;
        }
        return -1;
    }

    public String getSlug() {
        if (league != null) {
            return league.slug;
        } else if (sport != null) {
            return sport.slug;
        } else if (leagueGroup != null) {
            return leagueGroup.slug;
        }
        return "";
    }

    public boolean isLocalSport() {
        return isLocalSport;
    }
}
