/*
 * Shows one multimedia item fetched from the external id, object type and source in the launching
 * intent. onCreate forces landscape when the alert type mentions video, sets the layout and starts
 * an asynchronous fetch. The fetch callback hides the spinner and picks one of three layouts. A
 * video item hides the system UI and plays in an inflated player view. Any other item shows a web
 * details fragment with a share button. An empty or failed result shows a no-data view. The player
 * and system UI helpers are set only on the video path; back navigation and onDestroy undo them.
 */
package com.zalsavan.addison.activity.deeplink;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdView;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonActivity;
import com.zalsavan.addison.activity.sports_talk.MultimediaDetailsContainerFragment;
import com.zalsavan.addison.data.GetMultimediaData;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.video.VideoPlayerHelper;
import com.zalsavan.addison.video.VideoTitleBarHelper;
import com.zalsavan.addison.video.systemui.SystemUiHelper;
import com.zalsavan.libaddison.data.GetDataResponse;

import java.util.Arrays;
import java.util.List;

public class MultimediaDataActivity extends BaseAddisonActivity {

    private View no_data_available;
    RelativeLayout _adContainer;
    private FrameLayout frameLayout;
    private AdView adView;

    /**
     * Null unless a video item was shown; back navigation uses it to restore the system UI.
     */
    private SystemUiHelper uiHelper;
    /**
     * The video player; set only on the video path and released in onDestroy.
     */
    private VideoPlayerHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("alert_type");
        // Orientation is chosen before the layout is set, so an alert type such as
        // "breaking_video" opens straight in landscape.
        if (type.toLowerCase().contains("video")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_multimedia_data);
        loadData();
    }

    private void loadData() {
        String externalId = getIntent().getStringExtra("external_id");
        String objectType = getIntent().getStringExtra("object_type");
        String source = getIntent().getStringExtra("source");

        // Each list holds a single value, so the request asks for exactly one item.
        new GetMultimediaData(Arrays.asList(externalId), Arrays.asList(objectType), source, new GetDataResponse<List<MultiMediaItem>>() {
            @Override
            public void onError(int httpCode, final String msg) {
                // Both error callbacks pass null to onSuccess, so a failed request shows the same
                // no-data layout as an empty result.
                onSuccess(null);
            }

            @Override
            public void onError(VolleyError error) {
                onSuccess(null);
            }

            @Override
            public void onSuccess(List<MultiMediaItem> multiMediaItems) {
                // The spinner is hidden in every outcome, including errors.
                findViewById(R.id.loading_icon).setVisibility(View.GONE);
                if (!Helper.isEmpty(multiMediaItems)) {
                    // Only the first returned item is shown.
                    final MultiMediaItem multiMediaItem = multiMediaItems.get(0);
                    if ("video".equalsIgnoreCase(multiMediaItem.type)) {
                    	// The mode passed to the helper depends on whether the device runs API
                    	// level 19 or later.
                    	if (android.os.Build.VERSION.SDK_INT >= 19) {
							uiHelper = new SystemUiHelper(MultimediaDataActivity.this, 3, 0);
						} else {
							uiHelper = new SystemUiHelper(MultimediaDataActivity.this, 2, 0);
						}
                    	uiHelper.hide();
                        ViewStub stub = (ViewStub) findViewById(R.id.video_view_layout_stub);
                        // The stub must be inflated before the video_view_layout view can be
                        // found.
                        stub.inflate();
                        stub.setVisibility(View.VISIBLE);
						helper = new VideoPlayerHelper(findViewById(R.id.video_view_layout));
						// Back from the title bar goes through the activity's onBackPressed, which
						// also restores the system UI; on completion the screen is left as it is.
						helper.playVideo(multiMediaItem, new VideoTitleBarHelper.OnBackPressed() {
							@Override
							public void onBacked() {
								onBackPressed();
							}

							@Override
							public void onVideoComplete() {
							}
						});
                    } else {
                        ViewStub stub = (ViewStub) findViewById(R.id.web_view_layout_stub);
                        stub.inflate();

                        findViewById(R.id.action_forward).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "From NBC Scores App.");
                                // The shared text is the item title and its external id on
                                // separate lines.
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, multiMediaItem.title + "\n" + multiMediaItem.external_id);
                                startActivity(Intent.createChooser(sharingIntent, "Share This Story"));
                            }
                        });

                        frameLayout = (FrameLayout) findViewById(R.id.fragment_content);
                        frameLayout.setVisibility(View.VISIBLE);
                        // commitAllowingStateLoss avoids the exception commit() throws when the
                        // response arrives after the activity state was saved, at the risk of
                        // losing the fragment on restore.
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, MultimediaDetailsContainerFragment.DetailsWebViewFragment.newInstance(multiMediaItem, 0, "", 0)).commitAllowingStateLoss();
                        // Passing true makes the share button visible, since there is an item to
                        // share.
                        setActionBar(true);
                        _adContainer = (RelativeLayout) findViewById(R.id.adContainer);
                        _adContainer.setVisibility(View.GONE);
                    }
                } else {
                    // The web stub is reused here for its bar and no-data view, with the fragment
                    // area hidden.
                    ViewStub stub = (ViewStub) findViewById(R.id.web_view_layout_stub);
                    stub.inflate();
                    frameLayout = (FrameLayout) findViewById(R.id.fragment_content);
                    frameLayout.setVisibility(View.GONE);
                    no_data_available = findViewById(R.id.no_data_available);
                    no_data_available.setVisibility(View.VISIBLE);
                    // Passing false hides the share button, since there is no item.
                    setActionBar(false);
                }
            }
        }).getData();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            // Only the video path creates a player, so nothing is released otherwise.
            helper.cleanUp();
        }
        helper = null;
    }

	@Override
	public void onBackPressed() {
		// The superclass finishes the activity first; the system UI is then shown again if the
		// video path hid it.
		super.onBackPressed();
		if (uiHelper != null) {
			uiHelper.show();
		}
	}

	/**
	 * Always hides the league menu and settings frame and shows the back, logo and action views;
	 * showf controls only the share button. It is called only after the web stub is inflated, on
	 * both the item and no-data paths.
	 */
	private void setActionBar(boolean showf) {
        int[] hiding = new int[]{R.id.league_menu_choice, R.id.frame_settings};
        int[] showing = new int[]{R.id.container_back, R.id.logo, R.id.action_container};
        for (int resId : hiding) {
            findViewById(resId).setVisibility(View.GONE);
        }
        for (int resId : showing) {
            findViewById(resId).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.action_forward).setVisibility(showf ? View.VISIBLE : View.GONE);
        // The back container behaves like the system back key, so the system UI is restored the
        // same way.
        findViewById(R.id.container_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }
}
