/*
 * Click handler that swaps the main content for the favorites reorder screen, adding it to the
 * back stack so back returns to the previous view.
 */
package com.zalsavan.addison.activity;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.favorites.DataReorderFragment;
import com.zalsavan.addison.activity.favorites.FavoritesContainerFragment;
import com.zalsavan.addison.util.Helper;

class FavoritesReorderListener implements View.OnClickListener {
	FavoritesReorderListener(MainActivityFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		// With no favorites to reorder, the click is ignored.
		if (Helper.isEmpty(FavoritesContainerFragment.getFavoriteReorderList()) == false) {
			FragmentTransaction tr = fragment.mFragmentManager.beginTransaction();
			tr.replace(R.id.fragment_content, DataReorderFragment.newInstance(DataReorderFragment.TAB_FAVORITES)).addToBackStack(null);
			tr.commit();
		}

	}

	final MainActivityFragment fragment;
}
