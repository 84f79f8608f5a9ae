/*
 * A base fragment for sports talk detail screens. It reports its start and stop to the New Relic
 * gesture observer and keeps a trace object handed in through _nr_setTrace. Its onBackPressed
 * returns false and its dataSetChanged does nothing.
 */
package com.zalsavan.addison.activity.sports_talk;

import android.support.v4.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.gestures.GestureObserver;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class SportsTalkDetailsFragment extends Fragment implements TraceFieldInterface {
    public Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        _nr_trace = trace;
    }

    public boolean onBackPressed() {
        return false;
    }

    public void dataSetChanged() {}

    @Override
    public void onStart() {
        super.onStart();
        // This is paired with the stopped call in onStop, so the observer sees every start of this
        // fragment matched by a stop.
        GestureObserver.getInstance().onActivityOrFragmentStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GestureObserver.getInstance().onActivityOrFragmentStopped(this);
    }
}
