/*
 * Shows the games for the current league-menu choice as a list sorted by start time, grouped under
 * sticky day headers. When the view is created, and on every menu change or swipe refresh,
 * loadData builds request parameters from the selected menu item and starts a GetGamesData
 * request. Its callback sorts the games, wraps each in a ScheduleDataModel, installs a fresh
 * ScheduleAdapter with a StickyHeaderDecoration, switches between the loading, list and error
 * views, and scrolls to the first game after the start of today. onScheduleSelected maps a
 * comma-separated id string to a menu item and keeps a Bundle, so that the next back press is
 * handed to the nearest MainActivityFragment ancestor.
 */
package com.zalsavan.addison.activity.olympics;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetGamesData;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.Sport;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.CollapsibleDataGenerator;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.stylable.CustomTextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class OlympicsScheduleFragment extends OlympicsLeagueMenuFragment {
    /**
     * List built in code in onCreateView that holds both the schedule rows and the sticky headers;
     * loadData and onConfigurationChanged both use it.
     */
    private RecyclerView medals_list;
    /**
     * Bundle stored by onScheduleSelected; while it is non-null, onBackPressed consumes the back
     * press. onBackPressed and onPageDeselected clear it.
     */
    private Bundle args;
    /**
     * Menu items built once by getLeagueMenuData and reused for as long as this list is non-empty.
     */
    List<CollapsibleItemDecor> collapsibleItemDecors = new ArrayList<>();
    /**
     * Orientation recorded in onCreateView and updated on every configuration change, so a
     * rotation can be told apart from other changes.
     */
    private int startOrientation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((OlympicsContainerFragment)getParentFragment()).addTrackerListener(1, this);
        ((OlympicsContainerFragment)getParentFragment()).addPageFragmentsCallback(1, this);
        startOrientation = getResources().getConfiguration().orientation;
        // The root returned by the superclass must contain olympics_data_list_frame, because the
        // list is placed into that frame below.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        medals_list = new RecyclerView(getContext());
        medals_list.setLayoutManager(new LinearLayoutManager(getContext()));
        ViewGroup frame = (ViewGroup)root.findViewById(R.id.olympics_data_list_frame);
        frame.addView(medals_list);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((OlympicsContainerFragment)getParentFragment()).removeTrackerListener(1);
        ((OlympicsContainerFragment)getParentFragment()).removePageFragmentsCallback(1);
    }

    /**
     * Builds the analytics action from the selected item's storage name, for example
     * "Oly:Schedule:Swimming". The name goes under the team key only when it equals "Team USA"
     * ignoring case; otherwise it goes under the sport key.
     */
    @Override
    public void logAnalytics() {
        TrackerEvent event = new TrackerEvent();
        String sport = selected_league_menu_choice.getStorageName();
        event.action = "Oly:Schedule:" + sport;
        event.eventsMap = new HashMap<>();
        event.eventsMap.put("nbcs.section", "Olympics");
        event.eventsMap.put("nbcs.subsection", "Schedule");
        if ("Team USA".equalsIgnoreCase(sport)) {
            event.eventsMap.put("nbcs.team", sport);
        } else {
            event.eventsMap.put("nbcs.sport", sport);
        }
        AnalyticsTracker.getInstance().trackEvent(event);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load with whatever choice the superclass has selected by this point.
        onLeagueMenuSelectionChanged();
    }

    @Override
    protected CollapsibleItemDecor getDefaultItem() {
        List<CollapsibleItemDecor> menuList = getLeagueMenuData();
        if (Helper.isEmpty(menuList)) {
            CollapsibleItemDecor rio2016 = CollapsibleItemDecor.newAllLeaguesItem();
            CollapsibleItem item = rio2016.getCollapsibleItem();
            item.super_short_name = "Team USA";
            item.short_name = "Team USA";
            item.name = "Team USA";
            item.type = "Team";
            item.hide_from_league_menu = true;
            item.object_id = 12636;
            return rio2016;
        } else {
            return menuList.get(0);
        }
    }

    @Override
    protected void onLeagueMenuSelectionChanged() {
        loadData(selected_league_menu_choice);
    }

    /**
     * Request parameters by case. A parent whose children are league 5, genre 7 and league 9 sends
     * league_ids "5,9". A childless item of type team with id 3 sends team_ids "3". A childless
     * non-genre item sends its own id as league_ids. A childless genre item or a null choice sends
     * only type.
     */
    private void loadData(CollapsibleItemDecor selected_league_menu_choice) {
        // Shows the spinner and hides the list and error views before the request, so stale rows
        // are not visible while loading.
        data_loading.setVisibility(View.VISIBLE);
        medals_list.setVisibility(View.GONE);
        errorMessage.setVisibility(View.GONE);
        HashMap<String, String> data = new HashMap<>();
        if (selected_league_menu_choice != null && selected_league_menu_choice.getChildrenCount() > 0) {
            List<Integer> objectIds = new ArrayList<>();
            for (CollapsibleItemDecor child : selected_league_menu_choice.getChildren()) {
                if (!"genre".equalsIgnoreCase(child.getCollapsibleItem().type)) {
                    objectIds.add(child.getId());
                }
            }
            data.put("league_ids", TextUtils.join(",", objectIds));
        } else if (selected_league_menu_choice != null && "team".equalsIgnoreCase(selected_league_menu_choice.getCollapsibleItem().type)) {
            data.put("team_ids", String.valueOf(selected_league_menu_choice.getId()));
        } else if (selected_league_menu_choice != null && !"genre".equalsIgnoreCase(selected_league_menu_choice.getCollapsibleItem().type)) {
            data.put("league_ids", String.valueOf(selected_league_menu_choice.getId()));
        }
        data.put("type", "schedule");

        GetDataResponse<List<Game>> gamesResponseListener = new GetDataResponse<List<Game>>() {
            @Override
            public void onSuccess(List<Game> object) {
                List<ScheduleDataModel> dataModels = new ArrayList<>();
                if (!Helper.isEmpty(object)) {
                    // Sorts the callback's list in place, earliest gameDatetime first.
                    // getInitialPosition and the day headers both rely on this order.
                    Collections.sort(object, new Comparator<Game>() {
                        @Override
                        public int compare(Game o1, Game o2) {
                            return o1.gameDatetime.compareTo(o2.gameDatetime);
                        }
                    });
                    for (Game game : object) {
                        dataModels.add(new ScheduleDataModel(game));
                    }
                }
                // Each response gets a new adapter rather than an updated one, so the header
                // decoration is rebuilt against it too.
                final ScheduleAdapter adapter = new ScheduleAdapter(dataModels);
                medals_list.setAdapter(adapter);
                // Removes the previous decoration before adding the new one at index 0. This keeps
                // a single StickyHeaderDecoration, which onConfigurationChanged expects to find at
                // index 0.
                if (medals_list.getItemDecorationCount() > 0) {
                    medals_list.removeItemDecoration(medals_list.getItemDecorationAt(0));
                }
                StickyHeaderDecoration decor = new StickyHeaderDecoration(adapter);
                medals_list.addItemDecoration(decor, 0);

                // An empty or null result shows the error view instead of an empty list.
                if (Helper.isEmpty(dataModels)) {
                    data_loading.setVisibility(View.GONE);
                    medals_list.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.VISIBLE);
                } else {
                    data_loading.setVisibility(View.GONE);
                    medals_list.setVisibility(View.VISIBLE);
                    errorMessage.setVisibility(View.GONE);
                    medals_list.scrollToPosition(adapter.getInitialPosition());
                }
                // onDataLoaded is called on the success path and on both error paths.
                onDataLoaded();
            }

            @Override
            public void onError(VolleyError networkResponse) {
                data_loading.setVisibility(View.GONE);
                medals_list.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                onDataLoaded();
            }

            @Override
            public void onError(int status, String message) {
                data_loading.setVisibility(View.GONE);
                medals_list.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                onDataLoaded();
            }
        };

        GetGamesData task = new GetGamesData(data, gamesResponseListener);
        // The request runs through GetGamesData; the views change only in the callbacks above.
        task.getData();

    }

    /**
     * Rows and sticky headers both read the same dataModelList. getHeaderId decides which rows
     * share a header.
     */
    class ScheduleAdapter extends RecyclerView.Adapter<ScheduleVH> implements StickyHeaderAdapter<ScheduleStickyVH> {
        List<ScheduleDataModel> dataModelList;

        ScheduleAdapter(List<ScheduleDataModel> list) {
            dataModelList = list;
        }

        void updateData(List<ScheduleDataModel> list) {
            dataModelList = list;
        }

        @Override
        public ScheduleVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScheduleVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_olympics_schedule, parent, false));
        }

        @Override
        public void onBindViewHolder(final ScheduleVH holder, final int position) {
            // The sport name is shown only when the selection's storage name is "Team USA", where
            // games from different sports appear in one list.
            holder.bindData(dataModelList.get(position), "Team USA".equalsIgnoreCase(selected_league_menu_choice.getStorageName()));
            // Alternates the row background: even positions pass true and odd positions pass
            // false.
            LibHelper.setRowBg(holder.itemView, position % 2 == 0);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the model at the position given when this row was bound and opens
                    // it through onScheduleClicked.
                    ScheduleDataModel dataModel = dataModelList.get(position);
                    if (dataModel != null) {
                        onScheduleClicked(dataModel);
                    }
                }
            });
        }

        public void setBackground(View view, int redId) {
            int bottom = view.getPaddingBottom();
            int top = view.getPaddingTop();
            int right = view.getPaddingRight();
            int left = view.getPaddingLeft();

            view.setBackgroundResource(redId);
            view.setPadding(left, top, right, bottom);
        }

        @Override
        public int getItemCount() {
            return dataModelList.size();
        }

        @Override
        public long getHeaderId(int position) {
            // Rows with equal ids, meaning the same calendar day, share one sticky header.
            return dataModelList.get(position).getHeaderId();
        }

        @Override
        public ScheduleStickyVH onCreateHeaderViewHolder(ViewGroup parent) {
            // Headers reuse the row layout; ScheduleStickyVH hides the fields a header does not
            // need.
            return new ScheduleStickyVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_olympics_schedule, parent, false));
        }

        @Override
        public void onBindHeaderViewHolder(ScheduleStickyVH viewholder, int position) {
            ScheduleDataModel dataModel = dataModelList.get(position);
            viewholder.eventTitle.setText(dataModel.getStickyHeader());
            viewholder.itemView.setBackgroundColor(Color.parseColor("#06426f"));
        }

        /**
         * Returns the first game that starts strictly after local midnight today. Because the list
         * is sorted, the smallest positive difference is the earliest such game. With games
         * yesterday at 20:00, today at 00:00 and today at 10:00, it returns index 2: the first
         * difference is negative and the second is zero. If every game is earlier, it returns the
         * last index; an empty list gives -1.
         */
        private int getInitialPosition() {
            if (dataModelList != null) {
                long currentTimeInMillis = new DateTime().withTimeAtStartOfDay().getMillis();
                int index = -1;
                long minTimeDiff = Long.MAX_VALUE;
                for (int i = 0; i < dataModelList.size(); i++) {
                    long timeDiff = dataModelList.get(i).game.gameDatetime.getMillis() - currentTimeInMillis;
                    if (timeDiff > 0 && timeDiff < minTimeDiff) {
                        index = i;
                        minTimeDiff = timeDiff;
                    }
                }
                if (index == -1) {
                    index = dataModelList.size() - 1;
                }
                return index;
            }
            return -1;
        }
    }

    /**
     * Header holder: the time field is made INVISIBLE so it keeps its width and the title lines up
     * with the rows, and the clock, sport and subtitle are removed. The header is at least 20dp
     * tall with 5dp of vertical padding.
     */
    class ScheduleStickyVH extends ScheduleVH {

        ScheduleStickyVH(View itemView) {
            super(itemView);
            eventTime.setVisibility(View.INVISIBLE);
            eventClock.setVisibility(View.GONE);
            eventSport.setVisibility(View.GONE);
            eventSubTitle.setVisibility(View.GONE);

            itemView.setMinimumHeight(LibHelper.pxFromDp(20));
            itemView.setPadding(itemView.getPaddingLeft(), LibHelper.pxFromDp(5), itemView.getPaddingRight(), LibHelper.pxFromDp(5));
        }
    }

    /**
     * Holds the views of item_view_olympics_schedule. The subtitle starts hidden until bindData
     * finds text for it.
     */
    class ScheduleVH extends RecyclerView.ViewHolder {
        CustomTextView eventTitle;
        CustomTextView eventTime;
        CustomTextView eventSubTitle;
        CustomTextView eventClock;
        CustomTextView eventSport;
        NetworkImageView medal_round;

        ScheduleVH(View itemView) {
            super(itemView);
            eventTime = (CustomTextView)itemView.findViewById(R.id.event_time);
            eventClock = (CustomTextView)itemView.findViewById(R.id.event_clock);
            eventSport = (CustomTextView)itemView.findViewById(R.id.event_sport);
            eventTitle = (CustomTextView)itemView.findViewById(R.id.event_title);
            eventSubTitle = (CustomTextView)itemView.findViewById(R.id.event_sub_title);
            eventSubTitle.setVisibility(View.GONE);
            medal_round = (NetworkImageView)itemView.findViewById(R.id.medal_round);
        }


        /**
         * When the sport flag is true and the game has a sport, the sport name is shown. The
         * subtitle is shown as HTML only when getSubtitle returns text. The medal icon stays
         * INVISIBLE, so its space is kept, unless a gameInfo entry has type medal_round; only the
         * first such entry sets the image.
         */
        void bindData(ScheduleDataModel dataModel, boolean sport) {
            eventTime.setText(dataModel.getFormattedTime());
            eventClock.setText(dataModel.getGameClock());
            eventTitle.setText(dataModel.game.subtitle);
            if (sport) {
                if (dataModel.game.getSport() != null) {
                    eventSport.setVisibility(View.VISIBLE);
                    eventSport.setText(dataModel.game.getSport().name);
                } else {
                    eventSport.setVisibility(View.GONE);
                }
            } else {
                eventSport.setVisibility(View.GONE);
            }
            String formatter = dataModel.getSubtitle();
            if (Helper.isEmpty(formatter)) {
                eventSubTitle.setVisibility(View.GONE);
            } else {
                eventSubTitle.setVisibility(View.VISIBLE);
                eventSubTitle.setText(Html.fromHtml(formatter));
            }
            medal_round.setVisibility(View.INVISIBLE);
            List<GameDataModel.GameInfo> gameInfoList = dataModel.game.getGameInfo();
            if (!LibHelper.isEmpty(gameInfoList)) {
                for (GameDataModel.GameInfo gameInfo : gameInfoList) {
                    if ("medal_round".equalsIgnoreCase(gameInfo.type)) {
                        medal_round.setVisibility(View.VISIBLE);
                        NetworkImageManager.getInstance().setImage(medal_round, gameInfo.value);
                        break;
                    }
                }
            }
        }
    }

    class ScheduleDataModel {
        Game game;

        ScheduleDataModel(Game game) {
            this.game = game;
        }

        /**
         * Packs year, month and day into one number. For 14 Aug 2016 that is 20160814.
         * The adapter starts a new header whenever this value changes between neighbouring rows.
         */
        long getHeaderId() {
            return game.gameDatetime.getYear() * 10000L + game.gameDatetime.getMonthOfYear() * 100L + game.gameDatetime.getDayOfMonth();
        }

        String getStickyHeader() {
            // Gives, for example, "8/14 - Sunday", with the day name in the device's default
            // locale.
            return game.gameDatetime.toString("M/d - EEEE");
        }

        String getRowData() {
            return game.subtitle;
        }

        String getGameClock() {
            // Status 0, 1 and 2 map to the labels below; any other status gives an empty clock
            // text.
            switch (game.status) {
                case 0:
                    return "Upcoming";
                case 1:
                    return "Watch LIVE";
                case 2:
                    return "See Results";
            }
            return "";
        }

        String getSubtitle() {
            // Only head-to-head cells get a subtitle. Index 0 is taken as away and index 1 as
            // home, and a name falls back to the team when its alias is empty. With aliases ["",
            // "X"] and teams ["P", "Q"], the result is "P vs X", or "X vs P" when the sport's
            // teamOrder is 1. If either name is empty the method returns null, and bindData hides
            // the field.
            if (game.cellType.startsWith("h2h")) {
                Sport sport = AddisonLibApp.getApp().getSportById(game.sportId);
                String awayTeamCity = game.aliases[0];
                String homeTeamCity = game.aliases[1];
                awayTeamCity = LibHelper.isEmpty(awayTeamCity) ? game.teams[0] : awayTeamCity;
                homeTeamCity = LibHelper.isEmpty(homeTeamCity) ? game.teams[1] : homeTeamCity;
                if (sport != null && sport.teamOrder == 1) {
                    //swap the teams
                    String temp = awayTeamCity;
                    awayTeamCity = homeTeamCity;
                    homeTeamCity = temp;
                }
                if (!Helper.isEmpty(awayTeamCity) && !Helper.isEmpty(homeTeamCity)) {
                    return "<html>" + awayTeamCity + "<font color=\"#7F7F7F\"> vs </font>" + homeTeamCity + "</html>";
                }
            }
            return null;
        }

        String getFormattedTime() {
            SimpleDateFormat sdf;
            // Uses 24-hour time only when the library opts into the user's format and the device
            // is set to 24-hour; every other case uses 12-hour time. A 14:05 start becomes "14:05"
            // or "2:05pm".
            if (AddisonLib.getLibInterface().useUserPreferredDateTimeFormat()) {
                if (DateFormat.is24HourFormat(AddisonLib.getAppContext())) {
                    sdf = new SimpleDateFormat("H:mm", Locale.US);
                } else {
                    sdf = new SimpleDateFormat("h:mmaaa", Locale.US);
                }
            } else {
                sdf = new SimpleDateFormat("h:mmaaa", Locale.US);
            }
            DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
            // Replaces the locale's AM/PM markers with lowercase "am" and "pm" so the 12-hour
            // pattern prints "2:05pm".
            symbols.setAmPmStrings(new String[]{"am", "pm"});
            sdf.setDateFormatSymbols(symbols);
            return sdf.format(game.gameDatetime.toDate());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Acts only when the orientation actually changes. After a 100 ms delay it clears the
        // cached header views and rebinds all rows, so headers are drawn again for the new layout.
        if (startOrientation != newConfig.orientation) {
            if (medals_list != null && medals_list.getAdapter() != null) {
                medals_list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (medals_list.getItemDecorationCount() > 0) {
                            ((StickyHeaderDecoration)medals_list.getItemDecorationAt(0)).clearHeaderCache();
                        }
                        medals_list.getAdapter().notifyDataSetChanged();
                    }
                }, 100);
            }
        }
        // Updated on every configuration change, whether or not the list was refreshed.
        startOrientation = newConfig.orientation;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected List<CollapsibleItemDecor> getLeagueMenuData() {
        // Builds the menu once from the app's collapsible data, configured for the league tabs and
        // schedule menus. It marks as selected each item whose storage name matches the current
        // choice ignoring case, then caches the result.
        if (Helper.isEmpty(collapsibleItemDecors)) {
            List<CollapsibleItemDecor> data = new CollapsibleDataGenerator(App.getApp().getOlyCollapsibleData())
                    .setIsForLeagueTabsMenu()
                    .setIsForScheduleMenu()
                    .generate();

            if (selected_league_menu_choice != null) {
                for (CollapsibleItemDecor item : data) {
                    item.isSelected = item.getStorageName().equalsIgnoreCase(selected_league_menu_choice.getStorageName());
                }
            }
            collapsibleItemDecors.addAll(data);
        }
        return collapsibleItemDecors;
    }

    @Override
    public void onScheduleSelected(String leagueIds, Bundle args) {
        this.args = args;
        String[] idsSplit = leagueIds.split(",");
        List<Integer> ids = new ArrayList<>();
        for (String idSplit : idsSplit) {
            ids.add(Integer.valueOf(idSplit));
        }
        List<CollapsibleItemDecor> items = getLeagueMenuData();
        if (!Helper.isEmpty(items)) {
            outerloop:
            for (CollapsibleItemDecor decor : items) {
                if (decor != null && decor.getChildrenCount() > 0) {
                    for (CollapsibleItemDecor child : decor.getChildren()) {
                        if (!"genre".equalsIgnoreCase(child.getCollapsibleItem().type)) {
                            if (ids.contains(child.getId())) {
                                //found
                                selected_league_menu_choice.isSelected = false;
                                selected_league_menu_choice = decor;
                                break outerloop;
                            }
                        }
                    }
                } else if (decor != null && !"genre".equalsIgnoreCase(decor.getCollapsibleItem().type)) {
                    if (ids.contains(decor.getId())) {
                        //found
                        selected_league_menu_choice.isSelected = false;
                        selected_league_menu_choice = decor;
                        break;
                    }
                }
            }
        }
        // The menu closes and the data reloads even when no item matched, in which case the
        // previous choice is loaded again.
        closeLeagueMenu();
        onLeagueMenuSelectionChanged();
    }

    @Override
    protected void onInternetChanged(boolean isConnected) {

    }

    /**
     * Walks up the parent chain to the nearest MainActivityFragment and passes it the game with
     * true. If no ancestor is of that type, the click does nothing.
     */
    private void onScheduleClicked(ScheduleDataModel dataModel) {
        if (dataModel.game != null) {
            Fragment fragment = getParentFragment();
            while (fragment != null) {
                if (fragment instanceof MainActivityFragment) {
                    ((MainActivityFragment)fragment).onListFragmentInteraction(dataModel.game, true);
                    break;
                }
                fragment = fragment.getParentFragment();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean consumed = false;
        // The back press is consumed only while args is set. The Bundle goes to the nearest
        // MainActivityFragment ancestor and is then cleared, so the next back press is not
        // consumed here.
        if (args != null) {
            Fragment fragment = getParentFragment();
            while (fragment != null) {
                if (fragment instanceof MainActivityFragment) {
                    ((MainActivityFragment)fragment).onAthleteSelected(args);
                    break;
                }
                fragment = fragment.getParentFragment();
            }
            args = null;
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onPageDeselected() {
        // Clearing args here means a back press after leaving this page is not routed to
        // onAthleteSelected.
        this.args = null;
    }

    @Override
    protected void onSwipeRefreshCalled() {
        // A swipe refresh reloads the current selection through the same path as a menu change.
        onLeagueMenuSelectionChanged();
    }
}
