/* Stand-in for Adobe's mediacore player: a stream to play (its URL, kind and metadata). Nothing is fetched. */
package com.adobe.mediacore;

import com.adobe.mediacore.metadata.Metadata;

public class MediaResource {
    public enum Type {
        HLS
    }

    private final String url;
    private final Type type;
    private final Metadata metadata;

    public MediaResource(String url, Type type, Metadata metadata) {
        this.url = url;
        this.type = type;
        this.metadata = metadata;
    }
}
