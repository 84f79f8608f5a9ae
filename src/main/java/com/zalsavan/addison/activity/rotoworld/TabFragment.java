/*
 * Hosts a set of child fragments in a ViewPager with a tab strip, and passes page selection on to
 * child listeners registered by id. The layout is inflated in onCreateView and its tab, pager and
 * notch views are looked up in onViewCreated, so setUpTabs must run after that. setUpTabs binds an
 * adapter that asks the subclass for each page's fragment. It hands tab drawing to a
 * TabbedViewPagerLayoutHelper through a callback that reads and writes mActivePagePos. When a page
 * is selected, the subclass hook runs first, and then the registered listener matching the active
 * page is notified.
 */
package com.zalsavan.addison.activity.rotoworld;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.guide.GuideTabLayout;
import com.zalsavan.addison.util.ui.IGenericTabLayoutListener;
import com.zalsavan.addison.util.ui.TabbedViewPagerLayoutHelper;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.List;

public abstract class TabFragment extends BaseAddisonFragment implements MainActivity.ITabFragmentSelectionChanged {

    protected ViewPager viewPager;
    protected MyAdapter adapter;

    private GuideTabLayout tabLayout;

    /**
     * Child listeners keyed by fragment id; SparseArray keeps its keys sorted, and the selection
     * methods match a page to a listener by its position in that sorted order.
     */
    private SparseArray<MainActivity.ITabFragmentSelectionChanged> sparseArray = new SparseArray<>();

    /**
     * Index of the current page; written by setUpTabs and by the tab helper through setActivePage.
     */
    protected int mActivePagePos;

    View notchView;

    @Nullable
    @Override public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_base, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.container);
        notchView = view.findViewById(R.id.notch_line);

    }

    /**
     * Subclasses return true to keep the helper's arrows; by default they are hidden.
     */
    protected boolean showTimelineArrows() {
        return false;
    }

    /**
     * Hook for subclasses, run before the active page's listener is notified.
     */
    protected void onPageSelected(final int position) {}

    public void setUpTabs(final List<TabItem> tabItems, final int activePagePos) {
        // Clears tab-selected listeners left from an earlier call before the helper is built
        // again.
        tabLayout.clearOnTabSelectedListeners();
        // The adapter is built only on the first call; later calls reuse it, so the tabItems they
        // pass are not applied.
        if (adapter == null) {
            adapter = new MyAdapter(getChildFragmentManager(), tabItems);
        }
        viewPager.setAdapter(adapter);
        // Keeps up to three neighbouring pages alive: with 5 tabs the limit is 3, with 2 tabs it
        // is 2.
        viewPager.setOffscreenPageLimit(Math.min(3, adapter.getCount()));
        mActivePagePos = activePagePos;
        viewPager.setCurrentItem(mActivePagePos);

        // The callback gives the helper the tab width from the page count, tab titles from the
        // adapter, the active and inactive text styles, and read/write access to mActivePagePos.
        TabbedViewPagerLayoutHelper tabbedViewPagerLayoutHelper = new TabbedViewPagerLayoutHelper(getView(), tabLayout, viewPager, new IGenericTabLayoutListener() {
            @Override
            public float getTabWidth() {
                return LibHelper.getPagerTabWidth(adapter == null ? 0 : adapter.getCount());
            }

            @Override
            public ViewGroup getRootView() {
                return tabLayout;
            }

            @Override
            public void setActivePage(final int pos) {
                mActivePagePos = pos;
            }

            @Override
            public int getActivePage() {
                return mActivePagePos;
            }

            @Override
            public CharSequence getTabTitle(final int position) {
                return adapter.getPageTitle(position);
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

        if (!showTimelineArrows()) {
            tabbedViewPagerLayoutHelper.setHideArrows();
        }
        // Passes the concrete subclass's simple name, such as TopNewsFragment, so each subclass
        // supplies its own tag.
        tabbedViewPagerLayoutHelper.setupWithViewPager(this.getClass().getSimpleName());

        // On each page change, runs the subclass hook and then notifies the listener for
        // mActivePagePos, which this listener does not itself update.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                TabFragment.this.onPageSelected(position);
                TabFragment.this.onTabFragmentSelected();
            }
        });
    }

    /**
     * Stores the listener under fragmentId, replacing any earlier one with the same id;
     * removeTabFragmentSelectionChangeListener drops it.
     */
    public void addTabFragmentSelectionChangeListener(MainActivity.ITabFragmentSelectionChanged listener, int fragmentId) {
        sparseArray.put(fragmentId, listener);
    }

    public void removeTabFragmentSelectionChangeListener(int fragmentId) {
        sparseArray.remove(fragmentId);
    }

    @Override public void onTabFragmentSelected() {
        // Looks up by position, not by id: with ids 10, 20 and 30 registered and page 1 active,
        // keyAt(1) is 20, so that listener is called.
        MainActivity.ITabFragmentSelectionChanged fragment = sparseArray.get(sparseArray.keyAt(mActivePagePos));
        if (fragment != null) {
            fragment.onTabFragmentSelected();
        }
    }

    @Override public void onTabFragmentUnSelected() {
        // Same position-based lookup as onTabFragmentSelected, sending the unselect event.
        MainActivity.ITabFragmentSelectionChanged fragment = sparseArray.get(sparseArray.keyAt(mActivePagePos));
        if (fragment != null) {
            fragment.onTabFragmentUnSelected();
        }
    }

    @Override
    public void onTabFragmentReSelected() {

    }

    public int getActivePagePos() {
        return mActivePagePos;
    }

    /**
     * Called by the adapter whenever the pager needs a new page fragment for that index.
     */
    protected abstract Fragment getFragmentForPosition(int pos);

    /**
     * State pager adapter on the child fragment manager, so pages beyond the offscreen limit can
     * be destroyed with their state saved; count and titles come from the TabItem list.
     */
    class MyAdapter extends FragmentStatePagerAdapter {

        private List<TabItem> tabItems;

        MyAdapter(FragmentManager fm, List<TabItem> tabItems) {
            super(fm);
            this.tabItems = tabItems;
        }

        @Override
        public Fragment getItem(final int position) {
            return getFragmentForPosition(position);
        }

        @Override
        public int getCount() {
            return tabItems.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return tabItems.get(position).getPageTitle();
        }
    }

    /**
     * Supplies the title shown on a tab.
     */
    public interface TabItem {
        String getPageTitle();
    }
}
