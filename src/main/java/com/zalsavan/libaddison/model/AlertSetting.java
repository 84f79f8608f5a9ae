/*
 * Gson-mapped alert configuration: each setting holds one ItemData per alert category and can nest
 * league and game override settings of the same shape.
 */
package com.zalsavan.libaddison.model;

import com.google.gson.annotations.SerializedName;

public class AlertSetting {

    public String comment;
    public AlertSetting league_override, game_override;
    public ItemData game_start, game_updates, scoring_plays, game_excitement, game_reminders, game_recap;

    public static class ItemData {
        public boolean visible;
        public String title, subtitle;
        /**
         * The JSON key default is a Java keyword, so it maps onto defaultValue.
         */
        @SerializedName("default")
        public boolean defaultValue;
        public int threshold;
        public boolean threshold_visible = true;
    }
}
