/*
 * Loads each font named by a string resource from the app's assets once, when the enum is first
 * used, and indexes the typefaces by asset filename so styled attributes can look them up by name.
 * AddisonLib.getAppContext must already return a context at that point.
 */
package com.zalsavan.libaddison.views.stylable;

import android.graphics.Typeface;

import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.R;

import java.util.HashMap;
import java.util.Map;

public enum  CustomTypeface {
    PRIMARY_REGULAR(R.string.primary_regular_font),
    PRIMARY_BOLD(R.string.primary_bold_font),
    SECONDARY_REGULAR(R.string.secondary_regular_font),
    SECONDARY_BOLD(R.string.secondary_bold_font),
    PRIMARY_NEW_REGULAR(R.string.primary_new_regular_font),
    PRIMARY_NEW_BOLD(R.string.primary_new_bold_font),
    PRIMARY_NEW_BLACK(R.string.primary_new_black_font);

    private static Map<String, Typeface> typefaceByFontFilename = new HashMap<>();
    private static String getString(int resId) {
        return AddisonLib.getAppContext().getString(resId);
    }

    static {
        for (CustomTypeface typeface : values()) {
            typefaceByFontFilename.put(typeface.fontFilename, typeface.typeface);
        }
    }

    private Typeface typeface;
    private String fontFilename;

    CustomTypeface(int resId) {
        this.fontFilename = getString(resId);
        this.typeface = Typeface.createFromAsset(AddisonLib.getAppContext().getAssets(), fontFilename);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public static Typeface getTypefaceByFontFilename(String fontFilename) {
        return typefaceByFontFilename.get(fontFilename);
    }
}
