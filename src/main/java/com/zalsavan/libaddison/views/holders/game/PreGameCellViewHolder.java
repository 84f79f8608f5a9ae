/*
 * Finds the views of a pre-game cell layout and stores them in fields, most of them inherited, for
 * the parent class to fill when it binds a game. The layout has a default and a leaderboard team
 * area, two team rows, and per-team favorite icons, logos, names, records and up to two
 * participant names split by a divider. A footer headline, rating, guide gloss and game favorite
 * icon complete it.
 */
package com.zalsavan.libaddison.views.holders.game;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.views.stylable.CustomTextView;
import com.zalsavan.libaddison.views.stylable.GecCircleView;

public class PreGameCellViewHolder extends GameCellViewHolder {
    /**
     * This field is declared here and set from the constructor's view, apart from whatever the
     * parent's constructor keeps.
     */
    public final View mView;
    public PreGameCellViewHolder(final View view) {
        super(view);

        mView = view;
        // The default layout and the leaderboard layout are both cached, so code that binds a game
        // can choose which one to show.
        mDefaultTeamsLayout = view.findViewById(R.id.default_pre_game_cell_layout);
        mLeaderboardTeamsLayout = view.findViewById(R.id.leaderboard_pre_game_cell_layout);
        mTeamsLayout = view.findViewById(R.id.pre_game_cell_content_teams_container);
        firstRow = view.findViewById(R.id.pre_game_cell_content_first_row);
        firstTeamFavorite = view.findViewById(R.id.pre_game_cell_content_first_team_favorite);
        firstTeamLogo = view.findViewById(R.id.pre_game_cell_content_first_team_logo);
        firstTeamName = view.findViewById(R.id.pre_game_cell_content_first_team_name);
        // Each team row holds a first and a second participant, each with its own favorite icon,
        // and a divider between their names.
        firstTeamFirstParticipantFavorite = view.findViewById(R.id.pre_game_cell_content_first_team_first_participant_favorite);
        firstTeamFirstParticipantName = view.findViewById(R.id.pre_game_cell_content_first_team_first_participant_name);
        firstTeamParticipantsDivider = view.findViewById(R.id.pre_game_cell_content_first_team_participants_divider);
        firstTeamSecondParticipantFavorite = view.findViewById(R.id.pre_game_cell_content_first_team_second_participant_favorite);
        firstTeamSecondParticipantName = view.findViewById(R.id.pre_game_cell_content_first_team_second_participant_name);
        secondRow = view.findViewById(R.id.pre_game_cell_content_second_row);
        secondTeamFavorite = view.findViewById(R.id.pre_game_cell_content_second_team_favorite);
        secondTeamLogo = view.findViewById(R.id.pre_game_cell_content_second_team_logo);
        secondTeamName = view.findViewById(R.id.pre_game_cell_content_second_team_name);
        secondTeamFirstParticipantFavorite = view.findViewById(R.id.pre_game_cell_content_second_team_first_participant_favorite);
        secondTeamParticipantsDivider = view.findViewById(R.id.pre_game_cell_content_second_team_participants_divider);
        secondTeamFirstParticipantName = view.findViewById(R.id.pre_game_cell_content_second_team_first_participant_name);
        secondTeamSecondParticipantFavorite = view.findViewById(R.id.pre_game_cell_content_second_team_second_participant_favorite);
        secondTeamSecondParticipantName = view.findViewById(R.id.pre_game_cell_content_second_team_second_participant_name);
        // The spacer between the two team rows is cached with the rows it separates.
        teamSpacer = view.findViewById(R.id.pre_game_cell_content_team_row_spacer);
        rating = view.findViewById(R.id.pre_rating);
        headline = view.findViewById(R.id.pre_game_cell_footer_headline);
        guideGloss = view.findViewById(R.id.pre_game_guide_gloss);
        gameFavorite = view.findViewById(R.id.pre_game_cell_footer_headline_favorite);
        // The team record views are cached last; each belongs to its matching team row.
        firstTeamRecord = view.findViewById(R.id.pre_game_cell_content_first_team_records);
        secondTeamRecord = view.findViewById(R.id.pre_game_cell_content_second_team_records);
    }
}
