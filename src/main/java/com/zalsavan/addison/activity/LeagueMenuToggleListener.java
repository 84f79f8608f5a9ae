package com.zalsavan.addison.activity;

import android.view.View;

class LeagueMenuToggleListener implements View.OnClickListener {
	LeagueMenuToggleListener(MainActivityFragment this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Clicks are dropped unless shouldRegisterClick(300L) passes. A null or hidden menu opens; a
	 * visible one closes.
	 */
	public void onClick(View v) {
		if (this$0.shouldRegisterClick(300L)) {
			if (this$0.mLeagueMenu == null || !this$0.mLeagueMenu.isVisible()) {
				// Only this column count sets isSelected, and it does so before the menu opens.
				if (this$0.mColumnCount == 5) {
					this$0.isSelected = true;
				}

				this$0.openLeagueMenu();
			} else {
				this$0.closeLeagueMenu();
			}
		}

	}

	final MainActivityFragment this$0;
}
