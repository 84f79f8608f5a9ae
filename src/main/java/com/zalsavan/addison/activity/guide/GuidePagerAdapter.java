/*
 * Feeds a ViewPager with one page per game date: getCount reads the size of
 * mGameDates.gameDateList, and getItem passes each position along with the whole GameDates to
 * GameListFragment.newInstance. mGameDates is a public field assigned from outside, and until it
 * is set the pager has no pages. getTabView builds the tab for the same index. Because
 * getItemPosition returns POSITION_NONE, the pager rebuilds every page after notifyDataSetChanged,
 * so assigning new dates and notifying shows them.
 */
package com.zalsavan.addison.activity.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.libaddison.model.GameDates;
import com.zalsavan.libaddison.model.GameList;

import org.joda.time.LocalDate;

public class GuidePagerAdapter extends FragmentStatePagerAdapter
{
    public LocalDate todayDate;
    public GameDates mGameDates;
    private GuideTabLayout mTabLayout;

    public GuidePagerAdapter(FragmentManager fm, GuideTabLayout tabLayout)
    {
        super(fm);
        todayDate = LocalDate.now();
        mTabLayout = tabLayout;
    }

    @Override
    public Fragment getItem(int position)
    {
        return GameListFragment.newInstance(position, mGameDates);
    }

    @Override
    public float getPageWidth(int position)
    {
        // Each page takes the full pager width, so one date fills the screen at a time.
        return 1.f;
    }

    @Override
    public int getCount()
    {
        return mGameDates != null ? mGameDates.gameDateList.size() : 0;
    }

    /**
     * Needs mGameDates set and tabIndex inside gameDateList, or the lookup throws. The qualifier
     * view shows only when getTodayQualifier is non-null, and the styles depend on that and on
     * selection. A selected tab with a qualifier gives the qualifier active_h6 and the date
     * active_b4, and a selected tab without one gives the date active_h6.
     */
    public View getTabView(ViewGroup container, int tabIndex, int selectedTabIndex)
    {
        LayoutInflater inflater = LayoutInflater.from(App.getAppContext());
        View tabView = inflater.inflate(R.layout.view_guide_pager_adapter_tab, container, false);
        CustomTextView dayOfWeek = (CustomTextView) tabView.findViewById(R.id.day_of_week);
        CustomTextView special = (CustomTextView) tabView.findViewById(R.id.today_qualifier);
        CustomTextView date = (CustomTextView) tabView.findViewById(R.id.date);

        GameList gdd = mGameDates.gameDateList.get(tabIndex);
        dayOfWeek.setText(gdd.getFormattedDayOfWeek().toUpperCase());
        String todayQualifier = gdd.getTodayQualifier();
        date.setText(gdd.getDate());
        if(todayQualifier == null)
        {
            special.setVisibility(View.GONE);
            date.setTextStyle(R.style.timeline_inactive_h6);
        }
        else
        {
            special.setVisibility(View.VISIBLE);
            special.setText(todayQualifier);
        }
        if(tabIndex == selectedTabIndex)
        {
            dayOfWeek.setTextStyle(R.style.timeline_active_b4);
            if(todayQualifier == null)
                date.setTextStyle(R.style.timeline_active_h6);
            else
            {
                special.setTextStyle(R.style.timeline_active_h6);
                date.setTextStyle(R.style.timeline_active_b4);
            }
        }
        else
        {
            // Unselected tabs keep the same size pairing but use the inactive styles.
            dayOfWeek.setTextStyle(R.style.timeline_inactive_b4);
            if(todayQualifier == null)
                date.setTextStyle(R.style.timeline_inactive_h6);
            else
                date.setTextStyle(R.style.timeline_inactive_b4);
        }
        return tabView;
    }

    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }
}
