/*
 * Gson-mapped alert defaults. getSetting resolves the per-league and per-sport AlertSetting maps,
 * and getFanMode and getThreshold read the fan-mode table in opposite directions.
 */
package com.zalsavan.libaddison.model;

import com.google.gson.annotations.SerializedName;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.Iterator;
import java.util.Map;

public class AlertsSettingsMap {

    public Map<String, Integer> thresholds;
    @SerializedName("default")
    public AlertSetting defaultSetting;
    public AlertSetting league_default, game_override;
    public Map<Integer, AlertSetting> sport, league;

    public AlertSetting getSetting(int leagueId, int sportId) {
        LibHelper.log("AlertsSettingsMap", "getSetting " + leagueId + " " + sportId);

        AlertSetting settings = null;
        // League-specific settings win over sport-wide ones. When neither map has the id the
        // result is null, and defaultSetting is not consulted here.
        if (!LibHelper.isEmpty(league) && league.containsKey(leagueId)) {
            return league.get(leagueId);
        } else if (!LibHelper.isEmpty(sport) && sport.containsKey(sportId)) {
            return sport.get(sportId);
        }
        return settings;
    }

    public String getFanMode(int threshold) {
        if (!LibHelper.isEmpty(thresholds)) {
            // Returns the first name whose threshold equals the argument, in the map's iteration
            // order, so a value shared by two names resolves to whichever the map yields first. No
            // match gives casual.
            for (Iterator<String> iterator = thresholds.keySet().iterator(); iterator.hasNext(); ) {
                String fanMode = iterator.next();
                if (threshold == thresholds.get(fanMode)) {
                    return fanMode;
                }
            }
        }
        return "casual";
    }

    public int getThreshold(String fanMode) {
        if (!LibHelper.isEmpty(thresholds) && thresholds.containsKey(fanMode)) {
            return thresholds.get(fanMode);
        }
        // -1 signals an unknown fan mode or an empty table.
        return -1;
    }
}
