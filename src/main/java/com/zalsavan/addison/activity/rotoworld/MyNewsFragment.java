/*
 * Shows news for the known players in the user's favorite leagues, above a horizontal carousel of
 * those players that starts with a Manage Players tile. getRequiredParams builds each paged
 * request from the players whose league matches the league menu, and keeps their sorted ids in
 * loadedPlayerIds. onTabFragmentSelected rebuilds that id list and reloads only when it differs.
 * The carousel is rebuilt from the same player collection whenever favorites or the league menu
 * change, and an add-favorites card replaces it when no player matches. Both the tile and the card
 * open the add-players screen, routed through a MainActivityFragment ancestor when one exists.
 */
package com.zalsavan.addison.activity.rotoworld;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.settings.favorites.add.AddFavoriteActivity;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.player.PlayerDataModel;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyNewsFragment extends FilteredTabFragment {

    private RecyclerView horizontalRecycler;
    private View addFavoritesCard;
    /**
     * The fixed Manage Players tile; onViewCreated also hands its view to a
     * RotoworldContainerFragment ancestor.
     */
    SelectableVH addMoreView;
    /**
     * Sorted player ids used for the last request; null until getRequiredParams first runs, so the
     * first tab selection always reloads.
     */
    private List<String> loadedPlayerIds;

    @Override
    protected HashMap<String, String> getRequiredParams() {

        // Same paging as the all-news tab: 15 items after whatever the adapter already holds, so
        // 15 loaded gives 15 to 30.
        int start = dataListView.getAdapter() == null ? 0 : dataListView.getAdapter().getItemCount();
        int end = start + 15;

        String leagueIds = UserFavoritePref.getInstance().getRotoworldLeagueMenu();
        leagueIds = leagueIds.replace("league_", "");

        // Only the keys are read; "league_3, league_7" yields the keys "3" and "7" after trimming.
        Map<String, String> leagueIdsList = new HashMap<>();
        if (leagueIds.contains(",")) {
            String[] leagueIdArr = leagueIds.split(",");
            for (String leagueId : leagueIdArr) {
                leagueIdsList.put(leagueId.trim(), leagueId);
            }
        } else {
            leagueIdsList.put(leagueIds.trim(), leagueIds);
        }

        Collection<PlayerDataModel> allPlayers = App.getApp().getAllPlayers();
        List<String> idList = new ArrayList<>();

        //First, let's add locally known players to the list
        if (!Helper.isEmpty(allPlayers)) {
            for (PlayerDataModel player : allPlayers) {
                // A player's league id must equal a trimmed key exactly.
                if (leagueIdsList.containsKey(player.leagueId)) idList.add(player.id);
            }
        }
        // Sorted so onTabFragmentSelected can compare by list equality whatever order the
        // collection returns.
        loadedPlayerIds = idList;
        Collections.sort(loadedPlayerIds);


        Team selectedTeam = getSelectedTeam();
        String selectedPosition = getSelectedPosition();

        HashMap<String, String> params = new HashMap<>();
        // With no matching players neither player_ids nor league_ids is sent, so only team,
        // position, type and paging narrow the request.
        if (!Helper.isEmpty(idList)) {
            params.put("player_ids", TextUtils.join(",", idList));
        }
        if (selectedTeam != null) params.put("team_ids", String.valueOf(selectedTeam.teamId));
        if (selectedPosition != null) params.put("position", selectedPosition);

        params.put("types", "player_news");
        params.put("start_index", String.valueOf(start));
        params.put("end_index", String.valueOf(end));

        return params;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        favoritesContainer.setVisibility(View.VISIBLE);

        addMoreView = new SelectableVH(view.findViewById(R.id.item_view_watch_tab_add_more));
        addMoreView.itemView.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.new_tab_color));
        // Binding null turns the tile into the Manage Players button rather than a player entry.
        addMoreView.bindData(null);
        addMoreView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAddPlayers();
            }
        });

        horizontalRecycler = view.findViewById(R.id.watch_filter_horizontal_rv);

        addMoreView.itemView.getLayoutParams();
        // Both the strip and each SelectableVH are forced to 90 dp tall.
        horizontalRecycler.getLayoutParams().height = LibHelper.pxFromDp(90);

        addFavoritesCard = view.findViewById(R.id.no_favorites_card);
        addFavoritesCard.findViewById(R.id.add_message_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAddPlayers();
            }
        });

        // Must follow the lookups above, since updatePlayersCarousel writes to horizontalRecycler
        // and addFavoritesCard.
        updatePlayersCarousel();

        // Walks up the parent chain and stops at the nearest RotoworldContainerFragment.
        Fragment f = getParentFragment();
        while (f != null) {
            if (f instanceof RotoworldContainerFragment) {
                ((RotoworldContainerFragment) f).myTabAddMore = addMoreView.itemView;
                break;
            }
            f = f.getParentFragment();
        }
    }


    /**
     * Filter clicks are refused while the add-favorites card is showing, which happens when the
     * carousel is empty; this reads a view set in onViewCreated.
     */
    @Override
    protected boolean filterClickDisabled() {
        return addFavoritesCard.getVisibility() == View.VISIBLE;
    }

    private void handleAddPlayers() {
        String leagueIds = selectedLeagueMenu.replace("league_", "");
        Intent intent = new Intent(getContext(), AddFavoriteActivity.class);
        intent.setAction("add_players");
        // A comma list is passed as a string; a single id goes as an int and must parse, so
        // "league_12" sends 12.
        if (leagueIds.contains(",")) {
            intent.putExtra("league_ids", leagueIds);
        } else {
            intent.putExtra("league_id", Integer.parseInt(leagueIds));
        }

        intent.putExtra("league_name", UserFavoritePref.getInstance().getRotoworldLeagueMenuName());
        intent.putExtra("option", 4);

        // Prefers the nearest MainActivityFragment ancestor's startActivityForResult and returns;
        // without one, it starts the activity plainly and no result is delivered here.
        Fragment f = getParentFragment();
        while (f != null) {
            if (f instanceof MainActivityFragment) {
                ((MainActivityFragment) f).startActivityForResult(intent);
                return;
            }
            f = f.getParentFragment();
        }
        startActivity(intent);
    }


    /**
     * Rebuilds the carousel from selectedLeagueMenu, not the stored preference that
     * getRequiredParams reads, then shows the add-favorites card exactly when no player matched.
     */
    void updatePlayersCarousel() {
        List<PlayerDataModel> list = new ArrayList<>();

        String leagueId = selectedLeagueMenu.replace("league_", "");

        Collection<PlayerDataModel> allPlayers = App.getApp().getAllPlayers();

        // Ids in a comma list are trimmed as in getRequiredParams and matched case-insensitively
        // here.
        if (leagueId.contains(",")) {
            String[] leagueIdArr = leagueId.split(",");
            // Each listed id scans the whole player collection, so a repeated id adds its players
            // again.
            for (String str : leagueIdArr) {
                if (!Helper.isEmpty(allPlayers)) {
                    for (PlayerDataModel player : allPlayers) {
                        if (str.trim().equalsIgnoreCase(player.leagueId)) {
                            list.add(player);
                        }
                    }
                }
            }

        } else {
            if (!Helper.isEmpty(allPlayers)) {
                for (PlayerDataModel player : allPlayers) {
                    if (leagueId.equalsIgnoreCase(player.leagueId)) {
                        list.add(player);
                    }
                }
            }
        }

        // Sorted by last_name with String.compareTo, which is case-sensitive and needs every
        // last_name to be non-null.
        Collections.sort(list, new Comparator<PlayerDataModel>() {
            @Override
            public int compare(PlayerDataModel o1, PlayerDataModel o2) {
                return o1.last_name.compareTo(o2.last_name);
            }
        });

        horizontalRecycler.setAdapter(new FilterRecycler(list));
        addFavoritesCard.setVisibility(!Helper.isEmpty(list) ? View.GONE : View.VISIBLE);
    }

    /**
     * A player favorite change alters both the carousel and the player_ids filter, so both are
     * rebuilt.
     */
    @Override
    protected void onPlayerFavoriteChanged() {
        updatePlayersCarousel();
        onRefreshData();
    }

    /**
     * The base class handles the league change first; the carousel then follows the new
     * selectedLeagueMenu.
     */
    @Override
    public void onLeagueMenuChange() {
        super.onLeagueMenuChange();
        updatePlayersCarousel();
    }

    /**
     * On tab selection, recomputes the same sorted id list as getRequiredParams and reloads only
     * if the set of known players changed.
     */
    @Override
    public void onTabFragmentSelected() {
        String leagueIds = UserFavoritePref.getInstance().getRotoworldLeagueMenu().replace("league_", "");

        Map<String, String> leagueIdsList = new HashMap<>();
        if (leagueIds.contains(",")) {
            String[] leagueIdArr = leagueIds.split(",");
            for (String leagueId : leagueIdArr) {
                leagueIdsList.put(leagueId.trim(), leagueId);
            }
        } else {
            leagueIdsList.put(leagueIds.trim(), leagueIds);
        }

        Collection<PlayerDataModel> allPlayers = App.getApp().getAllPlayers();
        List<String> idList = new ArrayList<>();

        //First, let's add locally known players to the list
        if (!Helper.isEmpty(allPlayers)) {
            for (PlayerDataModel player : allPlayers) {
                if (leagueIdsList.containsKey(player.leagueId)) idList.add(player.id);
            }
        }

        Collections.sort(idList);

        if (!idList.equals(loadedPlayerIds)) {
            updatePlayersCarousel();
            onRefreshData();
        }
    }

    /**
     * Same response as a player favorite change.
     */
    @Override
    public void onFavoritesChanged() {
        updatePlayersCarousel();
        onRefreshData();
    }

    /**
     * Adapter over the carousel players; a null list counts as empty.
     */
    class FilterRecycler extends RecyclerView.Adapter<SelectableVH> {

        List<PlayerDataModel> filterList;

        FilterRecycler(List<PlayerDataModel> list) {
            filterList = list;
        }

        @Override
        public SelectableVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_view_watch_tab_filter_selectable, parent, false);
            return new SelectableVH(v);
        }

        @Override
        public void onBindViewHolder(final SelectableVH holder, int position) {
            holder.bindData(filterList.get(position));

            // Reads the holder's current adapter position at click time, so a recycled holder
            // opens the player it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Notifies every MainActivityFragment ancestor, not just the nearest; empty
                    // team or league ids are passed as -1, and non-empty ids must parse as ints.
                    Fragment f = getParentFragment();
                    while (f != null) {
                        if (f instanceof MainActivityFragment) {
                            ((MainActivityFragment) f).onRotoworldPlayerDetailsSelected(
                                    Integer.parseInt(filterList.get(holder.getAdapterPosition()).id),
                                    Helper.isEmpty(filterList.get(holder.getAdapterPosition()).teamId) ? -1 : Integer.parseInt(filterList.get(holder.getAdapterPosition()).teamId),
                                    Helper.isEmpty(filterList.get(holder.getAdapterPosition()).leagueId) ? -1 : Integer.parseInt(filterList.get(holder.getAdapterPosition()).leagueId)
                            );
                        }
                        f = f.getParentFragment();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return filterList == null ? 0 : filterList.size();
        }
    }

    /**
     * One carousel cell, used both for player entries and for the Manage Players tile.
     */
    class SelectableVH extends RecyclerView.ViewHolder {
        NetworkImageView logo;
        CustomTextView title;
        ImageView adMore;
        CustomTextView favSectionTitle;
        View goldLine;

        SelectableVH(View itemView) {
            super(itemView);
            // Needs itemView to already carry layout params, as inflating with a parent gives; the
            // height is then fixed at 90 dp.
            itemView.getLayoutParams().height = LibHelper.pxFromDp(90);
            logo = itemView.findViewById(R.id.logo);
            title = itemView.findViewById(R.id.title);
            adMore = itemView.findViewById(R.id.add_more);
            favSectionTitle = itemView.findViewById(R.id.title_hola);
            goldLine = itemView.findViewById(R.id.mac_cheese_line);
            // Three fixed lines keep every cell's text the same height.
            title.setLines(3);
            title.setMaxLines(3);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        /**
         * A player shows its headshot, falling back to default_headshot on error, and its display
         * name; null shows the add icon and the Manage Players label.
         */
        void bindData(PlayerDataModel data) {
            if (data != null) {
                logo.setVisibility(View.VISIBLE);
                adMore.setVisibility(View.GONE);
                goldLine.setVisibility(View.GONE);

                // The headshot is sized to 34 by 48 dp by editing the existing params in place.
                ViewGroup.LayoutParams lp = logo.getLayoutParams();
                lp.width = LibHelper.pxFromDp(34);
                lp.height = LibHelper.pxFromDp(48);

                logo.setErrorImageResId(R.drawable.default_headshot);
                NetworkImageManager.getInstance().setImage(logo, App.getApp().getLogoUrl(data.headshot_url));

                title.setText(data.display_name);
                title.setTextColor(Color.WHITE);

            } else {
                adMore.setVisibility(View.VISIBLE);
                logo.setVisibility(View.GONE);
                title.setText("Manage\nPlayers");
                title.setTextColor(Color.WHITE);
                // INVISIBLE hides the title but keeps its space in the layout.
                favSectionTitle.setVisibility(View.INVISIBLE);
            }
        }
    }
}
