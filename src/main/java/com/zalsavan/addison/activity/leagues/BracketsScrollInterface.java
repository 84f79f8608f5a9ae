/*
 * Contract between the bracket container and its round pages for shared scrolling, selected-page
 * offsets and data refreshes.
 */
package com.zalsavan.addison.activity.leagues;

public interface BracketsScrollInterface {
    void onRoundScrolled(BracketsScrollInterface bsi, int dx, int dy);
    void setScrollTo(int position);
    int getFirstVisiblePos();
    int getPagePosition();
    void setCurrentPos(int in, int posToScrollTo, boolean isRightToLeft);
    void onDataUpdated();
}
