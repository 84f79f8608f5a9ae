/*
 * Shows the user's favorite teams, leagues, league groups and players as a top strip of shortcuts
 * above a vertical list with one row per favorite. Each row holds a horizontal list of game cells
 * followed by news items. runUI builds the rows from FavoritesContainerFragment.generateData, and
 * each row fetches its own games and news when first bound, then caches the row adapter by
 * favorite storage id. Game cells for today are sorted into live and other buckets and register
 * redraw observers, and two timers on a background handler refetch those games and redraw the
 * matching cells. The fragment also serves as its parent's details fetcher, mapping detail-screen
 * positions onto the tapped row's news and paging in more as the user nears the end.
 */
package com.zalsavan.addison.activity.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.zalsavan.addison.activity.favorites.FavoritesMultimediaFragment.SportsTalkFeed;
import com.zalsavan.addison.activity.leagues.TeamNewsFragment;
import com.zalsavan.addison.activity.settings.favorites.UserFavoritesActivity;
import com.zalsavan.addison.activity.sports_talk.MultimediaDetailsContainerFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.data.GetMultimediaData;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.ui.multimediarow.MultimediaViewHolder;
import com.zalsavan.addison.video.VideoActivity;
import com.zalsavan.addison.view.ZoomOutRecyclerViewLayoutManager;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetGamesData;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameDataModel;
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

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

/**
 * Registered as the parent MainActivityFragment's DetailsFetcher from onCreate until onDestroy, so
 * the details screen pulls items through getMediaUnionItem. The tab selection callbacks start and
 * stop the game refresh timers.
 */
public class FavoritesMultimediaFragment2 extends BaseAddisonFragment implements MultimediaDetailsContainerFragment.DetailsFetcher, MainActivity.ITabFragmentSelectionChanged {
	/**
	 * Number of news items asked for per request; each request sends end_index as start_index plus
	 * this value.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Message code for the live-game timer on refreshHandler. It differs from OTHER so that each
	 * timer can be cancelled on its own with removeMessages.
	 */
	private static final int LIVE = 10;
	/**
	 * Message code for the timer that refetches today's games that are not live.
	 */
	private static final int OTHER = 11;
	/**
	 * getMediaUnionItem asks for the next page once the requested news item is this close to the
	 * end of the row. Example: 21 items with 1 game cell; position 17 maps to index 18, and 18 + 3
	 * = 21 >= 21 starts a load, while position 16 (index 20... 19 + 3 = 22? no: 16 + 1 = 17, 17 +
	 * 3 = 20 < 21) does not.
	 */
	static final int THRESHOLD = 3;

    private SwipeRefreshLayout swipeRefreshLayout;
    private Handler refreshHandler;
    private ImageView stackIcon;
    private RecyclerView rowsRecyclerView;
    private CustomTextView loadingErrorTV;
    private SwipeRefreshLayout swipeContainerLoadData;
    /**
     * Orientation at the last check; onConfigurationChanged compares against it to decide whether
     * to rebind the rows.
     */
    private int startOrientation;
    private float width;
    /**
     * Keeps getMediaUnionItem from sending a second page request while one is pending. It is
     * shared by all rows and cleared in GetDataResponseImpl.updateAdapter whenever any news
     * response or error arrives.
     */
    private boolean loading;
    /**
     * Row adapter whose item was tapped last; getMediaUnionItem and getMediaUnionItemCount read
     * news from it. It stays null until the first tap.
     */
    private CustomPagerAdapter selectedFeedList;
    /**
     * Scroll state of the outer list saved when an item is tapped; setUpMainAdapter restores it
     * once and then clears it.
     */
    private Parcelable rowViewState;
    /**
     * Adapter of the outer list. Null means runUI must build the rows again from generateData.
     */
    private SportCategoryFeedsRecycler sportCategoryFeedsRecycler;
    /**
     * Last favorites snapshot seen by resetIfRequired; the next call compares against it to detect
     * changes.
     */
    private Pair<List<SportsTalkFeed>, List<SportsTalkFeed>> currentData;
    /**
     * Theme colors resolved in onCreate; MiniGameCellVH uses the primary one for highlighted teams
     * and the secondary one for the rest.
     */
    @ColorInt
    private int primaryColor;
    @ColorInt
    private int secondaryColor;
    /**
     * Adapter of the top shortcut strip. It is kept so that SportCategoryFeedVHRV.bind() can
     * reattach it, and set to null so that bind(list) builds a new one.
     */
    private RecAdapter adapter;
    /**
     * Holder wrapping the strip's RecyclerView from the fragment layout; it is not part of the
     * outer adapter.
     */
    private SportCategoryFeedVHRV sportCategoryFeedVHRV;
    /**
     * Empty-state view with a button that opens the favorites editor; runUI shows it when there
     * are no rows.
     */
    private View add_message;

    /**
     * list of IDs Of Live Games
     */
    private Set<Integer> liveGames = new HashSet<>();
    /**
     * list of IDs Of other (not live) games of today
     */
    private Set<Integer> otherGamesToday = new HashSet<>();
    /**
     * Game cell redraw observers, keyed by feed position and then by cell position
     */
    private SparseArray<SparseArray<IGameRedrawObserver>> gameRedrawSparseArray = new SparseArray<>();

    /**
     * Key is the game ID
     * Value contains First is The Team Parent Position, Second is Viewpager scroll Position
     */
    private SparseArray<Pair<Integer, Integer>> gameToCell = new SparseArray<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts the direct parent, so this fragment must sit directly inside a
        // MainActivityFragment; onDestroy undoes the registration.
        MainActivityFragment parent = (MainActivityFragment) getParentFragment();
        parent.setDetailsFetcher(this);

        // Refresh timers run on this background thread; the refresh work itself is posted to the
        // main thread. onDestroy quits its looper.
        HandlerThread refreshThread = new HandlerThread("favorite_multimedia_refresh");
        refreshThread.start();
        refreshHandler = new Handler(refreshThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what is copied before posting because the Looper recycles the Message once
                // handleMessage returns, so reading msg inside the Runnable could see a reused
                // value.
                final int what = msg.what;
                // The refresh methods touch adapters and views, so they run on the main thread;
                // the background thread only serves as a timer.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (what == LIVE)
                            refreshLiveGames();
                        else if (what == OTHER)
                            refreshOtherGames();
                    }
                });
            }
        };

        // Indexes 0 and 1 follow the order of the attribute array, and black is the fallback when
        // a theme attribute is missing. recycle() returns the TypedArray to the framework's pool.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.textColorPrimary, R.attr.textColorSecondary});
        primaryColor = a.getColor(0, Color.BLACK);
        secondaryColor = a.getColor(1, Color.BLACK);
        a.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

		startOrientation = getResources().getConfiguration().orientation;
		int displayWidth = getResources().getDisplayMetrics().widthPixels;
		width = 1 / ((displayWidth / getResources().getDimension(R.dimen.sports_talk_main_video_width)));

        View view = inflater.inflate(R.layout.fragment_favorites_multimedia, container, false);

        // Pull-to-refresh on the list: when offline it only stops the spinner; when online it
        // discards every row adapter and rebuilds. The spinner stops right away because each row
        // shows its own loading view while it fetches.
        swipeRefreshLayout = view.findViewById(R.id.swipeContainer);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (!Helper.isInternetConnected()) {
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    cleanUpToRefresh();
                    runUI();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }

        rowsRecyclerView = view.findViewById(R.id.sports_talk_recycler);

        loadingErrorTV = view.findViewById(R.id.tv_load_data_error);
        // Pull-to-refresh on the offline error screen; unlike the list container it does not stop
        // its own spinner here, and showListOrError turns it off.
        swipeContainerLoadData = view.findViewById(R.id.swipeContainerLoadData);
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
                }
            });
        }

        // SportCategoryFeedVHRV casts its itemView to RecyclerView, so favorites_horizontal_rv
        // must be a RecyclerView.
        sportCategoryFeedVHRV = new SportCategoryFeedVHRV(view.findViewById(R.id.favorites_horizontal_rv));
        add_message = view.findViewById(R.id.add_message);
        // Walks up to the nearest MainActivityFragment and turns its forward action icon into a
        // stack icon. The icon opens DataReorderFragment for the favorites tab on the back stack,
        // and onDestroyView puts back the share icon.
        Fragment parent = getParentFragment();
        while (parent != null) {
            if (parent instanceof MainActivityFragment) {
                stackIcon = parent.getView().findViewById(R.id.action_forward);
                stackIcon.setVisibility(View.VISIBLE);
                stackIcon.setImageResource(R.drawable.stack_icon);
                stackIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment parent = getParentFragment();
                        while (parent != null) {
                            if (parent instanceof MainActivityFragment) {
                                FragmentTransaction fragmentTransaction = parent.getChildFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.fragment_content, DataReorderFragment.newInstance(DataReorderFragment.TAB_FAVORITES))
                                        .addToBackStack(null);
                                fragmentTransaction.commit();
                                break;
                            }
                            parent = parent.getParentFragment();
                        }
                    }
                });
                break;
            }
            parent = parent.getParentFragment();
        }
        // When favorites changed and an outer adapter already exists, resetIfRequired(false)
        // attaches it to the freshly inflated list. runUI is only needed when that did not happen,
        // and then it either reattaches the kept adapter or builds new rows.
        resetIfRequired(false);
        if (rowsRecyclerView.getAdapter() == null)
            runUI();

        logAnalytics();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timers are started again only from resetIfRequired (view creation, tab selection,
        // activity result); onResume only logs analytics.
        cancelLiveGameRefreshTimer();
        cancelOtherGameRefreshTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Gives the parent's action icon back the share image that was replaced in onCreateView.
        if (stackIcon != null)
            stackIcon.setImageResource(R.drawable.ic_share);
        cancelLiveGameRefreshTimer();
        cancelOtherGameRefreshTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // As in onCreate, the direct parent must be a MainActivityFragment.
        MainActivityFragment parent = ((MainActivityFragment) getParentFragment());
        parent.setDetailsFetcher(null);
        if (refreshHandler != null) {
            Looper looper = refreshHandler.getLooper();
            // Quitting the looper drops any pending LIVE or OTHER message. With refreshHandler
            // null, the cancel methods and every rescheduling call do nothing, including those in
            // responses that arrive late.
            if (looper != null)
                looper.quit();
            refreshHandler = null;
        }
    }

    private void cancelLiveGameRefreshTimer() {
        if (refreshHandler != null)
            refreshHandler.removeMessages(LIVE);
    }

    private void cancelOtherGameRefreshTimer() {
        if (refreshHandler != null)
            refreshHandler.removeMessages(OTHER);
    }

    /**
     * Cancels both timers first so that repeated calls never leave two pending messages of one
     * kind. A missing config section schedules nothing, and a rate of zero or less turns off that
     * timer.
     */
    private void setGameRefreshTimer() {
        cancelLiveGameRefreshTimer();
        cancelOtherGameRefreshTimer();

        AppConfigModel configData = App.getApp().getAppConfigData();
        if (configData == null || configData.refresh_rates == null || configData.refresh_rates.game_detail == null)
            return;
        final AppConfigModel.RefreshModel game_detail = configData.refresh_rates.game_detail;

        // Both timers are queued on the refresh thread's handler right away, so the cancels above
        // always find them. The delay comes from the configured seconds.
        if (refreshHandler != null && game_detail.today_live > 0)
            refreshHandler.sendEmptyMessageDelayed(LIVE, Helper.secondsToMs(game_detail.today_live));

        if (refreshHandler != null && game_detail.today_upcoming > 0)
            refreshHandler.sendEmptyMessageDelayed(OTHER, Helper.secondsToMs(game_detail.today_upcoming));
    }

    /**
     * When back online, builds the rows if none exist; otherwise rebinds every row, which reuses
     * the cached row adapters and fetches for rows that have none.
     */
    @Override
    protected void onInternetChanged(boolean available) {
        if (available) {
            showListOrError(true);

            if (sportCategoryFeedsRecycler == null)
                runUI();
            else
                sportCategoryFeedsRecycler.notifyDataSetChanged();
        } else
            showListOrError(false);
    }

    /**
     * Tears down the rows before a full rebuild: the outer adapter's caches are emptied, the strip
     * adapter is dropped so the next bind makes a new one, and the game observers and buckets are
     * cleared. Callers follow it with runUI.
     */
    private void cleanUpToRefresh() {
        if (sportCategoryFeedsRecycler != null)
            sportCategoryFeedsRecycler.destroy();
        sportCategoryFeedsRecycler = null;
        adapter = null;
        clearGameRedrawObservers();
    }

    /**
     * Builds the outer list from a fresh generateData snapshot when there is no adapter, otherwise
     * reattaches the kept ones; then switches between the list and the empty state.
     */
    private void runUI() {
        if (sportCategoryFeedsRecycler == null) {
            Pair<List<SportsTalkFeed>, List<SportsTalkFeed>> data = FavoritesContainerFragment.generateData();
            if (!Helper.isEmpty(data.second)) {
                // A feed of type 2 is appended as the last row; SportCategoryFeedsRecycler renders
                // it as SportCategoryFeedVHAdd, the row with the add-favorites button. With an
                // empty list nothing is added and the empty state below is shown.
                data.second.add(new SportsTalkFeed(2));
                sportCategoryFeedsRecycler = new SportCategoryFeedsRecycler(data.second);
                setUpMainAdapter(sportCategoryFeedsRecycler, data.second.size());
                // The strip shows data.first while the rows show data.second.
                sportCategoryFeedVHRV.bind(data.first);
            }
        } else {
            setUpMainAdapter(sportCategoryFeedsRecycler, sportCategoryFeedsRecycler.getItemCount());
            sportCategoryFeedVHRV.bind();
        }
        if (sportCategoryFeedsRecycler == null || sportCategoryFeedsRecycler.getItemCount() == 0) {
            sportCategoryFeedVHRV.itemView.setVisibility(View.GONE);
            add_message.setVisibility(View.VISIBLE);
            rowsRecyclerView.setVisibility(View.GONE);
            add_message.findViewById(R.id.add_message_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), UserFavoritesActivity.class);
                    // Started from the parent fragment with REQUEST_CODE_USER_FAVORITES;
                    // onActivityResult here matches that same code.
                    getParentFragment().startActivityForResult(intent, FavoritesContainerFragment.REQUEST_CODE_USER_FAVORITES);

                }
            });
            if (stackIcon != null)
                stackIcon.setVisibility(View.GONE);
        } else {
            add_message.setVisibility(View.GONE);
            rowsRecyclerView.setVisibility(View.VISIBLE);
            sportCategoryFeedVHRV.itemView.setVisibility(View.VISIBLE);
            stackIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The view cache is sized to the row count so that off-screen rows keep their holders and are
     * not rebound while scrolling.
     */
    private void setUpMainAdapter(SportCategoryFeedsRecycler adapter, int items) {
        rowsRecyclerView.setItemViewCacheSize(items);
        rowsRecyclerView.setAdapter(adapter);

        // Set when an item was tapped, so coming back from the details screen restores the outer
        // scroll position once.
        if (rowViewState != null) {
            rowsRecyclerView.getLayoutManager().onRestoreInstanceState(rowViewState);
            rowViewState = null;
        }

        if (stackIcon != null) {
            stackIcon.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The list container and the error container are shown in turn: online shows the list, offline
     * shows the error text and the load-data container. Both spinners are stopped either way.
     */
    private void showListOrError(boolean showList) {
        Helper.log("STF", " GetSportCategoryFeeds showListOrError  " + showList);
        loadingErrorTV.setVisibility(showList ? View.GONE : View.VISIBLE);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setVisibility((showList) ? View.VISIBLE : View.GONE);
        }

        if (swipeContainerLoadData != null) {
            swipeContainerLoadData.setRefreshing(false);
            swipeContainerLoadData.setVisibility((showList) ? View.GONE : View.VISIBLE);
        }

        rowsRecyclerView.setVisibility((showList) ? View.VISIBLE : View.GONE);
    }

    @Override
    public MultimediaDetailsContainerFragment.MediaUnion getMediaUnionItem(final int position) {
        int newsItemPosition = position + selectedFeedList.gamesSize;
        boolean isPlayerFavorite = !Helper.isEmpty(selectedFeedList.parentContext.sportsTalkFeed.favoritePlayerIds);

        // The page request appends to selectedFeedList's RecyclerView; GetDataResponseImpl gets no
        // ParentContext because the row adapter already exists and keeps its own.
        if (!loading && newsItemPosition + THRESHOLD >= selectedFeedList.getCount()) {
            loading = true;
            // The start index is the row adapter's item count minus the game cells. Example:
            // 1 game cell plus 20 news items requests start_index 20 and end_index 40.
            int newsIds = selectedFeedList.viewPager.getAdapter().getItemCount()
                    - ((CustomPagerAdapter) selectedFeedList.viewPager.getAdapter()).gamesSize;
            if (isPlayerFavorite) {
                HashMap<String, String> queryParams = new HashMap<>();
                queryParams.put("player_ids", TextUtils.join(",", selectedFeedList.parentContext.sportsTalkFeed.favoritePlayerIds));
                queryParams.put("types", "player_news");
                queryParams.put("start_index", String.valueOf(newsIds));
                queryParams.put("end_index", String.valueOf((newsIds + PAGE_SIZE)));
                new GetMultimediaData(queryParams, new GetDataResponseImpl(null, selectedFeedList.viewPager)).getData();
            } else {
                List<String> types = Arrays.asList("article", "video");
                new GetMultimediaData(null, selectedFeedList.parentContext.sportsTalkFeed.getTeamId(), selectedFeedList.parentContext.sportsTalkFeed.getLeagueId(), types, newsIds, (newsIds + PAGE_SIZE), new GetDataResponseImpl(null, selectedFeedList.viewPager)).getData();
            }
        }
        MultiMediaItem item = selectedFeedList.feedList.get(newsItemPosition).multiMediaItem;

        // Player favorites pass Team.NULL, while team and league rows use the single-argument
        // form.
        if (isPlayerFavorite)
            return new MultimediaDetailsContainerFragment.MediaUnion(item, Team.NULL);
        else
            return new MultimediaDetailsContainerFragment.MediaUnion(item);
    }

	@Override
    public int getMediaUnionItemCount() {
        // News count of the tapped row, leaving out its game cells; 0 until an item has been
        // tapped.
        return selectedFeedList != null ? (selectedFeedList.getCount() - selectedFeedList.gamesSize) : 0;
    }

    /**
     * Stores the tracker builder in a static field of MultimediaDetailsContainerFragment, so the
     * last news click sets it.
     */
    public void setNewsItemClicked() {
        MultimediaDetailsContainerFragment.trackerEventBuilderFavoritesTab =
                new TrackerEvent.TrackerEventBuilder().addSection(TrackerTags.Section.FAVORITES).addAction(TrackerTags.Section.FAVORITES).addActionName("News").addSubSection("News");
    }

	@Override
	public void onTabFragmentSelected() {
        logAnalytics();
        resetIfRequired(true);
	}

	@Override
	public void onTabFragmentUnSelected() {
        // Timers stay off until the tab is selected again and resetIfRequired restarts them.
        cancelLiveGameRefreshTimer();
        cancelOtherGameRefreshTimer();
	}

	@Override
	public void onTabFragmentReSelected() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Favorites added in the screen started for 1003 rebuild the rows.
		if (requestCode == FavoritesContainerFragment.REQUEST_CODE_USER_FAVORITES)
			resetIfRequired(true);
	}

	/**
	 * Logs one event for each MainActivityFragment ancestor whose tab is selected, and only while
	 * the base class's isResumed flag is set.
	 */
	private void logAnalytics()
	{
		Fragment parent = getParentFragment();
		while (isResumed && parent != null) {
			if (parent instanceof MainActivityFragment) {
				if (((MainActivityFragment)parent).isSelectedTab()) {
					AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder().addAction("Favorites:Home").addSection("Favorites").build());
				}
			}
			parent = parent.getParentFragment();
		}
	}

    @Override
    public void onResume() {
        super.onResume();

        logAnalytics();
    }

    /**
     * Opens details for the first field that is set, in this order: team, league, league group,
     * then player ids; -1 fills the ids that do not apply. A feed with none of these does nothing.
     */
    private void handle(SportsTalkFeed feed) {
        if (feed.team != null) {
            int teamId = feed.team.teamId;
            int tourId = feed.team.leagueId;
            int leagueGroupId = feed.team.leagueGroupId;
            ((MainActivityFragment) getParentFragment()).onTeamDetailsSelected(teamId, tourId, leagueGroupId, true);
        } else if (feed.league != null) {
            int tourId = feed.league.id;
            ((MainActivityFragment) getParentFragment()).onTeamDetailsSelected(-1, tourId, -1, false);
        } else if (feed.leagueGroup != null) {
            int tourId = feed.leagueGroup.leagueId;
            int tourGroupId = feed.leagueGroup.id;
            ((MainActivityFragment) getParentFragment()).onTeamDetailsSelected(-1, tourId, tourGroupId, false);
        } else if (!Helper.isEmpty(feed.favoritePlayerIds))
            ((MainActivityFragment) getParentFragment()).onPlayerDetailsSelected(-1, -1, -1, -1, false);
    }

    /**
     * Compares a fresh generateData snapshot with currentData using List.equals. A null snapshot
     * counts as no change, and a first non-null snapshot counts as a change. refreshOnEmpty
     * chooses a full rebuild over swapping the feed list in place.
     */
    private void resetIfRequired(boolean refreshOnEmpty) {
        boolean change = false;
        Pair<List<SportsTalkFeed>, List<SportsTalkFeed>> data = FavoritesContainerFragment.generateData();
        if (data != null && currentData != null) {
            change = (!data.first.equals(currentData.first) || !data.second.equals(currentData.second));
        } else {
            change = data == null ? false:true;
        }
        if (change && refreshOnEmpty) {
            cleanUpToRefresh();
            runUI();
        } else if (change && sportCategoryFeedsRecycler != null) {
            if (!Helper.isEmpty(data.second)) {
                data.second.add(new SportsTalkFeed(2));
                sportCategoryFeedsRecycler.feedList.clear();
                sportCategoryFeedsRecycler.feedList.addAll(data.second);
                setUpMainAdapter(sportCategoryFeedsRecycler, data.second.size());
                if (adapter != null) adapter = null;
                sportCategoryFeedVHRV.bind(data.first);
            }
        } else {
            // With no change, or with a change before any rows exist, every registered game cell
            // is rebound with the Game it already holds; nothing is fetched.
            notifyGameRedrawObservers();
        }

        // Refresh or cancel refresher timer.
        Fragment parent = getParentFragment();
        while (parent != null) {
            if (parent instanceof MainActivityFragment) {
                if (((MainActivityFragment)parent).isSelectedTab())
                    setGameRefreshTimer();
                break;
            }
            parent = parent.getParentFragment();
        }

        currentData = data;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the width ratio for the new display width.
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        width = 1 / ((displayWidth / getResources().getDimension(R.dimen.sports_talk_main_video_width)));
        // On rotation every outer row is rebound so that it lays out again for the new width.
        if (startOrientation != newConfig.orientation) {
            if (rowsRecyclerView != null && rowsRecyclerView.getAdapter() != null)
                rowsRecyclerView.getAdapter().notifyDataSetChanged();
        }
        startOrientation = newConfig.orientation;
    }

    /**
     * Row observers, the game-to-cell map and both buckets are cleared only when at least one row
     * registered an observer.
     */
    private void clearGameRedrawObservers() {
        if (!Helper.isEmpty(gameRedrawSparseArray)) {
            for (int i = 0; i < gameRedrawSparseArray.size(); ++i) {
                SparseArray<IGameRedrawObserver> observers = gameRedrawSparseArray.valueAt(i);
                if (observers != null)
                    observers.clear();
            }
            gameRedrawSparseArray.clear();
            gameToCell.clear();
            liveGames.clear();
            otherGamesToday.clear();
        }
    }

    /**
     * Calls the argument-free redraw, which rebinds each cell with the Game stored in its
     * DataModel (the latest one a refresh delivered).
     */
    private void notifyGameRedrawObservers() {
        if (!Helper.isEmpty(gameRedrawSparseArray)) {
            for (int i = 0; i < gameRedrawSparseArray.size(); ++i) {
                SparseArray<IGameRedrawObserver> observers = gameRedrawSparseArray.valueAt(i);
                for (int j = 0; j < observers.size(); ++j) {
                    observers.valueAt(j).redrawGameCell();
                }
            }
        }
    }

    /**
     * Runs on the main thread when the LIVE timer fires. With no live ids it does nothing and
     * schedules nothing, so the live timer stays off until setGameRefreshTimer runs again.
     */
    private void refreshLiveGames() {
        if (liveGames.size() > 0) {
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("type", "ids");
            // Ids are sent comma-separated, for example "12,40" for two live games.
            queryParams.put("game_ids", String.valueOf(TextUtils.join(",", liveGames)));
            new GetGamesData(queryParams, new GetDataResponse<List<Game>>() {

                @Override
                public void onSuccess(List<Game> games) {
                    cancelLiveGameRefreshTimer();
                    if (!Helper.isEmpty(games)) {
                        DateTime dateTime = DateTime.now();
                        for (Game game : games) {
                            // Re-sorts each returned game first, so a live game that is no longer
                            // status 1 moves to otherGamesToday. Then it finds the game's cell
                            // through gameToCell and hands the new Game to the cell's observer.
                            addGameInRefreshBucket(game, dateTime);
                            Pair<Integer, Integer> pair = gameToCell.get(game.id);
                            if (pair != null) {
                                SparseArray<IGameRedrawObserver> observerSparseArray = gameRedrawSparseArray.get(pair.first);
                                if (observerSparseArray != null) {
                                    IGameRedrawObserver redrawObserver = observerSparseArray.get(pair.second);
                                    if (redrawObserver != null)
                                        redrawObserver.redrawGameCell(game);
                                }
                            }
                        }
                    }
                    setRefresh();
                }

                // Errors still reschedule, so one failed request does not stop the live refresh.
                @Override
                public void onError(int errorCode, String message) {
                    setRefresh();
                }

                @Override
                public void onError(VolleyError error) {
                    setRefresh();
                }

                // Cancels before sending so only one LIVE message is ever pending; the delay is
                // the configured today_live value.
                void setRefresh() {
                    cancelLiveGameRefreshTimer();

                    AppConfigModel configData = App.getApp().getAppConfigData();
                    if (configData == null || configData.refresh_rates == null || configData.refresh_rates.game_detail == null)
                        return;
                    final AppConfigModel.RefreshModel game_detail = configData.refresh_rates.game_detail;

                    if (refreshHandler != null && game_detail.today_live > 0)
                        refreshHandler.sendEmptyMessageDelayed(LIVE, Helper.secondsToMs(game_detail.today_live));
                }
            }).getData();
        }
    }

    /**
     * Days.daysBetween counts whole 24-hour periods, so a game 23 hours from now counts as today
     * (0) and one 25 hours ago as -1. Today's status 1 games go to liveGames and other today games
     * to otherGamesToday, each removed from the other set. Games outside that window keep their
     * bucket and return false, so the caller maps no cell for them.
     */
    private boolean addGameInRefreshBucket(Game game, DateTime today) {
        int days = Days.daysBetween(today, game.gameDatetime).getDays();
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
     * Same cycle as refreshLiveGames for today's games that are not live, on the OTHER timer. A
     * game that comes back with status 1 moves into liveGames and from then on is fetched by
     * refreshLiveGames.
     */
    private void refreshOtherGames() {
        if (otherGamesToday.size() > 0) {
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("type", "ids");
            queryParams.put("game_ids", String.valueOf(TextUtils.join(",", otherGamesToday)));
            new GetGamesData(queryParams, new GetDataResponse<List<Game>>() {

                @Override
                public void onSuccess(List<Game> games) {
                    if (!Helper.isEmpty(games)) {
                        DateTime dateTime = DateTime.now();
                        for (Game game : games) {
                            addGameInRefreshBucket(game, dateTime);
                            Pair<Integer, Integer> pair = gameToCell.get(game.id);
                            if (pair != null) {
                                SparseArray<IGameRedrawObserver> observerSparseArray = gameRedrawSparseArray.get(pair.first);
                                if (observerSparseArray != null) {
                                    IGameRedrawObserver redrawObserver = observerSparseArray.get(pair.second);
                                    if (redrawObserver != null)
                                        redrawObserver.redrawGameCell(game);
                                }
                            }
                        }
                    }
                    setRefresh();
                }

                @Override
                public void onError(int errorCode, String message) {
                    setRefresh();
                }

                @Override
                public void onError(VolleyError error) {
                    setRefresh();
                }

                void setRefresh() {
                    cancelOtherGameRefreshTimer();

                    AppConfigModel configData = App.getApp().getAppConfigData();
                    if (configData == null || configData.refresh_rates == null || configData.refresh_rates.game_detail == null)
                        return;
                    final AppConfigModel.RefreshModel game_detail = configData.refresh_rates.game_detail;

                    if (refreshHandler != null && game_detail.today_upcoming > 0)
                        refreshHandler.sendEmptyMessageDelayed(OTHER, Helper.secondsToMs(game_detail.today_upcoming));
                }
            }).getData();
        }
    }

    /**
     * Each item in a row is either a news item or a game; each constructor sets only one field,
     * and CustomPagerAdapter's view type depends on which one is set.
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
     * Adapter for one row's horizontal list: gamesSize game cells first, then news items, with
     * later pages appended. parentContext is set when GetDataResponseImpl creates it, and
     * viewPager is moved to whichever holder currently shows it, so paging appends to the visible
     * list.
     */
    public class CustomPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Map<String, String> paramsMap = new HashMap<>(2);
        private ParentContext parentContext;
        private RecyclerView viewPager;
        private Context mContext;
        private int gamesSize = 0;
        private List<DataModel> feedList;

        /**
         * Copies the given items into its own list, so appending later pages does not change the
         * caller's list.
         */
        public CustomPagerAdapter(Context context, List<DataModel> feedList) {
            mContext = context;
            this.feedList = new ArrayList<>();
            if (!Helper.isEmpty(feedList))
                this.feedList.addAll(feedList);
            paramsMap.put("w", "410");
            paramsMap.put("h", "231");
        }

        /**
         * Appends a page and rebinds the whole row; an empty page only triggers the rebind.
         */
        public void updateItems(List<DataModel> feedList) {
            if (!Helper.isEmpty(feedList))
                this.feedList.addAll(feedList);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // 0 for a news item and 1 for a game.
            return feedList.get(position).multiMediaItem != null ? 0 : 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // News and game cells inflate the same layout; MiniGameCellVH switches it to its game
            // section. Player-favorite rows use MultimediaViewHolder style 3 at a fixed 270dp
            // width and leave this inflated view unused.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_multimedia_post_item, parent, false);
            if (viewType == 0) {
                if (!Helper.isEmpty(parentContext.sportsTalkFeed.favoritePlayerIds)) {
                    RecyclerView.ViewHolder viewHolder = MultimediaViewHolder.createViewHolder(LayoutInflater.from(parent.getContext()), parent, 3);
                    viewHolder.itemView.getLayoutParams().width = LibHelper.pxFromDp(270);
                    return viewHolder;
                }
                return new ParticularFeedVH(view);
            } else {
                return new MiniGameCellVH(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
            final DataModel dataModel = feedList.get(position);

            // Three holder kinds: news cards for team and league rows, MultimediaViewHolder for
            // player rows, and game cells.
            if (viewHolder instanceof ParticularFeedVH) {
                ParticularFeedVH postFeedVH = (ParticularFeedVH) viewHolder;
                final MultiMediaItem multiMediaItem = dataModel.multiMediaItem;

                postFeedVH.titleView.setText(Html.fromHtml(multiMediaItem.title));
                postFeedVH.topView.setVisibility(multiMediaItem.isTopStory() ? View.VISIBLE : View.GONE);
                postFeedVH.topLine.setVisibility(View.GONE);

                String thumbnailUrl = Helper.replaceImageUriParameter(multiMediaItem.thumbnail_url);
                // The thumbnail URL is stored as a view tag under the layout id as key.
                postFeedVH.imageView.setTag(R.layout.fragment_sports_talk_post_item, thumbnailUrl);
                postFeedVH.post_play.setVisibility("video".equalsIgnoreCase(multiMediaItem.type) ? View.VISIBLE : View.GONE);

                ScoresGlide.with(FavoritesMultimediaFragment2.this).
                        load(thumbnailUrl).
                        transition(DrawableTransitionOptions.withCrossFade()).
                        error(R.drawable.sportstalk_default_image_thumb).
                        placeholder(R.drawable.sportstalk_default_image_thumb).into(postFeedVH.imageView);

                // Saves the outer scroll state and marks this row as the one the details screen
                // reads. The item is read at the holder's current adapter position, so it stays
                // right even if the row changed after binding. Videos open the player; other items
                // open details at the news index, e.g. adapter position 3 with 1 game cell opens
                // index 2, which getMediaUnionItem maps back to feedList index 3.
                postFeedVH.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rowViewState = rowsRecyclerView.getLayoutManager().onSaveInstanceState();
                        sportCategoryFeedsRecycler.storeRecyclerState();

                        selectedFeedList = CustomPagerAdapter.this;
                        DataModel dataModel = feedList.get(viewHolder.getAdapterPosition());
                        if (dataModel.multiMediaItem != null) {
                            MultiMediaItem multiMediaItem = dataModel.multiMediaItem;
                            if ("video".equalsIgnoreCase(multiMediaItem.type))
                                VideoActivity.startVideo(getContext(), multiMediaItem);
                            else {
                                setNewsItemClicked();
                                ((MainActivityFragment) getParentFragment()).setDetailsFetcher(FavoritesMultimediaFragment2.this);
                                ((MainActivityFragment) getParentFragment()).showMultimediaDetails(viewHolder.getAdapterPosition() - gamesSize, parentContext.sportsTalkFeed.getTitle());
                            }
                        }
                    }
                });
            } else if (viewHolder instanceof MultimediaViewHolder) {
                MultimediaViewHolder postFeedVH = (MultimediaViewHolder) viewHolder;
                final MultiMediaItem multiMediaItem = dataModel.multiMediaItem;
                postFeedVH.bindData(multiMediaItem, position);
                // Same click behavior as the news card above, for player rows.
                postFeedVH.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rowViewState = rowsRecyclerView.getLayoutManager().onSaveInstanceState();
                        sportCategoryFeedsRecycler.storeRecyclerState();

                        selectedFeedList = CustomPagerAdapter.this;
                        DataModel dataModel = feedList.get(viewHolder.getAdapterPosition());
                        if (dataModel.multiMediaItem != null) {
                            MultiMediaItem multiMediaItem = dataModel.multiMediaItem;
                            if ("video".equalsIgnoreCase(multiMediaItem.type))
                                VideoActivity.startVideo(getContext(), multiMediaItem);
                            else {
                                setNewsItemClicked();
                                ((MainActivityFragment) getParentFragment()).setDetailsFetcher(FavoritesMultimediaFragment2.this);
                                ((MainActivityFragment) getParentFragment()).showMultimediaDetails(viewHolder.getAdapterPosition() - gamesSize, parentContext.sportsTalkFeed.getTitle());
                            }
                        }
                    }
                });
            } else {
                final MiniGameCellVH holder = (MiniGameCellVH) viewHolder;
                holder.bindGame(dataModel.game);

                // Opens the game through the nearest MainActivityFragment ancestor.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment parent = getParentFragment();
                        while (parent != null) {
                            if (parent instanceof MainActivityFragment) {
                                ((MainActivityFragment) parent).onListFragmentInteraction(dataModel.game, true);
                                break;
                            }
                            parent = parent.getParentFragment();
                        }
                    }
                });

                // Registers this cell's observer under the row position and then the cell
                // position, replacing any observer left in that slot. The refresh responses find
                // it through gameToCell.
                SparseArray<IGameRedrawObserver> gameRedrawObservers = gameRedrawSparseArray.get(parentContext.position);
                if (gameRedrawObservers == null) {
                    gameRedrawObservers = new SparseArray<>();
                    gameRedrawSparseArray.put(parentContext.position, gameRedrawObservers);
                }
                gameRedrawObservers.put(position, new IGameRedrawObserver() {

                    @Override
                    public void redrawGameCell() {
                        holder.bindGame(dataModel.game);
                    }

                    @Override
                    public void redrawGameCell(Game game) {
                        // The new Game is stored in the DataModel, so later binds and the
                        // argument-free redraw show the refreshed data.
                        dataModel.game = game;
                        holder.bindGame(dataModel.game);
                    }
                });
                // Only games counted as today get a gameToCell entry; other games are never
                // refreshed.
                if (addGameInRefreshBucket(dataModel.game, DateTime.now()))
                    gameToCell.put(dataModel.game.id, new Pair<>(parentContext.position, position));
            }
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            SparseArray<IGameRedrawObserver> gameRedrawObservers = gameRedrawSparseArray.get(parentContext.position);
            if (gameRedrawObservers != null) {
                // Removes the observer at the holder's old position if it moved, otherwise at its
                // current position, so a recycled holder is not redrawn for a game it no longer
                // shows.
                gameRedrawObservers.remove(holder.getOldPosition() >= 0 ? holder.getOldPosition() : holder.getAdapterPosition());
            }
            if (holder instanceof ParticularFeedVH)
                ScoresGlide.with(FavoritesMultimediaFragment2.this).
                        clear(((ParticularFeedVH) holder).imageView);
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return feedList != null ? feedList.size() : 0;
        }

        /**
         * Same value as getItemCount; getMediaUnionItem uses this one.
         */
        public int getCount() {
            return feedList != null ? feedList.size() : 0;
        }
    }

    /**
     * A row's feed and its position in the outer list; the position is the first key of
     * gameRedrawSparseArray and of gameToCell's pairs.
     */
    static class ParentContext {
        SportsTalkFeed sportsTalkFeed;
        int position;

        ParentContext(SportsTalkFeed sportsTalkFeed, int position) {
            this.sportsTalkFeed = sportsTalkFeed;
            this.position = position;
        }
    }

    /**
     * Outer adapter, one item per favorite feed. sportsSparse keeps each loaded row adapter by
     * favorite storage id, so a row scrolled back into view reuses its items instead of fetching
     * again.
     */
    class SportCategoryFeedsRecycler extends RecyclerView.Adapter<SportCategoryFeedVH> {
        private List<SportsTalkFeed> feedList = new ArrayList<>();
        private HashMap<String, CustomPagerAdapter> sportsSparse;
        private HashMap<String, Parcelable> sportsStatesSparse;

        private void storeRecyclerState() {
        }

        /**
         * Sets the collections to null after clearing them. Network callbacks check sportsSparse
         * for null and return, so responses that arrive after a refresh are dropped.
         */
        private void destroy() {
            if (feedList != null) feedList.clear();
            if (sportsSparse != null) sportsSparse.clear();
            if (sportsStatesSparse != null) sportsStatesSparse.clear();
            feedList = null;
            sportsSparse = null;
            sportsStatesSparse = null;
        }

        private SportCategoryFeedsRecycler(List<SportsTalkFeed> feedList) {
            this.feedList.addAll(feedList);
            sportsSparse = new HashMap<>(this.feedList.size());
        }

        @NonNull
        @Override
        public SportCategoryFeedVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0)
                return new SportCategoryFeedVHRV(new RecyclerView(parent.getContext()));
            else if (viewType == 2)
                return new SportCategoryFeedVHAdd(LayoutInflater.from(parent.getContext()).inflate(R.layout.items_favorite_multimedia, parent, false));
            return new SportCategoryFeedVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.items_favorite_multimedia, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull final SportCategoryFeedVH holder, final int position) {
            if (holder instanceof SportCategoryFeedVHRV) {
                SportCategoryFeedVHRV rV = ((SportCategoryFeedVHRV)holder);
                // The strip row shows every feed except the first one.
                RecAdapter adapter = new RecAdapter(feedList.subList(1, feedList.size()));
                rV.recycler.setAdapter(adapter);
                return;
            }
            if (holder instanceof SportCategoryFeedVHAdd)
                return;

            final SportsTalkFeed stf = feedList.get(position);
            holder.titleView.setText(feedList.get(position).getTitle());
            // With a logo URL the logo is loaded from the network; otherwise a non-zero icon id
            // shows a fixed carousel drawable, and with neither the logo is hidden.
            if (!Helper.isEmpty(stf.getLogoUrl())) {
                holder.logoIV.setVisibility(View.VISIBLE);
                holder.logoIV.setDefaultImageResId(0);
                NetworkImageManager.getInstance().setImage(holder.logoIV, stf.getLogoUrl());
            } else {
                if (stf.getIconId() != 0) {
                    holder.logoIV.setDefaultImageResId(R.drawable.rotoworld_favorite_carousel);
                    holder.logoIV.setVisibility(View.VISIBLE);
                } else
                    holder.logoIV.setVisibility(View.GONE);
            }

            // The old adapter is removed first so a recycled holder never shows the previous row's
            // items while this one loads.
            holder.viewPager.setAdapter(null);
            if (position == RecyclerView.NO_POSITION)
                return;

            holder.stf = stf;
            holder.updateLayoutManager(stf);
            CustomPagerAdapter pagerAdapter = sportsSparse.get(stf.getFavoriteStorageId());

            // Cached row: when no saved state is stored for this id, it takes the scroll position
            // from the RecyclerView that last showed the adapter, then moves the adapter onto this
            // holder, so the horizontal position carries over between holders.
            if (pagerAdapter != null && pagerAdapter.getCount() >= 1) {
                Parcelable layoutManagerState;
                if (!Helper.isEmpty(sportsStatesSparse)) {
                    layoutManagerState = sportsStatesSparse.get(stf.getFavoriteStorageId());
                    sportsStatesSparse.remove(stf.getFavoriteStorageId());
                } else {
                    layoutManagerState = pagerAdapter.viewPager.getLayoutManager().onSaveInstanceState();
                }
                pagerAdapter.viewPager = holder.viewPager;
                holder.viewPager.setAdapter(pagerAdapter);
                if (layoutManagerState != null)
                    holder.viewPager.getLayoutManager().onRestoreInstanceState(layoutManagerState);
                if (!Helper.isEmpty(pagerAdapter.feedList)) {
                    // Time of the first news item; game cells come before the news items.
                    String lastUpdatedTime = "";
                    for (DataModel model : pagerAdapter.feedList) {
                        if (model.multiMediaItem != null) {
                            lastUpdatedTime = LibHelper.getLastUpdatedTime(model.multiMediaItem.getStartDateTime());
                            break;
                        }
                    }
                    holder.updatedTime.setText(lastUpdatedTime);
                }
            } else {
                // No cached adapter: the row shows its spinner and fetches page 0. Player
                // favorites ask for player news, teams with an id above 0 ask for games and then
                // news, and everything else asks for news only.
                holder.loading.setVisibility(View.VISIBLE);
                final ParentContext feedContext = new ParentContext(stf, position);
                if (!Helper.isEmpty(stf.favoritePlayerIds)) {
                    HashMap<String, String> queryParams = new HashMap<>();
                    queryParams.put("player_ids", TextUtils.join(",", stf.favoritePlayerIds));
                    queryParams.put("types", "player_news");
                    queryParams.put("start_index", String.valueOf(0));
                    queryParams.put("end_index", String.valueOf(PAGE_SIZE));
                    new GetMultimediaData(queryParams, new GetDataResponseImpl(feedContext, holder.viewPager) {
                        @Override
                        public void onSuccess(List<MultiMediaItem> newsFeedList) {
                            // Returns when the screen is gone or the outer adapter was destroyed
                            // by a refresh; super.onSuccess creates the row adapter, which is then
                            // cached under the feed's storage id.
                            if (thisScreenIsInvalidNow() || sportsSparse == null) return;

                            super.onSuccess(newsFeedList);

                            holder.loading.setVisibility(View.GONE);
                            sportsSparse.put(parentContext.sportsTalkFeed.getFavoriteStorageId(), (CustomPagerAdapter) viewPager.getAdapter());
                            if (!Helper.isEmpty(newsFeedList))
                                holder.updatedTime.setText(LibHelper.getLastUpdatedTime(newsFeedList.get(0).getStartDateTime()));
                        }
                    }).getData();
                } else if (stf.getTeamId() > 0) {
                    HashMap<String, String> queryParams = new HashMap<>();
                    queryParams.put("type", "favorite");
                    queryParams.put("team_ids", String.valueOf(stf.getTeamId()));
                    new GetGamesData(queryParams, new GetDataResponse<List<Game>>() {

                        @Override
                        public void onSuccess(final List<Game> games) {
                            // The news request starts once the games request answers; after a
                            // games error it runs with no games.
                            new GetMultimediaData(null, stf.getTeamId(), stf.getLeagueId(), Arrays.asList("article", "video"), 0, PAGE_SIZE, new GetDataResponseImpl(feedContext, holder.viewPager) {
                                @Override
                                public void onSuccess(List<MultiMediaItem> newsFeedList) {
                                    // Builds games first and then news. With no news every game is
                                    // shown; with news one game is chosen.
                                    if (thisScreenIsInvalidNow() || sportsSparse == null) return;

                                    List<DataModel> items = new ArrayList<>();

                                    if (!Helper.isEmpty(games)) {
                                        // Sorted by start time so that index 0 is the earliest
                                        // game and the last index the latest.
                                        Collections.sort(games, new Comparator<Game>() {
                                            @Override
                                            public int compare(Game one, Game two) {
                                                return one.gameDatetime.compareTo(two.gameDatetime);
                                            }
                                        });

                                        if (Helper.isEmpty(newsFeedList)) {
                                            for (Game game : games) {
                                                items.add(new DataModel(game));
                                            }
                                        } else {
                                            // Order of choice: if every game has status 0, the
                                            // earliest one; otherwise the first status 1 game;
                                            // otherwise, if every game has status 2, the latest
                                            // one; otherwise see the mixed case below.
                                            Game toAdd = null;
                                            boolean allPreGame = true, allFinal = true;
                                            for (Game game : games) {
                                                allPreGame &= game.status == 0;
                                            }

                                            if (allPreGame) {
                                                toAdd = games.get(0);
                                            }

                                            if (toAdd == null) {
                                                for (Game game : games) {
                                                    if (game.status == 1) {
                                                        toAdd = game;
                                                        break;
                                                    }
                                                }
                                            }

                                            if (toAdd == null) {
                                                for (Game game : games) {
                                                    allFinal &= game.status == 2;
                                                }

                                                if (allFinal) {
                                                    toAdd = games.get(games.size() - 1);
                                                }
                                            }

                                            // Mixed case: the last game that has started is shown
                                            // if it started today by calendar day, or yesterday
                                            // while the UTC hour is before 19; otherwise the first
                                            // future game, which may be null and then adds no
                                            // cell. Example: yesterday's game at 10:00 UTC gives
                                            // abs(1) != 0 && (false || false) = false, so it is
                                            // shown; at 20:00 UTC the upcoming game is shown
                                            // instead.
                                            if (toAdd == null) {
                                                // Find the latest game and the upcoming game.
                                                Game lastGamePlayed = null, upComingGame = null;
                                                for (Game game : games) {
                                                    if (game.gameDatetime.isBeforeNow())
                                                        lastGamePlayed = game;
                                                    else {
                                                        if (upComingGame == null)
                                                            upComingGame = game;
                                                    }
                                                }
                                                if (lastGamePlayed != null) {
                                                    // Start-of-day values use the default time zone,
                                                    // while the hour check above uses UTC.
                                                    int lastGameDaysAgo = Days.daysBetween(lastGamePlayed.gameDatetime.withTimeAtStartOfDay(), DateTime.now().withTimeAtStartOfDay()).getDays();

                                                    toAdd = (Math.abs(lastGameDaysAgo) != 0 &&
                                                            (Math.abs(lastGameDaysAgo) != 1 || DateTime.now(DateTimeZone.UTC).getHourOfDay() >= 19)) ?
                                                            upComingGame : lastGamePlayed;
                                                }
                                            }
                                            if (toAdd != null)
                                                items.add(new DataModel(toAdd));
                                        }
                                    }
                                    // The number of game cells is recorded before news is added;
                                    // the details mapping and page start indexes subtract it.
                                    int gamesSize = items.size();
                                    if (!Helper.isEmpty(newsFeedList))
                                        for (MultiMediaItem item : newsFeedList)
                                            items.add(new DataModel(item));
                                    updateAdapter(items);
                                    holder.loading.setVisibility(View.GONE);
                                    sportsSparse.put(parentContext.sportsTalkFeed.getFavoriteStorageId(), (CustomPagerAdapter) viewPager.getAdapter());
                                    if (!Helper.isEmpty(newsFeedList))
                                        holder.updatedTime.setText(LibHelper.getLastUpdatedTime(newsFeedList.get(0).getStartDateTime()));

                                    // gamesSize is set after updateAdapter because the adapter may
                                    // only now exist. updateAdapter returns early when the screen
                                    // is gone, which leaves it null.
                                    CustomPagerAdapter adapter = (CustomPagerAdapter) viewPager.getAdapter();
                                    if (adapter != null)
                                        adapter.gamesSize = gamesSize;
                                }
                            }).getData();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            // A failed games request still loads news, with no game cells.
                            onSuccess(null);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            onSuccess(null);
                        }
                    }).getData();
                } else {

                    new GetMultimediaData(null, stf.getTeamId(), stf.getLeagueId(), Arrays.asList("article", "video"), 0, PAGE_SIZE, new GetDataResponseImpl(feedContext, holder.viewPager) {
                        @Override
                        public void onSuccess(List<MultiMediaItem> newsFeedList) {
                            if (thisScreenIsInvalidNow() || sportsSparse == null) return;

                            super.onSuccess(newsFeedList);

                            holder.loading.setVisibility(View.GONE);
                            sportsSparse.put(parentContext.sportsTalkFeed.getFavoriteStorageId(), (CustomPagerAdapter) viewPager.getAdapter());
                            if (!Helper.isEmpty(newsFeedList)) {
                                holder.updatedTime.setText(LibHelper.getLastUpdatedTime(newsFeedList.get(0).getStartDateTime()));
                            }
                        }
                    }).getData();
                }
            }

            // Reads the feed at the holder's current position and opens its details through
            // handle().
            holder.title_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SportsTalkFeed stf = feedList.get(holder.getAdapterPosition());
                    FavoritesMultimediaFragment2.this.handle(stf);
                }
            });
        }

        @Override
        public int getItemCount() {
            // feedList is null after destroy(), so the count falls to 0.
            return feedList == null ? 0 : feedList.size();
        }

        @Override
        public void onViewAttachedToWindow(SportCategoryFeedVH holder) {
            super.onViewAttachedToWindow(holder);
            if (holder instanceof SportCategoryFeedVHRV)
                return;
            final CustomPagerAdapter pagerAdapter = (CustomPagerAdapter) holder.viewPager.getAdapter();
        }

        @Override
        public void onViewDetachedFromWindow(SportCategoryFeedVH holder) {
            SparseArray<IGameRedrawObserver> gameRedrawObservers = gameRedrawSparseArray.get(holder.getAdapterPosition());
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public int getItemViewType(int position) {
            // The feed's own type picks the holder kind in onCreateViewHolder.
            return feedList.get(position).type;
        }
    }

    /**
     * Holder for one outer row: header with title, logo and update time, and a horizontal list of
     * that feed's items.
     */
    class SportCategoryFeedVH extends RecyclerView.ViewHolder {
        SportsTalkFeed stf;
        private TextView titleView;
        NetworkImageView logoIV;
        private RecyclerView viewPager;
        private CustomTextView updatedTime;
        private View loading;
        View title_frame;
        View dividerLine;

        /**
         * Skips every child lookup; used by the strip holder, whose itemView is a bare
         * RecyclerView without these children.
         */
        public SportCategoryFeedVH(View itemView, boolean unused) {
            super(itemView);
        }

        /**
         * Type 3 rows get a 100dp-high plain horizontal list; all others use
         * ZoomOutRecyclerViewLayoutManager. The scroll listener casts the layout manager to
         * LinearLayoutManager, so both must be of that type.
         */
        public SportCategoryFeedVH(View itemView, int position) {
            this(itemView);
            if (position == 3) {
                viewPager.getLayoutParams().height = LibHelper.pxFromDp(100);
                viewPager.setLayoutManager(new LinearLayoutManager(viewPager.getContext(), LinearLayoutManager.HORIZONTAL, false));
            } else {
                viewPager.setLayoutManager(new ZoomOutRecyclerViewLayoutManager(viewPager.getContext()));
            }

            GravitySnapHelper snapHelper2 = new GravitySnapHelper(Gravity.START);
            snapHelper2.attachToRecyclerView(viewPager);
            // When the user scrolls near the end of the row, the next news page is requested and
            // GetDataResponseImpl appends it to the adapter shown in this holder.
            viewPager.addOnScrollListener(new TeamNewsFragment.EndlessRecyclerViewScrollListener((LinearLayoutManager) viewPager.getLayoutManager()) {
                @Override
                public void onLoadMore(int totalItemsCount, int page) {
                    Helper.log("MemAnaa", " onLoadMore page " + page);
                    // Next page starts at the current item count minus the game cells, and asks
                    // for PAGE_SIZE more items.
                    int newsIds = viewPager.getAdapter().getItemCount()
                            - ((CustomPagerAdapter) viewPager.getAdapter()).gamesSize;
                    boolean isPlayerFavorite = !Helper.isEmpty(stf.favoritePlayerIds);

                    if (isPlayerFavorite) {
                        HashMap<String, String> queryParams = new HashMap<>();
                        queryParams.put("player_ids", TextUtils.join(",", stf.favoritePlayerIds));
                        queryParams.put("types", "player_news");
                        queryParams.put("start_index", String.valueOf(newsIds));
                        queryParams.put("end_index", String.valueOf((newsIds + PAGE_SIZE)));
                        new GetMultimediaData(queryParams, new GetDataResponseImpl(null, viewPager)).getData();
                    } else {
                        List<String> types = Arrays.asList("article", "video");
                        new GetMultimediaData(null, stf.getTeamId(), stf.getLeagueId(), types, newsIds, (newsIds + PAGE_SIZE), new GetDataResponseImpl(null, viewPager)).getData();
                    }
                }
            });
        }

        public SportCategoryFeedVH(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            logoIV = itemView.findViewById(R.id.item_logo);

            viewPager = itemView.findViewById(R.id.sports_item_posts_recycler);
            // Keeps up to 15 item views of the row without rebinding.
            viewPager.setItemViewCacheSize(15);

            loading = itemView.findViewById(R.id.feed_loading_icon);
            title_frame = itemView.findViewById(R.id.title_frame);

            dividerLine = itemView.findViewById(R.id.divider_line);
            updatedTime = itemView.findViewById(R.id.updated_time);
        }

        void updateLayoutManager(SportsTalkFeed stf) {
        }
    }

    /**
     * Last row of the list; passes type 2 so the base constructor still sets up the hidden list.
     * Title and list are hidden and the button opens the favorites editor for a result on the
     * parent fragment.
     */
    class SportCategoryFeedVHAdd extends SportCategoryFeedVH {
        public SportCategoryFeedVHAdd(View itemView) {
            super(itemView, 2);
            itemView.findViewById(R.id.title_frame).setVisibility(View.GONE);
            itemView.findViewById(R.id.pager_frame).setVisibility(View.GONE);
            itemView.findViewById(R.id.add_message_btn).setVisibility(View.VISIBLE);

            itemView.findViewById(R.id.add_message_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), UserFavoritesActivity.class);
                    getParentFragment().startActivityForResult(intent, FavoritesContainerFragment.REQUEST_CODE_USER_FAVORITES);
                }
            });
        }
    }

    /**
     * Uses the lookup-free constructor because its itemView is the RecyclerView itself.
     */
    class SportCategoryFeedVHRV extends SportCategoryFeedVH {
        RecyclerView recycler;

        public SportCategoryFeedVHRV(View itemView) {
            super(itemView, false);
            recycler = ((RecyclerView) itemView);
            recycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recycler.setBackgroundResource(R.color.new_tab_color);
        }

        /**
         * Reuses the shared strip adapter when it exists, so the given list only matters after
         * adapter was set to null.
         */
        void bind(List<SportsTalkFeed> data) {
            if (adapter == null) adapter = new RecAdapter(data);
            recycler.setAdapter(adapter);
        }

        /**
         * Reattaches the kept strip adapter without building a new one.
         */
        void bind() {
            recycler.setAdapter(adapter);
        }
    }

    /**
     * Shortcut strip adapter; it keeps the given list without copying, so a subList passed in
     * stays a view of the outer list.
     */
    class RecAdapter extends RecyclerView.Adapter<RecVH> {
        List<SportsTalkFeed> feedList;

        RecAdapter(List<SportsTalkFeed> feedList) {
            this.feedList = feedList;
        }

        @NonNull
        @Override
        public RecVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_multimedia_recycler, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecVH holder, int position) {
            // Type 2 entries are bound as separators, with no text, logo or click.
            if (feedList.get(position).type != 2) {
                holder.bind(feedList.get(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SportsTalkFeed stf = feedList.get(holder.getAdapterPosition());
                        FavoritesMultimediaFragment2.this.handle(stf);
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

    static class RecVH  extends RecyclerView.ViewHolder {
        private View favorite_frame;
        private View separator_line;
        private TextView titleView;
        NetworkImageView logoIV;

        /**
         * viewType 2 shows only the separator line; every other type shows the favorite frame.
         */
        public RecVH(View itemView, int viewType) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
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
         * The check looks at the logo URL but loads the dark variant; without a logo the feed's
         * icon id becomes the default image.
         */
        void bind(SportsTalkFeed stf) {
            titleView.setText(stf.getShortTitle());
            if (!Helper.isEmpty(stf.getLogoUrl())) {
                logoIV.setVisibility(View.VISIBLE);
                logoIV.setDefaultImageResId(0);
                NetworkImageManager.getInstance().setImage(logoIV, stf.getLogoUrlDark());
            } else {
                if (stf.getIconId() != 0) {
                    logoIV.setDefaultImageResId(stf.getIconId());
                    logoIV.setVisibility(View.VISIBLE);
                } else
                    logoIV.setVisibility(View.GONE);
            }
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
            titleView = itemView.findViewById(R.id.post_title);
            imageView = itemView.findViewById(R.id.post_image);
            topView = itemView.findViewById(R.id.post_top);
            topLine = itemView.findViewById(R.id.top_line);
            post_play = itemView.findViewById(R.id.post_play);
        }
    }

    /**
     * Turns news responses into DataModels for one row. A null parentContext is enough only when
     * the row adapter already exists, as it does for later pages.
     */
    class GetDataResponseImpl implements GetDataResponse<List<MultiMediaItem>> {
        protected ParentContext parentContext;
        protected RecyclerView viewPager;

        GetDataResponseImpl(ParentContext parentContext, RecyclerView viewPager) {
            this.viewPager = viewPager;
            this.parentContext = parentContext;
        }

        public void onSuccess(List<MultiMediaItem> newsFeedList) {
            List<DataModel> items = new ArrayList<>();
            if (!Helper.isEmpty(newsFeedList))
                for (MultiMediaItem item : newsFeedList)
                    items.add(new DataModel(item));
            updateAdapter(items);
        }

        /**
         * Clears the shared loading flag on every response. The first response for a RecyclerView
         * creates its CustomPagerAdapter; later ones append.
         */
        void updateAdapter(List<DataModel> items) {
            if (thisScreenIsInvalidNow()) return;

            loading = false;
            CustomPagerAdapter pagerAdapter = (CustomPagerAdapter) viewPager.getAdapter();
            if (pagerAdapter == null) {
                pagerAdapter = new CustomPagerAdapter(viewPager.getContext(), items);
                pagerAdapter.parentContext = parentContext;
                pagerAdapter.viewPager = viewPager;
                viewPager.setAdapter(pagerAdapter);
            } else
                pagerAdapter.updateItems(items);
        }

        @Override
        public void onError(int errorCode, String message) {
            // Errors are treated as an empty page: loading is cleared and a first load that fails
            // leaves an empty row adapter.
            onSuccess(null);
        }

        @Override
        public void onError(VolleyError error) {
            onSuccess(null);
        }
    }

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

        public MiniGameCellVH(View view) {
            super(view);

            // Game cells share the news layout; the news part is hidden and later lookups are
            // limited to the game part.
            view.findViewById(R.id.multimedia_cell).setVisibility(View.GONE);
            view.findViewById(R.id.mini_game_cell).setVisibility(View.VISIBLE);

            view = view.findViewById(R.id.mini_game_cell);

            /*
             Get references to the UI elements
             */
            date = (CustomTextView) view.findViewById(R.id.date_text);
            time = (CustomTextView) view.findViewById(R.id.time_text);
            headline = (CustomTextView) view.findViewById(R.id.headline);

            firstTeam = view.findViewById(R.id.team_one_container);
            // Both team containers use the same child ids, so each lookup is done inside its own
            // container.
            firstTeamName = (CustomTextView) firstTeam.findViewById(R.id.team_name);
            firstTeamScore = (CustomTextView) firstTeam.findViewById(R.id.team_score);
            firstTeamLogo = (NetworkImageView) firstTeam.findViewById(R.id.game_cell_team_logo);

            secondTeam = view.findViewById(R.id.team_two_container);
            secondTeamName = (CustomTextView) secondTeam.findViewById(R.id.team_name);
            secondTeamScore = (CustomTextView) secondTeam.findViewById(R.id.team_score);
            secondTeamLogo = (NetworkImageView) secondTeam.findViewById(R.id.game_cell_team_logo);
        }

        void bindGame(final Game game) {
            /*
              Populate the fields using game data and helper functions
             */
            time.setText(game.getFormattedGameClock(Game.GAMECLOCK_TYPE.SHORT, false, false));
            // Joda pattern "E M/d", e.g. "Wed 3/5".
            date.setText(game.gameDatetime.toString("E M/d"));
            headline.setText(game.getHeadline());

            // Scores are left blank for status 0 games.
            firstTeamScore.setText(game.status == 0 ? "" : game.scoreStrings[0]);
            secondTeamScore.setText(game.status == 0 ? "" : game.scoreStrings[1]);
            firstTeamName.setText(game.teams[0]);
            secondTeamName.setText(game.teams[1]);

            // Each logo is hidden when its URL is empty and otherwise resolved through
            // App.getLogoUrl.
            if (Helper.isEmpty(game.teamLogoUrls[0])) {
                firstTeamLogo.setVisibility(View.GONE);
            } else {
                firstTeamLogo.setVisibility(View.VISIBLE);
                String url = App.getApp().getLogoUrl(game.teamLogoUrls[0]);
                NetworkImageManager.getInstance().setImage(firstTeamLogo, url);
            }
            if (Helper.isEmpty(game.teamLogoUrls[1])) {
                secondTeamLogo.setVisibility(View.GONE);
            } else {
                secondTeamLogo.setVisibility(View.VISIBLE);
                String url = App.getApp().getLogoUrl(game.teamLogoUrls[1]);
                NetworkImageManager.getInstance().setImage(secondTeamLogo, url);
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

            // When okToShowSpoiler is false, the headline and both scores set above are hidden.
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
     * Redraw hooks for one game cell: the argument-free form rebinds the Game already held, and
     * the other form stores the new Game first.
     */
    public interface IGameRedrawObserver {
        void redrawGameCell();
        void redrawGameCell(Game game);
    }
}
