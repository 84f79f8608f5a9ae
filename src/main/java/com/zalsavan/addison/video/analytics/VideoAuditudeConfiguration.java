package com.zalsavan.addison.video.analytics;

import com.adobe.mediacore.metadata.Metadata;
import com.zalsavan.addison.model.MultiMediaItem;

import java.util.HashMap;

/**
 * Auditude ad settings of one item, handed to the player under AUDITUDE_METADATA_KEY: the ad
 * domain and zone, and targeting from the item's ad tag, advertiser id, sport and league.
 */
public class VideoAuditudeConfiguration {
    private static final String DOMAIN = "auditude.com";
    private static final String ZONE_ID = "0";

    public Metadata createData(MultiMediaItem item) {
        Metadata settings = new Metadata();
        settings.setMetadata("domain", DOMAIN);
        settings.setMetadata("zoneId", ZONE_ID);
        HashMap<String, String> targeting = new HashMap<>();
        // VideoItem playback has no media item, and so no targeting.
        if (item != null) {
            targeting.put("ad_tag", item.ad_tag);
            targeting.put("advertiser_id", item.external_advertiser_id);
            targeting.put("sport", item.nbcSport);
            targeting.put("league", item.nbcLeague);
        }
        settings.setMetadata("targetingParameters", targeting);
        return settings;
    }
}
