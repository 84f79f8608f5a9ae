/*
 * Hosts the Rotoworld section as a two-page tabbed fragment inside MainActivityFragment: a nested
 * news pager and a columns page. onCreate stores a default league in preferences when none is
 * saved, and builds a map from league ids to positions out of the app's collapsible data.
 * onViewCreated takes the parent's search view and stack icon and wires them to a
 * PlayersSearchHelper subclass, which hides the bottom tab bar and the league menu while the
 * search pane is shown. Favorites changed during a search are sent on close to
 * playerSearchListeners, where the nested RotoworldTabFragment registers itself. That nested
 * fragment writes the chosen news sub-tab back into selectedNewsTabPos, which getAddMoreView
 * reads.
 */
package com.zalsavan.addison.activity.rotoworld;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.addison.activity.favorites.DataReorderFragment;
import com.zalsavan.addison.analytics.AnalyticsTracker;
import com.zalsavan.addison.analytics.TrackerEvent;
import com.zalsavan.addison.analytics.TrackerTags;
import com.zalsavan.addison.storage.prefs.UserFavoritePref;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.model.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RotoworldContainerFragment extends TabFragmentLeagueMenuChangesAware {

    /**
     * Maps a league id string to a 1-based position, counted across the collapsible items in
     * order, and is handed to the search helper. For example, items [league 5, group with
     * league_ids "7, 9"] give 5→1, 7→2 and 9→3.
     */
    HashMap<String,Integer> positionMap = new HashMap<>();

    private SearchView searchView;
    private PlayersSearchHelper searchHelper;
    private ImageView stackIcon;
    private MainActivityFragment maf;
    /**
     * Written by RotoworldTabFragment.onPageSelected after it walks up the fragment tree to this
     * container.
     */
    public int selectedNewsTabPos;

    View myTabAddMore;
    private RecyclerView searchList;
    /**
     * RotoworldTabFragment adds itself in onViewCreated and removes itself in onDestroyView. The
     * search helper calls these listeners when the search view closes.
     */
    public List<PlayerSearchListener> playerSearchListeners = new ArrayList<>();


    /**
     * Page 0 is the nested news pager and any other position is the columns page, matching the two
     * tabs set up in onViewCreated.
     */
    protected Fragment getFragmentForPosition(int position) {
        if(position == 0) {
            return new RotoworldTabFragment();
        } else {
            return new RotoworldColumnsFragment();
        }
    }



    /**
     * Holds a tab title and a type, but getPageTitle exposes only the title.
     */
    static class RotoTabs implements TabFragment.TabItem {

        int type;
        String title;
        RotoTabs(String title, int type) {
            this.type = type;
            this.title = title;
        }
        @Override
        public String getPageTitle() {
            return title;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String newsStreamLeague = UserFavoritePref.getInstance().getRotoworldLeagueMenu();

        List<CollapsibleItem>  collapsibleItemList = App.getApp().getRotoworldCollapsibleData();
        // With no saved league and a non-empty list, the first item becomes the default, saved
        // under the decor's storage key and name. The parent's league menu title is then
        // refreshed, and this cast expects the parent to be a MainActivityFragment.
        if(Helper.isEmpty(newsStreamLeague) && !Helper.isEmpty(collapsibleItemList)) {
            CollapsibleItem selectedNewsStreamLeagueItem = collapsibleItemList.get(0);
            CollapsibleItemDecor decor = new CollapsibleItemDecor(selectedNewsStreamLeagueItem);
            UserFavoritePref.getInstance().setRotoworldLeagueMenu(decor.getStorageKey(), decor.getStorageName());
            MainActivityFragment maf = ((MainActivityFragment) getParentFragment());
            maf.updateLeagueMenuTitle();
        }

        // One counter runs across all items, so positions keep increasing through the groups, and
        // a repeated id keeps the later position.
        int position=0;
        if(!Helper.isEmpty(collapsibleItemList)) {
            for(CollapsibleItem item : collapsibleItemList) {
                if("league".equalsIgnoreCase(item.type)) {
                    positionMap.put(String.valueOf(item.object_id), ++position);
                } else {
                    // Any item whose type is not "league" (case-insensitive) must carry a
                    // comma-separated league_ids argument, and each id is trimmed before it
                    // becomes a key.
                    String arg_league_ids = item.args.get("league_ids");
                    String[] ids = arg_league_ids.split(",");
                    for(String id: ids) {
                        positionMap.put(id.trim(), ++position);
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<TabFragment.TabItem> rotoTabs = new ArrayList<>();
        rotoTabs.add(new RotoTabs("Player News", 1));
        rotoTabs.add(new RotoTabs("Columns", 2));
        setUpTabs(rotoTabs, 0);

        // The container's notch spans the full width, and the nested news pager hides its own
        // notch.
        notchView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        notchView.setBackgroundColor(Color.parseColor("#b42846"));

        searchList = view.findViewById(R.id.search_list);

        // maf is cached for the click and search callbacks. onDestroyView clears it, which is why
        // those callbacks check it for null.
        maf = ((MainActivityFragment) getParentFragment());
        View parentView = maf.getView();
        searchView = parentView.findViewById(R.id.search_view);
        searchView.setVisibility(View.VISIBLE);
        stackIcon = parentView.findViewById(R.id.action_forward);
        stackIcon.setImageResource(R.drawable.stack_icon);
        stackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maf != null) {
                    FragmentTransaction ft = maf.getChildFragmentManager().beginTransaction();
                    // Opens the column reorder screen in place of maf's content and adds it to the
                    // back stack, so Back returns to this section.
                    ft.replace(R.id.fragment_content, DataReorderFragment.newInstance(DataReorderFragment.TAB_ROTOWORLD_COLUMNS)).addToBackStack(null);
                    ft.commit();
                }
            }
        });
        // searchHelper is a field of the fragment instance and is not cleared in onDestroyView, so
        // a recreated view only rebinds it to the new views and keeps its state.
        if (searchHelper == null) {
            searchHelper = new PlayersSearchHelper(searchView,searchList, positionMap,view.findViewById(R.id.progress)) {

                // Set by onFavoritesChanged and read then reset in onViewClosed, so listeners get
                // one call per search session rather than one per change.
                boolean isFavoritesChanged;

                @Override
                protected void onSearchPaneVisibilityChanged(int visibility) {
                    super.onSearchPaneVisibilityChanged(visibility);
                    ((MainActivity) getActivity()).getBottomTabLayout().setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
                    if (maf != null)
                        maf.changeMeagueMenu(getActivePagePos() == 0 && visibility != View.VISIBLE);
                    if (getActivePagePos() == 1) {
                        stackIcon.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                protected void onFavoritesChanged() {
                    super.onFavoritesChanged();
                    isFavoritesChanged = true;
                }

                @Override
                public void onViewClosed() {
                    super.onViewClosed();
                    if (isFavoritesChanged) {
                        for (PlayerSearchListener l : playerSearchListeners) {
                            l.onFavoritesChanged();
                        }
                    }
                    isFavoritesChanged = false;
                }

                @Override
                protected void onItemSelected(SearchResult sr) {
                    super.onItemSelected(sr);
                    // A missing player, team or league id becomes -1, and the loop runs only for a
                    // positive player id. It climbs to the first MainActivityFragment ancestor,
                    // shows the bottom bar again and opens that player's details.
                    int player_id = Helper.isEmpty(sr.object_id) ? -1 : Integer.parseInt(sr.object_id);
                    int team_id = sr.details == null || Helper.isEmpty(sr.details.team_id) ? -1 : Integer.parseInt(sr.details.team_id);
                    int league_id = sr.details == null || Helper.isEmpty(sr.details.league_id) ? -1 : Integer.parseInt(sr.details.league_id);

                    Fragment parentFragment = getParentFragment();
                    while (player_id > 0 && parentFragment != null) {
                        if (parentFragment instanceof MainActivityFragment) {
                            ((MainActivity) getActivity()).getBottomTabLayout().setVisibility(View.VISIBLE);
                            ((MainActivityFragment) parentFragment).onRotoworldPlayerDetailsSelected(player_id, team_id, league_id);
                            break;
                        }
                        parentFragment = parentFragment.getParentFragment();
                    }
                }
            };
            searchHelper.setClickToViewCard(true);
        } else {
            searchHelper.updateView(searchView, searchList, positionMap,view.findViewById(R.id.progress));
        }
        // Both branches post with a 10 ms delay, so they run later from the main thread queue
        // rather than during onViewCreated. An open search is restored; otherwise the icon and
        // league menu state is reapplied for the current page.
        if (searchHelper.isOpened()) {
            searchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchHelper.restoreView();
                }
            }, 10);
        } else {
            searchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPageSelected(RotoworldContainerFragment.this.getActivePagePos());
                }
            }, 10);
        }
        logAnalytics();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The share icon, league menu and search view belong to the parent and outlive this view,
        // so they are restored here before maf is dropped.
        stackIcon.setImageResource(R.drawable.ic_share_white_24dp);
        if (maf != null)
            maf.changeMeagueMenu(false);
        searchView.setVisibility(View.GONE);
        maf = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        logAnalytics();
    }

    @Override
    protected void onPageSelected(int position) {
        // Page 1 (Columns) shows the stack icon and disables the league menu, and page 0 does the
        // reverse.
        stackIcon.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        if (maf != null)
            maf.changeMeagueMenu(position != 1);
    }

    @Override
    public void onTabFragmentSelected() {
        super.onTabFragmentSelected();
        Helper.log("RotoworldContainerFragment", " onTabFragmentSelected ");
        logAnalytics();
    }

    @Override
    protected void onInternetChanged(boolean connected) {

    }

    @Override
    public void onTabFragmentUnSelected() {
        super.onTabFragmentUnSelected();
        Helper.log("RotoworldContainerFragment", " onTabFragmentUnSelected ");
    }

    public interface PlayerSearchListener {

        void onFavoritesChanged();
    }

    /**
     * Back is used up only while the search is open, where the query is cleared and the search
     * closed. Returning false lets the caller handle Back. It relies on onViewCreated having
     * created searchHelper.
     */
    public boolean onBackPressed() {
        if (searchHelper.isOpened()) {
            searchHelper.clearQuery();
            searchHelper.onClose();
            return true;
        } else {
            return false;
        }
    }

    public void onLeagueMenuViewChanged(boolean isOpened) {
        // Opening the league menu turns the search view off, and closing it turns the search view
        // back on.
        searchHelper.changeSearchView(!isOpened);
    }

    /**
     * Nested pager with three news sub-tabs, each page a FilteredTabFragment built from the tab
     * title and its index.
     */
    public static class RotoworldTabFragment extends TabFragmentLeagueMenuChangesAware implements PlayerSearchListener {

        List<TabFragment.TabItem> rotoTabs;
        public List<PlayerSearchListener> playerSearchListeners = new ArrayList<>();

        protected Fragment getFragmentForPosition(int position) {
            String tabTitle = rotoTabs.get(position).getPageTitle();

            // rotoTabs is filled in onViewCreated, so pages must not be requested before it runs.
            return FilteredTabFragment.newInstance(tabTitle, position);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            notchView.setVisibility(View.GONE);

            rotoTabs = new ArrayList<>();
            rotoTabs.add(new RotoTabs("All News", 1));
            rotoTabs.add(new RotoTabs("Top News", 2));
            rotoTabs.add(new RotoTabs("My News", 3));
            setUpTabs(rotoTabs, 0);

            ((TabFragmentLeagueMenuChangesAware)getParentFragment()).addLeagueMenuChangeListener(this, 0);
            ((TabFragmentLeagueMenuChangesAware)getParentFragment()).addTabFragmentSelectionChangeListener(this, 0);
            ((RotoworldContainerFragment) getParentFragment()).playerSearchListeners.add(this);

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            ((TabFragmentLeagueMenuChangesAware)getParentFragment()).removeLeagueMenuChangeListener(0);
            ((TabFragmentLeagueMenuChangesAware)getParentFragment()).removeTabFragmentSelectionChangeListener(0);
            ((RotoworldContainerFragment) getParentFragment()).playerSearchListeners.remove(this);
        }

        @Override
        public void onFavoritesChanged() {
            // Passes favorites changes from the container's search on to this fragment's own
            // listeners.
            for (PlayerSearchListener l : playerSearchListeners) {
                l.onFavoritesChanged();
            }
        }

        @Override
        protected void onInternetChanged(boolean connected) {
        }

        @Override
        protected void onPageSelected(int position) {
            super.onPageSelected(position);
            // Walks up to the nearest RotoworldContainerFragment so getAddMoreView knows which
            // news sub-tab is active.
            Fragment f = getParentFragment();
            while (f != null) {
                if (f instanceof RotoworldContainerFragment) {
                    ((RotoworldContainerFragment) f).selectedNewsTabPos = position;
                    break;
                }
                f = f.getParentFragment();
            }

            // Position 2 is the "My News" tab, and selecting it asks MainActivity to show its
            // tooltip.
            if(position == 2 ){
                ((MainActivity)getActivity()).showToolTip();
            }
        }
    }

    public View getAddMoreView() {
        // Returns myTabAddMore only when the news page (0) and its third sub-tab (2) are both
        // active, and otherwise returns null.
        if (mActivePagePos == 0 && selectedNewsTabPos == 2) {
            return myTabAddMore;
        }
        return null;
    }

    private void logAnalytics() {
        MainActivityFragment parent = (MainActivityFragment)getParentFragment();
        // Logs only when the parent tab is the selected one, this fragment is resumed and the
        // adapter exists. It is called from onViewCreated, onResume and onTabFragmentSelected. On
        // the columns page the action is ROTOWORLD + ":Columns" and the subsection is "Columns".
        if (parent != null && parent.isSelectedTab() && isResumed && adapter != null) {
            AnalyticsTracker.getInstance().trackEvent(new TrackerEvent.TrackerEventBuilder()
                    .addAction(TrackerTags.Section.ROTOWORLD + ":" + adapter.getPageTitle(mActivePagePos))
                    .addSection(TrackerTags.Section.ROTOWORLD)
                    .addSubSection(String.valueOf(adapter.getPageTitle(mActivePagePos)))
                    .build());
        }
    }
}
