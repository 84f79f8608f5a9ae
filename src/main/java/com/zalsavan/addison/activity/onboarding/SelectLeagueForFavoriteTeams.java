/*
 * A fragment that lists sports and leagues in an expandable list so the user can star leagues as
 * favorites or move on to picking teams. Factory methods pack options into arguments, onCreate
 * reads them back, and onCreateView builds the header and adapter from one of three sources: a
 * generated top-level list, an Olympic list, or the children of a group passed in as JSON. Group
 * and child clicks either expand a group, forward the item to the host through
 * ILeagueSelectionListener, or toggle a league favorite inside the adapter, which writes to
 * UserFavoritePref and redraws. The host must implement ILeagueSelectionListener, and click and
 * row-drawing code also casts it to OnboardingStep1Activity.
 */
package com.zalsavan.addison.activity.onboarding;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.activity.settings.favorites.UserFavoriteTabsFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.view.SliderSwitchViewHandler;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.model.AlertSetting;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.model.FavoritesUIDataModel;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.CollapsibleDataGenerator;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Instrumented
public class SelectLeagueForFavoriteTeams extends BaseSettingsFragment {

	/**
	 * Wraps the medal-count switch in the header; it is created only when an Olympic sub-list is
	 * shown.
	 */
	SliderSwitchViewHandler handler;
	/**
	 * The three ids default to -1, meaning not supplied; onCreate overwrites them from the
	 * arguments, again with -1 as the fallback.
	 */
	int sport = -1 ;
	int leagueId = -1;
	int leagueGroupId = -1;
	/**
	 * Cleared in onDestroyView together with favoritesMap so the fragment holds no view once its
	 * view is gone.
	 */
	private ExpandableListView expandableListView;
	private Map<String, FavoriteItem> favoritesMap;
	private List<Pair<FavoritesUIDataModel, List<FavoritesUIDataModel>>> finalList;
	private String localTeamsCSL;
	/**
	 * Decides the list content in attachAdapter: null gives the top-level list, otherwise its
	 * children (or the Olympic list when isOlympics is set) are shown.
	 */
	private CollapsibleItemDecor subLeagues;
	private String olympicsList;
	private boolean isOlympics;
	/**
	 * Chooses the header title and the cancel-button text, and is passed on to every listener call
	 * so the next screen knows where the flow started.
	 */
	private boolean isFromConformationPage;

	/**
	 * Assigned in onCreateView after the adapter is attached; that order works because it is read
	 * only inside favorite-click handlers, which run after onCreateView returns.
	 */
	private AlertsSettingsMap alertsMap;



	/**
	 * The host context cast in onAttach; every navigation out of this list goes through it.
	 */
	protected ILeagueSelectionListener leagueSelectionListener;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param sport
	 * @param leagueId
	 * @param leagueGroupId
	 * @return A new instance of fragment SelectLeagueForFavoriteTeams.
	 */
	public static SelectLeagueForFavoriteTeams newInstance(
			int sport, int leagueId, int leagueGroupId, boolean isFromConformationPage
	) {
		// Arguments go into a Bundle so they survive fragment recreation; the keys must match
		// those read in onCreate.
		SelectLeagueForFavoriteTeams fragment = new SelectLeagueForFavoriteTeams();
		Bundle args = new Bundle();
		args.putInt("sport", sport);
		args.putInt("leagueId", leagueId);
		args.putInt("leagueGroupId", leagueGroupId);
		args.putBoolean("isFromConformationPage", isFromConformationPage);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * A Bundle cannot hold the decor object directly, so it is stored as a Gson JSON string, and
	 * onCreate parses it into a new CollapsibleItemDecor instance.
	 */
	public static SelectLeagueForFavoriteTeams newInstance(CollapsibleItemDecor decor,boolean isOlympics) {
		SelectLeagueForFavoriteTeams fragment = new SelectLeagueForFavoriteTeams();
		Bundle args = new Bundle();
		Gson gson = new Gson();
		args.putString("subLeagues", gson.toJson(decor));
		args.putBoolean("isOlympics", isOlympics);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Same as the two-argument decor factory, but also records whether the flow came from the
	 * confirmation page.
	 */
	public static SelectLeagueForFavoriteTeams newInstance(CollapsibleItemDecor decor, boolean isFromConformationPage,boolean isOlympics){
		SelectLeagueForFavoriteTeams fragment = new SelectLeagueForFavoriteTeams();
		Bundle args = new Bundle();
		Gson gson = new Gson();
		args.putString("subLeagues", gson.toJson(decor));
		args.putBoolean("isOlympics", isOlympics);
		args.putBoolean("isFromConformationPage", isFromConformationPage);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Sets no arguments, so onCreate skips reading and the defaults apply: top-level list, not
	 * Olympic, not from the confirmation page.
	 */
	public static SelectLeagueForFavoriteTeams newInstance(){
		return new SelectLeagueForFavoriteTeams();
	}


	public static SelectLeagueForFavoriteTeams newInstance(boolean isFromConformationPage) {
		SelectLeagueForFavoriteTeams fragment = new SelectLeagueForFavoriteTeams();
		Bundle args = new Bundle();
		args.putBoolean("isFromConformationPage", isFromConformationPage);
		fragment.setArguments(args);
		return fragment;
	}



	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host does not implement ILeagueSelectionListener, so
		// the failure shows at attach time rather than on the first click.
		leagueSelectionListener = (ILeagueSelectionListener) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each getter has a default, so any factory may leave keys out; for example the
		// boolean-only factory yields ids of -1.
		if (getArguments() != null) {
			this.sport = getArguments().getInt("sport", -1);
			this.leagueId = getArguments().getInt("leagueId", -1);
			this.leagueGroupId = getArguments().getInt("leagueGroupId", -1);
			this.isFromConformationPage = getArguments().getBoolean("isFromConformationPage", false);

			// Only the decor factories put this key; without it subLeagues stays null and the
			// top-level list is built.
			if (getArguments().containsKey("subLeagues")) {
				Gson gson = new Gson();
				this.subLeagues = gson.fromJson(getArguments().getString("subLeagues"), CollapsibleItemDecor.class);
			}
			this.isOlympics = getArguments().getBoolean("isOlympics", false);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// From the confirmation page the cancel slot is blanked; otherwise it reads NEXT.
		// onDestroyView blanks it again when the view goes away.
		if(isFromConformationPage) {
			updateCancelTitle("");
		}else{
			updateCancelTitle("NEXT");
		}
		View rootView = inflater.inflate(R.layout.fragment_onboarding_select_leagues_for_favorite_teams, container, false);
		expandableListView = (ExpandableListView) rootView.findViewById(R.id.elv_select_leagues_for_teams);
		// Removes the list's default expand indicator because the adapter draws its own arrow
		// bitmaps.
		expandableListView.setGroupIndicator(null);

		// Loaded before fetchSportsAndLeagues builds the adapter.
		favoritesMap = UserFavoritePref.getInstance().getLeaguesFavorites();
		fetchSportsAndLeagues();
		AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
				.addAction("Get Started:Leagues")
				.addSection(TrackerTags.Section.GET_STARTED)
				.build());
		alertsMap = UserFavoritePref.getInstance().getAlertSetting();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		expandableListView = null;
		favoritesMap = null;
		updateCancelTitle("");
	}

	/**
	 * Progress is shown and hidden around a synchronous build, so the adapter exists by the time
	 * this returns.
	 */
	private void fetchSportsAndLeagues() {
		startShowingProgress();
		attachAdapter();
		stopShowingProgress();
	}


	private void attachAdapter() {
		// Inflating the header needs a Context, so nothing is built while the fragment is
		// detached.
		if(getContext() == null) return;

		List<CollapsibleItemDecor> items;
		// Example: newInstance() gives top-level data; a decor with isOlympics true gives the
		// featured-teams row plus the generated Olympic groups; a decor with isOlympics false
		// gives that decor's children.
		if (subLeagues==null){
			items = generateFirstLevelData();
		} else if (isOlympics){
			items =new ArrayList<>();
			items.add(CollapsibleItemDecor.newOlyFeaturedTeamsItem());
			items.addAll(new CollapsibleDataGenerator(App.getApp().getOlyCollapsibleData()).setIsForFavoriteTeams().setIsForFavoriteLagues().setSpecialCase().generate());
		}  else {
			items = subLeagues.getChildren();
		}
		View header =
				LayoutInflater.from(getContext()).inflate(R.layout.header_list_onboarding_favorite_teams, null, false);

		TextView title = (TextView) header.findViewById(R.id.title);
		CustomTextView subtitle = (CustomTextView) header.findViewById(R.id.sub_title);

		// The confirmation flag wins over the Olympic flag, so an Olympic list opened from the
		// confirmation page is titled Pick more teams.
		title.setText(isFromConformationPage?"Pick more teams":isOlympics?"Pick your Olympic favorites":"Pick your Favorites");

		App.getApp().getLeagueById(leagueId);
		if (subLeagues == null) {
			subtitle.setVisibility(View.VISIBLE);
			subtitle.setText("For personalized alerts and optimized content across the app please select your favorite teams from these sports and leagues");
		} else if (isOlympics) {
			// Olympic sub-lists swap the subtitle for a switch whose state is read from and
			// written to UserSettingsPref as the medal-count setting.
			ViewGroup slider_parent = (ViewGroup) header.findViewById(R.id.container_excitement);
			slider_parent.setVisibility(View.VISIBLE);
			subtitle.setVisibility(View.GONE);
			handler = new SliderSwitchViewHandler(slider_parent, new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
					UserSettingsPref.getInstance().setOlyMedalCountsEnabled(checked);
				}
			});
			handler.aSwitch.setChecked(UserSettingsPref.getInstance().isOlyMedalCountsEnabled());
		}
		else {
			subtitle.setVisibility(View.VISIBLE);
			subtitle.setText(subLeagues.getGroupTitle());
		}
		// The header is added before setAdapter, an order older Android versions require for
		// headers. Group positions passed to the click listeners are still group indices, not flat
		// row positions.
		expandableListView.addHeaderView(header);

		// Declared final so the anonymous click listeners below can use it to look up items and
		// toggle favorites.
		final SportExpandableListAdapter adapter = new SportExpandableListAdapter(getContext(), items);
		expandableListView.setAdapter(adapter);
		// Returning true consumes the click and stops the list from expanding the group; returning
		// false lets it expand.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				CollapsibleItemDecor item = adapter.getGroup(groupPosition);
				// A local Olympic sport opens its own Olympic sub-list instead of expanding.
				// Marking teams as seen hides the tap-to-edit hint that getGroupView shows on
				// group 0.
				if(item.isLocalOlySport()){
					((OnboardingStep1Activity)getActivity()).userHasSeenTeams = true;
					leagueSelectionListener.showSubLeagues(item, isFromConformationPage, true);
					return true;
				}

				// The featured-teams row goes straight to team picking on the Olympic tab, using
				// the fixed ids shown.
				if(item.isLocalOlyFeaturedTeams()){
					((OnboardingStep1Activity)getActivity()).userHasSeenTeams = true;
					leagueSelectionListener.showTeams(-10, 0,0, isFromConformationPage ,UserFavoriteTabsFragment.TAB_OLYMPIC);
					return true;
				}

				//if the group has children, return false so the list expands it.
				if (adapter.getChildrenCount(groupPosition) > 0) {
					return false;
				}




				// A childless group that can hold teams goes to team picking; one that is only a
				// league toggles its favorite, as a single league or as a group depending on its
				// children count.
				if (item.getCollapsibleItem().has_favorites_team) {
					handleItemClick(item, null);
				} else if (item.getCollapsibleItem().has_favorites_league) {
					if (item.getChildrenCount() <= 0) {
						adapter.handleFavoriteClick(item);
					}else {
						adapter.handleFavoriteGroupClick(item);
					}
				}
				return true;
			}
		});
		// Child rows follow the same order: team picking first, then a single league favorite
		// toggle; the click is always consumed.
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
										int groupPosition, int childPosition, long id) {
				CollapsibleItemDecor item = adapter.getChild(groupPosition, childPosition);
				if (item.getCollapsibleItem().has_favorites_team) {
					handleItemClick(item, adapter.getGroup(groupPosition));
				} else if (item.getCollapsibleItem().has_favorites_league) {
					adapter.handleFavoriteClick(item);
				}
				return true;
			}
		});




	}


	/**
	 * Builds the top-level rows in order: an Olympic block (when the app is the Olympic build and
	 * not from the confirmation page) of header, Olympic summary row, separator line and All
	 * Sports header; then a Local Teams row when a provider zip is stored; then the generated
	 * sport and league list.
	 */
	private List<CollapsibleItemDecor> generateFirstLevelData() {

		List<CollapsibleItemDecor> collapsibleItems = new ArrayList<>();

		if(App.getApp().isOlympicsApp() && !isFromConformationPage){
			{
			CollapsibleItemDecor olyHeaderDecor = CollapsibleItemDecor.newGenericItem();
			CollapsibleItem cat1 = olyHeaderDecor.getCollapsibleItem();
			cat1.super_short_name = "2018 PyeongChang Olympics 2/8 - 2/25";
			cat1.short_name = "2018 PyeongChang Olympics 2/8 - 2/25";
			cat1.name = "2018 PyeongChang Olympics 2/8 - 2/25";
			collapsibleItems.add(olyHeaderDecor);
			}
			{
				// The Olympic summary row's title lists the current Olympic choices and favorites,
				// falling back to a tap-to-edit label when there are none.
				CollapsibleItemDecor localTeamsDecor = CollapsibleItemDecor.newLocalOlyTeamsItem();
				List<String> localTeamsList = new ArrayList<>();
				List<String> localOlysList = new ArrayList<>();

				CollapsibleDataGenerator generator=new  CollapsibleDataGenerator(App.getApp().getOlyCollapsibleData()).setIsForFavoriteTeams().setIsForFavoriteLagues().setSpecialCase();
				List<CollapsibleItemDecor> items = generator.generate();
				for (CollapsibleItemDecor groupItem : items) {
					List<String> lst = new ArrayList<>();

					// For a group, the titles of favorited league children are collected, but when
					// every league-capable child is a favorite they collapse into the group's own
					// title. Example: 2 of 3 leagues starred gives two child titles; 3 of 3 gives
					// only the group title.
					if (groupItem.getChildrenCount() > 0) {
						int totalLeagues = 0, favoriteLeagues = 0;
						for (CollapsibleItemDecor child : groupItem.getChildren()) {
							if (child.getCollapsibleItem().has_favorites_league) {
								totalLeagues++;
								if (child.isFavorite) {
									favoriteLeagues++;
									lst.add(child.getChildTitle());
								}


							}
						}

						if (totalLeagues>0 && favoriteLeagues >= totalLeagues){
							lst.clear();
							lst.add(groupItem.getChildTitle());
						}

					}else if (groupItem.isFavorite) {
						lst.add(groupItem.getChildTitle());
					}

					localTeamsList.addAll(lst);
				}
				localOlysList.addAll(localTeamsList);

				List<String> olyFavListNames = new ArrayList<>();
				// Stored favorites flagged as Olympic with type 0 are added by name after the
				// generated choices, so the summary may list both.
				Map<String, FavoriteItem> map = AddisonLib.getFavoriteStorage().getAllFavorites();
				if(!LibHelper.isEmpty(map)){
					for(FavoriteItem item: map.values()){
						if(item.isOlympics && item.type==0){
							olyFavListNames.add(item.getFavoriteSSName());
						}
					}
				}

				localOlysList.addAll(olyFavListNames);//Combine favorites and choices

				CollapsibleItem cat1 = localTeamsDecor.getCollapsibleItem();
				if(Helper.isEmpty(localOlysList)){
					cat1.super_short_name = "Olympics (Tap to edit)";
					cat1.short_name = "Olympics (Tap to edit)";
					cat1.name = "Olympics (Tap to edit)";
				}else{
					// Example: choices A and B give the title Olympics (A, B); all three name
					// fields get the same text.
					String combinedLstStr = "Olympics (" + TextUtils.join(", ", localOlysList) + ")";
					cat1.super_short_name = combinedLstStr;
					cat1.short_name = combinedLstStr;
					cat1.name = combinedLstStr;
				}
				localTeamsDecor.setChildren(new CollapsibleDataGenerator(App.getApp().getOlyCollapsibleData()).setIsForFavoriteTeams().setIsForFavoriteLagues().setSpecialCase().generate());
				collapsibleItems.add(localTeamsDecor);
			}
			collapsibleItems.add(CollapsibleItemDecor.newLineItem());
			{
				CollapsibleItemDecor olyHeaderDecor = CollapsibleItemDecor.newGenericItem();
				CollapsibleItem cat1 = olyHeaderDecor.getCollapsibleItem();
				cat1.super_short_name = "All Sports";
				cat1.short_name = "All Sports";
				cat1.name = "All Sports";
				collapsibleItems.add(olyHeaderDecor);
			}

		}

		// The Local Teams row appears only when a provider zip is stored; its title names stored
		// favorites of type 0 whose id, as a string, is in the local teams list.
		if(!Helper.isEmpty(UserSettingsPref.getInstance().getProviderZip())) {
			CollapsibleItemDecor localTeamsDecor = CollapsibleItemDecor.newLocalTeamsItem();
            List<String> favTeamsList = new ArrayList<>();
			String [] teamsList = AddisonLibApp.getApp().getLocalTeamsList();
			if(!LibHelper.isEmpty(teamsList)) {
				List<String> lstIds = Arrays.asList(teamsList);
				Map<String, FavoriteItem> map = AddisonLib.getFavoriteStorage().getAllFavorites();
				if (!LibHelper.isEmpty(map)) {

					for (FavoriteItem item : map.values()) {
						// Example: local ids {"5","9"} and favorites with ids 9 and 12 of type 0
						// give Local Teams followed by the name of favorite 9 in parentheses.
						if (item.type == 0 && lstIds.contains(String.valueOf(item.id))) {
							favTeamsList.add(item.getFavoriteSSName());
						}
					}
				}
			}
			CollapsibleItem cat1 = localTeamsDecor.getCollapsibleItem();
			if(Helper.isEmpty(favTeamsList)){
				cat1.super_short_name = "Local Teams";
				cat1.short_name = "Local Teams";
				cat1.name = "Local Teams";
			}else{
				String combinedLstStr = "Local Teams (" + TextUtils.join(", ", favTeamsList) + ")";
				cat1.super_short_name = combinedLstStr;
				cat1.short_name = combinedLstStr;
				cat1.name = combinedLstStr;
			}
			collapsibleItems.add(localTeamsDecor);
		}

		// The general list is generated for favorite teams only (no favorite-leagues flag, unlike
		// the Olympic generators) and is always appended last.
		CollapsibleDataGenerator generator=new CollapsibleDataGenerator().setIsForFavoriteTeams().setSpecialCase();
		List<CollapsibleItemDecor> items = generator.generate();

		collapsibleItems.addAll(items);
		return collapsibleItems;
	}

	/**
	 * Sends the host to team picking. Genre items with args pass the league_ids and
	 * league_group_ids strings plus title and missing-teams flag; other items pass the int triple
	 * from leagueIds() as sport, league and league group. The tab is Olympic when isOlympics is
	 * set. Teams are then marked as seen on the host activity.
	 */
	private void handleItemClick(CollapsibleItemDecor item, CollapsibleItemDecor parentItem) {

		if (item.getCollapsibleItem().has_favorites_team) {



			// type must be non-null here, since equalsIgnoreCase is called on it.
			if (item.getCollapsibleItem().type.equalsIgnoreCase("genre") && !Helper.isEmpty(item.getCollapsibleItem().args)) {
				leagueSelectionListener.showTeams(0, item.getCollapsibleItem().args.get("league_ids"), item.getCollapsibleItem().args.get("league_group_ids"), isFromConformationPage,isOlympics?UserFavoriteTabsFragment.TAB_OLYMPIC:UserFavoriteTabsFragment.TAB_NBC,item.getGroupTitle(),item.getCollapsibleItem().has_missing_teams);
			} else {
				int[] args = item.leagueIds();
				leagueSelectionListener.showTeams(args[0], args[1], args[2], isFromConformationPage,isOlympics?UserFavoriteTabsFragment.TAB_OLYMPIC:UserFavoriteTabsFragment.TAB_NBC);
			}


		}
		((OnboardingStep1Activity)getActivity()).userHasSeenTeams = true;
	}


	@Override
	public boolean isFromConfirmationsPage() {
		return isFromConformationPage;
	}

	/**
	 * Caches the row's child views. Group and child rows share one layout, so one holder type
	 * serves both; it is stored as a tag keyed by the layout id.
	 */
	static class VHolder {
		CustomTextView name;
		CustomTextView localTeamsNames;
		NetworkImageView logoIV;
		ImageView startImage;
		View startImageFrame;
		ImageView arrow;
		View main_layout;
		View oly_gap_line;
		CustomTextView tapToEditTv;

		VHolder(View parent) {
			name = (CustomTextView) parent.findViewById(R.id.favorite_team_name);
			localTeamsNames = (CustomTextView) parent.findViewById(R.id.favorite_local_team_names);
			logoIV = (NetworkImageView) parent.findViewById(R.id.favorite_team_logo);
			startImage = (ImageView) parent.findViewById(R.id.star_image);
			startImageFrame = parent.findViewById(R.id.star_image_frame);
			arrow = (ImageView) parent.findViewById(R.id.disclosure_image);
			main_layout = parent.findViewById(R.id.main_layout);
			oly_gap_line = parent.findViewById(R.id.oly_gap_line);
			tapToEditTv = (CustomTextView) parent.findViewById(R.id.tap_to_edit);
		}
	}

	@Instrumented
	class SportExpandableListAdapter extends BaseExpandableListAdapter {

		/**
		 * The adapter reads items straight from this list and does not change which items it
		 * holds; toggles only flip flags on the items.
		 */
		private LayoutInflater mInflater;
		private List<CollapsibleItemDecor> finalList;
		/**
		 * The arrow bitmap is decoded once per adapter and rotated +90 degrees for collapsed
		 * groups and -90 for expanded ones; the unrotated original is used for rows that navigate
		 * instead of expanding.
		 */
		private Bitmap expandedBM;
		private Bitmap collapsedBM;
		private Bitmap original;
		/**
		 * Resolved with resolveRefs false, so typedValue.data is the attribute's raw value and is
		 * used directly as the child row background.
		 */
		@ColorInt
		private int childBgColor;

		SportExpandableListAdapter(Context context,
				List<CollapsibleItemDecor> finalList) {
			this.mInflater = LayoutInflater.from(context);
			this.finalList = finalList;
			original = BitmapFactoryInstrumentation.decodeResource(App.getAppContext().getResources(), R.drawable.league_menu_drop_down_arrow);
			collapsedBM = Helper.rotateImage(original, +90f);
			expandedBM = Helper.rotateImage(original, -90f);
			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = context.getTheme();
			theme.resolveAttribute(R.attr.leagueMenuChildBg, typedValue, false);
			childBgColor = typedValue.data;
		}

		@Override
		public int getGroupCount() {
			return finalList.size();
		}

		@Override
		public CollapsibleItemDecor getChild(int groupPosition, int childPosititon) {
			return finalList.get(groupPosition).getChild(childPosititon);
		}

		/**
		 * Child and group ids are their positions within the current list.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return finalList.get(groupPosition).getChildrenCount();
		}

		@Override
		public CollapsibleItemDecor getGroup(int groupPosition) {
			return finalList.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
								 boolean isLastChild, final View convertView, final ViewGroup parent) {

			View convertViewLocal = convertView;
			final VHolder holder;
			// Padding, background and hiding of the local-teams text are set only when a child row
			// is inflated; recycled child rows keep them.
			if (convertViewLocal == null) {
				convertViewLocal = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_onboarding_select_league_for_favorite_teams, parent, false);

				holder = new VHolder(convertViewLocal);
				holder.localTeamsNames.setVisibility(View.GONE);
				holder.startImage.setPadding(50, 0, 0, 0);
				convertViewLocal.setTag(R.layout.list_item_onboarding_select_league_for_favorite_teams, holder);
				convertViewLocal.setBackgroundColor(childBgColor);
			} else {
				holder = (VHolder) convertViewLocal.getTag(R.layout.list_item_onboarding_select_league_for_favorite_teams);
			}

			final CollapsibleItemDecor item = getChild(groupPosition, childPosition);
			final String goSheetTitle = item.getChildTitle();
			holder.name.setText(goSheetTitle);


			if (!Helper.isEmpty(item.getLogoUrl())) {
				holder.logoIV.setVisibility(View.VISIBLE);
				NetworkImageManager.getInstance().setImage(holder.logoIV, item.getLogoUrl());
			} else
				holder.logoIV.setVisibility(View.GONE);

			// League children get a tappable filled or open star; other children show a
			// non-tappable striped or open dark star that reflects favorites held collectively
			// beneath them.
			if (item.getCollapsibleItem().has_favorites_league) {
				holder.startImage.setVisibility(View.VISIBLE);
				holder.startImage.setImageResource(item.isFavorite ? R.drawable.star_filled : R.drawable.star_open);
				holder.startImageFrame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleFavoriteClick(item);
					}
				});
			} else {
				holder.startImageFrame.setVisibility(View.VISIBLE);
				holder.startImageFrame.setClickable(false);
				holder.startImage.setImageResource(item.hasCollectiveFavorites() ?
						R.drawable.dark_star_stripe :
						R.drawable.dark_star_open);
			}

			// The arrow marks children that lead on to team picking.
			if (item.getCollapsibleItem().has_favorites_team) {
				holder.arrow.setVisibility(View.VISIBLE);
			} else {
				holder.arrow.setVisibility(View.GONE);
			}
			return convertViewLocal;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			View convertViewLocal = convertView;
			final VHolder holder;

			if (convertViewLocal == null) {
				convertViewLocal = mInflater.inflate(R.layout.list_item_onboarding_select_league_for_favorite_teams, parent, false);
				holder = new VHolder(convertViewLocal);
				convertViewLocal.setTag(R.layout.list_item_onboarding_select_league_for_favorite_teams, holder);
			} else {
				holder = (VHolder) convertViewLocal.getTag(R.layout.list_item_onboarding_select_league_for_favorite_teams);
			}


			// The tap-to-edit hint shows only on the first group, and only until a click marks
			// teams as seen on the host activity.
			holder.tapToEditTv.setVisibility(groupPosition == 0 && !((OnboardingStep1Activity)getActivity()).userHasSeenTeams ?
					View.VISIBLE : View.GONE);

			holder.localTeamsNames.setVisibility(View.GONE);

			final CollapsibleItemDecor item = getGroup(groupPosition);
			// A null group is returned with only the hint and local-teams visibility updated.
			if(item == null) return convertViewLocal;

			// A line item draws only the separator and is made clickable, so its touches are
			// consumed and no group click fires for it.
			if (item.isLocalLine()) {
				holder.startImageFrame.setVisibility(View.GONE);
				holder.main_layout.setVisibility(View.GONE);
				holder.oly_gap_line.setVisibility(View.VISIBLE);
				convertViewLocal.setClickable(true);
				return convertViewLocal;
			}else{
				holder.startImageFrame.setVisibility(View.VISIBLE);
				holder.main_layout.setVisibility(View.VISIBLE);
				holder.oly_gap_line.setVisibility(View.GONE);
			}



			final String goSheetTitle = item.getGroupTitle();

			holder.name.setText(goSheetTitle);


			if (!Helper.isEmpty(item.getLogoUrl())) {
				holder.logoIV.setVisibility(View.VISIBLE);
				NetworkImageManager.getInstance().setImage(holder.logoIV, item.getLogoUrl());
			} else
				holder.logoIV.setVisibility(View.GONE);

			// Three star styles: league groups get a tappable star reflecting their children;
			// local sport and Olympic rows get a display-only striped or open star; the rest have
			// no star.
			if (item.getCollapsibleItem().has_favorites_league) {
				holder.startImageFrame.setVisibility(View.VISIBLE);
				setGroupStar(holder.startImage, item);
				holder.startImageFrame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.getChildrenCount() <= 0) {
							handleFavoriteClick(item);
						}else {
							handleFavoriteGroupClick(item);
						}
					}
				});
			} else if(item.isLocalOlySport() || item.isLocalOlyFeaturedTeams() || item.isLocalSport()) {


				holder.startImageFrame.setVisibility(View.VISIBLE);
				holder.startImageFrame.setClickable(false);
				holder.startImage.setImageResource(item.hasCollectiveFavorites() ?
						R.drawable.dark_star_stripe :
						R.drawable.dark_star_open);
			} else {
				// Generic header rows drop the star frame entirely, while other rows keep its
				// space (INVISIBLE) so titles stay aligned.
				holder.startImageFrame.setVisibility(item.isLocalOlyGenericItem() ? View.GONE : View.INVISIBLE);
				holder.startImageFrame.setClickable(false);
			}

			// An expanded group shows the expanded arrow; a collapsed group with children shows
			// the collapsed arrow unless it is a local Olympic sport, which navigates and keeps
			// the original arrow; team-only rows also keep the original.
			if (item.getCollapsibleItem().has_favorites_team || item.getChildrenCount() > 0) {
				holder.arrow.setVisibility(View.VISIBLE);

				holder.arrow.setImageBitmap((isExpanded) ? expandedBM :
						(item.getChildrenCount() > 0) && !item.isLocalOlySport() ? collapsedBM :
								original);
			} else {
				holder.arrow.setVisibility(View.GONE);
			}
			// Generic header rows are made clickable, which consumes their touches so tapping them
			// does nothing; other rows leave clicks to the list.
			convertViewLocal.setClickable(item.isLocalOlyGenericItem());
			return convertViewLocal;
		}

		/**
		 * For a group with children, the star is filled when every league child is a favorite,
		 * open when none is, and half otherwise. Example: 2 of 4 gives half. It also sets the
		 * group's isFavorite to whether any child is starred, so the next group tap on a half
		 * group clears all children.
		 */
		private void setGroupStar(ImageView imageView, CollapsibleItemDecor item) {
			if (item.getChildrenCount()<=0){
				if(item.isFavorite) {
					imageView.setImageResource(R.drawable.star_filled);
				} else {
					imageView.setImageResource(R.drawable.star_open);
				}
			} else {
				int leaguesCount = 0;
				int selectedLeagues = 0;
				for(CollapsibleItemDecor child :item.getChildren()){
					if (child.getCollapsibleItem().has_favorites_league){
						leaguesCount++;
						if (child.isFavorite) selectedLeagues++;
					}
				}

				if (leaguesCount > 0 && selectedLeagues >= leaguesCount){
					imageView.setImageResource(R.drawable.star_filled);
				}else if (selectedLeagues == 0) {
					imageView.setImageResource(R.drawable.star_open);
				}else {
					imageView.setImageResource(R.drawable.star_half);
				}
				item.isFavorite = selectedLeagues != 0;
			}
		}

		private void updateLocalTeamsView() {
			notifyDataSetChanged();
		}

		/**
		 * Flips the item's favorite flag. On add it builds a FavoriteItem whose alert settings
		 * come from alertsMap keyed by ids[1] and ids[0] of leagueIds(); on removal it passes the
		 * id to setSuggestedLeagues and deletes the stored entry by storage key. The list is then
		 * redrawn.
		 */
		private void handleFavoriteClick(CollapsibleItemDecor item) {
			item.isSelected = !item.isFavorite;
			item.isFavorite = item.isSelected;

			if (item.isSelected) {
				int[] ids = item.leagueIds();
				AlertSetting alertSetting = alertsMap.getSetting(ids[1], ids[0]);

				FavoriteItem favoriteItem = new FavoriteItem(item.getFavoriteType());
				favoriteItem.id = item.getId();
				favoriteItem.alert = FavAlertStorageModel.from(alertSetting, alertsMap, favoriteItem.type);
				favoriteItem.isOlympics = isOlympics;

				UserFavoritePref.getInstance().addFavorite(favoriteItem);
			} else {
				App.getApp().setSuggestedLeagues(item.getId());
				UserFavoritePref.getInstance().removeFavorite(item.getStorageKey());
			}
			notifyDataSetChanged();
		}

		/**
		 * Flips the group and gives each league-capable child the group's new state, collecting
		 * adds and removals in one copy of all favorites. Writing the map once with
		 * updateAllFavorite saves all children together instead of one save per child.
		 */
		private void handleFavoriteGroupClick(CollapsibleItemDecor item) {
			boolean currentState = !item.isFavorite;
			item.isSelected = currentState;
			item.isFavorite = item.isSelected;
			Map<String, FavoriteItem> itemMap = UserFavoritePref.getInstance().getAllFavorites();
			// A missing favorites map is replaced by an empty one so children can still be added.
			if (itemMap == null) {
				itemMap = new HashMap<>();
			}
			for (CollapsibleItemDecor childItem : item.getChildren()) {
				if (!childItem.getCollapsibleItem().has_favorites_league){
					continue;
				}
				childItem.isSelected = item.isFavorite;
				childItem.isFavorite = item.isSelected;
				if (childItem.isSelected) {
					int[] ids = childItem.leagueIds();
					AlertSetting alertSetting = alertsMap.getSetting(ids[1], ids[0]);

					FavoriteItem favoriteItem = new FavoriteItem(childItem.getFavoriteType());
					favoriteItem.id = childItem.getId();
					favoriteItem.alert = FavAlertStorageModel.from(alertSetting, alertsMap, favoriteItem.type);
					favoriteItem.isOlympics = isOlympics;
					itemMap.put(childItem.getStorageKey(), favoriteItem);
				} else {
					itemMap.remove(childItem.getStorageKey());
					App.getApp().setSuggestedLeagues(childItem.getId());
				}
			}
			UserFavoritePref.getInstance().updateAllFavorite(itemMap);
			notifyDataSetChanged();
		}
	}

	/**
	 * Implemented by the host activity; this list uses it to open a sub-list or team picking.
	 */
	public interface ILeagueSelectionListener{
		void showSubLeagues(CollapsibleItemDecor collapsibleItemDecor, boolean isFromConformationPage, boolean isOlympics);

		/**
		 * The int form takes sport, league and league-group ids; the String form takes comma-style
		 * id lists from a genre item along with its title and missing-teams flag.
		 */
		void showTeams(int sport, int leagueId, int leagueGroupId, boolean isFromConformationPage,int tab );
		void showTeams(int sport, String leagueIds, String leagueGroupIds, boolean isFromConformationPage ,int tab, String groupTitle, boolean hasMissingTeam);

	}

}
