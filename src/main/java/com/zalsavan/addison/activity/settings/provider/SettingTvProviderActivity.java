/*
 * Hosts the TV provider settings screen. On first creation it places AccessLocationFragment in
 * settings_frame. The result stays RESULT_CANCELED unless a provider is chosen, which sets
 * RESULT_OK and finishes. Activity results and permission results are passed on to the frame's
 * fragment only when it is an AccessLocationFragment.
 */
package com.zalsavan.addison.activity.settings.provider;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.onboarding.AccessLocationFragment;
import com.zalsavan.addison.activity.settings.BaseSettingActivity;
import com.zalsavan.libaddison.model.Provider;

public class SettingTvProviderActivity extends BaseSettingActivity implements SettingProviderInfoFragment.OnChangeInfoListener,
		SettingProviderChangeInfoFragment.IProviderChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateBackText("Settings");
		updateTitleText("TV info");
		// Canceled is the default, so leaving without choosing a provider reports no change.
		setResult(RESULT_CANCELED);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_frame);
		// Adds the fragment only on first creation, because after recreation the framework has
		// already restored it.
		if(fragment == null){
			fragment = new AccessLocationFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.settings_frame, fragment).commitAllowingStateLoss();
		}
	}

	@Override
	public void changeProvider() {
	}

	@Override
	public void onProviderChanged(Provider provider) {
		// A chosen provider reports success to the caller and closes the screen.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_frame);
		// The instanceof check also guards against an empty frame.
		if(fragment instanceof AccessLocationFragment){
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_frame);
		if(fragment instanceof AccessLocationFragment){
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
