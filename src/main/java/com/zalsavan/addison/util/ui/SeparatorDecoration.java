/*
 * Draws a coloured line under each RecyclerView row and reserves that space below the row.
 * Thickness is given in dp and converted to pixels once.
 */
package com.zalsavan.addison.util.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalsavan.libaddison.util.log.LibHelper;

public class SeparatorDecoration extends RecyclerView.ItemDecoration {

    private int thickness;
    private Paint paint;

    public SeparatorDecoration() {
        // The default is 3 dp in blue.
        this(3, Color.BLUE);
    }

    public SeparatorDecoration(int thickness, @ColorInt int color) {
        // The value is stored in pixels and also used as the paint stroke width, so the drawing
        // and the offsets use the same size.
        this.thickness = LibHelper.pxFromDp(thickness);
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(this.thickness);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The line is centred half a stroke below the child. For example, 6 px draws at bottom+3
        // and fills bottom..bottom+6, which is exactly the gap from getItemOffsets.
        int thickness = this.thickness / 2;

        for (int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // A separator is drawn only for children whose adapter position is below the current
            // item count.
            if (params.getViewAdapterPosition() < state.getItemCount())
                canvas.drawLine(child.getLeft(), child.getBottom() + thickness, child.getRight(), child.getBottom() + thickness, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // The same position test as onDraw, so a gap is reserved only where a line is drawn.
        if (params.getViewAdapterPosition() < state.getItemCount())
            outRect.set(0, 0, 0, (int) paint.getStrokeWidth());
        else
            outRect.setEmpty(); // 0, 0, 0, 0
    }
}
