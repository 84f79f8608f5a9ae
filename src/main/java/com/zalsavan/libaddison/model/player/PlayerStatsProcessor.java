/*
 * Declares a class with no fields or methods.
 */
package com.zalsavan.libaddison.model.player;

public class PlayerStatsProcessor {
}
