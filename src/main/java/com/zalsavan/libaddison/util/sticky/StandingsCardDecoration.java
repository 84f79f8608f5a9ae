/*
 * Draws soft card shadows over the rows of a RecyclerView and adds vertical gaps between cards. A
 * card is a run of rows that starts at a header. A row-type provider, held weakly, tells each
 * callback whether a position is a header, a regular row or a row outside any card. The row after
 * the last adapter item is treated as a header, which closes the final card. The constructor
 * builds one quarter-ring corner path and two gradient paints once. Each draw mode reuses them by
 * translating and rotating the canvas so the same path and edge rectangle land on each corner and
 * side. getItemOffsets reserves the gaps that the draw modes later subtract again to find each
 * card's visible edge.
 */
package com.zalsavan.libaddison.util.sticky;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalsavan.libaddison.util.log.LibHelper;

import java.lang.ref.WeakReference;

public class StandingsCardDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gradient stops shared by both paints: opaque black, black at 0x33 alpha, then fully
     * transparent.
     */
    private final int mShadowStartColor = Color.parseColor("#ff000000");
    private final int mShadowMidColor = Color.parseColor("#33000000");
    private final int mShadowEndColor = Color.parseColor("#00000000");

    private static final float MID_RATIO = 0.25F;
    /**
     * Scales the converted shadow size, so a shadow argument of 4 dp becomes 1.5 times its pixel
     * value.
     */
    private static final float SHADOW_MULTIPLIER = 1.5F;
    /**
     * Widens the drawn rectangles sideways and moves their top and bottom edges.
     * buildShadowCorners sets it to 0, so each use currently adds nothing.
     */
    private float mPadding;
    private Paint mCornerShadowPaint;
    private Paint mEdgeShadowPaint;
    private float mCornerRadius;
    /**
     * Built once and reset on rebuild. Its origin is the arc centre of a corner, so translating
     * the canvas to a corner's centre places it.
     */
    private Path mCornerShadowPath;
    private final int marginsPx;
    private float mShadowSize;

    /**
     * Weak, so the decoration does not keep the provider alive. Every callback that reads it
     * returns without work once it is cleared.
     */
    private WeakReference<CardViewDecoration.ViewType> mViewType;

    /**
     * Codes that viewType.getViewType is compared against. A header opens a card, and NO_HEADER
     * rows get neither offsets nor shadows.
     */
    public static final int ITEM_TYPE_HEADER = 1;
    public static final int ITEM_TYPE_REGULAR = 2;
    public static final int ITEM_TYPE_NO_HEADER = 3;

    /**
     * Values for style, which selects the draw routine in onDrawOver.
     */
    public static final int FIXED = 1;
    public static final int SCROLLING = 2;
    public static final int FILL = 3;

    int style;


    /**
     * Order matters: the radius, the shadow size and both paints must exist before
     * buildShadowCorners, because it builds the path from the sizes and sets a shader on each
     * paint. For example, if pxFromDp(4) returns 8, mShadowSize is 12.
     */
    private StandingsCardDecoration(int shadowSize, int cornerRadius, int marginInDps) {
        mShadowSize = LibHelper.pxFromDp(shadowSize) * SHADOW_MULTIPLIER;
        mCornerShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mCornerShadowPaint.setStyle(Paint.Style.FILL);
        mCornerShadowPaint.setDither(true);
        mCornerRadius = LibHelper.pxFromDp(cornerRadius);
        // Holds pixels after conversion. It is used both as item offset and as shadow shift.
        marginsPx = LibHelper.pxFromDp(marginInDps);

        // The copy takes the anti-alias and dither flags and the fill style. It is made before any
        // shader is set, and buildShadowCorners then gives it its own linear shader.
        mEdgeShadowPaint = new Paint(mCornerShadowPaint);

        buildShadowCorners();

    }

    /**
     * Fixes the shadow at 4 dp, the corner radius at 4 dp and the card gap at 5 dp. A style other
     * than FIXED, SCROLLING or FILL still gets item offsets, but onDrawOver draws nothing.
     */
    public StandingsCardDecoration(CardViewDecoration.ViewType viewType, int style) {
        this(4, 4, 5);
        this.mViewType = new WeakReference<>(viewType);
        this.style = style;

    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Runs after the children are drawn, so the shadows appear on top of the rows.
        if (style == SCROLLING) {
            onDrawOverScrolling(c, parent, state);
        } else if (style == FIXED) {
            onDrawOverFixed(c, parent, state);
        } else if (style == FILL) {
            onDrawOverFill(c, parent, state);
        }
    }

    /**
     * With radius r and shadow s, the path is a quarter ring in the top-left quadrant between
     * radii r and r+s. It starts at (-r,0), goes out to (-r-s,0), follows the outer arc to
     * (0,-r-s), and returns along the inner arc to (-r,0). EVEN_ODD keeps the inner hole empty.
     */
    private void buildShadowCorners() {
        mPadding = 0;
        RectF innerBounds = new RectF(-mCornerRadius, -mCornerRadius, mCornerRadius, mCornerRadius);

        // outer is the inner bounds grown by the shadow size
        RectF outerBounds = new RectF(innerBounds);
        outerBounds.inset(-mShadowSize, -mShadowSize);

        if (mCornerShadowPath == null) {
            mCornerShadowPath = new Path();
        } else {
            mCornerShadowPath.reset();
        }
        mCornerShadowPath.setFillType(Path.FillType.EVEN_ODD);
        mCornerShadowPath.moveTo(-mCornerRadius, 0);
        mCornerShadowPath.rLineTo(-mShadowSize, 0);

        // outer arc
        mCornerShadowPath.arcTo(outerBounds, 180f, 90f, false);

        // inner arc
        mCornerShadowPath.arcTo(innerBounds, 270f, -90f, false);
        mCornerShadowPath.close();

        // Places the mid stop at the inner arc, so the visible ring fades from mid to transparent.
        // With r=8 and s=12, the ratio is 8/20 = 0.4, which puts the mid stop at radius 8 of 20.
        float startRatio = mCornerRadius / (mCornerRadius + mShadowSize);

        mCornerShadowPaint.setShader(new RadialGradient(
                0, 0, mCornerRadius + mShadowSize,
                new int[]{mShadowStartColor, mShadowMidColor, mShadowEndColor},
                new float[]{0f, startRatio, 1f},
                Shader.TileMode.CLAMP));

        // The gradient runs from y=-r+s to y=-r-s with its mid stop at y=-r. With r=8 and s=12
        // that is 4, -8 and -20, so an edge rectangle from -20 to -8 fades exactly like the corner
        // ring beside it.
        mEdgeShadowPaint.setShader(new LinearGradient(
                0, -mCornerRadius + mShadowSize,
                0, -mCornerRadius - mShadowSize,
                new int[]{mShadowStartColor, mShadowMidColor, mShadowEndColor},
                new float[]{0f, .5f, 1f},
                Shader.TileMode.CLAMP));
    }

    /**
     * Gives a header a top gap unless it is adapter position 0. Gives a row a bottom gap when
     * another card or a NO_HEADER row follows it, except at the last item. For example, with types
     * [H,R,R,H,R]: position 2 gets a bottom gap, position 3 a top gap, and position 4 none.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        CardViewDecoration.ViewType viewType = mViewType.get();
        // Leaves outRect as passed in.
        if (viewType == null)
            return;

        final int layoutPos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        int curType = viewType.getViewType(layoutPos);
        int nexType;
        // Treating the slot past the end as a header lets the last row count as the end of a card.
        if (layoutPos + 1 < parent.getAdapter().getItemCount()) {
            nexType = viewType.getViewType(layoutPos + 1);
        } else {
            nexType = ITEM_TYPE_HEADER;
        }


        if (curType == ITEM_TYPE_NO_HEADER) {
            return;
        }

        // For the last item nexType is HEADER but the position test fails, so no bottom gap is
        // added there.
        outRect.set(0,
                curType == ITEM_TYPE_HEADER && layoutPos != 0 ? marginsPx : 0,
                0,
                (layoutPos != parent.getAdapter().getItemCount() - 1 && nexType == ITEM_TYPE_HEADER) || nexType == ITEM_TYPE_NO_HEADER ? marginsPx : 0);

    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

    }


    /**
     * For a header row, draws the top-left corner and the top edge. For the last row of a card,
     * draws the bottom edge and the bottom-left corner. Middle rows get no shadow.
     */
    private void onDrawOverFixed(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        CardViewDecoration.ViewType viewType = mViewType.get();
        if (viewType == null)
            return;

        Rect outRect = new Rect();

        float dy = -mCornerRadius - mShadowSize;
        float y2 = dy;
        View child;
        int position;
        int childCount;

        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            layoutManager.findFirstVisibleItemPosition();
            layoutManager.findLastVisibleItemPosition();

            // The margin that getItemOffsets added. It is removed from the decorated bounds to
            // find the card's drawn edge.
            int topPadding = marginsPx;
            // The last adapter item gets no margin adjustment. Its shadow stays on its decorated
            // bounds.
            if (parent.getChildAdapterPosition(parent.getChildAt(i)) == parent.getAdapter().getItemCount() - 1) {

                topPadding = 0;
            }

            child = parent.getChildAt(i);

            position = parent.getChildLayoutPosition(child);
            int childParentPos = parent.getChildAdapterPosition(child);
            ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();


            LibHelper.log("StandingsCardDecoration", "onDrawOverFixed " + i + " " + position + " : " + childParentPos);
            // Every translate and rotate below is undone at the end of the iteration, so each row
            // starts from screen coordinates.
            int c1 = c.save();

            final int layoutPos = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewAdapterPosition();
            int curType = viewType.getViewType(layoutPos);
            int nexType;
            if (layoutPos + 1 < parent.getAdapter().getItemCount()) {
                nexType = viewType.getViewType(layoutPos + 1);
            } else {
                nexType = ITEM_TYPE_HEADER;
            }

            int right = layoutManager.getDecoratedRight(child);
            int left = layoutManager.getDecoratedLeft(child);
            int top = layoutManager.getDecoratedTop(child);
            int bottom = layoutManager.getDecoratedBottom(child);
            // Decorated bounds include the offsets from getItemOffsets.
            outRect.set(left - (int) mPadding, top, right + (int) mPadding, bottom);

            if (curType != ITEM_TYPE_NO_HEADER) {
                if (curType == ITEM_TYPE_HEADER) {
                    // The first visible child moves its top up by the margin, while later header
                    // rows move it down past the gap reserved above them.
                    outRect.top += i == 0 ? -topPadding : topPadding;

                    outRect.top -= mPadding;
                    // Puts the origin at the top-left arc centre, where the path's quarter ring
                    // falls outside the corner.
                    c.translate(outRect.left + mCornerRadius, outRect.top + mCornerRadius);
                    c.drawPath(mCornerShadowPath, mCornerShadowPaint);

                    // draw top edge, up to the card's right edge
                    c.drawRect(0, y2, outRect.width() - mCornerRadius, -mCornerRadius, mEdgeShadowPaint);
                } else {
                    // This row closes its card, either because a new card or a NO_HEADER row
                    // follows or because it is the last item.
                    if ((nexType == ITEM_TYPE_HEADER) || (nexType == ITEM_TYPE_NO_HEADER)) {

                        // Removes the bottom gap so the shadow sits on the row's own bottom.
                        outRect.bottom -= topPadding;
                        outRect.bottom += mPadding;

                        // After the 180 degree turn, the translate puts the origin at (right-r,
                        // bottom-r) with both axes flipped, so "above" in the path means below the
                        // card.
                        c.rotate(180f);

                        c.translate(-outRect.left - outRect.width() + mCornerRadius, -outRect.top - outRect.height() + mCornerRadius);


                        // draw bottom edge
                        c.drawRect(-2 * mCornerRadius, dy, outRect.width() - 2 * mCornerRadius, -mCornerRadius, mEdgeShadowPaint);

                        // draw corner
                        c.rotate(90f);
                        // After a further 90 degrees, this moves the origin to (left+r, bottom-r),
                        // so the path lands on the bottom-left corner.
                        c.translate(0, -outRect.width() + 2 * mCornerRadius);
                        c.drawPath(mCornerShadowPath, mCornerShadowPaint);
                    }
                }

            }
            // Restores to the level saved for this row, undoing every transform from this
            // iteration.
            c.restoreToCount(c1);


        }


    }


    /**
     * Shadows each card along both sides of every row. It adds a top edge and a top-right corner
     * to headers, and a bottom-right corner and a bottom edge to the row that closes a card.
     */
    private void onDrawOverScrolling(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        CardViewDecoration.ViewType viewType = mViewType.get();
        if (viewType == null)
            return;

        Rect outRect = new Rect();

        float dy = -mCornerRadius - mShadowSize;
        float y2 = dy;
        View child;
        int childCount;

        RecyclerView.LayoutManager layoutManager1 = parent.getLayoutManager();

        childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {

            int topPadding = marginsPx;

            if (parent.getChildAdapterPosition(parent.getChildAt(i)) == parent.getAdapter().getItemCount() - 1) {
                topPadding = 0;
            }

            // Undone by restoreToCount at the end of the loop body.
            int c1 = c.save();

            child = parent.getChildAt(i);

            int right = layoutManager1.getDecoratedRight(child);
            int left = layoutManager1.getDecoratedLeft(child);
            int top = layoutManager1.getDecoratedTop(child);
            int bottom = layoutManager1.getDecoratedBottom(child);
            outRect.set(left - (int) mPadding, top, right + (int) mPadding, bottom);


            final int layoutPos = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewAdapterPosition();
            int curType = viewType.getViewType(layoutPos);
            int nexType;
            if (layoutPos + 1 < parent.getAdapter().getItemCount()) {
                nexType = viewType.getViewType(layoutPos + 1);
            } else {
                nexType = ITEM_TYPE_HEADER;
            }

            if (curType != ITEM_TYPE_NO_HEADER) {
                if (curType == ITEM_TYPE_HEADER) {
                    // Same top adjustment as the fixed mode, which finds the header's drawn top
                    // inside its gap.
                    outRect.top += i == 0 ? -topPadding : topPadding;

                    outRect.top -= mPadding;

                    // draw top edge
                    c.translate(outRect.left + mCornerRadius, outRect.top + mCornerRadius);
                    // Spans screen x from left-r to right-r, just above the card.
                    c.drawRect(-2 * mCornerRadius, dy, outRect.width() - 2 * mCornerRadius, -mCornerRadius, mEdgeShadowPaint);
                    // draw right corner and edge
                    c.rotate(90f);
                    // The 90 degree turn makes local x point down the screen. The translate moves
                    // the origin to the top-right arc centre at (right-r, top+r).
                    c.translate(0, -outRect.width() + 2 * mCornerRadius);
                    c.drawPath(mCornerShadowPath, mCornerShadowPaint);

                    c.drawRect(0, y2, outRect.height() - mCornerRadius, -mCornerRadius, mEdgeShadowPaint);
                    c.rotate(180f);

                    // draw left edge
                    c.translate(-outRect.height(), -outRect.width() + 2 * mCornerRadius);
                    c.drawRect(mCornerRadius, y2, outRect.height(), -mCornerRadius, mEdgeShadowPaint);
                } else {

                    // A middle row of a card draws only its right and left edges, each over the
                    // full row height.
                    if (nexType != ITEM_TYPE_HEADER && nexType != ITEM_TYPE_NO_HEADER) {
                        // draw right edge
                        c.translate(outRect.left, outRect.top);
                        c.rotate(90f);
                        c.translate(0, -outRect.width() + mCornerRadius);


                        c.drawRect(0, y2, outRect.height(), -mCornerRadius, mEdgeShadowPaint);

                        c.rotate(180f);

                        // draw left edge
                        c.translate(-outRect.height(), -outRect.width() + 2 * mCornerRadius);
                        c.drawRect(0, y2, outRect.height(), -mCornerRadius, mEdgeShadowPaint);
                    } else {
                        // The card's last row: remove its bottom gap, then draw the bottom-right
                        // corner, the bottom edge and both side edges.
                        outRect.bottom -= topPadding;
                        outRect.bottom += mPadding;

                        c.rotate(180f);

                        c.translate(-outRect.left - outRect.width() + mCornerRadius, -outRect.top - outRect.height() + mCornerRadius);


                        // draw corner and bottom edge
                        c.drawPath(mCornerShadowPath, mCornerShadowPaint);

                        c.drawRect(0, dy, outRect.width(), -mCornerRadius, mEdgeShadowPaint);
                        c.rotate(90f);
                        c.translate(0, -outRect.width() + 2 * mCornerRadius);

                        c.drawRect(0, y2, outRect.height() - mCornerRadius, -mCornerRadius, mEdgeShadowPaint);
                        c.rotate(180f);

                        c.translate(-outRect.height(), -outRect.width() + 2 * mCornerRadius);
                        c.drawRect(mCornerRadius, y2, outRect.height(), -mCornerRadius, mEdgeShadowPaint);
                    }
                }

            }
            c.restoreToCount(c1);

        }


    }

    /**
     * Like the scrolling mode, but each card is inset by the margin on the left and right, and
     * both bottom corners are drawn. A header that also closes its card is handled as one piece.
     */
    private void onDrawOverFill(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        CardViewDecoration.ViewType viewType = mViewType.get();
        if (viewType == null)
            return;

        Rect outRect = new Rect();

        float dy = -mCornerRadius - mShadowSize;
        float y2 = dy;
        View child;
        int childCount;

        RecyclerView.LayoutManager layoutManager1 = parent.getLayoutManager();

        childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {

            int topPadding = marginsPx;

            int c1 = c.save();

            child = parent.getChildAt(i);

            int right = layoutManager1.getDecoratedRight(child);
            int left = layoutManager1.getDecoratedLeft(child);
            int top = layoutManager1.getDecoratedTop(child);
            int bottom = layoutManager1.getDecoratedBottom(child);
            // The horizontal inset keeps the shadow inside the row's width, with a margin on each
            // side.
            outRect.set(left + topPadding - (int) mPadding, top, right - topPadding + (int) mPadding, bottom);


            final int layoutPos = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewAdapterPosition();
            int curType = viewType.getViewType(layoutPos);
            int nexType;
            if (layoutPos + 1 < parent.getAdapter().getItemCount()) {
                nexType = viewType.getViewType(layoutPos + 1);
            } else {
                nexType = ITEM_TYPE_HEADER;
            }

            if (curType != ITEM_TYPE_NO_HEADER) {
                // A one-row card: a header followed directly by another card, a NO_HEADER row or
                // the end of the list.
                if (curType == ITEM_TYPE_HEADER && (nexType == ITEM_TYPE_HEADER || nexType == ITEM_TYPE_NO_HEADER)) {

                    // a header that is also the last item of its card: draw both the top and the bottom corners
                    outRect.top += layoutPos != 0 ? topPadding : 0;

                    // Unlike the other header branches, this one decides the top gap by adapter
                    // position 0 rather than by child index.
                    outRect.top -= mPadding;
                    c.translate(outRect.left + mCornerRadius, outRect.top + mCornerRadius);

                    // draw top corner and edge
                    c.drawPath(mCornerShadowPath, mCornerShadowPaint);
                    c.drawRect(0, dy, outRect.width() - 2 * mCornerRadius, -mCornerRadius, mEdgeShadowPaint);
                    c.rotate(90f);
                    c.translate(0, -outRect.width() + 2 * mCornerRadius);
                    c.drawPath(mCornerShadowPath, mCornerShadowPaint);
                    // The right edge is shortened by three radii because the bottom corners drawn
                    // below cover the rest.
                    c.drawRect(0, y2, outRect.height() - 3 * mCornerRadius, -mCornerRadius, mEdgeShadowPaint);

                    // Restoring resets the canvas before the bottom half is drawn, because the
                    // bottom translate is computed from screen coordinates. A fresh save keeps the
                    // final restore balanced.
                    c.restoreToCount(c1);
                    c1 = c.save();

                    // The last adapter item has no bottom gap to remove.
                    outRect.bottom -= layoutPos != parent.getAdapter().getItemCount() - 1 ? topPadding : 0;
                    outRect.bottom += mPadding;

                    c.rotate(180f);

                    c.translate(-outRect.left - outRect.width() + mCornerRadius, -outRect.top - outRect.height() + mCornerRadius);

                    // draw bottom corner and edge
                    c.drawPath(mCornerShadowPath, mCornerShadowPaint);
                    c.drawRect(0, dy, outRect.width() - 2 * mCornerRadius, -mCornerRadius, mEdgeShadowPaint);
                    c.rotate(90f);
                    c.translate(0, -outRect.width() + 2 * mCornerRadius);
                    c.drawPath(mCornerShadowPath, mCornerShadowPaint);


                    c.drawRect(0, y2, outRect.height() - 2 * mCornerRadius, -mCornerRadius, mEdgeShadowPaint);

                } else {
                    if (curType == ITEM_TYPE_HEADER) {
                        // A header followed by more rows of its card: draw the top-left corner,
                        // the top edge, the top-right corner and both side edges.
                        outRect.top += i == 0 ? -topPadding : topPadding;

                        outRect.top -= mPadding;
                        c.translate(outRect.left + mCornerRadius, outRect.top + mCornerRadius);
                        c.drawPath(mCornerShadowPath, mCornerShadowPaint);

                        // draw top edge
                        c.drawRect(0, y2, outRect.width() - 2 * mCornerRadius, -mCornerRadius, mEdgeShadowPaint);

                        // draw right corner and edge
                        c.rotate(90f);
                        c.translate(0, -outRect.width() + 2 * mCornerRadius);
                        c.drawPath(mCornerShadowPath, mCornerShadowPaint);
                        c.drawRect(0, y2, outRect.height() - mCornerRadius, -mCornerRadius, mEdgeShadowPaint);


                        c.rotate(180f);

                        // draw left edge
                        c.translate(-outRect.height(), -outRect.width() + 2 * mCornerRadius);
                        c.drawRect(mCornerRadius, y2, outRect.height(), -mCornerRadius, mEdgeShadowPaint);
                    } else {

                        // A middle row draws only its right and left edges, as in the scrolling
                        // mode.
                        if (nexType != ITEM_TYPE_HEADER && nexType != ITEM_TYPE_NO_HEADER) {
                            // draw right edge
                            c.translate(outRect.left, outRect.top);
                            c.rotate(90f);
                            c.translate(0, -outRect.width() + mCornerRadius);


                            c.drawRect(0, y2, outRect.height(), -mCornerRadius, mEdgeShadowPaint);

                            c.rotate(180f);

                            // draw left edge
                            c.translate(-outRect.height(), -outRect.width() + 2 * mCornerRadius);
                            c.drawRect(0, y2, outRect.height(), -mCornerRadius, mEdgeShadowPaint);
                        } else {
                            // The card's closing row: draw the bottom-right corner, the bottom
                            // edge, the bottom-left corner and both side edges.
                            outRect.bottom -= layoutPos != parent.getAdapter().getItemCount() - 1 ? topPadding : 0;
                            outRect.bottom += mPadding;

                            c.rotate(180f);

                            c.translate(-outRect.left - outRect.width() + mCornerRadius, -outRect.top - outRect.height() + mCornerRadius);


                            // draw bottom corner and edge
                            c.drawPath(mCornerShadowPath, mCornerShadowPaint);

                            c.drawRect(0, dy, outRect.width() - 2 * mCornerRadius, -mCornerRadius, mEdgeShadowPaint);
                            c.rotate(90f);
                            c.translate(0, -outRect.width() + 2 * mCornerRadius);
                            c.drawPath(mCornerShadowPath, mCornerShadowPaint);

                            c.drawRect(0, y2, outRect.height() - mCornerRadius, -mCornerRadius, mEdgeShadowPaint);
                            c.rotate(180f);

                            c.translate(-outRect.height(), -outRect.width() + 2 * mCornerRadius);
                            c.drawRect(mCornerRadius, y2, outRect.height(), -mCornerRadius, mEdgeShadowPaint);
                        }

                    }
                }


            }
            // This matches the save made at the start of the iteration, or the second save in the
            // one-row-card branch.
            c.restoreToCount(c1);

        }


    }
}
