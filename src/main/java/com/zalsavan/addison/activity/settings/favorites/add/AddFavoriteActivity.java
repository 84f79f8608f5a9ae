/*
 * Runs the add-favorite flow in one container, R.id.settings_frame. onCreate picks the first
 * screen from the launching intent's action and extras. After that, callbacks from child fragments
 * swap in teams, players, local-team or league-suggestion screens. The tab_type and option values
 * read once in onCreate are handed on to the screens it creates. Accepting or rejecting a
 * suggestion pops back to the previous screen.
 */
package com.zalsavan.addison.activity.settings.favorites.add;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingActivity;
import com.zalsavan.addison.activity.settings.favorites.UserFavoriteTabsFragment;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.Team;

public class AddFavoriteActivity extends BaseSettingActivity implements SuggestLeagueFragment.SuggestLeagueCallback, SportsAndLeaguesFragment.ITeamsAndLeaguesFragmentsLoader {

    /**
     * Stays 0 when there is no intent; otherwise it falls back to UserFavoriteTabsFragment.TAB_NBC
     * when the extra is absent.
     */
    private int tab_type;
    /**
     * -1 when the extra is absent. It is passed to AddTeamsFragment by the int-id team loader, and
     * the fallback branch of onCreate reuses it as a league id.
     */
    private int option;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Helper.dumpIntent("AddFavoriteActivity", getIntent());

        // Initial header. Each action branch below blanks the back text again.
        updateBackText("Favorites");
        updateTitleText("");

        Intent intent = getIntent();
        if (intent != null) {
            tab_type = intent.getIntExtra("tab_type", UserFavoriteTabsFragment.TAB_NBC);
            option = intent.getIntExtra("option", -1);
        }

        // Actions are compared case-insensitively. "add_others" goes through the private loader,
        // which passes neither tab_type nor option and never uses the back stack.
        if(intent != null && "add_others".equalsIgnoreCase(intent.getAction())){
            updateBackText("");
            _loadLeagueTeamsFragment(intent.getStringExtra("league_name"), intent.getIntExtra("league_id", -1),
                    intent.getStringExtra("league_grp_name"), intent.getIntExtra("league_grp_id", -1), intent.getIntExtra("item_type", -1));
        }
        else if(intent != null && "add_players".equalsIgnoreCase(intent.getAction())){

            updateBackText("");

            // A "league_ids" extra is handed to loadTeamPlayers as the team-id string. Without it,
            // the int-id team loader runs with an empty group name and group id -1.
            if(intent.hasExtra("league_ids"))
                 loadTeamPlayers(intent.getStringExtra("league_ids"));
            else
                loadLeagueTeamsFragment(intent.getStringExtra("league_name"), intent.getIntExtra("league_id", -1), "", -1, intent.getIntExtra("item_type", -1), tab_type);
        }
        else if(intent != null && "add_teams".equalsIgnoreCase(intent.getAction())){

            updateBackText("");
            // Comma-separated id variant, opened with all_teams false.
            loadLeagueTeamsFragment(intent.getStringExtra("league_name"), intent.getStringExtra("league_ids"), "", "", intent.getIntExtra("item_type", -1), tab_type, false);
        }
        else if(intent != null && intent.hasExtra("option")) {
            int league_id = intent.getIntExtra("option", -1);
            SportsAndLeaguesFragment sportsLeaguesFragment = SportsAndLeaguesFragment.newInstance(league_id, 0, tab_type);
            getSupportFragmentManager().beginTransaction().replace( R.id.settings_frame, sportsLeaguesFragment).commit();
        }
    }

    /**
     * onBackPressed pops the suggestion screen that loadSuggestLeagueFragment pushed, so accepting
     * and rejecting both return to the prior screen.
     */
    @Override
    public void onAccepted() {
        onBackPressed();
    }

    @Override
    public void onRejected() {
        onBackPressed();
    }

    @Override
    public void loadLocalTeamsFragment() {

        AddLocalTeamsFragment localTeamsFragment = AddLocalTeamsFragment.newInstance(0, null, tab_type);
        // Always pushed, so back returns to the screen that asked for local teams.
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_frame, localTeamsFragment).addToBackStack(null).commit();
    }

    @Override
    public void loadLeagueGroupsFragment(String leagueName, int leagueId, int itemType) {
    }

    @Override
    public void loadLeagueTeamsFragment(String leagueName, int leagueId, String leagueGroupName, int leagueGroupId, int itemType, int tab_type) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace( R.id.settings_frame, AddTeamsFragment.newInstance(leagueName,leagueId, leagueGroupName, leagueGroupId, itemType, tab_type, option) );

        // The frame is checked before commit, so it still holds the current screen. As the very
        // first screen nothing is pushed, and back then leaves the activity.
        if(getSupportFragmentManager().findFragmentById(R.id.settings_frame) != null)
            transaction.addToBackStack(null);

        transaction.commit();
    }

    @Override
    public void loadLeagueTeamsFragment(String leagueName, String leagueIds, String leagueGrpName, String leagueGrpIds, int itemType, int tab_type, boolean all_teams)
    {
        // Same back-stack rule as the int-id overload, but it takes comma-separated id strings and
        // the all_teams flag instead of option.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace( R.id.settings_frame, AddTeamsFragment.newInstance(leagueName,leagueIds, leagueGrpName, leagueGrpIds, itemType, tab_type, all_teams) );

        if(getSupportFragmentManager().findFragmentById(R.id.settings_frame) != null)
            transaction.addToBackStack(null);

        transaction.commit();
    }

    /**
     * Used only by the "add_others" path, as the activity's initial screen.
     */
    private void _loadLeagueTeamsFragment(String leagueName, int leagueId, String leagueGroupName, int leagueGroupId, int itemType) {

        getSupportFragmentManager().beginTransaction().replace(
                R.id.settings_frame, AddTeamsFragment.newInstance(leagueName,leagueId, leagueGroupName, leagueGroupId, itemType) ).commit();
    }

    @Override
    public void loadSuggestLeagueFragment(String leagueName, int leagueId, String leagueGrpName, int leagueGrpId) {

        // When Helper.isOkToSuggestFavorite refuses, the call does nothing.
        if(Helper.isOkToSuggestFavorite(leagueId, leagueGrpId)) {
            SuggestLeagueFragment suggestLeagueFragment = SuggestLeagueFragment.newInstance(leagueName, leagueId, leagueGrpName, leagueGrpId);
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_frame, suggestLeagueFragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void loadSuggestLeagueFragment(String leagueName, String leagueIds, String leagueGrpName, String leagueGrpIds) {

        // A null or empty id string skips the check entirely. Otherwise the ids are split on
        // commas, e.g. "3,7" becomes ["3","7"], and null is passed in place of group ids.
        if(!Helper.isEmpty(leagueIds) && Helper.isOkToSuggestFavorite(leagueIds.split(","), null)) {

            SuggestLeagueFragment suggestLeagueFragment = SuggestLeagueFragment.newInstance(leagueName, leagueIds, leagueGrpName, leagueGrpIds);
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_frame, suggestLeagueFragment).addToBackStack(null).commit();
        }
    }

    /**
     * teamIds is passed through unparsed. The back stack is used only when the frame already holds
     * a screen.
     */
    public void loadTeamPlayers(String teamIds) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace( R.id.settings_frame, AddPlayersFragment.newInstance(teamIds) );

        if(getSupportFragmentManager().findFragmentById(R.id.settings_frame) != null)
            transaction.addToBackStack(null);

        transaction.commit();
    }

    public void loadTeamPlayers(Team team, int tabIndex) {

        AddPlayersTabbedFragment playersTabbedFragment = AddPlayersTabbedFragment.newInstance(team, tabIndex);
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_frame, playersTabbedFragment).addToBackStack(null).commit();
    }

}
