/*
 * Callback contract with two hooks: refresh the data, or load it right away.
 */
package com.zalsavan.libaddison.ui.fragments.players;

public interface DataRefreshObserver {
    public void refreshData();
    public void loadDataNow();
}
