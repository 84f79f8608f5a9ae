/*
 * Forwards settings button clicks to the owning fragment, which holds all the handling.
 */
package com.zalsavan.addison.activity;

import android.view.View;

class SettingsButtonListener implements View.OnClickListener {
	SettingsButtonListener(MainActivityFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		fragment.handleSettingsButtonClick();
	}

	final MainActivityFragment fragment;
}
