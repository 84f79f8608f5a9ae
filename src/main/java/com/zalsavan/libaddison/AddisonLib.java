/*
 * Static access point for one shared LibConfiguration stored by setUp, handing out its
 * ILibAddison, favorite storage and setting storage. getConfiguration returns whatever setUp
 * stored, but the other getters dereference it, so setUp must run before any of them is called.
 * The app context comes from AddisonLibApp instead.
 */
package com.zalsavan.libaddison;

import android.content.Context;

import com.zalsavan.libaddison.storage.UserFavoriteStorage;
import com.zalsavan.libaddison.storage.UserSettingStorage;

public class AddisonLib {
    private static LibConfiguration libConfiguration;

    public static final String LOG_TAG = "::AddisonLib::";

    public static void setUp(LibConfiguration configuration) {
        libConfiguration = configuration;
    }

    public static Context getAppContext() {
        return AddisonLibApp.getApp().getContext();
    }

    public static LibConfiguration getConfiguration() {
        return libConfiguration;
    }

    public static ILibAddison getLibInterface(){
        return libConfiguration.getILibAddison();
    }

    public static UserFavoriteStorage getFavoriteStorage() {
        return libConfiguration.getFavoriteStorage();
    }

    public static UserSettingStorage getSettingStorage() {
        return libConfiguration.getSettingStorage();
    }

}
