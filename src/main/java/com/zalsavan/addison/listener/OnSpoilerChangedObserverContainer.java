/*
 * Keeps one process-wide list of spoiler observers, reached through getInstance. Registering
 * ignores an observer already in the list, compared by equals. Notifying calls onSpoilerChanged on
 * each registered observer in the order they were registered.
 */
package com.zalsavan.addison.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens that hide or show scores register here and are told each time the spoiler settings change.
 */
public class OnSpoilerChangedObserverContainer {

    private static final OnSpoilerChangedObserverContainer instance = new OnSpoilerChangedObserverContainer();
    private final List<OnSpoilerChangedObserver> observers = new ArrayList<>();

    public static OnSpoilerChangedObserverContainer getInstance() {
        return instance;
    }

    public void registerObserver(OnSpoilerChangedObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(OnSpoilerChangedObserver observer) {
        observers.remove(observer);
    }

    public void notifySpoilerChangedObservers() {
        // Iterating over a copy lets an observer register or unregister from inside
        // onSpoilerChanged without a ConcurrentModificationException. Such a change takes effect
        // on the next notify.
        for (OnSpoilerChangedObserver observer : new ArrayList<>(observers)) {
            observer.onSpoilerChanged();
        }
    }

    public interface OnSpoilerChangedObserver {
        void onSpoilerChanged();
    }
}
