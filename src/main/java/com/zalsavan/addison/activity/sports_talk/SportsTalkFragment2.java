/*
 * Shows a vertical list of sports talk categories, each row holding a horizontal, snapping list of
 * that category's posts, loaded a page at a time. runUI fetches the categories, fills in each feed
 * URL's paging slots, sorts the feeds by the order saved in App and builds
 * SportCategoryFeedsRecycler. Binding a row fetches its first page through GetFeedsForSportTask
 * and caches the resulting CustomPagerAdapter by feed id, and scrolling a row appends further
 * pages. Tapping a post saves the outer and inner scroll positions and records that row's adapter
 * as selectedFeedList. The parent then reads posts through getMediaUnionItem, which also requests
 * the next page as the reader nears the end.
 */
package com.zalsavan.addison.activity.sports_talk;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.zalsavan.addison.App;
import com.zalsavan.addison.GlideRequests;
import com.zalsavan.addison.R;
import com.zalsavan.addison.ScoresGlide;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.favorites.DataReorderFragment;
import com.zalsavan.addison.activity.leagues.TeamNewsFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.data.GetFeedsForSportCategoryVolley;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.task.GetSportCategoryFeeds;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.view.ZoomOutRecyclerViewLayoutManager;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.sportstalk.SportFeed;
import com.zalsavan.libaddison.model.sportstalk.SportsTalkFeed;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the details fetcher for the parent, handing out posts of the tapped row, and reacts to
 * tab selection by applying a changed category order.
 */
public class SportsTalkFragment2
		extends BaseAddisonFragment
		implements MultimediaDetailsContainerFragment.DetailsFetcher,
		MainActivity.ITabFragmentSelectionChanged {
	/**
	 * Null until categories arrive, and again after a pull to refresh; runUI uses null to decide
	 * between fetching the categories and reusing the rows it has.
	 */
	private SportCategoryFeedsRecycler sportCategoryFeedsRecycler;
	/**
	 * Post adapter of the row whose post was last tapped; getMediaUnionItem reads and extends it,
	 * and stays null until the first tap.
	 */
	private CustomPagerAdapter selectedFeedList;
	/**
	 * This counter and viewDestroyedCount are only read by SportCategoryFeedsRecycler.toString.
	 */
	private int viewCreatedCount;
	private int viewDestroyedCount;
	/**
	 * Set when getMediaUnionItem starts a page request and cleared by
	 * GetFeedsForSportTask.onSuccess, so one request runs at a time; a success from any task, row
	 * tasks included, clears it.
	 */
	private boolean loading;
	/**
	 * Reciprocal of how many main video widths fit across the screen: a 1080 px screen with a 270
	 * px dimension gives 1 / (1080 / 270) = 0.25.
	 */
	private float width;
	private SportsTalkFragment.ISportFeedSelectionListener feedSelectionListener;
	private RecyclerView rowsRecyclerView;
	/**
	 * Outer list scroll state saved before a post opens or the order changes; setUpMainAdapter
	 * applies it once and then clears it.
	 */
	private Parcelable rowViewState;
	SwipeRefreshLayout swipeContainerLoadData, swipeRefreshLayout;
	private ImageView action_forward;
	private CustomTextView loadingErrorTV;
	/**
	 * Orientation at view creation, updated in onConfigurationChanged so rows are rebound only
	 * when it really changes.
	 */
	private int startOrientation;
	/**
	 * The saved order last applied to the rows; compared with App's current list to detect that
	 * the user reordered the categories.
	 */
	private List<SportsTalkFragment.IDataImpl> orderedData;


	public SportsTalkFragment2() {

	}

	public static SportsTalkFragment2 newInstance(int someValue) {
		return new SportsTalkFragment2();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent must be both an ISportFeedSelectionListener and a MainActivityFragment, or
		// these casts throw; registering here lets the parent fetch posts before any tap.
		feedSelectionListener = (SportsTalkFragment.ISportFeedSelectionListener) getParentFragment();
		((MainActivityFragment) getParentFragment()).setDetailsFetcher(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Counts view creations for the diagnostic string only.
		viewCreatedCount++;
		startOrientation = getResources().getConfiguration().orientation;
		View view = inflater.inflate(R.layout.fragment_sportstalk, container, false);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
		// The layout may lack either swipe container, so each listener is attached only when the
		// view is found.
		if (null != swipeRefreshLayout) {
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Offline, the spinner is stopped and the current rows are kept; online, the
					// adapter is discarded so runUI fetches all categories again.
					if (!Helper.isInternetConnected()) {
						swipeRefreshLayout.setRefreshing(false);
						return;
					}
					cleanUpToRefresh();
					runUI();
				}
			});
		}
		rowsRecyclerView = (RecyclerView) view.findViewById(R.id.sports_talk_recycler);
		loadingErrorTV = view.findViewById(R.id.tv_load_data_error);
		swipeContainerLoadData = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainerLoadData);
		if (null != swipeContainerLoadData) {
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
		// Same derivation as in onConfigurationChanged, from the current screen width in pixels.
		width = 1.0f / (((float) getResources().getDisplayMetrics().widthPixels)
				/ getResources().getDimension(R.dimen.sports_talk_main_video_width));
		// Walks up the parent chain to the first MainActivityFragment and turns its forward button
		// into the reorder button; onDestroyView changes the icon back.
		Fragment fragment = getParentFragment();
		while (fragment != null) {
			if (fragment instanceof MainActivityFragment) {
				action_forward = (ImageView) fragment.getView().findViewById(R.id.action_forward);
				action_forward.setVisibility(View.VISIBLE);
				action_forward.setImageResource(R.drawable.stack_icon);
				action_forward.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The reorder screen replaces that ancestor's fragment_content and goes on
						// the back stack, so Back returns from it; when this view is built again
						// with its rows kept, runUI applies the new order.
						Fragment fragment = getParentFragment();
						while (fragment != null) {
							if (fragment instanceof MainActivityFragment) {
								FragmentManager fragmentManager = fragment.getChildFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								DataReorderFragment nextFragment = DataReorderFragment.newInstance(DataReorderFragment.TAB_SPORTS_TALK);
								fragmentTransaction.replace(R.id.fragment_content, nextFragment).addToBackStack(null);
								fragmentTransaction.commit();
								break;
							}
							fragment = fragment.getParentFragment();
						}
					}
				});
				break;
			}
			fragment = fragment.getParentFragment();
		}
		// Runs on every view creation; a kept adapter is reused rather than fetched again.
		runUI();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewDestroyedCount++;
		if (action_forward != null) {
			// Restores the icon this screen changed; the click listener set in onCreateView is
			// left in place.
			action_forward.setImageResource(R.drawable.ic_share);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((MainActivityFragment) getParentFragment()).setDetailsFetcher(null);
	}

	@Override
	protected void onInternetChanged(boolean connected) {
		// On reconnect, rows are fetched if none exist; otherwise all rows are rebound, which
		// fetches the first page again for any row whose adapter is still missing or empty.
		if (connected) {
			showListOrError(true);
			if (sportCategoryFeedsRecycler == null) {
				runUI();
			} else
				sportCategoryFeedsRecycler.notifyDataSetChanged();
		} else {
			showListOrError(false);
		}
	}

	/**
	 * Empties and drops the rows, their cached post adapters and saved scroll states, so the next
	 * runUI starts from a fresh category request.
	 */
	private void cleanUpToRefresh() {
		if (sportCategoryFeedsRecycler != null) {
			sportCategoryFeedsRecycler.destroy();
		}
		sportCategoryFeedsRecycler = null;
	}

	/**
	 * Fetches categories when no rows exist; otherwise reapplies any changed saved order to the
	 * existing rows and sets their adapter again.
	 */
	private void runUI() {
		if (sportCategoryFeedsRecycler == null) {
			new GetSportCategoryFeeds(new GetDataResponse<List<SportsTalkFeed>>() {
				@Override
				public void onSuccess(List<SportsTalkFeed> data) {
					Helper.log("STF", " GetSportCategoryFeeds onTaskCompleted data is null " + (data == null));
					// Replies that arrive after the screen became invalid are dropped without
					// touching views.
					if (thisScreenIsInvalidNow()) {
						return;
					}
					showListOrError(true);
					if (data != null) {
						// The regex matches a single digit in braces, so a URL with
						// start={0}&end={1} becomes start=%s&end=%s, later filled by
						// GetFeedsForSportTask with the start and end index.
						for (SportsTalkFeed x : data) {
							// turn "{n}" placeholders into format specifiers for paging
							x.feedUrl = x.feedUrl.replaceAll("\\{[0-9]\\}", "%s");
							// Feed id 7 gets a fixed URL instead, which also carries two %s slots
							// for the paging indexes.
							if (x.id == 7) {
								x.feedUrl = "https://www.golfchannel" +
										".com/rss/?feedId=mobile&name=golftalkcentral&startIndex=%s&endIndex=%s&ver=4.0";
							}
						}
						// With no saved order, the server order is saved as the first one;
						// otherwise feeds are rebuilt in saved order, dropping feeds the saved
						// list lacks and saved ids with no feed. Saved [3, 1] with server [1, 2,
						// 3] gives [3, 1].
						orderedData = App.getApp().getOrderSportsTalkList();
						if (Helper.isEmpty(orderedData)) {
							List<SportsTalkFragment.IDataImpl> currentData = new ArrayList<>();
							for (SportsTalkFeed feed : data) {
								currentData.add(new SportsTalkFragment.IDataImpl(feed.title,
										feed.id));
							}
							App.getApp().addOrderSportsTalkList(currentData);
						} else {
							List<SportsTalkFeed> tempSports = new ArrayList<>();
							for (SportsTalkFragment.IDataImpl ordered : orderedData) {
								for (SportsTalkFeed feed : data) {
									if (ordered.feedId == feed.id) {
										tempSports.add(feed);
										break;
									}
								}
							}
							data = tempSports;
						}
						// The same row count also sizes the view cache in setUpMainAdapter.
						setUpMainAdapter(sportCategoryFeedsRecycler = new SportCategoryFeedsRecycler(data), data.size());
					}
				}

				@Override
				public void onError(VolleyError error) {
					if (thisScreenIsInvalidNow()) {
						return;
					}
					Helper.log("STF", " GetSportCategoryFeeds onError  " + error);
					// A missing connection, or any error while no rows are shown, brings up the
					// error view. Other errors leave the screen as it is.
					if (error instanceof NoConnectionError || sportCategoryFeedsRecycler == null) {
						showListOrError(false);
					}
				}

				@Override
				public void onError(int code, String message) {
					// This error form shows the error view only when the screen has no rows yet.
					if (!thisScreenIsInvalidNow() && sportCategoryFeedsRecycler == null) {
						showListOrError(false);
					}
				}
			}).getData();
		} else {
			// Same matching as in onSuccess: saved [2, 1] over rows [1, 2, 3] yields [2, 1],
			// dropping feed 3.
			List<SportsTalkFragment.IDataImpl> t = App.getApp().getOrderSportsTalkList();
			if (!Helper.isEmpty(t) && !t.equals(orderedData)) {
				orderedData = t;
				List<SportsTalkFeed> sports = sportCategoryFeedsRecycler.feedList;
				ArrayList<SportsTalkFeed> temp = new ArrayList<>();
				for (SportsTalkFragment.IDataImpl orderedData1 : orderedData) {
					for (SportsTalkFeed sportsTalkFeed : sports) {
						if (orderedData1.feedId == sportsTalkFeed.id) {
							temp.add(sportsTalkFeed);
							break;
						}
					}
				}
				sportCategoryFeedsRecycler.feedList = temp;
			}
			// Setting the adapter again rebinds every row, and the rebinds restore each row's
			// saved inner scroll state.
			setUpMainAdapter(sportCategoryFeedsRecycler, sportCategoryFeedsRecycler.getItemCount());
		}
	}

	private void setUpMainAdapter(SportCategoryFeedsRecycler recyclerAdapter, int size) {
		// A cache as large as the row count lets rows that scroll off and back be reused without
		// rebinding, so their inner lists keep their place.
		rowsRecyclerView.setItemViewCacheSize(size);
		rowsRecyclerView.setAdapter(recyclerAdapter);
		// Applied once after a return from the details screen, then cleared so later adapter
		// resets start at the top.
		if (rowViewState != null) {
			rowsRecyclerView.getLayoutManager().onRestoreInstanceState(rowViewState);
			rowViewState = null;
		}
	}

	/**
	 * Switches between the list and the error view and stops both spinners; in the error state
	 * swipeContainerLoadData is shown so a pull retries the fetch.
	 */
	private void showListOrError(boolean listVisible) {
		Helper.log("STF", " GetSportCategoryFeeds showListOrError  " + listVisible);
		loadingErrorTV.setVisibility(listVisible ? View.GONE : View.VISIBLE);
		if (null != swipeRefreshLayout) {
			swipeRefreshLayout.setRefreshing(false);
			swipeRefreshLayout.setVisibility(listVisible ? View.VISIBLE : View.GONE);
		}
		if (null != swipeContainerLoadData) {
			swipeContainerLoadData.setRefreshing(false);
			swipeContainerLoadData.setVisibility(listVisible ? View.GONE : View.VISIBLE);
		}
		rowsRecyclerView.setVisibility(listVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public MultimediaDetailsContainerFragment.MediaUnion getMediaUnionItem(int index) {
		// Requests the next page when the reader is within three posts of the end: with 20 posts,
		// index 17 gives 17 + 3 >= 20, so a request for items 20 to 40 starts. Null context and
		// map make the reply append to the pager's adapter.
		if (!loading && (index + 3) >= selectedFeedList.getCount()) {
			loading = true;
			GetFeedsForSportTask task = new GetFeedsForSportTask(selectedFeedList.parentContext.sportsTalkFeed.feedUrl,
					selectedFeedList.viewPager,
					selectedFeedList.getCount(), null, null, selectedFeedList.parentContext.sportsTalkFeed.id);
			task.getData();
		}
		// Copies the category's API URL, blog id and, when a sponsor exists, its ad template onto
		// the post itself before wrapping it.
		SportFeed sportFeed = selectedFeedList.feedList.get(index);
		sportFeed.apiUrl = selectedFeedList.parentContext.sportsTalkFeed.apiUrl;
		sportFeed.blogId = selectedFeedList.parentContext.sportsTalkFeed.blogId;
		if (selectedFeedList.parentContext.sportsTalkFeed.sponsor != null) {
			sportFeed.articleAdTagTemplate = selectedFeedList.parentContext.sportsTalkFeed.sponsor.articleAdTagTemplate;
		}
		return new MultimediaDetailsContainerFragment.MediaUnion(sportFeed);
	}

	@Override
	public int getMediaUnionItemCount() {
		// Returns 0 until a post has been tapped.
		return selectedFeedList != null ? selectedFeedList.getCount() : 0;
	}

	@Override
	public void onTabFragmentReSelected() {

	}

	@Override
	public void onTabFragmentSelected() {
		// Logs first, then returns unless rows exist and the saved order changed since it was last
		// applied.
		logAnalytics();
		if (sportCategoryFeedsRecycler == null || rowsRecyclerView == null || rowsRecyclerView.getAdapter() == null)
			return;
		List<SportsTalkFragment.IDataImpl> t = App.getApp().getOrderSportsTalkList();
		if (Helper.isEmpty(t) || t.equals(orderedData))
			return;
		if (rowsRecyclerView.getLayoutManager() != null) {
			// Both the outer and every inner scroll state are saved before the reorder, so the
			// rebound rows can restore them.
			rowViewState = rowsRecyclerView.getLayoutManager().onSaveInstanceState();
		}
		sportCategoryFeedsRecycler.storeRecyclerState();
		orderedData = t;
		List<SportsTalkFeed> sports = sportCategoryFeedsRecycler.feedList;
		ArrayList<SportsTalkFeed> temp = new ArrayList<>();
		for (SportsTalkFragment.IDataImpl orderedData1 : orderedData) {
			for (SportsTalkFeed sportsTalkFeed : sports) {
				if (orderedData1.feedId == sportsTalkFeed.id) {
					temp.add(sportsTalkFeed);
					break;
				}
			}
		}
		// Same matching as in runUI: saved entries with no matching feed are skipped, and feeds
		// missing from the saved list are dropped.
		sportCategoryFeedsRecycler.feedList = temp;
		rowsRecyclerView.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onTabFragmentUnSelected() {

	}

	private void logAnalytics() {
		MainActivityFragment fragment = (MainActivityFragment) getParentFragment();
		// Logs only when the parent tab is the selected one and this fragment is resumed; onResume
		// and onTabFragmentSelected both call this, covering either order of the two events.
		if (fragment != null && fragment.isSelectedTab() && isResumed) {
			AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
					.addAction("SportsTalk:Home")
					.addSection(TrackerTags.Section.SPORTS_TALK)
					.build());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		logAnalytics();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputed because the screen width changes with the configuration.
		width = 1.0f / (((float) getResources().getDisplayMetrics().widthPixels)
				/ getResources().getDimension(R.dimen.sports_talk_main_video_width));
		// Only an orientation change rebinds the rows; other configuration changes only update
		// width.
		if (startOrientation != newConfig.orientation) {
			if (rowsRecyclerView != null && rowsRecyclerView.getAdapter() != null) {
				rowsRecyclerView.getAdapter().notifyDataSetChanged();
			}
		}
		startOrientation = newConfig.orientation;
	}

	/**
	 * Holds one category row; feedUrl and feedId are set on every bind so the scroll listener
	 * always pages the feed now shown in the row.
	 */
	class SportCategoryFeedVH extends RecyclerView.ViewHolder {
		private TextView titleView;
		private RecyclerView viewPager;
		private String feedUrl;
		private int feedId;
		private View dividerLine, loading;
		private CustomTextView updatedTime;

		SportCategoryFeedVH(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.title);
			viewPager = itemView.findViewById(R.id.sports_item_posts_recycler);
			// Keeps up to 15 post views and snaps the list so a post aligns to its start edge
			// after a fling.
			viewPager.setItemViewCacheSize(15);
			viewPager.setLayoutManager(new ZoomOutRecyclerViewLayoutManager(viewPager.getContext()));
			new GravitySnapHelper(Gravity.START).attachToRecyclerView(viewPager);
			// Appends the next page starting at the current item count: with 20 posts the URL is
			// filled with 20 and 40. Null context and map make the task append to the existing
			// adapter.
			this.viewPager.addOnScrollListener(new TeamNewsFragment.EndlessRecyclerViewScrollListener((LinearLayoutManager) this.viewPager.getLayoutManager()) {
				@Override
				public void onLoadMore(int page, int totalItemsCount) {
					Helper.log("MemAnaa", " onLoadMore page " + totalItemsCount);
					GetFeedsForSportTask task = new GetFeedsForSportTask(SportCategoryFeedVH.this.feedUrl, SportCategoryFeedVH.this.viewPager,
							SportCategoryFeedVH.this.viewPager.getAdapter().getItemCount(), null, null, SportCategoryFeedVH.this.feedId);
					task.getData();
				}
			});
			loading = itemView.findViewById(R.id.feed_loading_icon);
			dividerLine = itemView.findViewById(R.id.divider_line);
			updatedTime = itemView.findViewById(R.id.updated_time);
		}
	}

	/**
	 * Posts of one category. Created by GetFeedsForSportTask.onSuccess for the first page, cached
	 * by feed id, and moved to whichever row holder shows that feed by updating viewPager.
	 */
	public class CustomPagerAdapter extends RecyclerView.Adapter<SportsTalkFragment2.ParticularFeedVH> {
		private ParentContext parentContext;
		private RecyclerView viewPager;
		private GlideRequests requestManager;
		private List<SportFeed> feedList = new ArrayList<>();

		/**
		 * Appends and announces only the new range: 20 existing posts plus 20 new ones inserts
		 * positions 20 to 39. A null or empty list changes nothing.
		 */
		void updateItems(List<SportFeed> feedList) {
			if (!Helper.isEmpty(feedList)) {
				int startIndex = this.feedList.size();
				this.feedList.addAll(feedList);
				notifyItemRangeInserted(startIndex, feedList.size());
			}
		}

		/**
		 * Copies the given posts into its own list, so appends never touch the caller's list.
		 */
		CustomPagerAdapter(List<SportFeed> feedList) {
			if (!Helper.isEmpty(feedList)) {
				this.feedList.addAll(feedList);
			}
			requestManager = ScoresGlide.with(SportsTalkFragment2.this);
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		@NonNull
		public ParticularFeedVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_sports_talk_post_item, parent, false);
			return new SportsTalkFragment2.ParticularFeedVH(itemView);
		}

		@Override
		public void onBindViewHolder(@NonNull ParticularFeedVH holder, int position) {
			SportFeed feed = feedList.get(position);
			holder.titleView.setText(Html.fromHtml(feed.title));
			holder.topView.setVisibility(feed.isATopStory ? View.VISIBLE : View.GONE);
			String imageLink = Helper.replaceImageUriParameter(feed.imageLink);
			// The image URL is stored on the view under the layout id as a tag key.
			holder.imageView.setTag(R.layout.fragment_sports_talk_post_item, imageLink);
			// The same default thumbnail shows while the image loads and when it fails.
			requestManager.load(imageLink)
					.transition(DrawableTransitionOptions.withCrossFade())
					.error(R.drawable.sportstalk_default_image_thumb)
					.placeholder(R.drawable.sportstalk_default_image_thumb)
					.into(holder.imageView);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves the outer and inner scroll positions so the rows come back where they
					// were after the details screen closes.
					rowViewState = rowsRecyclerView.getLayoutManager().onSaveInstanceState();
					sportCategoryFeedsRecycler.storeRecyclerState();
					// Makes this row's adapter the source for getMediaUnionItem and re-registers
					// this fragment as the details fetcher.
					selectedFeedList = CustomPagerAdapter.this;
					((MainActivityFragment) getParentFragment()).setDetailsFetcher(SportsTalkFragment2.this);
					MultimediaDetailsContainerFragment.trackerEventBuilderSTab = new TrackerEvent.TrackerEventBuilder()
							.addSection(TrackerTags.Section.SPORTS_TALK)
							.addAction(String.format("SportsTalk:%s", parentContext.sportsTalkFeed.title))
							.addActionName("News")
							.addSubSection(TrackerTags.SubSection.ARTICLE);
					// The adapter position is read at click time rather than captured at bind
					// time, because posts may have been inserted since the bind.
					feedSelectionListener.onSportFeedSelected(parentContext.sportsTalkFeed,
							feedList.get(holder.getAdapterPosition()),
							holder.getAdapterPosition());
				}
			});
		}

		@Override
		public void onViewRecycled(@NonNull ParticularFeedVH holder) {
			// Clears the pending image load so a reused holder never receives an image meant for
			// its previous post.
			ScoresGlide.with(SportsTalkFragment2.this).clear(holder.imageView);
			super.onViewRecycled(holder);
		}

		@Override
		public int getItemCount() {
			return feedList != null ? feedList.size() : 0;
		}

		/**
		 * getMediaUnionItem and the paging code call this alias.
		 */
		public int getCount() {
			return getItemCount();
		}
	}

	class ParticularFeedVH extends RecyclerView.ViewHolder {
		private TextView titleView, topView;
		private ImageView imageView;

		ParticularFeedVH(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.post_title);
			imageView = itemView.findViewById(R.id.post_image);
			topView = itemView.findViewById(R.id.post_top);
		}
	}

	/**
	 * Set only on a row's first page request, where onSuccess needs it to build and cache the
	 * adapter; paging requests pass null. Rows pass the feed id as position.
	 */
	static class ParentContext {
		SportsTalkFeed sportsTalkFeed;
		int position;

		ParentContext(SportsTalkFeed sportsTalkFeed, int position) {
			this.sportsTalkFeed = sportsTalkFeed;
			this.position = position;
		}
	}

	class GetFeedsForSportTask extends GetFeedsForSportCategoryVolley {
		private static final int PAGE_SIZE = 20;

		RecyclerView viewPager;
		ParentContext parentContext;
		SparseArray<SportsTalkFragment2.CustomPagerAdapter> sportsSparse;

		GetFeedsForSportTask(String postUrl, RecyclerView viewPager, int startIndex, ParentContext parentContext, SparseArray<SportsTalkFragment2
				.CustomPagerAdapter>
									 sportsSparse, int id) {
			// Fills the URL's two slots with the start and end index: start 0 gives 0 and 20. Any
			// arguments beyond the URL's slots are ignored by String.format.
			super(String.format(postUrl, startIndex, startIndex + PAGE_SIZE), id, null);
			this.viewPager = viewPager;
			this.parentContext = parentContext;
			this.sportsSparse = sportsSparse;
		}

		@Override
		public void onSuccess(List<SportFeed> data) {
			if (thisScreenIsInvalidNow()) {
				return;
			}
			loading = false;
			// The adapter is read from the pager at reply time, so a later page lands in whatever
			// adapter that pager holds then.
			SportsTalkFragment2.CustomPagerAdapter recyclerAdapter = (SportsTalkFragment2.CustomPagerAdapter) viewPager.getAdapter();
			// A later page (no parentContext) whose pager has lost its adapter has nothing to
			// append to.
			if (recyclerAdapter == null && parentContext == null) {
				return;
			}
			// First page: creates the adapter, links it to its category and pager, and caches it
			// by feed id so later binds of that row reuse it.
			if (recyclerAdapter == null) {
				recyclerAdapter = new SportsTalkFragment2.CustomPagerAdapter(data);
				recyclerAdapter.parentContext = parentContext;
				recyclerAdapter.viewPager = viewPager;
				viewPager.setAdapter(recyclerAdapter);
				sportsSparse.put(parentContext.sportsTalkFeed.id, recyclerAdapter);
			} else {
				recyclerAdapter.updateItems(data);
			}
		}
	}

	/**
	 * Page based loading for a ViewPager, using the same threshold idea as the row scroll
	 * listener.
	 */
	abstract class EndlessViewPagerScroller implements ViewPager.OnPageChangeListener {
		// The minimum amount of items to have below your current scroll position
		// before loading more.
		private static final int visibleThreshold = 3;
		// The current offset index of data you have loaded
		private int currentPage = 0;
		// The total number of items in the dataset after the last load
		private int previousTotalItemCount = 0;
		// True if we are still waiting for the last set of data to load.
		private boolean loading = true;
		// Sets the starting page index
		private int startingPageIndex = 0;
		// Store a reference to the ViewPager
		private ViewPager viewPager;

		public EndlessViewPagerScroller(ViewPager viewPager) {
			this.viewPager = viewPager;
		}

		// This happens many times a second during a scroll, so be wary of the
		// code you place here.
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// Called when a new page becomes selected.
		@Override
		public void onPageSelected(int position) {
			int totalItemCount = viewPager.getAdapter().getCount();
			// If the total item count shrank, assume the list is invalidated
			// and should be reset back to initial state
			if (totalItemCount < previousTotalItemCount) {
				this.currentPage = this.startingPageIndex;
				this.previousTotalItemCount = totalItemCount;
				if (totalItemCount == 0) {
					this.loading = true;
				}
			}
			// If it's still loading, we check to see if the dataset count has
			// changed, if so we conclude it has finished loading and update the total item count.
			if (loading && totalItemCount > previousTotalItemCount) {
				loading = false;
				previousTotalItemCount = totalItemCount;
			}

			// If it isn't currently loading, we check to see if we have breached
			// the visibleThreshold and need to reload more data.
			// If we do need to reload some more data, we execute onLoadMore to fetch the data.
			if (!loading && (totalItemCount - 2) <= (position + visibleThreshold)) {
				// With 20 items, 20 - 2 <= position + 3 holds from position 15 on. Offline,
				// nothing is requested and loading stays false, so the next page change checks
				// again.
				if (Helper.isInternetConnected()) {
					currentPage++;
					onLoadMore(currentPage, totalItemCount);
					loading = true;
				}
			}
		}

		// Called when the scroll state changes:
		// SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		// Defines the process for actually loading more data based on page
		public abstract void onLoadMore(int page, int totalItemsCount);
	}


	/**
	 * Adapter of the category rows. It owns the cached post adapters and saved inner scroll
	 * states, both keyed by feed id, plus one view pool shared by every row's post list.
	 */
	class SportCategoryFeedsRecycler extends RecyclerView.Adapter<SportCategoryFeedVH> {
		private List<SportsTalkFeed> feedList;
		private SparseArray<CustomPagerAdapter> sportsSparse;
		private SparseArray<Parcelable> sportsStatesSparse;
		RecyclerView.RecycledViewPool viewPool;

		/**
		 * Empties and drops all lists, so getItemCount returns 0 afterward.
		 */
		private void destroy() {
			if (feedList != null) {
				feedList.clear();
				notifyDataSetChanged();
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


		/**
		 * Replaces any earlier snapshot with each cached adapter's current scroll state, read from
		 * the pager it was last bound to and keyed by feed id.
		 */
		private void storeRecyclerState() {
			sportsStatesSparse = new SparseArray<>(sportsSparse.size());
			for (int index = 0; index < sportsSparse.size(); index++) {
				SportsTalkFragment2.CustomPagerAdapter adapter = sportsSparse.valueAt(index);
				if (adapter != null) {
					Parcelable parcelable = adapter.viewPager.getLayoutManager().onSaveInstanceState();
					sportsStatesSparse.put(adapter.parentContext.sportsTalkFeed.id, parcelable);
				}
			}
		}

		private SportCategoryFeedsRecycler(List<SportsTalkFeed> feedList) {
			this.feedList = feedList;
			sportsSparse = new SparseArray<>(this.feedList.size());
			// Sharing one pool lets post views leave one row and be reused in another.
			viewPool = new RecyclerView.RecycledViewPool();
		}

		@NonNull
		@Override
		public SportCategoryFeedVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			SportCategoryFeedVH holder = new SportCategoryFeedVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_sports_talk_list_item, parent, false));
			// All rows draw post views from the same pool created in the constructor.
			holder.viewPager.setRecycledViewPool(viewPool);
			return holder;
		}

		@Override
		public void onBindViewHolder(@NonNull final SportCategoryFeedVH holder, int position) {
			final SportsTalkFeed feed = feedList.get(position);
			// Every row but the last shows a divider: with 5 rows, positions 0 to 3 do.
			boolean dividerToShow = (position) + 1 < feedList.size();
			holder.dividerLine.setVisibility(dividerToShow ? View.VISIBLE : View.GONE);
			holder.feedUrl = feed.feedUrl;
			holder.feedId = feed.id;
			holder.titleView.setText(feedList.get(position).title);
			// Detach the previous adapter first, so a recycled row never shows another feed's
			// posts while this one loads. Its scroll is read before it is detached.
			RecyclerView.Adapter previousAdapter = holder.viewPager.getAdapter();
			Parcelable previousState = holder.viewPager.getLayoutManager() != null
					? holder.viewPager.getLayoutManager().onSaveInstanceState() : null;
			holder.viewPager.setAdapter(null);
			SportsTalkFragment2.CustomPagerAdapter recyclerAdapter = sportsSparse.get(feed.id);
			// A missing or empty adapter means the first page must be fetched; the loading icon
			// stays up until the reply.
			if (recyclerAdapter == null || recyclerAdapter.getCount() < 1) {
				holder.loading.setVisibility(View.VISIBLE);
				// The holder may be rebound before the reply comes back, so the reply checks the
				// holder's current feed id against the feed captured here.
				new GetFeedsForSportTask(holder.feedUrl, holder.viewPager, 0, new ParentContext(feed, feed.id), sportsSparse, holder.feedId) {
					@Override
					public void onSuccess(List<SportFeed> data) {
						// The row now shows another feed, so this reply is not applied to it.
						if (holder.feedId != feed.id) {
							// The icon is hidden here only when the row already shows some
							// adapter; otherwise the current feed's own request hides it.
							if (holder.viewPager.getAdapter() != null) {
								holder.loading.setVisibility(View.GONE);
							}
							return;
						}
						// The base handler caches the adapter and attaches it; the update time
						// then comes from the first post.
						super.onSuccess(data);
						if (!Helper.isEmpty(data)) {
							SportFeed sportFeed = data.get(0);
							holder.updatedTime.setText(LibHelper.getLastUpdatedTime(sportFeed.updatedDate));
						}
						holder.loading.setVisibility(View.GONE);
					}
				}.getData();
			} else {
				// Scroll state comes first from the saved snapshot, removed once used; else from
				// this holder if it held the same adapter; else from the pager the adapter was
				// last on.
				Parcelable parcelable = null;
				if (!Helper.isEmpty(sportsStatesSparse)) {
					parcelable = sportsStatesSparse.get(feed.id);
					sportsStatesSparse.remove(feed.id);
				} else if (recyclerAdapter == previousAdapter) {
					parcelable = previousState;
				} else if (recyclerAdapter.viewPager.getLayoutManager() != null) {
					parcelable = recyclerAdapter.viewPager.getLayoutManager().onSaveInstanceState();
				}
				// The adapter now belongs to this holder's pager, which storeRecyclerState and
				// later binds read.
				recyclerAdapter.viewPager = holder.viewPager;
				holder.viewPager.setAdapter(recyclerAdapter);
				if (parcelable != null) {
					if (holder.viewPager.getLayoutManager() != null) {
						holder.viewPager.getLayoutManager().onRestoreInstanceState(parcelable);
					}
				}
				// The update time comes from the first cached post, and is left as it was when the
				// adapter has none.
				if (Helper.isEmpty(recyclerAdapter.feedList)) {
					return;
				}
				SportFeed sportFeed = recyclerAdapter.feedList.get(0);
				holder.updatedTime.setText(LibHelper.getLastUpdatedTime(sportFeed.updatedDate));
			}
		}

		@Override
		public int getItemCount() {
			return feedList == null ? 0 : feedList.size();
		}

		@Override
		public void onViewDetachedFromWindow(@NonNull SportCategoryFeedVH holder) {
			super.onViewDetachedFromWindow(holder);
		}

		@Override
		public void onViewAttachedToWindow(@NonNull SportCategoryFeedVH holder) {
			super.onViewAttachedToWindow(holder);
			SportsTalkFragment2.CustomPagerAdapter adapter = (SportsTalkFragment2.CustomPagerAdapter) holder.viewPager.getAdapter();
		}

		@Override
		public String toString() {
			// Diagnostic text: row count, view create and destroy counts, the saved order setting,
			// login state and tablet flag.
			return super.toString() + " C " + (feedList == null ? "NULL" : feedList.size())
					+ " VC " + viewCreatedCount + " VD " + viewDestroyedCount
					+ " " + App.getApp().getInvisibleSetting("order_sports_talk", "[]")
					+ " U " + UserSettingsPref.getInstance().isUserLoggedIn()
					+ " D " + App.getApp().isTablet();
		}
	}
}
