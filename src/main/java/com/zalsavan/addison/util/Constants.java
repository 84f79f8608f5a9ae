/*
 * Gathers app-wide constants in one static holder: compile-time feature switches, integer codes
 * for game status, schedule date kinds, status bit flags, modules, game lifecycle moments and
 * online resource kinds, feed URL templates with paging placeholders, deep link keys, a US ZIP
 * code pattern and an inline HTML head with CSS. Only US_ZIP_PATTERN and DEEP_LINK_SCHEME are
 * computed at runtime; they are set once, when the class is first initialized, and
 * DEEP_LINK_SCHEME is read from a string resource through App.
 */
package com.zalsavan.addison.util;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;

import java.util.regex.Pattern;

public class Constants {
    private static final String HEAD = "" +
            "<head>\n" +
            "    <style type=\"text/css\">\n\n" +
            "        @font-face {\n" +
            "                font-family: \"Bebas Neue Regular\";\n" +
            "                src: url('file:///android_asset/fonts/BebasNeue Regular.ttf');\n" +
            "                }\n" +
            "        body {\n" +
            "            margin: 0;\n" +
            "            padding: 0;\n" +
            "            width: 100%;\n" +
            "        }\n\n" +
            "        #headerImage {\n" +
            "            width: 100%;\n" +
            "        }\n\n" +
            "        #article-title {\n" +
            "            font-family: \"Bebas Neue Regular\";\n" +
            "            font-weight: bold;\n" +
            "            font-size: 48px;\n" +
            "            padding: 30px 15px;\n" +
            "        }\n\n" +
            "        #info-line {\n" +
            "            font-family: Arial;\n" +
            "            font-size: 20px;\n" +
            "            padding: 20px 15px;\n" +
            "        }\n\n" +
            "        #article-line {\n" +
            "            background-color: #b7b7b7;\n" +
            "            margin: 10px 15px 20px;\n" +
            "            height: 1px;\n" +
            "        }\n\n" +
            "        #article-content {\n" +
            "            font-family: Arial;\n" +
            "            font-size: 24px;\n" +
            "            padding: 20px 15px;\n" +
            "            line-height: 24px;\n" +
            "        }\n\n" +
            "    </style>\n" +
            "</head>";

    public static final int MIN_APP_VERSION_FOR_EDITORIAL_FLAGS = 1085;
    public static final int MIN_APP_VERSION_FOR_EXTERNAL_LINK_FLAGS = 2233;

    /**
     * These switches are compile-time constants, so javac copies their values into every class
     * that reads them, and code guarded by a false switch can be compiled out. Changing one
     * requires rebuilding those callers, not only this class.
     */
    public static final boolean DRAFT_FOR_FANS_ONLY = false;

    public static final boolean GAME_TO_TEAM_PAGE_FEATURE_ENABLED = true;

    public static final boolean RATE_APP_FEATURE_ENABLED = true;

    public static final boolean FAVORITE_OPTIONS_AS_TABS_FEATURE_ENABLED = true;

    public static final boolean SHOW_SPLASH_ANIMATION = false;

    public static final boolean SHOW_ADS_FEATURE_ENABLED = false;

    public static final boolean USER_PREFERRED_DM = true;

    /**
     * Matches five digits unless the last two are both zero: the first branch needs a nonzero
     * fifth digit and the second a nonzero fourth digit. 20500 fails both branches, so it is
     * listed on its own. So 00010 matches through the second branch, while 12300 matches nothing.
     * The pattern has no anchors, so Matcher.matches() checks the whole input, while find() would
     * also accept five such digits inside a longer string.
     */
    public static final Pattern US_ZIP_PATTERN = Pattern.compile("([0-9]{4}[1-9])|([0-9]{3}[1-9][0-9])|(20500)");

    public static final String FAN_MODE_CASUAL = "casual";
    public static final String FAN_MODE_AVERAGE = "average";
    public static final String FAN_MODE_FANATIC = "fanatic";

    public static final int GAME_STATUS_UPCOMING = 0;
    public static final int GAME_STATUS_IN_PROGRESS = 1;
    public static final int GAME_STATUS_COMPLETED = 2;

    public static final int SCHEDULE_DATE_TYPE_START_TIME_REAL = 0;
    public static final int SCHEDULE_DATE_TYPE_START_TIME_APPROXIMATE = 1;
    public static final int SCHEDULE_DATE_TYPE_START_TIME_UNKNOWN = 2;

    /**
     * Unlike the sequential GAME_STATUS codes, these are distinct single bits, so they can be
     * combined with | and tested with &. For example, FLAG_PROGRESS | FLAG_UPCOMING is 5, and 5 &
     * FLAG_COMPLETED is 0.
     */
    public static final int FLAG_PROGRESS = 1;
    public static final int FLAG_COMPLETED = 2;
    public static final int FLAG_UPCOMING = 4;

    public static final long IMAGE_FADE_IN_DURATION_MS = 500;

    public static final int MODULE_SETTINGS = 0;
    public static final int MODULE_ONBOARDING = 1;
    public static final int MODULE_GUIDE = 2;

    public static final int GAME_LIFECYCLE_MOMENT_PAST = 120;
    public static final int GAME_LIFECYCLE_MOMENT_TODAY_COMPLETE = 121;
    public static final int GAME_LIFECYCLE_MOMENT_TODAY_LIVE = 122;
    public static final int GAME_LIFECYCLE_MOMENT_TODAY_UPCOMING = 123;
    public static final int GAME_LIFECYCLE_MOMENT_FUTURE = 124;

    public static final int ONLINE_RESOURCE_UNKNOWN = 0;
    public static final int ONLINE_RESOURCE_PREVIEW = 1;
    public static final int ONLINE_RESOURCE_RECAP = 2;
    public static final int ONLINE_RESOURCE_SUMMARY = 3;
    public static final int ONLINE_RESOURCE_STATS = 4;
    public static final int ONLINE_RESOURCE_TRACK = 5;

    public static final int ONLINE_RESOURCE_WATCH_ON_TV = 6;
    public static final int ONLINE_RESOURCE_WATCH_ONLINE = 7;
    public static final int ONLINE_RESOURCE_WATCH_HIGHLIGHTS = 8;
    public static final int ONLINE_RESOURCE_LISTEN = 9;
    public static final int ONLINE_RESOURCE_GAME_TRACKER = 10;
    public static final int ONLINE_RESOURCE_DYN_TAB = 11;
    public static final int ONLINE_RESOURCE_PLAYS = 12;
    public static final int ONLINE_RESOURCE_GAME_VIDEOS = 13;
    public static final int ONLINE_RESOURCE_GAME_NEWS = 14;
    public static final int ONLINE_RESOURCE_GAME_GRAPH = 15;
    public static final int ONLINE_RESOURCE_NBC_OLY_NEWS = 16;
    public static final int ONLINE_RESOURCE_NBC_PLAYER_NEWS = 17;

    /**
     * Both feed templates carry two %s placeholders, which String.format fills in order with the
     * start index and then the end index. For example, the arguments 0 and 20 produce startIndex/0
     * and endIndex/20 in this path.
     */
    public static final String TEAM_NEWS_URL =
            "http://mlb.nbcsports.com/team/arizona-diamondbacks/feed/atom/feed_full_content/true/featured_images/true/startIndex/%s/endIndex/%s/device/iphone/";

    public static final String SPORTS_TALK_GOLF_URL = "https://www.golfchannel.com/rss/?feedId=mobile&name=golftalkcentral&startIndex=%s&endIndex=%s&ver=4.0";
    public static final int SPORTS_TALK_GOLF_ID = 7;

    public static final String NOTE_TEAMS_OLY = "Note: Athletes & Teams may not be listed below until officially registered for an event.";

    /**
     * This field is evaluated during class initialization, so the first access to Constants that
     * javac does not inline (this field or US_ZIP_PATTERN) calls App.getAppContext(). Any
     * exception thrown there fails initialization with ExceptionInInitializerError, and every
     * later access then gets NoClassDefFoundError.
     */
    public static final String DEEP_LINK_SCHEME = App.getAppContext().getString(R.string.deep_link_scheme);
    public static final String DEEP_LINK_BRACKET = "bracket";
    public static final String DEEP_LINK_BRACKET_TOURNAMENT_ID = "tournament_id";
    public static final String DEEP_LINK_HOST_DEBUG_API = "debug_api";
    public static final String DEEP_LINK_HOST_DEBUG_SERVER = "debug_server";

    public static final String DEEP_LINK_DEBUG_API_PARAM_CONFIG = "config";
    public static final String DEEP_LINK_DEBUG_API_PARAM_CONFIG_NAME = "config_name";
    public static final String DEEP_LINK_DEBUG_API_PARAM_CONFIG_IP_ADDRESS = "config_ip_address";
}
