/*
 * Shows a team's draft picks in a list and, while the draft window is open and this tab is
 * visible, keeps fetching them again on a background handler thread. onCreate reads the arguments,
 * the league type, the first entry of the league's draft schedule and the theme colors, then
 * starts the handler thread. onViewCreated either reuses a draft already held in draftDataItem or
 * calls loadDataFresh. Each successful fetch calls startRefresh, which queues message 10; when
 * that message fires, loadDataPeriodical fetches again, updates the existing adapter and
 * reschedules. Polling is gated by viewResumed (onResume to onStop), by the selected state of the
 * MainActivityFragment ancestor and of the parent tab, and by the draft dates; onDestroy quits the
 * looper.
 */
package com.zalsavan.addison.activity.leagues;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.data.GetDraftData;
import com.zalsavan.addison.model.LeagueDraftDataItem;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.DraftScheduleData;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class TeamDraftFragment extends BaseAddisonFragment implements MainActivity.ITabFragmentSelectionChanged {
    private static final String TAG = "TeamDraftFragment";
    private int leagueId;
    private int teamId;
    private RecyclerView recyclerView;
    private View errorView, progressbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int pagePosition;
    private LeagueDraftDataItem draftDataItem;
    /**
     * True only when the cached league's slug equals "nhl", ignoring case; rows then hide height
     * and weight and show the amateur team in place of college.
     */
    private boolean isNHLDraft;
    /**
     * Read from the theme in onCreate, falling back to opaque black; VH reads both, so holders
     * must be built after onCreate.
     */
    @ColorInt
    private int primaryTextColor, secondrayTextColor;
    private boolean isTablet;
    /**
     * Runs on its own "refresh" thread, and message 10 is the only message used; set to null in
     * onDestroy, which turns cancelRefresh and startRefresh into no-ops.
     */
    private Handler refreshHandler;
    private boolean viewResumed;
    /**
     * Taken from the first schedule entry for this league; if either one stays null, startRefresh
     * never queues a poll.
     */
    private DateTime draftStartDateTime, draftEndDateTime;

    /**
     * pagePosition is this page's tab index in the parent TeamDetailsFragment; it is used to
     * register the listener and to compare with the active tab.
     */
    public static TeamDraftFragment newInstance(int leagueId, int teamId, int pagePosition){
        TeamDraftFragment fragment = new TeamDraftFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("leagueId", leagueId);
        bundle.putInt("teamId", teamId);
        bundle.putInt("pagePosition", pagePosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is not null-checked, so the fragment has to be created through
        // newInstance.
        leagueId = getArguments().getInt("leagueId");
        teamId = getArguments().getInt("teamId");
        pagePosition = getArguments().getInt("pagePosition");
        // If the league is not cached, isNHLDraft stays false and the non-NHL columns are used.
        League league = App.getApp().getLeagueById(leagueId);
        if(league != null){
            isNHLDraft = "nhl".equalsIgnoreCase(league.slug);
        }
        isTablet = App.getApp().isTablet();
        Map<String, List<DraftScheduleData>> scheduleData = App.getApp().getDraftScheduleData();
        // The schedule map is keyed by the league id as a string, and only the first entry's start
        // and end are parsed; a null or empty string leaves that bound null.
        if(!Helper.isEmpty(scheduleData) && !Helper.isEmpty(scheduleData.get(String.valueOf(leagueId)))){
            List<DraftScheduleData> draftSchedule = scheduleData.get(String.valueOf(leagueId));
            if(!Helper.isEmpty(draftSchedule)){
                if(!Helper.isEmpty(draftSchedule.get(0).start_datetime)){
                    draftStartDateTime = Game.convertToDateTime(draftSchedule.get(0).start_datetime);
                }
                if(!Helper.isEmpty(draftSchedule.get(0).end_datetime)){
                    draftEndDateTime = Game.convertToDateTime(draftSchedule.get(0).end_datetime);
                }
            }
        }
        createRefreshHandler();
        // The colors are read here so they exist before any VH is built, including the header
        // built in onViewCreated; the TypedArray is recycled after reading.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.textColorPrimary, R.attr.textColorSecondary, R.attr.leagueMenuChildBg});
        primaryTextColor = typedArray.getColor(0, 0xFF000000);
        secondrayTextColor = typedArray.getColor(1, 0xFF000000);
        typedArray.recycle();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registers under pagePosition so the parent TeamDetailsFragment calls
        // onTabFragmentSelected and onTabFragmentUnSelected; onDestroyView removes the
        // registration.
        Fragment fragment = getParentFragment();
        if(fragment != null && fragment instanceof TeamDetailsFragment){
            ((TeamDetailsFragment) fragment).addFragmentSelectionChangedListener(this, pagePosition);
        }
        return inflater.inflate(R.layout.fragment_team_draft, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.team_draft_recycler);
        errorView = view.findViewById(R.id.no_standings_message);
        progressbar = view.findViewById(R.id.progressbar);
        // The header row is built as a VH only for the styling its constructor applies (NHL column
        // hiding, tablet widths), so its columns line up with the rows; the holder itself is not
        // kept.
        new VH(view.findViewById(R.id.league_draft_table_header), true);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setNestedScrollingEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataFresh();
            }
        });
        // When the view is rebuilt while this fragment still holds a loaded draft, that draft is
        // shown without a network call; a null or empty draft list fetches again.
        if (draftDataItem != null && !Helper.isEmpty(draftDataItem.draft)) {
            loadDataAsync(draftDataItem);
        } else {
            loadDataFresh();
        }
    }

    private void createRefreshHandler(){
        HandlerThread handlerThread = new HandlerThread("refresh");
        handlerThread.start();
        // handleMessage runs on the background thread and calls loadDataPeriodical for every
        // message it receives.
        refreshHandler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                loadDataPeriodical();
            }
        };
    }

    private void destroyRefreshHandler(){
        // Quitting the looper ends the "refresh" thread.
        Looper looper = refreshHandler.getLooper();
        if(looper != null){
            looper.quit();
        }
        refreshHandler = null;
    }

    private void cancelRefresh(){
        if(refreshHandler != null){
            refreshHandler.removeMessages(10);
        }
    }

    private void startRefresh(){
        if(refreshHandler != null) {
            // Removing the pending message first keeps at most one poll queued.
            refreshHandler.removeMessages(10);
            Fragment parentFragment = getParentFragment();
            // Walks up the ancestors until it reaches the first MainActivityFragment and stops
            // there whether or not it schedules; with no such ancestor, or with either draft date
            // missing, nothing is queued.
            while (parentFragment != null && draftStartDateTime != null && draftEndDateTime != null) {
                if (parentFragment instanceof MainActivityFragment) {
                    boolean isParentVisible = ((MainActivityFragment) parentFragment).isSelectedTab();
                    // The cast assumes the direct parent is a TeamDetailsFragment.
                    boolean isSelected = pagePosition == ((TeamDetailsFragment)getParentFragment()).getActiveTabPos();
                    boolean isBeforeDraft = DateTime.now().isBefore(draftStartDateTime);
                    boolean isPastDraft = DateTime.now().isAfter(draftEndDateTime);
                    // After the draft end, nothing is queued, so polling stops. Example: one hour
                    // before the start, isBeforeDraft is true and the delay is 600000 ms; during
                    // the draft it is 15000 ms.
                    if (viewResumed && isParentVisible && isSelected && !isPastDraft) {
                        // poll slowly before the draft starts, quickly while it runs
                        long delay = isBeforeDraft ? 10 * 60 * 1000L : 15 * 1000L;
                        refreshHandler.sendEmptyMessageDelayed(10, delay);
                    }
                    break;
                }
                parentFragment = parentFragment.getParentFragment();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        viewResumed = true;
        // Resuming only queues the next poll; it does not fetch at once.
        startRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A pending message is not removed here; if it fires, its successful fetch calls
        // startRefresh, which does not queue again while viewResumed is false.
        viewResumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyRefreshHandler();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the queued poll when the view goes; setAdapter also returns early when no view
        // exists.
        cancelRefresh();
        Fragment fragment = getParentFragment();
        if(fragment != null && fragment instanceof TeamDetailsFragment){
            ((TeamDetailsFragment) fragment).removeFragmentSelectionChangedListener(pagePosition);
        }
    }

    @Override
    public void onTabFragmentSelected() {
        startRefresh();
    }

    @Override
    public void onTabFragmentUnSelected() {
        // Unselecting drops the queued poll; selecting again restarts it through startRefresh.
        cancelRefresh();
    }

    @Override
    public void onTabFragmentReSelected() {

    }

    /**
     * Replaces the adapter on success and then schedules polling; either error stops the swipe
     * indicator, hides the progress bar and shows the error view.
     */
    private void loadDataFresh() {
        HashMap<String, String> params = new HashMap<>();
        params.put("team_id", String.valueOf(teamId));
        new GetDraftData(params, new GetDataResponse<LeagueDraftDataItem>() {
            @Override
            public void onSuccess(LeagueDraftDataItem data) {
                loadDataAsync(data);
                startRefresh();
            }
            @Override
            public void onError(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                errorView.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
            }
            @Override
            public void onError(int responseCode, String message) {
                swipeRefreshLayout.setRefreshing(false);
                errorView.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
            }
        }).getData();
    }

    /**
     * Called on the handler thread; errors are ignored and nothing is rescheduled, so after a
     * failed poll polling waits for the next onResume, tab selection or successful fresh load.
     */
    private void loadDataPeriodical(){
        HashMap<String, String> params = new HashMap<>();
        params.put("team_id", String.valueOf(teamId));
        new GetDraftData(params, new GetDataResponse<LeagueDraftDataItem>() {
            @Override
            public void onSuccess(LeagueDraftDataItem data) {
                setAdapter(data);
                startRefresh();
            }
            @Override
            public void onError(VolleyError error) {

            }
            @Override
            public void onError(int responseCode, String message) {

            }
        }).getData();
    }

    @Override
    protected void onInternetChanged(boolean isConnected) {

    }

    /**
     * Always installs a new adapter and hides the error view, even when the draft list is empty;
     * storing draftDataItem lets a rebuilt view reuse this data.
     */
    void loadDataAsync(LeagueDraftDataItem data){
        draftDataItem = data;
        DataAdapter dataAdapter = new DataAdapter(data.draft);
        recyclerView.setAdapter(dataAdapter);
        swipeRefreshLayout.setRefreshing(false);
        progressbar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void setAdapter(final LeagueDraftDataItem data){
        // Stored before the view check, so a later onViewCreated can still reuse data that arrived
        // while no view existed.
        draftDataItem = data;
        DataAdapter dataAdapter = null;
        if(recyclerView == null || getView() == null){
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if(adapter == null){
            dataAdapter = new DataAdapter(data.draft);
            recyclerView.setAdapter(dataAdapter);
        } else {
            // Only DataAdapter is ever set on recyclerView, so an existing adapter is reused and
            // only its list is swapped.
            dataAdapter = (DataAdapter) adapter;
            dataAdapter.updateData(data.draft);
            dataAdapter.notifyDataSetChanged();
        }
        progressbar.setVisibility(View.GONE);
        // Unlike loadDataAsync, this shows the error view when the polled list is empty.
        errorView.setVisibility(Helper.isEmpty(data.draft) ? View.VISIBLE : View.GONE);
    }

    class VH extends RecyclerView.ViewHolder{
        CustomTextView item_rd,
                item_player_name,
                item_player_pos,
                item_player_ht,
                item_player_wt;
        CustomTextView item_player_college, callOutText;
        View right_container;
        VH(View view){
            this(view, false);
        }

        VH(View view, boolean isHeader) {
            super(view);
            item_rd = (CustomTextView) view.findViewById(R.id.item_rd);
            item_player_name = (CustomTextView) view.findViewById(R.id.item_player_name);
            item_player_pos = (CustomTextView) view.findViewById(R.id.item_player_pos);
            item_player_ht = (CustomTextView) view.findViewById(R.id.item_player_ht);
            item_player_wt = (CustomTextView) view.findViewById(R.id.item_player_wt);
            right_container = view.findViewById(R.id.right_container);
            item_player_college = (CustomTextView) view.findViewById(R.id.item_player_college);
            // College is made visible before the NHL and tablet checks adjust its width and text.
            item_player_college.setVisibility(View.VISIBLE);

            item_player_college.setTextStyle(R.style.draft_item_text_style);
            item_player_college.setTextColor(secondrayTextColor);
            callOutText = (CustomTextView) view.findViewById(R.id.item_call_out_text);
            callOutText.setTextStyle(R.style.text_style_small_regular);
            callOutText.setTextColor(secondrayTextColor);

            // Header labels keep their layout's style and colors; only data rows get the draft
            // text style and the primary color.
            if(!isHeader){
                for(CustomTextView textView : new CustomTextView[]{item_rd, item_player_name, item_player_pos, item_player_ht, item_player_wt}){
                    textView.setTextStyle(R.style.draft_item_text_style);
                    textView.setTextColor(primaryTextColor);
                }
            }
            // On data rows, bindData overwrites the "Amateur Team" label; on the header it stays.
            if(isNHLDraft){
                item_player_college.setEms(6);
                item_player_ht.setVisibility(View.GONE);
                item_player_wt.setVisibility(View.GONE);
                item_player_college.setText("Amateur Team");
            }
            // Runs after the NHL block, so on a tablet the college width of 10 ems replaces the 6
            // set for NHL.
            if(isTablet){
                item_player_college.setEms(10);
                item_player_ht.setEms(4);
                item_player_wt.setEms(4);
                item_player_pos.setEms(4);
                item_rd.setEms(3);
            }
        }

        void bindData(com.zalsavan.libaddison.model.LeagueDraftDataItem.Draft data, int position){
            // Shows the round with the overall pick in small gray text below it; round 2, overall
            // 40 shows "2" over "(40)".
            item_rd.setText(Html.fromHtml(String.format("<html> %s<br><font color=\"#7f7f7f\"><small>(%s)</small></font></html>", data.round, data.overall)));
            if(data.on_the_clock != null && data.on_the_clock){
                itemView.setBackgroundColor(Color.parseColor("#536e95"));
            } else {
                LibHelper.setRowBg(itemView, position%2 == 0);
            }
            // Holders are recycled, so both branches reset the container's visibility, the name's
            // gravity and the callout color.
            if(data.on_the_clock != null && data.on_the_clock){
                right_container.setVisibility(View.GONE);
                item_player_name.setText("ON THE CLOCK");
                item_player_name.setGravity(Gravity.CENTER);
                callOutText.setTextColor(primaryTextColor);
            } else {
                right_container.setVisibility(View.VISIBLE);
                item_player_pos.setText(data.position);
                item_player_name.setGravity(Gravity.CENTER_VERTICAL);
                if (data.first_name != null && data.last_name != null) {
                    // Tablets show the name on one line and phones split first and last name over
                    // two lines; if one part is missing, the other is shown alone.
                    if(isTablet) {
                        item_player_name.setText(data.first_name + " " + data.last_name);
                    } else {
                        item_player_name.setText(data.first_name + "\n" + data.last_name);
                    }
                } else if (data.first_name != null) {
                    item_player_name.setText(data.first_name);
                } else if (data.last_name != null) {
                    item_player_name.setText(data.last_name);
                } else {
                    item_player_name.setText("");
                }

                // NHL rows never set height or weight, because those columns are hidden.
                if(!isNHLDraft) {
                    if (data.height != null && data.height > 0) {
                        // Height is in inches and is shown as feet and inches using integer
                        // division: 74 becomes 6'2". A null or non-positive value leaves the cell
                        // blank.
                        item_player_ht.setText(String.format("%s'%s\"", (data.height / 12), (data.height % 12)));
                    } else {
                        item_player_ht.setText("");
                    }
                    if (data.weight != null && data.weight > 0) {
                        item_player_wt.setText(String.valueOf(data.weight));
                    } else {
                        item_player_wt.setText("");
                    }
                }
                item_player_college.setText(isNHLDraft ? data.amateur_name : data.college_name);
                callOutText.setTextColor(secondrayTextColor);
            }

            // The callout shows only when its text is non-empty and at least one name part is
            // present.
            if(Helper.isEmpty(data.callout_text) || (Helper.isEmpty(data.first_name) && Helper.isEmpty(data.last_name))){
                callOutText.setVisibility(View.GONE);
            } else {
                callOutText.setVisibility(View.VISIBLE);
                callOutText.setText(data.callout_text);
            }
        }
    }

    /**
     * Holds the list reference; updateData only swaps it, so the caller must call
     * notifyDataSetChanged, as setAdapter does.
     */
    class DataAdapter extends RecyclerView.Adapter<VH> {
        List<com.zalsavan.libaddison.model.LeagueDraftDataItem.Draft> data;
        DataAdapter(List<com.zalsavan.libaddison.model.LeagueDraftDataItem.Draft> data){
            this.data = data;
        }

        void updateData(List<com.zalsavan.libaddison.model.LeagueDraftDataItem.Draft> data) {
            this.data = data;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_team_draft, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(data.get(position), position);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
