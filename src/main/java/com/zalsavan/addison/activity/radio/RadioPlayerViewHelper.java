/*
 * Binds a radio player layout to a media browser connection for RadioPlayerService, keeping the
 * play buttons, titles, logos, scrub bar and volume bar in step with the media session. The full
 * constructor wires the whole draggable player. The two-argument constructor wires only the small
 * ticker controls and always behaves as a live player. Clicks go through onPlayPauseSelected to
 * the transport controls, while MediaBrowserListener receives playback and metadata changes and
 * updates mIsPlaying and the views. Hosts must pair onStart and onStop; onStop also detaches both
 * bars from the controller.
 */
package com.zalsavan.addison.activity.radio;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.radio.player.client.MediaBrowserHelper;
import com.zalsavan.addison.activity.radio.player.service.RadioPlayerService;
import com.zalsavan.addison.activity.radio.player.service.RadioUtility;
import com.zalsavan.addison.activity.radio.repo.RadioRepository;
import com.zalsavan.addison.model.RadioDetailsDataItem;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.view.DragView;

import java.util.List;

public class RadioPlayerViewHelper {

    /**
     * Values for type. A live player hides the scrub bar and ignores session media that is not
     * live radio; the checks below compare against the literal 0 for the live case.
     */
    public static final int PLAYER_TYPE_LIVE = 0;
    public static final int PLAYER_TYPE_RECORDED = 1;

    private DragView dragView;
    private ImageView logoLarge;
    private ImageView logoSmall;
    private MediaSeekBar scrubBar;
    private VolumeSeekBar volumeSeeker;
    private CustomTextView title;
    private CustomTextView titleSmall;
    private ImageView mMediaControlsImage;
    private ImageView mMediaControlsImageSmall;
    /**
     * Last known playing flag, written only by onPlaybackStateChanged. It decides whether a click
     * pauses or plays, and whether setMediaTitleToUse pushes the new title to the session.
     */
    private boolean mIsPlaying;
    private MediaBrowserHelper mMediaBrowserHelper;
    private int type;
    private LivePlayerCallback livePlayerCallback;

    /**
     * Called after every play/pause click, whether that click paused, played or switched to the
     * radio episode.
     */
    public interface LivePlayerCallback{
        void onPlay();
    }

    /**
     * findViewById may return null for the logos and the title, and later code checks those before
     * use. The scrub bar, ticker, time labels and both control images are used without checks, so
     * the layout must contain them.
     */
    RadioPlayerViewHelper(Context context, View view, int playerType){
        View podLayout = view.findViewById(R.id.radio_play_view_ticker);
        dragView = view.findViewById(R.id.outer_layout);
        type = playerType;
        this.logoLarge = view.findViewById(R.id.logo_large);
        this.logoSmall = view.findViewById(R.id.logo_small);
        this.scrubBar = view.findViewById(R.id.seek_bar);
        this.volumeSeeker = view.findViewById(R.id.volume_control);
        this.title = view.findViewById(R.id.radio_play_title);
        this.titleSmall = view.findViewById(R.id.playing_title);
        mMediaControlsImage = view.findViewById(R.id.radio_play_control);
        mMediaControlsImageSmall = view.findViewById(R.id.radio_play_control_small);
        View media = view.findViewById(R.id.radio__play_view);
        if (media != null && dragView != null) {
            // Runs on every layout pass of the media view, not only when the drag view opens.
            media.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int oi, int oi1, int oi2, int oi3) {
                    // while the drag view is open, keep the previous bounds
                    if (dragView.isOpen()){
                        // The oi..oi3 arguments are the old left, top, right and bottom in that
                        // order, so oi1 is restored as top and oi3 as bottom.
                        view.setTop(oi1);
                        view.setBottom(oi3);
                        view.setLeft(oi);
                        view.setRight(oi2);
                    }
                }
            });
        }

        CustomTextView totalTime = view.findViewById(R.id.radio_play_time_total);
        CustomTextView time = view.findViewById(R.id.radio_play_time_elapsed);
        scrubBar.setTotalTime(totalTime);
        scrubBar.setElapsedTime(time);

        // Live players hide the scrub bar, the ticker and both time labels. The scrub bar still
        // gets its labels and, once connected, a controller.
        if (playerType == 0) {
            scrubBar.setVisibility(View.GONE);
            podLayout.setVisibility(View.GONE);
            totalTime.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
        }

        // Each helper owns its own browser connection. The listener is registered here, before
        // onStart connects, so it receives the first state and metadata.
        mMediaBrowserHelper = new MediaBrowserConnection (context);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());
        mMediaControlsImage.setOnClickListener(new ClickListener());
        mMediaControlsImageSmall.setOnClickListener(new ClickListener());
        // Dismiss stops playback entirely rather than pausing, clears the app's user-started-radio
        // flag, then hides the drag view.
        view.findViewById(R.id.radio_play_control_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMediaBrowserHelper.getTransportControls().stop();
                App.getApp().setUserStartedPlayingRadio(false);
                hideView();
            }
        });
    }

    /**
     * Ticker-only variant: only the volume bar, small title and small play button are bound, from
     * inside the ticker layout, and type is fixed to live. dragView, scrubBar, title and the logos
     * stay null, so the DragView pass-through methods need the full constructor.
     */
    RadioPlayerViewHelper(Context context, View view){
        View podLayout = view.findViewById(R.id.radio_play_view_ticker);
        type = 0;
        this.volumeSeeker = podLayout.findViewById(R.id.volume_control);
        this.titleSmall = podLayout.findViewById(R.id.playing_title);
        mMediaControlsImageSmall = podLayout.findViewById(R.id.radio_play_control_small);
        mMediaBrowserHelper = new MediaBrowserConnection (context);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());
        mMediaControlsImageSmall.setOnClickListener(new ClickListener());

        // Shows the stored radio episode title at once, before any metadata arrives from the
        // session.
        titleSmall.setText(RadioUtility.getRadioEpisode().episode_title);
    }

    public void bindData() {

    }

    /**
     * Connects the browser; call from the host's onStart.
     */
    public void onStart(){
        mMediaBrowserHelper.onStart();
    }

    /**
     * Detaches the seek and volume bars from the controller before disconnecting the browser.
     * scrubBar is null for the ticker variant, hence the checks.
     */
    public void onStop(){
        if (scrubBar != null) {
            scrubBar.disconnectController();
        }
        if (volumeSeeker != null) {
            volumeSeeker.disconnectController();
        }
        mMediaBrowserHelper.onStop();
    }

    private class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // Both play controls share one handler; clicks on any other id do nothing.
            switch (view.getId()) {
                case R.id.radio_play_control:
                case R.id.radio_play_control_small:
                    onPlayPauseSelected();
                    break;
            }
        }
    }

    /**
     * If playing, pause. Otherwise a recorded player plays, and a live player either resumes, when
     * the session already holds live radio, or switches to the radio episode. For example, a live
     * player pressed while a podcast episode is loaded calls RadioUtility.setRadio and then
     * playItem with the radio episode.
     */
    private void onPlayPauseSelected(){
        if (mIsPlaying) {
            mMediaBrowserHelper.getTransportControls().pause();
        }else{
            if (type != PLAYER_TYPE_LIVE) {
                //if not a live play view we just play
                mMediaBrowserHelper.getTransportControls().play();
            } else{
                // Set before playback starts, whichever branch follows.
                App.getApp().setUserStartedPlayingRadio(true);
                if (!RadioUtility.isLiveRadio(mMediaBrowserHelper.getMediaMetadataCompat())) {
                    RadioUtility.setRadio();
                    playItem(RadioUtility.getRadioEpisode());
                }else{
                    //...else live we play
                    mMediaBrowserHelper.getTransportControls().play();
                }
            }
        }
        if (livePlayerCallback != null)   livePlayerCallback.onPlay();
    }

    private class MediaBrowserListener extends MediaControllerCompat.Callback{
        /**
         * Last metadata received, including null. onPlaybackStateChanged reads it to judge whether
         * the current media is live radio.
         */
        MediaMetadataCompat mediaMetadata;

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // For a live player while non-live media is loaded, both buttons show paused even if
            // the session is playing. A later press then goes down the play path and switches to
            // the radio episode instead of pausing the other media.
            if (type == 0 && !RadioUtility.isLiveRadio(mediaMetadata)){
                mIsPlaying = false;
                if (mMediaControlsImage != null) {
                    mMediaControlsImage.setActivated(false);
                }
                mMediaControlsImageSmall.setActivated(false);
            }else {
                // A null state counts as not playing. Only STATE_PLAYING counts as playing, so
                // buffering or paused both show the play icon.
                mIsPlaying = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
                if (mMediaControlsImage != null) {
                    mMediaControlsImage.setActivated(mIsPlaying);
                }
                mMediaControlsImageSmall.setActivated(mIsPlaying);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
            // Stored before the null check, so a cleared session also clears the value that
            // onPlaybackStateChanged tests.
            this.mediaMetadata = mediaMetadata;
            if(mediaMetadata == null){
                return;
            }

            //the live player ignores media that is not live radio
            if (type == 0 && !RadioUtility.isLiveRadio(mediaMetadata)){
                return;
            }

            //update the title
            titleSmall.setText(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            if (title != null) title.setText(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));

            //is this then a podcast?
            if (type == 0 || (type != 0 && RadioUtility.isLiveRadio(mediaMetadata))) {
                if (logoLarge != null) {
                    logoLarge.setImageResource(R.drawable.nbc_sports_radio);
                }
                if (logoSmall != null) {
                    logoSmall.setImageResource(R.drawable.nbc_sports_radio);
                }
                return;
            }

            RadioDetailsDataItem.Podcast podcastToPlay = RadioUtility.getPodcastToPlay();
            if (podcastToPlay != null && logoLarge != null && logoSmall != null) {
                // Tags logoLarge with the requested URL. Both callbacks apply their result only
                // while the tag still equals their requestUrl, so a late response for an earlier
                // podcast is dropped.
                logoLarge.setTag(R.layout.fragment_sports_talk_post_item, podcastToPlay.podcast_logo_url);
                RadioRepository.fetchImageAsync(podcastToPlay.podcast_logo_url, new RadioRepository.ImageLoaderListener(podcastToPlay.podcast_logo_url){
                    @Override public void onSuccess(Bitmap bitmap, RadioRepository.LoadedFrom loadedFrom) {
                        if (logoLarge.getTag(R.layout.fragment_sports_talk_post_item).equals(requestUrl)) {
                            logoLarge.setImageBitmap(bitmap);
                            logoSmall.setImageBitmap(bitmap);
                        }
                    }

                    @Override public void onError(Exception error) {
                        if (logoLarge.getTag(R.layout.fragment_sports_talk_post_item).equals(requestUrl)) {
                            // On failure for the current URL, both logos are cleared rather than
                            // left showing the previous artwork.
                            logoLarge.setImageDrawable(null);
                            logoSmall.setImageDrawable(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Hands the service class to the base helper and, on connect, gives the controller to
     * whichever bars exist.
     */
    private class MediaBrowserConnection extends MediaBrowserHelper{
        private MediaBrowserConnection(Context context){
            super(context, RadioPlayerService.class);
        }

        @Override
        protected void onConnected(@NonNull MediaControllerCompat mediaController) {
            super.onConnected(mediaController);
            if (scrubBar != null) {
                scrubBar.setMediaController(mediaController);
            }
            if (volumeSeeker != null) {
                volumeSeeker.setMediaController(mediaController);
            }
        }

        @Override
        protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            // Each loaded child is appended to the session queue in order, but only while
            // connected; otherwise nothing is queued.
            if (isConnected) {
                final MediaControllerCompat mediaController = getMediaController();
                for (MediaBrowserCompat.MediaItem mediaItem : children) {
                    mediaController.addQueueItem(mediaItem.getDescription());
                }
            }
        }

        @Override
        protected void onDisconnected() {
            super.onDisconnected();
        }
    }

    /**
     * Passes the free-text query to the session with no extras.
     */
    public void playMediaFromSearch(String query){
        mMediaBrowserHelper.getTransportControls().playFromSearch(query, null);
    }

    /**
     * Sends a data-changed custom action first and starts the episode by URL only in onResult, so
     * playback waits for the service's reply. On error, nothing plays.
     */
    private void playItem(RadioDetailsDataItem.Episode episode){
        mMediaBrowserHelper.nofityDataHasChanged(new MediaBrowserCompat.CustomActionCallback() {

            @Override
            public void onProgressUpdate(String action, Bundle extras, Bundle data) {
                super.onProgressUpdate(action, extras, data);
            }

            @Override
            public void onResult(String action, Bundle extras, Bundle resultData) {
                super.onResult(action, extras, resultData);
                mMediaBrowserHelper.getTransportControls().playFromMediaId(episode.episode_url, null);
            }

            @Override
            public void onError(String action, Bundle extras, Bundle data) {
                super.onError(action, extras, data);

            }
        });
    }

    /**
     * Starts the episode immediately, using its URL as the media id, without the data-changed
     * step.
     */
    public void playItem(RadioDetailsDataItem.Podcast podcast, RadioDetailsDataItem.Episode episode){
        mMediaBrowserHelper.getTransportControls().playFromMediaId(episode.episode_url, null);
    }

    /**
     * The DragView pass-throughs below need dragView, which only the full constructor sets.
     */
    public void minimizeView(){
        dragView.minimizeView();
    }

    public void maximizeView(){

        dragView.maximizeView();
    }

    public void hideView(){
        dragView.hideView();
    }

    public void showView(){
        dragView.showView();
    }

    public void lockView(boolean lock){
        dragView.lockView(lock);
    }

    public MediaMetadataCompat getPlayingMedia(){
        return mMediaBrowserHelper.getMediaMetadataCompat();
    }

    public PlaybackStateCompat getMediaPlaybackState(){
        return mMediaBrowserHelper.getPlaybackStateCompat();
    }

    public boolean isLocked(){
        return dragView.isLocked();
    }

    public boolean isMiniPlayerMode(){
        return dragView.isMiniPlayerMode();
    }

    public int getPlayerVisibility() {
        return dragView.getDragableViewVisibility();
    }

    public void setViewChangesCallback(DragView.ViewChangesCallback callback) {
        this.dragView.setViewChangesCallback(callback);
    }

    public void setLivePlayerCallback(LivePlayerCallback livePlayerCallback) {
        this.livePlayerCallback = livePlayerCallback;
    }

    /**
     * Replaces the stored radio episode title, using a fixed default when null, and saves it
     * through updateRadioItem. The session is told of the new title only while playing.
     */
    public void setMediaTitleToUse(String title) {
        RadioDetailsDataItem.Episode episode = RadioUtility.getRadioEpisode();
        episode.episode_title = title == null ? "NBC Sports Radio" : title;
        RadioUtility.updateRadioItem();
        if (mIsPlaying) {
            mMediaBrowserHelper.nofityMediaDataChanged(episode.episode_title);
        }
    }

    /**
     * Pauses only if the last playback state seen was playing; otherwise it does nothing.
     */
    public void pause() {
        if (mIsPlaying) {
            mMediaBrowserHelper.getTransportControls().pause();
        }
    }
}
