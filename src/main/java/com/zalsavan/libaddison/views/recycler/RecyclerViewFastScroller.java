/*
 * Runs a fast-scroll handle beside a RecyclerView, working in both directions. List scrolls reach
 * onScrolled, which places the thumb at the list's scroll fraction. Drags on the handle move the
 * thumb, then scroll the list to the row at the same fraction of the item count and fill the
 * bubble. The handle's selected flag marks a drag in progress, and the scroll listener reads it to
 * keep away. The height from onSizeChanged bounds every placement, and setViewsToUse and
 * setRecyclerView must both have been called before drags move the list.
 */
package com.zalsavan.libaddison.views.recycler;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A handle along the right edge of a list. Dragging it jumps the list to the matching row, and a
 * bubble shows the section of that row when the adapter is a BubbleTextGetter.
 */
public class RecyclerViewFastScroller extends LinearLayout {

    /**
     * Implemented by the adapter, not by a listener; each drag step checks the adapter with
     * instanceof and asks it for the text of the row it scrolled to.
     */
    public interface BubbleTextGetter {
        String getTextToShowInBubble(int pos);
    }

    private TextView bubble;
    private View handle;
    /** What moves along the edge: the handle, or the inflated layout that holds it. */
    private View thumb;
    private RecyclerView recyclerView;
    /**
     * This view's own height, as set by onSizeChanged; it stays 0 before the first layout, so
     * setPosition then pins the thumb at 0.
     */
    private int height;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            // While the handle is dragged it leads, so list scrolls do not move it back.
            if (handle == null || handle.isSelected()) {
                return;
            }
            // Example: offset 500, scroll range 3000 and extent 1000 give a range of 2000, so with
            // height 800 the thumb goes to 800 * 500 / 2000 = 200. A list that fits on screen has
            // range 0 or less and keeps the thumb at the top instead of dividing by zero.
            int offset = rv.computeVerticalScrollOffset();
            int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            setPosition(range <= 0 ? 0 : height * (float) offset / range);
        }
    };

    public RecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Children moved with setY stay drawn even where they reach past this layout's bounds.
        setClipChildren(false);
    }

    /**
     * The handle must exist in the inflated layout, since its parent is read right away. When the
     * handle sits inside a wrapper, the whole wrapper moves as the thumb, so its siblings travel
     * with it.
     */
    public void setViewsToUse(@LayoutRes int layoutResId, @IdRes int bubbleResId, @IdRes int handleResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        bubble = (TextView) findViewById(bubbleResId);
        if (bubble != null) {
            bubble.setVisibility(INVISIBLE);
        }
        handle = findViewById(handleResId);
        thumb = handle.getParent() == this ? handle : (View) handle.getParent();
    }

    /**
     * Drops the listener from any earlier list, so only the current one drives the thumb; the list
     * passed in must not be null.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(onScrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle starts a drag.
                if (handle == null || event.getX() < (thumb == handle ? 0 : thumb.getX()) + handle.getX()) {
                    return false;
                }
                handle.setSelected(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // The thumb moves first, because setRecyclerViewPosition reads its new Y to tell
                // whether it reached either end.
                setPosition(event.getY());
                setRecyclerViewPosition(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (handle != null) {
                    handle.setSelected(false);
                }
                if (bubble != null) {
                    bubble.setVisibility(INVISIBLE);
                }
                return true;
        }
        // Other actions get LinearLayout's default handling.
        return super.onTouchEvent(event);
    }

    private void setRecyclerViewPosition(float y) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount == 0) {
            return;
        }
        // The handle at the top shows row 0 and at the bottom the last row.
        float proportion = thumb.getY() == 0 ? 0f : thumb.getY() + thumb.getHeight() >= height ? 1f : y / height;
        // With 50 items, 0.5 gives row 25; a proportion of 1 would give 50, which is clamped to
        // 49.
        int targetPos = Math.max(0, Math.min((int) (proportion * itemCount), itemCount - 1));
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(targetPos, 0);
        if (bubble != null && recyclerView.getAdapter() instanceof BubbleTextGetter) {
            bubble.setText(((BubbleTextGetter) recyclerView.getAdapter()).getTextToShowInBubble(targetPos));
            bubble.setVisibility(VISIBLE);
        }
    }

    private void setPosition(float y) {
        if (handle == null) {
            return;
        }
        int thumbHeight = thumb.getHeight();
        float thumbY = Math.max(0, Math.min(y - thumbHeight / 2f, height - thumbHeight));
        thumb.setY(thumbY);
        // Only a bubble that is a direct child is placed here, aligned with the thumb's top and
        // kept inside the height.
        if (bubble != null && bubble.getParent() == this) {
            bubble.setY(Math.max(0, Math.min(thumbY, height - bubble.getHeight())));
        }
    }
}
