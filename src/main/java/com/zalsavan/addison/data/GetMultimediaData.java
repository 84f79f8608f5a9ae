/*
 * Requests a list of MultiMediaItem objects from the "multimedia" API call. Each constructor fills
 * a different subset of filters: game, teams, leagues, types, index range, external ids, player,
 * the Olympics flag, or a ready parameter map. getData turns each filter that is set into a
 * request parameter, then parses the reply's "items" array with Gson.
 */
package com.zalsavan.addison.data;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.BaseData;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GetMultimediaData extends BaseData<List<MultiMediaItem>>{
    private String gameId;
    List<Integer> leagueIds;
    private List<Integer> teamIds;
    private List<String> types;
    int startIndex = -1;
    int endIndex = -1;
    List<String> externalIds;
    private String source;
    private HashMap<String, String> params;
    private String playerId;
    private boolean isOlympics;

    public GetMultimediaData(String gameId, List<Integer> teamIds, List<Integer> leagueIds, List<String> types, int start, int end, GetDataResponse<List<MultiMediaItem>> listener) {
        super(listener);
        this.gameId = gameId;
        this.types = types;
        this.startIndex = start;
        this.endIndex = end;
        this.leagueIds = leagueIds;
        this.teamIds = teamIds;
    }

    public GetMultimediaData(String gameId, int teamId, int leagueId , List<String> types, int start, int end, GetDataResponse<List<MultiMediaItem>> listener) {
        super(listener);
        this.gameId = gameId;
        this.types = types;
        this.startIndex = start;
        this.endIndex = end;
        // A league or team id of 0 or below means no filter: the list stays null instead of
        // holding that id.
        if (leagueId > 0)
        this.leagueIds = Arrays.asList(leagueId);
        if (teamId > 0)
        this.teamIds = Arrays.asList(teamId);
    }

    /**
     * Leaves the index range at -1, so no start_index or end_index is sent.
     */
    public GetMultimediaData(String gameId, List<Integer> teamIds, List<String> types, GetDataResponse<List<MultiMediaItem>> listener) {
        super(listener);
        this.gameId = gameId;
        this.teamIds = teamIds;
        this.types = types;
    }

    public GetMultimediaData(String gameId, List<Integer> teamIds, List<String> types, int start, int end, GetDataResponse<List<MultiMediaItem>> listener) {
        super(listener);
        this.gameId = gameId;
        this.teamIds = teamIds;
        this.types = types;
        this.startIndex = start;
        this.endIndex = end;
    }

    /**
     * Sends the given map as the request parameters; all other filters keep their defaults.
     */
    public GetMultimediaData(HashMap<String, String> params, GetDataResponse<List<MultiMediaItem>> listener) {
        super(listener);
        this.params = params;
    }

    public GetMultimediaData(List<String> external_ids, List<String> types, String source, GetDataResponse<List<MultiMediaItem>> listener) {
        super(listener);
        this.externalIds = external_ids;
        this.types = types;
        this.source = source;
    }

    @Override
    public void getData() {
        // A given parameter map is used directly rather than copied, so any key added below is
        // also put into the caller's map.
        HashMap<String, String> params = this.params != null ? this.params : new HashMap<>();

        if (!Helper.isEmpty(gameId))
            params.put("game_id", gameId);
        if (!Helper.isEmpty(teamIds))
            params.put("team_ids", TextUtils.join(",", teamIds));
        if (!Helper.isEmpty(leagueIds))
            params.put("league_ids", TextUtils.join(",", leagueIds));
        if (!Helper.isEmpty(types))
            params.put("types", TextUtils.join(",", types));
        // Only non-negative indexes are sent, so the default -1 leaves the range out; start 0 and
        // end 20 add start_index=0 and end_index=20.
        if (startIndex >= 0)
            params.put("start_index", String.valueOf(startIndex));
        if (endIndex >= 0)
            params.put("end_index", String.valueOf(endIndex));
        if (!Helper.isEmpty(externalIds))
            params.put("ids", TextUtils.join(",", externalIds));
        // Only the literal "true" is ever sent; false leaves the key out.
        if (isOlympics)
            params.put("olympics", "true");
        if (!Helper.isEmpty(playerId))
            params.put("player_id", playerId);

        ZalsavanAPIManager.getInstance().callAPI("multimedia", params, new ZalsavanAPIManager.ZalsavanAPIRequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (listener != null) {
                    String items = data.optString("items");
                    // The TypeToken subclass keeps the generic element type, so Gson builds
                    // MultiMediaItem objects rather than plain maps.
                    final Type listType = new TypeToken<List<MultiMediaItem>>() {}.getType();
                    Gson gson = new Gson();
                    List<MultiMediaItem> itemsData = gson.fromJson(items, listType);
                    listener.onSuccess(itemsData);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    // Transport errors go to the listener unchanged.
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * Variant for player and Olympics requests; the team and league filters stay unset here.
     */
    public GetMultimediaData(String gameId, String playerId, List<String> types, int startIndex, int endIndex, boolean isOlympics, GetDataResponse<List<MultiMediaItem>> listener) {
        super(listener);
        this.gameId = gameId;
        this.types = types;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.playerId = playerId;
        this.isOlympics = isOlympics;
    }
}
