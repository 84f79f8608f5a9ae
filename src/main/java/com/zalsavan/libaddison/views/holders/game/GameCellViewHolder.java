/*
 * Builds and fills the views of one schedule-list cell, either from a Game or from a bracket
 * CellData. getItemViewType picks a layout constant from the game's cell type and status, and
 * createViewHolder turns that constant into the matching holder type. bindViewHolder then reads
 * the game and the Params, derives flags for spoilers, pre-game state, leaderboard rows and
 * doubles, and walks them through visibility, text, style, icon and click-listener steps. Many
 * later steps override values set by earlier ones, so their order matters. bindView is a separate,
 * simpler path for bracket cells, and it uses its own two-row highlight rule.
 */
package com.zalsavan.libaddison.views.holders.game;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.Sport;
import com.zalsavan.libaddison.model.leagues.BracketDataModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.stylable.CustomTextView;
import com.zalsavan.libaddison.views.stylable.GecCircleView;

import java.util.ArrayList;
import java.util.Map;

public class GameCellViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Row indexes shared by team names, scores, leaderboard positions and the hasTeamDetails
	 * array, so each value picks both a row of views and an entry in the game's per-team arrays.
	 */
	public static final int FIRST_ROW = 0;
	public static final int SECOND_ROW = 1;
	public static final int THIRD_ROW = 2;

	/**
	 * View-type values returned by getItemViewType and consumed by createViewHolder;
	 * bindViewHolder also compares Params.cellType against the two pre-game values.
	 */
	public static final int PRE_GAME_CELL_LAYOUT = 0;
	public static final int GAME_CELL_LAYOUT = 1;
	public static final int LEADERBOARD_PRE_GAME_CELL_LAYOUT = 2;
	public static final int LEADERBOARD_GAME_CELL_LAYOUT = 3;
	public static final int LEADERBOARD_HORSE_RACE_CELL_LAYOUT = 4;
	public static final int LEADERBOARD_OLYMPICS_CELL_LAYOUT = 5;
	public static final int LEADERBOARD_DRAFT_CELL_LAYOUT = 6;

	/**
	 * Row padding, in pixels, read again on every bind and applied above and below a team row that
	 * opens team details.
	 */
	private int gameDetailsPadding;

	/**
	 * Read when a click happens rather than when the listener is attached, so a click reports to
	 * whichever listener the latest bind supplied.
	 */
	protected IClickListener mListener;
	/**
	 * Options from the latest bind; the helper methods read it, so they must run only after
	 * bindViewHolder has stored it.
	 */
	protected Params params;

	/**
	 * Callbacks for taps on the cell. onItemSelected fires from the whole-cell click and
	 * onItemRowSelected from a team row in details mode.
	 */
	public interface IClickListener {
		void onItemSelected(Game game);

		void onItemRowSelected(Game game, int rowPosition);

		void onTeamDetailsSelected(int gameId, int gameIdDetails, int leagueId, boolean isH2H, int rowPosition);
	}

	//cell
	public final View mView;
	public ViewGroup mGameCell;
	public CustomTextView league;
	public CustomTextView title;
	public ImageView onlineIcon;
	public ImageView tvIcon;
	public CustomTextView gameClock;
	public ImageView guideGloss;
	/**
	 * Replaced on every bind; the whole-cell click listener reads this field when it fires, so it
	 * reports the game currently bound rather than the one bound when the listener was made.
	 */
	public Game mGame;
	public CustomTextView aggregateScore;
	public CustomTextView tvCallSign;

	// teams
	public LinearLayout mPreGameContentLayout;
	public LinearLayout mGameContentLayout;
	public RelativeLayout mDefaultTeamsLayout;
	public RelativeLayout mLeaderboardTeamsLayout;

	/**
	 * Looked up by the one-argument constructor along with the other team views.
	 */
	public RelativeLayout mTeamsLayout;

	//Leaderboard games
	public CustomTextView leaderboardTournamentName;
	public RelativeLayout firstRow;
	public ImageView firstTeamFavorite;
	public NetworkImageView firstTeamLogo;
	public CustomTextView firstTeamName;
	public ImageView firstTeamFirstParticipantFavorite;
	public CustomTextView firstTeamFirstParticipantName;
	public ImageView firstTeamSecondParticipantFavorite;
	public CustomTextView firstTeamSecondParticipantName;
	public CustomTextView firstTeamParticipantsDivider;
	public LinearLayout firstTeamJerseyIconsLayout;

	public CustomTextView firstScore;
	public ImageView teamSpacer;
	public CustomTextView centeredScore;

	public RelativeLayout secondRow;
	public ImageView secondTeamFavorite;
	public NetworkImageView secondTeamLogo;
	public CustomTextView secondTeamName;
	public ImageView secondTeamFirstParticipantFavorite;
	public CustomTextView secondTeamFirstParticipantName;
	public CustomTextView secondTeamParticipantsDivider;
	public ImageView secondTeamSecondParticipantFavorite;
	public CustomTextView secondTeamSecondParticipantName;
	public LinearLayout secondTeamJerseyIconsLayout;

	public CustomTextView secondScore;

	/**
	 * Neither constructor in this class looks up the third-row views or the car-manufacturer
	 * views, so they stay null unless assigned after construction; showThirdTeamRow tests thirdRow
	 * for null for this reason.
	 */
	public RelativeLayout thirdRow; //Only for leaderboard games
	public ImageView  thirdTeamFavorite; //Only for leaderboard games
	public NetworkImageView thirdTeamLogo; //Only for leaderboard games
	public CustomTextView thirdTeamName; //Only for leaderboard games
	public CustomTextView thirdScore; //Only for leaderboard games
	public LinearLayout thirdTeamJerseyIconsLayout;

	public CustomTextView firstCarManufacturer;
	public CustomTextView secondCarManufacturer;
	public CustomTextView thirdCarManufacturer;  //Only for leaderboard games

	public ImageView gameFavorite;
	public GecCircleView rating;
	public CustomTextView headline;
	public NetworkImageView lineGraph;

	public CustomTextView firstTeamOdds;
	public CustomTextView secondTeamOdds;

	public CustomTextView firstTeamRecord;
	public CustomTextView secondTeamRecord;
	public ImageView  firstPossessionIcon; //NFL
	public ImageView  secondPossessionIcon; //NFL
	public ImageView  firstTennisServingIcon; //Tennis
	public ImageView  secondTennisServingIcon; //Tennis
	/**
	 * Draft cells are tested first and Olympics cell types second, so those types win over the
	 * leaderboard checks. Example: a leaderboard game with cellType "leaderboard_horse" gives 4; a
	 * golf leaderboard with status 0 but a non-empty allTeamName gives
	 * LEADERBOARD_GAME_CELL_LAYOUT; a plain game with status 0 gives PRE_GAME_CELL_LAYOUT.
	 */
	public static int getItemViewType(Game game) {
		if (game.isDraftCell()) {
			return LEADERBOARD_DRAFT_CELL_LAYOUT;
		} else if (game.cellType.equalsIgnoreCase("leaderboard_olympics") || game.cellType.equalsIgnoreCase("h2h_olympics")) {
			return LEADERBOARD_OLYMPICS_CELL_LAYOUT;
		} else if (game.isLeaderboardGame()) {
			if ("leaderboard_horse".equalsIgnoreCase(game.cellType))
				return LEADERBOARD_HORSE_RACE_CELL_LAYOUT;
			else {
				// A "test" cell type takes the Olympics layout only once status is non-zero; at
				// status 0 it falls through to the golf and default checks below.
				if("test".equalsIgnoreCase(game.cellType) && game.status != 0)
					return LEADERBOARD_OLYMPICS_CELL_LAYOUT;
				else if(game.isGolfLeaderBoard()){
					// A golf leaderboard that already has allTeamName uses the in-game layout even
					// at status 0, matching the score branch chosen in bindViewHolder.
					return (game.status != 0 || !LibHelper.isEmpty(game.allTeamName))? LEADERBOARD_GAME_CELL_LAYOUT : LEADERBOARD_PRE_GAME_CELL_LAYOUT;
				} else {
					return game.status != 0 ? LEADERBOARD_GAME_CELL_LAYOUT : LEADERBOARD_PRE_GAME_CELL_LAYOUT;
				}
			}
		} else {
			return game.status != 0 ? GAME_CELL_LAYOUT : PRE_GAME_CELL_LAYOUT;
		}
	}

	/**
	 * Maps a view type to its holder type. GAME_CELL_LAYOUT and any unknown value share the
	 * default branch and get a plain GameCellViewHolder.
	 */
	public static GameCellViewHolder createViewHolder(View view, int viewType) {
		switch (viewType) {
			case PRE_GAME_CELL_LAYOUT:
				return new PreGameCellViewHolder(view);
			case LEADERBOARD_PRE_GAME_CELL_LAYOUT:
				return new LeaderboardPreGameCellViewHolder(view);
			case LEADERBOARD_GAME_CELL_LAYOUT:
				return new LeaderboardGameCellViewHolder(view);
			case LEADERBOARD_HORSE_RACE_CELL_LAYOUT:
				return new LeaderboardHorseGameCellViewHolder(view);
			case LEADERBOARD_OLYMPICS_CELL_LAYOUT:
				return new OlympicsLeaderboardGameCellView(view);
			case LEADERBOARD_DRAFT_CELL_LAYOUT:
				return new DraftGameCellViewHolder(view);
			case GAME_CELL_LAYOUT:
			default:
				return new GameCellViewHolder(view);
		}
	}

	/**
	 * Chains to the two-argument constructor first, which sets mView and the header views, and
	 * then looks up the team, score, footer, odds, record and icon views.
	 */
	public GameCellViewHolder(View view) {
		this(view, false);
		// teams
		mPreGameContentLayout 	= (LinearLayout) view.findViewById(R.id.pre_game_layout);
		mGameContentLayout 		= (LinearLayout) view.findViewById(R.id.game_layout);
		mDefaultTeamsLayout 	= (RelativeLayout) view.findViewById(R.id.default_game_cell_layout);
		mLeaderboardTeamsLayout = (RelativeLayout) view.findViewById(R.id.leaderboard_game_cell_layout);

		mTeamsLayout = (RelativeLayout) view.findViewById(R.id.game_cell_content_teams_container);
		leaderboardTournamentName = (CustomTextView)view.findViewById(R.id.leaderboard_game_cell_tournament_name);

		firstRow = (RelativeLayout) view.findViewById(R.id.game_cell_content_first_row);
		firstTeamFavorite = (ImageView) view.findViewById(R.id.game_cell_content_first_team_favorite);
		firstTeamLogo = (NetworkImageView) view.findViewById(R.id.game_cell_content_first_team_logo);
		firstTeamName = (CustomTextView) view.findViewById(R.id.game_cell_content_first_team_name);
		firstTeamFirstParticipantFavorite = (ImageView) view.findViewById(R.id.game_cell_content_first_team_first_participant_favorite);
		firstTeamFirstParticipantName = (CustomTextView) view.findViewById(R.id.game_cell_content_first_team_first_participant_name);
		firstTeamParticipantsDivider = (CustomTextView) view.findViewById(R.id.game_cell_content_first_team_participants_divider);
		firstTeamSecondParticipantFavorite = (ImageView) view.findViewById(R.id.game_cell_content_first_team_second_participant_favorite);
		firstTeamSecondParticipantName = (CustomTextView) view.findViewById(R.id.game_cell_content_first_team_second_participant_name);
		firstPossessionIcon = (ImageView)view.findViewById(R.id.game_cell_content_first_possession_icon);
		firstScore = (CustomTextView) view.findViewById(R.id.game_cell_content_first_score);
		teamSpacer = (ImageView) view.findViewById(R.id.game_cell_content_team_row_spacer);
		centeredScore = (CustomTextView) view.findViewById(R.id.game_cell_content_centered_score);

		secondRow = (RelativeLayout) view.findViewById(R.id.game_cell_content_second_row);
		secondTeamFavorite = (ImageView) view.findViewById(R.id.game_cell_content_second_team_favorite);
		secondTeamLogo = (NetworkImageView) view.findViewById(R.id.game_cell_content_second_team_logo);
		secondTeamName = (CustomTextView) view.findViewById(R.id.game_cell_content_second_team_name);
		secondTeamFirstParticipantFavorite = (ImageView) view.findViewById(R.id.game_cell_content_second_team_first_participant_favorite);
		secondTeamParticipantsDivider = (CustomTextView) view.findViewById(R.id.game_cell_content_second_team_participants_divider);
		secondTeamFirstParticipantName = (CustomTextView) view.findViewById(R.id.game_cell_content_second_team_first_participant_name);
		secondTeamSecondParticipantFavorite = (ImageView) view.findViewById(R.id.game_cell_content_second_team_second_participant_favorite);
		secondTeamSecondParticipantName = (CustomTextView) view.findViewById(R.id.game_cell_content_second_team_second_participant_name);
		secondPossessionIcon = (ImageView)view.findViewById(R.id.game_cell_content_second_possession_icon);
		secondScore = (CustomTextView) view.findViewById(R.id.game_cell_content_second_score);

		rating = (GecCircleView) view.findViewById(R.id.rating);
		headline = (CustomTextView) view.findViewById(R.id.game_cell_footer_headline);
		lineGraph = (NetworkImageView) view.findViewById(R.id.line_graph);
		gameFavorite = (ImageView) view.findViewById(R.id.game_cell_footer_headline_favorite);

		firstTeamOdds = (CustomTextView) view.findViewById(R.id.pre_game_cell_content_first_team_odds);
		secondTeamOdds = (CustomTextView) view.findViewById(R.id.pre_game_cell_content_second_team_odds);

		firstTeamRecord = (CustomTextView) view.findViewById(R.id.game_cell_content_first_team_records);
		secondTeamRecord = (CustomTextView) view.findViewById(R.id.game_cell_content_second_team_records);

		firstTennisServingIcon = (ImageView) view.findViewById(R.id.game_cell_content_first_serving_icon);
		secondTennisServingIcon = (ImageView) view.findViewById(R.id.game_cell_content_second_serving_icon);
	}

	/**
	 * Looks up only the header, aggregate-score and call-sign views; the team views are set by the
	 * one-argument constructor.
	 */
	public GameCellViewHolder(View view, boolean hasDetailsError) {
		super(view);
		mView = view;
		//cell
		mGameCell = (ViewGroup) mView.findViewById(R.id.game_cell);
		league = (CustomTextView) view.findViewById(R.id.game_cell_header_league);
		title = (CustomTextView) view.findViewById(R.id.game_cell_header_title);
		onlineIcon = (ImageView) view.findViewById(R.id.game_cell_header_online_icon);
		tvIcon = (ImageView) view.findViewById(R.id.game_cell_header_tv_icon);
		gameClock = (CustomTextView) view.findViewById(R.id.game_cell_header_gameclock);
		guideGloss = (ImageView) view.findViewById(R.id.game_guide_gloss);

		aggregateScore = (CustomTextView) mView.findViewById(R.id.game_cell_aggregate_score);

		tvCallSign = (CustomTextView) view.findViewById(R.id.game_cell_header_call_sign);
	}

	/**
	 * Fills every view from the game and params in a fixed order. Later steps deliberately
	 * override earlier ones: rank spans replace plain names, and the spoiler block resets score
	 * and headline visibility. Because holders are recycled, each view that is set in one case is
	 * also reset in the others.
	 */
	public void bindViewHolder(Game game, IClickListener listener, Params params) {
		// Cleared before anything is bound so a recycled view cannot fire the previous game's
		// handler while it is being filled; a new listener is attached near the end.
		mView.setOnClickListener(null);
		mListener = listener;

		this.params = params;
		gameDetailsPadding = (int) AddisonLib.getAppContext().getResources().getDimension(R.dimen.game_details_row_height_padding);

		mGame = game;
		final int gameStatus = game.status;
		final int ratingNumber = game.getRating();
		final int ratingCategory = game.getRatingCategory();
		final League gameLeague = game.getLeague();
		final String gameHeadline = game.getHeadline();
		// Pre-game styling follows the view type chosen by the caller, while the pre-game/in-game
		// layout switch further down follows game.status.
		final boolean isPreGameCell = params.cellType == PRE_GAME_CELL_LAYOUT || params.cellType == LEADERBOARD_PRE_GAME_CELL_LAYOUT;

		// Indexes 0 to 2 and participants [0..1][0..1] are read without checks, so these arrays
		// must have at least that many entries even for two-team games.
		String teamFirstName = game.teams[0];
		String teamSecondName = game.teams[1];
		String teamThirdName = game.teams[2];
		final String teamFirstFirstParticipantName = game.participants[0][0];
		final String teamFirstSecondParticipantName = game.participants[0][1];
		final String teamSecondFirstParticipantName = game.participants[1][0];
		final String teamSecondSecondParticipantName = game.participants[1][1];

		// A golf leaderboard with a combined team name shows its places (team rows) even before
		// the game starts.
		final boolean showLeaderboardPlaces = game.isGolfLeaderBoard() && !LibHelper.isEmpty(game.allTeamName);

		// Full leaderboard details need a leaderboard game that has leaderboard info and is
		// allowed to show spoilers, either by the data model or by the user setting.
		boolean showFullGameInfo = game.isLeaderboardGame() && game.hasLeaderboardInfo() && (GameDataModel.okToShowSpoiler(game) || params.showSpoilers);
		// True for every non-leaderboard game. A leaderboard shows team rows only in an in-game
		// cell with full info, or when golf places apply; otherwise its rows are reused for title
		// and venue.
		final boolean showLeaderboardTeams = !game.isLeaderboardGame() || (!isPreGameCell && showFullGameInfo) || showLeaderboardPlaces;
		// Checked case by case this is true for every game: non-leaderboard games pass the second
		// term, leaderboard games without full info pass the third, and full info already requires
		// spoilers to be allowed.
		final boolean showFirstTeamRow = isPreGameCell || !game.isLeaderboardGame() || (game.isLeaderboardGame() && !showFullGameInfo) || GameDataModel.okToShowSpoiler(game) || params.showSpoilers;
		// The second row is hidden only for a leaderboard with full info whose second team name is
		// empty. The venue step below can also turn it off.
		boolean showSecondTeamRow = isPreGameCell || !game.isLeaderboardGame() || (game.isLeaderboardGame() && !showFullGameInfo) || (game.isLeaderboardGame() && showFullGameInfo && !teamSecondName.isEmpty() && (GameDataModel.okToShowSpoiler(game) || params.showSpoilers));
		// Needs a third-row view, a leaderboard game, spoilers allowed and a non-empty third name;
		// two-team layouts therefore never show it.
		boolean showThirdTeamRow = thirdRow != null && game.isLeaderboardGame() && (GameDataModel.okToShowSpoiler(game) || params.showSpoilers) && !teamThirdName.isEmpty();

		final boolean hasCenteredScore = !LibHelper.isEmpty(game.centeredScore);

		boolean isLeaderBoard = game.isLeaderboardGame();

		// Non-leaderboard games get -1, which never passes the "> 0" test below, so no position
		// prefix is added.
		int positionFirstTeam = isLeaderBoard ? game.leaderboardPositions[0] : -1;
		int positionSecondTeam = isLeaderBoard ? game.leaderboardPositions[1] : -1;
		int positionThirdTeam = isLeaderBoard ? game.leaderboardPositions[2] : -1;

		SpannableString teamFirstNameHtml = null;
		SpannableString teamSecondNameHtml = null;

		// Leaderboard rows carry either title and venue text or place-prefixed names; other games
		// may get a rank span instead.
		if (isLeaderBoard) {
			if (!showLeaderboardTeams) {
				// rows show the tournament title and venue instead of the teams
				teamFirstName = game.title;

				String venue = game.venue;

				// A "test" cell type with no venue falls back to the subtitle; every other type
				// uses the venue even when it is empty.
				teamSecondName = "test".equalsIgnoreCase(game.cellType) && LibHelper.isEmpty(venue) ? game.subtitle : venue;

				// With no venue text the second row would be blank, so it is hidden; the third row
				// is never used in title mode.
				if(LibHelper.isEmpty(teamSecondName)) {
					showSecondTeamRow = false;
				}
				showThirdTeamRow = false;
			} else if (positionFirstTeam > 0) {
				// Example: position 3 and name "Team" give "3. Team". The second and third names
				// are prefixed only when the first position is positive.
				teamFirstName = positionFirstTeam + ". " + teamFirstName;
				if (positionSecondTeam > 0) {
					teamSecondName = positionSecondTeam + ". " + teamSecondName;
				}
				if (showThirdTeamRow && positionThirdTeam > 0) {
					teamThirdName = positionThirdTeam + ". " + teamThirdName;
				}
			}
		} else {
			String rankFirstTeam = game.teamRanks[0];
			String rankSecondTeam = game.teamRanks[1];
			// A rank is shown when it is non-empty and either not all digits (such as a tied or
			// letter rank) or a positive number; "0" is hidden. Example: "5" becomes the
			// rank-colored, 85%-size text "5 " followed by two spaces and the name.
			if (!LibHelper.isEmpty(rankFirstTeam) && (!TextUtils.isDigitsOnly(rankFirstTeam) || Integer.valueOf(rankFirstTeam) > 0)) {
				SpannableString rank = new SpannableString(rankFirstTeam + " ");
				int color = ContextCompat.getColor(AddisonLib.getAppContext(), R.color.game_cell_rank_color);
				rank.setSpan(new ForegroundColorSpan(color), 0, rank.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				rank.setSpan( new RelativeSizeSpan(0.85f), 0, rank.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Only the span is built here; it is applied to the name view near the end of the
				// bind, after the plain name and row styles have been set, so those steps do not
				// replace it.
				teamFirstNameHtml = new SpannableString(teamFirstName);
				teamFirstNameHtml = new android.text.SpannableString(android.text.TextUtils.concat(rank, "  ", teamFirstNameHtml));
			}
			if (!LibHelper.isEmpty(rankSecondTeam) && (!TextUtils.isDigitsOnly(rankSecondTeam) || Integer.valueOf(rankSecondTeam) > 0)) {
				SpannableString rank = new SpannableString(rankSecondTeam + " ");
				int color = ContextCompat.getColor(AddisonLib.getAppContext(), R.color.game_cell_rank_color);
				rank.setSpan(new ForegroundColorSpan(color), 0, rank.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				rank.setSpan( new RelativeSizeSpan(0.85f), 0, rank.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				teamSecondNameHtml = new SpannableString(teamSecondName);
				teamSecondNameHtml = new android.text.SpannableString(android.text.TextUtils.concat(rank, "  ", teamSecondNameHtml));
			}
		}

		// Status 0 shows the pre-game block unless it is a golf leaderboard with a combined team
		// name, which is treated as in progress, matching getItemViewType.
		if (gameStatus == 0 && (!game.isGolfLeaderBoard() || LibHelper.isEmpty(game.allTeamName))) {
			mPreGameContentLayout.setVisibility(View.VISIBLE);
			mGameContentLayout.setVisibility(View.GONE);
			mDefaultTeamsLayout.setVisibility(game.isLeaderboardGame() ? View.GONE : View.VISIBLE);
			mLeaderboardTeamsLayout.setVisibility(game.isLeaderboardGame() ? View.VISIBLE : View.GONE);

		} else {
			//set scores
			mGameContentLayout.setVisibility(View.VISIBLE);
			mPreGameContentLayout.setVisibility(View.GONE);

			mDefaultTeamsLayout.setVisibility(game.isLeaderboardGame() ? View.GONE : View.VISIBLE);
			mLeaderboardTeamsLayout.setVisibility(game.isLeaderboardGame() ? View.VISIBLE : View.GONE);

			// Score sources in order: a centered score (with three trailing spaces of padding),
			// then per-team tennis scores for "h2h_tennis", then scoreStrings. In the centered
			// case the per-team score views keep their old text, but the spoiler block below hides
			// them.
			if(hasCenteredScore) {
				centeredScore.setText(game.centeredScore+ "   ");
			} else if(game.cellType.equals("h2h_tennis")){
				// A null tennis score is shown as empty text so that no score from a previously
				// bound game stays visible.
				if(game.getTennisScore(itemView.getContext(),0)!=null) {
					firstScore.setText(game.getTennisScore(itemView.getContext(), 0));
				}
				else {
					firstScore.setText("");
				}
				if(game.getTennisScore(itemView.getContext(),1)!=null) {
					secondScore.setText(game.getTennisScore(itemView.getContext(), 1));
				}
				else {
					secondScore.setText("");
				}
			} else {
				firstScore.setText(game.scoreStrings[0]);
				secondScore.setText(game.scoreStrings[1]);
				// The third score is written only when the third row is shown, since the third-row
				// views may be null.
				if (showThirdTeamRow) {
					thirdScore.setText(game.scoreStrings[2]);
				}
			}

			// The line graph image is loaded only for in-game cells; for pre-game cells it is not
			// loaded here, but the spoiler block below still marks it visible.
			lineGraph.setVisibility(View.VISIBLE);

			NetworkImageManager.getInstance().setImage(lineGraph, game.getLineGraphUrl());
		}

		firstRow.setVisibility(showFirstTeamRow ? View.VISIBLE : View.GONE);
		secondRow.setVisibility(showSecondTeamRow ? View.VISIBLE : View.GONE);
		// The third row is touched only for leaderboard games; for other games it keeps whatever
		// visibility it had.
		if (game.isLeaderboardGame())  thirdRow.setVisibility(showThirdTeamRow ? View.VISIBLE : View.GONE);

		setTvAndOnlineIcons(game);
		setTop(game);
		// Hidden first because setLeaderboardGameTitle shows it again only in some cases; without
		// this a recycled cell could keep an old tournament name.
		leaderboardTournamentName.setVisibility(View.GONE);
		setLeaderboardGameTitle(game, showLeaderboardTeams);
		// Runs after setLeaderboardGameTitle; both start by clearing the header title, and
		// setGameTitle then writes the date or plain title.
		setGameTitle(game);
		setAggregateScore(game, showLeaderboardTeams);

		// All logos start hidden and are shown again only when the game has a league, team rows
		// are shown and the resolved URL is non-empty.
		firstTeamLogo.setVisibility(View.GONE);
		secondTeamLogo.setVisibility(View.GONE);
		if (isLeaderBoard) thirdTeamLogo.setVisibility(View.GONE);
		if(gameLeague != null && showLeaderboardTeams) {
			String firstTeamLogoUrl = AddisonLibApp.getApp().getLogoUrl(game.teamLogoUrls[0]);
			String secondTeamLogoUrl = AddisonLibApp.getApp().getLogoUrl(game.teamLogoUrls[1]);
			// The third URL is resolved for every game, so teamLogoUrls needs three entries; it is
			// used only for a visible third row.
			String thirdTeamLogoUrl = AddisonLibApp.getApp().getLogoUrl(game.teamLogoUrls[2]);

			if(!LibHelper.isEmpty(firstTeamLogoUrl)) {
				firstTeamLogo.setVisibility(View.VISIBLE);
			}
			if(!LibHelper.isEmpty(secondTeamLogoUrl)) {
				secondTeamLogo.setVisibility(View.VISIBLE);
			}
			if(!LibHelper.isEmpty(firstTeamLogoUrl)) {
				NetworkImageManager.getInstance().setImage(firstTeamLogo, firstTeamLogoUrl);
			}
			if(!LibHelper.isEmpty(secondTeamLogoUrl)) {
				NetworkImageManager.getInstance().setImage(secondTeamLogo, secondTeamLogoUrl);
			}
			if(isLeaderBoard && showThirdTeamRow) {
				if(!LibHelper.isEmpty(thirdTeamLogoUrl)) {
					thirdTeamLogo.setVisibility(View.VISIBLE);
					NetworkImageManager.getInstance().setImage(thirdTeamLogo, thirdTeamLogoUrl);
				}
			}
		}

		// Doubles show two participant names and a divider per row in place of a single team name
		// and star; the two sets are switched together so that exactly one set is visible.
		boolean isH2HDoubles = game.isH2HDoubles();
		firstTeamFavorite.setVisibility(isH2HDoubles ? View.GONE : View.VISIBLE);
		firstTeamName.setVisibility(isH2HDoubles ? View.GONE : View.VISIBLE);
		firstTeamFirstParticipantFavorite.setVisibility(isH2HDoubles ? View.VISIBLE : View.GONE);
		firstTeamFirstParticipantName.setVisibility(isH2HDoubles ? View.VISIBLE : View.GONE);
		firstTeamParticipantsDivider.setVisibility(isH2HDoubles ? View.VISIBLE : View.GONE);
		firstTeamSecondParticipantFavorite.setVisibility(isH2HDoubles ? View.VISIBLE : View.GONE);
		firstTeamSecondParticipantName.setVisibility(isH2HDoubles ? View.VISIBLE : View.GONE);
		secondTeamFavorite.setVisibility(isH2HDoubles ? View.GONE : View.VISIBLE);
		secondTeamName.setVisibility(isH2HDoubles ? View.GONE : View.VISIBLE);
		secondTeamFirstParticipantFavorite.setVisibility(isH2HDoubles ? View.VISIBLE : View.GONE);
		secondTeamFirstParticipantName.setVisibility(isH2HDoubles ? View.VISIBLE : View.GONE);
		secondTeamParticipantsDivider.setVisibility(isH2HDoubles ? View.VISIBLE : View.GONE);
		secondTeamSecondParticipantFavorite.setVisibility(isH2HDoubles ? View.VISIBLE : View.GONE);
		secondTeamSecondParticipantName.setVisibility(isH2HDoubles ? View.VISIBLE : View.GONE);

		if(isH2HDoubles) {
			firstTeamFirstParticipantName.setText(teamFirstFirstParticipantName);
			firstTeamSecondParticipantName.setText(teamFirstSecondParticipantName);
			secondTeamFirstParticipantName.setText(teamSecondFirstParticipantName);
			secondTeamSecondParticipantName.setText(teamSecondSecondParticipantName);

		} else {
			firstTeamName.setText(teamFirstName);
			secondTeamName.setText(teamSecondName);
			if (showThirdTeamRow) thirdTeamName.setText(teamThirdName);
		}

		// Rows are styled after their text is set; the third row only when visible, because its
		// views may be null.
		applyHighlightToRow(game, FIRST_ROW, showFullGameInfo, showLeaderboardTeams);
		applyHighlightToRow(game, SECOND_ROW, showFullGameInfo, showLeaderboardTeams);
		if (showThirdTeamRow) applyHighlightToRow(game, THIRD_ROW, showFullGameInfo, showLeaderboardTeams);

		// Manufacturer views start hidden on each leaderboard bind and are shown again per row
		// only when there is text for that row.
		if(isLeaderBoard) {
			firstCarManufacturer.setVisibility(View.GONE);
			secondCarManufacturer.setVisibility(View.GONE);
			thirdCarManufacturer.setVisibility(View.GONE);

			if(showLeaderboardTeams && (GameDataModel.okToShowSpoiler(game) || params.showSpoilers)) {

				// Loops over teams, but only indexes 0 to 2 map to views; for any further index
				// the view locals stay null and the row is skipped.
				for (int i = 0; i < game.teams.length; i++) {
					CustomTextView carManufacturer = null;
					CustomTextView teamName = null;
					TextView score = null;
					String carManufacturerStr = "";
					try {
						// For IndyCar the text is blank when every car has equipment or not every
						// car has a manufacturer, so the column stays hidden; equipment is drawn
						// as icons further down instead.
						carManufacturerStr = game.isIndyCarRace() && (game.hasEquipmentForAll() || !game.hasCarManufacturerForAll()) ? "" :
								game.carManufacturers[i];
						switch (i) {
							case FIRST_ROW:
								carManufacturer = firstCarManufacturer;
								teamName = firstTeamName;
								score = firstScore;
								break;
							case SECOND_ROW:
								carManufacturer = secondCarManufacturer;
								teamName = secondTeamName;
								score = secondScore;
								break;
							case THIRD_ROW:
								carManufacturer = thirdCarManufacturer;
								teamName = thirdTeamName;
								score = thirdScore;
								break;
						}
					} catch (IndexOutOfBoundsException e) {
						Log.w("::AddisonLib::", "No car manufacturer found: " + e);
					}

					if (carManufacturer == null || teamName == null || score == null) {
						continue;
					}

					if (!LibHelper.isEmpty(carManufacturerStr)) {
						carManufacturer.setVisibility(View.VISIBLE);
						if (game.cellType.equalsIgnoreCase("leaderboard_golf")) {
							carManufacturer.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
						} else {
							carManufacturer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						}
						// The rows use LinearLayout weights. Outside bike types, name 40,
						// manufacturer 30 and score 30 share the row; example: in a 300 px row
						// that gives about 120, 90 and 90 px.
						LinearLayout.LayoutParams paramsTeamName = (LinearLayout.LayoutParams)teamName.getLayoutParams();
						LinearLayout.LayoutParams paramsCarManufacturer = (LinearLayout.LayoutParams)carManufacturer.getLayoutParams();
						// Bike cell types size name and manufacturer to their content, use the
						// record style and rank color, and pull the manufacturer up with a -4 px
						// top padding.
						if(game.cellType.startsWith("leaderboard_bike_")) {
							carManufacturer.setTextStyle(R.style.record_game_cell);
							carManufacturer.setTextColor(ContextCompat.getColor( AddisonLib.getAppContext(), R.color.game_cell_rank_color));

							paramsTeamName.weight = 0;
							paramsTeamName.width = ViewGroup.LayoutParams.WRAP_CONTENT;

							paramsCarManufacturer.weight = 0;
							paramsCarManufacturer.width = ViewGroup.LayoutParams.WRAP_CONTENT;

							carManufacturer.setPadding(carManufacturer.getPaddingLeft(), -4, carManufacturer.getPaddingRight(), 0);

						} else {
							paramsTeamName.weight = 40f;
							paramsTeamName.width = 0;

							paramsCarManufacturer.weight = 30f;
							paramsCarManufacturer.width = 0;
							paramsCarManufacturer.bottomMargin = 0;

							// Outside golf the manufacturer copies the team name's style so both
							// columns look the same; golf keeps its own style because the column
							// can hold its scores.
							if(!game.isGolfLeaderBoard())
								carManufacturer.setTextStyle(teamName.getStyleId());
							carManufacturer.setPadding(carManufacturer.getPaddingLeft(), carManufacturer.getPaddingTop(), carManufacturer.getPaddingRight(), 0);
						}
						teamName.setLayoutParams(paramsTeamName);
						carManufacturer.setLayoutParams(paramsCarManufacturer);

						carManufacturer.setText(carManufacturerStr);
					} else {
						// Without a manufacturer the name takes the freed weight: 70 plus the
						// score's 30 still totals 100, so the column widths stay aligned with rows
						// that do have one.
						carManufacturer.setVisibility(View.GONE);
						LinearLayout.LayoutParams paramsTeamName = (LinearLayout.LayoutParams) teamName.getLayoutParams();
						if (game.cellType.startsWith("leaderboard_bike_")) {
							paramsTeamName.weight = 0;
							paramsTeamName.width = ViewGroup.LayoutParams.WRAP_CONTENT;
						} else {
							paramsTeamName.weight = 70f;
							paramsTeamName.width = 0;
						}
						teamName.setLayoutParams(paramsTeamName);
					}
					// Score views whose layout params are not LinearLayout params are left as they
					// are, which avoids a cast failure.
					if (score.getLayoutParams() instanceof LinearLayout.LayoutParams) {
						LinearLayout.LayoutParams paramsScore =
								(LinearLayout.LayoutParams) (score.getLayoutParams());
						if(game.cellType.startsWith("leaderboard_bike_")) {
							paramsScore.width = ViewGroup.LayoutParams.MATCH_PARENT;
							paramsScore.gravity = Gravity.RIGHT;

						} else {
							paramsScore.weight = 30f;
							paramsScore.width = 0;
						}
						score.setLayoutParams(paramsScore);
					}
				}
			}
		}

		// gameHeadline must be non-null here. Details mode lets the headline wrap to five lines;
		// list cells keep it to one line.
		if (gameHeadline.isEmpty()) {
			headline.setVisibility(View.GONE);
			headline.setText("");
		} else {
			headline.setVisibility(View.VISIBLE);
			if (params.isDetails) {
				headline.setMaxLines(5);
				headline.setSingleLine(false);
			} else {
				headline.setMaxLines(1);
				headline.setSingleLine(true);
			}
			headline.setText(gameHeadline);
		}

		// With spoilers hidden, the headline and all scores are hidden, overriding what the steps
		// above showed.
		if(!GameDataModel.okToShowSpoiler(game)  && !params.showSpoilers){

			lineGraph.setVisibility(View.VISIBLE);
			headline.setVisibility(View.GONE);
			firstScore.setVisibility(View.GONE);
			centeredScore.setVisibility(View.GONE);
			secondScore.setVisibility(View.GONE);
			if (game.isLeaderboardGame()) thirdScore.setVisibility(View.GONE);
		} else {
			lineGraph.setVisibility(View.VISIBLE);
			headline.setVisibility(View.VISIBLE);
			// The centered score and the per-team scores are mutually exclusive, so exactly one of
			// them is visible.
			firstScore.setVisibility(hasCenteredScore ? View.GONE : View.VISIBLE);
			secondScore.setVisibility(hasCenteredScore ? View.GONE : View.VISIBLE);;
			centeredScore.setVisibility(hasCenteredScore ? View.VISIBLE : View.GONE);
			if (game.isLeaderboardGame()) thirdScore.setVisibility(View.VISIBLE);
		}
		// if showing team favorites, we will put a star next to the team that is favorited
		boolean teamFirstStarVisible = false;
		boolean teamSecondStarVisible = false;
		boolean teamThirdStarVisible = false;
		// Stars are computed only when team rows show real teams and the game is not doubles;
		// otherwise all stay false and the stars become INVISIBLE below.
		if (showLeaderboardTeams && !game.isH2HDoubles()) {
			teamFirstStarVisible = game.hasTeamFavorite(0);
			teamSecondStarVisible = game.hasTeamFavorite(1);
			teamThirdStarVisible = game.hasTeamFavorite(2);
		}

		//Enable team favorite color
		if (itemView.getContext().getResources().getBoolean(R.bool.game_cell_teams_different_favorite_color)) {
			int colorResId = ContextCompat.getColor(itemView.getContext(), R.color.game_cell_favorite_team_color);
			if (showLeaderboardTeams && !game.isH2HDoubles()) {
				if (teamFirstStarVisible) {
					firstTeamName.setTextColor(colorResId);
				}
				if (teamSecondStarVisible) {
					secondTeamName.setTextColor(colorResId);
				}
				if (showThirdTeamRow && teamThirdStarVisible) {
					thirdTeamName.setTextColor(colorResId);
				}
			}
		}

		// INVISIBLE rather than GONE keeps the star's space, so names line up whether or not a
		// team is a favorite.
		firstTeamFavorite.setVisibility(teamFirstStarVisible ? View.VISIBLE : View.INVISIBLE);
		secondTeamFavorite.setVisibility(teamSecondStarVisible ? View.VISIBLE : View.INVISIBLE);
		if (game.isLeaderboardGame()) thirdTeamFavorite.setVisibility(showThirdTeamRow && teamThirdStarVisible ? View.VISIBLE : View.INVISIBLE);

		// The first-participant stars of both rows are removed together when neither participant
		// is a favorite; if either is, the other becomes INVISIBLE so the two names stay aligned.
		// The second-participant stars are shown or removed on their own.
		if (game.isH2HDoubles()) {
			boolean firstFavorite = game.hasParticipantFavorite(0, 0);
			boolean favoriteSecond = game.hasParticipantFavorite(0, 1);
			boolean secondFavorite =  game.hasParticipantFavorite(1, 0);
			boolean secondSecondFavorite =  game.hasParticipantFavorite(1, 1);

			if(!firstFavorite && !secondFavorite) {
				firstTeamFirstParticipantFavorite.setVisibility(View.GONE);
				secondTeamFirstParticipantFavorite.setVisibility(View.GONE);
			} else {
				firstTeamFirstParticipantFavorite.setVisibility(firstFavorite ? View.VISIBLE : View.INVISIBLE);
				secondTeamFirstParticipantFavorite.setVisibility(secondFavorite ? View.VISIBLE : View.INVISIBLE);
			}

			firstTeamSecondParticipantFavorite.setVisibility(favoriteSecond ? View.VISIBLE : View.GONE);
			secondTeamSecondParticipantFavorite.setVisibility(secondSecondFavorite ? View.VISIBLE : View.GONE);
		}

		// A negative rating hides the circle. The text is black unless the game has not started
		// (status 0), in which case it takes the category color; the last step tints the
		// background with the category color.
		int color = R.color.black;
		if (game.getRating() >= 0) {
			rating.setVisibility(View.VISIBLE);
			int resId = rating.getCircleBackgroundResourceId(gameStatus, ratingCategory);
			rating.setBackgroundResource(resId);
			if (resId == R.drawable.open_circle_white) {
				rating.getBackground().setColorFilter(ContextCompat.getColor(AddisonLib.getAppContext(), R.color.open_circle_white_color),
						PorterDuff.Mode.SRC_ATOP);
			}
			if (game.status == 0) {
				color = GecCircleView.getRatingColor(ratingCategory);
			}
			rating.setTextColor(ContextCompat.getColor(AddisonLib.getAppContext(), color));
			rating.setText(String.valueOf(ratingNumber));
			rating.getBackground().setColorFilter(ContextCompat.getColor(AddisonLib.getAppContext(), GecCircleView.getRatingColor(ratingCategory)),
					PorterDuff.Mode.SRC_ATOP);
		} else {
			rating.setVisibility(View.GONE);
		}
		// Possession and serving icons are reset on every bind and shown again only when the
		// checks below pass.
		firstPossessionIcon.setVisibility(View.GONE);
		secondPossessionIcon.setVisibility(View.GONE);
		firstTennisServingIcon.setVisibility(View.GONE);
		secondTennisServingIcon.setVisibility(View.GONE);

		// team_state must hold exactly two entries, one per row. Football states set the
		// possession icon and tennis states set the serving icon; an empty entry leaves that row's
		// icon hidden.
		if ((GameDataModel.okToShowSpoiler(game) || params.showSpoilers) && !LibHelper.isEmpty(game.team_state) && game.team_state.size() == 2) {
			if("football".equalsIgnoreCase(game.sportSlug) && !LibHelper.isEmpty(game.team_state.get(0))){
				firstPossessionIcon.setVisibility(View.VISIBLE) ;
				firstPossessionIcon.setImageResource(getPossessionResId(game.team_state.get(0)));
			}
			else if("tennis".equalsIgnoreCase(game.sportSlug) && !LibHelper.isEmpty(game.team_state.get(0))){
				firstTennisServingIcon.setVisibility(View.VISIBLE) ;
				firstTennisServingIcon.setImageResource(getServingResId(game.team_state.get(0)));
			}
			if("football".equalsIgnoreCase(game.sportSlug) && !LibHelper.isEmpty(game.team_state.get(1))) {
				secondPossessionIcon.setVisibility(View.VISIBLE) ;
				secondPossessionIcon.setImageResource(getPossessionResId(game.team_state.get(1)));
			}
			else if("tennis".equalsIgnoreCase(game.sportSlug) && !LibHelper.isEmpty(game.team_state.get(1))){
				secondTennisServingIcon.setVisibility(View.VISIBLE) ;
				secondTennisServingIcon.setImageResource(getServingResId(game.team_state.get(1)));
			}
		}
		// Set after binding is complete, so taps on a partially bound cell are not reported.
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mListener) {
					mListener.onItemSelected(mGame);
				}
			}
		});

		// set gameFavorite visibility
		Map<String, FavoriteItem> gameFavorites = AddisonLib.getFavoriteStorage().getGameFavorites(); // may be empty, doesn't matter
		// Uses INVISIBLE rather than GONE, so the headline keeps the same position whether or not
		// the game is starred.
		boolean isStarred = !LibHelper.isEmpty(gameFavorites) && gameFavorites.containsKey(LibHelper.getStorageKey(mGame.id, 4));
		gameFavorite.setVisibility(isStarred ? View.VISIBLE : View.INVISIBLE);

		// set team detail click
		// The row listener is cleared first. setTeamHeightForTeamDetails attaches a new one
		// only when the row is visible. setOnClickListener(null) leaves the row clickable, so
		// clickable is reset too and taps fall through to the cell's own listener.
		if (null != firstRow) {
			firstRow.setOnClickListener(null);
			firstRow.setClickable(false);
		}
		if (null != secondRow) {
			secondRow.setOnClickListener(null);
			secondRow.setClickable(false);
		}
		if (null != thirdRow) {
			thirdRow.setOnClickListener(null);
			thirdRow.setClickable(false);
		}
		// Only in details mode with real team rows; hasTeamDetails needs three entries because the
		// third is read even for two-team games, and null or hidden rows are skipped by the
		// helper.
		if (params.isDetails && showLeaderboardTeams) {
			if (game.hasTeamDetails[FIRST_ROW]) {
				setTeamHeightForTeamDetails(firstRow, game, FIRST_ROW);
			}
			if (game.hasTeamDetails[SECOND_ROW]) {
				setTeamHeightForTeamDetails(secondRow, game, SECOND_ROW);
			}
			if (game.hasTeamDetails[THIRD_ROW]) {
				setTeamHeightForTeamDetails(thirdRow, game, THIRD_ROW);
			}
		}

		//Set Odds data
		setOddsData(game);
		//set records
		boolean isRecordsEnabled = params.recordsEnabled && (null != gameLeague && !LibHelper.isEmpty(gameLeague.displayRecordsFormat)) ;
		// Must run before setPitcherMatchupData, which appends to the record text written or
		// cleared here.
		setRecordsData(game,  isRecordsEnabled);
		// set pitchers names if they exsists
		setPitcherMatchupData(game, params.recordsEnabled);

		//set teams besides ranks
		if (null != teamFirstNameHtml) {
			firstTeamName.setText(teamFirstNameHtml);
		}
		if (null != teamSecondNameHtml) {
			secondTeamName.setText(teamSecondNameHtml);
		}

		// Jersey and equipment icons are added as new child views, so the containers are emptied
		// on every bind; otherwise recycled cells would keep adding icons.
		if (null != firstTeamJerseyIconsLayout)firstTeamJerseyIconsLayout.removeAllViews();
		if (null != secondTeamJerseyIconsLayout)secondTeamJerseyIconsLayout.removeAllViews();
		if (null != thirdTeamJerseyIconsLayout) thirdTeamJerseyIconsLayout.removeAllViews();
		if (showLeaderboardTeams && !LibHelper.isEmpty(game.jersey_display)) {
			// Gap between icons is 3 dp; example: at a display density of 2.0 this is 6 px.
			int horizontalBarLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					3f, firstTeamLogo.getResources().getDisplayMetrics());

			// Both arrays have three slots, so jersey_display must not have more than three
			// entries.
			boolean[] visibleRows = new boolean[]{showFirstTeamRow, showSecondTeamRow, showThirdTeamRow};
			LinearLayout[] jerseysIconsLayouts = new LinearLayout[]
			{firstTeamJerseyIconsLayout,secondTeamJerseyIconsLayout, thirdTeamJerseyIconsLayout};

			for (int i = 0; i < game.jersey_display.size(); i++) {
				if(visibleRows[i] && jerseysIconsLayouts[i] != null &&
						!LibHelper.isEmpty(game.jersey_display.get(i))){
					for(String url : game.jersey_display.get(i)) {
						NetworkImageView img = new NetworkImageView(jerseysIconsLayouts[i].getContext());
						// Icons take the first logo's layout height so that they line up with the
						// team logos.
						img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								firstTeamLogo.getLayoutParams().height));
						((LinearLayout.LayoutParams) img.getLayoutParams()).leftMargin = horizontalBarLength;
						NetworkImageManager.getInstance().setImage(img, url);
						jerseysIconsLayouts[i].addView(img);
					}
				}
			}
		} else if (showLeaderboardTeams && game.isIndyCarRace() && game.hasEquipmentForAll()) {
			int horizontalBarLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					3f, firstTeamLogo.getResources().getDisplayMetrics());

			boolean[] visibleRows = new boolean[]{showFirstTeamRow, showSecondTeamRow, showThirdTeamRow};
			LinearLayout[] jerseysIconsLayouts = new LinearLayout[]
					{firstTeamJerseyIconsLayout,secondTeamJerseyIconsLayout, thirdTeamJerseyIconsLayout};

			for (int i = 0; i < game.equipment.length; i++) {
				if(visibleRows[i] && jerseysIconsLayouts[i] != null &&
						!LibHelper.isEmpty(AddisonLibApp.getApp().getLogoUrl(game.equipment[i]))){
					String url = AddisonLibApp.getApp().getLogoUrl(game.equipment[i]);
					NetworkImageView img = new NetworkImageView(jerseysIconsLayouts[i].getContext());
					img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							firstTeamLogo.getLayoutParams().height + LibHelper.pxFromDp(10f)));
					((LinearLayout.LayoutParams) img.getLayoutParams()).leftMargin = horizontalBarLength;
					NetworkImageManager.getInstance().setImage(img, url);
					jerseysIconsLayouts[i].addView(img);
				}
			}
		}
	}

	/**
	 * Splits a row's views into two lists: the second list is always styled without the details
	 * variant (dividers, manufacturer column and the third score), while the first list may use
	 * it. The score view is styled last and so wins over its list style.
	 */
	private void applyHighlightToRow(Game game, int rowIndex, boolean spoilerLoaded, boolean showTeams) {
		ArrayList<CustomTextView> views2 = new ArrayList<>();
		ArrayList<CustomTextView> views1 = new ArrayList<>();
		CustomTextView teamScore = null;
		RelativeLayout rowLayout = null;
		switch (rowIndex) {
			case FIRST_ROW:
				rowLayout = firstRow;
				if (game.isH2HDoubles()) {
					views1.add(firstTeamFirstParticipantName);
					views2.add(firstTeamParticipantsDivider);
					views1.add(firstTeamSecondParticipantName);
				} else {
					views1.add(firstTeamName);
				}
				views1.add(firstScore);
				// A centered score is styled through the first row only; golf center-score games
				// use the manufacturer column as the score.
				teamScore = !LibHelper.isEmpty(game.centeredScore) ? centeredScore: (game.isGolfLeaderBoardCenterScore() ? firstCarManufacturer : firstScore);
				if(game.isLeaderboardGame())
					views2.add(firstCarManufacturer);
				break;
			case SECOND_ROW:
				rowLayout = secondRow;
				if (game.isH2HDoubles()) {
					views1.add(secondTeamFirstParticipantName);
					views2.add(secondTeamParticipantsDivider);
					views1.add(secondTeamSecondParticipantName);
				} else {
					views1.add(secondTeamName);
				}
				views1.add(secondScore);
				// Returns null when there is a centered score, so the shared centered view is not
				// styled a second time with the second row's state.
				teamScore = LibHelper.isEmpty(game.centeredScore) ? (game.isGolfLeaderBoardCenterScore() ? secondCarManufacturer : secondScore) : null;
				if(game.isLeaderboardGame())
					views2.add(secondCarManufacturer);
				break;
			case THIRD_ROW:
				// For non-leaderboard games the third row keeps a null layout, so the list helper
				// styles nothing for it.
				if (game.isLeaderboardGame()) {
					rowLayout = thirdRow;
					views1.add(thirdTeamName);
					views2.add(thirdScore);
					views2.add(thirdCarManufacturer);
					teamScore = game.isGolfLeaderBoardCenterScore() ? thirdCarManufacturer : thirdScore;
				}
				break;
		}

		// The details style variants apply only in details mode, with real team rows, for rows
		// that have team details.
		boolean showDetails = params.isDetails && showTeams && game.hasTeamDetails[rowIndex];
		applyHighlightToRow(game, rowIndex, spoilerLoaded, false, views2, rowLayout);
		applyHighlightToRow(game, rowIndex, spoilerLoaded, showDetails, views1, rowLayout);

		if (null != teamScore) {
			applyStyleToTeamScores(game, rowIndex, spoilerLoaded, showDetails, teamScore);
		}
	}

	/**
	 * Picks the score style from the same highlight rule as the row text. For a leaderboard
	 * without full info, the first row gets the tournament style and the second the venue style.
	 * Example: a non-leaderboard, highlighted row in details mode gets
	 * game_cell_winning_row_details_score.
	 */
	private void applyStyleToTeamScores(Game game, int rowIndex, boolean spoilerLoaded, boolean showDetails, CustomTextView teamScore) {
		// while spoilers are hidden every row is styled as highlighted
		boolean highlighted = (!GameDataModel.okToShowSpoiler(game) && !params.showSpoilers) || game.isRowHighlighted(rowIndex);
		if(highlighted) {
			if(game.isLeaderboardGame()) {
				if (spoilerLoaded) {
					teamScore.setTextStyle(showDetails ? R.style.game_cell_winning_row_details_score : R.style.game_cell_winning_row_score);
				} else {
					switch (rowIndex) {
						case FIRST_ROW:
							teamScore.setTextStyle(R.style.game_cell_leaderboard_upcoming_tournament_row);
							break;
						case SECOND_ROW:
							teamScore.setTextStyle(R.style.game_cell_leaderboard_upcoming_venue_row);
							break;
						case THIRD_ROW:
							// A third-row score keeps its current style in this case.
							break;
					}
				}
			} else {
				teamScore.setTextStyle(showDetails ? R.style.game_cell_winning_row_details_score : R.style.game_cell_winning_row_score);
			}
		} else {
			if(game.isLeaderboardGame()) {
				if (!spoilerLoaded) {
					teamScore.setTextStyle(R.style.game_cell_leaderboard_upcoming_venue_row);
				} else {
					teamScore.setTextStyle(showDetails ? R.style.game_cell_losing_row_details_score : R.style.game_cell_losing_row_score);
				}
			} else {
				teamScore.setTextStyle(showDetails ? R.style.game_cell_losing_row_details_score: R.style.game_cell_losing_row_score);
			}
		}
	}

	/**
	 * Styles each view in the list; a null row layout means that nothing is styled. For
	 * non-leaderboard games the highlighted row gets the winner background only when the game has
	 * a non-zero status and is not unplayed, otherwise the loser background.
	 */
	private void applyHighlightToRow(Game game, int rowIndex, boolean spoilerLoaded, boolean showDetails,
									 ArrayList<CustomTextView> teamName, RelativeLayout rowLayout) {
		// while spoilers are hidden every row is styled as highlighted
		boolean highlighted = (!GameDataModel.okToShowSpoiler(game) && !params.showSpoilers) || game.isRowHighlighted(rowIndex);
		if(highlighted) {
			//set color of winning row
			for (CustomTextView teamName2 : teamName) {
				if (null != rowLayout) {
					if(game.isLeaderboardGame()) {
						if (spoilerLoaded) {
							teamName2.setTextStyle(showDetails ? R.style.game_cell_winning_row_details : R.style.game_cell_winning_row);
						} else {
							switch (rowIndex) {
								case FIRST_ROW:
									teamName2.setTextStyle(R.style.game_cell_leaderboard_upcoming_tournament_row);
									break;
								case SECOND_ROW:
									teamName2.setTextStyle(R.style.game_cell_leaderboard_upcoming_venue_row);
									break;
								case THIRD_ROW:
									break;
							}
						}
					} else {
						//set winning color of winning row
						int winnerResId;
						if (game.status != 0 && !game.isUnplayed(itemView.getContext())) {
							winnerResId = R.drawable.bg_winner;
						} else {
							winnerResId = R.drawable.bg_looser;
						}

						setBackground(rowLayout, winnerResId);
						teamName2.setTextStyle(showDetails ? R.style.game_cell_winning_row_details : R.style.game_cell_winning_row);
					}
				}
			}

		} else {
			//set color of non winning row
			for (CustomTextView teamName2 : teamName) {
				if(null != rowLayout) {
					if(game.isLeaderboardGame()) {
						if (!spoilerLoaded) {
							teamName2.setTextStyle(R.style.game_cell_leaderboard_upcoming_venue_row);
						} else {
							teamName2.setTextStyle(showDetails ? R.style.game_cell_losing_row_details : R.style.game_cell_losing_row);
						}
					} else {
						setBackground(rowLayout, R.drawable.bg_looser);
						teamName2.setTextStyle(showDetails ? R.style.game_cell_losing_row_details : R.style.game_cell_losing_row);
					}
				}
			}
		}
	}

	// row backgrounds are currently not applied
	private void setBackground(View view, int resId) {
	}

	/**
	 * When the resource puts the game title at the top, the leaderboard title is written by
	 * setAggregateScore instead of in the tournament-name view.
	 */
	protected void setLeaderboardGameTitle(Game game, boolean showAllTeamsInfo) {
		// leaderboardTournamentName
		if(game.isLeaderboardGame()) {
			title.setText("");
			if(!title.getContext().getResources().getBoolean(R.bool.game_cell_game_title_in_top)) {
				if(showAllTeamsInfo) {
					leaderboardTournamentName.setVisibility(View.VISIBLE);
					leaderboardTournamentName.setText(game.title);
				}
			}
		}
	}

	/**
	 * The second block runs after the first and can replace the aggregate text with the game
	 * title. Example: with title-in-top set, spoilers allowed and team rows shown, a leaderboard
	 * shows its title in this view with the plain aggregate style.
	 */
	protected void setAggregateScore(Game game, boolean showAllTeamsInfo) {
		if((GameDataModel.okToShowSpoiler(game)  || params.showSpoilers) && !LibHelper.isEmpty(game.aggregateScoreText)) {//data loaded
			aggregateScore.setVisibility(View.VISIBLE);
			aggregateScore.setText(game.aggregateScoreText);
			aggregateScore.setTextStyle(game.isLeaderboardGame() ? R.style.game_cell_aggregate_score_winning:R.style.game_cell_aggregate_score);
		} else {
			aggregateScore.setVisibility(View.GONE);
		}
		if(title.getContext().getResources().getBoolean(R.bool.game_cell_game_title_in_top)) {
			if((GameDataModel.okToShowSpoiler(game)  || params.showSpoilers) && !LibHelper.isEmpty(game.title) && showAllTeamsInfo) {
				if(game.isLeaderboardGame()) {
					aggregateScore.setTextStyle(R.style.game_cell_aggregate_score);
					aggregateScore.setVisibility(View.VISIBLE);
					aggregateScore.setText(game.title);
				}
			}
		}
	}

	/**
	 * In details mode params.gameDate and dayOfWeek must be non-null; they are joined with one
	 * space and both colored from the theme's secondary text color, with black as the fallback.
	 */
	protected void setGameTitle(Game game) {
		title.setText("");
		if (params.isDetails) {
			TypedArray a = itemView.getContext().getTheme().obtainStyledAttributes(
					new int[]{R.attr.textColorSecondary, R.attr.textColorSecondary});
			int colorDate = a.getColor(0, Color.BLACK);
			int colorDayOfWeek = a.getColor(1, Color.BLACK);
			// The styled-attributes array is recycled as soon as the colors are read.
			a.recycle();

			SpannableString spannableDate = new SpannableString(params.gameDate);
			spannableDate.setSpan(new ForegroundColorSpan(colorDate), 0, params.gameDate.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString spannableDay = new SpannableString(params.dayOfWeek);
			spannableDay.setSpan(new ForegroundColorSpan(colorDayOfWeek), 0, params.dayOfWeek.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			title.setText(new SpannedString(TextUtils.concat(spannableDate, " ", spannableDay)));
		} else  {
			if(!game.isLeaderboardGame()) {
				title.setText(game.title);
			}
		}
	}

	/**
	 * The clock's second argument is true only outside the guide tab and outside details mode.
	 */
	protected void setTop(Game game) {
		gameClock.setText(game.getFormattedGameClock(Game.GAMECLOCK_TYPE.SHORT, !params.isGuideTab && !params.isDetails));
		league.setText(game.getLeagueDisplayName());
	}

	/**
	 * With no default broadcast the call sign is cleared, so no value from a recycled cell
	 * remains.
	 */
	protected void setTvAndOnlineIcons(Game game) {
		GameDataModel.BroadCast broadCast = game.getDefaultBroadCast();
		tvCallSign.setText(broadCast == null ? "" : broadCast.callsign);
	}

	/**
	 * Only visible rows get the extra padding and a click handler; the handler reports the game
	 * and row given here rather than reading mGame.
	 */
	private void setTeamHeightForTeamDetails(RelativeLayout rl, final Game game, final int rowPos) {
		if(null != rl && rl.getVisibility() == View.VISIBLE) {
			rl.setPadding(rl.getPaddingLeft(), gameDetailsPadding, rl.getPaddingRight(), gameDetailsPadding);

			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != mListener) {
						mListener.onItemRowSelected(game, rowPos);
					}
				}
			});
		}
	}

	/**
	 * Starts from the theme's football icon and switches to the red one for the two
	 * scoring-position states, whatever the theme.
	 */
	private int getPossessionResId(String state){
		int resID =0;
		if(AddisonLibApp.getApp().isDarkTheme()){
			resID = R.drawable.football_white;
		}
		else {
			resID = R.drawable.football_black;
		}
		switch (state){
			case "scoring_position_nfl":
			case "scoring_position_ncaaf":
			resID = R.drawable.football_red;
			break;
		}
		return resID;
	}
	/**
	 * Picks the serving icon by the app theme: the dark-theme drawable for a dark theme, otherwise
	 * the light one.
	 */
	private int getServingResId(String state){
		int resID = 0;
        if(AddisonLibApp.getApp().isDarkTheme()){
            resID = R.drawable.tennis_serving_theme_dark;
        }
        else {
            resID = R.drawable.tennis_serving_theme_light;
        }
		return resID;
	}

	/**
	 * Odds show only when enabled, before the game starts, for non-leaderboard games that have
	 * odds data; index 0 goes to the first row and index 1 to the second.
	 */
	private void setOddsData(Game game) {
		int visibility =  (params.oddsEnabled && game.status == 0
				&& !game.isLeaderboardGame() && game.odds_data != null) ? View.VISIBLE : View.GONE;

		firstTeamOdds.setVisibility(visibility);
		secondTeamOdds.setVisibility(visibility);

		if (visibility == View.VISIBLE) {
			String[] odds = game.getFormattedOddsData();
			firstTeamOdds.setText(odds[0]);
			secondTeamOdds.setText(odds[1]);
		}
	}


	/**
	 * Appends two spaces and the pitcher's name to whatever setRecordsData left, and shows both
	 * record views before the game starts even if setRecordsData hid them. Example: "10-5" becomes
	 * "10-5  Name", and empty text becomes "  Name".
	 */
	private void setPitcherMatchupData(Game game, boolean recordsVisitedBefore) {
		if(game.status == 0 && recordsVisitedBefore){
			firstTeamRecord.setVisibility(View.VISIBLE);
			secondTeamRecord.setVisibility(View.VISIBLE);

			String[] pitchersNames = game.getPitchersMatchupsNames();
			CharSequence c1 = android.text.TextUtils.concat(firstTeamRecord.getText(), "  ", pitchersNames[0]);
			firstTeamRecord.setText(c1);

			CharSequence c2 = android.text.TextUtils.concat(secondTeamRecord.getText() , "  ", pitchersNames[1]);
			secondTeamRecord.setText(c2);
		}
	}

	private void setRecordsData(Game game, boolean recordsVisitedBefore) {
		// Unlike most other steps this checks only the data model's spoiler rule and ignores
		// params.showSpoilers.
		int visibility =  (recordsVisitedBefore && GameDataModel.okToShowSpoiler(game)) ? View.VISIBLE : View.GONE;

		firstTeamRecord.setVisibility(visibility);
		secondTeamRecord.setVisibility(visibility);

		if (visibility == View.VISIBLE) {
			String[] records = game.getFormattedRecordsData();
			firstTeamRecord.setText(records[0]);
			secondTeamRecord.setText(records[1]);
		} else {
			// Cleared when hidden so the pitcher step appends to empty text rather than to an
			// older record.
			firstTeamRecord.setText("");
			secondTeamRecord.setText("");
		}
	}

	/**
	 * Each view is null-checked, so this works whichever of the views the layout provides.
	 */
	public void resetViews() {
		if (null != mPreGameContentLayout) mPreGameContentLayout.setVisibility(View.GONE);
		if (null != mGameContentLayout) mGameContentLayout.setVisibility(View.GONE);
		if (null != lineGraph) lineGraph.setVisibility(View.GONE);
		if (null != leaderboardTournamentName) leaderboardTournamentName.setVisibility(View.GONE);
		if (null != aggregateScore) aggregateScore.setVisibility(View.GONE);
		if (null != firstTeamLogo) firstTeamLogo.setVisibility(View.GONE);
		if (null != secondTeamLogo) secondTeamLogo.setVisibility(View.GONE);
		if (null != thirdTeamLogo) thirdTeamLogo.setVisibility(View.GONE);
		if (null != headline) headline.setVisibility(View.GONE);
		if (null != lineGraph) lineGraph.setVisibility(View.GONE);
		if (null != headline) headline.setVisibility(View.GONE);
		if (null != thirdScore) thirdScore.setVisibility(View.GONE);
		if (null != firstPossessionIcon) firstPossessionIcon.setVisibility(View.GONE);
		if (null != secondPossessionIcon) secondPossessionIcon.setVisibility(View.GONE);
		if (null != guideGloss) guideGloss.setVisibility(View.GONE);
		if (null != tvIcon) tvIcon.setVisibility(View.GONE);
		if (null != onlineIcon) onlineIcon.setVisibility(View.GONE);
		if (null != rating) rating.setVisibility(View.GONE);
	}

	//region bracket cell data
	public void bindView(BracketDataModel.CellData game){
		mView.setOnClickListener(null);

		rating.setVisibility(View.GONE);

		//Get League id
		League league = AddisonLibApp.getApp().getLeagueById(game.league_id);
		String leagueName = league != null ? league.shortName : "";

		//Get Sport information
		Sport sport = AddisonLibApp.getApp().getSportById(game.sport_id);

		int team1Index = 0;
		int team2index = 1;
		// A sport with teamOrder 1 swaps the indexes, so data index 1 fills the first row.
		if(sport != null && sport.teamOrder == 1){
			team1Index = 1;
			team2index = 0;
		}

		//setTopBlock
		this.league.setText(leagueName);
		gameClock.setText("");

		mPreGameContentLayout.setVisibility(View.GONE);
		mGameContentLayout.setVisibility(View.VISIBLE);

		mDefaultTeamsLayout.setVisibility(View.VISIBLE);
		mLeaderboardTeamsLayout.setVisibility(View.GONE);

		firstRow.setVisibility(View.VISIBLE);

		secondRow.setVisibility(View.VISIBLE);
		firstTeamName.setVisibility( View.VISIBLE);
		secondTeamName.setVisibility(View.VISIBLE);


		// Team names
		String team1NameHtml;
		String team2NameHtml;

		//Get short team name or the normal name
		if(!LibHelper.isEmpty(game.teams.short_names[team1Index])) {
			team1NameHtml = game.teams.short_names[team1Index];
		} else {
			team1NameHtml = game.teams.names[team1Index];
		}
		if(!LibHelper.isEmpty(game.teams.short_names[team2index])){
			team2NameHtml = game.teams.short_names[team2index];
		} else {
			team2NameHtml = game.teams.names[team2index];
		}

		firstTeamName.setText(team1NameHtml);
		secondTeamName.setText(team2NameHtml);

		//Title
		title.setText(game.title);

		tvIcon.setVisibility(View.GONE);
		onlineIcon.setVisibility(View.GONE);
		aggregateScore.setVisibility(View.GONE);
		gameFavorite.setVisibility(View.GONE);

		firstTeamLogo.setVisibility(View.GONE);
		secondTeamLogo.setVisibility(View.GONE);

		headline.setVisibility(View.GONE);

		String logo_url1 = LibHelper.isEmpty(game.teams.logo_urls) ? "" : AddisonLibApp.getApp().getLogoUrl(game.teams.logo_urls[team1Index]);
		String logo_url2 = LibHelper.isEmpty(game.teams.logo_urls) ? "" : AddisonLibApp.getApp().getLogoUrl(game.teams.logo_urls[team2index]);

		//Logos
		if(!LibHelper.isEmpty(logo_url1) && !LibHelper.isEmpty(logo_url2)){
			firstTeamLogo.setVisibility(View.VISIBLE);
			secondTeamLogo.setVisibility(View.VISIBLE);
		}
		if(!LibHelper.isEmpty(logo_url1)) {
			NetworkImageManager.getInstance().setImage(firstTeamLogo, logo_url1);
		}

		if(!LibHelper.isEmpty(logo_url2)) {
			NetworkImageManager.getInstance().setImage(secondTeamLogo, logo_url2);
		}

		//check for rankings
		String rank1 = LibHelper.isEmpty(game.teams.rankings) ? null : game.teams.rankings[team1Index];
		String rank2 = LibHelper.isEmpty(game.teams.rankings) ? null : game.teams.rankings[team2index];

		// Same rank rule as for games, but without the trailing space: "5" gives "5" followed by
		// two spaces and the name.
		if (!LibHelper.isEmpty(rank1) &&
				(!TextUtils.isDigitsOnly(rank1) || Integer.valueOf(rank1) > 0)) {
			SpannableString rank = new SpannableString(String.valueOf(rank1));
			int color = ContextCompat.getColor(AddisonLib.getAppContext(), R.color.game_cell_rank_color);
			rank.setSpan(new ForegroundColorSpan(color), 0, rank.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			rank.setSpan( new RelativeSizeSpan(0.85f), 0, rank.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			SpannableString name = new SpannableString(team1NameHtml);

			firstTeamName.setText(new android.text.SpannableString(android.text.TextUtils.concat(
					rank, "  ", name)));
		}

		if (!LibHelper.isEmpty(rank2) &&
				(!TextUtils.isDigitsOnly(rank2) || Integer.valueOf(rank2) > 0)) {
			SpannableString rank = new SpannableString(String.valueOf(rank2));
			int color = ContextCompat.getColor(AddisonLib.getAppContext(), R.color.game_cell_rank_color);
			rank.setSpan(new ForegroundColorSpan(color), 0, rank.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			rank.setSpan( new RelativeSizeSpan(0.85f), 0, rank.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			SpannableString name = new SpannableString(team2NameHtml);

			secondTeamName.setText(new android.text.SpannableString(android.text.TextUtils.concat(
					rank, "  ", name)));
		}
		
		// if showing team favorites, we will put a star next to the team that is favorited
		boolean team1StarVisible = hasTeamFavorite(game, team1Index);
		boolean team2StarVisible = hasTeamFavorite(game, team2index);

		// -1 means no score. Scores are written only when both are present, with three trailing
		// spaces; the catch covers a scores array too short for the indexes.
		int score1 = -1;
		int score2 = -1;
		try {
			if (!LibHelper.isEmpty(game.teams.scores)) {
				score1 = game.teams.scores[team1Index] == null ? -1 : game.teams.scores[team1Index];
				score2 = game.teams.scores[team2index] == null ? -1 : game.teams.scores[team2index];

				if(score1 > -1 && score2 > -1){
					firstScore.setText(Integer.toString(score1) + "   ");
					secondScore.setText(Integer.toString(score2) + "   ");
				}
			}
		}  catch (Exception e) {
			Log.e("::AddisonLib::", "Exception in bindView for bracket cell data: " + e);
		}

		// Each row is compared with its opponent. Example: 3 and 1 style row 0 as winner and row 1
		// as loser; 2 and 2 style both as winners; no scores (-1 and -1) give the winning text
		// style.
		applyHighlightToRow(0, score1, score2);
		applyHighlightToRow(1, score2, score1);



		if (itemView.getContext().getResources().getBoolean(R.bool.game_cell_teams_different_favorite_color)) {
			int colorResId = ContextCompat.getColor(itemView.getContext(), R.color.game_cell_favorite_team_color);
			if (team1StarVisible) {
				firstTeamName.setTextColor(colorResId);
			}
			if (team2StarVisible) {
				secondTeamName.setTextColor(colorResId);
			}
		}
		firstTeamFavorite.setVisibility(team1StarVisible ? View.VISIBLE : View.INVISIBLE);
		secondTeamFavorite.setVisibility(team2StarVisible ? View.VISIBLE : View.INVISIBLE) ;
	}
	/**
	 * Hides the header title and the footer parts that bindView does not fill; it is a separate
	 * call from bindView.
	 */
	public void hideDataForBracket(){
		title.setVisibility(View.GONE);
		aggregateScore.setVisibility(View.GONE);
		lineGraph.setVisibility(View.GONE);
		headline.setVisibility(View.GONE);
		rating.setVisibility(View.GONE);
	}
	/**
	 * Any null along teams or ids yields false instead of an exception.
	 */
	private boolean hasTeamFavorite(BracketDataModel.CellData game, int pos) {
		try {
			int teamId = game.teams.ids[pos];
			return AddisonLibApp.getApp().getFavoriteTeamByTeamId(teamId) != null;
		} catch (NullPointerException e) {
			return false;
		}
	}
	/**
	 * Also forces the row visible; an index other than 0 or 1 leaves the list empty, so nothing is
	 * styled.
	 */
	private void applyHighlightToRow(int rowIndex, int scoreUser, int scoreOpponent) {
		ArrayList<CustomTextView> views1 = new ArrayList<>();
		RelativeLayout rowLayout = null;
		switch (rowIndex) {
			case 0:
				rowLayout = firstRow;
				views1.add(firstTeamName);
				views1.add(firstScore);
				break;
			case 1:
				rowLayout = secondRow;
				views1.add(secondTeamName);
				views1.add(secondScore);
				break;
		}

		for(CustomTextView te: views1){
			if(null != rowLayout) {
				rowLayout.setVisibility(View.VISIBLE);
				int winnerResId;
				int font =  R.style.game_cell_losing_row;
				// Ties count as wins because of ">=", so both rows of a level game use the winning
				// style.
				if(scoreUser==-1 && scoreOpponent ==-1){
					winnerResId= R.drawable.bg_looser;
					font = R.style.game_cell_winning_row;
				}
				else if(scoreUser >= scoreOpponent ){
					winnerResId= R.drawable.bg_winner;
					font = R.style.game_cell_winning_row;
				}else {
					winnerResId= R.drawable.bg_looser;
				}
				setBackground(rowLayout, winnerResId);
				te.setTextStyle(font);
			}
		}
	}
	//endregion

	public static class Params {
		/**
		 * Compared with the two pre-game constants to choose pre-game styling.
		 */
		protected int cellType;
		/**
		 * User override that shows scores, headline and leaderboard rows even when the data
		 * model's own spoiler rule does not allow them.
		 */
		protected boolean showSpoilers;
		/**
		 * Turns on wrapped headlines, the date header, the details text styles and the clickable
		 * team rows.
		 */
		protected boolean isDetails;
		protected boolean isGuideTab;
		protected String gameDate;
		protected String dayOfWeek;
		protected int position;

		protected boolean oddsEnabled;
		protected boolean recordsEnabled;

		public Params setPosition(int pos) {
			position = pos;
			return this;
		}

		public Params setCellType(int cellType) {
			this.cellType = cellType;
			return this;
		}

		public Params setShowSpoilers(boolean showSpoilers) {
			this.showSpoilers = showSpoilers;
			return this;
		}

		public Params setOddsEnabled(boolean oddsEnabled) {
			this.oddsEnabled = oddsEnabled;
			return this;
		}

		public Params setRecordsEnabled(boolean recordsEnabled) {
			this.recordsEnabled = recordsEnabled;
			return this;
		}

		public Params setDetails(boolean details) {
			isDetails = details;
			return this;
		}

		public Params setGameDate(String gameDate) {
			this.gameDate = gameDate;
			return this;
		}

		public Params setDayOfWeek(String dayOfWeek) {
			this.dayOfWeek = dayOfWeek;
			return this;
		}

		public Params setGuideTab(boolean guideTab) {
			isGuideTab = guideTab;
			return this;
		}
	}
}
