package com.zalsavan.addison.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The bottom tab strip of MainActivity. It is a plain TabLayout; each tab gets its custom view from
 * MainActivityPagerAdapter.getTabView.
 */
public class BottomTabLayout extends TabLayout {

    public BottomTabLayout(Context context) {
        super(context);
    }

    public BottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
