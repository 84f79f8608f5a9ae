/*
 * Called by the league menu popup once a choice is made: the parent fragment first removes this
 * menu, then reloads its tab for the new choice.
 */
package com.zalsavan.addison.activity;

import com.zalsavan.addison.view.LeagueMenuPopup;

class LeagueMenuSelectedListener implements LeagueMenuPopup.OnItemSelected {
	LeagueMenuSelectedListener(LeagueMenuFragment fragment) {
		this.fragment = fragment;
	}

	public void onSelected() {
		((MainActivityFragment) fragment.getParentFragment()).closeLeagueMenu(fragment);
		((MainActivityFragment) fragment.getParentFragment()).handleLeagueMenuChanged();
	}

	final LeagueMenuFragment fragment;
}
