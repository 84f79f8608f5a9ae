package com.zalsavan.addison.activity.guide.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.addison.view.HorizontalScrollableWebView;
import com.zalsavan.libaddison.model.GameDataModel;

/**
 * A game details tab showing a web page (stats, preview, recap, graph or a dynamic tab). A url of
 * null, or "_#_" followed by a tab title, has no page: the tab then shows its error text.
 */
public class GameDetailsWebViewFragment extends BaseAddisonFragment {

    private String url;
    private HorizontalScrollableWebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static GameDetailsWebViewFragment newInstance(String url, GameDataModel gameDataModel) {
        Bundle args = new Bundle();
        args.putString("url", url);
        GameDetailsWebViewFragment fragment = new GameDetailsWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pages refresh on the timer of the other tabs, delivered on the UI thread.
     */
    private final GameDetailsContainerFragment.IGameDataObserver dataObserver = new GameDetailsContainerFragment.IGameDataObserver() {
        @Override
        public void onDataChanged(GameDataModel dataModel, boolean updateAll) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    // A reload starts with a new client, so nothing of the last load is kept.
                    webView.setWebViewClient(new ReloadDeepLinkWebViewClient(GameDetailsWebViewFragment.this));
                    webView.reload();
                }
            });
        }

        @Override
        public void onCanceled() {
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onRefreshBeingCalled() {
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_details_webview, container, false);
        url = getArguments().getString("url");
        GameDetailsContainerFragment containerFragment = (GameDetailsContainerFragment) getParentFragment();
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(containerFragment);
        webView = view.findViewById(R.id.web_view);
        View errorView = view.findViewById(R.id.error_message);
        if (Helper.isEmpty(url) || url.startsWith("_#_")) {
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            return view;
        }
        errorView.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Lets the page scroll sideways; at its edges the swipe goes back to the tab pager.
        webView.setWebViewFragment(containerFragment);
        webView.setWebViewClient(new DeepLinkWebViewClient(this));
        webView.loadUrl(url);
        containerFragment.addObserver(dataObserver);
        return view;
    }

    @Override
    public void onDestroyView() {
        ((GameDetailsContainerFragment) getParentFragment()).removeObserver(dataObserver);
        super.onDestroyView();
    }

    @Override
    protected void onInternetChanged(boolean hasInternet) {
        // The container refreshes the tabs when the connection comes back.
    }

    /**
     * Web links load in the page; any other scheme is a deep link and goes to the app that
     * handles it.
     */
    boolean handleDeepLink(String link) {
        if (link.startsWith("http")) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            Helper.log("GameDetailsWebView", "No application found to handle " + link);
        }
        return true;
    }
}
