/*
 * Applies the app configuration response. For each of sport, league, league_group and competition,
 * it turns the JSON array into an id-keyed cache string, saves it as an invisible setting and asks
 * the app to load it. It then passes alert settings, three menu configurations, sponsored leagues,
 * draft schedule and watch tab data to AddisonLibApp as raw strings. The four cache builds are
 * independent, so a failure in one type does not stop the others or the remaining updates. The
 * error callbacks do nothing.
 */
package com.zalsavan.libaddison.dataListeners;

import android.util.Log;

import com.android.volley.VolleyError;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.Competition;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueGroup;
import com.zalsavan.libaddison.model.Sport;

import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class GetSportInfoDataResponse implements GetDataResponse<JSONObject> {

    private static final String SPORT_TYPE = "sport";
    private static final String LEAGUE_TYPE = "league";
    private static final String LEAGUE_GROUP_TYPE = "league_group";
    private static final String COMPETITION_TYPE = "competition";

    @Override
    public void onSuccess(JSONObject response) {
        populateSportInfoCache(SPORT_TYPE, response);
        populateSportInfoCache(LEAGUE_TYPE, response);
        populateSportInfoCache(LEAGUE_GROUP_TYPE, response);
        populateSportInfoCache(COMPETITION_TYPE, response);
        // A missing key reaches the app as optString's default, not as null.
        String alertSettings = response.optString("alert_settings");
        AddisonLibApp.getApp().updateAlertSettings(alertSettings);

        JSONObject menuConfigObject = response.optJSONObject("menu_config");
        // Without menu_config, all three menus are reset to an empty JSON array. Inside
        // menu_config, each missing menu key also falls back to "[]".
        if(menuConfigObject != null){
            String menuItems = menuConfigObject.optString("menu_items", "[]");
            AddisonLibApp.getApp().updateCollapsibleData(menuItems);

            String olyMenuItems = menuConfigObject.optString("olympics_menu_items", "[]");
            AddisonLibApp.getApp().updateOlyCollapsibleData(olyMenuItems);

            String rotoItems = menuConfigObject.optString("rotoworld_menu_items", "[]");
            AddisonLibApp.getApp().updateRotoworldCollapsibleData(rotoItems);
        }
        else{
            AddisonLibApp.getApp().updateCollapsibleData("[]");
            AddisonLibApp.getApp().updateOlyCollapsibleData("[]");
            AddisonLibApp.getApp().updateRotoworldCollapsibleData("[]");
        }


        String sponsoredLeagues = response.optString("sponsored_leagues");
        AddisonLibApp.getApp().addSponsoredLeagues(sponsoredLeagues);
        String draftSchedule = response.optString("draft");
        AddisonLibApp.getApp().addDraftScheduleData(draftSchedule);

        String watchTab = response.optString("watch_tab");
        AddisonLibApp.getApp().addWatchTabLists(watchTab);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {

    }

    @Override
    public void onError(VolleyError volleyError) {

    }

    /**
     * Builds a JSON object that maps each item's id, written as a decimal string, to that model's
     * toString. For example, items whose models have ids 4 and 7 produce the keys "4" and "7". An
     * item with the same id as an earlier one overwrites it. Any exception, such as a missing or
     * non-array type key or a bad item, is logged and leaves that type's stored cache unchanged.
     */
    private void populateSportInfoCache(String type, JSONObject response) {

        try {
            JSONObject infoCache = new JSONObject();
            // get throws JSONException when the key is absent, and the cast throws
            // ClassCastException when the value is not an array. Both end up in the catch below.
            JSONArray arr = (JSONArray) response.get(type);

            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);

                switch (type) {
                    case SPORT_TYPE: {
                        Sport sport = new Sport(obj);
                        infoCache.put(Integer.toString(sport.id), sport.toString());
                        break;
                    }
                    case LEAGUE_TYPE: {
                        League league = new League(obj);
                        infoCache.put(Integer.toString(league.id), league.toString());
                        break;
                    }
                    case LEAGUE_GROUP_TYPE: {
                        LeagueGroup leagueGroup = new LeagueGroup(obj);
                        infoCache.put(Integer.toString(leagueGroup.id), leagueGroup.toString());
                        break;
                    }
                    case COMPETITION_TYPE: {
                        Competition competition = new Competition(obj);
                        infoCache.put(Integer.toString(competition.id), competition.toString());
                        break;
                    }
                }
            }
            String cache = JSONObjectInstrumentation.toString(infoCache);
            // Stays null only for a type outside the four constants, and then nothing is saved.
            String type_cache = null;
            switch (type) {
                case SPORT_TYPE:
                    type_cache = "sport_cache";
                    break;
                case LEAGUE_TYPE:
                    type_cache = "league_cache";
                    break;
                case LEAGUE_GROUP_TYPE:
                    type_cache = "league_group_cache";
                    break;
                case COMPETITION_TYPE:
                    type_cache = "competition_cache";
            }
            if (type_cache != null) {
                AddisonLibApp.getApp().setInvisibleSettings(type_cache, cache);
                // Reads the setting back before telling the app to load it. If the read returns
                // null, the load is skipped and an error is logged.
                if (AddisonLibApp.getApp().getInvisibleSetting(type_cache, null) != null) {
                    AddisonLibApp.getApp().storeSportInfoInApp(type_cache);
                } else {
                    Log.e("::AddisonLib::", "problem saving " + type_cache + " to invisible settings.");
                }
            }
        } catch (Throwable t) {
            Log.e("::AddisonLib::", "error: " + t);
        }
    }
}
