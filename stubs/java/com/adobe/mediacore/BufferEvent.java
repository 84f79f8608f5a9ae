/* Stand-in for Adobe's mediacore player: sent when buffering begins and ends. */
package com.adobe.mediacore;

public class BufferEvent {
}
