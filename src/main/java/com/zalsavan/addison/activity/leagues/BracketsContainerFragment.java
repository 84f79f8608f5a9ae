/*
 * Shows a tournament bracket as a swipeable pager with one page per round, and keeps the round
 * pages scrolled in step. fetchBracketsData loads the bracket and walks the rounds from last to
 * first, building a UI model per cell and linking each cell to the later-round cell it feeds. It
 * also collects one game id per cell, and fetchGames then loads those games. After the games load,
 * the first success attaches the pager adapter and later ones tell the registered round pages to
 * redraw; success or failure then queues the next timed refresh on a background HandlerThread.
 * Round pages register in scrollInters, so a scroll on one round, or a page change, can move its
 * neighbours. The parent LeaguesFragment's tab selection starts and stops the timed refresh and
 * gates analytics.
 */
package com.zalsavan.addison.activity.leagues;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.DestroyThisAfterUseActivity;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.guide.GameListFragment;
import com.zalsavan.addison.activity.guide.GuideTabLayout;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.ui.TabbedViewPager2LineLayoutHelper;
import com.zalsavan.addison.view.LoadingIcon;
import com.zalsavan.libaddison.data.GetBracketsData;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetGamesData;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueGroup;
import com.zalsavan.libaddison.model.config.AppConfigModel;
import com.zalsavan.libaddison.model.leagues.BracketDataModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.joda.time.DateTime;

/**
 * Implements BracketsScrollInterface itself so it can relay scroll events between the round pages
 * it hosts; its own page methods of that interface return fixed values or do nothing.
 */
@Instrumented
public class BracketsContainerFragment extends BaseAddisonFragment implements BracketsScrollInterface, LeaguesFragment.ITabsAndPageListener {

    /**
     * Caps how many tabs share the tab strip width in getTabWidth.
     */
    public static int MAX_TABS_VISIBLE = 3;
    /**
     * The only message code refreshHandler acts on; cancelRefreshTimer removes pending copies of
     * it.
     */
    private static final int MSG_REFRESH_CONTAINER = 100;
    static final String TAG = "TreeActivity";
    private ViewPager mViewPager;
    private GuideTabLayout mTabLayout;
    /**
     * Static, so the value is shared by every instance and holds the round count of the bracket
     * parsed most recently; the pager listener, onRoundScrolled and getTabWidth all read it.
     */
    public static int totalRounds;

    /**
     * -1 means no page has been chosen yet; attachAdapter picks the first page only in that state,
     * and the tab helper writes later choices back through setActivePage.
     */
    private int mActivePagePos = -1;
    private SwipeRefreshLayout mSwipeRefreshContainer;
    /**
     * Query arguments for the bracket request, rebuilt from the JSON argument in onCreate.
     */
    private HashMap<String, String> apiArgs;
    private BracketDataModel bracketDataModel;
    private BracketRoundPageAdapter bracketRoundPageAdapter;
    /**
     * Cell UI models keyed by cell id, rebuilt from scratch on each successful bracket fetch.
     */
    private SparseArray<BracketUIModel> allCellsSparse = new SparseArray<>();

    /**
     * Round pages keyed by their page position; a page registering again under the same key
     * replaces the earlier entry.
     */
    private SparseArray<BracketsScrollInterface> scrollInters = new SparseArray<>();
    /**
     * Loaded games keyed by game id, replaced on each successful games fetch.
     */
    private SparseArray<Game> gameSparseArray = new SparseArray<>();
    /**
     * Game id to round index, used to open the pager on the round holding gameId; not cleared
     * between fetches, so entries are only overwritten.
     */
    private SparseArray<Integer> gameRoundSparseArray = new SparseArray<>();
    /**
     * Game id to the full game id list of its series cell, so any game of a series can reopen the
     * whole series.
     */
    private SparseArray<List<Integer>> gameSeriesSparseArray = new SparseArray<>();
    /**
     * Cell ids per round, indexed in round order once fetchBracketsData reverses the list.
     */
    private List<List<Integer>> orderedCellsForEachRound = new ArrayList<>();
    /**
     * One game id per cell that has games, the one at show_game_index; this is the list fetchGames
     * requests.
     */
    private List<Integer> gameIdsForTournament = new ArrayList<>();
    /**
     * Page whose round positions were last synced; notifyChanges compares it with the new page to
     * tell the swipe direction.
     */
    private int selectedPagePos = 0;
    /**
     * First ancestor fragment implementing the listener, found in onCreate; stays null when there
     * is none.
     */
    private GameListFragment.OnListFragmentInteractionListener mListener = null;
    /**
     * Set on each timed refresh and used only to log the interval between refreshes.
     */
    private long lastSyncTimeGame;
    private Handler refreshHandler;
    /**
     * Static counter of timer-driven refreshes, only logged.
     */
    static int count;
    private View mView;
    private ProgressBar mLoadingIcon;
    /**
     * Syncs the round pages once per page selection, at the moment the pager has almost settled on
     * the selected page.
     */
    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // onPageScrolled reports the left page of the pair being shown. Settling onto the
            // selected page from its right leaves position equal to pageSelected with the offset
            // falling under 0.1; settling from its left gives position + 1 == pageSelected with
            // the offset above 0.9.
            if (notifyChanges && position == pageSelected && positionOffset < 0.1) {
                //this is for moving right to left on brackets....
                Helper.log("AKA_CHANGES", "onPageScrolled pos " + position + " posOff " + positionOffset + " posoffPx " + positionOffsetPixels);
                notifyChanges(pageSelected, false);
                // Clearing the flag makes the sync fire once per selection, not on every later
                // scroll frame.
                notifyChanges = false;
            } else if (notifyChanges && position + 1 == pageSelected && positionOffset > 0.9) {
                //this is for moving left to right on brackets....
                Helper.log("AKA_CHANGES", "onPageScrolled pos " + position + " posOff " + positionOffset + " posoffPx " + positionOffsetPixels);
                notifyChanges(pageSelected, true);
                notifyChanges = false;
            }
        }

        // -1 until the first onPageSelected, so no scroll frame can match before a page is
        // selected.
        int pageSelected = -1;

        @Override
        public void onPageSelected(int position) {
            Helper.log("AKA_CHANGES", "onPageSelected " + position);
            pageSelected = position;
            notifyChanges = true;
        }

        boolean notifyChanges;

        @Override
        public void onPageScrollStateChanged(int state) {
            Helper.log("AKA_CHANGES", "onPageScrollStateChanged " + state);
        }

        // The work is posted 30 ms later on the pager's queue, after the settling scroll frame.
        void notifyChanges(final int position, final boolean isRightToLeft) {
            Helper.log("AKA_CHANGES", "notifyChanges " + position);
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With no round page registered nothing moves, and selectedPagePos and
                    // analytics are left untouched.
                    if (Helper.isEmpty(scrollInters)) return;
                    // True when the swipe went to a later round.
                    if (selectedPagePos < position) {
                        // Jumping to the last round from more than one round before it resets only
                        // the last two pages, slot 0 at edge -1. Example: with 5 rounds, going
                        // from page 1 to page 4 resets pages 4 and 3.
                        if (position == totalRounds - 1 && selectedPagePos < totalRounds - 2) {
                            //now we only care about last 2 cells only here...
                            for (int i = 1; i < 3; i++) {
                                BracketsScrollInterface bsi = scrollInters.get(totalRounds - i);
                                if (bsi != null) {
                                    bsi.setCurrentPos(0, -1, isRightToLeft);
                                }
                            }
                        } else {
                            //means bracket moving left to right...
                            BracketsScrollInterface bsi = scrollInters.get(position);
                            int firstCellEdge = bsi.getFirstVisiblePos();
                            // A negative first visible cell, such as the -1 this container
                            // returns, is clamped to 0.
                            if (firstCellEdge < 0) firstCellEdge = 0;
                            int[] cellEdges = new int[3];
                            // Edges for this page and the two after it: the first visible cell
                            // rounded down to even, then halved, then quartered. Example: first
                            // visible 5 gives 4, 2 and 1 for pages position, position + 1 and
                            // position + 2.
                            if (firstCellEdge % 2 != 0) {
                                cellEdges[0] = firstCellEdge - 1;
                            } else {
                                cellEdges[0] = firstCellEdge;
                            }
                            cellEdges[1] = firstCellEdge / 2;
                            cellEdges[2] = firstCellEdge / 4;
                            for (int i = 0; i < 3; i++) {
                                BracketsScrollInterface bsiNew = scrollInters.get(position + i);
                                if (bsiNew != null) {
                                    bsiNew.setCurrentPos(i, cellEdges[i], isRightToLeft);
                                }
                            }
                        }
                    } else {
                        //means bracket moving... right to left..
                        BracketsScrollInterface bsi = scrollInters.get(selectedPagePos);
                        int firstCellEdge = bsi.getFirstVisiblePos();
                        int[] cellEdges = new int[3];
                        // Example: previous page 3 showed cell 3 first and the pager moved to page
                        // 2; pages 2, 3 and 4 get 6, 3 and 1.
                        cellEdges[0] = firstCellEdge * 2;
                        cellEdges[1] = firstCellEdge;
                        cellEdges[2] = firstCellEdge / 2;
                        for (int i = 0; i < 3; i++) {
                            BracketsScrollInterface bsiNew = scrollInters.get(position + i);
                            if (bsiNew != null) {
                                bsiNew.setCurrentPos(i, cellEdges[i], isRightToLeft);
                            }
                        }
                        // The page one round earlier gets twice slot 0's edge; in the example
                        // above, page 1 gets 12.
                        BracketsScrollInterface bsiNew = scrollInters.get(position - 1);
                        if (bsiNew != null) {
                            bsiNew.setCurrentPos(0, cellEdges[0] * 2, isRightToLeft);
                        }
                    }
                    // Recorded before logging so the next sync compares against this page.
                    selectedPagePos = position;
                    logAnalytics(position);
                }
            }, 30);
        }

    };

    // newInstance constructor for creating fragment with arguments
    public static BracketsContainerFragment newInstance(HashMap<String, String> apiArgs, int pagePosition) {
        BracketsContainerFragment fragment = new BracketsContainerFragment();
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        // The map is stored as JSON so it fits into a Bundle string; onCreate parses it back.
        String json = !(gson instanceof Gson) ? gson.toJson(apiArgs) : GsonInstrumentation.toJson(gson, apiArgs);
        bundle.putString("apiArgsJson", json);
        // This fragment's tab index inside LeaguesFragment, used to register for tab events and to
        // gate analytics.
        bundle.putInt("pagePosition", pagePosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment parentFragment = getParentFragment();
        // Walks up the parent chain and keeps the first fragment that implements the listener.
        while (parentFragment != null) {
            if (parentFragment instanceof GameListFragment.OnListFragmentInteractionListener) {
                mListener = (GameListFragment.OnListFragmentInteractionListener) parentFragment;
                break;
            }
            parentFragment = parentFragment.getParentFragment();
        }
        // The arguments are only set in newInstance, so the fragment must be created through it.
        String json = getArguments().getString("apiArgsJson");
        Gson gson = new Gson();
        // The TypeToken keeps the generic type so Gson builds a HashMap<String, String> and not a
        // map of raw objects.
        Type typeToken = new TypeToken<HashMap<String, String>>() {
        }.getType();
        apiArgs = !(gson instanceof Gson) ? gson.fromJson(json, typeToken) : GsonInstrumentation.fromJson(gson, json, typeToken);
        // Each onCreate starts its own thread; onDestroy quits its looper.
        HandlerThread leagueHandlerThread = new HandlerThread("brackets_refresh");
        leagueHandlerThread.start();
        // handleMessage runs on that refresh thread, so timed fetches are started from there.
        refreshHandler = new Handler(leagueHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_REFRESH_CONTAINER) {
                    Helper.log(TAG, "Refreshing data ... " + (System.currentTimeMillis() - lastSyncTimeGame));
                    lastSyncTimeGame = System.currentTimeMillis();
                    timerRefresh();
                }
            }
        };
    }

    private ViewGroup finalContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept for the tab helper, which asks for it through getRootView.
        finalContainer = container;
        Helper.log(TAG, " onCreateView .... ");
        Fragment parentFragment = getParentFragment();
        // Registers for tab selection events of this page position so onTabFragmentSelected and
        // onTabFragmentUnSelected arrive.
        if (parentFragment != null && parentFragment instanceof LeaguesFragment) {
            LeaguesFragment lf = (LeaguesFragment) parentFragment;
            lf.addFragmentSelectionChangedListener(this, getArguments().getInt("pagePosition"));
            gameId = lf.gameId;
            // Takes the parent's pending game id and resets it to -1 there, so the game is focused
            // only once.
            lf.gameId = -1;
        }
        return inflater.inflate(R.layout.fragment_bracket_container, container, false);
    }

    private int startOrientation;
    private TabbedViewPager2LineLayoutHelper tabbedViewPagerLayoutHelper;

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        this.mView = v;
        // Stays visible until the first bracket or games fetch finishes or fails.
        mLoadingIcon = (LoadingIcon) v.findViewById(R.id.game_detail_loading_icon);
        mLoadingIcon.setVisibility(View.VISIBLE);
        mViewPager = v.findViewById(R.id.container);
        mTabLayout = v.findViewById(R.id.tabs);
        // Raised or lowered to at most 4 by attachAdapter once the round count is known.
        mViewPager.setOffscreenPageLimit(3);
        // Clearing first keeps repeated view creation from stacking the same listener.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(listener);

        mSwipeRefreshContainer = mView.findViewById(R.id.swipeContainer);
        // Pull-to-refresh reruns the whole chain: bracket, then games, then the next timer.
        mSwipeRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchBracketsData();
            }
        });

        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Pull-to-refresh is disabled while a finger is on the pager so horizontal drags
                // are not taken as a pull; ACTION_UP turns it back on.
                mSwipeRefreshContainer.setEnabled(false);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mSwipeRefreshContainer.setEnabled(true);
                }
                // Returning false leaves the touch to the pager itself.
                return false;
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No timed refresh outlives the view.
        cancelRefreshTimer();
        // Nulling the adapter makes the next successful games fetch call attachAdapter again for
        // the new view.
        bracketRoundPageAdapter = null;
        Helper.log(TAG, " onDestroyView .... ");
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof LeaguesFragment) {
            LeaguesFragment lf = (LeaguesFragment) parentFragment;
            lf.removeFragmentSelectionChangedListener(this, getArguments().getInt("pagePosition"));
        }
    }

    @Override
    public void onRoundScrolled(BracketsScrollInterface bsi, int cellEdge, int cellEdgePx) {
        // Called by a round page when it scrolls. Besides the sender, the selected page and the
        // one after it receive the scroll; when the sender is the last round, only the round
        // before it does.
        int scrollingPos = bsi.getPagePosition();
        int[] neighbors;
        if (scrollingPos == (totalRounds - 1)) {
            int s = totalRounds - 1;
            neighbors = new int[]{s - 1};
        } else {
            neighbors = new int[]{selectedPagePos, selectedPagePos + 1};
        }
        // The page just before the selected one gets twice the pixel offset. Example:
        // selectedPagePos 2 and page 3 scrolls 40 px: page 2 gets 40 and page 1 gets 80, while
        // page 3, the sender, is skipped.
        if (bsi.getPagePosition() != (totalRounds - 1) && selectedPagePos - 1 >= 0)
            try {
                BracketsScrollInterface bsiRightEdge = scrollInters.get(selectedPagePos - 1);
                if (bsiRightEdge != null && bsi != bsiRightEdge) {
                    bsiRightEdge.onRoundScrolled(bsi, cellEdge, cellEdgePx * 2);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        try {
            for (int neighbor : neighbors) {
                BracketsScrollInterface bsi2 = scrollInters.get(neighbor);
                // Skipping the sender keeps a page from receiving its own scroll.
                if (bsi2 != null && bsi != bsi2) {
                    bsi2.onRoundScrolled(bsi, cellEdge, cellEdgePx);
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public void addScrollInter(int key, BracketsScrollInterface bracketsScrollInterface) {
        scrollInters.put(key, bracketsScrollInterface);
    }

    public void removeScrollInter(int keyToRemove, BracketsScrollInterface bracketsScrollInterface) {
        scrollInters.remove(keyToRemove);
    }

    /**
     * seriesPerRoundsTmp is counted while the bracket is parsed and copied into seriesPerRounds
     * only after games load, so getSeriesForRound keeps the previous counts until then.
     */
    private int[] seriesPerRounds, seriesPerRoundsTmp;

    public int getSeriesForRound(int index) {
        // Integer.MIN_VALUE is the answer when no counts are loaded or the index is outside the
        // round range.
        if (Helper.isEmpty(seriesPerRounds) || index < 0 || index >= seriesPerRounds.length) {
            return Integer.MIN_VALUE;
        }
        return seriesPerRounds[index];
    }

    /**
     * Requests the bracket, rebuilds every cell structure from the answer, then chains into
     * fetchGames; on error it only stops the loading indicators and reschedules.
     */
    public void fetchBracketsData() {
        Helper.log(TAG, "fetchBracketsData count " + count);
        GetBracketsData athletesData = new GetBracketsData(apiArgs, new GetDataResponse<BracketDataModel>() {
            @Override
            public void onSuccess(BracketDataModel bracketDataModel) {
                if (mSwipeRefreshContainer != null) {
                    mSwipeRefreshContainer.setRefreshing(false);
                }
                BracketsContainerFragment.this.bracketDataModel = bracketDataModel;
                // The cell map, round lists and requested game ids are emptied before the rebuild;
                // the game-to-round and game-to-series maps are not.
                allCellsSparse.clear();
                orderedCellsForEachRound.clear();
                gameIdsForTournament.clear();
                // Reset first so a null model or null round list leaves zero rounds.
                totalRounds = 0;
                if (BracketsContainerFragment.this.bracketDataModel != null && bracketDataModel.rounds != null) {
                    totalRounds = bracketDataModel.rounds.size();
                    // Starting the iterator at the end walks rounds from last to first, so the
                    // later-round cell a cell points to is already in allCellsSparse when that
                    // cell is read.
                    final ListIterator<BracketDataModel.Round> li = bracketDataModel.rounds.listIterator(BracketsContainerFragment.this.bracketDataModel.rounds.size());
                    int roundIndex = totalRounds - 1;
                    seriesPerRoundsTmp = new int[totalRounds];
                    while (li.hasPrevious()) {
                        BracketDataModel.Round round = li.previous();
                        List<Integer> cellIds = new ArrayList<>();
                        for (BracketDataModel.Group group : round.groups) {
                            boolean titleSet = false;
                            for (BracketDataModel.Cell cell : group.cells) {
                                cellIds.add(cell.id);
                                if (!Helper.isEmpty(cell.game_ids)) {
                                    // show_game_index selects the one game per cell that is
                                    // fetched and shown; it must be a valid index into game_ids.
                                    gameIdsForTournament.add(cell.game_ids.get(cell.show_game_index));
                                    for (Integer gameId : cell.game_ids) {
                                        // Every game of the cell maps to the same round index, not
                                        // only the shown one.
                                        gameRoundSparseArray.put(gameId, roundIndex);
                                        if ("series".equalsIgnoreCase(cell.cell_type)) {
                                            gameSeriesSparseArray.put(gameId, cell.game_ids);
                                        }
                                    }
                                }
                                BracketUIModel bracketUIModel = new BracketUIModel(cell);
                                boolean isEmptySlot = "empty".equalsIgnoreCase(cell.cell_type);
                                // The group title goes on the first non-empty cell of each group
                                // only.
                                if (!isEmptySlot && !titleSet) {
                                    titleSet = true;
                                    bracketUIModel.groupTitle = group.title;
                                }
                                if (bracketUIModel.childCellId != null) {
                                    // nextRoundModel is the later-round cell this cell feeds into;
                                    // the current cell is recorded as one of its incoming parents.
                                    BracketUIModel nextRoundModel = allCellsSparse.get(bracketUIModel.childCellId);
                                    if (nextRoundModel != null) {
                                        int parentId;
                                        // When the receiving cell is an empty slot, the parent id
                                        // is stored shifted by EMPTY_CELL_OFFSET.
                                        if ("empty".equalsIgnoreCase(nextRoundModel.gameCell.cell_type)) {
                                            parentId = bracketUIModel.cellId + BracketUIModel.EMPTY_CELL_OFFSET;
                                        } else {
                                            parentId = bracketUIModel.cellId;
                                        }
                                        // The first parent to arrive fills slot 0 and any later
                                        // one goes into slot 1. Example: cells 10 then 11 feeding
                                        // cell 30 give parentCellIds {10, 11}, or {10 + offset, 11
                                        // + offset} if cell 30 is empty.
                                        if (nextRoundModel.parentCellIds[0] == null) {
                                            nextRoundModel.parentCellIds[0] = parentId;
                                            nextRoundModel.isParentEmpty[0] = isEmptySlot;
                                            nextRoundModel.parentCellTitles[0] = bracketUIModel.groupTitle;
                                        } else {
                                            nextRoundModel.parentCellIds[1] = parentId;
                                            nextRoundModel.isParentEmpty[1] = isEmptySlot;
                                            nextRoundModel.parentCellTitles[1] = bracketUIModel.groupTitle;
                                        }
                                    }
                                }
                                allCellsSparse.put(bracketUIModel.cellId, bracketUIModel);
                                if ("series".equalsIgnoreCase(cell.cell_type)) {
                                    // Counts series cells per round; roundIndex still matches the
                                    // round being read because it counts down with the iterator.
                                    seriesPerRoundsTmp[roundIndex]++;
                                }
                            }
                        }
                        // Lists are added last round first.
                        orderedCellsForEachRound.add(cellIds);
                        roundIndex--;
                    }
                    // Reversing restores round order. Example: with 3 rounds the lists are added
                    // as R2, R1, R0 and end up as R0, R1, R2.
                    Collections.reverse(orderedCellsForEachRound);
                }
                // Taken from the built lists, so it is 0 when the model or its rounds were null.
                totalRounds = orderedCellsForEachRound.size();
                // The games fetch is the step that hides the loading icon and schedules the next
                // refresh.
                fetchGames();
            }

            @Override
            public void onError(VolleyError error) {
                if (mSwipeRefreshContainer != null) {
                    mSwipeRefreshContainer.setRefreshing(false);
                }
                mLoadingIcon.setVisibility(View.GONE);
                // Rescheduling on failure keeps the timed refresh going after a failed request.
                setRefreshTimer();
            }

            @Override
            public void onError(int statusCode, String Msg) {
                if (mSwipeRefreshContainer != null) {
                    mSwipeRefreshContainer.setRefreshing(false);
                }
                mLoadingIcon.setVisibility(View.GONE);
                setRefreshTimer();
            }
        });
        // Only starts the request; the results arrive through the callbacks above.
        athletesData.getData();
    }

    public Game getGame(int gameId) {
        // Null until games have loaded, or when the id was not among those fetched.
        return gameSparseArray.get(gameId);
    }

    private void fetchGames() {
        // Requests the shown game of every cell, with the provider from the user settings.
        GetGamesData getGamesData = new GetGamesData(UserSettingsPref.getInstance().getProvider(), gameIdsForTournament, new GetDataResponse<List<Game>>() {
            @Override
            public void onSuccess(List<Game> response) {
                gameSparseArray.clear();
                for (Game game : response) {
                    gameSparseArray.put(game.id, game);
                }
                // Counts from the bracket parse become visible only now, alongside the games they
                // describe.
                seriesPerRounds = seriesPerRoundsTmp;
                // The first success after view creation builds the pager; later refreshes only
                // tell the existing round pages to redraw.
                if (bracketRoundPageAdapter == null) {
                    attachAdapter();
                    // If a game id was passed in and it belongs to a series, the series list opens
                    // right away.
                    if (gameId > 0) {
                        List<Integer> values = gameSeriesSparseArray.get(gameId, null);
                        if (!Helper.isEmpty(values)) {
                            onViewFullSeriesSelected(values);
                        }
                    }
                } else {
                    notifyGamesUpdated();
                }
                mLoadingIcon.setVisibility(View.GONE);
                // Every outcome of the games request, success or error, queues the next timed
                // refresh.
                setRefreshTimer();
            }

            @Override
            public void onError(int statusCode, String Msg) {
                mLoadingIcon.setVisibility(View.GONE);
                setRefreshTimer();
            }

            @Override
            public void onError(VolleyError error) {
                mLoadingIcon.setVisibility(View.GONE);
                setRefreshTimer();
            }
        });
        getGamesData.getData();

    }

    private void notifyGamesUpdated() {
        for (int i = 0; i < scrollInters.size(); i++) {
            // Each registered round page redraws from the updated game map.
            scrollInters.valueAt(i).onDataUpdated();
        }
    }

    private void attachAdapter() {
        // Returns without attaching when the view is gone; the adapter stays null, so the next
        // successful games fetch tries again.
        if (getView() == null || getChildFragmentManager() == null) return;
        if(mViewPager == null)return;
        bracketRoundPageAdapter = new BracketRoundPageAdapter(getChildFragmentManager());
        mViewPager.setAdapter(bracketRoundPageAdapter);
        // Keeps up to four round pages alive, or fewer when there are fewer rounds.
        mViewPager.setOffscreenPageLimit(Math.min(totalRounds, 4));
        // The initial page is chosen only once: the round of the passed-in game if known,
        // otherwise the model's current round.
        if (mActivePagePos < 0) {
            if (gameId > 0) {
                mActivePagePos = gameRoundSparseArray.get(gameId, -1);
            }
            if (mActivePagePos < 0) {
                mActivePagePos = bracketDataModel.getCurrentRound();
            }
            mViewPager.setCurrentItem(mActivePagePos, true);
            // Calling the listener directly arms pageSelected and its flag for the chosen page, so
            // the next settling scroll syncs the round positions.
            listener.onPageSelected(mActivePagePos);
            listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        }
        // Two-line tabs showing the round title and its date range.
        tabbedViewPagerLayoutHelper = new TabbedViewPager2LineLayoutHelper(mView, mTabLayout, mViewPager, new TabbedViewPager2LineLayoutHelper.IGenericTabLayout2LineListener() {
            @Override
            public CharSequence[] getTabTitles(int position) {
                // An empty two-item array stands in once the adapter has been dropped with the
                // view.
                return bracketRoundPageAdapter == null ? new CharSequence[2] : bracketRoundPageAdapter.getPageTitles(position);
            }

            @Override
            public CharSequence getTabTitle(int position) {
                return bracketRoundPageAdapter == null ? "" : bracketRoundPageAdapter.getPageTitle(position);
            }

            @Override
            public float getTabWidth() {
                float max_tabs = MAX_TABS_VISIBLE;
                float screen_width = 0.898f;
                // The 0.898 width fraction is split among at most three tabs. Example: 2 rounds
                // give 0.449 per tab, 5 rounds give about 0.299, and 0 rounds give 0.898.
                return screen_width / Math.min(Math.max(totalRounds, 1), max_tabs);
            }

            @Override
            public ViewGroup getRootView() {
                return finalContainer;
            }

            @Override
            public void setActivePage(int pagePos) {
                // Stores the tab helper's choice so a later attachAdapter keeps this page instead
                // of choosing again.
                mActivePagePos = pagePos;
            }

            @Override
            public int getActivePage() {
                return mActivePagePos;
            }

            @Override
            public int getActiveStyle() {
                return R.style.second_row_tab_text_active;
            }

            @Override
            public int getInActiveStyle() {
                return R.style.second_row_tab_text_inactive;
            }

        });
        // Configures the helper as a second tab row and binds it to the pager.
        tabbedViewPagerLayoutHelper.setIsSecondStep(true).setupWithViewPager(getClass().getSimpleName());
    }

    @Override
    public void onTabFragmentSelected() {
        Helper.log(TAG, "onTabFragmentSelected   ... ");
        timerRefresh();
        if (!Helper.isEmpty(model_game_ids)) {
            onViewFullSeriesSelected(model_game_ids);
        }
        logAnalytics(mActivePagePos);
    }

    @Override
    public void onTabFragmentReSelected() {
    }

    @Override
    public void onTabFragmentUnSelected() {
        Helper.log(TAG, "onTabFragmentUnSelected   ... ");
        // No timed refresh runs while the tab is hidden.
        cancelRefreshTimer();
    }

    public BracketUIModel getBracketUIModel(int cellId) {
        return allCellsSparse.get(cellId);
    }

    /**
     * The cell ids of the round with this id, in the order its page shows them; empty when no
     * round has that id.
     */
    public List<Integer> getOrderedCellIds(int roundId) {
        // Relies on orderedCellsForEachRound and the model's rounds sharing one index order, which
        // the reversal in fetchBracketsData sets up.
        for (int i = 0; i < orderedCellsForEachRound.size(); i++) {
            // Boxing roundId lets equals compare it with the boxed round id; a null round id never
            // matches.
            if (Integer.valueOf(roundId).equals(bracketDataModel.rounds.get(i).id)) {
                return orderedCellsForEachRound.get(i);
            }
        }
        return new ArrayList<>();
    }

    private void timerRefresh() {
        // Counted and logged only; the next timer is set once the fetch chain completes.
        count++;
        fetchBracketsData();
    }

    private void cancelRefreshTimer() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(MSG_REFRESH_CONTAINER);
        }
    }

    private void setRefreshTimer() {
        // Removing any pending message first leaves at most one refresh queued.
        cancelRefreshTimer();
        AppConfigModel appConfigData = App.getApp().getAppConfigData();
        // Without refresh rates in the app config, no timed refresh is scheduled.
        if (appConfigData == null || appConfigData.refresh_rates == null) return;
        final int timeSec = appConfigData.refresh_rates.league_bracket;
        // A rate of zero or less turns the timed refresh off.
        if (timeSec > 0) {
            if (refreshHandler != null) {
                // The delayed message is queued at once, so cancelRefreshTimer always finds it;
                // handleMessage runs on the refresh thread. The cycle is timerRefresh,
                // fetchBracketsData, fetchGames, then back here on success or error.
                refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_CONTAINER, Helper.secondsToMs(timeSec));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the refresh thread; with refreshHandler nulled,
        // cancelRefreshTimer and setRefreshTimer do nothing afterwards.
        final Looper loop = refreshHandler.getLooper();
        if (loop != null) loop.quit();
        refreshHandler = null;
    }

    @Override
    protected void onInternetChanged(boolean isConnected) {
        if (isConnected) {
            // With no bracket yet this is a first load; otherwise it refreshes now and restarts
            // the timer.
            if (bracketDataModel == null) fetchBracketsData();
            else {
                timerRefresh();
                setRefreshTimer();
            }
        }
    }

    @Override
    public int getPagePosition() {
        // The container is not a round page, so it reports position 0 and leaves the page-only
        // calls of the interface empty.
        return 0;
    }

    @Override
    public void setCurrentPos(int pos, int cellEdgePx, boolean isRightToLeft) {

    }

    @Override
    public void onResume() {
        Helper.log(TAG, "onResume   ... ");
        super.onResume();
        // Loads only when hosted by MainActivity with the teams page active, or by
        // DestroyThisAfterUseActivity; in other cases the load waits for tab selection.
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isTeamsPageActive()) {
            fetchBracketsData();
        } else if (getActivity() instanceof DestroyThisAfterUseActivity) {
            fetchBracketsData();
        }
    }

    /**
     * Game to focus, handed over by LeaguesFragment; only values above 0 are acted on.
     */
    private int gameId = -1;

    @Override
    public void onPause() {
        Helper.log(TAG, "onPause  ... ");
        cancelRefreshTimer();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Helper.log("BracketsRoundFragment", "onActivityResult " + requestCode + " resultCode " + resultCode + " mListener is null " + (mListener == null));
        // Request code 110 matches onViewFullSeriesSelected. When the series list returns OK with
        // a game, that game's details open through mListener after 300 ms, and model_game_ids
        // stays set, so selecting the tab again reopens the series list.
        if (mListener != null && requestCode == 110 && resultCode == Activity.RESULT_OK
                && data != null && data.hasExtra("launch_game_details")) {
            final String launch_game_details = data.getStringExtra("launch_game_details");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failure to parse the returned game JSON is caught and printed.
                        Game gameSelected = new Game(JSONObjectInstrumentation.init(launch_game_details));
                        mListener.onListFragmentInteraction(gameSelected, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300L);
        } else {
            // Any other result clears the remembered series so tab selection does not reopen it.
            model_game_ids = null;
        }
    }

    /**
     * Game ids of the series list that was last opened; null when none should be reopened.
     */
    private List<Integer> model_game_ids;

    void onViewFullSeriesSelected(List<Integer> game_ids) {
        model_game_ids = game_ids;
        Intent intent = new Intent(getContext(), BracketSeriesGameListActivity.class);
        // The list must be an ArrayList or this cast throws.
        intent.putIntegerArrayListExtra("gameIdsForTournament", (ArrayList<Integer>) game_ids);
        startActivityForResult(intent, 110);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    class BracketRoundPageAdapter extends FragmentPagerAdapter {

        BracketRoundPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates one round page from that round's cell ids. getCount reads the model's round
            // list instead, and the two sizes match after a parse with a non-null model.
            return BracketsRoundFragment.newInstance(position, orderedCellsForEachRound.get(position));
        }

        @Override
        public int getCount() {
            return bracketDataModel == null || bracketDataModel.rounds == null ? 0 : bracketDataModel.rounds.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab text is the round title in upper case.
            return (bracketDataModel.rounds.get(position).title).toUpperCase();
        }

        public CharSequence getPageTitlePlain(int position) {
            return bracketDataModel.rounds.get(position).title;
        }

        CharSequence[] getPageTitles(int position) {
            BracketDataModel.Round round = bracketDataModel.rounds.get(position);
            // Two lines per tab: the upper-case title, then the round's date range.
            return new CharSequence[]{round.title.toUpperCase(), getFormattedDate(round.getDateTimes())};
        }

        /**
         * Uses only the first and last dates, and compares month and day but not year. Examples:
         * 3/5 and 3/5 give "3/5", 3/5 and 3/9 give "3/5-9", and 3/30 and 4/2 give "3/30-4/2".
         */
        private CharSequence getFormattedDate(List<DateTime> dateTimes) {
            if (!Helper.isEmpty(dateTimes)) {
                DateTime t1 = dateTimes.get(0);
                DateTime t2 = dateTimes.get(dateTimes.size() - 1);
                if (t1.getMonthOfYear() == t2.getMonthOfYear()) {
                    if (t1.getDayOfMonth() == t2.getDayOfMonth()) {
                        return t1.getMonthOfYear() + "/" + t1.getDayOfMonth();
                    }
                    return t1.getMonthOfYear() + "/" + t1.getDayOfMonth() + "-" + t2.getDayOfMonth();
                } else {
                    return t1.getMonthOfYear() + "/" + t1.getDayOfMonth() + "-" + t2.getMonthOfYear() + "/" + t2.getDayOfMonth();
                }
            }
            // With no dates, the date line is null.
            return null;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 80% of the pager width, so part of the next round stays visible.
            return 0.8f;
        }
    }

    @Override
    public int getFirstVisiblePos() {
        return -1;
    }

    @Override
    public void setScrollTo(int scrollPos) {

    }

    @Override
    public void onDataUpdated() {

    }

    private void logAnalytics(int pos) {
        // Logs a round view only when this fragment is the parent's active tab, the adapter is
        // attached and the page has been resumed.
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null || !(parentFragment instanceof LeaguesFragment)) return;
        if (((LeaguesFragment) parentFragment).getActiveTabPos() != getArguments().getInt("pagePosition"))
            return;
        if (bracketRoundPageAdapter == null) return;//meaning we are not yet attached
        // isResumed is set by onPageResumed, so nothing is logged before the parent reports the
        // page resumed.
        if (!isResumed) return;
        /**
         * TEAMS -> league -> leagues -> {league} -> bracket -> {round}
         */

        final TrackerEvent.TrackerEventBuilder builder = new TrackerEvent.TrackerEventBuilder().addSection(TrackerTags.Section.TEAMS).addAction(TrackerTags.Section.TEAMS);
        String menuKey = UserFavoritePref.getInstance().getTeamsLeagueMenu();
        int menuType = Helper.getFavoriteType(menuKey);
        // The league or group id is the last "_" part of the favourite menu key; Integer.valueOf
        // throws if that part is not a number. Example: a key ending in "_12" gives id 12.
        String splitKeys[] = menuKey.split("_");
        int leagueId = Integer.valueOf(splitKeys[splitKeys.length - 1]);
        // Type 1 is looked up as a league and type 2 as a league group with its parent league; any
        // other type adds neither.
        switch (menuType) {
            case 1:
                League league = App.getApp().getLeagueById(leagueId);
                builder.addLeague(league);
                if (league != null) {
                    builder.addSport(App.getApp().getSportById(league.sportId));
                }
                break;
            case 2:
                LeagueGroup leagueGroup = App.getApp().getLeagueGroupById(leagueId);
                builder.addLeagueGroup(leagueGroup);
                if (leagueGroup != null) {
                    League parentLeague = App.getApp().getLeagueById(leagueGroup.leagueId);
                    builder.addLeague(parentLeague);
                    builder.addSport(App.getApp().getSportById(leagueGroup.sportId));
                }
                break;
        }
        // The unmodified round title names the event, for example "Brackets:" followed by the
        // title.
        String title = bracketRoundPageAdapter.getPageTitlePlain(pos).toString();
        builder.addSubSection("Brackets").addActionName("Brackets:" + title);
        AnalyticsTracker.getInstance().trackEvent(builder.build());
    }

    @Override
    public void onPageResumed() {
        // Marks the page as resumed so logAnalytics may log from now on, then logs the active
        // round.
        isResumed = true;
        logAnalytics(mActivePagePos);
    }

    @Override
    public void logAnalytics() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // startOrientation starts at 0, so the first configuration change is always passed on;
        // after that, only real orientation changes reach the tab helper.
        if (startOrientation != newConfig.orientation) {
            if (tabbedViewPagerLayoutHelper != null) {
                tabbedViewPagerLayoutHelper.onConfigurationChanged(newConfig, startOrientation);
            }
        }
        startOrientation = newConfig.orientation;
    }
}
