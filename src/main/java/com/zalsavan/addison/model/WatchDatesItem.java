/*
 * Turns yyyy-MM-dd date strings into (status, date) pairs relative to today and serves them by
 * index. getDatesCount builds and caches the pair list on its first call. It must run before
 * getGameList or getDateStatus, which read the cache directly. Past dates get status 2 and future
 * dates status 0. Today gets one pair for each todays_status key whose count is positive.
 */
package com.zalsavan.addison.model;

import android.util.Pair;

import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.GameList;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WatchDatesItem {
    /**
     * Today's keys are checked in this order, so today's pairs come out as 2, then 1, then 0.
     */
    private static final String[] STATUS_KEYS = new String[]{String.valueOf(2), String.valueOf(1), String.valueOf(0)};
    private Map<String, Integer> todays_status;
    private List<String> onlineresource_dates;
    private List<Pair<Integer, LocalDate>> datesList;
    public List<Featured> featured_details;

    public DateTime convertToDateTime(String string) {
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
        return dtf.parseDateTime(string);
    }

    /**
     * A string not in yyyy-MM-dd format makes Joda throw IllegalArgumentException.
     */
    public LocalDate getLocalDate(int index){
        String dateTimeString = onlineresource_dates.get(index);
        return convertToDateTime(dateTimeString).toLocalDate();
    }

    public int getDatesCount(){
        LocalDate today = LocalDate.now();
        // Built once. Later calls return the cached size even if the date has changed since.
        if (datesList == null && !LibHelper.isEmpty(onlineresource_dates)){
            datesList = new ArrayList<>();
            for (int i = 0; i < onlineresource_dates.size(); i++){

                LocalDate localDate = getLocalDate(i);

                today.compareTo(localDate);
                // Negative for past dates: a date three days ago gives -3 and status 2, and one
                // two days ahead gives 2 and status 0.
                int distDiff = Days.daysBetween(today, localDate).getDays();

                if (distDiff < 0){
                    datesList.add(new Pair<Integer, LocalDate>(2, localDate));
                } else if (distDiff == 0){
                    // Today may yield zero to three pairs, so the size can differ from the number
                    // of date strings; for example, {"2":1,"1":0,"0":4} adds (2, today), then (0,
                    // today).
                    if (!Helper.isEmpty(todays_status)) {
                        for(String key : STATUS_KEYS) {
                            if (todays_status.containsKey(key) && todays_status.get(key) > 0) {
                                datesList.add(new Pair<Integer, LocalDate>(Integer.valueOf(key), localDate));
                            }
                        }
                    }
                } else {
                    datesList.add(new Pair<Integer, LocalDate>(0, localDate));
                }
            }
        }

        return datesList != null ? datesList.size() : 0;
    }

    public GameList getGameList(int index){
        // datesList is null until getDatesCount builds it, so calling this first throws
        // NullPointerException.
        Pair<Integer, LocalDate> dateStatus = datesList.get(index);
        return new GameList(dateStatus.second, dateStatus.first);
    }

    public Pair<Integer, LocalDate> getDateStatus(int index){
        return datesList.get(index);
    }

    public static class Featured extends WatchDetailsItem.Show{
        public int game_id;
        public WatchDetailsItem.GameDataModelImpl game_detail;
    }
}
