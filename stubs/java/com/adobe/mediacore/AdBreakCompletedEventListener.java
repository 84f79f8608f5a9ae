/* Stand-in for Adobe's mediacore player: listener for AdBreakPlaybackEvent. */
package com.adobe.mediacore;

import java.util.EventListener;

public interface AdBreakCompletedEventListener extends EventListener {
    void onAdBreakCompleted(AdBreakPlaybackEvent event);
}
