/*
 * Competition record read from a JSON object. The constructor resolves its sport and league by id
 * through the app caches and copies the alias and date strings; getLeague and getSport retry the
 * lookup while it has found nothing. isActive converts the date-only start and end strings into
 * instants once, caches them, and reports whether now lies between the start of the first day and
 * the end of the last day, both inclusive.
 */
package com.zalsavan.libaddison.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.network.JSONWrapper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class Competition extends JSONWrapper {

    /**
     * transient keeps these resolved objects and cached instants out of Gson serialization.
     */
    private transient League league;
    private transient Sport sport;
    private transient DateTime gameStartDatetime;
    private transient DateTime gameEndDatetime;

    public static final String CACHE_KEY = "competition_cache";

    @SerializedName("id")
    public int id = getInt("id");

    @SerializedName("league_id")
    public int leagueId;

    @SerializedName("start_date")
    public String startDate;

    @SerializedName("end_date")
    public String endDate;

    @SerializedName("actual_start_date")
    public String actualStartDate;

    @SerializedName("actual_end_date")
    public String actualEndDate;

    @SerializedName("alias")
    public String alias;

    public Competition(JSONObject json) {
        super(json);

        // Sport and league are resolved before the strings are copied, and setLeague also fills
        // leagueId.
        setSport();

        setLeague();

        alias = getString("alias");
        startDate = getString("start_date");
        actualStartDate = getString("actual_start_date");
        endDate = getString("end_date");
        actualEndDate = getString("actual_end_date");

    }

    public void setSport() {
        // This local id hides the competition's own id field, so the warning reports the sport id.
        // Only -1 is logged; a lookup that finds nothing for another id leaves sport null without
        // a warning.
        int id = getInt("sport_id");
        if (id != -1) {
            sport = Sport.getSportById(id);
        } else {
            Log.w("::AddisonLib::", "No sport found for id: " + id + ", setting as null.");
        }

    }

    public void setLeague() {
        leagueId = getInt("league_id");
        if (leagueId != -1) {
            league = League.getLeagueById(leagueId);
        } else {
            Log.w("::AddisonLib::", "No league found for id: " + leagueId + ", setting as null.");
        }
    }

    /**
     * Unlike convertToDateTime, this parses in the device's default zone, and isActive does not
     * use it.
     */
    public DateTime parseDate(String date) {
        return DateTime.parse(date, DateTimeFormat.forPattern("yyyy-MM-dd"));
    }

    public static Competition getCompetitionById(int id) {
        return AddisonLibApp.getApp().getCompetitionById(id);
    }

    public League getLeague() {
        // While league is null, each call repeats the lookup, which also rereads leagueId.
        if (league == null) {
            setLeague();
        }
        return league;
    }

    public Sport getSport() {
        if (sport == null) {
            setSport();
        }
        return sport;
    }

    public boolean isActive() {
        if (gameEndDatetime == null) {
            // Both instants are computed on the first call and cached, so later changes to
            // startDate or endDate have no effect. When the start and end dates are the same day,
            // the competition is active from that day's UTC midnight until one millisecond before
            // the next.
            gameEndDatetime = convertToDateTime(endDate).plusDays(1).minusMillis(1);
        }
        if (gameStartDatetime == null) {
            gameStartDatetime = convertToDateTime(startDate);
        }

        if (gameStartDatetime != null && (gameStartDatetime.isEqualNow() || gameStartDatetime.isBeforeNow())) {
            return gameEndDatetime != null && (gameEndDatetime.isEqualNow() || gameEndDatetime.isAfterNow());
        }

        return false;
    }

    public static DateTime convertToDateTime(final String dateTimeString) {
        DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd");
        // Date-only strings become midnight UTC, shown in the device zone. An end date therefore
        // marks the start of that day, so isActive extends it to the last instant of that day.
        return dateTimeFormat.withZoneUTC().parseDateTime(dateTimeString).toDateTime(DateTimeZone.getDefault());
    }

}
