/*
 * Runs the home tab's two-step load: it downloads the JSON feed, gathers article ids from its
 * first entries, requests those multimedia items, hands both to HomeViewModel, then pushes the
 * list and hero items to the attached view. After a successful load, useLoadedData lets
 * loadHomeData redraw from memory, and loadHomeDataForced clears it to reload. The view is held
 * only between onViewCreated and onViewDestroyed. Each view call checks for null, so a response
 * arriving after detach still updates the model.
 */
package com.zalsavan.addison.activity.home;

import android.content.res.Configuration;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zalsavan.addison.model.DrupalFeed;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.GetDataResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeTabPresenterImpl implements HomeTabContract.HomeTabPresenter {

    private HomeViewModel viewModel;
    private HomeTabContract.HomeTabView homeTabView;
    private HomeTabContract.HomeTabApi apiClient;
    /**
     * Becomes true only in the multimedia success callback; a forced load resets it.
     */
    private boolean useLoadedData;

    public HomeTabPresenterImpl(HomeTabContract.HomeTabApi apiClient) {
        viewModel = new HomeViewModel(apiClient);
        this.apiClient = apiClient;
    }

    @Override
    public void onViewCreated(HomeTabContract.HomeTabView homeTabView) {
        this.homeTabView = homeTabView;
    }

    @Override
    public void onViewDestroyed() {
        this.homeTabView = null;
    }

    @Override
    public void loadHomeDataForced() {
        useLoadedData = false;
        loadHomeData();
    }

    @Override
    public void loadHomeData() {
        // Cached data is redrawn only when a view is attached; otherwise the full network load
        // runs again.
        if (useLoadedData && homeTabView != null) {
            homeTabView.showList(viewModel);
            homeTabView.showHeroData(viewModel.getHeroItems());
        } else {
            loadDrupalFeed();
        }
    }

    @Override
    public void loadHomeDataError() {
        // Makes no request: it shows the last built lists, or the error view when the featured
        // list is empty.
        loadDrupalMultimedia();
    }

    @Override
    public void orientationChange(int orientation) {

        // Landscape asks the model for two hero items and portrait for one; the lists are rebuilt
        // from already digested data without any request.
        Boolean isTablet = orientation == Configuration.ORIENTATION_LANDSCAPE;
        viewModel.generateListData(isTablet);
        if (homeTabView != null) {
            homeTabView.showList(viewModel);
            homeTabView.showHeroData(viewModel.getHeroItems());
        }
    }

    private void loadDrupalFeed() {

        apiClient.getDrupalFeed(new GetDataResponse<DrupalFeed>() {
            @Override
            public void onSuccess(DrupalFeed feed) {
                loadFavoritesMultimedia(feed.item);
            }

            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    private void loadDrupalMultimedia() {
        if (homeTabView != null) {
            if (noDataToShow()) {
                homeTabView.showError();
            } else {
                homeTabView.showList(viewModel);
                homeTabView.showHeroData(viewModel.getHeroItems());
            }
        }
    }

    private boolean noDataToShow() {
        return Helper.isEmpty(viewModel.getFeaturedList());
    }

    private void loadFavoritesMultimedia(final List<DrupalFeed.ListItem> drupalFeed) {

        // default
        Set<String> luids = new HashSet<>();

        // prepare request data
        if (!Helper.isEmpty(drupalFeed)) {
            // Looks at no more than the first 20 feed entries and keeps the luid of each non-video
            // entry; the Set drops repeats, so if two of those entries share a luid at most 19 ids
            // are sent.
            for (int i = 0; i < Math.min(20, drupalFeed.size()); i++) {
                DrupalFeed.ListItem item = drupalFeed.get(i);
                if (!item.channel.type.contains("video") && !Helper.isEmpty(item.channel.luid)) {
                    luids.add(item.channel.luid);
                }
            }
        }

        HashMap<String, String> args = new HashMap<>();
        args.put("types", "article");
        // Ids are joined with commas in the Set's iteration order, which HashSet leaves
        // unspecified.
        args.put("external_ids", TextUtils.join(",", luids));

        apiClient.getMultimedia(args, new GetDataResponse<List<MultiMediaItem>>() {
            @Override
            public void onSuccess(List<MultiMediaItem> response) {
                // digest must run before generateListData, which here always builds the one-hero
                // layout whatever the current orientation.
                viewModel.digest(drupalFeed, response);
                viewModel.generateListData(false);
                useLoadedData = true;

                if (homeTabView != null) {
                    homeTabView.showList(viewModel);
                    homeTabView.showHeroData(viewModel.getHeroItems());
                }
            }

            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }
}
