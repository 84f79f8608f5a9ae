/*
 * Drives the league leaders screen: it fetches one league's stats through the API, keeps them in a
 * LeagueStatsViewModel that acts as a cache, and tells the view what to show. Header and row
 * clicks are answered from that view model or from the clicked stat itself.
 */
package com.zalsavan.addison.activity.leagues.leaders;

import com.android.volley.VolleyError;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.leagues.LeagueLeadersData;

import java.util.HashMap;

public class LeagueStatsPresenterImpl implements LeagueStatsContract.LeagueStatsPresenter {

    private LeagueStatsContract.LeagueStatsApi leagueStatsApi;
    private LeagueStatsContract.LeagueStatsView statsView;
    private LeagueStatsViewModel viewModel;

    private int leagueId;

    public LeagueStatsPresenterImpl(LeagueStatsContract.LeagueStatsView view, LeagueStatsContract.LeagueStatsApi api, int viewModelType, int leagueId) {
        this.leagueStatsApi = api;
        this.statsView = view;
        this.viewModel = new LeagueStatsViewModel(viewModelType);
        this.leagueId = leagueId;
    }

    @Override
    public void loadStatsData() {
        // Once a fetch has filled the view model, reloading skips the network; loadStatsDataForced
        // is the path that always requests.
        if (Helper.isEmpty(this.viewModel.getStats())) {
            loadStatsDataForced();
        } else {
            statsView.showList(this.viewModel.getStats());
        }
    }

    @Override
    public void loadStatsDataForced() {
        HashMap<String, String> params = new HashMap<>();
        // The league id is the only request parameter, sent as decimal text under league_id.
        params.put("league_id", String.valueOf(leagueId));
        leagueStatsApi.getStatsData(params, new GetDataResponse<LeagueLeadersData>() {
            @Override
            public void onSuccess(LeagueLeadersData data) {
                viewModel.digest(data);
                // A successful response that leaves no stats after digest is shown as an error,
                // the same as a failed request.
                if (Helper.isEmpty(viewModel.getStats())) {
                    statsView.showError();
                } else {
                    statsView.showList(viewModel.getStats());
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                statsView.showError();
            }

            @Override
            public void onError(int statusCode, String message) {
                statsView.showError();
            }
        });

    }

    @Override
    public void onHeaderClicked(String header) {
        // A LeadersStat carrying only the group name is built as the filter key; its other fields
        // keep their defaults.
        LeagueStatsContract.LeadersStat headerKey = new LeagueStatsContract.LeadersStat(header);
        statsView.showFilteredDetails(viewModel.getFilteredStats(headerKey), header);
    }

    @Override
    public void onRowItemClicked(LeagueStatsContract.LeadersStat stat) {
        // Types other than 0 and 8 open nothing.
        if (stat.type == 0) {
            statsView.showSelectedTeamDetails(stat.id);
        }
        else if (stat.type == 8) {
            // The second id is taken from the logo file name, e.g. ".../1136.png"
            String[] urlParts = stat.logoUrl.split("/");
            // A URL with no slash keeps the whole string as the file name.
            String logoFile = urlParts[urlParts.length - 1];
            String[] fileParts = logoFile.split("\\.");
            String teamIdText = fileParts[0];
            // Text before the first dot that is not a plain integer gives no team: the player opens
            // with team -1.
            int teamId = -1;
            try {
                teamId = Integer.parseInt(teamIdText);
            } catch (NumberFormatException e) {
            }
            statsView.showSelectedPlayerDetails(stat.id, teamId);
        }
    }
}
