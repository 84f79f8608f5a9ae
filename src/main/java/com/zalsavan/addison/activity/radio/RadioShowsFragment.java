/*
 * Shows the radio schedule in a list and passes the title of the show now on air to the live
 * player. onViewCreated builds the list and a RadioPlayerViewHelper, then asks RadioRepository for
 * the radio details. A cached copy, if there is one, is bound at once, and the server's answer is
 * bound again when it arrives. bindData swaps the shows field, which the adapter reads for every
 * row, and picks the on-air title. onStart and onStop are passed on to the player helper.
 */
package com.zalsavan.addison.activity.radio;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalsavan.addison.R;
import com.zalsavan.addison.ScoresGlide;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.radio.repo.RadioRepository;
import com.zalsavan.addison.model.RadioDetailsDataItem;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.libaddison.model.Game;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The live radio page: a play/pause ticker for the live stream and the radio show schedule. The
 * show on air now names the live stream.
 */
public class RadioShowsFragment extends BaseAddisonFragment {
    private RadioPlayerViewHelper playerViewHelper;
    private RecyclerView showsList;
    private View dataLoading;
    /**
     * Starts empty so the adapter has zero rows before any data comes; bindData replaces it and
     * never sets it to null.
     */
    private List<RadioDetailsDataItem.RadioShow> shows = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_radio_shows, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showsList = (RecyclerView) view.findViewById(R.id.radio_shows_list);
        dataLoading = view.findViewById(R.id.data_loading);
        showsList.setLayoutManager(new LinearLayoutManager(getContext()));
        showsList.setAdapter(new ShowsAdapter());

        playerViewHelper = new RadioPlayerViewHelper(getContext(), view);
        playerViewHelper.setLivePlayerCallback(new RadioPlayerViewHelper.LivePlayerCallback() {
            @Override
            public void onPlay() {
                // The live stream plays from this page, so the container's player stays hidden here.
                if (getParentFragment() instanceof RadioContainerFragment) {
                    ((RadioContainerFragment) getParentFragment()).handleRadioView(RadioContainerFragment.TAB_POS_RADIO);
                }
            }
        });

        // Stays visible until bindData runs, which happens only when details come from the cache
        // or in a successful answer.
        dataLoading.setVisibility(View.VISIBLE);
        // Returns the cached details at once, or null, and calls back with the server's answer, so
        // the page can be bound twice: first from the cache, then fresh.
        RadioDetailsDataItem details = RadioRepository.getRadioDetails(new RadioRepository.RepoResponseCallback() {
            @Override
            public void onSuccess(RadioDetailsDataItem response) {
                // The answer can come after the view is gone, so binding is skipped when
                // thisScreenIsInvalidNow() is true.
                if (!thisScreenIsInvalidNow()) {
                    bindData(response);
                }
            }
        });
        if (details != null) {
            bindData(details);
        }
    }

    /**
     * Can run more than once; each call replaces the whole list and the on-air title.
     */
    private void bindData(RadioDetailsDataItem details) {
        dataLoading.setVisibility(View.GONE);
        // A missing show list becomes an empty one, so the adapter and the loop below need no null
        // checks.
        shows = details.radio_shows != null ? details.radio_shows : new ArrayList<RadioDetailsDataItem.RadioShow>();
        showsList.getAdapter().notifyDataSetChanged();
        String onAir = null;
        DateTime now = DateTime.now();
        // The first show with start <= now < end is on air. With a 9:00 to 11:00 show, 10:00
        // matches and 11:00 does not. With no match, the title passed on is null.
        for (RadioDetailsDataItem.RadioShow show : shows) {
            if (!Game.convertToDateTime(show.start_datetime).isAfter(now) && Game.convertToDateTime(show.end_datetime).isAfter(now)) {
                onAir = show.show_title;
                break;
            }
        }
        playerViewHelper.setMediaTitleToUse(onAir);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null until onViewCreated has run.
        if (playerViewHelper != null) {
            playerViewHelper.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerViewHelper != null) {
            playerViewHelper.onStop();
        }
    }

    @Override
    protected void onInternetChanged(boolean isOnline) {
    }

    /**
     * Reads the fragment's shows field directly, so replacing that list and calling
     * notifyDataSetChanged is how the rows change.
     */
    private class ShowsAdapter extends RecyclerView.Adapter<ShowVH> {
        @NonNull
        @Override
        public ShowVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ShowVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_radio_show, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ShowVH holder, int position) {
            RadioDetailsDataItem.RadioShow show = shows.get(position);
            holder.title.setText(show.show_title);
            // These Joda patterns give a row time such as "Mon 9:00 AM - 11:00 AM"; only the start
            // shows the day.
            holder.time.setText(Game.convertToDateTime(show.start_datetime).toString("EEE h:mm a") + " - "
                    + Game.convertToDateTime(show.end_datetime).toString("h:mm a"));
            holder.description.setText(show.description);
            // The station drawable shows while the logo loads and stays if loading fails.
            ScoresGlide.with(RadioShowsFragment.this).load(show.show_logo_url)
                    .placeholder(R.drawable.nbc_sports_radio).error(R.drawable.nbc_sports_radio).into(holder.logo);
        }

        @Override
        public int getItemCount() {
            return shows.size();
        }
    }

    /**
     * Holds a row's views, looked up once when the row is inflated and reused on every bind.
     */
    static class ShowVH extends RecyclerView.ViewHolder {
        final ImageView logo;
        final CustomTextView title;
        final CustomTextView time;
        final CustomTextView description;

        ShowVH(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.show_logo);
            title = (CustomTextView) itemView.findViewById(R.id.show_title);
            time = (CustomTextView) itemView.findViewById(R.id.show_time);
            description = (CustomTextView) itemView.findViewById(R.id.show_description);
        }
    }
}
