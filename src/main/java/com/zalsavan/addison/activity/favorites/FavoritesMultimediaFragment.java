/*
 * Shows the user's favorites as a horizontal strip of shortcuts above a vertical list of rows,
 * where each row is a ViewPager of articles and videos, and a team row may start with a game cell.
 * runUI builds SportCategoryFeedsRecycler from FavoritesContainerFragment.generateData. Each row
 * fills its pager on first bind through GetMultimediaData into a CustomPagerAdapter, and that
 * adapter is cached under the favorite's storage id. EndlessViewPagerScroller and
 * getMediaUnionItem append later pages while the user pages in a row or on the details screen.
 * Game cells register redraw observers keyed by row and pager position. Today's games go into live
 * or other id sets, which a background handler polls at intervals taken from the app config.
 * resetIfRequired compares fresh favorites with currentData and then rebuilds, refits or only
 * redraws game cells.
 */
package com.zalsavan.addison.activity.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.settings.favorites.UserFavoritesActivity;
import com.zalsavan.addison.activity.sports_talk.MultimediaDetailsContainerFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.data.GetMultimediaData;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.ui.ZoomOutPageTransformer;
import com.zalsavan.addison.video.VideoActivity;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetGamesData;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueGroup;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.config.AppConfigModel;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

/**
 * Implements DetailsFetcher so the multimedia details screen reads its items from the pager
 * adapter of the last clicked row. Implements ITabFragmentSelectionChanged so the game refresh
 * timers run only while this tab is the selected one.
 */
public class FavoritesMultimediaFragment extends BaseAddisonFragment implements MultimediaDetailsContainerFragment.DetailsFetcher, MainActivity.ITabFragmentSelectionChanged {

  /**
   * Number of media items asked for per request. Offsets advance by the count of media already
   * loaded, so a row holding 20 media items next asks for items 20 to 40.
   */
  private static final int PAGE_SIZE = 20;
  /**
   * Pager adapter of the row whose media item was clicked last. getMediaUnionItem and
   * getMediaUnionItemCount read from it, and it stays null until the first click.
   */
  private CustomPagerAdapter selectedFeedList;
  private CustomTextView loadingErrorTV;
  private SwipeRefreshLayout swipeContainerLoadData;
  private SwipeRefreshLayout swipeRefreshLayout;
  private RecyclerView rowsRecyclerView;
  private ImageView stackIcon;
  /**
   * Fraction of the pager width that one page takes. getPageWidth returns it for every page, and
   * onCreateView and onConfigurationChanged recompute it.
   */
  private float width;
  /**
   * Blocks a second details-screen page request while one is running. getMediaUnionItem sets it,
   * and GetDataResponseImpl clears it on success or on error. Every row's responses share this one
   * flag, so a row's load-more response clears it too.
   */
  private boolean loading;
  /**
   * Layout manager state of the vertical list, saved when a pager item is clicked.
   * setUpMainAdapter restores it once and then drops it.
   */
  private Parcelable rowViewState;
  /**
   * Orientation seen last. onConfigurationChanged rebinds the rows only when the new orientation
   * differs from it.
   */
  private int startOrientation;
  /**
   * Holder for the horizontal favorites strip, which comes from the fragment layout and sits
   * outside the vertical list.
   */
  private SportCategoryFeedVHRV sportCategoryFeedVHRV;
  /**
   * Adapter of the vertical list. When it is null, runUI builds a new one from freshly generated
   * data.
   */
  private SportCategoryFeedsRecycler sportCategoryFeedsRecycler;
  /**
   * Adapter of the horizontal strip, kept so that rebinding reuses it. cleanUpToRefresh and
   * resetIfRequired set it to null so the next bind creates a new one.
   */
  private RecAdapter adapter;
  /**
   * Favorites data from the last resetIfRequired. The first list feeds the horizontal strip and
   * the second feeds the vertical rows.
   */
  private Pair<List<SportsTalkFeed>, List<SportsTalkFeed>> currentData;
  private View add_message;
  /**
   * Message codes for refreshHandler. LIVE triggers refreshLiveGames and OTHER triggers
   * refreshOtherGames. Each timer is canceled by removing the messages that carry its code.
   */
  private static final int LIVE = 10;
  private static final int OTHER = 11;
  /**
   * Ids of today's games in status 1 (live set) and of today's games in any other status (other
   * set). Both are copy-on-write sets, so the handler thread can join them into a request while
   * cells bind on the main thread and add ids.
   */
  private Set<Integer> liveGames = new CopyOnWriteArraySet<>();
  private Set<Integer> otherGamesToday = new CopyOnWriteArraySet<>();
  /**
   * Handler on the favorite_multimedia_refresh background thread. It is null after onDestroy,
   * which is why every timer method checks it first.
   */
  private Handler refreshHandler;
  /**
   * Maps row position to a map of pager position to redraw observer. instantiateItem adds an
   * observer for each game cell and destroyItem removes it, so only pages that are still
   * instantiated can be redrawn.
   */
  private SparseArray<SparseArray<IGameRedrawObserver>> gameRedrawSparseArray = new SparseArray<>();
  /**
   * Maps game id to its row position and pager position. Only games dated today are added, which
   * lets refresh responses find the cell to redraw.
   */
  private SparseArray<Pair<Integer, Integer>> gameToCell = new SparseArray<>();

  /**
   * Registers this fragment as the parent's details fetcher at once, and onDestroy clears it. The
   * parent is cast without a check, so this fragment has to sit directly under a
   * MainActivityFragment.
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((MainActivityFragment)getParentFragment()).setDetailsFetcher(this);

    // A dedicated looper thread, so handleMessage and with it both refresh methods run off the
    // main thread. onDestroy quits this looper.
    HandlerThread thread = new HandlerThread("favorite_multimedia_refresh");
    thread.start();

    this.refreshHandler = new Handler(thread.getLooper()) {

      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Only the LIVE and OTHER codes do anything; any other message is ignored.
        if (msg.what == LIVE) {
          refreshLiveGames();
        } else if (msg.what == OTHER) {
          refreshOtherGames();
        }
      }
    };

    // Reads the theme's primary and secondary text colors once. MiniGameCellVH uses them to mark
    // highlighted teams, and black is the fallback when an attribute is missing.
    TypedArray a = this.getContext().getTheme().obtainStyledAttributes(new int[] {R.attr.textColorPrimary, R.attr.textColorSecondary});

    primaryColor = a.getColor(0, Color.BLACK);
    secondaryColor = a.getColor(1, Color.BLACK);

    // A TypedArray has to be recycled once its values have been read.
    a.recycle();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Remembered so that onConfigurationChanged can tell whether the device actually rotated.
    startOrientation = this.getResources().getConfiguration().orientation;
    DisplayMetrics metrics = this.getResources().getDisplayMetrics();
    // Worked example: on a 1080 px wide screen with a 360 px video dimension, this gives 1 / (1080
    // / 360) = 0.333, so three pages fit across the pager. A wider screen gives a smaller
    // fraction.
    width = 1f / (metrics.widthPixels / this.getResources().getDimension(R.dimen.sports_talk_main_video_width));
    View view = inflater.inflate(R.layout.fragment_favorites_multimedia, container, false);

    // There are two refresh layouts: this one wraps the list and the other wraps the error text.
    // showListOrError keeps only one of them visible, and both pull actions run the same rebuild.
    swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeContainer);

    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
          // A pull while offline only stops the spinner and leaves the current rows in place.
          if (!Helper.isInternetConnected()) {
            swipeRefreshLayout.setRefreshing(false);
            return;
          }

          // Drops the row adapter, the strip adapter and all game observers, so runUI rebuilds
          // everything from freshly generated data.
          cleanUpToRefresh();
          runUI();
          // runUI only builds adapters and does not wait for the network. The spinner therefore
          // stops at once, and each row shows its own loading icon until its media arrive.
          swipeRefreshLayout.setRefreshing(false);
        }
      });
    }

    rowsRecyclerView = (RecyclerView)view.findViewById(R.id.sports_talk_recycler);
    this.loadingErrorTV = (CustomTextView)view.findViewById(R.id.tv_load_data_error);

    this.swipeContainerLoadData = (SwipeRefreshLayout)view.findViewById(R.id.swipeContainerLoadData);

    if (swipeContainerLoadData != null) {
      swipeContainerLoadData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
          if (!Helper.isInternetConnected()) {
            swipeContainerLoadData.setRefreshing(false);
            return;
          }

          cleanUpToRefresh();
          runUI();
          swipeContainerLoadData.setRefreshing(false);
        }
      });
    }

    // The strip view comes from the layout. The two-argument holder constructor skips the pager
    // lookups that a feed row needs.
    sportCategoryFeedVHRV = new SportCategoryFeedVHRV(view.findViewById(R.id.favorites_horizontal_rv));
    add_message = view.findViewById(R.id.add_message);
    Fragment someFragment = this.getParentFragment();

    // Walks up the parent chain to the first MainActivityFragment and takes over its forward
    // action icon as the reorder button. onDestroyView gives the icon back its share image.
    while (someFragment != null) {
      if (someFragment instanceof MainActivityFragment) {
        stackIcon = (ImageView)someFragment.getView().findViewById(R.id.action_forward);
        stackIcon.setVisibility(View.VISIBLE);
        stackIcon.setImageResource(R.drawable.stack_icon);
        stackIcon.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {

            Fragment someFragment = FavoritesMultimediaFragment.this.getParentFragment();

            while (someFragment != null) {
              if (someFragment instanceof MainActivityFragment) {
                FragmentTransaction ft = someFragment.getChildFragmentManager().beginTransaction();

                // Opens the reorder screen for the favorites tab in the parent's content
                // container. addToBackStack lets the back button return to this list.
                ft.replace(R.id.fragment_content, DataReorderFragment.newInstance(DataReorderFragment.TAB_FAVORITES)).addToBackStack(null);

                ft.commit();
                break;
              }

              someFragment = someFragment.getParentFragment();
            }
          }
        });
        break;
      }

      someFragment = someFragment.getParentFragment();
    }

    // Passing false means a change in favorites only refits an existing row adapter instead of
    // rebuilding it. The call also stores currentData and starts the game timers when this tab is
    // the selected one.
    resetIfRequired(false);

    // resetIfRequired may already have attached a surviving row adapter to the newly inflated
    // list. runUI runs only when it did not, and runUI itself reuses that adapter if one exists.
    if (rowsRecyclerView.getAdapter() == null) {
      runUI();
    }

    logAnalytics();
    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops game polling while the fragment is paused. resetIfRequired arms the timers again.
    cancelLiveGameRefreshTimer();
    cancelOtherGameRefreshTimer();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    if (stackIcon != null) {
      // The icon belongs to the parent fragment, so it gets its share image back when this view
      // goes away.
      stackIcon.setImageResource(R.drawable.ic_share);
    }

    cancelLiveGameRefreshTimer();
    cancelOtherGameRefreshTimer();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ((MainActivityFragment)getParentFragment()).setDetailsFetcher(null);

    // Quitting the looper ends the background thread, and any pending LIVE and OTHER messages are
    // dropped with it.
    if (refreshHandler != null) {
      Looper looper = refreshHandler.getLooper();

      if (looper != null) {
        looper.quit();
      }

      // With the handler null, every later timer call does nothing, including calls from network
      // callbacks that arrive after destruction.
      refreshHandler = null;
    }
  }

  private void cancelLiveGameRefreshTimer() {
    if (this.refreshHandler != null) {
      this.refreshHandler.removeMessages(LIVE);
    }
  }

  private void cancelOtherGameRefreshTimer() {
    if (this.refreshHandler != null) {
      this.refreshHandler.removeMessages(OTHER);
    }
  }

  /**
   * Clears both timers first, so no call leaves two pending messages of the same kind. Intervals
   * are config values in seconds. A missing config, or a rate of zero or below, leaves that timer
   * off.
   */
  private void setGameRefreshTimer() {
    cancelLiveGameRefreshTimer();
    cancelOtherGameRefreshTimer();
    AppConfigModel configModel = App.getApp().getAppConfigData();

    if (configModel != null && configModel.refresh_rates != null && configModel.refresh_rates.game_detail != null) {
      final AppConfigModel.RefreshModel game_detail = configModel.refresh_rates.game_detail;

      // The messages are queued here directly, so a later removeMessages always finds them.
      if (this.refreshHandler != null && game_detail.today_live > 0) {
        this.refreshHandler.sendEmptyMessageDelayed(LIVE, Helper.secondsToMs(game_detail.today_live));
      }

      if (this.refreshHandler != null && game_detail.today_upcoming > 0) {
        this.refreshHandler.sendEmptyMessageDelayed(OTHER, Helper.secondsToMs(game_detail.today_upcoming));
      }
    }
  }

  /**
   * On reconnect, builds the rows if none exist yet; otherwise it rebinds them, so rows without a
   * cached pager adapter start their fetch again. While offline, the error view replaces the list.
   */
  @Override
  protected void onInternetChanged(boolean isInternet) {
    if (isInternet) {
      showListOrError(true);

      if (this.sportCategoryFeedsRecycler == null) {
        runUI();
      } else {
        this.sportCategoryFeedsRecycler.notifyDataSetChanged();
      }
    } else {
      showListOrError(false);
    }
  }

  private void cleanUpToRefresh() {

    if (this.sportCategoryFeedsRecycler != null) {
      // destroy empties and nulls the adapter's lists. Fetch callbacks still in flight then find
      // sportsSparse null and stop.
      this.sportCategoryFeedsRecycler.destroy();
    }

    this.sportCategoryFeedsRecycler = null;
    adapter = null;
    clearGameRedrawObservers();
  }

  private void runUI() {

    // Builds a new row adapter from generated data when none exists. Otherwise it reattaches the
    // existing row adapter to the list and the existing strip adapter to the strip.
    if (this.sportCategoryFeedsRecycler == null) {
      Pair<List<SportsTalkFeed>, List<SportsTalkFeed>> feeds = FavoritesContainerFragment.generateData();

      if (!Helper.isEmpty(feeds.second)) {
        // Appends the add-favorites button row (type 2) at the end. With no rows at all, no
        // adapter is made, and the empty message is shown instead.
        feeds.second.add(new SportsTalkFeed(2));
        // The item view cache size is set to the row count, so rows scrolled off and back come
        // from the cache with their bound pagers instead of being rebound.
        setUpMainAdapter(this.sportCategoryFeedsRecycler = new SportCategoryFeedsRecycler(feeds.second), feeds.second.size());

        sportCategoryFeedVHRV.bind(feeds.first);
      }
    } else {
      setUpMainAdapter(this.sportCategoryFeedsRecycler, this.sportCategoryFeedsRecycler.getItemCount());
      sportCategoryFeedVHRV.bind();
    }

    // With rows, the empty message is hidden. With none, the message is shown and its button is
    // wired to open the favorites editor.
    if (this.sportCategoryFeedsRecycler != null && this.sportCategoryFeedsRecycler.getItemCount() != 0) {
      add_message.setVisibility(View.GONE);
      rowsRecyclerView.setVisibility(View.VISIBLE);
      sportCategoryFeedVHRV.itemView.setVisibility(View.VISIBLE);
      stackIcon.setVisibility(View.VISIBLE);
    } else {
      sportCategoryFeedVHRV.itemView.setVisibility(View.GONE);
      add_message.setVisibility(View.VISIBLE);
      rowsRecyclerView.setVisibility(View.GONE);

      add_message.findViewById(R.id.add_message_btn).setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent intent = new Intent(FavoritesMultimediaFragment.this.getContext(), UserFavoritesActivity.class);
          // Started from the parent fragment, so the result returns to that fragment under
          // REQUEST_CODE_USER_FAVORITES.
          getParentFragment().startActivityForResult(intent, FavoritesContainerFragment.REQUEST_CODE_USER_FAVORITES);
        }
      });

      if (stackIcon != null) {
        stackIcon.setVisibility(View.GONE);
      }
    }
  }

  private void setUpMainAdapter(SportCategoryFeedsRecycler sportsRecycler, int num) {
    rowsRecyclerView.setItemViewCacheSize(num);
    rowsRecyclerView.setAdapter(sportsRecycler);

    // Restores the scroll position that was saved when a media item was clicked, and only once.
    if (rowViewState != null) {
      rowsRecyclerView.getLayoutManager().onRestoreInstanceState(rowViewState);
      rowViewState = null;
    }

    if (stackIcon != null) {
      stackIcon.setVisibility((sportsRecycler.getItemCount() == 0 ? View.GONE : View.VISIBLE));
    }
  }

  private void showListOrError(boolean showList) {
    Helper.log("STF", " GetSportCategoryFeeds showListOrError  " + showList);
    // Shows the error text when the list is hidden and hides it when the list is shown. Both
    // spinners stop either way.
    loadingErrorTV.setVisibility(showList ? View.GONE : View.VISIBLE);

    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setRefreshing(false);
      swipeRefreshLayout.setVisibility(showList ? View.VISIBLE : View.GONE);
    }

    if (swipeContainerLoadData != null) {
      swipeContainerLoadData.setRefreshing(false);
      swipeContainerLoadData.setVisibility((showList ? View.GONE : View.VISIBLE));
    }

    rowsRecyclerView.setVisibility(showList ? View.VISIBLE : View.GONE);
  }

  /**
   * Holder for one feed row: title, logo, updated time and a pager of media. stf is set on bind,
   * and the load-more callback reads it to know which favorite to page.
   */
  class SportCategoryFeedVH extends RecyclerView.ViewHolder {

    private TextView titleView;
    NetworkImageView logoIV;
    private View loading;
    private ViewPager viewPager;
    View title_frame;
    View dividerLine;
    private CustomTextView updatedTime;
    SportsTalkFeed stf;

    /**
     * This constructor looks up no views and is used for the strip wrapper; every row field stays
     * null in that case.
     */
    public SportCategoryFeedVH(View view, int type) {
      super(view);
    }

    public SportCategoryFeedVH(View view) {
      super(view);
      titleView = (TextView)view.findViewById(R.id.title);
      logoIV = (NetworkImageView)view.findViewById(R.id.item_logo);
      viewPager = (ViewPager)view.findViewById(R.id.sports_item_posts_recycler);
      // Besides the zoom transform, the offscreen limit of 5 keeps five pages on either side
      // instantiated, so those game cells keep their redraw observers.
      viewPager.setPageTransformer(false, new ZoomOutPageTransformer());
      viewPager.setPageMargin(ZoomOutPageTransformer.pageMargin());
      viewPager.setOffscreenPageLimit(5);

      viewPager.addOnPageChangeListener(new EndlessViewPagerScroller(viewPager) {

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
          // Counts media items only. With one game cell and 21 pages the offset is 20, so the
          // request asks for items 20 to 40.
          int current_count = viewPager.getAdapter().getCount() - ((CustomPagerAdapter)viewPager.getAdapter()).gamesSize;
          final EndlessViewPagerScroller scroller = this;
          // Offset and end count media items only, leaving out the leading game cells. A null
          // parent context is enough here because the adapter already exists, so the response only
          // appends.
          new GetMultimediaData(null, stf.getTeamId(), stf.getLeagueId(), Arrays.asList("article", "video"), current_count, current_count + PAGE_SIZE, new GetDataResponseImpl(null, viewPager) {

            @Override
            public void onError(VolleyError error) {
              super.onError(error);
              scroller.loading = false;
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
              super.onError(errorCode, errorMessage);
              scroller.loading = false;
            }
          }).getData();
        }
      });

      loading = view.findViewById(R.id.feed_loading_icon);
      title_frame = view.findViewById(R.id.title_frame);
      dividerLine = view.findViewById(R.id.divider_line);
      updatedTime = ((CustomTextView)view.findViewById(R.id.updated_time));
    }
  }

  /**
   * Reuses the feed row layout but hides the title and pager frames, leaving only the add button,
   * which opens the favorites editor.
   */
  class SportCategoryFeedVHAdd extends SportCategoryFeedVH {

    public SportCategoryFeedVHAdd(View view) {
      super(view);
      view.findViewById(R.id.title_frame).setVisibility(View.GONE);
      view.findViewById(R.id.pager_frame).setVisibility(View.GONE);
      view.findViewById(R.id.add_message_btn).setVisibility(View.VISIBLE);

      view.findViewById(R.id.add_message_btn).setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent intent = new Intent(FavoritesMultimediaFragment.this.getContext(), UserFavoritesActivity.class);
          getParentFragment().startActivityForResult(intent, FavoritesContainerFragment.REQUEST_CODE_USER_FAVORITES);
        }
      });
    }
  }

  /**
   * Wraps a plain RecyclerView as a horizontal strip of favorite shortcuts. It serves both the
   * fragment's strip and type-0 rows inside the list.
   */
  class SportCategoryFeedVHRV extends SportCategoryFeedVH {

    RecyclerView recycler;

    public SportCategoryFeedVHRV(View view) {
      super(view, 1);
      recycler = (RecyclerView)view;
      recycler.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
      recycler.setBackgroundResource(R.color.new_tab_color);
    }

    void bind(List<SportsTalkFeed> feeds) {

      // The strip adapter is created from the given feeds only when none exists yet.
      // resetIfRequired clears it first so that new feeds actually show.
      if (FavoritesMultimediaFragment.this.adapter == null) {
        FavoritesMultimediaFragment.this.adapter = new RecAdapter(feeds);
      }

      recycler.setAdapter(FavoritesMultimediaFragment.this.adapter);
    }

    void bind() {
      // Reattaches the current strip adapter as it is, which may be null.
      recycler.setAdapter(FavoritesMultimediaFragment.this.adapter);
    }
  }

  /**
   * Adapter of the vertical list. sportsSparse caches each row's pager adapter under the favorite
   * storage id, so rebinding a row reuses the items already fetched instead of fetching them
   * again.
   */
  class SportCategoryFeedsRecycler extends RecyclerView.Adapter<SportCategoryFeedVH> {

    private List<SportsTalkFeed> feedList = new ArrayList<>();
    private HashMap<String, CustomPagerAdapter> sportsSparse;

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

    private void storeRecyclerState() {
    }

    private SportCategoryFeedsRecycler(List<SportsTalkFeed> stfs) {

      // Copies the given list, so later changes to the caller's list do not reach the adapter;
      // resetIfRequired edits feedList directly instead.
      this.feedList.addAll(stfs);
      sportsSparse = new HashMap<>(this.feedList.size());
    }

    /**
     * When not empty, bind takes a row's saved pager state from here and removes it, so each state
     * is applied at most once.
     */
    private HashMap<String, Parcelable> sportsStatesSparse;

    @Override
    public SportCategoryFeedVH onCreateViewHolder(ViewGroup parent, int viewType) {
      SportCategoryFeedVH holder = null;

      // View types follow SportsTalkFeed.type: 0 is a nested horizontal strip, 2 is the add
      // button, and every other type, 1 and 3 included, is a feed row.
      if (viewType == 0) {
        RecyclerView recycler = new RecyclerView(parent.getContext());
        holder = new SportCategoryFeedVHRV(recycler);
      } else if (viewType == 2) {
        holder = new SportCategoryFeedVHAdd(LayoutInflater.from(parent.getContext()).inflate(R.layout.items_favorite_multimedia, parent, false));
      } else {
        holder = new SportCategoryFeedVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.items_favorite_multimedia, parent, false));
      }

      return (holder);
    }

    @Override
    public void onBindViewHolder(final SportCategoryFeedVH holder, int position) {

      // A type-0 row lists every feed after the first one as shortcuts; the add-button row needs
      // no binding.
      if (holder instanceof SportCategoryFeedVHRV) {
        SportCategoryFeedVHRV hold = (SportCategoryFeedVHRV)holder;
        hold.recycler.setAdapter(new RecAdapter(feedList.subList(1, feedList.size())));
        return;
      } else if (holder instanceof SportCategoryFeedVHAdd) {
        return;
      }

      final SportsTalkFeed stf = feedList.get(position);
      holder.titleView.setText(feedList.get(position).getTitle());

      if (!Helper.isEmpty(stf.getLogoUrl())) {
        holder.logoIV.setVisibility(View.VISIBLE);
        NetworkImageManager.getInstance().setImage(holder.logoIV, stf.getLogoUrl());
      } else {
        holder.logoIV.setVisibility(View.GONE);
      }

      // Detaches the old pager adapter first, because a recycled holder may still be showing
      // another row's items.
      holder.viewPager.setAdapter(null);

      if (position != RecyclerView.NO_POSITION) {
        holder.stf = stf;
        // An adapter that already has items is moved onto this holder's pager together with its
        // scroll state. A missing or empty adapter starts a fresh fetch instead.
        CustomPagerAdapter adapter = this.sportsSparse.get(stf.getFavoriteStorageId());

        if (adapter != null && adapter.getCount() >= 1) {
          Parcelable parcelable;

          if (!Helper.isEmpty(sportsStatesSparse)) {
            parcelable = sportsStatesSparse.get(stf.getFavoriteStorageId());
            sportsStatesSparse.remove(stf.getFavoriteStorageId());
          } else {
            // Without a stored state, saves the state of the pager the adapter was last attached
            // to. The new pager then restores it, so the selected page survives rebinding.
            parcelable = adapter.viewPager.onSaveInstanceState();
          }

          adapter.viewPager = holder.viewPager;
          holder.viewPager.setAdapter(adapter);

          if (parcelable != null) {
            holder.viewPager.onRestoreInstanceState(parcelable);
          }

          // Shows the time of the first media item and skips any leading game cell. The text stays
          // empty if the row holds only games.
          if (!Helper.isEmpty(adapter.feedList)) {
            String updatedTime = "";

            if (!Helper.isEmpty(adapter.feedList)) {
              for (int i = 0; i < adapter.feedList.size(); i++) {
                if (adapter.feedList.get(i).multiMediaItem != null) {
                  updatedTime = LibHelper.getLastUpdatedTime(adapter.feedList.get(i).multiMediaItem.getStartDateTime());
                  break;
                }
              }
            }

            holder.updatedTime.setText(updatedTime);
          }

        } else {
          holder.loading.setVisibility(View.VISIBLE);

          // Records which row the fetched items belong to. The pager adapter keeps it and keys its
          // game observers by this row position.
          final ParentContext feedContext = new ParentContext(stf, position);

          // Team rows fetch the team's games first and the media second, so a game cell can lead
          // the pager. Other rows fetch media only. If the games request fails, the media is
          // fetched with no game cells.
          if (stf.getTeamId() > 0) {
            // Asks for the favorite team's games with the type set to favorite and the team id as
            // a string.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "favorite");
            map.put("team_ids", String.valueOf(stf.getTeamId()));
            new GetGamesData(map, new GetDataResponse<List<Game>>() {

              @Override
              public void onSuccess(List<Game> games) {
                new GetMultimediaData(null, stf.getTeamId(), stf.getLeagueId(), Arrays.asList("article", "video"), 0, PAGE_SIZE, new GetDataResponseImpl(feedContext, holder.viewPager) {

                  @Override
                  public void onSuccess(List<MultiMediaItem> multiMediaItems) {

                    // By the time the response arrives, the screen may be gone or the list may
                    // have been destroyed for a rebuild; either case drops the result.
                    if (thisScreenIsInvalidNow()) {
                      return;
                    }

                    if (sportsSparse == null) {
                      return;
                    }

                    // Game cells are added first and media items after them, so the first
                    // gamesSize pages are games.
                    List<DataModel> dataModels = new ArrayList<>();

                    // Games are sorted by start time, oldest first. Without media, every game
                    // becomes a cell. With media, at most one chosen game leads the row.
                    if (!Helper.isEmpty(games)) {
                      Collections.sort(games, new Comparator<Game>() {

                        @Override
                        public int compare(Game o1, Game o2) {
                          return o1.gameDatetime.compareTo(o2.gameDatetime);
                        }
                      });

                      if (Helper.isEmpty(multiMediaItems)) {

                        for (Game game : games) {
                          dataModels.add(new DataModel(game));
                        }
                      } else {
                        // Pick one game to show before the media items
                        Game game = null;
                        // First rule: when every game is in status 0, the earliest one is shown.
                        boolean isScheduled = true;

                        for (Game tempGame : games) {
                          isScheduled = isScheduled && tempGame.status == 0;
                        }

                        if (isScheduled) {
                          game = games.get(0);
                        }

                        // Second rule: otherwise the first game in status 1, in start order, is
                        // shown.
                        if (game == null) {

                          for (Game tempGame : games) {

                            if (tempGame.status == 1) {
                              game = tempGame;
                              break;
                            }
                          }
                        }

                        // Third rule: when every game is in status 2, the latest one is shown.
                        if (game == null) {
                          boolean isFinal = true;

                          for (final Game tempGame : games) {

                            if (tempGame.status != 2) {
                              isFinal = false;
                              break;
                            }
                          }

                          if (isFinal) {
                            game = games.get(games.size() - 1);
                          }
                        }

                        // Last rule: recent is the last game that has already started and upcoming
                        // is the first that has not. Recent wins if it started today, or yesterday
                        // while it is before 19:00 UTC; otherwise upcoming wins, which may be
                        // null. If no game has started, no cell is shown.
                        if (game == null) {
                          Game recent = null;
                          Game upcoming = null;

                          for (final Game tempGame : games) {
                            if (tempGame.gameDatetime.isBeforeNow()) {
                              recent = tempGame;
                            } else if (upcoming == null) {
                              upcoming = tempGame;
                            }
                          }

                          // Example: a game that started yesterday, checked at 15:00 UTC, gives
                          // days 1 and an hour below 19, so it is shown. At 20:00 UTC, upcoming is
                          // shown instead.
                          if (recent != null) {
                            int days = Days.daysBetween(recent.gameDatetime.withTimeAtStartOfDay(), DateTime.now().withTimeAtStartOfDay()).getDays();

                            if (Math.abs(days) == 0 || (Math.abs(days) == 1 && DateTime.now(DateTimeZone.UTC).getHourOfDay() < 19)) {
                              game = recent;
                            } else {
                              game = upcoming;
                            }
                          }
                        }

                        if (game != null) {
                          dataModels.add(new DataModel(game));
                        }
                      }
                    }

                    // Number of leading game cells, 0 or 1 when media exist. It becomes gamesSize,
                    // so with one game cell and 20 media items, details index 0 maps to pager page
                    // 1.
                    int mediaItemPosition = dataModels.size();

                    if (!Helper.isEmpty(multiMediaItems)) {

                      for (MultiMediaItem item : multiMediaItems) {
                        dataModels.add(new DataModel(item));
                      }
                    }

                    // Creates the pager adapter on the first load and binds it to the pager; later
                    // loads append to it.
                    updateAdapter(dataModels);
                    holder.loading.setVisibility(View.GONE);
                    sportsSparse.put(feedContext.sportsTalkFeed.getFavoriteStorageId(), (CustomPagerAdapter)viewPager.getAdapter());

                    if (!Helper.isEmpty(multiMediaItems)) {
                      holder.updatedTime.setText(LibHelper.getLastUpdatedTime(multiMediaItems.get(0).getStartDateTime()));
                    }

                    CustomPagerAdapter adapter = (CustomPagerAdapter)viewPager.getAdapter();

                    if (adapter != null) {
                      // gamesSize is set only after updateAdapter, so the adapter created by this
                      // response exists by now.
                      adapter.gamesSize = mediaItemPosition;
                    }
                  }
                }).getData();
              }

              @Override
              public void onError(VolleyError error) {
                // A failed games request still loads the media. games is null, so no game cell is
                // built.
                onSuccess(null);
              }

              @Override
              public void onError(int errorCode, String errorMessage) {
                onSuccess(null);
              }
            }).getData();

          } else {
            // A row without a team fetches media only. The default onSuccess wraps each item in a
            // DataModel before the row-specific steps.
            new GetMultimediaData(null, stf.getTeamId(), stf.getLeagueId(), Arrays.asList("article", "video"), 0, PAGE_SIZE, new GetDataResponseImpl(feedContext, holder.viewPager) {

              @Override
              public void onSuccess(List<MultiMediaItem> multiMediaItems) {

                if (thisScreenIsInvalidNow()) {
                  return;
                }

                if (sportsSparse == null) {
                  return;
                }

                super.onSuccess(multiMediaItems);
                holder.loading.setVisibility(View.GONE);
                sportsSparse.put(feedContext.sportsTalkFeed.getFavoriteStorageId(), (CustomPagerAdapter)viewPager.getAdapter());

                if (!Helper.isEmpty(multiMediaItems)) {
                  holder.updatedTime.setText(LibHelper.getLastUpdatedTime(multiMediaItems.get(0).getStartDateTime()));
                }
              }
            }).getData();
          }
        }

        holder.title_frame.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            // The position is read at click time, because the holder may have moved since binding.
            // Opens team, league or league-group details; a player feed has none of these, so a
            // click on it does nothing.
            SportsTalkFeed stf = feedList.get(holder.getAdapterPosition());

            if (stf.team != null) {
              int teamId = stf.team.teamId;
              int leagueId = stf.team.leagueId;
              int leagueGroupId = stf.team.leagueGroupId;
              ((MainActivityFragment)getParentFragment()).onTeamDetailsSelected(teamId, leagueId, leagueGroupId, true);
            } else if (stf.league != null) {
              int leagueId = stf.league.id;
              ((MainActivityFragment)getParentFragment()).onTeamDetailsSelected(-1, leagueId, -1, false);
            } else if (stf.leagueGroup != null) {
              int leagueId = stf.leagueGroup.leagueId;
              int leagueGroupId = stf.leagueGroup.id;
              ((MainActivityFragment)getParentFragment()).onTeamDetailsSelected(-1, leagueId, leagueGroupId, false);
            }
          }
        });

      }
    }

    @Override
    public int getItemCount() {
      // Returns 0 once destroy has set the list to null.
      return (this.feedList == null ? 0 : this.feedList.size());
    }

    @Override
    public int getItemViewType(int position) {
      return this.feedList.get(position).type;
    }

    @Override
    public void onViewDetachedFromWindow(SportCategoryFeedVH holder) {
      gameRedrawSparseArray.get(holder.getAdapterPosition());

      super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(SportCategoryFeedVH holder) {
      super.onViewAttachedToWindow(holder);

      // Strip holders have no pager, so there is nothing to reposition.
      if (holder instanceof SportCategoryFeedVHRV) {
        return;
      }

      CustomPagerAdapter adapter = (CustomPagerAdapter)holder.viewPager.getAdapter();

      if (adapter != null) {
        adapter.viewPager.setCurrentItem(adapter.viewPager.getCurrentItem(), false);
      }
    }

  }

  static class ParentContext {

    int position;
    SportsTalkFeed sportsTalkFeed;

    ParentContext(SportsTalkFeed feed, int pos) {
      this.sportsTalkFeed = feed;
      this.position = pos;
    }
  }

  /**
   * Both error callbacks only clear the loading flag, so a failed page leaves the pager as it was.
   */
  class GetDataResponseImpl implements GetDataResponse<List<MultiMediaItem>> {

    /**
     * parentContext is null for follow-up pages. It is used only when updateAdapter has to create
     * a new adapter.
     */
    protected ParentContext parentContext;
    protected ViewPager viewPager;

    GetDataResponseImpl(ParentContext feedContext, ViewPager vp) {
      this.viewPager = vp;
      this.parentContext = feedContext;
    }

    @Override
    public void onSuccess(List<MultiMediaItem> multiMediaItems) {
      // Default handling wraps each media item in a DataModel, with no game cells. An empty or
      // null list still goes through updateAdapter, which clears the loading flag.
      List<DataModel> dataModels = new ArrayList<>();

      if (!Helper.isEmpty(multiMediaItems)) {
        for (MultiMediaItem item : multiMediaItems) {
          dataModels.add(new DataModel(item));
        }
      }

      updateAdapter(dataModels);
    }

    @Override
    public void onError(VolleyError error) {
      loading = false;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
      loading = false;
    }

    /**
     * Nothing happens once the screen is invalid, and the shared loading flag stays set in that
     * case. The first response for a pager builds its adapter and binds it back to the pager;
     * later responses append to it and notify.
     */
    void updateAdapter(List<DataModel> items) {

      if (thisScreenIsInvalidNow()) {
        return;
      }

      loading = false;
      CustomPagerAdapter adapter = (CustomPagerAdapter)viewPager.getAdapter();

      // The pager has no adapter only on a row's first load. Load-more responses always find one
      // and append to it.
      if (adapter == null) {
        adapter = new CustomPagerAdapter(viewPager.getContext(), items);
        adapter.parentContext = this.parentContext;
        adapter.viewPager = this.viewPager;
        this.viewPager.setAdapter(adapter);
      } else {
        adapter.updateItems(items);
      }
    }
  }

  /**
   * Requests the next page when the selection nears the end of the pager. Its own loading flag
   * blocks a second request until the item count has grown.
   */
  abstract class EndlessViewPagerScroller implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private static final int visibleThreshold = 3;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int startingPageIndex = 0;

    public EndlessViewPagerScroller(ViewPager viewPager) {
      this.viewPager = viewPager;
    }

    @Override
    public void onPageSelected(int position) {
      int totalItemCount = viewPager.getAdapter().getCount();

      // A count that shrank means the data was reset, so paging restarts from startingPageIndex;
      // an empty pager also waits for items.
      if (totalItemCount < previousTotalItemCount) {
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = totalItemCount;

        if (totalItemCount == 0) {
          this.loading = true;
        }
      }

      // The flag starts true with a previous count of 0, so the first selection on a filled pager
      // unblocks paging. Afterwards, growth in the count shows that the earlier page has landed.
      if (loading && totalItemCount > previousTotalItemCount) {
        loading = false;
        previousTotalItemCount = totalItemCount;
      }

      // Loads when count - 2 <= position + 3. With 20 pages, selecting position 15 triggers a load
      // because 18 <= 18. Selections made while offline never trigger one.
      if (!loading && (totalItemCount - 2) <= (position + visibleThreshold) && Helper.isInternetConnected()) {
        currentPage++;

        onLoadMore(currentPage, totalItemCount);
        loading = true;
      }
    }

    /**
     * Success unblocks paging at the next selection after the count grows. Implementations clear
     * loading on failure themselves, as the row holder's override does.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
  }

  /**
   * Each constructor sets only one of the two fields. redrawGameCell replaces the game in place
   * when new data arrives.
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

  /**
   * Pager adapter for one row: gamesSize game cells first, then media items. viewPager points at
   * whichever pager shows the adapter at the moment, because bind moves it between recycled
   * holders.
   */
  public class CustomPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<DataModel> feedList;
    private ParentContext parentContext;
    /**
     * w and h values that replaceUriParameter writes into each thumbnail URL's query string.
     */
    private Map<String, String> paramsMap = new HashMap<>(2);
    private ViewPager viewPager;
    private int gamesSize = 0;
    private int positionInTheRecycler;

    public CustomPagerAdapter(Context ctx, List<DataModel> fts) {
      mContext = ctx;
      feedList = new ArrayList<>();

      if (!Helper.isEmpty(fts)) {
        feedList.addAll(fts);
      }

      paramsMap.put("w", "410");
      paramsMap.put("h", "231");
    }

    /**
     * Only appends items. Empty or null input still triggers a notify.
     */
    public void updateItems(List<DataModel> fts) {

      if (!Helper.isEmpty(fts)) {
        this.feedList.addAll(fts);
      }

      notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {

      LayoutInflater inflater = LayoutInflater.from(mContext);

      final ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.fragment_multimedia_post_item, collection, false);

      // The tag holds the page position.
      layout.setTag(position);

      final DataModel dataModel = this.feedList.get(position);

      if (dataModel.multiMediaItem != null) {

        final MultiMediaItem item = dataModel.multiMediaItem;

        final ParticularFeedVH holder = new ParticularFeedVH(layout);
        holder.titleView.setText(Html.fromHtml(item.title));
        holder.topView.setVisibility(item.isTopStory() ? View.VISIBLE : View.GONE);
        holder.topLine.setVisibility(View.GONE);

        String url = replaceUriParameter(item.thumbnail_url, paramsMap);
        // Tags the image with its URL. The image callbacks draw only if the tag still matches the
        // URL they fetched.
        holder.imageView.setTag(R.layout.fragment_multimedia_post_item, url);

        holder.post_play.setVisibility("video".equalsIgnoreCase(item.type) ? View.VISIBLE : View.GONE);

        if (Helper.isEmpty(url)) {
          setDefaultImage(holder);
        } else {
          NetworkImageManager.getInstance().fetchImageAsync(url, new NetworkImageManager.ImageLoaderListener(url) {

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {

              // Freshly downloaded images fade in over 500 ms and show the top line when the fade
              // ends; cached images show the line at once.
              if (holder.imageView.getTag(R.layout.fragment_multimedia_post_item).equals(this.requestUrl)) {

                holder.imageView.setImageBitmap(response.getBitmap());

                if (!wasAlreadyCached) {
                  final Animation a = new AlphaAnimation(0f, 1f);
                  a.setInterpolator(new AccelerateInterpolator());
                  a.setDuration(500);

                  a.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                      holder.topLine.setVisibility(View.VISIBLE);
                    }
                  });

                  holder.imageView.startAnimation(a);
                } else {
                  holder.topLine.setVisibility(View.VISIBLE);
                }
              }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

              if (holder.imageView.getTag(R.layout.fragment_multimedia_post_item).equals(this.requestUrl)) {
                setDefaultImage(holder);
              }
            }
          }, position);
        }

        layout.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // Saves the list scroll state and makes this adapter the source for the details screen
            // before navigating. Videos start the video player; everything else opens the details
            // screen.
            rowViewState = rowsRecyclerView.getLayoutManager().onSaveInstanceState();
            sportCategoryFeedsRecycler.storeRecyclerState();
            selectedFeedList = CustomPagerAdapter.this;
            DataModel dataModel = feedList.get(position);

            if (dataModel.multiMediaItem != null) {
              MultiMediaItem item = dataModel.multiMediaItem;

              if ("video".equalsIgnoreCase(item.type)) {
                VideoActivity.startVideo(getContext(), item);
              } else {
                // Articles open details at the media index, which is the pager position minus the
                // leading game cells. Position 3 with one game cell opens item 2.
                setNewsItemClicked();
                ((MainActivityFragment)getParentFragment()).setDetailsFetcher(FavoritesMultimediaFragment.this);
                ((MainActivityFragment)getParentFragment()).showMultimediaDetails(position - gamesSize, parentContext.sportsTalkFeed.getTitle());
              }
            }
          }
        });
        collection.addView(layout);
      } else {
        // Game pages hide the media cell, show the mini game cell, and open the game on click
        // through the nearest MainActivityFragment.
        layout.findViewById(R.id.multimedia_cell).setVisibility(View.GONE);
        layout.findViewById(R.id.mini_game_cell).setVisibility(View.VISIBLE);
        final MiniGameCellVH holder = new MiniGameCellVH(layout.findViewById(R.id.mini_game_cell));
        holder.bindGame(dataModel.game);

        holder.itemView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            Fragment someFragment = getParentFragment();

            while (someFragment != null) {
              if (someFragment instanceof MainActivityFragment) {
                ((MainActivityFragment)someFragment).onListFragmentInteraction(dataModel.game, true);
                break;
              }

              someFragment = someFragment.getParentFragment();
            }
          }
        });

        // Observers are grouped under the row position that was saved in parentContext when the
        // adapter was created.
        SparseArray<IGameRedrawObserver> observers = gameRedrawSparseArray.get(this.parentContext.position);

        if (observers == null) {
          observers = new SparseArray<>();
          gameRedrawSparseArray.put(this.parentContext.position, observers);
        }

        observers.put(position, new IGameRedrawObserver() {  // keyed by pager position within the feed row

              @Override
              public void redrawGameCell() {
                holder.bindGame(dataModel.game);
              }

              @Override
              public void redrawGameCell(Game game) {
                dataModel.game = game;
                holder.bindGame(dataModel.game);
              }
            });

        // Only games dated today are mapped for refresh polling. Other game cells change only on
        // rebind or through notifyGameRedrawObservers.
        if (addGameInRefreshBucket(dataModel.game, DateTime.now())) {
          gameToCell.put(dataModel.game.id, new Pair<>(this.parentContext.position, position));
        }
        collection.addView(layout);
      }

      return layout;
    }

    private void setDefaultImage(final ParticularFeedVH holder) {
      holder.imageView.setImageResource(R.drawable.sportstalk_default_image_thumb);

      final Animation a = new AlphaAnimation(0f, 1f);
      a.setInterpolator(new AccelerateInterpolator());
      a.setDuration(500);

      a.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          holder.topLine.setVisibility(View.VISIBLE);
        }
      });

      holder.imageView.startAnimation(a);
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
      // Dropping the observer stops refresh responses from redrawing a page that no longer exists.
      SparseArray<IGameRedrawObserver> observers = gameRedrawSparseArray.get(this.parentContext.position);

      if (observers != null) {
        observers.remove(position);
      }

      collection.removeView((View)view);
    }

    @Override
    public int getCount() {
      return (this.feedList != null ? this.feedList.size() : 0);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return (view == object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return (String.valueOf(position));
    }

    @Override
    public float getPageWidth(int position) {
      // Every page takes the same fraction, so a screen-width change needs a recompute and a
      // rebind.
      return (width);
    }

    @Override
    public void notifyDataSetChanged() {
      super.notifyDataSetChanged();
    }
  }

  /**
   * Holder for one media page: title, thumbnail, top-story badge, play marker for videos, and a
   * line shown once the image is in.
   */
  class ParticularFeedVH {

    private TextView titleView;
    private ImageView imageView;
    private TextView topView;
    private View post_play;
    private View topLine;

    ParticularFeedVH(View view) {
      titleView = (TextView)view.findViewById(R.id.post_title);
      imageView = (ImageView)view.findViewById(R.id.post_image);
      topView = (TextView)view.findViewById(R.id.post_top);
      topLine = view.findViewById(R.id.top_line);
      post_play = view.findViewById(R.id.post_play);
    }
  }

  /**
   * Horizontal strip adapter. Type-2 entries are not bound and get no click action; their holder
   * shows a separator line instead of the favorite frame.
   */
  class RecAdapter extends RecyclerView.Adapter<RecVH> {

    List<SportsTalkFeed> feedList;

    RecAdapter(List<SportsTalkFeed> feedList) {
      this.feedList = feedList;
    }

    @Override
    public RecVH onCreateViewHolder(ViewGroup parent, int viewType) {
      return (new RecVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_multimedia_recycler, parent, false), viewType));
    }

    @Override
    public void onBindViewHolder(final RecVH holder, int position) {

      // Binding and clicks apply to every entry except the add-button type.
      if (feedList.get(position).type != 2) {
        holder.bind(feedList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            SportsTalkFeed stf = feedList.get(holder.getAdapterPosition());

            if (stf.team != null) {
              int teamId = stf.team.teamId;
              int leagueId = stf.team.leagueId;
              int leagueGroupId = stf.team.leagueGroupId;
              ((MainActivityFragment)getParentFragment()).onTeamDetailsSelected(teamId, leagueId, leagueGroupId, true);
            } else if (stf.league != null) {
              int leagueId = stf.league.id;
              ((MainActivityFragment)getParentFragment()).onTeamDetailsSelected(-1, leagueId, -1, false);
            } else if (stf.leagueGroup != null) {
              int leagueId = stf.leagueGroup.leagueId;
              int leagueGroupId = stf.leagueGroup.id;
              ((MainActivityFragment)getParentFragment()).onTeamDetailsSelected(-1, leagueId, leagueGroupId, false);
            }
          }
        });
      }
    }

    @Override
    public int getItemCount() {
      return (this.feedList.size());
    }

    @Override
    public int getItemViewType(int position) {
      return this.feedList.get(position).type;
    }
  }

  static class RecVH extends RecyclerView.ViewHolder {

    private TextView titleView;
    NetworkImageView logoIV;
    private View favorite_frame;
    private View separator_line;

    /**
     * Type 2 hides the favorite frame and shows only the separator; every other type does the
     * reverse.
     */
    public RecVH(View view, int type) {
      super(view);
      titleView = (TextView)view.findViewById(R.id.title);
      logoIV = (NetworkImageView)view.findViewById(R.id.item_logo);
      favorite_frame = view.findViewById(R.id.favorite_frame);
      separator_line = view.findViewById(R.id.separator_line);

      if (type == 2) {
        favorite_frame.setVisibility(View.GONE);
        separator_line.setVisibility(View.VISIBLE);
      } else {
        favorite_frame.setVisibility(View.VISIBLE);
        separator_line.setVisibility(View.GONE);
      }
    }

    void bind(SportsTalkFeed feed) {
      titleView.setText(feed.getShortTitle());

      if (!Helper.isEmpty(feed.getLogoUrl())) {
        logoIV.setVisibility(View.VISIBLE);
        // Loads the dark logo variant, while visibility depends on whether the regular logo URL is
        // empty.
        NetworkImageManager.getInstance().setImage(logoIV, feed.getLogoUrlDark());
      } else {
        logoIV.setVisibility(View.GONE);
      }
    }
  }

  /**
   * One favorite: a team, a league, a league group or the list of favorite player ids, or a row
   * with none of these, such as the add button. Most methods check players first, then league,
   * then league group, and fall back to team.
   */
  public static class SportsTalkFeed implements DataReorderFragment.IData {

    public Team team;
    public int type = 1;  // 0: horizontal favorites row, 1: feed row, 2: add button, 3: favorite players
    public League league;
    public LeagueGroup leagueGroup;
    long createdTime;
    public List<String> favoritePlayerIds;

    public SportsTalkFeed(int type) {
      this.type = type;
    }

    /**
     * The team, league and league-group constructors keep type 1, the feed row type.
     */
    public SportsTalkFeed(Team t) {
      this.team = t;
    }

    public SportsTalkFeed(List<String> playerIds) {
      type = 3;
      this.favoritePlayerIds = playerIds;
    }

    public SportsTalkFeed(League lt) {
      this.league = lt;
    }

    public SportsTalkFeed(LeagueGroup lgt) {
      this.leagueGroup = lgt;
    }

    @Override
    public String getLogoUrl() {
      // Player feeds have no logo, so their rows hide the logo view.
      if (this.favoritePlayerIds != null) {
        return null;
      } else if (this.league != null) {
        return AddisonLibApp.getApp().getLogoUrl(this.league.logoUrl);
      } else if (this.leagueGroup != null) {
        return AddisonLibApp.getApp().getLogoUrl(this.leagueGroup.logoUrl);
      }

      return (App.getApp().getLogoUrl(team.logoUrl));
    }

    public String getLogoUrlDark() {
      if (this.favoritePlayerIds != null) {
        return null;
      } else if (this.league != null) {
        return AddisonLibApp.getApp().getLogoUrl(this.league.logoUrl);
      } else if (this.leagueGroup != null) {
        return AddisonLibApp.getApp().getLogoUrl(this.leagueGroup.logoUrl);
      }

      return (App.getApp().getLogoUrl(team.logoUrl, true));
    }

    @Override
    public String getTitle() {

      // Type 8 is titled Featured; any other feed with nothing set gets an empty title.
      if (this.favoritePlayerIds != null) {
        return "My Players";
      } else {

        if (this.league != null) {
          return league.name;
        } else if (this.leagueGroup != null) {
          return leagueGroup.name;
        } else if (this.team != null) {
          return team.teamName;
        } else if (this.type == 8) {
          return "Featured";
        }

        return "";
      }
    }

    /**
     * Returns -1 for anything other than a team. onBindViewHolder fetches games only for ids above
     * 0.
     */
    public int getTeamId() {

      if (team != null) {
        return team.teamId;
      }

      return -1;
    }

    public int getLeagueId() {

      if (league != null) {
        return league.id;
      } else if (leagueGroup != null) {
        return leagueGroup.leagueId;
      }

      return -1;
    }

    public String getShortTitle() {

      if (this.favoritePlayerIds != null) {
        return "My Players";
      } else if (league != null) {
        // Fantasy leagues take their short name from the league menu when an entry exists, and
        // otherwise fall back to the super short name.
        if (league.slug.startsWith("fantasy-")) {
          CollapsibleItem item = App.getApp().getLeagueMenuLeagueItemsByLeagueId(league.id);

          if (item != null) {
            return item.short_name;
          }
        }

        return league.superShortName;
      } else if (leagueGroup != null) {
        return leagueGroup.shortName;
      }

      return (Helper.isEmpty(team.teamAlias) ? team.teamShortName : team.teamAlias);
    }

    /**
     * Feeds of the same kind compare by id, so two team feeds with teamId 5 are equal even if
     * their other fields differ. resetIfRequired relies on this through List.equals.
     */
    @Override
    public boolean equals(Object obj) {

      if (obj instanceof SportsTalkFeed) {
        SportsTalkFeed feed = (SportsTalkFeed)obj;

        if (this.team != null && feed.team != null) {
          return (this.team.teamId == feed.team.teamId);
        } else if (this.league != null && feed.league != null) {
          return this.league.id == feed.league.id;
        } else if (this.leagueGroup != null && feed.leagueGroup != null) {
          return this.leagueGroup.id == feed.leagueGroup.id;
        } else if (this.favoritePlayerIds != null && feed.favoritePlayerIds != null) {
          return this.favoritePlayerIds.equals(feed.favoritePlayerIds);
        }

        // Feeds of different kinds never compare equal here. Only feeds with no team, league,
        // league group or players compare by type, so any two add-button feeds compare equal.
        return this.type == feed.type && this.team == feed.team && this.league == feed.league && this.leagueGroup == feed.leagueGroup && this.favoritePlayerIds == feed.favoritePlayerIds;
      }

      return (false);
    }

    /**
     * Key for sportsSparse. It passes a kind code with the id: 1 for a league, 2 for a league
     * group and 0 for a team. All player feeds share one fixed key.
     */
    public String getFavoriteStorageId() {

      if (this.favoritePlayerIds != null) {
        return "player_0001";
      }

      if (this.league != null) {
        return Helper.getStorageKey(this.league.id, 1);
      } else if (this.leagueGroup != null) {
        return Helper.getStorageKey(this.leagueGroup.id, 2);
      } else {
        return Helper.getStorageKey(this.team.teamId, 0);
      }
    }

    /**
     * Only the player feed has a carousel icon; everything else returns -1.
     */
    @Override
    public int getIconId() {

      if (this.favoritePlayerIds != null) {
        return R.drawable.rotoworld_favorite_carousel;
      }

      return -1;
    }

    public int getType() {
      return type;
    }
  }

  public void setNewsItemClicked() {
    // Stores a static event builder on MultimediaDetailsContainerFragment, with favorites as
    // section and action and News as action name and subsection, before the details screen opens.
    MultimediaDetailsContainerFragment.trackerEventBuilderFavoritesTab = new TrackerEvent.TrackerEventBuilder().addSection(TrackerTags.Section.FAVORITES).addAction(TrackerTags.Section.FAVORITES).addActionName("News").addSubSection("News");
  }

  @Override
  public void onTabFragmentSelected() {
    // Selecting the tab checks the favorites again and rebuilds on any change, then rearms the
    // game timers.
    logAnalytics();
    resetIfRequired(true);
  }

  @Override
  public void onTabFragmentUnSelected() {
    // Polling stops while another tab is shown.
    cancelLiveGameRefreshTimer();
    cancelOtherGameRefreshTimer();
  }

  @Override
  public void onTabFragmentReSelected() {
  }

  private void logAnalytics() {
    // Tracks the Favorites:Home event once for each ancestor that is a selected
    // MainActivityFragment, and only while this fragment is resumed.
    Fragment someFragment = getParentFragment();

    while (isResumed && someFragment != null) {
      if (someFragment instanceof MainActivityFragment && ((MainActivityFragment)someFragment).isSelectedTab()) {
        AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder().addAction("Favorites:Home").addSection("Favorites").build());
      }

      someFragment = someFragment.getParentFragment();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    logAnalytics();
  }

  @Override
  public MultimediaDetailsContainerFragment.MediaUnion getMediaUnionItem(int m) {
    // Adds the leading game cells to turn a details index back into a pager position. Within three
    // items of the end, the next page is requested. loading stays true until updateAdapter or an
    // error clears it, so repeated calls start only one request. Needs selectedFeedList, which is set only when
    // a pager item is clicked.
    int position = m + selectedFeedList.gamesSize;

    // Example: with one game cell and 21 pages, m 17 gives position 18, and 18 + 3 >= 21, so the
    // items from offset 20 are requested.
    if (!loading && position + 3 >= selectedFeedList.getCount()) {
      loading = true;
      int current_count = selectedFeedList.viewPager.getAdapter().getCount() - ((CustomPagerAdapter)selectedFeedList.viewPager.getAdapter()).gamesSize;
      new GetMultimediaData(null, selectedFeedList.parentContext.sportsTalkFeed.getTeamId(), selectedFeedList.parentContext.sportsTalkFeed.getLeagueId(), Arrays.asList("article", "video"), current_count, current_count + PAGE_SIZE, new GetDataResponseImpl(null, selectedFeedList.viewPager)).getData();
    }

    // Reads from the current list; appended items arrive later through GetDataResponseImpl.
    MultiMediaItem item = selectedFeedList.feedList.get(position).multiMediaItem;

    return (new MultimediaDetailsContainerFragment.MediaUnion(item));
  }

  @Override
  public int getMediaUnionItemCount() {
    // Counts media items only, and is 0 before any item has been clicked.
    return (selectedFeedList != null ? selectedFeedList.getCount() - selectedFeedList.gamesSize : 0);
  }

  private void resetIfRequired(boolean isOnStart) {
    // Compares freshly generated favorites with currentData through List.equals, which uses
    // SportsTalkFeed.equals. No stored data counts as a change; no fresh data counts as no change.
    Pair<List<SportsTalkFeed>, List<SportsTalkFeed>> feedsNew = FavoritesContainerFragment.generateData();
    boolean bUpdate = true;

    if (feedsNew != null && currentData != null) {
      bUpdate = !(feedsNew.first.equals(currentData.first) && feedsNew.second.equals(currentData.second));
    } else if (feedsNew == null) {
      bUpdate = false;
    }

    // On tab selection, any change rebuilds from scratch. Otherwise an existing row adapter takes
    // the new rows in place and the strip gets a new adapter. Every other case, including a change
    // with no row adapter yet, only redraws the game cells.
    if (bUpdate && isOnStart) {
      cleanUpToRefresh();
      runUI();
    } else if (bUpdate && this.sportCategoryFeedsRecycler != null) {

      if (!Helper.isEmpty(feedsNew.second)) {
        feedsNew.second.add(new SportsTalkFeed(2));
        this.sportCategoryFeedsRecycler.feedList.clear();
        this.sportCategoryFeedsRecycler.feedList.addAll(feedsNew.second);
        setUpMainAdapter(this.sportCategoryFeedsRecycler, feedsNew.second.size());

        if (adapter != null) {
          adapter = null;
        }

        sportCategoryFeedVHRV.bind(feedsNew.first);
      }
    } else {
      notifyGameRedrawObservers();
    }

    // The timers start only if the nearest MainActivityFragment ancestor is the selected tab.
    Fragment someFragment = getParentFragment();

    while (someFragment != null) {
      if (someFragment instanceof MainActivityFragment) {

        if (((MainActivityFragment)someFragment).isSelectedTab()) {
          setGameRefreshTimer();
        }

        break;
      }

      someFragment = someFragment.getParentFragment();
    }

    // Stored after the add-button row has been appended to feedsNew.second by the refit branch.
    currentData = feedsNew;
  }

  /**
   * generates a new url where all the uri parameter in this url will be replaced by rule in the 'parameters'
   *
   * @param url: something like "https://images.example/thumb?x=450&y=565"
   * @param parameters: something like"{("x","45"),("y","10"),("z","100")}".
   *
   * @return this url's all parameters which are provided in 'parameters' map will be updated. If url is "https://images.example/thumb?x=450&y=565", parameters is "{(x,45),(y,10),(z,100))", then the return url will be "https://images.example/thumb?x=45&y=10". WARNING: parameter "&z=100" will NOT be added to return url.
   */
  private static String replaceUriParameter(String url, Map<String, String> parameters) {

    // Parameters are rebuilt in their original order with replacements applied. A name that
    // appears twice keeps one entry, with its first value unless it is replaced. Any exception
    // returns an empty string, which instantiateItem treats as having no image.
    try {
      Uri uri = Uri.parse(url);

      Set<String> queryParameterNames = uri.getQueryParameterNames();

      Uri.Builder newUri = uri.buildUpon().clearQuery();

      for (String queryParameterName : queryParameterNames) {
        newUri = newUri.appendQueryParameter(queryParameterName, parameters.containsKey(queryParameterName) ? parameters.get(queryParameterName) : uri.getQueryParameter(queryParameterName));
      }

      return (newUri.build().toString());
    } catch (Exception e) {
      e.printStackTrace();
    }

    return ("");
  }

  /**
   * Recomputes the page width. On a real orientation change it also rebinds the rows, so the
   * pagers lay out with the new width.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    DisplayMetrics metrics = this.getResources().getDisplayMetrics();
    width = 1f / (metrics.widthPixels / this.getResources().getDimension(R.dimen.sports_talk_main_video_width));

    if (startOrientation != newConfig.orientation && rowsRecyclerView != null && rowsRecyclerView.getAdapter() != null) {
      rowsRecyclerView.getAdapter().notifyDataSetChanged();
    }

    startOrientation = newConfig.orientation;
  }

  @ColorInt
  private int primaryColor;
  @ColorInt
  private int secondaryColor;

  /**
   * Empties every observer map and both refresh sets. The whole step is skipped when no observers
   * exist, and the sets then keep their ids.
   */
  private void clearGameRedrawObservers() {

    if (!Helper.isEmpty(this.gameRedrawSparseArray)) {

      for (int i = 0; i < this.gameRedrawSparseArray.size(); i++) {
        SparseArray<IGameRedrawObserver> observers = this.gameRedrawSparseArray.valueAt(i);

        if (observers != null) {
          observers.clear();
        }
      }

      this.gameRedrawSparseArray.clear();
      this.gameToCell.clear();
      this.liveGames.clear();
      this.otherGamesToday.clear();
    }
  }

  /**
   * Redraws each registered game cell from the game it already holds, without any network call.
   */
  private void notifyGameRedrawObservers() {

    if (!Helper.isEmpty(this.gameRedrawSparseArray)) {

      for (int i = 0; i < this.gameRedrawSparseArray.size(); i++) {
        SparseArray<IGameRedrawObserver> observers = this.gameRedrawSparseArray.valueAt(i);

        for (int k = 0; k < observers.size(); k++) {
          IGameRedrawObserver observer = observers.valueAt(k);
          observer.redrawGameCell();
        }
      }
    }
  }

  /**
   * Holder for a small game cell: date, clock, headline, and name, score and logo for each of two
   * teams.
   */
  class MiniGameCellVH {

    private View itemView;
    private CustomTextView headline;
    private View firstTeam;
    private CustomTextView firstTeamName;
    private CustomTextView firstTeamScore;
    private NetworkImageView firstTeamLogo;
    private View secondTeam;
    private CustomTextView secondTeamName;
    private CustomTextView secondTeamScore;
    private NetworkImageView secondTeamLogo;
    private CustomTextView date;
    private CustomTextView time;

    public MiniGameCellVH(View v) {
      itemView = v;
      date = (CustomTextView)itemView.findViewById(R.id.date_text);
      time = (CustomTextView)itemView.findViewById(R.id.time_text);

      headline = (CustomTextView)itemView.findViewById(R.id.headline);
      firstTeam = itemView.findViewById(R.id.team_one_container);
      firstTeamName = (CustomTextView)firstTeam.findViewById(R.id.team_name);
      firstTeamScore = (CustomTextView)firstTeam.findViewById(R.id.team_score);
      firstTeamLogo = (NetworkImageView)firstTeam.findViewById(R.id.game_cell_team_logo);
      secondTeam = itemView.findViewById(R.id.team_two_container);
      secondTeamName = (CustomTextView)secondTeam.findViewById(R.id.team_name);
      secondTeamScore = (CustomTextView)secondTeam.findViewById(R.id.team_score);
      secondTeamLogo = (NetworkImageView)secondTeam.findViewById(R.id.game_cell_team_logo);
    }

    void bindGame(Game game) {
      // Index 0 and index 1 are the two sides of the game in every array used here.
      time.setText(game.getFormattedGameClock(Game.GAMECLOCK_TYPE.SHORT, false, false));
      // The Joda pattern gives the short day name and month/day, such as Tue 3/5.
      date.setText(game.gameDatetime.toString("E M/d"));
      headline.setText(game.getHeadline());
      // Scheduled games (status 0) show no scores.
      firstTeamScore.setText(game.status == 0 ? "" : game.scoreStrings[0]);
      secondTeamScore.setText(game.status == 0 ? "" : game.scoreStrings[1]);
      firstTeamName.setText(game.teams[0]);
      secondTeamName.setText(game.teams[1]);

      if (!Helper.isEmpty(game.teamLogoUrls[0])) {
        firstTeamLogo.setVisibility(View.VISIBLE);
        NetworkImageManager.getInstance().setImage(firstTeamLogo, App.getApp().getLogoUrl(game.teamLogoUrls[0]));
      } else {
        firstTeamLogo.setVisibility(View.GONE);
      }

      if (!Helper.isEmpty(game.teamLogoUrls[1])) {
        secondTeamLogo.setVisibility(View.VISIBLE);
        NetworkImageManager.getInstance().setImage(secondTeamLogo, App.getApp().getLogoUrl(game.teamLogoUrls[1]));
      } else {
        secondTeamLogo.setVisibility(View.GONE);
      }

      // A highlighted side uses the theme's primary text color; the other uses the secondary one.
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

      // When spoilers are not allowed, the headline and both scores are hidden.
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

  private boolean addGameInRefreshBucket(Game game, DateTime currentDateTime) {
    // daysBetween counts whole 24-hour spans, not calendar days. A game 23 hours ahead or 23 hours
    // past counts as 0, and one 25 hours ahead counts as 1. A game in that span goes into exactly
    // one set by its status; other games stay where they were.
    int days = Days.daysBetween(currentDateTime, game.gameDatetime).getDays();

    if (days == 0) {
      if (game.status == 1) {
        liveGames.add(game.id);
        otherGamesToday.remove(game.id);
      } else {
        otherGamesToday.add(game.id);
        liveGames.remove(game.id);
      }
    }

    return (days == 0);
  }

  private void refreshLiveGames() {

    // Asks for every live id in one request, joined like 12,40. Each result is sorted into a set
    // again, so a game that left status 1 moves to the other set, and its cell is redrawn through
    // gameToCell. An empty set sends nothing and leaves the timer off until setGameRefreshTimer
    // runs again.
    if (liveGames.size() > 0) {
      HashMap<String, String> map2 = new HashMap<>();
      map2.put("type", "ids");
      map2.put("game_ids", String.valueOf(TextUtils.join(",", liveGames)));

      new GetGamesData(map2, new GetDataResponse<List<Game>>() {

        @Override
        public void onSuccess(List<Game> gamesList) {
          cancelLiveGameRefreshTimer();

          if (!Helper.isEmpty(gamesList)) {
            DateTime now = DateTime.now();

            for (Game game : gamesList) {

              addGameInRefreshBucket(game, now);
              // Games not mapped today, or whose page has been destroyed, are sorted into a set
              // again but not redrawn.
              Pair<Integer, Integer> pair = gameToCell.get(game.id);

              if (pair != null) {
                SparseArray<IGameRedrawObserver> observers = gameRedrawSparseArray.get(pair.first);

                if (observers != null) {
                  IGameRedrawObserver observer = observers.get(pair.second);

                  if (observer != null) {
                    observer.redrawGameCell(game);
                  }
                }
              }
            }
          }

          setRefresh();
        }

        @Override
        public void onError(VolleyError error) {
          setRefresh();
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
          setRefresh();
        }

        // Rearms at the today_live rate through a runnable posted to the handler, after either
        // success or failure. A missing config or a rate of zero or below leaves live polling
        // stopped.
        void setRefresh() {
          cancelLiveGameRefreshTimer();
          AppConfigModel configModel = App.getApp().getAppConfigData();

          if (configModel != null && configModel.refresh_rates != null && configModel.refresh_rates.game_detail != null) {
            final AppConfigModel.RefreshModel game_detail = configModel.refresh_rates.game_detail;

            if (refreshHandler != null && game_detail.today_live > 0) {
              refreshHandler.post(new Runnable() {

                @Override
                public void run() {
                  refreshHandler.sendEmptyMessageDelayed(LIVE, Helper.secondsToMs(game_detail.today_live));
                }
              });
            }
          }
        }
      }).getData();
    }
  }

  private void refreshOtherGames() {

    // Same cycle as refreshLiveGames for the other set. A game that turns live moves to liveGames
    // here and is then polled on the live timer whenever that timer is armed.
    if (otherGamesToday.size() > 0) {
      HashMap<String, String> map2 = new HashMap<>();
      map2.put("type", "ids");
      map2.put("game_ids", String.valueOf(TextUtils.join(",", otherGamesToday)));

      new GetGamesData(map2, new GetDataResponse<List<Game>>() {

        @Override
        public void onSuccess(final List<Game> gamesList) {

          if (!Helper.isEmpty(gamesList)) {
            DateTime now = DateTime.now();

            for (Game game : gamesList) {
              addGameInRefreshBucket(game, now);
              Pair<Integer, Integer> pair = gameToCell.get(game.id);

              if (pair != null) {
                SparseArray<IGameRedrawObserver> observers = gameRedrawSparseArray.get(pair.first);

                if (observers != null) {
                  IGameRedrawObserver observer = observers.get(pair.second);

                  if (observer != null) {
                    observer.redrawGameCell(game);
                  }
                }
              }
            }
          }

          setRefresh();
        }

        @Override
        public void onError(VolleyError error) {
          setRefresh();
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
          setRefresh();
        }

        // Rearms at the today_upcoming rate through a runnable posted to the handler, after either
        // success or failure. A missing config or a rate of zero or below leaves this polling
        // stopped.
        void setRefresh() {
          cancelOtherGameRefreshTimer();

          AppConfigModel configModel = App.getApp().getAppConfigData();

          if (configModel != null && configModel.refresh_rates != null && configModel.refresh_rates.game_detail != null) {
            final AppConfigModel.RefreshModel game_detail = configModel.refresh_rates.game_detail;

            if (refreshHandler != null && game_detail.today_upcoming > 0) {
              refreshHandler.post(new Runnable() {

                @Override
                public void run() {
                  refreshHandler.sendEmptyMessageDelayed(OTHER, Helper.secondsToMs(game_detail.today_upcoming));
                }
              });
            }
          }
        }
      }).getData();
    }
  }

  /**
   * The no-argument form redraws the cell from the game it stores; the other form first replaces
   * that game with fresh data.
   */
  interface IGameRedrawObserver {
    void redrawGameCell();
    void redrawGameCell(Game game);
  }
}
