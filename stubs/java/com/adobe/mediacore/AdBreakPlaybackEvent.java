/* Stand-in for Adobe's mediacore player: an ad break starting or ending. The stand-in plays no ads, so it never sends one. */
package com.adobe.mediacore;

import com.adobe.mediacore.timeline.advertising.AdBreak;

public class AdBreakPlaybackEvent {
    private final AdBreak adBreak;

    public AdBreakPlaybackEvent(AdBreak adBreak) {
        this.adBreak = adBreak;
    }

    public AdBreak getAdBreak() {
        return adBreak;
    }
}
