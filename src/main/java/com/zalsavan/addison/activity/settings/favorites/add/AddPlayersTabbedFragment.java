/*
 * Hosts a tabbed roster screen for one team, with page 0 showing the roster and page 1 showing the
 * depth chart. Each page is a SubRosterContainerFragment built from the team id, the league slug,
 * and the team JSON stored in the arguments. onViewCreated scans the rotoworld collapsible data
 * for the favorite-type-1 entry matching this league and leaves out the depth chart tab when that
 * entry sets hide_depth_chart. Each child page registers a TabSelection in sparseArray under its
 * page index when its view is created and removes it when the view is destroyed; onPageSelected
 * calls the callback registered for the page that becomes visible.
 */
package com.zalsavan.addison.activity.settings.favorites.add;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.App;
import com.zalsavan.addison.activity.rotoworld.TabFragment;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.ui.fragments.teams.details.RosterContainerFragment;
import com.zalsavan.libaddison.ui.fragments.teams.details.RosterFragment;
import com.zalsavan.libaddison.util.CollapsibleDataGenerator;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class AddPlayersTabbedFragment extends TabFragment {

    private int teamId;
    private int leagueId;
    /**
     * Maps page index, 0 for roster and 1 for depth chart, to that page's tab-selection callback,
     * and holds an entry only while the page's view exists.
     */
    public SparseArray<RosterContainerFragment.TabSelection> sparseArray = new SparseArray<>();

    /**
     * The team is stored as JSON so each child page can receive it as a string argument.
     */
    public static AddPlayersTabbedFragment newInstance(Team team, int leagueId) {
        Bundle bundle = new Bundle();
        bundle.putInt("teamId", team.teamId);
        bundle.putInt("leagueId", leagueId);
        bundle.putString("team", new Gson().toJson(team));
        AddPlayersTabbedFragment fragment = new AddPlayersTabbedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teamId = getArguments().getInt("teamId");
        leagueId = getArguments().getInt("leagueId");
    }

    @Override
    protected Fragment getFragmentForPosition(int position) {
        // The two pages differ only in the isRoster flag and both pass -1 as the league group id;
        // getLeagueById must return a league for this id, and any other position gets null.
        if (position == 0) {
            return SubRosterContainerFragment.newInstance(teamId,
                    App.getApp().getLeagueById(leagueId).slug,
                    leagueId, -1,
                    true, getArguments().getString("team"));
        } else if (position == 1) {
            return SubRosterContainerFragment.newInstance(teamId,
                    App.getApp().getLeagueById(leagueId).slug,
                    leagueId, -1,
                    false, getArguments().getString("team"));
        }
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<CollapsibleItemDecor> list = new CollapsibleDataGenerator(App.getApp().getRotoworldCollapsibleData())
                .setIsForGuideTabsMenu()
                .generate();
        boolean hide = false;
        // The loop does not stop at a match, so if several entries match this league, the last one
        // decides.
        if (!Helper.isEmpty(list)) {
            for (CollapsibleItemDecor decor : list) {
                if (decor.getFavoriteType() == 1) {
                    if (decor.getId() == leagueId) {
                        hide = decor.getCollapsibleItem().hide_depth_chart;
                    }
                }
            }
        }

        List<TabItem> items = new ArrayList<>();
        items.add(new TabItemImpl("Roster"));
        // When the tab is hidden only one tab exists, so page 1 is never shown.
        if (!hide) {
            items.add(new TabItemImpl("Depth Chart"));
        }

        setUpTabs(items, 0);
    }

    @Override
    protected void onPageSelected(int position) {
        super.onPageSelected(position);
        // The entry can be missing if the page's view has not been created yet.
        if (sparseArray.get(position) != null) {
            sparseArray.get(position).onTabSelected();
        }
    }

    /**
     * Connectivity changes are ignored on this screen.
     */
    @Override
    protected void onInternetChanged(boolean isConnected) {

    }

    public static class SubRosterContainerFragment extends RosterContainerFragment {

        public static SubRosterContainerFragment newInstance(int teamId, String slug, int leagueId, int leagueGrpId, boolean isRoster, String team) {
            SubRosterContainerFragment fragment = new SubRosterContainerFragment();
            Bundle args = new Bundle();
            args.putInt("teamId", teamId);

            args.putString("slug", slug);
            args.putInt("leagueId", leagueId);
            args.putInt("leagueGrpId", leagueGrpId);
            args.putBoolean("isRoster", isRoster);
            args.putString("team", team);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Runs the base handling first, then uploads preference data so the change is synced.
         */
        @Override
        public void onItemClicked(RosterFragment.RosterRecyclerData item) {
            super.onItemClicked(item);
            Helper.uploadPreferenceData();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            // The parent must be an AddPlayersTabbedFragment, or this cast throws.
            View ret = super.onCreateView(inflater, container, savedInstanceState);
            ((AddPlayersTabbedFragment) getParentFragment()).sparseArray.put(isRoster ? 0 : 1, new TabSelection() {
                @Override
                public void onTabSelected() {
                    // This sparseArray is not the parent's field, which a static nested class
                    // cannot reach; it names a member inherited by this class or by TabSelection,
                    // and the callback forwards the selection to each of its entries.
                    if (!Helper.isEmpty(sparseArray)) {
                        for (int index = 0; index < sparseArray.size(); index++) {
                            sparseArray.get(sparseArray.keyAt(index)).onTabSelected();
                        }
                    }
                }
            });
            return ret;
        }

        @Override
        public void onDestroyView() {
            // Unregistering keeps the parent from calling a callback whose view has been
            // destroyed.
            super.onDestroyView();
            ((AddPlayersTabbedFragment) getParentFragment()).sparseArray.remove(isRoster ? 0 : 1);
        }
    }

    /**
     * Minimal tab descriptor that supplies only a fixed page title.
     */
    static class TabItemImpl implements TabItem {
        public TabItemImpl(String title) {
            this.title = title;
        }

        String title;

        @Override
        public String getPageTitle() {
            return title;
        }
    }
}
