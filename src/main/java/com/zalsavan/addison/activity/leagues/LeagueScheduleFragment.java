/*
 * Shows one league's game schedule as a list that is grouped by day and refreshed by pulling down.
 * The league id comes from the fragment arguments and is sent through GetGamesData with type
 * "schedule". On success the games are sorted by start time and a header row is inserted before
 * each new day. A new ScheduleAdapter and CardViewDecoration are then built, and the list scrolls
 * to the first entry after the start of today. Tapping a game row passes its Game up the parent
 * fragment chain to the nearest MainActivityFragment.
 */
package com.zalsavan.addison.activity.leagues;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zalsavan.addison.App;
import com.zalsavan.addison.GlideRequests;
import com.zalsavan.addison.R;
import com.zalsavan.addison.ScoresGlide;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.ui.CardViewDecoration;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetGamesData;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.network.NetworkImageManager;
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

public class LeagueScheduleFragment extends BaseAddisonFragment {

    protected View data_loading;
    protected CustomTextView errorMessage;

    private int leagueId;

    private RecyclerView scheduleRecycler;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Views checked by the child-scroll-up callback; filled in onViewCreated once scheduleRecycler
     * is found.
     */
    private View[] swipeableChildren;

    /**
     * Stores the id under "league_id", the key onCreate reads back, so instances need to be
     * created through this method for onCreate to find an id.
     */
    public static LeagueScheduleFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt("league_id", id);
        LeagueScheduleFragment fragment = new LeagueScheduleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public LeagueScheduleFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leagueId = getArguments().getInt("league_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leagues_schedule, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout =  view.findViewById(R.id.swipeContainer);
        scheduleRecycler = view.findViewById(R.id.standings_recycler);

        data_loading = view.findViewById(R.id.progressbar);
        errorMessage = view.findViewById(R.id.no_standings_message);

        // Starts the first load as soon as the views are bound; the swipe listener below reuses
        // the same call for each refresh.
        loadData(String.valueOf(leagueId));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                Log.d("::AddisonLib::", "onRefresh called from SwipeRefreshLayout");
                loadData(String.valueOf(leagueId));
            }
        });

        swipeableChildren = new View[] {scheduleRecycler};
        // Returning true from this callback tells SwipeRefreshLayout that a child can still scroll
        // up, so the pull gesture scrolls the list instead of starting a refresh.
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                // Returns false, which allows a refresh, as soon as one shown child is at its top.
                // Children that are null or not shown are skipped. If none of them is shown, for
                // example when the recycler is GONE after an error, the method falls through and
                // returns true.
                if (swipeableChildren != null && swipeableChildren.length > 0) {
                    for (View view : swipeableChildren) {
                        if (view != null) {
                            if (view.isShown()) {
                                if (canViewScrollUp(view)) {
                                    continue;
                                } else {
                                    return false;
                                }
                            }
                        }
                    }
                }
                return true;
            }

            private boolean canViewScrollUp(View view) {
                // A direction of -1 asks whether the view can scroll toward its top.
                return view.canScrollVertically(-1);
            }
        });
    }

    @Override
    protected void onInternetChanged(boolean isDeviceOnline) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requests games for the given id or ids and rebuilds the whole list in the callback. Each of
     * the three outcomes ends in onDataLoaded, so the refresh spinner stops on success and on both
     * error paths.
     */
    private void loadData(String league_ids) {
        HashMap<String, String> params = new HashMap<>();
        params.put("league_ids", league_ids);
        params.put("type", "schedule");
        GetDataResponse<List<Game>> response = new GetDataResponse<List<Game>>() {
            @Override
            public void onSuccess(List<Game> response) {
                List<ScheduleDataModel> models = new ArrayList<>();
                if (!Helper.isEmpty(response)) {
                    // Sorts the response list in place by start time. The header loop below relies
                    // on this order, because it adds a header whenever the day key differs from
                    // the previous game's. Unsorted input would give one day several headers.
                    Collections.sort(response, new Comparator<Game>() {
                        @Override
                        public int compare(Game o1, Game o2) {
                            return o1.gameDatetime.compareTo(o2.gameDatetime);
                        }
                    });
                    // -1 can never match a day key, so the first game always gets a header.
                    long lastHeaderId = -1;
                    for (Game game : response) {
                        final ScheduleDataModel model = new ScheduleDataModel(game);
                        long headerId = model.getHeaderId();
                        if (headerId != lastHeaderId) {
                            // The header row reuses the day's first game so it can print that
                            // game's date. Its id is HEADER, so its getHeaderId returns 3 rather
                            // than a day key.
                            models.add(new ScheduleDataModel(ScheduleAdapter.HEADER, game));
                            lastHeaderId = headerId;
                        }
                        models.add(model);
                    }
                }

                // A new adapter is made on every load, so a refresh replaces the old rows instead
                // of merging with them.
                final ScheduleAdapter adapter = new ScheduleAdapter(models);
                scheduleRecycler.setAdapter(adapter);
                // Removes the decoration from the previous load before adding a new one bound to
                // the new adapter. Without this, each refresh would stack another decoration. Only
                // the one at index 0 is removed.
                if (scheduleRecycler.getItemDecorationCount() > 0) {
                    scheduleRecycler.removeItemDecoration(scheduleRecycler.getItemDecorationAt(0));
                }
                CardViewDecoration itemDecoration = new CardViewDecoration(adapter);
                scheduleRecycler.addItemDecoration(itemDecoration, 0);

                if (Helper.isEmpty(models)) {
                    data_loading.setVisibility(View.GONE);
                    scheduleRecycler.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.VISIBLE);
                } else {
                    data_loading.setVisibility(View.GONE);
                    scheduleRecycler.setVisibility(View.VISIBLE);
                    errorMessage.setVisibility(View.GONE);
                    // This runs only when models is non-empty, so getInitialPosition returns a
                    // valid index here, never -1.
                    scheduleRecycler.scrollToPosition(adapter.getInitialPosition());
                }

                onDataLoaded();
            }

            @Override
            public void onError(VolleyError error) {
                data_loading.setVisibility(View.GONE);
                scheduleRecycler.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                onDataLoaded();
            }

            @Override
            public void onError(int code, String error) {
                data_loading.setVisibility(View.GONE);
                scheduleRecycler.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                onDataLoaded();
            }
        };
        GetGamesData gamesData = new GetGamesData(params, response);
        gamesData.getData();
    }

    /**
     * Stops the pull-to-refresh spinner. This is also needed after the first load, which was not
     * started by a swipe.
     */
    protected final void onDataLoaded() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Header rows hold a game too, but their holders get no click listener, so only game rows
     * reach this. The loop climbs getParentFragment until it finds a MainActivityFragment. If
     * there is none, the click does nothing.
     */
    private void onScheduleClicked(ScheduleDataModel model) {
        if (model.game != null) {
            Fragment parent = getParentFragment();
            while (parent != null) {
                if (parent instanceof MainActivityFragment) {
                    ((MainActivityFragment) parent).onListFragmentInteraction(model.game, true);
                    break;
                } else {
                    parent = parent.getParentFragment();
                }
            }
        }
    }

    /**
     * One list row. The id is 0 for a game row and HEADER for a day header, and both kinds carry
     * the Game whose time and date they show.
     */
    static class ScheduleDataModel {

        int id;
        Game game;

        ScheduleDataModel(Game game) {
            this.game = game;
        }

        ScheduleDataModel(int id, Game game) {
            this.id = id;
            this.game = game;
        }

        // Header rows carry their view type as id; game rows are grouped by calendar day.
        long getHeaderId() {
            // For a game on the 9th of March the key is year * 10000 + 309. The month is at least
            // 1, so a game key is at least 101 and can never equal the header id 3.
            if (id > 0) {
                return id;
            } else {
                return this.game.gameDatetime.getYear() * 10000L + this.game.gameDatetime.getMonthOfYear() * 100L +
                        this.game.gameDatetime.getDayOfMonth();
            }
        }

        /**
         * Formats the game's date with Joda, e.g. a Monday the 9th of March becomes "MON 3/9".
         */
        String getStickyHeader() {
            return this.game.gameDatetime.toString("EEE M/d").toUpperCase();
        }

        String getResultsMessage() {
            // A non-zero status shows the two score strings as "first-second". Status 0 shows the
            // start time instead.
            if (this.game.status != 0) {
                return String.format("%s-%s", game.scoreStrings[0], game.scoreStrings[1]);
            } else {
                final SimpleDateFormat sdf;
                // The 24-hour pattern is used only when the library allows user preferences and
                // the device is set to 24-hour time. Every other case uses the 12-hour pattern.
                if (AddisonLib.getLibInterface().useUserPreferredDateTimeFormat()) {
                    if (DateFormat.is24HourFormat(AddisonLib.getAppContext())) {
                        sdf = new SimpleDateFormat("H:mm (z)", Locale.US);
                    } else {
                        sdf = new SimpleDateFormat("h:mm aaa (z)", Locale.US);
                    }
                } else {
                    sdf = new SimpleDateFormat("h:mm aaa (z)", Locale.US);
                }

                // Symbols come from the default locale, but the AM/PM markers are replaced with
                // "AM" and "PM". The 12-hour pattern therefore always ends its time part in those
                // two strings.
                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                String[]strings = {"AM", "PM"};
                symbols.setAmPmStrings(strings);
                sdf.setDateFormatSymbols(symbols);

                return sdf.format(game.gameDatetime.toDate());
            }
        }

    }

    /**
     * Keeps the flat row list built in loadData. It gives RecyclerView two view types, HEADER and
     * CHILD, and gives CardViewDecoration its own position codes through getViewType.
     */
    class ScheduleAdapter extends RecyclerView.Adapter<VH> implements CardViewDecoration.ViewType {

        static final int HEADER = 3;
        static final int CHILD = 2;

        private List<ScheduleDataModel> dataModelList;

        private GlideRequests requestManager;

        ScheduleAdapter(List<ScheduleDataModel> data) {
            this.dataModelList = data;

            // One Glide request manager, bound to this fragment, is shared by every holder for
            // loading logos.
            requestManager = ScoresGlide.with(LeagueScheduleFragment.this);
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == HEADER) {
                // Header rows need no layout file; a bare CustomTextView is the whole item view.
                return new ScheduleHeaderHV(new CustomTextView(parent.getContext()));
            } else {
                return new ScheduleVH(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_view_league_schedule, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final VH holder, int position) {
            // The click listener is set only on game-row holders.
            holder.bindData(this.dataModelList.get(position), requestManager);

            if (holder instanceof ScheduleVH) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time rather than using the bound one, since
                        // rows can move after binding. NO_POSITION means the holder is no longer
                        // in the adapter.
                        int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        ScheduleDataModel model = dataModelList.get(position);
                        if (model != null) {
                            onScheduleClicked(model);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return this.dataModelList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only header models return 3 here, because game day keys are at least 101.
            if (this.dataModelList.get(position).getHeaderId() == HEADER) {
                return HEADER;
            } else {
                return CHILD;
            }
        }

        // Nearest entry after the start of today, or the last entry if none.
        private int getInitialPosition() {
            int position = -1;
            if (this.dataModelList != null) {
                // Measuring from midnight means today's games count as ahead even once they have
                // started.
                long now = new DateTime().withTimeAtStartOfDay().getMillis();
                long diff = Long.MAX_VALUE;
                for (int i = 0; i < this.dataModelList.size(); i++) {
                    // Header rows share their first game's time and come before it in the list.
                    // Because the comparison is strict, a tie keeps the header, so the list opens
                    // on the day's header.
                    long newDiff = this.dataModelList.get(i).game.gameDatetime.getMillis() - now;
                    if (newDiff > 0 && newDiff < diff) {
                        diff = newDiff;
                        position = i;
                    }
                }
                // If no entry lies after midnight today, it falls back to the last row. An empty
                // list gives size - 1, which is -1.
                position =  position == -1 ? (this.dataModelList.size() - 1) : position;
            }
            return position;
        }

        @Override
        public int getViewType(int position) {
            if (this.dataModelList.get(position).getHeaderId() == HEADER) {
                return HEADER;
            } else if (position == 0) {
                return 1;
            } else {
                ScheduleDataModel model = this.dataModelList.get(position);
                if (this.dataModelList.get(position - 1).getHeaderId() == model.getHeaderId()) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }
    }

    /**
     * Base holder so the adapter can call bindData without knowing the row kind; the default does
     * nothing.
     */
    class VH extends RecyclerView.ViewHolder {
        VH(@NonNull View itemView) {
            super(itemView);
        }

        void bindData(ScheduleDataModel model, GlideRequests requestManager) {
        }
    }

    class ScheduleVH extends VH {

        CustomTextView firstTeamName;
        ImageView firstTeamLogo;
        CustomTextView secondTeamName;
        ImageView secondTeamLogo;
        CustomTextView gameResult;

        ScheduleVH(View v) {
            super(v);
            this.firstTeamName = v.findViewById(R.id.first_team_name);
            this.firstTeamLogo = v.findViewById(R.id.first_team_logo);
            this.secondTeamName = v.findViewById(R.id.second_team_name);
            this.secondTeamLogo = v.findViewById(R.id.second_team_logo);
            this.gameResult = v.findViewById(R.id.game_result);
        }

        @Override
        void bindData(ScheduleDataModel model, final GlideRequests requestManager) {
            // Shows either the score or the start time, chosen by the game's status.
            this.gameResult.setText(model.getResultsMessage());

            // Index 0 of teams and teamLogoUrls is the first team and index 1 is the second. Each
            // logo path goes through getLogoUrl and then getAbsoluteUrl before Glide loads it with
            // a cross-fade.
            this.firstTeamName.setText(model.game.teams[0]);
            requestManager
                    .load(NetworkImageManager.getAbsoluteUrl(App.getApp().getLogoUrl(model.game.teamLogoUrls[0])))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(this.firstTeamLogo);

            this.secondTeamName.setText(model.game.teams[1]);
            requestManager
                    .load(NetworkImageManager.getAbsoluteUrl(App.getApp().getLogoUrl(model.game.teamLogoUrls[1])))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(this.secondTeamLogo);
        }
    }

    class ScheduleHeaderHV extends VH {

        CustomTextView header;

        ScheduleHeaderHV(View v) {
            super(v);
            this.header = (CustomTextView) v;
            // Indents the header text 20 dp from the left, with 2 dp on the other three sides.
            this.header.setPadding(LibHelper.pxFromDp(20),LibHelper.pxFromDp(2),
                    LibHelper.pxFromDp(2),LibHelper.pxFromDp(2));
            this.header.setTextStyle(R.style.standings_section_header_title);
        }

        @Override
        void bindData(ScheduleDataModel model, GlideRequests requestManager) {
            // Shows the day label of the game that the header row carries.
            this.header.setText(model.getStickyHeader());
        }
    }

}
