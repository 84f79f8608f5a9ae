/*
 * Shows a brackets screen. It reads the launching intent's extras and, when the "name" extra is
 * "bracket", places a BracketsContainerFragment for the given tournament into the settings frame.
 */
package com.zalsavan.addison.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.leagues.BracketsContainerFragment;
import com.zalsavan.addison.activity.settings.BaseSettingActivity;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;

public class DestroyThisAfterUseActivity extends BaseSettingActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateTitleText("Brackets");

        final Bundle b = this.getIntent().getExtras();



        updateBackContainer(false);

        // With no extras, an empty name or any other name, nothing is added and the frame stays
        // empty.
        if (b != null) {
            String name = b.getString("name");
            if (!LibHelper.isEmpty(name)) {
                switch (name) {
                    case "bracket":

                        // Bundle.getInt gives 0 when the key is missing, so a bracket request
                        // without an id still builds a fragment.
                        int tournamentId = b.getInt("tournamentId");
                        HashMap<String, String> targetUrlMappings = new HashMap<>();
                        // The id is passed as text under "tournament_id", so 42 becomes "42".
                        targetUrlMappings.put("tournament_id", Integer.toString(tournamentId));
                        getSupportFragmentManager().beginTransaction().replace(R.id.settings_frame,
                                BracketsContainerFragment.newInstance(targetUrlMappings, 0)).commit();
                        break;
                }
            }
        }
    }
}
