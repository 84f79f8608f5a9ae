/*
 * The fragment builds its presenter in onCreate with the league and stat type, and the presenter
 * reports back through showList, showFilteredDetails, showError and updateLoadingView. Each result
 * is flattened into rows that mix header strings with LeadersStat rows, and a new LeadersAdapter
 * is set for it. The adapter's filtered flag decides whether a header tap drills into a stat or
 * reloads the full list. Leader taps go to the presenter, and the selection callbacks pass them up
 * to the first MainActivityFragment above.
 */
package com.zalsavan.addison.activity.leagues.leaders;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The league leaders page, the view of LeagueStatsContract: the top three of each stat under the
 * stat's name. Tapping a stat's name lists all of its leaders, and tapping it again goes back. A
 * leader row opens that player's or team's page.
 */
public class LeadersContainerFragment extends BaseAddisonFragment implements LeagueStatsContract.LeagueStatsView {

    private LeagueStatsContract.LeagueStatsPresenter presenter;
    private int leagueId;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View progressBar;
    private View errorView;

    /** The tab's "stat_type" arg "team" lists team leaders; anything else lists player leaders. */
    public static LeadersContainerFragment newInstance(HashMap<String, String> args, int leagueId) {
        LeadersContainerFragment fragment = new LeadersContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("leagueId", leagueId);
        // A missing stat_type compares as not equal to "team", so it also gives player leaders.
        bundle.putInt("statType", "team".equalsIgnoreCase(args.get("stat_type"))
                ? LeagueStatsContract.STAT_TYPE_TEAM : LeagueStatsContract.STAT_TYPE_PLAYER);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leagueId = getArguments().getInt("leagueId");
        // Built before any view exists, since onCreateView starts loading through it.
        presenter = new LeagueStatsPresenterImpl(this, new LeagueStatsApiImpl(), getArguments().getInt("statType"), leagueId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaders, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.leaders_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        progressBar = view.findViewById(R.id.progressbar);
        errorView = view.findViewById(R.id.no_standings_message);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks the presenter for a forced load.
                presenter.loadStatsDataForced();
            }
        });
        // The progress bar shows before the first request goes out.
        updateLoadingView(true);
        presenter.loadStatsData();
        return view;
    }

    @Override
    public void showError() {
        if (thisScreenIsInvalidNow()) return;
        updateLoadingView(false);
        // updateLoadingView(false) has already cleared both spinners.
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showList(List<LeagueStatsContract.LeadersStat> statsList) {
        show(statsList, null);
    }

    @Override
    public void showFilteredDetails(List<LeagueStatsContract.LeadersStat> filtered, String lead) {
        show(filtered, lead);
    }

    /** Rows under a header per stat group; a drilled-down list has its one header, lead. */
    private void show(List<LeagueStatsContract.LeadersStat> stats, String lead) {
        if (thisScreenIsInvalidNow()) return;
        updateLoadingView(false);
        // The empty view follows the stats given here, not the row count.
        errorView.setVisibility(Helper.isEmpty(stats) ? View.VISIBLE : View.GONE);
        List<Object> rows = new ArrayList<>();
        if (stats != null) {
            for (LeagueStatsContract.LeadersStat stat : stats) {
                // A header goes in before a stat whose group differs from the previous stat's;
                // only neighbouring groups merge, so groups Points, Points, Rebounds give header,
                // stat, stat, header, stat, while A, B, A gives three headers.
                if (rows.isEmpty() || !(rows.get(rows.size() - 1) instanceof LeagueStatsContract.LeadersStat)
                        || !stat.statGroup.equals(((LeagueStatsContract.LeadersStat) rows.get(rows.size() - 1)).statGroup)) {
                    rows.add(stat.getStickyHeader());
                }
                rows.add(stat);
            }
        }
        // Passing a lead marks the list as drilled down, which changes what a header tap does.
        recyclerView.setAdapter(new LeadersAdapter(rows, lead != null));
    }

    @Override
    public void showSelectedTeamDetails(int id) {
        // With no MainActivityFragment above, the selection is dropped.
        MainActivityFragment main = getMainActivityFragment();
        if (main != null) {
            main.onTeamSelected(id, leagueId, -1);
        }
    }

    @Override
    public void showSelectedPlayerDetails(int id, int teamId) {
        MainActivityFragment main = getMainActivityFragment();
        if (main != null) {
            main.onRotoworldPlayerDetailsSelected(id, teamId, leagueId);
        }
    }

    @Override
    public void updateLoadingView(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns null when no parent is a MainActivityFragment; casting null is allowed.
     */
    private MainActivityFragment getMainActivityFragment() {
        Fragment f = getParentFragment();
        while (f != null && !(f instanceof MainActivityFragment)) {
            f = f.getParentFragment();
        }
        return (MainActivityFragment) f;
    }

    @Override
    protected void onInternetChanged(boolean isConnected) {

    }

    /**
     * One holder type serves both layouts; header rows use only name.
     */
    static class VH extends RecyclerView.ViewHolder {
        final CustomTextView rank, name, value;
        final NetworkImageView logo;

        VH(View itemView) {
            super(itemView);
            rank = (CustomTextView) itemView.findViewById(R.id.leader_rank);
            name = (CustomTextView) itemView.findViewById(R.id.leader_name);
            value = (CustomTextView) itemView.findViewById(R.id.leader_value);
            logo = (NetworkImageView) itemView.findViewById(R.id.leader_logo);
        }
    }

    class LeadersAdapter extends RecyclerView.Adapter<VH> {
        private static final int TYPE_HEADER = 1;
        private static final int TYPE_ROW = 2;
        private final List<Object> rows;
        private final boolean filtered;

        LeadersAdapter(List<Object> rows, boolean filtered) {
            this.rows = rows;
            this.filtered = filtered;
        }

        @Override
        public int getItemViewType(int position) {
            // Header strings and LeadersStat objects share one list, told apart by type.
            return rows.get(position) instanceof String ? TYPE_HEADER : TYPE_ROW;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final VH holder = new VH(LayoutInflater.from(parent.getContext()).inflate(
                    viewType == TYPE_HEADER ? R.layout.item_leader_header : R.layout.item_leader_stat, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // Skips taps while the row has no adapter position, such as during a data
                    // change.
                    if (pos == RecyclerView.NO_POSITION) return;
                    Object row = rows.get(pos);
                    if (row instanceof LeagueStatsContract.LeadersStat) {
                        presenter.onRowItemClicked((LeagueStatsContract.LeadersStat) row);
                    } else if (filtered) {
                        presenter.loadStatsData();
                    } else {
                        presenter.onHeaderClicked((String) row);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            Object row = rows.get(position);
            if (row instanceof String) {
                holder.name.setText((String) row);
                return;
            }
            LeagueStatsContract.LeadersStat stat = (LeagueStatsContract.LeadersStat) row;
            // Striping counts header rows too, so with a header at 0 the stats at 1 and 2 get odd
            // then even backgrounds.
            LibHelper.setRowBg(holder.itemView, position % 2 == 0);
            holder.rank.setText(stat.rank);
            holder.name.setText(stat.name);
            holder.value.setText(stat.statValue);
            // The logo is set through NetworkImageManager on each bind, so a reused row gets the
            // image for its new stat.
            NetworkImageManager.getInstance().setImage(holder.logo, stat.logoUrl);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
