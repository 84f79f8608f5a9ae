/* Stand-in for Adobe's mediacore player: an ad break in the timeline (never made, since no ads play). */
package com.adobe.mediacore.timeline.advertising;

public class AdBreak {
}
