/*
 * Wraps a SharedPreferences that each subclass supplies through getPreference, with typed read,
 * write and clear helpers. Each write uses apply, so the in-memory value changes at once while
 * saving to disk happens later.
 */
package com.zalsavan.libaddison.storage;

import android.content.SharedPreferences;

public abstract class LibStorage {


    protected abstract SharedPreferences getPreference();

    protected void writeString(String key, String value) {
        getPreference().edit().putString(key, value).apply();
    }


    protected String getString(String key) {
        // A missing key reads as an empty string rather than null.
        return getPreference().getString(key, "");
    }

    protected String getString(String key, String defValue) {
        return getPreference().getString(key, defValue);
    }

    public void writeBoolean(String key, boolean value) {
        getPreference().edit().putBoolean(key, value).apply();
    }

    protected boolean getBoolean(String key) {
        // A missing key reads as false.
        return getPreference().getBoolean(key, false);
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return getPreference().getBoolean(key, defValue);
    }

    public void clearData() {
        getPreference().edit().clear().apply();
    }
}
