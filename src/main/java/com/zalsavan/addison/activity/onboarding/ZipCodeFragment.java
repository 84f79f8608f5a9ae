/*
 * Onboarding step that asks for a zip code and reports the user's choice to the host activity's
 * IZipCodeOptionListener. "Yes" saves a trimmed five-character entry as the provider zip and
 * reports it provided, while "No" reports it denied. The keyboard hides once the entry reaches
 * five characters.
 */
package com.zalsavan.addison.activity.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;

public class ZipCodeFragment extends BaseSettingsFragment implements View.OnClickListener {
    private IZipCodeOptionListener listener;
    private EditText zipCode;

    public interface IZipCodeOptionListener {
        void onZipCodeProvided();

        void onZipCodeDenied();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement IZipCodeOptionListener, or this cast throws.
        listener = (IZipCodeOptionListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_get_zipcode, container, false);
        view.findViewById(R.id.option_yes).setOnClickListener(this);
        view.findViewById(R.id.option_no).setOnClickListener(this);
        zipCode = view.findViewById(R.id.et_zip_code);
        zipCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the trimmed length is checked, so the keyboard closes on any five
                // characters.
                if (s.toString().trim().length() == 5) {
                    // valid zip code , hide keyboard
                    Helper.hideKeyBoard(zipCode);
                }
            }
        });
        AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder().addAction("Get Started:Zip").addSection(TrackerTags.Section.GET_STARTED).build());
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.option_yes:
                String zip = zipCode.getText().toString().trim();
                // An entry that is not five characters long does nothing on "Yes": nothing is
                // saved and no callback runs.
                if (zip.length() == 5) {
                    UserSettingsPref.getInstance().setProviderZip(zip);
                    listener.onZipCodeProvided();
                }

                break;
            case R.id.option_no:
                listener.onZipCodeDenied();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the label is restored each time this screen returns to the
        // foreground.
        updateScreenBackTitle("Back");
    }
}
