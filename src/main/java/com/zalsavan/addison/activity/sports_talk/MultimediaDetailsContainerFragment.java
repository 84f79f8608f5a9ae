/*
 * Shows a swipeable pager of article pages drawn from a list owned by an enclosing fragment.
 * onCreate finds that fetcher by walking up the parents; the adapter takes the fetcher's count
 * once and refreshes it only through dataSetChanged, which a posted runnable calls after each page
 * settles. Each shown page updates the comments button and sends an analytics event built from the
 * caller's tab builder or a generic one. Pages are DetailsWebViewFragment instances that carry
 * their item as Gson JSON in arguments and render headline, byline and HTML or URL in a WebView.
 * Comments replace this fragment in its container; share sends title and link.
 */
package com.zalsavan.addison.activity.sports_talk;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.sports_talk.comments.CommentFragment;
import com.zalsavan.addison.activity.sports_talk.comments.CommentsRequest;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.Team;
import com.zalsavan.libaddison.model.sportstalk.SportFeed;

/**
 * Details pager for articles and news items. Pages come from the nearest parent fragment that is a
 * DetailsFetcher (MainActivityFragment or FavoritesContainerFragment delegate to the list that was
 * tapped), so swiping walks that list and lets it load further pages.
 */
public class MultimediaDetailsContainerFragment extends SportsTalkDetailsFragment {
    /**
     * Log tag for the page fragment, which logs each title it shows.
     */
    private static final String TAG = "MultimediaDetails";

    /** Callers, passed to newInstance; each picks the tracker builder its tab left for the details screen. */
    public static final String CALLER_ROTOWORLD = TrackerTags.Section.ROTOWORLD;
    public static final String CALLER_FAVORITES_SECTION = TrackerTags.Section.FAVORITES;
    public static final String CALLER_SPORTS_TALK = TrackerTags.Section.SPORTS_TALK;
    public static final String CALLER_GAMES = TrackerTags.Section.SCORES;
    /**
     * CALLER_HOME, like any value not matched in getTrackerEventBuilder, gets the generic builder
     * made from the caller and section.
     */
    public static final String CALLER_HOME = "Home";

    /** Set by the lists before they open details: sports talk, game details and favorites. */
    public static TrackerEvent.TrackerEventBuilder trackerEventBuilderSTab;
    public static TrackerEvent.TrackerEventBuilder trackerEventBuilderGamesTab;
    public static TrackerEvent.TrackerEventBuilder trackerEventBuilderFavoritesTab;

    /**
     * Argument keys; ARG_SECTION is also used by the page fragment for its own section label.
     */
    private static final String ARG_INDEX = "index";
    private static final String ARG_SECTION = "section";
    private static final String ARG_CALLER = "caller";
    private static final String ARG_OLYMPIC = "olympic";

    /**
     * Stays null when no parent implements DetailsFetcher; the adapter then has zero pages and
     * getItem returns null.
     */
    private DetailsFetcher fetcher;
    private ViewPager viewPager;
    private DetailsPagerAdapter adapter;
    private View commentsButton;
    private String section;
    private String caller;
    private boolean isOlympic;

    public interface DetailsFetcher {
        MediaUnion getMediaUnionItem(int index);

        int getMediaUnionItemCount();
    }

    /**
     * One details page: a sports talk post or a media item, with the team or the section title the
     * list showed it under.
     */
    public static class MediaUnion {
        /**
         * When both sportFeed and multiMediaItem are set, sportFeed wins in title, share URL,
         * comments and page choice.
         */
        public SportFeed sportFeed;
        public MultiMediaItem multiMediaItem;
        public Team team;
        public String sectionTitle;

        public MediaUnion() {
        }

        public MediaUnion(SportFeed sportFeed) {
            this.sportFeed = sportFeed;
        }

        public MediaUnion(MultiMediaItem multiMediaItem) {
            this.multiMediaItem = multiMediaItem;
        }

        public MediaUnion(MultiMediaItem multiMediaItem, Team team) {
            this.multiMediaItem = multiMediaItem;
            this.team = team;
        }

        public MediaUnion(MultiMediaItem multiMediaItem, String sectionTitle) {
            this.multiMediaItem = multiMediaItem;
            this.sectionTitle = sectionTitle;
        }

        /**
         * Both getters return null when the union holds neither item.
         */
        String getTitle() {
            return sportFeed != null ? sportFeed.title : multiMediaItem != null ? multiMediaItem.title : null;
        }

        String getShareUrl() {
            return sportFeed != null ? sportFeed.storyLink : multiMediaItem != null ? multiMediaItem.url : null;
        }

        /**
         * A feed with a comments URL is preferred over a media item with one; null means the page
         * has no comments, which hides the button. A new request is built on each call.
         */
        CommentsRequest getCommentsRequest() {
            if (sportFeed != null && !Helper.isEmpty(sportFeed.commentsUrl)) {
                return new CommentsRequest(sportFeed);
            }
            if (multiMediaItem != null && !Helper.isEmpty(multiMediaItem.comment_url)) {
                return new CommentsRequest(multiMediaItem);
            }
            return null;
        }
    }

    /**
     * @param index   position of the tapped item in the fetcher's list
     * @param section section title shown over each page (a feed or container title, may be empty)
     * @param caller  one of the CALLER_* values
     */
    public static MultimediaDetailsContainerFragment newInstance(int index, String section, String caller, boolean isOlympic) {
        // The values go into arguments so they survive the fragment being recreated.
        MultimediaDetailsContainerFragment fragment = new MultimediaDetailsContainerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        args.putString(ARG_SECTION, section);
        args.putString(ARG_CALLER, caller);
        args.putBoolean(ARG_OLYMPIC, isOlympic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        section = getArguments().getString(ARG_SECTION);
        caller = getArguments().getString(ARG_CALLER);
        isOlympic = getArguments().getBoolean(ARG_OLYMPIC);
        // Starts at the direct parent, so the nearest DetailsFetcher wins; only fragments are
        // checked, not the activity.
        for (Fragment f = getParentFragment(); f != null; f = f.getParentFragment()) {
            if (f instanceof DetailsFetcher) {
                fetcher = (DetailsFetcher) f;
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multimedia_details_container, container, false);
        ((CustomTextView) view.findViewById(R.id.details_section)).setText(section);
        viewPager = (ViewPager) view.findViewById(R.id.details_pager);
        // The adapter is built with the child fragment manager, so the page fragments belong to
        // this fragment.
        adapter = new DetailsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // The list behind the fetcher may have grown while this page was loading. The pager
                // takes the new count once it has settled on the page, not in the middle of the move.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        dataSetChanged();
                    }
                });
                // Runs at once, before the posted count refresh.
                onPageShown(position);
            }
        });
        commentsButton = view.findViewById(R.id.details_comments);
        commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComments();
            }
        });
        view.findViewById(R.id.details_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        int index = getArguments().getInt(ARG_INDEX);
        // ViewPager clamps the index to the adapter's range; with zero pages nothing moves, the
        // current item stays 0 and the call below hides the comments button.
        viewPager.setCurrentItem(index, false);
        if (viewPager.getCurrentItem() == 0) {
            // A jump to any other page has already been reported through onPageSelected.
            onPageShown(0);
        }
        return view;
    }

    @Override
    public void dataSetChanged() {
        // Example: the pager was built with 20 items, the user reaches page 19 and the list loads
        // 20 more; the posted call sees 40, stores it and notifies, so page 20 becomes reachable.
        // An unchanged count skips the notify, which would rebuild every page.
        if (adapter != null && fetcher != null && adapter.count != fetcher.getMediaUnionItemCount()) {
            adapter.count = fetcher.getMediaUnionItemCount();
            adapter.notifyDataSetChanged();
        }
    }

    private MediaUnion getItem(int position) {
        // Checks against the adapter's count, not the fetcher's, so a page the pager doesn't know
        // yet is never looked up.
        return fetcher != null && position < adapter.count ? fetcher.getMediaUnionItem(position) : null;
    }

    private void onPageShown(int position) {
        MediaUnion item = getItem(position);
        commentsButton.setVisibility(item != null && item.getCommentsRequest() != null ? View.VISIBLE : View.GONE);
        // A null builder, such as a tab builder that was never set, means no event is sent.
        TrackerEvent.TrackerEventBuilder builder = getTrackerEventBuilder();
        if (item != null && builder != null) {
            // The event gets its own builder made from the tab's one, with the page title added.
            AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder(builder).setNewsTitle(item.getTitle()).build());
        }
    }

    private TrackerEvent.TrackerEventBuilder getTrackerEventBuilder() {
        if (CALLER_FAVORITES_SECTION.equals(caller)) {
            return trackerEventBuilderFavoritesTab;
        } else if (CALLER_SPORTS_TALK.equals(caller)) {
            return trackerEventBuilderSTab;
        } else if (CALLER_GAMES.equals(caller)) {
            return trackerEventBuilderGamesTab;
        }
        // Generic event: caller Home with section Top Stories gives section Home and action
        // Home:Top Stories; with isOlympic both use Olympics, giving Olympics:Top Stories.
        String sectionName = isOlympic ? "Olympics" : caller;
        return new TrackerEvent.TrackerEventBuilder().addSection(sectionName).addAction(sectionName + ":" + section)
                .addActionName(TrackerTags.SubSection.NEWS).addSubSection(TrackerTags.SubSection.ARTICLE);
    }

    private void openComments() {
        // Acts on the page currently in view, with the same checks that decide the button's
        // visibility.
        MediaUnion item = getItem(viewPager.getCurrentItem());
        if (item == null || item.getCommentsRequest() == null) {
            return;
        }
        // The comments screen takes this screen's place in the same container and Back returns here.
        getFragmentManager().beginTransaction()
                .replace(((View) getView().getParent()).getId(), CommentFragment.newInstance(item.getCommentsRequest()))
                .addToBackStack(null)
                .commit();
    }

    private void share() {
        MediaUnion item = getItem(viewPager.getCurrentItem());
        if (item == null) {
            return;
        }
        // The subject is the title and the text is the title and link on two lines, offered
        // through the system chooser.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
        sharingIntent.putExtra(Intent.EXTRA_TEXT, item.getTitle() + "\n" + item.getShareUrl());
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.media_share_title)));
    }

    private class DetailsPagerAdapter extends FragmentStatePagerAdapter {
        /** The count is read again only in dataSetChanged, as ViewPager requires. */
        int count;

        DetailsPagerAdapter(FragmentManager fm) {
            super(fm);
            count = fetcher != null ? fetcher.getMediaUnionItemCount() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            MediaUnion item = MultimediaDetailsContainerFragment.this.getItem(position);
            // An item's own non-empty section title overrides the container's section for that
            // page.
            String title = item != null && !Helper.isEmpty(item.sectionTitle) ? item.sectionTitle : section;
            // Feed items go to the feed form; everything else, including a missing item, goes to
            // the media form with a possibly null item.
            if (item != null && item.sportFeed != null) {
                return DetailsWebViewFragment.newInstance(item.sportFeed, position, title, count);
            }
            DetailsWebViewFragment fragment = DetailsWebViewFragment.newInstance(item != null ? item.multiMediaItem : null, position, title, count);
            if (item != null && item.team != null) {
                // The team name is added to the arguments before the fragment is attached, and the
                // page reads it back for the start of its byline.
                fragment.getArguments().putString(DetailsWebViewFragment.ARG_TEAM, item.team.teamName);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so each page's n /
            // total label shows the new count.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * One article: headline, byline and the story in a WebView. The story HTML is shown when the
     * item carries it, otherwise its page URL is loaded.
     */
    public static class DetailsWebViewFragment extends SportsTalkDetailsFragment {
        private static final String ARG_MEDIA = "media";
        private static final String ARG_FEED = "feed";
        private static final String ARG_POSITION = "position";
        private static final String ARG_TOTAL = "total";
        static final String ARG_TEAM = "team";

        public static DetailsWebViewFragment newInstance(MultiMediaItem item, int position, String section, int total) {
            // The item travels as Gson JSON in the arguments; a null item becomes the JSON null,
            // which reads back as null and is replaced by an empty MultiMediaItem.
            return newInstance(ARG_MEDIA, new Gson().toJson(item), position, section, total);
        }

        static DetailsWebViewFragment newInstance(SportFeed feed, int position, String section, int total) {
            return newInstance(ARG_FEED, new Gson().toJson(feed), position, section, total);
        }

        private static DetailsWebViewFragment newInstance(String key, String json, int position, String section, int total) {
            DetailsWebViewFragment fragment = new DetailsWebViewFragment();
            Bundle args = new Bundle();
            // Only one of the feed and media keys is set, which is how onCreateView tells the two
            // kinds apart.
            args.putString(key, json);
            args.putInt(ARG_POSITION, position);
            args.putString(ARG_SECTION, section);
            args.putInt(ARG_TOTAL, total);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_details_web_view, container, false);
            Bundle args = getArguments();
            String title;
            String byline;
            String html;
            String baseUrl;
            String url;
            if (args.containsKey(ARG_FEED)) {
                SportFeed feed = new Gson().fromJson(args.getString(ARG_FEED), SportFeed.class);
                title = feed.title;
                byline = join(feed.author, feed.updatedDate);
                html = feed.storyHtml;
                baseUrl = feed.storyBaseUrl;
                url = feed.storyLink;
            } else {
                MultiMediaItem item = new Gson().fromJson(args.getString(ARG_MEDIA), MultiMediaItem.class);
                if (item == null) {
                    item = new MultiMediaItem();
                }
                // Headline is preferred over title, and for the HTML the body over content over
                // the detailed description.
                title = !Helper.isEmpty(item.headline) ? item.headline : item.title;
                // Byline is team, author and start time joined with a bar; for example team
                // Lakers, author A and time 7:30 give Lakers | A | 7:30.
                byline = join(join(args.getString(ARG_TEAM), item.author), item.start_datetime);
                html = !Helper.isEmpty(item.body) ? item.body : !Helper.isEmpty(item.content) ? item.content : item.detailed_description;
                baseUrl = item.url;
                url = item.url;
            }
            int total = args.getInt(ARG_TOTAL);
            String section = args.getString(ARG_SECTION);
            // Position label: section NBA, position 4 and total 12 give NBA | 5 / 12; a total of 0
            // leaves the section alone.
            if (total > 0) {
                section = join(section, (args.getInt(ARG_POSITION) + 1) + " / " + total);
            }
            ((CustomTextView) view.findViewById(R.id.details_page_section)).setText(section);
            ((CustomTextView) view.findViewById(R.id.details_title)).setText(title);
            ((CustomTextView) view.findViewById(R.id.details_byline)).setText(byline);

            WebView webView = (WebView) view.findViewById(R.id.details_web_view);
            // With a WebViewClient set, links open inside this WebView instead of being handed to
            // a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            // Inline HTML wins over the URL, with baseUrl resolving its relative links; with
            // neither, the WebView stays blank.
            if (!Helper.isEmpty(html)) {
                webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
            } else if (!Helper.isEmpty(url)) {
                webView.loadUrl(url);
            }
            Helper.log(TAG, "details page " + title);
            return view;
        }

        /**
         * When the first part is empty, the second is returned with null turned into an empty
         * string; otherwise the parts are joined with " | " unless the second is empty.
         */
        private static String join(String first, String second) {
            if (Helper.isEmpty(first)) {
                return second == null ? "" : second;
            }
            return Helper.isEmpty(second) ? first : first + " | " + second;
        }
    }
}
