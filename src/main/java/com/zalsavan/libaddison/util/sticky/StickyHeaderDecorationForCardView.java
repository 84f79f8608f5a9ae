/*
 * Draws sticky section headers over a RecyclerView. getItemOffsets reserves space above the first
 * item of each header group. onDrawOver paints one header for each run of equal header ids among
 * the visible children, pins the topmost header at the top, and pushes it up when the next group
 * arrives. Header holders are created and bound through the adapter, measured against the parent,
 * and cached by header id in one map shared by offsets, drawing and hit-testing. Cached holders
 * are not rebound, so clearHeaderCache is the only way to drop stale header content.
 */
package com.zalsavan.libaddison.util.sticky;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecorationForCardView extends RecyclerView.ItemDecoration {

    /**
     * getHeaderId returns this for items that have no header, and hasHeader filters those items
     * out before any header is built or drawn.
     */
    public static final long NO_HEADER_ID = -1L;

    /**
     * Holds one holder per header id ever requested and never evicts entries on its own; it grows
     * until clearHeaderCache is called.
     */
    private Map<Long, RecyclerView.ViewHolder> mHeaderCache;
    private StickyHeaderAdapter mAdapter;
    /**
     * When true, headers are drawn over the items without reserving space, because
     * getHeaderHeightForLayout then returns 0.
     */
    private boolean mRenderInline;

    public StickyHeaderDecorationForCardView(StickyHeaderAdapter adapter) {
        this(adapter, false);
    }

    public StickyHeaderDecorationForCardView(StickyHeaderAdapter adapter, boolean renderInline) {
        this.mAdapter = adapter;
        mHeaderCache = new HashMap<>();
        mRenderInline = renderInline;

    }

    @Override public void getItemOffsets(@NonNull Rect outRect,
                                         @NonNull View view,
                                         @NonNull RecyclerView parent,
                                         @NonNull RecyclerView.State state) {
        final int pos = parent.getChildAdapterPosition(view);
        int headerHeight = 0;
        // Only the first item of a header group gets an inset; views being removed report
        // NO_POSITION and get none.
        if (pos != RecyclerView.NO_POSITION && hasHeader(pos) && showHeaderAboveItem(pos)) {
            View header = getHeader(parent, pos).itemView;
            headerHeight = getHeaderHeightForLayout(header);
        }

        // Only the top edge is offset, e.g. a 48 px header shifts its group's first item down by
        // 48 px.
        outRect.set(0, headerHeight, 0, 0);
    }

    /**
     * With header ids A, A, B at positions 0, 1, 2, this returns true for 0 and 2 and false for 1.
     */
    private boolean showHeaderAboveItem(int itemAdapterPosition) {
        if (itemAdapterPosition == 0) {
            return true;
        } else if (mAdapter.getHeaderId(itemAdapterPosition - 1) != mAdapter.getHeaderId(itemAdapterPosition)) {
            return true;
        }
        return false;
    }

    public void clearHeaderCache() {
        mHeaderCache.clear();
    }

    /**
     * Scans every cached header, including ones not drawn at present, and returns the first hit in
     * HashMap order. The itemView must be a ViewGroup with at least one child, and the bounds are
     * shifted by the translation that onDrawOver stored on it.
     */
    public View findHeaderViewUnder(float x, float y) {
        for (RecyclerView.ViewHolder holder : mHeaderCache.values()) {
            View parent = holder.itemView;
            View child = ((ViewGroup) parent).getChildAt(0);

            float translationX = ViewCompat.getTranslationX(holder.itemView);
            float translationY = ViewCompat.getTranslationY(holder.itemView);

            if (x >= (child.getLeft() + translationX)
                    && x <= (child.getRight() + translationX)
                    && y >= (child.getTop() + translationY)
                    && y <= (child.getBottom() + translationY)) {
                return child;
            }
        }

        return null;
    }

    private boolean hasHeader(int position) {
        return position != RecyclerView.NO_POSITION && mAdapter.getHeaderId(position) != NO_HEADER_ID;
    }

    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        final long key = mAdapter.getHeaderId(position);

        if (mHeaderCache.containsKey(key)) {
            RecyclerView.ViewHolder headerVH = mHeaderCache.get(key);
            View header = headerVH.itemView;
            // A cached header whose right or bottom edge is at or below 0 has no usable layout,
            // for example when it was built while the parent still measured 0 wide, so it is
            // measured again against the parent's current size.
            if(header.getRight()<=0 ||  header.getBottom()<=0){
                int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);

                // Combines the parent spec, minus its padding, with the header's own LayoutParams,
                // so the header must have layout params set.
                int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
                int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

                header.measure(childWidth, childHeight);
                LibHelper.log("AK_KA", "getHeader Cached "+ key +" "+ header.getBottom()+ " "+ header.getRight());
                header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            }

            return headerVH;
        }

        // A new header is bound once, with the position of the first item that asked for its id;
        // later items with that id reuse it as is.
        RecyclerView.ViewHolder holder = mAdapter.onCreateHeaderViewHolder(parent);
        View header = holder.itemView;

        mAdapter.onBindHeaderViewHolder(holder, position);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

        header.measure(childWidth, childHeight);
        // Laid out at the origin; its on-screen place comes from the canvas translation in
        // onDrawOver.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        mHeaderCache.put(key, holder);

        return holder;
    }

    @Override public void onDrawOver(@NonNull Canvas c,
                                     @NonNull RecyclerView parent,
                                     @NonNull RecyclerView.State state) {
        final int count = parent.getChildCount();
        // Equals NO_HEADER_ID, but hasHeader filters those items first, so the first real header
        // id always differs from it.
        long previousHeaderId = -1;

        for (int layoutPos = 0; layoutPos < count; layoutPos++) {
            final View child = parent.getChildAt(layoutPos);

            final int adapterPos = parent.getChildAdapterPosition(child);

            if (adapterPos != RecyclerView.NO_POSITION && hasHeader(adapterPos)) {
                long headerId = mAdapter.getHeaderId(adapterPos);

                // Children come in layout order, so only consecutive repeats are skipped; ids A,
                // B, A would draw A twice.
                if (headerId != previousHeaderId) {
                    previousHeaderId = headerId;
                    View header = getHeader(parent, adapterPos).itemView;

                    c.save();

                    final int left = child.getLeft();
                    final int top = getHeaderTop(parent, child, header, adapterPos, layoutPos);

                    c.translate(left, top);
                    // Stores the drawn position on the header so findHeaderViewUnder can hit-test
                    // it.
                    header.setTranslationX(left);
                    header.setTranslationY(top);
                    header.draw(c);
                    c.restore();
                }
            }
        }
    }

    /**
     * The header normally sits just above its child. For the first visible child it sticks at 0
     * unless the next group would overlap it. With 40 px headers and the next group's child at y
     * 60, the offset is 60 - 80 = -20, so the header is pushed up 20 px. At y 100 the offset is
     * 20, so it stays at max(0, top).
     */
    private int getHeaderTop(RecyclerView parent, View child, View header, int adapterPos,
                             int layoutPos) {
        int headerHeight = getHeaderHeightForLayout(header);
        int top = ((int) child.getY()) - headerHeight;

        if (layoutPos == 0) {
            final int count = parent.getChildCount();
            final long currentId = mAdapter.getHeaderId(adapterPos);

            // Stops at the first child whose header id differs; later children are not checked.
            for (int i = 1; i < count; i++) {
                int adapterPosHere = parent.getChildAdapterPosition(parent.getChildAt(i));
                if (adapterPosHere != RecyclerView.NO_POSITION && hasHeader(adapterPosHere)) {
                    long nextId = mAdapter.getHeaderId(adapterPosHere);
                    if (nextId != currentId) {
                        final View next = parent.getChildAt(i);
                        final int offset = ((int) next.getY()) - (headerHeight + getHeader(parent, adapterPosHere).itemView.getHeight());

                        if (offset < 0) {
                            return offset;
                        } else {
                            break;
                        }
                    }
                }
            }

            top = Math.max(0, top);
        }

        return top;
    }

    private int getHeaderHeightForLayout(View header) {
        return mRenderInline ? 0 : header.getHeight();
    }
}
