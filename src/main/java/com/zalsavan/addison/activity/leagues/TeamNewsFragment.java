/*
 * Shows a paged list of news rows for one team, taken either from a feed URL or from the
 * multimedia API (for a team or for the Olympics), and lends the same rows to the details pager.
 * onCreateView wires the adapter, a scroll listener and a refresh listener, then loads the first
 * page through fetchFreshData. Each successful page either replaces the rows (fresh load) or is
 * appended, the adapter is notified, and showResult settles the spinners and the empty view. The
 * items list and the loading flag are shared by the adapter, by tap handling, and by
 * getMediaUnionItem, which asks for the next page when the pager is within three rows of the end.
 */
package com.zalsavan.addison.activity.leagues;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalsavan.addison.R;
import com.zalsavan.addison.ScoresGlide;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.sports_talk.MultimediaDetailsContainerFragment;
import com.zalsavan.addison.activity.sports_talk.SportsTalkFragment;
import com.zalsavan.addison.data.GetFeedsForSportCategoryVolley;
import com.zalsavan.addison.data.GetMultimediaData;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.ui.multimediarow.MultimediaViewHolder;
import com.zalsavan.addison.video.VideoActivity;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.sportstalk.SportFeed;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Articles about one team from its feed, or (with no feed) its articles and videos or the Olympics
 * news, loaded a page at a time as the list scrolls. An article opens in the details pager, which
 * reads the list through this fetcher; a video plays directly.
 */
public class TeamNewsFragment extends BaseAddisonFragment implements MultimediaDetailsContainerFragment.DetailsFetcher {

    /**
     * Rows asked for per request; a page runs from offset to offset + 20, so offset 40 asks for 40
     * to 60.
     */
    private static final int PAGE_SIZE = 20;

    /** The team's feed the pages come from; empty means the multimedia API. */
    String teamsNewsSourceUrl;
    /**
     * Sent as a one-element team list on non-Olympics API requests; the Olympics factory never
     * sets it, so it reads as 0 there.
     */
    private int teamId;
    /**
     * Picks the Olympics API request and is passed on when an article is selected.
     */
    private boolean isOlympics;
    /**
     * Set when any request starts and cleared in the success callbacks and the API error
     * callbacks; getMediaUnionItem checks it so the pager does not ask for a page twice.
     */
    private boolean loading;
    /**
     * Shared by the adapter and the pager; each row holds exactly one of an API item or a feed
     * story.
     */
    private final List<RecyclerItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View progressBar;
    private View errorView;

    /** Calls onLoadMore once the list shows its last rows and a new page may be asked for. */
    public static abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
        /**
         * A page is asked for once the last visible position plus 5 passes the row count: with 20
         * rows, position 15 gives 20 and waits, position 16 gives 21 and loads.
         */
        private static final int VISIBLE_THRESHOLD = 5;
        private final LinearLayoutManager layoutManager;
        private int currentPage = 0;
        private int previousTotalItemCount = 0;
        /**
         * Starts true, so the first page counts as arrived only once the count grows past 0, e.g.
         * 0 to 20 sets previousTotalItemCount to 20 and clears loading.
         */
        private boolean loading = true;

        public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // A shorter list was reloaded from its start.
            if (totalItemCount < previousTotalItemCount) {
                currentPage = 0;
                previousTotalItemCount = totalItemCount;
                // An empty list keeps waiting for data, while a shorter non-empty list may ask for
                // its next page in this same call.
                loading = totalItemCount == 0;
            }
            // The page asked for has arrived.
            if (loading && totalItemCount > previousTotalItemCount) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }
            if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
                currentPage++;
                loading = true;
                // The current row count is also the offset of the next page.
                onLoadMore(currentPage, totalItemCount);
            }
        }

        public abstract void onLoadMore(int page, int totalItemsCount);
    }

    /** One row of the list: an API item, or a story of the team's feed. */
    public static class RecyclerItem {
        public final MultiMediaItem item;
        public final SportFeed feed;

        RecyclerItem(MultiMediaItem item) {
            this.item = item;
            this.feed = null;
        }

        RecyclerItem(SportFeed feed) {
            this.item = null;
            this.feed = feed;
        }
    }

    public static TeamNewsFragment newInstance(String feedUrl, int teamId) {
        TeamNewsFragment fragment = new TeamNewsFragment();
        Bundle args = new Bundle();
        args.putString("feedUrl", feedUrl);
        args.putInt("teamId", teamId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves teamId out of the arguments, so onCreate reads 0 for it.
     */
    public static TeamNewsFragment newInstance(String feedUrl, boolean isOlympics) {
        TeamNewsFragment fragment = new TeamNewsFragment();
        Bundle args = new Bundle();
        args.putString("feedUrl", feedUrl);
        args.putBoolean("isOlympics", isOlympics);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt and getBoolean give 0 and false for keys a factory did not put.
        teamsNewsSourceUrl = getArguments().getString("feedUrl");
        teamId = getArguments().getInt("teamId");
        isOlympics = getArguments().getBoolean("isOlympics");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_news, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.team_news_recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        progressBar = view.findViewById(R.id.progressbar);
        errorView = view.findViewById(R.id.no_standings_message);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new NewsAdapter());
        recyclerView.addOnScrollListener(new TeamNewsScrollListener(this, layoutManager));
        swipeRefreshLayout.setOnRefreshListener(new TeamNewsRefreshListener(this));
        // The first page always starts at offset 0 and replaces whatever rows exist.
        fetchFreshData(teamsNewsSourceUrl, 0, true);
        return view;
    }

    /** Loads a page from offset; a fresh load replaces the list, otherwise the page is appended. */
    void fetchFreshData(String url, int offset, final boolean fresh) {
        // Set before choosing a source so both paths mark the request as running.
        loading = true;
        // A URL with content selects the team's feed; otherwise the multimedia API is called.
        if (!LibHelper.isEmpty(url)) {
            // The feed URL takes the first and the last index of the page for its two "%s".
            new GetFeedsForSportCategoryVolley(String.format(url, offset, offset + PAGE_SIZE), 0, null) {
                @Override
                protected void onSuccess(List<SportFeed> page) {
                    // Cleared before the screen check so a later request is not held back even if
                    // this view is gone.
                    loading = false;
                    if (thisScreenIsInvalidNow()) return;
                    // Clearing happens only once the new page has arrived, so a pull-to-refresh
                    // keeps the old rows on screen until then.
                    if (fresh) items.clear();
                    // A null page adds nothing but still settles the spinners; an empty list then
                    // shows the error view.
                    if (page != null) {
                        for (SportFeed feed : page) {
                            items.add(new RecyclerItem(feed));
                        }
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                    showResult();
                }
            }.getData();
            // Stops here so the API request is not sent as well.
            return;
        }
        GetDataResponse<List<MultiMediaItem>> response = new GetDataResponse<List<MultiMediaItem>>() {
            @Override
            public void onSuccess(List<MultiMediaItem> page) {
                loading = false;
                if (thisScreenIsInvalidNow()) return;
                if (fresh) items.clear();
                if (page != null) {
                    for (MultiMediaItem item : page) {
                        items.add(new RecyclerItem(item));
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                showResult();
            }

            @Override
            public void onError(VolleyError error) {
                // No rows are touched on failure, so rows loaded earlier stay in the list.
                loading = false;
                if (!thisScreenIsInvalidNow()) showResult();
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Routes coded errors through the VolleyError handler so both end the same way.
                onError(null);
            }
        };
        // The Olympics request names no team and adds a true flag; the team request filters by
        // teamId. Both ask for offset to offset + PAGE_SIZE.
        if (isOlympics) {
            new GetMultimediaData(null, null, LibHelper.MULTI_MEDIA_TYPE_MIXED, offset, offset + PAGE_SIZE, true, response).getData();
        } else {
            new GetMultimediaData(null, Collections.singletonList(teamId), LibHelper.MULTI_MEDIA_TYPE_MIXED, offset, offset + PAGE_SIZE, response).getData();
        }
    }

    /**
     * Shared by every success and API error; the error view appears only when no rows are loaded
     * at all, so a failed later page leaves earlier rows visible.
     */
    private void showResult() {
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Feed rows have no API item, so they always take the details path; only an API item whose
     * type is "video", in any case, opens VideoActivity.
     */
    private void onItemClicked(int position) {
        MultiMediaItem item = items.get(position).item;
        if (item != null && "video".equalsIgnoreCase(item.type)) {
            VideoActivity.startVideo(getContext(), item);
            return;
        }
        // Walks up the parent fragments to the first MainActivityFragment; with none above, the
        // tap does nothing.
        Fragment f = getParentFragment();
        while (f != null) {
            // This fragment is set as details fetcher before the selection is reported, so the
            // pager reads its rows from this list at the tapped position.
            if (f instanceof MainActivityFragment) {
                ((MainActivityFragment) f).setDetailsFetcher(this);
                ((SportsTalkFragment.ISportFeedSelectionListener) f).onSportFeedSelected(null, position, isOlympics);
                return;
            }
            f = f.getParentFragment();
        }
    }

    @Override
    public MultimediaDetailsContainerFragment.MediaUnion getMediaUnionItem(int position) {
        // The pager nears the end of what is loaded, so the next page is asked for.
        if (!loading && position + 3 >= items.size()) {
            // The next page starts at the current row count and is appended: with 20 rows,
            // position 17 gives 17 + 3 >= 20 and asks for offset 20.
            fetchFreshData(teamsNewsSourceUrl, items.size(), false);
        }
        // A position past the loaded rows gets an empty MediaUnion instead of an index error.
        if (position >= items.size()) {
            return new MultimediaDetailsContainerFragment.MediaUnion();
        }
        RecyclerItem row = items.get(position);
        // A feed story wins over an API item; each row holds only one of them.
        return row.feed != null ? new MultimediaDetailsContainerFragment.MediaUnion(row.feed)
                : new MultimediaDetailsContainerFragment.MediaUnion(row.item);
    }

    @Override
    public int getMediaUnionItemCount() {
        // Grows as appended pages arrive, so the pager's count moves with the list.
        return items.size();
    }

    /**
     * Connectivity changes are ignored here.
     */
    @Override
    protected void onInternetChanged(boolean isConnected) {

    }

    class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Feed rows use this type; every other row uses MultimediaViewHolder.TYPE_GAME_ARTICLES.
         */
        private static final int TYPE_FEED = 100;

        @Override
        public int getItemViewType(int position) {
            return items.get(position).feed != null ? TYPE_FEED : MultimediaViewHolder.TYPE_GAME_ARTICLES;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Feed rows get a bare ViewHolder over the post layout, and their views are looked up
            // again at each bind; API rows come from MultimediaViewHolder.
            final RecyclerView.ViewHolder holder = viewType == TYPE_FEED
                    ? new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_sports_talk_post_item, parent, false)) {
                    }
                    : MultimediaViewHolder.createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time so it matches the current list;
                    // NO_POSITION, such as during a data change, is skipped.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClicked(holder.getAdapterPosition());
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SportFeed feed = items.get(position).feed;
            // The cast relies on getItemViewType giving API rows a MultimediaViewHolder type; feed
            // rows render their title as HTML below.
            if (feed == null) {
                ((MultimediaViewHolder) holder).bindData(items.get(position).item, position);
                return;
            }
            ((TextView) holder.itemView.findViewById(R.id.post_title)).setText(Html.fromHtml(feed.title));
            // The top-story marker is hidden for ordinary stories so a reused row does not keep
            // it.
            holder.itemView.findViewById(R.id.post_top).setVisibility(feed.isATopStory ? View.VISIBLE : View.GONE);
            // The image link goes through Helper.replaceImageUriParameter before Glide loads it
            // into the row.
            ScoresGlide.with(holder.itemView).load(Helper.replaceImageUriParameter(feed.imageLink))
                    .into((ImageView) holder.itemView.findViewById(R.id.post_image));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
