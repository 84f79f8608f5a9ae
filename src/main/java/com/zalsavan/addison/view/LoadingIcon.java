/*
 * Progress bar that every constructor switches to indeterminate mode, so it animates as a busy
 * indicator without a progress value.
 */
package com.zalsavan.addison.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LoadingIcon extends ProgressBar {

  public LoadingIcon(Context context) {
    super(context);
    setLoadingIconDrawable(context);
  }

  public LoadingIcon(Context context, AttributeSet attrs) {
    super(context, attrs);
    setLoadingIconDrawable(context);
  }

  public LoadingIcon(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setLoadingIconDrawable(context);
  }

  /**
   * Can also be called after construction; its only effect is to turn on indeterminate mode.
   */
  public void setLoadingIconDrawable(Context context) {
    setIndeterminate(true);
  }
}
