/*
 * Applies preferences downloaded from the server to local storage. onSuccess first replaces the
 * stored favorites and settings synchronously. Then, if the model lists teams or players, it
 * fetches their details with GetTeamsData and GetPlayersInfo. Each fetch that succeeds updates the
 * app's in-memory favorites and merges its favorite type back into the favorite storage, so these
 * later asynchronous merges add to what the first write left. Errors from the download and from
 * both fetches are ignored.
 */
package com.zalsavan.libaddison.dataListeners;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetPlayersInfo;
import com.zalsavan.libaddison.data.GetTeamsData;
import com.zalsavan.libaddison.model.PlayerInfo;
import com.zalsavan.libaddison.model.ServerFavoriteModel;
import com.zalsavan.libaddison.model.ServerFavoriteReqRespModel;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.UserSettingsPreferencesModel;
import com.zalsavan.libaddison.model.player.PlayerDataModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Instrumented
public class DownloadPreferenceDataResponse implements GetDataResponse<ServerFavoriteReqRespModel> {

    @Override
    public void onSuccess(final ServerFavoriteReqRespModel serverFavoriteReqRespModel) {

        Map<String, ServerFavoriteModel> teamModelMap = serverFavoriteReqRespModel.teams;

        writeToPrefs(serverFavoriteReqRespModel);

        if (!LibHelper.isEmpty(teamModelMap)){
            List<Integer> teamIds = new ArrayList<>();
            // Team keys must be decimal integers. Integer.valueOf throws NumberFormatException on
            // any other key, and that exception escapes onSuccess after the first write has
            // already happened.
            for (String teamId : teamModelMap.keySet()) {
                teamIds.add(Integer.valueOf(teamId));
            }
            new GetTeamsData(teamIds, new GetDataResponse<List<Team>>() {

                @Override
                public void onSuccess(List<Team> myTeams) {
                    AddisonLibApp.getApp().updateFavoriteTeams(myTeams);
                    // Runs only after the team fetch succeeds. It merges type 0 entries and
                    // applies type 2 again to the currently stored favorites, without clearing
                    // them.
                    DownloadPreferenceDataResponse.this.writeToPrefs(serverFavoriteReqRespModel, 0);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }

                @Override
                public void onError(VolleyError volleyError) {
                }
            }).getData();
        }

        Map<String, ServerFavoriteModel> playerMaps = serverFavoriteReqRespModel.players;

        if (!LibHelper.isEmpty(playerMaps)){

            List<String> playerIds = new ArrayList<>();
            playerIds.addAll(playerMaps.keySet());

            new GetPlayersInfo(new GetDataResponse<List<PlayerInfo>>(){
                @Override
                public void onSuccess(List<PlayerInfo> playerInfoList) {
                    List<PlayerDataModel> models = new ArrayList<>();
                    // An empty or null player list still reloads the favorite players with an
                    // empty model list and then merges.
                    if (!LibHelper.isEmpty(playerInfoList)){
                        for (PlayerInfo info: playerInfoList){
                            PlayerDataModel model = new PlayerDataModel(info);
                            models.add(model);
                        }
                    }
                    AddisonLibApp.getApp().reloadFavoritePlayers(models);
                    DownloadPreferenceDataResponse.this.writeToPrefs(serverFavoriteReqRespModel, 8);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }

                @Override
                public void onError(VolleyError volleyError) {
                }
            }, playerIds).getData();

        }

    }

    /**
     * Full replace: the map read from storage is cleared, so any favorite not present in the
     * server model is dropped. Types 1 and 2 are then filled from the model and written back. The
     * push, spoiler, editorial, medal and player alert flags are copied as they are. When
     * user_settings is non-empty, it is parsed as JSON into UserSettingsPreferencesModel.
     */
    private void writeToPrefs(ServerFavoriteReqRespModel serverFavoriteReqRespModel){

        Map<String, FavoriteItem> favoriteItemMap = AddisonLib.getFavoriteStorage().getAllFavorites();
        // getAllFavorites can return null, so a fresh map is used and the toPrefsMap calls have
        // something to fill.
        if(favoriteItemMap == null){
            favoriteItemMap = new HashMap<>();
        }

        //First clear everything
        favoriteItemMap.clear();

        serverFavoriteReqRespModel.toPrefsMap(favoriteItemMap, 1);
        serverFavoriteReqRespModel.toPrefsMap(favoriteItemMap, 2);

        AddisonLib.getFavoriteStorage().updateAllFavorite(favoriteItemMap);

        AddisonLib.getSettingStorage().setAlertsEnabled(serverFavoriteReqRespModel.push_alerts);
        AddisonLib.getSettingStorage().setSpoilersEnabled(serverFavoriteReqRespModel.show_scores);
        AddisonLib.getSettingStorage().setEditorialAlertsEnabled(serverFavoriteReqRespModel.editorial_alerts);
        AddisonLib.getSettingStorage().setOlyMedalCountsEnabled(serverFavoriteReqRespModel.medal_updates);

        AddisonLib.getSettingStorage().setPlayerAlertsEnabled(serverFavoriteReqRespModel.player_alerts);

        String userSettings = serverFavoriteReqRespModel.user_settings;
        // When user_settings is empty this step is skipped, and the app keeps its previous user
        // settings model.
        if(!LibHelper.isEmpty(userSettings)){
            Gson gson = new Gson();
            AddisonLibApp.getApp().updateUserSettingsPreferencesModel(GsonInstrumentation.fromJson(gson, userSettings, UserSettingsPreferencesModel.class));
        }
    }


    /**
     * Incremental merge used after a detail fetch. It reads the current stored favorites without
     * clearing them and adds entries for favType 0 or 8; any other value adds nothing of its own.
     * It always adds type 2 again, then writes the whole map back.
     */
    private void writeToPrefs(ServerFavoriteReqRespModel serverFavoriteReqRespModel, int favType){
        Map<String, FavoriteItem> favoriteItemMap = AddisonLib.getFavoriteStorage().getAllFavorites();
        if(favoriteItemMap == null){
            favoriteItemMap = new HashMap<>();
        }

        if(favType == 0){
            serverFavoriteReqRespModel.toPrefsMap(favoriteItemMap, 0);
        }
        else if(favType == 8){
            serverFavoriteReqRespModel.toPrefsMap(favoriteItemMap, 8);
        }
        serverFavoriteReqRespModel.toPrefsMap(favoriteItemMap, 2);

        AddisonLib.getFavoriteStorage().updateAllFavorite(favoriteItemMap);

    }

    /**
     * Download failures are dropped, and local favorites are left untouched.
     */
    @Override
    public void onError(int errorCode, String errorMessage) {

    }

    @Override
    public void onError(VolleyError volleyError) {

    }
}
