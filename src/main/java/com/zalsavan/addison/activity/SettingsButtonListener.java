package com.zalsavan.addison.activity;

import android.view.View;

class SettingsButtonListener implements View.OnClickListener {
	SettingsButtonListener(MainActivityFragment this$0) {
		this.this$0 = this$0;
	}

	/**
	 * Delegates to the fragment so the settings logic stays in one place.
	 */
	public void onClick(View v) {
		this$0.handleSettingsButtonClick();
	}

	final MainActivityFragment this$0;
}
