/* Stand-in for Adobe's mediacore player: a span of the stream's timeline in milliseconds. */
package com.adobe.mediacore.utils;

public class TimeRange {
    private final long begin;
    private final long duration;

    public TimeRange(long begin, long duration) {
        this.begin = begin;
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "[" + begin + ", " + (begin + duration) + "]";
    }
}
