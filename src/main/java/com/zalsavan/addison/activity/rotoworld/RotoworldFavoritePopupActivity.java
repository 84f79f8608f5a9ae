/*
 * Shows a popup list of favorite toggles for one multimedia item. There is always a player row and
 * an aggregate fantasy-sports row, plus a team row when a team was passed and league or
 * fantasy-league rows when the item's fantasy_info holds those keys. getStartIntent packs the item
 * and team as JSON extras, and onCreate parses them back and builds the adapter's rows. Each
 * holder reads the current favorite state from App and UserFavoritePref to gray or swap its star.
 * A tap toggles that favorite, uploads preferences, marks the result RESULT_OK and rebinds every
 * row.
 */
package com.zalsavan.addison.activity.rotoworld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.ScoresGlide;
import com.zalsavan.addison.activity.BaseAddisonActivity;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.network.ServerSettings;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.AlertSetting;
import com.zalsavan.libaddison.model.AlertsSettingsMap;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.model.League;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.player.PlayerDataModel;
import com.zalsavan.libaddison.model.settings.FavAlertStorageModel;
import com.zalsavan.libaddison.model.settings.FavoriteItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Instrumented
public class RotoworldFavoritePopupActivity extends BaseAddisonActivity {
  /**
   * Parsed from the intent in onCreate and read by the inner holder and model classes. team is
   * null when none was passed, and every team use is guarded by that check or by the team row's
   * presence.
   */
  private MultiMediaItem dataItem;
  private RecyclerView recyclerView;
  private Team team;

  /**
   * The "data" and "team" extra keys must match the ones onCreate reads. Gson turns a null team
   * into "null", which parses back to null.
   */
  public static Intent getStartIntent(Context context, MultiMediaItem dataItem, Team team) {
    Intent intent = new Intent(context, RotoworldFavoritePopupActivity.class);
    Gson gson = new Gson();
    intent.putExtra("data", gson.toJson(dataItem));
    gson = new Gson();
    intent.putExtra("team", gson.toJson(team));
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // These flags and theme helpers run before super.onCreate and setContentView, so the
    // translucent theme and orientation are in place before the base class and the layout use
    // them.
    setDefaultConfiguration = false;
    Helper.setAppropriateTranslucentActivityOrientation(this);
    Helper.setAppropriateTranslucentActivityTheme(this);
    super.onCreate(savedInstanceState);

    // The result stays canceled when the popup is closed without a tap. Any row tap switches it to
    // RESULT_OK.
    setResult(Activity.RESULT_CANCELED);
    setContentView(R.layout.activity_rotoworld_favorites_popup);

    findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    Gson gson = new Gson();
    // The row checks below read dataItem.fantasy_info directly, so a passed item needs a non-null
    // fantasy_info map.
    dataItem = gson.fromJson(getIntent().getStringExtra("data"), MultiMediaItem.class);
    gson = new Gson();
    team = gson.fromJson(getIntent().getStringExtra("team"), Team.class);

    recyclerView = findViewById(R.id.recycler);
    // Rows keep this fixed order: player, team, league, fantasy-league, fantasy-sports. For
    // example, an item with a team and "league_id" but no "fantasy_league_id" gives four rows.
    DataAdapter dataAdapter = new DataAdapter();
    dataAdapter.dataModels.add(new DataModel("player"));
    if (team != null) {
      dataAdapter.dataModels.add(new DataModel("team"));
    }
    if (dataItem.fantasy_info.containsKey("league_id")) {
      dataAdapter.dataModels.add(new DataModel("league"));
    }
    if (dataItem.fantasy_info.containsKey("fantasy_league_id")) {
      dataAdapter.dataModels.add(new DataModel("fantasy-league"));
    }
    dataAdapter.dataModels.add(new DataModel("fantasy-sports"));

    recyclerView.setAdapter(dataAdapter);
  }

  @Override
  public void finish() {
    super.finish();
    // Passing zero for both animations removes the exit transition, which fits a translucent
    // popup.
    overridePendingTransition(0, 0);
  }

  /**
   * Declared as an inner class so that bind and the toggle code can reach the activity's dataItem
   * and team directly.
   */
  class RVHolder extends RecyclerView.ViewHolder {
    FrameLayout startImageFrame;
    ImageView startImage;
    ImageView playerHeadShot;
    CustomTextView playerName;

    public RVHolder(@NonNull View view) {
      super(view);
      startImage = view.findViewById(R.id.star_image);
      playerHeadShot = view.findViewById(R.id.player_head_shot);
      playerName = view.findViewById(R.id.player_name);
      startImageFrame = view.findViewById(R.id.star_image_frame);
    }

    void bind(final DataModel dataModel) {
      // The model's icon path is made absolute before loading. Any load failure falls back to the
      // carousel drawable.
      String headShotUrl = ServerSettings.getAbsoluteUrl(dataModel.getIconUrl());
      ScoresGlide.with(itemView)
              .load(headShotUrl)
              .transition(DrawableTransitionOptions.withCrossFade())
              .error(R.drawable.rotoworld_favorite_carousel)
              .into(playerHeadShot);
      playerName.setText(dataModel.getTitle());
      // Only the player headshot gets a dark gray backdrop. Every other row's icon sits on a
      // transparent background.
      playerHeadShot.setBackgroundColor(dataModel.type.equalsIgnoreCase("player") ? Color.DKGRAY : Color.TRANSPARENT);
      isFavorite(dataModel);
    }

    /**
     * Recomputes the star from stored state on every bind. For the first four row types, a
     * favorite shows the star unfiltered and a non-favorite tints it gray.
     */
    void isFavorite(final DataModel dataModel) {
      switch (dataModel.type) {
        case "team":
          // The team row is only added when team is non-null, so team can be dereferenced here.
          boolean isFavorite = App.getApp().getFavoriteTeamByTeamId(team.teamId) != null;
          if (isFavorite) {
            startImage.clearColorFilter();
          } else {
            startImage.setColorFilter(Color.GRAY);
          }
          break;
        case "player":
          isFavorite = dataItem.player_info != null && App.getApp().getFavoritePlayerById(dataItem.player_info.player_id) != null;
          if (isFavorite) {
            startImage.clearColorFilter();
          } else {
            startImage.setColorFilter(Color.GRAY);
          }
          break;
        case "league":
          Map<String, FavoriteItem> map = UserFavoritePref.getInstance().getAllFavorites();
          // League favorites are stored as type 1 under Helper.getStorageKey(id, 1). The league
          // and fantasy-league rows both look up that same favorites map, each with its own id.
          isFavorite = map != null && map.containsKey(Helper.getStorageKey(Integer.parseInt(dataItem.fantasy_info.get("league_id")), 1));
          if (isFavorite) {
            startImage.clearColorFilter();
          } else {
            startImage.setColorFilter(Color.GRAY);
          }
          break;
        case "fantasy-league":
          map = UserFavoritePref.getInstance().getAllFavorites();
          isFavorite = map != null && map.containsKey(Helper.getStorageKey(Integer.parseInt(dataItem.fantasy_info.get("fantasy_league_id")), 1));
          if (isFavorite) {
            startImage.clearColorFilter();
          } else {
            startImage.setColorFilter(Color.GRAY);
          }
          break;
        case "fantasy-sports":
          map = UserFavoritePref.getInstance().getAllFavorites();
          // Collects every league-menu entry whose league slug starts with "fantasy-", and
          // separately the ones already favorited. Menu entries whose league App cannot find are
          // skipped.
          Map<Integer, CollapsibleItem> collapsibleItemMap = App.getApp().getMapOfLeagueMenuLeagueItemsByLeagueId();
          List<Integer> fantasyLeagueIds = new ArrayList<>();
          List<Integer> favoritedIds = new ArrayList<>();
          for (CollapsibleItem collapsibleItem : collapsibleItemMap.values()) {
            League league = App.getApp().getLeagueById(collapsibleItem.object_id);
            if (league != null && league.slug.startsWith("fantasy-")) {
              fantasyLeagueIds.add(collapsibleItem.object_id);

              if (map != null && map.containsKey(Helper.getStorageKey(collapsibleItem.object_id, 1))) {
                favoritedIds.add(collapsibleItem.object_id);
              }
            }
          }

          // Full star when every fantasy league is a favorite, half star when only some are
          if (Helper.isEmpty(fantasyLeagueIds) || Helper.isEmpty(favoritedIds)) {
            // This covers two cases that both show a gray filled star: no fantasy leagues at all,
            // or none of them favorited. For example, with 3 fantasy leagues, 3 favorited gives a
            // full star, 1 favorited gives a half star, and 0 favorited gives a gray star.
            startImage.setImageResource(R.drawable.star_filled);
            startImage.setColorFilter(Color.GRAY);
          } else {
            if (fantasyLeagueIds.size() == favoritedIds.size()) {
              startImage.setImageResource(R.drawable.star_filled);
              startImage.clearColorFilter();
            } else {
              startImage.setImageResource(R.drawable.star_half);
              startImage.clearColorFilter();
            }
          }
          break;
      }
    }

    /**
     * Uses the same favorite check as isFavorite, then flips it. Each branch that changes anything
     * ends with Helper.uploadPreferenceData so the change is pushed out.
     */
    void handleFavorite(final DataModel dataModel) {
      switch (dataModel.type) {
        case "team":
          // A team is added as a type 0 FavoriteItem with alerts built from the team's league and
          // sport setting. Removal clears it from both UserFavoritePref and App's team list.
          boolean isFavorite = App.getApp().getFavoriteTeamByTeamId(team.teamId) != null;
          AlertsSettingsMap alertMap = UserFavoritePref.getInstance().getAlertSetting();
          AlertSetting setting;
          FavoriteItem favoriteItem;
          if (!isFavorite) {
            setting = alertMap.getSetting(team.leagueId, team.sportId);
            favoriteItem = new FavoriteItem(0);
            favoriteItem.id = team.teamId;
            favoriteItem.alert = FavAlertStorageModel.from(setting, alertMap, favoriteItem.type);
            UserFavoritePref.getInstance().addFavoriteTeam(favoriteItem, team);
          } else {
            favoriteItem = new FavoriteItem(0);
            favoriteItem.id = team.teamId;
            UserFavoritePref.getInstance().removeFavorite(favoriteItem);
            App.getApp().removeFavoriteTeam(team.teamId);
          }
          Helper.uploadPreferenceData();
          break;
        case "player":
          // When there is no player_info or the player_id is empty, nothing is toggled and nothing
          // is uploaded.
          if (dataItem.player_info != null && !Helper.isEmpty(dataItem.player_info.player_id)) {
            PlayerDataModel playerDataModel = App.getApp().getFavoritePlayerById(dataItem.player_info.player_id);
            if (playerDataModel == null) {
              //We first assign favorite item then add the favorite with all required fields
              FavoriteItem favItem = new FavoriteItem(8);
              // player_id is parsed with Integer.valueOf, so it must be a numeric string or a
              // NumberFormatException is thrown.
              favItem.id = Integer.valueOf(dataItem.player_info.player_id);
              // Players are type 8, and their alert model is built with no setting and no alert
              // map.
              favItem.alert = FavAlertStorageModel.from(null, null, 8);

              PlayerDataModel playerData = new PlayerDataModel(dataItem.player_info);
              // The player keeps the item's "league_id", which is null when fantasy_info lacks
              // that key. Its team logo is an empty string when no team was passed.
              playerData.leagueId = dataItem.fantasy_info.get("league_id");
              playerData.teamLogoUrl = team == null ? "" : App.getApp().getLogoUrl(team.logoUrl);
              UserFavoritePref.getInstance().addFavoritePlayer(favItem, playerData);
            } else {
              App.getApp().removeFavoritePlayer(playerDataModel.id);
              // Removal uses the same type-8 storage key that adding produces, after dropping the
              // player from App's list.
              UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(playerDataModel.id, 8));

            }
            Helper.uploadPreferenceData();
          }
          break;
        case "league":
          Map<String, FavoriteItem> map = UserFavoritePref.getInstance().getAllFavorites();
          isFavorite = map != null && map.containsKey(Helper.getStorageKey(Integer.parseInt(dataItem.fantasy_info.get("league_id")), 1));
          alertMap = UserFavoritePref.getInstance().getAlertSetting();
          // Both ids are parsed with Integer.parseInt, so this row also needs a numeric "sport_id"
          // in fantasy_info.
          int leagueId = Integer.parseInt(dataItem.fantasy_info.get("league_id"));
          int sportId = Integer.parseInt(dataItem.fantasy_info.get("sport_id"));
          if (!isFavorite) {
            setting = alertMap.getSetting(leagueId, sportId);
            // Added leagues get type 1 with alerts from the league and sport setting, matching the
            // key used by isFavorite.
            favoriteItem = new FavoriteItem(1);
            favoriteItem.id = leagueId;
            favoriteItem.alert = FavAlertStorageModel.from(setting, alertMap, favoriteItem.type);
            UserFavoritePref.getInstance().addFavorite(favoriteItem);
          } else {
            UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(leagueId, 1));
          }
          Helper.uploadPreferenceData();
          break;
        case "fantasy-league":
          map = UserFavoritePref.getInstance().getAllFavorites();
          // Same toggle as the league row, but keyed by "fantasy_league_id". It still uses the
          // item's "sport_id" for the alert setting.
          isFavorite = map != null && map.containsKey(Helper.getStorageKey(Integer.parseInt(dataItem.fantasy_info.get("fantasy_league_id")), 1));
          alertMap = UserFavoritePref.getInstance().getAlertSetting();
          leagueId = Integer.parseInt(dataItem.fantasy_info.get("fantasy_league_id"));
          sportId = Integer.parseInt(dataItem.fantasy_info.get("sport_id"));
          if (!isFavorite) {
            favoriteItem = new FavoriteItem(1);
            favoriteItem.id = leagueId;
            favoriteItem.alert = FavAlertStorageModel.from(alertMap.getSetting(leagueId, sportId), alertMap, favoriteItem.type);
            UserFavoritePref.getInstance().addFavorite(favoriteItem);
          } else {
            UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(leagueId, 1));
          }
          Helper.uploadPreferenceData();
          break;
        case "fantasy-sports":
          map = UserFavoritePref.getInstance().getAllFavorites();
          alertMap = UserFavoritePref.getInstance().getAlertSetting();
          // Rebuilds the same fantasy and favorited id lists as isFavorite, so a tap acts on what
          // the star showed.
          Map<Integer, CollapsibleItem> collapsibleItemMap = App.getApp().getMapOfLeagueMenuLeagueItemsByLeagueId();
          List<Integer> fantasyLeagueIds = new ArrayList<>();
          List<Integer> favoritedIds = new ArrayList<>();
          for (CollapsibleItem collapsibleItem : collapsibleItemMap.values()) {
            League league = App.getApp().getLeagueById(collapsibleItem.object_id);
            if (league != null && league.slug.startsWith("fantasy-")) {
              fantasyLeagueIds.add(collapsibleItem.object_id);

              if (map != null && map.containsKey(Helper.getStorageKey(collapsibleItem.object_id, 1))) {
                favoritedIds.add(collapsibleItem.object_id);
              }
            }
          }
          // One sport_id from the item is used for every fantasy league's alert setting. It is
          // parsed even when there are no fantasy leagues.
          sportId = Integer.parseInt(dataItem.fantasy_info.get("sport_id"));
          // Unfavorite all fantasy leagues only when all of them are favorites, otherwise favorite all of them
          if (Helper.isEmpty(fantasyLeagueIds) || fantasyLeagueIds.size() != favoritedIds.size()) {
            // With 3 fantasy leagues and 2 favorited, all 3 are added, including the 2 already
            // present. With 3 of 3 favorited, the else branch removes all 3. With an empty list,
            // nothing changes, but the upload still runs.
            for (Integer id : fantasyLeagueIds) {
              favoriteItem = new FavoriteItem(1);
              favoriteItem.id = id;
              favoriteItem.alert = FavAlertStorageModel.from(alertMap.getSetting(id, sportId), alertMap, favoriteItem.type);
              UserFavoritePref.getInstance().addFavorite(favoriteItem);
            }
          } else {
            for (Integer id : favoritedIds) {
              UserFavoritePref.getInstance().removeFavorite(Helper.getStorageKey(id, 1));
            }
          }
          Helper.uploadPreferenceData();
          break;
      }
    }
  }

  /**
   * The type string selects which parts of dataItem and team feed the icon and title. It must
   * match the case labels used in RVHolder, and an unknown type falls through to empty strings.
   */
  class DataModel {
    String type;

    public DataModel(String type) {
      this.type = type;
    }

    String getIconUrl() {
      switch (type) {
        case "team":
          // Reached only for the team row, which exists only when team is non-null.
          return App.getApp().getLogoUrl(team.logoUrl);
        case "player":
          return dataItem.player_info.headshot_url;
        case "league":
          League league = App.getApp().getLeagueById(Integer.parseInt(dataItem.fantasy_info.get("league_id")));
          return App.getApp().getLogoUrl(league.logoUrl);
        case "fantasy-league":
        case "fantasy-sports":
          // The fantasy-sports icon is taken from the same fantasy_league_id entry as the
          // fantasy-league row, and is empty when that entry is missing. The menu item's logo is
          // preferred, and the league's logo is used when it is empty.
          if (!dataItem.fantasy_info.containsKey("fantasy_league_id")) {
            return "";
          }
          CollapsibleItem collapsibleItem = App.getApp().getLeagueMenuLeagueItemsByLeagueId(Integer.parseInt(dataItem.fantasy_info.get("fantasy_league_id")));
          if (!Helper.isEmpty(App.getApp().getLogoUrl(collapsibleItem.logo_url))) {
            return App.getApp().getLogoUrl(collapsibleItem.logo_url);
          }
          league = App.getApp().getLeagueById(Integer.parseInt(dataItem.fantasy_info.get("fantasy_league_id")));
          return App.getApp().getLogoUrl(league.logoUrl);
      }
      return "";
    }

    String getTitle() {
      switch (type) {
        case "team":
          return team.teamName;
        case "player":
          // Built as full name, a newline, then position, with ", " and the team name added when a
          // team was passed.
          return dataItem.player_info.getFullName() + "\n" + dataItem.player_info.position + (team != null ? (", " + team.teamName) : "");
        case "league":
          League league = App.getApp().getLeagueById(Integer.parseInt(dataItem.fantasy_info.get("league_id")));
          return league.shortName;
        case "fantasy-league":
          CollapsibleItem collapsibleItem = App.getApp().getLeagueMenuLeagueItemsByLeagueId(Integer.parseInt(dataItem.fantasy_info.get("fantasy_league_id")));
          return collapsibleItem.short_name;
        case "fantasy-sports":
          // A fixed label, because this row stands for all fantasy leagues rather than one id.
          return "Fantasy Sports";
      }
      return "";
    }
  }

  /**
   * Rows are filled once in onCreate and never added or removed afterwards, so positions stay
   * stable.
   */
  class DataAdapter extends RecyclerView.Adapter<RVHolder> {
    List<DataModel> dataModels = new ArrayList<>();

    @Override
    @NonNull
    public RVHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
      View view = LayoutInflater.from(viewGroup.getContext())
              .inflate(R.layout.item_rotoworld_favorites_popup, viewGroup, false);
      return new RVHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RVHolder rvHolder, int i) {
      rvHolder.bind(dataModels.get(i));
      // The listener reads getAdapterPosition at click time rather than capturing i, so it always
      // acts on the row currently in this holder.
      rvHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          setResult(RESULT_OK);
          rvHolder.handleFavorite(dataModels.get(rvHolder.getAdapterPosition()));
          // Every row is rebound, not just the tapped one, because one toggle can change other
          // rows' stars. For example, a fantasy-sports tap changes every fantasy league, which can
          // include the fantasy-league row's id.
          recyclerView.getAdapter().notifyDataSetChanged();
        }
      });
    }

    @Override
    public int getItemCount() {
      // The count equals the number of rows chosen in onCreate, which ranges from two to five.
      return dataModels.size();
    }
  }
}
