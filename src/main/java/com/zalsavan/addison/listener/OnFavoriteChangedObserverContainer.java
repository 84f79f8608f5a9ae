/*
 * Keeps a single shared list of favorite-change observers. Each observer is added at most once and
 * removed when it unregisters. Every registered observer is called in registration order when
 * notifyFavoriteChangedObservers runs.
 */
package com.zalsavan.addison.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens that show favorites register here and are told each time the favorites change.
 */
public class OnFavoriteChangedObserverContainer {

    private static final OnFavoriteChangedObserverContainer instance = new OnFavoriteChangedObserverContainer();
    private final List<OnFavoriteChangedObserver> observers = new ArrayList<>();

    public static OnFavoriteChangedObserverContainer getInstance() {
        return instance;
    }

    public void registerObserver(OnFavoriteChangedObserver observer) {
        // Registering an observer twice has no effect, so it is notified once per change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(OnFavoriteChangedObserver observer) {
        observers.remove(observer);
    }

    public void notifyFavoriteChangedObservers() {
        // Iterates a copy of the list, so an observer may unregister itself during the callback
        // without breaking the loop.
        for (OnFavoriteChangedObserver observer : new ArrayList<>(observers)) {
            observer.onFavoriteChanged();
        }
    }

    public interface OnFavoriteChangedObserver {
        void onFavoriteChanged();
    }
}
