package com.moat.analytics.mobile.nby.a.a;

import android.support.annotation.Nullable;

/**
 * Utility for dealing with {@link Nullable} values
 */
public final class NullableUtil {

    /**
     * Void "ignore" operation: accepts any value and does nothing with it.
     */

    public static void ignore(@Nullable final Object ignored) {
        // nop
    }
}
