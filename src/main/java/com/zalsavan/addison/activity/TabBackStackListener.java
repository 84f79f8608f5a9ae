/*
 * Back stack listener for one tab's fragment manager: on each change it reports the tab type and
 * entry count to MainActivity, and for tab type 11 it also toggles the top toolbar.
 */
package com.zalsavan.addison.activity;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zalsavan.addison.R;

class TabBackStackListener implements FragmentManager.OnBackStackChangedListener {
	TabBackStackListener(MainActivityFragment fragment) {
		this.fragment = fragment;
	}

	public void onBackStackChanged() {
		MainActivity activity = (MainActivity) fragment.getActivity();
		// Skipped when the fragment is detached or its manager is not yet set.
		if (activity != null && fragment.mFragmentManager != null) {
			int count = fragment.mFragmentManager.getBackStackEntryCount();
			activity.onBackStackChanged(fragment.mTabType, count);
			View view = fragment.getView();
			// The top toolbar shows only while the back stack is non-empty.
			if (view != null && fragment.mTabType == 11) {
				view.findViewById(R.id.toolbar_top).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}

		}
	}

	final MainActivityFragment fragment;
}
