/*
 * Web view that reports to an optional IViewPagerEnabler: it passes false on each ACTION_DOWN and
 * true each time scrolling runs past an edge of the content.
 */
package com.zalsavan.addison.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class HorizontalScrollableWebView extends WebView {
  private IViewPagerEnabler viewPagerEnabler;

  public HorizontalScrollableWebView(Context context) {
    super(context);
  }

  public HorizontalScrollableWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setWebViewFragment(IViewPagerEnabler settings) {
    viewPagerEnabler = settings;
  }

  /**
   * Returns true for every event after the web view has handled it, so later events of the same
   * gesture keep arriving here.
   */
  @Override public boolean onTouchEvent(MotionEvent ev) {
    super.onTouchEvent(ev);

    if (ev.getAction() == MotionEvent.ACTION_DOWN && viewPagerEnabler != null) {
      viewPagerEnabler.setViewPager(false);
    }

    return true;
  }

  @Override protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
      boolean clampedY) {
    if (viewPagerEnabler != null) {
      viewPagerEnabler.setViewPager(true);
    }
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
  }

  public interface IViewPagerEnabler {
    void setViewPager(boolean value);
  }
}
