/*
 * Requests watch details for one chosen day from the "watch_details" endpoint. It sends the
 * current time, that day's start and end in UTC, the caller's league parameters, the device UTC
 * offset and, for the current day only, a status filter. A result of 0 is parsed from the
 * watch_details string into a WatchDetailsItem with Gson. Any other code, or -100 when the field
 * is absent, goes to onError.
 */
package com.zalsavan.addison.task;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.addison.model.WatchDetailsItem;
import com.zalsavan.libaddison.data.BaseData;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class GetWatchDetails extends BaseData<WatchDetailsItem> {

    private String localDate;
    private int status;
    private HashMap<String, String> leagueMenu;

    public GetWatchDetails(GetDataResponse<WatchDetailsItem> item, HashMap<String, String> leagueMenu, String localDate, int status) {
        super(item);
        this.localDate = localDate;
        this.status = status;
        this.leagueMenu = leagueMenu;
    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<>();

        DateTimeFormatter defaultDateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZoneUTC();
        // Joda parses localDate as an ISO date-time string and throws IllegalArgumentException
        // when it cannot.
        DateTime lDate = new DateTime(localDate);
        DateTime today = DateTime.now();
        boolean isToday = false;
        // Today means the same year and day-of-year in the device zone, so a localDate at 23:30
        // local today still matches even when it is already tomorrow in UTC.
        if (today.getYear() == lDate.getYear() && today.getDayOfYear() == lDate.getDayOfYear()) {
            isToday = true;
        }
        params.put("today_dt", today.toString(defaultDateTimeFormatter));
        // The bounds are set on the parsed date in the device's default zone and printed in UTC,
        // so the window covers that local day.
        params.put("start_dt",
                lDate.withHourOfDay(0)
                .withMinuteOfHour(0)
                .withSecondOfMinute(0)
                .toString(defaultDateTimeFormatter)
        );
        params.put("end_dt",
                lDate.withHourOfDay(23)
                .withMinuteOfHour(59)
                .withSecondOfMinute(59)
                .toString(defaultDateTimeFormatter)
        );
        // League entries can replace the date keys, but utc_offset and status are written
        // afterwards and take precedence.
        params.putAll(leagueMenu);
        params.put("utc_offset", LibHelper.getUtcOffsetString());
        // the status filter only applies to the current day
        if (isToday)
            params.put("status", String.valueOf(status));

        ZalsavanAPIManager.getInstance().callAPI("watch_details", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                int result = response.optInt("result", -100);
                if (result == 0) {
                    Gson gson = new Gson();

                    WatchDetailsItem details = gson.fromJson(response.optString("watch_details"), WatchDetailsItem.class);

                    listener.onSuccess(details);
                } else {
                    listener.onError(result, response.optString("msg"));
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                LibHelper.log("GetWatchDetails", " onError " + volleyError);
                listener.onError(volleyError);
            }
        });
    }
}
