/* Stand-in for Adobe's mediacore player: the kinds of event a listener is added for. */
package com.adobe.mediacore;

public enum MediaPlayerEvent {
    STATUS_CHANGED, BUFFERING_BEGIN, BUFFERING_END, SEEK_BEGIN, SEEK_END, AD_BREAK_START, AD_BREAK_COMPLETE, AD_START
}
