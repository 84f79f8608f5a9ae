package com.zalsavan.addison.util.sticky;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.zalsavan.libaddison.util.sticky.StickyHeaderDecorationForCardView;

/**
 * The app's name for the library's sticky header decoration for card lists.
 */
public class StickyHeaderDecorationWithCardView extends StickyHeaderDecorationForCardView {

    public StickyHeaderDecorationWithCardView(StickyHeaderAdapter adapter) {
        super(adapter);
    }
}
