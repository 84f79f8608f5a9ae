/*
 * Fills a RecyclerView with rows built from one of two server requests, chosen once in newInstance
 * from the game's sport and read back from the arguments in onCreate. onCreateView wires the
 * views, registers with the parent GameDetailsContainerFragment as a data observer and as the
 * selection listener for this tab's position, then starts the first load. Each loadPlays call
 * sends a fresh request through a Response subclass that flattens the reply into Row objects,
 * swaps them into the adapter and lets showResult settle the spinner and the error text.
 * onDestroyView undoes both registrations, so the parent stops calling into a tab whose views are
 * gone.
 */
package com.zalsavan.addison.activity.guide.details;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetDrivesData;
import com.zalsavan.libaddison.data.GetPlaysData;
import com.zalsavan.libaddison.model.DriveDataModel;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.PlaysData;

import java.util.ArrayList;
import java.util.List;

/**
 * The Plays tab of game details. Football games list their drives, each followed by its plays;
 * other games list their plays.
 */
public class GamePlaysContainerFragment extends BaseAddisonFragment implements MainActivity.ITabFragmentSelectionChanged {

    private int gameId;
    /**
     * True only for a football game; it picks the drives request over the flat plays request.
     */
    private boolean byDrives;
    /**
     * This tab's index in the parent pager, the key under which its selection listener is added
     * and later removed.
     */
    private int position;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View loadingIcon;
    private View errorView;
    /**
     * Created in onCreateView; every successful reply replaces its whole row list.
     */
    private PlaysAdapter adapter;

    public static GamePlaysContainerFragment newInstance(GameDataModel gameDataModel, int position) {
        Bundle args = new Bundle();
        args.putInt("gameId", gameDataModel.id);
        // The sport is compared ignoring case, so "Football" also counts; any other sport, or a
        // null one, gives false.
        args.putBoolean("byDrives", "football".equalsIgnoreCase(gameDataModel.sport));
        args.putInt("position", position);
        GamePlaysContainerFragment fragment = new GamePlaysContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Plays refresh on the timer of the other tabs.
     */
    private final GameDetailsContainerFragment.IGameDataObserver dataObserver = new GameDetailsContainerFragment.IGameDataObserver() {
        @Override
        public void onDataChanged(GameDataModel dataModel, boolean updateAll) {
            // Each data change starts a new request, and its reply replaces all rows rather than
            // adding to them.
            loadPlays();
        }

        @Override
        public void onCanceled() {
            // A cancel only stops the pull spinner; the rows and the error text stay as they were.
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onRefreshBeingCalled() {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView and loadPlays use them.
        gameId = getArguments().getInt("gameId");
        byDrives = getArguments().getBoolean("byDrives");
        position = getArguments().getInt("position");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_plays, container, false);
        GameDetailsContainerFragment containerFragment = (GameDetailsContainerFragment) getParentFragment();
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // A pull is handed to the parent container rather than handled by this tab.
        swipeRefreshLayout.setOnRefreshListener(containerFragment);
        loadingIcon = view.findViewById(R.id.plays_loading_icon);
        errorView = view.findViewById(R.id.error_message);
        RecyclerView playsList = view.findViewById(R.id.plays_list);
        playsList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter is in place before loadPlays runs, so any reply has rows to replace and a
        // count for showResult.
        playsList.setAdapter(adapter = new PlaysAdapter());
        containerFragment.addObserver(dataObserver);
        // Registered under this tab's position, so the plays load again whenever the tab is shown.
        containerFragment.addTabFragmentSelectionChangeListener(this, position);
        loadPlays();
        return view;
    }

    @Override
    public void onDestroyView() {
        GameDetailsContainerFragment containerFragment = (GameDetailsContainerFragment) getParentFragment();
        containerFragment.removeObserver(dataObserver);
        // Removal goes by position, the same key used when the listener was added.
        containerFragment.removeTabFragmentSelectionChangeListener(position);
        super.onDestroyView();
    }

    @Override
    protected void onInternetChanged(boolean hasInternet) {
        // The container refreshes the tabs when the connection comes back.
    }

    @Override
    public void onTabFragmentSelected() {
        // Showing the tab again reloads it, so its list catches up with the game.
        loadPlays();
    }

    @Override
    public void onTabFragmentUnSelected() {
    }

    @Override
    public void onTabFragmentReSelected() {
    }

    /**
     * Every call sends a new request; whichever reply arrives is applied in full, replacing
     * earlier rows.
     */
    private void loadPlays() {
        if (byDrives) {
            new GetDrivesData(new Response<DriveDataModel>() {
                @Override
                void addRows(DriveDataModel data, List<Row> rows) {
                    if (data.plays != null) {
                        for (DriveDataModel.Drive drive : data.plays) {
                            // A drive becomes a header row: its description as title, its outcome
                            // (empty when the drive has no data) below, and a null score so the
                            // score view is hidden. Its plays follow right after it.
                            rows.add(new Row(drive.description, drive.data == null ? "" : drive.data.drive_outcome, null));
                            addPlays(drive.plays, rows);
                        }
                    }
                }
            }, gameId).getData();
        } else {
            new GetPlaysData(new Response<PlaysData>() {
                @Override
                void addRows(PlaysData data, List<Row> rows) {
                    if (data.plays != null) {
                        for (PlaysData.Plays play : data.plays) {
                            // A flat play row, for example period "Q2" and clock "8:15" give the
                            // title "Q2 8:15", and scores 14 and 10 give "14 - 10", away score
                            // first.
                            rows.add(new Row(play.period_name + " " + play.gameclock, play.description,
                                    play.away_score + " - " + play.home_score));
                        }
                    }
                }
            }, gameId).getData();
        }
    }

    /**
     * Plays can hold further plays; such a play becomes a header over them.
     */
    private static void addPlays(List<DriveDataModel.Plays> plays, List<Row> rows) {
        // A null list adds no rows.
        if (plays != null) {
            for (DriveDataModel.Plays play : plays) {
                // A play with no nested plays becomes a scored row. Otherwise it becomes a header
                // with empty description and null score, followed by its nested plays at any
                // depth, so play A holding B and C gives the rows A, B, C in that order.
                if (Helper.isEmpty(play.plays)) {
                    rows.add(new Row(play.period_name + " " + play.gameclock, play.description,
                            play.away_score + " - " + play.home_score));
                } else {
                    rows.add(new Row(play.description, "", null));
                    addPlays(play.plays, rows);
                }
            }
        }
    }

    /**
     * Reply handling shared by both requests; a subclass only turns its data into rows.
     */
    private abstract class Response<T> implements GetDataResponse<T> {
        abstract void addRows(T data, List<Row> rows);

        @Override
        public void onSuccess(T data) {
            // A reply that arrives after thisScreenIsInvalidNow reports true is dropped without
            // touching any view.
            if (thisScreenIsInvalidNow()) {
                return;
            }
            // The rows are built in a new list and then swapped in whole, so the adapter never
            // sees a half-filled list.
            List<Row> rows = new ArrayList<>();
            addRows(data, rows);
            adapter.rows = rows;
            adapter.notifyDataSetChanged();
            showResult();
        }

        @Override
        public void onError(VolleyError error) {
            // An error keeps the rows already shown; showResult then shows the error text only if
            // there are none.
            if (!thisScreenIsInvalidNow()) {
                showResult();
            }
        }

        @Override
        public void onError(int code, String message) {
            if (!thisScreenIsInvalidNow()) {
                showResult();
            }
        }
    }

    /**
     * The error text is visible exactly when the adapter has no rows. A failed first load gives 0
     * rows and shows it; a failed reload over 20 rows keeps the list.
     */
    private void showResult() {
        swipeRefreshLayout.setRefreshing(false);
        loadingIcon.setVisibility(View.GONE);
        errorView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * One list line, either a play with a score or a header over plays.
     */
    static class Row {
        String title;
        String description;
        /**
         * Null for a header row (a drive, or a play holding further plays).
         */
        String score;

        Row(String title, String description, String score) {
            this.title = title;
            this.description = description;
            this.score = score;
        }
    }

    static class PlayVH extends RecyclerView.ViewHolder {
        CustomTextView title;
        CustomTextView description;
        CustomTextView score;

        PlayVH(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.play_title);
            description = itemView.findViewById(R.id.play_description);
            score = itemView.findViewById(R.id.play_score);
        }
    }

    /**
     * Starts with an empty list, so getItemCount is 0 until the first reply.
     */
    static class PlaysAdapter extends RecyclerView.Adapter<PlayVH> {
        List<Row> rows = new ArrayList<>();

        @NonNull
        @Override
        public PlayVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PlayVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_game_play, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PlayVH holder, int position) {
            Row row = rows.get(position);
            holder.title.setText(row.title);
            holder.description.setText(row.description);
            // Header rows have a null score, so their score view is hidden.
            holder.score.setVisibility(row.score == null ? View.GONE : View.VISIBLE);
            holder.score.setText(row.score);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
