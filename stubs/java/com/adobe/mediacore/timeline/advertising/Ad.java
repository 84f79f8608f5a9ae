/* Stand-in for Adobe's mediacore player: an ad in a break (never made, since no ads play). */
package com.adobe.mediacore.timeline.advertising;

public class Ad {
}
