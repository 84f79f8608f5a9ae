/*
 * Shows a game cell that also lists draft picks. The constructor inflates a stub whose children
 * each become a DraftView row, and prepares a measuring Paint and theme text colors. The public
 * bind sets the click listener and the shared cell parts, shows the round, and then calls the
 * private bind. The private bind indexes teams by id, sizes three text columns from the longest
 * values, and binds each row to the pick at the same index. Rows beyond the available picks get
 * null and show empty.
 */
package com.zalsavan.libaddison.views.holders.game;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.LeagueDraftDataItem;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.stylable.CustomTextView;
import com.zalsavan.libaddison.views.stylable.CustomTypeface;

import java.util.ArrayList;
import java.util.List;

public class DraftGameCellViewHolder extends GameCellViewHolder {
    private List<DraftView> draftViews;
    /**
     * Widths for the rank, position and school columns, shared by all rows. They are set before
     * any row binds and keep their earlier values when a draft has no pick list.
     */
    private float[] columns;
    private Paint paintCompat;
    @ColorInt
    private int textColorPrimary;
    @ColorInt
    private int textColorSecondary;

    public DraftGameCellViewHolder(View v) {
        super(v, true);
        columns = new float[3];

        ViewStub draftGameCellViewStub = (ViewStub) itemView.findViewById(R.id.draft_game_cell);
        ViewGroup draftGameCellView = (ViewGroup) draftGameCellViewStub.inflate();
        draftGameCellView.setVisibility(View.VISIBLE);
        draftViews = new ArrayList<>();
        // The number of rows is fixed by the inflated layout, not by the data.
        for (int i = 0; i < draftGameCellView.getChildCount(); i++) {
            draftViews.add(new DraftView(draftGameCellView.getChildAt(i)));
        }

        paintCompat = new Paint();
        paintCompat.setTypeface(CustomTypeface.PRIMARY_NEW_REGULAR.getTypeface());
        // Used only to measure column text, not to draw it.
        paintCompat.setTextSize(15f);

        // Index 0 is the primary color and index 1 the secondary; each falls back to black if the
        // theme lacks it.
        int[] attrs = new int[] { R.attr.textColorPrimary, R.attr.textColorSecondary};
        TypedArray ta = v.getContext().getTheme().obtainStyledAttributes(attrs);
        textColorPrimary = ta.getColor(0, Color.BLACK);
        textColorSecondary = ta.getColor(1, Color.BLACK);
        ta.recycle();
    }

    /**
     * The click listener is replaced on every bind because the holder is recycled. If the game has
     * no draft, the rows are cleared after the common cell parts are set.
     */
    @Override
    public void bindViewHolder(final Game game, final IClickListener _listener, final Params params) {
        mView.setOnClickListener(null);
        this.params = params;
        mListener = _listener;
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onItemSelected(game);
            }
        });

        // check if score is to be sent or not
        if (!this.params.showSpoilers) {
            GameDataModel.okToShowSpoiler(game);
        }

        setTvAndOnlineIcons(game);
        setTop(game);
        setGameTitle(game);

        // Hidden first so a recycled holder does not keep an old round label.
        aggregateScore.setVisibility(View.GONE);
        if(game.draft == null) {
            // Rows get the team-details listener only in details mode.
            bindViewHolder(game, (LeagueDraftDataItem) null, !params.isDetails ? null : _listener);
            return;
        }
        // status 1: game in progress
        if (game.status == 1 && game.draft.display_round != null) {
            aggregateScore.setVisibility(View.VISIBLE);
            aggregateScore.setText("Round " + game.draft.display_round);
        }
        bindViewHolder(game, game.draft, !params.isDetails ? null : _listener);
    }

    private void bindViewHolder(final Game game, LeagueDraftDataItem draft, final IClickListener _listener) {
        // Keyed by team id; if two teams share an id, the later one wins.
        final SparseArray<LeagueDraftDataItem.Team> teams = new SparseArray<>();
        if (draft != null && draft.teams != null) {
            for (LeagueDraftDataItem.Team team : draft.teams) {
                teams.put(team.id, team);
            }
        }

        if (draft != null && draft.draft != null) {
            // Chosen by string length, e.g. numbers 9, 12 and 105 give "105"; on a tie the first
            // stays. The width adds 5 on each side.
            String maxNo = "";
            for (int i = 0; i < draft.draft.size(); i++) {
                Integer round = draft.draft.get(i).number;
                if (round != null && round.toString().length() > maxNo.length()) {
                    maxNo = round.toString();
                }
            }
            columns[0] = paintCompat.measureText(maxNo) + 5f + 5f;

            String maxPos = "";
            for (int i = 0; i < draft.draft.size(); i++) {
                // A null position counts as empty.
                String position = draft.draft.get(i).position != null ? draft.draft.get(i).position : "";
                if (position.length() > maxPos.length()) {
                    maxPos = position;
                }
            }
            columns[1] = paintCompat.measureText(maxPos) + 5f + 5f;

            String maxSchool = "";
            for (int i = 0; i < draft.draft.size(); i++) {
                String school = draft.draft.get(i).college_name != null ? draft.draft.get(i).college_name : "";
                if (school.length() > maxSchool.length()) {
                    maxSchool = school;
                }
            }
            columns[2] = paintCompat.measureText(maxSchool) + 5f + 5f;
        }

        for (int i = 0; i < draftViews.size(); i++) {
            // Null when the row index is past the last pick.
            final LeagueDraftDataItem.Draft d = draft != null && draft.draft != null && i < draft.draft.size() ? draft.draft.get(i) : null;
            // A null team_id is looked up as -1, which finds no team unless a team has id -1.
            final LeagueDraftDataItem.Team team = d != null ? teams.get(d.team_id == null ? -1 : d.team_id, null) : null;
            draftViews.get(i).bindData(game, d, team);
            if (_listener != null) {
                draftViews.get(i).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a row with no team does nothing.
                        if (team != null) {
                            int leagueId = game.leagueId;
                            int leagueGroupId = -1;
                            // Uses the first league group id, or -1 when there is none.
                            if (!LibHelper.isEmpty(game.leagueGroupIds))
                                leagueGroupId = game.leagueGroupIds.get(0);
                            _listener.onTeamDetailsSelected(team.id, leagueId, leagueGroupId, true, 5);
                        }
                    }
                });
            }
        }
    }

    /**
     * Inner, not static, so it can read the outer holder's column widths and text colors.
     */
    class DraftView extends RecyclerView.ViewHolder {
        ImageView favoriteLogo;
        NetworkImageView teamLogo;
        CustomTextView teamRank;
        CustomTextView playerName;
        CustomTextView position;
        CustomTextView school;
        CustomTextView tradeInfo;

        DraftView(View itemView) {
            super(itemView);
            favoriteLogo = (ImageView) itemView.findViewById(R.id.team_favorite_icon);
            teamLogo = (NetworkImageView) itemView.findViewById(R.id.team_logo);
            teamRank = (CustomTextView) itemView.findViewById(R.id.team_ranking);
            playerName = (CustomTextView) itemView.findViewById(R.id.player_name);
            position = (CustomTextView) itemView.findViewById(R.id.player_position);
            school = (CustomTextView) itemView.findViewById(R.id.player_school);
            tradeInfo = (CustomTextView) itemView.findViewById(R.id.trade_info);
        }

        void bindData(Game game, LeagueDraftDataItem.Draft draft, LeagueDraftDataItem.Team team) {
            teamRank.setWidth(LibHelper.pxFromDp(columns[0]));
            // An on-the-clock row blanks position and school, so both shrink to 10 dp.
            if (draft != null && draft.on_the_clock != null && draft.on_the_clock) {
                position.setWidth(LibHelper.pxFromDp(10f));
                school.setWidth(LibHelper.pxFromDp(10f));
            } else {
                position.setWidth(LibHelper.pxFromDp(columns[1]));
                school.setWidth(LibHelper.pxFromDp(columns[2]));
            }

            // INVISIBLE rather than GONE keeps the space so rows stay aligned.
            favoriteLogo.setVisibility(
                    team != null && AddisonLibApp.getApp().getFavoriteTeamByTeamId(team.id) != null
                            ? View.VISIBLE : View.INVISIBLE);

            teamLogo.setVisibility(team != null ? View.VISIBLE : View.INVISIBLE);
            if (team != null) {
                NetworkImageManager.getInstance().setImage(teamLogo,
                        AddisonLibApp.getApp().getLogoUrl(team.logo_url));
            }

            teamRank.setText(draft == null || draft.number == null ? "" : String.valueOf(draft.number));

            // Reset on every bind because a recycled row may still carry the secondary color.
            playerName.setTextColor(textColorPrimary);
            if (draft != null && draft.on_the_clock != null && draft.on_the_clock) {
                playerName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.on_clock_icon_light,
                        0, 0, 0);
                playerName.setCompoundDrawablePadding(LibHelper.pxFromDp(4f));
                playerName.setText("ON THE CLOCK");
                position.setText("");
                school.setText("");
            } else {
                playerName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                String name = draft == null ? "" : draft.getFullName();
                // A pick with no player name falls back to the team name, shown in the secondary
                // color unless the game has not started.
                if (LibHelper.isEmpty(name) && team != null) {
                    name = team.name;
                    // status 0: game not started yet
                    if (game.status != 0)
                        playerName.setTextColor(textColorSecondary);
                }
                playerName.setText(name);

                position.setText(draft == null ? "" : draft.position);
                school.setText(draft == null ? "" : draft.college_name);
            }

            // Callout text is wrapped in parentheses, e.g. "from trade" becomes "(from trade)";
            // without it the line is hidden.
            tradeInfo.setVisibility(draft == null || draft.callout_text == null ? View.GONE : View.VISIBLE);
            tradeInfo.setText(draft == null || draft.callout_text == null ? "" : "(" + draft.callout_text + ")");
        }
    }
}
