/*
 * Shows one game's details as a pager of tab pages inside a parent fragment, and drives those
 * pages with data it fetches itself. Each fetch goes through GameData with a GameDataResponse
 * callback. On the first response, and whenever the game's status changes, the callback rebuilds
 * the tab list and the adapter from the model's online resources. Otherwise it pushes the new
 * model to the registered IGameDataObserver pages, either to all of them or to only the fast or
 * only the slow ones. Two delayed messages on a private HandlerThread repeat these fetches and
 * pushes; lifecycle and tab-selection callbacks cancel or restart them. The fragment also swaps
 * the parent's toolbar into a detail mode and sends one analytics event per visible page, unless a
 * page registered its own logger for its position.
 */
package com.zalsavan.addison.activity.guide.details;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.guide.GameListFragment;
import com.zalsavan.addison.activity.guide.GuideFragment;
import com.zalsavan.addison.activity.guide.GuideTabLayout;
import com.zalsavan.addison.activity.leagues.LeagueDraftFragment;
import com.zalsavan.addison.activity.sports_talk.MultimediaDetailsContainerFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.IAnalyticsLogger;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.network.ServerSettings;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.ui.IGenericTabLayoutListener;
import com.zalsavan.addison.util.ui.TabbedViewPagerLayoutHelper;
import com.zalsavan.addison.view.HorizontalScrollableWebView;
import com.zalsavan.addison.view.LeagueMenuPopup;
import com.zalsavan.addison.view.LoadingIcon;
import com.zalsavan.addison.view.ViewPagerForScrollableWebView;
import com.zalsavan.libaddison.data.GameData;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.GameList;
import com.zalsavan.libaddison.model.config.AppConfigModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.ServerDataModel;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Child pages call the listener methods through this fragment; they reach the parent via
 * parentListener. setViewPager lets a horizontally scrolling web view switch pager swiping off
 * while it scrolls.
 */
public class GameDetailsContainerFragment extends BaseAddisonFragment implements SwipeRefreshLayout.OnRefreshListener, MainActivity.ITabFragmentSelectionChanged, GameListFragment.OnListFragmentInteractionListener, HorizontalScrollableWebView.IViewPagerEnabler {

    /**
     * What codes the two delayed messages on refreshHandler. The game message starts a new fetch.
     * The other message pushes the model already held to the observers whose fastRefresh is false.
     */
    private static final int MSG_REFRESH_GAME_TAB = 100;
    private static final int MSG_REFRESH_OTHER_TAB = 101;

    private static final int MAX_TABS_VISIBLE = 4;
    /**
     * Tabs in pager order, so a list index is the page position. It is rebuilt only in
     * resetAndLoadData and read by MyAdapter, the analytics code and the dynamic-tab URL lookup.
     */
    private List<TabItem> tabItems = new ArrayList<>();

    private ViewPagerForScrollableWebView mViewPager;
    /**
     * Orientation last seen; onConfigurationChanged compares it to detect a real rotation.
     */
    private int startOrientation;
    /**
     * Page last reported by the tab layout helper. It survives resetAndLoadData, so a rebuilt
     * pager can reopen on the same page if that position still exists.
     */
    private int mActivePagePos = 0;

    private MyAdapter myAdapter;
    private LoadingIcon mLoadingIcon;
    /**
     * Parent ViewGroup received in onCreateView, handed to the tab layout helper as its root view.
     */
    private ViewGroup mContainer;


    private int callerId; // 1: Watch, otherwise Scores
    /**
     * Parent fragment cast in onCreate. The cast throws ClassCastException there if the parent
     * does not implement this interface.
     */
    private GameListFragment.OnListFragmentInteractionListener parentListener;

    @Override
    public void onTeamDetailsSelected(int team_id, int sport_id, int league_id, boolean isFavorite) {
        // Each overload forwards to the parent unchanged, so child pages need not know which
        // fragment hosts this container.
        parentListener.onTeamDetailsSelected(team_id, sport_id, league_id, isFavorite);
    }

    @Override
    public void onTeamDetailsSelected(int team_id, int sport_id, int league_id, boolean isFavorite, int postType) {
        parentListener.onTeamDetailsSelected(team_id, sport_id, league_id, isFavorite, postType);
    }

    @Override
    public void onTeamDetailsSelected(int team_id, int sport_id, int league_id, int parentId, boolean isFavorite, String newsTitle) {
        parentListener.onTeamDetailsSelected(team_id, sport_id, league_id, parentId, isFavorite, newsTitle);
    }

    /**
     * Implemented by the parent fragment; the toolbar star calls it with the model currently held.
     */
    public interface IFavoriteListener {
        void onFavoriteOptionSelected(GameDataModel dataModel);
    }

    /**
     * Shown when a fetch fails or returns a null model, hidden again after any non-null model.
     */
    private CustomTextView errorView;
    /**
     * Pages register here through addObserver; every push walks this list in registration order.
     * onDestroy clears it.
     */
    private List<IGameDataObserver> gameDataObservers = new ArrayList<>();

    public static GameDetailsContainerFragment newInstance(Game game, final int callerId) {
        // Only the game's id and status are kept; the Game object is rebuilt from the first
        // response.
        return newInstance(game.id, game.status, callerId);
    }

    public static GameDetailsContainerFragment newInstance(int gameId, int gameStatus, final int callerId) {
        // Values go into the arguments Bundle so they survive fragment recreation; onCreate reads
        // them back by the same keys.
        GameDetailsContainerFragment fragment = new GameDetailsContainerFragment();
        Bundle args = new Bundle();
        args.putInt("gameId", gameId);
        args.putInt("status", gameStatus);
        args.putInt("callerId", callerId);
        fragment.setArguments(args);
        return fragment;
    }


    private Game game;
    private GameDataModel gameDataModel;
    private int gameId;
    private int status;
    private IFavoriteListener listener;
    /**
     * onDestroyView resets this to -1, so the first response after the view is recreated always
     * rebuilds the tabs.
     */
    private int loadedGameStatus = -1; // We need to load data only if the game status is not same
    /**
     * These two timestamps feed only the elapsed-time log lines in the handler.
     */
    private long lastSyncTimeGame;
    private long lastSyncTimeOther;
    /**
     * Created in resetAndLoadData, so it stays null until the first model arrives;
     * onConfigurationChanged checks for that.
     */
    private TabbedViewPagerLayoutHelper tabbedViewPagerLayoutHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null if the fragment was not built through newInstance, and these
        // reads would then throw.
        gameId = getArguments().getInt("gameId");
        status = getArguments().getInt("status");
        callerId = getArguments().getInt("callerId");

        // The cast yields null when there is no parent fragment, so the star click handler checks
        // for null.
        listener = (IFavoriteListener) getParentFragment();

        // Each onCreate starts its own thread; onDestroy quits its looper. Timer messages must
        // never be posted after that point.
        HandlerThread handlerThread = new HandlerThread("game_details_refresh");
        handlerThread.start();
        // Runs on the "game_details_refresh" background thread, not the UI thread. The game-tab
        // message only starts a fetch, and onSuccess or onError arms it again, so an offline or unanswered
        // fetch leaves that timer stopped until the next refresh. The other-tabs message arms
        // itself again each time it fires.
        refreshHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_REFRESH_GAME_TAB) {
                    Helper.log("GameDetailsContainer", "Refreshing data ... " + (System.currentTimeMillis() - lastSyncTimeGame));
                    lastSyncTimeGame = System.currentTimeMillis();
                    timerRefresh();
                } else if (gameDataModel != null) {
                    Helper.log("GameDetailsContainer", "Refreshing data ... " + (System.currentTimeMillis() - lastSyncTimeOther));
                    lastSyncTimeOther = System.currentTimeMillis();
                    // Snapshot into a final local, because a later response on the UI thread can
                    // replace gameDataModel before the posted runnable runs.
                    final GameDataModel model = gameDataModel;
                    // Observers touch views, so the push is moved from the background thread to
                    // the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshAndLoadData(model, false);
                        }
                    });
                    // Re-armed here right after posting, so this timer keeps firing whether or not
                    // the push succeeds.
                    setOtherTabsRefreshTimer();
                }
            }
        };
        // Both timers start timing from creation, so the first log line shows the time since
        // onCreate.
        lastSyncTimeGame = lastSyncTimeOther = System.currentTimeMillis();
        // The parent must implement both IFavoriteListener and this interface; the two fields hold
        // the same parent object.
        parentListener = (GameListFragment.OnListFragmentInteractionListener) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Starting orientation, kept for onConfigurationChanged to compare against.
        startOrientation = getResources().getConfiguration().orientation;

        View rootView = inflater.inflate(R.layout.fragment_game_details_container, container, false);
        mLoadingIcon = rootView.findViewById(R.id.game_detail_loading_icon);
        mLoadingIcon.setVisibility(View.VISIBLE);

        // The parent's title view is emptied here and filled with the game name later in
        // resetAndLoadData.
        View parentView = getParentFragment().getView();
        if (parentView != null) {
            TextView textView = parentView.findViewById(R.id.tv_screen_title);
            textView.setVisibility(View.VISIBLE);
            if (textView.getText().length() > 0) {
                textView.setText("");
            }
        }
        // Puts the parent toolbar into detail mode; onDestroyView calls it with false to restore
        // it.
        updateActionBar(true);

        mContainer = container;

        mViewPager = rootView.findViewById(R.id.container);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change attempts an analytics event; logAnalytics itself drops it
                // unless this fragment is the visible top fragment of the selected tab.
                logAnalytics(position);
                // isFullScore is set by the summary shortcuts; moving to a page other than 1
                // clears it, so back falls through to normal handling.
                if (isFullScore & position != 1) {
                    isFullScore = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        errorView = rootView.findViewById(R.id.error_message);
        // Stays hidden until a response handler reports a failure.
        errorView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onRefresh() {
        Log.d(App.LOG_TAG, "onRefresh called from SwipeRefreshLayout");
        for (IGameDataObserver observer : gameDataObservers) {
            observer.onRefreshBeingCalled();
        }
        regularRefresh();
    }

    /**
     * Runs on the refresh thread. A new response object with the flag false keeps a same-status
     * result limited to fast-refresh observers, and leaves the shared dataResponse flag for user
     * refreshes untouched.
     */
    private void timerRefresh() {
        Log.d(App.LOG_TAG, "onRefresh called from timerRefresh");
        if (Helper.isInternetConnected()) {
            GameDataResponse timerResponse = new GameDataResponse();
            // False means a same-status result reaches only observers whose fastRefresh is true,
            // and only the game timer is re-armed.
            timerResponse.updateAllTabsIrrespective = false;
            new GameData(UserSettingsPref.getInstance().getProvider(), gameId, timerResponse).getData();
        } else {
            // Offline: observers are told on the UI thread that the refresh was cancelled, and no
            // timer is armed again.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (IGameDataObserver observer : gameDataObservers) {
                        observer.onCanceled();
                    }
                }
            });
        }
    }

    /**
     * Used for user-driven refreshes on the UI thread. The shared dataResponse with the flag true
     * makes a same-status result reach every observer and re-arm both timers.
     */
    private void regularRefresh() {
        Log.d(App.LOG_TAG, "onRefresh called from regularRefresh");
        if (Helper.isInternetConnected()) {
            dataResponse.updateAllTabsIrrespective = true;
            new GameData(UserSettingsPref.getInstance().getProvider(), gameId, dataResponse).getData();
        } else {
            // Offline case: observers are told at once, on the calling thread, and no timer is
            // armed.
            for (IGameDataObserver observer : gameDataObservers) {
                observer.onCanceled();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The toolbar is restored and both timers stop before the views go away; queued messages
        // that already ran are not affected.
        updateActionBar(false);
        cancelGameRefreshTimer();
        cancelOtherTabsRefreshTimer();
        // Forces the next response to rebuild tabs into the new pager instead of pushing data to
        // pages that no longer exist.
        loadedGameStatus = -1;
        super.onDestroyView();
    }

    @Override
    protected void onInternetChanged(boolean hasInternet) {
        // Only a regained connection does anything. Without a model yet, a full fetch runs;
        // otherwise the held model goes to every observer and both timers restart.
        if (hasInternet) {
            if (gameDataModel == null) {
                dataResponse.updateAllTabsIrrespective = true;
                new GameData(UserSettingsPref.getInstance().getProvider(), gameId, dataResponse).getData();
            } else {
                refreshAndLoadData(gameDataModel);
                setGameRefreshTimer();
                setOtherTabsRefreshTimer();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the refresh thread. refreshHandler is then nulled, so the
        // cancel methods become no-ops.
        Looper looper = refreshHandler.getLooper();
        if (looper != null) {
            looper.quit();
        }
        refreshHandler = null;
        gameDataObservers.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the settings screen returns RESULT_OK, the game is fetched again with a full
        // update.
        if (requestCode == GuideFragment.REQUEST_CODE_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                dataResponse.updateAllTabsIrrespective = true;
                new GameData(UserSettingsPref.getInstance().getProvider(), gameId, dataResponse).getData();
            }
        }
    }

    /**
     * Shared by the UI-thread refresh paths; each one sets updateAllTabsIrrespective to true right
     * before use.
     */
    private GameDataResponse dataResponse = new GameDataResponse();

    /**
     * Picks one of three outcomes per response. A status change rebuilds everything, the flag
     * pushes to all pages, and otherwise only fast-refresh pages are updated.
     */
    class GameDataResponse implements GetDataResponse<GameDataModel> {

        boolean updateAllTabsIrrespective;

        @Override
        public void onSuccess(GameDataModel dataModel) {
            // If the view has been destroyed the result is dropped, and no timer is re-armed.
            if (getView() == null) {
                return;
            }
            // A null model shows the error but arms no timer, so timer-driven polling stops until
            // another refresh path runs.
            if (dataModel == null) {
                errorView.setVisibility(View.VISIBLE);
            } else {
                // game is built only once, from the "game" object of the first response that
                // carries a response body.
                if (game == null && dataModel.response != null) {
                    game = new Game(dataModel.response.optJSONObject("game"));
                }
                gameDataModel = dataModel;
                // Example: loaded status 0, response status 1 leads to a rebuild of the tabs and
                // both timers. A later response with status 1 and the flag false gives a fast-only
                // push and only the game timer.
                if (loadedGameStatus != gameDataModel.status) {
                    loadedGameStatus = gameDataModel.status;
                    resetAndLoadData(gameDataModel);
                    setGameRefreshTimer();
                    setOtherTabsRefreshTimer();
                } else if (updateAllTabsIrrespective) {
                    refreshAndLoadData(dataModel);
                    setGameRefreshTimer();
                    setOtherTabsRefreshTimer();
                } else {
                    // Fast observers receive onDataChanged with updateAll false; observers with
                    // fastRefresh false wait for their own timer.
                    refreshAndLoadData(dataModel, true);
                    setGameRefreshTimer();
                }
                errorView.setVisibility(View.GONE);
            }
            mLoadingIcon.setVisibility(View.GONE);
        }

        @Override
        public void onError(int errorCode, String title) {
            handleError();
        }

        @Override
        public void onError(VolleyError volleyError) {
            handleError();
        }

        /**
         * Unlike a null model, an error re-arms the game timer, so polling continues after network
         * failures.
         */
        private void handleError() {
            if (getView() == null) {
                return;
            }
            errorView.setVisibility(View.VISIBLE);
            mLoadingIcon.setVisibility(View.GONE);
            setGameRefreshTimer();
        }
    }

    /**
     * Sends the analytics event for one page. It returns early unless the parent tab is selected,
     * this fragment is on top, a model is loaded, the position is valid and the fragment is
     * resumed. A logger registered for the position replaces the default event.
     */
    private void logAnalytics(int position) {
        MainActivityFragment tabFragment = ((MainActivityFragment) getParentFragment());
        if (tabFragment == null || !tabFragment.isSelectedTab() || !(tabFragment.currentVisibleTopFragment() instanceof GameDetailsContainerFragment)) {
            return;
        }
        // isResumed comes from the base fragment class.
        if (gameDataModel != null && position >= 0 && position < tabItems.size() && isResumed) {
            if (analyticsLoggerSparseArray.get(position) != null) {
                analyticsLoggerSparseArray.get(position).logAnalytics();
            } else {
                String title = tabItems.get(position).title;
                GameList gameList = new GameList(Game.convertDatetimeStringToLocalDate(gameDataModel.date), gameDataModel.status);
                String qualifierToToday = Helper.getTodayQualifier(gameList);
                // Without a today qualifier for the game's date and status, nothing is logged.
                if (qualifierToToday != null) {
                    String gameName = Html.fromHtml(gameDataModel.getGameName(getString(R.string.settings_tertiary_color), getString(R.string.settings_secondary_color), true)).toString();
                    // The action is built as section:qualifier:date in M/d/yyyy:plain game
                    // name:tab title, with "Watch" when callerId is 1 and "Scores" otherwise.
                    String statsAction = (callerId == 1 ? "Watch:" : "Scores:") + qualifierToToday + ":" +
                            gameList.date.toString("M/d/yyyy") + ":" + gameName +
                            ":" + title;
                    TrackerEvent.TrackerEventBuilder trackerEventBuilder = new TrackerEvent.TrackerEventBuilder()
                            .addAction(statsAction)
                            .addSection(callerId == 1 ? TrackerTags.Section.WATCH : TrackerTags.Section.SCORES)
                            .addSubSection(title)
                            .usesLeagueMenu(true)
                            .addSport(App.getApp().getSportById(gameDataModel.sport_id))
                            .addLeague(App.getApp().getLeagueById(gameDataModel.league_id));
                    // Any exception while reading the league menu key skips the whole event,
                    // including the trackEvent call.
                    try {
                        String selectedLeagueMenuKey = UserFavoritePref.getInstance().getGuideLeagueMenu();
                        // For the all-leagues or favorites menu, the first league group of the
                        // game is attached when the game has any.
                        if (LeagueMenuPopup.LOCAL_ALL_LEAGUES.name.equalsIgnoreCase(selectedLeagueMenuKey) || LeagueMenuPopup.LOCAL_FAVORITES.name.equalsIgnoreCase(selectedLeagueMenuKey)) {
                            if (!Helper.isEmpty(gameDataModel.league_group_ids)) {
                                trackerEventBuilder.addLeagueGroup(App.getApp().getLeagueGroupById(gameDataModel.league_group_ids[0]));
                            }
                        } else {
                            int type = Helper.getFavoriteType(selectedLeagueMenuKey);
                            // For other menu keys, the id is the part after the last underscore; a
                            // key ending in "_12" yields 12. A non-numeric tail throws and is
                            // caught below.
                            String[] temp = selectedLeagueMenuKey.split("_");
                            int id = Integer.valueOf(temp[temp.length - 1]);
                            // 2: league group filter
                            if (type == 2) {
                                trackerEventBuilder.addLeagueGroup(App.getApp().getLeagueGroupById(id));
                            }
                        }
                        trackerEventBuilder.addGameName(gameName);
                        AnalyticsTracker.getInstance().trackEvent(trackerEventBuilder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Toggles the parent toolbar between detail mode, with back, title and star, and normal mode,
     * with league menu, logo and settings. It does nothing if the parent has no view yet.
     */
    private void updateActionBar(boolean isSelected) {
        View rootView = getParentFragment().getView();
        if (rootView == null) {
            return;
        }
        if (isSelected) {
            rootView.findViewById(R.id.league_menu_choice).setVisibility(View.GONE);
            rootView.findViewById(R.id.logo).setVisibility(View.GONE);
            rootView.findViewById(R.id.container_back).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_back_title).setVisibility(View.INVISIBLE);
            TextView backView = rootView.findViewById(R.id.tv_back_title);
            // The back label reads "Scores" unless this was opened from a separate activity or
            // from another main tab while this tab's back stack has at most one entry; then it
            // reads "Back".
            if (!((MainActivityFragment) getParentFragment()).isFromSeparateActivity() && (((MainActivity) getActivity()).interTabsStack.isEmpty() || ((MainActivityFragment) getParentFragment()).getBackStackCount() > 1)) {
                backView.setText("Scores");
            } else {
                backView.setText("Back");
            }
            rootView.findViewById(R.id.action_settings).setVisibility(View.GONE);
            rootView.findViewById(R.id.action_star_container).setVisibility(View.VISIBLE);
            // The click reads gameDataModel at click time, so the star does nothing until the
            // first model has arrived.
            rootView.findViewById(R.id.action_star_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && gameDataModel != null) {
                        listener.onFavoriteOptionSelected(gameDataModel);
                    }
                }
            });
            // The icon shows filled when the favorites map holds an entry for this game's storage
            // key. It is updated only when this method runs, not by the click itself.
            ImageView star = rootView.findViewById(R.id.action_star);
            Map<String, FavoriteItem> favoriteMap = UserFavoritePref.getInstance().getAllFavorites();
            FavoriteItem item = null;
            if (favoriteMap == null) {
            } else {
                // 4: game favorite
                item = favoriteMap.get(Helper.getStorageKey(gameId, 4));
            }
            if (item == null) {
                star.setImageResource(R.drawable.nav_star_icon);
            } else {
                star.setImageResource(R.drawable.star_filled);
            }

            rootView.findViewById(R.id.container_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        // The back arrow goes through the activity's back handling, which can
                        // reach onBackPressed below.
                        getActivity().onBackPressed();
                    }
                }
            });
        } else {
            // Normal mode is the reverse of the branch above, and it also hides the game title set
            // by resetAndLoadData.
            rootView.findViewById(R.id.league_menu_choice).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.logo).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.container_back).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_back_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_screen_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.action_settings).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.action_star_container).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the title, the tab list and a new adapter from the model, so all existing page
     * fragments are replaced. The order is the game tab at position 0, then the draft board if
     * this is a draft cell, then the content tabs.
     */
    private void resetAndLoadData(GameDataModel gameDataModel) {
        Helper.log("GameDetailsContainer", "resetAndLoadData ... ");
        // Set game title
        View rootView = getParentFragment().getView();
        TextView title = rootView.findViewById(R.id.tv_screen_title);
        title.setVisibility(View.VISIBLE);
        title.setText(Html.fromHtml(gameDataModel.getGameName(getString(R.string.settings_tertiary_color), getString(R.string.settings_secondary_color), true, true)));

        // Tabs UI
        tabItems.clear();
        tabItems.add(new TabItem(Helper.getGameTabTitle(gameDataModel), 0));
        if (gameDataModel.isDraftCell()) {
            tabItems.add(new TabItem("Draft Board", 8));
        }
        // This passes the field rather than the parameter; onSuccess assigns the field first, so
        // both refer to the same model.
        addContentBasedTabs(this.gameDataModel, tabItems);
        // A new adapter each time makes the pager drop pages built for the previous tab list.
        mViewPager.setAdapter(myAdapter = new MyAdapter(getChildFragmentManager()));
        // Keep all tab pages alive
        mViewPager.setOffscreenPageLimit(tabItems.size());
        GuideTabLayout tabLayout = getView().findViewById(R.id.tabs);
        tabbedViewPagerLayoutHelper = new TabbedViewPagerLayoutHelper(getView(), tabLayout, mViewPager,
                new IGenericTabLayoutListener() {
                    @Override
                    public float getTabWidth() {
                        // Tab width depends on the tab count; before any adapter exists it is
                        // computed for zero tabs.
                        return LibHelper.getPagerTabWidth(myAdapter == null ? 0 : myAdapter.getCount());
                    }

                    @Override
                    public ViewGroup getRootView() {
                        return mContainer;
                    }

                    @Override
                    public void setActivePage(int activePagePos) {
                        // Besides recording the page, this notifies the selection listener that
                        // page registered under its position, if any.
                        mActivePagePos = activePagePos;
                        MainActivity.ITabFragmentSelectionChanged tabFragmentSelectionChanged = tabFragmentSelectionChangedSparseArray.get(mActivePagePos);
                        if (tabFragmentSelectionChanged != null) {
                            tabFragmentSelectionChanged.onTabFragmentSelected();
                        }
                    }

                    @Override
                    public int getActivePage() {
                        return mActivePagePos;
                    }

                    @Override
                    public CharSequence getTabTitle(int position) {
                        return myAdapter.getPageTitle(position);
                    }

                    @Override
                    public int getActiveStyle() {
                        return R.style.game_details_tab_text_active;
                    }

                    @Override
                    public int getInActiveStyle() {
                        return R.style.game_details_tab_text_inactive;
                    }
                });
        tabbedViewPagerLayoutHelper.setupWithViewPager(this.getClass().getSimpleName());

        // A remembered page other than 0 that still exists is restored without animation;
        // otherwise the current page is logged directly.
        if(mActivePagePos > 0 && mActivePagePos < tabLayout.getTabCount()) {
            mViewPager.setCurrentItem(mActivePagePos, false);
        } else {
            logAnalytics(mActivePagePos);
        }


    }

    /**
     * Full push: every observer gets the model with updateAll set to true.
     */
    private void refreshAndLoadData(GameDataModel gameDataModel) {
        Helper.log("GameDetailsContainer", "refreshAndLoadData ... all ");
        for (IGameDataObserver observer : gameDataObservers) {
            observer.onDataChanged(gameDataModel, true);
        }
    }

    /**
     * Partial push: only observers whose fastRefresh equals the argument get the model, with
     * updateAll false. The game path passes true and the other-tabs timer passes false.
     */
    private void refreshAndLoadData(GameDataModel gameDataModel, boolean onlyFastRefresh) {
        Helper.log("GameDetailsContainer", "refreshAndLoadData ... only " + onlyFastRefresh);
        for (IGameDataObserver observer : gameDataObservers) {
            if (observer.fastRefresh == onlyFastRefresh) {
                observer.onDataChanged(gameDataModel, false);
            }
        }
    }


    /**
     * Returns the first online entry with the given category, or null when the list is empty or
     * none matches. Callers treat null as meaning the tab is absent.
     */
    public static GameDataModel.Online getOnlineResource(GameDataModel gameDataModel, final int category) {
        if (!Helper.isEmpty(gameDataModel.online)) {
            for (GameDataModel.Online online : gameDataModel.online) {
                if (online.category == category) {
                    return online;
                }
            }
        }
        return null;
    }


    /**
     * Tab order after the fixed leading tabs is Stats, Plays, Rotoworld, News, Preview, Recap,
     * dynamic tabs, Graph. The second TabItem argument is the type that MyAdapter and
     * getWebViewFragmentUrl switch on.
     */
    private void addContentBasedTabs(GameDataModel gameDataModel, List<TabItem> tabs) {
        addStatsTab(gameDataModel, tabs);
        if (getOnlineResource(gameDataModel, 12) != null) {
            tabs.add(new TabItem("Plays", 1));
        }

        if (getOnlineResource(gameDataModel, 17) != null) {
            tabs.add(new TabItem("Rotoworld", 9));
        }

        // News appears for category 13 or 14, or for category 16 only when the game is not a draft
        // cell.
        if (((getOnlineResource(gameDataModel, 13) != null) || (getOnlineResource(gameDataModel, 14) != null || ((!gameDataModel.isDraftCell()) && (getOnlineResource(gameDataModel, 16) != null))))) {
            tabs.add(new TabItem("News", 7));
        }

        if (getOnlineResource(gameDataModel, 1) != null) {
            tabs.add(new TabItem("Preview", 3));
        }

        if (getOnlineResource(gameDataModel, 2) != null) {
            tabs.add(new TabItem("Recap", 4));
        }

        addDynamicTabs(gameDataModel, tabs);

        if (getOnlineResource(gameDataModel, 15) != null) {
            tabs.add(new TabItem("Graph", 6));
        }

    }

    /**
     * At most one Stats tab, present if category 4 or category 3 exists. The URL lookup for type 2
     * checks them in this same order.
     */
    private void addStatsTab(GameDataModel gameDataModel, List<TabItem> tabs) {
        if (getOnlineResource(gameDataModel, 4) != null) {
            tabs.add(new TabItem("Stats", 2));
        } else if (getOnlineResource(gameDataModel, 3) != null) {
            tabs.add(new TabItem("Stats", 2));
        }
    }

    /**
     * Adds one type-5 tab per category-11 entry, in list order, which the URL lookup relies on. A
     * "leaderboard" label becomes "Results" for sport "horse" and "Leaders" otherwise; other
     * labels are used as they are.
     */
    private void addDynamicTabs(GameDataModel gameDataModel, List<TabItem> tabs) {
        if (!Helper.isEmpty(gameDataModel.online)) {
            for (GameDataModel.Online online : gameDataModel.online) {
                if (online.category == 11) {
                    String label = "";
                    if ("leaderboard".equalsIgnoreCase(online.label)) {
                        if ("horse".equalsIgnoreCase(gameDataModel.sport)) {
                            label = "Results";
                            // isAPI is true only for the exact name shown, and it makes MyAdapter
                            // build a native leaderboard page instead of a web view.
                            tabs.add(new TabItem(label, 5, "zalsavan leaderboard api".equals(online.name)));
                        } else {
                            label = "Leaders";
                            tabs.add(new TabItem(label, 5, "zalsavan leaderboard api".equals(online.name)));
                        }
                    } else {
                        label = online.label;
                        tabs.add(new TabItem(label, 5));
                    }


                }
            }
        }
    }

    /**
     * Finds the web URL for a tab by its type. It returns null for types without a URL, when no
     * model is loaded, or when anything throws.
     */
    private String getWebViewFragmentUrl(TabItem tabItem) {
        try {
            if (gameDataModel != null) {
                switch (tabItem.type) {
                    case 2:
                        GameDataModel.Online onlineFullScore = getOnlineResource(gameDataModel, 4);
                        if (onlineFullScore != null) {
                            return getOnlineResourceUrl(onlineFullScore);
                        } else {
                            GameDataModel.Online statsScore = getOnlineResource(gameDataModel, 3);
                            if (statsScore != null) {
                                return getOnlineResourceUrl(statsScore);
                            }
                        }
                        break;
                    case 3:
                        GameDataModel.Online onlinePreview = getOnlineResource(gameDataModel, 1);
                        if (onlinePreview != null) {
                            return getOnlineResourceUrl(onlinePreview);
                        }
                        break;
                    case 4:
                        GameDataModel.Online onlineRecap = getOnlineResource(gameDataModel, 2);
                        if (onlineRecap != null) {
                            return getOnlineResourceUrl(onlineRecap);
                        }
                        break;
                    case 5:
                        // Counts the type-5 tabs before this one. With tabs [Game, Stats, dynamic
                        // A, dynamic B], tab B gives 1 and so maps to the second category-11
                        // entry.
                        int dynamicIndex = 0;
                        for (TabItem item : tabItems) {
                            // Identity comparison: the argument must be the very instance held in
                            // tabItems.
                            if (item == tabItem) {
                                break;
                            }
                            if (item.type == 5) {
                                dynamicIndex++;
                            }
                        }
                        if (!Helper.isEmpty(gameDataModel.online)) {
                            for (GameDataModel.Online online : gameDataModel.online) {
                                // The post-decrement compares the value before decrementing, so
                                // index 0 matches the first category-11 entry.
                                if (online.category == 11 && dynamicIndex-- == 0) {
                                    return getOnlineResourceUrl(online);
                                }
                            }
                        }
                        break;
                    case 6:
                        // The graph URL is built from the game id, not from the online resource
                        // that made the tab appear.
                        return get2DGraphUrl(gameId);
                }

            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    private String get2DGraphUrl(int gameId) {
        ServerDataModel serverDataModel = ServerSettings.getServer();
        StringBuilder url = new StringBuilder(serverDataModel.getProtocol());
        url.append("://").append(serverDataModel.getDynamicServer());
        url.append("/2dgraph/");
        url.append(String.valueOf(gameId)).append("/?");
        int graphBgColor = Color.parseColor("#31333b");
        // toHexString of the parsed ARGB int yields eight digits with the alpha first, "ff31333b".
        // Dropping two characters leaves "31333b".
        String colorString = Integer.toHexString(graphBgColor).substring(2);
        url.append("&background=").append(colorString);
        url.append(getDeviceAndBuildParams(url.toString()));
        return url.toString();

    }

    /**
     * A URL starting with '/' is made absolute with the configured protocol and dynamic server;
     * other URLs are kept as they are. Device parameters are then appended. A missing URL gives ""
     * rather than null.
     */
    private String getOnlineResourceUrl(GameDataModel.Online onlineResource) {
        if (onlineResource != null && !Helper.isEmpty(onlineResource.url)) {
            StringBuilder url = new StringBuilder(onlineResource.url);
            if (url.charAt(0) == '/') { // the url starts with '/'
                String temp = url.substring(0);
                ServerDataModel serverData = ServerSettings.getServer();
                url = new StringBuilder(serverData.getProtocol());
                url.append("://").append(serverData.getDynamicServer()).append(temp);
            }
            url.append(getDeviceAndBuildParams(url.toString()));
            Log.d(App.LOG_TAG, "Online Resource URL: " + url.toString());
            return url.toString();
        } else {
            return "";
        }
    }

    /**
     * Picks the joining character: "?" when the URL has no query, "&" when it has one not already
     * ending in "&", and nothing for a null URL. theme_id is 0 for the dark theme and 1 otherwise.
     */
    private String getDeviceAndBuildParams(String url) {
        StringBuilder otherParams = new StringBuilder("");
        if (url != null) {
            if (!url.contains("?")) {
                otherParams.append("?");
            } else {
                if (!url.endsWith("&")) {
                    otherParams.append("&");
                }
            }
        }
        otherParams.append("device_type").append("=").append(App.getApp().getDeviceType()).append("&")
                .append("platform").append("=").append(App.getApp().getPlatform()).append("&")
                .append("app_version").append("=").append(getZalsavanVersionCode()).append("&")
                .append("device_size").append("=").append(App.getApp().getDeviceSize()).append("&")
                .append("aos").append("=").append(String.valueOf(Build.VERSION.SDK_INT)).append("&")
                .append("theme_id").append("=").append("dark".equalsIgnoreCase(App.getApp().getSelectedTheme()) ? "0" : "1");
        return otherParams.toString();
    }

    /**
     * Version code of this app's own package, or -1 if the lookup fails for any reason.
     */
    private int getZalsavanVersionCode() {
        int versionCode = -1;
        try {
            String packageName = getContext().getPackageName();
            PackageManager packageManager = getContext().getPackageManager();
            if (packageManager != null) {
                versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Pages add themselves so they receive pushes, cancel notices and pause and resume calls.
     * Adding the same observer twice makes it receive each push twice.
     */
    public void addObserver(IGameDataObserver observer) {
        gameDataObservers.add(observer);
    }

    public void removeObserver(IGameDataObserver observer) {
        gameDataObservers.remove(observer);
    }


    /**
     * Creates page fragments on demand from tabItems by tab type. Being a state adapter, it may
     * destroy pages off screen and later build them again through getItem.
     */
    class MyAdapter
            extends FragmentStatePagerAdapter {
        MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            TabItem tabItem = tabItems.get(position);
            switch (tabItem.type) {
                case 1:
                    return GamePlaysContainerFragment.newInstance(gameDataModel, position);
                case 0:
                    return GameDetailsFragment.newInstance(game, gameDataModel);
                case 7:
                    return GameDetailsNewsFragment.newInstance(gameDataModel);
                case 9:
                    return GamePlayerNews.newInstance(gameDataModel, position);
                case 5:
                    // A native leaderboard page loaded by game id, used for the dynamic tab whose
                    // online name matched in addDynamicTabs.
                    if (tabItem.isAPI) {
                        return IndyLeaderboardFragment.newInstance(gameId);
                    } else {
                        return GameDetailsWebViewFragment.newInstance(getWebViewFragmentUrl(tabItems.get(position)), gameDataModel);
                    }
                case 2:
                case 3:
                case 4:
                case 6:
                    return GameDetailsWebViewFragment.newInstance(getWebViewFragmentUrl(tabItems.get(position)), gameDataModel);
                case 8:
                    return LeagueDraftFragment.newInstance(gameDataModel.league_id, -1, 0);
                default:
                    // Types without a case get a web view whose argument is the tab title behind
                    // the prefix shown, not a URL.
                    return GameDetailsWebViewFragment.newInstance("_#_" + tabItems.get(position).title, gameDataModel);

            }
        }

        @Override
        public int getCount() {
            return tabItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).title;
        }
    }

    // Timer for refreshing
    private Handler refreshHandler;

    /**
     * Cancels first, so at most one game-tab message is pending. It arms nothing without a model,
     * without the config rates, or when the rate is zero or negative.
     */
    private void setGameRefreshTimer() {
        cancelGameRefreshTimer();
        if (gameDataModel != null) {
            AppConfigModel configModel = App.getApp().getAppConfigData();
            if (configModel != null && configModel.refresh_rates != null && configModel.refresh_rates.game_detail != null) {
                final int timeSec = getRefreshTime(configModel.refresh_rates.game_detail, gameDataModel);
                if (timeSec > 0) {
                    // The delay comes from the config in seconds; Helper.secondsToMs converts it
                    // for the handler.
                    refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_GAME_TAB, Helper.secondsToMs(timeSec));
                }
            }
        }
    }

    /**
     * Same pattern as the game timer, but it uses the game_detail_pages rates and the other-tabs
     * message.
     */
    private void setOtherTabsRefreshTimer() {
        cancelOtherTabsRefreshTimer();
        if (gameDataModel != null) {
            AppConfigModel configModel = App.getApp().getAppConfigData();
            if (configModel != null && configModel.refresh_rates != null && configModel.refresh_rates.game_detail_pages != null) {
                final int timeSec = getRefreshTime(configModel.refresh_rates.game_detail_pages, gameDataModel);
                if (timeSec > 0) {
                    refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_OTHER_TAB, Helper.secondsToMs(timeSec));
                }
            }
        }
    }

    private void cancelGameRefreshTimer() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(MSG_REFRESH_GAME_TAB);
        }
    }

    private void cancelOtherTabsRefreshTimer() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(MSG_REFRESH_OTHER_TAB);
        }
    }

    /**
     * Chooses a rate by day difference and status. Example: a game today with status 1 uses
     * today_live. Any status other than 0 or 1 on the same day uses today_completed.
     */
    private int getRefreshTime(AppConfigModel.RefreshModel models, GameDataModel gameDataModel) {
        int diff = gameDataModel.getDifferenceInDays();
        if (diff < 0) { // past
            return models.past;
        } else if (diff == 0) { // today
            if (gameDataModel.status == 0) {
                return models.today_upcoming;
            } else if (gameDataModel.status == 1) {
                return models.today_live;
            } else {
                return models.today_completed;
            }
        }
        // future
        return models.future;
    }

    /**
     * Same gate as logAnalytics, plus the position must be the active page, so pages can check
     * before logging by themselves.
     */
    public boolean okToLogAnalytics(int position) {
        MainActivityFragment tabFragment = ((MainActivityFragment) getParentFragment());
        if (tabFragment == null || !tabFragment.isSelectedTab() || !(tabFragment.currentVisibleTopFragment() instanceof GameDetailsContainerFragment)) {
            return false;
        }
        return gameDataModel != null && position >= 0 && position < tabItems.size() && isResumed && position == mActivePagePos;
    }


    /**
     * Logs the current page and redraws the toolbar, which also updates the star's favorite state.
     */
    private void doCommonActionsOnRefresh() {
        logAnalytics(mActivePagePos);
        updateActionBar(true);
    }


    @Override
    public void onTabFragmentSelected() {
        Helper.log("GameDetailsContainer", "onTabFragmentSelected   ... ");
        doCommonActionsOnRefresh();
        regularRefresh();
        if (mViewPager != null) {
            // After 100 ms, and only when the pager has pages, it runs a near-zero fake drag; any
            // exception from it is logged and ignored.
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mViewPager.getChildCount() > 0) {
                        try {
                            mViewPager.beginFakeDrag();
                            mViewPager.fakeDragBy(0.00000001f);
                            mViewPager.endFakeDrag();
                        } catch (Exception e) {
                            Log.w(App.LOG_TAG, "Exception with fake drag: " + e);
                        }
                    }
                }
            }, 100);
        }
        for (IGameDataObserver observer : gameDataObservers) {
            observer.resumeView();
        }
        MainActivity.ITabFragmentSelectionChanged tabFragmentSelectionChanged = tabFragmentSelectionChangedSparseArray.get(mActivePagePos);
        if (tabFragmentSelectionChanged != null) {
            tabFragmentSelectionChanged.onTabFragmentSelected();
        }
    }

    /**
     * Base class for pages fed by this container. fastRefresh decides which partial pushes a page
     * receives; the no-argument constructor leaves it false. pauseView and resumeView default to
     * doing nothing.
     */
    public static abstract class IGameDataObserver {
        public boolean fastRefresh;

        public IGameDataObserver() {
        }

        public IGameDataObserver(boolean fastRefresh) {
            this.fastRefresh = fastRefresh;
        }

        public abstract void onDataChanged(GameDataModel dataModel, boolean updateAll);

        public abstract void onCanceled();

        public abstract void onRefreshBeingCalled();

        public void pauseView() {

        }

        public void resumeView() {

        }
    }


    @Override
    public void onTabFragmentUnSelected() {
        Helper.log("GameDetailsContainer", "onTabFragmentUnSelected   ... ");
        cancelGameRefreshTimer();
        cancelOtherTabsRefreshTimer();
        for (IGameDataObserver observer : gameDataObservers) {
            observer.pauseView();
        }
    }

    @Override
    public void onListFragmentInteraction(Game game, boolean isLiveGuideClick) {

    }

    @Override
    public void onResume() {
        Helper.log("GameDetailsContainer", "onResume   ... ");
        super.onResume();
        doCommonActionsOnRefresh();
        regularRefresh();

        if (mViewPager != null) {
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mViewPager.getChildCount() > 0) {
                        try {
                            mViewPager.beginFakeDrag();
                            mViewPager.fakeDragBy(0.00000001f);
                            mViewPager.endFakeDrag();
                        } catch (Exception e) {
                            Log.w(App.LOG_TAG, "Exception with fake drag: " + e);
                        }
                    }
                }
            }, 100);
        }

        MainActivity.ITabFragmentSelectionChanged tabFragmentSelectionChanged = tabFragmentSelectionChangedSparseArray.get(mActivePagePos);
        if (tabFragmentSelectionChanged != null) {
            tabFragmentSelectionChanged.onTabFragmentSelected();
        }
    }

    @Override
    public void onPause() {
        Helper.log("GameDetailsContainer", "onPause  ... ");
        cancelGameRefreshTimer();
        cancelOtherTabsRefreshTimer();
        super.onPause();
    }

    // Analytics trackers
    SparseArray<IAnalyticsLogger> analyticsLoggerSparseArray = new SparseArray<>();
    /**
     * Selection listeners keyed by page position, called when that page becomes active or this
     * fragment is selected or resumed.
     */
    private SparseArray<MainActivity.ITabFragmentSelectionChanged> tabFragmentSelectionChangedSparseArray = new SparseArray<>();

    /**
     * Keyed by page position; a later registration for the same position replaces the earlier one.
     */
    public void addTrackerListener(int position, IAnalyticsLogger IAnalyticsLogger) {
        analyticsLoggerSparseArray.put(position, IAnalyticsLogger);
    }

    public void removeTrackerListener(int position) {
        analyticsLoggerSparseArray.remove(position);
    }

    /**
     * Builds the same event shape as logAnalytics, but always under Scores. It stores the builder
     * in a static field of MultimediaDetailsContainerFragment instead of sending it. gameDataModel
     * must already be loaded.
     */
    public void setNewsItemClicked(boolean isGameSummary) {
        // The subsection is the first tab's title for a game summary item and "News" otherwise.
        String subSection = isGameSummary ? tabItems.get(0).title : "News";
        GameList gameList = new GameList(Game.convertDatetimeStringToLocalDate(gameDataModel.date), gameDataModel.status);
        String qualifierToToday = Helper.getTodayQualifier(gameList);
        if (qualifierToToday != null) {
            String gameName = Html.fromHtml(gameDataModel.getGameName(getString(R.string.settings_tertiary_color), getString(R.string.settings_secondary_color), true)).toString();
            String statsAction = "Scores:" + qualifierToToday + ":" + gameList.date.toString("M/d/yyyy") + ":" + gameName + ":" + subSection;
            TrackerEvent.TrackerEventBuilder trackerEventBuilder = new TrackerEvent.TrackerEventBuilder()
                    .addAction(statsAction)
                    .addSection(TrackerTags.Section.SCORES)
                    .addSubSection(subSection)
                    .usesLeagueMenu(true)
                    .addSport(App.getApp().getSportById(gameDataModel.sport_id))
                    .addLeague(App.getApp().getLeagueById(gameDataModel.league_id));
            try {
                String selectedLeagueMenuKey = UserFavoritePref.getInstance().getGuideLeagueMenu();
                if (LeagueMenuPopup.LOCAL_ALL_LEAGUES.name.equalsIgnoreCase(selectedLeagueMenuKey) || LeagueMenuPopup.LOCAL_FAVORITES.name.equalsIgnoreCase(selectedLeagueMenuKey)) {
                    if (!Helper.isEmpty(gameDataModel.league_group_ids)) {
                        trackerEventBuilder.addLeagueGroup(App.getApp().getLeagueGroupById(gameDataModel.league_group_ids[0]));
                    }
                } else {
                    int type = Helper.getFavoriteType(selectedLeagueMenuKey);
                    String[] temp = selectedLeagueMenuKey.split("_");
                    int id = Integer.valueOf(temp[temp.length - 1]);
                    // 2: league group filter
                    if (type == 2) {
                        trackerEventBuilder.addLeagueGroup(App.getApp().getLeagueGroupById(id));
                    }
                }
                trackerEventBuilder.addGameName(gameName);
                MultimediaDetailsContainerFragment.trackerEventBuilderGamesTab = trackerEventBuilder;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onTabFragmentReSelected() {

    }

    @Override
    public void setViewPager(boolean enable) {
        // Ignored before onCreateView has found the pager.
        if (mViewPager != null) {
            mViewPager.allowPaging(enable);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The helper hears only about real orientation changes; the stored orientation is updated
        // every time.
        if (startOrientation != newConfig.orientation && tabbedViewPagerLayoutHelper != null) {
            tabbedViewPagerLayoutHelper.onConfigurationChanged(newConfig, startOrientation);
        }
        startOrientation = newConfig.orientation;
    }

    /**
     * True after a jump from the summary shortcuts; while set, onBackPressed returns to page 0
     * instead of leaving.
     */
    boolean isFullScore;

    public void onFullScoreClick() {
        // Jumps to position 1 with animation and marks the jump so back returns to the first page.
        mViewPager.setCurrentItem(1, true);
        isFullScore = true;
    }


    public void onFullPlaysClick() {
        // Plays follows Stats: with neither category 4 nor 3 present there is no Stats tab, so
        // Plays is at index 1; otherwise it is at 2.
        int pageIndex = getOnlineResource(gameDataModel, 4) == null && getOnlineResource(gameDataModel, 3) == null ? 1 : 2;
        mViewPager.setCurrentItem(pageIndex, true);
        isFullScore = true;
    }

    /**
     * Returns true when it consumed the back press by going back to page 0, false to let the
     * caller handle it.
     */
    public boolean onBackPressed() {
        if (isFullScore) {
            mViewPager.setCurrentItem(0, true);
            isFullScore = false;
            return true;
        } else {
            return false;
        }
    }

    public void addTabFragmentSelectionChangeListener(MainActivity.ITabFragmentSelectionChanged tabFragmentSelectionChanged, int position) {
        // Keyed by position, so it matches mActivePagePos when pages are selected.
        tabFragmentSelectionChangedSparseArray.put(position, tabFragmentSelectionChanged);
    }

    public void removeTabFragmentSelectionChangeListener(int position) {
        tabFragmentSelectionChangedSparseArray.remove(position);
    }


}
