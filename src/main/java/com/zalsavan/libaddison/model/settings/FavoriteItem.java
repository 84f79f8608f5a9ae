/*
 * Represents one user favorite as a numeric type code plus an id, with a creation time, an
 * Olympics flag and per-favorite alert settings. The getters do not cache any related data. On
 * each call they resolve the id through the AddisonLibApp singleton's lookups for leagues, teams,
 * league groups, games, sports or players, and they pick a branch by type. When a lookup fails or
 * the type is not handled, they fall back to -1, an empty string or null. equals and hashCode use
 * only type and id, so two items with the same target compare equal whatever their timestamps or
 * alerts hold.
 */
package com.zalsavan.libaddison.model.settings;

import com.google.gson.annotations.SerializedName;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueGroup;
import com.zalsavan.libaddison.model.ServerFavoriteModel;
import com.zalsavan.libaddison.model.Sport;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.player.PlayerDataModel;
import com.zalsavan.libaddison.util.log.LibHelper;

public class FavoriteItem
{
    /**
     * Type codes stored in type. TYPE_GENRE, TYPE_CHANNEL and TYPE_GOLDPASS have no branch in any
     * getter here, so they yield -1, "" or null. TYPE_SPORT is handled only by getLogoUrl.
     */
    public static final int TYPE_TEAM = 0;
    public static final int TYPE_LEAGUE = 1;
    public static final int TYPE_LEAGUE_GROUP = 2;
    public static final int TYPE_SPORT = 3;
    public static final int TYPE_GAME = 4;
    public static final int TYPE_GENRE = 5;
    public static final int TYPE_CHANNEL = 6;
    public static final int TYPE_GOLDPASS = 7;
    public static final int TYPE_PLAYER = 8;

    /**
     * Decides how id is read: as a team, league, league group, game, sport or player id.
     */
    public int type;
    public int id;
    /**
     * Gson reads and writes this field under the JSON key "time" rather than the field name.
     */
    @SerializedName("time")
    public long createdTime;
    /**
     * Computed only by the server-model constructor, and only for league and team favorites. It
     * makes the name and subtitle getters prefer short names.
     */
    public boolean isOlympics;
    /**
     * Left null by the type-only constructor; the server-model constructor always creates it.
     */
    public FavAlertStorageModel alert;

    /**
     * Stamps createdTime with the current epoch milliseconds. id stays 0 until the caller assigns
     * it.
     */
    public FavoriteItem(int type)
    {
        this.type = type;
        this.createdTime = System.currentTimeMillis();
    }

    /**
     * No-arg constructor that Gson can instantiate through. Fields not present in the JSON keep
     * their Java defaults.
     */
    private FavoriteItem()
    {
    }

    /**
     * Builds a favorite from a server record. Unlike the type-only constructor, it does not set
     * createdTime, which stays 0. The alert flags are copied from the server model, and isOlympics
     * is then derived from cached league and sport data.
     */
    public FavoriteItem(ServerFavoriteModel item, int id, int type)
    {
        this.type = type;
        this.id = id;
        this.alert = new FavAlertStorageModel();

        // The server sends a numeric threshold, and the app's alert settings map it to the stored
        // fan_mode value.
        AlertsSettingsMap alertSetting = AddisonLibApp.getApp().getAlertSetting();
        this.alert.game_excitement = item.alertsOn;
        this.alert.fan_mode = alertSetting.getFanMode(item.alertsThreshHold);


        this.alert.game_reminder = item.game_reminder;
        this.alert.scoring_plays = item.scoring_plays;
        this.alert.game_updates = item.scoring_updates;
            this.alert.game_start = item.game_start;
            this.alert.game_recap = item.game_recap;
            this.alert.news_alert = item.news_alert;

        // A league counts as Olympic when its slug starts with "oly-" or its sport's slug is
        // exactly "olympics". For example, slug "oly-hockey" gives true. If the league or its
        // sport is not in the app cache, isOlympics stays false.
        if (type == TYPE_LEAGUE)
        {
            League league = AddisonLibApp.getApp().getLeagueById(id);
            if (league != null){
                Sport sport = league.getSport();
                if (sport != null)
                {
                    this.isOlympics = league.slug.startsWith("oly-") || sport.slug.equals("olympics");
                }
            }
        }
        else if (type == TYPE_TEAM)
        {
            // Team favorites reach their sport through the team's leagueId, and only when the team
            // is found among the app's favorite teams.
            Team team = AddisonLibApp.getApp().getFavoriteTeamByTeamId(id);
            if (team != null)
            {
                League league = AddisonLibApp.getApp().getLeagueById(team.leagueId);
                if (league != null){
                    Sport sport = league.getSport();
                    if (sport != null)
                    {
                        this.isOlympics = league.slug.startsWith("oly-") || sport.slug.equals("olympics");
                    }
                }
            }
        }
    }

    /**
     * Returns -1 when the type has no branch (sport, player and others) or when the lookup misses.
     * A league favorite returns its own id without any lookup. A team whose cached leagueId is 5
     * returns 5.
     */
    public int getLeagueId()
    {
        int leagueId = -1;
        if (type == TYPE_LEAGUE)
        {
            leagueId = id;
        }
        else if (type == TYPE_TEAM)
        {
            Team favTeamById = AddisonLibApp.getApp().getFavoriteTeamByTeamId(id);
            if (favTeamById != null)
            {
                leagueId = favTeamById.leagueId;
            }
        }
        else if (type == TYPE_LEAGUE_GROUP)
        {
            LeagueGroup leagueGroup = AddisonLibApp.getApp().getLeagueGroupById(id);
            if (leagueGroup != null)
            {
                leagueId = leagueGroup.leagueId;
            }
        }
        else if (type == TYPE_GAME)
        {
            GameDataModel game = AddisonLibApp.getApp().getGameById(id);
            if (game != null)
            {
                leagueId = game.league_id;
            }
        }

        return leagueId;
    }

    /**
     * Same fallback rules as getLeagueId, but a league favorite needs a lookup here because its
     * sportId lives on the League record.
     */
    public int getSportId()
    {
        int sportId = -1;
        if (type == TYPE_LEAGUE)
        {
            League favLeagueById = AddisonLibApp.getApp().getLeagueById(id);
            if (favLeagueById != null)
            {
                sportId = favLeagueById.sportId;
            }
        }
        else if (type == TYPE_TEAM)
        {
            Team favTeamById = AddisonLibApp.getApp().getFavoriteTeamByTeamId(id);
            if (favTeamById != null)
            {
                sportId = favTeamById.sportId;
            }
        }
        else if (type == TYPE_LEAGUE_GROUP)
        {
            LeagueGroup leagueGroup = AddisonLibApp.getApp().getLeagueGroupById(id);
            if (leagueGroup != null)
            {
                sportId = leagueGroup.sportId;
            }
        }
        else if (type == TYPE_GAME)
        {
            GameDataModel game = AddisonLibApp.getApp().getGameById(id);
            if (game != null)
            {
                sportId = game.sport_id;
            }
        }
        return sportId;
    }

    /**
     * Display name chosen by type. Whenever isOlympics is set and a short name is non-empty, the
     * short name wins over the full name. Unresolved or unhandled types return "".
     */
    public String getFavoriteName()
    {
        String teamName = "";
        if (type == TYPE_LEAGUE)
        {
            // League names come from the league-menu item first. The League record is consulted
            // only when no menu item exists for this id.
            CollapsibleItem favoritesLeagues = AddisonLibApp.getApp().getLeagueMenuLeagueItemsByLeagueId(id);
            if (favoritesLeagues != null)
            {
                if (isOlympics && !LibHelper.isEmpty(favoritesLeagues.short_name))
                {
                    teamName = favoritesLeagues.short_name;
                }
                else
                {
                    teamName = favoritesLeagues.name;
                }
            }
            else
            {
                League league = AddisonLibApp.getApp().getLeagueById(id);
                if (league != null)
                {
                    if (isOlympics && !LibHelper.isEmpty(league.shortName))
                    {
                        teamName = league.shortName;
                    }
                    else
                    {
                        teamName = league.name;
                    }

                }
            }
        }
        else if (type == TYPE_TEAM)
        {
            Team favoriteTeamByTeamId = AddisonLibApp.getApp().getFavoriteTeamByTeamId(id);
            if (favoriteTeamByTeamId != null)
            {
                if (isOlympics && !LibHelper.isEmpty(favoriteTeamByTeamId.teamShortName))
                {
                    teamName = favoriteTeamByTeamId.teamShortName;
                }
                else
                {
                    teamName = favoriteTeamByTeamId.teamName;
                }
            }
        }
        else if (type == TYPE_LEAGUE_GROUP)
        {
            LeagueGroup leagueGroupById = AddisonLibApp.getApp().getLeagueGroupById(id);
            if (leagueGroupById != null)
            {
                if (isOlympics && !LibHelper.isEmpty(leagueGroupById.shortName))
                {
                    teamName = leagueGroupById.shortName;
                }
                else
                {
                    teamName = leagueGroupById.name;
                }
            }
        }
        else if (type == TYPE_GAME)
        {
            GameDataModel game = AddisonLibApp.getApp().getGameById(id);
            if (game != null)
            {
                // Built as the away team's short name, then " vs ", then the home team's short
                // name.
                teamName = game.getShortTeamName(game.getAwayTeamIndex()) + " vs " + game.getShortTeamName(game.getHomeTeamIndex());
            }
        }
        else if (type == TYPE_PLAYER)
        {
            // Player favorites are looked up by the int id converted to a String key.
            PlayerDataModel playerDataModel = AddisonLibApp.getApp().getFavoritePlayerById(String.valueOf(id));

            if (playerDataModel != null)
            {
                teamName = playerDataModel.display_name;
            }
        }
        return teamName;
    }

    /**
     * Compact label that ignores isOlympics. Teams use teamShortName, leagues and groups use
     * superShortName, games use only the away team's short name, and players use the display name.
     * Unhandled or unresolved types give "".
     */
    public String getFavoriteSSName()
    {
        String teamName = "";
        if (type == TYPE_LEAGUE)
        {
            League league = AddisonLibApp.getApp().getLeagueById(id);
            if (league != null)
            {
                teamName = league.superShortName;
            }
        }
        else if (type == TYPE_TEAM)
        {
            Team favoriteTeamByTeamId = AddisonLibApp.getApp().getFavoriteTeamByTeamId(id);
            if (favoriteTeamByTeamId != null)
            {
                teamName = favoriteTeamByTeamId.teamShortName;
            }
        }
        else if (type == TYPE_LEAGUE_GROUP)
        {
            LeagueGroup leagueGroupById = AddisonLibApp.getApp().getLeagueGroupById(id);
            if (leagueGroupById != null)
            {
                teamName = leagueGroupById.superShortName;
            }
        }
        else if (type == TYPE_GAME)
        {
            GameDataModel game = AddisonLibApp.getApp().getGameById(id);
            if (game != null)
            {
                teamName = game.getShortTeamName(game.getAwayTeamIndex());
            }
        }
        else if (type == TYPE_PLAYER)
        {
            PlayerDataModel playerDataModel = AddisonLibApp.getApp().getFavoritePlayerById(String.valueOf(id));

            if (playerDataModel != null)
            {
                teamName = playerDataModel.display_name;
            }
        }
        return teamName;
    }

    /**
     * Subtitle for a team or game comes from its sport, league and league group. An Olympic league
     * instead gets a sport name passed through LibHelper.getOlySportName. Every other case returns
     * "".
     */
    public String getFavoriteSubTitle()
    {
        String subTitle = "";
        if (type == TYPE_TEAM || type == TYPE_GAME)
        {
            int sportId = -1;
            int leagueId = -1;
            int leagueGroupId = -1;

            if (type == TYPE_TEAM)
            {
                Team favoriteTeamByTeamId = AddisonLibApp.getApp().getFavoriteTeamByTeamId(id);
                if (favoriteTeamByTeamId == null)
                {
                    // A missing team, or a missing game below, ends with an empty subtitle before
                    // any sport or league lookup runs.
                    return subTitle;
                }
                sportId = favoriteTeamByTeamId.sportId;
                leagueId = favoriteTeamByTeamId.leagueId;
                leagueGroupId = favoriteTeamByTeamId.leagueGroupId;
                // A team's own non-empty subtitle overrides anything derived from its league or
                // group.
                if (!LibHelper.isEmpty(favoriteTeamByTeamId.subtitle))
                {
                    return favoriteTeamByTeamId.subtitle;
                }
            }
            else
            {
                GameDataModel game = AddisonLibApp.getApp().getGameById(id);
                if (game == null)
                {
                    return subTitle;
                }
                sportId = game.sport_id;
                leagueId = game.league_id;
                // Only the first league group id of a game is used; an empty or missing array maps
                // to -1.
                leagueGroupId = LibHelper.isEmpty(game.league_group_ids) ? -1 : game.league_group_ids[0];
            }

            Sport sport = AddisonLibApp.getApp().getSportById(sportId);
            League league = AddisonLibApp.getApp().getLeagueById(leagueId);
            LeagueGroup leagueGroup = AddisonLibApp.getApp().getLeagueGroupById(leagueGroupId);

            // If the sport can collapse its list, only the league is considered. A null league
            // then leaves the subtitle "" even when a league group exists. Otherwise the league is
            // tried first and the group is used only when no league is found.
            if (sport != null && sport.canCollapseList())
            {
                if (league != null)
                {
                    if (isOlympics && !LibHelper.isEmpty(league.shortName))
                    {
                        subTitle = league.shortName;
                    }
                    else
                    {
                        subTitle = league.name;
                    }
                }
            }
            else if (league != null)
            {
                if (isOlympics && !LibHelper.isEmpty(league.shortName))
                {
                    subTitle = league.shortName;
                }
                else
                {
                    subTitle = league.name;
                }

            }
            else if (leagueGroup != null)
            {
                if (isOlympics && !LibHelper.isEmpty(leagueGroup.shortName))
                {
                    subTitle = leagueGroup.shortName;
                }
                else
                {
                    subTitle = leagueGroup.name;
                }

            }
        }
        else if (isOlympics && type == TYPE_LEAGUE)
        {
            // Reached only when isOlympics is true and the favorite is a league. The sport must be
            // found and have a non-null name, or the subtitle stays "".
            League league = AddisonLibApp.getApp().getLeagueById(id);
            if (league != null)
            {
                Sport sport = AddisonLibApp.getApp().getSportById(league.sportId);
                if (sport != null && sport.name != null)
                {
                    subTitle = LibHelper.getOlySportName(sport.name);
                }
            }
        }

        return subTitle;
    }

    /**
     * Only team favorites resolve to anything; every other type returns null. The result is a
     * League or a LeagueGroup typed as Object, so callers must check it with instanceof.
     */
    public Object getLeagueOrLG()
    {
        Object leagueOrLG = null;
        if (type == TYPE_TEAM)
        {
            Team favoriteTeamByTeamId = AddisonLibApp.getApp().getFavoriteTeamByTeamId(id);
            if (favoriteTeamByTeamId == null)
            {
                return null;
            }
            int sportId = favoriteTeamByTeamId.sportId;
            int leagueId = favoriteTeamByTeamId.leagueId;
            int leagueGroupId = favoriteTeamByTeamId.leagueGroupId;

            Sport sport = AddisonLibApp.getApp().getSportById(sportId);
            League league = AddisonLibApp.getApp().getLeagueById(leagueId);
            LeagueGroup leagueGroup = AddisonLibApp.getApp().getLeagueGroupById(leagueGroupId);

            // The precedence differs from getFavoriteSubTitle. When the sport cannot collapse its
            // list, the group is preferred over the league here, and the league is returned,
            // possibly null, only when no group is found.
            if (sport != null && sport.canCollapseList())
            {
                leagueOrLG = league;
            }
            else if (leagueGroup != null)
            {
                leagueOrLG = leagueGroup;
            }
            else
            {
                leagueOrLG = league;
            }
        }
        return leagueOrLG;
    }

    /**
     * createdTime, isOlympics and alert are ignored, so a freshly built item with the same type
     * and id finds a stored one in lists and sets.
     */
    @Override public boolean equals(Object o)
    {
        if (o instanceof FavoriteItem)
        {
            FavoriteItem item = (FavoriteItem) o;
            if (this.type != item.type)
            {
                return false;
            }
            else
            {
                return this.id == item.id;
            }
        }

        return false;
    }

    @Override public int hashCode()
    {
        // Consistent with equals because it combines the same two fields. For example, type 1 with
        // id 7 hashes to 38, and type 0 with id 38 also gives 38; such collisions are resolved by
        // equals.
        return 31 * type + id;
    }

    /**
     * Returns the logo URL for teams, leagues, league groups, sports and players, each raw path
     * passed through the app's getLogoUrl. Games and other types return "".
     */
    public String getLogoUrl()
    {
        String logo = "";
        if (type == TYPE_TEAM)
        {
            Team favoriteTeamByTeamId = AddisonLibApp.getApp().getFavoriteTeamByTeamId(id);
            if (favoriteTeamByTeamId == null)
            {
                return logo;
            }
            // A team without its own logoUrl borrows its league's logo. If that league is also
            // missing, the result stays "".
            if (favoriteTeamByTeamId.logoUrl != null)
            {
                logo = AddisonLibApp.getApp().getLogoUrl(favoriteTeamByTeamId.logoUrl);
            }
            else
            {
                League league = AddisonLibApp.getApp().getLeagueById(favoriteTeamByTeamId.leagueId);
                if (league != null)
                {
                    logo = AddisonLibApp.getApp().getLogoUrl(league.logoUrl);
                }
            }
        }
        else if (type == TYPE_LEAGUE)
        {
            League league = AddisonLibApp.getApp().getLeagueById(id);
            if (league != null)
            {
                logo = AddisonLibApp.getApp().getLogoUrl(league.logoUrl);
            }
        }
        else if (type == TYPE_LEAGUE_GROUP)
        {
            LeagueGroup leagueGroup = AddisonLibApp.getApp().getLeagueGroupById(id);
            if (leagueGroup != null)
            {
                logo = AddisonLibApp.getApp().getLogoUrl(leagueGroup.logoUrl);
            }
        }
        else if (type == TYPE_SPORT)
        {
            Sport sport = AddisonLibApp.getApp().getSportById(id);
            if (sport != null)
            {
                logo = AddisonLibApp.getApp().getLogoUrl(sport.logoUrl);
            }
        }
        // This branch is a separate if rather than part of the else-if chain, but the earlier
        // branches never match TYPE_PLAYER, so only this one runs for players.
        if (type == TYPE_PLAYER)
        {
            PlayerDataModel playerDataModel = AddisonLibApp.getApp().getFavoritePlayerById(String.valueOf(id));
            if (playerDataModel != null)
            {
                // Player favorites show their team's logo, not a picture of the player.
                logo = AddisonLibApp.getApp().getLogoUrl(playerDataModel.teamLogoUrl);
            }
        }
        return logo;
    }
}
