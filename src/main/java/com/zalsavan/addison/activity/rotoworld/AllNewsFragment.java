/*
 * Builds the request parameters for the all-news tab, paging by the adapter's item count and
 * filtering by team, or else by favorite leagues.
 */
package com.zalsavan.addison.activity.rotoworld;

import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.libaddison.model.Team;

import java.util.HashMap;

public class AllNewsFragment extends FilteredTabFragment {

    @Override
    protected HashMap<String, String> getRequiredParams() {

        // With 30 items loaded this asks for indexes 30 to 45; with no adapter yet it asks for 0
        // to 15.
        int start = dataListView.getAdapter() == null ? 0 : dataListView.getAdapter().getItemCount();
        int end = start + 15;

        String leagueIds = UserFavoritePref.getInstance().getRotoworldLeagueMenu();

        Team selectedTeam = getSelectedTeam();
        String selectedPosition = getSelectedPosition();

        HashMap<String, String> params = new HashMap<>();

        // A selected team replaces the league filter; otherwise "league_3,league_7" is sent as
        // "3,7".
        if (selectedTeam != null) params.put("team_ids", String.valueOf(selectedTeam.teamId));
        else params.put("league_ids", leagueIds.replace("league_", ""));

        if (selectedPosition != null) params.put("position", selectedPosition);

        params.put("types", "player_news");
        params.put("start_index", String.valueOf(start));
        params.put("end_index", String.valueOf(end));

        return params;
    }
}
