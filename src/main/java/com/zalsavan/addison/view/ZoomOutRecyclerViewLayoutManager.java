/*
 * Lays out items horizontally from left to right, and after every horizontal scroll and every
 * layout rescales the attached children. All but the last attached child stay at full size; the
 * last shrinks by up to 20 percent vertically and 10 percent horizontally, depending on how far
 * its center is from a point 100dp left of the right edge. A similar vertical pass scales every
 * child but runs only when the orientation is vertical.
 */
package com.zalsavan.addison.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalsavan.libaddison.util.log.LibHelper;

public class ZoomOutRecyclerViewLayoutManager extends LinearLayoutManager {
    /**
     * Largest reduction: the scale runs from 1 at distance zero down to 1 - 0.20 = 0.8 at distance
     * d1 or beyond.
     */
    private final float mShrinkAmount = 0.20f;
    /**
     * d1 is this fraction of the reference point, and distances are capped at d1.
     */
    private final float mShrinkDistance = 0.9f;

    public ZoomOutRecyclerViewLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getOrientation() == VERTICAL) {
            int scrolled = super.scrollVerticallyBy(dy, recycler, state);
            // Example: a height of 1000 gives midpoint 500 and d1 450; a child centered at 300 has
            // d = 200 and scale 1 - 200 / 450 * 0.2 ≈ 0.911.
            float midpoint = getHeight() / 2.f;
            float d1 = mShrinkDistance * midpoint;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child == null)
                    continue;
                float childMidpoint =
                        (getDecoratedBottom(child) + getDecoratedTop(child)) / 2.f;
                float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
                // d =  0 = shrink = 1 - shrinkAmount
                // d =  more = shrink = 1;
                float scale = (float) (1 + (-1 * (d - 0) / (d1 - 0) * (mShrinkAmount)));
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            return scrolled;
        } else {
            return 0;
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getOrientation() == HORIZONTAL) {
            int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            // Reference point for the horizontal pass. Example: a width of 1080 px at density 3
            // gives 1080 - 300 = 780 and d1 702; a last child centered at 1000 has d = 220, scaleY
            // ≈ 0.937 and scaleX min(1, 1.037) = 1.
            float midpoint = getWidth() - LibHelper.pxFromDp(100);
            float d1 = mShrinkDistance * midpoint;

            int itemCount = getChildCount();
            for (int i = 0; i < itemCount; i++) {
                View child = getChildAt(i);
                if (child == null) {
                    continue;
                }
                float childX = child.getX();
                float childMidpoint =
                        (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.f;
                float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
                // d =  0 = shrink = 1 - shrinkAmount
                // d =  more = shrink = 1;
                float scale = (float) (1 + (-1 * (d - 0) / (d1 - 0) * (mShrinkAmount)));
                // Only the last attached child keeps the computed scale; its X scale is 0.1 larger
                // and capped at 1, so it narrows less than it shortens.
                if (i != itemCount - 1) {
                    scale = 1;
                }
                child.setScaleY(scale);
                float scaleX;
                if (i == itemCount - 1) {
                    scaleX = scale + 0.1f;
                    scaleX = Math.min(1, scaleX);
                } else {
                    scaleX = 1;
                }
                child.setScaleX(scaleX);

                if (scale != 1) {
                    child.setX(childX);
                }
            }
            return scrolled;
        } else {
            return 0;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Scrolling by 0 px runs the scaling pass after every layout, so scales are set before
        // any user scroll.
        scrollHorizontallyBy(0, recycler, state);
    }
}
