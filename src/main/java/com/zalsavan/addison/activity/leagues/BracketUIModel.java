/*
 * Holds one bracket cell for display: the game cell, its own id, the id of the cell it feeds into,
 * and two parent slots whose titles start empty and whose empty flags start true.
 */
package com.zalsavan.addison.activity.leagues;

import com.zalsavan.libaddison.model.leagues.BracketDataModel;

public class BracketUIModel {
    String groupTitle;
    BracketDataModel.Cell gameCell;
    Integer childCellId;
    Integer cellId;
    String[] parentCellTitles = {"", ""};
    Integer[] parentCellIds;
    Boolean[] isParentEmpty;
    static int EMPTY_CELL_OFFSET = 9000;

    BracketUIModel(BracketDataModel.Cell gameCell) {
        this.gameCell = gameCell;
        childCellId = gameCell.into_cell_id;
        parentCellIds = new Integer[2];
        isParentEmpty = new Boolean[]{true, true};
        cellId = gameCell.id;
    }
}
