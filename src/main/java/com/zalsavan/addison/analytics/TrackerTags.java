/*
 * String labels used as analytics section, subsection and subtag values; TrackerEvent.build
 * compares sections against TEAMS and FAVORITES, ignoring case.
 */
package com.zalsavan.addison.analytics;

public class TrackerTags {

    /**
     * Top-level screen names; when one is passed to addSection, it goes as-is into the
     * "nbcs.section" map entry.
     */
    public static class Section {
        public static String TEAMS = "Teams";
        public static String SCORES = "Scores";
        public static String WATCH = "Watch";
        public static String RADIO = "Listen";
        public static String SETTINGS = "Settings";
        public static String ROTOWORLD = "Rotoworld";
        public static String FAVORITES = "Favorites";
        public static String GET_STARTED = "Get Started";
        public static String SPORTS_TALK = "Sports Talk";
    }
    
    /**
     * When passed to addSubSection, these land in the "nbcs.subsection" entry; build copies them
     * into the map and never appends them to the action.
     */
    public static class SubSection {
        public static String SCHEDULE_RESULTS = "Schedule Results";
        public static String PLAYS = "Plays";	
        public static String STATS = "Stats";
        public static String GRAPH = "Graph";
        public static String RECAP = "Recap";		
        public static String NEWS = "News";	
        public static String ARTICLE = "Article";
        public static String GAME = "Game";	
    }
    
    /**
     * Repeats most SubSection labels with the same text and adds Earlier, Live and Later; GAME
     * appears only in SubSection.
     */
    public static class SubTag {
        public static String EARLIER = "Earlier";
        public static String LIVE = "Live";
        public static String LATER = "Later";
        public static String SCHEDULE_RESULTS = "Schedule Results";
        public static String PLAYS = "Plays";
        public static String STATS = "Stats";
        public static String GRAPH = "Graph";
        public static String RECAP = "Recap";
        public static String NEWS = "News";
        public static String ARTICLE = "Article";
    }
}
