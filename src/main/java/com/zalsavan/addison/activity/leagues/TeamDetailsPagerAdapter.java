/*
 * Supplies team detail pages to a pager, mapping each tab's type string to a matching fragment.
 * feedUrl, teamId, leagueId and leagueGroupId are package-visible fields that start empty or at
 * -1. The owner sets them after construction, and they are read only when a page fragment is
 * created, so they must be set before the pager first asks for items.
 */
package com.zalsavan.addison.activity.leagues;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalsavan.addison.App;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.leagues.TeamsInfo;

import java.util.List;

class TeamDetailsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, so the page count follows later changes to the caller's list.
     */
    private List<TeamsInfo.Tab> tabs;
    String feedUrl = "";
    int teamId = -1;
    int leagueId = -1;
    int leagueGroupId = -1;

    TeamDetailsPagerAdapter(FragmentManager fm, List<TeamsInfo.Tab> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment ret;

        TeamsInfo.Tab tab = this.tabs.get(position);

        // An empty tab makes getItem return null, not a placeholder fragment.
        if (!Helper.isEmpty(tab)) {
            // Any type not listed below gets a blank Fragment.
            switch (tab.type) {
                case "schedule":
                    ret = TeamScheduleFragment.newInstance(teamId, leagueId, leagueGroupId);
                    break;
                case "news":
                    ret = TeamNewsFragment.newInstance(feedUrl, teamId);
                    break;
                case "roster_page":
                    // roster_page and depth_chart build the same container and differ only in the
                    // boolean argument. Both read the league slug by leagueId and the team from
                    // the app cache.
                    ret = TeamDetailsFragment.SubRosterContainerFragment
                            .newInstance(teamId, App.getApp().getLeagueById(leagueId).slug, leagueId, leagueGroupId, true,
                                    App.getApp().getTeamFromCache(teamId));
                    break;
                case "depth_chart":
                    ret = TeamDetailsFragment.SubRosterContainerFragment
                            .newInstance(teamId, App.getApp().getLeagueById(leagueId).slug, leagueId, leagueGroupId, false,
                                    App.getApp().getTeamFromCache(teamId));
                    break;
                case "draft":
                    ret = TeamDraftFragment.newInstance(leagueId, teamId, position);
                    break;
                case "player_news":
                    // This page takes the team id as a string.
                    ret = TeamPlayersNews.newInstance(String.valueOf(teamId));
                    break;
                default:
                    ret = new Fragment();
            }
        } else {
            ret = null;
        }

        return ret;
    }

    @Override
    public int getCount() {
        // A null list gives 0 pages.
        return this.tabs == null ? 0 : this.tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String ret = "";

        // A null or empty list gives "" for every position.
        if (!Helper.isEmpty(tabs)) {
            ret = tabs.get(position).name;
        }

        return ret;
    }
}
