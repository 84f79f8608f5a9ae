/*
 * One page of the guide: the games of a single date and status, shown in a RecyclerView under
 * sticky headers and reloaded on demand. onCreate rebuilds the date and status from the arguments.
 * onCreateView builds the list, registers two callbacks on the parent GuideFragment (the refresh
 * observer and the sort listener) and starts the first load; onDestroyView unregisters both.
 * loadGames sends one GetGamesForGuideData request. Its callbacks ignore the response once the
 * screen is invalid. Otherwise they fill the adapter and end in showResult, which stops the
 * loading state and shows the no-games text when the list is empty.
 */
package com.zalsavan.addison.activity.guide;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.android.volley.VolleyError;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.dataListeners.FragmentInteractionListenerImpl;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.adapters.recycler.guide.games.GameListAdapter;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetGamesForGuideData;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameDates;
import com.zalsavan.libaddison.model.GameList;

import org.joda.time.LocalDate;

/**
 * One day page of the guide: the games of one date and status, grouped under sticky section
 * headers. The parent GuideFragment refreshes it through IGameListObserver. (GuideFragment names
 * this class in its own implements clause, so this one takes GuideFragment's interfaces through
 * fields rather than in its header.)
 */
public class GameListFragment extends BaseAddisonFragment {

    /**
     * Implemented by the screens that open games and teams picked in a game list.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Game item, boolean showInTab);

        void onTeamDetailsSelected(int teamId, int leagueId, int leagueGroupId, boolean showInTab);

        void onTeamDetailsSelected(int teamId, int leagueId, int leagueGroupId, boolean showInTab, int fromTab);

        void onTeamDetailsSelected(int id, int teamId, int leagueId, int leagueGroupId, boolean showInTab, String title);
    }

    /**
     * Holds only the date and status (built in onCreate). It is the query passed to each request
     * and what getGameLifecycleMoment and logAnalytics read; the games on screen live in the
     * adapter's own GameList.
     */
    private GameList gameList;
    private GameListAdapter adapter;
    private StickyHeaderDecoration decor;
    /**
     * Package-private, unlike the other views; showResult turns its spinner off after every
     * response.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    private View loadingIcon;
    private View noGamesView;

    /**
     * position picks one day out of gameDates.gameDateList. Only that day's date and status go
     * into the arguments, so the page can be recreated from the Bundle alone.
     */
    public static GameListFragment newInstance(int position, GameDates gameDates) {
        GameList day = gameDates.gameDateList.get(position);
        Bundle args = new Bundle();
        // Stored as a yyyy-MM-dd string, which new LocalDate(String) in onCreate parses back to
        // the same day.
        args.putString("date", day.date.toString("yyyy-MM-dd"));
        args.putInt("status", day.status);
        GameListFragment fragment = new GameListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameList = new GameList(new LocalDate(getArguments().getString("date")), getArguments().getInt("status"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_list, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new GameListRefreshListener(this));
        loadingIcon = view.findViewById(R.id.game_list_loading_icon);
        noGamesView = view.findViewById(R.id.tv_no_games);

        RecyclerView recyclerView = view.findViewById(R.id.game_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // GuideFragment implements the listener and passes game taps on to its own parent.
        adapter = new GameListAdapter(new GameList(gameList.date, gameList.status),
                new FragmentInteractionListenerImpl((OnListFragmentInteractionListener) getParentFragment(), false));
        // The adapter starts with an empty GameList of the same date and status; games arrive only
        // through addAll in loadGames.
        recyclerView.setAdapter(adapter);
        // The decoration caches header views per section, so every data change below calls
        // clearHeaderCache before notifyDataSetChanged; otherwise old headers would be drawn over
        // moved sections.
        decor = new StickyHeaderDecoration(adapter);
        recyclerView.addItemDecoration(decor);

        // Throws if the parent is not a GuideFragment. The parent keeps these two callbacks until
        // onDestroyView removes them, so both registrations must stay paired with the removals
        // there.
        GuideFragment guideFragment = (GuideFragment) getParentFragment();
        guideFragment.addObserver(gameListObserver);
        guideFragment.registerSortTypeChangesListener(sortTypeChangesListener);
        // Not forced. The loading icon stays as the layout sets it until the first response
        // reaches showResult.
        loadGames(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down stops the parent from calling loadGames or
        // re-sorting an adapter whose views are gone.
        GuideFragment guideFragment = (GuideFragment) getParentFragment();
        guideFragment.removeObserver(gameListObserver);
        guideFragment.unRegisterSortTypeChangesListener(sortTypeChangesListener);
        super.onDestroyView();
    }

    @Override
    protected void onInternetChanged(boolean hasInternet) {
        // The parent GuideFragment refreshes every page when the connection comes back.
    }

    /**
     * Called by GuideFragment, also from its refresh thread; the request itself answers on the UI
     * thread.
     */
    private final GuideFragment.IGameListObserver gameListObserver = new GuideFragment.IGameListObserver() {
        @Override
        public void onRefresh(boolean isForced) {
            // Passes the parent's forced flag straight into the request.
            loadGames(isForced);
        }

        @Override
        public int getGameLifecycleMoment() {
            // Negative days means the page's date is in the past, positive means the future. Only
            // a page for today falls through to the status checks.
            int days = gameList.getDifferenceFromTodayInDays();
            if (days < 0) {
                // Example: yesterday's page gives -1 here and reports REFRESH_PAGES_PAST, whatever
                // its status.
                return GuideFragment.REFRESH_PAGES_PAST;
            } else if (days > 0) {
                return GuideFragment.REFRESH_PAGES_FUTURE;
            }
            // status 0: later, 1: live, 2: earlier
            if (gameList.status == 1) {
                return GuideFragment.REFRESH_PAGE_TODAY_LIVE;
            } else if (gameList.status == 2) {
                return GuideFragment.REFRESH_PAGE_TODAY_COMPLETE;
            }
            // Status 0, or any value other than 1 and 2, counts as upcoming today.
            return GuideFragment.REFRESH_PAGE_TODAY_UPCOMING;
        }
    };

    /**
     * The isByExcitement flag is not read. The adapter re-sorts its current games, and the header
     * cache is cleared because sections may now sit at other positions.
     */
    private final GuideFragment.SortTypeChangesListener sortTypeChangesListener = new GuideFragment.SortTypeChangesListener() {
        @Override
        public void onSortTypeChanged(boolean isByExcitement) {
            adapter.sortGameList();
            decor.clearHeaderCache();
            adapter.notifyDataSetChanged();
        }
    };

    private void loadGames(boolean isForced) {
        // Provider, league-menu parameters and guide league ids are read fresh on each call, so a
        // load after a settings change uses the new values.
        new GetGamesForGuideData(gameList, UserSettingsPref.getInstance().getProvider(), Helper.getLeagueMenuParams(),
                App.getApp().getGuideLeagueIds(), isForced, new GetDataResponse<GameList>() {
            @Override
            public void onSuccess(GameList games) {
                // When thisScreenIsInvalidNow reports true, the response is dropped and no view or
                // adapter is touched.
                if (thisScreenIsInvalidNow()) {
                    return;
                }
                // addAll sorts the games so that each section's games sit together.
                adapter.addAll(games);
                decor.clearHeaderCache();
                adapter.notifyDataSetChanged();
                showResult();
            }

            @Override
            public void onError(VolleyError error) {
                // On either kind of error, the games already in the adapter stay. Only the loading
                // state ends, and with no games yet the no-games text appears.
                if (!thisScreenIsInvalidNow()) {
                    showResult();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (!thisScreenIsInvalidNow()) {
                    showResult();
                }
            }
        }).getData();
    }

    /**
     * Runs after every response that reaches a valid screen, whether it succeeded or failed.
     */
    private void showResult() {
        swipeRefreshLayout.setRefreshing(false);
        loadingIcon.setVisibility(View.GONE);
        // The no-games text is visible only when the adapter reports zero items.
        noGamesView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds the action from the page's qualifier and its date as M/d/yyyy, with no leading zeros
     * on month or day, e.g. "Scores:" + qualifier + ":" followed by that date.
     */
    void logAnalytics() {
        String qualifier = Helper.getTodayQualifier(gameList);
        // No event is sent when Helper finds no qualifier for this page.
        if (qualifier != null) {
            String action = "Scores:" + qualifier + ":" + gameList.date.toString("M/d/yyyy");
            TrackerEvent.TrackerEventBuilder builder = new TrackerEvent.TrackerEventBuilder().addAction(action)
                    .addSection(TrackerTags.Section.SCORES)
                    .usesLeagueMenu(true);
            AnalyticsTracker.getInstance().trackEvent(builder.build());
        }
    }
}
