/*
 * Builds a settings screen that shows the user's favorites as swipeable tabs, using one of two
 * fixed tab sets chosen by the tab_type argument. onCreate fills tabItems from that argument.
 * onCreateView counts the stored favorites by kind to pick the first page, then wires the pager,
 * the inner adapter and a TabbedViewPagerLayoutHelper, and listens for page changes. The helper
 * and the fragment share mActivePagePos through the listener callbacks, and tabSelectionChanged
 * uses that index to tell the current child page it became visible.
 */
package com.zalsavan.addison.activity.settings.favorites;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.guide.GuideTabLayout;
import com.zalsavan.addison.activity.guide.details.TabItem;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.ui.IGenericTabLayoutListener;
import com.zalsavan.addison.util.ui.TabbedViewPagerLayoutHelper;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserFavoriteTabsFragment extends BaseSettingsFragment {

    /**
     * Tab type values passed through newInstance and on to each UserFavoriteTeams page, which uses
     * them to keep or drop items by their isOlympics flag.
     */
    public static int TAB_NBC = 0;
    public static int TAB_OLYMPIC = 1;
    private FavoriteTabsAdapter myAdapter;
    private List<TabItem> tabItems = new ArrayList<>();
    private ViewPager mViewPager;
    /**
     * Index of the page treated as current. It is written only by the initial selection in
     * onCreateView and by the helper's setActivePage callback, and it is read by
     * tabSelectionChanged and getSelectedTabType.
     */
    private int mActivePagePos = 0;
    private ViewGroup mContainer;
    /**
     * Last orientation seen by onConfigurationChanged. It starts at 0, so the first change to any
     * nonzero orientation is forwarded to the helper.
     */
    private int startOrientation;
    private TabbedViewPagerLayoutHelper tabbedViewPagerLayoutHelper;
    private int tab_type = TAB_NBC;
    private final static int MAX_TABS_VISIBLE = 3;

    /**
     * Stores the tab type in the arguments Bundle so it survives fragment re-creation; onCreate
     * falls back to tab type 0 when no arguments are set.
     */
    public static UserFavoriteTabsFragment newInstance(int tab_type) {
        Bundle args = new Bundle();
        args.putInt("tab_type", tab_type);
        UserFavoriteTabsFragment fragment = new UserFavoriteTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public UserFavoriteTabsFragment()  {}


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            tab_type = getArguments().getInt("tab_type", TAB_NBC);
        }

        // Each TabItem number becomes the option of a UserFavoriteTeams page (1 teams, 2 leagues,
        // 3 games), or selects the players page when it is 4. List order is page order, so tab
        // type 0 puts Games at position 3 and tab type 1 puts Events at position 0.
        if(tab_type == TAB_NBC){
            tabItems.add(new TabItem("Teams", 1));
            tabItems.add(new TabItem("Leagues", 2));
            tabItems.add(new TabItem("Players", 4));
            tabItems.add(new TabItem("Games", 3));

        } else {
            tabItems.add(new TabItem("Events", 2));
            tabItems.add(new TabItem("Athletes", 1));
            tabItems.add(new TabItem("Games", 3));
        }


    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_favorite_tabs, container, false);
        View timeline = rootView.findViewById(R.id.guide_timeline);

        // Counts the stored favorites by kind only to choose the starting page; nothing else reads
        // these counters.
        int teams = 0, leagues = 0, athletes = 0, events = 0;
        Map<String, FavoriteItem> favorites = UserFavoritePref.getInstance().getAllFavorites();
        if(!Helper.isEmpty(favorites)){
            for (FavoriteItem item : favorites.values()){
                // Only items whose isOlympics flag matches the tab type are counted. Type 0 items
                // count as teams only when the app resolves them to a favorite team, and type 8 is
                // counted only for tab type 0.
                if(tab_type == TAB_NBC){
                    if(!item.isOlympics){
                        if(item.type == 4){
                            athletes++;
                        }else if(item.type == 1 || item.type == 2){
                            leagues++;
                        }   else if(item.type == 0 &&
                                App.getApp().getFavoriteTeamByTeamId(favorites.get(Helper.getStorageKey(item)).id) != null){
                            teams++;
                        }   else if(item.type == 8){
                            events++;
                        }
                    }
                }else {
                    if(item.isOlympics){
                        if(item.type == 4){
                            athletes++;
                        }else if(item.type == 1 || item.type == 2){
                            leagues++;
                        }   else if(item.type == 0 &&
                                App.getApp().getFavoriteTeamByTeamId(favorites.get(Helper.getStorageKey(item)).id) != null){
                            teams++;
                        }
                    }
                }

            }
        }

        // The first non-empty kind, in the order teams, leagues, athletes, events, picks the start
        // page. With no teams or leagues and two athletes, tab type 0 starts at position 3 and tab
        // type 1 at position 2. With nothing counted, the previous value is kept, which is 0 on
        // first creation.
        if (teams > 0){
            mActivePagePos = 0;
        }else if(leagues > 0){
            mActivePagePos = 1;
        } else if(athletes >0){
            mActivePagePos = tab_type == TAB_NBC ? 3 : 2;
        } else if(events > 0){
            mActivePagePos = 2;
        }
        mContainer = container;
        mViewPager = (ViewPager) rootView.findViewById(R.id.container);
        // Cleared before the tab layout and helper attach, so their listeners and the one added
        // below are the only ones on this pager.
        mViewPager.clearOnPageChangeListeners();
        myAdapter = new FavoriteTabsAdapter(getChildFragmentManager());
        mViewPager.setAdapter(myAdapter);
        // Keeps every tab's page alive, so switching tabs never recreates a page or reloads its
        // list.
        mViewPager.setOffscreenPageLimit(tabItems.size());

        GuideTabLayout tabLayout = (GuideTabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        tabbedViewPagerLayoutHelper = new TabbedViewPagerLayoutHelper(rootView, tabLayout, mViewPager, new IGenericTabLayoutListener() {
            @Override
            public float getTabWidth() {
                // Falls back to a count of 0 if the adapter isn't set yet.
                return LibHelper.getPagerTabWidth(myAdapter == null ? 0 : myAdapter.getCount());
            }

            @Override
            public ViewGroup getRootView() {
                // Returns the container passed to onCreateView, which may be null.
                return UserFavoriteTabsFragment.this.mContainer;
            }

            @Override
            public void setActivePage(int pos) {
                UserFavoriteTabsFragment.this.mActivePagePos = pos;
            }

            @Override
            public int getActivePage() {
                return UserFavoriteTabsFragment.this.mActivePagePos;
            }

            @Override
            public CharSequence getTabTitle(int position) {
                return UserFavoriteTabsFragment.this.myAdapter.getPageTitle(position);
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

        if (App.getApp().isOlympicsApp()) {
            timeline.setBackgroundResource(R.color.second_row_background_color);
            tabbedViewPagerLayoutHelper.setIsSecondStep(true);
        }

        // The start page is applied before the page-change listener below is added, so this
        // initial selection does not post tabSelectionChanged.
        tabbedViewPagerLayoutHelper.setupWithViewPager(getClass().getSimpleName());
        mViewPager.setCurrentItem(mActivePagePos);

        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Nudge the pager with a tiny fake drag once it has pages
                if (mViewPager.getChildCount() > 0) {

                    // The offset is far too small to move the page visibly. Any exception from the
                    // fake drag is logged and swallowed so it can't break view creation.
                    try {
                        mViewPager.beginFakeDrag();
                        mViewPager.fakeDragBy(0.00000001f);
                        mViewPager.endFakeDrag();
                    } catch (Exception e) {

                        Log.w(App.LOG_TAG, "Exception with fake drag: " + e);
                    }

                }
            }
        }, 100);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (mViewPager != null) {
                    // The 100 ms delay gives the helper time to record the new page through
                    // setActivePage before tabSelectionChanged reads mActivePagePos.
                    mViewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabSelectionChanged(true);
                        }
                    }, 100);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateScreenTitle("Favorites");

        // In the Olympics app the refresh on resume is skipped; page selection still triggers it
        // through the listener set in onCreateView.
        if (mViewPager != null && !App.getApp().isOlympicsApp()) {
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabSelectionChanged(true);
                }
            }, 100);
        }

    }

    /**
     * Maps the active page back to its TabItem number; for example, tab type 0 at position 2 gives
     * 4.
     */
    public int getSelectedTabType(){
        return tabItems.get(mActivePagePos).type;
    }

    public void tabSelectionChanged(boolean isActive) {
        if (isActive) {

            FragmentStatePagerAdapter pagerAdapter = (FragmentStatePagerAdapter) mViewPager.getAdapter();

            // Checks the bounds so a stale mActivePagePos larger than the page count does nothing
            // instead of failing.
            if(pagerAdapter != null && pagerAdapter.getCount() > 0 && mActivePagePos < pagerAdapter.getCount()) {
                // instantiateItem returns the page fragment the adapter already holds for that
                // position, or creates it through getItem if there is none.
                Fragment fragment = (Fragment)pagerAdapter.instantiateItem(mViewPager, mActivePagePos);

                if(fragment instanceof UserFavoriteTeams)
                {
                    ((UserFavoriteTeams)fragment).tabSelectionChanged(true);
                } else if(fragment instanceof UserFavoritePlayersFragment) {
                    ((UserFavoritePlayersFragment)fragment).tabSelectionChanged(true);

                }
            }

        }

    }

    public int getTabType(){
        return tab_type;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a real orientation change is passed on, together with the previous orientation, so
        // the helper can re-lay out the tabs.
        if (startOrientation != newConfig.orientation && tabbedViewPagerLayoutHelper != null) {
            tabbedViewPagerLayoutHelper.onConfigurationChanged(newConfig, startOrientation);
        }

        startOrientation = newConfig.orientation;
    }

    class FavoriteTabsAdapter extends FragmentStatePagerAdapter {

        FavoriteTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A type 4 tab opens the players list; every other type becomes the option of a
            // UserFavoriteTeams page that carries this fragment's tab type.
            if(tabItems.get(position).type == 4)
                return UserFavoritePlayersFragment.newInstance(0);
            return UserFavoriteTeams.newInstance(tabItems.get(position).type, tab_type);
        }

        @Override
        public int getCount() {
            return tabItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).title;
        }
    }
}
