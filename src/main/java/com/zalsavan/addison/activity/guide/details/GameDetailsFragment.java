/*
 * The first tab of game details: one game in a GameListAdapter, links to the Stats and Plays tabs,
 * and a videos row. The first content comes from the arguments, the Game from its JSON and the
 * model from Gson. Later content comes from the parent GameDetailsContainerFragment through
 * dataObserver, and a spoiler observer is registered alongside it. onCreateView depends on the
 * parent being that container. It registers both observers and starts the videos; onDestroyView
 * undoes all three.
 */
package com.zalsavan.addison.activity.guide.details;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.guide.GameListFragment;
import com.zalsavan.addison.dataListeners.FragmentInteractionListenerImpl;
import com.zalsavan.addison.listener.OnSpoilerChangedObserverContainer;
import com.zalsavan.addison.util.ui.multimediarow.MultimediaViewHolder;
import com.zalsavan.libaddison.adapters.recycler.guide.games.GameListAdapter;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.GameList;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first tab of game details: the game cell in details mode, links to the Stats and Plays
 * tabs, and the game's videos.
 */
public class GameDetailsFragment extends BaseAddisonFragment {

    /**
     * Set to the container in onCreateView, which compiles only because the container implements
     * OnRefreshListener.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    /**
     * Set to null in onDestroyView once the observers are gone.
     */
    GameListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View fullScore;
    private View fullPlays;
    private View videosRow;
    private MultimediaDataFetchHelper videosHelper;
    /**
     * Held as a field so the same instance is registered and unregistered.
     */
    private final OnSpoilerChangedObserverContainer.OnSpoilerChangedObserver spoilerObserver = new SpoilerChangedObserver(this);

    /**
     * The Game goes in as its own JSON and the model as Gson JSON; onCreateView decodes both.
     */
    public static GameDetailsFragment newInstance(Game game, GameDataModel gameDataModel) {
        Bundle args = new Bundle();
        args.putString("game", game.getJson().toString());
        args.putString("gameDataModel", new Gson().toJson(gameDataModel));
        // Read by MultimediaDataFetchHelper for the videos row.
        args.putInt("gameId", gameDataModel.id);
        args.putBoolean("endless", true);
        // Copied into a new ArrayList, which is the type putIntegerArrayList takes.
        args.putIntegerArrayList("team_ids", new ArrayList<>(gameDataModel.teams.ids));
        GameDetailsFragment fragment = new GameDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Score updates come on the game timer, so this tab is a fast-refresh observer.
     */
    private final GameDetailsContainerFragment.IGameDataObserver dataObserver = new GameDetailsContainerFragment.IGameDataObserver(true) {
        // Ends the pull-to-refresh spinner, then redraws the cell from the "game" object of the
        // fresh response. updateAll is not read.
        @Override
        public void onDataChanged(GameDataModel dataModel, boolean updateAll) {
            swipeRefreshLayout.setRefreshing(false);
            showGame(new Game(dataModel.response.optJSONObject("game")), dataModel);
        }

        // A canceled fetch only stops the spinner; the shown game stays.
        @Override
        public void onCanceled() {
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onRefreshBeingCalled() {
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_details, container, false);
        // The cast throws if the parent is anything else. The container then serves as refresh
        // listener, team-tap target and data source.
        GameDetailsContainerFragment containerFragment = (GameDetailsContainerFragment) getParentFragment();
        onRefreshListener = containerFragment;
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new GameDetailsRefreshListener(this));

        RecyclerView gameView = view.findViewById(R.id.game_details_recycler);
        gameView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The container opens teams picked in the cell's rows.
        adapter = new GameListAdapter(null, false,
                new FragmentInteractionListenerImpl((GameListFragment.OnListFragmentInteractionListener) containerFragment, true));
        gameView.setAdapter(adapter);

        fullScore = view.findViewById(R.id.full_score);
        fullScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GameDetailsContainerFragment) getParentFragment()).onFullScoreClick();
            }
        });
        fullPlays = view.findViewById(R.id.full_plays);
        fullPlays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GameDetailsContainerFragment) getParentFragment()).onFullPlaysClick();
            }
        });

        // On a JSON parse failure the cell stays empty and the links keep their layout visibility.
        // The videos and observers are still set up below.
        try {
            showGame(new Game(new JSONObject(getArguments().getString("game"))),
                    new Gson().fromJson(getArguments().getString("gameDataModel"), GameDataModel.class));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        videosRow = view.findViewById(R.id.game_details_videos);
        // Runs after videosRow is found, since the helper binds to that view.
        loadVideos();

        // Registered last, so a data callback always finds the adapter and views ready.
        containerFragment.addObserver(dataObserver);
        OnSpoilerChangedObserverContainer.getInstance().registerObserver(spoilerObserver);
        return view;
    }

    @Override
    public void onDestroyView() {
        ((GameDetailsContainerFragment) getParentFragment()).removeObserver(dataObserver);
        OnSpoilerChangedObserverContainer.getInstance().unregisterObserver(spoilerObserver);
        videosHelper.destroy();
        adapter = null;
        super.onDestroyView();
    }

    @Override
    protected void onInternetChanged(boolean hasInternet) {
        // The container fetches the game again when the connection comes back.
    }

    /**
     * Puts the game in the cell, with the spoiler setting it has now. The Stats and Plays links
     * show only when the container has those tabs.
     */
    private void showGame(Game game, GameDataModel dataModel) {
        // Wraps the single game in a GameList of the model's date and status, which is the form
        // addAll takes.
        GameList gameList = new GameList(Game.convertDatetimeStringToLocalDate(dataModel.date), dataModel.status);
        gameList.games.add(game);
        adapter.addAll(gameList);
        // Applied after every addAll, so the spoiler state set at this moment also reaches the
        // redrawn cell.
        adapter.setShowSpoilers();
        // The Stats link needs either of two resource kinds on the model; the Plays link needs a
        // third.
        boolean hasStats = GameDetailsContainerFragment.getOnlineResource(dataModel, 4) != null
                || GameDetailsContainerFragment.getOnlineResource(dataModel, 3) != null;
        fullScore.setVisibility(hasStats ? View.VISIBLE : View.GONE);
        fullPlays.setVisibility(GameDetailsContainerFragment.getOnlineResource(dataModel, 12) != null ? View.VISIBLE : View.GONE);
    }

    private void loadVideos() {
        // The helper reads gameId, endless and team_ids from these same arguments.
        videosHelper = new MultimediaDataFetchHelper(getContext(), getArguments(), null, MultimediaViewHolder.TYPE_GAME_VIDEOS);
        videosHelper.bindView(videosRow);
        videosHelper.bindData(this);
    }

    /**
     * After a pull to refresh, the videos are loaded again from the first page.
     */
    void cleanUp() {
        // The old helper is destroyed before a new one binds the same row, so only one fetches
        // into it.
        videosHelper.destroy();
        loadVideos();
    }
}
