/*
 * Fetches league standings and lays them out as two RecyclerViews that share one row list. One
 * table shows the first leaf column with a team logo; the other shows the remaining columns inside
 * a horizontally scrolling body. Both tables hold a title row for each group followed by that
 * group's entries, so position n is the same row in each table and the rows have equal heights.
 * onCreateView wires scroll, touch, header and refresh listener objects, each built with this
 * fragment, and then starts the request. The response flows through bindData, which flattens
 * nested columns, builds the rows, fills the headers and installs fresh adapters and card
 * decorations.
 */
package com.zalsavan.libaddison.ui.fragments.teams;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetStandingsData;
import com.zalsavan.libaddison.model.MustacheColumn;
import com.zalsavan.libaddison.model.leagues.Standings;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.ZalsavanTemplateInterpolator;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.util.sticky.CardViewDecoration;
import com.zalsavan.libaddison.util.sticky.StandingsCardDecoration;
import com.zalsavan.libaddison.views.CustomHorizontalScrollView;
import com.zalsavan.libaddison.views.stylable.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * League standings as two tables kept in step: the first column stays fixed on the left while the
 * other columns scroll sideways under a header that follows them. The glossary shows once the list
 * is near its end.
 */
public class StandingsFragment2 extends Fragment {

    /** Scroll state of the table that leads; 0 is idle. */
    static int scrollState;

    /**
     * The tables, the selected table and the swipe children are package-visible. The listener
     * classes in this package that receive this fragment can therefore reach them.
     */
    RecyclerView mStandingsTableFixed;
    RecyclerView mStandingsTableScrolling;
    RecyclerView mSelectedTable;
    View glossary;
    /**
     * Holds both tables and is set before the child-scroll-up callback is registered with this
     * fragment.
     */
    View[] swipeableChildren;

    private SwipeRefreshLayout swipeRefreshLayout;
    private View progressBar;
    private View errorView;
    private CustomTextView fixedHeader;
    private LinearLayout scrollingHeader;
    /**
     * Standings query arguments, decoded from the "args" JSON in onCreate.
     */
    private HashMap<String, String> args;
    /**
     * The league id and group id play no part in the request. They are passed on with the team id
     * when an entry is tapped.
     */
    private int leagueId;
    private int leagueGroupId;
    private boolean showGlossary;
    /**
     * When false, taps on entry rows do nothing.
     */
    private boolean teamClickable;

    /**
     * The args map is carried as JSON because a Bundle cannot hold a generic map; onCreate decodes
     * it with the matching type token.
     */
    public static StandingsFragment2 newInstance(HashMap<String, String> args, int leagueId, int lgId, boolean showGlossary, boolean teamClickable) {
        StandingsFragment2 fragment = new StandingsFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("args", new Gson().toJson(args));
        bundle.putInt("leagueId", leagueId);
        bundle.putInt("leagueGroupId", lgId);
        bundle.putBoolean("showGlossary", showGlossary);
        bundle.putBoolean("teamClickable", teamClickable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = new Gson().fromJson(getArguments().getString("args"), new StandingsFragment2TypeToken(this).getType());
        leagueId = getArguments().getInt("leagueId");
        leagueGroupId = getArguments().getInt("leagueGroupId");
        showGlossary = getArguments().getBoolean("showGlossary");
        teamClickable = getArguments().getBoolean("teamClickable");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_standings_2, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        progressBar = view.findViewById(R.id.progressbar);
        errorView = view.findViewById(R.id.no_standings_message);
        glossary = view.findViewById(R.id.standings_glossary);
        fixedHeader = (CustomTextView) view.findViewById(R.id.standings_fixed_header);
        scrollingHeader = (LinearLayout) view.findViewById(R.id.standings_scrolling_header);
        mStandingsTableFixed = (RecyclerView) view.findViewById(R.id.standings_table_fixed);
        mStandingsTableScrolling = (RecyclerView) view.findViewById(R.id.standings_table_scrolling);
        mStandingsTableFixed.setLayoutManager(new LinearLayoutManager(getContext()));
        mStandingsTableScrolling.setLayoutManager(new LinearLayoutManager(getContext()));
        mSelectedTable = mStandingsTableFixed;

        mStandingsTableFixed.addOnScrollListener(new StandingsFragment2FixedScrollListener(this));
        mStandingsTableScrolling.addOnScrollListener(new StandingsFragment2ScrollingScrollListener(this));
        mStandingsTableFixed.setOnTouchListener(new StandingsFragment2FixedTouchListener(this));
        mStandingsTableScrolling.setOnTouchListener(new StandingsFragment2ScrollingTouchListener(this));
        CustomHorizontalScrollView headerScroll = (CustomHorizontalScrollView) view.findViewById(R.id.standings_header_scroll);
        ((CustomHorizontalScrollView) view.findViewById(R.id.standings_body_scroll))
                .setOnScrollChangeListener(new StandingsFragment2HeaderScrollListener(this, headerScroll));

        swipeableChildren = new View[]{mStandingsTableFixed, mStandingsTableScrolling};
        swipeRefreshLayout.setOnChildScrollUpCallback(new StandingsFragment2ChildScrollUpCallback(this));
        swipeRefreshLayout.setOnRefreshListener(new StandingsFragment2RefreshListener(this));
        getStandingsData();
        return view;
    }

    void getStandingsData() {
        new GetStandingsData(args, new GetDataResponse<Standings>() {
            @Override
            public void onSuccess(Standings standings) {
                // bindData assumes the views exist, so a response that arrives after the view is
                // gone is dropped here.
                if (getView() == null) return;
                bindData(standings);
            }

            @Override
            public void onError(VolleyError error) {
                showError();
            }

            @Override
            public void onError(int errorCode, String msg) {
                showError();
            }
        }).getData();
    }

    /**
     * Stops the spinner and shows the message, but leaves in place any adapters already installed.
     * After a failed refresh, the earlier rows are still attached.
     */
    private void showError() {
        if (getView() == null) return;
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void bindData(Standings standings) {
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        List<MustacheColumn> columns = new ArrayList<>();
        // Nested columns are flattened first. Every later column index refers to this leaf list:
        // index 0 is the fixed column, and indexes 1 onward belong to the scrolling table.
        addLeafColumns(standings.columns, columns);
        // With no leaf columns or no groups, only the message is shown. The old adapters, headers
        // and glossary are left as they were.
        if (columns.isEmpty() || LibHelper.isEmpty(standings.data)) {
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        errorView.setVisibility(View.GONE);

        // Rows of both tables: each group opens with its title row, then its entries. A line of
        // the response draws a rule under the entry at its 1-based position in its group.
        List<Row> rows = new ArrayList<>();
        // g is the 0-based group index that is matched against a line's depth, and i + 1 is the
        // entry's position. For example, a line with depth 1 and position 6 draws a rule under the
        // sixth entry of the second group. A group with null entries still gets its title row.
        for (int g = 0; g < standings.data.size(); g++) {
            Standings.Data group = standings.data.get(g);
            rows.add(new Row(group.title, null, false));
            if (group.entries == null) continue;
            for (int i = 0; i < group.entries.size(); i++) {
                boolean line = false;
                if (standings.lines != null) {
                    for (Standings.Line l : standings.lines) {
                        // OR-ing keeps the flag set once any line matches, so duplicate lines
                        // change nothing.
                        line |= l.depth == g && l.position == i + 1;
                    }
                }
                rows.add(new Row(null, group.entries.get(i), line));
            }
        }

        fixedHeader.setText(columns.get(0).name);
        // The scrolling header is rebuilt from scratch on each bind, so a refresh does not append
        // a second set of cells.
        scrollingHeader.removeAllViews();
        // Header cells start at column 1 because column 0 sits in the fixed header. With 5 leaf
        // columns, this adds 4 cells of 50dp each.
        for (int c = 1; c < columns.size(); c++) {
            CustomTextView header = newCell(scrollingHeader, columns.get(c), R.style.player_stats_header_text);
            header.setText(columns.get(c).name);
        }

        // Both adapters wrap the same row and column lists, which keeps positions and view types
        // identical across the two tables.
        StandingsAdapter fixedAdapter = new StandingsAdapter(rows, columns, true);
        StandingsAdapter scrollingAdapter = new StandingsAdapter(rows, columns, false);
        mStandingsTableFixed.setAdapter(fixedAdapter);
        mStandingsTableScrolling.setAdapter(scrollingAdapter);
        // The decorations hold their view-type source weakly; the adapters keep it alive.
        while (mStandingsTableFixed.getItemDecorationCount() > 0) mStandingsTableFixed.removeItemDecorationAt(0);
        while (mStandingsTableScrolling.getItemDecorationCount() > 0) mStandingsTableScrolling.removeItemDecorationAt(0);
        // All earlier decorations were removed just above, so each table carries only the
        // decoration built for its new adapter.
        mStandingsTableFixed.addItemDecoration(new StandingsCardDecoration(fixedAdapter, StandingsCardDecoration.FIXED));
        mStandingsTableScrolling.addItemDecoration(new StandingsCardDecoration(scrollingAdapter, StandingsCardDecoration.SCROLLING));

        // The glossary lines are joined one per line. The glossary stays hidden when the flag is
        // off or there are no lines.
        if (showGlossary && !LibHelper.isEmpty(standings.glossary)) {
            ((CustomTextView) glossary).setText(TextUtils.join("\n", standings.glossary));
            glossary.setVisibility(View.VISIBLE);
        } else {
            glossary.setVisibility(View.GONE);
        }
    }

    /** Sub-columns replace their parent, so only the columns that hold values remain. */
    private static void addLeafColumns(List<MustacheColumn> from, List<MustacheColumn> to) {
        // Works depth-first, so leaf order follows left-to-right order. For example, Team,
        // Record{W, L}, Pct becomes Team, W, L, Pct. A null list adds nothing.
        if (from == null) return;
        for (MustacheColumn column : from) {
            if (LibHelper.isEmpty(column.columns)) {
                to.add(column);
            } else {
                addLeafColumns(column.columns, to);
            }
        }
    }

    /**
     * Each cell is 50dp wide, the same unit the scrolling rows use for their total width, so
     * header cells and body cells line up. The column's align value picks left or right,
     * case-insensitively; any other value, null included, centers the text. The cell has already
     * been added to parent when it is returned.
     */
    private static CustomTextView newCell(LinearLayout parent, MustacheColumn column, int style) {
        CustomTextView cell = new CustomTextView(parent.getContext());
        cell.setTextStyle(style);
        cell.setLayoutParams(new LinearLayout.LayoutParams(LibHelper.pxFromDp(50), ViewGroup.LayoutParams.MATCH_PARENT));
        cell.setGravity(Gravity.CENTER_VERTICAL | ("left".equalsIgnoreCase(column.align) ? Gravity.LEFT
                : "right".equalsIgnoreCase(column.align) ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL));
        parent.addView(cell);
        return cell;
    }

    private void onTeamClicked(Map<String, Object> entry) {
        // The id may be a number, in which case intValue drops any fraction, so 12.0 gives 12. It
        // may also be text such as "34", which is parsed. A missing id, or a table whose teams are
        // not clickable, ends the method here.
        Object teamId = entry.get("team_id");
        if (!teamClickable || teamId == null) return;
        int id = teamId instanceof Number ? ((Number) teamId).intValue() : Integer.parseInt(teamId.toString());
        // The nearest ancestor fragment that implements the selection listener gets the tap. The
        // activity is tried only when no ancestor implements it, and if neither does, the tap is
        // ignored.
        Fragment f = getParentFragment();
        while (f != null && !(f instanceof StandingsFragment.ITeamSelectionListener)) {
            f = f.getParentFragment();
        }
        if (f != null) {
            ((StandingsFragment.ITeamSelectionListener) f).onTeamSelected(id, leagueId, leagueGroupId);
        } else if (getActivity() instanceof StandingsFragment.ITeamSelectionListener) {
            ((StandingsFragment.ITeamSelectionListener) getActivity()).onTeamSelected(id, leagueId, leagueGroupId);
        }
    }

    /**
     * One line shared by both tables: a group title when entry is null, otherwise a team entry
     * together with its rule flag.
     */
    static class Row {
        final String title;
        final Map<String, Object> entry;
        final boolean lineBelow;

        Row(String title, Map<String, Object> entry, boolean lineBelow) {
            this.title = title;
            this.entry = entry;
            this.lineBelow = lineBelow;
        }
    }

    /**
     * One instance is built per table. fixed decides whether it draws column 0 with the logo or
     * columns 1 onward. The card decoration reads view types from it through getViewType.
     */
    class StandingsAdapter extends RecyclerView.Adapter<StandingsAdapter.VH> implements CardViewDecoration.ViewType {
        private final List<Row> rows;
        private final List<MustacheColumn> columns;
        private final boolean fixed;
        private final ZalsavanTemplateInterpolator interpolator = new ZalsavanTemplateInterpolator();

        StandingsAdapter(List<Row> rows, List<MustacheColumn> columns, boolean fixed) {
            this.rows = rows;
            this.columns = columns;
            this.fixed = fixed;
        }

        @Override
        public int getViewType(int pos) {
            // Positions outside the list count as regular rows, so position -1 or rows.size()
            // return ITEM_TYPE_REGULAR rather than throwing.
            return pos >= 0 && pos < rows.size() && rows.get(pos).entry == null
                    ? StandingsCardDecoration.ITEM_TYPE_HEADER : StandingsCardDecoration.ITEM_TYPE_REGULAR;
        }

        @Override
        public int getItemViewType(int position) {
            // Using the same types as the decoration keeps title holders and entry holders from
            // being reused for each other.
            return getViewType(position);
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            boolean header = viewType == StandingsCardDecoration.ITEM_TYPE_HEADER;
            // Fixed rows fill their table. Scrolling rows are 50dp per scrolling column, so 4
            // columns give 200dp, matching the header cells. Heights are the same in both tables,
            // 30dp for titles and 40dp for entries, which keeps the rows level.
            row.setLayoutParams(new RecyclerView.LayoutParams(fixed ? ViewGroup.LayoutParams.MATCH_PARENT : LibHelper.pxFromDp(50 * (columns.size() - 1)),
                    LibHelper.pxFromDp(header ? 30 : 40)));
            row.setGravity(Gravity.CENTER_VERTICAL);
            return new VH(row, header);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            Row row = rows.get(position);
            // Holders are reused, so the previous listener is cleared first; this leaves title
            // rows unclickable.
            holder.itemView.setOnClickListener(null);
            if (row.entry == null) {
                // Only the fixed table's title holder has a title view; in the scrolling table the
                // row is a blank spacer.
                if (holder.title != null) holder.title.setText(row.title);
                return;
            }
            // Stripes follow the absolute position, title rows included, so an entry's shade
            // depends on how many titles come before it. Both tables compute the same shade for a
            // given row.
            LibHelper.setRowBg(holder.itemView, position % 2 == 0);
            // INVISIBLE rather than GONE keeps the 1dp rule's space, so every entry row keeps the
            // same inner layout.
            holder.line.setVisibility(row.lineBelow ? View.VISIBLE : View.INVISIBLE);
            if (fixed) {
                String text = "";
                String logo = "";
                // Logo pieces are kept out of the text. The first non-empty logo URL is used and
                // any later ones are ignored. The trimmed text goes into the row's single cell.
                for (ZalsavanTemplateInterpolator.StandingsCellComponent c : interpolator.interpolateStandingsTemplate(columns.get(0).value_format, row.entry)) {
                    if (c.isLogo) {
                        if (LibHelper.isEmpty(logo)) logo = c.logoUrl;
                    } else {
                        text += c.displayString;
                    }
                }
                holder.cells.get(0).setText(text.trim());
                // Hidden when no logo was found, so a reused holder does not keep showing the
                // previous team's image.
                holder.logo.setVisibility(LibHelper.isEmpty(logo) ? View.GONE : View.VISIBLE);
                if (!LibHelper.isEmpty(logo)) NetworkImageManager.getInstance().setImage(holder.logo, logo);
            } else {
                for (int c = 1; c < columns.size(); c++) {
                    String text = "";
                    // Here the display string of every piece is joined, logos included, and column
                    // c fills cell c - 1.
                    for (ZalsavanTemplateInterpolator.StandingsCellComponent component : interpolator.interpolateStandingsTemplate(columns.get(c).value_format, row.entry)) {
                        text += component.displayString;
                    }
                    holder.cells.get(c - 1).setText(text.trim());
                }
            }
            final Map<String, Object> entry = row.entry;
            // A tap in either table passes the same entry map to onTeamClicked.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTeamClicked(entry);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        class VH extends RecyclerView.ViewHolder {
            CustomTextView title;
            NetworkImageView logo;
            View line;
            List<CustomTextView> cells = new ArrayList<>();

            VH(LinearLayout row, boolean header) {
                super(row);
                if (header) {
                    // The scrolling table keeps an empty row of the same height beside the title.
                    if (fixed) {
                        title = new CustomTextView(row.getContext());
                        title.setTextStyle(R.style.player_view_header_text);
                        title.setPadding(LibHelper.pxFromDp(8), 0, 0, 0);
                        row.addView(title);
                    }
                    return;
                }
                // Every entry row ends in a thin rule that shows only under a line position.
                LinearLayout cellsRow = new LinearLayout(row.getContext());
                // The row turns vertical, and the cells row takes all the height above the 1dp
                // rule through its weight of 1.
                row.setOrientation(LinearLayout.VERTICAL);
                cellsRow.setGravity(Gravity.CENTER_VERTICAL);
                row.addView(cellsRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                line = new View(row.getContext());
                line.setBackgroundColor(0xff7f7f7f);
                row.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LibHelper.pxFromDp(1)));
                // In the fixed table the only cell is a single-line name next to a 20dp logo, and
                // long names end in an ellipsis.
                if (fixed) {
                    logo = new NetworkImageView(row.getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LibHelper.pxFromDp(20), LibHelper.pxFromDp(20));
                    lp.setMargins(LibHelper.pxFromDp(8), 0, LibHelper.pxFromDp(5), 0);
                    cellsRow.addView(logo, lp);
                    CustomTextView name = new CustomTextView(row.getContext());
                    name.setTextStyle(R.style.player_stats_header_value_text);
                    name.setSingleLine(true);
                    name.setEllipsize(TextUtils.TruncateAt.END);
                    cellsRow.addView(name);
                    cells.add(name);
                } else {
                    // Builds one cell per scrolling column with newCell, so widths and alignment
                    // match the header cells.
                    for (int c = 1; c < columns.size(); c++) {
                        cells.add(newCell(cellsRow, columns.get(c), R.style.player_stats_header_value_text));
                    }
                }
            }
        }
    }
}
