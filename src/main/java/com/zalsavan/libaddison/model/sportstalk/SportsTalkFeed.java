/*
 * Listing entry for one feed, filled by Gson from capitalized keys such as FeedUrl, Id and Title,
 * with a nested Sponsor holding the ad tag template.
 */
package com.zalsavan.libaddison.model.sportstalk;

import com.google.gson.annotations.SerializedName;

public class SportsTalkFeed {
    @SerializedName("FeedUrl")
    public String feedUrl;
    @SerializedName("ApiUrl")
    public String apiUrl;

    @SerializedName("Id")
    public int id;
    @SerializedName("BlogId")
    public String blogId;
    /**
     * The key Order lands in sortOrder, and a missing Id or Order leaves Gson's default of 0.
     */
    @SerializedName("Order")
    public int sortOrder;
    @SerializedName("Sponsor")
    public Sponsor sponsor;

    @SerializedName("Title")
    public String title;

    public static class Sponsor {
        @SerializedName("ArticleAdTagTemplate")
        public String articleAdTagTemplate;
    }

    /**
     * Shows only title and feedUrl.
     */
    @Override
    public String toString() {
        return "SportsTalkFeed{" +
                "title='" + title + '\'' +
                ", feedUrl='" + feedUrl + '\'' +
                '}';
    }
}
