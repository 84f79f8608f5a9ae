/* Stand-in for the New Relic agent: told when instrumented screens start and stop; records nothing. */
package com.newrelic.agent.android.gestures;

public final class GestureObserver {
    private static final GestureObserver INSTANCE = new GestureObserver();

    private GestureObserver() {
    }

    public static GestureObserver getInstance() {
        return INSTANCE;
    }

    public void onActivityOrFragmentStarted(Object activityOrFragment) {
    }

    public void onActivityOrFragmentStopped(Object activityOrFragment) {
    }
}
