/*
 * Routes an incoming view URI by its host, then closes itself. A "debug_server" host stores the
 * chosen config name (plus an IP address when the name is "dynamic") and applies the resulting
 * server to the library configuration. Other hosts are acted on only once the "on_boarded" setting
 * is true: "debug_api" stores a debug config, "bracket" opens a tournament bracket screen, and the
 * two game hosts pull out a numeric game id and open the game screen. Any path that does not
 * return early ends by opening the splash screen and finishing the task's activities.
 */
package com.zalsavan.addison.activity.debug;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalsavan.addison.App;
import com.zalsavan.addison.activity.DestroyThisAfterUseActivity;
import com.zalsavan.addison.activity.SplashActivity;
import com.zalsavan.addison.activity.settings.BaseSettingActivity;
import com.zalsavan.addison.listener.AirshipPushReceiver;
import com.zalsavan.addison.network.ServerSettings;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.AddisonLib;

import java.util.List;

public class DeepLinkActivity extends BaseSettingActivity {
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		Intent intent = getIntent();
		// With no URI there is nothing to route, so the activity closes without the splash
		// fallback.
		if (intent == null || intent.getData() == null) {
			finish();
			return;
		}

		Uri data = intent.getData();
		if ("debug_server".equalsIgnoreCase(data.getHost())) {
			String confName = data.getQueryParameter("config_name");
			String ipAddress = data.getQueryParameter("ip_address");

			// A missing query parameter gives null, which is stored as given.
			App.getApp().setInvisibleSettings("config_name", confName);
			if ("dynamic".equalsIgnoreCase(confName)) {
				App.getApp().setInvisibleSettings("config_ip_address", ipAddress);
			}
			// Runs only after the settings are written, so the chosen server is worked out from
			// the new values before its type is handed to the library.
			ServerSettings.updateChosenServer();
			AddisonLib.getConfiguration().setServerDataModel(ServerSettings.CHOSEN_SERVER_TYPE);
		} else if (App.getApp().getInvisibleSetting("on_boarded", false)) {
			String gameId = null;
			List<String> segments = null;
			// A host matching no case leaves gameId null, so control falls through to the splash
			// screen.
			switch (data.getHost()) {
				case "debug_api": {
					String config = data.getQueryParameter("config");
					App.getApp().setInvisibleSettings("config", config);
					AddisonLib.getConfiguration().setDebugConfig(config);
					break;
				}
				case "bracket": {
					String tournamentId = data.getQueryParameter("tournament_id");
					int parsedTournamentId;
					// A missing or non-numeric tournament_id, such as "abc", breaks out of the
					// switch and ends at the splash screen.
					try {
						parsedTournamentId = Integer.parseInt(tournamentId);
					} catch (NumberFormatException e) {
						break;
					}

					Intent gotoBracket = new Intent(this, DestroyThisAfterUseActivity.class);
					gotoBracket.putExtra("name", "bracket");
					gotoBracket.putExtra("tournamentId", parsedTournamentId);
					// Clearing the task makes the bracket screen the only activity in it.
					gotoBracket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

					startActivity(gotoBracket);
					finish();
					return;
				}
				case "game":
					segments = data.getPathSegments();
					// For a URI whose path is "/123", the id is "123".
					gameId = segments.isEmpty() ? null : segments.get(0);
					break;
				case "scoresapp.nbcsports.com":
					// The game id follows the "game" path segment.
					segments = data.getPathSegments();
					int i = segments.indexOf("game");
					// For the path "/x/game/456", segments are [x, game, 456], i is 1 and the id
					// is "456"; a trailing "game" leaves gameId null.
					if (i >= 0 && i + 1 < segments.size()) {
						gameId = segments.get(i + 1);
					}
					break;
			}

			if (!Helper.isEmpty(gameId)) {
				try {
					startActivity(AirshipPushReceiver.getLaunchIntent(this, "Game", Integer.valueOf(Integer.parseInt(gameId)), 0));
					finish();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		Intent launcher = new Intent(this, SplashActivity.class);
		startActivity(launcher);
		// Closes this activity and those below it in the task that share its affinity.
		finishAffinity();
	}
}
