/*
 * Shows Olympics athletes in a RecyclerView below a sport and league menu inherited from
 * OlympicsLeagueMenuFragment. Each menu choice goes through loadData, which builds request
 * parameters and fetches either a team list (loadTeamsData, for choices with collective teams) or
 * an athlete roster (loadRosterData). Tapping a team loads that team's roster on top of the team
 * list, and tapping an athlete hands the athlete to the enclosing MainActivityFragment. The fields
 * hasRosterLoaded, teamsDataItems, savedState, rosterParams and isTeamUSA record which level is
 * showing, so back presses, swipe refresh and the Team USA toolbar can restore or reload the right
 * one. RosterRecyclerAdapter wraps RosterRecyclerData rows and supplies sticky section headers and
 * fast-scroll bubble text, while ViewHolder binds the text columns and images.
 */
package com.zalsavan.addison.activity.olympics;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetRosterData;
import com.zalsavan.libaddison.data.GetTeamsData;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.leagues.RosterDataModel;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.CollapsibleDataGenerator;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.recycler.RecyclerViewFastScroller;
import com.zalsavan.libaddison.views.stylable.CustomTextView;

import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OlympicsAthletesFragment extends OlympicsLeagueMenuFragment {

    /**
     * Row view types. getItemViewType picks VIEW_ODD for an even positionInSection and VIEW_EVEN
     * for an odd one, so with 0-based indexes the first row gets the odd-row background.
     */
    static final int VIEW_ODD = 0;
    static final int VIEW_EVEN = 1;
    static final int VIEW_HEADER = 2;

    private RecyclerView recyclerView;
    private RecyclerViewFastScroller fastScroller;
    /**
     * Team rows from the last team load. onBackPressed uses them to redisplay the team list
     * without a new request. They are cleared when a roster loads for a choice without collective
     * teams.
     */
    private List<RosterRecyclerData> teamsDataItems;
    /**
     * Maps a league id to its menu entry, filled from the selected choice's children. Team section
     * headers and bubbles read their titles from it.
     */
    SparseArray<CollapsibleItemDecor> collapsibleItemDecorSparseArray;
    /**
     * Scroll state of the team list, captured when a team's roster first replaces it and restored
     * by onBackPressed.
     */
    private Parcelable savedState;
    /**
     * Set by onAthleteTabSelected. While true, the next back press switches the container to page
     * 0 instead of unwinding this list.
     */
    private boolean cameFromOtherTab;
    private View athletesView;
    /**
     * True once loadRosterData has run and false again after loadTeamsData or a back press to the
     * team list. It marks that a roster is showing.
     */
    private boolean hasRosterLoaded;
    /**
     * True only while the roster of the team with alias "usa" is showing. isUSASelected combines
     * it with the other state before the toolbar is switched.
     */
    private boolean isTeamUSA;
    private int position;
    /**
     * Parameters of the last roster request, reused by onSwipeRefreshCalled. It is null while the
     * team list is the current level.
     */
    private HashMap<String, String> rosterParams;
    /**
     * Orientation last seen, compared in onConfigurationChanged to detect a rotation.
     */
    private int startOrientation;
    /**
     * True when the current choice loaded the featured list. It changes column two and the sport
     * name sent when an athlete is tapped.
     */
    private boolean isFeatured = false;

    /**
     * Registers this fragment under key 2 for tracker and page callbacks, and onDestroyView
     * removes both. The casts require the parent fragment to be an OlympicsContainerFragment. The
     * athletes layout is added into a frame of the base view, and that base view is what gets
     * returned.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((OlympicsContainerFragment) getParentFragment()).addTrackerListener(2, this);
        ((OlympicsContainerFragment) getParentFragment()).addPageFragmentsCallback(2, this);
        startOrientation = getResources().getConfiguration().orientation;
        View v = super.onCreateView(inflater, container, savedInstanceState);

        athletesView = inflater.inflate(R.layout.fragment_olympics_athletes, container, false);
        recyclerView = athletesView.findViewById(R.id.roster_recycler);
        fastScroller = athletesView.findViewById(R.id.fastscroller);
        fastScroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Pull-to-refresh is disabled while the fast scroller is held, so dragging the
                // handle down does not trigger a refresh. The scroller gets the touch here, and a
                // touch it does not take (off the handle) leaves pull-to-refresh enabled.
                boolean handled = view.onTouchEvent(motionEvent);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        swipeRefreshLayout.setEnabled(!handled);
                        break;
                    // Pull-to-refresh is turned back on at the end of every gesture, whether or
                    // not the scroller took the down event.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefreshLayout.setEnabled(true);
                        break;
                }
                return handled;
            }
        });
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setViewsToUse(R.layout.recycler_fast_scroll_bubble, R.id.fastscroller_bubble, R.id.fastscroller_handle);
        athletesView.findViewById(R.id.item_leagues_details_roster).setVisibility(View.GONE);
        ViewGroup listFrame = v.findViewById(R.id.olympics_data_list_frame);
        listFrame.addView(athletesView);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same text is shown for an empty roster and for every failed request.
        errorMessage.setText("Roster to be announced");
        // Starts the first load with whatever choice the base class has selected.
        onLeagueMenuSelectionChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((OlympicsContainerFragment) getParentFragment()).removeTrackerListener(2);
        ((OlympicsContainerFragment) getParentFragment()).removePageFragmentsCallback(2);
    }

    /**
     * Builds the action as "Oly:Athletes:" plus the choice's storage name. A storage name equal to
     * "Featured Athletes", ignoring case, goes under the team key. Any other name, such as a
     * sport's, goes under the sport key.
     */
    @Override
    public void logAnalytics() {
        TrackerEvent data = new TrackerEvent();
        String genre = selected_league_menu_choice.getStorageName();
        data.action = "Oly:Athletes:" + genre;
        data.eventsMap = new HashMap<>();
        data.eventsMap.put("nbcs.section", "Olympics");
        data.eventsMap.put("nbcs.subsection", "Athletes");
        if ("Featured Athletes".equalsIgnoreCase(genre)) {
            data.eventsMap.put("nbcs.team", genre);
        } else {
            data.eventsMap.put("nbcs.sport", genre);
        }
        AnalyticsTracker.getInstance().trackEvent(data);
    }

    /**
     * The menu's first entry is an all-leagues item renamed to "Featured Athletes" in all three of
     * its name fields.
     */
    @Override
    protected CollapsibleItemDecor getDefaultItem() {
        CollapsibleItemDecor item = CollapsibleItemDecor.newAllLeaguesItem();
        item.getCollapsibleItem().super_short_name = "Featured Athletes";
        item.getCollapsibleItem().short_name = "Featured Athletes";
        item.getCollapsibleItem().name = "Featured Athletes";
        return item;
    }

    @Override
    protected void onLeagueMenuSelectionChanged() {
        loadData(selected_league_menu_choice);
    }

    /**
     * Shows the spinner and hides the list and error before the request. Local objects request
     * type "featured". A choice with children sends the ids of its non-genre children, so children
     * 12 (league), 7 (genre) and 30 (league) give league_ids "12,30". A single non-genre item
     * sends only its own id. A null choice or a genre leaf sends only type "athletes". The
     * parameter shadows the field of the same name.
     */
    private void loadData(CollapsibleItemDecor selected_league_menu_choice) {
        data_loading.setVisibility(View.VISIBLE);
        athletesView.setVisibility(View.GONE);
        errorMessage.setVisibility(View.GONE);

        HashMap<String, String> rosterParams = new HashMap<>();
        rosterParams.put("type", "athletes");
        boolean hasCollectiveTeams = false;
        // Reset so a featured flag from the previous choice does not affect the columns or the tap
        // handling of the new list.
        isFeatured = false;

        if (selected_league_menu_choice != null && selected_league_menu_choice.isLocalObject()) {
            rosterParams.put("type", "featured");
            isFeatured = true;
        } else if (selected_league_menu_choice != null && selected_league_menu_choice.getChildrenCount() > 0) {
            hasCollectiveTeams = selected_league_menu_choice.getCollapsibleItem().has_collective_teams;
            List<Integer> leagueIds = new ArrayList<>();
            for (CollapsibleItemDecor item : selected_league_menu_choice.getChildren()) {
                if (!"genre".equalsIgnoreCase(item.getCollapsibleItem().type)) {
                    leagueIds.add(item.getId());
                }
            }
            rosterParams.put("league_ids", TextUtils.join(",", leagueIds));
        } else if (selected_league_menu_choice != null && !"genre".equalsIgnoreCase(selected_league_menu_choice.getCollapsibleItem().type)) {
            rosterParams.put("league_ids", String.valueOf(selected_league_menu_choice.getId()));
        }

        // hasCollectiveTeams can only become true in the branch with children, so every other
        // choice loads a roster directly.
        if (hasCollectiveTeams) {
            loadTeamsData(rosterParams);
        } else {
            loadRosterData(rosterParams);
        }
    }

    /**
     * Marks the team list as the current level. rosterParams is cleared so that swipe refresh
     * reloads through the menu choice instead of repeating an old roster request.
     */
    private void loadTeamsData(HashMap<String, String> rosterParams) {
        hasRosterLoaded = false;
        league_menu_top_bar.setVisibility(View.VISIBLE);
        this.rosterParams = null;

        final GetTeamsData data = new GetTeamsData(rosterParams, new GetDataResponse<List<Team>>() {
            @Override
            public void onSuccess(List<Team> result) {
                // Each child's index in the menu becomes its league's sort rank, and the sparse
                // array keeps the child for header titles.
                List<CollapsibleItemDecor> itemDecorList = selected_league_menu_choice.getChildren();
                List<Pair<Integer, CollapsibleItemDecor>> orderData = new ArrayList<>();
                final SparseIntArray orderMap = new SparseIntArray();
                SparseArray<CollapsibleItemDecor> collapsibleItemDecorSparse = new SparseArray<>();
                for (int i = 0; i < itemDecorList.size(); i++) {
                    CollapsibleItemDecor decor = itemDecorList.get(i);
                    Integer id = decor.getId();
                    orderData.add(new Pair<>(id, decor));
                    orderMap.put(decor.getId(), i);
                    collapsibleItemDecorSparse.put(decor.getId(), decor);
                }
                if (result != null) {
                    // Two sorts in sequence. Collections.sort is stable, so the second sort by
                    // menu order keeps the order from the first sort within each league.
                    // SparseIntArray.get returns 0 for a league id missing from the menu, so such
                    // teams sort together with the first child's league.
                    Collections.sort(result, new Comparator<Team>() {
                        @Override
                        public int compare(Team lhs, Team rhs) {
                            return Helper.compareUSTeamForSort(lhs, rhs);
                        }
                    });
                    Collections.sort(result, new Comparator<Team>() {
                        @Override
                        public int compare(Team lhs, Team rhs) {
                            return Helper.compare(orderMap.get(lhs.leagueId), orderMap.get(rhs.leagueId));
                        }
                    });
                }
                List<RosterRecyclerData> items = new ArrayList<>();
                // positionInSection runs over the whole list rather than restarting per league, so
                // row striping carries on across league sections.
                for (int i = 0; result != null && i < result.size(); i++) {
                    Team team = result.get(i);
                    items.add(new RosterRecyclerData(team, i));
                }
                // The rows and league map are kept so onBackPressed can rebuild this list after a
                // team roster.
                teamsDataItems = items;
                collapsibleItemDecorSparseArray = collapsibleItemDecorSparse;
                RosterRecyclerAdapter adapter = new RosterRecyclerAdapter(items, collapsibleItemDecorSparseArray);
                recyclerView.setAdapter(adapter);
                // Removes the previous sticky decoration before adding a new one for the new
                // adapter, so headers from two adapters do not stack. Every load path keeps that
                // decoration at index 0.
                if (recyclerView.getItemDecorationCount() > 0) {
                    recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(0));
                }
                StickyHeaderDecoration decor = new StickyHeaderDecoration(adapter);
                recyclerView.addItemDecoration(decor, 0);
                data_loading.setVisibility(View.GONE);
                athletesView.setVisibility(View.VISIBLE);
                fastScroller.setVisibility(View.VISIBLE);
                onDataLoaded();
            }

            @Override
            public void onError(VolleyError error) {
                // Both error callbacks hide the list and show the error text, in the same way as
                // an empty roster.
                data_loading.setVisibility(View.GONE);
                athletesView.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                onDataLoaded();
            }

            @Override
            public void onError(int statusCode, String message) {
                data_loading.setVisibility(View.GONE);
                athletesView.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                onDataLoaded();
            }
        });

        data.getData();
    }


    /**
     * wasRosterLoaded is read before the flag is set. The team list's scroll position is therefore
     * saved only on the first drill-down from it, and a refresh of the roster does not overwrite
     * it with the roster's position. Choices without collective teams drop all team-level state.
     */
    private void loadRosterData(HashMap<String, String> rosterParams) {
        boolean wasRosterLoaded = hasRosterLoaded;
        hasRosterLoaded = true;
        if (selected_league_menu_choice != null && selected_league_menu_choice.getCollapsibleItem().has_collective_teams) {
            league_menu_top_bar.setVisibility(View.GONE);
            if (!wasRosterLoaded) {
                savedState = recyclerView.getLayoutManager().onSaveInstanceState();
            }
        } else {
            league_menu_top_bar.setVisibility(View.VISIBLE);
            teamsDataItems = null;
            savedState = null;
            isTeamUSA = false;
        }
        // Kept for swipe refresh. loadTeamsData nulls it again.
        this.rosterParams = rosterParams;

        final GetRosterData data = new GetRosterData(rosterParams, new GetDataResponse<RosterDataModel>() {
            @Override
            public void onSuccess(RosterDataModel result) {
                // Runs when the response arrives. By then onItemClicked has already set isTeamUSA
                // for the tapped team.
                checkAndChangeTopBar();
                // A null or empty roster shows the error text and calls onDataLoaded.
                if (result != null && !LibHelper.isEmpty(result.roster)) {
                    List<RosterRecyclerData> data = new ArrayList<>();
                    // Rosters without positions are sorted by name_sort with a US collator, and a
                    // null name sorts as an empty string. Rosters with positions keep the server's
                    // order.
                    if (LibHelper.isEmpty(result.positions)) {
                        final Collator usCollator = Collator.getInstance(Locale.US);
                        Collections.sort(result.roster, new Comparator<RosterDataModel.Roster>() {
                            @Override
                            public int compare(RosterDataModel.Roster lhs, RosterDataModel.Roster rhs) {
                                return usCollator.compare(lhs.name_sort == null ? "" : lhs.name_sort, rhs.name_sort == null ? "" : rhs.name_sort);
                            }
                        });
                    }
                    int i = 0;
                    // Each row records the current choice's storage name.
                    String orderBy = OlympicsAthletesFragment.this.selected_league_menu_choice.getStorageName();
                    for (RosterDataModel.Roster roster : result.roster) {
                        data.add(new RosterRecyclerData(roster, i++, orderBy));
                    }
                    // Maps position alias to display name. Section headers and header ids look
                    // these names up by depth_position.
                    Map<String, String> positions = new HashMap<>();
                    if (!LibHelper.isEmpty(result.positions)) {
                        for (RosterDataModel.Positions p : result.positions) {
                            positions.put(p.alias, p.name);
                        }
                    }
                    // The positions constructor leaves the adapter's league map null, so headers
                    // come from last names or positions instead of leagues.
                    final RosterRecyclerAdapter adapter = new RosterRecyclerAdapter(data, positions);
                    recyclerView.setAdapter(adapter);
                    if (recyclerView.getItemDecorationCount() > 0) {
                        recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(0));
                    }
                    StickyHeaderDecoration decor = new StickyHeaderDecoration(adapter);
                    recyclerView.addItemDecoration(decor, 0);
                    data_loading.setVisibility(View.GONE);
                    athletesView.setVisibility(View.VISIBLE);
                    fastScroller.setVisibility(View.VISIBLE);
                    onDataLoaded();
                } else {
                    data_loading.setVisibility(View.GONE);
                    athletesView.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.VISIBLE);
                    onDataLoaded();
                }
            }

            @Override
            public void onError(VolleyError error) {
                data_loading.setVisibility(View.GONE);
                athletesView.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                onDataLoaded();
            }

            @Override
            public void onError(int statusCode, String message) {
                data_loading.setVisibility(View.GONE);
                athletesView.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                onDataLoaded();
            }
        });
        data.getData();
    }


    /**
     * A team row loads that team's roster. An athlete row walks up the parent fragments to the
     * first MainActivityFragment. The sport sent is the helper-mapped sport_name for featured
     * lists when one is present, and otherwise the storage name of the current choice. If no
     * MainActivityFragment is found, nothing happens.
     */
    private void onItemClicked(RosterRecyclerData data) {
        if (data.team != null) {
            HashMap<String, String> rosterParams = new HashMap<>();
            rosterParams.put("team_id", String.valueOf(data.team.teamId));
            loadRosterData(rosterParams);
            // Set after the request starts. The success callback runs later and so reads this
            // value when it updates the toolbar.
            isTeamUSA = "usa".equalsIgnoreCase(data.team.teamAlias);
        } else {
            Fragment f = getParentFragment();
            while (f != null) {
                if (f instanceof MainActivityFragment) {
                    String sport = Helper.isEmpty(data.original.sport_name) ?
                            selected_league_menu_choice.getStorageName() :
                            data.original.sport_name;
                    if (isFeatured) {
                        if (data.original.sport_name != null) {
                            sport = Helper.getOlySportName(data.original.sport_name);
                        }
                    } else {
                        sport = selected_league_menu_choice.getStorageName();
                    }
                    ((MainActivityFragment) f).onAthleteSelected(Integer.valueOf(data.original.id), sport, isUSASelected());
                    return;
                }
                f = f.getParentFragment();
            }
        }
    }

    /**
     * Returns true when it handled the back press. Coming from another tab switches the container
     * back to page 0. A team roster over a collective choice is unwound to the team list. Anything
     * else returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (cameFromOtherTab) {
            ((OlympicsContainerFragment) getParentFragment()).takeBackTo(0);
            cameFromOtherTab = false;
            return true;
        }
        if (hasRosterLoaded && selected_league_menu_choice != null && selected_league_menu_choice.getCollapsibleItem().has_collective_teams) {
            // Cleared before checkAndChangeTopBar so the normal toolbar returns along with the
            // team list.
            isTeamUSA = false;
            checkAndChangeTopBar();
            // Rebuilds the team list from the cached rows and league map, and restores the scroll
            // position saved when the roster opened.
            if (!Helper.isEmpty(teamsDataItems)) {
                hasRosterLoaded = false;
                league_menu_top_bar.setVisibility(View.VISIBLE);
                RosterRecyclerAdapter adapter = new RosterRecyclerAdapter(teamsDataItems, collapsibleItemDecorSparseArray);
                recyclerView.setAdapter(adapter);
                if (recyclerView.getItemDecorationCount() > 0) {
                    recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(0));
                }
                StickyHeaderDecoration decor = new StickyHeaderDecoration(adapter);
                recyclerView.addItemDecoration(decor, 0);
                data_loading.setVisibility(View.GONE);
                athletesView.setVisibility(View.VISIBLE);
                fastScroller.setVisibility(View.VISIBLE);
                errorMessage.setVisibility(View.GONE);
                if (savedState != null) {
                    recyclerView.getLayoutManager().onRestoreInstanceState(savedState);
                }
                return true;
            } else {
                // With no cached teams, the league ids are rebuilt the way loadData builds them
                // and the teams are fetched again. A choice without children falls through and
                // returns false.
                HashMap<String, String> rosterParams = new HashMap<>();
                if (selected_league_menu_choice.getChildrenCount() > 0) {
                    List<Integer> leagueIds = new ArrayList<>();
                    for (CollapsibleItemDecor item : selected_league_menu_choice.getChildren()) {
                        if (!"genre".equalsIgnoreCase(item.getCollapsibleItem().type)) {
                            leagueIds.add(item.getId());
                        }
                    }
                    rosterParams.put("league_ids", TextUtils.join(",", leagueIds));
                    loadTeamsData(rosterParams);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The menu list is built once on the first call and then reused.
     */
    List<CollapsibleItemDecor> collapsibleItemDecors = new ArrayList<>();

    /**
     * The featured default item comes first, followed by the generated menu. isSelected is set
     * only while the list is first built, by comparing storage names without case. That first call
     * needs selected_league_menu_choice to be non-null.
     */
    @Override
    protected List<CollapsibleItemDecor> getLeagueMenuData() {
        if (Helper.isEmpty(collapsibleItemDecors)) {
            collapsibleItemDecors.add(getDefaultItem());
            CollapsibleDataGenerator dataGenerator = new CollapsibleDataGenerator(App.getApp().getOlyCollapsibleData());
            List<CollapsibleItemDecor> tempDecors = dataGenerator.setIsForLeagueTabsMenu().generate();
            if (!Helper.isEmpty(tempDecors)) {
                collapsibleItemDecors.addAll(tempDecors);
            }
            for (CollapsibleItemDecor item : collapsibleItemDecors) {
                item.isSelected = item.getStorageName().equalsIgnoreCase(selected_league_menu_choice.getStorageName());
            }
        }
        return collapsibleItemDecors;
    }


    private void checkAndChangeTopBar() {
        checkAndChangeTopBar(true);
    }

    /**
     * Walks up to the first MainActivityFragment and swaps its toolbar background and logo. With
     * changeBg false the normal bar is forced even while a Team USA roster is showing. This is
     * used when the page is deselected.
     */
    private void checkAndChangeTopBar(boolean changeBg) {
        Fragment f = getParentFragment();
        while (f != null) {
            if (f instanceof MainActivityFragment) {
                View v = f.getView();
                View toolbarTop = v.findViewById(R.id.toolbar_top);
                View olyLogo = v.findViewById(R.id.logo);
                if (isUSASelected() && changeBg) {
                    toolbarTop.setBackgroundResource(R.drawable.team_usa_header);
                    olyLogo.setVisibility(View.GONE);
                } else {
                    toolbarTop.setBackgroundResource(R.drawable.oly_header_bar);
                    olyLogo.setVisibility(View.VISIBLE);
                }
                break;
            }
            f = f.getParentFragment();
        }
    }

    /**
     * All four conditions must hold: the team is USA, a roster is showing, a choice is selected,
     * and that choice has collective teams.
     */
    private boolean isUSASelected() {
        return isTeamUSA && hasRosterLoaded && selected_league_menu_choice != null && selected_league_menu_choice.getCollapsibleItem().has_collective_teams;
    }

    @Override
    public void onPageSelected() {
        checkAndChangeTopBar(true);
    }

    /**
     * Restores the normal toolbar for the other pages and drops the return-to-page-0 flag.
     */
    @Override
    public void onPageDeselected() {
        checkAndChangeTopBar(false);
        cameFromOtherTab = false;
    }

    /**
     * After a rotation, the cached sticky header views and the bound rows were measured for the
     * old orientation. A task posted 100 ms later clears the header cache and rebinds every row.
     * The cast relies on decoration 0 being the StickyHeaderDecoration that each load adds.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        if (startOrientation != newConfig.orientation && recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView.getItemDecorationCount() > 0) {
                        ((StickyHeaderDecoration) recyclerView.getItemDecorationAt(0)).clearHeaderCache();
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }, 100);
        }
        // Always updated, so the next change is compared against the current orientation.
        startOrientation = newConfig.orientation;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A positive done opens that athlete directly through the first MainActivityFragment with the
     * list key. Otherwise the list switches to the matching sport and team.
     */
    @Override
    public void onAthleteDetailsSelectedFromOtherTab(int done, int id, int pos, int total, boolean explicit_link, String athlete_list_key) {
        if (done > 0) {
            Fragment f = getParentFragment();
            while (f != null) {
                if (f instanceof MainActivityFragment) {
                    ((MainActivityFragment) f).onAthleteSelected(done, athlete_list_key, false);
                    return;
                }
                f = f.getParentFragment();
            }
        } else {
            onAthleteTabSelected(athlete_list_key, id);
            // Resets the flag that onAthleteTabSelected just set, so back from this path stays in
            // this list.
            cameFromOtherTab = false;
        }
    }

    /**
     * Picks the first menu entry whose child title contains genre, ignoring case, so "hockey"
     * matches "Ice Hockey". If nothing matches, the current choice is kept. The list is then
     * unwound, the menu closed and the choice reloaded. After 400 ms the given team's roster is
     * requested, so that request is issued after the reload has started.
     */
    @Override
    public void onAthleteTabSelected(String genre, final int teamId) {
        for (CollapsibleItemDecor item : getLeagueMenuData()) {
            if (item.getChildTitle().toLowerCase().contains(genre.toLowerCase())) {
                selected_league_menu_choice.isSelected = false;
                selected_league_menu_choice = item;
                break;
            }
        }
        onBackPressed();
        closeLeagueMenu();
        onLeagueMenuSelectionChanged();
        cameFromOtherTab = true;
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> rosterParams = new HashMap<>();
                rosterParams.put("team_id", String.valueOf(teamId));
                loadRosterData(rosterParams);
                isTeamUSA = false;
            }
        }, 400);
    }

    /**
     * When a roster with known parameters is showing, the same roster is fetched again. Otherwise
     * the current menu choice is reloaded.
     */
    @Override
    protected void onSwipeRefreshCalled() {
        if (hasRosterLoaded && rosterParams != null) {
            loadRosterData(rosterParams);
        } else {
            onLeagueMenuSelectionChanged();
        }
    }

    /**
     * Implemented by RosterRecyclerAdapter. A ViewHolder passes its adapter position through this
     * interface.
     */
    interface IClickListener {
        void onItemClicked(int position);
    }

    /**
     * Holds one roster or team row. The header view type changes style and padding, and only
     * non-header rows are clickable.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {

        CustomTextView positionTv;

        ImageView country_flag;
        private ImageView headShotNIv;
        private LinearLayout columnOne;
        private LinearLayout columnTwo;
        private IClickListener clickListener;


        /**
         * The position label starts hidden, and bindView shows it only when a position text
         * exists.
         */
        private ViewHolder(View v, int viewType, IClickListener clickListener) {
            super(v);
            this.clickListener = clickListener;
            positionTv = v.findViewById(R.id.roster_position);
            positionTv.setTextStyle(viewType == VIEW_HEADER ? R.style.roster_item_row_header : R.style.roster_item_row_big);
            setBackground(v, viewType);
            headShotNIv = v.findViewById(R.id.player_head_shot);
            country_flag = v.findViewById(R.id.country_flag);
            if (viewType == VIEW_HEADER) {
                v.setMinimumHeight(0);
                ((RelativeLayout.LayoutParams) positionTv.getLayoutParams()).rightMargin += ((RelativeLayout.LayoutParams) positionTv.getLayoutParams()).rightMargin;
                int p = LibHelper.pxFromDp(8);
                v.setPadding(v.getPaddingLeft(), p, v.getPaddingRight(), p);
            } else {
                headShotNIv.setVisibility(View.VISIBLE);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (OlympicsAthletesFragment.ViewHolder.this.clickListener != null) {
                            OlympicsAthletesFragment.ViewHolder.this.clickListener.onItemClicked(getAdapterPosition());
                        }
                    }
                });
            }
            columnOne = v.findViewById(R.id.column_one);
            columnTwo = v.findViewById(R.id.column_two);
            positionTv.setVisibility(View.GONE);
        }

        /**
         * Odd and even rows use the helper backgrounds, header rows a solid color, and any other
         * type keeps the layout's own background.
         */
        void setBackground(View v, int viewType) {
            if (viewType == VIEW_ODD) {
                LibHelper.setOddRowBg(v);
            } else if (viewType == VIEW_EVEN) {
                LibHelper.setEvenRowBg(v);
            } else if (viewType == VIEW_HEADER) {
                v.setBackgroundResource(R.color.roster_header_bg);
            }
        }

        void bindView(RosterRecyclerData data) {
            bindView(data, false);
        }

        /**
         * The head shot shows only for athlete rows with a URL, and the flag only for team rows,
         * which use the team logo URL. Each view's tag, keyed by the roster layout id, stores the
         * URL it now expects. The listener compares the arriving URL against that tag before
         * setting the bitmap.
         */
        void bindView(RosterRecyclerData data, boolean isFavEvent) {
            String requestUrl = data.getLogoUrl();
            if (LibHelper.isEmpty(requestUrl) || data.original == null) {
                headShotNIv.setVisibility(View.GONE);
            } else {
                headShotNIv.setVisibility(View.VISIBLE);
                headShotNIv.setTag(R.layout.item_leagues_details_roster, requestUrl);
                NetworkImageManager.getInstance().fetchImageAsync(requestUrl, new NetworkImageManager.ImageLoaderListener(requestUrl) {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        LibHelper.log("NetworkImage,onResponse ", headShotNIv.getTag(R.layout.item_leagues_details_roster) + " requestUrl " + requestUrl);
                        // the view may have been recycled for another url meanwhile
                        if (headShotNIv.getTag(R.layout.item_leagues_details_roster).equals(requestUrl)) {
                            Bitmap newBmp = response.getBitmap();
                            headShotNIv.setImageBitmap(newBmp);

                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, 0);
            }

            if (LibHelper.isEmpty(requestUrl) || data.team == null) {
                country_flag.setVisibility(View.GONE);
            } else {
                country_flag.setVisibility(View.VISIBLE);
                country_flag.setTag(R.layout.item_leagues_details_roster, requestUrl);
                NetworkImageManager.getInstance().fetchImageAsync(requestUrl, new NetworkImageManager.ImageLoaderListener(requestUrl) {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        LibHelper.log("NetworkImage,onResponse ", country_flag.getTag(R.layout.item_leagues_details_roster) + " requestUrl " + requestUrl);
                        if (country_flag.getTag(R.layout.item_leagues_details_roster).equals(requestUrl)) {
                            Bitmap newBmp = response.getBitmap();
                            country_flag.setImageBitmap(newBmp);

                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, 0);
            }
            // Text views are filled by index from two-element arrays, so each column in the layout
            // may hold at most two CustomTextViews. Null or empty entries hide their view. A team
            // row gives [teamName, null], so its second line is hidden.
            String[] columnOneData = data.getColumnOne();
            for (int i = 0; i < columnOne.getChildCount(); i++) {
                CustomTextView ctv = (CustomTextView) columnOne.getChildAt(i);
                if (Helper.isEmpty(columnOneData[i])) {
                    ctv.setVisibility(View.GONE);
                } else {
                    ctv.setVisibility(View.VISIBLE);
                    ctv.setText(columnOneData[i]);
                }
            }
            // Column two is filled only when the layout shows it. Its visibility is never changed
            // here.
            if (columnTwo.getVisibility() == View.VISIBLE) {
                String[] columnTwoData = data.getColumnTwo();
                for (int i = 0; i < columnTwo.getChildCount(); i++) {
                    CustomTextView ctv = (CustomTextView) columnTwo.getChildAt(i);
                    if (Helper.isEmpty(columnTwoData[i])) {
                        ctv.setVisibility(View.GONE);
                    } else {
                        ctv.setVisibility(View.VISIBLE);
                        ctv.setText(columnTwoData[i]);
                    }
                }
            }

            // With getPosition returning an empty string, the label ends up hidden.
            String position = data.getPosition();
            positionTv.setVisibility(View.GONE);
            if (!Helper.isEmpty(position)) {
                positionTv.setVisibility(View.VISIBLE);
                positionTv.setText(position);
            }
        }
    }

    /**
     * Reuses the roster row layout as a sticky header. Only the rank text view stays visible, with
     * its own style, 7 dp vertical padding and left gravity.
     */
    final static class StickyHeaderVH extends RecyclerView.ViewHolder {

        private final CustomTextView textView;

        private StickyHeaderVH(View itemView) {
            super(itemView);
            itemView.setBackgroundResource(R.color.roster_sticky_header_bg);
            itemView.setMinimumHeight(0);
            itemView.setPadding(itemView.getPaddingLeft(), LibHelper.pxFromDp(7), itemView.getPaddingRight(), LibHelper.pxFromDp(7));
            textView = itemView.findViewById(R.id.roster_rank);
            textView.setTextStyle(R.style.roster_item_row_sticky_header);
            textView.setMinEms(5);
            textView.setMaxEms(10);
            textView.setGravity(Gravity.LEFT);
            itemView.findViewById(R.id.roster_position).setVisibility(View.GONE);
            itemView.findViewById(R.id.roster_name).setVisibility(View.GONE);
            itemView.findViewById(R.id.roster_stats).setVisibility(View.GONE);
            itemView.findViewById(R.id.roster_status).setVisibility(View.GONE);
        }

        public void setText(CharSequence text) {
            textView.setText(text);
        }
    }

    /**
     * Which constructor is used sets the mode. With a league map, sections are leagues. Without
     * one, sections are last-name initials or position names. The same mode rules drive header
     * ids, header text and bubble text.
     */
    class RosterRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter, StickyHeaderAdapter<StickyHeaderVH>, IClickListener {

        private List<RosterRecyclerData> items;
        private Map<String, String> positions;
        /**
         * Shadows the fragment's field of the same name. It stays null for roster adapters, which
         * is how the methods below detect athlete mode.
         */
        SparseArray<CollapsibleItemDecor> collapsibleItemDecorSparseArray;

        RosterRecyclerAdapter(List<RosterRecyclerData> items, Map<String, String> positions) {
            this.items = items;
            this.positions = positions;
        }

        RosterRecyclerAdapter(List<RosterRecyclerData> items, SparseArray<CollapsibleItemDecor> collapsibleItemDecorSparse) {
            this.items = items;
            this.collapsibleItemDecorSparseArray = collapsibleItemDecorSparse;
        }

        /**
         * Replaces the data without notifying the RecyclerView, so callers must trigger the
         * refresh themselves.
         */
        void updateData(List<RosterRecyclerData> items, Map<String, String> positions) {
            this.items = items;
            this.positions = positions;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_olympics_athelete, parent, false);
            return new ViewHolder(v, viewType, this);
        }

        /**
         * positionInSection 0 gives VIEW_ODD and 1 gives VIEW_EVEN.
         */
        @Override
        public int getItemViewType(int position) {
            if (items.get(position).positionInSection % 2 == 0) {
                return VIEW_ODD;
            }
            return VIEW_EVEN;
        }

        /**
         * Like the two-argument form, this does not notify observers.
         */
        public void updateData(List<RosterRecyclerData> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            viewHolder.bindView(items.get(position));
        }

        @Override
        public String getTextToShowInBubble(int pos) {
            return getSectionForPos(pos);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Adjacent rows with equal ids are drawn under one sticky header by the decoration.
         */
        @Override
        public long getHeaderId(int position) {
            return getSectionPForPos(position);
        }

        @Override
        public StickyHeaderVH onCreateHeaderViewHolder(ViewGroup parent) {
            return new StickyHeaderVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leagues_details_roster, parent, false));
        }

        /**
         * Team mode shows the league's title, or "N.A" when the league is not in the map. Without
         * positions, the header is the first character of the NFD-normalized last name. NFD splits
         * "É" into "E" plus a combining accent, so "Émile" falls under "E". With positions, the
         * header is the mapped position name, or an empty string.
         */
        @Override
        public void onBindHeaderViewHolder(StickyHeaderVH viewholder, int position) {
            String header;
            if (!LibHelper.isEmpty(collapsibleItemDecorSparseArray)) {
                CollapsibleItemDecor itemDecor = collapsibleItemDecorSparseArray.get(items.get(position).team.leagueId);
                header = itemDecor == null ? "N.A" : itemDecor.getChildTitle();
            } else {
                if (LibHelper.isEmpty(positions)) {
                    header = Normalizer.normalize(items.get(position).lastName, Normalizer.Form.NFD).substring(0, 1);
                } else {
                    header = !LibHelper.isEmpty(positions.get(items.get(position).depth_position)) ?
                            Normalizer.normalize(positions.get(items.get(position).depth_position), Normalizer.Form.NFD) :
                            "";
                }
            }

            viewholder.setText(header);
        }


        /**
         * Supplies the fast-scroll bubble with the same section rules as the header. With
         * positions, though, it shows the raw depth_position or position value rather than the
         * mapped name.
         */
        private String getSectionForPos(int pos) {
            if (!LibHelper.isEmpty(collapsibleItemDecorSparseArray)) {
                CollapsibleItemDecor itemDecor = collapsibleItemDecorSparseArray.get(items.get(pos).team.leagueId);
                return itemDecor == null ? "N.A" : itemDecor.getChildTitle();
            }
            if (LibHelper.isEmpty(positions)) {
                return Normalizer.normalize(items.get(pos).lastName, Normalizer.Form.NFD).substring(0, 1);
            }
            if (!LibHelper.isEmpty(items.get(pos).depth_position)) {
                return Normalizer.normalize(items.get(pos).depth_position, Normalizer.Form.NFD);
            }
            return Normalizer.normalize(items.get(pos).position, Normalizer.Form.NFD);
        }

        // Header id derived from the section text so equal sections share one sticky header
        private long getSectionPForPos(int pos) {
            // Team mode uses the league id directly. Otherwise the id starts at -1 and adds each
            // character times 2 to the power of its index, with the compound assignment narrowing
            // back to long. Initial "A" (65) gives 64. "GK" gives -1 + 71 + 75×2 = 220. An
            // unmapped position leaves the array empty and gives -1.
            char[] chars = new char[0];
            if (!LibHelper.isEmpty(collapsibleItemDecorSparseArray)) {
                return items.get(pos).team.leagueId;
            }
            if (LibHelper.isEmpty(positions)) {
                chars = Normalizer.normalize(items.get(pos).lastName, Normalizer.Form.NFD).substring(0, 1).toCharArray();
            } else {
                chars = !LibHelper.isEmpty(positions.get(items.get(pos).depth_position)) ?
                        Normalizer.normalize(positions.get(items.get(pos).depth_position), Normalizer.Form.NFD).toCharArray() :
                        chars;
            }
            long a = -1;
            for (int i = 0; i < chars.length; i++) {
                a += chars[i] * Math.pow(2, i);
            }
            return a;
        }

        /**
         * Passes the tapped row to the fragment, which either loads the team's roster or opens the
         * athlete.
         */
        @Override
        public void onItemClicked(int position) {
            OlympicsAthletesFragment.this.onItemClicked(items.get(position));
        }
    }


    /**
     * One list row. It is either a team, with only team and index set, or an athlete, with
     * original holding the roster entry. Most methods test original first.
     */
    public class RosterRecyclerData {
        Team team;
        public RosterDataModel.Roster original;
        int positionInSection;


        String rank;
        String name;
        String lastName;
        String position;
        String status;
        String stats;
        String depth_position;
        String getStorageName;

        RosterRecyclerData(Team team, int posInSec) {
            this.team = team;
            positionInSection = posInSec;
        }

        RosterRecyclerData() {
        }

        /**
         * Status becomes "code description" only when the roster entry has a status.
         */
        RosterRecyclerData(RosterDataModel.Roster roster, int i) {
            this.rank = roster.number;
            this.name = roster.display_name;
            this.lastName = roster.name_sort;
            this.position = roster.position;
            this.stats = roster.getFormattedStats();
            if (roster.status != null) {
                this.status = roster.status.code + " " + roster.status.description;
            }
            this.positionInSection = i;
            original = roster;
            this.depth_position = roster.depth_position;
        }

        RosterRecyclerData(RosterDataModel.Roster roster, int i, String getStorageName) {
            this(roster, i);
            this.getStorageName = getStorageName;
        }

        /**
         * Athletes show their name and country. Teams show only the team name. A row with neither
         * gives two nulls, and bindView hides both views.
         */
        String[] getColumnOne() {
            String[] val = new String[2];
            if (original != null) {
                val[0] = this.name;
                val[1] = original.country;
            } else if (team != null) {
                val[0] = team.teamName;
            }
            return val;
        }

        /**
         * isFeatured is read from the fragment when the row is bound, not when it was created.
         * Featured athletes show only the mapped sport name. Other athletes show "height / weight"
         * and the birth date. Team rows leave both entries null.
         */
        String[] getColumnTwo() {
            String[] val = new String[2];
            if (original != null) {
                if (isFeatured) {
                    if (original.sport_name != null) {
                        val[0] = Helper.getOlySportName(original.sport_name);
                    }
                } else {
                    val[0] = original.height + " / " + original.weight;
                    val[1] = original.birth_date;
                }
            }
            return val;
        }

        /**
         * Returns the athlete's head shot URL, or the team logo resolved through App. A row with
         * neither returns an empty string, which bindView treats as no image.
         */
        String getLogoUrl() {
            if (original != null) {
                return original.headshot_url;
            } else if (team != null) {
                return App.getApp().getLogoUrl(team.logoUrl);
            }
            return "";
        }

        String getPosition() {
            return "";
        }

    }
}
