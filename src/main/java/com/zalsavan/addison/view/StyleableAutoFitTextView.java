/*
 * Exposes the library auto-fit text view under this package; all three constructors pass their
 * arguments to the superclass unchanged.
 */
package com.zalsavan.addison.view;

import android.content.Context;
import android.util.AttributeSet;

public class StyleableAutoFitTextView extends com.zalsavan.libaddison.views.stylable.StyleableAutoFitTextView {

  public StyleableAutoFitTextView(Context context) {
    super(context);
  }

  public StyleableAutoFitTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public StyleableAutoFitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
