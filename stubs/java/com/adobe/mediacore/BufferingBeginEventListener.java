/* Stand-in for Adobe's mediacore player: listener for BufferEvent. */
package com.adobe.mediacore;

import java.util.EventListener;

public interface BufferingBeginEventListener extends EventListener {
    void onBufferingBegin(BufferEvent event);
}
