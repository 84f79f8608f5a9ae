/*
 * Lets swiping between ViewPager pages be switched off at runtime. While allowPaging(false) is in
 * effect, the pager consumes no touches, never intercepts them from children and reports no child
 * as scrollable, so gestures go to the page content. Paging is on by default.
 */
package com.zalsavan.addison.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ViewPagerForScrollableWebView extends ViewPager {

    private boolean allowPaging = true;

    public ViewPagerForScrollableWebView(Context context) {
        super(context);
    }

    public ViewPagerForScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void allowPaging(boolean allowPaging) {
        this.allowPaging = allowPaging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (allowPaging) {
            return super.onTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // An IllegalArgumentException from the ViewPager's intercept logic is printed and the
        // event is treated as not intercepted, so touch handling carries on.
        try {
            if (allowPaging) {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }

        return false;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (allowPaging) {
            return super.canScroll(v, checkV, dx, x, y);
        }
        return false;
    }
}
