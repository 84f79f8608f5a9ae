package com.zalsavan.addison.util.ui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.util.CustomTextView;

/**
 * Pager adapter that also builds tab views. Subclasses supply the text styles for the selected and
 * unselected tabs.
 */
public abstract class TabbedFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public TabbedFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Return a view with the standard tab style. Style is applied to the text
     * according to where it falls amongst the tabs
     *
     * @param parent tab parent
     * @param position the position to create
     * @param currentItemPosition the current position for the anchored viewpager
     * @return the view
     */
    public View getTabView(ViewGroup parent, int position, int currentItemPosition) {
        // attachToRoot is false; the caller adds the view to the parent.
        View v = LayoutInflater.from(App.getAppContext()).inflate(R.layout.view_generic_tab, parent, false);
        // The first tab has no divider, so dividers only separate tabs.
        v.findViewById(R.id.nav_divider_view).setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        CustomTextView tabName = (CustomTextView) v.findViewById(R.id.tab_name);
        tabName.setText(getPageTitle(position));

        if (position == currentItemPosition) {
            tabName.setTextStyle(getActiveStyle());
        } else {
            tabName.setTextStyle(getInActiveStyle());
        }

        return v;
    }

    /**
     * Style for the tab whose position equals currentItemPosition.
     */
    protected abstract int getActiveStyle();

    protected abstract int getInActiveStyle();

}
