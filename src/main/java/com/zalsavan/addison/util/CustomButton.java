/*
 * Extends Button so that typeface, text color and text size come from the CustomTextView
 * styleable. These values are read either from the XML attributes given at inflation or from a
 * style resource passed to setTextStyle, and both paths end in setCustomAttributes. Constructors
 * that take a Typeface set it directly and read no attributes. In the layout editor, where
 * isInEditMode() is true, every constructor skips styling.
 */
package com.zalsavan.addison.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Button;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.libaddison.views.stylable.CustomTypeface;

public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            parseCustomAttributes(context, attrs);
        }
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            parseCustomAttributes(context, attrs);
        }
    }

    /**
     * Here attrs reaches only the Button superclass, and its CustomTextView attributes are never
     * parsed, so an XML typeface, color or size from that styleable is ignored in favour of
     * typefaceToSet.
     */
    public CustomButton(Context context, AttributeSet attrs, Typeface typefaceToSet) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(typefaceToSet);
        }
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle, Typeface typefaceToSet) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            setTypeface(typefaceToSet);
        }
    }

    public CustomButton(Context context, Typeface tf) {
        super(context);
        if (!isInEditMode()) {
            setTypeface(tf);
        }
    }

    /**
     * The array is recycled in finally even when reading fails. Any Throwable, not only an
     * Exception, is logged under App.LOG_TAG, and construction continues.
     */
    private void parseCustomAttributes(Context context, AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            setCustomAttributes(a);
        } catch (Throwable t) {
            Log.e(App.LOG_TAG, "Problem: " + t);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * A null array returns before anything is applied. With no asset at index 2, the
     * PRIMARY_REGULAR default is set. With an asset that getTypefaceByFontFilename resolves to
     * null, the current typeface is kept and the default is not used. The caller owns the array
     * and recycles it.
     */
    public void setCustomAttributes(TypedArray a) {
        Typeface customTypeface = CustomTypeface.PRIMARY_REGULAR.getTypeface();
        if (a == null) return;
        try {
            // Attribute indices within R.styleable.CustomTextView: 0 text color, 1 text size, 2 typeface asset
            String typefaceAsset = a.hasValue(2) ? a.getString(2) : null;
            if (typefaceAsset != null) {
                customTypeface = CustomTypeface.getTypefaceByFontFilename(typefaceAsset);
                if (customTypeface != null) {
                    setTypeface(customTypeface);
                }
            } else {
                setTypeface(customTypeface);
            }

            ColorStateList colors = a.getColorStateList(0);
            if (colors != null) {
                setTextColor(colors);
            }

            // -1 marks an absent size. getDimensionPixelSize has already converted the value to
            // whole pixels (12dp at density 2.0 becomes 24), hence COMPLEX_UNIT_PX.
            int textSize = a.getDimensionPixelSize(1, -1);
            if (textSize != -1) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }


        } catch (Throwable t) {
            Log.e(App.LOG_TAG, "Problem: " + t);
        }
    }

    /**
     * Resolves the style through the context from App.getAppContext() rather than this view's
     * context. Unlike parseCustomAttributes, it does not catch a failure to obtain the array, such
     * as an unknown styleId.
     */
    public void setTextStyle(int styleId) {
        TypedArray a = App.getAppContext().obtainStyledAttributes(styleId, R.styleable.CustomTextView);
        setCustomAttributes(a);
        a.recycle();
    }
}
