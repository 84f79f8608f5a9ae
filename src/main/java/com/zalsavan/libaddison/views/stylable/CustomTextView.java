/*
 * Applies font, text colour and text size from the CustomTextView styleable attributes to an
 * AppCompat text view, either while inflating from XML or later from a style resource through
 * setTextStyle. Constructors given attributes route them through parseCustomAttributes, which
 * obtains and recycles the TypedArray, while setCustomAttributes does the applying for both paths.
 * Fonts come from CustomTypeface, so the first attribute pass also loads every font it defines. In
 * the layout editor nothing is parsed and no typeface is set.
 */
package com.zalsavan.libaddison.views.stylable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.zalsavan.libaddison.R;

public class CustomTextView extends AppCompatTextView implements Styleable {

    /**
     * Last style resource passed to setTextStyle; stays 0 when the view was only styled from XML
     * attributes.
     */
    private int styleId;

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
        parseCustomAttributes(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, Typeface typeface) {
        super(context, attrs);
        if (!isInEditMode())
        setTypeface(typeface);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle, Typeface typeface) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
        setTypeface(typeface);
    }

    public CustomTextView(Context context, Typeface typeface) {
        super(context);
        if (!isInEditMode())
        setTypeface(typeface);
    }

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
        parseCustomAttributes(context, attrs);
    }

    /**
     * Any failure, including one thrown while obtaining attributes, is only logged; the TypedArray
     * is recycled whenever it was obtained.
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
        // Read before the null check, so touching PRIMARY_REGULAR initialises CustomTypeface even
        // when there is nothing to apply.
        Typeface defaultTypeFace = CustomTypeface.PRIMARY_REGULAR.getTypeface();
        if (typedArray == null) {
            return;
        }

        try {
            String fontFilename = null;

            if (typedArray.hasValue(R.styleable.CustomTextView_typeface)) {
                fontFilename = typedArray.getString(R.styleable.CustomTextView_typeface);
            }
            // An unknown filename leaves the current typeface untouched; only a missing attribute
            // falls back to PRIMARY_REGULAR.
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
            // -1 marks an absent size. The resource value is already in pixels, e.g. 16sp at
            // density 2 gives 32, so it is set with COMPLEX_UNIT_PX and not scaled twice.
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
        this.styleId = styleId;
        TypedArray typedArray = getContext().obtainStyledAttributes(styleId, R.styleable.CustomTextView);
        try {
            setCustomAttributes(typedArray);
        } finally {
            typedArray.recycle();
        }
    }

    public int getStyleId() {
        return styleId;
    }

}
