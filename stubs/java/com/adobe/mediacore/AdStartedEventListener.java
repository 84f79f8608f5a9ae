/* Stand-in for Adobe's mediacore player: listener for AdPlaybackEvent. */
package com.adobe.mediacore;

import java.util.EventListener;

public interface AdStartedEventListener extends EventListener {
    void onAdStarted(AdPlaybackEvent event);
}
