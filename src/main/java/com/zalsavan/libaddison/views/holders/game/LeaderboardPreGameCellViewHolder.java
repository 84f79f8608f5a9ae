/*
 * Binds the views of a leaderboard pre-game cell layout to fields declared in
 * PreGameCellViewHolder. The constructor looks up the teams container, three rows and one rating
 * circle. Each row holds a favorite icon, a network-loaded logo, a team name, a car manufacturer
 * label and a score. Unlike LeaderboardGameCellViewHolder it looks up no tournament name or jersey
 * containers.
 */
package com.zalsavan.libaddison.views.holders.game;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.views.stylable.CustomTextView;
import com.zalsavan.libaddison.views.stylable.GecCircleView;

/**
 * A {@link PreGameCellViewHolder} implementation for Leaderboard games
 */
public class LeaderboardPreGameCellViewHolder extends PreGameCellViewHolder {
    /**
     * Root view passed to the constructor; every lookup below searches within it.
     */
    public final View mView;

    /**
     * Needs the pre-game leaderboard layout: a cast throws ClassCastException when an id maps to
     * another widget type, and an id missing from the layout leaves its field null.
     */
    public LeaderboardPreGameCellViewHolder(View view) {
        super(view);
        mView = view;

        mTeamsLayout = (RelativeLayout) view.findViewById(R.id.leaderboard_pre_game_cell_content_teams_container);

        // Each row uses the same six lookups with the row's ordinal in the id, so the rows stay
        // parallel and adding a row means adding all six ids.
        firstRow = (RelativeLayout) view.findViewById(R.id.leaderboard_pre_game_cell_content_first_row);
        firstTeamFavorite = (ImageView) view.findViewById(R.id.leaderboard_pre_game_cell_content_first_team_favorite);
        firstTeamLogo =(NetworkImageView) view.findViewById(R.id.leaderboard_pre_game_cell_content_first_team_logo);
        firstTeamName = (CustomTextView) view.findViewById(R.id.leaderboard_pre_game_cell_content_first_team_name);
        firstCarManufacturer = (CustomTextView) view.findViewById(R.id.leaderboard_pre_game_cell_content_first_car_manufacturer);
        firstScore = (CustomTextView) view.findViewById(R.id.leaderboard_pre_game_cell_content_first_score);

        secondRow = (RelativeLayout) view.findViewById(R.id.leaderboard_pre_game_cell_content_second_row);
        secondTeamFavorite = (ImageView) view.findViewById(R.id.leaderboard_pre_game_cell_content_second_team_favorite);
        secondTeamLogo =(NetworkImageView) view.findViewById(R.id.leaderboard_pre_game_cell_content_second_team_logo);
        secondTeamName = (CustomTextView) view.findViewById(R.id.leaderboard_pre_game_cell_content_second_team_name);
        secondCarManufacturer = (CustomTextView) view.findViewById(R.id.leaderboard_pre_game_cell_content_second_car_manufacturer);
        secondScore = (CustomTextView) view.findViewById(R.id.leaderboard_pre_game_cell_content_second_score);

        thirdRow = (RelativeLayout) view.findViewById(R.id.leaderboard_pre_game_cell_content_third_row);
        thirdTeamFavorite = (ImageView) view.findViewById(R.id.leaderboard_pre_game_cell_content_third_team_favorite);
        thirdTeamLogo =(NetworkImageView) view.findViewById(R.id.leaderboard_pre_game_cell_content_third_team_logo);
        thirdTeamName = (CustomTextView) view.findViewById(R.id.leaderboard_pre_game_cell_content_third_team_name);
        thirdCarManufacturer = (CustomTextView) view.findViewById(R.id.leaderboard_pre_game_cell_content_third_car_manufacturer);
        thirdScore = (CustomTextView) view.findViewById(R.id.leaderboard_pre_game_cell_content_third_score);

        // The rating circle sits outside the rows, so it belongs to the whole cell rather than to
        // one team.
        rating = (GecCircleView) view.findViewById(R.id.leaderboard_pre_rating);
    }
}
