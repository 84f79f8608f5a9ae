package com.zalsavan.addison.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.deeplink.MultimediaDataActivity;
import com.zalsavan.addison.activity.favorites.DataReorderFragment;
import com.zalsavan.addison.activity.guide.GuideFragment;
import com.zalsavan.addison.activity.ratings.RateOurAppActivity;
import com.zalsavan.addison.activity.settings.DashboardActivity;
import com.zalsavan.addison.activity.settings.ReorderActivitySetting;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.view.BottomTabLayout;
import com.zalsavan.addison.view.TooltipsViewHelper;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueGroup;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.Stack;

/**
 * Activity whose state is mostly keyed by tab type rather than pager position; setCurrentTab is
 * the single place that converts a type to a position before moving the pager.
 */
public class MainActivity extends BaseAddisonActivity {

    /**
     * Boolean intent extra; when true on the launching intent, onCreate uploads the user's
     * preference data.
     */
    public static final String JUST_COMPLETED_ONBOARDING = "js_co_ob";

    /**
     * used for {@link DashboardActivity} and {@link ReorderActivitySetting}
     */
    static final int REQUEST_CODE_TAB_EDIT = 9090;
    /**
     * Adapter, pager and tab strip are created in onCreate and used by every tab switch and tab
     * view rebuild afterwards.
     */
    private MainActivityPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private BottomTabLayout tabLayout;
    /**
     * Orientation last recorded, first from getRequestedOrientation and then from each differing
     * configuration change, so tooltips are only told about real orientation changes.
     */
    private int startOrientation;
    /**
     * Tab type of the active tab, not a pager position; -1 until onCreate resolves it from the
     * launch intent or the saved home tab. The cross-tab methods set it immediately, before the
     * delayed pager switch, so getActiveTab and isGuidePageActive report the destination right
     * away.
     */
    private int mActiveFooterPos = -1;
    /**
     * Tab type of the tab most recently unselected, used by goBackToPreviousTab; -1 until a tab
     * has been left.
     */
    private int unSelectedTabPos = -1;
    /**
     * Per-tab listeners keyed by tab type through addListener and removeListener; every lookup
     * here uses a tab type key, and a missing entry means the work for that tab is skipped.
     */
    private SparseArray<IMainActivityListener> iMainActivityListeners = new SparseArray<>();
    /**
     * Only created when the user has seen fewer than 10 tooltips; nulled in onDestroy, so delayed
     * runnables check it first.
     */
    private TooltipsViewHelper tipsToolsHelper;
    /**
     * Tab types to return to on back press, oldest at index 0; each cross-tab method appends the
     * origin and drops index 0 once the size passes BACK_TRACK_SIZE, and a user tap on a different
     * tab clears it.
     */
    public Stack<Integer> interTabsStack = new Stack<>();

    /**
     * Maximum number of origins kept in interTabsStack; with 2, pushing origins 5, 9 and then 2
     * leaves [9, 2], and a back press pops 2 first.
     */
    static final int BACK_TRACK_SIZE = 2;
    /**
     * Index 0 holds the tab type a cross-tab jump is heading to and index 1 the tab it came from;
     * -1 means none. onTabSelected compares the arriving tab with index 0 to tell a programmatic
     * jump or back return from a user tap.
     */
    private int[] toFromTabPointers = new int[]{-1, -1};

    /**
     * Sets up the pager and tabs, resolves the first active tab, then schedules the initial
     * selection, rating prompts and tooltips with delays so tab fragments can register their
     * listeners first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * This method will tell the rate our app controller to rest the select data if its first creation of
         * activity.
         */
        if(savedInstanceState == null){
            RateOurAppActivity.setUp(this);
        }

        setContentView(R.layout.activity_main);

        // Clears the pending reset flag so a fresh activity does not rebuild tabs on its first
        // tab-edit result.
        App.getApp().setResetTabs(false);

        // Runs while mActiveFooterPos is still -1, so any intent handler computes moveToTab as
        // true and switches the pager itself; the returned tab type, or -1 when the intent chose
        // none, becomes the active tab.
        mActiveFooterPos = handleOnCreateIntent();
        // Recorded for onConfigurationChanged, which compares it with later configurations.
        startOrientation = getRequestedOrientation();

        mPagerAdapter = new MainActivityPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mPagerAdapter);
        // A limit equal to the page count keeps every page created and retained by the ViewPager,
        // so no tab is destroyed while others are shown.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());

        tabLayout = (BottomTabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // True only when no launch intent picked a tab; the delayed runnable below then moves the
        // pager to the saved home tab, while an intent-chosen tab is moved by the intent handler's
        // own runnable.
        final boolean moveToCurrent = mActiveFooterPos == -1;

        // Maps the saved home tab setting to a tab type, falling back to 2 for unknown values; for
        // example a setting of 12 gives tab type 4.
        if (mActiveFooterPos == -1) {
            mActiveFooterPos = 2;

            switch (App.getApp().getSelectedHomeTab()) {
                case 10:
                    mActiveFooterPos = 2;
                    break;
                case 11:
                    mActiveFooterPos = 11;
                    break;
                case 12:
                    mActiveFooterPos = 4;
                    break;
                case 13:
                    mActiveFooterPos = 10;
                    break;
                case 14:
                    mActiveFooterPos = 6;
                    break;
                case 15:
                    mActiveFooterPos = 1;
                    break;
                case 16:
                    mActiveFooterPos = 9;
                    break;
                default:
                    break;
            }
        }

        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            // Each tab's custom view is built from its tab type and the active tab type, so the
            // adapter can draw the active tab differently.
            tabLayout.getTabAt(i).setCustomView(mPagerAdapter.getTabView(App.getApp().tabTypeByPositions.get(i), mActiveFooterPos));
        }
        // Removes the listener that setupWithViewPager installed and adds the subclass instead, so
        // pager switching and the activity's own tab logic run once per selection.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new ViewPagerOnTabSelectedListenerImpl(mViewPager));

        // Delayed 50 ms so the active tab's fragment has had time to register its listener;
        // nothing happens if it has not.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                IMainActivityListener iMainActivityListener = iMainActivityListeners.get(mActiveFooterPos);
                if (iMainActivityListener != null) {
                    iMainActivityListener.setSelectedTab(true);

                    if (moveToCurrent) {
                        setCurrentTab(mActiveFooterPos);
                    }
                }
            }
        }, 50);

        // A second prompt check after the configured minimum launch time, scheduled only when that
        // time is positive; askPeopleToRateUs itself decides whether anything is shown.
        if(RateOurAppActivity.getMinLaunchTimeMs() > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    askPeopleToRateUs();
                }
            }, RateOurAppActivity.getMinLaunchTimeMs());
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                askPeopleToRateUs();
            }
        }, 500);

        Intent intent = getIntent();
        if(intent != null) {
            if (intent.getBooleanExtra(JUST_COMPLETED_ONBOARDING, false)) {
                Helper.uploadPreferenceData();
            }
        }

        // Tooltips are set up only while fewer than 10 have been seen; the anonymous helper reads
        // the current active tab and anchor views when it needs them rather than at creation.
        if(App.getApp().getUserSeenToolTips() < 10) {
            ViewStub toolTipViewStub = (ViewStub) findViewById(R.id.view_tips_tools_stub);
            tipsToolsHelper = new TooltipsViewHelper(toolTipViewStub.inflate()) {
                @Override
                protected int getCurrentTab() {
                    return mActiveFooterPos;
                }

                @Override
                protected ViewGroup getRootView() {
                    return (ViewGroup) findViewById(R.id.activity_main);
                }

                @Override
                protected View getAnchorView(int itemType) {
                    // Item type 8 anchors on the custom view of the tab whose type is 11; item
                    // type 9 anchors on the active tab listener's add-more view; other types get
                    // no anchor.
                    if(itemType == 8) {
                        return tabLayout.getTabAt(App.getApp().tabPositionsByType.get(11)).getCustomView();
                    }else if(itemType == 9){
                        IMainActivityListener iMainActivityListener = iMainActivityListeners.get(mActiveFooterPos);
                        if (iMainActivityListener != null) {
                            return iMainActivityListener.getAddMoreView();
                        }
                    }
                    return null;
                }
            };
            // Scrolls the tab strip back to its start before the tooltip is shown 2 seconds later.
            tabLayout.smoothScrollTo(0, 0);
            // Below 8 seen tooltips the watch tip is checked; at exactly 8 the watch-add tip is
            // checked; at 9 nothing is shown here.
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(tipsToolsHelper != null){
                        if(App.getApp().getUserSeenToolTips() < 8) {
                            tipsToolsHelper.checkAndShowWatchTip();
                        }else if(App.getApp().getUserSeenToolTips() == 8){
                            tipsToolsHelper.checkAndShowWatchAddTip();
                        }
                    }
                }
            }, 2000);
        }
    }

    /**
     * Returns the tab type chosen by the launch intent, or -1 when there is no intent or it was
     * relaunched from recent history, so an old notification intent is not replayed on a recents
     * launch.
     */
    private int handleOnCreateIntent() {
        Intent intent = getIntent();
        if(intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            Helper.log("MainActivityLogs", intent.getAction() + " MainActivityLogs launchedFromHistory " + (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
            return handleNotificationIntents(intent, true);
        }
        return -1;
    }

    /**
     * Back presses go first to the active tab's fragment back stack, then to the previous tab in
     * interTabsStack, then to the tab listener's own handling, and finally to the default
     * behavior, which also applies when there is no active tab or no listener for it.
     */
    @Override
    public void onBackPressed() {

        if (mActiveFooterPos != -1) {

            IMainActivityListener iMainActivityListener = iMainActivityListeners.get(mActiveFooterPos);
            if (iMainActivityListener != null) {

                // With child fragments on the tab's back stack, the listener unwinds one of them
                // and the tab stays.
                if (iMainActivityListener.getBackStackCount() > 0) {
                    iMainActivityListener.onBackPressHandled();
                } else {

                    // Popping sets index 0 of toFromTabPointers to the destination, so
                    // onTabSelected treats the arrival as a return and keeps the remaining history
                    // instead of clearing it.
                    if (!interTabsStack.isEmpty()){
                        toFromTabPointers[0] = interTabsStack.pop();
                        toFromTabPointers[1] = mActiveFooterPos;
                        setCurrentTab(toFromTabPointers[0], false);
                    } else {
                        // A false return from the listener lets the activity's default back
                        // handling run.
                        if (!iMainActivityListener.onBackPressHandled()) {
                            super.onBackPressed();
                        }
                    }
                }
            } else {
                super.onBackPressed();
            }

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Lifecycle tracking is started here and stopped in onPause, so tracking spans only the
     * resumed period; the rating prompt is rechecked on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().startTrackingLifeCycle(this);
        askPeopleToRateUs();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.getInstance().stopTrackingLifeCycle(this);
    }

    /**
     * Returns to the tab left most recently, except tab types 7 and 8, which open other screens
     * instead of showing a page; does nothing before any tab has been left.
     */
    public void goBackToPreviousTab(){
        Helper.log("MainActivityLogs","Activity goBackToPreviousTab " + unSelectedTabPos);
        // Moves the pager without the smooth-scroll flag.
        if(unSelectedTabPos >= 0 && unSelectedTabPos != 7 && unSelectedTabPos != 8){
            setCurrentTab(unSelectedTabPos, false);
        }
    }

    /**
     * Dispatches on the intent action, schedules the matching listener call and tab switch with
     * delays, and returns the tab type it targets, or -1 when the action is unknown, the required
     * ids are missing, or it only starts another activity.
     */
    private int handleNotificationIntents(Intent intent, final boolean fromOnCreate){
        Helper.dumpIntent("MainActivityLogs handleNotificationIntents", intent);

        // From onCreate the delay is 1000 ms so the tab fragments can register their listeners;
        // for an intent delivered to a running activity 100 ms is used. The listener is looked up
        // when the runnable runs, not when it is posted.
        long duration = fromOnCreate ? 1000 : 100;

        // A game id above 0 shows game details on tab type 2 and then switches there 100 ms later
        // unless that tab is already active; without an id nothing is scheduled.
        if ("launch_game".equalsIgnoreCase(intent.getAction())) {
            Helper.dumpIntent("MainActivityLogs onCreate", intent);
            final int game_id = getIntentExtra(intent, "game_id");
            final int game_status = getIntentExtra(intent, "game_status");
            final boolean from_separate_activity = intent.getBooleanExtra("from_separate_activity", false);

            if (game_id > 0) {
                final boolean moveToTab = mActiveFooterPos != 2;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IMainActivityListener iMainActivityListener = iMainActivityListeners.get(2);
                        if (iMainActivityListener != null) {
                            iMainActivityListener.showGameDetails(game_id, game_status, from_separate_activity);
                        }

                        if (moveToTab) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setCurrentTab(2, true);
                                }
                            }, 100);
                        }
                    }
                }, duration);

                // Returned so onCreate can make tab type 2 active before the delayed work runs.
                return 2;
            }

        } else if ("launch_bracket".equalsIgnoreCase(intent.getAction())) {
            final int league_id = getIntentExtra(intent, "league_id");
            final int league_group_id = getIntentExtra(intent, "league_grp_id");

            // Saves the teams league menu choice, preferring the league group (storage key kind 2)
            // over the league (kind 1) when both ids are present; unknown ids save nothing. The
            // same choice is repeated for news, player details and team draft intents.
            if(league_group_id > 0) {
                LeagueGroup group = App.getApp().getLeagueGroupById(league_group_id);
                if(group != null){
                    UserFavoritePref.getInstance().setTeamsLeagueMenu(LibHelper.getStorageKey(league_group_id, 2), group.superShortName);
                }
            }else if(league_id > 0) {
                League league = App.getApp().getLeagueById(league_id);
                if(league != null){
                    UserFavoritePref.getInstance().setTeamsLeagueMenu(LibHelper.getStorageKey(league_id, 1), league.superShortName);
                }
            }

            // Brackets need either a league or a league group id; with neither, nothing is
            // scheduled and -1 is returned.
            if (league_id > 0 || league_group_id > 0) {
               final boolean moveToTab = (mActiveFooterPos != 5);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IMainActivityListener iMainActivityListener = iMainActivityListeners.get(5);
                        if (iMainActivityListener != null) {
                            iMainActivityListener.showBrackets(league_id, league_group_id, 0, fromOnCreate);
                        }

                        if (moveToTab) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setCurrentTab(5, true);
                                }
                            }, 100);
                        }
                    }
                }, duration);

                return 5;
            }

        } else if("launch_news".equalsIgnoreCase(intent.getAction())) {
            final int team_id = getIntentExtra(intent, "team_id");
            final int league_id = getIntentExtra(intent, "league_id");
            final int league_group_id = getIntentExtra(intent, "league_grp_id");

            if(league_group_id > 0) {
                LeagueGroup group = App.getApp().getLeagueGroupById(league_group_id);
                if(group != null){
                    UserFavoritePref.getInstance().setTeamsLeagueMenu(LibHelper.getStorageKey(league_group_id, 2), group.superShortName);
                }
            }else if(league_id > 0) {
                League league = App.getApp().getLeagueById(league_id);
                if(league != null){
                    UserFavoritePref.getInstance().setTeamsLeagueMenu(LibHelper.getStorageKey(league_id, 1), league.superShortName);
                }
            }

            // Team news needs a team id plus a league or league group id; otherwise the method
            // falls through to -1.
            if (team_id > 0 && (league_id > 0 || league_group_id > 0)) {
                final boolean moveToTab = (mActiveFooterPos != 5);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IMainActivityListener iMainActivityListener = iMainActivityListeners.get(5);
                        if (iMainActivityListener != null) {
                            iMainActivityListener.showTeamNews(league_id, league_group_id, team_id, false);
                        }

                        // move to tab
                        if (moveToTab) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setCurrentTab(5, true);
                                }
                            }, 100);
                        }
                    }
                }, duration);

                return 5;
            }

        } else if("launch_standalone_article".equalsIgnoreCase(intent.getAction()) || "launch_standalone_video".equalsIgnoreCase(intent.getAction())) {
            // Article and video launches are forwarded to another activity with all extras copied;
            // no tab is chosen, so -1 is returned.
            Intent newIntent = new Intent(this, MultimediaDataActivity.class);
            newIntent.putExtras(intent.getExtras());

            startActivity(newIntent);

        }else if("editorial_olympic_alerts".equalsIgnoreCase(intent.getAction())){
            // Always targets tab type 10 and shows its medals page, with no ids required.
            final boolean moveToTab = (mActiveFooterPos != 10);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    IMainActivityListener iMainActivityListener = iMainActivityListeners.get(10);
                    if(iMainActivityListener != null){
                        iMainActivityListener.showMedalsPage();
                    }

                    if(moveToTab){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setCurrentTab(10, true);
                            }
                        }, 100);
                    }
                }
            }, duration);

            return 10;
        }else if("editorial_player_details".equalsIgnoreCase(intent.getAction())){
            final int player_id = getIntentExtra(intent, "player_id");
            final int team_id = getIntentExtra(intent, "team_id");
            final int league_id = getIntentExtra(intent, "league_id");
            final int league_group_id = getIntentExtra(intent, "league_grp_id");

            if(league_group_id > 0) {
                LeagueGroup group = App.getApp().getLeagueGroupById(league_group_id);
                if(group != null){
                    UserFavoritePref.getInstance().setTeamsLeagueMenu(LibHelper.getStorageKey(league_group_id, 2), group.superShortName);
                }
            }else if(league_id > 0) {
                League league = App.getApp().getLeagueById(league_id);
                if(league != null){
                    UserFavoritePref.getInstance().setTeamsLeagueMenu(LibHelper.getStorageKey(league_id, 1), league.superShortName);
                }
            }

            // Player details need a player id plus a league or league group id; the tab switch is
            // delayed 150 ms rather than 100 ms.
            if (player_id > 0 && (league_id > 0 || league_group_id > 0)) {
                final boolean moveToTab = (mActiveFooterPos != 9);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IMainActivityListener iMainActivityListener = iMainActivityListeners.get(9);
                        if (iMainActivityListener != null) {
                            iMainActivityListener.onPlayerDetailsSelectedFromOtherTab(player_id, team_id, league_id, league_group_id,true);
                        }

                        // move to tab
                        if (moveToTab) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setCurrentTab(9, true);
                                }
                            }, 150);
                        }
                    }
                }, duration);

                return 9;
            }
        }else if("launch_radio".equalsIgnoreCase(intent.getAction())) {
            // Only switches to tab type 6, with no listener call; the switch is skipped when that
            // tab is already active.
            boolean moveToTab = mActiveFooterPos != 6;

            if (moveToTab) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentTab(6, true);
                    }
                }, duration);
            }

            return 6;
        }else if ("android.media.action.MEDIA_PLAY_FROM_SEARCH".equalsIgnoreCase(intent.getAction())){
            final String query = intent.getStringExtra("query");

            // Both runnables use the same delay and are posted in this order, so the search
            // playback request runs before the tab switch.
            boolean moveToTab = mActiveFooterPos != 6;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    IMainActivityListener iMainActivityListener = iMainActivityListeners.get(6);
                    if(iMainActivityListener != null){
                        iMainActivityListener.playMediaFromSearch(query);
                    }
                }
            }, duration);

            if (moveToTab) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentTab(6, true);
                    }
                }, duration);
            }

            return 6;
        }else if ("launch_team_draft".equalsIgnoreCase(intent.getAction())){
            final int team_id = getIntentExtra(intent, "team_id");
            final int league_id = getIntentExtra(intent, "league_id");
            final int league_group_id = getIntentExtra(intent, "league_grp_id");

            if(league_group_id > 0) {
                LeagueGroup group = App.getApp().getLeagueGroupById(league_group_id);
                if(group != null){
                    UserFavoritePref.getInstance().setTeamsLeagueMenu(LibHelper.getStorageKey(league_group_id, 2), group.superShortName);
                }
            }else if(league_id > 0) {
                League league = App.getApp().getLeagueById(league_id);
                if(league != null){
                    UserFavoritePref.getInstance().setTeamsLeagueMenu(LibHelper.getStorageKey(league_id, 1), league.superShortName);
                }
            }

            // Same id rule as team news, but opens team details on tab type 5 with that tab passed
            // as the from-tab.
            if (team_id > 0 && (league_id > 0 || league_group_id > 0)) {
                final boolean moveToTab = (mActiveFooterPos != 5);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IMainActivityListener iMainActivityListener = iMainActivityListeners.get(5);
                        if (iMainActivityListener != null) {
                            iMainActivityListener.onTeamDetailsSelectedFromOtherTab(team_id, league_id, league_group_id,true, 5);
                        }

                        // move to tab
                        if (moveToTab) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setCurrentTab(5, true);
                                }
                            }, 100);
                        }
                    }
                }, duration);

                return 5;
            }
        } else if ("launch_stream_external".equalsIgnoreCase(intent.getAction())) {
            // Opens the link extra in a separate task through ACTION_VIEW; no tab is chosen.
            String url = intent.getStringExtra("link");
            Intent launchBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            launchBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchBrowserIntent);
        }

        return -1;
    }

    /**
     * Reads an extra stored as a string and parses it to an int; a missing or empty extra gives
     * -1, which the callers treat as absent because they only accept ids above 0. A non-numeric
     * string makes Integer.parseInt throw NumberFormatException.
     */
    private int getIntentExtra(Intent intent, String extra) {
        return intent.hasExtra(extra) && !Helper.isEmpty(intent.getStringExtra(extra))
                ? Integer.parseInt(intent.getStringExtra(extra))
                : -1;
    }

    /**
     * Intents delivered to a running activity are dispatched with the short delay, and the
     * returned tab type is ignored; mActiveFooterPos is updated later by onTabSelected when the
     * pager switches.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Here mActiveFooterPos holds the current tab, so the handlers skip the pager switch when
        // the target tab is already active.
        handleNotificationIntents(intent, false);
    }

    public boolean isGuidePageActive() {
        return mActiveFooterPos == 2;
    }

    /**
     * Starts the rating flow only while the activity is not stopped, the active tab is type 2 and
     * that tab's current child fragment is a GuideFragment; RateOurAppActivity.startIfItsOk makes
     * the final decision.
     */
    private void askPeopleToRateUs() {
        if(!isStopped()) {
            if (mActiveFooterPos == 2) {
                IMainActivityListener iMainActivityListener = iMainActivityListeners.get(mActiveFooterPos);
                if (iMainActivityListener != null) {
                    if (iMainActivityListener.getChildFragment() instanceof GuideFragment) {
                        RateOurAppActivity.startIfItsOk(this);
                    }
                }
            }
        }
    }

    /**
     * When a change reports zero fragments added and zero removed, the rating prompt is rechecked.
     */
    public void onBackStackChanged(int fragmentsAdded, int fragmentsRemoved) {
        if (fragmentsAdded == 0 && fragmentsRemoved == 0) {
            askPeopleToRateUs();
        }
    }

    /**
     * Jumps to tab type 2 from another tab, recording the jump so back returns to fromTab.
     */
    public void onGuideSelected(int fromTab) {

        toFromTabPointers[0] = 2;
        toFromTabPointers[1] = fromTab;

        Log.d(App.LOG_TAG, "testing onGuideSelected");
        // After the switch the guide tab listener is told it was reselected and its league menu is
        // refreshed; the lookup uses mActiveFooterPos at run time, normally 2 because it is set
        // below before the delay ends.
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrentTab(2, true);
                IMainActivityListener iMainActivityListener = iMainActivityListeners.get(mActiveFooterPos);
                if(iMainActivityListener != null){
                    iMainActivityListener.onTabFragmentReSelected();
                    ((MainActivityFragment)iMainActivityListener).handleLeagueMenuChanged();
                }
            }
        }, 150);
        // Set now rather than waiting for onTabSelected so callers see the destination
        // immediately.
        mActiveFooterPos = 2;

        // Appends the origin and trims the oldest entry to keep at most BACK_TRACK_SIZE entries;
        // the other cross-tab methods repeat this step.
        interTabsStack.add(fromTab);
        if(interTabsStack.size() > BACK_TRACK_SIZE)
            interTabsStack.remove(0);
    }

    /**
     * Hands the game to tab type 2's listener first, then switches there after 150 ms so the
     * details are already requested when the tab appears.
     */
    public void onGameDetailsSelected(Game game, int fromTab) {

        toFromTabPointers[0] = 2;
        toFromTabPointers[1] = fromTab;

        Log.d(App.LOG_TAG, "testing onGameDetailsSelected");
        // Without a registered listener the switch and history push still happen, but no details
        // are requested.
        IMainActivityListener iMainActivityListener = iMainActivityListeners.get(2);
        if (iMainActivityListener != null) {
            iMainActivityListener.onGameDetailsSelectedFromOtherTab(game,fromTab);
        }
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrentTab(2, true);
            }
        }, 150);
        mActiveFooterPos = 2;

        interTabsStack.add(fromTab);
        if(interTabsStack.size() > BACK_TRACK_SIZE)
            interTabsStack.remove(0);

    }

    /**
     * Before opening team details on tab type 5, saves which league or league group the teams menu
     * should show.
     */
    public void onTeamDetailsSelected(final int team_id, final int league_id, final int league_group_id, final boolean showTeamNews, final int fromTab, final int listenerTab) {
        toFromTabPointers[0] = 5;
        toFromTabPointers[1] = fromTab;

        // getLeagueById must find league_id, since its sport is read on the next line.
        League league = App.getApp().getLeagueById(league_id);
        // Sports whose lists can collapse always use the league key (kind 1); otherwise the league
        // group key (kind 2) is used when that group exists, else the league key.
        if(league.getSport().canCollapseList()){
            String itemKey = Helper.getStorageKey(league.id, 1);
            UserFavoritePref.getInstance().setTeamsLeagueMenu(itemKey, league.superShortName);
        }else {
            LeagueGroup leagueGroup = App.getApp().getLeagueGroupById(league_group_id);
            if( leagueGroup == null){
                String itemKey = Helper.getStorageKey(league.id, 1);
                UserFavoritePref.getInstance().setTeamsLeagueMenu(itemKey, league.superShortName);
            }else{
                String itemKey = Helper.getStorageKey(leagueGroup.id, 2);
                UserFavoritePref.getInstance().setTeamsLeagueMenu(itemKey, leagueGroup.superShortName);
            }
        }

        // listenerTab, not fromTab, is passed to the listener, while fromTab is what back
        // navigation returns to.
        IMainActivityListener iMainActivityListener = iMainActivityListeners.get(5);
        if (iMainActivityListener != null) {
            iMainActivityListener.onTeamDetailsSelectedFromOtherTab(team_id, league_id, league_group_id, showTeamNews, listenerTab);
        }
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrentTab(5, true);
            }
        }, 150);
        mActiveFooterPos = 5;

        interTabsStack.add(fromTab);
        if(interTabsStack.size() > BACK_TRACK_SIZE)
            interTabsStack.remove(0);

    }

    public boolean isTeamsPageActive() {
        return mActiveFooterPos == 5;
    }

    public void addListener(int position, IMainActivityListener listener) {
        iMainActivityListeners.put(position, listener);
    }

    public void removeListener(int position) {
        iMainActivityListeners.remove(position);
    }

    /**
     * Opens player details on tab type 9, recorded as the jump target so back returns to fromTab.
     */
    public void onPlayerDetailsSelected(final int player_id, int team_id, final int league_id, final int league_group_id, final boolean fromFavorites, final int fromTab) {
        toFromTabPointers[0] = 9;
        toFromTabPointers[1] = fromTab;

        App.getApp().getLeagueById(league_id);

        // The target is read from toFromTabPointers, so it is 9 here; the delayed switch below
        // reads it again when it runs.
        IMainActivityListener iMainActivityListener = iMainActivityListeners.get(toFromTabPointers[0]);
        if (iMainActivityListener != null) {
            iMainActivityListener.onPlayerDetailsSelectedFromOtherTab(player_id, team_id, league_id, league_group_id, fromFavorites);
        }

        // Reading index 0 inside the runnable means a later jump made within 150 ms changes where
        // this switch lands.
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrentTab(toFromTabPointers[0], true);
            }
        }, 150);

        mActiveFooterPos = toFromTabPointers[0];

        interTabsStack.add(fromTab);
        if(interTabsStack.size() > BACK_TRACK_SIZE)
            interTabsStack.remove(0);
    }

    /**
     * Opens athlete details on tab type 10; page plays the role of the from-tab for back
     * navigation and history.
     */
    public void onAthleteDetailsSelected(final int athleteId, final int teamId, final int leagueId, final int league_group_id, final boolean fromFavorites, final int page, final String sportSlug) {
        toFromTabPointers[0] = 10;
        toFromTabPointers[1] = page;

        IMainActivityListener iMainActivityListener = iMainActivityListeners.get(toFromTabPointers[0]);
        if (iMainActivityListener != null) {
            iMainActivityListener.onAthleteDetailsSelectedFromOtherTab(athleteId, teamId, leagueId, league_group_id, fromFavorites, sportSlug);
        }

        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrentTab(toFromTabPointers[0], true);
            }
        }, 150);

        mActiveFooterPos = toFromTabPointers[0];

        interTabsStack.add(page);
        if(interTabsStack.size() > BACK_TRACK_SIZE)
            interTabsStack.remove(0);
    }

    /**
     * Opens brackets on tab type 5 after saving the teams menu choice with the same league and
     * group rule as onTeamDetailsSelected.
     */
    public void onLeagueBracketsSelected(int leagueId, int leagueGroupId, int bracketId, int page) {
        toFromTabPointers[0] = 5;
        toFromTabPointers[1] = page;

        // getLeagueById must find leagueId, since its sport is read on the next line.
        League leagueById = App.getApp().getLeagueById(leagueId);
        if (leagueById.getSport().canCollapseList()) {
            UserFavoritePref.getInstance().setTeamsLeagueMenu(Helper.getStorageKey(leagueById.id, 1), leagueById.superShortName);
        }
        else  {
            LeagueGroup groupById = App.getApp().getLeagueGroupById(leagueGroupId);
            if (groupById == null) {
                UserFavoritePref.getInstance().setTeamsLeagueMenu(Helper.getStorageKey(leagueById.id, 1), leagueById.superShortName);
            }
            else {
                UserFavoritePref.getInstance().setTeamsLeagueMenu(Helper.getStorageKey(groupById.id, 2), groupById.superShortName);
            }

        }

        IMainActivityListener iMainActivityListener = iMainActivityListeners.get(5);
        if (iMainActivityListener != null) {
            iMainActivityListener.showBrackets(leagueId, leagueGroupId, bracketId, false);
        }

        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrentTab(5, true);
            }
        }, 150);

        mActiveFooterPos = 5;

        interTabsStack.add(page);
        if(interTabsStack.size() > BACK_TRACK_SIZE)
            interTabsStack.remove(0);
    }
    /**
     * Switches to any tab type after 150 ms as a tracked jump, so onTabSelected treats the arrival
     * as a return and keeps interTabsStack; no origin is recorded or pushed.
     */
    public void moveToTab(int tab){
        toFromTabPointers[0] = tab;

        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrentTab(toFromTabPointers[0], true);
            }
        }, 150);

        mActiveFooterPos = tab;
    }

    /**
     * Rebuilds pages and tab views after the tab layout changed.
     */
    public void resetTabs(){
        Helper.log("TAB_CHANGES","resetTabs ");
        mPagerAdapter.notifyDataSetChanged();
        // Waits 150 ms for the adapter change to reach the tab strip before rebuilding each tab's
        // custom view from the current type mapping.
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                    tabLayout.getTabAt(i).setCustomView(null);
                    tabLayout.getTabAt(i).setCustomView(mPagerAdapter.getTabView(App.getApp().tabTypeByPositions.get(i), mActiveFooterPos));
                }
            }
        }, 150);
    }

    /**
     * Moves to a tab type without smooth scrolling.
     */
    private void setCurrentTab(int tab) {
        setCurrentTab(tab, false);
    }

    /**
     * Converts the tab type to a pager position; the boolean goes to ViewPager.setCurrentItem as
     * its smooth-scroll argument.
     */
    private void setCurrentTab(int tab, boolean fireCallback) {
        int tabPosition = App.getApp().tabPositionsByType.get(tab);
        mViewPager.setCurrentItem(tabPosition, fireCallback);
    }

    /**
     * Results from the reorder and dashboard screens bring the pager back to the active tab,
     * because selecting those tabs moved the pager without changing mActiveFooterPos.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_TAB_EDIT){
            Helper.log("onActivityResultss", " "+ mActiveFooterPos);
            setCurrentTab(mActiveFooterPos);
            // Rebuilds the tabs only when App's reset flag was set, then clears it so later
            // results do not rebuild again.
            if(App.getApp().isResetTabs()){
               resetTabs();
               App.getApp().setResetTabs(false);
            }
        }
    }

    /**
     * Forwards only changes to a different orientation than the one last recorded, and only while
     * tooltips exist.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (startOrientation != newConfig.orientation) {
            if(tipsToolsHelper != null){
                tipsToolsHelper.onOrientationChanged(newConfig.orientation);
            }
            this.startOrientation = newConfig.orientation;

        }
    }

    /**
     * Drops the tooltip helper so pending runnables that check it do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        tipsToolsHelper = null;
        if(tabLayout != null){
            // Clears callbacks and messages pending on the tab layout's handler, which include
            // runnables posted through tabLayout such as the delayed tooltip checks; the handler
            // is null when the view is detached.
            if(tabLayout.getHandler() != null){
                tabLayout.getHandler().removeCallbacksAndMessages(null);
            }
        }
    }

    public View getBottomTabLayout() {
        return  findViewById(R.id.tab_container);
    }

    /**
     * Checks the watch-add tooltip after 200 ms, only when exactly 8 tooltips have been seen and
     * the helper exists.
     */
    public void showToolTip() {
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (App.getApp().getUserSeenToolTips() == 8 && tipsToolsHelper != null) {
                    tipsToolsHelper.checkAndShowWatchAddTip();
                }
            }
        }, 200);
    }

    public int getActiveTab(){
        return mActiveFooterPos;
    }

    /**
     * Switches to tab type 9 for a league's sport, first saving which Rotoworld menu entry to
     * select.
     */
    public void onRotoworldLeagueSelected(int page, int league_id) {
        toFromTabPointers[0] = 9;
        toFromTabPointers[1] = page;

        // The sport slug loses its "fantasy-" part so it can match the sports of the menu's
        // leagues.
        String sportSlug = App.getApp().getLeagueById(league_id).getSport().slug.replaceAll("fantasy-","");

        // stops at the first item whose league (or one of its child leagues) matches the sport
        for(CollapsibleItem collapsibleItem : App.getApp().getRotoworldCollapsibleData()){
            // The league id is only resolved when the item's type is "league", because && stops
            // early for other types.
            if(collapsibleItem.type.equalsIgnoreCase("league")
                    && App.getApp().getLeagueById(collapsibleItem.object_id).getSport().slug.equalsIgnoreCase(sportSlug)){
                UserFavoritePref.getInstance().setRotoworldLeagueMenu(Helper.getStorageKey(collapsibleItem.object_id, 1), collapsibleItem.super_short_name);
                break;
            }
            // A genre item is matched through the first id in its comma-separated "league_ids";
            // for "12,40" only league 12's sport is compared, but the menu key is built from the
            // whole "12,40" string.
            if(collapsibleItem.type.equalsIgnoreCase("genre")){
                String leagueIdString = collapsibleItem.args.get("league_ids").split(",")[0];
                League league = App.getApp().getLeagueById(Integer.parseInt(leagueIdString));
                if(!league.getSport().slug.equalsIgnoreCase(sportSlug)){
                    continue;
                }
                UserFavoritePref.getInstance().setRotoworldLeagueMenu(Helper.getStorageKey(collapsibleItem.args.get("league_ids"), 1), collapsibleItem.super_short_name);
            }else{
                // Other items, including "league" items whose sport did not match, are matched
                // through their children; items without children are skipped.
                if(Helper.isEmpty(collapsibleItem.children)){
                    continue;
                }
                // A child counts only when its own sport matches and its type is "league"; a match
                // ends the loop without writing a menu key.
                boolean childMatched = false;
                for(CollapsibleItem collapsibleItemChildren : collapsibleItem.children){
                    String slugToCheck = App.getApp().getLeagueById(collapsibleItemChildren.object_id).getSport().slug;
                    if(slugToCheck.equalsIgnoreCase(sportSlug) && collapsibleItemChildren.type.equalsIgnoreCase("league")) {
                        childMatched = true;
                        break;
                    }
                }
                if(!childMatched){
                    continue;
                }
            }
            // Reached after a genre match or a child match; a direct league match already broke
            // out above.
            break;
        }

        // The listener is told the selected league regardless of whether a menu entry was found.
        IMainActivityListener iMainActivityListener = iMainActivityListeners.get(9);
        if (iMainActivityListener != null) {
            iMainActivityListener.selectRotoworldLegaue(league_id);
        }
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                setCurrentTab(9, true);
            }
        }, 150);
        mActiveFooterPos = 9;

        interTabsStack.add(page);
        if(interTabsStack.size() > BACK_TRACK_SIZE)
            interTabsStack.remove(0);
    }

    /**
     * Contract each tab fragment fulfils for the activity; implementations are stored by tab type
     * through addListener and receive back presses, cross-tab detail requests and intent-driven
     * actions.
     */
    public interface IMainActivityListener extends ITabFragmentSelectionChanged {
        Fragment getChildFragment();

        int getBackStackCount();

        boolean onBackPressHandled();

        void onGameDetailsSelectedFromOtherTab(Game game, int fromTab);

        void onTeamDetailsSelectedFromOtherTab(int team_id, int league_id, int league_group_id, boolean showTeamNews, int fromTab);

        void onPlayerDetailsSelectedFromOtherTab(int player_id, int team_id, int league_id, int league_group_id, boolean fromFavorites);

        void onAthleteDetailsSelectedFromOtherTab(int player_id, int team_id, int league_id, int league_group_id, boolean fromFavorites, String sportSlug);

        void playMediaFromSearch(String query);

        void setSelectedTab(boolean selected);

        void onTabFragmentSelectedBack();

        void resetBackStackThings();

        void showBrackets(int leagueId, int leagueGroupId, int bracketId, boolean fromOnCreate);

        void showGameDetails(int game_id, int game_status, boolean is_launched_from_separate_activity);

        void selectRotoworldLegaue(int league_id);

        void showTeamNews(int leagueId, int leagueGroupId, int teamId, boolean scrollToNews);

        void showMedalsPage();

        View getLeagueMenuView();

        View getAddMoreView();
    }

    /**
     * Selection callbacks for tab fragments; onTabSelected and onTabUnselected call the first two,
     * while onTabReselected and onGuideSelected call the third.
     */
    public interface ITabFragmentSelectionChanged {
        void onTabFragmentSelected();
        void onTabFragmentUnSelected();
        void onTabFragmentReSelected();
    }

    /**
     * Extends the TabLayout listener that moves the pager, adding the activity's tab-type
     * bookkeeping, view updates and cross-tab history handling around it.
     */
    private class ViewPagerOnTabSelectedListenerImpl extends TabLayout.ViewPagerOnTabSelectedListener{

        private ViewPagerOnTabSelectedListenerImpl(ViewPager viewPager) {
            super(viewPager);

        }

        /**
         * Tab types 7 and 8 open the reorder or dashboard screen for a result and return early, so
         * mActiveFooterPos keeps the previous tab for onActivityResult to restore; other tabs
         * update the active tab and history.
         */
        @Override
        public void onTabSelected(final TabLayout.Tab tab) {
            if (tab.getPosition() == App.getApp().tabPositionsByType.get(7)){
                startActivityForResult(ReorderActivitySetting.getIntent(MainActivity.this, DataReorderFragment.REORDER_NAV), REQUEST_CODE_TAB_EDIT);
                // The pager is moved to the tapped position 50 ms later because the early return
                // skips the parent's pager update.
                final int pos = tab.getPosition();
                tabLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(pos);
                    }
                }, 50);
                return;
            }else if (tab.getPosition() == App.getApp().tabPositionsByType.get(8)){
                Intent intent = new Intent(App.getAppContext(), DashboardActivity.class);
                startActivityForResult(intent, REQUEST_CODE_TAB_EDIT);
                final int pos = tab.getPosition();
                tabLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(pos);
                    }
                }, 50);
                return;
            }

            // Converts the position to a tab type and rebuilds this tab's view in its active look.
            mActiveFooterPos = App.getApp().tabTypeByPositions.get(tab.getPosition());
            tab.setCustomView(null);
            tab.setCustomView(mPagerAdapter.getTabView(mActiveFooterPos, mActiveFooterPos));

            // The parent moves the pager to the tab's page.
            super.onTabSelected(tab);

            // An arrival matching the recorded jump target gets onTabFragmentSelectedBack; any
            // other arrival gets onTabFragmentSelected.
            IMainActivityListener iMainActivityListener = iMainActivityListeners.get(mActiveFooterPos);
            if (iMainActivityListener != null) {
                if(mActiveFooterPos == toFromTabPointers[0])
                    iMainActivityListener.onTabFragmentSelectedBack();
                else
                 iMainActivityListener.onTabFragmentSelected();
            }

            askPeopleToRateUs();

            // A matching arrival consumes the jump target and resets the tab's back-stack state;
            // any other arrival is a user tap, so the cross-tab history no longer applies and is
            // cleared.
            if(mActiveFooterPos == toFromTabPointers[0]){
                toFromTabPointers[0] = -1;
                if(iMainActivityListener != null) {
                    iMainActivityListener.resetBackStackThings();
                }
            }else{
                Helper.log("MActivity" , " bs_changes onTabSelected " + "Stack cleared " + interTabsStack);
                interTabsStack.clear();
            }

            // Each completed selection also rechecks the watch-add tooltip, shown only at exactly
            // 8 seen tooltips.
            if(App.getApp().getUserSeenToolTips() == 8 && tipsToolsHelper != null){
                tipsToolsHelper.checkAndShowWatchAddTip();
            }
        }

        /**
         * Records the left tab's type for goBackToPreviousTab, redraws it as inactive with -1 as
         * the active type, and notifies its listener.
         */
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            unSelectedTabPos = App.getApp().tabTypeByPositions.get(tab.getPosition());
            tab.setCustomView(null);
            tab.setCustomView(mPagerAdapter.getTabView(unSelectedTabPos, -1));

            // The listener is looked up by the unselected tab's type before unSelectedTabPos can
            // be reset below.
            IMainActivityListener iMainActivityListener = iMainActivityListeners.get(unSelectedTabPos);
            if (tab.getPosition() == App.getApp().tabPositionsByType.get(7) && tab.getPosition() == App.getApp().tabPositionsByType.get(8)){
                unSelectedTabPos = -1;
            }
            if (iMainActivityListener != null){
                iMainActivityListener.onTabFragmentUnSelected();
            }

            super.onTabUnselected(tab);

            // The origin marker is cleared when mActiveFooterPos equals it at the time of
            // unselection.
            if(mActiveFooterPos == toFromTabPointers[1]) {
                toFromTabPointers[1] = -1;
            }
        }

        /**
         * Reselecting the current tab notifies its listener and clears the cross-tab history, so
         * back no longer jumps to earlier tabs.
         */
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            super.onTabReselected(tab);
            IMainActivityListener iMainActivityListener = iMainActivityListeners.get(App.getApp().tabTypeByPositions.get(tab.getPosition()));
            if (iMainActivityListener != null) {
                iMainActivityListener.onTabFragmentReSelected();
            }

            interTabsStack.clear();
        }
    }

}
