/*
 * Shows an Olympics medal table inside the league-menu screen built by the parent class, either
 * for all countries or for one chosen country. onCreateView registers with the parent container
 * fragment and nests an expandable list in the base layout. onViewCreated starts the first load
 * through onLeagueMenuSelectionChanged, which passes the selected menu item to loadData. loadData
 * sets isCountries, fetches through GetMedalsData and installs a MedalsExpandableAdapter. Its
 * group rows are filled by GroupVH and its single child row per group by ChildVH. In all-countries
 * mode the menu is rebuilt lazily from the newest result; country-row taps, back presses and row
 * taps inside children move selection or navigation up the fragment parent chain.
 */
package com.zalsavan.addison.activity.olympics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.data.GetMedalsData;
import com.zalsavan.addison.model.MedalsDataItem;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.leagues.RosterDataModel;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Medals page for the Olympics league menu; the menu entries come from the medal data itself, so
 * the menu and the table stay tied to the same response.
 */
public class OlympicsMedalsFragment extends OlympicsLeagueMenuFragment {

    /**
     * Header row inside the medals layout; hidden until a load yields at least one row, and hidden
     * again on every empty or failed load.
     */
    private View header;

    private ExpandableListView medalsView;

    /**
     * Menu entries returned to the base class; filled by getLeagueMenuData only while empty, and
     * cleared on each all-countries success so the next call rebuilds them from the newest data.
     */
    List<CollapsibleItemDecor> collapsibleItemDecors = new ArrayList<>();

    /**
     * Last successful response; read by getLeagueMenuData to build country entries and by
     * GroupVH.bind as a fallback when a row has neither sport nor team.
     */
    MedalsDataItem medalsDataItem;

    /**
     * True when the current request has no team filter; set in loadData before the request is
     * sent, so it reflects the requested mode even while loading. It decides whether a group tap
     * switches country and whether back returns to all countries.
     */
    private boolean isCountries;

    /**
     * Registers this page under index 0 with the parent, which must be an
     * OlympicsContainerFragment or the casts throw ClassCastException; the returned view is the
     * base layout with the medals layout nested inside it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((OlympicsContainerFragment) getParentFragment()).addTrackerListener(0, this);
        ((OlympicsContainerFragment) getParentFragment()).addPageFragmentsCallback(0, this);

        // The base class builds the shared layout whose loading indicator, error message and
        // refresh layout are driven below; the medals layout is inflated unattached and added into
        // that layout's frame further down.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        View view2 = inflater.inflate(R.layout.fragment_olympics_medals, container, false);
        medalsView = (ExpandableListView) view2.findViewById(R.id.medals_expandable);

        medalsView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView v, View itemView, int groupPos, long id) {
                // Only in all-countries mode does a group tap open that country; in single-country
                // mode, or when no menu entry matches, returning false lets the list expand or
                // collapse the group as usual.
                if (isCountries) {
                    if (selected_league_menu_choice != null) {
                        selected_league_menu_choice.isSelected = false;
                    }
                    // The tapped row's team is matched by id against the menu entries, which are
                    // built from the same medal_detail rows, so a country row normally finds its
                    // entry; index 0 is always the All Countries item.
                    MedalsDataItem.MedalDetail item = (MedalsDataItem.MedalDetail) medalsView.getExpandableListAdapter().getGroup(groupPos);
                    int pos = findIndexOf(item.team);
                    if (pos >= 0) {
                        selected_league_menu_choice = getLeagueMenuData().get(pos);
                        selected_league_menu_choice.isSelected = true;

                        // After 50 ms the menu closes, the new selection is logged and its data
                        // reloaded; returning true consumes the tap so the group does not also
                        // expand.
                        medalsView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeLeagueMenu();
                                logAnalytics();
                                onLeagueMenuSelectionChanged();
                            }
                        }, 50);

                        return true;
                    }
                }
                return false;
            }
        });

        header = view2.findViewById(R.id.item_olympics_medal_view);
        // Stays hidden until loadData has rows to show.
        header.setVisibility(View.GONE);

        // Frame inside the base layout that hosts the medals view; the medals layout goes in as
        // its last child.
        final ViewGroup parent = (ViewGroup) rootView.findViewById(R.id.olympics_data_list_frame);
        parent.addView(view2);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh is enabled only when the list sits at its very top: first visible item 0
        // and that item's top at or below the list's top. Example: first item scrolled up by 10 px
        // gives top -10, so refresh is disabled.
        medalsView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int top = (medalsView == null || medalsView.getChildCount() == 0) ?
                        0 : medalsView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && top >= 0);
            }
        });
        // First load runs here, once the views exist; selected_league_menu_choice must already be
        // non-null because onLeagueMenuSelectionChanged dereferences it without a check.
        onLeagueMenuSelectionChanged();
    }

    @Override
    public void onDestroyView() {
        // Drops the index-0 listeners added in onCreateView so the parent no longer calls into a
        // page without a view.
        super.onDestroyView();
        ((OlympicsContainerFragment) getParentFragment()).removeTrackerListener(0);
        ((OlympicsContainerFragment) getParentFragment()).removePageFragmentsCallback(0);
    }

    @Override
    public void logAnalytics() {
        // Event name is "Oly:Medals:" plus the selected entry's storage name, e.g. storage name X
        // gives "Oly:Medals:X"; the same name goes into nbcs.team. Needs a non-null selection.
        TrackerEvent event = new TrackerEvent();
        String league = selected_league_menu_choice.getStorageName();
        event.action = "Oly:Medals:" + league;
        event.eventsMap = new HashMap<>();
        event.eventsMap.put("nbcs.section", "Olympics");
        event.eventsMap.put("nbcs.subsection", "Medals");
        event.eventsMap.put("nbcs.team", league);
        AnalyticsTracker.getInstance().trackEvent(event);
    }

    @Override
    protected CollapsibleItemDecor getDefaultItem() {
        // Menu entry for the unfiltered table, always placed at index 0 of the menu; its logo
        // comes from the olympic_logo key of the medal URL map only when that map is not empty,
        // otherwise the logo set by newAllLeaguesItem stays.
        CollapsibleItemDecor item = CollapsibleItemDecor.newAllLeaguesItem();
        CollapsibleItem i = item.getCollapsibleItem();

        i.super_short_name = "All Countries";
        i.short_name = "All Countries";
        i.name = "All Countries";
        HashMap<String, String> map = AddisonLibApp.getApp().getMedalUrls();
        if (!LibHelper.isEmpty(map)) {
            i.logo_url = map.get("olympic_logo");
        }
        return item;
    }

    @Override
    protected void onLeagueMenuSelectionChanged() {
        // Marks the current entry selected and reloads it; reached from the first view creation,
        // swipe refresh, delayed menu changes and showMedalsDefault.
        selected_league_menu_choice.isSelected = true;
        loadData(selected_league_menu_choice);
    }

    private void loadData(CollapsibleItemDecor collapsibleItemDecor) {
        // Shows only the loading indicator while the request runs; each callback below replaces
        // this state.
        data_loading.setVisibility(View.VISIBLE);
        medalsView.setVisibility(View.GONE);
        errorMessage.setVisibility(View.GONE);
        HashMap<String, String> params = new HashMap<String, String>();
        // An entry of type "team" (any case) requests that country's medals with its id as
        // team_id; anything else, including a null entry or the All Countries item, requests the
        // full table with no parameters.
        if (collapsibleItemDecor != null && "team".equalsIgnoreCase(collapsibleItemDecor.getCollapsibleItem().type)) {
            isCountries = false;
            params.put("team_id", String.valueOf(collapsibleItemDecor.getId()));
        } else {
            isCountries = true;
        }
        new GetMedalsData(params, new GetDataResponse<MedalsDataItem>() {
            @Override
            public void onSuccess(MedalsDataItem result) {
                medalsDataItem = result;
                if (medalsDataItem != null) {
                    List<MedalsDataItem.MedalDetail> items = new ArrayList<>();
                    // For all countries the menu is cleared so it is rebuilt from this result; for
                    // one country, its own totals become a first row built from the response's
                    // team, counts and rank, followed by the response's medal_detail rows.
                    if (isCountries) {
                        collapsibleItemDecors.clear();
                    } else {
                        if (medalsDataItem.team != null) {
                            MedalsDataItem.MedalDetail item = new MedalsDataItem.MedalDetail();
                            item.team = medalsDataItem.team;
                            item.medal_counts = medalsDataItem.medal_counts;
                            item.rank = medalsDataItem.rank;
                            items.add(item);
                        }
                    }
                    if (!LibHelper.isEmpty(result.medal_detail)) {
                        items.addAll(result.medal_detail);
                    }
                    // No rows at all, e.g. a single-country response with no team and an empty
                    // medal_detail, shows the error message and removes the adapter.
                    if (Helper.isEmpty(items)) {
                        header.setVisibility(View.GONE);
                        data_loading.setVisibility(View.GONE);
                        medalsView.setVisibility(View.GONE);
                        errorMessage.setVisibility(View.VISIBLE);
                        medalsView.setAdapter((ExpandableListAdapter) null);
                    } else {
                        data_loading.setVisibility(View.GONE);
                        medalsView.setVisibility(View.VISIBLE);
                        // A fresh adapter per load, which also decodes its arrow bitmaps again.
                        medalsView.setAdapter(new MedalsExpandableAdapter(items));
                        errorMessage.setVisibility(View.GONE);
                        header.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null result is shown like an error, but the existing adapter is left on
                    // the hidden list.
                    header.setVisibility(View.GONE);
                    data_loading.setVisibility(View.GONE);
                    medalsView.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.VISIBLE);
                }
                // Every outcome, success, empty or failure, ends by calling onDataLoaded.
                onDataLoaded();
            }

            @Override
            public void onError(VolleyError error) {
                header.setVisibility(View.GONE);
                data_loading.setVisibility(View.GONE);
                medalsView.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                onDataLoaded();
            }

            @Override
            public void onError(int code, String message) {
                header.setVisibility(View.GONE);
                data_loading.setVisibility(View.GONE);
                medalsView.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                onDataLoaded();
            }
        }).getData();
    }

    @Override
    protected List<CollapsibleItemDecor> getLeagueMenuData() {
        if (Helper.isEmpty(collapsibleItemDecors)) {
            collapsibleItemDecors.add(getDefaultItem());
            if (medalsDataItem != null && !Helper.isEmpty(medalsDataItem.medal_detail)) {

                // Sorts the response's medal_detail list in place; the adapter already holds its
                // own list copied by addAll, so the table's row order is not changed by this.
                Collections.sort(medalsDataItem.medal_detail, new Comparator<MedalsDataItem.MedalDetail>() {
                    @Override
                    public int compare(MedalsDataItem.MedalDetail o1, MedalsDataItem.MedalDetail o2) {
                        return Helper.compareUSTeamForSort(o1.team, o2.team);
                    }
                });

                for (MedalsDataItem.MedalDetail info : medalsDataItem.medal_detail) {
                    CollapsibleItem item = new CollapsibleItem();
                    item.type = "team";
                    item.name = info.team.teamName;
                    item.short_name = item.super_short_name = info.team.teamName;
                    item.object_id = info.team.teamId;
                    item.logo_url = App.getApp().getLogoUrl(info.team.logoUrl);
                    CollapsibleItemDecor collapsibleItemDecor = new CollapsibleItemDecor(item);
                    collapsibleItemDecors.add(collapsibleItemDecor);
                }
            }
        }
        return collapsibleItemDecors;
    }

    /**
     * Table adapter: one group per MedalDetail row and at most one child, which shows that row's
     * MedalDetails medalists.
     */
    @Instrumented
    class MedalsExpandableAdapter extends BaseExpandableListAdapter implements IGameClick {

        List<MedalsDataItem.MedalDetail> medal_details;

        private Bitmap originalBM;
        private Bitmap rotatedBM;

        /**
         * The drop-down arrow is decoded once per adapter and rotated 90 degrees for collapsed
         * rows and -90 degrees for expanded ones.
         */
        MedalsExpandableAdapter(List<MedalsDataItem.MedalDetail> list) {
            medal_details = list;
            Bitmap bitmapOrg = BitmapFactoryInstrumentation.decodeResource(App.getAppContext().getResources(), R.drawable.league_menu_drop_down_arrow);
            originalBM = Helper.rotateImage(bitmapOrg, 90);
            rotatedBM = Helper.rotateImage(bitmapOrg, -90);
        }

        @Override
        public int getGroupCount() {
            return medal_details.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One child only when the row has medal_details, else none, so the group has nothing
            // to expand.
            return medal_details.get(groupPosition) != null && medal_details.get(groupPosition).medal_details != null ?
                    1 : 0;
        }

        @Override
        public MedalsDataItem.MedalDetail getGroup(int groupPosition) {
            return medal_details.get(groupPosition);
        }

        @Override
        public MedalsDataItem.MedalDetails getChild(int groupPosition, int childPosition) {
            return medal_details.get(groupPosition).medal_details;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // All ids are 0, matched by hasStableIds returning false.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupVH holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_olympics_medal_group_view, parent, false);
                holder = new GroupVH(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupVH) convertView.getTag();
            }

            // Arrow image follows the expansion state; whether the arrow is shown at all is
            // decided in bind.
            holder.arrow.setImageBitmap(isExpanded ? rotatedBM : originalBM);
            holder.bind(getGroup(groupPosition));
            // Odd positions pass true, giving alternating row backgrounds.
            LibHelper.setRowBg(convertView, groupPosition % 2 != 0);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildVH holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_olympics_medal_child_view, parent, false);
                holder = new ChildVH(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildVH) convertView.getTag();
            }
            // The group's sport goes down to the child so player and team taps can carry the sport
            // name.
            holder.bind(getChild(groupPosition, childPosition), getGroup(groupPosition).sport, this);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable as a whole; taps are handled by listeners on views built
            // in ChildVH.
            return false;
        }

        @Override
        public void onGameSelected(int id) {
            // Walks up the parent chain to the first MainActivityFragment and hands it a Game with
            // only its id set; if none is found nothing happens.
            Fragment fragment = getParentFragment();
            while (fragment != null) {
                if (fragment instanceof MainActivityFragment) {
                    Game game = new Game();
                    game.id = id;
                    ((MainActivityFragment) fragment).onListFragmentInteraction(game, true);
                    break;
                }

                fragment = fragment.getParentFragment();
            }
        }

        @Override
        public void onPlayerSelected(String id, String sport) {

            // Empty ids are ignored; a non-numeric id makes Integer.valueOf throw
            // NumberFormatException.
            if (!Helper.isEmpty(id)) {
                Fragment fragment = getParentFragment();
                while (fragment != null) {
                    if (fragment instanceof MainActivityFragment) {
                        ((MainActivityFragment) fragment).onAthleteSelected(Integer.valueOf(id), sport, false);
                        break;
                    }

                    fragment = fragment.getParentFragment();
                }
            }
        }

        @Override
        public void onTeamSelected(int id, String sport) {
            // Team taps go to the nearest OlympicsContainerFragment ancestor's athlete tab with
            // the sport name and team id.
            Fragment fragment = getParentFragment();
            while (fragment != null) {
                if (fragment instanceof OlympicsContainerFragment) {
                    ((OlympicsContainerFragment) fragment).onAthleteTabSelected(sport, id);
                    break;
                }

                fragment = fragment.getParentFragment();
            }
        }
    }

    /**
     * Callbacks raised from child rows; implemented by the adapter, which forwards them up the
     * fragment chain.
     */
    interface IGameClick {
        void onGameSelected(int game_id);

        void onPlayerSelected(String id, String sport);

        void onTeamSelected(int id, String sport);
    }

    /**
     * Views of one group row, kept as the row's tag so recycled rows skip the lookups.
     */
    class GroupVH {
        CustomTextView rank, total, gold, silver, bronze, country;
        NetworkImageView countryFlag, goldMedal, silverMedal, bronzeMedal;
        ImageView arrow;

        GroupVH(View itemView) {
            rank = (CustomTextView) itemView.findViewById(R.id.rank);
            total = (CustomTextView) itemView.findViewById(R.id.total);
            gold = (CustomTextView) itemView.findViewById(R.id.gold_count);
            silver = (CustomTextView) itemView.findViewById(R.id.silver_count);
            bronze = (CustomTextView) itemView.findViewById(R.id.bronze_count);
            country = (CustomTextView) itemView.findViewById(R.id.country_name);
            countryFlag = (NetworkImageView) itemView.findViewById(R.id.country_flag);
            // Country and total use the row text style; rank and the three counts use the medal
            // style.
            for (CustomTextView t : new CustomTextView[] { total, country }) {
                t.setTextStyle(R.style.standings_item_row);
            }
            for (CustomTextView t : new CustomTextView[] { rank, gold, silver, bronze }) {
                t.setTextStyle(R.style.medals_page_medal_item);
            }
            arrow = (ImageView) itemView.findViewById(R.id.league_menu_iv_disclosure_image);
            goldMedal = (NetworkImageView) itemView.findViewById(R.id.gold_flag);
            silverMedal = (NetworkImageView) itemView.findViewById(R.id.silver_flag);
            bronzeMedal = (NetworkImageView) itemView.findViewById(R.id.bronze_flag);
        }

        /**
         * Counts are set as received strings, total prefixed with two spaces; missing counts blank
         * all four.
         */
        void bind(MedalsDataItem.MedalDetail item) {
            rank.setText(item.rank);
            rank.setVisibility(View.VISIBLE);
            if (item.medal_counts != null) {
                total.setText("  " + item.medal_counts.total);
                gold.setText(item.medal_counts.gold);
                silver.setText(item.medal_counts.silver);
                bronze.setText(item.medal_counts.bronze);
            } else {
                total.setText("");
                gold.setText("");
                silver.setText("");
                bronze.setText("");
            }
            // The arrow is hidden unless the row is a sport row. Sport rows show sport name and
            // logo and hide rank; team rows show alias and team logo; otherwise the response's
            // team is used. If all three are null, text and flag keep a recycled row's old values.
            arrow.setVisibility(View.INVISIBLE);
            if (item.sport != null) {
                country.setText(item.sport.name);
                rank.setVisibility(View.GONE);
                countryFlag.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance().setImage(countryFlag, item.sport.logoUrl);
            } else if (item.team != null) {
                country.setText(item.team.teamAlias);
                countryFlag.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance().setImage(countryFlag, App.getApp().getLogoUrl(item.team.logoUrl));
            } else if (medalsDataItem.team != null) {
                country.setText(medalsDataItem.team.teamAlias);
                countryFlag.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance().setImage(countryFlag, App.getApp().getLogoUrl(medalsDataItem.team.logoUrl));
            }

            // Medal icons are hidden when there is no URL map. Otherwise each count is parsed, and
            // any failure, including null counts, leaves 0. Example: gold "2" shows the gold icon,
            // silver "0" and bronze "" show default_medal.
            HashMap<String, String> medalls_urls = App.getApp().getMedalUrls();
            if (Helper.isEmpty(medalls_urls)) {
                goldMedal.setVisibility(View.GONE);
                silverMedal.setVisibility(View.GONE);
                bronzeMedal.setVisibility(View.GONE);
            } else {
                goldMedal.setVisibility(View.VISIBLE);
                silverMedal.setVisibility(View.VISIBLE);
                bronzeMedal.setVisibility(View.VISIBLE);
                int g = 0, s = 0, b = 0;
                try {
                    g = Integer.valueOf(item.medal_counts.gold);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    s = Integer.valueOf(item.medal_counts.silver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    b = Integer.valueOf(item.medal_counts.bronze);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NetworkImageManager.getInstance().setImage(goldMedal, g > 0 ? medalls_urls.get("gold") : medalls_urls.get("default_medal"));
                NetworkImageManager.getInstance().setImage(silverMedal, s > 0 ? medalls_urls.get("silver") : medalls_urls.get("default_medal"));
                NetworkImageManager.getInstance().setImage(bronzeMedal, b > 0 ? medalls_urls.get("bronze") : medalls_urls.get("default_medal"));
            }

        }
    }

    /**
     * Views of the child row: a section and a name container for each medal colour.
     */
    class ChildVH {
        View goldView, silverView, bronzeView;
        LinearLayout goldPlayersContainer, silverPlayersContainer, bronzePlayersContainer;

        ChildVH(View v) {
            goldView = v.findViewById(R.id.medal_container_gold);
            goldPlayersContainer = (LinearLayout) v.findViewById(R.id.medal_players_gold);
            silverView = v.findViewById(R.id.medal_container_silver);
            silverPlayersContainer = (LinearLayout) v.findViewById(R.id.medal_players_silver);
            bronzeView = v.findViewById(R.id.medal_container_bronze);
            bronzePlayersContainer = (LinearLayout) v.findViewById(R.id.medal_players_bronze);
        }

        void bind(MedalsDataItem.MedalDetails item, final MedalsDataItem.Sport sports, final IGameClick gameClick) {
            // Fills gold, silver and bronze sections the same way from their medalist lists.
            bindCategory(goldView, goldPlayersContainer, item.gold_medalists, sports, gameClick);
            bindCategory(silverView, silverPlayersContainer, item.silver_medalists, sports, gameClick);
            bindCategory(bronzeView, bronzePlayersContainer, item.bronze_medalists, sports, gameClick);
        }

        /**
         * An empty or null list hides the section; otherwise its container is emptied first, since
         * recycled rows still hold the previous group's views, and rebuilt.
         */
        void bindCategory(View categoryView,
                          LinearLayout container,
                          List<MedalsDataItem.Medalist> list,
                          final MedalsDataItem.Sport sports,
                          final IGameClick gameClick) {
            if (!Helper.isEmpty(list)) {
                categoryView.setVisibility(View.VISIBLE);
                container.removeAllViews();
                for (int i = 0; i < list.size(); i++) {
                    final MedalsDataItem.Medalist item = list.get(i);
                    // One vertical group per medalist: player names, or the team short name when
                    // there are no players, or "N.A" when neither exists, then the competition
                    // name.
                    LinearLayout grp = new LinearLayout(getContext());
                    grp.setOrientation(LinearLayout.VERTICAL);
                    if (!Helper.isEmpty(item.players)) {
                        for (int j = 0; j< item.players.size(); j++) {
                            final RosterDataModel.Roster player = item.players.get(j);
                            CustomTextView playerName = new CustomTextView(getContext());
                            playerName.setTextStyle(R.style.standings_section_header_title);
                            playerName.setText(player.first_name + " " + player.last_name);
                            playerName.setTextColor(Color.WHITE);
                            // Top padding is 14 dp for the first player of each medalist, else 5
                            // dp; the team and "N.A" branches instead use the medalist index, so
                            // only the first medalist's label gets 14 dp.
                            playerName.setPadding(0, j ==0 ? LibHelper.pxFromDp(14.0f):LibHelper.pxFromDp(5.0f), 0, LibHelper.pxFromDp(5.0f));
                            playerName.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (gameClick != null) {
                                        // Passes the player id with the sport name, or "" when the
                                        // row has no sport.
                                        gameClick.onPlayerSelected(player.id, sports == null ? "" : sports.name);
                                    }
                                }
                            });
                            grp.addView(playerName);
                        }
                    } else if (item.team != null) {
                        CustomTextView playerName = new CustomTextView(getContext());
                        playerName.setTextStyle(R.style.standings_section_header_title);
                        playerName.setText(item.team.teamShortName);
                        playerName.setTextColor(Color.WHITE);
                        playerName.setPadding(0, i ==0 ? LibHelper.pxFromDp(14.0f):LibHelper.pxFromDp(5.0f), 0, LibHelper.pxFromDp(5.0f));
                        playerName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (gameClick != null) {
                                    gameClick.onTeamSelected(item.team.teamId, sports == null ? "" : sports.name);
                                }
                            }
                        });
                        grp.addView(playerName);
                    } else {
                        CustomTextView playerName = new CustomTextView(getContext());
                        playerName.setTextStyle(R.style.standings_section_header_title);
                        playerName.setText("N.A");
                        playerName.setTextColor(Color.WHITE);
                        playerName.setPadding(0, i ==0 ? LibHelper.pxFromDp(14.0f):LibHelper.pxFromDp(5.0f), 0, LibHelper.pxFromDp(5.0f));
                        grp.addView(playerName);
                    }
                    // Competition name in gray below the names, with 5 dp padding above and below.
                    CustomTextView gameName = new CustomTextView(getContext());
                    gameName.setTextStyle(R.style.standings_section_header_title);
                    gameName.setText(item.competition_name);
                    gameName.setTextColor(Color.GRAY);
                    gameName.setPadding(0, LibHelper.pxFromDp(5.0f), 0, LibHelper.pxFromDp(5.0f));
                    grp.addView(gameName);
                    container.addView(grp);
                    // Tapping the group's free area opens the game; name labels with their own
                    // listeners take their own taps.
                    grp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (gameClick != null) {
                                gameClick.onGameSelected(item.game_id);
                            }
                        }
                    });
                }
            } else {
                categoryView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Linear search of the menu by object_id equal to the team id; builds the menu first if it is
     * empty and returns -1 when nothing matches.
     */
    private int findIndexOf(Team team) {
        List<CollapsibleItemDecor> list = getLeagueMenuData();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCollapsibleItem().object_id == team.teamId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onSwipeRefreshCalled() {
        onLeagueMenuSelectionChanged();
    }

    @Override
    public boolean onBackPressed() {
        if (!isCountries) {    //this is medal by specific country
            if (selected_league_menu_choice != null) {
                selected_league_menu_choice.isSelected = false;
            }
            selected_league_menu_choice = getLeagueMenuData().get(0);
            selected_league_menu_choice.isSelected = true;

            medalsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeLeagueMenu();
                    logAnalytics();
                    onLeagueMenuSelectionChanged();
                }
            }, 50);

            return true;
        }
        return false;
    }

    @Override
    public void showMedalsDefault() {
        if (!onBackPressed()) {
            onLeagueMenuSelectionChanged();
        }
    }

}
