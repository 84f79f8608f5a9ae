/*
 * Shows an onboarding screen where the user marks leagues as favorites in an expandable list. The
 * list is either the generated top-level league tree or the children of one item passed in through
 * the arguments. onCreate restores that item from JSON, onCreateView loads the stored favorites
 * and alert settings, and attachAdapter builds a header and a SportExpandableListAdapter over the
 * items. Click handlers flip isSelected/isFavorite on the shared CollapsibleItemDecor objects, add
 * or remove a FavoriteItem through UserFavoritePref, and then redraw the adapter. VHolder reads
 * those same flags to pick each row's star and text color, and it writes a group's isFavorite back
 * while drawing.
 */
package com.zalsavan.addison.activity.onboarding;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.AlertSetting;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.model.FavoritesUIDataModel;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.LeagueGroup;
import com.zalsavan.libaddison.model.Sport;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.CollapsibleDataGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Instrumented
public class SelectFavoriteLeagues extends BaseSettingsFragment {

  /**
   * Stored league favorites, keyed by storage key and loaded in onCreateView; mergeData looks up
   * keys here to pre-mark models as selected.
   */
  private Map<String, FavoriteItem> favoritesMap;
  /**
   * Loaded in fetchSportsAndLeagues before the adapter is attached; handleItemClick reads an alert
   * setting from it whenever a favorite is added, so it must be set before any click.
   */
  private AlertsSettingsMap alertsMap;
  private ExpandableListView expandableListView;

  private static final String KEY_SUBLEAGUES = "subLeagues";

  /**
   * When null, the screen shows the generated top-level list; when set, it shows only this item's
   * children. It also decides isFromConfirmationsPage.
   */
  private CollapsibleItemDecor subLeagues;

  public static SelectFavoriteLeagues newInstance() {
    return new SelectFavoriteLeagues();
  }

  /**
   * The item is stored as a JSON string under KEY_SUBLEAGUES, and onCreate rebuilds it with Gson.
   * The screen therefore works on a newly deserialized object rather than the caller's instance.
   */
  public static SelectFavoriteLeagues newInstance(CollapsibleItemDecor collapsibleItemDecor) {
    SelectFavoriteLeagues selectFavoriteLeagues = new SelectFavoriteLeagues();
    Bundle bundle = new Bundle();
    Gson gson = new Gson();
    bundle.putString(KEY_SUBLEAGUES, GsonInstrumentation.toJson(gson, collapsibleItemDecor));
    selectFavoriteLeagues.setArguments(bundle);
    return selectFavoriteLeagues;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With the no-argument factory there is no KEY_SUBLEAGUES, so subLeagues stays null and the
    // top-level list is used.
    if(getArguments() != null && getArguments().containsKey(KEY_SUBLEAGUES)){
      Gson   gson        = new Gson();
      String subLeagues = getArguments().getString(KEY_SUBLEAGUES);
      this.subLeagues = GsonInstrumentation.fromJson(gson, subLeagues, CollapsibleItemDecor.class);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    updateCancelTitle("");
    View root = inflater.inflate(R.layout.fragment_onboarding_select_favorite_leagues, container, false);
    this.expandableListView = root.findViewById(R.id.elv_select_fav_leagues);
    // Removes the built-in expand indicator; group rows draw their own arrow bitmap in
    // bindGroupView instead.
    this.expandableListView.setGroupIndicator(null);
    this.favoritesMap = UserFavoritePref.getInstance().getLeaguesFavorites();
    fetchSportsAndLeagues();


    AnalyticsTracker.getInstance().trackEvent(
        new TrackerEvent.TrackerEventBuilder()
        .addAction("Get Started:Leagues")
        .addSection(TrackerTags.Section.GET_STARTED)
        .build()
    );

    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    updateCancelTitle("");
  }

  private void fetchSportsAndLeagues() {
    startShowingProgress();
    // Loading the alerts before attachAdapter ensures that clicks, which are only wired up there,
    // always find alertsMap set.
    this.alertsMap = UserFavoritePref.getInstance().getAlertSetting();
    attachAdapter();
    stopShowingProgress();
  }

  private void attachAdapter() {
    // The header is inflated separately and added before setAdapter, which older platform versions
    // require for header views.
    List<CollapsibleItemDecor> listToShow = subLeagues == null ? new CollapsibleDataGenerator().setIsForFavoriteLagues().generate() : subLeagues.getChildren();
    View row = LayoutInflater.from(getContext()).inflate(R.layout.header_list_onboarding_favorite_teams, null);
    TextView txtTitle = row.findViewById(R.id.title);
    TextView txtSubTitle = row.findViewById(R.id.sub_title);

    if (subLeagues == null) {
      txtTitle.setText("Pick your favorite leagues");
      txtSubTitle.setVisibility(View.GONE);

    } else {
      txtTitle.setText("Enable menu favorites and notification by selecting from the following leagues");
      txtSubTitle.setText(subLeagues.getGroupTitle());
    }

    expandableListView.addHeaderView(row);
    SportExpandableListAdapter adapter = new SportExpandableListAdapter(getContext(), listToShow);
    expandableListView.setAdapter(adapter);
    expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false for a group with children lets ExpandableListView expand or collapse it.
        // A childless group is toggled as a favorite instead, and returning true consumes the
        // click so nothing expands.
        if (adapter.getChildrenCount(groupPosition) > 0) {
          return false;
        }
        handleGroupItemClick(adapter, groupPosition);
        return true;
      }
    });
    expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Toggles the child and redraws, so its star and its group's star and text color reflect
        // the new state.
        CollapsibleItemDecor item = adapter.getChild(groupPosition, childPosition);
        handleItemClick(item);
        adapter.notifyDataSetChanged();
        return true;
      }
    });

  }

  /**
   * Each child is first set to the group's current isFavorite and then passed to handleItemClick,
   * which inverts it. For example, a group with isFavorite false and three children stores three
   * favorites. A group whose star is half filled has isFavorite true (set by setGroupStar), so
   * clicking it clears every child.
   */
  private void handleGroupItemClick(SportExpandableListAdapter adapter, int groupPosition) {
    CollapsibleItemDecor parent = adapter.getGroup(groupPosition);
    if (parent.getChildrenCount() > 0) {
      for (CollapsibleItemDecor child : parent.getChildren()) {
        child.isSelected = child.isFavorite = parent.isFavorite;
        handleItemClick(child);
      }
    } else {
      handleItemClick(parent);
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * handleItemClick's four-argument form returns 0 in every case, so the check below always passes
   * and the adapter is always redrawn.
   */
  private void handleChildItemClick(SportExpandableListAdapter adapter,
                                    VHolder holderItem,
                                    int groupPosition,
                                    int childPosition) {
    int newSelectedStateForShowingGroupText = handleItemClick(adapter, holderItem, groupPosition, childPosition);
    if (newSelectedStateForShowingGroupText < 1) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * The new state is the inverse of isFavorite, and both flags end up equal. Selecting builds a
   * FavoriteItem from the item's id, favorite type and an alert model taken from alertsMap using
   * the two ids from leagueIds(); deselecting removes the item by its storage key.
   */
  private void handleItemClick(CollapsibleItemDecor item) {
    item.isSelected = !item.isFavorite;
    item.isFavorite = item.isSelected;

    if (item.isSelected) {
      int[]          leagueIds        = item.leagueIds();
      AlertSetting   alertSetting     = alertsMap.getSetting(leagueIds[1], leagueIds[0]);
      FavoriteItem   favoritesToStore = new FavoriteItem(item.getFavoriteType());
      favoritesToStore.id = item.getId();
      favoritesToStore.alert = FavAlertStorageModel.from(alertSetting, alertsMap, favoritesToStore.type);
      UserFavoritePref.getInstance().addFavorite(favoritesToStore);
    } else {
      UserFavoritePref.getInstance().removeFavorite(item.getStorageKey());
    }
  }

  /**
   * Looks up the child at the given positions and toggles it through the single-item overload; the
   * result is a constant 0.
   */
  private int handleItemClick(SportExpandableListAdapter adapter,
                              VHolder holderItem,
                              int groupPosition,
                              int childPosition) {
    CollapsibleItemDecor child = adapter.getChild(groupPosition, childPosition);
    adapter.getGroup(groupPosition);

    // toggle the child's favorite state
    handleItemClick(child);
    return 0;
  }

  /**
   * Does nothing when no favorites are stored or the model is null. Type 1 is keyed by league id
   * and type 2 by league-group id; any other type leaves isSelected unchanged. Example: a type 2
   * model whose group id is 7 is selected only if Helper.getStorageKey(7, 2) is a key in
   * favoritesMap.
   */
  private void mergeData(FavoritesUIDataModel favoritesUIDataModel) {
    if (Helper.isEmpty(this.favoritesMap) || favoritesUIDataModel == null)
      return;
    String id = null;
    if (favoritesUIDataModel.type == 1) {
      id = Helper.getStorageKey(favoritesUIDataModel.league.id, favoritesUIDataModel.type);
    } else if (favoritesUIDataModel.type == 2) {
      id = Helper.getStorageKey(favoritesUIDataModel.leagueGroup.id, favoritesUIDataModel.type);
    }
    if (!Helper.isEmpty(id)) {
      favoritesUIDataModel.isSelected = this.favoritesMap.containsKey(id);
    }
  }

  /**
   * Returns null for a null or non-collapsible sport, or when the sport has no leagues. For a
   * sport whose slug is "tennis" (any case), each league is replaced by its league-group entries;
   * leagues with no groups add nothing. Every other league becomes one model, marked from stored
   * favorites.
   */
  private List<FavoritesUIDataModel> getLeagues4Sport(Sport sport) {
    if (sport == null || !sport.canCollapseList())
      return null;
    List<League> leagues = App.getApp().getSortedLeaguesForSport(sport.id);
    if (Helper.isEmpty(leagues))
      return null;
    List<FavoritesUIDataModel> finalList = new ArrayList<>(leagues.size());

    for (League league : leagues) {
      if (sport.slug.equalsIgnoreCase("tennis")) {
        List<FavoritesUIDataModel> subList = getLeagueGroups4League(league);
        if (!Helper.isEmpty(subList)) {
          finalList.addAll(subList);
        }
      } else {
        FavoritesUIDataModel model = new FavoritesUIDataModel(league);
        mergeData(model);
        finalList.add(model);
      }
    }

    return finalList;
  }

  /**
   * hasLeagueGroupList is cleared first, so a league with no groups stays marked false, and it is
   * set true only after groups are found. The result starts with an "All <name>" league entry
   * followed by one entry per group. For example, a league "X" with two groups gives three
   * entries, which is why the capacity is size + 1. An exception while building also yields null.
   */
  private List<FavoritesUIDataModel> getLeagueGroups4League(League league) {
    if (league == null)
      return null;
    league.hasLeagueGroupList = false;
    List<LeagueGroup> leagueGroups = App.getApp().getSortedLeagueGroups(league.id);
    if (Helper.isEmpty(leagueGroups)) {
      return null;
    }
    league.hasLeagueGroupList = true;
    try {
      List<FavoritesUIDataModel> finalLeagueGroupList = new ArrayList<>(leagueGroups.size() + 1);
      League leagueSupplement = new League(league);
      leagueSupplement.name = "All " + leagueSupplement.name;
      FavoritesUIDataModel mainLeagueAsLeague = new FavoritesUIDataModel(leagueSupplement);
      mergeData(mainLeagueAsLeague);
      finalLeagueGroupList.add(mainLeagueAsLeague);
      for (LeagueGroup group : leagueGroups) {
        FavoritesUIDataModel favoritesUIDataModel = new FavoritesUIDataModel(group);
        mergeData(favoritesUIDataModel);
        finalLeagueGroupList.add(favoritesUIDataModel);
      }
      return finalLeagueGroupList;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * True only for the top-level screen, where no sub-item was passed in.
   */
  @Override
  public boolean isFromConfirmationsPage() {
    return subLeagues == null;
  }

  /**
   * Caches a row's views. It is stored as the row tag under the layout id, and group and child
   * rows share that layout and holder type.
   */
  static class VHolder {
    CustomTextView name;
    ImageView      startImage, arrow;
    NetworkImageView logoIV;

    VHolder(View view) {
      name = view.findViewById(R.id.favorite_team_name);
      startImage = view.findViewById(R.id.star_image);
      arrow = view.findViewById(R.id.favorite_expand_img);
      logoIV = view.findViewById(R.id.favorite_team_logo);
    }

    /**
     * The arrow is shown only when the group has children and the logo only when a logo URL
     * exists; both views are set on every bind because rows are recycled.
     */
    void bindGroupView(SportExpandableListAdapter adapter,
                       int groupPosition,
                       boolean isExpanded) {
      int childCount = adapter.getChildrenCount(groupPosition);
      CollapsibleItemDecor grpInfo = adapter.getGroup(groupPosition);
      if (grpInfo == null) return;
      String grpTitle = grpInfo.getGroupTitle();
      this.name.setText(grpTitle);
      int hasFavorites = adapter.hasFavoriteChildren(groupPosition);
      this.name.setTextColor(adapter.getGroupTextColor(grpInfo, hasFavorites));
      setGroupStar(startImage, grpInfo);
      if (childCount > 0) {
        this.arrow.setVisibility(View.VISIBLE);
        this.arrow.setImageBitmap(isExpanded ? adapter.expandedBM : adapter.collapsedBM);
      } else {
        this.arrow.setVisibility(View.GONE);
      }
      if (!Helper.isEmpty(grpInfo.getLogoUrl())) {
        this.logoIV.setVisibility(View.VISIBLE);
        NetworkImageManager.getInstance().setImage(this.logoIV, grpInfo.getLogoUrl());
      } else {
        this.logoIV.setVisibility(View.GONE);
      }
    }

    void bindChildView(SportExpandableListAdapter adapter, int groupPosition, int childPosition) {
      CollapsibleItemDecor item = adapter.getChild(groupPosition, childPosition);
      String itemTitle = item.getChildTitle();
      this.name.setText(itemTitle);
      // Child rows indent the star by 50 pixels so they read as nested under their group.
      this.startImage.setPadding(50, 0, 0, 0);
      setGroupStar(startImage, item);
      this.name.setTextColor(adapter.getChildTextColor(groupPosition, childPosition));
      if (!Helper.isEmpty(item.getLogoUrl())) {
        this.logoIV.setVisibility(View.VISIBLE);
        NetworkImageManager.getInstance().setImage(this.logoIV, item.getLogoUrl());
      } else {
        this.logoIV.setVisibility(View.GONE);
      }
    }

    /**
     * A leaf's star shows only its own isFavorite. For an item with children, only children whose
     * collapsible item has has_favorites_league are counted. Example: three children, two of them
     * eligible, one of those a favorite, gives a half star.
     */
    private void setGroupStar(ImageView starImage, CollapsibleItemDecor item) {
      if (item.getChildrenCount() <= 0) {
        starImage.setImageResource(item.isFavorite ? R.drawable.star_filled : R.drawable.star_open);
        return;
      }
      int selectedCount = 0, totalCount = 0, resID;
      for (CollapsibleItemDecor child : item.getChildren()) {
        if (!child.getCollapsibleItem().has_favorites_league) continue;
        totalCount++;
        if (child.isFavorite)
          selectedCount++;
      }

      // filled when every favorable child is selected, half when only some are
      if (totalCount > 0 && selectedCount >= totalCount) resID = R.drawable.star_filled;
      else if (selectedCount == 0) resID = R.drawable.star_open;
      else resID = R.drawable.star_half;
      starImage.setImageResource(resID);

      // Writing this back matters because handleGroupItemClick reads the group's isFavorite. Any
      // selected child, even one out of many, makes the group count as favorite, so the next group
      // click clears the children.
      item.isFavorite = selectedCount != 0;
    }
  }

  /**
   * Adapts the list of CollapsibleItemDecor items: each top-level item is a group and its children
   * are the child rows. Group and child rows are drawn through VHolder with colors and arrow
   * bitmaps prepared once in the constructor.
   */
  @Instrumented
  class SportExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Resolved from the theme in the constructor: primary marks selected or favorite rows, and
     * secondary marks the rest.
     */
    @ColorInt
    int primaryTextColor, secondTextColor;
    @ColorInt
    private int childBgColor;
    private List<CollapsibleItemDecor> finalList;
    /**
     * Decoded once from a single down-arrow drawable and rotated 90 and -90 degrees for the
     * collapsed and expanded states, so binding never decodes bitmaps.
     */
    private Bitmap collapsedBM, expandedBM;
    private LayoutInflater mInflater;

    SportExpandableListAdapter(Context context, List<CollapsibleItemDecor> finalList) {
      this.mInflater = LayoutInflater.from(context);
      this.finalList = finalList;
      Bitmap downArrow = BitmapFactoryInstrumentation.decodeResource(App.getAppContext().getResources(), R.drawable.league_menu_drop_down_arrow);
      collapsedBM = Helper.rotateImage(downArrow, 90);
      expandedBM = Helper.rotateImage(downArrow, -90);

      // The indexes passed to getColor follow the order of this attribute array; black is used
      // when an attribute is not defined in the theme.
      TypedArray a = context.getTheme().obtainStyledAttributes(
          new int[]{R.attr.standings_sub_header_bg_color, R.attr.textColorPrimary,
              R.attr.textColorSecondary, R.attr.leagueMenuChildBg});
      primaryTextColor = a.getColor(1, Color.BLACK);
      secondTextColor = a.getColor(2, Color.BLACK);
      childBgColor = a.getColor(3, Color.BLACK);
      a.recycle();
    }

    public int getGroupCount() {
      return finalList.size();
    }

    public int getChildrenCount(int groupPosition) {
      return finalList.get(groupPosition).getChildrenCount();
    }

    public CollapsibleItemDecor getGroup(int groupPosition) {
      return finalList.get(groupPosition);
    }

    public CollapsibleItemDecor getChild(int groupPosition, int childPosition) {
      return finalList.get(groupPosition).getChild(childPosition);
    }

    public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }

    public boolean hasStableIds() {
      return true;
    }

    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      VHolder holderItem;

      // A recycled row already carries its holder under the layout-id tag; only a new row is
      // inflated and given a new holder.
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.list_item_onboarding_select_favorite_leagues, parent, false);
        holderItem = new VHolder(convertView);
        convertView.setTag(R.layout.list_item_onboarding_select_favorite_leagues, holderItem);
      } else {
        holderItem = (VHolder) convertView.getTag(R.layout.list_item_onboarding_select_favorite_leagues);
      }

      holderItem.bindGroupView(this, groupPosition, isExpanded);

      int childCount = getChildrenCount(groupPosition);
      if (childCount > 0) {
        // The star listener is reset on every bind because rows are recycled. On a group with
        // children, tapping the star toggles all children while tapping the row expands it. On a
        // leaf group the listener is cleared so the tap reaches onGroupClick.
        holderItem.startImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            handleGroupItemClick(SportExpandableListAdapter.this, groupPosition);
          }
        });
      } else {
        holderItem.startImage.setOnClickListener(null);
        holderItem.startImage.setClickable(false);
      }
      return convertView;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      VHolder holderChild;

      if (convertView == null) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_onboarding_select_favorite_leagues, parent, false);
        holderChild = new VHolder(convertView);
        convertView.setTag(R.layout.list_item_onboarding_select_favorite_leagues, holderChild);
        // The child background is applied only when a child row is first inflated; recycled child
        // rows keep the color they already have.
        convertView.setBackgroundColor(childBgColor);
      } else {
        holderChild = (VHolder) convertView.getTag(R.layout.list_item_onboarding_select_favorite_leagues);
      }

      holderChild.bindChildView(this, groupPosition, childPosition);

      return convertView;
    }

    private int getChildTextColor(int groupPosition, int childPosition) {
      CollapsibleItemDecor child = getChild(groupPosition, childPosition);
      // A child is drawn in the primary color when either flag is set.
      return child.isSelected || child.isFavorite ? primaryTextColor : secondTextColor;
    }

    private int getGroupTextColor(CollapsibleItemDecor group, int hasFavorites) {
      // hasFavorites is positive only when every child is a favorite (or for a selected leaf). A
      // partly favored group returns 0, so it turns primary only through its own flags, which
      // setGroupStar sets for any selected child.
      return group.isSelected || group.isFavorite || hasFavorites > 0 ? primaryTextColor : secondTextColor;
    }

    /**
     * Returns -1 when no child is a favorite, 1 when all are, and 0 when only some are; a leaf
     * returns 1 if it is selected or a favorite, otherwise -1. Unlike setGroupStar, every child is
     * counted here. Example: four children, two favorites, gives 0.
     */
    private int hasFavoriteChildren(int groupPosition) {
      CollapsibleItemDecor group     = getGroup(groupPosition);
      int                  selected  = 0;
      int                  hasChange = -1;

      if (group.getChildrenCount() <= 0) {
        return group.isSelected || group.isFavorite ? 1 : hasChange;
      }

      for (int i = 0; i < group.getChildrenCount(); i++) {
        CollapsibleItemDecor child = group.getChild(i);
        if (child.isFavorite) {
          selected++;
        }
      }

      if (selected <= 0) {
        return hasChange;
      }
      if (selected >= group.getChildrenCount()) {
        return 1;
      }

      return 0;
    }

    /**
     * Children must be selectable for the child click listener registered in attachAdapter to
     * fire.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }
  }
}
