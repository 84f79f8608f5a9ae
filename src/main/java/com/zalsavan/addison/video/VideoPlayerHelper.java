/*
 * Builds a media player inside a video frame and connects its status, buffering, seek and ad
 * events to a loading icon, a controller bar and a title bar. Each playVideo call first tears down
 * the previous player through cleanUp. It then creates a new player, registers listeners and
 * analytics trackers, and hands it an HLS resource whose ad metadata comes from the current
 * multiMediaItem. Status changes drive loading: INITIALIZED triggers prepareToPlay, PREPARED
 * starts playback unless the user paused, and COMPLETE notifies the back-press callback. The
 * helper also answers ad-count and screen-state queries for the two analytics objects it creates.
 */
package com.zalsavan.addison.video;

import android.view.View;
import android.widget.FrameLayout;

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
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.model.VideoItem;
import com.zalsavan.addison.video.analytics.AdobeHearBeatVideoAnalytics;
import com.zalsavan.addison.video.analytics.MoatVideoAnalytics;
import com.zalsavan.addison.video.analytics.VideoAnalytics;
import com.zalsavan.addison.video.analytics.VideoAnalyticsInfoProvider;
import com.zalsavan.addison.video.analytics.VideoAuditudeConfiguration;
import com.zalsavan.addison.view.LoadingIcon;
import com.zalsavan.libaddison.util.log.LibHelper;

public class VideoPlayerHelper implements VideoAnalyticsInfoProvider{
    private static final String TAG = "VideoPlayerHelper";
    /**
     * Delays in ms before the bars hide: HIDE_TIME after a tap on the view, HIDE_TIME_SHORT when a
     * video starts.
     */
    private static final long HIDE_TIME = 5000;
    private static final long HIDE_TIME_SHORT = 2000;
    private VideoItem videoItem;
    private MultiMediaItem multiMediaItem;
    private LoadingIcon loadingIcon;
    private VideoPlayerFrameLayout videoFrame;
    private VideoTitleBarHelper titleBarHelper;
    private VideoPlayerControllerHelper controllerHelper;
    private MediaPlayer mediaPlayer;
    /**
     * Incremented on each ad break start and not reset anywhere in this class, so it accumulates
     * across videos; analytics reads it through getAdCount.
     */
    private int adCount;
    private VideoAnalytics videoAnalytics;
    private VideoAnalytics moatVideoAnalytics;
    private VideoAuditudeConfiguration adConfiguration;
    private MediaPlayerStatus savedPlayerState = MediaPlayerStatus.IDLE;
    /**
     * Set by pauseVideo and cleared by resumeVideo; checked at PREPARED, so a pause made before
     * the player is ready stops it from starting on its own.
     */
    private boolean userPaused = false;
    /**
     * Kept after each playVideo so the status listener can call onVideoComplete when playback
     * reaches COMPLETE.
     */
    private VideoTitleBarHelper.OnBackPressed backPressed;

    public VideoPlayerHelper(View view) {

        loadingIcon = (LoadingIcon) view.findViewById(R.id.video_loading_icon);


        videoFrame = (VideoPlayerFrameLayout) view.findViewById(R.id.video_frame);

        titleBarHelper = new VideoTitleBarHelper(view.findViewById(R.id.video_title_control));

        controllerHelper = new VideoPlayerControllerHelper(view.findViewById(R.id.video_control));

        // A tap flips both bars between shown and hidden, and each tap also schedules both to hide
        // after HIDE_TIME, so bars revealed by a tap disappear about 5 seconds later.
        view.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controllerHelper.setVisibility(controllerHelper.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                controllerHelper.hide(HIDE_TIME);
                titleBarHelper.setVisibility(titleBarHelper.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                titleBarHelper.hide(HIDE_TIME);
            }
        });

        videoFrame.setOnSizeChange(new VideoPlayerFrameLayout.OnSizeChange() {
            @Override
            public void onSizeChanged(final int width, int height) {
                // w and h are copied into finals so the posted runnable can capture them; for
                // example, width 1920 gives h 1079 after the int cast.
                final int w = width;
                // keep the player at roughly a 16:9 aspect ratio
                final int h = (int)(width * 0.5624999999992969);
                // The layout change runs in a runnable posted to the frame, after the size
                // callback has returned; the IllegalStateException catch only logs the trace.
                videoFrame.post( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(mediaPlayer != null)
                                mediaPlayer.getView().setLayoutParams(new FrameLayout.LayoutParams(w, h));
                            controllerHelper.onSizeChanged();
                        } catch ( IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // Both trackers read ad count and screen state back from this helper through the
        // VideoAnalyticsInfoProvider methods at the end of the class.
        videoAnalytics = new AdobeHearBeatVideoAnalytics(this);
        moatVideoAnalytics = new MoatVideoAnalytics(this);
        adConfiguration = new VideoAuditudeConfiguration();
    }

    public void pauseVideo() {
        userPaused = true;
        controllerHelper.pauseVideo();
    }

    public void resumeVideo() {
        userPaused = false;
        controllerHelper.playVideo();
    }

    public VideoItem getVideoItem() {
        return videoItem;
    }

    /**
     * Order matters: multiMediaItem must be settled before setMediaResource because
     * getMetaDataNode reads it, and initializeMedia must come first so listeners exist before the
     * resource loads. The controller is shown at once, bound to the new player, and both bars are
     * then scheduled to hide after HIDE_TIME_SHORT.
     */
    public void playVideo(VideoItem videoItem, VideoTitleBarHelper.OnBackPressed backPressed) {
        this.videoItem = videoItem;
        // A plain video has no media item, so its ads get no item's targeting.
        this.multiMediaItem = null;
        initializeMedia();
        setMediaResource(videoItem);
        controllerHelper.show(0);
        controllerHelper.startControl(mediaPlayer);
        controllerHelper.hide(HIDE_TIME_SHORT);
        titleBarHelper.updateTitle(videoItem.title, backPressed);
        titleBarHelper.show(0);
        titleBarHelper.hide(HIDE_TIME_SHORT);
        this.backPressed = backPressed;
    }

    /**
     * Runs the same sequence as the VideoItem overload, storing backPressed, which is called on
     * the COMPLETE status. This overload also passes the item to videoAnalytics.
     */
    public void playVideo(MultiMediaItem multiMediaItem, VideoTitleBarHelper.OnBackPressed backPressed) {
        this.multiMediaItem = multiMediaItem;
        initializeMedia();
        setMediaResource(multiMediaItem);
        controllerHelper.show(0);
        controllerHelper.startControl(mediaPlayer);
        controllerHelper.hide(HIDE_TIME_SHORT);
        titleBarHelper.updateTitle(multiMediaItem.title, backPressed);
        titleBarHelper.show(0);
        titleBarHelper.hide(HIDE_TIME_SHORT);
        this.backPressed = backPressed;
    }

    /**
     * Tears down in order: controller, both analytics objects, then the player, which it nulls.
     * The player steps are null-guarded, so the method can run before any player exists.
     */
    public void cleanUp() {
        if(controllerHelper != null) {
            controllerHelper.cleanUp();
        }
        if( videoAnalytics != null)
            videoAnalytics.cleanUp();
        if( moatVideoAnalytics != null)
            moatVideoAnalytics.cleanUp();
        if(mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
    }

    private void initializeMedia() {
        cleanUp();
        // cleanUp always leaves mediaPlayer null, so this branch runs on every call, and each
        // video gets a new player whose view replaces whatever the frame held.
        if(mediaPlayer == null) {
            mediaPlayer = createMediaPlayer();
            videoFrame.removeAllViews();
            videoFrame.addView(mediaPlayer.getView());
            addEventListeners();
            addAnalyticsTrackers();
        }
    }

    /**
     * Trackers are attached to each newly created player, after its event listeners are
     * registered.
     */
    private void addAnalyticsTrackers() {
        if( videoAnalytics != null)
            videoAnalytics.attachMediaPlayer(mediaPlayer);
        if( moatVideoAnalytics != null)
            moatVideoAnalytics.attachMediaPlayer(mediaPlayer);
    }

    private void setMediaResource(VideoItem videoItem) {
        // Only the first content entry's URL is played, always as HLS.
        MediaResource resource = new MediaResource(videoItem.content.get(0).url, MediaResource.Type.HLS, getMetaDataNode());

        try {
            mediaPlayer.replaceCurrentResource(resource);
        } catch (MediaPlayerException e) {
            e.printStackTrace();
        }
    }

    private void setMediaResource(MultiMediaItem multiMediaItem) {
        MediaResource resource = new MediaResource(multiMediaItem.url, MediaResource.Type.HLS, getMetaDataNode());

        try {
            mediaPlayer.replaceCurrentResource(resource);
        } catch (MediaPlayerException e) {
            e.printStackTrace();
        }
        if(videoAnalytics != null) {
            videoAnalytics.playingItem(multiMediaItem);
        }
    }

    private MediaPlayer createMediaPlayer() {
        return new MediaPlayer(App.getAppContext());
    }

    private void addEventListeners() {
        mediaPlayer.addEventListener(MediaPlayerEvent.STATUS_CHANGED, getStatusChangeEventListener());

        // One QOS listener instance serves all four buffering and seek events, and one ad listener
        // instance serves the three ad events.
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
        return new AdPlaybackEventListener();
    }

    private QOSEventListener getQOSEventListener() {
        return new QOSEventListener();
    }

    /**
     * Maps buffering to the loading icon and seek begin and end to the controller's seek handling.
     */
    class QOSEventListener implements BufferingBeginEventListener, BufferingEndEventListener, SeekBeginEventListener, SeekEndEventListener {
        @Override
        public void onBufferingBegin(final BufferEvent event) {
            // The loading icon is also toggled by the INITIALIZING and PREPARED statuses in the
            // status listener.
            loadingIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferingEnd(final BufferEvent event) {
            loadingIcon.setVisibility(View.GONE);
        }

        @Override
        public void onSeekBegin(SeekEvent seekEvent) {
            controllerHelper.onSeekStart();
        }

        @Override
        public void onSeekEnd(SeekEvent seekEvent) {
            // After any seek, the controller gets the landed position cast to long, and play() is
            // called.
            controllerHelper.onSeekComplete((long) seekEvent.getActualPosition());
            mediaPlayer.play();
        }
    }

    /**
     * Forwards ad break and ad start events to the controller, counting each break start in
     * adCount.
     */
    class AdPlaybackEventListener implements AdBreakStartedEventListener, AdStartedEventListener, AdBreakCompletedEventListener {
        @Override
        public void onAdBreakStarted(final AdBreakPlaybackEvent event) {
            adCount++;

            // The anonymous Object's enclosing method is this method, so the log line carries its
            // name, e.g. " onAdBreakStarted".
            LibHelper.log(TAG, " " + new Object(){}.getClass().getEnclosingMethod().getName());

            controllerHelper.onAdBreakStart(event.getAdBreak());
        }

        @Override
        public void onAdBreakCompleted(AdBreakPlaybackEvent event) {
            LibHelper.log(TAG, " " + new Object(){}.getClass().getEnclosingMethod().getName());

            controllerHelper.onAdBreakComplete(event.getAdBreak());
        }

        @Override
        public void onAdStarted(AdPlaybackEvent adPlaybackEvent) {
            LibHelper.log(TAG, " " + new Object(){}.getClass().getEnclosingMethod().getName());

            controllerHelper.onAdStart(adPlaybackEvent.getAdBreak(), adPlaybackEvent.getAd());
        }
    }

    private StatusChangeEventListener getStatusChangeEventListener() {
        return new StatusChangeEventListener() {
            @Override
            public void onStatusChanged(MediaPlayerStatusChangeEvent event) {
                MediaPlayerStatus currentStatus = event.getStatus();
                // The status is saved and passed to the controller for every status, including
                // those the switch below ignores.
                savedPlayerState = currentStatus;
                controllerHelper.onStateChanged(currentStatus);

                switch (currentStatus) {
                    case INITIALIZING:
                        loadingIcon.setVisibility(View.VISIBLE);
                        break;
                    case INITIALIZED:
                        // Loading proceeds in steps: the player reports INITIALIZED after the
                        // resource is set, and this call moves it on toward PREPARED.
                        mediaPlayer.prepareToPlay();
                        break;
                    case PREPARED:
                        loadingIcon.setVisibility(View.GONE);
                        // Caption visibility follows the app-wide CC setting each time a video
                        // becomes prepared.
                        mediaPlayer.setCCVisibility(App.getApp().isCCEnabled() ? MediaPlayer.Visibility.VISIBLE : MediaPlayer.Visibility.INVISIBLE);
                        if (!userPaused) {
                            mediaPlayer.play();
                        }
                        break;
                    case COMPLETE:
                        if(backPressed != null)
                            backPressed.onVideoComplete();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private Metadata getMetaDataNode() {
        final Metadata metaData = new Metadata();
        // The ad data is stored under the library's Auditude metadata key, so it travels with the
        // MediaResource built from this node.
        metaData.setMetadata(MetadataKeys.AUDITUDE_METADATA_KEY.getValue(), adConfiguration.createData(multiMediaItem));
        return metaData;
    }

    @Override
    public int getAdCount() {
        return adCount;
    }

    @Override
    public String getScreenState() {
        // Screen state is inferred from the controller bar: visible reads as "Normal" and hidden
        // as "Full Screen", so a tap that hides the bars changes the reported state.
        return controllerHelper.getVisibility() == View.VISIBLE ? "Normal" : "Full Screen";
    }
}
