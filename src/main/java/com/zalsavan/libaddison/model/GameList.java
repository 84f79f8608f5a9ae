/*
 * Holds the games for one calendar date with a status for that day, and derives display labels and
 * orderings from them. Every date label goes through getDifferenceFromTodayInDays, which measures
 * from LocalDate.now(), so 'Today' and the LATER/LIVE/EARLIER qualifier change when the clock
 * passes midnight. The sort and group methods reorder the shared games list in place, either whole
 * or only its first sublistTo entries. League order comes from the app's league-menu position map,
 * and favorite order comes from the library's favorite storage.
 */
package com.zalsavan.libaddison.model;

import android.util.Pair;
import android.util.SparseIntArray;

import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class GameList {

    public List<Game> games = new ArrayList<>();
    public LocalDate date;
    public int status; // 0: later, 1: live, 2: earlier

    public GameList(LocalDate date, int status) {
        this.date = date;
        this.status = status;
    }

    public LocalDate todayDate() {
        return LocalDate.now();
    }

    public int getDifferenceFromTodayInDays() {
        // Days.daysBetween(today, date) is positive when date is ahead, negative when behind and 0
        // for today; tomorrow gives 1, yesterday gives -1.
        return Days.daysBetween(todayDate(), date).getDays();
    }

    /**
     *
     * @param abbreviated If true, will return 3 letter mon. If false, 'Monday' or 'Today'
     * @return Day of the week of the date of this GameList, or 'Today' if the GameList date is today
     */
    public String getFormattedDayOfWeek(boolean abbreviated) {
        String format = abbreviated ? "EEE" : "EEEE";
        String formattedDayOfWeek = date.toString(format);
        // The today check runs after formatting, so 'Today' replaces both the short and the full
        // weekday name.
        if (getDifferenceFromTodayInDays() == 0) {
            formattedDayOfWeek = "Today";
        }
        return formattedDayOfWeek;
    }

    public String getFormattedDayOfWeek() {
        return getFormattedDayOfWeek(true);
    }

    public String getTodayQualifier() {
        String todayQualifier = null;
        if (getDifferenceFromTodayInDays() == 0) {
            switch (status) {
                case 0:
                    todayQualifier = "LATER";
                    break;
                case 1:
                    todayQualifier = "LIVE";
                    break;
                case 2:
                    todayQualifier = "EARLIER";
                    break;
            }
        }
        return todayQualifier;
    }

    public String getDate() {
        return date.toString("M/d");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Date: ");
        sb.append(date.toString("yyyy-MM-dd"));
        sb.append(", Status: ");
        sb.append(status);
        return sb.toString();
    }

    public int toDateKey() {
        // Appends one digit, 2 - status, to the eight yyyyMMdd digits: earlier (2) ends in 0, live
        // (1) in 1 and later (0) in 2, so on one day earlier keys sort below live and later ones.
        // A status outside 0 to 2 can make parseInt throw NumberFormatException.
        return Integer.parseInt(date.toString("yyyyMMdd") + (2 - status));
    }

    public void sortGameListByRating() {
        Collections.sort(games, new Game.GamesRatingComparator());
    }

    public void sortGameListByTime() {
        Collections.sort(games, new Game.GamesTimeComparator());
    }

    public void sortGameListByFavorites() {
        // Favorites are read from storage on each call, so the comparator sees the current set.
        Collections.sort(games, new Game.GamesFavoriteComparator(AddisonLib.getFavoriteStorage().getGameFavorites()));
    }

    public void sortGameListByRating(int sublistTo) {
        games.size();
        // subList is a view, so the sort reorders only the first sublistTo games of the backing
        // list in place. A sublistTo above games.size() or below 0 throws
        // IndexOutOfBoundsException.
        Collections.sort(games.subList(0, sublistTo), new Game.GamesRatingComparator());
    }

    public void sortGameListByTime(int sublistTo) {
        Collections.sort(games.subList(0, sublistTo), new Game.GamesTimeComparator());
    }

    /**
     * Sort the given sublist by league menu order
     * @param sublistTo index of sublist (exclusive)
     */
    public void sortGameListByLeagueMenuOrder(int sublistTo) {
        sortGameListByLeagueMenuOrder(games.subList(0, sublistTo));
    }

    public void sortGameListByLeagueMenuOrder() {
        sortGameListByLeagueMenuOrder(games);
    }

    private void sortGameListByLeagueMenuOrder(List<Game> list) {
        final Pair<SparseIntArray, SparseIntArray> pair = AddisonLibApp.getApp().getPositionMapInLeagueMenu(); // get the the position map for LeagueMenu
        Collections.sort(list, new Comparator<Game>() {
            @Override
            public int compare(Game lhs, Game rhs) {
                // pair.first maps league id to menu position, and a league missing from it gets
                // Integer.MAX_VALUE. Collections.sort is stable, so games of one league keep their
                // previous relative order.
                int lhsPos = pair.first.get(lhs.leagueId, Integer.MAX_VALUE);
                int rhsPos = pair.first.get(rhs.leagueId, Integer.MAX_VALUE);
                return LibHelper.compare(lhsPos, rhsPos);
            }
        });

    }

    /**
     * Any earlier date gives true, and today gives true only when status is 2. Today with any
     * other status, and any later date, give false.
     */
    public boolean isPastOrCompleted() {
        int diffInDays = getDifferenceFromTodayInDays();
        if (diffInDays < 0) {
            return true;
        } else if (diffInDays == 0) {
            switch (status) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    return true;
            }
        }
        return false;
    }

    /**
     * Sorts in place by league menu position, then breaks ties with two keys whose order depends
     * on sortByExcitement: rating then start time, or start time then rating.
     */
    private void groupGamesByLeagueMenu(List<Game> list, final boolean sortByExcitement) {
        final Pair<SparseIntArray, SparseIntArray> pair = AddisonLibApp.getApp().getPositionMapInLeagueMenu(); // get the the position map for LeagueMenu
        Collections.sort(list, new Comparator<Game>() {
            @Override
            public int compare(Game lhs, Game rhs) {
                int lhsPos = pair.first.get(lhs.leagueId, Integer.MAX_VALUE);
                int rhsPos = pair.first.get(rhs.leagueId, Integer.MAX_VALUE);
                int compare = LibHelper.compare(lhsPos, rhsPos);
                if (sortByExcitement) {
                    if (compare == 0) {
                        // The arguments are swapped here, so rating runs in the opposite direction
                        // to position and start time.
                        compare = LibHelper.compare(rhs.getRating(), lhs.getRating());
                    }
                    if (compare == 0) {
                        compare = LibHelper.compare(lhs.gameDatetime.getMillis(), rhs.gameDatetime.getMillis());
                    }
                } else {
                    if (compare == 0) {
                        compare = LibHelper.compare(lhs.gameDatetime.getMillis(), rhs.gameDatetime.getMillis());
                    }
                    if (compare == 0) {
                        compare = LibHelper.compare(rhs.getRating(), lhs.getRating());
                    }
                }
                return compare;
            }
        });
    }

    public void groupGamesByLeagueMenu(boolean sortByExcitement) {
        groupGamesByLeagueMenu(games, sortByExcitement);
    }

    public void groupGamesByLeagueMenu(int sublistTo, boolean sortByExcitement) {
        groupGamesByLeagueMenu(games.subList(0, sublistTo), sortByExcitement);
    }

}
