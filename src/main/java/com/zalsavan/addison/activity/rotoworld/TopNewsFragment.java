/*
 * Builds the request parameters for one page of top player news. The results are filtered by the
 * selected team or else by the saved league, and by position when one is chosen.
 */
package com.zalsavan.addison.activity.rotoworld;

import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.libaddison.model.Team;

import java.util.HashMap;

public class TopNewsFragment extends FilteredTabFragment {

    @Override
    protected HashMap<String, String> getRequiredParams() {
        // Paging continues from the rows already shown: with 30 rows loaded, start is 30 and end
        // is 45; before an adapter exists start is 0.
        int start = (dataListView.getAdapter() == null ? 0 : dataListView.getAdapter().getItemCount());
        int end = start + 15;

        String menuNetworkId = UserFavoritePref.getInstance().getRotoworldLeagueMenu();

        Team team = getSelectedTeam();
        String playerPosition = getSelectedPosition();

        HashMap<String, String> params = new HashMap<>();
        // A chosen team takes precedence and the league filter is then left out; otherwise the
        // saved league value is sent with its league_ prefix removed.
        if (team != null) {
            params.put("team_ids", String.valueOf(team.teamId));
        } else {
            params.put("league_ids", menuNetworkId.replace("league_", ""));
        }
        if (playerPosition != null) {
            params.put("position", playerPosition);
        }
        params.put("types", "player_news");
        params.put("start_index", String.valueOf(start));
        params.put("end_index", String.valueOf(end));
        params.put("top_news_only", "true");

        return params;
    }
}
