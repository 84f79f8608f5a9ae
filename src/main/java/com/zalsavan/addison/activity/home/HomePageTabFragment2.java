/*
 * Builds a home tab with a vertical list of rows and one or two hero panels above it, either of
 * which may show an inline video that can move into a full-screen container. The presenter
 * supplies rows through showList and hero items through showHeroData. Each row then loads its own
 * horizontal carousel over the network and caches the carousel adapter by favorite storage id, so
 * a rebind keeps data and scroll position. Game cells register redraw observers keyed by row and
 * cell position, and timers poll today's games and push the updated Game objects into those cells.
 */
package com.zalsavan.addison.activity.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.mediacore.MediaPlayerStatus;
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
import com.zalsavan.addison.activity.favorites.FavoritesContainerFragment;
import com.zalsavan.addison.activity.favorites.FavoritesMultimediaFragment;
import com.zalsavan.addison.activity.favorites.FavoritesMultimediaFragment2;
import com.zalsavan.addison.activity.leagues.TeamNewsFragment;
import com.zalsavan.addison.activity.settings.favorites.UserFavoritesActivity;
import com.zalsavan.addison.activity.sports_talk.MultimediaDetailsContainerFragment;
import com.zalsavan.addison.data.GetMultimediaData;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.ui.CardViewDecoration;
import com.zalsavan.addison.util.ui.multimediarow.MultimediaViewHolder;
import com.zalsavan.addison.util.ui.multimediarow.RotoworldNewsVH;
import com.zalsavan.addison.video.VideoActivity;
import com.zalsavan.addison.video.VideoTitleBarHelper;
import com.zalsavan.addison.view.LoadingIcon;
import com.zalsavan.addison.view.ZoomOutRecyclerViewLayoutManager;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetGamesData;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

/**
 * Serves three roles: it takes tab selection callbacks from the main activity, supplies items to
 * the multimedia details pager, and acts as the view side of the home tab presenter contract.
 */
@SuppressWarnings("WeakerAccess")
public class HomePageTabFragment2 extends BaseAddisonFragment implements MainActivity.ITabFragmentSelectionChanged, MultimediaDetailsContainerFragment.DetailsFetcher, HomeTabContract.HomeTabView {

    private static final String DRUPAL_ENDPOINT = "https://scores-content.example/app/content.json";
    /**
     * Items requested per page: a request that starts at index n ends at n + 20.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * How near the end of a carousel the details pager must get before getMediaUnionItem fetches
     * the next page. With 23 items, showing position 20 or later triggers it, since 20 + 3 >= 23.
     */
    private static final int THRESHOLD = 3;
    /**
     * Request code passed when the favorites settings screen is started, and matched in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_USER_FAVORITES = 1011;

    /**
     * Last orientation seen. It is set in onViewCreated, updated in onConfigurationChanged and
     * used to pick the hero layout.
     */
    private int startOrientation;
    /**
     * Blocks getMediaUnionItem from starting a second next-page request. It is set true when a
     * request starts and cleared in GetDataResponseImpl.updateAdapter.
     */
    private boolean loading;
    /**
     * Theme primary text color, resolved once in onCreate and used for headline text and for
     * highlighted team names and scores.
     */
    @ColorInt
    private int primaryColor;
    /**
     * Theme secondary text color, used for team names and scores that are not highlighted.
     */
    @ColorInt
    private int secondaryColor;

    /**
     * Owns the game polling timers. It receives lifecycle events and calls back refreshLiveGames
     * and refreshOtherGames.
     */
    private RefreshHelper refreshHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView rowsRecyclerView;
    private LoadingIcon screenLoading;
    private ViewGroup container;
    /**
     * Row adapter. It is null before the first presenter result and after cleanUpToRefresh, and
     * onInternetChanged uses that to choose between a fresh fetch and a redraw.
     */
    private HomeItemsRecycler adapter;
    private HomeTabContract.HomeTabPresenter presenter;
    /**
     * Built by the first bound AddMoreVH and reused by later binds until cleanUpToRefresh drops
     * it.
     */
    private FavoriteOptionsCarouselAdapter favoriteOptionsCarouselAdapter;

    /**
     * Redraw observers for game cells, keyed first by the row's position in the main list and then
     * by the cell's position in that row's carousel.
     */
    private SparseArray<SparseArray<FavoritesMultimediaFragment2.IGameRedrawObserver>> gameRedrawSparseArray = new SparseArray<>();
    /**
     * Ids of today's games with status 1, which refreshLiveGames polls.
     */
    private Set<Integer> liveGames = new HashSet<>();
    /**
     * Ids of today's games with any other status, which refreshOtherGames polls.
     * addGameInRefreshBucket keeps each id in at most one of the two sets.
     */
    private Set<Integer> otherGamesToday = new HashSet<>();
    /**
     * Maps a game id to its (row position, cell position) pair so a polled Game can find its
     * observer. Only games that addGameInRefreshBucket accepts as today's are entered.
     */
    private SparseArray<Pair<Integer, Integer>> gameToCell = new SparseArray<>();
    /**
     * Favorites snapshot from the last check. resetIfRequired compares a fresh snapshot with it to
     * decide whether rows must be rebuilt.
     */
    private Pair<List<FavoritesMultimediaFragment.SportsTalkFeed>, List<FavoritesMultimediaFragment.SportsTalkFeed>> currentData;

    //PLAYER hero here.
    private HeroVideoPlayer videoPlayerHelper;
    /**
     * First hero item from showHeroData, or null when that list is empty.
     */
    private MultiMediaItem heroMultimedia;
    /**
     * Second hero item, shown only in the tablet side panel.
     */
    private MultiMediaItem heroMultimedia2;
    /**
     * Activity root view. It is hidden while full-screen video is shown and made visible again by
     * hideFullScreenVideo.
     */
    private RelativeLayout mContentView;
    private View heroFrame;
    private ViewGroup additionalHeroFrame;
    private HeroView heroView;
    private HeroView additionalHeroView;
    /**
     * Non-null while full-screen video is shown. onBackPressed, onResume and the video click
     * listener test it.
     */
    private RelativeLayout mFullScreenVideoContainer;
    /**
     * System UI flags the video view had before full screen, restored on exit.
     */
    private int previousState;
    /**
     * The video view's original parent, so hideFullScreenVideo can put the view back.
     */
    private ViewGroup videoParent;
    private MediaPlayerStatus savedPlayerState = MediaPlayerStatus.IDLE;
    /**
     * True only when the app bar listener paused a playing video, so only that pause is undone
     * when the bar is fully expanded again.
     */
    private boolean pausedByAppBar = false;

    /**
     * Fallback title for the details screen. It is set to Headlines or Featured, or null for
     * ordinary carousel clicks.
     */
    private String selectedContainer;
    /**
     * List the details pager reads when a headline or hero item was clicked. It is null after a
     * carousel click, and selectedFeed is used instead.
     */
    private List<HomeViewModel.MultimediaFeedDataModel> selectedList;
    /**
     * Carousel adapter that was last clicked. getMediaUnionItem reads from it and may extend it
     * with another page.
     */
    private MultimediaFeedHorizontalAdapter selectedFeed;

    /**
     * Scroll state of the main list, captured on carousel clicks and applied once by
     * setUpMainAdapter.
     */
    private Parcelable rowViewState;

    @Override
    protected void onInternetChanged(boolean connectedNow) {
        // On reconnect, data is loaded if no rows exist yet and existing rows are redrawn
        // otherwise. Losing the connection does nothing.
        if (connectedNow) {
            if (adapter == null) {
                fetchDrupalFeed();
            } else {
                //update games
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void fetchDrupalFeed() {
        presenter.loadHomeData();
    }

    @Override
    public void onTabFragmentSelected() {
        // The forced check rebuilds the rows only if favorites changed while the tab was away.
        resetIfRequired(true);

        if (null != videoPlayerHelper) {
            videoPlayerHelper.onTabSelected();
        }
    }

    @Override
    public void onTabFragmentUnSelected() {
        // Stops game polling while the tab is hidden, and tells the player the tab is no longer
        // shown.
        refreshHelper.clearTimers();

        if (null != videoPlayerHelper) {
            videoPlayerHelper.onTabUnSelected();
        }
    }

    @Override
    public void onTabFragmentReSelected() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Favorites added in the screen started for REQUEST_CODE_USER_FAVORITES rebuild the rows.
        if (requestCode == REQUEST_CODE_USER_FAVORITES) {
            // The reload happens only if the favorites snapshot now differs from currentData.
            resetIfRequired(true);
        }
    }

    /**
     * Returns true when the back press was used to leave full-screen video. Otherwise it returns
     * false so the caller can handle the press.
     */
    public boolean onBackPressed() {
        if (mFullScreenVideoContainer != null) {
            hideFullScreenVideo();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The colors, refresh helper, video player and presenter are created here, before any view
        // exists, because onViewCreated and the lifecycle callbacks use them.
        super.onCreate(savedInstanceState);

        // TypedArray indexes 0 and 1 follow the order of this attribute array. Black is the
        // fallback when an attribute is not set.
        final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[]{
                R.attr.textColorPrimary,
                R.attr.textColorSecondary
        });
        primaryColor = typedArray.getColor(0, Color.BLACK);
        secondaryColor = typedArray.getColor(1, Color.BLACK);
        // The TypedArray must be recycled once its values are read.
        typedArray.recycle();

        // Forwards timer ticks from the helper to this fragment's polling methods.
        this.refreshHelper = new RefreshHelper() {
            @Override
            public void refreshLiveGames() {
                HomePageTabFragment2.this.refreshLiveGames();
            }

            @Override
            public void refreshOtherGames() {
                HomePageTabFragment2.this.refreshOtherGames();
            }
        };

        this.videoPlayerHelper = new HeroVideoPlayer();
        // The presenter gets its API object here, and onViewCreated attaches this fragment to it
        // as its view.
        presenter = new HomeTabPresenterImpl(new HomeTabApiImpl());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The parent container is kept so the full-screen video layout can be inflated against it
        // later.
        this.container = container;
        return inflater.inflate(R.layout.fragment_home_tab_container, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is attached before anything else in this method so the load calls at the
        // end have a view to report to.
        presenter.onViewCreated(this);

        rowsRecyclerView = view.findViewById(R.id.home_tab__data_recycler);
        screenLoading = view.findViewById(R.id.loading);
        swipeRefreshLayout = view.findViewById(R.id.swipeContainer);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no connection the spinner stops and the existing rows stay. Otherwise every
                // cached carousel adapter and game observer is dropped before a forced reload.
                if (!Helper.isInternetConnected()) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                cleanUpToRefresh();
                presenter.loadHomeDataForced();
                // The spinner is cleared at once rather than when the data arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        this.heroFrame = view.findViewById(R.id.frame1);
        this.additionalHeroFrame = view.findViewById(R.id.frame2);
        startOrientation = getResources().getConfiguration().orientation;

        // Tablets get a second hero panel whose height is set to fill its frame.
        if (App.getApp().isTablet()) {
            //watch hero container
            View additionalHeroContainer = additionalHeroFrame.findViewById(R.id.watch_hero_container);
            additionalHeroView = new HeroView(additionalHeroContainer, this);
            int MaterialMatchParent = -1; // MATCH_PARENT
            additionalHeroView.itemView.getLayoutParams().height = MaterialMatchParent;
        }

        // Applies the hero layout for the current orientation before any hero data has arrived.
        orientationSetup(startOrientation);

        if (null != videoPlayerHelper) {
            // Clicking the video opens full screen only when it is not already open. Video
            // completion and the title bar's back action both leave full screen through
            // onBackPressed.
            videoPlayerHelper.onCreateView(heroFrame.findViewById(R.id.video_view_layout), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (HomePageTabFragment2.this.mFullScreenVideoContainer == null) {
                        showFullScreenVideo(view, container);
                    }
                }
            }, new VideoTitleBarHelper.OnBackPressed() {
                @Override
                public void onVideoComplete() {
                    onBacked();
                }

                @Override
                public void onBacked() {
                    onBackPressed();
                }
            });
        }

        // Syncs the player with the activity's active tab when the view is created.
        final MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity.getActiveTab() == 11 /*our tab number*/) {
            if (videoPlayerHelper != null) {
                videoPlayerHelper.onTabSelected();
            }
        } else if (null != videoPlayerHelper) {
            videoPlayerHelper.onTabUnSelected();
        }

        //anchor watch hero container
        View watchHeroContainer = heroFrame.findViewById(R.id.watch_hero_container);
        // The main hero card is created before loadHomeData below, because setHeroMultimedia binds
        // into it.
        heroView = new HeroView(watchHeroContainer, this);

        AppBarLayout appBarLayout = view.findViewById(R.id.appBar);
        // A non-zero offset means the app bar is partly collapsed, so a playing video is paused
        // and flagged. Back at offset 0, only a video paused this way is resumed.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if(verticalOffset == 0){
                    if (pausedByAppBar) {
                        if (null != videoPlayerHelper) {
                            videoPlayerHelper.onResume();
                        }
                        pausedByAppBar = false;
                    }
                } else {
                    if (null != videoPlayerHelper && videoPlayerHelper.getMediaStatus() == MediaPlayerStatus.PLAYING) {
                        pausedByAppBar = true;
                        videoPlayerHelper.onPause();
                    }
                }
            }
        });

        // Records the favorites snapshot without forcing a reload, then starts the normal load.
        resetIfRequired(false);
        presenter.loadHomeData();
    }

    private void orientationSetup(int orientation) {
        // On tablets in landscape both hero frames get weight 0.5, so each takes half the width,
        // and the second frame is shown. On phones or in portrait the first frame gets weight 1
        // and the second is hidden.
        if (App.getApp().isTablet() && orientation != (Configuration.ORIENTATION_PORTRAIT)) {
            ((LinearLayout.LayoutParams) heroFrame.getLayoutParams()).weight = .5f;
            ((LinearLayout.LayoutParams) additionalHeroFrame.getLayoutParams()).weight = .5f;
            additionalHeroFrame.setVisibility(View.VISIBLE);

            // The second hero is bound here too, because showHeroData may have run before the
            // orientation let it show.
            if (null != heroMultimedia2) {
                additionalHeroView.bindData(heroMultimedia2);
            }
        } else {
            ((LinearLayout.LayoutParams) heroFrame.getLayoutParams()).weight = 1;
            additionalHeroFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Timers and the player follow the fragment lifecycle, and onPause undoes these calls.
        refreshHelper.resumed();

        if (null != videoPlayerHelper) {
            videoPlayerHelper.onResume();
        }

        // If in full screen video mode, set the visibility
        if (mFullScreenVideoContainer != null) {
            ((FrameLayout) mFullScreenVideoContainer.findViewById(R.id.view_fullscreen_video)).getChildAt(0)
                    .setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshHelper.paused();

        if (null != videoPlayerHelper) {
            videoPlayerHelper.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Timers, the hero image load and the player's view are released with the view. The
        // presenter is then detached.
        refreshHelper.viewDestroyed();

        heroView.clearData();
        if (null != videoPlayerHelper) {
            videoPlayerHelper.onDestroyView();
        }

        presenter.onViewDestroyed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        refreshHelper.destroyed();

        if (null != videoPlayerHelper) {
            videoPlayerHelper.onDestroy();
        }
    }

    @Override
    public void showList(HomeViewModel homeViewModel) {
        // Called with each row result, and builds or refreshes the row list.
        setupAdapter(homeViewModel);
    }

    @Override
    public void showHeroData(List<MultiMediaItem> list) {
        // The first list item fills the main hero and the second the tablet side hero. An item
        // that is missing becomes null, so a one-item list sets heroMultimedia and sets
        // heroMultimedia2 to null.
        this.heroMultimedia = list.size() > 0 ? list.get(0) : null;
        this.heroMultimedia2 = list.size() > 1 ? list.get(1) : null;
        setHeroMultimedia();
        orientationSetup(startOrientation);
    }

    @Override
    public void showError() {

    }

    private Pair<List<FavoritesMultimediaFragment.SportsTalkFeed>, List<FavoritesMultimediaFragment.SportsTalkFeed>> getFavoritesFeed() {
        // Filters the favorites data in place. Only entries with league id -1 stay in the second
        // list, and entries of type 2 are removed from the first. A list that is absent, or a null
        // result, passes through unchanged.
        Pair<List<FavoritesMultimediaFragment.SportsTalkFeed>, List<FavoritesMultimediaFragment.SportsTalkFeed>> data = FavoritesContainerFragment.generateData();

        if (data != null && data.second != null) {
            for (ListIterator<FavoritesMultimediaFragment.SportsTalkFeed> iterator = data.second.listIterator(); iterator.hasNext(); ) {
                FavoritesMultimediaFragment.SportsTalkFeed feed2 = iterator.next();
                if (feed2.getLeagueId() != -1) {
                    iterator.remove();
                }
            }
        }

        if (data != null && data.first != null) {
            for (ListIterator<FavoritesMultimediaFragment.SportsTalkFeed> iterator = data.first.listIterator(); iterator.hasNext(); ) {
                FavoritesMultimediaFragment.SportsTalkFeed feed = iterator.next();
                if (feed.getType() == 2) {
                    iterator.remove();
                }
            }
        }

        return data;
    }

    private void setupAdapter(HomeViewModel homeViewModel) {
        // Returns early once the fragment is marked destroyed.
        if (isDestroyed) {
            return;
        }

        // The snapshot is refreshed here so the next resetIfRequired compares against what these
        // rows were built from.
        currentData = getFavoritesFeed();
        if (adapter == null) {
            adapter = new HomeItemsRecycler(homeViewModel.getAdapterData());
            setUpMainAdapter(adapter);
        } else {
            // Setting the rows directly and calling setAdapter again with the same adapter makes
            // the list rebind every row.
            adapter.rows = homeViewModel.getAdapterData();
            setUpMainAdapter(adapter);
        }
        screenLoading.setVisibility(View.GONE);
    }

    private void setUpMainAdapter(HomeItemsRecycler adapter) {
        rowsRecyclerView.setItemViewCacheSize(15);
        rowsRecyclerView.setAdapter(adapter);

        // The saved scroll position is applied once and then dropped.
        if (rowViewState != null && rowsRecyclerView.getLayoutManager() != null) {
            rowsRecyclerView.getLayoutManager().onRestoreInstanceState(this.rowViewState);
            rowViewState = null;
        }

        CardViewDecoration decoration = new CardViewDecoration(adapter);
        // Replaces the decoration at index 0, so repeated calls do not stack decorations.
        if (rowsRecyclerView.getItemDecorationCount() > 0) {
            rowsRecyclerView.removeItemDecorationAt(0);
        }
        rowsRecyclerView.addItemDecoration(decoration);
    }

    private void cleanUpToRefresh() {
        // Drops every cache of loaded rows: the cached carousel adapters, the row adapter, the
        // favorites carousel adapter and all game observers and polling sets. The next showList
        // then builds fresh rows.
        if (adapter != null) {
            adapter.destroy();
        }

        adapter = null;
        favoriteOptionsCarouselAdapter = null;
        clearGameRedrawObservers();
    }

    private void resetIfRequired(boolean forceReload) {
        // A fresh favorites snapshot is compared with currentData. With a change and forceReload,
        // caches are dropped and data reloaded. With a change but no force, existing rows are
        // redrawn if an adapter exists. In any other case only the game cells are redrawn from the
        // data they already hold.
        Pair<List<FavoritesMultimediaFragment.SportsTalkFeed>, List<FavoritesMultimediaFragment.SportsTalkFeed>>
                newData = getFavoritesFeed();
        boolean changed;

        if (newData != null && currentData != null) {
            // List.equals compares entries in order, so the same entries in a new order count as a
            // change.
            changed = !(newData.first.equals(currentData.first) && newData.second.equals(currentData.second));
        } else {
            // With no previous snapshot, any non-null new snapshot counts as a change.
            changed = (newData != null);
        }

        if (changed && forceReload) {
            cleanUpToRefresh();
            presenter.loadHomeDataForced();
        } else if (changed && adapter != null) {
            adapter.notifyDataSetChanged();
        } else if (changed) {
            notifyGameRedrawObservers();
        } else {
            notifyGameRedrawObservers();
        }

        // Walks up the parent chain to the nearest MainActivityFragment, which may be several
        // levels up.
        Fragment fragmentParent = getParentFragment();
        while (fragmentParent != null && !(fragmentParent instanceof MainActivityFragment)) {
            fragmentParent = fragmentParent.getParentFragment();
        }

        // Game polling starts only when the enclosing main fragment is the selected tab.
        if (fragmentParent != null && ((MainActivityFragment) fragmentParent).isSelectedTab()) {
            refreshHelper.setGameRefreshTimer();
        }

        // The snapshot is stored last, so the next call compares against the one just checked.
        currentData = newData;
    }

    private void clearGameRedrawObservers() {
        // Empties every per-row observer map, the outer map, the game-to-cell index and both
        // polling sets. This happens only when observers are registered.
        if (!Helper.isEmpty(gameRedrawSparseArray)) {
            for (int i = 0; i < gameRedrawSparseArray.size(); i++) {
                final SparseArray<FavoritesMultimediaFragment2.IGameRedrawObserver> idxCells = gameRedrawSparseArray.valueAt(i);
                if (idxCells != null) idxCells.clear();
            }
            gameRedrawSparseArray.clear();
            gameToCell.clear();
            liveGames.clear();
            otherGamesToday.clear();
        }
    }

    private void notifyGameRedrawObservers() {
        // Every registered game cell redraws from the Game it already holds, with no network
        // request.
        if (!Helper.isEmpty(gameRedrawSparseArray)) {
            for (int i = 0; i < gameRedrawSparseArray.size(); i++) {
                final SparseArray<FavoritesMultimediaFragment2.IGameRedrawObserver> idxCells = gameRedrawSparseArray.valueAt(i);
                for (int j = 0; j < idxCells.size(); j++) {
                    final FavoritesMultimediaFragment2.IGameRedrawObserver game = idxCells.valueAt(j);
                    game.redrawGameCell();
                }
            }
        }
    }

    private void refreshLiveGames() {
        // All live ids go into one request as a comma-joined list, in the set's iteration order.
        // With no live games nothing is requested and the timer is not rearmed here.
        if (liveGames.size() > 0) {
            final HashMap<String, String> params = new HashMap<>();
            params.put("type", "ids");
            params.put("game_ids", String.valueOf(TextUtils.join(",", liveGames)));
            final GetDataResponse<List<Game>> gameDataResponse = new GetDataResponse<List<Game>>() {
                @Override
                public void onSuccess(List<Game> listOfGames) {
                    if (!Helper.isEmpty(listOfGames)) {
                        final DateTime now = DateTime.now();
                        for (Game game : listOfGames) {
                            // Re-bucketing moves a game between the live and other sets when its
                            // status changed, so the next poll uses the right set.
                            addGameInRefreshBucket(game, now);
                            // A cell whose observer was removed on recycling is skipped, so its
                            // update is dropped.
                            final Pair<Integer, Integer> cell = gameToCell.get(game.id);
                            if (cell != null) {
                                final SparseArray<FavoritesMultimediaFragment2.IGameRedrawObserver> idxCells =
                                        gameRedrawSparseArray.get(cell.first);
                                if (idxCells != null) {
                                    final FavoritesMultimediaFragment2.IGameRedrawObserver observer =
                                            idxCells.get(cell.second);
                                    if (observer != null) observer.redrawGameCell(game);
                                }
                            }
                        }
                    }
                    // The timer is rearmed after success and after either kind of error, so
                    // polling continues after failures.
                    setRefresh();
                }

                @Override
                public void onError(int code, String message) {
                    setRefresh();
                }

                @Override
                public void onError(VolleyError error) {
                    setRefresh();
                }

                void setRefresh() {
                    refreshHelper.setRefreshTimer(10);
                }
            };

            new GetGamesData(params, gameDataResponse).getData();
        }
    }

    private boolean addGameInRefreshBucket(Game game, DateTime now) {
        // Days.daysBetween counts whole 24-hour spans, so any game starting less than 24 hours
        // before or after now gives 0. A game 30 hours ahead gives 1 and is not tracked. Status 1
        // puts the id in liveGames and any other status in otherGamesToday, removing it from the
        // other set. Returns whether the game was tracked.
        final int dayDifference = Days.daysBetween(now, game.gameDatetime).getDays();
        if (dayDifference == 0) {
            if (game.status == 1) {
                liveGames.add(game.id);
                otherGamesToday.remove(game.id);
            } else {
                otherGamesToday.add(game.id);
                liveGames.remove(game.id);
            }
        }
        return dayDifference == 0;
    }

    private void refreshOtherGames() {
        // Same flow as refreshLiveGames, but for today's games that are not live, and it rearms
        // with its own timer code.
        if (otherGamesToday.size() > 0) {
            final HashMap<String, String> params = new HashMap<>();
            params.put("type", "ids");
            params.put("game_ids", String.valueOf(TextUtils.join(",", otherGamesToday)));
            final GetDataResponse<List<Game>> gameDataResponse = new GetDataResponse<List<Game>>() {
                @Override
                public void onSuccess(List<Game> listOfGames) {
                    if (!Helper.isEmpty(listOfGames)) {
                        final DateTime now = DateTime.now();
                        for (Game game : listOfGames) {
                            addGameInRefreshBucket(game, now);
                            final Pair<Integer, Integer> cell = gameToCell.get(game.id);
                            if (cell != null) {
                                final SparseArray<FavoritesMultimediaFragment2.IGameRedrawObserver> idxCells =
                                        gameRedrawSparseArray.get(cell.first);
                                if (idxCells != null) {
                                    final FavoritesMultimediaFragment2.IGameRedrawObserver observer =
                                            idxCells.get(cell.second);
                                    if (observer != null) observer.redrawGameCell(game);
                                }
                            }
                        }
                    }
                    setRefresh();
                }

                @Override
                public void onError(int code, String message) {
                    setRefresh();
                }

                @Override
                public void onError(VolleyError error) {
                    setRefresh();
                }

                void setRefresh() {
                    refreshHelper.setRefreshTimer(11);
                }
            };

            new GetGamesData(params, gameDataResponse).getData();
        }
    }

    void handleClick(MultiMediaItem item, String title, int position) {
        // Null items are ignored. Videos open straight in the video activity. Other items go to
        // the parent main fragment's details view, which gets this fragment as its item source and
        // calls getMediaUnionItem with the clicked position. If the direct parent is not a
        // MainActivityFragment, nothing happens.
        if (item != null) {
            if ("video".equalsIgnoreCase(item.type)) {
                VideoActivity.startVideo(getContext(), item);
            } else if (getParentFragment() instanceof MainActivityFragment) {
                ((MainActivityFragment) getParentFragment()).setDetailsFetcher(this);
                ((MainActivityFragment) getParentFragment()).showMultimediaDetails(position, title);
            }
        }
    }

    /**
     * Horizontal carousel of favorite entries. Entries of type 2 are laid out as separators and
     * are neither bound nor clickable.
     */
    class FavoriteOptionsCarouselAdapter extends RecyclerView.Adapter<FavoriteOptionsCarouselVH> {

        List<FavoritesMultimediaFragment.SportsTalkFeed> feedList;

        FavoriteOptionsCarouselAdapter(List<FavoritesMultimediaFragment.SportsTalkFeed> feedList) {
            this.feedList = feedList;
        }

        @NonNull
        @Override
        public FavoriteOptionsCarouselVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FavoriteOptionsCarouselVH(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_favorite_multimedia_recycler, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull final FavoriteOptionsCarouselVH holder, int position) {
            // Type 2 cells stay unbound, so they show only the separator that the holder's
            // constructor made visible.
            if (feedList.get(position).type != 2) {
                holder.bind(feedList.get(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not at bind time, so the click stays
                        // right after items move.
                        FavoritesMultimediaFragment.SportsTalkFeed feed = FavoriteOptionsCarouselAdapter.this.feedList.get(holder.getAdapterPosition());
                        handle(feed);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return this.feedList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The entry type doubles as the view type, so the holder constructor can pick the
            // separator or favorite layout once.
            return feedList.get(position).type;
        }
    }

    static class FavoriteOptionsCarouselVH extends RecyclerView.ViewHolder {
        NetworkImageView logoIV;
        private TextView titleView;
        private View favorite_frame;
        private View separator_line;

        FavoriteOptionsCarouselVH(View view, int viewType) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            logoIV = view.findViewById(R.id.item_logo);
            favorite_frame = view.findViewById(R.id.favorite_frame);
            separator_line = view.findViewById(R.id.separator_line);

            // View type 2 shows only the separator line, and every other type shows only the
            // favorite frame.
            if (viewType == 2) {
                //hide favorite frame
                favorite_frame.setVisibility(View.GONE);
                separator_line.setVisibility(View.VISIBLE);
            } else {
                //hide separator frame
                favorite_frame.setVisibility(View.VISIBLE);
                separator_line.setVisibility(View.GONE);
            }
        }

        void bind(FavoritesMultimediaFragment.SportsTalkFeed feed) {
            // Shows a network logo when a logo url is set, otherwise a local icon when an icon id
            // is set. When neither is set the image is hidden.
            titleView.setText(feed.getShortTitle());
            if (!Helper.isEmpty(feed.getLogoUrl())) {
                logoIV.setVisibility(View.VISIBLE);
                // Resetting the default image first stops a reused cell from showing an icon from
                // its earlier entry.
                logoIV.setDefaultImageResId(0);
                NetworkImageManager.getInstance().setImage(logoIV, feed.getLogoUrlDark());
            } else if (feed.getIconId() != 0) {
                logoIV.setDefaultImageResId(feed.getIconId());
                logoIV.setVisibility(View.VISIBLE);
            } else {
                logoIV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row adapter for the main list. Each row's type picks its holder, and every holder is given
     * the shared map of loaded carousel adapters so a recycled row can reuse them.
     */
    class HomeItemsRecycler extends RecyclerView.Adapter<HomeItemsVH> implements CardViewDecoration.ViewType {

        /**
         * Carousel adapters keyed by favorite storage id. A row's entry is filled when its first
         * load succeeds.
         */
        private HashMap<String, MultimediaFeedHorizontalAdapter> sportsSparse = new HashMap<>();
        private List<HomeTabContract.Row> rows;

        HomeItemsRecycler(List<HomeTabContract.Row> rows) {
            this.rows = rows;
        }

        @NonNull
        @Override
        public HomeItemsVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_view_home_tab, parent, false);
            // Type 0 builds FeaturedVH, 1 AddMoreVH, 2 AddFavoritesVH, 3 RotoworldFeedVH, 4
            // MultimediaFeedVH and 5 HeadlineVH. Any other type falls back to MultimediaFeedVH.
            switch (viewType) {
                case 0: {
                    return new FeaturedVH(view);
                }
                case 1: {
                    return new AddMoreVH(view);
                }
                case 2: {
                    return new AddFavoritesVH(view);
                }
                case 3: {
                    return new RotoworldFeedVH(view);
                }
                case 4: {
                    return new MultimediaFeedVH(view);
                }
                case 5: {
                    return new HeadlineVH(view);
                }
                default:
                    return new MultimediaFeedVH(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull HomeItemsVH holder, int position) {
            // The shared cache is handed over on every bind, before bindData reads it.
            holder.sportsSparse = sportsSparse;
            holder.bindData(rows.get(position));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).type;
        }

        @Override
        public int getViewType(int position) {
            switch (rows.get(position).type) {
                case 0:
                case 1:
                case 5: {
                    return 1;
                }
                case 2:
                case 3:
                case 4: {
                    return 2;
                }
                default:
                    return 3;
            }
        }

        private void destroy() {
            if (sportsSparse != null) {
                sportsSparse.clear();
            }
        }
    }

    /**
     * Base row holder. The row's loading icon starts visible and stays so until a subclass's
     * bindData hides it, and the base bindData does nothing.
     */
    class HomeItemsVH extends RecyclerView.ViewHolder {
        View rowLoading;
        CardView cardView;
        HashMap<String, MultimediaFeedHorizontalAdapter> sportsSparse;
        ImageView stack;

        HomeItemsVH(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            rowLoading = itemView.findViewById(R.id.feed_loading_icon);
            rowLoading.setVisibility(View.VISIBLE);
        }

        void bindData(HomeTabContract.Row sportsTalkFeed) {

        }

        void handleReorder() {
            // Replaces the nearest MainActivityFragment's content with the reorder screen and adds
            // it to the back stack, so back returns to this tab. With no such ancestor nothing
            // happens.
            Fragment fragment = HomePageTabFragment2.this.getParentFragment();
            while (fragment != null) {
                if (fragment instanceof MainActivityFragment) {
                    final FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
                    Fragment reorderFragment = DataReorderFragment.newInstance(DataReorderFragment.TAB_HOME_TAB_COLUMNS);
                    ft.replace(R.id.fragment_content, reorderFragment).addToBackStack(null);
                    ft.commit();
                    break;
                } else {
                    fragment = fragment.getParentFragment();
                }
            }
        }

        void handleAddFavorites() {
            // The settings screen is started from the parent fragment with
            // REQUEST_CODE_USER_FAVORITES, and nothing happens when there is no parent.
            if (HomePageTabFragment2.this.getParentFragment() != null) {
                Intent i = new Intent(getContext(), UserFavoritesActivity.class);
                HomePageTabFragment2.this.getParentFragment().startActivityForResult(i, REQUEST_CODE_USER_FAVORITES);
            }
        }
    }

    /**
     * Featured row: a card with zero margins and a reorder icon, filled from the row's ready
     * featuredList with no network request.
     */
    class FeaturedVH extends MultimediaFeedVH {
        FeaturedVH(@NonNull View itemView) {
            super(itemView);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            params.rightMargin = 0;
            params.leftMargin = 0;
            params.bottomMargin = 0;
            params.topMargin = 0;
            stack = title_frame.findViewById(R.id.stack_icon);
            stack.setVisibility(View.VISIBLE);
            stack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleReorder();
                }
            });
        }

        @Override
        void bindData(HomeTabContract.Row sportsTalkFeed) {

            stf = sportsTalkFeed.sportsTalkFeed;
            titleView.setText("Featured Content");
            // The updated label always reads as one hour before now.
            updatedTime.setText(LibHelper.getLastUpdatedTime(DateTime.now().minusHours(1)));
            carouselRecycleView.setVisibility(View.VISIBLE);
            MultimediaFeedHorizontalAdapter adapter = new MultimediaFeedHorizontalAdapter(sportsTalkFeed.featuredList);

            // Clicks and getMediaUnionItem treat a feed of type 8 as featured. They use the
            // Featured title for it and skip next-page loading.
            FavoritesMultimediaFragment.SportsTalkFeed feed = new FavoritesMultimediaFragment.SportsTalkFeed(8);

            adapter.parentContext = new ParentContext(feed, getAdapterPosition());
            adapter.recyclerView = carouselRecycleView;

            carouselRecycleView.setAdapter(adapter);
            rowLoading.setVisibility(View.GONE);
        }

        @Override
        boolean supportsEndlessScroll() {
            // The MultimediaFeedVH constructor calls this while it runs, so an override must not
            // depend on fields of the subclass.
            return false;
        }
    }

    /**
     * Favorites row. It hides the card and shows the add-more area with a horizontal list of
     * favorites, and its add button opens favorites settings.
     */
    class AddMoreVH extends StackedHeaderRowVH {
        private RecyclerView recycler;

        AddMoreVH(View view) {
            super(view);
            recycler = view.findViewById(R.id.favorites_horizontal_rv);
            recycler.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            cardView.setVisibility(View.GONE);
            view.findViewById(R.id.add_more_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.item_view_home_tab_add_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAddFavorites();
                }
            });
        }

        @Override
        void bindData(HomeTabContract.Row row) {
            titleView.setText("Favorites");
            updatedTime.setText("");

            // With no favorites, the list keeps whatever adapter it already had.
            if (!Helper.isEmpty(row.sportsFeed)) {
                // The adapter is built from the first bound row's list and then reused, so a later
                // row with other data does not replace it until cleanUpToRefresh.
                if (favoriteOptionsCarouselAdapter == null) {
                    favoriteOptionsCarouselAdapter = new FavoriteOptionsCarouselAdapter(row.sportsFeed);
                }
                recycler.setAdapter(favoriteOptionsCarouselAdapter);
            }
        }
    }

    /**
     * Compact feed row: a carousel 100 dp tall with a plain horizontal layout manager in place of
     * the zooming one.
     */
    class RotoworldFeedVH extends MultimediaFeedVH {
        RotoworldFeedVH(@NonNull View itemView) {
            super(itemView);
            carouselRecycleView.getLayoutParams().height = LibHelper.pxFromDp(100f);
        }

        @Override
        RecyclerView.LayoutManager getLayoutManager(Context context) {
            return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        }

        void bindData(HomeTabContract.Row sportsTalkFeed) {
            super.bindData(sportsTalkFeed);
        }
    }

    /**
     * Row with a header (title, logo and updated time) and a horizontal carousel that snaps to its
     * start edge. Unless endless scroll is turned off, scrolling near the end asks for the next
     * page of PAGE_SIZE items.
     */
    class MultimediaFeedVH extends HomeItemsVH {
        FavoritesMultimediaFragment.SportsTalkFeed stf;
        View title_frame;
        TextView titleView;
        CustomTextView updatedTime;
        NetworkImageView logoIV;
        RecyclerView carouselRecycleView;

        MultimediaFeedVH(@NonNull View itemView) {
            super(itemView);
            title_frame = itemView.findViewById(R.id.title_frame);
            titleView = title_frame.findViewById(R.id.title);
            updatedTime = title_frame.findViewById(R.id.updated_time);
            logoIV = title_frame.findViewById(R.id.item_logo);
            carouselRecycleView = (RecyclerView) itemView.findViewById(R.id.sports_item_posts_recycler);
            carouselRecycleView.setItemViewCacheSize(15);
            carouselRecycleView.setLayoutManager(getLayoutManager(carouselRecycleView.getContext()));
            final GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
            snapHelper.attachToRecyclerView(carouselRecycleView);

            if (supportsEndlessScroll()) {
                carouselRecycleView.addOnScrollListener(new TeamNewsFragment.EndlessRecyclerViewScrollListener((LinearLayoutManager) carouselRecycleView.getLayoutManager()) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {
                        if (carouselRecycleView.getAdapter() == null) {
                            return;
                        }
                        // Leading game cells are not counted, so the next page starts right after
                        // the loaded content. For example, 2 games and 20 items ask for 20 to 40.
                        int currentSize = carouselRecycleView.getAdapter().getItemCount()
                                - ((MultimediaFeedHorizontalAdapter) carouselRecycleView.getAdapter()).gamesSize;
                        if (!Helper.isEmpty(stf.favoritePlayerIds)) {
                            //if player
                            HashMap<String, String> params = new HashMap<>();
                            params.put("player_ids", TextUtils.join(",", stf.favoritePlayerIds));
                            params.put("types", "player_news");
                            params.put("start_index", String.valueOf(currentSize));
                            currentSize += PAGE_SIZE;
                            params.put("end_index", String.valueOf(currentSize));
                            // A null parent context makes the response append to the current
                            // adapter instead of replacing it.
                            GetDataResponseImpl responseUpdate = new GetDataResponseImpl(null, carouselRecycleView);
                            new GetMultimediaData(params, responseUpdate).getData();
                        } else { //if not a player
                            GetDataResponseImpl responseUpdate = new GetDataResponseImpl(null, carouselRecycleView);
                            new GetMultimediaData(null, stf.getTeamId(), stf.getLeagueId(), Arrays.asList("article", "video"), currentSize,
                                    currentSize + PAGE_SIZE, responseUpdate).getData();
                        }

                    }
                });
            }
        }

        boolean supportsEndlessScroll() {
            return true;
        }

        void bindData(HomeTabContract.Row sportsTalkFeed) {
            // Uses one of four sources, in this order: a cached adapter for this feed from
            // sportsSparse, reused with its scroll state; player news for favorite players; games
            // plus articles and videos for a team; articles and videos by league. Each network
            // path stores its new adapter in sportsSparse once it loads.
            stf = sportsTalkFeed.sportsTalkFeed;
            carouselRecycleView.setVisibility(View.VISIBLE);
            titleView.setText(stf.getTitle());
            if (!Helper.isEmpty(stf.getLogoUrl())) {
                logoIV.setVisibility(View.VISIBLE);
                logoIV.setDefaultImageResId(0);
                NetworkImageManager.getInstance().setImage(logoIV, stf.getLogoUrl());
            } else {
                logoIV.setVisibility(View.GONE);
            }
            ParentContext rowContext = new ParentContext(stf, getAdapterPosition());
            MultimediaFeedHorizontalAdapter horizontalAdapter = sportsSparse.get(rowContext.sportsTalkFeed.getFavoriteStorageId());
            // A cached adapter with no items counts as missing, so an empty feed is fetched again
            // on each bind.
            if (horizontalAdapter != null && horizontalAdapter.getCount() > 0) {
                // The old carousel's scroll state is saved before the adapter moves to this
                // holder's carousel, then applied to the new one.
                Parcelable layoutManagerState = null;
                if (horizontalAdapter.recyclerView.getLayoutManager() != null) {
                    layoutManagerState = horizontalAdapter.recyclerView.getLayoutManager().onSaveInstanceState();
                }
                horizontalAdapter.recyclerView = carouselRecycleView;
                carouselRecycleView.setAdapter(horizontalAdapter);
                if (layoutManagerState != null && carouselRecycleView.getLayoutManager() != null) {
                    carouselRecycleView.getLayoutManager().onRestoreInstanceState(layoutManagerState);
                }

                // The updated label comes from the first content item, skipping leading game
                // cells, and stays empty when there is none.
                String todayStamp = "";
                if (!Helper.isEmpty(horizontalAdapter.feedList)) {
                    for (int i = 0; i < horizontalAdapter.feedList.size(); i++) {
                        if (horizontalAdapter.feedList.get(i).multiMediaItem != null) {
                            todayStamp = LibHelper.getLastUpdatedTime(horizontalAdapter.feedList.get(i).multiMediaItem.getStartDateTime());
                            break;
                        }
                    }
                }

                updatedTime.setText(todayStamp);
                rowLoading.setVisibility(View.GONE);
            } else if (!Helper.isEmpty(stf.favoritePlayerIds)) {
                final HashMap<String, String> params = new HashMap<>();
                params.put("player_ids", TextUtils.join(",", stf.favoritePlayerIds));
                params.put("types", "player_news");
                params.put("start_index", String.valueOf(0));
                params.put("end_index", String.valueOf(PAGE_SIZE));
                // The override first checks that the screen is still valid, then lets the base
                // build the adapter, and caches that adapter for later binds.
                final GetDataResponseImpl createListResponse = new GetDataResponseImpl(rowContext, carouselRecycleView) {
                    @Override
                    public void onSuccess(List<MultiMediaItem> result) {
                        if (thisScreenIsInvalidNow()) {
                            return;
                        }

                        super.onSuccess(result);
                        rowLoading.setVisibility(View.GONE);
                        sportsSparse.put(this.parentContext.sportsTalkFeed.getFavoriteStorageId(), (MultimediaFeedHorizontalAdapter) this.viewPager.getAdapter());
                        if (!Helper.isEmpty(result)) {
                            updatedTime.setText(LibHelper.getLastUpdatedTime(result.get(0).getStartDateTime()));
                        }
                    }
                };
                new GetMultimediaData(params, createListResponse).getData();
            } else if (stf.getTeamId() > 0) {
                //special request for games
                HashMap<String, String> params = new HashMap<>();
                // Team rows fetch the team's games first and then the first page of articles and
                // videos, and game cells go first in the carousel.
                params.put("type", "favorite");
                params.put("team_ids", String.valueOf(stf.getTeamId()));
                GetDataResponse<List<Game>> response = new GetDataResponse<List<Game>>() {
                    @Override
                    public void onSuccess(List<Game> games) {
                        GetDataResponseImpl responseUpdate = new GetDataResponseImpl(rowContext, carouselRecycleView) {
                            @Override
                            public void onSuccess(List<MultiMediaItem> result) {
                                if (thisScreenIsInvalidNow()) {
                                    return;
                                }

                                //add content
                                List<HomeViewModel.MultimediaFeedDataModel> featuredList = new ArrayList<>();
                                // fillInGames adds at most one game when content exists, and every
                                // game when the content is empty.
                                fillInGames(games, result, featuredList);

                                // The count of leading game cells is taken before content is
                                // added. It becomes gamesSize, which offsets click and paging
                                // positions.
                                final int itemFillSize = featuredList.size();

                                if (!Helper.isEmpty(result)) {
                                    for (MultiMediaItem multiMediaItem : result) {
                                        featuredList.add(new HomeViewModel.MultimediaFeedDataModel(multiMediaItem));
                                    }
                                }

                                // updateAdapter builds a new adapter here because this response
                                // has a parent context.
                                updateAdapter(featuredList);

                                rowLoading.setVisibility(View.GONE);
                                sportsSparse.put(rowContext.sportsTalkFeed.getFavoriteStorageId(),
                                        (MultimediaFeedHorizontalAdapter) viewPager.getAdapter());

                                if (!Helper.isEmpty(result)) {
                                    updatedTime.setText(LibHelper.getLastUpdatedTime(result.get(0).getStartDateTime()));
                                }

                                //set state
                                MultimediaFeedHorizontalAdapter adapter = (MultimediaFeedHorizontalAdapter) viewPager.getAdapter();
                                if (adapter != null) {
                                    // gamesSize is set only once the adapter exists, so it reads 0
                                    // until this point.
                                    adapter.gamesSize = itemFillSize;
                                }
                            }
                        };

                        // Content is requested only after the games return, so games and content
                        // land in one adapter built in one step.
                        new GetMultimediaData(null, stf.getTeamId(), stf.getLeagueId(), Arrays.asList("article", "video"), 0,
                                PAGE_SIZE, responseUpdate).getData();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // A failed games request goes on as if the team had no games, so the
                        // content still loads.
                        onSuccess(new ArrayList<Game>());
                    }

                    @Override
                    public void onError(VolleyError error) {
                        onSuccess(new ArrayList<Game>());
                    }
                };
                new GetGamesData(params, response).getData();

            } else {
                final GetDataResponseImpl createListResponse = new GetDataResponseImpl(rowContext, carouselRecycleView) {
                    @Override
                    public void onSuccess(List<MultiMediaItem> result) {
                        if (thisScreenIsInvalidNow()) {
                            return;
                        }

                        super.onSuccess(result);
                        rowLoading.setVisibility(View.GONE);
                        sportsSparse.put(this.parentContext.sportsTalkFeed.getFavoriteStorageId(), (MultimediaFeedHorizontalAdapter) this.viewPager.getAdapter());

                        if (!Helper.isEmpty(result)) {
                            updatedTime.setText(LibHelper.getLastUpdatedTime(result.get(0).getStartDateTime()));
                        }
                    }
                };
                // Feeds with no favorite players and a team id of 0 or below load articles and
                // videos by league.
                new GetMultimediaData(null, stf.getTeamId(), stf.getLeagueId(), Arrays.asList("article", "video"), 0, PAGE_SIZE, createListResponse).getData();
            }
        }

        RecyclerView.LayoutManager getLayoutManager(Context context) {
            // Default carousel layout. The constructor calls this after assigning
            // carouselRecycleView.
            return new ZoomOutRecyclerViewLayoutManager(carouselRecycleView.getContext());
        }

        private void fillInGames(List<Game> games, List<MultiMediaItem> result, List<HomeViewModel.MultimediaFeedDataModel> featuredList) {
            // Sorts games by start time. With content present it picks one game: the first if all
            // are upcoming (status 0), else the first in progress (status 1), else the last if all
            // are final (status 2), else a pick from the mix. With no content every game is added
            // in sorted order.
            if (!Helper.isEmpty(games)) {
                //sort
                Collections.sort(games, new Comparator<Game>() {
                    @Override
                    public int compare(Game o1, Game o2) {
                        return o1.gameDatetime.compareTo(o2.gameDatetime);
                    }
                });

                if (!Helper.isEmpty(result)) {
                    int pregamePass = 1;
                    for (Game game : games) {
                        // The AND of 1/0 flags stays 1 only if every game has status 0. For
                        // example, statuses 0, 0 and 1 give 1 & 1 & 0 = 0.
                        pregamePass &= (game.status == 0) ? 1 : 0;
                    }

                    Game pregame = null;
                    if (pregamePass != 0) {
                        pregame = games.get(0);
                    }

                    if (pregame == null) { //check for game in progress.
                        for (Game game : games) {
                            if (game.status == 1) {
                                pregame = game;
                                break;
                            }
                        }
                    }

                    if (pregame == null) { //check if all games are over
                        int finalPass = 1;
                        for (Game game : games) {
                            finalPass &= (game.status == 2) ? 1 : 0;
                        }

                        if (finalPass != 0) {
                            // Games are sorted ascending, so the last one started latest.
                            pregame = games.get(games.size() - 1);
                        }
                    }

                    if (pregame == null) { //does not match above then its mixed...
                        Game beforeGame = null;
                        Game afterGame = null;
                        // beforeGame ends as the latest game that has already started, and
                        // afterGame as the earliest one still to start.
                        for (Game game : games) {
                            if (game.gameDatetime.isBeforeNow()) {
                                beforeGame = game;
                            } else if (afterGame == null) {
                                afterGame = game;
                            }
                        }

                        if (beforeGame != null) {
                            final DateTime now = DateTime.now();
                            DateTime before = beforeGame.gameDatetime.withTimeAtStartOfDay();
                            // Both ends are cut to midnight, so this counts calendar days in the
                            // default time zone.
                            int dayDifference = Days.daysBetween(before, now.withTimeAtStartOfDay()).getDays();
                            if (Math.abs(dayDifference) == 0) {
                                pregame = beforeGame;
                            } else if (Math.abs(dayDifference) == 1 && DateTime.now(DateTimeZone.UTC).getHourOfDay() < 19) {
                                pregame = beforeGame;
                            } else {
                                // afterGame may be null, and then no game is added.
                                pregame = afterGame;
                            }
                        }
                    }

                    if (pregame != null) {
                        featuredList.add(new HomeViewModel.MultimediaFeedDataModel(pregame));
                    }
                } else {
                    for (Game game : games) {
                        featuredList.add(new HomeViewModel.MultimediaFeedDataModel(game));
                    }
                }
            }
        }
    }

    /**
     * Headlines row. It hides the carousel and pager and fills a vertical container with one
     * tappable text view per headline, rebuilt on every bind.
     */
    class HeadlineVH extends StackedHeaderRowVH {
        LinearLayout dynamicContainer;

        HeadlineVH(@NonNull View itemView) {
            super(itemView);
            dynamicContainer = itemView.findViewById(R.id.dynamic_container);
            dynamicContainer.setPadding(LibHelper.pxFromDp(15f),
                    dynamicContainer.getPaddingTop(),
                    LibHelper.pxFromDp(15f),
                    dynamicContainer.getPaddingBottom());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            params.rightMargin = 0;
            params.leftMargin = 0;
            params.bottomMargin = 0;
            params.topMargin = 0;
            cardView.setCardElevation(0);
            itemView.findViewById(R.id.sports_item_posts_recycler).setVisibility(View.GONE);
            itemView.findViewById(R.id.card_view).findViewById(R.id.pager_frame).setVisibility(View.GONE);


        }

        void bindData(final HomeTabContract.Row row) {
            super.bindData(row);
            titleView.setText("Top Headlines");
            updatedTime.setText(LibHelper.getLastUpdatedTime(DateTime.now().minusHours(1)));
            dynamicContainer.setVisibility(View.VISIBLE);
            // Old views are removed first so a reused holder does not add a second set of
            // headlines.
            dynamicContainer.removeAllViews();
            for (int i = 0; i < row.headlinesList.size(); i++) {
                final HomeViewModel.MultimediaFeedDataModel multimediaFeedDataModel = row.headlinesList.get(i);
                final MultiMediaItem mainHeadlineItem = multimediaFeedDataModel.multiMediaItem;
                CustomTextView headlineText = new CustomTextView(dynamicContainer.getContext());
                headlineText.setTextStyle(R.style.text_style_normal_regular);
                headlineText.setTextColor(primaryColor);
                headlineText.setText(mainHeadlineItem.title);
                headlineText.setPadding(0, LibHelper.pxFromDp(15f), 0,
                        LibHelper.pxFromDp(15f));
                // Copied to a final local so each listener keeps its own index.
                final int positon = i;
                headlineText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Makes the headline list the details source, so the details screen pages
                        // through headlines from this index.
                        selectedList = row.headlinesList;
                        final HomeViewModel.MultimediaFeedDataModel mainItem = selectedList.get(positon);
                        selectedContainer = "Headlines";
                        handleClick(mainItem.multiMediaItem, Helper.isEmpty(mainItem.multiMediaItem.feed_title) ? selectedContainer : mainItem.multiMediaItem.feed_title, positon);
                    }
                });
                dynamicContainer.addView(headlineText);
            }
            rowLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Row holder that uses the alternate header (title_frame_new) with a reorder icon, and hides
     * the standard header.
     */
    class StackedHeaderRowVH extends HomeItemsVH {

        View title_frame;
        TextView titleView;
        CustomTextView updatedTime;

        StackedHeaderRowVH(@NonNull View view) {
            super(view);
            title_frame = view.findViewById(R.id.title_frame_new);
            title_frame.setVisibility(View.VISIBLE);
            titleView = title_frame.findViewById(R.id.title);
            updatedTime = title_frame.findViewById(R.id.updated_time);
            stack = title_frame.findViewById(R.id.stack_icon);
            stack.setVisibility(View.VISIBLE);
            stack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleReorder();
                }
            });
            view.findViewById(R.id.title_frame).setVisibility(View.GONE);
        }
    }
    
    /**
     * Prompt row with only an add button, which opens favorites settings. It has nothing to bind.
     */
    class AddFavoritesVH extends HomeItemsVH {
        AddFavoritesVH(View view) {
            super(view);
            view.findViewById(R.id.title_frame).setVisibility(View.GONE);
            view.findViewById(R.id.pager_frame).setVisibility(View.GONE);
            view.findViewById(R.id.add_message_btn).setVisibility(View.VISIBLE);
            view.findViewById(R.id.add_message_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAddFavorites();
                }
            });
            rowLoading.setVisibility(View.GONE);
        }

        @Override
        void bindData(HomeTabContract.Row row) {

        }
    }

    /**
     * Hero card with a thumbnail and title. It holds the fragment through a weak reference for
     * image loading.
     */
    class HeroView extends RecyclerView.ViewHolder {
        ImageView background;
        CustomTextView title;
        CustomTextView subTitle;
        CustomTextView type;
        View defaultImageContainer;
        ImageView playButton;
        WeakReference<Fragment> fragmentWeakReference;

        HeroView(View parent, Fragment fragment) {
            super(parent);
            this.background = parent.findViewById(R.id.niv_featured_show);
            this.title = parent.findViewById(R.id.tv_featured_title);
            this.subTitle = parent.findViewById(R.id.tv_featured_sub_title);
            this.type = parent.findViewById(R.id.tv_featured_type);
            this.defaultImageContainer = parent.findViewById(R.id.default_image_container);
            this.playButton = parent.findViewById(R.id.post_play);
            this.fragmentWeakReference = new WeakReference<Fragment>(fragment);
        }

        void bindData(final MultiMediaItem featured) {
            // A null item leaves the previous contents in place.
            if (featured == null) {
                return;
            }

            if (!Helper.isEmpty(featured.thumbnail_url)) {
                ScoresGlide.with(fragmentWeakReference.get()).load
                        (featured.thumbnail_url).transition(DrawableTransitionOptions.withCrossFade()).into(background);
                background.setVisibility(View.VISIBLE);
            } else {
                background.setVisibility(View.GONE);
                // Clearing the image target cancels any earlier load, so an old thumbnail cannot
                // appear later.
                ScoresGlide.with(fragmentWeakReference.get()).clear(background);
            }
            title.setVisibility(View.GONE);
            subTitle.setVisibility(View.VISIBLE);
            type.setVisibility(View.GONE);
            subTitle.setText(featured.title);
            defaultImageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The hero opens as a one-item details list titled Featured, unless the item
                    // has its own feed title.
                    selectedList = Arrays.asList(new HomeViewModel.MultimediaFeedDataModel(featured));
                    selectedContainer = "Featured";
                    handleClick(featured, Helper.isEmpty(featured.feed_title) ? selectedContainer : featured.feed_title, 0);
                }
            });
            playButton.setVisibility(featured.type.equalsIgnoreCase("video") ? View.VISIBLE : View.GONE);
        }

        public void setVisibility(int vis) {
            this.itemView.setVisibility(vis);
        }

        void clearData() {
            ScoresGlide.with(fragmentWeakReference.get()).clear(background);
        }
    }

    /**
     * Carousel adapter that keeps game cells and content items in one list, games first. gamesSize
     * counts the leading games so positions can be converted: details index = adapter position -
     * gamesSize.
     */
    class MultimediaFeedHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<HomeViewModel.MultimediaFeedDataModel> feedList = new ArrayList<>();
        protected RecyclerView recyclerView;

        private ParentContext parentContext;

        /**
         * Number of leading game entries. Only the team load path sets it, and it stays 0
         * elsewhere.
         */
        private int gamesSize = 0;

        MultimediaFeedHorizontalAdapter(List<HomeViewModel.MultimediaFeedDataModel> feedItems) {
            // Items are copied into this adapter's own list, so later appends leave the caller's
            // list unchanged.
            if (!Helper.isEmpty(feedItems)) {
                this.feedList.addAll(feedItems);
            }
        }

        void updateItems(List<HomeViewModel.MultimediaFeedDataModel> feedItems) {
            if (!Helper.isEmpty(feedItems)) {
                this.feedList.addAll(feedItems);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Entries without a multimedia item are games, and they use view type 1.
            return feedList.get(position).multiMediaItem != null ? 0 : 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Content cells in feeds with favorite players use the player news card, 270 dp wide
            // with its favorite marker shown. Other feeds use the standard post cell. Game cells
            // reuse the post layout, and MiniGameCellVH switches its visible parts.
            if (viewType == 0) {
                if (!Helper.isEmpty(this.parentContext.sportsTalkFeed.favoritePlayerIds)) {
                    //generate player restyled MultimediaCard
                    RotoworldNewsVH playerVH = (RotoworldNewsVH) MultimediaViewHolder
                            .createViewHolder(LayoutInflater.from(parent.getContext()), parent, 3);
                    playerVH.itemView.getLayoutParams().width = LibHelper.pxFromDp(270f);
                    playerVH.favorite.setVisibility(View.VISIBLE);
                    return playerVH;
                } else {
                    return new ParticularFeedVH(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_multimedia_post_item, parent, false));
                }
            } else {
                //GAME
                return new MiniGameCellVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_multimedia_post_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            final HomeViewModel.MultimediaFeedDataModel dataModel = feedList.get(position);
            if (holder instanceof ParticularFeedVH) {
                ParticularFeedVH particularFeedVH = (ParticularFeedVH) holder;
                particularFeedVH.bindData(dataModel.multiMediaItem);
                particularFeedVH.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The main list's scroll position is saved before leaving, so
                        // setUpMainAdapter can restore it when rows are set again.
                        rowViewState = rowsRecyclerView.getLayoutManager().onSaveInstanceState();

                        selectedList = null;
                        selectedContainer =
                                (parentContext.sportsTalkFeed.type == 8) ?
                                        "Featured" : null;
                        selectedFeed = MultimediaFeedHorizontalAdapter.this;

                        HomeViewModel.MultimediaFeedDataModel clickedFeed = feedList.get(holder.getAdapterPosition());
                        // Ordinary feeds use the feed title. The featured row uses the item's own
                        // feed title, or Featured when that is empty.
                        String container = selectedContainer == null ? parentContext.sportsTalkFeed.getTitle() :
                                Helper.isEmpty(clickedFeed.multiMediaItem.feed_title) ? selectedContainer : clickedFeed.multiMediaItem.feed_title;
                        // Passes the content index without game cells, which is what
                        // getMediaUnionItem expects. With 1 game, adapter position 3 becomes 2.
                        handleClick(clickedFeed.multiMediaItem, container, holder.getAdapterPosition() - gamesSize);
                    }
                });
            } else if (holder instanceof MultimediaViewHolder) {
                MultimediaViewHolder particularFeedVH = (MultimediaViewHolder) holder;
                particularFeedVH.bindData(dataModel.multiMediaItem, position);
                particularFeedVH.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rowViewState = rowsRecyclerView.getLayoutManager().onSaveInstanceState();
                        selectedList = null;
                        selectedContainer = null;
                        selectedFeed = MultimediaFeedHorizontalAdapter.this;
                        HomeViewModel.MultimediaFeedDataModel clickedFeed = feedList.get(holder.getAdapterPosition());
                        handleClick(clickedFeed.multiMediaItem, parentContext.sportsTalkFeed.getTitle(), holder.getAdapterPosition() - gamesSize);
                    }
                });
            } else { //Game holder type here.
                final MiniGameCellVH miniGameCellVH = (MiniGameCellVH) holder;
                miniGameCellVH.bindGame(dataModel.game);

                miniGameCellVH.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment fragment = HomePageTabFragment2.this.getParentFragment();
                        while (fragment != null) {
                            if (fragment instanceof MainActivityFragment) {
                                ((MainActivityFragment) fragment).onListFragmentInteraction(dataModel.game, true);
                                break;
                            }
                            fragment = fragment.getParentFragment();
                        }
                    }
                });

                // Registers this game cell's observer under the row position and cell position,
                // replacing any earlier observer at that slot.
                SparseArray<FavoritesMultimediaFragment2.IGameRedrawObserver> idxCells =
                        gameRedrawSparseArray.get(parentContext.position);
                if (idxCells == null) {
                    idxCells = new SparseArray<>();
                    gameRedrawSparseArray.put(parentContext.position, idxCells);
                }

                idxCells.put(position, new FavoritesMultimediaFragment2.IGameRedrawObserver() {
                    @Override
                    public void redrawGameCell(Game game) {
                        // The model is updated before the rebind, so later binds of this cell show
                        // the new data too.
                        dataModel.game = game;
                        miniGameCellVH.bindGame(dataModel.game);
                    }

                    @Override
                    public void redrawGameCell() {
                        miniGameCellVH.bindGame(dataModel.game);
                    }
                });

                // Only games accepted as today's get a cell entry and join a polling set.
                if (addGameInRefreshBucket(dataModel.game, DateTime.now())) {
                    gameToCell.put(dataModel.game.id, new Pair<>(parentContext.position, position));
                }
            }
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            SparseArray<FavoritesMultimediaFragment2.IGameRedrawObserver> idxCells =
                    gameRedrawSparseArray.get(parentContext.position);
            if (idxCells != null)
                idxCells.remove(holder.getOldPosition() >= 0 ? holder.getOldPosition()
                        : holder.getAdapterPosition());

            if (holder instanceof ParticularFeedVH) ScoresGlide.with(HomePageTabFragment2.this).clear(((ParticularFeedVH) holder).imageView);

            super.onViewRecycled(holder);
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);

            SparseArray<FavoritesMultimediaFragment2.IGameRedrawObserver> idxCells =
                    gameRedrawSparseArray.get(parentContext.position);
            if (idxCells != null) idxCells.remove(holder.getOldPosition());
        }

        @Override
        public int getItemCount() {
            return feedList != null ? feedList.size() : 0;
        }

        public int getCount() {
            return feedList != null ? feedList.size() : 0;
        }
    }

    /**
     * Links a carousel to the feed it shows and to its row's position in the main list. That
     * position keys the game observer map.
     */
    static class ParentContext {
        FavoritesMultimediaFragment.SportsTalkFeed sportsTalkFeed;
        int position;

        ParentContext(FavoritesMultimediaFragment.SportsTalkFeed sportsTalkFeed, int position) {
            this.sportsTalkFeed = sportsTalkFeed;
            this.position = position;
        }
    }

    class ParticularFeedVH extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView imageView;
        private TextView topView;
        private View topLine;
        private View post_play;

        ParticularFeedVH(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.post_title);
            imageView = (ImageView) view.findViewById(R.id.post_image);
            topView = (TextView) view.findViewById(R.id.post_top);
            topLine = view.findViewById(R.id.top_line);
            post_play = view.findViewById(R.id.post_play);
        }

        /**
         * Titles may hold HTML and are shown as styled text. The adjusted image url is stored as a
         * view tag keyed by a layout id, and the thumbnail loads with a placeholder and an error
         * image.
         */
        void bindData(MultiMediaItem item) {
            titleView.setText(Html.fromHtml(item.title));
            topView.setVisibility(item.isTopStory() ? View.VISIBLE : View.GONE);
            topLine.setVisibility(View.GONE);
            String url = Helper.replaceImageUriParameter(item.thumbnail_url);
            imageView.setTag(R.layout.fragment_sports_talk_post_item, url);
            post_play.setVisibility("video".equalsIgnoreCase(item.type) ? View.VISIBLE : View.GONE);
            ScoresGlide.with(HomePageTabFragment2.this).load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .error(R.drawable.sportstalk_default_image_thumb).placeholder(
                    R.drawable.sportstalk_default_image_thumb).into(imageView);
        }
    }

    /**
     * Game cell inside the shared post layout. It hides the multimedia part and shows the mini
     * game part with two team blocks.
     */
    class MiniGameCellVH extends RecyclerView.ViewHolder {
        private CustomTextView headline;
        private CustomTextView date;
        private CustomTextView time;
        private View firstTeam;
        private CustomTextView firstTeamName;
        private CustomTextView firstTeamScore;
        private NetworkImageView firstTeamLogo;
        private View secondTeam;
        private CustomTextView secondTeamName;
        private CustomTextView secondTeamScore;
        private NetworkImageView secondTeamLogo;

        MiniGameCellVH(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.multimedia_cell).setVisibility(View.GONE);
            itemView.findViewById(R.id.mini_game_cell).setVisibility(View.VISIBLE);

            final View miniGameCell = itemView.findViewById(R.id.mini_game_cell);

            date = miniGameCell.findViewById(R.id.date_text);
            time = miniGameCell.findViewById(R.id.time_text);
            headline = miniGameCell.findViewById(R.id.headline);
            firstTeam = miniGameCell.findViewById(R.id.team_one_container);
            firstTeamName = firstTeam.findViewById(R.id.team_name);
            firstTeamScore = firstTeam.findViewById(R.id.team_score);
            firstTeamLogo = firstTeam.findViewById(R.id.game_cell_team_logo);

            secondTeam = miniGameCell.findViewById(R.id.team_two_container);
            secondTeamName = secondTeam.findViewById(R.id.team_name);
            secondTeamScore = secondTeam.findViewById(R.id.team_score);
            secondTeamLogo = secondTeam.findViewById(R.id.game_cell_team_logo);
        }

        /**
         * Fills the clock, the date (short weekday, then month/day), the headline, the names and
         * the logos. Scores are blank for status 0. Highlighted teams use the primary color and
         * the rest the secondary. The headline and scores are hidden whenever
         * GameDataModel.okToShowSpoiler returns false.
         */
        void bindGame(Game gameItem) {
            time.setText(gameItem.getFormattedGameClock(Game.GAMECLOCK_TYPE.SHORT, false, false));
            date.setText(gameItem.gameDatetime.toString("E M/d"));
            headline.setText(gameItem.getHeadline());

            firstTeamScore.setText(gameItem.status == 0 ? "" : gameItem.scoreStrings[0]);
            secondTeamScore.setText(gameItem.status == 0 ? "" : gameItem.scoreStrings[1]);
            firstTeamName.setText(gameItem.teams[0]);
            secondTeamName.setText(gameItem.teams[1]);

            if (Helper.isEmpty(gameItem.teamLogoUrls[0])) {
                firstTeamLogo.setVisibility(View.GONE);
            } else {
                firstTeamLogo.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance()
                        .setImage(firstTeamLogo, App.getApp().getLogoUrl(gameItem.teamLogoUrls[0]));
            }

            if (Helper.isEmpty(gameItem.teamLogoUrls[1])) {
                secondTeamLogo.setVisibility(View.GONE);
            } else {
                secondTeamLogo.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance()
                        .setImage(secondTeamLogo, App.getApp().getLogoUrl(gameItem.teamLogoUrls[1]));
            }

            if (gameItem.teamsHighlighted[0]) {
                firstTeamScore.setTextColor(primaryColor);
                firstTeamName.setTextColor(primaryColor);
            } else {
                firstTeamScore.setTextColor(secondaryColor);
                firstTeamName.setTextColor(secondaryColor);
            }

            if (gameItem.teamsHighlighted[1]) {
                secondTeamScore.setTextColor(primaryColor);
                secondTeamName.setTextColor(primaryColor);
            } else {
                secondTeamScore.setTextColor(secondaryColor);
                secondTeamName.setTextColor(secondaryColor);
            }

            if (GameDataModel.okToShowSpoiler(gameItem)) {
                headline.setVisibility(View.VISIBLE);
                firstTeamScore.setVisibility(View.VISIBLE);
                secondTeamScore.setVisibility(View.VISIBLE);
            } else {
                headline.setVisibility(View.GONE);
                firstTeamScore.setVisibility(View.GONE);
                secondTeamScore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns a list of multimedia items into carousel models and applies them to the given
     * carousel. Errors are handled as an empty result, so every load reaches updateAdapter.
     */
    class GetDataResponseImpl implements GetDataResponse<List<MultiMediaItem>> {
        protected RecyclerView viewPager;
        ParentContext parentContext;

        GetDataResponseImpl(ParentContext parentContext, RecyclerView viewPager) {
            this.viewPager = viewPager;
            this.parentContext = parentContext;
        }

        @Override
        public void onSuccess(List<MultiMediaItem> result) {
            List<HomeViewModel.MultimediaFeedDataModel> feedItems = new ArrayList<>();

            if (!Helper.isEmpty(result)) {
                for (MultiMediaItem multiMediaItem : result) {
                    HomeViewModel.MultimediaFeedDataModel multimediaFeedDataModel = new HomeViewModel.MultimediaFeedDataModel(multiMediaItem);
                    feedItems.add(multimediaFeedDataModel);
                }
            }

            updateAdapter(feedItems);
        }

        @Override
        public void onError(int code, String message) {
            onSuccess(null);
        }

        @Override
        public void onError(VolleyError error) {
            onSuccess(null);
        }

        /**
         * With a parent context, a first load, a new adapter replaces the carousel's. With none, a
         * next page, the items are appended to the current adapter, or a new adapter is made if
         * the carousel has none. Returns early once the screen is no longer valid.
         */
        void updateAdapter(List<HomeViewModel.MultimediaFeedDataModel> feedItems) {
            if (thisScreenIsInvalidNow()) {
                return;
            }

            // Cleared after the validity check, so getMediaUnionItem can ask for another page.
            loading = false;
            MultimediaFeedHorizontalAdapter adapter2 = (MultimediaFeedHorizontalAdapter) viewPager.getAdapter();
            if (adapter2 == null || parentContext != null) {
                adapter2 = new MultimediaFeedHorizontalAdapter(feedItems);
                adapter2.parentContext = parentContext;
                adapter2.recyclerView = viewPager;
                viewPager.setAdapter(adapter2);
            } else {
                adapter2.updateItems(feedItems);
            }
        }
    }

    @Override
    public MultimediaDetailsContainerFragment.MediaUnion getMediaUnionItem(int clickedPosition) {
        if (selectedList != null) {
            return new MultimediaDetailsContainerFragment.MediaUnion(selectedList.get(clickedPosition).multiMediaItem,
                    Helper.isEmpty(selectedList.get(clickedPosition).multiMediaItem.feed_title) ? selectedContainer : selectedList.get(clickedPosition).multiMediaItem.feed_title);
        } else {
            // With 2 game cells, details index 0 maps to adapter position 2.
            int position = clickedPosition + selectedFeed.gamesSize;

            boolean playerId = !Helper.isEmpty(selectedFeed.parentContext.sportsTalkFeed.favoritePlayerIds);
            boolean isFeatured = selectedFeed.parentContext.sportsTalkFeed.getType() == 8;
            // With 25 items, position 22 gives 22 + 3 >= 25, so one page is requested. loading
            // blocks further requests until updateAdapter clears it.
            if (!isFeatured && !loading && position + THRESHOLD >= selectedFeed.getCount()) {
                loading = true;
                // currentSize leaves out any game cells. Example: 1 game plus 20 items asks for
                // start_index 20 and end_index 40.
                int currentSize = selectedFeed.recyclerView.getAdapter().getItemCount()
                        - ((MultimediaFeedHorizontalAdapter) selectedFeed.recyclerView.getAdapter()).gamesSize;

                if (playerId) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("player_ids", TextUtils.join(",", selectedFeed.parentContext.sportsTalkFeed.favoritePlayerIds));
                    params.put("types", "player_news");
                    params.put("start_index", String.valueOf(currentSize));
                    currentSize += PAGE_SIZE;
                    params.put("end_index", String.valueOf(currentSize));
                    // A null parent context makes the new page append to the current adapter.
                    GetDataResponseImpl responseUpdate = new GetDataResponseImpl(null, selectedFeed.recyclerView);
                    new GetMultimediaData(params, responseUpdate).getData();
                } else {
                    GetDataResponseImpl responseUpdate = new GetDataResponseImpl(null, selectedFeed.recyclerView);
                    new GetMultimediaData(null, selectedFeed.parentContext.sportsTalkFeed.getTeamId(),
                            selectedFeed.parentContext.sportsTalkFeed.getLeagueId(), Arrays.asList("article", "video"), currentSize,
                            currentSize + PAGE_SIZE, responseUpdate).getData();
                }
            }
            // The item is read from the current list even while the next page is still loading.
            final MultiMediaItem multiMediaItem = this.selectedFeed.feedList.get(position).multiMediaItem;
            return playerId ? new MultimediaDetailsContainerFragment.MediaUnion(multiMediaItem, Team.NULL)
                    : new MultimediaDetailsContainerFragment.MediaUnion(multiMediaItem, selectedContainer != null ?
                    (Helper.isEmpty(multiMediaItem.feed_title) ? selectedContainer : multiMediaItem.feed_title) : null);
        }
    }

    @Override
    public int getMediaUnionItemCount() {
        if (selectedList != null) {
            return selectedList.size();
        } else {
            return selectedFeed != null ? selectedFeed.getCount() - selectedFeed.gamesSize : 0;
        }
    }

    private void handle(FavoritesMultimediaFragment.SportsTalkFeed feed) {
        // Routes a favorites entry to the parent main fragment, checking fields in order. A team
        // opens team details. A league whose slug starts with fantasy goes to
        // onRotoworldLeagueSelected, and other leagues open league details. A league group opens
        // group details. A player-only entry opens player details with no ids.
        if (getParentFragment() instanceof MainActivityFragment) {
            if (feed.team != null) {
                int teamId = feed.team.teamId;
                int leagueId = feed.team.leagueId;
                int leagueGroupId = feed.team.leagueGroupId;
                ((MainActivityFragment) getParentFragment()).onTeamDetailsSelected(teamId, leagueId, leagueGroupId, true);
            } else if (feed.league != null) {
                int leagueId = feed.league.id;
                if (feed.league.slug.startsWith("fantasy")) {
                    ((MainActivityFragment) getParentFragment()).onRotoworldLeagueSelected(leagueId);
                } else {
                    ((MainActivityFragment) getParentFragment()).onTeamDetailsSelected(-1, leagueId, -1, false);
                }

            } else if (feed.leagueGroup != null) {
                int leagueId = feed.leagueGroup.leagueId;
                int groupId = feed.leagueGroup.id;
                ((MainActivityFragment) getParentFragment()).onTeamDetailsSelected(-1, leagueId, groupId, false);
            } else if (!Helper.isEmpty(feed.favoritePlayerIds)) {
                ((MainActivityFragment) getParentFragment()).onPlayerDetailsSelected(-1, -1, -1, -1, false);
            }
        }
    }

    private boolean hideFullScreenVideo() {
        // Forces portrait on phones and tells the player it has left full screen even when full
        // screen was not active. It returns false in that case. Otherwise it moves the video view
        // back to its first parent and restores the main content.
        if (!App.getApp().isTablet()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (null != videoPlayerHelper) {
            videoPlayerHelper.setFullScreen(false);
        }

        if (mFullScreenVideoContainer == null) {
            return false;
        }

        mFullScreenVideoContainer.setVisibility(View.GONE);

        FrameLayout fullVideoFrame = (FrameLayout) mFullScreenVideoContainer.findViewById(R.id.view_fullscreen_video);

        View backTo = fullVideoFrame.getChildAt(0);

        // The old flags are restored before the view is detached from the full-screen frame.
        backTo.setSystemUiVisibility(previousState);

        fullVideoFrame.removeView(backTo);

        mFullScreenVideoContainer = null;

        mContentView.setVisibility(View.VISIBLE);

        // addView puts the view at the end of its old parent, not at its previous index.
        videoParent.addView(backTo);

        getActivity().setContentView(mContentView);
        return true;
    }

    private void showFullScreenVideo(View view, ViewGroup group) {
        // Marks the player as full screen first, then returns if full screen is already open.
        // Otherwise it hides the main content, sets the full-screen container as the activity
        // content, moves the video view into it and switches phones to landscape.
        if (null != videoPlayerHelper) {
            videoPlayerHelper.setFullScreen(true);
        }

        if (mFullScreenVideoContainer != null) {
            return;
        }
        if (!App.getApp().isTablet()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }

        mContentView = getActivity().findViewById(R.id.activity_main);
        mContentView.setVisibility(View.GONE);

        LayoutInflater layoutInflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mFullScreenVideoContainer = (RelativeLayout) layoutInflater.inflate(R.layout.view_fullscreen_video, group, false);
        getActivity().setContentView(mFullScreenVideoContainer);

        videoParent = (ViewGroup) view.getParent();
        videoParent.removeView(view);

        FrameLayout fullVideoFrame = (FrameLayout) mFullScreenVideoContainer.findViewById(R.id.view_fullscreen_video);
        fullVideoFrame.addView(view);

        // The old flags are saved so hideFullScreenVideo can restore them.
        previousState = view.getSystemUiVisibility();
        // Sticky immersive mode needs KitKat, so older versions get the same flags without it.
        view.setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        mFullScreenVideoContainer.setVisibility(View.VISIBLE);
        // Playback resumes 50 ms after the view is moved.
        mFullScreenVideoContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != videoPlayerHelper) {
                    videoPlayerHelper.resumeVideo();
                }
            }
        }, 50);
    }

    private void setHeroMultimedia() {
        // With a video hero the player is shown and the image card hidden, and the player is told
        // the tab is selected when the parent is the selected tab. Any other hero shows the image
        // card. Nothing changes for the main hero when it is null.
        if (null != videoPlayerHelper && heroMultimedia != null) {
            if (heroMultimedia.type.equalsIgnoreCase("video")) {
                videoPlayerHelper.setVisibility(View.VISIBLE);
                heroView.setVisibility(View.GONE);
                MainActivityFragment activityFragment = ((MainActivityFragment) getParentFragment());

                MediaPlayerStatus mediaPlayerStatus = savedPlayerState;

                if (((MainActivityFragment) getParentFragment()).isSelectedTab()) {
                    videoPlayerHelper.onTabSelected();
                }
                videoPlayerHelper.playVideo(heroMultimedia);
            } else {
                videoPlayerHelper.setVisibility(View.GONE);
                heroView.setVisibility(View.VISIBLE);

                heroView.bindData(heroMultimedia);
            }
        }

        // The tablet side hero is shown only when a second item exists and the side view was
        // created.
        if (additionalHeroView != null && heroMultimedia2 != null) {
            additionalHeroView.setVisibility(View.VISIBLE);
            additionalHeroView.bindData(heroMultimedia2);
        }

    }


    public View getAddMoreView() {
        // Returns the reorder icon of the first row if that row is laid out, else null. It is also
        // null when the row's holder sets no icon.
        RecyclerView.ViewHolder holder = rowsRecyclerView.findViewHolderForAdapterPosition(0);
        return holder == null ? null : ((HomeItemsVH) holder).stack;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The presenter is told only on a real orientation change.
        if (startOrientation != newConfig.orientation) {
            startOrientation = newConfig.orientation;
            presenter.orientationChange(startOrientation);
        }
        startOrientation = newConfig.orientation;
    }
}
