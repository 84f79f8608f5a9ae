package com.zalsavan.libaddison.model.leagues;

import java.util.List;

/**
 * This is just an object representation of the JSON returned from the API
 */
public class TeamsInfo {
    public Team team;
    public List<Tab> tabs;

    public static class Tab {
        public String type;
        public String name;

    }

    public static class Team {
        /**
         * These are primitives, so a flag that is never set stays false instead of null.
         */
        public boolean has_draft;
        public boolean has_news;
        public boolean has_roster_page;
        public boolean has_depth_chart;
        public boolean has_schedule;
        public String sportstalk_feed_url;
    }
}
