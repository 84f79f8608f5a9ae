/*
 * Drives the player controls held in one view. The constructor finds the buttons and the scrub bar
 * and wires their listeners to the MediaPlayer that startControl sets later, while the player's
 * screen forwards state, seek and ad events to the on-methods. savedPlayerState, the last status
 * passed to onStateChanged, decides between play and pause and keeps clockUpdater refreshing the
 * clock once a second only while playing. userSeeking keeps the clock and hide from fighting a
 * drag on the scrub bar. Every click handler does nothing until startControl has set a player, and
 * cleanUp stops the clock and drops the player.
 */
package com.zalsavan.addison.video;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerStatus;
import com.adobe.mediacore.timeline.advertising.Ad;
import com.adobe.mediacore.timeline.advertising.AdBreak;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;

import org.joda.time.Duration;

/**
 * Full-screen controls for the MediaPlayer set by startControl: play/pause, a scrub bar with
 * elapsed and total time, mute and CC. Scrubbing is off while an ad break plays.
 */
public class VideoPlayerControllerHelper {
    private static final String TAG = "VideoController";
    private final View view;
    private final ImageButton playPauseIB;
    private final ImageButton volumeControl;
    private final View ccButton;
    private final SeekBar seekBar;
    private final CustomTextView elapsedTime;
    private final CustomTextView totalTime;
    private final CustomTextView adText;
    private MediaPlayer mediaPlayer;
    private MediaPlayerStatus savedPlayerState = MediaPlayerStatus.IDLE;
    private boolean inAdBreak;
    private boolean userSeeking;

    /**
     * Runs on the view's message queue and reposts itself every 1000 ms only while
     * savedPlayerState is PLAYING, so any other status ends the loop after one more update.
     */
    private final Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            updateClockDisplay();
            if (savedPlayerState == MediaPlayerStatus.PLAYING) {
                view.postDelayed(this, 1000);
            }
        }
    };

    public VideoPlayerControllerHelper(View view) {
        this.view = view;
        playPauseIB = (ImageButton) view.findViewById(R.id.play_pause);
        volumeControl = (ImageButton) view.findViewById(R.id.mute_button);
        ccButton = view.findViewById(R.id.cc_button);
        seekBar = (SeekBar) view.findViewById(R.id.video_seek_bar);
        elapsedTime = (CustomTextView) view.findViewById(R.id.time_text);
        totalTime = (CustomTextView) view.findViewById(R.id.total_time_text);
        adText = (CustomTextView) view.findViewById(R.id.ad_text);

        playPauseIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice follows the last reported status rather than a fresh query; playVideo
                // and pauseVideo then check the player's live status themselves.
                if (savedPlayerState == MediaPlayerStatus.PLAYING) {
                    pauseVideo();
                } else {
                    playVideo();
                }
            }
        });
        volumeControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) return;
                // Mute toggle: zero volume goes back to 100, any other level goes to 0.
                mediaPlayer.setVolume(mediaPlayer.getVolume() == 0 ? 100 : 0);
                setVolumeControl();
                onVolumeChanged();
            }
        });
        ccButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) return;
                if (mediaPlayer.getStatus() == MediaPlayerStatus.ERROR) {
                    mediaPlayer.reset();
                }
                // The button's selected state drives the toggle; onStateChanged resets it from the
                // app-wide choice on PREPARED.
                ccButton.setSelected(!ccButton.isSelected());
                // Kept as the app-wide choice, which the next prepared video applies.
                App.getApp().setCCEnabled(ccButton.isSelected());
                mediaPlayer.setCCVisibility(ccButton.isSelected() ? MediaPlayer.Visibility.VISIBLE : MediaPlayer.Visibility.INVISIBLE);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags update the elapsed text here; progress set by code is shown
                // through updateClockDisplay or onSeekComplete instead.
                if (fromUser) {
                    elapsedTime.setText(getPeriodString(new Duration(progress)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // While this is true, updateClockDisplay leaves the bar and the elapsed text
                // alone, and hide keeps the controls visible.
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                userSeeking = false;
                if (mediaPlayer != null) {
                    // Progress is in milliseconds: the bar's max is set from the playback
                    // duration, and new Duration(progress) reads the value as milliseconds.
                    mediaPlayer.seek(bar.getProgress());
                }
            }
        });
    }

    public void startControl(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        // The new player is treated as IDLE and outside an ad break until events say otherwise.
        // The bar is re-enabled in case the previous player ended inside a break.
        savedPlayerState = MediaPlayerStatus.IDLE;
        inAdBreak = false;
        adText.setVisibility(View.GONE);
        seekBar.setProgress(0);
        seekBar.setEnabled(true);
        setVolumeControl();
        updateClockDisplay();
    }

    public void cleanUp() {
        // Without this removal, a loop started while PLAYING would keep reposting itself, because
        // savedPlayerState is not reset here; each run would then return early with no player.
        view.removeCallbacks(clockUpdater);
        mediaPlayer = null;
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    public int getVisibility() {
        return view.getVisibility();
    }

    /**
     * Like the title bar, posted shows and hides are not cancelled and run in order of due time.
     */
    public void show(long delay) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        }, delay);
    }

    public void hide(long delay) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The controls stay up while the user drags the scrub bar.
                if (!userSeeking) {
                    view.setVisibility(View.GONE);
                }
            }
        }, delay);
    }

    /** Plays only from PAUSED or PREPARED. */
    public void playVideo() {
        if (mediaPlayer != null && (mediaPlayer.getStatus() == MediaPlayerStatus.PAUSED
                || mediaPlayer.getStatus() == MediaPlayerStatus.PREPARED)) {
            mediaPlayer.play();
        }
    }

    public void pauseVideo() {
        if (mediaPlayer != null && mediaPlayer.getStatus() == MediaPlayerStatus.PLAYING) {
            mediaPlayer.pause();
        }
    }

    public void onSizeChanged() {
        view.requestLayout();
        updateClockDisplay();
    }

    public void onStateChanged(MediaPlayerStatus currentStatus) {
        // The status is stored before the switch so that clockUpdater, posted in the PLAYING case,
        // sees PLAYING and keeps reposting.
        savedPlayerState = currentStatus;
        switch (currentStatus) {
            case PREPARED:
                ccButton.setSelected(App.getApp().isCCEnabled());
                updateClockDisplay();
                break;
            case PLAYING:
                playPauseIB.setImageResource(R.drawable.play_ctrl_pause);
                // Removing the callback first keeps a second PLAYING event from starting a second
                // loop that would update the clock twice a second.
                view.removeCallbacks(clockUpdater);
                view.post(clockUpdater);
                break;
            case PAUSED:
            // COMPLETE is handled like PAUSED: the play icon returns, the loop stops, and one last
            // update shows the final position.
            case COMPLETE:
                playPauseIB.setImageResource(R.drawable.play_ctrl_play);
                view.removeCallbacks(clockUpdater);
                updateClockDisplay();
                break;
            case IDLE:
                view.removeCallbacks(clockUpdater);
                break;
            default:
                break;
        }
    }

    public void onSeekStart() {
        // Stops the clock during a seek so it does not pull the bar back to the old position.
        // Nothing here restarts it; the next PLAYING passed to onStateChanged does.
        view.removeCallbacks(clockUpdater);
    }

    public void onSeekComplete(long position) {
        seekBar.setProgress((int) position);
        elapsedTime.setText(getPeriodString(new Duration(position)));
    }

    public void onAdBreakStart(AdBreak adBreak) {
        // inAdBreak is only read by the log in onAdStart; the disabled bar is what blocks
        // scrubbing during the break.
        inAdBreak = true;
        seekBar.setEnabled(false);
        adText.setVisibility(View.VISIBLE);
    }

    public void onAdBreakComplete(AdBreak adBreak) {
        inAdBreak = false;
        seekBar.setEnabled(true);
        adText.setVisibility(View.GONE);
    }

    public void onAdStart(AdBreak adBreak, Ad ad) {
        Helper.log(TAG, "onAdStart inAdBreak " + inAdBreak);
        // The label is also shown for each ad, so it becomes visible even if no break start was
        // reported first.
        adText.setVisibility(View.VISIBLE);
    }

    public void setVolumeControl() {
        // With no player the mute icon is shown.
        if (mediaPlayer != null && mediaPlayer.getVolume() != 0) {
            volumeControl.setImageResource(R.drawable.radio_volume_up);
        } else {
            volumeControl.setImageResource(R.drawable.ic_volume_mute);
        }
    }

    /** Hook for subclasses, called after the mute button changed the volume. */
    public void onVolumeChanged() {
    }

    private void updateClockDisplay() {
        if (mediaPlayer == null) {
            return;
        }
        // The max and the total text are read from the playback range on every update, so a
        // duration that changes later is picked up. For example, a 90,000 ms range gives a max of
        // 90000 and a total of "1:30".
        long duration = mediaPlayer.getPlaybackRange().getDuration();
        long position = mediaPlayer.getCurrentTime();
        seekBar.setMax((int) duration);
        if (!userSeeking) {
            seekBar.setProgress((int) position);
            elapsedTime.setText(getPeriodString(new Duration(position)));
        }
        totalTime.setText(getPeriodString(new Duration(duration)));
    }

    /**
     * Minutes and seconds, with hours in front when there are any: 75 s gives "1:15", 3725 s gives
     * "1:02:05".
     */
    public static String getPeriodString(Duration duration) {
        // getStandardSeconds truncates the milliseconds, so 59,999 ms shows as "0:59".
        long seconds = duration.getStandardSeconds();
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        // Without hours the minutes are not zero-padded: 65 s gives "1:05" and 5 s gives "0:05".
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%d:%02d", minutes, secs);
    }
}
