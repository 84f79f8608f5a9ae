/*
 * Key strings for game, team, team-schedule and sport-info payloads, one public constant per
 * field, grouped by the prefixes GAMES_API_, TEAM_API_, TEAM_SCHEDULE_API_ and SPORTINFO_API_.
 * Several groups reuse the same text, such as "id", "title", "status" and "date". A value
 * therefore only has meaning against the payload its prefix names.
 */
package com.zalsavan.libaddison.network;

/**
 * Holds no instances or methods. The static final String values below are compile-time constants,
 * so Java inlines them into any code that reads them, and changing a value means recompiling those
 * callers.
 */
public class APIJSONMappings {
    /**
     * Constant names and key text often differ, so match payload fields by the string value, not
     * by the constant name.
     */
    public static final String GAMES_API_GAME_ID = "id";
    public static final String GAMES_API_SUBTITLE = "subtitle";
    public static final String GAMES_API_TITLE = "title";
    public static final String GAMES_API_STATUS = "status";
    public static final String GAMES_API_STATE = "state";
    public static final String GAMES_API_WINNING_TEAM_ID = "winning_team_id";
    /**
     * The game time is read from the plain key "date"; TEAM_SCHEDULE_API_GAME_DATETIME uses the
     * same text.
     */
    public static final String GAMES_API_GAME_DATETIME = "date";
    public static final String GAMES_API_CELL_TYPE = "client_cell_type";
    /**
     * The rating key is just "rating", despite the CATEGORY suffix on the constant.
     */
    public static final String GAMES_API_RATING_CATEGORY = "rating";
    public static final String GAMES_API_SCORES = "scores";
    public static final String GAMES_API_GAMECLOCK = "game_clock";
    public static final String GAMES_API_SHORT_GAMECLOCK = "short_game_clock";
    public static final String GAMES_API_TEAMS = "teams";
    /**
     * Each teaser set is a neutral key plus home and away variants formed by adding a suffix. The
     * pre-game set repeats the pattern on "pre_game_teaser".
     */
    public static final String GAMES_API_EQ_HEADLINE_NEUTRAL = "gex_teaser";
    public static final String GAMES_API_EQ_HEADLINE_HOME = "gex_teaser_home";
    public static final String GAMES_API_EQ_HEADLINE_AWAY = "gex_teaser_away";
    public static final String GAMES_API_PREQ_HEADLINE_NEUTRAL = "pre_game_teaser";
    public static final String GAMES_API_PREQ_HEADLINE_HOME = "pre_game_teaser_home";
    public static final String GAMES_API_PREQ_HEADLINE_AWAY = "pre_game_teaser_away";
    /**
     * Game fan-adjust keys contain "fan_adjust", while the team-schedule ones use "adjust" alone.
     * The two groups are not interchangeable even though their constant names match after the
     * prefix.
     */
    public static final String GAMES_API_EQ_FAN_ADJUST_HOME = "gex_home_fan_adjust";
    public static final String GAMES_API_EQ_FAN_ADJUST_AWAY = "gex_away_fan_adjust";
    public static final String GAMES_API_PREQ_FAN_ADJUST_HOME = "gex_predict_home_fan_adjust";
    public static final String GAMES_API_PREQ_FAN_ADJUST_AWAY = "gex_predict_away_fan_adjust";
    /**
     * These hold the same text as TEAM_SCHEDULE_API_EQ and TEAM_SCHEDULE_API_PREQ.
     */
    public static final String GAMES_API_EQ = "gex";
    public static final String GAMES_API_PREQ = "gex_predict";
    public static final String GAMES_API_ODDS_DATA = "odds_data";
    public static final String GAMES_API_LEAGUE_ID = "league_id";
    /**
     * This key is plural, "league_group_ids", whereas TEAM_API_LEAGUE_GROUP_ID uses the singular
     * "league_group_id".
     */
    public static final String GAMES_API_LEAGUE_GROUP_IDS = "league_group_ids";
    public static final String GAMES_API_SPORT_ID = "sport_id";
    /**
     * The constant names are shortened from the key text: HAS_TV reads "has_tv_schedule" and
     * HAS_ONLINE reads "has_watch_online".
     */
    public static final String GAMES_API_HAS_TV = "has_tv_schedule";
    public static final String GAMES_API_HAS_ONLINE = "has_watch_online";
    public static final String GAMES_API_COMPETITION_ID = "competition_id";
    public static final String GAMES_API_DATE_TYPE = "date_type";
    public static final String GAMES_API_LEAGUE = "league";
    public static final String GAMES_API_SPORT = "sport";
    public static final String GAMES_API_VENUE_ID = "venue_id";
    /**
     * VENUE_NAME maps to "venue", while the matching id key is "venue_id".
     */
    public static final String GAMES_API_VENUE_NAME = "venue";
    public static final String GAMES_API_SERIES_INFO = "series_info";
    /**
     * Team keys. "id", "sport_id" and "league_id" have the same text as their game counterparts.
     */
    public static final String TEAM_API_ID = "id";
    public static final String TEAM_API_NAME = "name";
    public static final String TEAM_API_SHORT_NAME = "short_name";
    public static final String TEAM_API_ALIAS = "alias";
    public static final String TEAM_API_LOGO_URL = "logo_url";
    public static final String TEAM_API_SPORT_ID = "sport_id";
    public static final String TEAM_API_LEAGUE_ID = "league_id";
    public static final String TEAM_API_LEAGUE_GROUP_ID = "league_group_id";
    /**
     * Team-schedule keys. Home and away teams are given by the id keys that follow, and the other
     * side is named by "opposing_team_alias".
     */
    public static final String TEAM_SCHEDULE_API_ID = "id";
    public static final String TEAM_SCHEDULE_API_TEAM_PREPOSITION = "team_preposition";
    public static final String TEAM_SCHEDULE_API_HOME_TEAM_ID = "home_team_id";
    public static final String TEAM_SCHEDULE_API_AWAY_TEAM_ID = "away_team_id";
    public static final String TEAM_SCHEDULE_API_OPPOSING_TEAM_ALIAS = "opposing_team_alias";
    public static final String TEAM_SCHEDULE_API_TITLE = "title";
    public static final String TEAM_SCHEDULE_API_SUBTITLE = "subtitle";
    public static final String TEAM_SCHEDULE_API_STATUS = "status";
    public static final String TEAM_SCHEDULE_API_EQ = "gex";
    public static final String TEAM_SCHEDULE_API_PREQ = "gex_predict";
    public static final String TEAM_SCHEDULE_API_GAME_DATETIME = "date";
    public static final String TEAM_SCHEDULE_API_DATE_TYPE = "date_type";
    public static final String TEAM_SCHEDULE_API_SHOW_RATING = "show_rating";
    public static final String TEAM_SCHEDULE_API_TEAM_RESULT = "team_result";
    public static final String TEAM_SCHEDULE_API_EQ_FAN_ADJUST_HOME = "gex_home_adjust";
    public static final String TEAM_SCHEDULE_API_EQ_FAN_ADJUST_AWAY = "gex_away_adjust";
    public static final String TEAM_SCHEDULE_API_PREQ_FAN_ADJUST_HOME = "gex_predict_home_adjust";
    public static final String TEAM_SCHEDULE_API_PREQ_FAN_ADJUST_AWAY = "gex_predict_away_adjust";
    /**
     * Sport-info keys. Several share text with the team group, including "id", "short_name" and
     * "alias".
     */
    public static final String SPORTINFO_API_ID = "id";
    public static final String SPORTINFO_API_NAME = "name";
    public static final String SPORTINFO_API_OTHER_NAMES = "other_names";
    public static final String SPORTINFO_API_SPORT_ID = "sport_id";
    public static final String SPORTINFO_API_LEAGUE_ID = "league_id";
    public static final String SPORTINFO_API_SLUG = "slug";
    /**
     * This start and end pair is separate from the "actual_start_date" and "actual_end_date" keys
     * further down. Treat them as two distinct fields.
     */
    public static final String SPORTINFO_API_START_DATE = "start_date";
    public static final String SPORTINFO_API_END_DATE = "end_date";
    public static final String SPORTINFO_API_DISPLAY_ORDER = "display_order";
    public static final String SPORTINFO_API_KIND = "kind";
    public static final String SPORTINFO_API_HAS_STANDINGS = "has_standings";
    public static final String SPORTINFO_API_HAS_ROSTER = "has_roster";
    public static final String SPORTINFO_API_TEAM_ENTITY_TYPE = "team_entity_type";
    public static final String SPORTINFO_API_SHORT_NAME = "short_name";
    /**
     * "super_short_name" is its own key, separate from "short_name" above it.
     */
    public static final String SPORTINFO_API_SUPER_SHORT_NAME = "super_short_name";
    public static final String SPORTINFO_API_ALIAS = "alias";
    public static final String SPORTINFO_API_DISPLAY_RECORDS_FORMAT = "display_records_format";
    public static final String SPORTINFO_API_RULE_GLOBAL_AUTO_SELECT = "rule_global_auto_select";
    public static final String SPORTINFO_API_RULE_AUTO_SELECT = "rule_auto_select";
    public static final String SPORTINFO_API_TEAM_NAME_PREFIX = "team_name_prefix";
    public static final String SPORTINFO_API_GAME_PREPOSITION = "game_preposition";
    public static final String SPORTINFO_API_IMAGE_TEMPLATES = "image_templates";
    public static final String SPORTINFO_API_HAS_COUNTRY_FLAGS = "has_country_flags";
    public static final String SPORTINFO_API_HAS_TEAM_LOGOS = "has_team_logos";
    public static final String SPORTINFO_API_MINIMUM_VERSION = "minimum_version";
    public static final String SPORTINFO_API_PARENT_ID = "parent_id";
    public static final String SPORTINFO_API_PREF_ORDER = "pref_order";
    public static final String SPORTINFO_API_ACTUAL_START_DATE = "actual_start_date";
    public static final String SPORTINFO_API_ACTUAL_END_DATE = "actual_end_date";
    public static final String SPORTINFO_API_TEAM_ORDER = "team_order";
    public static final String SPORTINFO_API_GAME_TITLE_TYPE = "game_title_type";

}
