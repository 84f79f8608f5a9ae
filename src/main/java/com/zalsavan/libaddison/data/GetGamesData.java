/*
 * Loads a list of games from the "games" endpoint. The parameters are either a map the caller
 * supplies, or built from game ids or team and player ids, plus an optional league and TV
 * provider. Each object in the response's "ratings" array becomes a Game, and the list is
 * delivered without any result-code check. The round-trip time is logged on every success.
 */
package com.zalsavan.libaddison.data;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.Provider;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGamesData extends BaseData<List<Game>> {
    /**
     * Holds a list of ids; a non-empty list switches the request to the "ids" type.
     */
    private List<Integer> gameId;
    private Provider tvProvider;
    private int teamId;
    private int playerId;
    private int leagueId;
    /**
     * When set, these parameters are sent exactly as given, and every other field is ignored.
     */
    private HashMap<String, String> parameters;

    /**
     * Leaves teamId and playerId at 0, so an empty id list produces a schedule request for team 0
     * and player 0.
     */
    public GetGamesData(Provider tvProvider, List<Integer> gameId, GetDataResponse<List<Game>> listener) {
        super(listener);
        this.gameId = gameId;
        this.tvProvider = tvProvider;
    }

    public GetGamesData(Provider tvProvider, List<Integer> gameId, int leagueId, GetDataResponse<List<Game>> listener) {
        super(listener);
        this.gameId = gameId;
        this.tvProvider = tvProvider;
        this.leagueId = leagueId;
    }

    public GetGamesData(int teamId, int playerId, int leagueId, GetDataResponse<List<Game>> listener) {
        super(listener);
        this.playerId = playerId;
        this.teamId = teamId;
        this.leagueId = leagueId;
    }

    public GetGamesData(HashMap<String, String> params, GetDataResponse<List<Game>> listener) {
        super(listener);
        this.parameters = params;
    }


    @Override
    public void getData() {
        HashMap<String, String> params = parameters;
        // Only the map constructor sets parameters, so instances built with the other three
        // constructors always reach this branch.
        if (parameters == null) {
            params = new HashMap<>();
            if (!LibHelper.isEmpty(gameId)) {
                // Ids are joined with commas; for example, [12, 34] becomes "12,34".
                params.put("game_ids", TextUtils.join(",", gameId));
                params.put("type", "ids");
                params.put("objects", "schedule");

            } else {
                // Reached when the id list is empty; ids that were never set are sent as "0".
                params.put("team_ids", String.valueOf(teamId));
                params.put("player_ids", String.valueOf(playerId));
                params.put("type", "schedule");
            }
            // Zero or negative league ids are left out of the request.
            if (leagueId > 0) {
                params.put("league_ids", String.valueOf(leagueId));
            }

            if (tvProvider != null) {
                params.put("tv_provider", tvProvider.id);
            }
        }

        // The start time is captured before the call so the success handler can log the elapsed
        // milliseconds.
        final long time = System.currentTimeMillis();
        ZalsavanAPIManager.getInstance().callAPI("games", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                LibHelper.logAlways("PROFILING", " Get games time " + (System.currentTimeMillis() - time));
                if (listener != null) {
                    List<Game> games = new ArrayList<>();

                    JSONArray array = (JSONArray) response.opt("ratings");
                    // An empty array skips the loop, and an empty list is delivered rather than an
                    // error.
                    if (!LibHelper.isEmpty(array)) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            // Entries that are not JSON objects are skipped.
                            if (object != null) {
                                games.add(new Game(object));
                            }
                        }
                    }
                    listener.onSuccess(games);
                }


            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        }, true);

    }
}
