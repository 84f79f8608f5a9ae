/*
 * Declares a details fragment that reports its start and stop to the New Relic gesture observer,
 * and defines DetailsFetcher, through which a host supplies the total item count and the items by
 * index; dataSetChanged does nothing here.
 */
package com.zalsavan.addison.activity.leagues;

import android.support.v4.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.gestures.GestureObserver;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class TeamNewsDetailsFragment extends Fragment implements TraceFieldInterface {
    public Trace _nr_trace;

    public interface DetailsFetcher {
        int getRecyclerItemTotalItemCount();
        TeamNewsFragment.RecyclerItem getRecyclerItem(int index);
    }

    public void dataSetChanged() { }

    @Override
    public void onStart() {
        super.onStart();
        GestureObserver.getInstance().onActivityOrFragmentStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GestureObserver.getInstance().onActivityOrFragmentStopped(this);
    }

}
