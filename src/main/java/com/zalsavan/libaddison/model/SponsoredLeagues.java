/*
 * Plain data holder pairing a sponsored league type with a link.
 */
package com.zalsavan.libaddison.model;

public class SponsoredLeagues
{
    public String type;
    public String link;
}
