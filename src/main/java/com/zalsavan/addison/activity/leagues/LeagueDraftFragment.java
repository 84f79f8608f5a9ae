/*
 * Shows a league's draft picks as a list with sticky round headers that can be filtered by round,
 * team or position, and keeps it current while the draft runs. loadDataFresh fetches the draft
 * through GetDraftData, generateData rebuilds the three filter lists and picks a row to scroll to,
 * and loadDataAsync binds the list and wires the filter labels. loadDataPeriodical refetches and
 * reapplies the filter stored in selectedFilter without rebuilding the filter lists. Timed
 * refreshes go through a background Handler that startRefresh re-arms after each fetch, or, under
 * a GameDetailsContainerFragment, through refreshObserver instead of the timer.
 */
package com.zalsavan.addison.activity.leagues;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.guide.details.GameDetailsContainerFragment;
import com.zalsavan.addison.data.GetDraftData;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.DraftScheduleData;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueDraftDataItem;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.ui.fragments.teams.StandingsFragment;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Implements the tab listener so LeaguesFragment can start and stop the refresh timer when this
 * page gains or loses selection.
 */
public class LeagueDraftFragment extends BaseAddisonFragment implements LeaguesFragment.ITabsAndPageListener {
    private static final String TAG = "LeagueDraftFragment";
    private int leagueId;
    private int leagueGroupId;
    private int pagePosition;
    private RecyclerView recyclerView;
    private View progressbar, errorView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays null when the parent is a GameDetailsContainerFragment, and every refresh method
     * checks for null, so the timer is then fully disabled.
     */
    private Handler refreshHandler;
    /**
     * True between onResume and onStop; startRefresh schedules nothing while it is false.
     */
    private boolean viewResumed;
    /**
     * Latest server response; filterData reads it, and its presence decides between a full reload
     * and a periodic reload.
     */
    private com.zalsavan.addison.model.LeagueDraftDataItem draftDataItem;
    private RecyclerView league_draft_filter_rv;
    private CustomTextView roundsFilter, teamsFilter, positionFilter;
    /**
     * In each filter list, index 0 is the "All" entry, so a filter index from the UI can be used
     * directly as the list index.
     */
    private List<FilterData> roundsList = new ArrayList<>();
    private List<FilterData> positionsList = new ArrayList<>();
    private List<LeagueDraftDataItem.Team> teamsList = new ArrayList<>();
    /**
     * Maps team id to team so each row can look up its team's name and logo from the pick's
     * team_id.
     */
    private SparseArray<LeagueDraftDataItem.Team> teamSparseArray = new SparseArray<>();
    /**
     * Row to scroll to on the next setAdapter; -1 means no scroll, and setAdapter resets it to -1
     * after using it once.
     */
    private int jumpToPosition = -1;
    /**
     * Current filter: slot 0 is the category (0 rounds, 1 teams, 2 positions) and slot 1 the index
     * into that category's list. {-1, -1} means no filter has been applied yet. Every filterData
     * call overwrites it.
     */
    private int[] selectedFilter = new int[]{-1, -1};
    /**
     * Last list passed to setAdapter, kept so a recreated view can rebind without a network call.
     */
    private List<LeagueDraftDataItem.Draft> adapterData;
    private boolean isNHLDraft, isTablet;
    @ColorInt
    private int primaryTextColor, secondrayTextColor;
    /**
     * Draft window from the app schedule; startRefresh schedules only when both values are
     * non-null.
     */
    private DateTime draftStartDateTime, draftEndDateTime;
    private int startOrientation;
    /**
     * 10 minutes, that is 600000 ms, between polls before the draft starts.
     */
    public static final long RATE_UPCOMING = 10 * DateUtils.MINUTE_IN_MILLIS;
    /**
     * 15 seconds, that is 15000 ms, between polls while the draft is running.
     */
    public static final long RATE_LIVE = 15 * DateUtils.SECOND_IN_MILLIS;

    /**
     * Ids go into the arguments Bundle so onCreate can read them back after the fragment is
     * recreated.
     */
    public static LeagueDraftFragment newInstance(int leagueId, int leagueGroupId, int pagePosition) {
        Bundle args = new Bundle();
        args.putInt("leagueId", leagueId);
        args.putInt("leagueGroupId", leagueGroupId);
        args.putInt("pagePosition", pagePosition);
        LeagueDraftFragment fragment = new LeagueDraftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leagueId = getArguments().getInt("leagueId");
        leagueGroupId = getArguments().getInt("leagueGroupId");
        pagePosition = getArguments().getInt("pagePosition");
        // Inside game details the parent pushes updates through refreshObserver, so no timer
        // thread is created.
        if (!(getParentFragment() instanceof GameDetailsContainerFragment)) {
            createRefreshHandler();
        }

        League league = App.getApp().getLeagueById(leagueId);
        if (league != null) {
            // Switches the college column to the amateur team, both in the header label and in
            // each row.
            isNHLDraft = "nhl".equalsIgnoreCase(league.slug);
        }
        isTablet = App.getApp().isTablet();

        // The schedule map is keyed by the league id as a string, and only its first entry is
        // used. A missing or empty time leaves that field null, which turns off timed refresh.
        Map<String, List<DraftScheduleData>> scheduleMap = App.getApp().getDraftScheduleData();
        if (!Helper.isEmpty(scheduleMap) && !Helper.isEmpty(scheduleMap.get(String.valueOf(leagueId)))) {
            List<DraftScheduleData> draftData = scheduleMap.get(String.valueOf(leagueId));
            if (!Helper.isEmpty(draftData)) {
                if (!Helper.isEmpty(draftData.get(0).start_datetime)) {
                    draftStartDateTime = Game.convertToDateTime(draftData.get(0).start_datetime);
                }
                if (!Helper.isEmpty(draftData.get(0).end_datetime)) {
                    draftEndDateTime = Game.convertToDateTime(draftData.get(0).end_datetime);
                }
            }
        }

        TypedArray arr = getContext().getTheme().obtainStyledAttributes(new int[]{
                R.attr.textColorPrimary,
                R.attr.textColorSecondary,
                R.attr.leagueMenuChildBg
        });
        // Both colors fall back to black when the theme lacks the attribute; the TypedArray is
        // recycled once the values are read.
        primaryTextColor = arr.getColor(0, Color.BLACK);
        secondrayTextColor = arr.getColor(1, Color.BLACK);
        arr.recycle();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Saved so onConfigurationChanged can tell whether the orientation really changed.
        startOrientation = getResources().getConfiguration().orientation;
        Fragment parentFragment = getParentFragment();
        // Registers for this page position so that tab changes reach onTabFragmentSelected and
        // onTabFragmentUnSelected.
        if (parentFragment != null && parentFragment instanceof LeaguesFragment) {
            ((LeaguesFragment) parentFragment).addFragmentSelectionChangedListener(this, pagePosition);
        }
        return inflater.inflate(R.layout.fragment_league_draft, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.league_draft_recycler);
        progressbar = view.findViewById(R.id.progressbar);
        swipeRefreshLayout = view.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setNestedScrollingEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without an applied filter or any data, a full reload rebuilds the filter lists.
                // Otherwise a periodic reload keeps the user's current filter and shows the
                // progress bar.
                if (selectedFilter[0] == -1 || draftDataItem == null || Helper.isEmpty(adapterData)) {
                    loadDataFresh();
                } else {
                    progressbar.setVisibility(View.VISIBLE);
                    loadDataPeriodical();
                }
            }
        });

        league_draft_filter_rv = view.findViewById(R.id.league_draft_filter_rv);
        roundsFilter = view.findViewById(R.id.league_draft_filter_rounds);
        teamsFilter = view.findViewById(R.id.league_draft_filter_teams);
        positionFilter = view.findViewById(R.id.league_draft_filter_positions);
        errorView = view.findViewById(R.id.no_standings_message);

        // The static table header reuses the row holder with isHeader true, so its layout text
        // styles are kept; the holder object itself is not stored.
        new VH(view.findViewById(R.id.league_draft_table_header), true);

        if (getParentFragment() instanceof GameDetailsContainerFragment) {
            ((GameDetailsContainerFragment) getParentFragment()).addObserver(refreshObserver);
        }

        // When the view is recreated while data is still held, the list is rebound from memory
        // instead of being fetched again.
        if (draftDataItem == null || Helper.isEmpty(adapterData)) {
            loadDataFresh();
        } else {
            loadDataAsync(draftDataItem, adapterData);
        }
    }

    /**
     * Each message with what 10 runs loadDataPeriodical. Its callbacks call startRefresh, which
     * queues the next message, and this forms the polling loop.
     */
    private void createRefreshHandler() {
        HandlerThread handlerThread = new HandlerThread("refresh");
        handlerThread.start();

        refreshHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                loadDataPeriodical();
            }
        };
    }

    /**
     * Quitting the looper ends the thread. Setting the handler to null makes later startRefresh
     * and cancelRefresh calls do nothing.
     */
    private void destroyRefreshHandler() {
        if (refreshHandler != null) {
            Looper looper = refreshHandler.getLooper();
            if (looper != null) {
                looper.quit();
            }
            refreshHandler = null;
        }
    }

    private void cancelRefresh() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(10);
        }
    }

    /**
     * Clears any queued message first, so at most one refresh is pending. It then walks up to the
     * first MainActivityFragment ancestor and stops the walk there. With no such ancestor, or a
     * missing draft date, nothing is scheduled.
     */
    private void startRefresh() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(10);

            Fragment fragment = getParentFragment();
            boolean scheduleFound = false;
            while (fragment != null && !scheduleFound && draftStartDateTime != null && draftEndDateTime != null) {
                if (fragment instanceof MainActivityFragment) {
                    boolean mainAppVisible = ((MainActivityFragment) fragment).isSelectedTab();
                    // The page counts as selected only when the direct parent is a LeaguesFragment
                    // whose active tab is this page's position.
                    boolean currentPageSelected = getParentFragment() instanceof LeaguesFragment && pagePosition == ((LeaguesFragment) getParentFragment()).getActiveTabPos();
                    boolean upcoming = DateTime.now().isBefore(draftStartDateTime);
                    boolean finished = DateTime.now().isAfter(draftEndDateTime);
                    // Example: with the draft 2 hours away the delay is 600000 ms; after the start
                    // but before the end it is 15000 ms; after the end nothing is queued and
                    // polling stops.
                    if (viewResumed && mainAppVisible && currentPageSelected && !finished) {
                        long delay = upcoming ? RATE_UPCOMING : RATE_LIVE;
                        refreshHandler.sendEmptyMessageDelayed(10, delay);
                    }
                    scheduleFound = true;
                }
                fragment = fragment.getParentFragment();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the queued refresh and unregisters from both kinds of parent; the handler thread
        // itself lives until onDestroy.
        cancelRefresh();
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof LeaguesFragment) {
            ((LeaguesFragment) parentFragment).removeFragmentSelectionChangedListener(this, pagePosition);
        }
        if (getParentFragment() instanceof GameDetailsContainerFragment) {
            ((GameDetailsContainerFragment) getParentFragment()).removeObserver(refreshObserver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must be set before startRefresh, because startRefresh refuses to schedule while it is
        // false.
        viewResumed = true;
        startRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A message already queued still runs one more fetch, but its startRefresh call then sees
        // false and does not queue another.
        viewResumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the refresh thread only here, because onDestroyView just cancels the queued
        // message.
        destroyRefreshHandler();
    }

    @Override
    public void logAnalytics() {
    }

    @Override
    protected void onInternetChanged(boolean online) {
    }


    @Override
    public void onTabFragmentSelected() {
        // Resumes polling as soon as this page becomes the selected tab.
        startRefresh();
    }

    @Override
    public void onTabFragmentUnSelected() {
        // Polling stops while another tab is shown.
        cancelRefresh();
    }

    @Override
    public void onTabFragmentReSelected() {

    }

    @Override
    public void onPageResumed() {

    }

    /**
     * Used only under a GameDetailsContainerFragment: each data change from the parent triggers a
     * periodic reload, and a cancel only stops the swipe spinner.
     */
    private GameDetailsContainerFragment.IGameDataObserver refreshObserver = new GameDetailsContainerFragment.IGameDataObserver(true) {
        @Override
        public void onDataChanged(GameDataModel data, boolean forcedRefresh) {
            loadDataPeriodical();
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

    /**
     * A successful response rebuilds the filters and list through loadDataAsync, and an error
     * shows the error view. Every outcome calls startRefresh so polling keeps going.
     */
    private void loadDataFresh() {
        HashMap<String, String> params = new HashMap<>();
        params.put("league_id", String.valueOf(leagueId));

        GetDraftData draftDataCall = new GetDraftData(params, new GetDataResponse<com.zalsavan.addison.model.LeagueDraftDataItem>() {
            @Override
            public void onSuccess(com.zalsavan.addison.model.LeagueDraftDataItem data) {
                loadDataAsync(data);
                startRefresh();
            }

            @Override
            public void onError(VolleyError error) {
                errorView.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                startRefresh();
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                errorView.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                startRefresh();
            }
        });

        draftDataCall.getData();
    }

    /**
     * Replaces draftDataItem and refilters with the stored selection, keeping the existing filter
     * lists. If no fresh load has succeeded yet, selectedFilter is still {-1, -1}, filterData
     * matches no branch, and the list comes back empty with the error view shown.
     */
    private void loadDataPeriodical() {
        HashMap<String, String> params = new HashMap<>();
        params.put("league_id", String.valueOf(leagueId));

        GetDraftData draftDataCall = new GetDraftData(params, new GetDataResponse<com.zalsavan.addison.model.LeagueDraftDataItem>() {
            @Override
            public void onSuccess(com.zalsavan.addison.model.LeagueDraftDataItem data) {
                draftDataItem = data;
                setAdapter(filterData(selectedFilter[0], selectedFilter[1]));
                startRefresh();
            }

            @Override
            public void onError(VolleyError error) {
                progressbar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                startRefresh();
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                progressbar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                startRefresh();
            }
        });

        draftDataCall.getData();
    }

    /**
     * Builds the list and filter lists from the response before binding them.
     */
    private void loadDataAsync(final com.zalsavan.addison.model.LeagueDraftDataItem data) {
        loadDataAsync(data, generateData(data));
    }

    /**
     * Binds the list, then sets each filter label from selectedFilter so a restored view shows the
     * chosen filter. Each label click toggles the one shared filter list view and swaps in that
     * category's choices. Picking an item resets the other two labels to their "All" entry,
     * because filterData holds only one criterion at a time.
     */
    private void loadDataAsync(final com.zalsavan.addison.model.LeagueDraftDataItem data, List<LeagueDraftDataItem.Draft> generatedData) {
        setAdapter(generatedData);
        progressbar.setVisibility(View.GONE);

        // Indexes roundsList with the stored index, which relies on the lists generateData built.
        if (selectedFilter[0] == 0) {
            roundsFilter.setText(roundsList.get(selectedFilter[1]).name);
        } else {
            roundsFilter.setText(roundsList.get(0).name);
        }
        roundsFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (league_draft_filter_rv.getVisibility() == View.GONE) {
                    league_draft_filter_rv.setVisibility(View.VISIBLE);
                    league_draft_filter_rv.setAdapter(new FilterAdapter(roundsList) {
                        @Override
                        void onItemSelected(int position) {
                            setAdapter(filterData(0, position));
                            roundsFilter.setText(roundsList.get(position).name);
                            league_draft_filter_rv.setVisibility(View.GONE);
                            teamsFilter.setText(teamsList.get(0).name);
                            positionFilter.setText(positionsList.get(0).name);
                        }
                    });
                } else {
                    league_draft_filter_rv.setVisibility(View.GONE);
                }
            }
        });

        // Team choices carry logo URLs. Their order matches teamsList, so the picked position
        // selects the same team in filterData.
        final List<FilterData> dataList = new ArrayList<>();
        for (int i = 0; i < teamsList.size(); i++) {
            dataList.add(new FilterData(teamsList.get(i).name, App.getApp().getLogoUrl(teamsList.get(i).logo_url)));
        }
        if (selectedFilter[0] == 1) {
            teamsFilter.setText(dataList.get(selectedFilter[1]).name);
        } else {
            teamsFilter.setText(dataList.get(0).name);
        }
        teamsFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (league_draft_filter_rv.getVisibility() == View.GONE) {
                    league_draft_filter_rv.setVisibility(View.VISIBLE);
                    league_draft_filter_rv.setAdapter(new FilterAdapter(dataList) {
                        @Override
                        void onItemSelected(int position) {
                            setAdapter(filterData(1, position));
                            league_draft_filter_rv.setVisibility(View.GONE);
                            teamsFilter.setText(teamsList.get(position).name);
                            roundsFilter.setText(roundsList.get(0).name);
                            positionFilter.setText(positionsList.get(0).name);
                        }
                    });
                } else {
                    league_draft_filter_rv.setVisibility(View.GONE);
                }
            }
        });

        if (selectedFilter[0] == 2) {
            positionFilter.setText(positionsList.get(selectedFilter[1]).name);
        } else {
            positionFilter.setText(positionsList.get(0).name);
        }
        positionFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (league_draft_filter_rv.getVisibility() == View.GONE) {
                    league_draft_filter_rv.setVisibility(View.VISIBLE);
                    league_draft_filter_rv.setAdapter(new FilterAdapter(positionsList) {
                        @Override
                        void onItemSelected(int position) {
                            setAdapter(filterData(2, position));
                            league_draft_filter_rv.setVisibility(View.GONE);
                            positionFilter.setText(positionsList.get(position).name);
                            teamsFilter.setText(teamsList.get(0).name);
                            roundsFilter.setText(roundsList.get(0).name);
                        }
                    });
                } else {
                    league_draft_filter_rv.setVisibility(View.GONE);
                }
            }
        });

        // Stops the swipe spinner once the list and filters are in place.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Stores the data even when there is no view, so onViewCreated can rebind it later. The first
     * call creates the adapter and puts the sticky header decoration at index 0, removing any
     * decoration already there; onConfigurationChanged reads it back from that index.
     */
    private void setAdapter(List<LeagueDraftDataItem.Draft> data) {
        this.adapterData = data;
        if (recyclerView == null || getView() == null) return;
        DataAdapter adapter = (DataAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new DataAdapter(this.adapterData);
            if (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(0));
            }
            StickyHeaderDecoration demo = new StickyHeaderDecoration(adapter);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(demo, 0);
        } else {
            adapter.updateData(adapterData);
            adapter.notifyDataSetChanged();
        }
        if (jumpToPosition != -1) {
            // Scrolls one row before the target so the row above it stays visible; for example, a
            // jumpToPosition of 12 scrolls to row 11.
            recyclerView.scrollToPosition(jumpToPosition - 1);
            jumpToPosition = -1;
        }
        // An empty result, filtered or not, shows the error view in place of rows.
        errorView.setVisibility(Helper.isEmpty(adapterData) ? View.VISIBLE : View.GONE);
        progressbar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Rebuilds all three filter lists and the team lookup from the response, resets the filter to
     * "all", and picks the row to jump to.
     */
    private List<LeagueDraftDataItem.Draft> generateData(final com.zalsavan.addison.model.LeagueDraftDataItem data) {
        draftDataItem = data;
        roundsList.clear();
        roundsList.add(new FilterData("All Rounds"));
        // For example, a round_count of 3 gives "All Rounds", "Round 1", "Round 2", "Round 3", so
        // each round's list index equals its round number.
        if (data.round_count != null) {
            for (int i = 1; i <= data.round_count; i++) {
                roundsList.add(new FilterData("Round " + i));
            }
        }

        positionsList.clear();
        positionsList.add(new FilterData("All Positions"));
        if (!Helper.isEmpty(data.positions)) {
            for (String position : data.positions) {
                positionsList.add(new FilterData(position));
            }
        }

        teamsList.clear();
        teamSparseArray.clear();
        // Placeholder for index 0 in the team list. It is never added to teamSparseArray, and
        // filterData handles index 0 before any team id is compared.
        LeagueDraftDataItem.Team allTeam = new LeagueDraftDataItem.Team();
        allTeam.name = "All Teams";
        allTeam.id = Integer.MAX_VALUE;
        League league = App.getApp().getLeagueById(leagueId);
        if (league != null) {
            allTeam.logo_url = league.logoUrl;
        }
        teamsList.add(allTeam);
        if (!Helper.isEmpty(data.teams)) {
            teamsList.addAll(data.teams);
            for (LeagueDraftDataItem.Team team : data.teams) {
                // Teams without an id get no lookup entry, so their picks show an empty team cell
                // and a hidden logo.
                if (team.id != null) {
                    teamSparseArray.put(team.id, team);
                }
            }
        }

        jumpToPosition = -1;
        // An unfiltered list, which also sets selectedFilter to {0, 0}.
        List<LeagueDraftDataItem.Draft> generatedData = filterData(0, 0);
        // Jumps to the first pick of display_round, unless a pick in that round is on the clock.
        // For example, with round 2 at indices 32 to 63 and the clock at 40, the jump goes to 40.
        if (data.display_round != null && !Helper.isEmpty(generatedData)) {
            int display_round = data.display_round;
            for (int i = 0; i < generatedData.size(); i++) {
                LeagueDraftDataItem.Draft draft = generatedData.get(i);
                if (draft.round == display_round) {
                    if (jumpToPosition == -1) {
                        jumpToPosition = i;
                    }
                    if (draft.on_the_clock != null && draft.on_the_clock) {
                        jumpToPosition = i;
                        break;
                    }
                }
            }
        }
        return generatedData;
    }

    /**
     * Records the choice before checking data, so even an empty result keeps it for later periodic
     * reloads. An index of 0 means "All" for every category and returns every pick. Category 0
     * with n returns round n, category 1 matches teamsList[which].id, and category 2 matches the
     * position name ignoring case.
     */
    private List<LeagueDraftDataItem.Draft> filterData(int what, int which) {
        selectedFilter[0] = what;
        selectedFilter[1] = which;
        List<LeagueDraftDataItem.Draft> filteredData = new ArrayList<>();
        if (draftDataItem == null || Helper.isEmpty(draftDataItem.draft)) {
            return filteredData;
        }
        if (what == 0 || which == 0) {
            if (which == 0) {
                filteredData.addAll(draftDataItem.draft);
            } else {
                for (LeagueDraftDataItem.Draft item : draftDataItem.draft) {
                    if (item.round != null && item.round == which) {
                        filteredData.add(item);
                    }
                }
            }
        } else if (what == 1) {
            LeagueDraftDataItem.Team team = teamsList.get(which);
            for (LeagueDraftDataItem.Draft item : draftDataItem.draft) {
                if (item.team_id != null && item.team_id.equals(team.id)) {
                    filteredData.add(item);
                }
            }
        } else if (what == 2) {
            String position = positionsList.get(which).name;
            for (LeagueDraftDataItem.Draft item : draftDataItem.draft) {
                if (item.position != null && item.position.equalsIgnoreCase(position)) {
                    filteredData.add(item);
                }
            }
        }
        return filteredData;
    }

    /**
     * Draft rows with sticky headers. Each row's header id is its round, so the decoration starts
     * a new header wherever the round changes.
     */
    class DataAdapter extends RecyclerView.Adapter<VH> implements StickyHeaderAdapter<StickyHeaderVH> {
        List<LeagueDraftDataItem.Draft> data;

        DataAdapter(List<LeagueDraftDataItem.Draft> data) {
            this.data = data;
        }

        /**
         * Only swaps the list; the caller must notify the adapter afterwards.
         */
        void updateData(List<LeagueDraftDataItem.Draft> data) {
            this.data = data;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_league_draft, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(data.get(position), position);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public long getHeaderId(int i) {
            // When a single round is selected, every row gets the same id, -1, in place of its
            // round.
            if (selectedFilter[0] == 0 && selectedFilter[1] != 0)
                return -1;
            return data.get(i).round;
        }

        @Override
        public StickyHeaderVH onCreateHeaderViewHolder(ViewGroup parent) {
            // The header view is built in code, so no layout is inflated here.
            return new StickyHeaderVH(new LinearLayout(parent.getContext()));
        }

        @Override
        public void onBindHeaderViewHolder(StickyHeaderVH viewholder, int position) {
            // Labels the header with the round of the row it sits on.
            viewholder.bindData("Round " + data.get(position).round);
        }
    }

    /**
     * Round header row: a full-width horizontal LinearLayout that holds one single-line text cell
     * ending in an ellipsis.
     */
    class StickyHeaderVH extends RecyclerView.ViewHolder{
        CustomTextView cellTv;
        StickyHeaderVH(View itemView) {
            super(itemView);
            LinearLayout headerLayout = (LinearLayout) itemView;
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            LibHelper.setStickyHeaderBg(itemView.getContext(), itemView);
            headerLayout.setOrientation(LinearLayout.HORIZONTAL);
            headerLayout.setGravity(Gravity.CENTER_VERTICAL);

            cellTv = new CustomTextView(headerLayout.getContext());
            cellTv.setTextStyle(R.style.standings_section_sub_header_title);
            int pad = getDimens(R.dimen.standings_section_header_padding_top);
            cellTv.setPadding(pad, pad, pad, pad);
            cellTv.setMaxLines(1);
            cellTv.setGravity(Gravity.CENTER_VERTICAL);
            cellTv.setEllipsize(TextUtils.TruncateAt.END);
            headerLayout.addView(cellTv);

            ViewGroup.LayoutParams params = cellTv.getLayoutParams();
            // addView gave the cell its default layout params; widening them makes the text span
            // the whole header.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        final int getDimens(int id){
            return itemView.getResources().getDimensionPixelSize(id);
        }

        void bindData(String round) {
            cellTv.setText(round);
        }
    }

    /**
     * Holder for a draft row, and also for the static table header above the list.
     */
    class VH extends RecyclerView.ViewHolder {
        CustomTextView number, position, name, college_name, team;
        NetworkImageView team_logo;
        CustomTextView callOutText;
        View callOutDivider;

        VH(View view) {
            this(view, false);
        }

        VH(View view, boolean isHeader) {
            super(view);
            number = view.findViewById(R.id.item_number);
            position = view.findViewById(R.id.item_player_pos);
            name = view.findViewById(R.id.item_player_name);
            college_name = view.findViewById(R.id.item_player_college);
            team = view.findViewById(R.id.item_team_name);

            team_logo = view.findViewById(R.id.team_logo);
            // Logo and college cells are forced visible here because bindData may hide them for a
            // row.
            team_logo.setVisibility(View.VISIBLE);

            callOutText = view.findViewById(R.id.item_call_out_text);
            callOutDivider = view.findViewById(R.id.item_call_out_text_divider);

            college_name.setVisibility(View.VISIBLE);

            callOutText.setTextStyle(R.style.text_style_small_regular);
            callOutText.setTextColor(secondrayTextColor);

            // The header keeps the styles from its layout; only list rows are restyled.
            if (!isHeader) {
                for (CustomTextView textView : new CustomTextView[]{number, position, name, college_name, team}) {
                    textView.setTextStyle(R.style.draft_item_text_style);
                    textView.setTextColor(primaryTextColor);
                }
            }


            if (isNHLDraft) {
                // In rows, bindData overwrites this text, so in practice it labels the header
                // column.
                college_name.setText("Amateur Team");
            }

            // Columns are widened in ems on tablets, where names also fit on one line.
            if (isTablet) {
                team.setEms(8);
                college_name.setEms(10);
                position.setEms(4);
            }
        }

        void bindData(final LeagueDraftDataItem.Draft data, int pos) {
            // Shows the pick number with the overall pick in small grey parentheses under it; for
            // example, number 5 and overall 37 show "5" above "(37)".
            number.setText(Html.fromHtml(String.format("<html> %s<br><font color=\"#7f7f7f\"><small>(%s)</small></font></html>", data.number, data.overall)));
            // An on-the-clock row gets a highlight background, hides position and college, and
            // shows placeholder text while still showing the picking team.
            if (data.on_the_clock != null && data.on_the_clock) {
                itemView.setBackgroundColor(Color.parseColor("#536e95"));
                if (data.team_id != null && teamSparseArray.get(data.team_id) != null) {
                    team.setText(teamSparseArray.get(data.team_id).name);
                    NetworkImageManager.getInstance().setImage(team_logo, App.getApp().getLogoUrl(teamSparseArray.get(data.team_id).logo_url));
                    team_logo.setVisibility(View.VISIBLE);
                } else {
                    team.setText("");
                    team_logo.setVisibility(View.INVISIBLE);
                }
                position.setVisibility(View.GONE);
                college_name.setVisibility(View.GONE);
                name.setText("ON THE CLOCK");
                name.setGravity(Gravity.CENTER);
                callOutText.setTextColor(primaryTextColor);
            } else {
                // Holders are recycled, so this branch restores everything the on-the-clock branch
                // hid or changed.
                position.setVisibility(View.VISIBLE);
                position.setText(data.position);
                if (data.team_id != null && teamSparseArray.get(data.team_id) != null) {
                    team.setText(teamSparseArray.get(data.team_id).name);
                    NetworkImageManager.getInstance().setImage(team_logo, App.getApp().getLogoUrl(teamSparseArray.get(data.team_id).logo_url));
                    team_logo.setVisibility(View.VISIBLE);
                } else {
                    team.setText("");
                    team_logo.setVisibility(View.INVISIBLE);
                }

                name.setGravity(Gravity.CENTER_VERTICAL);
                // Full names take one line on tablets and two on phones; a missing part shows only
                // the other part.
                if (data.first_name != null && data.last_name != null) {
                    if (isTablet) {
                        name.setText(data.first_name + " " + data.last_name);
                    } else {
                        name.setText(data.first_name + '\n' + data.last_name);
                    }
                } else if (data.first_name != null) {
                    name.setText(data.first_name);
                } else if (data.last_name != null) {
                    name.setText(data.last_name);
                } else {
                    name.setText("");
                }

                // Alternating row background by index parity, which also clears a highlight left
                // by a recycled on-the-clock holder.
                LibHelper.setRowBg(itemView, pos % 2 == 0);
                callOutText.setTextColor(secondrayTextColor);

                college_name.setVisibility(View.VISIBLE);
                college_name.setText(isNHLDraft ? data.amateur_name : data.college_name);
            }

            // The callout text and its divider are shown or hidden together.
            if (!Helper.isEmpty(data.callout_text)) {
                callOutText.setVisibility(View.VISIBLE);
                callOutText.setText(data.callout_text);
                callOutDivider.setVisibility(View.VISIBLE);
            } else {
                callOutText.setVisibility(View.GONE);
                callOutDivider.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks up to the first ancestor that handles team selection and passes it the
                    // pick's team id with this league and group. A failure there is logged so a
                    // click cannot crash the list.
                    Fragment fragment = LeagueDraftFragment.this.getParentFragment();
                    while (fragment != null) {
                        if (fragment instanceof StandingsFragment.ITeamSelectionListener) {

                            try {
                                ((StandingsFragment.ITeamSelectionListener) fragment).onTeamSelected(data.team_id, leagueId, leagueGroupId, 5);
                            } catch (Exception ex) {
                                Log.e("::AddisonLib::", "Error with onTeamSelected: " + ex);
                            }
                            break;
                        }
                        fragment = fragment.getParentFragment();
                    }
                }
            });
        }
    }


    /**
     * Holds one filter choice: its name and an optional logo.
     */
    static class FilterVH extends RecyclerView.ViewHolder {
        CustomTextView textView;
        NetworkImageView logoImage;

        FilterVH(View v) {
            super(v);
            textView = v.findViewById(R.id.name);
            logoImage = v.findViewById(R.id.logo_image);
        }
    }


    /**
     * Only team choices get a URL; without one the logo view is hidden.
     */
    static class FilterData {
        String name, url;

        FilterData(String name) {
            this.name = name;
        }

        FilterData(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }

    /**
     * Base list for filter choices. onItemSelected is an empty hook that each filter label
     * overrides with an anonymous subclass.
     */
    static class FilterAdapter extends RecyclerView.Adapter<FilterVH> {
        List<FilterData> data;

        FilterAdapter(List<FilterData> data) {
            this.data = data;
        }

        @Override
        public FilterVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_draft_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(final FilterVH holder, int position) {
            holder.textView.setText(data.get(position).name);
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a recycled holder reports its current
                    // row.
                    LeagueDraftFragment.FilterAdapter.this.onItemSelected(holder.getAdapterPosition());
                }
            });
            if (!Helper.isEmpty(data.get(position).url)) {
                holder.logoImage.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance().setImage(holder.logoImage, data.get(position).url);
            } else {
                holder.logoImage.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return data == null ? 0 : data.size();
        }

        void onItemSelected(int position) {
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After an orientation change, waits 100 ms, clears the cached sticky headers and rebinds,
        // so headers are rebuilt for the new width. The cast relies on setAdapter putting the
        // header decoration at index 0.
        if (startOrientation != newConfig.orientation) {
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(recyclerView.getItemDecorationCount() > 0){
                            StickyHeaderDecoration headerDecoration = (StickyHeaderDecoration) recyclerView.getItemDecorationAt(0);
                            headerDecoration.clearHeaderCache();
                        }
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }, 100);
            }
        }
        // Updated on every call, whether or not the orientation changed.
        startOrientation = newConfig.orientation;
        super.onConfigurationChanged(newConfig);
    }
}
