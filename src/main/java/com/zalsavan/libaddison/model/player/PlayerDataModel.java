/*
 * Flattens player details from four source types into one shape: names, headshot, position,
 * display name, ids and team logo. Each constructor copies only the fields its source carries, and
 * the rest stay null. The display name is taken from the source where one exists and is otherwise
 * built from first and last name. Every constructor reads its argument without a null check.
 */
package com.zalsavan.libaddison.model.player;

import com.zalsavan.libaddison.model.PlayerInfo;
import com.zalsavan.libaddison.model.SearchResult;
import com.zalsavan.libaddison.model.leagues.RosterDataModel;
import com.zalsavan.libaddison.model.media.MultiMediaItem;

public class PlayerDataModel {
    public String id;
    public String first_name;
    public String last_name;
    public String headshot_url;
    public String position;
    public String display_name;
    public String leagueId;
    public String teamId;
    public Object teamLogoUrl;

    /**
     * Leaves every field null.
     */
    public PlayerDataModel() {
    }

    public PlayerDataModel(MultiMediaItem.PlayerInfo playerInfo) {
        this.first_name = playerInfo.first_name;
        this.last_name = playerInfo.last_name;
        this.headshot_url = playerInfo.headshot_url;
        this.position = playerInfo.position;
        // Built by joining first and last name with one space. leagueId and teamLogoUrl stay null
        // because this PlayerInfo has neither.
        this.display_name = playerInfo.first_name + " " + playerInfo.last_name;
        this.teamId = playerInfo.team_id;
        this.id = playerInfo.player_id;
    }

    public PlayerDataModel(PlayerInfo playerInfo) {
        this.first_name = playerInfo.first_name;
        this.last_name = playerInfo.last_name;
        this.headshot_url = playerInfo.headshot_url;
        this.position = playerInfo.position;
        this.id = playerInfo.id;
        this.display_name = playerInfo.display_name;
        this.leagueId = playerInfo.league_id;
        // The team is optional; without it, teamId and teamLogoUrl stay null. String.valueOf turns
        // the team id into text whatever its type.
        if(playerInfo.team != null) {
            this.teamId = String.valueOf(playerInfo.team.teamId);
            this.teamLogoUrl = playerInfo.team.logoUrl;
        }
    }

    /**
     * A roster record supplies no team or league, so teamId, leagueId and teamLogoUrl stay null.
     */
    public PlayerDataModel(RosterDataModel.Roster record) {
        this.first_name = record.first_name;
        this.last_name = record.last_name;
        this.headshot_url = record.headshot_url;
        this.position = record.position;
        this.id = record.id;
        this.display_name = record.display_name;
    }

    public PlayerDataModel(SearchResult searchResult) {
        // details must be non-null. The id comes from the search result's object_id, not from
        // details.
        SearchResult.Details details = searchResult.details;
        this.first_name = details.first_name;
        this.last_name = details.last_name;
        this.headshot_url = details.headshot_url;
        this.position = details.position;
        this.display_name = details.first_name + " " + details.last_name;
        this.teamId = details.team_id;
        this.id = searchResult.object_id;
        this.leagueId = details.league_id;
        this.teamLogoUrl = details.team_logo_url;
    }
}
