/* Stand-in for the Moat SDK: the options the app starts it with. */
package com.moat.analytics.mobile.nby;

public class MoatOptions {
    public boolean loggingEnabled;
}
