/*
 * A seek bar that shows and sets the playback volume of a media session. setMediaController seeds
 * the bar's range and position from the session's playback info. It also registers a controller
 * callback and a system-settings observer, and both feed onVolumeUpdated to reset the bar. A drag
 * is sent to the session only when the touch ends, and disconnectController undoes both
 * registrations.
 */
package com.zalsavan.addison.activity.radio;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.zalsavan.addison.App;

public class VolumeSeekBar extends AppCompatSeekBar {
    /**
     * True from touch start to touch end. While it is set, animation updates cancel themselves so
     * they cannot move the thumb under the finger.
     */
    private boolean mIsTracking = false;
    private ValueAnimator mProgressAnimator;
    private ControllerCallback mControllerCallback;
    private MediaControllerCompat mMediaController;
    private SettingsContentObserver volumeObserver;

    public VolumeSeekBar(Context context) {
        super(context);
        // The internal listener is installed through super because the public setter below always
        // throws.
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

    }

    public VolumeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

    }

    /**
     * Rejecting outside listeners keeps the internal listener as the only one, so touch tracking
     * and volume changes cannot be bypassed.
     */
    @Override
    public final void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        throw new UnsupportedOperationException("Cannot add listeners to a MediaSeekBar");
    }

    /**
     * Unregisters from the previous controller before registering on the new one, and passing null
     * just detaches. The settings observer is created once and kept until disconnectController,
     * even across controller swaps.
     */
    public void setMediaController(MediaControllerCompat mediaController) {
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
        }
        if (mediaController != null) {
            mControllerCallback = new ControllerCallback();
            mediaController.registerCallback(mControllerCallback);
        }
        mMediaController = mediaController;
        // Seeds the range from the session. For example, max volume 15 and current 7 gives a bar
        // at 7 of 15.
        MediaControllerCompat.PlaybackInfo playbackInfo = mMediaController != null ? mMediaController.getPlaybackInfo() : null;
        if (playbackInfo != null) {
            setMax(playbackInfo.getMaxVolume());
            setProgress(playbackInfo.getCurrentVolume());
        }
        if(volumeObserver==null){
            // Observes all of Settings.System, including descendants, so any system setting change
            // triggers onChange. onChange then re-reads the music stream volume.
            volumeObserver = new SettingsContentObserver(getContext(), getHandler(), mControllerCallback);
            App.getAppContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        }
    }

    public void disconnectController(){
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
            mMediaController = null;
        }
        if(volumeObserver!=null){
            App.getAppContext().getContentResolver().unregisterContentObserver(volumeObserver);
            volumeObserver = null;
        }
    }

    private class ControllerCallback extends MediaControllerCompat.Callback implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        /**
         * Cancels a running progress animation first so it cannot overwrite the new value, then
         * sets max before progress so the progress fits the new range.
         */
        void onVolumeUpdated(int max, int current){
            if (mProgressAnimator != null) {
                mProgressAnimator.cancel();
                mProgressAnimator = null;
            }
            setMax(max);
            setProgress(current);
        }

        @Override
        public void onAudioInfoChanged(MediaControllerCompat.PlaybackInfo info) {
            super.onAudioInfoChanged(info);
            onVolumeUpdated(info.getMaxVolume(), info.getCurrentVolume());
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (mIsTracking) {
                animation.cancel();
                return;
            }
            // The animated value is cast to int, so any animator attached here must produce int
            // values.
            final int animatedIntValue = (int)animation.getAnimatedValue();
            setProgress((int) animatedIntValue);
        }

    }

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener
            = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mMediaController != null) {
                try {
                    // The bar's progress is sent as an absolute volume level in the session's
                    // range.
                    mMediaController.setVolumeTo(seekBar.getProgress(), 2);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            mIsTracking = false;
        }
    };

    public static class SettingsContentObserver extends ContentObserver {
        private AudioManager audioManager;

        private ControllerCallback controllerCallback;

        SettingsContentObserver(Context context, Handler handler, ControllerCallback callback) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            controllerCallback = callback;

        }

        @Override
        public boolean deliverSelfNotifications() {
            // Changes raised by this observer itself are not delivered.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            int
                    currentVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Self-changes are ignored. The values come from the device's music stream, not from
            // the session's playback info.
            if (!selfChange) {
                if(controllerCallback!=null) {
                    controllerCallback.onVolumeUpdated(max, currentVolume);
                }
            }
        }
    }
}
