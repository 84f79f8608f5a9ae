/*
 * Shows a player card built from four requests started together: card data for the header and
 * name, the games that feed the game log, the season stats, and the news. Each reply fills its own
 * view. Every success callback first checks getView(), so a reply that arrives after the view is
 * gone is dropped. onResume queues message 10 on a main-looper handler a minute ahead and onPause
 * removes it. autoRefreshData reloads only the two stats tables and queues the next message.
 * Swipe-to-refresh reruns the full load, and the spinner is stopped by card or stats replies or by
 * any error.
 */
package com.zalsavan.libaddison.ui.fragments.players;

import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetGamesData;
import com.zalsavan.libaddison.data.GetPlayerCardData;
import com.zalsavan.libaddison.data.GetPlayerNews;
import com.zalsavan.libaddison.data.GetPlayerStatsData;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.player.PlayerCardData;
import com.zalsavan.libaddison.model.player.PlayerNews;
import com.zalsavan.libaddison.model.player.PlayerStats;
import com.zalsavan.libaddison.util.ZalsavanTemplateInterpolator;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.stylable.CustomTextView;
import com.zalsavan.libaddison.views.util.player.HorizontalScrollingRecycler;
import com.zalsavan.libaddison.views.util.player.PlayerViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Player card: the player's header and bio, the game log, the season stats and the player's news.
 * While shown it refreshes the stats every minute. A game-log row with details opens the player's
 * plays in that game.
 */
public class PlayerContainerFragment extends Fragment implements DataRefreshObserver {

    /**
     * One minute in milliseconds: 60 * 1000 = 60,000.
     */
    private static final long AUTO_REFRESH_MS = 60 * 1000L;

    /**
     * Read from the arguments in onCreate and reused by each load.
     */
    private int playerId, teamId, leagueId, leagueGroupId;
    private PlayerContainerHandler handler;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PlayerViewHelper playerViewHelper;
    private CustomTextView playerName;
    private HorizontalScrollingRecycler gameLog;
    private HorizontalScrollingRecycler seasonStats;
    private RecyclerView newsList;
    private View noNews;

    /**
     * The ids travel in the arguments Bundle so that they come back when the system recreates the
     * fragment. onCreate reads them under the same keys.
     */
    public static PlayerContainerFragment newInstance(int playerId, int teamId, int leagueId, int leagueGroupId) {
        PlayerContainerFragment fragment = new PlayerContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("playerId", playerId);
        bundle.putInt("teamId", teamId);
        bundle.putInt("leagueId", leagueId);
        bundle.putInt("leagueGroupId", leagueGroupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerId = getArguments().getInt("playerId");
        teamId = getArguments().getInt("teamId");
        leagueId = getArguments().getInt("leagueId");
        leagueGroupId = getArguments().getInt("leagueGroupId");
        // Built in onCreate, before onResume first queues a message. It is bound to the main
        // looper, so its messages are handled on the UI thread.
        handler = new PlayerContainerHandler(this, Looper.getMainLooper());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_container, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        playerViewHelper = new PlayerViewHelper(view);
        playerName = (CustomTextView) view.findViewById(R.id.player_display_name);
        // Clicks on rows without details are ignored. A row with details opens the plays screen in
        // place of this card and is added to the back stack, so Back returns here.
        gameLog = new HorizontalScrollingRecycler(view.findViewById(R.id.player_game_log)) {
            @Override
            protected void onCLick(int gameId, boolean hasDetails) {
                if (hasDetails) {
                    getFragmentManager().beginTransaction()
                            .replace(getId(), PlayerPlaysContainerFragment.newInstance(gameId, playerId))
                            .addToBackStack(null).commit();
                }
            }
        };
        seasonStats = new HorizontalScrollingRecycler(view.findViewById(R.id.player_season_stats));
        gameLog.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        seasonStats.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is turned off on all three lists, so they do not start nested scrolls
        // of their own.
        gameLog.recyclerView.setNestedScrollingEnabled(false);
        seasonStats.recyclerView.setNestedScrollingEnabled(false);
        newsList = (RecyclerView) view.findViewById(R.id.player_news_list);
        newsList.setLayoutManager(new LinearLayoutManager(getContext()));
        newsList.setNestedScrollingEnabled(false);
        noNews = view.findViewById(R.id.player_no_news);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // Loads start once every view field is set, so a callback that finds getView() non-null
        // can use those fields.
        loadDataNow();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume queues one refresh a minute away. onPause removes it, so the cycle stops
        // while the card is hidden.
        handler.sendEmptyMessageDelayed(10, AUTO_REFRESH_MS);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending message so no stats load starts while paused. The next onResume
        // restarts from a full minute.
        handler.removeMessages(10);
    }

    @Override
    public void refreshData() {
        loadDataNow();
    }

    @Override
    public void loadDataNow() {
        new GetPlayerCardData(playerId, teamId, leagueId, new Response<PlayerCardData>() {
            @Override
            public void onSuccess(PlayerCardData data) {
                // Nothing is bound when the view is gone or the reply lacks a player. In that case
                // the spinner is left for the stats replies or errors to clear.
                if (getView() == null || data == null || data.player == null) return;
                swipeRefreshLayout.setRefreshing(false);
                playerViewHelper.bindView(data.player);
                // The nested record that holds the display name may be missing even when the rest
                // of the card binds.
                if (data.player.player != null) {
                    playerName.setText(data.player.player.display_name);
                }
            }
        }).getData();
        loadStats();
        new GetPlayerNews(playerId, teamId, new Response<List<PlayerNews>>() {
            @Override
            public void onSuccess(List<PlayerNews> news) {
                if (getView() == null) return;
                // Null and empty lists both show the no-news view. The adapter still gets a
                // non-null list, so getItemCount never sees null.
                noNews.setVisibility(LibHelper.isEmpty(news) ? View.VISIBLE : View.GONE);
                newsList.setAdapter(new NewsAdapter(news == null ? new ArrayList<PlayerNews>() : news));
            }
        }).getData();
    }

    /** Called every minute by the handler while the card is resumed. */
    void autoRefreshData() {
        // Only the two stats tables are refreshed here. The header, bio and news stay as last
        // loaded.
        loadStats();
        // Queued after the loads start, so the cycle keeps repeating every minute until onPause
        // removes the message.
        handler.sendEmptyMessageDelayed(10, AUTO_REFRESH_MS);
    }

    /** The game log covers the player's games that have started; the season line needs no games. */
    private void loadStats() {
        // The game stats need the game ids first, so that request is chained from this reply. The
        // season request below runs on its own, without waiting for it.
        new GetGamesData(teamId, playerId, leagueId, new Response<List<Game>>() {
            @Override
            public void onSuccess(List<Game> games) {
                if (getView() == null) return;
                List<Integer> gameIds = new ArrayList<>();
                for (Game game : games) {
                    // Games with status 0 are left out. For example, from games with statuses 0, 2
                    // and 3, only the last two ids are requested.
                    if (game.status != 0) gameIds.add(game.id);
                }
                loadStats("game", gameLog, gameIds);
            }
        }).getData();
        loadStats("season", seasonStats, null);
    }

    /**
     * Shared by both tables: type names the kind of stats, and table is the view to fill. On
     * error, bindData receives null in place of rows.
     */
    private void loadStats(String type, final HorizontalScrollingRecycler table, List<Integer> gameIds) {
        new GetPlayerStatsData(new Response<PlayerStats>() {
            @Override
            public void onSuccess(PlayerStats stats) {
                if (getView() == null) return;
                // Either stats reply stops the spinner, even if the other load is still running.
                swipeRefreshLayout.setRefreshing(false);
                table.bindData(getResources().getDisplayMetrics(), toTableData(stats));
            }

            @Override
            public void onError(VolleyError error) {
                if (getView() == null) return;
                swipeRefreshLayout.setRefreshing(false);
                table.bindData(getResources().getDisplayMetrics(), null);
            }
        }, type, teamId, playerId, leagueId, leagueGroupId, gameIds).getData();
    }

    /** Header row first, then one row per stat total; a logo in a cell goes beside the first column. */
    private static List<HorizontalScrollingRecycler.Data> toTableData(PlayerStats stats) {
        List<HorizontalScrollingRecycler.Data> items = new ArrayList<>();
        // Returns an empty list rather than null when the stats, columns or totals are missing, so
        // a successful load always passes bindData a list.
        if (stats == null || LibHelper.isEmpty(stats.columns) || LibHelper.isEmpty(stats.stat_totals)) {
            return items;
        }
        HorizontalScrollingRecycler.Data header = new HorizontalScrollingRecycler.Data();
        // The column count fixes the width of every row, so each total row gets one cell per
        // column whatever keys it holds.
        header.items = new String[stats.columns.size()];
        for (int c = 0; c < header.items.length; c++) {
            header.items[c] = stats.columns.get(c).name == null ? "" : stats.columns.get(c).name;
        }
        items.add(header);
        ZalsavanTemplateInterpolator interpolator = new ZalsavanTemplateInterpolator();
        for (Map<String, Object> row : stats.stat_totals) {
            HorizontalScrollingRecycler.Data data = new HorizontalScrollingRecycler.Data();
            data.items = new String[header.items.length];
            for (int c = 0; c < data.items.length; c++) {
                String text = "";
                // Each column's value_format is filled from this row's values, and the resulting
                // pieces are joined into a single cell string.
                for (ZalsavanTemplateInterpolator.StandingsCellComponent component : interpolator.interpolateStandingsTemplate(stats.columns.get(c).value_format, row)) {
                    // Only the first logo in a row is kept, taken from the leftmost column that
                    // has one. Every piece's display string is still appended.
                    if (component.isLogo && data.url == null && !LibHelper.isEmpty(component.logoUrl)) {
                        data.url = component.logoUrl;
                    }
                    text += component.displayString;
                }
                // trim removes spaces left at the edges by the template pieces, so " 12 " becomes
                // "12".
                data.items[c] = text.trim();
            }
            // The instanceof check skips a missing or non-numeric game_id. A number such as 123.0
            // becomes 123 through intValue.
            if (row.get("game_id") instanceof Number) {
                data.gameId = ((Number) row.get("game_id")).intValue();
            }
            // This is false for a missing key, for null and for the string "true". Only a real
            // Boolean true enables the row click.
            data.hasDetails = Boolean.TRUE.equals(row.get("has_details"));
            items.add(data);
        }
        return items;
    }

    /** Both errors stop the refresh spinner. */
    private abstract class Response<T> implements GetDataResponse<T> {
        @Override
        public void onError(VolleyError error) {
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(int errorCode, String msg) {
            onError(null);
        }
    }

    static class NewsVH extends RecyclerView.ViewHolder {
        final CustomTextView title;
        final CustomTextView body;

        NewsVH(View itemView) {
            super(itemView);
            title = (CustomTextView) itemView.findViewById(R.id.player_news_title);
            body = (CustomTextView) itemView.findViewById(R.id.player_news_body);
        }
    }

    static class NewsAdapter extends RecyclerView.Adapter<NewsVH> {
        private final List<PlayerNews> news;

        NewsAdapter(List<PlayerNews> news) {
            this.news = news;
        }

        @NonNull
        @Override
        public NewsVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NewsVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player_news, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull NewsVH holder, int position) {
            PlayerNews item = news.get(position);
            // Row backgrounds alternate by position, and even rows pass true.
            LibHelper.setRowBg(holder.itemView, position % 2 == 0);
            // A non-empty headline wins; otherwise the title is used, or empty text when both are
            // missing. Html.fromHtml renders any tags in the text instead of showing them.
            holder.title.setText(Html.fromHtml(LibHelper.isEmpty(item.headline) ? (item.title == null ? "" : item.title) : item.headline));
            holder.body.setText(Html.fromHtml(item.body == null ? "" : item.body));
        }

        @Override
        public int getItemCount() {
            return news.size();
        }
    }
}
