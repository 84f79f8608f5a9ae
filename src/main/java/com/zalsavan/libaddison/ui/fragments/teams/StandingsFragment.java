/*
 * Support-library fragment instrumented for New Relic. It reports its start and stop to the New
 * Relic gesture observer and carries the trace field that TraceFieldInterface requires. It also
 * declares the listener contract through which team and player selections are reported.
 */
package com.zalsavan.libaddison.ui.fragments.teams;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class StandingsFragment extends android.support.v4.app.Fragment implements TraceFieldInterface {

    public Trace _nr_trace;

    @Override
    public void onStart() {
        super.onStart();
        // Each start reported here is paired with a stop report in onStop.
        com.newrelic.agent.android.gestures.GestureObserver.getInstance().onActivityOrFragmentStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        com.newrelic.agent.android.gestures.GestureObserver.getInstance().onActivityOrFragmentStopped(this);
    }

    //Listener notified when a team or player is selected
    public interface ITeamSelectionListener {
        public void onTeamSelected(int year, int groupId, int teamId);
        public void onTeamSelected(int year, int groupId, int teamId, int game);
        public void onRotoworldPlayerDetailsSelected(int year, int teamId, int playerId);
    }
}
