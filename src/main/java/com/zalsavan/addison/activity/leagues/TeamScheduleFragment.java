/*
 * Loads a team's schedule for one league and league group, wraps each JSON object as a
 * TeamScheduleItem row, and shows the rows in a new TeamScheduleAdapter with a
 * StickyHeaderDecoration. The first load shows the progress bar; a pull-to-refresh passes
 * forceUpdate instead. The favorite observer is registered in onCreate and unregistered in
 * onDestroy, so it outlives any one view. A tapped game goes up the parent fragments to
 * MainActivityFragment as a bare Game.
 */
package com.zalsavan.addison.activity.leagues;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.android.volley.VolleyError;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.listener.OnFavoriteChangedObserverContainer;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetTeamScheduleData;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.leagues.TeamScheduleItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A team's season schedule ("team_schedule") under sticky callout headers. A game row opens the
 * game's details over the team in this tab; a favorite change reloads the list, since its ratings
 * depend on favorites.
 */
public class TeamScheduleFragment extends BaseAddisonFragment implements TeamScheduleAdapter.IItemClickListener {

    private int teamId;
    private int leagueId;
    private int leagueGroupId;
    /**
     * Replaced by a new adapter on every successful load instead of being updated.
     */
    TeamScheduleAdapter mSectionsPagerAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View progressBar;
    private View errorView;
    /**
     * One instance is kept so onDestroy unregisters the same object that onCreate registered.
     */
    private final TeamScheduleFragmentFavoriteObserver favoriteObserver = new TeamScheduleFragmentFavoriteObserver(this);

    public static TeamScheduleFragment newInstance(int teamId, int leagueId, int leagueGroupId) {
        TeamScheduleFragment fragment = new TeamScheduleFragment();
        Bundle args = new Bundle();
        args.putInt("teamId", teamId);
        args.putInt("leagueId", leagueId);
        args.putInt("leagueGroupId", leagueGroupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teamId = getArguments().getInt("teamId");
        leagueId = getArguments().getInt("leagueId");
        leagueGroupId = getArguments().getInt("leagueGroupId");
        // Registered here rather than with the view, so it stays active across view re-creation
        // until onDestroy.
        OnFavoriteChangedObserverContainer.getInstance().registerObserver(favoriteObserver);
    }

    @Override
    public void onDestroy() {
        OnFavoriteChangedObserverContainer.getInstance().unregisterObserver(favoriteObserver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_schedule, container, false);
        // Taps on empty parts of the page stop here instead of reaching the views beneath it.
        view.setOnClickListener(new TeamScheduleFragmentClickListener(this));
        recyclerView = (RecyclerView) view.findViewById(R.id.team_schedule_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        progressBar = view.findViewById(R.id.progressbar);
        errorView = view.findViewById(R.id.no_standings_message);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is the loading cue, so the progress bar stays hidden;
                // forceUpdate is passed on to the request.
                refreshTeamSchedule(false, true);
            }
        });
        // The first load shows the progress bar and does not force an update.
        refreshTeamSchedule(true, false);
        return view;
    }

    void refreshTeamSchedule(boolean showLoading, boolean forceUpdate) {
        if (showLoading) {
            progressBar.setVisibility(View.VISIBLE);
        }
        new GetTeamScheduleData(teamId, leagueId, leagueGroupId, forceUpdate, new GetDataResponse<JSONArray>() {
            @Override
            public void onSuccess(JSONArray schedule) {
                if (thisScreenIsInvalidNow()) return;
                List<TeamScheduleAdapter.DataModel> items = new ArrayList<>();
                // A null array or any entry that is not a JSON object is skipped, so such a reply
                // shows the empty view.
                for (int i = 0; schedule != null && i < schedule.length(); i++) {
                    if (schedule.optJSONObject(i) != null) {
                        items.add(new TeamScheduleAdapter.DataModel(new TeamScheduleItem(schedule.optJSONObject(i))));
                    }
                }
                mSectionsPagerAdapter = new TeamScheduleAdapter(getContext(), items, TeamScheduleFragment.this);
                recyclerView.setAdapter(mSectionsPagerAdapter);
                // Removes the decoration from the last load before adding the new one at index 0,
                // so repeated refreshes keep exactly one sticky header decoration.
                if (recyclerView.getItemDecorationCount() > 0) {
                    recyclerView.removeItemDecorationAt(0);
                }
                recyclerView.addItemDecoration(new StickyHeaderDecoration(mSectionsPagerAdapter), 0);
                showResult(items.isEmpty());
            }

            @Override
            public void onError(VolleyError error) {
                // Failures show the empty view but keep any adapter already set.
                if (!thisScreenIsInvalidNow()) showResult(true);
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (!thisScreenIsInvalidNow()) showResult(true);
            }
        }).getData();
    }

    private void showResult(boolean empty) {
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClicked(TeamScheduleItem item) {
        Fragment f = getParentFragment();
        while (f != null) {
            if (f instanceof MainActivityFragment) {
                // The Game carries only the id and status, which is what is handed to
                // onListFragmentInteraction.
                Game game = new Game();
                game.id = item.id;
                game.status = item.status;
                ((MainActivityFragment) f).onListFragmentInteraction(game, false);
                return;
            }
            f = f.getParentFragment();
        }
    }

    @Override
    protected void onInternetChanged(boolean isConnected) {

    }
}
