package com.zalsavan.addison.activity;

import android.view.View;

class LeagueMenuDismissListener implements View.OnClickListener {
	LeagueMenuDismissListener(MainActivityFragment this$0) {
		this.this$0 = this$0;
	}

	/**
	 * A null menu makes this click a no-op instead of a close.
	 */
	public void onClick(View view) {
		if (this$0.mLeagueMenu != null) {
			this$0.closeLeagueMenu();
		}

	}

	final MainActivityFragment this$0;
}
