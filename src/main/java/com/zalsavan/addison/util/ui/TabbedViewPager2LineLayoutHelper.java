/*
 * Builds two-line tab views for a ViewPager. Titles come from a listener that returns an array per
 * position: index 0 goes on the top line, and a non-empty index 1 fills a second line. Both lines
 * take the listener's active style when the tab matches the current item and its inactive style
 * otherwise.
 */
package com.zalsavan.addison.util.ui;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.guide.GuideTabLayout;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;

public class TabbedViewPager2LineLayoutHelper extends TabbedViewPagerLayoutHelper {

    /**
     * The same listener given to super, kept with its two-line type so getTabTitles can be called.
     */
    private IGenericTabLayout2LineListener mGenericTabLayoutListener;

    /************************************************************************************************
     *                              Constructor
     ***********************************************************************************************/

    public TabbedViewPager2LineLayoutHelper(View v, GuideTabLayout tabLayout,
                                            ViewPager viewPager, IGenericTabLayout2LineListener l) {

        super(v, tabLayout, viewPager, l);
        mGenericTabLayoutListener = l;
    }

    /*********************************************************************************************
     *                              TabbedViewPagerLayoutHelper Methods  Overridden
     ********************************************************************************************/

    @Override
    protected View getTabView(ViewGroup parent, int position, int currentItemPosition) {

        // Inflates using the pager's context. The divider is hidden for every position here.
        View v = LayoutInflater.from(mViewPager.getContext()).inflate(R.layout.view_generic_tab, parent, false);
        v.findViewById(R.id.nav_divider_view).setVisibility(View.GONE);

        //Top Line

        CharSequence[] tabNames = mGenericTabLayoutListener.getTabTitles(position);

        // The listener's array must have at least two entries, because index 1 is read below.
        CustomTextView tabName = (CustomTextView) v.findViewById(R.id.tab_name);
        tabName.setText(tabNames[0]);

        //Is the tab currently selected?

        if (position == currentItemPosition) {
            tabName.setTextStyle(mGenericTabLayoutListener.getActiveStyle());
        } else {
            tabName.setTextStyle(mGenericTabLayoutListener.getInActiveStyle());
        }

        //Second line
        if (!Helper.isEmpty(tabNames[1])) {

            // This runs only when a second title exists; otherwise tab_name_2 keeps the state from
            // the layout.
            CustomTextView tabName2 = (CustomTextView) v.findViewById(R.id.tab_name_2);
            tabName2.setText(tabNames[1]);
            tabName2.setVisibility(View.VISIBLE);
            // Negative vertical padding on both lines pulls them closer together.
            tabName2.setPadding(0, -5, 0, -5);
            tabName.setPadding(0, -5, 0, -5);

            //Is the tab currently selected?

            if (position == currentItemPosition) {
                // The second line follows the same selected/unselected styling as the first.
                tabName2.setTextStyle(mGenericTabLayoutListener.getActiveStyle());
            } else {
                tabName2.setTextStyle(mGenericTabLayoutListener.getInActiveStyle());
            }
        }

        return v;
    }

    /*********************************************************************************************
     *                              Generic Tab Layout Listener
     ********************************************************************************************/

    public interface IGenericTabLayout2LineListener extends IGenericTabLayoutListener {
        /**
         * Returns titles for the tab at this position. Index 0 is the top line, and index 1 is an
         * optional second line.
         */
        CharSequence[] getTabTitles(int position);
    }
}
