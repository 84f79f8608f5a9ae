/*
 * Models a tournament bracket as rounds of titled groups of cells, where each cell lists game ids,
 * points at the cell it feeds via into_cell_id and may carry team data as parallel arrays.
 * getCurrentRound clamps the stored round index into the rounds list, and Round lazily turns its
 * date_range strings into DateTime values through Game.convertToDateTime. getNCAAFData builds a
 * sample bracket from an embedded JSON string with Gson.
 */
package com.zalsavan.libaddison.model.leagues;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

@Instrumented
public class BracketDataModel {
    public List<Round> rounds;
    public Integer tournament;
    private int current_round;

    /**
     * Clamps current_round into the rounds list: -2 gives 0, and 5 with four rounds gives 3. When
     * LibHelper.isEmpty reports rounds as empty, the stored index comes back unchanged, even if
     * out of range.
     */
    public int getCurrentRound() {
        if (current_round < 0) {
            return 0;
        }
        if (!LibHelper.isEmpty(rounds) && current_round >= rounds.size()) {
            return rounds.size() - 1;
        }
        return current_round;
    }

    public static class Round {
        public Integer id;
        public String title;
        public List<Group> groups;
        public List<String> date_range;
        /**
         * Transient, so Gson neither fills nor writes it; it only caches the converted date_range.
         */
        private transient List<DateTime> dateTimes;

        /**
         * Converts on first call and reuses the cache afterwards, rebuilding only while the cache
         * is reported empty. When date_range is empty, nothing is built and the current cache,
         * null at first, is returned.
         */
        public List<DateTime> getDateTimes() {
            if (!LibHelper.isEmpty(this.date_range) && LibHelper.isEmpty(this.dateTimes)) {
                this.dateTimes = new ArrayList<>(this.date_range.size());
                for (String str : this.date_range) {
                    this.dateTimes.add(Game.convertToDateTime(str));
                }
            }
            return this.dateTimes;
        }
    }

    public static class Group {
        public List<Cell> cells;
        public String title;
    }

    public static class Cell {
        public List<Integer> game_ids;
        public Integer into_cell_id;
        public Integer id;
        /**
         * Field initializer default, kept when the incoming JSON has no cell_type, since Gson
         * builds the object through its no-argument constructor before filling fields.
         */
        public String cell_type = "game";
        public CellData data;
        public int show_game_index;
    }

    public static class CellData {
        public Integer sport_id;
        public Integer league_id;
        public String title;
        public Team teams;

    }

    public static class Team {
        public String[] names;
        public String[] short_names;
        public Object[] logo_urls;
        public String[] rankings;
        public Integer[] scores;
        public Integer[] ids;

    }

    /**
     * Parses a fixed four-round bracket (ids 7 to 10) with tournament 575. Its JSON has no
     * current_round, date_range or data, so getCurrentRound gives 0, getDateTimes gives null and
     * data stays null on every cell. Keys such as home_team and top_seed have no matching field
     * and are skipped by Gson.
     */
    public static BracketDataModel getNCAAFData() {
        Gson gson = new Gson();
        String json = " { \"tournament\": 575, \"rounds\": [{ \"id\": 7, \"groups\": [{ \"cells\": [{ \"game_ids\": [118862], \"home_team\": \"Clemson Tigers\", \"away_team\": \"Oklahoma Sooners\", \"top_seed\": 1, \"into_cell_id\": 1, \"bottom_seed\": 4, \"id\": 2 }], \"title\": \"Orange Bowl\" }, { \"cells\": [{ \"game_ids\": [118863], \"home_team\": \"Alabama Crimson Tide\", \"away_team\": \"Michigan State Spartans\", \"top_seed\": 2, \"into_cell_id\": 1, \"bottom_seed\": 3, \"id\": 3 }], \"title\": \"Cotton Bowl\" }, { \"cells\": [{ \"game_ids\": [118862], \"home_team\": \"Clemson Tigers\", \"away_team\": \"Oklahoma Sooners\", \"top_seed\": 1, \"into_cell_id\": 1, \"bottom_seed\": 4, \"id\": 2 }], \"title\": \"Orange Bowl\" }, { \"cells\": [{ \"game_ids\": [118863], \"home_team\": \"Alabama Crimson Tide\", \"away_team\": \"Michigan State Spartans\", \"top_seed\": 2, \"into_cell_id\": 1, \"bottom_seed\": 3, \"id\": 3 }], \"title\": \"Cotton Bowl\" }, { \"cells\": [{ \"game_ids\": [118862], \"home_team\": \"Clemson Tigers\", \"away_team\": \"Oklahoma Sooners\", \"top_seed\": 1, \"into_cell_id\": 1, \"bottom_seed\": 4, \"id\": 2 }], \"title\": \"Orange Bowl\" }, { \"cells\": [{ \"game_ids\": [118863], \"home_team\": \"Alabama Crimson Tide\", \"away_team\": \"Michigan State Spartans\", \"top_seed\": 2, \"into_cell_id\": 1, \"bottom_seed\": 3, \"id\": 3 }], \"title\": \"Cotton Bowl\" }, { \"cells\": [{ \"game_ids\": [118862], \"home_team\": \"Clemson Tigers\", \"away_team\": \"Oklahoma Sooners\", \"top_seed\": 1, \"into_cell_id\": 1, \"bottom_seed\": 4, \"id\": 2 }], \"title\": \"Orange Bowl\" }, { \"cells\": [{ \"game_ids\": [118863], \"home_team\": \"Alabama Crimson Tide\", \"away_team\": \"Michigan State Spartans\", \"top_seed\": 2, \"into_cell_id\": 1, \"bottom_seed\": 3, \"id\": 3 }], \"title\": \"Cotton Bowl\" }], \"title\": \"Playoffs\" }, { \"id\": 8, \"groups\": [{ \"cells\": [{ \"game_ids\": [118862], \"home_team\": \"Clemson Tigers\", \"away_team\": \"Oklahoma Sooners\", \"top_seed\": 1, \"into_cell_id\": 1, \"bottom_seed\": 4, \"id\": 2 }], \"title\": \"Orange Bowl\" }, { \"cells\": [{ \"game_ids\": [118863], \"home_team\": \"Alabama Crimson Tide\", \"away_team\": \"Michigan State Spartans\", \"top_seed\": 2, \"into_cell_id\": 1, \"bottom_seed\": 3, \"id\": 3 }], \"title\": \"Cotton Bowl\" }, { \"cells\": [{ \"game_ids\": [118862], \"home_team\": \"Clemson Tigers\", \"away_team\": \"Oklahoma Sooners\", \"top_seed\": 1, \"into_cell_id\": 1, \"bottom_seed\": 4, \"id\": 2 }], \"title\": \"Orange Bowl\" }, { \"cells\": [{ \"game_ids\": [118863], \"home_team\": \"Alabama Crimson Tide\", \"away_team\": \"Michigan State Spartans\", \"top_seed\": 2, \"into_cell_id\": 1, \"bottom_seed\": 3, \"id\": 3 }], \"title\": \"Cotton Bowl\" }], \"title\": \"Quarter-Final\" }, { \"id\": 9, \"groups\": [{ \"cells\": [{ \"game_ids\": [118862], \"home_team\": \"Clemson Tigers\", \"away_team\": \"Oklahoma Sooners\", \"top_seed\": 1, \"into_cell_id\": 1, \"bottom_seed\": 4, \"id\": 2 }], \"title\": \"Orange Bowl\" }, { \"cells\": [{ \"game_ids\": [118863], \"home_team\": \"Alabama Crimson Tide\", \"away_team\": \"Michigan State Spartans\", \"top_seed\": 2, \"into_cell_id\": 1, \"bottom_seed\": 3, \"id\": 3 }], \"title\": \"Cotton Bowl\" }], \"title\": \"Semi-Final\" }, { \"id\": 10, \"groups\": [{ \"cells\": [{ \"game_ids\": [120000], \"home_team\": \"Clemson Tigers\", \"away_team\": \"Alabama Crimson Tide\", \"top_seed\": 1, \"into_cell_id\": null, \"bottom_seed\": 2, \"id\": 1 }], \"title\": \"CFP Championship\" }], \"title\": \"Championship\" }] }";
        // The instanceof test holds for the freshly built Gson, so parsing always goes through
        // GsonInstrumentation.fromJson with the same json and target class.
        return !(gson instanceof Gson) ? gson.fromJson(json, BracketDataModel.class) : GsonInstrumentation.fromJson(gson, json, BracketDataModel.class);
    }
}
