/*
 * Shows a drag-to-reorder list for one of five kinds of user ordering, chosen by the "type"
 * argument, and saves the new order when Done is pressed. newInstance stores the type. onCreate
 * reads it and resolves the tint colour. onViewCreated sets the title, wires the Done button into
 * either the parent fragment's toolbar or the settings activity, and builds the list through
 * setAdapter. Drags start from each row's handle in DataVH and go through ItemTouchHelperImpl to
 * DataAdapter.onItemMove, which reorders the shared list and marks it dirty; onDonePressed then
 * converts that list to stored strings or objects for the matching App setter.
 */
package com.zalsavan.addison.activity.favorites;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.activity.MainActivity;
import com.zalsavan.addison.activity.MainActivityPagerAdapter;
import com.zalsavan.addison.activity.home.HomePageTabFragment;
import com.zalsavan.addison.activity.onboarding.HomePageSelectorFragment;
import com.zalsavan.addison.activity.rotoworld.RotoworldColumnsFragment;
import com.zalsavan.addison.activity.settings.BaseSettingActivity;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.CollapsibleItem;
import com.zalsavan.libaddison.network.NetworkImageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataReorderFragment extends BaseAddisonFragment implements MainActivity.ITabFragmentSelectionChanged{

    /**
     * Type codes passed to newInstance; they pick the title, the data source, the save path and,
     * for REORDER_NAV, a locked first row.
     */
    public static final int TAB_SPORTS_TALK = 201, TAB_FAVORITES = 200, REORDER_NAV=199,
        TAB_ROTOWORLD_COLUMNS = 202, TAB_HOME_TAB_COLUMNS = 203;

    private RecyclerView recyclerView;
    /**
     * Stays TAB_SPORTS_TALK when the fragment is created without arguments.
     */
    private int type = TAB_SPORTS_TALK;
    /**
     * Read by every DataVH touch listener, so it must be set by setAdapter before rows are
     * created.
     */
    private ItemTouchHelper touchHelper;
    /**
     * Set by one of the set*Adapter methods and read by onDonePressed for its dirty flag and
     * reordered list.
     */
    private DataAdapter<?> adapter;

    /**
     * Theme's secondary text colour, used to tint resource icons in onBindViewHolder.
     */
    private @ColorInt int secondaryColor;
    /**
     * Non-null only when the fragment sits inside a parent fragment with a view; onDestroyView
     * uses it to undo the toolbar changes.
     */
    private View toolbar;

    public static DataReorderFragment newInstance(int type) {
        DataReorderFragment fragment = new DataReorderFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        // Index 1 of the returned array is textColorSecondary; black is the fallback if the theme
        // does not define it.
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[] {R.attr.textColorPrimary, R.attr.textColorSecondary});
        secondaryColor= a.getColor(1, Color.BLACK);
        // TypedArray must be recycled after use; only the colour int is kept.
        a.recycle();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_data_reorder, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView)view.findViewById(R.id.page_recycler);

        final CustomTextView tvTitle = (CustomTextView)view.findViewById(R.id.page_title);
        // An unknown type leaves the layout's default title text.
        if (type == TAB_SPORTS_TALK)
            tvTitle.setText("Drag to organize your Sports Talk feed");
        else if (type == TAB_FAVORITES)
            tvTitle.setText("Drag to organize your favorite team & league feed");
        else if (type == REORDER_NAV)
            tvTitle.setText("Drag to organize your navigation");
        else if (type == TAB_ROTOWORLD_COLUMNS)
            tvTitle.setText("Drag to organize your Rotoworld Columns");
        else if (type == TAB_HOME_TAB_COLUMNS)
            tvTitle.setText("Drag to reorder your Homepage!");

        // The Done button comes from one of two hosts: the parent fragment's top toolbar, whose
        // other actions are hidden while reordering, or a BaseSettingActivity's end title view.
        if (getParentFragment() != null && getParentFragment().getView()!=null) {
            toolbar = getParentFragment().getView().findViewById(R.id.toolbar_top);
            toolbar.findViewById(R.id.logo).setVisibility(View.GONE);
            toolbar.findViewById(R.id.action_settings).setVisibility(View.GONE);
            toolbar.findViewById(R.id.action_forward).setVisibility(View.GONE);
            toolbar.findViewById(R.id.action_done).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.action_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving happens before onBackPressed so the order is stored before this
                    // fragment is popped.
                    onDonePressed();
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }else if(getActivity() instanceof BaseSettingActivity){
            // Settings screens have no top toolbar here, so the activity's end title text becomes
            // the Done button; toolbar stays null in this case.
            TextView tvDone = (TextView) getActivity().findViewById(R.id.tv_end_title);
            tvDone.setVisibility(View.VISIBLE);
            tvDone.setText("Done");
            tvDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDonePressed();
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
        // Needs recyclerView, which was found above; an unknown type attaches no adapter.
        setAdapter();
        // The home page selector card is shown and bound only when reordering navigation.
        view.findViewById(R.id.home_page_selector_card).setVisibility(type==REORDER_NAV ? View.VISIBLE:View.GONE);
        if(type==REORDER_NAV)
            new HomePageSelectorFragment.HomePageSelectorViewHelper(view.findViewById(R.id.home_page_selector_card)).bindData();
    }

    /**
     * Dispatches on type to the builder that loads that type's saved order and attaches the drag
     * helper.
     */
    private void setAdapter(){
        if (type == TAB_SPORTS_TALK)
            setSportsTalkAdapter(recyclerView);
        else if (type == TAB_FAVORITES)
            setFavoritesAdapter(recyclerView);
        else if (type == REORDER_NAV)
            setReorderNavAdapter(recyclerView);
        else if (type == TAB_ROTOWORLD_COLUMNS)
            setRotoworldColumnsTalkAdapter(recyclerView);
        else if (type == TAB_HOME_TAB_COLUMNS)
            setHometabColumnsTalkAdapter(recyclerView);
    }

    @Override
    protected void onInternetChanged(boolean connected) {

    }

    /**
     * Required by ITabFragmentSelectionChanged; tab selection changes need no action here.
     */
    @Override
    public void onTabFragmentSelected() {

    }

    @Override
    public void onTabFragmentReSelected() {
    }

    @Override
    public void onTabFragmentUnSelected() {
    }

    /**
     * Restores the parent toolbar to its normal state; the settings action is not shown again for
     * the Rotoworld columns type, and the Done listener is cleared so the toolbar stops holding
     * this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (toolbar != null) {
            toolbar.findViewById(R.id.logo).setVisibility(View.VISIBLE);
            if(type!=TAB_ROTOWORLD_COLUMNS)
                toolbar.findViewById(R.id.action_settings).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.action_forward).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.action_done).setVisibility(View.GONE);
            toolbar.findViewById(R.id.action_done).setOnClickListener(null);
        }
    }

    /* ---------------------- Favorites ---------------------- */

    private void setFavoritesAdapter(RecyclerView recyclerView) {
        // The favourites list comes ready-built from FavoritesContainerFragment rather than from
        // App.
        List<FavoritesMultimediaFragment.SportsTalkFeed> feedList = FavoritesContainerFragment.getFavoriteReorderList();
        adapter = new DataAdapter<>(feedList);
        recyclerView.setAdapter(adapter);

        ItemTouchHelper.Callback callback = new ItemTouchHelperImpl(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void setSportsTalkAdapter(RecyclerView recyclerView) {
        // Raw list from App; its elements must implement IData for binding to work.
        List feedList = App.getApp().getOrderSportsTalkList();
        adapter = new DataAdapter<>(feedList);
        recyclerView.setAdapter(adapter);

        ItemTouchHelper.Callback callback = new ItemTouchHelperImpl((ItemTouchHelperAdapter) adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void setReorderNavAdapter(RecyclerView recyclerView) {
        List tabList = App.getApp().getOrderTabsList();
        adapter = new DataAdapter<>(tabList);
        recyclerView.setAdapter(adapter);

        // Only the navigation builder passes type, which makes the callback keep row 0 fixed.
        ItemTouchHelper.Callback callback = new ItemTouchHelperImpl((ItemTouchHelperAdapter) adapter, type);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void setRotoworldColumnsTalkAdapter(RecyclerView recyclerView) {

        // The saved order is a list of super short names; the item data itself comes separately
        // from App.
        List<String> feedList = App.getApp().getOrderRotoworldColumnsList();
        List<CollapsibleItem> data = App.getApp().getRotoworldCollapsibleData();

        List<RotoworldColumnsFragment.ColumnDataModel> orderedList = new ArrayList<>();

        // With no saved order, items keep the order they have in the data.
        if (Helper.isEmpty(feedList)) {
            for (CollapsibleItem item : data) {
                orderedList.add(new RotoworldColumnsFragment.ColumnDataModel(item));
            }
        } else {
            // Each saved name takes the first item whose super_short_name matches ignoring case;
            // names with no match are skipped and items not named are left out. Example: saved
            // ["B","x","a"] with data [a,b,c] gives [b,a].
            for (String superName : feedList) {
                for (CollapsibleItem item : data) {
                    if (item.super_short_name.equalsIgnoreCase(superName)) {
                        orderedList.add(new RotoworldColumnsFragment.ColumnDataModel(item));
                        break;
                    }
                }
            }
        }

        adapter = new DataAdapter<>(orderedList);
        recyclerView.setAdapter(adapter);

        ItemTouchHelper.Callback callback = new ItemTouchHelperImpl((ItemTouchHelperAdapter) adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void setHometabColumnsTalkAdapter(RecyclerView recyclerView) {

        List<String> feedList = App.getApp().getOrderHometabList();
        List<HomePageTabFragment.Order> orderList = new ArrayList<>();

        // With no saved order the default is types 0, 2, 1 in that order.
        if (Helper.isEmpty(feedList)) {
            orderList.add(new HomePageTabFragment.Order(0));
            orderList.add(new HomePageTabFragment.Order(2));
            orderList.add(new HomePageTabFragment.Order(1));
        } else {
            // Each stored string is parsed as an int type; this loop variable shadows the type
            // field. A non-numeric string makes Integer.valueOf throw NumberFormatException.
            for (String type : feedList) {
                orderList.add(new HomePageTabFragment.Order(Integer.valueOf(type)));
            }
        }

        adapter = new DataAdapter<>(orderList);
        recyclerView.setAdapter(adapter);

        ItemTouchHelper.Callback callback = new ItemTouchHelperImpl(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Writes only when a drag happened since the last save, and clears the flag first so a second
     * Done press does not write again. Each type converts the list into its stored form: raw list,
     * storage ids, super short names or type numbers as strings.
     */
    private void onDonePressed() {
        if (adapter.dataIsDirty) {
            adapter.dataIsDirty = false;

            if (type == TAB_SPORTS_TALK) {
                // Raw cast: the list is handed to App as is, with no conversion.
                App.getApp().addOrderSportsTalkList((List) adapter.dataList);
            } else if (type == TAB_FAVORITES) {
                List<FavoritesMultimediaFragment.SportsTalkFeed> feedList = (List<FavoritesMultimediaFragment.SportsTalkFeed>) adapter.dataList;
                List<String> strFeedList = new ArrayList<>();
                for (FavoritesMultimediaFragment.SportsTalkFeed feed : feedList) {
                    // Favourites are stored by their storage id, not as the feed objects.
                    strFeedList.add(feed.getFavoriteStorageId());
                }
                App.getApp().addOrderFavoritesList(strFeedList);
            } else if (type == REORDER_NAV) {
                App.getApp().addOrderTabsList(
                    (List) adapter.dataList
                );
            } else if (type == TAB_ROTOWORLD_COLUMNS) {
                List<String> feedList = new ArrayList<>();
                for (RotoworldColumnsFragment.ColumnDataModel feed : (List<RotoworldColumnsFragment.ColumnDataModel>) adapter.dataList) {
                    feedList.add(feed.getSuperShortName());
                }
                App.getApp().addOrderRotoworldColumnsList(feedList);
            } else if (type == TAB_HOME_TAB_COLUMNS) {
                List<String> feedList = new ArrayList<>();
                for (HomePageTabFragment.Order order : (List<HomePageTabFragment.Order>) adapter.dataList) {
                    feedList.add(String.valueOf(order.type));
                }
                App.getApp().addOrderHometabList(feedList);
            }

            // Every type except navigation order also calls Helper.uploadPreferenceData after
            // saving.
            if(type!=REORDER_NAV)
                Helper.uploadPreferenceData();
        }
    }

    /**
     * Drag rules for the list: drags begin only from the row handle, and swipes never start. When
     * built with REORDER_NAV, row 0 cannot be dragged and nothing can be dropped onto it, so it
     * stays first.
     */
    static class ItemTouchHelperImpl extends ItemTouchHelper.Callback {

        private final ItemTouchHelperAdapter mAdapter;
        /**
         * Left at 0 by the one-argument constructor, so the REORDER_NAV checks below never apply
         * to that case.
         */
        private int type;

        ItemTouchHelperImpl(ItemTouchHelperAdapter adapter) {
            mAdapter = adapter;
        }

        ItemTouchHelperImpl(ItemTouchHelperAdapter adapter, int type) {
            mAdapter = adapter;
            this.type=type;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Disabled because DataVH calls startDrag itself when the handle is pressed.
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            // Returning 0 makes row 0 immovable for navigation order; swipe flags are set but have
            // no effect because isItemViewSwipeEnabled returns false.
            return (type==REORDER_NAV && viewHolder.getAdapterPosition()==0)
                ?0
                :makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Returns true on every call, so each hover step over a new target moves the item one
            // step at a time.
            mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            // Blocks drops onto position 0 so no other tab can take the locked first slot.
            if(type==REORDER_NAV){
                return target.getAdapterPosition()!=0;
            }
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

    }

    /**
     * Lets the callback forward moves without depending on DataAdapter's generic type.
     */
    public interface ItemTouchHelperAdapter {
        void onItemMove(int fromPosition, int toPosition);
    }

    // =========================================== DataAdapter ===========================================

    class DataAdapter<T extends IData> extends RecyclerView.Adapter<DataVH> implements ItemTouchHelperAdapter {

        /**
         * Set by onItemMove, read and cleared by onDonePressed.
         */
        private boolean dataIsDirty;

        /**
         * Holds the reference passed to the constructor, so moves reorder that same list object.
         */
        private List<T> dataList;

        DataAdapter(List<T> dataList){
            this.dataList = dataList;
        }

        @Override
        public DataVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DataVH(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_data_reorder, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(DataVH holder, int position) {
            // Image choice goes in order: a logo URL if present, otherwise an icon resource if
            // getIconId is not -1, otherwise no image.
            IData feed = dataList.get(position);
            holder.textView.setText(feed.getTitle());

            if (!Helper.isEmpty(feed.getLogoUrl())) {
                holder.imageView.setVisibility(View.VISIBLE);
                // Clears any tint left by an earlier bind of this recycled holder so network logos
                // show in their own colours.
                holder.imageView.clearColorFilter();
                NetworkImageManager.getInstance().setImage(holder.imageView, feed.getLogoUrl());
            } else if (feed.getIconId()!=-1) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setDefaultImageResId(feed.getIconId());
                // That one drawable is shown in its own colours; every other resource icon is
                // tinted with the theme's secondary colour.
                if(feed.getIconId() == R.drawable.rotoworld_favorite_carousel)
                    holder.imageView.clearColorFilter();
                else
                    holder.imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_ATOP);
            }else{
                // Favourites rows keep the image space with INVISIBLE; other types collapse it
                // with GONE.
                holder.imageView.setVisibility(type==TAB_FAVORITES?View.INVISIBLE:View.GONE);
            }
            // Hides the drag handle on navigation row 0, which matches the lock in
            // ItemTouchHelperImpl.
            holder.stackFrame.setVisibility(type==REORDER_NAV && position==0?View.INVISIBLE:View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            // A null list shows as an empty list instead of failing.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Moves one item by swapping it with each neighbour in turn, shifting the items
            // between. Example: moving from 1 to 3 in [A,B,C,D] swaps (1,2) giving [A,C,B,D], then
            // (2,3) giving [A,C,D,B].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(dataList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(dataList, i, i - 1);
                }
            }
            // A single move notification matches the net effect of the swaps.
            notifyItemMoved(fromPosition, toPosition);
            dataIsDirty = true;
        }
    }

    /**
     * Holds the views of one row; pressing its handle starts a drag through the fragment's
     * touchHelper.
     */
    class DataVH extends RecyclerView.ViewHolder{

        CustomTextView textView;
        NetworkImageView imageView, tabIcon;
        View stackFrame;

        DataVH(View itemView){
            super(itemView);
            textView = (CustomTextView) itemView.findViewById(R.id.title);
            // ACTION_DOWN on the handle starts the drag at once; returning false leaves the event
            // unconsumed.
            itemView.findViewById(R.id.stack_icon_frame).setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getActionMasked()==MotionEvent.ACTION_DOWN){
                        touchHelper.startDrag(DataVH.this);
                    }
                    return false;
                }
            });
            imageView = (NetworkImageView) itemView.findViewById(R.id.logo);
            stackFrame = itemView.findViewById(R.id.stack_icon_frame);
        }
    }

    /**
     * Row content for DataAdapter; getIconId returns -1 for no icon, and an empty or null
     * getLogoUrl makes the binder fall back to the icon.
     */
    public interface IData{

        String getTitle();

        int getIconId();

        String getLogoUrl();
    }

    /**
     * A navigation tab identified by tabType, with its icon and title looked up in
     * MainActivityPagerAdapter.icons. Both constructors only set tabType; from uses the
     * two-argument one.
     */
    static public class ReoderNavImpl implements IData{

        /**
         * Looked-up array cached on first use; transient keeps it out of Java serialization, and
         * it is looked up again when null.
         */
        transient int[] data;
        private int tabType;

        public static ReoderNavImpl from(int tabType){
            return new ReoderNavImpl(tabType, true);
        }

        public int getTabType(){
            return tabType;
        }

        ReoderNavImpl(int tabType, boolean ignorable){
            this.tabType=tabType;
        }

        ReoderNavImpl(int tabType){
            this.tabType=tabType;
        }

        @Override
        public String getTitle() {
            // Index 2 of the looked-up array is a string resource id for the title; getIconId
            // reads index 0 as the icon resource.
            if(data==null)
                data= MainActivityPagerAdapter.icons.get(tabType);
            return App.getAppContext().getString(data[2]);
        }

        @Override
        public int getIconId() {
            if(data==null)
                data= MainActivityPagerAdapter.icons.get(tabType);
            return data[0];
        }

        @Override
        public String getLogoUrl() {
            // No URL, so onBindViewHolder always uses the tab's icon resource.
            return null;
        }

    }

}
