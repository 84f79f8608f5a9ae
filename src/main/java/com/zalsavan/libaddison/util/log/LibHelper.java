/*
 * Static helpers shared across the library: emptiness checks, storage-key building and parsing,
 * chunked debug logging, text and HTML formatting, elapsed-time strings, density and pager-tab
 * sizing, theme-based view backgrounds and a switch between uploading preferences now or by alarm.
 * Most methods are independent and stateless. A few read app-wide state: the server configuration,
 * the app object for leagues, resources and tablet detection, and the settings storage for the
 * cookie. getStorageKey and getFavoriteType form a pair: keys are built as a type prefix plus an
 * id and later read back by prefix matching.
 */
package com.zalsavan.libaddison.util.log;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.data.UploadPreferenceData;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.Sport;
import com.zalsavan.libaddison.model.WatchTab;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.ServerDataModel;
import com.zalsavan.libaddison.receivers.PreferenceUploadAlarm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.Period;
import org.joda.time.Weeks;
import org.joda.time.Years;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class LibHelper {

    /**
     * Mutable switch read by log on every call, so setting it at runtime turns debug output on or
     * off at once; logAlways ignores it.
     */
    public static boolean IS_DEBUG = false;
    /**
     * Longest piece passed to a single Log.d call; longer messages are split into pieces of this
     * size.
     */
    private static final int MAX_LOG_LENGTH = 4000;
    public static final boolean GAME_TO_TEAM_PAGE_FEATURE_ENABLED = true;
    public static final boolean FLAG_ENABLE_40_MAN_ROSTER = false;
    public static final boolean POST_GAMES_DIFFERENT_SORT = false;

    public static final boolean GAMES_GROUP_BY_LEAGUES = true;

    /**
     * Built with Arrays.asList, so these lists are fixed-size and adding or removing elements
     * throws UnsupportedOperationException.
     */
    public static final List<String> MULTI_MEDIA_TYPE_MIXED = Arrays.asList("article", "video");
    public static final List<String> MULTI_MEDIA_TYPE_ARTICLES = Arrays.asList("article");
    public static final List<String> MULTI_MEDIA_TYPE_VIDEOS = Arrays.asList("video");

    public static boolean isEmpty(Collection c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(JSONObject jsonObject) {
        return jsonObject == null || jsonObject.length() <= 0;
    }

    public static boolean isEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    public static <T> boolean isEmpty(T[] a) {
        return a == null || a.length <= 0;
    }

    public static boolean isEmpty(int[] a) {
        return a == null || a.length <= 0;
    }

    /**
     * Whitespace-only text counts as empty, and so does the literal text "null" in any case; the
     * "null" match is made on the untrimmed string, so " null " is not empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty() || "null".equalsIgnoreCase(s);
    }

    public static boolean isEmpty(SpannedString span) {
        return span == null || isEmpty(span.toString());
    }

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() <= 0;
    }

    public static boolean isEmpty(SparseArray a) {
        return a == null || a.size() <= 0;
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.toString().trim().isEmpty();
    }

    /**
     * Fallback overload for any other static type; it only checks for null and never inspects
     * contents.
     */
    public static boolean isEmpty(Object object) {
        return object == null;
    }

    public static String getAbsoluteUrl(String url) {
        if (url == null) {
            url = "";
        } else if (url.startsWith("/")) { // relative url
            ServerDataModel model = AddisonLib.getConfiguration().getServer();
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(model.getProtocol()).encodedAuthority(model.getStaticServer());
            url = builder.build().toString() + url;
        }
        return url;
    }

    public static String getStorageKey(WatchTab watchTab) {
        // Matching is case-sensitive, so only "Sport" with a capital S matches; an unmatched focus
        // returns "", and a null focus throws NullPointerException from the string switch.
        switch (watchTab.focus) {
            case "Sport":
                return getStorageKey(watchTab.sport_id, 3);
            case "league":
                return getStorageKey(watchTab.league_id, 1);
            case "team":
                return getStorageKey(watchTab.team_id, 0);
            case "channel":
                return getStorageKey(watchTab.channel_id, 6);
            case "goldpass":
                // Type 7 gets the same "channel_" prefix as type 6, so a goldpass tab and a
                // channel tab with the same channel_id share one key.
                return getStorageKey(watchTab.channel_id, 7);

        }
        return "";
    }

    public static String getStorageKey(int id, int type) {
        return getStorageKey(Integer.toString(id), type);
    }

    /**
     * Builds the key as prefix plus id, for example type 1 with id "12" gives "league_12". Any
     * type without a case here, such as 5, gets "unknown_".
     */
    public static String getStorageKey(String id, int type) {
        String prefix = "";
        switch (type) {
            case 6:
            case 7:
                prefix = "channel_";
                break;
            case 0:
                prefix = "team_";
                break;
            case 1:
                prefix = "league_";
                break;
            case 2:
                prefix = "league_grp_";
                break;
            case 4:
                prefix = "game_";
                break;
            case 3:
                prefix = "sport_";
                break;
            case 8:
                prefix = "player_";
                break;
            default:
                prefix = "unknown_";
                break;
        }
        return prefix + id;
    }

    /**
     * Should be in the same form as the output of getStorageKey(...)
     *
     * @return type
     */
    public static int getFavoriteType(String key) {
        // -1 is returned for any key with no known prefix, including "unknown_" keys.
        int type = -1;
        // "league_grp_" must be tested before "league_" because the latter is also a prefix of the
        // former; in the other order a group key would be read as type 1.
        if (key.startsWith("league_grp_")) {
            type = 2;
        } else if (key.startsWith("league_")) {
            type = 1;
        } else if (key.startsWith("team_")) {
            type = 0;
        } else if (key.startsWith("game_")) {
            type = 4;
        } else if (key.startsWith("sport_")) {
            type = 3;
        } else if (key.startsWith("channel_")) {
            // Keys written for type 7 also start with "channel_", so they are read back as 6.
            type = 6;
        } else if (key.startsWith("player_")) {
            type = 8;
        }
        return type;
    }

    public static String getStorageKey(FavoriteItem item) {
        return getStorageKey(item.id, item.type);
    }

    /**
     * The id is taken from the last "_"-separated segment, so "league_grp_12" splits into
     * ["league", "grp", "12"] and yields (12, 2). A non-numeric last segment throws
     * NumberFormatException.
     */
    public static Pair<Integer, Integer> getIdTypePairFromStorageKey(String key){
        int type = getFavoriteType(key);
        String[] splitted = key.split("_");
        int id = Integer.valueOf(splitted[splitted.length-1]);
        return new Pair<>(id,type);
    }

    /**
     * Does nothing unless IS_DEBUG is set; otherwise logs the same way as logAlways.
     */
    public static void log(String tag, String msg) {
        if(IS_DEBUG) {
            final String logTag = "::AddisonLib::";
            tag += " ";
            if (msg.length() > MAX_LOG_LENGTH) {
                Log.d(logTag, tag + " sb.length = " + msg.length());
                // Example: a 9000-character message gives chunkCount 2, so the loop logs
                // characters 0–4000, 4000–8000 and then the remainder from 8000, after first
                // logging the total length.
                int chunkCount = msg.length() / MAX_LOG_LENGTH;     // integer division
                for (int i = 0; i <= chunkCount; i++) {
                    int max = MAX_LOG_LENGTH * (i + 1);
                    // The last piece is cut to the end of the message instead of at max, which
                    // would be past the end and make substring throw.
                    if (max >= msg.length()) {
                        Log.d(logTag, tag + msg.substring(MAX_LOG_LENGTH * i));
                    } else {
                        Log.d(logTag, tag + msg.substring(MAX_LOG_LENGTH * i, max));
                    }
                }
            } else {
                Log.d(logTag, tag + msg);
            }
        }
    }


    /**
     * Always writes to the debug log under one fixed tag, with the caller's tag placed in front of
     * each message or piece.
     */
    public static void logAlways(String tag, String msg) {

        final String logTag = "::AddisonLib::";
        tag += " ";
        if (msg.length() > MAX_LOG_LENGTH) {
            Log.d(logTag, tag + " sb.length = " + msg.length());
            int chunkCount = msg.length() / MAX_LOG_LENGTH;     // integer division
            for (int i = 0; i <= chunkCount; i++) {
                int max = MAX_LOG_LENGTH * (i + 1);
                if (max >= msg.length()) {
                    Log.d(logTag, tag + msg.substring(MAX_LOG_LENGTH * i));
                } else {
                    Log.d(logTag, tag + msg.substring(MAX_LOG_LENGTH * i, max));
                }
            }
        } else {
            Log.d(logTag, tag + msg);
        }
    }

    /**
     * Wraps val in a font tag and adds a color attribute only when color is non-empty. A
     * 9-character color keeps its last six characters, so "#FF112233" becomes "#112233"; an
     * 8-character color such as "FF112233" also becomes "#112233"; other lengths are used as
     * given. val is not escaped.
     */
    public static String getHtml(String val, String color){
        StringBuilder b = new StringBuilder();
        b.append("<font");
        if(!isEmpty(color)){
            if (color.length()==9) {
                color = "#"+color.substring(3);
            }
            else if (color.length()==8) {
                color = "#"+color.substring(2);
            }
            b.append(" color='");
            b.append(color);
            b.append("'");
        }
        b.append(" >");
        b.append(val);
        b.append("</font>");
        return b.toString();
    }

    /**
     * Returns null when either argument is null or empty, and "" if JSON building or encoding
     * throws. Otherwise the output is "B" followed by the URL-safe Base64 of the UTF-8 JSON text.
     */
    public static String createLoginParams(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("u", username);
            json.put("p", password);
            // json is always a JSONObject here, so the instrumentation toString branch is the one
            // that runs.
            return "B" + Base64.encodeToString((!(json instanceof JSONObject) ? json.toString() : JSONObjectInstrumentation.toString(json))
                    .getBytes("utf-8"), Base64.URL_SAFE);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "";
    }

    /**
     * Adds an English ordinal suffix based on the last digit. 11, 12 and 13 are checked first so
     * they get "th", not "st", "nd" or "rd". For example, 12 gives "12th" and 22 gives "22nd".
     */
    public static String getIntegerSS(int n) {
        if (n >= 11 && n <= 13) {
            return n + "th";
        }

        switch (n % 10) {
            case 1:
                return n + "st";
            case 2:
                return n + "nd";
            case 3:
                return n + "rd";
            default:
                return n + "th";
        }
    }

    /**
     * Looks up the league through the app object and returns true only when its sport slug is
     * baseball, basketball or hockey, ignoring case. An unknown league or a missing sport gives
     * false.
     */
    public static boolean isHighFrequencySport(int leagueId) {
        League league = AddisonLibApp.getApp().getLeagueById(leagueId);
        if (league != null) {
            Sport sport = league.getSport();
            if (sport != null && ("baseball".equalsIgnoreCase(sport.slug) || "basketball".equalsIgnoreCase(sport.slug)
                    || "hockey".equalsIgnoreCase(sport.slug))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the first code point to title case and leaves the remaining characters untouched.
     */
    public static String capitalize(final String s) {
        if (s == null) {
            return s;
        }

        final int strLen = s.length();

        if (strLen == 0) {
            return s;
        }

        final int firstCodepoint = s.codePointAt(0);
        final int titleCaseCodepoint = Character.toTitleCase(firstCodepoint);

        if (firstCodepoint == titleCaseCodepoint) {
            // already capitalized
            return s;
        }

        // Convert codepoint array. This is required because one capitalized code point can
        // be represented by more than one Java character and this cannot be assigned to one
        // character.
        final int newCodePoints[] = new int[strLen]; // cannot be longer than the char array
        int outOffset = 0;

        newCodePoints[outOffset++] = titleCaseCodepoint; // copy the first codepoint
        // Starts after the first code point's char count (1 or 2), so a surrogate pair is skipped
        // as a whole and not split.
        for (
                int inOffset = Character.charCount(firstCodepoint);
                inOffset < strLen;
                ) {
            final int codepoint = s.codePointAt(inOffset);
            newCodePoints[outOffset++] = codepoint; // copy the remaining ones
            inOffset += Character.charCount(codepoint);
        }

        return new String(newCodePoints, 0, outOffset);
    }

    /**
     * Multiplies by screen density and truncates toward zero, so 10dp at density 2.625 gives
     * 26.25, which becomes 26px.
     */
    public static int pxFromDp(float dp) {
        float density = AddisonLibApp.getApp().getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Inverse of pxFromDp, also truncating, so a round trip can lose up to one unit.
     */
    public static int pxToDp(float px) {
        float density = AddisonLibApp.getApp().getResources().getDisplayMetrics().density;
        return (int) (px / density);
    }

    /**
     * Appends six stack frames, indices 2 to 7, each followed by " -> ". It throws
     * ArrayIndexOutOfBoundsException if the stack holds fewer than eight frames.
     */
    public static String getTrace() {
        StringBuilder stringBuilder = new StringBuilder();
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        for (int i = 2; i < 8; i++) {
            stringBuilder.append(" " + traces[i]);
            stringBuilder.append(" -> ");
        }
        return stringBuilder.toString();
    }

    /**
     * Returns only the largest whole unit, checked in order years, months, weeks, days: 40 days
     * gives "1M", and 10 days gives "1w". Under one day it falls through to hours and minutes.
     */
    public static String prettyPrintElapsedTime(DateTime updateTime) {
        DateTime now = new DateTime(DateTimeZone.UTC);

        int years = Years.yearsBetween(updateTime, now).getYears();
        if (years > 0) {
            return "" + years + "y";
        }
        int month = Months.monthsBetween(updateTime, now).getMonths();
        if (month > 0) {
            return "" + month + "M";
        }
        int weeks = Weeks.weeksBetween(updateTime, now).getWeeks();
        if (weeks > 0) {
            return "" + weeks + "w";
        }
        int days = Days.daysBetween(updateTime, now).getDays();
        if (days > 0) {
            return "" + days + "d";
        }

        Period period = new Period(updateTime, now);
        PeriodFormatter formatter =
                new PeriodFormatterBuilder().appendHours().appendSuffix("h, ", "h, ").appendMinutes().appendSuffix("m, ", "m, ").printZeroNever().toFormatter();
        String r = formatter.print(period).trim();
        // trim leaves a trailing comma, "2h, 5m,", which is removed here to give "2h, 5m".
        if (r.endsWith(",")) {
            r = r.substring(0, r.length() - 1);
        }
        return r;

    }

    /**
     * Empty, whitespace-only or "null" input gives ""; otherwise the text is parsed by the
     * DateTime constructor, which throws IllegalArgumentException on unparseable input.
     */
    public static String getLastUpdatedTime(String lastUpdateTime) {
        String lastUpdatedTimeString = "Updated ";
        if (LibHelper.isEmpty(lastUpdateTime)) {
            return "";
        }
        DateTime updateTime = new DateTime(lastUpdateTime, DateTimeZone.UTC);
        return lastUpdatedTimeString + prettyPrintElapsedTime(updateTime) + " ago";
    }

    public static String getLastUpdatedTime(DateTime updateTime) {
        String lastUpdatedTimeString = "Updated ";
        return lastUpdatedTimeString + prettyPrintElapsedTime(updateTime) + " ago";
    }

    /**
     * Checks run in this order and the first substring match wins, so a name containing
     * "Snowboarding" becomes just "Snowboarding", and "Bobsleigh" becomes "Bobsled".
     */
    public static String getOlySportName(String sportName) {
        if (sportName == null) {
            return sportName;
        }
        if (sportName.contains("Snowboarding")) {
            return "Snowboarding";
        }
        if (sportName.contains("Bobsleigh")) {
            return "Bobsled";
        }
        if (sportName.contains("Freestyle Skiing")) {
            return "Freestyle Skiing";
        }
        return sportName;
    }

    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Returns a new bitmap; with a rotation matrix its size is the bounds of the rotated
        // source, and true turns on filtering.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Gives the fraction of pager width each tab takes. With two or more tabs only part of the
     * width (.9 on tablet, .855 on phone) is shared among at most 5 or 3 tabs. A phone with 4 tabs
     * gets .855 / 3 = 0.285; a single tab gets 1.
     */
    public static float getPagerTabWidth(int tabCount) {
        if (tabCount > 0) {
            float shown = tabCount >= 2 ? (AddisonLibApp.getApp().isTablet() ? .9f : .855f) : 1f;
            int max = AddisonLibApp.getApp().isTablet() ? 5 : 3;
            int number = Math.min(max, tabCount);
            return shown / number;
        } else {
            return 1f;
        }
    }

    /**
     * Same as above, but the caller sets the cap and tablets get two more. Example: max 4 on a
     * tablet with 10 tabs gives .9 / 6 = 0.15.
     */
    public static float getPagerTabWidth(int tabCount, int max) {
        if (tabCount > 0) {
            float shown = AddisonLibApp.getApp().isTablet() ? (tabCount >= 2 ? .9f : 1f) : (tabCount >= 2 ? .855f : 1f);
            if (AddisonLibApp.getApp().isTablet()) {
                max += 2;
            }
            int number = Math.min(max, tabCount);
            return shown / number;
        } else {
            return 1f;
        }
    }

    public static long secondsToMs(int seconds) {
        // The long literal makes the multiply happen in long, so 3,000,000 seconds gives
        // 3,000,000,000 ms without int overflow.
        return seconds * 1000L;
    }

    public static int getColor(Context context, int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});

        // Color.BLUE is returned when the theme does not set the attribute; recycle returns the
        // TypedArray to the system, so a must not be used after it.
        int backgroundColor = a.getColor(0, Color.BLUE);
        a.recycle();
        return backgroundColor;
    }

    public static void setElevation(View view) {
    }

    public static void setStickyHeaderBg(Context context, View header) {
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.stickyHeaderBgColor, tv, true);
        // A nonzero resourceId means the attribute points at a resource, which is applied as a
        // background resource; otherwise data holds the resolved color value.
        if (tv.resourceId != 0) {
            header.setBackgroundResource(tv.resourceId);
        } else {
            header.setBackgroundColor(tv.data);
        }
    }

    public static void setEvenRowBg(View view) {
        setRowBg(view, true);
    }

    public static void setOddRowBg(View view) {
        setRowBg(view, false);
    }

    /**
     * Picks the even or odd theme attribute and applies it the same way as setStickyHeaderBg.
     */
    public static void setRowBg(View view, boolean isEven) {
        TypedValue tv = new TypedValue();
        view.getContext().getTheme().resolveAttribute(isEven ? R.attr.evenRowBgColor : R.attr.oddRowBgColor, tv, true);
        if (tv.resourceId != 0) {
            view.setBackgroundResource(tv.resourceId);
        } else {
            view.setBackgroundColor(tv.data);
        }
    }

    public static String getUtcOffsetString() {
        // A Date holds only an instant, so the UTC calendar does not affect the output; the "Z"
        // pattern uses the formatter's default time zone, giving the device's offset, such as
        // "-0500".
        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        Date currentLocalTime = mCalendar.getTime();
        DateFormat date = new SimpleDateFormat("Z", Locale.US);
        return date.format(currentLocalTime);
    }
    /**
     * Same contract as Integer.compare: -1, 0 or 1.
     */
    public static int compare(int x, int y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }
    public static int compare(long x, long y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * false orders before true, so compare(true, false) is 1.
     */
    public static int compare(boolean x, boolean y) {
        return (x == y) ? 0 : (x ? 1 : -1);
    }

    public static void uploadPreferenceData(){
        uploadPreferenceData(false);
    }
    /**
     * true runs an UploadPreferenceData task at once with the stored cookie and the Olympics-app
     * flag. false only schedules the upload alarm.
     */
    public static void uploadPreferenceData(boolean now){
        if(now){
            String cookie = AddisonLib.getSettingStorage().getCookie();
            UploadPreferenceData task = new UploadPreferenceData(cookie, AddisonLibApp.getApp().isOlympicsApp(),null);
            task.getData();
        }else{
            PreferenceUploadAlarm.scheduleUploadAlarm();
        }
    }
}
