/*
 * Describes a league by id, name and slug plus a list of tabs, where each tab can hold its own
 * tabs, forming a tree.
 */
package com.zalsavan.libaddison.model.leagues;

import java.util.HashMap;
import java.util.List;

public class LeagueInfo {
    public Integer id;
    public String name;
    public String slug;
    public List<LeagueTab> tabs;

    public static class LeagueTab {
        public List<LeagueTab> tabs;
        public String title;
        public String type;
        public String ui_type;
        public HashMap<String, String> args;
    }
}
