/*
 * Holds a player card response: a wrapper pairing one Player with its teams, plus the tabs to
 * show. Player reuses the roster record fields and adds a country, a flag, medals and name/value
 * rows. The nested PlayerDataModel here is a separate type from the top-level PlayerDataModel in
 * this package.
 */
package com.zalsavan.libaddison.model.player;

import com.zalsavan.libaddison.model.NameValuePair;
import com.zalsavan.libaddison.model.leagues.RosterDataModel;

import java.util.List;
import java.util.Map;

public class PlayerCardData {

    public PlayerDataModel player;
    public List<Tab> tabs;


    public static class PlayerDataModel {
        public Player player;
        public List<Team> teams;
    }

    public static class Player extends RosterDataModel.Roster {
        public String country_code;
        public String flag_url;
        /**
         * Two-level map of strings, kept exactly as the JSON nests it.
         */
        public Map<String, Map<String, String>> medals;
        public List<PlayerData> player_data;
    }

    public static class PlayerData extends NameValuePair {
        public String flag_url;
    }

    public static class Tab {
        public String name;
        public String url;
        public int type;
    }

    public static class Team {
        public int id;
        public String alias;
        public String short_name;
        public String name;
        /**
         * Typed Object, so whatever JSON value appears here is kept without a fixed shape.
         */
        public Object logo_url;
    }
}
