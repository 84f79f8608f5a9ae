/*
 * Gives the guide screen its own tab layout type, the one GuidePagerAdapter receives in its
 * constructor.
 */
package com.zalsavan.addison.activity.guide;

import android.content.Context;
import android.util.AttributeSet;

import com.zalsavan.libaddison.views.ZalsavanTabLayout;

/**
 * A guide-specific ZalsavanTabLayout. Each constructor only forwards to the matching superclass
 * constructor.
 */
public class GuideTabLayout extends ZalsavanTabLayout
{

    public GuideTabLayout(Context context)
    {
        super(context);
    }

    /**
     * Layout inflation uses this form when the view is declared in XML.
     */
    public GuideTabLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GuideTabLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
