/*
 * Handles the result of a game-data request. On success it stores the model on the fragment,
 * builds a two-page pager adapter, and wires a tab layout to it through a
 * TabbedViewPagerLayoutHelper. The listener given to the helper reads and writes the fragment's
 * adapter and activeTabPos. The tab position is therefore kept on the fragment rather than in the
 * helper, so a helper built on a later success reads the same position. Both error callbacks do
 * nothing, so the view is left as it was.
 */
package com.zalsavan.libaddison.ui.fragments.players;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.zalsavan.libaddison.R;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.GameDataModel;
import com.zalsavan.libaddison.views.ZalsavanTabLayout;
import com.zalsavan.libaddison.views.util.IGenericTabLayoutListener;
import com.zalsavan.libaddison.views.util.TabbedViewPagerLayoutHelper;

class PlayerPlaysDataResponse implements GetDataResponse<GameDataModel> {
    final PlayerPlaysContainerFragment fragment;
    final View view;
    final ViewGroup container;

    PlayerPlaysDataResponse(PlayerPlaysContainerFragment fragment, View view, ViewGroup container) {
        this.fragment = fragment;
        this.view = view;
        this.container = container;
    }

    @Override
    public void onSuccess(GameDataModel gameData) {
        fragment.gameDataModel = gameData;


        ViewPager vp = (ViewPager) view.findViewById(R.id.team_detail_content);
        final String[] pages = new String[] {"All Plays", "Scoring Plays"};

        // The adapter is an inner class of the fragment, hence the fragment.new form. It must be
        // assigned before the helper is built, because the listener's getTabWidth and getTabTitle
        // read it.
        fragment.mSectionsPagerAdapter = fragment.new MyFragmentPagerAdapter(fragment.getChildFragmentManager(), pages);
        vp.setAdapter(fragment.mSectionsPagerAdapter);

        ZalsavanTabLayout tabOfGames = (ZalsavanTabLayout) view.findViewById(R.id.team_detail_tabs);

        fragment.tabbedViewPagerLayoutHelper = new TabbedViewPagerLayoutHelper(view, tabOfGames, vp, new IGenericTabLayoutListener() {
            @Override
            public float getTabWidth() {
                // Each tab takes an equal share of the width: two pages give 0.5 each, and zero or
                // one page gives the full width of 1.
                return fragment.mSectionsPagerAdapter.pages.length > 1
                        ? 1f / (float) fragment.mSectionsPagerAdapter.pages.length
                        : 1f;
            }

            @Override
            public ViewGroup getRootView() {
                return container;
            }

            @Override
            public void setActivePage(int pos) {
                fragment.activeTabPos = pos;
            }

            @Override
            public int getActivePage() {
                return fragment.activeTabPos;
            }

            @Override
            public int getActiveStyle() {
                return R.style.second_row_tab_text_active;
            }

            @Override
            public int getInActiveStyle() {
                return R.style.second_row_tab_text_inactive;
            }

            @Override
            public CharSequence getTabTitle(int index) {
                return fragment.mSectionsPagerAdapter.getPageTitle(index);
            }
        });

        // The helper is configured only after construction. setupWithViewPager receives this
        // class's simple name as its argument.
        fragment.tabbedViewPagerLayoutHelper
                .setIsSecondStep(true)
                .setupWithViewPager(
                        getClass().getSimpleName()
                );
    }

    @Override
    public void onError(int errorCode, String message) {

    }

    @Override
    public void onError(VolleyError error) {

    }
}
