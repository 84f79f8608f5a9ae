/* Stand-in for Adobe's mediacore player: listener for MediaPlayerStatusChangeEvent. */
package com.adobe.mediacore;

import java.util.EventListener;

public interface StatusChangeEventListener extends EventListener {
    void onStatusChanged(MediaPlayerStatusChangeEvent event);
}
