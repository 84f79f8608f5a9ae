/*
 * Loads pages of multimedia items (videos, player news, or articles/mixed feed) through
 * GetMultimediaData and shows them in a horizontally snapping RecyclerView, while also serving
 * single items to a details screen through the DetailsFetcher interface. The constructor reads
 * request settings from the Bundle; bindView must run before bindData, because bindData and every
 * response callback use the RecyclerView that bindView captures. The adapter, the loading flag and
 * the saved scroll state outlive a rebind, so a new view reuses the already fetched items instead
 * of refetching. destroy drops the view, adapter and context, after which late responses are
 * ignored.
 */
package com.zalsavan.addison.activity.guide.details;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.leagues.TeamNewsFragment;
import com.zalsavan.addison.activity.sports_talk.MultimediaDetailsContainerFragment;
import com.zalsavan.addison.activity.sports_talk.SportsTalkFragment;
import com.zalsavan.addison.data.GetMultimediaData;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.ui.multimediarow.MultimediaViewHolder;
import com.zalsavan.addison.util.ui.multimediarow.RotoworldNewsVH;
import com.zalsavan.addison.video.VideoActivity;
import com.zalsavan.addison.view.ZoomOutRecyclerViewLayoutManager;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultimediaDataFetchHelper implements MultimediaDetailsContainerFragment.DetailsFetcher {

    /**
     * Each request asks for the range startIndex to startIndex + PAGE_SIZE, e.g. startIndex 30
     * requests 30 to 45.
     */
    private static final int PAGE_SIZE = 15;
    private View loadingIcon;
    private CustomPagerAdapter adapter;
    private RecyclerView videoPage;
    private ArrayList<Integer> team_ids;
    private int gameId;
    // 2: videos, 3: player news, otherwise articles
    private int dataType;
    private int startOrientation;
    /**
     * Fraction of the screen width taken by one item; see bindView for how it is derived.
     */
    private float width;
    private CustomTextView errorView;
    private boolean endless;
    private boolean hasMixed;
    /**
     * Scroll state of the previously bound RecyclerView, saved in bindView when the view is
     * replaced and restored in bindData.
     */
    private Parcelable state;
    /**
     * Weak so this helper does not keep the fragment alive; bindData sets it and the click
     * handlers walk up its parent chain from here.
     */
    private WeakReference<Fragment> parentFragment;
    private boolean isOlympic;
    /**
     * True while a page requested from getMediaUnionItem is in flight, so repeated calls near the
     * end do not queue duplicate requests; every callback path resets it.
     */
    private boolean loading;
    private Context context;
    /**
     * Teams keyed by team id, used to attach a team to each player-news item handed to the details
     * screen.
     */
    private SparseArray<Team> sparseArray;

    /**
     * Absent Bundle keys give 0 for gameId, false for the flags and null for team_ids; a null
     * team_ids disables the favorite sorting and the favorite icon below.
     */
    public MultimediaDataFetchHelper(Context context, Bundle args, SparseArray<Team> sparseArray, int dataType) {
        gameId = args.getInt("gameId");
        endless = args.getBoolean("endless");
        hasMixed = args.getBoolean("hasMixed");
        isOlympic = args.getBoolean("isOlympic");
        team_ids = args.getIntegerArrayList("team_ids");
        this.context = context;
        this.dataType = dataType;
        this.sparseArray = sparseArray;
    }

    /**
     * After this, bindData starts a fresh load because the adapter is null, and a response still
     * in flight returns early because videoPage is null.
     */
    public void destroy(){
        adapter = null;
        if(parentFragment != null) {
            parentFragment.clear();
        }
        context = null;
        videoPage = null;
    }

    public void bindView(View view){

        // Kept so onConfigurationChanged can tell whether the orientation really changed.
        startOrientation = view.getResources().getConfiguration().orientation;

        if(dataType == 3){
            width = 0.75f;
        } else {
            // Equal to the item dimension divided by the screen width, e.g. a 810 px item on a
            // 1080 px screen gives 1 / (1080 / 810) = 0.75, the same fixed value used for player
            // news.
            width = 1f / (view.getResources().getDisplayMetrics().widthPixels / view.getResources().getDimension(R.dimen.sports_talk_main_video_width));
        }

        loadingIcon = view.findViewById(R.id.feed_loading_icon);
        // Only a rebind has an old RecyclerView; its scroll position is saved before the field is
        // overwritten so bindData can restore it.
        if(videoPage != null) {
            state = videoPage.getLayoutManager().onSaveInstanceState();
        }
        videoPage = (RecyclerView)view.findViewById(R.id.game_details_video_pager);

        // Player news keeps the RecyclerView's own layout manager; the endless listener below
        // casts whichever one is set to LinearLayoutManager.
        if(dataType != 3) {
            videoPage.setLayoutManager(new ZoomOutRecyclerViewLayoutManager(videoPage.getContext()));
        }
        GravitySnapHelper gravitySnapHelper = new GravitySnapHelper(Gravity.START);
        gravitySnapHelper.attachToRecyclerView(videoPage);
        // The listener passes the current item count as the next start index, so pages are
        // appended in order.
        if (endless)
            videoPage.addOnScrollListener(new TeamNewsFragment.EndlessRecyclerViewScrollListener((LinearLayoutManager) videoPage.getLayoutManager()) {
                @Override
                public void onLoadMore(int page, int totalCount) {
                    loadSportsTalk(totalCount);
                }
            });

        // Player news rows use a fixed 100dp height for both the list and the root view.
        if(dataType == 3) {
            ViewGroup.LayoutParams params = videoPage.getLayoutParams();
            params.height = LibHelper.pxFromDp(100f);
            view.getLayoutParams().height = LibHelper.pxFromDp(100f);
        }

        errorView = (CustomTextView)view.findViewById(R.id.error_message_no_data_articles);

    }

    // sort data and notify data set changed
    public void sortAndNotify(){
        if (dataType == 3 &&
            team_ids != null && adapter != null && !Helper.isEmpty(adapter.feedList)) {
            Collections.sort(adapter.feedList, new Comparator<MultiMediaItem>() {
                @Override
                public int compare(MultiMediaItem f1, MultiMediaItem f2) {
                    boolean f1Favorite = false, f2Favorite = false;
                    if (f1.player_info != null &&
                        App.getApp().getFavoritePlayerById(f1.player_info.player_id) != null) {
                        f1Favorite = true;
                    }
                    if (f2.player_info != null &&
                        App.getApp().getFavoritePlayerById(f2.player_info.player_id) != null) {
                        f2Favorite = true;
                    }
                    // The arguments are passed as (f2, f1), reversing the order LibHelper.compare
                    // gives on the favorite flags; Collections.sort is stable, so items with equal
                    // flags keep their fetched order, e.g. [A, B favorite, C] becomes [B, A, C]
                    // when favorites sort first.
                    return LibHelper.compare(f2Favorite, f1Favorite);
                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With no items yet it fetches from index 0; otherwise it re-sorts the cached items, attaches
     * the existing adapter to the newly bound RecyclerView and restores the scroll state saved in
     * bindView.
     */
    public void bindData(Fragment fragment){

        if(adapter == null || Helper.isEmpty(adapter.feedList)) {
            loadSportsTalk();
        } else {
            if (dataType == 3 &&
                team_ids != null && !Helper.isEmpty(adapter.feedList)) {
                Collections.sort(adapter.feedList, new Comparator<MultiMediaItem>() {
                    @Override
                    public int compare(MultiMediaItem f1, MultiMediaItem f2) {
                        boolean f1Favorite = false, f2Favorite = false;
                        if (f1.player_info != null &&
                            App.getApp().getFavoritePlayerById(f1.player_info.player_id) != null) {
                            f1Favorite = true;
                        }
                        if (f2.player_info != null &&
                            App.getApp().getFavoritePlayerById(f2.player_info.player_id) != null) {
                            f2Favorite = true;
                        }
                        return LibHelper.compare(f2Favorite, f1Favorite);
                    }
                });
            }
            videoPage.setAdapter(adapter);
            videoPage.getLayoutManager().onRestoreInstanceState(state);
        }
        // Stored after the load is started; the request is asynchronous, so the reference is set
        // before any click can read it.
        parentFragment = new WeakReference<Fragment>(fragment);
    }

    private void loadSportsTalk(){
        loadSportsTalk(0);
    }

    /**
     * Builds one callback shared by every request type, then picks the request from dataType.
     */
    private void loadSportsTalk(int startIndex){
        GetDataResponse callback = new GetDataResponse<List<MultiMediaItem>>(){

            @Override
            public void onSuccess(List<MultiMediaItem> multiMediaItemList) {
                // Ignores a response that arrives after destroy.
                if(videoPage == null) return;
                // Videos and articles announce the first item's feed title and last-updated time
                // over a local broadcast; player news sends nothing.
                if(!Helper.isEmpty(multiMediaItemList) && dataType != 3) {
                    String title = multiMediaItemList.get(0).feed_title;
                    Intent intent = new Intent(dataType == 2 ? "SPORTS_VIDEO_RETRIEVED" : "SPORTS_ARTICLE_RETRIEVED");
                    intent.putExtra("title", title);
                    intent.putExtra("date_time", LibHelper.getLastUpdatedTime(multiMediaItemList.get(0).getStartDateTime()));
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }

                // The first response creates the adapter, sorted for player news; later pages are
                // appended unsorted, and the adapter is reattached if the RecyclerView was
                // replaced by a rebind.
                if(adapter == null){
                    if (dataType == 3 &&
                        team_ids != null && !Helper.isEmpty(multiMediaItemList)) {
                        Collections.sort(multiMediaItemList, new Comparator<MultiMediaItem>() {
                            @Override
                            public int compare(MultiMediaItem f1, MultiMediaItem f2) {
                                boolean f1Favorite = false, f2Favorite = false;
                                if (f1.player_info != null &&
                                    App.getApp().getFavoritePlayerById(f1.player_info.player_id) != null) {
                                    f1Favorite = true;
                                }
                                if (f2.player_info != null &&
                                    App.getApp().getFavoritePlayerById(f2.player_info.player_id) != null) {
                                    f2Favorite = true;
                                }
                                return LibHelper.compare(f2Favorite, f1Favorite);
                            }
                        });
                    }
                    adapter = new CustomPagerAdapter(getContext(), multiMediaItemList);
                    videoPage.setAdapter(adapter);
                } else {
                    adapter.updateItems(multiMediaItemList);
                    if(videoPage.getAdapter() != adapter) {
                        videoPage.setAdapter(adapter);
                    }
                }
                // Clearing the flag lets getMediaUnionItem request the next page.
                loading = false;
                loadingIcon.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                // In endless mode the empty message is never toggled, because an empty page only
                // means the end of the feed.
                if(!endless) {
                    errorView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                }
            }

            // Failures only stop the spinner; the items and empty message already shown stay as
            // they are.
            @Override
            public void onError(VolleyError error) {
                loading = false;
                loadingIcon.setVisibility(View.GONE);
            }

            @Override
            public void onError(int errorType, String errorMessage) {
                loading = false;
                loadingIcon.setVisibility(View.GONE);
            }
        };

        // dataType 2 requests videos, 3 requests the "player_news" type, and anything else
        // requests articles, or the mixed feed when hasMixed is set.
        if(dataType == 2){
            new GetMultimediaData(String.valueOf(gameId), team_ids, LibHelper.MULTI_MEDIA_TYPE_VIDEOS, startIndex , startIndex + PAGE_SIZE, callback).getData();
        }
        else if(dataType == 3){
            new GetMultimediaData(String.valueOf(gameId), team_ids, Arrays.asList(new String[]{"player_news"}), startIndex , startIndex + PAGE_SIZE, callback).getData();
        }
        else {
            GetMultimediaData data;
            // The Olympic request passes an empty string instead of team_ids and an extra true
            // flag.
            if(isOlympic){
                data = new GetMultimediaData(String.valueOf(gameId), "", hasMixed ? LibHelper.MULTI_MEDIA_TYPE_MIXED : LibHelper.MULTI_MEDIA_TYPE_ARTICLES, startIndex , startIndex + PAGE_SIZE, true, callback);
            }
            else {
                data = new GetMultimediaData(String.valueOf(gameId), team_ids, hasMixed ? LibHelper.MULTI_MEDIA_TYPE_MIXED : LibHelper.MULTI_MEDIA_TYPE_ARTICLES, startIndex , startIndex + PAGE_SIZE, callback);
            }

            data.getData();
        }
    }

    /**
     * Uses the stored context, so it is meant to run between bindView and destroy.
     */
    public void onConfigurationChanged(Configuration configuration){
        width = 1f / (context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDimension(R.dimen.sports_talk_main_video_width));
        if(startOrientation != configuration.orientation){
            if(videoPage != null && videoPage.getAdapter() != null) {
                // Setting the same adapter again makes the RecyclerView drop and recreate its item
                // views for the new orientation.
                videoPage.setAdapter(videoPage.getAdapter());
            }
        }
        startOrientation = configuration.orientation;
    }

    /**
     * Keeps its own list, copied from the first response and grown by updateItems; it is never
     * replaced, only appended to or sorted.
     */
    private class CustomPagerAdapter extends RecyclerView.Adapter<MultimediaViewHolder> {

        private List<MultiMediaItem> feedList = new ArrayList<>();
        /**
         * 270dp in pixels, applied as the item width for player news.
         */
        int width;

        /**
         * A null or empty page adds nothing but still notifies.
         */
        public void updateItems(List<MultiMediaItem> feedList){
            if(!Helper.isEmpty(feedList)) {
                this.feedList.addAll(feedList);
            }
            notifyDataSetChanged();
        }

        public CustomPagerAdapter(Context context, List<MultiMediaItem> data){
            if(!Helper.isEmpty(data)){
                feedList.addAll(data);
            }
            width = LibHelper.pxFromDp(270f);
        }

        @NonNull
        @Override
        public MultimediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The holder type follows dataType; for player news it is cast to RotoworldNewsVH so
            // its favorite icon can be shown when team_ids is set.
            MultimediaViewHolder viewHolder = MultimediaViewHolder.createViewHolder(LayoutInflater.from(parent.getContext()), parent, dataType);
            if(dataType == 3) {
                viewHolder.itemView.getLayoutParams().width = width;
                if(team_ids != null) {
                    ((RotoworldNewsVH)viewHolder).favorite.setVisibility(View.VISIBLE);
                }
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull final MultimediaViewHolder holder, int position) {
            holder.bindData(getDataItem(position), position);

            if(position == getCount() - 1){
                holder.isLastItem();
            }

            if(position == getCount() - 1){
                holder.isLastItem();
            }

            // The position is read again at click time with getAdapterPosition, because a sort or
            // an appended page can move the item after it was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MultiMediaItem item = getDataItem(holder.getAdapterPosition());
                    // Walks up the parent fragments, marking any GameDetailsContainerFragment, and
                    // stops at the first MainActivityFragment, which gets this helper as its
                    // details source and opens the item at this position; with no such ancestor
                    // the click does nothing.
                    if (dataType == 3) {
                        Fragment fragment = parentFragment != null ? parentFragment.get() : null;
                        while (fragment != null) {
                            if(fragment instanceof GameDetailsContainerFragment) {
                                ((GameDetailsContainerFragment)fragment).setNewsItemClicked(true);
                            }

                            if(fragment instanceof MainActivityFragment) {
                                MainActivityFragment activityFragment = ((MainActivityFragment)fragment);
                                activityFragment.setDetailsFetcher(MultimediaDataFetchHelper.this);
                                activityFragment.showMultimediaDetails(holder.getAdapterPosition(), MultimediaDetailsContainerFragment.CALLER_ROTOWORLD);
                                return;
                            }

                            fragment = fragment.getParentFragment();
                        }
                    } else if (dataType == 2) {
                        // Videos hand the whole list and the index, not just the clicked item.
                        VideoActivity.startVideo(getContext(), feedList, holder.getAdapterPosition());
                    } else {
                        // In the article or mixed feed a video item plays directly; any other item
                        // goes through the same parent walk, and the listener gets a null item
                        // with the position, so details are read back through getMediaUnionItem.
                        if (item != null && "video".equalsIgnoreCase(item.type)) {
                            VideoActivity.startVideo(getContext(), item);
                        } else {
                            Fragment fragment = parentFragment != null ? parentFragment.get() : null;
                            SportsTalkFragment.ISportFeedSelectionListener listener = null;
                            while (fragment != null) {
                                if(fragment instanceof GameDetailsContainerFragment) {
                                    ((GameDetailsContainerFragment)fragment).setNewsItemClicked(true);
                                }
                                if(fragment instanceof MainActivityFragment) {
                                    listener = (SportsTalkFragment.ISportFeedSelectionListener)fragment;
                                    ((MainActivityFragment)fragment).setDetailsFetcher(MultimediaDataFetchHelper.this);
                                    break;
                                }
                                fragment = fragment.getParentFragment();
                            }
                            if(listener != null) {
                                listener.onSportFeedSelected(null, holder.getAdapterPosition(), isOlympic);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return feedList != null ? feedList.size() : 0;
        }

        public int getCount(){
            return feedList != null ? feedList.size() : 0;
        }

        MultiMediaItem getDataItem(int position){
            return feedList.get(position);
        }
    }

    /**
     * Paging trigger for a ViewPager: it calls onLoadMore when the selected page comes within
     * visibleThreshold + 2 of the end and the device is online. E.g. with 15 pages, 15 - 2 <=
     * position + 3 holds from position 10.
     */
    abstract class EndlessViewPagerScroller implements ViewPager.OnPageChangeListener {

        private static final int visibleThreshold = 3;
        private int currentPage = 0;
        private int previousTotalItemCount = 0;
        /**
         * Starts true so the first page count seen is taken as loaded rather than triggering a
         * load.
         */
        private boolean loading = true;
        private int startingPageIndex = 0;
        private ViewPager viewPager;

        public EndlessViewPagerScroller(ViewPager viewPager){
            this.viewPager = viewPager;
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int position) {

            int totalItemCount = viewPager.getAdapter().getCount();

            // A shrinking count means the data was reset, so paging restarts from
            // startingPageIndex; with zero items it waits for the next load.
            if (totalItemCount < previousTotalItemCount) {
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }

            // A grown count means the pending page arrived, which re-enables loading.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }

            if (!loading && (totalItemCount - 2 <= (position + visibleThreshold)) && Helper.isInternetConnected()) {
                currentPage++;

                onLoadMore(currentPage, totalItemCount);

                loading = true;
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        public abstract void onLoadMore(int page, int totalItemCount);

    }

    private Context getContext(){
        return context;
    }

    @Override
    public MultimediaDetailsContainerFragment.MediaUnion getMediaUnionItem(int position) {
        CustomPagerAdapter cadapter = (CustomPagerAdapter) videoPage.getAdapter();
        if(cadapter == null)
            return new MultimediaDetailsContainerFragment.MediaUnion();

        if(endless && !loading && position + 3 >= cadapter.getCount()) {
            loading = true;
            loadSportsTalk(cadapter.getCount());
        }

        // Player news resolves its team from player_info.team_id; a missing id uses key 0, and a
        // team absent from sparseArray gives null.
        if(dataType == 3) {
            // add team for multi media item
            MultiMediaItem multiMediaItem = cadapter.getDataItem(position);
            int teamId = 0;
            if (multiMediaItem.player_info != null &&
                !Helper.isEmpty(multiMediaItem.player_info.team_id)) {
                teamId = Integer.parseInt(multiMediaItem.player_info.team_id);
            }
            return new MultimediaDetailsContainerFragment.MediaUnion(cadapter.getDataItem(position), sparseArray.get(teamId));
        } else {
            return new MultimediaDetailsContainerFragment.MediaUnion(cadapter.getDataItem(position));
        }
    }

    @Override
    public int getMediaUnionItemCount() {
        CustomPagerAdapter cadapter = (CustomPagerAdapter) videoPage.getAdapter();
        return cadapter == null ? 0 : cadapter.getCount();
    }
}
