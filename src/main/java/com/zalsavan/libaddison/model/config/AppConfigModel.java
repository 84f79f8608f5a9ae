/*
 * Plain data holder for app configuration, split into a features section and a refresh-rates
 * section, each built from nested static classes whose public fields use snake_case names and
 * carry no logic. Only listen_tab (and its show_radio_tab flag, false) gets a value at
 * construction, so it is never null on a fresh object, while every other nested object stays null
 * until something assigns it.
 */
package com.zalsavan.libaddison.model.config;

import java.util.HashMap;
import java.util.List;

public class AppConfigModel {

    public Features features;
    public RefreshRates refresh_rates;

    public static class Features {
        public List<String> enabled_sections;
        public HashMap<String, Object> icon_urls;
        public HashMap<String, String> olympic_icon_urls;
        public RatingPrompt rating_prompt;
        public Odds game_cell_odds;
        public GameDetailsPage game_detail_page;
        public Menu menu;
        public Listen listen_tab = new Listen();

    }

    public static class GameDetailsPage {
        public int show_news_carousel_statuses;
        public int show_video_carousel_statuses;
        public int show_player_news_carousel_statuses;
    }

    public static class Odds {
        public boolean enabled;
    }

    public static class RefreshRates {
        public RefreshModel guide;
        public RefreshModel game_detail;
        public RefreshModel game_detail_pages;
        public int league_bracket;
    }

    /**
     * Five periods with an int each, used three times in RefreshRates: past, future and today's
     * completed, live and upcoming items.
     */
    public static class RefreshModel {
        public int past;
        public int future;
        public int today_completed;
        public int today_live;
        public int today_upcoming;
    }

    public static class RatingPrompt {
        public boolean enabled;
        public boolean on_upgrade;
        public int minimum_time;
        public int minimum_uses;
        public int minimum_favorites;
    }

    public static class Menu {
        public int minimum_collapse;
    }

    public static class Listen {
        public boolean show_radio_tab = false;
    }
}
