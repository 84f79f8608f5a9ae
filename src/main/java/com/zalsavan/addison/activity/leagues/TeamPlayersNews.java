/*
 * Shows player news for a single team inside the shared filtered tab, paging by item offsets. The
 * team id arrives as a string argument, is sent as team_ids with the type player_news, and is
 * parsed to an int to look up the cached team. The filter layout is hidden in onViewCreated.
 */
package com.zalsavan.addison.activity.leagues;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.rotoworld.FilteredTabFragment;
import com.zalsavan.libaddison.model.Team;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TeamPlayersNews extends FilteredTabFragment {
    private String teamId;

    public static TeamPlayersNews newInstance(String teamId) {
        TeamPlayersNews fragment = new TeamPlayersNews();
        Bundle bundle = new Bundle();
        bundle.putString("teamId", teamId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teamId = getArguments().getString("teamId");
    }

    @Override
    protected HashMap<String, String> getRequiredParams() {
        // The offset is the adapter's current item count: with no adapter the request asks for 0
        // to 15, and after 15 items are loaded it asks for 15 to 30.
        int start = 0;
        if (dataListView.getAdapter() != null) {
            start = dataListView.getAdapter().getItemCount();
        }
        // request the next page of 15 items
        int end = start + 15;
        HashMap<String, String> params = new HashMap<>();
        params.put("team_ids", teamId);
        params.put("types", "player_news");
        params.put("start_index", String.valueOf(start));
        params.put("end_index", String.valueOf(end));
        return params;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View viewById = view.findViewById(R.id.league_draft_filter_layout);
        viewById.setVisibility(View.GONE);
    }

    @Override
    protected List<Team> getTeams() {
        // parseInt throws NumberFormatException if teamId is not numeric; a cache miss returns
        // null, not an empty list.
        Team teamFromCache = App.getApp().getTeamFromCache(Integer.parseInt(teamId));
        return teamFromCache == null ? null : Arrays.asList(teamFromCache);
    }
}
