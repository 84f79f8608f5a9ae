/*
 * Declares the presenter, view and data-access contracts of the home tab, plus two small types:
 * Order, one reorderable home section, and Row, one entry of the list the view draws.
 * HomeViewModel.getAdapterData reads a sequence of Order types and expands each into zero or more
 * Rows.
 */
package com.zalsavan.addison.activity.home;

import android.util.Pair;

import com.zalsavan.addison.activity.favorites.DataReorderFragment;
import com.zalsavan.addison.activity.favorites.FavoritesMultimediaFragment;
import com.zalsavan.addison.model.DrupalFeed;
import com.zalsavan.addison.model.MultiMediaItem;
import com.zalsavan.libaddison.data.GetDataResponse;

import java.util.HashMap;
import java.util.List;

public class HomeTabContract {
    interface HomeTabPresenter {

        void onViewCreated(HomeTabView view);

        void onViewDestroyed();

        void loadHomeDataForced();

        void loadHomeData();

        void loadHomeDataError();

        /**
         * Receives a Configuration orientation constant; the presenter treats landscape as the
         * two-hero layout.
         */
        void orientationChange(int orientation);

    }

    interface HomeTabView {

        void showError();

        void showList(HomeViewModel viewModel);

        void showHeroData(List<MultiMediaItem> items);

    }

    interface HomeTabApi {

        void getMultimedia(HashMap<String, String> params, GetDataResponse<List<MultiMediaItem>> response);

        void getDrupalFeed(GetDataResponse<DrupalFeed> callback);

        List<String> getOrderHomeTabList();

        Pair<List<FavoritesMultimediaFragment.SportsTalkFeed>, List<FavoritesMultimediaFragment.SportsTalkFeed>> getFavoritesFeed();

    }

    /**
     * Section types 0 to 2; HomeViewModel.getAdapterData parses saved order strings into these
     * values.
     */
    public static class Order implements DataReorderFragment.IData {
        public static final int FEATURED = 0;
        public static final int FAV = 1;
        public static final int HEADLINES = 2;

        public int type;

        public Order(int type) {
            this.type = type;
        }

        @Override
        public String getTitle() {
            String result = null;

            // A type outside 0 to 2 matches no case, and the title stays null.
            switch (type) {
                case FEATURED:
                    result = "Featured Content";
                    break;
                case FAV:
                    result = "Favorites";
                    break;
                case HEADLINES:
                    result = "Top Headline";
                    break;
            }

            return result;
        }

        @Override
        public int getIconId() {
            // These sections have no icon resource or logo, so 0 and null are returned.
            return 0;
        }

        @Override
        public String getLogoUrl() {
            return null;
        }
    }

    // Associate different item in the list with different type for recycler view
    public static class Row {
        /**
         * What a row carries depends on its type: FEATURED and HEADLINES set featuredList or
         * headlinesList, ADD_MORE sets sportsFeed, FAV and ROTOWORLD set sportsTalkFeed, and
         * ADD_FAV sets nothing.
         */
        static final int FEATURED = 0;
        static final int ADD_MORE = 1;
        static final int ADD_FAV = 2;
        static final int ROTOWORLD = 3;
        static final int FAV = 4;
        static final int HEADLINES = 5;

        int type = FEATURED;
        List<HomeViewModel.MultimediaFeedDataModel> featuredList;
        List<HomeViewModel.MultimediaFeedDataModel> headlinesList;
        List<FavoritesMultimediaFragment.SportsTalkFeed> sportsFeed;   // multiple
        FavoritesMultimediaFragment.SportsTalkFeed sportsTalkFeed;  // single line

        Row(int type) {
            this.type = type;
        }
    }
}
