/*
 * Extends TabFragment with a second id-keyed listener registry and fans each league menu change
 * out to every listener registered in it.
 */
package com.zalsavan.addison.activity.rotoworld;

import android.util.SparseArray;

import com.zalsavan.addison.activity.MainActivityFragment;
import com.zalsavan.libaddison.util.log.LibHelper;

/**
 * Tab fragment that forwards league menu changes to its registered listeners.
 */
public abstract class TabFragmentLeagueMenuChangesAware extends TabFragment implements MainActivityFragment.LeagueMenuChangeListener {

    private SparseArray<MainActivityFragment.LeagueMenuChangeListener> sparseArray = new SparseArray<>();

    /**
     * Storing under an existing id replaces the earlier listener, so each id gets at most one
     * callback.
     */
    public void addLeagueMenuChangeListener(MainActivityFragment.LeagueMenuChangeListener listener, int fragmentId) {
        sparseArray.put(fragmentId, listener);
    }

    public void removeLeagueMenuChangeListener(int fragmentId) {
        sparseArray.remove(fragmentId);
    }

    @Override public void onLeagueMenuChange() {
        LibHelper.log(TabFragmentLeagueMenuChangesAware.class.getSimpleName(), "TabFragment onLeagueMenuChange " + sparseArray);
        // Walks the entries by index in ascending id order and skips null entries.
        for (int i = 0; i < sparseArray.size(); i++) {
            MainActivityFragment.LeagueMenuChangeListener fragment = sparseArray.get(sparseArray.keyAt(i));
            if (fragment != null) {
                fragment.onLeagueMenuChange();
            }
        }
    }

    @Override
    public void onPageResumed() {

    }
}
