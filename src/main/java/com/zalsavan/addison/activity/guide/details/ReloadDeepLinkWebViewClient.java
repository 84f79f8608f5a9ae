/*
 * WebView client installed on each timed reload of a game details page; it routes links just as on
 * the first load, with http in the page and other schemes sent to a matching app.
 */
package com.zalsavan.addison.activity.guide.details;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalsavan.addison.util.Helper;

class ReloadDeepLinkWebViewClient extends WebViewClient {
    final GameDetailsWebViewFragment fragment;

    ReloadDeepLinkWebViewClient(final GameDetailsWebViewFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public boolean shouldOverrideUrlLoading(final WebView webView, final String s) {
        Helper.log("shouldOverrideUrlLoading handleDeepLink ", s);
        return this.fragment.handleDeepLink(s);
    }
}
