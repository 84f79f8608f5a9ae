/*
 * Binds a player news item: headshot, a title with position and bold name, headline, formatted
 * start time, favorite star tint and injury marker. bindData makes the vertical divider visible
 * each time, and isLastItem hides it. So a recycled holder shows its divider again unless
 * isLastItem is called after binding the final row.
 */
package com.zalsavan.addison.util.ui.multimediarow;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.ScoresGlide;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.network.ServerSettings;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;

public class RotoworldNewsVH extends MultimediaViewHolder {

	private ImageView logo;
	private CustomTextView title;
	private CustomTextView details;
	private CustomTextView date;
	private View verticalDivider;
	public ImageView favorite;
	public ImageView injuryImage;

	public RotoworldNewsVH(@NonNull View itemView) {
		super(itemView);
		logo = itemView.findViewById(R.id.image);
		title = itemView.findViewById(R.id.title);
		details = itemView.findViewById(R.id.details);
		date = itemView.findViewById(R.id.date);
		verticalDivider = itemView.findViewById(R.id.vertical_divider);
		favorite = itemView.findViewById(R.id.star_image);
		injuryImage = itemView.findViewById(R.id.iv_player_injury);
	}

	@Override
	public void bindData(MultiMediaItem item, int position) {
		// These defaults stay empty when the item has no player info, so the title is blank and
		// the star counts as not favorite.
		String playerPic = "";
		String sTitle = "";
		boolean isFavorite = false;
		if (item.player_info != null) {
			playerPic = ServerSettings.getAbsoluteUrl(item.player_info.headshot_url);
			// Builds HTML with the position, four non-breaking spaces, then the full name in bold;
			// Html.fromHtml renders it below.
			sTitle = item.player_info.position + "&nbsp;&nbsp;&nbsp;&nbsp;<b>" + item.player_info.getFullName() + "</b>";
			isFavorite = App.getApp().getFavoritePlayerById(item.player_info.player_id) != null;
		}

		logo.setTag(R.layout.fragment_sports_talk_post_item, playerPic);
		ScoresGlide.with(itemView).load(playerPic)
				.transition(DrawableTransitionOptions.withCrossFade())
				.error(R.drawable.default_headshot)
				.into(logo);

		title.setText(Html.fromHtml(sTitle));
		details.setText(item.headline);
		// The pattern gives abbreviated weekday, abbreviated month, two-digit day and year, then
		// 12-hour time with an am/pm marker.
		date.setText(item.getStartDateTime().toString("EEE, MMM dd yyyy / h:mm aaa"));

		verticalDivider.setVisibility(View.VISIBLE);

		// set the favorite icon
		if (this.favorite.getVisibility() == View.VISIBLE) {
			if (isFavorite) {
				this.favorite.clearColorFilter();
			} else {
				this.favorite.setColorFilter(Color.GRAY);
			}
		}
		// The injury icon is hidden only when player info exists and its injury status is empty.
		// An item without player info shows the icon.
		this.injuryImage.setVisibility(item.player_info != null && Helper.isEmpty(item.player_info.injury_status) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void isLastItem() {
		verticalDivider.setVisibility(View.GONE);
	}
}
