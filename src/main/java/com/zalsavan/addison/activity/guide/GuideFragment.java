/*
 * Shows games in a pager with one page per game date. It fetches the date list, builds the tabs,
 * picks which page to show, and keeps each page refreshing on a timer. refreshGameDates asks
 * GetGameDates for a GameDates result. On success it stores the result in GuidePagerAdapter, works
 * out mActivePagePos again and redraws the tab views. The timers run on a background
 * HandlerThread: each message's what is a REFRESH_* page code, which notifies the matching
 * IGameListObserver pages and then reschedules itself using the guide refresh rates from the app
 * config. The fragment also runs a banner that either asks the user to pick favorites or points to
 * a live draft league, and a sort popup that switches between time and excitement order and tells
 * each registered SortTypeChangesListener. onCreate must build the handler before the view
 * lifecycle uses it, and onDestroy quits its looper.
 */
package com.zalsavan.addison.activity.guide;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.guide.GameListFragment.OnListFragmentInteractionListener;
import com.zalsavan.addison.activity.settings.favorites.UserFavoritesActivity;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.view.CircularTextView;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetGameDates;
import com.zalsavan.libaddison.model.DraftScheduleData;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameDates;
import com.zalsavan.libaddison.model.GameList;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.config.AppConfigModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class GuideFragment extends BaseAddisonFragment
        implements GameListFragment.OnListFragmentInteractionListener, MainActivityFragment.LeagueMenuChangeListener,
                   MainActivity.ITabFragmentSelectionChanged {

    /**
     * Bundle key for mActivePagePos across recreation; onCreateView reads it back with -1 as the
     * default.
     */
    private static final String ARG_ACTIVE_PAGE_POS = "active_page_pos";
    /**
     * Request code for the favorites screen, which the parent fragment starts when the banner is
     * tapped while it carries no draft league.
     */
    public static final int REQUEST_CODE_SETTINGS = 11;

    /**
     * Page codes used as Handler message what values and compared against
     * IGameListObserver.getGameLifecycleMoment(); getRefreshTime maps each to one field of the
     * guide refresh config.
     */
    public static final int REFRESH_PAGES_PAST = 120;
    public static final int REFRESH_PAGE_TODAY_COMPLETE = 121;
    public static final int REFRESH_PAGE_TODAY_LIVE = 122;
    public static final int REFRESH_PAGE_TODAY_UPCOMING = 123;
    public static final int REFRESH_PAGES_FUTURE = 124;

    /**
     * Not a page of its own: setupGameListObserverHandler expands it to REFRESH_PAGES_ALL_ARRAY,
     * and notifyObservers treats it as matching every observer.
     */
    public static final int REFRESH_PAGES_ALL = 210;

    /**
     * The five real page codes, which are cleared and rescheduled together; REFRESH_PAGES_ALL
     * itself is not in this array, so it is never sent as a message.
     */
    public static final int[] REFRESH_PAGES_ALL_ARRAY = new int[]{
            REFRESH_PAGE_TODAY_LIVE,
            REFRESH_PAGE_TODAY_UPCOMING,
            REFRESH_PAGE_TODAY_COMPLETE,
            REFRESH_PAGES_PAST,
            REFRESH_PAGES_FUTURE};

    /**
     * Keys into the App invisible settings: this one is a lasting dismissal flag, and the next
     * holds the UTC millis of the last dismissal while the Olympic window is open.
     */
    private String HAS_DISMISSED_PICK_FAVORITES_BANNER = "has_dismissed_pick_favorites_banner";
    private String DISMISSED_PICK_OLYMPIC_FAVORITES_BANNER_TIME_UTC_MILLIS = "dismissed_pick_olympic_favorites_banner_time";
    private SparseArray<Long> debugSparseArray;
    /**
     * -1 means no page has been chosen yet. While it is negative, onTabSelected ignores
     * selections, and refreshGameDates picks the default page after a 500 ms delay.
     */
    private int mActivePagePos = -1;
    private GuidePagerAdapter mSectionsPagerAdapter;
    private ViewGroup mContainer;
    private View mView;
    private ViewPager mViewPager;
    private GuideTabLayout mTabLayout;
    private RelativeLayout mPickFavoritesBanner;
    private ProgressBar mLoadingIcon;
    private View guideContent;
    private CustomTextView loadingErrorTV;
    /**
     * Set when the view is torn down or new dates arrive. The next tab callback that comes from
     * the TabLayout rebuilding its tabs then leaves mActivePagePos alone. updateTabView clears it
     * after one call.
     */
    private boolean isRecreating;
    private int startOrientation;
    private OnListFragmentInteractionListener listener;
    /**
     * Synchronized because observers are added on the UI thread while notifyObservers iterates on
     * the refresh thread. Iteration also locks on the list, as the synchronized wrapper requires.
     */
    private final List<IGameListObserver> gameListObservers = Collections.synchronizedList(new
            ArrayList<IGameListObserver>());
    /**
     * Bound to the guide_fragment_refresh thread's looper, so timer-driven onRefresh calls and
     * refreshGameDates(false) run off the main thread.
     */
    private Handler mGameListObserversHandler;
    /**
     * True from onResume to onPause; onInternetChanged uses it to choose between a full refresh
     * and only switching the error view.
     */
    private boolean isGuideFragmentActive = false;
    /**
     * League menu name captured at view creation or menu change. forceRefresh logs page analytics
     * only while the stored menu still matches it.
     */
    private String leagueMenuStart = "";

    /**
     * UTC instant up to which the Olympic banner rules apply; after it, the general favorites
     * banner rules take over again.
     */
    private long pickOlympicFavoritesBannerExpirationUtcMillis =
            new DateTime(2018, 2, 26, 17, 0, 0, 0, DateTimeZone.UTC).getMillis();

    private ImageView guideSortIcon;
    private CircularTextView rating;
    private CircularTextView time;
    private View sortContainer;
    /**
     * Makes onResume force a refresh on the first resume after the view is created, even when the
     * guide page is not showing; onDestroyView resets it.
     */
    boolean isDataLoaded;
    /**
     * Read once in onCreateView and used to choose the dark or light sort icon drawables.
     */
    private boolean isDarkTheme;

    /**
     * Listeners are notified in the order they registered, and one added twice is notified twice.
     */
    private List<SortTypeChangesListener> listenersMap = new ArrayList<>();

    public GuideFragment() {
        // Required empty public constructor
    }

    public static GuideFragment newInstance(int columnCount) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement OnListFragmentInteractionListener, or this cast
        // throws; game taps are forwarded to it.
        listener = (OnListFragmentInteractionListener) getParentFragment();

        // The thread runs until onDestroy quits its looper.
        HandlerThread handlerThread = new HandlerThread("guide_fragment_refresh");
        handlerThread.start();

        setupDebugTime();

        // After notifying the matching pages, each message reschedules its own code, so a page
        // keeps refreshing at its configured interval until cancelGameListObserverHandler removes
        // it. A live-page tick also fetches the dates again with false, which keeps the user's
        // current day instead of resetting it.
        mGameListObserversHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                notifyObservers(false, msg.what);

                if (msg.what == REFRESH_PAGE_TODAY_LIVE) {
                    refreshGameDates(false);
                }

                setupGameListObserverHandler(msg.what);
            }
        };
    }

    private boolean isGuidePageActive() {
        // Assumes the host activity is MainActivity; with any other host, the cast throws.
        return ((MainActivity) getActivity()).isGuidePageActive();
    }

    @Override public void onResume() {
        super.onResume();
        setGuideSortIcon();
        isGuideFragmentActive = true;
        // Refreshes when the guide tab is showing, or on the first resume after view creation so
        // the pager has data even when hidden.
        if (isGuidePageActive() || !isDataLoaded) {
            forceRefresh(true);
            isDataLoaded = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isGuideFragmentActive = false;
        // Stops every page timer while paused; forceRefresh in onResume schedules them again.
        cancelGameListObserverHandler();

        sortContainer.setVisibility(View.GONE);
    }

    @Override
        protected void onInternetChanged(boolean hasInternet){
        // Back online with the guide showing: a resumed fragment fetches fresh data, while a
        // paused one only swaps the error text back to the list. Any other case stops the timers
        // and shows the error.
        boolean shouldUpdate = isGuidePageActive() && hasInternet;
        if (shouldUpdate){
            if(isGuideFragmentActive) {
                forceRefresh(false);
            } else {
                showListOrError(true);
            }
        } else {
            cancelGameListObserverHandler();
            showListOrError(false);
        }
    }

    private void hideTimeline(){
        mView.findViewById(R.id.guide_timeline).setVisibility(View.INVISIBLE);
    }

    /**
     * The timeline and sort icon appear only once the adapter has pages. The icon uses GONE, so it
     * gives up its layout space.
     */
    private void showHideTimeline() {
        int pages = mSectionsPagerAdapter.getCount();
        mView.findViewById(R.id.guide_timeline).setVisibility(pages > 0 ? View.VISIBLE : View.INVISIBLE);
        guideSortIcon.setVisibility(pages > 0 ? View.VISIBLE : View.GONE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        startOrientation = getResources().getConfiguration().orientation;
        leagueMenuStart = UserFavoritePref.getInstance().getGuideLeagueMenuName();
        mContainer = container;
        if (savedInstanceState != null) {
            mActivePagePos = savedInstanceState.getInt(ARG_ACTIVE_PAGE_POS, -1);
        }

        // Resets the guide league ids to the set App generates for all leagues; refreshGameDates
        // sends these ids with its request.
        App.getApp().setGuideLeagueIds(App.getApp().generateGuideAllLeaguesIds());
        View view = inflater.inflate(R.layout.fragment_guide_view, container, false);
        mLoadingIcon = view.findViewById(R.id.guide_loading_icon);
        // Stays visible until a successful refreshGameDates hides it; onLeagueMenuChange shows it
        // again.
        mLoadingIcon.setVisibility(View.VISIBLE);

        mPickFavoritesBanner = view.findViewById(R.id.pick_favorites_banner);
        mPickFavoritesBanner.setVisibility(View.GONE);

        // The banner tag holds the draft league id set by updateBannerText, or 0 for the plain
        // favorites prompt. For a draft, the handler walks up the parent fragments to the first
        // MainActivityFragment and opens that league's brackets. If none is found, the tap does
        // nothing.
        mPickFavoritesBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer leagueId = (Integer) mPickFavoritesBanner.getTag();
                if (leagueId != null && leagueId != 0) {
                    Fragment parent = getParentFragment();
                    while (parent != null) {
                        if (parent instanceof  MainActivityFragment) {
                            ((MainActivityFragment) parent).onShowBracketsSelected(leagueId, -1 , -1);
                            return;
                        }
                        parent = parent.getParentFragment();
                    }
                } else {
                    // no draft league - open the favorites screen
                    Intent intent = new Intent(getContext(), UserFavoritesActivity.class);
                    // Started through the parent fragment, so the result for REQUEST_CODE_SETTINGS
                    // goes to the parent.
                    getParentFragment().startActivityForResult(intent, REQUEST_CODE_SETTINGS);
                }
            }
        });

        FrameLayout pickFavoritesBannerCloseButton = view.findViewById(R.id.pick_favorites_banner_close_button);
        // Dismissing a draft banner appends that draft's asKey value to the App draft banner ids,
        // and getLiveDraftLeague then skips it. Any other dismissal stores either the lasting flag
        // or, inside the Olympic window, the dismissal time. shouldShowPickFavoritesBanner hides
        // the banner for four days after that time.
        pickFavoritesBannerCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long presentMoment = new DateTime(DateTimeZone.UTC).getMillis();
                Integer leagueId = (Integer) mPickFavoritesBanner.getTag();
                if (leagueId != null && leagueId > 0) {
                    Pair<League, DraftScheduleData> leagueDataPair = getLiveDraftLeague();
                    if (leagueDataPair != null) {
                        DraftScheduleData draftScheduleData = leagueDataPair.second;
                        if (draftScheduleData != null) {
                            List<String> listOfBannerIds = App.getApp().getDraftBannerIds();
                            if (listOfBannerIds == null ) {
                                listOfBannerIds = new ArrayList<>();
                            }
                            listOfBannerIds.add(draftScheduleData.asKey(String.valueOf(leagueId)));
                            App.getApp().setDraftBannerIds(listOfBannerIds);
                        }
                    }
                }
                else {
                    if (pickOlympicFavoritesBannerExpirationUtcMillis < presentMoment) {
                        App.getApp().setInvisibleSettings(HAS_DISMISSED_PICK_FAVORITES_BANNER, true);
                    } else {
                        App.getApp().setInvisibleSettings(
                                DISMISSED_PICK_OLYMPIC_FAVORITES_BANNER_TIME_UTC_MILLIS, new DateTime(DateTimeZone.UTC)
                                        .getMillis());
                    }
                }
                mPickFavoritesBanner.setVisibility(View.GONE);
            }
        });

        FragmentManager childFragmentManager = getChildFragmentManager();
        mSectionsPagerAdapter = new GuidePagerAdapter(childFragmentManager, mTabLayout);
        mViewPager = view.findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Only onPageSelected is used: every page reached by a swipe or by setCurrentItem logs its
        // analytics.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                logAnalytics(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mTabLayout = view.findViewById(R.id.tabs);

        // In landscape, the tab width is read from a float dimen resource and set before the tabs
        // are built from the pager.
        if (startOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            TypedValue typedValue = new TypedValue();
            getResources().getValue(R.dimen.guide_page_fill_land_start, typedValue, true);
            float fillWidth  = typedValue.getFloat();
            mTabLayout.setTabWidth(fillWidth);
        }

        mTabLayout.setupWithViewPager(mViewPager);
        // Must follow setupWithViewPager, because that call installs its own selection listener,
        // which this one replaces.
        setOnTabSelectedListenerForTabLayout();

        guideContent = view.findViewById(R.id.guide_content);
        loadingErrorTV = view.findViewById(R.id.tv_load_data_error);

        mView = view;
        guideSortIcon = mView.findViewById(R.id.guide_sort_icon);
        sortContainer = mView.findViewById(R.id.guide_sort_container);
        // Tapping the popup backdrop closes it without changing the sort mode.
        sortContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortContainer.setVisibility(View.GONE);
            }
        });

        rating = sortContainer.findViewById(R.id.switch_rating);
        // Only a real change of mode stores the setting, notifies the sort listeners and swaps the
        // icon. Tapping the mode already active just closes the popup.
        rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSettingsPref.getInstance().isSortByExcitement()) {
                    UserSettingsPref.getInstance().setSortByExcitement(true);
                    handleGuideSortChanged(true);
                    setGuideSortIcon();
                }
                sortContainer.setVisibility(View.GONE);
            }
        });

        time = sortContainer.findViewById(R.id.switch_time);
        // Mirror of the rating handler for sorting by time.
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSettingsPref.getInstance().isSortByExcitement()) {
                    UserSettingsPref.getInstance().setSortByExcitement(false);
                    handleGuideSortChanged(false);
                    sortContainer.setVisibility(View.GONE);
                    setGuideSortIcon();
                }
                sortContainer.setVisibility(View.GONE);
            }
        });

        guideSortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleGuideSortIconClick();
            }
        });

        isDarkTheme = App.getApp().isDarkTheme();
        setGuideSortIcon();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the next tab-selected callback as part of a rebuild, so the saved page survives.
        // Clearing isDataLoaded makes the next onResume refresh.
        isRecreating = true;
        isDataLoaded = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the refresh thread and drops pending messages. Nulling the
        // handler makes the later schedule and cancel calls do nothing.
        Looper looper = mGameListObserversHandler.getLooper();
        if (looper != null) {
            looper.quit();
        }
        mGameListObserversHandler = null;
        gameListObservers.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets a recreated fragment return to the same page index.
        outState.putInt(ARG_ACTIVE_PAGE_POS, mActivePagePos);
        super.onSaveInstanceState(outState);
    }

    public void setOnTabSelectedListenerForTabLayout() {
        mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            // Clears the tab's custom view and redraws it as selected or unselected. A real
            // selection (not during recreation) records the page, moves the pager to it and
            // updates timeline visibility. Tabs at positions past the adapter count get no view. A
            // selectedPos of -1 draws the tab unselected.
            private void updateTabView(TabLayout.Tab tab, boolean selected) {
                tab.setCustomView(null);
                int pos = tab.getPosition();
                if (pos < mSectionsPagerAdapter.getCount()) {
                    int selectedPos = -1;
                    if (selected && !isRecreating) {
                        mActivePagePos = pos;
                        mViewPager.setCurrentItem(mActivePagePos);
                        showHideTimeline();
                        selectedPos = pos;
                    }

                    isRecreating = false;
                    tab.setCustomView(mSectionsPagerAdapter.getTabView(mContainer, pos, selectedPos));
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (mActivePagePos >= 0) { // do nothing for initial onTabSelect by the TabLayout
                    updateTabView(tab, true);
                }
                // The sort popup closes on any tab selection, including the initial one that is
                // otherwise ignored.
                sortContainer.setVisibility(View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabView(tab, false);
            }
        });
    }

    /**
     * Fetches the date list. With true, a changed list resets the page so the default page is
     * chosen again; with false, the user's current day is kept.
     */
    public void refreshGameDates(final boolean originatedFromLeagueMenuChange) {
        GetDataResponse<GameDates> callback = new GetDataResponse<GameDates>() {
            @Override
            public void onSuccess(GameDates mGameDates) {
                if(getActivity() == null){ //activity has been destroyed
                    return;
                }
                showListOrError(true);

                isRecreating = true;

                // When the dates match what is shown and the day has not rolled over, only the
                // banner is updated. The pager is not rebuilt, so timer ticks don't make the view
                // jump.
                GameDates currentData = mSectionsPagerAdapter.mGameDates;
                if (currentData != null && mSectionsPagerAdapter.mGameDates.equals(mGameDates) &&
                        mSectionsPagerAdapter.todayDate.equals(LocalDate.now())) {
                    if (mPickFavoritesBanner != null) {
                        updateBannerText();
                        mPickFavoritesBanner.setVisibility(shouldShowPickFavoritesBanner() ? View.VISIBLE : View.GONE);
                    }
                } else {
                    if (mPickFavoritesBanner != null) {
                        mPickFavoritesBanner.setVisibility(View.GONE);
                        updateBannerText();
                    }

                    int activeDateId = -1;
                    if (originatedFromLeagueMenuChange) {
                        mActivePagePos = -1;
                        hideTimeline();
                    }

                    // Turns the current page into an id that still holds when the list changes:
                    // the date digits followed by a status digit. The stored today page becomes
                    // the current date with status 1. If the stored day is before the current one,
                    // the status is 0; if after, 2. Otherwise the status is 2 minus the day's
                    // status, so a day status of 2 gives 0.
                    if (mActivePagePos >= 0 && mSectionsPagerAdapter.mGameDates != null) {
                        List<GameList> list = mSectionsPagerAdapter.mGameDates.gameDateList;
                        if (!Helper.isEmpty(list) && list.size() > 0) {
                            GameList day = list.get(mActivePagePos);

                            LocalDate newDate = day.date;
                            LocalDate currentDate = mSectionsPagerAdapter.todayDate;
                            LocalDate todayDate = LocalDate.now();

                            int newStatus = 2 - day.status;
                            if (currentDate.equals(newDate)) {
                                newDate = todayDate;
                                newStatus = 1;
                            } else if (currentDate.isBefore(todayDate)) {
                                newStatus = 0;
                            } else if (currentDate.isAfter(todayDate)) {
                                newStatus = 2;
                            }

                            // Eight date digits plus one status digit make nine digits, which fits
                            // below Integer.MAX_VALUE.
                            activeDateId = Integer.parseInt(newDate.toString("yyyyMMdd") + newStatus);
                        }
                    }

                    // Storing the new day here is what the equality checks above compare against
                    // on the next fetch.
                    mSectionsPagerAdapter.todayDate = LocalDate.now();
                    Log.d(App.LOG_TAG, "updating game dates");
                    mSectionsPagerAdapter.mGameDates = mGameDates;
                    mSectionsPagerAdapter.notifyDataSetChanged();

                    // getInitialPagePosition maps the id back to an index in the new list; passing
                    // -1 below asks for its default page instead.
                    if (activeDateId > 0) {
                        // activeDateId is the date as yyyyMMdd followed by the status digit
                        mActivePagePos = mSectionsPagerAdapter.mGameDates.getInitialPagePosition(activeDateId);
                    }

                    if (mSectionsPagerAdapter.mGameDates != null) {
                        int delay = 0;
                        // A known page is posted with no delay. A page chosen fresh is posted
                        // after 500 ms.
                        if (mActivePagePos < 0) {
                            delay = 500;
                            mActivePagePos = mSectionsPagerAdapter.mGameDates.getInitialPagePosition(-1);
                        }
                        Log.i(App.LOG_TAG, "current pos:"+mActivePagePos+" gamedatesize: "+mSectionsPagerAdapter.mGameDates.gameDateList.size());
                        // Clamps to the last page; with no pages this gives -1.
                        mActivePagePos = Math.min(mActivePagePos, mSectionsPagerAdapter.getCount()-1);
                        mViewPager.postDelayed(new Runnable() {
                            public void run() {
                                mViewPager.setCurrentItem(mActivePagePos, false);

                                // Hack to trigger onPageSelected() callback even we are using the initial page!
                                // THis is needed to run analytics...
                                if (mViewPager.getChildCount() > 0) {
                                    // Fake-drag failures are only logged, so the timeline, banner
                                    // and analytics steps below still run.
                                    try {
                                        mViewPager.beginFakeDrag();
                                        mViewPager.fakeDragBy(0.00000001f);
                                        mViewPager.endFakeDrag();
                                    } catch (Exception e) {
                                        Log.w(App.LOG_TAG, "Exception with fake drag: " + e);
                                    }
                                }

                                showHideTimeline();
                                if (mPickFavoritesBanner != null) { //update visibility again, in case it's loaded after update, but btw refresh of the data
                                    if (shouldShowPickFavoritesBanner()) {
                                        updateBannerText();
                                        mPickFavoritesBanner.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (mActivePagePos == 0) {
                                    logAnalytics(0);
                                }

                            }
                        }, delay);

                        // After notifyDataSetChanged the tabs are redrawn directly with
                        // mActivePagePos as the selected one, since the listener skips the rebuild
                        // callback while isRecreating is set.
                        for (int pos = 0; pos < mTabLayout.getTabCount(); pos++) {
                            TabLayout.Tab tab = mTabLayout.getTabAt(pos);
                            if (tab != null) {
                                tab.setCustomView(null);
                                tab.setCustomView(mSectionsPagerAdapter.getTabView(mContainer, pos, mActivePagePos));
                            }
                        }
                    }

                    setTimelineArrows();
                }
                // Hidden after every successful fetch, including those that found the data
                // unchanged.
                mLoadingIcon.setVisibility(View.GONE);
            }

            @Override
            public void onError(VolleyError err) {
                // Only a missing connection switches to the error text; other failures leave the
                // current list showing.
                if (err instanceof NoConnectionError) {
                    showListOrError(false);
                }
            }

            @Override
            public void onError(int statusCode, String errMsg) {
            }
        };

        // The request is sent only when online. Either way, the list or error view is then set on
        // the UI thread from the current connectivity, because this method can run on the refresh
        // thread.
        if (Helper.isInternetConnected()) {
            new GetGameDates(Helper.getLeagueMenuParams(), App.getApp().getGuideLeagueIds(), callback).getData();
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showListOrError(Helper.isInternetConnected());
                }
            });
        }
    }

    /**
     * true shows the guide content; false shows the load error text instead.
     */
    private void showListOrError(boolean noError){
        loadingErrorTV.setVisibility(noError ? View.GONE : View.VISIBLE);
        guideContent.setVisibility(noError ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onListFragmentInteraction(Game item, boolean showInTab) {
        // Forwarded with showInTab false. onPause is then called directly to stop the page timers
        // and close the sort popup while the game opens.
        listener.onListFragmentInteraction(item, false); // guide doesn't do in tab...
        onPause();
    }

    @Override
    public void onTeamDetailsSelected(int leagueId, int teamId1, int teamId2, boolean showInTab) {

    }

    @Override
    public void onTeamDetailsSelected(int leagueId, int teamId1, int teamId2,
                                      boolean showInTab,int seed) {

    }

    @Override
    public void onTeamDetailsSelected(int leagueId, int selectedYear, int teamId,
                                      int selectedleaderSelectionTypeId, boolean showInTab, String statGroup) {

    }

    @Override
    public void onPageResumed() {
    }

    @Override
    public void onLeagueMenuChange() {
        leagueMenuStart = UserFavoritePref.getInstance().getGuideLeagueMenuName();
        mSectionsPagerAdapter = new GuidePagerAdapter(getChildFragmentManager(), mTabLayout);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        setOnTabSelectedListenerForTabLayout();
        mActivePagePos = -1;
        mSectionsPagerAdapter.notifyDataSetChanged();
        if (mPickFavoritesBanner != null) {
            mPickFavoritesBanner.setVisibility(View.GONE);
        }

        showHideTimeline();

        if(mLoadingIcon != null){
            mLoadingIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * For each page code, the pending message is removed first, so at most one message per code
     * waits. A new one is sent only when the config has guide rates and the code's seconds are
     * positive. A zero, negative or unknown rate leaves that page without a timer. For example, a
     * today_live rate of 30 sends REFRESH_PAGE_TODAY_LIVE after Helper.secondsToMs(30).
     */
    public void setupGameListObserverHandler(int refreshPage) {

        if (mGameListObserversHandler != null) {
            int[] pages = refreshPage == REFRESH_PAGES_ALL ? REFRESH_PAGES_ALL_ARRAY : new int[]{refreshPage};

            for (int i : pages) {
                mGameListObserversHandler.removeMessages(i);

                AppConfigModel conf = App.getApp().getAppConfigData();
                if (conf != null && conf.refresh_rates != null && conf.refresh_rates.guide != null) {
                    int refreshSeconds = getRefreshTime(conf.refresh_rates.guide, i);
                    if (refreshSeconds > 0) {
                        mGameListObserversHandler
                                .sendEmptyMessageDelayed(i, Helper.secondsToMs(refreshSeconds));
                    }
                }
            }
        }
    }

    /**
     * Only removes pending messages; the thread keeps running until onDestroy.
     */
    public void cancelGameListObserverHandler() {
        if (mGameListObserversHandler != null) {
            for (int i : REFRESH_PAGES_ALL_ARRAY) {
                mGameListObserversHandler.removeMessages(i);
            }
        }
    }

    /**
     * With checkAnalytics set, the current page is logged first, but only when online and the
     * league menu has not changed since it was captured.
     */
    public void forceRefresh(boolean checkAnalytics) {
        if(checkAnalytics && Helper.isInternetConnected()) {
            String currentleagueMenu = UserFavoritePref.getInstance().getGuideLeagueMenuName();
            if (mViewPager != null && leagueMenuStart.equalsIgnoreCase(currentleagueMenu)) {
                logAnalytics(mViewPager.getCurrentItem());
            }
        }
        // Passing true means that if the fetched dates differ, the pager lands on the default page
        // instead of the previous one.
        refreshGameDates(true);
        notifyObservers(true, REFRESH_PAGES_ALL);
        setupGameListObserverHandler(REFRESH_PAGES_ALL);
    }

    /**
     * Runs on the caller's thread: the refresh thread for timer messages, or the thread that
     * called forceRefresh. An observer is refreshed when its lifecycle moment equals the page, or
     * when the page is REFRESH_PAGES_ALL.
     */
    private void notifyObservers(boolean isForced, int page) {
        synchronized (gameListObservers) {
            for (IGameListObserver observer : gameListObservers) {
                int pagePosForObserver = observer.getGameLifecycleMoment();
                if (page == REFRESH_PAGES_ALL || pagePosForObserver == page) {
                    Helper.log("GuideFragment", " notifyObservers calling starting onRefresh for "  + page);
                    observer.onRefresh(isForced);
                }
            }
        }
    }

    /**
     * No duplicate check, so an observer added twice gets onRefresh twice for each match.
     */
    public void addObserver(IGameListObserver observer) {
        gameListObservers.add(observer);
    }

    public void removeObserver(IGameListObserver observer) {
        gameListObservers.remove(observer);
    }

    @Override
    public void onTabFragmentSelected() {
        forceRefresh(true);
    }

    @Override
    public void onTabFragmentReSelected() {

    }

    @Override
    public void onTabFragmentUnSelected() {
        cancelGameListObserverHandler();
        if(sortContainer != null) {
            sortContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the page lists. getGameLifecycleMoment returns one of the REFRESH_* page
     * codes, which decides which timer refreshes that list.
     */
    public interface IGameListObserver {
        void onRefresh(boolean isForced);
        int getGameLifecycleMoment();
    }

    /**
     * Logs only when the parent tab is selected and actually visible and this fragment is resumed.
     * instantiateItem returns the page fragment for that position, and the cast expects every page
     * to be a GameListFragment.
     */
    private void logAnalytics(int pos) {
        MainActivityFragment activityFragment = (MainActivityFragment) getParentFragment();
        if (activityFragment != null && activityFragment.isSelectedTab() && activityFragment.isActualVisibleFragment() && isResumed){
            FragmentStatePagerAdapter adapterViewPager =
                    (FragmentStatePagerAdapter) mViewPager.getAdapter();
            if (adapterViewPager != null && adapterViewPager.getCount() > 0 &&
                    pos < adapterViewPager.getCount()) {
                GameListFragment fragment =
                        (GameListFragment) adapterViewPager.instantiateItem(mViewPager, pos);
                if (fragment != null) {
                    fragment.logAnalytics();
                }
            }
        }
    }

    /**
     * Starts from the lasting dismissal flag. Inside the Olympic window, dismissal instead means a
     * stored time within the last four days, so the banner comes back four days after it was
     * closed. It then checks favorites: inside the window, any Olympic favorite hides it. Outside,
     * favorites hide it only when the tag is not a draft league, so a draft banner shows even to
     * users with favorites.
     */
    private boolean shouldShowPickFavoritesBanner() {
        boolean hasDismissedBanner = App.getApp().getInvisibleSetting(HAS_DISMISSED_PICK_FAVORITES_BANNER, false);

        long presentMoment = new DateTime(DateTimeZone.UTC).getMillis();

        if (App.getApp().isOlympicsApp() && presentMoment < pickOlympicFavoritesBannerExpirationUtcMillis) {
            long utcMillisDismissedOlympicBanner =
                    App.getApp().getInvisibleSettingLong(DISMISSED_PICK_OLYMPIC_FAVORITES_BANNER_TIME_UTC_MILLIS, 0l);

            long utcMillisRecurrenceWeekOfOlympicBanner =
                    new DateTime(utcMillisDismissedOlympicBanner, DateTimeZone.UTC)
                            .plusDays(4)
                            .getMillis();

            // A stored time of 0 means never dismissed; otherwise the banner stays hidden while
            // now is at most four days after the dismissal.
            hasDismissedBanner = utcMillisDismissedOlympicBanner > 0 && utcMillisRecurrenceWeekOfOlympicBanner >= presentMoment;
        }

        int hasUserPickedFavorites = App.getApp().isOlympicsApp() && presentMoment < pickOlympicFavoritesBannerExpirationUtcMillis ?
                UserFavoritePref.getInstance().getAllOlympicFavorites() != null && UserFavoritePref.getInstance().getAllOlympicFavorites().size() > 0 ? 1 : 0 :
                (mPickFavoritesBanner.getTag() == null || (Integer) mPickFavoritesBanner.getTag() <= 0) &&
                        UserFavoritePref.getInstance().getAllFavorites() != null && UserFavoritePref.getInstance().getAllFavorites().size() > 0
                        ? 1 : 0;

        return hasUserPickedFavorites == 0 && !hasDismissedBanner;
    }

    /**
     * An unknown code returns -1, which setupGameListObserverHandler treats as no timer.
     */
    private int getRefreshTime(final AppConfigModel.RefreshModel refreshModel, int page) {
        if (page == REFRESH_PAGES_PAST) {
            return refreshModel.past;
        } else if (page == REFRESH_PAGE_TODAY_UPCOMING) {
            return refreshModel.today_upcoming;
        } else if (page == REFRESH_PAGE_TODAY_LIVE) {
            return refreshModel.today_live;
        } else if (page == REFRESH_PAGE_TODAY_COMPLETE) {
            return refreshModel.today_completed;
        } else if (page == REFRESH_PAGES_FUTURE) {
            return refreshModel.future;
        }
        return -1;
    }

    /**
     * Returns the first draft whose start-to-end range strictly contains now, whose type is
     * draft_banner_league and whose asKey value has not been dismissed. The map's key order
     * decides which league wins, and null means none. Keys are parsed as Integer league ids.
     */
    private Pair<League, DraftScheduleData> getLiveDraftLeague() {
        List<String> listOfBannerIds = App.getApp().getDraftBannerIds();
        Map<String, List<DraftScheduleData>> allDrafts = App.getApp().getDraftScheduleData();

        DateTime presentMoment = DateTime.now();
        if (!Helper.isEmpty(allDrafts)) {
            Iterator<String> leagueIdIterator = allDrafts.keySet().iterator();
            while (leagueIdIterator.hasNext()) {
                String currentLeagueId = leagueIdIterator.next();
                List<DraftScheduleData> currentDraftList = allDrafts.get(currentLeagueId);
                if (!Helper.isEmpty(currentDraftList)) {
                    Iterator<DraftScheduleData> draftIterator = currentDraftList.iterator();
                    while (draftIterator.hasNext()) {
                        DraftScheduleData current = draftIterator.next();
                        if (presentMoment.isAfter(current.getStartDateTime()) &&
                                presentMoment.isBefore(current.getEndDateTime()) &&
                                "draft_banner_league".equalsIgnoreCase(current.type)) {
                            if (listOfBannerIds == null || !listOfBannerIds.contains(current.asKey(currentLeagueId))) {
                                return new Pair<>(League.getLeagueById(Integer.valueOf(currentLeagueId)), current);
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Order matters: the default text with tag 0 comes first, then a live draft replaces the text
     * and tag, then the Olympic window replaces only the text. In that last case the tag keeps the
     * draft league id, so a tap still opens its brackets.
     */
    private void updateBannerText() {
        //default text
        CustomTextView bannerText =  mPickFavoritesBanner.findViewById(R.id.pick_favorites_banner_text);
        bannerText.setText(R.string.favorites_banner_text);
        mPickFavoritesBanner.setTag(0);
        // A live draft not dismissed yet turns it into that league's draft banner.
        Pair<League, DraftScheduleData> liveDraft = getLiveDraftLeague();
        if (liveDraft != null && liveDraft.first != null) {
            mPickFavoritesBanner.setTag(liveDraft.first.id);
            bannerText.setText(getString(R.string.draft_banner_text, liveDraft.first.shortName));
        }

        long presentMoment = new DateTime(DateTimeZone.UTC).getMillis();
        if (App.getApp().isOlympicsApp() && presentMoment <= pickOlympicFavoritesBannerExpirationUtcMillis) {
            bannerText.setText(R.string.favorites_olympics_banner_text);
        }
    }


    /**
     * Shows the stored sort mode, using dark or light drawables chosen by isDarkTheme.
     */
    private void setGuideSortIcon() {
        if (!UserSettingsPref.getInstance().isSortByExcitement()) {
            guideSortIcon
                    .setImageResource(isDarkTheme ? R.drawable.sort_by_indicator_time_dark : R.drawable.sort_by_indicator_time);
        } else {
            guideSortIcon
                    .setImageResource(isDarkTheme ? R.drawable.sort_by_indicator_rating_dark : R.drawable.sort_by_indicator_rating);
        }
    }

    /**
     * Opens the popup and marks the stored mode's option as activated, so exactly one of the two
     * is highlighted.
     */
    private void handleGuideSortIconClick() {
        sortContainer.setVisibility(View.VISIBLE);
        boolean isByExcitement = UserSettingsPref.getInstance().isSortByExcitement();
        time.setActivated(!isByExcitement);
        rating.setActivated(isByExcitement);
    }

    /**
     * Implemented by pages that reorder their games when the sort mode changes.
     */
    interface SortTypeChangesListener {
        void onSortTypeChanged(boolean isByExcitement);
    }

    void registerSortTypeChangesListener(SortTypeChangesListener listener) {
        listenersMap.add(listener);
    }

    void unRegisterSortTypeChangesListener(SortTypeChangesListener listener) {
        listenersMap.remove(listener);
    }

    /**
     * Called from the sort popup clicks on the UI thread, only after the stored setting has
     * changed.
     */
    private void handleGuideSortChanged(boolean isByExcitement) {
        for (SortTypeChangesListener listener : listenersMap) {
            listener.onSortTypeChanged(isByExcitement);
        }
    }

    private void setTimelineArrows() {

    }

    private void setupDebugTime() {

    }

}
