/*
 * Shows a vertical list of sports-talk categories, each row holding a horizontally paged carousel
 * of articles that is loaded twenty items at a time. runUI fetches the category list, orders it by
 * the user's saved order from App, and installs SportCategoryFeedsRecycler. Each bound row fetches
 * its first page through GetFeedsForSportTask and caches the resulting CustomPagerAdapter by feed
 * id, and EndlessViewPagerScroller requests further pages near the end of a row. Tapping an
 * article saves the list and pager positions, records the tapped adapter as selectedFeedList and
 * passes the feed to the parent listener; the details screen then reads items, and triggers more
 * loading, through getMediaUnionItem. Reordering happens in DataReorderFragment and is applied
 * when the rows are set up again or this tab is reselected.
 */
package com.zalsavan.addison.activity.sports_talk;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.favorites.DataReorderFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.data.GetFeedsForSportCategoryVolley;
import com.zalsavan.addison.task.GetSportCategoryFeeds;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.ui.ZoomOutPageTransformer;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.sportstalk.SportFeed;
import com.zalsavan.libaddison.model.sportstalk.SportsTalkFeed;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Must be nested in a parent fragment that is a MainActivityFragment implementing
 * ISportFeedSelectionListener; onCreate, onDestroy and the page click handler cast
 * getParentFragment() to these types, and the casts throw ClassCastException otherwise.
 */
public class SportsTalkFragment extends BaseAddisonFragment implements
                                            MultimediaDetailsContainerFragment.DetailsFetcher,
                                            MainActivity.ITabFragmentSelectionChanged
{

	private RecyclerView rowsRecyclerView;
	SwipeRefreshLayout swipeRefreshLayout;
	SwipeRefreshLayout swipeContainerLoadData;
	/**
	 * Null until the first category fetch succeeds, and null again after a refresh drops it. runUI
	 * uses null to choose between fetching and reusing, so loaded pages are kept when only the
	 * view is recreated.
	 */
	private SportCategoryFeedsRecycler sportCategoryFeedsRecycler;
	/**
	 * Pager adapter of the row whose article was last tapped; getMediaUnionItem and
	 * getMediaUnionItemCount read from it, and it stays null until the first tap.
	 */
	private CustomPagerAdapter selectedFeedList;

	private CustomTextView loadingErrorTV;
	/**
	 * Fraction of the pager's width that each page takes, returned by getPageWidth and recomputed
	 * on configuration changes.
	 */
	private float width;

	/**
	 * Feed order last applied to the rows; it is compared with App's stored order to detect a
	 * reorder.
	 */
	private List<IDataImpl> orderedData;

	/**
	 * Scroll state of the row list, saved before leaving for an article or before reordering;
	 * setUpMainAdapter restores it once and then clears it.
	 */
	private Parcelable rowViewState;
	/**
	 * Orientation at view creation or at the last configuration change, so onConfigurationChanged
	 * rebinds rows only on an actual rotation.
	 */
	private int startOrientation;

	public static SportsTalkFragment newInstance(int sectionNumber)
	{
		return new SportsTalkFragment();
	}

	public SportsTalkFragment()
	{
	}

	/**
	 * Implemented by the parent fragment; this class calls only the overload that takes the parent
	 * category, the tapped article and its page index.
	 */
	public static interface ISportFeedSelectionListener
	{
		public void onSportFeedSelected(SportFeed feed, int feedPosition, boolean isLastOneLoaded);

		public void onSportFeedSelected(SportsTalkFeed parentFeed, SportFeed childFeed, int childPosition);

		public void onNewPageLoaded();
	}

	private ISportFeedSelectionListener feedSelectionListener;
	private ImageView action_forward;

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The fetcher is registered here and cleared again in onDestroy.
		feedSelectionListener = (ISportFeedSelectionListener) getParentFragment();
		((MainActivityFragment) getParentFragment()).setDetailsFetcher(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		startOrientation = getResources().getConfiguration().orientation;
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_sportstalk, container, false);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);

		if (swipeRefreshLayout != null) {
			// When offline, a swipe only stops the spinner; otherwise the cached adapter and all
			// its pager adapters are dropped and the categories are fetched again.
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
			{
				@Override
				public void onRefresh()
				{
					if (Helper.isInternetConnected()) {
						cleanUpToRefresh();
						runUI();
					} else {
						swipeRefreshLayout.setRefreshing(false);
					}
				}
			});
		}
		rowsRecyclerView = (RecyclerView) rootView.findViewById(R.id.sports_talk_recycler);

		loadingErrorTV = (CustomTextView) rootView.findViewById(R.id.tv_load_data_error);
		swipeContainerLoadData = (SwipeRefreshLayout) rootView.findViewById(R.id
				                                                                    .swipeContainerLoadData);
		if (swipeContainerLoadData != null) {
			// Same refresh behavior for the swipe container around the error message, which
			// showListOrError shows while the list is hidden.
			swipeContainerLoadData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
			{
				@Override
				public void onRefresh()
				{
					if (Helper.isInternetConnected()) {
						cleanUpToRefresh();
						runUI();
					} else {
						swipeContainerLoadData.setRefreshing(false);
					}
				}
			});
		}

		// Page width as a fraction of the screen width: for example, a 1080 px screen and a 540 px
		// dimension give 1 / (1080 / 540) = 0.5, so two pages fit across.
		width = 1f / (getResources().getDisplayMetrics().widthPixels / getResources()
																  .getDimension
																		   (R.dimen
																				    .sports_talk_main_video_width));

		// The forward icon lives in the view of the nearest MainActivityFragment ancestor, so the
		// parent chain is walked up until one is found.
		Fragment parent = getParentFragment();
		while ((parent != null) && !(parent instanceof MainActivityFragment)) {
			parent = parent.getParentFragment();
		}
		if (parent != null) {
			final View parentRootView = parent.getView();

			action_forward = (ImageView) parentRootView.findViewById(R.id.action_forward);
			// Shown with the stack icon while this view exists; onDestroyView switches the image
			// back to the share icon.
			action_forward.setVisibility(View.VISIBLE);
			action_forward.setImageResource(R.drawable.stack_icon);
			action_forward.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Fragment parent = getParentFragment();
					while ((parent != null) && !(parent instanceof MainActivityFragment)) {
						parent = parent.getParentFragment();
					}
					if (parent != null) {
						// The reorder screen replaces the ancestor's content and goes on the back
						// stack, so back pops it; the new order is read from App when the rows are
						// set up again.
						FragmentTransaction transaction = parent.getChildFragmentManager()
						                                        .beginTransaction();
						DataReorderFragment fragment = DataReorderFragment.newInstance(DataReorderFragment.TAB_SPORTS_TALK);
						transaction.replace(R.id.fragment_content, fragment)
						           .addToBackStack(null);
						transaction.commit();
					}
				}
			});
		}
		// Called on every view creation; if the adapter survived from an earlier view, runUI
		// reattaches it instead of fetching again.
		runUI();
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (action_forward != null) {
			action_forward.setImageResource(R.drawable.ic_share);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		((MainActivityFragment) getParentFragment()).setDetailsFetcher(null);
	}

	@Override
	protected void onInternetChanged(boolean connected)
	{
		if (connected) {
			showListOrError(true);
			// On reconnection with rows already present, notifyDataSetChanged rebinds them, and
			// onBindViewHolder fetches again for any row whose adapter is missing or empty.
			if (sportCategoryFeedsRecycler == null) {
				runUI();
			} else {
				sportCategoryFeedsRecycler.notifyDataSetChanged();
			}
		} else {
			showListOrError(false);
		}
	}

	private void cleanUpToRefresh()
	{
		// destroy clears the lists and caches the adapter owns; nulling the field makes the next
		// runUI fetch from scratch.
		if (sportCategoryFeedsRecycler != null) {
			sportCategoryFeedsRecycler.destroy();
		}
		sportCategoryFeedsRecycler = null;
	}

	private void runUI()
	{
		// Null means nothing has loaded yet or a refresh just cleared it, so the category list is
		// requested.
		if (sportCategoryFeedsRecycler == null) {
			new GetSportCategoryFeeds(new GetDataResponse<List<SportsTalkFeed>>()
			{
				@Override
				public void onSuccess(List<SportsTalkFeed> data)
				{
					Helper.log("STF", " GetSportCategoryFeeds onTaskCompleted data is null " + (data == null));
					// The response can arrive after the view is gone, and it is then ignored.
					if (thisScreenIsInvalidNow()) {
						return;
					}

					showListOrError(true);

					if (data != null) {
						for (SportsTalkFeed feeder : data) {
							// Numbered placeholders such as {0} and {1} become %s, so
							// GetFeedsForSportTask can fill them with String.format; start 0 fills
							// in 0 and 20.
							feeder.feedUrl = feeder.feedUrl.replaceAll("\\{[0-9]\\}", "%s");

							// golf feed always uses a fixed url
							if (feeder.id == 7) {
								// This assignment runs after the placeholder rewrite, so its
								// template must already use %s for the start and end index.
								feeder.feedUrl = "https://www.golfchannel.com/rss/?feedId=mobile&name=golftalkcentral&startIndex=%s&endIndex=%s&ver=4.0";
							}
						}
						orderedData = App.getApp().getOrderSportsTalkList();
						// With no saved order, the server order becomes the stored initial order
						// and the data keeps that order.
						if (Helper.isEmpty(orderedData)) {
							List<IDataImpl> temp = new ArrayList<>();
							for (SportsTalkFeed item : data) {
								temp.add(new IDataImpl(item.title, item.id));
							}
							App.getApp().addOrderSportsTalkList(temp);
						} else {
							// Rebuilds the list in the saved order by feed id: saved [3, 1] with
							// data [1, 2, 3] gives [3, 1]. Feeds missing from the saved order are
							// left out, and saved ids not found in the data are skipped.
							ArrayList<SportsTalkFeed> temp = new ArrayList<>();
							for (IDataImpl item : orderedData) {
								for (SportsTalkFeed x : data) {
									if (item.feedId == x.id) {
										temp.add(x);
										break;
									}
								}
							}
							data = temp;
						}

						setUpMainAdapter(sportCategoryFeedsRecycler = new SportCategoryFeedsRecycler(data), data
								.size());
					}
				}

				@Override
				public void onError(VolleyError error)
				{
					if (thisScreenIsInvalidNow()) {
						return;
					}
					Helper.log("STF", " GetSportCategoryFeeds onError  " + error);
					// Only a missing connection switches to the error view; other failures leave
					// the screen unchanged.
					if (error instanceof NoConnectionError) {
						showListOrError(false);
					}
				}

				@Override
				public void onError(int statusCode, String errorMessage)
				{

				}
			}).getData();

		} else {
			// Reuse path: if the stored order changed since it was last applied, the existing
			// feeds are resorted by feed id before the adapter is reattached.
			List<IDataImpl> temp = App.getApp().getOrderSportsTalkList();
			if (!Helper.isEmpty(temp) && !temp.equals(orderedData)) {
				orderedData = temp;
				List<SportsTalkFeed> data = sportCategoryFeedsRecycler.feedList;
				List<SportsTalkFeed> sorted = new ArrayList<>();
				for (IDataImpl item : orderedData) {
					for (SportsTalkFeed x : data) {
						if (item.feedId == x.id) {
							sorted.add(x);
							break;
						}
					}
				}
				sportCategoryFeedsRecycler.feedList = sorted;
			}
			setUpMainAdapter(sportCategoryFeedsRecycler, sportCategoryFeedsRecycler.getItemCount());
		}
	}

	private void setUpMainAdapter(SportCategoryFeedsRecycler adapter, int size)
	{
		// The item view cache is sized to the row count, so rows scrolled off keep their bound
		// pagers instead of being rebound.
		rowsRecyclerView.setItemViewCacheSize(size);
		rowsRecyclerView.setAdapter(adapter);

		// The saved scroll state is applied once, after the adapter is set, and then dropped so it
		// is not reapplied on a later setup.
		if (rowViewState != null) {
			rowsRecyclerView.getLayoutManager().onRestoreInstanceState(rowViewState);
			rowViewState = null;
		}
	}

	/**
	 * true shows the list and its swipe container; false shows the error text and its own swipe
	 * container. Both refresh spinners are stopped either way.
	 */
	private void showListOrError(boolean show)
	{
		Helper.log("STF", " GetSportCategoryFeeds showListOrError  " + show);
		loadingErrorTV.setVisibility(show ? View.GONE : View.VISIBLE);
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
			swipeRefreshLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		}

		if (swipeContainerLoadData != null) {
			swipeContainerLoadData.setRefreshing(false);
			swipeContainerLoadData.setVisibility(show ? View.GONE : View.VISIBLE);
		}

		rowsRecyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Rebuilds the URL with each existing query parameter either replaced from params or kept:
	 * ?w=100&h=50&q=1 becomes ?w=410&h=231&q=1. Keys in params that the URL lacks are not added, a
	 * repeated key is kept once with its first value, and any exception yields an empty string,
	 * which the caller treats as no image.
	 */
	private static String replaceUriParameter(String urlString, Map<String, String> params)
	{
		String result = "";
		try {
			final Uri uri = Uri.parse(urlString);
			final Set<String> keys = uri.getQueryParameterNames();
			final Uri.Builder uriBuilder = uri.buildUpon().clearQuery();
			for (String key : keys) {
				uriBuilder.appendQueryParameter(key,
				                                params.containsKey(key) ? params.get(key) : uri
						                                .getQueryParameter
								                                (key));
			}
			result = uriBuilder.build().toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public MultimediaDetailsContainerFragment.MediaUnion getMediaUnionItem(int position)
	{
		// When the requested position is within three of the end and no fetch is pending, the next
		// page is requested: with 20 items, position 17 gives 20 >= 20 and asks for items 20 to
		// 40. The task has no ParentContext, so its result is appended only if the pager still
		// holds this same adapter for the same feed.
		if (!loading && (position + 3) >= selectedFeedList.getCount()) {
			loading = true;
			new GetFeedsForSportTask(selectedFeedList.parentContext.sportsTalkFeed.feedUrl, selectedFeedList
					.viewPager, selectedFeedList.getCount(), null, null, selectedFeedList
					.parentContext.sportsTalkFeed.id).getData();
		}
		// Each item gets the category's apiUrl and blogId, plus the sponsor's ad template when a
		// sponsor exists, before it is wrapped in a MediaUnion.
		SportFeed sportFeed = selectedFeedList.feedList.get(position);
		sportFeed.apiUrl = selectedFeedList.parentContext.sportsTalkFeed.apiUrl;
		sportFeed.blogId = selectedFeedList.parentContext.sportsTalkFeed.blogId;
		if(selectedFeedList.parentContext.sportsTalkFeed.sponsor != null) {
			sportFeed.articleAdTagTemplate = selectedFeedList.parentContext.sportsTalkFeed.sponsor.articleAdTagTemplate;
		}
		return new MultimediaDetailsContainerFragment.MediaUnion(sportFeed);
	}

	@Override
	public int getMediaUnionItemCount()
	{
		return (selectedFeedList != null) ? selectedFeedList.getCount() : 0;
	}

	/**
	 * Fragment-level guard for getMediaUnionItem. It is cleared when any GetFeedsForSportTask
	 * succeeds, including row loads, and is separate from the scroller's own flag.
	 */
	private boolean loading;

	/**
	 * Tracks a pager's item count and requests the next page once the selected page is near the
	 * end, then waits until the count grows before asking again.
	 */
	abstract class EndlessViewPagerScroller implements ViewPager.OnPageChangeListener {

		private ViewPager viewPager;
		// The current offset index of data you have loaded
		private int currentPage = 0;
		// The total number of items in the data set after the last load
		private int previousTotalItemCount = 0;
		// True if we are still waiting for the last set of data to load.
		private boolean loading = true;

		private final int visibleThreshold = 3;
		// Sets the starting page index
		private int startingPageIndex = 0;

		public EndlessViewPagerScroller(ViewPager viewPager)
		{
			this.viewPager = viewPager;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			// If the total item count dropped below the previous one, assume the
			// list is invalidated and should be reset back to initial state
			int totalItemCount = viewPager.getAdapter().getCount();
			if (totalItemCount < previousTotalItemCount) {
				this.currentPage = this.startingPageIndex;
				this.previousTotalItemCount = totalItemCount;
				if (totalItemCount == 0) { this.loading = true; }
			}
			// If it's still loading, we check to see if the dataset count has
			// changed, if so we conclude it has finished loading and update the
			// total item count.
			if (loading && (totalItemCount > previousTotalItemCount)) {
				// The first selection after items appear also clears the initial true state: a
				// previous count of 0 and 20 items give loading false and a previous count of 20.
				loading = false;
				previousTotalItemCount = totalItemCount;
			}

			// If it isn't currently loading, we check to see if we have breached
			// the visibleThreshold and need to reload more data.
			// If we do need to reload some more data, we execute onLoadMore to fetch the data.
			if (!loading && ((totalItemCount - 2) <= (position + visibleThreshold))
					&& Helper.isInternetConnected()) {
				// Reached when position + 3 >= count - 2, that is, within five pages of the end:
				// with 20 items, selecting page 15 triggers it. While offline nothing is requested
				// and loading stays false, so a later selection tries again.
				currentPage++;
				onLoadMore(currentPage, totalItemCount);
				loading = true;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		public abstract void onLoadMore(int page, int totalItemsCount);
	}

	/**
	 * Fetches one page of a category's articles and either creates the row's pager adapter or
	 * appends to the current one.
	 */
	class GetFeedsForSportTask extends GetFeedsForSportCategoryVolley
	{
		ViewPager viewPager;
		ParentContext parentContext;
		CustomPagerAdapter requestAdapter;
		int requestFeedId;
		SparseArray<CustomPagerAdapter> sportsSparse;

		/**
		 * Each request asks for this many items past start, so start 40 formats the URL with 40
		 * and 60.
		 */
		private static final int PAGE_SIZE = 20;

		public GetFeedsForSportTask(String url, final ViewPager viewPager, int start,
		                            ParentContext parentContext,
		                            SparseArray<CustomPagerAdapter> sportsSparse, final int feedId)
		{
			super(String.format(url, start, (start + PAGE_SIZE)), feedId, null);
			this.viewPager = viewPager;
			this.parentContext = parentContext;
			this.sportsSparse = sportsSparse;
			// The adapter present when the request is made; paging results are compared against
			// it, so a result for a pager that has since been rebound to another adapter is
			// dropped.
			this.requestAdapter = (CustomPagerAdapter) viewPager.getAdapter();
			this.requestFeedId = feedId;
		}

		@Override
		public void onSuccess(List<SportFeed> data)
		{
			if (thisScreenIsInvalidNow()) {
				return;
			}

			// Cleared before the staleness check, so even a discarded result lets
			// getMediaUnionItem request again.
			loading = false;
			CustomPagerAdapter adapter = (CustomPagerAdapter) viewPager.getAdapter();
			// A response is applied only if the pager still shows what it was requested for.
			if ((parentContext != null) ? (viewPager.getTag() != parentContext)
					: (adapter == null || adapter != requestAdapter
							|| adapter.parentContext.sportsTalkFeed.id != requestFeedId)) {
				return;
			}
			// A null adapter passes the check above only on the ParentContext path. There the
			// first page creates the adapter and caches it in sportsSparse under the feed id, so
			// later bindings reuse it.
			if (adapter == null) {
				adapter = new CustomPagerAdapter(viewPager.getContext(), data);
				adapter.parentContext = parentContext;
				adapter.viewPager = viewPager;
				viewPager.setAdapter(adapter);
				sportsSparse.put(parentContext.sportsTalkFeed.id, adapter);
			} else {
				adapter.updateItems(data);
			}
		}
	}

	/**
	 * Identity token for one row fetch. It is set as the pager's tag and compared by reference, so
	 * rebinding the holder with a new context makes earlier responses stale.
	 */
	static class ParentContext
	{
		int position;
		SportsTalkFeed sportsTalkFeed;

		ParentContext(SportsTalkFeed sportsTalkFeed, int position)
		{
			this.sportsTalkFeed = sportsTalkFeed;
			this.position = position;
		}
	}

	class SportCategoryFeedsRecycler extends RecyclerView.Adapter<SportCategoryFeedVH>
	{

		private List<SportsTalkFeed> feedList;
		/**
		 * Maps each feed id to that row's pager adapter, so pages already loaded survive row
		 * recycling and are reattached on rebind.
		 */
		private SparseArray<CustomPagerAdapter> sportsSparse;

		/**
		 * Pager states keyed by feed id, saved by storeRecyclerState and consumed entry by entry
		 * in onBindViewHolder.
		 */
		private SparseArray<Parcelable> sportsStatesSparse;

		private void destroy()
		{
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

		private void storeRecyclerState()
		{
			// Reads each cached adapter's last attached pager, so a row scrolled off screen still
			// contributes the state of the pager it used last.
			sportsStatesSparse = new SparseArray<>(sportsSparse.size());
			for (int i = 0; i < sportsSparse.size(); i++) {
				CustomPagerAdapter adapter = sportsSparse.valueAt(i);
				if (adapter != null) {
					sportsStatesSparse.put(adapter.parentContext.sportsTalkFeed.id, adapter
							.viewPager.onSaveInstanceState());
				}
			}
		}

		private SportCategoryFeedsRecycler(List<SportsTalkFeed> data)
		{
			feedList = data;
			// The data list is kept rather than copied, so destroy clears the caller's list.
			sportsSparse = new SparseArray<>(feedList.size());
		}

		@Override
		public SportCategoryFeedVH onCreateViewHolder(ViewGroup parent, int viewType)
		{
			SportCategoryFeedVH holder = new SportCategoryFeedVH(LayoutInflater.from(parent
					.getContext())
			                                                                    .inflate
					                                                                           (R
							                                                                            .layout
							                                                                            .fragment_sports_talk_list_item,
					                                                                            parent,
					                                                                            false));

			return holder;
		}

		@Override
		public void onBindViewHolder(SportCategoryFeedVH holder, int position)
		{
			SportsTalkFeed sportFeed = feedList.get(position);
			// The divider is hidden under the last row.
			boolean hasNextItem = (position + 1) < feedList.size();
			holder.dividerLine.setVisibility(hasNextItem ? View.VISIBLE : View.GONE);
			holder.feedUrl = sportFeed.feedUrl;
			holder.feedId = sportFeed.id;
			holder.titleView.setText(feedList.get(position).title);
			// Taken before the adapter is detached, because setAdapter(null) would lose the page
			// position, and only when this holder already showed this row's adapter.
			Parcelable boundState = (holder.viewPager.getAdapter() == sportsSparse.get(sportFeed.id))
					? holder.viewPager.onSaveInstanceState() : null;
			holder.viewPager.setAdapter(null);
			// Clearing the tag makes any pending first-page fetch for the holder's previous row
			// stale.
			holder.viewPager.setTag(null);

			if (position == -1) // no need just to handle
			{
				return;
			}

			CustomPagerAdapter adapter = sportsSparse.get(sportFeed.id);
			// A missing or empty adapter means the first page has not arrived, so the spinner is
			// shown and items 0 to 20 are requested.
			if (adapter == null || adapter.getCount() < 1) {
				holder.loading.setVisibility(View.VISIBLE);
				final ParentContext rowContext = new ParentContext(sportFeed, sportFeed.id);
				holder.viewPager.setTag(rowContext);
				new GetFeedsForSportTask(holder.feedUrl, holder.viewPager,
				                         0,
				                         rowContext,
				                         sportsSparse, holder.feedId) {
					@Override
					public void onSuccess(List<SportFeed> data)
					{
						// super runs first so the adapter gets installed; the tag check then keeps
						// a recycled holder from showing another row's update time or hiding its
						// spinner.
						super.onSuccess(data);
						if (holder.viewPager.getTag() != rowContext) {
							return;
						}
						if (!Helper.isEmpty(data)) {
							SportFeed sportFeed = data.get(0);
							holder.updatedTime.setText(LibHelper.getLastUpdatedTime(sportFeed.updatedDate));
						}
						holder.loading.setVisibility(View.GONE);
					}
				}.getData();
			} else {
				// A stored snapshot takes priority. Without one, the state saved before detaching
				// is used if this holder's pager already showed the adapter; otherwise it is read
				// from the pager the adapter was last attached to, and this must happen before
				// adapter.viewPager is reassigned below.
				Parcelable state = null;
				if (!Helper.isEmpty(sportsStatesSparse)) {
					state = sportsStatesSparse.get(sportFeed.id);
					sportsStatesSparse.remove(sportFeed.id);
				} else if (boundState != null) {
					state = boundState;
				} else {
					state = adapter.viewPager.onSaveInstanceState();
				}
				// The adapter now belongs to this holder's pager, which storeRecyclerState and
				// onViewAttachedToWindow later read.
				adapter.viewPager = holder.viewPager;
				holder.viewPager.setAdapter(adapter);
				if (state != null) {
					holder.viewPager.onRestoreInstanceState(state);
				}

				// The row's update time comes from the first loaded article, as on the fetch path.
				if (!Helper.isEmpty(adapter.feedList)) {
					SportFeed sportFeed1 = adapter.feedList.get(0);
					holder.updatedTime.setText(LibHelper.getLastUpdatedTime(sportFeed1.updatedDate));
				}
			}
		}

		@Override
		public int getItemCount()
		{
			return (feedList == null) ? 0 : feedList.size();
		}

		@Override
		public void onViewDetachedFromWindow(SportCategoryFeedVH holder)
		{
			super.onViewDetachedFromWindow(holder);
		}

		@Override
		public void onViewAttachedToWindow(SportCategoryFeedVH holder)
		{
			super.onViewAttachedToWindow(holder);

			// Reselects the current page without smooth scrolling when the row comes back on
			// screen.
			CustomPagerAdapter adapter = (CustomPagerAdapter) holder.viewPager.getAdapter();
			if (adapter != null) {
				adapter.viewPager.setCurrentItem(adapter.viewPager.getCurrentItem(), false);
			}
		}
	}

	class SportCategoryFeedVH extends RecyclerView.ViewHolder
	{
		private TextView titleView;
		private ViewPager viewPager;
		private String feedUrl;
		private int feedId;
		private View loading;
		private View dividerLine;
		private CustomTextView updatedTime;

		public SportCategoryFeedVH(View itemView)
		{
			super(itemView);

			titleView = (TextView) itemView.findViewById(R.id.title);
			viewPager = (ViewPager) itemView.findViewById(R.id
					                                             .sports_item_posts_recycler);
			viewPager.setPageTransformer(false, new ZoomOutPageTransformer());
			viewPager.setPageMargin(ZoomOutPageTransformer.pageMargin());
			// Keeps five pages instantiated on each side of the current one.
			viewPager.setOffscreenPageLimit(5);
			// The listener reads feedUrl and feedId from the holder when it fires, so it follows
			// whichever row the holder is bound to. The start index is the adapter's count, so 20
			// loaded items request 20 to 40.
			viewPager.addOnPageChangeListener(new EndlessViewPagerScroller(viewPager)
			{
				@Override
				public void onLoadMore(int page, int totalItemsCount)
				{
					new GetFeedsForSportTask(SportCategoryFeedVH.this.feedUrl, SportCategoryFeedVH.this.viewPager,
					                         SportCategoryFeedVH.this.viewPager.getAdapter().getCount(),
					                         null, null, SportCategoryFeedVH.this.feedId).getData();
				}
			});

			loading = itemView.findViewById(R.id.feed_loading_icon);
			dividerLine = itemView.findViewById(R.id.divider_line);
			updatedTime = (CustomTextView) itemView.findViewById(R.id.updated_time);
		}
	}

	/**
	 * View lookups for one article page; a new one is made for each instantiated page and is
	 * captured by that page's image callbacks.
	 */
	class ParticularFeedVH
	{
		private TextView titleView;
		private ImageView imageView;
		private TextView topView;
		private View topLine;

		public ParticularFeedVH(View itemView)
		{
			titleView = (TextView) itemView.findViewById(R.id.post_title);
			imageView = (ImageView) itemView.findViewById(R.id.post_image);
			topView = (TextView) itemView.findViewById(R.id.post_top);
			topLine = itemView.findViewById(R.id.top_line);
		}
	}

	/**
	 * Article pages of one category row; feedList only grows, through updateItems.
	 */
	public class CustomPagerAdapter extends PagerAdapter
	{
		private Context mContext;
		private List<SportFeed> feedList;
		private ParentContext parentContext;
		private ViewPager viewPager;
		/**
		 * Image size overrides that replaceUriParameter applies to each article's image link.
		 */
		private Map<String, String> paramsMap = new HashMap<>(2);

		public CustomPagerAdapter(Context context, List<SportFeed> data)
		{
			mContext = context;

			// A new list is made, so appending pages never changes the caller's data.
			feedList = new ArrayList<>();
			if (!Helper.isEmpty(data)) {
				feedList.addAll(data);
			}

			paramsMap.put("w", "410");
			paramsMap.put("h", "231");
		}

		public void updateItems(List<SportFeed> data)
		{
			if (!Helper.isEmpty(data)) {
				feedList.addAll(data);
			}

			notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup collection, final int position)
		{
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View layout = inflater.inflate(R.layout
					                               .fragment_sports_talk_post_item,
			                               collection, false);
			layout.setTag(position);
			final SportFeed sportFeed = feedList.get(position);

			final ParticularFeedVH holder = new ParticularFeedVH(layout);
			holder.titleView.setText(Html.fromHtml(sportFeed.title));
			holder.topView.setVisibility(sportFeed.isATopStory ? View.VISIBLE : View.GONE);
			holder.topLine.setVisibility(View.GONE);

			String logoUrl = replaceUriParameter(sportFeed.imageLink, paramsMap);

			// The requested URL is stored on the image view, so a late response is applied only
			// while it still matches.
			holder.imageView.setTag(R.layout.fragment_sports_talk_post_item, logoUrl);

			if (Helper.isEmpty(logoUrl)) {
				setDefaultImage(holder);
			} else {
				NetworkImageManager.getInstance()
				                   .fetchImageAsync(logoUrl, new NetworkImageManager.ImageLoaderListener(logoUrl)
				                   {
					                   @Override
					                   public void onResponse(final ImageLoader.ImageContainer
					                                                          imageContainer,
					                                          boolean isImmediate)
					                   {
						                   if (holder.imageView.getTag(R.layout
								                                               .fragment_sports_talk_post_item)
						                                       .equals(requestUrl)) {
							                   holder.imageView.setImageBitmap(imageContainer.getBitmap());
							                   // A cached image is shown at once together with the
							                   // top line; a fresh download fades in over 500 ms
							                   // and shows the top line when the fade ends.
							                   if (wasAlreadyCached) {
								                   holder.topLine.setVisibility(View.VISIBLE);
							                   } else {
								                   AlphaAnimation animation = new
										                   AlphaAnimation(0.0f, 1.0f);
								                   animation.setInterpolator(new
										                                             AccelerateInterpolator());
								                   animation.setDuration(500);
								                   animation.setAnimationListener(new
										                                                  Animation.AnimationListener()
										                   {
											                   @Override
											                   public void onAnimationStart
													                   (Animation animation)
											                   {

											                   }

											                   @Override
											                   public void onAnimationEnd
													                   (Animation animation)
											                   {
												                   holder.topLine.setVisibility(View
										                                                                .VISIBLE);
											                   }

											                   @Override
											                   public void onAnimationRepeat
													                   (Animation animation)
											                   {

											                   }
										                   });
								                   holder.imageView.startAnimation(animation);
							                   }
						                   }
					                   }

					                   @Override
					                   public void onErrorResponse(VolleyError error)
					                   {
						                   if (holder.imageView.getTag(R.layout
								                                               .fragment_sports_talk_post_item)
						                                       .equals(requestUrl)) {
							                   setDefaultImage(holder);
						                   }
					                   }
				                   }, position);
			}

			layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// State is saved in this order before leaving: first the row list's scroll
					// position, then each pager's state, so that returning restores both, in
					// setUpMainAdapter and onBindViewHolder.
					rowViewState = rowsRecyclerView.getLayoutManager().onSaveInstanceState();
					sportCategoryFeedsRecycler.storeRecyclerState();
					// Points getMediaUnionItem at this row's articles and registers this fragment
					// again as the details source.
					selectedFeedList = CustomPagerAdapter.this;
					((MainActivityFragment) getParentFragment()).setDetailsFetcher
							(SportsTalkFragment.this);

					// Set as a static field on the details container before the listener call,
					// with the category title in the action.
					MultimediaDetailsContainerFragment.trackerEventBuilderSTab = new TrackerEvent
							.TrackerEventBuilder()
							.addSection(TrackerTags.Section.SPORTS_TALK)
							.addAction(String.format("SportsTalk:%s", parentContext
									.sportsTalkFeed.title))
							.addActionName("News")
							.addSubSection(TrackerTags.SubSection.ARTICLE);

					feedSelectionListener.onSportFeedSelected(parentContext.sportsTalkFeed, feedList
					                                                  .get(position),
					                                          position);
				}
			});
			// The page view itself is the key object, which isViewFromObject compares by identity.
			collection.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view)
		{
			collection.removeView((View) view);
		}

		@Override
		public int getCount()
		{
			return (feedList != null) ? feedList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object o)
		{
			return view == o;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return String.valueOf(position);
		}

		@Override
		public float getPageWidth(int position)
		{
			// Every page uses the same fraction, read from width at the time of the call.
			return width;
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}

		/**
		 * Used when the image link is empty or fails to load; the placeholder fades in and the top
		 * line appears when the fade ends.
		 */
		private void setDefaultImage(final ParticularFeedVH holder)
		{
			holder.imageView.setImageResource(R.drawable.sportstalk_default_image_thumb);
			AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setDuration(500);
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					holder.topLine.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
			});
			holder.imageView.startAnimation(animation);

		}
	}

	@Override
	public void onTabFragmentReSelected()
	{

	}

	@Override
	public void onTabFragmentUnSelected()
	{

	}

	@Override
	public void onTabFragmentSelected()
	{
		logAnalytics();

		// Reorders only when rows exist and the stored order differs from the one applied. States
		// are saved first because notifyDataSetChanged rebinds every row, and each rebind reads
		// its pager state from that saved copy.
		if (sportCategoryFeedsRecycler != null && rowsRecyclerView != null && rowsRecyclerView
				.getAdapter() != null) {
			List<IDataImpl> temp = App.getApp().getOrderSportsTalkList();
			if (!Helper.isEmpty(temp) && !temp.equals(orderedData)) {
				rowViewState = rowsRecyclerView.getLayoutManager().onSaveInstanceState();
				sportCategoryFeedsRecycler.storeRecyclerState();

				orderedData = temp;
				List<SportsTalkFeed> data = sportCategoryFeedsRecycler.feedList;
				List<SportsTalkFeed> sorted = new ArrayList<>();
				for (IDataImpl item : orderedData) {
					for (SportsTalkFeed x : data) {
						if (item.feedId == x.id) {
							sorted.add(x);
							break;
						}
					}
				}
				sportCategoryFeedsRecycler.feedList = sorted;
				rowsRecyclerView.getAdapter().notifyDataSetChanged();
			}
		}
	}

	private void logAnalytics()
	{
		MainActivityFragment parent = (MainActivityFragment) getParentFragment();
		// Logged only when the parent's tab is selected and this fragment is resumed, so onResume
		// and tab selection count a visit only in that state.
		if (parent != null && parent.isSelectedTab() && isResumed) {
			TrackerEvent.TrackerEventBuilder eventBuilder =
					new TrackerEvent.TrackerEventBuilder()
							.addAction("SportsTalk:Home")
							.addSection(TrackerTags.Section.SPORTS_TALK);

			AnalyticsTracker.getInstance().trackEvent(eventBuilder.build());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		logAnalytics();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Width is recomputed for the new screen width; rows are rebound only when the orientation
		// actually changed.
		width = 1f / (getResources().getDisplayMetrics().widthPixels / getResources()
		                                                                      .getDimension
		                                                                             (R.dimen
				                                                                              .sports_talk_main_video_width));
		if (startOrientation != newConfig.orientation
				&& rowsRecyclerView != null
				&& rowsRecyclerView.getAdapter() != null) {
			rowsRecyclerView.getAdapter().notifyDataSetChanged();
		}

		startOrientation = newConfig.orientation;
	}

	/**
	 * Row entry exposed to the reorder screen. equals compares only feedId, so List.equals on two
	 * orders is true when they hold the same ids in the same sequence.
	 */
	public static class IDataImpl implements DataReorderFragment.IData
	{
		public String feedTitle;
		public int feedId;

		public IDataImpl(String feedTitle, int feedId)
		{
			this.feedTitle = feedTitle;
			this.feedId = feedId;
		}

		@Override
		public String getTitle()
		{
			return feedTitle;
		}

		@Override
		public int getIconId()
		{
			return -1;
		}

		@Override
		public String getLogoUrl()
		{
			return null;
		}

		@Override
		public boolean equals(Object o)
		{
			if (o == this) { return true; }

			if (o instanceof IDataImpl) {
				return ((IDataImpl) o).feedId == this.feedId;
			}

			return false;
		}
	}
}
