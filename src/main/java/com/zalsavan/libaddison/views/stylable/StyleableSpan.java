/*
 * A text span that styles its range from a style resource. On each measure and draw pass it loads
 * that resource's CustomTextView typeface and text size into the paint, then raises the baseline.
 * The resource id is kept in mStyle and returned by getStyle. Attributes are resolved through the
 * context returned by AddisonLib.getAppContext.
 */
package com.zalsavan.libaddison.views.stylable;

import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.util.Log;

import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.R;

public class StyleableSpan extends StyleSpan {
    /**
     * Fraction of the font ascent added to baselineShift. Ascent is negative, so an ascent of
     * -40px with ratio 0.20 moves the text 8px up.
     */
    static double ratio = .20;

    private final int mStyle;

    /**
     * @param style A style resource whose CustomTextView attributes are applied to the text.
     */
    public StyleableSpan(int style) {
        super(style);
        mStyle = style;
    }

    public StyleableSpan(Parcel src) {
        super(src);
        mStyle = super.getStyle();
    }

    @Override
    public int getStyle() {
        return mStyle;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint, mStyle);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint, mStyle);
    }

    private static void apply(TextPaint paint, int style) {

        // Clears fake bold so that weight comes only from the typeface loaded from the style.
        paint.setFakeBoldText(false);
        getCustomAttributes(paint, style);

        // Shift the font upwards so that it centers again.
        paint.baselineShift += (int) ((paint.ascent() * ratio));
    }

    private static void getCustomAttributes(Paint p, int style) {
        TypedArray a = AddisonLib.getAppContext().obtainStyledAttributes(style, R.styleable.CustomTextView);
        Typeface defaultFont = CustomTypeface.PRIMARY_REGULAR.getTypeface();
        if (a == null)
            return;
        try {
            String fontFilename = a.hasValue(R.styleable.CustomTextView_typeface) ? a
                    .getString(R.styleable.CustomTextView_typeface) : null;
            // An absent typeface attribute falls back to the primary regular font, while a name
            // with no matching font leaves the paint's typeface as it was.
            if (fontFilename != null) {
                Typeface typeface = CustomTypeface.getTypefaceByFontFilename(fontFilename);
                if (typeface != null) {
                    p.setTypeface(typeface);
                }
            } else {
                p.setTypeface(defaultFont);
            }

            // -1 marks no textSize attribute; Paint.setTextSize takes pixels, which matches
            // getDimensionPixelSize.
            int textSize = a.getDimensionPixelSize(R.styleable.CustomTextView_textSize, -1);
            if (textSize != -1) {
                p.setTextSize(textSize);
            }

            a.recycle();

        } catch (Throwable t) {
            Log.e("::AddisonLib::", "Problem: " + t);
        }
    }
}
