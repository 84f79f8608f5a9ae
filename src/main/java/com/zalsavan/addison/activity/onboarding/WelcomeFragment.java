/*
 * Welcome screen of onboarding, whose buttons are handed on to the host activity's sign-up and
 * sign-in listener. While it shows, it hides the action bar and back container, shows the big logo
 * and sets an accent status bar, and onDestroyView undoes each of these. When no provider zip is
 * stored, onCreate creates a LocationManager. onCreateView then shows a progress frame and checks
 * permission, onStart and onStop start and stop updates, and activity and permission results are
 * forwarded to it. A location that arrives is turned into a US zip and saved, which hides the
 * progress frame.
 */
package com.zalsavan.addison.activity.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.TextViewCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.activity.settings.accounts.AccountsSignUpOrSignInFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.LocationManager;

public class WelcomeFragment extends BaseSettingsFragment implements View.OnClickListener {

    private AccountsSignUpOrSignInFragment.IUserSelectionListener listener;
    private LocationManager locationManager;
    private View actionBar;
    private View progress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails with a
        // ClassCastException here.
        listener = (AccountsSignUpOrSignInFragment.IUserSelectionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // locationManager is created only on this path, so every later use checks it for null.
        if (Helper.isEmpty(UserSettingsPref.getInstance().getProviderZip())) {
            // provider zip not set yet, try to detect it from the device location
            locationManager = new LocationManager(this, new LocationManager.LocationChanges() {
                @Override
                public void updateLocation(Location updatedLocation) {
                    Helper.log("WelcomeIts", " updateLocation  "+updatedLocation);
                    // A null location leaves the progress frame showing and stores nothing.
                    if (updatedLocation != null) {
                        String zip = LocationManager.getUS_Zip(getContext(), updatedLocation);
                        Helper.log("WelcomeIts", " updateLocation  "+zip);
                        UserSettingsPref.getInstance().setProviderZip(zip);
                        // progress is assigned in onCreateView, so this runs against the view
                        // built there.
                        progress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLocationAccessGranted(Location location) {
                    Helper.log("WelcomeIts", " onLocationAccessGranted  "+location);
                }

                @Override
                public void onLocationAccessDenied() {
                    Helper.log("WelcomeIts", " onLocationAccessDenied  ");
                    // On denial only the progress frame is hidden; no zip is stored.
                    progress.setVisibility(View.GONE);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setStatusBarColor(getActivity(), true);
        showBigLogo();

        View view = inflater.inflate(R.layout.fragment_onboadring_welcome, container, false);
        view.findViewById(R.id.welcome_sign_in).setOnClickListener(this);
        view.findViewById(R.id.welcome_get_stared).setOnClickListener(this);
        view.findViewById(R.id.welcome_have_account).setOnClickListener(this);
        hideBackContainer();
        AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder().addAction("Get Started:Home").addSection(TrackerTags.Section.GET_STARTED).build());

        // The action bar belongs to the activity, so onDestroyView makes it visible again.
        actionBar = getActivity().findViewById(R.id.action_bar_container);
        actionBar.setVisibility(View.GONE);

        TextView textView = view.findViewById(R.id.features);
        textView.setText(Html.fromHtml(getString(R.string.onboarding_features_message)));
        textView = view.findViewById(R.id.welcome_msg);
        textView.setText(Html.fromHtml(getString(R.string.onboarding_welcome_message)));

        // textView now refers to the welcome message only; it auto-sizes between 16 and 17 in
        // steps of 1, where unit 2 is scaled pixels.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 16, 17, 1, 2);

        progress = view.findViewById(R.id.progress_frame);
        // The progress frame is shown before the permission check, so the result callbacks can
        // hide it.
        if (locationManager != null) {
            progress.setVisibility(View.VISIBLE);
            locationManager.checkPermission();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both "get started" and "have account" lead to sign-up with option 0; only sign-in
            // differs.
            case R.id.welcome_get_stared:
            case R.id.welcome_have_account:
                listener.onSignUpSelected(0);
                break;
            case R.id.welcome_sign_in:
                listener.onSignInSelected();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Undoes what onCreateView set up: the logo, back container, status bar color and action
        // bar.
        hideBigLogo();
        super.onDestroyView();
        showBackContainer();
        setStatusBarColor(getActivity(), false);
        actionBar.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing below Lollipop. From Lollipop on, the translucent flag is cleared and system
     * bar drawing is enabled, so the window paints its own status bar color: accent when
     * needAccent is true, black otherwise.
     */
    public static void setStatusBarColor(Activity activity, boolean needAccent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color:
            int color = (needAccent)?  Color.parseColor("#F0B428") : Color.BLACK;
            window.setStatusBarColor(color);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (locationManager != null) {
            // Location updates run only while the fragment is started.
            locationManager.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationManager != null) {
            locationManager.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (locationManager != null) {
            // The manager receives results for requests it made through this fragment.
            locationManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (locationManager != null) {
            locationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
