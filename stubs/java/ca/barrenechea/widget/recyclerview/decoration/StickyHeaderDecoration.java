/* Stand-in for header-decor's decoration: draws each group's header above its first item and pins the
 * header of the topmost visible group to the top of the list, pushed up by the next group's header. */
package ca.barrenechea.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    public static final long NO_HEADER_ID = -1L;

    private final StickyHeaderAdapter adapter;
    /** One bound header per group id; cleared by clearHeaderCache when the header data changes. */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();
    /** The headers drawn by the last onDrawOver, where they were drawn (their translation). */
    private final List<View> drawn = new ArrayList<>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    public void clearHeaderCache() {
        headers.clear();
        drawn.clear();
    }

    /** Headers are drawn, not laid out, so a point is matched against where each was last drawn. */
    public View findHeaderViewUnder(float x, float y) {
        for (View header : drawn) {
            float left = header.getTranslationX();
            float top = header.getTranslationY();
            if (x >= left && x <= left + header.getWidth() && y >= top && y <= top + header.getHeight()) {
                return header;
            }
        }
        return null;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int top = 0;
        if (startsGroup(position)) {
            top = getHeader(parent, position).itemView.getHeight();
        }
        outRect.set(0, top, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        drawn.clear();
        long drawnId = NO_HEADER_ID;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long id = adapter.getHeaderId(position);
            if (id == NO_HEADER_ID || id == drawnId) {
                continue;
            }
            drawnId = id;
            View header = getHeader(parent, position).itemView;
            int top = (int) child.getY() - header.getHeight();
            if (i == 0) {
                top = pinnedTop(parent, id, header.getHeight(), top);
            } else if (!startsGroup(position)) {
                continue;
            }
            int left = child.getLeft();
            header.setTranslationX(left);
            header.setTranslationY(top);
            canvas.save();
            canvas.translate(left, top);
            header.draw(canvas);
            canvas.restore();
            drawn.add(header);
        }
    }

    /** The topmost group's header stays at 0 until the next group's header reaches it, then moves up with it. */
    private int pinnedTop(RecyclerView parent, long id, int height, int top) {
        for (int i = 1; i < parent.getChildCount(); i++) {
            View next = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(next);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long nextId = adapter.getHeaderId(position);
            if (nextId != id && nextId != NO_HEADER_ID) {
                int nextHeaderTop = (int) next.getY() - getHeader(parent, position).itemView.getHeight();
                return Math.min(Math.max(0, top), nextHeaderTop - height);
            }
        }
        return Math.max(0, top);
    }

    private boolean startsGroup(int position) {
        if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) == NO_HEADER_ID) {
            return false;
        }
        return position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            headers.put(id, holder);
        }
        View header = holder.itemView;
        if (header.getWidth() == 0 || header.isLayoutRequested()) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            int width = lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT;
            int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            header.measure(
                    ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), width),
                    ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), height));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        return holder;
    }
}
