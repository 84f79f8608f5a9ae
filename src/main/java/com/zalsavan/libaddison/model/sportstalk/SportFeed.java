/*
 * Public-field holder for one story entry, filled by Gson or by the six-argument constructor.
 * @SerializedName binds blogId and apiUrl to the capitalized keys BlogId and ApiUrl, while the
 * other fields use their Java names under Gson's default naming.
 */
package com.zalsavan.libaddison.model.sportstalk;

import com.google.gson.annotations.SerializedName;

public class SportFeed {
    public String title;
    public String storyLink;
    public String imageLink;
    public String storyHtml;
    public String storyBaseUrl;
    public boolean isATopStory;
    public String updatedDate;
    public String author;

    public String articleAdTagTemplate;
    public boolean isFMIA;
    /**
     * The comment count is kept as a String, not a number.
     */
    public String commentCount;
    public String id;
    public String commentsUrl;

    @SerializedName("BlogId")
    public String blogId;

    @SerializedName("ApiUrl")
    public String apiUrl;

    /**
     * Gson uses a no-argument constructor when one exists, so fields absent from the JSON stay
     * null or false.
     */
    public SportFeed() {

    }

    /**
     * Sets only the six given fields, with isATopStory as the fourth argument; every other field
     * stays null or false.
     */
    public SportFeed(String title, String storyLink, String imageLink, boolean isATopStory, String storyHtml, String storyBaseUrl) {
        this.title = title;
        this.storyLink = storyLink;
        this.imageLink = imageLink;
        this.isATopStory = isATopStory;
        this.storyHtml = storyHtml;
        this.storyBaseUrl = storyBaseUrl;
    }

    /**
     * Prints eight fields and leaves out id, the comment fields, blogId, apiUrl, isFMIA and the ad
     * template.
     */
    @Override
    public String toString() {
        return "SportFeed{" +
                "title='" + title + '\'' +
                ", storyLink='" + storyLink + '\'' +
                ", imageLink='" + imageLink + '\'' +
                ", storyHtml='" + storyHtml + '\'' +
                ", storyBaseUrl='" + storyBaseUrl + '\'' +
                ", isATopStory=" + isATopStory +
                ", updatedDate='" + updatedDate + '\'' +
                ", author='" + author + '\'' +
                '}';
    }
}
