/*
 * Gives an AutofitTextView the same font, colour and size attributes as CustomTextView, reading
 * the same CustomTextView styleable both during inflation and from a style resource in
 * setTextStyle. Unlike CustomTextView it keeps no record of the applied style id.
 */
package com.zalsavan.libaddison.views.stylable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.zalsavan.libaddison.R;

import me.grantland.widget.AutofitTextView;

public class StyleableAutoFitTextView extends AutofitTextView implements Styleable {

    public StyleableAutoFitTextView(Context context) {
        super(context);
    }

    public StyleableAutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            parseCustomAttributes(context, attrs);
    }

    public StyleableAutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
            parseCustomAttributes(context, attrs);
    }

    /**
     * Errors while obtaining or applying attributes are logged rather than thrown, and the
     * TypedArray is recycled only if it was obtained.
     */
    private void parseCustomAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            this.setCustomAttributes(typedArray);
        } catch (Throwable e) {
            Log.e("::AddisonLib::", "Problem: " + e);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    public void setCustomAttributes(TypedArray typedArray) {
        Typeface defaultTypeFace = CustomTypeface.PRIMARY_REGULAR.getTypeface();
        if (typedArray == null) {
            return;
        }

        try {
            String fontFilename = null;

            if (typedArray.hasValue(R.styleable.CustomTextView_typeface)) {
                fontFilename = typedArray.getString(R.styleable.CustomTextView_typeface);
            }
            // A filename with no CustomTypeface entry keeps the current typeface; only an absent
            // typeface attribute selects PRIMARY_REGULAR.
            if (fontFilename != null) {
                Typeface typeface = CustomTypeface.getTypefaceByFontFilename(fontFilename);
                if (typeface != null) {
                    setTypeface(typeface);
                }
            }
            else{
                setTypeface(defaultTypeFace);
            }

            ColorStateList colors = typedArray.getColorStateList(R.styleable.CustomTextView_textColor);
            if (colors != null) {
                setTextColor(colors);
            }
            // -1 means no size was given; the pixel size from the resource is applied with
            // COMPLEX_UNIT_PX, for example 32 px for 16sp at density 2.
            int textSize = typedArray.getDimensionPixelSize(R.styleable.CustomTextView_textSize, -1);
            if (textSize != -1) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
            }
        } catch (Throwable e) {
            Log.e("::AddisonLib::", "Problem: " + e);
        }
    }

    @Override
    public void setTextStyle(int styleId) {
        // The array is recycled in finally even if applying throws, though setCustomAttributes
        // already logs its own failures.
        TypedArray typedArray = getContext().obtainStyledAttributes(styleId, R.styleable.CustomTextView);
        try {
            setCustomAttributes(typedArray);
        } finally {
            typedArray.recycle();
        }
    }
}
