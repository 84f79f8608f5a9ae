/*
 * Wraps one schedule entry's JSON. Field initializers copy values out through the JSONWrapper
 * getters, and the constructor then builds a four-entry rating map, copies callout text and the
 * logo value, and swaps the JSON for an empty object. getRating chooses one map entry by checking
 * the app's favorite teams for the away and home ids, and getRatingCategory passes that number to
 * Game.getRatingForGec. The status read at construction decides whether predicted or actual rating
 * keys are used.
 */
package com.zalsavan.libaddison.model.leagues;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.network.JSONWrapper;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class TeamScheduleItem extends JSONWrapper {

    @SerializedName("id")
    public int id = getInt("id");

    @SerializedName("status")
    public int status = getInt("status");

    @SerializedName("title")
    public String title = getString("title");

    @SerializedName("subtitle")
    public String subtitle = getString("subtitle");

    @SerializedName("date")
    public DateTime gameDatetime = Game.convertToDateTime(getString("date"));

    @SerializedName("away_team_id")
    public int awayTeamId = getInt("away_team_id");

    @SerializedName("home_team_id")
    public int homeTeamId = getInt("home_team_id");

    @SerializedName("team_preposition")
    public String teamPreposition = getString("team_preposition");

    @SerializedName("opposing_team_alias")
    public String opposingTeamAlias = getString("opposing_team_alias");

    @SerializedName("team_result")
    public String teamResult = getString("team_result");

    @SerializedName("show_rating")
    public boolean showRating = getBoolean("show_rating");

    @SerializedName("date_type")
    public int dateType = getInt("date_type");

    /**
     * Filled with keys neutral, away, home and both by setRatingMap during construction, so
     * getRating finds all four.
     */
    public Map<String, Integer> ratingMap = new HashMap<>();
    public String NEUTRAL_FAN_KEY = "neutral";
    public String AWAY_FAN_KEY = "away";
    public String HOME_FAN_KEY = "home";
    public String BOTH_FAN_KEY = "both";

    public HashMap<String, String> callout_details;
    public boolean bye_week;
    public Object opposing_team_logo_urls;

    /**
     * Java runs super(json) first, then every field initializer in order, then this body, so
     * status and the key names are already set when setRatingMap runs. After mJson is replaced,
     * later getter calls, including a second setRatingMap, no longer see the original data; the
     * logo value is read from the json parameter instead.
     */
    public TeamScheduleItem(JSONObject json) {
        super(json);
        setRatingMap(status);
        JSONObject calloutDetails = getJsonObject("callout_details");
        // Only the text entry is copied; optString yields an empty string when text is absent, and
        // the map stays null when callout_details is absent.
        if (calloutDetails != null) {
            callout_details = new HashMap<String, String>();
            callout_details.put("text", calloutDetails.optString("text"));
        }
        bye_week = getBoolean("bye_week");
        opposing_team_logo_urls = AddisonLibApp.parseUrl(json.opt("opposing_team_logo_urls"));

        // After pulling out what we want from the JSON Object, set it to a blank one
        mJson = new JSONObject();
    }

    /**
     * Returns 0 when isNull reports the key, or when its value is not a whole number: "42" gives
     * 42, while "4.5" throws NumberFormatException, logs a warning and gives 0.
     */
    private int parseRatingFromJSONKey(String key) {
        int rating = 0;
        try {
            if (!isNull(key)) {
                rating = Integer.parseInt(getString(key));
            }
        } catch (NumberFormatException e) {
            Log.w("::AddisonLib::", "Number could not be parsed from key: " + key);
        }
        return rating;
    }

    /**
     * Status 0 reads the gex_predict keys, any other status the gex keys. Side ratings are the
     * neutral value plus an adjustment, and both takes the higher side: gex 60, away adjust 5,
     * home adjust -3 give neutral 60, away 65, home 57, both 65.
     */
    public void setRatingMap(int gameStatus) {
        int neutralRating, awayRating, homeRating, bothRating;
        if (gameStatus == 0) { // pre game
            neutralRating = parseRatingFromJSONKey("gex_predict");
            awayRating = neutralRating + parseRatingFromJSONKey("gex_predict_away_adjust");
            homeRating = neutralRating + parseRatingFromJSONKey("gex_predict_home_adjust");
        } else { // in or post game
            neutralRating = parseRatingFromJSONKey("gex");
            awayRating = neutralRating + parseRatingFromJSONKey("gex_away_adjust");
            homeRating = neutralRating + parseRatingFromJSONKey("gex_home_adjust");
        }
        bothRating = Math.max(awayRating, homeRating);

        ratingMap.put(NEUTRAL_FAN_KEY, neutralRating);
        ratingMap.put(AWAY_FAN_KEY, awayRating);
        ratingMap.put(HOME_FAN_KEY, homeRating);
        ratingMap.put(BOTH_FAN_KEY, bothRating);
    }

    /**
     * A non-null lookup by team id in the app's favorites counts as a favorite.
     */
    public boolean hasAwayTeamFavorite() {
        return AddisonLibApp.getApp().getFavoriteTeamByTeamId(awayTeamId) != null;
    }

    public boolean hasHomeTeamFavorite() {
        return AddisonLibApp.getApp().getFavoriteTeamByTeamId(homeTeamId) != null;
    }

    /**
     * Both favorites pick both, one favorite picks that side, and none picks neutral; with the
     * example values, only a home favorite returns 57.
     */
    public int getRating() {
        if (hasAwayTeamFavorite()) {
            if (hasHomeTeamFavorite()) {
                return ratingMap.get(BOTH_FAN_KEY);
            } else {
                return ratingMap.get(AWAY_FAN_KEY);
            }
        } else if (hasHomeTeamFavorite()) {
            return ratingMap.get(HOME_FAN_KEY);
        }
        return ratingMap.get(NEUTRAL_FAN_KEY);
    }

    public int getRatingCategory() {
        return Game.getRatingForGec(getRating());
    }

    public String getOpposingTeamLogoUrl() {
        return AddisonLibApp.getApp().getLogoUrl(opposing_team_logo_urls);
    }
}
