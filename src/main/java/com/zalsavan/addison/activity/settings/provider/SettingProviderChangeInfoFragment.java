/*
 * Lets the user enter a five-digit zip code, fetch the TV providers for it, and pick or clear one.
 * A header with the edit text sits above the provider list. Both a text change and the editor
 * action call loadProviders once the trimmed text has five characters. loadProviders shows
 * progress, fetches with GetProvidersData, then fills the adapter and records the zip. The adapter
 * holds the current selection and zip. Tapping a row either clears the saved provider and zip, or
 * saves the row's provider with the zip, starts an RSN fetch and tells the host through
 * IProviderChangeListener.
 */
package com.zalsavan.addison.activity.settings.provider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.data.GetRsnData;
import com.zalsavan.addison.data.RsnDataListener;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.view.StyleableEditText;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetProvidersData;
import com.zalsavan.libaddison.model.Provider;

import java.util.List;

public class SettingProviderChangeInfoFragment extends BaseSettingsFragment {
	private ListView listView;
	private ProviderLitAdapter adapter;
	private CustomTextView loadingErrorTV;
	private IProviderChangeListener listener;
	/**
	 * Read in onCreate with -1 as the default. Every value other than 1 follows the settings path.
	 */
	private int callerModule;

	public static SettingProviderChangeInfoFragment newInstance(int callerModule){
		SettingProviderChangeInfoFragment fragment = new SettingProviderChangeInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("caller_module", callerModule);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement IProviderChangeListener, or this cast throws.
		listener = (IProviderChangeListener) context;
	}

	/**
	 * Caches a row's views; getView stores it on the row under the layout id key.
	 */
	class ViewHolder{
		CustomTextView name;
		CustomTextView location;
		View selection;
        ViewHolder(View view){
			name = (CustomTextView) view.findViewById(R.id.provider_name);
			location = (CustomTextView) view.findViewById(R.id.provider_place);
			selection = view.findViewById(R.id.selector_image);
		}
	}

	class ProviderLitAdapter extends BaseAdapter{
		LayoutInflater lf;
		List<Provider> providerList;
		Provider selectedProvider;
		/**
		 * The zip that gets saved with a selection. It starts as the saved zip and is replaced by
		 * the zip of each successful load.
		 */
		String zipCode;

		void setSelectZip(String zip){
			this.zipCode = zip;
		}
		@ColorInt
		private int primaryColor, secondaryColor;
		void selectedProvider(Provider provider){
			selectedProvider = provider;
		}

		public void addProviders(List<Provider> providers){
			this.providerList = providers;
			notifyDataSetChanged();
		}

		ProviderLitAdapter(Context context){
			lf = LayoutInflater.from(context);
			// Reads the theme's primary and secondary text colors, which mark selected and
			// unselected rows; black is the fallback.
			TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {
					R.attr.textColorPrimary,
					R.attr.textColorSecondary
			});

			primaryColor = a.getColor(0, Color.BLACK);
			secondaryColor = a.getColor(1, Color.BLACK);
			// The TypedArray must be recycled once its colors have been read.
			a.recycle();
		}

		@Override
		public int getCount() {
			return providerList == null? 0 : providerList.size();
		}

		@Override
		public Provider getItem(int position) {
			return providerList == null? null : providerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = lf.inflate(R.layout.item_view_tv_providers, parent, false);
				viewHolder = new ViewHolder(convertView);
				// setTag(int, Object) needs a resource id as its key, so the layout id is used.
				convertView.setTag(R.layout.item_view_tv_providers, viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag(R.layout.item_view_tv_providers);
			}
			// getItem returns null without a list, but then getCount is 0, so getView is not asked
			// for rows.
			final Provider p = getItem(position);
			viewHolder.location.setText(p.location);
			viewHolder.name.setText(p.name);
			// Selection is compared with Provider.equals, not by reference.
			boolean matched = selectedProvider != null && p.equals(selectedProvider);
			if(matched){
				viewHolder.selection.setVisibility(View.VISIBLE);
				viewHolder.location.setTextColor(primaryColor);
				viewHolder.name.setTextColor(primaryColor);
			}else{
				viewHolder.selection.setVisibility(View.GONE);
				viewHolder.location.setTextColor(secondaryColor);
				viewHolder.name.setTextColor(secondaryColor);
			}
			// The listener is rebound on every bind because a recycled row would otherwise keep an
			// earlier provider.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					App.getApp().setSelectedRsn("");//Reset the selected rsn
					// Rechecks at click time, since the selection may have changed after this row
					// was bound.
					boolean isSelected = selectedProvider != null && p.equals(selectedProvider);
					// Tapping the selected row clears the selection, the stored provider and the
					// zip, then redraws. The host is not notified.
					if(isSelected){
						//remove current provider
						selectedProvider = null;
						UserSettingsPref.getInstance().removeProvider();
						UserSettingsPref.getInstance().setProviderZip("");
						notifyDataSetChanged();
					}else{
						//get RSN
						GetRsnData data = new GetRsnData(zipCode, new RsnDataListener());
						data.getData();
						selectedProvider = p;
						UserSettingsPref.getInstance().addProvider(p);
						UserSettingsPref.getInstance().setProviderZip(zipCode);
						listener.onProviderChanged(p);
					}
				}
			});
			return convertView;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callerModule = getArguments().getInt("caller_module", -1);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_setting_provider_change, container, false);

		View headerView = inflater.inflate(R.layout.fragment_tv_providers_listview_header, null);
		final String zip = UserSettingsPref.getInstance().getProviderZip();
		final StyleableEditText et = (StyleableEditText) headerView.findViewById(R.id.et_change_provider);
		// caller module 1 is the get started flow
		if(callerModule == 1) {
			((CustomTextView) headerView.findViewById(R.id.provider_name)).setText("Please select your TV provider");
			updateCancelTitle("Skip");
		}
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String zip = s.toString().trim();
				// Loads only at exactly five characters. For example "9021" does nothing and
				// "90210" loads.
				if(zip.length() == 5){
					loadProviders(zip, et);
				}
			}
		});

		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts either a hardware Enter key or the IME Done action. Returning false
				// leaves the event unconsumed, so default handling goes on.
				if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					String zip = v.getText().toString().trim();
					if(zip.length() == 5){
						loadProviders(zip, et);
					}
				}
				return false;
			}
		});
		// Set after the watcher is attached, so a saved five-digit zip starts a provider load
		// straight away.
		et.setText(zip);
		loadingErrorTV = (CustomTextView) v.findViewById(R.id.tv_load_data_error);
		listView = (ListView) v.findViewById(R.id.lv_provider);
		// The header is added before setAdapter, which older platform versions require.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter = new ProviderLitAdapter(getContext()));
		Provider provider = UserSettingsPref.getInstance().getProvider();
		// Marks the saved provider so its row shows as selected once providers load.
		adapter.selectedProvider(provider);
		adapter.setSelectZip(zip);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(callerModule == 1) {
			AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
					.addAction("Get Started:TV Info")
					.addSection(TrackerTags.Section.GET_STARTED)
					.build());
		}else {
			AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
					.addAction("Settings:TV Info")
					.addSection(TrackerTags.Section.SETTINGS)
					.build());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(callerModule == 1) {
			// Clears the "Skip" cancel title that onCreateView set for the get started flow.
			updateCancelTitle("");
		}
	}

	/**
	 * Hides the keyboard, shows progress and fetches the providers for the zip. Each response path
	 * stops the progress.
	 */
	private void loadProviders(final String zip, final View view){
		Helper.hideKeyBoard(view);
		startShowingProgress();
		GetProvidersData data = new GetProvidersData(zip, new GetDataResponse<List<Provider>>() {
			@Override
			public void onSuccess(List<Provider> providers) {
				// Shows the list again in case an earlier no-connection error had hidden it.
				showListOrError(true);
				adapter.setSelectZip(zip);
				adapter.addProviders(providers);
				stopShowingProgress();
			}

			@Override
			public void onError(VolleyError error) {
				stopShowingProgress();
				// Only a no-connection error switches to the error text. Other errors leave the
				// list as it was.
				if(error instanceof NoConnectionError){
					showListOrError(false);
				}
			}

			@Override
			public void onError(int status, String message) {
				stopShowingProgress();
			}
		});
		data.getData();
	}

	private void showListOrError(boolean listVisible){
		loadingErrorTV.setVisibility(listVisible? View.GONE : View.VISIBLE);
		listView.setVisibility(listVisible? View.VISIBLE : View.GONE);
	}

	public interface IProviderChangeListener {
		void onProviderChanged(Provider provider);
	}
}
