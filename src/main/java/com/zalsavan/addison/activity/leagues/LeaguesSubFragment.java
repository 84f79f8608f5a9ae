/*
 * Shows one level of a league's tab hierarchy as a second row of tabs over a pager, with one child
 * page per tab. A tab that has nested tabs gets another instance of this fragment, so the
 * hierarchy nests recursively. The tab list and league context travel through the arguments
 * bundle: newInstance serializes the tabs to JSON, and onCreate reads them back. onCreateView
 * registers with a parent LeaguesFragment for tab-selection callbacks under the page position, and
 * onDestroyView unregisters under the same key. Page selections, parent selection and page resume
 * all lead to logAnalytics, which sends an event only when the adapter exists and isResumed is
 * set.
 */
package com.zalsavan.addison.activity.leagues;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.guide.GuideTabLayout;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.ui.IGenericTabLayoutListener;
import com.zalsavan.addison.util.ui.TabbedViewPagerLayoutHelper;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueGroup;
import com.zalsavan.libaddison.model.leagues.LeagueInfo;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@Instrumented
public class LeaguesSubFragment extends BaseAddisonFragment implements LeaguesFragment.ITabsAndPageListener {

    private static final String TAG = "LeaguesSubFragment";

    /**
     * Created only on the first onCreateView and reused when the view is recreated, so it stays
     * bound to the same child fragment manager.
     */
    private LeagueSubFragmentPagerAdapter mSectionsPagerAdapter;

    private int leagueId;
    private int leagueGroupId;
    private int pagePosition;
    private String pageName;
    private boolean isIndy;

    /**
     * Index of the visible sub tab. The layout helper writes it through setActivePage, and the
     * parent callbacks read it to log analytics; it starts at the first tab.
     */
    private int activeTabPos = 0;
    /**
     * Replaced in onCreate by the list parsed from the arguments. If the stored JSON string is
     * null, Gson returns null, which is why getCount and numPages check for null.
     */
    private List<LeagueInfo.LeagueTab> leagueSubTabs = new ArrayList<>();

    /**
     * One of (Orientation.PORTRAIT, ORIENTATION_LANDSCAPE or ORIENTATION_UNDEFINED)
     */
    private int startOrientation;

    /**
     * Built in onCreateView, so it stays null until a view exists; showHideTimeline and
     * onConfigurationChanged check it before use.
     */
    private TabbedViewPagerLayoutHelper layoutHelper;

    private View mView;
    private ViewGroup mContainer;

    /**
     * The tabs are stored as a JSON string so the list fits in the Bundle. pagePosition is this
     * page's index in its parent and is later the key for listener registration.
     */
    public static LeaguesSubFragment newInstance(List<LeagueInfo.LeagueTab> tabs, int leagueId, int leagueGroupId,
                                                 int pagePosition, String pageName, boolean isIndy) {
        LeaguesSubFragment fragment = new LeaguesSubFragment();
        Bundle arguments = new Bundle();
        Gson gson = new Gson();

        arguments.putString("tabsJson", gson.toJson(tabs));
        arguments.putInt("leagueId", leagueId);
        arguments.putInt("leagueGroupId", leagueGroupId);
        arguments.putInt("pagePosition", pagePosition);
        arguments.putString("pageName", pageName);
        arguments.putBoolean("isIndy", isIndy);

        fragment.setArguments(arguments);
        return fragment;
    }

    public LeaguesSubFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String jsonTabs = getArguments().getString("tabsJson");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // LeagueTab objects rather than maps.
        Type listType = new TypeToken<List<LeagueInfo.LeagueTab>>() {
        }.getType();
        leagueSubTabs = gson.fromJson(jsonTabs, listType);
        leagueId = getArguments().getInt("leagueId");
        leagueGroupId = getArguments().getInt("leagueGroupId");
        pageName = getArguments().getString("pageName", "");
        pagePosition = getArguments().getInt("pagePosition");
        isIndy = getArguments().getBoolean("isIndy");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Recorded so onConfigurationChanged can tell whether the orientation really changed since
        // the view was built.
        startOrientation = getResources().getConfiguration().orientation;

        Fragment parent = getParentFragment();
        // Registration uses pagePosition from the arguments, and onDestroyView removes it with the
        // same value; the two must match.
        if (parent != null && parent instanceof LeaguesFragment) {
            ((LeaguesFragment) parent).addFragmentSelectionChangedListener(this, getArguments().getInt("pagePosition"));
        }

        LibHelper.log(TAG, "onCreateView");

        mView = (View) inflater.inflate(R.layout.fragment_leagues_sub_container, container, false);

        mContainer = container;

        // view pager holding the sub tab pages
        ViewPager viewPager = (ViewPager) mView.findViewById(R.id.leagues_sub_fragment_content);

        if (this.mSectionsPagerAdapter == null) {
            this.mSectionsPagerAdapter = new LeagueSubFragmentPagerAdapter(getChildFragmentManager());
        }

        // At least 1, so the offscreen limit stays valid for a null or empty list. With 4 tabs, up
        // to 4 pages on each side stay alive, so switching sub tabs does not recreate their
        // fragments.
        int numPages = leagueSubTabs != null && leagueSubTabs.size() > 0 ? leagueSubTabs.size() : 1;

        // Removes any listeners already on the pager before the helper and this fragment attach
        // theirs.
        viewPager.clearOnPageChangeListeners();
        viewPager.setOffscreenPageLimit(numPages);
        viewPager.setAdapter(mSectionsPagerAdapter);

        // tab layout for the sub tabs
        GuideTabLayout tabLayout = (GuideTabLayout) mView.findViewById(R.id.tabs);

        layoutHelper = new TabbedViewPagerLayoutHelper(mView, tabLayout, viewPager, new IGenericTabLayoutListener() {
            @Override
            public float getTabWidth() {
                // Splits 0.898 of the width across the tab count clamped to 1..3. For example, 2
                // tabs give 0.449 each; 5 tabs give about 0.2993 each, because the division stops
                // at 3.
                return 0.898f / Math.min(Math.max(leagueSubTabs.size(), 1), 3);
            }

            @Override
            public ViewGroup getRootView() {
                // Returns the container passed to onCreateView, not this fragment's own inflated
                // view.
                return mContainer;
            }

            @Override
            public void setActivePage(int position) {
                // The helper reports the selected page here, keeping activeTabPos in step with the
                // pager.
                activeTabPos = position;
            }

            @Override
            public int getActivePage() {
                return activeTabPos;
            }

            @Override
            public CharSequence getTabTitle(int position) {
                return mSectionsPagerAdapter.getPageTitle(position);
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

        layoutHelper.setIsSecondStep(true)
                .setupWithViewPager(this.getClass().getSimpleName());


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Logs the newly selected sub tab; logAnalytics drops it until the page has been
                // resumed.
                logAnalytics(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // return the val
        return mView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof LeaguesFragment) {
            ((LeaguesFragment) parent).removeFragmentSelectionChangedListener(this, getArguments().getInt("pagePosition"));
        }
    }

    private void showHideTimeline() {

        if (layoutHelper != null) {
            // The toggle runs 75 ms later on the view's queue rather than at once. The null check
            // matters because setUserVisibleHint can arrive before onCreateView; a non-null helper
            // also means mView is set.
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutHelper.showHideTimeline();
                }
            }, 75);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        showHideTimeline();
        LibHelper.log(TAG, "onResume");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LibHelper.log(TAG, "setUserVisibleHint");
        showHideTimeline();
    }

    @Override
    protected void onInternetChanged(boolean isInternetAvailable) {

    }

    @Override
    public void onTabFragmentSelected() {

        // When the parent selects this page, the event is for whichever sub tab was last active,
        // not necessarily the first.
        logAnalytics(activeTabPos);

    }

    @Override
    public void onTabFragmentReSelected() {
    }

    @Override
    public void onTabFragmentUnSelected() {

    }

    //helper to log clicks on second row tabs
    private void logAnalytics(int pos) {

        // isResumed is inherited and is set to true only in onPageResumed here, so events before
        // that are dropped.
        if (mSectionsPagerAdapter != null && isResumed) {

            TrackerEvent.TrackerEventBuilder trackerEventBuilder = new TrackerEvent.TrackerEventBuilder()
                    .addSection(TrackerTags.Section.TEAMS)
                    .addAction(TrackerTags.Section.TEAMS);

            // The saved menu filter must end in "_<number>". For example, "x_12" gives dataId 12.
            // A non-numeric last part leaves dataId at -1.
            String menuFilter = UserFavoritePref.getInstance().getTeamsLeagueMenu();

            // Only favorite types 1 and 2 add context. For any other type the event carries only
            // section, action and names.
            int menuFilterType = Helper.getFavoriteType(menuFilter);
            String[] row = menuFilter.split("_");
            int dataId = -1;
            try {
                dataId = Integer.valueOf(row[row.length - 1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            switch (menuFilterType) {
                case 1:
                    // Type 1 treats dataId as a league id. A missing league is still passed to
                    // addLeague, but the sport is added only when the league is found.
                    League league = App.getApp().getLeagueById(dataId);
                    trackerEventBuilder.addLeague(league);
                    if (league != null)
                        trackerEventBuilder.addSport(App.getApp().getSportById(league.sportId));
                    break;
                case 2:
                    // Type 2 treats dataId as a league group id and takes the league and sport
                    // from the group.
                    LeagueGroup leagueGroup = App.getApp().getLeagueGroupById(dataId);
                    trackerEventBuilder.addLeagueGroup(leagueGroup);
                    if (leagueGroup != null) {
                        trackerEventBuilder.addLeague(App.getApp().getLeagueById(leagueGroup.leagueId));
                        trackerEventBuilder.addSport(App.getApp().getSportById(leagueGroup.sportId));
                    }
                    break;
            }

            // Uses the title as written, not the upper-cased title shown on the tab strip.
            String pageTitle = mSectionsPagerAdapter.getPageTitlePlain(pos).toString();

            // For example, pageName "Stats" with the sub tab "Passing" gives the action name
            // "Stats:Passing".
            trackerEventBuilder
                    .addSubSection(pageName) //second level page title
                    .addActionName(pageName + ":" + pageTitle);

            AnalyticsTracker.getInstance().trackEvent(trackerEventBuilder.build());
        }
    }

    /**
     * An inner class so it reads the enclosing fragment's tab list and league context directly. As
     * a FragmentStatePagerAdapter it may destroy pages that leave the offscreen range and keep
     * only their saved state.
     */
    class LeagueSubFragmentPagerAdapter extends FragmentStatePagerAdapter {

        LeagueSubFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Returns an empty fragment when the tab is null, or when it has neither nested tabs nor a type.
            Fragment fr = null;
            LeagueInfo.LeagueTab tab = leagueSubTabs.get(position);
            if (tab != null) {
                // Nested tabs recurse: this tab's position and title become the child's
                // pagePosition and pageName, and the league context passes down unchanged.
                if (tab.tabs != null) {
                    //create a new sub - sub fragment group. To be recursive.
                    fr = LeaguesSubFragment.newInstance(tab.tabs,
                            leagueId,
                            leagueGroupId,
                            position,
                            tab.title,
                            isIndy);
                } else {
                    // A tab without nested tabs needs a non-empty type to get real content from
                    // LeaguesFragment.
                    if (!LibHelper.isEmpty(tab.type)) {
                        fr = LeaguesFragment.getContentFragment(tab,
                                leagueId,
                                leagueGroupId,
                                position, isIndy);
                    }
                }
            }

            // Never returns null; a tab with no usable content gets a blank Fragment.
            return fr != null ? fr : new Fragment();
        }

        @Override
        public int getCount() {
            // Reports 0 for a null list, while onCreateView still uses 1 for the offscreen limit.
            return leagueSubTabs != null ? leagueSubTabs.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            String ret = "";

            // A position past the end gives an empty title rather than an index error.
            if (position <= getCount() - 1) {
                LeagueInfo.LeagueTab tab = leagueSubTabs.get(position);
                ret = tab != null ? tab.title.toUpperCase() : "";
            }

            return ret;
        }

        /**
         * Same lookup as getPageTitle without upper-casing; used for analytics names.
         */
        public CharSequence getPageTitlePlain(int position) {

            String ret = "";

            if (position <= getCount() - 1) {
                LeagueInfo.LeagueTab tab = leagueSubTabs.get(position);
                ret = tab != null ? tab.title : "";
            }

            return ret;
        }
    }

    @Override
    public void onPageResumed() {
        // Enables logAnalytics and immediately logs the current sub tab.
        isResumed = true;
        logAnalytics(activeTabPos);
    }

    @Override
    public void logAnalytics() {
        // Logs only while the first sub tab is active; with activeTabPos 2, nothing is sent.
        if (activeTabPos == 0)
            logAnalytics(activeTabPos);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The helper gets the old orientation, and only when it differs from the new one.
        if (startOrientation != newConfig.orientation && layoutHelper != null)
            layoutHelper.onConfigurationChanged(newConfig, startOrientation);

        // Always updated, so the next change is compared with the current orientation.
        startOrientation = newConfig.orientation;
    }
}
