/*
 * Hosts the radio podcast screens as a stack of child fragments in a FrameLayout: a provider list
 * first, then a podcast list for a chosen channel, then the episode list for a chosen podcast.
 * Child fragments report choices through the IContainerSelectionsInterface methods here, which
 * push the next screen onto the child back stack. An episode choice starts playback through the
 * player helper of the parent RadioContainerFragment. That parent's back presses are delegated to
 * backPressCallback while the view exists, and each back-stack change updates the title bar in the
 * nearest MainActivityFragment ancestor.
 */
package com.zalsavan.addison.activity.radio;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.radio.player.service.RadioUtility;
import com.zalsavan.addison.activity.radio.repo.RadioRepository;
import com.zalsavan.addison.model.RadioDetailsDataItem;
import com.zalsavan.addison.view.DragView;
import com.zalsavan.libaddison.util.log.LibHelper;

public class PodcastContainerFragment extends BaseAddisonFragment implements RadioContainerFragment.IContainerSelectionsInterface {
    private RadioDetailsDataItem.Channel selectedChannel;
    private FrameLayout layout;
    /**
     * Set by onPodcastSelected and needed by onEpisodeSelected to look up the cached episodes.
     */
    private RadioDetailsDataItem.Podcast selectedPodcastItem;
    private RadioDetailsDataItem.Episode selectedEpisodeItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        layout = new FrameLayout(container.getContext());
        // This id is the container for every child transaction below and the lookup key for the
        // existing child.
        layout.setId(R.id.volume_control);
        return layout;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((RadioContainerFragment) getParentFragment()).setBackPress(backPressCallback);

        // The helper field outlives the view, so the size callback is registered only once per
        // fragment instance.
        if (viewHelper == null) {
            viewHelper = ((RadioContainerFragment) getParentFragment()).getPlayerViewHelper();
            DragView.ViewChangesCallback callback = new DragView.ViewChangesCallback() {

                // Adds bottom padding equal to the mini player height, converted from dp, only
                // when none is set yet.
                @Override
                public void onViewMinimized(int miniPlayerHeight) {
                    // Leave room at the bottom for the mini player.
                    if(layout.getPaddingBottom()<=0)
                    layout.setPadding(0, 0, 0, LibHelper.pxFromDp(miniPlayerHeight));
                }

                @Override
                public void onViewMaximized() {

                }

                // Removes that padding once the player is dismissed.
                @Override
                public void onViewDismissed() {
                    if(layout.getPaddingBottom()>0)
                    layout.setPadding(0, 0, 0, 0);
                }
            };
            viewHelper.setViewChangesCallback(callback);
        }

        getChildFragmentManager().addOnBackStackChangedListener(backStackListener);
        // After the view is recreated, the child manager already holds a fragment in the
        // container, so the provider list is added only the first time.
        if (getChildFragmentManager().findFragmentById(R.id.volume_control) == null)
            getChildFragmentManager().beginTransaction().replace(R.id.volume_control, new PodcastProviderFragment()).commitAllowingStateLoss();
    }


    /**
     * Undoes the registrations from onViewCreated, so the parent and the child manager stop
     * calling into this fragment once its view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((RadioContainerFragment) getParentFragment()).setBackPress(null);
        getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    private RadioPlayerViewHelper viewHelper;

    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // Every push or pop refreshes the title bar, passing true so images are shown.
            backPressCallback.handelTitleBar(true);
        }
    };

    @Override
    public void onChannelSelected(RadioDetailsDataItem.Channel selectedChannel) {
        this.selectedChannel = selectedChannel;
        // addToBackStack lets back return to the previous list; the channel is kept for the title
        // bar.
        getChildFragmentManager().beginTransaction().replace(R.id.volume_control, PodcastListFragment.newInstance(selectedChannel)).addToBackStack(null).commit();
    }

    @Override
    public void onPodcastSelected(RadioDetailsDataItem.Podcast episode, boolean isNewChannelSelected) {
        // A podcast reached without going through a channel clears the channel, so the title falls
        // back to "Featured Podcast".
        if (isNewChannelSelected) {
            selectedChannel = null;
        }
        selectedPodcastItem = episode;
        getChildFragmentManager().beginTransaction().replace(R.id.volume_control, EpisodesListFragment.newInstance(episode)).addToBackStack(null).commit();
    }

    @Override
    public void onEpisodeSelected(RadioDetailsDataItem.Episode episode) {
        selectedEpisodeItem = episode;
        // Passing null as the callback only reads the cache. If the podcast's episodes are not
        // cached, or there is no player helper, the tap does nothing.
        RadioDetailsDataItem cachedDetails = RadioRepository.getEpisodesByPodcastId(null, selectedPodcastItem.podcast_id);
        if (cachedDetails != null) {
            if (viewHelper != null) {
                // Gives the playback utility the podcast's full episode list before playing the
                // chosen episode.
                RadioUtility.setEpisodes(selectedPodcastItem, cachedDetails.episodes);
                viewHelper.playItem(selectedPodcastItem, selectedEpisodeItem);
                ((RadioContainerFragment) getParentFragment()).onPodcastEpisodeSelected();
            }
        }
    }

    @Override
    protected void onInternetChanged(boolean isAvailable) {

    }

    /**
     * Called by the parent on back. A full-size player is minimized first; otherwise the child
     * stack is popped one step. Returning false leaves the back press to the parent.
     */
    RadioContainerFragment.BackPressCallback backPressCallback = new RadioContainerFragment.BackPressCallback() {
        @Override
        public boolean onBackPressed() {

            if (viewHelper.getPlayerVisibility() == View.VISIBLE && !viewHelper.isMiniPlayerMode()) {
                viewHelper.minimizeView();
                return true;
            } else {
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStackImmediate();
                    return true;
                }
            }
            return false;
        }

        @Override
        public void handelTitleBar(boolean showHideImages) {
            int size = getChildFragmentManager().getBackStackEntryCount();
            Fragment parentFragment = getParentFragment();
            // Walks up the ancestors to the first MainActivityFragment, edits its title views and
            // then stops.
            while (parentFragment != null) {
                if (parentFragment instanceof MainActivityFragment) {
                    View view = parentFragment.getView();
                    if (view != null) {
                        View titleLogo = view.findViewById(R.id.logo);
                        TextView titleTv = (TextView) view.findViewById(R.id.tv_screen_title);
                        View titleBack = view.findViewById(R.id.container_back);

                        titleBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The back button forwards to the activity's own back handling.
                                if (getActivity() != null)
                                    getActivity().onBackPressed();
                            }
                        });

                        // At the root level, or when called with false, the logo is shown and the
                        // back button and title are hidden. Depths 1 and 2 show the back button
                        // and the channel name, and deeper stacks leave the bar as it is.
                        if (size == 0 || !showHideImages) {
                            titleLogo.setVisibility(View.VISIBLE);
                            titleBack.setVisibility(View.GONE);
                            titleTv.setVisibility(View.GONE);
                        } else if ((size == 1 || size == 2)) {
                            titleLogo.setVisibility(View.GONE);
                            titleBack.setVisibility(View.VISIBLE);
                            titleTv.setVisibility(View.VISIBLE);
                            titleTv.setText(selectedChannel == null ? "Featured Podcast" : selectedChannel.channel_name);
                        }
                    }
                    break;
                } else
                    parentFragment = parentFragment.getParentFragment();
            }

        }
    };
}
