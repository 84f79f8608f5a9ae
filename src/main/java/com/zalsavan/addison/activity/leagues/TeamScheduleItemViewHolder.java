/*
 * Holds the views of one schedule row, looked up once by id when the row is inflated so that
 * binding does not search the view tree again. The casts assume the layout gives those ids a
 * CustomTextView and a NetworkImageView; any other view type fails here with ClassCastException.
 */
package com.zalsavan.addison.activity.leagues;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.addison.R;
import com.zalsavan.addison.util.CustomTextView;

public class TeamScheduleItemViewHolder extends RecyclerView.ViewHolder {

  public final View  mView;

  public CustomTextView date;
  public CustomTextView opposingTeam;
  public CustomTextView teamResult;
  public CustomTextView preposition;

  /**
   * The adapter hides this by default and shows it only when the opponent has a logo URL.
   */
  NetworkImageView teamLogo;

  public TeamScheduleItemViewHolder(View view) {
    super(view);

    mView = view;
    date = (CustomTextView) view.findViewById(R.id.team_schedule_item_date);
    opposingTeam = (CustomTextView) view.findViewById(R.id.team_schedule_item_opposing_team);
    teamResult = (CustomTextView) view.findViewById(R.id.team_schedule_item_team_result);
    teamLogo = (NetworkImageView) view.findViewById(R.id.team_schedule_item_opposing_team_logo);
    preposition = (CustomTextView) view.findViewById(R.id.team_schedule_item_preposition);
  }

}
