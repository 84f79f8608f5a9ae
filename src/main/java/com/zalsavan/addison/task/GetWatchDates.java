/*
 * Requests today's watch details from the "watch_details" endpoint. It sends the current time and
 * the day's start and end as UTC strings, along with the caller's league parameters and the device
 * UTC offset. A result of 0 is parsed from the watch_details string into a WatchDatesItem with
 * Gson. Any other code, or -100 when the field is absent, goes to onError.
 */
package com.zalsavan.addison.task;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.addison.model.WatchDatesItem;
import com.zalsavan.libaddison.data.BaseData;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class GetWatchDates extends BaseData<WatchDatesItem> {

    private HashMap<String, String> leagueMaps;

    public GetWatchDates(GetDataResponse<WatchDatesItem> item, HashMap<String, String> leagueMaps) {
        super(item);
        this.leagueMaps = leagueMaps;
    }

    @Override
    public void getData() {
        // Built fresh on each call, so the times reflect the moment getData runs.
        HashMap<String, String> params = new HashMap<>();

        DateTimeFormatter defaultDateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZoneUTC();

        params.put("today_dt", DateTime.now().toString(defaultDateTimeFormatter));
        // The day bounds are taken in the device's default zone and printed in UTC, so on a UTC+2
        // device local midnight appears as 22:00:00 of the previous day.
        params.put("start_dt", DateTime.now()
                .withHourOfDay(0)
                .withMinuteOfHour(0)
                .withSecondOfMinute(0)
                .toString(defaultDateTimeFormatter)
        );
        params.put("end_dt", DateTime.now()
                .withHourOfDay(23)
                .withMinuteOfHour(59)
                .withSecondOfMinute(59)
                .toString(defaultDateTimeFormatter)
        );

        // Added after the dates, so a league key named today_dt, start_dt or end_dt would replace
        // them, while utc_offset, written below, overrides any league value.
        params.putAll(leagueMaps);

        params.put("utc_offset", LibHelper.getUtcOffsetString());

        ZalsavanAPIManager.getInstance().callAPI("watch_details", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                int result = response.optInt("result", -100);
                if (result == 0) {
                    Gson gson = new Gson();

                    WatchDatesItem details = gson.fromJson(response.optString("watch_details"), WatchDatesItem.class);

                    listener.onSuccess(details);
                } else {
                    listener.onError(result, response.optString("msg"));
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                LibHelper.log("GetWatchDates", " onError " + volleyError);
                listener.onError(volleyError);
            }
        });
    }
}
