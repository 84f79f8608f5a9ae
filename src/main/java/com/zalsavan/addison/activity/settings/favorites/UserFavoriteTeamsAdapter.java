/*
 * Shows a list of favorite items followed by one extra footer row, which holds a "no favorites"
 * message and an add button that calls the overridable onAddFavorites hook. getItemCount adds one
 * to the list size, getItemViewType marks the last position as type 0, and the view holder uses
 * that type to show either the footer part or the item part of the shared row layout and to look
 * up only that part's views. onBindViewHolder fills item rows with a title, a subtitle, an
 * enabled-alert count, a game time and a remote logo. removeItem deletes a favorite from both the
 * stored preferences and the list.
 */
package com.zalsavan.addison.activity.settings.favorites;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;
import com.zalsavan.libaddison.network.NetworkImageManager;

import java.util.List;

public class UserFavoriteTeamsAdapter extends RecyclerView.Adapter<UserFavoriteTeamsAdapter.UserFavoriteTeamVH> {
    /**
     * Holds the caller's list itself; update swaps the reference without calling any notify
     * method, and removeItem changes this same list.
     */
    private List<FavoriteItem> favoriteTeams;
    private ItemClickListener itemClickListener;
    /**
     * One of the UserFavoritesActivity OPTION_* values; it picks the footer message, whether the
     * add button shows and whether item subtitles show.
     */
    private int option;
    /**
     * Theme colors read once in the constructor; bind turns them into hex strings for game names,
     * so 0xFF000000 becomes "ff000000".
     */
    @ColorInt
    private int primaryColor;
    @ColorInt
    private int secondaryColor;

    public UserFavoriteTeamsAdapter(List<FavoriteItem> teamModels, int option, Context context) {
        this.favoriteTeams = teamModels;
        this.option = option;

        // Index 0 and 1 of the TypedArray follow the order of this attribute array, and black is
        // used when the theme lacks an attribute.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                new int[] {
                        R.attr.textColorPrimary,
                        R.attr.textColorSecondary
                });

        primaryColor = a.getColor(0, Color.BLACK);
        secondaryColor = a.getColor(1, Color.BLACK);
        a.recycle();

    }


    @Override
    public UserFavoriteTeamVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type goes to the holder because the holder shows one part of the shared layout
        // and caches views based on it.
        return new UserFavoriteTeamVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_favorite_teams, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(final UserFavoriteTeamVH holder, final int position) {

        // The last row is the "no data / add" footer
        if (position == getItemCount() - 1) {
            // The footer sits at position 0 only when the list is null or empty, so the message
            // shows only then.
            holder.noDataView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        } else {
            FavoriteItem item = favoriteTeams.get(position);
            String title = item.getFavoriteName();
            String subTitle = item.getFavoriteSubTitle();
            // Hidden on every bind so a recycled holder does not keep a time from an earlier game
            // row.
            holder.timeTv.setVisibility(View.GONE);
            String logoUrl = item.getLogoUrl();

            // Type 4 items are resolved to a game through App; the title is replaced with the game
            // name built from the theme colors, and the game's date is shown.
            if (item.type == 4) {
                GameDataModel game = App.getApp().getGameById(item.id);
                title = game.getGameName(Integer.toHexString(primaryColor), Integer.toHexString(secondaryColor), false);
                holder.timeTv.setText(game.getFormattedDate());
                holder.timeTv.setVisibility(View.VISIBLE);

            }


            if (!Helper.isEmpty(title)) {
                // Titles are parsed as HTML, which lets game names carry markup.
                holder.titleTV.setText(Html.fromHtml(title));
                holder.titleTV.setVisibility(View.VISIBLE);
            } else
                holder.titleTV.setVisibility(View.GONE);

            if (!Helper.isEmpty(subTitle)) {
                holder.subTitleTv.setText(subTitle);
                holder.subTitleTv.setVisibility(View.VISIBLE);
            } else
                holder.subTitleTv.setVisibility(View.GONE);

            // Counts how many of the six alert flags are on; with only scoring_plays and
            // game_start set this gives 2, and a null alert gives 0.
            int alerts = 0;
            FavAlertStorageModel alert = item.alert;
            if (alert != null) {
                alerts += (alert.scoring_plays ? 1 : 0);
                alerts += (alert.game_excitement ? 1 : 0);
                alerts += (alert.game_updates ? 1 : 0);
                alerts += (alert.game_reminder ? 1 : 0);
                alerts += (alert.game_recap ? 1 : 0);
                alerts += (alert.game_start ? 1 : 0);

            }

            // Both branches pass the same context; only the color resource changes, tint color
            // when any alert is on and the inactive color otherwise.
            int color = ContextCompat.getColor(alerts > 0 ? holder.alertsImage.getContext() : holder.alertsImage.getContext(), alerts > 0 ? R.color.app_tint_color : R.color.footer_inactive_tab_color);
            holder.alertsImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            if (alerts > 0) {
                holder.alertsCount.setText(String.valueOf(alerts));
            } else {
                // Set to empty text so a recycled row does not show an old count.
                holder.alertsCount.setText("");
            }

            if (Helper.isEmpty(logoUrl)) {
                holder.logoImage.setVisibility(View.GONE);
            } else {
                holder.logoImage.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance().setImage(holder.logoImage, logoUrl);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the footer and 1 is a data row, matching the check in the holder constructor.
        return position == getItemCount() - 1 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // A null list still yields 1, so the footer always has a row.
        int dataCount = 0;
        if (favoriteTeams != null) {
            dataCount = favoriteTeams.size();
            dataCount += 1;
        } else
            dataCount = 1;
        return dataCount;
    }

    public void update(List<FavoriteItem> teamModels) {
        this.favoriteTeams = teamModels;
    }

    /**
     * Position must index the list, not the footer; the favorite is removed from preferences and
     * uploaded before it leaves the list and the row is animated out.
     */
    public void removeItem(int position) {
        FavoriteItem item = favoriteTeams.get(position);
        UserFavoritePref.getInstance().removeFavorite(item);
        Helper.uploadPreferenceData();
        favoriteTeams.remove(position);
        notifyItemRemoved(position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only the views of its own type are looked up, so footer holders have null item views and
     * item holders have null footer views; bind relies on position types staying in step.
     */
    class UserFavoriteTeamVH extends RecyclerView.ViewHolder {
        TextView titleTV;
        TextView subTitleTv;
        TextView alertsCount;
        ImageView alertsImage;
        NetworkImageView logoImage;
        TextView timeTv;
        private TextView noDataView;
        private View addFavorites;

        public UserFavoriteTeamVH(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) {

                itemView.findViewById(R.id.add_message).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.favorites_container).setVisibility(View.GONE);
                noDataView = (TextView) itemView.findViewById(R.id.no_data_view);
                addFavorites = itemView.findViewById(R.id.add_message_btn);
                // Games get no add button; options other than team, league and game keep the
                // layout's own message text.
                addFavorites.setVisibility(option == UserFavoritesActivity.OPTION_GAME ? View.GONE : View.VISIBLE);
                addFavorites.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAddFavorites();
                    }
                });
                if (option == UserFavoritesActivity.OPTION_TEAM)
                    noDataView.setText("No Favorite Teams");
                else if (option == UserFavoritesActivity.OPTION_LEAGUE)
                    noDataView.setText("No Favorite Leagues");
                else if (option == UserFavoritesActivity.OPTION_GAME) {
                    noDataView.setText("No Favorite Games");
                    addFavorites.setVisibility(View.GONE);
                }

            } else {
                itemView.findViewById(R.id.add_message).setVisibility(View.GONE);
                itemView.findViewById(R.id.favorites_container).setVisibility(View.VISIBLE);
                alertsCount = (TextView) itemView.findViewById(R.id.img_alerts_count);
                titleTV = (TextView) itemView.findViewById(R.id.favorite_team_name);
                subTitleTv = (TextView) itemView.findViewById(R.id.favorite_team_league);
                alertsCount.setVisibility(View.VISIBLE);
                // Any option other than team hides the subtitle; both branches do the same.
                if (option != UserFavoritesActivity.OPTION_TEAM) {
                    if (option == UserFavoritesActivity.OPTION_GAME)
                        subTitleTv.setVisibility(View.GONE);
                    else
                        subTitleTv.setVisibility(View.GONE);
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // Looks up the item at click time through getAdapterPosition, so rows
                            // shifted by removals still map to the right item.
                            FavoriteItem item = favoriteTeams.get(getAdapterPosition());
                            itemClickListener.onItemClick(item);
                        }
                    }
                });
                alertsImage = (ImageView) itemView.findViewById(R.id.img_alerts);
                timeTv = (TextView) itemView.findViewById(R.id.favorite_game_time);
                logoImage = (NetworkImageView) itemView.findViewById(R.id.team_logo);
            }
        }
    }

    /**
     * Does nothing here; a subclass overrides it to act on the footer's add button.
     */
    protected void onAddFavorites() {

    }

    public interface ItemClickListener {
        void onItemClick(FavoriteItem item);
    }

}
