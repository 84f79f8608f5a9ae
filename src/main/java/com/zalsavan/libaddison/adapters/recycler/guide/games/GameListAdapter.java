/*
 * Feeds a RecyclerView of game cells with sticky section headers for featured, favorite and league
 * or catch-all groups. Construction reads the odds feature flag, the stored game favorites and a
 * league lookup built from the collapsible menu data. addAll or setGameList stores the list and
 * calls sortGameList, which orders the games in several passes and caches the group-by-leagues
 * setting and the favorites map. getHeaderId and onBindHeaderViewHolder read those cached values
 * later. Cells get a Params object whose date fields are filled only in details mode, chosen by
 * the three-argument constructor.
 */
package com.zalsavan.libaddison.adapters.recycler.guide.games;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.GameList;
import com.zalsavan.libaddison.model.config.AppConfigModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.holders.game.GameCellViewHolder;
import com.zalsavan.libaddison.views.holders.game.GuideSectionStickyHeader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GameListAdapter extends RecyclerView.Adapter<GameCellViewHolder> implements StickyHeaderAdapter<GuideSectionStickyHeader> {

    private GameList mGameList;
    /**
     * Map form of the favorites, used by the header methods and refreshed each time sortGameList
     * runs.
     */
    private Map<String, FavoriteItem> favoriteGames;
    private boolean oddsEnabled;
    private boolean isDetails;
    private boolean showSpoilers;
    private GameCellViewHolder.IClickListener mListener = null;
    /**
     * Cached by sortGameList, so header ids and labels follow the setting that was used for the
     * last sort.
     */
    private boolean groupByLeagues;
    /**
     * Maps a league object_id to its menu item, taken from top-level menu items and their direct
     * children only.
     */
    private SparseArray<CollapsibleItem> leagueMenuByLeagueId = new SparseArray<>();

    /**
     * Odds stay false unless config, features and game_cell_odds are all present. A later menu
     * item with the same object_id replaces an earlier one in the lookup.
     */
    public GameListAdapter() {
        AppConfigModel conf = AddisonLibApp.getApp().getAppConfigData();
        if (conf != null && conf.features != null && conf.features.game_cell_odds != null) {
            oddsEnabled = conf.features.game_cell_odds.enabled;
        }
        this.favoriteGames = AddisonLib.getFavoriteStorage().getGameFavorites();
        List<CollapsibleItem> menuData = AddisonLibApp.getApp().getCollapsibleData();
        if (!LibHelper.isEmpty(menuData)){
            for(CollapsibleItem menu: menuData){
                if(menu.type.equalsIgnoreCase("league")){
                    leagueMenuByLeagueId.put(menu.object_id,menu);
                }
                if(!LibHelper.isEmpty(menu.children)){
                    for(CollapsibleItem m:menu.children){
                        if(m.type.equalsIgnoreCase("league")){
                            leagueMenuByLeagueId.put(m.object_id,m);
                        }
                    }
                }
            }
        }
    }

    /**
     * List mode: isDetails stays false, so cells get empty date and weekday strings.
     */
    public GameListAdapter(GameList gameList, GameCellViewHolder.IClickListener mListener) {
        this();
        mGameList = gameList;
        this.mListener = mListener;
    }

    /**
     * Details mode: cells also receive the list's date and weekday.
     */
    public GameListAdapter(GameList mGameList, boolean showSpoilers, GameCellViewHolder.IClickListener mListener) {
        this(mGameList, mListener);
        this.isDetails = true;
        this.showSpoilers = showSpoilers;
    }

    /**
     * Details mode: takes the spoiler setting of the shown game again and redraws its cell.
     */
    public void setShowSpoilers() {
        // Expects a non-empty list and reads only its first game, the one shown in details mode.
        Game game = mGameList.games.get(0);
        showSpoilers = GameDataModel.okToShowSpoiler(game.id, game.status);
        notifyDataSetChanged();
    }

    public void setGameList(GameList mGameList) {
        this.addAll(mGameList);
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        return mGameList != null ? mGameList.games.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return GameCellViewHolder.getItemViewType(mGameList.games.get(position));
    }

    @NonNull
    @Override
    public GameCellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_game_cell, parent, false);
        return GameCellViewHolder.createViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull GameCellViewHolder holder, int position) {
        // Stays empty outside details mode.
        String gameDate = "";
        String dayOfWeek = "";
        if (isDetails) {
            gameDate = mGameList.getDate();
            dayOfWeek = mGameList.getFormattedDayOfWeek(true).toUpperCase();
        }
        GameCellViewHolder.Params params = new GameCellViewHolder.Params();
        params.setPosition(position)
                .setCellType(getItemViewType(position)).setShowSpoilers(showSpoilers)
                .setOddsEnabled(oddsEnabled)
                .setRecordsEnabled(true)
                .setDetails(isDetails)
                .setGameDate(gameDate)
                .setDayOfWeek(dayOfWeek)
                .setGuideTab(true);
        holder.bindViewHolder(mGameList.games.get(position), mListener, params);
    }

    /**
     * Empties the games list of the held GameList object itself, and does not notify the view.
     */
    public void clear() {
        mGameList.games.clear();
    }

    /**
     * Notifies only when no list was held before; the new list is sorted after that call.
     */
    public void addAll(GameList gameList) {
        boolean firstTime = mGameList == null ? true : false;
        this.mGameList = gameList;
        if (firstTime) {
            notifyDataSetChanged();
        }
        sortGameList();
    }

    /**
     * Sorts in passes: a base sort by league grouping, rating or time, then pinned games moved
     * forward, a favorites sort, then draft cells moved forward last. Collections.sort is stable,
     * so each reversed boolean pass keeps the order of the previous pass among equal games.
     */
    public void sortGameList() {
        groupByLeagues = AddisonLib.getSettingStorage().isGuideGroupByLeagues();
        if (mGameList != null) {
            this.favoriteGames = AddisonLib.getFavoriteStorage().getGameFavorites();
            if (groupByLeagues) {
                this.mGameList.groupGamesByLeagueMenu(AddisonLib.getSettingStorage().isSortByExcitement());

            } else if (AddisonLib.getSettingStorage().isSortByExcitement()) {
                mGameList.sortGameListByRating();
            } else {
                mGameList.sortGameListByTime();
            }

            // Reverses LibHelper.compare on isPinnedEvent so the games it ranks higher come first.
            Collections.sort(this.mGameList.games, Collections.reverseOrder(new Comparator<Game>() {
                @Override
                public int compare(Game o1, Game o2) {
                    return LibHelper.compare(o1.isPinnedEvent(), o2.isPinnedEvent());
                }
            }));

            this.mGameList.sortGameListByFavorites();
            Collections.sort(this.mGameList.games, Collections.reverseOrder(new Comparator<Game>() {
                @Override
                public int compare(Game o1, Game o2) {
                    return LibHelper.compare(o1.isDraftCell(), o2.isDraftCell());
                }
            }));


            // Records the latest favorite and latest pinned index seen and stops at the first
            // index where the favorite index is below the pinned one. Example: favorite, favorite,
            // pinned gives favoriteIndex 1 and pinnedIndex 2 at i = 2, so point is 2. For pinned
            // then favorite, the pinned index stays 0 and point stays 0.
            int favoriteIndex = 0;
            int pinnedIndex = 0;
            int point = 0;
            for (int i = 0; i < this.mGameList.games.size(); i++) {
                Game g = this.mGameList.games.get(i);
                if (g.isFavorite()) {
                    favoriteIndex = i;
                }
                if (g.isPinnedEvent()) {
                    pinnedIndex = i;
                }

                if (favoriteIndex < pinnedIndex) {
                    point = i;
                    break;
                }
            }

            // Re-sorts only when point is above 1, calling the overloads that take that index. The
            // two calls swap order between modes, so the selected setting's key is applied last.
            if (point > 1) {

                if (groupByLeagues) {
                    this.mGameList.groupGamesByLeagueMenu(point, AddisonLib.getSettingStorage().isSortByExcitement());
                } else {
                    if (AddisonLib.getSettingStorage().isSortByExcitement()) {
                        this.mGameList.sortGameListByTime(point);
                        this.mGameList.sortGameListByRating(point);
                    } else {
                        this.mGameList.sortGameListByRating(point);
                        this.mGameList.sortGameListByTime(point);
                    }
                }
            }
        }
    }

    /**
     * Ids follow the same three cases as onBindHeaderViewHolder: 0 for pinned non-favorites,
     * Integer.MAX_VALUE - 1 for favorites, and then either the league id or Integer.MAX_VALUE - 2
     * as one group for every other game. Changing one method without the other mislabels sections.
     */
    @Override
    public long getHeaderId(int position) {
        if (groupByLeagues) {
            Game g = mGameList.games.get(position);
            if (!g.isFavorite(this.favoriteGames) && g.isPinnedEvent()) {
                return 0;
            } else if (g.isFavorite(this.favoriteGames)) {
                return Integer.MAX_VALUE - 1;
            } else {
                return g.leagueId;
            }
        } else {
            Game g = mGameList.games.get(position);
            if (!g.isFavorite(this.favoriteGames) && g.isPinnedEvent()) {
                return 0;
            } else if (g.isFavorite(this.favoriteGames)) {
                return Integer.MAX_VALUE - 1;
            } else {
                return Integer.MAX_VALUE - 2;
            }
        }
    }


    @Override
    public GuideSectionStickyHeader onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_guide_section_header, parent, false);
        return new GuideSectionStickyHeader(view);
    }

    /**
     * The first two cases match getHeaderId; the rest build a league label.
     */
    @Override
    public void onBindHeaderViewHolder(GuideSectionStickyHeader viewHolder, int position) {
        Game g = mGameList.games.get(position);
        GuideSectionStickyHeader.DataModel model;
        if (!g.isFavorite(this.favoriteGames) && g.isPinnedEvent()) {
            model = new GuideSectionStickyHeader.DataModel("Featured", Color.parseColor("#3b99fc"));
        } else if (g.isFavorite(this.favoriteGames)) {
            model = new GuideSectionStickyHeader.DataModel("Favorites", Color.parseColor("#f2bd2d"));
        } else {
            String leagueName;
            if (groupByLeagues) {
                // Grouped label source order: menu super_short_name, then the league's
                // superShortName, then its display name, each after "All ".
                if (leagueMenuByLeagueId.get(g.leagueId) == null) {
                    if (g.getLeague() == null) {
                        leagueName = "All " + g.getLeagueDisplayName();
                    } else {
                        leagueName = "All " + g.getLeague().superShortName;
                    }
                } else {
                    leagueName = "All " + leagueMenuByLeagueId.get(g.leagueId).super_short_name;
                }
            } else {
                // Without grouping, the stored guide menu name is used: "Favorites" becomes
                // "Favorite Leagues", and "NBA" becomes "All NBA". Names already starting with
                // "All" are kept as they are.
                leagueName = AddisonLib.getFavoriteStorage().getGuideLeagueMenuName();
                if (leagueName.equalsIgnoreCase("Favorites")) {
                    leagueName = "Favorite Leagues";
                } else {
                    if (!leagueName.startsWith("All")) {
                        leagueName = "All " + leagueName;
                    }
                }
            }
            model = new GuideSectionStickyHeader.DataModel(leagueName, Color.parseColor("#7f7f7f"));
            // True only when the label equals "All Olympics" ignoring case, for example a stored
            // menu name "Olympics".
            model.isAllOly = "All Olympics".equalsIgnoreCase(leagueName);
        }
        viewHolder.bindView(model);
    }

}
