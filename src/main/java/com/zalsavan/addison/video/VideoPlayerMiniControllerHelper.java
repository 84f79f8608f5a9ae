/*
 * Drives a compact player bar with a title, a running clock, and play/pause, mute and caption
 * buttons for a media player supplied by startControl. onStateChanged records the player status
 * and uses it to set the play/pause icon and to start or stop a once-per-second clock tick. The
 * play/pause click reads that recorded status to decide whether to play or pause. The mute and
 * caption buttons return early until startControl supplies a player, and cleanUp drops it again;
 * empty hooks let subclasses react to play clicks and volume changes.
 */
package com.zalsavan.addison.video;

import android.view.View;
import android.widget.ImageButton;

import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerStatus;
import com.adobe.mediacore.utils.TimeRange;
import com.zalsavan.addison.R;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.util.log.LibHelper;

import org.joda.time.Duration;

public class VideoPlayerMiniControllerHelper {
    private static final String TAG = "MiniController";
    private MediaPlayer mediaPlayer;
    private MediaPlayerStatus savedPlayerState = MediaPlayerStatus.IDLE;
    private CustomTextView title;
    private CustomTextView totalTimeClock;
    private ImageButton playPauseIB;
    private ImageButton volumeControl;
    private View ccButton;
    private View view;

    public VideoPlayerMiniControllerHelper(View view) {
        this.view = view;
        title = (CustomTextView) view.findViewById(R.id.video_title);
        totalTimeClock = (CustomTextView) view.findViewById(R.id.time_text);

        view.setVisibility(View.VISIBLE);

        playPauseIB = (ImageButton) view.findViewById(R.id.play_pause);
        playPauseIB.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                LibHelper.log(TAG, " " + new Object(){}.getClass().getEnclosingMethod().getName() + " " + savedPlayerState);
                // The hook runs first on every click, even when the saved status leads to no
                // action.
                onPlayButtonClicked();
                // The decision uses the last status from onStateChanged rather than a fresh query:
                // PREPARED or PAUSED plays and shows the pause icon, PLAYING pauses and shows the
                // play icon, and other statuses do nothing.
                switch (savedPlayerState) {
                    case INITIALIZED:
                    case SUSPENDED:
                        break;
                    case PREPARED:
                    case PAUSED:
                        playVideo();
                        playPauseIB.setImageResource(R.drawable.play_ctrl_pause);
                        break;
                    case PLAYING:
                        pauseVideo();
                        playPauseIB.setImageResource(R.drawable.play_ctrl_play);
                        break;
                    default:
                        break;
                }
            }
        });

        volumeControl = (ImageButton) view.findViewById(R.id.mute_button);
        volumeControl.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if(mediaPlayer == null)
                    return;
                // Mute toggles between 0 and 100: any nonzero volume, e.g. 40, goes to 0, and 0
                // goes to 100, not back to 40.
                if(mediaPlayer.getVolume() == 0) {
                    mediaPlayer.setVolume(100);
                } else {
                    mediaPlayer.setVolume(0);
                }
                setVolumeControl();
                onVolumeChanged();
            }
        });

        ccButton = view.findViewById(R.id.cc_button);
        ccButton.setSelected(false);
        ccButton.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if(mediaPlayer == null)
                    return;
                boolean selected = ccButton.isSelected();
                // A player in ERROR is reset before captions are toggled.
                if(mediaPlayer.getStatus() == MediaPlayerStatus.ERROR) {
                    mediaPlayer.reset();
                }
                ccButton.setSelected(!selected);
                // Captions become INVISIBLE when the button turns selected and VISIBLE when it
                // turns deselected.
                mediaPlayer.setCCVisibility(!selected ? MediaPlayer.Visibility.INVISIBLE : MediaPlayer.Visibility.VISIBLE);
            }
        });
    }

    /**
     * Must be called before the buttons act; until then mute and caption clicks return early, and
     * play/pause finds no player.
     */
    public void startControl(MultiMediaItem item, MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        title.setText(item.title);
    }

    public void onStateChanged(MediaPlayerStatus currentStatus) {
        savedPlayerState = currentStatus;

        // PLAYING starts the clock; IDLE, PAUSED and COMPLETE stop it. PREPARED and PLAYING show
        // the pause icon, and PAUSED shows the play icon.
        switch (currentStatus) {
            case PREPARED:
                playPauseIB.setImageResource(R.drawable.play_ctrl_pause);
                break;
            case PLAYING:
                startUpdateHandler();
                playPauseIB.setImageResource(R.drawable.play_ctrl_pause);
                break;
            case IDLE:
                removeUpdateHandler();
                break;
            case PAUSED:
                removeUpdateHandler();
                playPauseIB.setImageResource(R.drawable.play_ctrl_play);
                break;
            case COMPLETE:
                removeUpdateHandler();
                break;
            default:
                break;
        }
    }

    /**
     * Drops the player and removes any pending clock tick.
     */
    public void cleanUp() {
        removeUpdateHandler();
        mediaPlayer = null;
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * Each tick refreshes the clock and reschedules itself through startUpdateHandler, so ticks
     * continue one second apart only while the saved status stays PLAYING.
     */
    private final Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            updateClockDisplay();
            startUpdateHandler();
        }
    };

    private void startUpdateHandler() {
        if(savedPlayerState != MediaPlayerStatus.PLAYING)
            return;

        // Removing first keeps at most one tick pending, even if PLAYING is reported again before
        // the last tick fires.
        totalTimeClock.removeCallbacks(clockUpdater);
        totalTimeClock.postDelayed(clockUpdater, 1000);
    }

    private void removeUpdateHandler() {
        totalTimeClock.removeCallbacks(clockUpdater);
    }

    private void updateClockDisplay() {
        if(mediaPlayer == null || totalTimeClock == null)
            return;

        final long currentPosition = mediaPlayer.getCurrentTime();
        Duration duration1 = new Duration(currentPosition);
        TimeRange range = mediaPlayer.getPlaybackRange();
        Helper.log(TAG, " updateClockDisplay range " + range);
        Duration duration2 = new Duration(range.getDuration());

        // Shows the current position and the playback range's duration, both in ms, formatted by
        // the controller's getPeriodString and joined with " / ".
        totalTimeClock.setText(VideoPlayerControllerHelper.getPeriodString(duration1) + " / " + VideoPlayerControllerHelper.getPeriodString(duration2));
    }

    public void playVideo(){
        Helper.log(TAG, "playVideo " + (mediaPlayer == null ? -1 : mediaPlayer.getStatus()));
        // Play is issued only from PAUSED or PREPARED, and pause only from PLAYING; the log shows
        // -1 when no player is set.
        if (mediaPlayer != null &&
                (mediaPlayer.getStatus() == MediaPlayerStatus.PAUSED ||
                        mediaPlayer.getStatus() == MediaPlayerStatus.PREPARED)){
            mediaPlayer.play();
        }
    }
    public void pauseVideo(){
        Helper.log(TAG, "pauseVideo " + (mediaPlayer == null ? -1 : mediaPlayer.getStatus()));
        if (mediaPlayer != null &&
                (mediaPlayer.getStatus() == MediaPlayerStatus.PLAYING)){
            mediaPlayer.pause();
        }
    }

    protected void onPlayButtonClicked() {
    }

    protected void onVolumeButtonClicked() {
    }


    /**
     * The mute icon shows when there is no player or its volume is 0.
     */
    public void setVolumeControl() {
        if(mediaPlayer != null && mediaPlayer.getVolume() != 0) {
            volumeControl.setImageResource(R.drawable.radio_volume_up);
        } else {
            volumeControl.setImageResource(R.drawable.ic_volume_mute);
        }
    }

    public void onVolumeChanged() {
    }

}
