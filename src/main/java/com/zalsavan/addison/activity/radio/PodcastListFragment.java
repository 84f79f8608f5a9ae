/*
 * Shows the podcasts of one station in a list. newInstance stores the channel's id in the
 * arguments, onCreate reads it back, and onViewCreated asks RadioRepository for that station's
 * podcasts. Data that arrives as a direct return value or through the repository callback goes
 * through bindData, which creates DataAdapter the first time and afterwards swaps its list. Each
 * row is a DataVH that loads its logo asynchronously and uses a view tag to ignore late results.
 * Row clicks go to the parent PodcastContainerFragment.
 */
package com.zalsavan.addison.activity.radio;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.radio.repo.RadioRepository;
import com.zalsavan.addison.model.RadioDetailsDataItem;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.List;

public class PodcastListFragment extends BaseAddisonFragment {

    /**
     * Channel id of the station whose podcasts are listed, read from the arguments in onCreate.
     */
    int selectedProvider;
    private DataAdapter adapter;
    private RecyclerView recyclerView;
    private View dataLoading;

    /**
     * Only the channel_id of the given channel is kept, under the key "selectedProvider" that
     * onCreate reads; the rest of the channel is not stored.
     */
    public static PodcastListFragment newInstance(@NonNull RadioDetailsDataItem.Channel position) {
        PodcastListFragment fragment = new PodcastListFragment();
        Bundle args = new Bundle();
        args.putInt("selectedProvider", position.channel_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments set by newInstance; a fragment created any other way has none to
        // read here.
        this.selectedProvider = getArguments().getInt("selectedProvider");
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
        recyclerView = view.findViewById(R.id.other_podcasts);
        dataLoading = view.findViewById(R.id.data_loading);
        // The adapter is a fragment field, so a non-null adapter means data was already bound for
        // this fragment instance. The rebuilt view then shows the list again without another
        // request.
        if (adapter == null) {
            dataLoading.setVisibility(View.VISIBLE);
            // The repository may return data directly, deliver it through the callback, or both.
            // bindData accepts repeated calls: it creates the adapter once and updates it
            // afterwards.
            RadioDetailsDataItem podcastsByStationId = RadioRepository.getPodcastsByStationId(new RadioRepository.RepoResponseCallback() {
                @Override
                public void onSuccess(RadioDetailsDataItem result) {
                    bindData(result);
                }
            }, selectedProvider);
            if (podcastsByStationId != null) {
                bindData(podcastsByStationId);
            }
        } else {
            dataLoading.setVisibility(View.GONE);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The first call creates and attaches the adapter; later calls replace its list and redraw
     * every row. The loading view is hidden in either case.
     */
    private void bindData(RadioDetailsDataItem podcastData) {
        if (adapter == null) {
            adapter = new DataAdapter(podcastData.podcasts);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.podcasts = podcastData.podcasts;
            adapter.notifyDataSetChanged();
        }
        this.dataLoading.setVisibility(View.GONE);
    }

    /**
     * Connectivity changes have no effect on this list.
     */
    @Override
    protected void onInternetChanged(boolean isOnline) { }

    static class StickyHeaderVH extends RecyclerView.ViewHolder {

        private final com.zalsavan.libaddison.views.stylable.CustomTextView textView;

        private StickyHeaderVH(View itemView) {
            super(itemView);

            // The cast requires the header view to be a library CustomTextView or a subclass of
            // it, otherwise it throws ClassCastException.
            textView = (com.zalsavan.libaddison.views.stylable.CustomTextView) itemView;
            textView.setTextStyle(R.style.sticky_header_text);
            textView.setPadding(
                    LibHelper.pxFromDp(15),
                    LibHelper.pxFromDp(4),
                    LibHelper.pxFromDp(15),
                    LibHelper.pxFromDp(4));
            textView.setGravity(Gravity.CENTER_VERTICAL);

            // itemView and textView are the same view, so this replaces only the left padding set
            // above, giving 14dp left, 15dp right and 4dp top and bottom.
            itemView.setPadding(
                    LibHelper.pxFromDp(14),
                    itemView.getPaddingTop(),
                    itemView.getPaddingRight(),
                    itemView.getPaddingBottom());
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    LibHelper.pxFromDp(30)));

        }

        public void setText(CharSequence text) {
            textView.setText(text);
        }
    }

    class DataAdapter extends RecyclerView.Adapter<DataVH> implements StickyHeaderAdapter<StickyHeaderVH> {

        public List<RadioDetailsDataItem.Podcast> podcasts;

        DataAdapter(List<RadioDetailsDataItem.Podcast> podcasts) {
            this.podcasts = podcasts;
        }

        @Override
        public DataVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DataVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_podcast_list, parent, false));
        }

        @Override
        public void onBindViewHolder(final DataVH holder, int position) {
            // Alternating backgrounds: even positions 0, 2, 4 get one style and odd positions get
            // the other.
            LibHelper.setRowBg(holder.itemView, position % 2 == 0);
            holder.bindData(podcasts.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than captured at bind
                    // time, because rows can move after binding. NO_POSITION means the holder no
                    // longer maps to an item, so the click is dropped. The parent fragment must be
                    // a PodcastContainerFragment or the cast throws.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ((PodcastContainerFragment) getParentFragment()).onPodcastSelected(podcasts.get(position), false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return podcasts.size();
        }

        @Override
        public long getHeaderId(int position) {
            return -1;
        }

        @Override
        public void onBindHeaderViewHolder(StickyHeaderVH viewholder, int position) {
            // The header text is a fixed string, independent of position and data.
            viewholder.textView.setText("Schedule Weekdays");
            LibHelper.setStickyHeaderBg(viewholder.itemView.getContext(), viewholder.itemView);
        }

        @Override
        public StickyHeaderVH onCreateHeaderViewHolder(ViewGroup parent) {
            return new StickyHeaderVH(new CustomTextView(parent.getContext()));
        }

    }

    public static class DataVH extends RecyclerView.ViewHolder {

        ImageView podcastLogo;
        CustomTextView podcastTitle, podcastDetails, episodeCount;
        DataVH(View itemView) {
            super(itemView);
            podcastLogo = itemView.findViewById(R.id.podcast_logo);
            podcastTitle = itemView.findViewById(R.id.podcast_title);
            podcastDetails = itemView.findViewById(R.id.podcast_details);
            episodeCount = itemView.findViewById(R.id.episode_count);
        }
        void bindData(RadioDetailsDataItem.Podcast dataModel) {
            // The tag records which URL this ImageView is waiting for, and recycled holders are
            // rebound. Example: a row bound to URL A is rebound to B before A finishes, so A's
            // result fails the equals check in the listener and only B's bitmap is shown.
            podcastLogo.setTag(R.layout.fragment_sports_talk_post_item, dataModel.podcast_logo_url);
            RadioRepository.fetchImageAsync(dataModel.podcast_logo_url, new RadioRepository.ImageLoaderListener(dataModel.podcast_logo_url) {
                @SuppressWarnings("rawtypes")
                @Override
                public void onSuccess(Bitmap resource, RadioRepository.LoadedFrom from) {
                    if (podcastLogo.getTag(R.layout.fragment_sports_talk_post_item).equals(this.requestUrl)) {
                        podcastLogo.setImageBitmap(resource);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (podcastLogo.getTag(R.layout.fragment_sports_talk_post_item).equals(this.requestUrl)) {
                        // On failure the image is cleared, so a recycled row does not keep another
                        // podcast's logo.
                        podcastLogo.setImageDrawable(null);
                    }
                }
            });
            // Title and description may contain HTML markup, which is rendered rather than shown
            // as raw tags.
            podcastTitle.setText(Html.fromHtml(dataModel.podcast_title));
            podcastDetails.setText(Html.fromHtml(dataModel.description));
            // A count of zero or less shows nothing; 12 gives "12 Episodes".
            episodeCount.setText(dataModel.episode_count <= 0 ? "" : String.format("%s Episodes", dataModel.episode_count));

        }
    }
}
