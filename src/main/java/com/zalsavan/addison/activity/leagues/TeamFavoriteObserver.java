/*
 * Updates a team details fragment's favorite star when favorites change. It checks whether the app
 * holds a favorite team for the fragment's teamId at that moment.
 */
package com.zalsavan.addison.activity.leagues;

import com.zalsavan.addison.App;
import com.zalsavan.addison.listener.OnFavoriteChangedObserverContainer;

class TeamFavoriteObserver implements OnFavoriteChangedObserverContainer.OnFavoriteChangedObserver {

    final TeamDetailsFragment fragment;

    TeamFavoriteObserver(TeamDetailsFragment frag) {
        fragment = frag;
    }

    @Override
    public void onFavoriteChanged() {
        boolean isFavorite = App.getApp().getFavoriteTeamByTeamId(fragment.teamId) != null;
        fragment.setActionStar(isFavorite);
    }
}
