/*
 * Shows a watch tab: one date page per entry in a ViewPager with custom tabs, plus a second
 * ViewPager of featured hero cards, both filled from a GetWatchDates request built from the
 * WatchFilterViewHelper filter map. refreshData fetches the data and attachAdapter applies it,
 * either rebuilding the date adapter or telling registered observers to reload. Each completed
 * fetch schedules MSG_REFRESH_TODAY on a background HandlerThread, whose handler calls refreshData
 * again, so reloading repeats only while the tab is selected and a positive rate is configured.
 * Pausing or unselecting the tab removes pending messages, and onDestroy quits the looper.
 * Analytics loggers are registered per page position and fire when a page is selected or the
 * fragment resumes.
 */
package com.zalsavan.addison.activity.watch;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.ScoresGlide;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.guide.GuideTabLayout;
import com.zalsavan.addison.activity.guide.details.GameDetailsContainerFragment;
import com.zalsavan.addison.analytics.IAnalyticsLogger;
import com.zalsavan.addison.model.WatchDatesItem;
import com.zalsavan.addison.task.GetWatchDates;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.GameList;
import com.zalsavan.libaddison.model.WatchTab;
import com.zalsavan.libaddison.model.config.AppConfigModel;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

public class WatchContainerFragment extends BaseAddisonFragment implements MainActivity.ITabFragmentSelectionChanged {
    /**
     * Message codes for the refresh handler: only MSG_REFRESH_TODAY is acted on by handleMessage,
     * while both codes select which observers notifyObservers reaches and both are removed on
     * pause or unselect.
     */
    private static final int MSG_REFRESH_TODAY = 100;
    private static final int MSG_REFRESH_OTHERS = 101;
    private static final String TAG = "WatchTabContainer";

    private WatchPagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Index of the selected date page, set when a new adapter is attached and when a tab is
     * selected; drives tab styling and analytics.
     */
    private int mActivePagePos = 0;
    private CustomTextView errorView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private View mView;
    /**
     * Fraction of the hero pager width each featured page takes (0.95 portrait, 0.5 landscape),
     * returned by FeaturedRecycler.getPageWidth.
     */
    private float heroAdapterPageWidth;
    private ViewGroup mContainer;
    private int heightForHero;
    /**
     * Orientation last seen, compared in onConfigurationChanged to detect a rotation.
     */
    private int startOrientation;
    /**
     * Ratio future / today_live from config, e.g. 300 / 30 = 10, so every 10th refresh cycle also
     * notifies slow observers; integer division, and it stays 0 when config is missing, which
     * turns those notifications off.
     */
    private int otherRoundsPerToday;
    /**
     * Refresh cycles since the date adapter was last rebuilt; reset to 1 on rebuild and tested
     * modulo otherRoundsPerToday.
     */
    private int currentRefresh;
    private View loadingView;
    private View timeline;

    /**
     * Handler on the background refresh looper; set to null in onDestroy, which is why callers
     * check it first.
     */
    private Handler refreshHandler;
    private ViewPager watchFeatureHeroRv;
    /**
     * Page-position keyed loggers, looked up by logAnalytics.
     */
    private SparseArray<IAnalyticsLogger> analyticsLoggerSparseArray = new SparseArray<>();
    private GuideTabLayout tabLayout;
    private WatchFilterViewHelper watchFilterViewHelper;
    /**
     * The synchronized list guards single calls, but iteration still needs a synchronized block on
     * the list itself, which is why each loop below locks gameListObservers.
     */
    private final List<GameDetailsContainerFragment.IGameDataObserver> gameListObservers = Collections.synchronizedList(new ArrayList<GameDetailsContainerFragment.IGameDataObserver>());
    private SparseArray<Long> debugSparseArray;
    /**
     * Gate for setupGameListObserverHandler: while false, no new refresh is scheduled.
     */
    boolean tabIsSelected;

    @Override
    public void onTabFragmentSelected() {
        tabIsSelected = true;
        synchronized (gameListObservers) {
            for (GameDetailsContainerFragment.IGameDataObserver observer : gameListObservers) {
                observer.onDataChanged(null, true);
            }
        }
        refreshData();
        watchFilterViewHelper.updateFilterCarousel();
        watchFilterViewHelper.hideAddFilter();

        if (adapter != null) {
            logAnalytics(mActivePagePos);
        }
    }

    @Override
    public void onTabFragmentUnSelected() {
        tabIsSelected = false;
        if (refreshHandler != null) {
            refreshHandler.removeMessages(MSG_REFRESH_TODAY);
            refreshHandler.removeMessages(MSG_REFRESH_OTHERS);
        }
    }

    @Override
    public void onTabFragmentReSelected() {
    }

    @Override
    protected void onInternetChanged(boolean isOnline) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HandlerThread refreshHandlerThread = new HandlerThread("watch_tab_refresh");
        refreshHandlerThread.start();
        AppConfigModel configModel = App.getApp().getAppConfigData();
        if (configModel != null && configModel.refresh_rates != null && configModel.refresh_rates.guide != null
                && configModel.refresh_rates.guide.today_live != 0) {
            otherRoundsPerToday = configModel.refresh_rates.guide.future / configModel.refresh_rates.guide.today_live;
        }

        setupDebugTime();
        refreshHandler = new Handler(refreshHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_REFRESH_TODAY) {
                    refreshData();
                }
            }
        };
        App.getApp().setGuideLeagueIds(App.getApp().generateGuideAllLeaguesIds());
    }


    /**
     * Routes by observer speed: MSG_REFRESH_TODAY reaches only observers with fastRefresh set,
     * MSG_REFRESH_OTHERS only the others, and any other code reaches none. Data is always passed
     * as null, so observers load on their own.
     */
    private void notifyObservers(boolean init, int msgType) {
        Helper.log(TAG, " apiurl notifyObservers " + msgType);
        synchronized (gameListObservers) {
            for (GameDetailsContainerFragment.IGameDataObserver dataObserver : gameListObservers) {
                if (msgType == MSG_REFRESH_TODAY && dataObserver.fastRefresh) {
                    dataObserver.onDataChanged(null, init);
                } else if (msgType == MSG_REFRESH_OTHERS && !dataObserver.fastRefresh) {
                    dataObserver.onDataChanged(null, init);
                }
            }
        }
    }

    /**
     * add and remove take the list's own lock, so they cannot interleave with the synchronized
     * loops in notifyObservers.
     */
    public void addObserver(GameDetailsContainerFragment.IGameDataObserver gameDataObserver) {
        gameListObservers.add(gameDataObserver);
    }

    public void removeObserver(GameDetailsContainerFragment.IGameDataObserver gameDataObserver) {
        gameListObservers.remove(gameDataObserver);
    }

    /**
     * Keeps at most one pending message per code by removing the old one before posting. Delay
     * comes from config, e.g. today_live 30 gives a 30 second delay via Helper.secondsToMs.
     * Missing config or a rate of 0 or less schedules nothing, which ends the periodic loop until
     * the next refresh, resume or tab selection.
     */
    public void setupGameListObserverHandler(int msg_whatId) {
        if (refreshHandler != null && tabIsSelected) {
            refreshHandler.removeMessages(msg_whatId);
            long timeDelay;
            AppConfigModel configModel = App.getApp().getAppConfigData();
            int seconds = 0;
            if (configModel != null && configModel.refresh_rates != null && configModel.refresh_rates.guide != null) {
                seconds = getRefreshTime(configModel.refresh_rates.guide, msg_whatId);
            }
            if (seconds <= 0) {
                return;
            }
            timeDelay = Helper.secondsToMs(seconds);
            refreshHandler.sendEmptyMessageDelayed(msg_whatId, timeDelay);
        }
    }

    private void setupDebugTime() {
    }

    private int getRefreshTime(AppConfigModel.RefreshModel refreshModel, int msg_whatId) {
        // Any code other than MSG_REFRESH_TODAY gets the future rate.
        return msg_whatId == MSG_REFRESH_TODAY ? refreshModel.today_live : refreshModel.future;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContainer = container;
        Resources resources = getResources();
        startOrientation = resources.getConfiguration().orientation;
        calculatePagerHeight(startOrientation);
        return inflater.inflate(R.layout.fragment_container_watch, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        viewPager = (ViewPager) view.findViewById(R.id.watch_container);
        tabLayout = (GuideTabLayout) view.findViewById(R.id.tabs);
        loadingView = view.findViewById(R.id.watch_loading_icon);
        loadingView.setVisibility(View.VISIBLE);
        watchFeatureHeroRv = view.findViewById(R.id.watch_feature_hero_rv);
        ViewGroup.LayoutParams layoutParams = watchFeatureHeroRv.getLayoutParams();
        // Height from calculatePagerHeight, written onto the pager's existing layout params.
        layoutParams.height = heightForHero;
        watchFeatureHeroRv.setPageMargin(LibHelper.pxFromDp(5));
        watchFeatureHeroRv.setPageMarginDrawable(R.color.black);
        watchFilterViewHelper = new WatchFilterViewHelper(view, new WatchFilterViewHelper.ChangesListener() {
            @Override
            public void onMenuSelectionChanged() {
                loadingView.setVisibility(View.VISIBLE);
                // Nulling the adapter and detaching it from the pager makes attachAdapter rebuild
                // every page for the new filter, not just notify observers.
                adapter = null;
                viewPager.setAdapter(null);
                refreshData();
            }

            @Override
            public Fragment getFragment() {
                return WatchContainerFragment.this;
            }
        });
        watchFilterViewHelper.showFilterCarousel();
        timeline = view.findViewById(R.id.guide_timeline);
        errorView = (CustomTextView) view.findViewById(R.id.tv_load_data_error);
        errorView.setText("No Streamable Events");

        CoordinatorLayout.LayoutParams layoutParamsAppBar = (CoordinatorLayout.LayoutParams) view.findViewById(R.id.appBar)
                .getLayoutParams();

        AppBarLayout.Behavior.DragCallback dragCallback = new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {

                // Dragging the app bar is allowed only when the date pager has at least one page.
                return viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0;
            }
        };
        // An existing behavior gets the callback; otherwise a new Behavior is created and
        // installed so the callback still applies.
        final AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParamsAppBar.getBehavior();
        if (behavior != null) {
            behavior.setDragCallback(dragCallback);
        } else {
            AppBarLayout.Behavior appBarLayoutBehavior = new AppBarLayout.Behavior();
            appBarLayoutBehavior.setDragCallback(dragCallback);
            layoutParamsAppBar.setBehavior(appBarLayoutBehavior);
        }
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Forces the next attachAdapter to rebuild instead of only notifying observers.
                adapter = null;
                refreshData();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Disables pull-to-refresh while the user drags pages sideways, so a horizontal
                // swipe is not taken as a vertical refresh gesture.
                swipeRefreshLayout.setEnabled(state != ViewPager.SCROLL_STATE_DRAGGING);
            }
        });
        refreshData();
    }

    /**
     * Asynchronous fetch using the current filter map. On success, results are dropped if the
     * fragment was destroyed; otherwise they are applied, the loading view hides and the next
     * cycle is scheduled. On either error the next cycle is still scheduled and the spinner stops,
     * but the loading view and existing pages are left unchanged.
     */
    private void refreshData() {
        new GetWatchDates(new GetDataResponse<WatchDatesItem>() {
            @Override
            public void onSuccess(WatchDatesItem watchDatesItem) {
                if (WatchContainerFragment.this.isDestroyed) {
                    return;
                }
                attachAdapter(watchDatesItem);
                loadingView.setVisibility(View.GONE);
                setupGameListObserverHandler(MSG_REFRESH_TODAY);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError error) {
                setupGameListObserverHandler(MSG_REFRESH_TODAY);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(int errorStringId, String errorMessage) {

                setupGameListObserverHandler(MSG_REFRESH_TODAY);
                swipeRefreshLayout.setRefreshing(false);
            }
        }, getFilterRequestMap()).getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Looper looper = refreshHandler.getLooper();
        if (looper != null) {
            looper.quit();
        }
        refreshHandler = null;
    }

    // yyyyMMdd followed by (2 - type), so keys sort by date first
    public int toDateKey(LocalDate localDate, int type) {
        return Integer.parseInt(localDate.toString("yyyyMMdd") + (2 - type));
    }

    /**
     * Updates the hero adapter in place, or creates it, even when the data is null. Finds today's
     * page by binary search over date keys, so getDateStatus must return them in ascending key
     * order. Rebuilds the date adapter when none exists or the page count changed; otherwise it
     * bumps currentRefresh and notifies fast observers. Null or empty data keeps the old position
     * and rebuilds only if no adapter exists.
     */
    private void attachAdapter(WatchDatesItem watchDatesItem) {
        FeaturedRecycler featuredRecycler = (FeaturedRecycler) watchFeatureHeroRv.getAdapter();
        List<WatchDatesItem.Featured> featured_details = watchDatesItem == null ? null : watchDatesItem.featured_details;
        if (featuredRecycler == null) {
            watchFeatureHeroRv.setAdapter(new FeaturedRecycler(featured_details));
        } else {
            featuredRecycler.featured_details = featured_details;
            featuredRecycler.notifyDataSetChanged();
        }


        boolean newAdapter = adapter == null;
        int newPosition = mActivePagePos;
        if (watchDatesItem != null && watchDatesItem.getDatesCount() > 0) {
            List<Integer> dateList = new ArrayList<>();
            for (int i = 0; i < watchDatesItem.getDatesCount(); i++) {
                Pair<Integer, LocalDate> localDateStatus = watchDatesItem.getDateStatus(i);
                dateList.add(toDateKey(localDateStatus.second, localDateStatus.first));
            }
            // Searches for today with type 1; if the key is absent, binarySearch returns
            // -(insertion point) - 1, e.g. -2 becomes pos 1, the first date after today.
            int pos = Collections.binarySearch(dateList, toDateKey(new LocalDate(), 1));
            if (pos < 0) pos = -(pos + 1);
            // If every date is before today, pos equals the count, one past the last page.
            newPosition = Math.min(pos, watchDatesItem.getDatesCount());
            if (!newAdapter) {
                newAdapter = dateList.size() != adapter.getCount();
            }
        }

        if (newAdapter) {

            currentRefresh = 1;
            // Removes the previous TabSelection so only the one added below reacts to tab changes.
            tabLayout.clearOnTabSelectedListeners();
            adapter = new WatchPagerAdapter(getChildFragmentManager(), watchDatesItem);
            viewPager.setAdapter(adapter);
            // Keeps up to three neighbouring pages alive, fewer when there are fewer dates.
            viewPager.setOffscreenPageLimit(Math.min(3, adapter.getCount()));
            mActivePagePos = newPosition;
            viewPager.setCurrentItem(mActivePagePos);
            tabLayout.addOnTabSelectedListener(new TabSelection(viewPager));
            // setupWithViewPager rebuilds the tabs from the adapter, which is why custom views are
            // applied afterwards in the loop below.
            tabLayout.setupWithViewPager(viewPager);
            // Half a second later, once the pager has children, applies a near-zero fake drag; any
            // exception is only logged.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewPager.getChildCount() > 0) {
                        try {
                            viewPager.beginFakeDrag();
                            viewPager.fakeDragBy(0.00000001f);
                            viewPager.endFakeDrag();
                        } catch (Exception e) {
                            Log.w(App.LOG_TAG, "Exception with fake drag: " + e);
                        }
                    }
                }
            }, 500);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    // Clears the old custom view before installing the restyled one for this
                    // position.
                    tab.setCustomView(null);
                    tab.setCustomView(adapter.getTabView(mContainer, i, mActivePagePos));
                }
            }
            showHideTimeline();
            setTimelineArrows();
        } else {
            currentRefresh++;
            notifyObservers(false, MSG_REFRESH_TODAY);
        }
        Helper.log(TAG, " apiurl attach " + otherRoundsPerToday + " currentRefresh " + currentRefresh);


        // With ratio 10, a rebuild sets the count to 1 and later reuses raise it, so the 10th
        // cycle also notifies slow observers; with ratio 1 every cycle does, including the rebuild
        // itself.
        if (otherRoundsPerToday > 0 && currentRefresh % otherRoundsPerToday == 0) {

            notifyObservers(false, MSG_REFRESH_OTHERS);
        }
    }

    private void setTimelineArrows() {
    }


    private void hideTimeline() {
        ((LinearLayout) mView.findViewById(R.id.guide_timeline)).setVisibility(View.INVISIBLE);
    }

    /**
     * With no dates, the timeline and pager are hidden and the error text set in onViewCreated is
     * shown.
     */
    private void showHideTimeline() {
        int count = adapter.getCount();
        timeline.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        errorView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Request parameters for GetWatchDates, built from the filter selection.
     */
    HashMap<String, String> getFilterRequestMap() {
        return watchFilterViewHelper.generateWatchTabFilterMap();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (watchFilterViewHelper != null) {
            watchFilterViewHelper.updateAddFilter();
        }
    }

    public WatchTab getSelectedFilerPosition() {
        return watchFilterViewHelper.getSelectedFilerPosition();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (startOrientation != newConfig.orientation) {
            if (watchFeatureHeroRv != null && watchFeatureHeroRv.getAdapter() != null) {
                calculatePagerHeight(newConfig.orientation);
                int prev = watchFeatureHeroRv.getCurrentItem();
                ViewGroup.LayoutParams layoutParams = watchFeatureHeroRv.getLayoutParams();
                layoutParams.height = heightForHero;
                watchFeatureHeroRv.setAdapter(watchFeatureHeroRv.getAdapter());
                watchFeatureHeroRv.setCurrentItem(prev, true);
            }
        }
        startOrientation = newConfig.orientation;
    }

    /**
     * Hero height is 16:9 of the screen width scaled by the page fraction, e.g. portrait width
     * 1080 gives 1080 × 0.5625 × 0.95 = 577 px and landscape width 1920 gives 540 px. Needs an
     * attached activity.
     */
    private void calculatePagerHeight(int orientation) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = getActivity();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            heroAdapterPageWidth = 0.95f;
            heightForHero = (int) (width * (9.0 / 16) * heroAdapterPageWidth);
        } else {
            heroAdapterPageWidth = 0.5f;
            heightForHero = (int) (width * (9.0 / 16) * heroAdapterPageWidth);
        }
    }

    public View getAddMoreView() {
        return getView().findViewById(R.id.item_view_watch_tab_add_more);
    }



    @Override
    public void onPause() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(MSG_REFRESH_TODAY);
            refreshHandler.removeMessages(MSG_REFRESH_OTHERS);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Restarts the refresh cycle, which setupGameListObserverHandler allows only while the tab
        // is selected.
        setupGameListObserverHandler(MSG_REFRESH_TODAY);
        super.onResume();
        if (adapter != null) {
            logAnalytics(mActivePagePos);
        }
    }

    /**
     * Logs only when the parent is the selected, visible tab fragment, this fragment is resumed,
     * and the position still exists in the current adapter.
     */
    private void logAnalytics(int position) {
        MainActivityFragment mainActivityFragment = (MainActivityFragment) getParentFragment();
        if (mainActivityFragment != null && mainActivityFragment.isSelectedTab() && mainActivityFragment.isActualVisibleFragment()
                && isResumed) {
            IAnalyticsLogger analyticsLogger = analyticsLoggerSparseArray.get(position);
            if (analyticsLogger != null && position < adapter.getCount()) {
                analyticsLogger.logAnalytics();
            }
        }
    }

    /**
     * A later put for the same position replaces the earlier logger.
     */
    void addAnalyticsListener(IAnalyticsLogger analyticsLogger, int position) {
        analyticsLoggerSparseArray.put(position, analyticsLogger);
    }

    void removeAnalyticsListener(int position) {
        analyticsLoggerSparseArray.remove(position);
    }

    /**
     * One WatchFragment per date. Returning POSITION_NONE makes the pager treat every existing
     * page as removed on a data change, so the fragments are recreated.
     */
    static class WatchPagerAdapter extends FragmentStatePagerAdapter {

        private LocalDate todayDate = LocalDate.now();
        private WatchDatesItem watchDates;

        WatchPagerAdapter(FragmentManager fm, WatchDatesItem watchDates) {
            super(fm);
            this.watchDates = watchDates;
        }

        @Override
        public Fragment getItem(int position) {
            return WatchFragment.newInstance(watchDates, position);
        }

        @Override
        public int getCount() {
            return watchDates == null ? 0 : watchDates.getDatesCount();
        }

        /**
         * Inflates a tab showing weekday, date and an optional today qualifier. A null qualifier
         * hides the qualifier view and uses h6 styling for the date; otherwise the qualifier gets
         * the h6 style when active and the date drops to b4. Any position that differs from
         * activePosition, including the -1 that TabSelection passes, gets the inactive styles.
         */
        public View getTabView(ViewGroup container, int position, int activePosition) {
            LayoutInflater inflater = LayoutInflater.from(App.getAppContext());
            View tabLayout = inflater.inflate(R.layout.view_guide_pager_adapter_tab, container, false);
            CustomTextView dayOfWeekTv = tabLayout.findViewById(R.id.day_of_week);
            CustomTextView todayTv = tabLayout.findViewById(R.id.today_qualifier);
            CustomTextView dateTv = tabLayout.findViewById(R.id.date);
            GameList gameListItem = watchDates.getGameList(position);
            dayOfWeekTv.setText(gameListItem.getFormattedDayOfWeek().toUpperCase());
            String qualifier = gameListItem.getTodayQualifier();
            dateTv.setText(gameListItem.getDate());

            if (qualifier == null) {
                todayTv.setVisibility(View.GONE);
                dateTv.setTextStyle(R.style.timeline_inactive_h6);
            } else {
                todayTv.setVisibility(View.VISIBLE);
                todayTv.setText(qualifier);
            }

            if (position == activePosition) {
                dayOfWeekTv.setTextStyle(R.style.timeline_active_b4);
                if (qualifier == null) {
                    dateTv.setTextStyle(R.style.timeline_active_h6);
                } else {
                    todayTv.setTextStyle(R.style.timeline_active_h6);
                    dateTv.setTextStyle(R.style.timeline_active_b4);
                }
            } else {
                dayOfWeekTv.setTextStyle(R.style.timeline_inactive_b4);
                if (qualifier == null) {
                    dateTv.setTextStyle(R.style.timeline_inactive_h6);
                } else {
                    dateTv.setTextStyle(R.style.timeline_inactive_b4);
                }
            }
            return tabLayout;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public float getPageWidth(int position) {
            return 1f;
        }
    }

    /**
     * Rebuilds a tab's custom view on each select and unselect so its styling follows the
     * selection; selecting also updates mActivePagePos, the visibility of timeline and error view,
     * and analytics.
     */
    class TabSelection extends TabLayout.ViewPagerOnTabSelectedListener {
        TabSelection(ViewPager viewPager) {
            super(viewPager);
        }

        private void updateTabView(TabLayout.Tab tab, boolean selected) {
            tab.setCustomView(null);
            int tabPosition = tab.getPosition();
            // Tabs beyond the adapter's count are left with no custom view.
            if (tabPosition < adapter.getCount()) {
                int activeTabPosition = -1;
                if (selected) {
                    mActivePagePos = tabPosition;
                    activeTabPosition = tabPosition;
                    showHideTimeline();
                }
                tab.setCustomView(adapter.getTabView(mContainer, tabPosition, activeTabPosition));
            }
        }


        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            updateTabView(tab, true);
            logAnalytics(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            updateTabView(tab, false);
        }
    }

    /**
     * Pager adapter for the hero cards. Each page view carries its FeaturedView as a tag keyed by
     * the layout id, so destroyItem can cancel that page's image load before removing it.
     */
    class FeaturedRecycler extends PagerAdapter {
        List<WatchDatesItem.Featured> featured_details;

        FeaturedRecycler(List<WatchDatesItem.Featured> featured_details) {
            this.featured_details = featured_details;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_view_watch_feature_hero, container, false);
            FeaturedView featuredView = new FeaturedView(view, WatchContainerFragment.this);
            // Reached only when the list is non-null, because getCount returns 0 for a null list.
            featuredView.bindData(featured_details.get(position));
            container.addView(featuredView.itemView);
            featuredView.itemView.setTag(R.layout.item_view_watch_feature_hero, featuredView);
            return featuredView.itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            FeaturedView featuredView = (FeaturedView) view.getTag(R.layout.item_view_watch_feature_hero);
            if (featuredView != null) {
                featuredView.clearData();
            }
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return featured_details == null ? 0 : featured_details.size();
        }

        @Override
        public float getPageWidth(int position) {
            return heroAdapterPageWidth;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

    }

    /**
     * Holds one hero card's views and a weak reference to the fragment used as the Glide scope;
     * fallbackImage starts at the default drawable.
     */
    static class FeaturedView extends RecyclerView.ViewHolder {
        ImageView background;
        CustomTextView title, subTitle, type;
        ImageView defaultImage;
        View defaultImageContainer;
        int fallbackImage = R.drawable.watch_featured_fallback_default;
        WeakReference<Fragment> fragmentWeakReference;

        FeaturedView(View itemView, Fragment fragment) {
            super(itemView);
            background = (ImageView) itemView.findViewById(R.id.niv_featured_show);
            title = (CustomTextView) itemView.findViewById(R.id.tv_featured_title);
            subTitle = (CustomTextView) itemView.findViewById(R.id.tv_featured_sub_title);
            type = (CustomTextView) itemView.findViewById(R.id.tv_featured_type);
            defaultImage = (ImageView) itemView.findViewById(R.id.default_image);
            defaultImageContainer = itemView.findViewById(R.id.default_image_container);
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        /**
         * Picks a fallback drawable by channel: focus "goldpass" first, then callsign "telemundo";
         * otherwise the field keeps its current value. Shows the thumbnail, or the default image
         * when the URL is empty. The title comes from game_detail.league when present, else
         * league_tag, and is hidden when empty. The type label reads "clip" for URLs starting with
         * "http" and "stream" otherwise. A null item hides all text and shows the default image.
         */
        void bindData(final WatchDatesItem.Featured featured) {

            if (featured != null) {
                WatchTab channelsById = App.getApp().getWatchChannelsById(featured.station_id);
                if (channelsById != null) {
                    if ("goldpass".equalsIgnoreCase(channelsById.focus)) {
                        fallbackImage = R.drawable.watch_featured_fallback_gold;
                    } else if ("telemundo".equalsIgnoreCase(channelsById.callsign)) {
                        fallbackImage = R.drawable.watch_featured_fallback_telemundo;
                    }
                }

                if (Helper.isEmpty(featured.thumbnail_url)) {
                    defaultImage.setVisibility(View.VISIBLE);
                    background.setVisibility(View.GONE);
                    ScoresGlide.with(fragmentWeakReference.get()).clear(background);
                } else {
                    ScoresGlide.with(fragmentWeakReference.get()).load(featured.thumbnail_url).transition(DrawableTransitionOptions.withCrossFade()).into(background);
                    defaultImage.setVisibility(View.GONE);
                    background.setVisibility(View.VISIBLE);
                }

                title.setVisibility(View.VISIBLE);
                subTitle.setVisibility(View.VISIBLE);
                type.setVisibility(View.VISIBLE);

                if (featured.game_detail != null) {

                    subTitle.setText(featured.title);
                    title.setText(featured.game_detail.league);

                } else {
                    subTitle.setText(featured.title);
                    title.setText(featured.league_tag);
                }

                if (Helper.isEmpty(title.getText())) {
                    title.setVisibility(View.GONE);
                }

                if (featured.url.startsWith("http")) {
                    type.setText("clip");
                    type.setBackgroundColor(Color.WHITE);
                    type.setTextColor(Color.BLACK);
                } else {
                    type.setText("stream");
                    type.setBackgroundColor(Color.GRAY);
                    type.setTextColor(Color.WHITE);
                }
            } else {
                title.setVisibility(View.GONE);
                subTitle.setVisibility(View.GONE);
                type.setVisibility(View.GONE);
                defaultImage.setVisibility(View.VISIBLE);
                background.setVisibility(View.GONE);
            }
            // The fallback drawable is applied only when the default image ended up visible.
            if (defaultImage.getVisibility() == View.VISIBLE) {
                defaultImage.setImageResource(fallbackImage);
            }
            // Clicks open the item through WatchFragment.handleShowClick; with a null item the
            // listener does nothing.
            defaultImageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (featured != null) {
                        WatchFragment.handleShowClick(background.getContext(), featured);
                    }
                }
            });
        }

        /**
         * Cancels any pending or shown Glide load for the background image when the page is
         * destroyed.
         */
        void clearData() {
            ScoresGlide.with(fragmentWeakReference.get()).clear(background);
        }
    }

}
