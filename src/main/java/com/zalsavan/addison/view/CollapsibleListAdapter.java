/*
 * Feeds an expandable list with the groups in items and each group's children. Both pass through
 * visible, which drops inactive entries only when showInActive returns false; the base method
 * returns true, so lists pass through unchanged unless a subclass overrides it. The filtered group
 * list is cached in shown until updateData replaces items, while children are filtered again on
 * every call. Group and child rows share one layout and one bindRow, which sets the divider,
 * title, live count, arrow, check mark, favorite star, logo and indent.
 */
package com.zalsavan.addison.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalsavan.addison.R;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.CollapsibleItemDecor;
import com.zalsavan.libaddison.network.NetworkImageManager;
import com.zalsavan.libaddison.views.stylable.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The league menu list: sports, leagues and local entries as groups, their leagues or groups as
 * children. Rows are recycled, so every bind resets all it may have changed.
 */
public class CollapsibleListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final boolean showFavorites;
    /**
     * Selected leaf rows show the check mark unless setShowSelected(false) is called.
     */
    private boolean showSelected = true;
    private List<CollapsibleItemDecor> items;
    /**
     * The groups shown, built on first use from items without the inactive ones when showInActive
     * is false.
     */
    private List<CollapsibleItemDecor> shown;

    public CollapsibleListAdapter(Context context, List<CollapsibleItemDecor> items, boolean showFavorites) {
        this.context = context;
        this.items = items;
        this.showFavorites = showFavorites;
    }

    /**
     * Inactive leagues are listed only while this returns true.
     */
    public boolean showInActive() {
        return true;
    }

    public CollapsibleListAdapter setShowSelected(boolean showSelected) {
        this.showSelected = showSelected;
        return this;
    }

    public void updateData(List<CollapsibleItemDecor> items) {
        this.items = items;
        // Clearing the cache makes the next groups() call filter the new list; without it, the old
        // groups would keep showing.
        this.shown = null;
        notifyDataSetChanged();
    }

    private List<CollapsibleItemDecor> visible(List<CollapsibleItemDecor> list) {
        // A null list passes through as null; getGroupCount and getChildrenCount count that as
        // zero.
        if (showInActive() || list == null) {
            return list;
        }
        List<CollapsibleItemDecor> ret = new ArrayList<>();
        for (CollapsibleItemDecor item : list) {
            if (item.isActive()) {
                ret.add(item);
            }
        }
        return ret;
    }

    private List<CollapsibleItemDecor> groups() {
        if (shown == null) {
            shown = visible(items);
        }
        return shown;
    }

    @Override
    public int getGroupCount() {
        return groups() == null ? 0 : groups().size();
    }

    @Override
    public CollapsibleItemDecor getGroup(int groupPosition) {
        return groups().get(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are filtered on every call, so child positions always refer to the filtered
        // list, the same one getChild uses.
        List<CollapsibleItemDecor> children = visible(getGroup(groupPosition).getChildren());
        return children == null ? 0 : children.size();
    }

    @Override
    public CollapsibleItemDecor getChild(int groupPosition, int childPosition) {
        return visible(getGroup(groupPosition).getChildren()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and hasStableIds is false, so an id does not follow its item when the
        // data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        CollapsibleItemDecor item = getGroup(groupPosition);
        // A group shows the arrow only when it has visible children; isChild false gives it no
        // indent.
        return bindRow(item, item.getGroupTitle(), getChildrenCount(groupPosition) > 0, isExpanded, false, view, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        CollapsibleItemDecor item = getChild(groupPosition, childPosition);
        // Child rows never have an arrow, so their check mark depends only on showSelected and
        // isSelected.
        return bindRow(item, item.getChildTitle(), false, false, true, view, parent);
    }

    private View bindRow(CollapsibleItemDecor item, String title, boolean hasChildren, boolean isExpanded, boolean isChild,
                         View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.league_menu_list_item, parent, false);
        }
        // Headers are made clickable so that they take the tap themselves and select nothing.
        view.setClickable(item.isClickable());
        // A local line row is only a divider: the content layout is hidden and nothing else is
        // bound, which leaves the hidden views as a previous bind set them.
        boolean isLine = item.isLocalLine();
        view.findViewById(R.id.league_menu_item_divider_line).setVisibility(isLine ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.league_menu_item_layout).setVisibility(isLine ? View.GONE : View.VISIBLE);
        if (isLine) {
            return view;
        }

        CustomTextView name = view.findViewById(R.id.league_menu_tv_name);
        name.setText(title);
        // Clickable rows get the small style and others the normal one; the style is set on every
        // bind because a recycled row may have been the other kind.
        name.setTextStyle(item.isClickable() ? R.style.text_style_small_regular : R.style.text_style_normal_regular);

        TextView count = view.findViewById(R.id.league_menu_tv_count);
        // Any count of zero or less clears the text and hides the view: 3 shows "3", 0 shows
        // nothing.
        count.setText(item.getLiveGamesCount() > 0 ? String.valueOf(item.getLiveGamesCount()) : "");
        count.setVisibility(item.getLiveGamesCount() > 0 ? View.VISIBLE : View.GONE);

        View arrow = view.findViewById(R.id.league_menu_iv_disclosure_image);
        arrow.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
        // 90 degrees marks an open group; resetting to 0 keeps a recycled row from an open group
        // from showing a turned arrow.
        arrow.setRotation(isExpanded ? 90 : 0);
        view.findViewById(R.id.league_menu_iv_selector_image)
                .setVisibility(!hasChildren && showSelected && item.isSelected ? View.VISIBLE : View.GONE);

        // INVISIBLE keeps the names of favorite-capable rows aligned.
        View favorite = view.findViewById(R.id.league_menu_iv_favorite_indicator);
        // Rows without a star slot use GONE so no space is kept for the star.
        if (showFavorites && !item.isLocalObject()) {
            favorite.setVisibility(item.isFavorite ? View.VISIBLE : View.INVISIBLE);
        } else {
            favorite.setVisibility(View.GONE);
        }

        NetworkImageView logo = view.findViewById(R.id.league_menu_logo);
        // When Helper.isEmpty reports the URL as empty, the logo view is hidden, so an image left
        // from an earlier bind is not shown.
        if (!Helper.isEmpty(item.getLogoUrl())) {
            logo.setVisibility(View.VISIBLE);
            NetworkImageManager.getInstance().setImage(logo, item.getLogoUrl());
        } else {
            logo.setVisibility(View.GONE);
        }

        int padding = context.getResources().getDimensionPixelSize(R.dimen.ios_xhdpi_25px_to_dp);
        int indent = isChild ? context.getResources().getDimensionPixelSize(R.dimen.ios_xhdpi_20px_to_dp) : 0;
        // Child rows get the extra indent on the left only. Padding is set on every bind, so a
        // recycled child row reused as a group loses its indent.
        view.setPadding(padding + indent, padding, padding, padding);
        return view;
    }
}
