/*
 * Renders a horse race leaderboard cell: a title row, three runner rows, a center rating circle
 * and a footer. The constructor reveals the race container, wraps each row view in a Row tagged
 * with a position, and reads two theme text colors once. bindViewHolder installs the click
 * listener, decides whether spoilers may show and calls inherited header helpers. It then binds
 * the title row, runner rows and footer in turn. Rows use the holder's colors; Footer and the
 * center circle share the static setGecCircle.
 */
package com.zalsavan.libaddison.views.holders.game;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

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

import java.util.Map;

public class LeaderboardHorseGameCellViewHolder extends GameCellViewHolder {
    //views
    private Row title;
    /**
     * Positions 0 to 2 index the game's per-team arrays; the title row's position 4 is a marker,
     * used as an index only in the bounds-checked logo lookup.
     */
    private Row first;
    private Row second;
    private Row third;
    private Footer footer;
    private GecCircleView gecCenter;
    /**
     * Resolved once from the theme, defaulting to black when an attribute is missing.
     */
    @ColorInt
    private int primaryColor;
    @ColorInt
    private int secondaryColor;

    public LeaderboardHorseGameCellViewHolder(View itemView) {
        super(itemView, true);
        View stub = itemView.findViewById(R.id.stub_leaderboard_horse_race_container);
        stub.setVisibility(View.VISIBLE);
        View view = itemView.findViewById(R.id.leaderboard_horse_race_container);
        view.setVisibility(View.VISIBLE);
        title = new Row(view.findViewById(R.id.item_0), 4);
        first = new Row(view.findViewById(R.id.item_1), 0);
        second = new Row(view.findViewById(R.id.item_2), 1);
        third = new Row(view.findViewById(R.id.item_3), 2);
        gecCenter = (GecCircleView)view.findViewById(R.id.rating_center);
        footer = new Footer(view.findViewById(R.id.game_cell_footer));

        final Resources.Theme theme = itemView.getContext().getTheme();
        // The getColor indexes follow this attribute order, so reordering the array swaps the two
        // colors; the TypedArray must not be read after recycle.
        final TypedArray typedArray = theme.obtainStyledAttributes(new int[]{R.attr.textColorPrimary,
                R.attr.textColorSecondary});
        primaryColor = typedArray.getColor(0, Color.BLACK);
        secondaryColor = typedArray.getColor(1, Color.BLACK);
        typedArray.recycle();
    }

    @Override
    public void bindViewHolder(final Game game, IClickListener mListener, Params params) {
        // Replaced on each bind so a recycled holder does not report the previous game; the field
        // is read at click time, so a null listener makes clicks do nothing.
        mView.setOnClickListener(null);
        this.params = params;
        this.mListener = mListener;
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LeaderboardHorseGameCellViewHolder.this.mListener != null) {
                    LeaderboardHorseGameCellViewHolder.this.mListener.onItemSelected(game);
                }
            }
        });
        boolean okToShowSpoiler = params.showSpoilers || GameDataModel.okToShowSpoiler(game);
        setTvAndOnlineIcons(game);
        setTop(game);
        setGameTitle(game);

        // True when any team slot is non-empty; looping to scoreStrings.length requires teams to
        // be at least as long as scoreStrings.
        boolean drawScore = false;
        for (int i = 0; i < game.scoreStrings.length; i++) {
            drawScore |= !LibHelper.isEmpty(game.teams[i]);
        }
        setAggregateScore(game, drawScore);
        // With the title-in-top configuration the center circle is always bound, otherwise only
        // for status 0; setGecCircle still hides a negative rating.
        if(mView.getContext().getResources().getBoolean(R.bool.game_cell_game_title_in_top)) {
            setGecCircle(game, gecCenter);
        } else if (game.status == 0) {
            setGecCircle(game, gecCenter);
        } else {
            gecCenter.setVisibility(View.GONE);
        }

        title.bind(game, okToShowSpoiler);
        first.bind(game, okToShowSpoiler);
        second.bind(game, okToShowSpoiler);
        third.bind(game, okToShowSpoiler);
        footer.bind(game, params.isDetails, okToShowSpoiler);
    }

    /**
     * A rating of 0 still shows "0" while -1 hides the circle. Text takes the category color only
     * for status 0 games and black otherwise; the background is tinted with the category color
     * after setBackgroundResource, so the filter applies to the new drawable.
     */
    static void setGecCircle(Game game, GecCircleView gecCircleView) {
        if (game.getRating() >= 0) {
            gecCircleView.setVisibility(View.VISIBLE);
            gecCircleView.setBackgroundResource(gecCircleView.getCircleBackgroundResourceId(game.status, game.getRatingCategory()));
            int ratingColor = game.status == 0 ? GecCircleView.getRatingColor(game.getRatingCategory()) : R.color.black;
            gecCircleView.setTextColor(ContextCompat.getColor(AddisonLib.getAppContext(), ratingColor));
            gecCircleView.setText(String.valueOf(game.getRating()));
            gecCircleView.getBackground().setColorFilter(ContextCompat.getColor(AddisonLib.getAppContext(), GecCircleView.getRatingColor(game.getRatingCategory())), PorterDuff.Mode.SRC_ATOP);
        } else {
            gecCircleView.setVisibility(View.GONE);
        }
    }

    class Row {
        int position;
        CustomTextView firstItem;
        CustomTextView secondItem;
        CustomTextView thirdItem;
        NetworkImageView logo;
        ImageView favorite;
        View row;

        Row(View row, int position) {
            this.row = row;
            logo = (NetworkImageView)row.findViewById(R.id.niv_logo);
            favorite = (ImageView)row.findViewById(R.id.iv_favorite);
            firstItem = (CustomTextView)row.findViewById(R.id.first_item);
            secondItem = (CustomTextView)row.findViewById(R.id.second_item);
            thirdItem = (CustomTextView)row.findViewById(R.id.third_item);
            this.position = position;
        }

        /**
         * The title row, position 4, is hidden outright when the title-in-top configuration is on,
         * skipping every later step.
         */
        void bind(Game game, boolean okToShowSpoiler) {
            if(position == 4 && row.getContext().getResources().getBoolean(R.bool.game_cell_game_title_in_top)) {
                row.setVisibility(View.GONE);
                return ;
            }
            favorite.setVisibility(View.GONE);

            boolean drawScore = false;
            for (int i = 0; i < game.scoreStrings.length; i++) {
                drawScore |= !LibHelper.isEmpty(game.scoreStrings[i]);
            }

            boolean drawTeamName = false;
            for (int i = 0; i < game.scoreStrings.length; i++) {
                drawTeamName |= !LibHelper.isEmpty(game.teams[i]);
            }

            // Fallback when there are no team names, a status 0 game has no scores, or a game with
            // another status must hide spoilers. Row 2 and the title row are hidden, row 0 shows
            // the game title in the primary color and row 1 the venue in the secondary color. Logo
            // and other columns are cleared.
            if (!drawTeamName || (game.status == 0 && !drawScore) || (game.status != 0 && !okToShowSpoiler)) {
                if (position == 2 || position == 4) {
                    row.setVisibility(View.GONE);
                } else {
                    if(position == 0) {
                        firstItem.setText(game.title);
                    } else if(position == 1) {
                        firstItem.setText(game.venue);
                    }
                    setRowColor(position == 0 ?  primaryColor :  secondaryColor);
                    logo.setVisibility(View.GONE);
                    secondItem.setText("");
                    thirdItem.setText("");
                }
                return ;
            }

            // The bounds check lets the title row ask for index 4; it gets a logo only when five
            // or more URLs exist.
            if ((position < game.teamLogoUrls.length && !LibHelper.isEmpty(game.teamLogoUrls[position]))) {
                logo.setVisibility(View.VISIBLE);
                final String logoUrl = AddisonLibApp.getApp().getLogoUrl(game.teamLogoUrls[position]);
                NetworkImageManager.getInstance().setImage(logo, logoUrl);
            } else {
                logo.setVisibility(View.GONE);
            }

            // Undoes a hide from an earlier fallback bind of this recycled row; a title row with
            // an empty title keeps its previous visibility.
            if (position == 2 || (position == 4 && !LibHelper.isEmpty(game.title))) {
                row.setVisibility(View.VISIBLE);
            }

            if(position == 4) {
                firstItem.setText(game.title);
                secondItem.setText("");
                thirdItem.setText("");
                setRowColor(secondaryColor);
            } else {
                // A non-zero status with a positive place prefixes the name, e.g. place 3 and team
                // Rapid gives "3. Rapid"; leaderboardPositions is read only for non-zero status.
                // teams, jockeys and scoreStrings need at least three entries here.
                firstItem.setText(game.status != 0 && game.leaderboardPositions[position].intValue() > 0 ? game.leaderboardPositions[position] + ". " + game.teams[position] : game.teams[position]);
                secondItem.setText(game.jockeys[position]);
                thirdItem.setText(game.scoreStrings[position]);
                thirdItem.setTextStyle(game.status != 0 ? R.style.game_cell_winning_row_score : R.style.odds_game_cell);

                setRowColor(game.isRowHighlighted(position) ? primaryColor : secondaryColor);
            }
        }

        /**
         * Only the name and score columns change color; the jockey column keeps its layout color.
         */
        private void setRowColor(@ColorInt int color) {
            firstItem.setTextColor(color);
            thirdItem.setTextColor(color);
        }
    }

    static class Footer {
        View footer;
        GecCircleView rating;
        NetworkImageView lineGraph;
        CustomTextView headline;
        ImageView gameFavorite;

        Footer(View footer) {
            this.footer = footer;
            rating = (GecCircleView) footer.findViewById(R.id.rating_bottom);
            lineGraph = (NetworkImageView) footer.findViewById(R.id.line_graph);
            headline = (CustomTextView) footer.findViewById(R.id.game_cell_footer_headline);
            gameFavorite = (ImageView) footer.findViewById(R.id.game_cell_footer_headline_favorite);
        }

        void bind(Game game, boolean isDetails, boolean okToShowSpoiler) {
            // Rating and line graph appear only for non-zero status; the fixed GEC position
            // configuration keeps the bottom rating hidden even then.
            if (game.status != 0) {
                if(footer.getContext().getResources().getBoolean(R.bool.game_cell_has_fixed_gec_position)) {
                    rating.setVisibility(View.GONE);
                } else {
                    setGecCircle(game, rating);
                }
                lineGraph.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance().setImage(lineGraph, game.getLineGraphUrl());
            } else {
                rating.setVisibility(View.GONE);
                lineGraph.setVisibility(View.GONE);
            }
            String headline = game.getHeadline();
            // Needs both text and spoiler permission; detail screens allow up to five lines and
            // lists a single line. Hidden headlines are also emptied so recycled cells do not keep
            // old text.
            if (!LibHelper.isEmpty(headline) && okToShowSpoiler) {
                this.headline.setVisibility(View.VISIBLE);
                if(isDetails) {
                    this.headline.setMaxLines(5);
                    this.headline.setSingleLine(false);
                } else {
                    this.headline.setMaxLines(1);
                    this.headline.setSingleLine(true);
                }
                this.headline.setText(headline);
            } else {
                this.headline.setVisibility(View.GONE);
                this.headline.setText("");
            }
            Map<String, FavoriteItem> favorites = AddisonLib.getFavoriteStorage().getGameFavorites();
            // INVISIBLE keeps the icon's space reserved when the game is not a favorite; the
            // lookup key comes from getStorageKey with the game id.
            gameFavorite.setVisibility(LibHelper.isEmpty(favorites) || !favorites.containsKey(LibHelper.getStorageKey(game.id, 4)) ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
