package com.zalsavan.addison.util.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalsavan.libaddison.util.log.LibHelper;

/**
 * Pages past position .6 shrink as they move off to the right; pages on the left only slide.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 1.0f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= .6f) { // [-1,.6]
            // Modify the default slide behavior to zoom out
            view.setScaleX(1);
            view.setScaleY(1);
            view.setAlpha(1);

        } else if(position <= 1) { // (.6,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, (1.6f - Math.abs(position)));
            // The width floor of 0.99 keeps the page width nearly constant.
            float scaleXFactor = Math.max(0.99f, 1.6f - Math.abs(position));
            view.setScaleX(scaleXFactor);
            view.setScaleY(scaleFactor);
            // With MIN_ALPHA at 1.0 the second term is zero, so alpha stays 1.
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1-MIN_SCALE ) * (1 - MIN_ALPHA));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }

    public static int pageMargin() {
        // A 5dp margin, returned in pixels.
        return LibHelper.pxFromDp(5f);

    }
}
