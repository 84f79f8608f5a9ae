/*
 * Shows one day's watch listings as a RecyclerView page inside a WatchContainerFragment, which
 * supplies the filter map and the selected filter tab and holds lists of data observers and
 * analytics listeners. The date, status and position set by newInstance drive a GetWatchDetails
 * request. On success the programs are copied and stably sorted so that entries whose game has a
 * favorite team or participant come first, then handed to WatchListAdapter, whose sticky headers
 * split that favorites run from the rest. The adapter picks one of three view holders per row, and
 * their shared base groups each program's shows by type to pick a channel, the play marker, replay
 * and highlight buttons and pregame/postgame sub-rows. Static helpers send a show tap to
 * VideoActivity for http URLs, or otherwise to an outside app through an ACTION_VIEW intent, with
 * a store page as fallback.
 */
package com.zalsavan.addison.activity.watch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.guide.details.GameDetailsContainerFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.IAnalyticsLogger;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.data.GetMultimediaData;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.model.WatchDatesItem;
import com.zalsavan.addison.model.WatchDetailsItem;
import com.zalsavan.addison.task.GetWatchDetails;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.video.VideoActivity;
import com.zalsavan.addison.view.LoadingIcon;
import com.zalsavan.libaddison.AddisonLibApp;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.Game;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.model.GameList;
import com.zalsavan.libaddison.model.WatchTab;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.views.holders.game.GuideSectionStickyHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * The parent fragment must be a WatchContainerFragment, because onCreateView, onDestroyView,
 * refreshData and the header binding all cast getParentFragment() to it. Implementing
 * IAnalyticsLogger lets the parent call logAnalytics for the page registered under this fragment's
 * position.
 */
public class WatchFragment extends BaseAddisonFragment implements IAnalyticsLogger {

    /**
     * Assigned in onViewCreated, so it is null before the view exists; the data callbacks and the
     * observer read it.
     */
    private RecyclerView recyclerView;
    /**
     * Built in onCreate from the date and status arguments; it decides whether the observer is for
     * today and supplies the date and qualifier for analytics.
     */
    private GameList gameList;
    /**
     * Kept across refreshes so that a reload swaps data into the same adapter instead of adding
     * another sticky header decoration.
     */
    private WatchListAdapter adapter;
    /**
     * Date in yyyy-MM-dd form as written by newInstance; it is sent with every request and given
     * to the adapter.
     */
    private String localDate;
    /**
     * Status value from WatchDatesItem.getDateStatus; it is forwarded to the request and, through
     * the adapter, copied onto each view holder.
     */
    private int status;
    /**
     * Created once in onCreate, so the same instance is added in onCreateView and removed in
     * onDestroyView.
     */
    private GameDetailsContainerFragment.IGameDataObserver mObserver;
    /**
     * Key under which this page is registered as an analytics listener with the parent; the same
     * key is used to remove it.
     */
    private int position;

    /**
     * Shown when the view is created and hidden by whichever callback returns first.
     */
    private LoadingIcon progress;
    private CustomTextView errorView;

    /**
     * The date is stored as a yyyy-MM-dd string so that onCreate can rebuild a LocalDate from it.
     * pos is both the index passed to getDateStatus and the analytics listener key, so the
     * fragment must be built here for onCreate to find its arguments.
     */
    public static WatchFragment newInstance(WatchDatesItem watchDatesItem, int pos) {

        Bundle args = new Bundle();
        // first holds the status int and second holds the date.
        Pair<Integer, LocalDate> dateStatus = watchDatesItem.getDateStatus(pos);
        args.putString("date", dateStatus.second.toString("yyyy-MM-dd"));
        args.putInt("status", dateStatus.first);
        args.putInt("position", pos);
        WatchFragment fragment = new WatchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced without a check, which is why the fragment has to come
        // from newInstance.
        localDate = getArguments().getString("date");
        status = getArguments().getInt("status");

        gameList = new GameList (new LocalDate(localDate), status);
        // A difference of zero days marks this page as today's, and the observer is constructed
        // with that flag.
        boolean isToday = gameList.getDifferenceFromTodayInDays() == 0;

        mObserver = new GameDetailsContainerFragment.IGameDataObserver(isToday) {

            @Override
            public void onCanceled() {

            }

            @Override
            public void onRefreshBeingCalled() {
            }

            // A score-only change with an adapter already attached just redraws the existing rows.
            // Any other change, or a score change that arrives before the first response has set
            // an adapter, refetches the whole day.
            @Override
            public void onDataChanged(GameDataModel gameData, boolean score) {
                if (score) {
                    WatchListAdapter adapter
                            = (WatchListAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                refreshData();
            }
        };

        this.position = getArguments().getInt("position");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registering here and removing in onDestroyView keeps one registration per view lifetime,
        // even when the fragment instance outlives its view.
        super.onCreateView(inflater, container, savedInstanceState);

        ((WatchContainerFragment) getParentFragment()).addObserver(mObserver);
        ((WatchContainerFragment) getParentFragment()).addAnalyticsListener(this, position);

        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_watch,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.watch_recycler);

        progress = (LoadingIcon) view.findViewById(R.id.watch_data_loading);
        // The spinner is shown before refreshData runs, and the success and error callbacks are
        // what hide it.
        progress.setVisibility(View.VISIBLE);

        errorView = (CustomTextView) view.findViewById(R.id.error_message);

        // Called last because its callbacks touch recyclerView, progress and errorView, which must
        // already be looked up.
        refreshData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mObserver is always set by onCreate, so in practice the observer is always removed here
        // together with the analytics listener.
        if (mObserver != null) {
            ((WatchContainerFragment) getParentFragment()).removeObserver(mObserver);
        }
        ((WatchContainerFragment) getParentFragment()).removeAnalyticsListener(position);

    }

    /**
     * Builds a GetWatchDetails request from the parent's current filter map, this page's date and
     * its status, and starts it. The filter map is read on each call, so a refetch from the
     * observer uses whatever filters the parent holds at that moment.
     */
    private void refreshData() {

        GetWatchDetails getTask = new GetWatchDetails(
                new GetDataResponse<WatchDetailsItem>() {
                    @Override
                    public void onSuccess(WatchDetailsItem watchDetailsItem) {
                        // isDestroyed is inherited from the base fragment; once it is set, a late
                        // response does not touch the views.
                        if (isDestroyed) {
                            return;
                        }
                        // setAdapterData returns early for a null result or an empty program list.
                        // Progress and error are still hidden afterwards, so the list stays as it
                        // was before the call.
                        setAdapterData(watchDetailsItem);
                        progress.setVisibility(View.GONE);
                        errorView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Both error variants do the same thing: hide the list and the spinner and
                        // show the error message.
                        recyclerView.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(int code, String message) {
                        recyclerView.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }, ((WatchContainerFragment) getParentFragment()).getFilterRequestMap(),
                localDate,
                this.status);
        getTask.getData();

    }

    private void setAdapterData(WatchDetailsItem details) {
        // An empty day leaves the adapter untouched, so an earlier list, if there was one, stays
        // on screen.
        if (details == null
                || Helper.isEmpty(details.programs)) {
            return;
        }

        // Copying into a new list means the sort below never reorders details.programs itself.
        List<WatchDetailsItem.Program> programs = new ArrayList<>();
        for (WatchDetailsItem.Program program : details.programs) {
            programs.add(program);
        }

        //sort by favorites first.
        Collections.sort(programs, new Comparator<WatchDetailsItem.Program>() {
            @Override
            public int compare(WatchDetailsItem.Program program, WatchDetailsItem.Program t1) {
                // game_detail is converted to a Game on every comparison, so toGame runs several
                // times per program during the sort.
                Game p0Game = program.game_detail == null? null : program.game_detail.toGame();
                Game p1Game = t1.game_detail == null? null : t1.game_detail.toGame();
                if (p0Game == null && p1Game == null) {
                    return 0;
                }

                if (p0Game != null
                        && p1Game != null
                        && p0Game.hasAnyTeamOrParticipantFavorite()
                        && p1Game.hasAnyTeamOrParticipantFavorite()) {
                    return 0;
                }

                if (p0Game != null
                        && p0Game.hasAnyTeamOrParticipantFavorite()) {
                    return -1;
                }

                if (p1Game != null
                        && p1Game.hasAnyTeamOrParticipantFavorite()) {
                    return 1;
                }

                return 0;
            }
        });

        // A new adapter is made when none exists yet or when the current RecyclerView holds a
        // different one. This happens after the view is recreated: the new RecyclerView has no
        // adapter while the field still holds the old one.
        if (adapter == null || recyclerView.getAdapter() != adapter) {
            // A tap on a game row is forwarded to the hosting MainActivity with the argument 1.
            adapter = new WatchListAdapter(programs, this.localDate, new IClickListener() {
                @Override
                public void onGameSelected(Game game) {
                    ((MainActivity) getActivity()).onGameDetailsSelected(game, 1);
                }
            }, this.status);
            recyclerView.setAdapter(adapter);
            // The decoration is added only when the adapter is created for this recycler view.
            // Later refreshes reuse the adapter, so no second header decoration is stacked.
            StickyHeaderDecoration decor = new StickyHeaderDecoration(adapter);
            recyclerView.addItemDecoration(decor, 0);
        } else {
            // The existing adapter and its decoration are reused; only the program list is
            // swapped.
            adapter.programs = programs;
            adapter.notifyDataSetChanged();
        }
        // Made visible again because an earlier error callback may have hidden the list.
        recyclerView.setVisibility(View.VISIBLE);

    }

    /**
     * Row callback, used only when the tapped program has a Game.
     */
    interface IClickListener {
        void onGameSelected(Game g);
    }

    /**
     * A single show is handled directly. With several shows, the picker activity opens only when
     * the first show's status is nonzero; the other statuses are not checked. The list must hold
     * at least one entry, because get(0) is read on both paths.
     */
    public static void handleShowClick(Context context, List<? extends WatchDetailsItem.Show> showList) {
        if (showList.size() == 1) {
            handleShowClick(context, showList.get(0));
        } else if (showList.get(0).status != 0){
            SelectWatchStreamActivity.startActivityNew(context, showList);
        }
    }

    /**
     * A status of 0 makes the tap a no-op. URLs beginning with "http", which includes https, play
     * in VideoActivity; anything else is treated as an app link and passed to launchProgram. An
     * empty title is replaced with "Title".
     */
    public static void handleShowClick(Context context, WatchDetailsItem.Show show) {
        if (show.status == 0) {
            return;
        }

        String url = show.url;
        if (url.startsWith("http")) {
            MultiMediaItem item = new MultiMediaItem();
            item.url = url;
            item.id = show.id;
            item.external_id = show.external_id;
            item.title = Helper.isEmpty(show.title) ? "Title" : show.title;
            item.detailed_description = show.description;
            VideoActivity.startVideo(context, item);
        } else {
            launchProgram(context, url);
        }
    }

    /**
     * Tries to open url with ACTION_VIEW when Helper.isAvailable reports a handler. If that start
     * throws, or no handler is reported, it opens the store page for the text before the first
     * colon, and shows a toast only when that also fails.
     */
    public static void launchProgram(Context context, String url) {

        // For "abc:play?id=7" this gives "abc"; a URL with no colon yields the whole string as the
        // package name.
        String packageName = url.split(":")[0];

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (Helper.isAvailable(context, i)) {
            try {
                context.startActivity(i);
                return;
            } catch (ActivityNotFoundException anf) {
                anf.printStackTrace();
                if (!Helper.isEmpty(packageName)) {
                    if (tryLaunchingApp (context, packageName)) {
                        return;
                    }
                }
                Toast.makeText(context, "No app can perform this action", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (!Helper.isEmpty(packageName)) {
                if (tryLaunchingApp (context, packageName)) {
                    return;
                }
            }
            Toast.makeText(context, "No app can perform this action", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the Play Store details page with packageName as the id query parameter. It returns
     * true as soon as startActivity does not throw, so it does not tell whether the app itself is
     * installed. It returns false when nothing can show the page.
     */
    public static boolean tryLaunchingApp (Context context, String packageName) {
        try {
            Intent appIntent = new Intent(Intent.ACTION_VIEW);
            appIntent.setData(Uri.parse("https://play.google.com/store/apps/details").buildUpon()
                    .appendQueryParameter("id", packageName)
                    .build());
            context.startActivity(appIntent);
            return true;
        } catch (ActivityNotFoundException appNotFoundException) {
            appNotFoundException.printStackTrace();
        }
        return false;
    }

    /**
     * Asynchronously fetches the video multimedia items for the game id and all of its team ids,
     * and plays them in VideoActivity starting at index 0. An empty result and both error
     * callbacks do nothing, so a failed lookup gives the user no feedback. context is held until
     * the response arrives.
     */
    public static void handleHighlightsClick(final Context context, final Game game) {
        new GetMultimediaData(String.valueOf(game.id),
                game.allTeamIds, Helper.MULTI_MEDIA_TYPE_VIDEOS,
                new GetDataResponse<List<MultiMediaItem>>() {
                    @Override
                    public void onSuccess(List<MultiMediaItem> multiMediaItems) {
                        if (!Helper.isEmpty(multiMediaItems)) {
                            VideoActivity.startVideo(context, multiMediaItems, 0);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }

                    @Override
                    public void onError(int code, String error) {

                    }
                }).getData();
    }

    /**
     * Base holder over the shared item_watch_details layout. Each subclass unhides its own section
     * and overrides the Game and Show overloads of bindData, while the final bindData(Program,
     * IClickListener) stays the single entry point used by the adapter.
     */
    abstract static class WatchCellViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView headerLeft;
        private CustomTextView headerRight;
        private LinearLayout dynamicView;
        /**
         * Play marker; its text is set to LIVE or REPLAY and it is shown or hidden per bind.
         */
        CustomTextView playIV;
        /**
         * Holds the highlights and replay buttons and the divider between them; its visibility is
         * recomputed on each bind that has shows.
         */
        View replayContainer;

        /**
         * Written by the adapter just before every bind.
         */
        int status;

        /**
         * Shown or hidden by setChannel, depending on the station id.
         */
        View channel_container;

        WatchCellViewHolder(View itemView) {
            super(itemView);

            headerLeft = (CustomTextView) itemView.findViewById(R.id.tv_watch_header_left);
            headerRight = (CustomTextView) itemView.findViewById(R.id.tv_watch_header_right);
            dynamicView = (LinearLayout) itemView.findViewById(R.id.watch_details_game_shows_cell);
            playIV = (CustomTextView) itemView.findViewById(R.id.watch_play);
            replayContainer = itemView.findViewById(R.id.watch_replay_container);
            channel_container = itemView.findViewById(R.id.channel_container);
        }

        /**
         * Fills the header of a row that has no game: the show title on the left and its formatted
         * time on the right.
         */
        void bindData(WatchDetailsItem.Show show) {
            headerLeft.setText(show.title);
            headerRight.setText(show.getFormattedTime());
        }

        /**
         * A null game blanks both header texts, so a recycled row keeps no old text.
         */
        void bindData(Game model) {
            if (model != null) {
                headerLeft.setText(model.getLeagueDisplayName());
                headerRight.setText(model.getFormattedGameClock(Game.GAMECLOCK_TYPE.SHORT, false));

            } else {
                headerLeft.setText ("");
                headerRight.setText("");
            }

        }

        /**
         * Uses the game when there is one. Otherwise it uses the first show, and with neither it
         * hides the play marker, the channel and the extra areas. The order matters: the Game or
         * Show overload runs before bindShowToGame, so the show-derived play and channel state
         * replaces what the overload set.
         */
        final void bindData(final WatchDetailsItem.Program program, final IClickListener onClickListener) {
            Game model = program.game_detail == null? null:program.game_detail.toGame();
            // Null when the program has no shows; this first show supplies the header and the tap
            // check for rows without a game.
            final WatchDetailsItem.Show showForClick = Helper.isEmpty(program.shows) ? null : program.shows.get(0);
            if (model != null) {
                bindData(model);
                bindShowToGame(model, program);
            } else if (showForClick != null){
                bindData(showForClick);
                // Passing nulls hides the pregame and postgame area but leaves playIV and the
                // channel as bindData(show) set them, because the no-shows branch touches them
                // only for a game.
                bindShowToGame(null, null);
            } else {
                // Neither a game nor a show: every optional area is hidden so a recycled row does
                // not keep old content.
                bindShowToGame(null, null);
                playIV.setVisibility(View.GONE);
                setChannel(null);
            }

            // Final copies so the anonymous listener can capture them.
            final Game finalModel = model;
            final WatchDetailsItem.Show finalShowForClick = showForClick;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A game takes precedence, so a game row always opens its details. A show-only
                    // row opens only when its first show has a URL, and then the whole show list
                    // goes to handleShowClick, which may open the picker.
                    if (onClickListener != null && finalModel != null) {
                        onClickListener.onGameSelected(finalModel);
                    } else if (finalShowForClick == null
                            || Helper.isEmpty(finalShowForClick.url)) {
                        return;
                    } else {
                        handleShowClick(view.getContext(), program.shows);
                    }
                }
            });
        }

        /**
         * Clears pregame/postgame rows added by a previous bind of this recycled holder before
         * rebuilding them. game is non-null whenever shows exist, because the only call that
         * passes a program also passes a Game.
         */
        private void bindShowToGame(Game game, WatchDetailsItem.Program program) {
            List<WatchDetailsItem.Show> shows = program == null? null:program.shows;
            if (dynamicView.getChildCount() > 0) {
                dynamicView.removeAllViews();
            }

            if (!Helper.isEmpty (shows)) {
                // Groups shows by their type string. For types [Game, Game, Replay] the map holds
                // Game with two shows and Replay with one, while pregame and postgame stay null;
                // types other than these four are grouped but never read.
                Map<String, List<WatchDetailsItem.Show>> showMaps = new HashMap<>();
                for (int i = 0; i < shows.size(); i++) {
                    WatchDetailsItem.Show model = shows.get(i);
                    List<WatchDetailsItem.Show> mappedList = showMaps.get(model.type);
                    if (mappedList == null) {
                        mappedList = new ArrayList<>();
                        showMaps.put(model.type, mappedList);
                    }
                    mappedList.add(model);
                }
                List<WatchDetailsItem.Show> gameShows = showMaps.get("Game");
                List<WatchDetailsItem.Show> replayShows = showMaps.get("Replay");
                List<WatchDetailsItem.Show> pregameShows = showMaps.get("Pregame");
                List<WatchDetailsItem.Show> postgameShows = showMaps.get("Postgame");

                // channel shown is the first show with a known station, checking game, replay, pregame, then postgame shows
                WatchDetailsItem.Show playShow;

                // Channel list keyed by station id string; only shows whose station is in it can
                // supply the channel.
                Map<String, WatchTab> channels = App.getApp().getWatchChannelsList();
                if (!Helper.isEmpty(gameShows)) {
                    // Orders game shows with Helper.compare on their numeric station ids. This
                    // sorts the list stored in the map, so gameShows.get(0) below and the list
                    // given to handleShowClick both follow the new order.
                    Collections.sort(gameShows, new Comparator<WatchDetailsItem.Show>() {
                        @Override
                        public int compare(WatchDetailsItem.Show show, WatchDetailsItem.Show t1) {
                            return Helper.compare(stationIdOf(show), stationIdOf(t1));
                        }
                    });
                    WatchDetailsItem.Show show = null;
                    for (WatchDetailsItem.Show s : gameShows) {
                        // Shows with an empty station id, or a station missing from the channel
                        // list, are skipped, so playShow stays null when none of the game shows
                        // match.
                        if (Helper.isEmpty(s.station_id)
                                || channels.get(s.station_id) == null) {
                            continue;
                        }
                        show = s;
                        break;
                    }
                    playShow = show;
                } else {
                    playShow = null;
                }

                // Replay shows are sorted and searched only when no game show gave a channel;
                // pregame and then postgame follow the same rule below.
                if (playShow == null && !Helper.isEmpty(replayShows)) {
                    Collections.sort(replayShows, new Comparator<WatchDetailsItem.Show>() {
                        @Override
                        public int compare(WatchDetailsItem.Show show, WatchDetailsItem.Show t1) {
                            return Helper.compare(stationIdOf(show), stationIdOf(t1));
                        }
                    });
                    for (WatchDetailsItem.Show s : replayShows) {
                        if (Helper.isEmpty(s.station_id)
                                || channels.get(s.station_id) == null) {
                            continue;
                        }
                        playShow = s;
                        break;
                    }
                }

                if (playShow == null && !Helper.isEmpty(pregameShows)) {
                    Collections.sort(pregameShows, new Comparator<WatchDetailsItem.Show>() {
                        @Override
                        public int compare(WatchDetailsItem.Show show, WatchDetailsItem.Show t1) {
                            return Helper.compare(stationIdOf(show), stationIdOf(t1));
                        }
                    });
                    for (WatchDetailsItem.Show s : pregameShows) {
                        if (Helper.isEmpty(s.station_id)
                                || channels.get(s.station_id) == null) {
                            continue;
                        }
                        playShow = s;
                        break;
                    }
                }

                if (playShow == null && !Helper.isEmpty(postgameShows)) {
                    Collections.sort(postgameShows, new Comparator<WatchDetailsItem.Show>() {
                        @Override
                        public int compare(WatchDetailsItem.Show show, WatchDetailsItem.Show t1) {
                            return Helper.compare(stationIdOf(show), stationIdOf(t1));
                        }
                    });
                    for (WatchDetailsItem.Show s : postgameShows) {
                        if (Helper.isEmpty(s.station_id)
                                || channels.get(s.station_id) == null) {
                            continue;
                        }
                        playShow = s;
                        break;
                    }
                }

                // A null playShow hides the channel area.
                setChannel(playShow);

                // After the sort this is the first game show in station order, not the first one
                // received.
                WatchDetailsItem.Show showForPlay = Helper.isEmpty (gameShows) ? null : gameShows.get(0);
                // Shown only when that show's status is 1. The LIVE text and the click listener
                // are set whenever a game show exists, even while the marker is hidden.
                playIV.setVisibility(showForPlay != null && showForPlay.status == 1? View.VISIBLE : View.GONE);

                if (showForPlay != null) {
                    playIV.setText("LIVE");
                    final WatchDetailsItem.Show finalShowForPlay = showForPlay;
                    playIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap is ignored when the first game show has no URL; otherwise the
                            // whole game show list is passed on, so several shows open the picker.
                            if (Helper.isEmpty(finalShowForPlay.url)) {
                                return;
                            }
                            handleShowClick(view.getContext(), gameShows);
                        }
                    });
                }

                // The highlights button counts only when the game status is 2 and
                // getOnlineResource returns a resource for program.game_detail with the argument
                // 13.
                int hlListSize = (game.status == 2 &&
                        GameDetailsContainerFragment.getOnlineResource(program.game_detail, 13) != null) ? 1 : 0;
                // The replay button counts when replay shows exist or when the first game show has
                // status 2; in the second case a tap replays from the game shows.
                int replayListSize = (!Helper.isEmpty(replayShows)
                        || (!Helper.isEmpty(gameShows) && gameShows.get(0).status == 2))? 1 : 0;

                replayContainer.setVisibility ((hlListSize == 0 && replayListSize == 0) ? View.GONE : View.VISIBLE);

                if (replayContainer.getVisibility() == View.VISIBLE) {
                    View divider = replayContainer.findViewById(R.id.watch_divider);
                    View highlights = replayContainer.findViewById(R.id.watch_highlights);
                    View replay = replayContainer.findViewById(R.id.watch_replay);

                    // The divider appears only when both buttons are visible.
                    divider.setVisibility (replayListSize != 0 && hlListSize !=0? View.VISIBLE : View.GONE);
                    highlights.setVisibility (hlListSize == 0? View.GONE : View.VISIBLE);
                    replay.setVisibility (replayListSize == 0? View.GONE : View.VISIBLE);

                    // Listeners are set on both buttons even when one is hidden; a hidden view
                    // receives no taps.
                    highlights.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleHighlightsClick(view.getContext(), game);
                        }
                    });
                    replay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Replay shows are preferred over game shows.
                            if (!Helper.isEmpty (replayShows)) {
                                handleShowClick(view.getContext(), replayShows);
                            } else if (!Helper.isEmpty (gameShows)) {
                                handleShowClick(view.getContext(), gameShows);
                            } else {
                                return;
                            }
                        }
                    });
                }

                // The sub-row area is visible only when pregame or postgame shows exist;
                // replay-only programs leave it hidden.
                dynamicView.setVisibility((!Helper.isEmpty(pregameShows) || !Helper.isEmpty(postgameShows)) ? View.VISIBLE : View.GONE);
                if (dynamicView.getVisibility() == View.VISIBLE) {
                    TypedValue typedValue = new TypedValue();
                    // Resolves the theme's background color attribute; typedValue.data is then
                    // used as the color of the 1dp dividers.
                    dynamicView.getContext().getTheme().resolveAttribute(R.attr.appBackgroundColor, typedValue, true);

                    if (!Helper.isEmpty(pregameShows)) {
                        WatchDetailsItem.Show show = pregameShows.get(0);

                        // Each group adds a divider followed by one inflated row, so pregame
                        // always sits above postgame.
                        View divider = new View(dynamicView.getContext());
                        divider.setBackgroundColor(typedValue.data);
                        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LibHelper.pxFromDp(1)));
                        dynamicView.addView(divider);


                        LayoutInflater inflater = LayoutInflater.from(dynamicView.getContext());
                        View tempView = inflater.inflate(R.layout.item_watch_game_shows_cell, dynamicView, false);
                        // Only the first show of the group is displayed, but its tap passes the
                        // whole group to handleShowClick.
                        new GameShowView(tempView, 0).bindData(pregameShows, 0);
                        dynamicView.addView(tempView);
                    }

                    if (!Helper.isEmpty(postgameShows)) {
                        WatchDetailsItem.Show show = postgameShows.get(0);

                        View divider = new View(dynamicView.getContext());
                        divider.setBackgroundColor(typedValue.data);
                        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LibHelper.pxFromDp(1)));
                        dynamicView.addView(divider);

                        LayoutInflater inflater = LayoutInflater.from(dynamicView.getContext());
                        View tempView = inflater.inflate(R.layout.item_watch_game_shows_cell, dynamicView, false);
                        new GameShowView(tempView, 0).bindData(postgameShows, 0);
                        dynamicView.addView(tempView);
                    }
                }

            } else {
                dynamicView.setVisibility(View.GONE);
                replayContainer.setVisibility(View.GONE);
                // Play marker and channel are reset only for game rows; a show-only row keeps what
                // its Show bindData set.
                if (game != null) {
                    playIV.setVisibility(View.GONE);
                    setChannel(null);
                }
            }
        }

        /**
         * Parses station_id and channel as ints; an empty or unparsable value stays 0 after the
         * stack trace is printed. The area is visible only for a station id above 0. The logo is
         * shown only when the raw station_id string is a key in the channel list.
         */
        void setChannel(WatchDetailsItem.Show show) {
            if (show == null) {
                channel_container.setVisibility(View.GONE);
                return;
            }

            Map<String, WatchTab> channels = App.getApp().getWatchChannelsList();
            int id = 0;
            int channel = 0;
            try {
                id = !Helper.isEmpty (show.station_id) ? Integer.parseInt(show.station_id) : 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                channel = !Helper.isEmpty (show.channel)? Integer.parseInt(show.channel) : 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

            channel_container.setVisibility(id > 0? View.VISIBLE : View.GONE);

            CustomTextView ch = (CustomTextView) channel_container.findViewById(R.id.tv_watch_channel_name);
            // Channel "7" gives the label "CH(7)"; 0 or an unparsable value leaves the label empty
            // and hidden.
            ch.setText(channel > 0? "CH(" + Integer.toString(channel) + ")" : "");
            ch.setVisibility(channel > 0? View.VISIBLE:View.GONE);
            NetworkImageView channelLogo = ((NetworkImageView) channel_container.findViewById(R.id.iv_watch_team_channel_logo));
            // Hidden first so that a recycled row does not keep the previous show's logo when this
            // station has none.
            channelLogo.setVisibility(View.GONE);
            if (!Helper.isEmpty(channels)) {
                WatchTab watchTab = channels.get(show.station_id);
                if (watchTab != null) {

                    channelLogo.setVisibility(View.VISIBLE);
                    NetworkImageManager.getInstance().setImage(channelLogo,
                            getAbsoluteUrl(App.getApp().getLogoUrl(watchTab.logo_url)));
                }
            }
        }

        /**
         * Turns the logo path from App.getLogoUrl into a full URL through NetworkImageManager.
         */
        private String getAbsoluteUrl(String url) {
            return NetworkImageManager.getAbsoluteUrl(url);
        }

        /**
         * Sort key for every show group in bindShowToGame.
         */
        private static int stationIdOf(WatchDetailsItem.Show show) {
            // An empty or non-numeric value counts as 0, as in setChannel.
            try {
                return Helper.isEmpty(show.station_id) ? 0 : Integer.parseInt(show.station_id);
            } catch (NumberFormatException e) {
                return 0;
            }
        }



    }

    /**
     * View type 2, used for programs without a game and for games with status 0 and no team names.
     * It fills the program section with a title and a details line.
     */
    static class ProgramWatchCellViewHolder extends WatchCellViewHolder {

        private CustomTextView title;
        private CustomTextView details;

        ProgramWatchCellViewHolder(View itemView) {
            super(itemView);

            // The shared layout keeps each section hidden until its holder reveals it.
            View programView = itemView.findViewById(R.id.watch_details_program_cell);
            programView.setVisibility(View.VISIBLE);
            title = (CustomTextView) programView.findViewById(R.id.tv_watch_program_title);
            details = (CustomTextView) programView.findViewById(R.id.tv_watch_program_details);
        }

        @Override
        void bindData(Game model) {
            super.bindData(model);

            title.setText (model.title);
            // The venue is preferred; the subtitle is used when the venue is empty.
            details.setText(Helper.isEmpty(model.venue)? model.subtitle : model.venue);
            title.setTextStyle(R.style.game_cell_winning_row);
            // Hidden here, but bindShowToGame runs after this and shows the marker again when a
            // game show has status 1.
            playIV.setVisibility(View.GONE);
        }

        @Override
        void bindData(WatchDetailsItem.Show show) {
            super.bindData(show);
            title.setText(show.episode_title);
            title.setTextStyle(R.style.watch_game_cell_winning_row);

            title.setVisibility(Helper.isEmpty(show.episode_title)? View.GONE:View.VISIBLE);

            details.setText(show.description);
            playIV.setText(show.status == 2? "REPLAY":"LIVE");
            playIV.setVisibility(show.status != 0? View.VISIBLE : View.GONE);

            setChannel(show);
        }
    }

    /**
     * View type 0, for cell types starting with "h2h". It binds two TeamView rows at positions 0
     * and 1 plus an optional game title.
     */
    static class H2HWatchCellViewHolder extends WatchCellViewHolder {

        private TeamView firstTeam;
        private TeamView secondTeam;

        private CustomTextView gameTitle;

        H2HWatchCellViewHolder(View itemView) {
            super(itemView);

            View gameView = itemView.findViewById(R.id.watch_details_game_cell);
            gameView.setVisibility(View.VISIBLE);
            firstTeam = new TeamView(gameView.findViewById(R.id.team_first), 0);
            secondTeam = new TeamView(gameView.findViewById(R.id.team_second), 1);

            gameTitle = (CustomTextView) itemView.findViewById(R.id.tv_watch_game_title);
        }

        @Override
        void bindData(Game model) {
            super.bindData(model);

            firstTeam.bindData(model);
            secondTeam.bindData(model);

            if (!Helper.isEmpty(model.title)) {
                gameTitle.setVisibility(View.VISIBLE);
                gameTitle.setText(model.title);
            } else {
                gameTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds one competitor row; pos indexes the Game's parallel arrays (teams, teamLogoUrls,
     * leaderboardPositions, scoreStrings, carManufacturers).
     */
    static class TeamView {
        NetworkImageView logo;
        CustomTextView name;
        CustomTextView score;

        int pos;
        View itemView;

        TeamView(View view, int position) {
            logo = (NetworkImageView) view.findViewById(R.id.iv_watch_team_logo);
            name = (CustomTextView) view.findViewById(R.id.tv_watch_team_name);
            score = (CustomTextView) view.findViewById(R.id.tv_watch_team_score);

            pos = position;
            itemView = view;
        }

        void bindData(Game model) {
            if (model != null) {
                // When spoilers are not allowed the score is blank, but the name, logo and styles
                // are still set.
                boolean showSpoilers = GameDataModel.okToShowSpoiler(model);
                boolean winner = model.isRowHighlighted(pos);
                String logoUrl = AddisonLibApp.getApp().getLogoUrl(model.teamLogoUrls[pos]);

                if (Helper.isEmpty(logoUrl)) {
                    logo.setVisibility(View.GONE);
                } else {
                    logo.setVisibility(View.VISIBLE);
                    NetworkImageManager.getInstance().setImage(logo,
                            logoUrl);
                }
                // A leaderboard position above 0 prefixes the name, so position 3 gives "3. "
                // followed by the team name.
                name.setText(model.leaderboardPositions[pos] > 0 ? model.leaderboardPositions[pos] + ". " + model.teams[pos] : model.teams[pos]);

                if (showSpoilers) {
                    // The golf cell type is matched ignoring case, while "h2h_tennis" must match
                    // exactly.
                    if ("leaderboard_golf".equalsIgnoreCase(model.cellType)) {
                        setGolfScore (model);
                    } else if (model.cellType.equals ("h2h_tennis")) {
                        if (model.getTennisScore(itemView.getContext(), pos) != null) {
                            score.setText(model.getTennisScore(itemView.getContext(), pos));
                        } else {
                            score.setText("");
                        }
                    } else {
                        // Blank for an empty score, and also for a game with status 0 whose score
                        // trims to "0". For example, status 0 with " 0 " shows nothing, while
                        // status 1 with "0" shows "0".
                        score.setText(Helper.isEmpty(model.scoreStrings[pos]) || (model.status == 0 && "0".equalsIgnoreCase(model.scoreStrings[pos].trim())) ? "" : model.scoreStrings[pos]);
                    }
                } else {
                    score.setText("");
                }

                // Winning rows use one of two styles depending on whether the status is 0; all
                // other rows use the losing style.
                name.setTextStyle(winner ? (model.status == 0 ? R.style.game_cell_winning_row:R.style.watch_game_cell_winning_row) : R.style.watch_game_cell_losing_row);
                score.setTextStyle(winner ? (model.status == 0 ? R.style.game_cell_winning_row:R.style.watch_game_cell_winning_row) : R.style.watch_game_cell_losing_row);
            } else {
                // A null game blanks only the texts; the logo keeps its state.
                name.setText("");
                score.setText("");
            }
        }

        /**
         * Combines the manufacturer with the score. Manufacturer "M" and score "5" give "M (5)";
         * without a manufacturer the result is "5", and without a score it is just "M".
         */
        void setGolfScore (Game game) {
            String carManf = Helper.isEmpty(game.carManufacturers[pos])? "" : game.carManufacturers[pos].trim();
            String finalScore = Helper.isEmpty(game.scoreStrings[pos])? "" : game.scoreStrings[pos].trim();
            if (!Helper.isEmpty(game.scoreStrings[pos])) {
                if (!Helper.isEmpty(carManf)) {
                    carManf = String.format ("%s (%s)", carManf, finalScore);
                } else {
                    carManf = finalScore;
                }
            }

            score.setText(carManf);
        }
    }

    /**
     * View type 1, for non-h2h games that are not routed to the program holder. It adds a third
     * TeamView at position 2, shown only when spoilers are allowed and a third team name exists.
     */
    static class LBWatchCellViewHolder extends H2HWatchCellViewHolder {

        private TeamView thirdTeam;

        LBWatchCellViewHolder(View itemView) {
            super(itemView);

            thirdTeam = new TeamView(itemView.findViewById(R.id.team_third), 2);
        }

        @Override
        void bindData(Game model) {
            super.bindData(model);

            boolean okToShowSpoiler = GameDataModel.okToShowSpoiler(model);
            if (okToShowSpoiler && !Helper.isEmpty(model.teams[thirdTeam.pos])) {
                thirdTeam.itemView.setVisibility(View.VISIBLE);
                thirdTeam.bindData(model);
            } else {
                thirdTeam.itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds one pregame or postgame sub-row, reusing the team row ids: the logo id holds the play
     * icon, the score id the clock and the name id the title.
     */
    static class GameShowView {
        ImageView showPlay;
        CustomTextView showClock;
        CustomTextView showTitle;

        int pos;
        View itemView;

        GameShowView(View view, int position) {
            showPlay = (ImageView) view.findViewById(R.id.iv_watch_team_logo);
            showClock = (CustomTextView) view.findViewById(R.id.tv_watch_team_score);
            showTitle = (CustomTextView) view.findViewById(R.id.tv_watch_team_name);
            itemView = view;
        }

        /**
         * The tap handler captures the whole list, so a group of several shows opens the picker
         * even though only the show at position is displayed.
         */
        void bindData(final List<WatchDetailsItem.Show> showList, int position) {
            final WatchDetailsItem.Show model = showList.get(position);
            showTitle.setText(model.title);
            showClock.setText(model.getFormattedTime());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleShowClick(itemView.getContext(), showList);
                }
            });
            // The play icon shows only for status 1.
            showPlay.setVisibility(model.status == 1? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Inner class, not static, because the header binding reads the enclosing fragment's parent.
     * Headers come from StickyHeaderAdapter and are drawn by the decoration added in
     * setAdapterData.
     */
    class WatchListAdapter extends RecyclerView.Adapter<WatchCellViewHolder>
            implements StickyHeaderAdapter<GuideSectionStickyHeader> {

        /**
         * Package-visible so setAdapterData can swap in a freshly sorted list before
         * notifyDataSetChanged.
         */
        List<WatchDetailsItem.Program> programs;
        private String localDate;
        private IClickListener onClickListener;
        private int status;

        WatchListAdapter(List<WatchDetailsItem.Program> programs,
                                String date,
                                IClickListener onClickListener,
                                int status) {
            this.programs = programs;
            localDate = date;
            this.onClickListener = onClickListener;
            this.status = status;
        }

        /**
         * Maps each program to a holder type. No game gives 2; cellType starting with "h2h" (such
         * as "h2h_tennis") gives 0; status 0 with empty allTeamName gives 2; anything else gives
         * 1. The h2h check comes first, so an h2h game never becomes type 2.
         */
        @Override
        public int getItemViewType(int position) {
            Game model = programs.get(position).game_detail == null? null:programs.get(position).game_detail.toGame();
            if (model == null) {
                return 2;
            }
            if (model.cellType.startsWith("h2h")) {
                return 0;
            }
            if (model.status == 0 && Helper.isEmpty(model.allTeamName)) {
                return 2;
            }
            return 1;
        }

        @Override
        public WatchCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // All three holders inflate the same layout and differ only in which section they
            // reveal.
            View tempView = inflater.inflate(R.layout.item_watch_details, parent, false);
            WatchCellViewHolder viewHolder;
            // getItemViewType returns only 0, 1 or 2, so one of the first three cases is taken.
            switch(viewType) {
                case 0:
                    viewHolder = new H2HWatchCellViewHolder(tempView);
                    break;
                case 1:
                    viewHolder = new LBWatchCellViewHolder(tempView);
                    break;
                case 2:
                    viewHolder = new ProgramWatchCellViewHolder(tempView);
                    break;
                default:
                    viewHolder = null;
                    break;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(WatchCellViewHolder viewHolder, int position) {
            // Status is copied before binding so the holder carries this page's value.
            viewHolder.status = this.status;
            viewHolder.bindData(programs.get(position), this.onClickListener);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return programs == null ? 0 : programs.size();
        }

        /**
         * Favorites get 0 and everything else gets 1. Because setAdapterData sorts favorites
         * first, the list forms at most two runs, and each run shares one sticky header.
         */
        @Override
        public long getHeaderId(int position) {
            Game g = programs.get(position).game_detail == null? null:programs.get(position).game_detail.toGame();
            if (g != null && g.hasAnyTeamOrParticipantFavorite()) {
                return 0;
            }

            return 1;
        }

        @Override
        public GuideSectionStickyHeader onCreateHeaderViewHolder(ViewGroup viewGroup) {
            View header =
                    LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.view_item_guide_section_header, viewGroup, false);
            return new GuideSectionStickyHeader(header);
        }

        @Override
        public void onBindHeaderViewHolder(GuideSectionStickyHeader guideSectionStickyHeader, int i) {
            GuideSectionStickyHeader.DataModel dataModel;
            Game g = programs.get(i).game_detail == null? null:programs.get(i).game_detail.toGame();
            if (g != null && g.hasAnyTeamOrParticipantFavorite()) {
                dataModel = new GuideSectionStickyHeader.DataModel("Favorites",
                        Color.parseColor("#f2bd2d"));
            } else {
                WatchTab watchTab = ((WatchContainerFragment) getParentFragment()).getSelectedFilerPosition();
                String leagueTitle = watchTab == null || watchTab.focus.equalsIgnoreCase("channel") || watchTab.focus.equalsIgnoreCase("goldpass")? "All Leagues" : "All " + watchTab.getTitle();
                dataModel = new GuideSectionStickyHeader.DataModel(leagueTitle,
                        Color.parseColor("#7f7f7f"));
            }
            guideSectionStickyHeader.bindView(dataModel);

        }
    }

    @Override
    protected void onInternetChanged(boolean isConnected) {

    }

    @Override
    public void logAnalytics() {
        String qualifier = gameList == null? null : Helper.getTodayQualifier(gameList);
        if (qualifier != null) {
            String action = "Watch:" + qualifier + ":" + gameList.date.toString("M/d/yyyy");
            TrackerEvent.TrackerEventBuilder builder = new TrackerEvent.TrackerEventBuilder().addAction(action)
                    .addSection(TrackerTags.Section.WATCH);
            AnalyticsTracker.getInstance().trackEvent(builder.build());
        }
    }
}
