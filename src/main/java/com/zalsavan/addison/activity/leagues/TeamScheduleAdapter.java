/*
 * Binds team schedule rows into a RecyclerView and supplies the sticky section headers drawn above
 * them. Each row shows the game date and opponent, then either the team's result or, if there is
 * none, a formatted start time or "TBD"; bye-week rows are not clickable. Headers group rows by
 * the trimmed "text" entry of each item's callout_details: DataModel turns that text into a cached
 * numeric id, and onBindHeaderViewHolder shows the same text. Row clicks go to IItemClickListener
 * with the item at the row's current adapter position. Theme colours are read once in the
 * constructor and used by StickyHeaderVH.
 */
package com.zalsavan.addison.activity.leagues;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.leagues.TeamScheduleItem;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.stylable.CustomTextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * {@link RecyclerView.Adapter} that can display a {@link TeamScheduleItem} object.
 *
 */
public class TeamScheduleAdapter extends RecyclerView.Adapter<TeamScheduleItemViewHolder>
    implements StickyHeaderAdapter<TeamScheduleAdapter.StickyHeaderVH> {

  /**
   * Rows in display order. This is null when the no-argument constructor is used, in which case
   * getItemCount reports zero rows.
   */
  private List<DataModel>       dataList;
  private IItemClickListener listener;
  /**
   * Theme colour read in the constructor, falling back to black if the attribute is unset.
   * StickyHeaderVH applies it to every header's text.
   */
  @ColorInt
  private int                   primaryColor;
  @ColorInt
  private int                   secondaryColor;

  public TeamScheduleAdapter() {
  }

  public TeamScheduleAdapter(Context context, List<DataModel> items, IItemClickListener listener) {
    dataList = items;
    this.listener = listener;

    TypedArray ta = context
        .getTheme()
        .obtainStyledAttributes(new int[] { R.attr.textColorPrimary,
                                            R.attr.textColorSecondary,
                                            R.attr.leagueMenuChildBg });

    primaryColor = ta.getColor(0, Color.BLACK);
    secondaryColor = ta.getColor(1, Color.BLACK);
    // Recycled only after both colours have been copied out, because a TypedArray must not be read
    // after recycle.
    ta.recycle();
  }

  @Override
  public TeamScheduleItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.view_team_schedule_item, parent, false);
    return new TeamScheduleItemViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final TeamScheduleItemViewHolder holder, int position) {

    // Even positions get one background and odd positions the other, which gives striped rows.
    LibHelper.setRowBg(holder.itemView,
                       position % 2 == 0);

    final TeamScheduleItem model = dataList.get(position).item;
    holder.date.setText(model.gameDatetime.toString("E M/d"));
    holder.opposingTeam.setText(model.opposingTeamAlias);

    String result = model.teamResult;

    // With no result yet, the cell shows the start time instead, or TBD when dateType is 2.
    if (Helper.isEmpty(result)) {
      //get if the time is required
      if (model.dateType != 2) { //not TBD
        SimpleDateFormat pattern;
        // The 24-hour "H:mm" pattern is used only when the user-preferred setting is on and the
        // device is in 24-hour mode. Every other case uses 12-hour time, so 19:05 shows as "7:05
        // PM".
        if (Helper.useUserPreferredDateTimeFormat()) {
          if (android.text.format.DateFormat.is24HourFormat(App.getAppContext())) {
            pattern = new SimpleDateFormat("H:mm", Locale.US);
          } else {
            pattern = new SimpleDateFormat("h:mm aaa", Locale.US);
          }
        } else {
          pattern = new SimpleDateFormat("h:mm aaa", Locale.US);
        }

        // The AM/PM markers are forced to "AM" and "PM" whatever the default locale's own markers
        // are.
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        String[] theDays = new String[] { "AM", "PM" };
        dfs.setAmPmStrings(theDays);

        pattern.setDateFormatSymbols(dfs);

        result = pattern.format(model.gameDatetime.toDate());
      } else {
        result = "TBD";
      }
    }

    holder.teamResult.setText(result);
    // A result starting with "W" is shown bold; anything else, including a formatted time or
    // "TBD", uses the regular style.
    int style = result.startsWith("W") ?
                R.style.text_style_small_14sp_bold :
                R.style.text_style_normal_regular;
    holder.teamResult.setTextStyle(style);

    style = (model.bye_week) ?
            R.style.text_style_small_14sp_bold :
            R.style.text_style_normal_regular;

    holder.opposingTeam.setTextStyle(style);
    holder.preposition.setText(model.teamPreposition);

    // Rows are recycled, so every visibility and listener set below must be reset on each bind.
    // The logo starts hidden and is shown again only for a non-empty URL.
    holder.teamLogo.setVisibility(View.GONE);

    if (model.bye_week) {
      // Bye weeks clear any listener left over from a recycled row, and fixed text replaces the
      // opponent name.
      holder.itemView.setOnClickListener(null);
      holder.itemView.setClickable(false);
      holder.teamResult.setVisibility(View.GONE);
      holder.opposingTeam.setText("BYE WEEK");
      holder.preposition.setVisibility(View.GONE);
    } else {
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The position is read at click time rather than captured at bind time, because it may
          // be stale after inserts or removals. NO_POSITION means the row is no longer backed by
          // data, so the click is dropped.
          int position = holder.getAdapterPosition();
          if (position == RecyclerView.NO_POSITION) {
            return;
          }
          listener.onItemClicked(dataList.get(position).item);
        }
      });
      holder.teamResult.setVisibility(View.VISIBLE);
      holder.preposition.setVisibility(View.VISIBLE);

      String logoUrl = model.getOpposingTeamLogoUrl();

      if (!Helper.isEmpty(logoUrl)) {
        holder.teamLogo.setVisibility(View.VISIBLE);
        NetworkImageManager.getInstance().setImage(holder.teamLogo, logoUrl);
      }
    }

  }

  @Override
  public int getItemCount() {
    return dataList != null ? dataList.size() : 0;
  }

  public void setBackground(View view, int bgResource){
    // you must store the views paddings because this values will be reset
    int paddingLeft = view.getPaddingLeft();
    int paddingTop = view.getPaddingTop();
    int paddingRight = view.getPaddingRight();
    int paddingBottom = view.getPaddingBottom();
    view.setBackgroundResource(bgResource);
    view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
  }

  @Override
  public long getHeaderId(int position) {
    // Rows with equal ids are grouped under one sticky header.
    return dataList.get(position).getHeaderId();
  }

  @Override
  public StickyHeaderVH onCreateHeaderViewHolder(ViewGroup parent) {
    return new StickyHeaderVH(new CustomTextView(parent.getContext()), this);
  }

  @Override
  public void onBindHeaderViewHolder(StickyHeaderVH holder, int position) {

    // Uses the same trimmed "text" entry that DataModel.getHeaderId turns into an id, so a
    // header's label matches its grouping. Without that entry the header is blank.
    if (!Helper.isEmpty(dataList.get(position).item.callout_details) &&
        dataList.get(position).item.callout_details.containsKey("text")) {
      holder.setText(dataList.get(position).item.callout_details.get("text").trim());
    } else {
      holder.setText("");
    }

    LibHelper.setStickyHeaderBg(holder.itemView.getContext(), holder.itemView);
  }

  static class StickyHeaderVH extends RecyclerView.ViewHolder {
    private final CustomTextView textView;

    /**
     * Needs an adapter built with the Context constructor, since primaryColor is otherwise zero.
     * The header is full width and 30dp tall, with 14dp of left padding.
     */
    private StickyHeaderVH(View itemView, TeamScheduleAdapter adapter) {
      super(itemView);
      textView = (CustomTextView) itemView;
      textView.setTextStyle(R.style.text_style_normal_bold);
      textView.setTextColor(adapter.primaryColor);
      textView.setGravity(Gravity.CENTER_VERTICAL);
      itemView.setPadding(LibHelper.pxFromDp(14),
                          itemView.getPaddingTop(),
                          itemView.getPaddingRight(),
                          itemView.getPaddingBottom());

      itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LibHelper.pxFromDp(30)));
    }

    public void setText(CharSequence text) {
      textView.setText(text);
    }
  }

  public interface IItemClickListener {
    void onItemClicked(TeamScheduleItem item);
  }

  static class DataModel {
    TeamScheduleItem item;
    int              position;
    int              bgResource;
    /**
     * Long.MIN_VALUE marks the id as not yet computed, so getHeaderId works it out once per model
     * and then returns the cached value.
     */
    private long     headerId = Long.MIN_VALUE;

    public DataModel(TeamScheduleItem item) {
      this.item = item;
    }

    long getHeaderId() {
      // The id starts at -1 and adds each character code times 2^i. For example, "AB" gives -1 +
      // 65·1 + 66·2 = 196. Items with no callout text, or only whitespace, all keep -1 and share
      // one group.
      if (headerId == Long.MIN_VALUE) {
        headerId = -1;

        if (!Helper.isEmpty(item.callout_details) &&
            item.callout_details.containsKey("text")) {

          String text = item.callout_details.get("text").trim();

          for (int i = 0; i < text.length(); i++) {
            headerId += text.charAt(i) * Math.pow(2, i);
          }

        }

      }

      return headerId;
    }

  }

}
