/*
 * Keeps user settings in a private "user_settings" preferences file through one eagerly created
 * instance, and routes the base class's spoiler-change hook to the shared observer container.
 */
package com.zalsavan.addison.storage.prefs;

import android.content.SharedPreferences;

import com.zalsavan.addison.App;
import com.zalsavan.addison.listener.OnSpoilerChangedObserverContainer;
import com.zalsavan.libaddison.storage.UserSettingStorage;

public class UserSettingsPref extends UserSettingStorage {

    /**
     * Built when the class loads, so the application context must be ready before first access.
     */
    private static UserSettingsPref pref = new UserSettingsPref();

    private UserSettingsPref() {}

    private SharedPreferences sp = App.getAppContext().getSharedPreferences("user_settings", 0);

    @Override
    protected SharedPreferences getPreference() {
        return sp;
    }

    @Override
    protected void notifySpoilerChangedObservers() {
        OnSpoilerChangedObserverContainer.getInstance().notifySpoilerChangedObservers();
    }

    public static UserSettingsPref getInstance() {
        return pref;
    }
}
