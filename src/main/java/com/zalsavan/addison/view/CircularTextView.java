package com.zalsavan.addison.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.zalsavan.addison.util.CustomTextView;

/**
 * Text inside a circle drawn in the text colour. The activated view (the chosen guide sort) gets a
 * filled circle, the other one an outline only.
 */
public class CircularTextView extends CustomTextView {

    private final GradientDrawable circle = new GradientDrawable();

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setShape(GradientDrawable.OVAL);
        circle.setStroke(Math.round(getResources().getDisplayMetrics().density), getCurrentTextColor());
        circle.setColor(Color.TRANSPARENT);
        setBackground(circle);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        // A quarter-opaque fill keeps the text readable on top of it.
        circle.setColor(activated ? (getCurrentTextColor() & 0x40FFFFFF) : Color.TRANSPARENT);
    }
}
