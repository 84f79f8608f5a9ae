/*
 * Fills a player card view from a PlayerDataModel: the headshot, the first team's logo, a name
 * line with team, jersey number and position, an optional injury line, and a two-column stats
 * table. The constructor looks up every child view once, and bindView then writes into them,
 * rebuilding the table from scratch on each call. Stats are laid out two per TableRow, each cell a
 * name label above a value with an optional flag image. The loading view is hidden only once
 * binding gets past its early returns.
 */
package com.zalsavan.libaddison.views.util.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.model.player.PlayerCardData;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.stylable.CustomTextView;

/**
 * Helper class to bind data to player view
 */
public class PlayerViewHelper {
    private TableLayout tableLayout;
    private CustomTextView playerName;
    private NetworkImageView headShot;
    private NetworkImageView teamLogo;
    private View headShotContainer;
    private CustomTextView injuryTv;
    private View loadingView;
    private LinearLayout injuryContainer;

    /**
     * With a null itemView every field stays null, and bindView then returns at its first check
     * without touching anything.
     */
    public PlayerViewHelper(View itemView) {
        if (itemView != null) {
            headShot = (NetworkImageView) itemView.findViewById(R.id.player_iv_head_shot);
            teamLogo = (NetworkImageView) itemView.findViewById(R.id.player_iv_team_logo);
            tableLayout = (TableLayout) itemView.findViewById(R.id.player_tb_stats);
            injuryTv = (CustomTextView) itemView.findViewById(R.id.player_tv_injury);
            playerName = (CustomTextView) itemView.findViewById(R.id.player_tv_name);
            headShotContainer = itemView.findViewById(R.id.player_fl_team_logo);
            loadingView = itemView.findViewById(R.id.player_loading);
            injuryContainer = (LinearLayout) itemView.findViewById(R.id.player_injury_container);
        }
    }


    /***
     * Binds player modal to the player view. The method would modify the headshot of the player, team logo, set no of column, row, name and other details
     * @param data: player stats to be loaded
     */
    public void bindView(PlayerCardData.PlayerDataModel data) {
        // Each early return leaves the loading view as it was.
        if (tableLayout == null || data == null) {
            return;
        }
        if (data.player == null) {
            return;
        }
        // The headshot container is shown whenever a player is present.
        headShotContainer.setVisibility(View.VISIBLE);
        NetworkImageManager.getInstance().setImage(headShot, data.player.headshot_url);
        // Only the first team in data.teams is used, for both the logo and the name prefix.
        if (!LibHelper.isEmpty(data.teams)) {
            NetworkImageManager.getInstance().setImage(teamLogo, AddisonLibApp.getApp().getLogoUrl(data.teams.get(0).logo_url));
        }
        // Old rows are removed so that repeated binds don't stack tables.
        tableLayout.removeAllViews();
        String name = "";
        if (!LibHelper.isEmpty(data.teams)) {
            name = data.teams.get(0).short_name.toUpperCase();
        }
        // Example: short_name "bos", number "12" and position "C" give "BOS    #12  C". A number
        // such as "12A" is not digits-only and is left out.
        if (!LibHelper.isEmpty(data.player.number) && TextUtils.isDigitsOnly(data.player.number)) {
            name += "    #" + data.player.number;
        }
        name += "  " + data.player.position;
        playerName.setText(name);
        // A non-null status shows "code description" in the injury container; a null status hides
        // the container.
        if (data.player.status != null) {
            injuryContainer.setVisibility(View.VISIBLE);
            injuryTv.setText(data.player.status.code + " " + data.player.status.description);
        } else {
            injuryContainer.setVisibility(View.GONE);
        }

        Context context = tableLayout.getContext();
        PlayerCardData.Player player = data.player;
        if (player != null && !LibHelper.isEmpty(player.player_data)) {
            // Each pass consumes two entries, one through the extra i++ inside the body and one
            // through the loop's own. So 5 entries make rows (0,1), (2,3) and (4), and the last
            // row has a single cell.
            for (int i = 0; i < player.player_data.size(); i++) {
                TableRow row = new TableRow(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(0, LibHelper.pxFromDp(10), 0, LibHelper.pxFromDp(10));
                PlayerCardData.PlayerData playerData1 = player.player_data.get(i);

                // Each cell is a vertical stack: the upper-cased stat name, then a horizontal row
                // with the optional flag and the value, which is at least 20 dp high.
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                CustomTextView playerDataName = new CustomTextView(context);
                playerDataName.setText(playerData1.name.toUpperCase());
                playerDataName.setTextStyle(R.style.player_view_header_text);

                LinearLayout nameValue = new LinearLayout(context);
                nameValue.setOrientation(LinearLayout.HORIZONTAL);
                nameValue.setGravity(Gravity.CENTER_VERTICAL);

                CustomTextView playerDataValue = new CustomTextView(context);
                playerDataValue.setTextStyle(R.style.player_view_header_value_text);
                playerDataValue.setText(playerData1.value);
                playerDataValue.setMinimumHeight(LibHelper.pxFromDp(20));
                playerDataValue.setGravity(Gravity.CENTER_VERTICAL);
                // The flag, when present, is added before the value so it sits to the value's
                // left, 20 dp square with a 5 dp gap.
                if (!LibHelper.isEmpty(playerData1.flag_url)) {
                    NetworkImageView flagImage = new NetworkImageView(context);
                    nameValue.addView(flagImage);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LibHelper.pxFromDp(20), LibHelper.pxFromDp(20));
                    layoutParams.setMargins(0, 0, LibHelper.pxFromDp(5), 0);
                    flagImage.setLayoutParams(layoutParams);
                    NetworkImageManager.getInstance().setImage(flagImage, playerData1.flag_url);
                }
                nameValue.addView(playerDataValue);

                linearLayout.addView(playerDataName);
                linearLayout.addView(nameValue);
                row.addView(linearLayout);

                i++;
                if (i < player.player_data.size()) {
                    PlayerCardData.PlayerData playerData2 = player.player_data.get(i);
                    linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    playerDataName = new CustomTextView(context);
                    playerDataName.setText(playerData2.name.toUpperCase());
                    playerDataName.setTextStyle(R.style.player_view_header_text);
                    // Second-column text and flags get 15 px of left padding or margin to separate
                    // them from the first column.
                    playerDataName.setPadding(15, 0, 0, 0);

                    playerDataValue = new CustomTextView(context);
                    playerDataValue.setPadding(15, 0, 0, 0);
                    playerDataValue.setMinimumHeight(LibHelper.pxFromDp(20));
                    playerDataValue.setGravity(Gravity.CENTER_VERTICAL);
                    playerDataValue.setText(playerData2.value);
                    playerDataValue.setTextStyle(R.style.player_view_header_value_text);

                    nameValue = new LinearLayout(context);
                    nameValue.setOrientation(LinearLayout.HORIZONTAL);
                    nameValue.setGravity(Gravity.CENTER_VERTICAL);

                    if (!LibHelper.isEmpty(playerData2.flag_url)) {
                        NetworkImageView flagImage = new NetworkImageView(context);
                        nameValue.addView(flagImage);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LibHelper.pxFromDp(20), LibHelper.pxFromDp(20));
                        layoutParams.setMargins(15, 0, LibHelper.pxFromDp(5), 0);
                        flagImage.setLayoutParams(layoutParams);
                        NetworkImageManager.getInstance().setImage(flagImage, playerData2.flag_url);
                    }
                    nameValue.addView(playerDataValue);

                    linearLayout.addView(playerDataName);
                    linearLayout.addView(nameValue);
                    row.addView(linearLayout);
                }
                tableLayout.addView(row);
            }
            // The column count is read from the first row. It has two cells whenever there are at
            // least two entries, or one otherwise. Every column may stretch and shrink, so the
            // cells share the table width.
            int count = ((TableRow) tableLayout.getChildAt(0)).getChildCount();
            for (int i = 0; i < count; i++) {
                tableLayout.setColumnStretchable(i, true);
                tableLayout.setColumnShrinkable(i, true);
            }
        }

        // Reached whenever a player is present, whether or not there were stats.
        loadingView.setVisibility(View.GONE);
    }
}
