/*
 * Shows a leaderboard through IndyStandingsFragment for the game id passed to newInstance, and
 * calls getLeaderBoardData each time the parent GameDetailsContainerFragment delivers
 * onDataChanged. The observer is added when the view is created and removed when it is destroyed,
 * so the fragment only reacts while its view exists.
 */
package com.zalsavan.addison.activity.guide.details;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.ui.fragments.teams.IndyStandingsFragment;

public class IndyLeaderboardFragment extends IndyStandingsFragment {

    public static IndyLeaderboardFragment newInstance(int gameId) {
        IndyLeaderboardFragment fragment = new IndyLeaderboardFragment();
        Bundle args = new Bundle();
        args.putInt("game_id", gameId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The parent fragment must be a GameDetailsContainerFragment, because any other parent makes
     * the cast throw.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((GameDetailsContainerFragment) getParentFragment()).addObserver(dataObserver);
        return view;
    }

    /**
     * Created with the fragment, so the same instance is both added and removed. A cancel only
     * stops the refresh spinner if it is still showing.
     */
    private GameDetailsContainerFragment.IGameDataObserver dataObserver = new GameDetailsContainerFragment.IGameDataObserver() {
        @Override
        public void onDataChanged(GameDataModel gameDataModel, boolean scrolling) {
            getLeaderBoardData();
        }

        @Override
        public void onCanceled() {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onRefreshBeingCalled() {

        }

    };

    @Override
    public void onDestroyView() {
        ((GameDetailsContainerFragment) getParentFragment()).removeObserver(dataObserver);
        super.onDestroyView();
    }
}
