/*
 * Forwards every scroll-position change of this HorizontalScrollView to one optional listener,
 * whose callback takes the view, the new offsets and the old offsets, and logs each start of a
 * nested scroll before deferring to the platform behavior.
 */
package com.zalsavan.libaddison.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.zalsavan.libaddison.util.log.LibHelper;

public class CustomHorizontalScrollView extends HorizontalScrollView {
    /**
     * Null until set, in which case scroll changes are not reported.
     */
    OnScrollChangeListener onScrollChangeListener;
    public interface OnScrollChangeListener {
        void onScrollChange(View v, int scrollX, int scrollY,
                            int oldScrollX, int oldScrollY);
    }
    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        LibHelper.log("CustomHorizontalScrollView", "onStartNestedScroll ");
        return super.onStartNestedScroll(child, target, axes);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(onScrollChangeListener!=null){
            // Arguments follow the interface order: this view, new x and y, then old x and y.
            onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        onScrollChangeListener = listener;
    }
}
