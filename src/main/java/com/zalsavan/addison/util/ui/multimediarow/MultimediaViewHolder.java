/*
 * Base row holder for the multimedia list, plus a factory that picks a concrete holder by view
 * type. Subclasses fill their views in bindData. isLastItem is a hook for the final row; here it
 * does nothing, and only subclasses that override it react.
 */
package com.zalsavan.addison.util.ui.multimediarow;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.addison.R;
import com.zalsavan.addison.model.MultiMediaItem;

public abstract class MultimediaViewHolder extends RecyclerView.ViewHolder {
	public static final int TYPE_GAME_ARTICLES = 1;
	public static final int TYPE_GAME_VIDEOS = 2;
	public static final int TYPE_GAME_ROTO_WORLD = 3;

	public MultimediaViewHolder(@NonNull View itemView) {
		super(itemView);
	}

	public abstract void bindData(MultiMediaItem item, int position);
	public void isLastItem() {
	}

	/**
	 * Only TYPE_GAME_ROTO_WORLD inflates the rotoworld news layout. Articles, videos and any other
	 * value fall through to the video list layout and GameDetailsMultimediaVH.
	 */
	public static MultimediaViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
		final ViewGroup view;
		if (viewType == TYPE_GAME_ROTO_WORLD) {
			view = (ViewGroup) inflater.inflate(R.layout.item_view_game_details_rotoworld_news, parent, false);
			return new RotoworldNewsVH(view);
		} else {
			view = (ViewGroup) inflater.inflate(R.layout.game_details_video_list_item, parent, false);
			return new GameDetailsMultimediaVH(view);
		}
	}
}
