/*
 * Shows a paged list of news items fetched with GetMultimediaData for the league menu stored in
 * UserFavoritePref, with optional team and position filters filled from GetTeamPositionData. On
 * view creation it sets filter visibility, takes any teams a subclass provides, then calls
 * loadTeamsOrNews, which reattaches an existing adapter, loads news, or fetches teams and
 * positions before loading news. The teams and positions lists, the selected indexes, newsAdapter
 * and the loading flag are shared by the click handlers, the network callbacks and the
 * details-screen accessors. The protected hooks at the end return null or do nothing here, so a
 * request is only sent when getRequiredParams is overridden to return parameters.
 */
package com.zalsavan.addison.activity.rotoworld;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.ScoresGlide;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.leagues.TeamNewsFragment;
import com.zalsavan.addison.activity.sports_talk.MultimediaDetailsContainerFragment;
import com.zalsavan.addison.data.GetMultimediaData;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.network.ServerSettings;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetTeamPositionData;
import com.zalsavan.libaddison.model.SearchResult;
import com.zalsavan.libaddison.model.Sport;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.TeamPositionDataModel;
import com.zalsavan.libaddison.model.player.PlayerDataModel;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.NetworkImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself with its parent fragments for league menu changes, tab selection and player
 * search events, and serves news items by index to the multimedia details screen through
 * getMediaUnionItem.
 */
public class FilteredTabFragment extends BaseAddisonFragment implements MainActivityFragment.LeagueMenuChangeListener, MainActivity.ITabFragmentSelectionChanged,
		MultimediaDetailsContainerFragment.DetailsFetcher, RotoworldContainerFragment.PlayerSearchListener {

	/**
	 * Read-ahead margin for the details screen: with 40 items loaded, asking for index 25 gives 25
	 * + 15 = 40 >= 40, so the next page is requested.
	 */
	private static final int THRESHOLD = 15;

	private CustomTextView teamSelector;
	private CustomTextView positionSelector;
	/**
	 * After resetTeams, index 0 holds an "All Teams" placeholder, so real teams start at index 1
	 * and a filter-list position maps straight to an index here.
	 */
	private List<Team> teams = new ArrayList<>();
	/**
	 * Maps a team id to its Team so rows can find a team name and logo from a player's team_id;
	 * the placeholder is never put here.
	 */
	private SparseArray<Team> teamSparse = new SparseArray<>();

	/**
	 * Index 0 is the "All Positions" placeholder after resetPositions.
	 */
	private List<String> positions = new ArrayList<>();
	/**
	 * Read from the arguments in onCreate; it is also the key used to register and unregister this
	 * fragment with its parent.
	 */
	private int type;
	/**
	 * A value such as "league_7" enables the filters, while "league_7,9" becomes "7,9" after
	 * removing the prefix, contains a comma, and hides them.
	 */
	protected String selectedLeagueMenu;
	/**
	 * -1 after a reset; 0 picks the placeholder; both make getSelectedPosition return null.
	 */
	private int selectedPosition;
	/**
	 * Same rules as selectedPosition, applied to teams.
	 */
	private int selectedTeamPosition;
	private RecyclerView filterListView;
	protected RecyclerView dataListView;
	protected View favoritesContainer;
	protected boolean filtersAreEnabled;

	/**
	 * Types 0, 1 and 2 create the matching subclass and any other value the base class; title and
	 * type go into the arguments so they survive recreation and onCreate can read the type.
	 */
	static FilteredTabFragment newInstance(String title, int type) {
		FilteredTabFragment fragment;
		if (type == 0) {
			fragment = new AllNewsFragment();
		}else if (type == 1) {
			fragment = new TopNewsFragment();
		} else if (type == 2) {
			fragment = new MyNewsFragment();
		}else {
			fragment = new FilteredTabFragment();
		}
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Returns null for -1, for the placeholder at 0 and for an index past the end, so callers get
	 * a team only for a real selection.
	 */
	protected Team getSelectedTeam() {
		if (selectedTeamPosition > 0 && teams != null && teams.size() > selectedTeamPosition) {
			return teams.get(selectedTeamPosition);
		}

		return null;
	}

	/**
	 * Same rule as getSelectedTeam: only an index above 0 and inside the list yields a position
	 * name.
	 */
	protected String getSelectedPosition() {
		if (selectedPosition > 0 && positions != null && positions.size() > selectedPosition) {
			return positions.get(selectedPosition);
		}

		return null;
	}

	@Override
	public void onLeagueMenuChange() {
		selectedLeagueMenu = UserFavoritePref.getInstance().getRotoworldLeagueMenu();
		teamSelector.setText("Team");
		positionSelector.setText("Position");
		filterListView.setAdapter(null);
		filterListView.setVisibility(View.GONE);
		dataListView.setAdapter(null);
		newsAdapter = null;
		resetPositions();
		resetTeams();

		setAppropriateFilters();

		loadTeamsOrNews();
	}

	/**
	 * Must run after selectedLeagueMenu is set, since it reads that string.
	 */
	void setAppropriateFilters() {
		//team and position filters are hidden when more than one league menu is selected
		filtersAreEnabled = !selectedLeagueMenu.replace("league_", "").contains(",");

		teamSelector.setVisibility(filtersAreEnabled ? View.VISIBLE : View.GONE);
		positionSelector.setVisibility(filtersAreEnabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * Leaves exactly one entry, so a size of 1 later means no positions have been fetched yet.
	 */
	void resetPositions() {
		selectedPosition = -1;
		positions.clear();
		positions.add("All Positions");
	}

	/**
	 * The placeholder's alias "Team" is the label restored when a user picks index 0 in the team
	 * list.
	 */
	void resetTeams() {
		selectedTeamPosition = -1;
		teams.clear();
		Team team = new Team();
		team.teamShortName = "All Teams";
		team.teamAlias = "Team";
		teams.add(team);
		teamSparse.clear();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the arguments came from newInstance; a fragment built without them would fail
		// here.
		type = getArguments().getInt("type");
	}

	private TextView dataError;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Added here and removed in onDestroyView, so the parent only holds this fragment while it
		// has a view.
		if (getParentFragment() instanceof RotoworldContainerFragment.RotoworldTabFragment) {
			((RotoworldContainerFragment.RotoworldTabFragment) getParentFragment()).playerSearchListeners.add(this);
		}
		return inflater.inflate(R.layout.fragment_rotoworld_filtered_base, container, false);
	}

	private View progressView;
	private RecyclerView.OnItemTouchListener itemTouchListener;

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//noinspection ConstantConditions
		selectedLeagueMenu = UserFavoritePref.getInstance().getRotoworldLeagueMenu();

		// Both listeners are keyed by type, which is what onDestroyView passes when removing them.
		if (getParentFragment() instanceof TabFragmentLeagueMenuChangesAware) {
			((TabFragmentLeagueMenuChangesAware) getParentFragment()).addLeagueMenuChangeListener(this, type);
			((TabFragmentLeagueMenuChangesAware) getParentFragment()).addTabFragmentSelectionChangeListener(this, type);
		}

		teamSelector = view.findViewById(R.id.league_draft_filter_teams);
		positionSelector = view.findViewById(R.id.league_draft_filter_positions);
		// A rebuilt view (back from details) shows the filters still in force.
		if (getSelectedTeam() != null) teamSelector.setText(getSelectedTeam().teamAlias);
		if (getSelectedPosition() != null) positionSelector.setText(getSelectedPosition());
		filterListView = view.findViewById(R.id.watch_filter_vertical_rv);
		progressView = view.findViewById(R.id.watch_loading_icon);
		dataListView = view.findViewById(R.id.recycler_view_main);
		favoritesContainer = view.findViewById(R.id.item_view_add_favorites);
		// Hidden by default; nothing else in this class shows it.
		favoritesContainer.setVisibility(View.GONE);

		// Tapping the team label toggles the shared filter list; when opening it with only the
		// placeholder loaded, teams are fetched first and the list is filled when they arrive.
		teamSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hook that lets a subclass ignore filter taps; the base class never does.
				if (filterClickDisabled()) return;
				if (filterListView.getVisibility() == View.VISIBLE) {
					filterListView.setVisibility(View.GONE);
				} else {
					filterListView.setVisibility(View.VISIBLE);
					// One entry means only the placeholder is present, so nothing has been fetched
					// yet.
					if (teams.size() <= 1) {
						loadDataAsync(true);
					} else {
						setTeamSelector();
					}
				}
			}
		});

		positionSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filterClickDisabled()) return;
				if (filterListView.getVisibility() == View.VISIBLE) {
					filterListView.setVisibility(View.GONE);
				} else {
					filterListView.setVisibility(View.VISIBLE);
					// The position list uses the same shared filter view, so opening one selector
					// replaces the other's entries.
					if (positions.size() <= 1) {
						loadDataAsync(false);
					} else {
						setPositionSelector();
					}
				}
			}
		});

		// Each load-more event requests another batch; the success handler appends to the attached
		// adapter instead of replacing it.
		dataListView.addOnScrollListener(new TeamNewsFragment.EndlessRecyclerViewScrollListener((LinearLayoutManager) dataListView.getLayoutManager()) {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				loadNewsData();
			}
		});

		//noinspection ConstantConditions
		swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
		// Pull to refresh drops the current list and loads it again from scratch.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onRefreshData();
			}
		});
		// Shown whenever a load ends with an empty adapter or no adapter.
		dataError = view.findViewById(R.id.item_error_message_tv);

		// Order matters: updateTeams may fill teams from a hook, and loadTeamsOrNews then skips
		// the team fetch when more than one team is present.
		setAppropriateFilters();
		updateTeams();
		loadTeamsOrNews();
	}

	/**
	 * Nulling the adapter makes the next loadNewsData success build a new adapter instead of
	 * appending to the old one.
	 */
	protected void onRefreshData() {
		progressView.setVisibility(View.VISIBLE);
		newsAdapter = null;
		dataListView.setAdapter(null);
		loadNewsData();
	}

	/**
	 * Override point; returning true makes both filter labels ignore taps.
	 */
	protected boolean filterClickDisabled() {
		return false;
	}

	private SwipeRefreshLayout swipeRefreshLayout;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registrations from onViewCreated so the parent stops calling into a fragment
		// without views.
		if (getParentFragment() instanceof TabFragmentLeagueMenuChangesAware) {
			((TabFragmentLeagueMenuChangesAware) getParentFragment()).removeLeagueMenuChangeListener(type);
			((TabFragmentLeagueMenuChangesAware) getParentFragment()).removeTabFragmentSelectionChangeListener(type);
		}
		if (getParentFragment() instanceof RotoworldContainerFragment.RotoworldTabFragment) {
			((RotoworldContainerFragment.RotoworldTabFragment) getParentFragment()).playerSearchListeners.remove(this);
		}
	}

	/**
	 * Picks one of three paths: reattach a kept adapter to the new RecyclerView, load news when
	 * teams are known, or fetch teams and positions and then load news.
	 */
	protected void loadTeamsOrNews() {
		// Stops only when both the league menu and the team list are empty.
		if (Helper.isEmpty(selectedLeagueMenu) && Helper.isEmpty(teams)) return;
		progressView.setVisibility(View.VISIBLE);

		// newsAdapter is a fragment field and outlives the view, so a rebuilt view reuses the
		// loaded items without a request.
		if (newsAdapter != null) {
			RecyclerView.ItemDecoration decoration = getItemDecoration(newsAdapter);
			// Any old decoration at index 0 is removed before the new one is inserted at index 0,
			// so decorations do not pile up across rebuilds.
			if (dataListView.getItemDecorationCount() > 0) {
				dataListView.removeItemDecorationAt(0);
			}
			// Lets a subclass restore its tab state from the adapter's clicked id before the
			// decoration is rebuilt.
			setSelectedTab(newsAdapter.clicked);
			if (decoration != null) {
				// The old touch listener is swapped out so only one is attached per decoration.
				if (itemTouchListener != null) {
					dataListView.removeOnItemTouchListener(itemTouchListener);
				}
				itemTouchListener = getDecorationTouchListener(dataListView, newsAdapter);
				if (itemTouchListener != null) {
					dataListView.addOnItemTouchListener(itemTouchListener);
				}
				dataListView.addItemDecoration(decoration, 0);
			}
			dataListView.setAdapter(newsAdapter);
			swipeRefreshLayout.setRefreshing(false);
			progressView.setVisibility(View.GONE);

			// The error text shows when the reattached adapter holds no rows.
			int count = dataListView.getAdapter() == null ? 0 : dataListView.getAdapter().getItemCount();
			dataError.setVisibility(count != 0 ? View.GONE : View.VISIBLE);
			return;
		}

		// More than the placeholder means teams were already loaded, so only news is requested.
		if (teams.size() > 1) {
			loadNewsData();
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		// Sends the league menu with its "league_" prefix removed, keeping any comma-separated
		// list.
		params.put("league_ids", selectedLeagueMenu.replace("league_", ""));


		new GetTeamPositionData(params, new GetDataResponse<TeamPositionDataModel>() {
			@Override
			public void onSuccess(TeamPositionDataModel result) {
				// Both lists are reset before filling, so repeated fetches do not duplicate
				// entries.
				resetPositions();
				resetTeams();
				teams.addAll(result.teams);
				if (!Helper.isEmpty(result.teams)) {
					for (Team team : result.teams) {
						teamSparse.put(team.teamId, team);
					}
					// The sport of the first returned team decides which position list applies, so
					// a mixed response still uses that team's sport.
					Sport sport = App.getApp().getSportById(result.teams.get(0).sportId);
					// Positions are looked up under the "rotoworld" key and then the lowercased
					// sport name; if either key is absent only the placeholder remains.
					if (result.positions.containsKey("rotoworld") && result.positions.get("rotoworld").containsKey(sport.name.toLowerCase())) {
						positions.addAll(result.positions.get("rotoworld").get(sport.name.toLowerCase()));
					}

				}
				// News is loaded after filters are ready so any selected filters are in place for
				// the request.
				loadNewsData();
			}

			@Override
			public void onError(int errorCode, String message) {
				// A failed team fetch stops both spinners and shows the error text without loading
				// news.
				swipeRefreshLayout.setRefreshing(false);
				progressView.setVisibility(View.GONE);
				dataError.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(VolleyError error) {
				swipeRefreshLayout.setRefreshing(false);
				progressView.setVisibility(View.GONE);
				dataError.setVisibility(View.VISIBLE);
			}
		}).getData();
	}

	/**
	 * Builds one entry per team in the same order as teams, so a tapped position is a valid teams
	 * index.
	 */
	void setTeamSelector() {
		List<FilterData> filterDataList = new ArrayList<>();
		for (int i = 0; i < teams.size(); i++) {
			filterDataList.add(new FilterData(teams.get(i).teamShortName, App.getApp().getLogoUrl(teams.get(i).logoUrl)));
		}
		filterListView.setAdapter(new FilterAdapter(filterDataList) {
			@Override
			void onItemSelected(int position) {
				// Picking position 0 selects the placeholder; getSelectedTeam then returns null
				// and the label goes back to "Team".
				selectedTeamPosition = position;
				teamSelector.setText(teams.get(position).teamAlias);
				filterListView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				// Detaching the adapter makes the following loadNewsData build a new list for the
				// new filter.
				dataListView.setAdapter(null);
				loadNewsData();
			}
		});
	}

	void setPositionSelector() {
		List<FilterData> filterDataList = new ArrayList<>();
		for (int i = 0; i < positions.size(); i++) {
			filterDataList.add(new FilterData(positions.get(i), ""));
		}
		filterListView.setAdapter(new FilterAdapter(filterDataList) {
			@Override
			void onItemSelected(int position) {
				selectedPosition = position;
				// The placeholder puts back the default "Position" label rather than "All
				// Positions".
				positionSelector.setText(position == 0 ? "Position" : positions.get(position));
				filterListView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				dataListView.setAdapter(null);
				loadNewsData();
			}
		});
	}


	/**
	 * Fetches teams and positions on demand when a selector is opened before they are known, then
	 * fills the filter list for the selector that was tapped.
	 */
	void loadDataAsync(final boolean loadTeam) {
		if (Helper.isEmpty(selectedLeagueMenu)) return;
		progressView.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<>();
		params.put("league_ids", selectedLeagueMenu.replace("league_", ""));

		new GetTeamPositionData(params, new GetDataResponse<TeamPositionDataModel>() {
			@Override
			public void onSuccess(TeamPositionDataModel result) {
				resetPositions();
				resetTeams();
				teams.addAll(result.teams);
				if (!Helper.isEmpty(result.teams)) {
					for (Team team : result.teams) {
						teamSparse.put(team.teamId, team);
					}
					Sport sport = App.getApp().getSportById(result.teams.get(0).sportId);
					if (result.positions.containsKey("rotoworld") && result.positions.get("rotoworld").containsKey(sport.name.toLowerCase())) {
						positions.addAll(result.positions.get("rotoworld").get(sport.name.toLowerCase()));
					}
				}
				progressView.setVisibility(View.GONE);
				// Chooses which list to show from the flag captured when the tap was handled.
				if (loadTeam) setTeamSelector();
				else setPositionSelector();
			}

			@Override
			public void onError(VolleyError error) {
				// On failure only the spinner is hidden; the filter list stays open with whatever
				// entries it had.
				progressView.setVisibility(View.GONE);
			}

			@Override
			public void onError(int errorCode, String message) {
				progressView.setVisibility(View.GONE);
			}
		}).getData();
	}


	/**
	 * Set while a news request is outstanding; getMediaUnionItem reads it so the details screen
	 * does not start a second load.
	 */
	private boolean loading;

	/**
	 * Asks getRequiredParams for the request; a null result sends nothing and only updates the
	 * spinner and error text.
	 */
	void loadNewsData() {
		loading = true;
		HashMap<String, String> params = getRequiredParams();
		if (params != null) {
			dataError.setVisibility(View.GONE);
			new GetMultimediaData(params, new GetDataResponse<List<MultiMediaItem>>() {
				@Override
				public void onSuccess(List<MultiMediaItem> result) {
					Helper.log("AllNewsFragment", "onSuccess ");
					// Whether an adapter is attached decides between building a new list and
					// appending a page.
					NewsAdapter adapter = (NewsAdapter) dataListView.getAdapter();
					List<RVModel> models = new ArrayList<>();
					// Cleared before the UI work so a later getMediaUnionItem call can request the
					// next page.
					loading = false;
					if (!Helper.isEmpty(result)) {
						for (MultiMediaItem item : result) {
							models.add(new RVModel(item));
						}
					}
					if (adapter == null) {
						newsAdapter = new NewsAdapter(models);
						// New adapters start on the both-teams tab, which shows every item without
						// team filtering.
						newsAdapter.clicked = R.id.both_team;
						// Team ids come from a hook; sortData reads them only when another tab is
						// chosen.
						newsAdapter.teamIds = getTeamIds();
						RecyclerView.ItemDecoration decoration = getItemDecoration(newsAdapter);

						if (dataListView.getItemDecorationCount() > 0) {
							dataListView.removeItemDecorationAt(0);
						}
						setSelectedTab(newsAdapter.clicked);
						if (decoration != null) {
							if (itemTouchListener != null) {
								dataListView.removeOnItemTouchListener(itemTouchListener);
							}
							itemTouchListener = getDecorationTouchListener(dataListView, newsAdapter);
							if (itemTouchListener != null) {
								dataListView.addOnItemTouchListener(itemTouchListener);
							}
							dataListView.addItemDecoration(decoration, 0);
						}
						dataListView.setAdapter(newsAdapter);
					} else {
						// With 20 rows shown and 10 new items, startInsertion is 20 and the range
						// is the growth after sortData; with a team tab active, sortData keeps
						// only matching items, so the growth can be smaller than the page.
						int startInsertion = adapter.getItemCount();
						adapter.addAdditionalData(models);
						adapter.sortData();
						adapter.notifyItemRangeInserted(startInsertion, adapter.getItemCount() - startInsertion);
					}
					swipeRefreshLayout.setRefreshing(false);
					progressView.setVisibility(View.GONE);
					// The error text shows only when nothing is displayed, so a failed later page
					// leaves earlier rows visible.
					int count = dataListView.getAdapter() == null ? 0 : dataListView.getAdapter().getItemCount();
					dataError.setVisibility(count != 0 ? View.GONE : View.VISIBLE);

				}

				@Override
				public void onError(VolleyError error) {
					Helper.log("AllNewsFragment", "onError " + error.getMessage());
					loading = false;
					swipeRefreshLayout.setRefreshing(false);
					progressView.setVisibility(View.GONE);
					int count = dataListView.getAdapter() == null ? 0 : dataListView.getAdapter().getItemCount();
					dataError.setVisibility(count != 0 ? View.GONE : View.VISIBLE);
				}

				@Override
				public void onError(int errorCode, String message) {
					Helper.log("AllNewsFragment", "onError " + message);
					loading = false;
					swipeRefreshLayout.setRefreshing(false);
					progressView.setVisibility(View.GONE);
					int count = dataListView.getAdapter() == null ? 0 : dataListView.getAdapter().getItemCount();
					dataError.setVisibility(count != 0 ? View.GONE : View.VISIBLE);
				}
			}).getData();
		} else {
			progressView.setVisibility(View.GONE);
			int count = dataListView.getAdapter() == null ? 0 : dataListView.getAdapter().getItemCount();
			dataError.setVisibility(count != 0 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Rebinds only the rows on screen; with the first visible row at 3 and the last at 8, six rows
	 * from 3 are refreshed so their stars match the favorites.
	 */
	protected void onPlayerFavoriteChanged() {
		int firstVisiblePosition = ((LinearLayoutManager) dataListView.getLayoutManager()).findFirstVisibleItemPosition();
		int lastVisiblePosition = ((LinearLayoutManager) dataListView.getLayoutManager()).findLastVisibleItemPosition();
		dataListView.getAdapter().notifyItemRangeChanged(firstVisiblePosition, (lastVisiblePosition - firstVisiblePosition) + 1);
	}

	@Override
	public void onTabFragmentSelected() {
		// Rebinding on selection picks up favorite changes made while another tab was showing.
		if (newsAdapter != null)
			newsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onTabFragmentUnSelected() {

	}

	@Override
	public void onTabFragmentReSelected() {

	}

	@Override
	public void onPageResumed() {

	}

	@Override
	public MultimediaDetailsContainerFragment.MediaUnion getMediaUnionItem(int index) {
		if (newsAdapter != null) {
			// The loading check stops repeated calls near the end from sending overlapping
			// requests.
			if (!loading && (index + THRESHOLD) >= newsAdapter.getItemCount()) {
				loading = true;
				loadNewsData();
			}
			MultiMediaItem mediaItem = newsAdapter.multiMediaItems.get(index).dataItem;
			// A missing player or team_id gives 0, and teamSparse returns null for an id it does
			// not hold, so the union then carries no team.
			int teamId = mediaItem.player_info != null && !Helper.isEmpty(mediaItem.player_info.team_id) ? Integer.parseInt(mediaItem.player_info.team_id) : 0;
			return new MultimediaDetailsContainerFragment.MediaUnion(mediaItem, teamSparse.get(teamId));
		}

		return null;
	}

	@Override
	public int getMediaUnionItemCount() {
		// Lets the details screen page through the same rows the list shows.
		return newsAdapter == null ? 0 : newsAdapter.getItemCount();
	}

	@Override
	public void onFavoritesChanged() {
		// Any favorites change rebinds all rows so star colors stay current.
		if (newsAdapter != null)
			newsAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the lists with the teams from the getTeams hook when it returns any; no placeholder
	 * is added on this path.
	 */
	private void updateTeams() {
		List<Team> teamList = getTeams();
		if (!Helper.isEmpty(teamList)) {
			teamSparse.clear();
			teams.clear();
			for (Team team : teamList) {
				teams.add(team);
				teamSparse.put(team.teamId, team);
			}
		}
	}

	/**
	 * Default of null means the base class never requests news.
	 */
	protected HashMap<String, String> getRequiredParams() {
		return null;
	}

	/**
	 * Kept across view rebuilds so loadTeamsOrNews can reattach it; set to null to force a fresh
	 * load.
	 */
	protected NewsAdapter newsAdapter;

	/**
	 * A row model; the no-argument constructor marks an error row with no data item.
	 */
	static class RVModel {
		MultiMediaItem dataItem;
		boolean isError;

		public RVModel(MultiMediaItem dataItem) {
			this.dataItem = dataItem;
		}

		public RVModel() {
			isError = true;
		}
	}

	/**
	 * An inner class so binding can read the fragment's teamSparse and selectedLeagueMenu.
	 */
	class NewsCellView extends RecyclerView.ViewHolder {

		ImageView startImage;
		ImageView playerHeadShot;
		ImageView playerTeam;
		CustomTextView playerName;
		CustomTextView playerDetails;
		CustomTextView articleTitle;
		CustomTextView articleDate;
		FrameLayout startImageFrame;
		View divider;
		ImageView injuryImage;

		NewsCellView(@NonNull View itemView) {
			super(itemView);
			startImage = itemView.findViewById(R.id.star_image);
			playerHeadShot = itemView.findViewById(R.id.player_head_shot);
			playerTeam = itemView.findViewById(R.id.player_team);
			playerName = itemView.findViewById(R.id.player_name);
			playerDetails = itemView.findViewById(R.id.player_details);
			articleTitle = itemView.findViewById(R.id.article_title);
			articleDate = itemView.findViewById(R.id.article_date);
			startImageFrame = itemView.findViewById(R.id.star_image_frame);
			divider = itemView.findViewById(R.id.horizontal_divider);
			injuryImage = itemView.findViewById(R.id.iv_player_injury);
		}

		/**
		 * Fills the row from a news item; player details, headshot, team logo and the injury icon
		 * are set only when player info is present.
		 */
		void bindData(RVModel rvModel) {
			MultiMediaItem data = rvModel.dataItem;
			articleTitle.setText(data.headline);
			// Formats the start time like "Mon, Jan 05 2015 / 3:07 PM".
			articleDate.setText(data.getStartDateTime().toString("EEE, MMM dd yyyy / h:mm aaa"));
			if (data.player_info != null) {
				String headshotUrl = ServerSettings.getAbsoluteUrl(data.player_info.headshot_url);
				ScoresGlide.with(itemView)
						.load(headshotUrl)
						.transition(DrawableTransitionOptions.withCrossFade())
						.error(R.drawable.default_headshot)
						.into(playerHeadShot);

				// An empty team_id becomes 0, which matches no team, so the team suffix is empty
				// and no logo URL is built.
				int teamId = Helper.isEmpty(data.player_info.team_id) ? 0 : Integer.parseInt(data.player_info.team_id);
				String type = teamSparse.get(teamId) == null ? "" : ", " + teamSparse.get(teamId).teamName;
				playerName.setText(Html.fromHtml("<b>" + data.player_info.getFullName() + "</b>"));
				playerDetails.setText(data.player_info.position + type);

				String url = teamSparse.get(teamId) != null ? App.getApp().getLogoUrl(teamSparse.get(teamId).logoUrl) : "";
				ScoresGlide.with(itemView)
						.load(ServerSettings.getAbsoluteUrl(url))
						.transition(DrawableTransitionOptions.withCrossFade())
						.into(playerTeam);
				// The injury icon shows for any non-empty injury_status.
				injuryImage.setVisibility(Helper.isEmpty(data.player_info.injury_status) ? View.GONE : View.VISIBLE);
			} else {
				injuryImage.setVisibility(View.GONE);
			}
			updateSelectedUI(rvModel);
		}

		/**
		 * Toggles a player as a favorite: a player not yet stored is added with alert settings and
		 * a league id, a stored one is removed, and the preferences are uploaded either way.
		 */
		void handleSelection(RVModel rvModel) {
			MultiMediaItem data = rvModel.dataItem;
			if (data.player_info != null && !Helper.isEmpty(data.player_info.player_id)) {
				PlayerDataModel playerDataModel = App.getApp().getFavoritePlayerById(data.player_info.player_id);
				if (playerDataModel == null) {
					FavoriteItem favoriteItem = new FavoriteItem(8);
					favoriteItem.id = Integer.valueOf(data.player_info.player_id);
					favoriteItem.alert = FavAlertStorageModel.from(null, null, 8);
					PlayerDataModel playerData = new PlayerDataModel(rvModel.dataItem.player_info);

					// With several leagues selected, the first one is stored: "league_7,9" becomes
					// "7,9" and then "7".
					String modifiedLeagueMenu = selectedLeagueMenu.replace("league_", "");
					if (modifiedLeagueMenu.contains(",")) {
						playerData.leagueId = modifiedLeagueMenu.split(",")[0].trim();
					} else {
						playerData.leagueId = modifiedLeagueMenu;
					}

					int teamId = Helper.isEmpty(data.player_info.team_id) ? 0 : Integer.parseInt(data.player_info.team_id);
					// The team logo is stored with the favorite when the team is known, otherwise
					// an empty string.
					playerData.teamLogoUrl = teamSparse.get(teamId) != null ? App.getApp().getLogoUrl(teamSparse.get(teamId).logoUrl) : "";
					UserFavoritePref.getInstance().addFavoritePlayer(favoriteItem, playerData);
				} else {
					App.getApp().removeFavoritePlayer(playerDataModel.id);
					UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(playerDataModel.id, 8));
				}
				Helper.uploadPreferenceData();
			}
		}

		/**
		 * The star keeps its own colors for a favorite player and is tinted gray otherwise.
		 */
		void updateSelectedUI(RVModel rvModel) {
			boolean isPlayerFavorite = rvModel.dataItem.player_info != null
					&& App.getApp().getFavoritePlayerById(rvModel.dataItem.player_info.player_id) != null;
			if (isPlayerFavorite) {
				startImage.clearColorFilter();
			} else {
				startImage.setColorFilter(Color.GRAY);
			}
		}

		/**
		 * Same star rule as for news rows, keyed on the search result's object_id.
		 */
		void updateSelectedUI(SearchResult result) {
			boolean isPlayerFavorite = App.getApp().getFavoritePlayerById(result.object_id) != null;
			if (isPlayerFavorite) {
				startImage.clearColorFilter();
			} else {
				startImage.setColorFilter(Color.GRAY);
			}
		}

		/**
		 * Reuses the news cell for a search result by hiding the article fields and putting the
		 * position and team under the name.
		 */
		void bindData(SearchResult data) {
			articleTitle.setVisibility(View.GONE);
			articleDate.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			if (data.details != null) {
				String headshotUrl = ServerSettings.getAbsoluteUrl(data.details.headshot_url);
				ScoresGlide.with(itemView)
						.load(headshotUrl)
						.transition(DrawableTransitionOptions.withCrossFade())
						.error(R.drawable.default_headshot)
						.into(playerHeadShot);

				int teamId = Helper.isEmpty(data.details.team_id) ? 0 : Integer.parseInt(data.details.team_id);
				String type = teamSparse.get(teamId) == null ? "" : ", " + teamSparse.get(teamId).teamName;
				playerName.setText(Html.fromHtml("<b>" + data.details.getFullName() + "</b> <br>" + data.details.position + type));

				String url = teamSparse.get(teamId) != null ? App.getApp().getLogoUrl(teamSparse.get(teamId).logoUrl) : "";
				ScoresGlide.with(itemView)
						.load(ServerSettings.getAbsoluteUrl(url))
						.transition(DrawableTransitionOptions.withCrossFade())
						.into(playerTeam);
				updateSelectedUI(data);
			}
		}
	}

	/**
	 * Holds the single error row; its bindData ignores the model, so the null data item of an
	 * error row is never read.
	 */
	class ErrorHolder extends NewsCellView {

		CustomTextView message;

		public ErrorHolder(View itemView) {
			super(itemView);
			message = itemView.findViewById(R.id.item_error_message_tv);
		}

		@Override
		public void bindData(RVModel rvModel) {
			message.setText("No News Available.");
		}
	}

	/**
	 * backup keeps every item loaded so far, while multiMediaItems is what the list shows after
	 * sortData applies the selected team tab.
	 */
	public class NewsAdapter extends RecyclerView.Adapter<NewsCellView> implements StickyHeaderAdapter<RecyclerView.ViewHolder> {
		/**
		 * The view id of the selected tab; both_team shows everything, while first_team and
		 * second_team filter by teamIds.
		 */
		public int clicked = R.id.both_team;
		List<RVModel> multiMediaItems = new ArrayList<>();
		List<RVModel> backup;
		List<Integer> teamIds;

		NewsAdapter(List<RVModel> data) {
			multiMediaItems.addAll(data);
			backup = new ArrayList<>();
			backup.addAll(data);
		}

		/**
		 * Filters rather than sorts: with teamIds [12, 30] and first_team chosen, only items whose
		 * team_id equals "12" are kept; if none match but others exist, one error row is appended.
		 */
		public void sortData() {
			if (clicked != R.id.both_team) {
				// Any id other than first_team takes the second id, so teamIds must hold two
				// entries whenever a team tab is chosen.
				int teamId = teamIds.get(clicked == R.id.first_team ? 0 : 1);
				multiMediaItems.clear();
				int teamNewsCount = 0;
				int otherNewsCount = 0;
				for (RVModel model : backup) {
					if (model.dataItem.player_info != null && !Helper.isEmpty(model.dataItem.player_info.team_id) && model.dataItem.player_info.team_id.equalsIgnoreCase(String.valueOf(teamId))) {
						multiMediaItems.add(model);
						teamNewsCount ++;
					} else {
						otherNewsCount++;
					}
				}

				if (teamNewsCount == 0 && otherNewsCount > 0) {
					multiMediaItems.add(new RVModel());
				}
			} else {
				// The both-teams tab shows the full backup in load order.
				multiMediaItems.clear();
				if (!Helper.isEmpty(backup))
					multiMediaItems.addAll(backup);
			}
		}

		/**
		 * New items only go into backup; sortData has to run afterwards for them to be shown.
		 */
		void addAdditionalData(List<RVModel> data) {
			backup.addAll(data);
		}

		@NonNull
		@Override
		public NewsCellView onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			// View type 1 marks an error row, matching getItemViewType.
			if (i == 1) {
				return new ErrorHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_error_message, viewGroup, false));
			}

			return new NewsCellView(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_view_tab_rotworld_news_cell, viewGroup, false));
		}

		@Override
		public void onBindViewHolder(@NonNull final NewsCellView newsCellView, int position) {
			newsCellView.bindData(multiMediaItems.get(position));
			// Error rows get no click handlers.
			if (multiMediaItems.get(position).isError) return;
			newsCellView.startImageFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at click time because rows can move after binding.
					RVModel model = multiMediaItems.get(newsCellView.getAdapterPosition());
					newsCellView.handleSelection(model);
					newsCellView.updateSelectedUI(model);
					onPlayerFavoriteChanged();
					boolean isPlayerFavorite = model.dataItem.player_info != null && App.getApp().getFavoritePlayerById(model.dataItem.player_info.player_id) != null;
					if (isPlayerFavorite) {
						MultiMediaItem mediaItem = model.dataItem;
						int teamId = Helper.isEmpty(mediaItem.player_info.team_id) ? 0 : Integer.parseInt(mediaItem.player_info.team_id);
						Team team = teamSparse.get(teamId);
						// Adding a favorite opens the favorite popup; a RESULT_OK reply refreshes
						// the visible rows in onActivityResult.
						startActivityForResult(RotoworldFavoritePopupActivity.getStartIntent(getContext(), mediaItem, team), 120);
					}
				}
			});
			newsCellView.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Walks up the parent chain to the first MainActivityFragment, hands it this
					// fragment as the details source and opens details at the tapped row.
					Fragment fragment = getParentFragment();
					while (fragment != null) {
						if (fragment instanceof MainActivityFragment) {
							((MainActivityFragment) fragment).setDetailsFetcher(FilteredTabFragment.this);
							((MainActivityFragment) fragment).showMultimediaDetails(newsCellView.getAdapterPosition(), MultimediaDetailsContainerFragment.CALLER_ROTOWORLD);
							break;
						}
						fragment = fragment.getParentFragment();
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return multiMediaItems == null ? 0 : multiMediaItems.size();
		}

		@Override
		public long getHeaderId(int position) {
			// Header callbacks go to the fragment's hooks, so a subclass decides about sticky
			// headers.
			return FilteredTabFragment.this.getHeaderId(position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
			return FilteredTabFragment.this.onCreateHeaderVH(parent);
		}

		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
			FilteredTabFragment.this.onBindHeaderViewHolder(viewholder, position);
		}

		/**
		 * Error rows use type 1 and all other rows type 2.
		 */
		@Override
		public int getItemViewType(int position) {
			return multiMediaItems.get(position).isError ? 1 : 2;
		}

	}

	/**
	 * onItemSelected does nothing here; setTeamSelector and setPositionSelector override it in
	 * anonymous subclasses.
	 */
	static class FilterAdapter extends RecyclerView.Adapter<FilterVH> {
		List<FilterData> data;

		FilterAdapter(List<FilterData> filterData) {
			data = filterData;
		}

		@NonNull
		@Override
		public FilterVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			return new FilterVH(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_view_draft_filter, viewGroup, false));
		}

		@Override
		public void onBindViewHolder(final FilterVH viewHolder, int position) {
			viewHolder.textView.setText(data.get(position).name);
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the position at click time rather than the one at bind time.
					onItemSelected(viewHolder.getAdapterPosition());
				}
			});
			// The logo shows only for a non-empty URL; position entries always pass "", so they
			// never show one.
			if (!Helper.isEmpty(data.get(position).url)) {
				viewHolder.logoImage.setVisibility(View.VISIBLE);
				NetworkImageManager.getInstance().setImage(viewHolder.logoImage, data.get(position).url);
			} else {
				viewHolder.logoImage.setVisibility(View.GONE);
			}
		}

		void onItemSelected(int position) {
		}

		@Override
		public int getItemCount() {
			return data == null ? 0 : data.size();
		}
	}

	static class FilterVH extends RecyclerView.ViewHolder {
		CustomTextView textView;
		NetworkImageView logoImage;

		FilterVH(@NonNull View itemView) {
			super(itemView);
			textView = itemView.findViewById(R.id.name);
			logoImage = itemView.findViewById(R.id.logo_image);
		}
	}

	static class FilterData {
		String name;
		String url;

		FilterData(String name, String url) {
			this.name = name;
			this.url = url;
		}
	}

	//==============================================================================================
	// HOOKS
	//==============================================================================================

	protected RecyclerView.ViewHolder onCreateHeaderVH(ViewGroup parent) {
		// Default header hooks: no header view, nothing to bind, and -1 as the header id.
		return null;
	}

	protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
	}

	protected long getHeaderId(int position) {
		return -1;
	}

	/**
	 * Returning null skips the decoration and its touch listener when the adapter is attached.
	 */
	protected RecyclerView.ItemDecoration getItemDecoration(StickyHeaderAdapter adapter) {
		return null;
	}

	/**
	 * Called only when a decoration exists; a null result attaches no touch listener.
	 */
	protected RecyclerView.OnItemTouchListener getDecorationTouchListener(RecyclerView rv, NewsAdapter adapter) {
		return null;
	}

	/**
	 * Receives the adapter's clicked id each time the adapter is attached.
	 */
	protected void setSelectedTab(int position) {

	}

	/**
	 * Supplies the two team ids that sortData uses for the team tabs.
	 */
	protected List<Integer> getTeamIds() {
		return null;
	}

	/**
	 * When this returns a non-empty list, updateTeams fills the teams from it before the first
	 * load.
	 */
	protected List<Team> getTeams() {
		return null;
	}

	@Override
	protected void onInternetChanged(boolean isConnected) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code counts, so a RESULT_OK from any started activity refreshes the visible
		// rows.
		if (resultCode == Activity.RESULT_OK) {
			onPlayerFavoriteChanged();
		}
	}
}
