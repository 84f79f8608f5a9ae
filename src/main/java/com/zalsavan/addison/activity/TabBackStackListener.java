package com.zalsavan.addison.activity;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zalsavan.addison.R;

class TabBackStackListener implements FragmentManager.OnBackStackChangedListener {
	TabBackStackListener(MainActivityFragment this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Does nothing while detached from the activity or before the fragment manager is set.
	 */
	public void onBackStackChanged() {
		MainActivity activity = (MainActivity) this$0.getActivity();
		if (activity != null && this$0.mFragmentManager != null) {
			int count = this$0.mFragmentManager.getBackStackEntryCount();
			activity.onBackStackChanged(this$0.mColumnCount, count);
			View view = this$0.getView();
			// 0 is View.VISIBLE and 8 is View.GONE, so the top toolbar shows only while the back
			// stack is non-empty.
			if (view != null && this$0.mColumnCount == 11) {
				view.findViewById(R.id.toolbar_top).setVisibility(count > 0 ? 0 : 8);
			}

		}
	}

	final MainActivityFragment this$0;
}
