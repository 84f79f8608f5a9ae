/*
 * Binds the views of a leaderboard game cell layout to fields declared in GameCellViewHolder, so
 * the shared parent code can fill them in. The constructor looks up a teams container and a
 * tournament name label. It then looks up three identical rows, each holding a favorite icon, a
 * network-loaded logo, a team name, a car manufacturer label and a score. Last come one jersey
 * icon container per row.
 */
package com.zalsavan.libaddison.views.holders.game;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.views.stylable.CustomTextView;

/**
 * A {@link GameCellViewHolder} implementation for Leaderboard games
 */
public class LeaderboardGameCellViewHolder extends GameCellViewHolder {
    /**
     * Root view passed to the constructor; every lookup below searches within it.
     */
    public final View mView;


    /**
     * Expects the leaderboard game cell layout: each cast throws ClassCastException if an id
     * resolves to a different widget type, and findViewById returns null for an id the layout
     * lacks, leaving that field null.
     */
    public LeaderboardGameCellViewHolder(View view) {
        super(view);
        mView = view;

        mTeamsLayout = (RelativeLayout) view.findViewById(R.id.leaderboard_game_cell_content_teams_container);
        leaderboardTournamentName = (CustomTextView) view.findViewById(R.id.leaderboard_game_cell_tournament_name);

        // Rows are filled with the same six lookups, and the first, second and third prefixes
        // match the row ids, so adding a row means adding all six ids to the layout.
        firstRow = (RelativeLayout) view.findViewById(R.id.leaderboard_game_cell_content_first_row);
        firstTeamFavorite = (ImageView) view.findViewById(R.id.leaderboard_game_cell_content_first_team_favorite);
        firstTeamLogo =(NetworkImageView) view.findViewById(R.id.leaderboard_game_cell_content_first_team_logo);
        firstTeamName = (CustomTextView) view.findViewById(R.id.leaderboard_game_cell_content_first_team_name);
        firstCarManufacturer = (CustomTextView) view.findViewById(R.id.leaderboard_game_cell_content_first_car_manufacturer);
        firstScore = (CustomTextView) view.findViewById(R.id.leaderboard_game_cell_content_first_score);

        secondRow = (RelativeLayout) view.findViewById(R.id.leaderboard_game_cell_content_second_row);
        secondTeamFavorite = (ImageView) view.findViewById(R.id.leaderboard_game_cell_content_second_team_favorite);
        secondTeamLogo =(NetworkImageView) view.findViewById(R.id.leaderboard_game_cell_content_second_team_logo);
        secondTeamName = (CustomTextView) view.findViewById(R.id.leaderboard_game_cell_content_second_team_name);
        secondCarManufacturer = (CustomTextView) view.findViewById(R.id.leaderboard_game_cell_content_second_car_manufacturer);
        secondScore = (CustomTextView) view.findViewById(R.id.leaderboard_game_cell_content_second_score);

        thirdRow = (RelativeLayout) view.findViewById(R.id.leaderboard_game_cell_content_third_row);
        thirdTeamFavorite = (ImageView) view.findViewById(R.id.leaderboard_game_cell_content_third_team_favorite);
        thirdTeamLogo =(NetworkImageView) view.findViewById(R.id.leaderboard_game_cell_content_third_team_logo);
        thirdTeamName = (CustomTextView) view.findViewById(R.id.leaderboard_game_cell_content_third_team_name);
        thirdCarManufacturer = (CustomTextView) view.findViewById(R.id.leaderboard_game_cell_content_third_car_manufacturer);
        thirdScore = (CustomTextView) view.findViewById(R.id.leaderboard_game_cell_content_third_score);

        // Jersey containers are looked up apart from their rows but follow the same first, second,
        // third mapping.
        firstTeamJerseyIconsLayout = (LinearLayout) view.findViewById(R.id.leaderboard_game_cell_content_first_team_jerseys);
        secondTeamJerseyIconsLayout = (LinearLayout) view.findViewById(R.id.leaderboard_game_cell_content_second_team_jerseys);
        thirdTeamJerseyIconsLayout = (LinearLayout) view.findViewById(R.id.leaderboard_game_cell_content_third_team_jerseys);
    }
}
