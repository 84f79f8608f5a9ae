/*
 * Models watch listings as programs, each holding shows and optional game details. It also formats
 * a show's start time and turns game details into a library Game. getFormattedTime uses a 24-hour
 * pattern only when the library opts into the user's preference and the device is set to 24-hour
 * time. toGame serialises the object to JSON with Gson, builds a Game from that JSON, and caches
 * it.
 */
package com.zalsavan.addison.model;

import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.zalsavan.addison.App;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameDataModel;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class WatchDetailsItem {
    public List<Program> programs;

    public static class Program{
        public List<Show> shows;
        public GameDataModelImpl game_detail;
    }
    
    public static class Show {
        public String id;
        public String app_id;
        public String start_datetime;
        public String channel;
        public String title;
        public String external_id;
        public String description;
        public String type;
        public String thumbnail_url;
        public String league_tag;
        public int resource_type_id;
        public String episode_title;
        public String url;
        public String station_name;
        public String station_id;
        public int status = -1;

        public String getFormattedTime(){
            SimpleDateFormat sdf;
            if (AddisonLib.getLibInterface().useUserPreferredDateTimeFormat()) {
                if (DateFormat.is24HourFormat(AddisonLib.getAppContext())) {
                    sdf = new SimpleDateFormat("H:mm", Locale.US);
                } else {
                    sdf = new SimpleDateFormat("h:mm aaa", Locale.US);
                }
            } else {
                sdf = new SimpleDateFormat("h:mm aaa", Locale.US);
            }

            // The symbols come from the default locale, but the AM/PM markers are forced to "AM"
            // and "PM". These markers are the only symbols the patterns print, so the output text
            // does not vary by locale.
            DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
            symbols.setAmPmStrings(new String[]{"AM", "PM"});
            sdf.setDateFormatSymbols(symbols);

            // The expected format of start_datetime is set by Game.convertToDateTime.
            return sdf.format(Game.convertToDateTime(start_datetime).toDate());
        }
    }

    @Instrumented
    public static class GameDataModelImpl extends GameDataModel {
        /**
         * This is a cache, so later changes to this object's fields do not reach an already built
         * Game.
         */
        Game game = null;
        public Game toGame(){
            if(game == null){
                try {
                    Gson gson = new Gson();
                    // gson is always a Gson, so GsonInstrumentation.toJson produces the JSON
                    // string that JSONObjectInstrumentation.init parses for the Game constructor.
                    game = new Game(JSONObjectInstrumentation.init(!(gson instanceof Gson) ? gson.toJson(this) : GsonInstrumentation.toJson(gson,this)));
                } catch (JSONException e) {
                    // On failure game stays null, so this call returns null and the next call
                    // tries the conversion again.
                    Log.e(App.LOG_TAG, "Error could not parse gameDataModel: " + e);
                }
            }

            return game;
        }

    }
}
