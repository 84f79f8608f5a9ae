/*
 * Click handler that closes the fragment's league menu; when no menu is set, the click does
 * nothing.
 */
package com.zalsavan.addison.activity;

import android.view.View;

class LeagueMenuDismissListener implements View.OnClickListener {
	LeagueMenuDismissListener(MainActivityFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View view) {
		if (fragment.mLeagueMenu != null) {
			fragment.closeLeagueMenu();
		}

	}

	final MainActivityFragment fragment;
}
