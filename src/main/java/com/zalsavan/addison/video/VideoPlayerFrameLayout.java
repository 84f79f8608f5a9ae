package com.zalsavan.addison.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the player's view and reports its own size changes, so the player view can be resized.
 */
public class VideoPlayerFrameLayout extends FrameLayout {
    private OnSizeChange onSizeChange;

    public interface OnSizeChange {
        void onSizeChanged(int w, int h);
    }

    public VideoPlayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChange(OnSizeChange onSizeChange) {
        this.onSizeChange = onSizeChange;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChange != null) {
            onSizeChange.onSizeChanged(w, h);
        }
    }
}
