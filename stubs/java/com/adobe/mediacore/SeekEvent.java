/* Stand-in for Adobe's mediacore player: sent when a seek begins and ends, with the position reached (ms). */
package com.adobe.mediacore;

public class SeekEvent {
    private final long actualPosition;

    public SeekEvent(long actualPosition) {
        this.actualPosition = actualPosition;
    }

    public long getActualPosition() {
        return actualPosition;
    }
}
