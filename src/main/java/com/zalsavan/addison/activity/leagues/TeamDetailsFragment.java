/*
 * Reads the team and league ids in onCreate and keeps a favorite observer registered until
 * onDestroy. onCreateView sets up the parent's toolbar, then fetches the team, caches it and draws
 * its name and logo. Only after that reply, or a failure, does it request the team info, whose
 * handler calls bindDataToView to build the pager. Page changes are passed on to child tabs that
 * registered by position, and the star toggles the team's favorite state.
 */
package com.zalsavan.addison.activity.leagues;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.listener.OnFavoriteChangedObserverContainer;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.ui.IGenericTabLayoutListener;
import com.zalsavan.addison.util.ui.TabbedViewPagerLayoutHelper;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetTeamData;
import com.zalsavan.libaddison.data.GetTeamInfoData;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.leagues.TeamsInfo;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.ui.fragments.teams.details.RosterContainerFragment;
import com.zalsavan.libaddison.ui.fragments.teams.details.RosterFragment;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.ZalsavanTabLayout;

import org.json.JSONObject;

/**
 * A team's page: its name and logo over the tabs the server lists for it ("teaminfo"), and the
 * favorite star in the parent's toolbar.
 */
public class TeamDetailsFragment extends BaseAddisonFragment {
    private static final String TAG = "TeamDetailsFragment";

    int teamId;
    private int leagueId;
    private int leagueGroupId;
    private boolean showTeamNews;
    private Team team;
    /**
     * The current page, set both by the page listener and by the tab helper through setActivePage.
     */
    private int activeTabPos;
    /** The page the selection listeners last heard of; the tab helper moves activeTabPos first. */
    private int selectedPage;
    private TeamDetailsPagerAdapter mSectionsPagerAdapter;
    /**
     * Child tabs' selection listeners keyed by page position; a page with none registered is
     * skipped when selection changes.
     */
    private final SparseArray<MainActivity.ITabFragmentSelectionChanged> fragmentSelectionChangedList = new SparseArray<>();
    /**
     * Registered in onCreate and unregistered in onDestroy, so it stays in place while the view is
     * destroyed and recreated.
     */
    private final TeamFavoriteObserver favoriteObserver = new TeamFavoriteObserver(this);

    public static TeamDetailsFragment newInstance(int teamId, int leagueId, int leagueGroupId, boolean showTeamNews) {
        TeamDetailsFragment fragment = new TeamDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("teamId", teamId);
        args.putInt("leagueId", leagueId);
        args.putInt("leagueGroupId", leagueGroupId);
        args.putBoolean("showTeamNews", showTeamNews);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teamId = getArguments().getInt("teamId");
        leagueId = getArguments().getInt("leagueId");
        leagueGroupId = getArguments().getInt("leagueGroupId");
        showTeamNews = getArguments().getBoolean("showTeamNews");
        OnFavoriteChangedObserverContainer.getInstance().registerObserver(favoriteObserver);
    }

    @Override
    public void onDestroy() {
        OnFavoriteChangedObserverContainer.getInstance().unregisterObserver(favoriteObserver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_team_details, container, false);
        // Runs before the request, so the star is shown and bound before any team data exists.
        updateActionBar();
        // The team is cached first, since the roster pages read it from the cache.
        new GetTeamData(teamId, new GetDataResponse<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // With a null reply, team stays null and toggleFavorite cannot add the team.
                if (json != null) {
                    team = new Team(json);
                    App.getApp().cacheTeam(team);
                    // When the view is gone, the team is still cached and the info still
                    // requested, but no view is touched.
                    if (getView() != null) {
                        ((CustomTextView) view.findViewById(R.id.team_details_name)).setText(team.teamName);
                        NetworkImageManager.getInstance().setImage((NetworkImageView) view.findViewById(R.id.team_details_logo),
                                App.getApp().getLogoUrl(team.logoUrl));
                    }
                }
                // The info request follows the team request on every outcome, so the tabs still
                // load when the team fetch fails.
                loadTeamInfo(view, container);
            }

            @Override
            public void onError(VolleyError error) {
                loadTeamInfo(view, container);
            }

            @Override
            public void onError(int errorCode, String msg) {
                loadTeamInfo(view, container);
            }
        }).getData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The star belongs to this team; a screen opened over it must not show it.
        Fragment parent = getParentFragment();
        if (parent != null && parent.getView() != null) {
            parent.getView().findViewById(R.id.action_star_container).setVisibility(View.GONE);
        }
    }

    private void loadTeamInfo(View view, ViewGroup container) {
        // Both ids go to the request as strings.
        new GetTeamInfoData(new TeamDetailsResponse(this, view, container), String.valueOf(teamId), String.valueOf(leagueId)).getData();
    }

    void bindDataToView(TeamsInfo data, View view, final ViewGroup container) {
        // Returns early when the view is gone, the reply is null or it lists no tabs; the pager
        // then stays without an adapter.
        if (getView() == null || data == null || Helper.isEmpty(data.tabs)) {
            return;
        }
        mSectionsPagerAdapter = new TeamDetailsPagerAdapter(getChildFragmentManager(), data.tabs);
        mSectionsPagerAdapter.teamId = teamId;
        mSectionsPagerAdapter.leagueId = leagueId;
        mSectionsPagerAdapter.leagueGroupId = leagueGroupId;
        // The feed url comes from the team inside the info reply, not from the cached team.
        mSectionsPagerAdapter.feedUrl = data.team.sportstalk_feed_url;
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.team_detail_content);
        // A limit equal to the tab count keeps every page created, for example all 5 of 5 tabs, so
        // their selection listeners stay registered.
        viewPager.setOffscreenPageLimit(data.tabs.size());
        viewPager.setAdapter(mSectionsPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The old listener is looked up by selectedPage before it is overwritten. Moving
                // from page 0 to page 2 unselects the listener at 0, then selects the one at 2.
                MainActivity.ITabFragmentSelectionChanged old = fragmentSelectionChangedList.get(selectedPage);
                selectedPage = position;
                activeTabPos = position;
                if (old != null) old.onTabFragmentUnSelected();
                MainActivity.ITabFragmentSelectionChanged now = fragmentSelectionChangedList.get(position);
                if (now != null) now.onTabFragmentSelected();
            }
        });

        TabbedViewPagerLayoutHelper helper = new TabbedViewPagerLayoutHelper(view, (ZalsavanTabLayout) view.findViewById(R.id.team_detail_tabs), viewPager,
                new IGenericTabLayoutListener() {
                    @Override
                    public float getTabWidth() {
                        // Each tab's width comes from the page count.
                        return LibHelper.getPagerTabWidth(mSectionsPagerAdapter.getCount());
                    }

                    @Override
                    public ViewGroup getRootView() {
                        return container;
                    }

                    @Override
                    public void setActivePage(int page) {
                        activeTabPos = page;
                    }

                    @Override
                    public int getActivePage() {
                        return activeTabPos;
                    }

                    @Override
                    public CharSequence getTabTitle(int position) {
                        return mSectionsPagerAdapter.getPageTitle(position);
                    }

                    @Override
                    public int getActiveStyle() {
                        return R.style.second_row_tab_text_active;
                    }

                    @Override
                    public int getInActiveStyle() {
                        return R.style.second_row_tab_text_inactive;
                    }
                });
        helper.setIsSecondStep(true).setupWithViewPager(TAG);

        // A team-news request opens on the news tab.
        if (showTeamNews) {
            // Opens on the first tab of type "news", ignoring case; with none, the pager stays on
            // its first page.
            for (int i = 0; i < data.tabs.size(); i++) {
                if ("news".equalsIgnoreCase(data.tabs.get(i).type)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    /**
     * Needs the parent's view, since the settings button and the star live there; without it the
     * toolbar is left unchanged.
     */
    private void updateActionBar() {
        Fragment parent = getParentFragment();
        if (parent == null || parent.getView() == null) {
            return;
        }
        View v = parent.getView();
        v.findViewById(R.id.action_settings).setVisibility(View.GONE);
        v.findViewById(R.id.action_star_container).setVisibility(View.VISIBLE);
        v.findViewById(R.id.action_star_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorite();
            }
        });
        // The star starts filled when the team is found among the favorites.
        setActionStar(App.getApp().getFavoriteTeamByTeamId(teamId) != null);
    }

    /** Adds the team to the favorites, or removes it when it is one; the observer redraws the star. */
    private void toggleFavorite() {
        // Removing needs only the id, but adding needs the loaded team for its league and sport.
        // Without it the method returns before uploading anything.
        if (App.getApp().getFavoriteTeamByTeamId(teamId) != null) {
            App.getApp().removeFavoriteTeam(teamId);
            UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(teamId, FavoriteItem.TYPE_TEAM));
        } else if (team != null) {
            AlertsSettingsMap alertMap = UserFavoritePref.getInstance().getAlertSetting();
            FavoriteItem item = new FavoriteItem(FavoriteItem.TYPE_TEAM);
            item.id = teamId;
            // The new favorite's alerts are taken from the stored setting for the team's league
            // and sport.
            item.alert = FavAlertStorageModel.from(alertMap.getSetting(team.leagueId, team.sportId), alertMap, item.type);
            UserFavoritePref.getInstance().addFavoriteTeam(item, team);
        } else {
            return;
        }
        // Preferences are uploaded only after a favorite was added or removed.
        Helper.uploadPreferenceData();
    }

    /**
     * Does nothing when the parent's view or its star is missing.
     */
    void setActionStar(boolean isFavorite) {
        if (getParentFragment() == null || getParentFragment().getView() == null) {
            return;
        }
        ImageView star = (ImageView) getParentFragment().getView().findViewById(R.id.action_star);
        if (star != null) {
            star.setImageResource(isFavorite ? R.drawable.star_filled : R.drawable.star_open);
        }
    }

    public void addFragmentSelectionChangedListener(MainActivity.ITabFragmentSelectionChanged listener, int position) {
        // A second listener at the same position replaces the first.
        fragmentSelectionChangedList.put(position, listener);
    }

    public void removeFragmentSelectionChangedListener(int position) {
        fragmentSelectionChangedList.remove(position);
    }

    public int getActiveTabPos() {
        return activeTabPos;
    }

    @Override
    protected void onInternetChanged(boolean isConnected) {

    }

    /** A roster or depth chart page of the team; a tapped player opens the player card. */
    public static class SubRosterContainerFragment extends RosterContainerFragment {

        /**
         * The team travels as JSON, or as null when none is given; the group id is stored under
         * "leagueGrpId".
         */
        public static SubRosterContainerFragment newInstance(int teamId, String slug, int leagueId, int leagueGroupId, boolean isRoster, Team team) {
            SubRosterContainerFragment fragment = new SubRosterContainerFragment();
            Bundle args = new Bundle();
            args.putInt("teamId", teamId);
            args.putString("slug", slug);
            args.putInt("leagueId", leagueId);
            args.putInt("leagueGrpId", leagueGroupId);
            args.putBoolean("isRoster", isRoster);
            args.putString("team", team == null ? null : new Gson().toJson(team));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onItemClicked(RosterFragment.RosterRecyclerData item) {
            Fragment f = getParentFragment();
            // Walks up the parents to the nearest MainActivityFragment; when there is none, the
            // tap does nothing.
            while (f != null && !(f instanceof MainActivityFragment)) {
                f = f.getParentFragment();
            }
            // The player id is parsed from the item's string id and passed on with this team's and
            // league's ids.
            if (f != null) {
                ((MainActivityFragment) f).onRotoworldPlayerDetailsSelected(Integer.parseInt(item.original.id), teamId, leagueId);
            }
        }
    }
}
