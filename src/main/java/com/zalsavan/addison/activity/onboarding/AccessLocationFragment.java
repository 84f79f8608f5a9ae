/*
 * Lets the user pick a TV provider by ZIP code, and fills in the ZIP from the device location when
 * no provider ZIP is stored yet. onCreate builds a LocationManager only in that no-ZIP case.
 * onStart and onStop then start and stop it together with the progress indicator, and permission
 * and activity results are passed on to it. A five-character ZIP, whether typed or filled in from
 * location, runs loadProviders, which fetches providers into ProviderLitAdapter. Tapping a row
 * saves or clears the provider and ZIP in UserSettingsPref, and a new choice is reported to the
 * host activity, which must implement IProviderChangeListener.
 */
package com.zalsavan.addison.activity.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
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
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.activity.settings.provider.SettingProviderChangeInfoFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.LocationManager;
import com.zalsavan.addison.view.StyleableEditText;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetProvidersData;
import com.zalsavan.libaddison.model.Provider;

import java.util.List;

public class AccessLocationFragment extends BaseSettingsFragment {

    /**
     * The ZIP field lives in the list's header view, so it scrolls with the provider rows.
     */
    private StyleableEditText zipCodeET;
    private SettingProviderChangeInfoFragment.IProviderChangeListener listener;
    private CustomTextView loadingErrorTV;
    private ListView listView;
    private ProviderLitAdapter adapter;
    /**
     * Set to 1 in onCreate. Value 1 picks the Get Started analytics event and clears the cancel
     * title in onDestroyView; any other value picks the Settings event.
     */
    private int callerModule;
    /**
     * The first non-null location fix. Once it is set, updateLocation ignores later fixes.
     */
    private Location mLocation;
    /**
     * Null when a provider ZIP was already saved at onCreate, which turns every location hook in
     * this fragment into a no-op.
     */
    private LocationManager locationManager;

    /**
     * Optional callbacks that the host activity may implement to hear the outcome of the location
     * permission request.
     */
    public static interface ILocationAccessListener {
        void onLocationAccessGranted(Location location);

        void onLocationAccessDenied();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // IProviderChangeListener. Provider taps in the adapter report through this reference.
        listener = (SettingProviderChangeInfoFragment.IProviderChangeListener)context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callerModule = 1;
        // Location is only needed to suggest a ZIP, so it is skipped when one is already stored.
        if (Helper.isEmpty(UserSettingsPref.getInstance().getProviderZip())) {
            locationManager = new LocationManager(this, new LocationManager.LocationChanges() {
                @Override
                public void updateLocation(Location location) {
                    AccessLocationFragment.this.updateLocation(location);
                }

                @Override
                public void onLocationAccessGranted(Location location) {
                    AccessLocationFragment.this.onLocationAccessGranted(location);
                }

                @Override
                public void onLocationAccessDenied() {
                    AccessLocationFragment.this.onLocationAccessDenied();
                    // No fix will arrive after a denial, so the progress shown in onStart is
                    // hidden here.
                    stopShowingProgress();
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_provider_change, container, false);
        View headerView = inflater.inflate(R.layout.fragment_tv_providers_listview_header, null);
        String zipCode = UserSettingsPref.getInstance().getProviderZip();
        zipCodeET = headerView.findViewById(R.id.et_change_provider);
        CustomTextView providerName = headerView.findViewById(R.id.provider_name);
        updateCancelTitle("Next");

        zipCodeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String zip = s.toString().trim();
                // Runs on every edit whose trimmed text is exactly five characters. For example,
                // typing the fifth digit of "10001" loads providers, but a sixth character does
                // not. The setText call below also passes through here, so a saved five-character
                // ZIP loads providers when the view is created.
                if (zip.length() == 5) {
                    loadProviders(zip, zipCodeET);
                }
            }
        });
        zipCodeET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {
                // Handles either a hardware Enter key or the IME Done action. Returning false
                // leaves the event unconsumed, so the default editor handling still runs.
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || keyCode == EditorInfo.IME_ACTION_DONE) {
                    String zip = textView.getText().toString().trim();
                    if (zip.length() == 5) {
                        loadProviders(zip, zipCodeET);
                    }
                }
                return false;
            }
        });
        // This is called after both listeners are attached, so a stored ZIP triggers the watcher.
        zipCodeET.setText(zipCode);

        loadingErrorTV = view.findViewById(R.id.tv_load_data_error);
        listView = view.findViewById(R.id.lv_provider);
        // The header is added before setAdapter because older Android releases throw if a header
        // is added to a ListView after its adapter is set.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter = new ProviderLitAdapter(getContext()));
        Provider provider = UserSettingsPref.getInstance().getProvider();
        // Preselects the stored provider and ZIP, so the matching row shows its selector image and
        // a tap keeps that ZIP.
        adapter.selectedProvider(provider);
        adapter.setSelectZip(zipCode);
        if (locationManager != null) {
            // Starts the permission flow. Its result comes back through onRequestPermissionsResult
            // and the LocationChanges callbacks.
            locationManager.checkPermission();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (callerModule == 1) {
            AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
                    .addAction("Get Started:TV Info")
                    .addSection(TrackerTags.Section.GET_STARTED).build());
        } else {
            AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
                    .addAction("Settings:TV Info")
                    .addSection(TrackerTags.Section.SETTINGS).build());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the "Next" title set in onCreateView when leaving the Get Started flow.
        if (callerModule == 1) {
            updateCancelTitle("");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (locationManager != null) {
            locationManager.start();
            // Progress stays visible until updateLocation takes a fix, access is denied, or onStop
            // runs.
            startShowingProgress();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationManager != null) {
            locationManager.stop();
            stopShowingProgress();
        }
    }

    /**
     * Takes only the first fix, and only once the view exists. A fix that arrives before
     * onCreateView is not stored, so a later one can still be used. The ZIP derived from it is
     * saved and put in the field, which triggers the watcher's five-character load.
     */
    private void updateLocation(Location location) {
        if (mLocation == null && location != null) {
            if (zipCodeET != null) {
                mLocation = location;
                // A ZIP already typed by the user is kept.
                if (Helper.isEmpty(zipCodeET.getText().toString().trim())) {
                    String zipCode = LocationManager.getUS_Zip(getContext(), location);
                    UserSettingsPref.getInstance().setProviderZip(zipCode);
                    zipCodeET.setText(zipCode);
                }
                stopShowingProgress();
            }
        }
    }

    // The onboarding host listens for the outcome; the settings host does not.
    void onLocationAccessGranted(Location location) {
        if (getActivity() instanceof ILocationAccessListener) {
            ((ILocationAccessListener) getActivity()).onLocationAccessGranted(location);
        }
    }

    void onLocationAccessDenied() {
        Toast.makeText(getContext(), "Location Access Denied", Toast.LENGTH_SHORT).show();
        if (getActivity() instanceof ILocationAccessListener) {
            ((ILocationAccessListener) getActivity()).onLocationAccessDenied();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (locationManager != null)  {
            locationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Helper.log("ALF"," onActivityResult  resultCode " + resultCode + " requestCode " + requestCode);
        if (locationManager != null) {
            locationManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loadProviders(final String zip, View view) {
        // The typed ZIP is saved only if none is stored. Tapping a provider later overwrites it
        // with the ZIP the list was loaded for.
        if (Helper.isEmpty(UserSettingsPref.getInstance().getProviderZip())) {
            UserSettingsPref.getInstance().setProviderZip(zip);
        }
        Helper.hideKeyBoard(view);
        startShowingProgress();
        new GetProvidersData(zip, new GetDataResponse<List<Provider>>() {
            @Override
            public void onSuccess(List<Provider> data) {
                // Shows the list and hides the error text. The adapter records this ZIP so that a
                // row tap saves the ZIP the results belong to.
                showListOrError(true);
                adapter.setSelectZip(zip);
                adapter.addProviders(data);
                stopShowingProgress();
            }

            @Override
            public void onError(VolleyError volleyError) {
                stopShowingProgress();
                // Only a missing connection switches to the error text. Other failures just stop
                // the progress and leave the current list in place.
                if (volleyError instanceof NoConnectionError) {
                    showListOrError(false);
                }
            }

            @Override
            public void onError(int code, String message) {
                stopShowingProgress();
            }
        }).getData();
    }

    /**
     * Passing true shows the list and hides the error text, and false does the reverse.
     */
    private void showListOrError(boolean show) {
        loadingErrorTV.setVisibility(show ? View.GONE : View.VISIBLE);
        listView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Caches a row's child views. It is stored on the row as a tag keyed by the row layout id, so
     * recycled rows skip findViewById.
     */
    static class ViewHolder {
        CustomTextView name;
        CustomTextView location;
        View selection;

        ViewHolder(View root) {
            name = root.findViewById(R.id.provider_name);
            location = root.findViewById(R.id.provider_place);
            selection = root.findViewById(R.id.selector_image);
        }
    }

    class ProviderLitAdapter extends BaseAdapter {

        @ColorInt
        int secondTextColor;
        @ColorInt
        int primaryTextColor;

        /**
         * Null until the first successful load, and getCount treats null as zero rows.
         */
        List<Provider> providerList;
        LayoutInflater inflater;
        /**
         * Rows are matched against this with equals. A match shows the selector image.
         */
        Provider selectedProvider;
        String zipCode;

        void setSelectZip(String zip) {
            zipCode = zip;
        }

        void selectedProvider(Provider provider) {
            selectedProvider = provider;
        }

        public void addProviders(List<Provider> providers) {
            providerList = providers;
            // Replaces the whole list rather than appending to it, then redraws.
            notifyDataSetChanged();
        }

        ProviderLitAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            Resources.Theme theme = context.getTheme();
            int[] attrs = new int[] {R.attr.standings_sub_header_bg_color
                    , R.attr.textColorPrimary
                    , R.attr.textColorSecondary};
            TypedArray array = theme.obtainStyledAttributes(attrs);
            // Only indexes 1 and 2 of attrs are read. Black is used when the theme lacks a colour.
            primaryTextColor = array.getColor(1, Color.BLACK);
            secondTextColor = array.getColor(2, Color.BLACK);
            array.recycle();
        }

        @Override
        public int getCount() {
            return providerList == null ? 0 : providerList.size();
        }

        @Override
        public Provider getItem(int position) {
            return providerList == null ? null : providerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_view_tv_providers, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(R.layout.item_view_tv_providers, holder);
            } else {
                holder = (ViewHolder)convertView.getTag(R.layout.item_view_tv_providers);
            }

            final Provider provider  = getItem(position);
            holder.location.setText(provider.location);
            holder.name.setText(provider.name);
            // This decides only the selector image. The click listener below checks the selection
            // again at tap time, because it may have changed since the row was drawn.
            boolean selected = selectedProvider != null && provider.equals(selectedProvider);
            if (selected) {
                holder.selection.setVisibility(View.VISIBLE);
            } else {
                holder.selection.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected row clears the selection, the stored provider and the
                    // ZIP, then redraws. Tapping any other row stores that provider with the
                    // adapter's ZIP and reports it through the host listener; clearing is not
                    // reported.
                    boolean isClicked = selectedProvider != null && provider.equals(selectedProvider);
                    if (isClicked) {
                        selectedProvider = null;
                        UserSettingsPref.getInstance().removeProvider();
                        UserSettingsPref.getInstance().setProviderZip("");
                        notifyDataSetChanged();
                    } else {
                        selectedProvider = provider;
                        UserSettingsPref.getInstance().addProvider(provider);
                        UserSettingsPref.getInstance().setProviderZip(zipCode);
                        listener.onProviderChanged(provider);
                    }
                }
            });
            return convertView;
        }
    }
}
