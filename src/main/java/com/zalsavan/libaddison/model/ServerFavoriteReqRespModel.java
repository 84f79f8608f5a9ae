/*
 * Builds the favorites-and-alerts payload exchanged with the server, and turns it back into local
 * favorite entries. buildFromPrefs reads stored favorites, alert settings, game spoilers and
 * global toggles, and sorts each favorite into a per-type map keyed by its id as a string.
 * toPrefsMap goes the other way, one type at a time, writing into a map the caller supplies.
 * toEmail renders a short text summary. The maps start empty rather than null, so every method can
 * iterate them without checks.
 */
package com.zalsavan.libaddison.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;
import java.util.Map;

@Instrumented
public class ServerFavoriteReqRespModel
{
	public Map<String, ServerFavoriteModel> leagues = new HashMap<>();
	public Map<String, ServerFavoriteModel> league_groups = new HashMap<>();
	public Map<String, ServerFavoriteModel> teams = new HashMap<>();
	public Map<String, ServerFavoriteModel> games = new HashMap<>();
	public Map<String, ServerFavoriteModel> players = new HashMap<>();
	
	/**
	 * buildFromPrefs sets only show_scores, push_alerts, player_alerts, editorial_alerts and
	 * medal_updates. notify_share, notify_invite and external_link_alerts keep these defaults, so
	 * a built payload always has external_link_alerts true.
	 */
	public boolean show_scores = false;
	public boolean push_alerts = false;
	public boolean notify_share = false;
	public boolean notify_invite = false;
	public boolean editorial_alerts = false;
	public boolean medal_updates = false;
	public boolean player_alerts = false;
	public boolean external_link_alerts = true;

	// Things we put into the user settings JSON:
	public String user_settings;

	/**
	 * includeOlympics only decides whether favorites flagged isOlympics are added. Types map as 2
	 * to league_groups, 1 to leagues, 0 to teams, 4 to games and 8 to players; any other type is
	 * skipped.
	 */
	public static ServerFavoriteReqRespModel buildFromPrefs(boolean includeOlympics)
	{
		ServerFavoriteReqRespModel model = new ServerFavoriteReqRespModel();
		Map<String, FavoriteItem> allFaves = AddisonLib.getFavoriteStorage().getAllFavorites();
		AlertsSettingsMap settingsMap = AddisonLibApp.getApp().getAlertSetting();
		Map<String, String> spoilers = AddisonLibApp.getApp().getGameSpoilers();

		if (!LibHelper.isEmpty(allFaves))
		{
			for (FavoriteItem faveItem : allFaves.values())
			{
				// Olympics favorites are only sent when requested
				if (includeOlympics || !faveItem.isOlympics)
				{
					if (faveItem.type == 2)
					{
						model.league_groups.put(String.valueOf(faveItem.id), new ServerFavoriteModel(faveItem, settingsMap));
					}
					
					else if (faveItem.type == 1)
					{
						model.leagues.put(String.valueOf(faveItem.id), new ServerFavoriteModel(faveItem, settingsMap));
					}
					
					else if (faveItem.type == 0)
					{
						model.teams.put(String.valueOf(faveItem.id), new ServerFavoriteModel(faveItem, settingsMap));
					}
					
					else if (faveItem.type == 4)
					{
						ServerFavoriteModel gameModel = new ServerFavoriteModel(faveItem, settingsMap);
						
						// A favorited game whose id is in spoilers gets game_spoilers_enabled
						// false, e.g. game 55 with "55" present sends false. With an empty
						// spoilers map the constructor's value stays. Removing the id leaves only
						// unfavorited games for the loop below.
						if (!LibHelper.isEmpty(spoilers))
						{
							gameModel.game_spoilers_enabled = !spoilers.containsKey(String.valueOf(faveItem.id));
							spoilers.remove(String.valueOf(faveItem.id));
						}
						
						model.games.put(String.valueOf(faveItem.id), gameModel);
					}
					
					else if (faveItem.type == 8)
					{
						model.players.put(String.valueOf(faveItem.id), new ServerFavoriteModel(faveItem, settingsMap));
					}
				}
			}
		}
		
		// Each id still in spoilers becomes a synthetic game entry with its fan and spoiler flags
		// off. Its threshold comes from the global game excitement override when one exists;
		// otherwise it keeps the no-argument constructor's value.
		if (!LibHelper.isEmpty(spoilers))
		{
			// Going to make up games users marked as spoilers but aren't
			// currently fav'd

			AlertsSettingsMap alertSetting = AddisonLibApp.getApp().getAlertSetting();

			for (String spoilerGameId : spoilers.keySet())
			{
				ServerFavoriteModel gameModel = new ServerFavoriteModel();

				gameModel.team_fan = false;
				gameModel.game_spoilers_enabled = false;

				if (alertSetting.game_override != null && alertSetting.game_override.game_excitement != null)
				{
					gameModel.alertsThreshHold = alertSetting.game_override.game_excitement.threshold;
				}

				model.games.put(String.valueOf(spoilerGameId), gameModel);
			}
		}

		// Finally, add the global settings:
		model.push_alerts = AddisonLib.getSettingStorage().isAlertsEnabled();
		model.show_scores = AddisonLib.getSettingStorage().isSpoilersEnabled();
		model.player_alerts = AddisonLib.getSettingStorage().isPlayerAlertsEnabled();

		// Editorial and medal count notifications will only be sent if
		// the push_alerts are on:
		model.editorial_alerts = model.push_alerts && AddisonLib.getSettingStorage().isEditorialAlertsEnabled();
		model.medal_updates = model.push_alerts && AddisonLib.getSettingStorage().isOlyMedalCountsEnabled();

		// User Settings:
		UserSettingsPreferencesModel userPrefs = AddisonLibApp.getApp().buildUserSettingsPreferencesModel();
		// user_settings stays null when no preferences model is built. Otherwise the model is
		// serialised by Gson and nested as a JSON string inside this payload.
		if(null != userPrefs){
			Gson gson = new Gson();
			model.user_settings = GsonInstrumentation.toJson(gson, userPrefs);
		}
		return model;
	}
	
	/**
	 * Copies entries only from the map matching type (1, 2, 0 or 8); type 4 or any other value
	 * returns csValues unchanged. Keys come from LibHelper.getStorageKey(id, type) and overwrite
	 * existing entries. The given map is mutated and returned. Every key must parse as an int, or
	 * NumberFormatException is thrown.
	 */
	public Map<String, FavoriteItem> toPrefsMap(Map<String, FavoriteItem> csValues,int type)
	{
		if(!LibHelper.isEmpty(leagues)&& type == 1)
		{
			for (String key : leagues.keySet())
			{
				ServerFavoriteModel leaguesModel = leagues.get(key);
				csValues.put(LibHelper.getStorageKey(Integer.parseInt(key),1), new FavoriteItem(leaguesModel, Integer.parseInt(key), 1));
			}
		}
		if(!LibHelper.isEmpty(league_groups)&& type == 2)
		{
			for (String key : league_groups.keySet())
			{
				ServerFavoriteModel leaguesModel = league_groups.get(key);
				csValues.put(LibHelper.getStorageKey(Integer.parseInt(key),2), new FavoriteItem(leaguesModel, Integer.parseInt(key), 2));
			}

		}
		if(!LibHelper.isEmpty(teams)&& type == 0)
		{
			for (String key : teams.keySet())
			{
				ServerFavoriteModel leaguesModel = teams.get(key);
				csValues.put(LibHelper.getStorageKey(Integer.parseInt(key),0), new FavoriteItem(leaguesModel, Integer.parseInt(key), 0));
			}

		}
		if(!LibHelper.isEmpty(players)&& type == 8)
		{
			for (String key : players.keySet())
			{
				ServerFavoriteModel leaguesModel = players.get(key);
				csValues.put(LibHelper.getStorageKey(Integer.parseInt(key),8), new FavoriteItem(leaguesModel, Integer.parseInt(key), 8));
			}

		}
		return csValues;
	}
	
	/**
	 * Lists the alert and spoiler flags and the favorite ids per type, one line each; games are
	 * omitted. Ids follow HashMap iteration order, e.g. "Leagues [3,7]".
	 */
	public String toEmail()
	{
		String output = "Alerts Enabled " + push_alerts + "\n";
		output+= "Spoilers Enabled " + show_scores + "\n";
		output+= "Leagues [" + TextUtils.join(",",leagues.keySet()) + "]\n";
		output+= "LeagueGroups [" + TextUtils.join(",",league_groups.keySet()) + "]\n";
		output+= "Teams [" + TextUtils.join(",",teams.keySet()) + "]\n";
		output+= "Players [" + TextUtils.join(",",players.keySet()) + "]\n";
		return output;
	}
}
