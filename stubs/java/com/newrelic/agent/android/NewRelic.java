/* Stand-in for the New Relic agent: the app starts it with its token; monitoring is not rebuilt, so start sends nothing. */
package com.newrelic.agent.android;

import android.content.Context;

public final class NewRelic {
    private final String applicationToken;

    private NewRelic(String applicationToken) {
        this.applicationToken = applicationToken;
    }

    public static NewRelic withApplicationToken(String applicationToken) {
        return new NewRelic(applicationToken);
    }

    /** Nothing is collected or sent: there is no agent behind this. */
    public void start(Context context) {
    }
}
