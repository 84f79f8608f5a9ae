/*
 * Shows one web page chosen by the LOAD_OPTION intent extra: a fixed legal address, an about or
 * license page built from the current server settings, or an address passed in ABSOLUTE_URL. It
 * finishes at once when the option or the resolved address is empty. onCreate fills the header,
 * picks the address and WebView settings, and loads the page. It then installs a WebViewClient
 * that decides for each link whether to stay in the WebView, open it in another app, or drop it,
 * and a WebChromeClient that swaps the whole layout for a full-screen video view. A non-null
 * mFullScreenVideoContainer marks video mode, and onBackPressed and onPause close that mode before
 * anything else.
 */
package com.zalsavan.addison.activity.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsavan.addison.App;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonActivity;
import com.zalsavan.addison.network.ServerSettings;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.network.ServerDataModel;

/**
 * Shows web pages such as about, licenses, legal pages and articles
 */
public class WebviewActivity extends BaseAddisonActivity {
    /**
     * Intent extra keys. LOAD_OPTION holds one of the LOAD_OPTION_* values, ABSOLUTE_URL holds the
     * address for articles and unmatched options, and TITLE holds the header text. Values with no
     * case in onCreate, such as LOAD_OPTION_URL and LOAD_OPTION_FORGOT_PWD, take the default
     * branch.
     */
    public static final String ABSOLUTE_URL = "url_given";
    public static final String LOAD_OPTION = "l_op";
    public static final String LOAD_OPTION_URL = "l_op_url";
    public static final String LOAD_OPTION_TERMS_OF_USE = "l_op_tou";
    public static final String LOAD_OPTION_PRIVACY_POLICY = "l_op_pp";
    public static final String LOAD_OPTION_PERSONAL_INFO = "l_op_pinfo";
    public static final String LOAD_OPTION_ABOUT = "l_op_abt";
    public static final String LOAD_OPTION_FORGOT_PWD = "l_op_fpw";
    public static final String LOAD_OPTION_LICENSES = "l_op_lis";
    public static final String LOAD_OPTION_ARTICLE_LINK = "l_ar_link";
    public static final String TITLE = "title";

    WebView webView;
    /**
     * Address prefix whose links stay inside the WebView. It is set per option in onCreate and
     * read by shouldOverrideUrlLoading.
     */
    private String urlToIgnore = null;

    private WebChromeClient mWebChromeClient;
    /**
     * Non-null only between onShowCustomView and onHideCustomView; onBackPressed and onPause test
     * it to know whether video mode is open.
     */
    private RelativeLayout mFullScreenVideoContainer;
    /**
     * Kept so onHideCustomView can tell the WebView its custom video view was taken down.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * The normal layout, held while the video layout replaces it so it can be restored with
     * setContentView.
     */
    private LinearLayout mContentView;

    private View progressView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        // Must be looked up before startProgress runs, because startProgress dereferences it
        // without a null check.
        progressView = findViewById(R.id.progress);

        setActionBar();

        // The indicator stays visible until onPageFinished hides it, or onReceivedTitle does for
        // articles.
        startProgress();

        webView = (WebView) findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);
        String option = getIntent().getStringExtra(LOAD_OPTION);
        String uri = null;

        // With no option there is nothing to load, so the activity closes before any WebView
        // setup.
        if (TextUtils.isEmpty(option)) {
            finish();
            return;
        }

        // Only the terms, privacy-policy and personal-info cases replace this with a host prefix.
        urlToIgnore = "";
        switch (option) {
            case LOAD_OPTION_TERMS_OF_USE:
                uri = "https://www.broadcaster.example/terms-use";
                urlToIgnore = "https://www.broadcaster.example";
                break;
            case LOAD_OPTION_PRIVACY_POLICY:
                uri = "https://www.media-company.example/privacy?brandA=BrandOne&Olympics&intake=BrandOne&Olympics";
                urlToIgnore = "https://www.media-company.example";
                break;
            case LOAD_OPTION_PERSONAL_INFO:
                uri = "https://www.media-company.example/privacy/notrtoo?brandA=BrandOneOlympics&intake=BrandOneOlympics";
                urlToIgnore = "https://www.media-company.example";
                break;
            case LOAD_OPTION_ABOUT:
                // Only the about and article options turn on JavaScript and DOM storage; the legal
                // and license pages load without them.
                uri = getAboutUrl();
                // allow JS execution for the WebView
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                break;
            case LOAD_OPTION_LICENSES:
                uri = getLicenseUrl();
                break;
            case LOAD_OPTION_ARTICLE_LINK:
                // configure URI and WebView
                uri = getIntent().getStringExtra(ABSOLUTE_URL);

                WebSettings webViewSettings = webView.getSettings();

                // allow JS execution
                webViewSettings.setJavaScriptEnabled(true);
                webViewSettings.setDomStorageEnabled(true);

                // viewport rendering for images/video
                webViewSettings.setLoadWithOverviewMode(true);
                // Lays the page out at its declared viewport width and then zooms out so it fits
                // the screen.
                webViewSettings.setUseWideViewPort(true);

                // allow zoom
                webViewSettings.setBuiltInZoomControls(true);
                // Pinch zoom works, but no on-screen zoom buttons are drawn.
                webViewSettings.setDisplayZoomControls(false);
                webViewSettings.setSupportZoom(true);

                // load all resources for content (e.g. images)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The mixed-content setting exists only from Lollipop on; with ALWAYS_ALLOW,
                    // plain-http images on an https article still load.
                    webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                break;
            default:
                uri = getIntent().getStringExtra(ABSOLUTE_URL);
                break;
        }

        // Catches a missing ABSOLUTE_URL as well as an empty built URL.
        if (TextUtils.isEmpty(uri)) {
            finish();
            return;
        }

        if (urlToIgnore == null) {
            Uri.Builder builder = Uri.parse(uri).buildUpon();
            builder.appendQueryParameter("theme_id", "dark".equalsIgnoreCase(App.getApp().getSelectedTheme()) ? "0" : "1");
            uri = builder.build().toString();
        }

        webView.loadUrl(uri);

        webView.setWebViewClient(new WebViewClient() {

                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                         Helper.log("WVA", url);

                                         // ignore "zalsavan://" links
                                         if (url.startsWith("zalsavan://")) return true;

                                         // article and about pages keep loading inside the WebView
                                         if (getIntent().getStringExtra(LOAD_OPTION).equals(LOAD_OPTION_ARTICLE_LINK)
                                                 || getIntent().getStringExtra(LOAD_OPTION).equals(WebviewActivity.LOAD_OPTION_ABOUT)) {
                                             // Article links are split by prefix: "http" also
                                             // matches "https", so web pages keep loading inline.
                                             // Anything else, for example "mailto:x" or a custom
                                             // app scheme, is passed to ACTION_VIEW. About pages
                                             // always load inline.
                                             if (getIntent().getStringExtra(LOAD_OPTION).equals(LOAD_OPTION_ARTICLE_LINK)) {
                                                 if (!url.startsWith("http")) {
                                                     // non-http URL - may be a deeplink
                                                     Log.d(App.LOG_TAG, "Deeplink detected: " + url);
                                                     try {
                                                         // show loading indicator
                                                         startProgress();

                                                         Uri uri = Uri.parse(url);
                                                         Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                                         // startActivity throws ActivityNotFoundException
                                                         // when no app handles the scheme; the catch below
                                                         // only logs it, and the link is still not loaded in
                                                         // the WebView.
                                                         startActivity(i);

                                                         // stop loading indicator
                                                         stopProgress();

                                                     } catch (ActivityNotFoundException exception) {
                                                         Log.d(App.LOG_TAG, "No application found to handle this URL: " + url);
                                                     }

                                                     return true;
                                                 } else {
                                                     return false;
                                                 }
                                             } else {
                                                 return false;
                                             }
                                         }

                                         // Let the WebView load pages of the ignored host itself
                                         if (!Helper.isEmpty(urlToIgnore)) {
                                             if (url.startsWith(urlToIgnore)) return false;
                                         }
                                         // Otherwise open browser app instead
                                         try {
                                             Intent intent = new Intent(Intent.ACTION_VIEW);
                                             intent.setData(Uri.parse(url));
                                             startActivity(intent);
                                         }
                                         catch (Throwable t) {
                                             // Any failure to start the external viewer is only
                                             // printed; the method still returns true, so the
                                             // WebView does not load the link either.
                                             t.printStackTrace();
                                         }
                                         return true;
                                     }

                                    @Override
                                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                        super.onPageStarted(view, url, favicon);

                                        // start loading indicator
                                        startProgress();
                                    }

                                     @Override
                                     public void onPageFinished(WebView view, String url) {
                                         super.onPageFinished(view, url);

                                         // stop loading indicator
                                         stopProgress();
                                     }
                                 }
        );

        mWebChromeClient = new WebChromeClient() {

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // Show the page title for articles
                if (getIntent().getStringExtra(LOAD_OPTION).equals(LOAD_OPTION_ARTICLE_LINK)) {
                    // Collapse Back label and expand the article title
                    findViewById(R.id.article_title_left_spacer).setVisibility(View.INVISIBLE);

                    TextView tv = (TextView) findViewById(R.id.tv_screen_title);
                    // Replaces the TITLE extra shown by setActionBar with the loaded page's own
                    // title.
                    tv.setText(view.getTitle());

                    // Article pages also hide the indicator as soon as a title arrives, before
                    // onPageFinished.
                    stopProgress();
                }
            }

            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Only one full-screen view at a time: a second request is refused at once by
                // reporting it hidden.
                if (mFullScreenVideoContainer != null) {
                    // A video is already playing full screen view
                    callback.onCustomViewHidden();
                    return;
                }

                // Let the user rotate for video viewing on devices that aren't tablets
                if (!App.getApp().isTablet()) {
                    // Phones unlock rotation while video plays; onHideCustomView locks them back
                    // to portrait.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }

                // Hide the current content view while video is shown
                mContentView = (LinearLayout) findViewById(R.id.activity_web_view);
                mContentView.setVisibility(View.GONE);

                // Inflate the full screen layout so that the video will show instead of the webview
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mFullScreenVideoContainer = (RelativeLayout) inflater.inflate(R.layout.view_fullscreen_video, null, false);
                // The whole activity layout is swapped out rather than overlaid, so mContentView
                // must be kept to bring it back.
                setContentView(mFullScreenVideoContainer);

                // Start showing video
                FrameLayout videoFromWebView = (FrameLayout) mFullScreenVideoContainer.findViewById(R.id.view_fullscreen_video);
                videoFromWebView.addView(view);
                // Applies the version-dependent immersive flags to the video view itself.
                view.setSystemUiVisibility(getSystemUiFlags());
                mFullScreenVideoContainer.setVisibility(View.VISIBLE);
                mCustomViewCallback = callback;
            }

            public void onHideCustomView() {
                if (!App.getApp().isTablet()) {
                    // This runs before the null check, so phones are locked to portrait even when
                    // no video was open.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                if (mFullScreenVideoContainer == null) {
                    // Currently not showing custom view - the parent Activity is active
                    return;
                }

                // Stop showing the video in full screen mode from the videoholder view
                mFullScreenVideoContainer.setVisibility(View.GONE);
                // Safe to dereference here because onShowCustomView sets the callback together
                // with the container.
                mCustomViewCallback.onCustomViewHidden();

                // Cleared before the layout is restored, so onBackPressed and onPause stop
                // treating the activity as in video mode.
                mFullScreenVideoContainer = null;
                setContentView(mContentView);
                mContentView.setVisibility(View.VISIBLE);
            }
        };

        // Installed after loadUrl, but still within onCreate on the UI thread.
        webView.setWebChromeClient(mWebChromeClient);
    }

    private void setActionBar() {
        // Capture the type of load and set text for left alongside default backArrow btn
        String loadType = getIntent().getStringExtra(LOAD_OPTION);

        // Articles get a close button and no back label. All other options get a back area
        // labelled "Settings"; both buttons simply finish the activity.
        if (LOAD_OPTION_ARTICLE_LINK.equalsIgnoreCase(loadType)) {
            findViewById(R.id.container_back).setVisibility(View.GONE);

            TextView tvArticleTitle = (TextView) findViewById(R.id.tv_screen_title);
            tvArticleTitle.setText(getIntent().getStringExtra(TITLE));

            ImageView close = (ImageView) findViewById(R.id.close_article_button);
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            TextView tvBackTitle = (TextView) findViewById(R.id.tv_back_title);
            tvBackTitle.setText("Settings");

            TextView tvPageTitle = (TextView) findViewById(R.id.tv_screen_title);
            tvPageTitle.setText(getIntent().getStringExtra(TITLE));

            findViewById(R.id.container_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Exit full screen video mode if one is currently being viewed when handling back button clicks
        if (mFullScreenVideoContainer != null && mWebChromeClient != null) {
            // A full screen video view is open - close it directly and return without propagating the click to the Activity
            mWebChromeClient.onHideCustomView();
            return;
        }

        // Redirect back button clicks to web pages to WebView history instead of closing the Activity if WebView has navigated elsewhere
        if (webView != null && webView.canGoBack()) {
            // Clear last article name
            TextView tv = (TextView) findViewById(R.id.tv_screen_title);
            // The title is cleared so the header does not show the name of the page being left.
            tv.setText("");

            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is released before super.onDestroy; the null check covers an activity
            // that finished early.
            webView.destroy();
        }
        super.onDestroy();
    }

    private String getTermsOfUseUrl() {
        ServerDataModel server = ServerSettings.getServer();
        App.getApp();

        Uri.Builder builder = new Uri.Builder();
        // encodedAuthority takes the web server string as-is, so a host with a port passes through
        // unescaped.
        builder.scheme(server.getProtocol())
                .encodedAuthority(server.getWebServer())
                .appendEncodedPath("mobile/terms/");
        return builder.build().toString();
    }

    private String getPrivacyPolicyUrl() {
        ServerDataModel server = ServerSettings.getServer();
        App.getApp();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(server.getProtocol())
                .encodedAuthority(server.getWebServer())
                .appendEncodedPath("mobile/privacy/");
        return builder.build().toString();
    }

    private String getAboutUrl() {
        ServerDataModel server = ServerSettings.getServer();
        App app = App.getApp();
        // The web server expects "production" instead of "prod"
        String environment = server.getEnumName();
        if (environment.equals("prod")) {
            environment = "production";
        }

        Uri.Builder builder = new Uri.Builder();

        builder.scheme(server.getProtocol())
                .encodedAuthority(server.getWebServer())
                .appendEncodedPath("apps/broadcaster/about/")
                .appendQueryParameter("server", environment)
                .appendQueryParameter("build", Integer.toString(app.getAppVersionCode()))
                .appendQueryParameter("version", app.getAppVersionName())
        ;
        return builder.build().toString();
    }

    /**
     * Built like getAboutUrl but with no server parameter, so only build and version are appended
     * to the licenses path.
     */
    private String getLicenseUrl() {
        ServerDataModel server = ServerSettings.getServer();
        App app = App.getApp();

        Uri.Builder builder = new Uri.Builder();

        builder.scheme(server.getProtocol())
                .encodedAuthority(server.getWebServer())
                .appendEncodedPath("apps/broadcaster/licenses-android/")
                .appendQueryParameter("build", Integer.toString(app.getAppVersionCode()))
                .appendQueryParameter("version", app.getAppVersionName())
        ;
        return builder.build().toString();
    }

    @Override
    protected void onPause() {
        // Full-screen video mode is closed whenever the activity pauses, so it never resumes in
        // video mode.
        if (mFullScreenVideoContainer != null && mWebChromeClient != null) {
            // Leave full screen video mode when pausing
            mWebChromeClient.onHideCustomView();
        }

        super.onPause();
    }

    /**
     * Returns correct value of int parameter flags for WebView's setSystemUiVisibility()
     * depending on Android version. This allows the fullscreen view to take advantage of whatever
     * is available on the current device.
     *
     * @return int - flags to use for WebView setSystemUiVisibility()
     */
    private int getSystemUiFlags() {
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from KitKat on, so older devices get the
        // same five flags without it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY :
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    /**
     * Also called from the WebView callbacks. Both progress methods assume onCreate has already
     * set progressView.
     */
    public void startProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    public void stopProgress() {
        progressView.setVisibility(View.GONE);
    }

}
