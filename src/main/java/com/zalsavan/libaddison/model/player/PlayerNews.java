/*
 * Player news entry with exactly MultiMediaItem's fields and date parsing.
 */
package com.zalsavan.libaddison.model.player;

import com.zalsavan.libaddison.model.media.MultiMediaItem;

public class PlayerNews extends MultiMediaItem {
}
