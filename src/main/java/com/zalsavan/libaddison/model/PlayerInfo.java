/*
 * Roster entry extended with a league id string and a Team object.
 */
package com.zalsavan.libaddison.model;

import com.zalsavan.libaddison.model.leagues.RosterDataModel;

public class PlayerInfo extends RosterDataModel.Roster {
    public String league_id;
    public Team team;
}
