package com.zalsavan.addison.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.addison.view.LeagueMenuPopup;

/**
 * Shows the league menu of a tab over its content. A choice is saved by the popup under the menu
 * type (2 guide, 5 teams, 9 Rotoworld); the parent MainActivityFragment then closes this fragment
 * and reloads its tab.
 */
public class LeagueMenuFragment extends Fragment {

    private static final String ARG_MENU_TYPE = "menu_type";
    private static final String ARG_SHOW_SELECTED = "show_selected";

    public static LeagueMenuFragment newInstance(int menuType, boolean showSelected) {
        LeagueMenuFragment fragment = new LeagueMenuFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MENU_TYPE, menuType);
        args.putBoolean(ARG_SHOW_SELECTED, showSelected);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new LeagueMenuPopup(getContext(), getArguments().getInt(ARG_MENU_TYPE),
                getArguments().getBoolean(ARG_SHOW_SELECTED), new LeagueMenuSelectedListener(this)).getView();
    }
}
