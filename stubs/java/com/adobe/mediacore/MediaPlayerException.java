/* Stand-in for Adobe's mediacore player: thrown when a resource cannot be set. */
package com.adobe.mediacore;

public class MediaPlayerException extends Exception {
    public MediaPlayerException(String message) {
        super(message);
    }
}
