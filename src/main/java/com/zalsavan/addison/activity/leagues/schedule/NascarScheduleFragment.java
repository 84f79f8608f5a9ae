/*
 * Loads one league's race schedule through GetGamesData and shows it in a RecyclerView with sticky
 * section headers and fixed-width columns. Each load sorts the games, filters them, wraps them in
 * ScheduleDataModel rows and sizes the date and result columns from the longest text. A
 * HandlerThread created in onCreate reloads the data every 30 seconds, but only while the tab is
 * selected and some loaded game falls on today. onDataLoaded re-arms that timer after every
 * response, and pause, tab unselection and onDestroy stop it. Tapping a row walks up the parent
 * fragments to a MainActivityFragment and passes it the game.
 */
package com.zalsavan.addison.activity.leagues.schedule;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.android.volley.VolleyError;
import com.zalsavan.addison.App;
import com.zalsavan.addison.GlideRequests;
import com.zalsavan.addison.R;
import com.zalsavan.addison.ScoresGlide;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.leagues.LeaguesFragment;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.ui.CardViewDecoration;
import com.zalsavan.libaddison.AddisonLib;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetGamesData;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.stylable.CustomTypeface;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class NascarScheduleFragment extends BaseAddisonFragment implements LeaguesFragment.ITabsAndPageListener {

  /**
   * What identifies the single pending refresh message; it is removed before each send, so at most
   * one is ever queued.
   */
  static final int MSG_REFRESH_TODAY = 210;

  private SwipeRefreshLayout swipeRefreshLayout;

  private int pagePosition;

  private int leagueId;
  /**
   * Views checked by the swipe layout's scroll-up callback; only the recycler is registered.
   */
  private View[] swipeableChildren;

  private RecyclerView scheduleRecycler;
  private TextView errorMessage;
  private ProgressBar data_loading;

  private ScheduleAdapter adapter;

  /**
   * Both flags must be true, with refreshHandler non-null, before setupRefreshHandler schedules a
   * refresh; hasGameToday is recomputed on each successful load that returns data.
   */
  private boolean tabIsSelected;
  private boolean hasGameToday;
  /**
   * Chosen once in onCreate from the app theme; bindData uses it for rows dated today.
   */
  private @ColorInt int liveRowColor;
  private int thickColumnColor;

  private Handler refreshHandler;

  /**
   * Arguments go into the Bundle under the same keys that onCreate reads back, so both must change
   * together.
   */
  public static NascarScheduleFragment newInstance(int leagueId, int pagePosition) {
    Bundle args = new Bundle();
    args.putInt("leagueId", leagueId);
    args.putInt("pagePosition", pagePosition);
    NascarScheduleFragment fragment = new NascarScheduleFragment();
    fragment.setArguments(args);
    return fragment;
  }
  @Override protected void onInternetChanged(boolean isConnected) {

  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    leagueId = getArguments().getInt("leagueId");
    pagePosition = getArguments().getInt("pagePosition");
    // The thread's looper is quit in onDestroy; until then every MSG_REFRESH_TODAY delivered to it
    // calls refreshData on this thread.
    HandlerThread thread = new HandlerThread("nascar_tab_refresh");
    thread.start();
    refreshHandler = new Handler(thread.getLooper()) {

      @Override public void handleMessage(Message msg) {
        refreshData();
      }
    };
    liveRowColor =
        App.getApp().isDarkTheme() ? Color.parseColor("#161d2a") : Color.parseColor("#7f7f7f");
    thickColumnColor =
        App.getApp().isDarkTheme() ? Color.parseColor("#020202") : Color.parseColor("#d2d2d2");
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Registers under pagePosition for tab selection callbacks, which drive tabIsSelected;
    // onDestroyView unregisters with the same position.
    final Fragment parent = getParentFragment();
    if (parent instanceof LeaguesFragment) {
      ((LeaguesFragment) parent).addFragmentSelectionChangedListener(this, pagePosition);
    }
    return inflater.inflate(R.layout.fragment_standings_base, container, false);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    scheduleRecycler = view.findViewById(R.id.standings_recycler);
    data_loading = view.findViewById(R.id.progressbar);
    swipeRefreshLayout = view.findViewById(R.id.swipeContainer);
    errorMessage = view.findViewById(R.id.no_standings_message);
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override public void onRefresh() {
        Log.d("::AddisonLib::", "onRefresh called from SwipeRefreshLayout");
        // Clearing the adapter makes the next onSuccess build a new adapter, re-add the sticky
        // decoration and scroll to the initial position, instead of only notifying.
        adapter = null;
        loadData(leagueId);
      }
    });
    swipeableChildren = new View[1];
    swipeableChildren[0] = scheduleRecycler;
    // Returns false, which lets the pull start, only when a shown child cannot scroll further up;
    // if no child is shown it returns true, so no pull starts.
    swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {

      @Override public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
        if (swipeableChildren != null && swipeableChildren.length > 0) {
          for (View v : swipeableChildren) {
            if (v != null && v.isShown()) {
              if (!canViewScrollUp(v)) {
                return false;
              }
            }
          }
        }
        return true;
      }

      private boolean canViewScrollUp(View v) {
        // A direction of -1 asks whether the content can still scroll toward its top.
        return v.canScrollVertically(-1);
      }
    });
    loadData(leagueId);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    final Fragment parent = getParentFragment();
    if (parent instanceof LeaguesFragment) {
      ((LeaguesFragment) parent).removeFragmentSelectionChangedListener(this, pagePosition);
    }
  }

  @Override public void logAnalytics() {

  }

  /**
   * Requests schedule-type games for one league; success, network error and coded error all end in
   * onDataLoaded, so the 30-second loop keeps running after failures.
   */
  private void loadData(int leagueId) {
    final HashMap<String, String> params = new HashMap<>();
    params.put("league_ids", String.valueOf(leagueId));
    params.put("type", "schedule");
    new GetGamesData(params, new GetDataResponse<List<Game>>() {

      @Override public void onSuccess(List<Game> dataList) {
        final List<ScheduleDataModel> adapterList = new ArrayList<>();
        // Widths for the date, title, venue and result columns in that order; they stay zero when
        // the response is empty.
        float[] maxWidthPerColumn = new float[4];
        if (!Helper.isEmpty(dataList)) {
          // Orders by season through Helper.compare, then by start time inside a season, so a
          // season 1 race comes before any season 2 race, whatever their dates.
          Collections.sort(dataList, new Comparator<Game>() {

            @Override public int compare(Game firstGame, Game secondGame) {

              int seasonCompare = Helper.compare(firstGame.season, secondGame.season);
              if (seasonCompare == 0) {
                return firstGame.gameDatetime.compareTo(secondGame.gameDatetime);
              }
              return seasonCompare;
            }
          });
          long currentSection = -1;
          // Longest text seen per column, in the same order as maxWidthPerColumn; starting from
          // empty strings lets any non-empty value win, and on equal length the earlier row is
          // kept.
          String[] longItems = new String[] { "", "", "", ""};
          hasGameToday = false;
          DateTime today = getTodaysDate();
          for (Game item : dataList) {
            // Only games whose season is not 3 and whose format is 0 become rows.
            if (item.season != 3 && item.format == 0) {
              ScheduleDataModel currentScheduleDataModel = new ScheduleDataModel(item);
              // currentSection is updated here but is not read anywhere else.
              if (currentScheduleDataModel.getHeaderId() != currentSection) {
                currentSection = currentScheduleDataModel.getHeaderId();
              }
              adapterList.add(currentScheduleDataModel);
              if (currentScheduleDataModel.getDate().length() > longItems[0].length()) {
                longItems[0] = currentScheduleDataModel.getDate();
              }
              if (currentScheduleDataModel.getTitle().length() > longItems[1].length()) {
                longItems[1] = currentScheduleDataModel.getTitle();
              }
              if (currentScheduleDataModel.getVenue().length() > longItems[2].length()) {
                longItems[2] = currentScheduleDataModel.getVenue();
              }
              if (currentScheduleDataModel.getResultsMessage().length() > longItems[3].length()) {
                longItems[3] = currentScheduleDataModel.getResultsMessage();
              }
              // ORing means a single game today keeps auto refresh enabled for the whole list.
              hasGameToday |= Helper.isSameDay(today, currentScheduleDataModel.game.gameDatetime);
            }
          }
          // Measures the longest strings in the bold face at size 15, then adds fixed padding. A
          // date measuring 40 becomes 60, and a result measuring 40 becomes 110. VH treats these
          // values as dp.
          Paint p = new Paint();
          p.setTypeface(CustomTypeface.PRIMARY_NEW_BOLD.getTypeface());
          p.setTextSize(15f);
          maxWidthPerColumn[0] = p.measureText(longItems[0]) + 10f + 10f;
          maxWidthPerColumn[3] = p.measureText(longItems[3]) + 10f + 10f + 30f + 10f;
          // Title and venue columns use fixed widths instead, wider on tablets.
          if (App.getApp().isTablet()) {
            maxWidthPerColumn[1] = 170f;
            maxWidthPerColumn[2] = 160f;
          } else {
            maxWidthPerColumn[1] = maxWidthPerColumn[2] = 140f;
          }
        }
        // Runs on the first load and after a swipe refresh. Removing the decoration at index 0
        // before adding the new one keeps repeated rebuilds from stacking decorations.
        if (adapter == null) {
          adapter = new ScheduleAdapter(adapterList, maxWidthPerColumn);
          scheduleRecycler.setAdapter(adapter);
          StickyHeaderDecoration decor = new StickyHeaderDecoration(adapter);
          if (scheduleRecycler.getItemDecorationCount() > 0) {
            scheduleRecycler.removeItemDecorationAt(0);
          }
          scheduleRecycler.addItemDecoration(decor);
          scheduleRecycler.scrollToPosition(adapter.getInitialPosition());
        } else {
          // The refresh path keeps the scroll position. Widths are applied only in the VH
          // constructor, so holders that already exist keep their old column widths.
          adapter.dataModelList = adapterList;
          adapter.maxWidthPerColumn = maxWidthPerColumn;
          adapter.notifyDataSetChanged();
        }
        // An empty row list shows the error message instead of the list, the same as a failed
        // request.
        if (Helper.isEmpty(adapterList)) {
          data_loading.setVisibility(View.GONE);
          scheduleRecycler.setVisibility(View.GONE);
          errorMessage.setVisibility(View.VISIBLE);
        } else {
          data_loading.setVisibility(View.GONE);
          scheduleRecycler.setVisibility(View.VISIBLE);
          errorMessage.setVisibility(View.GONE);
        }
        // Stops the swipe spinner and re-arms the timed refresh, if the tab and today's-game
        // conditions still hold.
        onDataLoaded();
      }

      @Override public void onError(VolleyError error) {
        data_loading.setVisibility(View.GONE);
        scheduleRecycler.setVisibility(View.GONE);
        errorMessage.setVisibility(View.VISIBLE);
        onDataLoaded();
      }

      @Override public void onError(int code, String message) {
        data_loading.setVisibility(View.GONE);
        scheduleRecycler.setVisibility(View.GONE);
        errorMessage.setVisibility(View.VISIBLE);
        onDataLoaded();
      }
    }).getData();
  }

  protected final void onDataLoaded() {
    swipeRefreshLayout.setRefreshing(false);
    setupRefreshHandler();
  }

  private DateTime getTodaysDate() {
    return DateTime.now();
  }

  /**
   * Climbs parent fragments until it reaches a MainActivityFragment; if none exists, or the row
   * has no game, the tap does nothing.
   */
  private void onScheduleClicked(ScheduleDataModel item) {
    if (item.game != null) {
      Fragment fragment = this.getParentFragment();
      while (fragment != null && !(fragment instanceof MainActivityFragment)) {
        fragment = fragment.getParentFragment();
      }
      if (fragment != null) {
        ((MainActivityFragment) fragment).onListFragmentInteraction(item.game, true);
      }
    }
  }

  @Override public void onTabFragmentReSelected() {

  }

  /**
   * Selecting the tab may start the refresh loop right away, using hasGameToday from the last
   * load.
   */
  @Override public void onTabFragmentSelected() {
    tabIsSelected = true;
    setupRefreshHandler();
  }

  /**
   * Unselecting only cancels the pending message; a request already in flight still completes and
   * calls onDataLoaded, which will not re-arm while tabIsSelected is false.
   */
  @Override public void onTabFragmentUnSelected() {
    tabIsSelected = false;
    cancelRefreshHandlers();
  }

  @Override public void onPageResumed() {

  }

  /**
   * Removing before sending means repeated calls restart the 30-second delay instead of queueing
   * extra refreshes.
   */
  public void setupRefreshHandler() {
    if (refreshHandler != null && tabIsSelected && hasGameToday) {
      refreshHandler.removeMessages(MSG_REFRESH_TODAY);
      refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_TODAY, Helper.secondsToMs(30));
    }
  }

  public void cancelRefreshHandlers() {
    if (refreshHandler != null) {
      refreshHandler.removeMessages(MSG_REFRESH_TODAY);
    }
  }

  void refreshData() {
    loadData(leagueId);
  }

  @Override public void onPause() {
    cancelRefreshHandlers();
    super.onPause();
  }

  /**
   * Paired with onPause, which cancels, so refreshes only run while the fragment is resumed.
   */
  @Override public void onResume() {
    setupRefreshHandler();
    super.onResume();
  }

  /**
   * Quitting the looper ends the HandlerThread; nulling the handler turns later setup and cancel
   * calls into no-ops.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    Looper looper = refreshHandler.getLooper();
    if (looper != null) {
      looper.quit();
    }
    refreshHandler = null;
  }

  /**
   * Serves rows to the recycler, header ids and text to StickyHeaderDecoration, and per-row card
   * shapes to CardViewDecoration. dataModelList and maxWidthPerColumn are replaced directly by
   * loadData on refresh.
   */
  class ScheduleAdapter extends RecyclerView.Adapter<VH>
      implements StickyHeaderAdapter<StickyVH>, CardViewDecoration.ViewType {

    private List<ScheduleDataModel> dataModelList;
    private float[] maxWidthPerColumn;
    private GlideRequests requestManager;

    ScheduleAdapter(List<ScheduleDataModel> list, float[] maxWidthPerColumn) {
      this.dataModelList = list;
      this.requestManager = ScoresGlide.with(NascarScheduleFragment.this);
      this.maxWidthPerColumn = maxWidthPerColumn;
    }

    @NonNull @Override public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new VH(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_schedule_nascar, parent, false), maxWidthPerColumn);
    }

    @Override public void onBindViewHolder(@NonNull final VH holder, int position) {
      holder.bindData(dataModelList.get(position), requestManager);
      holder.itemView.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View view) {
          // Reads the position at click time instead of capturing the bound one, so rows moved by
          // a later data change resolve correctly; NO_POSITION means the holder is detached.
          int position = holder.getAdapterPosition();
          if (position == RecyclerView.NO_POSITION) {
            return;
          }
          ScheduleDataModel selected = dataModelList.get(position);
          if (selected != null) {
            onScheduleClicked(selected);
          }
        }
      });
    }

    /**
     * StickyHeaderDecoration groups rows by this id: season 2 games get 2, every other game gets
     * -1.
     */
    @Override public long getHeaderId(int position) {
      return dataModelList.get(position).getHeaderId();
    }

    @Override public StickyVH onCreateHeaderViewHolder(ViewGroup parent) {
      return new StickyVH(new LinearLayout(parent.getContext()));
    }

    @Override public void onBindHeaderViewHolder(StickyVH holder, int position) {
      // Every header shows the same title, whatever its group.
      holder.bindData("Playoff Race");
    }

    @Override public int getItemCount() {
      return dataModelList.size();
    }

    @Override public int getItemViewType(int position) {
      // getHeaderId only returns 2 or -1, so this yields 2 for every current row.
      return dataModelList.get(position).getHeaderId() == 3 ? 3 : 2;
    }

    /**
     * Picks the row whose start time is the smallest positive offset from midnight today, the next
     * race from today on. For example, with races yesterday, today at 14:00 and next week, it
     * picks today's. A race exactly at midnight has offset 0 and is skipped. With no later race it
     * falls back to the last row. An empty list gives -1.
     */
    private int getInitialPosition() {
      int todayPosition = -1;
      if (dataModelList != null) {
        long today = new DateTime().withTimeAtStartOfDay().getMillis();
        long diff = Long.MAX_VALUE;
        for (int i = 0; i < dataModelList.size(); i++) {
          long thisDiff = dataModelList.get(i).game.gameDatetime.getMillis() - today;
          if (thisDiff > 0 && thisDiff < diff) {
            diff = thisDiff;
            todayPosition = i;
          }
        }
        if (todayPosition == -1) {
          todayPosition = dataModelList.size() - 1;
        }
      }
      return todayPosition;
    }

    /**
     * Card shape for CardViewDecoration: 1 marks the first row of a header group (including row
     * 0), 2 a row that continues the previous row's group, and 3 a header id of 3.
     */
    @Override public int getViewType(int position) {
      long headerId = dataModelList.get(position).getHeaderId();
      if (headerId == 3) {
        return 3;
      } else if (position == 0) {
        return 1;
      } else {
        ScheduleDataModel currentScheduleDataModel = dataModelList.get(position);
        ScheduleDataModel previousScheduleDataModel = dataModelList.get(position - 1);
        return previousScheduleDataModel.getHeaderId() == currentScheduleDataModel.getHeaderId() ? 2 :
            1;
      }
    }
  }

  /**
   * Holds one schedule row; column widths are fixed when the holder is created, not on each bind.
   */
  class VH extends RecyclerView.ViewHolder {

    ImageView logo;
    CustomTextView date, title, venue, result;
    View thickDivider;
    LinearLayout resultsContainer;

    VH(@NonNull View itemView, float[] maxWidthPerColumn) {
      super(itemView);

      date = itemView.findViewById(R.id.date);
      title = itemView.findViewById(R.id.title);
      venue = itemView.findViewById(R.id.venue);
      result = itemView.findViewById(R.id.result);
      logo = itemView.findViewById(R.id.logo);
      resultsContainer = itemView.findViewById(R.id.results_container);
      thickDivider = itemView.findViewById(R.id.thick_divider);
      // The measured and fixed widths are converted as dp values, so the Paint measurements at
      // size 15 are scaled by screen density here.
      date.setWidth(LibHelper.pxFromDp(maxWidthPerColumn[0]));
      title.setWidth(LibHelper.pxFromDp(maxWidthPerColumn[1]));
      venue.setWidth(LibHelper.pxFromDp(maxWidthPerColumn[2]));
      resultsContainer.setMinimumWidth(LibHelper.pxFromDp(maxWidthPerColumn[3]));
    }

    void bindData(ScheduleDataModel item, GlideRequests requestManager) {
      date.setText(item.getDate());
      title.setText(item.getTitle());
      venue.setText(item.getVenue());
      result.setText(item.getResultsMessage());
      // A channel is read only for status 0 games with network data. equalsIgnoreCase on a null
      // channel is false, so the logo is hidden in that case and for any other network.
      final String channel =
          (item.game.status == 0 && !Helper.isEmpty(item.game.tvNetworks)) ? item.game.tvNetworks.get("name") : null;
      if ("nbc".equalsIgnoreCase(channel) || "nbcsn".equalsIgnoreCase(channel)) {
        logo.setVisibility(View.VISIBLE);
      } else {
        logo.setVisibility(View.GONE);
      }
      final DateTime today = getTodaysDate();
      final DateTime gameDate = item.game.gameDatetime;
      // Compares calendar fields as each DateTime reports them; the same today check also controls
      // hasGameToday through Helper.isSameDay.
      if (today.getYear() == gameDate.getYear() && today.getMonthOfYear() == gameDate
          .getMonthOfYear() && today.getDayOfMonth() == gameDate.getDayOfMonth()) {
        itemView.setBackgroundColor(liveRowColor);
      } else {
        // Rows not dated today use the shared alternating row background from Helper.
        Helper.setEvenRowBg(itemView);
      }
      thickDivider.setBackgroundColor(thickColumnColor);
    }
  }

  /**
   * Builds the header view in code: a horizontal LinearLayout holding one single-line,
   * end-ellipsized text view that fills the width.
   */
  static class StickyVH extends RecyclerView.ViewHolder {

    private com.zalsavan.libaddison.views.stylable.CustomTextView cellTv;

    private StickyVH(View itemView) {
      super(itemView);
      LinearLayout container = (LinearLayout) itemView;
      container.setLayoutParams(
          new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      LibHelper.setStickyHeaderBg(itemView.getContext(), container);
      container.setOrientation(LinearLayout.HORIZONTAL);
      container.setGravity(Gravity.CENTER_VERTICAL);
      cellTv = new com.zalsavan.libaddison.views.stylable.CustomTextView(container.getContext());
        cellTv.setTextStyle(R.style.standings_section_sub_header_title);
        // Both paddings read the same dimension, so the text gets equal padding on all four sides.
        int paddingPixelsTop =
            (int) cellTv.getResources().getDimension(R.dimen.standings_section_header_padding_top);
        int paddingPixels =
            (int) cellTv.getResources().getDimension(R.dimen.standings_section_header_padding_top);
        cellTv.setPadding(paddingPixels, paddingPixelsTop, paddingPixels, paddingPixelsTop);
      cellTv.setMaxLines(1);
      cellTv.setGravity(Gravity.CENTER_VERTICAL);
      cellTv.setEllipsize(TextUtils.TruncateAt.END);
      container.addView(cellTv);
      cellTv.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    void bindData(String title) {
      cellTv.setText(title);
    }
  }

  /**
   * Wraps one Game and derives the text for each column; every call recomputes its string from the
   * game.
   */
  static class ScheduleDataModel {

    Game game;

    ScheduleDataModel(Game game) {
      this.game = game;
    }

    long getHeaderId() {
      // Only season 2 gets its own header id; every other season shares -1 and so falls in one
      // group.
      long headerId = -1;
      if (game.season == 2) {
        headerId = 2;
      }
      return headerId;
    }

    String getDate() {
      // Month and day without padding, e.g. 3/7 for March 7.
      return game.gameDatetime.toString("M/d");
    }

    String getTitle() {
      return game.title;
    }

    String getVenue() {
      return game.venue;
    }

    /**
     * Status 1 shows the first team entry as is, status 2 prefixes it with "W ", and any other
     * status shows the start time.
     */
    String getResultsMessage() {
      if (game.status == 1) {
        return game.teams[0];
      } else if (game.status == 2) {
        return "W " + game.teams[0];
      } else {
        //game is scheduled
        SimpleDateFormat sdf;
        // The 24-hour pattern is used only when the library allows user preferences and the device
        // is set to 24-hour time; otherwise output looks like 2:30 PM followed by the zone in
        // parentheses.
        if (AddisonLib.getLibInterface().useUserPreferredDateTimeFormat()) {
          if (DateFormat.is24HourFormat(AddisonLib.getAppContext())) {
            sdf = new SimpleDateFormat("H:mm (z)", Locale.US);
          } else {
            sdf = new SimpleDateFormat("h:mm aaa (z)", Locale.US);
          }
        } else {
          sdf = new SimpleDateFormat("h:mm aaa (z)", Locale.US);
        }
        // Zone names come from the default locale's symbols, while the AM and PM markers are
        // forced to English. No time zone is set on the formatter, so it prints in the JVM default
        // zone.
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        symbols.setAmPmStrings(new String[] { "AM", "PM", });
        sdf.setDateFormatSymbols(symbols);
        return sdf.format(game.gameDatetime.toDate());
      }
    }

  }
}
