/*
 * Shows the saved TV provider's name and location, with a button that asks the host to change it.
 * The host must implement OnChangeInfoListener, because onAttach casts the context to it. The
 * labels are filled in onResume, so they pick up changes made while the fragment was paused.
 */
package com.zalsavan.addison.activity.settings.provider;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.libaddison.model.Provider;

public class SettingProviderInfoFragment extends BaseSettingsFragment{

	OnChangeInfoListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		listener = (OnChangeInfoListener) context;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_setting_tv_provider_info, container, false);
		v.findViewById(R.id.change_provider).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.changeProvider();
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		View v = getView();
		Provider provider = UserSettingsPref.getInstance().getProvider();
		// With no saved provider, an empty Provider keeps the labels blank instead of failing on
		// null.
		if(provider == null)
			provider = new Provider();

		if(v != null) {
			((TextView) v.findViewById(R.id.provider_name)).setText(provider.name);
			((TextView) v.findViewById(R.id.provider_place)).setText(provider.location);
		}
	}

	public interface OnChangeInfoListener{
		void changeProvider();
	}
}
