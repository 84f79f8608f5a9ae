/* Stand-in for the New Relic agent: the trace the agent hands to instrumented fragments; this one carries nothing. */
package com.newrelic.agent.android.tracing;

public class Trace {
}
