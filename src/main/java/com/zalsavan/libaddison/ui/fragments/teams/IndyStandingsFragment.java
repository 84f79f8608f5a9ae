/*
 * Fetches either one race's leaderboard or the season standings and renders the result as a single
 * table of text rows, with an optional glossary below it. getLeaderBoardData picks the request
 * from the arguments. Its callbacks turn the response into columns and rows and hand them to
 * bindData. bindData builds a header row plus one row per driver and passes the list to the
 * scrolling table. onCreateView builds the view and starts the first load, and pull-to-refresh
 * repeats the same load. Every callback ends in bindData, which stops the refresh spinner and
 * hides the progress bar.
 */
package com.zalsavan.libaddison.ui.fragments.teams;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetLeaderboardData;
import com.zalsavan.libaddison.data.GetStandingsData;
import com.zalsavan.libaddison.model.Leaderboard;
import com.zalsavan.libaddison.model.MustacheColumn;
import com.zalsavan.libaddison.model.leagues.Standings;
import com.zalsavan.libaddison.util.ZalsavanTemplateInterpolator;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.stylable.CustomTextView;
import com.zalsavan.libaddison.views.util.player.HorizontalScrollingRecycler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IndyCar table of drivers. Built with standings args it shows the season standings; with a
 * "game_id" argument (the race leaderboard) it shows that race's leaderboard.
 */
public class IndyStandingsFragment extends Fragment {

    /**
     * bindData stops this spinner after every load, whether it succeeded or failed.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;
    private HorizontalScrollingRecycler table;
    private CustomTextView glossary;
    private View progressBar;
    /**
     * Query arguments for the standings request, rebuilt from JSON in onCreate. They stay null
     * when no "args" string was passed.
     */
    private HashMap<String, String> args;
    /**
     * When false, the glossary stays hidden even if the response carries glossary lines.
     */
    private boolean showGlossary;

    /**
     * The map travels as a JSON string because a Bundle has no slot for a generic map; onCreate
     * turns it back into a HashMap. The league ids and the glossary flag are stored beside it.
     */
    public static IndyStandingsFragment newInstance(HashMap<String, String> args, int leagueId, int lgId, boolean showGlossary) {
        IndyStandingsFragment fragment = new IndyStandingsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("args", new Gson().toJson(args));
        bundle.putInt("leagueId", leagueId);
        bundle.putInt("leagueGroupId", lgId);
        bundle.putBoolean("showGlossary", showGlossary);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getArguments().getString("args");
        if (json != null) {
            // Gson needs the full generic type of the map to rebuild it, and the token's getType()
            // supplies that type.
            args = new Gson().fromJson(json, new IndyStandingsTypeToken(this).getType());
        }
        showGlossary = getArguments().getBoolean("showGlossary");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_indy_standings, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        progressBar = view.findViewById(R.id.progressbar);
        glossary = (CustomTextView) view.findViewById(R.id.standings_glossary);
        table = new HorizontalScrollingRecycler(view);
        table.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                // A pull may start a refresh only when the list is already at its top. While the
                // recycler is hidden the check returns false, so a pull is allowed then.
                return table.recyclerView.isShown() && table.recyclerView.canScrollVertically(-1);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLeaderBoardData();
            }
        });
        // The first load starts as soon as the view exists. Its result arrives later through
        // bindData, which first checks that the view is still there.
        getLeaderBoardData();
        return view;
    }

    /** Loads the race leaderboard when a game is given, otherwise the standings. */
    protected void getLeaderBoardData() {
        // A "game_id" argument takes priority: when it is present, the standings args are not used
        // at all.
        if (getArguments().containsKey("game_id")) {
            new GetLeaderboardData(getArguments().getInt("game_id"), new Response<Leaderboard>() {
                @Override
                public void onSuccess(Leaderboard data) {
                    // A null leaderboard passes null columns and rows, which leaves bindData with
                    // no items. This path passes no glossary.
                    bindData(data == null ? null : data.columns, data == null ? null : data.drivers, null);
                }
            }).getData();
        } else {
            new GetStandingsData(args, new Response<Standings>() {
                @Override
                public void onSuccess(Standings data) {
                    // Standings come in groups. Their entries are joined in group order into one
                    // list and the group titles are dropped. With 3 entries in the first group and
                    // 2 in the second, this gives 5 rows, and the second group starts at the
                    // fourth row.
                    List<Map<String, Object>> entries = new ArrayList<>();
                    if (data != null && data.data != null) {
                        for (Standings.Data group : data.data) {
                            if (group.entries != null) entries.addAll(group.entries);
                        }
                    }
                    bindData(data == null ? null : data.columns, entries, data == null ? null : data.glossary);
                }
            }).getData();
        }
    }

    private void bindData(List<MustacheColumn> columns, List<Map<String, Object>> rows, List<String> glossaryLines) {
        // Responses can arrive after the view is destroyed. Returning here keeps the callbacks
        // from touching released views.
        if (getView() == null) return;
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        List<HorizontalScrollingRecycler.Data> items = new ArrayList<>();
        // Without columns or rows the item list stays empty, and the table is still bound, with an
        // empty list.
        if (!LibHelper.isEmpty(columns) && rows != null) {
            // The header row comes first and holds the column names, with null names shown as
            // empty cells. For example, 4 columns and 10 drivers give 11 items, each holding 4
            // strings.
            HorizontalScrollingRecycler.Data header = new HorizontalScrollingRecycler.Data();
            header.items = new String[columns.size()];
            for (int c = 0; c < columns.size(); c++) {
                header.items[c] = columns.get(c).name == null ? "" : columns.get(c).name;
            }
            items.add(header);
            ZalsavanTemplateInterpolator interpolator = new ZalsavanTemplateInterpolator();
            for (Map<String, Object> row : rows) {
                HorizontalScrollingRecycler.Data data = new HorizontalScrollingRecycler.Data();
                data.items = new String[columns.size()];
                for (int c = 0; c < columns.size(); c++) {
                    String text = "";
                    // Each column's value_format is interpolated against the row map. The pieces
                    // are joined in order, logo pieces included, and the joined text is trimmed
                    // before it is stored.
                    for (ZalsavanTemplateInterpolator.StandingsCellComponent component : interpolator.interpolateStandingsTemplate(columns.get(c).value_format, row)) {
                        // The first logo of the row goes to the logo beside the first column.
                        if (component.isLogo && data.url == null && !LibHelper.isEmpty(component.logoUrl)) {
                            data.url = component.logoUrl;
                        }
                        text += component.displayString;
                    }
                    data.items[c] = text.trim();
                }
                items.add(data);
            }
        }
        table.bindData(getResources().getDisplayMetrics(), items);
        // Only the standings path passes glossary lines, because the leaderboard path gives null.
        // The lines are joined one entry per line.
        if (showGlossary && !LibHelper.isEmpty(glossaryLines)) {
            glossary.setText(TextUtils.join("\n", glossaryLines));
            glossary.setVisibility(View.VISIBLE);
        } else {
            glossary.setVisibility(View.GONE);
        }
    }

    /** Both errors show the empty table with its no-data message. */
    private abstract class Response<T> implements GetDataResponse<T> {
        /**
         * Subclasses supply only onSuccess. Both error paths reuse bindData, so the spinner and
         * progress bar are cleared there as well.
         */
        @Override
        public void onError(VolleyError error) {
            bindData(null, null, null);
        }

        @Override
        public void onError(int errorCode, String msg) {
            bindData(null, null, null);
        }
    }
}
