/*
 * Builds and holds a favorite's alert toggles, each stored by Gson under a short key. from() picks
 * a path by favoriteType. Type 8 enables news only. Types 1 and 2 resolve through forLeagues.
 * Every other type takes each toggle from the favorite's own settings or from meta's defaults, and
 * type 4 then layers game overrides on top. Nearly every toggle is on only when both defaultValue
 * and visible are true. fan_mode is looked up from an excitement threshold through
 * meta.getFanMode.
 */
package com.zalsavan.libaddison.model.settings;

import com.google.gson.annotations.SerializedName;
import com.zalsavan.libaddison.model.AlertSetting;
import com.zalsavan.libaddison.model.AlertsSettingsMap;

public class FavAlertStorageModel {
    /**
     * The short keys are the stored names. Renaming one means data written under the old key is no
     * longer read into its field.
     */
    @SerializedName("gup")
    public boolean game_updates;
    @SerializedName("scp")
    public boolean scoring_plays;
    @SerializedName("gar")
    public boolean game_reminder;
    @SerializedName("gae")
    public boolean game_excitement;
    @SerializedName("gst")
    public boolean game_start;
    @SerializedName("grc")
    public boolean game_recap;
    /**
     * Holds whatever meta.getFanMode returns for a threshold; it is the only non-boolean field.
     */
    @SerializedName("am")
    public String fan_mode;
    @SerializedName("nws")
    public boolean news_alert;

    /**
     * from() and forLeagues never set game_alert or game_spoiler, so models built here keep them
     * false.
     */
    @SerializedName("gal")
    public boolean game_alert;
    @SerializedName("gas")
    public boolean game_spoiler;

    @Override
    public String toString() {
        // Prints only game_updates, scoring_plays, game_reminder, game_excitement and fan_mode.
        return "FavAlertStorageModel{" +
                "game_updates=" + game_updates +
                ", scoring_plays=" + scoring_plays +
                ", game_reminder=" + game_reminder +
                ", game_excitement=" + game_excitement +
                ", fan_mode=" + fan_mode +
                '}';
    }

    /**
     * alertSettings may be null. meta is not read for type 8, but for every other type it must be
     * non-null, along with the defaults it is asked for. For type 4, meta.game_override must also
     * be non-null, since these are dereferenced without checks.
     */
    public static FavAlertStorageModel from(AlertSetting alertSettings, AlertsSettingsMap meta, int favoriteType) {
        FavAlertStorageModel storageModel;
        // Ignores both arguments: news_alert is true, every other toggle is false and fan_mode is
        // null.
        if(favoriteType == 8) {
            storageModel = new FavAlertStorageModel();
            storageModel.news_alert = true;
            return storageModel;
        } else if(favoriteType == 1 || favoriteType == 2) {
            // these favorite types take the league defaults
            return forLeagues(alertSettings, meta);
        } else {
            storageModel = new FavAlertStorageModel();
            // For each toggle, the favorite's own entry wins when present, and meta.defaultSetting
            // fills in otherwise. Example: defaultValue true with visible false stores false.
            if(alertSettings != null && alertSettings.game_updates != null) {
                storageModel.game_updates = alertSettings.game_updates.defaultValue && alertSettings.game_updates.visible;
            } else {
                storageModel.game_updates = meta.defaultSetting.game_updates.defaultValue && meta.defaultSetting.game_updates.visible;
            }
            if(alertSettings != null && alertSettings.scoring_plays != null) {
                storageModel.scoring_plays = alertSettings.scoring_plays.defaultValue && alertSettings.scoring_plays.visible;
            } else {
                storageModel.scoring_plays = meta.defaultSetting.scoring_plays.defaultValue && meta.defaultSetting.scoring_plays.visible;
            }
            if(alertSettings != null && alertSettings.game_reminders != null) {
                storageModel.game_reminder = alertSettings.game_reminders.defaultValue && alertSettings.game_reminders.visible;
            } else {
                storageModel.game_reminder = meta.defaultSetting.game_reminders.defaultValue && meta.defaultSetting.game_reminders.visible;
            }
            if(alertSettings != null && alertSettings.game_excitement != null) {
                storageModel.game_excitement = alertSettings.game_excitement.defaultValue && alertSettings.game_excitement.visible;
                // fan_mode always comes from the same source as the game_excitement toggle, here
                // the favorite's threshold.
                storageModel.fan_mode = meta.getFanMode(alertSettings.game_excitement.threshold);
            } else {
                storageModel.game_excitement = meta.defaultSetting.game_excitement.defaultValue && meta.defaultSetting.game_excitement.visible;
                storageModel.fan_mode = meta.getFanMode(meta.defaultSetting.game_excitement.threshold);
            }
            if(alertSettings != null && alertSettings.game_start != null) {
                storageModel.game_start = alertSettings.game_start.defaultValue && alertSettings.game_start.visible;
            } else {
                storageModel.game_start = meta.defaultSetting.game_start.defaultValue && meta.defaultSetting.game_start.visible;
            }
            if(alertSettings != null && alertSettings.game_recap != null) {
                storageModel.game_recap = alertSettings.game_recap.defaultValue && alertSettings.game_recap.visible;
            } else {
                storageModel.game_recap = meta.defaultSetting.game_recap.defaultValue && meta.defaultSetting.game_recap.visible;
            }
            // Type 4 applies two layers in order: meta.game_override first, then the favorite's
            // game_override, so the favorite's value wins where both have an entry.
            // meta.game_override is read for four toggles only, so scoring_plays and game_reminder
            // change only through the second layer.
            if(favoriteType == 4) {
                if(meta.game_override.game_updates != null) {
                    storageModel.game_updates = meta.game_override.game_updates.defaultValue && meta.game_override.game_updates.visible;
                }
                if(meta.game_override.game_excitement != null) {
                    // Only fan_mode changes here; the game_excitement toggle keeps its value from
                    // the step above.
                    storageModel.fan_mode = meta.getFanMode(meta.game_override.game_excitement.threshold);
                }
                if(meta.game_override.game_start != null) {
                    storageModel.game_start = meta.game_override.game_start.defaultValue && meta.game_override.game_start.visible;
                }
                if(meta.game_override.game_recap != null) {
                    storageModel.game_recap = meta.game_override.game_recap.defaultValue && meta.game_override.game_recap.visible;
                }
                if(alertSettings != null && alertSettings.game_override != null) {
                    AlertSetting gameOver = alertSettings.game_override;
                    if(gameOver.game_excitement != null) {
                        // Unlike every other toggle, excitement from the favorite's game override
                        // uses defaultValue alone and ignores visible.
                        storageModel.game_excitement = gameOver.game_excitement.defaultValue;
                        // A threshold of zero or below leaves fan_mode as the earlier layers set
                        // it. For example, threshold 0 keeps meta's override or default fan mode.
                        if(gameOver.game_excitement.threshold > 0) {
                            storageModel.fan_mode = meta.getFanMode(gameOver.game_excitement.threshold);
                        }
                    }
                    if(gameOver.game_updates != null) {
                        storageModel.game_updates = gameOver.game_updates.defaultValue
                                && gameOver.game_updates.visible;
                    }
                    if(gameOver.game_reminders != null) {
                        storageModel.game_reminder = gameOver.game_reminders.defaultValue
                                && gameOver.game_reminders.visible;
                    }
                    if(gameOver.scoring_plays != null) {
                        storageModel.scoring_plays = gameOver.scoring_plays.defaultValue && gameOver.scoring_plays.visible;
                    }
                    if(gameOver.game_start != null) {
                        storageModel.game_start = gameOver.game_start.defaultValue && gameOver.game_start.visible;
                    }
                    if(gameOver.game_recap != null) {
                        storageModel.game_recap = gameOver.game_recap.defaultValue && gameOver.game_recap.visible;
                    }
                }
            }
            return storageModel;
        }
    }

    /**
     * Same per-toggle rule as from(), but the favorite's league_override takes the place of its
     * own entries and meta.league_default takes the place of defaultSetting. The favorite's
     * top-level entries are never consulted; meta and league_default must be non-null.
     */
    private static FavAlertStorageModel forLeagues(AlertSetting settings, AlertsSettingsMap meta) {
        FavAlertStorageModel storageModel = new FavAlertStorageModel();
        // Folds a null settings object and a missing league_override into one null, so each check
        // below needs a single test.
        AlertSetting leagueOverride = settings != null && settings.league_override != null ? settings.league_override : null;
        if(leagueOverride != null && leagueOverride.game_updates != null) {
            storageModel.game_updates = leagueOverride.game_updates.defaultValue && leagueOverride.game_updates.visible;
        } else {
            storageModel.game_updates = meta.league_default.game_updates.defaultValue && meta.league_default.game_updates.visible;
        }
        if(leagueOverride != null && leagueOverride.scoring_plays != null) {
            storageModel.scoring_plays = leagueOverride.scoring_plays.defaultValue && leagueOverride.scoring_plays.visible;
        } else {
            storageModel.scoring_plays = meta.league_default.scoring_plays.defaultValue && meta.league_default.scoring_plays.visible;
        }
        if(leagueOverride != null && leagueOverride.game_reminders != null) {
            storageModel.game_reminder = leagueOverride.game_reminders.defaultValue && leagueOverride.game_reminders.visible;
        } else {
            storageModel.game_reminder = meta.league_default.game_reminders.defaultValue && meta.league_default.game_reminders.visible;
        }
        if(leagueOverride != null && leagueOverride.game_excitement != null) {
            storageModel.game_excitement = leagueOverride.game_excitement.defaultValue && leagueOverride.game_excitement.visible;
            // fan_mode follows the same source as game_excitement: the override's threshold here,
            // league_default's below.
            storageModel.fan_mode = meta.getFanMode(leagueOverride.game_excitement.threshold);
        } else {
            storageModel.game_excitement = meta.league_default.game_excitement.defaultValue && meta.league_default.game_excitement.visible;
            storageModel.fan_mode = meta.getFanMode(meta.league_default.game_excitement.threshold);
        }
        if(leagueOverride != null && leagueOverride.game_start != null) {
            storageModel.game_start = leagueOverride.game_start.defaultValue && leagueOverride.game_start.visible;
        } else {
            storageModel.game_start = meta.league_default.game_start.defaultValue && meta.league_default.game_start.visible;
        }
        if(leagueOverride != null && leagueOverride.game_recap != null) {
            storageModel.game_recap = leagueOverride.game_recap.defaultValue && leagueOverride.game_recap.visible;
        } else {
            storageModel.game_recap = meta.league_default.game_recap.defaultValue && meta.league_default.game_recap.visible;
        }
        return storageModel;
    }
}
