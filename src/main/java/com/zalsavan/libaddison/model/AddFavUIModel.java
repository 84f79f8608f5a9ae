/*
 * Turns a Sport, League or LeagueGroup into one row model for an add-favorite list. Each
 * constructor copies the display name and the ids that its source has, and tags the row with a
 * TYPE_ constant.
 */
package com.zalsavan.libaddison.model;

public class AddFavUIModel {

    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_SPORT = 1;
    public static final int TYPE_LEAGUE = 2;
    public static final int TYPE_LEAGUE_GROUP = 3;

    public String displayName;
    /**
     * An id the source does not supply stays at -1, so a sport row keeps leagueId and leagueGrpId
     * at -1.
     */
    public int leagueGrpId = -1;
    public int sportId = -1;
    public int leagueId = -1;
    /**
     * Starts at -1, the same value as TYPE_UNKNOWN, but each of the three constructors replaces
     * it.
     */
    public int dataType = -1;

    public AddFavUIModel(Sport sport) {
        this.displayName = sport.name;
        this.sportId = sport.id;
        dataType = TYPE_SPORT;
    }

    public AddFavUIModel(League league) {
        this.displayName = league.name;
        this.sportId = league.sportId;
        this.leagueId = league.id;
        this.dataType = TYPE_LEAGUE;
    }

    public AddFavUIModel(LeagueGroup league) {
        // A group row shows the short name, not the full name, and keeps both the group id and its
        // parent league id.
        this.displayName = league.shortName;
        this.sportId = league.sportId;
        this.leagueGrpId = league.id;
        this.leagueId = league.leagueId;
        this.dataType = TYPE_LEAGUE_GROUP;
    }

    @Override
    public String toString() {
        return "AddFavUIModel{" +
                "displayName='" + displayName + '\'' +
                ", leagueGrpId=" + leagueGrpId +
                ", sportId=" + sportId +
                ", leagueId=" + leagueId +
                ", dataType=" + dataType +
                '}';
    }
}
