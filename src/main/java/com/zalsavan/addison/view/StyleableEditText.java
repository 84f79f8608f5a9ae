/*
 * Library edit text with two extra constructors that also take a typeface.
 */
package com.zalsavan.addison.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class StyleableEditText extends com.zalsavan.libaddison.views.stylable.StyleableEditText {

  public StyleableEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public StyleableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * The font is applied only outside edit mode, so layout previews in development tools keep the
   * superclass's default typeface.
   */
  public StyleableEditText(Context context, AttributeSet attrs, Typeface font) {
    super(context, attrs);
    if (!isInEditMode()) {
      setTypeface(font);
    }
  }

  public StyleableEditText(Context context, AttributeSet attrs, int defStyleAttr, Typeface font) {
    super(context, attrs, defStyleAttr);
    if (!isInEditMode()) {
      setTypeface(font);
    }
  }
}
