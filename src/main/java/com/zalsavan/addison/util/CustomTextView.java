/*
 * Forwards each constructor to the library CustomTextView with the same arguments, except for the
 * Typeface ones. Those Typeface arguments are accepted but never forwarded or applied, so those
 * constructors act like their counterparts without one.
 */
package com.zalsavan.addison.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class CustomTextView extends com.zalsavan.libaddison.views.stylable.CustomTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomTextView(Context context, AttributeSet attrs, Typeface typefaceToSet) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle, Typeface typefaceToSet) {
        super(context, attrs, defStyle);
    }

    public CustomTextView(Context context, Typeface tf) {
        super(context);
    }

    public CustomTextView(Context context) {
        super(context);
    }
}
