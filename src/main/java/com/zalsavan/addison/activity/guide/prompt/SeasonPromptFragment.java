/*
 * Shows a season prompt: an HTML message plus an expandable list of the leagues and league groups
 * that the message names, where the user ticks the ones to add to favorites. Group rows come from
 * the favorite-leagues tree built by CollapsibleDataGenerator, matched by id and type. Team rows
 * under a group are fetched on demand with GetTeamsData. Rows start ticked when their storage key
 * is already among the stored favorites, and taps are mirrored by the inner adapter into three id
 * sets, which Done turns into FavoriteItem entries written back through UserFavoritePref. Done and
 * Cancel both record the message as shown and hand control back to the parent
 * SeasonPromptContainerFragment.
 */
package com.zalsavan.addison.activity.guide.prompt;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetTeamsData;
import com.zalsavan.libaddison.model.AlertSetting;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.Messages;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.util.CollapsibleDataGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gets tab selection callbacks from MainActivity, but only onTabFragmentSelected does any work: it
 * recomputes the row ticks.
 */
public class SeasonPromptFragment extends BaseAddisonFragment implements MainActivity.ITabFragmentSelectionChanged {

    /**
     * Rebuilt from the JSON argument in onCreate; its content, league_ids and league_group_ids
     * drive the whole screen.
     */
    private Messages.Message message;
    private CustomTextView messageTV, doneTV, cancelTV;
    private ExpandableListView expandableListView;

    /**
     * Ids of team rows the user tapped in this prompt: added when the row ends up ticked, removed
     * when it ends up unticked. addDMFavorite saves only rows whose id is in here, so a row ticked
     * just because it was already a favorite is left as stored.
     */
    private Set<Integer> teamsSet = new HashSet<>();
    /**
     * Same as teamsSet, for league rows, including tree rows whose type is anything other than
     * league_group.
     */
    private Set<Integer> leaguesSet = new HashSet<>();
    /**
     * Same as teamsSet, for league-group rows.
     */
    private Set<Integer> leagueGroupsSet = new HashSet<>();
    /**
     * Snapshot of stored favorites keyed by DataModel.getStorageKey(), used only to set initial
     * ticks; it is reread on tab selection and may be null.
     */
    private Map<String, FavoriteItem> favoriteItemMap;
    /**
     * Positions of groups with a team request in flight, so repeated group clicks start only one
     * request per group.
     */
    private Set<Integer> loadingGroups = new HashSet<>();


    /**
     * The message travels as a JSON string in the arguments bundle, which the platform keeps when
     * the fragment is recreated, and onCreate parses it back.
     */
    public static SeasonPromptFragment newInstance(Messages.Message message) {
        Bundle b = new Bundle();
        Gson gson = new Gson();
        b.putString("message", gson.toJson(message));
        SeasonPromptFragment fragment = new SeasonPromptFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void onInternetChanged(boolean isConnected) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, message stays null while onViewCreated reads message.content, so
        // instances must come from newInstance.
        Bundle b = getArguments();
        if (b != null) {
            Gson gson = new Gson();
            message = gson.fromJson(b.getString("message"), Messages.Message.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_season_prompt, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loaded before fillingData so that mergeData can mark the initial ticks.
        favoriteItemMap = UserFavoritePref.getInstance().getAllFavorites();

        messageTV = view.findViewById(R.id.season_message);

        doneTV = view.findViewById(R.id.done_text);
        cancelTV = view.findViewById(R.id.cancel_text);

        doneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorites are written before missionAccomplished hands control to the parent.
                addAllFavorites();
                missionAccomplished();
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the ticks but records the message as shown, just as Done does.
                missionAccomplished();
            }
        });

        expandableListView = view.findViewById(R.id.expanded_list);

        messageTV.setText(Html.fromHtml(message.content));

        fillingData();
    }

    /**
     * Requires the parent fragment to be a SeasonPromptContainerFragment, because of the cast on
     * the next line.
     */
    private void missionAccomplished() {
        App.getApp().addPromptMessageShown(message);
        ((SeasonPromptContainerFragment) getParentFragment()).doneWithPrompt();
    }

    /**
     * Builds a single group row for the league whose children are team rows, each ticked from the
     * stored favorites; the league row is ticked the same way after its children are added.
     */
    private List<SeasonPromptDataAdapter.DataModel> generateData(League league, List<Team> teams) {
        List<SeasonPromptDataAdapter.DataModel> dataModels = new ArrayList<>();

        SeasonPromptDataAdapter.DataModel leagueDM = new SeasonPromptDataAdapter.DataModel(league);
        leagueDM.list = new ArrayList<>();
        for (Team team : teams) {
            leagueDM.list.add(mergeData(new SeasonPromptDataAdapter.DataModel(team)));

        }

        dataModels.add(mergeData(leagueDM));
        return dataModels;
    }

    /**
     * Picks rows from the favorite-leagues tree, leagues first and then league groups, each
     * matched by object_id and type, on the top level and one level of children only. For example,
     * with league_ids [9, 5, 9] and a top-level league_group whose children are league 5 then
     * league 9, the result is [5, 9]: tree order wins and the duplicate 9 is added once. An id
     * missing from the tree is simply skipped.
     */
    private List<SeasonPromptDataAdapter.DataModel> generateData(List<Integer> league_ids, List<Integer> league_group_ids, List<Team> teams) {
        List<SeasonPromptDataAdapter.DataModel> dataModels = new ArrayList<>();
        List<CollapsibleItemDecor> collapsibleItemDecors = new CollapsibleDataGenerator()
                .setIsForFavoriteLagues()
                .setIsForFavoriteTeams().generate();
        if (!Helper.isEmpty(league_ids)) {
            Set<Integer> league_ids_set = new HashSet<>(league_ids);
            // The label lets the inner loop leave both loops as soon as every requested id has
            // been found.
            breakL:
            for (CollapsibleItemDecor itemDecor : collapsibleItemDecors) {
                if (league_ids_set.contains(itemDecor.getCollapsibleItem().object_id) && "league".equalsIgnoreCase(itemDecor.getCollapsibleItem().type)) {
                    dataModels.add(mergeData(new SeasonPromptDataAdapter.DataModel(itemDecor)));
                    // Removing the found id keeps a row that appears twice in the tree from being
                    // added twice, and makes the empty-set check possible.
                    league_ids_set.remove(itemDecor.getCollapsibleItem().object_id);
                    if (league_ids_set.isEmpty()) break breakL;
                }
                // Children are searched even when their parent matched, since a league can sit
                // under a group.
                if (!Helper.isEmpty(itemDecor.getChildren())) {
                    for (CollapsibleItemDecor item : itemDecor.getChildren()) {
                        if (league_ids_set.contains(item.getCollapsibleItem().object_id) && "league".equalsIgnoreCase(item.getCollapsibleItem().type)) {
                            dataModels.add(mergeData(new SeasonPromptDataAdapter.DataModel(item)));
                            league_ids_set.remove(item.getCollapsibleItem().object_id);
                            if (league_ids_set.isEmpty()) break breakL;
                        }
                    }
                }
            }
        }

        // Groups are matched in a second pass, so in the list they always follow the leagues.
        if (!Helper.isEmpty(league_group_ids)) {
            Set<Integer> league_group_ids_set = new HashSet<>(league_group_ids);
            breakG:
            for (CollapsibleItemDecor itemDecor : collapsibleItemDecors) {
                if (league_group_ids_set.contains(itemDecor.getCollapsibleItem().object_id) && "league_group".equalsIgnoreCase(itemDecor.getCollapsibleItem().type)) {
                    dataModels.add(mergeData(new SeasonPromptDataAdapter.DataModel(itemDecor)));
                    league_group_ids_set.remove(itemDecor.getCollapsibleItem().object_id);
                    if (league_group_ids_set.isEmpty()) break breakG;
                }
                if (!Helper.isEmpty(itemDecor.getChildren())) {
                    for (CollapsibleItemDecor item : itemDecor.getChildren()) {
                        if (league_group_ids_set.contains(item.getCollapsibleItem().object_id) && "league_group".equalsIgnoreCase(item.getCollapsibleItem().type)) {
                            dataModels.add(mergeData(new SeasonPromptDataAdapter.DataModel(item)));
                            league_group_ids_set.remove(item.getCollapsibleItem().object_id);
                            if (league_group_ids_set.isEmpty()) break breakG;
                        }
                    }
                }
            }
        }
        return dataModels;
    }

    private SeasonPromptDataAdapter.DataModel mergeData(SeasonPromptDataAdapter.DataModel dataModel) {
        // A null snapshot leaves every row unticked.
        dataModel.isSelected = favoriteItemMap != null && favoriteItemMap.containsKey(dataModel.getStorageKey());
        return dataModel;
    }

    private void fillingData() {
        // Only the id-based overload is used here, and it starts every group with no team
        // children.
        final SeasonPromptDataAdapterImpl adapter = new SeasonPromptDataAdapterImpl(getContext(), generateData(message.league_ids, message.league_group_ids, null));

        expandableListView.setAdapter(adapter);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                SeasonPromptDataAdapterImpl adapter = (SeasonPromptDataAdapterImpl) parent.getExpandableListAdapter();
                // Returning true consumes the click, so a group without favorite teams never
                // expands.
                if (!adapter.getGroup(groupPosition).hasFavoriteTeams()) return true;

                // Once teams are loaded, returning false lets the list expand or collapse the
                // group normally.
                if (adapter.getChildrenCount(groupPosition) > 0) return false;

                // The group expands empty at first and fills in when the request calls
                // notifyDataSetChanged.
                loadDataForGroup(groupPosition);

                return false;
            }
        });
        SeasonPromptDataAdapterImpl defaultAdapter = (SeasonPromptDataAdapterImpl) expandableListView.getExpandableListAdapter();
        // A lone group is loaded and expanded right away, so the user doesn't have to click it.
        if (defaultAdapter.getGroupCount() == 1 && defaultAdapter.getGroup(0).hasFavoriteTeams()) {
            loadDataForGroup(0);
            expandableListView.expandGroup(0);
        }
    }

    private void loadDataForGroup(final int groupPosition) {
        // Set.add returns false when this position is already loading, which drops the duplicate
        // request.
        if (!loadingGroups.add(groupPosition)) return;
        final SeasonPromptDataAdapterImpl adapter = (SeasonPromptDataAdapterImpl) expandableListView.getExpandableListAdapter();
        SeasonPromptDataAdapter.DataModel model = adapter.getGroup(groupPosition);

        String league_id = null;
        String league_group_id = null;
        // The first matching case sets the one id sent; a model that matches no case sends both
        // ids as null.
        if (model.league != null) {
            league_id = String.valueOf(model.league.id);
        } else if (model.leagueGroup != null) {
            league_group_id = String.valueOf(model.leagueGroup.id);
        } else if (model.collapsibleItemDecor != null && "league".equalsIgnoreCase(model.collapsibleItemDecor.getCollapsibleItem().type)) {
            league_id = String.valueOf(model.collapsibleItemDecor.getId());
        } else if (model.collapsibleItemDecor != null && "league_group".equalsIgnoreCase(model.collapsibleItemDecor.getCollapsibleItem().type)) {
            league_group_id = String.valueOf(model.collapsibleItemDecor.getId());
        }

        new GetTeamsData(league_id, league_group_id, new GetDataResponse<List<Team>>() {
            @Override
            public void onSuccess(List<Team> teams) {
                // Clearing the flag first allows a later click to reload this group.
                loadingGroups.remove(groupPosition);
                // Teams are appended to the group found at this position when the response
                // arrives, and each is ticked from the stored-favorite snapshot.
                if (adapter.getGroup(groupPosition).list == null)
                    adapter.getGroup(groupPosition).list = new ArrayList<>();

                for (Team team : teams) {
                    adapter.getGroup(groupPosition).list.add(mergeData(new SeasonPromptDataAdapter.DataModel(team)));
                }
                // Redraws the list so the new children appear under the expanded group.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String message) {
                // Errors only clear the loading flag; the group stays empty, and a later click
                // retries because its child count is still zero.
                loadingGroups.remove(groupPosition);
            }

            @Override
            public void onError(VolleyError error) {
                loadingGroups.remove(groupPosition);
            }
        }).getData();
    }

    private void addAllFavorites() {
        // A fresh copy from storage, which shadows the field, so existing favorites are kept and
        // new ones are merged in.
        Map<String, FavoriteItem> favoriteItemMap = UserFavoritePref.getInstance().getAllFavorites();
        if (favoriteItemMap == null) {
            favoriteItemMap = new HashMap<>();
        }
        List<Team> teams = new ArrayList<>();

        AlertsSettingsMap alertsSettingsMap = UserFavoritePref.getInstance().getAlertSetting();

        SeasonPromptDataAdapterImpl adapter = (SeasonPromptDataAdapterImpl) expandableListView.getExpandableListAdapter();
        // Walks each group row and then its loaded team rows; teams never fetched are never
        // considered.
        if (adapter != null && !Helper.isEmpty(adapter.collapsibleItemDecors)) {
            for (SeasonPromptDataAdapter.DataModel dataModel : adapter.collapsibleItemDecors) {
                addDMFavorite(dataModel, alertsSettingsMap, favoriteItemMap, teams);

                if (!Helper.isEmpty(dataModel.list)) {
                    for (SeasonPromptDataAdapter.DataModel item : dataModel.list) {
                        addDMFavorite(item, alertsSettingsMap, favoriteItemMap, teams);
                    }
                }
            }
        }

        // Ticked teams are also handed to the App as Team objects, besides being stored as
        // FavoriteItem entries.
        if (!Helper.isEmpty(teams))
            App.getApp().addFavoriteTeams(teams);
        // The merged map is written back whole, and only when it holds at least one entry.
        if (!Helper.isEmpty(favoriteItemMap))
            UserFavoritePref.getInstance().updateAllFavorite(favoriteItemMap);
    }

    // Favorite types: 0 = team, 1 = league, 2 = league group
    private void addDMFavorite(SeasonPromptDataAdapter.DataModel dataModel, AlertsSettingsMap alertsSettingsMap, Map<String, FavoriteItem> favoriteItemMap, List<Team> teamsToAdd) {
        // Every branch needs both isSelected and the id in the matching pending set. Only the
        // first matching branch runs, in the order team, league, league group, tree league, tree
        // league group. put replaces any stored entry under the same key, so its alert settings
        // are rebuilt from the current AlertsSettingsMap.
        if (dataModel.team != null && dataModel.isSelected && teamsSet.contains(dataModel.team.teamId)) {
            // Team alerts are looked up by the team's league and sport rather than by the team id.
            AlertSetting alertSetting = alertsSettingsMap.getSetting(dataModel.team.leagueId, dataModel.team.sportId);
            FavoriteItem item = new FavoriteItem(0);
            item.id = dataModel.team.teamId;
            item.alert = FavAlertStorageModel.from(alertSetting, alertsSettingsMap, item.type);
            favoriteItemMap.put(dataModel.getStorageKey(), item);
            teamsToAdd.add(dataModel.team);
        } else if (dataModel.league != null && dataModel.isSelected && leaguesSet.contains(dataModel.league.id)) {
            AlertSetting alertSetting = alertsSettingsMap.getSetting(dataModel.league.id, dataModel.league.sportId);
            FavoriteItem item = new FavoriteItem(1);
            item.id = dataModel.league.id;
            item.alert = FavAlertStorageModel.from(alertSetting, alertsSettingsMap, item.type);
            favoriteItemMap.put(dataModel.getStorageKey(), item);
        } else if (dataModel.leagueGroup != null && dataModel.isSelected && leagueGroupsSet.contains(dataModel.leagueGroup.id)) {
            AlertSetting alertSetting = alertsSettingsMap.getSetting(dataModel.leagueGroup.leagueId, dataModel.leagueGroup.sportId);
            FavoriteItem item = new FavoriteItem(2);
            item.id = dataModel.leagueGroup.id;
            item.alert = FavAlertStorageModel.from(alertSetting, alertsSettingsMap, item.type);
            favoriteItemMap.put(dataModel.getStorageKey(), item);
        } else if (dataModel.collapsibleItemDecor != null && dataModel.collapsibleItemDecor.getFavoriteType() == 1 && dataModel.isSelected && leaguesSet.contains(dataModel.collapsibleItemDecor.getId())) {
            int leagueIds[] = dataModel.collapsibleItemDecor.leagueIds();
            // leagueIds()[1] goes in the league-id argument and [0] in the sport-id argument,
            // matching the argument order of the branches above.
            AlertSetting alertSetting = alertsSettingsMap.getSetting(leagueIds[1], leagueIds[0]);
            FavoriteItem item = new FavoriteItem(dataModel.collapsibleItemDecor.getFavoriteType());
            item.id = dataModel.collapsibleItemDecor.getId();
            item.alert = FavAlertStorageModel.from(alertSetting, alertsSettingsMap, item.type);
            favoriteItemMap.put(dataModel.getStorageKey(), item);
        } else if (dataModel.collapsibleItemDecor != null && dataModel.collapsibleItemDecor.getFavoriteType() == 2 && dataModel.isSelected && leagueGroupsSet.contains(dataModel.collapsibleItemDecor.getId())) {
            int leagueIds[] = dataModel.collapsibleItemDecor.leagueIds();
            AlertSetting alertSetting = alertsSettingsMap.getSetting(leagueIds[1], leagueIds[0]);
            FavoriteItem item = new FavoriteItem(dataModel.collapsibleItemDecor.getFavoriteType());
            item.id = dataModel.collapsibleItemDecor.getId();
            item.alert = FavAlertStorageModel.from(alertSetting, alertsSettingsMap, item.type);
            favoriteItemMap.put(dataModel.getStorageKey(), item);
        }
    }

    @Override
    public void onTabFragmentSelected() {
        // Storage may have changed while another tab was showing, so the snapshot is reread before
        // recomputing the ticks.
        favoriteItemMap = UserFavoritePref.getInstance().getAllFavorites();
        SeasonPromptDataAdapterImpl adapter = (SeasonPromptDataAdapterImpl) expandableListView.getExpandableListAdapter();
        if (adapter != null && !Helper.isEmpty(adapter.collapsibleItemDecors)) {
            for (SeasonPromptDataAdapter.DataModel dataModel : adapter.collapsibleItemDecors) {
                // A row is ticked if the user picked it in this prompt or it is already stored; &&
                // binds tighter than ||, so the null check guards only the map lookup.
                dataModel.isSelected = userFavorite(dataModel) || favoriteItemMap != null && favoriteItemMap.containsKey(dataModel.getStorageKey());
                if (!Helper.isEmpty(dataModel.list)) {
                    for (SeasonPromptDataAdapter.DataModel item : dataModel.list) {
                        item.isSelected = userFavorite(item) || favoriteItemMap != null && favoriteItemMap.containsKey(item.getStorageKey());
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Covers league, league-group and team rows, and rows from the collapsible tree by their type.
     */
    boolean userFavorite(SeasonPromptDataAdapter.DataModel dataModel) {
        // Reports only choices made in this prompt; callers check stored favorites separately. A
        // tree row whose type is not league_group counts as a league.
        if (dataModel.team != null) return teamsSet.contains(dataModel.team.teamId);
        else if (dataModel.league != null) return leaguesSet.contains(dataModel.league.id);
        else if (dataModel.leagueGroup != null) return leagueGroupsSet.contains(dataModel.leagueGroup.id);
        else if (dataModel.collapsibleItemDecor != null) {
            if ("league_group".equalsIgnoreCase(dataModel.collapsibleItemDecor.getCollapsibleItem().type))
                return leagueGroupsSet.contains(dataModel.collapsibleItemDecor.getId());
            return leaguesSet.contains(dataModel.collapsibleItemDecor.getId());
        }
        return false;
    }

    @Override
    public void onTabFragmentReSelected() {

    }

    @Override
    public void onTabFragmentUnSelected() {

    }

    /**
     * Declared as a non-static inner class so the row tap hook can write into the fragment's
     * pending id sets.
     */
    class SeasonPromptDataAdapterImpl extends SeasonPromptDataAdapter {

        SeasonPromptDataAdapterImpl(Context context, List<DataModel> collapsibleItemDecors) {
            super(context, collapsibleItemDecors);
        }

        @Override
        void onItemClicked(SeasonPromptDataAdapter.DataModel dataModel) {
            // key and position stay at their defaults when the model carries no team, league,
            // group or tree item, and the tap is then ignored.
            int key = -1;
            Set<Integer> position = null;
            if (dataModel.team != null) {
                key = dataModel.team.teamId;
                position = teamsSet;
            } else if (dataModel.leagueGroup != null) {
                key = dataModel.leagueGroup.id;
                position = leagueGroupsSet;
            } else if (dataModel.league != null) {
                key = dataModel.league.id;
                position = leaguesSet;
            } else if (dataModel.collapsibleItemDecor != null) {
                key = dataModel.collapsibleItemDecor.getId();
                if ("league_group".equalsIgnoreCase(dataModel.collapsibleItemDecor.getCollapsibleItem().type))
                    position = leagueGroupsSet;
                else
                    position = leaguesSet;
            }

            // Copies the row's current isSelected into the chosen set, so the set reflects the
            // latest state whichever way the tap went.
            if (position != null) {
                if (dataModel.isSelected) {
                    position.add(key);
                } else {
                    position.remove(key);
                }
            }

        }
    }
}
