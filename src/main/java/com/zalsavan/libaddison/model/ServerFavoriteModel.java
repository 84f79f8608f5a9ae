/*
 * Alert settings for one favorite, serialized by Gson under short keys, and built either empty or
 * from a FavoriteItem's alert block.
 */
package com.zalsavan.libaddison.model;

import com.google.gson.annotations.SerializedName;
import com.zalsavan.libaddison.model.settings.FavoriteItem;

public class ServerFavoriteModel {
    /**
     * team_fan and game_spoilers_enabled default to true; every other flag starts false and the
     * threshold starts at 0.
     */
    @SerializedName("tfn")
    public boolean team_fan = true;

    @SerializedName("spl")
    public boolean game_spoilers_enabled = true;

    @SerializedName("eqa")
    public boolean alertsOn;

    /**
     * Numeric threshold taken from AlertsSettingsMap.getThreshold for the item's fan_mode.
     */
    @SerializedName("eqt")
    public int alertsThreshHold;

    @SerializedName("grm")
    public boolean game_reminder;
    @SerializedName("gsp")
    public boolean scoring_plays;
    @SerializedName("gsu")
    public boolean scoring_updates;
    @SerializedName("grc")
    public boolean game_recap;
    @SerializedName("gst")
    public boolean game_start;
    @SerializedName("nws")
    public boolean news_alert;
    
    @Override
    public String toString() {
        return "ServerFavoriteModel{" +
                "alertsOn=" + alertsOn +
                ", alertsThreshHold=" + alertsThreshHold +
                ", game_reminder=" + game_reminder +
                ", scoring_plays=" + scoring_plays +
                ", scoring_updates=" + scoring_updates +
                ", team_fan=" + team_fan +
                ", game_spoilers_enabled=" + game_spoilers_enabled +
                ", game_start=" + game_start +
                ", game_recap=" + game_recap +
                ", news_alert=" + news_alert +
                '}';
    }

    /**
     * Gson uses this constructor, and it leaves the field defaults in place.
     */
    public ServerFavoriteModel() {
    }

    public ServerFavoriteModel(FavoriteItem favoriteModel, AlertsSettingsMap map) {
        // With no alert block every field keeps its default. team_fan and game_spoilers_enabled
        // are never set from the alert, so they stay true.
        if (favoriteModel.alert != null) {
            alertsOn = favoriteModel.alert.game_excitement;
            alertsThreshHold = map.getThreshold(favoriteModel.alert.fan_mode);
            game_reminder = favoriteModel.alert.game_reminder;
            scoring_plays = favoriteModel.alert.scoring_plays;
            // scoring_updates is filled from the alert's game_updates flag.
            scoring_updates = favoriteModel.alert.game_updates;
            game_recap = favoriteModel.alert.game_recap;
            game_start = favoriteModel.alert.game_start;
            news_alert = favoriteModel.alert.news_alert;
        }
    }
}
