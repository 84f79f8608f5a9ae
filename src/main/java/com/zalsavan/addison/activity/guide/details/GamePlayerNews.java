/*
 * Shows player news for one game in a list with a single sticky header whose three labels filter
 * by first team, second team or both. newInstance stores the game as Gson JSON in the arguments,
 * and onCreate parses it back into the game id, team ids, team aliases and a three-entry team
 * list. Both the header highlight and the adapter's sort follow clickedViewId, which header clicks
 * and setSelectedTab change. While its view exists, the fragment stays registered with a parent
 * GameDetailsContainerFragment under its tab position.
 */
package com.zalsavan.addison.activity.guide.details;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.rotoworld.FilteredTabFragment;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.sticky.StickyHeaderDecorationWithCardView;
import com.zalsavan.addison.util.sticky.StickyHeaderUtility;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.Team;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Instrumented
public class GamePlayerNews extends FilteredTabFragment {
    /**
     * Kept from getItemDecoration so that a header click can clear the cached header and force a
     * rebind with the new highlight.
     */
    private StickyHeaderDecorationWithCardView decor;
    private String gameId;
    private int position;
    /**
     * Resource id of the selected header label; the constructor starts it at both_team, so the
     * combined label is highlighted first.
     */
    private int clickedViewId;
    private List<Team> teams;
    private List<Integer> teamIds;
    private List<String> teamNames;

    public GamePlayerNews() {
        super();
        this.clickedViewId = R.id.both_team;
        this.teams = new ArrayList<Team>();
    }

    public static GamePlayerNews newInstance(final GameDataModel gameDataModel, final int n) {
        final GamePlayerNews gamePlayerNews = new GamePlayerNews();
        final Bundle bundle = new Bundle();
        // The model travels as JSON inside the arguments Bundle, and onCreate reads it back under
        // the same key.
        bundle.putString("gameDataModel", GsonInstrumentation.toJson(new Gson(), gameDataModel));
        bundle.putInt("position", n);
        gamePlayerNews.setArguments(bundle);
        return gamePlayerNews;
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration(final StickyHeaderAdapter stickyHeaderAdapter) {
        return this.decor = new StickyHeaderDecorationWithCardView(stickyHeaderAdapter);
    }

    @Override
    protected long getHeaderId(final int n) {
        return 2L;
    }

    @Override
    public List<Integer> getTeamIds() {
        return this.teamIds;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderVH(final ViewGroup viewGroup) {
        return new PlayerNewsItemVH(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_header_news_slider, viewGroup, false));
    }

    @Override
    protected void onBindHeaderViewHolder(final RecyclerView.ViewHolder viewHolder, final int n) {
        final PlayerNewsItemVH playerNewsItemVH = (PlayerNewsItemVH) viewHolder;
        // The header layout holds both a plain title and the team toggles, and this fragment shows
        // only the toggles.
        playerNewsItemVH.otherContainer.setVisibility(View.VISIBLE);
        playerNewsItemVH.headerContainer.setVisibility(View.GONE);
        playerNewsItemVH.bindData(this.teamNames);
        playerNewsItemVH.handleSelection(this.clickedViewId);
    }

    @Override
    protected List<Team> getTeams() {
        return this.teams;
    }

    @Override
    protected HashMap<String, String> getRequiredParams() {
        // Returns null once the adapter holds any item, and builds the map only while the list is
        // empty. For team ids [12, 34] the map sends team_ids "12,34", types player_news and the
        // game id.
        if (((this.dataListView.getAdapter() == null) ? 0 : this.dataListView.getAdapter().getItemCount()) > 0) {
            return null;
        }
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("team_ids", TextUtils.join(",", this.teamIds));
        hashMap.put("types", "player_news");
        hashMap.put("game_id", this.gameId);
        return hashMap;
    }

    @Override
    protected RecyclerView.OnItemTouchListener getDecorationTouchListener(final RecyclerView recyclerView, final FilteredTabFragment.NewsAdapter adapter) {
        // this.decor is passed as it is at this moment, so getItemDecoration must already have run
        // for the listener to get the decoration.
        return new StickyHeaderUtility.StickyHeadersTouchListener(recyclerView, this.decor, new StickyHeaderUtility.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(final View view, final int n, final long n2, final int clicked) {
                // Only positive ids count as a label click, and anything else leaves the selection
                // and order unchanged. A click clears the header cache so the next draw rebinds
                // the header with the new highlight, and the adapter re-sorts for the chosen team
                // before redrawing.
                if (clicked > 0) {
                    GamePlayerNews.this.clickedViewId = clicked;
                    GamePlayerNews.this.decor.clearHeaderCache();
                    adapter.clicked = clicked;
                    adapter.sortData();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void setSelectedTab(final int clickedViewId) {
        this.clickedViewId = clickedViewId;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Requires the arguments set by newInstance, because without them getArguments is null and
        // this line throws.
        final GameDataModel gameDataModel = (GameDataModel) GsonInstrumentation.fromJson(new Gson(), this.getArguments().getString("gameDataModel"), GameDataModel.class);
        this.gameId = String.valueOf(gameDataModel.id);
        this.teamIds = gameDataModel.teams.ids;
        this.teamNames = gameDataModel.teams.aliases;
        this.position = this.getArguments().getInt("position");
        // The first entry is a synthetic All Teams choice. The next two copy index 0 and index 1
        // of the game's logos, names and ids, so the model must list at least two teams.
        final Team team = new Team();
        team.teamShortName = "All Teams";
        team.teamAlias = "Team";
        final Team team2 = new Team();
        final Team team3 = new Team();
        team2.logoUrl = gameDataModel.teams.logo_urls.get(0);
        team3.logoUrl = gameDataModel.teams.logo_urls.get(1);
        team2.teamName = gameDataModel.teams.names.get(0);
        team3.teamName = gameDataModel.teams.names.get(1);
        team2.teamId = gameDataModel.teams.ids.get(0);
        team3.teamId = gameDataModel.teams.ids.get(1);
        team2.leagueId = gameDataModel.league_id;
        team3.leagueId = gameDataModel.league_id;
        this.teams.add(team);
        this.teams.add(team2);
        this.teams.add(team3);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle bundle) {
        super.onViewCreated(view, bundle);
        view.findViewById(R.id.league_draft_filter_layout).setVisibility(View.GONE);
        // Registered under its tab position, and onDestroyView removes it by the same key, so the
        // registration lasts only while the view exists.
        if (this.getParentFragment() instanceof GameDetailsContainerFragment) {
            ((GameDetailsContainerFragment) this.getParentFragment()).addTabFragmentSelectionChangeListener(this, this.position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.getParentFragment() instanceof GameDetailsContainerFragment) {
            ((GameDetailsContainerFragment) this.getParentFragment()).removeTabFragmentSelectionChangeListener(this.position);
        }
    }

    static class PlayerNewsItemVH extends RecyclerView.ViewHolder {
        TextView left;
        TextView right;
        TextView center;
        TextView headerContainer;
        View otherContainer;
        @ColorInt
        private int secondaryColor;
        @ColorInt
        private int primaryColor;

        PlayerNewsItemVH(final View view) {
            super(view);
            this.left = (TextView) view.findViewById(R.id.first_team);
            this.right = (TextView) view.findViewById(R.id.second_team);
            this.center = (TextView) view.findViewById(R.id.both_team);
            this.headerContainer = (TextView) view.findViewById(R.id.articles_header);
            this.otherContainer = view.findViewById(R.id.articles_others);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                }
            });
            // Colors are read by their index in this array, primary at 0 and secondary at 1, and
            // fall back to opaque black when the theme defines neither. recycle returns the
            // TypedArray for reuse.
            final TypedArray obtainStyledAttributes = view.getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary, android.R.attr.textColorSecondary});
            this.primaryColor = obtainStyledAttributes.getColor(0, -16777216);
            this.secondaryColor = obtainStyledAttributes.getColor(1, -16777216);
            obtainStyledAttributes.recycle();
        }

        void bindData(final List<String> list) {
            // A non-empty list must hold two names, one for the left label and one for the right;
            // the center label keeps its layout text.
            if (!Helper.isEmpty(list)) {
                this.left.setText(list.get(0));
                this.right.setText(list.get(1));
            }
        }

        /**
         * The matching label gets the primary color and the other two get the secondary color; an
         * id other than these three leaves the colors unchanged.
         */
        void handleSelection(final int n) {
            if (n == R.id.first_team) {
                this.left.setTextColor(this.primaryColor);
                this.right.setTextColor(this.secondaryColor);
                this.center.setTextColor(this.secondaryColor);
            } else if (n == R.id.second_team) {
                this.left.setTextColor(this.secondaryColor);
                this.right.setTextColor(this.primaryColor);
                this.center.setTextColor(this.secondaryColor);
            } else if (n == R.id.both_team) {
                this.left.setTextColor(this.secondaryColor);
                this.right.setTextColor(this.secondaryColor);
                this.center.setTextColor(this.primaryColor);
            }
        }
    }
}
