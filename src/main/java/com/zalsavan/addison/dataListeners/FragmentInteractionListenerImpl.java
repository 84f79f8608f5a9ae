package com.zalsavan.addison.dataListeners;

import com.zalsavan.addison.activity.guide.GameListFragment;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.views.holders.game.GameCellViewHolder;

/**
 * Hands the taps of a game cell on to an OnListFragmentInteractionListener: the cell opens the
 * game, a team row or a draft row opens the team.
 */
public class FragmentInteractionListenerImpl implements GameCellViewHolder.IClickListener {

    private GameListFragment.OnListFragmentInteractionListener listener;
    private boolean showInTab;
    /**
     * Set when the cells sit outside any listener (brackets opened on their own); taps then do
     * nothing.
     */
    private boolean fromEasterEgg;

    public FragmentInteractionListenerImpl(GameListFragment.OnListFragmentInteractionListener listener, boolean showInTab) {
        this(listener, showInTab, false);
    }

    public FragmentInteractionListenerImpl(GameListFragment.OnListFragmentInteractionListener listener, boolean showInTab,
                                           boolean fromEasterEgg) {
        this.listener = listener;
        this.showInTab = showInTab;
        this.fromEasterEgg = fromEasterEgg;
    }

    @Override
    public void onItemSelected(Game game) {
        if (!fromEasterEgg) {
            listener.onListFragmentInteraction(game, showInTab);
        }
    }

    @Override
    public void onItemRowSelected(Game game, int rowPosition) {
        if (!fromEasterEgg) {
            // Rows follow the order of the game's team ids; only the first league group is passed.
            int leagueGroupId = Helper.isEmpty(game.leagueGroupIds) ? -1 : game.leagueGroupIds.get(0);
            listener.onTeamDetailsSelected(game.allTeamIds.get(rowPosition), game.leagueId, leagueGroupId, showInTab);
        }
    }

    @Override
    public void onTeamDetailsSelected(int teamId, int leagueId, int leagueGroupId, boolean showTeamNews, int fromTab) {
        if (!fromEasterEgg) {
            listener.onTeamDetailsSelected(teamId, leagueId, leagueGroupId, showTeamNews, fromTab);
        }
    }
}
