/* Stand-in for Adobe's mediacore player: an ad starting within a break. The stand-in plays no ads, so it never sends one. */
package com.adobe.mediacore;

import com.adobe.mediacore.timeline.advertising.Ad;
import com.adobe.mediacore.timeline.advertising.AdBreak;

public class AdPlaybackEvent {
    private final AdBreak adBreak;
    private final Ad ad;

    public AdPlaybackEvent(AdBreak adBreak, Ad ad) {
        this.adBreak = adBreak;
        this.ad = ad;
    }

    public AdBreak getAdBreak() {
        return adBreak;
    }

    public Ad getAd() {
        return ad;
    }
}
