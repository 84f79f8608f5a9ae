/*
 * Shows the roster held by its parent RosterContainerFragment as a sectioned, fast-scrollable
 * list. When its view is created, it registers an observer and a tab-selection callback with the
 * container and asks the container to load. loadDataFromServer later turns the container's
 * rosterData into row objects, picks a section for each, and installs a new adapter with a
 * sticky-header decoration. The adapter gives the same section text to the headers and to the
 * fast-scroll bubble. Tapping a row asks the container to toggle that player as a favorite and
 * redraws the row's star; onDestroyView undoes both registrations.
 */
package com.zalsavan.libaddison.ui.fragments.teams.details;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.model.leagues.RosterDataModel;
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

/**
 * The roster list of a RosterContainerFragment: players under sticky section headers (positions,
 * or last-name initials when the response has no positions) with a fast scroller. A row shows
 * whether the player is a favorite.
 */
public class RosterFragment extends Fragment {

    /** Told by the container when a fetch starts and when its data has changed. */
    public interface IRefreshObserver {
        void onDataChanged();

        void onStartDataFetch();
    }

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerViewFastScroller fastScroller;
    private RecyclerView recyclerView;
    private View progressBar;
    private View errorView;
    /**
     * One observer object lasts the fragment's whole life, so the same instance that was added can
     * be removed in onDestroyView.
     */
    private final IRefreshObserver refreshObserver = new RosterFragmentRefreshObserver(this);

    private RosterContainerFragment getContainer() {
        // Requires the parent to be a RosterContainerFragment; a parent of any other type fails
        // the cast.
        return (RosterContainerFragment) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_roster, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        recyclerView = (RecyclerView) view.findViewById(R.id.roster_recycler);
        progressBar = view.findViewById(R.id.progressbar);
        errorView = view.findViewById(R.id.no_standings_message);
        fastScroller = (RecyclerViewFastScroller) view.findViewById(R.id.fastscroller);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setViewsToUse(R.layout.recycler_fast_scroll_bubble, R.id.fastscroller_bubble, R.id.fastscroller_handle);
        fastScroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pull-to-refresh stays off while the handle is held.
                int action = event.getAction();
                // The scroller handles the event first. Refresh is enabled again on release or
                // cancel, or at once when the scroller ignores the touch, so a drag on the handle
                // is not read as a pull.
                boolean handled = v.onTouchEvent(event);
                swipeRefreshLayout.setEnabled(!handled || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
                return handled;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The container refetches, and both the start and the result go to the observers
                // it holds, including the one registered below.
                getContainer().loadData();
            }
        });
        // Paired with removeObserver in onDestroyView, so a destroyed view stops receiving
        // results.
        getContainer().addObserver(refreshObserver);
        // Favorites may change in a sibling tab, so rows are rebound when this tab comes back.
        getContainer().sparseArray.put(0, new RosterContainerFragment.TabSelection() {
            @Override
            public void onTabSelected() {
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        // Each new view triggers a fresh fetch, even when the container already holds data.
        getContainer().loadData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContainer().removeObserver(refreshObserver);
        // Removes key 0, the same key that onCreateView put.
        getContainer().sparseArray.remove(0);
    }

    /** Shows the roster the container last received from the server. */
    void loadDataFromServer() {
        // Reads whatever the container stored last. A null roster, as left by an error, shows the
        // message instead of the list.
        progressBar.setVisibility(View.GONE);
        RosterDataModel data = getContainer().rosterData;
        if (data == null || LibHelper.isEmpty(data.roster)) {
            recyclerView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        Map<String, String> positions = new HashMap<>();
        // With positions, sections are the position names looked up by each player's
        // depth_position, and rows keep the server's order. Without positions, the roster is
        // sorted by name_sort with a US collator, treating null as an empty string, so players
        // sharing an initial sit together.
        if (!LibHelper.isEmpty(data.positions)) {
            for (RosterDataModel.Positions p : data.positions) {
                positions.put(p.alias, p.name);
            }
        } else {
            // Initial-letter sections need the rows in name order.
            final Collator collator = Collator.getInstance(Locale.US);
            // Sorts the container's list in place, so its rosterData is reordered as well.
            Collections.sort(data.roster, new Comparator<RosterDataModel.Roster>() {
                @Override
                public int compare(RosterDataModel.Roster lhs, RosterDataModel.Roster rhs) {
                    return collator.compare(lhs.name_sort == null ? "" : lhs.name_sort, rhs.name_sort == null ? "" : rhs.name_sort);
                }
            });
        }
        List<RosterRecyclerData> items = new ArrayList<>();
        for (RosterDataModel.Roster roster : data.roster) {
            items.add(new RosterRecyclerData(roster, positions));
        }
        RosterAdapter adapter = new RosterAdapter(items);
        recyclerView.setAdapter(adapter);
        // At most one decoration is removed and the new one is inserted at index 0, so a reload
        // replaces the previous sticky headers rather than adding another set.
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter), 0);
    }

    /** One player row with its section. */
    public static class RosterRecyclerData {
        public RosterDataModel.Roster original;
        /**
         * The row text is copied once from the roster entry. original is kept for the favorite
         * lookup and for the toggle.
         */
        String rank;
        String name;
        String position;
        String status;
        String stats;
        String section;

        RosterRecyclerData(RosterDataModel.Roster roster, Map<String, String> positions) {
            original = roster;
            rank = roster.number;
            name = roster.display_name;
            position = roster.position;
            stats = roster.getFormattedStats();
            // The status reads as code, a space, then the description. Without a status it stays
            // null, and the row hides its status view.
            if (roster.status != null) {
                status = roster.status.code + " " + roster.status.description;
            }
            if (positions.isEmpty()) {
                // NFD splits an accented letter into a base letter plus a mark, so "Émile" gives
                // section "E". An empty or null name_sort gives an empty section.
                section = LibHelper.isEmpty(roster.name_sort) ? "" : Normalizer.normalize(roster.name_sort, Normalizer.Form.NFD).substring(0, 1);
            } else {
                // A depth_position missing from the map gets an empty section rather than null,
                // which the hashCode call in getHeaderId relies on.
                section = positions.containsKey(roster.depth_position) ? positions.get(roster.depth_position) : "";
            }
        }
    }

    static class HeaderVH extends RecyclerView.ViewHolder {
        final CustomTextView textView;

        HeaderVH(View itemView) {
            super(itemView);
            // Reuses the player row layout: only the rank view stays, restyled as the section
            // title, and every other view is hidden.
            itemView.setBackgroundResource(R.color.roster_sticky_header_bg);
            textView = (CustomTextView) itemView.findViewById(R.id.roster_rank);
            textView.setTextStyle(R.style.roster_item_row_sticky_header);
            textView.setMaxEms(10);
            itemView.findViewById(R.id.roster_name).setVisibility(View.GONE);
            itemView.findViewById(R.id.roster_status).setVisibility(View.GONE);
            itemView.findViewById(R.id.roster_position).setVisibility(View.GONE);
            itemView.findViewById(R.id.roster_stats).setVisibility(View.GONE);
            itemView.findViewById(R.id.roster_favorite).setVisibility(View.GONE);
        }
    }

    class VH extends RecyclerView.ViewHolder {
        final CustomTextView rank, name, status, position, stats;
        final ImageView favorite;

        VH(View itemView) {
            super(itemView);
            rank = (CustomTextView) itemView.findViewById(R.id.roster_rank);
            name = (CustomTextView) itemView.findViewById(R.id.roster_name);
            status = (CustomTextView) itemView.findViewById(R.id.roster_status);
            position = (CustomTextView) itemView.findViewById(R.id.roster_position);
            stats = (CustomTextView) itemView.findViewById(R.id.roster_stats);
            favorite = (ImageView) itemView.findViewById(R.id.roster_favorite);
        }

        void bind(RosterRecyclerData data, int pos) {
            LibHelper.setRowBg(itemView, pos % 2 == 0);
            rank.setText(data.rank);
            name.setText(data.name);
            status.setVisibility(LibHelper.isEmpty(data.status) ? View.GONE : View.VISIBLE);
            status.setText(data.status);
            position.setText(data.position);
            stats.setText(data.stats);
            // The star is read from the app's favorites on every bind, so notifying the adapter is
            // enough to refresh it after a change.
            boolean isFavorite = AddisonLibApp.getApp().getFavoritePlayerById(data.original.id) != null;
            favorite.setImageResource(isFavorite ? R.drawable.star_filled : R.drawable.star_open);
        }
    }

    class RosterAdapter extends RecyclerView.Adapter<VH> implements StickyHeaderAdapter<HeaderVH>,
            RecyclerViewFastScroller.BubbleTextGetter {
        private final List<RosterRecyclerData> items;

        RosterAdapter(List<RosterRecyclerData> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final VH holder = new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leagues_details_roster, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time. NO_POSITION means the row is in the middle
                    // of an update, and the tap is dropped.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    getContainer().onItemClicked(items.get(pos));
                    // Rebinds only this row, so its star reflects the toggle.
                    notifyItemChanged(pos);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            holder.bind(items.get(position), position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public String getTextToShowInBubble(int pos) {
            // The bubble shows the section of the row at the scroll position, matching the sticky
            // header text.
            return items.get(pos).section;
        }

        @Override
        public long getHeaderId(int position) {
            // Equal section texts give equal ids, so a section keeps one header.
            return items.get(position).section.hashCode();
        }

        @Override
        public HeaderVH onCreateHeaderViewHolder(ViewGroup parent) {
            return new HeaderVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leagues_details_roster, parent, false));
        }

        @Override
        public void onBindHeaderViewHolder(HeaderVH holder, int position) {
            holder.textView.setText(items.get(position).section);
        }
    }
}
