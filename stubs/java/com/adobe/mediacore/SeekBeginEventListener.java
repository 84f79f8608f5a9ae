/* Stand-in for Adobe's mediacore player: listener for SeekEvent. */
package com.adobe.mediacore;

import java.util.EventListener;

public interface SeekBeginEventListener extends EventListener {
    void onSeekBegin(SeekEvent event);
}
