/*
 * Shows a translucent pop-up that lists the games of one bracket series. onCreate builds the
 * views, shows the loading icon and starts a fetch for the game ids passed in the
 * "gameIdsForTournament" extra. On success, the games are sorted by time. The earliest game's
 * matchup becomes the HTML title, and the list goes to a RecyclerView adapter. On either error
 * callback, the screen closes. The result stays RESULT_CANCELED unless a game cell is tapped; that
 * returns RESULT_OK with the game's JSON.
 */
package com.zalsavan.addison.activity.leagues;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonActivity;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.guide.GameListFragment;
import com.zalsavan.addison.dataListeners.FragmentInteractionListenerImpl;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetGamesData;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.Sport;
import com.zalsavan.libaddison.views.holders.game.GameCellViewHolder;

import java.util.Collections;
import java.util.List;

@Instrumented
public class BracketSeriesGameListActivity extends BaseAddisonActivity implements GameListFragment.OnListFragmentInteractionListener {

    private RecyclerView recyclerView;
    private View loadingIcon;
    private TextView titleTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set together with the translucent orientation and theme before super.onCreate, so they
        // are already in place when the base class runs its own setup and before setContentView
        // creates the views.
        setDefaultConfiguration = false;
        Helper.setAppropriateTranslucentActivityOrientation(this);
        Helper.setAppropriateTranslucentActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bracket_series_game_list);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        loadingIcon = findViewById(R.id.bracket_loading_icon);
        loadingIcon.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.title);
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Default result, so closing through the button, the back key or a failed fetch reports
        // cancellation; only onListFragmentInteraction replaces it.
        setResult(RESULT_CANCELED);
        fetchGamesData();

    }

    private void fetchGamesData() {
        // Requests the games for the id list that the launching intent supplied, using the user's
        // selected provider; the callbacks below run once the request completes.
        GetGamesData getGamesData = new GetGamesData(UserSettingsPref.getInstance().getProvider(), getIntent().getIntegerArrayListExtra("gameIdsForTournament"), new GetDataResponse<List<Game>>() {
            @Override
            public void onSuccess(List<Game> response) {
                // The title is set only when games came back, taken from the earliest game after
                // sorting. An empty list leaves the title as laid out but still shows the list.
                if (!Helper.isEmpty(response)) {
                    Collections.sort(response, new Game.GamesTimeComparator());
                    titleTv.setText(Html.fromHtml(getGameName(response.get(0))));
                }
                loadingIcon.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (!Helper.isEmpty(response)) {
                    Collections.sort(response, new Game.GamesTimeComparator());
                }
                // The adapter holds this sorted list, so cell positions follow start time.
                recyclerView.setAdapter(new RoundCellsRecyclerAdapter(response));
            }

            @Override
            public void onError(VolleyError error) {
                loadingIcon.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onError(int httpCode, String errorMessage) {
                loadingIcon.setVisibility(View.GONE);
                finish();
            }
        });
        getGamesData.getData();
    }

    @Override
    public void onListFragmentInteraction(Game game, boolean isDoubleHeaderPopulated) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("launch_game_details", game.getJson().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Team-detail selections have no effect on this screen.
     */
    @Override
    public void onTeamDetailsSelected(int homeCompetitorId, int awayCompetitorId, int gameId, int sportId, boolean isHome, String eventID) {

    }

    @Override
    public void onTeamDetailsSelected(int competitorId, int gameId, int sportId, boolean isFromOverlay) {

    }

    @Override
    public void onTeamDetailsSelected(int homeCompetitorId, int awayCompetitorId, int gameId, boolean isHome, int competitorId) {

    }

    /**
     * A leaderboard game with a title returns plain text: the subtitle if it has one, otherwise
     * the title. Any other game gets HTML naming both teams, away first, for example "NYY at BOS"
     * with the names in the tertiary color and a small preposition in the secondary color. When
     * the sport's teamOrder is 1, the names swap, giving "BOS at NYY".
     */
    public String getGameName(Game game) {
        Sport sport = App.getApp().getSportById(game.sportId);
        String awayName;
        String homeName;
        if (!Helper.isEmpty(game.title) && game.isLeaderboardGame()) {
            if (!Helper.isEmpty(game.subtitle)) {
                awayName = game.subtitle;
            } else {
                awayName = game.title;
            }
        } else {
            // Padded with spaces so the preposition does not run into the team names once the
            // three HTML pieces are joined.
            String preposition = " " + game.getSportPreposition() + " ";
            awayName = game.getAwayTeamShortName();
            homeName = game.getHomeTeamShortName();
            // Sports with team order 1 show the home team first
            if (sport != null && sport.teamOrder == 1) {
                String temp = awayName;
                awayName = homeName;
                homeName = temp;
            }
            awayName = (Helper.getHtml(awayName, getString(R.string.settings_tertiary_color)) + "<small>" + Helper.getHtml(preposition, getString(R.string.settings_secondary_color)) + "</small>" + Helper.getHtml(homeName, getString(R.string.settings_tertiary_color)));
        }
        return awayName;
    }

    /**
     * Each cell's view type comes from its game. Binding turns on spoilers and odds, and passes a
     * listener that routes cell taps back to this activity.
     */
    class RoundCellsRecyclerAdapter extends RecyclerView.Adapter<GameCellViewHolder> {

        List<Game> gamesList;

        RoundCellsRecyclerAdapter(List<Game> gamesList) {
            this.gamesList = gamesList;
        }

        @Override
        public GameCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(BracketSeriesGameListActivity.this.getApplicationContext()).inflate(R.layout.view_game_cell, parent, false);
            return GameCellViewHolder.createViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(GameCellViewHolder holder, int position) {
            GameCellViewHolder.Params params = new GameCellViewHolder.Params();
            params.setPosition(position).setCellType(getItemViewType(position)).setShowSpoilers(true).setOddsEnabled(true);
            holder.bindViewHolder(gamesList.get(position), new FragmentInteractionListenerImpl(BracketSeriesGameListActivity.this, true), params);
        }

        @Override
        public int getItemCount() {
            return gamesList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return GameCellViewHolder.getItemViewType(gamesList.get(position));
        }
    }
}
