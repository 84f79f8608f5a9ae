/*
 * Extends TabLayout with two XML settings read from the GuideTabLayout styleable. widthRatio sets
 * both the minimum and maximum tab width to that fraction of the screen width by writing
 * TabLayout's private fields through reflection. When tabPosition is 0, onLayout pads the tab
 * strip so the first and last tabs can scroll to the center. The layout never intercepts touches
 * and declines ACTION_DOWN, so it leaves gestures to the tab views or to its ancestors.
 */
package com.zalsavan.libaddison.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.libaddison.R;

import java.lang.reflect.Field;

public class ZalsavanTabLayout extends TabLayout {
    private float widthRatio;
    private int tabPositionStyle;

    /**
     * Skips the custom attributes, so tabPositionStyle stays 0 (centering on) and setTabWidth is
     * never called.
     */
    public ZalsavanTabLayout(Context context) {
        super(context);
    }

    public ZalsavanTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        userCustomAttributes(context, attrs);
    }

    public ZalsavanTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        userCustomAttributes(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never takes events away from the tab views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Declining the down event means this view gets no later events of that gesture, so
            // the superclass never begins a drag from a touch here.
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (tabPositionStyle == 0) {
            // Child 0 is treated as the strip that holds the tab views.
            ViewGroup tabStrip = (ViewGroup) getChildAt(0);
            int numOfTabs = tabStrip.getChildCount();
            if (numOfTabs > 0) {
                View leftmostChild = tabStrip.getChildAt(0);
                View rightmostChild = tabStrip.getChildAt(numOfTabs - 1);
                if (leftmostChild != null && rightmostChild != null) {
                    int widthOfTabLayout = getWidth();
                    // Half the layout width minus half the tab width; with a 1080 px layout and a
                    // 300 px first tab, 540 - 150 = 390 px of start padding centers that tab at
                    // scroll 0.
                    int padding = (widthOfTabLayout / 2) - (leftmostChild.getWidth() / 2);
                    int padding2 = (widthOfTabLayout / 2) - (rightmostChild.getWidth() / 2);
                    // Relative padding, so start and end swap in right-to-left layouts.
                    ViewCompat.setPaddingRelative(tabStrip, padding, 0, padding2, 0);
                }
            }
        }
    }

    private void userCustomAttributes(Context context, AttributeSet attrs) {
        TypedArray styledAttributes = null;
        try {
            /**get attribute from xml*/
            styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.GuideTabLayout);
            // The defaults are tabPosition 0 (centering) and widthRatio 1 (tabs as wide as the
            // screen).
            tabPositionStyle = styledAttributes.getInt(R.styleable.GuideTabLayout_tabPosition, 0);
            widthRatio = styledAttributes.getFloat(R.styleable.GuideTabLayout_widthRatio, 1f);
            /**set custom width to Tab of TabLayout*/
            setTabWidth(widthRatio);
        } catch (Throwable throwable) {
            // On any failure, fields keep whatever was read before the error; the finally block
            // still recycles the array.
            Log.e("::AddisonLib::", "Problem: " + throwable);
        } finally {
            if (styledAttributes != null) {
                styledAttributes.recycle();
            }
        }
    }

    public void setTabWidth(float widthRatio) {

        /** get screen width*/
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        screenWidth = Math.round(screenWidth);

        // With a 1080 px screen and a ratio of 0.3, both limits become 324 px, so tabs are
        // requested at that single width.
        int defaultWidth = Math.round(screenWidth * widthRatio);

        /** set TabLayout's private min and max tab widths by reflection **/

        try {
            // The names must match the private fields of the TabLayout on the classpath; if either
            // is absent, the stack trace is printed and TabLayout keeps its own widths.
            Field tabMinWidth = TabLayout.class.getDeclaredField("requestedTabMinWidth");
            tabMinWidth.setAccessible(true);
            tabMinWidth.set(this, defaultWidth);

            Field tabMaxWidth = TabLayout.class.getDeclaredField("requestedTabMaxWidth");
            tabMaxWidth.setAccessible(true);
            tabMaxWidth.set(this, defaultWidth);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
