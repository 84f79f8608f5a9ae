/*
 * Field-only record pairing a zip code with a callsign and an online resource channel id.
 */
package com.zalsavan.addison.model;

public class RsnDataItem {
    public String zipcode;
    public String online_resource_channel_id;
    public String callsign;
}
