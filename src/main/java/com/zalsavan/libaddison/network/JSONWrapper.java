/*
 * Wraps an org.json JSONObject with typed getters and setters. Each one catches any Throwable,
 * logs it and falls back to a default: "" for strings, -1 for ints, -1.0 for doubles, false for
 * booleans, null for objects and an empty array for arrays. Subclasses write through the protected
 * setters and put overloads into the same object the getters read. Equality and hashing use the
 * object's serialized text, while toString serializes the wrapper itself with Gson through
 * GsonInstrumentation.
 */
package com.zalsavan.libaddison.network;

import android.util.Log;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class JSONWrapper {
    private transient String LOG_TAG = "::AddisonLib::";
    /**
     * Held by reference, not copied, so setters change the caller's object and setJson retargets
     * all later calls. A null value makes the getters return their defaults via the caught
     * exception.
     */
    protected transient JSONObject mJson;

    public JSONWrapper(JSONObject json) {
        mJson = json;
    }

    /**
     * org.json's put removes the key when value is null instead of storing JSON null.
     */
    protected void setString(String key, String value) {
        try {
            mJson.put(key, value);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "setString() error: " + t.getMessage());
        }
    }

    /**
     * Unlike getInt and getDouble, there is no isNull check here, so a JSON null is handed to
     * org.json's getString rather than mapped to "".
     */
    public String getString(String key) {
        try {
            if (mJson.has(key)) {
                return mJson.getString(key);
            }
        } catch (Throwable t) {
            Log.w(LOG_TAG, "getString() key not found: " + key);
        }

        return "";
    }

    protected void setInt(String key, int value) {
        try {
            mJson.put(key, value);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "setInt() error: " + t.getMessage());
        }
    }

    /**
     * isNull is checked first so a JSON null yields -1. A stored -1 cannot be told apart from a
     * missing key; call has() when -1 is a real value.
     */
    public int getInt(String key) {
        try {
            if (mJson.has(key) && !(isNull(key))) {
                return mJson.getInt(key);
            }
        } catch (Throwable t) {
            Log.w(LOG_TAG, "getInt() key not found: " + key);
        }

        return -1;
    }

    /**
     * JSONObject rejects NaN and infinite doubles with a JSONException, which is caught here, so
     * the key keeps its previous content.
     */
    protected void setDouble(String key, double value) {
        try {
            mJson.put(key, value);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "setDouble() error: " + t.getMessage());
        }
    }

    public double getDouble(String key) {
        try {
            if (mJson.has(key) && !(isNull(key))) {
                return mJson.getDouble(key);
            }
        } catch (Throwable t) {
            Log.w(LOG_TAG, "getDouble() key not found: " + key);
        }

        return -1.;
    }

    protected void setBoolean(String key, boolean value) {
        try {
            mJson.put(key, value);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "setBoolean() error: " + t.getMessage());
        }
    }

    /**
     * result is only replaced by a successful read, so a missing key, a null mJson or an
     * unreadable value all give false.
     */
    public boolean getBoolean(String key) {
        boolean result = false;

        try {
            if (mJson.has(key)) {
                result = mJson.getBoolean(key);
            }
        } catch (Throwable t) {
            Log.w(LOG_TAG, "getBoolean() key not found: " + key);
        }

        return result;
    }

    /**
     * mJson and LOG_TAG are transient and Gson skips transient fields. The output holds only
     * non-transient subclass fields, so a plain JSONWrapper prints {}.
     */
    @Override
    public String toString() {
        final Gson gson = new Gson();
        return gson instanceof Gson ? GsonInstrumentation.toJson(gson, this) : gson.toJson(this);
    }

    public JSONObject getJson() {
        return mJson;
    }

    /**
     * Returns null, not an empty object, when the key is missing or the value is not an object, so
     * callers must null-check.
     */
    public JSONObject getJsonObject(String key) {
        JSONObject result = null;

        try {
            if (mJson.has(key)) {
                result = mJson.getJSONObject(key);
            }
        } catch (Throwable t) {
            Log.w(LOG_TAG, "getJsonObject() key not found: " + key);
        }

        return result;
    }

    public void setJson(JSONObject json) {
        mJson = json;
    }

    /**
     * Splits on commas, trims each piece and drops empty ones. For example, " a, ,b," gives [a,
     * b], and null gives an empty list.
     */
    protected List<String> fromCsv(String csv) {
        List<String> result = new ArrayList<>();
        if (csv == null) return result;

        for (String tmp : csv.split(",")) {
            String tmp2 = tmp.trim();
            if (tmp2.length() == 0) continue;
            result.add(tmp2);
        }

        return result;
    }

    /**
     * org.json reports true for a missing key as well as for a JSON null. Unlike the getters, this
     * and has() do not catch, so they throw when mJson is null.
     */
    public boolean isNull(String key) {
        return mJson.isNull(key);
    }


    public boolean has(String key) {
        return mJson.has(key);
    }

    /**
     * Requires the same runtime class, so a subclass never equals a plain wrapper over the same
     * JSON. Contents match only when their serialized text is identical, key order included, and
     * two null mJson values are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JSONWrapper that = (JSONWrapper) o;
        if (mJson != null) {
            if (that.mJson == null) return false;
            return (mJson instanceof JSONObject ? JSONObjectInstrumentation.toString(mJson) : mJson.toString()).equals(that.mJson instanceof JSONObject ? JSONObjectInstrumentation.toString(that.mJson) : that.mJson.toString());
        }
        return that.mJson == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same text equals compares, so the hash changes whenever a setter changes the
        // content.
        return mJson != null ? (mJson instanceof JSONObject ? JSONObjectInstrumentation.toString(mJson) : mJson.toString()).hashCode() : 0;
    }

    /**
     * A missing key or failed read returns a new empty array that is not stored in mJson, so
     * adding to it changes nothing here.
     */
    public JSONArray getJsonArray(String key) {
        JSONArray result = new JSONArray();

        try {
            if (mJson.has(key)) {
                result = mJson.getJSONArray(key);
            }
        } catch (Throwable t) {
            Log.w(LOG_TAG, "problem: ", t);
        }

        return result;
    }

    /**
     * The put overloads write like the matching setters but go through getJson() and log the full
     * stack trace.
     */
    protected void put(String key, String value) {
        try {
            getJson().put(key, value);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "problem: ", t);
        }
    }

    protected void put(String key, boolean value) {
        try {
            getJson().put(key, value);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "problem: ", t);
        }
    }

    protected void put(String key, int value) {
        try {
            getJson().put(key, value);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "problem: ", t);
        }

    }
}
