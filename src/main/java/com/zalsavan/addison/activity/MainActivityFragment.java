/*
 * Hosts one bottom tab of MainActivity, chosen by the tab type in its arguments. It builds the
 * tab's first screen, keeps the screens opened over it on its child fragment manager's back stack,
 * and sets the toolbar to match the depth of that stack. Tab types 2, 5 and 9 get a league menu
 * held as a child fragment in its own container. Choosing an entry in that menu pops the tab to
 * its root and reloads it. Requests from child screens either open a screen here through
 * showFragment or go to MainActivity, which calls the owning tab's matching FromOtherTab method.
 * Selection changes, back presses and activity results coming from the activity are passed on to
 * the screen on top.
 */
package com.zalsavan.addison.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.favorites.FavoritesContainerFragment;
import com.zalsavan.addison.activity.guide.GameListFragment;
import com.zalsavan.addison.activity.guide.GuideFragment;
import com.zalsavan.addison.activity.guide.details.FavoriteGameFragment;
import com.zalsavan.addison.activity.guide.details.GameDetailsContainerFragment;
import com.zalsavan.addison.activity.guide.prompt.SeasonPromptContainerFragment;
import com.zalsavan.addison.activity.home.HomePageTabFragment2;
import com.zalsavan.addison.activity.leagues.LeaguesFragment;
import com.zalsavan.addison.activity.leagues.TeamDetailsFragment;
import com.zalsavan.addison.activity.olympics.OlympicsContainerFragment;
import com.zalsavan.addison.activity.radio.RadioContainerFragment;
import com.zalsavan.addison.activity.rotoworld.RotoworldContainerFragment;
import com.zalsavan.addison.activity.settings.DashboardActivity;
import com.zalsavan.addison.activity.sports_talk.MultimediaDetailsContainerFragment;
import com.zalsavan.addison.activity.sports_talk.SportsTalkDetailsFragment;
import com.zalsavan.addison.activity.sports_talk.SportsTalkFragment;
import com.zalsavan.addison.activity.sports_talk.SportsTalkFragment2;
import com.zalsavan.addison.activity.watch.WatchContainerFragment;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.view.LeagueMenuPopup;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.sportstalk.SportFeed;
import com.zalsavan.libaddison.model.sportstalk.SportsTalkFeed;
import com.zalsavan.libaddison.ui.fragments.players.PlayerContainerFragment;
import com.zalsavan.libaddison.ui.fragments.teams.StandingsFragment;

/**
 * Hosts one bottom tab: the toolbar, the league menu of the guide
 * (2), teams (5) and Rotoworld (9) tabs, and the tab's screens in R.id.fragment_content with their
 * own back stack. Children reach the other screens through it, in this tab or, through
 * MainActivity, in the tab that owns them.
 */
public class MainActivityFragment extends Fragment implements MainActivity.IMainActivityListener,
        GameListFragment.OnListFragmentInteractionListener, GameDetailsContainerFragment.IFavoriteListener,
        StandingsFragment.ITeamSelectionListener, SportsTalkFragment.ISportFeedSelectionListener,
        MultimediaDetailsContainerFragment.DetailsFetcher {

    /**
     * Argument key for the tab type, read once in onCreate.
     */
    private static final String ARG_TAB_TYPE = "tab_type";

    /**
     * Implemented by the screens that reload for the league chosen in the league menu.
     */
    public interface LeagueMenuChangeListener {
        /**
         * Called on the top screen after the new choice is saved and, when possible, after the tab
         * has been popped to its first screen.
         */
        void onLeagueMenuChange();

        void onPageResumed();
    }

    /**
     * Read from the arguments in onCreate. It picks the first screen, the menu, the details caller
     * and the toolbar layout, and it is also the key under which the activity holds this listener.
     */
    int mTabType;
    /**
     * Set by the tab selection callbacks, and by the menu toggle when the tab type is 5.
     */
    boolean isSelected;
    /**
     * Non-null while a menu fragment is in the menu container. The toggle, dismiss, back and
     * unselect paths test it before calling closeLeagueMenu.
     */
    LeagueMenuFragment mLeagueMenu;
    /**
     * The child fragment manager, set in onCreate. It holds both the menu and the content screens.
     */
    FragmentManager mFragmentManager;
    /**
     * elapsedRealtime of the last accepted click; it starts at 0, so the first click is always
     * accepted.
     */
    private long lastClickTime;
    /**
     * Set by showGameDetails and cleared by resetBackStackThings.
     */
    private boolean fromSeparateActivity;
    /**
     * Set by setDetailsFetcher. The MediaUnion getters delegate to it, so it must be set before a
     * details screen asks for items.
     */
    private MultimediaDetailsContainerFragment.DetailsFetcher detailsFetcher;

    /**
     * A guide menu reverted from an emptied favorites selection reloads the guide.
     */
    private final BroadcastReceiver leagueMenuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every tab fragment registers for the broadcast, but only the guide tab reloads on
            // it.
            if (mTabType == 2) {
                handleLeagueMenuChanged();
            }
        }
    };

    /**
     * The tab type is kept in the arguments, so a fragment recreated by the system reads the same
     * type in onCreate.
     */
    public static MainActivityFragment newInstance(int tabType) {
        MainActivityFragment fragment = new MainActivityFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_TYPE, tabType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabType = getArguments().getInt(ARG_TAB_TYPE);
        mFragmentManager = getChildFragmentManager();
        // Every change of this tab's back stack is reported to a TabBackStackListener for this
        // fragment.
        mFragmentManager.addOnBackStackChangedListener(new TabBackStackListener(this));
        // Registered under the tab type for the fragment's whole life; it is removed in onDestroy.
        getMainActivity().addListener(mTabType, this);
        // Stays registered until onDestroy, so the receiver also fires while the view is gone.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(leagueMenuReceiver,
                new IntentFilter(LeagueMenuPopup.LEAGUE_MENU_SELECTION_CHANGED));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.league_menu_choice).setOnClickListener(new LeagueMenuToggleListener(this));
        view.findViewById(R.id.action_settings).setOnClickListener(new SettingsButtonListener(this));
        view.findViewById(R.id.league_menu_container).setOnClickListener(new LeagueMenuDismissListener(this));
        // The back arrow goes through the activity's back handling instead of popping this tab
        // directly.
        view.findViewById(R.id.container_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Only the favorites tab gets the reorder button in the forward slot.
        if (mTabType == 3) {
            ImageView reorder = view.findViewById(R.id.action_forward);
            reorder.setImageResource(R.drawable.stack_icon);
            reorder.setVisibility(View.VISIBLE);
            reorder.setOnClickListener(new FavoritesReorderListener(this));
        }
        // The home tab shows its toolbar only over the screens it opens.
        if (mTabType == 11 && getBackStackCount() == 0) {
            // This is decided only when the view is created; updateToolbar does not show the top
            // toolbar again.
            view.findViewById(R.id.toolbar_top).setVisibility(View.GONE);
        }
        updateToolbar();
        // For tab types other than 2 and 5 the text is the Rotoworld menu name, while
        // updateToolbar keeps the button hidden where hasLeagueMenu is false.
        updateLeagueMenuTitle();
        // A new first screen is built only when fragment_content is empty, so a view recreated
        // with its restored child fragments keeps its screens instead of gaining a second root.
        // For tab types 7 and 8 newTabContent returns null, and nothing is added.
        Fragment content = mFragmentManager.findFragmentById(R.id.fragment_content) == null ? newTabContent() : null;
        if (content != null) {
            // Added without addToBackStack, so the first screen is never popped and
            // getBackStackCount counts only the screens opened over it.
            mFragmentManager.beginTransaction().add(R.id.fragment_content, content).commit();
        }
    }

    /**
     * The first screen of the tab; the Edit (7) and Settings (8) tabs open activities instead.
     */
    private Fragment newTabContent() {
        switch (mTabType) {
            case 1:
                return new WatchContainerFragment();
            case 2:
                // Season prompts not yet answered come before the guide; onPromptDone swaps it in.
                return SeasonPromptContainerFragment.getShowSeasonPromptMessagesList(App.getApp().getSeasonPromptMessages()).isEmpty()
                        ? GuideFragment.newInstance(mTabType) : SeasonPromptContainerFragment.newInstance();
            case 3:
                return new FavoritesContainerFragment();
            case 4:
                return SportsTalkFragment2.newInstance(mTabType);
            case 5:
                return LeaguesFragment.newInstance();
            case 6:
                return new RadioContainerFragment();
            case 9:
                return new RotoworldContainerFragment();
            case 10:
                return new OlympicsContainerFragment();
            case 11:
                return new HomePageTabFragment2();
            // Covers 7, 8 and any unknown type; onViewCreated then leaves the content empty.
            default:
                return null;
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(leagueMenuReceiver);
        getMainActivity().removeListener(mTabType);
        super.onDestroy();
    }

    private MainActivity getMainActivity() {
        // Assumes the host activity is a MainActivity; every call to the activity goes through
        // this cast.
        return (MainActivity) getActivity();
    }

    private boolean hasLeagueMenu() {
        // Tab types that have a league menu button at their first screen.
        return mTabType == 2 || mTabType == 5 || mTabType == 9;
    }

    /* ---------------------- Toolbar and league menu ---------------------- */

    boolean shouldRegisterClick(long minInterval) {
        // elapsedRealtime is not affected by changes to the wall clock. With a 300 ms interval,
        // clicks at 1000 and 1300 are accepted, but one at 1200 is dropped.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < minInterval) {
            return false;
        }
        // Only accepted clicks move the window, so a stream of fast clicks cannot keep pushing it
        // forward.
        lastClickTime = now;
        return true;
    }

    void openLeagueMenu() {
        // Passes true for showSelected, so the popup opens with the current selection shown.
        mLeagueMenu = LeagueMenuFragment.newInstance(mTabType, true);
        // replace keeps at most one menu fragment in the container.
        mFragmentManager.beginTransaction().replace(R.id.league_menu_container, mLeagueMenu).commit();
        // The container covers the content; taps on it outside the menu reach
        // LeagueMenuDismissListener.
        getView().findViewById(R.id.league_menu_container).setVisibility(View.VISIBLE);
        onLeagueMenuViewChanged(true);
    }

    void closeLeagueMenu() {
        // mLeagueMenu must be non-null here; every caller checks it first.
        closeLeagueMenu(mLeagueMenu);
    }

    void closeLeagueMenu(LeagueMenuFragment menu) {
        // commitAllowingStateLoss lets the menu close from a back press or tab switch after the
        // state has been saved. In that case the removal can be missing after a restore.
        mFragmentManager.beginTransaction().remove(menu).commitAllowingStateLoss();
        // Cleared at once even though the commit runs later, so the next toggle already sees the
        // menu as closed.
        mLeagueMenu = null;
        getView().findViewById(R.id.league_menu_container).setVisibility(View.GONE);
        onLeagueMenuViewChanged(false);
    }

    private void onLeagueMenuViewChanged(boolean isOpened) {
        // Only a Rotoworld container on top is told that the menu opened or closed.
        if (getChildFragment() instanceof RotoworldContainerFragment) {
            ((RotoworldContainerFragment) getChildFragment()).onLeagueMenuViewChanged(isOpened);
        }
    }

    /**
     * The tab goes back to its first screen and reloads it for the league now stored for its menu.
     */
    void handleLeagueMenuChanged() {
        updateLeagueMenuTitle();
        // Popping after the state is saved would throw, so in that case the tab stays on its
        // current screen and only the top screen is told about the change.
        if (!mFragmentManager.isStateSaved()) {
            popToRoot();
        }
        // After the pop the top is the first screen, which reloads only if it implements
        // LeagueMenuChangeListener.
        if (getChildFragment() instanceof LeagueMenuChangeListener) {
            ((LeagueMenuChangeListener) getChildFragment()).onLeagueMenuChange();
        }
    }

    void handleSettingsButtonClick() {
        // The result comes back to onActivityResult here, which passes it to every child screen.
        startActivityForResult(new Intent(getContext(), DashboardActivity.class), GuideFragment.REQUEST_CODE_SETTINGS);
    }

    public void updateLeagueMenuTitle() {
        // May be called from outside while there is no view; in that case it does nothing.
        if (getView() == null) {
            return;
        }
        // Tab type 2 shows the guide name, 5 the teams name, and any other type the Rotoworld
        // name.
        String title = mTabType == 2 ? UserFavoritePref.getInstance().getGuideLeagueMenuName()
                : mTabType == 5 ? UserFavoritePref.getInstance().getTeamsLeagueMenuName()
                : UserFavoritePref.getInstance().getRotoworldLeagueMenuName();
        ((TextView) getView().findViewById(R.id.league_menu_choice)).setText(title);
    }

    /**
     * Shows or hides the league menu button; a hidden button closes an open menu.
     */
    public void changeMeagueMenu(boolean show) {
        // Needs a view; unlike updateLeagueMenuTitle, this method does not check for null.
        getView().findViewById(R.id.league_menu_choice).setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show && mLeagueMenu != null) {
            closeLeagueMenu();
        }
    }

    /**
     * The back button shows over the screens this tab opened; its first screen gets the tab's own
     * toolbar back.
     */
    private void updateToolbar() {
        View view = getView();
        // At the root means no entries over the first screen.
        boolean atRoot = getBackStackCount() == 0;
        view.findViewById(R.id.container_back).setVisibility(atRoot ? View.GONE : View.VISIBLE);
        // For example, tab 5 at its root shows the menu button, tab 3 never does, and any tab
        // shows it only at its root.
        view.findViewById(R.id.league_menu_choice).setVisibility(atRoot && hasLeagueMenu() ? View.VISIBLE : View.GONE);
        // Over the root, the logo, title, star and settings are left as the opened screens set
        // them.
        if (atRoot) {
            view.findViewById(R.id.logo).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_screen_title).setVisibility(View.GONE);
            view.findViewById(R.id.action_star_container).setVisibility(View.GONE);
            view.findViewById(R.id.action_settings).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getLeagueMenuView() {
        // Needs the view; this getter does not check for null.
        return getView().findViewById(R.id.league_menu_choice);
    }

    @Override
    public View getAddMoreView() {
        // Only the home, watch and Rotoworld top screens have an add-more view; for any other
        // screen this returns null.
        Fragment child = getChildFragment();
        if (child instanceof HomePageTabFragment2) {
            return ((HomePageTabFragment2) child).getAddMoreView();
        } else if (child instanceof WatchContainerFragment) {
            return ((WatchContainerFragment) child).getAddMoreView();
        } else if (child instanceof RotoworldContainerFragment) {
            return ((RotoworldContainerFragment) child).getAddMoreView();
        }
        return null;
    }

    /* ---------------------- Back stack ---------------------- */

    /**
     * The screen on top of this tab.
     */
    @Override
    public Fragment getChildFragment() {
        // The menu lives in its own container, so this returns the content screen and never the
        // menu.
        return mFragmentManager.findFragmentById(R.id.fragment_content);
    }

    public Fragment currentVisibleTopFragment() {
        return getChildFragment();
    }

    @Override
    public int getBackStackCount() {
        // Counts only the screens opened over the first one, because the first screen is added
        // without an entry.
        return mFragmentManager.getBackStackEntryCount();
    }

    /**
     * Back closes the league menu first, then goes to the top screen, then pops this tab's back
     * stack. False leaves back to the activity.
     */
    @Override
    public boolean onBackPressHandled() {
        // An open menu takes the first Back and nothing else happens.
        if (mLeagueMenu != null) {
            closeLeagueMenu();
            return true;
        }
        Fragment top = getChildFragment();
        // Each of these screens may handle Back itself, for example by closing an inner page. The
        // first one that returns true ends the press here.
        if (top instanceof GameDetailsContainerFragment && ((GameDetailsContainerFragment) top).onBackPressed()
                || top instanceof SportsTalkDetailsFragment && ((SportsTalkDetailsFragment) top).onBackPressed()
                || top instanceof HomePageTabFragment2 && ((HomePageTabFragment2) top).onBackPressed()
                || top instanceof RotoworldContainerFragment && ((RotoworldContainerFragment) top).onBackPressed()
                || top instanceof RadioContainerFragment && ((RadioContainerFragment) top).onBackPressed()
                || top instanceof OlympicsContainerFragment && ((OlympicsContainerFragment) top).onBackPressed()) {
            return true;
        }
        if (getBackStackCount() > 0) {
            // Popped immediately so that updateToolbar below sees the new depth.
            mFragmentManager.popBackStackImmediate();
            updateToolbar();
            return true;
        }
        // At the root with nothing handled, Back is left to the activity.
        return false;
    }

    private void popToRoot() {
        // A null name with INCLUSIVE pops every entry; the first screen has no entry, so it stays.
        mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        updateToolbar();
    }

    /**
     * Opens a screen over this tab; Back returns to the one below. clearStack first goes back to
     * the tab's first screen.
     */
    private void showFragment(Fragment fragment, boolean clearStack) {
        // With clearStack, the new screen goes directly over the first screen. Back then returns
        // to the root instead of to the screen that was there before.
        if (clearStack) {
            popToRoot();
        }
        // Each opened screen gets its own entry, so one Back press undoes exactly one showFragment
        // call.
        mFragmentManager.beginTransaction().replace(R.id.fragment_content, fragment).addToBackStack(null).commit();
        // Run now, so that the screen below has given the toolbar back before it is set here.
        mFragmentManager.executePendingTransactions();
        // For example, a game opened from the guide root shows the back arrow and hides the menu
        // button until Back returns to the root.
        getView().findViewById(R.id.container_back).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.league_menu_choice).setVisibility(View.GONE);
    }

    public boolean isFromSeparateActivity() {
        // True only from a showGameDetails call that passed true until resetBackStackThings is
        // called.
        return fromSeparateActivity;
    }

    @Override
    public void resetBackStackThings() {
        fromSeparateActivity = false;
    }

    /* ---------------------- Tab selection ---------------------- */

    public boolean isSelectedTab() {
        // Does not check which tab the activity shows; isActualVisibleFragment does.
        return isSelected;
    }

    /**
     * Selected and the tab the activity shows now.
     */
    public boolean isActualVisibleFragment() {
        // For example, while the activity shows tab 2, the fragment for tab 5 returns false even
        // if its flag is still set.
        return isSelected && getMainActivity().getActiveTab() == mTabType;
    }

    @Override
    public void setSelectedTab(boolean selected) {
        isSelected = selected;
    }

    @Override
    public void onTabFragmentSelected() {
        // The flag is set before the top screen hears about the selection.
        isSelected = true;
        if (getChildFragment() instanceof MainActivity.ITabFragmentSelectionChanged) {
            ((MainActivity.ITabFragmentSelectionChanged) getChildFragment()).onTabFragmentSelected();
        }
    }

    @Override
    public void onTabFragmentSelectedBack() {
        // Coming back to the tab is handled exactly like selecting it.
        onTabFragmentSelected();
    }

    @Override
    public void onTabFragmentUnSelected() {
        // Leaving the tab also closes its menu, so the menu is never left open on a tab that is
        // not shown.
        isSelected = false;
        if (mLeagueMenu != null) {
            closeLeagueMenu();
        }
        if (getChildFragment() instanceof MainActivity.ITabFragmentSelectionChanged) {
            ((MainActivity.ITabFragmentSelectionChanged) getChildFragment()).onTabFragmentUnSelected();
        }
    }

    @Override
    public void onTabFragmentReSelected() {
        // Reselecting leaves isSelected unchanged and only notifies the top screen.
        if (getChildFragment() instanceof MainActivity.ITabFragmentSelectionChanged) {
            ((MainActivity.ITabFragmentSelectionChanged) getChildFragment()).onTabFragmentReSelected();
        }
    }

    /* ---------------------- Results of the screens started for a result ---------------------- */

    /**
     * Children start their screens (request codes 11, 1003, 1011) through this fragment, so every
     * screen of the tab hears the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child fragment, including nested ones and the menu, gets every result after super.
        // Each one has to ignore request codes that are not its own.
        dispatchActivityResult(mFragmentManager, requestCode, resultCode, data);
    }

    private static void dispatchActivityResult(FragmentManager fragmentManager, int requestCode, int resultCode, Intent data) {
        // Depth-first: each fragment receives the result before its own children, for example a
        // screen before the pages inside it.
        for (Fragment fragment : fragmentManager.getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
            dispatchActivityResult(fragment.getChildFragmentManager(), requestCode, resultCode, data);
        }
    }

    /**
     * Adding favorites (1003) with the result coming back to this tab.
     */
    public void startActivityForResult(Intent intent) {
        // Going through this fragment brings the result back to onActivityResult here and then to
        // every child.
        startActivityForResult(intent, FavoritesContainerFragment.REQUEST_CODE_USER_FAVORITES);
    }

    /* ---------------------- Games ---------------------- */

    /**
     * In the Scores tab the game opens here; other tabs asking for it in a tab go to the Scores tab.
     */
    @Override
    public void onListFragmentInteraction(Game game, boolean showInTab) {
        // Tab 2 always opens the game here. Another tab opens it here when showInTab is false, and
        // otherwise hands it to the activity.
        if (mTabType == 2 || !showInTab) {
            showFragment(GameDetailsContainerFragment.newInstance(game, mTabType), false);
        } else {
            getMainActivity().onGameDetailsSelected(game, mTabType);
        }
    }

    @Override
    public void onGameDetailsSelectedFromOtherTab(Game game, int fromTab) {
        // Opened over the root, keeping fromTab as the tab the game came from.
        showFragment(GameDetailsContainerFragment.newInstance(game, fromTab), true);
    }

    @Override
    public void showGameDetails(int game_id, int game_status, boolean is_launched_from_separate_activity) {
        // Stored before opening, so the details screen can read isFromSeparateActivity.
        fromSeparateActivity = is_launched_from_separate_activity;
        showFragment(GameDetailsContainerFragment.newInstance(game_id, game_status, mTabType), true);
    }

    @Override
    public void onFavoriteOptionSelected(GameDataModel dataModel) {
        // Opens over the current screen, without clearing the stack.
        showFragment(FavoriteGameFragment.newInstance(dataModel), false);
    }

    public void onPromptDone() {
        // Replaced without a back stack entry, so the guide becomes the first screen and Back does
        // not return to the prompt.
        mFragmentManager.beginTransaction().replace(R.id.fragment_content, GuideFragment.newInstance(mTabType)).commit();
    }

    public void onGuideSelectedFromOtherTab(String leagueMenu) {
        // The same string is passed for both arguments of the guide menu setting.
        UserFavoritePref.getInstance().setGuideLeagueMenu(leagueMenu, leagueMenu);
        // The guide tab is reached through the activity with the menu choice already saved.
        getMainActivity().onGuideSelected(mTabType);
    }

    /* ---------------------- Leagues and teams ---------------------- */

    /**
     * Opens the team, or with no team the league, in the Leagues tab.
     */
    @Override
    public void onTeamDetailsSelected(int teamId, int leagueId, int leagueGroupId, boolean showTeamNews) {
        // Passes this tab as fromTab.
        onTeamDetailsSelected(teamId, leagueId, leagueGroupId, showTeamNews, mTabType);
    }

    @Override
    public void onTeamDetailsSelected(int teamId, int leagueId, int leagueGroupId, boolean showTeamNews, int fromTab) {
        // fromTab is passed to the activity in two argument positions.
        getMainActivity().onTeamDetailsSelected(teamId, leagueId, leagueGroupId, showTeamNews, fromTab, fromTab);
    }

    @Override
    public void onTeamDetailsSelected(int id, int teamId, int leagueId, int leagueGroupId, boolean showInTab, String title) {
        // Only the team, league, group and flag are passed on.
        onTeamDetailsSelected(teamId, leagueId, leagueGroupId, showInTab);
    }

    @Override
    public void onTeamDetailsSelectedFromOtherTab(int team_id, int league_id, int league_group_id, boolean showTeamNews, int fromTab) {
        // The menu title and the root are updated first. A team_id of 0 or less then leaves the
        // tab on the reloaded root, and a positive id opens the team over it.
        handleLeagueMenuChanged();
        if (team_id > 0) {
            showFragment(TeamDetailsFragment.newInstance(team_id, league_id, league_group_id, showTeamNews), false);
        }
    }

    @Override
    public void showTeamNews(int leagueId, int leagueGroupId, int teamId, boolean scrollToNews) {
        // Handled as a request from another tab with showTeamNews set to true.
        onTeamDetailsSelectedFromOtherTab(teamId, leagueId, leagueGroupId, true, mTabType);
    }

    /**
     * A team picked in the standings, the draft board or the teams page opens in this tab.
     */
    @Override
    public void onTeamSelected(int teamId, int leagueId, int leagueGroupId) {
        // Opens in this tab over the current screen, without team news.
        showFragment(TeamDetailsFragment.newInstance(teamId, leagueId, leagueGroupId, false), false);
    }

    @Override
    public void onTeamSelected(int teamId, int leagueId, int leagueGroupId, int fromTab) {
        // fromTab is not passed on; the team opens in this tab.
        onTeamSelected(teamId, leagueId, leagueGroupId);
    }

    public void onShowBracketsSelected(int leagueId, int leagueGroupId, int bracketId) {
        // Handed to the activity, which decides which tab shows the brackets.
        getMainActivity().onLeagueBracketsSelected(leagueId, leagueGroupId, bracketId, mTabType);
    }

    @Override
    public void showBrackets(int leagueId, int leagueGroupId, int bracketId, boolean fromOnCreate) {
        // The root must be a LeaguesFragment, as in tab type 5, for the cast below.
        popToRoot();
        ((LeaguesFragment) getChildFragment()).takeMeToBrackets(bracketId);
        // The reload runs after the root has been moved to the brackets.
        handleLeagueMenuChanged();
    }

    /* ---------------------- Players and athletes ---------------------- */

    @Override
    public void onRotoworldPlayerDetailsSelected(int playerId, int teamId, int leagueId) {
        // Opens over the current screen, with -1 for the league group.
        showFragment(PlayerContainerFragment.newInstance(playerId, teamId, leagueId, -1), false);
    }

    /**
     * Player news of the favorite players, or one player's card, in the Rotoworld tab.
     */
    public void onPlayerDetailsSelected(int playerId, int teamId, int leagueId, int leagueGroupId, boolean fromFavorites) {
        // Handed to the activity with this tab as the source.
        getMainActivity().onPlayerDetailsSelected(playerId, teamId, leagueId, leagueGroupId, fromFavorites, mTabType);
    }

    @Override
    public void onPlayerDetailsSelectedFromOtherTab(int player_id, int team_id, int league_id, int league_group_id, boolean fromFavorites) {
        // The stack is cleared first, so a player_id of 0 or less leaves the tab at its root.
        popToRoot();
        if (player_id > 0) {
            showFragment(PlayerContainerFragment.newInstance(player_id, team_id, league_id, league_group_id), false);
        }
    }

    public void onRotoworldLeagueSelected(int leagueId) {
        // Handed to the activity with this tab as the source.
        getMainActivity().onRotoworldLeagueSelected(mTabType, leagueId);
    }

    @Override
    public void selectRotoworldLegaue(int league_id) {
        // Only the saved menu choice is applied; league_id is not used here.
        handleLeagueMenuChanged();
    }

    public void onAthleteSelected(int athleteId, String sport, boolean isUSA) {
        // Only the athlete id is passed; team, league and group are -1.
        showFragment(PlayerContainerFragment.newInstance(athleteId, -1, -1, -1), false);
    }

    /**
     * Opens the athlete card again from its arguments.
     */
    public void onAthleteSelected(Bundle athleteArgs) {
        PlayerContainerFragment athlete = new PlayerContainerFragment();
        athlete.setArguments(athleteArgs);
        // The arguments are used unchanged, so the card opens as it was built before.
        showFragment(athlete, false);
    }

    @Override
    public void onAthleteDetailsSelectedFromOtherTab(int player_id, int team_id, int league_id, int league_group_id, boolean fromFavorites, String sportSlug) {
        // The root must be an OlympicsContainerFragment, as in tab type 10, for the cast below.
        popToRoot();
        ((OlympicsContainerFragment) getChildFragment()).onAthleteDetailsSelectedFromOtherTab(player_id, team_id, league_id,
                league_group_id, fromFavorites, sportSlug);
    }

    @Override
    public void showMedalsPage() {
        // The root must be an OlympicsContainerFragment for the cast below.
        popToRoot();
        ((OlympicsContainerFragment) getChildFragment()).showMedalsPage();
    }

    /* ---------------------- Radio ---------------------- */

    @Override
    public void playMediaFromSearch(String query) {
        // The search is ignored unless the radio screen is on top.
        if (getChildFragment() instanceof RadioContainerFragment) {
            ((RadioContainerFragment) getChildFragment()).playMediaFromSearch(query);
        }
    }

    /* ---------------------- Articles and videos ---------------------- */

    /**
     * The list that opens the details screen; the screen pages through it.
     */
    public void setDetailsFetcher(MultimediaDetailsContainerFragment.DetailsFetcher fetcher) {
        // Replaces any earlier fetcher, so the latest list that opened details answers the item
        // queries.
        this.detailsFetcher = fetcher;
    }

    @Override
    public MultimediaDetailsContainerFragment.MediaUnion getMediaUnionItem(int index) {
        // Fails if no fetcher has been set.
        return detailsFetcher.getMediaUnionItem(index);
    }

    @Override
    public int getMediaUnionItemCount() {
        return detailsFetcher.getMediaUnionItemCount();
    }

    /**
     * Opens the details of item index of the registered fetcher, under the given section title.
     */
    public void showMultimediaDetails(int index, String section) {
        // The caller string follows the tab type, as getDetailsCaller maps it.
        showFragment(MultimediaDetailsContainerFragment.newInstance(index, section, getDetailsCaller(), false), false);
    }

    private String getDetailsCaller() {
        // Tab types 2, 3, 4 and 9 have their own caller; any other type, such as 11, gets
        // CALLER_HOME.
        switch (mTabType) {
            case 2:
                return MultimediaDetailsContainerFragment.CALLER_GAMES;
            case 3:
                return MultimediaDetailsContainerFragment.CALLER_FAVORITES_SECTION;
            case 4:
                return MultimediaDetailsContainerFragment.CALLER_SPORTS_TALK;
            case 9:
                return MultimediaDetailsContainerFragment.CALLER_ROTOWORLD;
            default:
                return MultimediaDetailsContainerFragment.CALLER_HOME;
        }
    }

    @Override
    public void onSportFeedSelected(SportFeed feed, int feedPosition, boolean isOlympic) {
        // A null feed gives an empty section title.
        showFragment(MultimediaDetailsContainerFragment.newInstance(feedPosition, feed == null ? "" : feed.title,
                getDetailsCaller(), isOlympic), false);
    }

    @Override
    public void onSportFeedSelected(SportsTalkFeed parentFeed, SportFeed childFeed, int childPosition) {
        // Always marked as coming from sports talk and not as Olympic, whatever this tab's type.
        showFragment(MultimediaDetailsContainerFragment.newInstance(childPosition, parentFeed.title,
                MultimediaDetailsContainerFragment.CALLER_SPORTS_TALK, false), false);
    }

    /**
     * The open details screen takes in the items the list has loaded since.
     */
    @Override
    public void onNewPageLoaded() {
        // Only a SportsTalkDetailsFragment on top is refreshed; otherwise the new page is ignored
        // here.
        if (getChildFragment() instanceof SportsTalkDetailsFragment) {
            ((SportsTalkDetailsFragment) getChildFragment()).dataSetChanged();
        }
    }
}
