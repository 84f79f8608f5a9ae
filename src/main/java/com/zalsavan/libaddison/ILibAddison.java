/*
 * Callbacks set through LibConfiguration.setLibraryInterface, covering the date-time format
 * preference, tiebreaker size in pixels, and the loser and winner colors.
 */
package com.zalsavan.libaddison;

import android.content.Context;

public interface ILibAddison {

    boolean useUserPreferredDateTimeFormat();

    int tiebreakerSizeInPixels();

    int geLooserColor(Context context);

    int getWinnerColor(Context context);
}
