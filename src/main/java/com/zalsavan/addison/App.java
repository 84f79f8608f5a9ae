/*
 * Application subclass that starts the app's services and keeps its small persisted settings.
 * onCreate applies the saved theme, records the instance for getApp and getAppContext, starts New
 * Relic, configures AddisonLib with device details and the preference stores, loads the Adobe
 * config asset, starts Moat, begins the advertising id lookup, schedules push setup ten seconds
 * later and builds the bottom tab layout. Most getters and setters read and write through the
 * inherited invisible settings store, with ordered lists kept there as JSON strings. Saving a tab
 * order recomputes the two tab lookup tables, which the Olympics toggle and the default fallback
 * also drive.
 */
package com.zalsavan.addison;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseIntArray;

import com.adobe.mobile.Config;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.moat.analytics.mobile.nby.MoatAnalytics;
import com.moat.analytics.mobile.nby.MoatOptions;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.activity.favorites.DataReorderFragment.ReoderNavImpl;
import com.zalsavan.addison.activity.sports_talk.SportsTalkFragment;
import com.zalsavan.addison.network.ServerSettings;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.ILibAddison;
import com.zalsavan.libaddison.LibConfiguration;
import com.zalsavan.libaddison.model.ServerFavoriteReqRespModel;
import com.zalsavan.libaddison.model.UserModel;
import com.zalsavan.libaddison.model.UserSettingsPreferencesModel;
import com.zalsavan.libaddison.model.config.AppConfigModel;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Instrumented
public class App extends AddisonLibApp implements ILibAddison {

    /**
     * Stays null until the lookup in assignAdvertisingId succeeds, and keeps its last value when a
     * lookup fails.
     */
    public static String ADVERTISING_ID;

    public static String LOG_TAG = "addison";

    /**
     * Set in onCreate after super.onCreate, so before that getApp returns null and getAppContext
     * throws NullPointerException.
     */
    private static App mApp;

    private static final String GUIDE_LEAGUE_IDS_KEY = "GUIDE_LEAGUE_IDS";

    public static App getApp() {
        return mApp;
    }

    public static Context getAppContext() {
        return mApp.getApplicationContext();
    }

    /**
     * Stores the ids as one comma-joined string, e.g. [3, 7] becomes "3,7" and an empty list
     * becomes an empty string; getGuideLeagueIds returns that raw string, not a list.
     */
    public void setGuideLeagueIds(ArrayList<Integer> leagueIds) {
        String ids = TextUtils.join(",", leagueIds);
        setInvisibleSettings(GUIDE_LEAGUE_IDS_KEY, ids);
    }

    public String getGuideLeagueIds() {
        return getInvisibleSetting(GUIDE_LEAGUE_IDS_KEY, "");
    }

    /**
     * Builds a plain-text diagnostic block: app version, OS release, brand/model, the user's email
     * only when one is stored, the UUID, the cached push channel id followed by the live one in
     * parentheses, then the favorites summary built from the stored preferences.
     */
    public String getSystemInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n\n");
        builder.append("Scores Android Mobile: ").append(getAppVersion()).append("\n");
        builder.append("android.version: ").append(Build.VERSION.RELEASE).append("\n");
        builder.append("brand/model: ").append(Build.BRAND).append("/").append(Build.MODEL).append("\n");
        UserModel userModel = UserSettingsPref.getInstance().getUser();
        if (userModel != null && !Helper.isEmpty(userModel.emailId)) {
            builder.append("email: ").append(userModel.emailId).append("\n");
        }
        builder.append("uuid: ").append(getUUID()).append("\n");
        builder.append("Push Id : ").append(getCachedChanelId()).append(" (").append(UAirship.shared().getPushManager().getChannelId()).append(")").append("\n");
        builder.append("\n");
        builder.append("Favorites: ").append("\n");
        ServerFavoriteReqRespModel model = ServerFavoriteReqRespModel.buildFromPrefs(true);
        builder.append(model.toEmail()).append("\n");

        return builder.toString();
    }

    /**
     * Key "chanel_id" is shared with cacheChanelId; an empty string comes back when nothing was
     * cached.
     */
    public String getCachedChanelId() {
        return getInvisibleSetting("chanel_id", "");
    }

    public void cacheChanelId(String newChanelId) {
        setInvisibleSettings("chanel_id", newChanelId);
    }

    public void setLastVersion(int versionCode) {
        setInvisibleSettings("last_version", versionCode);
    }

    /**
     * -1 is returned when no version has been recorded; getLastMessage uses the same default.
     */
    public int getLastVersion() {
        return getInvisibleSetting("last_version", -1);
    }

    public void setLastMessage(int last_message_id) {
        setInvisibleSettings("last_message_id", last_message_id);
    }

    public int getLastMessage() {
        return getInvisibleSetting("last_message_id", -1);
    }

    /**
     * Wipes every key in the invisible settings store, including the saved tab, favorites and
     * sports talk orders, cached ids and flags; the in-memory tab tables are not rebuilt here.
     */
    public void clearInvisibleSettings() {
        SharedPreferences sharedPreferences = getInvisibleSettings();
        sharedPreferences.edit().clear().apply();
    }

    /**
     * Passes device details, the server settings, this instance as the library callback interface
     * and the two preference singletons to AddisonLib; the debug config comes from the "config"
     * setting, empty when unset.
     */
    private void setupLibrary() {
        LibHelper.IS_DEBUG = false;

        LibConfiguration configuration = new LibConfiguration();
        AddisonLib.setUp(configuration
                .setAppVersionCode(Integer.toString(getAppVersionCode()))
                .setDeviceSize(getDeviceSize())
                .setDeviceType(getDeviceType())
                .setPlatform(getPlatform())
                .setUuId(getUUID())
                .setServerDataModel(ServerSettings.getServer())
                .setAuthCode("YOUR_AUTH_CODE")
                .setLibraryInterface(this)
                .setDebugConfig(getInvisibleSetting("config", ""))
                .setFavoriteStorage(UserFavoritePref.getInstance())
                .setSettingStorage(UserSettingsPref.getInstance())
        );

    }

    /**
     * MultiDex.install runs right after the base context is attached so classes in secondary dex
     * files can load before onCreate.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);

    }

    @Override
    public void onCreate() {
        // The theme is chosen from the saved selection before anything else runs, so later theme
        // lookups such as getWinnerColor see it.
        setAppropriateTheme();
        super.onCreate();
        // From here on getAppContext is usable, which the advertising id lookup below relies on.
        mApp = this;

        NewRelic.withApplicationToken(
                "YOUR_NEW_RELIC_APP_TOKEN"
        ).start(this);

        setupLibrary();

        // A missing or unreadable config asset is only printed; startup goes on and
        // Config.setContext still runs.
        try {
            InputStream acsStream = getAssets().open("ADBMobileConfigScoresAppPROD.json");
            Config.overrideConfigStream(acsStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Config.setContext(getApplicationContext());
        // only needed if you want to set MoatOptions
        MoatOptions options = new MoatOptions();
        options.loggingEnabled = true;
        MoatAnalytics.getInstance().start(options, this);

        // Runs asynchronously, so ADVERTISING_ID may still be null when onCreate returns.
        assignAdvertisingId();
        // The Handler is bound to the thread running onCreate, the main thread, so push setup runs
        // there 10,000 ms (ten seconds) after startup.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setUpUrbanAirship();
            }
        }, 10000);
        // Fills both tab tables from the stored order, storing the default order first when none
        // is saved, and leaves resetTabs false.
        loadBottomTabPosition();

    }

    // push
    private void setUpAirship(UAirship airship) {
        // Push and token registration are turned on while user-visible notifications stay off.
        airship.getPushManager().setPushEnabled(true);
        airship.getPushManager().setPushTokenRegistrationEnabled(true);
        airship.getPushManager().setUserNotificationsEnabled(false);
    }

    @Override
    public int getWinnerColor(Context context) {
        // Resolves textColorPrimary from the given context's theme, falling back to black when
        // unresolved, and recycles the TypedArray because it is pooled.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[]{R.attr.textColorPrimary});
        int colorPrimary = attributes.getColor(0, Color.BLACK);
        attributes.recycle();
        return colorPrimary;
    }

    @Override
    public int geLooserColor(Context context) {
        // Same lookup as getWinnerColor but for textColorSecondary.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[]{R.attr.textColorSecondary});
        int colorPrimary = attributes.getColor(0, Color.BLACK);
        attributes.recycle();
        return colorPrimary;
    }

    @Override
    public int tiebreakerSizeInPixels() {
        // getDimension returns pixels as a float; the cast truncates, e.g. 10.7 becomes 10.
        return (int) getResources().getDimension(R.dimen.tennis_tiebreaker);
    }

    public boolean isCCEnabled() {
        return getInvisibleSetting("cc_enabled", false);
    }

    public void setCCEnabled(boolean isEnabled) {
        setInvisibleSettings("cc_enabled", isEnabled);
    }

    /**
     * Fetches the advertising id from Google Play services in the background
     * and stores it in {@link #ADVERTISING_ID} ("optout" if ad tracking is limited).
     */
    public static void assignAdvertisingId() {
        // AsyncTask.execute moves the lookup off the main thread because getAdvertisingIdInfo
        // blocks; on any caught exception or null info ADVERTISING_ID is left as it was.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info info;
                try {
                    info = AdvertisingIdClient.getAdvertisingIdInfo(getAppContext());
                    if (info != null) {
                        if (info.isLimitAdTrackingEnabled()) {
                            ADVERTISING_ID = "optout";
                        } else {
                            ADVERTISING_ID = info.getId();
                        }
                    }

                } catch (GooglePlayServicesNotAvailableException gpsNa) {
                    Log.e("::AddisonLib::", "Google Play services is not available");
                } catch (GooglePlayServicesRepairableException gpsRe) {
                    gpsRe.printStackTrace();
                } catch (IOException e) {
                }

            }
        });

    }

    /**
     * Held only in memory, so it is null until setUserPassword runs and is lost when the process
     * ends.
     */
    private Pair<String, String> uNamePwd;

    public void setUserPassword(String un, String pwd) {
        uNamePwd = new Pair<>(un, pwd);
    }

    public Pair<String, String> getUserPassword() {
        return uNamePwd;
    }

    public void clearUserPassword() {
        uNamePwd = null;
    }

    public void setSelectedHomeTab(int sel_home_tab) {
        setInvisibleSettings("sel_home_tab", sel_home_tab);
    }

    public int getSelectedHomeTab() {
        // Defaults to 11, the same type code the tab table uses for HOME.
        return getInvisibleSetting("sel_home_tab", 11);
    }

    /**
     * A set, so adding the same id twice keeps one entry; it lives only in memory and
     * getSuggestedLeagues hands out this same set, so callers' changes affect it directly.
     */
    private Set<Integer> suggestedLeagues = new HashSet<>();
    public void setSuggestedLeagues(int fakeId) {
        suggestedLeagues.add(fakeId);
    }

    public Set<Integer> getSuggestedLeagues() {
        return suggestedLeagues;
    }

    public void setUpUrbanAirship() {
        // Settings are applied in the ready callback and again right away on the shared instance.
        UAirship.takeOff(this, new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {

                setUpAirship(airship);
            }
        });
        setUpAirship(UAirship.shared());
    }

    public void addOrderSportsTalkList(List<SportsTalkFragment.IDataImpl> data) {

        // A null list is stored as "[]" so the getter decodes it to an empty list rather than
        // null.
        if (data == null)
            setInvisibleSettings("order_sports_talk", "[]");
        else {
            Gson gson = new Gson();

            setInvisibleSettings("order_sports_talk", (gson instanceof Gson) ? GsonInstrumentation.toJson(gson, data) : gson.toJson(data));
        }
    }

    public List<SportsTalkFragment.IDataImpl> getOrderSportsTalkList() {
        // The TypeToken keeps the generic element type for decoding; with nothing stored the "[]"
        // default yields an empty list.
        Type typeOfT = new TypeToken<List<SportsTalkFragment.IDataImpl>>() {
        }.getType();
        Gson gson = new Gson();
        String stringData = getInvisibleSetting("order_sports_talk", "[]");
        return gson instanceof Gson ? GsonInstrumentation.fromJson(gson, stringData, typeOfT) : gson.fromJson(stringData, typeOfT);
    }

    /**
     * FAVS ORDER
     */
    public void addOrderFavoritesList(List<String> data) {

        // Entries are expected in the prefix-plus-id form that buildUserSettingsPreferencesModel
        // parses, e.g. "team_42".
        if (data == null)
            setInvisibleSettings("order_fav_list", "[]");
        else {
            Gson gson = new Gson();

            setInvisibleSettings("order_fav_list", (gson instanceof Gson) ? GsonInstrumentation.toJson(gson,data) : gson.toJson(data));
        }
    }

    public List<String> getOrderFavoritesList() {
        Type typeOfT = new TypeToken<List<String>>() {
        }.getType();
        Gson gson = new Gson();
        String stringData = getInvisibleSetting("order_fav_list", "[]");
        return gson instanceof Gson ? GsonInstrumentation.fromJson(gson, stringData, typeOfT) : gson.fromJson(stringData, typeOfT);
    }

    /**
     * ROTOWORLD COLUMNS ORDER
     */
    public void addOrderRotoworldColumnsList(List<String> data) {

        // Same JSON-in-settings scheme as the favorites order, under its own key.
        if (data == null)
            setInvisibleSettings("order_roto_col_list", "[]");
        else {
            Gson gson = new Gson();

            setInvisibleSettings("order_roto_col_list", (gson instanceof Gson) ? GsonInstrumentation.toJson(gson,data) : gson.toJson(data));
        }
    }

    public List<String> getOrderRotoworldColumnsList() {
        Type typeOfT = new TypeToken<List<String>>() {
        }.getType();
        Gson gson = new Gson();
        String stringData = getInvisibleSetting("order_roto_col_list", "[]");
        return gson instanceof Gson ? GsonInstrumentation.fromJson(gson, stringData, typeOfT) : gson.fromJson(stringData, typeOfT);
    }

    public void addOrderTabsList(List<ReoderNavImpl> data) {

        // Saves the order, then recomputes the tab tables from the same list, leaving resetTabs
        // true.
        _addOrderTabsList(data);
        loadBottomTabPosition(data);
    }

    /**
     * Writes only, with no table rebuild, so loadBottomTabPosition can store an adjusted order
     * without calling itself again.
     */
    private void _addOrderTabsList(List<ReoderNavImpl> data) {
        if (data == null)
            setInvisibleSettings("order_tabs", "[]");
        else {
            Gson gson = new Gson();
            setInvisibleSettings("order_tabs", (gson instanceof Gson) ? GsonInstrumentation.toJson(gson,data) : gson.toJson(data));
        }
    }

    public List<ReoderNavImpl> getOrderTabsList() {
        Type typeOfT = new TypeToken<List<ReoderNavImpl>>() { }.getType();
        Gson gson = new Gson();
        String stringData = getInvisibleSetting("order_tabs", "[]");
        return gson instanceof Gson ? GsonInstrumentation.fromJson(gson, stringData, typeOfT) : gson.fromJson(stringData, typeOfT);
    }

    public void setAppropriateTheme() {
        // Any saved value other than "dark", in any letter case, gives the light theme.
        if ("dark".equalsIgnoreCase(getSelectedTheme())) {
            setTheme(R.style.app_theme_dark);
        } else {
            setTheme(R.style.app_theme_light);
        }
    }

    @Override
    public UserSettingsPreferencesModel buildUserSettingsPreferencesModel() {
        // Lists that are null or empty leave the matching model field unset.
        UserSettingsPreferencesModel model = new UserSettingsPreferencesModel();
        List<SportsTalkFragment.IDataImpl> sportsTalkList = getOrderSportsTalkList();
        if (!Helper.isEmpty(sportsTalkList)) {
            model.sports_talk_order = new ArrayList<>();
            for (SportsTalkFragment.IDataImpl impl : sportsTalkList) {
                model.sports_talk_order.add(new UserSettingsPreferencesModel.Model(impl.feedId, impl.feedTitle));
            }
        }

        List<String> favorites = getOrderFavoritesList();
        if (!Helper.isEmpty(favorites)) {
            model.favorites_order = new ArrayList<>();
            for (String impl : favorites) {
                String type;
                // The id is the text after the last underscore, e.g. "league_grp_12" gives 12, so
                // every key must end in a number.
                String[] arr = impl.split("_");
                int id = Integer.valueOf(arr[arr.length -1]);
                // "league_grp_" is tested before "league_" because group keys also start with
                // "league_"; keys with any other prefix are skipped.
                if (impl.startsWith("league_grp_")) {
                    type = "league_group";
                } else if (impl.startsWith("league_")) {
                    type = "league";
                } else if (impl.startsWith("team_")) {
                    type = "team";
                } else if (impl.startsWith("player_")) {
                    type = "player";
                } else {
                    continue;
                }
                model.favorites_order.add(new UserSettingsPreferencesModel.Model(id, type));
            }
        }
        return model;
    }

    @Override
    public void updateUserSettingsPreferencesModel(UserSettingsPreferencesModel settings) {
        // Each order is replaced only when the incoming list is non-empty; a null or empty list
        // keeps what is stored.
        if (settings != null && !Helper.isEmpty(settings.sports_talk_order)) {
            List<SportsTalkFragment.IDataImpl> sportsTalkList = new ArrayList<>();
            for (UserSettingsPreferencesModel.Model model : settings.sports_talk_order) {
                sportsTalkList.add(new SportsTalkFragment.IDataImpl(model.type, model.id));
            }
            addOrderSportsTalkList(sportsTalkList);
        }

        if (settings != null && !Helper.isEmpty(settings.favorites_order)) {
            List<String> favList = new ArrayList<>();
            for (UserSettingsPreferencesModel.Model model : settings.favorites_order) {
                // Maps types back to storage key codes 2, 1 and 0; any other type, including
                // "player", is dropped from the restored list.
                if (model.type.equalsIgnoreCase("league_group")) {
                    favList.add(Helper.getStorageKey(model.id, 2));
                } else if (model.type.equalsIgnoreCase("league")) {
                    favList.add(Helper.getStorageKey(model.id, 1));
                } else if (model.type.equalsIgnoreCase("team")) {
                    favList.add(Helper.getStorageKey(model.id, 0));
                }
            }
            addOrderFavoritesList(favList);
        }
    }

    /**
     * In-memory flag only; it starts false on every process start.
     */
    private boolean userStartedPlayingRadio;
    public boolean isUserStartedPlayingRadio() {
        return userStartedPlayingRadio;
    }
    public void setUserStartedPlayingRadio(boolean userStartedPlayingRadio) {
        this.userStartedPlayingRadio = userStartedPlayingRadio;
    }

    public boolean isResetTabs() {
        return resetTabs;
    }

    public void setResetTabs(boolean resetTabs) {
        this.resetTabs = resetTabs;
    }

    /**
     * Set true by every loadBottomTabPosition(List) rebuild and back to false by the no-argument
     * overload after its rebuild.
     */
    private boolean resetTabs;

    /**
     * Two inverse tables: tabTypeByPositions maps slot index to tab type code, tabPositionsByType
     * maps a type code back to its slot.
     */
    public SparseIntArray tabPositionsByType = new SparseIntArray();
    public SparseIntArray tabTypeByPositions = new SparseIntArray();

    public void loadBottomTabPosition() {
        loadBottomTabPosition(getOrderTabsList());
        resetTabs = false;
    }

    public void loadBottomTabPosition(List<ReoderNavImpl> tabList) {
        tabTypeByPositions.clear();
        // With no stored order, fills the default sequence 11, 2, 1, 9, 4, 5, 6 at slots 0 to 6
        // and saves it, so later reads find a stored order.
        if (Helper.isEmpty(tabList)) {

            tabTypeByPositions.put(tabTypeByPositions.size(), 11); // HOME
            tabTypeByPositions.put(tabTypeByPositions.size(), 2); // LIVE
            tabTypeByPositions.put(tabTypeByPositions.size(), 1); // DATES
            tabTypeByPositions.put(tabTypeByPositions.size(), 9); // GUIDE -- this should be always there
            tabTypeByPositions.put(tabTypeByPositions.size(), 4); // US NEWS
            tabTypeByPositions.put(tabTypeByPositions.size(), 5); // WORLD NEWS
            tabTypeByPositions.put(tabTypeByPositions.size(), 6); // LOCAL NEWS

            List<ReoderNavImpl> tabs = new ArrayList<>();
            for (int i = 0; i < tabTypeByPositions.size(); i++) {
                tabs.add(ReoderNavImpl.from(tabTypeByPositions.get(i)));
            }

            _addOrderTabsList(tabs);
        } else {

            // Guide type 9 is inserted only if the stored list lacks it.
            boolean hasGuide = false;
            for (ReoderNavImpl impl : tabList) {
                hasGuide = hasGuide || impl.getTabType() == 9;
            }
            // Example: stored [2, 4, 5] gives 11 at slot 0 (HOME forced first), then 2, 4, guide 9
            // when slot 3 is reached, then 5, so [11, 2, 4, 9, 5]. The guide goes in only when a
            // fourth entry reaches slot 3, so shorter results get none.
            int i = 0;
            for (ReoderNavImpl impl : tabList) {
                if ((i == 0 && impl.getTabType() != 11)) {
                    tabTypeByPositions.put(i++, 11);
                }

                if (!hasGuide && i == 3) {
                    tabTypeByPositions.put(i++, 9);
                }

                // Type 3 is dropped without advancing i, so the remaining slots stay contiguous.
                if (impl.getTabType() == 3) {
                    // ENTS
                } else {
                    tabTypeByPositions.put(i++, impl.getTabType());
                }
            }

            // Only when the guide had to be inserted is the adjusted order saved back, so the
            // stored list then matches the table.
            if (!hasGuide) {
                List<ReoderNavImpl> tabs = new ArrayList<>();
                for (int i1 = 0; i1 < tabTypeByPositions.size(); i1++) {
                    tabs.add(ReoderNavImpl.from(tabTypeByPositions.get(i1)));
                }

                _addOrderTabsList(tabs);
            }
        }

        // SETTINGS (8) and MORE (7) always take the last two slots and are not written back to the
        // stored order here.
        tabTypeByPositions.put(tabTypeByPositions.size(), 8); // SETTINGS
        tabTypeByPositions.put(tabTypeByPositions.size(), 7); // MORE

        // Rebuilt from scratch; if a type appears twice, its later slot wins.
        tabPositionsByType.clear();
        for (int i = 0; i < tabTypeByPositions.size(); i++) {
            tabPositionsByType.put(tabTypeByPositions.get(i), i);
        }
        resetTabs = true;
    }

    public void setSelectedRsn(String channelId) {
        setInvisibleSettings("rsn_channelId", channelId);
    }

    public String getSelectedRsn() {
        // Returns null, not an empty string, when no channel has been chosen.
        return getInvisibleSetting("rsn_channelId", null);
    }

    @Override
    public boolean useUserPreferredDateTimeFormat() {
        return true;
    }

    public int getTabsCount() {
        // Counts distinct tab types including SETTINGS and MORE, e.g. 9 for the default order; a
        // duplicated type counts once.
        return tabPositionsByType.size();
    }

    public void setUserHasSeenToolTips(int seenToolTipKey)  {
        setInvisibleSettings("seen_tool_tip", seenToolTipKey);
    }

    public int getUserSeenToolTips() {
        // Reads the raw preferences directly, with 0 when nothing has been recorded.
        return getInvisibleSettings().getInt("seen_tool_tip", 0);
    }

    /**
     * The Olympics tab (10) is in the stored navigation order while the stored config enables the
     * Olympics section, and leaves it when the config does not.
     */
    public void setIsOlympics() {
        AppConfigModel config = getAppConfigData();
        // Any null link in the config chain counts as disabled.
        boolean enabled = config != null && config.features != null && config.features.enabled_sections != null
                && config.features.enabled_sections.contains("olympics");
        if (Helper.isEmpty(getOrderTabsList())) {
            loadBottomTabPosition(); // stores the default order
        }
        // Re-read because the call above may have just stored the default order.
        List<ReoderNavImpl> tabs = getOrderTabsList();
        int olympics = -1;
        // Finds the last slot holding type 10, or -1 when absent.
        for (int i = 0; i < tabs.size(); i++) {
            olympics = tabs.get(i).getTabType() == 10 ? i : olympics;
        }
        // Appends or removes, then saves through addOrderTabsList so the tab tables are rebuilt;
        // when the state already matches nothing is written.
        if (enabled && olympics < 0) {
            tabs.add(ReoderNavImpl.from(10));
            addOrderTabsList(tabs);
        } else if (!enabled && olympics >= 0) {
            tabs.remove(olympics);
            addOrderTabsList(tabs);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only logs the trim level; no caches are released here.
        Helper.log(LOG_TAG, " ###### onTrimMemory " + level);
    }
    
    public void addOrderHometabList(List<String> data) {

        // Same JSON scheme under "order_home_tab"; null is saved as "[]".
        if (data == null)
            setInvisibleSettings("order_home_tab", "[]");
        else {
            Gson gson = new Gson();

            setInvisibleSettings("order_home_tab", (gson instanceof Gson) ? GsonInstrumentation.toJson(gson, data) : gson.toJson(data));
        }
    }

    public List<String> getOrderHometabList() {
        Type typeOfT = new TypeToken<List<String>>() {
        }.getType();
        Gson gson = new Gson();
        String stringData = getInvisibleSetting("order_home_tab", "[]");
        return gson instanceof Gson ? GsonInstrumentation.fromJson(gson, stringData, typeOfT) : gson.fromJson(stringData, typeOfT);
    }

    public String getPlatform() {
        // Fixed platform string handed to AddisonLib by setupLibrary.
        return "addison";
    }
}
