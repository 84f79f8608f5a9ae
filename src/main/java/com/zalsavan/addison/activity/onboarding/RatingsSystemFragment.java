/*
 * Shows the ratings system screen, logs a get-started analytics event each time its view is built,
 * and passes its next button to the host activity.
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

/**
 * Onboarding step whose next button sends id 0, which the host answers by opening the location
 * step.
 */
public class RatingsSystemFragment extends BaseSettingsFragment {

    private INextButtonListener nextButtonListener;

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
        final View v = inflater.inflate(R.layout.fragment_onboarding_rating_system, container, false);
        v.findViewById(R.id.ratings_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // Sends 0 to the host. The listener is already set, because onAttach runs before
                  // the view is created.
                  nextButtonListener.onNextClicked(0);
            }
        });

        // fragments loaded
        AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
                .addAction("Get Started:Excitement")
                .addSection(TrackerTags.Section.GET_STARTED)
                .build());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back label is set again each time the screen returns to the front.
        updateScreenBackTitle("Back");
    }
}
