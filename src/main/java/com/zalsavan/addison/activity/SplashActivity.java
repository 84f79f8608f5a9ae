/*
 * Runs the launch screen. When the stored database name differs from the chosen server's, it wipes
 * the preferences. It then asks for the app config and, after that, the pending server messages.
 * The messages are shown one at a time in a web view, in id order, and text messages wait for
 * their button before the next one. Once the queue is empty, mayBeTransition starts the rotating
 * loading captions, requests sports info and signs in. The sports path may refresh favorite
 * players before doLastStep opens onboarding or the main screen. The messagesLoaded flag, shared
 * with onInternetChanged, keeps that final stage from running twice.
 */
package com.zalsavan.addison.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.onboarding.OnboardingStep1Activity;
import com.zalsavan.addison.activity.ratings.RateOurAppActivity;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.dataListeners.UpdateDeviceDataResponse;
import com.zalsavan.addison.network.ServerSettings;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.data.GetAppConfigData;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetMessageData;
import com.zalsavan.libaddison.data.GetPlayersInfo;
import com.zalsavan.libaddison.data.GetSportInfoData;
import com.zalsavan.libaddison.data.SignInData;
import com.zalsavan.libaddison.data.UpdateDeviceData;
import com.zalsavan.libaddison.data.UploadPreferenceData;
import com.zalsavan.libaddison.dataListeners.GetSportInfoDataResponse;
import com.zalsavan.libaddison.model.Messages;
import com.zalsavan.libaddison.model.PlayerInfo;
import com.zalsavan.libaddison.model.config.AppConfigModel;
import com.zalsavan.libaddison.model.player.PlayerDataModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.urbanairship.UAirship;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

/**
 * Extends BaseAddisonActivity, whose onInternetChanged hook is overridden below to resume the flow
 * after a reconnect.
 */
public class SplashActivity extends BaseAddisonActivity {

    /**
     * Delay in milliseconds between loading captions; with eight captions one full cycle takes 8 ×
     * 700 = 5600 ms.
     */
    private static final int MESSAGE_CHANGE_TIME = 700;
    private View loadingView;
    private TextView loadingTv;

    /**
     * Runs the delayed queue steps and the caption rotation on the main thread; onDestroy clears
     * all of its pending callbacks.
     */
    private Handler messageHandler;
    private VideoView videoView;
    private View videoContainer;
    /**
     * onResume restarts the video while this is true; onTransitionComplete clears it.
     */
    private boolean showingVideo;
    /**
     * Becomes true on the first mayBeTransition call and is never reset, so the final stage runs
     * at most once per activity instance.
     */
    private boolean messagesLoaded;
    /**
     * When this is null, doLastStep opens the next screen at once without waiting on the image.
     */
    private ImageView splash_image;
    /**
     * Inflated from the ViewStub on the first message and reused for later ones, since a ViewStub
     * can inflate only once.
     */
    private View globalMessagesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views that setContentView
        // inflates.
        App.getApp().setAppropriateTheme();
        super.onCreate(savedInstanceState);
        // Empties the teams league menu on each launch.
        UserFavoritePref.getInstance().setTeamsLeagueMenu("", "");
        setContentView(R.layout.activity_splash);

        ServerSettings.setServer(ServerSettings.CHOSEN_SERVER_TYPE.getId());
        // The default for the stored name is the chosen server type's own database name, so a
        // launch with no stored value clears nothing.
        if (!App.getApp().getInvisibleSetting("last_server_database", ServerSettings.CHOSEN_SERVER_TYPE.getDatabaseName()).equals(ServerSettings.getServer().getDatabaseName())) {
            UserSettingsPref.getInstance().clearPreferences();
            UserFavoritePref.getInstance().clearPreferences();
            App.getApp().clearInvisibleSettings();
            // The server and config name are set again after clearInvisibleSettings, and the
            // library is given the same server model.
            ServerSettings.setServer(ServerSettings.CHOSEN_SERVER_TYPE.getId());
            App.getApp().setInvisibleSettings("config_name", ServerSettings.CHOSEN_SERVER_TYPE.getEnumName());
            AddisonLib.getConfiguration().setServerDataModel(ServerSettings.getServer());
        }
        // Stored on each launch so the next launch can compare against it.
        App.getApp().setInvisibleSettings("last_server_database", ServerSettings.CHOSEN_SERVER_TYPE.getDatabaseName());

        messageHandler = new Handler();
        videoView = (VideoView) findViewById(R.id.splash_video);
        loadingView = findViewById(R.id.splash_loading_view);
        loadingTv = (TextView) findViewById(R.id.splash_loading_text);
        videoContainer = findViewById(R.id.splash_video_layout);

        // The config and the season prompts are requested side by side; only the config chain
        // leads on to the next screen.
        fetchAppConfiguration();
        // Reset to zero on each launch; it stays zero unless the request succeeds and
        // updateSeasonPromptMessages stamps it.
        App.getApp().setInvisibleSettings("season_prompt_msg_req", 0L);
        fetchSeasonPromptMessages();
    }

    /**
     * The season prompts, asked for once a launch; updateSeasonPromptMessages stores them and
     * stamps "season_prompt_msg_req" with the time of the answer.
     */
    private void fetchSeasonPromptMessages() {
        HashMap<String, String> params = new HashMap<>();
        params.put("season_prompt", "true");
        // Both error callbacks are empty, so a failed prompt request neither shows an error nor
        // holds up the launch.
        new GetMessageData(params, new GetDataResponse<Messages>() {
            @Override
            public void onSuccess(Messages response) {
                App.getApp().updateSeasonPromptMessages(response);
            }

            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        }).getData();
    }


    private void fetchAppConfiguration(){
        GetAppConfigData getAppConfigData = new GetAppConfigData(new GetDataResponse<AppConfigModel>() {
            @Override
            public void onSuccess(AppConfigModel response) {
                App.getApp().addAppConfigData(response);
                App.getApp().setIsOlympics();
                RateOurAppActivity.updateAppConfig(response);
                // Messages are requested after the config succeeds. If the config fails with no
                // connection, the flow waits here until onInternetChanged retries.
                fetchMessages();
            }

            @Override
            public void onError(VolleyError error) {
                // A no-connection error is shown to the user. Other Volley errors go on to the
                // messages without the config.
                if(error instanceof NoConnectionError){
                    Helper.showNoInternetError(SplashActivity.this);
                } else {
                    fetchMessages();
                }
            }

            // A server error with a code shows a message and does not call fetchMessages; when the
            // message text is empty, the code is shown instead.
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (Helper.isEmpty(errorMsg)) {
                    Helper.showError(SplashActivity.this, errorCode);
                } else {
                    Helper.showError(SplashActivity.this, errorMsg);
                }
            }
        });
        getAppConfigData.getData();
    }

    private void fetchMessages() {
        // With no connection nothing is requested; onInternetChanged calls this again after a
        // reconnect while messagesLoaded is false.
        if(Helper.isInternetConnected()) {
            // Passes the last acknowledged message id, the stored last version and the current
            // version code to the request.
            GetMessageData data = new GetMessageData(App.getApp().getLastMessage(),App.getApp().getLastVersion(), App.getApp().getAppVersionCode(), new GetDataResponse<Messages>() {
                @Override
                public void onSuccess(Messages response) {
                    SplashActivity.this.handleMessages(response);
                }

                @Override
                public void onError(VolleyError error) {
                    // As with the config, a no-connection error is shown, and any other Volley
                    // error goes straight on to mayBeTransition.
                    if(error instanceof NoConnectionError){
                        Helper.showNoInternetError(SplashActivity.this);
                    } else {
                        mayBeTransition();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // A server error shows a message and does not reach mayBeTransition.
                    if (Helper.isEmpty(errorMsg)) {
                        Helper.showError(SplashActivity.this, errorCode);
                    } else {
                        Helper.showError(SplashActivity.this, errorMsg);
                    }
                }
            });
            data.getData();
        }
    }

    private void handleMessages(Messages messages){
        // With no messages the version check still runs here, and the null queue then goes
        // straight to mayBeTransition.
        if(Helper.isEmpty(messages.messages)){
            checkAndUpgradeVersion();
            handleMessages((Queue<Messages.Message>)null);
        }else{
            // Sorts the list in place by id through Helper.compare, so the display order follows
            // that comparison rather than the server's order.
            Collections.sort(messages.messages, new Comparator<Messages.Message>() {
                @Override
                public int compare(Messages.Message lhs, Messages.Message rhs) {
                    return Helper.compare(lhs.id,rhs.id);
                }
            });
            // A LinkedList copy serves as the queue that the overload below drains one message per
            // step.
            handleMessages(new LinkedList<>(messages.messages));
        }
    }

    /**
     * Shows one message per call: video messages are skipped after 100 ms, text messages wait for
     * their button, and an empty or null queue ends in mayBeTransition.
     */
    private void handleMessages(final Queue<Messages.Message> messagesQueue){
        Helper.log("SplashTag","handleMessages messagesQueue "+Helper.isEmpty(messagesQueue));
        if( !Helper.isEmpty(messagesQueue)){
            // poll removes the head, so each later call sees only the rest of the queue.
            final Messages.Message message = messagesQueue.poll();
            // A message with play_video is not displayed; its id is saved as the last message and
            // the next one follows after 100 ms.
            if (!Helper.isEmpty(message.play_video)) {
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SplashActivity.this.handleMessages(messagesQueue);
                    }
                }, 100);

                App.getApp().setLastMessage(message.id);
            } else {
                // Default label when the server sends none.
                String buttonText = Helper.isEmpty(message.button_text) ? "Continue" : message.button_text;
                showMessageView(message.content, buttonText, new IOnMessageAcknowledge() {
                    @Override
                    public boolean onAcknowledged() {
                        // The version check runs on each acknowledgement, before the link is
                        // looked at.
                        checkAndUpgradeVersion();
                        if (Helper.isEmpty(message.button_link)) {
                            // A force-upgrade message with no link returns false, so the view
                            // stays visible and the queue does not advance.
                            if (message.force_upgrade) {
                                return false;
                            }
                            // The next message is posted rather than called directly, so the click
                            // handler first gets true and hides the view; the next call then makes
                            // it visible again.
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SplashActivity.this.handleMessages(messagesQueue);
                                }
                            }, 100);
                            // The id is saved only once the message has been acknowledged.
                            App.getApp().setLastMessage(message.id);
                        } else if(URLUtil.isValidUrl(message.button_link)){
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.button_link));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "No application to handle this action", Toast.LENGTH_LONG).show();
                            }
                            return false;
                        }
                        // Also reached for a non-empty link that is not a valid URL: the view
                        // hides and no next message is posted.
                        return true;
                    }
                });
            }
        }else {
            mayBeTransition();

        }
    }

    /**
     * Requests sports info and signs in without waiting for the answer. Every sports callback ends
     * in doLastStep, and the sign-in result does not affect navigation.
     */
    private void fetchSportsInfo() {
        GetSportInfoData getSportInfoData = new GetSportInfoData(new GetSportInfoDataResponse() {
            @Override
            public void onSuccess(final JSONObject response) {
                // The response handling and the favorite scan run on a background executor, not
                // the main thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Hands the response to the superclass onSuccess of
                        // GetSportInfoDataResponse before the favorite-player work.
                        callSuper(response);

                        Map<String, FavoriteItem> allFav = UserFavoritePref.getInstance().getAllFavorites();
                        List<String> players = new ArrayList<>();
                        if (!Helper.isEmpty(allFav)) {
                            for (FavoriteItem favoriteItem : allFav.values()) {
                                if (favoriteItem.type == 8) // check favorites is of type player
                                    players.add(String.valueOf(favoriteItem.id));
                            }
                        }
                        DateTime dt = DateTime.now(DateTimeZone.UTC);
                        // With no stored cache time the default is now, so the difference is zero
                        // and no refresh happens. For example, a stored 1,000 ms and a current
                        // 43,201,000 ms give 43,200,000, which triggers the refresh.
                        long lastTime = AddisonLibApp.getApp().getInvisibleSettingLong("players_cache_time", dt.getMillis());
                        // refresh favorite players at most every 12 hours
                        if (!Helper.isEmpty(players) && (dt.getMillis() - lastTime >= 43200000L)) {

                            // All three outcomes end in doLastStep, so a failed player request
                            // still moves the launch on.
                            GetPlayersInfo allvalues = new GetPlayersInfo(new GetDataResponse<List<PlayerInfo>>() {
                                @Override
                                public void onSuccess(final List<PlayerInfo> response) {
                                    // Converted on a background thread into PlayerDataModel items
                                    // and passed to reloadFavoritePlayers; an empty response
                                    // reloads an empty list.
                                    AsyncTask.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            final List<PlayerDataModel> playerInfosList = new ArrayList<>();
                                            if (!LibHelper.isEmpty(response)) {

                                                for (PlayerInfo playerInfo : response) {
                                                    playerInfosList.add(new PlayerDataModel(playerInfo));
                                                }
                                            }
                                            AddisonLibApp.getApp().reloadFavoritePlayers(playerInfosList);

                                            doLastStep();
                                        }
                                    });
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    doLastStep();
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    doLastStep();
                                }
                            }, players);
                            allvalues.getData();
                        } else {
                            doLastStep();

                        }
                    }
                });
            }

            // A named helper is needed because super inside the anonymous Runnable would refer to
            // Runnable's superclass, not to GetSportInfoDataResponse.
            void callSuper(JSONObject response) {
               super.onSuccess(response);
            }

            // If sports info fails, the splash still goes on to doLastStep.
            @Override
            public void onError(VolleyError error) {
                doLastStep();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                doLastStep();
            }
        });
        getSportInfoData.getData();
        // Sign-in starts as soon as the sports request is sent, not after it answers.
        doSignIn();
    }

    /**
     * Picks the next screen from the "on_boarded" setting, defaulting to onboarding when it is
     * unset.
     */
    private void doLastStep() {
        if(splash_image != null) {
            splash_image.post(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = splash_image.getDrawable();
                    if(drawable instanceof AnimationDrawable){
                        ((AnimationDrawable)drawable).setOneShot(true);
                    }
                    // Waits 500 ms after the post before launching.
                    splash_image.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (App.getApp().getInvisibleSetting("on_boarded", false)) {
                                launchGuideActivity();
                            } else {
                                launchOnboardStep1Activity();
                            }
                        }
                    },500L);
                }
            });
        }else{
            if (App.getApp().getInvisibleSetting("on_boarded", false)) {
                launchGuideActivity();
            } else {
                launchOnboardStep1Activity();
            }
        }

    }

    private void doSignIn() {
        // The stored cookie is sent as the JWT, with null for the other two arguments.
        String jwtToken = UserSettingsPref.getInstance().getCookie();
        SignInData signInData = new SignInData(null, null, jwtToken, new GetDataResponse<String>() {
            @Override
            public void onSuccess(String response) {

                // The response is stored as the new cookie, and the cookie read back is what the
                // device update uses.
                UserSettingsPref.getInstance().addCookie(response);
                String registrationId = UAirship.shared().getPushManager().getChannelId();
                String jwtToken = UserSettingsPref.getInstance().getCookie();
                String cachedChannelId = App.getApp().getCachedChanelId();
                Helper.log("SplashTag", "signInData success " + registrationId);

                // The device update is sent only when the push channel id and the cookie are both
                // present and the channel differs from the cached one.
                if (!Helper.isEmpty(registrationId) && !Helper.isEmpty(jwtToken) && !cachedChannelId.equals(registrationId)) {

                    UpdateDeviceData updateDeviceData = new UpdateDeviceData(registrationId, UserSettingsPref.getInstance().getCookie(), new UpdateDeviceDataResponse(registrationId));
                    updateDeviceData.getData();
                }
            }

            // Sign-in failures are only logged.
            @Override
            public void onError(VolleyError error) {
                Helper.log("SplashTag", "signInData error");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Helper.log("SplashTag", "signInData error " + errorMsg);
            }
        });
        signInData.getData();
    }

    private void launchOnboardStep1Activity() {
        Intent intent = new Intent(SplashActivity.this, OnboardingStep1Activity.class);
        startActivity(intent);
        // finish removes the splash from the back stack, so Back does not return to it.
        finish();
    }

    private void launchGuideActivity() {
        // The default league menu is set only on this path, not on the way to onboarding.
        UserFavoritePref.getInstance().setDefaultLeagueMenu();
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void showMessageView(String message, String buttonText, final IOnMessageAcknowledge optionListener) {
        if (globalMessagesView == null) {
            globalMessagesView = ((ViewStub)findViewById(R.id.stub_global_messages)).inflate();
        }
        final View global_messages = globalMessagesView;
        global_messages.setVisibility(View.VISIBLE);
        WebView messageView = (WebView) global_messages.findViewById(R.id.global_message_body);
        // The web view is cleared before each load so the previous message's history, form data
        // and cache do not carry over.
        messageView.clearHistory();
        messageView.clearFormData();
        messageView.clearCache(true);
        // Loaded with null MIME type and encoding; the content is the raw message body from the
        // server.
        messageView.loadData(message,null,null);
        TextView textView = (TextView) global_messages.findViewById(R.id.global_message_button);
        textView.setText(buttonText);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view hides only when the listener returns true; false keeps the message on
                // screen.
                if(optionListener.onAcknowledged()){
                    global_messages.setVisibility(View.GONE);
                }

            }
        });
    }

    private void mayBeTransition(){
        // This flag keeps a reconnect from fetching the messages again or repeating the loading
        // step.
        if (messagesLoaded) {
            return;
        }
        messagesLoaded = true;
        startLoadingMessages();
        fetchSportsInfo();
    }

    private void startLoadingMessages() {
        final List<String> loadingMessages = Arrays.asList("Tallying Scores", "Calculating Excitement",
                "Verifying Stats", "Loading TV Guide", "Prepping Predictions", "Populating Feed",
                "Locating Highlights", "Compiling Summaries");
        showLoadingMessages(loadingMessages, 0);
    }

    private void showLoadingMessages(final List<String> messages, final int position){
        // Stops the rotation when the caption view was not found.
        if(loadingTv == null){
            return;
        }
        if( !Helper.isEmpty(messages) ){
            loadingTv.setVisibility(View.VISIBLE);
            loadingTv.setText(messages.get(position));
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Wraps from the last index back to zero; with 8 captions, position 7 goes to
                    // 0, so the cycle repeats until onDestroy clears the handler.
                    int newPosition = position == (messages.size() - 1) ? 0 : position + 1;
                    showLoadingMessages(messages, newPosition);
                }
            }, MESSAGE_CHANGE_TIME);
        } else {
            loadingTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(showingVideo){
            videoView.start();
        }
        AnalyticsTracker.getInstance().startTrackingLifeCycle(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.getInstance().stopTrackingLifeCycle(this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending message step and caption post so none runs after the activity is
        // gone.
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Hides the video, shows the loading view, runs the version check and records the message id
     * as seen.
     */
    private void onTransitionComplete(Messages.Message message){
        showingVideo = false;
        videoContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        checkAndUpgradeVersion();
        App.getApp().setLastMessage(message.id);
    }

    @Override
    protected void onInternetChanged(boolean b) {
        // Only a reconnect is handled here: before the messages load it fetches them again, after
        // that mayBeTransition ignores it. A lost connection goes to the base class.
        if(b){
            if(messagesLoaded){
                mayBeTransition();
            }else {
                fetchMessages();
            }
        }else{
            super.onInternetChanged(b);
        }
    }

    private void checkAndUpgradeVersion(){
        int lastVersion = App.getApp().getLastVersion();
        int currentVersion = App.getApp().getAppVersionCode();
        // Runs only on an upgrade. With a stored 2200 and a current 2300, upload_pref_required
        // becomes true because 2200 <= 2233, and 2300 is stored so the next launch skips this.
        if(currentVersion > lastVersion){
            App.getApp().setInvisibleSettings("upload_pref_required", lastVersion <= 2233);
            App.getApp().setLastVersion(currentVersion);
            RateOurAppActivity.onAppUpgraded();
        }
        // Runs on every call, upgrade or not, so an upload still pending from before is tried
        // again.
        checkAndUploadPreferenceData();
    }

    /**
     * Uploads preferences only for an on-boarded user whose required flag is set; being static, it
     * relies on App state alone and no activity fields.
     */
    public static void checkAndUploadPreferenceData(){
        if( App.getApp().getInvisibleSetting("on_boarded", false)) {
            if( App.getApp().getInvisibleSetting("upload_pref_required", false)) {
                UploadPreferenceData uploadPreferenceData = new UploadPreferenceData(UserSettingsPref.getInstance().getCookie(), App.getApp().isOlympicsApp(), new GetDataResponse<Boolean>() {
                    @Override
                    public void onSuccess(Boolean response) {
                        // The flag clears only on a true response; a false or failed request
                        // leaves it set for a later call.
                        if (response) {
                            App.getApp().setInvisibleSettings("upload_pref_required", false);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                });
                uploadPreferenceData.getData();
            }
        }
    }

    /**
     * Return true to hide the message view; false keeps it shown.
     */
    public interface IOnMessageAcknowledge {
        boolean onAcknowledged();
    }
}
