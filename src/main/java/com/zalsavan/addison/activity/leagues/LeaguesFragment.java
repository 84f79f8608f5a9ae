/*
 * Shows the league tabs for the league or league group saved as the user's teams league menu, one
 * ViewPager page per tab. onCreateView either calls updateLeaguesFragment, which parses the saved
 * menu string into ids and fetches LeagueInfo asynchronously, or rebinds the tabs it already has;
 * both paths end in bindDataToView, which wires the adapter, tab strip and page listener. Child
 * pages register ITabsAndPageListener callbacks keyed by page position, and selection, reselection
 * and resume events are forwarded to them. Analytics are sent only when the parent tab is selected
 * and visible and the saved menu still matches the snapshot in lastLeagueMenu.
 */
package com.zalsavan.addison.activity.leagues;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.guide.GuideTabLayout;
import com.zalsavan.addison.activity.leagues.leaders.LeadersContainerFragment;
import com.zalsavan.addison.activity.leagues.schedule.NascarScheduleFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.IAnalyticsLogger;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.ui.IGenericTabLayoutListener;
import com.zalsavan.addison.util.ui.TabbedViewPagerLayoutHelper;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetLeagueInfoData;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueGroup;
import com.zalsavan.libaddison.model.Sport;
import com.zalsavan.libaddison.model.leagues.LeagueInfo;
import com.zalsavan.libaddison.ui.fragments.teams.IndyStandingsFragment;
import com.zalsavan.libaddison.ui.fragments.teams.StandingsFragment2;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LeaguesFragment extends BaseAddisonFragment implements MainActivityFragment.LeagueMenuChangeListener,
        MainActivity.ITabFragmentSelectionChanged {
    private static final String TAG                  = "LeaguesFragment";
    /**
     * Zero means no league; getContentFragment only adds ids above zero to standings args.
     */
    private              int    leagueId             = 0;
    private              int    leagueGroupId        = 0;
    /**
     * Snapshot of the saved menu, taken in onCreateView and onLeagueMenuChange; onPageResumed and
     * logAnalytics compare the live preference against it to detect a change.
     */
    private              String lastLeagueMenu;
    private              View   mView;
    private              ViewGroup mContainer;
    public               int    gameId;

    /**
     * The {@link LeaguesFragmentPagerAdapter} that will provide
     * fragments for each of the sections.
     */
    class LeaguesFragmentPagerAdapter extends FragmentStatePagerAdapter {
        LeaguesFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A tab with nested tabs becomes a LeaguesSubFragment; any other tab goes through
         * getContentFragment.
         */
        @Override
        public Fragment getItem(int position) {
            // Reads the fragment's live leagueTabs, so a replaced list only reaches the pager
            // after notifyDataSetChanged.
            LeagueInfo.LeagueTab t = leagueTabs.get(position);
            if (t != null) {
                if (t.tabs != null) {
                    // A tab with nested tabs becomes a sub pager; any other tab becomes a content
                    // page, empty when its type is missing or unknown.
                    return LeaguesSubFragment.newInstance(t.tabs, leagueId, leagueGroupId, position, t.title, isIndyCar);
                } else {
                    return getContentFragment(t, leagueId, leagueGroupId, position, isIndyCar);
                }
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so a new tab list replaces all old pages.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            // A null or empty tab list gives zero pages.
            return !Helper.isEmpty(leagueTabs) ? leagueTabs.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position <= getCount() - 1) {
                LeagueInfo.LeagueTab t = leagueTabs.get(position);
                if (t != null) return t.title;
            }
            return "";
        }

        /**
         * True for a tab with nested tabs or of type "bracket", matched case-insensitively, so
         * "BRACKET" with no nested tabs still counts; logAnalytics leaves such pages to log for
         * themselves.
         */
        boolean hasTabs(int position) {
            return !Helper.isEmpty(leagueTabs) &&
                    position < leagueTabs.size()
                    && leagueTabs.get(position) != null &&
                    (!Helper.isEmpty(leagueTabs.get(position).tabs) ||
                    "bracket".equalsIgnoreCase(leagueTabs.get(position).type));

        }
    }

    /**
     * Index of the selected page, shared with the tab helper through setActivePage and
     * getActivePage; updateLeaguesFragment resets it to 0.
     */
    private int                               activeTabPos          = 0;
    private LeaguesFragmentPagerAdapter      mSectionsPagerAdapter;
    private ViewPager                        mViewPager;
    /**
     * Replaced by data.tabs on each successful fetch and may then become null, which getCount and
     * bindDataToView treat as empty.
     */
    private List<LeagueInfo.LeagueTab>       leagueTabs            = new ArrayList<>();
    private List<ILeaguePage>                interfaces;
    /**
     * Listeners keyed by page position, filled and emptied by child pages through add and
     * removeFragmentSelectionChangedListener.
     */
    private SparseArray<ITabsAndPageListener> fragmentSelectionChangedList = new SparseArray<>();
    /**
     * One-shot request set by takeMeToBrackets and cleared by the next bindDataToView.
     */
    private boolean                           takeMeToBrackets;
    private boolean                           isTabSelected;
    private GuideTabLayout                    mTabLayout;
    private TabbedViewPagerLayoutHelper       tabbedViewPagerLayoutHelper;
    private int                               startOrientation;
    /**
     * True when the single league's slug starts with "indy"; it decides which standings fragment
     * getContentFragment builds.
     */
    private boolean                           isIndyCar;

    public static LeaguesFragment newInstance() {
        LeaguesFragment f = new LeaguesFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Must run after onCreateView has set mView, mViewPager and mTabLayout; it reuses the existing
     * adapter if there is one and rebuilds the tab helper each time.
     */
    private void bindDataToView() {
        boolean adapterExisted = true;
        if (mSectionsPagerAdapter == null) {
            mSectionsPagerAdapter = new LeaguesFragmentPagerAdapter(getChildFragmentManager());
            adapterExisted = false;
        }
        // Keeping as many offscreen pages as there are tabs leaves every page alive, e.g. 5 tabs
        // keep all 5 loaded; with no tabs the limit is 1.
        int count = 1;

        if (leagueTabs != null && leagueTabs.size() > 0) {
            count = leagueTabs.size();
        }
        // Set again even for a reused adapter because onCreateView may have produced a new
        // ViewPager.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setOffscreenPageLimit(count);

        // A reused adapter has to be told that leagueTabs changed; a new one reads the list fresh.
        if (adapterExisted) {
            mSectionsPagerAdapter.notifyDataSetChanged();
        }
        // Cleared before adding the listener below so repeated binding does not stack duplicate
        // listeners.
        mViewPager.clearOnPageChangeListeners();
        // Jumps to the first bracket tab, e.g. a bracket at index 2 sets activeTabPos to 2 and
        // moves the pager there; position 0 is left as is.
        if (takeMeToBrackets) {
            takeMeToBrackets = false;
            for (int i = 0; leagueTabs != null && i < leagueTabs.size(); i++) {
                String type = leagueTabs.get(i).type;
                if ("bracket".equalsIgnoreCase(type)) {
                    activeTabPos = i;
                    break;
                }
            }
            if (activeTabPos > 0) {
                mViewPager.setCurrentItem(activeTabPos);
            }
        } else if (isTabSelected) {
            // Re-forwards the selection to the active page's listener, which may have registered
            // only after the pager was rebuilt.
            onTabFragmentSelected();
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Logs the new page, then tells that page's listener it was selected.
                logAnalytics(position);
                ITabsAndPageListener listener = fragmentSelectionChangedList.get(position);
                if (listener != null) {
                    listener.onTabFragmentSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The helper reads the page count, container, titles and styles through these callbacks
        // and shares activeTabPos with this fragment.
        tabbedViewPagerLayoutHelper = new TabbedViewPagerLayoutHelper(mView, mTabLayout, mViewPager, new IGenericTabLayoutListener() {
            @Override
            public float getTabWidth() {
                // Tab width comes from the page count, or from 0 when no adapter exists.
                return LibHelper.getPagerTabWidth(mSectionsPagerAdapter == null ? 0 : mSectionsPagerAdapter.getCount());
            }

            @Override
            public ViewGroup getRootView() {
                return mContainer;
            }

            @Override
            public void setActivePage(int page) {
                activeTabPos = page;
            }

            @Override
            public int getActivePage() {
                return activeTabPos;
            }

            @Override
            public CharSequence getTabTitle(int position) {
                return mSectionsPagerAdapter != null ? mSectionsPagerAdapter.getPageTitle(position) : "";
            }

            @Override
            public int getActiveStyle() {
                return R.style.game_details_tab_text_active;
            }

            @Override
            public int getInActiveStyle() {
                return R.style.game_details_tab_text_inactive;
            }
        });

        tabbedViewPagerLayoutHelper.setupWithViewPager(TAG);
        // onCreateView hides the strip until data has been bound here.
        mTabLayout.setVisibility(View.VISIBLE);
        // Passing true as the select event lets a page with nested tabs log its own analytics.
        logAnalytics(activeTabPos, true);
    }

    private void getLeagueInfo() {
        // Both error callbacks do nothing, so on a first load the tab strip stays invisible and
        // the pager keeps no adapter.
        GetLeagueInfoData getLeagueInfo = new GetLeagueInfoData(new GetDataResponse<LeagueInfo>() {
            @Override
            public void onSuccess(LeagueInfo data) {
                // The view is gone, so the result is dropped instead of binding to dead views.
                if (getView() == null) {
                    return;
                }

                if (data != null) {
                    // Null data keeps the previous tabs, but they are still bound.
                    leagueTabs = data.tabs;
                }
                bindDataToView();

            }

            @Override
            public void onError(int code, String reason) {
            }

            @Override
            public void onError(VolleyError e) {
            }
        }, leagueId, leagueGroupId);
        getLeagueInfo.getData();
    }

    /**
     * Resets ids, active tab and the IndyCar flag, derives them again from the saved menu, then
     * refetches.
     */
    private void updateLeaguesFragment(boolean onChange) {
        activeTabPos = 0;
        leagueId = 0;
        leagueGroupId = 0;
        boolean lastIsIndycar = isIndyCar;
        isIndyCar = false;
        String teamLeagueMenu = UserFavoritePref.getInstance().getTeamsLeagueMenu();
        if (!Helper.isEmpty(teamLeagueMenu) && isTeamsUsefulLeagueMenu()) {
            int type = Helper.getFavoriteType(teamLeagueMenu);
            // The id is the last "_"-separated part, e.g. a string ending in "_42" gives 42; a
            // non-numeric ending leaves menuId at -1.
            String[] arr = teamLeagueMenu.split("_");
            int menuId = -1;
            try {
                menuId = Integer.parseInt(arr[arr.length - 1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 1: a single league, 2: a league group
            switch (type) {
                case 1:
                    League league = App.getApp().getLeagueById(menuId);
                    if (league != null) {
                        leagueId = league.id;
                        // The IndyCar flag is only set for a single league; a group always leaves
                        // it false.
                        isIndyCar = league.slug.startsWith("indy");
                    }
                    break;
                case 2:
                    leagueGroupId = menuId;
                    LeagueGroup g = App.getApp().getLeagueGroupById(leagueGroupId);
                    if (g != null) {
                        league = g.getLeague();
                        if (league != null) {
                            leagueId = league.id;
                        }
                    }
                    break;
            }
        }
        // Standings pages differ for IndyCar, so a change in the flag drops the adapter and the
        // next bind builds a new one.
        if (lastIsIndycar != isIndyCar) {
            mSectionsPagerAdapter = null;
        }
        getLeagueInfo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Baseline for onConfigurationChanged to detect a real rotation.
        startOrientation = getResources().getConfiguration().orientation;
        lastLeagueMenu = UserFavoritePref.getInstance().getTeamsLeagueMenu();
        mContainer = container;
        mView = inflater.inflate(R.layout.fragment_leagues_container, mContainer, false);
        mTabLayout = (GuideTabLayout) mView.findViewById(R.id.tabs);
        mTabLayout.setVisibility(View.INVISIBLE);
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) mView.findViewById(R.id.leagues_fragment_content);
        // Without an adapter the tabs must be fetched; with one, this retained instance still
        // holds leagueTabs and rebinds them without a request.
        if (mSectionsPagerAdapter == null) {
            updateLeaguesFragment(false);
        } else {
            bindDataToView();
        }

        updateActionBar(true);
        return mView;
    }

    /**
     * Selection goes only to the active page's listener, while unselect and reselect below go to
     * every registered page.
     */
    @Override
    public void onTabFragmentSelected() {
        logAnalytics();
        isTabSelected = true;
        if (!Helper.isEmpty(fragmentSelectionChangedList)) {
            ITabsAndPageListener listener = fragmentSelectionChangedList.get(activeTabPos);
            if (listener != null) {
                listener.onTabFragmentSelected();
            }
        }
    }

    @Override
    public void onTabFragmentUnSelected() {
        isTabSelected = false;
        if (!Helper.isEmpty(fragmentSelectionChangedList)) {
            for (int i = 0; i < fragmentSelectionChangedList.size(); i++) {
                ITabsAndPageListener listener = fragmentSelectionChangedList.valueAt(i);
                if (listener != null) {
                    listener.onTabFragmentUnSelected();
                }
            }
        }
    }

    @Override
    public void onTabFragmentReSelected() {
        isTabSelected = true;
        if (!Helper.isEmpty(fragmentSelectionChangedList)) {
            for (int i = 0; i < fragmentSelectionChangedList.size(); i++) {
                ITabsAndPageListener listener = fragmentSelectionChangedList.valueAt(i);
                if (listener != null) {
                    listener.onTabFragmentReSelected();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Helper.log(TAG, "onResume");
        logAnalytics();
        // Only the visible page of a selected, visible parent tab is told it resumed.
        if (isOkToLogAnalytics()) {
            ITabsAndPageListener listener = fragmentSelectionChangedList.get(activeTabPos);
            Helper.log(TAG, "onPageResumed analytics calling " + listener);
            if (listener != null) {
                listener.onPageResumed();
            }
        }
    }

    @Override
    public void onPageResumed() {
        Helper.log(TAG, "onPageResumed");
        isResumed = true;
        String tlm = UserFavoritePref.getInstance().getTeamsLeagueMenu();
        // A changed menu means the registered listeners belong to the old tabs, so they are
        // discarded.
        if (!lastLeagueMenu.equalsIgnoreCase(tlm)) {
            fragmentSelectionChangedList.clear();
        }
        logAnalytics();
        if (isOkToLogAnalytics()) {
            ITabsAndPageListener listener = fragmentSelectionChangedList.get(activeTabPos);
            Helper.log(TAG, "onPageResumed analytics calling " + listener);
            if (listener != null) {
                listener.onPageResumed();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The snapshot is refreshed first so that logAnalytics accepts the new menu once the new tabs
     * are bound.
     */
    @Override
    public void onLeagueMenuChange() {
        Helper.log(TAG, "onLeagueMenuChange");

        lastLeagueMenu = UserFavoritePref.getInstance().getTeamsLeagueMenu();
        if (mViewPager != null) {
            mViewPager.clearOnPageChangeListeners();
        }
        fragmentSelectionChangedList.clear();
        // Dropping the adapter makes bindDataToView build a fresh one for the new league.
        mSectionsPagerAdapter = null;
        updateLeaguesFragment(true);
    }

    @Override
    protected void onInternetChanged(boolean isConnected) {

    }

    /**
     * Maps a tab type to its page; an empty type, null args, an unknown type or a schedule for a
     * sport other than race or soccer all end in an empty LeaguesSubFragment.
     */
    public static Fragment getContentFragment(LeagueInfo.LeagueTab t, int leagueId, int leagueGroupId, int position, boolean isIndycar) {
        String type = t.type;
        HashMap<String, String> args = t.args;
        if (!Helper.isEmpty(type) && args != null) {
            switch (type) {
                case "api_standings":
                    if (leagueId > 0) {
                        // The tab's own args map is changed in place, so the ids stay in it for
                        // later calls.
                        args.put("league_id", Integer.toString(leagueId));
                    }
                    if (leagueGroupId > 0) {
                        args.put("league_group_id", Integer.toString(leagueGroupId));
                    }
                    if (isIndycar) {
                        // IndyCar standings use IndyStandingsFragment; all other leagues use
                        // StandingsFragment2.
                        return IndyStandingsFragment.newInstance(args, leagueId, leagueGroupId, false);
                    }
                    return StandingsFragment2.newInstance(args, leagueId, leagueGroupId, true, true);
                case "bracket":
                    return BracketsContainerFragment.newInstance(args, position);
                case "message":
                    return LeaguesMessageFragment.newInstance(args);
                case "draft":
                    return LeagueDraftFragment.newInstance(leagueId, leagueGroupId, position);
                case "leaders":
                    return LeadersContainerFragment.newInstance(args, leagueId);
                case "schedule":
                    // It might be NASCAR
                    League league = App.getApp().getLeagueById(leagueId);
                    Sport sport = league == null ? null : league.getSport();
                    if (sport != null && "race".equalsIgnoreCase(sport.slug)) {
                        return NascarScheduleFragment.newInstance(leagueId, position);
                    } else if (sport != null && "soccer".equalsIgnoreCase(sport.slug)) {
                        return LeagueScheduleFragment.newInstance(leagueId);
                    }
                    break;
            }
        }
        // Empty sub pager with ids -1, keeping the tab's title.
        return LeaguesSubFragment.newInstance(new ArrayList<>(), -1, -1, position, t.title, isIndycar);
    }

    /**
     * Registered pages are told when this fragment becomes visible; the list is created on first
     * use.
     */
    public void addObserver(ILeaguePage iPage) {
        if (interfaces == null) {
            interfaces = new ArrayList<>();
        }
        interfaces.add(iPage);
    }

    public void removeObserver(ILeaguePage iPage) {
        if (!Helper.isEmpty(interfaces)) {
            interfaces.remove(iPage);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Observers hear only when the fragment becomes visible, never when it is hidden.
        if (isVisibleToUser && !Helper.isEmpty(interfaces)) {
            for (ILeaguePage iPage : interfaces) {
                iPage.onsetUserVisibleHint(isVisibleToUser);
            }
        }
    }

    private void logAnalytics() {
        logAnalytics(this.activeTabPos);
    }

    /**
     * Casts the parent to MainActivityFragment, so the parent must be of that type; it passes only
     * when that parent tab is selected and actually visible.
     */
    private boolean isOkToLogAnalytics() {
        MainActivityFragment f = (MainActivityFragment) getParentFragment();
        return f != null && f.isSelectedTab() && f.isActualVisibleFragment();
    }

    private void logAnalytics(int position) {
        logAnalytics(position, false);
    }

    /**
     * Sends one TEAMS event for the page at position, with league, group, sport and tab title,
     * when every guard passes.
     */
    private void logAnalytics(int position, boolean selectEvent) {
        if (isOkToLogAnalytics() && isResumed && isTeamsUsefulLeagueMenu() &&
                mSectionsPagerAdapter != null) {
            if (mSectionsPagerAdapter.hasTabs(position)) {
                // Let the sub fragments handle this...
                if (fragmentSelectionChangedList.get(position) != null && selectEvent) {
                    fragmentSelectionChangedList.get(position).logAnalytics();
                }
                return;
            }

            TrackerEvent.TrackerEventBuilder builder = new TrackerEvent.TrackerEventBuilder().
                addSection(TrackerTags.Section.TEAMS).addAction(TrackerTags.Section.TEAMS);

            String tlm = UserFavoritePref.getInstance().getTeamsLeagueMenu();
            // Stops if the menu changed since the snapshot, so the event is not built from a
            // league other than the one whose tabs are shown.
            if (!lastLeagueMenu.equalsIgnoreCase(tlm)) {
                return;
            }
            int type    = Helper.getFavoriteType(tlm);
            String[] splits = tlm.split("_");
            String favId    = splits[splits.length - 1];
            int id = -1;
            try {
                id = Integer.valueOf(favId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // 1: a single league, 2: a league group
            switch (type) {
                case 1:
                    League league = App.getApp().getLeagueById(id);
                    builder.addLeague(league);
                    if (league != null) {
                        Sport sport = App.getApp().getSportById(league.sportId);
                        builder.addSport(sport);
                    }
                    break;
                case 2:
                    LeagueGroup group = App.getApp().getLeagueGroupById(id);
                    builder.addLeagueGroup(group);
                    if (group != null) {
                        league = App.getApp().getLeagueById(group.leagueId);
                        builder.addLeague(league);
                        Sport sport = App.getApp().getSportById(group.sportId);
                        builder.addSport(sport);
                    }
            }

            // The tab title becomes both sub-section and action name, e.g. "Standings"; an empty
            // title adds neither.
            String tabName = mSectionsPagerAdapter.getPageTitle(position).toString();
            if (!Helper.isEmpty(tabName)) {
                builder.addSubSection(tabName).addActionName(tabName);
            }

            AnalyticsTracker.getInstance().trackEvent(builder.build());
        }
    }

    /**
     * True whenever the saved teams league menu is non-empty.
     */
    public static boolean isTeamsUsefulLeagueMenu() {
        return !Helper.isEmpty(UserFavoritePref.getInstance().getTeamsLeagueMenu());
    }

    public void addFragmentSelectionChangedListener(ITabsAndPageListener listener, int position) {
        fragmentSelectionChangedList.put(position, listener);
    }

    /**
     * Removes whatever is stored at position; the listener argument is not compared.
     */
    public void removeFragmentSelectionChangedListener(ITabsAndPageListener listener, int position) {
        fragmentSelectionChangedList.remove(position);
    }

    public int getActiveTabPos() {
        return activeTabPos;
    }

    /**
     * A negative gameId is stored but does not set the brackets request.
     */
    public void takeMeToBrackets(int gameId) {
        if (gameId >= 0) {
            this.takeMeToBrackets = true;
        }
        this.gameId = gameId;
    }

    public interface ILeaguePage {
        void onsetUserVisibleHint(boolean isVisibleToUser);
    }

    /**
     * Callback a child page registers by position to hear selection, resume and analytics
     * requests.
     */
    public interface ITabsAndPageListener extends MainActivity.ITabFragmentSelectionChanged, IAnalyticsLogger {
        void onPageResumed();
    }

    /**
     * Shows settings and hides the star container in the parent's view; it does nothing when the
     * parent or its view is absent or update is false.
     */
    private void updateActionBar(boolean update) {
        if (getParentFragment() != null && getParentFragment().getView() != null) {
            View v = getParentFragment().getView();
            if (update) {
                v.findViewById(R.id.action_settings).setVisibility(View.VISIBLE);
                v.findViewById(R.id.action_star_container).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The helper is told only on a real orientation change and gets the previous orientation;
        // the new one is always recorded.
        if (startOrientation != newConfig.orientation) {
            if (tabbedViewPagerLayoutHelper != null) {
                tabbedViewPagerLayoutHelper.onConfigurationChanged(newConfig, startOrientation);
            }
        }
        startOrientation = newConfig.orientation;
    }
}
