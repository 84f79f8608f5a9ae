/*
 * Manages the video title bar: sets its title, routes the done button to an OnBackPressed
 * callback, and shows or hides the bar with runnables posted to its view.
 */
package com.zalsavan.addison.video;

import android.view.View;
import android.widget.TextView;

import com.zalsavan.addison.R;

public class VideoTitleBarHelper {
    private View controllerView;
    private TextView done;
    private TextView titleTv;

    public VideoTitleBarHelper(View view) {
        controllerView = view;
        done = (TextView) controllerView.findViewById(R.id.done_text);
        titleTv = (TextView) controllerView.findViewById(R.id.title_text);
    }

    public void updateTitle(final String title, final OnBackPressed backPressed) {
        titleTv.setText(title);

        // Each call replaces the done listener, so only the latest callback gets taps; a null
        // callback makes taps do nothing.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(backPressed != null)
                    backPressed.onBacked();
            }
        });
    }

    public int getVisibility() {
        return controllerView.getVisibility();
    }

    public void setVisibility(int visibility) {
        controllerView.setVisibility(visibility);
    }

    /**
     * Even a delay of 0 runs later on the view's queue, and earlier posts are not cancelled.
     */
    public void hide(long delay) {
        controllerView.postDelayed( new Runnable() {
            @Override
            public void run() {
                controllerView.setVisibility(View.GONE);
            }
        }, delay);
    }

    public void show(long delay) {
        controllerView.postDelayed( new Runnable() {
            @Override
            public void run() {
                controllerView.setVisibility(View.VISIBLE);
            }
        }, delay);
    }

    /**
     * onBacked comes from the done button; VideoPlayerHelper calls onVideoComplete at the COMPLETE
     * status.
     */
    public interface OnBackPressed {
        void onBacked();

        void onVideoComplete();
    }
}
