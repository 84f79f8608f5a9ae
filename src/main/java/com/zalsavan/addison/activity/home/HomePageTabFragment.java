/*
 * Builds a home screen with a hero slot at the top and a vertical RecyclerView of rows below it.
 * The hero either plays a video through HeroVideoPlayer or shows an image card. The rows are a
 * featured carousel, a headlines list, a favorites picker and one carousel per favorite feed.
 * fetchDrupalFeed loads the content feed, fetchMultimediaArticles resolves article entries,
 * generateDisplayData splits the results into hero, featured and headline lists, and setupAdapter
 * combines those with the user's favorites into Row objects for HomeItemsRecycler. Each favorite
 * row's holder fetches its own media pages and, for team feeds, a game cell; game cells register
 * redraw observers that refreshLiveGames and refreshOtherGames update on timers. Tapping media
 * opens VideoActivity or asks the parent MainActivityFragment for a details screen, which reads
 * its pages back through getMediaUnionItem.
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
import com.google.gson.Gson;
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
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.data.GetMultimediaData;
import com.zalsavan.addison.model.DrupalFeed;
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
import com.zalsavan.libaddison.data.GetDataFromUrl;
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
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

/**
 * Receives tab selection callbacks from MainActivity and acts as the DetailsFetcher for the
 * details pager. The last tapped source is kept in selectedList, selectedFeed and
 * selectedContainer, and the pager reads it long after the tap.
 */
@Deprecated
public class HomePageTabFragment extends BaseAddisonFragment implements MainActivity.ITabFragmentSelectionChanged,
        MultimediaDetailsContainerFragment.DetailsFetcher {
    /**
     * Request code used when UserFavoritesActivity is started from the parent fragment in
     * HomeItemsVH.handleAddFavorites.
     */
    private static final int REQUEST_CODE_USER_FAVORITES = 1011;
    private static final String DRUPAL_ENDPOINT = "https://www.content-feed.example/scores_app/content.json";
    /**
     * Distance from the end of the loaded carousel cells at which getMediaUnionItem asks for
     * another page while the user swipes through details.
     */
    private static final int THRESHOLD = 3;
    /**
     * Number of items requested per media page; each request covers the range start to start + 20.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Redraw observers for game cells, keyed first by the row's adapter position
     * (ParentContext.position) and then by the cell position inside that row's carousel. The
     * polling callbacks reach an observer through the pair stored in gameToCell.
     */
    private SparseArray<SparseArray<FavoritesMultimediaFragment2.IGameRedrawObserver>> gameRedrawSparseArray = new SparseArray<>();
    protected RecyclerView rowsRecyclerView;
    private ViewGroup container;
    private RefreshHelper refreshHelper;
    /**
     * IDs of games dated within a day of now with status 1, polled by refreshLiveGames.
     * addGameInRefreshBucket removes an ID from otherGamesToday when it adds it here, so filing
     * keeps a game in at most one of the two sets.
     */
    private Set<Integer> liveGames = new HashSet<>();
    /**
     * IDs of games dated within a day of now with any status other than 1, polled separately by
     * refreshOtherGames.
     */
    private Set<Integer> otherGamesToday = new HashSet<>();
    /**
     * Game ID to (row position, cell position), filled when a game cell for a game within a day of
     * now is bound. A polled Game is handed to the observer found under those two keys.
     */
    private SparseArray<Pair<Integer, Integer>> gameToCell = new SparseArray<>();
    /**
     * Item for the main hero slot. generateDisplayData replaces it only when the new candidate's
     * url differs ignoring case, and leaves it unchanged when no entry resolves at all.
     */
    private MultiMediaItem heroMultimedia;
    /**
     * Item for the second hero on tablets. It is index 0 of firstFeatureds, so the phone lists
     * include it and the tablet lists start one item later to avoid showing it twice.
     */
    private MultiMediaItem heroMultimedia2;
    /**
     * Phone featured carousel: firstFeatureds indices 0 to 5, wrapped as cells.
     */
    private List<MultimediaFeedDataModel> featuredList = new ArrayList<>();
    /**
     * Phone headlines: firstFeatureds indices 6 to 13, at most eight items.
     */
    private List<MultiMediaItem> headlinesList = new ArrayList<>();
    /**
     * Featured carousel for non-portrait tablets: firstFeatureds indices 1 to 6, shifted past the
     * item that fills the second hero.
     */
    private List<MultimediaFeedDataModel> featuredListTab = new ArrayList<>();
    /**
     * Headlines for non-portrait tablets: firstFeatureds indices 7 to 14.
     */
    private List<MultiMediaItem> headlinesListTab = new ArrayList<>();
    /**
     * Scroll state of the rows list saved when a carousel cell is tapped. setUpMainAdapter
     * restores it once and then sets it back to null, so a later rebuild does not jump to an old
     * position.
     */
    private Parcelable rowViewState;
    private LoadingIcon screenLoading;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View heroFrame;
    private ViewGroup videoParent;
    private ViewGroup additionalHeroFrame;
    /**
     * Non-null only while the video is full screen. onBackPressed, the video click listener and
     * onResume test it to tell the two modes apart.
     */
    private RelativeLayout mFullScreenVideoContainer;
    /**
     * Main activity layout that is hidden and swapped out of setContentView during full screen,
     * then made visible and set as content again by hideFullScreenVideo.
     */
    private RelativeLayout mContentView;
    /**
     * System UI visibility flags the video view had before full screen, restored on exit.
     */
    private int previousState;
    /**
     * Favorites snapshot that the current rows were built from. resetIfRequired compares a fresh
     * snapshot with it to decide whether rows must be rebuilt.
     */
    private Pair<List<FavoritesMultimediaFragment.SportsTalkFeed>, List<FavoritesMultimediaFragment.SportsTalkFeed>> currentData;
    private HomeItemsRecycler adapter;
    private HeroView heroView;
    private HeroView additionalHeroView;
    /**
     * Carousel adapter whose cell was tapped last. getMediaUnionItem pages through it whenever
     * selectedList is null.
     */
    private MultimediaFeedHorizontalAdapter selectedFeed;
    /**
     * Fixed list for taps from the hero or the headlines. Carousel taps set it to null, which
     * routes getMediaUnionItem and getMediaUnionItemCount to selectedFeed.
     */
    private List<MultiMediaItem> selectedList;
    /**
     * Title used for details pages when an item has no feed_title. It is null for ordinary
     * carousels, which makes their details title null in getMediaUnionItem.
     */
    private String selectedContainer;
    @ColorInt
    private int primaryColor;
    @ColorInt
    private int secondaryColor;
    /**
     * True while a page request started by getMediaUnionItem is in flight, so repeated swipes near
     * the end send only one request. GetDataResponseImpl.updateAdapter clears it.
     */
    private boolean loading;
    /**
     * Orientation last applied. It decides phone versus tablet lists in
     * setupAdpaterWithOrientation, and onConfigurationChanged compares against it so lists swap
     * only when the orientation really changes.
     */
    private int startOrientation;
    /**
     * Adapter for the favorites picker. It is created from the first non-empty favorites list,
     * reused on every later bind, and dropped only by cleanUpToRefresh.
     */
    private FavoriteOptionsCarouselAdapter favoriteOptionsCarouselAdapter;
    private HeroVideoPlayer videoPlayerHelper;
    private MediaPlayerStatus savedPlayerState = MediaPlayerStatus.IDLE;
    /**
     * Set only when the app bar listener paused a playing video. Returning to offset 0 therefore
     * resumes only a video that listener paused, not one paused for another reason.
     */
    private boolean pausedByAppBar = false;

    /**
     * When the connection comes back, loads the feed if no rows exist yet; otherwise it rebinds
     * every row, so feed rows whose cached adapter is missing or empty request their first page
     * again. A lost connection changes nothing.
     */
    @Override
    protected void onInternetChanged(boolean isConnected) {
        if (isConnected) {
            if (adapter == null) {
                fetchDrupalFeed();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the theme's primary and secondary text colors once, falling back to black.
        // MiniGameCellVH uses them to tell highlighted teams from the others, and HeadlineVH uses
        // the primary color for titles.
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(
                new int[]{R.attr.textColorPrimary, R.attr.textColorSecondary});
        primaryColor = ta.getColor(0, Color.BLACK);
        secondaryColor = ta.getColor(1, Color.BLACK);
        ta.recycle();
        // The helper's timer callbacks are forwarded to the two polling methods of this fragment.
        // The lifecycle methods below pass resume, pause and destroy events on to the helper.
        refreshHelper = new RefreshHelper() {
            @Override
            public void refreshLiveGames() {
                HomePageTabFragment.this.refreshLiveGames();
            }

            @Override
            public void refreshOtherGames() {
                HomePageTabFragment.this.refreshOtherGames();
            }
        };
        // The player helper is created before any view exists; onViewCreated hands it the video
        // layout and the full-screen and back callbacks.
        videoPlayerHelper = new HeroVideoPlayer();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept so showFullScreenVideo can inflate the full-screen layout with these parent layout
        // params.
        this.container = container;
        return inflater.inflate(R.layout.fragment_home_tab_container, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rowsRecyclerView = view.findViewById(R.id.home_tab__data_recycler);
        screenLoading = view.findViewById(R.id.loading);
        swipeRefreshLayout = view.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While offline a pull only stops the spinner, so the current rows stay on screen.
                if (!Helper.isInternetConnected()) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Dropping the adapter and its cached carousel adapters first makes
                // fetchDrupalFeed rebuild every row from scratch. The spinner stops immediately
                // because fetchDrupalFeed shows screenLoading for the rest of the load.
                cleanUpToRefresh();
                fetchDrupalFeed();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        heroFrame = view.findViewById(R.id.frame1);
        additionalHeroFrame = view.findViewById(R.id.frame2);
        // Captured before orientationSetup so the hero layout and the later choice between phone
        // and tablet lists use the same orientation.
        startOrientation = getResources().getConfiguration().orientation;

        // Only tablets create the second hero view. On phones additionalHeroView stays null, and
        // setHeroMultimedia checks for that before binding.
        if (App.getApp().isTablet()) {
            additionalHeroView = new HeroView(additionalHeroFrame.findViewById(R.id.watch_hero_container), HomePageTabFragment.this);
            additionalHeroView.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        orientationSetup(startOrientation);

        // A click on the video view enters full screen unless the view is already there. Both the
        // title bar back action and video completion leave full screen through onBackPressed.
        videoPlayerHelper.onCreateView(heroFrame.findViewById(R.id.video_view_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFullScreenVideoContainer == null) {
                    showFullScreenVideo(v, container);
                }
            }
        }, new VideoTitleBarHelper.OnBackPressed() {
            @Override
            public void onBacked() {
                HomePageTabFragment.this.onBackPressed();
            }

            @Override
            public void onVideoComplete() {
                onBacked();
            }
        });

        if (((MainActivity) getActivity()).getActiveTab() == 11) {
            videoPlayerHelper.onTabSelected();
        } else {
            videoPlayerHelper.onTabUnSelected();
        }

        heroView = new HeroView(heroFrame.findViewById(R.id.watch_hero_container), HomePageTabFragment.this);

        AppBarLayout appBarLayout = view.findViewById(R.id.appBar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // An offset of 0 means the app bar is fully expanded. Any other offset pauses a
                // playing video and records that this listener caused the pause.
                if (i == 0) {
                    if (pausedByAppBar) {
                        videoPlayerHelper.onResume();
                        pausedByAppBar = false;
                    }
                } else if (videoPlayerHelper.getMediaStatus() == MediaPlayerStatus.PLAYING) {
                    pausedByAppBar = true;
                    videoPlayerHelper.onPause();
                }
            }
        });

        // Runs before the first fetch so that currentData holds the current favorites and, when
        // the parent tab is selected, the game refresh timer starts. With false, a detected
        // favorites change only rebinds rows and triggers no new fetch.
        resetIfRequired(false);
        // The adapter is a field that outlives the view, so recreating the view reuses its rows
        // and cached carousels instead of downloading again.
        if (adapter == null) {
            fetchDrupalFeed();
        } else {
            setupAdapter();
        }
    }

    /**
     * On tablets in any non-portrait orientation, the hero area is split 50/50 between the two
     * frames and the second hero is rebound as it becomes visible. Otherwise the main frame takes
     * the full weight and the second frame is removed from layout. Both casts require the frames
     * to sit inside a LinearLayout.
     */
    private void orientationSetup(int orientation) {
        if (App.getApp().isTablet() &&
                orientation != Configuration.ORIENTATION_PORTRAIT) {
            ((LinearLayout.LayoutParams) heroFrame.getLayoutParams()).weight = .5f;
            ((LinearLayout.LayoutParams) additionalHeroFrame.getLayoutParams()).weight = .5f;
            additionalHeroFrame.setVisibility(View.VISIBLE);
            if (heroMultimedia2 != null) {
                additionalHeroView.bindData(heroMultimedia2);
            }
        } else {
            ((LinearLayout.LayoutParams) heroFrame.getLayoutParams()).weight = 1f;
            additionalHeroFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHelper.resumed();
        videoPlayerHelper.onResume();
        // When resuming in full screen, re-applies to the moved video view the same visibility
        // flags that showFullScreenVideo set.
        if (mFullScreenVideoContainer != null) {
            FrameLayout frameLayout = mFullScreenVideoContainer.findViewById(R.id.view_fullscreen_video);
            View child = frameLayout.getChildAt(0);
            child.setSystemUiVisibility(Build.VERSION.SDK_INT >= 19 ? 0x00001706 : 0x00000706);
        }
        if (rowsRecyclerView != null) {
            // Analytics run 100 ms later; logAnalytics itself checks that the parent tab is
            // selected and this fragment is resumed before sending.
            rowsRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logAnalytics();
                }
            }, 100);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshHelper.paused();
        videoPlayerHelper.onPause();
    }

    /**
     * Clears the hero image load when the view goes away. The rows adapter and its cached carousel
     * adapters stay on the fragment for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshHelper.viewDestroyed();
        heroView.clearData();
        videoPlayerHelper.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        refreshHelper.destroyed();
        videoPlayerHelper.onDestroy();
    }

    /**
     * Shows the loading icon, empties all four lists and downloads the content feed. From the
     * first 20 entries it keeps video entries as they are and other entries only if they have a
     * non-empty luid, preserving feed order for hero and carousel selection. Any error builds rows
     * from the just-emptied lists, leaving only favorites rows.
     */
    private void fetchDrupalFeed() {
        screenLoading.setVisibility(View.VISIBLE);
        featuredList.clear();
        headlinesList.clear();
        featuredListTab.clear();
        headlinesListTab.clear();
        new GetDataFromUrl(DRUPAL_ENDPOINT, new GetDataResponse<String>() {
            @Override
            public void onSuccess(String s) {
                Set<String> uluids = new HashSet<>();
                List<DrupalFeed.ListItem> listToTakeCare = new ArrayList<>();
                DrupalFeed drupalFeed = new Gson().fromJson(s, DrupalFeed.class);
                for (int i = 0; i < Math.min(20, drupalFeed.item.size()); i++) {
                    DrupalFeed.ListItem listItem = drupalFeed.item.get(i);
                    if (listItem.channel.type.contains("video")) {
                        listToTakeCare.add(listItem);
                    } else if (!Helper.isEmpty(listItem.channel.luid)) {
                        listToTakeCare.add(listItem);
                        uluids.add(listItem.channel.luid);
                    }
                }
                // The chain continues asynchronously: first the article lookup, then
                // generateDisplayData, then setupAdapter.
                fetchMultimediaArticles(uluids, listToTakeCare);
            }

            @Override
            public void onError(VolleyError error) {
                setupAdapter();
            }

            @Override
            public void onError(int responseCode, String errorMessage) {
                setupAdapter();
            }
        }).getData();
    }

    /**
     * Filters FavoritesContainerFragment.generateData() in place. The second list keeps only feeds
     * whose league id is -1, and the first list drops feeds of type 2. The first list feeds the
     * picker row and the second list becomes one row per feed. The pair, or either list in it, may
     * be null.
     */
    private Pair<List<FavoritesMultimediaFragment.SportsTalkFeed>, List<FavoritesMultimediaFragment
            .SportsTalkFeed>> getFavoritesFeed() {
        Pair<List<FavoritesMultimediaFragment.SportsTalkFeed>, List<FavoritesMultimediaFragment
                .SportsTalkFeed>> myFavoritesData = FavoritesContainerFragment.generateData();
        if (myFavoritesData != null && myFavoritesData.second != null) {
            ListIterator<FavoritesMultimediaFragment.SportsTalkFeed> iterator = myFavoritesData.second.listIterator();
            while (iterator.hasNext()) {
                if (iterator.next().getLeagueId() != -1) {
                    iterator.remove();
                }
            }
        }
        if (myFavoritesData != null && myFavoritesData.first != null) {
            ListIterator<FavoritesMultimediaFragment.SportsTalkFeed> iterator = myFavoritesData.first.listIterator();
            while (iterator.hasNext()) {
                if (iterator.next().getType() == 2) {
                    iterator.remove();
                }
            }
        }

        return myFavoritesData;
    }

    /**
     * Turns the saved row order into Row objects and installs them. Without a saved order the
     * default is featured, headlines, favorites. Featured and headline rows are skipped when their
     * lists are empty, while favorites always add the picker row followed by one row per feed, or
     * a single add-favorites row when there are none. For example, order "1","0" with two favorite
     * feeds and an empty featured list gives ADD_MORE, FAV, FAV.
     */
    private void setupAdapter() {
        // Returns early once isDestroyed is set, so a network callback that arrives late does not
        // rebuild rows.
        if (isDestroyed) {
            return;
        }
        Pair<List<FavoritesMultimediaFragment.SportsTalkFeed>, List<FavoritesMultimediaFragment
                .SportsTalkFeed>> myFavoritesData = getFavoritesFeed();
        // Recorded so resetIfRequired compares later favorites against exactly what these rows
        // show.
        currentData = myFavoritesData;
        List<Row> rows = new ArrayList<>();
        List<String> order = App.getApp().getOrderHometabList();
        List<Order> orderList = new ArrayList<>();
        if (Helper.isEmpty(order)) {
            orderList.add(new Order(Order.FEATURED));
            orderList.add(new Order(Order.HEADLINES));
            orderList.add(new Order(Order.FAV));
        } else {
            // Each saved entry is the string form of an Order type; a number matching none of
            // FEATURED, FAV or HEADLINES adds no row.
            for (String orderType : order) {
                orderList.add(new Order(Integer.valueOf(orderType)));
            }
        }
        for (Order item : orderList) {
            if (item.type == Order.FEATURED && !Helper.isEmpty(featuredList)) {
                Row row = new Row(Row.FEATURED);
                row.featuredList = featuredList;
                rows.add(row);
            }
            if (item.type == Order.FAV) {
                Row row = new Row(Row.ADD_MORE);
                row.sportsFeed = myFavoritesData == null ? null : myFavoritesData.first;
                rows.add(row);
                if (myFavoritesData != null && !Helper.isEmpty(myFavoritesData.second)) {
                    for (FavoritesMultimediaFragment.SportsTalkFeed feed : myFavoritesData.second) {
                        int type = Row.FAV;
                        // Feeds of type 3 get the player-news row holder through Row.ROTOWORLD;
                        // every other type uses Row.FAV.
                        if (feed.type == 3) {
                            type = Row.ROTOWORLD;
                        }
                        Row favRow = new Row(type);
                        favRow.sportsTalkFeed = feed;
                        rows.add(favRow);
                    }
                } else {
                    rows.add(new Row(Row.ADD_FAV));
                }
            }
            if (item.type == Order.HEADLINES && !Helper.isEmpty(headlinesList)) {
                Row row = new Row(Row.HEADLINES);
                row.headlinesList = headlinesList;
                rows.add(row);
            }
        }

        // Points featured and headline rows at the phone or tablet list for the current
        // orientation; the returned positions are not needed here.
        setupAdpaterWithOrientation(rows);
        // Reusing the existing adapter keeps its sportsSparse cache, so rebuilt feed rows reattach
        // their loaded carousels instead of fetching again. Setting the adapter again still forces
        // every row to rebind.
        if (adapter == null) {
            adapter = new HomeItemsRecycler(rows);
            setUpMainAdapter(adapter);
        } else {
            adapter.rows = rows;
            setUpMainAdapter(adapter);
        }
        screenLoading.setVisibility(View.GONE);
        // Runs last so the hero shows the item generateDisplayData picked in the same pass.
        setHeroMultimedia();
    }

    /**
     * Points each headline and featured row at the phone lists, or at the tablet lists on a
     * non-portrait tablet, using startOrientation. Returns the positions of the last headline row
     * and the last featured row, with 0 when a kind is absent. With rows ADD_MORE, FEATURED,
     * HEADLINES it returns (2, 1).
     */
    private Pair<Integer, Integer> setupAdpaterWithOrientation(List<Row> rows) {
        int headlines = 0, feature = 0;
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row.type == Row.HEADLINES) {
                if (App.getApp().isTablet() && startOrientation != Configuration.ORIENTATION_PORTRAIT) {
                    row.headlinesList = headlinesListTab;
                } else {
                    row.headlinesList = headlinesList;
                }
                headlines = i;
            } else if (row.type == Row.FEATURED) {
                if (App.getApp().isTablet() &&
                        startOrientation != Configuration.ORIENTATION_PORTRAIT) {
                    row.featuredList = featuredListTab;
                } else {
                    row.featuredList = featuredList;
                }
                feature = i;
            }
        }
        return new Pair<>(headlines, feature);
    }

    /**
     * Installs the rows adapter, restores the scroll position saved by a carousel tap once, and
     * replaces the card decoration. Removing index 0 before adding keeps a single
     * CardViewDecoration across repeated calls, provided no other decoration is added to this
     * list.
     */
    private void setUpMainAdapter(HomeItemsRecycler adapter) {
        // Keeps up to 15 off-screen rows bound, so their carousels are not rebound while the list
        // scrolls back and forth.
        rowsRecyclerView.setItemViewCacheSize(15);
        rowsRecyclerView.setAdapter(adapter);
        if (rowViewState != null && rowsRecyclerView.getLayoutManager() != null) {
            rowsRecyclerView.getLayoutManager().onRestoreInstanceState(rowViewState);
            rowViewState = null;
        }
        CardViewDecoration cardViewDecoration = new CardViewDecoration(adapter);
        if (rowsRecyclerView.getItemDecorationCount() > 0) {
            rowsRecyclerView.removeItemDecorationAt(0);
        }
        rowsRecyclerView.addItemDecoration(cardViewDecoration);
    }

    /**
     * Drops everything a full refresh rebuilds: the rows adapter with its cached carousel
     * adapters, the picker adapter, the phone lists, and all game observer and polling state. The
     * tablet lists are emptied by fetchDrupalFeed, which always follows this call.
     */
    private void cleanUpToRefresh() {
        if (adapter != null) {
            adapter.destroy();
        }
        adapter = null;
        favoriteOptionsCarouselAdapter = null;
        featuredList.clear();
        headlinesList.clear();
        clearGameRedrawObservers();
    }

    /**
     * Compares a fresh favorites snapshot with currentData. A change with refetch true triggers a
     * full refresh. A change without refetch rebinds rows, or redraws game cells when no adapter
     * exists yet. No change only redraws game cells from the Game objects they already hold.
     * Afterwards the game refresh timer starts if the nearest MainActivityFragment reports its tab
     * selected, and the snapshot is stored.
     */
    private void resetIfRequired(boolean refetch) {
        Pair<List<FavoritesMultimediaFragment.SportsTalkFeed>, List<FavoritesMultimediaFragment
                .SportsTalkFeed>> myFavoritesData = getFavoritesFeed();
        boolean reset = false;
        // When either snapshot is null, a reset happens only if the new one exists: a null current
        // with a non-null new snapshot resets, and two nulls do not.
        if ((myFavoritesData == null || currentData == null)) {
            reset = myFavoritesData != null;
        } else {
            // List.equals compares element by element, so whether rows are rebuilt depends on how
            // SportsTalkFeed defines equals and on the order of the feeds.
            reset = !(myFavoritesData.first.equals(currentData.first) && myFavoritesData.second.equals(currentData.second));
        }
        if (reset && refetch) {
            cleanUpToRefresh();
            fetchDrupalFeed();
        } else if (reset) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                notifyGameRedrawObservers();
            }
        } else {
            notifyGameRedrawObservers();
        }
        Fragment parentFrag = getParentFragment();
        // Stops at the first MainActivityFragment up the chain whether or not its tab is selected,
        // so an outer ancestor is never consulted.
        while (parentFrag != null) {
            if (parentFrag instanceof MainActivityFragment) {
                if (((MainActivityFragment) parentFrag).isSelectedTab()) {
                    refreshHelper.setGameRefreshTimer();
                }
                break;
            }
            parentFrag = parentFrag.getParentFragment();
        }
        currentData = myFavoritesData;
    }

    /**
     * Empties both observer levels, the cell map and both polling sets. Everything is skipped when
     * gameRedrawSparseArray is already empty, which leaves gameToCell, liveGames and
     * otherGamesToday unchanged in that case.
     */
    private void clearGameRedrawObservers() {
        if (!Helper.isEmpty(gameRedrawSparseArray)) {
            for (int i = 0; i < gameRedrawSparseArray.size(); i++) {
                SparseArray<FavoritesMultimediaFragment2.IGameRedrawObserver> sparseArray =
                        gameRedrawSparseArray.valueAt(i);
                if (sparseArray != null) {
                    sparseArray.clear();
                }
            }
            gameRedrawSparseArray.clear();
            gameToCell.clear();
            liveGames.clear();
            otherGamesToday.clear();
        }
    }

    /**
     * Rebinds every registered game cell from the Game it already holds; no request is made.
     */
    private void notifyGameRedrawObservers() {
        if (!Helper.isEmpty(gameRedrawSparseArray)) {
            for (int i = 0; i < gameRedrawSparseArray.size(); i++) {
                SparseArray<FavoritesMultimediaFragment2.IGameRedrawObserver> sparseArray =
                        gameRedrawSparseArray.valueAt(i);
                for (int j = 0; j < sparseArray.size(); j++) {
                    sparseArray.valueAt(j).redrawGameCell();
                }
            }
        }
    }

    /**
     * Polls every ID in liveGames in one request. Each returned game is re-filed by
     * addGameInRefreshBucket and pushed to the cell mapped in gameToCell. The timer is re-armed
     * with setRefreshTimer(10) after success, an empty reply or any error. With an empty set
     * nothing is sent and the timer is not re-armed, so this polling waits until
     * setGameRefreshTimer is called again from resetIfRequired.
     */
    private void refreshLiveGames() {
        if (liveGames.size() > 0) {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("type", "ids");
            // IDs are joined with commas, for example a set of 12 and 40 becomes "12,40" in the
            // set's iteration order.
            parameters.put("game_ids", String.valueOf(TextUtils.join(",", liveGames)));
            new GetGamesData(parameters, new GetDataResponse<List<Game>>() {
                @Override
                public void onSuccess(List<Game> data) {
                    if (!Helper.isEmpty(data)) {
                        DateTime now = DateTime.now();
                        for (Game game : data) {
                            addGameInRefreshBucket(game, now);
                            // Games whose cells were never bound, or whose mapping was cleared by
                            // a refresh, are only re-filed.
                            Pair<Integer, Integer> pair = gameToCell.get(game.id);
                            if (pair != null) {
                                SparseArray<FavoritesMultimediaFragment2.IGameRedrawObserver> sparseArray =
                                        gameRedrawSparseArray.get(pair.first);
                                if (sparseArray != null) {
                                    FavoritesMultimediaFragment2.IGameRedrawObserver observer = sparseArray.get(pair.second);
                                    if (observer != null) {
                                        observer.redrawGameCell(game);
                                    }
                                }
                            }
                        }
                        setRefresh();
                    } else {
                        setRefresh();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    setRefresh();
                }

                @Override
                public void onError(int responseCode, String errorMessage) {
                    setRefresh();
                }

                void setRefresh() {
                    refreshHelper.setRefreshTimer(10);
                }
            }).getData();
        }

    }

    /**
     * Files a game that starts less than one whole day before or after now: status 1 goes into
     * liveGames and any other status into otherGamesToday, with the ID removed from the other set.
     * It returns whether the game was filed. Days.daysBetween counts whole 24-hour spans, so a
     * game 23 hours ahead gives 0 and is filed, while one 25 hours ahead gives 1 and is not,
     * whatever the calendar dates. A game that is not filed stays in whichever set it was in.
     */
    private boolean addGameInRefreshBucket(Game game, DateTime now) {
        int days = Days.daysBetween(now, game.gameDatetime).getDays();
        if (days == 0) {
            if (game.status == 1) {
                liveGames.add(game.id);
                otherGamesToday.remove(game.id);
            } else {
                otherGamesToday.add(game.id);
                liveGames.remove(game.id);
            }
        }
        return days == 0;
    }

    /**
     * Same flow as refreshLiveGames for otherGamesToday, re-armed with setRefreshTimer(11).
     * Re-filing here moves a game that reached status 1 into liveGames, so the next live poll
     * includes it.
     */
    private void refreshOtherGames() {
        if (otherGamesToday.size() > 0) {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("type", "ids");
            parameters.put("game_ids", String.valueOf(TextUtils.join(",", otherGamesToday)));
            new GetGamesData(parameters, new GetDataResponse<List<Game>>() {
                @Override
                public void onSuccess(List<Game> data) {
                    if (!Helper.isEmpty(data)) {
                        DateTime now = DateTime.now();
                        for (Game game : data) {
                            addGameInRefreshBucket(game, now);
                            Pair<Integer, Integer> pair = gameToCell.get(game.id);
                            if (pair != null) {
                                SparseArray<FavoritesMultimediaFragment2.IGameRedrawObserver> sparseArray =
                                        gameRedrawSparseArray.get(pair.first);
                                if (sparseArray != null) {
                                    FavoritesMultimediaFragment2.IGameRedrawObserver observer =
                                            sparseArray.get(pair.second);
                                    if (observer != null) {
                                        observer.redrawGameCell(game);
                                    }
                                }
                            }
                        }
                        setRefresh();
                    } else {
                        setRefresh();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    setRefresh();
                }

                @Override
                public void onError(int responseCode, String errorMessage) {
                    setRefresh();
                }

                void setRefresh() {
                    refreshHelper.setRefreshTimer(11);
                }
            }).getData();
        }
    }

    /**
     * Refetches everything if favorites changed while another tab was shown, otherwise redraws
     * game cells and restarts polling. It then resumes the player's selected state and logs a
     * screen view.
     */
    @Override
    public void onTabFragmentSelected() {
        resetIfRequired(true);
        videoPlayerHelper.onTabSelected();
        logAnalytics();
    }

    /**
     * Stops both polling timers while the tab is hidden; the next selection restarts them through
     * resetIfRequired.
     */
    @Override
    public void onTabFragmentUnSelected() {
        refreshHelper.clearTimers();
        videoPlayerHelper.onTabUnSelected();
    }

    @Override
    public void onTabFragmentReSelected() {

    }

    /**
     * Opens videos in VideoActivity. Any other item goes to the parent's details screen, with this
     * fragment registered as the DetailsFetcher so the pager starts at pageIndex and reads items
     * through getMediaUnionItem. Callers set selectedList, selectedFeed and selectedContainer
     * before calling, because the pager reads them later. A null item, or a non-video item whose
     * parent is not a MainActivityFragment, is ignored.
     */
    void handleClick(MultiMediaItem multiMediaItem, String containerTitle, int pageIndex) {
        if (multiMediaItem != null) {
            if ("video".equalsIgnoreCase(multiMediaItem.type)) {
                VideoActivity.startVideo(getContext(), multiMediaItem);
            } else if (getParentFragment() instanceof MainActivityFragment) {
                ((MainActivityFragment) getParentFragment()).setDetailsFetcher(HomePageTabFragment.this);
                ((MainActivityFragment) getParentFragment()).showMultimediaDetails(pageIndex, containerTitle);
            }
        }
    }

    /**
     * Reverses showFullScreenVideo: phones return to portrait, the video view moves back to its
     * original parent with its earlier UI flags, and the saved main layout becomes the activity
     * content again. When not in full screen it returns false, but it still marks the player as
     * not full screen and, on phones, still forces portrait.
     */
    private boolean hideFullScreenVideo() {
        if (!App.getApp().isTablet()) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        videoPlayerHelper.setFullScreen(false);
        if (mFullScreenVideoContainer == null) {
            return false;
        }
        mFullScreenVideoContainer.setVisibility(View.GONE);
        FrameLayout frameLayout = mFullScreenVideoContainer.findViewById(R.id.view_fullscreen_video);
        View child = frameLayout.getChildAt(0);
        child.setSystemUiVisibility(previousState);
        // The view must leave the full-screen frame before it is added to videoParent, because a
        // view can have only one parent.
        frameLayout.removeView(child);
        mFullScreenVideoContainer = null;
        mContentView.setVisibility(View.VISIBLE);
        videoParent.addView(child);
        getActivity().setContentView(mContentView);
        return true;
    }

    /**
     * Returns true only when it consumed the back press by leaving full screen; false means
     * nothing was handled here.
     */
    public boolean onBackPressed() {
        if (mFullScreenVideoContainer != null) {
            hideFullScreenVideo();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves the video view out of its layout into a newly inflated full-screen layout that
     * replaces the activity content. The main layout is hidden first and kept so it can be
     * restored. Phones are locked to user landscape. Playback resumes in a runnable posted 50 ms
     * later, after the new content view has been set.
     */
    private void showFullScreenVideo(View view, ViewGroup container) {
        videoPlayerHelper.setFullScreen(true);
        // A second call while already in full screen only sets the player flag again.
        if (mFullScreenVideoContainer != null) {
            return;
        }
        if (!App.getApp().isTablet()) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
        mContentView = getActivity().findViewById(R.id.activity_main);
        mContentView.setVisibility(View.GONE);
        mFullScreenVideoContainer = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_fullscreen_video, container, false);
        getActivity().setContentView(mFullScreenVideoContainer);
        // The original parent is kept so hideFullScreenVideo can put the view back in the same
        // place.
        videoParent = (ViewGroup) view.getParent();
        videoParent.removeView(view);
        FrameLayout frameLayout = mFullScreenVideoContainer.findViewById(R.id.view_fullscreen_video);
        frameLayout.addView(view);
        previousState = view.getSystemUiVisibility();
        // onResume re-applies these same flags, and previousState above keeps the old flags for
        // restoring.
        view.setSystemUiVisibility(Build.VERSION.SDK_INT >= 19 ? 0x00001706 : 0x00000706);
        mFullScreenVideoContainer.setVisibility(View.VISIBLE);
        mFullScreenVideoContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoPlayerHelper.resumeVideo();
            }
        }, 50);
    }

    /**
     * A video hero plays in the inline player with the image card hidden; any other type hides the
     * player and binds the image card. When the parent tab is selected, the player is switched to
     * its selected state before playVideo. The tablet's second hero is shown and bound whenever
     * both the view and its item exist. The cast assumes the parent fragment is a
     * MainActivityFragment.
     */
    private void setHeroMultimedia() {
        if (videoPlayerHelper != null && heroMultimedia != null) {
            if (heroMultimedia.type.equalsIgnoreCase("video")) {
                videoPlayerHelper.setVisibility(View.VISIBLE);
                heroView.setVisibility(View.GONE);
                MainActivityFragment mainActivityFragment = (MainActivityFragment) getParentFragment();
                MediaPlayerStatus subject = savedPlayerState;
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
        if (additionalHeroView != null && heroMultimedia2 != null) {
            additionalHeroView.setVisibility(View.VISIBLE);
            additionalHeroView.bindData(heroMultimedia2);
        }
    }

    /**
     * Returns the reorder icon of the row at position 0 if that row is laid out, else null. The
     * icon is set only by featured, headline and picker rows, so other holders at position 0 give
     * null.
     */
    public View getAddMoreView() {
        HomeItemsVH vh = (HomeItemsVH) rowsRecyclerView.findViewHolderForAdapterPosition(0);
        if (vh == null) {
            return null;
        }
        return vh.stack;
    }


    /**
     * Only an actual orientation change re-lays out the hero frames and points the featured and
     * headline rows at the matching lists, then refreshes just those two positions. A missing kind
     * of row reports position 0, so row 0 is rebound instead, which is harmless.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (startOrientation != newConfig.orientation) {
            orientationSetup(newConfig.orientation);
            startOrientation = newConfig.orientation;
            if (adapter != null && !Helper.isEmpty(adapter.rows)) {
                Pair<Integer, Integer> pair = setupAdpaterWithOrientation(adapter.rows);
                adapter.notifyItemChanged(pair.first);
                adapter.notifyItemChanged(pair.second);
            }
        }
        startOrientation = newConfig.orientation;
    }

    /**
     * Looks up all collected luids in one article request and passes the result, or null on either
     * kind of error, to generateDisplayData. With no luids, as when only videos were kept, no
     * request is made.
     */
    private void fetchMultimediaArticles(Set<String> externalIds, final List<DrupalFeed.ListItem> listToTakeCare) {
        if (Helper.isEmpty(externalIds)) {
            generateDisplayData(listToTakeCare, null);
        } else {
            HashMap<String, String> param = new HashMap<>();
            param.put("types", "article");
            param.put("external_ids", TextUtils.join(",", externalIds));
            new GetMultimediaData(param, new GetDataResponse<List<MultiMediaItem>>() {
                @Override
                public void onSuccess(List<MultiMediaItem> data) {
                    generateDisplayData(listToTakeCare, data);
                }

                @Override
                public void onError(int responseCode, String errorMessage) {
                    generateDisplayData(listToTakeCare, null);
                }

                @Override
                public void onError(VolleyError error) {
                    generateDisplayData(listToTakeCare, null);
                }
            }).getData();
        }
    }

    /**
     * Walks the kept entries in order. The first entry that resolves to an item becomes the hero
     * candidate; entries with no match in the lookup are skipped. The next resolved entries, up to
     * 15, form firstFeatureds, which is sliced into phone lists (featured 0-5, headlines 6-13) and
     * tablet lists (featured 1-6, headlines 7-14). For example, 10 items give phone featured 0-5
     * and headlines 6-9, and tablet featured 1-6 and headlines 7-9. Empty input clears everything,
     * and both paths end in setupAdapter.
     */
    private void generateDisplayData(List<DrupalFeed.ListItem> listToTakeCare, List<MultiMediaItem>
            multimediaData) {
        if (!Helper.isEmpty(listToTakeCare)) {
            // index multimedia items by external id
            Map<String, MultiMediaItem> itemHashMap = new HashMap<>();
            if (!Helper.isEmpty(multimediaData)) {
                for (MultiMediaItem item : multimediaData) {
                    itemHashMap.put(item.external_id, item);
                }
            }
            ListIterator<DrupalFeed.ListItem> iterator = listToTakeCare.listIterator();
            MultiMediaItem tempHeroMultimedia = null;
            // Both loops share one iterator, so the featured loop resumes right after the hero's
            // entry and never reads that entry again.
            while (tempHeroMultimedia == null && iterator.hasNext()) {
                DrupalFeed.ListItem item = iterator.next();
                if (item.channel.type.contains("video")) {
                    tempHeroMultimedia = item.channel.toHeroMultiMediaItem();
                } else if (itemHashMap.containsKey(item.channel.luid)) {
                    tempHeroMultimedia = itemHashMap.get(item.channel.luid);
                    if (tempHeroMultimedia != null) {
                        tempHeroMultimedia.thumbnail_url = item.channel.getHeroThumbnailUrl();
                    }
                }
            }
            // When no entry resolves, the previous hero is kept as it was.
            if (tempHeroMultimedia != null) {
                if (heroMultimedia == null || !heroMultimedia.url.equalsIgnoreCase(tempHeroMultimedia.url)) {
                    heroMultimedia = tempHeroMultimedia;
                }
            }

            List<MultiMediaItem> firstFeatureds = new ArrayList<>();
            // Stops at 15 items, one more than the 14 the phone lists use, so the tablet lists
            // shifted by one can still get six featured items and eight headlines.
            while (firstFeatureds.size() != 15 && iterator.hasNext()) {
                DrupalFeed.ListItem item = iterator.next();
                if (item.channel.type.contains("video")) {
                    firstFeatureds.add(item.channel.toHeroMultiMediaItem());
                } else if (itemHashMap.containsKey(item.channel.luid)) {
                    // The containsKey check skips entries the lookup did not return, so no null
                    // from a missing key reaches the lists.
                    firstFeatureds.add(itemHashMap.get(item.channel.luid));
                }
            }

            List<MultiMediaItem> firstFeaturedWithHeroExtra = null;
            if (firstFeatureds.size() > 0) {
                // subList returns views onto firstFeatureds; their items are copied into the field
                // lists below, so no view is kept beyond this method.
                firstFeaturedWithHeroExtra = firstFeatureds.subList(0, Math.min(firstFeatureds.size(), 6));
            }
            List<MultiMediaItem> firstHeadlinesWithHeroExtra = null;
            if (firstFeatureds.size() > 6) {
                firstHeadlinesWithHeroExtra = firstFeatureds.subList(6, Math.min
                        (firstFeatureds.size(), 14));
            }

            featuredList.clear();
            if (!Helper.isEmpty(firstFeaturedWithHeroExtra)) {
                for (MultiMediaItem item : firstFeaturedWithHeroExtra) {
                    featuredList.add(new MultimediaFeedDataModel(item));
                }
            }

            headlinesList.clear();
            if (!Helper.isEmpty(firstHeadlinesWithHeroExtra)) {
                headlinesList.addAll(firstHeadlinesWithHeroExtra);
            }

            heroMultimedia2 = firstFeatureds.size() > 0 ? firstFeatureds.get(0) : null;

            List<MultiMediaItem> featuredWithHeroExtraTab = null;
            if (firstFeatureds.size() > 1) {
                featuredWithHeroExtraTab = firstFeatureds.subList(1, Math.min(firstFeatureds.size() , 7));
            }

            List<MultiMediaItem> headlinesWithHeroExtraTab = null;
            if (firstFeatureds.size() > 7) {
                headlinesWithHeroExtraTab = firstFeatureds.subList(7, Math.min
                        (firstFeatureds.size(),  15));
            }

            featuredListTab.clear();
            if (!Helper.isEmpty(featuredWithHeroExtraTab)) {
                for (MultiMediaItem item : featuredWithHeroExtraTab) {
                    featuredListTab.add(new MultimediaFeedDataModel(item));
                }
            }

            headlinesListTab.clear();
            if (!Helper.isEmpty(headlinesWithHeroExtraTab)) {
                headlinesListTab.addAll(headlinesWithHeroExtraTab);
            }
        } else {
            heroMultimedia = null;
            featuredList.clear();
            headlinesList.clear();

            heroMultimedia2 = null;
            featuredListTab.clear();
            headlinesListTab.clear();
        }
        setupAdapter();
    }

    /**
     * Sends one Home screen event, and only while the parent tab is selected and this fragment is
     * resumed. A missing parent sends nothing.
     */
    private void logAnalytics() {
        MainActivityFragment mainActivityFragment = (MainActivityFragment) getParentFragment();
        if (mainActivityFragment != null
                && mainActivityFragment.isSelectedTab() && isResumed) {
            AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
                    .addAction("Home:Home")
                    .addSection("Home").build());
        }
    }

    /**
     * Returns the item for a details page. For a fixed selectedList the page index maps directly
     * and the title falls back to selectedContainer. For a carousel the index is shifted past the
     * game cells, and player-news items carry Team.NULL instead of a title.
     */
    @Override
    public MultimediaDetailsContainerFragment.MediaUnion getMediaUnionItem(int pageNo) {
        if (selectedList != null) {
            return new MultimediaDetailsContainerFragment.MediaUnion(selectedList.get(pageNo),
                    Helper.isEmpty(selectedList.get(pageNo).feed_title) ? selectedContainer : selectedList.get(pageNo).feed_title);
        } else {
            // pageNo counts media items only, so the game cells at the front are skipped. Worked
            // case: gamesSize 1, 20 cells and pageNo 16 give position 17. 17 + 3 >= 20, so the
            // next page is requested from index 19 to 39. loading blocks repeat requests until
            // updateAdapter clears it, and featured carousels never page.
            int position = pageNo + selectedFeed.gamesSize;
            // Player-news feeds are the ones with favoritePlayerIds. Type 8 marks the feed
            // FeaturedVH builds for the featured carousel.
            boolean isRotoworld = !Helper.isEmpty(selectedFeed.parentContext.sportsTalkFeed.favoritePlayerIds);
            boolean isFeatured = selectedFeed.parentContext.sportsTalkFeed.getType() == 8;
            if (!isFeatured && !loading && (position + THRESHOLD) >= selectedFeed.getCount()) {
                loading = true;
                // Uses the same start calculation as the endless scroll listener in
                // MultimediaFeedVH, so both ask for the media offsets that follow the loaded
                // cells.
                int startIndex = selectedFeed.recyclerView.getAdapter().getItemCount()
                        - ((MultimediaFeedHorizontalAdapter) selectedFeed.recyclerView.getAdapter()).gamesSize;
                // Player news is requested by player IDs and range; team and league feeds use the
                // feed's team and league IDs with article and video types.
                if (isRotoworld) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("player_ids", TextUtils.join(",",
                            selectedFeed.parentContext.sportsTalkFeed.favoritePlayerIds));
                    param.put("types", "player_news");
                    param.put("start_index", String.valueOf(startIndex));
                    param.put("end_index", String.valueOf(startIndex + PAGE_SIZE));
                    new GetMultimediaData(param, new HomePageTabFragment
                            .GetDataResponseImpl(null, selectedFeed.recyclerView)).getData();
                } else {
                    new GetMultimediaData(null, selectedFeed.parentContext.sportsTalkFeed.getTeamId(),
                            selectedFeed.parentContext.sportsTalkFeed.getLeagueId(), Arrays.asList(
                            "article",
                            "video")
                            , startIndex, startIndex + PAGE_SIZE, new HomePageTabFragment.GetDataResponseImpl(null,
                            selectedFeed.recyclerView)).getData();
                }
            }
            // The item is read at once from the loaded cells; a page request started above only
            // extends the list later.
            MultiMediaItem mediaItem = selectedFeed.feedList.get(position).multiMediaItem;
            if (isRotoworld) {
                return new MultimediaDetailsContainerFragment.MediaUnion(mediaItem, Team
                        .NULL);
            } else {
                // With a null selectedContainer, which is the case for ordinary carousels, the
                // title passed on is null.
                return new MultimediaDetailsContainerFragment.MediaUnion(mediaItem, selectedContainer != null ? (Helper.
                        isEmpty(mediaItem.feed_title) ? selectedContainer : mediaItem.feed_title) : null);
            }
        }
    }

    /**
     * Counts pages the same way getMediaUnionItem indexes them: the fixed list's size, or the
     * carousel's cells minus its leading game cells. For example, 21 cells with one game give 20
     * pages. It returns 0 when nothing was selected.
     */
    @Override
    public int getMediaUnionItemCount() {
        if (selectedList != null) {
            return selectedList.size();
        } else if (selectedFeed != null) {
            return selectedFeed.getCount() - selectedFeed.gamesSize;
        } else {
            return 0;
        }
    }

    /**
     * Opens the parent's detail screen for a tapped favorite, checking team, then league, then
     * league group, then player IDs. A feed with a team uses only the team's IDs, and -1 fills
     * every ID that does not apply. A feed with none of these does nothing.
     */
    private void handle(FavoritesMultimediaFragment.SportsTalkFeed sportsTalkFeed) {
        if (getParentFragment() instanceof MainActivityFragment) {
            if (sportsTalkFeed.team != null) {
                int teamId = sportsTalkFeed.team.teamId;
                int leagueId = sportsTalkFeed.team.leagueId;
                int leagueGroupId = sportsTalkFeed.team.leagueGroupId;
                ((MainActivityFragment) getParentFragment()).onTeamDetailsSelected(teamId, leagueId,
                        leagueGroupId, true);
            } else if (sportsTalkFeed.league != null) {
                int leagueId = sportsTalkFeed.league.id;
                ((MainActivityFragment) getParentFragment()).onTeamDetailsSelected(-1, leagueId,
                        -1, false);
            } else if (sportsTalkFeed.leagueGroup != null) {
                int leagueId = sportsTalkFeed.leagueGroup.leagueId;
                int leagueGroupId = sportsTalkFeed.leagueGroup.id;
                ((MainActivityFragment) getParentFragment()).onTeamDetailsSelected(-1, leagueId,
                        leagueGroupId, false);
            } else if (!Helper.isEmpty(sportsTalkFeed.favoritePlayerIds)) {
                ((MainActivityFragment) getParentFragment()).onPlayerDetailsSelected(-1, -1, -1,
                        -1, false);
            }
        }
    }

    /**
     * Holder for one chip in the favorites picker. View type 2 hides the favorite frame and shows
     * a separator line instead; every other type does the opposite.
     */
    static class FavoriteOptionsCarouselVH extends RecyclerView.ViewHolder {
        NetworkImageView logoIV;
        private TextView titleView;
        private View favorite_frame, separator_line;

        FavoriteOptionsCarouselVH(View itemView, int viewType) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.title);
            logoIV = itemView.findViewById(R.id.item_logo);
            favorite_frame = itemView.findViewById(R.id.favorite_frame);
            separator_line = itemView.findViewById(R.id.separator_line);
            if (viewType == 2) {
                favorite_frame.setVisibility(View.GONE);
                separator_line.setVisibility(View.VISIBLE);
            } else {
                favorite_frame.setVisibility(View.VISIBLE);
                separator_line.setVisibility(View.GONE);
            }
        }

        /**
         * A non-empty getLogoUrl selects the network image, which is then loaded from
         * getLogoUrlDark. Otherwise a non-zero icon resource is shown, and if there is neither,
         * the logo is hidden. Setting the default image to 0 clears an icon left by an earlier
         * binding of this recycled holder.
         */
        void bind(FavoritesMultimediaFragment.SportsTalkFeed sportsTalkFeed) {
            titleView.setText(sportsTalkFeed.getShortTitle());
            if (!Helper.isEmpty(sportsTalkFeed.getLogoUrl())) {
                logoIV.setVisibility(View.VISIBLE);
                logoIV.setDefaultImageResId(0);
                NetworkImageManager.getInstance().setImage(logoIV, sportsTalkFeed.getLogoUrlDark());
            } else if (sportsTalkFeed.getIconId() != 0) {
                logoIV.setDefaultImageResId(sportsTalkFeed.getIconId());
                logoIV.setVisibility(View.VISIBLE);
            } else {
                logoIV.setVisibility(View.GONE);
            }
        }

    }

    /**
     * One carousel cell. Each constructor sets one of the two fields, and
     * MultimediaFeedHorizontalAdapter treats a cell with a null multiMediaItem as a game cell. The
     * game field is replaced in place when polling delivers a newer Game.
     */
    static class MultimediaFeedDataModel {
        MultiMediaItem multiMediaItem;
        Game game;

        MultimediaFeedDataModel(MultiMediaItem multiMediaItem) {
            this.multiMediaItem = multiMediaItem;
        }

        MultimediaFeedDataModel(Game game) {
            this.game = game;
        }
    }

    /**
     * Ties a carousel adapter to its feed and to the row position it was bound at; that position
     * is the first key of gameRedrawSparseArray and of gameToCell's pairs.
     */
    static class ParentContext {
        FavoritesMultimediaFragment.SportsTalkFeed sportsTalkFeed;
        int position;

        ParentContext(FavoritesMultimediaFragment.SportsTalkFeed sportsTalkFeed, int position) {
            this.sportsTalkFeed = sportsTalkFeed;
            this.position = position;
        }
    }

    /**
     * Row kind the user can reorder. Its type values are kept as strings in App's order list and
     * parsed back in setupAdapter, and they differ from Row's constants; for example
     * Order.HEADLINES is 2 while Row.HEADLINES is 5. An unknown type has a null title.
     */
    public static class Order implements DataReorderFragment.IData {
        public static final int FEATURED = 0;
        public static final int FAV = 1;
        public static final int HEADLINES = 2;

        public int type;

        public Order(int type) {
            this.type = type;
        }

        @Override
        public int getIconId() {
            return 0;
        }

        @Override
        public String getLogoUrl() {
            return null;
        }

        @Override
        public String getTitle() {
            if (type == FEATURED) {
                return "Featured Content";
            } else if (type == FAV) {
                return "Favorites";
            } else if (type == HEADLINES) {
                return "Top Headline";
            }
            return null;
        }
    }

    /**
     * One entry of the rows list. type selects the holder in HomeItemsRecycler and decides which
     * field is filled: featuredList for FEATURED, headlinesList for HEADLINES, sportsFeed for
     * ADD_MORE, sportsTalkFeed for ROTOWORLD and FAV, and none for ADD_FAV.
     */
    public static class Row {
        static final int FEATURED = 0;
        static final int ADD_MORE = 1;
        static final int ADD_FAV = 2;
        static final int ROTOWORLD = 3;
        static final int FAV = 4;
        static final int HEADLINES = 5;
        List<MultimediaFeedDataModel> featuredList;
        List<MultiMediaItem> headlinesList;
        List<FavoritesMultimediaFragment.SportsTalkFeed> sportsFeed;
        FavoritesMultimediaFragment.SportsTalkFeed sportsTalkFeed;
        int type;

        Row(int type) {
            this.type = type;
        }
    }

    /**
     * Adapter for the chips in the favorites picker; each feed's type doubles as its view type.
     */
    class FavoriteOptionsCarouselAdapter extends RecyclerView.Adapter<FavoriteOptionsCarouselVH> {
        List<FavoritesMultimediaFragment.SportsTalkFeed> feedList;

        FavoriteOptionsCarouselAdapter(List<FavoritesMultimediaFragment.SportsTalkFeed> feedList) {
            this.feedList = feedList;
        }

        @NonNull
        @Override
        public FavoriteOptionsCarouselVH onCreateViewHolder(@NonNull ViewGroup parent, int
                viewType) {
            return new FavoriteOptionsCarouselVH(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_favorite_multimedia_recycler, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull final FavoriteOptionsCarouselVH holder, int position) {
            // Items of type 2 are laid out but neither bound nor clickable. getFavoritesFeed
            // already removes type 2 from the first list, which is the list AddMoreVH passes in.
            if (feedList.get(position).type != 2) {
                holder.bind(feedList.get(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so the click follows the item even
                        // if the list shifted after binding.
                        FavoritesMultimediaFragment.SportsTalkFeed feed = feedList.get(holder
                                .getAdapterPosition());
                        handle(feed);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return feedList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return feedList.get(position).type;
        }
    }

    /**
     * Image card for a non-video hero, also used for the tablet's second hero. Glide requests go
     * through the fragment held in the weak reference.
     */
    class HeroView extends RecyclerView.ViewHolder {

        ImageView background;
        CustomTextView title;
        CustomTextView subTitle;
        CustomTextView type;
        View defaultImageContainer;
        ImageView playButton;
        WeakReference<Fragment> fragmentWeakReference;

        HeroView(View itemView, Fragment fragment) {
            super(itemView);
            background = itemView.findViewById(R.id.niv_featured_show);
            title = itemView.findViewById(R.id.tv_featured_title);
            subTitle = itemView.findViewById(R.id.tv_featured_sub_title);
            type = itemView.findViewById(R.id.tv_featured_type);
            defaultImageContainer = itemView.findViewById(R.id.default_image_container);
            playButton = itemView.findViewById(R.id.post_play);
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        /**
         * A null item leaves the card as it was. Without a thumbnail the background is hidden and
         * any earlier load is cleared, so the card does not keep showing the previous image. A tap
         * opens this item alone as a one-item selectedList titled Featured, or in VideoActivity if
         * it is a video.
         */
        void bindData(final MultiMediaItem featured) {
            if (featured == null) {
                return;
            }
            if (!Helper.isEmpty(featured.thumbnail_url)) {
                ScoresGlide.with(fragmentWeakReference.get()).load(featured.thumbnail_url)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(background);
                background.setVisibility(View.VISIBLE);
            } else {
                background.setVisibility(View.GONE);
                ScoresGlide.with(fragmentWeakReference.get()).clear(background);
            }
            title.setVisibility(View.GONE);
            subTitle.setVisibility(View.VISIBLE);
            type.setVisibility(View.GONE);
            subTitle.setText(featured.title);
            defaultImageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedList = Arrays.asList(featured);
                    selectedContainer = "Featured";
                    handleClick(featured, Helper.isEmpty(featured.feed_title) ? selectedContainer :
                            featured.feed_title, 0);
                }
            });
            playButton.setVisibility(featured.type.equalsIgnoreCase("video") ? View.VISIBLE : View
                    .GONE);
        }

        public void setVisibility(int visibility) {
            this.itemView.setVisibility(visibility);
        }

        /**
         * Clears the background image request; onDestroyView calls this for the main hero.
         */
        void clearData() {
            ScoresGlide.with(fragmentWeakReference.get()).clear(background);
        }
    }

    /**
     * Adapter for one horizontal carousel: game cells come first, gamesSize of them, followed by
     * media cells that grow page by page through updateItems. Whoever creates it sets
     * parentContext and recyclerView before it is attached, since onCreateViewHolder and the
     * paging code read them. Game cells register redraw observers and map their games so polling
     * can update them in place.
     */
    class MultimediaFeedHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected RecyclerView recyclerView;
        private ParentContext parentContext;
        /**
         * Number of leading game cells. The team path sets it after the adapter exists, and it
         * converts cell positions into details page indices; for example, tapping cell 3 with one
         * game opens page 2.
         */
        private int gamesSize = 0;
        private List<MultimediaFeedDataModel> feedList = new ArrayList<>();

        MultimediaFeedHorizontalAdapter(List<MultimediaFeedDataModel> feedList) {
            if (!Helper.isEmpty(feedList)) {
                this.feedList.addAll(feedList);
            }
        }

        /**
         * Appends a page. A null or empty page leaves the list unchanged but still triggers a full
         * rebind.
         */
        void updateItems(List<MultimediaFeedDataModel> feedList) {
            if (!Helper.isEmpty(feedList)) {
                this.feedList.addAll(feedList);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 for media cells, type 1 for game cells.
            return feedList.get(position).multiMediaItem != null ? 0 : 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Media cells in a player-news feed use the shared player-news holder, 270 dp wide
            // with its favorite marker shown. Other media cells use ParticularFeedVH. Game cells
            // reuse the post layout and switch it to its game section.
            if (viewType == 0) {
                if (!Helper.isEmpty(parentContext.sportsTalkFeed.favoritePlayerIds)) {
                    RecyclerView.ViewHolder holder = MultimediaViewHolder.createViewHolder(LayoutInflater.from
                                    (parent.getContext())
                            , parent, 3);
                    holder.itemView.getLayoutParams().width = LibHelper.pxFromDp(270);
                    ((RotoworldNewsVH) holder).favorite.setVisibility(View.VISIBLE);
                    return holder;
                } else {
                    return new ParticularFeedVH(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_multimedia_post_item, parent, false));
                }
            } else {
                return new MiniGameCellVH(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_multimedia_post_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
            final MultimediaFeedDataModel model = feedList.get
                    (position);
            if (viewHolder instanceof ParticularFeedVH) {
                ParticularFeedVH rowVh = (ParticularFeedVH) viewHolder;
                rowVh.bindData(model.multiMediaItem);
                rowVh.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the rows list scroll position before leaving, so setUpMainAdapter
                        // can restore it when the rows come back.
                        rowViewState = rowsRecyclerView.getLayoutManager().onSaveInstanceState();
                        selectedList = null;
                        // Feeds of type 8 belong to the featured carousel, whose items are titled
                        // Featured or by their feed_title; other carousels use the feed's own
                        // title.
                        selectedContainer = parentContext.sportsTalkFeed.type == 8 ? "Featured" : null;
                        selectedFeed = MultimediaFeedHorizontalAdapter.this;
                        MultimediaFeedDataModel dataModel = feedList.get(viewHolder.getAdapterPosition());
                        String containerTitle = selectedContainer == null ? parentContext
                                .sportsTalkFeed.getTitle() : (Helper.isEmpty(dataModel.multiMediaItem.feed_title) ?
                                selectedContainer : dataModel.multiMediaItem.feed_title);
                        // The page index excludes game cells; getMediaUnionItem adds gamesSize
                        // back to find this cell again.
                        handleClick(dataModel.multiMediaItem, containerTitle, viewHolder.getAdapterPosition() - gamesSize);
                    }
                });
            } else if (viewHolder instanceof MultimediaViewHolder) {
                MultimediaViewHolder rowVh = (MultimediaViewHolder) viewHolder;
                rowVh.bindData(model.multiMediaItem, position);

                rowVh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rowViewState = rowsRecyclerView.getLayoutManager().onSaveInstanceState();
                        selectedList = null;
                        selectedContainer = null;
                        selectedFeed = MultimediaFeedHorizontalAdapter.this;
                        MultimediaFeedDataModel dataModel = feedList.get(viewHolder.getAdapterPosition());
                        handleClick(dataModel.multiMediaItem, parentContext.sportsTalkFeed.getTitle(), viewHolder.getAdapterPosition() - gamesSize);
                    }
                });

            } else {
                final MiniGameCellVH gameCellVH = (MiniGameCellVH) viewHolder;
                gameCellVH.bindGame(model.game);
                (gameCellVH).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment frag = getParentFragment();
                        while (frag != null) {
                            if (frag instanceof MainActivityFragment) {
                                ((MainActivityFragment) frag).onListFragmentInteraction(model.game, true);
                                break;
                            }
                            frag = frag.getParentFragment();
                        }
                    }
                });
                // Observers are keyed by this row's position and the cell position, and binding
                // the same cell again replaces the old observer.
                SparseArray<FavoritesMultimediaFragment2.IGameRedrawObserver> observers = gameRedrawSparseArray.get(parentContext.position);
                if (observers == null) {
                    observers = new SparseArray<>();
                    gameRedrawSparseArray.put(parentContext.position, observers);
                }
                observers.put(position, new FavoritesMultimediaFragment2.IGameRedrawObserver() {
                    @Override
                    public void redrawGameCell() {
                        gameCellVH.bindGame(model.game);
                    }

                    @Override
                    public void redrawGameCell(Game game) {
                        // The polled Game replaces the model's game, so later plain redraws and
                        // rebinds show the new state.
                        model.game = game;
                        gameCellVH.bindGame(model.game);
                    }
                });
                // Only games within a day of now are mapped and polled; other game cells still get
                // an observer for plain redraws.
                boolean gamePresent = addGameInRefreshBucket(model.game, DateTime.now());
                if (gamePresent) {
                    gameToCell.put(model.game.id, new Pair<>(parentContext.position, position));
                }
            }
        }

        /**
         * Removes the cell's observer using its old position during a layout change, or its
         * adapter position otherwise. It also clears the thumbnail request so a late image does
         * not land in the reused view.
         */
        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            SparseArray<FavoritesMultimediaFragment2.IGameRedrawObserver> cellObserverSparseArray = gameRedrawSparseArray.get(parentContext.position
            );
            if (cellObserverSparseArray != null) {
                cellObserverSparseArray.remove(holder.getOldPosition() >= 0 ? holder.getOldPosition() : holder.getAdapterPosition());
            }
            if (holder instanceof ParticularFeedVH) {
                ScoresGlide.with(HomePageTabFragment.this).clear(((ParticularFeedVH) holder).imageView);
            }
            super.onViewRecycled(holder);
        }

        /**
         * getOldPosition is -1 outside layout changes, so only cells detached during a change lose
         * their observer here.
         */
        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            SparseArray<FavoritesMultimediaFragment2.IGameRedrawObserver> observers = gameRedrawSparseArray.get(parentContext.position);
            if (observers != null) {
                observers.remove(holder.getOldPosition());
            }
        }

        @Override
        public int getItemCount() {
            return feedList != null ? feedList.size() : 0;
        }

        /**
         * Same value as getItemCount; used by the paging code and by getMediaUnionItemCount.
         */
        public int getCount() {
            return feedList != null ? feedList.size() : 0;
        }
    }

    /**
     * Media cell for carousels without player IDs.
     */
    class ParticularFeedVH extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView imageView;
        private TextView topView;
        private View topLine;
        private View post_play;

        ParticularFeedVH(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.post_title);
            this.imageView = view.findViewById(R.id.post_image);
            this.topView = view.findViewById(R.id.post_top);
            this.topLine = view.findViewById(R.id.top_line);
            this.post_play = view.findViewById(R.id.post_play);
        }

        void bindData(MultiMediaItem multiMediaItem) {
            // The title is parsed as HTML, so tags and entities are rendered instead of shown as
            // text.
            titleView.setText(Html.fromHtml(multiMediaItem.title));
            topView.setVisibility(multiMediaItem.isTopStory() ? View.VISIBLE : View.GONE);
            topLine.setVisibility(View.GONE);
            // The rewritten thumbnail URL is stored as a tag under the layout id key and loaded
            // with the default thumbnail as both placeholder and error image.
            String thumbnailUrl = Helper.replaceImageUriParameter(multiMediaItem.thumbnail_url);
            imageView.setTag(R.layout.fragment_sports_talk_post_item, thumbnailUrl);
            post_play.setVisibility("video".equalsIgnoreCase(multiMediaItem.type) ? View.VISIBLE : View.GONE);
            ScoresGlide.with(HomePageTabFragment.this).load(thumbnailUrl)
                    .transition(DrawableTransitionOptions.withCrossFade()).error(R.drawable.sportstalk_default_image_thumb).placeholder(R.drawable.sportstalk_default_image_thumb).into(imageView);
        }
    }

    /**
     * Game cell built on the shared post layout, with its media section hidden and its mini game
     * section shown.
     */
    class MiniGameCellVH extends RecyclerView.ViewHolder {
        private CustomTextView date;
        private CustomTextView time;
        private CustomTextView headline;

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
            View miniCellcontainer = itemView.findViewById(R.id.mini_game_cell);
            date = miniCellcontainer.findViewById(R.id.date_text);
            time = miniCellcontainer.findViewById(R.id.time_text);
            headline = miniCellcontainer.findViewById(R.id.headline);

            firstTeam = miniCellcontainer.findViewById(R.id.team_one_container);
            firstTeamName = firstTeam.findViewById(R.id.team_name);
            firstTeamScore = firstTeam.findViewById(R.id.team_score);
            firstTeamLogo = firstTeam.findViewById(R.id.game_cell_team_logo);

            secondTeam = miniCellcontainer.findViewById(R.id.team_two_container);
            secondTeamName = secondTeam.findViewById(R.id.team_name);
            secondTeamScore = secondTeam.findViewById(R.id.team_score);
            secondTeamLogo = secondTeam.findViewById(R.id.game_cell_team_logo);
        }

        /**
         * Scores are blank for status 0. Highlighted teams use the primary text color and the
         * others the secondary color. Headline and scores are hidden whenever
         * GameDataModel.okToShowSpoiler returns false, whatever the status. Logos are hidden when
         * their URL is empty.
         */
        void bindGame(Game game) {
            time.setText(game.getFormattedGameClock(Game.GAMECLOCK_TYPE.SHORT, false, false));
            date.setText(game.gameDatetime.toString("E M/d"));
            headline.setText(game.getHeadline());
            firstTeamScore.setText(game.status == 0 ? "" : game
                    .scoreStrings[0]);
            secondTeamScore.setText(game.status == 0 ? "" : game.scoreStrings[1]);

            firstTeamName.setText(game.teams[0]);
            secondTeamName.setText(game.teams[1]);

            if (Helper.isEmpty(game.teamLogoUrls[0])) {
                firstTeamLogo.setVisibility(View.GONE);
            } else {
                firstTeamLogo.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance().setImage(firstTeamLogo, App.getApp()
                        .getLogoUrl(game.teamLogoUrls[0]));
            }
            if (Helper.isEmpty(game.teamLogoUrls[1])) {
                secondTeamLogo.setVisibility(View.GONE);
            } else {
                secondTeamLogo.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance().setImage(secondTeamLogo, App.getApp()
                        .getLogoUrl(game.teamLogoUrls[1]));
            }

            if (game.teamsHighlighted[0]) {
                firstTeamScore.setTextColor(primaryColor);
                firstTeamName.setTextColor(primaryColor);
            } else {
                firstTeamScore.setTextColor(secondaryColor);
                firstTeamName.setTextColor(secondaryColor);
            }
            if (game.teamsHighlighted[1]) {
                secondTeamScore.setTextColor(primaryColor);
                secondTeamName.setTextColor(primaryColor);
            } else {
                secondTeamScore.setTextColor(secondaryColor);
                secondTeamName.setTextColor(secondaryColor);
            }
            if (GameDataModel.okToShowSpoiler(game)) {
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
     * Featured carousel row: full-width card and reorder icon. Each bind builds a fresh adapter
     * from the row's list, tagged with a type 8 feed, so taps title items as Featured and
     * getMediaUnionItem never pages it.
     */
    class FeaturedVH extends MultimediaFeedVH {

        FeaturedVH(@NonNull View itemView) {
            super(itemView);
            ViewGroup.MarginLayoutParams marginLayoutParams = ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams
                    ());
            marginLayoutParams.rightMargin = 0;
            marginLayoutParams.leftMargin = 0;
            marginLayoutParams.bottomMargin = 0;
            marginLayoutParams.topMargin = 0;
            stack = title_frame.findViewById(R.id.stack_icon);
            stack.setVisibility(View.VISIBLE);
            stack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleReorder();
                }
            });
        }

        void bindData(Row row) {
            stf = row.sportsTalkFeed;
            titleView.setText("Featured Content");
            // The updated label is always one hour before now, not a time taken from the items.
            updatedTime.setText(LibHelper.getLastUpdatedTime(DateTime.now().minusHours(1)));
            carouselRecycleView.setVisibility(View.VISIBLE);
            MultimediaFeedHorizontalAdapter adapter = new MultimediaFeedHorizontalAdapter(row.featuredList);
            FavoritesMultimediaFragment.SportsTalkFeed c = new FavoritesMultimediaFragment.SportsTalkFeed(8);
            // The row position becomes the observer key for game cells, though this carousel holds
            // only media cells.
            adapter.parentContext = new ParentContext(c, getAdapterPosition());
            adapter.recyclerView = carouselRecycleView;
            carouselRecycleView.setAdapter(adapter);

            rowLoading.setVisibility(View.GONE);
        }

        /**
         * Turns off the endless scroll listener the base constructor would add. This works because
         * Java dispatches the call from the superclass constructor to this override.
         */
        @Override
        boolean supportsEndlessScroll() {
            return false;
        }
    }

    /**
     * Shown instead of feed rows when the user has no favorite feeds: header and carousel are
     * hidden and only the add button is shown, which opens the favorites activity.
     */
    class AddFavoritesVH extends HomeItemsVH {

        AddFavoritesVH(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.title_frame).setVisibility(View.GONE);
            itemView.findViewById(R.id.pager_frame).setVisibility(View.GONE);
            itemView.findViewById(R.id.add_message_btn).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.add_message_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAddFavorites();
                }
            });

            rowLoading.setVisibility(View.GONE);
        }

        @Override
        void bindData(Row row) {

        }
    }

    /**
     * Favorites picker row: a horizontal chip list plus an add-more button that opens the
     * favorites activity; the card view is hidden.
     */
    class AddMoreVH extends StackedHeaderRowVH {
        private RecyclerView recycler;

        AddMoreVH(View itemView) {
            super(itemView);
            recycler = itemView.findViewById(R.id.favorites_horizontal_rv);
            recycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager
                    .HORIZONTAL, false));
            cardView.setVisibility(View.GONE);
            itemView.findViewById(R.id.add_more_container).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.item_view_home_tab_add_more).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleAddFavorites();
                        }
                    });
        }

        /**
         * With an empty favorites list the recycler keeps whatever adapter it had. The picker
         * adapter is built from the first non-empty list and reused afterwards, so it keeps that
         * list until cleanUpToRefresh drops it.
         */
        @Override
        void bindData(Row row) {
            // user favorites
            titleView.setText("Favorites");
            updatedTime.setText("");
            if (!Helper.isEmpty(row.sportsFeed)) {
                if (favoriteOptionsCarouselAdapter == null) {
                    favoriteOptionsCarouselAdapter = new FavoriteOptionsCarouselAdapter(row
                            .sportsFeed);
                }
                recycler.setAdapter(favoriteOptionsCarouselAdapter);
            }
        }
    }

    /**
     * Row for one favorite feed with its own carousel. The constructor adds start snapping and,
     * unless a subclass turns it off, endless scrolling that appends pages to the same adapter.
     * bindData loads the first page, or reattaches a cached adapter from sportsSparse keyed by the
     * feed's storage id.
     */
    class MultimediaFeedVH extends HomeItemsVH {
        View title_frame;
        FavoritesMultimediaFragment.SportsTalkFeed stf;
        RecyclerView carouselRecycleView;
        TextView titleView;
        CustomTextView updatedTime;
        NetworkImageView logoIV;

        MultimediaFeedVH(@NonNull View itemView) {
            super(itemView);
            title_frame = itemView.findViewById(R.id.title_frame);
            titleView = title_frame.findViewById(R.id.title);
            updatedTime = title_frame.findViewById(R.id.updated_time);
            logoIV = title_frame.findViewById(R.id.item_logo);
            carouselRecycleView = itemView.findViewById(R.id.sports_item_posts_recycler);
            carouselRecycleView.setItemViewCacheSize(15);
            carouselRecycleView.setLayoutManager(getLayoutManager(carouselRecycleView.getContext()));
            GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
            snapHelper.attachToRecyclerView(carouselRecycleView);
            // Called from the constructor, so an override must not depend on fields of its own
            // class, which are not yet assigned.
            if (supportsEndlessScroll()) {
                carouselRecycleView.addOnScrollListener(new TeamNewsFragment
                        .EndlessRecyclerViewScrollListener((LinearLayoutManager) carouselRecycleView.getLayoutManager(
                )) {
                    @Override
                    public void onLoadMore(int totalItemsCount, int startIndex) {
                        if (carouselRecycleView.getAdapter() != null) {
                            // The next request starts at the current cell count minus the game
                            // cells. For example, 21 cells with one game request indices 20 to 40.
                            int s = carouselRecycleView.getAdapter().getItemCount()
                                    - ((MultimediaFeedHorizontalAdapter) carouselRecycleView.getAdapter()).gamesSize;
                            int e = s + PAGE_SIZE;
                            if ((!Helper.isEmpty(stf.favoritePlayerIds))) {
                                HashMap<String, String> param = new HashMap<>();
                                param.put("player_ids", TextUtils.join(",", stf.favoritePlayerIds));
                                param.put("types", "player_news");
                                param.put("start_index", String.valueOf(s));
                                param.put("end_index", String.valueOf(e));
                                new GetMultimediaData(param, new GetDataResponseImpl(null,
                                        carouselRecycleView)).getData();
                            } else {
                                new GetMultimediaData(null, stf.getTeamId(), stf.getLeagueId(),
                                        Arrays.asList("article", "video")
                                        , s, e, new GetDataResponseImpl(null, carouselRecycleView)).getData();
                            }
                        }
                    }
                });
            }
        }

        /**
         * A cached adapter with at least one cell is reattached with its scroll position.
         * Otherwise the first page is fetched by one of three paths: player news by player IDs,
         * team feeds with a game lookup followed by media, or media alone. Each path returns early
         * when thisScreenIsInvalidNow() is true, and otherwise caches the resulting adapter in
         * sportsSparse.
         */
        void bindData(Row row) {
            stf = row.sportsTalkFeed;
            carouselRecycleView.setVisibility(View.VISIBLE);
            titleView.setText(stf.getTitle());
            if (!Helper.isEmpty(stf.getLogoUrl())) {
                logoIV.setVisibility(View.VISIBLE);
                logoIV.setDefaultImageResId(0);
                NetworkImageManager.getInstance().setImage(logoIV, stf.getLogoUrl());
            } else {
                logoIV.setVisibility(View.GONE);
            }

            // The row's position at bind time becomes the observer key for game cells in this
            // carousel.
            ParentContext p = new ParentContext(stf, getAdapterPosition());
            MultimediaFeedHorizontalAdapter a = sportsSparse.get(p.sportsTalkFeed
                    .getFavoriteStorageId());
            if (a == null || a.getCount() <= 0) {
                if (!Helper.isEmpty(stf.favoritePlayerIds)) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("player_ids", TextUtils.join(",", stf.favoritePlayerIds));
                    param.put("types", "player_news");
                    param.put("start_index", String.valueOf(0));
                    param.put("end_index", String.valueOf(PAGE_SIZE));
                    new GetMultimediaData(param, new GetDataResponseImpl(p, carouselRecycleView) {
                        @Override
                        public void onSuccess(List<MultiMediaItem> data) {
                            if (thisScreenIsInvalidNow()) {
                                return;
                            }
                            super.onSuccess(data);
                            rowLoading.setVisibility(View.GONE);
                            // getAdapter is read after super.onSuccess has created or extended the
                            // adapter, so the cached adapter is the one on screen.
                            sportsSparse.put(parentContext.sportsTalkFeed.getFavoriteStorageId(),
                                    (MultimediaFeedHorizontalAdapter) viewPager.getAdapter());
                            if (!Helper.isEmpty(data)) {
                                updatedTime.setText(LibHelper.getLastUpdatedTime
                                        (data.get(0).getStartDateTime()));
                            }
                        }
                    }).getData();
                } else if (stf.getTeamId() > 0) {
                    HashMap<String, String> parameters = new HashMap<>();
                    parameters.put("type", "favorite");
                    parameters.put("team_ids", String.valueOf(stf.getTeamId()));
                    new GetGamesData(parameters, new GetDataResponse<List<Game>>() {
                        @Override
                        public void onSuccess(final List<Game> gameList) {
                            // Media is requested even when the game lookup failed, because its
                            // onError calls onSuccess with null, so the row still fills.
                            new GetMultimediaData(null, stf.getTeamId(), stf.getLeagueId(),
                                    Arrays.asList("article", "video")
                                    , 0, PAGE_SIZE, new GetDataResponseImpl(p, carouselRecycleView) {
                                @Override
                                public void onSuccess(List<MultiMediaItem> data) {
                                    if (thisScreenIsInvalidNow()) {
                                        return;
                                    }
                                    List<MultimediaFeedDataModel> dataFeed = new ArrayList<>();
                                    // Games go first in dataFeed, and their count s is kept so it
                                    // can become gamesSize.
                                    fillInGames(gameList, data, dataFeed);
                                    int s = dataFeed.size();
                                    if (!Helper.isEmpty(data)) {
                                        for (MultiMediaItem item : data) {
                                            dataFeed.add(new MultimediaFeedDataModel(item));
                                        }
                                    }
                                    updateAdapter(dataFeed);
                                    rowLoading.setVisibility(View.GONE);
                                    sportsSparse.put(parentContext.sportsTalkFeed
                                                    .getFavoriteStorageId(),
                                            (MultimediaFeedHorizontalAdapter) viewPager.getAdapter());
                                    if (!Helper.isEmpty(data)) {
                                        updatedTime.setText(LibHelper.getLastUpdatedTime
                                                (data.get(0).getStartDateTime()));
                                    }
                                    MultimediaFeedHorizontalAdapter adapter =
                                            (MultimediaFeedHorizontalAdapter) viewPager.getAdapter();
                                    if (adapter != null) {
                                        // Set after updateAdapter because a new adapter is created
                                        // inside that call; paging and page indices then skip the
                                        // game cells.
                                        adapter.gamesSize = s;
                                    }
                                }
                            }).getData();
                        }

                        @Override
                        public void onError(int responseCode, String errorMessage) {
                            onSuccess(null);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            onSuccess(null);
                        }
                    }).getData();
                } else {
                    // Feeds with neither player IDs nor a positive team id load media only, with
                    // no game lookup.
                    new GetMultimediaData(null, stf.getTeamId(), stf.getLeagueId(),
                            Arrays.asList("article", "video")
                            , 0, PAGE_SIZE, new GetDataResponseImpl(p, carouselRecycleView) {
                        @Override
                        public void onSuccess(List<MultiMediaItem> data) {
                            if (thisScreenIsInvalidNow()) {
                                return;
                            }
                            super.onSuccess(data);
                            rowLoading.setVisibility(View.GONE);
                            sportsSparse.put(parentContext.sportsTalkFeed.getFavoriteStorageId
                                    (), (MultimediaFeedHorizontalAdapter) viewPager.getAdapter());
                            if (!Helper.isEmpty(data)) {
                                updatedTime.setText(LibHelper.getLastUpdatedTime
                                        (data.get(0).getStartDateTime()));
                            }
                        }
                    }).getData();
                }

            } else {//reattach old adapter
                // The scroll state is read from the adapter's previous RecyclerView before the
                // adapter moves, so the reattached carousel opens where the old one was.
                Parcelable rowViewstate = null;
                if (a.recyclerView.getLayoutManager() != null) {
                    rowViewstate = a.recyclerView.getLayoutManager().onSaveInstanceState();
                }
                a.recyclerView = carouselRecycleView;
                carouselRecycleView.setAdapter(a);
                if (rowViewstate != null && carouselRecycleView.getLayoutManager() != null) {
                    carouselRecycleView.getLayoutManager().onRestoreInstanceState(rowViewstate);
                }
                if (!Helper.isEmpty(a.feedList)) {
                    // The label uses the first media cell's start time, skipping any leading game
                    // cells; it stays empty if there is none.
                    String lastUpdated = "";
                    if (!Helper.isEmpty(a.feedList)) {
                        for (int i = 0; i < a.feedList.size(); i++) {
                            if (a.feedList.get(i).multiMediaItem != null) {
                                lastUpdated = LibHelper.getLastUpdatedTime(a.feedList.get(i)
                                        .multiMediaItem.getStartDateTime());
                                break;
                            }
                        }
                    }
                    updatedTime.setText(lastUpdated);
                }
                rowLoading.setVisibility(View.GONE);
            }
        }

        /**
         * Layout manager factory called from the constructor. The base ignores the argument and
         * uses the zoom-out layout on the carousel's context, while RotoworldFeedVH returns a
         * plain horizontal LinearLayoutManager.
         */
        RecyclerView.LayoutManager getLayoutManager(Context context) {
            return new ZoomOutRecyclerViewLayoutManager(carouselRecycleView.getContext());
        }

        /**
         * Sorts the games in place by start time. Without media every game becomes a cell. With
         * media only one game is added, chosen in this order: the earliest if all are status 0;
         * else the first with status 1; else the last if all are status 2; else the latest past
         * game if it started today, or yesterday while the UTC hour is below 19, otherwise the
         * first future game. If no game lies in the past, none is added. For example, statuses 2,
         * 2, 0 with the first two past show the second game if it started today.
         */
        private void fillInGames(List<Game> gameList, List<MultiMediaItem> multiMediaItems,
                                 List<MultimediaFeedDataModel> dataFeed) {
            if (!Helper.isEmpty(gameList)) {
                Collections.sort(gameList, new Comparator<Game>() {
                    @Override
                    public int compare(Game lhs, Game rhs) {
                        return lhs.gameDatetime.compareTo(rhs.gameDatetime);
                    }
                });
                if (!Helper.isEmpty(multiMediaItems)) {
                    boolean prefinal = true;
                    for (Game game : gameList) {
                        prefinal &= (game.status == 0);
                    }
                    Game schedulding = null;
                    if (prefinal) {
                        schedulding = gameList.get(0);
                    }
                    if (schedulding == null) {
                        for (Game game : gameList) {
                            if (game.status == 1) {
                                schedulding = game;
                                break;
                            }
                        }
                    }
                    if (schedulding == null) {
                        prefinal = true;
                        for (Game game : gameList) {
                            prefinal &= (game.status == 2);
                        }
                        if (prefinal) {
                            schedulding = gameList.get(gameList.size() - 1);
                        }
                    }
                    if (schedulding == null) {
                        Game priorGame = null, futureGame = null;
                        for (Game game : gameList) {
                            if (game.gameDatetime.isBeforeNow()) {
                                priorGame = game;
                            } else {
                                if (futureGame == null) {
                                    futureGame = game;
                                }
                            }
                        }
                        if (priorGame != null) {
                            int days = Days.daysBetween(priorGame.gameDatetime.withTimeAtStartOfDay(),
                                    DateTime.now().withTimeAtStartOfDay()).getDays();
                            if (Math.abs(days) == 0 || (Math.abs(days) == 1 && DateTime.now(DateTimeZone.UTC).getHourOfDay() < 19)) {
                                schedulding = priorGame;
                            } else {
                                schedulding = futureGame;
                            }
                        }
                    }
                    if (schedulding != null) {
                        dataFeed.add(new MultimediaFeedDataModel((schedulding)));
                    }
                } else {
                    for (Game game : gameList) {
                        dataFeed.add(new MultimediaFeedDataModel(game));
                    }
                }
            }
        }

        boolean supportsEndlessScroll() {
            return true;
        }
    }

    /**
     * Player-news row: a plain horizontal list 100 dp high instead of the zoom-out layout; binding
     * is the same as for other feed rows.
     */
    class RotoworldFeedVH extends MultimediaFeedVH {

        RotoworldFeedVH(@NonNull View itemView) {
            super(itemView);
            carouselRecycleView.getLayoutParams().height = LibHelper.pxFromDp(100);
        }

        @Override
        RecyclerView.LayoutManager getLayoutManager(Context context) {
            return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        }

        @Override
        void bindData(Row row) {
            super.bindData(row);
        }
    }

    /**
     * Headlines row: titles are added as text views to a padded vertical container instead of a
     * carousel, and the container is rebuilt on every bind.
     */
    class HeadlineVH extends StackedHeaderRowVH {
        LinearLayout dynamicContainer;

        HeadlineVH(@NonNull View itemView) {
            super(itemView);
            dynamicContainer = itemView.findViewById(R.id.dynamic_container);
            dynamicContainer.setPadding(LibHelper.pxFromDp(15), dynamicContainer.getPaddingTop(),
                    LibHelper.pxFromDp(15), dynamicContainer.getPaddingBottom());
            ViewGroup.MarginLayoutParams marginLayoutParams =
                    ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams
                            ());
            marginLayoutParams.rightMargin = 0;
            marginLayoutParams.leftMargin = 0;
            marginLayoutParams.bottomMargin = 0;
            marginLayoutParams.topMargin = 0;
            cardView.setCardElevation(0);
            itemView.findViewById(R.id.sports_item_posts_recycler).setVisibility(View.GONE);
            itemView.findViewById(R.id.card_view).findViewById(R.id.pager_frame).setVisibility(View
                    .GONE);
        }

        /**
         * Each title opens the details screen with the whole headline list as selectedList at that
         * title's index, so the pager can move between headlines.
         */
        void bindData(final Row row) {
            super.bindData(row);
            titleView.setText("Top Headlines");
            updatedTime.setText(LibHelper.getLastUpdatedTime(DateTime.now().minusHours(1)));
            dynamicContainer.setVisibility(View.VISIBLE);
            dynamicContainer.removeAllViews();
            for (int i = 0; i < row.headlinesList.size(); i++) {
                final MultiMediaItem item = row.headlinesList.get(i);
                CustomTextView view = new CustomTextView(dynamicContainer.getContext());
                view.setTextStyle(R.style.text_style_normal_regular);
                view.setTextColor(primaryColor);
                view.setText(item.title);
                view.setPadding(0, LibHelper.pxFromDp(15), 0, LibHelper.pxFromDp(15));
                // The index is copied into a final local so each listener keeps its own position.
                final int positon = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedList = row.headlinesList;
                        selectedContainer = "Headlines";
                        final MultiMediaItem item = row.headlinesList.get(positon);
                        handleClick(item, Helper.isEmpty(item.feed_title) ? selectedContainer : item.feed_title, positon);
                    }
                });
                dynamicContainer.addView(view);
            }
            rowLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Base for rows that use the newer header: it shows title_frame_new with the reorder icon and
     * hides the older title_frame.
     */
    class StackedHeaderRowVH extends HomeItemsVH {
        View title_frame;
        TextView titleView;
        CustomTextView updatedTime;

        StackedHeaderRowVH(@NonNull View itemView) {
            super(itemView);
            title_frame = itemView.findViewById(R.id.title_frame_new);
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
            itemView.findViewById(R.id.title_frame).setVisibility(View.GONE);
        }
    }

    /**
     * Base holder for every row. rowLoading starts visible and each subclass hides it once its
     * content is ready. HomeItemsRecycler hands in sportsSparse before every bind.
     */
    class HomeItemsVH extends RecyclerView.ViewHolder {
        HashMap<String, MultimediaFeedHorizontalAdapter> sportsSparse;
        View rowLoading;
        ImageView stack;
        CardView cardView;

        HomeItemsVH(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            rowLoading = itemView.findViewById(R.id.feed_loading_icon);
            rowLoading.setVisibility(View.VISIBLE);
        }

        /**
         * Replaces the content of the nearest MainActivityFragment's child container with the
         * reorder screen for home rows, adding it to the back stack so back returns here.
         */
        void handleReorder() {
            Fragment frag = getParentFragment();
            while (frag != null) {
                if (frag instanceof MainActivityFragment) {
                    FragmentTransaction fragmentTransaction =
                            frag.getChildFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_content, DataReorderFragment.newInstance(DataReorderFragment.TAB_HOME_TAB_COLUMNS)).addToBackStack(null);
                    fragmentTransaction.commit();
                    break;
                }
                frag = frag.getParentFragment();
            }
        }

        /**
         * Used by both the add-favorites row and the picker's add-more button.
         */
        void handleAddFavorites() {
            if (getParentFragment() != null) {
                Intent intent = new Intent(getContext(), UserFavoritesActivity.class);
                // Started from the parent fragment, so the result with request code
                // REQUEST_CODE_USER_FAVORITES is delivered there.
                getParentFragment().startActivityForResult(intent, REQUEST_CODE_USER_FAVORITES);
            }
        }

        void bindData(Row row) {

        }
    }

    /**
     * Response handler for media pages. It wraps items as cells and installs them in the
     * RecyclerView it was given, creating the carousel adapter on the first page and appending
     * afterwards. Both error callbacks count as an empty page, so an adapter still appears and
     * loading is cleared.
     */
    class GetDataResponseImpl implements GetDataResponse<List<MultiMediaItem>> {
        protected RecyclerView viewPager;
        ParentContext parentContext;

        GetDataResponseImpl(ParentContext parentContext, RecyclerView viewPager) {
            this.viewPager = viewPager;
            this.parentContext = parentContext;
        }

        @Override
        public void onSuccess(List<MultiMediaItem> data) {
            List<MultimediaFeedDataModel> multimediaFeedDataModels = new ArrayList<>();
            if (!Helper.isEmpty(data)) {
                for (MultiMediaItem multiMediaItem : data) {
                    multimediaFeedDataModels.add(new MultimediaFeedDataModel(multiMediaItem));
                }
            }
            updateAdapter(multimediaFeedDataModels);
        }

        @Override
        public void onError(int responseCode, String errorMessage) {
            onSuccess(null);
        }

        @Override
        public void onError(VolleyError error) {
            onSuccess(null);
        }

        /**
         * Clears the shared loading flag for every response that arrives while the screen is
         * valid, including endless-scroll responses that did not set it. A new adapter takes this
         * handler's ParentContext, which is null when the handler was created for a page request.
         */
        void updateAdapter(List<MultimediaFeedDataModel> data) {
            if (thisScreenIsInvalidNow()) {
                return;
            }
            loading = false;
            MultimediaFeedHorizontalAdapter a = (MultimediaFeedHorizontalAdapter) viewPager
                    .getAdapter();
            if (a == null) {
                a = new MultimediaFeedHorizontalAdapter(data);
                a.parentContext = parentContext;
                a.recyclerView = viewPager;
                viewPager.setAdapter(a);
            } else {
                a.updateItems(data);
            }
        }
    }

    /**
     * Adapter for the rows list. Row.type is the view type, and getViewType maps it to the group
     * number that CardViewDecoration reads. It owns sportsSparse, the cache of carousel adapters
     * by favorite storage id, which is shared with every holder it binds.
     */
    class HomeItemsRecycler extends RecyclerView.Adapter<HomeItemsVH> implements CardViewDecoration
            .ViewType {
        private List<Row> rows;
        private HashMap<String, MultimediaFeedHorizontalAdapter> sportsSparse = new HashMap<>();

        HomeItemsRecycler(List<Row> rows) {
            this.rows = rows;
        }

        @NonNull
        @Override
        public HomeItemsVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_view_home_tab, parent, false);
            switch (viewType) {
                case Row.FEATURED:
                    return new FeaturedVH(root);
                case Row.ADD_MORE:
                    return new AddMoreVH(root);
                case Row.ADD_FAV:
                    return new AddFavoritesVH(root);
                case Row.ROTOWORLD:
                    return new RotoworldFeedVH(root);
                case Row.FAV:
                    return new MultimediaFeedVH(root);
                case Row.HEADLINES:
                    return new HeadlineVH(root);
                // Unknown row types fall back to a feed row holder.
                default:
                    return new MultimediaFeedVH(root);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull HomeItemsVH holder, int position) {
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
                case Row.FEATURED:
                    return 1;
                case Row.HEADLINES:
                    return 1;
                case Row.ADD_MORE:
                    return 1;
                case Row.ADD_FAV:
                    return 2;
                case Row.ROTOWORLD:
                    return 2;
                case Row.FAV:
                    return 2;
            }
            return 3;
        }

        /**
         * Forgets the cached carousel adapters so rows built afterwards fetch fresh pages.
         */
        private void destroy() {
            if (sportsSparse != null) {
                sportsSparse.clear();
            }
        }
    }
}
