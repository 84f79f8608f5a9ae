/*
 * Shows the settings screen as a RecyclerView list that is rebuilt from stored preferences on
 * every resume. Each row tap is handled by its tag. getSettingsList builds the rows in display
 * order, including a summary of favorites and a TV provider line. onItemSelected either stores a
 * toggle's new value (often followed by Helper.uploadPreferenceData) or opens another screen.
 * Before leaving, most branches save the scroll state, which initUI reapplies after the rebuild.
 * The theme switch goes through ThemeRestartModalActivity with request code 9870, and a cancelled
 * result flips the row back.
 */
package com.zalsavan.addison.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonActivity;
import com.zalsavan.addison.activity.DestroyThisAfterUseActivity;
import com.zalsavan.addison.activity.favorites.DataReorderFragment;
import com.zalsavan.addison.activity.favorites.FavoritesContainerFragment;
import com.zalsavan.addison.activity.settings.accounts.UserAccountActivity;
import com.zalsavan.addison.activity.settings.favorites.UserFavoritesActivity;
import com.zalsavan.addison.activity.settings.provider.SettingTvProviderActivity;
import com.zalsavan.addison.activity.web.WebviewActivity;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.listener.AirshipPushReceiver;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.video.VideoActivity;
import com.zalsavan.addison.view.CustomPopupHandler;
import com.zalsavan.libaddison.data.DownloadPreferenceData;
import com.zalsavan.libaddison.data.UploadPreferenceData;
import com.zalsavan.libaddison.dataListeners.DownloadPreferenceDataResponse;
import com.zalsavan.libaddison.model.Provider;
import com.zalsavan.libaddison.model.UserModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserSettingsActivity extends BaseAddisonActivity implements UserSettingsAdapter.UserSelectedListener {

	private static final String LOG_TAG = "UserSettingsActivity";
	private UserSettingsAdapter adapter;
	private CustomPopupHandler customPopupHandler;
	private RecyclerView recyclerView;
	/**
	 * Layout-manager state captured just before another screen opens. It is never cleared, so each
	 * later resume restores the most recently captured position.
	 */
	private Parcelable state;
	/**
	 * listPos of the theme row, kept from the tap until onActivityResult so that a cancelled
	 * restart reverts the same row.
	 */
	private int settingPos;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_settings);
		// Drives the spoiler warning popup shown from the "spoiler" branch of onItemSelected.
		customPopupHandler = new CustomPopupHandler(findViewById(R.id.global_spoilers_warning));
		setActionBar();
	}

	/**
	 * Building the list here rather than in onCreate means that values changed on child screens,
	 * such as favorites or TV provider, appear when the user comes back.
	 */
	@Override protected void onResume() {
		super.onResume();
		// Paired with stopTrackingLifeCycle in onPause, so tracking covers only the time the
		// screen is in the foreground.
		AnalyticsTracker.getInstance().startTrackingLifeCycle(this);
		initUI();
	}

	@Override protected void onPause() {
		super.onPause();
		AnalyticsTracker.getInstance().stopTrackingLifeCycle(this);
	}

	/**
	 * A new adapter is created on every call. The saved state is restored after setAdapter so the
	 * position applies to the new rows.
	 */
	private void initUI() {
		List<UserSettingsAdapter.UserSettings> list = getSettingsList();
		adapter = new UserSettingsAdapter(list, this, this);
		recyclerView = (RecyclerView) findViewById(R.id.user_settings);
		recyclerView.setAdapter(adapter);
		if(state != null){
			recyclerView.getLayoutManager().onRestoreInstanceState(state);
		}
	}

	private void setActionBar() {
		((TextView) findViewById(R.id.tv_back_title)).setText("Done");
		((TextView) findViewById(R.id.tv_screen_title)).setText("Settings");
		// The "Done" back area simply finishes the screen; toggles have already been saved as they
		// were tapped.
		findViewById(R.id.container_back).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Rows are added in the order they appear on screen. The tags given to link and toggle rows
	 * are the keys onItemSelected switches on.
	 */
	private List<UserSettingsAdapter.UserSettings> getSettingsList() {
		List<UserSettingsAdapter.UserSettings> list = new ArrayList<>();

		UserModel userModel = UserSettingsPref.getInstance().getUser();
		// Stays null when no user is stored.
		String emailId = userModel == null ? null : userModel.emailId;

		Map<String, FavoriteItem> favoritesMap = UserFavoritePref.getInstance().getAllFavorites();
		List<String> leagues = new ArrayList<>();
		List<String> leagueGroups = new ArrayList<>();
		List<String> teams = new ArrayList<>();

		// In a non-Olympics app, Olympic favorites are skipped. An item is listed only if App
		// resolves its id for its type; any other type leaves targetList null, so the item is
		// dropped.
		if (!Helper.isEmpty(favoritesMap)) {
			boolean isOlyApp = App.getApp().isOlympicsApp();
			for (FavoriteItem item : favoritesMap.values()) {
				if (!isOlyApp && item.isOlympics) {
					continue;
				}
				List<String> targetList = null;
				boolean showInShortList = false;
				// 0 = team, 1 = league, 2 = league group
				switch (item.type) {
				case 0:
					targetList = teams;
					showInShortList = App.getApp().getFavoriteTeamByTeamId(item.id) != null;
					break;
				case 1:
					targetList = leagues;
					showInShortList = App.getApp().getLeagueById(item.id) != null;
					break;
				case 2:
					targetList = leagueGroups;
					showInShortList = App.getApp().getLeagueGroupById(item.id) != null;
					break;
				}
				if (targetList != null && showInShortList) {
					targetList.add(item.getFavoriteSSName());
				}
			}
		}
		// Order is all leagues, then league groups, then teams. For example, leagues ["A"], no
		// groups and teams ["B", "C"] join to "A, B, C". With no favorites the result is an empty
		// string.
		List<String> allFavorites = new ArrayList<>();
		if (!Helper.isEmpty(leagues)) {
			allFavorites.addAll(leagues);
		}
		if (!Helper.isEmpty(leagueGroups)) {
			allFavorites.addAll(leagueGroups);
		}
		if (!Helper.isEmpty(teams)) {
			allFavorites.addAll(teams);
		}
		String favoritesStr = TextUtils.join(", ", allFavorites);

		Provider provider = UserSettingsPref.getInstance().getProvider();
		// Stays empty when no provider is stored; otherwise it is the stored zip, provider name
		// and location joined by single spaces.
		String tvProviderStr = "";
		if (provider != null) {
			tvProviderStr = UserSettingsPref.getInstance().getProviderZip() + " " + provider.name + " " + provider.location;
		}

		UserSettingsAdapter.UserSettings.creatingNewList();

		list.add(new UserSettingsAdapter.UserSettings(7,
				"Select your homepage"));
		list.add(new UserSettingsAdapter.UserSettings());

		// This row exists only in the Olympics app, so positions of later rows differ between the
		// two apps.
		if (App.getApp().isOlympicsApp()) {
			list.add(new UserSettingsAdapter.UserSettings(5));
		}

		list.add(UserSettingsAdapter.UserSettings.createNewLine());

		list.add(new UserSettingsAdapter.UserSettings(7,
				"Manage Alerts"));
		// Toggle rows take the current value, the off label, the on label and the tag.
		list.add(new UserSettingsAdapter.UserSettings(
				UserSettingsPref.getInstance().isAlertsEnabled(),
				"Alerts Off",
				"Alerts On",
				"alerts"));
		// Breaking News is built disabled whenever alerts were off when the list was made.
		list.add(new UserSettingsAdapter.UserSettings(
				UserSettingsPref.getInstance().isEditorialAlertsEnabled(),
				"Breaking News Off",
				"Breaking News On",
				"editorial").setEnabled(UserSettingsPref.getInstance().isAlertsEnabled()));
		list.add(new UserSettingsAdapter.UserSettings(
				UserSettingsPref.getInstance().isPlayerAlertsEnabled(),
				"Player News Off",
				"Player News On",
				"player_alerts"));
		list.add(UserSettingsAdapter.UserSettings.createNewLine());
		list.add(new UserSettingsAdapter.UserSettings(7,
				"Customize Your Scores Experience"));
		list.add(new UserSettingsAdapter.UserSettings(
				UserSettingsPref.getInstance().isSortByExcitement(),
				"Sort By Time",
				"Sort By Excitement",
				"sort_by"));
		// The extra hasConflict() argument marks the spoiler row as one that may trigger the
		// warning popup.
		list.add(new UserSettingsAdapter.UserSettings(
				UserSettingsPref.getInstance().isSpoilersEnabled(),
				"Spoilers Off",
				"Spoilers On",
				"spoiler",
				hasConflict()));
		list.add(UserSettingsAdapter.UserSettings.createNewThinLine());
		list.add(new UserSettingsAdapter.UserSettings(7, "Group by League"));
		list.add(new UserSettingsAdapter.UserSettings(UserSettingsPref.getInstance().isGuideGroupByLeagues(),
				"Off", "On", "league_grouping"));

		list.add(UserSettingsAdapter.UserSettings.createNewThinLine());
		list.add(new UserSettingsAdapter.UserSettings(7, "Theme"));
		// The row is on for any theme except "dark", compared ignoring case. For example, "light"
		// gives on (Light Theme) and "DARK" gives off (Dark Theme).
		list.add(new UserSettingsAdapter.UserSettings(!"dark".equalsIgnoreCase(App.getApp().getSelectedTheme()),
				"Dark Theme", "Light Theme", "theme_switch"));

		list.add(UserSettingsAdapter.UserSettings.createNewLine());

		list.add(new UserSettingsAdapter.UserSettings(6));

		list.add(UserSettingsAdapter.UserSettings.createNewLine());
		// Link rows take a title, a subtitle and a tag. emailId may be null here.
		list.add(new UserSettingsAdapter.UserSettings("Account", emailId, "account"));
		list.add(new UserSettingsAdapter.UserSettings("Favorites", favoritesStr, "favourite"));
		list.add(new UserSettingsAdapter.UserSettings("TV Info",
				tvProviderStr, "tv_info"));
		list.add(new UserSettingsAdapter.UserSettings("Feedback",
				"", "feedback"));
		list.add(new UserSettingsAdapter.UserSettings("About",
				"", "about"));
		list.add(new UserSettingsAdapter.UserSettings("Terms of Use",
				"", "terms"));
		list.add(new UserSettingsAdapter.UserSettings("Privacy Policy",
				"", "privacy"));
		list.add(new UserSettingsAdapter.UserSettings("Do Not Sell My Personal Information",
				"", "personal_info"));
		// Add the licenses
		list.add(new UserSettingsAdapter.UserSettings("Licenses",
				"", "licenses"));
		// Appended last, so the DeepLink row, when present, always follows Licenses.
		addDeepLinkIfRequired(list);

		return list;
	}

	/**
	 * For toggle rows, setting.isOn already holds the new value when this runs, which is why those
	 * branches store it directly.
	 */
	@Override public void onItemSelected(final UserSettingsAdapter.UserSettings setting) {
		Log.e(LOG_TAG, "onItemSelected " + setting.tag);
		switch (setting.tag) {
			// Without a connection the method returns before saving scroll state or tracking
			// anything.
			case "personal_info": {
				if (!Helper.isInternetConnected()) {
					Helper.showNoInternetError(UserSettingsActivity.this);
					return;
				}
				state = recyclerView.getLayoutManager().onSaveInstanceState();
				AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
						.addAction("Settings:Privacy")
						.addSection(TrackerTags.Section.SETTINGS)
						.build());
				// The web rows differ only in the tracked action and the "l_op" value passed to
				// WebviewActivity. This one tracks the same action as "privacy".
				Intent intent = new Intent(UserSettingsActivity.this, WebviewActivity.class);
				intent.putExtra("title", setting.primaryText);
				intent.putExtra("l_op", "l_op_pinfo");
				UserSettingsActivity.this.startActivity(intent);
				break;
			}
			// Each reorder branch passes a DataReorderFragment constant, which
			// ReorderActivitySetting forwards to the fragment it hosts.
			case "nav_reorder":
				state = recyclerView.getLayoutManager().onSaveInstanceState();
				startActivity(ReorderActivitySetting.getIntent(UserSettingsActivity.this,
						DataReorderFragment.REORDER_NAV));
				break;
			case "reset_tabs":
				// Only sets the flag in App; nothing on this screen changes.
				App.getApp().setResetTabs(true);
				break;
			case "theme_switch": {
				// The position and scroll state are recorded before the modal opens, because the
				// outcome arrives later in onActivityResult.
				settingPos = setting.listPos;
				state = recyclerView.getLayoutManager().onSaveInstanceState();
				Intent intent = new Intent(this, ThemeRestartModalActivity.class);
				startActivityForResult(intent, 9870);
				break;
			}
			case "homepage_reorder":
				state = recyclerView.getLayoutManager().onSaveInstanceState();
				startActivity(ReorderActivitySetting.getIntent(UserSettingsActivity.this,
						DataReorderFragment.TAB_HOME_TAB_COLUMNS));
				break;
			case "rotoworld_reorder":
				state = recyclerView.getLayoutManager().onSaveInstanceState();
				startActivity(ReorderActivitySetting.getIntent(UserSettingsActivity.this, DataReorderFragment.TAB_ROTOWORLD_COLUMNS));
				break;
			case "sports_talk_reorder":
				state = recyclerView.getLayoutManager().onSaveInstanceState();
				startActivity(ReorderActivitySetting.getIntent(UserSettingsActivity.this, DataReorderFragment.TAB_SPORTS_TALK));
				break;
			case "fav_reorder":
				// With an empty reorder list, the screen closes with result 1003 instead of
				// opening the reorder screen.
				if (!Helper.isEmpty(FavoritesContainerFragment.getFavoriteReorderList())) {
					state = recyclerView.getLayoutManager().onSaveInstanceState();
					startActivity(ReorderActivitySetting.getIntent(UserSettingsActivity.this, DataReorderFragment.TAB_FAVORITES));
				} else {
					setResult(1003);
					finish();
				}
				break;
			case "video":
				VideoActivity.startTestVideo(UserSettingsActivity.this);
				break;
			case "sort_by":
				// The tag itself is used as the preference key.
				UserSettingsPref.getInstance().writeBoolean(setting.tag, setting.isOn);
				break;
			case "spoiler":
				// hasConflict() returns true, so switching spoilers off always forces the row back
				// on and asks first. Nothing is stored until the user confirms.
				if (!setting.isOn && hasConflict()) {
					setting.isOn = true;
					adapter.notifyItemChanged(setting.listPos);

					customPopupHandler.show("Note:", getString(R.string.message_warning_spoiler),
							"turn spoilers off", "keep spoilers on", new CustomPopupHandler.IOptionListener() {
								@Override public void onPositiveSelected() {
									// Confirmed: the row goes off, and the value is saved and
									// uploaded.
									setting.isOn = false;
									adapter.notifyItemChanged(setting.listPos);
									UserSettingsPref.getInstance().setSpoilersEnabled(setting.isOn);
									Helper.uploadPreferenceData();
								}

								// Declined: the row was already set back on and nothing was saved,
								// so no work is needed.
								@Override public void onNegativeSelected() {
								}
							});
				} else {
					// Switching spoilers on needs no confirmation.
					UserSettingsPref.getInstance().setSpoilersEnabled(setting.isOn);
					Helper.uploadPreferenceData();
				}
				break;
			case "brackets":
				startActivity(new Intent(this, DestroyThisAfterUseActivity.class));
				break;
			case "reset_rate":
				// Both rate counters are reset to 0.
				App.getApp().setInvisibleSettings("rate_last_version", 0);
				App.getApp().setInvisibleSettings("rate_start_count", 0);
				break;
			case "push":
				AirshipPushReceiver.handlePushMessage(this, AirshipPushReceiver.getTwitchTestAlert());
				break;
			case "download":
				// Uses the stored cookie. The result goes to a new DownloadPreferenceDataResponse,
				// not back to this screen.
				DownloadPreferenceData downloadPreferenceData = new DownloadPreferenceData(UserSettingsPref.getInstance().getCookie(), new DownloadPreferenceDataResponse());
				downloadPreferenceData.getData();
				break;
			case "upload":
				// Sends the Olympics flag and a null third argument.
				UploadPreferenceData uploadPreferenceData = new UploadPreferenceData(UserSettingsPref.getInstance().getCookie(),
						App.getApp().isOlympicsApp(), null);
				uploadPreferenceData.getData();
				break;
			case "favourite":
				state = recyclerView.getLayoutManager().onSaveInstanceState();
				startActivity(new Intent(this, UserFavoritesActivity.class));
				break;
			case "tv_info":
				state = recyclerView.getLayoutManager().onSaveInstanceState();
				startActivity(new Intent(this, SettingTvProviderActivity.class));
				break;
			case "editorial":
				// The alert toggles save locally and then upload preferences, in that order, so
				// the upload carries the new value.
				UserSettingsPref.getInstance().setEditorialAlertsEnabled(setting.isOn);
				Helper.uploadPreferenceData();
				break;
			case "alerts":
				UserSettingsPref.getInstance().setAlertsEnabled(setting.isOn);
				Helper.uploadPreferenceData();
				break;
			case "player_alerts":
				UserSettingsPref.getInstance().setPlayerAlertsEnabled(setting.isOn);
				Helper.uploadPreferenceData();
				break;
			case "licenses":
				if (!Helper.isInternetConnected()) {
					Helper.showNoInternetError(UserSettingsActivity.this);
					return;
				}
				state = recyclerView.getLayoutManager().onSaveInstanceState();
				Intent intent = new Intent(UserSettingsActivity.this, WebviewActivity.class);
				intent.putExtra("title", setting.primaryText);
				intent.putExtra("l_op", "l_op_lis");
				UserSettingsActivity.this.startActivity(intent);
				break;
			case "league_grouping":
				// Saved only locally; unlike the alert and spoiler toggles, this branch makes no
				// upload call.
				UserSettingsPref.getInstance().setGuideGroupByLeagues(setting.isOn);
				break;
			case "privacy":
				if (!Helper.isInternetConnected()) {
					Helper.showNoInternetError(UserSettingsActivity.this);
					return;
				}
				state = recyclerView.getLayoutManager().onSaveInstanceState();
				AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
						.addAction("Settings:Privacy")
						.addSection(TrackerTags.Section.SETTINGS)
						.build());
				// Tracked as "Settings:Privacy", the same action used by "personal_info".
				Intent intent1 = new Intent(UserSettingsActivity.this, WebviewActivity.class);
				intent1.putExtra("title", setting.primaryText);
				intent1.putExtra("l_op", "l_op_pp");
				UserSettingsActivity.this.startActivity(intent1);
				break;
			case "terms":
				if (!Helper.isInternetConnected()) {
					Helper.showNoInternetError(UserSettingsActivity.this);
					return;
				}
				state = recyclerView.getLayoutManager().onSaveInstanceState();
				AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
						.addAction("Settings:Terms")
						.addSection(TrackerTags.Section.SETTINGS)
						.build());
				Intent intent2 = new Intent(UserSettingsActivity.this, WebviewActivity.class);
				intent2.putExtra("title", setting.primaryText);
				intent2.putExtra("l_op", "l_op_tou");
				UserSettingsActivity.this.startActivity(intent2);
				break;
			case "about":
				if (!Helper.isInternetConnected()) {
					Helper.showNoInternetError(UserSettingsActivity.this);
					return;
				}
				state = recyclerView.getLayoutManager().onSaveInstanceState();
				AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
						.addAction("Settings:About")
						.addSection(TrackerTags.Section.SETTINGS)
						.build());
				Intent intent3 = new Intent(UserSettingsActivity.this, WebviewActivity.class);
				intent3.putExtra("title", setting.primaryText);
				intent3.putExtra("l_op", "l_op_abt");
				UserSettingsActivity.this.startActivity(intent3);
				break;
			case "feedback":
				// Unlike the web rows, feedback has no internet check before sending the email.
				state = recyclerView.getLayoutManager().onSaveInstanceState();
				AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
						.addAction("Settings:Feedback")
						.addSection(TrackerTags.Section.SETTINGS)
						.build());
				Helper.sendFeedbackEmail(UserSettingsActivity.this);
				break;
			case "account":
				// Falls through into default, which only breaks.
				state = recyclerView.getLayoutManager().onSaveInstanceState();
				startActivity(new Intent(this, UserAccountActivity.class));
			default:
				break;
		}
	}

	/**
	 * Adds a debug row when the invisible "config" setting is non-empty. For a value v its
	 * subtitle is "debug: " + v.
	 */
	private void addDeepLinkIfRequired(List<UserSettingsAdapter.UserSettings> list) {
		String deepLinkIfUsed = App.getApp().getInvisibleSetting("config",
				"");

		String deepLinkIf = null;
		if (!Helper.isEmpty(deepLinkIfUsed)) {
			deepLinkIf = "debug: " + deepLinkIfUsed;
		}

		if (deepLinkIf != null) {
			list.add(new UserSettingsAdapter.UserSettings("DeepLink", deepLinkIf, "DeepLink"));
		}
	}

	/**
	 * Returns true unconditionally, so the spoiler row is built with the flag set and every
	 * switch-off goes through the popup.
	 */
	public static boolean hasConflict(){
		return true;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 9870 matches the request code used by the "theme_switch" branch. On RESULT_OK the app
		// has already been relaunched, so there is nothing to do.
		if (9870 == requestCode) {
			// Theme change was cancelled: revert the toggle
			if (resultCode == Activity.RESULT_CANCELED) {
				// Flips the stored row back to its state before the tap. Both the cancel and the
				// dismiss listeners send RESULT_CANCELED.
				adapter.getItem(settingPos).isOn = !adapter.getItem(settingPos).isOn;
				adapter.notifyItemChanged(settingPos);
			}
		}
	}
}
