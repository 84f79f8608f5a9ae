/*
 * Fills one day of a guide with games. The given GameList's date and status become a "games" query
 * with a UTC time window, a status code and a league filter, and a fresh GameList for the same
 * date and status is built from the "ratings" array. A nonzero result is reported with the server
 * message, network errors are forwarded, and nothing is reported without a listener.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameList;
import com.zalsavan.libaddison.model.Provider;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetGamesForGuideData extends BaseData<GameList> {

    private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private Provider tvProvider;
    /**
     * Supplies the date and status to fetch; results go into a new GameList instead of this one.
     */
    private GameList gameList;
    private HashMap<String, String> leagueMaps;
    private String guideLeagueIds;
    /**
     * Passed through unchanged as the last argument of callAPI.
     */
    private boolean mForceUpdate;

    public GetGamesForGuideData(GameList gameList, Provider tvProvider, HashMap<String, String> leagueMaps, String guideLeagueIds,
                                boolean yesNo, GetDataResponse<GameList> listener) {
        super(listener);
        mForceUpdate = yesNo;
        this.gameList = gameList;
        this.tvProvider = tvProvider;
        this.leagueMaps = leagueMaps;
        this.guideLeagueIds = guideLeagueIds;
    }

    @Override
    public void getData() {
        //start date
        final int status = gameList.status;
        final LocalDate localDate = gameList.date;
        // Local midnight in the default zone, converted to UTC; at UTC+2 it becomes 22:00:00 on
        // the previous UTC day.
        final DateTime startDateTime = localDate.toDateTimeAtStartOfDay().withZone(DateTimeZone.UTC);
        // Adding a day in UTC always moves exactly 24 hours, because UTC has no daylight-saving
        // shifts.
        final DateTime endDateTime = startDateTime.plusDays(1);

        HashMap<String, String> params = new HashMap<>();
        params.put("type", "normal");

        // For status 0, the code also depends on whether the list's date is today.
        params.put("status", getStatusParam(status, gameList.getDifferenceFromTodayInDays() == 0));
        params.put("objects", "schedule");


        if(LibHelper.isEmpty(leagueMaps)){
            params.put("league_ids", guideLeagueIds);
        } else{
            // putAll runs after type, status and objects are set, so map keys with those names
            // replace them, while the window and provider added below override the map.
            params.putAll(leagueMaps);
        }




        // Status 1 requests no time window.
        if (status != 1) {
            params.put("start_dt", startDateTime.toString(DATETIME_FORMAT));
            params.put("end_dt", endDateTime.toString(DATETIME_FORMAT));
        }


        if (tvProvider != null) {
            params.put("tv_provider", tvProvider.id);
        }


        ZalsavanAPIManager.getInstance().callAPI("games", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener == null) {
                    return;
                }
                // A missing "result" reads as -100 and is reported with the "msg" text.
                int result = response.optInt("result", -100);
                if (result == 0) {
                    JSONArray array = (JSONArray) response.opt("ratings");
                    // Built from the date and status captured before the request was sent.
                    GameList list = new GameList(localDate, status);
                    if(!LibHelper.isEmpty(array)){
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                Game game = new Game(object);

                                list.games.add(game);
                            }
                        }
                    }

                    listener.onSuccess(list);

                } else {
                    listener.onError(result, response.optString("msg"));
                }


            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        }, mForceUpdate);
    }

    // maps the list status to the API's status code
    private String getStatusParam(int status, boolean isToday) {
        // For example, status 0 gives "4" for today and "6" for any other day; 1 and 2 pass
        // through as "1" and "2"; any other status, such as 3 or -1, gives "7".
        switch (status) {
            case 0:
                return isToday ? "4" : "6";
            case 1:
                return "1";
            case 2:
                return "2";
            default:
                return "7";
        }
    }
}
