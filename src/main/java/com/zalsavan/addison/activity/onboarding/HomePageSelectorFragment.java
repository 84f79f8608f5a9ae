/*
 * Lets the user choose which tab the home screen opens on. HomePageSelectorViewHelper reads two
 * theme colours, shows five tab views and wraps each in a ViewHelper. bindData then binds row i of
 * tabIconsAndName to the i-th helper. The chosen tab id is kept in App. Tapping an unselected tab
 * stores its id, resets the other tabs and highlights the tapped one, so helper order and table
 * row order must stay aligned.
 */
package com.zalsavan.addison.activity.onboarding;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.settings.BaseSettingsFragment;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for Home page selection.
 */

public class HomePageSelectorFragment extends BaseSettingsFragment {

    public HomePageSelectorFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sets the host's cancel title to "NEXT" while this screen is shown.
        updateCancelTitle("NEXT");
        return inflater.inflate(R.layout.fragment_home_page_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens after inflation so that all five tab views exist.
        new HomePageSelectorViewHelper(view).bindData();
    }

    /**
     * Wraps one tab view and draws it either highlighted in the primary colour or dimmed in the
     * secondary colour.
     */
    public static class ViewHelper {

        View view;
        ImageView icon;
        CustomTextView icon_title;
        CustomTextView definition;
        ImageView selected;

        @ColorInt
        private int primaryColor;
        @ColorInt
        private int secondaryColor;

        public ViewHelper(View root, @ColorInt int primaryColor, @ColorInt int secondaryColor) {
            view = root;
            icon = root.findViewById(R.id.icon);
            icon_title = root.findViewById(R.id.icon_title);
            icon_title.setTextStyle(R.style.text_style_small_regular);
            definition = root.findViewById(R.id.definition);
            selected = root.findViewById(R.id.selector_image);
            this.primaryColor = primaryColor;
            this.secondaryColor = secondaryColor;
        }

        /**
         * data is one tabIconsAndName row: index 0 is the inactive icon, 1 the active icon, 2 the
         * title, 3 the description and 4 the tab id. viewHelpers holds every tab, so a tap can
         * reset the others.
         */
        public void bindData(int[] data, List<ViewHelper> viewHelpers) {
            icon.setImageResource(data[0]);
            icon_title.setText(data[2]);
            definition.setText(data[3]);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab that is already selected does nothing, so one tab always
                    // stays chosen.
                    if (selected.getVisibility() != View.VISIBLE) {
                        App.getApp().setSelectedHomeTab(data[4]);
                        for (int i = 0; i < viewHelpers.size(); i++) {
                            ViewHelper viewHelper = viewHelpers.get(i);
                            // Tabs are told apart by view id, which works because each tab has its
                            // own id.
                            if (viewHelper.view.getId() != view.getId()) {
                                // Resets helper i with table row i, relying on viewHelpers
                                // following the table's row order.
                                viewHelper.setSelected(false, HomePageSelectorViewHelper.tabIconsAndName[i]);
                            }
                        }
                        setSelected(true, data);
                    }
                }
            });

            // Sets the initial look from the stored tab. For example, a stored id of 10 highlights
            // the third row.
            boolean tabSelected = App.getApp().getSelectedHomeTab() == data[4];
            setSelected(tabSelected, data);
        }

        void setSelected(boolean selected, int[] data) {
            icon.setImageResource(selected ? data[1] : data[0]);
            if (selected) {
                icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
                definition.setTextStyle(R.style.text_style_home_page_description_selected);
                icon_title.setTextStyle(R.style.text_style_home_page_description_selected);
            } else {
                icon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_ATOP);
                definition.setTextStyle(R.style.text_style_home_page_description);
                icon_title.setTextStyle(R.style.text_style_home_page_description);
            }
            icon_title.setTextColor(selected ? primaryColor : secondaryColor);
            definition.setTextColor(selected ? primaryColor : secondaryColor);
            // INVISIBLE, unlike GONE, keeps the marker's space, so the row layout does not shift
            // on selection.
            this.selected.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public static class HomePageSelectorViewHelper {

        @ColorInt
        private int primaryColor;
        @ColorInt
        private int secondaryColor;

        public HomePageSelectorViewHelper(View root) {
            Resources.Theme theme = root.getContext().getTheme();
            int[] attrs = new int[] {R.attr.textColorPrimary, R.attr.textColorSecondary};
            final TypedArray array = theme.obtainStyledAttributes(attrs);
            primaryColor = array.getColor(0, Color.BLACK);
            secondaryColor = array.getColor(1, Color.BLACK);
            array.recycle();
            // Each of these ids must exist in the layout, or view.setVisibility below throws
            // NullPointerException.
            int[] ids = new int[] {R.id.tab_0, R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4};

            for (int i = 0; i < ids.length; i++) {
                final View view = root.findViewById(ids[i]);
                view.setVisibility(View.VISIBLE);
                viewHelpers.add(new ViewHelper(view, primaryColor, secondaryColor));
            }
        }

        /**
         * Field initializers run before the constructor body, so this list exists when the
         * constructor adds to it.
         */
        List<ViewHelper> viewHelpers = new ArrayList<>();

        // Each row: inactive icon, active icon, title, description, home tab id
        static int[][] tabIconsAndName = {
                {R.drawable.home_icon_active, R.drawable.home_icon_active, R.string.tab_name_home, R.string.tab_name_home_message, 11},
                {R.drawable.rotoworld_icon_active, R.drawable.rotoworld_icon_active, R.string.tab_name_roto, R.string.tab_name_roto_world, 16},
                {R.drawable.scores_icon_inactive, R.drawable.scores_icon_active, R.string.tab_name_guide, R.string.tab_name_guide_message, 10},
                {R.drawable.talk_icon_inactive, R.drawable.talk_icon_active, R.string.tab_name_sports_talk, R.string.tab_name_sports_talk_message, 12},
                {R.drawable.watch_icon_inactive, R.drawable.watch_icon_active, R.string.tab_name_watch, R.string.tab_name_watch_message, 15}
        };

        public void bindData() {
            // Loops over viewHelpers.size(), so the table needs at least as many rows as there are
            // helpers.
            if (!Helper.isEmpty(viewHelpers)) {
                for (int i = 0; i < viewHelpers.size(); i++) {
                    viewHelpers.get(i).bindData(tabIconsAndName[i], viewHelpers);
                }
            }
        }
    }
}
