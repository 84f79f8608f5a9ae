/*
 * Field-only video record with a title, a content type, thumbnail entries that carry a duration,
 * and content URLs.
 */
package com.zalsavan.addison.model;

import java.util.List;

public class VideoItem {
	/**
	 * A dollar sign is legal in a Java field name, so this compiles as written.
	 */
	public String nbcsports$contentType;
	public String title;
	public List<ThumbNail> thumbnails;
	public List<Content> content;

	public static class ThumbNail{
		public String url;
		public String title;
		public long duration;
	}

	public static class Content{
		public String url;
	}
}
