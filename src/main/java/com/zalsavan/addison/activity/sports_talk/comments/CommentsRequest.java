/*
 * Carries the four values a comments screen needs: API URL, blog id, article id and comments URL.
 * They are copied from a sport feed entry or a multimedia item, or left null by the no-argument
 * constructor.
 */
package com.zalsavan.addison.activity.sports_talk.comments;

import com.zalsavan.libaddison.model.media.MultiMediaItem;
import com.zalsavan.libaddison.model.sportstalk.SportFeed;

/**
 * Argument holder for Comments Fragments
 */
public class CommentsRequest {

    public String apiUrl;
    public String blogId;
    public String articleId;
    public String commentsUrl;

    public CommentsRequest() {
    }

    /**
     * A null feed throws NullPointerException on the first field read.
     */
    public CommentsRequest(SportFeed sportFeed) {
        this.apiUrl = sportFeed.apiUrl;
        this.blogId = sportFeed.blogId;
        this.articleId = sportFeed.id;
        this.commentsUrl = sportFeed.commentsUrl;
    }

    public CommentsRequest(MultiMediaItem item) {
        this.apiUrl = item.api_url;
        this.blogId = item.blog_id;
        // The item's external_id becomes the article id, while the feed constructor uses the
        // feed's own id.
        this.articleId = item.external_id;
        this.commentsUrl = item.comment_url;
    }
}
