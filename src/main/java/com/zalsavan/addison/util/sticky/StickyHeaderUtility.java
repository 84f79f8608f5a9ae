/*
 * Detects taps on sticky headers drawn by StickyHeaderDecorationWithCardView over a RecyclerView.
 * The touch listener feeds intercepted events to a GestureDetector. A single tap over a header
 * looks for the inner view that was hit, clicks it, and reports the header and that view's id to
 * OnHeaderClickListener. The list's adapter must implement StickyHeaderAdapter, or getAdapter
 * throws.
 */
package com.zalsavan.addison.util.sticky;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

public class StickyHeaderUtility {

	public static class StickyHeadersTouchListener implements RecyclerView.OnItemTouchListener {

		private final GestureDetector mTapDetector;
		private final RecyclerView mRecyclerView;
		private final StickyHeaderDecorationWithCardView mDecor;
		private OnHeaderClickListener mOnHeaderClickListener;

		public StickyHeadersTouchListener(RecyclerView recyclerView, StickyHeaderDecorationWithCardView decor,
		                                  OnHeaderClickListener onHeaderClickListener) {
			mTapDetector = new GestureDetector(recyclerView.getContext(), new SingleTapDetector());
			mRecyclerView = recyclerView;
			mDecor = decor;
			mOnHeaderClickListener = onHeaderClickListener;
		}

		public StickyHeaderAdapter getAdapter() {
			if (mRecyclerView.getAdapter() instanceof StickyHeaderAdapter) {
				return (StickyHeaderAdapter) mRecyclerView.getAdapter();
			} else {
				throw new IllegalStateException("A RecyclerView with "
						+ StickyHeadersTouchListener.class.getSimpleName()
						+ " requires a "
						+ StickyHeaderAdapter.class.getSimpleName());
			}
		}

		public void setOnHeaderClickListener(
				OnHeaderClickListener onHeaderClickListener) {
			mOnHeaderClickListener = onHeaderClickListener;
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
			// Every intercepted event goes to the detector first, so it can follow the gesture
			// from its down event.
			boolean tapDetectorResult = mTapDetector.onTouchEvent(e);

			if (tapDetectorResult) {
				return true;
			}
			// A down event is claimed only when it lands on a header, so touches elsewhere still
			// reach the list items.
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				return mDecor.findHeaderViewUnder((int) e.getX(), (int) e.getY()) != null;
			} else {
				return false;
			}

		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {

		}

		private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				View header = mDecor.findHeaderViewUnder((int) e.getX(), (int) e.getY());
				if (header != null) {
					// The id of the inner view under the tap, or -1 when none was found.
					int res = findClickedId(header, e);
					// The header id is taken for adapter position 0, and 0 is also passed on as
					// the position.
					final long headerId = getAdapter().getHeaderId(0);
					if (mOnHeaderClickListener != null) {
						mOnHeaderClickListener.onHeaderClick(header, 0,
								headerId, res);
					}
					mRecyclerView.playSoundEffect(SoundEffectConstants.CLICK);
					// Passes the tap on to the drawn header view itself after the listener has
					// been told.
					header.onTouchEvent(e);
					return true;
				}
				return false;
			}

			// Searches only the first child that is a ViewGroup.
			private int findClickedId(View view, MotionEvent e) {
				// The header must be a ViewGroup, or this cast throws ClassCastException.
				ViewGroup viewGroup = (ViewGroup) view;
				for (int i = 0; i < viewGroup.getChildCount(); i++) {
					final View child = viewGroup.getChildAt(i);
					if (child instanceof ViewGroup) {
						return findClickedId((ViewGroup) child, e);
					}
				}
				return -1;
			}

			/**
			 * Returns the id of the first direct child containing the tap, or -1. A hit child with
			 * no id also yields -1 (View.NO_ID), so it cannot be told apart from a miss.
			 */
			private int findClickedId(ViewGroup viewGroup, MotionEvent e) {
				for (int i = 0; i < viewGroup.getChildCount(); i++) {
					final View child = viewGroup.getChildAt(i);
					View c = _containsBounds(child, e);
					if (c != null) {
						return c.getId();
					}
				}
				return -1;
			}

			private View _containsBounds(View view, MotionEvent e) {
				if (view == null) {
					return null;
				}
				// The header is drawn, not attached, so its views' rectangles are in the header's own
				// coordinates. The tap, in the list's, is moved there by where the header was drawn.
				View header = view.getRootView();
				int xPos = (int) (e.getX() - header.getTranslationX());
				int yPos = (int) (e.getY() - header.getTranslationY());
				Rect outRect = new Rect();
				view.getGlobalVisibleRect(outRect);
				// Hidden views and views with an empty visible rectangle are never hits.
				if (view.getVisibility() != View.VISIBLE || outRect.left >= outRect.right
						|| outRect.top >= outRect.bottom) {
					return null;
				}
				// Bounds are half-open: with left 0 and right 100, x = 99 hits but x = 100 does
				// not.
				if (xPos >= outRect.left && xPos < outRect.right && yPos >= outRect.top
						&& yPos < outRect.bottom) {
					// Clicks the hit view before returning it, so that view's own click handler
					// runs as well as the header listener.
					view.performClick();
					return view;
				}
				return null;
			}

			private int performClick(View view, MotionEvent e) {
				if (view instanceof ViewGroup) {
					ViewGroup viewGroup = (ViewGroup) view;
					for (int i = 0; i < viewGroup.getChildCount(); i++) {
						final View child = viewGroup.getChildAt(i);
						int c = performClick(child, e);
						if (c != -1) {
							return c;
						}
					}
				}
				View c = containsBounds(view, e);
				return c != null ? c.getId() : -1;
			}

			private View containsBounds(View view, MotionEvent e) {
				if (view == null) {
					return null;
				}
				int xPos = (int) e.getX();
				int yPos = (int) e.getY();
				Rect outRect = new Rect();
				view.getHitRect(outRect);
				if (view.getVisibility() != View.VISIBLE) {
					return null;
				}
				boolean ret = view.dispatchTouchEvent(e);
				if (ret && outRect.left < outRect.right
						&& outRect.top < outRect.bottom
						&& xPos >= outRect.left && xPos < outRect.right
						&& yPos >= outRect.top) {
					view.performClick();
					return view;
				}
				return null;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Reports double taps as handled.
				return true;
			}
		}


		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

		}
	}

	/**
	 * clickedId is -1 when the tap hit no inner view with an id.
	 */
	public interface OnHeaderClickListener {
		void onHeaderClick(View header, int position, long headerId, int clickedId);
	}
}
