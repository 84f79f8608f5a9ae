/*
 * Shows a vertical list of columns, one for each collapsible item the App holds, where each column
 * is a horizontal, paged list of news posts loaded from a partner feed. SportCategoryFeedsRecycler
 * binds each column and either reuses a CustomPagerAdapter cached under the column's storage id or
 * fetches page 0 through GetDataFromUrl. GetDataResponseImpl parses the reply and installs or
 * extends that adapter. Tapping a post records its adapter in selectedFeedList and opens the
 * details screen, which reads posts back through getMediaUnionItem and asks for more pages near
 * the end. Column order follows the stored list from the App, and a pull-to-refresh discards every
 * adapter and rebuilds the rows.
 */
package com.zalsavan.addison.activity.rotoworld;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.ScoresGlide;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.favorites.DataReorderFragment;
import com.zalsavan.addison.activity.leagues.TeamNewsFragment;
import com.zalsavan.addison.activity.sports_talk.MultimediaDetailsContainerFragment;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.parser.RotoworldResponseParser;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.video.VideoActivity;
import com.zalsavan.addison.view.ZoomOutRecyclerViewLayoutManager;
import com.zalsavan.libaddison.data.GetDataFromUrl;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RotoworldColumnsFragment extends BaseAddisonFragment implements MainActivity.ITabFragmentSelectionChanged, MultimediaDetailsContainerFragment.DetailsFetcher, RotoworldContainerFragment.PlayerSearchListener {

    /**
     * Set while a details-screen page request is in flight; every GetDataResponseImpl outcome
     * clears it, including errors and column loads.
     */
    private boolean loading;
    private RecyclerView rowsRecyclerView;
    private List<String> orderedData;
    /**
     * Scroll state of the vertical column list, saved before a reorder or a post tap and applied
     * once by setUpMainAdapter.
     */
    private Parcelable rowViewState;
    private SportCategoryFeedsRecycler sportCategoryFeedsRecycler;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View loadingProgress;
    /**
     * Adapter of the column whose post was last tapped; getMediaUnionItem and
     * getMediaUnionItemCount read from it, so a post must be tapped before the details screen
     * queries them.
     */
    private CustomPagerAdapter selectedFeedList;
    private List<String> multimediaType = Arrays.asList(new String[]{"player_news"});

    public RotoworldColumnsFragment() {
        Helper.log("RotoworldColumnsFragment", " Constructor ");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((RotoworldContainerFragment) getParentFragment()).playerSearchListeners.add(this);
        return inflater.inflate(R.layout.fragment_sportstalk, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TabFragmentLeagueMenuChangesAware) getParentFragment()).addTabFragmentSelectionChangeListener(this, 1);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Without a connection the spinner is stopped and the current columns are
                    // kept, so an offline pull does not wipe loaded posts.
                    if (!Helper.isInternetConnected()) {
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    // Destroying the adapter first makes runUI take its first-build path, and
                    // every column then refetches page 0 because the per-column cache is gone.
                    cleanUpToRefresh();
                    runUI();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
        rowsRecyclerView = (RecyclerView) view.findViewById(R.id.sports_talk_recycler);
        loadingProgress = view.findViewById(R.id.loading);
        runUI();
    }

    /**
     * Builds the column adapter on the first call, and on later calls reapplies the stored column
     * order to the existing adapter and reattaches it.
     */
    private void runUI() {
        Helper.log("RotoworldColumnsFragment", "runUI called" + " (sportCategoryFeedsRecycler == null) " + (sportCategoryFeedsRecycler == null) + " rowViewState == null " + (rowViewState == null));
        if (sportCategoryFeedsRecycler == null) {
            // Stays null when the App has no collapsible data, which leaves the list hidden below.
            Pair<Object, List<ColumnDataModel>> stfData = null;
            List<CollapsibleItem> data = App.getApp().getRotoworldCollapsibleData();
            if (!Helper.isEmpty(data)) {
                List<ColumnDataModel> stfSummaryDatas = new ArrayList<>();
                for (CollapsibleItem item : data) {
                    stfSummaryDatas.add(new ColumnDataModel(item));
                }
                Pair<Object, List<ColumnDataModel>> favData = new Pair<>(null, stfSummaryDatas);
                stfData = favData;
            }
            if (stfData != null && !Helper.isEmpty(stfData.second)) {
                sportCategoryFeedsRecycler = new SportCategoryFeedsRecycler(stfData.second);
                setUpMainAdapter(sportCategoryFeedsRecycler, stfData.second.size());
            }
        } else {
            // reorder the columns if the stored order has changed
            List<String> favData = App.getApp().getOrderRotoworldColumnsList();
            // Reorders only when a non-empty stored order differs from the last one applied, so
            // repeated calls with the same order do no work.
            if (!Helper.isEmpty(favData) && !favData.equals(orderedData)) {
                orderedData = favData;
                List<ColumnDataModel> dataModels = sportCategoryFeedsRecycler.feedList;
                List<ColumnDataModel> updatedData = new ArrayList<>();
                // Walks the stored ids in order and takes the first column whose super short name
                // matches case-insensitively. For example, the order NFL, NBA over columns NBA,
                // NFL, MLB gives NFL, NBA, and MLB is dropped because no id names it.
                for (String id : orderedData) {
                    for (ColumnDataModel stfData : dataModels) {
                        if (id.equalsIgnoreCase(stfData.getSuperShortName())) {
                            updatedData.add(stfData);
                            break;
                        }
                    }
                }
                sportCategoryFeedsRecycler.feedList = updatedData;
            }
            setUpMainAdapter(sportCategoryFeedsRecycler, sportCategoryFeedsRecycler.getItemCount());
        }
        // Hides the list when no adapter was built or it has no columns.
        if (sportCategoryFeedsRecycler == null || sportCategoryFeedsRecycler.getItemCount() == 0) {
            rowsRecyclerView.setVisibility(View.GONE);
        } else
            rowsRecyclerView.setVisibility(View.VISIBLE);
    }

    private void setUpMainAdapter(SportCategoryFeedsRecycler sportCategoryFeedsRecycler, int size) {
        // Sets the view cache to the column count so row views are kept rather than recycled, and
        // their horizontal lists are not rebound while scrolling.
        rowsRecyclerView.setItemViewCacheSize(size);
        rowsRecyclerView.setAdapter(sportCategoryFeedsRecycler);
        // Applies the saved vertical scroll position once and then clears it, so later calls do
        // not jump back to it.
        if (rowViewState != null) {
            rowsRecyclerView.getLayoutManager().onRestoreInstanceState(rowViewState);
            rowViewState = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((TabFragmentLeagueMenuChangesAware) getParentFragment()).removeTabFragmentSelectionChangeListener(1);
        ((RotoworldContainerFragment) getParentFragment()).playerSearchListeners.remove(this);
    }


    @Override
    public void onTabFragmentSelected() {
        // Acts only after runUI has attached an adapter. Otherwise the next runUI applies the
        // order itself.
        if (sportCategoryFeedsRecycler != null && rowsRecyclerView != null && rowsRecyclerView.getAdapter() != null) {
            List<String> favData = App.getApp().getOrderRotoworldColumnsList();
            if (!Helper.isEmpty(favData) && !favData.equals(orderedData)) {
                if (rowsRecyclerView.getLayoutManager() != null) {
                    // Saved so that the next setUpMainAdapter call restores the vertical position
                    // after the reorder.
                    rowViewState = rowsRecyclerView.getLayoutManager().onSaveInstanceState();
                }
                sportCategoryFeedsRecycler.storeRecyclerState();
                orderedData = favData;
                List<ColumnDataModel> dataModels = sportCategoryFeedsRecycler.feedList;
                List<ColumnDataModel> updatedData = new ArrayList<>();
                for (String id : orderedData) {
                    for (ColumnDataModel stfData : dataModels) {
                        if (id.equalsIgnoreCase(stfData.getSuperShortName())) {
                            updatedData.add(stfData);
                            break;
                        }
                    }
                }
                sportCategoryFeedsRecycler.feedList = updatedData;
                // Rebinds every column, and each one picks its cached adapter back up from
                // sportsSparse rather than refetching.
                rowsRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onTabFragmentReSelected() {
    }

    @Override
    public void onTabFragmentUnSelected() {
    }

    @Override
    public void onFavoritesChanged() {
    }

    @Override
    protected void onInternetChanged(boolean isConnected) {

    }

    @Override
    public MultimediaDetailsContainerFragment.MediaUnion getMediaUnionItem(int position) {
        // The next page is requested once the requested position is within THRESHOLD (3) of the
        // end. With 20 items, position 17 triggers it. The loading flag keeps a second request
        // from starting until updateAdapter or an error clears it.
        if (!loading && (position + THRESHOLD) >= selectedFeedList.getCount()) {
            loading = true;
            // The request targets the tapped column's horizontal list, so the parsed posts are
            // appended to selectedFeedList through updateItems and the details screen sees a
            // larger count.
            String page = String.valueOf(selectedFeedList.viewPager.getAdapter().getItemCount() / 50);
            String FORMAT = "https://www.rotoworld.com/feed-partner-feed/article/%s/PARTNER_KEY?page=%s";
            // parentContext was stored on the adapter when its first page loaded, and it supplies
            // the league option for the next page.
            String url = String.format(FORMAT, selectedFeedList.parentContext.sportsTalkFeed.getLeagueOption(), page);
            new GetDataFromUrl(url, new GetDataResponseImpl(null, selectedFeedList.viewPager)).getData();
        }
        // Reads the position without a bounds check, so callers must stay below
        // getMediaUnionItemCount.
        DataModel dataModel = selectedFeedList.feedList.get(position);
        return new MultimediaDetailsContainerFragment.MediaUnion(dataModel.multiMediaItem);

    }

    @Override
    public int getMediaUnionItemCount() {
        return selectedFeedList.feedList.size();
    }

    /**
     * After destroy the adapter's maps are null, which makes callbacks still in flight for the old
     * adapter return without touching the views.
     */
    private void cleanUpToRefresh() {
        if (sportCategoryFeedsRecycler != null) {
            sportCategoryFeedsRecycler.destroy();
        }
        sportCategoryFeedsRecycler = null;
    }

    /**
     * Shared response handler for first-page loads and appended pages: it parses the feed, wraps
     * each item in a DataModel and then creates or extends the adapter on the given horizontal
     * list.
     */
    class GetDataResponseImpl implements GetDataResponse<String> {
        protected ParentContext parentContext;
        protected RecyclerView viewPager;
        /**
         * Kept as a field so the anonymous subclass in onBindViewHolder can read the parsed items
         * after super.onSuccess returns.
         */
        List<MultiMediaItem> multiMediaItems;

        GetDataResponseImpl(ParentContext parentContext, RecyclerView viewPager) {
            this.viewPager = viewPager;
            this.parentContext = parentContext;
        }

        @Override
        public void onSuccess(String result) {
            // A parse failure is only logged, so multiMediaItems stays as it was and the adapter
            // may receive an empty list.
            try {
                RotoworldResponseParser parser = new RotoworldResponseParser();
                multiMediaItems = parser.parse(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            _onSuccess(multiMediaItems);
        }

        private void _onSuccess(List<MultiMediaItem> multiMediaItems) {

            List<DataModel> dataModels = new ArrayList<>();
            if (!Helper.isEmpty(multiMediaItems)) {
                for (MultiMediaItem item : multiMediaItems) {
                    dataModels.add(new DataModel(item));
                }
            }
            updateAdapter(dataModels);
        }

        void updateAdapter(List<DataModel> dataModels) {
            // Drops the result when the screen is no longer valid, leaving loading as it was.
            if (thisScreenIsInvalidNow()) {
                return;
            }
            loading = false;

            // The list's current adapter decides the path: none means the first page, so a new
            // adapter is created carrying parentContext and the target list, and an existing one
            // gets the items appended.
            CustomPagerAdapter adapter = (CustomPagerAdapter) viewPager.getAdapter();
            if (adapter == null) {
                adapter = new CustomPagerAdapter(viewPager.getContext(),
                        dataModels);
                adapter.parentContext = parentContext;
                adapter.viewPager = viewPager;
                viewPager.setAdapter(adapter);
            } else {
                adapter.updateItems(dataModels);
            }
        }

        @Override
        public void onError(int requestCode, String message) {
            // Clearing the flag lets the next threshold hit in getMediaUnionItem retry the
            // request.
            loading = false;
        }

        @Override
        public void onError(VolleyError error) {
            loading = false;
        }
    }

    /**
     * The first placeholder takes the column's league option and the second the page number.
     */
    static final String FORMAT = "https://www.rotoworld.com/feed-partner-feed/article/%s/PARTNER_KEY?page=%s";
    /**
     * Number of items from the end at which getMediaUnionItem asks for the next page.
     */
    static final int THRESHOLD = 3;

    private static final int PAGE_SIZE = 20;

    /**
     * Outer adapter with one row per column, and each row holds its own horizontal post list.
     */
    class SportCategoryFeedsRecycler extends RecyclerView.Adapter<SportCategoryFeedVH> {

        private List<ColumnDataModel> feedList = new ArrayList<>();

        /**
         * Maps a column's favorite storage id to the adapter that holds its loaded posts, so
         * rebinding a row reuses posts instead of fetching again.
         */
        private HashMap<String, CustomPagerAdapter> sportsSparse;

        /**
         * Per-column scroll states read once and then removed when a cached adapter is reattached.
         */
        private HashMap<String, Parcelable> sportsStatesSparse;

        private void storeRecyclerState() {
        }

        private SportCategoryFeedsRecycler(List<ColumnDataModel> feedList) {
            // Copies the given list, so later reorders replace feedList without changing the
            // caller's list.
            this.feedList.addAll(feedList);
            if (sportsSparse == null || sportsSparse.size() == 0) {
                sportsSparse = new HashMap<>(feedList.size());
            }

        }

        @NonNull
        @Override
        public SportCategoryFeedVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SportCategoryFeedVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.items_favorite_multimedia, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final SportCategoryFeedVH holder, int position) {
            final ColumnDataModel feedData = feedList.get(position);
            holder.titleView.setText(feedList.get(position).getTitle());
            if (!Helper.isEmpty(feedData.getLogoUrl())) {
                holder.logoIV.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance().setImage(holder.logoIV, feedData.getLogoUrl());
            } else {
                holder.logoIV.setVisibility(View.GONE);
            }
            // Detaches whatever column this recycled row showed before, so stale posts are not
            // visible while the new column loads.
            holder.viewPager.setAdapter(null);
            holder.stf = feedData;
            //check in hashmap
            CustomPagerAdapter adapter = sportsSparse.get(feedData.getFavoriteStorageId());//it is newsPostsList for particular sport
            // An adapter with no posts counts as missing, so a column whose first load came back
            // empty is fetched again on the next bind.
            if (adapter == null || adapter.getCount() < 1) {
                holder.loading.setVisibility(View.VISIBLE);
                // Carries the column and its row position into the response, where it becomes the
                // adapter's parentContext.
                ParentContext parentContext = new ParentContext(feedData, position);
                String page = String.valueOf(0);
                String url = String.format(FORMAT, feedData.getLeagueOption(), page);
                new GetDataFromUrl(url, new GetDataResponseImpl(parentContext, holder.viewPager) {
                    @Override
                    public void onSuccess(String result) {
                        // Returns when the view is gone or a refresh has destroyed this adapter,
                        // because sportsSparse is null then.
                        if (thisScreenIsInvalidNow() || sportsSparse == null)
                            return;
                        super.onSuccess(result);
                        holder.loading.setVisibility(View.GONE);
                        // super.onSuccess has just installed the adapter on holder.viewPager, so
                        // reading it back here caches the adapter that holds the posts.
                        sportsSparse.put(parentContext.sportsTalkFeed.getFavoriteStorageId(), (CustomPagerAdapter) holder.viewPager.getAdapter());
                        // The first parsed item's start time becomes the row's update label.
                        if (!Helper.isEmpty(multiMediaItems))
                            holder.updatedTime.setText(LibHelper.getLastUpdatedTime(multiMediaItems.get(0).start_datetime));
                    }

                    @Override
                    public void onError(int requestCode, String message) {
                        super.onError(requestCode, message);
                        holder.loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        holder.loading.setVisibility(View.GONE);
                    }
                }).getData();
            } else {
                // The scroll state must be read from the adapter's previous list before
                // adapter.viewPager is moved to this row.
                Parcelable parcelable;
                if (!Helper.isEmpty(sportsStatesSparse)) {
                    parcelable = sportsStatesSparse.get(feedData.getFavoriteStorageId());
                    sportsStatesSparse.remove(feedData.getFavoriteStorageId());
                } else {
                    parcelable = adapter.viewPager.getLayoutManager().onSaveInstanceState();
                }
                // Pointing the adapter at the new list makes later appends and detail-screen
                // paging target the row that is now visible.
                adapter.viewPager = holder.viewPager;
                holder.viewPager.setAdapter(adapter);
                if (parcelable != null) {
                    holder.viewPager.getLayoutManager().onRestoreInstanceState(parcelable);
                }
                //set updated time
                String updateTime = "";
                // Uses the first entry that has a multimedia item. The label stays empty when none
                // does.
                if (!Helper.isEmpty(adapter.feedList)) {
                    for (int i = 0; i < adapter.feedList.size(); i++) {
                        if (adapter.feedList.get(i).multiMediaItem != null) {
                            updateTime = LibHelper.getLastUpdatedTime(adapter.feedList.get(i).multiMediaItem.start_datetime);
                            break;
                        }
                    }
                }
                holder.updatedTime.setText(updateTime);
            }
        }

        @Override
        public int getItemCount() {
            return feedList == null ? 0 : feedList.size();
        }

        /**
         * Clears and nulls every collection so that callbacks still in flight detect the teardown
         * through the null sportsSparse check.
         */
        private void destroy() {
            if (feedList != null) {
                feedList.clear();
            }
            if (sportsSparse != null) {
                sportsSparse.clear();
            }
            if (sportsStatesSparse != null) {
                sportsStatesSparse.clear();
            }
            feedList = null;
            sportsSparse = null;
            sportsStatesSparse = null;
        }

        @Override
        public void onViewDetachedFromWindow(SportCategoryFeedVH holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onViewAttachedToWindow(SportCategoryFeedVH holder) {
            super.onViewAttachedToWindow(holder);
        }

    }

    /**
     * Wraps a collapsible item as one column, and both the reorder screen and the column rows use
     * it for titles and ids.
     */
    public static class ColumnDataModel implements DataReorderFragment.IData {
        CollapsibleItemDecor item;
        int type = 1;

        public ColumnDataModel(CollapsibleItem item) {
            this.item = new CollapsibleItemDecor(item);
        }

        @Override
        public int getIconId() {
            return -1;
        }

        @Override
        public String getTitle() {
            // The group title with " Columns" appended, for example "NFL Columns" for a group
            // titled NFL.
            return item.getGroupTitle() + " Columns";
        }

        @Override
        public boolean equals(Object obj) {
            return false;
        }

        List<Integer> getLeagueId() {
            // For a "genre" item, the comma-separated league_ids argument is parsed, so "8, 9"
            // gives [8, 9]. A part that is not an integer throws NumberFormatException. Any other
            // type gives a single-element list of the item's id.
            if (item.getCollapsibleItem().type.equalsIgnoreCase("genre")) {
                String[] leagueIds = item.getCollapsibleItem().args.get("league_ids").split(",");
                ArrayList<Integer> ids = new ArrayList<>();
                for (String id : leagueIds) {
                    ids.add(Integer.parseInt(id.trim()));
                }
                return ids;
            }
            return Arrays.asList(item.getId());
        }

        List<Integer> getTeamId() {
            return null;
        }

        /**
         * Returns the same super short name as getSuperShortName, so the adapter cache key and the
         * stored column order use one identifier.
         */
        public String getFavoriteStorageId() {
            return item.getCollapsibleItem().super_short_name;
        }

        public String getSuperShortName() {
            return item.getCollapsibleItem().super_short_name;
        }

        /**
         * League option used in the {@link #FORMAT} feed url; NASCAR is requested as "Nas".
         */
        String getLeagueOption() {
            // The comparison ignores case, so "nascar" is also sent as "Nas".
            if (item.getCollapsibleItem().super_short_name.equalsIgnoreCase("NASCAR")) {
                return "Nas";
            }
            return item.getCollapsibleItem().super_short_name;
        }

        @Override
        public String getLogoUrl() {
            return "";
        }

    }

    /**
     * Per-column context passed into the first-page response and then kept on that column's
     * adapter for building later page URLs.
     */
    static class ParentContext {
        ColumnDataModel sportsTalkFeed;
        int position;

        ParentContext(ColumnDataModel sportsTalkFeed, int position) {
            this.sportsTalkFeed = sportsTalkFeed;
            this.position = position;
        }
    }

    class SportCategoryFeedVH extends RecyclerView.ViewHolder {

        private TextView titleView;
        private RecyclerView viewPager;
        private View loading;
        ColumnDataModel stf;
        NetworkImageView logoIV;
        View title_frame;
        View dividerLine;
        private CustomTextView updatedTime;

        public SportCategoryFeedVH(View itemView, int position) {
            super(itemView);
        }

        /**
         * Sets up the horizontal post list once per row view: cache 15, zoom-out layout, snapping
         * to the start edge and a fixed 135dp height to match the post item height.
         */
        public SportCategoryFeedVH(final View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            logoIV = (NetworkImageView) itemView.findViewById(R.id.item_logo);
            viewPager = (RecyclerView) itemView.findViewById(R.id.sports_item_posts_recycler);
            viewPager.setItemViewCacheSize(15);
            viewPager.setLayoutManager(new ZoomOutRecyclerViewLayoutManager(viewPager.getContext()));
            new GravitySnapHelper(Gravity.START).attachToRecyclerView(viewPager);
            loading = itemView.findViewById(R.id.feed_loading_icon);
            title_frame = itemView.findViewById(R.id.title_frame);
            dividerLine = itemView.findViewById(R.id.divider_line);
            updatedTime = (CustomTextView) itemView.findViewById(R.id.updated_time);
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height = LibHelper.pxFromDp(135.0F);
            // The listener casts the layout manager, so ZoomOutRecyclerViewLayoutManager has to be
            // a LinearLayoutManager.
            viewPager.addOnScrollListener(new TeamNewsFragment.EndlessRecyclerViewScrollListener((LinearLayoutManager) viewPager.getLayoutManager()) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {

                    Helper.log("MemAnaa", "callUrl onLoadMore page " + totalItemsCount);
                    String page1 = String.valueOf(viewPager.getAdapter().getItemCount() / 50);
                    // Uses stf, the column most recently bound to this row, so scrolling fetches
                    // pages for the column that is on screen.
                    String url = String.format(FORMAT, stf.getLeagueOption(), page1);
                    // A null context is enough here because the list already has an adapter, so
                    // the response only appends to it.
                    new GetDataFromUrl(url, new GetDataResponseImpl(null, viewPager)).getData();
                }
            });
        }

    }

    /**
     * Horizontal adapter of posts for one column. It is created on the first page, extended by
     * later pages and kept in sportsSparse across rebinds.
     */
    public class CustomPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Map<String, String> paramsMap = new HashMap<String, String>(2);

        private List<DataModel> feedList;
        private Context mContext;

        private RecyclerView viewPager;
        /**
         * Subtracted from the tapped position before opening details. It is never changed from 0
         * in this class, so the index passes through unchanged.
         */
        private int gamesSize = 0;
        private ParentContext parentContext;
        private int positionInTheRecycler;

        public CustomPagerAdapter(Context context,
                                  List<DataModel> dataModels) {
            mContext = context;
            feedList = new ArrayList<>();
            if (!Helper.isEmpty(dataModels)) {
                feedList.addAll(dataModels);
            }
            paramsMap.put("w", "410");
            paramsMap.put("h", "231");
        }

        /**
         * Appends rather than replaces, which lets pages accumulate. Notification happens even
         * when nothing was added.
         */
        public void updateItems(List<DataModel> dataModels) {
            if (!Helper.isEmpty(dataModels)) {
                feedList.addAll(dataModels);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a multimedia post and type 1 is a game entry.
            return feedList.get(position).multiMediaItem != null ? 0 : 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_multimedia_post_item, parent, false);
            return new RotoworldColumnsFragment.ParticularFeedVH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
            final DataModel data = feedList.get(position);
            // Only ParticularFeedVH holders are filled, and onCreateViewHolder produces that
            // holder for every view type.
            if (viewHolder instanceof ParticularFeedVH) {
                ParticularFeedVH holder = (RotoworldColumnsFragment.ParticularFeedVH) viewHolder;
                MultiMediaItem multiMediaItem = data.multiMediaItem;
                holder.titleView.setText(multiMediaItem.title);
                holder.topView.setVisibility(multiMediaItem.isTopStory() ? View.VISIBLE : View.GONE);
                holder.topLine.setVisibility(View.GONE);
                String imageUrl = Helper.replaceImageUriParameter(multiMediaItem.thumbnail_url);
                // The image URL is stored under a layout-id key on the view.
                holder.imageView.setTag(R.layout.fragment_sports_talk_post_item, imageUrl);
                holder.post_play.setVisibility("video".equalsIgnoreCase(multiMediaItem.type) ? View.VISIBLE : View.GONE);
                // Binding the load to the fragment ties it to the fragment's lifecycle, and
                // onViewRecycled clears it so a reused view does not show the old image.
                ScoresGlide.with(RotoworldColumnsFragment.this)
                        .load(imageUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.imageView);
                //set click listeners after setting data in views
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the vertical scroll state so that it can be restored when this
                        // screen is set up again after the details view.
                        rowViewState = rowsRecyclerView.getLayoutManager().onSaveInstanceState();
                        sportCategoryFeedsRecycler.storeRecyclerState();
                        // Marks this adapter as the list the details screen will page through.
                        selectedFeedList = RotoworldColumnsFragment.CustomPagerAdapter.this;
                        // Reads the position at click time because appended pages or reorders may
                        // have shifted items since binding.
                        DataModel dataModel = feedList.get(viewHolder.getAdapterPosition());
                        if (dataModel.multiMediaItem != null) {
                            MultiMediaItem item = dataModel.multiMediaItem;
                            // Videos open in VideoActivity directly and skip the details
                            // container.
                            if ("video".equalsIgnoreCase(item.type)) {
                                VideoActivity.startVideo(getContext(), item);
                                return;
                            }
                            Fragment fragment = getParentFragment();
                            // Climbs the fragment parents to the first MainActivityFragment,
                            // registers this fragment as the details source and opens details at
                            // the tapped index. Nothing happens if no ancestor is a
                            // MainActivityFragment.
                            while (fragment != null) {
                                if (fragment instanceof MainActivityFragment) {
                                    MainActivityFragment fragment1 = (MainActivityFragment) fragment;
                                    fragment1.setDetailsFetcher(RotoworldColumnsFragment.this);
                                    fragment1.showMultimediaDetails(viewHolder.getAdapterPosition() - gamesSize, MultimediaDetailsContainerFragment.CALLER_ROTOWORLD);
                                    break;
                                }
                                fragment = fragment.getParentFragment();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            if (holder instanceof ParticularFeedVH) {
                ParticularFeedVH vh = (ParticularFeedVH) holder;
                ScoresGlide.with(RotoworldColumnsFragment.this).clear(vh.imageView);
            }
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return feedList != null ? feedList.size() : 0;
        }

        /**
         * Same count as getItemCount, and it is used by the threshold check and the empty-cache
         * test when binding.
         */
        public int getCount() {
            return feedList != null ? feedList.size() : 0;
        }
    }

    class ParticularFeedVH extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView imageView;
        private TextView topView;
        private View topLine;
        private View post_play;

        ParticularFeedVH(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.post_title);
            imageView = (ImageView) itemView.findViewById(R.id.post_image);
            topView = (TextView) itemView.findViewById(R.id.post_top);
            topLine = itemView.findViewById(R.id.top_line);
            post_play = itemView.findViewById(R.id.post_play);
            // Two-line titles and the fixed 135dp height keep every card the same size inside the
            // fixed-height column list.
            titleView.setMaxLines(2);
            itemView.getLayoutParams().height = LibHelper.pxFromDp(135.0F);
        }
    }

    /**
     * Holds either a multimedia post or a game, and each constructor leaves the other field null.
     */
    public static class DataModel {
        MultiMediaItem multiMediaItem;
        Game game;

        DataModel(MultiMediaItem multiMediaItem) {
            this.multiMediaItem = multiMediaItem;
        }

        DataModel(Game game) {
            this.game = game;
        }
    }
}
