/*
 * Holds two ordered lists of id/type pairs; buildFromPrefs serialises an instance into the
 * user_settings string.
 */
package com.zalsavan.libaddison.model;

import java.util.List;

public class UserSettingsPreferencesModel {
    public List<Model> sports_talk_order;
    public List<Model> favorites_order;

    public static class Model{
        public int id;
        public String type;

        public Model(int id, String type) {
            this.id = id;
            this.type = type;
        }
    }
}
