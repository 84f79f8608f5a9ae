/*
 * WebView client that logs each navigation and lets the details fragment route it: http links stay
 * in the page, and any other scheme is opened by a matching app.
 */
package com.zalsavan.addison.activity.guide.details;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalsavan.addison.util.Helper;

class DeepLinkWebViewClient extends WebViewClient {
    final GameDetailsWebViewFragment fragment;

    DeepLinkWebViewClient(final GameDetailsWebViewFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public boolean shouldOverrideUrlLoading(final WebView webView, final String s) {
        Helper.log("shouldOverrideUrlLoading handleDeepLink ", s);
        return this.fragment.handleDeepLink(s);
    }
}
