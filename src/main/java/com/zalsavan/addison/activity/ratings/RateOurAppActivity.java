package com.zalsavan.addison.activity.ratings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonActivity;
import com.zalsavan.addison.activity.watch.WatchFragment;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.libaddison.model.config.AppConfigModel;

/**
 * The rate-the-app prompt, shown over the Scores guide when the config's rating_prompt rules allow
 * it: enough time in this launch, enough launches (rate_start_count) and enough favorites. Once the
 * user answers (rate_last_version), it is asked again only after an upgrade, and only when the
 * config says on_upgrade.
 */
public class RateOurAppActivity extends BaseAddisonActivity {

    private static AppConfigModel.RatingPrompt ratingPrompt;
    private static long launchTime;
    private static boolean shownThisLaunch;

    /**
     * Called on every fresh MainActivity, which counts as one use of the app.
     */
    public static void setUp(Activity activity) {
        launchTime = SystemClock.elapsedRealtime();
        shownThisLaunch = false;
        App.getApp().setInvisibleSettings("rate_start_count", App.getApp().getInvisibleSetting("rate_start_count", 0) + 1);
    }

    /**
     * minimum_time is in seconds; 0 when the prompt is off.
     */
    public static long getMinLaunchTimeMs() {
        return ratingPrompt != null && ratingPrompt.enabled ? ratingPrompt.minimum_time * 1000L : 0;
    }

    public static void startIfItsOk(Activity activity) {
        if (ratingPrompt == null || !ratingPrompt.enabled || shownThisLaunch
                || SystemClock.elapsedRealtime() - launchTime < getMinLaunchTimeMs()
                || App.getApp().getInvisibleSetting("rate_start_count", 0) < ratingPrompt.minimum_uses
                || UserFavoritePref.getInstance().getAllFavorites().size() < ratingPrompt.minimum_favorites) {
            return;
        }
        int answeredVersion = App.getApp().getInvisibleSetting("rate_last_version", 0);
        if (answeredVersion > 0 && !(ratingPrompt.on_upgrade && answeredVersion < App.getApp().getAppVersionCode())) {
            return;
        }
        shownThisLaunch = true;
        activity.startActivity(new Intent(activity, RateOurAppActivity.class));
    }

    public static void updateAppConfig(AppConfigModel config) {
        ratingPrompt = config != null && config.features != null ? config.features.rating_prompt : null;
    }

    /**
     * Launches are counted afresh on a new version.
     */
    public static void onAppUpgraded() {
        App.getApp().setInvisibleSettings("rate_start_count", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_our_app);
        findViewById(R.id.rate_now).setOnClickListener(new RateNowListener(this));
        findViewById(R.id.no_thanks).setOnClickListener(new NoThanksListener(this));
        findViewById(R.id.send_feedback).setOnClickListener(new SendFeedbackListener(this));
    }

    boolean tryLaunchingApp(String packageName) {
        return WatchFragment.tryLaunchingApp(this, packageName);
    }

    /**
     * The answer is kept for this version, so the prompt stays away until an upgrade.
     */
    void userClickedNoThanks() {
        App.getApp().setInvisibleSettings("rate_last_version", App.getApp().getAppVersionCode());
        App.getApp().setInvisibleSettings("rate_start_count", 0);
        finish();
    }
}
