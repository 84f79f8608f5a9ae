/*
 * Shows the user's favorite players grouped under league headers in a RecyclerView, with a player
 * search pane above the list. setPlayerData reads the stored favorites, keeps the "player_"
 * entries that resolve to a known player, buckets them by league id, then walks the league headers
 * in display order and emits each header followed by its players sorted by last name. The RV
 * adapter renders that single flat list as header rows (type 1) and player rows (type 2). Header
 * add buttons either hand off to a hosting UserFavoritesActivity or start AddFavoriteActivity, and
 * player rows report clicks to the attached listener. An anonymous PlayersSearchHelper hides the
 * tab bar and timeline while searching, restyles the search bar, and rebuilds the list on close if
 * favorites changed during the search.
 */
package com.zalsavan.addison.activity.settings.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.rotoworld.PlayersSearchHelper;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.activity.settings.favorites.add.AddFavoriteActivity;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.model.player.PlayerDataModel;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.CollapsibleDataGenerator;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.util.sticky.CardViewDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IBackPressedListener so the hosting UserFavoritesActivity can let an open search pane
 * consume the back press before the activity handles it.
 */
public class UserFavoritePlayersFragment extends BaseSettingsFragment implements UserFavoritesActivity.IBackPressedListener {
    SearchView searchView;
    PlayersSearchHelper searchHelper;
    RecyclerView searchList;
    RecyclerView rv;

    /**
     * Stays null until the first setPlayerData call creates it; onResume relies on that to skip
     * refreshing before the view has been set up.
     */
    RV adapter;

    /**
     * League headers in display order, built in onViewCreated; setPlayerData iterates this list,
     * so it must be assigned before that call.
     */
    List<CollapsibleItemDecor> leagues;

    View backContainer;

    /**
     * Set only when the attached context implements IFavListListener; when it stays null, player
     * row clicks do nothing.
     */
    private UserFavoriteTeams.IFavListListener noDataListener;
    private View addFavorites;
    private TextView noDataView;

    /**
     * Read from the arguments in onCreate; the value 1 makes the page message visible.
     */
    private int callerModule;

    private CustomTextView pageMessage;

    /**
     * onCreate reads the "callerModule" key from the arguments bundle that this factory sets.
     */
    public static UserFavoritePlayersFragment newInstance(int module) {
        Bundle bundle = new Bundle();
        bundle.putInt("callerModule", module);
        UserFavoritePlayersFragment f = new UserFavoritePlayersFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this must remain.
     */
    public UserFavoritePlayersFragment() {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        if (activity instanceof UserFavoriteTeams.IFavListListener) {
            this.noDataListener = (UserFavoriteTeams.IFavListListener) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Falls back to 0 when the key is absent, which leaves the page message hidden.
        callerModule = args.getInt("callerModule", 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration happens each time the view is created and is undone in onDestroyView, so
        // the activity holds one entry per live view.
        if (getActivity() instanceof UserFavoritesActivity) {
            ((UserFavoritesActivity) getActivity()).backPressedListeners.add(this);
        }
        return inflater.inflate(R.layout.fragment_settings_favorite_teams, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv = view.findViewById(R.id.rv_favorite_teams);
        rv.setVisibility(View.VISIBLE);

        searchView = view.findViewById(R.id.search_view);
        searchView.setVisibility(View.VISIBLE);

        // The page message is only looked up for module 1; otherwise the field stays null, which
        // is why the search callbacks null-check it.
        if (callerModule == 1) {
            pageMessage = view.findViewById(R.id.page_message);
            pageMessage.setVisibility(View.VISIBLE);
        }

        leagues = new CollapsibleDataGenerator(App.getApp().getRotoworldCollapsibleData())
                .setIsForGuideTabsMenu()
                .generate();

        // Runs before the search helper is built; it needs only rv and leagues, which are both
        // assigned above.
        setPlayerData();

        final View tabContainer = getActivity().findViewById(R.id.action_bar_container);
        // The timeline exists only when this fragment is nested in a parent fragment; otherwise it
        // is null and the search callbacks skip it.
        final View timeLineView = (getParentFragment() == null ? null : getParentFragment().getView().findViewById(R.id.guide_timeline));

        final View searchViewContainer = view.findViewById(R.id.search_view_container);
        searchViewContainer.setVisibility(View.VISIBLE);
        final EditText editText = searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);

        // Ranks each league id by its position in the collapsible data, with a single counter
        // shared across all entries. Example: a league item with object_id 5 followed by a group
        // whose league_ids is "7, 9" gives "5"→1, "7"→2, "9"→3. A repeated id is overwritten with
        // the later, higher rank. The map is handed to PlayersSearchHelper.
        HashMap<String, Integer> levelMap = new HashMap<>();
        List<CollapsibleItem> all = App.getApp().getRotoworldCollapsibleData();
        if (!Helper.isEmpty(all)) {
            int i = 0;
            for (CollapsibleItem ci : all) {
                if ("league".equalsIgnoreCase(ci.type)) {
                    String id = String.valueOf(ci.object_id);
                    levelMap.put(id, ++i);
                }else{
                    // Any entry whose type is not "league" is expected to carry a comma-separated
                    // "league_ids" argument; each id is trimmed before use as a key.
                    String[] ids = ci.args.get("league_ids").split(",");
                    for (String id : ids) {
                        levelMap.put(id.trim(), ++i);
                    }
                }
            }
        }

        backContainer = searchViewContainer.findViewById(R.id.container_back);

        searchList = view.findViewById(R.id.search_list);

        // Both theme colors fall back to white when the attribute is missing; the TypedArray is
        // recycled only after both values have been read.
        final TypedArray array = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.backgroundMainActionBar, R.attr.appBackgroundColor});
        final int backgroundMainActionBar = array.getColor(0, Color.WHITE);
        final int appBackgroundColor = array.getColor(1, Color.WHITE);
        array.recycle();

        searchHelper = new PlayersSearchHelper(searchView, searchList, levelMap, view.findViewById(R.id.progress)) {
            // Set while the search pane is open and the user changes favorites; onViewClosed
            // consumes it so the list is rebuilt only when needed.
            boolean favoritesChanged;

            @Override
            protected void onSearchPaneVisibilityChanged(int visible) {
                super.onSearchPaneVisibilityChanged(visible);
            }

            @Override
            public void onViewOpened() {
                super.onViewOpened();
                Helper.log("FavPlayers", "onViewOpened ");

                // Hides the activity's tab bar so the search pane can take over the screen.
                tabContainer.setVisibility(View.GONE);

                if (timeLineView != null) {
                    timeLineView.setVisibility(View.GONE);
                }

                searchViewContainer.setBackgroundColor(backgroundMainActionBar);

                editText.setBackgroundColor(Color.WHITE);
                searchView.setBackgroundColor(backgroundMainActionBar);
                editText.setTextColor(Color.BLACK);

                if (pageMessage != null) {
                    pageMessage.setVisibility(View.GONE);
                }

                backContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onViewClosed() {
                super.onViewClosed();
                Helper.log("FavPlayers", "onViewClosed ");

                tabContainer.setVisibility(View.VISIBLE);

                if (timeLineView != null) {
                    timeLineView.setVisibility(View.VISIBLE);
                }
                searchViewContainer.setBackgroundColor(appBackgroundColor);

                editText.setBackgroundColor(Color.BLACK);
                editText.setTextColor(Color.WHITE);
                searchView.setBackgroundColor(Color.BLACK);

                if (pageMessage != null) {
                    pageMessage.setVisibility(View.VISIBLE);
                }

                // Rebuilds before the flag is cleared, so a favorite added during the search
                // appears as soon as the pane closes.
                if (favoritesChanged) {
                    setPlayerData();
                }
                favoritesChanged = false ;

                backContainer.setVisibility(View.GONE);
            }

            @Override
            protected void onFavoritesChanged() {
                super.onFavoritesChanged();
                favoritesChanged = true ;
            }
        };

        // When focus is lost and the query is empty, the pane closes; if text remains, it stays
        // open so the results stay visible.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchHelper.onClick(v);
                if(hasFocus){
                    searchHelper.onClick(v);
                }else{
                    if(searchView.getQuery().length() <= 0) {
                        searchHelper.onClose();
                    }
                }
            }
        });

        // Applies the closed-state colors and visibility at startup, since the layout alone does
        // not set them.
        searchHelper.onViewClosed();

        // Clears focus before closing the pane, then empties the text field, so the pane does not
        // reopen from the focus listener.
        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.clearFocus();
                searchHelper.onViewClosed();
                editText.setText("");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on return from other screens such as AddFavoriteActivity so that newly added
        // or removed favorites are shown.
        if (adapter != null) {
            setPlayerData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof UserFavoritesActivity) {
            ((UserFavoritesActivity) getActivity()).backPressedListeners.remove(this);
        }
    }

    /**
     * Only a selection, not a deselection, calls the inherited changeAddImageState.
     */
    public void tabSelectionChanged(boolean selected) {
        if (selected) {
            changeAddImageState(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to tell the activity that back was consumed by closing the search; false
        // lets normal back handling proceed.
        if (searchHelper.isOpened()) {
            searchHelper.clearQuery();
            searchHelper.onClose();
            return true;
        }

        return false;
    }

    private void setPlayerData() {
        Map<String, FavoriteItem> favs = UserFavoritePref.getInstance().getAllFavorites();

        Map<String, List<DataModel>> pdms = new HashMap<>();
        PlayerDataModel pdm;
        if (!Helper.isEmpty(favs)) {
            // Only keys with the "player_" prefix count; a favorite whose player cannot be
            // resolved by id is dropped and never shown.
            for (String key : favs.keySet()) {
                if (key.startsWith("player_")) {
                    pdm = AddisonLibApp.getApp().getFavoritePlayerById(String.valueOf(favs.get(key).id));
                    if (pdm != null) {
                        // Buckets players by their leagueId string so headers can look them up by
                        // id below.
                        List<DataModel> players = pdms.get(pdm.leagueId);
                        if (players == null) {
                            pdms.put(pdm.leagueId, players = new ArrayList<>());
                        }

                        players.add(new DataModel(favs.get(key)));
                    }
                }
            }
        }

        List<DataModel> dataModels = new ArrayList<>();

        // A header row is always added, even when its league has no favorite players, so every
        // league keeps its add button.
        for (CollapsibleItemDecor decor : leagues) {
            dataModels.add(new DataModel(decor));
            List<DataModel> data = null;
            // A grouped header gathers players from each listed id in order. For example, "7, 9"
            // appends bucket "7" then bucket "9" before sorting. A plain league header uses its
            // own id instead.
            if (!Helper.isEmpty(decor.getCollapsibleItem().args)) {
                String[] leaguesIds = decor.getCollapsibleItem().args.get("league_ids").split(",");
                List<DataModel> combinedList = new ArrayList<>();

                for (String leagueId : leaguesIds) {
                    List<DataModel> dms = pdms.get(leagueId.trim());
                    if (!Helper.isEmpty(dms)) {
                        combinedList.addAll(dms);
                    }
                }

                data = combinedList;
            } else {
                data = pdms.get(String.valueOf(decor.getId()));
            }

            if (data != null) {
                // Sorts by last_name with String.compareTo, which is case-sensitive. Each
                // comparison resolves both players again by favorite id.
                Collections.sort(data, new Comparator<DataModel>() {
                    @Override
                    public int compare(DataModel o1, DataModel o2) {
                        PlayerDataModel p1, p2;
                        p1 = AddisonLibApp.getApp().getFavoritePlayerById(String.valueOf(o1.favoriteItem.id));
                        p2 = AddisonLibApp.getApp().getFavoritePlayerById(String.valueOf(o2.favoriteItem.id));

                        return p1.last_name.compareTo(p2.last_name);
                    }
                });

                dataModels.addAll(data);
            }
        }


        // Reuses the attached adapter by swapping its list. Otherwise it creates a new adapter and
        // removes the first decoration before adding a fresh CardViewDecoration, so card
        // decorations do not stack on the RecyclerView.
        if (rv.getAdapter() != null && adapter != null) {
            adapter.dataModels = dataModels;
            adapter.notifyDataSetChanged();
        } else {
            adapter = new RV(dataModels, this);
            rv.setAdapter(adapter);

            if (rv.getItemDecorationCount() > 0) {
                rv.removeItemDecorationAt(0);
            }
            CardViewDecoration lvd = new CardViewDecoration(adapter);
            rv.addItemDecoration(lvd);
        }
    }

    /**
     * Each instance has exactly one of its two fields set by its constructor; getType reports 1
     * for a header and 2 for a player.
     */
    static class DataModel {
        CollapsibleItemDecor decor;
        FavoriteItem favoriteItem;

        public DataModel(CollapsibleItemDecor item) {
            this.decor = item;
        }

        public DataModel(FavoriteItem item) {
            this.favoriteItem = item;
        }

        int getType() {
            return this.decor != null ? 1 : 2;
        }
    }

    /**
     * Both row kinds share one layout; viewType decides which section is visible and which fields
     * are looked up, so the other kind's fields stay null.
     */
    static class ItemRecylereView extends RecyclerView.ViewHolder {
        View leagueDetails, playerDetails, divider;

        CustomTextView leagueName, addPlayersView;
        TextView titleTV, alertsCount;
        ImageView alertsImage;
        NetworkImageView logoImage;

        ItemRecylereView(@NonNull View itemView, int viewType) {
            super(itemView);
            leagueDetails = itemView.findViewById(R.id.league_details);
            playerDetails = itemView.findViewById(R.id.player_details);

            if (viewType == 1) {
                leagueDetails.setVisibility(View.VISIBLE);
                playerDetails.setVisibility(View.GONE);

                leagueName = leagueDetails.findViewById(R.id.league_name);
                addPlayersView = leagueDetails.findViewById(R.id.add_players);
                divider = leagueDetails.findViewById(R.id.divider);
            } else {
                leagueDetails.setVisibility(View.GONE);
                playerDetails.setVisibility(View.VISIBLE);

                alertsCount = playerDetails.findViewById(R.id.img_alerts_count);
                titleTV = playerDetails.findViewById(R.id.favorite_team_name);
                alertsCount.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){

                    }
                });
                alertsImage = playerDetails.findViewById(R.id.img_alerts);

                logoImage = playerDetails.findViewById(R.id.team_logo);
            }
        }

        /**
         * Rows get a 50dp minimum height. A header followed by another header, or last in the
         * list, has no players under it and gets 110dp so the empty section still shows its add
         * button.
         */
        void bindData(DataModel model, DataModel next) {
            itemView.setMinimumHeight(LibHelper.pxFromDp(50));

            if (model.decor != null) {
                bindData(model.decor);

                if (next == null || next.decor != null) {
                    itemView.setMinimumHeight(LibHelper.pxFromDp(110));
                }
            } else {
                bindData(model.favoriteItem);
            }
        }

        void bindData(final CollapsibleItemDecor decor) {
            leagueName.setText(decor.getGroupTitle());
        }

        void bindData(final FavoriteItem item) {
            String name = item.getFavoriteName();
            String subTitle = item.getFavoriteSubTitle();
            String logoUrl = item.getLogoUrl();

            if (!Helper.isEmpty(name)) {
                titleTV.setText(Html.fromHtml(name));
                titleTV.setVisibility(View.VISIBLE);
            } else {
                titleTV.setVisibility(View.GONE);
            }

            // Counts the enabled alert flags, from 0 to 7. The count is used only to choose the
            // bell tint: any enabled alert gives the app tint, none gives the inactive color.
            int count = 0;

            FavAlertStorageModel alert = item.alert;
            if (alert != null) {
                if (alert.scoring_plays) {
                    count++;
                }
                if (alert.game_excitement) {
                    count++;
                }
                if (alert.game_updates) {
                    count++;
                }
                if (alert.game_reminder) {
                    count++;
                }
                if (alert.game_recap) {
                    count++;
                }
                if (alert.game_start) {
                    count++;
                }
                if (alert.news_alert) {
                    count++;
                }
            }

            int imageTint;
            if (count > 0) {
                imageTint = ContextCompat.getColor(alertsImage.getContext(), R.color.app_tint_color);
            } else {
                imageTint = ContextCompat.getColor(alertsImage.getContext(), R.color.footer_inactive_tab_color);
            }
            alertsImage.setColorFilter(imageTint, PorterDuff.Mode.SRC_ATOP);

            // An empty URL hides the logo; otherwise NetworkImageManager loads it into the view.
            if (Helper.isEmpty(logoUrl)) {
                logoImage.setVisibility(View.GONE);
            } else {
                logoImage.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance().setImage(logoImage, logoUrl);
            }
        }
    }

    /**
     * An inner, non-static class so click handlers can reach the fragment's noDataListener and
     * startActivity.
     */
    class RV extends RecyclerView.Adapter<ItemRecylereView> implements CardViewDecoration.ViewType {


        /**
         * Checked before each use in the header click handler, so a click after the fragment is
         * gone does nothing.
         */
        WeakReference<Fragment> fragmentWeakReference;

        List<DataModel> dataModels;

        public RV(List<DataModel> dataModels, Fragment fragment) {
            this.dataModels = dataModels;
            this.fragmentWeakReference = new WeakReference<Fragment>(fragment);
        }

        @NonNull
        @Override
        public ItemRecylereView onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_view_settings_player_favorites,
                    viewGroup, false);
            return new ItemRecylereView(view, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemRecylereView itemRecylereView, int i) {
            // Passes the following item, or null for the last position, so bindData can tell
            // whether a header has players under it.
            itemRecylereView.bindData(dataModels.get(i), i + 1 < dataModels.size() ? dataModels.get(i + 1) : null);

            if (dataModels.get(i).decor != null) {
                itemRecylereView.addPlayersView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (fragmentWeakReference.get() != null) {
                            // Looks up the row by getAdapterPosition at click time instead of the
                            // bound index, so the click matches the current list after data
                            // changes.
                            CollapsibleItemDecor decor = dataModels.get(itemRecylereView.getAdapterPosition()).decor;
                            // Inside UserFavoritesActivity, the activity handles adding. Elsewhere
                            // AddFavoriteActivity is started with "league_ids" for a grouped
                            // header or "league_id" for a single league, plus the header title,
                            // option 4 and the NBC tab index.
                            if (fragmentWeakReference.get().getActivity() instanceof UserFavoritesActivity) {
                                ((UserFavoritesActivity) fragmentWeakReference.get().getActivity()).onAddFavorites(decor);
                            } else {
                                int tabIndex = UserFavoriteTabsFragment.TAB_NBC;
                                String leagueIds = (decor.getCollapsibleItem().args == null ? null : decor.getCollapsibleItem().args.get("league_ids"));

                                Intent intent = new Intent(fragmentWeakReference.get().getActivity(), AddFavoriteActivity.class);

                                if (Helper.isEmpty(leagueIds)) {
                                    intent.setAction("add_players");
                                    intent.putExtra("league_id", decor.getId());
                                } else {
                                    intent.setAction("add_players");
                                    intent.putExtra("league_ids", leagueIds);
                                }
                                intent.putExtra("league_name", decor.getGroupTitle());
                                intent.putExtra("option", 4);
                                intent.putExtra("tab_type", tabIndex);
                                startActivity(intent);
                            }
                        }
                    }
                });
            } else {
                // Replaces the empty click listener that the holder constructor installed on
                // player rows.
                itemRecylereView.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataModel model=dataModels.get(itemRecylereView.getAdapterPosition()) ;


                        if (noDataListener != null) {
                            noDataListener.onFavItemSelected(model.favoriteItem, 4);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return dataModels == null ? 0 : dataModels.size();
        }

        /**
         * CardViewDecoration uses this to style rows; it returns the same value as
         * getItemViewType.
         */
        @Override
        public int getViewType(int position) {
            return dataModels.get(position).getType();
        }

        @Override
        public int getItemViewType(int position) {
            return dataModels.get(position).getType();
        }
    }
}
