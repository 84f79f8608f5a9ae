/*
 * Abstract base fragment that shows a league picker as a dropdown: a label shows the current
 * choice, and tapping it opens an expandable list with a close button. onViewCreated builds the
 * down and up arrow drawables, wires the click and refresh listeners, then calls setLeagueMenu to
 * pick a default choice and show its name. Each open builds a fresh adapter from app-wide data,
 * with isSelected flags matched to the current choice. Tapping a group marks it selected and,
 * after 50 ms, closes the menu, calls logAnalytics and calls the subclass hook. Subclasses supply
 * the default item and the refresh and selection-change behaviour, and call onDataLoaded to stop
 * the refresh spinner.
 */
package com.zalsavan.addison.activity.olympics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.util.CollapsibleDataGenerator;
import com.zalsavan.libaddison.views.stylable.CustomTextView;

import java.util.List;

@Instrumented
public abstract class OlympicsLeagueMenuFragment extends BaseAddisonFragment
        implements IOlyLogger,
                   OlympicsContainerFragment.ViewPageFragmentsCallback
{
    /**
     * Stays null when the inflated layout has no view with this id, and then no refresh listener
     * is attached.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected View data_loading;
    protected CustomTextView errorMessage;
    protected View league_menu_top_bar;

    private View poweredByMenu;
    private View closeButton;
    private ExpandableListView medals_league_menu_view;
    /**
     * Non-null only while the menu is open: openLeagueMenu creates it and closeLeagueMenu drops
     * it, and the group click listener reads groups from it.
     */
    private CollapsibleListAdapter leagueMenuAdapter;
    private TextView league_menu_choice;
    /**
     * The current choice, shared by the group click listener, getLeagueMenuData and
     * closeLeagueMenu; closeLeagueMenu and getLeagueMenuData dereference it, so it must be set
     * before either runs.
     */
    protected CollapsibleItemDecor selected_league_menu_choice;
    private View error_message;
    /**
     * The down arrow is shown on the label while the menu is closed; the up arrow is the same
     * bitmap drawn rotated, shown while it is open.
     */
    private Drawable mNavDownArrow;
    private Drawable mNavUpArrow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_olympics_league_menu_base, container, false);
    }

    /**
     * Returns a drawable that turns the canvas about the bitmap's centre on every draw, instead of
     * building a second rotated bitmap; with angle 180 the drop-down arrow points up.
     */
    private Drawable getRotatedDrawable(final Bitmap bitmap, final float angle)
    {
        return (new BitmapDrawable(getResources(), bitmap)
        {
            @Override
            public void draw(Canvas canvas)
            {
                // save and restore keep the rotation from affecting anything drawn on the same
                // canvas after this drawable.
                canvas.save();
                canvas.rotate(angle, bitmap.getWidth()/2, bitmap.getHeight()/2);
                super.draw(canvas);
                canvas.restore();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // One decoded bitmap backs both arrow drawables.
        final Bitmap mNavDropDownArrowBitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.nav_drop_down_arrow);
        mNavDownArrow = new BitmapDrawable(getResources(), mNavDropDownArrowBitmap);
        mNavUpArrow = getRotatedDrawable(mNavDropDownArrowBitmap, 180f);

        medals_league_menu_view = (ExpandableListView) view.findViewById(R.id.league_menu_list);
        medals_league_menu_view.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Clears the old item's flag so only the newly tapped group is marked; the null
                // check covers getDefaultItem having returned null.
                if(selected_league_menu_choice != null)
                    selected_league_menu_choice.isSelected = false;
                selected_league_menu_choice = leagueMenuAdapter.getGroup(groupPosition);
                selected_league_menu_choice.isSelected = true;
                // The follow-up work runs in a Runnable posted 50 ms later, after this click
                // callback has returned, because closeLeagueMenu sets the list's adapter to null.
                medals_league_menu_view.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        closeLeagueMenu();
                        logAnalytics();
                        onLeagueMenuSelectionChanged();
                    }
                }, 50);
                // Returning false leaves the click to the list's default expand handling; the
                // adapter reports no children, so nothing expands.
                return false;
            }
        });

        league_menu_choice = (TextView) view.findViewById(R.id.league_menu_choice);
        league_menu_choice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Taps on the label while the menu is already open do nothing, so the open adapter
                // is not rebuilt.
                if(medals_league_menu_view.getVisibility() != View.VISIBLE)
                    openLeagueMenu();
            }
        });

        errorMessage = (CustomTextView) view.findViewById(R.id.error_message);

        closeButton = view.findViewById(R.id.action_close);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                closeButton.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        closeLeagueMenu();
                    }
                }, 50);
            }
        });

        poweredByMenu = view.findViewById(R.id.powered_by_menu);
        // The powered-by view is hidden here and again on every open and close, so it stays
        // hidden.
        poweredByMenu.setVisibility(View.GONE);

        data_loading = view.findViewById(R.id.data_loading);
        league_menu_top_bar = view.findViewById(R.id.league_menu_top_bar);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.olympics_data_list_frame);
        if(swipeRefreshLayout != null)
        {
            swipeRefreshLayout.setOnRefreshListener
            (new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    onSwipeRefreshCalled();
                }
            });
        }

        // Must come after all views are looked up, since closeLeagueMenu uses the label, list,
        // close button and powered-by view.
        setLeagueMenu();
    }

    private void openLeagueMenu()
    {
        // The up arrow is set even when the menu is already visible; only the rebuild is guarded.
        league_menu_choice.setCompoundDrawablesWithIntrinsicBounds(null, null, mNavUpArrow, null);
        if(medals_league_menu_view.getVisibility() != View.VISIBLE)
        {
            // Data and adapter are rebuilt on each open, so selection flags always reflect
            // selected_league_menu_choice at that moment.
            List<CollapsibleItemDecor> leaguesMenuData = getLeagueMenuData();
            leagueMenuAdapter = new CollapsibleListAdapter(leaguesMenuData, false);
            medals_league_menu_view.setAdapter(leagueMenuAdapter);
            //show the sliding menu
            medals_league_menu_view.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            poweredByMenu.setVisibility(View.GONE);
        }

    }

    protected void closeLeagueMenu()
    {
        // Throws if selected_league_menu_choice is null; setLeagueMenu sets it from getDefaultItem
        // before the first call.
        league_menu_choice.setCompoundDrawablesWithIntrinsicBounds(null, null, mNavDownArrow, null);
        //keep the selected league item displayed
        league_menu_choice.setText(selected_league_menu_choice.getStorageName());
        //hide the sliding menu
        if(medals_league_menu_view.getVisibility() == View.VISIBLE)
        {
            // With no adapter the hidden list holds no rows, and the group click listener cannot
            // fire until the menu is reopened.
            leagueMenuAdapter = null;
            medals_league_menu_view.setAdapter(leagueMenuAdapter);
            medals_league_menu_view.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            poweredByMenu.setVisibility(View.GONE);
        }
    }

    protected List<CollapsibleItemDecor> getLeagueMenuData()
    {
        // Builds the league-tabs list from the app-wide collapsible data held by App.
        List<CollapsibleItemDecor> data = new CollapsibleDataGenerator(App.getApp().getOlyCollapsibleData()).setIsForLeagueTabsMenu().generate();
        for(CollapsibleItemDecor datum : data)
        {
            // Matching is case-insensitive by storage name, so "Hockey" and "hockey" are both
            // flagged, and every item sharing the selected name is marked.
            datum.isSelected = datum.getStorageName().equalsIgnoreCase(selected_league_menu_choice.getStorageName());
        }
        return data;
    }

    private void setLeagueMenu()
    {
        // A choice already held by this fragment instance is kept when its view is recreated; only
        // the first time falls back to the default.
        if(selected_league_menu_choice == null)
            selected_league_menu_choice = getDefaultItem();
        closeLeagueMenu();
    }

    protected abstract void onSwipeRefreshCalled();

    protected abstract void onLeagueMenuSelectionChanged();

    /**
     * Stops the swipe-refresh spinner; subclasses call it once their data arrives.
     */
    protected final void onDataLoaded()
    {
        swipeRefreshLayout.setRefreshing(false);
    }

    protected abstract CollapsibleItemDecor getDefaultItem();

    @Override
    protected void onInternetChanged(boolean isInternetAvailable)
    {
    }

    /**
     * Caches the row's child views so recycled rows skip repeated findViewById lookups.
     */
    public static class ViewHolder
    {
        CustomTextView title;
        TextView count;
        ImageView favoriteIndicator;
        ImageView arrow;
        ImageView selected;
        View dividerView;
        View itemView;
        NetworkImageView logoIV;

        ViewHolder(View itemView, int viewType)
        {

            title = (CustomTextView) itemView.findViewById(R.id.league_menu_tv_name);
            title.setVisibility(View.VISIBLE);
            count = (TextView) itemView.findViewById(R.id.league_menu_tv_count);
            selected = (ImageView) itemView.findViewById(R.id.league_menu_iv_selector_image);
            favoriteIndicator = (ImageView) itemView.findViewById(R.id.league_menu_iv_favorite_indicator);
            arrow = (ImageView) itemView.findViewById(R.id.league_menu_iv_disclosure_image);
            dividerView = itemView.findViewById(R.id.league_menu_item_divider_line);
            // This is the inner item layout, not the row root passed in; it is hidden for
            // separator rows.
            this.itemView = itemView.findViewById(R.id.league_menu_item_layout);
            logoIV = (NetworkImageView) itemView.findViewById(R.id.league_menu_logo);
        }
    }


    /**
     * Every item is a group row; getChildrenCount returns 0, so rows never expand and the
     * disclosure-arrow branch in getGroupView is not taken.
     */
    @Instrumented
    public class CollapsibleListAdapter extends BaseExpandableListAdapter
    {
        /**
         * showLogos has no setter and stays true; showSelected can be turned off through
         * setShowSelected.
         */
        private boolean showLogos = true;
        private boolean showSelected = true;
        private List<CollapsibleItemDecor> collapsibleItemDecors;
        private Bitmap originalBM;
        private Bitmap rotatedBM;
        private int padding;
        private int paddingLeft;

        boolean isViewWithFavorites;

        public CollapsibleListAdapter(List<CollapsibleItemDecor> collapsibleItemDecors, boolean isViewWithFavorites)
        {
            this.collapsibleItemDecors = collapsibleItemDecors;
            originalBM = BitmapFactoryInstrumentation.decodeResource(App.getAppContext().getResources(), R.drawable.league_menu_drop_down_arrow);
            // Width and height are swapped for a 90 degree turn; for a 20x10 bitmap the target is
            // 10x20, and rotating about (5,5) maps corner (0,0) to (10,0) and (20,10) to (0,20),
            // so the image fills the target exactly.
            rotatedBM = Bitmap.createBitmap(originalBM.getHeight(), originalBM.getWidth(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(rotatedBM);
            canvas.rotate(90, originalBM.getHeight() / 2, originalBM.getHeight() / 2);
            canvas.drawBitmap(originalBM, 0, 0, null);
            // Row padding in pixels, read once per adapter; paddingLeft is added only for
            // favourite-capable rows.
            padding = App.getAppContext().getResources().getDimensionPixelSize(R.dimen.ios_xhdpi_25px_to_dp);
            paddingLeft = App.getAppContext().getResources().getDimensionPixelSize(R.dimen.ios_xhdpi_20px_to_dp);
            this.isViewWithFavorites = isViewWithFavorites;
        }

        /**
         * Returns the adapter so the call can be chained onto the constructor.
         */
        public CollapsibleListAdapter setShowSelected(boolean showSelected)
        {
            this.showSelected = showSelected;
            return this;
        }

        @Override
        public int getGroupCount()
        {
            return collapsibleItemDecors.size();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            // Ids are positions, so they change if updateData reorders the list.
            return groupPosition;
        }

        @Override
        public CollapsibleItemDecor getGroup(int groupPosition)
        {
            return collapsibleItemDecors.get(groupPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        @Override
        public CollapsibleItemDecor getChild(int groupPosition, int childPosition)
        {
            return collapsibleItemDecors.get(groupPosition).getChild(childPosition);
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
        {
            ViewHolder holder;
            CollapsibleItemDecor item = getGroup(groupPosition);
            if(view == null)
            {
                view = LayoutInflater.from(App.getAppContext()).inflate(R.layout.league_menu_list_item, parent, false);
                holder = new ViewHolder(view, -1);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }
            // Non-clickable items still render, but with a larger text style below.
            view.setClickable(item.isClickable());

            //If the item is a local line, we need to style the separator and return
            if(item.isLocalLine())
            {
                // A separator row shows only the divider with zero padding; because rows are
                // recycled, the normal path below must restore the divider and item layout
                // visibility.
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.itemView.setVisibility(View.GONE);
                view.setPadding(0, 0, 0, 0);
                return view;
            }
            //It's not a Local line, make sure the view is visible
            holder.dividerView.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.VISIBLE);

            String count = "";
            boolean selectedVisibility = false;

            if(showSelected && item.isSelected)
                selectedVisibility = true;

            holder.title.setText(item.getGroupTitle());
            //Select the correct text style depending on if its clickable or not
            if(item.isClickable())
                holder.title.setTextStyle(R.style.text_style_small_regular);
            else
                holder.title.setTextStyle(R.style.text_style_normal_regular);

            // A count below 1 gives an empty string and a hidden count; 3 gives "3".
            int testInt = item.getLiveGamesCount();
            if(testInt < 1)
                count = "";
            else
                count = String.valueOf(testInt);

            holder.count.setText(count);
            holder.count.setVisibility(Helper.isEmpty(count) ? View.GONE : View.VISIBLE);

            // Rows with children show the arrow, rotated when expanded, instead of the selection
            // mark.
            if(getChildrenCount(groupPosition) > 0)
            {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.arrow.setImageBitmap(isExpanded ? rotatedBM : originalBM);
                holder.selected.setVisibility(View.GONE);
            }
            else
            {
                holder.arrow.setVisibility(View.GONE);
                holder.selected.setVisibility(selectedVisibility ? View.VISIBLE : View.GONE);
            }

            // For favourite-capable lists, non-local rows get extra left padding, and INVISIBLE
            // keeps the star's space so titles line up whether or not the row is a favourite.
            if(isViewWithFavorites && !item.isLocalObject())
            {
                view.setPadding(paddingLeft + padding, padding, padding, padding);
                holder.favoriteIndicator.setVisibility(item.isFavorite ? View.VISIBLE : View.INVISIBLE);
            }
            else
            {
                view.setPadding(padding, padding, padding, padding);
                holder.favoriteIndicator.setVisibility(View.GONE);
            }

            // The logo is shown only when a URL is present; NetworkImageManager loads it into the
            // NetworkImageView.
            if(showLogos && !Helper.isEmpty(item.getLogoUrl()))
            {
                holder.logoIV.setVisibility(View.VISIBLE);
                NetworkImageManager.getInstance().setImage(holder.logoIV, item.getLogoUrl());
            }
            else
            {
                holder.logoIV.setVisibility(View.GONE);
            }
            return view;

        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
        {
            return view;
        }

        /**
         * Replaces the backing list and tells the list view to drop its current rows and redraw
         * from the new data.
         */
        public void updateData(List<CollapsibleItemDecor> collapsibleItemsDecor)
        {
            notifyDataSetInvalidated();
            this.collapsibleItemDecors = collapsibleItemsDecor;
            notifyDataSetChanged();
        }
    }

    /**
     * The container's page callbacks need no handling here; subclasses can override them.
     */
    @Override
    public void showMedalsDefault() {}
    @Override
    public void onPageSelected() {}
    @Override
    public void onPageDeselected() {}
    @Override
    public void onAthleteTabSelected(String athleteId, int mode) {}
    @Override
    public void onAthleteDetailsSelectedFromOtherTab(int athleteId, int eventId, int period, int mode, boolean showBottomNav, String athleteName) {}
    @Override
    public void onScheduleSelected(String scheduleId, Bundle scheduleParent) {}
}
