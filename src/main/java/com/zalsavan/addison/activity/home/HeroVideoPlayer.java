/*
 * Drives an inline video player on the home screen. It owns one media player and shows its view
 * inside a layout passed to onCreateView. It switches between a muted inline mode, which has a
 * mini controller, and a full-screen mode with full controls, a title bar and sound on. The host
 * must call onCreateView before playVideo, pass on lifecycle and tab changes, and call onDestroy
 * to release the player. Status, buffering, seek and ad events from the player reach the
 * controller helpers, loading icon and thumbnail through the listeners here. Flags for user pause,
 * tab visibility, resumed state and completion decide whether playback may continue.
 */
package com.zalsavan.addison.activity.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.adobe.mediacore.AdBreakCompletedEventListener;
import com.adobe.mediacore.AdBreakPlaybackEvent;
import com.adobe.mediacore.AdBreakStartedEventListener;
import com.adobe.mediacore.AdPlaybackEvent;
import com.adobe.mediacore.AdStartedEventListener;
import com.adobe.mediacore.BufferEvent;
import com.adobe.mediacore.BufferingBeginEventListener;
import com.adobe.mediacore.BufferingEndEventListener;
import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerEvent;
import com.adobe.mediacore.MediaPlayerException;
import com.adobe.mediacore.MediaPlayerStatus;
import com.adobe.mediacore.MediaPlayerStatusChangeEvent;
import com.adobe.mediacore.MediaResource;
import com.adobe.mediacore.SeekBeginEventListener;
import com.adobe.mediacore.SeekEndEventListener;
import com.adobe.mediacore.SeekEvent;
import com.adobe.mediacore.StatusChangeEventListener;
import com.adobe.mediacore.metadata.Metadata;
import com.adobe.mediacore.metadata.MetadataKeys;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.ScoresGlide;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.video.VideoActivity;
import com.zalsavan.addison.video.VideoPlayerControllerHelper;
import com.zalsavan.addison.video.VideoPlayerFrameLayout;
import com.zalsavan.addison.video.VideoPlayerMiniControllerHelper;
import com.zalsavan.addison.video.VideoTitleBarHelper;
import com.zalsavan.addison.video.analytics.AdobeHearBeatVideoAnalytics;
import com.zalsavan.addison.video.analytics.MoatVideoAnalytics;
import com.zalsavan.addison.video.analytics.VideoAnalytics;
import com.zalsavan.addison.video.analytics.VideoAnalyticsInfoProvider;
import com.zalsavan.addison.video.analytics.VideoAuditudeConfiguration;
import com.zalsavan.addison.view.LoadingIcon;
import com.zalsavan.libaddison.util.log.LibHelper;

import org.greenrobot.eventbus.EventBus;

public class HeroVideoPlayer implements VideoAnalyticsInfoProvider {


    private static final String TAG = "VideoPlayerHelper";
    private MediaPlayer mediaPlayer;
    private MediaPlayerStatus savedPlayerState = MediaPlayerStatus.IDLE;
    /**
     * Set by the mini controller's play button. Checked by resumeVideo and by the PREPARED and
     * PLAYING status branches, so a user pause survives tab switches and lifecycle resumes.
     */
    private boolean userPaused = false;
    private LoadingIcon loadingIcon;
    private boolean isUserTabVisible = false;

    /**
     * True from the COMPLETE status until replay. While set, the PLAYING branch pauses any play
     * and the resume paths skip resuming.
     */
    private boolean isVideoPlayComplete = false;
    private boolean isFullScreen = false;
    private VideoPlayerControllerHelper controllerHelper;
    private VideoPlayerFrameLayout videoFrame;
    private VideoTitleBarHelper titleBarHelper;
    private VideoPlayerMiniControllerHelper miniControllerHelper;
    private View videoPlayerLayout;
    private VideoActivity.AudioFocusHelper audioFocusHelper;
    private boolean isViewCreated;
    private boolean isResumed;
    private ImageView thumbnailImage;
    private ImageView mediaReplay;
    private MultiMediaItem multiMediaItem;
    private float maxVolume;
    private VideoTitleBarHelper.OnBackPressed backPressed;

    private StatusChangeEventListener _statusChangeEventListener;
    private QOSEventListener qosEventListener;
    private AdPlaybackEventListener adPlaybackEventListener;

    /**
     * Incremented at each ad break start and reported through getAdCount. Nothing here resets it
     * when a new item is set.
     */
    private int adCount;
    private static final long HIDE_TIME = 5000;
    private static final long HIDE_TIME_SHORT = 2000;
    /**
     * Both trackers get this object as their info provider, so they can read the ad count and
     * screen state defined below.
     */
    private VideoAnalytics videoAnalytics = new AdobeHearBeatVideoAnalytics(this);
    private VideoAnalytics moatVideoAnalytics = new MoatVideoAnalytics(this);

    private VideoAuditudeConfiguration adConfiguration = new VideoAuditudeConfiguration();

    /**
     * The player must exist before listeners and trackers are attached, because both register
     * against it.
     */
    public HeroVideoPlayer() {

        if (mediaPlayer == null) {
            mediaPlayer = createMediaPlayer();
        }

        addEventListeners();
        addAnalyticsTrackers();
        maxVolume = mediaPlayer.getVolume();

    }

    private void pauseVideo() {
        controllerHelper.pauseVideo();
    }

    /**
     * Does nothing while the user has paused, so tab or lifecycle changes don't override that
     * choice.
     */
    public void resumeVideo() {
        if (!userPaused) {
            controllerHelper.playVideo();
        }
    }

    /**
     * A URL matching the current one, ignoring case, counts as the same item. For example,
     * "A.m3u8" followed by "a.M3U8" keeps the loaded resource and only resumes. Any other URL
     * loads a new resource. Requires onCreateView to have run, since the frame and helpers come
     * from it. After cleanUp the null check makes this a no-op.
     */
    public void playVideo(MultiMediaItem multiMediaItem) {
        if (mediaPlayer != null) {
            boolean isNewItem = true;
            if (this.multiMediaItem != null && this.multiMediaItem.url.equalsIgnoreCase(multiMediaItem.url)) {
                isVideoPlayComplete = false;
                isNewItem = false;
            }
            // Must be assigned before setMediaResource, because getMetaDataNode reads this field
            // to build the ad metadata.
            this.multiMediaItem = multiMediaItem;
            initializeMedia();
            if (isNewItem) {
                setMediaResource(multiMediaItem);
            } else {
                // The flag was just cleared above, so this resumes whenever the tab is visible.
                if (isUserTabVisible && !isVideoPlayComplete) {
                    resumeVideo();
                }
            }
            controllerHelper.startControl(mediaPlayer);
            titleBarHelper.updateTitle(multiMediaItem.title, backPressed);
            miniControllerHelper.startControl(multiMediaItem, mediaPlayer);
            // Every call ends in inline mode, which also mutes the player.
            setFullScreen(false);
        }
    }

    public long getDuration() {
        return mediaPlayer.getPlaybackRange().getDuration();
    }

    /**
     * Listeners are removed before the player is released and nulled, since removeEventListeners
     * only acts on a non-null player.
     */
    public void cleanUp() {
        if (controllerHelper != null) {
            controllerHelper.cleanUp();
        }
        if (miniControllerHelper != null) {
            miniControllerHelper.cleanUp();
        }
        if (videoAnalytics != null) {
            videoAnalytics.cleanUp();
        }
        if (moatVideoAnalytics != null) {
            moatVideoAnalytics.cleanUp();
        }

        removeEventListeners();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        mediaPlayer = null;
    }

    /**
     * An Android view can have only one parent, so the frame is emptied before the player's view
     * is added again on a repeat call.
     */
    private void initializeMedia() {
        videoFrame.removeAllViews();
        videoFrame.addView(mediaPlayer.getView());


    }
    private void addAnalyticsTrackers() {
        if (videoAnalytics != null) {
            videoAnalytics.attachMediaPlayer(mediaPlayer);
        }
        if (moatVideoAnalytics != null) {
            moatVideoAnalytics.attachMediaPlayer(mediaPlayer);
        }
    }

    private void setMediaResource(MultiMediaItem multiMediaItem) {
        // The resource is always loaded as HLS, with ad metadata built from the current item.
        MediaResource mediaResource = new MediaResource(multiMediaItem.url, MediaResource.Type.HLS, getMetaDataNode());
        try {
            // A failed replace is only printed, and analytics is not told the item is playing.
            mediaPlayer.replaceCurrentResource(mediaResource);
        } catch (MediaPlayerException e) {
            e.printStackTrace();
            return;
        }
        if (videoAnalytics != null) {
            videoAnalytics.playingItem(multiMediaItem);
        }

    }

    private MediaPlayer createMediaPlayer() {

        return new MediaPlayer(App.getAppContext());
    }

    /**
     * A single shared instance handles the four buffering and seek events, and another handles the
     * three ad events. The lazy getters return the same instances to removeEventListeners, so
     * removal matches registration.
     */
    private void addEventListeners() {
        mediaPlayer.addEventListener(MediaPlayerEvent.STATUS_CHANGED, getStatusChangeEventListener());
        QOSEventListener qosEventListener = getQOSEventListener();

        mediaPlayer.addEventListener(MediaPlayerEvent.BUFFERING_BEGIN, qosEventListener);
        mediaPlayer.addEventListener(MediaPlayerEvent.BUFFERING_END, qosEventListener);
        mediaPlayer.addEventListener(MediaPlayerEvent.SEEK_BEGIN, qosEventListener);
        mediaPlayer.addEventListener(MediaPlayerEvent.SEEK_END, qosEventListener);

        AdPlaybackEventListener adPlaybackEventListener = getAdPlaybackEventListener();
        mediaPlayer.addEventListener(MediaPlayerEvent.AD_BREAK_START, adPlaybackEventListener);
        mediaPlayer.addEventListener(MediaPlayerEvent.AD_BREAK_COMPLETE, adPlaybackEventListener);
        mediaPlayer.addEventListener(MediaPlayerEvent.AD_START, adPlaybackEventListener);

    }

    private AdPlaybackEventListener getAdPlaybackEventListener() {
        if (adPlaybackEventListener == null) {
            adPlaybackEventListener = new AdPlaybackEventListener();
        }
        return adPlaybackEventListener;
    }

    private QOSEventListener getQOSEventListener() {
        if (qosEventListener == null) {
            qosEventListener = new QOSEventListener();
        }
        return qosEventListener;
    }

    private StatusChangeEventListener getStatusChangeEventListener() {
        if (_statusChangeEventListener == null) {
            _statusChangeEventListener = new StatusChangeEventListener() {

                @Override
                public void onStatusChanged(MediaPlayerStatusChangeEvent event) {
                    MediaPlayerStatus status = event.getStatus();
                    // Records the latest status. The controllers hear of each status before the
                    // view check below.
                    savedPlayerState = status;
                    controllerHelper.onStateChanged(status);
                    if (miniControllerHelper != null) {
                        miniControllerHelper.onStateChanged(status);
                    }

                    // Before onCreateView or after onDestroyView the switch is skipped.
                    // INITIALIZED then does not lead to prepareToPlay, so nothing starts playing
                    // without a view.
                    if (!isViewCreated) return;
                    switch (status) {
                        case INITIALIZING:
                            loadingIcon.setVisibility(View.VISIBLE);
                            break;
                        // Preparation is started here, which brings the PREPARED status that
                        // starts playback.
                        case INITIALIZED:

                            mediaPlayer.prepareToPlay();
                            break;
                        case PREPARED:
                            loadingIcon.setVisibility(View.GONE);
                            mediaPlayer.setCCVisibility(MediaPlayer.Visibility.VISIBLE);
                            if (!userPaused) {
                                mediaPlayer.play();
                            }
                            break;
                        case PLAYING:
                            // Playback is allowed to continue only if the item is not complete,
                            // the screen is resumed, the tab is visible and the user has not
                            // paused. Otherwise it is paused again at once.
                            if (isVideoPlayComplete || !isResumed || !isUserTabVisible || userPaused) {
                                mediaPlayer.pause();
                            } else {
                                notifyOthersVideoIsPlaying();
                            }
                            break;
                        case PAUSED:
                            loadingIcon.setVisibility(View.GONE);
                            break;
                        // Rewinds to the start and shows the thumbnail with its replay icon. The
                        // completion flag keeps later PLAYING statuses paused until the user
                        // replays.
                        case COMPLETE:
                            mediaPlayer.seek(0);
                            isVideoPlayComplete = true;
                            if (backPressed != null) {
                                backPressed.onVideoComplete();
                            }
                            setThumbnailView(true);
                          if(audioFocusHelper != null) {
                              audioFocusHelper.abandonAudioFocus();

                          }
                            break;
                    }
                }

            };
        }

        return _statusChangeEventListener;

    }

    /** Posted on the default bus when the hero video starts playing, so that other audio stops. */
    public static class VideoPlayingEvent {
    }

    private void notifyOthersVideoIsPlaying() {
        EventBus.getDefault().post(new VideoPlayingEvent());
    }



    private Metadata getMetaDataNode() {
        Metadata mdNode = new Metadata();
        mdNode.setMetadata(MetadataKeys.AUDITUDE_METADATA_KEY.getValue(), adConfiguration.createData(multiMediaItem));
        return mdNode;
    }

    /**
     * Hiding the player with GONE resets it and forgets the item. The next playVideo then loads
     * the resource again, even with the same URL.
     */
    public void setVisibility(int visibility) {
        this.videoPlayerLayout.setVisibility(visibility);

        if (visibility == View.GONE) {
            mediaPlayer.reset();
            multiMediaItem = null;
        }
    }

    /**
     * Pauses right after asking for the seek. When the seek ends, onSeekEnd calls play, and the
     * PLAYING branch decides whether it stays playing.
     */
    public void seekTo(long i) {
        mediaPlayer.seek(i);
        mediaPlayer.pause();
    }


    public void onCreate() {

    }



    /**
     * Wires up the views inside the given layout and builds the controller helpers. Both
     * controllers request audio focus when the volume is above zero and abandon it at zero.
     */
    public void onCreateView(final View videoPlayerLayout,
                             final View.OnClickListener onClickListener, VideoTitleBarHelper.OnBackPressed backPressed) {
        this.backPressed = backPressed;
        audioFocusHelper = new VideoActivity.AudioFocusHelper(videoPlayerLayout.getContext());
        loadingIcon = videoPlayerLayout.findViewById(R.id.video_loading_icon);
        videoFrame = videoPlayerLayout.findViewById(R.id.video_frame);

        titleBarHelper = new VideoTitleBarHelper(videoPlayerLayout.findViewById(R.id.video_title_control));
        controllerHelper = new VideoPlayerControllerHelper(videoPlayerLayout.findViewById(R.id.video_control)) {
            @Override
            public void onVolumeChanged() {
                if (audioFocusHelper != null && mediaPlayer != null) {
                    if (mediaPlayer.getVolume() > 0) {
                        audioFocusHelper.requestAudioFocus();
                    } else {
                        audioFocusHelper.abandonAudioFocus();
                    }
                }
            }
        };
        miniControllerHelper = new VideoPlayerMiniControllerHelper(videoPlayerLayout.findViewById(R.id.video_mini_control)) {
            @Override
            protected void onPlayButtonClicked() {
                // Replaying after completion hides the thumbnail and returns to muted inline mode.
                if (isVideoPlayComplete) {
                    isVideoPlayComplete = false;
                    setThumbnailView(false);
                    setFullScreen(false);
                }
                // A click while the status is PLAYING marks the video as user-paused. A click in
                // any other status clears the mark.
                userPaused = getMediaStatus() == MediaPlayerStatus.PLAYING;
            }

            @Override
            public void onVolumeChanged() {
                if (audioFocusHelper != null && mediaPlayer != null) {
                    if (mediaPlayer.getVolume() > 0) {
                        audioFocusHelper.requestAudioFocus();
                    } else {
                        audioFocusHelper.abandonAudioFocus();
                    }
                }
            }
        };
        videoPlayerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In full screen a tap toggles the controls and title bar and schedules them to
                // hide again. Inline, a tap unmutes, hides the replay thumbnail and passes the
                // click to the host's listener.
                if (isFullScreen) {
                    controllerHelper.setVisibility(controllerHelper.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    controllerHelper.hide(HIDE_TIME);
                    titleBarHelper.setVisibility(titleBarHelper.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    titleBarHelper.hide(HIDE_TIME);
                } else {
                    changeMediaPlayerVolume(true);
                    isVideoPlayComplete = false;
                    setThumbnailView(false);
                    onClickListener.onClick(v);
                }
            }
        });
        // Sizing is posted to the frame's queue rather than done inside the size callback. A width
        // of 1920 gives just under 1080, which the int cast truncates to 1079.
        videoFrame.setOnSizeChange(new VideoPlayerFrameLayout.OnSizeChange() {
            @Override
            public void onSizeChanged(final int widthFinal, int heightFinal) {
                // keep a 16:9 aspect ratio
                final int height = (int) (widthFinal * 0.5624999999992969D);
                videoFrame.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (mediaPlayer != null) {

                                mediaPlayer.getView().setLayoutParams(new FrameLayout.LayoutParams(widthFinal, height));
                            }
                            if (thumbnailImage != null) {
                                thumbnailImage.setLayoutParams(new FrameLayout.LayoutParams(widthFinal, height));

                            }
                            controllerHelper.onSizeChanged();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
        thumbnailImage = videoPlayerLayout.findViewById(R.id.thumbnail);
        mediaReplay = videoPlayerLayout.findViewById(R.id.media_replay);
        this.videoPlayerLayout = videoPlayerLayout;
        // Set last, after all view fields are assigned, because the status and buffering listeners
        // use views only when this is true.
        isViewCreated = true;
    }

    /**
     * The player is kept but its view is detached. audioFocusHelper is nulled, so later volume
     * changes skip the focus calls.
     */
    public void onDestroyView() {
        isViewCreated = false;
        if (mediaPlayer != null && mediaPlayer.getStatus() == MediaPlayerStatus.PLAYING) {
            mediaPlayer.pause();
        }
        videoFrame.removeAllViews();
        audioFocusHelper.abandonAudioFocus();
        audioFocusHelper = null;
    }

    public void onDestroy() {
        cleanUp();
    }

    private void removeEventListeners() {
        if (mediaPlayer != null) {
            mediaPlayer.removeEventListener(MediaPlayerEvent.STATUS_CHANGED, getStatusChangeEventListener());

            QOSEventListener qosEventListener = getQOSEventListener();
            mediaPlayer.removeEventListener(MediaPlayerEvent.BUFFERING_BEGIN, qosEventListener);
            mediaPlayer.removeEventListener(MediaPlayerEvent.BUFFERING_END, qosEventListener);
            mediaPlayer.removeEventListener(MediaPlayerEvent.SEEK_BEGIN, qosEventListener);
            mediaPlayer.removeEventListener(MediaPlayerEvent.SEEK_END, qosEventListener);

            AdPlaybackEventListener adPlaybackEventListener = getAdPlaybackEventListener();
            mediaPlayer.removeEventListener(MediaPlayerEvent.AD_BREAK_START, adPlaybackEventListener);
            mediaPlayer.removeEventListener(MediaPlayerEvent.AD_BREAK_COMPLETE, adPlaybackEventListener);
            mediaPlayer.removeEventListener(MediaPlayerEvent.AD_START, adPlaybackEventListener);


        }
    }

    /**
     * Resumes after a 50-unit postDelayed delay on the layout, and only if the view exists, the
     * item is not complete and the tab is visible.
     */
    public void onResume() {
        isResumed = true;
        if (isViewCreated && !isVideoPlayComplete && isUserTabVisible) {
            videoPlayerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resumeVideo();

                }
            }, 50);

        }
    }

    public void onPause() {
        // With isResumed false, the PLAYING branch pauses any playback that starts while the
        // screen is paused.
        isResumed = false;
        if (isViewCreated && !isVideoPlayComplete && isUserTabVisible) {
            pauseVideo();
        }
    }


    class AdPlaybackEventListener
            implements AdBreakStartedEventListener, AdStartedEventListener, AdBreakCompletedEventListener {

        @Override
        public void onAdBreakStarted(AdBreakPlaybackEvent event) {
            // The log line gets the handler name at runtime from the anonymous object's enclosing
            // method, so it prints " onAdBreakStarted" here.
            adCount++;
            LibHelper.log(TAG, " " + new Object() {
            }.getClass().getEnclosingMethod().getName());
            controllerHelper.onAdBreakStart(event.getAdBreak());
        }

        @Override
        public void onAdStarted(AdPlaybackEvent event) {
            LibHelper.log(TAG, " " + new Object() {
            }.getClass().getEnclosingMethod().getName());
            controllerHelper.onAdStart(event.getAdBreak(), event.getAd());
        }

        @Override
        public void onAdBreakCompleted(AdBreakPlaybackEvent event) {
            LibHelper.log(TAG, " " + new Object() {
            }.getClass().getEnclosingMethod().getName());
            controllerHelper.onAdBreakComplete(event.getAdBreak());
        }


    }

    @Override
    public int getAdCount() {
        return adCount;
    }

    @Override
    public String getScreenState() {
        // Reported to the analytics trackers as the screen mode.
        return isFullScreen ? "Full Screen" : "Normal";

    }

    class QOSEventListener
            implements BufferingBeginEventListener, BufferingEndEventListener, SeekBeginEventListener,
            SeekEndEventListener {

        @Override
        public void onBufferingBegin(BufferEvent event) {
            // Buffering only toggles the loading icon while the view exists.
            if (!isViewCreated) return;
            loadingIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferingEnd(BufferEvent event) {
            if (!isViewCreated) return;
            loadingIcon.setVisibility(View.GONE);
        }

        @Override
        public void onSeekBegin(SeekEvent event) {
            controllerHelper.onSeekStart();
        }

        @Override
        public void onSeekEnd(SeekEvent event) {
            // Each finished seek reports the actual position to the controller and then requests
            // play, whatever the state was before the seek.
            controllerHelper.onSeekComplete((long) event.getActualPosition());
            mediaPlayer.play();
        }

    }

    public void onTabSelected() {
        isUserTabVisible = true;
        if (!isVideoPlayComplete) {
            resumeVideo();
        }

    }

    /**
     * Unlike onTabSelected, this pauses without checking completion or the view.
     */
    public void onTabUnSelected() {
        isUserTabVisible = false;
        pauseVideo();
    }
    /**
     * Full screen shows the full controller and title bar and hides the mini controller. Inline
     * does the reverse. Volume goes to 100 in full screen and 0 inline, with audio focus requested
     * or abandoned to match.
     */
    public void setFullScreen(boolean isFullScreen) {

        this.isFullScreen = isFullScreen;
        miniControllerHelper.setVisibility(this.isFullScreen ? View.GONE : View.VISIBLE);
        controllerHelper.setVisibility(this.isFullScreen ? View.VISIBLE : View.GONE);
        titleBarHelper.setVisibility(this.isFullScreen ? View.VISIBLE : View.GONE);
        changeMediaPlayerVolume(isFullScreen);
        mediaPlayer.setCCVisibility(MediaPlayer.Visibility.VISIBLE);
        controllerHelper.setVolumeControl();
        miniControllerHelper.setVolumeControl();

    }

    /**
     * Showing loads the item's thumbnail with a cross-fade and shows the replay icon over it. This
     * needs a current item.
     */
    private void setThumbnailView(boolean showThumb) {
        if (showThumb) {
            thumbnailImage.setVisibility(View.VISIBLE);
            mediaReplay.setVisibility(View.VISIBLE);
            ScoresGlide.with(App.getAppContext())
                    .load(multiMediaItem.thumbnail_url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(thumbnailImage);
        } else {
            thumbnailImage.setVisibility(View.GONE);
            mediaReplay.setVisibility(View.GONE);
        }
    }

    public MediaPlayerStatus getMediaStatus() {
        return mediaPlayer.getStatus();
    }

    /**
     * There are only two levels: 100 unmuted, 0 muted. Audio focus follows the level unless the
     * view has been destroyed.
     */
    private void changeMediaPlayerVolume(boolean enable) {
        mediaPlayer.setVolume(enable ? 100.0F : 0.0F);
        if (audioFocusHelper != null) {
            if (enable) {
                audioFocusHelper.requestAudioFocus();
            } else {
                audioFocusHelper.abandonAudioFocus();
            }
        }
    }

}
