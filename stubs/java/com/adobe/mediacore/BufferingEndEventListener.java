/* Stand-in for Adobe's mediacore player: listener for BufferEvent. */
package com.adobe.mediacore;

import java.util.EventListener;

public interface BufferingEndEventListener extends EventListener {
    void onBufferingEnd(BufferEvent event);
}
