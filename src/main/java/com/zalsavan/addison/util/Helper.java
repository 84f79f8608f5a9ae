/*
 * Collects static helpers used across the app: keyboard and dialog handling, intent logging, theme
 * and orientation selection, date checks, text formatting and image URL rewriting. Its largest
 * piece turns the stored guide league-menu choice and the user's favorites into request query
 * parameters, and related checks decide whether a league, league group or watch channel should be
 * suggested as a favorite. Many helpers read shared state through App.getApp() and the favorites
 * preference singleton instead of arguments, so they expect the application object to be set up
 * first. The only state held here is the fixed width/height map used to rewrite image URLs.
 */
package com.zalsavan.addison.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.facebook.AccessToken;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.web.WebviewActivity;
import com.zalsavan.addison.receivers.UploadAlarmReceiver;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.view.LeagueMenuPopup;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.data.UploadPreferenceData;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.GameList;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueGroup;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.WatchTab;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.ResponseCodes;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/**
 * A Helper contains useful methods. All methods and fields must
 * be STATIC!
 */
@Instrumented
public class Helper extends LibHelper {

    private static final String APP_TAG = "zalsavan_addision";

    /**
     * Pattern for UTC timestamps with a literal space between date and time; getUtcFormatter pairs
     * it with the UTC zone.
     */
    public static final String UTC_TIMESTAMP_FORMAT = "yyyy-MM-dd' 'HH:mm:ss";
    /**
     * Character count of a timestamp in UTC_TIMESTAMP_FORMAT: 10 for the date, 1 for the space and
     * 8 for the time.
     */
    public static final int TIMESTAMP_LENGTH = 19; // "yyyy-MM-dd HH:mm:ss"

    /**
     * Fixed at class load and only read afterwards, by replaceImageUriParameter.
     */
    private static final Map<String, String> paramsMap; // static block
    /* key   = query parameter name - w/h (Width/height)
     * value = value that replaces the one in the image url
     */

    static {
        // Capacity 2 matches the two entries put below.
        paramsMap = new HashMap<>(2);
        paramsMap.put("w", "410");
        paramsMap.put("h", "231");
    }

    public static void hideKeyBoard(final View view) {
        if (view != null) {
            // The manager is looked up from the view's own context, so any attached view works as
            // the anchor.
            final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The window token ties the request to the window holding the view; flags 0 means no
            // special hide conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void dumpIntent(String tag, Intent intent) {
        // Delegates to the Bundle overload with the extras, so an intent without extras logs
        // nothing.
        Helper.dumpIntent(tag, intent.getExtras());
    }

    public static void dumpIntent(String tag, Bundle bundle) {
        if (bundle != null) {
            // Each key is logged with its value's string form, between a start and an end marker
            // line.
            Iterator<String> iterator = bundle.keySet().iterator();
            log(tag, "Dumping Intent start");
            while (iterator.hasNext()) {
                String key = iterator.next();
                log(tag, "[" + key + "=" + bundle.get(key) + "]");
            }
            log(tag, "Dumping Intent end");
        }
    }

    /**
     * Facebook social params as URL-safe Base64 JSON with a "B" prefix, or empty if not logged in.
     */
    public static String getAPISocialParams() {
        // Without a current Facebook session the method returns an empty string instead of a
        // partial payload.
        if (AccessToken.getCurrentAccessToken() == null) {
            return "";
        }
        try {
            // Builds a JSON object with the provider name, the Facebook user id and the token,
            // then Base64-encodes it with the URL-safe alphabet and prefixes a literal B.
            JSONObject params = new JSONObject();
            params.put("prov", "facebook");
            params.put("sid", AccessToken.getCurrentAccessToken().getUserId());
            params.put("tok", AccessToken.getCurrentAccessToken().getToken());
            return "B" + Base64.encodeToString(params.toString().getBytes(), Base64.URL_SAFE);
        } catch (Throwable e) {
            log("ASOSF", "Cannot handle: " + e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    public static void showError(Context context, int response) {
        // A null context is skipped silently; the String overload below has no such check and
        // needs a non-null context.
        if (context != null) {
            showError(context, getErrorMessage(response));
        }
    }

    public static String getErrorMessage(int response) {
        // Maps a numeric response code to its user-facing text through ResponseCodes.
        return ResponseCodes.getMessage(response);
    }

    public static void showError(Context context, String message) {
        new AlertDialog.Builder(context).
                setTitle("Error occurred").
                setMessage(message).
                setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).
                setIconAttribute(android.R.attr.alertDialogIcon).
                show();
    }

    public static boolean useUserPreferredDateTimeFormat() {
        return true;
    }

    public static DateTimeFormatter getUtcFormatter() {
        // A new formatter is built on each call; parsing and printing with it always use UTC, not
        // the device zone.
        return DateTimeFormat.forPattern(UTC_TIMESTAMP_FORMAT).withZone(DateTimeZone.UTC);
    }


    public static String getHtml(String text, String color) {
        StringBuilder sb = new StringBuilder("<font");
        if (!isEmpty(color)) {
            // drops the alpha part of a 9 char color
            if (color.length() == 9) {
                // For a 9-character value such as "#80FF0000" this keeps "#" plus the substring
                // from index 3, giving "#FF0000"; other lengths pass through unchanged.
                color = '#' + color.substring(3);
            }
            sb.append(" color='").append(color).append("'");
        }
        // With no color the result is just "<font >text</font>", so callers always get a wrapping
        // tag.
        sb.append(" >").append(text).append("</font>");
        return sb.toString();
    }


    public static HashMap<String, String> getLeagueMenuParams() {
        // The stored menu choice is either a special name (all leagues, favorites, all Olympics)
        // or an encoded favorite string handled at the end of this method.
        String leagueIds = UserFavoritePref.getInstance().getGuideLeagueMenu();
        boolean isOlyApp = App.getApp().isOlympicsApp();
        if (isEmpty(leagueIds)) {
            // No stored choice yields null rather than an empty map, so callers must handle null.
            return null;
        }

        if (LeagueMenuPopup.LOCAL_ALL_LEAGUES.name.equalsIgnoreCase(leagueIds)) {
            // when All League selected
            String all = App.getApp().getGuideLeagueIds();
            if (isOlyApp) {
                ArrayList<Integer> olyIds = App.getApp().generateGuideAllOlyLeaguesIds();
                if (!isEmpty(olyIds)) {
                    // In the Olympics app the generated Olympic league ids are appended to the
                    // guide league ids, comma-separated.
                    all += "," + TextUtils.join(",", olyIds);
                }
                HashMap<String, String> leagues = new HashMap<>();
                leagues.put("league_ids", all);
                return leagues;
            }
            HashMap<String, String> leagues = new HashMap<>();
            leagues.put("league_ids", App.getApp().getGuideLeagueIds());
            return leagues;

        } else if (LeagueMenuPopup.LOCAL_FAVORITES.name.equalsIgnoreCase(leagueIds)) {

            List<Integer> leagues = new ArrayList<>();
            List<Integer> leagues_group = new ArrayList<>();
            List<Integer> teams = new ArrayList<>();
            List<Integer> games = new ArrayList<>();

            Map<String, FavoriteItem> allFavorites = UserFavoritePref.getInstance().getAllFavorites();
            // Favorite types map to parameters as 1 league, 2 league group, 0 team and 4 game; any
            // other type is ignored.
            if (!isEmpty(allFavorites)) {
                if (isOlyApp) {
                    for (FavoriteItem item : allFavorites.values()) {
                        if (item.type == 1) {
                            leagues.add(item.id);
                        } else if (item.type == 2) {
                            leagues_group.add(item.id);
                        } else if (item.type == 0) {
                            teams.add(item.id);
                        } else if (item.type == 4) {
                            games.add(item.id);
                        }
                    }
                } else {
                    for (FavoriteItem item : allFavorites.values()) {
                        // Outside the Olympics app, favorites flagged as Olympic are left out of
                        // the request.
                        if (item.isOlympics) {
                            continue;
                        } else if (item.type == 1) {
                            leagues.add(item.id);
                        } else if (item.type == 2) {
                            leagues_group.add(item.id);
                        } else if (item.type == 0) {
                            teams.add(item.id);
                        } else if (item.type == 4) {
                            games.add(item.id);
                        }
                    }
                }
                // Each list becomes a comma-joined parameter only if it has entries, and the map
                // is created lazily by the first non-empty list.
                HashMap<String, String> map = null;
                if (!isEmpty(leagues)) {
                    map = new HashMap<>();
                    map.put("league_ids", TextUtils.join(",", leagues));
                }
                if (!isEmpty(leagues_group)) {
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.put("league_group_ids", TextUtils.join(",", leagues_group));
                }
                if (!isEmpty(teams)) {
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.put("team_ids", TextUtils.join(",", teams));
                }
                if (!isEmpty(games)) {
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.put("game_ids", TextUtils.join(",", games));
                }
                if (map == null) {
                    map = new HashMap<>();
                }
                // The include=featured parameter is always added in the favorites case, even when
                // no ids were collected.
                map.put("include", "featured");
                return map;
            }
            // Having no favorites still returns a map carrying only include=featured.
            HashMap<String, String> map = new HashMap<>();
            map.put("include", "featured");
            return map;

        } else if ("All Olympics".equalsIgnoreCase(leagueIds)) {

            // If no Olympic ids are generated, an empty map is returned, not null.
            ArrayList<Integer> olyIds = App.getApp().generateGuideAllOlyLeaguesIds();
            HashMap<String, String> leagues = new HashMap<>();
            if (!isEmpty(olyIds)) {
                leagues.put("league_ids", TextUtils.join(",", olyIds));
            }
            return leagues;
        }

        // fav_(team/leagues/league_groups)_#_list of Ids...

        int type = getFavoriteType(leagueIds);
        // The ids are the last underscore-separated segment; for example "x_fav#_3,9" splits into
        // ["x", "fav#", "3,9"], leaving "3,9".
        String[] allIds = leagueIds.split("_");
        leagueIds = allIds[allIds.length - 1];

        String paramName;
        // Type codes use the same mapping as the favorites branch; an unknown code gives a null
        // parameter name and the method returns null.
        switch (type) {
            case 0:
                paramName = "team_ids";
                break;
            case 2:
                paramName = "league_group_ids";
                break;
            case 1:
                paramName = "league_ids";
                break;
            case 4:
                paramName = "game_ids";
                break;
            default:
                paramName = null;
                break;
        }
        if (isEmpty(paramName)) {
            return null;
        }
        // keep only the ids that are stored as league favorites
        if (allIds.length > 2 && "fav#".equalsIgnoreCase(allIds[allIds.length - 2])) {
            String[] ids = leagueIds.split(",");
            if (ids.length > 1) {
                List<String> abbrIds = new ArrayList<>();
                Map<String, FavoriteItem> favorites = AddisonLib.getFavoriteStorage().getLeaguesFavorites();
                for (String id : ids) {
                    // Each id is kept only if its storage key for this type is present in the
                    // league favorites; if none match, the parameter becomes an empty string.
                    String key = getStorageKey(id, type);
                    if (favorites.containsKey(key)) {
                        abbrIds.add(id);
                    }
                }
                leagueIds = TextUtils.join(",", abbrIds);
            }
        }

        HashMap<String, String> result = new HashMap<>();
        result.put(paramName, leagueIds);
        return result;
    }

    /**
     * @param source number to format
     * @return the number with its ordinal suffix
     */
    public static String getIntegerSS(int source) {
        // Values ending in 11, 12 or 13 take "th", so 112 becomes "112th" while 21 becomes "21st".
        // Negative inputs always get "th", since Java remainders keep the sign.
        if (source % 100 >= 11 && source % 100 <= 13) {
            return source + "th";
        }
        int digit = source % 10;
        switch (digit) {
            case 1:
                return source + "st";
            case 2:
                return source + "nd";
            case 3:
                return source + "rd";
        }
        return source + "th";
    }

    /**
     * Schedules a delayed upload of the user preference data.
     */
    public static void uploadPreferenceData() {
        // The no-argument form always defers, through the alarm path.
        uploadPreferenceData(false);
    }

    /*
     * if called with "TRUE" uploads the user preference data now,
     * otherwise schedules a delayed upload
     */
    public static void uploadPreferenceData(boolean isUploadNow) {
        if (isUploadNow) {
            // An immediate upload sends the stored cookie and the Olympics flag, then starts the
            // request through getData.
            new UploadPreferenceData(UserSettingsPref.getInstance().getCookie(),
                    App.getApp().isOlympicsApp(), null).getData();
        } else {
            // Deferred uploads are left to the alarm receiver to schedule.
            UploadAlarmReceiver.scheduleUploadAlarm();
        }
    }

    /**
     * @return true if connected or connecting to internet
     */
    public static boolean isInternetConnected() {
        ConnectivityManager mgr = (ConnectivityManager) App.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so false is returned.
        NetworkInfo active = mgr.getActiveNetworkInfo();
        return active != null && active.isConnectedOrConnecting();
    }

    public static AlertDialog showNoInternetError(Activity a) {
        // A finishing activity cannot host a new dialog, so none is shown and null is returned.
        if (a != null && !a.isFinishing()) {
            try {
                return new AlertDialog.Builder(a).setTitle("Internet Connection Error")
                        .setMessage("Sorry there was an error with connection. Please try again later.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            } catch (Exception e) {
                // Any failure while building or showing the dialog is printed and ends in the null
                // return.
                e.printStackTrace();
            }
        }
        return null;
    }

    /*
     * check whether inputs & today are equal or not
     * if equal returns true
     */
    public static boolean isTodayDate(LocalDate date) {
        // Both dates are local dates compared with today in the device's default zone; zero days
        // between them means the same day.
        return Days.daysBetween(LocalDate.now(), date).getDays() == 0;
    }

    public static String getGameTabTitle(String sport) {
        // The empty check also guards against null, which would throw if used in a switch on a
        // String.
        if (!isEmpty(sport)) {
            switch (sport) {
                case "tennis":
                case "soccer":
                    return "Match";
                case "golf":
                    return "Round";
                case "race":
                case "bike-road":
                case "horse":
                    return "Race";
            }
        }
        return "Game";
    }

    public static String getGameTabTitle(GameDataModel model) {
        // Draft cells are labeled before the sport is checked, so their sport is never consulted.
        if (model.isDraftCell()) {
            return "Draft";
        }
        return getGameTabTitle(model.sport);
    }


    /**
     * Checks if passed intent is supported by any application on the device. Returns true if
     * at least one application can respond to the intent.
     */
    public static boolean isAvailable(Context context, Intent intent) {
        final PackageManager mgr = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits results to activities in the default category, which are the
        // ones startActivity can resolve from an implicit intent.
        List<ResolveInfo> list =
                mgr.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static void sendFeedbackEmail(Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("plain/text");
        emailIntent
                .putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app-mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Scores Android Feedback");
        // The body holds the app's system info text.
        emailIntent.putExtra(Intent.EXTRA_TEXT, App.getApp().getSystemInfo());

        try {
            // The chooser lets the user pick a mail app; if none can handle it, the
            // ActivityNotFoundException is caught and printed.
            context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.send_feedback)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Qualifier (Earlier/Live/Later) for the day of the list
     */
    public static String getTodayQualifier(GameList item) {
        String result = null;
        // Negative values mean the list's day is before today and positive values after it.
        int difference = item.getDifferenceFromTodayInDays();
        if (difference == 0) {
            // For today's list the status picks the label: 0 Later, 1 Live, 2 Earlier; any other
            // status returns null.
            switch (item.status) {
                case 0:
                    result = "Later";
                    break;
                case 1:
                    result = "Live";
                    break;
                case 2:
                    result = "Earlier";
                    break;
            }
        } else if (difference < 0) { // Earlier
            result = "Earlier";
        } else {
            result = "Later";
        }
        return result;
    }

    public static boolean isOkToSuggestFavorite(int leagueId, int leagueGroupId) {
        // no suggestion for favorites
        Map<String, FavoriteItem> favorites = UserFavoritePref.getInstance().getAllFavorites();
        if (!isEmpty(favorites)) {

            // A league is refused if it is itself a favorite (type 1) or if any of its league
            // groups is a favorite (type 2).
            if (leagueId > 0) {

                if (favorites.containsKey(getStorageKey(leagueId, 1))) {
                    return false;
                }

                League league = App.getApp().getLeagueById(leagueId);
                if (null != league) {

                    List<LeagueGroup> groups = league.getLeagueGroups();
                    if (!Helper.isEmpty(groups)) {
                        for (LeagueGroup group : groups) {
                            if (favorites.containsKey(getStorageKey(group.id, 2))) {
                                return false;
                            }
                        }
                    }
                }
            } else if (leagueGroupId > 0) {

                if (favorites.containsKey(getStorageKey(leagueGroupId, 2))) {
                    return false;
                }

                LeagueGroup group = App.getApp().getLeagueGroupById(leagueGroupId);
                if (group != null) {
                    if (favorites.containsKey(getStorageKey(group.leagueId, 1))) {
                        return false;
                    }
                }
            }
        }

        // no suggestion for already suggested
        if (App.getApp().getSuggestedLeagues().contains(leagueId)) {
            return false;
        }

        // no suggestion without league or league group
        return !(leagueId <= 0 && leagueGroupId <= 0);
    }

    /**
     * @param leagueIds league ids to check
     * @param leagueGroupIds league group ids
     * @return false if any league is already favorite or suggested
     */
    public static boolean isOkToSuggestFavorite(String[] leagueIds, String[] leagueGroupIds) {
        // A null or empty league array skips every check and yields true.
        if (!isEmpty(leagueIds)) {
            int leagueId = -1;
            // no suggestion for favorites
            Map<String, FavoriteItem> favorites = UserFavoritePref.getInstance().getAllFavorites();
            for (String str : leagueIds) {
                try {
                    // Each entry is trimmed and parsed; a non-numeric entry lands in the catch and
                    // makes the whole answer false.
                    leagueId = Integer.parseInt(str.trim());
                    // The favorite checks use the same league and league-group keys as the int
                    // overload, for positive ids only.
                    if (!isEmpty(favorites) && leagueId > 0) {
                        if (favorites.containsKey(getStorageKey(leagueId, 1))) {
                            return false;
                        }

                        League league = App.getApp().getLeagueById(leagueId);
                        if (null != league) {

                            List<LeagueGroup> groups = league.getLeagueGroups();
                            if (!Helper.isEmpty(groups)) {
                                for (LeagueGroup group : groups) {
                                    if (favorites.containsKey(getStorageKey(group.id, 2))) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                    // no suggestion for already suggested
                    if (App.getApp().getSuggestedLeagues().contains(leagueId)) {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    public static void setAppropriateActivityOrientation(Activity activity) {
        // Tablets follow the user's rotation setting while phones are locked to portrait.
        if (App.getApp().isTablet()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void setAppropriateActivityTheme(Activity activity) {
        // The theme is chosen from the selected theme name; anything other than "dark" gets the
        // light theme. It has to be applied before the activity inflates its views.
        if ("dark".equalsIgnoreCase(App.getApp().getSelectedTheme())) {
            activity.setTheme(R.style.app_theme_dark);
        } else {
            activity.setTheme(R.style.app_theme_light);
        }
    }

    public static void setAppropriateTranslucentActivityOrientation(Activity activity) {
        LibHelper.log("Helper", " setAppropriateTranslucentActivityOrientation " + Build.VERSION.SDK_INT);
        // On Android 8.0 (API 26) a translucent activity that requests a fixed orientation throws,
        // so the request is skipped there and the orientation is left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (App.getApp().isTablet()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    public static void setAppropriateTranslucentActivityTheme(Activity activity) {
        // Same theme-name rule as setAppropriateActivityTheme, using the translucent styles.
        if ("dark".equalsIgnoreCase(App.getApp().getSelectedTheme())) {
            activity.setTheme(R.style.Theme_AppCompat_Translucent_Dark);
        } else {
            activity.setTheme(R.style.Theme_AppCompat_Translucent_Light);
        }
    }

    public static int compareUSTeamForSort(Team lhs, Team rhs) {
        // "united states" sorts first whichever side it is on; lhs is tested first. All other
        // names compare case-sensitively by natural string order.
        if ("united states".equalsIgnoreCase(lhs.teamName)) {
            return -10;
        }
        if ("united states".equalsIgnoreCase(rhs.teamName)) {
            return 10;
        }
        return lhs.teamName.compareTo(rhs.teamName);
    }

    /**
     * When we watch the channel AND game HAS favorite team
     *
     * @param channelId team id to look for among the channel children
     * @return the matching channel tab, or null
     */
    public static WatchTab isOkToWatchChannelFavorite(String channelId) {
        // Only channel tabs with the filter flag set, focus "channel" and a non-empty child list
        // are searched.
        List<WatchTab> channels = App.getApp().getWatchTabLists();
        Map<String, FavoriteItem> favorites = UserFavoritePref.getInstance().getAllFavorites();

        for (WatchTab channel : channels) {
            if (channel.filter && !isEmpty(channel.children) && "channel".equalsIgnoreCase(channel.focus)) {
                for (WatchTab teams : channel.children) {
                    // A child matches when its focus is "team" and its team_id equals the given
                    // id, ignoring case.
                    if ("team".equalsIgnoreCase(teams.focus) && teams.team_id.equalsIgnoreCase(channelId)) {
                        // skip channels that are already favorites
                        if (isEmpty(favorites) || !favorites.containsKey(getStorageKey(channel))) {
                            return channel;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static void showTermsOfUsePage(Activity a) {
        if (a != null) {
            // The page is chosen by the "l_op" extra value, and "title" carries the display title.
            Intent intent = new Intent(a, WebviewActivity.class);
            intent.putExtra("title", "Terms of Use");
            intent.putExtra("l_op", "l_op_tou");
            a.startActivity(intent);
        }
    }

    public static void showPrivacyPolicyPage(Activity a) {
        if (a != null) {
            // Same launch pattern as showTermsOfUsePage, with the privacy policy key.
            Intent intent = new Intent(a, WebviewActivity.class);
            intent.putExtra("title", "Privacy Policy");
            intent.putExtra("l_op", "l_op_pp");
            a.startActivity(intent);
        }
    }

    /**
     * @param imageUrl String which represents image url
     * @return String updated string with new parameter, or empty on failure
     */
    public static String replaceImageUriParameter(String imageUrl) {
        String result = "";
        try {
            Uri uri = Uri.parse(imageUrl);
            // Parameter names come back as a set, so each key appears once and getQueryParameter
            // keeps only its first value.
            Set<String> paramsSet = uri.getQueryParameterNames();

            // The query is cleared and rebuilt. Existing w and h values are replaced from
            // paramsMap, so "...?w=100&h=50&q=1" becomes "...?w=410&h=231&q=1"; a missing w or h
            // is not added.
            Uri.Builder builder = uri.buildUpon().clearQuery();
            for (String key : paramsSet) {
                builder.appendQueryParameter(key, paramsMap.containsKey(key) ? paramsMap.get(key) : uri.getQueryParameter(key));
            }
            result = builder.build().toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isSameDay(DateTime dt1, DateTime dt2) {
        // Year, month and day are read in each DateTime's own zone, so the same instant held in
        // two different zones can compare as different days.
        return (dt2.getYear() == dt1.getYear() && dt2.getMonthOfYear() == dt1.getMonthOfYear() && dt2.getDayOfMonth() == dt1.getDayOfMonth());
    }

    public static void log(String TAG, String message) {
    }
}
