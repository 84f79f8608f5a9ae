/* Stand-in for the New Relic agent: implemented by instrumented classes that keep a trace field. */
package com.newrelic.agent.android.api.v2;

import com.newrelic.agent.android.tracing.Trace;

public interface TraceFieldInterface {
    /** Only the agent calls this; classes that keep no trace need not override it. */
    default void _nr_setTrace(Trace trace) {
    }
}
