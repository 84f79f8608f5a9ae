/*
 * Hosts a DataReorderFragment inside the base settings layout and picks which list it reorders
 * from an int passed in the launching intent. getIntent stores that int under the "reodered" key,
 * and onCreate reads it back from the same key.
 */
package com.zalsavan.addison.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.favorites.DataReorderFragment;

public class ReorderActivitySetting extends BaseSettingActivity {

  public static Intent getIntent(Context context, int type){
    Intent intent = new Intent(context, ReorderActivitySetting.class);
    intent.putExtra("reodered", type);
    return intent;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // If the extra is missing, TAB_SPORTS_TALK is used. commitAllowingStateLoss lets the replace
    // go through even after the activity's state has been saved.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.settings_frame, DataReorderFragment.newInstance(getIntent().getIntExtra("reodered", DataReorderFragment.TAB_SPORTS_TALK))).commitAllowingStateLoss();

  }
}
