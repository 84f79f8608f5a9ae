package com.zalsavan.libaddison.util.sticky;

/**
 * Card shadows around groups of rows: the FILL style of StandingsCardDecoration, where a group
 * that holds a single row is drawn as a whole card.
 */
public class CardViewDecoration extends StandingsCardDecoration {

    /**
     * Tells the decoration how a row takes part in a card: ITEM_TYPE_HEADER (1) starts a card,
     * ITEM_TYPE_REGULAR (2) continues it and ITEM_TYPE_NO_HEADER (3) stands outside any card.
     */
    public interface ViewType {
        int getViewType(int position);
    }

    public CardViewDecoration(ViewType viewType) {
        super(viewType, FILL);
    }
}
