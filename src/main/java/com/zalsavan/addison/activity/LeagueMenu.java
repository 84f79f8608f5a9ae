/*
 * An ExpandableListView that adds no behaviour of its own. Its constructors pass the context,
 * attributes and default style straight to the parent, so it can be inflated from layouts.
 */
package com.zalsavan.addison.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class LeagueMenu extends ExpandableListView {
    public LeagueMenu(Context context) {
        super(context);
    }

    public LeagueMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeagueMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
