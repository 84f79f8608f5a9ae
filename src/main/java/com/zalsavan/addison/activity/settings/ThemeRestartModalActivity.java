package com.zalsavan.addison.activity.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonActivity;
import com.zalsavan.addison.util.Helper;

/**
 * Modal that asks to restart the app so the other theme can be applied. Restart stores the new
 * theme and relaunches the splash; cancel, a tap outside or back return RESULT_CANCELED.
 */
public class ThemeRestartModalActivity extends BaseAddisonActivity {

    boolean isDarkTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setDefaultConfiguration = false;
        Helper.setAppropriateTranslucentActivityOrientation(this);
        Helper.setAppropriateTranslucentActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_restart_modal);

        isDarkTheme = App.getApp().isDarkTheme();
        ((TextView) findViewById(R.id.theme_restart_message)).setText("The app will restart to apply the "
                + (isDarkTheme ? "light" : "dark") + " theme.");
        findViewById(R.id.theme_restart).setOnClickListener(new RestartClickListener(this));
        findViewById(R.id.theme_cancel).setOnClickListener(new CancelClickListener(this));
        findViewById(R.id.theme_dismiss).setOnClickListener(new DismissClickListener(this));
    }
}
