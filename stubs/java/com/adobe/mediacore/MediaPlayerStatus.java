/* Stand-in for Adobe's mediacore player: the states the stand-in player passes through. */
package com.adobe.mediacore;

public enum MediaPlayerStatus {
    IDLE, INITIALIZING, INITIALIZED, PREPARED, PLAYING, PAUSED, SUSPENDED, COMPLETE, ERROR, RELEASED
}
