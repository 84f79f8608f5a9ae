/* Stand-in for Adobe's mediacore player: tells a StatusChangeEventListener the player's new status. */
package com.adobe.mediacore;

public class MediaPlayerStatusChangeEvent {
    private final MediaPlayerStatus status;

    public MediaPlayerStatusChangeEvent(MediaPlayerStatus status) {
        this.status = status;
    }

    public MediaPlayerStatus getStatus() {
        return status;
    }
}
