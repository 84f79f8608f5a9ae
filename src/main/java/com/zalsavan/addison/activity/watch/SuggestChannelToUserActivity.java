package com.zalsavan.addison.activity.watch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonActivity;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.WatchTab;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;

/**
 * After a team is favorited, asks whether to favorite the watch channel that carries it as well.
 * It opens only when such a channel exists and is not a favorite yet; yes stores the channel
 * favorite, uploads, and returns RESULT_OK.
 */
public class SuggestChannelToUserActivity extends BaseAddisonActivity implements View.OnClickListener {

    static final int REQUEST_CODE_SUGGEST_CHANNEL = 1004;
    private WatchTab channel;

    public static void startNewActivity(Context context, int teamId) {
        if (findChannel(teamId) != null) {
            context.startActivity(getStartIntent(context, teamId));
        }
    }

    /**
     * The fragment hears the result, so it can refresh what it shows of the favorites.
     */
    public static void startNewActivity(Fragment fragment, int teamId) {
        if (findChannel(teamId) != null) {
            fragment.startActivityForResult(getStartIntent(fragment.getContext(), teamId), REQUEST_CODE_SUGGEST_CHANNEL);
        }
    }

    private static Intent getStartIntent(Context context, int teamId) {
        Intent intent = new Intent(context, SuggestChannelToUserActivity.class);
        intent.putExtra("team_id", teamId);
        return intent;
    }

    /**
     * The channel list is cached once the watch tab has loaded; before that nothing is suggested.
     */
    private static WatchTab findChannel(int teamId) {
        return Helper.isEmpty(App.getApp().getWatchTabLists()) ? null
                : Helper.isOkToWatchChannelFavorite(String.valueOf(teamId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setDefaultConfiguration = false;
        Helper.setAppropriateTranslucentActivityOrientation(this);
        Helper.setAppropriateTranslucentActivityTheme(this);
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);

        channel = findChannel(getIntent().getIntExtra("team_id", -1));
        if (channel == null) {
            finish();
            return;
        }
        setContentView(R.layout.fragment_settings_favorite_league_suggestion);
        ((TextView) findViewById(R.id.title_fav_league)).setText(getString(R.string.option_favorite_a_league, channel.getTitle()));
        findViewById(R.id.option_fav_league_yes).setOnClickListener(this);
        findViewById(R.id.option_fav_league_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.option_fav_league_yes) {
            AlertsSettingsMap alerts = UserFavoritePref.getInstance().getAlertSetting();
            int leagueId = !Helper.isEmpty(channel.league_id) ? Integer.parseInt(channel.league_id) : -1;
            int sportId = !Helper.isEmpty(channel.sport_id) ? Integer.parseInt(channel.sport_id) : -1;
            FavoriteItem favItem = new FavoriteItem(FavoriteItem.TYPE_CHANNEL);
            favItem.id = channel.getId();
            favItem.alert = FavAlertStorageModel.from(alerts.getSetting(leagueId, sportId), alerts, favItem.type);
            UserFavoritePref.getInstance().addFavorite(favItem);
            Helper.uploadPreferenceData();
            setResult(Activity.RESULT_OK);
        }
        finish();
    }
}
