/*
 * Builds the action name and context map that AnalyticsTracker.trackEvent sends. Callers chain the
 * add and set methods on TrackerEventBuilder and then call build. build copies only the non-null
 * fields into map keys prefixed with "nbcs.". Depending on the section, it also appends names to
 * the action, separated by ":". The builder keeps no link to the event it returns, so it can be
 * built again, or copied with the copy constructor to make a variant.
 */
package com.zalsavan.addison.analytics;

import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueGroup;
import com.zalsavan.libaddison.model.Sport;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.player.PlayerCardData;

import java.util.HashMap;
import java.util.Map;

public class TrackerEvent {
	/**
	 * The state name that trackEvent sends, filled in by build.
	 */
	public String action;
	/**
	 * Context data keyed by "nbcs." names; it holds entries only for builder fields that were
	 * non-null.
	 */
	public Map<String, Object> eventsMap;

	
	public static class TrackerEventBuilder{
		private String action;
		private String section;
		private String subSection;
		private Sport sport;
        private PlayerCardData.Player player;
        private League league;
        private LeagueGroup leagueGroup;
        private boolean leagueMenu;
        private Team team;  
        private String gameName;
        private String actionName;
        private String newsTitle;
              
        public TrackerEventBuilder setPlayer(PlayerCardData.Player playerName) {
			this.player = playerName;
			return this;
		}
        
        /**
         * Copies every field reference of the given builder. The new builder shares the same
         * Sport, League, Team and player objects, but changing it does not affect the original.
         */
        public TrackerEventBuilder(TrackerEventBuilder builder){
        	this.player = builder.player;
        	this.action = builder.action;
        	this.section = builder.section;
        	this.subSection = builder.subSection;
        	this.actionName = builder.actionName;
        	this.gameName = builder.gameName;
        	this.sport = builder.sport;
        	this.league = builder.league;
        	this.leagueGroup = builder.leagueGroup;
        	this.leagueMenu = builder.leagueMenu;
        	this.team = builder.team;
        	this.newsTitle = builder.newsTitle;
        	
        }
        
        public TrackerEventBuilder(){
        	
        }
        
        public String getAction(){
        	return action;
        }
        
        public TrackerEventBuilder addAction(String action){
        	this.action = action;
        	return this;
        }
        
        public TrackerEventBuilder addSection(String section){
        	this.section = section;
        	return this;
        }
        
        public TrackerEventBuilder addSubSection(String subSection){
        	this.subSection = subSection;
        	return this;
        }     
        
        public TrackerEventBuilder addSport(Sport sport){
        	this.sport = sport;
        	return this;
        }
        
        public TrackerEventBuilder addLeague(League league){
        	this.league = league;
        	return this;
        }
        
        public TrackerEventBuilder addLeagueGroup(LeagueGroup leagueGroup){
        	this.leagueGroup = leagueGroup;
        	return this;
        }
        
        public TrackerEventBuilder usesLeagueMenu(boolean show){
        	this.leagueMenu = show;
        	return this;
        }
                
        public TrackerEventBuilder addGameName(String gameName){
        	this.gameName = gameName;
        	return this;
        }
        
        public TrackerEventBuilder addActionName(String actionName){
        	this.actionName = actionName;
        	return this;
        }
        
        public TrackerEventBuilder addTeam(Team team){
        	this.team = team;
        	return this;
        }
        
        public TrackerEventBuilder setNewsTitle(String newsTitle){
        	this.newsTitle = newsTitle;
        	return this;
        }
          
        public TrackerEvent build(){
        	TrackerEvent sapEvent = new TrackerEvent();
        	// Works on a local copy, so the builder's own action stays unchanged and repeated
        	// build calls give the same result.
        	String action = this.action;
        	sapEvent.eventsMap = new HashMap<>();
        	
        	if(section != null)
        		sapEvent.eventsMap.put("nbcs.section", section);
        	if(gameName != null)
        		sapEvent.eventsMap.put("nbcs.game", gameName);
        	if(league != null){
        		sapEvent.eventsMap.put("nbcs.league", league.name);
        		
        		// Calling equalsIgnoreCase on the constant means a null section fails the test,
        		// and "teams" matches as well as "Teams". Only in the Teams section do the league,
        		// league group and team names extend the action, in that order. For example,
        		// action "Team Page" with league "L", group "G" and team "T" becomes "Team
        		// Page:L:G:T".
        		if(TrackerTags.Section.TEAMS.equalsIgnoreCase(section)){
            		action+=":"+league.name;
            	}
        	}
        	if(leagueGroup != null){
        		sapEvent.eventsMap.put("nbcs.subleague", leagueGroup.shortName);
        		
        		if(TrackerTags.Section.TEAMS.equalsIgnoreCase(section)){
            		action+=":"+leagueGroup.shortName;
            	}
        	}
        	if(team != null){
        		sapEvent.eventsMap.put("nbcs.team", team.teamName);
        		
        		if(TrackerTags.Section.TEAMS.equalsIgnoreCase(section)){
            		action+=":"+team.teamName;
            	}
        	}
        	if(sport != null)
        		sapEvent.eventsMap.put("nbcs.sport", sport.name);
        	
        	if(player != null)
                sapEvent.eventsMap.put("nbcs.player", player.display_name);
        
        	// The action name is appended in both the Teams and Favorites sections, after any
        	// league, group and team parts.
        	if(actionName != null && (TrackerTags.Section.TEAMS.equalsIgnoreCase(section) || TrackerTags.Section.FAVORITES.equalsIgnoreCase(section))){        		
        		action+=":"+actionName;        		
        	}
        	// Unlike the other parts, the news title is appended in every section.
        	if(newsTitle != null){
        		action+=":"+newsTitle;
        	}        	
        	if(subSection != null)
        		sapEvent.eventsMap.put("nbcs.subsection", subSection);
        	
        	
        	sapEvent.action = action;
        
        	return sapEvent;
        } 
	}
}
