/*
 * Hosts the listen section as a tabbed pager with a podcast page and, when app config enables it,
 * a radio page, plus a shared player view on top. onCreate builds the static tab titles,
 * onViewCreated wires the pager, tab helper, adapter and player helper, and onStart/onStop pair
 * player start and stop with EventBus registration. Each page change flows into analytics, the
 * back-press callback's title bar and handleRadioView, which picks the player's visibility, lock
 * and size from the current tab and what getPlayerState reports. The static TABS array is shared
 * with the adapter, whose page count and titles come from it.
 */
package com.zalsavan.addison.activity.radio;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.guide.GuideTabLayout;
import com.zalsavan.addison.activity.home.HeroVideoPlayer;
import com.zalsavan.addison.activity.radio.player.service.RadioUtility;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.model.RadioDetailsDataItem;
import com.zalsavan.addison.util.ui.IGenericTabLayoutListener;
import com.zalsavan.addison.util.ui.TabbedViewPagerLayoutHelper;
import com.zalsavan.libaddison.util.log.LibHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RadioContainerFragment extends BaseAddisonFragment implements MainActivity.ITabFragmentSelectionChanged {
    /**
     * Static, so every instance and MyAdapter read the array from the latest onCreate; its length
     * is the page count, 2 with radio enabled and 1 without.
     */
    static String[] TABS;
    private BackPressCallback backCallback;
    /**
     * Current page index as reported through the tab helper's setActivePage; used for analytics,
     * back handling and player placement.
     */
    private int mActivePagePos;
    /**
     * Player states compared in handleRadioView; getPlayerState only returns RADIO_PLAYING or
     * PODCAST_PLAYING.
     */
    static  final int RADIO_PLAYING = 0;
    static  final int RADIO_PAUSED = 1;
    static  final int PODCAST_PLAYING = 2;
    static  final int PODCAST_PAUSED = 3;

    /**
     * Page indexes that match MyAdapter.getItem, where position 1 builds the radio page.
     */
    static final int TAB_POS_PODCAST = 0;
    static final int TAB_POS_RADIO = 1;
    private MyAdapter myAdapter;
    private ViewGroup mContainer;
    private ViewPager mViewPager;
    private TabbedViewPagerLayoutHelper tabbedViewPagerLayoutHelper;
    private GuideTabLayout tabLayout;
    private RadioPlayerViewHelper playerViewHelper;
    /**
     * Last known orientation, compared on each configuration change to see whether it actually
     * rotated.
     */
    private int startOrientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.getApp().getAppConfigData().features.listen_tab.show_radio_tab)
            TABS = new String[]{ "Podcasts", "Radio"};
        else
            TABS = new String[]{ "Podcasts"};

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        startOrientation = getResources().getConfiguration().orientation;
        mContainer = container;
        return inflater.inflate(R.layout.fragment_container_radio, container, false);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only forwards real rotations, passing the old orientation; the field is updated
        // afterwards so the next change compares against this one.
        if (startOrientation != newConfig.orientation) {
            if (tabbedViewPagerLayoutHelper != null) {
                tabbedViewPagerLayoutHelper.onConfigurationChanged(newConfig, startOrientation);
            }
        }
        startOrientation = newConfig.orientation;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = view.findViewById(R.id.container);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // logAnalytics(i) delegates to the no-arg version, which reports the tab at
                // mActivePagePos.
                logAnalytics(i);
                onPageSelectionChanged(i, true);
                if(backCallback != null){
                    // The title bar is shown only when the podcast page is selected.
                    backCallback.handelTitleBar((i == TAB_POS_PODCAST));
                }
                handleRadioView(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tabLayout = view.findViewById(R.id.tabs);
        tabbedViewPagerLayoutHelper = new TabbedViewPagerLayoutHelper(view, tabLayout, mViewPager, new IGenericTabLayoutListener() {
            @Override
            public float getTabWidth() {
                return LibHelper.getPagerTabWidth(2);

            }

            @Override
            public ViewGroup getRootView() {
                return mContainer;
            }

            @Override
            public void setActivePage(int i) {
                // On a real change the old position is told it was deselected before the new index
                // is stored.
                if (mActivePagePos != i) {
                    onPageSelectionChanged(mActivePagePos, false);
                }
                mActivePagePos = i;
            }

            @Override
            public int getActivePage() {

                return mActivePagePos;
            }

            @Override
            public CharSequence getTabTitle(int i) {
                return myAdapter.getPageTitle(i);
            }

            @Override
            public int getActiveStyle() {
                return R.style.game_details_tab_text_active;
            }

            @Override
            public int getInActiveStyle() {
                return R.style.game_details_tab_text_inactive;
            }
        });

        playerViewHelper = new RadioPlayerViewHelper(getContext(), view, TAB_POS_RADIO);
        // Re-runs player placement once half a second after view creation, so its initial state
        // matches the current tab without waiting for a page change.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleRadioView(mActivePagePos);
            }
        }, 500);
        // The adapter lives on the fragment, so a recreated view reuses it instead of building a
        // new one.
        if (myAdapter == null) {
            myAdapter = new MyAdapter(getChildFragmentManager());
        }
        mViewPager.setAdapter(myAdapter);
        // Keeps every page in memory, so switching tabs does not recreate them.
        mViewPager.setOffscreenPageLimit(myAdapter.getCount());

        tabbedViewPagerLayoutHelper.setHideArrows().setupWithViewPager(getClass().getSimpleName());
    }

    @Override
    protected void onInternetChanged(boolean isOnline) {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (playerViewHelper != null)
            playerViewHelper.onStart();
        // Registration is undone in onStop; keeping the two paired matters because EventBus
        // rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        logAnalytics();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerViewHelper != null)
            playerViewHelper.onStop();
        EventBus.getDefault().unregister(this);
    }

    public RadioPlayerViewHelper getPlayerViewHelper() {
        return playerViewHelper;
    }

    static class MyAdapter extends FragmentStatePagerAdapter {

        MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Any position other than 1 yields the podcast page, so a one-tab setup only ever
            // shows podcasts.
            if (pos == 1) return new RadioShowsFragment();
            return new PodcastContainerFragment();
        }

        @Override
        public int getCount() {
            return TABS.length;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return TABS[pos];
        }
    }

    private void logAnalytics(int pos) {
        logAnalytics();

    }

    private void logAnalytics()
    {
        // Logs only while the parent tab is selected and this fragment is resumed, so hidden or
        // paused screens report nothing.
        MainActivityFragment fragment = (MainActivityFragment) getParentFragment();
        if(fragment != null
                && fragment.isSelectedTab()
                && isResumed)
        {
            AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
                    .addAction(TrackerTags.Section.RADIO + ":" + TABS[mActivePagePos])
                    .addSection(TrackerTags.Section.RADIO)
                    .addSubSection(TABS[mActivePagePos])
                    .build());
        }

    }

    private void onPageSelectionChanged(int position, boolean isSelected) {
    }

    @Override
    public void onTabFragmentSelected() {
        logAnalytics();
    }

    @Override
    public void onTabFragmentReSelected() {
    }

    @Override
    public void onTabFragmentUnSelected() {
    }

    /**
     * Returns true only when on the podcast page and the callback consumes the press; otherwise
     * the caller handles back itself.
     */
    public boolean onBackPressed() {
        if(mActivePagePos==TAB_POS_PODCAST){
            if(backCallback != null && backCallback.onBackPressed()){
                return true;
            }
        }
        return false;
    }

    public void setBackPress(BackPressCallback backCallback) {
        this.backCallback = backCallback;
    }

    /**
     * For radio states the player is hidden on the radio page or when the user has never started
     * radio, and otherwise shown locked and minimized. For example, with nothing playing on the
     * podcast page and radio never started, getPlayerState gives RADIO_PLAYING and the view is
     * hidden. Podcast states always show it minimized, locked only on the radio page.
     */
    public void handleRadioView(int i)
    {
        switch (getPlayerState())
        {
            case RADIO_PLAYING:
            case RADIO_PAUSED:

                if(i == TAB_POS_RADIO || !App.getApp().isUserStartedPlayingRadio())
                   playerViewHelper.hideView();
                else
                {
                    playerViewHelper.showView();
                    playerViewHelper.lockView(true);
                    playerViewHelper.minimizeView();
                }
                break;
            case PODCAST_PLAYING:
            case PODCAST_PAUSED:

                if(i == TAB_POS_RADIO)
                {
                    playerViewHelper.showView();
                    playerViewHelper.lockView(true);
                    playerViewHelper.minimizeView();
                }
                else
                {
                    playerViewHelper.showView();
                    playerViewHelper.lockView(false);
                    playerViewHelper.minimizeView();
                }
                break;
        }

    }

    public void onPodcastEpisodeSelected()
    {
        // On the radio page the podcast player stays small and locked; on the podcast page it
        // opens maximized.
        if(mActivePagePos==TAB_POS_RADIO)
        {
            playerViewHelper.showView();
            playerViewHelper.lockView(true);
            playerViewHelper.minimizeView();
        }
        else
        {
            playerViewHelper.showView();
            playerViewHelper.maximizeView();
        }

    }

    private int getPlayerState()
    {
        MediaMetadataCompat mediaMetadataCompat = playerViewHelper.getPlayingMedia();
        PlaybackStateCompat stateCompat = playerViewHelper.getMediaPlaybackState();

        // No media, no state, or a state other than playing, paused, connecting or buffering is
        // treated as radio, which lets handleRadioView hide the player.
        if(mediaMetadataCompat == null || stateCompat == null || !(stateCompat.getState() ==  PlaybackStateCompat.STATE_PLAYING
                || stateCompat.getState() == PlaybackStateCompat.STATE_PAUSED
                || stateCompat.getState() ==PlaybackStateCompat.STATE_CONNECTING
                || stateCompat.getState() ==PlaybackStateCompat.STATE_BUFFERING )) {
            return RADIO_PLAYING;
        }
        // Active media is classed by RadioUtility.isLiveRadio; paused sessions also map to the
        // PLAYING constants, and the switch groups those with the PAUSED ones.
        return (RadioUtility.isLiveRadio(mediaMetadataCompat))? RADIO_PLAYING:PODCAST_PLAYING;
    }

    public interface IContainerSelectionsInterface {
        void onPodcastSelected(RadioDetailsDataItem.Podcast podcast, boolean openPodCastDetailsView);

        void onChannelSelected(RadioDetailsDataItem.Channel channel);

        void onEpisodeSelected(RadioDetailsDataItem.Episode episode);
    }

    /**
     * Set by the host through setBackPress; onBackPressed decides whether the press was consumed,
     * and handelTitleBar receives whether the podcast page is showing.
     */
    public interface BackPressCallback {
        boolean onBackPressed();
        void handelTitleBar(boolean isVisible);
    }

    public void hidePlayerView()
    {
        playerViewHelper.hideView();
    }

    /**
     * Does nothing if the view, and so the player helper, has not been created yet.
     */
    public void playMediaFromSearch(String mediaId)
    {
        if(playerViewHelper != null)
            playerViewHelper.playMediaFromSearch(mediaId);
    }

    /**
     * The hero video has started playing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HeroVideoPlayer.VideoPlayingEvent messageEvent)
    {
        // Runs on the main thread and pauses this player so the hero video and audio do not play
        // at once.
        playerViewHelper.pause();
    }



}
