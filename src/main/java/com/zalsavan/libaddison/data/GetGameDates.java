/*
 * Asks the "gamedates" endpoint about game dates for the current local day, sending today's date,
 * the device's UTC offset and a league filter. A successful response is wrapped in GameDates, a
 * nonzero result is reported with the server message, and network errors are forwarded. Nothing is
 * reported when the listener is null.
 */
package com.zalsavan.libaddison.data;

import com.android.volley.VolleyError;
import com.zalsavan.libaddison.model.GameDates;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class GetGameDates extends BaseData<GameDates> {

    private HashMap<String, String> leagueMaps;
    private String guideLeagueIds;

    public GetGameDates(HashMap<String, String> leagueMaps, String guideLeagueIds, GetDataResponse<GameDates> listener) {

        super(listener);
        this.leagueMaps = leagueMaps;
        this.guideLeagueIds = guideLeagueIds;
    }

    @Override
    public void getData() {

        HashMap<String, String> params = new HashMap<>();
        // Joda's no-argument DateTime is the current moment in the default time zone, so the
        // formatted date is the local calendar day.
        DateTime today = new DateTime();
        //date must be in format: yyyy-MM-dd
        String todayParam = today.toString("yyyy-MM-dd");

        // A Date is an instant, so the calendar's UTC zone has no effect on the offset formatted
        // below.
        Date now = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTime();
        // Pattern "Z" yields an offset such as "+0200" or "-0500", taken from the formatter's
        // default time zone.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("Z", Locale.US);
        String utcOffset = simpleDateformat.format(now);
        // Start, end and today are the same string, so the request covers only the current day.
        String startDate = todayParam;
        String endDate = todayParam;

        params.put("type", "normal");
        params.put("start_date", startDate);
        params.put("end_date", endDate);
        params.put("today", todayParam);
        params.put("utc_offset", utcOffset);

        // Either the league map or the single id string is sent, never both.
        if(LibHelper.isEmpty(leagueMaps)){
            params.put("league_ids", guideLeagueIds);
        } else{
            // putAll runs after the date parameters are set, so a map key such as "type" or
            // "start_date" replaces the value set above.
            params.putAll(leagueMaps);
        }

        ZalsavanAPIManager.getInstance().callAPI("gamedates", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (listener == null) {
                    return;
                }
                // A missing "result" reads as -100 and is reported with the "msg" text.
                int result = response.optInt("result", -100);
                if (result == 0) {
                    // GameDates builds itself from the full response object.
                    GameDates data = new GameDates(response);

                    listener.onSuccess(data);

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
        });

    }


}
