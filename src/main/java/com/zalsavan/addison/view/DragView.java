package com.zalsavan.addison.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalsavan.addison.R;
import com.zalsavan.libaddison.util.log.LibHelper;

/**
 * View that allows drag up/down and has locked state
 */
public class DragView extends FrameLayout {

  /**
   * holds if the view is moving or not
   */
  private int mDraggingState = ViewDragHelper.STATE_IDLE;
  /**
   * holds the drag position of the view
   */
  private int mDraggingBorder;
  /**
   * holds the mini player view
   */
  private View miniPlayerView;
  /**
   * holds the main player view
   */
  private View mainPlayerView;
  /**
   * instance of the ViewDragHelper to help with drag
   */
  private ViewDragHelper dragHelper;
  /**
   * holds if the view is open
   */
  private boolean mIsOpen = false;
  /**
   * holds if the view is locked so can not drag
   */
  private boolean isLocked;
  /**
   * holds the callback to report view changes to
   */
  private ViewChangesCallback viewChangesCallback;
  /**
   * holds the drag able height
   */
  private int mVerticalRange;
  /**
   * holds the mini view height
   */
  private int miniSize;
  /**
   * holds the parent view to drag
   */
  private ViewGroup dragContainer;

  public DragView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override protected void onFinishInflate() {
    // The container must be a child with id radio__play_view. tryCaptureView accepts only that id.
    dragContainer = (ViewGroup) findViewById(R.id.radio__play_view);
    dragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());
    mIsOpen = false;
    mainPlayerView = findViewById(R.id.radio_play_view_rl);
    miniPlayerView = findViewById(R.id.radio_play_view_ticker);
    // An empty click listener still makes the container clickable. Taps on it are then consumed
    // and do not reach views behind it.
    dragContainer.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {

      }
    });
    super.onFinishInflate();
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    //drag range is 90% of the height; the mini view gets the rest minus the 40dp top offset
    mVerticalRange = (int) ((double) h * 0.9);
    // For example, h = 1000 px gives mVerticalRange 900 and miniSize 100 minus 40dp in pixels.
    miniSize = h - mVerticalRange - LibHelper.pxFromDp(40.0F);
    super.onSizeChanged(w, h, oldw, oldh);
  }

  /**
   * True only when the raw Y lies strictly between the container's top and bottom on screen. X is
   * ignored. The result is false when the container is null, INVISIBLE or GONE.
   */
  private boolean isTouchInDragContainer(MotionEvent event) {
    boolean touchInDragContainer = false;
    if (dragContainer != null && dragContainer.getVisibility() == VISIBLE) {
      int location[] = new int[2];
      dragContainer.getLocationOnScreen(location);
      int rect_bottom = location[1] + dragContainer.getMeasuredHeight();
      int rect_top = location[1];
      int cur_y = (int) event.getRawY();
      if (cur_y > rect_top && cur_y < rect_bottom) {
        touchInDragContainer = true;
      }
    }
    return touchInDragContainer;
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Intercepts only when unlocked and the touch falls in the container's rows. Otherwise the
    // children get the event.
    return !isLocked && isTouchInDragContainer(ev) && dragHelper.shouldInterceptTouchEvent(ev);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    // && binds tighter than ||, so a drag or settle already in progress keeps getting events even
    // when locked or outside the container.
    if (!isLocked && isTouchInDragContainer(event) || isMoving()) {
      dragHelper.processTouchEvent(event);
      return true;
    }
    return super.onTouchEvent(event);
  }

  @Override public void computeScroll() {
    // Each call advances the settle by one frame. It is reposted until continueSettling returns
    // false.
    if (dragHelper.continueSettling(true)) {
      ViewCompat.postInvalidateOnAnimation(this);
    }
  }

  /**
   * @return if view is dragging or settling
   */
  public boolean isMoving() {
    return mDraggingState == ViewDragHelper.STATE_DRAGGING
        || mDraggingState == ViewDragHelper.STATE_SETTLING;
  }

  /**
   * @return if view is in the minimized state or not
   */
  public boolean isOpen() {
    return mIsOpen;
  }

  /**
   * smoothing set the view to min height
   */
  public void minimizeView() {
    // Visibility and callbacks switch right away, not when the slide ends. mIsOpen true marks the
    // minimized state that isOpen reports.
    dragHelper.smoothSlideViewTo(dragContainer, 0, mVerticalRange);
    viewStateChanging(false);
    mIsOpen = true;
  }

  /**
   * smoothing set the view to max height
   */
  public void maximizeView() {
    // The top settles 40dp down, not at 0. Unlocking here lets dragging resume.
    dragHelper.smoothSlideViewTo(dragContainer, 0, LibHelper.pxFromDp(40.0F));
    viewStateChanging(true);
    mIsOpen = false;
    isLocked = false;
  }

  /**
   * hides the view
   */
  public void hideView() {
    // This is the only place that reports onViewDismissed.
    dragContainer.setVisibility(GONE);
    if (viewChangesCallback != null) {
      viewChangesCallback.onViewDismissed();
    }
  }

  public void showView() {
    dragContainer.setVisibility(VISIBLE);
  }

  private void viewStateChanging(boolean maximize) {
    if (maximize) {
      mainPlayerView.setVisibility(VISIBLE);
      miniPlayerView.setVisibility(GONE);
      if (viewChangesCallback != null) {
        viewChangesCallback.onViewMaximized();
      }
    } else {
      mainPlayerView.setVisibility(GONE);
      miniPlayerView.setVisibility(VISIBLE);
      if (viewChangesCallback != null) {
        viewChangesCallback.onViewMinimized(miniSize);
      }
    }
  }

  /**
   * lock or unlock the view
   *
   * @param lock - if you want to lock or unlock the view
   */
  public void lockView(boolean lock) {
    isLocked = lock;
  }

  /**
   * @return if the view is locked
   */
  public boolean isLocked() {
    return isLocked;
  }

  /**
   * @return true if view is in the mini state
   */
  public boolean isMiniPlayerMode() {
    // Mini mode is read from visibility, which viewStateChanging sets at the start of a slide.
    return miniPlayerView.getVisibility() == VISIBLE;
  }

  /**
   * @return the view visibility
   */
  public int getDragableViewVisibility() {

    return dragContainer.getVisibility();
  }

  /**
   * set the callback for view change state
   *
   * @param viewChangesCallback - callback to set so you are notified of state changes
   */
  public void setViewChangesCallback(ViewChangesCallback viewChangesCallback) {
    this.viewChangesCallback = viewChangesCallback;
  }

  private void onStartDragging() {
    //no use
  }

  private void onStopDraggingToClosed() {
    //no use
  }

  public interface ViewChangesCallback {

    void onViewMaximized();

    void onViewMinimized(int miniSize);

    void onViewDismissed();
  }

  /**
   * Drag callback that moves the container view vertically
   */
  public class DragHelperCallback extends ViewDragHelper.Callback {

    @Override public boolean tryCaptureView(View child, int pointerId) {
      return child.getId() == R.id.radio__play_view;
    }

    @Override public int clampViewPositionVertical(View view, int top, int dy) {
      // Keeps top between padding top and mVerticalRange. With padding 0 and range 900, top -20
      // becomes 0 and 950 becomes 900.
      final int topBound = getPaddingTop();
      final int bottomBound = mVerticalRange;
      return Math.min(Math.max(top, topBound), bottomBound);
    }

    @Override public int getViewVerticalDragRange(View child) {
      return mVerticalRange;
    }

    @Override public void onViewDragStateChanged(int state) {
      // While locked, state changes other than idle are dropped and mDraggingState keeps its last
      // value, which isMoving reads.
      if (state == mDraggingState || (isLocked && state != ViewDragHelper.STATE_IDLE)) {
        return;
      }
      if ((mDraggingState == ViewDragHelper.STATE_DRAGGING
          || mDraggingState == ViewDragHelper.STATE_SETTLING)
          && state == ViewDragHelper.STATE_IDLE) {
        // the view stopped dragging
        if (mDraggingBorder == 0) {
          onStopDraggingToClosed();
        }
        // the view finished at the bottom of the range
        else if (mDraggingBorder == mVerticalRange) {
          mIsOpen = true;
        }
      }
      if (state == ViewDragHelper.STATE_DRAGGING) {
        onStartDragging();
      }
      mDraggingState = state;
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
      // The latest top is stored here. Release and idle handling compare it exactly with 0 and
      // mVerticalRange.
      mDraggingBorder = top;
      Log.d("OUTER", " mDraggingBorder " + mDraggingBorder + " mVerticalRange " + mVerticalRange);
    }

    @Override public void onViewReleased(View releasedChild, float xvel, float yvel) {
      final float range = mVerticalRange;
      final int draggingBorder = mDraggingBorder;
      // A release exactly at 0 or at the range end starts no settle.
      if (draggingBorder == 0) {
        mIsOpen = false;
        viewStateChanging(true);
        return;
      }
      if (draggingBorder == range) {
        mIsOpen = true;
        viewStateChanging(false);
        return;
      }
      boolean settleToCollapsed;
      // yvel is in px/s. A downward fling over 800 collapses, an upward one over 800 expands, and
      // otherwise position decides. With range 900, a slow release at 500 collapses because 500 >
      // 450.
      if (yvel > 800) {
        settleToCollapsed = true;
      } else if (yvel < -800) {
        settleToCollapsed = false;
      } else {
        settleToCollapsed = draggingBorder > range / 2f;
      }
      // The expanded target matches maximizeView's 40dp top.
      final int settleDestY = settleToCollapsed ? mVerticalRange : LibHelper.pxFromDp(40.0F);
      if (dragHelper.settleCapturedViewAt(0, settleDestY)) {
        ViewCompat.postInvalidateOnAnimation(DragView.this);
      }
      // Visibility switches at release, before the settle finishes.
      viewStateChanging(!settleToCollapsed);
    }
  }
}
