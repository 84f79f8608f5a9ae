/*
 * Shows a two-section list of podcast sources: section 0 is a nested RecyclerView of featured
 * podcasts and section 1 is a stack of channel rows. onViewCreated requests the radio details from
 * RadioRepository. bindDataToUI sorts the channels by channel_order, then creates
 * ProvidersDataAdapter or refreshes the one kept across view recreation. The number of sections
 * and their titles come from the static dataModels list, and the adapter picks each section's
 * layout by position. Clicks in both sections reach the adapter through IClickListener, which
 * forwards them to the parent fragment's IContainerSelectionsInterface as either a channel or a
 * featured podcast selection.
 */
package com.zalsavan.addison.activity.radio;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.radio.repo.RadioRepository;
import com.zalsavan.addison.model.RadioDetailsDataItem;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PodcastProviderFragment extends BaseAddisonFragment {
    RecyclerView recyclerView;
    private ProvidersDataAdapter adapter;
    private View dataLoading;

    /**
     * Section titles in display order. Index 0 must stay the featured section and index 1 the
     * channel section, because onBindViewHolder chooses the layout by position and getItemCount
     * returns this list's size. The list is static, so every instance shares it.
     */
    static final List<DataModel> dataModels = new ArrayList<>();
    static {
        dataModels.add(new DataModel("Featured Podcasts"));
        dataModels.add(new DataModel("National Networks"));
    }

    /**
     * The one-argument form reports a click on a channel row by its index; the two-argument form
     * reports a featured podcast by section and index.
     */
    interface IClickListener {
        void onSelected(int position);
        void onSelected(int section, int position);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_podcast_providers, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.other_podcasts);
        dataLoading = view.findViewById(R.id.data_loading);

        // A kept adapter means data was bound earlier, so the rebuilt view reuses it without a new
        // request. Otherwise the repository may answer directly, through the callback, or both,
        // and bindDataToUI handles repeated calls.
        if (adapter == null) {
            dataLoading.setVisibility(View.VISIBLE);
            RadioDetailsDataItem providerData = RadioRepository.getRadioDetails(new RadioRepository.RepoResponseCallback() {
                @Override
                public void onSuccess(RadioDetailsDataItem result) {
                    bindDataToUI(result);
                }
            });
            if (providerData != null) {
                bindDataToUI(providerData);
            }
        } else {
            dataLoading.setVisibility(View.GONE);
            recyclerView.setAdapter(adapter);
        }
    }

    private void bindDataToUI(@NonNull RadioDetailsDataItem result) {
        List<RadioDetailsDataItem.Channel> channels = result.channels;
        List<RadioDetailsDataItem.Podcast> featured = result.featured;
        // Sorts result.channels in place, comparing channel_order with Helper.compare, so the list
        // held by result is reordered as well.
        Collections.sort(channels, new Comparator<RadioDetailsDataItem.Channel>() {
            @Override
            public int compare(RadioDetailsDataItem.Channel o1, RadioDetailsDataItem.Channel o2) {
                return Helper.compare(o1.channel_order, o2.channel_order);
            }
        });

        // Later results replace both lists, and the full refresh rebuilds both sections.
        if (adapter != null) {
            adapter.featured = featured;
            adapter.channels = channels;
            adapter.notifyDataSetChanged();
        } else {
            // The parent fragment must implement
            // RadioContainerFragment.IContainerSelectionsInterface or this cast throws; it
            // receives every selection made in this list.
            adapter = new ProvidersDataAdapter((RadioContainerFragment.IContainerSelectionsInterface) getParentFragment(), channels, featured);
            recyclerView.setAdapter(adapter);
        }
        dataLoading.setVisibility(View.GONE);
    }

    /**
     * Holds only a section title.
     */
    static class DataModel{
        String title;
        DataModel(String title) {
            this.title = title;
        }
    }



    static class ProvidersDataAdapter extends RecyclerView.Adapter<ProviderVH> implements IClickListener {
        RadioContainerFragment.IContainerSelectionsInterface selectionsInterface;
        List<RadioDetailsDataItem.Channel> channels;
        List<RadioDetailsDataItem.Podcast> featured;

        ProvidersDataAdapter(RadioContainerFragment.IContainerSelectionsInterface selectionsInterface, List<RadioDetailsDataItem.Channel> channels, List<RadioDetailsDataItem.Podcast> featured) {
            this.selectionsInterface = selectionsInterface;
            this.channels = channels;
            this.featured = featured;
        }

        @Override
        public void onSelected(int position) {
            // Indexes the adapter's current channels list, which is the same sorted order the rows
            // were built from.
            selectionsInterface.onChannelSelected(channels.get(position));
        }

        @Override
        public void onSelected(int header, int position) {
            // The section argument is not used; the podcast is looked up by index in the featured
            // list and passed on with true as the second argument.
            selectionsInterface.onPodcastSelected(featured.get(position), true);
        }

        @Override
        public ProviderVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProviderVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_podcast_network, parent, false));
        }

        @Override
        public void onBindViewHolder(ProviderVH holder, int position) {
            // Position 0 shows the featured RecyclerView and hides the channel container, and any
            // other position does the reverse, so a recycled holder always ends with exactly one
            // of the two visible.
            holder.groupHeader.setText(dataModels.get(position).title);
            if (position == 0) {
                holder.featuredPodcasts.setVisibility(View.VISIBLE);
                holder.dynamicContainer.setVisibility(View.GONE);
                holder.bindFeaturedPodcasts(featured, this);
            } else {
                holder.featuredPodcasts.setVisibility(View.GONE);
                holder.dynamicContainer.setVisibility(View.VISIBLE);
                holder.bindData(channels, this);
            }
        }

        @Override
        public int getItemCount() {
            // Always the number of section titles, which is two, no matter how much data has
            // arrived.
            return dataModels.size();
        }
    }

    static class ProviderVH extends RecyclerView.ViewHolder {

        CustomTextView groupHeader;
        LinearLayout dynamicContainer;
        RecyclerView featuredPodcasts;

        ProviderVH(View itemView) {
            super(itemView);
            groupHeader = itemView.findViewById(R.id.group_header);
            dynamicContainer = itemView.findViewById(R.id.dynamic_container);
            featuredPodcasts = itemView.findViewById(R.id.featured_podcasts);
        }

        void bindFeaturedPodcasts(List<RadioDetailsDataItem.Podcast> featured, IClickListener clickListener) {
            // A new adapter is created on each bind, so the nested list always reflects the
            // featured list passed in.
            featuredPodcasts.setAdapter(new FeaturedPodcastDataAdapter(clickListener, featured));
        }

        void bindData(List<RadioDetailsDataItem.Channel> dataModels, final IClickListener clickListener) {
            // rows from an earlier bind would otherwise be duplicated
            dynamicContainer.removeAllViews();
            // Channel rows are inflated directly into a LinearLayout, one per channel, and are not
            // recycled. With three channels, rows 0 and 2 get the even background and row 1 the
            // odd one.
            for (int i = 0; i < dataModels.size(); i++) {
                final PodcastProviderVH holder = new PodcastProviderVH(LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_view_podcast_provider, dynamicContainer, false));
                holder.bindData(dataModels.get(i));
                // The index is stored on the row holder, so the click listener reports the row's
                // index in the list given to this bind.
                holder.position = i;
                LibHelper.setRowBg(holder.itemView, i % 2 == 0);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onSelected(holder.position);
                    }
                });
                dynamicContainer.addView(holder.itemView);
            }
        }
    }

    static class FeaturedPodcastDataAdapter extends RecyclerView.Adapter<FeaturedPodcastVH> {
        IClickListener clickListener;
        List<RadioDetailsDataItem.Podcast> featured;
        FeaturedPodcastDataAdapter(IClickListener clickListener, List<RadioDetailsDataItem.Podcast> featured) {
            this.clickListener = clickListener;
            this.featured = featured;
        }

        @NonNull
        @Override
        public FeaturedPodcastVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FeaturedPodcastVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_featured_podcasts, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final FeaturedPodcastVH holder, int position) {
            holder.bindData(featured.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Section 0 marks a featured item. The position is read when the click
                    // happens, and clicks at NO_POSITION are dropped.
                    clickListener.onSelected(0, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null featured list is shown as an empty section instead of throwing.
            return featured == null ? 0 : featured.size();
        }
    }

    static class PodcastProviderVH extends RecyclerView.ViewHolder {
        /**
         * Index of this row in the channel list, set by ProviderVH.bindData and read by its click
         * listener.
         */
        int position;
        ImageView networkLogo;
        CustomTextView networkName, podcastCount;
        PodcastProviderVH(View itemView) {
            super(itemView);
            networkLogo = itemView.findViewById(R.id.network_logo);
            networkName = itemView.findViewById(R.id.network_name);
            podcastCount = itemView.findViewById(R.id.podcast_count);
        }
        void bindData(RadioDetailsDataItem.Channel dataModel) {
            TypedValue value = new TypedValue();
            // The logo is a theme attribute. Resolving it with references followed yields the
            // drawable resource that the current theme points at.
            itemView.getContext().getTheme().resolveAttribute(getChannelLogoId(dataModel), value, true);
            networkLogo.setImageResource(value.resourceId);
            networkName.setText(dataModel.channel_name);
            // A count of zero or less shows nothing; 5 gives "5 Podcasts".
            podcastCount.setText(dataModel.podcast_count <= 0 ? "" : String.format("%s Podcasts", dataModel.podcast_count));
        }

        /**
         * Returns the attribute for the first substring found in channel_name, tested in the order
         * written, and falls back to the last attribute when none match. Example: a name
         * containing both "Boston" and "Chicago" gets the Boston attribute, because "Boston" is
         * tested first.
         */
        static int getChannelLogoId(RadioDetailsDataItem.Channel dataModel) {
            return dataModel.channel_name.contains("Philadelphia") ?
                    R.attr.providerNBCSportsPhilly :
                    dataModel.channel_name.contains("Washington") ?
                            R.attr.providerNBCSportsWashington :
                            dataModel.channel_name.contains("Boston") ?
                                    R.attr.providerNBCSportsBoston :
                                    dataModel.channel_name.contains("Chicago") ?
                                            R.attr.providerNBCSportsChicago :
                                            dataModel.channel_name.contains("Bay Area") ?
                                                    R.attr.providerNBCSportsBayArea :
                                                    dataModel.channel_name.contains("Northwest") ?
                                                            R.attr.providerNBCSportsNorthWest :
                                                            dataModel.channel_name.contains("On Demand") ?
                                                                    R.attr.providerNBCSportsOnDemand :
                                                                    R.attr.providerNBCSports;
        }
    }

    /**
     * Reuses the inherited name and count views to show a featured podcast's title and episode
     * count. Its own networkLogo field hides the inherited one but is found by the same id, so
     * both refer to the same view.
     */
    static class FeaturedPodcastVH extends PodcastProviderVH {
        ImageView networkLogo;
        FeaturedPodcastVH(View itemView) {
            super(itemView);
            networkLogo = itemView.findViewById(R.id.network_logo);
        }
        void bindData(RadioDetailsDataItem.Podcast dataModel) {
            // The tag holds the URL this ImageView is waiting for, so a bitmap or error for an
            // earlier URL that arrives after the holder is rebound fails the equals check and is
            // ignored.
            networkLogo.setTag(R.layout.fragment_sports_talk_post_item, dataModel.podcast_logo_url);
            RadioRepository.fetchImageAsync(dataModel.podcast_logo_url, new RadioRepository.ImageLoaderListener(dataModel.podcast_logo_url) {
                @SuppressWarnings("rawtypes")
                @Override
                public void onSuccess(Bitmap resource, RadioRepository.LoadedFrom from) {
                    if (networkLogo.getTag(R.layout.fragment_sports_talk_post_item).equals(this.requestUrl)) {
                        networkLogo.setImageBitmap(resource);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (networkLogo.getTag(R.layout.fragment_sports_talk_post_item).equals(this.requestUrl)) {
                        networkLogo.setImageDrawable(null);
                    }
                }
            });
            networkName.setText(dataModel.podcast_title);
            podcastCount.setText(dataModel.episode_count <= 0 ? "" : String.format("%s Episodes", dataModel.episode_count));
        }
    }

    /**
     * Connectivity changes do not affect this screen.
     */
    @Override
    protected void onInternetChanged(boolean isOnline) { }
}
