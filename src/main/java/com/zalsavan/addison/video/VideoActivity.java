/*
 * Full-screen landscape player for a single video item, a single multimedia item, or a queue of
 * multimedia items played in turn. The startVideo overloads pass the item as JSON extras, and
 * onCreate parses them back. After a 100 ms delay the system UI helper, VideoPlayerHelper and
 * overlay views are created and playback starts. When a video ends, the callback either finishes
 * or shows an end-of-video overlay that counts down five seconds before playing the queue head.
 * unplayedMediaItemsList is the shared queue: playSequential and onExtraVideoClicked take from its
 * front, the overlay reads it, and breakLoop records that it emptied.
 */
package com.zalsavan.addison.video;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonActivity;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.model.VideoItem;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.video.systemui.SystemUiHelper;
import com.zalsavan.libaddison.network.NetworkImageManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
@Instrumented
public class VideoActivity extends BaseAddisonActivity {
	private VideoPlayerHelper helper;


	private SystemUiHelper uiHelper;

	private RecyclerView eovMoreItemsRv;
	private EOVMoreItemsAdapter eovMoreItemsAdapter;

	private MultiMediaItem multiMediaItem;
	private VideoItem videoItem;
	/**
	 * Queue of items not yet played, with index 0 as the next to play. onCreate and
	 * onExtraVideoClicked rotate it, and items are removed from the front.
	 */
	private List<MultiMediaItem> unplayedMediaItemsList = new ArrayList<>();

	private AudioFocusHelper audioFocusHelper;
	/**
	 * Set true when the item just started emptied the queue; onVideoComplete then calls finish.
	 */
	private boolean breakLoop;

	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Countdown animator of the overlay, kept so that choosing another video can cancel it.
	 */
	private ObjectAnimator anim;

	private RelativeLayout eovContainer;

	/**
	 * Callback passed with every playVideo call. Back goes through this activity's onBackPressed,
	 * so the system UI is shown again.
	 */
	VideoTitleBarHelper.OnBackPressed backPressed = new VideoTitleBarHelper.OnBackPressed() {
		@Override
		public void onBacked() {
			onBackPressed();
		}

		@Override
		public void onVideoComplete() {
			// With nothing queued, the activity closes when the video ends. Single-item launches
			// never fill the queue, so they end here.
			if (Helper.isEmpty(unplayedMediaItemsList)) {
				finish();
				return;
			}
			if (breakLoop) finish();
			showEOVOverlay();
		}
	};

	/**
	 * Each overload serializes its argument to JSON under its own extra key. onCreate looks for
	 * exactly these keys, so renaming one side breaks the launch.
	 */
	public static void startVideo(Context context, VideoItem item) {
		Intent intent = new Intent(context, VideoActivity.class);
		Gson gson = new Gson();
		intent.putExtra("VideoItem", !(gson instanceof Gson) ? gson.toJson(item) : GsonInstrumentation.toJson(gson, item));
		context.startActivity(intent);
	}

	public static void startVideo(Context context, MultiMediaItem item) {
		Intent intent = new Intent(context, VideoActivity.class);
		Gson gson = new Gson();
		intent.putExtra("MultiMediaItem", !(gson instanceof Gson) ? gson.toJson(item) : GsonInstrumentation.toJson(gson, item));
		context.startActivity(intent);
		Helper.log("VideoActivity", "startVideo called " + System.currentTimeMillis());
	}

	public static void startVideo(Context context, List<MultiMediaItem> mediaItemList, int current) {
		Intent intent = new Intent(context, VideoActivity.class);
		Gson gson = new Gson();
		// The whole list and the start index are sent; onCreate rotates the list so that the start
		// index plays first.
		intent.putExtra("MultiMediaItemS", !(gson instanceof Gson) ? gson.toJson(mediaItemList) : GsonInstrumentation.toJson(gson, mediaItemList));
		intent.putExtra("current", current);
		context.startActivity(intent);
		Helper.log("VideoActivity", "startVideo called " + System.currentTimeMillis());
	}

	public static void startTestVideo(Context context) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// SCREEN_ORIENTATION_USER_LANDSCAPE exists only from API 18, so older devices use sensor
		// landscape.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		}
		setContentView(R.layout.activity_video_player);

		// Audio focus is requested before any playback and released in onDestroy.
		audioFocusHelper = new AudioFocusHelper(this);
		audioFocusHelper.requestAudioFocus();
		// A MultiMediaItem extra takes priority over a VideoItem extra; only one of the two is
		// read.
		if (getIntent().hasExtra("MultiMediaItem")){
			Gson gson = new Gson();
			String json = getIntent().getStringExtra("MultiMediaItem");
			multiMediaItem = !(gson instanceof Gson) ? gson.fromJson(json, MultiMediaItem.class) : GsonInstrumentation.fromJson(gson,json, MultiMediaItem.class);
		} else if (getIntent().hasExtra("VideoItem")) {
			Gson gson = new Gson();
			String json = getIntent().getStringExtra("VideoItem");
			videoItem = !(gson instanceof Gson) ? gson.fromJson(json, VideoItem.class) : GsonInstrumentation.fromJson(gson,json, VideoItem.class);
		}
		// The list extra is read on its own, but the queue only starts playing when neither
		// single-item extra was present.
		if (getIntent().hasExtra("MultiMediaItemS")){
			Type type = new TypeToken<List<MultiMediaItem>>(){}.getType();
			Gson gson = new Gson();
			String json = getIntent().getStringExtra("MultiMediaItemS");
			List<MultiMediaItem> items = !(gson instanceof Gson) ? gson.fromJson(json, type) : GsonInstrumentation.fromJson(gson,json, type);
			int current = getIntent().getIntExtra("current", 0);
			final int size = items.size();
			// rotate the list so playback starts at the requested item
			if(current > 0 && current <= size){
				unplayedMediaItemsList.addAll(items.subList(current, size));
				unplayedMediaItemsList.addAll(items.subList(0, current));
			}else {
				unplayedMediaItemsList.addAll(items);
			}
		}


		// Setup and playback are posted 100 ms later, so uiHelper, helper and the overlay views
		// stay null until then. That is why onResume, onDestroy and onBackPressed null-check them.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					uiHelper = new SystemUiHelper(VideoActivity.this, 3,
							0);
				} else {
					uiHelper = new SystemUiHelper(VideoActivity.this, 2, 0);
				}

				uiHelper.hide();
				helper = new VideoPlayerHelper(findViewById(R.id.video_view_layout));
				eovContainer = (RelativeLayout) findViewById(R.id.eov_overlay_container);
				textView = (TextView) eovContainer.findViewById(R.id.video_counter);
				progressBar = (ProgressBar) eovContainer.findViewById(R.id.circular_progress_bar);
				// Playback priority is VideoItem, then MultiMediaItem, then the queue.
				if (videoItem != null) {
					helper.playVideo(videoItem, backPressed);
				} else if (multiMediaItem != null) {
					helper.playVideo(multiMediaItem, backPressed);
				}else if(!Helper.isEmpty(unplayedMediaItemsList)){
					playSequential();
				}

				eovMoreItemsRv = (RecyclerView) eovContainer.findViewById(R.id.more_videos_container);
				eovMoreItemsRv.setVisibility(View.VISIBLE);
				LinearLayoutManager layoutManager = new LinearLayoutManager(eovMoreItemsRv.getContext());
				layoutManager.setOrientation(RecyclerView.VERTICAL);
				eovMoreItemsRv.setLayoutManager(layoutManager);
			}
		}, 100);


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the system UI again on return; this is skipped if the delayed setup has not run
		// yet.
		if (uiHelper != null) uiHelper.hide();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (helper != null) helper.cleanUp();
		helper = null;
		if (progressBar != null) progressBar.clearAnimation();
		audioFocusHelper.abandonAudioFocus();
		audioFocusHelper = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (uiHelper != null) uiHelper.show();
	}

	/**
	 * Removes and plays the queue head, and sets breakLoop when that removal empties the queue. It
	 * does nothing once the activity is finishing or before the player exists, so a countdown that
	 * ends during shutdown plays nothing.
	 */
	private void playSequential() {
		if (!isFinishing() && helper != null) {
			helper.playVideo(unplayedMediaItemsList.remove(0), backPressed);
			breakLoop = unplayedMediaItemsList.size() > 0 ? false : true;
		}
	}

	/**
	 * Plays a chosen queued item next. contains is checked first, so the rotation loop below is
	 * sure to reach the item.
	 */
	private void onExtraVideoClicked(MultiMediaItem mediaItem) {
		if (isFinishing() || helper == null || !unplayedMediaItemsList.contains(mediaItem)) return;
		// Cancelling the countdown keeps it from reaching 5 and starting the queue head as well.
		if (anim != null) {
			anim.cancel();
			eovContainer.setVisibility(View.GONE);
		}
		// rotate the queue until the clicked item is at the front
		while (true) {
			if (unplayedMediaItemsList.get(0) == null) return;
			if (unplayedMediaItemsList.get(0) == mediaItem) {
				helper.playVideo(unplayedMediaItemsList.remove(0), backPressed);
				breakLoop = unplayedMediaItemsList.size() > 0 ? false : true;
				return;
			} else {
				MultiMediaItem itemToShift = unplayedMediaItemsList.remove(0);
				unplayedMediaItemsList.add(itemToShift);
			}
		}
	}

	private void updateEOVMoreVideosList() {
		if (eovMoreItemsRv != null) {
			// Shows up to three items after the head, since the head appears separately as the
			// next video. Example: with six queued, indexes 1 to 3 are listed; with two queued,
			// only index 1 is listed.
			int toIndex = Math.min(unplayedMediaItemsList.size(), 4);
			// Copied into a new list, because a subList view becomes invalid once the queue is
			// structurally changed.
			List<MultiMediaItem> remainingMedia = new ArrayList<>(unplayedMediaItemsList.subList(1, toIndex));
			// The adapter is created for the first overlay; after that it only receives the new
			// list.
			if (eovMoreItemsAdapter == null) {
				eovMoreItemsAdapter = new EOVMoreItemsAdapter(remainingMedia);
				eovMoreItemsRv.setAdapter(eovMoreItemsAdapter);
			} else {
				eovMoreItemsAdapter.updateMediaItemList(remainingMedia);
			}
		}
	}

	/**
	 * onVideoComplete calls this only after checking that the queue is non-empty, so index 0
	 * exists. It fills the next-video card from the queue head, refreshes the more-videos list and
	 * starts the countdown.
	 */
	public void showEOVOverlay() {
		if (eovContainer == null) {
			eovContainer = findViewById(R.id.eov_overlay_container);
		}
		eovContainer.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.eov_done)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		NetworkImageView nextVideoImage = (NetworkImageView) eovContainer.findViewById(R.id.next_video_image);
		TextView nextVideoText = (TextView) eovContainer.findViewById(R.id.next_video_text);
		TextView nextVideoCategory = (TextView) eovContainer.findViewById(R.id.next_video_category);

		final MultiMediaItem nextVideo = unplayedMediaItemsList.get(0);
		if (nextVideo != null) {
			nextVideoImage.setDefaultImageResId(R.drawable.sportstalk_default_image_thumb);
			NetworkImageManager.getInstance().setImage(nextVideoImage, nextVideo.thumbnail_url);
			nextVideoImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onExtraVideoClicked(nextVideo);
				}
			});
			nextVideoCategory.setText(nextVideo.nbcSport.toUpperCase());
			nextVideoText.setText(nextVideo.title);
		}

		TextView moreVideosHeader = (TextView) eovContainer.findViewById(R.id.eov_header_more_video_text);
		moreVideosHeader.setVisibility(View.GONE);
		updateEOVMoreVideosList();
		// The header appears when more than two items are queued, which means the more-videos list
		// holds at least two.
		if (unplayedMediaItemsList.size() > 2) moreVideosHeader.setVisibility(View.VISIBLE);
		else moreVideosHeader.setVisibility(View.GONE);
		textView.setText("");
		// five second countdown before the next video starts
		anim = ObjectAnimator.ofInt(progressBar, "progress", 1, 5);
		anim.setDuration(5000);
		anim.setInterpolator(null);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			int lastValue;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue("progress");
				if (lastValue != value) {
					textView.setText(String.valueOf(5 - value));
					if (value == 5) {
						playSequential();
						eovContainer.setVisibility(View.GONE);
					}
					lastValue = value;
				}
			}
		});
		anim.start();
	}

	/**
	 * Feeds the overlay's more-videos list; tapping a row's image plays that item through
	 * onExtraVideoClicked.
	 */
	private class EOVMoreItemsAdapter extends RecyclerView.Adapter<EOVMoreItemsViewHolder> {
		private List<MultiMediaItem> mediaItemList;

		private EOVMoreItemsAdapter(List<MultiMediaItem> mediaItemList) {
			this.mediaItemList = mediaItemList;
		}

		void updateMediaItemList(List<MultiMediaItem> mediaItemList) {
			this.mediaItemList = mediaItemList;
			notifyDataSetChanged();
		}

		@NonNull
		@Override
		public EOVMoreItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new EOVMoreItemsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_eov_more, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull EOVMoreItemsViewHolder holder, int position) {
			final MultiMediaItem item = mediaItemList.get(position);
			String mediaImageUrl = item.thumbnail_url;
			String mediaTitle = item.title;

			holder.eovMoreVideoImage.setDefaultImageResId(R.drawable.sportstalk_default_image_thumb);
			NetworkImageManager.getInstance().setImage(holder.eovMoreVideoImage, mediaImageUrl);
			holder.title.setText(mediaTitle);
			holder.eovMoreVideoImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onExtraVideoClicked(item);
				}
			});
		}

		@Override
		public int getItemCount() {
			// A null list counts as empty instead of failing.
			return mediaItemList != null ? mediaItemList.size() : 0;
		}
	}

	private static class EOVMoreItemsViewHolder extends RecyclerView.ViewHolder {
		NetworkImageView eovMoreVideoImage;
		TextView title;

		EOVMoreItemsViewHolder(View itemView) {
			super(itemView);
			eovMoreVideoImage = (NetworkImageView) itemView.findViewById(R.id.eov_more_video_image);
			title = (TextView) itemView.findViewById(R.id.eov_more_video_title);
		}
	}

	/**
	 * Requests transient audio focus on the music stream. requestAudioFocus returns true only when
	 * the system grants it, and abandonAudioFocus releases focus using the same listener.
	 */
	public static final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
		private AudioManager mAudioManager;

		public AudioFocusHelper(Context context) {
			mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}

		public boolean requestAudioFocus() {
			int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		}

		public void abandonAudioFocus() {
			mAudioManager.abandonAudioFocus(this);
		}

		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	}
}
