/*
 * Shows one podcast and its episodes in a list with sticky section headers. The podcast arrives as
 * JSON in the fragment arguments and is restored in onCreate. Its episodes come from
 * RadioRepository, either as the returned cached copy or through the success callback, and both
 * paths go into bindUI. The first row is the podcast itself and the rest are episodes. Tapping an
 * episode row hands that episode to the parent fragment, which must implement
 * RadioContainerFragment.IContainerSelectionsInterface. The adapter is kept in a field, so a
 * recreated view reuses the rows already loaded instead of fetching again.
 */
package com.zalsavan.addison.activity.radio;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.radio.repo.RadioRepository;
import com.zalsavan.addison.model.RadioDetailsDataItem;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.util.ui.ExpandableTextViewHelper;
import com.zalsavan.libaddison.util.log.LibHelper;
import com.zalsavan.libaddison.util.sticky.StickyHeaderDecorationForCardView;
import com.zalsavan.libaddison.views.stylable.CustomTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@Instrumented
public class EpisodesListFragment extends BaseAddisonFragment {

    /**
     * Restored from the "podcast" argument in onCreate; its podcast_id drives the episode fetch
     * and its logo URL is passed to episode rows.
     */
    private RadioDetailsDataItem.Podcast podcast;
    private RecyclerView recyclerView;
    /**
     * The parent fragment, cast in onCreate; the cast throws ClassCastException if the parent does
     * not implement the interface.
     */
    private RadioContainerFragment.IContainerSelectionsInterface selectionsInterface;
    private View dataLoading;
    /**
     * Fields outlive onDestroyView, so this survives a view being destroyed; a non-null value
     * means data was already bound.
     */
    private DataAdapter adapter;

    /**
     * Stores the podcast as a JSON string under "podcast" so onCreate can rebuild it when the
     * fragment is recreated from its arguments.
     */
    public static EpisodesListFragment newInstance(RadioDetailsDataItem.Podcast podcast) {

        EpisodesListFragment fragment = new EpisodesListFragment();

        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString("podcast", !(gson instanceof Gson) ? gson.toJson(podcast) : GsonInstrumentation.toJson(gson,podcast));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; every episode click is forwarded to this parent.
        selectionsInterface = (RadioContainerFragment.IContainerSelectionsInterface) getParentFragment();
        Gson gson = new Gson();
        String podcastJson = getArguments().getString("podcast");
        podcast = !(gson instanceof Gson) ? gson.fromJson(podcastJson, RadioDetailsDataItem.Podcast.class) : GsonInstrumentation.fromJson(gson,podcastJson, RadioDetailsDataItem.Podcast.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_podcast_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.other_podcasts);
        dataLoading = view.findViewById(R.id.data_loading);
        // On the first view creation, show the spinner and request episodes. The callback and a
        // non-null cached result both go to bindUI, which handles being called twice.
        if (adapter == null) {
            dataLoading.setVisibility(View.VISIBLE);
            RadioDetailsDataItem cachedDetails = RadioRepository.getEpisodesByPodcastId(new RadioRepository.RepoResponseCallback() {
                @Override
                public void onSuccess(RadioDetailsDataItem data) {
                    bindUI(data);
                }
            }, podcast.podcast_id);
            if (cachedDetails != null) {
                bindUI(cachedDetails);
            }
        } else {
            // The view was recreated, for example when coming back from the back stack, and the
            // rows are already in the adapter, so it is only reattached.
            dataLoading.setVisibility(View.GONE);
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * The first call builds the adapter and the sticky header decoration. Later calls replace the
     * adapter's list with a freshly built one and redraw, so a cached result followed by a
     * callback result just refreshes the rows. The spinner is hidden in both cases, and the
     * episodes list must not be null.
     */
    private void bindUI(RadioDetailsDataItem cachedDetails) {
        if (adapter == null) {
            adapter = new DataAdapter(toDataModels(cachedDetails.episodes));
            recyclerView.setAdapter(adapter);
            StickyHeaderDecorationForCardView headerDecoration = new StickyHeaderDecorationForCardView(adapter);
            recyclerView.addItemDecoration(headerDecoration, 0);
        } else {
            adapter.episodes = toDataModels(cachedDetails.episodes);
            adapter.notifyDataSetChanged();
        }
        dataLoading.setVisibility(View.GONE);
    }

    /**
     * The result has size episodes + 1: index 0 holds the podcast and index i holds episode i - 1.
     * getHeaderId, getItemViewType and onBindHeaderViewHolder rely on this layout.
     */
    private List<DataModel> toDataModels(List<RadioDetailsDataItem.Episode> episodes) {
        List<DataModel> dataModels = new ArrayList<>();

        // The podcast itself is the first row, followed by its episodes.
        dataModels.add(new DataModel(podcast));

        for (RadioDetailsDataItem.Episode episode : episodes) {
            dataModels.add(new DataModel(episode));
        }

        return dataModels;
    }

    /**
     * Serves both the rows and the sticky headers from one list of DataModel.
     */
    class DataAdapter extends RecyclerView.Adapter<DataVH> implements StickyHeaderAdapter<StandingSubHeaderVH> {

        List<DataModel> episodes;

        DataAdapter(List<DataModel> episodes) {
            this.episodes = episodes;
        }

        @NonNull
        @Override
        public DataVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Both view types use the same layout; the bindData overload picked in
            // onBindViewHolder decides which views are filled.
            return new DataVH(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_view_episodes_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final DataVH holder, int position) {
            final DataModel item = episodes.get(position);
            // Alternates row backgrounds between even and odd positions.
            LibHelper.setRowBg(holder.itemView, position % 2 == 0);

            // Each DataModel has either podcast or episode set, so a non-null podcast marks the
            // row at index 0.
            if (item.podcast != null) {
                Helper.log("AK-KA","onBindViewHolder "+position);
                holder.bindData(item.podcast);
            } else {
                holder.bindData(item.episode,podcast.podcast_logo_url);
                // Only episode rows get a click listener, and it is set again on every bind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time rather than the bound position, so the
                        // click matches the current list even after changes. NO_POSITION means the
                        // holder no longer maps to a row.
                        int clickedPosition = holder.getAdapterPosition();
                        if (clickedPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        selectionsInterface.onEpisodeSelected(episodes.get(clickedPosition).episode);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when Helper.isEmpty reports the list empty.
            return Helper.isEmpty(episodes) ? 0 : episodes.size();
        }

        @Override
        public StandingSubHeaderVH onCreateHeaderViewHolder(ViewGroup parent) {
            return new StandingSubHeaderVH(new LinearLayout(parent.getContext()));
        }

        @Override
        public void onBindHeaderViewHolder(StandingSubHeaderVH viewholder, int position) {
            // Position 0 uses the podcast's own title; every episode row shares the fixed "Recent
            // Episodes" title.
            String headerTitle = position ==0?episodes.get(position).podcast.podcast_title:"Recent Episodes";
            viewholder.bindData(headerTitle);
        }

        @Override
        public long getHeaderId(int position) {
            // There are two header groups: the podcast row alone under id 1, and all episodes
            // under id 2, so the decoration draws one header per group.
            return position == 0 ? 1 : 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Distinct types keep RecyclerView from recycling the podcast holder, whose title is
            // hidden and logo shown, into an episode row.
            return position ==0?1:2;
        }
    }

    /**
     * The header view is built in code: a horizontal LinearLayout holding one single-line,
     * ellipsized text view.
     */
    static class StandingSubHeaderVH extends RecyclerView.ViewHolder {

        private CustomTextView cellTv;

        private StandingSubHeaderVH(View view) {
            super(view);
            LinearLayout ll = (LinearLayout) view;
            ll.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            int padding = LibHelper.pxFromDp(15.0F);
            cellTv = new CustomTextView(ll.getContext());
            cellTv.setTextStyle(R.style.standings_section_sub_header_title);
            cellTv.setPadding(padding,LibHelper.pxFromDp(8.0F),padding,LibHelper.pxFromDp(8.0F));
            cellTv.setMaxLines(1);
            cellTv.setGravity(Gravity.CENTER_VERTICAL);
            cellTv.setEllipsize(TextUtils.TruncateAt.END);
            ll.addView(cellTv);
            // Set after addView because the text view has no layout params until it is added to
            // the layout.
            cellTv.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

            LibHelper.setStickyHeaderBg(view.getContext(), view);
        }

        void bindData(String header) {
            cellTv.setText(header);
        }
    }

    /**
     * Exactly one field is set, depending on which constructor ran.
     */
    static class DataModel {
        RadioDetailsDataItem.Podcast podcast;
        RadioDetailsDataItem.Episode episode;

        public DataModel(RadioDetailsDataItem.Episode episode) {
            this.episode = episode;
        }

        public DataModel(RadioDetailsDataItem.Podcast episode) {
            this.podcast = episode;
        }
    }

    static class DataVH extends RecyclerView.ViewHolder {
        com.zalsavan.addison.util.CustomTextView podcastTitle;
        com.zalsavan.addison.util.CustomTextView podcastDetails;
        com.zalsavan.addison.util.CustomTextView episodeCount;
        ImageView podcastLogo;

        ExpandableTextViewHelper expandHelper;

        DataVH(View itemView) {
            super(itemView);
            podcastLogo = (ImageView) itemView.findViewById(R.id.episode_logo);
            podcastTitle = (com.zalsavan.addison.util.CustomTextView) itemView.findViewById(R.id.episode_title);
            podcastDetails = (com.zalsavan.addison.util.CustomTextView) itemView.findViewById(R.id.episode_details);
            episodeCount = (com.zalsavan.addison.util.CustomTextView) itemView.findViewById(R.id.episode_count);
        }

        /**
         * Titles and descriptions may contain HTML, so they go through Html.fromHtml; a null value
         * shows as empty text.
         */
        void bindData(RadioDetailsDataItem.Episode item, String logourl) {
            podcastTitle.setText(item.episode_title == null ? "" : Html.fromHtml(item.episode_title));
            podcastDetails.setText(item.description != null ? Html.fromHtml(item.description) : "");
            // An episode published today that lasts 90 s shows "Today  - 01:30 min"; the double
            // space comes from the trailing space in "Today ".
            episodeCount.setText(toFormattedDateString(item.publication_datetime, item.duration));
        }

        /**
         * Shows the logo and the expandable description, and hides the title and the episode
         * count.
         */
        void bindData(final RadioDetailsDataItem.Podcast item) {
            podcastLogo.setVisibility(View.VISIBLE);
            // The tag records which URL this holder currently wants, so a late image callback for
            // an earlier URL is ignored.
            podcastLogo.setTag(R.layout.fragment_sports_talk_post_item, item.podcast_logo_url);
            RadioRepository.fetchImageAsync(item.podcast_logo_url, new RadioRepository.ImageLoaderListener(item.podcast_logo_url) {
                @Override
                public void onSuccess(Bitmap bitmap, RadioRepository.LoadedFrom loadedFrom) {
                    // Skip the bitmap if this holder has been rebound to another logo meanwhile.
                    if (podcastLogo.getTag(R.layout.fragment_sports_talk_post_item).equals(requestUrl))
                        podcastLogo.setImageBitmap(bitmap);
                }

                @Override
                public void onError(Exception exp) {
                    podcastLogo.getTag(R.layout.fragment_sports_talk_post_item).equals(requestUrl);
                }
            });

            podcastTitle.setText("");
            podcastTitle.setVisibility(View.GONE);
            episodeCount.setText("");

            // Created once per holder and reused each time the holder is rebound.
            if (expandHelper == null) {
                expandHelper = new ExpandableTextViewHelper(3);
            }
            expandHelper.attachTextView(podcastDetails, item.description != null ? Html.fromHtml(item.description) : "");

        }

        String toFormattedDateString(String publication_datetime, int duration) {
            // duration is in seconds and is printed as total minutes and seconds. For example,
            // 754 s prints "12:34 min", and 3725 s prints "62:05 min".
            return formatToYesterdayOrToday(publication_datetime) + " - " + String.format(Locale.US, "%02d:%02d", duration / 60, duration % 60) + " min";
        }

        @Override
        public String toString() {
            return " " + getAdapterPosition() + "  " + getOldPosition();
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string in the device's default time zone and compares its
     * calendar day with the current day. The same day gives "Today ", the day before gives
     * "Yesterday ", and anything else gives the month abbreviation and day of month. A string that
     * does not match the pattern makes parseDateTime throw IllegalArgumentException.
     */
    public static String formatToYesterdayOrToday(String date) {
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        DateTime dateTime = dateTimeFormatter.parseDateTime(date);
        DateTime today = new DateTime();
        DateTime yesterday = today.minusDays(1);
        DateTimeFormatter formatter = DateTimeFormat.forPattern("MMM d");

        if (dateTime.toLocalDate().equals(today.toLocalDate())) {
            return "Today ";
        } else if (dateTime.toLocalDate().equals(yesterday.toLocalDate())) {
            return "Yesterday ";
        } else {
            return formatter.print(dateTime);
        }
    }

    @Override
    protected void onInternetChanged(boolean isAvailable) {

    }
}
