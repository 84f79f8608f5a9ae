/*
 * Stores account and setting values in preferences that each subclass supplies: a cookie string,
 * the user and selected provider as Gson JSON, and boolean toggles. Objects are written as JSON
 * strings and parsed on each read, with an empty string meaning none is stored. Changing the
 * spoiler toggle also calls the subclass's observer hook.
 */
package com.zalsavan.libaddison.storage;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.libaddison.model.Provider;
import com.zalsavan.libaddison.model.UserModel;

@Instrumented
public abstract class UserSettingStorage extends LibStorage {

    public void addCookie(String cookie) {
        writeString("user_cookie", cookie);
    }

    public String getCookie() {
        return getString("user_cookie");
    }

    /**
     * A null user is ignored and leaves any stored user in place; removeUser is what clears it.
     */
    public void addUser(UserModel user) {
        if (user != null) {
            Gson gson = new Gson();
            String json = GsonInstrumentation.toJson(gson, user, UserModel.class);
            writeString("user_model", json);
        }
    }

    /**
     * Returns null when nothing was stored or after removeUser wrote an empty string; each call
     * parses a new object.
     */
    public UserModel getUser() {
        String json = getString("user_model");
        if (TextUtils.isEmpty(json))
            return null;
        Gson gson = new Gson();
        return GsonInstrumentation.fromJson(gson, json, UserModel.class);
    }

    public void removeUser() {
        writeString("user_model", "");
    }

    public void setUserLoggedIn(boolean loggedIn) {
        writeBoolean("logged_in", loggedIn);
    }

    public boolean isUserLoggedIn() {
        // Reads as false until set.
        return getBoolean("logged_in");
    }

    public void setProviderZip(String zip) {
        writeString("provider_zip", zip);
    }

    public String getProviderZip() {
        return getString("provider_zip");
    }

    /**
     * A null provider is ignored, as in addUser.
     */
    public void addProvider(Provider provider) {
        if (provider != null) {
            Gson gson = new Gson();
            String json = GsonInstrumentation.toJson(gson, provider, Provider.class);
            writeString("selected_provider", json);
        }
    }

    public void removeProvider() {
        writeString("selected_provider", "");
    }

    public Provider getProvider() {
        String json = getString("selected_provider");
        if (TextUtils.isEmpty(json))
            return null;
        Gson gson = new Gson();
        return GsonInstrumentation.fromJson(gson, json, Provider.class);
    }

    /**
     * Alerts, spoilers, editorial, medal counts, guide grouping and player alerts all default to
     * true; only sort_by and logged_in default to false.
     */
    public boolean isAlertsEnabled() {
        return getBoolean("alerts", true);
    }

    public void setAlertsEnabled(boolean alertsEnabled) {
        writeBoolean("alerts", alertsEnabled);
    }

    public boolean isSpoilersEnabled() {
        return getBoolean("spoiler", true);
    }

    public void setSpoilersEnabled(boolean spoilersEnabled) {
        writeBoolean("spoiler", spoilersEnabled);
        // Because apply updates the in-memory value at once, observers that read isSpoilersEnabled
        // here see the new value.
        notifySpoilerChangedObservers();
    }

    protected abstract void notifySpoilerChangedObservers();

    public boolean isSortByExcitement() {
        return getBoolean("sort_by", false);
    }

    public void setSortByExcitement(boolean ratedIndex) {
        writeBoolean("sort_by", ratedIndex);
    }

    /**
     * Clears every key, including the cookie, stored user and login flag.
     */
    public void clearPreferences() {
        clearData();
    }

    public void setEditorialAlertsEnabled(boolean isEnabled) {
        writeBoolean("editorial", isEnabled);
    }

    public boolean isEditorialAlertsEnabled() {
        return getBoolean("editorial", true);
    }

    public boolean isOlyMedalCountsEnabled() {
        return getBoolean("oly_medal_count", true);
    }

    public void setOlyMedalCountsEnabled(boolean isEnabled) {
        writeBoolean("oly_medal_count", isEnabled);
    }

    public boolean isGuideGroupByLeagues() {
        return getBoolean("guide_grp_lg", true);
    }

    public void setGuideGroupByLeagues(boolean isGroupedByLGS) {
        writeBoolean("guide_grp_lg", isGroupedByLGS);
    }

    public boolean isPlayerAlertsEnabled() {
        return getBoolean("player_alerts", true);
    }

    public void setPlayerAlertsEnabled(boolean isEnabled) {
        writeBoolean("player_alerts", isEnabled);
    }
}
