/*
 * Walks the Leagues tab of an onboarded user through the hubs of several leagues, then into team
 * pages, player cards and game details. Each test starts with league, which opens the league menu
 * and taps a league and a group. It then moves with tap, which settles before and after waiting on
 * its condition so pagers finish their scroll. Polling is checked by counting StandIn.server()
 * calls across a wait. Favoriting is checked by downloading the stored preferences once the upload
 * alarm has gone off.
 */
package com.zalsavan.addison;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.leagues.BracketSeriesGameListActivity;
import com.zalsavan.addison.storage.prefs.UserSettingsPref;
import com.zalsavan.libaddison.data.DownloadPreferenceData;
import com.zalsavan.libaddison.model.ServerFavoriteReqRespModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The league hub of the Leagues tab, a team's page and a player's card, for leagues of several sports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class LeaguesTest {

    /** A returning user opens the Leagues tab and picks a league (and group) in its menu. */
    static Driver league(String... menu) {
        // league_menu_choice opens the picker; the menu texts are then tapped in turn, as a league
        // and then its division or series.
        Driver driver = new Driver().startOnboarded();
        driver.tap("Leagues").tap("league_menu_choice");
        for (String item : menu) {
            driver.tap(item);
        }
        // The wait ends once more than two fragments are added, after the league screen has
        // loaded; frame then lets the pager scroll finish.
        return frame(driver.until(() -> driver.fragments().size() > 2));
    }

    /** Taps, then lets the pagers finish their scroll and waits for the condition. */
    static Driver tap(Driver driver, String text, BooleanSupplier until) {
        // The first settle ends the pager scroll the tap starts, then the condition is awaited,
        // then a second settle lays out the page shown.
        return frame(frame(driver.tap(text)).until(until));
    }

    @Test
    public void leagueHubShowsNestedStandingsAndPollsTheDraft() {
        Driver d = league("Pro Football League", "North");
        assertTrue(d.fragments().containsAll(Arrays.asList("LeaguesSubFragment", "StandingsFragment2")));
        assertTrue(d.shows("DIVISION") && d.shows("LEAGUE") && d.shows("North Division") && d.shows("GP: Games played"));
        // The scrolling part of the table lines up with the fixed part, row for row.
        RecyclerView fixed = (RecyclerView) d.find("standings_table_fixed");
        RecyclerView scrolling = (RecyclerView) d.find("standings_table_scrolling");
        assertEquals(fixed.getAdapter().getItemCount(), scrolling.getAdapter().getItemCount());
        // Child 1 is read as the first entry; a width above zero and its first text showing prove
        // the scrolling half was laid out.
        ViewGroup firstEntry = (ViewGroup) scrolling.getChildAt(1);
        TextView gamesPlayed = (TextView) ((ViewGroup) firstEntry.getChildAt(0)).getChildAt(0);
        assertTrue(firstEntry.getWidth() > 0 && d.shows(gamesPlayed.getText().toString()));

        tap(d, "Draft", () -> d.shows("All Rounds"));
        assertTrue(d.fragments().contains("LeagueDraftFragment") && d.shows("PICK") && d.shows("Pine Valley Foxes"));
        // The team filter keeps one team's picks.
        d.tap("All Teams");
        RecyclerView filter = (RecyclerView) d.find("league_draft_filter_rv");
        // The fifth row of the filter is picked, and its name is read before the click so the
        // filtered board can be checked for it.
        TextView choice = (TextView) filter.getChildAt(4).findViewById(R.id.name);
        String team = choice.getText().toString();
        choice.performClick();
        d.settle(500);
        // The All Teams label gives way to the chosen team, and Pine Valley Foxes' picks are gone.
        assertTrue(d.shows(team) && !d.shows("Pine Valley Foxes") && !d.shows("All Teams"));
        // The draft is on, so the board asks again by itself.
        int asked = StandIn.server().calls("draft");
        d.until(() -> StandIn.server().calls("draft") > asked);
        assertTrue(StandIn.server().calls("draft") > asked);

        tap(d, "About", () -> d.fragments().contains("LeaguesMessageFragment"));
        assertTrue(d.shows("draft is live"));
    }

    @Test
    public void bracketOpensTheFullSeriesAndAGame() {
        Driver d = league("Pro Basketball Association", "East");
        tap(d, "Playoffs", () -> d.shows("View full series"));
        assertTrue(d.fragments().containsAll(Arrays.asList("BracketsContainerFragment", "BracketsRoundFragment")));
        assertTrue(d.shows("SEMIFINALS") && d.shows("FINALS"));

        // The series list opens as its own activity, and the wait also needs a finished game
        // showing Final.
        d.tap("View full series").until(() -> d.top() instanceof BracketSeriesGameListActivity && d.shows("Final"));
        // Comets is named on at least two games of the series.
        assertTrue(d.texts().stream().filter(t -> t.equals("Comets")).count() >= 2);
        // Tapping a game in the series returns to MainActivity with game details open.
        d.tap("Comets").until(() -> d.top() instanceof MainActivity && d.fragments().contains("GameDetailsFragment"));
        assertTrue(d.shows("Comets") && d.shows("Gulls"));
    }

    @Test
    public void racingAndSoccerGetTheirOwnStandingsAndSchedules() {
        Driver d = league("Motorsports", "Indy Series");
        assertTrue(d.fragments().contains("IndyStandingsFragment") && d.shows("Driver") && d.shows("Alex Carrow"));
        tap(d, "Schedule", () -> d.fragments().contains("NascarScheduleFragment") && d.shows("Harbor Grand Prix"));

        // The menu is reopened from the same tab to switch to the soccer league, whose first
        // screen is StandingsFragment2.
        frame(d.tap("league_menu_choice").tap("Premier Soccer League")).until(() -> d.fragments().contains("StandingsFragment2"));
        tap(d, "Schedule", () -> d.fragments().contains("LeagueScheduleFragment") && d.shows("Kingsport"));
        d.tap("Kingsport").until(() -> d.fragments().contains("GameDetailsFragment"));
        assertTrue(d.fragments().contains("GameDetailsFragment"));
    }

    @Test
    public void leadersOfTheChosenLeagueDrillDownAndOpenAPlayer() {
        Driver d = league("Pro Basketball Association", "East");
        tap(d, "Playoffs", () -> d.shows("Leaders"));
        tap(d, "Leaders", () -> d.shows("Points") && d.shows("Assists"));
        // The top three of each stat, for players of this league only.
        assertTrue(d.shows("Thorne") && d.texts().stream().filter(t -> t.equals("1")).count() == 2);
        assertEquals(-1, d.texts().indexOf("4"));
        // A stat heading expands that stat to more ranks and hides the others; a second tap
        // restores both.
        d.tap("Points");
        assertTrue(d.shows("4") && !d.shows("Assists"));
        d.tap("Points");
        assertTrue(d.shows("Assists"));
        d.tap("Thorne").until(() -> d.fragments().contains("PlayerContainerFragment") && d.shows("Leif Thorne"));
        assertTrue(d.shows("Eastwood Moose"));

        // A tab of team leaders lists teams, and a team opens its page.
        frame(d.back().tap("league_menu_choice").tap("Pro Hockey League")).until(() -> d.fragments().contains("StandingsFragment2"));
        tap(d, "Leaders", () -> d.shows("Wins"));
        RecyclerView leaders = (RecyclerView) d.find("leaders_recycler");
        // Child 1 of leaders_recycler is read as a team name to tap.
        String team = ((TextView) leaders.getChildAt(1).findViewById(R.id.leader_name)).getText().toString();
        assertFalse(d.shows("Thorne"));
        d.tap(team).until(() -> d.fragments().contains("TeamDetailsFragment"));
        assertTrue(d.shows(team));
    }

    @Test
    public void teamDetailsShowsItsTabsAndTheStarFavoritesTheTeam() throws Exception {
        Driver d = league("Pro Football League", "North");
        d.tap("Foxes").until(() -> d.fragments().contains("TeamScheduleFragment") && d.shows("BYE WEEK"));
        assertTrue(d.shows("Pine Valley Foxes") && d.shows("Schedule") && d.shows("News"));
        // A game on the schedule opens over the team, and back returns to the team.
        d.tap(d.texts().stream().filter(t -> t.matches("[WL] \\d+-\\d+")).findFirst().get());
        d.until(() -> d.fragments().contains("GameDetailsFragment")).back();
        assertTrue(d.fragments().contains("TeamScheduleFragment") && d.shows("Pine Valley Foxes"));
        tap(d, "News", () -> d.shows("Pine Valley Foxes sign veteran to one-year deal"));
        tap(d, "Player News", () -> d.shows("Finn Lowell: left early with a knee issue"));
        tap(d, "Roster", () -> d.fragments().contains("RosterFragment") && d.shows("Hugo Brandt"));
        tap(d, "Depth Chart", () -> d.shows("Finn Lowell"));
        tap(d, "Draft", () -> d.fragments().contains("TeamDraftFragment") && d.shows("COLLEGE"));

        // The star adds team 1002 locally and, after the upload alarm, on the server; a second tap
        // removes it from both.
        d.tap("action_star_container");
        assertNotNull(App.getApp().getFavoriteTeamByTeamId(1002));
        assertTrue(storedTeams(d).containsKey("1002"));
        d.tap("action_star_container");
        assertFalse(storedTeams(d).containsKey("1002"));
        assertNull(App.getApp().getFavoriteTeamByTeamId(1002));
    }

    @Test
    public void playerCardShowsGamesPlaysAndRefreshesItself() {
        Driver d = league("Pro Basketball Association", "West");
        d.tap("Moose").until(() -> d.fragments().contains("TeamScheduleFragment"));
        tap(d, "News", () -> true);
        tap(d, "Player News", () -> true);
        tap(d, "Roster", () -> d.shows("Leif Thorne"));
        // The wait also needs rows in the game log, since its first row is clicked below.
        d.tap("Leif Thorne").until(() -> d.fragments().contains("PlayerContainerFragment") && d.find("player_game_log") != null
                && gameLog(d).getChildCount() > 0);
        assertTrue(d.shows("MOOSE    #90  G") && d.shows("Eastwood Moose") && d.shows("Game Log"));

        // Two more player_stats calls while the card stays open show it asks again by itself.
        int asked = StandIn.server().calls("player_stats");
        d.until(() -> StandIn.server().calls("player_stats") >= asked + 2);
        assertTrue(StandIn.server().calls("player_stats") >= asked + 2);

        gameLog(d).getChildAt(0).performClick();
        frame(d.until(() -> d.shows("All Plays") && d.shows("defensive rebound")));
        assertTrue(d.shows("Leif Thorne scoring run"));
        // Scoring Plays filters the list, dropping the rebound while keeping the scoring run.
        tap(d, "Scoring Plays", () -> !d.shows("defensive rebound"));
        assertTrue(d.shows("Leif Thorne scoring run") && !d.shows("defensive rebound"));
    }

    /**
     * The game log is a container whose list is its generic_rv child.
     */
    static RecyclerView gameLog(Driver d) {
        return (RecyclerView) d.find("player_game_log").findViewById(R.id.generic_rv);
    }

    /** The favorite teams the server holds once the upload alarm the app set has gone off. */
    static Map<String, ?> storedTeams(Driver d) throws Exception {
        // pass(3) lets the 3-second upload alarm go off; the downloaded teams map is keyed by the
        // team id as a string, such as "1002".
        d.pass(3);
        StandIn.Answer<ServerFavoriteReqRespModel> stored = new StandIn.Answer<>();
        new DownloadPreferenceData(UserSettingsPref.getInstance().getCookie(), stored).getData();
        return stored.await().teams;
    }

    /** Lets the scroll a tab tap starts finish, as drawn frames finish it. */
    static Driver frame(Driver driver) {
        return driver.settle(300);
    }
}
