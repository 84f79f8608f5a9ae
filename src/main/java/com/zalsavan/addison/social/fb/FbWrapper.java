/*
 * Holds permission-scope constants for social sign-in, with the first set also exposed as a
 * fixed-size list backed by its array, plus the invite text.
 */
package com.zalsavan.addison.social.fb;

import java.util.Arrays;
import java.util.List;

public class FbWrapper {

	public static final String[] INITIAL_FB_PERMISSIONS = { "email" };

	public static final List<String> INITIAL_FB_PERM_LIST = Arrays.asList(INITIAL_FB_PERMISSIONS);

	public static final String[] FB_PUBLISH_PERMISSIONS = { "publish_actions", "email", };

	public static final String FACEBOOK_INVITE_MSG = "Check out Scoreline and you'll never miss an exciting game.";
}
