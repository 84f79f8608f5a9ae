package com.zalsavan.addison.activity.leagues.leaders;

import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.leagues.LeagueLeadersData;

import java.util.HashMap;
import java.util.List;

public class LeagueStatsContract {
//     Contract for League Stats flow. Contains all required classes to manage MVP + 2 flows - List of stats in 1 league, and stats for selected Team/Player

    // It is used for 2 very generic types of stats, giving your choice of further action: to display for specific player/team or to drill down further and see more about particular rating
    public static class LeadersStat {
        int id;
        int type;
        String name;
        String logoUrl;
        String rank;
        String statValue;
        String statGroup;
        /**
         * Key-only instance carrying just statGroup, used to pick one group's rows; the other
         * fields stay 0 or null.
         */
        LeadersStat(String statGroup) {this.statGroup = statGroup; };
        LeadersStat(int id, int type, String name, String logoUrl, String rank, String statValue, String statGroup) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.logoUrl = logoUrl;
            this.rank = rank;
            this.statValue = statValue;
            this.statGroup = statGroup;
        }
        /**
         * Rows with equal statGroup share a header id; statGroup must not be null or this throws
         * NullPointerException.
         */
        long getHeaderId() {return statGroup.hashCode();}
        String getStickyHeader(){return statGroup;}
    }

    public static final int STAT_TYPE_PLAYER = 0;
    public static final int STAT_TYPE_TEAM = 1;

    public interface LeagueStatsApi {
         void getStatsData(HashMap<String, String> params, GetDataResponse<LeagueLeadersData> callback);
    }

    public interface LeagueStatsPresenter {
        void loadStatsData();
        /**
         * Requests again even when stats are already held, unlike loadStatsData.
         */
        void loadStatsDataForced();
        void onHeaderClicked(String header);
        void onRowItemClicked(LeadersStat stat);
    }

    public interface LeagueStatsView {
        void showError();
        void showList(List<LeadersStat> statsList);
        //'lead' is title of the Stat we are drilling down into, for example 'batting'
        void showFilteredDetails(List<LeadersStat> filtered, String lead);
        void showSelectedTeamDetails(int id);
        void showSelectedPlayerDetails(int id, int teamId);
        void updateLoadingView(boolean show);
    }
}
