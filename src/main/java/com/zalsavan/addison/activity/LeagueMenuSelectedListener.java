package com.zalsavan.addison.activity;

import com.zalsavan.addison.view.LeagueMenuPopup;

class LeagueMenuSelectedListener implements LeagueMenuPopup.OnItemSelected {
	LeagueMenuSelectedListener(LeagueMenuFragment this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Assumes the parent fragment is a MainActivityFragment; the menu is closed before the parent
	 * handles the change.
	 */
	public void onSelected() {
		((MainActivityFragment) this$0.getParentFragment()).closeLeagueMenu(this$0);
		((MainActivityFragment) this$0.getParentFragment()).handleLeagueMenuChanged();
	}

	final LeagueMenuFragment this$0;
}
