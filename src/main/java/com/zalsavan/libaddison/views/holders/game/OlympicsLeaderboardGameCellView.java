/*
 * Binds a game to a list cell that shows an Olympics-style leaderboard. The constructor shows the
 * leaderboard container and caches its views. bindViewHolder sets the click listener, then the
 * header, title, tournament line and footer, then rebuilds one row per team through the nested VH
 * holder. Each row reads index j from the game's per-team lists (names, ranks, logos, medals,
 * countries, scores, pilots, qualification marks). When there are no team rows to show, two plain
 * rows show the subtitle and the venue instead.
 */
package com.zalsavan.libaddison.views.holders.game;

import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.stylable.CustomTextView;
import com.zalsavan.libaddison.views.stylable.GecCircleView;

import java.util.List;
import java.util.Map;

public class OlympicsLeaderboardGameCellView extends GameCellViewHolder {
    private CustomTextView status_description;
    private LeaderboardHorseGameCellViewHolder.Footer footer;
    private GecCircleView rating_center;
    private NetworkImageView medal_round;
    private LinearLayout linearLayout;

    public OlympicsLeaderboardGameCellView(final View view) {
        super(view, true);

        // The stub is made visible before the container lookup below, because the container and
        // its children are only searched for after this step.
        view.findViewById(R.id.stub_leaderboard_oly_container).setVisibility(View.VISIBLE);
        final View container = view.findViewById(R.id.leaderboard_oly_container);
        container.setVisibility(View.VISIBLE);

        leaderboardTournamentName = container.findViewById(R.id.leaderboard_game_cell_tournament_name);
        medal_round = container.findViewById(R.id.medal_round);
        footer = new LeaderboardHorseGameCellViewHolder.Footer(container.findViewById(R.id.game_cell_footer));
        linearLayout = container.findViewById(R.id.oly_teams_container);
        rating_center = container.findViewById(R.id.rating_center);
        status_description = container.findViewById(R.id.status_description);
    }

    @Override
    public void bindViewHolder(final Game game, final IClickListener mListener, final Params params) {
        // The listener is cleared before the holder's params and listener are replaced, so a
        // recycled cell never keeps the handler from its previous game.
        mView.setOnClickListener(null);

        this.params = params;
        this.mListener = mListener;

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read when the click happens, not when the listener is created, so
                // the click reaches whichever listener the latest bind stored.
                if (OlympicsLeaderboardGameCellView.this.mListener != null) {
                    OlympicsLeaderboardGameCellView.this.mListener.onItemSelected(game);
                }
            }
        });

        // This flag also honours params.showSpoilers, but it only reaches the footer; the team
        // rows below test GameDataModel.okToShowSpoiler(game) alone.
        boolean okToShowScores = params.showSpoilers || GameDataModel.okToShowSpoiler(game);
        setTvAndOnlineIcons(game);
        setTop(game);
        setGameTitle(game);

        boolean hasSomeTeamName = false;
        // Becomes true as soon as any one entry in allTeamName is non-empty; a null or empty list
        // leaves it false, and that hides the tournament line in setLeaderboardGameTitle.
        if (!LibHelper.isEmpty(game.allTeamName)) {
            for (String allTeamName : game.allTeamName) {
                hasSomeTeamName |= !LibHelper.isEmpty(allTeamName);
            }
        }
        if (!LibHelper.isEmpty(game.allScores)) {
            for (String allScore : game.allScores) {
                if (!LibHelper.isEmpty(allScore)) {

                }
            }
        }
        setLeaderboardGameTitle(game, hasSomeTeamName);

        setAggregateScore(game, hasSomeTeamName);

        footer.bind(game, params.isDetails, okToShowScores);

        // Rows are rebuilt on every bind, so the old rows from a recycled cell must be removed
        // first.
        linearLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(linearLayout.getContext());
        // Team favorites are looked up by the storage key built from a team id and 0, as done for
        // each row below.
        Map<String, FavoriteItem> favorites = AddisonLib.getFavoriteStorage().getTeamFavorites();
        int teamCount = 3;
        if (game.status == 0) {
            //shows at most the first three teams
            teamCount = Math.min(3, game.allTeamIds.size());
        } else {
            // Non-empty medal entries are counted, and at least three rows are kept. For example,
            // one medal and five teams gives max(3, 1) = 3 rows, and then min(3, 5) = 3. With no
            // medal list, the default of 3 is still capped by the team count.
            if (!LibHelper.isEmpty(game.allMedals)) {
                int medalCount = 0;
                for (String team : game.allMedals) {
                    if (!LibHelper.isEmpty(team)) {
                        medalCount++;
                    }
                }
                medalCount = Math.max(3, medalCount);
                teamCount = medalCount;
            }
            teamCount = Math.min(teamCount, game.allTeamIds.size());
        }

        // A team count of zero or a hidden spoiler sends the cell to the fallback rows in the else
        // branch.
        if (teamCount != 0 && GameDataModel.okToShowSpoiler(game)) {
            boolean[] isFavorite = new boolean[teamCount];
            int nonEmptyFavoritesNumber = 0;
            for (int i = 0; i < teamCount; i++) {
                // An empty favorites map marks every row as not favorite. nonEmptyFavoritesNumber
                // then stays 0, and the icons of non-favorites become GONE rather than INVISIBLE.
                isFavorite[i] = !LibHelper.isEmpty(favorites) && favorites.containsKey(LibHelper.getStorageKey(game.allTeamIds.get(i), 0));
                if (isFavorite[i]) {
                    nonEmptyFavoritesNumber++;
                }
            }
            //this is done because we need to set an empty space before team name for favorite icon, even if it is scrolled (every team row has
            //to have same dimension)
            int nonFavoritesVisibility = nonEmptyFavoritesNumber > 0 ? View.INVISIBLE : View.GONE;
            for (int i = 0; i < teamCount; i++) {
                View itemCell = inflater.inflate(R.layout.view_game_cell_olympics_leaderboard_item_cell, linearLayout, false);
                VH vh = new VH(itemCell);
                // Each row gets the whole favorites array, not only its own flag, because
                // bindTeamData uses the array length to scan every shown row's qualification mark.
                vh.bindTeamData(game, i, nonFavoritesVisibility, isFavorite, params, mListener);
                linearLayout.addView(itemCell);
            }
        } else {
            // Fallback first row: the subtitle in the winning style, plus the image of the first
            // medal_round game-info entry, if there is one.
            View itemCell = inflater.inflate(R.layout.view_game_cell_olympics_leaderboard_item_cell, linearLayout, false);
            CustomTextView team_name = itemCell.findViewById(R.id.team_name);
            team_name.setVisibility(View.VISIBLE);
            team_name.setText(game.subtitle);
            team_name.setTextStyle(R.style.game_cell_winning_row);
            NetworkImageView medal_round_in_team = itemCell.findViewById(R.id.medal_round_in_team);
            List<GameDataModel.GameInfo> infoList = game.getGameInfo();

            if (!LibHelper.isEmpty(infoList)) {
                for (GameDataModel.GameInfo gameInfo : infoList) {
                    if ("medal_round".equalsIgnoreCase(gameInfo.type)) {
                        medal_round_in_team.setVisibility(View.VISIBLE);
                        NetworkImageManager.getInstance().setImage(medal_round_in_team, gameInfo.value);
                        break;
                    }
                }
            }
            linearLayout.addView(itemCell);

            // Fallback second row: the venue in the losing style, reusing the same row layout.
            itemCell = inflater.inflate(R.layout.view_game_cell_olympics_leaderboard_item_cell, linearLayout, false);
            CustomTextView pilot_name = itemCell.findViewById(R.id.team_name);
            pilot_name.setText(game.venue);
            pilot_name.setTextStyle(R.style.game_cell_losing_row);
            pilot_name.setVisibility(View.VISIBLE);

            linearLayout.addView(itemCell);
        }

        // The rating circle appears only when status is 0, the same case in which at most three
        // teams are shown.
        if (game.status == 0) {
            rating_center.setVisibility(View.VISIBLE);
            LeaderboardHorseGameCellViewHolder.setGecCircle(game, rating_center);
        } else {
            rating_center.setVisibility(View.GONE);
        }
    }

    /**
     * The short clock format gets true as its second argument unless the cell is on the guide tab
     * or in details. The league label shows game.title.
     */
    @Override
    protected void setTop(Game game) {
        gameClock.setText(game.getFormattedGameClock(Game.GAMECLOCK_TYPE.SHORT,
            (!(params.isGuideTab || params.isDetails)), false));
        league.setText(game.title);
    }

    /**
     * Holds the views of one inflated team row. The vertical padding used for rows with details is
     * read from a dimension resource and converted to whole pixels.
     */
    static class VH {
        View itemView;
        CustomTextView team_name;
        CustomTextView country_name;
        CustomTextView team_score;
        NetworkImageView medal;
        NetworkImageView logo;
        ImageView favIcon;
        CustomTextView rankingTv;
        CustomTextView pilot_name;
        CustomTextView qualification_mark;
        int itemViewPadding;

        VH(final View view) {
            itemView = view;
            team_name = view.findViewById(R.id.team_name);
            country_name = view.findViewById(R.id.country_name);
            team_score = view.findViewById(R.id.team_score);
            medal = view.findViewById(R.id.team_medal);
            logo = view.findViewById(R.id.country_flag);
            favIcon = view.findViewById(R.id.team_favorite_icon);
            rankingTv = view.findViewById(R.id.team_ranking);
            pilot_name = view.findViewById(R.id.pilot_name);
            qualification_mark = view.findViewById(R.id.qualification_mark);
            itemViewPadding = (int) AddisonLib.getAppContext().getResources().getDimension(R.dimen.game_details_row_height_padding);
        }

        /**
         * j indexes the game's parallel per-team lists. Each part of the row is shown only when
         * spoilers are allowed and the list has a non-empty entry at j; otherwise that part is set
         * to GONE, so a row never keeps stale values.
         */
        void bindTeamData(final Game game, final int j, int nonFavoritesVisibility, boolean[] isTeamFavorite, Params params, IClickListener mListener) {
            if (GameDataModel.okToShowSpoiler(game)) {
                // In details mode, a row becomes tappable and taller when it has a non-empty
                // player id entry or a details flag at j.
                if (params.isDetails && (!LibHelper.isEmpty(game.player_ids) && !LibHelper.isEmpty(game.player_ids.get(j)) ||
                    !LibHelper.isEmpty(game.allTeamHasDetails) && game.allTeamHasDetails.get(j))) {
                    setTeamHeightForTeamDetails(game, j, mListener);
                }

                String teamName = game.allTeamName.get(j);
                team_name.setText(teamName);
                team_name.setVisibility(View.VISIBLE);
            } else {
                team_name.setVisibility(View.GONE);
            }

            if (GameDataModel.okToShowSpoiler(game) && !LibHelper.isEmpty(game.allTeamRanks) && !LibHelper.isEmpty(game.allTeamRanks.get(j))) {
                try {
                    // A rank that parses to a value of 1 or more is shown. For example, "2" shows
                    // "2", while "0" hides the rank. A value that does not parse, such as "T3",
                    // throws, and the catch below hides the rank.
                    int rank = (Integer.valueOf(game.allTeamRanks.get(j)));
                    if (rank > 0) {
                        rankingTv.setVisibility(View.VISIBLE);
                        rankingTv.setText(String.valueOf(rank));
                    } else {
                        rankingTv.setVisibility(View.GONE);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    rankingTv.setVisibility(View.GONE);
                }
            } else {
                rankingTv.setVisibility(View.GONE);
            }
            if (GameDataModel.okToShowSpoiler(game) && game.allTeamLogos != null && game.allTeamLogos.size() > j && !LibHelper.isEmpty(game.allTeamLogos.get(j))) {
                logo.setVisibility(View.VISIBLE);
                // Logo entries are turned into a URL by the app before loading, while medal
                // entries below are passed straight to the image manager.
                NetworkImageManager.getInstance().setImage(logo, AddisonLibApp.getApp().getLogoUrl(game.allTeamLogos.get(j)));
            } else {
                logo.setVisibility(View.GONE);
            }
            if (GameDataModel.okToShowSpoiler(game) && game.allMedals != null && game.allMedals.size() > j && !LibHelper.isEmpty(game.allMedals.get(j))) {
                medal.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance().setImage(medal, game.allMedals.get(j));
            } else {
                medal.setVisibility(View.GONE);
            }
            if (GameDataModel.okToShowSpoiler(game) && game.isLeaderboardGame() && !LibHelper.isEmpty(game.allTeamCountries)) {
                // Countries are shown only for leaderboard games. An empty entry shows "TBD"; any
                // other entry is upper-cased, so "usa" shows as "USA".
                String country = LibHelper.isEmpty(game.allTeamCountries.get(j)) ? "TBD" : game.allTeamCountries.get(j).toUpperCase();
                country_name.setText(country);
                country_name.setVisibility(View.VISIBLE);
            } else {
                country_name.setVisibility(View.GONE);
            }

            if (GameDataModel.okToShowSpoiler(game) && !LibHelper.isEmpty(game.allScores) && !LibHelper.isEmpty(game.allScores.get(j))) {
                team_score.setVisibility(View.VISIBLE);
                team_score.setText(game.allScores.get(j));
                team_score.setTextStyle(R.style.game_cell_winning_row);
            } else {
                team_score.setVisibility(View.GONE);
            }

            if (GameDataModel.okToShowSpoiler(game) && !LibHelper.isEmpty(game.allPilots) && !LibHelper.isEmpty(game.allPilots.get(j))) {
                pilot_name.setVisibility(View.VISIBLE);
                // The pilot is wrapped in parentheses, so "X" shows as "(X)".
                pilot_name.setText("(" + game.allPilots.get(j) + ")");
            } else {
                pilot_name.setVisibility(View.GONE);
            }

            //find longest qualification mark String in list
            int emmsNumber = 0;
            if (GameDataModel.okToShowSpoiler(game) && !LibHelper.isEmpty(game.allQualificationMark)) {
                for (int favors = 0; favors < isTeamFavorite.length; favors++) {
                    // Each mark sets a width bucket: more than 3 characters gives 3, 2 or 3
                    // characters give 2, and 1 character gives 1. The largest bucket wins. For
                    // example, the marks "Q", "PB" and "" give 2.
                    if (emmsNumber < 3 && game.allQualificationMark.get(favors).length() > 3) {
                        emmsNumber = 3;
                    } else if (emmsNumber < 2 && game.allQualificationMark.get(favors).length() >= 2) {
                        emmsNumber = 2;
                    } else if (emmsNumber < 1 && game.allQualificationMark.get(favors).length() >= 1) {
                        emmsNumber = 1;
                    }
                }
            }

            if (GameDataModel.okToShowSpoiler(game) && !LibHelper.isEmpty(game.allQualificationMark) && !LibHelper.isEmpty(game.allQualificationMark.get(j))) {
                qualification_mark.setVisibility(View.VISIBLE);

                //set equal minimum ems number for every qualification_mark TextView to
                //make QMs text size equal
                qualification_mark.setMinEms(emmsNumber);
                qualification_mark.setText(game.allQualificationMark.get(j));
            } else {
                // A row without its own mark still takes the shared width and stays INVISIBLE, so
                // the other rows keep their alignment. The column is GONE only when no shown row
                // has a mark.
                qualification_mark.setMinEms(emmsNumber);
                qualification_mark.setVisibility(emmsNumber == 0 ? View.GONE : View.INVISIBLE);
            }

            // Favorites show the icon. The others use the visibility computed in bindViewHolder:
            // INVISIBLE when at least one row is a favorite, GONE otherwise.
            favIcon.setVisibility(isTeamFavorite[j] ? View.VISIBLE : nonFavoritesVisibility);
        }

        /**
         * Only the top and bottom padding are replaced; the left and right padding are kept. A tap
         * reports the row index through onItemRowSelected, separately from the whole-cell
         * onItemSelected.
         */
        private void setTeamHeightForTeamDetails(Game game, final int rowPos, IClickListener mListener) {

            itemView.setPadding(itemView.getPaddingLeft(), itemViewPadding, itemView.getPaddingRight(), itemViewPadding);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemRowSelected(game, rowPos);
                    }
                }
            });
        }
    }

    /**
     * The medal image and the status line are hidden first, so a recycled cell does not show them
     * for a game that lacks them.
     */
    @Override
    protected void setLeaderboardGameTitle(Game game, boolean hasSomeTeamName) {
        medal_round.setVisibility(View.GONE);
        status_description.setVisibility(View.GONE);
        // The tournament line is hidden when the title is configured to sit at the top, when no
        // team has a name, or when spoilers are hidden.
        if (title.getContext().getResources().getBoolean(R.bool.game_cell_game_title_in_top) || !hasSomeTeamName ||
            !GameDataModel.okToShowSpoiler(game)) {
            leaderboardTournamentName.setVisibility(View.GONE);
        } else {
            leaderboardTournamentName.setVisibility(View.VISIBLE);
            leaderboardTournamentName.setText(game.subtitle);
            List<GameDataModel.GameInfo> infoList = game.getGameInfo();

            if (!LibHelper.isEmpty(infoList)) {
                // Only the first game-info entry whose type matches "medal_round", in any letter
                // case, supplies the medal image; the loop stops there.
                for (GameDataModel.GameInfo gameInfo : infoList) {
                    if ("medal_round".equalsIgnoreCase(gameInfo.type)) {
                        medal_round.setVisibility(View.VISIBLE);
                        NetworkImageManager.getInstance().setImage(medal_round, gameInfo.value);
                        break;
                    }
                }
            }
            status_description.setVisibility(View.VISIBLE);
            status_description.setText(game.statusDescription);
        }
    }

    @Override
    protected void setGameTitle(Game game) {
        // In details mode the title is the date, a space and the day of week. Each part is
        // coloured over its full length, so params.gameDate and params.dayOfWeek must not be null.
        if (params.isDetails) {
            SpannableString spannableDate = new SpannableString(params.gameDate);
            int textColor = ContextCompat.getColor(AddisonLib.getAppContext(), R.color.game_cell_date_color);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(textColor);
            spannableDate.setSpan(foregroundColorSpan, 0, params.gameDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString spannableDay = new SpannableString(params.dayOfWeek);
            textColor = ContextCompat.getColor(AddisonLib.getAppContext(), R.color.game_cell_day_of_week_color);
            foregroundColorSpan = new ForegroundColorSpan(textColor);
            spannableDay.setSpan(foregroundColorSpan, 0, params.dayOfWeek.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence concat = TextUtils.concat(spannableDate, " ", spannableDay);

            SpannedString text = new SpannedString(concat);
            title.setText(text);
            title.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared as well as hidden, so a recycled view keeps no old date.
            title.setVisibility(View.GONE);
            title.setText("");
        }
    }
}
