/*
 * Binds one multimedia item into a row: an HTML-rendered title, a play badge for videos, a
 * top-story label and a thumbnail loaded with Glide. MultimediaViewHolder.createViewHolder builds
 * this holder for every view type except the rotoworld one.
 */
package com.zalsavan.addison.util.ui.multimediarow;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zalsavan.addison.R;
import com.zalsavan.addison.ScoresGlide;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.util.Helper;

public class GameDetailsMultimediaVH extends MultimediaViewHolder {
	private TextView titleView;
	private ImageView imageView;
	private TextView topView;
	private View topLine;
	private View post_play;

	public GameDetailsMultimediaVH(View itemView) {
		super(itemView);
		titleView = (TextView) itemView.findViewById(R.id.post_title);
		imageView = (ImageView) itemView.findViewById(R.id.post_image);
		topView = (TextView) itemView.findViewById(R.id.post_top);
		topLine = itemView.findViewById(R.id.top_line);
		post_play = itemView.findViewById(R.id.post_play);
	}

	@Override
	public void bindData(MultiMediaItem item, int position) {
		titleView.setText(Html.fromHtml(item.title));

		// The check ignores case, so "Video" or "VIDEO" also show the play overlay. A null type
		// counts as not video, because equalsIgnoreCase is called on the literal.
		if ("video".equalsIgnoreCase(item.type)) {
			post_play.setVisibility(View.VISIBLE);
		} else {
			post_play.setVisibility(View.GONE);
		}

		topView.setVisibility(item.isTopStory() ? View.VISIBLE : View.GONE);
		// The top divider is hidden for every bound item, whatever its data.
		topLine.setVisibility(View.GONE);

		// The rewritten thumbnail URL is stored as a view tag keyed by a layout resource id. Glide
		// loads that same string, so the tag matches the requested image.
		String replaced = Helper.replaceImageUriParameter(item.thumbnail_url);
		imageView.setTag(R.layout.fragment_sports_talk_post_item, replaced);
		// The default thumbnail shows while the image loads and stays if the load fails; the real
		// image cross-fades in.
		ScoresGlide.with(itemView).load(replaced)
				.transition(DrawableTransitionOptions.withCrossFade())
				.error(R.drawable.sportstalk_default_image_thumb)
				.placeholder(R.drawable.sportstalk_default_image_thumb)
				.into(imageView);
	}
}
