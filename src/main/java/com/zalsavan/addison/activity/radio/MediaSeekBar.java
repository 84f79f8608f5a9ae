/*
 * Keeps a seek bar in step with a MediaControllerCompat session. Metadata sets the maximum from
 * the media duration, and each playback state sets the position. While playing, a linear
 * ValueAnimator moves the thumb toward the end at the reported speed until the next state arrives.
 * Dragging sets a flag that stops the animation, and releasing the thumb seeks the session to the
 * new position. Optional text views show the position and the duration as mm:ss.
 */
package com.zalsavan.addison.activity.radio;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class MediaSeekBar extends AppCompatSeekBar {
    /**
     * True between the start and end of a user drag; read by onAnimationUpdate.
     */
    private boolean mIsTracking = false;
    private ValueAnimator mProgressAnimator;
    private ControllerCallback mControllerCallback;
    private MediaControllerCompat mMediaController;
    private TextView elapsedTime;
    private TextView totalTime;

    /**
     * The only listener the bar ever has; the constructors install it through super, and the
     * public setter is blocked.
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Prevent position updates while the user drags.
            mIsTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seek to the new position and re-enable position updates.
            if (mMediaController != null) {
                // Progress is in the same milliseconds as the session position, so it is passed
                // straight to seekTo.
                mMediaController.getTransportControls().seekTo(getProgress());
            }
            mIsTracking = false;
        }
    };

    public MediaSeekBar(Context context) {
        super(context);
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    public MediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    public MediaSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    /**
     * Throwing here keeps callers from replacing the internal listener, which would stop seeking
     * and drag tracking.
     */
    @Override
    public final void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        throw new UnsupportedOperationException("Cannot add listeners to a MediaSeekBar");
    }

    /**
     * A non-null controller gets a new callback registered. Null unregisters the stored callback
     * from the current controller, so call this with null or call disconnectController before the
     * view goes away.
     */
    public void setMediaController(MediaControllerCompat mediaController) {
        // If the user has set a previous controller, prune any callbacks.
        if (mediaController != null) {
            mControllerCallback = new ControllerCallback();
            mediaController.registerCallback(mControllerCallback);
        } else if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
        }
        // Set and store the media controller for this view.
        mMediaController = mediaController;
    }

    /**
     * Does nothing when no controller is set.
     */
    public void disconnectController() {
        // If the user has set a previous controller, prune any callbacks.
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
            mMediaController = null;
        }
    }

    private class ControllerCallback extends MediaControllerCompat.Callback implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            // Drop any running progress animation and restart from the reported position.
            if (mProgressAnimator != null) {
                mProgressAnimator.cancel();
                mProgressAnimator = null;
            }
            // A null state resets the position to 0 and starts no animation.
            int progress = state != null ? (int) state.getPosition() : 0;
            setProgress(progress);
            if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                // Estimate how much time (in ms) remains in the media
                // (max - progress), and account for any time changes (playback
                // speed).
                int timeToEnd = (int) ((getMax() - progress) / state.getPlaybackSpeed());
                // Just in case...
                if (timeToEnd < 0) {
                    // A position past the end leaves the bar where it was, with no animation.
                    return;
                }
                // Set up our animation.
                mProgressAnimator = ValueAnimator.ofInt(progress, getMax()).setDuration(timeToEnd);
                mProgressAnimator.setInterpolator(new LinearInterpolator());
                mProgressAnimator.addUpdateListener(this);
                // Start the animation.
                mProgressAnimator.start();
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat duration) {
            super.onMetadataChanged(duration);
            // The duration is in milliseconds and is cast to int for the bar's range; missing
            // metadata gives a maximum of 0.
            long max = duration !=null ?duration.getLong(MediaMetadataCompat.METADATA_KEY_DURATION):0;
            setProgress(0);
            setMax((int) max);

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // If the user is changing the slider, cancel the animation.
            if (mIsTracking) {
                // Once cancelled, the animation stays off until the next playback state change
                // builds a new one.
                animation.cancel();
                return;
            }
            int animatedIntValue = (int) animation.getAnimatedValue();
            setProgress(animatedIntValue);
        }
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        if (totalTime != null) {
            // The milliseconds are read as an instant after the epoch in UTC, so no zone offset
            // shifts the minutes. mm is the minute within the hour, so 754000 ms shows "12:34" and
            // 3725000 ms shows "02:05".
            totalTime.setText(new DateTime(max,DateTimeZone.UTC).toString("mm:ss"));
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);

        if (elapsedTime != null) {
            // Uses the same mm:ss formatting as setMax and updates on every progress change,
            // including animation frames.
            elapsedTime.setText(new DateTime(progress,DateTimeZone.UTC).toString("mm:ss"));
        }
    }

    public void setElapsedTime(TextView elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setTotalTime(TextView totalTime) {
        this.totalTime = totalTime;
    }
}
