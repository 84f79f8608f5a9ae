/*
 * Exposes the library circle view under this package, passing both inflation constructors straight
 * to the superclass with nothing added.
 */
package com.zalsavan.addison.view;

import android.content.Context;
import android.util.AttributeSet;

public class GecCircleView extends com.zalsavan.libaddison.views.stylable.GecCircleView {


  public GecCircleView(Context context, AttributeSet attrs) {
    super(context, attrs);

  }
  public GecCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

}
