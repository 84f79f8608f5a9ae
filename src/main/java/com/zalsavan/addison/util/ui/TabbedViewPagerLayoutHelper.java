/*
 * Makes the library tab layout helper available in this package. Both constructors pass their
 * arguments straight to the matching library constructor.
 */
package com.zalsavan.addison.util.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalsavan.libaddison.views.ZalsavanTabLayout;

public class TabbedViewPagerLayoutHelper extends com.zalsavan.libaddison.views.util.TabbedViewPagerLayoutHelper {

    public TabbedViewPagerLayoutHelper(View rootView, ZalsavanTabLayout tabLayout, ViewPager viewPager, com.zalsavan.libaddison.views.util.IGenericTabLayoutListener l) {
        super(rootView, tabLayout, viewPager, l);
    }

    /**
     * The same arguments as the other constructor, in a different order.
     */
    public TabbedViewPagerLayoutHelper(ZalsavanTabLayout tabLayout, ViewPager viewPager, View v, com.zalsavan.libaddison.views.util.IGenericTabLayoutListener l) {
        super(tabLayout, viewPager, v, l);
    }
}
