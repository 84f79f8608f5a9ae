/*
 * Shows a web page from the URL argument in a WebView with JavaScript on, with a client and a
 * refresh listener that both get this fragment. The first load shows the progress bar, and each
 * refresh loads the same URL again.
 */
package com.zalsavan.addison.activity.leagues;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;

/**
 * A league page of the hub shown as a web page. Its team links open the team's details (see
 * TeamsFragmentWebViewClient).
 */
public class TeamsFragment extends BaseAddisonFragment {

    /**
     * Package-visible views, reachable by the client and refresh listener that are built with this
     * fragment.
     */
    ProgressBar mProgressBar;
    View mNoStandingsMessage;
    WebView mWebView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private String url;

    public static TeamsFragment newInstance(String url) {
        TeamsFragment fragment = new TeamsFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teams, container, false);
        // Read here, before refreshStandings uses it at the end of this method.
        url = getArguments().getString("url");
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        mNoStandingsMessage = view.findViewById(R.id.no_standings_message);
        mWebView = (WebView) view.findViewById(R.id.teams_web_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // JavaScript and the client are set before the first load so they apply to it.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new TeamsFragmentWebViewClient(this));
        mSwipeRefreshLayout.setOnRefreshListener(new TeamsFragmentRefreshListener(this));
        refreshStandings(true);
        return view;
    }

    /** Loads the page again; the client hides the spinners when it finishes or fails. */
    void refreshStandings(boolean showProgress) {
        if (showProgress) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // Always the URL from the arguments, so a refresh reloads the same page.
        mWebView.loadUrl(url);
    }

    @Override
    protected void onInternetChanged(boolean isConnected) {

    }
}
