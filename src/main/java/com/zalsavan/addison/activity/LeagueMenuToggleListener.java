package com.zalsavan.addison.activity;

import android.view.View;

class LeagueMenuToggleListener implements View.OnClickListener {
	LeagueMenuToggleListener(MainActivityFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Clicks are dropped unless shouldRegisterClick(300L) passes. A null or hidden menu opens; a
	 * visible one closes.
	 */
	public void onClick(View v) {
		if (fragment.shouldRegisterClick(300L)) {
			if (fragment.mLeagueMenu == null || !fragment.mLeagueMenu.isVisible()) {
				// Only this tab type sets isSelected, and it does so before the menu opens.
				if (fragment.mTabType == 5) {
					fragment.isSelected = true;
				}

				fragment.openLeagueMenu();
			} else {
				fragment.closeLeagueMenu();
			}
		}

	}

	final MainActivityFragment fragment;
}
