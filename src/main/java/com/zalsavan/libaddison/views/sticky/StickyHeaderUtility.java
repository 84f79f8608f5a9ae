package com.zalsavan.libaddison.views.sticky;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

/**
 * Turns taps on sticky headers drawn by a StickyHeaderDecoration into clicks on the header's child
 * views, since those headers are drawn, not laid out, and get no touches of their own.
 */
public class StickyHeaderUtility {
    public interface OnHeaderClickListener {
        void onHeaderClick(View header, int position, long headerId, int childId);
    }


    /**
     * Only intercepts. onTouchEvent and onRequestDisallowInterceptTouchEvent do nothing, so all
     * handling happens in the gesture detector.
     */
    public static class StickyHeadersTouchListener implements RecyclerView.OnItemTouchListener {
        private final RecyclerView mRecyclerView;
        private final GestureDetector mTapDetector;
        private final StickyHeaderDecoration mDecor;
        private OnHeaderClickListener mOnHeaderClickListener;

        public StickyHeadersTouchListener(RecyclerView recyclerView,
                                          StickyHeaderDecoration decor,
                                          OnHeaderClickListener onHeaderClickListener) {
            mTapDetector = new GestureDetector(recyclerView.getContext(), new SingleTapDetector());
            mRecyclerView = recyclerView;
            mDecor = decor;
            mOnHeaderClickListener = onHeaderClickListener;
        }

        public StickyHeaderAdapter getAdapter()
        {
            // A missing adapter also fails this check, because instanceof is false for null.
            if (!(mRecyclerView.getAdapter() instanceof StickyHeaderAdapter)) {
                throw new IllegalStateException("A RecyclerView with " + StickyHeadersTouchListener.class.getSimpleName() + " requires a " + StickyHeaderAdapter.class.getSimpleName());
            }
            return (StickyHeaderAdapter)mRecyclerView.getAdapter();
        }

        public void setOnHeaderClickListener(OnHeaderClickListener onHeaderClickListener)
        {
            mOnHeaderClickListener = onHeaderClickListener;
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event)
        {
            // Every event goes to the tap detector first. A recognised single tap on a header is
            // claimed here.
            if (mTapDetector.onTouchEvent(event)) {
                return true;
            }
            // Claiming the down event over a header keeps the press from reaching the list item
            // drawn beneath it.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                return mDecor.findHeaderViewUnder((int) event.getX(), (int) event.getY()) != null;
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent event)
        { }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
        { }


        private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {
            /**
             * Handles a tap on a sticky header: clicks the touched child view, notifies the
             * header click listener and plays the click sound.
             *
             * @param event The motion event of the tap.
             * @return true if a header was under the tap, else false
             */
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                View header = mDecor.findHeaderViewUnder((int)event.getX(), (int)event.getY());
                if (header != null)
                {
                    // Runs before the listener is told, so the clicked child's id, or -1 when no
                    // child was under the tap, can be passed on.
                    int childId = performClick(header, event);
                    // The item at the header's bottom edge is in the tapped header's group, so it
                    // gives that header's position and id.
                    int position = mRecyclerView.getChildAdapterPosition(mRecyclerView.findChildViewUnder(
                            header.getTranslationX(), header.getTranslationY() + header.getHeight()));
                    long headerId = getAdapter().getHeaderId(position);

                    if (StickyHeadersTouchListener.this.mOnHeaderClickListener != null) {
                        mOnHeaderClickListener.onHeaderClick(header, position, headerId, childId);
                    }
                    StickyHeadersTouchListener.this.mRecyclerView.playSoundEffect(SoundEffectConstants.CLICK);

                    // The header itself gets the tap event after the child click and the sound.
                    header.onTouchEvent(event);
                    return true;
                }
                return false;
            }

            private boolean mChildClicked;

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return false; //leave double taps to the list
            }

            /**
             * Depth first: a group's children are searched in index order before the group itself.
             * The first hit gets performClick and its id is returned, or -1 if nothing matched. A
             * hit view with id View.NO_ID also returns -1, but the search still stops there.
             */
            private int performClick(View view, MotionEvent event)
            {
                if (view instanceof ViewGroup)
                {
                    ViewGroup group = (ViewGroup)view;

                    for (int i = 0; i < group.getChildCount(); ++i)
                    {
                        View child = group.getChildAt(i);
                        int childId = performClick(child, event);
                        if (childId != -1 || mChildClicked)
                        {
                            return childId;
                        }
                    }
                }

                // Every view reached here is passed the event by containsBounds, whether or not
                // the tap is inside it.
                mChildClicked = containsBounds(view, event) != null;
                return mChildClicked ? view.getId() : -1;
            }


            /**
             * Determine if the view is located at this point.  The view has to be visible,
             * accept the dispatched event and have a non-empty visible rect containing the point;
             * such a view is clicked.
             * @param view View to test for event.
             * @param event Event to be tested.
             * @return View that consumes the event.
             *         Null if view is null, hidden, w/h = 0, not a member of the event, or didn't consume the event.
             */
            private View containsBounds(View view, MotionEvent event)
            {
                if (view != null) {
                    // The header is drawn, not attached: the tap, in the list's coordinates, is
                    // moved into the header's own, where its views' visible rectangles are.
                    View header = view.getRootView();
                    int eventX = (int) (event.getX() - header.getTranslationX());
                    int eventY = (int) (event.getY() - header.getTranslationY());
                    Rect rect = new Rect();
                    view.getGlobalVisibleRect(rect);
                    // Visibility is checked first, so hidden views are never sent the event.
                    // Visible ones receive it before the bounds test.
                    if (view.getVisibility() == View.VISIBLE && view.dispatchTouchEvent(event)) {
                        if (rect.left < rect.right && rect.top < rect.bottom) {  //don't bother looking if it's w or h is 0.
                            // Right and bottom edges are exclusive. For example, left 0 and right
                            // 100 accept x from 0 to 99.
                            if (eventX >= rect.left && eventX < rect.right && eventY >= rect.top && eventY < rect.bottom) {
                                view.performClick();
                                return view;
                            }
                        }
                    }
                }
                return null;
            }
        }
    }
}
