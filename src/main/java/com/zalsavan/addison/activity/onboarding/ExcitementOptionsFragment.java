/*
 * Shows yes and no buttons and passes the tap to the host activity, which must implement
 * ExcitementOptionsListener. On each resume it also sets the back title to "Back".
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

public class ExcitementOptionsFragment extends BaseSettingsFragment implements View.OnClickListener {

    public interface ExcitementOptionsListener {
        void onYesSelected();

        void onNoSelected();
    }

    private ExcitementOptionsListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity lacks ExcitementOptionsListener.
        listener = (ExcitementOptionsListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_excitement_option, container, false);
        view.findViewById(R.id.ratings_yes).setOnClickListener(this);
        view.findViewById(R.id.ratings_no).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id do nothing.
        switch (v.getId()) {
            case R.id.ratings_yes :
                listener.onYesSelected();
                break;
            case R.id.ratings_no :
                listener.onNoSelected();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title is restored after returning from another screen.
        updateScreenBackTitle("Back");
    }
}
