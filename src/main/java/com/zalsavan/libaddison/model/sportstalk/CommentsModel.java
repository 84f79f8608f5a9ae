/*
 * Bare holder of four public strings: story HTML, base URL, update date and author.
 */
package com.zalsavan.libaddison.model.sportstalk;

public class CommentsModel {
    public String storyHtml;
    public String storyBaseUrl;
    public String updatedDate;
    public String author;

    public CommentsModel() {

    }
}
