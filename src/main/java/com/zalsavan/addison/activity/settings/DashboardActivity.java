/*
 * Builds the quick-settings screen and keeps its switches in step with stored preferences.
 * onCreate resolves the theme's two text colors, finds the views, hands each one a listener object
 * from this package, then calls loadSettings, which copies the stored values into the
 * package-private flags and redraws. The listeners read and flip those same flags and call back
 * into the redraw methods, so the flags are the state the whole package shares. A result from the
 * full settings list reloads everything.
 */
package com.zalsavan.addison.activity.settings;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.widget.TextView;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonActivity;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.view.CustomPopupHandler;

/**
 * Quick settings, opened from the Settings tab: links to the full settings list and the
 * favorites, the light/dark theme (applied through a restart), and the alerts, spoilers and sort
 * switches. Each switch is stored and uploaded by its click listener.
 */
public class DashboardActivity extends BaseAddisonActivity {

    boolean isDarkTheme;
    boolean alertsEnabled;
    boolean spoilersEnabled;
    boolean isSortByExcitement;
    CustomPopupHandler customPopupHandler;

    private TextView lightTheme, darkTheme, alerts, spoilers, sortExcitement, sortTime;
    @ColorInt
    private int primaryColor, secondaryColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // The two theme text colors are resolved once; black is the fallback when an attribute is
        // missing, and the array is recycled right after reading.
        TypedArray ta = getTheme().obtainStyledAttributes(new int[]{R.attr.textColorPrimary, R.attr.textColorSecondary});
        primaryColor = ta.getColor(0, Color.BLACK);
        secondaryColor = ta.getColor(1, Color.BLACK);
        ta.recycle();

        // Wraps the spoiler warning view; the spoilers listener shows its confirmation through
        // this handler before a change applies.
        customPopupHandler = new CustomPopupHandler(findViewById(R.id.global_spoilers_warning));
        lightTheme = findViewById(R.id.dashboard_theme_light);
        darkTheme = findViewById(R.id.dashboard_theme_dark);
        alerts = findViewById(R.id.dashboard_alerts);
        spoilers = findViewById(R.id.dashboard_spoilers);
        sortExcitement = findViewById(R.id.dashboard_sort_excitement);
        sortTime = findViewById(R.id.dashboard_sort_time);

        findViewById(R.id.dashboard_close).setOnClickListener(new CloseListener(this));
        findViewById(R.id.dashboard_settings).setOnClickListener(new SettingsListener(this));
        findViewById(R.id.dashboard_favorites).setOnClickListener(new FavoritesListener(this));
        lightTheme.setOnClickListener(new LightThemeListener(this));
        darkTheme.setOnClickListener(new DarkThemeListener(this));
        alerts.setOnClickListener(new AlertsToggleListener(this));
        spoilers.setOnClickListener(new SpoilersToggleListener(this));
        sortExcitement.setOnClickListener(new SortByExcitementListener(this));
        sortTime.setOnClickListener(new SortByTimeListener(this));

        // Must come last: select needs the views found and the colors set above, or it would hit a
        // null view.
        loadSettings();
    }

    /**
     * Reads the stored state and redraws every switch. Runs again when the settings list returns,
     * since the same values can be changed there.
     */
    private void loadSettings() {
        isDarkTheme = App.getApp().isDarkTheme();
        alertsEnabled = UserSettingsPref.getInstance().isAlertsEnabled();
        spoilersEnabled = UserSettingsPref.getInstance().isSpoilersEnabled();
        isSortByExcitement = UserSettingsPref.getInstance().isSortByExcitement();

        // The two theme labels are drawn as opposites, so exactly one of them is selected.
        select(lightTheme, !isDarkTheme);
        select(darkTheme, isDarkTheme);
        handleAppAlerts();
        showSpoilers();
        // A false flag means time sorting, so one of the two sort labels is always selected.
        if (isSortByExcitement) {
            enableSortByExcitement();
        } else {
            enableSortByTime();
        }
    }

    /**
     * Only redraws; the alerts listener flips alertsEnabled, calls this, then stores and uploads
     * the value.
     */
    void handleAppAlerts() {
        alerts.setText(alertsEnabled ? "Alerts On" : "Alerts Off");
        select(alerts, alertsEnabled);
    }

    /**
     * Flips spoilers, stores and uploads the new value.
     */
    void handleAppSpoilersChanges() {
        spoilersEnabled = !spoilersEnabled;
        showSpoilers();
        UserSettingsPref.getInstance().setSpoilersEnabled(spoilersEnabled);
        Helper.uploadPreferenceData();
    }

    private void showSpoilers() {
        spoilers.setText(spoilersEnabled ? "Spoilers On" : "Spoilers Off");
        select(spoilers, spoilersEnabled);
    }

    void enableSortByExcitement() {
        select(sortExcitement, true);
        select(sortTime, false);
    }

    void enableSortByTime() {
        select(sortExcitement, false);
        select(sortTime, true);
    }

    /**
     * Marks the label selected or not and colors it: primary text color when selected, secondary
     * otherwise.
     */
    private void select(TextView view, boolean selected) {
        view.setSelected(selected);
        view.setTextColor(selected ? primaryColor : secondaryColor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2300 is the code SettingsListener uses; the result code isn't checked, so the switches
        // reload however the settings list closed.
        if (requestCode == 2300) {
            loadSettings();
        }
    }
}
