/*
 * Final onboarding screen: its button sends 1 to the host, which marks onboarding done and opens
 * the main screen. While its view exists, the activity's action bar is hidden and the status bar
 * is switched through WelcomeFragment. onDestroyView restores both, and that relies on
 * onCreateView having run first.
 */
package com.zalsavan.addison.activity.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;

public class ReadyToGoFragment extends BaseSettingsFragment{

    private INextButtonListener nextButtonListener;
    /**
     * Kept so onDestroyView can show the same action bar view again.
     */
    private View actionBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement INextButtonListener; any other host makes this cast throw
        // ClassCastException.
        nextButtonListener = (INextButtonListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_onboarding_ready_togo, container, false);
        WelcomeFragment.setStatusBarColor(getActivity(), true);
        v.findViewById(R.id.welcome_get_stared).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nextButtonListener.onNextClicked(1);
            }
        });
        // fragments loaded
        AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
                .addAction("Get Started:Complete")
                .addSection(TrackerTags.Section.GET_STARTED)
                .build());

        actionBar = getActivity().findViewById(R.id.action_bar_container);

        actionBar.setVisibility(View.GONE);
        v.findViewById(R.id.container_back_togo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The screen's own back control goes through the activity's back handling, the
                // same path as the system back key.
                getActivity().onBackPressed();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back label and an empty cancel title are applied again on each resume.
        updateScreenBackTitle("Back");
        updateCancelTitle("");
    }

    @Override
    public void onDestroyView() {
        // Undoes what onCreateView changed before the view goes away, so the previous step shows
        // the action bar again.
        WelcomeFragment.setStatusBarColor(getActivity(), false);
        actionBar.setVisibility(View.VISIBLE);
        super.onDestroyView();
    }
}
